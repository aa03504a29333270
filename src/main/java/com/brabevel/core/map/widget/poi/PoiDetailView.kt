/*
 * Shows the details of one POI container in a panel that slides up and down, and reports dismiss,
 * navigate, shown and hidden events both to interactionHandler and to the listeners reached
 * through advertise. setPoiContainer fills the views and sets shouldBeVisible. show and hide then
 * change the actual visibility, but only when both shouldBeVisible and isComponentEnabled allow
 * it. setComponentEnabled and toggleVisibility both go through show and hide, so the same checks
 * and events apply on every path. isRoutingEnabled decides whether the navigate button is offered.
 */
package com.brabevel.core.map.widget.poi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.brabevel.core.R
import com.brabevel.core.map.interfaces.MapComponentView
import com.brabevel.core.map.widget.PTRFrameLayout
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiContainer

class PoiDetailView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : PTRFrameLayout<PoiDetailViewListener>(context, R.layout.view_poi_info, attributeSet, defStyle), MapComponentView {

    private var shouldBeVisible: Boolean = false

    private var poiContainer: PoiContainer? = null
    private var isRoutingEnabled = true
    private var isComponentEnabled = true

    private val poiImageView = root.findViewById<ImageView>(R.id.poiImageView)
    private val poiNameTextView = root.findViewById<TextView>(R.id.poiNameTextView)
    private val poiDescriptionTextView = root.findViewById<TextView>(R.id.poiDescriptionTextView)
    private val poiLocationTextView = root.findViewById<TextView>(R.id.poiLocationTextView)
    private val closePoiInfoViewButton: ImageView = root.findViewById(R.id.closePoiInfoViewButton)
    private val startOrFinishPathFindingButton = root.findViewById<Button>(R.id.startOrFinishPathFindingButton)


    init {
        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // passing to views beneath it.
        setOnClickListener { }
    }

    fun setPoiContainer(poiContainer: PoiContainer) {
        shouldBeVisible = true
        this.poiContainer = poiContainer;

        // show runs before the fields are filled and returns early if the panel is already visible
        // or the component is disabled; the fields below are updated in every case.
        show()
        if (isRoutingEnabled) {
            // When routing is enabled, only the label is set here; the button's visibility is left
            // to setRoutingEnabled.
            startOrFinishPathFindingButton.text = context.getString(R.string.route_screen_footer_route)
        } else {
            startOrFinishPathFindingButton.visibility = View.GONE
        }

        closePoiInfoViewButton.visibility = View.VISIBLE
        // The listeners are replaced on each call, so they always send the latest container.
        closePoiInfoViewButton.setOnClickListener {
            interactionHandler.onPoiDetailViewAction(PoiDetailViewEvent.DISMISS, poiContainer)
            advertise {
                it.onPoiDetailViewAction(PoiDetailViewEvent.DISMISS, poiContainer)
            }
        }

        // The description is taken from the first group only; with no group, or a null
        // description, the view is hidden.
        poiContainer.poiGroupList.firstOrNull()?.description?.let{
            poiDescriptionTextView.visibility = View.VISIBLE
            poiDescriptionTextView.text = it
        } ?: run{
            poiDescriptionTextView.visibility = View.GONE
        }

        // Picks the first group's poiList if a group exists, else the container's own poiList,
        // then takes its first entry. If the first group exists but its list is empty, the result
        // is null and there is no fallback to the container's list.
        val poi = (poiContainer.poiGroupList.firstOrNull()?.poiList ?: poiContainer.poiList).firstOrNull()
        poi?.let {
            poiLocationTextView.text = "${it.facility?.title}-${it.level?.title}"
            // A defaultPoiImage of 0 counts as no image, so poi_marker is used instead.
            poiImageView.setImageResource(it.defaultPoiImage.takeIf { it != 0 } ?: R.drawable.poi_marker)
        } ?: run{
            poiLocationTextView.visibility = View.GONE
        }

        // This repeats the same choice of POI, so the image set here matches the one set above,
        // with poi_marker when there is no POI.
        val imageResId = (poiContainer.poiGroupList.firstOrNull()?.poiList ?: poiContainer.poiList).firstOrNull()?.let{
            it.defaultPoiImage.takeIf { it != 0 }
        } ?: kotlin.run {
            R.drawable.poi_marker
        }
        poiImageView.setImageResource(imageResId)
        poiNameTextView.text = (poiContainer.poiGroupList.firstOrNull()?.poiList ?: poiContainer.poiList).firstOrNull()?.name ?: ""

        startOrFinishPathFindingButton.setOnClickListener {
            interactionHandler.onPoiDetailViewAction(PoiDetailViewEvent.NAVIGATE_TO_POI, poiContainer)
            advertise {
                it.onPoiDetailViewAction(PoiDetailViewEvent.NAVIGATE_TO_POI, poiContainer)
            }
        }
    }

