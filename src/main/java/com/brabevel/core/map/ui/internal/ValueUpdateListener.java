/*
 * Callback that hands a single float value to onUpdate.
 */
package com.brabevel.core.map.ui.internal;

public interface ValueUpdateListener {
  public void onUpdate(float value);
}
