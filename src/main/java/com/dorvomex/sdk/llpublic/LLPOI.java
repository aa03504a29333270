package com.dorvomex.sdk.llpublic;

import com.dorvomex.sdk.llprivate.POI;

public final class LLPOI {
    private final POI poi;

    public LLPOI(POI poi) {
        this.poi = poi;
    }
}
