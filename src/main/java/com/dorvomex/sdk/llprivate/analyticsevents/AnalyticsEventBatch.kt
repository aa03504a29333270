/*
 * Packs queued event payloads into one JSON array string under a byte limit. Entries are added in
 * list order until the next one would push the closed array past the limit. For example, with a
 * 100-byte limit and 40-byte entries, "[e1]" is 42 bytes and "[e1,e2]" is 83. Adding a third would
 * make 124, so the batch stops at 2. An empty payload list gives "[]" with 0 events.
 */
package com.dorvomex.sdk.llprivate.analyticsevents

import org.json.JSONObject

/**
 * One message of queued events: a JSON array of {accountID, body} entries, as many of the events
 * as fit in the message's maximum length, in queue order.
 */
class AnalyticsEventBatch private constructor(val numberOfEvents: Int, val data: String) {

    companion object {
        fun createBatch(accountID: String, jsonPayloads: List<String>, maxMessageLengthBytes: Int): AnalyticsEventBatch {
            val data = StringBuilder("[")
            var numberOfEvents = 0
            for (jsonPayload in jsonPayloads) {
                // JSONObject(jsonPayload) throws a JSONException when a payload is not a valid
                // JSON object, and that aborts the whole batch.
                val entry = JSONObject().put("accountID", accountID).put("body", JSONObject(jsonPayload)).toString()
                val separator = if (numberOfEvents == 0) "" else ","
                // Measures the closed array in UTF-8 bytes, not characters, so multi-byte text
                // counts at its encoded size.
                val length = (data.toString() + separator + entry + "]").toByteArray(Charsets.UTF_8).size
                if (length > maxMessageLengthBytes) {
                    // Only the first entry throws, since a batch with none would make no progress;
                    // later oversize entries just end the batch for a later message.
                    if (numberOfEvents == 0) {
                        throw LLAnalyticsException(LLAnalyticsExceptionType.FIRST_EVENT_TOO_BIG,
                            "analytics event of |$length| bytes does not fit in a message of |$maxMessageLengthBytes| bytes")
                    }
                    break
                }
                data.append(separator).append(entry)
                numberOfEvents++
            }
            data.append("]")
            return AnalyticsEventBatch(numberOfEvents, data.toString())
        }
    }
}
