/*
 * Applies each chosen difference to one of two models and records the resulting DDL actions for
 * that model. manageActions walks the associations and hands each action and difference to
 * importDifference. importDifference picks the target and source models from the action's model
 * number and decides whether the target misses the object or has it in addition. It then changes
 * the target model and appends basic actions to that model's list. mModels and mActions are both
 * indexed by model number minus one. manageActions must run before getDDLActions2, which reads
 * only the list for model 2.
 */
package com.torrorix.rdb.model.comparison.impl.diff.actions.manager;

import com.torrorix.rdb.model.SnpsRDBAK;
import com.torrorix.rdb.model.SnpsRDBCheck;
import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBFK;
import com.torrorix.rdb.model.SnpsRDBIndex;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBPK;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.comparison.ISnpsRDBDiff;
import com.torrorix.rdb.model.comparison.ISnpsRDBDiffModel;
import com.torrorix.rdb.model.comparison.ISnpsRDBDiffTable;
import com.torrorix.rdb.model.comparison.SnpsRDBAssocActionsDiffs;
import com.torrorix.rdb.model.comparison.SnpsRDBAssociationManager;
import com.torrorix.rdb.model.comparison.SnpsRDBDifferences;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffAdditionalCheck;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffAdditionalCol;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffAdditionalKey;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffAdditionalTable;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffColAttr;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffKeyAssocCols;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffKeyTypes;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffMissingCheck;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffMissingCol;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffMissingKey;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffMissingTable;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffTableComment;
import com.torrorix.rdb.model.comparison.impl.diff.SnpsRDBDiffWithTableCheck;
import com.torrorix.rdb.model.comparison.impl.diff.actions.SnpsRDBDiffActionImportDifference;
import com.torrorix.rdb.model.ddl.ISnpsRDBAction;
import com.torrorix.rdb.model.ddl.impl.SnpsRDBActionBasic;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the differences chosen for import into DDL actions on the target model, and imports each
 * difference into that model: a table, column, key or check that the target model misses is
 * copied into it from the other model, one it has in addition is removed from it, and a changed
 * one is replaced. The actors then build the DDL of each action from the target model. The
 * actions of a model start with a begin action and end with an end action.
 */
public class SnpsRDBDiffActionsManagerToDDLActions
{
    /**
     * Index 0 holds model 1 and index 1 holds model 2, so model number n is at n - 1.
     */
    private SnpsRDBModel[] mModels;
    /**
     * One action list per model, indexed like mModels; importDifference fills these lists and
     * manageActions then wraps them.
     */
    private List<List<ISnpsRDBAction>> mActions = new ArrayList<List<ISnpsRDBAction>>();

    public SnpsRDBDiffActionsManagerToDDLActions(SnpsRDBModel pModel1, SnpsRDBModel pModel2)
    {
        mModels = new SnpsRDBModel[] { pModel1, pModel2 };
        // Both lists exist from the start, so mActions.get(target - 1) works for target 1 or 2
        // even before any action is added.
        mActions.add(new ArrayList<ISnpsRDBAction>());
        mActions.add(new ArrayList<ISnpsRDBAction>());
    }

    public void manageActions(SnpsRDBAssociationManager pAssociationManager, SnpsRDBDifferences pDifferences)
    {
        // Differences are imported in the order the association manager returns them, and each one
        // appends its actions in that order.
        for (SnpsRDBAssocActionsDiffs assoc : pAssociationManager.getAssociations())
        {
            importDifference(assoc.getAction(), assoc.getDiff());
        }
        // This runs only after every import, so BEGIN goes ahead of all of a model's actions and
        // END after them.
        for (List<ISnpsRDBAction> actions : mActions)
        {
            // A model with no actions gets no BEGIN or END either, and its list stays empty.
            if (!actions.isEmpty())
            {
                actions.add(0, new SnpsRDBActionBasic(ISnpsRDBAction.BEGIN, null, null));
                actions.add(new SnpsRDBActionBasic(ISnpsRDBAction.END, null, null));
            }
        }
    }

    /**
     * @return the actions on model 2
     */
    public ISnpsRDBAction[] getDDLActions2()
    {
        // Returns a new array built from the model 2 list; it is empty until manageActions has
        // added something.
        return mActions.get(1).toArray(new ISnpsRDBAction[0]);
    }

