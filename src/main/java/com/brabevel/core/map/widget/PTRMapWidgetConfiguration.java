/*
 * Holds on/off switches for a map widget's features and carries them across Android Parcel
 * boundaries. The top-level object keeps five widget-level flags and owns a nested
 * MapFragmentConfiguration with six map-level flags. Its map-level accessors forward to that
 * nested object, so both views share one state. Writing emits the outer flags and then delegates
 * to the nested writer, and the Parcel constructor reads them back in that same order. Preset
 * factories on Companion, also exposed as static methods, start from all-true defaults and switch
 * off groups of features.
 */
package com.brabevel.core.map.widget;

import android.os.Parcel;
import android.os.Parcelable;

public final class PTRMapWidgetConfiguration implements Parcelable {

  /**
   * Map-level flags, serialized as their own block of six entries that follows the outer five in a
   * parcel.
   */
  public static final class MapFragmentConfiguration implements Parcelable {

    /**
     * Android finds a Parcelable's factory through a public static field named CREATOR; here that
     * field holds an instance of the nested class of the same name.
     */
    public static final CREATOR CREATOR = new CREATOR();

    public static final class CREATOR implements Creator<MapFragmentConfiguration> {
      /**
       * Private, so code outside the enclosing class cannot create further factory instances
       * besides the CREATOR field.
       */
      private CREATOR() {
      }

      /**
       * Reads six entries from the parcel's current position, so when nested in an outer parcel it
       * consumes the entries after the outer flags.
       */
      public MapFragmentConfiguration createFromParcel(Parcel parcel) {
        return new MapFragmentConfiguration(parcel);
      }

      /**
       * Returns an array of nulls of the requested size, as the Creator contract expects.
       */
      public MapFragmentConfiguration[] newArray(int size) {
        return new MapFragmentConfiguration[size];
      }
    }

    /**
     * Every flag starts true, so a no-arg instance has all map features on and presets only switch
     * features off.
     */
    private boolean isLocationEnabled = true;
    private boolean isPathFindingEnabled = true;
    private boolean isPoiDetailViewEnabled = true;
    private boolean isRouteHeaderViewEnabled = true;
    private boolean isMapTrackingModeButtonEnabled = true;
    private boolean isMapTrackingModeHandlerEnabled = true;

    public MapFragmentConfiguration() {
    }

    public MapFragmentConfiguration(Parcel parcel) {
      // this() runs the field initializers, but all six values are then overwritten, so the
      // defaults matter only on the no-arg path.
      this();
      // Any nonzero byte reads as true; the order must match writeToParcel exactly, or flags
      // silently swap.
      isLocationEnabled = parcel.readByte() != (byte) 0;
      isPathFindingEnabled = parcel.readByte() != (byte) 0;
      isPoiDetailViewEnabled = parcel.readByte() != (byte) 0;
      isRouteHeaderViewEnabled = parcel.readByte() != (byte) 0;
      isMapTrackingModeButtonEnabled = parcel.readByte() != (byte) 0;
      isMapTrackingModeHandlerEnabled = parcel.readByte() != (byte) 0;
    }

    /**
     * Zero means the parcel contents hold no file descriptors.
     */
    public int describeContents() {
      return 0;
    }

    /**
     * The flags argument is ignored; each boolean becomes one byte, 1 or 0.
     */
    public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeByte(isLocationEnabled ? (byte) 1 : (byte) 0);
      parcel.writeByte(isPathFindingEnabled ? (byte) 1 : (byte) 0);
      parcel.writeByte(isPoiDetailViewEnabled ? (byte) 1 : (byte) 0);
      parcel.writeByte(isRouteHeaderViewEnabled ? (byte) 1 : (byte) 0);
      parcel.writeByte(isMapTrackingModeButtonEnabled ? (byte) 1 : (byte) 0);
      parcel.writeByte(isMapTrackingModeHandlerEnabled ? (byte) 1 : (byte) 0);
    }

    public boolean isLocationEnabled() {
      return isLocationEnabled;
    }

    public void setLocationEnabled(boolean isLocationEnabled) {
      this.isLocationEnabled = isLocationEnabled;
    }

    public boolean isPathFindingEnabled() {
      return isPathFindingEnabled;
    }

    public void setPathFindingEnabled(boolean isPathFindingEnabled) {
      this.isPathFindingEnabled = isPathFindingEnabled;
    }

    public boolean isPoiDetailViewEnabled() {
      return isPoiDetailViewEnabled;
    }

    public void setPoiDetailViewEnabled(boolean isPoiDetailViewEnabled) {
      this.isPoiDetailViewEnabled = isPoiDetailViewEnabled;
    }

    public boolean isRouteHeaderViewEnabled() {
      return isRouteHeaderViewEnabled;
    }

    public void setRouteHeaderViewEnabled(boolean isRouteHeaderViewEnabled) {
      this.isRouteHeaderViewEnabled = isRouteHeaderViewEnabled;
    }

    public boolean isMapTrackingModeButtonEnabled() {
      return isMapTrackingModeButtonEnabled;
    }

