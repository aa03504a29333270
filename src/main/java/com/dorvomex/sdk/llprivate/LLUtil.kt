/*
 * Collects helpers the rest of the package calls: building a Retrofit builder, reading the host
 * app's package data, reading Gson objects, comparing coordinates and lines within a tolerance,
 * measuring distance on a sphere, file and stream IO, keyboard and dialog setup, unit conversions,
 * and failure and warning reporting. Helpers such as getPackageInfo, getResources and
 * loadBitmapDrawableFromFile reach the application context through llConfig(), so that
 * configuration must hold one before they run. Failures and warnings go through llLogFailure and
 * llLogWarning, which log and then call listeners from llPublicDI() on the main thread; the
 * coroutine exception handler above sends uncaught coroutine errors down the same failure path.
 */
package com.dorvomex.sdk.llprivate

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dorvomex.sdk.BuildConfig
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llpublic.LLPOI
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileReader
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.dorvomex.sdk.llprivate.ConstantsKt.*

val llFaultTolerantCoroutineExceptionHandler = CoroutineExceptionHandler { _, exception -> llLogFailure(exception) }

/**
 * Returns the builder unbuilt so callers can add their own settings before build; toHttpUrl throws
 * IllegalArgumentException on a malformed base URL.
 */
fun configureRetrofit(baseURL: String): Retrofit.Builder {
    val retrofitBuilder = Retrofit.Builder()
        .baseUrl(baseURL.toHttpUrl())
        .addConverterFactory(GsonConverterFactory.create(Gson()))
    // A custom OkHttp client that logs full request and response bodies is attached only when HTTP
    // logging is enabled; otherwise Retrofit creates its default client at build time.
    if (llConfig().doLogHTTP) {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        retrofitBuilder.client(OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build())
    }
    return retrofitBuilder
}

/**
 * Reads the host app's own package entry with no extra flags, so it needs llConfig() to hold an
 * application context first.
 */
fun getPackageInfo(): PackageInfo {
    with(llConfig().requireApplicationContext()) {
        return packageManager.getPackageInfo(packageName, 0)
    }
}

fun getHostAppVersionName(): String {
    return getPackageInfo().versionName
}

fun getAndroidVersionCode(): Int {
    return Build.VERSION.SDK_INT
}

fun getLocusMapsAndroidSDKVersionName(): String {
    return "3.2.14"
}

fun getLocusMapsAndroidSDKVersionCode(): Int {
    return BuildConfig.locusMapsAndroidSDKVersionCode
}

fun getHostAppVersionCode(): Long {
    val packageInfo = getPackageInfo()
    // longVersionCode exists only from API 28; older devices fall back to the int versionCode,
    // widened to Long.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo.longVersionCode
    } else {
        @Suppress("DEPRECATION")
        packageInfo.versionCode.toLong()
    }
}

fun getHostAppClassAppName(): String {
    return getPackageInfo().applicationInfo.className
}

fun generateTimestamp(): String {
    // Builds an ISO-8601 style time to the millisecond with a literal Z; the zone is set to UTC so
    // the Z holds, and Locale.US keeps the digits ASCII on any device.
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return formatter.format(Date())
}

fun generateUUID(): String {
    return UUID.randomUUID().toString()
}

fun getInstallID(): String? {
    val key = R.string.ll_shared_preferences_key_install_id
    return LLSharedPreferences().loadStringSharedPreference(key)
}

fun nullOrBlank(obj: String?): Boolean {
    return null == obj || obj.isBlank()
}

fun nearlyEqual(a: Double, b: Double, tolerance: Double): Boolean {
    return abs(a - b) <= tolerance
}

fun stripPathOffOfURL(urlString: String): String {
    val urlWithoutPath = URL(urlString)
    return urlString.subSequence(0, urlString.length - urlWithoutPath.path.length).toString()
}

fun removeDiacriticalMarks(value: String): String {
    // Each character found in the map is replaced one for one at the same index, so the output
    // length always equals the input length; characters not in the map stay as they are.
    val result = StringBuilder(value)
    for (index in value.indices) {
        val character = value[index]

        // Do a map lookup with the current character and if found replace it.
        MAP_OF_CHARACTERS_WITH_DIACRITICAL_MARKS_TO_BASE_CHARACTERS[character]?.let { result.setCharAt(index, it) }
    }
    return result.toString()
}

