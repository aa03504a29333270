/*
 * Shows the selected airport's map and feeds it live positions and geofence notifications from the
 * positioning SDK. onCreate wires the map SDK's progress callbacks, a fragment-view callback that
 * loads the airport's venue, the notification database and the navigation. Once initialization
 * completes and the loading overlay is hidden, the position and geofence listeners are attached,
 * and they are attached again whenever the positioning SDK reports RUNNING. Fixes reach the map
 * only while the activity is resumed, at most one per 500 ms, and only on levels matching the
 * airport code. Geofence entries are deduplicated per POI name for at least a minute in Room, then
 * shown as a popup or, in the background, as a system notification.
 */
package com.minelio.custmobile.ui.maps

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.navArgs
import androidx.room.Room

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorvomex.sdk.llpublic.LLDependencyInjector
import com.dorvomex.sdk.llpublic.LLLatLng
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment
import com.dorvomex.sdk.llpublic.LLOnFailureListener
import com.dorvomex.sdk.llpublic.LLOnGetVenueListCallback
import com.dorvomex.sdk.llpublic.LLOnPOIPhoneClickedListener
import com.dorvomex.sdk.llpublic.LLOnPOIURLClickedListener
import com.dorvomex.sdk.llpublic.LLOnProgressListener
import com.dorvomex.sdk.llpublic.LLOnWarningListener
import com.dorvomex.sdk.llpublic.LLVenueDatabase
import com.dorvomex.sdk.llpublic.LLVenueList
import com.minelio.custmobile.MainActivity
import com.minelio.custmobile.R
import com.minelio.custmobile.database.DCAirportsDatabase
import com.minelio.custmobile.database.NotificationDao
import com.minelio.custmobile.database.NotificationEntity
import com.minelio.custmobile.model.NotificationData
import com.minelio.custmobile.utils.LocationPopup
import com.minelio.custmobile.utils.NotificationHelper
import com.minelio.custmobile.utils.NotificationPopup
import com.minelio.custmobile.utils.NotificationUtils
import com.brabevel.core.dataaccess.models.geofence.GeofenceEvent
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.GeofenceManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * @property initializationAnimationViewBackground an overlay over the locus view while it loads
 * @property initializationAnimationView a loading animation to indicate loading
 */
class MapsActivity : AppCompatActivity(), PointrListener, LifecycleObserver {

    /**
     * Loading animation set as the overlay's background in onCreate. Both progress listeners
     * toggle it, so they rely on it being assigned before they run.
     */
    lateinit var initializationAnimationDrawable: AnimationDrawable
    /**
     * Set once the popup has been shown. Together with popup.isShowing, it decides between showing
     * the popup anew and updating the visible one.
     */
    private var isPopupShown = false
    /**
     * Driven by the process-wide lifecycle observers at the end of the class. It is true after the
     * app pauses or stops and false after it starts or resumes, and it picks a system notification
     * over the popup for geofence entries.
     */
    var isBackgrounded = false
    // Activity.isResumed() is hidden in the SDK but public in the platform jar built against here
    @get:JvmName("isMapResumed") @set:JvmName("setMapResumed")
    var isResumed = false
    /**
     * Reassigned from db before each use in the geofence callback.
     */
    lateinit var notificationDao: NotificationDao
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    lateinit var db: DCAirportsDatabase
   private lateinit var popup: NotificationPopup
   private lateinit var locPopup: LocationPopup
    private lateinit var notificationHelper: NotificationHelper
    private lateinit var llLocusMapsFragment: LLLocusMapsFragment
    private lateinit var initializationAnimationViewBackground: View
    private lateinit var initializationAnimationView: ImageView
    /**
     * POI to show on the map, taken from the navigation arguments. It is consumed and cleared when
     * initialization progress reaches 1.0.
     */
    var argumentValue = ""
    /**
     * Airport code set by showSelectedAirport. A fix is used only when the first three characters
     * of its level title equal this value, so a code of any other length never matches.
     */
    var levelPrefix = ""
    /**
     * Time of the last fix passed to the map, used for throttling. It starts at construction, so
     * fixes arriving in the first 500 ms are dropped.
     */
    private var lastLocationUpdateMillis = System.currentTimeMillis()

