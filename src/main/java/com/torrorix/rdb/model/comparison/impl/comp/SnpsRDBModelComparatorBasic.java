/*
 * Walks two models and fills a SnpsRDBDifferences with one object per difference. Each table of
 * model 1 is looked up in model 2 by name and its columns, keys and checks are compared; then
 * model 2 is walked for names that model 1 lacks. Name matching follows the case flag, and column
 * types follow the type-name flag. An object on one side only yields a pair of differences, while
 * an attribute mismatch yields a single difference labelled with model 1's names.
 */
package com.torrorix.rdb.model.comparison.impl.comp;

import com.torrorix.rdb.model.SnpsRDBCheck;
import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;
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
import com.torrorix.tools.core.progress.SnpsProgressListenerLazy;

import java.util.List;

/**
 * Compares two relational models table by table: tables, columns (type, length, scale,
 * nullability), keys and indexes (kind and columns), check constraints (condition) and table
 * comments. An object found in one model only is reported from both models, as additional to
 * the one and missing from the other.
 */
public class SnpsRDBModelComparatorBasic
{
    private SnpsProgressListenerLazy mProgressListener;
    /**
     * When false, every lookup of a table, column, key or check name ignores case, so ORDERS in
     * one model matches orders in the other.
     */
    private boolean mCaseSensitive;
    /**
     * When true, columns match on type name text, so VARCHAR2 and VARCHAR differ; when false, only
     * the JDBC type code is compared.
     */
    private boolean mCompareTypeNames;

    /**
     * @param pProgressListener progress listener
     * @param pCaseSensitive names are matched case-sensitively
     * @param pCompareTypeNames columns are compared by native type name, else by JDBC type
     */
    public SnpsRDBModelComparatorBasic(SnpsProgressListenerLazy pProgressListener, boolean pCaseSensitive, boolean pCompareTypeNames)
    {
        mProgressListener = pProgressListener;
        mCaseSensitive = pCaseSensitive;
        mCompareTypeNames = pCompareTypeNames;
    }

    public SnpsRDBDifferences compareModels(SnpsRDBModel pModel1, SnpsRDBModel pModel2)
    {
        // Differences are added in a fixed order: each table of model 1 in its order, then the
        // tables found only in model 2.
        SnpsRDBDifferences diffs = new SnpsRDBDifferences(pModel1, pModel2);
        for (SnpsRDBTable table1 : pModel1.getTables())
        {
            // findTable is a linear scan, so model 2 is scanned once for each table of model 1.
            SnpsRDBTable table2 = findTable(pModel2, table1.getTableName());
            if (table2 == null)
            {
                // A table only in model 1 gives two objects, additional in model 1 and missing in
                // model 2; its columns, keys and checks are not compared.
                diffs.addDifference(new SnpsRDBDiffAdditionalTable(1, table1.getTableName()));
                diffs.addDifference(new SnpsRDBDiffMissingTable(2, table1.getTableName()));
            }
            else
            {
                compareTables(diffs, table1, table2);
            }
        }
        // This second pass only reports tables absent from model 1; tables present in both were
        // already compared in the first pass.
        for (SnpsRDBTable table2 : pModel2.getTables())
        {
            if (findTable(pModel1, table2.getTableName()) == null)
            {
                diffs.addDifference(new SnpsRDBDiffMissingTable(1, table2.getTableName()));
                diffs.addDifference(new SnpsRDBDiffAdditionalTable(2, table2.getTableName()));
            }
        }
        return diffs;
    }

