/*
 * Names a navigation point only by its poiID string, as an LLNavigationPoint subtype.
 */
package com.dorvomex.sdk.llpublic

data class LLNavigationPointForPOI(
        val poiID: String
): LLNavigationPoint()
