/*
 * Advertises this device as an iBeacon over Bluetooth LE. Native code computes the major and minor
 * values and the measured power from the device id and phone model. start() resolves the Bluetooth
 * manager, adapter and LE advertiser, then starts a Scheduler. That Scheduler is given the two
 * periods from AdvertiserConfig and the onStartRequested and onStopRequested callbacks, which
 * begin and end the actual advertisement. advertisingStarted guards start() and stop(), while
 * advertising guards a single startAdvertising attempt and is cleared on every failure or stop.
 * Listeners added through addListener receive start, stop, success and error events through a
 * PTRAdvertiserImpl, and setDeviceId must be called before start().
 */
package com.brabevel.core.interaction.ble.advertiser;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brabevel.core.interaction.ble.schedule.Scheduler;
import com.brabevel.core.interaction.ble.model.AdvertiserConfig;

import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.PTRAdvertiserImpl;

import kotlin.Unit;

import java.util.concurrent.atomic.AtomicBoolean;

public class BleDeviceAdvertiser {
   private AdvertiseCallback advertiseCallback;
   private BluetoothLeAdvertiser leAdvertiser;
   private BluetoothAdapter bluetoothAdapter;
   private BluetoothManager bluetoothManager;
   private Context context;
   private AdvertiserConfig config;
   private String deviceId;
   /**
    * True from a claimed startAdvertising attempt until setup fails, the system reports a start
    * failure, or advertising stops.
    */
   private final AtomicBoolean advertising = new AtomicBoolean(false);
   /**
    * True while start() has taken effect and stop() has not; it keeps start and stop from acting
    * twice.
    */
   private final AtomicBoolean advertisingStarted = new AtomicBoolean(false);
   /**
    * Set on each stop of the advertisement, so that the next start request fetches the adapter and
    * advertiser again.
    */
   private final AtomicBoolean needsReinitialize = new AtomicBoolean(false);
   private final PTRAdvertiserImpl<BleDeviceAdvertiser.Listener> advertiserCallbacks = new PTRAdvertiserImpl<>();
   /**
    * Stays 0 until start() fills it from native code for Build.MODEL. It feeds both the
    * major/minor computation and the last beacon byte.
    */
   private int measuredPower = 0;
   private Scheduler scheduler;

   static {
      // Loads the native library behind the two native methods. It runs once, when the class is
      // initialized, before any instance exists.
      System.loadLibrary("multiplatform");
   }

   public BleDeviceAdvertiser(Context context, AdvertiserConfig config) {
      this.context = context;
      this.config = config;
      // Config periods are in seconds; the scheduler takes milliseconds, so 30 s active becomes
      // 30000 and 1.5 s becomes 1500.
      this.scheduler = new Scheduler("BleDeviceAdvertiser", (long) (config.activePeriodSeconds * 1000L), (long) (config.idlePeriodSeconds * 1000L),
            () -> this.onStartRequested(), () -> this.onStopRequested());
   }

