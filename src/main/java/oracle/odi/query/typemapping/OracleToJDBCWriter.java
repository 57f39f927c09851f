package oracle.odi.query.typemapping;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BINARY_DOUBLE;

/**
 * Oracle to JDBC writer class which is the extension of the Pass through writer.<br/>
 * <br/>
 *  It contains code to set the values of the prepared statement taking into consideration 
 *  the type of the value (BLOB, CLOB, NCLOB and BINARY_DOUBLE). 
 */
public class OracleToJDBCWriter extends PassThroughWriter {

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(final PreparedStatement pStmt, final int pPos, final Object pValue, final int pType)
            throws SQLException {

        // The cases have no break, so a type whose value is not of the matching class falls into
        // the next check. A BLOB holding a Clob is therefore written as a character stream, and
        // anything unmatched reaches super.setValue.
        switch (pType) {
        case Types.BLOB:
            if (pValue instanceof Blob) {
                pStmt.setBinaryStream(pPos, ((Blob) pValue).getBinaryStream());
                return;
            }
        case Types.CLOB:
            if (pValue instanceof Clob) {
                pStmt.setCharacterStream(pPos, ((Clob) pValue).getCharacterStream());
                return;
            }
        case Types.NCLOB:
            if (pValue instanceof NClob) {
                pStmt.setCharacterStream(pPos, ((NClob) pValue).getCharacterStream());
                return;
            }

        // The cast assumes the statement is an OraclePreparedStatement; this writer is chosen only
        // when the target driver type is ORACLE.
        case oracle.jdbc.OracleTypes.BINARY_DOUBLE:
            if (pValue instanceof Double) {
                BINARY_DOUBLE oBD = new BINARY_DOUBLE(((Double) pValue).doubleValue());
                ((OraclePreparedStatement) pStmt).setBinaryDouble(pPos, oBD);
                return;
            }
        }
        super.setValue(pStmt, pPos, pValue, pType);
    }
}
