/*
 * Holds seven read-only strings with value-based equality, copy and destructuring generated by the
 * data class.
 */
package com.dorvomex.sdk.llpublic

data class LLVenueFiles(
    val geoJson: String,
    val nav: String,
    val pois: String,
    val spritesheet: String,
    val style: String,
    val theme: String,
    val venueData: String
)
