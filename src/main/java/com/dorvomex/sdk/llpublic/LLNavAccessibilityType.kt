/*
 * The two values, Accessible and Direct, of the SDK's navigation accessibility type.
 */
package com.dorvomex.sdk.llpublic

enum class LLNavAccessibilityType {
    Accessible,
    Direct
}
