package com.dorvomex.sdk.llprivate

enum class CustomActionBehavior {
    Grab,
    Search;

    /**
     * Case is ignored, so "GRAB" and "grab" both match. Any other text throws.
     */
    companion object {
        /**
         * Reads the "behavior" of a custom actions file entry ("grab" or "search").
         */
        fun parse(behavior: String): CustomActionBehavior =
            values().firstOrNull { it.name.equals(behavior, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown custom action behavior |$behavior|")
    }
}
