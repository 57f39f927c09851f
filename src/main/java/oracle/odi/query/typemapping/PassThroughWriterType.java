package oracle.odi.query.typemapping;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This is the pass through writer type class for prepared statement.
 * This is the default implementation for the prepared statement values.<br/>
 * <br/>
 * The default implementation will be simply calling the Java based 
 * <code>PreparedStatement.setObject()</code> method<br/> 
 * 
 */
public class PassThroughWriterType implements IPreparedStatementWriter {

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(final PreparedStatement pStmt, final int pPos, final Object pValue, final int pType)
            throws SQLException {
        // Binds with the caller's type code passed to the driver, including for null values.
        pStmt.setObject(pPos, pValue, pType);
    }
}
