/*
 * Single-method listener given a progress figure as a double, plus a message.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnProgressListener {
    void onProgressUpdate(double percentDone, String message);
}
