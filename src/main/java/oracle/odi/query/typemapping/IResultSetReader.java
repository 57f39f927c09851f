package oracle.odi.query.typemapping;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This interface will be implemented by all the classes that will 
 * alter the behavior of ResultSet.getXXX methods.<br/>
 * <br/>
 *  As per this interface, two methods listed below are exposed which
 *  alter the actual behavior of ResultSet.<br/>
 *  <br/>
 *  <ul>
 *  <li> <code>IResultSetReader.getValue(ResultSet, int, int)</code></li>
 *  <li> <code>IResultSetReader.getValue(ResultSet, String, int)</code></li>
 *  </ul>
 */
public interface IResultSetReader {
    
    /**
     * Gets the value from the result set.   
     * 
     * @param pRs   the result set from where the value to be retrieved
     * @param pPos  the position at which the value is retrieved
     * @param pType  the type of the value to be retrieved
     * 
     * @return the value retrieved from the result set.
     * 
     * @throws SQLException if some issue occurs during the fetching value 
     */
    public Object getValue(final ResultSet pRs, final int pPos, final int pType) throws SQLException;
    
    /**
     * Gets the value from the result set.   
     * 
     * @param pRs  the result set from where the value to be retrieved
     * @param pColLabel   the position label by which the value is retrieved
     * @param pType  the type of the value to be retrieved 
     * 
     * @return   the value retrieved from the result set.
     * 
     * @throws SQLException if some issue occurs during the fetching value 
     */
    public Object getValue(final ResultSet pRs, final String pColLabel, final int pType) throws SQLException;
    
}
