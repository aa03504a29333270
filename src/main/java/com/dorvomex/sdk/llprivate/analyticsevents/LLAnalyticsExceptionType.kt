/*
 * Analytics failure kinds; only an event too big for an empty batch.
 */
package com.dorvomex.sdk.llprivate.analyticsevents

enum class LLAnalyticsExceptionType {
    FIRST_EVENT_TOO_BIG
}
