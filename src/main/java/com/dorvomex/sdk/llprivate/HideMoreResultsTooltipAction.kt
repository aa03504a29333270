/*
 * Callback that asks the fragment's view model to start hiding the more-results tooltip.
 */
package com.dorvomex.sdk.llprivate

internal class HideMoreResultsTooltipAction(private val fragment: SearchFragment) : () -> Unit {

    override fun invoke() {
        fragment.llViewModel.dispatchAction(LLAction.HideMoreResultsTooltipStart)
    }

}
