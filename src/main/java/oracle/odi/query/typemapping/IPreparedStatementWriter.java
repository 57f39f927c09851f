package oracle.odi.query.typemapping;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This interface will be implemented by all the classes that will alter the behavior of
 * PreparedStatement.setXXX methods.<br/>
 * <br/>
 * As per this interface  - <code>IPreparedStatementWriter.setValue(PreparedStatement, int, Object, int)</code>
 * - method is exposed which will be used to set the value to the prepared statement.
 *  
 *
 */
public interface IPreparedStatementWriter {
    
    /**
     * This method will be used to set the values of prepared statement abiding to the value type. 
     * 
     * @param pStmt   the prepared statement for which the value to be set
     * @param pPos   the position at which the value to be set
     * @param pValue   the value to be set 
     * @param pType  the type of the value
     * 
     * @throws SQLException  if some issue occurs during the setting the value of the prepared statement
     */
    public void setValue(final PreparedStatement pStmt, final int pPos, final Object pValue, final int pType)
            throws SQLException;
}
