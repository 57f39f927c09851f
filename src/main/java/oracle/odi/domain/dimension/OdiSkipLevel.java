package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.List;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.ISkipLevel;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Skip level of a hierarchy member. It points the member at one of its level's parent refs through
 * a lazily held one-to-one reference.
 */
@OdiEntity
public class OdiSkipLevel extends AbstractRepositoryEntity
  implements ISkipLevel<OdiParentRef>
{
  private Integer internalId;
  
  @OdiOneToOneMapping(targetClass=OdiHierarchyMember.class)
  private ValueHolderInterface hierarchyMember = new ValueHolder();

  @OdiOneToOneMapping(targetClass=OdiParentRef.class)
  private ValueHolderInterface parentRef = new ValueHolder();

  private OdiSkipLevel()
  {}

  /**
   * Constructor for creating a skip level without a parent ref.
   * The level of the owning hierarchy member must have a parent ref that is
   * not already used by the owning hierarchy member or its other skip levels.
   *
   * @param owningHierMember owning hierarchy member.
   */
  public OdiSkipLevel(OdiHierarchyMember owningHierMember)
  {
    super();
    hierarchyMember.setValue(owningHierMember);
    // Starts true, so a null owner or an owner without a level skips the check and never throws.
    boolean hasParentRef = true;
    if (owningHierMember != null)
    {
      OdiLevel hmLevel = owningHierMember.getLevel();
      if (hmLevel != null)
      {
        //check if the level has a parent ref that is different from this entity's owner hm's.
        List<OdiParentRef> result = owningHierMember.getLevel().getParentRefs();
        OdiParentRef hmParentRef = owningHierMember.getParentRef();
        if (hmParentRef != null)
        {
          result.remove(hmParentRef);
        }
        List<OdiSkipLevel> skipLevels = owningHierMember.getSkipLevels();
        for (OdiSkipLevel tSkipLevel: skipLevels)
        {
          if (tSkipLevel.getParentRef()!=null)
          {
            result.remove(tSkipLevel.getParentRef());
          }
        }
        if (result.isEmpty())
        {
          hasParentRef = false;
        }
      }
    }
    // Throws before addSkipLevel, so a rejected skip level is never registered on the owner.
    if (!hasParentRef)
    {
      throw new DomainRuntimeException(Messages.ERR_NO_PARENT_REF_AS_SKIP_LEVEL);
    }

    // The parent ref is left unset here and has to be given later through setParentRef.
    if (owningHierMember != null)
    {
      owningHierMember.addSkipLevel(this);
    }
  }


  /**
   * Constructor for creating a skip level with the parent ref specified.
   *
   * @param owningHierMember owning hierarchy member.
   * @param skipLevelParentRef parent ref which points to a level different from this entity's owner hm's.
   *
   * @see #setParentRef(OdiParentRef)
   */
  public OdiSkipLevel(OdiHierarchyMember owningHierMember, OdiParentRef skipLevelParentRef)
  {
    super();
    hierarchyMember.setValue(owningHierMember);
    // Unlike the one-argument constructor, this ref is not checked against refs the owner already
    // uses.
    parentRef.setValue(skipLevelParentRef);
    if (owningHierMember != null)
    {
      owningHierMember.addSkipLevel(this);
    }
  }

  /**
   * Constructor for creating a skip level.
   * Specifying skipToLevel overrides the optional parentRef attribute.
   *
   * @param owningHierMember owning hierarchy member.
   * @param skipToLevel  level to skip to.
   */
  public OdiSkipLevel(OdiHierarchyMember owningHierMember, OdiLevel skipToLevel)
  {
    super();
    hierarchyMember.setValue(owningHierMember);
    if (owningHierMember != null)
    {
      //find parent ref on the level, or create a new one and associate it with the owning hier member.
      parentRef.setValue(owningHierMember.getLevel().findOrCreateParentRef(skipToLevel));
      owningHierMember.addSkipLevel(this);
    }
  }

  @Override
  public Serializable getInternalId()
  {
    // Null for a new instance, since no constructor assigns internalId.
    return getSkipLevelId();
  }

  public Number getSkipLevelId()
  {
    return internalId;
  }

  /**
   * Returns the security container which is this IRepositoryEntity's parent
   * repository entity.
   * <P>For example, IKeyColumn's container is IKey.
   *
   * @return security container.
   */
  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    // Delegates to the owner, so a hierarchy member must be set before this is called.
    return getHierarchyMember().getSecurityContainer();
  }

  
  @Override
  public OdiHierarchyMember getHierarchyMember()
  {
    return (OdiHierarchyMember) hierarchyMember.getValue();
  }


  /**
   * Sets hierarchy member.
   * The caller is responsible for the owning hierarchy member.
   *
   * @param owningHierMember
   */
  protected void setHierarchyMember(OdiHierarchyMember owningHierMember)
  {
    // Only replaces the reference. It neither adds this to, nor removes it from, any member's skip
    // levels.
    hierarchyMember.setValue(owningHierMember);
  }



  @Override
  public OdiParentRef getParentRef()
  {
    return (OdiParentRef)parentRef.getValue();
  }

  @Override
  public void setParentRef(OdiParentRef parentRef)
  {
    this.parentRef.setValue(parentRef);
  }


  public void dump(StringBuffer buffer)
  {
      buffer.append(OdiDimension.mDumpIndent+"Skip Level \n");
      OdiDimension.incIndent();

      if (getParentRef()!=null)
      {
          buffer.append("Parent Ref: "+getParentRef().getName()+"\n");
      }
      // Paired with incIndent above so the entries that follow keep their indent.
      OdiDimension.decIndent();

  }

  @Override
  public String getDomainInterfaceType()
  {
    return ISkipLevel.class.getName();
  }
}
