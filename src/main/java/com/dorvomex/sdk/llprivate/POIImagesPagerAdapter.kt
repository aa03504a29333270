/*
 * Shows a pager of point-of-interest photos, one page for each URL string held in the base
 * adapter's dataItems. Each created holder is themed once, and each bind resets the holder to its
 * loading state, starts a Glide request and sets the "x of y" label. A listener on that request
 * swaps the spinner for either the photo or an error message. On the first page of a set with more
 * than one image, the listener also asks the owning POIImagesViewController to show its hint once
 * the photo is ready.
 */
package com.dorvomex.sdk.llprivate

import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

class POIImagesPagerAdapter(private val poiImagesViewController: POIImagesViewController, private val llUITheme: LLUITheme) : LLFaultTolerantRecyclerViewAdapter<POIImagesPagerAdapter.POIImageViewHolder, String>()
{
    override fun llFaultTolerantOnBindViewHolder(holder: POIImageViewHolder, position: Int)
    {
        // The total count is passed so the holder can decide whether the first page should trigger
        // the hint.
        holder.bind(dataItems[position], position, itemCount)
    }

    override fun llFaultTolerantOnCreateViewHolder(parent: ViewGroup, viewType: Int): POIImageViewHolder
    {
        val viewTreeRoot: ViewGroup = LayoutInflater.from(parent.context).inflate(R.layout.ll_poi_view_image_item_layout, parent, false) as ViewGroup
        return POIImageViewHolder(viewTreeRoot).apply {
            // Theming runs once for each inflated holder, not on each bind, because the adapter
            // holds a single theme.
            applyLLUITheme(llUITheme)
        }
    }

    // Declared inner so the holder and its listener can reach the adapter's controller and its
    // itemCount.
    inner class POIImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        private val poiPhotoImageView: ImageView = itemView.findViewById(R.id.llPOIPhotoImageView)
        private val imageLoadingSpinner: ProgressBar = itemView.findViewById(R.id.llPOIImageLoadingSpinner)
        private val imageErrorView: ImageView = itemView.findViewById(R.id.llPOIImageErrorView)
        private val imageLoadingText: TextView = itemView.findViewById(R.id.llPOIImageLoadingText)
        private val poiImagesLabel: TextView = itemView.findViewById(R.id.llPOIImagesLabel)
        private val poiImagesLabelFader: Fader = Fader(poiImagesLabel)

        fun bind(imageURL: String, position: Int, itemCount: Int)
        {
            val isFirstImage = 0 == position
            // Example: position 0 with 3 items shows the hint after the photo loads, while a
            // single image never shows it.
            val shouldShowHintAfterPhotoLoad = isFirstImage && itemCount > 1
            val glideListener = GlideListener(shouldShowHintAfterPhotoLoad)
            // Holders are recycled, so every visibility is reset to the loading state here.
            // Without this, a reused page could briefly show the previous photo or error.
            poiPhotoImageView.visibility = View.INVISIBLE
            imageLoadingText.visibility = View.VISIBLE
            imageLoadingText.setText(R.string.ll_poi_photo_loading)
            imageLoadingSpinner.visibility = View.VISIBLE
            imageErrorView.visibility = View.GONE
            // An empty URL skips Glide and goes straight to the error state, leaving the photo
            // view invisible.
            if (imageURL.isNotEmpty()) {
                // The radius is 12 scaled by horizontal dpi over the 160 baseline: an xdpi of 320
                // gives 24 pixels, and 240 gives 18.
                val smallCornerRadiusInPixels = Math.round(12 * (itemView.getResources().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT).toFloat())
                val repairedImageURL = repairInvalidURL(imageURL)
                Glide.with(itemView.context)
                    .load(repairedImageURL)
                    .apply(RequestOptions().placeholder(R.drawable.ll_poi_view_photo_na))
                    .apply(RequestOptions().error(R.drawable.ll_poi_view_photo_na))
                    .transform(RoundedCorners(smallCornerRadiusInPixels))
                    .listener(glideListener)
                    .into(poiPhotoImageView)

            } else {
                errorLoadingPhoto()
            }
            populatePoiImageLabel(position, this@POIImagesPagerAdapter.itemCount)
        }

        /**
         * The hint decision is captured at bind time, so it is fixed for this request.
         */
        inner class GlideListener(private val shouldShowHintAfterPhotoLoad: Boolean) : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                errorLoadingPhoto()
                // Returning false lets Glide still place its error drawable into the target.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // bind hid the photo view, so it is revealed here. Returning false below lets
                // Glide set the drawable itself.
                poiPhotoImageView.visibility = View.VISIBLE
                if (shouldShowHintAfterPhotoLoad) {
                    poiImagesViewController.showPOIImagesHint()
                }
                imageLoadingText.visibility = View.GONE
                imageLoadingSpinner.visibility = View.GONE
                imageErrorView.visibility = View.GONE
                return false
            }

        }

        /**
         * Called from bind for empty URLs and from the listener on failure. It shows the error
         * icon and a message chosen by connectivity, and leaves the photo view hidden.
         */
        private fun errorLoadingPhoto() {
            imageErrorView.visibility = View.VISIBLE
            val errorLoadingPhotoText = if (!isNetworkAvailable(itemView.context)) {
                R.string.ll_no_internet
            } else {
                R.string.ll_no_photos
            }
            imageLoadingText.setText(errorLoadingPhotoText)
            imageLoadingSpinner.visibility = View.GONE
        }

        private fun populatePoiImageLabel(position: Int, itemCount: Int) {
            // A single image gets no counter, so the label is faded out instead.
            if (itemCount > 1) {
                val imagePosition = position + 1 // Adjusting because position is 0based while we wish to show images in an ordinal way like 1 of 3, 2 of 3, 3 of 3 etc
                val poiImageXOfY = itemView.getResources().getString(R.string.ll_poi_photo_x_of_y, imagePosition, itemCount)
                poiImagesLabel.text = poiImageXOfY
                poiImagesLabelFader.show()
            } else {
                poiImagesLabelFader.hide()
            }
        }

        /**
         * Colours the spinner background, the error icon, the loading text and the counter label
         * with its rounded background.
         */
        fun applyLLUITheme(llUITheme: LLUITheme) {
            applyLLUIThemeToViewBackgroundColor(llUITheme.globalBackground, imageLoadingSpinner)
            applyLLUIThemeToImageView(llUITheme.globalBackground, imageErrorView)
            applyLLUIThemeToTextView(llUITheme.h6Medium, llUITheme.globalPrimaryText, imageLoadingText)
            applyLLUIThemeToTextView(llUITheme.h6Medium, llUITheme.mapNavText, poiImagesLabel)
            applyLLUIThemeToRoundedView(llUITheme.mapNavBackground, poiImagesLabel)
        }
    }
}
