/*
 * Loads the UI theme by delegating to the view model and returns its result.
 */
package com.dorvomex.sdk.llprivate

internal suspend fun loadUITheme(model: LLViewModel) = model.loadLLUITheme()
