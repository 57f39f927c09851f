/*
 * Adapts parameter binding for PostgreSQL targets: interval codes are bound with Types.OTHER, Clob
 * values for CLOB or NCLOB are bound as plain strings, and every other case goes through the
 * inherited PassThroughWriter logic.
 */
package oracle.odi.query.typemapping;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * PostgreSQL writer class which is the extension of Pass through writer.<br/> 
 * <br/>
 * This contains the code to alter the behavior of the PreparedStatement.
 * 
 */
public class PostgreSQLWriter extends PassThroughWriter {

    /**
     * Same codes that OracleToJDBCReader reads as interval strings.
     */
    private static final int INTERVAL_DAY_TO_SECOND = -104;
    private static final int INTERVAL_YEAR_TO_MONTH = -103;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(final PreparedStatement pStmt, final int pPos, final Object pValue, final int pType)
            throws SQLException {

        switch (pType) {
        case INTERVAL_DAY_TO_SECOND:
        case INTERVAL_YEAR_TO_MONTH:
            // Null values also take this path, bypassing the parent's setNull handling.
            pStmt.setObject(pPos, pValue, Types.OTHER);
            break;
        case Types.CLOB:
        case Types.NCLOB:
            if (pValue instanceof Clob) {
                long len = ((Clob) pValue).length();
                // Clob positions start at 1, so (1, len) copies the whole text; length 0 gives an
                // empty string.
                String s = ((Clob) pValue).getSubString(1, (int) len);
                pStmt.setString(pPos, s);
            } else {
                // Non-Clob values, including null, use the parent's handling.
                super.setValue(pStmt, pPos, pValue, pType);
            }
            break;
        default:
            super.setValue(pStmt, pPos, pValue, pType);
        }

    }

}
