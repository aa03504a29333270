/*
 * Describes one level of a building and formats its display name from its name and details.
 */
package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.R

data class Level (
    val id: String,
    val ordinal: Int,
    val name: String,
    val details: String
) {

    /**
     * Not part of equals or hashCode, and reading it before assignment throws.
     */
    lateinit var building: Building

   fun getNameWithOptionalDetails(): String {
       return if (details.isNotEmpty()) {
          llConfig().requireApplicationContext().getString(
              R.string.ll_levels_item_floor_hyphen_details, name, details)
       } else {
           name
       }
   }
}
