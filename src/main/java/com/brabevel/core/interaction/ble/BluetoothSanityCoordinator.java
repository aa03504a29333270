/*
 * Tracks the health of Bluetooth scanning and advertising across periods, and raises a bad-state
 * or restored event through its listener base class. During a period, callers feed it counts
 * through onScanResult, onConnectionQueued and onGattConnectionSucceeded, and an advertisement
 * failure through markAdvertisementFailed. onScanStopped and onAdvertisementStarted then judge the
 * period that just ended. Each clears that period's counters or flag and updates a
 * consecutive-failure count. When the count reaches the threshold read from the current
 * configuration, the matching bad-state flag is set and ScanBadStateNotifier or
 * AdvertiseBadStateNotifier is passed to AsyncDispatch.dispatch. The first passing check after
 * that dispatches the matching restored notifier.
 */
package com.brabevel.core.interaction.ble;

import com.brabevel.core.util.TextBuilders;
import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.configuration.InteractionManagerConfiguration;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.PTRAdvertiserImpl;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class BluetoothSanityCoordinator extends PTRAdvertiserImpl<BluetoothSanityCoordinator.Listener> {
   /**
    * These three per-scan-period counts are read and zeroed by checkScanSanity on each
    * onScanStopped.
    */
   private final AtomicInteger successfulConnectionCount;
   private final AtomicInteger queuedConnectionCount;
   private final AtomicInteger scanResultCount;
   private final AtomicInteger failedGattConnectionCount;
   /**
    * Counts consecutive failed scan checks; it is zeroed by a passing check and again when it
    * reaches the threshold.
    */
   private final AtomicInteger scanSanityFailureCount;
   /**
    * Counts consecutive failed advertisement checks; only a passing check zeroes it.
    */
   private final AtomicInteger advertisementSanityFailureCount;
   /**
    * True from a bad-state dispatch until the next passing check; only that transition sends a
    * restored event.
    */
   private final AtomicBoolean advertisementBadState;
   /**
    * Set by markAdvertisementFailed during a period, then read and cleared at the next
    * onAdvertisementStarted.
    */
   private final AtomicBoolean advertisementFailed;
   private final AtomicBoolean scanBadState;
   private InteractionManagerConfiguration configuration;

   public BluetoothSanityCoordinator(InteractionManagerConfiguration interactionManagerConfiguration) {
      super();
      Intrinsics.checkNotNullParameter(interactionManagerConfiguration, "interactionManagerConfiguration");
      this.configuration = interactionManagerConfiguration;
      this.scanResultCount = new AtomicInteger(0);
      this.queuedConnectionCount = new AtomicInteger(0);
      this.successfulConnectionCount = new AtomicInteger(0);
      this.scanSanityFailureCount = new AtomicInteger(0);
      this.failedGattConnectionCount = new AtomicInteger(0);
      this.advertisementFailed = new AtomicBoolean(false);
      this.advertisementSanityFailureCount = new AtomicInteger(0);
      this.scanBadState = new AtomicBoolean(false);
      this.advertisementBadState = new AtomicBoolean(false);
   }

   private final void checkScanSanity() {
      // The counts are read before resetScanCounters zeroes them, so the next period starts at
      // zero even when this check returns early.
      int successfulConnections = this.successfulConnectionCount.get();
      int queuedConnections = this.queuedConnectionCount.get();
      int scanResults = this.scanResultCount.get();
      this.resetScanCounters();
      // A period with no scan results at all fails, whatever the connection counts.
      if(scanResults == 0) {
         Plog.w("There is no scan result in last period. Something is wrong. Record sanity check failure");
         this.recordScanSanityFailure();
         return;
      }

      Plog.v("Successful connection count is " + successfulConnections);
      Plog.v("Queued device count is " + queuedConnections);
      // Example: 4 queued and 0 successful fails; 4 queued and 1 successful passes; 0 queued only
      // logs and passes, because there was nothing to connect to.
      if(queuedConnections == 0) {
         Plog.i("There are no new and interesting devices around!");
      } else if(successfulConnections == 0) {
         Plog.w(queuedConnections + " interesting queued devices but no successful connection. Record sanity check failure");
         this.recordScanSanityFailure();
         return;
      }

      // The flag is tested before it is cleared, so a run of passing checks dispatches restored
      // only once.
      if(this.scanBadState.get()) {
         Plog.v("Previous scan sanity check failed. Now restored. Sending bad bluetooth state restored event");
         AsyncDispatch.dispatch(this, ScanRestoredNotifier.INSTANCE);
      }

      this.scanBadState.set(false);
      this.scanSanityFailureCount.set(0);
   }

   private final void recordScanSanityFailure() {
      // The threshold is read on each failure, so setConfiguration takes effect at the next check.
      // With threshold 3, failures 1 and 2 only log; the third sets scanBadState, zeroes the count
      // and dispatches. Because the count restarts at zero, three more failures dispatch again. A
      // threshold of 1 or less dispatches on every failure.
      if(this.scanSanityFailureCount.incrementAndGet() >= this.configuration.getDeviceScannerSanityCycleThresholdAndroid()) {
         StringBuilder message = TextBuilders.startingWith("Sanity check failed ");
         message.append(this.scanSanityFailureCount.get());
         message.append(" times consecutively. Firing bluetooth bad state event");
         Plog.w(message.toString());
         this.scanBadState.set(true);
         this.scanSanityFailureCount.set(0);
         AsyncDispatch.dispatch(this, ScanBadStateNotifier.INSTANCE);
      } else {
         StringBuilder message = TextBuilders.startingWith("Sanity check failed ");
         message.append(this.scanSanityFailureCount.get());
         message.append(" times consecutively, but it's below threshold [");
         message.append(this.configuration.getDeviceScannerSanityCycleThresholdAndroid());
         message.append(']');
         Plog.i(message.toString());
      }
   }

   private final void resetScanCounters() {
      this.successfulConnectionCount.set(0);
      this.queuedConnectionCount.set(0);
      this.scanResultCount.set(0);
   }

   private final void checkAdvertisementSanity() {
      // Captures whether markAdvertisementFailed was called since the last check before
      // resetAdvertisementPeriod clears the flag.
      AtomicBoolean failedFlag = this.advertisementFailed;
      boolean succeeded;
      if(!failedFlag.get()) {
         succeeded = true;
      } else {
         succeeded = false;
      }

      this.resetAdvertisementPeriod();
      if(succeeded) {
         Plog.v("Advertisement sanity check is successful.");
         if(this.advertisementBadState.get()) {
            Plog.v("Previous advertisement sanity check failed. Now resorted. Sending bad bluetooth state is restored");
            AsyncDispatch.dispatch(this, AdvertiseRestoredNotifier.INSTANCE);
         }

         this.advertisementBadState.set(false);
         this.advertisementSanityFailureCount.set(0);
      } else {
         this.recordAdvertisementSanityFailure();
      }
   }

   private final void recordAdvertisementSanityFailure() {
      // The count is not zeroed here, unlike the scan path. With threshold 2, the second failure
      // and every later consecutive failure each set the bad state and dispatch, until a check
      // passes.
      if(this.advertisementSanityFailureCount.incrementAndGet() >= this.configuration.getDeviceAdvertiseSanityCycleThresholdAndroid()) {
         StringBuilder message = TextBuilders.startingWith("Advertisement sanity check failed ");
         message.append(this.advertisementSanityFailureCount.get());
         message.append(" times consecutively. Firing bluetooth bad state event");
         Plog.w(message.toString());
         this.advertisementBadState.set(true);
         AsyncDispatch.dispatch(this, AdvertiseBadStateNotifier.INSTANCE);
      } else {
         StringBuilder message = TextBuilders.startingWith("Advertisement sanity check failed ");
         message.append(this.advertisementSanityFailureCount.get());
         message.append(" times consecutively, but it's below threshold ");
         message.append(this.configuration.getDeviceAdvertiseSanityCycleThresholdAndroid());
         Plog.w(message.toString());
      }
   }

   // Clears the per-period failure flag; the consecutive failure count is kept across periods
   private final void resetAdvertisementPeriod() {
      this.advertisementFailed.set(false);
   }

   public final void onScanStarted() {
      Plog.v("Bluetooth Scan started");
   }

   /**
    * Replaces the source of both thresholds; the failure counts already built up are kept.
    */
   public final void setConfiguration(InteractionManagerConfiguration configuration) {
      Intrinsics.checkNotNullParameter(configuration, "<set-?>");
      this.configuration = configuration;
   }

   /**
    * Ending a scan period triggers the scan check, so all counts gathered since the previous stop
    * are judged together.
    */
   public final void onScanStopped() {
      Plog.v("Bluetooth Scan stopped");
      this.checkScanSanity();
   }

   /**
    * The advertisement check runs when a new advertisement starts, and it judges the period that
    * came before.
    */
   public final void onAdvertisementStarted() {
      Plog.v("Bluetooth Advertisement started");
      this.checkAdvertisementSanity();
   }

   public final void onAdvertisementStopped() {
      Plog.v("Bluetooth advertisement stopped");
   }

   /**
    * Clearing the flag mid-period makes the next check pass unless markAdvertisementFailed is
    * called again.
    */
   public final void clearAdvertisementFailure() {
      this.advertisementFailed.set(false);
   }

   public final void markAdvertisementFailed() {
      this.advertisementFailed.set(true);
   }

   public final void onScanResult() {
      StringBuilder message = new StringBuilder();
      message.append("Bluetooth scan count is ");
      message.append(this.scanResultCount.incrementAndGet());
      Plog.v(message.toString());
   }

   public final void onConnectionQueued() {
      StringBuilder message = new StringBuilder();
      message.append("Queued connection count is ");
      message.append(this.queuedConnectionCount.incrementAndGet());
      Plog.v(message.toString());
   }

   public final void onGattConnectionSucceeded() {
      StringBuilder message = new StringBuilder();
      message.append("Successful GATT connection count is ");
      message.append(this.successfulConnectionCount.incrementAndGet());
      Plog.v(message.toString());
   }

   public final void onGattConnectionFailed() {
      StringBuilder message = new StringBuilder();
      message.append("Failed Gatt connection count is ");
      message.append(this.failedGattConnectionCount.incrementAndGet());
      Plog.v(message.toString());
   }
    /**
     * Scan and advertisement events both map onto these two callbacks, so a listener cannot tell
     * which check changed state.
     */
    public interface Listener {
        void onBluetoothBadStateRestored();
        void onBluetoothEnteredBadState();
    }
}