    /**
     * The new visibility is applied only when the animation ends, so a sliding-out panel stays
     * visible until its animation finishes.
     */
    private fun animateVisibility(anim: Int, updatedVisibility: Int) {
        val animation = AnimationUtils.loadAnimation(context, anim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                clearAnimation()
                visibility = updatedVisibility
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        startAnimation(animation)
    }

    fun hide(shouldBeVisible: Boolean = true) {
        // shouldBeVisible is stored before the early return. The default true lets a later show or
        // toggle bring the panel back, while false blocks that.
        this.shouldBeVisible = shouldBeVisible;
        if (getVisibility() != View.VISIBLE) {
            Plog.v(PoiDetailView::class.java.toString() + " is already NOT visible.")
            return
        }

        animateVisibility(R.anim.slide_down_out, View.GONE)

        // HIDDEN is sent as soon as the slide-out starts, not when it ends, and only if a
        // container has been set.
        poiContainer?.let{ container ->
            interactionHandler.onPoiDetailViewAction(PoiDetailViewEvent.HIDDEN, container)
            advertise {
                it.onPoiDetailViewAction(PoiDetailViewEvent.HIDDEN, container)
            }
        }

    }

    override fun setComponentEnabled(isComponentEnabled: Boolean) {
        // This only acts on a real change. Disabling calls hide with its default, so
        // shouldBeVisible stays true and re-enabling shows the panel again.
        if (this.isComponentEnabled != isComponentEnabled) {
            this.isComponentEnabled = isComponentEnabled
            if (isComponentEnabled) {
                show()
            } else {
                hide()
            }
        }
    }

    /**
     * Enables or disables routing.
     *
     * @param isRoutingEnabled Set to true if you want to enable routing, false otherwise
     */
    fun setRoutingEnabled(isRoutingEnabled: Boolean) {
        this.isRoutingEnabled = isRoutingEnabled
        if (!isRoutingEnabled && startOrFinishPathFindingButton.visibility == View.VISIBLE) {
            startOrFinishPathFindingButton.visibility = View.GONE
        } else if (isRoutingEnabled) {
            if (startOrFinishPathFindingButton.visibility == View.VISIBLE) {
                return
            }

            startOrFinishPathFindingButton.visibility = View.VISIBLE
        }
    }

    /**
     * Requires setPoiContainer (or a hide that kept the default) to have set shouldBeVisible, and
     * requires the component to be enabled.
     */
    fun show() {
        if (getVisibility() == View.VISIBLE) {
            Plog.v(PoiDetailView::class.java.toString() + " is already visible")
            return
        }

        if (!shouldBeVisible || !isComponentEnabled) {
            Plog.v(PoiDetailView::class.java.toString() + " can't be visible now")
            return
        }

        // The view is made visible before the slide-in so that the animation can be seen.
        visibility = View.VISIBLE
        animateVisibility(R.anim.slide_up_in, View.VISIBLE)

        poiContainer?.let{ container ->
            interactionHandler.onPoiDetailViewAction(PoiDetailViewEvent.SHOWN, container)
            advertise {
                it.onPoiDetailViewAction(PoiDetailViewEvent.SHOWN, container)
            }
        }
    }

    override fun toggleVisibility() {
        if (getVisibility() == View.VISIBLE) {
            hide()
        } else {
            // The hide branch keeps shouldBeVisible true; show is only attempted when content is
            // wanted.
            if (shouldBeVisible) {
                show()
            }
        }
    }
}
