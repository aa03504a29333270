package com.dorvomex.sdk.llprivate

internal data class WeeklyOperatingHours (
    val clauses: List<List<OperatingHoursClause>>
) {
    override fun toString(): String {
        return weeklyOperatingHoursToString(this)
    }
}
