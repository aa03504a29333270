@file:JvmName("LLProtectedUtilSuspendKt")

package com.dorvomex.sdk.llprotected

import com.dorvomex.sdk.llpublic.LLVenueList
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The Kotlin callers' suspending form of LLProtectedUtilKt.awaitVenueList(continuation). */
suspend fun awaitVenueList(): LLVenueList = suspendCoroutineUninterceptedOrReturn { continuation ->
    LLProtectedUtilKt.awaitVenueList(continuation)
}
