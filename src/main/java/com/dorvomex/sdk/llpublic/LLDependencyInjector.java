/*
 * Central holder for callbacks supplied by the host app, plus the state of the security lane
 * selection. One instance sits in the static singleton field and is read and replaced through
 * Companion. Each listener and the extra-button handler is a plain field with a getter and setter.
 * These fields start as null and stay null until set, so any code reading them must handle null.
 * The securityLanes object is created with the injector and changed through its public fields.
 */
package com.dorvomex.sdk.llpublic;

import com.dorvomex.sdk.llprivate.POI;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LLDependencyInjector {
    /**
     * Stands in for a Kotlin companion object. The constructor argument is ignored, so passing
     * null is fine.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Public and mutable. Replacing it changes what later getSingleton calls return, but code that
     * kept the old reference still sees the old listeners.
     */
    public static LLDependencyInjector singleton = new LLDependencyInjector();
    /**
     * Like the other listener fields below, this starts as null. Its getter returns whatever was
     * last set, including null.
     */
    private LLOnClickAtLatLngListener onClickAtLatLngListener;
    private LLOnFailureListener onFailureListener;
    private LLOnProgressListener onInitializationProgressListener;
    private LLOnProgressListener onLevelLoadingProgressListener;
    private LLOnPOIPhoneClickedListener onPOIPhoneClickedListener;
    private LLOnPOIURLClickedListener onPOIURLClickedListener;
    private LLOnPositionChangedListener onPositionChangedListener;
    private LLOnWarningListener onWarningListener;
    private LLPOIExtraButtonHandler poiExtraButtonHandler;

    /**
     * What the security lane selection screen shows: whether it is displayed, the chosen lane and
     * the lanes to choose from.
     */
    public static final class SecurityLanes {
        /**
         * Starts false, and the two POI fields start null, until something writes to them.
         */
        public boolean securityLanesIsDisplayed;
        public POI selectedSecurityLane;
        public List<POI> selectableSecurityLanes;
    }

    /**
     * Created eagerly, so its fields can be written without a null check. The field is public and
     * can itself be replaced.
     */
    public SecurityLanes securityLanes = new SecurityLanes();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is unused. This constructor just forwards to the private one so the
         * outer class can build its single Companion.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final LLDependencyInjector getSingleton() {
            return LLDependencyInjector.singleton;
        }

        /**
         * Nothing checks the argument, so passing null here makes getSingleton return null.
         */
        public final void setSingleton(LLDependencyInjector injector) {
            LLDependencyInjector.singleton = injector;
        }
    }

    public final LLOnClickAtLatLngListener getOnClickAtLatLngListener() {
        return this.onClickAtLatLngListener;
    }

    public final LLOnFailureListener getOnFailureListener() {
        return this.onFailureListener;
    }

    public final LLOnProgressListener getOnInitializationProgressListener() {
        return this.onInitializationProgressListener;
    }

    public final LLOnProgressListener getOnLevelLoadingProgressListener() {
        return this.onLevelLoadingProgressListener;
    }

    public final LLOnPOIPhoneClickedListener getOnPOIPhoneClickedListener() {
        return this.onPOIPhoneClickedListener;
    }

    public final LLOnPOIURLClickedListener getOnPOIURLClickedListener() {
        return this.onPOIURLClickedListener;
    }

    public final LLOnPositionChangedListener getOnPositionChangedListener() {
        return this.onPositionChangedListener;
    }

    public final LLOnWarningListener getOnWarningListener() {
        return this.onWarningListener;
    }

    public final LLPOIExtraButtonHandler getPoiExtraButtonHandler() {
        return this.poiExtraButtonHandler;
    }

    /**
     * Passing null clears the listener. The same holds for every setter below.
     */
    public final void setOnClickAtLatLngListener(LLOnClickAtLatLngListener onClickAtLatLngListener) {
        this.onClickAtLatLngListener = onClickAtLatLngListener;
    }

    public final void setOnFailureListener(LLOnFailureListener onFailureListener) {
        this.onFailureListener = onFailureListener;
    }

    public final void setOnInitializationProgressListener(LLOnProgressListener onInitializationProgressListener) {
        this.onInitializationProgressListener = onInitializationProgressListener;
    }

    public final void setOnLevelLoadingProgressListener(LLOnProgressListener onLevelLoadingProgressListener) {
        this.onLevelLoadingProgressListener = onLevelLoadingProgressListener;
    }

    public final void setOnPOIPhoneClickedListener(LLOnPOIPhoneClickedListener onPOIPhoneClickedListener) {
        this.onPOIPhoneClickedListener = onPOIPhoneClickedListener;
    }

    public final void setOnPOIURLClickedListener(LLOnPOIURLClickedListener onPOIURLClickedListener) {
        this.onPOIURLClickedListener = onPOIURLClickedListener;
    }

    public final void setOnPositionChangedListener(LLOnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }

    public final void setOnWarningListener(LLOnWarningListener onWarningListener) {
        this.onWarningListener = onWarningListener;
    }

    public final void setPoiExtraButtonHandler(LLPOIExtraButtonHandler poiExtraButtonHandler) {
        this.poiExtraButtonHandler = poiExtraButtonHandler;
    }
}
