/*
 * Binds the details toolbar layout, whose root view is itself the MaterialToolbar. bind looks up
 * the locate button and then the title, and builds the binding only when both exist; otherwise it
 * throws a NullPointerException naming the missing id. The same root object fills both rootView
 * and toolbar, so getRoot and toolbar return one view.
 */
package app.mobile.core.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.minelio.custmobile.R;

/** View binding for layout_details_toolbar.xml, written in the shape ViewBinding generates. */
public final class LayoutDetailsToolbarBinding implements ViewBinding {
    @NonNull private final MaterialToolbar rootView;
    @NonNull public final Button locateButton;
    @NonNull public final TextView title;
    @NonNull public final MaterialToolbar toolbar;

    private LayoutDetailsToolbarBinding(@NonNull MaterialToolbar rootView, @NonNull Button locateButton,
            @NonNull TextView title, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.locateButton = locateButton;
        this.title = title;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public MaterialToolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDetailsToolbarBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so the throw below names the first child that
        // was not found.
        int id = R.id.locateButton;
        Button locateButton = ViewBindings.findChildViewById(rootView, id);
        if (locateButton != null) {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                // The cast comes only after both children are found. A root that is not a
                // MaterialToolbar throws ClassCastException.
                MaterialToolbar toolbar = (MaterialToolbar) rootView;
                return new LayoutDetailsToolbarBinding(toolbar, locateButton, title, toolbar);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
