/*
 * Presents one session step as an ISessionStepContext by forwarding to a wrapped SnpSessStep. It
 * also links back to the session context it was created with, so task code can climb from step to
 * session. Values are read from the step object on each call rather than copied, so they follow
 * later changes to it. Breakpoint queries return fixed values: null and -1.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpRtBrp;
import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;

public class SessionStepContextSnpSessStep implements ISessionStepContext
{
    /**
     * Must be non-null, as every getter reads through it; the constructor checks this only with an
     * assert.
     */
    private SnpSessStep snpSessStep;

    /**
     * Not checked for null. getSessionContext returns it unchanged, so a null here surfaces only
     * when a caller uses that result.
     */
    private ISessionContext sessContext;

    public SessionStepContextSnpSessStep(SnpSessStep snpSessStep, ISessionContext sessContext)
    {
        super();
        assert (snpSessStep != null);
        this.snpSessStep = snpSessStep;
        this.sessContext = sessContext;

    }

    public DbInt getNno()
    {
        return this.snpSessStep.getNno();
    }

    public String getStepName()
    {
        return this.snpSessStep.getStepName();
    }

    public String getStepType()
    {
        return this.snpSessStep.getStepType();
    }

    public String getContextCode()
    {
        return this.snpSessStep.getContextCode();
    }

    public SnpStepLog getCurrentExecutionStepLog()
    {
        return this.snpSessStep.getCurrentExecutionStepLog();
    }

    public String getKoExit()
    {
        return this.snpSessStep.getKoExit();
    }

    public String getKoExitCode()
    {
        return this.snpSessStep.getKoExitCode();
    }

    public DbInt getKoNextStep()
    {
        return this.snpSessStep.getKoNextStep();
    }

    public DbInt getKoRetry()
    {
        return this.snpSessStep.getKoRetry();
    }

    public DbInt getKoRetryInterv()
    {
        return this.snpSessStep.getKoRetryInterv();
    }

    public DbInt getMaxErr()
    {
        return this.snpSessStep.getMaxErr();
    }

    public String getMaxErrPrct()
    {
        return this.snpSessStep.getMaxErrPrct();
    }

    public DbInt getNbRun()
    {
        return this.snpSessStep.getNbRun();
    }

    public String getOkExit()
    {
        return this.snpSessStep.getOkExit();
    }

    public String getOkExitCode()
    {
        return this.snpSessStep.getOkExitCode();
    }

    public DbInt getOkNextStep()
    {
        return this.snpSessStep.getOkNextStep();
    }

    public DbInt getSessNo()
    {
        return this.snpSessStep.getSessNo();
    }

    public DbInt getVarIncr()
    {
        return this.snpSessStep.getVarIncr();
    }

    public String getVarName()
    {
        return this.snpSessStep.getVarName();
    }

    public String getVarOp()
    {
        return this.snpSessStep.getVarOp();
    }

    /**
     * Reads the step's getVarLongValue, so that is the form exposed under the getVarValue name.
     */
    public String getVarValue()
    {
        return this.snpSessStep.getVarLongValue();
    }

    public String getGlobalId()
    {
        return this.snpSessStep.getGlobalId();
    }

    public ISessionContext getSessionContext()
    {
        return this.sessContext;
    }

    public String getIndLogMethod()
    {
        return this.snpSessStep.getIndLogMethod();
    }

    public boolean isRestartedStep()
    {
        return this.snpSessStep.isRestartedStep();
    }

    public DwgConnectConnection getRepositoryConnection()
    {
        return this.snpSessStep.getRepositoryConnection();
    }

    /**
     * The number comes from the step's current execution log rather than the step itself. If that
     * log is null, this call fails with a NullPointerException.
     */
    public DbInt getSbNo()
    {
        return this.snpSessStep.getCurrentExecutionStepLog().getSbNo();
    }
    
    public SnpRtBrp getBreakpoint()
    {
      return null;
    }
    
    /**
     * Always -1, consistent with getBreakpoint always returning null.
     */
    public long getBreakpointID()
    {
       return -1L;
    }

    public DwgConnectConnection getSecurityConnection()
    {
        return this.snpSessStep.getSecurityConnection();
    }

    public DwgSecurityManager getSecurityToken()
    {
        return this.snpSessStep.getSecurityToken();
    }

    @Override
    public void doInstrument(ISessionInstrumenter.SessionInstrumentType pInstrType)
    {
    }
}
