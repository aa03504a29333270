/*
 * Connects a native interaction engine to Android Bluetooth LE scanning and advertising. Native
 * code drives `start` and `stop`. `start` registers this object as a listener on the configuration
 * manager, the Bluetooth state receiver, the scanner, the advertiser and the sanity coordinator,
 * then starts scanning, and starts advertising once a user session has a device short identifier.
 * Scanner detections go to native code through one of two feed calls, and scanner and advertiser
 * lifecycle events go to the sanity coordinator. The coordinator reports bad and restored states
 * back here: a bad state stops BLE, may power cycle Bluetooth, posts a notification and schedules
 * a restart. Interaction queries, mode and online state delegate to native code through
 * `nativePtr`.
 */
package com.brabevel.core.interaction.impl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.ArrayMap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.brabevel.core.interaction.ble.model.AdvertiserConfig
import com.brabevel.core.interaction.ble.model.BleConfig
import com.brabevel.core.interaction.ble.model.Detection as BleDetection
import com.brabevel.core.interaction.ble.BluetoothController
import com.brabevel.core.nativecore.NativeObject
import com.brabevel.core.interaction.impl.NotificationChannelCreator
import com.brabevel.core.util.NamedExecutor
import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.R
import com.brabevel.core.feature.FeatureAvailabilityCoordinator
import com.brabevel.core.interaction.InteractionManager
import com.brabevel.core.interaction.InteractionManagerDebugListener
import com.brabevel.core.interaction.ble.BluetoothSanityCoordinator
import com.brabevel.core.interaction.ble.advertiser.BleDeviceAdvertiser
import com.brabevel.core.interaction.ble.scanner.BleDeviceScanner
import com.brabevel.core.interaction.model.Interaction
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.UserManager
import com.brabevel.core.management.UserSession
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.BluetoothStateChangeReceiver
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The instance registers itself as every listener it implements, so all callbacks below arrive on
 * this one object, whichever thread each source uses.
 */