    /**
     * Only the calculated-location callback acts; the other position events are ignored.
     */
    private val positionListener = object : PositionManager.Listener {
        override fun onPositionManagerDetectedPositionLevelChange(level: Level) {}

        override fun onPositionManagerPositionIsFading() {}

        override fun onPositionManagerPositionIsLost() {}

        override fun onPositionManagerPositioningServiceStateChangedTo(positioningServiceState: PositioningTypes.PositioningServiceState?) {}

        // May run on any thread the SDK uses. Fixes are dropped unless isResumed is set, and the
        // map update is posted to the UI thread. Null locations or levels are skipped. Example:
        // with levelPrefix "iad", a level titled "iad-2" passes and "xyz-2" does not.
        override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation?) {
            Log.d("MapsActivity", "onPositionManagerCalculatedLocation called")
            if (isResumed) {
                runOnUiThread {
                    calculatedLocation?.let { location ->
                        location.level?.let { level ->
                            if (level.title.substring(
                                    0,
                                    3
                                ) == levelPrefix
                            ) {
                                Log.d("MapsActivity", ("Coordinates :" + location.latitude + ":" + location.longitude + ":" + level.title))

                                val llLatLng = LLLatLng(location.latitude, location.longitude)
                                val vectorLevelId = level.title
                                updateGPSLocation(llLatLng, vectorLevelId)
                            }
                        }
                    }
                }
            }
        }

