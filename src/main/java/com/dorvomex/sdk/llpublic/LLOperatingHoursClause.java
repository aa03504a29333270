/*
 * Read-only public wrapper over an internal OperatingHoursClause that forwards every getter
 * unchanged. It exposes the day, the start and end times both as hour and minute integers and as
 * strings, and an hours string.
 */
package com.dorvomex.sdk.llpublic;

import com.dorvomex.sdk.llprivate.OperatingHoursClause;

public final class LLOperatingHoursClause {
    private final OperatingHoursClause operatingHoursClause;

    public LLOperatingHoursClause(OperatingHoursClause operatingHoursClause) {
        this.operatingHoursClause = operatingHoursClause;
    }

    public final String getDay() {
        return this.operatingHoursClause.getDay();
    }

    /**
     * Hour and minute come as separate ints. Their range is whatever the wrapped clause holds,
     * since nothing here checks or converts them.
     */
    public final int getEndHour() {
        return this.operatingHoursClause.getEndHour();
    }

    public final int getEndMinute() {
        return this.operatingHoursClause.getEndMinute();
    }

    public final String getEndTime() {
        return this.operatingHoursClause.getEndTime();
    }

    public final String getHours() {
        return this.operatingHoursClause.getHours();
    }

    public final int getStartHour() {
        return this.operatingHoursClause.getStartHour();
    }

    public final int getStartMinute() {
        return this.operatingHoursClause.getStartMinute();
    }

    public final String getStartTime() {
        return this.operatingHoursClause.getStartTime();
    }
}
