/*
 * Builds the read-only list of DDLDiff wrappers from a model comparison result, and keeps the ODI
 * model id and the raw comparison for subclasses.
 */
package oracle.odi.generation.support;

import com.torrorix.rdb.model.comparison.ISnpsRDBDiff;
import com.torrorix.rdb.model.comparison.ISnpsRDBDiffModel;
import com.torrorix.rdb.model.comparison.SnpsRDBDifferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.generation.DDLDiff;
import oracle.odi.generation.DDLDifferences;

/**
 * Implementation of {@link DDLDifferences}.
 */
public class DDLDifferencesImpl extends DDLDifferences {

    private SnpsRDBDifferences mSnpsRDBDifferences;

    private Number mOdiModelId = null;

    /**
     * Filled only in the constructor. getDiffs returns a read-only view of it, while getDDLDiffs
     * returns the list itself.
     */
    private Collection<DDLDiff> mDDLDiffs = new ArrayList<DDLDiff>();

    public DDLDifferencesImpl(Number pOdiModelId, SnpsRDBDifferences pSnpsRDBDifferences) {
        this.mOdiModelId = pOdiModelId;
        this.mSnpsRDBDifferences = pSnpsRDBDifferences;
        
        for (ISnpsRDBDiff snpDiff : pSnpsRDBDifferences.getAllDifferences()) {
            // Model-level differences are kept only when getModelNumber is 2, and all other
            // differences are kept. For example, a model-level difference numbered 1 is skipped.
            if (!(snpDiff instanceof ISnpsRDBDiffModel)
             || (((ISnpsRDBDiffModel) snpDiff).getModelNumber() == 2)) {
                // Each wrapper starts with isToGenerate false. An unknown key in any difference
                // throws from here and aborts this constructor.
                mDDLDiffs.add(new DDLDiffImpl(mSnpsRDBDifferences, snpDiff));
            }
        }
    }

    @Override
    public Collection<DDLDiff> getDiffs() {
        // A live view, so changes made through getDDLDiffs show up here.
        return Collections.unmodifiableCollection(mDDLDiffs);
    }

    /**
     * @return the mSnpsRDBDifferences
     */
    protected SnpsRDBDifferences getSnpsRDBDifferences() {
        return mSnpsRDBDifferences;
    }

    /**
     * @param mSnpsRDBDifferences
     *            the mSnpsRDBDifferences to set
     */
    protected void setMSnpsRDBDifferences(SnpsRDBDifferences mSnpsRDBDifferences) {
        // Only the reference is replaced. The wrappers in mDDLDiffs keep the comparison they were
        // built from.
        this.mSnpsRDBDifferences = mSnpsRDBDifferences;
    }

    /**
     * @return the mDDLDiffs
     */
    protected Collection<DDLDiff> getDDLDiffs() {
        return mDDLDiffs;
    }

    /**
     * @return the mOdiModelId
     */
    protected Number getOdiModelId() {
        return this.mOdiModelId;
    }

}
