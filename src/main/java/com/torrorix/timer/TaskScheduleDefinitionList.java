package com.torrorix.timer;

import java.util.ArrayList;

/**
 * The list of {@link ITaskScheduleDefinition} a scheduler works on.
 */
public class TaskScheduleDefinitionList extends ArrayList {

    public TaskScheduleDefinitionList() {
        // Raw list: nothing here checks that the elements are ITaskScheduleDefinition.
        super();
    }
}
