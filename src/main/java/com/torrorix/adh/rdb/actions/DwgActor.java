/*
 * Turns one DDL action into at most one SQL string command. buildCommands asks buildStatement for
 * the text and wraps it with the action's type, or returns an empty array when no text comes back.
 * buildStatement looks the action's table up in the model by name and picks the statement by
 * action type. Table, drop-table, index and foreign-key statements come from the static helper
 * mSnpRef, while the column, key, check and comment statements are assembled here. mSnpRef must be
 * set before buildCommands runs for an action with a table name, because the alter prefix is
 * computed through it first.
 */
package com.torrorix.adh.rdb.actions;

import com.torrorix.rdb.manager.SnpsRDBHelper;
import com.torrorix.rdb.model.SnpsRDBCheck;
import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBFK;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.ddl.ISnpsRDBAction;
import com.torrorix.rdb.model.ddl.ISnpsRDBActor;
import com.torrorix.rdb.model.ddl.ISnpsRDBCommand;
import com.torrorix.rdb.model.ddl.impl.commands.SnpsRDBCommandStringStatement;

/**
 * Builds the DDL statement of an action on a relational model, from the table and object of the
 * action as they stand in the model. The begin and end actions build no statement.
 */
public class DwgActor implements ISnpsRDBActor
{
    /**
     * The helper the actors write their statements with, shared while a procedure is written.
     */
    public static SnpsRDBHelper mSnpRef;

    public ISnpsRDBCommand[] buildCommands(SnpsRDBModel pModel, ISnpsRDBAction pAction) throws Exception
    {
        String sql = buildStatement(pModel, pAction);
        if (sql == null)
        {
            // An empty array rather than null, so callers can loop over the result without a
            // check.
            return new ISnpsRDBCommand[0];
        }
        return new ISnpsRDBCommand[] { new SnpsRDBCommandStringStatement(pAction.getActionType(), sql) };
    }

    private String buildStatement(SnpsRDBModel pModel, ISnpsRDBAction pAction)
    {
        // The table is looked up only when the action names one; an action with no table name
        // leaves both table and the alter prefix null.
        SnpsRDBTable table = pAction.getTableName() == null ? null : pModel.getTable(pAction.getTableName());
        // The prefix is built once, before the switch, for every branch that starts with alter
        // table, from the qualified name the helper gives.
        String alter = table == null ? null : "alter table " + mSnpRef.getQualifiedName(pModel, table.getTableName());
        // Depending on the action type, this names a column, key, index, foreign key or check.
        String object = pAction.getObjectName();
        switch (pAction.getActionType())
        {
            case ISnpsRDBAction.ADD_TABLE:
                return mSnpRef.getCreateTable(pModel, table);
            case ISnpsRDBAction.DROP_TABLE:
                return mSnpRef.getDropTable(pModel, table);
            case ISnpsRDBAction.ADD_COLUMN:
                // The definition is read from the model, so it shows the column as it stands there
                // now.
                return alter + " add " + getColumnDefinition(table.getColumn(object));
            case ISnpsRDBAction.MODIFY_COLUMN:
                return alter + " modify " + getColumnDefinition(table.getColumn(object));
            case ISnpsRDBAction.DROP_COLUMN:
                // Only the name is needed, so the column may already be gone from the model.
                return alter + " drop column " + object;
            case ISnpsRDBAction.ADD_PK:
                // Key columns keep the key's order; a key on A and B gives "primary key (A, B)".
                return alter + " add constraint " + object + " primary key (" + getColumnList(getKey(table, object)) + ")";
            case ISnpsRDBAction.ADD_AK:
                return alter + " add constraint " + object + " unique (" + getColumnList(getKey(table, object)) + ")";
            case ISnpsRDBAction.ADD_INDEX:
                return mSnpRef.getCreateIndex(pModel, getKey(table, object));
            case ISnpsRDBAction.DROP_INDEX:
                // The index name is written as it is, not qualified by the table.
                return "drop index " + object;
            case ISnpsRDBAction.ADD_FK:
                // The key found under the object name is cast to a foreign key, so a key of
                // another kind makes the cast throw.
                return mSnpRef.getAddFK(pModel, (SnpsRDBFK) getKey(table, object));
            case ISnpsRDBAction.DROP_FK:
                return mSnpRef.getDropFK(pModel, (SnpsRDBFK) getKey(table, object));
            case ISnpsRDBAction.ADD_CHECK:
                return alter + " add constraint " + object + " check (" + getCheck(table, object).getCondition() + ")";
            case ISnpsRDBAction.DROP_PK:
            // All three are named constraints, so they share one drop statement.
            case ISnpsRDBAction.DROP_AK:
            case ISnpsRDBAction.DROP_CHECK:
                return alter + " drop constraint " + object;
            case ISnpsRDBAction.MODIFY_TABLE_COMMENT:
                // Single quotes are doubled so the comment stays one SQL literal: it's becomes
                // it''s, and a null comment gives ''.
                return "comment on table " + mSnpRef.getQualifiedName(pModel, table.getTableName()) + " is '"
                        + (table.getComment() == null ? "" : table.getComment().replace("'", "''")) + "'";
            default:
                // Any other action type gives null, which buildCommands turns into no command.
                return null;
        }
    }

    private String getColumnDefinition(SnpsRDBColumn pColumn)
    {
        // A non-nullable column NAME whose helper type is T gives "NAME T not null"; a nullable
        // one gives "NAME T".
        return pColumn.getColName() + " " + mSnpRef.getColumnType(pColumn) + (pColumn.isNullable() ? "" : " not null");
    }

    /**
     * Searches linearly by exact, case-sensitive name and gives null when no key matches.
     */
    private static SnpsRDBKey getKey(SnpsRDBTable pTable, String pKeyName)
    {
        for (SnpsRDBKey key : pTable.getKeys())
        {
            if (key.getKeyName().equals(pKeyName))
            {
                return key;
            }
        }
        return null;
    }

    /**
     * Searches the same way as getKey, but among the table's checks.
     */
    private static SnpsRDBCheck getCheck(SnpsRDBTable pTable, String pCheckName)
    {
        for (SnpsRDBCheck check : pTable.getChecks())
        {
            if (check.getCheckName().equals(pCheckName))
            {
                return check;
            }
        }
        return null;
    }

    private static String getColumnList(SnpsRDBKey pKey)
    {
        StringBuilder list = new StringBuilder();
        for (String name : pKey.getColumnNames())
        {
            // The separator goes before every name but the first, because only then is the builder
            // still empty.
            list.append(list.length() == 0 ? "" : ", ").append(name);
        }
        return list.toString();
    }
}
