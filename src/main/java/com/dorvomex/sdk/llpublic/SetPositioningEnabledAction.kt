/*
 * Turns positioning on or off, and clears the current location first when turning it off, before
 * the change is dispatched.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.LLAction

internal class SetPositioningEnabledAction (
        val isEnabled: Boolean,
        val fragment: LLLocusMapsFragment
) : () -> Unit {
    override operator fun invoke() {
        if (! isEnabled) {
            fragment.setCurrentLocation(null, null)
        }
        fragment.llViewModel.dispatchAction(LLAction.ChangePositioningEnabledStart(isEnabled))
    }

}
