/*
 * A HashMap from String keys to LLDynamicPOIListEntry values. Its Object-typed Map methods are
 * final, check their argument types and then delegate to typed overloads that call the HashMap
 * implementation. An argument of the wrong type gets the "absent" answer (false, null or the
 * supplied default) without any lookup. The size, key, value and entry views are routed through
 * getSize, getKeys, getValues and getEntries, so callers receive HashMap's own live views.
 */
package com.dorvomex.sdk.llprivate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LLDynamicPOIsList extends HashMap<String, LLDynamicPOIListEntry> {
    public LLDynamicPOIListEntry get(String key) {
        LLDynamicPOIListEntry llDynamicPOIListEntry = super.get(key);
        return llDynamicPOIListEntry;
    }
    public Set<String> getKeys() {
        Set<String> keys = super.keySet();
        return keys;
    }
    public boolean containsKey(String key) {
        boolean isKeyValid = super.containsKey(key);
        return isKeyValid;
    }

    // Map methods taking Object delegate to the typed overloads when the argument types match.
    @Override
    public final boolean containsKey(Object key) {
        // For example, containsKey(42) returns false without touching the map. A null key is not
        // an instance of String, so null keys always read as absent.
        if (!(key instanceof String)) {
            return false;
        }
        return containsKey((String) key);
    }

    public boolean containsValue(LLDynamicPOIListEntry value) {
        return super.containsValue(value);
    }

    @Override
    public final boolean containsValue(Object value) {
        // A null argument fails this test, so containsValue(null) returns false even if a null
        // value was stored through put.
        if (!(value instanceof LLDynamicPOIListEntry)) {
            return false;
        }
        return containsValue((LLDynamicPOIListEntry) value);
    }

    @Override
    public final Set<Map.Entry<String, LLDynamicPOIListEntry>> entrySet() {
        // Goes through getEntries, which returns HashMap's live entry set, so edits to entries
        // write through to the map.
        return getEntries();
    }

    @Override
    public final LLDynamicPOIListEntry get(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        return get((String) key);
    }

    public Set<Map.Entry<String, LLDynamicPOIListEntry>> getEntries() {
        return super.entrySet();
    }

    @Override
    public final LLDynamicPOIListEntry getOrDefault(Object key, LLDynamicPOIListEntry defaultValue) {
        // getOrDefault(null, d) and any non-String key return d directly.
        if (!(key instanceof String)) {
            return defaultValue;
        }
        return getOrDefault((String) key, defaultValue);
    }

    public LLDynamicPOIListEntry getOrDefault(String key, LLDynamicPOIListEntry defaultValue) {
        return super.getOrDefault(key, defaultValue);
    }

    public int getSize() {
        return super.size();
    }

    public Collection<LLDynamicPOIListEntry> getValues() {
        return super.values();
    }

    @Override
    public final Set<String> keySet() {
        return getKeys();
    }

    @Override
    public final LLDynamicPOIListEntry remove(Object key) {
        // remove(null) returns null and leaves the map unchanged.
        if (!(key instanceof String)) {
            return null;
        }
        return remove((String) key);
    }

    public LLDynamicPOIListEntry remove(String key) {
        return super.remove(key);
    }

    @Override
    public final boolean remove(Object key, Object value) {
        // Both the key and the value must have the expected types, otherwise nothing is removed
        // and the result is false.
        if (!(key instanceof String)) {
            return false;
        }
        if (!(value instanceof LLDynamicPOIListEntry)) {
            return false;
        }
        return remove((String) key, (LLDynamicPOIListEntry) value);
    }

    public boolean remove(String key, LLDynamicPOIListEntry value) {
        return super.remove(key, value);
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public final Collection<LLDynamicPOIListEntry> values() {
        return getValues();
    }
}