fun exp2(x: Double): Double {
    return 2.0.pow(x)
}

fun <K, V> reverseLookup(map: Map<K, V>, value: V): K? {
    // Builds an inverted map and looks the value up in it; when several keys share the value,
    // associate keeps the last pair, so the last such key is returned.
    return map.entries.associate { entry -> entry.value to entry.key }[value]
}

// Runs the block with the receiver cast to T only when the receiver is a T
inline fun <reified T> Any?.tryCast(block: T.() -> Unit) {
    if (this is T) {
        block()
    }
}

fun getResources(): Resources {
    return llConfig().requireApplicationContext().resources
}

fun extractJsonPropertyAsStringListIfExists(jsonObject: JsonObject, key: String): List<String> {
    // A missing key gives an empty list; a value that is not an array, or that holds non-primitive
    // elements, makes Gson throw.
    return if (jsonObject.has(key)) {
        val gsonJsonArray = jsonObject[key].asJsonArray
        gsonJsonArray.map { it.asString }
    } else {
        listOf()
    }
}

fun extractBooleanPropertyIfExists(jsonObject: JsonObject, key: String, defaultValue: Boolean): Boolean {
    // Unlike extractStringPropertyIfExists, an explicit JSON null is not skipped here and reaches
    // asBoolean.
    return if (jsonObject.has(key)) {
        jsonObject[key].asBoolean
    } else {
        defaultValue
    }
}

fun extractStringPropertyIfExists(jsonObject: JsonObject, key: String): String? {
    // An absent key and an explicit JSON null are treated alike and both give null.
    return if (jsonObject.has(key) && !jsonObject[key].isJsonNull) {
        jsonObject[key].asString
    } else {
        null
    }
}

fun parseLocale(localeAsString: String): Locale {
    // The whole string becomes the language part, so a tag such as en_US is not split into
    // language and country.
    return Locale(localeAsString)
}

fun loadBitmapDrawableFromFile(file: File): BitmapDrawable {
    return BitmapDrawable(llConfig().requireApplicationContext().resources, file.inputStream())
}

fun loadJSONStringFromFile(file: File): String {
    // Reads line by line and appends a newline after each line, so non-empty input always ends
    // with a newline and CR LF endings come back as LF.
    val text = StringBuilder()
    val bufferedReader = BufferedReader(FileReader(file))
    var line = bufferedReader.readLine()
    while (null != line) {
        text.append(line)
        text.append('\n')
        line = bufferedReader.readLine()
    }
    bufferedReader.close()
    return text.toString()
}

fun calculateApplicationViewHeight(anyViewInTheApplication: View): Int {
    val r = Rect()
    // Fills r with the window's visible display frame; the height is its top-to-bottom span.
    anyViewInTheApplication.getWindowVisibleDisplayFrame(r)

    val screenDifferenceHeight = r.bottom - r.top
    return screenDifferenceHeight
}

fun convertJSONObjectToGsonJsonObject(jsonObject: JSONObject): JsonObject {
    // Converts by round-tripping through JSON text rather than copying nodes one by one.
    val gsonJsonElement = JsonParser.parseString(jsonObject.toString())
    return gsonJsonElement.asJsonObject
}

fun convertGsonJsonObjectToJSONObject(jsonObject: JsonObject): JSONObject {
    return JSONObject(jsonObject.toString())
}

fun distanceInMeters(latLng1: LatLng, latLng2: LatLng): Double {
    val lat1 = latLng1.latitude
    val lng1 = latLng1.longitude
    val lat2 = latLng2.latitude
    val lng2 = latLng2.longitude
    // Haversine great-circle distance on a sphere with radius 6378.137 km, with degrees turned
    // into radians by multiplying by PI/180. Two points one degree of latitude apart on the same
    // meridian give c = PI/180, about 111319 metres.
    val EARTH_RADIUS_IN_KM = 6378.137
    val dLat = lat2 * Math.PI / 180 - lat1 * Math.PI / 180
    val dLon = lng2 * Math.PI / 180 - lng1 * Math.PI / 180
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(lat1 * Math.PI / 180) * cos(lat2 * Math.PI / 180) *
        sin(dLon / 2) * sin(dLon / 2)
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    val d = EARTH_RADIUS_IN_KM * c
    val dm = d * 1000
    return dm
}

