/*
 * Runs the photo carousel section of a POI view. It maps each image of the selected POI to a URL
 * through getImageURL and hands the list to a fresh POIImagesPagerAdapter. applyLLUITheme must run
 * before populateWidgets, because the adapter is built with the lateinit theme. The adapter calls
 * back into showPOIImagesHint when the first of several photos loads.
 */
package com.dorvomex.sdk.llprivate

import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.ImagesKt.*

class POIImagesViewController(parentView: View, poiContentItemViewGroup: ViewGroup) : POIContentItemViewController(parentView, poiContentItemViewGroup)
{
    private val poiImagesHinter: POIImagesHinter = POIImagesHinter(parentView.findViewById(R.id.llPOIImagesHint))
    private lateinit var llUITheme: LLUITheme

    private fun deriveImageURLsForImages(images: List<String>): List<String>
    {
        val imageURLs = mutableListOf<String>()
        // Order and count are kept, so pager positions match the POI's image order.
        for (image in images) {
            imageURLs.add(getImageURL(image))
        }
        return imageURLs
    }

    override fun populateWidgets(llState: LLState)
    {
        // The non-null assertion means populating with no selected POI throws.
        val poi = llState.selectedPOI!!

        /**
         * Populate POI Images carousel
         */
        val poiImagesViewPager2 = parentView.findViewById<ViewPager2>(R.id.llPOIImagesViewPager2)
        // A new adapter on each populate keeps no items from an earlier POI.
        poiImagesViewPager2.adapter = POIImagesPagerAdapter(this, llUITheme)
        val poiImagesPagerAdapter = poiImagesViewPager2.adapter as POIImagesPagerAdapter
        val imageURLs = deriveImageURLsForImages(poi.images)
        poiImagesPagerAdapter.updateDataItems(imageURLs)
    }

    override fun depopulateWidgets(llState: LLState) {}

    override fun applyLLUITheme(llUITheme: LLUITheme)
    {
        this.llUITheme = llUITheme
    }

    override fun shouldShow(venue: Venue, poi: POI): Boolean
    {
        return poi.images.isNotEmpty()
    }

    fun showPOIImagesHint() {
        poiImagesHinter.show()
    }
}
