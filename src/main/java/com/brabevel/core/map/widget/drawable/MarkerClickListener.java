/*
 * Callback that receives the touched marker view and the motion event behind the click.
 */
package com.brabevel.core.map.widget.drawable;

import android.view.MotionEvent;
import android.view.View;

public interface MarkerClickListener {

    void onMarkerClicked(View view, MotionEvent event);

}
