/*
 * Callback pair delivering search results as an LLPOI list, or a failure.
 */
package com.dorvomex.sdk.llpublic;

import java.util.List;

public interface LLOnGetSearchResultsCallback extends LLFailureCallback {
    void successCallback(List<LLPOI> searchResults);
}
