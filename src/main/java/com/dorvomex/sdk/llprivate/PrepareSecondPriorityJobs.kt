/*
 * Adds one launched job that runs the security-lane POI update, then downloads assets if this
 * venue version isn't on the device.
 */
package com.dorvomex.sdk.llprivate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.prepareSecondPriorityJobs(secondPriorityJobs: MutableList<Job>, model: LLViewModel): Boolean {
    return secondPriorityJobs.add(
        launch(llFaultTolerantCoroutineExceptionHandler) {
            model.updatePOIsWithSecurityLanesForSecurityPOIs(model.state.pois!!, model.state.poisByID!!)
            // Runs only after the lane update returns, since both share one coroutine.
            if (!model.state.isVersionOfVenueAvailableOnDevice!!) {
                model.llFaultTolerantDownloadAssetsInBackground()
            }
        })
}
