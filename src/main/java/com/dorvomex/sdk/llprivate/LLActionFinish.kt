package com.dorvomex.sdk.llprivate

/**
 * The second half of a Start/Finish pair: dispatching it lowers the pair's in-progress flag.
 */
abstract class LLActionFinish : LLAction()
