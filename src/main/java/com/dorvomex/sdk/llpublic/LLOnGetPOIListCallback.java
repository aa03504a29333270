/*
 * Callback pair delivering a list of LLPOI objects, or a failure Throwable.
 */
package com.dorvomex.sdk.llpublic;

import java.util.List;

public interface LLOnGetPOIListCallback extends LLFailureCallback {
    void successCallback(List<LLPOI> poiList);
}
