/*
 * Builds DDL text from the model without running it: each public method returns one statement
 * string for a table, a foreign key or an index. Table names and referenced table names pass
 * through getQualifiedName, which adds the model schema when one is set, while constraint and
 * index names are written as they are. Column lists are joined in key order by getColumnList, so a
 * foreign key's columns line up by position with its referenced columns. The callers run the
 * strings and choose their order.
 */
package com.torrorix.rdb.manager;

import com.torrorix.rdb.model.SnpsRDBAK;
import com.torrorix.rdb.model.SnpsRDBCheck;
import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBFK;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBPK;
import com.torrorix.rdb.model.SnpsRDBTable;

import java.util.List;

/**
 * Writes the DDL statements of a relational model in the SQL of a database: create and drop
 * table, add and drop foreign key, create index.
 */
public class SnpsRDBHelper
{
    public String getCreateTable(SnpsRDBModel pModel, SnpsRDBTable pTable)
    {
        // The statement lists columns first, then primary and alternate key constraints, then
        // checks, and each part is prefixed with sep.
        StringBuilder sql = new StringBuilder("create table ").append(getQualifiedName(pModel, pTable.getTableName())).append(" (");
        String sep = "";
        for (SnpsRDBColumn col : pTable.getColumns())
        {
            sql.append(sep).append(col.getColName()).append(' ').append(getColumnType(col));
            if (!col.isNullable())
            {
                sql.append(" not null");
            }
            // From here on every column, key and check is preceded by a comma; only the first
            // column is written without one.
            sep = ", ";
        }
        for (SnpsRDBKey key : pTable.getKeys())
        {
            // Only primary and alternate keys go inline, because foreign keys and indexes are
            // written separately by getAddFK and getCreateIndex.
            if (key instanceof SnpsRDBPK || key instanceof SnpsRDBAK)
            {
                sql.append(sep).append("constraint ").append(key.getKeyName()).append(key instanceof SnpsRDBPK ? " primary key (" : " unique (")
                        .append(getColumnList(key.getColumnNames())).append(')');
            }
        }
        for (SnpsRDBCheck check : pTable.getChecks())
        {
            sql.append(sep).append("constraint ").append(check.getCheckName()).append(" check (").append(check.getCondition()).append(')');
        }
        // For example, column A INTEGER not null, column B VARCHAR length 10 and primary key PK_T
        // on A give "create table T (A INTEGER not null, B VARCHAR(10), constraint PK_T primary
        // key (A))".
        return sql.append(')').toString();
    }

    public String getDropTable(SnpsRDBModel pModel, SnpsRDBTable pTable)
    {
        return "drop table " + getQualifiedName(pModel, pTable.getTableName());
    }

    public String getAddFK(SnpsRDBModel pModel, SnpsRDBFK pFK)
    {
        return "alter table " + getQualifiedName(pModel, pFK.getTable().getTableName()) + " add constraint " + pFK.getKeyName()
                + " foreign key (" + getColumnList(pFK.getColumnNames()) + ") references "
                + getQualifiedName(pModel, pFK.getReferencedTableName()) + " (" + getColumnList(pFK.getReferencedColumnNames()) + ")";
    }

    public String getDropFK(SnpsRDBModel pModel, SnpsRDBFK pFK)
    {
        return "alter table " + getQualifiedName(pModel, pFK.getTable().getTableName()) + " drop constraint " + pFK.getKeyName();
    }

    public String getCreateIndex(SnpsRDBModel pModel, SnpsRDBKey pIndex)
    {
        return "create index " + pIndex.getKeyName() + " on " + getQualifiedName(pModel, pIndex.getTable().getTableName()) + " ("
                + getColumnList(pIndex.getColumnNames()) + ")";
    }

    /**
     * The type name, with the length, and the scale if any, when the column has a length.
     */
    public String getColumnType(SnpsRDBColumn pColumn)
    {
        // A length of zero or less writes the type name alone: NUMBER with length 10 and scale 2
        // gives NUMBER(10,2), with scale 0 gives NUMBER(10), and DATE with length 0 gives DATE.
        if (pColumn.getLength() <= 0)
        {
            return pColumn.getTypeName();
        }
        return pColumn.getTypeName() + "(" + pColumn.getLength() + (pColumn.getScale() > 0 ? "," + pColumn.getScale() : "") + ")";
    }

    public String getQualifiedName(SnpsRDBModel pModel, String pName)
    {
        // A null or empty schema leaves the name unqualified; schema S and name T give S.T.
        return pModel.getSchema() == null || pModel.getSchema().length() == 0 ? pName : pModel.getSchema() + "." + pName;
    }

    private static String getColumnList(List<String> pNames)
    {
        StringBuilder list = new StringBuilder();
        for (String name : pNames)
        {
            // The separator depends on whether anything has been appended yet, so the names A and
            // B give "A, B" and an empty list gives nothing.
            list.append(list.length() == 0 ? "" : ", ").append(name);
        }
        return list.toString();
    }
}
