/*
 * Builds an overlay with a pin joystick and four buttons: two step the pin's level within the
 * current facility, and two ask the joystick to change facility. The constructor creates the
 * views, places each button at a corner of the joystick and wires the clicks. Level stepping reads
 * the facility's levels from mapDataHandler, which must be set beforehand or those clicks do
 * nothing. When attached to a window, the view looks among its parent's children for a
 * PTRMapCanvas and becomes visible. With no canvas there, it only logs a warning.
 */
package com.brabevel.core.map.ui.internal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout

import com.brabevel.core.map.util.UnitUtil.convertDpToPixel
import com.brabevel.core.map.widget.mapview.MapDataHandler
import com.brabevel.core.map.widget.mapview.PTRMapCanvas
import com.brabevel.core.nativecore.wrappers.Plog

class PinControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    private val pinJoystickView: PinJoystickView

    private val toUpperButton: Button
    private val toLowerButton: Button
    private val toUpperFacilityButton: Button
    private val toLowerFacilityButton: Button

    /**
     * Source of the current facility's levels for the level buttons; while it is null, those
     * clicks return without effect.
     */
    var mapDataHandler: MapDataHandler? = null
    init {
        val displayMetrics = context.resources.displayMetrics
        val densityDpi = displayMetrics.densityDpi

        // The joystick is centered horizontally at the bottom, and its generated id anchors the
        // four buttons placed relative to it below.
        pinJoystickView = PinJoystickView(context).apply {
            id = View.generateViewId()
            // Width and height both come from DEFAULT_PIN_PANEL_SIZE through convertDpToPixel with
            // the display's densityDpi, truncated to Int.
            layoutParams =
                RelativeLayout.LayoutParams(
                    convertDpToPixel(DEFAULT_PIN_PANEL_SIZE.toFloat(), densityDpi.toFloat()).toInt(),
                    convertDpToPixel(DEFAULT_PIN_PANEL_SIZE.toFloat(), densityDpi.toFloat()).toInt()
                ).apply {
                    addRule(CENTER_HORIZONTAL)
                    addRule(ALIGN_PARENT_BOTTOM)
                }
        }

        addView(pinJoystickView)

        // Sits at the joystick's top-left corner (start and top edges aligned) and steps the pin
        // one position up in the levels list.
        toUpperButton = Button(context).apply {
            text = "+"
            id = View.generateViewId()
            layoutParams =
                LayoutParams(
                    convertDpToPixel(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.toFloat(), densityDpi.toFloat()).toInt(),
                    convertDpToPixel(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.toFloat(), densityDpi.toFloat()).toInt()
                ).apply {
                    addRule(ALIGN_START, pinJoystickView.id)
                    addRule(ALIGN_TOP, pinJoystickView.id)
                }
        }

        addView(toUpperButton)

        // Sits at the top-right corner (end and top edges aligned) and steps one position down.
        toLowerButton = Button(context).apply {
            text = "-"
            id = View.generateViewId()
            layoutParams =
                LayoutParams(
                    convertDpToPixel(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.toFloat(), densityDpi.toFloat()).toInt(),
                    convertDpToPixel(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.toFloat(), densityDpi.toFloat()).toInt()
                ).apply {
                    addRule(ALIGN_END, pinJoystickView.id)
                    addRule(ALIGN_TOP, pinJoystickView.id)
                }
        }

        addView(toLowerButton)

        // The bottom-left button and, below it, the bottom-right button pass "up" or "down" to
        // changeFacility.
        toUpperFacilityButton = Button(context).apply {
            text = "f+"
            id = View.generateViewId()
            layoutParams =
                LayoutParams(
                    convertDpToPixel(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.toFloat(), densityDpi.toFloat()).toInt(),
                    convertDpToPixel(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.toFloat(), densityDpi.toFloat()).toInt()
                ).apply {
                    addRule(ALIGN_START, pinJoystickView.id)
                    addRule(ALIGN_BOTTOM, pinJoystickView.id)
                }
        }

        addView(toUpperFacilityButton)

        toLowerFacilityButton = Button(context).apply {
            text = "f-"
            id = View.generateViewId()
            layoutParams =
                LayoutParams(
                    convertDpToPixel(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.toFloat(), densityDpi.toFloat()).toInt(),
                    convertDpToPixel(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.toFloat(), densityDpi.toFloat()).toInt()
                ).apply {
                    addRule(ALIGN_END, pinJoystickView.id)
                    addRule(ALIGN_BOTTOM, pinJoystickView.id)
                }
        }

        addView(toLowerFacilityButton)

        // Bottom padding keeps the joystick and buttons 80 dp, converted like the sizes, above the
        // layout's bottom edge.
        setPadding(0, 0, 0, convertDpToPixel(80f, densityDpi.toFloat()).toInt())

        // Must run after all four buttons are assigned, since it attaches their click listeners.
        functionalizeLevelButtons()
    }

    private fun findMap(): PTRMapCanvas? {
        // The cast needs a ViewGroup parent, and a null or other parent makes it throw. Only
        // direct siblings are searched.
        val decorView = parent as ViewGroup

        for (i in 0 until decorView.childCount) {
            val childAt = decorView.getChildAt(i)

            if (childAt is PTRMapCanvas) {
                return childAt
            }
        }

        return null
    }

    private fun functionalizeLevelButtons() {
        toUpperButton.setOnClickListener {
            // Null when the pin has no position or level, and then it matches no level's index.
            val currentLevel = pinJoystickView.position?.level?.index

            mapDataHandler
                ?.facility
                ?.levels
                ?.also { levels ->
                    val currentIndex =
                        levels
                            .indexOfFirst {
                                it.index ==
                                        currentLevel
                            }

                    // currentIndex is the list position of the current level, or -1 when none
                    // matches. Example with 3 levels: at position 2, 2 >= 2 returns. With no
                    // match, -1 >= 2 fails and the step below moves to levels[0]. An empty list
                    // gives -1 >= -1 and returns.
                    if (currentIndex >= levels.size - 1) {
                        return@setOnClickListener
                    }

                    // Recomputes the same position as currentIndex.
                    val newIndex =
                        levels
                            .indexOfFirst {
                                it.index ==
                                        currentLevel
                            }

                    // Replaces venue, facility and level together, taking the venue from the new
                    // level's facility. The !! throws if that level has no facility. A null
                    // position stays null.
                    pinJoystickView.position = pinJoystickView.position?.copy(
                        venue = levels[newIndex + 1].facility!!.venue,
                        facility = levels[newIndex + 1].facility,
                        level = levels[newIndex + 1]
                    )
                }
        }

        toLowerButton.setOnClickListener {
            val currentLevel = pinJoystickView.position?.level?.index

            mapDataHandler
                ?.facility
                ?.levels
                ?.also { levels ->
                    val currentIndex =
                        levels
                            .indexOfFirst {
                                it.index ==
                                        currentLevel
                            }

                    // Stops at the first level and also when the current level is not found (-1).
                    // Example: at position 1 the pin moves to levels[0].
                    if (currentIndex <= 0) {
                        return@setOnClickListener
                    }

                    val newIndex =
                        levels
                            .indexOfFirst {
                                it.index ==
                                        currentLevel
                            }

                    // Unlike the upward step, only the level is replaced; venue and facility keep
                    // their values.
                    pinJoystickView.position = pinJoystickView.position?.copy(
                        level = levels[newIndex - 1]
                    )
                }
        }

        toUpperFacilityButton.setOnClickListener {
            pinJoystickView.changeFacility(
                "up"
            )
        }

        toLowerFacilityButton.setOnClickListener {
            pinJoystickView.changeFacility(
                "down"
            )
        }
    }

    fun bindPinControls(shouldBind: Boolean) {
        // Checked on every call, so with no canvas found a request to hide is ignored too and
        // visibility stays as it was.
        if (findMap() == null) {
            Plog.w(
                NO_MAP_ERROR +
                        ", pin controls won't work"
            )

            return
        }

        visibility =
            if (shouldBind) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Binding here rather than in the constructor means parent is already set when findMap
        // reads it.
        bindPinControls(true)
    }

    companion object {

        /**
         * Sizes are in dp and converted to pixels in the constructor.
         */
        private const val DEFAULT_PIN_PANEL_SIZE = 150
        private const val DEFAULT_FLOOR_CHANGE_BUTTON_SIZE = 40

        const val NO_MAP_ERROR =
            "There should be a PointrTileMap in the same hierarchy level with DebugConsole"
    }
}
