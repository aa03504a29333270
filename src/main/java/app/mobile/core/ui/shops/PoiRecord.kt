package app.mobile.core.ui.shops

import com.dorvomex.sdk.llpublic.LLPOI

/** A shop of the venue and the text that says where it is. */
data class PoiRecord(val poiData: LLPOI, val location: String)
