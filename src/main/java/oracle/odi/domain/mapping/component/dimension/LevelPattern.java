package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IHierarchyMember;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.dimensional.IRefMember;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.DimensionComponent;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.component.ExpressionComponent;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.InputSignature;
import oracle.odi.domain.mapping.component.SplitterComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;

public class LevelPattern extends AbstractPattern {

	// Basic variables
	private ILevel level = null;
	private boolean isBottomLevel = false;
	private Enum storageType = null;
	private boolean isSurrogateKeyIndicated = false;
	
	// Variables for the input signature
	private List<LevelAttributeWrapper> levelAttributeWrapperList = null;
	
	
	// Variables for the "current level" component
	private IMapComponent currentInflowRefComp = null;
	private Map<ILevel , DatastoreComponent> parentLvlLookupDs = new LinkedHashMap<ILevel , DatastoreComponent>();
	private Map<ILevel , DatastoreComponent> lkpSkDs = new LinkedHashMap<ILevel , DatastoreComponent>();
	private boolean enableSharingLookupSource = true;
	
	
	// Variables for the SCD2_REL components
	private boolean relinkCurrentLevel = false;
	
	// Hierarchy versioning option
	private HashSet<ILevel> hierVerParents = new HashSet<ILevel>();

	/**
	 * Returns true only for parents added through addHierachyVersioningEnabledLvl.
	 */
	public boolean isHierachyVersioningEnabled(ILevel parentLevel) {
		return hierVerParents.contains(parentLevel) ;
	}
	
	/**
	 * Returns true if any parent reference of this level is an SCD2 trigger. Requires the level to
	 * be set.
	 */
	public boolean isHierachyVersioningEnabled( ) {
		List<IParentRef> refs = level.getParentRefs();
		for (IParentRef ref : refs ) {
			if (ref.getParentRefSCD2Type().equals(IParentRef.SCD2ParentRefType.SCD2_TRIGGER)) {
				return true;
			}
		}
		return false;
	}
	
	public void addHierachyVersioningEnabledLvl(ILevel parentLvl) {
		hierVerParents.add(parentLvl);
	}

	
	public static final String ERROR_TABLE_ORIGIN = "ODI_ORIGIN";
	public static final String ERROR_TABLE_ERROR_TYPE = "ODI_ERR_TYPE";
	public static final String ERROR_TABLE_SESSION_NO = "ODI_SESS_NO";
	public static final String ERROR_TABLE_ERROR_MESS = "ODI_ERR_MESS";
	
	// Different types of the Datastore components
	private final String STAGING_DATASTORE = "STAGING_DATASTORE";
	private final String TARGET_DATASTORE = "TARGET_DATASTORE";
	private final String ERROR_DATASTORE = "ERROR_DATASTORE";
	
	private final String FUNC_SYSDATE = "FUNC_SYSDATE()";
	private final String LOOKUP_PARENT_COMPONENT_NAME = "LKP_PAR_FOR_";
	private final String LOOKUP_SCD2_PARENT_COMPONENT_NAME = "LKP_SCD2_PAR_FOR_";
	
	// Where to store the Parent Levels
	private ArrayList<ILevel> parentList = null;
	private List<ILevel> upperLevelList = null;
	
	private final String OP_AND = "AND";
	private final String OP_OR = "OR";
	
	//OM related variables
	private boolean rejectNull = false;
	private boolean rejectInvalid = false;
	private boolean defaultNull = false;
	private boolean defaultInvalid = false;
	private LinkedHashMap<IHierarchyMember, ArrayList<ILevel>> hierarchyParentMap = null;
	private LinkedHashMap<ILevel, ArrayList<ILevel>> instanceCheckLevelMap = null;
	private HashMap<ILevel, Boolean> needToCheckOmUsageMap = null;
	
	//OM errortable related parameter
	private final String OM_SPLIT_NAME = "OM_SPLIT";
	private final String SPLIT_ERROR_TABLE_CP_NAME = "ERROR_TABLE";
	private final String SPLIT_TARGET_TABLE_CP_NAME = "TARGET_TABLE";
	private final String ERROR_TABLE_NAME = "ERR_TABLE";
	
