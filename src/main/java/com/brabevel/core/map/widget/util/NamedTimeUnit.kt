/*
 * Formats a duration given in seconds as readable text such as "1 day, 1 h, 1 min, 1 sec". The
 * companion function splits the seconds into fixed-length units from years down to seconds, wraps
 * each count in a NamedTimeUnit, and joins the non-zero ones in descending order with ", ". Each
 * NamedTimeUnit renders itself as its count followed by a unit name. Years, months, weeks and days
 * get singular or plural names, while hours, minutes and seconds use fixed abbreviations.
 */
package com.brabevel.core.map.widget.util

import android.content.Context
import com.brabevel.core.R

data class NamedTimeUnit(val numberOfUnits: Long, val unitType: Companion.UnitType) {

    /**
     * A singular name is used only when the count is exactly 1, so 0 or 2 both give the plural;
     * the hour, minute and second labels never change with the count.
     */
    private fun getUnitName(): String {
        val unitTypeString: String
        when (unitType) {
            UnitType.YEAR -> {
                unitTypeString = if (numberOfUnits == 1L) {
                    "year"
                } else {
                    "years"
                }
            }
            UnitType.MONTH -> {
                unitTypeString = if (numberOfUnits == 1L) {
                    "month"
                } else {
                    "months"
                }
            }
            UnitType.WEEK -> {
                unitTypeString = if (numberOfUnits == 1L) {
                    "week"
                } else {
                    "weeks"
                }
            }
            UnitType.DAY -> {
                unitTypeString = if (numberOfUnits == 1L) {
                    "day"
                } else {
                    "days"
                }
            }
            UnitType.HOUR -> {
                unitTypeString = "h"
            }
            UnitType.MINUTE -> {
                unitTypeString = "min"
            }
            UnitType.SECOND -> {
                unitTypeString = "sec"
            }
        }
        return unitTypeString
    }

    fun convertToString(): String = "$numberOfUnits ${getUnitName()}"

    /**
     * Only positive counts are treated as present, so a negative count would be skipped by the
     * formatter just like zero.
     */
    fun isNotZero(): Boolean = numberOfUnits > 0

    companion object {
        enum class UnitType {
            YEAR,
            MONTH,
            WEEK,
            DAY,
            HOUR,
            MINUTE,
            SECOND,
        }

        /**
         * Example: 90061 seconds is 86400 + 3600 + 60 + 1, giving "1 day, 1 h, 1 min, 1 sec", or
         * just "1 day" when showOnlyLargestDuration is true.
         */
        fun convertSecondsToDurationString(context: Context, duration: Long, showOnlyLargestDuration: Boolean): String {
            // Zero and negative inputs also take this branch, so the breakdown below always sees
            // at least one full minute and produces at least one non-zero unit; leftover seconds
            // still show, e.g. 61 gives "1 min, 1 sec".
            if (duration < 60) {
                return context.getString(R.string.less_than_1_min)
            }

            val totalTimeMs = duration * 1000
            val minToMs = 1000 * 60
            val hourToMs = minToMs * 60.toLong()
            val dayToMs = hourToMs * 24.toLong()
            val weekToMs = dayToMs * 7.toLong()
            // Months are a flat 30 days and years 365, so 364 days becomes "12 months, 4 days"
            // rather than a year.
            val monthToMs = dayToMs * 30.toLong()
            val yearToMs = dayToMs * 365.toLong()

            var timeRemainderMs = totalTimeMs

            // Units must be taken from largest to smallest: each division keeps the whole units
            // and the remainder passes to the next smaller one.
            val years = timeRemainderMs / yearToMs
            timeRemainderMs %= yearToMs
            val months = timeRemainderMs / monthToMs
            timeRemainderMs %= monthToMs
            val weeks = timeRemainderMs / weekToMs
            timeRemainderMs %= weekToMs
            val days = timeRemainderMs / dayToMs
            timeRemainderMs %= dayToMs
            val hours = timeRemainderMs / hourToMs
            timeRemainderMs %= hourToMs
            val minutes = timeRemainderMs / minToMs
            timeRemainderMs %= minToMs
            val seconds = timeRemainderMs / 1000

            val namedTimeUnits = listOf(
                NamedTimeUnit(years, UnitType.YEAR),
                NamedTimeUnit(months, UnitType.MONTH),
                NamedTimeUnit(weeks, UnitType.WEEK),
                NamedTimeUnit(days, UnitType.DAY),
                NamedTimeUnit(hours, UnitType.HOUR),
                NamedTimeUnit(minutes, UnitType.MINUTE),
                NamedTimeUnit(seconds, UnitType.SECOND),
            )

            // The first non-zero unit met is remembered, and because the list runs from years down
            // it is the largest unit present.
            var representedTimeString = ""
            var hasFoundNonZeroTimeUnit: NamedTimeUnit? = null
            namedTimeUnits.forEach {
                if (it.isNotZero()) {
                    if (hasFoundNonZeroTimeUnit == null) {
                        hasFoundNonZeroTimeUnit = it
                    }
                    if (representedTimeString.isEmpty()) {
                        representedTimeString = it.convertToString()
                    } else {
                        representedTimeString = "$representedTimeString, ${it.convertToString()}"
                    }
                }
            }
            // The fallback to the joined string only matters when no unit was non-zero, in which
            // case that string is empty.
            return if (showOnlyLargestDuration) {
                if (hasFoundNonZeroTimeUnit != null) {
                    hasFoundNonZeroTimeUnit!!.convertToString()
                } else {
                    representedTimeString
                }
            } else {
                representedTimeString
            }
        }
    }
}
