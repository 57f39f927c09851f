package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.security.DwgSecurityManager;

/**
 * A session task that refreshes a variable.
 */
public class SnpSessTaskSqlV extends SnpSessTaskSql {

    /** Key (domain messages) of the error raised when the refresh query returns no row ({0}: the variable). */
    public static final String MSG_KEY_VAR_NOVALUE = "SnpSessTaskSqlV.VariableNoValue";

    /**
     * Adds only the message key; all state comes from SnpSessTaskSql.
     */
    public SnpSessTaskSqlV(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
        super(pSecurityToken);
    }
}
