/*
 * Holds the SDK's mutable settings in one object, reached through the companion's replaceable
 * singleton. Several setters have side effects. Setting a new account ID blocks the caller while
 * the install ID generator runs. Assigning the application context or changing the analytics
 * server type schedules the analytics event synchronizer, unless the type is NONE. Analytics user
 * properties are stored as one JSON string in shared preferences; every change rewrites that
 * string and then logs an app-and-user-properties event. Because of this, accountID must be set
 * before changing the server type or any user property.
 */
package com.dorvomex.sdk.llpublic

import android.content.Context

import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLSharedPreferences
import com.dorvomex.sdk.llprivate.analyticsevents.AnalyticsEventSynchronizer
import com.dorvomex.sdk.llprivate.analyticsevents.AnalyticsServerType
import com.dorvomex.sdk.llprivate.createAnalyticsEventJSONStringAppAndUserProperties
import com.dorvomex.sdk.llprivate.isValidAnalyticsUserPropertyKey
import com.dorvomex.sdk.llprivate.isValidAnalyticsUserPropertyValue
import com.dorvomex.sdk.llprivate.llCacheDirForDorvoMex
import com.dorvomex.sdk.llprivate.llPrivateDI
import com.dorvomex.sdk.llprivate.logAnalyticsEvent

import kotlinx.coroutines.runBlocking

import org.json.JSONObject

class LLConfiguration {

    /**
     * Null is rejected with IllegalArgumentException. Reassigning the current ID is a no-op, so
     * the install ID step runs only on a real change. Reads still return null until the first
     * assignment.
     */
    var accountID: String? = null
        set(value) {
            if (value == null) {
                throw IllegalArgumentException("DorvoMex accountID cannot be set to null")
            }
            else {
                if(field != value) {
                    field = value
                    // The field is already updated here, and runBlocking holds the calling thread,
                    // even the main thread, until maybeGenerateNewInstallID returns.
                    runBlocking {
                        val installIDGenerator = llPrivateDI().installIDGenerator
                        installIDGenerator.maybeGenerateNewInstallID(value)
                    }
                }
            }
        }

    /**
     * Scheduling runs on every assignment, even of the same context. Assigning null stores null
     * and schedules nothing.
     */
    var applicationContext: Context? = null
        set(value) {
            field = value

            maybeScheduleAnalyticsEventSynchronizer()
        }

    fun requireApplicationContext():Context {
        // The local copy lets the null check smart-cast, since the property itself is a mutable
        // var with a custom setter.
        val applicationContext = applicationContext
        if (applicationContext == null) {
            throw IllegalStateException("LLConfiguration.applicationContext must be set before calling any LocusMaps Android SDK APIs")
        }
        else {
            return applicationContext
        }
    }

    var doShowAboutOnShake = false

    var doPreventDebouncingAnalyticsEvents = false

    var darkMode = false

    var assetStage = "PROD"

    var doLogHTTP = false

    var doLogMapbox = false

    var grabCustomerId: String? = null

    var grabStyles:Any? = null

    var mapBoxAccessToken = "pk.none"

    /**
     * Only a real change does anything. requireAccountID throws before the field is assigned, so a
     * failed set keeps the old type. The properties event is logged even when the new type is
     * NONE.
     */
    var analyticsServerType = AnalyticsServerType.PRODUCTION
        set(value) {
            if (field != value) {
                requireAccountID()
                field = value
                maybeScheduleAnalyticsEventSynchronizer()
                runBlocking {
                    val userPropertiesJSONString =
                        createAnalyticsEventJSONStringAppAndUserProperties()
                    logAnalyticsEvent(userPropertiesJSONString)
                }
            }
        }

    var llUIThemeDefaultFilePathRelativeToAssetsDir = "dorvomex/lluithemes/default.json"

    var llUIThemeDarkFilePathRelativeToAssetsDir = "dorvomex/lluithemes/dark.json"

    var customActionsFilePathRelativeToAssetsDir = "dorvomex/llplaces/defaultLLCustomActions.json"

    var hideMapControls = false

    var preventInitialPanAndZoom = false

    var preventInfinitelyRepeatingAnimations = false

    /**
     * Nullable; defaults to a one-element list.
     */
    var cachePrimer: List<String>? = listOf("gate")

    var maxSearchResults = 20

    var cameraAnimationDurationMilliseconds = 250L

    /**
     * Where the venue list, the key lists, the dynamic POIs and (through the venue list's file URLs)
     * the venue assets are fetched from.
     */
    var venueServerBaseURL = "http://localhost:8080/"