class InteractionManagerImpl(
    nativeRef: CppSharedPtr,
    private val context: Context,
    private val configurationManager: ConfigurationManager,
    private val userManager: UserManager,
    private val featureAvailabilityCoordinator: FeatureAvailabilityCoordinator,
    private val bluetoothSanityCoordinator: BluetoothSanityCoordinator,
    private val bleDeviceScanner: BleDeviceScanner,
    private val bleDeviceAdvertiser: BleDeviceAdvertiser
) : NativeObject<InteractionManager.Listener>(nativeRef), InteractionManager, BluetoothSanityCoordinator.Listener,
    BleDeviceAdvertiser.Listener, BleDeviceScanner.Listener, ConfigurationManager.Listener,
    UserManager.Listener, BluetoothStateChangeReceiver.Listener {

    companion object {
        /**
         * 30 seconds, i.e. 30000 ms, is how long BLE stays stopped after a bad Bluetooth state
         * before `startBle` runs again.
         */
        private val restartDelayMillis = TimeUnit.SECONDS.toMillis(30)

        /**
         * A fixed ID means a repeated bad state replaces the earlier notification instead of
         * stacking, and `handleBadStateRestored` can cancel it by the same ID.
         */
        private const val ERROR_NOTIFICATION_ID = 2001
    }

    /**
     * Guards `start`/`stop` pairing; `compareAndSet` makes a second `start` without a `stop` (or
     * the reverse) log and return instead of registering listeners twice.
     */
    private val running = AtomicBoolean(false)
    private val debugListeners: MutableMap<InteractionManagerDebugListener, CppSharedPtr> = ArrayMap()
    /**
     * Runs the delayed BLE restart; `stop` cancels it so a pending restart cannot revive BLE after
     * shutdown.
     */
    private val scheduler = NamedExecutor(InteractionManagerImpl::class.java.toString(), 10)
    /**
     * Runs during construction and passes this instance to native code along with `nativeRef`; any
     * field declared after this line is not yet initialised while the call runs.
     */
    private val nativeInteractionManager: CppSharedPtr =
        setNativeInteractionManager0(nativeRef, this)

    override fun getMode(): Int = getMode0(nativePtr)

    override fun setMode(mode: Int) {
        setMode0(nativePtr, mode)
    }

    override fun isOnline(): Boolean = isOnline0(nativePtr)

    /**
     * A null list from native code becomes an empty list, so callers never see null.
     */
    override fun getInteractingDevices(): List<String> =
        getInteractingDevices0(nativePtr) ?: Collections.emptyList()

    // Start / Stop -------------------------------------------------------------------------------

    @JniAccess
    @Suppress("unused")
    private fun start() {
        // Only the `false` to `true` transition continues; concurrent callers cannot both pass.
        if (!running.compareAndSet(false, true)) {
            Plog.i(InteractionManager::class.java.toString() + " is already running.")
            return
        }

        // Listeners are attached before `startBle` so callbacks raised by starting the scanner and
        // advertiser are received.
        configurationManager.addListener(this)
        BluetoothStateChangeReceiver.getInstance().register(context, this)
        bleDeviceScanner.addListener(this)
        bleDeviceAdvertiser.addListener(this)
        bluetoothSanityCoordinator.addListener(this)

        startBle()
    }

    @JniAccess
    @Suppress("unused")
    private fun stop() {
        // Only the `true` to `false` transition continues, so teardown runs once per successful
        // `start`.
        if (!running.compareAndSet(true, false)) {
            Plog.i(InteractionManager::class.java.toString() + " is not already running")
            return
        }

        // The user manager listener may still be attached if no valid session ever arrived;
        // removing it here stops a late session update from restarting advertising.
        userManager.removeListener(this)
        configurationManager.removeListener(this)
        BluetoothStateChangeReceiver.getInstance().unregister(context, this)
        bleDeviceScanner.removeListener(this)
        bleDeviceAdvertiser.removeListener(this)
        bluetoothSanityCoordinator.removeListener(this)

        stopBle()

        // Done last, so a restart scheduled by `handleBadBluetoothState` is dropped.
        scheduler.cancelAll()
    }

    // InteractionManager -------------------------------------------------------------------------


    override fun addListener(ptr: CppSharedPtr, listener: PTRListener): CppSharedPtr {
        // The cast throws `ClassCastException` if the listener does not implement
        // `InteractionManager.Listener`.
        return addListener0(ptr, listener as InteractionManager.Listener)
    }

    external override fun removeListener0(ptr: CppSharedPtr, listener: CppSharedPtr)

    override fun getInteractions(startTime: Long, endTime: Long): List<Interaction> {
        return getInteractions0(nativePtr, startTime, endTime)
    }

    override fun getInteractionsNthDayBefore(nthDayBefore: Int): List<Interaction> {
        return getInteractionsNthDayBefore0(nativePtr, nthDayBefore)

    }

    override fun getInteractionsGroupedByDay(startTime: Long, endTime: Long): Map<Int, List<Interaction>> {
        return getInteractionsGroupedByDay0(nativePtr, startTime, endTime)
    }

    // BLE ----------------------------------------------------------------------------------------

    private fun startBle() {
        // Scanning starts at once; advertising may be deferred until a user session is ready.
        bleDeviceScanner.start()
        startAdvertisingWhenUserReady()
    }

    /**
     * The listener is attached before the session is read so an update arriving between the read
     * and the check is not missed. With a valid session it is detached and advertising starts now.
     * Otherwise `onUserManagerUserSessionUpdated` starts advertising later.
     */
    private fun startAdvertisingWhenUserReady() {
        userManager.addListener(this)
        val userSession = userManager.currentUserSession
        // `TextUtils.isEmpty` treats both null and "" as missing.
        if (userSession != null && !TextUtils.isEmpty(userSession.userDeviceShortIdentifier)) {
            userManager.removeListener(this)
            startAdvertising(userSession)
        } else {
            Plog.w("UserSession or userDeviceShortIdentifier is not valid. Won't start BLE Advertisement. UserSession = $userSession")
        }
    }

    private fun startAdvertising(userSession: UserSession) {
        // The device ID is set before `start` so the advertisement carries the current user's
        // identifier.
        bleDeviceAdvertiser.setDeviceId(userSession.userDeviceShortIdentifier)
        bleDeviceAdvertiser.start()
    }

    /**
     * Stops both directions; `start` is not reset, so listeners stay attached and later callbacks
     * can start BLE again.
     */
    private fun stopBle() {
        bleDeviceScanner.stop()
        bleDeviceAdvertiser.stop()
    }

    override fun onBleStartRequested() {
        startBle()
    }

    /**
     * Each scan result is reported so the sanity coordinator can judge whether scanning still
     * produces results.
     */
    override fun onScan() {
        bluetoothSanityCoordinator.onScanResult()
    }

    override fun onBleStopRequested() {
        stopBle()
    }

    // BluetoothSanityCoordinator.Listener --------------------------------------------------------

    override fun onBluetoothEnteredBadState() {
        handleBadBluetoothState()
    }

    override fun onBluetoothBadStateRestored() {
        handleBadStateRestored()
    }

    /**
     * BLE is stopped first, so nothing scans or advertises while Bluetooth may be power cycled.
     * Then the user is notified, Bluetooth is reported unavailable, and a restart is scheduled.
     */
    private fun handleBadBluetoothState() {
        stopBle()
        Plog.w("Bluetooth scanning sanity check failed. Power cycle bluetooth and notify user")
        powerCycleBluetooth()

        val icon: Int? = R.drawable.ic_worksafe
        val contentIntent = createLaunchPendingIntent()
        val title = "WorkSafe needs your attention"
        val message = "Please open WorkSafe app to ensure there are no warnings. If this warning persists, please restart your phone."
        val notificationChannel = "com.brabevel.core.INFO_CHANNEL"

        // Notification channels exist from Android O; create ours if it is missing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs only on API 26 and above, where `getNotificationChannel` exists.
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val existingChannel: NotificationChannel? = manager.getNotificationChannel(notificationChannel)
            val createChannel = NotificationChannelCreator(notificationChannel, manager)
            // A channel is created only when absent, so an existing channel's user-changed
            // settings are left alone.
            if (existingChannel == null) {
                createChannel.invoke()
            }
        }

        val notificationManager = NotificationManagerCompat.from(context)
        // With notifications disabled nothing is shown, but the unavailability report and the
        // delayed restart below still happen.
        if (!notificationManager.areNotificationsEnabled()) {
            Plog.w("Notifications are disabled. Can't display notifications")
        } else {
            val notification: Notification = NotificationCompat.Builder(context, notificationChannel)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(icon ?: R.drawable.pointr_mark)
                .setContentIntent(contentIntent)
                .build()
            notificationManager.notify(ERROR_NOTIFICATION_ID, notification)
        }

        // This is reported whether or not the notification was shown.
        featureAvailabilityCoordinator.reportBluetoothUnavailable()

        // After 30000 ms `startBle` runs on `scheduler`, even if the coordinator has not reported
        // a restore.
        AsyncDispatch.runDelayed(scheduler, restartDelayMillis) { this.startBle() }
    }

    private fun handleBadStateRestored() {
        // Restarts BLE immediately, clears the error notification by its fixed ID with a null tag,
        // and reports Bluetooth available again.
        startBle()
        (NotificationManagerCompat.from(context)).cancel(null, ERROR_NOTIFICATION_ID)
        featureAvailabilityCoordinator.reportBluetoothAvailable()
    }

    // BluetoothStateChangeReceiver.Listener ------------------------------------------------------

    override fun onBluetoothStateChanged(state: Int) {
        // Only the final OFF and ON states act; transitional states such as `STATE_TURNING_ON`
        // match no branch and are ignored.
        when (state) {
            BluetoothAdapter.STATE_OFF -> stopBle()
            BluetoothAdapter.STATE_ON -> startBle()
        }
    }

    // BleDeviceAdvertiser.Listener ---------------------------------------------------------------

    override fun onAdvertiserStart() {
        // Advertiser lifecycle and success or failure events are passed unchanged to the sanity
        // coordinator, which tracks them for its bad-state decision.
        bluetoothSanityCoordinator.onAdvertisementStarted()
    }

    override fun onAdvertiserStop() {
        bluetoothSanityCoordinator.onAdvertisementStopped()
    }

    override fun onAdvertiseSuccess() {
        bluetoothSanityCoordinator.clearAdvertisementFailure()
    }

    override fun onAdvertiseError() {
        bluetoothSanityCoordinator.markAdvertisementFailed()
    }

    // BleDeviceScanner.Listener ------------------------------------------------------------------

    override fun onBleDeviceDetection(detection: BleDetection) {
        // Beacon detections identify the sender by UUID plus major and minor. Other devices send
        // their device ID and own one-metre RSSI, so native code gets a different feed call for
        // each.
        if (detection.device.isBeacon) {
            feedInteractionDataWithMajorMinor0(
                nativePtr,
                detection.device.uuid,
                detection.device.major,
                detection.device.minor,
                detection.rssi.toInt(),
                detection.timestamp
            )
        } else {
            // `rssiAtOneMeter` comes from the detected device, so native code can compare it with
            // the measured `rssi`.
            feedInteractionDataWithRssiAtOneMeterValue0(
                nativePtr,
                detection.device.uuid,
                detection.device.deviceId,
                detection.device.rssiAtOneMeter,
                detection.rssi.toInt(),
                detection.timestamp
            )
        }
    }

    /**
     * Scanner lifecycle and GATT connection outcomes are forwarded one-to-one, giving the
     * coordinator the events it needs to detect a stuck scanner.
     */
    override fun onScanStart() {
        bluetoothSanityCoordinator.onScanStarted()
    }

    override fun onScanStop() {
        bluetoothSanityCoordinator.onScanStopped()
    }

    override fun onConnectionQueued() {
        bluetoothSanityCoordinator.onConnectionQueued()
    }

    override fun onConnectionError() {
        bluetoothSanityCoordinator.onGattConnectionFailed()
    }

    override fun onConnectionSuccess() {
        bluetoothSanityCoordinator.onGattConnectionSucceeded()
    }

    /**
     * Reads the current global configuration and pushes its interaction section to the scanner,
     * the advertiser and the sanity coordinator in that order. Scanner and advertiser get
     * different service UUIDs for the advertising service: the iOS one for scanning, the Android
     * one for advertising.
     */
    override fun onConfigurationUpdate() {
        val config = configurationManager.globalConfiguration
        val coreConfig = config.interactionManagerConfiguration

        bleDeviceScanner.updateSettings(
            BleConfig(
                coreConfig.bluetoothServiceUuidBeacon,
                coreConfig.bluetoothServiceUuidServiceAdvertisingIos,
                coreConfig.bluetoothServiceUuidCharDeviceId,
                coreConfig.bluetoothServiceUuidCharRssiAtOneMeter,
                coreConfig.deviceScannerScanDurationAndroid,
                coreConfig.deviceScannerSilenceDurationAndroid,
                coreConfig.deviceScannerSanityCycleThresholdAndroid,
                coreConfig.gattConnectionReadFailureCount,
                coreConfig.gattDiscoveryFailureCount
            )
        )

        bleDeviceAdvertiser.updateConfiguration(
            AdvertiserConfig(
                coreConfig.bluetoothServiceUuidBeacon,
                coreConfig.bluetoothServiceUuidServiceAdvertisingAndroid,
                coreConfig.bluetoothServiceUuidCharDeviceId,
                coreConfig.deviceAdvertiseDurationAndroid,
                coreConfig.deviceAdvertiseSilenceDurationAndroid,
                coreConfig.deviceAdvertiseSanityCycleThresholdAndroid
            )
        )

        // The coordinator receives the whole interaction configuration rather than a reduced
        // model.
        bluetoothSanityCoordinator.setConfiguration(coreConfig)
    }

    /**
     * With request code 0 and `FLAG_UPDATE_CURRENT`, every call resolves to the same
     * `PendingIntent`, updated with the app's current launch intent.
     */
    private fun createLaunchPendingIntent(): PendingIntent {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun powerCycleBluetooth() {
        // If the Bluetooth service or its adapter is unavailable, the method returns without power
        // cycling.
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            ?: return
        val adapter = manager.adapter ?: return

        val profiles = intArrayOf(
            BluetoothProfile.A2DP,
            BluetoothProfile.GATT,
            BluetoothProfile.HEADSET,
            BluetoothProfile.HEALTH,
            BluetoothProfile.GATT_SERVER
        )

        // A single profile in connected or connecting state aborts the power cycle, so an active
        // link is not dropped.
        for (profile in profiles) {
            val state = adapter.getProfileConnectionState(profile)
            if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_CONNECTING) {
                Plog.w("There is an active gatt connection. Don't power cycle bluetooth!")
                return
            }
        }

        Plog.v("Power cycling bluetooth")
        // Reached only when none of the five listed profiles is connected or connecting.
        BluetoothController.getInstance().powerCycle(context)
    }

    // UserManager.Listener -----------------------------------------------------------------------

    override fun onUserManagerUserSessionUpdated(userSession: UserSession?) {
        // This is the same validity check as `startAdvertisingWhenUserReady`. The listener is
        // detached only after advertising starts, so invalid updates keep it waiting for a usable
        // session.
        if (userSession != null && !TextUtils.isEmpty(userSession.userDeviceShortIdentifier)) {
            startAdvertising(userSession)

            userManager.removeListener(this)
        } else {
            Plog.w("UserSession or userDeviceShortIdentifier is not valid. Won't start BLE Advertisement. UserSession = $userSession")
        }
    }

    override fun onUserManagerPreferredLanguageUpdated(preferredLanguage: String) {
        // We don't care about the preferred language updates
    }

    // Native Methods -----------------------------------------------------------------------------

    private external fun setNativeInteractionManager0(nativeRef: CppSharedPtr, instance: InteractionManagerImpl): CppSharedPtr

    /**
     * This is the native call behind the public `addListener`, which casts its argument before
     * calling it.
     */
    external fun addListener0(ptr: CppSharedPtr, listener: InteractionManager.Listener): CppSharedPtr

    private external fun getMode0(ptr: CppSharedPtr): Int

    private external fun setMode0(ptr: CppSharedPtr, mode: Int)

    private external fun isOnline0(ptr: CppSharedPtr): Boolean

    private external fun getInteractingDevices0(ptr: CppSharedPtr): List<String>?

    external fun feedInteractionDataWithMajorMinor0(
        ptr: CppSharedPtr,
        uuid: String,
        major: Short,
        minor: Short,
        rssi: Int,
        timestampMillis: Long
    )

    /**
     * Used for non-beacon detections; `userIdentifier` receives the detected device's `deviceId`.
     */
    external fun feedInteractionDataWithRssiAtOneMeterValue0(
        ptr: CppSharedPtr,
        uuid: String,
        userIdentifier: String,
        rssiAt1m: Int,
        rssi: Int,
        timestampMillis: Long
    )

    /**
     * Native queries return the list or map directly; unlike `getInteractingDevices0`, they are
     * declared non-null.
     */
    private external fun getInteractions0(ptr: CppSharedPtr, startTime: Long, endTime: Long): List<Interaction>

    private external fun getInteractionsNthDayBefore0(ptr: CppSharedPtr, nthDayBefore: Int): List<Interaction>

    private external fun getInteractionsGroupedByDay0(ptr: CppSharedPtr, startTime: Long, endTime: Long): Map<Int, List<Interaction>>
}
