package com.dorvomex.sdk.llprivate

/**
 * A screen that watches the state's in-progress flags, does the UI and map work of each and
 * dispatches the matching Finish.
 */
interface LLUIObserver {
    /**
     * Registers the flag observers; each handler ends by dispatching its Finish.
     */
    fun initUIObservers()
}
