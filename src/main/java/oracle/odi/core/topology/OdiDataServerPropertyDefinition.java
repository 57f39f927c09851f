package oracle.odi.core.topology;

import java.util.Set;

/**
 * The definition of a property associated with a <code>OdiTechnology</code> data server.
 * <p>
 * @see OdiDataServerPropertyDefinitionHelper
 */
public class OdiDataServerPropertyDefinition
{
	/** The property's name. **/
	private String mPropName;

	/** <code>null</code> if there is no predefined set of values for the property, otherwise a 
	 * <code>Set</code> of <code>Strings</code> representing the predefined values for the property. */
	private Set<String> mPredefinedValues;

	/** The property's description. **/
	private String mDescription;

	/** Contain the name of the group the associated property belongs to. **/
	private String mGroupName;

	/** Whether this property is mandatory. **/
	private boolean mIsMandatory = false;

	/** Whether this property is a preseeded property. **/
	private boolean mIsPreseeded = false;

	/** Whether this property is initialized at the field level. **/
	private boolean mIsFieldInitProp = false;

	/** The default value for the property. **/
	private String mDefaultValue;

	/** Whether this property list of values is closed or not. **/
	private boolean mIsClosedValueList = false;

	/** The help message used by the property. **/
	private String mHelpText;

	/**
	 * Constructor
	 */
	public OdiDataServerPropertyDefinition()
	{
	}

	/**
	 * Return the property's name. 
	 * <p>
	 * @return The property's name.
	 */
	public String getPropName()
	{
		// Stays null until the helper parses a propDef, which always calls setPropName, though the
		// value is null when the element has no name attribute.
		return mPropName;
	}

	/**
	 * Set the property's name 
	 * <p>
	 * @param pPropName The property's name.
	 */
	void setPropName(String pPropName)
	{
		// Package-private so that only the helper in this package fills the definition while
		// parsing; outside callers see a read-only view.
		mPropName = pPropName;
	}

	/**
	 * Return the <code>Set</code> representing the predefined values for the property. 
	 * <p>
	 * @return <code>null</code> if there is no predefined set of values for the property, otherwise a 
	 * <code>Set</code> of <code>Strings</code> representing the predefined values for the property.
	 */
	public Set<String> getPredefinedValues()
	{
		// The returned set is the parser's own LinkedHashSet, handed over without a copy, so it
		// keeps the file's order and changes to it show up in this definition.
		return mPredefinedValues;
	}

	/**
	 * Sets the predefined values for the property.
	 * <p>
	 * @param pPredefinedValues <code>null</code> if there is no predefined set of values for the property,
	 * otherwise a <code>Set</code> of <code>Strings</code> representing the predefined values for the property.
	 */
	void setPredefinedValues(Set<String> pPredefinedValues)
	{
		// For definitions built by the helper this is never null; a property with no propValue
		// elements gets an empty set, not null.
		mPredefinedValues = pPredefinedValues;
	}

	/**
	 * Returns the property's description.
	 * <p>
	 * @return The property's description.
	 */
	public String getDescription()
	{
		return mDescription;
	}

	/**
	 * Sets the property's description.
	 * <p>
	 * @param pDescription The property's description.
	 */
	void setDescription(String pDescription)
	{
		mDescription = pDescription;
	}

	/**
	 * Returns the name of the group this property belongs to.
	 * <p>
	 * @return The name of the group the associated property belongs to.
	 */
	public String getGroupName()
	{
		return mGroupName;
	}

	/** 
	 * Sets the name of the group the associated property belongs to.
	 * <p>
	 * @param pGroupName The name of the group the associated property belongs to.
	 */
	void setGroupName(String pGroupName)
	{
		mGroupName = pGroupName;
	}

	/**
	 * Returns <code>true</code> if the identified property is mandatory.
	 * <p>
	 * @return Whether the value associated with the property is mandatory.
	 */
	public boolean isMandatory()
	{
		return mIsMandatory;
	}

