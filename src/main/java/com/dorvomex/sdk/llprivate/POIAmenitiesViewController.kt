/*
 * Renders a POI's amenities as a themed list of icon-and-label rows, shown only when the POI has
 * amenities. The theme must be applied before rows are populated, because each row reads the
 * stored theme. Depopulating empties the list, so a later populate does not stack rows on old
 * ones. Icons and labels are looked up by resource names built from the amenity string, with
 * generic fallbacks.
 */
package com.dorvomex.sdk.llprivate

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

class POIAmenitiesViewController(parentView: View, poiContentItemViewGroup: ViewGroup) :
    POIContentItemViewController(parentView, poiContentItemViewGroup) {

    // Set by applyLLUITheme and read by populateWidgets, so populating first throws
    // UninitializedPropertyAccessException.
    private lateinit var llUITheme: LLUITheme

    override fun shouldShow(venue: Venue, poi: POI): Boolean {
        return poi.amenities.isNotEmpty()
    }

    override fun applyLLUITheme(llUITheme: LLUITheme) {
        this.llUITheme = llUITheme

        val llPOIAmenitiesBackgroundView = parentView.findViewById<View>(R.id.llPOIAmenitiesBackgroundView)
        val llPOIAmenitiesHeader = parentView.findViewById<TextView>(R.id.llPOIAmenitiesHeader)

        llUITheme.also { llUITheme ->
            applyLLUIThemeToRoundedViewWithBorder(
                llUITheme.globalPrimary,
                null,
                llUITheme.globalPrimaryText,
                14f,
                2f,
                llPOIAmenitiesBackgroundView
            )
            applyLLUIThemeToTextView(llUITheme.h5Medium, llUITheme.globalPrimaryText, llPOIAmenitiesHeader)
        }
    }

    override fun depopulateWidgets(llState: LLState) {
        val llPOIAmenitiesListLayout = parentView.findViewById<ViewGroup>(R.id.llPOIAmenitiesListLayout)
        llPOIAmenitiesListLayout.removeAllViews()
    }

    override fun populateWidgets(llState: LLState) {
        // Assumes a POI is selected; a null selection throws here.
        val selectedPOI = llState.selectedPOI!!
        val layoutInflater = parentView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val amenities = selectedPOI.amenities
        amenities.forEach { amenity ->
            val view = layoutInflater.inflate(R.layout.ll_poi_view_amenity_item, null) as ConstraintLayout

            val textView = view.findViewById<TextView>(R.id.llPOIAmenityItemTextView)
            textView.text = getAmenityLabel(amenity)
            applyLLUIThemeToTextView(llUITheme.h3Regular, llUITheme.globalPrimaryText, textView)

            val imageView = view.findViewById<ImageView>(R.id.llPOIAmenityItemImageView)
            imageView.setImageDrawable(getAmenityDrawableResourceId(amenity))
            applyLLUIThemeToImageView(llUITheme.globalPrimaryText, imageView)

            // The list container is looked up again for each amenity, and rows are appended in the
            // order of the amenities list.
            val llPOIAmenitiesListLayout = parentView.findViewById<ViewGroup>(R.id.llPOIAmenitiesListLayout)
            llPOIAmenitiesListLayout.addView(view)
        }
    }

    private fun getAmenityDrawableResourceId(amenity: String): Drawable {
        // For an amenity "wifi", this looks for a drawable named ll_poi_icon_amenitywifi.
        val resource = getResourceIdentifier(parentView.context, "ll_poi_icon_amenity$amenity", "drawable")
        // Pick a default amenity icon if we don't have that one
        val resourceId = if (resource == 0) {
            com.dorvomex.sdk.R.drawable.poi_icon_amenity_generic
        } else {
            resource
        }
        // Passing a null theme loads the drawable without theme attributes; its tint is set
        // afterwards by applyLLUIThemeToImageView.
        return parentView.resources.getDrawable(
            resourceId,
            null
        )
    }

    private fun getAmenityLabel(amenity: String): String {
        // For amenity "wifi", this looks up the string ll_poi_amenity_wifi; with no match, the raw
        // amenity text itself becomes the label.
        val resource = getResourceIdentifier(parentView.context, "ll_poi_amenity_$amenity", "string")
        // Pick a default amenity label if we don't have that one
        val resourceId = if (resource == 0) {
            amenity
        } else {
            parentView.resources.getString(resource)
        }
        return resourceId
    }
}
