/*
 * Persists session task logs as objects in HDFS files instead of a repository. createTaskLog and
 * saveTaskLog follow the same path: skip container tasks, build a folder from the task's SB
 * number, then write the log object to that folder under a filename from the shared helper, using
 * its create or update variant. Cleanup and delete do nothing, and every log is reported as
 * loggable.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.oozie.util.OdiOozieLogFileUtil;
import oracle.odi.oozie.util.OdiOozieProperties;

public class OozieLogWriter implements ISessTaskLogWriter
{
    /**
     ********************************************************************************************************************************
     * Constructor
     * 
     * @param pSessionStepContext the session step context associated with this writer
     ********************************************************************************************************************************
     */
    public OozieLogWriter(ISessionStepContext pSessionStepContext)
    {
        assert pSessionStepContext != null;
        // One helper, built from the step context, serves both write paths: it decides which tasks
        // are containers and builds their filenames.
        mLogFileUtil = new OdiOozieLogFileUtil(pSessionStepContext);
    }

    /**
     * Field initializers run before the constructor body, so this null is always replaced by the
     * helper created in the constructor.
     */
    private OdiOozieLogFileUtil mLogFileUtil = null;

    @Override
    public void createTaskLog(SnpSessTaskLog taskLog) throws Exception
    {
        if (getLogUtil().isContainerTask(taskLog))
        {
            // Don't write anything for "container" tasks.
            return;
        }

        // The trailing slash is needed because the filename is concatenated directly onto this
        // folder when writing.
        String logFileFolder = OdiOozieProperties.getLogFileLocation(taskLog.getSbNo().getLongValue()) + "/";
        String logFilename = getLogUtil().buildOozieTaskLogFilenameCreate(taskLog);

        OdiOozieProperties.persistDwgObjectInHDFS(taskLog, logFileFolder + logFilename, true);
    }

    @Override
    public void saveTaskLog(SnpSessTaskLog taskLog) throws Exception
    {
        if (getLogUtil().isContainerTask(taskLog))
        {
            // Don't write anything for "container" tasks.
            return;
        }

        String logFileFolder = OdiOozieProperties.getLogFileLocation(taskLog.getSbNo().getLongValue()) + "/";
        // Uses the update filename builder, while createTaskLog uses the create builder.
        String logFilename = getLogUtil().buildOozieTaskLogFilenameUpdate(taskLog);

        OdiOozieProperties.persistDwgObjectInHDFS(taskLog, logFileFolder + logFilename, true);
    }

    /**
     * Nothing is cached here, so there is nothing to flush.
     */
    @Override
    public void cleanupTaskLogCache(String stepStatus, DwgConnectConnection pRepositoryConnection,
                                    DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken)
        throws Exception
    {
        // No cached log tasks with OOZIE.
    }

    @Override
    public void deleteTaskLog(SnpSessTaskLog taskLog) throws Exception
    {
        // Ignore this request in Oozie
    }

    @Override
    public boolean isLoggable(SnpSessTaskLog pTaskLog) throws Exception
    {
        // Always loggable in Oozie.
        return true;
    }

    private OdiOozieLogFileUtil getLogUtil()
    {
        return mLogFileUtil;
    }
}
