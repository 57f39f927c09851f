/*
 * Row record that carries a RuntimeException, given at construction and returned unchanged by
 * getException.
 */
package oracle.odi.runtime.agent.execution.sql.concurrent;

public class ExceptionRowRecordImpl extends InternalRowRecordImpl {
	RuntimeException exception = null;
	  
   public ExceptionRowRecordImpl(RuntimeException e) {
   	exception = e;
   }
   public RuntimeException getException() {
   	return exception;
   }
}
