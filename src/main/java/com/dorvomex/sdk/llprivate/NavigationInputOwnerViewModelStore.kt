/*
 * Calls the producer on each invocation and returns that owner's ViewModelStore; an owner that is
 * not a ViewModelStoreOwner throws ClassCastException.
 */
package com.dorvomex.sdk.llprivate

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class NavigationInputOwnerViewModelStore(private val ownerProducer: () -> Any) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
