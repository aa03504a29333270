/*
 * Every instance builds its own default implementation of each service in field initializers. As a
 * result, the static singleton created at class load starts fully populated, and installing
 * another instance swaps every service at once. The service slots reject null through Kotlin's
 * parameter check. The two validators and the async-event listener start as null and their setters
 * accept null, so readers of those three must handle absence. Code reaches the shared instance
 * through Companion.getSingleton or the public static field. The Companion setter refuses null,
 * but a direct assignment to the field does not.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.llprivate.dynamicpois.DynamicPOIsDownloader;
import com.dorvomex.sdk.llprivate.dynamicpois.DynamicPOIsDownloaderImpl;
import com.dorvomex.sdk.llpublic.OnAnalyticsEventListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the replaceable implementations used by the SDK, reachable through a settable singleton.
 */
public final class LLPrivateDependencyInjector {
    /**
     * Kotlin-style companion holder. The DefaultConstructorMarker argument is null here and only
     * selects the public constructor, which forwards to the private one.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    /**
     * Each new injector gets its own newly constructed default objects rather than sharing those
     * of an earlier instance.
     */
    private InstallIDGenerator installIDGenerator = (InstallIDGenerator)(new InstallIDGeneratorImpl());
    private InitialStateCreator initialLLStateCreator = (InitialStateCreator)(new InitialStateCreatorImpl());
    private VenueListRetriever venueListRetriever = (VenueListRetriever)(new VenueListCachingRetriever());
    private KeyListDownloader keyListDownloader = (KeyListDownloader)(new KeyListDownloaderImpl());
    private AssetKeyDownloader assetKeyDownloader = (AssetKeyDownloader)(new AssetKeyDownloaderImpl());
    private SpriteSheetFileDownloader spriteSheetFileDownloader = (SpriteSheetFileDownloader)(new SpriteSheetFileDownloaderImpl());
    private NavPathCalculator navPathCalculator = (NavPathCalculator)(new LLNavPathCalculatorImpl());
    private OnAnalyticsEventListener onAnalyticsEventListener = (OnAnalyticsEventListener)(new OnAnalyticsEventDispatcher());
    private DynamicPOIsDownloader dynamicPOIsDownloader = (DynamicPOIsDownloader)(new DynamicPOIsDownloaderImpl());

    private LLStateValidator llStateValidator;
    private LLMapboxStateValidator mapboxStateValidator;
    private LLOnAsyncEventListener2 onAsyncEventListener;

    public final InstallIDGenerator getInstallIDGenerator() {
        return this.installIDGenerator;
    }

    public final void setInstallIDGenerator(InstallIDGenerator installIDGeneratorToSet) {
        // The "<set-?>" label is what appears in the NullPointerException message when null is
        // passed, because Kotlin gives a property setter's parameter that name.
        Intrinsics.checkNotNullParameter(installIDGeneratorToSet, "<set-?>");
        installIDGenerator = installIDGeneratorToSet;
    }

    public final InitialStateCreator getInitialLLStateCreator() {
        return this.initialLLStateCreator;
    }

    public final void setInitialLLStateCreator(InitialStateCreator initialLLStateCreator) {
        Intrinsics.checkNotNullParameter(initialLLStateCreator, "<set-?>");
        this.initialLLStateCreator = initialLLStateCreator;
    }

    public final VenueListRetriever getVenueListRetriever() {
        return this.venueListRetriever;
    }

    public final void setVenueListRetriever(VenueListRetriever venueListRetriever) {
        Intrinsics.checkNotNullParameter(venueListRetriever, "<set-?>");
        this.venueListRetriever = venueListRetriever;
    }

    public final KeyListDownloader getKeyListDownloader() {
        return this.keyListDownloader;
    }

    public final void setKeyListDownloader(KeyListDownloader mapboxKeyListDownloader) {
        Intrinsics.checkNotNullParameter(mapboxKeyListDownloader, "<set-?>");
        this.keyListDownloader = mapboxKeyListDownloader;
    }

