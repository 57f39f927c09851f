package com.torrorix.timer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The executions computed by a scheduler over an interval, in date order (two tasks may share a
 * date).
 */
public class TaskScheduleList {

    private List mEntries = new ArrayList();

    /**
     * Adds the given task schedules and keeps the list in date order.
     * @param pSchedules a collection of {@link TaskSchedule}.
     */
    public void addAll(Collection pSchedules) {
        mEntries.addAll(pSchedules);
        // Collections.sort is stable, so schedules on the same date keep their insertion order,
        // earlier batches first.
        Collections.sort(mEntries);
    }

    /**
     * @return the {@link TaskSchedule} entries, in date order.
     */
    public List entries() {
        // The live list: adding to it directly skips the sort.
        return mEntries;
    }
}