    private void importDifference(SnpsRDBDiffActionImportDifference pAction, ISnpsRDBDiff pDiff)
    {
        // The target model number must be 1 or 2, since it is used as an array index.
        int target = pAction.getTargetModelNumber();
        SnpsRDBModel targetModel = mModels[target - 1];
        // 2 - target picks the other model: target 1 gives index 1 (model 2) and target 2 gives
        // index 0 (model 1).
        SnpsRDBModel sourceModel = mModels[2 - target];
        List<ISnpsRDBAction> actions = mActions.get(target - 1);
        // Every difference class handled below extends SnpsRDBDiffTableBase, so it can be read
        // through ISnpsRDBDiffTable for its table name.
        String tableName = ((ISnpsRDBDiffTable) pDiff).getTableName();
        // Both lookups ignore case and return null when a model lacks the table; for example, a
        // table that only the source has gives a null targetTable.
        SnpsRDBTable targetTable = findTable(targetModel, tableName);
        SnpsRDBTable sourceTable = findTable(sourceModel, tableName);

        // A difference reported from the other model reads the other way round: what that model
        // has in addition is what the target model misses.
        boolean fromTarget = !(pDiff instanceof ISnpsRDBDiffModel) || ((ISnpsRDBDiffModel) pDiff).getModelNumber() == target;
        // missing is true when the target lacks the object. For example, a SnpsRDBDiffMissingTable
        // reported by model 1 with target 2 gives fromTarget false and a missing class true, so
        // missing is false: model 2 has the table in addition. The same class reported by model 2
        // with target 2 gives true == true, so missing is true. Differences that do not implement
        // ISnpsRDBDiffModel always get fromTarget true and missing false, but their branches do
        // not read it.
        boolean missing = (pDiff instanceof SnpsRDBDiffMissingTable || pDiff instanceof SnpsRDBDiffMissingCol
                || pDiff instanceof SnpsRDBDiffMissingKey || pDiff instanceof SnpsRDBDiffMissingCheck) == fromTarget;
        // When extra objects are kept, a presence difference where the target has the object in
        // addition is skipped entirely: the model is not changed and no action is added.
        if (pDiff instanceof ISnpsRDBDiffModel && !missing && pAction.isKeepAdditional())
        {
            return;
        }

        if (pDiff instanceof SnpsRDBDiffMissingTable || pDiff instanceof SnpsRDBDiffAdditionalTable)
        {
            if (missing)
            {
                // The source model's table is passed to the target model, and ADD_TABLE names it
                // with the source's spelling.
                targetModel.addTable(sourceTable);
                actions.add(new SnpsRDBActionBasic(ISnpsRDBAction.ADD_TABLE, sourceTable.getTableName(), null));
                // Only foreign keys get actions of their own here: one ADD_FK per foreign key, in
                // the source table's key order, after ADD_TABLE. Other keys get no separate
                // action.
                for (SnpsRDBKey key : sourceTable.getKeys())
                {
                    if (key instanceof SnpsRDBFK)
                    {
                        actions.add(new SnpsRDBActionBasic(ISnpsRDBAction.ADD_FK, sourceTable.getTableName(), key.getKeyName()));
                    }
                }
            }
            else
            {
                // The drop uses the target table's own name, which can differ in case from the
                // name in the difference.
                targetModel.removeTable(targetTable.getTableName());
                actions.add(new SnpsRDBActionBasic(ISnpsRDBAction.DROP_TABLE, targetTable.getTableName(), null));
            }
        }
        else if (pDiff instanceof SnpsRDBDiffMissingCol || pDiff instanceof SnpsRDBDiffAdditionalCol)
        {
            // Both column classes carry the column name, so the name is read from whichever class
            // this difference is.
            String colName = pDiff instanceof SnpsRDBDiffMissingCol ? ((SnpsRDBDiffMissingCol) pDiff).getColumnName()
                    : ((SnpsRDBDiffAdditionalCol) pDiff).getColumnName();
            if (missing)
            {
                // The column is looked up in the source table, and the action names it with the
                // source's spelling.
                SnpsRDBColumn col = findColumn(sourceTable, colName);
                targetTable.addColumn(col);
                actions.add(new SnpsRDBActionBasic(ISnpsRDBAction.ADD_COLUMN, targetTable.getTableName(), col.getColName()));
            }
            else
            {
                // When dropping, the column is looked up in the target table, so the action uses
                // the target's spelling of the name.
                SnpsRDBColumn col = findColumn(targetTable, colName);
                targetTable.removeColumn(col.getColName());
                actions.add(new SnpsRDBActionBasic(ISnpsRDBAction.DROP_COLUMN, targetTable.getTableName(), col.getColName()));
            }
        }
        else if (pDiff instanceof SnpsRDBDiffColAttr)
        {
            // The source column supplies the new definition, and its name is used to find the
            // target column to replace.
            SnpsRDBColumn col = findColumn(sourceTable, ((SnpsRDBDiffColAttr) pDiff).getColumnName());
            // The target column is removed before the source column is added, so the table ends up
            // with the source definition under that name. One MODIFY_COLUMN action records the
            // change, not a drop followed by an add.
            targetTable.removeColumn(findColumn(targetTable, col.getColName()).getColName());
            targetTable.addColumn(col);
            actions.add(new SnpsRDBActionBasic(ISnpsRDBAction.MODIFY_COLUMN, targetTable.getTableName(), col.getColName()));
        }
        else if (pDiff instanceof SnpsRDBDiffMissingKey || pDiff instanceof SnpsRDBDiffAdditionalKey)
        {
            // Both key classes carry the key name, so the name is read from whichever class this
            // difference is.
            String keyName = pDiff instanceof SnpsRDBDiffMissingKey ? ((SnpsRDBDiffMissingKey) pDiff).getKeyName()
                    : ((SnpsRDBDiffAdditionalKey) pDiff).getKeyName();
            if (missing)
            {
                // addKey and dropKey change the table and add an action whose type comes from the
                // kind of key.
                addKey(actions, targetTable, findKey(sourceTable, keyName));
            }
            else
            {
                dropKey(actions, targetTable, findKey(targetTable, keyName));
            }
        }
        else if (pDiff instanceof SnpsRDBDiffKeyTypes || pDiff instanceof SnpsRDBDiffKeyAssocCols)
        {
            String keyName = pDiff instanceof SnpsRDBDiffKeyTypes ? ((SnpsRDBDiffKeyTypes) pDiff).getKeyName()
                    : ((SnpsRDBDiffKeyAssocCols) pDiff).getKeyName();
            // A change of kind or of columns becomes a drop of the target key followed by an add
            // of the source key. For example, a key that is an index in the target and an
            // alternate key in the source gives DROP_INDEX and then ADD_AK.
            dropKey(actions, targetTable, findKey(targetTable, keyName));
            addKey(actions, targetTable, findKey(sourceTable, keyName));
        }
        else if (pDiff instanceof SnpsRDBDiffMissingCheck || pDiff instanceof SnpsRDBDiffAdditionalCheck)
        {
            // Both check classes carry the check name, so the name is read from whichever class
            // this difference is.
            String checkName = pDiff instanceof SnpsRDBDiffMissingCheck ? ((SnpsRDBDiffMissingCheck) pDiff).getCheckName()
                    : ((SnpsRDBDiffAdditionalCheck) pDiff).getCheckName();
            if (missing)
            {
                addCheck(actions, targetTable, findCheck(sourceTable, checkName));
            }
            else
            {
                dropCheck(actions, targetTable, findCheck(targetTable, checkName));
            }
        }
        else if (pDiff instanceof SnpsRDBDiffWithTableCheck)
        {
            String checkName = ((SnpsRDBDiffWithTableCheck) pDiff).getCheckName();
            // A changed condition is applied as DROP_CHECK and then ADD_CHECK, in that order.
            dropCheck(actions, targetTable, findCheck(targetTable, checkName));
            addCheck(actions, targetTable, findCheck(sourceTable, checkName));
        }
        else if (pDiff instanceof SnpsRDBDiffTableComment)
        {
            // Only the comment is copied from the source; the action has no object name because it
            // is on the table itself.
            targetTable.setComment(sourceTable.getComment());
            actions.add(new SnpsRDBActionBasic(ISnpsRDBAction.MODIFY_TABLE_COMMENT, targetTable.getTableName(), null));
        }
        else
        {
            // An unrecognised difference type does not change the model, but it still adds an
            // UNKNOWN action carrying the table name.
            actions.add(new SnpsRDBActionBasic(ISnpsRDBAction.UNKNOWN, tableName, null));
        }
    }

