/*
 * Wraps one raw difference from a comparison of two relational models and sorts it into a table
 * name, an object name, an object type and a diff type. The constructor stores the difference and
 * the comparison it belongs to, runs init to classify it with an instanceof chain, and then clears
 * the generate flag. For key differences, init looks the key up in one of the two compared models
 * and takes the key's class to choose foreign key, primary key, alternate key or non-unique index.
 * An unknown key name throws IllegalArgumentException. Difference kinds that are not handled keep
 * null type, diff type and object name, and are only logged at FINE.
 */
package oracle.odi.generation.support;

import com.torrorix.rdb.model.SnpsRDBAK;
import com.torrorix.rdb.model.SnpsRDBFK;
import com.torrorix.rdb.model.SnpsRDBIndex;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBPK;
import com.torrorix.rdb.model.comparison.ISnpsRDBDiff;
import com.torrorix.rdb.model.comparison.ISnpsRDBDiffTable;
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
import com.torrorix.res.SnpResGen;

import java.util.logging.Logger;

import oracle.odi.generation.DDLDiff;
import oracle.odi.logging.OdiLevels;

/**
 * Implementation of {@link DDLDiff}.
 */
public class DDLDiffImpl extends DDLDiff {

    /**
     * A single static logger shared by all instances. It is used only for difference kinds that
     * are not handled.
     */
    private static Logger mLogger = Logger.getLogger(DDLDiffImpl.class.getName());

    /** Table name for the current difference. */
    private String mTableName;

    /** Object name for the current difference. */
    private String mObjectName;

    /**
     * Stays null when init does not recognise the difference kind, or when getKeyType matches no
     * key class.
     */
    private ObjectType mObjectType;

    /**
     * Stays null for difference kinds that init does not handle.
     */
    private DiffType mDiffType;

    /**
     * The true initial value is overwritten with false at the end of the constructor, so each new
     * instance starts unselected until setToGenerate(true) is called.
     */
    private boolean mToGenerate = true;

    /**
     * Protected so subclasses can read the raw difference directly as well as through
     * getSnpsRDBDiff.
     */
    protected ISnpsRDBDiff mSnpsRDBDiff;

    private SnpsRDBDifferences mSnpsRDBDifferences;

    /**
     * Package-private, so instances are built inside this package, as DDLDifferencesImpl does.
     * Both fields must be assigned before init because init reads them.
     */
    DDLDiffImpl(SnpsRDBDifferences pSnpsRDBDifferences, ISnpsRDBDiff pSnpsRDBDiff) {

        mSnpsRDBDiff = pSnpsRDBDiff;
        mSnpsRDBDifferences = pSnpsRDBDifferences;

        init();
        // Runs after init, so nothing in init can leave the flag set.
        mToGenerate = false;
    }

    @Override
    public boolean isToGenerate() {
        return mToGenerate;
    }

    @Override
    public void setToGenerate(boolean pToGenerate) {
        this.mToGenerate = pToGenerate;
    }

    @Override
    public String getTableName() {
        return this.mTableName;
    }

    @Override
    public DiffType getDiffType() {
        return this.mDiffType;
    }

    @Override
    public String getObjectName() {
        return mObjectName;
    }

    @Override
    public ObjectType getObjectType() {
        return mObjectType;
    }

