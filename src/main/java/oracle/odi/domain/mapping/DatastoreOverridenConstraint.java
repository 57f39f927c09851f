/*
 * JPA entity recording, for one map component, a forced flow-check value for a constraint
 * identified by name and type. The owner sits in an EclipseLink ValueHolder and is read back
 * through Root's getValueHolderValue. DatastoreConstraint obtains these through its owning
 * component and updates the forced value with setForcedValue.
 */
package oracle.odi.domain.mapping;

import java.util.UUID;

import javax.persistence.Entity;

import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.Root;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
public class DatastoreOverridenConstraint extends Root
{

    private String    mConstType;
    private String    mConstName;
    private boolean   mForcedValue;

    /**
     * Each constructed instance gets a fresh random UUID string.
     */
    private String    globalId       = UUID.randomUUID().toString();
    private ValueHolderInterface mOwner = new ValueHolder();

    /**
     * Type codes for mConstType values.
     */
    public static final String CONST_TYPE_REFERENCE     = "R";
    public static final String CONST_TYPE_CONDITION     = "C";
    public static final String CONST_TYPE_FILTER        = "F";
    public static final String CONST_TYPE_NOTNULL       = "Not Null";
    public static final String CONST_TYPE_AK = "AK";
    public static final String CONST_TYPE_PK = "PK";
    /**
     * Empty constructor
     */
    @SuppressWarnings("unused")
    private DatastoreOverridenConstraint()
    {
        super();
    }
    
    /**
     * Constructor
     */
    public DatastoreOverridenConstraint(MapComponent pOwner, String pConstName, String pConstType, boolean pForcedValue)
    {
        super();

        mOwner.setValue(pOwner);
        mForcedValue = pForcedValue;
        mConstName = pConstName;
        mConstType = pConstType;
    }

    public String getGlobalId()
    {
        return globalId;
    }
    
    public String getConstName()
    {
        return mConstName;
    }

    public String getConstType()
    {
        return mConstType;
    }

    public boolean getForcedValue()
    {
        return mForcedValue;
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.root.Root#getOwner()
     */
    @Override
    public IRoot getOwner()
    {
        // The value read from the holder is cast to IRoot.
        return (IRoot) this.getValueHolderValue(mOwner);
    }

    public void setConsName(String pName)
    {
        mConstName = pName;
    }

    public void setConsType(String pType)
    {
        mConstType = pType;
    }

    public void setForcedValue(boolean pValue)
    {
        mForcedValue = pValue;
    }

    public void setOwner(MapComponent pOwner)
    {
        mOwner.setValue(pOwner);
    }

   public String getDisplayableTypeName() {
      // Looked up as a translated string by key.
      return MappingUtils.getTranslatedString("Datastore_Overriden_Constraint");
   }
}
