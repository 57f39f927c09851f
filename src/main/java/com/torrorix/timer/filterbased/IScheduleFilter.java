package com.torrorix.timer.filterbased;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Accepts or rejects the dates of a base schedule.
 */
public interface IScheduleFilter extends Serializable {

    /**
     * @return true if an execution at pDate is allowed.
     */
    boolean accept(Calendar pDate);
}
