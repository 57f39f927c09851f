package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.IHierarchy;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToManyMapping;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A hierarchy belongs to one dimension and owns an ordered set of hierarchy members. Each member's
 * position gives its order, numbered from 0.
 */
@OdiEntity
public class OdiHierarchy extends AbstractRepositoryEntity implements
    IHierarchy<OdiLevel, OdiHierarchyMember> {

  private String name;
  private String description;
  private Integer internalId;

  // owning dimension, held in a value holder
  @OdiOneToOneMapping(targetClass = OdiDimension.class)
  private ValueHolderInterface dimension = new ValueHolder();

  // mapped bi-directionally with OdiHierarchyMember.hierarchy
  @OdiOneToManyMapping(owned = true, mappedBy = "hierarchy")
  private List<OdiHierarchyMember> hierMembers = new ArrayList<>();

  // property controlled by the table and access methods
  private boolean isDefaultHierarchy;
  
  private int position;

  // disabled constructor
  private OdiHierarchy() {}

  /**
   * Setting the dimension first and then registering with it links both sides. A null dimension
   * leaves the hierarchy unattached.
   */
  public OdiHierarchy(OdiDimension owningDimension, String hierName) {
    this.name = hierName;
    this.dimension.setValue(owningDimension);
    
    if (owningDimension != null) {
      owningDimension.addHierarchy(this);
    }
    
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return this.name;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setName(String name) {
    this.name = name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDescription(String desc) {
    this.description = desc;
  }

  /**
   * Returns the description associated with this hierarchy.
   * @return the description associated with this hierarchy.
   */
  @Override
  public String getDescription() {
    return this.description;
  }

  /* (non-Javadoc)
   * @see oracle.odi.domain.IOdiEntity#getInternalId()
   */
  @Override
  public Serializable getInternalId() {
    return getHierarchyId();
  }

  /**
   * Returns the internal ID for this Hierarchy object.
   * @return the internal ID for this Hierarchy object.
   */
  public Number getHierarchyId() {
    return this.internalId;
  }

  /* (non-Javadoc)
 * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
 */
@Override
public IRepositoryEntity getSecurityContainer() {
    // Security is delegated to the owning dimension, so this returns null while the hierarchy is
    // unattached.
    return this.getDimension();
}

/**
   * Returns the dimension owning this hierarchy.
   * @return the dimension owning this hierarchy.
   */
  @Override
  public OdiDimension getDimension() {
    return (OdiDimension) this.dimension.getValue();
  }
  
  @Override
  public void setPosition(int value) {
    this.position = value;
  }

  @Override
  public int getPosition() {
    return position;
  }

  /**
   * Return true if this hierarchy is the default one for this dimension.
   * @return true if it is the default hierarchy, false otherwise.
   */
  @Override
  public boolean isDefaultHierarchy() {
    return isDefaultHierarchy;
  }

  /**
   * Set if this hierarchy is the default hierarchy for the owning Dimension. If true,
   * the owning Dimension is asked to make this hierarchy its default hierarchy.
   * Otherwise if false then this hierarchy is no longer the default
   * for the owning Dimension.
   */
  public void setIsDefaultHierarchy(boolean value) {
    // A true value is routed through the dimension, so the dimension can decide which hierarchy is
    // the default. A false value only clears the local flag. A true value needs a non-null
    // dimension.
    if (value) {
      getDimension().setDefaultHierarchy(this);
    } else {
      internalSetIsDefaultHierarchy(false);
    }
  }

  protected void internalSetIsDefaultHierarchy(boolean value) {
    this.isDefaultHierarchy = value;
  }

  /**
   * This method sets the owning dimension for this hierarchy. The dimension is not completely
   * linked until its hierarchy collection is updated.
   * @param owningDimension the owning dimension
   */
  protected void setDimension(OdiDimension owningDimension) {
    // This sets only this side of the link. The dimension's hierarchy collection must be updated
    // separately.
    this.dimension.setValue(owningDimension);
  }
  
  @Override
  public List<OdiHierarchyMember> getHierarchyMembers() {
    List<OdiHierarchyMember> result = new ArrayList<>();
    
    result.addAll(this.hierMembers);
    
    return result;
  }

  @Override
  public List<OdiHierarchyMember> getHierarchyMembersOrderedByPosition() {
    List<OdiHierarchyMember> result = new ArrayList<OdiHierarchyMember>();
    
    result.addAll(hierMembers);
    
    // Sorting by position is stable, so members with equal positions keep their list order.
    Collections.sort(result, new Comparator<OdiHierarchyMember>() {

      @Override
      public int compare(OdiHierarchyMember o1, OdiHierarchyMember o2) {
        Integer minVal1 = Integer.valueOf(o1.getPosition());
        Integer minVal2 = Integer.valueOf(o2.getPosition());
        
        return minVal1.compareTo(minVal2);
      }});
    
    return result;
  }

  /**
   * The result starts with the root ancestors and ends with the bottom member.
   */
  @Override
  public List<OdiHierarchyMember> getHierarchyMembersOrderedForLoading() {
    // descendents follow ascendents
    Map<OdiLevel, OdiHierarchyMember> memberMap = new LinkedHashMap<>();
    // Members are keyed by level. If two members share a level, the later one replaces the earlier
    // one in this map.
    for (OdiHierarchyMember hierMember : hierMembers) {
      memberMap.put(hierMember.getLevel(), hierMember);
    }

    // build new sorted list containing sorted from lowest leaves
    // move ascendent hierarchyMembers to the head
    List<OdiHierarchyMember> sortedHierMembers =
        new ArrayList<>(hierMembers);
    
    if (sortedHierMembers.isEmpty()) {
      return sortedHierMembers;
    }

    // Removing every member that is referenced as a parent leaves the leaf members. The first leaf
    // then seeds the walk up the chain.
    for (OdiHierarchyMember hierMember : hierMembers) {
      OdiParentRef pRef = hierMember.getParentRef();

      if (pRef != null) {
        OdiLevel parentLevel = pRef.getReferencedParentLevel();
        sortedHierMembers.remove(memberMap.get(parentLevel));
      }
    }

    // walk up the parent chain from the first remaining member,
    // putting each parent at the head of the list
    OdiHierarchyMember currentMember = sortedHierMembers.get(0);
    // Each parent is prepended, so for a chain A <- B <- C with C as the leaf the result is [A, B,
    // C] plus any other leaves. A parent level with no member in this hierarchy stops the loop.
    while (true) {
      OdiParentRef pRef = currentMember.getParentRef();
      if (pRef == null) {
        break;
      }
      OdiLevel parentLevel = pRef.getReferencedParentLevel();
      OdiHierarchyMember parentMember = memberMap.get(parentLevel);
      if (parentMember == null) {
        break;
      }
      sortedHierMembers.add(0, parentMember);
      currentMember = parentMember;
    }
    
    
    return sortedHierMembers;
  }

  /**
   * Returns the collection of participating levels for this hierarchy based on the
   * levels of the hierarchy members defined.
   * @return the collection of participating levels for this hierarchy based on the
   *           levels of the hierarchy members defined.
   */
  protected List<OdiLevel> getParticipatingLevels() {
    List<OdiLevel> result = new ArrayList<>();

    for (OdiHierarchyMember hierMem : hierMembers) {
      result.add(hierMem.getLevel());
    }

    return result;
  }

  public void addHierarchyMember(OdiHierarchyMember member) {
    if (hierMembers.contains(member)) {
      return;
    }

    // member.hierarchy relationship is bi-directional
    hierMembers.add(member);
    member.setHierarchy(this);
    // The member gets one more than the highest existing position. For example, positions {0, 1,
    // 4} give 5.
    member.setPosition(getNextHierMemberIndex());
  }

  /**
   * This returns 0 when the list is empty. The new member is already in the list here, so its own
   * position is also counted.
   */
  private int getNextHierMemberIndex() {
    int result = 0;
    for (OdiHierarchyMember hm : hierMembers) {
      if (hm.getPosition() >= result) {
        result = hm.getPosition() + 1;
      }
    }

    return result;
  }

  /**
   * Removes a HierarchyMember from the list of HierarchyMembers.
   * @param member the HierarchyMember to be removed from this Hierarchy.
   */
  @Override
  public void removeHierarchyMember(OdiHierarchyMember member) {

    hierMembers.remove(member);

    // Need renumbering when levels were removed
    renumberHierarchyMembers();
  }

  private void renumberHierarchyMembers() {
    int index = 0;

    for (OdiHierarchyMember member : getHierarchyMembersOrderedByPosition()) {
      member.setPosition(index++);
    }
  }

  /**
   * Finds the HierarchyMember for the given level.
   * @param level the Level for which the HierarchyMember should be retrieved
   * @return the found HierarchyMember, or null if there is none
   */
  @Override
  public OdiHierarchyMember findHierarchyMember(OdiLevel level) {
    OdiHierarchyMember result = null;

    for (OdiHierarchyMember member : hierMembers) {
      // The first member whose level equals the given one is returned. A member with a null level
      // throws here.
      if (member.getLevel().equals(level)) {
        result = member;
        break;
      }
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void moveHierarchyMemberAfter(OdiHierarchyMember hierMember,
      OdiHierarchyMember afterHierMember) {
    // The list is rebuilt from position order and then renumbered from 0. A null after-member puts
    // the moved member first.
    List<OdiHierarchyMember> hierMembers = getHierarchyMembersOrderedByPosition();
    List<OdiHierarchyMember> hierMembers2 = new ArrayList<OdiHierarchyMember>();

    if (afterHierMember == null) {
      hierMembers2.add(hierMember);
    }

    String afterHierMemberName =
        (afterHierMember == null) ? "" : afterHierMember.getLevel().getName();

    for (OdiHierarchyMember hm : hierMembers) {
      // the moved member is only placed at its new position
      if (hm == hierMember) {
        continue;
      }
      hierMembers2.add(hm);

      // The match is by level name, not by identity, so the moved member is inserted after each
      // member whose level has that name. With a null after-member, the empty name is compared
      // against level names.
      if (hm.getLevel().getName().equals(afterHierMemberName) && hierMember != null) {
        hierMembers2.add(hierMember);
      }
    }

    int hmIndex = 0;

    for (OdiHierarchyMember hm : hierMembers2) {
      hm.setPosition(hmIndex++);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void moveHierarchyMemberBefore(OdiHierarchyMember hierMember,
      OdiHierarchyMember beforeHierMember) {
    List<OdiHierarchyMember> hierMembers = getHierarchyMembersOrderedByPosition();
    List<OdiHierarchyMember> hierMembers2 = new ArrayList<OdiHierarchyMember>();

    String beforeHierMemberName =
        (beforeHierMember == null) ? "" : beforeHierMember.getLevel().getName();

    for (OdiHierarchyMember hm : hierMembers) {
      // the moved member is only placed at its new position
      if (hm == hierMember) {
        continue;
      }
      // The moved member is inserted just before the first member, or any member, whose level name
      // matches. A null before-member puts it last.
      if (hm.getLevel().getName().equals(beforeHierMemberName) && hierMember != null) {
        hierMembers2.add(hierMember);
      }

      hierMembers2.add(hm);
    }

    if (beforeHierMember == null) {
      hierMembers2.add(hierMember);
    }

    int hmIndex = 0;

    for (OdiHierarchyMember hm : hierMembers2) {
      hm.setPosition(hmIndex++);
    }
  }

  /**
   * This writes indented text using a shared indent counter on OdiDimension. The increment and
   * decrement must stay paired.
   */
  public void dump(StringBuffer buffer) {
    buffer.append(OdiDimension.mDumpIndent + "Hierarchy " + getName() + "\n");
    OdiDimension.incIndent();
    buffer.append(OdiDimension.mDumpIndent +
        "Description: " + ((getDescription() == null) ? "" : getDescription()) +
        "\n");
    buffer.append(OdiDimension.mDumpIndent +
        "Is default hierarchy: " +
        isDefaultHierarchy() +
        "\n");
    // Dump hierarchy members
    for (OdiHierarchyMember hierMember : getHierarchyMembersOrderedByPosition()) {
      hierMember.dump(buffer);
    }
    OdiDimension.decIndent();
  }

  @Override
  public String getDomainInterfaceType() {
    return IHierarchy.class.getName();
  }

  @Override
  public String getQualifiedName() {
    // This throws if the hierarchy has no owning dimension.
    return getDimension().getQualifiedName() + "." + getName();
  }
}
