package com.dorvomex.sdk.llprivate

/**
 * Makes the state a fresh LLViewModel starts from; LLPrivateDependencyInjector hands it out.
 */
interface InitialStateCreator {
    /**
     * Returns the state a new view model starts from.
     */
    fun createInitialState(): LLState
}
