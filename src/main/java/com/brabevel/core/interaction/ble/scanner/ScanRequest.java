package com.brabevel.core.interaction.ble.scanner;

import android.bluetooth.le.ScanFilter;

import java.util.List;

/**
 * A scan in periods: scan for {@code scanMillis}, pause for {@code pauseMillis}, again and again,
 * for the advertisements the filters let through.
 */
public final class ScanRequest {

    public final long pauseMillis;
    public final long scanMillis;
    public final List<ScanFilter> filters;

    /**
     * Both durations are in milliseconds and go to the Scheduler unchecked; the filters are passed
     * to startScan unchanged.
     */
    public ScanRequest(long pauseMillis, long scanMillis, List<ScanFilter> filters) {
        this.pauseMillis = pauseMillis;
        this.scanMillis = scanMillis;
        this.filters = filters;
    }
}
