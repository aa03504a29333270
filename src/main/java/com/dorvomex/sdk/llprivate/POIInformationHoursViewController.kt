/*
 * Shows a POI's weekly opening hours either as a compressed row with today's hours or as an
 * expanded table with one row per day, switched by taps. populateWidgets reads the clause lists
 * and decides whether the expand arrow is shown. It then registers click listeners that flip
 * isExpanded and rerun populateWidgets, and loads whichever view isExpanded selects.
 * applyLLUITheme must be called first, because the loaders read the lateinit theme. The clauses
 * for each day are joined with newlines into one text block.
 */
package com.dorvomex.sdk.llprivate

import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorvomex.sdk.R

import java.util.Calendar
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

class POIInformationHoursViewController(private val parentViewGroup: ViewGroup)
{
    private lateinit var llUITheme: LLUITheme
    private val compressLayout: ConstraintLayout = parentViewGroup.findViewById(R.id.llPOIContentHoursCompressed)
    private val expandedLayout: TableLayout = parentViewGroup.findViewById(R.id.llPOIViewHoursExpandedTable)
    private val expandCollapseArrow: View = parentViewGroup.findViewById(R.id.llPOIDownArrowHoursRow)
    // Starts compressed and persists across re-population, so taps move between the two views.
    private var isExpanded: Boolean = false

    fun applyLLUITheme(llUITheme: LLUITheme) {
        this.llUITheme = llUITheme
    }

    private fun applyLLUIThemeHoursIcon()
    {
        applyLLUIThemeToImageView(llUITheme.globalPrimaryText, parentViewGroup.findViewById(R.id.llPOIOpeningHoursIcon))
    }

    private fun applyLLUIThemeDownArrowHours()
    {
        applyLLUIThemeToImageView(llUITheme.globalPrimaryText, parentViewGroup.findViewById(R.id.llPOIDownArrowHoursRow))
    }

    private fun applyLLUIThemeExpandedTextView(poiContentHoursTopDivider: View, poiContentHoursCompressedHoursTextView: TextView)
    {
        applyLLUIThemeToPOIInformationTextView(llUITheme, poiContentHoursTopDivider, poiContentHoursCompressedHoursTextView)
    }

    // Two days match only when both are non-null, have the same number of clauses and have equal
    // hours strings position by position; day names are not compared. Two empty lists match, and a
    // null on either side gives false. After the first mismatch, later clauses are not compared.
    private fun hoursEqual(day0: List<OperatingHoursClause>?, day1: List<OperatingHoursClause>?): Boolean
    {
        var equal = false
        if (day0 != null && day1 != null) {
            if (day0.size == day1.size) {
                equal = true
                for (i in day0.indices) {
                    if (equal) {
                        equal = day0.get(i).hours == day1.get(i).hours
                    }
                }
            }
        }
        return equal
    }

    private fun hoursSameAcrossAllDays(weeklyOperatingHours: List<List<OperatingHoursClause>>?): Boolean
    {
        var sameAcrossAllDays = true
        // Null, empty or one-day lists count as the same across all days. Otherwise each later day
        // is compared with day 0: [[9-5],[9-5],[]] gives false at the third day because the clause
        // counts differ.
        if (!(weeklyOperatingHours.isNullOrEmpty()) && 1 != weeklyOperatingHours.size) {
            val day0 = weeklyOperatingHours[0]
            for (i in 1 until weeklyOperatingHours.size) {
                if (sameAcrossAllDays) {
                    sameAcrossAllDays = hoursEqual(weeklyOperatingHours[i], day0)
                }
            }
        }
        return sameAcrossAllDays
    }

    private fun loadCompressView(uiHours: List<List<OperatingHoursClause>>) {
        val poiContentHoursTopDivider = parentViewGroup.findViewById<View>(R.id.llPOIViewHoursExpandedTableTopDivider)
        val poiContentHoursCompressedHoursTextView = parentViewGroup.findViewById<TextView>(R.id.llPOIHoursCompressed)
        applyLLUIThemeHoursIcon()
        applyLLUIThemeDownArrowHours()

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so index 0 is Sunday. uiHours must hold at
        // least currentDay entries or the lookup throws.
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        val uiHoursForCurrentDay = uiHours[currentDay - 1]

        /**
         * No hours for the current day: hide the compressed row
         */
        if (uiHoursForCurrentDay.isNotEmpty()) {
            // Example: clauses "9-12" and "13-17" render as two lines.
            val hoursText = StringBuilder()
            hoursText.append(uiHoursForCurrentDay[0].hours)
            for (i in 1 until uiHoursForCurrentDay.size) {
                hoursText.append("\n")
                hoursText.append(uiHoursForCurrentDay[i].hours)
            }
            poiContentHoursCompressedHoursTextView.text = hoursText
            applyLLUIThemeExpandedTextView(poiContentHoursTopDivider, poiContentHoursCompressedHoursTextView)
        } else {
            // populateWidgets sets this layout to VISIBLE just before calling here, so this GONE
            // takes effect.
            compressLayout.visibility = View.GONE
        }
    }

