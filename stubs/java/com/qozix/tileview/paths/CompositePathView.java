/* Stand-in for the tile-view library's second path layer (com.qozix.tileview, not served here):
 * the map canvas only clears it; it keeps and draws its paths as BasicPathView does. */
package com.qozix.tileview.paths;

import android.content.Context;

public class CompositePathView extends BasicPathView {

    public CompositePathView(Context context) {
        super(context);
    }
}
