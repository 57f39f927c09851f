/*
 * Empty subclass of InternalRowRecordImpl whose type alone sets it apart from other row records.
 */
package oracle.odi.runtime.agent.execution.sql.concurrent;

public class EOFRowRecordImpl  extends InternalRowRecordImpl {

}