   /**
    * Synchronized so that overlapping start requests run one at a time. Listeners get
    * onAdvertiserStart before the flag check, even when advertising is already on.
    */
   private synchronized void startAdvertising() {
      Plog.v("Starting BLE advertisement");
      this.advertiserCallbacks.advertise(Listener::onAdvertiserStart);
      // Claims the flag. Each path below that cannot start resets it, so a later request can try
      // again.
      if(!this.advertising.compareAndSet(false, true)) {
         Plog.i("Already advertising, won't attempt to advertise");
      } else {
         AdvertiseSettings settings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(true)
               .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW).build();
         // The maximum length is only logged. getLeMaximumAdvertisingDataLength needs API 26 (O),
         // so older devices log 0.
         int maxDataLength = 0;
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            maxDataLength = this.bluetoothAdapter.getLeMaximumAdvertisingDataLength();
         }
         Plog.d("Max data length (" + maxDataLength + ")");
         byte[] beaconData = this.buildBeaconData(this.deviceId, this.config.uuid, this.measuredPower);
         if(beaconData == null) {
            Plog.e("Cannot produce beacon data - will NOT advertise");
            this.advertising.set(false);
         } else if(this.leAdvertiser == null) {
            Plog.e("BleAdvertiser is null. Can't advertise");
            this.advertising.set(false);
         } else {
            // 76 (0x004C) is the manufacturer id carried by iBeacon frames
            AdvertiseData data = new AdvertiseData.Builder().setIncludeDeviceName(false).addManufacturerData(76, beaconData).build();
            AdvertiseCallback callback = this.getAdvertiseCallback();
            // The outcome arrives later in the callback; advertising stays true until
            // onStartFailure clears it.
            this.leAdvertiser.startAdvertising(settings, data, callback);
         }
      }
   }

   /**
    * These two static accessors let the anonymous AdvertiseCallback reach this instance's
    * listeners and advertising flag.
    */
   public static PTRAdvertiserImpl<BleDeviceAdvertiser.Listener> getCallbacks(BleDeviceAdvertiser advertiser) {
      return advertiser.advertiserCallbacks;
   }

   public static String getErrorMessage(int errorCode) {
      return describeErrorCode(errorCode);
   }

   /**
    * An empty or null deviceId aborts without telling listeners, while a Bluetooth setup failure
    * sends onAdvertiseError. Both release advertisingStarted so that start() can be retried.
    */
   public void start() {
      if(!this.advertisingStarted.compareAndSet(false, true)) {
         Plog.v("Already started!");
      } else if(!this.initBluetooth()) {
         Plog.e("Cannot start");
         this.advertisingStarted.set(false);
         this.advertiserCallbacks.advertise(Listener::onAdvertiseError);
      } else {
         if(TextUtils.isEmpty(this.deviceId)) {
            Plog.w("DeviceID is not available. Won't start advertising");
            this.advertisingStarted.set(false);
         } else {
            this.measuredPower = getMeasuredPower0(Build.MODEL);
            this.scheduler.prepare();
            Scheduler scheduler = this.scheduler;
            synchronized (scheduler) {
               scheduler.start();
            }

         }
      }
   }
   private native int getMajorMinorForDeviceIdAndRssiAtOneMeter0(String deviceId, int rssiAtOneMeter);

   private native int getMeasuredPower0(String deviceModel);

   /**
    * stop() runs while the old scheduler is still referenced, so that scheduler is the one
    * stopped. start() then runs with the new periods even if the advertiser was stopped before
    * this call; in that case stop() only logs.
    */
   public void updateConfiguration(AdvertiserConfig config) {
      this.config = config;
      this.stop();
      this.scheduler = new Scheduler("BleDeviceAdvertiser", (long) (config.activePeriodSeconds * 1000L), (long) (config.idlePeriodSeconds * 1000L),
            () -> this.onStartRequested(), () -> this.onStopRequested());
      this.start();
   }

   public void addListener(BleDeviceAdvertiser.Listener listener) {
      this.advertiserCallbacks.addListener(listener);
   }

   /**
    * Maps the five AdvertiseCallback failure constants to text; any other code gives "Unknown".
    */
   private static String describeErrorCode(int errorCode) {
      String description;
      if(errorCode != AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
         if(errorCode != AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
            if(errorCode != AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
               if(errorCode != AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR) {
                  if(errorCode != AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                     description = "Unknown";
                  } else {
                     description = "Unsupported";
                  }
               } else {
                  description = "Internal error";
               }
            } else {
               description = "Already started";
            }
         } else {
            description = "Too many advertisers";
         }
      } else {
         description = "Data too large";
      }

      return description;
   }

   public static AtomicBoolean getAdvertisingFlag(BleDeviceAdvertiser advertiser) {
      return advertiser.advertising;
   }

   /**
    * The native result packs major into the high 16 bits and minor into the low 16; for example,
    * 0x00010002 gives major 1 and minor 2.
    */
   private byte[] buildBeaconData(String deviceId, String uuidString, int measuredPower) {
      int majorMinor = getMajorMinorForDeviceIdAndRssiAtOneMeter0(deviceId, measuredPower);
      short major = (short)(majorMinor >>> 16);
      short minor = (short)(majorMinor & '\uffff');
      StringBuilder message = new StringBuilder();
      message.append("Device id: ");
      message.append(deviceId);
      message.append(" -> ");
      message.append(major);
      message.append('_');
      message.append(minor);
      Plog.d(message.toString());
      // A standard 36-character UUID loses its four dashes, leaving 32 hex digits that become 16
      // bytes. A shorter string is rejected, and only the first 16 bytes of a longer one are used.
      uuidString = uuidString.replaceAll("-", "");
      byte[] uuidBytes = this.hexToBytes(uuidString);
      // The frame is 23 bytes. Two header bytes come first, and the second, 21, is the count of
      // the rest: 16 UUID, 2 major, 2 minor and 1 power byte. Major and minor are written high
      // byte first. Measured power is cut to one byte, so -59 is sent as 0xC5.
      if(uuidBytes.length < 16) {
         StringBuilder error = new StringBuilder();
         error.append("UUID {");
         error.append(uuidString);
         error.append("} is invalid. Cannot advertise.");
         Plog.e(error.toString());
         return null;
      } else {
         // iBeacon layout: type, length, proximity UUID, major, minor, measured power
         return new byte[]{2, 21, uuidBytes[0], uuidBytes[1], uuidBytes[2], uuidBytes[3], uuidBytes[4], uuidBytes[5], uuidBytes[6], uuidBytes[7], uuidBytes[8], uuidBytes[9], uuidBytes[10], uuidBytes[11], uuidBytes[12], uuidBytes[13], uuidBytes[14], uuidBytes[15], (byte)(major >>> 8), (byte)major, (byte)(minor >>> 8), (byte)minor, (byte)measuredPower};
      }
   }

   /**
    * Called through the scheduler. It goes through startIfBluetoothEnabled so that a disabled
    * adapter or a pending re-initialization is handled before starting.
    */
   private Unit onStartRequested() {
      Plog.v("Starting advertising");
      this.startIfBluetoothEnabled();
      return null;
   }

   /**
    * Each pair of hex digits becomes one byte, high digit first: "4c" gives (4 << 4) + 12 = 76.
    */
   private byte[] hexToBytes(String hex) {
      int length = hex.length();
      byte[] ret = new byte[length / 2];
      for (int b = 0; b < length; b += 2) {
         ret[b / 2] = (byte) ((Character.digit(hex.charAt(b), 16) << 4)
                 + Character.digit(hex.charAt(b + 1), 16));
      }
      return ret;
   }

    /**
     * Each of the three lookups can fail and return false. needsReinitialize is cleared only when
     * all three succeed, so a failed retry is tried again at the next start request. A security or
     * other exception is logged and also returns false.
     */
    private boolean initBluetooth() {
        try {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Plog.e("Cannot access BT Service");
                return false;
            }
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                Plog.e("Cannot access BT adapter");
                return false;
            }
            leAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            if (leAdvertiser == null) {
                Plog.e("Cannot access BT advertiser");
                return false;
            }
            needsReinitialize.set(false);
            return true;
        } catch (SecurityException e) {
            Plog.e("Security exception while setting up advertiser - "
                    + e.getMessage());
        } catch (Exception e) {
            Plog.e("Exception while setting up advertiser - " + e.getMessage());
        }
        return false;
    }

    private void startIfBluetoothEnabled() {
        // Uses the adapter stored by start(). When Bluetooth is off this only logs and sends no
        // listener event; the next start request checks again.
        if (!bluetoothAdapter.isEnabled()) {
            Plog.e("Bluetooth is turned off!");
        } else {
            // stopAdvertisingInternal sets this flag, so each start request after a stop fetches
            // the manager, adapter and advertiser again. A failure there is reported as
            // onAdvertiseError.
            if (needsReinitialize.get()) {
                if (!initBluetooth()) {
                    Plog.e("Cannot re-initialize bluetooth peripheral.");
                    advertiserCallbacks.advertise(Listener::onAdvertiseError);
                    return;
                }
            }
            startAdvertising();
        }
    }
   /**
    * Only the first stop after a successful start acts; it halts the scheduler first, then the
    * advertisement.
    */
   public void stop() {
      if(!this.advertisingStarted.compareAndSet(true, false)) {
         Plog.v("Already stopped");
      } else {
         this.scheduler.stop();
         this.advertising.set(false);
         this.stopAdvertisingInternal();
      }
   }

   public void removeListener(BleDeviceAdvertiser.Listener listener) {
      this.advertiserCallbacks.removeListener(listener);
   }

   public void setDeviceId(String deviceId) {
      this.deviceId = deviceId;
   }

   /**
    * Android matches stopAdvertising against the callback that was passed to startAdvertising, so
    * the cached callback must be used here. If none was ever created, no advertisement was started
    * with it. Listeners get onAdvertiserStop either way.
    */
   private void stopAdvertisingInternal() {
      BluetoothLeAdvertiser advertiser = this.leAdvertiser;
      if(advertiser != null) {
         AdvertiseCallback callback = this.advertiseCallback;
         if(callback != null) {
            advertiser.stopAdvertising(callback);
            Plog.v("Stopping iBeacon advertisement");
         } else {
            Plog.w("Callback (iBeacon) is null. Can't stop advertisement");
         }
      }

      this.advertising.set(false);
      this.needsReinitialize.set(true);
      this.advertiserCallbacks.advertise(Listener::onAdvertiserStop);
   }

   private Unit onStopRequested() {
      Plog.v("Stopping advertising");
      this.stopAdvertisingInternal();
      return null;
   }

   /**
    * The callback is created once and reused, so that start and stop always pass the same object.
    */
   private AdvertiseCallback getAdvertiseCallback() {
      AdvertiseCallback callback = this.advertiseCallback;
      if(callback != null) {
         return callback;
      } else {
         callback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
               super.onStartFailure(errorCode);
               StringBuilder message = new StringBuilder();
               message.append("Failed to advertise (iBeacon) (");
               message.append(BleDeviceAdvertiser.getErrorMessage(errorCode));
               message.append(")");
               Plog.e(message.toString());
               // Clearing the flag lets the next start request try again.
               BleDeviceAdvertiser.getAdvertisingFlag(BleDeviceAdvertiser.this).set(false);
               BleDeviceAdvertiser.getCallbacks(BleDeviceAdvertiser.this).advertise(Listener::onAdvertiseError);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settings) {
               super.onStartSuccess(settings);
               Plog.v("Began to advertise (iBeacon)");
               // Success leaves advertising true, so later start requests log and skip until the
               // advertisement is stopped.
               BleDeviceAdvertiser.getCallbacks(BleDeviceAdvertiser.this).advertise(Listener::onAdvertiseSuccess);
            }
         };
         this.advertiseCallback = callback;
         return this.advertiseCallback;
      }
   }

    /**
     * onAdvertiserStart fires on each startAdvertising call and onAdvertiserStop on each internal
     * stop. onAdvertiseSuccess and onAdvertiseError report the result of setup and of the system
     * start call.
     */
    public interface Listener {
        void onAdvertiseError();
        void onAdvertiseSuccess();
        void onAdvertiserStart();
        void onAdvertiserStop();
    }
}