fun inputStreamToString(inputStream: InputStream): String {
    val stringBuilder = StringBuilder()
    // Unlike loadJSONStringFromFile, line breaks are dropped, so lines a and b become ab; use
    // closes the reader, and with it the stream, even when reading throws.
    inputStream.bufferedReader().use { bufferedReader ->
        var line = bufferedReader.readLine()
        while (null != line) {
            stringBuilder.append(line)
            line = bufferedReader.readLine()
        }
    }
    return stringBuilder.toString()
}

fun writeInputStreamToDisk(file: File, inputStream: InputStream) {
    Log.d("dorvomex", "Writing |${file.toURI()}| to disk")
    // Copies in 4096-byte chunks until read returns -1 at end of stream, and use closes both
    // streams when done.
    val buffer = ByteArray(4096)
    // Parent folders are made first so opening the output does not fail on a missing directory; an
    // existing file is overwritten.
    file.parentFile?.mkdirs()
    inputStream.use { input ->
        file.outputStream().use { output ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                output.write(buffer, 0, read)
            }
            output.flush()
        }
    }
}

fun writeStringToDisk(file: File, string: String) {
    // Kotlin's toByteArray encodes as UTF-8 by default.
    writeInputStreamToDisk(file, ByteArrayInputStream(string.toByteArray()))
}

fun writeResponseBodyToDisk(file: File, body: ResponseBody) {
    // The body's stream is closed by writeInputStreamToDisk once it has been copied.
    writeInputStreamToDisk(file, body.byteStream())
}

fun allFilesExist(files: List<File>): Boolean {
    // An empty list gives true; after the first missing file, && skips further exists() calls,
    // though fold still walks the list.
    return files.fold(true) { allExist, file -> allExist && file.exists() }
}

fun hideKeyboard(view: View) {
    // Focus is cleared before hiding; flag 0 asks for no special hide behaviour.
    view.clearFocus()
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun showKeyboardAndRequestFocus(view: View) {
    view.requestFocus()
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, 0)
}

fun getResourceIdentifier(context: Context, assetName: String, resourceType: String): Int {
    // Looks the name up in the given context's own package; getIdentifier returns 0 when nothing
    // matches.
    return context.resources.getIdentifier(assetName, resourceType, context.packageName)
}

fun areLatLngLevelEqual(latLngLevel1: LatLngLevel?, latLngLevel2: LatLngLevel?): Boolean {
    // Two nulls count as equal and one null as unequal; otherwise latLng and level must match
    // exactly, with no tolerance.
    return if (latLngLevel1 == null && latLngLevel2 == null) {
        true
    } else if (latLngLevel1 != null && latLngLevel2 != null) {
        latLngLevel1.latLng == latLngLevel2.latLng && latLngLevel1.level == latLngLevel2.level
    } else {
        false
    }
}

fun areLLLocationEqual(llLocation1: LLLocation?, llLocation2: LLLocation?): Boolean {
    // Uses the same null rules as areLatLngLevelEqual, then compares only radius and name.
    return if (llLocation1 == null && llLocation2 == null) {
        true
    } else if (llLocation1 != null && llLocation2 != null) {
        llLocation1.radius == llLocation2.radius && llLocation1.name == llLocation2.name
    } else {
        false
    }
}

fun arePOIsEqual(poi1: POI?, poi2: POI?): Boolean {
    // Same null rules; two POIs count as the same when their ids match.
    return if (poi1 == null && poi2 == null) {
        true
    } else if (poi1 != null && poi2 != null) {
        poi1.id == poi2.id
    } else {
        false
    }
}

fun doesPathMatchPattern(path: String, pattern: Pattern): Boolean {
    // find() succeeds on a match anywhere in the path, so only anchors in the pattern force a
    // whole-string match.
    return pattern.matcher(path).find()
}

