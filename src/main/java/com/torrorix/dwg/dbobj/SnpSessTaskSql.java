package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.res.SnpResObject;
import com.torrorix.security.DwgSecurityManager;

/**
 * A session task as the agent runs it: the constants its command executors share (commit size,
 * messages, the product name of the file driver).
 */
public class SnpSessTaskSql extends SnpSessTask {

    /** Start of the database product name (upper case) of the file JDBC driver. */
    public static final String SNPS_FILE_DATABASE_NAME = "ORACLEDI FOR FILE";

    /** Rows between two commits when the task commits as it goes (commit mode "2"). */
    public static final int COMMIT_COUNT = 1000;

    /** Message of a process that ended with a return code other than 0 ({0}: the code). */
    public static final String MSG_WPROCES_RETCODE = SnpResObject.getString("SnpSessTaskSql.ProcessReturnCode");

    /**
     * Only passes the security token on to SnpSessTask; this class adds constants and no state.
     */
    public SnpSessTaskSql(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
        super(pSecurityToken);
    }
}
