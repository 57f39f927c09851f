/*
 * Gets JDBC connections from a JNDI data source and builds parameterized SELECT, INSERT, UPDATE
 * and DELETE statements as plain strings. createWhereClause turns the defined columns of a filter
 * entity into "col=?" terms joined by AND, then appends any free-text expression. setParameters
 * binds entity values to the "?" placeholders by position, so values must be bound in the same
 * column order the query text was built from. In an UPDATE, the SET placeholders come before the
 * WHERE placeholders, and the overload with pFirstParameterIdx lets the WHERE values start after
 * them.
 */
package oracle.odi.dataservices.fwk;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class Utils {

    /**
     * Every failure is caught by the Throwable handler and rethrown with one generic message,
     * including the DataServiceExceptions thrown inside the try, so callers find the specific
     * reason only in the cause.
     */
    public static Connection getConnectionFromDataSource(String pDataSourceName, boolean pAutoCommit)
            throws DataServiceException {
        try {
            // A null or empty name is rejected before any JNDI lookup is attempted.
            if (pDataSourceName == null || pDataSourceName.equals("")) {
                throw new DataServiceException("DataSourceName should be defined");
            }
            Context ctx = new InitialContext();
            if (ctx == null) {
                throw new DataServiceException("Can't create initial context !!!");
            }

            DataSource ds = (DataSource) ctx.lookup(pDataSourceName);

            if (ds == null) {
                throw new DataServiceException("JNDI Lookup for DataSource returned null");
            }

            Connection connection = ds.getConnection();

            if (connection == null) {
                throw new DataServiceException("DataSource returned a null connection");
            }
            // The auto-commit mode is only set when it differs from the requested one, so a
            // connection already in that mode is left untouched.
            if (connection.getAutoCommit() != pAutoCommit) {
                connection.setAutoCommit(pAutoCommit);
            }

            return connection;
        } catch (Throwable e) {
            throw new DataServiceException("Error While Creating JDBC Connection From Data Source", e);
        }

    }

    /**
     * Example: list ["A","B"], null prefix, suffix "=?" and separator " AND " give "A=? AND B=?".
     * The separator goes only between items, so an empty list yields "". A null prefix or suffix
     * is skipped.
     */
    public static String concatStrings(List pStrings, String pPrefix, String pSuffix, String pSeparator) {
        StringBuffer stringBuffer = new StringBuffer();
        for (Iterator iter = pStrings.listIterator(); iter.hasNext(); ) {
            String colName = (String)iter.next();
            if (pPrefix != null) {
                stringBuffer.append(pPrefix);
            }
            stringBuffer.append(colName);
            if (pSuffix != null) {
                stringBuffer.append(pSuffix);
            }
            if (iter.hasNext()) {
                stringBuffer.append(pSeparator);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Example: a count of 3 gives "?, ?, ?". A count of zero or less gives "".
     */
    public static String buildQuestionMarksString(int pParametersCount) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pParametersCount; i++) {
            sb.append("?");
            if (i != (pParametersCount - 1)) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * Binds each listed column at index pFirstParameterIdx + i, using its JDBC type from
     * pColumnsMeta. Example: a start of 3 with columns [X, Y] binds X at 3 and Y at 4, so the list
     * order must match the placeholder order in the query.
     */
    public static void setParameters(ColumnsMeta pColumnsMeta, PreparedStatement pStatement,
            ManagedEntity pSourceManagedEntity, List pColsToSet, int pFirstParameterIdx) throws SQLException {
        for (int i = 0; i < pColsToSet.size(); i++) {
            String colName = (String)pColsToSet.get(i);
            // Passes the column's JDBC type explicitly
            pStatement.setObject(i + pFirstParameterIdx, pSourceManagedEntity.getColumnValue(colName),
                    pColumnsMeta.getJDBCType(colName));
        }
    }

    /**
     * JDBC parameter indexes are 1-based, so this overload starts binding at 1.
     */
    public static void setParameters(ColumnsMeta pColumnsMeta, PreparedStatement pStatement,
            ManagedEntity pSourceManagedEntity, List pColsToSet) throws SQLException {
        setParameters(pColumnsMeta, pStatement, pSourceManagedEntity, pColsToSet, 1);
    }

    /**
     * The WHERE and ORDER BY texts are appended verbatim after their keywords, and each keyword is
     * left out when its argument is null. The result of createWhereClause can be passed straight
     * in, since it returns null when there are no conditions.
     */
    public static String createSelectQuery(List pColumnsToSelect, String pFullyQualifiedTableName, String pWhereClause,
            String pOrderByClause) throws DataServiceException {

        if (pColumnsToSelect == null || pColumnsToSelect.size() == 0) {
            throw new DataServiceException("No columns to select");
        }
        StringBuffer query = new StringBuffer();
        query.append("SELECT ");
        query.append(concatStrings(pColumnsToSelect, null, null, ", "));
        query.append(" FROM ");
        query.append(pFullyQualifiedTableName);
        if (pWhereClause != null) {
            query.append(" WHERE ");
            query.append(pWhereClause);
        }

        if (pOrderByClause != null) {
            query.append(" ORDER BY ");
            query.append(pOrderByClause);
        }

        return query.toString();
    }

    /**
     * One placeholder is built per column, so calling setParameters with the same list fills every
     * value.
     */
    public static String createInsertQuery(List pColumnsToInsert, String pFullyQualifiedTableName) throws DataServiceException {

        if (pColumnsToInsert == null || pColumnsToInsert.size() == 0) {
            throw new DataServiceException("No columns to insert");
        }
        StringBuffer query = new StringBuffer();
        query.append("INSERT INTO ");
        query.append(pFullyQualifiedTableName);
        query.append(" (");
        query.append(concatStrings(pColumnsToInsert, null, null, ", "));
        query.append(") VALUES (");
        query.append(buildQuestionMarksString(pColumnsToInsert.size()));
        query.append(")");

        return query.toString();
    }

    /**
     * Each SET column becomes "col=?", so the values bind first, starting at 1. Example: with two
     * SET columns, the first WHERE parameter is at index 3.
     */
    public static String createUpdateQuery(List pColumnsToUpdate, String pFullyQualifiedTableName, String pWhereClause)
            throws DataServiceException {

        if (pColumnsToUpdate.size() == 0) {
            throw new DataServiceException("No columns to update");
        }

        StringBuffer query = new StringBuffer();
        query.append("UPDATE ");
        query.append(pFullyQualifiedTableName);
        query.append(" SET ");
        query.append(concatStrings(pColumnsToUpdate, null, "=?", ", "));
        if (pWhereClause != null) {
            query.append(" WHERE ");
            query.append(pWhereClause);
        }

        return query.toString();
    }

    /**
     * When pWhereClause is null, the statement has no WHERE and so applies to every row of the
     * table.
     */
    public static String createDeleteQuery(String pFullyQualifiedTableName, String pWhereClause) {

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("DELETE FROM ");
        stringBuffer.append(pFullyQualifiedTableName);
        if (pWhereClause != null) {
            stringBuffer.append(" WHERE ");
            stringBuffer.append(pWhereClause);
        }

        return stringBuffer.toString();
    }

    /**
     * Example: defined columns [ID, NAME] with the expression "X>1" give "ID=? AND NAME=? AND
     * (X>1)". An expression on its own is used without parentheses. The method returns null rather
     * than "" when neither part exists, so the query builders omit WHERE.
     */
    public static String createWhereClause(QueryFilter pQueryFilter) {
        StringBuffer stringBuffer = new StringBuffer();
        if (pQueryFilter.getWhereEntity() != null) {
            List columns = pQueryFilter.getWhereEntity().getDefinedColumns();
            stringBuffer.append(concatStrings(columns, null, "=?", " AND "));
        }
        if (pQueryFilter.getAdditionalWhereExpression() != null) {
            // The parentheses keep an OR inside the free expression from combining with the
            // equality terms in the wrong precedence.
            boolean needAnd = stringBuffer.length() != 0;
            if (needAnd) {
                stringBuffer.append(" AND (");
            }
            stringBuffer.append(pQueryFilter.getAdditionalWhereExpression());
            if (needAnd) {
                stringBuffer.append(")");
            }
        }
        if(stringBuffer.length() == 0) {
            return null; }
        return stringBuffer.toString();
    }

    /**
     * Same rules and output as the QueryFilter overload; only the filter type differs.
     */
    public static String createWhereClause(UpdateDeleteFilter pUpdateDeleteFilter) {
        StringBuffer stringBuffer = new StringBuffer();
        if (pUpdateDeleteFilter.getWhereEntity() != null) {
            List columns = pUpdateDeleteFilter.getWhereEntity().getDefinedColumns();
            stringBuffer.append(concatStrings(columns, null, "=?", " AND "));
        }
        if (pUpdateDeleteFilter.getAdditionalWhereExpression() != null) {
            boolean needAnd = stringBuffer.length() != 0;
            if (needAnd) {
                stringBuffer.append(" AND (");
            }
            stringBuffer.append(pUpdateDeleteFilter.getAdditionalWhereExpression());
            if (needAnd) {
                stringBuffer.append(")");
            }
        }
        if(stringBuffer.length() == 0) {
            return null; }
        return stringBuffer.toString();
    }
}