fun doesValueRequireQuotesInJSON(value: Any): Boolean {
    // Byte, Short, Int, Long, Float, Double and Boolean go unquoted; any other type, such as Char
    // or String, needs quotes.
    return value !is Byte && value !is Double && value !is Float && value !is Int &&
        value !is Long && value !is Short && value !is Boolean
}

fun listOfPOIsToListOfLLPOIs(poiList: List<POI>): List<LLPOI> {
    return poiList.map { poi -> LLPOI(poi) }
}

fun splitDotNotation(key: String): List<String> {
    // A key with no dot gives a one-element list; a.b.c gives [a, b, c], and a.. keeps its empty
    // parts as [a, "", ""].
    return if(key.contains(".")) key.split(".") else listOf(key)
}

/**
 * Returns the end time so it can be passed as the next startTime to time steps one after another.
 */
fun reportTimeTaken(description: String, startTime: Long): Long {
    val endTime = System.currentTimeMillis()
    Log.d("dorvomex", "|$description| |${endTime - startTime}| milliseconds")
    return endTime
}

fun latLngsNearlyEqual(latLngs1: List<LatLng>, latLngs2: List<LatLng>, tolerance: Double): Boolean {
    // Sizes are checked first so latLngs2[index] cannot go out of range; points are compared by
    // position, so the same points in another order do not match.
    return latLngs1.size == latLngs2.size &&
            latLngs1.mapIndexed { index, element -> latLngNearlyEqual(element, latLngs2[index], tolerance) }.all { it }
}

fun latLngNearlyEqual(x: LatLng, y: LatLng, tolerance: Double): Boolean {
    return nearlyEqual(x.latitude, y.latitude, tolerance) && nearlyEqual(x.longitude, y.longitude, tolerance)
}

fun isLatLngInLatLngList(latLng: LatLng, latLngs: List<LatLng>, tolerance: Double): Boolean {
    // The tolerance applies to latitude and longitude separately, in degrees, so it bounds a box
    // around the point rather than a distance.
    return latLngs.any {
        nearlyEqual(it.latitude, latLng.latitude, tolerance) && nearlyEqual(it.longitude, latLng.longitude, tolerance)
    }
}

fun pointsNearlyEqual(l1: LineString, l2: LineString, tolerance: Double): Boolean {
    // Compares coordinates pairwise by index once the counts match.
    return l1.coordinates().size == l2.coordinates().size &&
        (0 until l1.coordinates().size).fold(true) { allNearlyEqual, index ->
            allNearlyEqual && pointsNearlyEqual(l1.coordinates()[index], l2.coordinates()[index], tolerance)
        }
}

fun pointsNearlyEqual(p1: Point, p2: Point, tolerance: Double): Boolean {
    // Turns both points into [longitude, latitude] lists so both point forms share one comparison.
    return pointsNearlyEqual(listOf(p1.longitude(), p1.latitude()), listOf(p2.longitude(), p2.latitude()), tolerance)
}

fun pointsNearlyEqual(p1: List<Double>, p2: List<Double>, tolerance: Double): Boolean {
    // Only the first two entries are compared, so any third value such as altitude is ignored;
    // each list needs at least two entries.
    return nearlyEqual(p1[0], p2[0], tolerance) && nearlyEqual(p1[1], p2[1], tolerance)
}

fun extractLatLngFromJsonArray(jsonArray: JsonArray): LatLng {
    // Reads index 0 as latitude and index 1 as longitude, the reverse of the [longitude, latitude]
    // order the Point helper above builds.
    return LatLng(jsonArray[0].asDouble, jsonArray[1].asDouble)
}

fun todaysDayOfWeekZeroBased(): Int {
    // Calendar numbers days from SUNDAY = 1, so subtracting one gives Sunday 0 through Saturday 6.
    return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -1
}

fun mapPackPattern(accountID: String): Pattern {
    // Group 1 captures the text between the account ID and the archive suffix: for account 42,
    // android-42-venue.tar.xz captures venue.
    return Pattern.compile("^android-$accountID-(.+).tar.xz$")
}

