package com.dorvomex.sdk.llprivate.analyticsevents

/**
 * Which analytics environment the events go to; NONE sends nothing.
 */
enum class AnalyticsServerType(val environmentName: String) {
    /**
     * environmentName is the value sent for the environment; NONE's value stands for sending
     * nothing.
     */
    PRODUCTION("production"),
    NONE("none")
}
