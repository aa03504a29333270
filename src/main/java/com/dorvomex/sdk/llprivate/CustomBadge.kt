/*
 * Pairs a POI with a string image ID; equality compares both fields.
 */
package com.dorvomex.sdk.llprivate

data class CustomBadge(
    val poi: POI,
    val mapboxImageID: String
)