fun latLngsForFeaturesMatchingCriteria(
    features: List<Feature>,
    criteria: (Feature) -> Boolean
): List<LatLng> {
    // A LineString gives its first coordinate and a Point its only one; any other geometry, a null
    // geometry or an empty LineString throws.
    return features.filter(criteria).map {
        when (it.geometry()) {
            is LineString -> {
                val lineString = it.geometry() as LineString
                LatLng(lineString.coordinates()[0].latitude(), lineString.coordinates()[0].longitude())
            }
            is Point -> LatLng((it.geometry() as Point).latitude(), (it.geometry() as Point).longitude())
            else -> throw IllegalArgumentException("unhandled type in latLngsForFeaturesMatchingCriteria")
        }
    }.toMutableList()
}

fun isPathFromOriginToDestination(path: List<NavEdge>, originNavNode: NavNode, destinationNavNode: NavNode): Boolean {
    // Checks that the edges form a chain: the first edge must run from the origin, and the rest is
    // checked again starting from the node that edge ends at. For edges A→B and B→C with origin A
    // and destination C, the first call checks A→B and the second checks B→C. An empty path is
    // false even when origin equals destination.
    return if(path.isEmpty()) {
        false
    } else {
        if (1 == path.size) {
            originNavNode == path[0].originNavNode &&
                destinationNavNode == path[0].destinationNavNode
        } else {
            isPathFromOriginToDestination(listOf(path[0]), originNavNode, path[0].destinationNavNode) &&
                isPathFromOriginToDestination(path.subList(1, path.size), path[0].destinationNavNode, destinationNavNode)
        }
    }
}

fun iIsInRangeII(i: Long, lower: Long, upper: Long): Boolean {
    // Both bounds are inclusive, so 5 is in range for lower 1 and upper 5.
    return i in lower..upper
}

fun iIsInRangeIE(i: Long, lower: Long, upper: Long): Boolean {
    // The upper bound is excluded, so 5 is out of range for lower 1 and upper 5.
    return i in lower until upper
}

fun <T> toUniqueList(list: List<T>): List<T> {
    // toSet keeps the first copy of each element in its original order, so [b, a, b] becomes [b,
    // a].
    val unique = list.toSet()
    return unique.toList()
}

fun plusSeconds(date: Date, seconds: Long): Date {
    // Negative seconds move the date back.
    return Date(date.time + seconds * 1000)
}

fun formatAuthTokenAsBearerToken(authToken: String): String {
    return "bearer $authToken"
}

fun getLocalizedResources(context: Context, desiredLocale: Locale): Resources {
    var conf: Configuration = context.resources.configuration
    // Copies the configuration so the shared one of the given context stays unchanged, then makes
    // a separate context that carries the locale.
    conf = Configuration(conf)
    conf.setLocale(desiredLocale)
    val localizedContext: Context = context.createConfigurationContext(conf)
    return localizedContext.resources
}

fun locale(context: Context): Locale {
    return context.resources.configuration.locale
}

fun initDialogProperties(dialog: Dialog?) {
    // Safe calls make a null dialog or window a no-op.
    dialog?.setCanceledOnTouchOutside(true)
    dialog?.setCancelable(true)
    dialog?.window?.run {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature only works before the dialog's content is set, so this must be called
        // early, before show.
        requestFeature(Window.FEATURE_NO_TITLE)
    }
}

fun pxToDip(c: Context, px: Double): Double {
    val displayMetrics = c.resources.displayMetrics
    // Divides by density: at density 2.0, 100 px is 50 dp.
    val dp = px / displayMetrics.density
    return dp
}

fun dipToPx(c: Context, dip: Float): Int {
    val r = c.resources
    val px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dip,
        r.displayMetrics
    )
    // applyDimension multiplies by density and toInt truncates: 1.5 dp at density 1.5 gives 2.25
    // and returns 2.
    return px.toInt()
}

fun measuredHeight(child: View): Int {
    val layoutParams = child.layoutParams
    // Adds top and bottom margins only when the layout params carry margins; the view must already
    // be measured.
    return if (layoutParams is ViewGroup.MarginLayoutParams) {
        child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
    } else {
        child.measuredHeight
    }
}

