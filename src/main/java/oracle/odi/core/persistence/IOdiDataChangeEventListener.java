package oracle.odi.core.persistence;

import java.util.List;
import java.util.Set;

/**
 * Interface for listener of changes to database.
 *
 * See {@link OdiDataChangeEvent} for details of what changes are reported.
 */
public interface IOdiDataChangeEventListener
{
    /**
     * This event indicates a list of changes to the database.
     *
     * @param events list of events
     * @param sender object sending the events
     */
    void dataChanged(List<OdiDataChangeEvent> events, Object sender);

    /**
     * This event indicates which tables have been modified.
     *
     * @param names set of table names
     * @param sender object sending the events
     */
    void tablesChanged(Set<String> names, Object sender);
}