    public void setMapTrackingModeButtonEnabled(boolean isMapTrackingModeButtonEnabled) {
      this.isMapTrackingModeButtonEnabled = isMapTrackingModeButtonEnabled;
    }

    public boolean isMapTrackingModeHandlerEnabled() {
      return isMapTrackingModeHandlerEnabled;
    }

    public void setMapTrackingModeHandlerEnabled(boolean isMapTrackingModeHandlerEnabled) {
      this.isMapTrackingModeHandlerEnabled = isMapTrackingModeHandlerEnabled;
    }
  }

  /**
   * Holds the preset factories; its private constructor leaves the static Companion field as the
   * only instance.
   */
  public static final class Companion {
    private Companion() {
    }

    /**
     * All eleven flags stay true.
     */
    public PTRMapWidgetConfiguration defaultConfiguration() {
      return new PTRMapWidgetConfiguration();
    }

    /**
     * Leaves location, path finding, the tracking-mode handler and the location-permission request
     * on, and turns off every listed panel and control.
     */
    public PTRMapWidgetConfiguration mapOnlyConfiguration() {
      // Each preset builds a fresh instance, so a caller may change the result without affecting
      // later calls.
      PTRMapWidgetConfiguration config = new PTRMapWidgetConfiguration();
      config.setSearchEnabled(false);
      config.setRouteSummaryEnabled(false);
      config.setFacilityLevelSelectorEnabled(false);
      config.setLoadingViewEnabled(false);
      config.setPoiDetailViewEnabled(false);
      config.setRouteHeaderViewEnabled(false);
      config.setMapTrackingModeButtonEnabled(false);
      return config;
    }

    /**
     * Besides location, turns off path finding, route summary, route header and both tracking-mode
     * flags; search, level selector, loading view, POI detail view and the permission flag stay
     * true.
     */
    public PTRMapWidgetConfiguration locationDisabledConfiguration() {
      PTRMapWidgetConfiguration config = new PTRMapWidgetConfiguration();
      config.setLocationEnabled(false);
      config.setPathFindingEnabled(false);
      config.setRouteSummaryEnabled(false);
      config.setMapTrackingModeButtonEnabled(false);
      config.setMapTrackingModeHandlerEnabled(false);
      config.setRouteHeaderViewEnabled(false);
      return config;
    }

    /**
     * Path finding goes off together with the route summary and route header; location and
     * tracking-mode flags stay on.
     */
    public PTRMapWidgetConfiguration pathFindingDisabledConfiguration() {
      PTRMapWidgetConfiguration config = new PTRMapWidgetConfiguration();
      config.setPathFindingEnabled(false);
      config.setRouteSummaryEnabled(false);
      config.setRouteHeaderViewEnabled(false);
      return config;
    }
  }

  /**
   * The field shares its name with the nested class, and calls such as
   * Companion.defaultConfiguration() go through this instance.
   */
  public static final Companion Companion = new Companion();
  /**
   * Reads one complete outer block plus the nested block that follows it.
   */
  public static final Creator<PTRMapWidgetConfiguration> CREATOR = new Creator<PTRMapWidgetConfiguration>() {
    public PTRMapWidgetConfiguration createFromParcel(Parcel parcel) {
      return new PTRMapWidgetConfiguration(parcel);
    }

    public PTRMapWidgetConfiguration[] newArray(int size) {
      return new PTRMapWidgetConfiguration[size];
    }
  };

  private boolean shouldRequestLocationPermission = true;
  private boolean isSearchEnabled = true;
  private boolean isRouteSummaryEnabled = true;
  private boolean isFacilityLevelSelectorEnabled = true;
  private boolean isLoadingViewEnabled = true;

  /**
   * Created eagerly so the delegating accessors work on a new instance; the Parcel constructor
   * replaces it with one read from the parcel.
   */
  private MapFragmentConfiguration mapFragmentConfiguration = new MapFragmentConfiguration();

  public PTRMapWidgetConfiguration() {
  }

  /**
   * Flags are read in the same order writeToParcel writes them: search, route summary, level
   * selector, loading view, location permission, then the nested map configuration.
   */
  public PTRMapWidgetConfiguration(Parcel parcel) {
    this();
    isSearchEnabled = parcel.readByte() != (byte) 0;
    isRouteSummaryEnabled = parcel.readByte() != (byte) 0;
    isFacilityLevelSelectorEnabled = parcel.readByte() != (byte) 0;
    isLoadingViewEnabled = parcel.readByte() != (byte) 0;
    shouldRequestLocationPermission = parcel.readByte() != (byte) 0;
    // Continues from the same parcel position, consuming the six entries after the five outer
    // ones.
    mapFragmentConfiguration = new MapFragmentConfiguration(parcel);
  }

  /**
   * Static shortcuts forwarding to the Companion presets.
   */
  public static final PTRMapWidgetConfiguration defaultConfiguration() {
    return Companion.defaultConfiguration();
  }

  public static final PTRMapWidgetConfiguration mapOnlyConfiguration() {
    return Companion.mapOnlyConfiguration();
  }

  public static final PTRMapWidgetConfiguration locationDisabledConfiguration() {
    return Companion.locationDisabledConfiguration();
  }

  public static final PTRMapWidgetConfiguration pathFindingDisabledConfiguration() {
    return Companion.pathFindingDisabledConfiguration();
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Writes eleven entries, five outer then six nested; for example, mapOnlyConfiguration writes
   * 0,0,0,0,1 and then 1,1,0,0,0,1.
   */
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeByte(isSearchEnabled ? (byte) 1 : (byte) 0);
    parcel.writeByte(isRouteSummaryEnabled ? (byte) 1 : (byte) 0);
    parcel.writeByte(isFacilityLevelSelectorEnabled ? (byte) 1 : (byte) 0);
    parcel.writeByte(isLoadingViewEnabled ? (byte) 1 : (byte) 0);
    parcel.writeByte(shouldRequestLocationPermission ? (byte) 1 : (byte) 0);
    mapFragmentConfiguration.writeToParcel(parcel, flags);
  }

  public final boolean isSearchEnabled() {
    return isSearchEnabled;
  }

  public final void setSearchEnabled(boolean isSearchEnabled) {
    this.isSearchEnabled = isSearchEnabled;
  }

  public final boolean isRouteSummaryEnabled() {
    return isRouteSummaryEnabled;
  }

  public final void setRouteSummaryEnabled(boolean isRouteSummaryEnabled) {
    this.isRouteSummaryEnabled = isRouteSummaryEnabled;
  }

  public final boolean isFacilityLevelSelectorEnabled() {
    return isFacilityLevelSelectorEnabled;
  }

  public final void setFacilityLevelSelectorEnabled(boolean isFacilityLevelSelectorEnabled) {
    this.isFacilityLevelSelectorEnabled = isFacilityLevelSelectorEnabled;
  }

  public final boolean isLoadingViewEnabled() {
    return isLoadingViewEnabled;
  }

  public final void setLoadingViewEnabled(boolean isLoadingViewEnabled) {
    this.isLoadingViewEnabled = isLoadingViewEnabled;
  }

  public final boolean getShouldRequestLocationPermission() {
    return shouldRequestLocationPermission;
  }

  public final void setShouldRequestLocationPermission(boolean shouldRequestLocationPermission) {
    this.shouldRequestLocationPermission = shouldRequestLocationPermission;
  }

  /**
   * Map-level accessors read and write whichever nested object is currently installed.
   */
  public final boolean isLocationEnabled() {
    return mapFragmentConfiguration.isLocationEnabled();
  }

  public final void setLocationEnabled(boolean locationEnabled) {
    mapFragmentConfiguration.setLocationEnabled(locationEnabled);
  }

  public final boolean isPathFindingEnabled() {
    return mapFragmentConfiguration.isPathFindingEnabled();
  }

  public final void setPathFindingEnabled(boolean pathFindingEnabled) {
    mapFragmentConfiguration.setPathFindingEnabled(pathFindingEnabled);
  }

  public final boolean isPoiDetailViewEnabled() {
    return mapFragmentConfiguration.isPoiDetailViewEnabled();
  }

  public final void setPoiDetailViewEnabled(boolean poiDetailViewEnabled) {
    mapFragmentConfiguration.setPoiDetailViewEnabled(poiDetailViewEnabled);
  }

  public final boolean isRouteHeaderViewEnabled() {
    return mapFragmentConfiguration.isRouteHeaderViewEnabled();
  }

  public final void setRouteHeaderViewEnabled(boolean routeHeaderViewEnabled) {
    mapFragmentConfiguration.setRouteHeaderViewEnabled(routeHeaderViewEnabled);
  }

  public final boolean isMapTrackingModeButtonEnabled() {
    return mapFragmentConfiguration.isMapTrackingModeButtonEnabled();
  }

  public final void setMapTrackingModeButtonEnabled(boolean mapTrackingModeButtonEnabled) {
    mapFragmentConfiguration.setMapTrackingModeButtonEnabled(mapTrackingModeButtonEnabled);
  }

  public final boolean isMapTrackingModeHandlerEnabled() {
    return mapFragmentConfiguration.isMapTrackingModeHandlerEnabled();
  }

  public final void setMapTrackingModeHandlerEnabled(boolean mapTrackingModeHandlerEnabled) {
    mapFragmentConfiguration.setMapTrackingModeHandlerEnabled(mapTrackingModeHandlerEnabled);
  }

  /**
   * Returns the live nested object, not a copy, so changes made through it show up in this
   * configuration.
   */
  public final MapFragmentConfiguration getMapFragmentConfiguration() {
    return mapFragmentConfiguration;
  }

  /**
   * Must be non-null, since the delegating accessors and writeToParcel dereference it; the object
   * is shared, not copied.
   */
  public final void setMapFragmentConfiguration(MapFragmentConfiguration mapFragmentConfiguration) {
    this.mapFragmentConfiguration = mapFragmentConfiguration;
  }
}
