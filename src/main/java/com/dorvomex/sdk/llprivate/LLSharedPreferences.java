/*
 * Persists SDK settings in one private SharedPreferences file, whose name comes from a string
 * resource formatted with a version number. The file and every resource-id key are resolved
 * through llConfig's application context on each call. Boolean and string values keyed by resource
 * id are stored as Gson-encoded JSON text and decoded on load. Those loads throw
 * IllegalArgumentException when the key is absent, so callers check sharedPreferenceForKeyExists
 * first. Per-venue recent search results and per-queue-type selections use keys formatted with the
 * id, store the caller's JSON unchanged, and return null when absent.
 */
package com.dorvomex.sdk.llprivate;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.internal.Primitives;
import com.google.gson.GsonBuilder;

import com.google.gson.Gson;
import com.dorvomex.sdk.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores SDK preferences as JSON strings in shared preferences.
 */
public final class LLSharedPreferences {
    /**
     * Substituted into the file-name resource, so changing it sends every read and write to a
     * different file while the old one is left in place.
     */
    private final String SHARED_PREFERENCES_VERSION = "2";
    private final SharedPreferences getSharedPreferences() {
        // Looked up anew on every call rather than cached; Android returns the same instance for
        // the same name within a process, so writes from one call are visible to the next.
        SharedPreferences result = ResourceLocatorsKt.llConfig().requireApplicationContext().getSharedPreferences(ResourceLocatorsKt.llConfig().requireApplicationContext().getString(R.string.ll_shared_preferences_file_name, new Object[]{SHARED_PREFERENCES_VERSION}), Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(result, "llConfig().requireApplicationContext().getSharedPreferences(\n            llConfig().requireApplicationContext().getString(\n                R.string.ll_shared_preferences_file_name,\n                SHARED_PREFERENCES_VERSION\n            ), Context.MODE_PRIVATE\n        )");
        return result;
    }

    private final SharedPreferences.Editor getSharedPreferencesEditor() {
        SharedPreferences.Editor result = this.getSharedPreferences().edit();
        Intrinsics.checkNotNullExpressionValue(result, "sharedPref.edit()");
        return result;
    }

    private final void saveSharedPreferenceKeyValuePair(String key, String json_value) {
        SharedPreferences.Editor sharedPrefEditor = this.getSharedPreferencesEditor();
        sharedPrefEditor.putString(key, json_value);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following load sees the value even before it is persisted.
        sharedPrefEditor.apply();
    }

    public final String loadStringSharedPreference(int keyResourceId) {
        SharedPreferences sharedPreferences = this.getSharedPreferences();
        String resolvedKey = ResourceLocatorsKt.llConfig().requireApplicationContext().getString(keyResourceId);
        Intrinsics.checkNotNullExpressionValue(resolvedKey, "llConfig().requireApplicationContext().getString(keyResourceId)");
        String key = resolvedKey;
        // The null default is how an absent key is told apart from a stored value.
        String value_json = sharedPreferences.getString(key, (String)null);
        if (value_json != null) {
            Gson gson = (new GsonBuilder()).create();
            // Stored text is a JSON string literal: the stored text "hi", quotes included, parses
            // to hi. A stored JSON null parses to null, and the following check then throws
            // NullPointerException.
            Object parsed = gson.fromJson(value_json, String.class);
            // Primitives.wrap leaves String unchanged, so this cast only confirms the type.
            Object value = Primitives.wrap(String.class).cast(parsed);
            Intrinsics.checkNotNullExpressionValue(value, "{\n            val gson = GsonBuilder().create()\n            gson.fromJson(value_json, String::class.java)\n        }");
            return (String)value;
        } else {
            throw new IllegalArgumentException("No existing shared preference for key [" + key + "]");
        }
    }

    public final void saveBooleanSharedPreference(int keyResourceId, boolean value) {
        Gson gson = (new GsonBuilder()).create();
        // Serialized as the JSON literal true or false, which loadBooleanSharedPreference parses
        // back.
        String json = gson.toJson(value, Boolean.TYPE);
        String resolvedKey = ResourceLocatorsKt.llConfig().requireApplicationContext().getString(keyResourceId);
        Intrinsics.checkNotNullExpressionValue(resolvedKey, "llConfig().requireApplicationContext().getString(keyResourceId)");
        String key = resolvedKey;
        String jsonValue = json;
        Intrinsics.checkNotNullExpressionValue(json, "json");
        this.saveSharedPreferenceKeyValuePair(key, jsonValue);
    }

    public final boolean loadBooleanSharedPreference(int keyResourceId) {
        SharedPreferences sharedPreferences = this.getSharedPreferences();
        String resolvedKey = ResourceLocatorsKt.llConfig().requireApplicationContext().getString(keyResourceId);
        Intrinsics.checkNotNullExpressionValue(resolvedKey, "llConfig().requireApplicationContext().getString(keyResourceId)");
        String key = resolvedKey;
        String value_json = sharedPreferences.getString(key, (String)null);
        if (value_json != null) {
            Gson gson = (new GsonBuilder()).create();
            Object parsed = gson.fromJson(value_json, Boolean.TYPE);
            // Boolean.TYPE is the primitive class and cannot cast objects; wrapping it to
            // Boolean.class lets the parsed Boolean be cast and then unboxed.
            Object value = Primitives.wrap(Boolean.TYPE).cast(parsed);
            Intrinsics.checkNotNullExpressionValue(value, "{\n            val gson = GsonBuilder().create()\n            gson.fromJson(\n                value_json,\n                Boolean::class.javaPrimitiveType\n            )\n        }");
            return ((Boolean)value).booleanValue();
        } else {
            throw new IllegalArgumentException("No existing shared preference for key [" + key + "]");
        }
    }

    public final void saveStringSharedPreference(int keyResourceId, String value) {
        Gson gson = (new GsonBuilder()).create();
        // Gson quotes and escapes the text, so hi is stored as "hi" with the quotes, and a null
        // value would be stored as the text null.
        String json = gson.toJson(value, String.class);
        String resolvedKey = ResourceLocatorsKt.llConfig().requireApplicationContext().getString(keyResourceId);
        Intrinsics.checkNotNullExpressionValue(resolvedKey, "llConfig().requireApplicationContext().getString(keyResourceId)");
        String key = resolvedKey;
        String jsonValue = json;
        Intrinsics.checkNotNullExpressionValue(json, "json");
        this.saveSharedPreferenceKeyValuePair(key, jsonValue);
    }

    public final void purgeDorvoMexSharedPreferences() {
        try {
            // clear removes every key in this file, including the per-venue and per-queue-type
            // entries. Any Exception is logged as a warning rather than thrown.
            SharedPreferences.Editor prefsEditor = this.getSharedPreferences().edit();
            prefsEditor.clear();
            prefsEditor.apply();
        } catch (Exception e) {
            LLUtilKt.llLogWarning(e);
        }

    }

    public final boolean sharedPreferenceForKeyExists(int keyResourceId) {
        SharedPreferences sharedPreferences = this.getSharedPreferences();
        String resolvedKey = ResourceLocatorsKt.llConfig().requireApplicationContext().getString(keyResourceId);
        Intrinsics.checkNotNullExpressionValue(resolvedKey, "llConfig().requireApplicationContext().getString(keyResourceId)");
        String key = resolvedKey;
        String value_json = sharedPreferences.getString(key, (String)null);
        // Only tests presence, so a stored JSON null still counts as existing.
        return value_json != null;
    }

    private final String computeSearchResults_RecentSearchResults_Data_JsonSharedPreferenceKey(String venueId) {
        // The venue id is formatted into the resource string, giving each venue its own key.
        String key = ResourceLocatorsKt.llConfig().requireApplicationContext().getString(R.string.ll_shared_preferences_key_recent_search_results_data_for_venue, new Object[]{venueId});
        Intrinsics.checkNotNullExpressionValue(key, "llConfig().requireApplicationContext().getString(\n            R.string.ll_shared_preferences_key_recent_search_results_data_for_venue,\n            venueId\n        )");
        return key;
    }

    private final String computeQueueSubtypesSelected_jsonSharedPreferenceKey(String queueTypeId) {
        // Same scheme, keyed by queue type id.
        String key = ResourceLocatorsKt.llConfig().requireApplicationContext().getString(R.string.ll_shared_preferences_key_security_types_selected_data_for_queuetype, new Object[]{queueTypeId});
        Intrinsics.checkNotNullExpressionValue(key, "llConfig().requireApplicationContext().getString(\n            R.string.ll_shared_preferences_key_security_types_selected_data_for_queuetype,\n            venueId\n        )");
        return key;
    }

    public final String loadSearchResults_RecentSearchResults_Data_json(String venueId) {
        Intrinsics.checkNotNullParameter(venueId, "venueId");
        // Unlike loadStringSharedPreference, returns the raw stored text without Gson decoding,
        // and returns null instead of throwing when nothing is saved.
        return this.getSharedPreferences().getString(this.computeSearchResults_RecentSearchResults_Data_JsonSharedPreferenceKey(venueId), (String)null);
    }

    public final void saveSearchResults_RecentSearchResults_Data_json(String venueId, String searchResults_RecentSearchResults_Data_json) {
        Intrinsics.checkNotNullParameter(venueId, "venueId");
        Intrinsics.checkNotNullParameter(searchResults_RecentSearchResults_Data_json, "searchResults_RecentSearchResults_Data_json");
        // Stored as given, not re-encoded, so the value comes back unchanged from the matching
        // load.
        this.saveSharedPreferenceKeyValuePair(this.computeSearchResults_RecentSearchResults_Data_JsonSharedPreferenceKey(venueId), searchResults_RecentSearchResults_Data_json);
    }

    public final String loadQueueSubtypesSelected_json(String queueTypeId) {
        Intrinsics.checkNotNullParameter(queueTypeId, "queueTypeId");
        // Raw text or null, like the recent-search load.
        return this.getSharedPreferences().getString(this.computeQueueSubtypesSelected_jsonSharedPreferenceKey(queueTypeId), (String)null);
    }

    public final void saveQueueSubtypesSelected_json(String queueTypeId, String secTypes_json) {
        Intrinsics.checkNotNullParameter(queueTypeId, "queueTypeId");
        Intrinsics.checkNotNullParameter(secTypes_json, "secTypes_json");
        this.saveSharedPreferenceKeyValuePair(this.computeQueueSubtypesSelected_jsonSharedPreferenceKey(queueTypeId), secTypes_json);
    }
}
