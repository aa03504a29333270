/*
 * Returns the fragment it was constructed with, unchanged, on every call.
 */
package com.dorvomex.sdk.llprivate

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class NavigationInputFragmentProducer(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
