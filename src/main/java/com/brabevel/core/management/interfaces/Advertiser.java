package com.brabevel.core.management.interfaces;

/**
 * Something listeners of type T can be added to and removed from.
 */
public interface Advertiser<T> {
    /**
     * Each manager fixes T to its own Listener type.
     */
    void addListener(T listener);

    void removeListener(T listener);
}
