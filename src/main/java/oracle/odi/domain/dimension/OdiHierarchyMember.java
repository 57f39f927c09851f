package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.IHierarchyMember;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToManyMapping;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A member places one level in a hierarchy, optionally links it to a parent level through a parent
 * reference, and owns its skip levels.
 */
@OdiEntity
public class OdiHierarchyMember extends AbstractRepositoryEntity
    implements IHierarchyMember<OdiParentRef, OdiSkipLevel> {

  private Integer internalId;

  // mapped bi-directionally with OdiHierarchy.hierMembers
  @OdiOneToOneMapping(targetClass = OdiHierarchy.class)
  private ValueHolderInterface hierarchy = new ValueHolder();

  // level of this hierarchy member
  @OdiOneToOneMapping(targetClass = OdiLevel.class)
  private ValueHolderInterface level = new ValueHolder();

  // optional parent reference
  @OdiOneToOneMapping(targetClass = OdiParentRef.class)
  private ValueHolderInterface parentRef = new ValueHolder();

  // mapped bi-directionally with OdiSkipLevel.hierarchyMember.
  @OdiOneToManyMapping(owned = true, mappedBy = "hierarchyMember")
  private List<OdiSkipLevel> skipLevels = new ArrayList<>();

  private int position = 0;
  
  // disabled constructor
  private OdiHierarchyMember() {}
  
  /**
   * This constructor will create a new HierarchyMember and attach it to the owning
   * Hierarchy, using the lowest level of the dimension that is not already associated
   * to the hierarchy.  This is useful when creating hierarchies and dimensions in a top down
   * approach where the levels are added after the hierarchy is created.
   * @param hier the hierarchy to associate the new hierarchy member to
   */
  public OdiHierarchyMember(OdiHierarchy hier) {
    hierarchy.setValue(hier);
    
    // Default the level of this new hierarchy member to the lowest level
    // in the dimension that this hierarchy belongs to that is not already
    // used in this hierarchy.
    List<OdiLevel> levels = hier.getDimension().getLevelsOrderedByPosition();
    
    boolean hasLevel = false;
    // The loop does not stop at the first free level. Every unused level overwrites the previous
    // one, so the last unused level in position order wins.
    for (OdiLevel level : levels) {
      OdiHierarchyMember levelMem = hier.findHierarchyMember(level);
      if (levelMem == null) {
        setLevel(level);
        hasLevel = true;
      }
    }
    // This fails when every level of the dimension is already a member of this hierarchy.
    if(!hasLevel) {
      throw new DomainRuntimeException(Messages.ERR_NO_LEVEL_AS_HIER_MEM);
    }
    
    if (hier != null) {
      hier.addHierarchyMember(this);
    }
  }

  
  /**
   * The parent reference is obtained from the level itself. The level decides whether an existing
   * reference is reused.
   */
  public OdiHierarchyMember(OdiHierarchy hier, OdiLevel hierLevel, 
      OdiLevel parentLevel) {
    hierarchy.setValue(hier);
    level.setValue(hierLevel);
    
    if (hier != null) {
      hier.addHierarchyMember(this);
    }
    
    if (hierLevel != null) {
      parentRef.setValue( hierLevel.findOrCreateParentRef(parentLevel));
    }
  }
  
  
  public OdiHierarchyMember(OdiHierarchy hier, OdiLevel hierLevel) {
    hierarchy.setValue(hier);
    level.setValue(hierLevel);
    
    if (hier != null) {
      hier.addHierarchyMember(this);
    }
  }
  
  /**
   * The member's level comes from the parent reference. A null reference leaves the level unset,
   * which later breaks getLevel-based lookups.
   */
  public OdiHierarchyMember(OdiHierarchy hier, OdiParentRef pRef) {
    hierarchy.setValue(hier);
    if (pRef != null) {
      // this level is actually the owning level of the parent ref
      level.setValue(pRef.getLevel());
    }
    
    parentRef.setValue(pRef);
    
    if (hier != null) {
      hier.addHierarchyMember(this);
    }
  }

  /* (non-Javadoc)
   * @see oracle.odi.domain.IOdiEntity#getInternalId()
   */
  @Override
  public Serializable getInternalId() {
    return getHierarchyMemberId();
  }
  
  /**
   * Returns the internal id for this hierarchy member.
   * @return the internal id for this hierarchy member.
   */
  public Number getHierarchyMemberId() {
    return this.internalId;
  }
  
  /* (non-Javadoc)
 * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
 */
@Override
public IRepositoryEntity getSecurityContainer() {
    // This throws if the member is not attached to a hierarchy.
    return this.getHierarchy().getSecurityContainer();
}

/**
   * {@inheritDoc}
   */
  @Override
  public OdiLevel getLevel() {
    return (OdiLevel)this.level.getValue();
  }

  public void setLevel(OdiLevel hierLevel) {
    this.level.setValue(hierLevel);
  }
  
  /**
   * Returns the optional parent reference for this level. Returns null if there is no
   * parent reference set.
   * @return the optional parent reference for this level or null if there is none set.
   */
  @Override
  public OdiParentRef getParentRef() {
    return (OdiParentRef) this.parentRef.getValue();
  }
  
  /**
   * Sets the optional parent reference for this level.  Set this value to null to
   * remove the parent reference.
   * @param parentRef the parent reference to set for this role of this level in the Hierarchy.
   */
  @Override
  public void setParentRef(OdiParentRef parentRef) {
    this.parentRef.setValue(parentRef);
  }
  
  protected void setHierarchy(OdiHierarchy owningHier) {
    hierarchy.setValue(owningHier);
  }

  @Override
  public OdiHierarchy getHierarchy() {
    return (OdiHierarchy) hierarchy.getValue();
  }
  
  @Override
  public List<OdiSkipLevel> getSkipLevels() {
    List<OdiSkipLevel> result = new ArrayList<OdiSkipLevel>();
    result.addAll(skipLevels);
    return result;
  }
  
  public void addSkipLevel(OdiSkipLevel skipLev) {
    if (! skipLevels.contains(skipLev)) {
      skipLevels.add(skipLev);
      // The back reference is set only on the first add, so duplicates are ignored.
      skipLev.setHierarchyMember(this);
    }
  }

  @Override
  public void removeSkipLevel(OdiSkipLevel skipLev) {
    // This removes the skip level from the list only. Its back reference to this member is left
    // unchanged.
    skipLevels.remove(skipLev);
  }

  public void dump(StringBuffer buffer) {
    buffer.append(OdiDimension.mDumpIndent +
      "Hierarchy Member: " +
      getLevel().getName() +
      "\n");
    OdiDimension.incIndent();
    
    // A parent line is written only when a parent reference exists.
    if (parentRef.getValue() != null) {
      buffer.append(OdiDimension.mDumpIndent +
          "Parent Ref: " +
          ((parentRef == null)? "null" : this.getParentRef().getName()) +
          "\n");
    }

    OdiDimension.decIndent();
  }

  @Override
  public String getDomainInterfaceType() {
    return IHierarchyMember.class.getName();
  }

  @Override
  public int getPosition() {
    return position;
  }
  
  /**
   * Positions are managed by the owning hierarchy: they are assigned when a member is added and
   * rewritten on remove or move.
   */
  protected void setPosition(int value) {
    this.position = value;
  }
}