fun weeklyOperatingHoursToString(weeklyOperatingHours: WeeklyOperatingHours?): String {
    // Days in a clause are joined with comma and space, clauses with semicolon and space inside
    // brackets, as in [d1 h1, d2 h2; d3 h3]; a null argument or null clauses give an empty string.
    return weeklyOperatingHours?.clauses?.joinToString(separator = "; ", prefix = "[", postfix = "]") { it1 ->
        it1.joinToString { it2 -> "${it2.day} ${it2.hours}" }
    } ?: ""
}

fun llLogFailure(throwable: Throwable) {
    // Logging and the listener call run later on the main thread, so this returns at once and the
    // listener may touch views; anything thrown inside is caught and logged rather than passed on.
    GlobalScope.launch(Dispatchers.Main) {
        try {
            Log.e("dorvomex", "LocusMaps failure stack trace: |${Log.getStackTraceString(throwable)}|")
            Log.e("dorvomex", "LocusMaps failure stack trace cause: |${Log.getStackTraceString(throwable.cause)}|")
            llPublicDI().run { onFailureListener?.onFailure(throwable) }
        } catch(throwableCaughtWhileLoggingThrowable: Throwable) {
            Log.e("dorvomex", "LocusMaps logging failure failed due to stack trace: |${Log.getStackTraceString(throwableCaughtWhileLoggingThrowable)}|")
            Log.e("dorvomex", "LocusMaps logging failure failed due to stack trace cause: |${Log.getStackTraceString(throwableCaughtWhileLoggingThrowable.cause)}|")
        }
    }
}

fun llLogWarning(throwable: Throwable) {
    // Works like llLogFailure but logs at warning level and calls the warning listener.
    GlobalScope.launch(Dispatchers.Main) {
        try {
            Log.w("dorvomex", "LocusMaps warning stack trace: |${Log.getStackTraceString(throwable)}|")
            Log.w("dorvomex", "LocusMaps warning stack trace cause: |${Log.getStackTraceString(throwable.cause)}|")
            llPublicDI().run { onWarningListener?.onWarning(throwable) }
        } catch(throwableCaughtWhileLoggingThrowable: Throwable) {
            Log.w("dorvomex", "LocusMaps logging warning failed due to stack trace: |${Log.getStackTraceString(throwableCaughtWhileLoggingThrowable)}|")
            Log.w("dorvomex", "LocusMaps logging warning failed due to stack trace cause: |${Log.getStackTraceString(throwableCaughtWhileLoggingThrowable.cause)}|")
        }
    }
}

suspend fun logAnalyticsEvent(analyticsEvent: String?) {
    llPrivateDI().onAnalyticsEventListener.onAnalyticsEvent(analyticsEvent)
}

fun maybeRepeatAnimationInfinitely(): Int {
    // Gives a repeat count for an animator: 3 when the configuration prevents endless loops,
    // otherwise ValueAnimator.INFINITE.
    return if (llConfig().preventInfinitelyRepeatingAnimations) 3 else ValueAnimator.INFINITE
}

fun generateAnalyticsEventsUUID(): String {
    return generateUUID()
}

fun generateAnalyticsEventsTimestamp(): String {
    return generateTimestamp()
}

fun minutesToMillis(minutes: Long): Long {
    return minutes * 60 * 1000
}

fun millisToMinutes(millis: Long): Long {
    // Integer division truncates, so 119999 ms gives 1 minute.
    return (millis / 1000) / 60
}

fun isURLValid(url: String?): Boolean {
    var result = false
    // A null, malformed text or a URL that fails URI syntax all end in the catch and give false;
    // the parsed value is only used for this check.
    try {
        val uri = URL(url).toURI()
        result = true
    } catch (exception: Exception) {
        result = false
    }
    return result
}

fun mldF(): MutableLiveData<Boolean> {
    return MutableLiveData(false)
}

fun isNetworkAvailable(context: Context): Boolean {
    // Gives false rather than querying connectivity when the app lacks ACCESS_NETWORK_STATE;
    // otherwise any network that is connected or connecting counts as available.
    if (context.packageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.packageName) != PackageManager.PERMISSION_GRANTED)  {
        return false
    } else {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.allNetworkInfo.any { it.isConnectedOrConnecting }
    }
}
