package oracle.odi.domain.mapping;

import javax.persistence.Entity;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.Root;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persistent holder for the data type, size and scale of a MapAttribute.
 * The data type is either a local MappingDataType or an external data type
 * referenced by its qualified name (technology name + "." + data type name).
 * <P>
 * This is not a full representation of a MapAttribute and should not be used
 * for any other purposes apart from storing/retrieving these attributes.
 */
@Entity
public class MapAttributeInfo extends Root
{
    // package accessible for MapAttribute
    ValueHolderInterface mOwner = new ValueHolder(); 

    private ValueHolderInterface mLocalDatatype = new ValueHolder();
    
    private String mExternalDatatypeQualifiedName = null;
    
    // Do not persist this transient field, it is for caching
    @Transient
    private IDataType mExternalDatatype = null;
    
    /**
     * Resolves the data type by trying the cached external type first, then a lookup by qualified
     * name, then the local holder. While an external name is stored, the local holder is not
     * consulted.
     */
    private IDataType internalGetDataType(AdapterBase adapter) throws AdapterException
    {
        // The cache is transient, so after the entity is loaded again it starts as null and the
        // next call repeats the lookup by name.
        if (mExternalDatatype != null)
            return mExternalDatatype;
        
        if (mExternalDatatypeQualifiedName != null)
        {
            // this is a cross technology link, lookup the datatype data from topology
            IDataType result = null;
            // If the adapter finds nothing, the cache stays null and every later call repeats the
            // lookup.
            mExternalDatatype = (IDataType) adapter.findModelObject(IDataType.class.getName(), null, mExternalDatatypeQualifiedName);
            return mExternalDatatype;
        }
        else
        {
            // local data type
            return (IDataType) this.getValueHolderValue(mLocalDatatype);
        }
    }
    
    /**
     * A MappingDataType is stored through the persistent local holder and clears the external
     * type; any other type, null included, replaces the cached external type.
     */
    private void internalSetDataType(IDataType datatype)
    {
        if (datatype instanceof MappingDataType)
        {
            mLocalDatatype.setValue(datatype);
            mExternalDatatype = null;
            mExternalDatatypeQualifiedName = null;
        }
        else
        {
            mExternalDatatype = datatype;
            if (datatype != null)
            {
                // For technology "T" and type "D" the stored name is "T.D", the key later passed
                // to findModelObject.
                mExternalDatatypeQualifiedName = datatype.getTechnologyName() + "." + datatype.getName();
            }
        }
    }

 
    String mName;
    /**
     * Scale and length start at -1 and keep that value when the three-argument constructor is
     * used.
     */
    Integer mScale = -1;
    Integer mLength = -1;

    /**
     * No-argument constructor for the persistence provider; the public constructors pass true to
     * Root instead.
     */
    private MapAttributeInfo()
    {
        super(false);
    }
    public MapAttributeInfo(MapConnectorPointRole owner,
                            String name,
                            IDataType datatype,
                            Integer size,
                            Integer scale) throws PropertyException, AdapterException
    {
        super(true);
        mOwner.setValue(owner);
        mName = name;
        internalSetDataType(datatype);
        mScale = scale;
        mLength = size;
    }

    public MapAttributeInfo(MapConnectorPointRole owner, String name, IDataType datatype)
    {
        super(true);
        mName = name;
        mOwner.setValue(owner);
        internalSetDataType(datatype);
    }

    @Override
    public String getName()
    {
        return mName;
    }

    /**
     * Lookup failures are printed and swallowed, so callers get null both for a missing type and
     * for a failed lookup.
     */
    public IDataType getDataType(AdapterBase adapter)
    {
        try
        {
            return internalGetDataType(adapter);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    public void setDataType(IDataType type)
    {
        internalSetDataType(type);
    }

    public void setScale(Integer value)
    {
        mScale = value;
    }

    public void setSize(Integer value)
    {
        mLength = value;
    }

    public Integer getScale()
    {
        return mScale;
    }

    public Integer getSize()
    {
        return mLength;
    }

    @Override
    public MapConnectorPointRole getOwner()
    {
        return (MapConnectorPointRole) this.getValueHolderValue(mOwner);
    }

    @Override
    public String getDisplayableTypeName()
    {
        return MappingUtils.getTranslatedString("Mapping_Attribute_Info");
    }

}
