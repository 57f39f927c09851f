package oracle.odi.domain.adapter.dimensional;

import java.util.List;

import oracle.odi.domain.adapter.IModelObject;

/**
 * A hierarchy rolls up and drills down the levels.
 * 
 * <p>
 * A hierarchy is fully defined by a sequence of its hierarchy members. Each hierarchy member
 * represents a level and defines a parent reference, which is a reference on a parent (or grand
 * parent) level. The first hierarchy member of the hierarchy (at position 1) cannot have a parent
 * reference (it represents the top of the hierarchy). By default all hierarchies have a default
 * name (optional based on the dimension settings).
 * </p>
 * 
 */
public interface IHierarchy<L extends ILevel, M extends IHierarchyMember> extends IModelObject {

    public String getName();

    public void setName(String name);

    public void setDescription(String description);

    public String getDescription();

    public IDimension getDimension();

    /**
     * Position orders hierarchies within the dimension. IDimension.moveHierarchyAfter is the other
     * way to change it.
     */
    public void setPosition(int position);

    public int getPosition();

    /**
     * When true, IDimension.removeHierarchy refuses to remove this hierarchy.
     */
    public boolean isDefaultHierarchy();

    /**
     * The three member lists below hold the same members: this one in no stated order, the next by
     * position, and the last in loading order. The member at position 1 is the top and has no
     * parent reference.
     */
    public List<M> getHierarchyMembers();

    public List<M> getHierarchyMembersOrderedByPosition();

    public List<M> getHierarchyMembersOrderedForLoading();

    /**
     * Move a hierarchy member in a hierarchy after an anchor. The anchor is used the same way as in
     * the core framework for moving objects.
     * 
     * 
     * @param member A member to be moved after the {@code anchor}.
     * 
     * @param anchor The anchor where the {@code member} should be moved.
     */
    public void moveHierarchyMemberAfter(M member, M anchor);

    /**
     * Move a hierarchy member in a hierarchy before an anchor. The anchor is used the same way as
     * in the core framework for moving objects.
     * 
     * 
     * @param member A member to be moved before the {@code anchor}.
     * 
     * @param anchor The anchor where the {@code member} should be moved.
     */
    public void moveHierarchyMemberBefore(M member, M anchor);

    public void removeHierarchyMember(M hierMember);

    /**
     * Looks members up by level rather than by name, since each member represents one level.
     */
    public IHierarchyMember findHierarchyMember(L level);

}
