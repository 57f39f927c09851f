/*
 * Models one level of a dimension: its named, position-ordered attributes, the natural key members
 * chosen from those attributes, parent refs to higher levels, and three bound data stores. The
 * owning dimension is held in a lazily loaded value holder and is consulted by most operations.
 * Changes to natural key members are pushed into the ref members of every parent ref in the
 * dimension that points at this level, and clearing or rebinding stores asks DimensionHelper to
 * reset column bindings. The SCD2 setters keep at most one attribute per role for start date, end
 * date and current flag, while any number may be triggers.
 */
package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.odi.core.service.dimension.DimensionHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToManyMapping;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@OdiEntity
public class OdiLevel extends AbstractRepositoryEntity 
    implements ILevel<OdiLevelAttribute, OdiParentRef,OdiDataStore,OdiNaturalKeyMember>
{
    /**
     * Set unchecked by the constructors; only setName enforces the non-empty and NAME_MAX_LENGTH
     * rules.
     */
    private String name;
    private String description;
    /**
     * Never assigned in this class; getLevelId and getInternalId only read it.
     */
    private Integer internalId;
    /**
     * EclipseLink indirection holder for the owning dimension; getValue may trigger loading, and
     * the holder itself is never null.
     */
    @OdiOneToOneMapping(targetClass = OdiDimension.class)
    private ValueHolderInterface dimension = new ValueHolder();
    /**
     * The three owned collections below start empty and are mutated only through this class's add
     * and remove methods; getters hand out copies.
     */
    @OdiOneToManyMapping(owned = true, mappedBy = "level")
    private Collection<OdiParentRef> parentRefs = new ArrayList<OdiParentRef>();
    @OdiOneToManyMapping(owned = true, mappedBy = "level")
    private List<OdiLevelAttribute> levelAttributes = new ArrayList<OdiLevelAttribute>();
    @OdiOneToManyMapping(owned = true, mappedBy = "level")
    private List<OdiNaturalKeyMember> naturalKeyMembers = new ArrayList<OdiNaturalKeyMember>();
    /**
     * Defaults to 0; only the protected setPosition changes it.
     */
    private int levelPosition = 0;

    /**
     * Upper bound, in characters, checked by setName.
     */
    public static final int NAME_MAX_LENGTH = 400;

    /**
     * Store bindings are not owned, so clearing a binding does not remove the data store itself.
     */
    @OdiOneToOneMapping(owned=false, targetClass = OdiDataStore.class)
    ValueHolderInterface boundDataStore = new ValueHolder();
    @OdiOneToOneMapping(owned=false, targetClass = OdiDataStore.class)
    ValueHolderInterface boundErrorDataStore = new ValueHolder();
    
    @OdiOneToOneMapping(owned=false, targetClass = OdiDataStore.class)
    ValueHolderInterface boundStagingDataStore = new ValueHolder();

    
    /**
     * Contructor defined for ODI JPA. Do not use for normal programming.
     */
    private OdiLevel()
    {
        super();
    }

    /**
     * Registers the new level with owningDim, so the dimension lists it right away; a null
     * dimension is accepted but leaves the level unregistered, and later calls that dereference
     * getDimension would then fail.
     */
    public OdiLevel(OdiDimension owningDim, String levelName)
    {
        super();
        name = levelName;
        dimension.setValue(owningDim);
        if (owningDim != null)
        {
            owningDim.addLevel(this);
        }
    }

    /**
     * Registers with the dimension before copying, so baseLevel must be non-null and the copy
     * reads its attributes and key members while this level is already part of owningDim.
     */
    public OdiLevel(OdiDimension owningDim, OdiLevel baseLevel, String levelName)
    {
        super();
        name = levelName;
        dimension.setValue(owningDim);
        if (owningDim != null)
        {
            owningDim.addLevel(this);
        }
        copyAttributes(baseLevel);
    }

    /**
     * Rebuilds baseLevel's attributes and natural key members on this level, matching everything
     * by attribute name. The second pass looks copies up in this level by name, so it depends on
     * each new OdiLevelAttribute having been registered with this level by its constructor.
     */
    private void copyAttributes(OdiLevel baseLevel)
    {
      // Copy the level attributes
      List<OdiLevelAttribute> baseLevelAttributes = baseLevel.getLevelAttributes();
      for (OdiLevelAttribute baseLevelAttr : baseLevelAttributes)
      {
        // Data type, default value, surrogate flag and SCD2 type are copied; SCD3 links cannot be
        // set yet because their targets may not exist.
        OdiLevelAttribute levelAttr = new OdiLevelAttribute(this, baseLevelAttr.getName());
        levelAttr.setDataType(baseLevelAttr.getDataType());
        levelAttr.setDefaultValue(baseLevelAttr.getDefaultValue());
        levelAttr.setIsSurrogateKeyAttr(baseLevelAttr.isSurrogateKeyAttr());
        levelAttr.setSCD2Type(baseLevelAttr.getSCD2Type());
      }
      // Second pass to link the SCD3 effective date and prior value attributes
      // once all copies exist.
      for (OdiLevelAttribute baseLevelAttr : baseLevelAttributes)
      {
        // Links are resolved by the target's name in this level, so the copy points at its own
        // attributes rather than at baseLevel's.
        OdiLevelAttribute levelAttr = findLevelAttribute(baseLevelAttr.getName());
        if (baseLevelAttr.getSCD3EffectiveDateAttr() != null)
        {
          String nameEffectiveDateAttr = baseLevelAttr.getSCD3EffectiveDateAttr().getName();
          levelAttr.setSCD3EffectiveDateAttr(findLevelAttribute(nameEffectiveDateAttr));
        }
        if (baseLevelAttr.getSCD3PriorValueAttr() != null)
        {
          String namePriorValueAttr = baseLevelAttr.getSCD3PriorValueAttr().getName();
          levelAttr.setSCD3PriorValueAttr(findLevelAttribute(namePriorValueAttr));
        }
      }

      // Copy the natural key members
      List<OdiNaturalKeyMember> baseNaturalKeyMembers = baseLevel.getNaturalKeyMembers();
      for (OdiNaturalKeyMember baseNaturalKeyMem : baseNaturalKeyMembers)
      {
        // The copied member is bound to this level's attribute of the same name, not to the base
        // level's attribute object.
        OdiNaturalKeyMember naturalKeyMem = new OdiNaturalKeyMember(this);
        naturalKeyMem.setLevelAttribute(findLevelAttribute(baseNaturalKeyMem.getLevelAttribute().getName()));
      }
      
    }

    public void setName(String levelName)
    {
        // Rejects null or blank names first, then anything longer than 400 characters.
        Assert.hasText(levelName, "levelName");
        Assert.isTrue(levelName.length() <= NAME_MAX_LENGTH,
                      Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                      new Object[]{"levelName", Integer.valueOf(NAME_MAX_LENGTH)});

        name = levelName;
    }

    public String getName()
    {
        return name;
    }

    public void setDescription(String desc)
    {
        description = desc;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Exposes the same value as getLevelId, boxed as Serializable.
     */
    public Serializable getInternalId()
    {
        return getLevelId();
    }

    /**
     * Use getInternalId() instead
     */
    public Number getLevelId()
    {
        return internalId;
    }

    /**
     * Security is checked against the owning dimension, not the level itself.
     */
    public IRepositoryEntity getSecurityContainer()
    {
        return this.getDimension();
    }

    /**
     * Returns the owning OdiDimension instance.
     */
    public OdiDimension getDimension()
    {
        return (OdiDimension) dimension.getValue();
    }
    
    /**
     * Only the holder changes; the dimension's own list of levels is not updated here.
     */
    protected void setDimension(OdiDimension dim)
    {
        dimension.setValue(dim);
    }

    /**
     * Return <em>copy</em> of parent refs
     */
    public List<OdiParentRef> getParentRefs()
    {
        List<OdiParentRef> result = new ArrayList<OdiParentRef>();
        result.addAll(parentRefs);
        return result;
    }

    public void addParentRef(OdiParentRef pRef)
    {
        // Duplicates are judged by equals and silently ignored.
        if (parentRefs.contains(pRef))
        {
            return;
        }

        parentRefs.add(pRef);
    }

    /**
     * Besides dropping the ref from this level, it clears every hierarchy member in the owning
     * dimension that used it as parent ref or skip-level, so the dimension must be set.
     */
    public void removeParentRef(OdiParentRef pRef)
    {
        parentRefs.remove(pRef);
        OdiDimension dim = this.getDimension();
        List<OdiHierarchy> hiers = dim.getHierarchies();

        for (OdiHierarchy hier : hiers)
        {
            List<OdiHierarchyMember> hierMems = hier.getHierarchyMembers();
            for (OdiHierarchyMember hierMem : hierMems)
            {
                // Remove the parent ref
                if (hierMem.getParentRef() != null && hierMem.getParentRef().equals(pRef))
                {
                    hierMem.setParentRef(null);
                }

                // Remove the skip-levels
                List<OdiSkipLevel> skipLevels = hierMem.getSkipLevels();
                // At most one skip-level per hierarchy member is removed; the loop stops at the
                // first match.
                for (OdiSkipLevel skipLevel : skipLevels)
                {
                    if (skipLevel.getParentRef().equals(pRef))
                    {
                        hierMem.removeSkipLevel(skipLevel);
                        break;
                    }
                }
            }
        }
    }
    
    private String generateParentRefName(OdiLevel parentLevel)
    {
        // Level "City" with parent "Region" yields "City_Region".
        return getName() + "_" + parentLevel.getName();
    }

    /**
     * Return <em>copy</em> of level attributes
     */
    public List<OdiLevelAttribute> getLevelAttributes()
    {
        List<OdiLevelAttribute> result = new ArrayList<OdiLevelAttribute>();
        result.addAll(levelAttributes);

        // Sort by position
        Collections.sort(result, new Comparator<OdiLevelAttribute>()
        {
            public int compare(OdiLevelAttribute o1, OdiLevelAttribute o2)
            {
                return Integer.valueOf(o1.getPosition()).compareTo(Integer.valueOf(o2.getPosition()));
            }

        });

        return result;
    }

    /**
     * Ignored when the same object is already held or when any attribute already uses the name, so
     * names stay unique within the level. Otherwise the attribute is bound to this level and
     * placed after the highest position.
     */
    public void addLevelAttribute(OdiLevelAttribute levelAttr)
    {
        if (levelAttributes.contains(levelAttr))
        {
            return;
        }

        // Check if a level attribute with the same name already exists
        if (findLevelAttribute(levelAttr.getName()) != null)
        {
            return;
        }

        levelAttributes.add(levelAttr);
        levelAttr.setLevel(this);
        levelAttr.setPosition(getNextLevelAttrIndex());
    }
    
    /**
     * Closes gaps left by removals: positions 0, 1, 2 with 1 removed become 0, 1.
     */
    private void renumberLevelAttributes()
    {
        List<OdiLevelAttribute> levelAttrs = getLevelAttributes();

        int levelAttrIndex = 0;

        for (OdiLevelAttribute levelAttr : levelAttrs)
        {
            levelAttr.setPosition(levelAttrIndex++);
        }
    }

    public OdiLevelAttribute addLevelAttribute(String name, String defaultValue)
    {
        // The default value is set before addLevelAttribute assigns the position.
        OdiLevelAttribute levelAttr = new OdiLevelAttribute(this, name);
        levelAttr.setDefaultValue(defaultValue);
        addLevelAttribute(levelAttr);
        return levelAttr;
    }

    /**
     * Renumbers every attribute so that levelAttr directly follows baseLevelAttr. The existing slot
     * of levelAttr is skipped, so it appears only once in the new order.
     * Example: A=0, B=1, C=2; moving A after C builds B, C, A and ends with B=0, C=1, A=2.
     * Positions therefore start at 0.
     */
    public void moveLevelAttributeAfter(OdiLevelAttribute levelAttr, OdiLevelAttribute baseLevelAttr)
    {
        // Works on the position-sorted copy; the underlying collection is untouched and only
        // positions change.
        List<OdiLevelAttribute> levelAttrs = getLevelAttributes();
        List<OdiLevelAttribute> levelAttrs2 = new ArrayList<OdiLevelAttribute>();

        // With no base attribute, levelAttr is placed first and the loop below skips its old slot.
        if (baseLevelAttr == null)
        {
            levelAttrs2.add(levelAttr);
        }

        String baseLevelAttrName = (baseLevelAttr == null ? "" : baseLevelAttr.getName());

        for (OdiLevelAttribute lev : levelAttrs)
        {
            if (!lev.equals(levelAttr))
            {
                levelAttrs2.add(lev);
            }
            if (lev.getName().equals(baseLevelAttrName))
            {
                levelAttrs2.add(levelAttr);
            }
        }

        int levIndex = 0;
        for (OdiLevelAttribute lev : levelAttrs2)
        {
            lev.setPosition(levIndex++);
        }
    }
    
    /**
     * Also drops the natural key member built on this attribute, which in turn removes matching
     * ref members from parent refs, then renumbers positions from 0.
     */
    public void removeLevelAttribute(OdiLevelAttribute levelAttr)
    {
        levelAttributes.remove(levelAttr);

        // Remove the natural key member using this attribute
        for(OdiNaturalKeyMember naturalKeyMember : naturalKeyMembers)
        {
            OdiLevelAttribute attr = naturalKeyMember.getLevelAttribute();
            if (levelAttr.equals(attr))
            {
                removeNaturalKeyMember(naturalKeyMember);
                // removeNaturalKeyMember removes from the list being iterated, so the loop has to
                // stop after that call; only the first matching member is removed.
                break; // Quit the loop
            }                
        }  
        renumberLevelAttributes();
    }
    

    /**
     * Returns the first flagged attribute in stored order, or null when none is flagged.
     */
    public OdiLevelAttribute getSurrogateKeyAttribute()
    {
        for (OdiLevelAttribute levAttr : levelAttributes)
        {
            if (levAttr.isSurrogateKeyAttr())
            {
                return levAttr;
            }
        }
        return null;
    }

    /**
     * Clears the flag on every attribute before setting the new one, so at most one surrogate key
     * results; passing null just clears them all.
     */
    public void setSurrogateKeyAttribute(OdiLevelAttribute surrogateKeyAttr)
    {
        for (OdiLevelAttribute levAttr : levelAttributes)
        {
            if (levAttr.isSurrogateKeyAttr())
            {
                levAttr.setIsSurrogateKeyAttr(false);
            }
        }

        if (surrogateKeyAttr != null)
        {
            surrogateKeyAttr.internalSetIsSurrogateKeyAttr(true);
        }
    }

    /**
     * An unknown name resolves to null, so the call then clears the surrogate key from every
     * attribute.
     */
    public void setSurrogateKeyAttribute(String keyAttrName) throws Exception
    {
        OdiLevelAttribute keyAttr = findLevelAttribute(keyAttrName);
        setSurrogateKeyAttribute(keyAttr);
    }
    
    /**
     * Rebuilds the ref members of all parent refs referencing this level: a single
     * member without natural key if value is true, otherwise one per natural key member.
     */
    
    public void resetParentRefKeyMember(boolean value)
    {
    	// Walks all levels of the owning dimension because parent refs live on the child level and
    	// only point at this one.
    	for (OdiLevel level : getDimension().getLevels())
        {
            for (OdiParentRef parentRef : level.getParentRefs())
            {
            	if (this.equals(parentRef.getReferencedParentLevel()))
                {
            		List<OdiRefMember> members = parentRef.getRefMembers();
            		for (OdiRefMember member : members)
            		{
            			parentRef.removeRefMember(member);            			
            		}
            		if(value == true)
            		{
            			new OdiRefMember(parentRef, null);            			
            		}
            		else
            		{
            			// Ref members are created in stored order, not position order.
            			List<OdiNaturalKeyMember> naturalKeyMembers = getNaturalKeyMembers();
                        for (OdiNaturalKeyMember naturalKeyMember : naturalKeyMembers)
                        {
                            new OdiRefMember(parentRef, naturalKeyMember);
                        }
            		}
                }
            }
        }
    }
    
    /**
     * Exact, case-sensitive match on name; returns the first hit or null.
     */
    public OdiLevelAttribute findLevelAttribute(String name)
    {
        for (OdiLevelAttribute levelAttr : levelAttributes)
        {
            if (levelAttr.getName().equals(name))
            {
                return levelAttr;
            }
        }
        return null;
    }

    /**
     * Every member must have an attribute, or the name comparison fails.
     */
    public OdiNaturalKeyMember findNaturalKeyMemberByAttributeName(String name)
    {
        for (OdiNaturalKeyMember nkMemeber : naturalKeyMembers)
        {
            if (nkMemeber.getLevelAttribute().getName().equals(name))
            {
                return nkMemeber;
            }
        }
        return null;
    }

    /**
     * Positions follow array order from 0. Unlike removeNaturalKeyMember, the list is cleared
     * directly, so no parent ref's ref members are removed here.
     */
    public void setNaturalKeyAttributes(String[] keyAttrNames) throws Exception
    {
        int appKeyMemberIndex = 0;

        naturalKeyMembers.clear();

        for (String keyAttrName : keyAttrNames)
        {
            OdiLevelAttribute levelAttr = findLevelAttribute(keyAttrName);

            OdiNaturalKeyMember keyMember = new OdiNaturalKeyMember(this, levelAttr);
            keyMember.setPosition(appKeyMemberIndex++);

            naturalKeyMembers.add(keyMember);
        }
    }

    /**
     * Stored order; use getOrderedNaturalKeyMembers for position order.
     */
    public List<OdiNaturalKeyMember> getNaturalKeyMembers()
    {
        List<OdiNaturalKeyMember> result = new ArrayList<OdiNaturalKeyMember>();
        result.addAll(naturalKeyMembers);
        return result;
    }
    
    public List<OdiNaturalKeyMember> getOrderedNaturalKeyMembers()
    {
        List<OdiNaturalKeyMember> result = new ArrayList<OdiNaturalKeyMember>();
        result.addAll(naturalKeyMembers);
        
        // Sort by position
        Collections.sort(result, new Comparator<OdiNaturalKeyMember>()
        {
            public int compare(OdiNaturalKeyMember o1, OdiNaturalKeyMember o2)
            {
                return Integer.valueOf(o1.getPosition()).compareTo(Integer.valueOf(o2.getPosition()));
            }

        });
        return result;
    }

    /**
     * Skips an attribute that already backs a key member; a new member takes the next free key
     * position.
     */
    public void addNaturalKeyMember(OdiLevelAttribute levelAttr)
    {
        // Check if a member for the same attr already exists
        for (OdiNaturalKeyMember existingMember : naturalKeyMembers)
        {
            if (levelAttr.equals(existingMember.getLevelAttribute()))
            {
                return;
            }
        }
        OdiNaturalKeyMember keyMember = new OdiNaturalKeyMember(this, levelAttr);
        keyMember.setPosition(getNextAppKeyIndex());
    }

    /**
     * Rejects members belonging to another level with IllegalArgumentException, and ignores one
     * already held or one whose attribute already backs a key member.
     */
    public void addNaturalKeyMember(OdiNaturalKeyMember keyMember)
    {
        if (!this.equals(keyMember.getLevel()))
        {
            throw new IllegalArgumentException("Cannot add a key member that is owned by a different level.");
        }
        if (naturalKeyMembers.contains(keyMember))
        {
            return;
        }
        for (OdiNaturalKeyMember m : naturalKeyMembers)
        {
            if (m.getLevelAttribute().equals(keyMember.getLevelAttribute()))
            {
                return;
            }
        }
        
        keyMember.setPosition(getNextAppKeyIndex());
        keyMember.setLevel(this);
        naturalKeyMembers.add(keyMember);

        // Add a ref member to every parent ref referencing this level by natural key
        for (OdiParentRef pRef : getDimension().getAllParentRefs())
        {
            if (this.equals(pRef.getReferencedParentLevel()))
            {
                List<OdiRefMember> memberList = pRef.getRefMembers();
                // A ref whose first member has no natural key member is in the single-member form
                // built by resetParentRefKeyMember(true), so it is left alone; refs that are empty
                // or already keyed get one more member.
                if(memberList.size() == 0 || memberList.get(0).getNaturalKeyMember() != null)
                {
                    new OdiRefMember(pRef, keyMember);
                } 
            }
        }
    }

    /**
     * Also removes, from every parent ref pointing at this level, the ref member built on this key
     * member, so the dimension must be set.
     */
    public void removeNaturalKeyMember(OdiNaturalKeyMember member)
    {
        naturalKeyMembers.remove(member);

        // Check if there are any parentRef references to that member
        for (OdiParentRef pRef : getDimension().getAllParentRefs())
        {
            if (this.equals(pRef.getReferencedParentLevel()))
            {
                OdiRefMember refMember = pRef.findRefMember(member);
                
                if (refMember != null)
                {
                    pRef.removeRefMember(refMember);
                }
            }
        }
    }

    /**
     * One past the highest position in use, or 0 when there are none: positions 0 and 3 give 4, so
     * gaps are not reused.
     */
    protected int getNextAppKeyIndex()
    {
        int result = 0;
        for (OdiNaturalKeyMember appKeyMember : naturalKeyMembers)
        {
            if (appKeyMember.getPosition() >= result)
            {
                result = appKeyMember.getPosition() + 1;
            }
        }
        return result;
    }

    /**
     * Same rule for attributes: positions 0, 1 and 4 give 5.
     */
    private int getNextLevelAttrIndex()
    {
        int result = 0;
        for (OdiLevelAttribute levelAttr : levelAttributes)
        {
            if (levelAttr.getPosition() >= result)
            {
                result = levelAttr.getPosition() + 1;
            }
        }
        return result;
    }

    /**
     * Marks the specified level attribute as an SCD2 trigger.
     */
    public void setSCD2TriggerAttribute(OdiLevelAttribute levelAttr)
    {
        // Triggers are not exclusive; marking one leaves other triggers as they are.
        levelAttr.setSCD2Type(OdiLevelAttribute.SCD2LevelAttributeType.SCD2_TRIGGER);
    }

    /**
     * Marks the level attribute with the specified name as an SCD2 trigger.
     */
    public void setSCD2TriggerAttribute(String attrName) throws Exception
    {
        OdiLevelAttribute levelAttr = findLevelAttribute(attrName);
        setSCD2TriggerAttribute(levelAttr);
    }

    /**
     * Set the level attribute to be used as the SCD2 start date.
     */
    public void setSCD2StartDateAttribute(OdiLevelAttribute levelAttr)
    {
        // Any earlier start date attribute drops to NONE first, so only one remains; the target is
        // set last, so it keeps the role even if it already held it.
        for (OdiLevelAttribute l : levelAttributes)
        {
            if (l.getSCD2Type() == OdiLevelAttribute.SCD2LevelAttributeType.SCD2_START_DATE)
            {
                l.setSCD2Type(OdiLevelAttribute.SCD2LevelAttributeType.NONE);
            }
        }

        levelAttr.setSCD2Type(OdiLevelAttribute.SCD2LevelAttributeType.SCD2_START_DATE);
    }

    /**
     * Set the level attribute with the specified name to be used as the SCD2 start date.
     */
    public void setSCD2StartDateAttribute(String attrName) throws Exception
    {
        OdiLevelAttribute levelAttr = findLevelAttribute(attrName);
        setSCD2StartDateAttribute(levelAttr);
    }

    public void setSCD2EndDateAttribute(OdiLevelAttribute levelAttr)
    {
        // Reset previous SCD2_END_DATE attr type to NONE
        for (OdiLevelAttribute l : levelAttributes)
        {
            if (l.getSCD2Type() == OdiLevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE)
            {
                l.setSCD2Type(OdiLevelAttribute.SCD2LevelAttributeType.NONE);
            }
        }            
        
        levelAttr.setSCD2Type(OdiLevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE);
    }

    /**
     * The name must match an existing attribute.
     */
    public void setSCD2EndDateAttribute(String attrName) throws Exception
    {
        OdiLevelAttribute levelAttr = findLevelAttribute(attrName);
        setSCD2EndDateAttribute(levelAttr);
    }

    /**
     * The name must match an existing attribute.
     */
    public void setSCD2CurrentFlagAttribute(String attrName) throws Exception
    {
        OdiLevelAttribute levelAttr = findLevelAttribute(attrName);
        setSCD2CurrentFlagAttribute(levelAttr);
    }
    
    public void setSCD2CurrentFlagAttribute(OdiLevelAttribute levelAttr)
    {
        // Reset previous SCD2_CURRENT_FLAG attr type to NONE
        for (OdiLevelAttribute l : levelAttributes)
        {
            if (l.getSCD2Type() == OdiLevelAttribute.SCD2LevelAttributeType.SCD2_CURRENT_FLAG)
            {
                l.setSCD2Type(OdiLevelAttribute.SCD2LevelAttributeType.NONE);
            }
        }            
        
        levelAttr.setSCD2Type(OdiLevelAttribute.SCD2LevelAttributeType.SCD2_CURRENT_FLAG);
    }

    /**
     * This getter and the two below return the first attribute with the role in stored order, or
     * null.
     */
    public OdiLevelAttribute getSCD2StartDateAttribute()
    {
        for (OdiLevelAttribute levelAttr : levelAttributes)
        {
            if (levelAttr.getSCD2Type() == OdiLevelAttribute.SCD2LevelAttributeType.SCD2_START_DATE)
            {
                return levelAttr;
            }
        }
        return null;
    }

    public OdiLevelAttribute getSCD2EndDateAttribute()
    {
        for (OdiLevelAttribute levelAttr : levelAttributes)
        {
            if (levelAttr.getSCD2Type() == OdiLevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE)
            {
                return levelAttr;
            }
        }
        return null;
    }

    public OdiLevelAttribute getSCD2CurrentFlagAttribute()
    {
        for (OdiLevelAttribute levelAttr : levelAttributes)
        {
            if (levelAttr.getSCD2Type() == OdiLevelAttribute.SCD2LevelAttributeType.SCD2_CURRENT_FLAG)
            {
                return levelAttr;
            }
        }
        return null;
    }
    
    /**
     * Sorted by name with String.compareTo, which is case-sensitive, rather than by position.
     */
    public List<OdiLevelAttribute> getSCD2TriggerAttributes()
    {
        List<OdiLevelAttribute> result = new ArrayList<OdiLevelAttribute>();
        for (OdiLevelAttribute levelAttr : levelAttributes)
        {
            if (levelAttr.getSCD2Type() == OdiLevelAttribute.SCD2LevelAttributeType.SCD2_TRIGGER)
            {
                result.add(levelAttr);
            }
        }
        
        // Sort by name
        Collections.sort(result, new Comparator<OdiLevelAttribute>()
        {
            public int compare(OdiLevelAttribute o1, OdiLevelAttribute o2)
            {
                return o1.getName().compareTo(o2.getName());
            }

        });        
        return result;
    }


    public void dump(StringBuffer buffer)
    {
        // The indent is a static field on OdiDimension shared by all dumps; incIndent and
        // decIndent must pair so that nested attribute, key member and parent ref dumps sit one
        // step deeper.
        buffer.append(OdiDimension.mDumpIndent + "Level " + getName() + "\n");
        OdiDimension.incIndent();
        buffer.append(OdiDimension.mDumpIndent + "Description: " + (getDescription() == null ? "" : getDescription()) + "\n");
        // These lines go through the getters, so in a star dimension they show the dimension's
        // stores when the level has none of its own.
        buffer.append(OdiDimension.mDumpIndent + "Bound table: " + (getBoundDataStore() == null ? "" : getBoundDataStore().getQualifiedName()) + "\n");
        buffer.append(OdiDimension.mDumpIndent + "Bound error table: " + (getBoundErrorDataStore() == null ? "" : getBoundErrorDataStore().getQualifiedName()) + "\n");
        buffer.append(OdiDimension.mDumpIndent + "Bound staging table: " + (getBoundStagingDataStore() == null ? "" : getBoundStagingDataStore().getQualifiedName()) + "\n");
        for (OdiLevelAttribute levelAttr : getLevelAttributes())
        {
            levelAttr.dump(buffer);
        }
        buffer.append(OdiDimension.mDumpIndent + "Application Key Members:\n");
        
        for (OdiNaturalKeyMember appKeyMember : getOrderedNaturalKeyMembers())
        {
            appKeyMember.dump(buffer);
        }
        
        if (getSurrogateKeyAttribute() != null)
        {
            buffer.append(OdiDimension.mDumpIndent + "Surrogate Key Attribute: " + getSurrogateKeyAttribute().getName() + "\n");
        }
        buffer.append(OdiDimension.mDumpIndent + "SCD2 start date attribute: " + (getSCD2StartDateAttribute() == null ? "null" : getSCD2StartDateAttribute().getName()) + "\n");
        buffer.append(OdiDimension.mDumpIndent + "SCD2 end date attribute: " + (getSCD2EndDateAttribute() == null ? "null" : getSCD2EndDateAttribute().getName()) + "\n");
        for (OdiLevelAttribute trigger : getSCD2TriggerAttributes())
        {
            buffer.append(OdiDimension.mDumpIndent + "SCD2 trigger attribute: " + trigger.getName() + "\n");
        }

        for (OdiParentRef pRef : getParentRefs())
        {
            pRef.dump(buffer);
        }
        OdiDimension.decIndent();
    }

    /**
     * Returns the ref already pointing at parentLevel if there is one; otherwise creates one named
     * by generateParentRefName and adds it. A null parentLevel yields null.
     */
    protected OdiParentRef findOrCreateParentRef(OdiLevel parentLevel)
    {
        // Check if a parent ref already exists
        for (OdiParentRef pRef : parentRefs)
        {
            if (pRef.getReferencedParentLevel().equals(parentLevel))
            {
                return pRef;
            }
        }
        OdiParentRef parentRef = parentLevel == null ? null : new OdiParentRef(this, generateParentRefName(parentLevel), parentLevel);
        if (parentRef != null)
        {
            addParentRef(parentRef);
        }
        return parentRef;
    }

    public OdiDataStore getBoundDataStore()
    {
        // Falls back to the dimension's store only for a star dimension; for other types an unset
        // binding returns null.
        if(boundDataStore.getValue() == null)
        {
            // For star implementation types, the bound store for all levels is the bound store 
            // of the dimension
            if(getDimension().getImplementationType() == OdiDimension.ImplementationType.STAR)
            {
                return getDimension().getBoundDataStore(); 
            }
        }

        return (OdiDataStore) boundDataStore.getValue();
    }

    public OdiDataStore getBoundErrorDataStore()
    {
        if(boundErrorDataStore.getValue() == null)
        {
            // For star implementation types, the bound  error store for all levels is the bound error store 
            // of the dimension
            if(getDimension().getImplementationType() == OdiDimension.ImplementationType.STAR)
            {
                return getDimension().getBoundErrorDataStore(); 
            }
        }
        
        return (OdiDataStore) boundErrorDataStore.getValue();
    }

    /**
     * No fallback to the dimension here, unlike the bound and error stores.
     */
    public OdiDataStore getBoundStagingDataStore()
    {
        return (OdiDataStore) boundStagingDataStore.getValue();
    }
    
    /**
     * Does nothing when both old and new are null or both have the same data store id; otherwise
     * rebinds and resets staging column bindings whatever the implementation type.
     */
    public void setBoundStagingDataStore(OdiDataStore stageTable)
    {
        OdiDataStore currentDs = getBoundStagingDataStore();
        if(stageTable == null)
        {
            if(currentDs == null)
 
            {
                return;
            }
        }
        else
        {
            if(currentDs != null && currentDs.getDataStoreId().equals(stageTable.getDataStoreId()))
            {
                return;
            }
        }

        boundStagingDataStore.setValue(stageTable);
        DimensionHelper.resetBoundStagingColumnForAttributesAndParentRefs(this);
    }
    
    public void setBoundDataStore(OdiDataStore ds)
    {
        // Reads the holder directly, not getBoundDataStore, so in a star dimension the dimension's
        // fallback store never counts as the current one.
        OdiDataStore currentDs = (OdiDataStore) boundDataStore.getValue();
        if(ds == null)
        {
            if(currentDs == null)

            {
                return;
            }
        }
        else
        {
            // Equality is by data store id, so a different object for the same store counts as
            // unchanged.
            if(currentDs != null && currentDs.getDataStoreId().equals(ds.getDataStoreId()))
            {
                return;
            }
        }                
        
        boundDataStore.setValue(ds);
        // Column bindings are reset only for snowflake dimensions.
        if (getDimension().getImplementationType() == OdiDimension.ImplementationType.SNOWFLAKE)
        {
            DimensionHelper.resetBoundColumnForAttributesAndParentRefs(this);
        }
    }

    public void setBoundErrorDataStore(OdiDataStore ds)
    {
        // Same no-op rules as setBoundDataStore, compared on the raw holder.
        OdiDataStore currentDs = (OdiDataStore) boundErrorDataStore.getValue();
        if(ds == null)
        {
            if(currentDs == null)

            {
                return;
            }
        }
        else
        {
            if(currentDs != null && currentDs.getDataStoreId().equals(ds.getDataStoreId()))
            {
                return;
            }
        }                
        boundErrorDataStore.setValue(ds);
        if (getDimension().getImplementationType() == OdiDimension.ImplementationType.SNOWFLAKE)
        {
            DimensionHelper.resetBoundErrColumnForAttributesAndParentRefs(this);
        }
    }
    
    /**
     * Defaults to 0 until setPosition is called.
     */
    public int getPosition()
    {
        return levelPosition;
    }

    protected void setPosition(int pos)
    {
        this.levelPosition = pos;
    }

    /**
     * Reports the ILevel interface name as the domain type.
     */
    public String getDomainInterfaceType()
    {
        return ILevel.class.getName();
    }
    
    /**
     * Dimension "D" and level "Year" give "D.Year"; the dimension must be set.
     */
    public String getQualifiedName()
    {
        return getDimension().getQualifiedName() +"."+ getName();
    }
    
    @Override
    public String toString()
    {
        // Returns the bare name; null for an instance built by the private constructor until
        // setName is called.
        return getName();
    }
}
