/*
 * Loads custom actions from the asset path configured in llConfig.
 */
package com.dorvomex.sdk.llprivate

internal suspend fun customActionsLoader(): List<CustomAction?>? {
    return loadCustomActions(llConfig().customActionsFilePathRelativeToAssetsDir)
}
