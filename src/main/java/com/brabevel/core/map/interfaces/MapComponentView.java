/*
 * Contract for map controls that can be enabled, disabled and toggled.
 */
package com.brabevel.core.map.interfaces;

public interface MapComponentView {

    void setComponentEnabled(boolean enabled);

    void toggleVisibility();
}