	//OM split condition parameter
	private final char OM_NULL_ORPHAN = 'l';
	private final char OM_INVALID_ORPHAN = 'i';
	private final char OM_ALL_ORPHAN = 'a';
	private final char OM_NULL_REF = 'n';
	private final char OM_NOT_NULL_REF = 'o';
	private final char OM_UNKNOWN_REF = 'u';
	private final String CONST_TRUE_EXPR = "1=1";
	private final String CONST_FALSE_EXPR = "1=0";

	private String relinkSkNotEqual = "";
	public LevelPattern(IMapComponentOwner container, ILevel level, AbstractPattern dimP) {
		setContainer(container);
		this.level = level;
	}

	// SCD2 related section
	private static enum SCD2TargetLoadType {
		/**
		 * The declaration order sets the order of the output groups. UPD takes splitter output 0,
		 * INS takes output 1, and CLS gets a newly created output.
		 */
		UPD ,
		INS ,
		CLS;
	}

	/**
	 * Attributes are bound to the level's dimension. Setting currentInflowRefComp makes later
	 * expressions refer to input signature attributes.
	 */
	protected void constructSignatureForLoadingLevel() throws AdapterException, MappingException {
		initLevelAttributeWrapperList();
		InputSignature inSig = (InputSignature) createBoundMapComponent("INPUTSIGNATURE", getLevelName(), level);

		for (LevelAttributeWrapper levelAttrWrapper : getInflowLevelAttributeWrapperList()) {
			String attrName = levelAttrWrapper.getInputSigAttrName();
			MapAttribute attr = createMapAttribute(inSig, attrName, levelAttrWrapper.getLevelAttribute());
			attr.setBoundObject(levelAttrWrapper.getLevelAttribute(), level.getDimension());
		}
		currentInflowRefComp = inSig;
	}
	
	/**
	 * Each step takes the previous connector point and returns the new end of the chain, so the
	 * order of these calls is the order of components in the flow.
	 */
	protected MapConnectorPoint constructMappingForLoadingLevel(boolean doValidate) throws AdapterException, MappingException {

		initLevelAttributeWrapperList();
		initParentList();
		initUpperLevelList();
		initOmPolicy();

		// 0. Find inputsignature outputConnectorPoint and set default value
		MapConnectorPoint workingConnectPoint = findInputSignatureOutputCp();
		setDefaultValueForInputSignature(workingConnectPoint);
		
		if (isNullDataValueTransformNeeded()) {
			workingConnectPoint = createExpressionForNullDataValue(workingConnectPoint, doValidate);
		}
	
		if (getDimensionComponent().isEnableSourceDeduplicate()) {
			workingConnectPoint = createDedupComponentForCurrentLevel(workingConnectPoint, doValidate);
		}
		
		workingConnectPoint = createFilterSourceComponent(workingConnectPoint, doValidate);
		
		if (isSubQueryFilterNeeded()) {
			workingConnectPoint = createSubqueryFilter(workingConnectPoint, doValidate);
		}

		if ( parentList.size() > 0) {
			workingConnectPoint = createParentLookupBranches(workingConnectPoint, doValidate);
		}

		if (isOrphanManagementEnabled()) {
			workingConnectPoint = createOrphanManagementBranch(workingConnectPoint, doValidate);
		}

		workingConnectPoint = createStagingDatastores(workingConnectPoint, doValidate);
		
		// Levels with neither SCD2 nor SCD3 versioning are loaded by the SCD1 targets. SCD2 and
		// SCD3 levels get their own components below.
		if (!isCurrentLevelSCD2Versioning() && !isLevelSCD3Versioning(level)) {
			workingConnectPoint = createTargetDatastoresForSCD1(workingConnectPoint, doValidate);
		}

		if (isCurrentLevelSCD2Versioning()) {
			workingConnectPoint = createComponentsDedicateToSCD2(workingConnectPoint, doValidate);
		} else if (isLevelSCD3Versioning(level) && !isSurrogateKeyIndicated) {
			workingConnectPoint = createComponentsDelicateToSCD3WithoutSk(workingConnectPoint, doValidate);			
		} else if (isLevelSCD3Versioning(level)) {
			workingConnectPoint = createComponentsDelicateToSCD3(workingConnectPoint, doValidate);
		}
		
		// A non-bottom SCD2 level marks all of its child levels for relinking. Relinks are then
		// built only for levels present in this shared set.
		if (!isBottomLevel && isCurrentLevelSCD2Versioning()) {
			getChildOdiLevelsRelinkSet().addAll(getDimensionComponent().getAllChildLevels(level));
		}
		if (getChildOdiLevelsRelinkSet().contains(level)) {
			constructRelinks(doValidate);
		}

		return workingConnectPoint;
	}
	
	
	/**
	 * The non-short-circuit | and & make every getNullDataValue call run. The result is true only
	 * when null or invalid parent orphans are maintained and at least one inflow attribute's null
	 * data value differs from its default.
	 */
	private boolean isNullDataValueTransformNeeded() throws AdapterException, MappingException {
		boolean isOrphan = isNullParentOrphanMaintain() | isInvalidParentOrphanMaintain();
		boolean isNullDataValueChanged = false;
		for (LevelAttributeWrapper levelAttrWrapper : getInflowLevelAttributeWrapperList()) {
			if ((getNullDataValue(levelAttrWrapper.getLevelAttribute()) != null) && 
					(!getNullDataValue(levelAttrWrapper.getLevelAttribute()).getOwningProperty().isDefaultValue())) {
				isNullDataValueChanged = true;
			}
		}
		return isOrphan & isNullDataValueChanged;
	}

