package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A data item that is related to a level. Multiple level attributes can be defined for a level.
 */
@OdiEntity
public class OdiLevelAttribute extends AbstractRepositoryEntity
    implements
    ILevelAttribute<OdiLevelAttribute, OdiDataType, OdiColumn>
{
  private String name;

  private String description;

  private Integer internalId;

  /**
   * Lazy One-To-One reference to owning {@link OdiLevel}.
   */
  @SuppressWarnings("compatibility:4354751643348730147")
  @OdiOneToOneMapping(targetClass = OdiLevel.class)
  private ValueHolderInterface level = new ValueHolder();

  /**
   * Maximum allowed characters for level attribute name.
   */
  public static final int NAME_MAX_LENGTH = 400;

  /**
   * Lazy One To One reference to {@link OdiDataType} that is the data type of that level attribute.
   */
  @SuppressWarnings("compatibility:4354751643348730147")
  @OdiOneToOneMapping(targetClass = OdiDataType.class)
  private ValueHolderInterface dataType = new ValueHolder();

  /**
   * The default size of 50 only holds for the no-argument path, because every public constructor
   * overwrites it, with null when no length is given.
   */
  private Integer size = new Integer(50);

  private Integer scale = null;

  private int position = 0;

  /**
   * Constant for specifying role of this level attribute with relation to Level it belongs to. Valid values can be as follows: NONE,
   * SURROGATE_KEY
   */
  public enum LevelAttributeRole
  {
    NONE, SURROGATE_KEY
  }

  /**
   * Enumerator for specifying SCD2 type of this attribute. Valid values can be one of the following: NONE, SCD2_START_DATE, SCD2_END_DATE,
   * SCD2_CURRENT_FLAG, SCD2_TRIGGER
   */
  public enum SCD2LevelAttributeType
  {
    NONE, SCD2_START_DATE, SCD2_END_DATE, SCD2_CURRENT_FLAG, SCD2_TRIGGER
  }

  /**
   * Enumerator for specifying SCD3 type of this attribute. Valid values can be one of the following: NONE, SCD3_PRIOR_VALUE,
   * SCD3_EFFECTIVE_DATE
   */
  public enum SCD3LevelAttributeType
  {
    NONE, SCD3_PRIOR_VALUE, SCD3_EFFECTIVE_DATE
  }

  private LevelAttributeRole levelAttributeRole;

  /**
   * SCD2 type of this level attribute.
   */
  private SCD2LevelAttributeType scd2Type = SCD2LevelAttributeType.NONE;

  /**
   * Lazy One To One reference to {@link OdiLevelAttribute} that is the prior value attribute of SCD3 type for this attribute.
   */
  @SuppressWarnings("compatibility:-4700374086061605728")
  @OdiOneToOneMapping(targetClass = OdiLevelAttribute.class)
  private ValueHolderInterface scd3PriorValueAttr = new ValueHolder();

  /**
   * Lazy One To One reference to {@link OdiLevelAttribute} that is the effective date attribute of SCD3 type to this attribute.
   */
  @SuppressWarnings("compatibility:-4700374086061605728")
  @OdiOneToOneMapping(targetClass = OdiLevelAttribute.class)
  private ValueHolderInterface scd3EffectiveDateAttr = new ValueHolder();

  /**
   * The public constructors overwrite this, and the name-only one passes null, so callers must
   * allow for a null default value.
   */
  private String defaultValue = "";

  /**
   * Lazy One To One reference to {@link OdiColumn} that is the column in the dimension table to which the member is bound.
   */
  @SuppressWarnings("compatibility:374028187057062943")
  @OdiOneToOneMapping(owned = false, targetClass = OdiColumn.class)
  ValueHolderInterface boundColumn = new ValueHolder();

  /**
   * Lazy One To One reference to {@link OdiColumn} that is the column in the error table to which the member is bound.
   */
  @SuppressWarnings("compatibility:8122786332143453916")
  @OdiOneToOneMapping(owned = false, targetClass = OdiColumn.class)
  ValueHolderInterface boundErrorColumn = new ValueHolder();

  /**
   * Lazy One To One reference to {@link OdiColumn} that is the column in the staging table to which the member is bound.
   */
  @SuppressWarnings("compatibility:593188423817223422")
  @OdiOneToOneMapping(owned = false, targetClass = OdiColumn.class)
  ValueHolderInterface boundStagingColumn = new ValueHolder();

  private OdiLevelAttribute()
  {
    // default constructor
  }

  /**
   * Creates new Level Attribute with only name.
   * 
   * @param owningLevel
   *          Level to which this level attribute belongs to. It may be null, in which case it is not added to Level.
   * 
   * @param name
   *          Name of Level Attribute.
   */
  public OdiLevelAttribute(OdiLevel owningLevel, String name)
  {
    // The cast picks the six-argument overload. Without it, the null arguments would make the call
    // ambiguous between the constructors.
    this(owningLevel, name, (OdiDataType) null /* dateType */, null /* length */, null /* scale */,
        null /* defaultValue */);
  }

  /**
   * Creates new Level Attribute.
   * 
   * @param owningLevel
   *          Level to which this level attribute belongs to. It may be null, in which case it is not added to Level.
   * 
   * @param levelAttrName
   *          Name of Level Attribute.
   * 
   * @param levelAttrDataType
   *          Level Attributes data type. It may be null.
   * 
   * @param levelAttrLength
   *          Length of the data type (size of Level Attribute). It may be null.
   * 
   * @param levelAttrScale
   *          Scale of the data type of Level Attribute. It may be null.
   */
  public OdiLevelAttribute(OdiLevel owningLevel, String levelAttrName,
      OdiDataType levelAttrDataType, Integer levelAttrLength, Integer levelAttrScale)
  {
    // The level is set before setName and before registration, so addLevelAttribute already sees a
    // fully initialised attribute.
    level.setValue(owningLevel);
    dataType.setValue(levelAttrDataType);
    size = levelAttrLength;
    scale = levelAttrScale;

    // setName runs its checks after the level is stored but before registration. A blank or
    // too-long name throws before the level ever learns of this attribute.
    setName(levelAttrName);

    // A null level is allowed here, but getSecurityContainer, getSCD3Type, isNaturalKeyAttr and
    // getQualifiedName then fail until setLevel is called.
    if (owningLevel != null)
    {
      owningLevel.addLevelAttribute(this);
    }
  }

  /**
   * Creates new dimension attribute pertaining to a specified level.
   * 
   * @param owningLevel
   *          {@code ILevel} this attribute belongs to
   * @param levelAttrName
   *          level attribute name
   * @param dataType
   *          data type for the new level attribute
   * @param levelAttrLength
   *          size of the data type
   * @param levelAttrScale
   *          scale of the data type
   * @param defaultValue
   *          default value for the level attribute
   */
  public OdiLevelAttribute(OdiLevel owningLevel, String levelAttrName, OdiDataType dataType,
      Integer levelAttrLength, Integer levelAttrScale, String defaultValue)
  {
    level.setValue(owningLevel);
    this.dataType.setValue(dataType);
    size = levelAttrLength;
    scale = levelAttrScale;
    setName(levelAttrName);
    // Unlike the five-argument constructor, this one also sets defaultValue and may replace the
    // field's initial value with null.
    this.defaultValue = defaultValue;

    if (owningLevel != null)
    {
      owningLevel.addLevelAttribute(this);
    }
  }

  /**
   * Creates new dimension attribute pertaining to a specified level.
   * 
   * @param owningLevel
   *          {@code ILevel} this attribute belongs to
   * @param levelAttrName
   *          level attribute name
   * @param dataType
   *          data type for the new level attribute
   * @param levelAttrLength
   *          size of the data type
   * @param defaultValue
   *          default value for the level attribute
   */
  public OdiLevelAttribute(OdiLevel owningLevel, String levelAttrName, OdiDataType dataType,
      Integer levelAttrLength, String defaultValue)
  {
    this(owningLevel, levelAttrName, dataType, levelAttrLength, null, defaultValue);
  }

  /**
   * Creates new dimension attribute pertaining to a specified level.
   * 
   * @param owningLevel
   *          {@code ILevel} this attribute belongs to
   * @param levelAttrName
   *          level attribute name
   * @param dataType
   *          data type for the new level attribute
   * @param defaultValue
   *          default value for the level attribute
   */
  public OdiLevelAttribute(OdiLevel owningLevel, String levelAttrName, OdiDataType dataType,
      String defaultValue)
  {
    this(owningLevel, levelAttrName, dataType, null, null, defaultValue);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#setName(String)
   */
  @Override
  public void setName(String levelAttrName)
  {
    Assert.hasText(levelAttrName, "levelAttrName");
    // Names longer than 400 characters are rejected. A name of exactly 400 characters is accepted.
    Assert.isTrue(levelAttrName.length() <= NAME_MAX_LENGTH,
        Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
        new Object[] {"levelAttrName", Integer.valueOf(NAME_MAX_LENGTH)});
    name = levelAttrName;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getName()
   */
  @Override
  public String getName()
  {
    return name;
  }

  /**
   * {@inheritDoc}
   * 
   * @see IDimensionObject#setDescription(String)
   */
  @Override
  public void setDescription(String desc)
  {
    description = desc;
  }

  /**
   * {@inheritDoc}
   * 
   * @see IDimensionObject#getDescription()
   */
  @Override
  public String getDescription()
  {
    return description;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getInternalId()
   */
  @Override
  public Serializable getInternalId()
  {
    return getLevelAttributeId();
  }

  /**
   * Returns Level Attribute Id. It is internally used by the framework.
   * 
   * @return Level Attribute Id
   */
  public Number getLevelAttributeId()
  {
    return internalId;
  }

  /**
   * {@inheritDoc}
   * 
   * @see AbstractRepositoryEntity#getSecurityContainer()
   */
  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    return getLevel().getSecurityContainer();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getDataType()
   */
  @Override
  public OdiDataType getDataType()
  {
    return (OdiDataType) dataType.getValue();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#setDataType(IDataType)
   */
  @Override
  public void setDataType(OdiDataType levelAttrDataType)
  {
    dataType.setValue(levelAttrDataType);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getPosition()
   */
  @Override
  public int getPosition()
  {
    return position;
  }

  /**
   * Sets position of this Level Attribute.
   * 
   * @param value
   *          Position of current Level Attribute as to be set.
   */
  protected void setPosition(int value)
  {
    position = value;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getSize()
   */
  @Override
  public Integer getSize()
  {
    return size;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#setSize(Integer)
   */
  @Override
  public void setSize(Integer size)
  {
    this.size = size;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getScale()
   */
  @Override
  public Integer getScale()
  {
    return scale;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#setScale(Integer)
   */
  @Override
  public void setScale(Integer levelAttrScale)
  {
    scale = levelAttrScale;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getLevel()
   */
  @Override
  public OdiLevel getLevel()
  {
    return (OdiLevel) level.getValue();
  }

  /**
   * Sets Level to which this attribute belongs to.
   * 
   * @param owningLevel
   *          {@link OdiLevel} entity reference to be set.
   */
  protected void setLevel(OdiLevel owningLevel)
  {
    level.setValue(owningLevel);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getSCD3PriorValueAttr()
   */
  @Override
  public OdiLevelAttribute getSCD3PriorValueAttr()
  {
    return (OdiLevelAttribute) scd3PriorValueAttr.getValue();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#setSCD3PriorValueAttr(ILevelAttribute)
   */
  @Override
  public void setSCD3PriorValueAttr(OdiLevelAttribute levelAttr)
  {
    if (levelAttr != null)
    {
      // Assigning the same attribute again returns early and leaves the holder untouched. A null
      // argument always clears it.
      if (levelAttr.equals(getSCD3PriorValueAttr()))
      {
        return;
      }
    }

    scd3PriorValueAttr.setValue(levelAttr);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#isSurrogateKeyAttr()
   */
  @Override
  public boolean isSurrogateKeyAttr()
  {
    // Only SURROGATE_KEY counts. NONE and null both read as false, and the setter below clears the
    // role to null rather than to NONE.
    return (levelAttributeRole != null && levelAttributeRole == LevelAttributeRole.SURROGATE_KEY);
  }

  /**
   * Sets a value indicating whether this attribute is a surrogate key attribute.
   * 
   * @param value
   *          new value for IsSurrogateKeyAttr
   */
  public void setIsSurrogateKeyAttr(boolean value)
  {
    // True goes through the level, so the level can record this attribute as its surrogate key.
    // False only clears the role on this attribute.
    if (value)
    {
      getLevel().setSurrogateKeyAttribute(this);
    } else
    {
      internalSetIsSurrogateKeyAttr(false);
    }
  }

  /**
   * Sets the surrogate key role of this attribute and resets the parent reference key member of its level.
   * 
   * @param value
   *          new value for IsSurrogateKeyAttr
   */
  protected void internalSetIsSurrogateKeyAttr(boolean value)
  {
    if (value)
    {
      levelAttributeRole = LevelAttributeRole.SURROGATE_KEY;
    } else
    {
      levelAttributeRole = null;
    }

    // The level is told about the change in both directions, so this needs a level and fails on a
    // detached attribute.
    getLevel().resetParentRefKeyMember(value);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getSCD3EffectiveDateAttr()
   */
  @Override
  public OdiLevelAttribute getSCD3EffectiveDateAttr()
  {
    return (OdiLevelAttribute) scd3EffectiveDateAttr.getValue();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#setSCD3EffectiveDateAttr(ILevelAttribute)
   */
  @Override
  public void setSCD3EffectiveDateAttr(OdiLevelAttribute levelAttr)
  {
    if (levelAttr != null)
    {
      // Same early return as for the prior value attribute, so re-assigning the same attribute
      // does not touch the holder.
      if (levelAttr.equals(getSCD3EffectiveDateAttr()))
      {
        return;
      }
    }

    scd3EffectiveDateAttr.setValue(levelAttr);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#setDefaultValue(String)
   */
  @Override
  public void setDefaultValue(String value)
  {
    defaultValue = value;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getDefaultValue()
   */
  @Override
  public String getDefaultValue()
  {
    return defaultValue;
  }

  /**
   * Sets SCD2 type of this level attribute.
   * 
   * @param SCD2Type
   *          - New SCD2 type
   */
  public void setSCD2Type(SCD2LevelAttributeType SCD2Type)
  {
    scd2Type = SCD2Type;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#setSCD2Type(Enum)
   */
  @Override
  public void setSCD2Type(Enum SCD2Type)
  {
    // Throws ClassCastException for any enum that is not SCD2LevelAttributeType. A null value
    // passes the cast and clears the type.
    setSCD2Type((SCD2LevelAttributeType) SCD2Type);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getSCD2Type()
   */
  @Override
  public SCD2LevelAttributeType getSCD2Type()
  {
    return scd2Type;
  }

  /**
   * {@inheritDoc}
   * 
   * @see ILevelAttribute#getSCD3Type()
   */
  @Override
  public SCD3LevelAttributeType getSCD3Type()
  {
    // The SCD3 role is derived, not stored. It scans sibling attributes for one pointing at this
    // attribute, so each call costs time in line with the number of siblings.
    List<OdiLevelAttribute> siblings = getLevel().getLevelAttributes();

    for (OdiLevelAttribute levAttr : siblings)
    {
      // The first sibling that refers to this attribute decides the answer. If it is used both
      // ways, whichever sibling comes first in the list wins, and prior value is checked before
      // effective date for each sibling.
      if (this.equals(levAttr.getSCD3PriorValueAttr()))
      {
        return SCD3LevelAttributeType.SCD3_PRIOR_VALUE;
      } else
      {
        if (this.equals(levAttr.getSCD3EffectiveDateAttr()))
        {
          return SCD3LevelAttributeType.SCD3_EFFECTIVE_DATE;
        }
      }
    }

    return SCD3LevelAttributeType.NONE;
  }

  @Override
  public OdiColumn getBoundColumn()
  {
    return (OdiColumn) boundColumn.getValue();
  }

  @Override
  public OdiColumn getBoundErrorColumn()
  {
    return (OdiColumn) boundErrorColumn.getValue();
  }

  @Override
  public OdiColumn getBoundStagingColumn()
  {
    return (OdiColumn) boundStagingColumn.getValue();
  }

  @Override
  public void setBoundColumn(OdiColumn col)
  {
    boundColumn.setValue(col);
  }

  @Override
  public void setBoundErrorColumn(OdiColumn col)
  {
    boundErrorColumn.setValue(col);
  }

  @Override
  public void setBoundStagingColumn(OdiColumn col)
  {
    boundStagingColumn.setValue(col);
  }

  /**
   * @return Returns whether this level attribute is referenced by a natural key member of its level.
   */
  @Override
  public boolean isNaturalKeyAttr()
  {
    // Natural-key membership is likewise derived: the attribute counts as part of the natural key
    // only if some member of its level refers to it.
    List<OdiNaturalKeyMember> appKeyMembers = getLevel().getNaturalKeyMembers();

    for (OdiNaturalKeyMember keyMem : appKeyMembers)
    {
      if (this.equals(keyMem.getLevelAttribute()))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Dumps the content of this instance to the string buffer
   * 
   * @param buffer
   *          string buffer into which the content should be dumped
   */
  public void dump(StringBuffer buffer)
  {
    buffer.append(OdiDimension.mDumpIndent + "LevelAttribute " + getName() + "\n");
    OdiDimension.incIndent();
    buffer.append(OdiDimension.mDumpIndent + "Description: "
        + (getDescription() == null ? "" : getDescription()) + "\n");
    buffer.append(OdiDimension.mDumpIndent + "Default Value: " + defaultValue + "\n");
    buffer.append(OdiDimension.mDumpIndent + "Data Type: " + getDataType() + "\n");
    buffer.append(OdiDimension.mDumpIndent + "Size: " + getSize() + "\n");
    buffer.append(OdiDimension.mDumpIndent + "Scale: " + getScale() + "\n");
    // getSCD2Type is dereferenced without a null check, so a null passed to setSCD2Type makes dump
    // throw.
    buffer.append(OdiDimension.mDumpIndent + "SCD2 Type: " + getSCD2Type().toString() + "\n");
    buffer
        .append(OdiDimension.mDumpIndent
            + "Bound column: "
            + (getBoundColumn() == null ? "" : getBoundColumn().getQualifiedName())
            + "\n");

    buffer.append(OdiDimension.mDumpIndent
        + "Bound error table: "
        + (getBoundErrorColumn() == null ? "" : getBoundErrorColumn().getQualifiedName())
        + "\n");

    buffer.append(OdiDimension.mDumpIndent
        + "Bound staging table: "
        + (getBoundStagingColumn() == null ? "" : getBoundStagingColumn().getQualifiedName())
        + "\n");

    // This tests the raw holder value instead of calling the getter, so getName is only called
    // once a value is known to be present.
    if (scd3PriorValueAttr.getValue() != null)
    {
      buffer.append(OdiDimension.mDumpIndent + "SCD3 prior value attribute: "
          + getSCD3PriorValueAttr().getName() + "\n");
    }

    if (scd3EffectiveDateAttr.getValue() != null)
    {
      buffer.append(OdiDimension.mDumpIndent + "SCD3 effective date attribute: "
          + getSCD3EffectiveDateAttr().getName() + "\n");
    }

    OdiDimension.decIndent();
  }

  /**
   * {@inheritDoc}
   * 
   * @see IInterfaceTypeBinding#getDomainInterfaceType()
   */
  @Override
  public String getDomainInterfaceType()
  {
    return ILevelAttribute.class.getName();
  }

  /**
   * Gets fully qualified name - Parent Level Qualified Name + Level Attribute Name.
   */
  @Override
  public String getQualifiedName()
  {
    // A worked example: a level whose qualified name is "D.L" and an attribute named "A" give
    // "D.L.A". This needs a level to be set.
    return getLevel().getQualifiedName() + "." + getName();
  }
}
