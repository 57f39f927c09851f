package oracle.odi.domain.dimension;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.IKeyPartUse;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Part of a Key Use. Each Key Part Use belongs to a Cube Uses Dimension entity and refers to either a Surrogate Key or a Natural Key.
 * Additionally it can contain a bound column and a bound error column.
 */
@OdiEntity
public class OdiKeyPartUse extends AbstractRepositoryEntity
    implements
    IKeyPartUse<OdiCubeUsesDimension, OdiNaturalKeyMember, OdiColumn, OdiLevelAttribute>
{
  private Integer internalId;

  /**
   * Position of this Key Part Use.
   */
  int position = 0;

  /**
   * Level attribute last resolved by {@link #getLevelAttribute()}, which is surrogate key use or natural key use.
   */
  @OdiOneToOneMapping(targetClass = OdiLevelAttribute.class)
  private OdiLevelAttribute refLevelAttribute = null;

  /**
   * Lazy One to One reference to {@link OdiCubeUsesDimension} to which this Key Part Use belongs to.
   */
  @SuppressWarnings("compatibility:-8827007107030292330")
  @OdiOneToOneMapping(targetClass = OdiCubeUsesDimension.class)
  private ValueHolderInterface cubeUsesDimension = new ValueHolder();

  /**
   * One to One reference to {@link OdiLevelAttribute} used as Surrogate Key Use.
   */
  @OdiOneToOneMapping(targetClass = OdiLevelAttribute.class)
  private OdiLevelAttribute surrogateKeyUse = null;

  /**
   * Lazy One to One reference to {@link OdiNaturalKeyMember} used as Natural Key Use.
   */
  @SuppressWarnings("compatibility:2908015917934036422")
  @OdiOneToOneMapping(targetClass = OdiNaturalKeyMember.class)
  private ValueHolderInterface naturalKeyUse = new ValueHolder();

  /**
   * Lazy One to One reference to {@link OdiColumn} that is the column in the fact table to which the member is bound.
   */
  @SuppressWarnings("compatibility:-745432663123103435")
  @OdiOneToOneMapping(owned = false, targetClass = OdiColumn.class)
  ValueHolderInterface boundColumn = new ValueHolder();

  /**
   * Lazy One to One reference to {@link OdiColumn} that is the column in the error table to which the member is bound.
   */
  @SuppressWarnings("compatibility:-2183397842865935647")
  @OdiOneToOneMapping(owned = false, targetClass = OdiColumn.class)
  ValueHolderInterface boundErrorColumn = new ValueHolder();

  private OdiKeyPartUse()
  {
    // default constructor
  }

  /**
   * Creates new Key Part Use and registers it in the given Cube Uses Dimension entity.
   * 
   * @param pUsesDimension
   *          Cube Uses Dimension entity to which this Key Part Use belongs.
   */
  public OdiKeyPartUse(OdiCubeUsesDimension pUsesDimension)
  {
    // Delegates with no natural key, so the part starts out resolving to the level's surrogate key
    // through getSurrogateKeyUse.
    this(pUsesDimension, null);
  }

  /**
   * Creates new Key Part Use with the given Natural Key Use and registers it in the given Cube Uses Dimension entity.
   * 
   * @param pUsesDimension
   *          Cube Uses Dimension entity to which this Key Part Use belongs.
   * 
   * @param pNaturalKeyUse
   *          Natural Key Use to be set. It may be null, in which case it is not set.
   */
  public OdiKeyPartUse(OdiCubeUsesDimension pUsesDimension, OdiNaturalKeyMember pNaturalKeyUse)
  {
    // The owner is required before anything else, because setNaturalKeyUse below checks the level
    // and looks up duplicates through it.
    Assert.notNull(pUsesDimension, "pUsesDimension");

    // Must come before setNaturalKeyUse, which reads getCubeUsesDimension() and would fail on an
    // empty value holder.
    setCubeUsesDimension(pUsesDimension);

    // A null natural key is skipped rather than passed on, since setNaturalKeyUse rejects null.
    if (pNaturalKeyUse != null)
    {
      setNaturalKeyUse(pNaturalKeyUse);
    }

    // Registering key-part in Uses-Dimension.
    //
    pUsesDimension.addKeyPartUse(this);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IKeyPartUse#getInternalId()
   */
  @Override
  public Serializable getInternalId()
  {
    return getKeyPartUseId();
  }

  /**
   * Returns Key Part Use Id. It is internally used by the framework.
   * 
   * @return Internal Id for Key Part Use.
   */
  public Number getKeyPartUseId()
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
    // Security is inherited from the owning Cube Uses Dimension, so this fails if no owner has
    // been set.
    return getCubeUsesDimension().getSecurityContainer();
  }

  /**
   * {@inheritDoc}
   * 
   * @see IKeyPartUse#getPosition()
   */
  @Override
  public int getPosition()
  {
    return position;
  }

  /**
   * Sets position of this Key Part Use.
   * 
   * @param value
   *          Position/index of the Key Part Use.
   */
  protected void setPosition(int value)
  {
    position = value;
  }

  /**
   * {@inheritDoc}
   * 
   * @see IKeyPartUse#getCubeUsesDimension()
   */
  @Override
  public OdiCubeUsesDimension getCubeUsesDimension()
  {
    return (OdiCubeUsesDimension) ValueHolderHelper.getValue(cubeUsesDimension);
  }

  /**
   * Sets Cube Uses Dimension entity to which this Key Part Use belongs.
   * 
   * @param pUsesDimension
   *          {@link OdiCubeUsesDimension} entity reference to be set.
   */
  protected void setCubeUsesDimension(OdiCubeUsesDimension pUsesDimension)
  {
    cubeUsesDimension.setValue(pUsesDimension);
  }

  /**
   * Assigns Surrogate Key pSurrogateKeyAttribute (as the opposite of the Natural Key Use) to this Key Part Use.
   * 
   * @param pSurrogateKeyAttribute
   *          {@link OdiLevelAttribute} reference for surrogate key. It must belong to the same level as the Cube Uses Dimension and no other
   *          Key Part Use of the Cube Uses Dimension may refer to an attribute with the same name.
   * 
   * @throws DomainRuntimeException
   *           Either surrogate key attribute is not from the level referenced by Cube Uses Dimension or a Key Part Use for an attribute with
   *           the same name already exists.
   */
  public void setSurrogateKeyUse(OdiLevelAttribute pSurrogateKeyAttribute)
  {
    Assert.notNull(pSurrogateKeyAttribute, "pSurrogateKeyAttribute");

    // Rejects an attribute from another level, because a key part must point into the level the
    // Cube Uses Dimension references.
    if (!pSurrogateKeyAttribute.getLevel().equals(getCubeUsesDimension().getLevel()))
    {
      throw new DomainRuntimeException(Messages.ERR_INVALID_CUBE_KEY_USE);
    }

    // The duplicate check is by attribute name across the owner's key parts, so a second part for
    // the same name is refused even if it is a different object.
    if (getCubeUsesDimension().findKeyPartUse(pSurrogateKeyAttribute.getName()) != null)
    {
      throw new DomainRuntimeException(Messages.ERR_CUBE_KEY_USE_EXISTS);
    }

    // The natural key use is left unchanged here, so getSurrogateKeyUse overwrites this value
    // whenever no natural key is set.
    surrogateKeyUse = pSurrogateKeyAttribute;
  }

  /**
   * {@inheritDoc}
   * 
   * @see IKeyPartUse#getSurrogateKeyUse()
   */
  @Override
  public OdiLevelAttribute getSurrogateKeyUse()
  {
    // With no natural key, the stored value is replaced on every call by the level's current
    // surrogate key attribute. An explicit setSurrogateKeyUse therefore only lasts while a natural
    // key is set.
    if (getNaturalKeyUse() == null)
    {
      surrogateKeyUse = getCubeUsesDimension().getLevel().getSurrogateKeyAttribute();
    }

    return surrogateKeyUse;
  }

  /**
   * Assigns (as opposite of the Surrogate Key Use) Natural Key pNaturalKeyUse to this Key Part Use.
   * 
   * @param pNaturalKeyUse
   *          {@link OdiNaturalKeyMember} reference to be set. It must belong to the same level as the Cube Uses Dimension and no other Key
   *          Part Use of the Cube Uses Dimension may refer to an attribute with the same name as its level attribute.
   * 
   * @throws DomainRuntimeException
   *           Either natural key member is not from the referenced level or a Key Part Use for an attribute with the same name already exists.
   */
  public void setNaturalKeyUse(OdiNaturalKeyMember pNaturalKeyUse)
  {
    Assert.notNull(pNaturalKeyUse, "pNaturalKeyUse");

    // Same level rule as for the surrogate key: the member's level must equal the owner's level.
    if (!pNaturalKeyUse.getLevel().equals(getCubeUsesDimension().getLevel()))
    {
      throw new DomainRuntimeException(Messages.ERR_INVALID_CUBE_KEY_USE);
    }

    // The name checked is that of the member's level attribute, so a natural key and a surrogate
    // key part cannot share one attribute name.
    if (getCubeUsesDimension().findKeyPartUse(pNaturalKeyUse.getLevelAttribute().getName()) != null)
    {
      throw new DomainRuntimeException(Messages.ERR_CUBE_KEY_USE_EXISTS);
    }

    naturalKeyUse.setValue(pNaturalKeyUse);
  }

  /**
   * {@inheritDoc}
   * 
   * @see oracle.odi.domain.adapter.dimensional.IKeyPartUse#getNaturalKeyUse()
   */
  @Override
  public OdiNaturalKeyMember getNaturalKeyUse()
  {
    return (OdiNaturalKeyMember) ValueHolderHelper.getValue(naturalKeyUse);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IKeyPartUse#setBoundColumn(IColumn)
   */
  @Override
  public void setBoundColumn(OdiColumn pBoundColumn)
  {
    boundColumn.setValue(pBoundColumn);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IKeyPartUse#getBoundColumn()
   */
  @Override
  public OdiColumn getBoundColumn()
  {
    return (OdiColumn) ValueHolderHelper.getValue(boundColumn);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IKeyPartUse#setBoundErrorColumn(IColumn)
   */
  @Override
  public void setBoundErrorColumn(OdiColumn pBoundErrorColumn)
  {
    boundErrorColumn.setValue(pBoundErrorColumn);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IKeyPartUse#getBoundErrorColumn()
   */
  @Override
  public OdiColumn getBoundErrorColumn()
  {
    return (OdiColumn) ValueHolderHelper.getValue(boundErrorColumn);
  }

  /**
   * Dumps the content of this instance to the string buffer
   * 
   * @param buffer
   *          string buffer into which the content should be dumped
   */
  public void dump(StringBuffer buffer)
  {
    buffer.append(OdiDimension.mDumpIndent + "Key Part Use\n");
    OdiDimension.incIndent();

    // Both lines can be printed, because getSurrogateKeyUse still returns the stored value when a
    // natural key exists.
    if (getNaturalKeyUse() != null)
    {
      buffer.append(OdiDimension.mDumpIndent + "Natural Key Use: "
          + getNaturalKeyUse().getLevelAttribute().getName() + "\n");
    }

    if (getSurrogateKeyUse() != null)
    {
      buffer.append(OdiDimension.mDumpIndent + "Surrogate Key Use: "
          + getSurrogateKeyUse().getName() + "\n");
    }

    buffer.append(OdiDimension.mDumpIndent + "Bound Column: "
        + (getBoundColumn() == null ? "null" : getBoundColumn().getQualifiedName()) + "\n");

    buffer.append(OdiDimension.mDumpIndent + "Bound Error Column: "
        + (getBoundErrorColumn() == null ? "null" : getBoundErrorColumn()
            .getQualifiedName()) + "\n");

    buffer.append(OdiDimension.mDumpIndent + "Position: " + getPosition() + "\n");

    OdiDimension.decIndent();
  }

  /**
   * Returns the level attribute of the natural key use if set, otherwise the surrogate key use.
   */
  @Override
  public OdiLevelAttribute getLevelAttribute()
  {
    if (getNaturalKeyUse() != null)
    {
      // The natural key takes precedence. The result is cached in refLevelAttribute, which is
      // refreshed on every call.
      refLevelAttribute = getNaturalKeyUse().getLevelAttribute();
    } else
    {
      // Falls back to the level's surrogate key attribute, which may be null if the level has
      // none.
      refLevelAttribute = getSurrogateKeyUse();
    }

    return refLevelAttribute;
  }
}
