/*
 * Holds the description of one topology property: its long and short parameter names, property
 * name and prefix, allowed fixed values and default, validator, short and long descriptions,
 * category, type, and visibility, mandatory and deprecation flags. Every constructor ends in the
 * fifteen-argument one, and each shorter overload supplies null or false for what it leaves out.
 * The class has no setters, so what is set at construction is what every getter returns
 * afterwards. Callers read it only through the getters, and getFixedValues hands out a fresh list
 * on each call.
 */
package oracle.odi.dataservers.config;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.jdbc.driver.common.CommonPropertyValidators;

public class OdiTopologyObjectProperty
{
    private CommonPropertyValidators.PropertyValidator mPropValidator;
    
    private String mShortParam;
    
    private String mLongParam;
    
    private String mPrefix;
    
    private String mProperty;
    
    /**
     * Null when the property is built by a constructor without a default-value argument.
     */
    private String mDefValue;
    
    /**
     * Kept as the array reference passed in, not copied; it is null when a constructor omits it,
     * and getFixedValues turns that into an empty list.
     */
    private String[] mFixedValue;
    
    private String mLongDesc;
    
    private String mShortDesc;
    
    private String mPropCategory;
    
    private IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType mPropType;
    
    private boolean mVisible;
    
    private boolean mIsMandatory;
    
    private boolean mIsDeprecated;
    
    /**
     * Only the two constructors that take a deprecation flag can set this; every other constructor
     * leaves it null and mIsDeprecated false.
     */
    private String mReplacedPropertyName;
    
    public OdiTopologyObjectProperty(
        String pLongParam,
        String pShortParam,
        String pProperty,
        String pPrefix,
        String[] pFixedValue,
        String pDefValue,
        boolean pIsMandatory,
        CommonPropertyValidators.PropertyValidator pPropValidator,
        boolean pVisible,
        String pShortDesc,
        String pLongDesc,
        String pPropCategory,
        IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType pPropType,
        boolean pIsDeprecated,
        String pReplacedPropertyName)
    {
        // Checked only when the JVM runs with assertions enabled; otherwise a null long parameter
        // is stored and later returned by getLongParam.
        assert pLongParam != null;
        mLongParam = pLongParam;
        mShortParam = pShortParam;
        mProperty = pProperty;
        mPrefix = pPrefix;
        mFixedValue = pFixedValue;
        mDefValue = pDefValue;
        mIsMandatory = pIsMandatory;
        mPropValidator = pPropValidator;
        mVisible = pVisible;
        mLongDesc = pLongDesc;
        mShortDesc = pShortDesc;
        mPropCategory = pPropCategory;
        mPropType = pPropType;
        mIsDeprecated = pIsDeprecated;
        mReplacedPropertyName = pReplacedPropertyName;
    }
    
    public OdiTopologyObjectProperty(
        String pLongParam,
        String pShortParam,
        String pProperty,
        String pPrefix,
        String[] pFixedValue,
        String pDefValue,
        boolean pIsMandatory,
        CommonPropertyValidators.PropertyValidator pPropValidator,
        boolean pVisible,
        String pShortDesc,
        String pLongDesc,
        String pPropCategory,
        IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType pPropType)
    {
        // Marks the property as not deprecated and gives it no replacement name, then passes
        // everything else on to the full constructor.
        this(
            pLongParam,
            pShortParam,
            pProperty,
            pPrefix,
            pFixedValue,
            pDefValue,
            pIsMandatory,
            pPropValidator,
            pVisible,
            pShortDesc,
            pLongDesc,
            pPropCategory,
            pPropType,
            false,
            null);
    }
    
    public OdiTopologyObjectProperty(
        String pLongParam,
        String pShortParam,
        String pProperty,
        String[] pFixedValue,
        String pDefValue,
        boolean pIsMandatory,
        CommonPropertyValidators.PropertyValidator pPropValidator,
        boolean pVisible,
        String pShortDesc,
        String pLongDesc,
        String pPropCategory,
        IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType pPropType)
    {
        // Supplies a null prefix and forwards the rest unchanged to the thirteen-argument
        // constructor, which then adds the deprecation defaults.
        this(
            pLongParam,
            pShortParam,
            pProperty,
            null,
            pFixedValue,
            pDefValue,
            pIsMandatory,
            pPropValidator,
            pVisible,
            pShortDesc,
            pLongDesc,
            pPropCategory,
            pPropType);
    }
    
