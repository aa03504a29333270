package com.brabevel.core.management;

/**
 * Marker for every listener the SDK's managers accept.
 */
public interface PTRListener {
}
