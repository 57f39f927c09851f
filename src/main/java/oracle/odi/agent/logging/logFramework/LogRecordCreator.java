package oracle.odi.agent.logging.logFramework;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Something that can be logged: it builds its own log record at a given level.
 */
public interface LogRecordCreator
{
    /**
     * The caller picks the level, and the implementation builds the rest of the record.
     */
    LogRecord createLogRecord(Level level);
}
