/*
 * A checked exception with a message and an optional cause; it extends Throwable directly rather
 * than Exception.
 */
package com.dorvomex.sdk.llprivate;

public class LLException extends Throwable {
    public LLException(String message) {
        super(message);
    }

    public LLException(String message, Throwable cause) {
        super(message, cause);
    }
}
