package oracle.odi.domain.runtime.purge;

import oracle.odi.domain.IOdiEntity;

/**
 * Defines callback methods for cancellation and log report of purge services.
 * <br>
 * Implements this interface if need to get returns after the purge is complete or to stop the process during its execution
 */
public interface IPurgeLogServiceReportCallback {

	/**
	 * Notify this call back that one item was purged
	 */
	public void itemPurged( IOdiEntity pOdiEntity);
	
	/**
	 * Notify this call back that the whole purge is completed
	 * 
	 */
	public void purgeCompleted();
	
	/**
	 * Notify the purge service that the process must be cancelled 
	 */
	public boolean isCancellationAsked();

	
}
