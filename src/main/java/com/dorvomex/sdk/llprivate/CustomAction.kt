/*
 * Immutable holder pairing a CustomActionBehavior with its value, name, icon and integer colour.
 */
package com.dorvomex.sdk.llprivate

data class CustomAction(
    val behavior: CustomActionBehavior,
    val value: String,
    val name: String,
    val icon: String,
    val normalColor: Int
)
