/*
 * Declares how an agent creates, saves and deletes session task log records, tests whether a
 * record is loggable, and clears cached task logs; each method may throw any exception.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.security.DwgSecurityManager;

/**
 * Interface to agent specific implementation generating Session Task logs
 */
public interface ISessTaskLogWriter {


  public void createTaskLog(SnpSessTaskLog pTaskLog) throws Exception;


  public void saveTaskLog(SnpSessTaskLog pTaskLog) throws Exception;


  public void deleteTaskLog(SnpSessTaskLog pTaskLog) throws Exception;


  public boolean isLoggable(SnpSessTaskLog pTaskLog) throws Exception;


  /**
   * Clears the cache entry named by pCacheKey, using the given repository and security connections
   * and security token.
   */
  public void cleanupTaskLogCache(String pCacheKey, DwgConnectConnection pRepoConnection,
                                  DwgConnectConnection pSecurityConnection,
                                  DwgSecurityManager pSecurityToken) throws Exception;

}
