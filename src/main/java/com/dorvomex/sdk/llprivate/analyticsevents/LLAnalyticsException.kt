/*
 * An LLException that also carries which analytics failure occurred.
 */
package com.dorvomex.sdk.llprivate.analyticsevents

import com.dorvomex.sdk.llprivate.LLException

class LLAnalyticsException(val type: LLAnalyticsExceptionType, message: String) : LLException(message)
