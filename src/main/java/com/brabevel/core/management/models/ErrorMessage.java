/*
 * Immutable holder for a message string, built through its annotated constructor; toString returns
 * the message itself, so it is null whenever the message is.
 */
package com.brabevel.core.management.models;

import com.brabevel.core.util.JniAccess;

/**
 * An error reported by native data management.
 */
@JniAccess
public final class ErrorMessage {

    private final String message;

    @JniAccess
    public ErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
