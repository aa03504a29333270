/*
 * Names a navigation point by coordinates plus levelID and name, as an LLNavigationPoint subtype.
 */
package com.dorvomex.sdk.llpublic

data class LLNavigationPointForPosition(
        val name: String,
        val latitude: Double,
        val longitude: Double,
        val levelID: String
): LLNavigationPoint()