    /**
     * The table is changed before the action is recorded, so the model already holds the key when
     * the action is later built from it.
     */
    private static void addKey(List<ISnpsRDBAction> pActions, SnpsRDBTable pTable, SnpsRDBKey pKey)
    {
        pTable.addKey(pKey);
        // The type is chosen by the first class that matches: primary key gives ADD_PK, alternate
        // key gives ADD_AK, index gives ADD_INDEX, and any other key gives ADD_FK.
        int type = pKey instanceof SnpsRDBPK ? ISnpsRDBAction.ADD_PK : pKey instanceof SnpsRDBAK ? ISnpsRDBAction.ADD_AK
                : pKey instanceof SnpsRDBIndex ? ISnpsRDBAction.ADD_INDEX : ISnpsRDBAction.ADD_FK;
        pActions.add(new SnpsRDBActionBasic(type, pTable.getTableName(), pKey.getKeyName()));
    }

    /**
     * This mirrors addKey: the key is removed from the table, then a DROP action of the matching
     * kind is added, with foreign key as the fallback.
     */
    private static void dropKey(List<ISnpsRDBAction> pActions, SnpsRDBTable pTable, SnpsRDBKey pKey)
    {
        pTable.removeKey(pKey);
        int type = pKey instanceof SnpsRDBPK ? ISnpsRDBAction.DROP_PK : pKey instanceof SnpsRDBAK ? ISnpsRDBAction.DROP_AK
                : pKey instanceof SnpsRDBIndex ? ISnpsRDBAction.DROP_INDEX : ISnpsRDBAction.DROP_FK;
        pActions.add(new SnpsRDBActionBasic(type, pTable.getTableName(), pKey.getKeyName()));
    }

