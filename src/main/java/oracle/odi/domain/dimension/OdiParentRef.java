package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToManyMapping;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Parent Reference of a level, holds information about 
 * the relationship between the level and the referenced parent level
 * 
 * Parent reference is defined by what the parent level ref members are
 * and by what are the level ref members that form the mapping to it.
 */
@OdiEntity
public class OdiParentRef extends AbstractRepositoryEntity
    implements IParentRef<OdiLevel, OdiRefMember, OdiParentRef.SCD2ParentRefType> {
	
    private String name;
    private String description;
    private Integer internalId;

	public static enum SCD2ParentRefType {
	    NONE, SCD2_TRIGGER
	}
    
    @OdiOneToOneMapping(targetClass=OdiLevel.class)
    private ValueHolderInterface level = new ValueHolder();
    
    @OdiOneToOneMapping(targetClass=OdiLevel.class)
    private ValueHolderInterface parentLevel = new ValueHolder();
	
    /**
     * The ref members are owned by this parent ref and mapped back through their parentRef field.
     */
    @OdiOneToManyMapping(owned=true, mappedBy = "parentRef")
    private List<OdiRefMember> refMembers = new ArrayList<OdiRefMember>();
	
	/**
	 * New parent refs start as NONE until setParentRefSCD2Type is called.
	 */
	SCD2ParentRefType parentRefScd2Type = SCD2ParentRefType.NONE;
	
    /**
     * Default Constructor 
     */
    @SuppressWarnings("unused")
    private OdiParentRef() {
    }
		
	/**
	 * Creates a new Parent reference instance.
	 * The parent reference will be linked to a level (the owning level).
	 * The parent reference will also be linked to the parent level.
	 * The parent reference name within the owning level is specified.
	 * 
	 * @param owningLevel Owning level.
     * @param parentRefName Name of the parent reference unique within the owning level.
     * @param refParentLevel referenced parent level.
	 */
	public OdiParentRef(OdiLevel owningLevel, String parentRefName, OdiLevel refParentLevel) {
        this.name = parentRefName;     
        this.level.setValue(owningLevel);           
        parentLevel.setValue(refParentLevel);
        // A null owning level is allowed, but then the parent ref is not registered anywhere.
        if (owningLevel != null) {
            owningLevel.addParentRef(this);
        }        
        // Must run after the parent level is set, since ref members are derived from it.
        initializeRefMembers();
	}
	
	/**
     * Creates a new Parent reference instance.
     * The parent reference will be linked to a level (the owning level).
     * The parent reference will not be linked to any parent level initially.
     * The parent reference name within the owning level is specified.
     * 
     * @param owningLevel Owning level.
     * @param parentRefName Name of the parent reference unique within the owning level.
     */
	public OdiParentRef(OdiLevel owningLevel, String parentRefName) {
        this.name = parentRefName;     
        this.level.setValue(owningLevel);
        parentLevel.setValue(null);
      	if (owningLevel != null) {
            owningLevel.addParentRef(this);
        }
		initializeRefMembers();
	}
	
	
    /**
	 * Get the name of the parent reference.
	 */
	@Override
	public String getName() {
		return name;
	}	
	
    /**
	 * Set the name of the parent reference.
	 */
	@Override
	public void setName(String name) {
        this.name = name;
	}
	  
	/**
	 * Set the description of this parent reference.
	 */
	@Override
	public void setDescription(String desc) {
        this.description = desc;
	}
	
    /**
     * Get the description of this parent reference.
     */
	@Override
	public String getDescription() {
	    return description;
	}

    @Override
    public Serializable getInternalId() {
        return getParentRefId();
    }


    /**
     * Gets the internal id of the parent reference.
     */
    public Number getParentRefId() {
        return internalId;
    }


    @Override
    public IRepositoryEntity getSecurityContainer() {
        return getLevel().getSecurityContainer();
    }


    //Create all the reference members according to the PK' of the reference to the parent level.
	private void initializeRefMembers(){
		int index = 0;
		
		//If no parent level than no ref members to create.
		if (parentLevel.getValue() == null) return;	    	    		
            
		//Clear all existing ref attributes (we will recreate them)
		refMembers.clear();
		
		// A surrogate key yields exactly one member with a null natural key. Otherwise one member
		// is created per parent natural key member: two natural key members give two ref members.
		if (getReferencedParentLevel().getSurrogateKeyAttribute() != null) {
			//Parent level supports surrogate key so reference it through a single member
		    new OdiRefMember(this, null);
		} else {
			//Parent level does not have a surrogate key, get the parent level natural key			    
	        List<OdiNaturalKeyMember> parentNaturalKeyMembers = getReferencedParentLevel().getNaturalKeyMembers();		        
	        for (OdiNaturalKeyMember parentAppKeyMember: parentNaturalKeyMembers) {
	           //Create the reference attribute.
	            new OdiRefMember(this, parentAppKeyMember);
	        }
		}
	}
	
	/**
	 * Method to associate a new ref member to this parent reference.
	 * 
	 * @param member The ref member that should be added to parent reference. 
	 */
	public void addRefMember(OdiRefMember member){
		// A member that already belongs to another parent ref is rejected. Members with no parent
		// ref, or with this one, are accepted.
		if (member.getParentRef() != null && !this.equals(member.getParentRef())) {
			throw new IllegalArgumentException("Cannot add a ref member that is owned by a different parent ref.");
		}
		if (refMembers.contains(member)){
			return;
		}
		
		// look for existance of member natural key member
		for (OdiRefMember m : refMembers) {
			if (m.getNaturalKeyMember() != null &&
					m.getNaturalKeyMember().equals(member.getNaturalKeyMember())) {
				return;
			}
			
			if (m.getNaturalKeyMember() == null && member.getNaturalKeyMember() == null) {
				return;
			}
		}
				
		// The member is linked back to this parent ref before it is stored, keeping both sides
		// consistent.
		member.setParentRef(this);
		refMembers.add(member);
	}
	
	/**
	 * Method to remove a reference member from this parent reference.
	 * 
	 * @param member The ref member to remove.
	 */
	public void removeRefMember(OdiRefMember member){
		refMembers.remove(member);
	}
	
	/**
	 * Gets a list of refMembers associated to the parent reference.
	 * 
	 * @return List of ref members.
	 */
	@Override
	public List<OdiRefMember> getRefMembers(){	
	    //Return a copy so that callers cannot modify the underlying list.
	    List<OdiRefMember> result = new ArrayList<OdiRefMember>();
	    // Changes to the returned list do not affect this parent ref. Use addRefMember or
	    // removeRefMember instead.
	    result.addAll(refMembers);        
		return result;
	}
	
    @Override
    public OdiRefMember findRefMember(INaturalKeyMember<?> natKeyMem) {
        // A null natural key member never matches, including the surrogate key member.
        if (natKeyMem == null) return null;
        
        for (OdiRefMember refMember : refMembers) {
            if (natKeyMem.equals(refMember.getNaturalKeyMember())) {
                return refMember;
            }
        }
        return null;
    }


    /**
	 * Returns the level that owns this parent reference.
	 */
	@Override
	public OdiLevel getLevel() {
		return (OdiLevel)level.getValue();
	}
	
	/**
     * Sets the level that owns this parent reference.
     */
    protected void setLevel(OdiLevel owningLevel) {
        level.setValue(owningLevel);
    }

    /**
	 * @return the Level that is referenced by this parent ref link.
	 */
	@Override
	public OdiLevel getReferencedParentLevel() {
		return (OdiLevel)parentLevel.getValue();
	}

	/**
	 * Sets the level that is referenced by the parent reference.
	 * 
	 * @param lev
	 */
	@Override
	public void setReferencedParentLevel(OdiLevel lev) {
	    // Members are rebuilt only when a non-null, different level is given. Setting the same
	    // level keeps the existing members and their column bindings. Setting null clears the link
	    // but leaves the members in place.
	    boolean isNewParentLevel = (lev != null && !lev.equals(parentLevel.getValue()));
	    
		parentLevel.setValue(lev);

		if (isNewParentLevel) {
		    initializeRefMembers();
		}
	}

	@Override
	public String toString() {
	    // Prints "null" for missing levels so toString works on partially built refs.
	    String owningLevelName = "null";
	    if (getLevel() != null) {
	        owningLevelName = getLevel().getName();
	    }
	    
	    String parentOwningLevelName = "null";
	    if (getReferencedParentLevel() != null) {
	        parentOwningLevelName = getReferencedParentLevel().getName();
	    }
	    
	    return "ParentRef: " + getName() + " " + owningLevelName + "->" + parentOwningLevelName;
	}


	/**
     * Returns the SCD2 Type of the parent reference.
     */
    @Override
    public SCD2ParentRefType getParentRefSCD2Type() {
        return this.parentRefScd2Type;
    }


    /**
     * Sets the SCD2 Type of the parent reference.
     */
    public void setParentRefSCD2Type(SCD2ParentRefType type) {
        this.parentRefScd2Type = type;
    }

	
	
	/**
	 * Dumps itself and all sub-elements into string buffer.
	 * 
	 * @param buffer
	 */
	protected void dump(StringBuffer buffer){
		buffer.append(OdiDimension.mDumpIndent + "ParentRef: " + getName() + "\n");
		OdiDimension.incIndent();
		buffer.append(OdiDimension.mDumpIndent + "Description: " + (getDescription() == null ? "" : getDescription()) + "\n");
		buffer.append(OdiDimension.mDumpIndent + "Owning Level: " + (getLevel() == null ? "null" : getLevel().getName() ) + "\n");
		buffer.append(OdiDimension.mDumpIndent + "ParentRef SCD2 Type: " + getParentRefSCD2Type() + "\n");
		
		for(OdiRefMember refMember : refMembers){
			refMember.dump(buffer);
		}
		OdiDimension.decIndent();
	}
	
    @Override
    public String getDomainInterfaceType() {
        return IParentRef.class.getName();
    }

    @Override
    public String getQualifiedName() {
        // Requires an owning level.
        return getLevel().getQualifiedName() + "." + getName();
    }
}