	private boolean isSubQueryFilterNeeded() throws MapComponentException, AdapterException {
		return ((getBoundDatastore() != null) && (!isCurrentLevelSCD2Versioning()) && 
				(isSurrogateKeyIndicated) && (!isOrphanManagementEnabled()) && (isBottomLevel));
	}

	/** If Orphan Management is enabled and the Null Data Value is changed from default value, then 
	 * this method will be called.
	 * It will create the following mapping in the integration interface.
	 * 
	 * INPUT SIGANATURE -> EXPRESSION -> [FILTER] -> [STAGING TABLE] -> [LOOKUP_PAR]
	 */

	private MapConnectorPoint createExpressionForNullDataValue(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
		// Surrogate keys and attributes without an expression in the dimension component get no
		// attribute here. Each remaining attribute becomes CASE WHEN x = nullDataValue THEN NULL
		// ELSE x END.
		ExpressionComponent expressionComp = (ExpressionComponent) createUnboundMapComponent("EXPRESSION", "NULL_DATA");
		upstreamComp.connectTo(expressionComp);
		for (LevelAttributeWrapper levelAttrWrapper : getInflowLevelAttributeWrapperList()) {
			if (!levelAttrWrapper.isSurrogateKey()) {
				MapAttribute attr = null;
				if (attrHasExprInDimensionComponent(levelAttrWrapper.getLevelAttribute())) {
					attr = createMapAttribute(expressionComp, levelAttrWrapper.getName(), levelAttrWrapper.getLevelAttribute());
					String exp = "CASE WHEN ";
					exp += getMapAttributeRefNameForInputSignature(currentInflowRefComp, levelAttrWrapper)+" = "+getNullDataValue(levelAttrWrapper.getLevelAttribute()).getText();
					exp += "\n then \nNULL";
					exp += "\n ELSE " + getMapAttributeRefNameForInputSignature(currentInflowRefComp, levelAttrWrapper);
					exp += "\n END";
					attr.setExpressionText(exp, doValidate);
				}
			}
		}
		// Later steps build attribute references from currentInflowRefComp, so it must now point
		// at this expression rather than the input signature.
		currentInflowRefComp = expressionComp;
		return expressionComp.getOutputPoint();
	}
	
