/*
 * Reads the default UI theme JSON from assets and, only when dark mode is on, the dark theme JSON,
 * then parses both into an LLUITheme.
 */
package com.dorvomex.sdk.llprivate

internal suspend fun llUIThemeLoader(): LLUITheme? {
    val llUIThemeDefaultFilePathRelativeToAssetsDir =
        llConfig().llUIThemeDefaultFilePathRelativeToAssetsDir
    val llThemeThemeAsString: String? = readAssetFromAssetsDirectoryAsString(
        llConfig().requireApplicationContext(),
        llUIThemeDefaultFilePathRelativeToAssetsDir
    )
    val llUIThemeDarkThemeAsString: String? = if (llConfig().darkMode) {
        val llUIThemeDarkFilePathRelativeToAssetsDir =
            llConfig().llUIThemeDarkFilePathRelativeToAssetsDir
        readAssetFromAssetsDirectoryAsString(
            llConfig().requireApplicationContext(),
            llUIThemeDarkFilePathRelativeToAssetsDir
        )
    } else {
        null
    }
    // A null default theme string throws at !!, but a null dark theme string is passed to the
    // parser.
    return parseLLUIThemeJson(llThemeThemeAsString!!, llUIThemeDarkThemeAsString)
}
