/*
 * Drives the interaction manager's Bluetooth LE scanning, GATT identification, advertising and
 * crash reporting through Robolectric's Bluetooth, looper and log shadows. Each Bluetooth test
 * calls started() to turn on the shadow adapter, start Pointr and restart BLE. It then polls with
 * await() until the SDK has registered a scan callback or advertisement, and feeds scan results or
 * broadcasts back into it. stopBle() turns BLE off after every test, so that the next test's
 * started() begins again from that state.
 */
package com.brabevel.core.interaction

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.brabevel.core.management.Pointr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class InteractionTest {

    /**
     * Read on each access, so a test always gets the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    /**
     * The scan callbacks the SDK has registered with the shadow scanner. A non-empty list means a
     * scan is running.
     */
    private val scans get() = shadowOf(adapter.bluetoothLeScanner).scanCallbacks

    /**
     * Polls condition for up to 10 s. Between checks it runs the main looper's pending tasks and
     * sleeps 20 ms so SDK background threads can progress. On timeout, check throws
     * IllegalStateException naming what.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Pointr started on this test's Bluetooth; BLE restarted through the mode in case an earlier test started Pointr. */
    private fun started(): Pointr {
        // The shadow device is given BLE support, the Bluetooth permissions and an enabled adapter
        // before Pointr starts, so the SDK finds Bluetooth usable.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(true)
        val pointr = Pointr.with(app).also { it.start() }
        // Switching through ALWAYS_OFF to AUTOMATIC restarts scanning and advertising even when
        // the mode was already AUTOMATIC.
        pointr.interactionManager.mode = InteractionManagerMode.ALWAYS_OFF
        pointr.interactionManager.mode = InteractionManagerMode.AUTOMATIC
        return pointr
    }

    @After
    fun stopBle() {
        // The safe call skips the reset when no Pointr exists.
        Pointr.getPointr()?.interactionManager?.mode = InteractionManagerMode.ALWAYS_OFF
    }

    @Test
    fun deviceWithServiceUuidIsConnectedIdentifiedAndFedToTheEngine() {
        val pointr = started()
        // A scan callback has to exist before a scan result can be delivered to it.
        await("scan") { scans.isNotEmpty() }
        val config = pointr.configurationManager.globalConfiguration.interactionManagerConfiguration
        val service = BluetoothGattService(UUID.fromString(config.bluetoothServiceUuidServiceAdvertisingIos), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        // Each characteristic is readable and is added to the service as it is created.
        fun characteristic(uuid: String) = BluetoothGattCharacteristic(UUID.fromString(uuid),
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).also { service.addCharacteristic(it) }
        characteristic(config.bluetoothServiceUuidCharDeviceId).setValue("c0de")
        // The RSSI at one metre is stored as a signed 32-bit integer at offset 0.
        characteristic(config.bluetoothServiceUuidCharRssiAtOneMeter).setValue(-60, BluetoothGattCharacteristic.FORMAT_SINT32, 0)
        val device = adapter.getRemoteDevice("11:22:33:44:55:66")
        // When the SDK opens a GATT connection, the shadow adds the service and reports the
        // connection, so that service discovery and reads find the characteristics above.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).notifyConnection(device.address)
        }
        // flags, then the 16-bit service UUID 0xFD10 the phone advertises
        val record = ScanRecord.parseFromBytes(byteArrayOf(2, 1, 6, 3, 3, 0x10, 0xFD.toByte()))
        // The window for getInteractions starts before the scan result is delivered, so the
        // resulting interaction falls inside it.
        val from = System.currentTimeMillis()
        scans.first().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, record, -70, 0))

        await("identity") { pointr.interactionManager.interactingDevices.contains("c0de") }
        // Exactly one GATT connection is expected for the single scan result.
        assertEquals(1, shadowOf(device).bluetoothGatts.size)
        val interaction = pointr.interactionManager.getInteractions(from, System.currentTimeMillis()).single { it.deviceId == "c0de" }
        // 3.16 is 10^(10/20), which matches a 10 dB drop from -60 to -70.
        assertEquals(3.16, interaction.averageDistance, 0.01) // RSSI -70 against -60 at one metre
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the connector closes the connection
    }

    @Test
    fun advertiserSendsTheUsersIdentifierInItsActiveAndIdlePeriods() {
        val pointr = started()
        val advertiser = shadowOf(adapter.bluetoothLeAdvertiser)
        // Waits for exactly one active advertisement whose data has been recorded.
        await("advertising") { advertiser.advertisementRequestCount == 1 && advertiser.lastAdvertisingData != null }
        // The manufacturer-specific data under key 76. The bytes read below sit at fixed offsets
        // within it.
        val frame = advertiser.lastAdvertisingData.manufacturerSpecificData[76]
        val id = pointr.userManager.currentUserSession.userDeviceShortIdentifier
        // the engine's plain frame: major = the short id, minor = the measured power
        assertEquals(id.toInt(16), ((frame[18].toInt() and 0xFF) shl 8) or (frame[19].toInt() and 0xFF))
        // Reads offsets 2 to 17 as two big-endian longs, giving the UUID that is compared with the
        // configured beacon UUID.
        val uuid = ByteBuffer.wrap(frame, 2, 16).let { UUID(it.long, it.long) }
        assertEquals(pointr.configurationManager.globalConfiguration.interactionManagerConfiguration.bluetoothServiceUuidBeacon, uuid.toString().uppercase())
        // The count goes to 0 when the advertiser stops for its idle period, and back to 1 when it
        // starts again.
        await("idle period") { advertiser.advertisementRequestCount == 0 }
        await("next active period") { advertiser.advertisementRequestCount == 1 }
    }

    @Test
    fun bluetoothOffStopsScanningAndOnRestartsIt() {
        started()
        await("scan") { scans.isNotEmpty() }
        shadowOf(adapter).setEnabled(false)
        // The adapter's new state is announced through the state-change broadcast, so the SDK's
        // receiver can react to it.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        // Delivers the broadcast on the main looper, after which the scan should already have
        // stopped.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(scans.isEmpty())
        shadowOf(adapter).setEnabled(true)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        await("scan again") { scans.isNotEmpty() }
    }

    @Test
    fun crashIsReportedBeforeThePreviousHandlerRuns() {
        Pointr.with(app).start()
        // Kept so the JVM-wide handler can be restored after the test.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        var reportedFirst: Boolean? = null
        // When it runs, this handler records whether the crash handler had already logged the end
        // of its exception trace.
        val previous = Thread.UncaughtExceptionHandler { _, _ ->
            reportedFirst = ShadowLog.getLogs().any { it.msg == "Exception trace end   ***********************" }
        }
        // Installed before the crash handler installs itself, so that the crash handler finds this
        // one as the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(previous)
        // wake the crash handler's watchdog rather than wait for its next pass
        Thread.getAllStackTraces().keys.filter { it.javaClass.name.startsWith("com.brabevel.core.crashlogging.CrashHandler") }.forEach { it.interrupt() }
        // Waits until the crash handler has replaced the handler set above.
        await("crash handler") { Thread.getDefaultUncaughtExceptionHandler() !== previous }
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        // Restored before the assertion, so a failure does not leave the test handler installed
        // for later tests.
        Thread.setDefaultUncaughtExceptionHandler(original)
        // reportedFirst stays null if the previous handler never ran, and that also fails this
        // assertion.
        assertEquals(true, reportedFirst)
    }
}
