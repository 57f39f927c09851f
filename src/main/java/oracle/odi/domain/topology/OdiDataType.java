package oracle.odi.domain.topology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The OdiDataType represents a DataType or a set of DataTypes which can use 
 * precision and scale.
 * OdiDataType contains also information about how the Type can be transformed 
 * to other types in other technologies.
 *  
 */
public class OdiDataType
        extends AbstractOdiEntity
        implements IMasterOdiEntity, IDataType, IExportable
{
    /**
     * The parameter name for holding the Datatypes DDL String Pattern.
     * 
     */
    private static final String PARAMETER_DDL_PATTERN = "DdlPattern"; //$NON-NLS-1$

    /**
     * The length pattern to indicate that a length can be used in the Ddl 
     * declaration.
     * 
     */
    private static final String LENGTH_PATTERN = "%L"; //$NON-NLS-1$

    /**
     * The scale pattern to indicate that a scale can be used in the Ddl declaration.
     * 
     */
    private static final String SCALE_PATTERN = "%P"; //$NON-NLS-1$

    /**
     * Repository ID of this Object.
     * 
     */
    private Number dataTypeId;

    /**
     * The name of this DataType.
     * 
     */
    private String name;

    /**
     * The unique Name of this DataType.
     * 
     */
    private String code;

    /**
     * Driver code.
     * 
     */
    private String driverCode;

    /**
     * The DDL Syntax of this DataType.
     * 
     */
    private String ddlPattern;

    /**
     * The DDL Writable pattern for this DataType.
     * 
     */
    private String writablePattern;

    /**
     * Is data type writable in this database.
     * 
     */
    private boolean isWritable;

    /**
     * The icon letter for mapping.
     * 
     */
    private String iconLetter;

    /**
     * Collection of OdiTypeConversion objects defining which dataTypes this datatype can be converted to.
     * 
     */
    private Collection<TypeConversion> conversions = new HashSet<TypeConversion>();

    /**
     * The value holder for OdiTechnology, which contains this DataType.
     * 
     */
    private ValueHolderInterface technology = new ValueHolder();

    /**
     * The default length of this DataType.
     * 
     */
    private Integer defaultLength;

    /**
     * The minimum length of this DataType.
     * 
     */
    private Integer minLength;

    /**
     * The maximum length of this DataType.
     * 
     */
    private Integer maxLength;

    /**
     * The default scale of this DataType.
     * 
     */
    private Integer defaultScale;

    /**
     * The minimum scale of this DataType.
     * 
     */
    private Integer minScale;

    /**
     * The maximum scale of this DataType.
     * 
     */
    private Integer maxScale;

    /**
     * Default constructor.
     * 
     */
    private OdiDataType()
    {
        // Do nothing
    }

    /**
     * Creates an DataType and adds it to the given Technology.
     * 
     * @param pTechnology The OdiTechnology, to which the DataType should be added.
     * @param pCode the unique name of this DataType within a Technology
     * 
     */
    public OdiDataType(OdiTechnology pTechnology, String pCode)
    {
        // The DataType registers itself with the technology before its code and name are set, so
        // the technology sees it with null code, name and driver code during addDataType.
        pTechnology.addDataType(this);
        this.code = pCode;
        this.name = pCode;
        this.driverCode = pCode;
    }

    /**
     * Set the technology 
     * @param pTechnology the technology for this datatype
     * 
     */
    void setTechnology(OdiTechnology pTechnology)
    {
        this.technology.setValue(pTechnology);
    }

    /**
     * Sets the convertible DataTypes list for this DataType. 
     * No conditions or expressions are set on the created conversions. 
     * 
     * @param pTargetTypes a set convertible DataType
     * 
     */
    public void setConvertibleDataTypes(Collection<OdiDataType> pTargetTypes)
    {
        // Passing null for all three maps means every conversion is created without a condition or
        // expressions.
        setConvertibleDataTypes(pTargetTypes, null, null, null);
    }

    /**
     * Sets the convertible DataTypes list for this DataType.
     * 
     * @param pTargetTypes a set convertible DataTypes
     * @param pTypeConditions a HashMap containing the target Datatype as the key and the condition for the conversion.
     * @param pTypeExpression1 a HashMap containing the target Datatype as the key and the expression for its precision1.
     * @param pTypeExpression2 a HashMap containing the target Datatype as the key and the expression for its precision2.
     * 
     */
    public void setConvertibleDataTypes(Collection<OdiDataType> pTargetTypes,
                                        HashMap<OdiDataType, String> pTypeConditions,
                                        HashMap<OdiDataType, String> pTypeExpression1,
                                        HashMap<OdiDataType, String> pTypeExpression2)
    {
        Assert.notNull(pTargetTypes, "pTargetTypes");
        // Remove conversion types, that not needed anymore
        Iterator<TypeConversion> i = conversions.iterator();
        while(i.hasNext())
        {
            TypeConversion conv = i.next();
            if(!pTargetTypes.contains(conv.getTargetType()))
            {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the conversions set.
                i.remove();
            }
        }

        // Add or modify conversion types
        Collection<OdiDataType> targets;
        targets = pTargetTypes;

        // Each target may have its own condition and expressions; a null map, or a missing key,
        // leaves that part unset on the conversion.
        for(OdiDataType dt : targets)
        {
            String cond = null;
            if(pTypeConditions != null)
            {
                cond = pTypeConditions.get(dt);
            }
            String expr1 = null;
            if(pTypeExpression1 != null)
            {
                expr1 = pTypeExpression1.get(dt);
            }
            String expr2 = null;
            if(pTypeExpression2 != null)
            {
                expr2 = pTypeExpression2.get(dt);
            }

            // Existing conversions are looked up per target technology, so the contains check
            // below compares only against conversions into the same technology as dt.
            List<TypeConversion> convs = getTypeConversionForTechnology(dt.getTechnology());
            TypeConversion conv = new TypeConversion(this, dt);
            if(cond != null)
            {
                conv.setTargetTypeCondition(cond);
            }

            if(expr1 != null)
            {
                conv.setExpression1(expr1);
            }

            if(expr2 != null)
            {
                conv.setExpression2(expr2);
            }

            // Whether an existing conversion counts as the same depends on TypeConversion.equals;
            // when it matches, the freshly built conversion is not added and its condition and
            // expressions are applied to the stored conversion instead.
            if(!convs.contains(conv))
            {
                this.conversions.add(conv);
            }
            else
            {
                // Update the stored conversion that matches the freshly built one.
                TypeConversion stored = convs.get(convs.indexOf(conv));
                if(!stored.getTargetType().equals(dt))
                {
                    stored.setTargetType(dt);
                }
                if(cond != null)
                {
                    stored.setTargetTypeCondition(cond);
                }
                if(expr1 != null)
                {
                    stored.setExpression1(expr1);
                }
                if(expr2 != null)
                {
                    stored.setExpression2(expr2);
                }
            }

        }
    }

    /**
     * Returns the type conversions of this DataType, which convert into the given Technology.
     * 
     * @param pTargetTechnology the target technology
     * @return the list of OdiTypeConversions.
     * 
     */
    private List<TypeConversion> getTypeConversionForTechnology(OdiTechnology pTargetTechnology)
    {
        ArrayList<TypeConversion> convs = new ArrayList<TypeConversion>();
        for(TypeConversion conv : this.conversions)
        {
            // Every conversion must have a target technology, or this comparison throws a
            // NullPointerException.
            if(conv.getTargetTechnology().equals(pTargetTechnology))
            {
                convs.add(conv);
            }
        }

        return convs;
    }

    /**
     * Returns the DataType for a given Technology from a collection of DataTypes.
     * 
     * @param pTechnology the Technology for, which the DataType should be returned.
     * @param pDataTypes the collection of DataTypes, from which the Datatype should be returned.
     * @return the DataType for the given Technology and null, if no DataType for this Technology could be found.
     * 
     */
    private OdiDataType getDataTypeForTechnology(OdiTechnology pTechnology, Collection<OdiDataType> pDataTypes)
    {
        // The first matching DataType is returned, so with several DataTypes for one technology
        // the collection's iteration order decides which one wins.
        for(OdiDataType dt : pDataTypes)
        {
            if(dt.getTechnology().equals(pTechnology))
            {
                return dt;
            }
        }

        return null;
    }

    /**
     * Returns a list of OdiDataTypes, which are defined as convertible into other Technologies.
     * 
     * @return the list of target OdiDataTypes
     * 
     */
    public Collection<OdiDataType> getConvertibleDataTypes()
    {
        // The list is a snapshot of the current targets; later changes to the conversions are not
        // reflected, and the caller cannot modify it.
        Collection<OdiDataType> dts = new ArrayList<OdiDataType>(this.conversions.size());
        for(TypeConversion conv : this.conversions)
        {
            dts.add(conv.getTargetType());
        }

        return Collections.unmodifiableCollection(dts);
    }

    /**
     * Return the DataType, in which the given technology, which should be converted to, the target DataType should be.
     * 
     * @param pTargetTechnology The target Technology, for which the DataType should be returned.
     * @return the converted DataType or null, if no conversion was possible.
     * 
     */
    @Override
    public ConvertedDataType getConvertedDataType(ITechnology pTargetTechnology, Integer pColLength,
                                                  Integer pColScale)
    {
        Assert.notNull(pTargetTechnology, "pTargetTechnology");
        // same technology
        if(pTargetTechnology.equals(getTechnology()))
        {
            ConvertedDataType convDt = new ConvertedDataType();
            convDt.dataType = this;
            convDt.expression1 = pColLength;
            convDt.expression2 = pColScale;
            return convDt;
        }
        try
        {
            // Conversions sit in a HashSet, so when several conversions into the target technology
            // match, which one is returned depends on iteration order.
            for(TypeConversion conv : this.conversions)
            {
                // A conversion with no condition always matches; otherwise its condition is
                // evaluated against the column length and scale.
                if(conv.getTargetTechnology().equals(pTargetTechnology) &&
                   ((conv.getTargetTypeCondition() == null) ||
                    conv.evaluateCondition(pColLength, pColScale)))
                {
                    ConvertedDataType convDt = new ConvertedDataType();
                    convDt.dataType = conv.getTargetType();
                    convDt.expression1 = conv.evaluateExpression1(pColLength, pColScale);
                    convDt.expression2 = conv.evaluateExpression2(pColLength, pColScale);
                    return convDt;
                }
            }
        }
        catch(OdiInvalidDataTypeConditionException e)
        {
            // A condition that cannot be evaluated becomes an unchecked exception, so callers do
            // not have to declare OdiInvalidDataTypeConditionException.
            throw new RuntimeException("Cannot do data type conversion from " + this.getName() + //$NON-NLS-1$
                                       " to technology " + pTargetTechnology.getName() + ":", e); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // no typeconversion found for the given target
        return null;
    }

    /**
     * Return the DataType, in which the given technology, which should be converted to, the target DataType should be.
     * 
     * @param pTargetTechnology The target Technology, for which the DataType should be returned.
     * @return the converted DataType or null, if no conversion was possible.
     * 
     */
    @Override
    public OdiDataType getConvertedDataType(ITechnology pTargetTechnology)
    {
        ConvertedDataType convDt = null;
        OdiDataType dt = null;
        try
        {
            // -1 is passed for both length and scale when no column sizes are known; conditions
            // and expressions then see -1.
            convDt = getConvertedDataType(pTargetTechnology, -1, -1);
            dt = convDt == null ? null : (OdiDataType)convDt.dataType;
        }
        catch(Exception e)
        {
            // Any failure, including a bad condition, is printed and yields null, the same result
            // as when no conversion exists.
            e.printStackTrace();
        }
        return dt;
    }

    /**
     * Returns the InternalId for this datatype
     * @return the internal ID
     */
    @Override
    public Serializable getInternalId()
    {
        return this.getDataTypeId();
    }

    /**
     * Checks, whether the length of this DataType is allowed or set explicit.<br>The return value is based on the DDL Pattern of this DataType and if the <em>%L</em> exists in this DDl pattern, it will be returned true.
     * 
     * @return true, if the length should be set, false, if the Length is set explicit or must not be set at all.
     * 
     */
    public boolean isLengthAllowed()
    {
        // An empty or unset DDL pattern fails here instead of silently reporting that no length is
        // allowed.
        Assert.hasText(this.getDdlPattern(), Messages.ERR_GENERAL_PROPERTY_MUST_BE_SET, (Object)PARAMETER_DDL_PATTERN,
                       "isLengthAllowed");
        // look for length in the DataTypes DDl pattern
        return this.getDdlPattern().indexOf(LENGTH_PATTERN) != -1;
    }

    /**
     * Checks, whether the scale of this DataType is allowed or set explicit.<br>The return value is based on the DDL Pattern of this DataType and if the <em>%P</em> exists in this DDl pattern, it will be returned true.
     * 
     * @return true, if the scale should be set, false, if the scale is set explicit or must not be set at all.
     * 
     */
    public boolean isScaleAllowed()
    {
        // As with length, the DDL pattern must be set before scale can be checked.
        Assert.hasText(this.getDdlPattern(), Messages.ERR_GENERAL_PROPERTY_MUST_BE_SET, (Object)PARAMETER_DDL_PATTERN,
                       "isScaleAllowed");
        // look for scale in the DataTypes DDl pattern
        return this.getDdlPattern().indexOf(SCALE_PATTERN) != -1;
    }

    /**
     * @return String
     */
    @Override
    public String getCode()
    {
        return this.code;
    }

    /**
     * @param code The code to set.
     */
    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * getter for dataTypeId
     * @return dataTypeId
     */
    public Number getDataTypeId()
    {
        return dataTypeId;
    }

    /**
     * @return null since no security
     * 
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return null;
    }

    /**
     * maps to parent technology
     * @return technology
     */
    @Override
    public OdiTechnology getTechnology()
    {
        // The technology is held lazily in a value holder and may be loaded from the repository on
        // first access.
        return (OdiTechnology)ValueHolderHelper.getValue(this.technology);
    }

    /**
     * gets name of this object
     * @return name 
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * sets the name of this object 
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * gets DDL Pattern
     * @return DDL Pattern for ODI
     */
    @Override
    public String getDdlPattern()
    {
        return ddlPattern;
    }

    public void setDdlPattern(String ddlPattern)
    {
        this.ddlPattern = ddlPattern;
    }

    /**
     * gets icon to use
     * @return icon letter 
     */
    @Override
    public String getIconLetter()
    {
        return iconLetter;
    }

    public void setIconLetter(String iconLetter)
    {
        this.iconLetter = iconLetter;
    }

    public Integer getDefaultLength()
    {
        return defaultLength;
    }

    public void setDefaultLength(Integer defaultLength)
    {
        this.defaultLength = defaultLength;
    }

    public Integer getMinLength()
    {
        return minLength;
    }

    public void setMinLength(Integer minLength)
    {
        this.minLength = minLength;
    }

    public Integer getMaxLength()
    {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength)
    {
        this.maxLength = maxLength;
    }

    public Integer getDefaultScale()
    {
        return defaultScale;
    }

    public void setDefaultScale(Integer defaultScale)
    {
        this.defaultScale = defaultScale;
    }

    public Integer getMinScale()
    {
        return minScale;
    }

    public void setMinScale(Integer minScale)
    {
        this.minScale = minScale;
    }

    public Integer getMaxScale()
    {
        return maxScale;
    }

    public void setMaxScale(Integer maxScale)
    {
        this.maxScale = maxScale;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public String getDomainInterfaceType()
    {
        return IDataType.class.getName();
    }

    /**
     * @return qualified name, technology internal name and data type name
     */
    @Override
    public String getQualifiedName()
    {
        // Throws a NullPointerException if the DataType has no technology yet.
        return getTechnology().getInternalName() + "." + getName();
    }

    /**
     * @return technology name
     * 
     */
    @Override
    public String getTechnologyName()
    {
        return getTechnology().getInternalName();
    }

    /**
     * @return driver code
     */
    public String getDriverCode()
    {
        return driverCode;
    }

    public void setDriverCode(String driverCode)
    {
        this.driverCode = driverCode;
    }

    public String getWritablePattern()
    {
        return writablePattern;
    }

    public void setWritablePattern(String writablePattern)
    {
        this.writablePattern = writablePattern;
    }

    /**
     * 
     * @return writeable
     */
    public boolean isWritable()
    {
        return isWritable;
    }

    /**
     * Sets whether type is writable.
     * @param writable 
     */
    public void setWritable(Boolean writable)
    {
        // Auto-unboxing throws a NullPointerException when writable is null.
        this.isWritable = writable;
    }
}
