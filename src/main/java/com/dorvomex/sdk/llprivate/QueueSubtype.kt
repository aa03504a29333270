/*
 * Describes one subtype of a queue type and looks up its icon drawable by id in either the
 * dark-mode map or the normal one.
 */
package com.dorvomex.sdk.llprivate
import com.dorvomex.sdk.llprivate.ConstantsKt.*

data class QueueSubtype(val id: String,
                                   val displayText: String,
                                   val default: Boolean // Is this QueueSubtype the default QueueSubtype for the containing QueueType?
)
{
    companion object {

        /**
         * The map is chosen afresh on every call from llConfig().darkMode, so the result follows
         * the current mode; an id missing from that map yields null.
         */
        fun getDrawableIdIfAvailable(queueSubtype: QueueSubtype) : Int? {
            val securityIdToResourceImageIdMap =
                if (llConfig().darkMode) {
                    SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP_DARK_MODE
                } else {
                    SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP
                }

            return securityIdToResourceImageIdMap[queueSubtype.id]
        }

        fun isDrawableAvailable(queueSubtype: QueueSubtype) : Boolean {
            return getDrawableIdIfAvailable(queueSubtype) != null
        }
    }
}
