package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.dimensional.IRefMember;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.SplitterComponent;
import oracle.odi.domain.mapping.exception.MappingException;

/**
 * Per level pattern. This class does all the component creation for each
 * level in the topology
 * It has following components in the below mentioned order:
 * 
 * Source_Datastore ----> FILTER ---> SCD_Splitter --> INSERT_TGT
 *                           |
 *                           ------> UPDATE_TGT
 *                          
 *                          
 * Source_Datastore - This is a datastore component which is bound to the 
 *                    inflow table for this level/ Level joins with
 *                    other levels to get the best granularity. It is not 
 *                    the existing level.
 *                    
 * FILTER           - A filter component which filters out current row. Since
 *                    the best granularity is arrived at for inflow, additional
 *                    joins are created to other levels since the lowest level
 *                    in the hierarchy can reference almost all of its parent
 *                    levels
 * 
 * Splitter         - This component splits the SCD2 behaviour
 * 
 * INSERT_TGT       - This component represents the insert branch for SCD2
 * 
 * UPDATE_TGT       - This component represents the update branch for SCD2
 *                          
 * UPDATE_TGT is broken into 2 sub branch and represents the following:
 * For each inflow record matching an existing record 
 * in the level, a second UPDATE record has to be created for each inflow record to close
 * the existing data in the level. So, for each inflow row there is a update record to be
 * inserted. The join condition between Source_Datastore and the dimension is the business
 * keys.
 */
public class LevelPattern extends AbstractPattern {
	private ILevel level = null; //Adapter Level Object
	private boolean isBottomLevel = false;
	private Enum storageType = null; 
	private IMapComponent currentInflowRefComp = null; // If parent splitter present connect to that else connect to Source_Datstore
	
