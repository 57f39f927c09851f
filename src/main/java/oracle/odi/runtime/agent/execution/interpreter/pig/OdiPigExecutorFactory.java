/*
 * Static factory choosing the executor implementation from the configuration's exec type string.
 */
package oracle.odi.runtime.agent.execution.interpreter.pig;

public class OdiPigExecutorFactory {
	
  private OdiPigExecutorFactory() {
	}
  
  public static IOdiPigExecutor getPigExecutor(final OdiPigJobConf pOdiPigJobConf) throws OdiPigExecutorException {
	  // A switch on a String throws NullPointerException when getExecType returns null, which
	  // happens for data servers of neither "L" nor "M" type.
	  switch (pOdiPigJobConf.getExecType()) {
	  case OdiPigConstants.LOCAL_MODE:
		  return new OdiPigLocalExecutor(pOdiPigJobConf);
	  case OdiPigConstants.MR_MODE:
		  return new OdiPigMRExecutor(pOdiPigJobConf);
	  }		
	// Reached for any exec type other than the two handled cases.
	return null;
  }
  
  
}
