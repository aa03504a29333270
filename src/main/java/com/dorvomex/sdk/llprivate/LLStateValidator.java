package com.dorvomex.sdk.llprivate;

/**
 * Lets a developer indicate whether the current LLState is valid based on
 * developer-provided criteria.
 */
public interface LLStateValidator {
    /**
     * Indicates whether the given LLState is valid according to the developer-provided criteria.
     *
     * @param llState the LLState to validate
     * @return whether the state is valid
     * @see LLMapboxStateValidator
     */
    boolean validateLLState(LLState llState);
}
