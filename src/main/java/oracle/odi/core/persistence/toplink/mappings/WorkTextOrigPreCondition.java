/*
 * Cascade precondition for WorkText children. It lets a text notify its parent only when the
 * text's origin record names the same table and column the precondition was built with.
 */
package oracle.odi.core.persistence.toplink.mappings;

import oracle.odi.core.persistence.toplink.support.ICascadeNotifyParentPreCondition;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;

/**
 * Notifies the parent only when the text's origin matches the given
 * table and column.
 */
public class WorkTextOrigPreCondition implements ICascadeNotifyParentPreCondition<WorkText>
{
    private String mTableName;
    private String mColumnName;

    public WorkTextOrigPreCondition(final String pTableName, final String pColumnName)
    {
        mTableName = pTableName;
        mColumnName = pColumnName;
    }

    @Override
    public boolean shouldNotifyParent(final WorkText pChildObject)
    {
        // The origin is looked up from the text's origin id; the match requires both the table and
        // the column to be exactly equal.
        final WorkTextOrig workTextOrig = WorkTextOrig.getWorkTextOrig(pChildObject.getOrigTxtId().longValue());
        return workTextOrig.getSnpsTable().equals(mTableName) && workTextOrig.getSnpsCol().equals(mColumnName);
    }
}
