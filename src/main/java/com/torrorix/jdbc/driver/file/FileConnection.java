/*
 * Turns each statement that carries a file description into a proxy PreparedStatement that works
 * on the file itself, while all other work runs on the wrapped in-memory connection.
 * prepareStatement parses the description into a TableDesc, strips it from the SQL and works out
 * the column list. Its handler then dispatches calls by method name: parameter setters fill a
 * values array shared across executions, an insert execution hands that array to appendLine, and a
 * query execution builds a new row set through readRows and splitLine. Statements from
 * createStatement are wrapped so that a described execute call is rerouted through
 * prepareStatement, and getMetaData is wrapped so the product name and owning connection point at
 * this wrapper.
 */
package com.torrorix.jdbc.driver.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.apache.commons.dbcp.DelegatingConnection;

import com.torrorix.dwg.dbobj.SnpSessTaskSql;

/**
 * A connection of the file driver. A statement is a select or an insert followed by the comment
 * that describes its file (see {@link FileMetaDataExtractor}): a select reads the rows of the
 * file, an insert appends one line to the file each time it is executed. The other connection
 * calls go to an in-memory database.
 */
public class FileConnection extends DelegatingConnection
{
    /**
     * Reading and appending both use this charset, so a line written by appendLine reads back
     * unchanged through readRows.
     */
    private static final Charset ENCODING = Charset.forName("UTF-8");

    /**
     * Shared by every statement of this connection; each call to it builds a new TableDesc.
     */
    private FileMetaDataExtractor mMetaDataExtractor = new FileMetaDataExtractor();

    public FileConnection(Connection pInternalConnection)
    {
        super(pInternalConnection);
    }

    public FileMetaDataExtractor getMetaDataExtractor()
    {
        return mMetaDataExtractor;
    }

