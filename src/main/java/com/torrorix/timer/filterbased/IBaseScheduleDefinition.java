package com.torrorix.timer.filterbased;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The base dates of a schedule, before any filter is applied.
 */
public interface IBaseScheduleDefinition extends Serializable {

    /**
     * @return the first execution strictly after pDate, or null if there is none.
     */
    Calendar getNextExecution(Calendar pDate);

    /**
     * @return the last execution strictly before pDate, or null if there is none.
     */
    Calendar getPreviousExecution(Calendar pDate);

    /**
     * @return true if getPreviousExecution may be called without end (repeating schedules).
     */
    boolean mayReturnInfinitePreviousExecutionCount();
}
