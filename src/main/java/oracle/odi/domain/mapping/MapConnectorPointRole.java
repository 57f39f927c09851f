package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.OneToMany;

import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.Root;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MapConnectorPointRole extends Root implements IPropertyDefinitionOwner {
	
	@Override
	public IRoot getOwner()
	{
		return (IRoot) getValueHolderValue(mOwner);
	}
	// Private constructor 
	private MapConnectorPointRole() {
		super(false);
	}
	public static final int UNLIMITED = -1;
	
	/**
	 * A role created with a null owner type is passed false as the second super argument. The
	 * global id is set only when a guid is given.
	 */
	public MapConnectorPointRole(MapComponentType owner, String name, String guid, MapConnectorPoint.Direction direction)
	{
		super(true, (owner != null));
		if (guid != null)
		{
			initGlobalId(guid);
		}
		mOwner.setValue(owner);
		mDefaultConnectorPointName = name;
		mDirection = direction;
		
	}
	
	ValueHolderInterface mOwner = new ValueHolder();
	
	// Connector point direction
	MapConnectorPoint.Direction mDirection;
	
	// Properties of this connector point
	@OneToMany(cascade={CascadeType.ALL})
	List<PropertyDefinition> mPropertyDefs = new ArrayList<PropertyDefinition>();
	
	// Max multiplicities allowed on connector
	int mMaxConnectorCount = 0;
	
	// Default multiplicities of connector (on initial creation)
	int mDefaultConnectorCount = 0;
	
	// Max attribute count allowed
	int mMaxAttributeCount = -1;
	
	// Default attribute count
	int mDefaultAttributeCount = 0;
	
	// Whether binding of the connector to an object is supported or not
	boolean mConnectorPointBindingSupported = false;
	
	// Whether binding attributes to physical objects is allowed or not
	boolean mAttributeBindingSupported = false;
	
	// Whether unbound attributes are allowed on this connector point
	boolean mCreateUnboundAttributeAllowed = false;
	
	// Whether this is the default role
	boolean mIsDefaultRole = false;
	// Max number of expressions allowed on this connector point
	int mMaxExpressionCount = -1;
	
	// If passive
	boolean mIsPassiveCP = false;
	
	// Default name of connector point
	String mDefaultConnectorPointName = null;
	
	// Default attribute infos
	List<MapAttributeInfo> mDefaultAttributes = new ArrayList<MapAttributeInfo>();
	
	/**
	 * Returns a copy, so callers cannot change the role's own list; use add or remove instead.
	 */
	public List<PropertyDefinition> getPropertyDefinitions()
	{
		List<PropertyDefinition> result = new ArrayList<PropertyDefinition>();
		result.addAll(mPropertyDefs);
		return result;
	}
	/**
	 * Add a new property definition to the connector point role.
	 * @param propDef Property definition.
	 */
	@Override
	public void addPropertyDefinition(PropertyDefinition propDef)
	{
		if (!mPropertyDefs.contains(propDef))
		{
			mPropertyDefs.add(propDef);
			propDef.setOwner(this);
		}
	}
	
	/**
	 * Remove a property definition from the connector point role.
	 * @param propDef Property definition.
	 */
	@Override
	public void removePropertyDefinition(PropertyDefinition propDef)
	{
		// The owner is cleared even if the definition was not in this role.
		mPropertyDefs.remove(propDef);
		propDef.setOwner(null);
	}
	/**
	 * Initialize all the properties of the connector point from the property definitions of this role.
	 */
	@Override
	public void initializeProperties(IPropertyOwner propOwner, boolean persistentOnly)
	 throws MappingException
	{
		for(PropertyDefinition propDef : this.mPropertyDefs)
		{
			if (persistentOnly)
			{
				if (!propDef.isPersistentProperty())
				{
					continue;
				}
			}
			propOwner.createProperty(propDef);
		}
	}
	
	@Override
	public String getName()
	{
		return mDefaultConnectorPointName;
	}
	public MapComponentType getOwningComponentType()
	{
		return (MapComponentType) getValueHolderValue(mOwner);
	}
	
	public boolean isDefaultRole()
	{
		return mIsDefaultRole;
	}
	
	public void setIsDefaultRole(boolean value)
	{
		mIsDefaultRole = value;
	}
	
	public MapConnectorPoint.Direction getDirection()
	{
		return mDirection;
	}
	
	public void setIsPassive(boolean value)
	{
		mIsPassiveCP = value;
	}
	public boolean isPassive()
	{
		return mIsPassiveCP;
	}
	/**
	 * Sets whether binding objects to connector points of this role is allowed or not.
	 * @param value Whether to allow the binding of physical objects to connector points
	 * of this role.
	 */
	public void setConnectorPointBindingSupported(boolean value)
	{
		mConnectorPointBindingSupported = value;
	}
	public boolean isConnectorPointBindingSupported()
	{
		return mConnectorPointBindingSupported;
	}

	public void setDefaultConnectorCount(int value)
	{
		mDefaultConnectorCount = value;
	}
	public int getDefaultConnectorCount()
	{
		return mDefaultConnectorCount;
	}
	
	public void setMaxConnectorCount(int value)
	{
		mMaxConnectorCount = value;
	}
	
	/**
	 * A stored -1 means unlimited and is reported as Integer.MAX_VALUE; any other value is
	 * returned as it is. The default of 0 allows no connectors.
	 */
	public int getMaxConnectorCount()
	{
		if (mMaxConnectorCount == -1)
		{
			return Integer.MAX_VALUE;
		}
		return mMaxConnectorCount;
	}
	
	public void setDefaultAttributeCount(int value)
	{
		mDefaultAttributeCount = value;
	}
	public int getDefaultAttributeCount()
	{
		return mDefaultAttributeCount;
	}
	
	public void setMaxAttributeCount(int value)
	{
		mMaxAttributeCount = value;
	}
	
	/**
	 * As with the connector count, -1 means unlimited. Here -1 is the default, so attribute counts
	 * are unlimited unless set.
	 */
	public int getMaxAttributeCount()
	{
		if (mMaxAttributeCount == -1)
		{
			return Integer.MAX_VALUE;
		}
		return mMaxAttributeCount;
	}
	
	public boolean isCreateUnboundAttributeAllowed()
	{
		return mCreateUnboundAttributeAllowed;
	}
	
	public void setAttributeBindingSupported(boolean value)
	{
		mAttributeBindingSupported = value;
	}
	public boolean isAttributeBindingSupported()
	{
		return mAttributeBindingSupported;
	}
	
	public void setCreateUnboundAttributeAllowed(boolean value)
	{
		mCreateUnboundAttributeAllowed = value;
	}
	
	public void addDefaultAttributeInfo(MapAttributeInfo info)
	{
		mDefaultAttributes.add(info);
	}
	
	public List<MapAttributeInfo> getDefaultAttributes()
	{
		List<MapAttributeInfo> result = new ArrayList<MapAttributeInfo>();
		for(MapAttributeInfo info : mDefaultAttributes)
		{
			result.add(info);
		}
		
		return result;
	}
	
	public MapAttributeInfo getDefaultAttribute(String name)
	{
		for(MapAttributeInfo info : mDefaultAttributes)
		{
			if (info.getName().equals(name))
			{
				return info;
			}
		}
		return null;
	}
	
	public void setMaxExpressionCount(int value)
	{
		mMaxExpressionCount = value;
	}
	
	/**
	 * A stored -1 means unlimited and is reported as Integer.MAX_VALUE. The default is -1.
	 */
	public int getMaxExpressionCount()
	{
		if (mMaxExpressionCount == -1)
		{
			return Integer.MAX_VALUE;
		}
		return mMaxExpressionCount;
	}
	
	/**
	 * Two roles are equal when they have the same default connector point name and the same
	 * direction; the owner is not compared. A null name here throws a NullPointerException.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof MapConnectorPointRole))
		{
			return false;
		}
		
		MapConnectorPointRole other = (MapConnectorPointRole) obj;
		
		return other.mDefaultConnectorPointName.equals(this.mDefaultConnectorPointName)
			&& (other.mDirection == this.mDirection);
		
	}
	/**
	 * The hash uses only the name, which agrees with equals, since equal roles share a name.
	 */
	@Override
	public int hashCode()
	{
		return this.mDefaultConnectorPointName.hashCode();
	}
	
	/**
	 * A null owner class is treated as equal to an empty one, on both the argument and the
	 * definition.
	 */
	@Override
	public PropertyDefinition findPropertyDefinition(String ownerClass, String name)
	{
		ownerClass = ownerClass == null ? "" : ownerClass;
		
		for(PropertyDefinition propDef : mPropertyDefs)
		{
			String propDefOwnerClass = propDef.getOwnerClassName() == null ? "" : propDef.getOwnerClassName();
			if (propDef.getName().equals(name) && propDefOwnerClass.equals(ownerClass))
			{
				return propDef;
			}
		}
		return null;
	}
	
	@Override
	public String toString()
	{
		return this.getClass().getSimpleName() + " " + this.getOwningComponentType().getName() + "." + this.getName() +
			"[" + this.getInternalId() + "]";
	}
	
	@Override
	public String getDisplayableTypeName()
	{
		return MappingUtils.getTranslatedString("Mapping_Connector_Point_Role"); 
	}
	
}
