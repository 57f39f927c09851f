package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.SplitterComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.mapping.generation.JoinTable;

/**
 * Pattern that builds the mapping components for loading a dimension level,
 * including the relink, hierarchy-versioning and SCD logic.
 */
public class LevelPattern extends AbstractPattern
{
	/**
	 * The level whose components this pattern builds.
	 */
	private ILevel								level						= null;	
	// The selected storage type for the level
	private Enum								storageType					= null;		
	// Current inflow datastore reference component
	private IMapComponent						currentInflowRefComp         = null; 	
	// Surrogate key source datastore created for each parent level (snowflake relink)
	private Map<ILevel, DatastoreComponent>  lkpSkDs 		             = new LinkedHashMap<ILevel, DatastoreComponent>();
	/**
	 * Set only by constructRelinks.
	 */
	private boolean								relinkCurrentLevel			= false;	
	// Relink filter condition: parent surrogate keys that differ
	private String								relinkSkNotEqual			= "";
	/**
	 * Returns the attributes whose SCD3 effective date is this exact object, compared by identity.
	 * The list is empty if there are none.
	 */
	private List<ILevelAttribute> getSCD3TriggerAttrs(ILevelAttribute effDate)
	{
		List<ILevelAttribute> levelAttrList = level.getLevelAttributes();
		List<ILevelAttribute> scd3LevelAttrList = new ArrayList<ILevelAttribute>();
		
		for (ILevelAttribute levelAttr : levelAttrList)
		{
			if (levelAttr.getSCD3EffectiveDateAttr() == effDate)
			{
				scd3LevelAttrList.add(levelAttr);
			}
		}
		return scd3LevelAttrList;
	}
	
	/**
	 * Returns the first attribute whose prior-value attribute is this exact object, or null if
	 * there is none.
	 */
	private ILevelAttribute getSCD3TriggerAttr(ILevelAttribute priorValue)
	{
		List<ILevelAttribute> levelAttrList = level.getLevelAttributes();
		
		for (ILevelAttribute levelAttr : levelAttrList)
		{
			if (levelAttr.getSCD3PriorValueAttr() == priorValue)
			{
				return levelAttr;
			}
		}
		return null;
	}
	
