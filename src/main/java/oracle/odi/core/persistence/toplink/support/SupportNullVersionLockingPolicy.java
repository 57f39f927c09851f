/*
 * Version locking policy whose update and delete criteria also accept a row whose version column
 * is null. A row stored without a version can therefore still be updated or deleted instead of
 * failing the lock check. The extra criterion is built once and then reused for every statement.
 */
package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.descriptors.VersionLockingPolicy;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.helper.DatabaseTable;
import org.eclipse.persistence.internal.sessions.AbstractRecord;

public class SupportNullVersionLockingPolicy extends VersionLockingPolicy {

    private Expression mSupportNullExpression;

    public Expression buildUpdateExpression(DatabaseTable pTable, Expression pMainExpression,
        AbstractRecord pRow, AbstractRecord pRow2) {
        // Built lazily on first use and cached; it binds the version as a parameter rather than a
        // value, so one expression fits every row. Example: "id = ?" becomes "id = ? AND (VERSION
        // = ? OR VERSION IS NULL)".
        if (mSupportNullExpression == null) {
            ExpressionBuilder builder = new ExpressionBuilder();
            mSupportNullExpression =
                    builder.getField(getWriteLockField()).equal(builder.getParameter(getWriteLockField())).or(builder.getField(getWriteLockField()).isNull());
        }

        // only the table holding the version field gets the locking criteria
        if (getWriteLockField().getTableName().equals(pTable.getName())) {
            return pMainExpression.and(mSupportNullExpression);
        }
        return pMainExpression;
    }

    public Expression buildDeleteExpression(DatabaseTable pTable,
        Expression pMainExpression, AbstractRecord pRow) {
        // Delete uses the same criterion; the second row is passed as null because the update
        // variant never reads it.
        return buildUpdateExpression(pTable, pMainExpression, pRow, null);
    }

    @Override
    public int compareWriteLockValues(Object pValue1, Object pValue2) {
        return super.compareWriteLockValues(pValue1, pValue2);
    }

}