    /**
     * Does nothing until a context exists or while the type is NONE. For example, setting the type
     * from NONE to PRODUCTION before any context is set schedules nothing; the later context
     * assignment then schedules it.
     */
    private fun maybeScheduleAnalyticsEventSynchronizer(){
        applicationContext?.let { applicationContext ->
            if(analyticsServerType != AnalyticsServerType.NONE) {
                AnalyticsEventSynchronizer.scheduleAnalyticsEventSynchronizer(applicationContext)
            }
        }
    }

    fun requireAccountID():String {
        val accountID = accountID
        if (accountID == null) {
            throw IllegalStateException("LLConfiguration.accountID must be set before calling any LocusMaps Android SDK APIs")
        }
        else {
            return accountID
        }
    }

    //
    // Stores a user property (or removes it when value is null) and logs the app and user
    // properties analytics event.  At most 10 user properties may be stored.
    //
    fun setAnalyticsUserPropertyString(key: String,value: String?) {
        // Both validations run before the account ID check and before anything is read from shared
        // preferences.
        if (!isValidAnalyticsUserPropertyKey(key)) {
            throw IllegalArgumentException("Analytics user property key should contain 1 to 128 alphanumeric characters or underscores and must start with an alphabetic character but got |$key|")
        } else if (!isValidAnalyticsUserPropertyValue(value)) {
            throw IllegalArgumentException("Analytics user property values can be up to 128 characters long or be null but got |$value|")
        }
        requireAccountID()
        val llSharedPreferences = LLSharedPreferences()
        // Starts from the stored properties if the key exists, otherwise from an empty object.
        val analyticsUserPropertiesJSONObject: JSONObject = if(llSharedPreferences.sharedPreferenceForKeyExists(R.string.ll_shared_preferences_key_analyticsUserProperties)) {
            val appPropertiesString =
                llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_key_analyticsUserProperties)
            val appPropertiesJSONObject = JSONObject(appPropertiesString)
            appPropertiesJSONObject

        }
        else {
            val appPropertiesJSONObject = JSONObject()
            appPropertiesJSONObject
        }
        // Removing first means a null value deletes the key, while a non-null value replaces it.
        if(analyticsUserPropertiesJSONObject.has(key)) {
            analyticsUserPropertiesJSONObject.remove(key)
        }
        if (value != null) {
            analyticsUserPropertiesJSONObject.put(key, value)
        }
        // Checked after the edit. With 10 stored, adding an 11th key gives 11 and throws before
        // anything is saved; replacing an existing key stays at 10 and passes.
        if(analyticsUserPropertiesJSONObject.length() > 10) {
            throw IllegalArgumentException("Analytics user properties exceeds maximum number of properties |10| |$analyticsUserPropertiesJSONObject|")
        }
        runBlocking {
            saveAnalyticsUserPropertiesToSharedPreferencesAndLogAnalyticsEventAppAndUserProperties(analyticsUserPropertiesJSONObject)
        }
    }

    /**
     * Stores an empty object rather than removing the key, so the key still exists afterwards,
     * holding "{}".
     */
    fun resetAnalyticsUserProperties() {
        requireAccountID()
        runBlocking {
            val analyticsUserPropertiesJSONObject = JSONObject()
            saveAnalyticsUserPropertiesToSharedPreferencesAndLogAnalyticsEventAppAndUserProperties(analyticsUserPropertiesJSONObject)
        }
    }

    /**
     * Saves first, then builds and logs the event string, so the event is created after the new
     * properties are stored.
     */
    private suspend fun saveAnalyticsUserPropertiesToSharedPreferencesAndLogAnalyticsEventAppAndUserProperties(analyticsUserPropertiesJSONObject: JSONObject) {
        LLSharedPreferences().saveStringSharedPreference(R.string.ll_shared_preferences_key_analyticsUserProperties, analyticsUserPropertiesJSONObject.toString())
        val userPropertiesJSONString =
            createAnalyticsEventJSONStringAppAndUserProperties()
        logAnalyticsEvent(userPropertiesJSONString)
    }

    fun purgeDorvoMexSharedPreferences() {
        LLSharedPreferences().purgeDorvoMexSharedPreferences()
    }

    /**
     * Deletes the whole DorvoMex cache directory, including its subfolders.
     */
    fun purgeDiskCache() {
        llCacheDirForDorvoMex().deleteRecursively()
    }

    companion object {
        /**
         * A var, so it can be replaced. A new instance starts with a null account ID and a null
         * context, and every other setting at its default.
         */
        var singleton = LLConfiguration()

    }
}
