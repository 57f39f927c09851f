/*
 * Exposes a running session's data to execution code by wrapping one SnpSession and forwarding
 * almost every ISessionContext call to it. The wrapped session holds the shared state. Its
 * connection map doubles as a cache that both getSnpConnect overloads read and fill. Its
 * external-connection collection receives connections registered through addExternalConnection.
 * getCurrentStep converts whatever step the session is on at call time. getSessionBluePrint,
 * getLastStep and getOdiJobSession return null here rather than forwarding.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpSeqSess;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsSortedVector;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.datasource.dwgobject.support.OnConnectOnDisconnectCommand;
import oracle.odi.runtime.agent.AuthenticationUser;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.event.SequenceTracker;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

public class SessionContextSnpSession implements ISessionContext
{
    /**
     * Every delegating method reads through this session, so it must be non-null. The constructor
     * only checks that with an assert, which takes effect only when assertions are enabled.
     */
    private SnpSession currentSession;
    private boolean oozieExecution;

    public SessionContextSnpSession(SnpSession session)
    {
        assert (session != null);
        this.currentSession = session;
        oozieExecution = false;
    }

    public SessionBluePrint getSessionBluePrint()
    {
        return null;
    }

    public DbInt getSessNo()
    {
        return currentSession.getSessNo();
    }

    /**
     * Returns the connection definition for a logical schema in a context, looked up by a
     * two-element Vector key of schema then context. Vector equality compares elements in order,
     * so ("SRC","DEV") and a later ("SRC","DEV") share one entry, while ("DEV","SRC") is a
     * different key.
     */
    public SnpConnect getSnpConnect(String pLogicalSchemaName, String pContextName) throws Exception
    {
        Vector cacheKey = new Vector();
        cacheKey.addElement(pLogicalSchemaName);
        cacheKey.addElement(pContextName);
        SnpConnect connect = (SnpConnect)this.currentSession.getConnectionMap().get(cacheKey);
        // When the lookup finds nothing, the definition is built from the session's repository
        // connection, security connection and security token. It is then stored under the key, so
        // the next call with the same pair returns this same object.
        if (connect == null)
        {
            connect =
                SnpConnect.getSnpConnect(pLogicalSchemaName, pContextName, this.currentSession.getRepositoryConnection(),
                                         this.currentSession.getSecurityConnection(), this.currentSession.getSecurityToken());
            this.currentSession.getConnectionMap().put(cacheKey, connect);
        }
        return connect;
    }

    /**
     * Chooses between the repository's default connection and the schema/context lookup. Only task
     * type "R" combined with pTargetDataServer true takes the repository path. Any other type, or
     * a false flag, delegates to the two-argument overload, so ("S", true) and ("R", false) both
     * resolve by schema and context.
     */
    public SnpConnect getSnpConnect(String pLogicalSchemaName, String pContextName, String pTaskType,
                                    boolean pTargetDataServer) throws Exception
    {
        SnpConnect connect = null;
        Vector<Object> cacheKey = new Vector<Object>();

        if (("R".equals(pTaskType)) && (pTargetDataServer == true))
        {
            // Both key elements are the same fixed marker string, so every qualifying call shares
            // one cache entry. The schema and context arguments are ignored on this path.
            cacheKey.addElement("#####");
            cacheKey.addElement("#####");
            connect = (SnpConnect)this.currentSession.getConnectionMap().get(cacheKey);
            if (connect == null)
            {
                // The value cached is the repository connection's default connect definition,
                // stored in the same map as the schema-based entries.
                connect = this.getRepositoryConnection().getDefaultConnectDefinition();
                this.currentSession.getConnectionMap().put(cacheKey, connect);
            }
        }
        else
        {
            connect = getSnpConnect(pLogicalSchemaName, pContextName);
        }

        return connect;
    }

    /**
     * The JDBC connection is added to the session's own external-connection collection, so the
     * session, not this context, holds it.
     */
    public void addExternalConnection(Connection jdbcConnection)
    {
        this.currentSession.getExternalConnections().add(jdbcConnection);
    }

    public SnpsSortedVector<SnpVarSess> getVarLst()
    {
        return this.currentSession.getVarLst();
    }

    public ISessionStepContext getLastStep()
    {
        return null;
    }

    public String getAgentName()
    {
        return currentSession.getAgentName();
    }

    public String getContextCode()
    {
        return this.currentSession.getContextCode();
    }

    public String getScenName()
    {
        return this.currentSession.getScenName();
    }

    public String getScenVersion()
    {
        return this.currentSession.getScenVersion();
    }

    public Timestamp getSessBeg()
    {
        return this.currentSession.getSessBeg();
    }

    public String getSessName()
    {
        return this.currentSession.getSessName();
    }

    public AbstractContext getSessionContext() throws Exception
    {
        return this.currentSession.getSessionContext();
    }

    public String getCurrentVariableValuesString()
    {
        return this.currentSession.getCurrentVariableValuesString();
    }

    public String getUserName()
    {
        return this.currentSession.getUserName();
    }

    public IDwgConnectConnectionCreator getDwgConnectConnectionCreator()
    {
        return this.currentSession.getDwgConnectConenctionCreator();
    }

    public void changeIsolationLevel(DwgConnectConnection dwgConnection, String isolationLevelName) throws SQLException
    {
        this.currentSession.changeIsolationLevel(dwgConnection, isolationLevelName);
    }

    public String getGlobalId()
    {
        return this.currentSession.getGlobalId();
    }

    public DbInt getNbChildKo()
    {
        return this.currentSession.getNbChildKo();
    }

    public DbInt getNbChildOk()
    {
        return this.currentSession.getNbChildOk();
    }

    public DbInt getNbChildRun()
    {
        return this.currentSession.getNbChildRun();
    }

    public ISessionInformation getSessionInformation()
    {
        return this.currentSession.getSessionInformation();
    }

    public void setNbChildKo(DbInt nbFailedChildren)
    {
        this.currentSession.setNbChildKo(nbFailedChildren);
    }

    public void setNbChildOk(DbInt nbSuccessfulChildren)
    {
        this.currentSession.setNbChildOk(nbSuccessfulChildren);
    }

    public void setNbChildRun(DbInt nbChild)
    {
        this.currentSession.setNbChildRun(nbChild);
    }

    public IAgentCredentialProvider getCredentialProvider()
    {
        return this.currentSession.getCrendentialProvider();
    }

    public RuntimeAgent getRuntimeAgent()
    {
        return this.currentSession.getRuntimeAgent();
    }

    /**
     * Hands out the wrapped session itself, so callers can bypass this interface, and any change
     * they make is seen by every method here.
     */
    public SnpSession getSnpSession()
    {
        return this.currentSession;
    }

    public void createConnectionPreparationTaskLog(OnConnectOnDisconnectCommand conPreparationCmd) throws Exception
    {

    }

    public String getWorkRepositoryName()
    {
        return this.currentSession.getWorkRepositoryName();
    }

    public DbInt getLogLevel()
    {
        return this.currentSession.getLogLevel();
    }

    /**
     * Converts the session's current step into its step context. When the session has no current
     * step the result is null, so callers must handle a null step.
     */
    public ISessionStepContext getCurrentStep()
    {
        return this.currentSession.getCurrentStep() != null ? this.currentSession.getCurrentStep().getSessStepContext()
                        : null;
    }

    public DwgConnectConnection getRepositoryConnection()
    {
        return this.currentSession.getRepositoryConnection();
    }

    public DbInt getSbNo()
    {
        return this.currentSession.getSbNo();
    }

    public DwgConnectConnection getSecurityConnection()
    {
        return this.currentSession.getSecurityConnection();
    }

    public DwgSecurityManager getSecurityToken()
    {
        return this.currentSession.getSecurityToken();
    }

    public boolean isLastExecutionRestarted()
    {
        return this.currentSession.isLastExecutionRestarted();
    }

    public Collection<SnpSeqSess> getSeqLst() throws Exception
    {
        return this.currentSession.getSeqLst();
    }

    public boolean isRestartAllTasksInFailedStep()
    {
        return this.currentSession.isRestartAllTasksInFailedStep();
    }

    public boolean isTrackingEnabled()
    {
        return this.currentSession.isTrackingEnabled();
    }

    public boolean isOozieExecution()
    {
        return this.currentSession.isOOZIESession();
    }
    
    public SequenceTracker getSequenceTracker()
    {
        return this.currentSession.getSequenceTracker();
    }

    @Override
    public OdiInstance getOdiInstance()
    {
        return this.currentSession.getOdiInstance();
    }

    @Override
    public AuthenticationUser getCurrentAuthenticationUser()
    {
        return this.currentSession.getCurrentAuthenticationUser();
    }

    @Override
    public IOdiJobSession getOdiJobSession()
    {
        return null;
    }
    
    public void releaseRepoConnections()
    {
    }
    
    public void acquireRepoConnections()
    {
    }

    @Override
    public IBlockingCallsListener getBlockingCallsListener()
    {
        return this.currentSession.getBlockingCallsListener();
    }

    @Override
    public long getCurrentWorkRepTime() throws SnpsQueryException, SQLException, Exception
    {
        return this.currentSession.getCurrentWorkRepTime();
    }
}
