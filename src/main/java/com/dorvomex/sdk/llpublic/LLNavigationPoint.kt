package com.dorvomex.sdk.llpublic

/**
 * Where directions start or end: a POI, a position, or the current location.
 */
sealed class LLNavigationPoint
