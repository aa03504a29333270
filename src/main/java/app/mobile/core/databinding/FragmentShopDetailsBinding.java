/*
 * Binds the shop details layout to typed fields. inflate builds the view tree from the layout
 * resource and passes it to bind. bind looks up each required child by id and builds the binding
 * only when every lookup succeeds. The toolbar child is wrapped by
 * LayoutDetailsToolbarBinding.bind, which checks that layout's own required children. Failing
 * lookups end in a NullPointerException that names the missing id.
 */
package app.mobile.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.minelio.custmobile.R;

/** View binding for fragment_shop_details.xml, written in the shape ViewBinding generates. */
public final class FragmentShopDetailsBinding implements ViewBinding {
    /**
     * Root of the inflated tree. It is private, so callers reach it only through getRoot.
     */
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView descriptionDetails;
    @NonNull public final TextView detailsName;
    @NonNull public final TextView hours;
    @NonNull public final TextView levelInfo;
    @NonNull public final TextView locationInfo;
    @NonNull public final RecyclerView operatingHours;
    @NonNull public final TextView phoneNumber;
    @NonNull public final ImageView shopDetailsImageView;
    @NonNull public final TextView storeInformation;
    /**
     * Holds a nested binding, not a view. bind builds it from the toolbar_view child, so the
     * toolbar's button and title are reached through it.
     */
    @NonNull public final LayoutDetailsToolbarBinding toolbarView;
    @NonNull public final TextView websiteUrl;

    /**
     * Private, so only bind creates instances, and only after every view lookup has succeeded.
     * That is what lets each field be marked non-null.
     */
    private FragmentShopDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView descriptionDetails,
            @NonNull TextView detailsName, @NonNull TextView hours, @NonNull TextView levelInfo,
            @NonNull TextView locationInfo, @NonNull RecyclerView operatingHours, @NonNull TextView phoneNumber,
            @NonNull ImageView shopDetailsImageView, @NonNull TextView storeInformation,
            @NonNull LayoutDetailsToolbarBinding toolbarView, @NonNull TextView websiteUrl) {
        this.rootView = rootView;
        this.descriptionDetails = descriptionDetails;
        this.detailsName = detailsName;
        this.hours = hours;
        this.levelInfo = levelInfo;
        this.locationInfo = locationInfo;
        this.operatingHours = operatingHours;
        this.phoneNumber = phoneNumber;
        this.shopDetailsImageView = shopDetailsImageView;
        this.storeInformation = storeInformation;
        this.toolbarView = toolbarView;
        this.websiteUrl = websiteUrl;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShopDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching. The root is then left for the caller to
        // add, for example as a fragment's view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShopDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToRoot false and adds the view by hand afterwards. That way
        // root is the layout's own root view, not the parent, and bind gets the LinearLayout. When
        // attachToParent is true, parent must be non-null, since addView is called on it.
        View root = inflater.inflate(R.layout.fragment_shop_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShopDetailsBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id in id before searching. When a lookup returns null, break
        // leaves the block with id still naming that view, and the code after the block reports
        // it. The lookup order decides which id is named when several are missing.
        missingId: {
            id = R.id.descriptionDetails;
            TextView descriptionDetails = ViewBindings.findChildViewById(rootView, id);
            if (descriptionDetails == null) break missingId;
            id = R.id.detailsName;
            TextView detailsName = ViewBindings.findChildViewById(rootView, id);
            if (detailsName == null) break missingId;
            id = R.id.hours;
            TextView hours = ViewBindings.findChildViewById(rootView, id);
            if (hours == null) break missingId;
            id = R.id.levelInfo;
            TextView levelInfo = ViewBindings.findChildViewById(rootView, id);
            if (levelInfo == null) break missingId;
            id = R.id.locationInfo;
            TextView locationInfo = ViewBindings.findChildViewById(rootView, id);
            if (locationInfo == null) break missingId;
            id = R.id.operatingHours;
            RecyclerView operatingHours = ViewBindings.findChildViewById(rootView, id);
            if (operatingHours == null) break missingId;
            id = R.id.phoneNumber;
            TextView phoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (phoneNumber == null) break missingId;
            id = R.id.shopDetailsImageView;
            ImageView shopDetailsImageView = ViewBindings.findChildViewById(rootView, id);
            if (shopDetailsImageView == null) break missingId;
            id = R.id.storeInformation;
            TextView storeInformation = ViewBindings.findChildViewById(rootView, id);
            if (storeInformation == null) break missingId;
            id = R.id.toolbar_view;
            // Found as a plain View and then bound, so its children are checked in
            // LayoutDetailsToolbarBinding.bind. A missing locate button or title throws from
            // there, not from this method.
            View toolbarView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarView == null) break missingId;
            LayoutDetailsToolbarBinding binding_toolbarView = LayoutDetailsToolbarBinding.bind(toolbarView);
            id = R.id.websiteUrl;
            TextView websiteUrl = ViewBindings.findChildViewById(rootView, id);
            if (websiteUrl == null) break missingId;
            // Reached only when all eleven lookups succeeded. The cast needs the root to be a
            // LinearLayout; any other root type throws ClassCastException.
            return new FragmentShopDetailsBinding((LinearLayout) rootView, descriptionDetails, detailsName, hours,
                    levelInfo, locationInfo, operatingHours, phoneNumber, shopDetailsImageView, storeInformation,
                    binding_toolbarView, websiteUrl);
        }
        // Turns the failing id into its full resource name for the exception message. If the hours
        // view is missing, for example, the message ends with the resource name of R.id.hours.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
