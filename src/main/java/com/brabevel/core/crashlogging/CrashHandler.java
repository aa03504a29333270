/*
 * Installs a process-wide uncaught-exception handler that collects CPU, memory, network and
 * Bluetooth state and hands it with the exception to native code. After that it either forwards
 * the throwable to the default handler that was set before it, or exits the process. start2 runs a
 * background thread that keeps repeating the install step. If another default handler replaces
 * this one, that handler is kept as the forwarding target and a new handler is put on top. The
 * watchdog thread and the crashing thread share the instance fields: the installed handler, the
 * previous handler and the hash of the last forwarded throwable.
 */
package com.brabevel.core.crashlogging;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class CrashHandler {

    private final Context context;

    /**
     * Holds the hash of the last throwable that was forwarded to the previous handler. While the
     * field still has this initial value, no throwable is treated as a repeat.
     */
    private Integer lastExceptionHash = -9991999;

    /**
     * This is the handler this object installed most recently. Its hashCode is compared with the
     * current default to decide whether to install again.
     */
    private Thread.UncaughtExceptionHandler pointrHandler;

    /**
     * This is the default handler found before this object's own was installed. New crashes are
     * forwarded to it.
     */
    private Thread.UncaughtExceptionHandler thirdPartyHandler;

    private static native void handleUncaughtException0(double freeMemoryRatio,
                                                        double consumedCPUPercentage,
                                                        String networkStatus,
                                                        String bluetoothStatus,
                                                        String exceptionName,
                                                        String exceptionMessage,
                                                        String exceptionStackTrace);

    public CrashHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Each call starts another watchdog thread, because nothing records that one is already
     * running.
     */
    public void start2 ()
    {
        startWatchdog();
    }

    private void startWatchdog() {
        // The thread never ends. The first 16 passes (i = 0 to 15) sleep 2 s each, and every later
        // pass sleeps 60 s. An interrupt only prints its trace, and the loop carries on.
        new Thread() {
            public void run() {
                for(int i = 0;;i++)
                {
                    installDefaultHandler(CrashHandler.this);
                    if (i > 15)
                    {
                        try {
                            sleep(1000 * 60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            sleep(1000 * 2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void installHandlerIfNotSet()
    {
        Plog.v("+ setDefaultUncaughtExceptionHandlerIfNotSet");
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

        if (currentHandler != null)
        {
            // Handlers are matched by hashCode, not by reference. If the hashes are equal, the
            // install is skipped and the previous handler stays as it is.
            if (pointrHandler != null && currentHandler.hashCode() == pointrHandler.hashCode())
            {
                Plog.v("We are the exc handler - nothing else to do");
                return;// We are already the exception handler - nothing else to do...
            }
            else
            {
                Plog.v("3rd party exc handler detected - keep reference");
                // keep the previous handler so crashes can be forwarded to it
                thirdPartyHandler = currentHandler;
            }
        }
        else
        {
            Plog.v("No default exc handler");
        }

        Plog.v("Now setting Pointr exc handler");
        // Each reinstall makes a new anonymous handler, so pointrHandler always points to the one
        // installed last.
        pointrHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {

                // The field is read once, so a reinstall by the watchdog during this call cannot
                // change which handler this crash is forwarded to.
                final Thread.UncaughtExceptionHandler thirdPartyExceptionHandler = thirdPartyHandler;

                boolean notifyPointr = true;
                boolean notifyOthers = false;

                final String exceptionName = e.getClass().getCanonicalName();
                final String exceptionMessage = e.getLocalizedMessage();
                final String exceptionStackTrace = TextUtils.join("\n", e.getStackTrace());

                if (thirdPartyExceptionHandler != null)
                {
                    int hash = e.hashCode();

                    // A throwable seen again by hash is not reported a second time. Because
                    // notifyOthers stays false, the process then exits. For example, a first call
                    // with hash 42 reports and forwards, and a second call with 42 goes straight
                    // to System.exit(1).
                    if (lastExceptionHash != -9991999 && lastExceptionHash == hash)
                    {
                        Plog.w("Exception was passed to other handler already");
                        notifyPointr = false;
                    }
                    else
                    {
                        Plog.v("New exception - pass to other handler");
                        notifyOthers = true;
                    }

                    lastExceptionHash = hash;
                }
                else
                {
                    // With no previous handler, the crash is reported and the process then exits.
                    Plog.e("There is no other crash handler");
                }

                if (notifyPointr)
                {
                    Plog.e("Exception trace start ***********************");
                    e.printStackTrace();
                    Plog.e("Exception trace end   ***********************");

                    // If /proc/stat cannot be read, this stays 0.
                    double totalCpuUsage = 0;

                    try {
                        RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
                        try {
                            String line = reader.readLine();
                            String[] params = line.split(" +");
                            // Reads the first /proc/stat line twice, 360 ms apart; field 4 (idle)
                            // is taken as the load value and fields 1, 2, 3, 5, 6, 7, 8 are
                            // summed. The value is the change in the sum divided by the change in
                            // sum plus load. For example, sums of 100 then 160 with load 50 then
                            // 90 give 60 / 100 = 0.6.
                            long loadFirst = Long.parseLong(params[4]);
                            long totalFirst = Long.parseLong(params[1]) + Long.parseLong(params[2]) + Long.parseLong(params[3]) + Long.parseLong(params[5]) + Long.parseLong(params[6]) + Long.parseLong(params[7]) + Long.parseLong(params[8]);
                            // The sleep runs on the crashing thread, so the report and the exit
                            // are delayed by about 360 ms.
                            Thread.sleep(360);
                            reader.seek(0);
                            line = reader.readLine();
                            String[] paramsSecond = line.split(" +");
                            long loadSecond = Long.parseLong(paramsSecond[4]);
                            long totalSecond = Long.parseLong(paramsSecond[1]) + Long.parseLong(paramsSecond[2]) + Long.parseLong(paramsSecond[3]) + Long.parseLong(paramsSecond[5]) + Long.parseLong(paramsSecond[6]) + Long.parseLong(paramsSecond[7]) + Long.parseLong(paramsSecond[8]);
                            // This is floating-point division, so if the two readings are equal
                            // the result is NaN rather than an exception.
                            totalCpuUsage = ((float)(totalSecond - totalFirst)) / ((totalSecond + loadSecond) - (totalFirst + loadFirst));
                        } finally {
                            reader.close();
                        }
                    } catch (IOException exc) {
                        Plog.w(exc.toString());
                    } catch (InterruptedException exc) {
                        // The interrupt flag is set again, and the CPU value stays at 0 or
                        // whatever was reached before the interrupt.
                        Thread.currentThread().interrupt();
                    }

                    // These are Runtime heap figures in bytes, not device RAM.
                    double freeMemReal = Runtime.getRuntime().freeMemory();
                    double totalMem = Runtime.getRuntime().totalMemory();
                    double usedMem = totalMem - freeMemReal;

                    double usedMemoryPercent;

                    // When total memory is 0, used memory is passed as is. Otherwise the result is
                    // a used-memory percentage.
                    if (totalMem == 0)
                    {// avoid dividing by zero
                        usedMemoryPercent = usedMem;
                    }
                    else
                    {
                        // For example, a total of 200 MB with 50 MB free gives 150 used, and 150 /
                        // 200 * 100 = 75.
                        usedMemoryPercent = usedMem / totalMem * 100;
                    }

                    boolean isNetworkConnected = false;
                    // This uses the Context given to the constructor. The handler relies on it
                    // being non-null when a crash happens.
                    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // A network that is still connecting is already reported as "Connected".
                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                        isNetworkConnected = true;
                    }

                    String bluetoothStatus = "Not Supported";

                    // Without Bluetooth support, the status stays "Not Supported" and the default
                    // adapter is never touched.
                    if (AsyncDispatch.isBluetoothSupported())
                    {
                        bluetoothStatus = BluetoothAdapter.getDefaultAdapter().isEnabled() ? "On" : "Off";
                    }

                    // Arguments go in the order of the parameters: memory ratio, CPU value.
                    reportCrash(
                            usedMemoryPercent,
                            totalCpuUsage,
                            isNetworkConnected ? "Connected" : "Disconnected",
                            bluetoothStatus,
                            exceptionName,
                            exceptionMessage,
                            exceptionStackTrace);
                }

                if (notifyOthers)
                {
                    // When forwarding, this handler does not exit; what happens next is up to the
                    // previous handler.
                    thirdPartyExceptionHandler.uncaughtException(t, e);
                }
                else
                {
                    Plog.v("The inevitable end has come, we're dying..");
                    // The process ends with status 1 whenever the throwable was not forwarded.
                    System.exit(1);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(pointrHandler);
    }

    /**
     * The watchdog uses this static entry point to run the install check on a given instance.
     */
    public static void installDefaultHandler (CrashHandler handler)
    {
        handler.installHandlerIfNotSet();
    }

    /**
     * This forwards the arguments unchanged to the native method, in the same order.
     */
    public static void reportCrash(double freeMemoryRatio,
                                   double consumedCPUPercentage,
                                   String networkStatus,
                                   String bluetoothStatus,
                                   String exceptionName,
                                   String exceptionMessage,
                                   String exceptionStackTrace)
    {
        handleUncaughtException0(freeMemoryRatio,
                consumedCPUPercentage,
                networkStatus,
                bluetoothStatus,
                exceptionName,
                exceptionMessage,
                exceptionStackTrace);
    }

    private Context getContext()
    {
        return context;
    }

}