    private void init() {
        SnpsRDBModel model1 = this.mSnpsRDBDifferences.getModel1();
        SnpsRDBModel model2 = this.mSnpsRDBDifferences.getModel2();

        // The table name is set for any difference that implements ISnpsRDBDiffTable, separately
        // from the chain below. A difference kind that is not handled can therefore still report a
        // table name.
        if (mSnpsRDBDiff instanceof ISnpsRDBDiffTable) {
            this.mTableName = ((ISnpsRDBDiffTable) mSnpsRDBDiff).getTableName();
        }
        // The first matching branch wins. "Additional" kinds map to DROPPED, "Missing" kinds to
        // NEW, and attribute, comment, check, column-set and key-type kinds to MODIFIED.
        if (mSnpsRDBDiff instanceof SnpsRDBDiffAdditionalCol) {
            this.mObjectType = ObjectType.COLUMN;
            this.mDiffType = DiffType.DROPPED;
            this.mObjectName = ((SnpsRDBDiffAdditionalCol) mSnpsRDBDiff).getColumnName();

        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffMissingCol) {
            this.mObjectType = ObjectType.COLUMN;
            this.mDiffType = DiffType.NEW;
            this.mObjectName = ((SnpsRDBDiffMissingCol) mSnpsRDBDiff).getColumnName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffColAttr) {
            this.mObjectType = ObjectType.COLUMN;
            this.mDiffType = DiffType.MODIFIED;
            this.mObjectName = ((SnpsRDBDiffColAttr) mSnpsRDBDiff).getColumnName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffAdditionalTable) {
            this.mObjectType = ObjectType.TABLE;
            this.mDiffType = DiffType.DROPPED;
            this.mObjectName = ((SnpsRDBDiffAdditionalTable) mSnpsRDBDiff).getTableName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffMissingTable) {
            this.mObjectType = ObjectType.TABLE;
            this.mDiffType = DiffType.NEW;
            this.mObjectName = ((SnpsRDBDiffMissingTable) mSnpsRDBDiff).getTableName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffTableComment) {
            this.mObjectType = ObjectType.TABLE_COMMENT;
            this.mDiffType = DiffType.MODIFIED;
            this.mObjectName = ((SnpsRDBDiffTableComment) mSnpsRDBDiff).getTableName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffAdditionalCheck) {
            // For check-constraint differences the object name is the table name, not a constraint
            // name.
            this.mObjectType = ObjectType.CHECK_CONSTRAINT;
            this.mDiffType = DiffType.DROPPED;
            this.mObjectName = ((SnpsRDBDiffAdditionalCheck) mSnpsRDBDiff).getTableName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffMissingCheck) {
            this.mObjectType = ObjectType.CHECK_CONSTRAINT;
            this.mDiffType = DiffType.NEW;
            this.mObjectName = ((SnpsRDBDiffMissingCheck) mSnpsRDBDiff).getTableName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffWithTableCheck) {
            this.mObjectType = ObjectType.CHECK_CONSTRAINT;
            this.mDiffType = DiffType.MODIFIED;
            this.mObjectName = ((SnpsRDBDiffWithTableCheck) mSnpsRDBDiff).getTableName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffAdditionalKey) {
            this.mDiffType = DiffType.DROPPED;
            SnpsRDBDiffAdditionalKey realDiff = (SnpsRDBDiffAdditionalKey) mSnpsRDBDiff;

            // A dropped key is looked up in model2, while a new key (below) is looked up in
            // model1, so each key is resolved in the model where it exists.
            SnpsRDBKey key = model2.getKey(realDiff.getKeyName());
            // The exception leaves the constructor, so building the enclosing DDLDifferencesImpl
            // fails as well.
            if (key == null) {
                throw new IllegalArgumentException(
                        SnpResGen.getString("ddlDiffUnknownKeyError", new String[]{ realDiff.getKeyName() }));
            }

            // getKeyType returns null when the key is none of the four handled key classes.
            this.mObjectType = getKeyType(key);
            this.mObjectName = realDiff.getKeyName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffMissingKey) {
            this.mDiffType = DiffType.NEW;
            SnpsRDBDiffMissingKey realDiff = (SnpsRDBDiffMissingKey) mSnpsRDBDiff;
            
            SnpsRDBKey key = model1.getKey(realDiff.getKeyName());
            if (key == null) {
                throw new IllegalArgumentException(
                        SnpResGen.getString("ddlDiffUnknownKeyError", new String[]{ realDiff.getKeyName() }));
            }
            this.mObjectType = getKeyType(key);
            this.mObjectName = realDiff.getKeyName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffKeyAssocCols) {
            this.mDiffType = DiffType.MODIFIED;
            SnpsRDBDiffKeyAssocCols realDiff = (SnpsRDBDiffKeyAssocCols) mSnpsRDBDiff;
            
            // Changed column sets and key types are resolved against model2, as dropped keys are.
            SnpsRDBKey key = model2.getKey(realDiff.getKeyName());
            if (key == null) {
                throw new IllegalArgumentException(
                        SnpResGen.getString("ddlDiffUnknownKeyError", new String[]{ realDiff.getKeyName() }));
            }
            this.mObjectType = getKeyType(key);
            this.mObjectName = realDiff.getKeyName();
        } else if (mSnpsRDBDiff instanceof SnpsRDBDiffKeyTypes) {
            this.mDiffType = DiffType.MODIFIED;
            SnpsRDBDiffKeyTypes realDiff = (SnpsRDBDiffKeyTypes) mSnpsRDBDiff;
            
            SnpsRDBKey key = model2.getKey(realDiff.getKeyName());
            if (key == null) {
                throw new IllegalArgumentException(
                        SnpResGen.getString("ddlDiffUnknownKeyError", new String[]{ realDiff.getKeyName() }));
            }
            this.mObjectType = getKeyType(key);
            this.mObjectName = realDiff.getKeyName();
        } else if (mLogger.isLoggable(OdiLevels.FINE)) {
            mLogger.log(OdiLevels.FINE, "This type of difference is not managed for now: "
                    + mSnpsRDBDiff.getClass().getName());
        }

    }

    /**
     * Maps a key's runtime class to an object type, checked in the order FK, PK, AK, index. A null
     * key or any other key class gives null.
     */
    private ObjectType getKeyType(SnpsRDBKey key) {
        if (key != null) {
            if (key instanceof SnpsRDBFK) {
                return ObjectType.FOREIGN_KEY;
            } else if (key instanceof SnpsRDBPK) {
                return ObjectType.PRIMARY_KEY;
            } else if (key instanceof SnpsRDBAK) {
                return ObjectType.ALTERNATE_KEY;
            } else if (key instanceof SnpsRDBIndex) {
                return ObjectType.NON_UNIQUE_INDEX;
            }
        }
        return null;
    }

    /**
     * @return the mSnpsRDBDiff
     */
    protected ISnpsRDBDiff getSnpsRDBDiff() {
        return this.mSnpsRDBDiff;
    }

}