	/**
	 * Pass 1 must finish before pass 2, because the start and end date expressions in pass 2 refer
	 * to the surrogate key found here.
	 */
	private void setAttrExprForSCD2Insert(DatastoreComponent target, boolean doValidate) throws AdapterException, MappingException{		
		LevelAttributeWrapper skAttr = null;
		// All SCD2 expression builders resolve the lookup datastore by the name created in
		// createSCD2LookupComponentsForCurrentLevel, so they depend on that step having run first.
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
	
		//Pass1 - Find the Key, Parent and Level Attribute	
		for(LevelAttributeWrapper levelAttrWrapper: this.getStagingLevelAttributeWrapperList()){
			// In a snowflake each level table holds only its own attributes plus references to
			// parents, so attributes owned by other levels are skipped.
			if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE) && 
					(levelAttrWrapper.getLevelAttribute().getLevel() != level && !levelAttrWrapper.isReferenceToParentAttribute()))
				continue;
			MapAttribute attrToset = target.findOutputAttribute(levelAttrWrapper.getBoundColumnName());	
			if ( levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute() && attrToset != null)
				skAttr = levelAttrWrapper;
		}
		
		//Pass2 - Create the property
		for(LevelAttributeWrapper levelAttrWrapper: this.getStagingLevelAttributeWrapperList()){
			if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE) && 
					(levelAttrWrapper.getLevelAttribute().getLevel() != level && !levelAttrWrapper.isReferenceToParentAttribute()))
				continue;
			MapAttribute attrToset = target.findOutputAttribute(levelAttrWrapper.getBoundColumnName());	
			if ( levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute() && attrToset != null){
				// Without native sequence support the surrogate key expression is left untouched.
				if(isNativeSequenceSupported()){
					attrToset.setExpressionText(getSequenceNextValue(), doValidate);
				}
			}else if ( levelAttrWrapper.isEndDate() && levelAttrWrapper.getLevelAttribute().getLevel() == this.level){
				attrToset.setExpressionText(getCloseDateExprForSCD2Insert(getMapAttributeRefName(srComponent,skAttr),
						getMapAttributeRefName(srComponent,levelAttrWrapper)), doValidate);
			} else if ( levelAttrWrapper.isStartDate() && levelAttrWrapper.getLevelAttribute().getLevel() == this.level){
				attrToset.setExpressionText(getStartDateExprForSCD2Insert(getMapAttributeRefName(srComponent,skAttr),
						getMapAttributeRefName(this.currentInflowRefComp,levelAttrWrapper)), doValidate);
			}else if(levelAttrWrapper.isReferenceToParentAttribute()) {
					// A parent reference is written to its reference column, not to the
					// attribute's own bound column.
					attrToset = target.findOutputAttribute(levelAttrWrapper.getRefBoundColumnName());
					attrToset.setExpressionText(getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper), doValidate);
			}else if(attrToset != null){
	    		attrToset.setExpressionText(getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper), doValidate);
			}
		}
		// Only for star storage with native sequences, and only when the dimension key is a
		// separate column from the level surrogate key. It takes the sequence's current value
		// after the surrogate key drew the next one in the same row.
		MapAttribute dimensionKeyAttrInsert = target.findOutputAttribute(getDimensionKeyBoundColumnName());
		if (dimensionKeyAttrInsert != null && !storageType.equals(IDimension.ImplementationType.SNOWFLAKE) && isNativeSequenceSupported() && skAttr != null 
				&& target.findOutputAttribute(skAttr.getBoundColumnName()) != dimensionKeyAttrInsert)
			dimensionKeyAttrInsert.setExpressionText(getSequenceCurrentValue(), doValidate);
	}
	
	private void setSplitConditionForSCD2Insert(SplitterComponent splitterComponent, MapConnectorPoint outputInsert, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		String splitCreate = "", conditonTofindSCD2Rrecord = "", condNatureKeys = "";
		for(LevelAttributeWrapper levelAttrWrapper:this.getStagingLevelAttributeWrapperList()){
			// If more than one wrapper is a non-reference surrogate key, the last one wins,
			// because this assigns rather than appends.
			if (levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute())
				splitCreate = "(" + getMapAttributeRefName(srComponent, levelAttrWrapper) + " IS NULL ) ";
			else if (levelAttrWrapper.isBusinessKey()){
				if (!condNatureKeys.isEmpty())
					condNatureKeys += " AND ";
				condNatureKeys += "(" + getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper) + " = " + getMapAttributeRefName(srComponent,levelAttrWrapper) + ")";
			}
		}
		// An inflow row goes to insert when the lookup found no current row (surrogate key IS
		// NULL), or when the business keys match and a trigger changed. The parenthesis opened
		// here is closed at the end of the next line.
		splitCreate += "\n OR \n (" + condNatureKeys;
		// The variable is initialised to "" and never reassigned, so this test always passes and
		// the trigger clause is always added.
		if (conditonTofindSCD2Rrecord != null)
			splitCreate += "\n AND \n (" + generateTriggersChangedConditionForSCD2() + ") \n )";
		splitterComponent.setSplitterCondition(outputInsert, splitCreate, doValidate);
	}
	
	/**
	 * The surrogate key is read from the existing row so the updated row keeps its identity. This
	 * level's start and end dates are not touched, so the validity range of the current version
	 * stays as it is.
	 */
	private void setAttrExprForSCD2Update(DatastoreComponent target, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		for(LevelAttributeWrapper levelAttrWrapper: this.getStagingLevelAttributeWrapperList()){
			MapAttribute attrToset = target.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
            ILevel wrapperOwningLevel = levelAttrWrapper.getLevelAttribute().getLevel();
			if (levelAttrWrapper.isSurrogateKey()){
				if(attrToset != null)
					attrToset.setExpressionText(getMapAttributeRefName(srComponent,levelAttrWrapper.getBoundColumnName()), doValidate);
			}
			else if (!levelAttrWrapper.isReferenceToParentAttribute() && !((levelAttrWrapper.isStartDate()||levelAttrWrapper.isEndDate()) && levelAttrWrapper.getLevelAttribute().getLevel() == this.level)
                && (!isHierachyVersioningEnabled(wrapperOwningLevel) || this.level == wrapperOwningLevel)){
				if(attrToset != null){
					attrToset.setExpressionText(getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper), doValidate);	
				}
			}
		
			// This is a separate if, not an else, so parent references are written even after the
			// surrogate key branch above ran.
			if(levelAttrWrapper.isReferenceToParentAttribute()){
				attrToset = target.findOutputAttribute(levelAttrWrapper.getRefBoundColumnName());
				attrToset.setExpressionText(getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper), doValidate);
			}
		}
	}
	
	/**
	 * The update branch takes rows whose business key matches an existing row and whose triggers
	 * did not change. Such rows are overwritten in place and get no new version.
	 */
	private void setSplitConditionForSCD2Update(SplitterComponent splitterComponent, MapConnectorPoint outputUpdate, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		String splitUpdate = "", triggerChangeCond = "";
		for(LevelAttributeWrapper levelAttrWrapper:this.getCurrentLevelAttributeWrapperList()){
			if (levelAttrWrapper.isBusinessKey()){
				splitUpdate = "(" + getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper) + " = " + getMapAttributeRefName(srComponent,levelAttrWrapper.getBoundColumnName()) + ")";
			}
		}
		if (triggerChangeCond != null)
			splitUpdate += "\n AND NOT \n(" + generateTriggersChangedConditionForSCD2() + "\n )";	
		
		splitterComponent.setSplitterCondition(outputUpdate, splitUpdate, doValidate);		
	}
	
	
	/**
	 * Builds an OR of per-column change tests for the SCD2 triggers of this level. Triggers
	 * without an expression in the dimension component are left out. For each parent level that
	 * has hierarchy versioning enabled, the parent link also counts as a trigger. If nothing
	 * qualifies, the result is an empty string.
	 */
	private String generateTriggersChangedConditionForSCD2() throws AdapterException, MappingException{
		String triggersChangedCondition = "";
		IMapComponent srComponent = this.getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		List<ILevelAttribute> triggers = level.getSCD2TriggerAttributes();
		Map <String, String> triggerStagingNames = new LinkedHashMap<String, String>();
		ArrayList<String> triggerNames = new ArrayList<String> ();
		for(ILevelAttribute trigger: triggers){
			if(attrHasExprInDimensionComponent(trigger) ){
				String boundName=trigger.getBoundColumn().getName();
				triggerNames.add(boundName);
				triggerStagingNames.put(boundName, trigger.getBoundStagingColumn().getName());
			}
		}
		List <IParentRef> refs = level.getParentRefs();
		for(IParentRef ref:refs){
			if(isHierachyVersioningEnabled(ref.getReferencedParentLevel())){
				//Getting the refLevel attribute which should the ref member or the surrogate key depending upon snowflake or star
				ILevelAttribute surKey = null;
				// In a snowflake the parent link is held in the ref member columns that have no
				// natural key member. In a star it is held in the parent's surrogate key column,
				// which is added only once.
				if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE)){
					List<IRefMember> refMembs= ref.getRefMembers();
					for(IRefMember refM:refMembs){
						if(refM.getNaturalKeyMember() ==null ){
							String boundName=refM.getBoundColumn().getName();
							triggerNames.add(boundName);
							triggerStagingNames.put(boundName, refM.getBoundStagingColumn().getName());
						}
					}
				}else{
					surKey=ref.getReferencedParentLevel().getSurrogateKeyAttribute();
					String surKeyName=surKey.getBoundColumn().getName();
					if(!triggerNames.contains(surKeyName)){
						triggerNames.add(surKeyName);
						triggerStagingNames.put(surKeyName,surKey.getBoundStagingColumn().getName());
					}
				}
			}
		}
		for(String trigName:triggerNames){
			if (!triggersChangedCondition.isEmpty())
				triggersChangedCondition += "\n OR \n";
			
			String triggerInflow = getMapAttributeRefName(currentInflowRefComp, triggerStagingNames.get(trigName));
			String tiggerInSource = getMapAttributeRefName(srComponent, trigName);		
			// Three tests are needed per trigger because SQL "<>" is unknown when either side is
			// NULL. The first two catch NULL-to-value and value-to-NULL changes, and the third
			// catches two differing non-null values.
			triggersChangedCondition += "(" + triggerInflow + " IS NULL  AND " + tiggerInSource + " IS NOT NULL )";
			triggersChangedCondition += "\n OR \n (" + triggerInflow + " IS NOT NULL AND " + tiggerInSource + " IS NULL )";
			triggersChangedCondition += "\n OR \n (" + triggerInflow + " <> " + tiggerInSource +
					" AND NOT (" + triggerInflow + " IS  NULL AND " + tiggerInSource + " IS NULL ))";
		}
		return triggersChangedCondition;
	}
	
	/**
	 * Keys come from the existing row so the close update finds the current version. Its end date
	 * is derived from the inflow start date, so the old version ends where the new one begins.
	 */
	private void setAttrExprForSCD2Close(DatastoreComponent target, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		for(LevelAttributeWrapper levelAttrWrapper: this.getCurrentLevelAttributeWrapperList()){
			MapAttribute attrToset = target.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
			if (attrToset != null){						
				if(levelAttrWrapper.isBusinessKey() || levelAttrWrapper.isSurrogateKey())
					attrToset.setExpressionText(getMapAttributeRefName(srComponent, levelAttrWrapper.getBoundColumnName()), doValidate);
				else if(levelAttrWrapper.isEndDate()){
					attrToset.setExpressionText(getCloseDateExprForSCD2Close(getMapAttributeRefName(currentInflowRefComp,
							this.level.getSCD2StartDateAttribute().getBoundStagingColumn().getName())),doValidate);
				}			
			}
		}
	}
	
	/**
	 * The close branch takes rows whose business key matches and whose triggers changed. Such rows
	 * also satisfy the insert condition, so each change yields a closed old row plus a new row.
	 */
	private void setSplitConditionForSCD2Close(SplitterComponent splitterComponent, MapConnectorPoint outputClose, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		String splitClose = "", conditonTofindSCD2Rrecord = "";
		for(LevelAttributeWrapper levelAttrWrapper:this.getCurrentLevelAttributeWrapperList()){
			if(levelAttrWrapper.isBusinessKey())
				splitClose = "(" + getMapAttributeRefName(this.currentInflowRefComp, levelAttrWrapper) + " = " + getMapAttributeRefName(srComponent,levelAttrWrapper.getBoundColumnName()) + ")";
		}
		if (conditonTofindSCD2Rrecord != null)
			splitClose += "\n AND \n (" + generateTriggersChangedConditionForSCD2() + "\n)";
		
		splitterComponent.setSplitterCondition(outputClose, splitClose, doValidate);		
	}	
	
	private String getSCD2LookupConditionForCurrentLevel(DatastoreComponent dsForLookup) throws AdapterException, MappingException{
		return generateSCD2LookupCondition(dsForLookup, this.level, true) ;
	}
	
	private String getSCD2LookupConditionForParenttLevel(DatastoreComponent dsForLookup, ILevel parentLevel) throws AdapterException, MappingException{
		return generateSCD2LookupCondition(dsForLookup, parentLevel, false) ;
	}	
	
	/**
	 * The inflow flow drives the lookup. The level's own datastore, filtered down to current rows,
	 * is the lookup side, so unmatched inflow rows keep NULL lookup columns.
	 */
	private MapConnectorPoint createSCD2LookupComponentsForCurrentLevel(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException{
	
		LookupComponent lookupCurrSCD2 = (LookupComponent)createUnboundMapComponent("LOOKUP", "LKP_CURR_SCD2_" + getLevelName());
		DatastoreComponent dsForLookup = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_SCD2_SRC", getBoundDatastore());
		//To get the current row in the lookup dataset
		IMapComponent filter = createFilterLookup(dsForLookup, this.level, doValidate);
		dsForLookup.connectTo(filter);
		//connect its input pnt of this lookup with connect point of the populating component(for example splitter component)
		upstreamComp.connectTo(lookupCurrSCD2.getDriverConnectorPoint());
		//then connecting the filter output to the lookup side of the lookup component
		filter.getOutputPoint().connectTo(lookupCurrSCD2.getLookupConnectorPoint());
		lookupCurrSCD2.setJoinConditionText(getSCD2LookupConditionForCurrentLevel(dsForLookup), doValidate);
		return lookupCurrSCD2.getOutputPoint();
	}
	
	/**
	 * The lookup must come before the splitter, since the splitter conditions and target
	 * expressions refer to columns of the looked-up current row.
	 */
	private MapConnectorPoint createComponentsDedicateToSCD2(MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException{		
		workingConnectPoint = this.createSCD2LookupComponentsForCurrentLevel(workingConnectPoint, doValidate);
		workingConnectPoint = this.createSplitterAndTargetDatastoresForSCD2(workingConnectPoint, doValidate);
			
		return workingConnectPoint;
	}
	
	private void createExprsForTargetDatastoreFromStaging(DatastoreComponent target, DatastoreComponent staging, boolean doValidate) throws AdapterException, MappingException{
		for(LevelAttributeWrapper levelAttrWrapper: this.getStagingLevelAttributeWrapperList()){
			MapAttribute attr = target.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
			if(attr != null){ 
				// New rows get the next sequence value as surrogate key. Every other attribute is
				// copied from the staging component.
				if ( levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute()){
					if(isNativeSequenceSupported())	
						attr.setExpressionText(this.getSequenceNextValue(), doValidate);
				}else
					attr.setExpressionText(this.getMapAttributeRefName(staging, levelAttrWrapper), doValidate);			
			}
		}
	}
		
	private MapConnectorPoint createComponentsDelicateToSCD3WithoutSk(MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException{
		//Get the source DS connectpoint.Create if not present
		MapConnectorPoint cp = getOrFindSourceDatastoreCp(this.level, getBoundDatastore(), false, doValidate);
		IMapComponent joinLookup = createSCD3JoinLookup(workingConnectPoint, cp, this.level, doValidate);
		
		DatastoreComponent targetComp =null;
		// The bottom level, or any level in a snowflake, loads the level datastore directly. Other
		// levels write to staging, marked so that column lookups use staging names.
		if (this.isBottomLevel || this.storageType.equals(IDimension.ImplementationType.SNOWFLAKE)){
			targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", this.getLevelName() + "_SCD3_TGT", getBoundDatastore());
			this.setPropertyValue(targetComp, "DIM_TEMP_TARGET_DATASTORE", "true");
		}
		else{
			targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", this.getLevelName() + "_SCD3_STG", getBoundStagingDatastore());
			this.setPropertyValue(targetComp, "DIM_TEMP_STAGING_DATASTORE", "true");
		}
		joinLookup.connectTo(targetComp);
		ILevelAttribute nKAttr = null;
		for(LevelAttributeWrapper levelAttrWrapper: this.getStagingLevelAttributeWrapperList()){
			MapAttribute attr = null;
			attr = findTargetCompOutputAttribute(targetComp, levelAttrWrapper.getLevelAttribute());
			if(attr != null && levelAttrWrapper.isBusinessKey() && !levelAttrWrapper.isReferenceToParentAttribute())
				nKAttr = levelAttrWrapper.getLevelAttribute();
				
			// Expressions are set only when the inflow reference is a datastore component.
			if (attr != null && this.currentInflowRefComp instanceof DatastoreComponent){
				attr.setExpressionText(this.getMapAttributeRefName(this.currentInflowRefComp, levelAttrWrapper), doValidate);
			}
		}
		
		for(LevelAttributeWrapper levelAttrWrapper: this.getCurrentLevelAttributeWrapperList()){
			MapAttribute mapAttrPri = null;
			MapAttribute mapAttrEffDateAttr = null;
			// nKAttr must have been set by the loop above, since it is dereferenced here for every
			// current-level attribute.
			MapAttribute nk = targetComp.findOutputAttribute(nKAttr.getBoundColumn().getName());
			if(this.isAttribiteSCD3Trigger(levelAttrWrapper.getLevelAttribute())){
				ILevelAttribute lvlAttrPriValue = levelAttrWrapper.getLevelAttribute().getSCD3PriorValueAttr();
				ILevelAttribute lvlAttrEffDateAttr = levelAttrWrapper.getLevelAttribute().getSCD3EffectiveDateAttr();
				
				// The prior value and effective date of each SCD3 trigger are both derived
				// relative to the business key column.
				mapAttrPri = this.findTargetCompOutputAttribute(targetComp, lvlAttrPriValue);
				mapAttrPri.setExpressionText(this.getPriorValueAttrExpression(lvlAttrPriValue, lvlAttrEffDateAttr, nk), doValidate);
					
				mapAttrEffDateAttr = this.findTargetCompOutputAttribute(targetComp, lvlAttrEffDateAttr);
				mapAttrEffDateAttr.setExpressionText(getEffDateAttrExpressionForSCD3(lvlAttrPriValue, lvlAttrEffDateAttr, nk), doValidate);			
			}
		}
		this.setDatasorePropertiesForLoad(targetComp);
		return targetComp.getOutputPoint();
	}
	
	/**
	 * For a datastore marked as staging, the staging column name is tried first. Otherwise, when
	 * no match is found, or when that lookup throws, it falls back to the target column name.
	 */
	private MapAttribute findTargetCompOutputAttribute(DatastoreComponent mapComp, ILevelAttribute levelAttr) throws AdapterException, MappingException{
		MapAttribute attr = null;
		try{
			if ("true".equals(mapComp.getPropertyValue("DIM_TEMP_STAGING_DATASTORE")))
				attr = mapComp.findOutputAttribute(levelAttr.getBoundStagingColumn().getName());
		}catch(AdapterException ae){} //If it fails it is ok, so catching and ignoring it
		 catch(MappingException me){}
		if (attr == null)
			attr = mapComp.findOutputAttribute(levelAttr.getBoundColumn().getName());
		
		return attr;
	}
	
}