    private fun loadExpandedView(uiHours: List<List<OperatingHoursClause>>)
    {
        // Rows are rebuilt on every expansion, so the old rows are cleared first.
        expandedLayout.removeAllViews()
        /**
         * Check if all List<OperatingHours> is empty
         */
        var isAllEmpty = true
        for (i in uiHours.indices) {
            // Once a non-empty day is seen, the flag stays false.
            if (isAllEmpty) {
                isAllEmpty = uiHours[i].isEmpty()
            }
        }

        if (!isAllEmpty) {
            for (i in uiHours.indices) {
                val child = View.inflate(parentViewGroup.context, R.layout.ll_poi_view_hours_expanded, null)
                val tableRow = child as TableRow
                val poiContentHoursTopDivider = parentViewGroup.findViewById<View>(R.id.llPOIViewHoursExpandedTableTopDivider)
                val llPOIDayExpanded = tableRow.findViewById<TextView>(R.id.llPOIDayExpanded)
                val llPOIHoursExpanded = tableRow.findViewById<TextView>(R.id.llPOIHoursExpanded)
                applyLLUIThemeHoursIcon()
                // Empty days still get a row, which keeps the row index equal to the day index.
                // Their texts keep the layout's defaults.
                if (!uiHours[i].isEmpty()) {
                    // The day label comes from the first clause of that day.
                    val day = uiHours[i][0].day
                    val stringBuilder = StringBuilder()
                    stringBuilder.append(uiHours[i][0].hours)
                    for (j in 1 until uiHours[i].size) {
                        stringBuilder.append("\n")
                        stringBuilder.append(uiHours[i][j].hours)
                    }
                    llPOIHoursExpanded.text = stringBuilder
                    llPOIDayExpanded.text = day
                }
                applyLLUIThemeToViewBackgroundColor(llUITheme.globalPrimaryText, poiContentHoursTopDivider)
                // Row i is bold when it equals todaysDayOfWeekZeroBased(); all other rows are
                // regular.
                val labelFont: LLUIFont = if (todaysDayOfWeekZeroBased() == i) {
                    llUITheme.h2Bold
                } else {
                    llUITheme.h2Regular
                }
                applyLLUIThemeToTextView(labelFont, llUITheme.globalPrimaryText, llPOIHoursExpanded)
                applyLLUIThemeToTextView(labelFont, llUITheme.globalPrimaryText, llPOIDayExpanded)

                expandedLayout.addView(tableRow)
            }
        } else {
            // When every day is empty the table is hidden, overriding the VISIBLE set by
            // populateWidgets.
            expandedLayout.visibility = View.GONE
        }
    }

    fun populateWidgets(venue: Venue?, poi: POI) {
        // With no weekly hours, nothing is loaded or wired and the views keep their current state.
        val operatingHours = poi.weeklyOperatingHours ?: return
        val clauses = operatingHours.clauses
        // When all days share hours, expanding adds nothing, so the arrow is hidden but keeps its
        // space.
        if (hoursSameAcrossAllDays(clauses)) {
            expandCollapseArrow.visibility = View.INVISIBLE
        } else {
            expandCollapseArrow.visibility = View.VISIBLE
        }

        compressLayout.setOnClickListener(LLFaultTolerantClickListener {
            // With identical hours the compressed row never expands. isExpanded can only go back
            // to false here, and the call just re-renders.
            if (hoursSameAcrossAllDays(clauses)) {
                if (isExpanded) {
                    isExpanded = !isExpanded
                }
            } else {
                isExpanded = !isExpanded
            }
            // Rerunning populateWidgets replaces both listeners and reloads the chosen view from
            // the same clauses.
            populateWidgets(venue, poi)
        })
        expandedLayout.setOnClickListener(LLFaultTolerantClickListener {
            // Tapping the table always toggles, which from the expanded state returns to
            // compressed.
            isExpanded = !isExpanded
            populateWidgets(venue, poi)
        })
        // Visibilities are set before loading, so the GONE cases inside the loaders win.
        if (!isExpanded) {
            /**
             * Compressed View
             */
            compressLayout.visibility = View.VISIBLE
            expandedLayout.visibility = View.GONE
            loadCompressView(clauses)
        } else {
            /**
             * Expanded View
             */
            compressLayout.visibility = View.GONE
            expandedLayout.visibility = View.VISIBLE
            loadExpandedView(clauses)
        }
    }
}
