/*
 * Endpoint URL, headers and per-message byte limit, as returned by getEventHubsConfig.
 */
package com.dorvomex.sdk.llprivate.analyticsevents

data class AnalyticsEventHubsConfig(
    val url: String,
    val headers: Map<String, String>,
    val maxMessageLengthBytes: Int
)
