package oracle.odi.domain.mapping.properties;

import com.torrorix.tools.core.SnpsStringTools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectReference;
import oracle.odi.domain.adapter.property.IProperty;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapExpressionOwner;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyDefinition.PropertyType;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents a property of a mapping object.
 * <p>
 * This class is held by all mapping objects to hold properties. Properties can be
 * added / remove / iterated via the Property Owner interface.
 */
@Entity
 public  class Property
    extends PropertyOwner
    implements IMapExpressionOwner, IProperty, IMapReferenceOwner
{
    /** Special string value that indicates an empty non-null string value */
    public final static String EMPTY_STRING_VALUE = "/%%@{EMPTY_STRING}%%/";

    private ValueHolderInterface mOwnerMapping = new ValueHolder();

    /** This property owner can be either an IPropertyOwner or an IMapPropertyOwner  */
    private PropertyOwner mPropertyOwner;

    /** Owner is a DesignSegment */
    private ValueHolderInterface mDSPropertyOwner = null;

    /** Owner is an ExecutionUnit */
    private ValueHolderInterface mEUPropertyOwner = null;

    /** Owner is a Physical Node */
    private ValueHolderInterface mPNPropertyOwner = null;

    /** Owner is a MapAttribute */
    private ValueHolderInterface mMAPropertyOwner = null;

    /** Owner is a ConnectorPoint */
    private ValueHolderInterface mCPPropertyOwner = null;

    /** Owner is a Mapping */
    private ValueHolderInterface mRCPropertyOwner = null;

    /** Owner is a MapComponent */
    private ValueHolderInterface mMCPropertyOwner = null;

    /** Owner is a Property */
    private ValueHolderInterface mPROPPropertyOwner = null;

    private int    mPropOrder = -1;

    /** Display name key; initialized only in if it comes from a different origin than PropertyDefinition */
    private String mDisplayNameKey;

    /**
     * Selects where the value lives: EXPRESSION in mExpressionValue, XREF in mReferenceValue,
     * OBJECT in mObjectValue plus its string form. Other types are held as text in mStringValue,
     * or in mExpressionValue when longer than 250 bytes.
     */
    private PropertyType  mType;

    /**
     * Property definition containing meta-data for this property
     */
    PropertyDefinition mPropertyDefinition;

    /**
     * String value of the property
     */
	private String mStringValue = null;

    /**
     * Expression value
     */
    @OneToOne(cascade={CascadeType.ALL},  mappedBy="mExpressionValue" )
    MapExpression mExpressionValue = null;

    /**
     * Reference Value
     */
    @OneToOne(cascade=CascadeType.ALL)
    private ValueHolderInterface mReferenceValue = new ValueHolder();

    /**
     * Not persisted; only the string form in mStringValue survives a reload.
     */
    @Transient
    private Object mObjectValue = null;

    /**
     * Persisted, unlike mIsReadOnly. It is overwritten by getDynamicIsHiddenValue whenever the
     * definition names an is-hidden method.
     */
    private boolean mIsHidden = false;


    /**
     * Holds the last dynamic read-only result.
     */
    @Transient
    private boolean mIsReadOnly = false;

    @Transient
    private String mFieldGetterMethodName = null;

    @Transient
    private String mFieldSetterMethodName = null;

    /**
     * When non-null, replaces the definition's domain list in getStringDomainValues.
     */
    @Transient
    private List<String>  mDomainValues = null;

    /**
     * When non-null, returned by getDefaultValue ahead of the definition.
     */
    @Transient
    private Object        mDefaultValue = null;

    /**
     * When non-null, overrides both the static and the dynamic max length.
     */
    @Transient
    private Integer       mMaxLength    = null;


    /**
     * Private constructor for persistence purposes.
     */
    private Property()
    {
    }


    /**
     * Constructs an expression property from a property definition.
     * @param propDef Property definition from which this expression property
     *                is generated.
     * @param propertyOwner Property owner of this expression property
     * @throws MappingException Thrown if error occurs during property creation
     *                        of items that use this property.
     */
    public Property( PropertyDefinition propDef,
                     PropertyOwner      propertyOwner )
        throws MappingException
    {
        // Create parent object
        super( propertyOwner,
               propDef.getPropertyName());

        // Save property definition
        mPropertyDefinition = propDef;
        mType = propDef.getPropertyType();

        // Set property owner
        setPropertyOwner( propertyOwner );

        // Initialize expression property if necessary
        if ( mType == PropertyType.EXPRESSION )
        {
            // mPropertyDefinition must be assigned before this line, because isNoParseExpression
            // reads it to decide whether the initial text is parsed.
            MapExpression exprValue = new MapExpression( this, "", !isNoParseExpression());
            mExpressionValue = exprValue;

            // isPersistentProperty looks up the owning component and the definition, so the owner
            // has to be set before this call.
            exprValue.setIsPersistent( isPersistentProperty() );
        }

        // Use displayName from the PropertyDefinition
        mDisplayNameKey = null;
    }

    /**
     * Constructs an expression property with the provided type.
     * @param type Type of property.
     * @param propertyOwner Owner of this expression property.
     * @param name Name of property.
     * @param displayNameKey Display name key.
     * @throws MappingException Thrown if error occurs during expression
     *                        property creation.
     */
    public Property( PropertyType type,
                     PropertyOwner propertyOwner,
                     String        name,
                     String        displayNameKey )
        throws MappingException
    {
        // Create parent object
        super( propertyOwner, name );

    	// Set type
    	mType = type;

        // Set property owner
        setPropertyOwner( propertyOwner );

        // Initialize expression property if necessary
        if ( mType == PropertyType.EXPRESSION )
        {
            MapExpression exprValue = new MapExpression( this, "");
            mExpressionValue = exprValue;

            // This constructor sets no definition. isPersistentProperty is therefore true here
            // unless the owning component is not persistent.
            exprValue.setIsPersistent( isPersistentProperty() );
        }

        // Set name of property
        try
        {
            setName( name );
        }
        catch( Exception ex )
        {
            // Any failure from setName, checked or not, reaches callers as a PropertyException.
            throw new PropertyException( "Error setting property name.", ex );
        }

        // Initialize display name
        mDisplayNameKey = displayNameKey;
    }

    /**
     * Constructs an expression property with the specified properties.
     * @param propertyOwner Owner of this expression property
     * @param name Name of property.
     * @param displayNameKey Display name key.
     * @param value Expression value of property.
     * @throws MappingException Thrown if error occurs during expression property
     *         creation.
     */
    public Property( PropertyOwner propertyOwner,
                     String        name,
                     String        displayNameKey,
                     MapExpression value)
        throws MappingException
    {
    	this ( PropertyType.EXPRESSION, propertyOwner, name, displayNameKey);
        // Replaces the empty expression created by the delegated constructor. value must not be
        // null, since its owner is set on the next line.
        mExpressionValue = value;
        value.setExpressionOwner( this );
    }


    /**
     * Returns true if the value of this property has been user-set.
     * @return True if expression has been user-set.
     */
    public boolean isPersistentProperty()
    {
    	return isPersistentProperty( false);
    }


    /**
     * Returns true if the value of this property has been user-set.
     * @param ignoreDynamicDefault If true, a property with a dynamic default value
     *        is not considered persistent.
     * @return True if expression has been user-set.
     */
    public boolean isPersistentProperty(boolean ignoreDynamicDefault)
    {
    	// A transient property's value comes from the owner, so it is never persistent.
    	if ( isTransientProperty())
    	{
    		return false;
    	}

        // Check if component is transient => if yes, all properties are transient
        MapComponent owningComp = MappingUtils.getConcreteOwningComponent( this);
        // When the owning component is not persistent, none of its properties are.
        if (   ( owningComp != null )
        	&& !owningComp.isPersistentComponent())
        {
            return false;
        }

        // Check if there is a property definition and a dynamic metadata owner =>
        // if not, all properties are persistent
        PropertyDefinition pd = getPropertyDefinition();
        if ( pd == null )
        {
        	// Without a definition there is no default to compare against, so the value is always
        	// kept.
        	return true;
        }

        // With a dynamic default value, the property is persistent unless the
        // dynamic default is to be ignored
        if( pd.getDynamicDefaultValueMethod() != null )
        {
            // A dynamic default cannot be compared statically, so the property counts as
            // persistent unless the caller asks to ignore it.
            if( ignoreDynamicDefault)
            {
                return false;
            }
            return true;
        }

        // If we could not detect a dynamic metadata owner, we compare the property value with
        // the static PropertyDefinition data => if it is equal, this is not a persistent property
        Object staticDefaultValue = pd.getDefaultValue();
        if ( staticDefaultValue == null)
        {
        	// With no static default, the property is persistent as soon as any of string,
        	// reference or expression holds something. The EMPTY_STRING_VALUE marker counts as
        	// something.
        	if ( !isNullPersistentValue())
        	{
        		return true;
        	}
        }
        else
        {
        	try
        	{
	            // getStringValue runs initDefaultValue first, so a property that was never set
	            // reads back as the default and counts as not persistent. Example: with default
	            // "10", a value of "10" gives false and "20" gives true. For an expression
	            // property the expression text is compared.
	            if(staticDefaultValue.equals( getStringValue()))
	            {
	                return false;
	            }
        	}
        	catch (PropertyException e)
        	{
        	    //log an exception to see where the problem is - this should not happen
        	    e.printStackTrace();
        	    return false;
        	}
            return true;
        }

        return false;
    }

    /**
     * Checks if property is a null value saved in the persistence context.
     * @return True if persistence context contains a null value for this property.
     *
     */
    private boolean isNullPersistentValue()
    {
        if ( ( mStringValue == null )
          && ( getReferenceValueReference() == null )
          && ( internalGetExpressionValue() == null ) )
        {
            return true;
        }
        return false;
    }


    private MapReference getReferenceValueReference()
    {
        return (MapReference) getValueHolderValue ( mReferenceValue);
    }


    /**
     * Gets expression value.
     * @return Expression value of this property.
     */
    private MapExpression internalGetExpressionValue()
    {
        return mExpressionValue;
    }

    /**
     * Checks if this property is transient - that is, not persistent; instead, its
     * value is retrieved from a owner-map-component field.
     * @return True if this is a transient property.
     */
    public boolean isTransientProperty()
    {
        // Depends only on the definition, so a property without one is never transient.
        return ( getFieldGetterMethodName() != null);
    }

    /**
     * Gets the owner of this property (here: the property owner).
     * @return Owner of property.
     */
    public IPropertyOwner getOwner()
    {
        return getPropertyOwner();
    }

    /**
     * Gets property owner, returning either an IPropertyOwner or IMapPropertyOwner instance,
     * or null if ise not set.
     * @return Owner of property.
     */
    public PropertyOwner getPropertyOwner()
    {
    	if ( mPropertyOwner != null)
    	{
    		return mPropertyOwner;
    	}

    	MapPhysicalDesign DSPropOwner = null;
        ExecutionUnit     EUPropOwner = null;
    	MapPhysicalNode   PNPropOwner = null;
    	MapAttribute      MAPropOwner = null;
    	MapConnectorPoint CPPropOwner = null;
    	MapRootContainer     RCPropOwner = null;
    	MapComponent         MCPropOwner = null;
    	Property          PROPPropOwner = null;

    	// The do-while(false) is only a block that can be left with break. The first non-null
    	// holder wins, in the order MC, RC, DS, EU, PN, MA, CP, PROP. setPropertyOwner does not
    	// clear the other holders when the owner changes kind, so this order decides when two are
    	// filled. The found owner is cached in mPropertyOwner; if none is found, null is returned
    	// and later calls search again.
    	do
    	{
    		if ( ( MCPropOwner = (MapComponent) getValueHolderValue ( mMCPropertyOwner)) != null)
    		{
    			mPropertyOwner = MCPropOwner;
    			break;
    		}

    		if ( ( RCPropOwner = (MapRootContainer) getValueHolderValue ( mRCPropertyOwner)) != null)
    		{
    			mPropertyOwner = RCPropOwner;
    			break;
    		}

    		if ( ( DSPropOwner = (MapPhysicalDesign) getValueHolderValue( mDSPropertyOwner)) != null )
    		{
    			mPropertyOwner = DSPropOwner;
    			break;
    		}

    		if ( ( EUPropOwner = (ExecutionUnit) getValueHolderValue( mEUPropertyOwner)) != null )
    		{
    			mPropertyOwner = EUPropOwner;
    			break;
    		}
    		if ( ( PNPropOwner = (MapPhysicalNode) getValueHolderValue( mPNPropertyOwner)) != null )
    		{
    			mPropertyOwner = PNPropOwner;
    			break;
    		}

    		if ( ( MAPropOwner = (MapAttribute) getValueHolderValue( mMAPropertyOwner)) != null )
    		{
    			mPropertyOwner = MAPropOwner;
    			break;
    		}

    		if ( ( CPPropOwner = (MapConnectorPoint) getValueHolderValue( mCPPropertyOwner)) != null )
    		{
    			mPropertyOwner = CPPropOwner;
    			break;
    		}

    		if ( ( PROPPropOwner = (Property) getValueHolderValue( mPROPPropertyOwner)) != null )
    		{
    			mPropertyOwner = PROPPropOwner;
    			break;
    		}


    		// If we get here, the property owner is not found...
    	} while ( false);

        return mPropertyOwner;
    }


    /**
     * Get property definition of this property.
     * @return Property definition associated with this property.
     */
    public PropertyDefinition getPropertyDefinition()
    {
        return mPropertyDefinition;
    }


    public void setPropertyDefinition( PropertyDefinition propDef )
    {
        mPropertyDefinition = propDef;
    }


    /**
     * Gets name of this property. This method uses the name from the property
     * definition if one is associated with this property (otherwise it uses the
     * default name from Root).
     * @return Name of property.
     */
    public String getName()
    {
        // The definition's name takes precedence over the name stored through setName.
        return getPropertyDefinition() == null
               ? super.getName()
               : getPropertyDefinition().getName();
    }

    public String getDisplayableObjectName (){
    	// Requires an owner; without one, getOwner returns null and this throws
    	// NullPointerException.
    	return getOwner().getDisplayableObjectName() + ":" + super.getDisplayableObjectName ();
    }


    /**
     * Get display name key either from property definition or defined by client.
     * @return Display name key.
     */
    public String getDisplayNameKey()
    {
        // A client-supplied key wins; the definition-based constructor always leaves it null.
        if (mDisplayNameKey != null){
            return mDisplayNameKey;
        }
        // Is null if property definition exists
        PropertyDefinition propDef;
        if ( ( propDef = getPropertyDefinition() ) != null )
            return propDef.getPropertyDisplayNameKey();

        // No property definition ==> unknown property, set client-supplied display name
        return null;
    }


    /**
     * Get the displayable name of the property.  Used where an object's name is displayed.
     *
     * @return The displayable name of the property.
     */
    public String getDisplayName()
    {
        PropertyDefinition def = getPropertyDefinition();
        if(def != null)
        {
            return def.getDisplayName();
        }
        else
            return getName();
    }


    /**
     * Gets type of property.
     * @return Type of property.
     */
    public PropertyType getType()
    {
        return mType;
    }


    /**
     * Sets hidden status if property.
     * @param value True : property is hidden.
     */
    public void setIsHidden( boolean value )
    {
    	if ( getName().startsWith( "RMC_STACK") )
    	{
    		int i = 0;
    	}
        mIsHidden = value;
    }


    /**
     * Returns true if property is hidden.
     * @return True if property is hidden.
     */
    public boolean isHidden()
    {
        try
        {
        	//always call the method to update the value
            boolean dynamicValueFound = getDynamicIsHiddenValue();
            if ( dynamicValueFound )
            {
                return mIsHidden;
            }
        }
        catch( PropertyException ex )
        {
            ex.printStackTrace();
        }

        if ( getPropertyDefinition() != null && getPropertyDefinition().isHidden())
        {
            return true;
        }
        return mIsHidden;
    }


    /**
     * Returns true if property is read-only.
     * @return True if property is read-only.
     */
    public boolean isReadOnly()
    {
        // Without a definition there is no dynamic or static read-only source, so the property is
        // never read-only.
        if ( getPropertyDefinition() == null )
        {
            return false;
        }

        try
        {
        	// always call the method to update the value
            boolean dynamicValueFound = getDynamicReadOnlyValue();
            if( dynamicValueFound )
            {
                return mIsReadOnly;
            }
        }
        catch( PropertyException ex )
        {
            ex.printStackTrace();
        }
        if ( getPropertyDefinition() != null && getPropertyDefinition().isReadOnly() )
        {
            return true;
        }

        return mIsReadOnly;
    }


    public boolean isDynamicReadOnly()
    {
        if ( getPropertyDefinition() == null )
        {
            return false;
        }
        String isReadOnlyMethodName = getPropertyDefinition().getIsReadOnlyMethodName();
        // Only the exact lowercase "true" counts as static here. "false", "TRUE" or any method
        // name count as dynamic, whereas getDynamicReadOnlyValue compares both literals ignoring
        // case.
        if ( isReadOnlyMethodName!=null && !isReadOnlyMethodName.equals("true"))
        {
            return true;
        }
        return false;
    }


    /**
     * Gets property value as a string, either from member variable or from the field
     * getter method when present, or retrieves the string representation of the value
     * object's string if none of the former methods can be successfully used. For expression
     * properties, the text of the expression is returned.
     * @return Value of property.
     * @throws PropertyException Thrown if error occurs while getting property
     *                           value.
     */
    public String getStringValue()
        throws PropertyException
    {
        String fieldGetterMethodName = getFieldGetterMethodName();

        // try to get value from Metadata (if getter method is defined)
        if ( fieldGetterMethodName != null )
        {
            getMetadataFieldValue();
        }

        // Initialize default value, if needed
        initDefaultValue();

        if ( mType == PropertyType.EXPRESSION )
        {
            MapExpression exprValue;
            exprValue = internalGetExpressionValue();
            // Expression text is returned even when the getter has also filled mStringValue.
            return exprValue == null ? null : exprValue.getText();
        }
        else if ( mType == PropertyType.XREF )
        {
            IModelObject value = (IModelObject) getValue();
            if ( value == null )
                return null;
            else
            	if ( value instanceof IMapComponent) {
            	   	 // The form is the class name, a space, then the object name; components use
            	   	 // their persistent class name.
            	   	 return ((IMapComponent) value).getPersistentClassName() +  " " + value.getName();
            	} else 	return value.getClass().getName() +  " " + value.getName();
        }
        else
        {
            // Long text values are held in the expression value
        	MapExpression exprValue;
            if (mStringValue == null && (exprValue = internalGetExpressionValue()) != null)
            {
            	return exprValue.getText();
            }

            // Unlike getValue, this returns mStringValue as stored. The getter hook is not
            // applied, and an empty string set through setValue comes back as EMPTY_STRING_VALUE
            // rather than "".
            return mStringValue;
        }
    }


    /**
     * Sets value of property.
     * @param value Value of property.
     * @throws PropertyException Thrown if error occurs while setting value.
     *                           of property.
     */
    public void setValue( Object value )
        throws PropertyException
    {
    	setValue( value, false);
    }


    /**
     * Old value and owner are read in a separate try so that a failure there does not stop the
     * update. On failure oldValue stays null and the change is treated as real. An expression is
     * cloned because setExpressionValue later rewrites the same MapExpression in place; without
     * the copy, old and new would be one object in the events.
     */
    public void setValue( Object value, boolean ignoreParseError )
        throws PropertyException
    {
    	Object oldValue = null;
    	PropertyOwner propOwner = null;

    	try
    	{
            propOwner = getPropertyOwner();
        	oldValue = getValue();

            if (     ( mType == PropertyType.EXPRESSION)
                  && (oldValue != null))
            {
            	oldValue = ((MapExpression) oldValue).clone();
            }
        }
        catch (Exception ignored)
        {
        }

        try
        {
            // The BEFORE event fires only when there is an owner and the value differs. The owner
            // may return a converted value, which replaces the one being set from here on.
            if ( ( propOwner != null ) && ( ( oldValue == null ) || !oldValue.equals( value ) ))
            {
                Object convertedValue =
                	propOwner.notifyPropertyChange(
                		MapChangeEvent.EventTime.BEFORE,
                		getName(),
                		this,
                		oldValue,
                		value);
                if ( convertedValue != null)
                {
                    value = convertedValue;
                }
            }
        }
        catch (Exception ex)
        {
            /* Notify could throw a MappingException -- convert it to a PropertyException */
            throw new PropertyException(ex);
        }

        // Set value
        internalSetValue( value );

        // Set expression value and re-parse it
        if ( mType == PropertyType.EXPRESSION )
        {
        	try
        	{
        		setExpressionValue( value, true );
        	}
        	catch( PropertyException ex)
        	{
        		// If internal cause is ExpressionParseException, and ignoreParseError is true,
        		// we ignore the parse exception for imports!
        		if ( !( ex.getCause() instanceof ExpressionParseException) || !ignoreParseError)
        		{
        			throw ex;
        		}
        	}
        }

        try
        {
            // This compares against the possibly converted value. If the conversion made it equal
            // to the old value, no AFTER event fires even though BEFORE did.
            if (     ( propOwner != null)
            	 && ( ( oldValue == null ) || !oldValue.equals( value ) ) )
            {
                propOwner.notifyPropertyChange(
                	MapChangeEvent.EventTime.AFTER,
                    getName(),
                    this,
                    oldValue,
                    value);
            }
        }
        catch (Exception ex)
        {
            /* Notify could throw a MappingException -- convert it to a PropertyException */
            throw new PropertyException(ex);
        }
    }




    /**
     * Internal method to set the value without firing events.
     * @param value The value to be set
     * @throws PropertyException Thrown if error occurs during the setting of value in
     *                           property.
     */
    public void internalSetValue(Object value)
        throws PropertyException
    {
        // try to set value from metadata (see if setter method is set)
        if ( setMetadataFieldValue( value ) )
        {
            return;
        }

        if ( mType == PropertyType.EXPRESSION )
        {
            // Set expression value, but don't re-parse modified expression
            setExpressionValue( value, false );
        }
        else if ( mType == PropertyType.XREF )
        {
            if (value == null)
            {
                // The reference is recorded by its field name. "mReferenceValue" must match
                // getAllMapReferenceNames and setReferenceValue(String, MapReference).
                getRootContainer().setReferenceValue(this, "mReferenceValue", null);
            }
            else
            {
                try
                {
                    // The adapter turns an arbitrary value into a model object before the
                    // reference is built.
                    IModelObject valueObj = getAdapter().getModelObject(value);
                    getRootContainer().setReferenceValue(this, "mReferenceValue",
                        getRootContainer().getReference(valueObj));
                }
                catch (AdapterException ex)
                {
                    throw new PropertyException("Cannot create reference for XREF property: " + getName(),ex);
                }
            }
        }
        else if ( mType == PropertyType.OBJECT )
        {
            if ( value == null )
            {
                mStringValue = null;
                mObjectValue = null;
            }
            else
            {
                // OBJECT keeps the object itself and its toString form; only the string form is
                // persisted.
                mStringValue = value.toString();
                mObjectValue = value;
            }
        }
        else
        {
            String strValue = null;
            if (value != null)
            {
                strValue = value.toString();
            }

    		/*
             * If value is non-null, and has length > 250 bytes, then save value in expression.
             */
            if (   ( strValue != null)
                && ( SnpsStringTools.getByteLength(strValue) > 250) )
            {
                MapExpression exprValue = null;
                try
                {
                	exprValue = new MapExpression( this, strValue, false);
                    mExpressionValue = exprValue;

                    exprValue.setIsPersistent(
                    	isPersistentProperty());
                }
                catch (MappingException ex)
                {
                    throw new PropertyException(
                    	"Cannot set long text in expression.",
                    	ex);
                }

                exprValue = internalGetExpressionValue();
                if (exprValue != null)
                {
                    // Long text is held in an expression only for storage and must never be parsed
                    // as an expression.
                    exprValue.setNoParse( true);
                }

                mStringValue = null;
            }
            else
            {
                /* Determine if property value is ZERO-length (""), and not null
                   - If so, then save property value as a special
                     EMPTY_STRING_VALUE.
                 - If not, then save property value as usual.
                 */
            	if ( ( strValue != null) && ( strValue.length() == 0) )
            	{
            	    // An empty string is stored as the EMPTY_STRING_VALUE marker so that it stays
            	    // distinct from null. A null mStringValue means unset: initDefaultValue would
            	    // overwrite it with the default, and isNullPersistentValue would count it as
            	    // no value. getValue maps the marker back to "", but getStringValue returns
            	    // the marker itself.
            	    mStringValue = EMPTY_STRING_VALUE;
            	}
            	else
            	{
            	    mStringValue = strValue;
            	}

                // Drops any expression left from an earlier long value. Setting null here empties
                // both slots, so the next read falls back to the default again.
                mExpressionValue = null;
            }
        }

        // Adjust persistency if owner is not null
        if ( getPropertyOwner() != null )
        {
            // Runs after every locally stored change so that the owner can recheck
            // isPersistentProperty.
            getPropertyOwner().adjustPropertyPersistency(this);
        }
    }


    /**
     * Sets expression value.
     * @param value Value to be set.
     * @param doParse If true, re-parse the expression text.
     * @throws PropertyException Thrown if error occurs while setting
     *         expression value in property.
     */
    protected void setExpressionValue( Object value, boolean doParse)
        throws PropertyException
    {
        if ( mType == PropertyType.EXPRESSION )
        {
            String exprText = null;
            if ( null == value )
            {
                exprText = null;
            }
            else if ( value instanceof MapExpression )
            {
                // Only the text is taken from a passed MapExpression; the stored expression object
                // stays this property's own.
                MapExpression expr = (MapExpression) value;
                exprText = expr.getText();
            }
            else
            {
                exprText = value.toString();
            }

            MapExpression exprValue = internalGetExpressionValue();

            if ( exprValue == null)
            {
                try
                {
                    exprValue = new MapExpression( this, "");
                    mExpressionValue = exprValue;
                    exprValue.setIsPersistent( isPersistentProperty());
                }
                catch (MappingException ex)
                {
                    throw new PropertyException( "Cannot create expression property value.", ex);
                }
            }

            try
            {
            	if (exprValue != null)
            		exprValue.internalSetText(exprText, doParse);
            }
            catch (MappingException ex)
            {
                throw new PropertyException(
                	"Cannot set expression property text.",
                	ex);
            }
        }
    }


	/**
	 * Adds a complex expression child property.
	 * @param childProperty New child property.
	 * @throws PropertyException Thrown if property cannot be added.
	 */
	public void addChildProperty( Property childProperty)
		throws PropertyException
	{
		// Child properties are held through the inherited PropertyOwner storage, like properties
		// of any other owner.
		addProperty( childProperty);
	}


	/**
	 * Gets a complex expression child property for given key.
	 * @param key Property key to look up.
	 * @return Child property.
	 * @throws PropertyException Thrown if the property is not a child property.
	 */
	public Property getChildProperty( String key)
		throws PropertyException
	{
		Object value = getProperty( key);
		// A missing key also ends here, since null is not an instance of Property, so
		// getChildProperty never returns null.
		if (!(value instanceof Property))
		{
			throw new PropertyException(
				"The property with key '" + key + "' is not a child property.");
		}
		Property childProp = (Property) value;
		return childProp;
	}


	/**
	 * Sets a complex expression child value.
	 * @param key Property of the child property to set.
	 * @param value Value to be set.
	 */
	public void setChildPropertyValue(String key, Object value)
		throws PropertyException
	{
		Property prop = getChildProperty( key);
		if ( null == prop)
		{
			throw new PropertyException(
				"Child property '" + key + "' is not found.");
		}
		prop.setValue( value);
	}


	/**
	 * Gets a complex expression child value.
	 * @param key Property of the child property to get.
	 */
	public Object getChildPropertyValue(String key) throws PropertyException
	{
		Property prop = getChildProperty( key);
		if ( null == prop)
		{
			throw new PropertyException(
				"Child property '" + key + "' is not found.");
		}
		return prop.getValue();
	}


    /**
     * Get value of property.
     * @return Value of property.
     * @throws PropertyException Thrown if error occurs while getting value.
     */
    public Object getValue()
        throws PropertyException
    {
        // try to get value from Metadata (if getter method is defined)
        getMetadataFieldValue();

        // Initialize default value, if needed
        initDefaultValue();

        if ( mType == PropertyType.EXPRESSION )
        {
            return getExpressionValue();
        }
        else if ( mType == PropertyType.BOOLEAN )
        {
            // An empty or null boolean value is written back as "false", so reading changes the
            // stored state. Integer.MIN_VALUE in text form, "-2147483648", is the marker for null.
            if ( mStringValue == null || mStringValue.length() == 0 )
            {
                mStringValue = "false";
            }
            else if ( Integer.toString( Integer.MIN_VALUE).equals( mStringValue))
            {
            	// Null value
            	return null;
            }
            if ( getPropertyOwner() != null )
            {
                try
                {

                    Object convertedValue =
                            internalPropertyValueGetterHook( getName(), this, mStringValue );
                    if ( convertedValue != null && convertedValue instanceof String )
                    {
                        return new Boolean( (String) convertedValue );
                    }
                }
                catch( Exception ex )
                {
                    // Do nothing - fall through to normal return mechanism below
                }
            }
            // Boolean(String) gives true only for "true" in any case. Example: "yes" and "1" both
            // give false.
            return new Boolean( mStringValue );
        }
        else if ( mType == PropertyType.INTEGER )
        {
            // Null, empty, "NULL" in any case, or "-2147483648" all mean no value. Other text that
            // is not a number, such as "abc", makes new Integer throw NumberFormatException.
            if ( (mStringValue == null || mStringValue.length() == 0)
              || mStringValue.toUpperCase().equals("NULL")
              || Integer.toString( Integer.MIN_VALUE).equals( mStringValue))
            {
                // Null value
                return null;
            }
            try
            {
                Object convertedValue =
                        internalPropertyValueGetterHook( getName(), this, mStringValue );
                if ( convertedValue != null && convertedValue instanceof String )
                {
                    return new Integer( (String) convertedValue );
                }
            }
            catch( Exception ex )
            {
                // Do nothing - fall through to normal return mechanism below
            }

            return new Integer( mStringValue );
        }
        else if ( mType == PropertyType.XREF )
        {
        	if ( getReferenceValueReference() == null)
        	{
        		return null;
        	}
        	try
        	{
				// A reference that cannot be resolved is reported as a PropertyException; the
				// AdapterException is not attached as cause.
				return getReferenceValueReference().getReferencedObject();
			}
        	catch (AdapterException ex)
        	{
        		throw new PropertyException( "Error when retrieving referenced value for XREF property: " + getName() );
			}
        }
        else if ( mType == PropertyType.OBJECT )
        {
            // mObjectValue is @Transient. After a reload it is null unless a field getter supplies
            // it again.
            return mObjectValue;
        }
        else
        {

            // Long text values are held in the expression value
            MapExpression exprValue;
            if (mStringValue == null && (exprValue = internalGetExpressionValue()) != null)
            {
                return exprValue.getText();
            }

            /*
             * Do check to see if property is a ZERO-length empty string or not.
             */
            if (mStringValue != null && mStringValue.equals(EMPTY_STRING_VALUE))
            {
                // Set property value as a ZERO-length empty string
                return "";
            }
            else
            {
                // Set property value as usual
                try
                {
                    Object convertedValue = internalPropertyValueGetterHook( getName(), this, mStringValue );
                    if ( convertedValue != null && convertedValue instanceof String )
                    {
                        return (String) convertedValue;
                    }
                }
                catch( Exception ex )
                {
                    // Do nothing - fall through to normal return mechanism below
                }
                return mStringValue;
            }


        }
    }


    /**
     * Hook method for being able to modify data in property get methods.
     * @param key Property key.
     * @param property Property.
     * @param value Property value.
     * @return Modified property value.
     */
    private Object internalPropertyValueGetterHook(String key, Property property, Object value) {
    	PropertyOwner propOwner = getPropertyOwner();
    	if ( null == propOwner)
    	{
    		// No property owner available anymore...
    		return null;
    	}

    	// Handle delegated objects where the delegate can modify the returned value
        IMapComponent owningComp = MapComponent.getOwningComponent(propOwner);
        Object convertedValue = null;

        if ( null != owningComp)
        {
            try
			{
				convertedValue =
					owningComp.getDelegate().propertyValueGetterHook(key, property, value);
			}
            catch (MappingException ex)
			{
				// Do nothing - fall through to normal return mechanism below
			}
        }
        else
        {
            convertedValue = propOwner.propertyValueGetterHook(key, property, value);
        }
        return convertedValue;
    }


    /**
     * Initialize default value if one is available
     * @throws PropertyException
     */
    protected void initDefaultValue()
        throws PropertyException
    {
        // Get default value of property definition
        String defaultValueStr = getDefaultValueString();

        // Set default value, if value not already set
        if ( defaultValueStr == null )
        {
            return;
        }
        // Only an unset value is filled. The EMPTY_STRING_VALUE marker and any stored text are
        // left as they are. Dynamic defaults are fetched from the owner on every call.
        if ( mStringValue == null)
        {
            mStringValue = defaultValueStr;
        }
    }


    /**
     * Get expression value of property.
     * @return Value of property.
     * @throws PropertyException Thrown if error occurs while getting value.
     */
    public MapExpression getExpressionValue()
        throws PropertyException
    {
        // Check if expression property
        if (mType != PropertyType.EXPRESSION )
        {
            // Wrong method is being called...
            return null;
        }

        // try to get value from Metadata (if getter method is defined)
        getMetadataFieldValue();

        // Initialize default value, if needed
        initDefaultValue();

        MapExpression exprValue = internalGetExpressionValue();

        if ( exprValue == null)
        {
            // Create empty expression owned by property
            try
            {
            	// A lazily created expression starts from mStringValue. That may be the default
            	// just copied in by initDefaultValue; for example, a default "1=1" gives the
            	// expression text "1=1".
            	exprValue = new MapExpression(
            		this,
            		mStringValue == null ? "" : mStringValue );
                mExpressionValue = exprValue;

                exprValue.setIsPersistent(
                	isPersistentProperty());
            }
            catch ( MappingException ex )
            {
                throw new PropertyException(
                	"Cannot create new property expression.",
                    ex);
            }
        }
        return exprValue;
    }

    /**
     * Get reference value of property.
     * @return Value of property.
     * @throws PropertyException Thrown if error occurs while getting value.
     */
    public IModelObjectReference getReferenceValue()
        throws PropertyException
    {
        // Check if reference property
        if (mType != PropertyType.XREF )
        {
            // Wrong method is being called...
            return null;
        }

        if ( getReferenceValueReference() == null )
        {
            // Create empty reference owned by property
            try
            {
                // The first call creates an empty, unresolved reference, so callers always receive
                // a non-null reference. This needs a map root container and an owner; any failure
                // is wrapped.
                getRootContainer().setReferenceValue(
                    this,
                    "mReferenceValue",
                    getMapRootContainer().createEmptyReference( "" ) );
                getReferenceValueReference().setIsResolved( false );
                // Adjust persistency
                getPropertyOwner().adjustPropertyPersistency( this );
            }
            catch ( Exception ex )
            {
                throw new PropertyException(
                    "Cannot create new property expression.",
                    ex);
            }
        }

        return getReferenceValueReference();
    }

	/**
	 * Returns field getter method name if set
	 * @return getter method name if set, null otherwise.
	 */
	protected String getFieldGetterMethodName()
	{
	    PropertyDefinition propDef = getPropertyDefinition();
	    if ( propDef == null )
	    {
	        return null;
	    }
	    return propDef.getFieldGetterMethodName();
	}

	/**
	 * Returns field setter method name if set
	 * @return setter method name if set, null otherwise.
	 */
	protected String getFieldSetterMethodName()
	{
	    PropertyDefinition propDef = getPropertyDefinition();
	    if( propDef == null )
	    {
	        return null;
	    }
	    return propDef.getFieldSetterMethodName();
	}



	/**
	 * Try to resolve the string value from the metadata owner.
	 * @return True if value was successfully resolved, false otherwise.
	 */
	protected boolean getMetadataFieldValue()
	    throws PropertyException
	{
	    boolean result = false;
	    String fieldGetterMethodName =  getFieldGetterMethodName();
	    if( fieldGetterMethodName == null )
	        return false;

	    try
	    {
	    	Object resultObj = getPropertyOwner().invokeMethod( fieldGetterMethodName );

	        // Set only if method returns a non-null value
	        if ( resultObj != null )
	        {
	        	
	            mObjectValue = resultObj;
	            mStringValue = resultObj.toString();
	            // A MapExpression returned by the owner is adopted as this property's expression,
	            // not copied.
	            if (resultObj instanceof MapExpression){
	                mExpressionValue = (MapExpression) resultObj;
	            } else if (this.getType() == PropertyType.EXPRESSION){
	            	MapExpression exprValue = internalGetExpressionValue();

			        if ( exprValue == null)
			        {
			            // Create expression from the field value
			            exprValue = new MapExpression( null, mStringValue, !isNoParseExpression());
			            mExpressionValue = exprValue;

			            exprValue.setIsPersistent( isPersistentProperty());
			        }
			        else
			        {
			        	exprValue.setNoParse( isNoParseExpression());
			        	exprValue.setText(mStringValue);
			        }
	            }
	        }
	        // True means the getter ran, not that it returned something. A null result leaves the
	        // local fields unchanged. Any exception is printed and gives false.
	        result = true;
	    }
	    catch(Exception ex)
	    {
	        ex.printStackTrace();
	    }
	    return result;
	}

	public boolean isNoParseExpression()
	{
	    return ( ( getPropertyDefinition() != null) && getPropertyDefinition().isNoParseExpression());
	}


	protected boolean setMetadataFieldValue( Object value )
	    throws PropertyException
	{
	    boolean result = false;
	    String fieldSetterMethodName =  getFieldSetterMethodName();
	    if( fieldSetterMethodName == null )
	        return false;

	    try
	    {
	    	Method FieldSetter = null;

	        if ( mType == PropertyType.EXPRESSION )
	        {
	        	// Value should be a MapExpression object
	        	if ( value instanceof MapExpression)
	        	{
	        		getPropertyOwner().getPropertyMetadataOwner();

	        		getPropertyOwner().invokeMethod( fieldSetterMethodName, new Object[]{value} );
	        	}
	        	else
	        	{
		        	// Create new expression object
		            getMetadataFieldValue();
		        	MapExpression exprValue = internalGetExpressionValue();
		        	// No-parse can only be switched on here, never off; an expression already in
		        	// no-parse mode keeps it.
		        	if (!exprValue.isNoParse()){ //"isNoParse" attribute cannot be changed from the propertyDefinition
		        		// Needed in rare cases where parse is done by default, but property
		        		// has no parse
		        		exprValue.setNoParse( isNoParseExpression());
		        	}
		        	// A null value becomes empty expression text, not a null expression.
		        	exprValue.setText( ( value == null) ? "" : value.toString());

		            value = exprValue;
	        	}

	        	getPropertyOwner().invokeMethod( fieldSetterMethodName, new Object[]{value} );
	        }
	        else  if ( mType == PropertyType.BOOLEAN )
	        {
	        	if (value instanceof Boolean)
	        	{
	        		// A Boolean reaches the setter as a boolean; any other value reaches it as its
	        		// string form.
	        		getPropertyOwner().invokeMethod( fieldSetterMethodName, new Object[]{ ( value == null) ? null : ((Boolean) value).booleanValue() } );
	        	}
	        	else {
	        		getPropertyOwner().invokeMethod( fieldSetterMethodName, new Object[]{ ( value == null) ? null : value.toString() } );
	        	}
	        }
	        else
	        {
				getPropertyOwner().invokeMethod(fieldSetterMethodName, new Object[] { (value == null) ? null : value.toString() });
	        }
	    }
	    catch( Exception ex )
	    {
	         // Any failure, including one thrown by the owner's setter, is reported with the
	         // property name.
	         throw new PropertyException(
	            "Cannot set core property value for property: " + getName() , ex);
	    }

	    result = true;
	    return result;
	}


	/**
	 * Try to resolve the property hidden from the metaData owner.
	 * @return True if property was hidden is was successfully resolved, false otherwise.
	 */
	protected boolean getDynamicIsHiddenValue()
	    throws PropertyException
	{
	    boolean result = false;

	    // If there is no PropertyDefinition, return false
	    if ( getPropertyDefinition() == null )
	    {
	        return false;
	    }

	    String isHiddenMethodName = getPropertyDefinition().getIsHiddenMethodName();
	    if( isHiddenMethodName == null )
	    {
	        return result;
	    }

	    boolean reverse = false;

	    // If method name starts with '!' then this means return method name
	    // should be reverted before setting it in local IsHidden value
	    if( isHiddenMethodName.startsWith( "!" ) )
	    {
	        reverse = true;
	        isHiddenMethodName = isHiddenMethodName.substring(1);
	    }
	    Object resultObj = getPropertyOwner().invokeMethod( isHiddenMethodName );
	    if( resultObj != null )
	    {
	        // The method must return a Boolean. A null result leaves the flag unresolved, and the
	        // static definition flag and mIsHidden then apply.
	        mIsHidden = ( (Boolean) resultObj).booleanValue();
	        if (reverse)
            {
                mIsHidden = !mIsHidden;
            }
	        result = true;
	    }
	    return result;
	}


	/**
	 * Try to resolve the property  read-only flag from the metaData owner.
	 * @return True if the property read-only flag was successfully resolved, false otherwise.
	 */
	protected boolean getDynamicReadOnlyValue()
	    throws PropertyException
	{
	    boolean result = false;

	    // If there is no PropertyDefinition, return false
	    if ( getPropertyDefinition() == null )
	    {
	        return false;
	    }

	    String isReadOnlyMethodName = getPropertyDefinition().getIsReadOnlyMethodName();

	    // Dynamic metadata owner could not be retrieved => no value
	    if( isReadOnlyMethodName == null )
	    {
	        return result;
	    }

	    boolean reverse = false;

	    // Deal with the special case where the read-only flag is a static value
        if ( isReadOnlyMethodName.equalsIgnoreCase( "true" ) )
        {
            mIsReadOnly = true;
            return true;
        }
        else if ( isReadOnlyMethodName.equalsIgnoreCase( "false" ) )
        {
            mIsReadOnly = false;
            return true;
        }

	    // If method name starts with '!' then this means to revert the getReadOnly return
	    // value before setting it in local ReadOnly value
	    if ( isReadOnlyMethodName.startsWith( "!" ) )
	    {
	        reverse = true;
	        isReadOnlyMethodName = isReadOnlyMethodName.substring(1);
	    }

	    // Get the read-only flag via the dynamic method name and set it
	    Object resultObj = getPropertyOwner().invokeMethod( isReadOnlyMethodName );
	    if( resultObj != null )
	    {
	        // The method must return a Boolean; null means unresolved.
	        mIsReadOnly = ( (Boolean) resultObj).booleanValue();
	        if (reverse)
            {
                mIsReadOnly = !mIsReadOnly;
            }
	        result = true;
	    }
	    return result;
	}


	/**
	 * Get dynamic default value of property
	 * @return Object
	 */
	protected Object getDynamicDefaultValue()
    {
		Object result = null;

		PropertyDefinition pd = getPropertyDefinition();
		if (pd == null)
        {
			return null;
		}

		String getDefaultValueMethodName = pd.getDynamicDefaultValueMethod();

		if (getDefaultValueMethodName != null)
        {
			try
            {
				// A successful dynamic lookup discards any value held in mDefaultValue. A failure
				// is logged at fine level and treated as no default.
				result = getPropertyOwner().invokeMethod( getDefaultValueMethodName );
				mDefaultValue = null;
			}
			catch(PropertyException ex)
            {
				// If we cannot get a dynamic default value, we ignore it, so empty log statement...
				JAVA_LOGGER.fine("Cannot get dynamic default value for property " + this + " : " + ex.getMessage());
			}
		}
		return result;
	}

	/**
	 * Get domain values of property.
	 * @return List of all values in domain.
	 */
	public List<String> getStringDomainValues()
    {
        // Return a copy to avoid the caller to modify the list and persist these modifications
        List<String> result = new ArrayList<String>();

        // Use the transient domain values if set
        if (mDomainValues != null)
        {
            // A copy is returned so that callers cannot change the stored list.
            for( String value : mDomainValues)
            {
                result.add( value);
            }

            return result;
        }

		// Check for property definition
		if (getPropertyDefinition() == null)
        {
			// Return null signifies unknown property
			return null;
		}

        // If the type is XREF, the getDomainValues method does not apply,
        // return null instead
        if(PropertyType.XREF == getType())
        {
            // XREF domains come from getXRefDomainValues, not from this method.
            return null;
        }

        // Return property definition domain values
        return getPropertyDefinition().getDomainValues( getPropertyOwner());
	}


    public List<IModelObject> getXRefDomainValues() throws PropertyException
    {
        // If the type is not XREF, the getXRefDomainValues method does not apply
        if ( PropertyType.XREF != getType())
        {
            throw new PropertyException( "Attempt to call getXRefDomainValues for a property that is not an XREF property.");
        }

        // Check for property definition
        if (getPropertyDefinition() == null)
        {
            // Return empty list signifies unknown property
            return new ArrayList<IModelObject>();
        }

        // Return property definition domain values
        return getPropertyDefinition().getXRefDomainValues( getPropertyOwner());
    }


    /**
     * Returns the translated String of the Domain value
     * @return String
     */
    public String getTranslatedDomainValue(String value)
    {
    	if ( getPropertyDefinition() != null)
        {
            return getPropertyDefinition().getTranslatedDomainValue(value);
    	}
        return value;
    }


    /**
     * Returns default value depending on property type, or null if no default value can be found.
     * @return Default value.
     */
    public Object getDefaultValue()
    {
        if ( mDefaultValue != null)
        {
            return mDefaultValue;
        }
        PropertyDefinition pd = getPropertyDefinition();
        if ( pd != null )
        {
            // return a Dynamic default value
            if(pd.getDynamicDefaultValueMethod() != null)
            {
                // A dynamic default takes precedence over the static one and is evaluated on each
                // call.
                return this.getDynamicDefaultValue();
            }

            // return a Static default value
            String strValue = getPropertyDefinition().getDefaultValue();
            if ( strValue == null )
            {
                return null;
            }
            else if ( getType() == PropertyType.BOOLEAN )
            {
                return new Boolean( strValue );
            }
            else if ( getType() == PropertyType.INTEGER )
            {
            	// Integer defaults are trimmed and upper-cased first. Example: " 42 " gives 42,
            	// while "" and "null" give no default.
            	strValue = strValue.trim().toUpperCase();
                if ( strValue.equals( "") || strValue.equals( "NULL"))
                {
                    return null;
                }
                return new Integer( strValue );
            }
            else
            {
                return strValue;
            }
        }
        else
        {
            return null;
        }
    }


    /**
     * Returns default value as a string, if any.
     * @return Default value.
     */
    public String getDefaultValueString() {
        Object defaultValueObj = getDefaultValue();
        if ( defaultValueObj == null ) {
            return null;
        }
        // Boolean and Integer defaults become "true"/"false" and plain digits; a static " 42 "
        // default is therefore stored as "42".
        return defaultValueObj.toString();
    }


    /**
     * Sets domain values for this property (transient value)
     * @param domainValues List of domain values.
     */
    public void setDomainValues( List<String> domainValues)
    {
        // Initialize domain values
        mDomainValues = domainValues;
    }


    /**
     * Gets value display type of this property
     * @return Display type.
     */
    public String getValueDisplayType()
    {
        if ( getPropertyDefinition() == null)
        {
            // Unknown property
            return null;
        }

        // Return definition display type
        return getPropertyDefinition().getValueDisplayType();
    }


    /**
     * Validates the data contained in this property.
     * @throws MapComponentException
     * @throws PropertyException
     * @throws ExpressionParseException
     */
    public void validateValue()
        throws MapComponentException, PropertyException, ExpressionParseException
    {
    }


	/**
	 * Validates the expression of this property.
     * @return List of validation issues.
	 * @throws MapComponentException
	 * @throws PropertyException
	 * @throws ExpressionParseException
	 */
	public List<RootIssue> validateExpression()
		throws MapComponentException, PropertyException, ExpressionParseException
	{
        List<RootIssue> result = new ArrayList<RootIssue>();

        // Only validate expressions
        if ( mType != PropertyType.EXPRESSION )
        {
            return result;
        }

        MapExpression expr = getExpressionValue();
        if ( getPropertyDefinition() != null )
        {
            PropertyDefinition def = getPropertyDefinition();
            if ( def.isExpressionTextRequired())
            {
            	// expr is never null here, since getExpressionValue creates one on demand. Only
            	// null or "" fails; whitespace-only text passes.
            	if (    ( expr.getText() == null)
            	     || expr.getText().isEmpty() )
            	{
            		// Empty expression in property where expression text is required
                    result.add( new RootIssue(
                    	RootIssue.Level.ERROR,
                    	getPropertyOwner(),
                    	"ExpressionValidateNonBlankError",
                    	getDisplayName(),
                    	getName(),
                    	getOwner().getName()));
            	}
            }
        }

        return result;
	}


	/**
     * Determines and returns whether the property value is a default value.
     *
     *@return boolean value
     */
    public boolean isDefaultValue()
    {
		try
		{
			// Get default value / property value - without a default value, only
			// a null value is considered a default value
			String valueStr;
			Object defaultValue = getDefaultValue();
			Object valueObj = getValue();
            if ( null == defaultValue)
            {
                // Without a default, only a null value counts as default.
                return valueObj == null;
            }

            if ( null == valueObj )
            {
                return false;
            }

            String defaultVal = defaultValue.toString();
            if ( valueObj instanceof MapExpression)
            {
                valueStr = ((MapExpression) valueObj).getText();
            }
            else
            {
            	valueStr = valueObj.toString();
            }

			// Compare expression with default value (note that
			// we need to consider null as being equal for default handling)
            if (   ( defaultVal == null)
                && ( valueObj == null) )
            {
                return true;
            }

			if ( valueStr == null)
			{
				return false;
			}
            // The comparison is by string form. Example: a Boolean TRUE matches the default
            // "true", and an Integer 5 matches the default " 5 ", which is parsed to 5.
            // Expressions are compared by text.
            return valueStr.equals( defaultVal);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any failure while reading the value or the default counts as not default.
			return false;
		}
    }


    /**
     * Validates the property.
     * @param result List where this function adds validation results.
     * @param debug Indicates if we should write values in debug messages.
     * @return True if an error was found while validating the expression.
     */
    public boolean validate(
        List<RootIssue> result,
        boolean debug)
    {
    	// Reject transient properties
    	String fieldGetterMethodName = getFieldGetterMethodName();
        // Properties read through a field getter are skipped entirely, including their child
        // properties.
        if ( fieldGetterMethodName != null)
        {
        	return false;
        }

    	// Flag display of debug information
    	boolean displayDebug = false;

    	// Flag if we found an error...
    	boolean foundError = false;

        // Set to true for unconditional debug messages
        boolean unconditionalDebugDisplay = false;

		// If debug is on, add property debug information
        if (   ( debug )
             && ( !isHidden() || unconditionalDebugDisplay )
           )
        {
            String typePrefix = (mType == PropertyType.EXPRESSION) ? "Expression " : "";

            Object value = null;
            boolean isDefaultValue;
            String valueStr = null;

            try
            {
                value = getValue();
            }
            catch( Exception ex )
            {
                // add an info message in trace
                RootIssue info = new RootIssue(
                        RootIssue.Level.INFO,
                        typePrefix +  "Property name='" + getName() + "', ERROR: " + ex.getMessage() );
               result.add( info );
            }

            {
                isDefaultValue = isDefaultValue();
                try
                {
                    valueStr = getStringValue();
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                }

                if( value == null )
                {
                    JAVA_LOGGER.finer("--value is null--" + getName() + " type is " + mType);
                }
                else if( value != null && valueStr == null )
                {
                    JAVA_LOGGER.finer("--getStringValue() is null!!--" + getName() + " type is " + mType);
                }
                else if( value != null && valueStr.length() != 0 && ( !isDefaultValue || unconditionalDebugDisplay ) )
                {
                    // Add a validation issue (considered debug message)
                    RootIssue info = new RootIssue(
                            RootIssue.Level.INFO,
                            typePrefix + "Property name='" + getName() + "', value=" + valueStr );
            		result.add( info );
            		displayDebug = true;
                }
            }
        }

        if ( mType == PropertyType.EXPRESSION)
        {
        	try
        	{
        		List<RootIssue> exprIssues = validateExpression();
        		result.addAll( exprIssues);
        	}
        	catch (Exception ex)
        	{
        		result.add( new RootIssue( ex));
        		// Only an exception sets the return value; ERROR issues added by
        		// validateExpression do not.
        		foundError = true;
        	}

        	// Validate attached expression
	        MapExpression exprValue = internalGetExpressionValue();
	        if ( exprValue != null)
	        {
	        	exprValue.validate( result, displayDebug);
	        }
        }

        // Child properties are validated with the same debug flag.
        validateProperties( result, debug);

        return foundError;
    }


    /**
     * Set the having PropertyOwner.
     * @param propertyOwner Property owner of this property.
     */
    public void setPropertyOwner( PropertyOwner propertyOwner )
    {
        // Set local value regardless of the nature of the propertyOwner
        mPropertyOwner = propertyOwner;

        // Don't set value holders for transient properties...
        if ( isTransientProperty())
        {
        	return;
        }

        // If propertyOwner is null, we also cancel all the value holders
        if ( mPropertyOwner == null )
        {
			// A null owner clears every holder, so none of them can be resolved again later.
			if ( mDSPropertyOwner != null)         mDSPropertyOwner.setValue(null);
        	if ( mEUPropertyOwner != null)         mEUPropertyOwner.setValue(null);
        	if ( mPNPropertyOwner != null)         mPNPropertyOwner.setValue(null);
        	if ( mMAPropertyOwner != null)         mMAPropertyOwner.setValue(null);
        	if ( mCPPropertyOwner != null)         mCPPropertyOwner.setValue(null);
        	if ( mRCPropertyOwner != null)            mRCPropertyOwner.setValue(null);
        	if ( mMCPropertyOwner != null)         mMCPropertyOwner.setValue(null);
        	if ( mPROPPropertyOwner != null)       mPROPPropertyOwner.setValue(null);
        }
        else if ( mPropertyOwner instanceof MapPhysicalDesign )
        {
        	// Holders are created only when an owner of that kind is first set. The first matching
        	// type in this chain takes the owner, and the holders of other kinds are left as they
        	// were.
        	if ( mDSPropertyOwner == null)  mDSPropertyOwner = new ValueHolder();
			mDSPropertyOwner.setValue( (MapPhysicalDesign) mPropertyOwner );
        }
        else if ( mPropertyOwner instanceof ExecutionUnit )
        {
        	if ( mEUPropertyOwner == null)  mEUPropertyOwner = new ValueHolder();
			mEUPropertyOwner.setValue( (ExecutionUnit) mPropertyOwner );
        }
        else if ( mPropertyOwner instanceof MapPhysicalNode )
        {
        	if ( mPNPropertyOwner == null)  mPNPropertyOwner = new ValueHolder();
			mPNPropertyOwner.setValue( (MapPhysicalNode) mPropertyOwner );
        }
        else if ( mPropertyOwner instanceof MapAttribute )
        {
        	if ( mMAPropertyOwner == null)  mMAPropertyOwner = new ValueHolder();
			mMAPropertyOwner.setValue( (MapAttribute) mPropertyOwner );
        }
        else if ( mPropertyOwner instanceof MapConnectorPoint)
        {
        	if ( mCPPropertyOwner == null)  mCPPropertyOwner = new ValueHolder();
			mCPPropertyOwner.setValue( (MapConnectorPoint) mPropertyOwner );
        }
        else if ( mPropertyOwner instanceof MapRootContainer)
        {
        	if ( mRCPropertyOwner == null)  mRCPropertyOwner = new ValueHolder();
			mRCPropertyOwner.setValue( (MapRootContainer) mPropertyOwner );
        }
        else if ( mPropertyOwner instanceof MapComponent )
        {
        	if ( mMCPropertyOwner == null)  mMCPropertyOwner = new ValueHolder();
			mMCPropertyOwner.setValue( (MapComponent) mPropertyOwner );
        }
        else if ( mPropertyOwner instanceof Property )
        {
        	if ( mPROPPropertyOwner == null)  mPROPPropertyOwner = new ValueHolder();
			mPROPPropertyOwner.setValue( (Property) mPropertyOwner );
        }

    }


    public String getDisplayableTypeName()
    {
    	return MappingUtils.getTranslatedString( "Mapping_Property");
    }


    /**
     * Get root container of property (Mapping or ReusableMapping).
     * @return Root container of property.
     */
    public IMapRootContainer getMapRootContainer()
    {
        IRoot currentObject = this;
        IRoot owner;
        while ( true )
        {
            // Walks up the owner chain until it reaches a Mapping or a ReusableMapping; null if
            // the chain ends first.
            owner = currentObject.getOwner();
            if ( owner == null )
            {
                return null;
            }
            else if ( owner instanceof Mapping )
            {
                return (Mapping) owner;
            }
            else if ( owner instanceof ReusableMapping )
            {
                return (ReusableMapping) owner;
            }
            currentObject = owner;
        }
    }

    public String toString(){
        return this.getClass().getSimpleName() + " " + this.getName() +
                "["+this.getInternalId()+  "] Owner: "+ (getOwner()==null?"<NO_OWNER>":getOwner().toString());
    }
    /**
     * Computes a qualified name using getOwner()
     * @return qualified name of the owner followed by the property name.
    */
    public String getQualifiedName(){
        // The owner must be a PropertyOwner; the name is appended with no separator added here.
        return (( PropertyOwner )this.getOwner()).getQualifiedName() + this.getName();
    }


    public Integer getMaxLength()
    {
        if( mMaxLength != null)
        {
            return mMaxLength;
        }
        PropertyDefinition pd = getPropertyDefinition();
        if ( pd != null )
        {
            // return a dynamic max length value
            String dynamicMaxLengthMethod = pd.getDynamicMaxLengthMethod();
            // A static max length applies unless a dynamic method is named. The dynamic method
            // runs on each call and must return an Integer; a PropertyException gives null.
            if (dynamicMaxLengthMethod == null)
            {
                return pd.getMaxLength();
            }

            try
            {
                return (Integer) getPropertyOwner().invokeMethod( dynamicMaxLengthMethod);
            }
            catch(PropertyException ex)
            {
                // If we cannot get a dynamic max length value, we ignore it, so empty log statement...
                JAVA_LOGGER.fine("Cannot retrieve max length for property " + this + " : " + ex.getMessage());
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Used to override dynamic calculation from Metadata Model with the transient value
     * passed as parameter
     * @param maxLength
     */
    public void setTransientMaxLength(Integer maxLength)
    {
        mMaxLength = maxLength;
    }


    /**
     * Returns all MapRefence objects owned by current object
     * @return A list of MapReference objects
     */
    public List<MapReference> getAllMapReferences()
    {
        List<MapReference> result = new ArrayList<MapReference>();
        MapReference refValueRef;
        if ((refValueRef = getReferenceValueReference()) != null)
        {
            result.add( refValueRef);
        }
        return result;
    }

    /**
     * Returns names of all MapRefences (member variable names) owned by current object
     * @return Returns a list of String objects
     */
    public List<String> getAllMapReferenceNames()
    {
        List<String> result = new ArrayList<String>();
        // The only reference field; this literal has to match every other use of
        // "mReferenceValue".
        result.add("mReferenceValue");

        return result;
    }

    /**
     * Sets a MapReference object in the component
     * @param refName variableName
     * @param value
     */
    public void setReferenceValue(String refName, MapReference value)
    {
        // Any other name is rejected with a RuntimeException.
        if ("mReferenceValue".equals(refName))
        {
            mReferenceValue.setValue(value);
        } else {
            throw new RuntimeException("Reference name does not exist in class " +
                    this.getClass().getName() + ":" + refName);
        }

    }

    /**
     * Gets a MapReference object from the component
     * @param refName
     * @return returns null if the mapReference is not set
     */
    public MapReference getReferenceValue(String refName)
    {
        if ("mReferenceValue".equals(refName))
        {
            return getReferenceValueReference();
        } else {
            throw new RuntimeException("Reference name does not exist in class " +
                    this.getClass().getName() + ":" + refName);
        }
    }

    /**
     * Returns true if the owner of the reference is a persistent object
     * @return A boolean value
     */
    public boolean isPersistentReferenceOwner()
    {
        return true;
    }

    /**
     * Method that must be called after persisting the object (persist()).
     */
    public void afterPersistProperty()
    {
        MapReference refValueRef;
        // A reference is registered with the root container only when one exists.
        if ((refValueRef = getReferenceValueReference()) != null && getRootContainer() !=null)
        {
           getRootContainer().persistReferenceOwner(this,"mReferenceValue",refValueRef);
        }

        MapExpression exprValue = internalGetExpressionValue();
        if (exprValue != null && getRootContainer()!=null)
        {
            exprValue.afterPersistExpression();
        }
    }

    /**
     * Method that must be called after unpersisting the object.
     */
    public void afterUnpersistProperty()
    {
        MapReference refValueRef;
        if ((refValueRef = getReferenceValueReference()) != null)
        {
           // The reference is unpersisted even without a root container; the expression only with
           // one.
           refValueRef.unpersistReferenceOwner(this,"mReferenceValue");
        }

        MapExpression exprValue = internalGetExpressionValue();
        if (exprValue != null && getRootContainer()!=null)
        {
            exprValue.afterUnpersistExpression();
        }
    }


    public void setOwnerMapping( MapRootContainer owner )
    {
        mOwnerMapping.setValue(owner);

    }

}
