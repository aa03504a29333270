/*
 * Works through a queue of BLE devices one at a time: it connects to each over GATT, finds the
 * identity service, reads its device id and model characteristics, and then disconnects. Devices
 * enter through enqueueDevice. A queue task on its own executor polls the queue and, while neither
 * connecting nor paused, passes the next unidentified device to connectToDevice. Every GATT step
 * runs as a message on one background handler thread, and the GATT callback answers each result by
 * posting the next step: connect, discover services, read characteristics, disconnect, close. The
 * connecting flag and currentDevice act as a lock that the close step releases, and a 10 s
 * recovery message forces a disconnect if a connect stalls.
 */
package com.brabevel.core.interaction.ble.scanner

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.text.TextUtils
import com.brabevel.core.interaction.ble.model.BleConfig
import com.brabevel.core.interaction.ble.model.BleDevice
import com.brabevel.core.interaction.ble.model.DeviceQueue
import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Results go to the Listener type that the PTRAdvertiserImpl base is parameterised with.
 * handleMessage is the Handler.Callback for the handler thread. config is a public var, so every
 * callback reads the UUIDs and error limits at the moment it runs.
 */
internal class GattConnector(
    private val context: Context,
    var config: BleConfig,
    private val btManager: BluetoothManager
) : PTRAdvertiserImpl<GattConnector.Listener>(), Handler.Callback {

    /**
     * Devices waiting for a connection. Every access here is wrapped in synchronized(deviceQueue),
     * because enqueueDevice runs on the caller's thread and the queue task polls from its executor
     * thread.
     */
    private val deviceQueue = DeviceQueue()
    /**
     * Checked at the start of both executor tasks and in enqueueDevice. Once it is true,
     * enqueueDevice drops devices, and a task that starts shuts its executor down instead of
     * working.
     */
    private val terminated = AtomicBoolean(false)
    /**
     * Timestamp and device of the latest connect, discovery or successful read request, written on
     * the handler thread.
     */
    private var lastActionTime: Long? = null
    private var lastDevice: BleDevice? = null
    /**
     * Device whose connection is in progress. DISCOVER_SERVICES and READ_CHARS messages for any
     * other device are ignored, and releaseConnectionLock sets this back to null.
     */
    private var currentDevice: BleDevice? = null
    /**
     * While true, the queue task idles in 250 ms sleeps instead of taking the next device; a
     * connection already under way carries on.
     */
    private val paused = AtomicBoolean(false)
    /**
     * True from connectToDevice until releaseConnectionLock, so the queue loop starts one
     * connection per release.
     */
    val connecting = AtomicBoolean(false)

    companion object {
        // Bundle key for HANDLER_READ_CHARS: the value 0 selects the device id characteristic and
        // 1 selects the model characteristic.
        private const val BUNDLE_CHARACTERISTIC = "BUNDLE_CHARACTERISTIC"
        // Message codes handled by handleMessage on the handler thread.
        private const val HANDLER_CONNECT = 1001
        private const val HANDLER_DISCONNECT = 1002
        private const val HANDLER_DISCOVER_SERVICES = 1003
        private const val HANDLER_READ_CHARS = 1004
        private const val HANDLER_CLOSE_GATT = 1005
        private const val HANDLER_CONNECTION_RECOVERY = 1006
        private const val HANDLER_RESET = 1007
    }

    /**
     * Maps a BluetoothProfile connection state to a log label; onConnectionStateChange passes its
     * newState here.
     */
    private fun describeConnectionState(status: Int): String {
        return when (status) {
            BluetoothProfile.STATE_CONNECTED -> "connected"
            BluetoothProfile.STATE_CONNECTING -> "connecting"
            BluetoothProfile.STATE_DISCONNECTED -> "disconnected"
            BluetoothProfile.STATE_DISCONNECTING -> "disconnecting"
            else -> "unknown"
        }
    }

    /**
     * Log label for a GATT status code. Unmatched codes keep the raw number, so a code of 200
     * gives "unknown (200)".
     */
    private fun describeGattStatus(status: Int): String {
        return when (status) {
            BluetoothGatt.GATT_SUCCESS -> "success"
            BluetoothGatt.GATT_READ_NOT_PERMITTED -> "read not permitted"
            BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> "write not permitted"
            BluetoothGatt.GATT_FAILURE -> "failure"
            BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED -> "request not supported"
            BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION -> "insufficient authentication"
            BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION -> "insufficient encryption"
            BluetoothGatt.GATT_INVALID_OFFSET -> "invalid offset"
            BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH -> "invalid attribute length"
            BluetoothGatt.GATT_CONNECTION_CONGESTED -> "connection congested"
            else -> "unknown ($status)"
        }
    }

    /**
     * Accepts only negative values other than -127: -59 passes, while 0, 12 and -127 fail. It is
     * applied to the integer read from the model characteristic.
     */
    private fun isValidRssi(n: Int): Boolean = n < 0 && n != -127

    /**
     * Bound to a dedicated background HandlerThread started in init. Every message code is
     * processed there one at a time, so the GATT requests made in handleMessage never overlap each
     * other.
     */
    private val handler: Handler

    init {
        val handlerThread = HandlerThread("GattHandlerThread", Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        handler = Handler(handlerThread.looper, this)
    }

    /**
     * Both are null until startExecutors runs, and each is set back to null when its own task
     * shuts it down. isExecutorActive treats null and terminated the same way.
     */
    private var queueExecutor: ScheduledExecutorService? = null
    private var monitorExecutor: ScheduledExecutorService? = null

    /**
     * Runs on monitorExecutor and only logs; it never touches the queue or the connection state.
     */
    private val monitorTask: Runnable = object : Runnable {
        override fun run() {
            if (terminated.get()) {
                shutdownExecutor(monitorExecutor)
                monitorExecutor = null
                return
            }

            // Logs queue state every 30 s until shutdownNow interrupts the monitor thread; the
            // interrupt is logged and ends the loop.
            while (true) {
                try {
                    Thread.sleep(30000L)
                    // Logs whether the queue executor is active, the queue size and currentDevice.
                    Plog.v("Q ${isExecutorActive(queueExecutor)} - ${deviceQueue.size()} {$currentDevice}")
                    deviceQueue.logStatus()
                } catch (e: InterruptedException) {
                    Plog.e("Exception while sleeping - ${e.message}")
                    e.printStackTrace()
                    return
                }
            }
        }
    }

    /**
     * Runs on queueExecutor and loops until the queue is empty. It starts each connection only
     * when the previous one has released the lock and the connector is not paused.
     */
    private val queueTask: Runnable = object : Runnable {
        override fun run() {
            if (terminated.get()) {
                // The size is read under the queue lock only to choose the log message.
                val remaining = synchronized(deviceQueue) {
                    deviceQueue.size()
                }
                if (remaining > 0) {
                    Plog.w("Terminating GattConnector - $remaining in queue still")
                } else {
                    Plog.v("Terminating GattConnector (nothing in queue)")
                }
                shutdownExecutor(queueExecutor)
                queueExecutor = null
                return
            }

            while (true) {
                // connecting stays true until a CLOSE_GATT or RESET message releases the lock, so
                // this branch runs once per device.
                if (!connecting.get() && !paused.get()) {
                    val device = synchronized(deviceQueue) {
                        var nextDevice: BleDevice?
                        do {
                            // Identified devices are dropped here without a connection. The loop
                            // keeps polling until it finds an unidentified device or the queue is
                            // empty.
                            nextDevice = deviceQueue.poll()
                            if (nextDevice == null) {
                                Plog.v("No more device in the queue - GattConnector is terminating")

                                // terminate executors and delete queue.
                                shutdownExecutor(queueExecutor)
                                // The return below leaves run() itself and ends the loop; shutdown
                                // lets this running task finish. The lock release sleeps 2 s on
                                // this thread while the queue lock is held, so enqueueDevice
                                // blocks during that time.
                                releaseConnectionLock()
                                queueExecutor = null
                                // onComplete is dispatched only here, when the queue runs dry. A
                                // later enqueueDevice that brings the size to 1 restarts the
                                // executors.
                                AsyncDispatch.dispatchToListeners(this@GattConnector) { it.onComplete() }
                                return
                            }
                        } while (nextDevice!!.isIdentified())
                        nextDevice
                    }
                    Plog.w("Next device -> $device")
                    // The device is chosen under the queue lock, but the connect request is made
                    // after that lock is released.
                    connectToDevice(device!!)
                } else {
                    try {
                        // Polls every 250 ms while a connection holds the lock or the connector is
                        // paused. An interrupt is logged and the loop continues.
                        Thread.sleep(250)
                    } catch (e: InterruptedException) {
                        Plog.e("Exception while sleeping - ${e.message}")
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Runs each GATT step on the handler thread. The early returns of false skip the
     * recovery-message cleanup at the end; true means the message was handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        Plog.d("Message received. Message.what = ${msg.what}")
        when (msg.what) {
            HANDLER_CONNECT -> {
                Plog.i("HANDLER = CONNECT")
                val device = msg.obj as BleDevice
                // Any state with a level of 1 or more stops a second connect for the same device.
                if (device.state.level >= 1) {
                    Plog.i("Already connecting to device ($device) - won't connect")
                    return false
                }
                // An identified device goes straight to disconnectDevice, which schedules
                // CLOSE_GATT, and CLOSE_GATT releases the lock.
                if (device.isIdentified()) {
                    Plog.i("Device already identified - no need to connect again")
                    disconnectDevice(device)
                    return false
                }
                // The state is set to Connecting before connectGatt, and the callback moves it on
                // from there.
                device.state = BleDevice.State.Connecting
                synchronized(device) {
                    device.connectTimes.add(System.currentTimeMillis())
                }
                lastActionTime = System.currentTimeMillis()
                lastDevice = device
                // Each connection gets its own callback closed over this device, so callback
                // results are applied to that device.
                val gattCallback = createGattCallback(device)
                Plog.w("Connecting to device [$device]")
                // Uses autoConnect false and the LE transport. The returned GATT is stored so that
                // later steps and close can use it, and the callback overwrites it with the
                // instance it receives.
                device.gatt = device.bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            }
            HANDLER_DISCONNECT -> {
                Plog.i("HANDLER = DISCONNECT")
                val device = msg.obj as BleDevice
                Plog.i("Disconnect event received. Disconnecting from gatt for device [$device]")
                disconnectDevice(device)
            }
            HANDLER_DISCOVER_SERVICES -> {
                Plog.i("HANDLER = DISCOVER_SERVICES")
                val device = msg.obj as BleDevice
                Plog.i("Service discover event received. Discovering services for device [$device]")
                // Ignores discovery for a device that no longer holds the lock, for example after
                // the lock was released by a close or reset.
                if (device != currentDevice) {
                    Plog.w("Won't discover services - currentDevice [$currentDevice] is different [$device]")
                } else {
                    synchronized(device) {
                        device.discoverTimes.add(System.currentTimeMillis())
                    }
                    // Through this call, a BluetoothGattCallback#onServicesDiscovered() callback can be expected.
                    if (device.gatt?.discoverServices() != true) {
                        Plog.w("Service discovery did not start for [$device]")
                        disconnectDevice(device)
                    }
                    lastActionTime = System.currentTimeMillis()
                }
            }
            HANDLER_READ_CHARS -> {
                Plog.i("HANDLER = READ_CHARACTERISTICS")
                val device = msg.obj as BleDevice
                if (device != currentDevice) {
                    Plog.w("Won't read char - currentDevice [$currentDevice] is different [$device]")
                    return false
                }
                // msg.data yields an empty Bundle when none was attached, so getInt returns 0.
                // That is why the retry message from onCharacteristicRead reads the device id
                // characteristic.
                val which = msg.data.getInt(BUNDLE_CHARACTERISTIC)

                Plog.i("Read characteristics event received. Reading charasteristic [$which]")
                val target: AtomicReference<BluetoothGattCharacteristic?>
                // 0 and 1 match the values that readNextCharacteristic puts in the bundle; any
                // other value returns false.
                when (which) {
                    1 -> if (device.modelChar.get() == null) {
                        Plog.w("Characteristic to read device model is null. won't perform operation")
                        return false
                    } else {
                        target = device.modelChar
                    }
                    0 -> if (device.deviceIdChar.get() == null) {
                        Plog.w("Characteristic to read device id is null. won't perform operation")
                        return false
                    } else {
                        target = device.deviceIdChar
                    }
                    else -> return false
                }

                // Only a true return produces an onCharacteristicRead callback. On false, the
                // device is disconnected.
                val result: Boolean = device.gatt!!.readCharacteristic(target.get())
                if (result) {
                    lastActionTime = System.currentTimeMillis()
                    //the end result of the read operation can be seen in the callback return - BluetoothGattCallback#onCharacteristicRead(BluetoothGatt, BluetoothGattCharacteristic, int)
                    synchronized(device) {
                        device.readTimes.add(System.currentTimeMillis())
                    }
                } else {
                    disconnectDevice(device)
                }
                Plog.v("Reading device characteristic ($result)")
            }
            HANDLER_CLOSE_GATT -> {
                Plog.i("HANDLER = CLOSE_GATT")
                val device = msg.obj as BleDevice
                // Close runs whether or not the disconnect callback arrived; the log only records
                // which case applied.
                if (device.state == BleDevice.State.Disconnected) {
                    Plog.i("Device disconnected, time to close connection [$device]")
                } else {
                    Plog.w("Device not disconnected - force close connection [$device]")
                }
                // Forcing Disconnected makes any late connection callback take the no-action
                // branch in onConnectionStateChange.
                device.state = BleDevice.State.Disconnected
                device.gatt?.close() //The user application is responsible for calling this method after receiving callBackBluetoothGattCallback#onConnectionStateChange(BluetoothGatt, int, int)
                // with the updated state or if connect(Context, boolean, BluetoothGattCallback) fails, in order to release the connection resources.
                releaseConnectionLock()
                // A second CLOSE_GATT for this device finds gatt null, so close is skipped, but
                // the lock release still runs.
                device.gatt = null // We never use gatt again after closing connection. So discard.
            }
            HANDLER_CONNECTION_RECOVERY -> {
                Plog.i("HANDLER = CONNECTION_RECOVERY")
                val device = msg.obj as BleDevice
                Plog.i("Connection recover event received for  [$device]")
                // Only Connecting or Detected count as stalled; any other state means the
                // connection progressed, and nothing is done.
                if (device.state == BleDevice.State.Connecting || device.state == BleDevice.State.Detected) {
                    Plog.i("Device hasn't connected yet. Send disconnect event!")
                    synchronized(device) {
                        device.recoverTimes.add(System.currentTimeMillis())
                    }
                    disconnectDevice(device)
                } else {
                    Plog.i("Device connection recovery is not needed for [$device]")
                }
            }
            // With a connection in progress, the usual disconnect path ends in CLOSE_GATT, which
            // releases the lock. With none, the lock is released directly, which means a 2 s pause
            // on the handler thread.
            HANDLER_RESET -> {
                Plog.i("HANDLER = RESET")
                val connectedDevice = currentDevice
                if (connectedDevice != null) {
                    disconnectDevice(connectedDevice)
                } else {
                    releaseConnectionLock()
                }
            }
            else -> return false
        }

        // removeMessages drops every pending recovery message, not only this device's. A CONNECT
        // keeps the one just queued, and a RECOVERY message has already been consumed.
        if (msg.what != HANDLER_CONNECT && msg.what != HANDLER_CONNECTION_RECOVERY) {
            Plog.v("Message type is not of type connect or recover. Remove existing message")
            handler.removeMessages(HANDLER_CONNECTION_RECOVERY) // no more recovery for this device, it is on the right track
        }
        return true
    }

    /**
     * Marks the device Disconnecting first, so the disconnect callback takes the no-action branch.
     * It then asks BluetoothManager for the live GATT state: if connected or connecting, it
     * disconnects and closes later; otherwise it closes after 300 ms.
     */
    private fun disconnectDevice(device: BleDevice) {
        Plog.i("Disconnecting from device ($device)")
        device.state = BleDevice.State.Disconnecting
        val connection = btManager.getConnectionState(device.bluetoothDevice, BluetoothProfile.GATT)
        if (connection == BluetoothProfile.STATE_CONNECTED || connection == BluetoothProfile.STATE_CONNECTING) {
            device.gatt?.disconnect() // Through this call, a `BluetoothGattCallback#onConnectionStateChange(BluetoothGatt, int, int)`
            // callback can be expected with `newState` parameter being `STATE_DISCONNECTED`
            scheduleCloseGatt(device, 10.0f) // to make sure that we close this connection after 10 secs
            // in any case. This should make sure that Bluetooth stack is released.
        } else {
            Plog.i("Device already disconnecting / disconnected. No need to disconnect again")
            scheduleCloseGatt(device)
        }
    }

    /**
     * Does nothing when terminated or when an equal device is already queued. Adding the first
     * item restarts the executors; with other items already queued, the running queue task picks
     * the new one up.
     */
    fun enqueueDevice(device: BleDevice) {
        if (terminated.get()) {
            Plog.w("GattConnector is terminated - queued device will not be processed!")
            return
        }

        synchronized(deviceQueue) {
            if (!deviceQueue.items.contains(device)) { // check isn't already in the queue
                Plog.v("Queued device is $device")
                deviceQueue.add(device)
                // A size of 1 after adding means the queue was empty, which is when the queue task
                // has shut down. For example, adding to a queue of 2 makes 3 and starts nothing.
                if (deviceQueue.size() == 1) {
                    Plog.v("First element in the queue. Start executor")
                    startExecutors() // re-start
                }
            } else {
                Plog.v("Trying to add a device but it's already in the queue. Won't add.")
            }
        }
    }

    /**
     * delay is in seconds: the default 0.3 becomes 300 ms and 10.0f becomes 10000 ms.
     */
    private fun scheduleCloseGatt(device: BleDevice, delay: Float = 0.3f /*after 300 ms*/) {
        Plog.i("+ closeGattConnection ($device)")
        handler.sendMessageDelayed(handler.obtainMessage(HANDLER_CLOSE_GATT, device), (delay * 1000.0f).toLong())
    }

    /**
     * null counts as inactive, so a never-started executor is treated like a terminated one.
     */
    private fun isExecutorActive(executor: ScheduledExecutorService?): Boolean = executor != null && !executor.isTerminated

    /**
     * shutdown stops new tasks but lets a running one end. A separate thread waits up to 2 s and
     * then calls shutdownNow, which interrupts a task still running, such as the monitor's 30 s
     * sleep. The caller returns at once.
     */
    private fun shutdownExecutor(executor: ScheduledExecutorService?) {
        if (!isExecutorActive(executor)) {
            Plog.v("Executor is already terminated")
            return
        }

        Plog.i("Terminating the executor")
        executor!!.shutdown()
        Thread {
            if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                executor.shutdownNow()
            }
        }.start()
    }

    /**
     * Takes the lock before posting CONNECT so the queue loop waits. A non-null currentDevice is
     * only logged and then replaced.
     */
    private fun connectToDevice(device: BleDevice) {
        Plog.i("+ connectToDevice [$device]")
        if (currentDevice != null) {
            // only log and move on with the new connection
            Plog.w("SIMULTANEOUS CONNECTION DETECTED")
            Plog.w("Existing connection ($currentDevice) new connection ($device)")
        }
        connecting.set(true)
        currentDevice = device
        // HANDLER CONNECT
        handler.sendMessage(handler.obtainMessage(HANDLER_CONNECT, device))

        // Recovery message after 10 seconds in case the connection state never changes.
        // It is removed when any other message type is handled.
        handler.sendMessageDelayed(
            handler.obtainMessage(HANDLER_CONNECTION_RECOVERY, device),
            TimeUnit.SECONDS.toMillis(10L)
        )
    }

    /**
     * Sleeps 2 s on the calling thread, which is the handler or queue thread, before clearing the
     * lock, so no next connection starts within that time. The finally block clears the lock even
     * if the sleep is interrupted.
     */
    private fun releaseConnectionLock() {
        Plog.v("+ releaseConnectionLock")
        try {
            Thread.sleep(2000L)
        } catch (e: InterruptedException) {
            Plog.e("Exception while sleeping - ${e.message}")
            e.printStackTrace()
        } finally {
            currentDevice = null
            connecting.set(false)
        }
    }

    /**
     * Only stops the queue task from taking new devices.
     */
    fun pause() {
        Plog.i("GattConnector Paused")
        paused.set(true)
    }

    fun resume() {
        Plog.i("GattConnector Resumed")
        paused.set(false)
    }

    /**
     * Posted rather than run directly, so the reset runs on the handler thread in order with the
     * other GATT steps.
     */
    fun reset() {
        handler.sendMessage(handler.obtainMessage(HANDLER_RESET))
    }

    /**
     * Builds the callback for one device. Its methods update the device and post handler messages,
     * so the GATT requests themselves are made on the handler thread.
     */
    private fun createGattCallback(device: BleDevice): BluetoothGattCallback {
        val gattCallback = object : BluetoothGattCallback() {
            // Called when the device's connection state changes.
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                super.onConnectionStateChange(gatt, status, newState)
                Plog.i("onConnectionStateChange device ($device) status (${describeGattStatus(status)}) newState (${describeConnectionState(newState)})")

                // Keeps the device's GATT reference on the instance the stack reports.
                device.gatt = gatt
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    device.state = BleDevice.State.Connected
                    synchronized(device) {
                        device.resetErrors()
                        device.connectedTimes.add(System.currentTimeMillis())
                    }

                    // An already identified device is disconnected at once instead of being read
                    // again.
                    if (!device.isIdentified()) {
                        // Start service discovery
                        Plog.i("Discover services...")
                        handler.sendMessage(handler.obtainMessage(HANDLER_DISCOVER_SERVICES, device))
                    } else {
                        // let's not do anything as we already seem to have an identified device
                        // disconnect immediately.
                        handler.sendMessage(handler.obtainMessage(HANDLER_DISCONNECT, device))
                        Plog.i("Already identified this device, no need to discover further")
                    }
                } else if (device.state != BleDevice.State.Disconnecting && device.state != BleDevice.State.Disconnected) {
                    device.state = BleDevice.State.Disconnected
                    AsyncDispatch.dispatchToListeners(this@GattConnector) { it.onGattReadError() } // fail
                    scheduleCloseGatt(device)
                } else {
                    // This is the expected result of disconnectDevice, which has already scheduled
                    // the close.
                    Plog.i("Already disconnecting / disconnected from device ($device). No further action needed.")
                    device.state = BleDevice.State.Disconnected
                }
            }

            // Called when the services of the remote device have been discovered.
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                super.onServicesDiscovered(gatt, status)
                Plog.i("onServicesDiscovered!")
                device.state = BleDevice.State.DiscoveredServices

                // A failed discovery retries after 10 ms until the count from incrementErrors
                // reaches maxServiceErrors. With a limit of 3, errors 1 and 2 retry and error 3
                // disconnects.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Plog.w("Error in discovering service (${describeGattStatus(status)})")
                    device.onServiceError()
                    val errors: Int = synchronized(device) {
                        device.incrementErrors(device.serviceErrors)
                    }

                    if (errors < config.maxServiceErrors) {
                        // try again
                        handler.sendMessageDelayed(handler.obtainMessage(HANDLER_DISCOVER_SERVICES, device), 10L)
                    } else {
                        // disconnect
                        handler.sendMessage(handler.obtainMessage(HANDLER_DISCONNECT, device))
                    }
                } else {
                    Plog.v("onServicesDiscovered And state is success")
                    synchronized(device) {
                        // Success clears the error counts before the service search.
                        device.resetErrors()
                        device.servicesTimes.add(System.currentTimeMillis())
                    }

                    var service: BluetoothGattService? = null
                    // UUIDs are compared as strings ignoring case, so the config values may be
                    // upper or lower case.
                    for (serv in gatt.services) {
                        Plog.v("Service - ${serv.uuid}")
                        if (serv.uuid.toString().equals(config.identityServiceUuid, ignoreCase = true)) {
                            service = serv
                            break
                        }
                    }

                    if (service == null) {
                        Plog.w("Could not find Acme service (among ${gatt.services.size} services)")
                        device.onServiceError()
                        val errors = synchronized(device) {
                            device.incrementErrors(device.serviceErrors)
                        }
                        // Uses the same limit as a failed discovery, but the disconnect is delayed
                        // 300 ms instead of 10 ms.
                        handler.sendMessageDelayed(
                            handler.obtainMessage(
                                if (errors < config.maxServiceErrors) HANDLER_DISCOVER_SERVICES else HANDLER_DISCONNECT,
                                device
                            ), if (errors < config.maxServiceErrors) 10L else 300L
                        )
                        return
                    }

                    device.serviceUuid = service.uuid.toString()
                    Plog.v("Found 'Acme Identity' service!")
                    // Only the id and model characteristics are kept. If one UUID matched both
                    // config values, the id branch wins because it is tested first.
                    for (charac in service.characteristics) {
                        val target: AtomicReference<BluetoothGattCharacteristic?>
                        when {
                            charac.uuid.toString().equals(config.deviceIdUuid, ignoreCase = true) -> {
                                Plog.i("Found 'Device Id' characteristic")
                                target = device.deviceIdChar
                            }
                            charac.uuid.toString().equals(config.deviceModelUuid, ignoreCase = true) -> {
                                Plog.i("Found 'Device Model' characteristic")
                                target = device.modelChar
                            }
                            else -> continue
                        }
                        target.set(charac)
                    }

                    // Reads are chained: this queues one read, and each further read is queued
                    // from onCharacteristicRead.
                    if (!readNextCharacteristic(gatt)) {
                        Plog.w("Can't find any interesting characteristics to read!")
                        handler.sendMessage(handler.obtainMessage(HANDLER_DISCONNECT, device))
                    }
                }
            }

            // Called when a characteristic value read by a client.
            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                super.onCharacteristicRead(gatt, characteristic, status)

                Plog.i("+ onCharacteristicRead (${characteristic.uuid})")
                // A non-success status counts as a failure even when the value below parses and is
                // stored.
                var readFailed = status != BluetoothGatt.GATT_SUCCESS
                when {
                    characteristic.uuid.toString().equals(config.deviceIdUuid, ignoreCase = true) -> {
                        // The id is decoded as a string from offset 0; a null or empty result
                        // counts as a failed read.
                        val deviceId = characteristic.getStringValue(0)
                        if (TextUtils.isEmpty(deviceId)) {
                            Plog.w("Device id read null!")
                            device.onCharReadError()
                            readFailed = true
                        } else {
                            Plog.i("Device id |$deviceId|")
                            synchronized(device) {
                                device.deviceId = deviceId
                                // The state moves to Identified only once isIdentified holds with
                                // the new id, checked under the device lock.
                                if (device.isIdentified()) {
                                    device.state = BleDevice.State.Identified
                                }
                            }
                            device.onCharRead()
                        }
                    }

                    characteristic.uuid.toString().equals(config.deviceModelUuid, ignoreCase = true) -> {
                        // Read as a signed 32-bit integer at offset 0. getIntValue returns null
                        // when the value is too short, and that is treated as invalid, like a
                        // failed isValidRssi check.
                        val rssiAtOneMeter = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 0)
                        if (rssiAtOneMeter == null || !isValidRssi(rssiAtOneMeter)) {
                            Plog.w("Rssi at one meter value is not valid!. Value = $rssiAtOneMeter")
                            device.onCharReadError()
                            readFailed = true
                        } else {
                            Plog.i("Device model |$rssiAtOneMeter|")
                            device.rssiAtOneMeter = rssiAtOneMeter
                            device.onCharRead()
                        }
                    }
                    else -> {
                        Plog.v("Unrecognised characteristic read (${characteristic.uuid})")
                    }
                }

                // Gives up only when the count exceeds maxCharReadErrors. With a limit of 2,
                // errors 1 and 2 continue and error 3 disconnects, unlike the service path, which
                // stops when the count reaches its limit.
                if (readFailed) {
                    val readErrs = synchronized(device) {
                        device.incrementErrors(device.charErrors)
                    }
                    if (readErrs > config.maxCharReadErrors) {
                        Plog.e("Too many char read errors - give up")
                        handler.sendMessage(handler.obtainMessage(HANDLER_DISCONNECT, device))
                        return
                    }
                }

                // When no read remains, the device is either reported as identified or read again.
                if (!readNextCharacteristic(gatt)) {
                    // we have no more characteristics to read from, does it have enough info?
                    if (device.isIdentified()) {
                        // yes, it does!
                        Plog.i("Good news - device identified :)")
                        AsyncDispatch.dispatchToListeners(this@GattConnector) {
                            it.onGattReadSuccess(device)
                        } // notify success
                        // The disconnect follows the success notice; the queue moves on only after
                        // CLOSE_GATT releases the lock.
                        handler.sendMessage(handler.obtainMessage(HANDLER_DISCONNECT, device))
                    } else {
                        // no, it doesn't have enough info
                        Plog.w("Device not identified still - keep reading chars")
                        // Adds to the same charErrors counter as the failure above, so both paths
                        // share maxCharReadErrors.
                        val errs = synchronized(device) {
                            device.incrementErrors(device.charErrors)
                        }
                        // The retry carries no bundle, so HANDLER_READ_CHARS reads the device id
                        // characteristic; that characteristic therefore has to be known for a
                        // retry.
                        if (errs <= config.maxCharReadErrors && device.deviceIdChar.get() != null) {
                            //try again reading chars
                            handler.sendMessage(handler.obtainMessage(HANDLER_READ_CHARS, device))
                        } else {
                            Plog.e("Too many char read errors - give up")
                            handler.sendMessage(handler.obtainMessage(HANDLER_DISCONNECT, device))
                        }
                    }
                }
            }

            // Picks the next missing value: the device id first, then the model value, where
            // Int.MIN_VALUE in rssiAtOneMeter means it is still unread. It posts at most one
            // READ_CHARS message and returns whether it did.
            fun readNextCharacteristic(gatt: BluetoothGatt): Boolean {
                Plog.i("Reading characteristic...")
                device.gatt = gatt
                val msg: Message
                var isRead = true
                if (TextUtils.isEmpty(device.deviceId) && device.deviceIdChar.get() != null) {
                    Plog.i("Reading characteristic...- charDeviceId")
                    msg = handler.obtainMessage(HANDLER_READ_CHARS, device)
                    val data = Bundle()
                    data.putInt(BUNDLE_CHARACTERISTIC, 0)
                    msg.data = data
                    handler.sendMessage(msg)
                } else if (device.rssiAtOneMeter == Int.MIN_VALUE && device.modelChar.get() != null) {
                    Plog.i("Reading characteristic...- charRssAtOneMeter")
                    msg = handler.obtainMessage(HANDLER_READ_CHARS, device)
                    val data = Bundle()
                    data.putInt(BUNDLE_CHARACTERISTIC, 1)
                    msg.data = data
                    handler.sendMessage(msg)
                } else {
                    isRead = false
                }
                Plog.i("Reading characteristic...- isRead = $isRead")
                return isRead
            }
        }
        return gattCallback
    }

    /**
     * Recreates an executor only when it is null or terminated, then schedules both tasks 300 ms
     * later.
     */
    private fun startExecutors() {
        if (!isExecutorActive(queueExecutor)) {
            queueExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        if (!isExecutorActive(monitorExecutor)) {
            monitorExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        queueExecutor!!.schedule(queueTask, 300L, TimeUnit.MILLISECONDS)
        monitorExecutor!!.schedule(monitorTask, 300L, TimeUnit.MILLISECONDS)
    }

    /**
     * Called through AsyncDispatch: onGattReadSuccess after a device is identified,
     * onGattReadError when a link drops without disconnectDevice, and onComplete when the queue
     * task finds the queue empty.
     */
    interface Listener {
        fun onGattReadSuccess(device: BleDevice)
        fun onGattReadError()
        fun onComplete()
    }
}