    /**
     * The check is added to the table first, then an ADD_CHECK action names the table and the
     * check.
     */
    private static void addCheck(List<ISnpsRDBAction> pActions, SnpsRDBTable pTable, SnpsRDBCheck pCheck)
    {
        pTable.addCheck(pCheck);
        pActions.add(new SnpsRDBActionBasic(ISnpsRDBAction.ADD_CHECK, pTable.getTableName(), pCheck.getCheckName()));
    }

    /**
     * The check is removed from the table, then a DROP_CHECK action names the table and the check.
     */
    private static void dropCheck(List<ISnpsRDBAction> pActions, SnpsRDBTable pTable, SnpsRDBCheck pCheck)
    {
        pTable.removeCheck(pCheck);
        pActions.add(new SnpsRDBActionBasic(ISnpsRDBAction.DROP_CHECK, pTable.getTableName(), pCheck.getCheckName()));
    }

    /**
     * This is a linear scan that ignores case and returns the first match, or null when no table
     * matches.
     */
    private static SnpsRDBTable findTable(SnpsRDBModel pModel, String pName)
    {
        for (SnpsRDBTable table : pModel.getTables())
        {
            if (table.getTableName().equalsIgnoreCase(pName))
            {
                return table;
            }
        }
        return null;
    }

    /**
     * This is a linear scan of the table's columns that ignores case and returns the first match,
     * or null.
     */
    private static SnpsRDBColumn findColumn(SnpsRDBTable pTable, String pName)
    {
        for (SnpsRDBColumn col : pTable.getColumns())
        {
            if (col.getColName().equalsIgnoreCase(pName))
            {
                return col;
            }
        }
        return null;
    }

    /**
     * This is a linear scan of every key of the table, of any kind, that ignores case and returns
     * the first match, or null.
     */
    private static SnpsRDBKey findKey(SnpsRDBTable pTable, String pName)
    {
        for (SnpsRDBKey key : pTable.getKeys())
        {
            if (key.getKeyName().equalsIgnoreCase(pName))
            {
                return key;
            }
        }
        return null;
    }

    /**
     * This is a linear scan of the table's checks that ignores case and returns the first match,
     * or null.
     */
    private static SnpsRDBCheck findCheck(SnpsRDBTable pTable, String pName)
    {
        for (SnpsRDBCheck check : pTable.getChecks())
        {
            if (check.getCheckName().equalsIgnoreCase(pName))
            {
                return check;
            }
        }
        return null;
    }
}
