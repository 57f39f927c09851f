package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.IRefMember;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * 
 * Reference Member that is part of a parent reference and points to a single a column on a fact table or
 * the primary key of a referenced parent level.
 * 
 * Without a natural key member the parent key attribute refers to the surrogate key
 * of the parent level; otherwise it refers to the attribute of the natural key member.
 * 
 */
@OdiEntity
public class OdiRefMember extends AbstractRepositoryEntity implements IRefMember<OdiColumn> {
    private Integer internalId;
	
    @OdiOneToOneMapping(targetClass=OdiParentRef.class)
	private ValueHolderInterface parentRef = new ValueHolder();
	
    @OdiOneToOneMapping(targetClass=OdiNaturalKeyMember.class)
	private ValueHolderInterface naturalKeyMember = new ValueHolder();
	
    @OdiOneToOneMapping(owned=false, targetClass=OdiColumn.class)
	private ValueHolderInterface boundColumn = new ValueHolder();
	
    @OdiOneToOneMapping(owned=false, targetClass=OdiColumn.class)
	private ValueHolderInterface boundErrorColumn = new ValueHolder();
    
    @OdiOneToOneMapping(owned=false, targetClass=OdiColumn.class)
    private ValueHolderInterface boundStagingColumn = new ValueHolder();	
   	
    /**
     * Default Constructor 
     */
    @SuppressWarnings("unused")
    private OdiRefMember() {
    }

    /**
	 * Create a reference member associated to a natrual key member
	 * @param owningParentRef the parent ref that this reference member will belong to
	 * @param refNaturalKeyMember the natural key member that this reference member will be associated to
	 */
	public OdiRefMember(OdiParentRef owningParentRef, OdiNaturalKeyMember refNaturalKeyMember) {
		// The parent ref is set before addRefMember so its ownership check passes. If addRefMember
		// skips a duplicate, this member still points at the parent ref but is not in its list.
		parentRef.setValue(owningParentRef);
		naturalKeyMember.setValue(refNaturalKeyMember);
		if (owningParentRef != null) {
		    owningParentRef.addRefMember(this);
		}
	}

	/**
     * Gets the internal id of the refence member.
     */
    @Override
    public Serializable getInternalId() {
        return getRefMemberId();
    }

    /**
     * Gets the internal id of the refence member.
     */
    public Number getRefMemberId() {
        return internalId;
    }


    /**
     * Security is delegated through the parent ref to its owning level.
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        return getParentRef().getSecurityContainer();
    }


    /**
	 * Get the parent reference that this reference member is associated to
	 * @return parentRef
	 */
	@Override
	public OdiParentRef getParentRef() {
		return (OdiParentRef)parentRef.getValue();
	}
	
	/**
	 * Sets the parent reference that this reference member is associated to
	 * @param parentRef
	 */
	protected void setParentRef(OdiParentRef parentRef) {
		this.parentRef.setValue(parentRef);
	}
	
	/**
     * Get the natural key member that this reference member is associated
     * @return naturalKeyMember 
     */
    @Override
    public OdiNaturalKeyMember getNaturalKeyMember(){
        return (OdiNaturalKeyMember)naturalKeyMember.getValue();
    }
    
    /**
     * Sets the natural key member that this reference member is associated to
     * @param keyMember
     */
    public void setNaturalKeyMember(OdiNaturalKeyMember keyMember) {
        // Returns early when the same value is already set, so no uniqueness scan is done.
        if (keyMember != null && keyMember.equals(naturalKeyMember)) return;
        
        // Clearing to null skips the uniqueness scan, so several members can end up with a null
        // natural key through this setter.
        if (keyMember == null) {
            naturalKeyMember.setValue(null);
            return;
        }
        
        // Requires a parent ref. The loop works on a copy returned by getRefMembers.
        List<OdiRefMember> allMembers = getParentRef().getRefMembers();
        for (OdiRefMember refMember : allMembers) {
            // Skips itself so that re-setting its own natural key member is not treated as a
            // conflict.
            if (this.equals(refMember)) continue;
            
            if (keyMember.equals(refMember.getNaturalKeyMember())) {
                // Uniqueness rule: within one parent ref, each natural key member may be
                // referenced by only one ref member.
                throw new RuntimeException("Cannot set the natural key member to a value that is already used by another ref member owned by the same parent ref.");
            }
        }
        naturalKeyMember.setValue(keyMember);
    }

	/**
	 * Gets the table column on the fact table to which reference member is bound.
	 */
	@Override
	public OdiColumn getBoundColumn() {
        return (OdiColumn) boundColumn.getValue();
	}

	/**
	 * Sets the table column on the fact table to which reference member is bound.
	 */
	@Override
	public void setBoundColumn(OdiColumn col) {
        this.boundColumn.setValue(col);
	}

	/**
     * Gets the table column on the error fact table to which reference member is bound.
     */
	@Override
	public OdiColumn getBoundErrorColumn() {
        return (OdiColumn) boundErrorColumn.getValue();
	}

	/**
     * Set the table column on the error fact table to which reference member is bound.
     */
	@Override
	public void setBoundErrorColumn(OdiColumn col) {
        this.boundErrorColumn.setValue(col);
	}

    /**
     * Gets the table column on the staging table to which reference member is bound.
     */
    @Override
    public OdiColumn getBoundStagingColumn() {
        return (OdiColumn) boundStagingColumn.getValue();
    }

    /**
     * Set the table column on the staging table to which reference member is bound.
     */
    @Override
    public void setBoundStagingColumn(OdiColumn col) {
        this.boundStagingColumn.setValue(col);
    }
    
    
	@Override
	public String getDomainInterfaceType() {
	    return IRefMember.class.getName();
	}
	

    @Override
    public OdiLevelAttribute getParentKeyAttribute() {		    
		// A null natural key member means this member references the parent level's surrogate key.
		// That requires both the parent ref and its referenced parent level.
		if (getNaturalKeyMember() == null) {
			//Attribute is mapped to a surrogate key
			return getParentRef().getReferencedParentLevel().getSurrogateKeyAttribute();
		} else {
			//Attribute is mapped to a natural key member			
			return getNaturalKeyMember().getLevelAttribute();
		}		    
    }
    
    public void dump(StringBuffer buffer){
		buffer.append(OdiDimension.mDumpIndent + "RefMember:\n");		
		OdiDimension.incIndent();
		// The parent ref may be absent here, so it is printed as "null" rather than failing.
		buffer.append(OdiDimension.mDumpIndent + "Owning Parent Ref: " + (getParentRef() == null ? "null" : getParentRef().getName() ) + "\n");
		buffer.append(OdiDimension.mDumpIndent +  (getNaturalKeyMember() == null ? "null" : getNaturalKeyMember().toString() ) + "\n");				
		buffer.append(OdiDimension.mDumpIndent + "Bound column: " + (getBoundColumn() == null? "" : getBoundColumn().getQualifiedName()) + "\n");
		OdiDimension.decIndent();

	}    
    
	/**
	 * @return String of the parent ref
	 */
	@Override
	public String toString() {
	    // Requires a parent ref. For example, a parent ref named "PR" with no natural key member
	    // gives "PR_SKEY".
	    return getParentRef().getName() + (getNaturalKeyMember() == null ? "_SKEY" : "_" + getNaturalKeyMember().toString()); 
	}
}
