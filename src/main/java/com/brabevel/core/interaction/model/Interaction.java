/*
 * Wraps a native object behind a CppSharedPtr and exposes its fields through getters that each
 * pass the pointer to a matching JNI method. The static block loads the "multiplatform" library
 * when the class is initialized, before any native call can run.
 */
package com.brabevel.core.interaction.model;

import com.brabevel.core.positioning.model.Location;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

@JniAccess
public final class Interaction {
  public static final Companion Companion = new Companion();
  static {
    System.loadLibrary("multiplatform");
  }
  
  /**
   * Handle passed to every native call; it is set once in the constructor.
   */
  private final CppSharedPtr cppSharedPtr;
  
  public Interaction(CppSharedPtr cppSharedPtr) {
    this.cppSharedPtr = cppSharedPtr;
  }
  
  private final native double getAverageDistance0(CppSharedPtr paramCppSharedPtr);
  
  private final native String getDeviceId0(CppSharedPtr paramCppSharedPtr);
  
  private final native long getDuration0(CppSharedPtr paramCppSharedPtr);
  
  private final native Location getLocation0(CppSharedPtr paramCppSharedPtr);
  
  private final native String getPoiCode0(CppSharedPtr paramCppSharedPtr);
  
  private final native long getTimestamp0(CppSharedPtr paramCppSharedPtr);
  
  public final double getAverageDistance() {
    return getAverageDistance0(this.cppSharedPtr);
  }
  
  /**
   * The only getter that substitutes a value: a null from native code becomes an empty string,
   * while getPoiCode and getLocation pass a null straight through.
   */
  public final String getDeviceId() {
    String str = getDeviceId0(this.cppSharedPtr);
    if (str == null)
      str = ""; 
    return str;
  }
  
  public final long getDuration() {
    return getDuration0(this.cppSharedPtr);
  }
  
  public final Location getLocation() {
    return getLocation0(this.cppSharedPtr);
  }
  
  public final String getPoiCode() {
    return getPoiCode0(this.cppSharedPtr);
  }
  
  public final long getTimestamp() {
    return getTimestamp0(this.cppSharedPtr);
  }
  
  /**
   * Holds no members apart from the private constructor, so the static Companion field is its only
   * instance.
   */
  public static final class Companion {
    private Companion() {}
  }
}
