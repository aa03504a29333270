package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.llpublic.LLVenueFiles

/**
 * Actions for this package's state updates; singleton objects carry no data, data classes carry
 * the payload a step needs. Some actions extend LLActionStart or LLActionFinish instead of
 * LLAction directly, so code can tell the two ends of a step apart by type.
 */
sealed class LLAction {
    data class UpdateInitializationProgress(val fractionComplete: Double, val progressDescription: String) : LLAction()
    data class UpdateLevelLoadingProgressListener(val fractionComplete: Double, val progressDescription: String) : LLAction()

    /**
     * The venue ID, asset version and files to download travel together so one start action
     * describes the whole initialization request.
     */
    data class InitializeStart(
        val venueIDToLoad: String,
        val assetVersionToDownload: String,
        val venueFilesToDownload: LLVenueFiles) : LLActionStart()
    object InitializeFinish : LLActionFinish()

    data class SetLLUITheme(val llUITheme: LLUITheme) : LLAction()

    /**
     * Theming is applied one fragment at a time, each with its own Start and Finish pair, yet
     * these pairs extend LLAction rather than LLActionStart or LLActionFinish.
     */
    object ApplyLLUIThemeToLLLocusMapsFragmentStart : LLAction()
    object ApplyLLUIThemeToLLLocusMapsFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationInputFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationInputFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationNoRouteFoundDialogFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationNoRouteFoundDialogFragmentFinish : LLAction()

    object ApplyLLUIThemeToAboutDialogFragmentStart : LLAction()
    object ApplyLLUIThemeToAboutDialogFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationDirectionsSummaryFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationDirectionsSummaryFragmentFinish : LLAction()

    object ApplyLLUIThemeToSearchFragmentStart : LLAction()
    object ApplyLLUIThemeToSearchFragmentFinish : LLAction()

    object ApplyLLUIThemeToLevelsSelectorFragmentStart : LLAction()
    object ApplyLLUIThemeToLevelsSelectorFragmentFinish : LLAction()

    object ApplyLLUIThemeToPOIViewFragmentStart : LLAction()
    object ApplyLLUIThemeToPOIViewFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationRouteGuidanceFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationRouteGuidanceFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationSecurityLaneSelectionFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationSecurityLaneSelectionFragmentFinish : LLAction()

    data class SetCustomActionsStart(val customActions: List<CustomAction>) : LLActionStart()
    object SetCustomActionsFinish : LLActionFinish()

    object PrepareInBackgroundStart : LLActionStart()
    object PrepareInBackgroundFinish : LLActionFinish()

    /**
     * Two flags: whether any copy of the venue is on the device, and whether the particular
     * version is.
     */
    data class SetVenueAvailabilityOnDevice(val isVenueAvailableOnDevice: Boolean, val isVersionOfVenueAvailableOnDevice: Boolean) : LLAction()
}