    public final AssetKeyDownloader getAssetKeyDownloader() {
        return this.assetKeyDownloader;
    }

    public final void setAssetKeyDownloader(AssetKeyDownloader mapboxAssetKeyDownloader) {
        Intrinsics.checkNotNullParameter(mapboxAssetKeyDownloader, "<set-?>");
        this.assetKeyDownloader = mapboxAssetKeyDownloader;
    }

    public final SpriteSheetFileDownloader getSpriteSheetFileDownloader() {
        return this.spriteSheetFileDownloader;
    }

    public final void setSpriteSheetFileDownloader(SpriteSheetFileDownloader mapboxSpriteSheetFileDownloader) {
        Intrinsics.checkNotNullParameter(mapboxSpriteSheetFileDownloader, "<set-?>");
        this.spriteSheetFileDownloader = mapboxSpriteSheetFileDownloader;
    }

    public final LLStateValidator getLlStateValidator() {
        return this.llStateValidator;
    }

    public final void setLlStateValidator(LLStateValidator llStateValidatorToSet) {
        // No null check: passing null removes a previously installed validator.
        this.llStateValidator = llStateValidatorToSet;
    }

    public final LLMapboxStateValidator getMapboxStateValidator() {
        return this.mapboxStateValidator;
    }

    public final void setMapboxStateValidator(LLMapboxStateValidator mapboxStateValidatorToSet) {
        this.mapboxStateValidator = mapboxStateValidatorToSet;
    }

    public final LLOnAsyncEventListener2 getOnAsyncEventListener() {
        return this.onAsyncEventListener;
    }

    public final void setOnAsyncEventListener(LLOnAsyncEventListener2 onAsyncEventListener) {
        // Also nullable, so null clears the listener.
        this.onAsyncEventListener = onAsyncEventListener;
    }

    public final NavPathCalculator getNavPathCalculator() {
        return this.navPathCalculator;
    }

    public final void setNavPathCalculator(NavPathCalculator navPathCalculator) {
        Intrinsics.checkNotNullParameter(navPathCalculator, "<set-?>");
        this.navPathCalculator = navPathCalculator;
    }

    public final OnAnalyticsEventListener getOnAnalyticsEventListener() {
        return this.onAnalyticsEventListener;
    }

    public final void setOnAnalyticsEventListener(OnAnalyticsEventListener onAnalyticsEventListener) {
        Intrinsics.checkNotNullParameter(onAnalyticsEventListener, "<set-?>");
        this.onAnalyticsEventListener = onAnalyticsEventListener;
    }

    public final DynamicPOIsDownloader getDynamicPOIsDownloader() {
        return this.dynamicPOIsDownloader;
    }

    public final void setDynamicPOIsDownloader(DynamicPOIsDownloader dynamicPOIsDownloader) {
        Intrinsics.checkNotNullParameter(dynamicPOIsDownloader, "<set-?>");
        this.dynamicPOIsDownloader = dynamicPOIsDownloader;
    }

    public static final class Companion {
        public final LLPrivateDependencyInjector getSingleton() {
            // Reads the static field on each call, so a caller that cached the returned instance
            // keeps using it after setSingleton installs another.
            return LLPrivateDependencyInjector.singleton;
        }

        public final void setSingleton(LLPrivateDependencyInjector llPrivateDependencyInjector) {
            Intrinsics.checkNotNullParameter(llPrivateDependencyInjector, "<set-?>");
            // Affects later getSingleton calls only; the old instance and its services stay
            // reachable through any references callers kept.
            LLPrivateDependencyInjector.singleton = llPrivateDependencyInjector;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Declared after Companion, which is initialized first. That order is harmless because
     * constructing Companion does not read this field.
     */
    public static LLPrivateDependencyInjector singleton = new LLPrivateDependencyInjector();
}
