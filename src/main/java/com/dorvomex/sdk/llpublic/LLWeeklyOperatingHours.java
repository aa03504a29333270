/*
 * Wraps a WeeklyOperatingHours and shows its clauses as public LLOperatingHoursClause objects.
 * getClauses rebuilds the nested lists on every call, keeping their order. toString passes the
 * call to the wrapped object.
 */
package com.dorvomex.sdk.llpublic;

import kotlin.collections.CollectionsKt;

import com.dorvomex.sdk.llprivate.OperatingHoursClause;
import com.dorvomex.sdk.llprivate.WeeklyOperatingHours;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class LLWeeklyOperatingHours {
    private final WeeklyOperatingHours weeklyOperatingHours;

    public LLWeeklyOperatingHours(WeeklyOperatingHours weeklyOperatingHours) {
        this.weeklyOperatingHours = weeklyOperatingHours;
    }

    /**
     * The outer list has one inner list for each list from the wrapped object, with each clause
     * wrapped in the same position. Both levels are new ArrayLists, so adding to or removing from
     * the result does not change the lists of the wrapped object.
     */
    public final List<List<LLOperatingHoursClause>> getClauses() {
        final Iterable clauses = this.weeklyOperatingHours.getClauses();
        // collectionSizeOrDefault sizes each new list from the source size when the source is a
        // Collection, and uses 10 when it is not.
        final Collection list = new ArrayList(CollectionsKt.collectionSizeOrDefault(clauses, 10));
        final Iterator iterator = clauses.iterator();
        while (iterator.hasNext()) {
            final Iterable iterable = (List)iterator.next();
            final Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            final Iterator iterator2 = iterable.iterator();
            while (iterator2.hasNext()) {
                collection.add(new LLOperatingHoursClause((OperatingHoursClause)iterator2.next()));
            }
            list.add(collection);
        }
        return (List<List<LLOperatingHoursClause>>)list;
    }

    @Override
    public String toString() {
        return this.weeklyOperatingHours.toString();
    }
}
