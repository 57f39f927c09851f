/*
 * Wraps one datastore constraint of a map component, held as a plain Object that may be a key,
 * condition or reference, and tracks whether its flow check is enabled. The default comes from the
 * constraint's own flow-check flag, while a DatastoreOverridenConstraint obtained through the
 * owning MapComponent holds a per-component override. setCheckEnabled creates that override on
 * first use and resetToDefault removes it from the owner, so isDefault simply reports whether an
 * override is present.
 */
package oracle.odi.domain.mapping;

import oracle.odi.domain.adapter.relational.ICondition;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IKey;

public class DatastoreConstraint
{
    private Object                      mUnderlyingConstraint;
    private DatastoreOverridenConstraint mOverridenConstraint;
    private MapComponent                 mOwner;
    private String mConstType;
    private String mConstName;
    private boolean                     mForcedValue;
    private boolean                     mDefaultValue;

    /**
     * Leaves every field unset; resetToDefault and setCheckEnabled need an owner to work with
     * overrides.
     */
    public DatastoreConstraint()
    {
        super();
    }

    public DatastoreConstraint(String pConstName, String pConstType, Object pUnderlyingConstraint, DatastoreOverridenConstraint pOverridenConstraint, MapComponent pOwner)
    {
        mUnderlyingConstraint = pUnderlyingConstraint;
        mOverridenConstraint = pOverridenConstraint;
        mOwner = pOwner;
        mConstName = pConstName;
        mConstType = pConstType;

        // Only keys, conditions and references can be flow constraints
        if (pUnderlyingConstraint instanceof IKey)
        {
            // For any other constraint type, or null, mDefaultValue stays false.
            mDefaultValue = getKeyConstraint().isFlowCheckEnabled();
        }
        else if (pUnderlyingConstraint instanceof ICondition)
        {
            mDefaultValue = getConditionConstraint().isFlowCheckEnabled();
        }
        else if (pUnderlyingConstraint instanceof IDataStoreRelationship)
        {
            mDefaultValue = getReferenceConstraint().isFlowCheckEnabled();
        }

        // Without an override the effective value equals the default; with one, the override's
        // stored value wins. Example: a key whose flow check is enabled but whose override stores
        // false gives isDefaultCheckEnabled true and isCheckEnabled false.
        if (isDefault())
        {
            if (isKeyConstraint())
            {
                mForcedValue = getKeyConstraint().isFlowCheckEnabled();
            }
            else if (isConditionConstraint())
            {
                mForcedValue = getConditionConstraint().isFlowCheckEnabled();
            }
            else if (isReferenceConstraint())
            {
                mForcedValue = getReferenceConstraint().isFlowCheckEnabled();
            }
        }
        else
        {
            mForcedValue = mOverridenConstraint.getForcedValue();
        }
    }

    public DatastoreConstraint(String pConstName, String pConstType, Object pUnderlyingConstraint, MapComponent pOwner)
    {
        this(pConstName, pConstType, pUnderlyingConstraint, null, pOwner);
    }

    public boolean isCheckEnabled()
    {
        return mForcedValue;
    }

    public boolean isDefaultCheckEnabled()
    {
        return mDefaultValue;
    }

    public boolean isDefault()
    {
        return mOverridenConstraint == null;
    }

    /**
     * Call this method to reset the constraint to default value
     */
    public void resetToDefault()
    {
        // No-op when no override exists; otherwise the override is removed from the owner and the
        // effective value falls back to the default.
        if (mOverridenConstraint != null)
        {
            mOwner.removeOverridenConstraint(mOverridenConstraint);
            mOverridenConstraint = null;
            mForcedValue = mDefaultValue;
        }
    }

    /**
     * Set the check enabled value for the constraint
     * @param pForceCheckFlow
     */
    public void setCheckEnabled(boolean pForceCheckFlow)
    {
        mForcedValue = pForceCheckFlow;

        // The first call creates the override through the owner, so mOwner must be set then; later
        // calls reuse the existing override.
        if (mOverridenConstraint == null)
        {
            mOverridenConstraint = mOwner.createOverridenConstraint(getConstName(), getConstType(), pForceCheckFlow);
        }
        // Needed on later calls so the stored override follows the new value; after creation it
        // sets the same value again.
        mOverridenConstraint.setForcedValue(pForceCheckFlow);
    }

    public boolean isKeyConstraint()
    {
        return mUnderlyingConstraint instanceof IKey;
    }

    public boolean isConditionConstraint()
    {
        return mUnderlyingConstraint instanceof ICondition;
    }

    public boolean isReferenceConstraint()
    {
        return mUnderlyingConstraint instanceof IDataStoreRelationship;
    }

    public IKey getKeyConstraint()
    {
        // Casts without checking; for another constraint type a ClassCastException is thrown, so
        // check isKeyConstraint first.
        return (IKey) mUnderlyingConstraint;
    }

    public ICondition getConditionConstraint()
    {
        return (ICondition) mUnderlyingConstraint;
    }

    public IDataStoreRelationship getReferenceConstraint()
    {
        return (IDataStoreRelationship) mUnderlyingConstraint;
    }

    public String getConstName()
    {
        return mConstName;
    }

    public String getConstType()
    {
        return mConstType;
    }

    public DatastoreOverridenConstraint getOverridenConstraint()
    {
        return mOverridenConstraint;
    }

}
