package oracle.odi.runtime.agent.execution.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.query.JDBCTemplate;
import oracle.odi.query.SourceColumn;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.IRecordSet;
import oracle.odi.runtime.agent.execution.IRowRecord;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.sql.concurrent.EOFRowRecordImpl;

/**
 * A record set based on a JDBC Result Set.
 * 
 **/
public class JDBCRecordSet implements IRecordSet, IRowRecord<Integer>,
        IFileDriverSpecific {

    // Current Result Set
    private ResultSet mResultSet;
    // Technology Specific Template
    private JDBCTemplate mTemplate;

    private ISessionTask mTaskSql;

    private boolean mIsFileDriver; // true when the source driver type is ODI_FILE

    // Source columns descriptors
    private Map<String, SourceColumn> mSrcColumns = new LinkedHashMap<String, SourceColumn>();

    private List<SourceColumn> mSrcColumnsByPos = new ArrayList<SourceColumn>();

    /**
     * Constructor for the JDBC recordset.
     * 
     * @param pResultSet
     *            Result Set to use for this recordset
     * @param pTemplate
     *            JDBC Template to use to retrieve values from the recordset
     * @param pTaskSql
     *            session task used to collect bad rows for file drivers
     */
    JDBCRecordSet(ResultSet pResultSet, JDBCTemplate pTemplate,
            ISessionTask pTaskSql) {
        mResultSet = pResultSet;
        mTemplate = pTemplate;        
        mTaskSql = pTaskSql;
        // Decided once at construction; it controls whether every fetched row triggers bad-row
        // collection.
        mIsFileDriver = JDBCTemplate.JDBCDriverType.ODI_FILE.equals(mTemplate.getSourceDatabaseType());

        // Get source structure
        try {
            ResultSetMetaData rsm = pResultSet.getMetaData();
            int nbCols = rsm.getColumnCount();
            // Columns are recorded in the order given by the result set metadata, so list index 0
            // holds JDBC column 1.
            for (int i = 1; i <= nbCols; i++) { // JDBC columns are 1-based
                // Get the Column label for this Query Column
                String columnName = (rsm.getColumnLabel(i) != null) ? rsm
                        .getColumnLabel(i) : rsm.getColumnName(i);

                SourceColumn column = new SourceColumn(columnName, rsm
                        .getColumnType(i), i);
                // When two columns share a label, the later one replaces the earlier one in the
                // map while both remain in the list, so the map can be smaller than the list.
                mSrcColumns.put(columnName, column);
                mSrcColumnsByPos.add(column);
            }
        } catch (Exception e) {
            throw new ExecutionEngineException(e);
        }
    }

    /**
     * Returns the next row in the Result Set.
     * 
     */
    @Override
    public IRowRecord<Integer> nextRow() {
        try {
            if (mResultSet.next()) {
                // Check for any rejected bad rows if file driver
                if (isFileDriverUsed()) {
                  // Warnings are read after each next(), so rejected rows are reported as the
                  // fetch proceeds.
                  mTaskSql.
                  treatBadRowsFileCollect(
                          getLastSQLWarning(), false, -1);
                }
                // The record set itself is returned as the row, so the returned value is valid
                // only until the next call to nextRow.
                return this;
            } else
                return new EOFRowRecordImpl();
        } catch (Exception e) {
            throw new ExecutionEngineException(e);
        }
    }
       
    /**
     * Returns the next rows in the Result Set.
     * 
     */
    @Override
    public int nextRows(List<IRowRecord<?>> pRecords ) {
        // Just fill a array with one item in it
        pRecords.clear();
        // Always returns one record, which is an EOFRowRecordImpl at the end of the data.
        pRecords.add(nextRow());
        return 1;
    }


    /**
     * Closes the recordset and all associated resources.
     */
    @Override
    public void close() {
        try {
            mResultSet.close();
        } catch (SQLException e) {
            throw new ExecutionEngineException(e);
        }
    }

    /**
     * Returns the data value at position <code>pIndex</code>.
     * 
     * @return the data value.
     */
    @Override
    public Object getDataValue(int pIndex) {
        // pIndex is 0-based, while getPos() holds the 1-based JDBC index.
        SourceColumn sourceColumn = mSrcColumnsByPos.get(pIndex);
        try {
            return mTemplate.getValue(mResultSet, sourceColumn.getPos(), sourceColumn.getType());
        } catch (SQLException e) {
            throw new ExecutionEngineException(e);
        }
    }

    /**
     * Returns the data name at position <code>pIndex</code>.
     * 
     * @return the data name.
     */
    @Override
    public String findDataName(int pIndex) {
        return mSrcColumnsByPos.get(pIndex).getName();
    }

    /**
     * Returns the data value for column <code>pName</code>.
     * 
     * @return the data value.
     */
    @Override
    public Object getDataValue(String pName) {
        // An unknown name gives a null column, which throws NullPointerException on the next line.
        SourceColumn sourceColumn = mSrcColumns.get(pName);
        try {
            return mTemplate.getValue(mResultSet, sourceColumn.getPos(), sourceColumn.getType());
        } catch (SQLException e) {
            throw new ExecutionEngineException(e);
        }
    }

    /**
     * Returns the number of fields in the underlying row record.
     * 
     * @return Number of fields.
     */
    @Override
    public int size() {
        // Counts positions, not distinct names.
        return mSrcColumnsByPos.size();
    }

    /**
     * Returns the field number <code>pIndex</code> data type.
     * 
     * @param pIndex
     *            field position.
     * @return field data type.
     */
    @Override
    public Integer getDataType(int pIndex) {
        return mSrcColumnsByPos.get(pIndex).getType();
    }

    /**
     * Returns the raw value of the <code>pIndex</code> column of the result
     * set as a string.
     * 
     * @param pIndex
     *            field position.
     * @return the raw value as string
     */
    @Override
    public String getDataValueAsString(int pIndex) {
        try {
            return mResultSet.getString(mSrcColumnsByPos.get(pIndex).getPos());
        } catch (SQLException e) {
            throw new ExecutionEngineException(e);
        }
    }

    /**
     * Returns the raw value of the <code>pName</code> column of the result
     * set as a string.
     * 
     * @param pName
     *            field name
     * @return the raw value as string
     */
    @Override
    public String getDataValueAsString(String pName) {
        try {
            return mResultSet.getString(pName);
        } catch (SQLException e) {
            throw new ExecutionEngineException(e);
        }
    }
    
    /**
     * This method retrieves the last SQLWarning that was captured for the result
     * set of the source statement.
     * However, the JDBC spec says that all SQL warnings will be chained to the top-level
     * associated connection.
     * @return the last SQLWarning object or null if there are no more warnings
     * @throws SQLException if an error occurs
     */
    @Override
    public SQLWarning getLastSQLWarning() throws SQLException
    {
        return mResultSet.getWarnings();
    }
    
    /**
     * This method returns true for file technologies as
     * the File driver supports this capability, otherwise false.
     */
    @Override
    public boolean isFileDriverUsed()
    {
        return mIsFileDriver;
    }

}
