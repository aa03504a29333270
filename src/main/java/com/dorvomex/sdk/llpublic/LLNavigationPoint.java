/*
 * Abstract base with no members. Subclasses construct it through the marker constructor, which
 * forwards to the private one.
 */
package com.dorvomex.sdk.llpublic;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class LLNavigationPoint {
    private LLNavigationPoint() {
    }

    public LLNavigationPoint(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