	/**
	 * In a snowflake, the parent level's datastore is first inner-joined on the parent surrogate
	 * key. The natural-key lookup then reads the parent key values from that datastore rather than
	 * from the inflow. boundingRefExp gets a value only when a surrogate-key parent reference to
	 * parentLevel exists.
	 */
	private MapConnectorPoint createJoinLookupForRelink(MapConnectorPoint upstreamComp, MapConnectorPoint parentSourceCp, ILevel parentLevel, boolean doValidate)
			throws AdapterException, MappingException
	{
		
		IMapComponent refNkComp = currentInflowRefComp;
		String boundingRefExp = null;
		
		if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE))
		{
		    DatastoreComponent srcSKComp = (DatastoreComponent) createBoundMapComponent("DATASTORE", parentLevel.getName() + "SK_SRC", getBoundDatastore(parentLevel));
		    
			JoinComponent lookupSK = (JoinComponent) createUnboundMapComponent("JOIN", "LKP_SK_" + level.getName());
			
			upstreamComp.connectTo(lookupSK);
			// Keyed by parent level, so a second call for the same parent replaces the earlier
			// datastore.
			lkpSkDs.put(parentLevel, srcSKComp);
			srcSKComp.connectTo(lookupSK);
			upstreamComp = lookupSK.getOutputPoint();
			
			for (LevelAttributeWrapper levelAttrWrapper : getParenRefLevelAttributeWrapperList())
			{
				if (levelAttrWrapper.isSurrogateKey())
				{
					if (levelAttrWrapper.getLevelAttribute().getLevel() == parentLevel)
					{	
						boundingRefExp = getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper.getRefBoundColumnName());
						// If several wrappers match, the last one sets the join condition.
						lookupSK.setJoinConditionText("(" + boundingRefExp + " = " + getMapAttributeRefName(srcSKComp, levelAttrWrapper.getBoundColumnName()) + " )", doValidate);
					}
				}
			}
			lookupSK.setGenerateANSISyntax(true);			
			lookupSK.setJoinType(JoinTable.JoinType.INNER);
			
			// From here on, the natural-key terms refer to the parent SK datastore found by the
			// join.
			refNkComp = srcSKComp;
		}
		
		LookupComponent lookup = (LookupComponent) createUnboundMapComponent("LOOKUP", "LOOKUP_RELINK_" + level.getName());
		
		upstreamComp.connectTo(lookup.getDriverConnectorPoint());
		parentSourceCp.connectTo(lookup.getLookupConnectorPoint());
		
		// Use a Natural Key relationship in the lookup, it is more robust than 
		// Using the inflow component as it may have hierarchy logic then.
		String lookupCondition = "";
		List<ILevelAttribute> levelAttrs = parentLevel.getLevelAttributes();

		// Only the parent's natural-key attributes take part. With keys A and B this gives "(x.A =
		// y.A) AND (x.B = y.B)". If there are none, the condition stays empty.
		for (ILevelAttribute levelAttr : levelAttrs)
		{
			if (checkIfAppKey(levelAttr))
			{
				if (lookupCondition.isEmpty() == false)
				{
					lookupCondition = lookupCondition + " AND ";
				}
				lookupCondition = lookupCondition + "(" + getMapAttributeRefName(refNkComp, levelAttr.getBoundColumn().getName());
				lookupCondition = lookupCondition + " = " + getMapAttributeRefName(getLookupBranchDatastoreComp(parentLevel), levelAttr.getBoundColumn().getName()) + ")";
			}
		} 
		
		lookup.setJoinConditionText(lookupCondition, doValidate);
		// Driver rows with no matching parent still flow on, carrying default values.
		lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
		lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
		
		// Called once per parent, so relinkSkNotEqual builds up across parents. constructRelinks
		// sets FLTR_SK_NOT_EQ only after createParentLookupBranches has run, which is when this
		// text must be complete.
		generateRelinkConditionForSurrogateKeyNotEqual( parentLevel,  boundingRefExp);

		return lookup.getOutputPoint(); // continue downstream the DRIVER CONN POINT
	}
	
	
	/**
	 * Adds one "<>" term per qualifying parent to relinkSkNotEqual. For example, two parents give
	 * " ( a <> b )  OR \n ( c <> d ) ", so a row passes if any parent surrogate key differs. A
	 * parent is skipped only when the current level has hierarchy versioning and that parent does
	 * not.
	 */
	protected void generateRelinkConditionForSurrogateKeyNotEqual(ILevel parentLevel, String snowflakeBindingRefExp) throws AdapterException, MappingException
	{		
		// Only check if the parent has HV enabled or current does not have HV enabled
		if (isHierachyVersioningEnabled(parentLevel) || ! isHierachyVersioningEnabled())
		{
			// The OR goes only between terms, so the first parent adds none.
			if (relinkSkNotEqual.isEmpty() == false)
			{
				relinkSkNotEqual = relinkSkNotEqual + " OR \n";
			}
			if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE))
			{
				// Compare the SK reference bound in the snowflake SK join
				relinkSkNotEqual = relinkSkNotEqual + " ( " + snowflakeBindingRefExp + " <> " + 
						getMapAttributeRefName(getLookupBranchDatastoreComp(parentLevel), 
								parentLevel.getSurrogateKeyAttribute().getBoundColumn().getName()) + " ) ";
			}
			else
			{
				relinkSkNotEqual = relinkSkNotEqual + " ( " + getMapAttributeRefName(currentInflowRefComp, 
						parentLevel.getSurrogateKeyAttribute().getBoundColumn().getName())    + " <> " + 
								getMapAttributeRefName(getLookupBranchDatastoreComp(parentLevel), 
										parentLevel.getSurrogateKeyAttribute().getBoundColumn().getName()) + " ) ";
			}
		}
	}

	/**
	 * True only if attr is a natural-key member of its own level, which may differ from the
	 * current level.
	 */
	private boolean checkIfAppKey(ILevelAttribute attr)
	{
		List<INaturalKeyMember>applicationKeyMemebers = attr.getLevel().getNaturalKeyMembers();
		List<ILevelAttribute> keyAttrs = new ArrayList<ILevelAttribute>();
		
		for (INaturalKeyMember akMemb : applicationKeyMemebers)
		{
			keyAttrs.add(akMemb.getLevelAttribute());
		}
		return keyAttrs.contains(attr);
	}
	
	private List<ILevelAttribute> getNaturalKeyAttributes()
	{
		List<INaturalKeyMember>applicationKeyMemebers = level.getNaturalKeyMembers();
		List<ILevelAttribute> keyAttrs = new ArrayList<ILevelAttribute>();
		
		for (INaturalKeyMember akMemb : applicationKeyMemebers)
		{
			keyAttrs.add(akMemb.getLevelAttribute());
		}
		return keyAttrs;
	}
	
	/**
	 * Walks the parent references breadth-first and returns every ancestor level once, in
	 * first-found order. A level reached through several paths is kept only where it was first
	 * found. Levels already seen are not skipped, so this ends only if the parent graph has no
	 * cycles.
	 */
	protected List<ILevel> getAllParentLevels(ILevel level)
	{
		LinkedHashSet<ILevel> allParentLevels = new LinkedHashSet<ILevel>();
		
		List<IParentRef> newParentRefs;
		List<IParentRef> parentRefs = new ArrayList<IParentRef>();
		parentRefs.addAll(level.getParentRefs());
		
		while (parentRefs.isEmpty() == false)
		{
			newParentRefs = new ArrayList<IParentRef>();
			for (IParentRef ref : parentRefs)
			{
				allParentLevels.add(ref.getReferencedParentLevel());
				newParentRefs.addAll(ref.getReferencedParentLevel().getParentRefs());
			}
			parentRefs = newParentRefs;
		}
		
		return new ArrayList<ILevel>(allParentLevels);
	}

	/**
	 * Keeps rows whose end date is NULL, or whose end date is set and the current date lies
	 * between start and end.
	 */
	protected IMapComponent createSCD2FilterForRelink(MapConnectorPoint filterFromSrc, DatastoreComponent srcComp, boolean doValidate) throws AdapterException, MappingException{

		ILevelAttribute startDate = level.getSCD2StartDateAttribute();
		ILevelAttribute endDate = level.getSCD2EndDateAttribute();
		FilterComponent filterSCD2 = (FilterComponent) createUnboundMapComponent("FILTER", "FLTR_SCD2_RLK_" + getLevelName());
		filterFromSrc.connectTo(filterSCD2);
		String filterCond_SCD2 = ""; 
		filterCond_SCD2 = filterCond_SCD2 + "( " + getMapAttributeRefName(srcComp, endDate.getBoundColumn().getName()) + " IS NULL ) " + "\n";
		filterCond_SCD2 = filterCond_SCD2 + " OR " + "\n" + "(" + "\n";
		filterCond_SCD2 = filterCond_SCD2 + "( " + getMapAttributeRefName(srcComp, endDate.getBoundColumn().getName()) +
				" IS NOT NULL ) AND ( " + getFunctionNameForSysdate() +
				" BETWEEN " + getMapAttributeRefName(srcComp, startDate.getBoundColumn().getName()) +
				" AND " + getMapAttributeRefName(srcComp, endDate.getBoundColumn().getName()) + 
				")" + "\n"
				+ ")";
		filterSCD2.setFilterCondition(filterCond_SCD2, doValidate);
		return filterSCD2;
	}

	protected void constructRelinks(boolean doValidate) throws AdapterException, MappingException
	{
		relinkCurrentLevel = true;
		
		DatastoreComponent srcComp = null;
		IMapComponent upperStreamFilter = null;
		IMapComponent filterFromSrc = null;
		MapConnectorPoint cp = null;
		
		// Always start with bound inflow datastore
		cp = getOrFindSourceDatastoreCp(level, getBoundDatastore(), true, doValidate);
		
		// Cast the reference component to expected datastore
		srcComp = (DatastoreComponent) currentInflowRefComp;
		
        // Under SCD2, only open or currently valid source rows are relinked.
        if (isCurrentLevelSCD2Versioning()){
           upperStreamFilter = createSCD2FilterForRelink(cp, srcComp, doValidate);
        	}
        else{
		   upperStreamFilter = cp.getOwningComponent();
		}		
		MapConnectorPoint workingConnectPoint = createParentLookupBranches(upperStreamFilter.getOutputPoint(), doValidate);

		// With hierarchy versioning, the lookups feed a splitter. Without it, only rows whose
		// parent surrogate keys changed continue, using the text built up in relinkSkNotEqual.
		if (isHierachyVersioningEnabled()) 
		{
			// Link any looked up data flows to a Splitter
			SplitterComponent splitterComponent = (SplitterComponent) createUnboundMapComponent("SPLITTER", "SPLIT_" + getLevelName());
			
			workingConnectPoint.connectTo(splitterComponent.getNextAvailableInput("src"));
			
			workingConnectPoint = createParentUpdateSplitterOutputGroup(splitterComponent, doValidate);
		}
		else
		{
			FilterComponent filterSK = (FilterComponent) createUnboundMapComponent("FILTER", "FLTR_SK_NOT_EQ");
			
			workingConnectPoint.connectTo(filterSK);
			workingConnectPoint = filterSK.getOutputPoint();
			filterSK.setFilterCondition(relinkSkNotEqual, doValidate);
		}
		
		
		List<IParentRef> refs = level.getParentRefs();
		Boolean dsCreated = false;
		// Only SCD2 together with hierarchy versioning takes the staging path. Every other case,
		// including hierarchy versioning without SCD2, ends in an update-only relink target.
		if (isCurrentLevelSCD2Versioning() && isHierachyVersioningEnabled()){
						
			createForHierarchyVersioning(workingConnectPoint, doValidate);
			dsCreated = true;
		}
		if (dsCreated == false){
			
			createRelinkTargetDs(workingConnectPoint, srcComp, doValidate);
		}
	}

	protected void createRelinkTargetDs(MapConnectorPoint upperStreamFilterConnectPoint, IMapComponent srcComp, boolean doValidate)
			throws AdapterException, MappingException
	{
		// Relink target that only updates existing rows, matching on the level's own business and
		// surrogate keys.
		DatastoreComponent tgtComp = (DatastoreComponent) createBoundMapComponent("DATASTORE", level.getName() + "_LNK_TGT", getBoundDatastore());
		setPropertyValue(tgtComp, "DIM_TEMP_TARGET_DATASTORE", "true");
		
		// Match the source to the target
		upperStreamFilterConnectPoint.connectTo(tgtComp);

		appendTargetLoadOrderText(tgtComp.getName());

		// Switch off insert operation. Only an update, matching on SK
		tgtComp.setIntegrationType("INCREMENTAL_UPDATE");
		// With no update key, the key indicators set below define the match.
		tgtComp.setUpdateKey(null);
		
		setMapAttrExprFromAttrWrappers(tgtComp, srcComp, doValidate);
		for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList())
		{
			MapAttribute attr = tgtComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());

			// Parent references are excluded from the key so that they are the columns that get
			// updated.
			if (!levelAttrWrapper.isReferenceToParentAttribute() && (levelAttrWrapper.isBusinessKey() || levelAttrWrapper.isSurrogateKey()))
			{
				if (attr != null) {
					attr.setKeyIndicator(true);
				}
			}
		}
		
		// Now map the SK Sequence (DimensionKey)
		MapAttribute dimensionKeyAttrInsert = tgtComp.findOutputAttribute(getDimensionKeyBoundColumnName());
		if (dimensionKeyAttrInsert != null){
		    // The dimension key keeps the level's current surrogate key and is not inserted.
		    dimensionKeyAttrInsert.setExpressionText(getMapAttributeRefName(srcComp, level.getSurrogateKeyAttribute().getBoundColumn().getName()), doValidate);
		    dimensionKeyAttrInsert.setKeyIndicator(true);
			dimensionKeyAttrInsert.setInsertIndicator(false);
		}
		// Disable inserts for all attributes
		for (MapAttribute attr : tgtComp.getAttributes())
		{
			// Turns off insert for every attribute so that this target only ever updates.
			attr.setInsertIndicator(false);
		}

		// Deactivate instructions for Relink
		unsetActiveOption(tgtComp);
		unsetUpdateOption(tgtComp);
	}

	/**
	 * Derives the staging start and end dates from the parents that have both hierarchy versioning
	 * and SCD2. With one such parent, its dates are copied. With more, the start date is an NVL
	 * over the parents' effective dates, and the end date is the close date of that same NVL.
	 */
	private DatastoreComponent createStagingTableForHierarchyVersioning(MapConnectorPoint upperStreamConnectPoint, boolean doValidate)
			throws AdapterException, MappingException
	{
		DatastoreComponent stgComp = (DatastoreComponent) createBoundMapComponent("DATASTORE", level.getName() + "_LV_STG", getBoundStagingDatastore());
		setPropertyValue(stgComp, "DIM_TEMP_STAGING_DATASTORE", "true");
		
		// Match the source to the target
		upperStreamConnectPoint.connectTo(stgComp);
	    setMapAttrExprFromAttrWrappers(stgComp, currentInflowRefComp, doValidate);  
	    List<String> parentEffDateExps = new ArrayList<String>();
		List<String> parentExpDateExps = new ArrayList<String>();
		//Build the list of parent Effective and Expired date expressions
	    List<IParentRef> refs = level.getParentRefs();
	    for (IParentRef ref : refs)
			{
		    // Parents lacking either hierarchy versioning or SCD2 add no date expressions.
		    if (isHierachyVersioningEnabled(ref.getReferencedParentLevel()) && isLevelSCD2Versioning(ref.getReferencedParentLevel())){
			   ILevel parentLevel = ref.getReferencedParentLevel();
			   String parentEffDate = ref.getReferencedParentLevel().getSCD2StartDateAttribute().getBoundColumn().getName();
			   String parentExpDate = ref.getReferencedParentLevel().getSCD2EndDateAttribute().getBoundColumn().getName();
			   parentEffDateExps.add(
					     getMapAttributeRefName( getLookupBranchDatastoreComp(parentLevel), parentEffDate));
			   parentExpDateExps.add(
					     getMapAttributeRefName( getLookupBranchDatastoreComp(parentLevel), parentExpDate));
			}
			
		}
		// Set the expression texts of Start and End Dates
		for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList())
		{
			MapAttribute attrToset = stgComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
			if (attrToset != null){
				if (levelAttrWrapper.isEndDate()){
					// is there only one parent?
					
					if (parentExpDateExps.size() == 1){
					    attrToset.setExpressionText(parentExpDateExps.get(0), doValidate);
					}
					else {
						attrToset.setExpressionText(getCloseDateExprForSCD2Close(
								createNvlExpression(parentEffDateExps)), doValidate);
					}
				}
				else if (levelAttrWrapper.isStartDate()){
					// is there only one parent?
					if (parentEffDateExps.size() == 1){
						attrToset.setExpressionText(parentEffDateExps.get(0), doValidate);
					}
					else {
						attrToset.setExpressionText(createNvlExpression(parentEffDateExps), doValidate);
					}
				}
			}
		}
		
		return stgComp;
	}
	
	
	/**
	 * Builds the hierarchy-versioning flow: staging, then an update-only target that closes the
	 * current record, then an insert target for the new version.
	 */
	protected void createForHierarchyVersioning(MapConnectorPoint upperStreamConnectPoint, boolean doValidate)
	throws AdapterException, MappingException
	{
		DatastoreComponent stgComp = createStagingTableForHierarchyVersioning(upperStreamConnectPoint, doValidate);
		
		/*
		 * CLOSE INSTRUCTION 
		 * * * * * * * * * * * * * *
		 * Data from staging to target
		 */
		IMapComponent workMapComp = null;
		// Close record if in target (maybe)
		FilterComponent filterDedupStage = (FilterComponent) createUnboundMapComponent("FILTER", "FLTR_HV_STG");
		stgComp.connectTo(filterDedupStage);

		appendTargetLoadOrderText(stgComp.getName());
		workMapComp = filterDedupStage;
        for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList())
		{
			
			if (levelAttrWrapper.isSurrogateKey()){
				// Rows without a surrogate key are dropped. If several surrogate-key wrappers
				// exist, the last one's condition wins.
				filterDedupStage.setFilterCondition(getMapAttributeRefName(stgComp, levelAttrWrapper) + " IS NOT NULL ", doValidate);
			}	
		}
        
		DatastoreComponent tgtCompCls = (DatastoreComponent) createBoundMapComponent("DATASTORE", level.getName() + "_LV_TGT_CLS", getBoundDatastore());
		setPropertyValue(tgtCompCls, "DIM_TEMP_TARGET_DATASTORE", "true");
		workMapComp.connectTo(tgtCompCls);
		// Do the mapping
		for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList())
		{
			MapAttribute attrToset = tgtCompCls.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
			
			if (attrToset != null)
			{
				if (levelAttrWrapper.isBusinessKey() || levelAttrWrapper.isSurrogateKey()){
				
					 attrToset.setExpressionText(getMapAttributeRefName(stgComp, levelAttrWrapper), doValidate);
				}
				if (levelAttrWrapper.isStartDate()){
					   setExpressinTextForHVCloseData(tgtCompCls, stgComp, levelAttrWrapper, doValidate);
				}
			}
		}
		
		// Only the end date is updated when closing
		for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList())
		{
			// Every staging attribute except the end date is excluded from the update, so closing
			// only sets the end date.
			if (!levelAttrWrapper.isEndDate()) {
				MapAttribute attr = tgtCompCls.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
					if (attr != null){
				      attr.setUpdateIndicator(false);
					}
				}

			}


		// Do not insert the dimension key
		MapAttribute dimensionKeyAttr = tgtCompCls.findOutputAttribute(getDimensionKeyBoundColumnName());
		dimensionKeyAttr.setInsertIndicator(false);
		dimensionKeyAttr.setCheckNotNullIndicator(false);
		tgtCompCls.setUpdateKey(null);	
		// Set the proper attributes to be used as the update key in the target.		
			
		for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList())
		{
			// Parent references are left out of the key so that they are updated, not matched on.
			if ((!levelAttrWrapper.isReferenceToParentAttribute()) && (levelAttrWrapper.isBusinessKey() || levelAttrWrapper.isSurrogateKey())){
				MapAttribute attr = tgtCompCls.findOutputAttribute(levelAttrWrapper.getBoundColumnName()); 
				if (attr != null) {
					attr.setKeyIndicator(true);
				}
			}
		}
		
		tgtCompCls.setIntegrationType("INCREMENTAL_UPDATE");		
		// Disable inserts for all staging attributes
		for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList())
		{
			MapAttribute attr = tgtCompCls.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
			
			if (attr != null){
				attr.setInsertIndicator(false);
				}
		}
		
		// Deactivate instructions for Hierarchy Versioning
		unsetActiveOption(tgtCompCls);
		unsetUpdateOption(tgtCompCls);
		
		
		
		/*
		 * INSERT INSTRUCTION 
		 * * * * * * * * * * * * * *
		 * 
		 * Data from staging to target
		 */
		appendTargetLoadOrderText(tgtCompCls.getName());

		// Create the insert target
		DatastoreComponent tgtCompIns = (DatastoreComponent) createBoundMapComponent("DATASTORE", level.getName() + "_LV_TGT_INS", getBoundDatastore());
		setPropertyValue(tgtCompIns, "DIM_TEMP_TARGET_DATASTORE", "true");
		
		// Set SK to Sequence next val OR current val
		MapAttribute dimensionKeyAttrInsert = tgtCompIns.findOutputAttribute(getDimensionKeyBoundColumnName());
		
		// In a star, the level surrogate key below takes the sequence's next value, so the
		// dimension key reads the current value to share it. In a snowflake, the dimension key
		// draws its own next value.
		if (dimensionKeyAttrInsert != null && storageType.equals(IDimension.ImplementationType.SNOWFLAKE) == false)
		{
			dimensionKeyAttrInsert.setExpressionText(getSequenceCurrentValue(), doValidate);
		}
		else
		{
			dimensionKeyAttrInsert.setExpressionText(getSequenceNextValue(), doValidate);
		}	
		
		//  Map all the other attributes
		LevelAttributeWrapper skAttr = null;
		for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList())
		{
			MapAttribute attrToset = tgtCompIns.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
			
			if (levelAttrWrapper.isSurrogateKey() && levelAttrWrapper.isReferenceToParentAttribute() == false && attrToset != null)
			{
				// Map new key and remember the attribute for the parents ...
				attrToset.setExpressionText(getSequenceNextValue(), doValidate);
				
				skAttr = levelAttrWrapper;
			} 
			else if (levelAttrWrapper.isReferenceToParentAttribute())
			{
				attrToset = tgtCompIns.findOutputAttribute(levelAttrWrapper.getRefBoundColumnName());
				attrToset.setExpressionText(getMapAttributeRefName(stgComp, levelAttrWrapper), doValidate);
			}
			else
			{
				if (attrToset != null)
				{
					attrToset.setExpressionText(getMapAttributeRefName(stgComp, levelAttrWrapper), doValidate);
				}
			}
		}

		// Load order is staging, then close, then insert, so the insert target runs after the
		// existing records are closed.
		appendTargetLoadOrderText(tgtCompIns.getName());
		// Both the close and the insert targets read the same filtered staging rows.
		workMapComp.connectTo(tgtCompIns);
		tgtCompIns.setUpdateKey(null);

		// Deactivate instructions for Hierarchy Versioning
		unsetActiveOption(tgtCompIns);
	}
	
}
