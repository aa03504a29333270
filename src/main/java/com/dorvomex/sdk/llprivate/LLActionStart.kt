package com.dorvomex.sdk.llprivate

/**
 * The first half of a Start/Finish pair: dispatching it raises the pair's in-progress flag in the
 * state and starts the matching side effect.
 */
abstract class LLActionStart : LLAction()
