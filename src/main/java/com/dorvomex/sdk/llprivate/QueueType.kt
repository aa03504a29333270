/*
 * Groups a queue type id with its list of QueueSubtype entries.
 */
package com.dorvomex.sdk.llprivate

data class QueueType(val id: String,
                     val queueSubtypes: List<QueueSubtype>)
