package oracle.odi.domain.mapping.properties;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.property.IProperty;
import oracle.odi.domain.adapter.property.IPropertyDefinition;
import oracle.odi.domain.mapping.IPropertyDefinitionOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.registration.ComponentRegistryHelper;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.root.FCORoot;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootMessageHandle;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents metadata about a data container property of a particular type.
 * Property Definition represents the metadata about a specific type of property.
 * They can be owned by component types, connector point roles or other property definitions.
 *  
 *
 */
@Entity
public class PropertyDefinition extends FCORoot
	implements IPropertyDefinition, IPropertyDefinitionOwner 
{	
	/**
	 * Types of properties supported.
	 */
	public static enum PropertyType
	{
		STRING,
		EXPRESSION,
		OBJECT,
		XREF,
		BOOLEAN,
		INTEGER
	};
	
	/** Has Definition been loaded from XML at least once*/
	@Transient
	static Map<String, Boolean> mIsLoadedFromXML = new LinkedHashMap<String, Boolean>();
	
	/**
	 * This is a working copy of the owner. getOwner refreshes it from the persisted value holders
	 * on every call.
	 */
	private IPropertyDefinitionOwner mOwner;
	
	/** Used to persist and load property definition for owner.*/
	private ValueHolderInterface mPDOwner = new ValueHolder();
	
	/** Used to persist and load component type for owner object.*/
	private ValueHolderInterface mCTOwner = new ValueHolder();

	
	/** Used to persist and load connector point role for owner.*/
	private ValueHolderInterface mCPROwner = new ValueHolder();

	
	private String mName;

	/**
	 * Points to the Display Name Key.
	 * NLS values are stored outside of the Property Definition XML.
	 * This string forms the key to the proper NLS value.
	 */
	private String mDisplayNameKey;

	private String mDefaultValue = null;
	private String mValueClassName = null;
	private boolean mValueIsList = false;
	private boolean mValueIsCollection = false;

	private String mValueDisplayTypeKey = null;
	private String mEditType = null;
	private boolean mIsHidden = false;

	/**
	 * Comma delimited string of domain values.
	 */
	private String mDomainValueList = null;
	
	/**
	 * Indicates whether or not an expression is required to have
	 * text when it is set.
	 */
	private boolean mIsExpressionTextRequired = false;
	
	/**
	 * Define optional child property definitions here.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	private List<PropertyDefinition> mChildDefList = new ArrayList<PropertyDefinition>();

	/** Maximum length of the value */
	private Integer mMaxLength;
	
	/** optional method that returns the maximum length dynamically */
	private String mDynamicMaxLengthMethod = null;
	
	
	@Transient
	Property mCoreMetadataProperty = null;
	/**
	 * This map is static, so entries written by any instance stay for the life of the class.
	 */
	private static Properties mTempProperties = new Properties();
	
	/**
	 * The property type.
	 */
	private PropertyType mPropertyType;
	
	/**
	 * The name of the class in which this property resides.
	 */
	private String mOwnerClassName;
	
	/**
	 * Name of the method that can be used to get the persistent value for this property.
	 */
	private String mFieldGetterMethodName;

	/**
	 * Name of the method that can be used to set the persistent value for this property.
	 */
	private String mFieldSetterMethodName;

	/**
	 * Name of the method that determines whether this property is hidden.
	 */
	private String mIsHiddenMethodName = null;
	
	/** Mark if the property object value is readonly*/
	private boolean mIsReadOnly = false;
	private String mIsReadOnlyMethodName = null;
	
	/**
	 * Optional method to determine the default property value dynamically.
	 */
	private String mDynamicDefaultValueMethod = null;

	/**
	 * Used to mark properties created by seed scripts. 
	 * They may not be following the regular business rules.
	 */
	private boolean mIsSeeded = false;
	

	/**
	 * Private constructor to allow JPA to persist the data.
	 */
	private PropertyDefinition() {
		// The persistence constructor passes false to the superclass, unlike the public
		// constructor, which passes true.
		super(false);
	}

	/**
	 * creates a new property definition.
	 * @param      owner		the owner of this property definition 
	 * @param      name		the name of this property
	 * @param      type		the type of this property
	 * @param      ownerClassName  the class that owns this property
	 */
	public PropertyDefinition(IPropertyDefinitionOwner owner, String name, String displayNameKey, PropertyType type, String ownerClassName)
			throws PropertyException {
		// Owner bookkeeping runs before the owner is told about this definition, so the owner's
		// addPropertyDefinition already sees a definition with its owner, name, type and owner
		// class set.
		super(true);
		
		setOwner(owner);
		this.mName = name;
		this.mPropertyType = type;
		this.mOwnerClassName = ownerClassName;
		
		if (mOwner != null)
			mOwner.addPropertyDefinition(this);
			
	}


	/**
	 * Records the owner and also stores it in the value holder that matches its concrete type,
	 * which is what persistence uses. A null owner clears mOwner but leaves the value holders with
	 * whatever they held before.
	 */
	public void setOwner(IPropertyDefinitionOwner owner)
	{
		this.mOwner = owner;
		
		if(mOwner instanceof MapComponentType)
			mCTOwner.setValue(mOwner);
		if(mOwner instanceof MapConnectorPointRole)
			mCPROwner.setValue(mOwner);
		if(mOwner instanceof PropertyDefinition)
			mPDOwner.setValue(mOwner);
	}
	
	public IPropertyDefinitionOwner getPropertyDefinitionOwner()
	{
		return (IPropertyDefinitionOwner) getOwner();
	}
	
	/**
	 * Sets the name of the method that can be used to get this property definition's value. 
	 *
	 * @param FieldGetterMethodName  the name of the method to use to get this property definition's value.
	 */
	public void setFieldGetterMethodName(String FieldGetterMethodName) {
		this.mFieldGetterMethodName = FieldGetterMethodName;
	}
	
	/**
	 * Sets the name of the method that can be used to set this property definition's value. 
	 *
	 * @param FieldSetterMethodName  the name of the method to use to set this property definition's value.
	 */
	public void setFieldSetterMethodName(String FieldSetterMethodName) {
		this.mFieldSetterMethodName = FieldSetterMethodName;
	}

	/**
	 * set the name used to store the method used to determine if this property can be hidden or not.
	 * 
	 * @param isHiddenMethodName
	 */
	public void setIsHiddenMethodName(String isHiddenMethodName) {
		this.mIsHiddenMethodName = isHiddenMethodName;
		// Records the method name in a map shared by all instances, under a key made by joining
		// the owner class name, the property name and "_isHiddenMethodName" with no separator.
		mTempProperties.setProperty(getOwnerClassName() + getPropertyName() + "_isHiddenMethodName", isHiddenMethodName);
	}

	/**
	 * set the name used to store the method used to determine if this property should be marked as  readonly or not.
	 * 
	 * @param isReadOnlyMethodName
	 */
	public void setIsReadOnlyMethodName(String isReadOnlyMethodName) {
		this.mIsReadOnlyMethodName = isReadOnlyMethodName;
	}

	/**
	 * Set the name of the method to get the dynamic default value.
	 * 
	 * @param dynamicDefaultValueMethod	name of the method.
	 */
	public void setDynamicDefaultValueMethod(String dynamicDefaultValueMethod) {
		this.mDynamicDefaultValueMethod = dynamicDefaultValueMethod;
	}
	
	/**
	 * Get the FieldSetterMethodName. 
	 */
	public String getFieldSetterMethodName() {
		return mFieldSetterMethodName;
	}
	
	/**
	 * Get the FieldGetterMethodName. 
	 */
	public String getFieldGetterMethodName() {
		return mFieldGetterMethodName;
	}
	
	/**
	 * get the name used to store the method used to determine if this property can be hidden or not.
	 */
	public String getIsHiddenMethodName() {
		return mIsHiddenMethodName;
	}

	/**
	 * get the name used to store the method used to determine if this property should be marked as  readonly or not.
	 */
	public String getIsReadOnlyMethodName() {
		return mIsReadOnlyMethodName;
	}

	/**
	 * @return The method name to invoke to get the dynamic default value.
	 */
	public String getDynamicDefaultValueMethod() {
		return mDynamicDefaultValueMethod;
	}

	/**
	 * get the property type matching the passed in name, ignoring case.
	 *
	 * @param type -- the name of the property type.
	 * @return the property type.
	 * @throws MapComponentException if the name matches no property type.
	 */
	public static PropertyType getPropertyType(String type) throws MapComponentException {
		PropertyType result;
		// Matching ignores case, so "boolean" and "Boolean" both map to BOOLEAN. A null name
		// matches nothing and throws.
		if ("STRING".equalsIgnoreCase(type)) {
			result = PropertyType.STRING;
		} else if ("OBJECT".equalsIgnoreCase(type)) {
			result = PropertyType.OBJECT;
		} else if ("EXPRESSION".equalsIgnoreCase(type)) {
			result = PropertyType.EXPRESSION;
		} else if ("XREF".equalsIgnoreCase(type)) {
			result = PropertyType.XREF;
		} else if ("BOOLEAN".equalsIgnoreCase(type)) {
			result = PropertyType.BOOLEAN;
		} else if ("INTEGER".equalsIgnoreCase(type)) {
			result = PropertyType.INTEGER;
		} else {
			throw new MapComponentException("Property type is not defined: "
					+ type);
		}
		return result;
	}

	/**
	 * get the property type as a string.
	 *
	 * @param type -- the property type used to get the string name.
	 * @return name of the property type as referenced by the xml object.
	 */
	public static String getPropertyTypeString(PropertyType type) {
		// OBJECT and INTEGER fall through to the empty string, as does a null type.
		String result = "";
		if (type == PropertyType.STRING) {
			result = "STRING";
		} else if (type == PropertyType.EXPRESSION) {
			result = "EXPRESSION";
                } else if (type ==  PropertyType.XREF) {
                   result =  "XREF";
                } else if (type ==  PropertyType.BOOLEAN) {
                	result =  "BOOLEAN";
		}

		return result;
	}

	/**
	 * get the order in which the property referenced by this property definition should appear in the ui.
	 * 
	 * @return the order in which the property should appear in the ui or -1 if the property is not initialized.
	 */
	public int getOrder() {

		// The UI order is kept as text in mEditType. A value that is not an integer makes parseInt
		// throw NumberFormatException.
		if (mEditType == null)
			return -1;

		return Integer.parseInt(mEditType);
	}
	/**
	 * set the order in which the property referenced by this property definition should appear in the ui.
	 * 
	 * @param value -- the order in which the property should appear in the ui.
	 */
	public void setOrder(int value)
	{
	    // This overwrites mEditType, the same field getOrder reads.
	    mEditType = Integer.toString(value);
	}
	/**
	 * set the property name.
	 * 
	 * @param value -- the value to be set in the argument.
	 */
	public void setPropertyName(String value) {
		this.mName = value;
	}
	
	/**
	 * return the property name that has been set for this object.
	 */			
	public String getPropertyName() {
		return mName;
	}

	/**
	 * Return the property name that has been set for this object.
	 * {@inheritDoc}
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Return the full name of the property
	 * It's a full name if the owner is specified: otherwise if the
	 * owner is null the full name is the same as the local name.
	 * {@inheritDoc}
	 */
	public String getFullName() {
		// Example: an owner named "JOIN" and a property "JOIN_CONDITION" give
		// "JOIN.JOIN_CONDITION".
		IPropertyDefinitionOwner defOwner = getPropertyDefinitionOwner();
		String  defOwnerQualifier = "";
		if(defOwner != null )
			defOwnerQualifier = defOwner.getName()  +".";
		return defOwnerQualifier+getName();
	}

	/**
	 * set the displayable name key for this object.
	 * 
	 * @param value -- a display string for this object.
	 */			
	public void setPropertyDisplayNameKey(String value) {
		this.mDisplayNameKey = value;
	}

	/**
	 * Get the displayable name key that has been set for this object.
	 * @return The key.
	 */		
	public String getPropertyDisplayNameKey() {
		// A missing key falls back to the property name and stays stored from then on.
		if (mDisplayNameKey == null)
			mDisplayNameKey = mName;
		return mDisplayNameKey;
	}

	/**
	 * Get the displayable name that has been set for this object.
	 * @return The display name.
	 */		
	public String getDisplayName() {
		if (mDisplayNameKey == null)
			mDisplayNameKey = mName;

		RootMessageHandle messageHandle = new RootMessageHandle(mDisplayNameKey);
		String displayName = messageHandle.getMessage();
		// A lookup result equal to the key means no message was found, so the search moves on to
		// the other sources.
		if (!displayName.equals(mDisplayNameKey))
		{
			return displayName;
		}
				
		// Look the key up in the custom component archives.
		ComponentRegistryHelper _helper = ComponentRegistryHelper.getInstance(null);	
		String customComponentNLSString = _helper.getNLSStringFromComponentArchive(mDisplayNameKey);
		if(customComponentNLSString != null && !customComponentNLSString.equals(mDisplayNameKey))
		{
			return customComponentNLSString;
		}
			
		
				
		// Provide some standard, non-NLS display names.
		String nlsKey = mDisplayNameKey;
		if("MapPhysicalNode.LKM".equals(nlsKey))
			return "LKM";
		else if("MapPhysicalNode.IKM".equals(nlsKey))
			return "IKM";

		// Default display name to be the same as the property name
		// with just the first letter of the name uppercase
		String result = getPropertyName();

		// Put the name in the format:  First word next word
		result = result.substring(0, 1).toUpperCase() + result.substring(1).toLowerCase();
		result = result.replaceAll("_", " ");
		
		return result;

	}

	/**
	 * set the class name of the value.
	 * 
	 * @param className -- the name of the class.
	 */			
	public void setValueClassName(String className) {
		this.mValueClassName = className;
	}

	/**
	 * get the class name for the property value.
	 * 
	 * @return the class name for the property value.
	 */			
	public String getValueClassName() {
		// When no class name is set, the class is derived from the property type. OBJECT and XREF
		// have no default and return null.
		if (mValueClassName == null)
		{
			if (mPropertyType == PropertyType.STRING) {
				return String.class.getName();
			}
			else if (mPropertyType == PropertyType.EXPRESSION) {
				return MapExpression.class.getName();
			}
            else if (mPropertyType == PropertyType.BOOLEAN) {
                    return Boolean.class.getName();
            }
            else if (mPropertyType == PropertyType.INTEGER) {
                    return Integer.class.getName();
            }
            
		}
		
		return mValueClassName;
	}

	public boolean valueIsList() {
		return mValueIsList;
	}
	
	/**
	 * Set if this property definition has a list of values for one property.
	 * @param value
	 */
	public void setValueIsList (boolean value) {
		this.mValueIsList = value;
		// A list is always also a collection. Clearing the list flag leaves the collection flag as
		// it is.
		if(this.mValueIsList == true)
			this.mValueIsCollection = true;
	}
	
	public boolean valueIsCollection() {
		return mValueIsCollection ;
	}
	
	/**
	 * Set if this property definition has a collection of values.
	 * @param isCollection
	 */
	public void setValueIsCollection (boolean isCollection) {
		this.mValueIsCollection = isCollection;
	}
	/**
	 * get the class for the property type.
	 * 
	 * @return the class for the property type.
	 */		
	public Class<?> getValueClass() {
		// Return null if the value class was not set.
		// Localized strings or properties which use dynamic methods to get
		// the value do not have a value class set.
		if (mValueClassName == null) {
			return null;
		}

		try {
			Class<?> theClass = Class.forName(mValueClassName);
			return theClass;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * set the default value of the property type.
	 * 
	 * @param value -- the value to set as the default value for this property. 
	 */			
	public void setDefaultValue(String value) {

		// An empty string is stored as null, so it counts as having no default.
		if ("".equals(value)) {
			value = null;
		}

		this.mDefaultValue = value;
	}

	/**
	 * get the default value of the property type.  If the default value is a $[method] default value, then return
	 * null as the default value.
	 * 
	 * @return the default value of the property type.
	 */		
	public String getDefaultValue() {

		// Don't return the DefaultValue if it corresponds to a
		// method that is supposed to return a value because default values
		// must be a static value.
		if (mDefaultValue != null && 
				(mDefaultValue.startsWith("$[") 
				 	&&  mDefaultValue.endsWith("]"))){
			return null;
		} else {
			return mDefaultValue;
		}
		
	}

	/**
	 * get the property type for this property definition.
	 * 
	 * @return the property type for this property definition.
	 */		
	
	public PropertyType getPropertyType() {
		return this.mPropertyType;
	}

	
	/**
	 * Define the property definition property type.
	 */
	public void setPropertyType(PropertyType type) {
		this.mPropertyType = type;	
	}

	/**
	 * Get the class name of the property owner if it exists.
	 * @return The class for the property owner.
	 */		
	public String getOwnerClassName() {
		return this.mOwnerClassName;
	}
	
	/**
	 * Set the class name of the property owner if it exists.
	 * @param className The owner's class to set.
	 */		
	public void setOwnerClassName(String className) {
		this.mOwnerClassName = className;
	}

	/**
	 * set this property as hidden property.
	 * 
	 * @param value -- true if the property should be hidden or false if the property should not be hidden.
	 */		
	public void setIsHidden(boolean value) {
		this.mIsHidden = value;
	}
	
	/**
	 * get hidden property setting for this property definition.
	 * 
	 * @return true if this property is hidden, false otherwise.
	 */		
	public boolean isHidden() {
		if(getName().startsWith("RMC_STACK"))
		{
			int i=0;
		}		
		return mIsHidden;
	}

	/**
	 * Returns true if this property definition has getter and setter methods 
	 * that will be used by the EO to set and retrieve the value. 
	 *
	 */
	public boolean isPersistentProperty()
	{
		return getFieldGetterMethodName() != null;
	}
	
	/**
	 * Add a child definition to this property definition.
	 * @param def
	 */	
	public void addChildDefinition(PropertyDefinition def) {
		// Duplicates, judged by equals, are ignored.
		if (!mChildDefList.contains(def))
			mChildDefList.add(def);
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public void addPropertyDefinition(PropertyDefinition propDef) {
		addChildDefinition(propDef);
	}
	
	/**
	 * Remove the child definition from this property definition.
	 * @param propDef the property definition to remove
	 */
	public void removePropertyDefinition(PropertyDefinition propDef)
	{
		mChildDefList.remove(propDef);
		// Detaches the removed child by clearing its owner.
		propDef.setOwner(null);
	}
	
	/**
	 * Get a child definition from this property definition.
	 * @param index -- the definition to get.
	 * @throws Throw a PropertyException if the property does not exist.
	 */	
	public PropertyDefinition getChildDef(int index) throws PropertyException {
		// A negative index is not caught here and reaches List.get, which throws
		// IndexOutOfBoundsException.
		if (mChildDefList == null || index >= mChildDefList.size())
			throw new PropertyException("Attempt to get child definition, but none exists. property: " + getPropertyName());
		
		return mChildDefList.get(index);
	}	
		
	/**
	 * Return a list of property definitions for this property's child members
	 * @return
	 */
	
	public List<PropertyDefinition> getChildDefs() {
		
		// Returns a copy, so changes the caller makes do not reach this definition.
		List<PropertyDefinition> result = new ArrayList<PropertyDefinition>();
		
		result.addAll(mChildDefList);		
		return result;
	}

	/**
	 * Get a collection of possible domain values for this property. 
	 * @return A list of values, each of which is a string.
	 */
	public List<String> getDomainValues(PropertyOwner owner) {
				
		//complex method call string like: $[MethodName] 
		if( mDomainValueList == null)
		{
			return null;
		}
		else if(mDomainValueList.startsWith("$[") &&  mDomainValueList.endsWith("]")){	
			String getterMethodName = mDomainValueList.substring(2);
			getterMethodName = getterMethodName.substring(0, getterMethodName.length() - 1);

			return getDynamicDomainValues(owner, getterMethodName);
			
		} else {
		
			// The values are not trimmed, so "A, B" yields " B" with a leading space.
			String[] resultArray = mDomainValueList.split(",");			

			List<String> result = new ArrayList<String>();
			
			for (String value : resultArray)
				result.add(value);
			
			return result;
		}
	}
	
	
	/**
	 * Use a getter and invoke it on the passed in objectOwner to get the domain values.
	 *
	 * @param getterMethod to invoke
	 * @return List of domain values if found.
	 */	
	protected List<String> getDynamicDomainValues(PropertyOwner owner, String getterMethodName) {
		
		List<String> result = new ArrayList<String>();	

		if (getterMethodName == null)
			return result;

		try {

			Object resultObj = owner.invokeMethod(getterMethodName, null);
			if (resultObj != null) {
				// This cast is not checked element by element. Lookup failures are logged and give
				// an empty list, never null.
				result = (List<String>) resultObj;

			}
		} catch (Exception ex) {
			MappingUtils.JAVA_LOGGER.warning("Cannot find getter method name: "
					+ getterMethodName
					+ " when retrieving dynamic domain values for property: "
					+ getName());
		}

		return result;
		
	}
	
	/**
	 * Get a collection of possible XRef domain values for this property. 
	 * @return A list of values, each of which is an object that implements
	 * the IModelObject interface.
	 */
	public List<IModelObject> getXRefDomainValues(PropertyOwner owner) throws PropertyException{
		
		List<IModelObject> result = null;

		//complex method call string like: $[MethodName] 
		if( mDomainValueList != null && mDomainValueList.startsWith("$[") &&  mDomainValueList.endsWith("]")){	
			String getterMethodName = mDomainValueList.substring(2);
			getterMethodName = getterMethodName.substring(0, getterMethodName.length() - 1);
			
			return getDynamicXRefDomainValues(owner, getterMethodName);
		}
			
		// No complex runtime logic, then just create empty list to avoid null pointer exception...
		if(result == null)
			result = new ArrayList<IModelObject>();
		
		return result;
	}	
	
	/**
	 * Use a getter and invoke it on the get the domain value list
	 * @param owner to invoke
	 * @param getterMethodName to use
	 * @return List of domain values if found.
	 */
	protected List<IModelObject> getDynamicXRefDomainValues(PropertyOwner owner, String getterMethodName) {
		
		List<IModelObject> result = new ArrayList<IModelObject>();	

		if (getterMethodName == null)
			return result;

		try {

			// The method is looked up on the metadata owner, not on the PropertyOwner itself, and
			// must take no arguments. Any failure prints a stack trace and gives an empty list.
			Object corePropertyOwner = owner.getPropertyMetadataOwner();
			Method domainValueGetter = corePropertyOwner.getClass().getMethod(getterMethodName);
			Object resultObj = domainValueGetter.invoke(corePropertyOwner);

			if (resultObj != null) {
				result = (List<IModelObject>) resultObj;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
		
		return result;
		
	}	
	

	/**
	 * Returns the translated version of the passed in value 
	 * for display purposes only.
	 * @param value The value to translate.
	 * @return The translated value, if found.
	 */
	public String getTranslatedDomainValue(String value) {
		
		if ((value == null) ||
			(mDomainValueList == null || mDomainValueList.length() == 0))
		{
			// No domain value list to look into
			return null;
		}
		
		// The NLS key is "<displayNameKey>.<value>". A result equal to the key, or still starting
		// with the prefix, means no translation was found, so the raw value is returned.
		String nlsKey = mDisplayNameKey + "." + value;
		String translatedValue = MappingUtils.getTranslatedString(nlsKey);
		
		// If the translated value is not found then return the value.
		if (translatedValue.equals(nlsKey) || 
			translatedValue.startsWith(mDisplayNameKey + ".")) {
			return value;
		}
		
		return translatedValue;
		
	}

	/**
	 * Set a list of domain values for this property.
	 * @param domainValueList A comma delimited list of possible values.
	 */
	public void setDomainValueList(String domainValueList) {
		mDomainValueList = domainValueList;
	}
	
	/**
	 * Add a possible domain value for this property.
	 * @param value The value to add.
	 */
	public void addDomainValue(String value) {
		
		if (mDomainValueList == null)
			mDomainValueList = value;
		else
			mDomainValueList += "," + value;
	}

	/**
	 * Set the special display type key to this property.
	 * @param typeKey The type key value to display.
	 */
	public void setValueDisplayTypeKey(String typeKey) {
		mValueDisplayTypeKey = typeKey;
	}
	
	/**
	 * Set this property definition as a NO_PARSE_EXPRESSION.
	 * @param value -- the value used to set the no parse expressions flag.
	 */
	public void setNoParseExpression(boolean value) {
		// The argument is ignored: calling this always marks the definition as
		// NO_PARSE_EXPRESSION.
		mValueDisplayTypeKey = "NO_PARSE_EXPRESSION";
	}

	/**
	 * @return-- true if the expression can't be parsed;
	 * false otherwise.
	 */
	public boolean isNoParseExpression() {
		return "NO_PARSE_EXPRESSION".equals(mValueDisplayTypeKey);
	}

	
	/**
	 * Get the value display string
	 * @return The value display string.
	 */
	public String getValueDisplayType() {
		String result = mPropertyType.toString();

		if(mValueDisplayTypeKey != null)
			result =mValueDisplayTypeKey; 
		
		// Example: "NO_PARSE_EXPRESSION" shows as "No_parse_expression", without replacing the
		// underscores.
		result = result.substring(0, 1).toUpperCase() + result.substring(1).toLowerCase();
		
 
		return result;
	}
	
	/**
	 * Set a boolean indicating whether or not text is required in an expression.
	 * @param value
	 */
	public void setExpressionTextRequired(boolean value)
	{
		mIsExpressionTextRequired = value;
	}

	
	/**
	 * Returns whether or not an expression is required to have 
	 * text when it is set to this property. 
	 * @return true/false;
	 */
	public boolean isExpressionTextRequired()
	{
		return mIsExpressionTextRequired;
	}
	
	/**
	 * mark this property as readonly display.
	 *
	 * @param value true/false
	 */
	public void setReadOnly(boolean value)
	{
		mIsReadOnly = value;
	}
	
	
	/**
	 * Return true if this property is to be displayed as readonly.
	 *
	 * @return true if this property is to be displayed as readonly
	 */
	public boolean isReadOnly()
	{
		return mIsReadOnly;
	}

	/**
	 * {@inheritDoc}
	 */	
	public IRoot getOwner() {
		populateFromConcrete();
		return mOwner;
	}

	/**
	 * The value holders are fields initialized at construction and are never set to null in this
	 * class, so the owner is taken from the first holder that holds a value. The other branches
	 * are reached only if the holders before them are empty.
	 */
	private void populateFromConcrete() {
		if (getValueHolderValue(mCTOwner) != null)
			mOwner = (MapComponentType) getValueHolderValue(mCTOwner);
		else if (getValueHolderValue(mCPROwner) != null)
			mOwner = (MapConnectorPointRole) getValueHolderValue(mCPROwner);
		else if (getValueHolderValue(mPDOwner) != null)
			mOwner = (PropertyDefinition) getValueHolderValue(mPDOwner);
	}
	
	/**
	 * Create a new property object from this property definition.  
	 */
	public Property createProperty(PropertyOwner owner)
			throws MappingException {

		// Creating a property is idempotent: an existing property with this name is returned as it
		// is.
		if (owner.internalIsPropertyDefined(getPropertyName()))
			return owner.getProperty(getPropertyName());

		getPropertyType();

		Property newProp = new Property(this, owner);

		// Only set property value if there is no backing entity object in which
		// case, the default value is set in the entity object.
		if( getDefaultValue() != null  && 
				getFieldGetterMethodName() == null &&  getFieldSetterMethodName() == null)
		{
			newProp.internalSetValue(getDefaultValue());
		}
		
		newProp.setIsHidden(isHidden());
		
		// The property is added to its owner before its child properties are created.
		owner.addProperty(newProp);
		
		// Create any child properties
		for (PropertyDefinition childDef : getChildDefs()) {
			newProp.createProperty(childDef);
		}

		return newProp;		

	}

	/**
	 * Search the list of child definitions to find one corresponding
	 * to the passed in property definition owner class name and property 
	 * name. The property definition owner is the entity object from which 
	 * this property definition was loaded. A null property definition owner 
	 * class name indicates that there is no entity object associated to this 
	 * property definition and hence can be used by generic connectors.
	 * @param ownerClass	class name of the entity object owning this property definition
	 * @param name	property definition name as located in a component xml
	 * @return PropertyDefinition corresponding to this owner class and name; null if none found
	 */
	public PropertyDefinition findPropertyDefinition(String ownerClass, String name) {
		
		// Get the null string representation ready.
		ownerClass = (ownerClass == null) ? "" : ownerClass;
		
		for(PropertyDefinition propDef : mChildDefList) {
			
			// for easier comparison, treat null property definition owner class name as empty string
			String propDefOwnerClass = (propDef.getOwnerClassName() == null) ? "" : propDef.getOwnerClassName();
			if(propDef.getName().equals(name) && propDefOwnerClass.equals(ownerClass)) {
				
				return propDef;
			}
		}
		
		return null;
	}

	/**
	 * This method will remove all associated model objects for the Property
	 * passed in.
	 * 
	 * @param transactionMgrObject
	 *            Transaction manager object that was previously found
	 * @param adapter
	 *            The adapter that will be used to find the GlobalObjectHelper
	 * @throws PropertyException
	 */
	public void removeAllAssociatedProperties(Object transactionMgrObject,
			AdapterBase adapter) throws PropertyException {

		// If there is no getter, return and do nothing
		if (getFieldGetterMethodName() == null)
			return;

		List<? extends IProperty> props = null;
		try {
			props = adapter.getGlobalObjectHelper().findProperties(
					transactionMgrObject, this);
		} catch (Exception ex) {
			throw new PropertyException(
					"Cannot get list of associated properties for: "
							+ getName(), ex);
		}

		if (props == null)
			return;

		for (IProperty prop : props) {
			// Every property found is assumed to be a Property, and the cast throws otherwise.
			Property property = (Property) prop;
			IPropertyOwner propOwner = property.getPropertyOwner();
			if (propOwner != null) {
				propOwner.removeProperty(property.getName());
				JAVA_LOGGER.info("Removing associated property, owner= "
						+ propOwner.getName());
				int i = 0;
			} else {

				JAVA_LOGGER
						.info("Cannot remove associated property, no owner found.");
				int i = 0;
			}

			int x = 0;
		}

	}



	public boolean isSeeded() {
		return mIsSeeded;
	}
	/**
	 * Mark this property as part of the seed download and such, 
	 * do not enforce extra customer rules.
	 * @param value
	 */
	public void setIsSeeded(boolean value) {
		this.mIsSeeded = value;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void initializeProperties(IPropertyOwner propOwner, boolean persistentOnly)
		throws MappingException
	{
		for (PropertyDefinition propDef : getChildDefs())
		{
			// When persistentOnly is set, definitions without a getter method are skipped.
			if (persistentOnly && !propDef.isPersistentProperty())
				continue;
			
			propOwner.createProperty(propDef);
		}	
	}

	
	public String getDisplayableTypeName() {
		return MappingUtils.getTranslatedString("Mapping_Property_Definition");
	}
	

	@Override
	protected void internalSetAdapter(AdapterBase adapter) {
		super.internalSetAdapter(adapter); 
	}


	public Integer getMaxLength() {
		return mMaxLength;
	}


	public void setMaxLength(Integer maxLength) {
		this.mMaxLength = maxLength;
	}


	public String getDynamicMaxLengthMethod() {
		return mDynamicMaxLengthMethod;
	}


	public void setDynamicMaxLengthMethod(String dynamicMaxLengthMethod) {
		this.mDynamicMaxLengthMethod = dynamicMaxLengthMethod;
	}
	
	public boolean isDynamicDomainValue()
	{
		// True only for the "$[method]" form that getDomainValues resolves by calling a method.
		return (	mDomainValueList != null 
						&& (mDomainValueList.startsWith("$[") &&  mDomainValueList.endsWith("]")));
	}
}
