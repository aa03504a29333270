/*
 * Each call returns the default ViewModel factory of the activity hosting the fragment, so the
 * fragment must be attached to an activity at that point.
 */
package com.dorvomex.sdk.llpublic

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProvider(val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory {
        val activity = fragment.requireActivity()
        return activity.defaultViewModelProviderFactory
    }
}
