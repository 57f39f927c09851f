/*
 * Runs ad hoc SQL for the debugger against a data server connection held only through a weak
 * reference, and packs the result into a DebugDataContainer. executeQuery reads column labels and
 * types from the result metadata, skips rows up to the requested offset, then copies at most
 * IJDBCDataResponse.MAX_RESULT_ROWS rows as text cells. Large-object, array, datalink and XML
 * columns become fixed placeholder text in getColumnValueAsString. Each failure, including a
 * cleared connection reference or a missing query, comes back as a container with a count of -1
 * and a message instead of an exception.
 */
package oracle.odi.agent.debugfwk;

import com.torrorix.dwg.dbobj.DwgConnectConnection;

import java.lang.ref.WeakReference;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.debugfwk.client.api.response.IJDBCDataResponse;
import oracle.odi.debugfwk.core.CommonUtils;
import oracle.odi.debugfwk.core.debugdata.Cell;
import oracle.odi.debugfwk.core.debugdata.ColumnsInfo;
import oracle.odi.debugfwk.core.debugdata.ColumnsInfo.ColumnHeader;
import oracle.odi.debugfwk.core.debugdata.DebugDataContainer;
import oracle.odi.debugfwk.core.debugdata.RowData;
import oracle.odi.debugfwk.core.internal.state.IExecutionThread;
import oracle.odi.debugfwk.core.internal.state.impl.SessionTaskExecutionStage;

public class JDBCExecutionUnit 
implements SessionTaskExecutionStage.IJDBCExecutionUnit {
    
    /**
     * Weak, so this unit does not keep the connection reachable; each accessor re-reads it and
     * must handle get() returning null once it has been collected.
     */
    private WeakReference<DwgConnectConnection> mRef;
    
    public JDBCExecutionUnit (DwgConnectConnection pJDBCConnection, IExecutionThread pExecutionThread) {
        mRef = new WeakReference<DwgConnectConnection>(pJDBCConnection);
    }

    @Override
    public boolean isEditable () {
        return true;
    }

    @Override
    public String getName () {
        // Returns null when the connection reference has been cleared; getIdentifier returns the
        // same connect id.
        if (mRef.get() != null) {
            return mRef.get().getConnectId();
        }
        return null;
    }

    @Override
    public String getIdentifier () {
        if (mRef.get() != null) {
            return mRef.get().getConnectId();
        } 
        return null;
    }

    @Override
    public DebugDataContainer executeQuery (String pSqlQuery, long pOffset) {

        Statement stmt = null;
        try {
            
            if (mRef.get() != null && pSqlQuery != null) {
                
                // The statement is closed in the finally block, which under JDBC also closes the
                // result set it produced.
                stmt = mRef.get().getConnectConnection().getdBConnection().createStatement();
                
                ResultSet result = stmt.executeQuery (pSqlQuery);

                ResultSetMetaData rsmd = result.getMetaData();
                int numColumns = rsmd.getColumnCount();
                
                List<ColumnHeader> headers = new ArrayList<ColumnHeader>();
                
                // JDBC column indexes start at 1, so header i describes column i+1.
                for (int i=0; i<numColumns; i++) {
                    ColumnHeader header = new ColumnHeader(rsmd.getColumnLabel(i+1), rsmd.getColumnType(i+1));
                    headers.add(header);
                }
                
                ColumnsInfo columnsInfo = new ColumnsInfo(headers.toArray(new ColumnHeader[headers.size()]));
                
                headers.clear();
                
                List<RowData> rows = new ArrayList<RowData>();
                
                List<Cell> cells = new ArrayList<Cell>();
                
                int j = 0;
                long currCount = 0 ;
                // Skipped rows do not advance j, so the cap applies to returned rows only; with an
                // offset of 10 and a cap of N, rows 11 through 10+N come back.
                while (result.next() && j < IJDBCDataResponse.MAX_RESULT_ROWS) {
                    
                    if ( currCount < pOffset) {
                        currCount ++ ;
                        continue;
                    }
                    
                    // One cell list is reused for every row; toArray copies it into a new array
                    // before the next row clears it.
                    cells.clear();
                    
                    for (int i = 0; i < numColumns ; i++) {
                        int rsltType = columnsInfo.getColumnHeaders()[i].getColumnType();
                        // A SQL NULL becomes the text null, detected through getObject before the
                        // type-specific conversion.
                        Cell c = new Cell (result.getObject(i+1) == null ? "null" : getColumnValueAsString(result, i+1, rsltType));
                        cells.add (c);
                    }
                    
                    rows.add (new RowData (cells.toArray (new Cell[cells.size()])));
                    
                    j++;
                }

                // On success the total count is passed as 0 and the message as null; -1 with a
                // message marks the error containers below.
                int numTotal = 0;
                DebugDataContainer debTab = new DebugDataContainer (
                                                   numTotal,
                                                   columnsInfo,
                                                   rows.toArray(new RowData[rows.size()]),
                                                   null);
                return debTab;
            }
            else if (mRef.get() == null) {
                return new DebugDataContainer (-1 , null, null, "Unable to get JDBC connection object to Data Server");
            }
            else if (pSqlQuery == null) {
                return new DebugDataContainer (-1 , null, null, "No SQL query specified");
            }
            
        } 
        catch (SQLException sqe) {
            return new DebugDataContainer (-1 , null, null, CommonUtils.convertExceptionToString (sqe));
        }
        catch (Exception e) {
            return new DebugDataContainer (-1 , null, null, CommonUtils.convertExceptionToString (e));
        }
        finally {
            if (stmt != null) {
                try {
                    // A failure to close is swallowed so it cannot replace the container already
                    // being returned.
                    stmt.close();
                } catch (SQLException pe) {}
            }
        }   
        return new DebugDataContainer (-1 , null, null, null);
    }
    
    
    /**
     * Returns a marker string for the six listed JDBC type codes without reading the column, and
     * getString for every other type.
     */
    private String getColumnValueAsString (ResultSet pRslt, int pColIndex, int pColJDBCType)
    throws SQLException {
        
        if (2011 == pColJDBCType) { // OracleTypes.NCLOB
            return "<NCLOB_DATA>";
        } 
        else if (2005 == pColJDBCType) { // OracleTypes.CLOB
            return "<CLOB_DATA>";
        }
        else if (2004 == pColJDBCType) { // OracleTypes.BLOB
            return "<BLOB_DATA>";
        }
        else if (2003 == pColJDBCType) { // OracleTypes.ARRAY
            return "<ARRAY_DATA>";
        }
        else if (70 == pColJDBCType) { // OracleTypes.DATALINK
            return "<DATALINK_DATA>";
        }
        else if (2009 == pColJDBCType) { // OracleTypes.SQLXML
            return "<SQLXML_DATA>";
        }     
        
        return pRslt.getString (pColIndex);
    }  
}
