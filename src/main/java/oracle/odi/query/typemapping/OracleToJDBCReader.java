package oracle.odi.query.typemapping;

import com.torrorix.data.transform.exceptions.DataTransformationException;
import com.torrorix.data.transform.impl.DataTransformerString2Object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 
 * This is a class which extends the pass through reader functionality.     
 */
public class OracleToJDBCReader extends PassThroughReader {

    /**
     * Reads intervals as strings, timestamps and dates through the typed getters
     * and CLOB / NCLOB values as strings.
     */
    @Override
    public Object getValue(final ResultSet pRs, final int pPos, final int pType) throws SQLException {
        Object resultObject = null;

        /* Handle these separately here */
        switch (pType) {
        // The negative codes are vendor type codes outside java.sql.Types; intervals are read as
        // their string form rather than a driver object.
        case -104: // interval day to second
        case -103: // interval year to month
            resultObject = pRs.getString(pPos);
            break;

        // These vendor timestamp codes are read through getTimestamp so callers get a
        // java.sql.Timestamp, like Types.TIMESTAMP.
        case -102: // Oracle timestamp variants
        case -101:
        case -100:
            resultObject = pRs.getTimestamp(pPos);
            break;

        case Types.DATE:
            resultObject = pRs.getDate(pPos);
            break;

        case Types.TIMESTAMP:
            resultObject = pRs.getTimestamp(pPos);
            break;

        // CLOB and NCLOB are returned as strings, and a conversion failure is rethrown as
        // SQLException with the cause kept.
        case Types.CLOB:
            try {
                resultObject = DataTransformerString2Object.stringValue(pRs.getClob(pPos));
            } catch (DataTransformationException dte) {
                throw new SQLException("Error trying to transform CLOB data", dte);
            }
            break;
        case Types.NCLOB:
            try {
                resultObject = DataTransformerString2Object.stringValue(pRs.getNClob(pPos));
            } catch (DataTransformationException dte) {
                throw new SQLException("Error trying to transform NCLOB data", dte);
            }
            break;

        // Any other type falls back to getObject.
        default:
            resultObject = super.getValue(pRs, pPos, pType);
        }
        return resultObject;
    }

}