	/**
	 * Keeps one row per business key. For keys A, A, B the row numbers are 1, 2, 1, and the filter
	 * RN = 1 passes one A and one B. currentInflowRefComp is left unchanged here.
	 */
	private MapConnectorPoint createDedupComponentForCurrentLevel(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
		ExpressionComponent dedupExpr = (ExpressionComponent) createUnboundMapComponent("EXPRESSION", "DEDUP_EXPR_" + getLevelName());
		upstreamComp.connectTo(dedupExpr);
		IDataType datatype = MappingGenericTechnology.getInstance(dedupExpr.getAdapter()).getDataType(
				MappingGenericTechnology.GenericDataType.NUMERIC.toString());
		MapAttribute rowNumberAttr = dedupExpr.getOutputPoint().createAttribute("RN");
		rowNumberAttr.setDataType(datatype);
		rowNumberAttr.setExpressionText(createPartitionByForDedup(), doValidate);
		
		FilterComponent dedupFilter = (FilterComponent) createUnboundMapComponent("FILTER", "DEDUP_FLTR_" + getLevelName());
		dedupExpr.connectTo(dedupFilter);
		String filterCondition = rowNumberAttr.getRefName() + " = 1";
		dedupFilter.setFilterCondition(filterCondition, doValidate);
		
		return dedupFilter.getOutputPoint();
	}
	
