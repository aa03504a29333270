/*
 * Declares one Kotlin suspend-style operation, taking the current installID and a Continuation
 * that completes with Unit.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface InstallIDGenerator {
    Object maybeGenerateNewInstallID(String installID, Continuation<? super Unit> continuation);
}
