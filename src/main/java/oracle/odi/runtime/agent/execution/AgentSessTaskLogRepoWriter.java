/*
 * Writes session task logs to the repository through a per-step cache. Saving a log hands it to
 * the cache together with the step context's repository connection, security connection and
 * security token, and the cache either persists it or keeps it. Creating a log does nothing,
 * because saving does the writing. Deleting goes straight to the log object, bypassing the cache,
 * and loggability checks are answered by the cache.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.security.DwgSecurityManager;

import java.sql.SQLException;

import oracle.odi.runtime.agent.execution.cache.SessTaskLogCache;

/** This class represents the repository writer object of the session task log. 
 *  It implements the java interface ISessTaskLogWriter which provides generalized routines to save/create/delete
 *  a session task log*/
public class AgentSessTaskLogRepoWriter implements ISessTaskLogWriter {

    /**
     * Package-private constructor; the cache is built from the same step context that supplies the
     * connections.
     */
    AgentSessTaskLogRepoWriter(ISessionStepContext pSessionStepContext) {
        assert pSessionStepContext != null;

        pSessionStep = pSessionStepContext;
        sessTaskLogCache = new SessTaskLogCache(pSessionStepContext);
    }

    private ISessionStepContext pSessionStep = null;

    private SessTaskLogCache sessTaskLogCache = null;

    public SessTaskLogCache getSessTaskLogCache() {
        return sessTaskLogCache;
    }

    public DwgConnectConnection getRepositoryConnection() {
        // Connections and the token are fetched from the step context on each call rather than
        // kept here.
        return pSessionStep.getRepositoryConnection();
    }
    
    public DwgConnectConnection getSecurityConnection() {
        return pSessionStep.getSecurityConnection();
    }

    public DwgSecurityManager getSecurityToken() {
        return pSessionStep.getSecurityToken();
    }

    public void createTaskLog(SnpSessTaskLog taskLog) throws Exception {
        //in case log to repostiory - logging is done by saveTaskLog
    }

    public void saveTaskLog(SnpSessTaskLog taskLog) throws Exception {
        sessTaskLogCache.persistOrAddToCache(taskLog, getRepositoryConnection(), getSecurityConnection(), getSecurityToken());
    }
    
    public void cleanupTaskLogCache(String stepStatus, DwgConnectConnection pRepositoryConnection,DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SecurityAccessException, SQLException, Exception{
        // Uses the connections and token passed by the caller, not those of the step context, and
        // passes the step status on to the cache.
        sessTaskLogCache.cleanupTaskLogCache( stepStatus,  pRepositoryConnection, pSecurityConnection,  pSecurityToken);
    }
    
    public void deleteTaskLog(SnpSessTaskLog taskLog) throws Exception {
        // Deletes directly, without touching the cache.
        taskLog.delete();
    }
    
    public boolean isLoggable(SnpSessTaskLog pTaskLog) throws Exception {
        return sessTaskLogCache.isLoggable(pTaskLog);
    }
}
