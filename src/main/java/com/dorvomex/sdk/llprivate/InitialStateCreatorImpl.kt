/*
 * Builds a fresh LLState that carries the application context taken from llConfig().
 */
package com.dorvomex.sdk.llprivate

class InitialStateCreatorImpl : InitialStateCreator {
    override fun createInitialState(): LLState = LLState().apply {
        applicationContext = llConfig().applicationContext
    }
}
