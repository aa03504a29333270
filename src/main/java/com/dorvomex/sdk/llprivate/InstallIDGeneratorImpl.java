/*
 * Decides on each call, given the current account ID, whether to replace the stored install ID,
 * then records the app and user properties and may log an analytics event. The install and account
 * IDs are read from LLSharedPreferences under string-resource keys, and a fresh ID comes from
 * generateInstallID. The method uses the Kotlin coroutine calling convention. If the logging call
 * suspends, it returns the suspension marker; otherwise it returns Unit.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.R;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public class InstallIDGeneratorImpl implements InstallIDGenerator {
    private final LLSharedPreferences llSharedPreferences = new LLSharedPreferences();
    private final int installIDKey = R.string.ll_shared_preferences_key_install_id;
    private final int accountIDKey = R.string.ll_shared_preferences_key_account_id;

    @Override
    public Object maybeGenerateNewInstallID(String accountId, Continuation<? super Unit> continuation) {
        // Generate new install ID if no install ID exists or the account ID is unset or has changed.
        boolean installIDNotExists = !llSharedPreferences.sharedPreferenceForKeyExists(installIDKey);
        boolean accountIDHasNeverBeenSet = !llSharedPreferences.sharedPreferenceForKeyExists(accountIDKey);
        // Compared only when an account ID has been stored. For example, stored "a" and passed "b"
        // gives true and forces a new ID. areEqual also handles null on either side.
        boolean accountIDExistsAndIsDifferent = !accountIDHasNeverBeenSet && !Intrinsics.areEqual(accountId, llSharedPreferences.loadStringSharedPreference(accountIDKey));
        // True when no account ID has ever been stored, so the first call with any account ID
        // replaces the install ID.
        boolean accountIDDiffers = accountIDHasNeverBeenSet || accountIDExistsAndIsDifferent;
        boolean generateNewInstallID = installIDNotExists || accountIDDiffers;
        if (generateNewInstallID) {
            llSharedPreferences.saveStringSharedPreference(installIDKey, generateInstallID());
        }

        // Check whether the app and user properties changed, then save them.
        boolean doLogAnalyticsEventAppAndUserProperties = BusinessLogicKt.doLogAnalyticsEventAppAndUserProperties(accountId);
        BusinessLogicKt.saveAppAndUserProperties(accountId);

        // Uses installIDNotExists rather than generateNewInstallID, so an account change alone
        // logs the event only if the properties check also reports a change.
        if (installIDNotExists || doLogAnalyticsEventAppAndUserProperties) {
            // Log when the install ID is new or app properties have changed.
            Object logAnalyticsEventContinuation = LLUtilKt.logAnalyticsEvent(AnalyticsEventLogicKt.createAnalyticsEventJSONStringAppAndUserProperties(), continuation);
            // A suspended logging call hands the marker up so the caller resumes later; a
            // completed call falls through to Unit.
            if (logAnalyticsEventContinuation == CoroutineSingletons.COROUTINE_SUSPENDED) return logAnalyticsEventContinuation;
        }

        return Unit.INSTANCE;
    }

    /**
     * Called only when a new ID is needed, and delegates to LLUtilKt.generateUUID.
     */
    public String generateInstallID() {
        return LLUtilKt.generateUUID();
    }
}