    @Override
    public PreparedStatement prepareStatement(String pSQL) throws SQLException
    {
        // Throws SQLException when the statement has no description, so only described statements
        // reach the code below.
        final TableDesc table = mMetaDataExtractor.buildTableDescFromRequestSQLExceptionOnly(pSQL);
        // the description comment may lead or follow the statement
        int start = pSQL.indexOf("/*" + FileMetaDataExtractor.START_KEY);
        int end = pSQL.indexOf("*/", pSQL.indexOf(FileMetaDataExtractor.END_KEY));
        String sql = (pSQL.substring(0, start) + (end < 0 ? "" : pSQL.substring(end + 2))).trim();
        // Anything that does not start with "insert", in any case, is handled as a select.
        final boolean insert = sql.toLowerCase().startsWith("insert");
        final List<String> colNames = insert ? getInsertedColumns(sql) : getSelectedColumns(sql, table);
        // Parameter n is stored in values[n - 1], for the n-th name in colNames; values stay bound
        // across executions until set again or cleared.
        final String[] values = new String[colNames.size()];
        // One-element array so the anonymous handler can keep the last result set, which
        // getResultSet returns after execute.
        final ResultSet[] current = new ResultSet[1];
        InvocationHandler handler = new InvocationHandler()
        {
            public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
            {
                String name = pMethod.getName();
                if (name.equals("setString") || name.equals("setObject"))
                {
                    // Every value is kept as its text; a null object stays null and is later
                    // written as an empty field.
                    values[((Integer) pArgs[0]) - 1] = pArgs[1] == null ? null : pArgs[1].toString();
                    return null;
                }
                if (name.equals("setNull"))
                {
                    values[((Integer) pArgs[0]) - 1] = null;
                    return null;
                }
                if (name.equals("clearParameters"))
                {
                    Arrays.fill(values, null);
                    return null;
                }
                // Each execution appends one line built from the values bound at that moment;
                // execute answers false because no result set follows, and executeUpdate reports
                // one row.
                if (insert && (name.equals("execute") || name.equals("executeUpdate")))
                {
                    try
                    {
                        appendLine(table, colNames, values);
                    }
                    catch (IOException e)
                    {
                        throw new SQLException(e);
                    }
                    return name.equals("execute") ? (Object) Boolean.FALSE : (Object) Integer.valueOf(1);
                }
                // Each execution reads the whole file again, so lines appended since the previous
                // query are included.
                if (!insert && (name.equals("executeQuery") || name.equals("execute")))
                {
                    final CachedRowSet rows;
                    try
                    {
                        rows = readRows(table, colNames);
                    }
                    catch (IOException e)
                    {
                        throw new SQLException(e);
                    }
                    // every line is read, so the rows carry no warning of rejected lines
                    InvocationHandler rowsHandler = new InvocationHandler()
                    {
                        public Object invoke(Object pRowsProxy, Method pRowsMethod, Object[] pRowsArgs) throws Throwable
                        {
                            if (pRowsMethod.getName().equals("getWarnings"))
                            {
                                return null;
                            }
                            // Every other call goes to the row set, and the
                            // InvocationTargetException is unwrapped so callers get the row set's
                            // own SQLException.
                            try
                            {
                                return pRowsMethod.invoke(rows, pRowsArgs);
                            }
                            catch (InvocationTargetException e)
                            {
                                throw e.getCause();
                            }
                        }
                    };
                    current[0] = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class }, rowsHandler);
                    // execute answers true, telling the caller to fetch the rows through
                    // getResultSet.
                    return name.equals("execute") ? (Object) Boolean.TRUE : current[0];
                }
                if (name.equals("getResultSet"))
                {
                    return current[0];
                }
                // The file is opened and closed inside appendLine and readRows, so close has
                // nothing to release and isClosed stays false.
                if (name.equals("close") || name.equals("getWarnings") || name.equals("clearWarnings"))
                {
                    return null;
                }
                if (name.equals("isClosed"))
                {
                    return Boolean.FALSE;
                }
                if (name.equals("getConnection"))
                {
                    // Returns the wrapper, not the in-memory connection, so callers keep the file
                    // behaviour.
                    return FileConnection.this;
                }
                // equals, hashCode and toString are answered by the handler object itself.
                if (pMethod.getDeclaringClass() == Object.class)
                {
                    try
                    {
                        return pMethod.invoke(this, pArgs);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw e.getCause();
                    }
                }
                // Any other method, such as setInt or addBatch, fails with this exception.
                throw new SQLException("Not supported by the file driver: " + name);
            }
        };
        return (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PreparedStatement.class }, handler);
    }

    /**
     * The in-memory database's metadata, under the file database's product name, by which the agent
     * keeps the comments (the file descriptions) of the statements it sends.
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        final DatabaseMetaData internal = super.getMetaData();
        InvocationHandler handler = new InvocationHandler()
        {
            public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
            {
                if (pMethod.getName().equals("getDatabaseProductName"))
                {
                    // Only the product name and the owning connection differ from the in-memory
                    // database's metadata.
                    return SnpSessTaskSql.SNPS_FILE_DATABASE_NAME;
                }
                if (pMethod.getName().equals("getConnection"))
                {
                    return FileConnection.this;
                }
                try
                {
                    return pMethod.invoke(internal, pArgs);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
            }
        };
        return (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DatabaseMetaData.class }, handler);
    }

    /**
     * A statement of a file (one carrying its description) runs as a prepared statement; the others
     * go to the in-memory database.
     */
    @Override
    public Statement createStatement() throws SQLException
    {
        return fileStatement(super.createStatement());
    }

    @Override
    public Statement createStatement(int pType, int pConcurrency) throws SQLException
    {
        return fileStatement(super.createStatement(pType, pConcurrency));
    }

    private Statement fileStatement(final Statement internal)
    {
        InvocationHandler handler = new InvocationHandler()
        {
            public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
            {
                // Only an execute method whose single argument is a String holding START_KEY
                // counts as a file statement; forms with more arguments, or without the key, go to
                // the in-memory statement.
                if (pArgs != null && pArgs.length == 1 && pArgs[0] instanceof String && pMethod.getName().startsWith("execute")
                    && ((String) pArgs[0]).contains(FileMetaDataExtractor.START_KEY))
                {
                    try
                    {
                        // For example, executeQuery(sql) becomes
                        // prepareStatement(sql).executeQuery(), so the answer follows the rules of
                        // the prepared proxy.
                        return PreparedStatement.class.getMethod(pMethod.getName()).invoke(prepareStatement((String) pArgs[0]));
                    }
                    catch (InvocationTargetException e)
                    {
                        throw e.getCause();
                    }
                }
                try
                {
                    return pMethod.invoke(internal, pArgs);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
            }
        };
        return (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Statement.class }, handler);
    }

    /**
     * The columns between "select" and "from"; all the columns of the file for "*".
     */
    private static List<String> getSelectedColumns(String pSQL, TableDesc pTable) throws SQLException
    {
        List<String> names = new ArrayList<String>();
        // Drops the first six characters as the "select" keyword. For example, "select f.A as X, B
        // from F f" gives the list "f.A as X, B".
        String list = pSQL.substring("select".length()).split("(?i)\\sfrom\\s")[0].trim();
        if (list.equals("*"))
        {
            // "*" gives every column in the order of the description.
            for (ColDesc col : pTable.getColLst())
            {
                names.add(col.getColName());
            }
            return names;
        }
        for (String name : list.split(","))
        {
            // a column may be qualified by the file's alias and followed by a column alias
            String column = name.trim().split("\\s+")[0];
            // "f.A as X" gives "f.A", then "A"; an unqualified name is kept whole because
            // lastIndexOf returns -1.
            names.add(column.substring(column.lastIndexOf('.') + 1));
        }
        return names;
    }

    /**
     * The columns in parentheses after the table name.
     */
    private static List<String> getInsertedColumns(String pSQL)
    {
        List<String> names = new ArrayList<String>();
        // Takes the text between the first "(" and the first ")". For example, "insert into F (A,
        // B) values (?, ?)" gives A and B, so parameter 1 belongs to A and parameter 2 to B.
        for (String name : pSQL.substring(pSQL.indexOf('(') + 1, pSQL.indexOf(')')).split(","))
        {
            names.add(name.trim());
        }
        return names;
    }

    private static void appendLine(TableDesc pTable, List<String> pColNames, String[] pValues) throws IOException, SQLException
    {
        StringBuilder line = new StringBuilder();
        // The line follows the file's column order, not the insert list; a file column left out of
        // the insert, or bound to null, is written empty.
        for (int i = 0; i < pTable.getColLst().size(); i++)
        {
            ColDesc col = pTable.getColLst().get(i);
            int idx = indexOfIgnoreCase(pColNames, col.getColName());
            String value = idx < 0 || pValues[idx] == null ? "" : pValues[idx];
            if (pTable.isFixed())
            {
                // Fixed width: with length 5, "abcdefg" is cut to "abcde" and "ab" is padded with
                // three spaces.
                StringBuilder field = new StringBuilder(value.length() > col.getLength() ? value.substring(0, col.getLength()) : value);
                while (field.length() < col.getLength())
                {
                    field.append(' ');
                }
                line.append(field);
            }
            else
            {
                // Delimited: every field but the first is preceded by the separator, and each
                // value is wrapped in the enclosure. With "," and a double quote, x and y give
                // "x","y".
                line.append(i == 0 ? "" : pTable.getFieldSep()).append(pTable.getEncField()).append(value).append(pTable.getEncField());
            }
        }
        // Append mode keeps the existing lines; FileOutputStream creates a missing file, and the
        // file is opened and closed for each row.
        Writer out = new OutputStreamWriter(new FileOutputStream(pTable.getLoadFile(), true), ENCODING);
        try
        {
            out.write(line.append(pTable.getLineSep()).toString());
        }
        finally
        {
            out.close();
        }
    }

    private static CachedRowSet readRows(TableDesc pTable, List<String> pColNames) throws IOException, SQLException
    {
        // positions[i] is the index in the description of the i-th selected column; an unknown
        // name fails before the file is read.
        int[] positions = new int[pColNames.size()];
        RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
        meta.setColumnCount(pColNames.size());
        for (int i = 0; i < positions.length; i++)
        {
            positions[i] = pTable.getColIndex(pColNames.get(i));
            if (positions[i] < 0)
            {
                throw new SQLException("Unknown column " + pColNames.get(i) + " in file " + pTable.getTableName());
            }
            ColDesc col = pTable.getColLst().get(positions[i]);
            meta.setColumnName(i + 1, col.getColName());
            meta.setColumnLabel(i + 1, col.getColName());
            meta.setColumnType(i + 1, Types.VARCHAR);
            meta.setColumnTypeName(i + 1, "VARCHAR");
            // The display size is the declared LENGTH, which is zero when the description gives
            // none.
            meta.setColumnDisplaySize(i + 1, col.getLength());
            meta.setNullable(i + 1, RowSetMetaDataImpl.columnNullable);
        }
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(meta);
        String content = new String(Files.readAllBytes(new File(pTable.getLoadFile()).toPath()), ENCODING);
        // Limit -1 keeps trailing empty strings, such as the one after a final line separator; the
        // loop below skips the empty ones.
        String[] lines = content.split(Pattern.quote(pTable.getLineSep()), -1);
        for (int l = pTable.getFirstRow(); l < lines.length; l++)
        {
            if (lines[l].length() == 0)
            {
                continue;
            }
            String[] fields = splitLine(pTable, lines[l]);
            // A row is inserted at the cursor: after the last row keeps the order of the file.
            rows.afterLast();
            rows.moveToInsertRow();
            for (int i = 0; i < positions.length; i++)
            {
                // A line with fewer fields than a column's position gives null for that column.
                rows.updateString(i + 1, positions[i] < fields.length ? fields[positions[i]] : null);
            }
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        rows.setReadOnly(true);
        // Leaves the cursor before the first row, so the caller's first next() lands on the first
        // data line.
        rows.beforeFirst();
        return rows;
    }

    private static String[] splitLine(TableDesc pTable, String pLine)
    {
        List<ColDesc> cols = pTable.getColLst();
        String[] fields;
        if (pTable.isFixed())
        {
            fields = new String[cols.size()];
            for (int i = 0; i < fields.length; i++)
            {
                // Offsets start at 1, so offset 3 with length 4 on "abcdefgh" gives "cdef". On
                // "abc" both bounds are clamped, giving "c", and a line that ends before the
                // offset gives an empty field.
                int begin = Math.min(cols.get(i).getOffset() - 1, pLine.length());
                fields[i] = pLine.substring(begin, Math.min(begin + cols.get(i).getLength(), pLine.length())).trim();
            }
            return fields;
        }
        // Delimited lines are split by TableDesc, which honours the field enclosure.
        return pTable.splitFields(pLine);
    }

    /**
     * Returns the first case-insensitive match, or -1 when there is none.
     */
    private static int indexOfIgnoreCase(List<String> pNames, String pName)
    {
        for (int i = 0; i < pNames.size(); i++)
        {
            if (pNames.get(i).equalsIgnoreCase(pName))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * These JDBC 4.1 methods go straight to the wrapped in-memory connection.
     */
    public void setSchema(String pSchema) throws SQLException
    {
        getDelegate().setSchema(pSchema);
    }

    public String getSchema() throws SQLException
    {
        return getDelegate().getSchema();
    }

    public void abort(Executor pExecutor) throws SQLException
    {
        getDelegate().abort(pExecutor);
    }

    public void setNetworkTimeout(Executor pExecutor, int pMilliseconds) throws SQLException
    {
        getDelegate().setNetworkTimeout(pExecutor, pMilliseconds);
    }

    public int getNetworkTimeout() throws SQLException
    {
        return getDelegate().getNetworkTimeout();
    }
}
