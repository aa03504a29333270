/*
 * Passes each action it receives straight to the view model's dispatchAction, adding no delay of
 * its own.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.LLViewModel

class InitReportMapImpressionDebounceFunction(private val model: LLViewModel) : (LLAction) -> Unit {
    override fun invoke(action: LLAction) {
        model.dispatchAction(action)
    }
}
