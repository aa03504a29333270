/*
 * Holds the queue subtypes selected for security lanes, and the list must be set before it is
 * read.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModel;

import java.util.List;

public final class NavigationSecurityLaneSelectionViewModel extends ViewModel {
    public List<QueueSubtype> queueSubtypesSelected;

    public final List<QueueSubtype> getQueueSubtypesSelected() {
        List<QueueSubtype> list = this.queueSubtypesSelected;
        if (list != null) {
            return list;
        }
        // Reading before any set throws an uninitialized-property exception; the throw null after
        // it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("queueSubtypesSelected");
        throw null;
    }

    public final void setQueueSubtypesSelected(List<QueueSubtype> list) {
        // Null is rejected here, so once set the field never holds null again.
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.queueSubtypesSelected = list;
    }
}
