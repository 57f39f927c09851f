package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.sql.DbInt;

/**
 * Control flow between steps goes through successor(Status). The remaining getters expose the
 * step's stored settings as they stand.
 */
public interface IStepNode extends IExecNode
{
    /**
     * Returns the successor step to be executed based on
     * the completion status of this step.
     * @param status  the completion status of this step.
     * @return The successor step to be executed
     */
    IStepNode successor(Status status);
    
    /**
     * @return true if this step is an evaluatevariable step
     */
    boolean isEvaluateVariableStep();
    
    /**
     * Retry settings here are primitive longs, while getKoRetry and getKoRetryInterv return them
     * as DbInt.
     */
    long getMaxRetries();
    long getRetrySleepInterval();
    
    DbInt getNno();
    
    String getStepName();
    
    String getStepType();   
    
    SnpSessStep getSnpSessStep();
    
    String getIndLogMethod();
    
    String getOkExit();
    
    String getKoExit();
    
    String getOkExitCode();
    
    String getKoExitCode();
    
    DbInt getOkNextStep();
    
    DbInt getKoNextStep();
    
    DbInt getKoRetry();
    
    DbInt getKoRetryInterv();
    
    DbInt getMaxErr();
    
    String getMaxErrPrct();
    /**
     * Companion flag to getMaxErrPrct, which returns the percentage as a String.
     */
    boolean isMaxErrPrctConfigured();
    
    String getTargetTableName();
    
    String getVarOp();
    
    String getVarName();
    
    String getVarValue();
    
    DbInt getVarIncr();
    
    String getModCode();
    
    String getGlobalId();    
}
