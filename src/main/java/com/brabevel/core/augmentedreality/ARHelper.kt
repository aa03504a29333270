/*
 * Starts, stops and queries an AR activity and a utilities class that are named only by fully
 * qualified strings, so this helper reaches them without importing them. The activity is driven by
 * explicit intents, where the action string selects start or finish and launch options travel as
 * extras. Status queries load ARUtils by reflection and invoke its methods statically with a
 * Context, casting each result to the expected type. A missing class or method surfaces as a
 * reflection exception, and isArLibraryPresent lets callers test for the activity class first.
 */
package com.brabevel.core.augmentedreality

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class ARHelper {
    /**
     * The int value, not the enum, goes into the intent, so the receiver reads 0 for Standard and
     * 1 for SingleTask.
     */
    enum class ActivityLaunchModePreference(val value: Int) {
        Standard(0),
        SingleTask(1),
    }

    companion object {

        fun startARActivity(
            context: Context,
            callingActivity: String,
            activityLaunchModePreference: ActivityLaunchModePreference = ActivityLaunchModePreference.Standard,
            facilityId: Int? = null,
            scene: String = "",
            showCloseButton: Boolean = true
        ) {
            val launchIntent = Intent().setComponent(ComponentName(context, "com.brabevel.core.augmentedreality.MainUnityActivity"))
            // Needed because context may be a non-Activity Context, and Android refuses to start
            // an activity from one without a new-task flag.
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            launchIntent.action = "startUnity"
            launchIntent.putExtra("activityLaunchModePreference", activityLaunchModePreference.value)
            launchIntent.putExtra("showCloseButton", showCloseButton)
            // The facility extra is put only when an id is given, so the receiver can tell a
            // missing id apart from any number.
            facilityId?.let {
                launchIntent.putExtra("BUNDLE_FACILITY_ID", it)
            }
            launchIntent.putExtra("callingActivity", callingActivity)
            launchIntent.putExtra("scene", scene)
            ContextCompat.startActivity(context, launchIntent, null)
        }

        fun finish(context: Context) {
            val finishIntent = Intent().setComponent(ComponentName(context, "com.brabevel.core.augmentedreality.MainUnityActivity"))
            finishIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Finishing is requested through the same component with the action "finish", so the
            // activity itself does the closing.
            finishIntent.action = "finish"
            ContextCompat.startActivity(context, finishIntent, null)
        }

        // True whenever the AR activity class can be loaded
        fun isArLibraryPresent(): Boolean {
            // Starts true so that a loadable class reaches the final return as true, and only
            // ClassNotFoundException sets it false.
            var present = true
            try {
                val testClass = Class.forName("com.brabevel.core.augmentedreality.MainUnityActivity")
                if (testClass.name.equals("MainUnityActivity")) {
                    return true
                }
            } catch (ex: ClassNotFoundException) {
                present = false
            }
            return present
        }

        // Looks up a method of ARUtils by reflection and makes it accessible
        @Throws(ClassNotFoundException::class, NoSuchMethodException::class)
        private fun getUtilsMethod(name: String, parameterType: Class<*>): Method {
            val utilsClassName = "com.brabevel.core.augmentedreality.ARUtils"
            val mainUnityActivity = Class.forName(utilsClassName)
            // getDeclaredMethod finds a method of any visibility declared on ARUtils itself whose
            // single parameter type matches exactly, and isAccessible then lets a private one be
            // invoked.
            val method = mainUnityActivity.getDeclaredMethod(name, parameterType)
            method.isAccessible = true
            return method
        }

        fun getArCoreApkAvailabilityName(context: Context): String {
            val getArCoreApkAvailabilityNames = getUtilsMethod("getArCoreApkAvailabilityName", Context::class.java)
            // The null receiver works only for a static method, and a null or differently typed
            // result makes the cast throw.
            return getArCoreApkAvailabilityNames.invoke(null, context) as String
        }

        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun getArCoreApkAvailabilityOrdinal(context: Context): Int {
            val getArCoreApkAvailabilityNames = getUtilsMethod("getArCoreApkAvailabilityOrdinal", Context::class.java)
            // invoke returns a boxed Integer, which this cast unboxes to Int.
            return getArCoreApkAvailabilityNames.invoke(null, context) as Int
        }

        fun isArStatusStillBeingProcessed(context: Context): Boolean {
            val isArStatusStillBeingProcessed = getUtilsMethod("isArStatusStillBeingProcessed", Context::class.java)
            return isArStatusStillBeingProcessed.invoke(null, context) as Boolean
        }

        fun isArSupported(context: Context): Boolean {
            val isArSupported = getUtilsMethod("isArSupported", Context::class.java)
            return isArSupported.invoke(null, context) as Boolean
        }
    }
}
