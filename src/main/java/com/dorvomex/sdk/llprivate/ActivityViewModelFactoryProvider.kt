/*
 * Lazily supplies the hosting activity's default ViewModel factory to whoever invokes it.
 */
package com.dorvomex.sdk.llprivate

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // Throws if the fragment is not attached when this is called.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }

}
