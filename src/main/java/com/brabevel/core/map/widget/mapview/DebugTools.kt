/*
 * Adds or removes debug controls around a map canvas: a PinControlView joystick wired to the
 * MapDataHandler at the bottom centre, and a "B" button at the bottom end that opens a
 * BeaconSelectionFragment. Both views go into the canvas's parent, so enablePinJoystick waits
 * until the canvas is attached before placing them. The two view fields let a later disable call
 * remove what was added.
 */
package com.brabevel.core.map.widget.mapview

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.brabevel.core.map.ui.internal.PinControlView
import com.brabevel.core.map.util.UnitUtil
import com.brabevel.core.map.widget.BeaconSelectionFragment
import com.brabevel.core.nativecore.wrappers.Plog
import java.lang.ref.WeakReference

class DebugTools(map: PTRMapCanvas, private val mapDataHandler: MapDataHandler) {
    /**
     * Held weakly so these tools do not keep the canvas alive, which means every use must handle
     * get() returning null.
     */
    private val map = WeakReference(map)
    private var pinControlView: PinControlView? = null
    private var beaconSelector: Button? = null

    fun enablePinJoystick(isEnabled: Boolean) {
        val localMap = map.get()
        if(localMap==null){
            Plog.v("MapView is null. Cant change joystick state!")
            return
        }
        // The parent only exists once the canvas is attached, so the call is deferred. The
        // listener replays it with the same flag on the first attach, then unregisters itself so
        // it runs only once.
        if (!localMap.isAttachedToWindow){
            localMap.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    enablePinJoystick(isEnabled)
                    localMap.removeOnAttachStateChangeListener(this)
                }

                override fun onViewDetachedFromWindow(v: View) {

                }
            })
            return
        }

        // Assumes the parent is a ViewGroup; the gravity set below is honoured when that parent is
        // a CoordinatorLayout.
        val mapParentView = localMap.parent as ViewGroup

        if (isEnabled){
            pinControlView = PinControlView(localMap.context)
            val layoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER
            pinControlView!!.layoutParams = layoutParams
            pinControlView!!.mapDataHandler = mapDataHandler
            mapParentView.addView(pinControlView)

            beaconSelector = Button(localMap.context)
            beaconSelector!!.text = "B"
            beaconSelector!!.setOnClickListener {
                // Requires the canvas context to be a FragmentActivity, because the dialog
                // fragment is shown through its supportFragmentManager.
                val currentActivity = localMap.context as FragmentActivity
                BeaconSelectionFragment().show(currentActivity.supportFragmentManager, BeaconSelectionFragment::class.simpleName)
            }

            val beaconSelectorLayoutParam = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
            beaconSelectorLayoutParam.gravity = Gravity.BOTTOM or Gravity.END
            beaconSelectorLayoutParam.rightMargin = UnitUtil.convertPixelsToDp(10f, localMap.context).toInt()
            beaconSelectorLayoutParam.bottomMargin = UnitUtil.convertPixelsToDp(10f, localMap.context).toInt()
            mapParentView.addView(beaconSelector, beaconSelectorLayoutParam)
        } else {

            // Only views created by an earlier enable call are removed, and the fields keep their
            // references afterwards.
            if(pinControlView!=null){
                mapParentView.removeView(pinControlView)
            }

            if (beaconSelector!=null){
                mapParentView.removeView(beaconSelector)
            }
        }
    }
}
