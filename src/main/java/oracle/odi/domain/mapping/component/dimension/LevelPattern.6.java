package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.IHierarchy;
import oracle.odi.domain.adapter.dimensional.IHierarchyMember;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.dimensional.ISkipLevel;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;

/**
 * Pattern for one dimension level. The lazily built lists and maps below are filled once, on first
 * use, so later changes to the level's parent refs or hierarchies are not reflected.
 */
public class LevelPattern extends AbstractPattern
{
	// Level Info
    private ILevel level = null;
    private boolean isBottomLevel = false; 
    /**
     * Compared with equals, so it must be set through setStorageType before any flow method runs.
     * Some branches test for SNOWFLAKE and others for STAR, so a value that is neither takes the
     * star path in some places and the snowflake path in others.
     */
    private Enum storageType = null;
    private boolean isSurrogateKeyIndicated = false;
    private List<LevelAttributeWrapper> levelAttributeWrapperList = null;
    /**
     * When set, and the storage is not snowflake, getDedupLevelAttributeMap uses only
     * current-level attributes and lookup references.
     */
    private boolean relinkCurrentLevel = false;

    private FilterComponent createFilterLookup(DatastoreComponent parentLevelDatastore, ILevel lookupLevel, boolean doValidate) 
    throws AdapterException, MappingException
    {
    	// Create filter for lookup key from parent
    	FilterComponent filterLookup = (FilterComponent)createUnboundMapComponent("FILTER", "EXTRACT_CURRENT_SET");
    	parentLevelDatastore.connectTo(filterLookup);
    	// Check parent is NULL or not
    	String parentLevelSurrogateAttrName =  parentLevelDatastore.getName() + ".";
    	List<ILevelAttribute> levelAttrs = lookupLevel.getLevelAttributes();
    	for (ILevelAttribute levelAttr : levelAttrs)
    	{
    		if (levelAttr.isSurrogateKeyAttr())
    		{
    			parentLevelSurrogateAttrName = parentLevelSurrogateAttrName + levelAttr.getBoundColumn().getName();
    			break;
    		}
    	}
 
    	String filterCond = null;
    	// In a star, parent rows share the table, so the filter keeps the row whose dimension key
    	// equals the parent surrogate key. For example, datastore DIM with key DIM_KEY and
    	// surrogate column YEAR_KEY gives "(DIM.DIM_KEY = DIM.YEAR_KEY) AND (DIM.YEAR_KEY IS NOT
    	// NULL)".
    	if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE))
    	{
    		filterCond = parentLevelSurrogateAttrName + " IS NOT NULL"; 
    	}else
    	{
    		filterCond =  "(" + parentLevelDatastore.getName() + "." + getDimensionKeyBoundColumnName()  + " = " +  parentLevelSurrogateAttrName + ")";
    		filterCond = filterCond + " AND " + "(" + parentLevelSurrogateAttrName + " IS NOT NULL)";                	
    	}
    	
    	filterLookup.setFilterCondition(filterCond, doValidate);
        return filterLookup;
    	
    }
    
    private IDataStore getBoundDatastore()
    {
    	return this.level.getBoundDataStore();
    }
    
    private IDataStore getBoundDatastore(ILevel lvl)
    {
    	return lvl.getBoundDataStore();
    }
    
    private IDataStore getBoundStagingDatastore()
    {
    	return this.level.getBoundStagingDataStore();
    }
    
    private IDataStore getBoundErrorTableDataStore()
    {
    	return this.level.getBoundErrorDataStore();
    }


    // A list of level attribute wrappers, including attributes of the current level and
    // references to parent business keys. Surrogate keys, SCD3 prior value attributes and
    // SCD2 end date attributes are left out.
    private List<LevelAttributeWrapper> getInflowLevelAttributeWrapperList() throws AdapterException, MappingException
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>(); 
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isSurrogateKey()) continue;
       		if (wrapper.isCurrentLevelAttribute() || wrapper.isReferenceToParentBusinessKey())
       		{
       			// SCD3 prior values and SCD2 end dates are excluded from the inflow.
       			if (!isSCD3PriorAttribite(wrapper.getLevelAttribute()) && !isSCD2EndDate(wrapper.getLevelAttribute()))
       				list.add(wrapper);
       		}
       	}
       	return list;
    }

    // A list of level attribute wrappers, fully represent attribute at current level, including surrogate key.
    private List<LevelAttributeWrapper> getCurrentLevelAttributeWrapperList()
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>();
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isCurrentLevelAttribute() || wrapper.isReferenceToParentBusinessKey())
       		{
       			list.add(wrapper);
       		}
       	}
       	return list;
    }

    private List<LevelAttributeWrapper> getCurrentAndParenRefLevelAttributeWrapperList()
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>();
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isCurrentLevelAttribute() || wrapper.isReferenceToParentAttribute())
       		{
       			list.add(wrapper);
       		}
       	}
       	return list;
    }
    
    private List<LevelAttributeWrapper> getParenRefLevelAttributeWrapperList()
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>();
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isReferenceToParentAttribute())
       		{
       			list.add(wrapper);
       		}
       	}
       	return list;
    }
    
    /**
     * Requires initParentList, since parentList is read here.
     */
    private List<LevelAttributeWrapper> getCurrentAndParentLevelAttributeWrapperList()
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>();
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isCurrentLevelAttribute() 
       				|| wrapper.isReferenceToParentAttribute()
       				|| parentList.contains(wrapper.getLevelAttribute().getLevel()) && !wrapper.isReferenceToParentAttribute()
       				)
       		{
       			list.add(wrapper);
       		}
       	}
       	return list;
    }

    
    private ArrayList<ILevel> parentList = null;
    /**
     * Keeps the order of the level's parent refs. It stays empty, not null, when there are none.
     */
    private void initParentList()
    {
        if (this.parentList == null)
        {
            this.parentList = new ArrayList<ILevel>();
            List<IParentRef> parentRefs = level.getParentRefs();
            if (parentRefs != null && !parentRefs.isEmpty())
            {
                for (IParentRef ref : parentRefs)
                {
                    parentList.add(ref.getReferencedParentLevel());
                }
            }
        }

    }
    
	private boolean rejectNull = false;
	private boolean rejectInvalid = false;
	private boolean defaultNull = false;
	private boolean defaultInvalid = false;
	/**
	 * Null-parent and invalid-parent options are read independently. Each option string matches at
	 * most one of REJECT_ORPHAN and DEFAULT_PARENT, so reject and default are never both set for
	 * the same case.
	 */
	private void initOmPolicy() throws MapComponentException, AdapterException
	{
    	if ( this.getNullParentOptionString().equals(IDimension.OrphanRowOption.REJECT_ORPHAN.toString()) )
    	{
    		rejectNull = true;
    	}

    	if ( this.getInvalidParentOptionString().equals(IDimension.OrphanRowOption.REJECT_ORPHAN.toString()) )
    	{
    		rejectInvalid = true;
    	}
    	
    	if ( this.getNullParentOptionString().equals(IDimension.OrphanRowOption.DEFAULT_PARENT.toString()) )
    	{
    		defaultNull = true;
    	}

    	if ( this.getInvalidParentOptionString().equals(IDimension.OrphanRowOption.DEFAULT_PARENT.toString()) )
    	{
    		defaultInvalid = true;
    	}
	}
	

    
    private List<ILevel> upperLevelList = null;
    private void initUpperLevelList()
    {
        if (upperLevelList == null)
        {
        	upperLevelList = getAllParentLevels(level);
        }
    }
    
   
    private LinkedHashMap<IHierarchyMember, ArrayList<ILevel>> hierarchyParentMap = null;
    
    private void initHierarchyMaps()
    {
        
    	if (hierarchyParentMap == null )
        {
            // LinkedHashMap keeps the hierarchies in the order getHierarchies returns them. A
            // hierarchy in which the level is absent, or is the last member after reversal, gets
            // no entry.
            hierarchyParentMap = new LinkedHashMap<IHierarchyMember, ArrayList<ILevel>>();

            List<IHierarchy> hierList = level.getDimension().getHierarchies();
            for (IHierarchy hier : hierList)
            {
                List<IHierarchyMember> hierMemberList = hier.getHierarchyMembersOrderedForLoading();
                // Reverse the loading order so that the members following the current level are its parents
                Collections.reverse(hierMemberList);
                
                IHierarchyMember memberForCurrentLevel = null;
                Iterator<IHierarchyMember> iterator = hierMemberList.iterator();
                while (iterator.hasNext())
                {
                    IHierarchyMember member = iterator.next();
                    if(member.getLevel().equals(level))
                    {
                        memberForCurrentLevel = member;
                        break; 
                    }
                }
                
                if (memberForCurrentLevel != null && iterator.hasNext())
                {
                    ArrayList<ILevel> parentsInThisHier = new  ArrayList<ILevel>();
                    
                    // The member right after the current level is its immediate parent in this
                    // hierarchy.
                    IHierarchyMember nextLevelMember = iterator.next(); 
                    parentsInThisHier.add(nextLevelMember.getLevel());
                  
                    
                    List<ISkipLevel> skipLevelList = memberForCurrentLevel.getSkipLevels();
                    if (skipLevelList != null && !skipLevelList.isEmpty())
                    {
                    	ArrayList<ILevel> skipLevelParents  = new ArrayList<ILevel>();
                        for (ISkipLevel skipLevel : skipLevelList)
                        {
                        	skipLevelParents.add(skipLevel.getParentRef().getReferencedParentLevel());
                       }
                        
                        // Skip-level parents are appended in hierarchy order as they are met
                        // further up. The scan stops once every one has been found, and any never
                        // found are left out. For example, reversed members [Day, Month, Quarter,
                        // Year], with Day skipping to Quarter, give [Month, Quarter].
                        while (iterator.hasNext())
                        {
                        	IHierarchyMember member = iterator.next();
                        	ILevel upperLevel = member.getLevel();
                        	if (skipLevelParents.remove(upperLevel))
                        	{
                        		parentsInThisHier.add(upperLevel);
                        		if (skipLevelParents.isEmpty())
                        		{
                        			break ;
                        		}
                        	}
                        }
                    }
                
                    hierarchyParentMap.put(memberForCurrentLevel, parentsInThisHier);
                }
            }
        }
    }

    private LinkedHashMap<ILevel,ArrayList<ILevel>> instanceCheckLevelMap  = null;
    private void initInstanceCheckLevelMap()
    {
        if (instanceCheckLevelMap == null)
        {
        	// Requires initUpperLevelList and initParentList to have run first. Each direct
        	// parent, and every upper level of that parent, must be a key in upperLevelList, or
        	// get(...).add below throws NullPointerException.
        	instanceCheckLevelMap = new LinkedHashMap<ILevel,ArrayList<ILevel>> ();
            
            for (ILevel upperLevel : upperLevelList)
            {
            	instanceCheckLevelMap.put(upperLevel, new ArrayList<ILevel>());
            }

            // Each direct parent is listed under itself and under its ancestors: all of them for
            // STAR, and only its direct parent refs otherwise. A parent's key is then checked in
            // every level table that carries it.
            for (ILevel parent : parentList)
            {
            	instanceCheckLevelMap.get(parent).add(parent);
            	
            	List<ILevel> upperLevelListOfParent = null;
            	if (storageType.equals(IDimension.ImplementationType.STAR))
            	{
            		upperLevelListOfParent = getAllParentLevels(parent);
            	}else // snowflake
            	{
            		upperLevelListOfParent = new ArrayList<ILevel>();
                    List<IParentRef> parentRefsOfParent = parent.getParentRefs();
                    if (parentRefsOfParent != null)
                    {
                    	for (IParentRef pRef : parentRefsOfParent)
                    	{
                    		upperLevelListOfParent.add(pRef.getReferencedParentLevel());
                    	}
                    }
            	}
                    
                for (ILevel upperLeveOfParent : upperLevelListOfParent)
                {
                	instanceCheckLevelMap.get(upperLeveOfParent).add(parent);
                }
            }
        }
    }
    
    private HashMap<ILevel, Boolean> needToCheckOmUsageMap  = null;
    /**
     * Requires initParentList. The entries hold one value per direct parent, computed once.
     */
    private void initNeedToCheckOmUsageMap()
    {
        if (needToCheckOmUsageMap == null)
        {
        	needToCheckOmUsageMap = new HashMap<ILevel,Boolean> ();

            for (ILevel parent : parentList)
            {
            	needToCheckOmUsageMap.put(parent, shouldCheckOmUse(parent));
            }
        }
    }
    
    
    
    private String buildParentDsCheckExpr(ILevel parentToCheck, boolean ignoreCurrentLevel) throws AdapterException, MappingException
    {
    	return buildParentDsCheckExpr(parentToCheck, ignoreCurrentLevel, " IS NULL", "OR", "AND");
    }
    
    /**
     *  This is used both for checking invalid FK ref and checking invalid surrogate key.
     *  The suffix is applied to each key expression, which are joined with opBetweenKeys
     *  inside a level and with opBetweenLevels across levels.
     */
    private String buildParentDsCheckExpr(ILevel parentToCheck, boolean ignoreCurrentLevel, String suffix, String opBetweenKeys, String opBetweenLevels ) throws AdapterException, MappingException
    {
    	ArrayList<String> exprForLevels = new ArrayList<String>();
    	// Requires initInstanceCheckLevelMap. ignoreCurrentLevel drops the entry for parentToCheck
    	// itself.
    	ArrayList<ILevel> instanceCheckLevels = instanceCheckLevelMap.get(parentToCheck);
    	
        for (ILevel instanceCheckLevel : instanceCheckLevels )
        {
        	if (ignoreCurrentLevel && parentToCheck.equals(instanceCheckLevel)) continue;
         // ignore the natural key check when surrogate key is indicated.    
       	    DatastoreComponent datastore = getLookupBranchDatastoreComp(instanceCheckLevel);
       	    ArrayList<String> keyMemberExprList = new ArrayList<String>();
       	    // When the storage is not STAR and a surrogate key is indicated, only the parent
       	    // surrogate key is checked. Otherwise each natural key member is checked.
       	    if (!storageType.equals(IDimension.ImplementationType.STAR) && isSurrogateKeyIndicated)
       	    {
      	    	//check surrogate key
       	    	keyMemberExprList.add(getMapAttributeRefName(datastore, getBoundColumnOfUpperLevelKey(instanceCheckLevel, parentToCheck, parentToCheck.getSurrogateKeyAttribute())));
       	    } else
       	    {
       	    	List<INaturalKeyMember> keyMemebers  = parentToCheck.getNaturalKeyMembers();
           	 
       	    	for (INaturalKeyMember member: keyMemebers)
       	    	{
       	    		keyMemberExprList.add(getMapAttributeRefName(datastore, getBoundColumnOfUpperLevelKey(instanceCheckLevel, parentToCheck, member.getLevelAttribute())));
       	    	}
       	    }
       	    // With the three-argument overload, natural keys k1 and k2 become "k1 IS NULL" and "k2
       	    // IS NULL" joined by OR within a level, and the per-level results are joined by AND.
       	    String levelCheckExpr = concatExpressions(suffix, opBetweenKeys, true, keyMemberExprList);
                   
    	    exprForLevels.add(levelCheckExpr);                
        }
        return concatExpressions(null, opBetweenLevels, true, exprForLevels);
    }
    
    // A list of level attribute wrappers pointing to business keys.
    private List<LevelAttributeWrapper> getBusinessKeyLevelAttributeWrapperList()
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>();
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isBusinessKey())
       		{
       			list.add(wrapper);
       		}
       	}
       	return list;
    }

    private List<LevelAttributeWrapper> getParentBusinessKeyLevelAttributeWrapperList(ILevel parent)
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>();
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isReferenceToParentBusinessKey() 
       				&& parent == wrapper.getLevelAttribute().getLevel())
       		{
       			list.add(wrapper);
       		}
       	}
       	return list;
    }
    
    private List<LevelAttributeWrapper> getCurrentBusinessKeyLevelAttributeWrapperList()
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>();
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isBusinessKey() 
       				&& level == wrapper.getLevelAttribute().getLevel())
       		{
       			list.add(wrapper);
       		}
       	}
       	return list;
    }
        
    /**
     * A list of level attribute wrappers, not including parent attribute references. 
     */
    private List<LevelAttributeWrapper> getCompleteLevelAttributeWrapperList() throws AdapterException, MappingException
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>();
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (!wrapper.isReferenceToParentAttribute()
    				&& !(wrapper.isSurrogateKey() && wrapper.getLevelAttribute().getLevel() == level)
       			)
       		{
       			if (attrHasExprInDimensionComponent(wrapper.getLevelAttribute())) 
       				list.add(wrapper);
       		}
       	}
       	return list;
    	

    }
    
    /**
     * List the attribute mapping that will apply on the staging component.
     */

    private List<LevelAttributeWrapper> getStagingLevelAttributeWrapperList() throws AdapterException, MappingException
    {
    	// Snowflake staging carries current attributes plus all parent references. Otherwise every
    	// wrapper except parent business key references is used, provided it has an expression in
    	// the dimension component.
    	if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE))
    	{
    		return  getCurrentAndParenRefLevelAttributeWrapperList();
    	}else
    	{
           	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>();
           	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
           	{
           		if (!wrapper.isReferenceToParentBusinessKey() 
        				)
           		{
           			if (attrHasExprInDimensionComponent(wrapper.getLevelAttribute())) 
           				list.add(wrapper);
           		}
           	}
          	return list;
    	}
    }
     
    /**
     * A list of level attribute wrappers, used for constructing relink expressions. 
     * This list only contains current level attributes and references to lookup attributes.
     */
    private List<LevelAttributeWrapper> getRelinkAttributeWrapperList()
    {
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>(); 
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isCurrentLevelAttribute() || wrapper.isReferenceToLookupAttribute())
       		{
       			list.add(wrapper);
       		}
       	}
       	return list;
    }

    /**
     * Return a map of level attribute to the level attribute wrappers
     * The key of each entry is a level attribute, and the values of 
     * each entry is the wrappers pointing to the attribute. 
     */
    private Map<ILevelAttribute, List<LevelAttributeWrapper>> getDedupLevelAttributeMap() throws AdapterException, MappingException
    {
    	// Groups wrappers by the attribute they point to, in first-seen order. An attribute
    	// referenced by several wrappers gets all of them in one list.
    	Map<ILevelAttribute, List<LevelAttributeWrapper>>  duplicateLevelAttrMap = new LinkedHashMap<ILevelAttribute, List<LevelAttributeWrapper>>();
    		 	
    	List<LevelAttributeWrapper> expressionAttrs = null;
    	if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE))
    	{
        	// snowflake flow doesn't use complete mapping
    		expressionAttrs = getCurrentAndParenRefLevelAttributeWrapperList();
    	}else if (relinkCurrentLevel)
    	{
        	// when relink is needed, only current level attributes and lookup references
    		expressionAttrs = getRelinkAttributeWrapperList();
    	}else 
    	{
    		expressionAttrs = getCompleteLevelAttributeWrapperList(); 
    	}
    	
    	for (LevelAttributeWrapper wrapper: expressionAttrs)
       	{
    		List<LevelAttributeWrapper> wrappers = duplicateLevelAttrMap.get(wrapper.getLevelAttribute());
    		if (wrappers == null)
    		{
    			wrappers = new ArrayList<LevelAttributeWrapper>();
    			duplicateLevelAttrMap.put(wrapper.getLevelAttribute(), wrappers);
    		}
    		wrappers.add(wrapper);
        }

       return duplicateLevelAttrMap;
    }

    private String getLevelName()
    {
        return level.getName();
    }
    
    
    private String getDimensionKeyBoundColumnName()
    {
    	String dimensionKeyBoundColumnName = null;
        // Takes only the first column of the primary key. It returns null when the bound datastore
        // has no primary key, and if several keys report isPK, the last one wins.
        for (IKey  key : level.getBoundDataStore().getKeys())
        {
        	if (key.isPK())
        	{
        		dimensionKeyBoundColumnName = ((IColumn) key.getColumns().get(0)).getName();
        	}
        }
    	return dimensionKeyBoundColumnName;
    }


    /* ----------------Dimension related actions -------------*/
    public String getSequenceNextValue()
    {
        ISequence sequence  = level.getDimension().getBoundSequence();
        // A dimension with no bound sequence yields null here and in getSequenceCurrentValue.
        if (sequence == null) return null;
        // Bottom-level keys take the sequence value as is and upper levels take its negation. Both
        // draw from one sequence, so their keys never collide. For example, a sequence value of 42
        // gives 42 at the bottom level and -42 above it.
        return isBottomLevel ? ":"+sequence.getQualifiedName() + "_NEXTVAL" : "-1 * :"+sequence.getQualifiedName() + "_NEXTVAL";   
    }
    public String getSequenceCurrentValue()
    {
        ISequence sequence  = level.getDimension().getBoundSequence();
        if (sequence == null) return null;
        return isBottomLevel ? ":"+sequence.getQualifiedName() + "_CURRVAL" : "-1 * :"+sequence.getQualifiedName() + "_CURRVAL";       
    }
    
    /* ---------Set methods ----------*/
    
    protected void setBottomLevel(boolean isBottom)
    {
    	this.isBottomLevel = isBottom;
    }
    
    protected void setStorageType(Enum storageType)
    {
    	this.storageType = storageType;
    }
    
    protected boolean isSurrogateKeyIndicated()
    {
    	return isSurrogateKeyIndicated;
    }
    
    protected void setSurrogateKeyIndicated(boolean isSurrogateKeyIndicated)
    {
    	this.isSurrogateKeyIndicated = isSurrogateKeyIndicated;
    }

    
    /*--------------SCD 2 related methods ---------- */
    /**
     * Return true if the current level has an SCD2 trigger, start date and end date.
     */
    private boolean isCurrentLevelSCD2Versioning()
    {
    	return isLevelSCD2Versioning(level);
    }

    private boolean isLevelSCD2Versioning(ILevel level)
    {
    	 // Boxed Booleans auto-unbox in the final "&". All three must be true, and the
    	 // non-short-circuit form evaluates each.
    	 Boolean triggerFound = false;
         Boolean startDateFound = false;
         Boolean endDateFound = false; 
    	 List<ILevelAttribute> levelAttrList =  level.getLevelAttributes();
         for (ILevelAttribute levelAttr : levelAttrList)
         {
        	 if (ILevelAttribute.SCD2LevelAttributeType.SCD2_TRIGGER.equals(levelAttr.getSCD2Type()))
        	 {
        			 triggerFound = true;
        	 }
        		 if (ILevelAttribute.SCD2LevelAttributeType.SCD2_START_DATE.equals(levelAttr.getSCD2Type()))
        		 {
        			 startDateFound = true;
        		 }
        		 if (ILevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE.equals(levelAttr.getSCD2Type()))
        		 {
        			 endDateFound = true;
        		 }
         }
         // A level with start and end dates but no trigger attribute still counts as versioned
         // when any parent ref is an SCD2 trigger.
         if (startDateFound && endDateFound && !triggerFound)
         {
        	 // In case there is no scd2_trigger at level, then check if there is any trigger on parent refs
        	 List<IParentRef> parentRefList = level.getParentRefs();
        	 for (IParentRef parentRef : parentRefList)
        	 {
        		 if(parentRef.getParentRefSCD2Type() == IParentRef.SCD2ParentRefType.SCD2_TRIGGER)
        		 {
        			 return triggerFound = true;
        		 }
        	 }
         }
         return triggerFound&startDateFound&endDateFound;
    }
    
    private boolean isLevelSCD3Versioning(ILevel level)
    {
        List<ILevelAttribute> levelAttrList =  level.getLevelAttributes();
        Boolean scd3TriggerFound =  false;
        for (ILevelAttribute levelAttr : levelAttrList)
        {
       	 // A level counts as SCD3 when any attribute has a prior-value attribute.
       	 if (levelAttr.getSCD3PriorValueAttr() != null)
       	 {
       		scd3TriggerFound = true;
       	 }
        }
        return scd3TriggerFound;
    }
    
    private boolean isSCD3EnabledOnLevels(List<ILevel> levels)
    {
        for (ILevel lvl : levels)
        {
       	 	if (isLevelSCD3Versioning(lvl)) return true;
        }
        return false;
    }
    
    private boolean isSCD3PriorAttribite(ILevelAttribute attr)
    {
    	// Outside an SCD3 level this is always false, whatever the attribute's SCD3 type.
    	if (isLevelSCD3Versioning(this.level))
    	{
    		return attr.getSCD3Type().equals(ILevelAttribute.SCD3LevelAttributeType.SCD3_PRIOR_VALUE);
    	}else
    	{
    		return false;
    	}
    }

    /**
     * The triggers are the attributes of this level that have a prior-value attribute.
     */
    private boolean isAttribiteSCD3Trigger(ILevelAttribute attr)
    {
    	return this.getSCD3TriggerAttrs(this.level).contains(attr);
    }
    
    private List<ILevelAttribute> getSCD3TriggerAttrs(ILevel level)
    {
    	
    	List<ILevelAttribute> levelAttrList =  level.getLevelAttributes();
    	List<ILevelAttribute> scd3LevelAttrList =  new ArrayList<ILevelAttribute>();
    	for (ILevelAttribute levelAttr : levelAttrList)
    	{

    		if (levelAttr.getSCD3PriorValueAttr() != null)
    		{
    			scd3LevelAttrList.add(levelAttr);
    		}
    	}
    	return scd3LevelAttrList;

    }
}
