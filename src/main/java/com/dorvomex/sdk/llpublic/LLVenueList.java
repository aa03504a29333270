/*
 * HashMap from String keys to LLVenueListEntry values. Each Object-typed override checks the
 * argument types first. If a type is wrong, it returns false, null or the default and leaves the
 * map untouched. Otherwise it casts and calls a typed overload, which goes to the HashMap
 * implementation through super. The view and size overrides go through getEntries, getKeys,
 * getValues and getSize, each of which also calls super.
 */
package com.dorvomex.sdk.llpublic;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LLVenueList extends HashMap<String, LLVenueListEntry> {
    @Override
    public final boolean containsKey(Object key) {
        if (!(key instanceof String)) {
            return false;
        } else {
            // The cast makes this call pick the String overload. Without it, the call would
            // resolve to this same method and recurse until the stack overflows.
            return this.containsKey((String)key);
        }
    }

    public boolean containsKey(String key) {
        return super.containsKey((Object)key);
    }

    public boolean containsValue(LLVenueListEntry value) {
        return super.containsValue((Object)value);
    }

    @Override
    public final boolean containsValue(Object value) {
        if (!(value instanceof LLVenueListEntry)) {
            return false;
        } else {
            return this.containsValue((LLVenueListEntry)value);
        }
    }

    @Override
    public final Set<Map.Entry<String, LLVenueListEntry>> entrySet() {
        // getEntries calls super.entrySet, so this round trip cannot loop. Routing getEntries back
        // through this.entrySet would recurse forever.
        return this.getEntries();
    }

    @Override
    public final LLVenueListEntry get(Object key) {
        if (!(key instanceof String)) {
            return null;
        } else {
            return this.get((String)key);
        }
    }

    public LLVenueListEntry get(String key) {
        return super.get((Object)key);
    }

    public Set<Map.Entry<String, LLVenueListEntry>> getEntries() {
        return super.entrySet();
    }

    public Set<String> getKeys() {
        return super.keySet();
    }

    /**
     * A non-String key returns defaultValue even if the map contains that key. For example,
     * getOrDefault(42, d) always gives d.
     */
    public final LLVenueListEntry getOrDefault(Object key, LLVenueListEntry defaultValue) {
        if (!(key instanceof String)) {
            return defaultValue;
        } else {
            return this.getOrDefault((String)key, defaultValue);
        }
    }

    public LLVenueListEntry getOrDefault(String key, LLVenueListEntry defaultValue) {
        return super.getOrDefault((Object)key, defaultValue);
    }

    public int getSize() {
        return super.size();
    }

    public Collection<LLVenueListEntry> getValues() {
        return super.values();
    }

    @Override
    public final Set<String> keySet() {
        return this.getKeys();
    }

    @Override
    public final LLVenueListEntry remove(Object key) {
        if (!(key instanceof String)) {
            return null;
        } else {
            return this.remove((String)key);
        }
    }

    public LLVenueListEntry remove(String key) {
        return super.remove((Object)key);
    }

    /**
     * Both arguments must have the right type before anything is removed. remove("a", "x") returns
     * false because "x" is not an LLVenueListEntry, even when "a" is present.
     */
    @Override
    public final boolean remove(Object key, Object value) {
        if (!(key instanceof String)) {
            return false;
        } else if (!(value instanceof LLVenueListEntry)) {
            return false;
        } else {
            return this.remove((String)key, (LLVenueListEntry)value);
        }
    }

    public boolean remove(String key, LLVenueListEntry value) {
        return super.remove((Object)key, (Object)value);
    }

    /**
     * size goes through getSize to super.size, the same pattern as the view methods. Any override
     * of getSize therefore changes size as well.
     */
    @Override
    public final int size() {
        return this.getSize();
    }

    @Override
    public final Collection<LLVenueListEntry> values() {
        return this.getValues();
    }
}