    public OdiTopologyObjectProperty(
        String pLongParam,
        String pShortParam,
        String pProperty,
        CommonPropertyValidators.PropertyValidator pPropValidator,
        boolean pVisible,
        String pShortDesc,
        String pLongDesc,
        String pPropCategory,
        IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType pPropType)
    {
        // Twelve arguments select the overload without a prefix. Fixed values and default become
        // null and mandatory false, and the chain ends in the full constructor with deprecation
        // false.
        this(
            pLongParam,
            pShortParam,
            pProperty,
            null,
            null,
            false,
            pPropValidator,
            pVisible,
            pShortDesc,
            pLongDesc,
            pPropCategory,
            pPropType);
    }
    
    public OdiTopologyObjectProperty(
        String pLongParam,
        String pShortParam,
        String pProperty,
        CommonPropertyValidators.PropertyValidator pPropValidator,
        boolean pVisible,
        String pShortDesc,
        String pLongDesc,
        String pPropCategory,
        IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType pPropType,
        boolean pIsDeprecated,
        String pReplacedPropertyName)
    {
        // Calls the full constructor directly so the deprecation flag and replacement name are
        // kept. Prefix, fixed values and default are null, and mandatory is false.
        this(
            pLongParam,
            pShortParam,
            pProperty,
            null,
            null,
            null,
            false,
            pPropValidator,
            pVisible,
            pShortDesc,
            pLongDesc,
            pPropCategory,
            pPropType,
            pIsDeprecated,
            pReplacedPropertyName);
    }
    
    public OdiTopologyObjectProperty(
        String pLongParam,
        String pShortParam,
        String pProperty,
        String pPrefix,
        CommonPropertyValidators.PropertyValidator pPropValidator,
        boolean pVisible,
        String pShortDesc,
        String pLongDesc,
        String pPropCategory,
        IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType pPropType)
    {
        // Keeps the prefix but, like the shorter overloads, leaves out fixed values and default
        // and marks the property as not mandatory.
        this(
            pLongParam,
            pShortParam,
            pProperty,
            pPrefix,
            null,
            null,
            false,
            pPropValidator,
            pVisible,
            pShortDesc,
            pLongDesc,
            pPropCategory,
            pPropType);
    }
    
    public CommonPropertyValidators.PropertyValidator getValidator()
    {
        return mPropValidator;
    }
    
    public boolean isVisible()
    {
        return mVisible;
    }
    
    public boolean isMandatory()
    {
        return mIsMandatory;
    }
    
    public String getPropertyName()
    {
        return mProperty;
    }
    
    public String getShortParam()
    {
        return mShortParam;
    }
    
    public String getLongParam()
    {
        return mLongParam;
    }
    
    public String getPrefix()
    {
        return mPrefix;
    }
    
    public String getDefaultValue()
    {
        return mDefValue;
    }
    
    /**
     * Builds a new list on every call, so callers may change it without touching this property.
     * For example, fixed values {a, b} give [a, b], and a null array gives [].
     */
    public List<String> getFixedValues()
    {
        List<String> fixedValList = new ArrayList<String>();
        if (mFixedValue != null)
        {
            for (String str : mFixedValue)
            {
                fixedValList.add(str);
            }
        }
        return fixedValList;
    }
    
    public String getLongDescription()
    {
        return mLongDesc;
    }
    
    public String getShortDescription()
    {
        return mShortDesc;
    }
    
    public String getPropertyCatergory()
    {
        return mPropCategory;
    }
    
    public IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType getPropertyType()
    {
        return mPropType;
    }
    
    /**
     * True only when a constructor taking the deprecation flag was given true.
     */
    public boolean isIsDeprecated()
    {
        return mIsDeprecated;
    }
    
    public String getReplacedPropertyName()
    {
        return mReplacedPropertyName;
    }
}
