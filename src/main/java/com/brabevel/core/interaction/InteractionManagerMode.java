/*
 * Declares the interaction manager mode values as int constants on a source-retained annotation
 * for fields. UNKNOWN is -1 and the three modes run from 0 to 2; the annotation itself is absent
 * from class files.
 */
package com.brabevel.core.interaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public @interface InteractionManagerMode {

    int UNKNOWN = -1;
    int AUTOMATIC = 0;
    int ALWAYS_ON = 1;
    int ALWAYS_OFF = 2;

    // Qualified so that the nested class, not this field, supplies INSTANCE
    Companion Companion = InteractionManagerMode.Companion.INSTANCE;

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