        // The full level title is passed as the map's level id. runOnUiThread runs the update at
        // once when already on the UI thread, as it is when called from the callback above.
        private fun updateGPSLocation(
            llLatLng: LLLatLng,
            vectorLevelId: String
        ) {
            // compared, but the result is not used
            vectorLevelId == "iad-northsat-train"
            // Only forwarded fixes reset the clock, and "more than 500" excludes exactly 500 ms.
            // Example: a fix is forwarded at 0 ms, skipped at 300 ms and forwarded at 600 ms.
            if (System.currentTimeMillis() - lastLocationUpdateMillis > 500) {
                lastLocationUpdateMillis = System.currentTimeMillis()
                runOnUiThread {
                    llLocusMapsFragment.updateCurrentLocation(
                        llLatLng,
                        vectorLevelId,
                        -1.0f
                    )
                }
            }
        }
    }


    /**
     * Only entering a trigger POI acts; the other geofence events are ignored.
     */
    private val geofenceListener = object : GeofenceManager.Listener {
        override fun onGeofenceManagerEnterFacility(facility: Facility) {}

        override fun onGeofenceManagerExitFacility(facility: Facility) {}

        override fun onGeofenceManagerExitTriggerPoi(poi: Poi?) {}

        override fun onGeofenceManagerGeofenceTriggered(geofenceEvent: GeofenceEvent?) {}

        // Decides per POI name whether to notify and records the time in the database first. It
        // then shows the notification in-app or as a system notification. POIs without a name are
        // ignored, and the database calls run synchronously on the callback's thread.
        override fun onGeofenceManagerEnterTriggerPoi(triggerPoi: Poi?) {
            Log.d("Maps GeofenceManagerEnterTriggerPoi", "Init")
            triggerPoi?.let {
                val notificationNameFromGeofence = it.name
                if (notificationNameFromGeofence != null) {
                    notificationDao = db.notificationDao()
                    // Null means this POI name has never triggered before; a new row is inserted
                    // and the user is notified.
                    val notificationFromDatabase: NotificationEntity? = notificationDao.getNotification(notificationNameFromGeofence)
                    val date = Date()
                    val shouldNotify = if (notificationFromDatabase == null) {
                        // name from geofence and date, so the same notification is not shown again at once
                        val newNotification =
                            NotificationEntity(notificationNameFromGeofence, date.time)
                        notificationDao = db.notificationDao()
                        notificationDao.insert(newNotification)
                        true
                    } else {
                        notificationDao = db.notificationDao()
                        // The row is read again by name, and the elapsed time is truncated to
                        // whole minutes, so notifying again needs at least 60,000 ms. Example:
                        // 59,999 ms gives 0 minutes and is suppressed, while 60,000 ms gives 1 and
                        // notifies. The stored time is refreshed only when notifying, so
                        // suppressed entries do not extend the wait.
                        if (notificationDao.getNotification(notificationFromDatabase.name)?.let {
                                Date().time - it.time

                            }?.let {
                                TimeUnit.MILLISECONDS.toMinutes(it) > 0
                            } == true) { // If notification exists and is older than the above time it stores the new time and notifies again.
                            notificationDao = db.notificationDao()
                            notificationDao.update(
                                NotificationEntity(
                                    notificationNameFromGeofence,
                                    date.time
                                )
                            )
                            true
                        } else {
                            false
                        }
                    }

                    if (shouldNotify) {
                        Log.d("Maps GeofenceManagerEnterTriggerPoi", "Notification data")
                        // The "Url" extra is used only when it is longer than two characters.
                        // Null, empty or two-character values such as "ab" produce a notification
                        // without an ad URL.
                        val adUrl = triggerPoi.extraData?.get("Url")
                        val dataTrig = if (!adUrl.isNullOrEmpty() && adUrl.length > 2) {
                            NotificationData(
                                applicationContext
                                , notificationNameFromGeofence ,
                                triggerPoi.description, adUrl
                            )
                        } else {
                            NotificationData(
                                applicationContext
                                , notificationNameFromGeofence ,
                                triggerPoi.description, null
                            )
                        }

                        // In the foreground the popup is used. The database row is already written
                        // by this point, so an entry skipped here still counts as notified.
                        if(!isBackgrounded) {
                                // This returns from onGeofenceManagerEnterTriggerPoi itself,
                                // because the enclosing let is inline. It triggers only when the
                                // activity is both finishing and destroyed.
                                if (isFinishing && isDestroyed) return
                    runOnUiThread {
                            // Checked again on the UI thread, since the activity may finish
                            // between posting and running.
                            if (!isFinishing && !isDestroyed) {
                            // A new popup is shown if none was shown yet or the last one was
                            // closed; otherwise the open popup's content is replaced.
                            if (!isPopupShown || !popup.isShowing) {
                                popup.show(this@MapsActivity, dataTrig)
                                isPopupShown = true
                            } else {
                                popup.updateData(dataTrig)
                            }
                        } }
                        }else
                        {
                            Log.d("Maps GeofenceManagerEnterTriggerPoi", "Trigger background start")

                                val notification =
                               NotificationUtils.getInstance(applicationContext)
                                   .buildNotification(dataTrig.title, dataTrig.message, dataTrig.adUrl)


                            // The id is the current time truncated to Int, so notifications posted
                            // at different milliseconds get separate ids and appear side by side
                            // instead of replacing each other.
                            NotificationUtils.getInstance(applicationContext)
                                   .getNotificationManager()
                                   .notify(System.currentTimeMillis().toInt(), notification.build())

                            Log.d("Maps GeofenceManagerEnterTriggerPoi", "Trigger background end")

                        }

                    } else {
                        Log.d("Maps GeofenceManagerEnterTriggerPoi", "Notification already triggered")
                    }

                }
            }

        }
    }

    /**
     * With map back-stack entries present, back pops all of them in one press and stays in this
     * activity. The activity's default back handling runs only when the map back stack is empty.
     * The toolbar's navigation button takes the same path.
     */
    override fun onBackPressed() {
        if (!llLocusMapsFragment.hasBackStackItems()) {
            super.onBackPressed()
        }
        else {
            while (llLocusMapsFragment.hasBackStackItems()) {
                llLocusMapsFragment.popBackStack()
            }
        }

    }

    /**
     * Sets up the views, SDK callbacks, notification database and navigation. Several closures
     * registered here use lateinit fields that are assigned later in this method, such as the
     * animation drawable and the database, so they depend on not being invoked before onCreate has
     * assigned them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        // Observes the whole app's lifecycle, not this activity's, to keep isBackgrounded current.
        // The observer is removed again in onDestroy.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        initializationAnimationViewBackground =
            findViewById(R.id.initializationAnimationViewBackground)
        initializationAnimationView = findViewById(R.id.initializationAnimationView)

        // Find the main locus maps fragment
        llLocusMapsFragment = supportFragmentManager.findFragmentById(R.id.llLocusMapsFragment) as LLLocusMapsFragment
        // Passing false limits the callback to fragments of this manager, not their children. The
        // venue is loaded each time the map fragment's view is created, including after
        // recreation.
        supportFragmentManager
            .registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, view: View, savedInstanceState: Bundle?) {
                    println("onFragmentViewCreated")
                    // The map fragment's view exists from here: the venue can be shown.
                    if (f === llLocusMapsFragment) showSelectedAirport()
                }
            }, false)

        // Below 1.0 the overlay stays up and the animation restarts. At 1.0 the overlay is hidden
        // before registerPointrListeners runs; that method does nothing while the overlay is
        // VISIBLE, so this order is required.
        LLDependencyInjector.singleton.onInitializationProgressListener = LLOnProgressListener { fractionComplete, _ ->
            if (fractionComplete < 1.0) {
                // Calling setVisible(false, false) and then setVisible(true, true) restarts the
                // animation from its first frame.
                initializationAnimationDrawable.setVisible(false, false)
                initializationAnimationViewBackground.visibility = View.VISIBLE
                initializationAnimationView.visibility = View.VISIBLE
                initializationAnimationDrawable.setVisible(true, true)
            } else {
                initializationAnimationDrawable.setVisible(false, false)
                initializationAnimationViewBackground.visibility = View.INVISIBLE
                initializationAnimationView.visibility = View.INVISIBLE
                // The map argument names a POI (a shop to locate): shown once the venue is.
                if (argumentValue.isNotEmpty()) {
                    llLocusMapsFragment.showPOI(argumentValue)
                    argumentValue = ""
                }
                registerPointrListeners()
            }
        }

        // Level loads reuse the same overlay. While it is visible, a RUNNING state from the
        // positioning SDK does not attach listeners.
        LLDependencyInjector.singleton.onLevelLoadingProgressListener = LLOnProgressListener { fractionComplete, _ ->
            if (fractionComplete < 1.0) {
                initializationAnimationDrawable.setVisible(false, false)
                initializationAnimationViewBackground.visibility = View.VISIBLE
                initializationAnimationView.visibility = View.VISIBLE
                initializationAnimationDrawable.setVisible(true, true)
            } else {
                initializationAnimationDrawable.setVisible(false, false)
                initializationAnimationViewBackground.visibility = View.INVISIBLE
                initializationAnimationView.visibility = View.INVISIBLE
            }
        }

        // URL and phone taps on POIs are only logged; nothing is opened or dialled.
        LLDependencyInjector.singleton
            .onPOIURLClickedListener = LLOnPOIURLClickedListener { urlString -> Log.d("QUERY", "setOnPOIURLClickedListener:" + urlString) }
        LLDependencyInjector.singleton
            .onPOIPhoneClickedListener = LLOnPOIPhoneClickedListener { phoneNumber -> Log.d("QUERY", "setOnPOIPhoneClickedListener:" + phoneNumber) }
        LLDependencyInjector.singleton.onWarningListener = LLOnWarningListener { message ->
            Log.d("Locus Swift Interface", message.toString())
        }
        LLDependencyInjector.singleton.onFailureListener = LLOnFailureListener { message ->
            Log.d("Locus Swift Interface", message.toString())
        }

        // loading animation shown while the map is loading
        initializationAnimationView!!.setBackgroundResource(R.drawable.ll_navigation_loading_animation)
        initializationAnimationDrawable =
            initializationAnimationView!!.background as AnimationDrawable
        // Started here and shown at once, so the overlay covers the map until a progress listener
        // reports 1.0.
        initializationAnimationDrawable.start()
        initializationAnimationDrawable.setVisible(false, false)
        initializationAnimationViewBackground.visibility = View.VISIBLE
        initializationAnimationView.visibility = View.VISIBLE
        initializationAnimationDrawable.setVisible(true, true)

        // navArgs reads the activity's intent extras lazily, on first access when argumentValue is
        // assigned below.
        val maparguments: MapsActivityArgs by navArgs()

        popup = NotificationPopup()

        notificationHelper = NotificationHelper(this)

            argumentValue = maparguments.argument

        locPopup = LocationPopup(this)
        // From API 29 only the background location permission is checked; earlier versions check
        // fine location. A missing permission only shows locPopup, and no request is made here.
        if (Build.VERSION.SDK_INT >= 29) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                locPopup.show()
            }
        } else if (ContextCompat.checkSelfPermission(
                applicationContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            locPopup.show()
        }

        // Bluetooth state is only logged, and a disabled adapter does not stop the map. A device
        // without Bluetooth yields a null adapter, which takes the "Enabled" branch.
        val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled) {
            runOnUiThread {
                if (!isFinishing && !isDestroyed) {
                    Log.d("MapsActivity", "Bluetooth is Disabled")
                }
            }
        } else {
            Log.d("MapsActivity", "Bluetooth Enabled")
        }


        // The database file is named DCAirports. Main-thread queries are allowed because the
        // geofence callback queries synchronously on whatever thread calls it.
        db = Room.databaseBuilder(
            applicationContext,
            DCAirportsDatabase::class.java,
            "DCAirports"
        ).allowMainThreadQueries().build()


        // The maps item is selected before any listener is attached, so this selection does not
        // reach the listeners below.
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        navView.selectedItemId = R.id.navigation_maps

        // Any other tab hands off to MainActivity, with the chosen item id in TAB_SELECTED and no
        // transition animation. Returning true keeps the item selected, and this activity is not
        // finished here.
        navView.setOnNavigationItemSelectedListener {
            if (it.itemId != R.id.navigation_maps) {
                val intent = Intent(applicationContext, MainActivity::class.java)
                intent.putExtra("TAB_SELECTED", it.itemId)
                startActivity(intent)
                overridePendingTransition(0, 0)

            }
            true

        }
        // Reselecting the maps tab pops a single map back-stack entry, unlike back, which pops all
        // of them.
        navView.setOnNavigationItemReselectedListener {
            if (llLocusMapsFragment.hasBackStackItems()) {

                llLocusMapsFragment.popBackStack()
            }
        }




        val titleText: TextView = findViewById(R.id.textview_in_center)
        titleText.setText(R.string.title_maps)

        val topAppBar: MaterialToolbar = findViewById(R.id.toolbar_view)
        topAppBar.setNavigationOnClickListener {
            onBackPressed();
        }




        //Pop Up View

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        // Shown on every creation. It is not cancelable, so it closes only through OK.
        builder.setMessage(R.string.maps_alert_message)
            .setCancelable(false)
            .setPositiveButton(
                R.string.title_ok,
                CancelDialogListener)



        val alert = builder.create()
        alert.show()

        // Registers for positioning SDK state changes, which are handled in onStateUpdated.
        // Nothing is registered if the SDK returns no instance.
        Pointr.getPointr()?.addListener(this)


    }

    /**
     * Observers and SDK listeners are removed before the database closes, since the geofence
     * callback uses that database.
     */
    override fun onDestroy() {
        super.onDestroy()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        Pointr.getPointr()?.removeListener(this)
        llLocusMapsFragment.onDestroy()
        unregisterPointrListeners()
        db.close()
    }

    /**
     * setIntent makes navArgs read the new intent. The new argumentValue is shown only when
     * initialization progress next reports 1.0, the only place it is consumed.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        val maparguments: MapsActivityArgs by navArgs()

            argumentValue = maparguments.argument


        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        navView.selectedItemId = R.id.navigation_maps

    }

    /**
     * Acts only once the loading overlay is no longer visible. It starts the positioning SDK if it
     * is not RUNNING and attaches both listeners. It is called from initialization completion and
     * from onStateUpdated on RUNNING, so it may run more than once.
     */
    fun registerPointrListeners() {
        if (initializationAnimationViewBackground.visibility != View.VISIBLE) {
            if (Pointr.getPointr()?.getState() != Pointr.State.RUNNING) {
                Pointr.getPointr()?.start()
            }
            Pointr.getPointr()?.getPositionManager()?.addListener(positionListener)
            Pointr.getPointr()?.getGeofenceManager()?.addListener(geofenceListener)
        }
    }

    /**
     * Shows the venue of the airport the app keeps selected ("iad" by default), at the asset
     * version and with the files that the SDK's venue list gives for it. Level titles of the
     * positioning SDK start with the same airport code.
     */
    private fun showSelectedAirport() {
        // Reads the airport code from private preferences, defaulting to "iad". It is stored in
        // levelPrefix before the venue list request, so position filtering uses it even if the
        // venue never loads.
        val airport = getSharedPreferences(getString(R.string.airport_preference), MODE_PRIVATE)
            .getString(getString(R.string.airport), "iad")!!
        levelPrefix = airport
        LLVenueDatabase().getVenueList(object : LLOnGetVenueListCallback {
            override fun successCallback(venueList: LLVenueList) {
                // A missing entry is only logged, and no venue call is made.
                val entry = venueList[airport]
                if (entry == null) {
                    Log.d("MapsActivity", "No venue for airport $airport")
                } else {
                    llLocusMapsFragment.showVenue(airport, entry.assetVersion, entry.files)
                }
            }

            override fun failureCallback(throwable: Throwable) {
                Log.d("MapsActivity", "Venue list not available", throwable)
            }
        })
    }

    /**
     * Counterpart to registerPointrListeners, called from onDestroy and onLowMemory.
     */
    private fun unregisterPointrListeners() {
        Pointr.getPointr()?.getPositionManager()?.removeListener(positionListener)
        Pointr.getPointr()?.getGeofenceManager()?.removeListener(geofenceListener)
    }
    /**
     * Stops the map and detaches the listeners. Only a later initialization completion or a
     * RUNNING state attaches them again.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        llLocusMapsFragment.onStop()
        unregisterPointrListeners()
    }

    /**
     * Clearing isResumed stops position fixes from reaching the map. The map fragment's lifecycle
     * calls are forwarded explicitly here and in the other lifecycle methods.
     */
    override fun onPause() {
        super.onPause()
        isResumed = false
        llLocusMapsFragment.onPause()
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        llLocusMapsFragment.onResume()
    }

    override fun onStart() {
        super.onStart()
        llLocusMapsFragment.onStart()
    }

    companion object {
        const val NO_VALUE = 0
    }

    /**
     * Only RUNNING acts, by attaching the listeners; other states are printed.
     */
    override fun onStateUpdated(state: Pointr.State?) {
        when (state) {
            Pointr.State.IDLE ->
            {
                println("Pointer Off..."+state)
            }
            Pointr.State.ONLINE->
            {
                println("Pointer Configuring..."+state)
            }
            Pointr.State.CONFIG->
            {
                println("Pointer Validating..."+state)
            }
            Pointr.State.VALIDATED->
            {
                println("Pointer Registering..."+state)
            }
            Pointr.State.RUNNING->
            {
                Log.d("MapsActivity","Pointer Running..."+state)
                registerPointrListeners()

            }

            else -> {
            }
        }
    }

    /**
     * These are process-wide events. The app counts as backgrounded after ON_PAUSE or ON_STOP and
     * as foregrounded after ON_START or ON_RESUME.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        Log.d("onPauseMP", "ON_PAUSE")
        isBackgrounded=true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        Log.d("onStartMP", "ON_START")
        isBackgrounded=false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        Log.d("OnResumeMP", "ON_RESUME")
        isBackgrounded=false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        Log.d("onStopMP", "ON_STOP")
        isBackgrounded=true
    }
    /**
     * Also clears isResumed and stops the map fragment.
     */
    override fun onStop() {
        super.onStop()
        isResumed = false
        llLocusMapsFragment.onStop()
    }

}
