package oracle.odi.domain.mapping.physical;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;

import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.PropertyOwner;

/**
 * <p>An execution unit group indicates that the individual execution units are generated together. The execution units
 * within a group must not depend on each other.</p>
 * 
 */
@Entity
public class ExecutionUnitGroup extends PropertyOwner
{

    /** Maximum length for the execution unit group name */
    public static final int NAME_MAX_LENGTH = 128;

    /** The owner Map Physical Design */
    private MapPhysicalDesign mOwner;

    /** Execution units that belong to this group */
    @OneToMany(mappedBy = "mExecutionUnitGroup")
    private List<ExecutionUnit> mExecutionUnits = new ArrayList<ExecutionUnit>();

    /** Empty Constructor */
    private ExecutionUnitGroup()
    {
        super();
    }

    /**
     * Constructor for the execution unit group
     * 
     * @param owner the owning physical design of the execution unit group
     * @param proposedName a proposed unique name for the execution unit group
     * @throws MappingException
     */
    protected ExecutionUnitGroup(MapPhysicalDesign owner, String proposedName) throws MappingException
    {
        // The owner generates the unique name before the superclass stores it, so the proposed
        // name may come back altered with no collision error.
        super(owner, owner.generateUniqueExecutionUnitGroupName(proposedName));
        // Registers with the owner before mOwner is set, so anything the owner calls back on this
        // group during registration sees a null physical design.
        owner.addExecutionUnitGroup(this);
        mOwner = owner;
    }

    /**
     * Adds an execution unit to the group, removing it from its previous group if any.
     * 
     * @param executionUnit Execution unit to be added.
     */
    public void addExecutionUnit(ExecutionUnit executionUnit)
    {
        // Adding a unit already in this group is a no-op for membership, but the group is still
        // re-registered with its design below.
        if (!mExecutionUnits.contains(executionUnit))
        {
            ExecutionUnitGroup group = executionUnit.getExecutionUnitGroup();
            if (group != null)
            {
                // Removing from the old group first keeps a unit in at most one group; if that
                // leaves the old group empty, it drops out of its physical design.
                group.removeExecutionUnit(executionUnit);
            }
            this.mExecutionUnits.add(executionUnit);
            executionUnit.setExecutionUnitGroup(this);
        }
        // Re-adds the group to its design on every call, which revives a group that an earlier
        // removal of its last unit had taken out of the design.
        getPhysicalDesign().addExecutionUnitGroup(this);
    }

    /*
     * Checks to see if any of the proposed execution unit to add conflicts with any current execution units. The assumed use
     * is before an execution unit is added to the group it is checked first
     * 
     * @param exUnit Proposed execution unit to add
     * 
     * @throws MappingException
     */
    public boolean isProposedAddExecutionUnitValid(ExecutionUnit exUnit) throws MappingException
    {
        // Dependency is checked in both directions because units in one group are generated
        // together and must not depend on each other; an empty group accepts any unit.
        for (ExecutionUnit groupExUnit : mExecutionUnits)
        {
            if (groupExUnit.isDependentOn(exUnit))
            {
                return false;
            }
            if (exUnit.isDependentOn(groupExUnit))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the execution unit from this group.
     * 
     * If the execution unit belongs to this group, it will also set the execution unit group of the execution unit to null.
     * If the group becomes empty, it is removed from its physical design.
     * 
     * @param executionUnit Execution unit to be removed
     */
    public void removeExecutionUnit(ExecutionUnit executionUnit)
    {
        ExecutionUnitGroup group = executionUnit.getExecutionUnitGroup();
        mExecutionUnits.remove(executionUnit);
        // Only clears the unit's back-reference when it points at this group, so removing a unit
        // that has already moved elsewhere leaves its new group intact.
        if ((group != null) && group.equals(this))
        {
            executionUnit.setExecutionUnitGroup(null);
        }
        // The group is dropped from its design whenever it ends up empty, even if the unit was
        // never a member.
        if (mExecutionUnits.size() == 0)
        {
            getPhysicalDesign().removeExecutionUnitGroup(this);
        }
    }

    /**
     * Internal method to remove all execution units from the group
     */
    protected void internalRemoveAllExecutionUnits()
    {
        // Back-references are cleared before the list is emptied; unlike removeExecutionUnit this
        // never detaches the group from its design.
        for (ExecutionUnit ex : mExecutionUnits)
        {
            ex.setExecutionUnitGroup(null);
        }

        mExecutionUnits.clear();
    }

    /**
     * Gets the Deployment Spec for this execution unit group
     * 
     * @return DeploymentSpec
     */
    public DeploymentSpec getDeploymentSpec()
    {
        return DeploymentSpec.getDeploymentSpec(getPhysicalDesign());
    }

    /**
     * Gets the physical design that owns this execution unit group
     */
    public MapPhysicalDesign getPhysicalDesign()
    {
        return this.mOwner;
    }

    /**
     * Sets the Map Physical Design that owns this ExecutionUnitGroup
     * 
     * @param spec
     */
    protected void setPhysicalDesign(MapPhysicalDesign spec)
    {
        mOwner = spec;
        // A null owner means the group is being detached, so the name is switched to its
        // post-delete form.
        if (spec == null)
        {
            super.internalSetNameAfterDelete();
        }
    }

    /**
     * Gets a copy of the list of execution units in this group
     * 
     * @return List of ExecutionUnit contained in the group
     */
    public List<ExecutionUnit> getExecutionUnits()
    {
        // Returns a copy so callers cannot change membership without keeping the units'
        // back-references in step.
        List<ExecutionUnit> results = new ArrayList<ExecutionUnit>();
        results.addAll(this.mExecutionUnits);
        return results;
    }

    /**
     * Indicates whether the specified execution unit is in this group
     * 
     * @param executionUnit
     */
    public boolean containsExecutionUnit(ExecutionUnit executionUnit)
    {
        return mExecutionUnits.contains(executionUnit);
    }

    @Override
    public IRoot getOwner()
    {
        return mOwner;
    }

    @Override
    public String getDisplayableTypeName()
    {
        return MappingUtils.getTranslatedString("Mapping_Execution_Unit_Group");
    }

    @Override
    public void setName(String newName) throws MappingException
    {
        super.checkName(newName, NAME_MAX_LENGTH);

        // Check that the name is not colliding with another
        // execution unit group
        ExecutionUnitGroup seg = getPhysicalDesign().findExecutionUnitGroup(newName);

        // Finding this same group under the new name is not a collision, so renaming to the
        // current name is allowed.
        if (seg != null && !seg.equals(this))
        {
            throw new MapComponentException("MappingObject.Duplicate_Err", newName, getPhysicalDesign().getDisplayableTypeName(), getPhysicalDesign().getName());
        }

        super.setName(newName);
    }

    @Override
    public String getQualifiedName()
    {
        return this.getPhysicalDesign().getQualifiedName() + ".ExecutionUnitGroup:" + this.getName();
    }

}
