package com.dorvomex.sdk.llpublic

/**
 * Directions from or to where the user currently is.
 */
object LLNavigationPointForCurrentLocation : LLNavigationPoint()