    private void compareTables(SnpsRDBDifferences pDiffs, SnpsRDBTable pTable1, SnpsRDBTable pTable2)
    {
        // Model 1's spelling of the table name labels every difference for this pair, which
        // matters when the names differ only in case.
        String tableName = pTable1.getTableName();
        // Comments go through same, so null, empty and blank comments count as equal.
        if (!same(pTable1.getComment(), pTable2.getComment()))
        {
            pDiffs.addDifference(new SnpsRDBDiffTableComment(tableName));
        }
        for (SnpsRDBColumn col1 : pTable1.getColumns())
        {
            SnpsRDBColumn col2 = findColumn(pTable2, col1.getColName());
            if (col2 == null)
            {
                pDiffs.addDifference(new SnpsRDBDiffAdditionalCol(1, tableName, col1.getColName()));
                pDiffs.addDifference(new SnpsRDBDiffMissingCol(2, tableName, col1.getColName()));
            }
            else if (!sameColumn(col1, col2))
            {
                // One difference covers any mismatch in type, length, scale or nullability; which
                // attribute differs is not recorded.
                pDiffs.addDifference(new SnpsRDBDiffColAttr(tableName, col1.getColName()));
            }
        }
        for (SnpsRDBColumn col2 : pTable2.getColumns())
        {
            if (findColumn(pTable1, col2.getColName()) == null)
            {
                pDiffs.addDifference(new SnpsRDBDiffMissingCol(1, tableName, col2.getColName()));
                pDiffs.addDifference(new SnpsRDBDiffAdditionalCol(2, tableName, col2.getColName()));
            }
        }
        for (SnpsRDBKey key1 : pTable1.getKeys())
        {
            SnpsRDBKey key2 = findKey(pTable2, key1.getKeyName());
            if (key2 == null)
            {
                pDiffs.addDifference(new SnpsRDBDiffAdditionalKey(1, tableName, key1.getKeyName()));
                pDiffs.addDifference(new SnpsRDBDiffMissingKey(2, tableName, key1.getKeyName()));
            }
            else if (key1.getClass() != key2.getClass())
            {
                // Key kind is compared by exact runtime class, so a primary key and an alternate
                // key with the same name differ here, and their columns are then not compared.
                pDiffs.addDifference(new SnpsRDBDiffKeyTypes(tableName, key1.getKeyName()));
            }
            else if (!sameNames(key1.getColumnNames(), key2.getColumnNames()))
            {
                // Reached only when the kinds match; columns are compared in order, so keys on (A,
                // B) and (B, A) differ.
                pDiffs.addDifference(new SnpsRDBDiffKeyAssocCols(tableName, key1.getKeyName()));
            }
        }
        for (SnpsRDBKey key2 : pTable2.getKeys())
        {
            if (findKey(pTable1, key2.getKeyName()) == null)
            {
                pDiffs.addDifference(new SnpsRDBDiffMissingKey(1, tableName, key2.getKeyName()));
                pDiffs.addDifference(new SnpsRDBDiffAdditionalKey(2, tableName, key2.getKeyName()));
            }
        }
        for (SnpsRDBCheck check1 : pTable1.getChecks())
        {
            SnpsRDBCheck check2 = findCheck(pTable2, check1.getCheckName());
            if (check2 == null)
            {
                pDiffs.addDifference(new SnpsRDBDiffAdditionalCheck(1, tableName, check1.getCheckName()));
                pDiffs.addDifference(new SnpsRDBDiffMissingCheck(2, tableName, check1.getCheckName()));
            }
            else if (!same(check1.getCondition(), check2.getCondition()))
            {
                // Conditions are compared as trimmed text with exact case, unlike names, so x>0
                // and x > 0 differ.
                pDiffs.addDifference(new SnpsRDBDiffWithTableCheck(tableName, check1.getCheckName()));
            }
        }
        for (SnpsRDBCheck check2 : pTable2.getChecks())
        {
            if (findCheck(pTable1, check2.getCheckName()) == null)
            {
                pDiffs.addDifference(new SnpsRDBDiffMissingCheck(1, tableName, check2.getCheckName()));
                pDiffs.addDifference(new SnpsRDBDiffAdditionalCheck(2, tableName, check2.getCheckName()));
            }
        }
    }

    private boolean sameColumn(SnpsRDBColumn pCol1, SnpsRDBColumn pCol2)
    {
        // Example with type names off: two nullable columns with the same type code, one of length
        // 10 and one of length 20, fail on length and give one SnpsRDBDiffColAttr.
        boolean sameType = mCompareTypeNames ? same(pCol1.getTypeName(), pCol2.getTypeName())
                : pCol1.getDataType() == pCol2.getDataType();
        return sameType && pCol1.getLength() == pCol2.getLength() && pCol1.getScale() == pCol2.getScale()
                && pCol1.isNullable() == pCol2.isNullable();
    }

    private boolean sameName(String pName1, String pName2)
    {
        // Throws NullPointerException when the first name is null; a null second name just fails
        // to match.
        return mCaseSensitive ? pName1.equals(pName2) : pName1.equalsIgnoreCase(pName2);
    }

    private boolean sameNames(List<String> pNames1, List<String> pNames2)
    {
        // Sizes are checked first, so the index loop never reads past the end of the shorter list.
        if (pNames1.size() != pNames2.size())
        {
            return false;
        }
        for (int i = 0; i < pNames1.size(); i++)
        {
            if (!sameName(pNames1.get(i), pNames2.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Null and empty texts are the same.
     */
    private static boolean same(String pText1, String pText2)
    {
        // Trimming makes " a " equal to "a", and a null text matches a blank one; case still
        // counts.
        String text1 = pText1 == null ? "" : pText1.trim();
        String text2 = pText2 == null ? "" : pText2.trim();
        return text1.equals(text2);
    }

    private SnpsRDBTable findTable(SnpsRDBModel pModel, String pName)
    {
        for (SnpsRDBTable table : pModel.getTables())
        {
            // The first match in table order wins, so without case sensitivity a model holding
            // both T and t never matches the second.
            if (sameName(table.getTableName(), pName))
            {
                return table;
            }
        }
        return null;
    }

    private SnpsRDBColumn findColumn(SnpsRDBTable pTable, String pName)
    {
        for (SnpsRDBColumn col : pTable.getColumns())
        {
            if (sameName(col.getColName(), pName))
            {
                return col;
            }
        }
        return null;
    }

    /**
     * Keys of every kind share one set of names here, so a key found by name may be of another
     * kind, which compareTables reports as SnpsRDBDiffKeyTypes.
     */
    private SnpsRDBKey findKey(SnpsRDBTable pTable, String pName)
    {
        for (SnpsRDBKey key : pTable.getKeys())
        {
            if (sameName(key.getKeyName(), pName))
            {
                return key;
            }
        }
        return null;
    }

    private SnpsRDBCheck findCheck(SnpsRDBTable pTable, String pName)
    {
        for (SnpsRDBCheck check : pTable.getChecks())
        {
            if (sameName(check.getCheckName(), pName))
            {
                return check;
            }
        }
        return null;
    }
}