	/**
	 * Sets whether the property is mandatory.
	 * <p>
	 * @param pIsMandatory <code>true</code> to indicate that the associated property is mandatory, 
	 * <code>false</code> otherwise.
	 */
	void setIsMandatory(boolean pIsMandatory)
	{
		// The helper derives this with Boolean.valueOf, so a missing attribute or any text other
		// than "true" (in any case) gives false.
		mIsMandatory = pIsMandatory;
	}

	/**
	 * Returns <code>true</code> if the identified property is preseeded.
	 * <p>
	 * @return Whether the property is a preseeded property.
	 */
	public boolean isPreseeded()
	{
		return mIsPreseeded;
	}

	/**
	 * Sets whether the property is preseeded.
	 * <p>
	 * @param pIsPreseeded <code>true</code> to indicate that the associated property is a preseeded property,
	 * <code>false</code> otherwise.
	 */
	void setIsPreseeded(boolean pIsPreseeded)
	{
		mIsPreseeded = pIsPreseeded;
	}

	/**
	 * Indicates properties that are initialized at the field level and not at the dataserver
	 * level.
	 * <p>
	 * @return <code>true</code> to indicate that the associated property is a field initialization property,
	 * <code>false</code> otherwise.
	 */
	public boolean isFieldInitProp()
	{
		// Like the other flags, this is false unless the isFieldInitProp attribute reads "true",
		// ignoring case.
		return mIsFieldInitProp;
	}

	/**
	 * Indicates properties that are initialized at the field level and not at the dataserver
	 * level.
	 * <p>
	 * @param pIsFieldInitProp <code>true</code> to indicate that the associated property is a field initialization property,
	 * <code>false</code> otherwise.
	 */
	void setIsFieldInitProp(boolean pIsFieldInitProp)
	{
		mIsFieldInitProp = pIsFieldInitProp;
	}

	/**
	 * Returns the default value for the property.
	 * <p>
	 * @return The default value for the associated property.
	 */
	public String getDefaultValue()
	{
		// Null unless at least one predefined value exists; the helper uses the first value in
		// file order as the default.
		return mDefaultValue;
	}

	/**
	 * Sets the default value for the property.
	 * <p>
	 * @param pDefaultValue The default value for the associated property.
	 */
	void setDefaultValue(String pDefaultValue)
	{
		// Only set by the helper when the predefined value set is non-empty, so a property with no
		// values keeps a null default.
		mDefaultValue = pDefaultValue;
	}

	/**
	 * Returns whether the property's list of predefined values is closed.
	 * <p>
	 * @return <code>true</code> to indicate that the associated property list of values is closed,
	 * <code>false</code> otherwise.
	 */
	public boolean isClosedValueList()
	{
		// Reports only the isClosedValueList flag; nothing in this class checks a value against
		// the predefined set.
		return mIsClosedValueList;
	}

	/**
	 * Sets whether the property's list of predefined values is closed.
	 * <p>
	 * @param pIsClosedValueList <code>true</code> to indicate that the associated property list of values is closed,
	 * <code>false</code> otherwise.
	 */
	public void setIsClosedValueList(boolean pIsClosedValueList)
	{
		// Public, unlike the other setters, so code outside the package can change this flag after
		// loading.
		mIsClosedValueList = pIsClosedValueList;
	}

	/**
	 * Returns the help message for the associated property.
	 * <p>
	 * @return The help message for the associated property.
	 */
	public String getHelpText()
	{
		// Null when the propDef has no help element; otherwise holds the help element's text with
		// whitespace kept as is.
		return mHelpText;
	}

	/**
	 * Sets the help message for the associated property.
	 * <p>
	 * @param pHelpText The help message for the associated property.
	 */
	void setHelpText(String pHelpText)
	{
		mHelpText = pHelpText;
	}
}
