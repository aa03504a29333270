/*
 * Filters Bluetooth LE scan results down to devices that advertise the configured beacon UUID or
 * service UUID, caches them in a shared ScanCache and reports detections to listeners. start
 * checks the adapter, creates a GattConnector and picks up the process-wide cache, then hands a
 * ScanRequest to the ScanScheduler and runs a ScanCycle. The cycle's start and end callbacks
 * resume the connector or wait for it to go idle. Each onScanResult reuses a cached device,
 * matched by address or by beacon major and minor, or creates one. Unidentified devices are queued
 * for a GATT read, and identified ones are reported at once, as are devices whose read succeeds.
 */
package com.brabevel.core.interaction.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.brabevel.core.interaction.ble.scanner.AdvertisementParser;
import com.brabevel.core.interaction.ble.model.BleConfig;
import com.brabevel.core.interaction.ble.model.BleDevice;
import com.brabevel.core.interaction.ble.model.Detection;
import com.brabevel.core.interaction.ble.scanner.ScanCache;
import com.brabevel.core.interaction.ble.schedule.ScanCycle;
import com.brabevel.core.interaction.ble.scanner.ScanRequest;
import com.brabevel.core.interaction.ble.scanner.ScanScheduler;

import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.PTRAdvertiserImpl;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleDeviceScanner extends PTRAdvertiserImpl<BleDeviceScanner.Listener> implements GattConnector.Listener, ScanScheduler.Listener {

	/**
	 * Null until initBluetooth succeeds; it is the shared ScanCache.instance, and every access to
	 * its device list in this class locks the cache object.
	 */
	private ScanCache scanCache;
	private final ScanScheduler scanScheduler;
	/**
	 * Null until the first successful initBluetooth, which builds a new connector on each call.
	 */
	private GattConnector gattConnector;
	private Context context;
	private BleConfig config;
	/**
	 * Replaced by updateSettings so that new keep and stop durations take effect.
	 */
	private ScanCycle scanCycle;
	/**
	 * Set before initialization and cleared again if it fails, so a concurrent second start sees
	 * it as already started.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);

	public interface Listener {
		void onBleDeviceDetection(Detection detection);

		void onScan();

		void onScanStart();

		void onScanStop();

		void onConnectionQueued();

		void onConnectionSuccess();

		void onConnectionError();
	}

	public BleDeviceScanner(Context context, ScanScheduler scanScheduler, BleConfig config) {
		this.context = context;
		this.config = config;
		this.scanScheduler = scanScheduler;

		scanCycle = newScanCycle();
	}

	/**
	 * Seconds become milliseconds by multiplying and truncating, e.g. keepScanningSeconds 2.5
	 * gives 2500 ms; the callbacks return Unit so the cycle can invoke them as Kotlin functions.
	 */
	private ScanCycle newScanCycle() {
		return new ScanCycle(
				"BleDeviceScanner",
				(long) (this.config.keepScanningSeconds * 1000),
				(long) (this.config.stopScanningSeconds * 1000),
				this::onScanCycleStart,
				this::onScanCycleEnd
		);
	}

	/**
	 * Uses the same millisecond conversion as newScanCycle, and filters are rebuilt on every call
	 * so that a new config's UUIDs apply.
	 */
	private ScanRequest buildScanRequest() {
		return new ScanRequest((long) (config.stopScanningSeconds * 1000), (long) (config.keepScanningSeconds * 1000), buildFilters());
	}

	/**
	 * Manufacturer id 76 with an empty data array matches any payload from that id. If a UUID
	 * string fails to parse, the remaining builders are skipped and only the filters added before
	 * it are returned, possibly none.
	 */
	private List<ScanFilter> buildFilters() {
		List<ScanFilter> scanFilters = new ArrayList<>();

		try {
			scanFilters.add(new ScanFilter.Builder()
					.setServiceUuid(ParcelUuid.fromString(config.serviceUuid))
					.build());

			scanFilters.add(new ScanFilter.Builder()
					.setServiceUuid(ParcelUuid.fromString(config.beaconUuid))
					.build());

			// Apple manufacturer id
			scanFilters.add(new ScanFilter.Builder()
					.setManufacturerData(76, new byte[0])
					.build());
		} catch (Exception ex) {
			Plog.e("Exception while creating filters. Exceptin message = " + ex.getMessage());
		}

		return scanFilters;
	}

	/**
	 * Returns false without creating anything when BLE is unsupported, the service is missing or
	 * the adapter is off; the cache singleton is created lazily on the first success.
	 */
	private boolean initBluetooth() {
		try {
			if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				Plog.e("Does not support BLE");
				return false;
			}
			BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Plog.e("Cannot access BT service");
				return false;
			}
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
				Plog.e("Cannot access BT adapter or BT is disabled");
				return false;
			}
			gattConnector = new GattConnector(context, config, bluetoothManager);
			gattConnector.addListener(this);
			if (ScanCache.instance == null) {
				ScanCache.instance = new ScanCache();
			}
			scanCache = ScanCache.instance;
		} catch (Exception ex) {
			Plog.e("Exception during init (" + ex.getMessage() + ")");
			return false;
		}

		return true;
	}

	/**
	 * The cycle is stopped before it is started so that a running cycle restarts from the
	 * beginning; reset runs under the cycle's own lock.
	 */
	private void startScanning() {
		scanScheduler.schedule(buildScanRequest(), this);

		scanCycle.stop();
		scanCycle.start();
		synchronized (scanCycle) {
			scanCycle.reset();
		}
	}

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte gives two uppercase hex digits, high nibble first, and masking with 0xFF turns
	 * negative bytes positive: byte -91 becomes 165, 165>>>4 = 10 gives 'A' and 165&0x0F = 5 gives
	 * '5', so "A5". An empty array gives an empty string.
	 */
	private static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_DIGITS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(hexChars);
	}

	@Override
	public void onScanResult(final ScanResult result) {
		BleDevice device = null;

		Plog.v("onScanResult (" + result.getDevice() + ") (" + result.getRssi() + ")");
		// Fired for every result, including ones dropped further down.
		advertise(Listener::onScan);

		// check if already cached
		synchronized (scanCache) {
			Plog.v("Searching among (" + scanCache.devices.size() + ") devices for (" + result.getDevice().getAddress() + ")");
			for (BleDevice existingDevice : scanCache.devices) {
				if (existingDevice.bluetoothDevice.getAddress().equalsIgnoreCase(result.getDevice().getAddress())) {
					device = existingDevice;
					break;
				}
			}
		}
		// set when a newly found device has to be cached
		boolean processDetection = false;

		ScanRecord scanRecord = result.getScanRecord();
		// A result without a scan record is dropped before any update, even for a device that is
		// already cached.
		if (scanRecord == null) {
			Plog.w("Scan record got from onScanResult is null. Won't proceed detection check!");
			return;
		}

		// Lowercased so that it can be matched against the lowercase hex markers below and
		// compared with the stored advertisement.
		String advertisement = bytesToHex(scanRecord.getBytes()).toLowerCase();

		// Logs the raw advertisement only for strong signals, above -45 dBm.
		if (result.getRssi() > -45) {
			Plog.d("~ " + advertisement);
		}

		// Only addresses missing from the cache go through UUID matching; a cached address skips
		// straight to the update below.
		if (device == null) {

			boolean uuidMatches = false;

			// check through manufacturer data
			if (advertisement.contains("4c00")) {

				Map<String, Object> parseResult = AdvertisementParser.parseManufacturerData(scanRecord.getBytes());

				// With no parse result, falls back to the last occurrence of the eight-character
				// marker and counts a match only if any later hex digit is non-zero, e.g. a
				// trailing "0000" stays unmatched while "00a0" matches. Unmatched results still
				// get the service UUID check.
				if (parseResult == null) {
					int startIndex = advertisement.lastIndexOf("ff4c0001");
					if (startIndex < 0) {
						Plog.v("Couldn't find Apple prefix");
						return;
					}
					startIndex += 8;
					boolean emptyAdv = true;
					for (char ch : advertisement.substring(startIndex).toCharArray()) {
						if (ch != '0') {
							emptyAdv = false;
							break;
						}
					}
					if (!emptyAdv) {
						uuidMatches = true;
					}
				} else {
					// A parsed UUID must equal the beacon UUID, otherwise the result is dropped; a
					// match is looked up by major and minor, so a beacon seen under a new address
					// reuses its cached entry.
					String uuid = (String) parseResult.get("kPTRUuidKey");
					if (TextUtils.isEmpty(uuid)) {
						Plog.w("UUID empty - ignore");
						return;
					}
					if (uuid.equalsIgnoreCase(config.beaconUuid)) {
						uuidMatches = true;

						Plog.i("We've found a Pointr beacon!");
						// The parser must store these values as Short, or the casts throw
						// ClassCastException.
						short major = (short) parseResult.get("kPTRMajorKey");
						short minor = (short) parseResult.get("kPTRMinorKey");

						Plog.d("minor = " + minor);
						Plog.d("major = " + major);

						synchronized (scanCache) {
							Plog.v("Searching among (" + scanCache.devices.size() + ") devices for (major=" + major + ", minor = " + minor + ")");
							for (BleDevice existingDevice : scanCache.devices) {
								if (existingDevice.isBeacon() && // this is a beacon

										existingDevice.major == major && // major matches
										existingDevice.minor == minor) // minor matches
								{
									device = existingDevice;
									break;
								}
							}

						}

						if (device == null) {
							device = new BleDevice(result.getDevice());
							device.major = major;
							device.minor = minor;
							device.uuid = uuid;
							processDetection = true;
						}
					} else {
						Plog.w("Different UUID (" + uuid + ") - ignore");
						return;
					}
				}
			}

			// Fallback that compares advertised service UUIDs, as strings and ignoring case, with
			// the configured service UUID.
			if (!uuidMatches) {
				List<ParcelUuid> advertisedUuids = scanRecord.getServiceUuids();
				if (advertisedUuids != null) {
					for (ParcelUuid scanResultUuid : advertisedUuids) {
						Plog.v("with service uuid: " + scanResultUuid);
						if (scanResultUuid.toString().equalsIgnoreCase(config.serviceUuid)) {
							uuidMatches = true;
							Plog.v("Uuid matches (" + scanResultUuid + ")");
							break;
						}
					}
				}
			}

			if (!uuidMatches) {
				return;
			}

			if (device == null) {
				device = new BleDevice(result.getDevice());
				processDetection = true;
			}
		}

		// Only newly created devices are cached and set to Detected; a false return from add is
		// just logged and processing continues.
		if (processDetection) {
			// caching newly found device
			boolean added;
			synchronized (scanCache) {
				Plog.v("Caching device (" + device.bluetoothDevice.getAddress() + ") (" + device.advertisement + ")");
				added = scanCache.devices.add(device);
			}
			if (!added) {
				Plog.w("Failed to cache device!");
			}
			device.state = BleDevice.State.Detected;
		}
		// Refreshed because a beacon matched by major and minor may arrive from a different
		// address than the cached one.
		device.bluetoothDevice = result.getDevice();

		// A changed advertisement is logged as an error only for identified devices, then
		// overwritten either way.
		if (device.advertisement != null && !device.advertisement.equalsIgnoreCase(advertisement)) {
			if (device.isIdentified()) {
				Plog.e("BT adv has changed from |" + device.advertisement + "| to |" + advertisement + "|");
			}
		}

		device.advertisement = advertisement;

		Detection detection = device.detect(result.getRssi());

		// Unidentified devices are reported later, through onGattReadSuccess, once the queued read
		// completes.
		if (!device.isIdentified()) {
			advertise(Listener::onConnectionQueued);
			gattConnector.enqueueDevice(device);
		} else {
			Plog.i("ADVERTISING DETECTION FOR IDENTIFIED DEVICE (" + device + ")");
			Plog.v("Already identified device - no need to connect again");

			notifyDetection(detection);
		}
	}

	/**
	 * Calls each listener directly rather than through advertise, because the call needs the
	 * detection argument.
	 */
	private void notifyDetection(Detection detection) {
		for (Listener listener : getListeners()) {
			listener.onBleDeviceDetection(detection);
		}
	}

	private void stopScanning() {
		scanScheduler.unregister(this);
		scanCycle.stop();
	}

	/**
	 * Polls every 100 ms while a connection is in progress, pausing the connector each time; after
	 * 300 polls, about 30 s, it resets the connector and stops waiting. It returns at once when
	 * there is no connector.
	 */
	private void waitForGattIdle() {
		int maxCounter = 300; // ~30 seconds
		while (gattConnector != null && gattConnector.getConnecting().get()) {
			gattConnector.pause();
			try {
				Thread.sleep(100);
				if (--maxCounter <= 0) {
					Plog.w("Gatt connector seems to have gotten stuck! Time to reset!");
					gattConnector.reset();
					break;
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				Plog.e("Exception while sleeping during suspension - " + ex.getMessage());
			}
		}
	}

	@Override
	public void onComplete() {

	}

	/**
	 * Blocks until the connector is idle, or has been reset, before announcing the stop; null
	 * serves as the Kotlin Unit result.
	 */
	private Unit onScanCycleEnd() {
		Plog.v("Scan cycle end initialized");
		waitForGattIdle();
		advertise(Listener::onScanStop);
		Plog.v("Scan cycle end completed");
		return null;
	}

	/**
	 * Resumes a connector that waitForGattIdle may have paused at the end of the previous cycle.
	 */
	private Unit onScanCycleStart() {
		Plog.v("Scan cycle started");
		if (gattConnector != null) {
			gattConnector.resume();
		}
		advertise(Listener::onScanStart);
		return null;
	}

	public void onGattReadStart() {

	}

	@Override
	public void onGattReadSuccess(BleDevice device) {
		advertise(Listener::onConnectionSuccess);
		// Reports a fresh detection using the RSSI already stored on the device.
		notifyDetection(device.detect(device.rssi));
	}

	@Override
	public void onGattReadError() {
		advertise(Listener::onConnectionError);
	}

	/**
	 * compareAndSet lets only one caller through, and a failed init clears the flag so that start
	 * can be retried.
	 */
	public void start() {
		Plog.i("======= START =======");
		if (!running.compareAndSet(false, true)) {
			Plog.i("Already started!");
			return;
		}
		if (!initBluetooth()) {
			Plog.e("Failed to init - cannot start");
			running.set(false);
			return;
		}
		startScanning();
	}

	/**
	 * Restarts scanning so the new intervals and filters take effect. When the scanner is not
	 * running, the new settings are kept for the next start.
	 */
	public void updateSettings(BleConfig config) {
		// Even when the scanner is not running, stopScanning unregisters the old request and stops
		// the old cycle; the new cycle starts only on the next start.
		if (gattConnector != null) {
			gattConnector.setConfig(config);
		}
		this.config = config;
		stopScanning();
		scanCycle = newScanCycle();
		if (running.get()) {
			startScanning();
		}
	}

	public void stop() {
		Plog.i("_______ STOP _______");
		if (!running.compareAndSet(true, false)) {
			Plog.i("Already stopped!");
			return;
		}
		// Waits for any in-progress GATT connection to finish, or for the connector to be reset,
		// before unregistering from the scheduler.
		waitForGattIdle();
		stopScanning();
	}

}
