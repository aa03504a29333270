/*
 * Listener interface with separate callbacks for an action's start and its finish.
 */
package com.dorvomex.sdk.llprivate;

public interface LLOnAsyncEventListener2 {
    void onStart(LLActionStart actionStart);

    void onFinish(LLActionFinish actionFinish);
}
