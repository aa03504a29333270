package app.mobile.core.ui.shops

import androidx.lifecycle.ViewModel

/** Activity-scoped: the shop list screen puts the chosen record here for the details screen. */
class ShopViewModel : ViewModel() {
    /**
     * Null until a shop is chosen, so readers have to allow for null.
     */
    var poiRecord: PoiRecord? = null
}
