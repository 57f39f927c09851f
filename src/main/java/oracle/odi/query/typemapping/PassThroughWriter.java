package oracle.odi.query.typemapping;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Types;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Pass through writer for the prepared statement values.
 * 
 */
public class PassThroughWriter implements IPreparedStatementWriter {

    /**
     * Sets generic value to the prepared statement.<br/>
     * <br/>
     * If pValue is null and the driver rejects setNull, this will set <code>Types.OTHER</code>
     * to the prepared statement object.<br/>
     * <br/>
     * If the type is not listed in the following types then the generic
     * value will be set to the prepared statement.<br/>
     *     <ul>
     *     <li><code>Types.BIGINT</code></li>
     *     <li><code>Types.DECIMAL</code></li>
     *     <li><code>Types.NUMERIC</code></li>
     *     <li><code>Types.TIME</code></li>
     *     <li><code>Types.OTHER</code></li>
     *     <li><code>Types.SQLXML</code></li>
     *     </ul> 
     * 
     */
    @Override
    public void setValue(final PreparedStatement pStmt, final int pPos, final Object pValue, final int pType)
            throws SQLException {
        // A null value is sent through setNull with the given type. If the driver throws, it is
        // retried as setObject with Types.OTHER, and a failure there propagates.
        if (pValue == null) {
            try {
                pStmt.setNull(pPos, pType);
            } catch (Exception e) {
                if (AgentLogger.isLoggable(OdiLevels.FINER)) {
                    AgentLogger
                            .log(Level.FINER,
                                    "Driver did not accept setNull for column position {0} of type {1}. Attempting to use OTHERS type to setObject",
                                    new String[] { String.valueOf(pPos), String.valueOf(pType) });
                }
                pStmt.setObject(pPos, pValue, Types.OTHER);
            }
        } else {
            // Set when the type has no special handling or the special handling fails; setObject
            // is then used as a last resort.
            boolean useDefault = false;
            try {
                switch (pType) {
                case Types.TIME:

                    // A java.sql.Time is bound as its string form, for example 13:05:00.
                    if (pValue instanceof java.sql.Time) {
                        pStmt.setObject(pPos, pValue.toString());
                    } else {
                        useDefault = true;
                    }
                    break;

                // Numeric types are bound as BigDecimal. Other values go through toString, so a
                // Double 1.5 becomes BigDecimal 1.5, and a non-numeric string throws and falls
                // back to setObject.
                case java.sql.Types.BIGINT:
                case java.sql.Types.NUMERIC:
                case java.sql.Types.DECIMAL:
                    // lets try to improve the integrity
                    if (pValue instanceof java.math.BigDecimal) {
                        pStmt.setBigDecimal(pPos, BigDecimal.class.cast(pValue));
                    } else if (pValue instanceof java.math.BigInteger) {
                        pStmt.setBigDecimal(pPos, new BigDecimal(BigInteger.class.cast(pValue)));
                    } else {
                        pStmt.setBigDecimal(pPos, new BigDecimal(pValue.toString()));
                    }
                    break;

                case java.sql.Types.OTHER:
                    pStmt.setString(pPos, pValue.toString());
                    break;

                // The SQLXML is copied into one created by the target connection. A value that is
                // not SQLXML throws ClassCastException, which is caught and falls back to
                // setObject.
                case java.sql.Types.SQLXML:
                    SQLXML newValue = pStmt.getConnection().createSQLXML();
                    String s = SQLXML.class.cast(pValue).getString();
                    newValue.setString(s);
                    pStmt.setSQLXML(pPos, newValue);
                    break;

                default:
                    useDefault = true;
                }
            } catch (Exception e) {
                useDefault = true;
            }
            if (useDefault) {
                pStmt.setObject(pPos, pValue);
            }
        }
    }
}
