/*
 * Immutable value bundling a closure flag, a nullable queue time and an attribute map.
 */
package com.dorvomex.sdk.llprivate

data class LLDynamicPOIListEntry(val isTemporarilyClosed: Boolean, val timeIsReal: Boolean, val queueTime: Int?, val dynamicAttributes: Map<String, Any>)
