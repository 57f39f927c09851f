package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.List;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A natural key member is member of a levels natural key. Its actaully associated to a level attribute, which
 * should be part of the application key
 */
@OdiEntity
public class OdiNaturalKeyMember extends AbstractRepositoryEntity implements INaturalKeyMember<OdiLevelAttribute> {
	private Integer internalId;
	
    /**
     * Both links use the default mapping and point to the owning level and to the referenced
     * attribute.
     */
    @OdiOneToOneMapping(targetClass=OdiLevel.class)
	private ValueHolderInterface level = new ValueHolder();
	
    @OdiOneToOneMapping(targetClass=OdiLevelAttribute.class)
	private ValueHolderInterface refAttribute = new ValueHolder();

    int position = 0;
	
	/**
	 * Default Constructor
	 */
	@SuppressWarnings("unused")
    private OdiNaturalKeyMember(){}
	
	/**
	 * Constructor that creates  new Natural Key Member. 
	 * 
	 * The user must associate it to a level attribute.
	 * 
	 * @param owningLevel The level that this member will belong to
	 */
	public OdiNaturalKeyMember(OdiLevel owningLevel){
		// The level is set before the availability check. If the check throws, the member is never
		// added to the level.
		level.setValue(owningLevel);
		boolean hasAttribute = true;
		// Attributes already used by existing natural key members are removed from this list, so
		// whatever remains is still free to use. This constructor does not pick one, and the
		// caller must still call setLevelAttribute.
		List<OdiLevelAttribute> availableAttrs = owningLevel.getLevelAttributes();
		List<OdiNaturalKeyMember> naturalMems = owningLevel.getNaturalKeyMembers();
		// Get List of attributes not used as natural key members
		for(OdiNaturalKeyMember naturalMem : naturalMems){
			for(OdiLevelAttribute attr : availableAttrs){
				if(attr.equals(naturalMem.getLevelAttribute())){
					availableAttrs.remove(attr);
					break;
				}
			}
		}
		// Fails when every attribute is already used. For example, 3 attributes and 3 natural key
		// members leave none free.
		if(availableAttrs.isEmpty()){
		    hasAttribute = false;
		}
		if (!hasAttribute){
		    throw new DomainRuntimeException(Messages.ERR_NO_ATTR_AS_NATURAL_KEY_MEM);
		}
		
		// Registration comes last, so a member is only added to the level after the check
		// succeeds.
		owningLevel.addNaturalKeyMember(this);
	}
	
	/**
	 * New Natural Key Member is created and assoicated to a level attribute
	 * @param owningLevel The level that this member will belong to
	 * @param refAttr The attribute that this natrual key member is associated to
	 */
	public OdiNaturalKeyMember(OdiLevel owningLevel, OdiLevelAttribute refAttr ){
		level.setValue(owningLevel);
		refAttribute.setValue(refAttr);
		// This constructor does no availability check. The caller must ensure refAttr belongs to
		// owningLevel and is not already used.
		owningLevel.addNaturalKeyMember(this);
	}
	
	/**
	 * Gets the internal id of the natural key member.
	 */
	@Override
	public Serializable getInternalId() {
	    return getNaturalKeyMemberId();
	}

	
	/**
     * Gets the internal id of the natural key member.
     */
    public Number getNaturalKeyMemberId() {
        return internalId;
    }


    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Security is delegated through the owning level, which must be set.
        return getLevel().getSecurityContainer();
    }


    /**
	 * Get the level attribute that this natural key member is associated to
	 * @return levelAttribute
	 */
	@Override
	public OdiLevelAttribute getLevelAttribute(){
		return (OdiLevelAttribute)refAttribute.getValue();
	}
	
	/**
	 * Add a reference to the level attribute that this natural key member is associated to
	 * @param levelAttr
	 */
	public void setLevelAttribute(OdiLevelAttribute levelAttr){
		this.refAttribute.setValue(levelAttr);
	}
	
	/**
	 * Get the level that this natrual key member belongs to
	 * @return level
	 */
	@Override
	public OdiLevel getLevel(){
		return (OdiLevel)level.getValue();
	}
	
	/**
	 * Sets the level that this natrual key member belongs to
	 * @param owningLevel
	 */
	protected void setLevel(OdiLevel owningLevel){
		level.setValue(owningLevel);
	}

    /**
     * Gets ordinal position of the member.
     */
    @Override
    public int getPosition() {
        return position;
    }

    /**
     * Sets ordinal position of the member.
     */
    @Override
    public void setPosition(int value) {
        this.position = value;
    }

    @Override
    public String getDomainInterfaceType() {
        return INaturalKeyMember.class.getName();
    }
    
	
	public void dump(StringBuffer buffer){
		buffer.append(OdiDimension.mDumpIndent + "Application Key Member\n");
        OdiDimension.incIndent();
        // Requires the level attribute to be set. A member created by the one-argument constructor
        // that was never assigned an attribute fails here.
        buffer.append(OdiDimension.mDumpIndent + "Referenced LevelAttribute: " + getLevelAttribute().getName() + "\n");
        OdiDimension.decIndent();
	}

	@Override
	public String toString() {
		// Requires both the attribute and its level to be present.
		return "Application Key Member: " + getLevelAttribute().getLevel().getName() + "." + getLevelAttribute().getName();
	}
}
