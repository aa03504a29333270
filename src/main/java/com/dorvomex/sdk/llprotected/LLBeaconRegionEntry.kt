/*
 * Holds one UUID string in a value type compared by content.
 */
package com.dorvomex.sdk.llprotected

data class LLBeaconRegionEntry(val uuid: String)