	private String createPartitionByForDedup() throws AdapterException, MappingException {
		String businessKey = "";
		for (LevelAttributeWrapper levelAttrWrapper : getCurrentBusinessKeyLevelAttributeWrapperList()) {
			if (!businessKey.isEmpty()) {
				businessKey += ", ";
			}
			businessKey += getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper);
		}
		// Ordering by the same columns used for partitioning means any row of a duplicate group
		// may be the one numbered 1.
		String partitionBy = "ROW_NUMBER() OVER (PARTITION BY " + businessKey + " ORDER BY " + businessKey + ")";		
		return partitionBy;
	}
	
	/**
	 * Only reference members with a bound column get a wrapper. A member tied to a natural key
	 * wraps that key's attribute; otherwise it wraps the parent level's surrogate key attribute.
	 */
	private void createLevelAttributeWrappersForParentRefAttributes() {
		List<IParentRef> parentRefs = level.getParentRefs();
		for (IParentRef parentRef : parentRefs) {
			List<IRefMember> refMembers = parentRef.getRefMembers();
			for (IRefMember<?> refmem : refMembers) {
				if (refmem.getBoundColumn() != null) {
					LevelAttributeWrapper wrapper = null;
					if (refmem.getNaturalKeyMember() != null) {
						wrapper =  LevelAttributeWrapper.newParentLevelRefAttributeWrapper(refmem.getNaturalKeyMember().getLevelAttribute(), refmem);
					} else {
						ILevelAttribute skLAttr = parentRef.getReferencedParentLevel().getSurrogateKeyAttribute();
						wrapper =  LevelAttributeWrapper.newParentLevelRefAttributeWrapper(skLAttr, refmem);
					}
					levelAttributeWrapperList.add(wrapper);
				}
			}
		}
	}
	
	/**
	 * A parent attribute is wrapped only if it is one of its own level's natural-key attributes.
	 */
	private void createLevelAttributeWrappersForParentBusinessKey() {
		List<IParentRef> parentRefs = level.getParentRefs();
		for (IParentRef parentRef : parentRefs) {
			List<ILevelAttribute> parentLevelAttrs = parentRef.getReferencedParentLevel().getLevelAttributes();
			for (ILevelAttribute levelAttr : parentLevelAttrs) {
				List<INaturalKeyMember> applicationMemebers = levelAttr.getLevel().getNaturalKeyMembers();
				List<ILevelAttribute> keyAttrs = new ArrayList<ILevelAttribute>();
				for (INaturalKeyMember akMemb : applicationMemebers)
					keyAttrs.add(akMemb.getLevelAttribute());
				if (keyAttrs.contains(levelAttr)) {
					LevelAttributeWrapper wrapper = LevelAttributeWrapper.newParentLevelBusinessKeyWrapper(levelAttr);
					levelAttributeWrapperList.add(wrapper);
				}
			}
		}
	}
	
	private void createLevelAttributeWrappersForCurrentLevelAttr() {
		for (ILevelAttribute levelAttr : (List<ILevelAttribute>) level.getLevelAttributes()) {
			LevelAttributeWrapper wrapper = LevelAttributeWrapper.newCurrentLevelAttributeWrapper(levelAttr);
			levelAttributeWrapperList.add(wrapper);
		}
	}

	
	/**
	 * Built only once and then reused by both construct methods. The list order is fixed: current
	 * level attributes, then parent reference columns, then parent business keys, then lookup
	 * attributes for every ancestor level.
	 */
	private void initLevelAttributeWrapperList() {
		if (levelAttributeWrapperList == null) {
			levelAttributeWrapperList = new ArrayList<LevelAttributeWrapper>();
			
			createLevelAttributeWrappersForCurrentLevelAttr();
			createLevelAttributeWrappersForParentRefAttributes();
			createLevelAttributeWrappersForParentBusinessKey();
			
			ILevel currentLevel = level;
			List<ILevel> acessPath = new ArrayList<ILevel>();
			createLevelAttributeWrappersForParentLookup(currentLevel, acessPath);
		}
	}
	
	/**
	 * Walks up the parent references depth first, adding wrappers for each parent's attributes
	 * tagged with the path of levels taken to reach it. A level with no parent references ends
	 * that branch.
	 */
	private void createLevelAttributeWrappersForParentLookup(ILevel level, List<ILevel> accessPath) {
		if (level.getParentRefs().size() == 0) {
			// remove
			accessPath.remove(level);
			return;
		}
		// go deeper recursively
		accessPath.add(level);
		List<IParentRef> parentRefs = level.getParentRefs();
		for (IParentRef ref : parentRefs) {
			ILevel parentLevel = ref.getReferencedParentLevel();
			List<ILevelAttribute> parentLevelAttrs = parentLevel.getLevelAttributes();
			for (ILevelAttribute levelAttr : parentLevelAttrs) {
				LevelAttributeWrapper wrapper = LevelAttributeWrapper.newLookupLevelAttributeWrapper(levelAttr, accessPath);
				levelAttributeWrapperList.add(wrapper);
			}
			
			// Each parent branch gets its own copy of the path. Wrappers already created keep the
			// list as it stood for this level, and sibling branches do not see each other's
			// levels.
			List<ILevel> newbranch = new ArrayList<ILevel>();
			newbranch.addAll(accessPath);
			createLevelAttributeWrappersForParentLookup(parentLevel, newbranch);
		}
	}
	
	//SCD2 
	private String getCloseDateExprForSCD2Insert(String lookupKey, String lookupEndDate ) throws PropertyException{
		// Inside an ExpandableComponentDelegate, a row with no lookup match gets the dimension's
		// default open expiration time. Otherwise the close date is NULL when there is no match,
		// and the lookup end date when there is one.
		if (getContainer() instanceof ExpandableComponentDelegate) {
			String defaultExpTime =  ((DimensionComponent)getContainer()).getDefaultExpirationTimeOpen().getText();
			return "CASE WHEN \n" + lookupKey + " is NULL \nTHEN " + defaultExpTime + " \nELSE \n(" + lookupEndDate + ")\nEND";
		}
		return "CASE WHEN \n" + lookupKey + " is NULL \nTHEN NULL \nELSE \n(" + lookupEndDate + ")\nEND";
	}
	

	//SCD2 
	/**
	 * lookupKey - the natural key of the current parent
	 * inflowStartDate - the startdate 
	 * @throws PropertyException 
	 * */
	private String getStartDateExprForSCD2Insert(String lookupKey, String inflowStartDate ) throws PropertyException {
		// With no lookup match, the start date is the earlier of the inflow start date and the
		// default effective time. A matched row keeps its inflow start date.
		if (getContainer() instanceof ExpandableComponentDelegate) {
			String defaultEffectiveTime =  ((DimensionComponent)getContainer()).getDefaultEffectiveTimeInit().getText();
			
			String useEffectTime = "CASE WHEN "+inflowStartDate+" < "+defaultEffectiveTime+" THEN "+inflowStartDate+" ELSE "+defaultEffectiveTime+" END";
			
			return "CASE WHEN \n" + lookupKey + " is NULL \nTHEN "+useEffectTime+" \nELSE \n(" + inflowStartDate + ")\nEND";
		}
		return "CASE WHEN \n" + lookupKey + " is NULL \nTHEN NULL \nELSE \n(" + inflowStartDate + ")\nEND";
	}

	//SCD2 
	private String getCloseDateExprForSCD2Close( String inflowStartDate ) throws PropertyException  {
		// The closing date is the new start date minus the type 2 gap. For example, a gap of 2
		// with unit SECOND gives FUNC_MINUS_SECOND(start , 2). Outside an
		// ExpandableComponentDelegate it is always one second earlier.
		if (getContainer() instanceof ExpandableComponentDelegate) {
			int type2Gap = ((DimensionComponent) getContainer()).getType2Gap();
			String type2GapUnit = ((DimensionComponent) getContainer()).getType2GapUnit();
			return "FUNC_MINUS_"+type2GapUnit+"("+inflowStartDate+" , "+Integer.toString(type2Gap)+")";
		} else {
			return "FUNC_MINUS_SECOND("+inflowStartDate+" , 1)";
		}
	}
	

	//SCD2
	@SuppressWarnings("rawtypes")
	private void createSCD2SplitterOutputGroup(SplitterComponent splitterComponent,
			SCD2TargetLoadType groupName, boolean doValidate) throws AdapterException, MappingException {
		// create the target datastore
		DatastoreComponent targetDs = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_TGT_" + groupName.name().toUpperCase(), getBoundDatastore());
		// Each load type writes to its own copy of the bound datastore, marked as a temporary
		// target.
		setPropertyValue (targetDs, "DIM_TEMP_TARGET_DATASTORE", "true");

		MapConnectorPoint currOutputPoint = null; 
		
		// reuse the splitter's first two output points before creating new ones
		if (!splitterComponent.getOutputConnectorPoint(0).isConnected()) {
			// The first two existing outputs are reused before any new output is created, so the
			// splitter has no unconnected outputs left over.
			currOutputPoint = splitterComponent.getOutputConnectorPoint(0);
			currOutputPoint.setName(groupName.name());
		}
		else if (!splitterComponent.getOutputConnectorPoint(1).isConnected()) {
			currOutputPoint = splitterComponent.getOutputConnectorPoint(1);
			currOutputPoint.setName(groupName.name());
		}
		else {
			currOutputPoint = splitterComponent.createOutputConnectorPoint(groupName.name());
		}
		
		currOutputPoint.connectTo(targetDs);
		
		if (groupName.equals(SCD2TargetLoadType.CLS)) {
			setSplitConditionForSCD2Close(splitterComponent, currOutputPoint, doValidate);
			setAttrExprForSCD2Close(targetDs, doValidate);
		} else if (groupName.equals(SCD2TargetLoadType.INS)) {
			setSplitConditionForSCD2Insert(splitterComponent, currOutputPoint, doValidate);
			setAttrExprForSCD2Insert(targetDs, doValidate);
		} else if (groupName.equals(SCD2TargetLoadType.UPD)) {
			setSplitConditionForSCD2Update(splitterComponent, currOutputPoint, doValidate);
			setAttrExprForSCD2Update(targetDs, doValidate);
		}

       setDatasorePropertiesForSCD2(targetDs, groupName);
       
		// Only the insert group needs the extra surrogate key load.
		if (isExtraLoadForSurrogateKeyNeeded() && groupName.equals(SCD2TargetLoadType.INS) ) {
			createSurrogateKeyUpdateForTarget(targetDs.getOutputPoint(), doValidate);
		}
	}

	//SCD2
	@SuppressWarnings("rawtypes")
	private MapConnectorPoint createSplitterAndTargetDatastoresForSCD2(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {

		// One splitter feeds the update, insert and close targets, each with its own split
		// condition and attribute expressions.
		SplitterComponent splitterComponent = (SplitterComponent) createUnboundMapComponent("SPLITTER", "SPLIT_" + getLevelName());
		upstreamComp.connectTo(splitterComponent.getNextAvailableInput("src"));

		for (SCD2TargetLoadType type : SCD2TargetLoadType.values()) {
			createSCD2SplitterOutputGroup(splitterComponent, type,doValidate);
		}

		// After the loop, output 0 is the connector named UPD.
		return splitterComponent.getOutputConnectorPoint(0);
	}
}
