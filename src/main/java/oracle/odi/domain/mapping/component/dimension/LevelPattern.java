/*
 * Builds the chain of mapping components that loads one dimension level. The chain runs from the
 * level's input signature through optional null-data and dedup expressions, a business-key filter,
 * parent lookups and an orphan-management split, then to staging and to SCD1, SCD2 or SCD3
 * targets, with extra relink and hierarchy-versioning branches. constructMappingForLoadingLevel
 * drives the flow: each step takes the previous MapConnectorPoint and returns the next one, and
 * several steps replace currentInflowRefComp so that later expressions refer to the newest
 * component. Attribute mapping works from a lazily built list of LevelAttributeWrapper objects,
 * which many small getters filter. Lookup sources are shared between levels through maps kept in
 * the DimensionComponent, and setStorageType, setBottomLevel and setSurrogateKeyIndicated must be
 * called before any flow method.
 */
package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.IHierarchy;
import oracle.odi.domain.adapter.dimensional.IHierarchyMember;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.dimensional.IRefMember;
import oracle.odi.domain.adapter.dimensional.ISkipLevel;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.relational.ISequence;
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
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.SplitterComponent;
import oracle.odi.domain.mapping.component.SubqueryFilterComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootMessageHandle;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.mapping.generation.JoinTable;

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
 *
 * Pattern for one dimension level. The lazily built lists and maps below are filled once, on first
 * use, so later changes to the level's parent refs or hierarchies are not reflected.
 *
 * Pattern that builds the mapping components for loading a dimension level,
 * including the relink, hierarchy-versioning and SCD logic.
 */
public class LevelPattern extends AbstractPattern {

	// Level Info
	// Basic variables
	private ILevel level = null;
	/**
	 * Set through setBottomLevel. It decides the sign of sequence expressions (only the bottom
	 * level uses positive NEXTVAL/CURRVAL), whether a star level without surrogate keys gets a
	 * target instead of staging, and whether the subquery filter and the orphan reject conditions
	 * apply.
	 */
	private boolean isBottomLevel = false;

	 // The selected storage type for the level
	/**
	 * This is compared against IDimension.ImplementationType STAR and SNOWFLAKE.
	 *
	 * Compared with equals, so it must be set through setStorageType before any flow method runs.
	 * Some branches test for SNOWFLAKE and others for STAR, so a value that is neither takes the
	 * star path in some places and the snowflake path in others.
	 */
	private Enum storageType = null;
	/**
	 * Set through setSurrogateKeyIndicated. It chooses between the surrogate-key and the
	 * natural-key path for parent lookups, lookup source filtering, SCD1 targets, SCD3 targets and
	 * the default values of orphan management.
	 */
	private boolean isSurrogateKeyIndicated = false;
	
	// Variables for the input signature
	private List<LevelAttributeWrapper> levelAttributeWrapperList = null;
	
	
	 // Current inflow datastore reference component
	//These class member will hold on to important information during the pattern generation
	// Variables for the "current level" component
	/**
	 * This is the component whose attributes feed expressions for the next step.
	 * createStagingDatastore replaces it.
	 *
	 * Represents the staging / inflow or previous map component being passed to the pattern.
	 * <p>
	 * The output of this is mapped based on the level attributes.
	 * </p>
	 */
	private IMapComponent currentInflowRefComp = null;

	/**
	 * Represents the parent lookups data stories used in the pattern.
	 * <p>
	 * Parents can be shared, therefore the key is the level here.
	 * </p>
	 *
	 * LinkedHashMap keeps the iteration order equal to the order in which levels were added.
	 */
	private Map<ILevel , DatastoreComponent> parentLvlLookupDs = new LinkedHashMap<ILevel , DatastoreComponent>();

	// Surrogate key source datastore created for each parent level (snowflake relink)
	private Map<ILevel , DatastoreComponent> lkpSkDs = new LinkedHashMap<ILevel , DatastoreComponent>();

	/**
	 * Can be used to control the sharing of parent lookup
	 * <p>
	 * Mappings with similar lookups may be preferable to share common lookups. However, sometimes it might me preferable to have separate instances.
	 * Some examples, when a filter is applied to the datastore in a lookup branch, it is not desirable to share the datastore.
	 * Therefore the sharing of the parent lookups can be enabled/disabled.
	 * </p>
	 */
	private boolean enableSharingLookupSource = true;
	
	
	// Variables for the SCD2_REL components
	/**
	 * Whether the current level is being relinked to its parents.
	 *
	 * When set, and the storage is not snowflake, getDedupLevelAttributeMap uses only
	 * current-level attributes and lookup references.
	 *
	  * Set only by constructRelinks.
	 */
	private boolean relinkCurrentLevel = false;
	
	// Hierarchy versioning option
	private HashSet<ILevel> hierVerParents = new HashSet<ILevel>();

	/**
	 * Answers only for parents registered through addHierachyVersioningEnabledLvl, using HashSet
	 * membership, so it relies on ILevel equality and hashing. It is independent of the
	 * no-argument overload below.
	 */
	public boolean isHierachyVersioningEnabled(ILevel parentLevel) {
		return hierVerParents.contains(parentLevel) ;
	}
	
	/**
	 * True as soon as any parent ref of this level is typed SCD2_TRIGGER. A level with no parent
	 * refs returns false. Relink code uses this to decide between the splitter-based
	 * hierarchy-versioning flow and a plain surrogate-key-not-equal filter.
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
	
	/**
	 * Adding the same level twice has no further effect, because the backing store is a set.
	 */
	public void addHierachyVersioningEnabledLvl(ILevel parentLvl) {
		hierVerParents.add(parentLvl);
	}

	
	/**
	 * These four error-table column names carry the same text as the literals that
	 * createErrorDataStoreComp looks up on the error datastore component.
	 */
	public static final String ERROR_TABLE_ORIGIN = "ODI_ORIGIN";
	public static final String ERROR_TABLE_ERROR_TYPE = "ODI_ERR_TYPE";
	public static final String ERROR_TABLE_SESSION_NO = "ODI_SESS_NO";
	public static final String ERROR_TABLE_ERROR_MESS = "ODI_ERR_MESS";
	
	// Different types of the Datastore components
	private final String STAGING_DATASTORE = "STAGING_DATASTORE";
	/**
	 * These category strings match the values returned by getDatastoreTempPropFromDimension, which
	 * setAttrExpressionForDatastore and setExprsForParentRefBinding compare against.
	 */
	private final String TARGET_DATASTORE = "TARGET_DATASTORE";
	private final String ERROR_DATASTORE = "ERROR_DATASTORE";
	
	/**
	 * Same text that getFunctionNameForSysdate returns. The generic FUNC_ name is kept in
	 * expressions instead of any database-specific call.
	 */
	private final String FUNC_SYSDATE = "FUNC_SYSDATE()";
	/**
	 * Name prefixes for parent lookup components. createCurrentParentLookup and
	 * createParentLookupForSCD2ParentVersioned build the same prefixes from literals followed by
	 * the level name.
	 */
	private final String LOOKUP_PARENT_COMPONENT_NAME = "LKP_PAR_FOR_";
	private final String LOOKUP_SCD2_PARENT_COMPONENT_NAME = "LKP_SCD2_PAR_FOR_";
	
	// Where to store the Parent Levels
	/**
	 * Represents the  parent or parents used in the pattern.
	 * <p>
	 * LevelPattern can have multiple map components or none depending on the parents.
	 * </p>
	 */
	private ArrayList<ILevel> parentList = null;
	/**
	 * Holds every ancestor of the level, nearest first. initUpperLevelList fills it once through
	 * getAllParentLevels, and initInstanceCheckLevelMap uses it for its key set, so it must be
	 * filled before that map is built.
	 */
	private List<ILevel> upperLevelList = null;
	
	/**
	 * Logical operator names; the expression builders below pass "AND" and "OR" as literals with
	 * the same text.
	 */
	private final String OP_AND = "AND";
	private final String OP_OR = "OR";
	
	//OM related variables
	private boolean rejectNull = false;
	/**
	 * initOmPolicy sets these flags from the dimension's null-parent and invalid-parent orphan
	 * options and never resets them. One option string cannot match both REJECT_ORPHAN and
	 * DEFAULT_PARENT, so rejectNull and defaultNull are never both true, and likewise for the
	 * invalid pair.
	 */
	private boolean rejectInvalid = false;
	private boolean defaultNull = false;
	private boolean defaultInvalid = false;
	/**
	 * Built once by initHierarchyMaps. For each hierarchy member of the current level it holds the
	 * immediate parent first, followed by the skip-level parents in the order they occur above it.
	 * Hierarchies in which the level is the top member get no entry.
	 */
	private LinkedHashMap<IHierarchyMember, ArrayList<ILevel>> hierarchyParentMap = null;
	/**
	 * Built by initInstanceCheckLevelMap. For each ancestor it lists the direct parents whose
	 * lookup datastore carries that ancestor's key, including the parent itself for its own entry.
	 * The orphan checks read the ancestor's key from each of these datastores.
	 */
	private LinkedHashMap<ILevel, ArrayList<ILevel>> instanceCheckLevelMap = null;
	/**
	 * Per direct parent, the result of shouldCheckOmUse. It is false when the parent alone makes
	 * up a hierarchy's parent list, in which case createExpressionForOrphanWithDefaultValue skips
	 * the usage CASE.
	 */
	private HashMap<ILevel, Boolean> needToCheckOmUsageMap = null;
	
	//OM errortable related parameter
	private final String OM_SPLIT_NAME = "OM_SPLIT";
	/**
	 * Splitter output names. createOmSplitComp and createOrphanManagementBranch use the same
	 * literals "ERROR_TABLE" and "TARGET_TABLE" to name the points and find them again.
	 */
	private final String SPLIT_ERROR_TABLE_CP_NAME = "ERROR_TABLE";
	private final String SPLIT_TARGET_TABLE_CP_NAME = "TARGET_TABLE";
	private final String ERROR_TABLE_NAME = "ERR_TABLE";
	
	//OM split condition parameter
	private final char OM_NULL_ORPHAN = 'l';
	/**
	 * These codes mirror the literal characters passed to buildOrphanCondition,
	 * buildReferenceCheckExpr and buildAcceptCondition: 'l' null orphan, 'i' invalid orphan, 'a'
	 * choose automatically, 'n' null reference, 'o' not-null reference, 'u' undetermined.
	 */
	private final char OM_INVALID_ORPHAN = 'i';
	private final char OM_ALL_ORPHAN = 'a';
	private final char OM_NULL_REF = 'n';
	private final char OM_NOT_NULL_REF = 'o';
	private final char OM_UNKNOWN_REF = 'u';
	/**
	 * Always-true and never-true conditions. The orphan builders use the same text as literals to
	 * switch a branch on or off inside generated CASE expressions.
	 */
	private final String CONST_TRUE_EXPR = "1=1";
	private final String CONST_FALSE_EXPR = "1=0";

	// Relink filter condition: parent surrogate keys that differ
	private String relinkSkNotEqual = "";
	/**
	 * Only the container and the level are stored; dimP is not kept. Storage type, bottom-level
	 * flag and surrogate-key flag must be set separately before building.
	 */
	public LevelPattern(IMapComponentOwner container, ILevel level, AbstractPattern dimP) {
		setContainer(container);
		this.level = level;
	}

	// SCD2 related section
	private static enum SCD2TargetLoadType {
		/**
		 * Declaration order matters. createSplitterAndTargetDatastoresForSCD2 iterates values(),
		 * so UPD takes the splitter's first output point, INS the second, and CLS a newly created
		 * one.
		 */
		UPD ,
		INS ,
		CLS;
	}

	/**
	 * Creates an INPUTSIGNATURE component bound to the level and adds one attribute per inflow
	 * wrapper, each bound back to its level attribute. constructMappingForLoadingLevel later finds
	 * this signature through the container.
	 */
	protected void constructSignatureForLoadingLevel() throws AdapterException, MappingException {
		initLevelAttributeWrapperList();
		InputSignature inSig = (InputSignature) createBoundMapComponent("INPUTSIGNATURE", getLevelName(), level);

		for (LevelAttributeWrapper levelAttrWrapper : getInflowLevelAttributeWrapperList()) {
			String attrName = levelAttrWrapper.getInputSigAttrName();
			MapAttribute attr = createMapAttribute(inSig, attrName, levelAttrWrapper.getLevelAttribute());
			attr.setBoundObject(levelAttrWrapper.getLevelAttribute(), level.getDimension());
		}
		// Later expressions resolve their references against this component until a later step
		// replaces it. findInputSignatureOutputCp only assigns it when it is still null.
		currentInflowRefComp = inSig;
	}
	
	/**
	 * Main flow for one level. Each step consumes the previous output point, and the order is
	 * fixed: orphan management needs the parent lookups, staging needs the orphan split, and SCD
	 * targets read from staging. It returns the last point of the load chain. Relink branches are
	 * attached separately when an ancestor registered this level.
	 */
	protected MapConnectorPoint constructMappingForLoadingLevel(boolean doValidate) throws AdapterException, MappingException {

		// The lazy initialisers only build on their first call, so a second call on the same
		// pattern reuses the wrapper list, parent list and ancestor list from the first run.
		initLevelAttributeWrapperList();
		initParentList();
		initUpperLevelList();
		// Must run before any orphan-related check, because isNullDataValueTransformNeeded and the
		// OM builders read the reject and default flags it sets.
		initOmPolicy();

		// 0. Find inputsignature outputConnectorPoint and set default value
		MapConnectorPoint workingConnectPoint = findInputSignatureOutputCp();
		// Fills default effective and expiration date expressions on signature attributes the user
		// left empty, so later SCD logic always has a date to compare.
		setDefaultValueForInputSignature(workingConnectPoint);
		
		// The null-data expression is only needed when orphan management is on and at least one
		// attribute has a non-default null data value.
		if (isNullDataValueTransformNeeded()) {
			workingConnectPoint = createExpressionForNullDataValue(workingConnectPoint, doValidate);
		}
	
		// When source deduplication is enabled on the dimension component, duplicate business keys
		// are collapsed to one row before filtering.
		if (getDimensionComponent().isEnableSourceDeduplicate()) {
			workingConnectPoint = createDedupComponentForCurrentLevel(workingConnectPoint, doValidate);
		}
		
		// Always added. It drops inflow rows whose business-key attributes are all null, so no
		// level row can be created without a key.
		workingConnectPoint = createFilterSourceComponent(workingConnectPoint, doValidate);
		
		// Only a bottom level with surrogate keys, no SCD2 and no orphan management filters out
		// rows already present in its target.
		if (isSubQueryFilterNeeded()) {
			workingConnectPoint = createSubqueryFilter(workingConnectPoint, doValidate);
		}

		// Parent lookups are chained one after another; a level with no parents keeps the current
		// point.
		if ( parentList.size() > 0) {
			workingConnectPoint = createParentLookupBranches(workingConnectPoint, doValidate);
		}

		// Runs after the lookups because the orphan conditions test key columns on the lookup
		// datastores created there.
		if (isOrphanManagementEnabled()) {
			workingConnectPoint = createOrphanManagementBranch(workingConnectPoint, doValidate);
		}

		// Staging happens before the target branches so that the SCD1, SCD2 and SCD3 targets can
		// read the staged rows as currentInflowRefComp.
		workingConnectPoint = createStagingDatastores(workingConnectPoint, doValidate);
		
		// Plain SCD1 loading applies when the level has neither SCD2 nor SCD3 versioning.
		if (!isCurrentLevelSCD2Versioning() && !isLevelSCD3Versioning(level)) {
			workingConnectPoint = createTargetDatastoresForSCD1(workingConnectPoint, doValidate);
		}

		// Exactly one versioning chain is added; SCD3 picks a variant depending on whether
		// surrogate keys are generated.
		if (isCurrentLevelSCD2Versioning()) {
			workingConnectPoint = createComponentsDedicateToSCD2(workingConnectPoint, doValidate);
		} else if (isLevelSCD3Versioning(level) && !isSurrogateKeyIndicated) {
			workingConnectPoint = createComponentsDedicateToSCD3WithoutSk(workingConnectPoint, doValidate);			
		} else if (isLevelSCD3Versioning(level)) {
			workingConnectPoint = createComponentsDedicateToSCD3(workingConnectPoint, doValidate);
		}
		
		// A non-bottom SCD2 level registers all its child levels in the relink set that the
		// dimension component shares, so child patterns built later relink to the new parent
		// versions.
		if (!isBottomLevel && isCurrentLevelSCD2Versioning()) {
			getChildOdiLevelsRelinkSet().addAll(getDimensionComponent().getAllChildLevels(level));
		}
		// This level relinks only if an ancestor registered it earlier. constructRelinks sets
		// relinkCurrentLevel, which changes lookup sharing and attribute lists from then on.
		if (getChildOdiLevelsRelinkSet().contains(level)) {
			constructRelinks(doValidate);
		}

		return workingConnectPoint;
	}
	
	
	/**
	 * Both checks use non-short-circuit operators, so every wrapper is evaluated and
	 * getNullDataValue runs for each one even after a match. The result is true only if some
	 * orphan option is maintained and at least one inflow attribute has a null data value that
	 * differs from the default.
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

	/**
	 * The subquery filter applies to a bottom level with a bound datastore and generated surrogate
	 * keys, without SCD2 and without orphan management. Other levels load through staging or
	 * lookups instead.
	 */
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
		// Creates one expression attribute per populated non-surrogate inflow attribute, turning
		// the configured null data value back into NULL. For a null data value 'X' on attribute A
		// the text is CASE WHEN <A> = 'X' then NULL ELSE <A> END.
		ExpressionComponent expressionComp = (ExpressionComponent) createUnboundMapComponent("EXPRESSION", "NULL_DATA");
		upstreamComp.connectTo(expressionComp);
		for (LevelAttributeWrapper levelAttrWrapper : getInflowLevelAttributeWrapperList()) {
			if (!levelAttrWrapper.isSurrogateKey()) {
				MapAttribute attr = null;
				// Attributes without an expression in the dimension component get no attribute on
				// this expression, so references to them resolve to an empty name later.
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
		// Downstream steps now resolve references on the expression component, where
		// getMapAttributeRefName matches attributes by wrapper name.
		currentInflowRefComp = expressionComp;
		return expressionComp.getOutputPoint();
	}
	
	/**
	 * Adds an RN column holding ROW_NUMBER over the current business keys and a filter keeping RN
	 * = 1, so one row survives per key. currentInflowRefComp stays unchanged, so later references
	 * still point at the component upstream of the dedup expression.
	 */
	private MapConnectorPoint createDedupComponentForCurrentLevel(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
		ExpressionComponent dedupExpr = (ExpressionComponent) createUnboundMapComponent("EXPRESSION", "DEDUP_EXPR_" + getLevelName());
		upstreamComp.connectTo(dedupExpr);
		// RN is typed with the generic NUMERIC type so the expression does not depend on a
		// specific technology.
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
	
	/**
	 * Joins the current-level business key references with commas. For keys K1 and K2 it returns
	 * ROW_NUMBER() OVER (PARTITION BY K1, K2 ORDER BY K1, K2); since the ordering columns are the
	 * partition columns, which duplicate row gets number 1 is up to the database.
	 */
	private String createPartitionByForDedup() throws AdapterException, MappingException {
		String businessKey = "";
		for (LevelAttributeWrapper levelAttrWrapper : getCurrentBusinessKeyLevelAttributeWrapperList()) {
			if (!businessKey.isEmpty()) {
				businessKey += ", ";
			}
			businessKey += getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper);
		}
		String partitionBy = "ROW_NUMBER() OVER (PARTITION BY " + businessKey + " ORDER BY " + businessKey + ")";		
		return partitionBy;
	}
	
	/**
	 * For each parent ref member bound to a column, adds a wrapper that points to the parent's
	 * natural-key attribute. A member without a natural-key member stands for the parent's
	 * surrogate key, so the parent's SK attribute is used instead. Unbound members get no wrapper.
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
	 * Adds a parent-business-key wrapper for every attribute of a referenced parent that belongs
	 * to that parent's natural key. A parent referenced by several refs gets its key wrappers
	 * added once per ref.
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
	
	/**
	 * One wrapper per attribute of the current level, in the level's own order. This order later
	 * drives the order of generated conditions and of the assignments on targets.
	 */
	private void createLevelAttributeWrappersForCurrentLevelAttr() {
		for (ILevelAttribute levelAttr : (List<ILevelAttribute>) level.getLevelAttributes()) {
			LevelAttributeWrapper wrapper = LevelAttributeWrapper.newCurrentLevelAttributeWrapper(levelAttr);
			levelAttributeWrapperList.add(wrapper);
		}
	}

	
	/**
	 * Built once, in the order current attributes, parent ref attributes, parent business keys,
	 * then lookup attributes of all ancestors. Later changes to the level are not picked up. Every
	 * getter that filters levelAttributeWrapperList needs this to have run.
	 */
	private void initLevelAttributeWrapperList() {
		if (levelAttributeWrapperList == null) {
			levelAttributeWrapperList = new ArrayList<LevelAttributeWrapper>();
			
			createLevelAttributeWrappersForCurrentLevelAttr();
			createLevelAttributeWrappersForParentRefAttributes();
			createLevelAttributeWrappersForParentBusinessKey();
			
			// The recursion starts at the current level with an empty access path.
			ILevel currentLevel = level;
			List<ILevel> accessPath = new ArrayList<ILevel>();
			createLevelAttributeWrappersForParentLookup(currentLevel, accessPath);
		}
	}
	
	/**
	 * Walks up the parent refs recursively. For each parent, it adds a lookup wrapper for every
	 * parent attribute carrying the path of levels walked so far, then recurses on a copy.
	 * Example: with C under B and B under A, B's attributes get path [C] and A's get path [C, B].
	 */
	private void createLevelAttributeWrappersForParentLookup(ILevel level, List<ILevel> accessPath) {
		// A level without parents ends this branch of the recursion.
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
			
			// Each parent branch continues with its own copy of the path, so sibling branches
			// never see each other's levels.
			List<ILevel> newbranch = new ArrayList<ILevel>();
			newbranch.addAll(accessPath);
			createLevelAttributeWrappersForParentLookup(parentLevel, newbranch);
		}
	}
	
	//SCD2 
	private String getCloseDateExprForSCD2Insert(String lookupKey, String lookupEndDate ) throws PropertyException{
		// Returns CASE WHEN key IS NULL THEN <default> ELSE (<end date>) END, so a brand-new
		// member, whose lookup key is null, gets the dimension's open expiration time while an
		// existing one keeps its looked-up end date. Outside a dimension component the new-member
		// branch yields NULL.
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
		// For a new member (null lookup key) the start date is the earlier of the inflow start
		// date and the default effective time: for inflow start S and default D it uses S when S <
		// D, else D. Existing members take the inflow start date.
		if (getContainer() instanceof ExpandableComponentDelegate) {
			String defaultEffectiveTime =  ((DimensionComponent)getContainer()).getDefaultEffectiveTimeInit().getText();
			
			String useEffectTime = "CASE WHEN "+inflowStartDate+" < "+defaultEffectiveTime+" THEN "+inflowStartDate+" ELSE "+defaultEffectiveTime+" END";
			
			return "CASE WHEN \n" + lookupKey + " is NULL \nTHEN "+useEffectTime+" \nELSE \n(" + inflowStartDate + ")\nEND";
		}
		return "CASE WHEN \n" + lookupKey + " is NULL \nTHEN NULL \nELSE \n(" + inflowStartDate + ")\nEND";
	}

	//SCD2 
	private String getCloseDateExprForSCD2Close( String inflowStartDate ) throws PropertyException  {
		// The closing date is the new version's start minus the configured gap, for example gap 1
		// with unit DAY gives FUNC_MINUS_DAY(start , 1). Without a dimension component it falls
		// back to one second before the start.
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
		setPropertyValue (targetDs, "DIM_TEMP_TARGET_DATASTORE", "true");

		MapConnectorPoint currOutputPoint = null; 
		
		// reuse the splitter's first two output points before creating new ones
		if (!splitterComponent.getOutputConnectorPoint(0).isConnected()) {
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
		
		// Each group gets a split condition that routes rows to it and matching target
		// expressions; the condition and the attribute mapping must agree on which rows arrive.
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

       // Load settings are applied after the expressions because unsetActiveOption deactivates any
       // attribute still without an expression.
       setDatasorePropertiesForSCD2(targetDs, groupName);
       
		// Without a native sequence, a star insert branch needs a second load that copies the
		// dimension key into the surrogate key column.
		if (isExtraLoadForSurrogateKeyNeeded() && groupName.equals(SCD2TargetLoadType.INS) ) {
			createSurrogateKeyUpdateForTarget(targetDs.getOutputPoint(), doValidate);
		}
	}

	//SCD2
	@SuppressWarnings("rawtypes")
	private MapConnectorPoint createSplitterAndTargetDatastoresForSCD2(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {

		// A single splitter fans the looked-up rows out to the update, insert and close targets.
		SplitterComponent splitterComponent = (SplitterComponent) createUnboundMapComponent("SPLITTER", "SPLIT_" + getLevelName());
		upstreamComp.connectTo(splitterComponent.getNextAvailableInput("src"));

		for (SCD2TargetLoadType type : SCD2TargetLoadType.values()) {
			createSCD2SplitterOutputGroup(splitterComponent, type,doValidate);
		}

		// Returns output point 0, the UPD branch, as the level's working point.
		return splitterComponent.getOutputConnectorPoint(0);
	}
	
	/**
	 * Maps the SCD2 insert target. References to existing rows go through the <level>_SCD2_SRC
	 * component, which createSCD2LookupComponentsForCurrentLevel must create first, because it is
	 * found by its qualified name.
	 */
	private void setAttrExprForSCD2Insert(DatastoreComponent target, boolean doValidate) throws AdapterException, MappingException{		
		LevelAttributeWrapper skAttr = null;
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
	
		//Pass1 - Find the Key, Parent and Level Attribute	
		for(LevelAttributeWrapper levelAttrWrapper: this.getStagingLevelAttributeWrapperList()){
			// In snowflake storage, attributes of other levels are skipped unless they are parent
			// references, because a snowflake level table holds only its own columns and its
			// parent keys.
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
				// Without a native sequence the surrogate key is left unmapped here; for star
				// storage the separate SK update load fills it afterwards.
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
					attrToset = target.findOutputAttribute(levelAttrWrapper.getRefBoundColumnName());
					attrToset.setExpressionText(getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper), doValidate);
			}else if(attrToset != null){
	    		attrToset.setExpressionText(getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper), doValidate);
			}
		}
		// In star storage with a sequence, the dimension key takes CURRVAL of the sequence whose
		// NEXTVAL filled the surrogate key. This is skipped when the primary-key column is itself
		// the surrogate-key column.
		MapAttribute dimensionKeyAttrInsert = target.findOutputAttribute(getDimensionKeyBoundColumnName());
		if (dimensionKeyAttrInsert != null && !storageType.equals(IDimension.ImplementationType.SNOWFLAKE) && isNativeSequenceSupported() && skAttr != null 
				&& target.findOutputAttribute(skAttr.getBoundColumnName()) != dimensionKeyAttrInsert)
			dimensionKeyAttrInsert.setExpressionText(getSequenceCurrentValue(), doValidate);
	}
	
	/**
	 * Routes a row to INS when no current version exists (looked-up SK IS NULL) or when the
	 * business keys match and a trigger changed. For key K the text reads (SRC.SK IS NULL ) OR
	 * ((IN.K = SRC.K) AND (<triggers changed>) ).
	 */
	private void setSplitConditionForSCD2Insert(SplitterComponent splitterComponent, MapConnectorPoint outputInsert, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		String splitCreate = "", conditonTofindSCD2Rrecord = "", condNatureKeys = "";
		for(LevelAttributeWrapper levelAttrWrapper:this.getStagingLevelAttributeWrapperList()){
			// If several surrogate-key wrappers qualify, the last one overwrites the earlier
			// clause.
			if (levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute())
				splitCreate = "(" + getMapAttributeRefName(srComponent, levelAttrWrapper) + " IS NULL ) ";
			else if (levelAttrWrapper.isBusinessKey()){
				if (!condNatureKeys.isEmpty())
					condNatureKeys += " AND ";
				condNatureKeys += "(" + getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper) + " = " + getMapAttributeRefName(srComponent,levelAttrWrapper) + ")";
			}
		}
		// conditonTofindSCD2Rrecord is initialised to an empty string, so the null check never
		// drops the trigger clause.
		splitCreate += "\n OR \n (" + condNatureKeys;
		if (conditonTofindSCD2Rrecord != null)
			splitCreate += "\n AND \n (" + generateTriggersChangedConditionForSCD2() + ") \n )";
		splitterComponent.setSplitterCondition(outputInsert, splitCreate, doValidate);
	}
	
	/**
	 * Maps the UPD target: the surrogate key from the existing row, non-date attributes from the
	 * inflow. Attributes of hierarchy-versioned parents are excluded, since a change there creates
	 * a new version instead of an in-place update.
	 */
	private void setAttrExprForSCD2Update(DatastoreComponent target, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		for(LevelAttributeWrapper levelAttrWrapper: this.getStagingLevelAttributeWrapperList()){
			MapAttribute attrToset = target.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
            ILevel wrapperOwningLevel = levelAttrWrapper.getLevelAttribute().getLevel();
			// The surrogate key is taken from the matched existing row so the update hits that
			// row's key.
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
		
			// Parent references are always rewritten from the inflow, even when the previous
			// branch already set the plain column.
			if(levelAttrWrapper.isReferenceToParentAttribute()){
				attrToset = target.findOutputAttribute(levelAttrWrapper.getRefBoundColumnName());
				attrToset.setExpressionText(getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper), doValidate);
			}
		}
	}
	
	/**
	 * Routes a row to UPD when every current-level business key matches an existing row and no
	 * trigger changed. The AND NOT on the trigger clause makes UPD and the INS change branch
	 * exclusive for matched rows.
	 */
	private void setSplitConditionForSCD2Update(SplitterComponent splitterComponent, MapConnectorPoint outputUpdate, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		String splitUpdate = "", triggerChangeCond = "";
		// Only current-level business keys form the match, and each key adds an AND-ed equality
		// between the inflow and the existing row.
		for(LevelAttributeWrapper levelAttrWrapper:this.getCurrentLevelAttributeWrapperList()){
			if (levelAttrWrapper.isBusinessKey()){
				if (!splitUpdate.isEmpty())
					splitUpdate += " AND ";
				splitUpdate += "(" + getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper) + " = " + getMapAttributeRefName(srComponent,levelAttrWrapper.getBoundColumnName()) + ")";
			}
		}
		if (triggerChangeCond != null)
			splitUpdate += "\n AND NOT \n(" + generateTriggersChangedConditionForSCD2() + "\n )";	
		
		splitterComponent.setSplitterCondition(outputUpdate, splitUpdate, doValidate);		
	}
	
	
	/**
	 * Lists the columns whose change starts a new version: SCD2 trigger attributes with an
	 * expression, plus references to hierarchy-versioned parents. For each column three OR-ed
	 * tests are emitted: null to value, value to null, or two different values. With column T the
	 * inflow side uses T's staging column and the existing row uses T.
	 */
	private String generateTriggersChangedConditionForSCD2() throws AdapterException, MappingException{
		String triggersChangedCondition = "";
		IMapComponent srComponent = this.getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		List<ILevelAttribute> triggers = level.getSCD2TriggerAttributes();
		// Maps each target column name to its staging column name, because the inflow is the
		// staging datastore and the existing row is the target.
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
				// In snowflake storage a parent is referenced through ref members without a
				// natural-key member; in star storage through the parent's surrogate-key column.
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
					// The star branch adds a parent SK column only once, even if several refs
					// point at the same parent.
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
			
			// The inflow side is looked up by staging column name and the existing side by target
			// column name.
			String triggerInflow = getMapAttributeRefName(currentInflowRefComp, triggerStagingNames.get(trigName));
			String tiggerInSource = getMapAttributeRefName(srComponent, trigName);		
			// Each clause is wrapped in parentheses so the OR-chain of one trigger cannot bind
			// with the neighbouring trigger clauses.
			triggersChangedCondition += "(" + triggerInflow + " IS NULL  AND " + tiggerInSource + " IS NOT NULL )";
			triggersChangedCondition += "\n OR \n (" + triggerInflow + " IS NOT NULL AND " + tiggerInSource + " IS NULL )";
			triggersChangedCondition += "\n OR \n (" + triggerInflow + " <> " + tiggerInSource +
					" AND NOT (" + triggerInflow + " IS  NULL AND " + tiggerInSource + " IS NULL ))";
		}
		return triggersChangedCondition;
	}
	
	/**
	 * Maps the CLS target: business and surrogate keys from the existing row pin the update to
	 * that row, and the end date is set to the new version's start minus the gap. Other attributes
	 * stay unmapped and are deactivated later.
	 */
	private void setAttrExprForSCD2Close(DatastoreComponent target, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		for(LevelAttributeWrapper levelAttrWrapper: this.getCurrentLevelAttributeWrapperList()){
			MapAttribute attrToset = target.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
			if (attrToset != null){						
				if(levelAttrWrapper.isBusinessKey() || levelAttrWrapper.isSurrogateKey())
					attrToset.setExpressionText(getMapAttributeRefName(srComponent, levelAttrWrapper.getBoundColumnName()), doValidate);
				else if(levelAttrWrapper.isEndDate()){
					// The end date is derived from the inflow value of the level's SCD2 start date
					// attribute, read through its staging column.
					attrToset.setExpressionText(getCloseDateExprForSCD2Close(getMapAttributeRefName(currentInflowRefComp,
							this.level.getSCD2StartDateAttribute().getBoundStagingColumn().getName())),doValidate);
				}			
			}
		}
	}
	
	/**
	 * Routes a row to CLS when the business keys match and a trigger changed. This is the same
	 * condition as the second half of the insert condition, so one changed row both closes the old
	 * version and inserts the new one.
	 */
	private void setSplitConditionForSCD2Close(SplitterComponent splitterComponent, MapConnectorPoint outputClose, boolean doValidate) throws AdapterException, MappingException{
		IMapComponent srComponent = getContainer().getConcreteObject().findComponentByName(this.getContainer().getName() + "." + this.getLevelName() + "_SCD2_SRC");
		String splitClose = "", conditonTofindSCD2Rrecord = "";
		for(LevelAttributeWrapper levelAttrWrapper:this.getCurrentLevelAttributeWrapperList()){
			if(levelAttrWrapper.isBusinessKey()){
				if (!splitClose.isEmpty())
					splitClose += " AND ";
				splitClose += "(" + getMapAttributeRefName(this.currentInflowRefComp, levelAttrWrapper) + " = " + getMapAttributeRefName(srComponent,levelAttrWrapper.getBoundColumnName()) + ")";
			}
		}
		if (conditonTofindSCD2Rrecord != null)
			splitClose += "\n AND \n (" + generateTriggersChangedConditionForSCD2() + "\n)";
		
		splitterComponent.setSplitterCondition(outputClose, splitClose, doValidate);		
	}	
	
	/**
	 * Business-key lookup against the current level itself, including the null-start-date history
	 * test.
	 */
	private String getSCD2LookupConditionForCurrentLevel(DatastoreComponent dsForLookup) throws AdapterException, MappingException{
		return generateSCD2LookupCondition(dsForLookup, this.level, true) ;
	}
	
	/**
	 * Lookup against a parent level, with the parent's business keys and key-null history test.
	 */
	private String getSCD2LookupConditionForParentLevel(DatastoreComponent dsForLookup, ILevel parentLevel) throws AdapterException, MappingException{
		return generateSCD2LookupCondition(dsForLookup, parentLevel, false) ;
	}	
	
	/**
	 * Looks up the current version of each inflow row. The lookup source is named <level>_SCD2_SRC
	 * so the SCD2 split and attribute methods can find it by name, and it is filtered to the
	 * level's own rows first.
	 */
	private MapConnectorPoint createSCD2LookupComponentsForCurrentLevel(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException{
	
		// Created unbound; its driver and lookup inputs are wired below.
		LookupComponent lookupCurrSCD2 = (LookupComponent)createUnboundMapComponent("LOOKUP", "LKP_CURR_SCD2_" + getLevelName());
		// The lookup reads the level's own target datastore, where existing versions live.
		DatastoreComponent dsForLookup = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_SCD2_SRC", getBoundDatastore());
		//To get the current row in the lookup dataset
		IMapComponent filter = createFilterLookup(dsForLookup, this.level, doValidate);
		dsForLookup.connectTo(filter);
		//connect its input pnt of this lookup with connect point of the populating component(for example splitter component)
		upstreamComp.connectTo(lookupCurrSCD2.getDriverConnectorPoint());
		//then connecting the filter output to the lookup side of the lookup component
		filter.getOutputPoint().connectTo(lookupCurrSCD2.getLookupConnectorPoint());
		// The join condition matches business keys and the SCD2 date window of the inflow start
		// date.
		lookupCurrSCD2.setJoinConditionText(getSCD2LookupConditionForCurrentLevel(dsForLookup), doValidate);
		return lookupCurrSCD2.getOutputPoint();
	}
	
	/**
	 * The lookup must be created before the splitter, because the splitter's conditions and
	 * targets reference the lookup datastore by name.
	 */
	private MapConnectorPoint createComponentsDedicateToSCD2(MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException{		
		workingConnectPoint = this.createSCD2LookupComponentsForCurrentLevel(workingConnectPoint, doValidate);
		workingConnectPoint = this.createSplitterAndTargetDatastoresForSCD2(workingConnectPoint, doValidate);
			
		return workingConnectPoint;
	}
	
	/**
	 * Copies staged values to the target. The level's own surrogate key is instead set to NEXTVAL
	 * when a native sequence exists, and left unmapped otherwise.
	 */
	private void createExprsForTargetDatastoreFromStaging(DatastoreComponent target, DatastoreComponent staging, boolean doValidate) throws AdapterException, MappingException{
		for(LevelAttributeWrapper levelAttrWrapper: this.getStagingLevelAttributeWrapperList()){
			MapAttribute attr = target.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
			if(attr != null){ 
				// Parent references are excluded from the sequence assignment because they must
				// keep the parent's key value.
				if ( levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute()){
					if(isNativeSequenceSupported())	
						attr.setExpressionText(this.getSequenceNextValue(), doValidate);
				}else
					attr.setExpressionText(this.getMapAttributeRefName(staging, levelAttrWrapper), doValidate);			
			}
		}
	}
		
	/**
	 * SCD3 without generated keys: it looks up the level's current rows by business key and writes
	 * prior values and effective dates. Bottom or snowflake levels load their target directly;
	 * other star levels load their staging table for the levels below.
	 */
	private MapConnectorPoint createComponentsDedicateToSCD3WithoutSk(MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException{
		//Get the source DS connectpoint.Create if not present
		MapConnectorPoint cp = getOrFindSourceDatastoreCp(this.level, getBoundDatastore(), false, doValidate);
		IMapComponent joinLookup = createSCD3JoinLookup(workingConnectPoint, cp, this.level, doValidate);
		
		DatastoreComponent targetComp =null;
		// Bottom and snowflake levels write the real target; upper star levels write staging,
		// marked so that findTargetCompOutputAttribute resolves staging column names.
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
		// Copies each staged attribute and remembers a current-level business key; its column is
		// later passed to the SCD3 expressions to test whether an existing row was found.
		for(LevelAttributeWrapper levelAttrWrapper: this.getStagingLevelAttributeWrapperList()){
			MapAttribute attr = null;
			attr = findTargetCompOutputAttribute(targetComp, levelAttrWrapper.getLevelAttribute());
			if(attr != null && levelAttrWrapper.isBusinessKey() && !levelAttrWrapper.isReferenceToParentAttribute())
				nKAttr = levelAttrWrapper.getLevelAttribute();
				
			// Values are only copied when the inflow reference is a datastore, which is the
			// staging component created earlier in this flow.
			if (attr != null && this.currentInflowRefComp instanceof DatastoreComponent){
				attr.setExpressionText(this.getMapAttributeRefName(this.currentInflowRefComp, levelAttrWrapper), doValidate);
			}
		}
		
		for(LevelAttributeWrapper levelAttrWrapper: this.getCurrentLevelAttributeWrapperList()){
			MapAttribute mapAttrPri = null;
			MapAttribute mapAttrEffDateAttr = null;
			// The natural-key column plays the role the surrogate key plays in the SK variant:
			// null means no existing row.
			MapAttribute nk = targetComp.findOutputAttribute(nKAttr.getBoundColumn().getName());
			// Each SCD3 trigger attribute drives its own prior-value and effective-date columns.
			if(this.isAttribiteSCD3Trigger(levelAttrWrapper.getLevelAttribute())){
				ILevelAttribute lvlAttrPriValue = levelAttrWrapper.getLevelAttribute().getSCD3PriorValueAttr();
				ILevelAttribute lvlAttrEffDateAttr = levelAttrWrapper.getLevelAttribute().getSCD3EffectiveDateAttr();
				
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
	 * On a temporary staging datastore the staging column name is tried first; any property or
	 * lookup failure is swallowed and the bound target column name is used as the fallback.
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

    
    /**
     * SCD3 with generated keys: it looks up the level's current rows, maps the target from the
     * inflow with a new surrogate key, then rewrites prior-value and effective-date columns for
     * every SCD3 trigger.
     */
    private MapConnectorPoint createComponentsDedicateToSCD3(
            MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException {
      
        // create a source component for the the current level, with lookup capabilities
        MapConnectorPoint cp = getOrFindSourceDatastoreCp(level, getBoundDatastore(), false, doValidate);
        
        //create a join with source = upstreamComponent, and lookup = parent
        //Please note: Ssource and lookup order is important to retain SCD3 logic
        IMapComponent joinLookup = createSCD3JoinLookup(workingConnectPoint, cp, level, doValidate);
        
        // The SCD3 target is a temporary instance of the level's own datastore.
        DatastoreComponent targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_SCD3_TGT", getBoundDatastore());
        //set temp table prop
        setPropertyValue(targetComp,"DIM_TEMP_TARGET_DATASTORE","true");
        joinLookup.connectTo(targetComp);

        // Remembers the level's own surrogate key for the dimension-key check and for the
        // existing-row test in the SCD3 expressions.
        ILevelAttribute sKAttr = null;
        for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
            MapAttribute attr = null;
            
            // The level's own surrogate key gets NEXTVAL; parent surrogate-key references fall
            // through to the reference branch.
            if (levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute()) {
                attr = targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
                if(attr != null){
                    attr.setExpressionText(getSequenceNextValue(),doValidate);
                }
                sKAttr = levelAttrWrapper.getLevelAttribute();

            } else if(levelAttrWrapper.isReferenceToParentAttribute()){
                // Parent references are written to the column that holds the reference.
                attr = targetComp.findOutputAttribute(levelAttrWrapper.getRefBoundColumnName());                
                if(attr != null){
                    attr.setExpressionText(getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper),doValidate);
                }
            } else{
                attr = targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
                if (attr != null) {
                    attr.setExpressionText(getMapAttributeRefName(currentInflowRefComp,levelAttrWrapper),doValidate); 
                }
            }
        }
        
        // Only star storage has a separate dimension key to fill from CURRVAL, matching the
        // NEXTVAL used for the level's surrogate key in the same row.
        if (storageType.equals(IDimension.ImplementationType.STAR) ) {
            //set Dimension Key attribute expression to sequence.currval, when the sequence use for the bottom level stc is used
            MapAttribute dimensionKeyAttr  = targetComp.findOutputAttribute(getDimensionKeyBoundColumnName());
            
            if(dimensionKeyAttr != null && isNativeSequenceSupported() && sKAttr != null){
                // When the dimension key is the surrogate-key column itself, it already holds
                // NEXTVAL and is left alone.
                if (targetComp.findOutputAttribute(sKAttr.getBoundColumn().getName()) !=  dimensionKeyAttr) {
                    dimensionKeyAttr.setExpressionText(getSequenceCurrentValue(),doValidate); 
                }
            }
        }
        
        // Overwrites the prior-value and effective-date mappings of each trigger set by the loop
        // above.
        for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
            MapAttribute mapAttrPri = null;
            MapAttribute mapAttrEffDateAttr = null;
            // The target's surrogate-key column is passed on; the expressions read that column
            // name from the lookup source to detect an existing row.
            MapAttribute sk = targetComp.findOutputAttribute(sKAttr.getBoundColumn().getName());
            if (isAttribiteSCD3Trigger(levelAttrWrapper.getLevelAttribute())) {
                ILevelAttribute lvlAttrPriValue = levelAttrWrapper.getLevelAttribute().getSCD3PriorValueAttr() ; 
                ILevelAttribute lvlAttrEffDateAttr = levelAttrWrapper.getLevelAttribute().getSCD3EffectiveDateAttr(); 
                
                mapAttrPri = targetComp.findOutputAttribute(lvlAttrPriValue.getBoundColumn().getName());
                mapAttrPri.setExpressionText(getPriorValueAttrExpression(lvlAttrPriValue,lvlAttrEffDateAttr, sk),doValidate); 
                // The effective-date attribute is optional; without it only the prior value is
                // maintained.
                if(lvlAttrEffDateAttr != null ){
                    mapAttrEffDateAttr = targetComp.findOutputAttribute(lvlAttrEffDateAttr.getBoundColumn().getName());
                    mapAttrEffDateAttr.setExpressionText(getEffDateAttrExpressionForSCD3(lvlAttrPriValue,lvlAttrEffDateAttr, sk),doValidate); 
                }
            }
        }
        // Applies incremental-update load settings and registers the target in the load order.
        setDatasorePropertiesForLoad(targetComp);
        return targetComp.getOutputPoint();
    }
    
    /**
     * Builds CASE WHEN the existing SK is not null and any trigger sharing this effective date
     * changed THEN the inflow effective date ELSE the existing or default date END. The lookup
     * source comes from the shared map keyed by the current level, which
     * getOrFindSourceDatastoreCp fills when sharing is on.
     */
    private String getEffDateAttrExpressionForSCD3(ILevelAttribute attrPriorValue, ILevelAttribute attrEffDateAttr, MapAttribute surrogateKey) throws AdapterException, MappingException {
        DatastoreComponent lookupSrc = getOdiParentLevelLookupDatastoreMap().get(level);
        
        String caseExpr ="( CASE WHEN \n(\n";
        
        //surrogate key is not null
        String sourceSk = getMapAttributeRefName(lookupSrc,surrogateKey.getBoundColumn().getName());
        caseExpr += "( "+sourceSk + " IS NOT NULL ) \n";
        caseExpr += " AND (\n";
        //if ((1) stg match exist)
        String triggerChangeExpr = "";
        // Several trigger attributes can share one effective date; a change in any of them, tested
        // as null/value, value/null or different, resets the date.
        List<ILevelAttribute> triggers = getSCD3TriggerAttrs(attrEffDateAttr);
        for(ILevelAttribute trigAttr : triggers){
            if(!triggerChangeExpr.isEmpty()){
                triggerChangeExpr += " \n OR";
            }
            triggerChangeExpr += "((" + getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName()) + " IS NULL ) AND ("+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName()) + " IS NOT NULL ))";
            triggerChangeExpr += "\n OR \n";
            triggerChangeExpr += "(("+ getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName())+" IS NOT NULL ) AND ("+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName())+" IS NULL ))";
            triggerChangeExpr += "\n OR \n";
            triggerChangeExpr += "("+ getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName()) + " <> "+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName())+") ";
        }
        // The new effective date is read from the staging column of the effective-date attribute.
        String inflowStartDate = getMapAttributeRefName(currentInflowRefComp,attrEffDateAttr.getBoundStagingColumn().getName());
        caseExpr += triggerChangeExpr;
        caseExpr += "  \n)\n) THEN \n";
        caseExpr += inflowStartDate ;
        caseExpr += "\n ELSE \n";
        //get source EffectiveDateAttr col
        String sourceEffDate = getMapAttributeRefName(lookupSrc,attrEffDateAttr.getBoundColumn().getName());
        caseExpr += getEffDateExpression(sourceSk,sourceEffDate,inflowStartDate)+ "\n END \n )";

        return caseExpr;
    }

    /**
     * A new member (null SK) gets the earlier of the inflow start and the default effective time;
     * an existing member keeps its stored effective date. Outside a dimension component no
     * expression is produced.
     */
    private String getEffDateExpression(String skExpr,String sourceEffDate,String inflowStartDate) throws AdapterException, MappingException {
        if (getContainer() instanceof ExpandableComponentDelegate) {
            DimensionComponent dimComp = (DimensionComponent) getContainer();
            String defaultEffectiveTime = dimComp.getDefaultEffectiveTimeInit().getText();
            String useDefaultEffectTime = "CASE WHEN "+inflowStartDate+" < "+defaultEffectiveTime+" THEN "+inflowStartDate+" ELSE "+defaultEffectiveTime+" END"; 
            return "CASE WHEN \n"+skExpr + " is NULL \nTHEN " + useDefaultEffectTime +" \nELSE \n("+sourceEffDate+")\nEND";
        }
        return null;
    }
    
    /**
     * Builds CASE WHEN an existing row is found and its trigger changed THEN the old trigger value
     * ELSE the stored prior value END. Example: stored CITY 'X', inflow 'Y' gives prior value 'X';
     * inflow 'X' keeps the stored prior value.
     */
    private String getPriorValueAttrExpression(ILevelAttribute attrPriorValue, ILevelAttribute attrEffDateAttr, MapAttribute surrogateKey) throws AdapterException, MappingException{
        DatastoreComponent lookupSrc = getOdiParentLevelLookupDatastoreMap().get(level);
        
        String caseExpr ="( CASE WHEN \n(\n";
        
        //surrogate key is not null
        caseExpr += "( "+getMapAttributeRefName(lookupSrc,surrogateKey.getBoundColumn().getName()) + " IS NOT NULL ) \n";
        caseExpr += " AND (\n";
        //if ((1) stg match exist)
        String triggerChangeExpr = "";
        // Finds the single trigger attribute whose prior-value attribute is the one being mapped.
        ILevelAttribute trigAttr = getSCD3TriggerAttr(attrPriorValue);
            triggerChangeExpr += "((" + getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName()) + " IS NULL ) AND ("+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName()) + " IS NOT NULL ))";
            triggerChangeExpr += "\n OR \n";
            triggerChangeExpr += "(("+ getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName())+" IS NOT NULL ) AND ("+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName())+" IS NULL ))";
            triggerChangeExpr += "\n OR \n";
            triggerChangeExpr += "("+ getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName()) + " <> "+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName())+") ";
        caseExpr += triggerChangeExpr;
        caseExpr += "  \n)\n) THEN \n";
        // On a change, the trigger's current value in the target moves into the prior-value
        // column.
        caseExpr +=  getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName()) ;
        caseExpr +="\n ELSE \n";
        caseExpr += getMapAttributeRefName(lookupSrc,attrPriorValue.getBoundColumn().getName())+" \n END )";

        return caseExpr;

    }
  
    /**
     * Staging is created for snowflake levels with SCD2 or SCD3, for every star level with
     * surrogate keys, and for star levels without surrogate keys that are not bottom or that use
     * SCD3. Snowflake SCD1 levels and a plain bottom star level without keys load their target
     * directly.
     */
    private MapConnectorPoint createStagingDatastores(MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException {
        if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE) && (isCurrentLevelSCD2Versioning() || isLevelSCD3Versioning(level)) ||
            (storageType.equals(IDimension.ImplementationType.STAR) && !isSurrogateKeyIndicated && (!isBottomLevel || isLevelSCD3Versioning(level))) || 
            (storageType.equals(IDimension.ImplementationType.STAR) && isSurrogateKeyIndicated)) {
                workingConnectPoint = createStagingDatastore(workingConnectPoint, doValidate);
          }
          return workingConnectPoint;
    }

    /**
     * Picks the SCD1 target variant: snowflake, star bottom level without keys, or star with keys.
     * A star non-bottom level without keys gets no target here, only the staging table.
     */
    private MapConnectorPoint createTargetDatastoresForSCD1(MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException{
        if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE)) {
            workingConnectPoint = createTargetDatastoreForSnowflake(workingConnectPoint, doValidate);
          } else if ((storageType.equals(IDimension.ImplementationType.STAR) && !isSurrogateKeyIndicated && isBottomLevel)) {
              workingConnectPoint = createTargetDatastoreStarNoSK(workingConnectPoint, doValidate);
          } else if ((storageType.equals(IDimension.ImplementationType.STAR) && isSurrogateKeyIndicated)) {
            workingConnectPoint = createTargetDatastoreStarSK(workingConnectPoint, doValidate);
          }
        return workingConnectPoint;
    }
    
   
    /**
     * Orphan management is on when at least one of the null or invalid parent options is not NONE
     * and the level has parents. parentList must be initialised first.
     */
    private boolean isOrphanManagementEnabled() throws MapComponentException, AdapterException{
        if((getInvalidParentOptionString().equals(IDimension.OrphanRowOption.NONE.toString()) && 
                getNullParentOptionString().equals(IDimension.OrphanRowOption.NONE.toString())) || parentList.size() <=0){
            return false;
        }
        return true;
    }

    /**
     * Sets default dates only on signature attributes the user left empty: SCD2 start and SCD3
     * effective dates get the open effective time, and SCD2 end dates get the open expiration
     * time.
     */
    private void setDefaultValueForInputSignature(MapConnectorPoint inputSig) throws AdapterException, MappingException {
        DimensionComponent dc = (DimensionComponent)getContainer();
        //set the effective, expiration date attribute based on their types
        for(LevelAttributeWrapper levelAttributeWrapper: getInflowLevelAttributeWrapperList()) {
            // The signature attribute is found by the wrapper's input-signature name, for example
            // <level>_<attr>.
            MapAttribute attr = inputSig.getOwningComponent().findOutputAttribute(levelAttributeWrapper.getInputSigAttrName());
            if(attr != null){
                //if user have set the value for attribute then following codes do not take any action
               if(dc.inputSignatureAttributeHasExpression(attr)){
                   continue;
               } else {
                   // A start date and an effective date share the same default.
                   if (levelAttributeWrapper.getLevelAttribute().getSCD2Type().equals(ILevelAttribute.SCD2LevelAttributeType.SCD2_START_DATE) || 
                           levelAttributeWrapper.getLevelAttribute().getSCD3Type().equals(ILevelAttribute.SCD3LevelAttributeType.SCD3_EFFECTIVE_DATE)) {
                       attr.setExpressionText(dc.getDefaultEffectiveTimeOpen().getText());
                   } else if(levelAttributeWrapper.getLevelAttribute().getSCD2Type().equals(ILevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE) ) {
                       attr.setExpressionText(dc.getDefaultExpirationTimeOpen().getText());
                   }
               }
            }
        }
    }

    private boolean isSCD2EndDate(ILevelAttribute attr) {
        if (attr.getSCD2Type().equals(ILevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE)) {
            return true;
        }
        return false;
    }  

    /**
     * Returns the output point of the input signature created for this level. currentInflowRefComp
     * is only set when empty, so a later call, as from createErrorDataStoreComp, does not move the
     * inflow reference back to the signature.
     */
    private MapConnectorPoint findInputSignatureOutputCp() throws AdapterException, MappingException {
        InputSignature inSig = null;  
        //get ref to the input sig to this level only if the current level does not have a staging component
        //If the component does not, then the input signatures ouput should be the current inflow reference for the new level.
        if(getContainer() instanceof ExpandableComponentDelegate) {
            ExpandableComponentDelegate expandable = (ExpandableComponentDelegate) getContainer();
            // The signature is found by the level it is bound to.
            inSig = expandable.findInputSignatureForBoundObject(level);
            if(inSig != null){
                if(currentInflowRefComp == null) currentInflowRefComp = inSig;
                return inSig.getOutputPoint();
            }       
        }
          return inSig.getOutputPoint();
    }
    
    /**
     * Builds NOT ((K1 IS NULL) AND (K2 IS NULL)) over the business-key wrappers of the inflow, so
     * a row passes when at least one key value is present.
     */
    private MapConnectorPoint createFilterSourceComponent(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {

        FilterComponent filterSrc = (FilterComponent) createUnboundMapComponent("FILTER", "FLTR_SRC_" + getLevelName());
        upstreamComp.connectTo(filterSrc);
        String filterCond = "";
        // The inflow list leaves out surrogate keys, SCD3 prior values and SCD2 end dates, and
        // keeps current attributes plus parent business-key references.
        for (LevelAttributeWrapper levelAttrWrapper : getInflowLevelAttributeWrapperList()) {
            if (levelAttrWrapper.isBusinessKey()) {
                if(!filterCond.isEmpty()){
                    filterCond+= " AND ";
                }
                // References go through the input-signature naming when the inflow reference is
                // still the signature.
                filterCond += "("+ getMapAttributeRefNameForInputSignature(currentInflowRefComp,levelAttrWrapper)+" IS NULL)";
            }
        }
        filterCond = "NOT ("+filterCond+")";
        filterSrc.setFilterCondition(filterCond, doValidate);
        return filterSrc.getOutputPoint();
    }
    
     
    /**
     * Resolves the reference of a wrapper on a component. A temporary staging datastore uses
     * staging column names, other datastores use bound column names (reference columns for parent
     * refs), an input signature uses its own attribute name, and any other component uses the
     * wrapper name. A missing attribute or any failure gives an empty string.
     */
    private String getMapAttributeRefName(IMapComponent mapComp,LevelAttributeWrapper wrapper) throws AdapterException, MappingException{
        String name = "";
        //getting name of parentSK attrib is confusing,, use current sk if parent sk is not staged in the parent component
        if(mapComp instanceof DatastoreComponent){
            try {
                // Property lookup failures leave name empty, which falls through to the bound
                // column name.
                if("true".equals(mapComp.getPropertyValue("DIM_TEMP_STAGING_DATASTORE"))){
                    if(wrapper.isReferenceToParentAttribute()){
                        name = wrapper.getRefBoundStagingColumnName();
                    }else{
                        name = wrapper.getBoundStagingColumnName();
                    }
                }
            } catch(PropertyException e){}
            if(name.isEmpty()){
                if(wrapper.isReferenceToParentAttribute()){
                    name = wrapper.getRefBoundColumnName();
                }else{
                    name = wrapper.getBoundColumnName();
                }
            }
        } else if(mapComp instanceof InputSignature){
            //getting name of parentSK attrib is confusing,, use current sk as input sig is based on the current level
            name = wrapper.getInputSigAttrName(); 
        } else{
            // Expression, filter and lookup components carry attributes named after the wrapper.
            name = wrapper.getName();    
        }
        
        
        String refName = "";
        try{
            // Any exception, including a missing attribute, yields an empty reference instead of
            // failing the build.
            refName =  mapComp.findOutputAttribute(name).getRefName();  
        } catch (Exception e){
           //leave the reference name empty
        }
        return refName;
    }
    
    /**
     * Resolves an attribute by exact name; an unknown name or any exception gives an empty string.
     */
    private String getMapAttributeRefName(IMapComponent mapComp,String name) throws AdapterException, MappingException{
        String refName = "";
        try{
            refName =  mapComp.findOutputAttribute(name).getRefName();  
        } catch (Exception e){
           //leave the reference name empty
        }
        return refName;
    }
    
    /**
     * Builds input-signature attribute names: REF_<level>_<attr> for parent business-key
     * references, <level>_<attr> otherwise. On other components it uses the wrapper name, and a
     * failure gives an empty string.
     */
    private String getMapAttributeRefNameForInputSignature(IMapComponent mapComp,LevelAttributeWrapper wrapper) throws AdapterException, MappingException{
        String refName = "";
        try{
            if(mapComp instanceof InputSignature){
                if (wrapper.isReferenceToParentBusinessKey()) {
                    refName = mapComp.findOutputAttribute("REF_"+wrapper.getLevelAttribute().getLevel().getName()+"_"+wrapper.getLevelAttributeName()).getRefName();
                } else {
                    refName = mapComp.findOutputAttribute(wrapper.getLevelAttribute().getLevel().getName()+"_"+wrapper.getLevelAttributeName()).getRefName();
                }
            } else {
                refName = mapComp.findOutputAttribute(wrapper.getName()).getRefName();
            }
        } catch (Exception e){
           //leave the reference name empty
        }
        return refName;
    }

    /**
     * Creates <level>_STG on the level's staging datastore, maps it from the wrappers against the
     * current inflow reference, and makes it the new inflow reference for the targets that follow.
     */
    private MapConnectorPoint createStagingDatastore(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        DatastoreComponent stgComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_STG",getBoundStagingDatastore());
        setPropertyValue(stgComp,"DIM_TEMP_STAGING_DATASTORE","true");
        // The parameter type is MapConnectorPoint, so the first branch only applies to an object
        // that is also a map component.
        if(upstreamComp instanceof IMapComponent){
            ((IMapComponent)upstreamComp).connectTo(stgComp);
        } else if(upstreamComp instanceof MapConnectorPoint){
            upstreamComp.connectTo(stgComp);
        }
        //set the attribute expressions from the inflow reference, and use the level attribute wrappers as source in ref attributes
        setMapAttrExprFromAttrWrappers(stgComp, currentInflowRefComp, doValidate);

        // Must follow the expression mapping: attributes still without an expression are
        // deactivated.
        unsetActiveOption(stgComp);        
    
        //add to the ordered list to be loaded
        appendTargetLoadOrderText(stgComp.getName());
        //set the new inflow reference for inflow to the next level 
        currentInflowRefComp = stgComp;
   
        // Appended to the load order before any target of this level, so staging is loaded first.
        return stgComp.getOutputPoint();
    }
    
 
     
    /**
     * Snowflake SCD1 target: mapped from the wrappers, then the level's own surrogate key is
     * overwritten with NEXTVAL; parent references keep their looked-up keys.
     */
    private MapConnectorPoint createTargetDatastoreForSnowflake(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        DatastoreComponent targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_TGT", getBoundDatastore());
        //set temp table prop
        setPropertyValue(targetComp,"DIM_TEMP_TARGET_DATASTORE","true");
        if(upstreamComp instanceof IMapComponent){
            ((IMapComponent)upstreamComp).connectTo(targetComp);
        } else if(upstreamComp instanceof MapConnectorPoint){
            upstreamComp.connectTo(targetComp);
        }
        //set the attribute expressions from the inflow reference, and use the level attribute wrappers as source in ref attributes
        setMapAttrExprFromAttrWrappers(targetComp, currentInflowRefComp, doValidate);
        
        
        // The list covers current attributes and parent references, the columns a snowflake level
        // table holds.
        for(LevelAttributeWrapper levelAttrWrapper : getCurrentAndParenRefLevelAttributeWrapperList()){
             MapAttribute attr = targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());

            //overwrite any surrogate key expressions with seq.next value
            if(levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute()){
                attr.setExpressionText(getSequenceNextValue(),doValidate);
            }
        }
                
        // Sets incremental-update behaviour and keys and appends the target to the load order.
        setDatasorePropertiesForLoad(targetComp);
        return targetComp.getOutputPoint();
    }

    /**
     * The order of these calls matters: empty attributes are deactivated first so that the
     * insert/update flags are only copied to active attributes, and keys are set on the business
     * keys that remain.
     */
    private void setDatasorePropertiesForLoad(DatastoreComponent dc) throws AdapterException, MappingException{
        // Attributes without expressions are switched off before the flags are copied.
        unsetActiveOption(dc);
        unsetUpdateOption(dc);        
        setUpdateAndInsertOption(dc);
        
        // Incremental update merges on the key attributes marked by setKeys.
        dc.setIntegrationType("INCREMENTAL_UPDATE");
        // Clearing the update key makes the load use attribute key indicators instead of a named
        // key.
        dc.setUpdateKey(null);

        // Marks the level's own business-key columns as the merge key.
        setKeys(dc);

        // Registers the target so it loads after everything appended earlier.
        appendTargetLoadOrderText(dc.getName());

    }


    /**
     * Method to set the datastore properties of a target for SCD2 loading.
     *
     * @param dc  - The datastore map component that needs to be configured
     * @param loadtype - whether the target inserts, updates or closes rows
     * @throws MappingException
     * @throws  AdapterException
     */
    private void setDatasorePropertiesForSCD2(DatastoreComponent dc, SCD2TargetLoadType loadtype) throws AdapterException, MappingException {
        // Sets the load mode per SCD2 branch. INS appends rows and updates nothing; UPD and CLS
        // use incremental update without inserting, keyed on the level's own business and
        // surrogate keys; CLS also updates only the end date.
        dc.setUpdateKey(null);
        if (loadtype.equals(SCD2TargetLoadType.INS)) {
            // Control append only adds rows, so update indicators are switched off for every
            // mapped column.
            dc.setIntegrationType("CONTROL_APPEND");
            for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
                String attrName = levelAttrWrapper.isReferenceToParentAttribute() ? levelAttrWrapper.getRefBoundColumnName() : levelAttrWrapper.getBoundColumnName();
                MapAttribute attr = dc.findOutputAttribute(attrName);
                if (attr != null) {
                    attr.setUpdateIndicator(false);
                }
            }
        } else {
            // Update branches never insert; the insert indicator is cleared on every mapped
            // column.
            dc.setIntegrationType("INCREMENTAL_UPDATE");
            for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
                String attrName = levelAttrWrapper.isReferenceToParentAttribute() ? levelAttrWrapper.getRefBoundColumnName() : levelAttrWrapper.getBoundColumnName();
                MapAttribute attr = dc.findOutputAttribute(attrName);
                if (attr != null) {
                    attr.setInsertIndicator(false);
                }
            }
            // The dimension key is neither inserted nor checked for null on update branches, since
            // these rows already exist.
            MapAttribute dimensionKeyAttr = dc.findOutputAttribute(getDimensionKeyBoundColumnName());
            dimensionKeyAttr.setInsertIndicator(false);
            dimensionKeyAttr.setCheckNotNullIndicator(false);
            //the own business and surrogate keys of the level are the update keys
            for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
                if (!levelAttrWrapper.isReferenceToParentAttribute() && (levelAttrWrapper.isBusinessKey() || levelAttrWrapper.isSurrogateKey())) {
                    MapAttribute attr = dc.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
                    if (attr != null) {
                        attr.setKeyIndicator(true);
                    }
                }
            }
        }
        // Closing a version only writes the end date; every other staged column has updating
        // turned off.
        if (loadtype.equals(SCD2TargetLoadType.CLS)) {
            //closing a row only updates the end date
            for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
                String attrName = levelAttrWrapper.isReferenceToParentAttribute() ? levelAttrWrapper.getRefBoundColumnName() : levelAttrWrapper.getBoundColumnName();
                if (!levelAttrWrapper.isEndDate()) {
                    MapAttribute attr = dc.findOutputAttribute(attrName);
                    if (attr != null) {
                        attr.setUpdateIndicator(false);
                    }
                }
            }
        }
        // Runs after the branch settings so the dimension component's own insert/update flags
        // still apply on top.
        unsetActiveOption(dc);
        unsetUpdateOption(dc);
        setUpdateAndInsertOption(dc);
        appendTargetLoadOrderText(dc.getName());
    }


    /**
     * Method to create a target datastore when STAR storage is used and no generation of surrogate key is desired.
     * The map attributes will be set from the inflow source datastore.
     *
     * @param upstreamComp - The map component that will be connected to map component will be created, i.e. map component before the target STAR datastore
     * @param  doValidate - validate expression
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - representing the STAR datastore
     */
    private MapConnectorPoint createTargetDatastoreStarNoSK(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        // Star target without surrogate keys, used only for the bottom level: mapped straight from
        // the wrappers and loaded incrementally on the business keys.
        DatastoreComponent targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_TGT", getBoundDatastore());
        setPropertyValue(targetComp, "DIM_TEMP_TARGET_DATASTORE", "true");

        if (upstreamComp instanceof IMapComponent) {
            ((IMapComponent)upstreamComp).connectTo(targetComp);
        } else if (upstreamComp instanceof MapConnectorPoint) {
            upstreamComp.connectTo(targetComp);
        }
        // Expressions come from the current inflow reference, which is the upstream component
        // since no staging exists in this case.
        setMapAttrExprFromAttrWrappers(targetComp, currentInflowRefComp, doValidate);

        // Load settings and load order are applied after mapping.
        setDatasorePropertiesForLoad(targetComp);
        return targetComp.getOutputPoint();
    }

    /**
     * Method to create a STAR target datastore when STAR storage desired when surrogate key is needed.
     *<p>Surrogate key can be populated natively via a sequence or updated using a post target load technique.
     *<p>Regardless, this method will always create a target datastore.
     *
     * @param upstreamComp - The map component that will be connected to map component will be created, i.e. map component before the target STAR datastore
     * @param  doValidate - validate expression
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - representing the STAR datastore
     */

    private MapConnectorPoint createTargetDatastoreStarSK(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        // Star target with surrogate keys: fed from the staging component, with the dimension key
        // from CURRVAL when a sequence exists. It becomes the inflow reference, and it gets a
        // second SK update load when no sequence exists.
        DatastoreComponent targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_TGT", getBoundDatastore());
        setPropertyValue(targetComp, "DIM_TEMP_TARGET_DATASTORE", "true");

        upstreamComp.connectTo(targetComp);
        // With a sequence, the dimension key takes CURRVAL so it equals the NEXTVAL assigned to
        // the surrogate key in the same row.
        if (isNativeSequenceSupported()) {
            MapAttribute dimensionKeyAttr = targetComp.findOutputAttribute(getDimensionKeyBoundColumnName());
            dimensionKeyAttr.setExpressionText(getSequenceCurrentValue(), doValidate);
        }
        // The cast relies on the staging datastore created earlier being the current inflow
        // reference.
        createExprsForTargetDatastoreFromStaging(targetComp, (DatastoreComponent )currentInflowRefComp, doValidate);
        setDatasorePropertiesForLoad(targetComp);
        // Later steps, such as the SK update load, read from this target.
        currentInflowRefComp = targetComp;
        if (isExtraLoadForSurrogateKeyNeeded()) {
            createSurrogateKeyUpdateForTarget(targetComp.getOutputPoint(), doValidate);
        }
        return targetComp.getOutputPoint();
    }


    /**
     * Determines whether an extra load should be performed to populate the Dimension Key
     * @return true if extra load needed otherwise false
     * @throws MapComponentException
     * @throws AdapterException
     */
    private boolean isExtraLoadForSurrogateKeyNeeded() throws MapComponentException, AdapterException {
        // The extra load runs only for star storage with surrogate keys and no bound sequence.
        return isSurrogateKeyIndicated() &&  storageType.equals(IDimension.ImplementationType.STAR) && !isNativeSequenceSupported();
    }


    /**
     * A sequence bound to the dimension enables NEXTVAL/CURRVAL expressions; otherwise keys are
     * filled by the extra load.
     */
    private boolean isNativeSequenceSupported() throws MapComponentException, AdapterException {
        DimensionComponent dc = (DimensionComponent)getContainer();
        return dc.getBoundDimension().getBoundSequence() != null ? true : false;
    }


    /**
     * Method to create a map expression for generating a surrogate key. This method only when a surrogate is required but a native sequence is not available.
     * <p> Typically used in a second loading step.
     * @param upstreamComp - The map component that will be connected to SK generation map component, i.e. map component before the target STAR datastore
     * @param  doValidate - validate expression
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - representing the surrogate key update datastore
     */

    private MapConnectorPoint createSurrogateKeyUpdateForTarget(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        // Second load for star storage without a sequence. It filters rows with a business key and
        // no surrogate key, then writes the dimension key into the surrogate-key column through
        // <level>_SK_UPD, matching on the business keys.
        FilterComponent filterUPdSK = (FilterComponent)createUnboundMapComponent("FILTER", "CURR_SK");
        upstreamComp.connectTo(filterUPdSK);
        String currentNatureAttrName = "";
        String currentSurrogateAttrName = "";

        //we have to find the business key for the current level
        for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
            // The loop stops at the first business key, so the SK column name is only picked up if
            // the SK wrapper comes before it in list order.
            if  (levelAttrWrapper.isBusinessKey()) {
                currentNatureAttrName = levelAttrWrapper.getBoundColumnName();
                break;
            } else if (levelAttrWrapper.isSurrogateKey()) {
                currentSurrogateAttrName = levelAttrWrapper.getBoundColumnName();
            }
        }
        // The condition reads (NK IS NOT NULL ) AND ( SK IS NULL ): keyed rows whose surrogate key
        // has not been filled yet.
        String filterCond = "(" +  getMapAttributeRefName(upstreamComp.getOwningComponent(), currentNatureAttrName) +  " IS NOT NULL " + ") AND " +
                "( " + getMapAttributeRefName(upstreamComp.getOwningComponent(), currentSurrogateAttrName) + " IS NULL )" ;

        filterUPdSK.setFilterCondition(filterCond, doValidate);

        //Now Create the target datastore with the surrogate key filtering
        DatastoreComponent skUpdComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName()+ "_SK_UPD" , getBoundDatastore());
        // A separate target instance of the level datastore receives the update.
        filterUPdSK.connectTo(skUpdComp);
        //Now only map the SK and NK

        for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
            // The surrogate key is copied from the dimension key column of the loaded row.
            if  (levelAttrWrapper.isSurrogateKey()) {
                //The SK attribute from the table will be the key
                MapAttribute attrToset =  skUpdComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());

                if (attrToset != null) {
                    //Use the dimension key in this case
                    attrToset.setExpressionText(getMapAttributeRefName(upstreamComp.getOwningComponent(), getDimensionKeyBoundColumnName()), doValidate);
                }

            } else if (levelAttrWrapper.isBusinessKey()){
                //This is the the NK from the table
                MapAttribute attrToset =  skUpdComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());


                if (attrToset != null) {
                    attrToset.setExpressionText(getMapAttributeRefName(upstreamComp.getOwningComponent(), levelAttrWrapper), doValidate);
                }

            }
        }
        //now map the dimensionkey
        MapAttribute dimensionKeyAttr = skUpdComp.findOutputAttribute(getDimensionKeyBoundColumnName());
        // The dimension key is mapped to itself, so the row is matched and left unchanged.
        dimensionKeyAttr.setExpressionText(getMapAttributeRefName(upstreamComp.getOwningComponent(), getDimensionKeyBoundColumnName()), doValidate);

        // Incremental update on the business keys set below writes only into existing rows.
        skUpdComp.setIntegrationType("INCREMENTAL_UPDATE");
        setKeys(skUpdComp);
        appendTargetLoadOrderText(skUpdComp.getName());
        return skUpdComp.getOutputPoint();
    }


    /**
     * Marks every business-key wrapper that is not a parent reference and that has a column on the
     * target as a key attribute for incremental update.
     */
    void setKeys(DatastoreComponent targetComp) throws AdapterException, MappingException {
        for (LevelAttributeWrapper levelAttrWrapper : getBusinessKeyLevelAttributeWrapperList()) {
            if (!levelAttrWrapper.isReferenceToParentAttribute()) {
                MapAttribute attr =  targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
                if (attr != null) {
                    attr.setKeyIndicator(true);
                }
            }
        }
    }

    /**
     * Deactivates every attribute whose expression is missing or empty; the empty branch keeps
     * attributes that already have an expression active.
     */
    void unsetActiveOption(DatastoreComponent targetComp) throws AdapterException, MappingException {
        for (MapAttribute attr :  targetComp.getOutputAttributes()) {
            if (null != attr.getExpression() && attr.getExpression().getText().length() != 0) {

            } else {
                attr.setActive(false);

            }
        }
    }


    /**
     * The level's own business and surrogate keys and the dimension key must never be updated,
     * since incremental update matches rows on them.
     */
    void unsetUpdateOption(DatastoreComponent targetComp) throws AdapterException, MappingException {
        for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
            MapAttribute attr =  targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
            if (levelAttrWrapper.isSurrogateKey() || levelAttrWrapper.isBusinessKey() ) {
                if (!levelAttrWrapper.isReferenceToParentAttribute()) {
                    if (attr != null) {
                        attr.setUpdateIndicator(false);
                    }
                }
            }
        }

        MapAttribute dimensionKeyAttr =  targetComp.findOutputAttribute(getDimensionKeyBoundColumnName());
        if (dimensionKeyAttr != null) {
            dimensionKeyAttr.setUpdateIndicator(false);
        }
    }

    /**
     * Copies the insert and update indicators set on the dimension component's attributes onto
     * active target attributes. It only ever clears flags, never sets them, so flags already
     * cleared stay cleared.
     */
    void setUpdateAndInsertOption(DatastoreComponent targetComp) throws AdapterException, MappingException {


        DimensionComponent dimenCom = (DimensionComponent)getContainer();

        for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
            MapAttribute attr =  targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
            if (attr != null && attr.isActive()) {
                //first find the input signature for driver level
                //now find the insert and update indicator from the dimension component
                MapAttribute sourceAttr = null;
                // The chain goes from the level's input signature attribute to the matching
                // dimension component attribute.
                sourceAttr = dimenCom.findInputSignatureForBoundObject(level).findOutputAttribute(levelAttrWrapper.getInputSigAttrName());
                if (sourceAttr != null) {
                    sourceAttr = dimenCom.findComponentAttributeForSignatureAttribute(sourceAttr);
                    // A false insert flag on the dimension component turns off inserting into this
                    // column.
                    if (sourceAttr != null && !sourceAttr.isInsertIndicator()) {
                        attr.setInsertIndicator(false);
                    }

                    // A false update flag on the dimension component turns off updating this
                    // column.
                    if (sourceAttr != null  && !sourceAttr.isUpdateIndicator()) {
                        attr.setUpdateIndicator(false);
                    }
                }
            }
        }


    }




    /**
     * Method to create a subquery filter map component by comparing a datastore to the current driver map component.
     * <p> Subquery filter will be created with the following structure :
     * <ul>
     * <li> <b>SUBQUERYFILTER Component</b> will be created to transform the inflow. </li>
     * <li> <b>Datastore</b> will be created to run the subquery against </li>
     * <li> <b>Filter condition</b> will be set using an NOT EXISTS condition </li>
     * </ul>
     * @param upstreamComp - the map component before this component
     * @param doValidate - whether to validate the filter condition
     * @throws  AdapterException
     * @throws  MappingException
     * @return MapConnectorPoint - representing the output of the subquery filter.
     */

    private MapConnectorPoint createSubqueryFilter(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        // Compares the inflow with the level's own target using NOT_EXISTS, so rows whose
        // attribute values already match an existing row are dropped.
        DatastoreComponent levelDatastoreForSubquery = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_SUBQUERY", getBoundDatastore());
        // The component name SUBQUERY_FILTER is fixed and carries no level name.
        SubqueryFilterComponent subqueryFilter = (SubqueryFilterComponent)createUnboundMapComponent("SUBQUERYFILTER", "SUBQUERY_FILTER");

        upstreamComp.connectTo(subqueryFilter.getDriverConnectorPoint());
        levelDatastoreForSubquery.getOutputPoint().connectTo(subqueryFilter.getSubqueryFilterConnectorPoint());

        // NOT_EXISTS keeps a driver row only when no subquery row satisfies the condition.
        subqueryFilter.setSubqueryFilterInputRole("NOT_EXISTS");
        //Now setting a filter condition
        subqueryFilter.setSubqueryFilterCondition(createSubqueryFilterCondition(subqueryFilter, levelDatastoreForSubquery), doValidate);

        // Later steps read values through the subquery filter's attributes, which
        // createSubqueryFilterCondition adds by wrapper name.
        currentInflowRefComp = subqueryFilter;
        return subqueryFilter.getOutputPoint();

    }

    /**
     * Method to create a subquery filter expression for the subquery filter component.
     * <p> This will typically equate the driver and lookup datastores based on the business keys.
     * @param subqueryFilter - The subquery filter being created. This will be used to map the attributes
     * @param levelDatastoreForSubquery - The lookup datastore to the subquery filter
     * @throws  AdapterException
     * @throws  MappingException
     * @return String - boolean expression for filtering.
     */


    private String createSubqueryFilterCondition(SubqueryFilterComponent subqueryFilter, DatastoreComponent levelDatastoreForSubquery) throws AdapterException, MappingException {
        // For each populated inflow attribute it adds an attribute to the subquery filter and an
        // equality to the condition. Attributes without a matching datastore column are added but
        // not compared. For attributes A and B it builds (IN.A = DS.A) AND (IN.B = DS.B).
        String filterCond = "";
        for (LevelAttributeWrapper levelAttrWrapper : getInflowLevelAttributeWrapperList()) {
            String exprText = getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper);
            String matchingExprText = getMapAttributeRefName(levelDatastoreForSubquery  , levelAttrWrapper);

            // Attributes without an input expression are skipped, so they neither appear on the
            // filter nor take part in the match.
            if (attrHasExprInDimensionComponent(levelAttrWrapper.getLevelAttribute())) {  //only match if the inflow attr is being populated


                subqueryFilter.addAttribute(levelAttrWrapper.getName(), exprText, matchingExprText, levelAttrWrapper.getDataType(), levelAttrWrapper.getSize(), levelAttrWrapper.getScale());

                if (!matchingExprText.isEmpty()) {
                    if (!filterCond.isEmpty()) {
                        filterCond = filterCond + " AND ";
                    }
                    filterCond = filterCond + " (" + exprText + " = " + matchingExprText + ")";
                }
            }

        }
        return filterCond;

    }



    /**
     * Decides whether a parent's lookup source is shared between levels. When both this level and
     * the parent are SCD2, the parent has parents of its own and this is not a relink, the source
     * stays private; in every other case enableSharingLookupSource decides.
     */
    private Boolean isSharedLookupSouceUsed(ILevel parentLevel) {


        if (isLevelSCD2Versioning(level) && isLevelSCD2Versioning(parentLevel))  {

            if ((parentLevel.getParentRefs().size() > 0) && !relinkCurrentLevel) {

                return false;

            }

        }
        return enableSharingLookupSource;
    }


    /**
     * Method to get or create a source datastore component to pull data from. This is used for creating the parent lookup for the current level.
     * <p> The source datastore is checked to see if it has already been added to the level. If not it will be created.
     * @param findLevel - level for which the datastore is required
     * @param  sourceDs - the datastore that can source this level
     * @param isInflowSource - inflow is set to this source
     * @param  doValidate - validate the component expressions
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - representing the output connector point of the datastore
     */


    private MapConnectorPoint getOrFindSourceDatastoreCp(ILevel findLevel, IDataStore sourceDs, boolean isInflowSource, boolean doValidate) throws AdapterException, MappingException {
        // Returns the connector point of a lookup source for findLevel. There are three cases: a
        // private source, the registered shared source, or a new source that is registered for
        // sharing. With surrogate keys the source is first filtered to the level's own rows.
        MapConnectorPoint cp = null;

        DatastoreComponent parentLevelDatastore = null;

        // The same decision is repeated in getLookupBranchDatastoreComp, so the datastore map
        // written here is the one read there later.
        if (!isSharedLookupSouceUsed(findLevel)) {


            // A private source is named <level>_SRC and is never registered in the shared maps.
            parentLevelDatastore = (DatastoreComponent)createBoundMapComponent("DATASTORE", findLevel.getName() + "_SRC", sourceDs);
            //with a surrogate key the lookup goes through a filter

            if  (isSurrogateKeyIndicated) {
                FilterComponent filterLookup = createFilterLookup(parentLevelDatastore, findLevel, doValidate);
                cp = filterLookup.getOutputPoint();
            } else {
                cp = parentLevelDatastore.getOutputPoint();
            }

            // Recorded in the pattern's own map so getLookupBranchDatastoreComp finds the private
            // source.
            parentLvlLookupDs.put(findLevel, parentLevelDatastore);
       } else if ( (getOdiParentLevelLookupConnectorPointMap().get(findLevel) != null) && (isSurrogateKeyIndicated || !isSCD3EnabledOnLevels(parentList))) {
           // Reuse needs surrogate keys, or no SCD3 among the parents, in addition to an existing
           // registration.
           parentLevelDatastore =  getOdiParentLevelLookupDatastoreMap().get(findLevel);
           cp = getOdiParentLevelLookupConnectorPointMap().get(findLevel);
       } else { //create the lookup source and register it for sharing
           // First use of a shared source: both the datastore and its output point (filtered or
           // not) are registered for later levels.
           parentLevelDatastore = (DatastoreComponent)createBoundMapComponent("DATASTORE", findLevel.getName() + "_SRC", sourceDs);
           if (isSurrogateKeyIndicated) {
               FilterComponent filterLookup = createFilterLookup(parentLevelDatastore, findLevel, doValidate);
               cp = filterLookup.getOutputPoint();
           } else {
               cp = parentLevelDatastore.getOutputPoint();
           }
           getOdiParentLevelLookupDatastoreMap().put(findLevel, parentLevelDatastore);
           getOdiParentLevelLookupConnectorPointMap().put(findLevel, cp);
       }

        // constructRelinks passes true so the level's own datastore becomes the inflow reference
        // for its expressions.
        if (isInflowSource) {
            currentInflowRefComp = parentLevelDatastore;
        }

        return cp;
    }

    /**
     * Creates the <level>_SRC_DEFAULT source used by orphan management to fetch default parent
     * rows. Each call creates a new component and overwrites the level's entry in the default map,
     * and surrogate keys add the current-set filter.
     */
    private MapConnectorPoint getDefaultSourceCp(ILevel findLevel, IDataStore sourceDs,  boolean doValidate) throws AdapterException, MappingException {

        MapConnectorPoint cp = null;

        DatastoreComponent parentLevelDatastore = (DatastoreComponent)createBoundMapComponent("DATASTORE", findLevel.getName() + "_SRC_DEFAULT", sourceDs);

        getOdiDefaultParentLevelLookupDatastoreMap().put(findLevel, parentLevelDatastore);
        if  (isSurrogateKeyIndicated) {
            FilterComponent filterLookup = createFilterLookup(parentLevelDatastore, findLevel, doValidate);
            cp = filterLookup.getOutputPoint();
        } else {
            cp = parentLevelDatastore.getOutputPoint();
        }

        return  cp;
    }

    /**
     * This method creates a filter component to relink.
     *
     * <p> Filter based on the end date againt the current system date
     * @param  lvl - Filter created for this level
     * @param  upstreamCp - The map component which will be connected to filter
     * @param  doValidate - Perform validation in the expression
     * @throws  AdapterException
     * @throws MappingException
     * @return  MapConnectorPoint  representing the SCD2Filter component
     */


    private MapConnectorPoint createFilterForRelink(ILevel lvl, MapConnectorPoint upstreamCp, boolean doValidate) throws AdapterException, MappingException {
        // For an SCD2 parent it keeps only current versions: rows with no end date, or rows whose
        // start-to-end range contains the current system date. Non-SCD2 parents pass through
        // unchanged.
        if (isLevelSCD2Versioning(lvl) ) {
            ILevelAttribute startDate = lvl.getSCD2StartDateAttribute();
            ILevelAttribute endDate = lvl.getSCD2EndDateAttribute();

            // The filter reads dates from whichever source, shared or private, the parent lookup
            // uses.
            DatastoreComponent parentDs = getLookupBranchDatastoreComp(lvl);
            FilterComponent filterSCD2 = (FilterComponent)createUnboundMapComponent("FILTER", "FLTR_SCD2_" + lvl.getName());
            upstreamCp.connectTo(filterSCD2);

            String filterCond_SCD2 = "";
            // Builds ( END IS NULL ) OR (( END IS NOT NULL ) AND ( FUNC_SYSDATE() BETWEEN START
            // AND END )).
            filterCond_SCD2 = filterCond_SCD2 + "( " + getMapAttributeRefName(parentDs, endDate.getBoundColumn().getName()) + " IS NULL ) \n";
            filterCond_SCD2 = filterCond_SCD2 + " OR \n(\n";
            filterCond_SCD2 =  filterCond_SCD2 + "( " +  getMapAttributeRefName(parentDs, endDate.getBoundColumn().getName()) + " IS NOT NULL ) AND ( " + getFunctionNameForSysdate() + " BETWEEN " + getMapAttributeRefName(parentDs, startDate.getBoundColumn().getName()) +  " AND " + getMapAttributeRefName(parentDs, endDate.getBoundColumn().getName()) + ")\n)";

            filterSCD2.setFilterCondition(filterCond_SCD2, doValidate);
            return filterSCD2.getOutputPoint();
        } else {
            return upstreamCp;
        }
    }


    /**
     * This method creates a linkage between parent and current level when no surrogate key is needed.
     * <p> The map attributes between current and parent lookup are mapped via the attribute name
     * @param  upstreamComp - The component that is the driver for current level
     * @param  parentLevel - parent level for the current level
     * @param  doValidate - Perform validation in the expression
     * @throws  AdapterException
     * @throws MappingException
     * @return   MapConnectorPoint - The parent lookup component
     */
    private MapConnectorPoint createParentLookupWithoutSk(MapConnectorPoint upstreamComp, ILevel parentLevel,  boolean doValidate) throws AdapterException, MappingException {
        // Links the current level to a parent by business key when no surrogate keys are
        // generated.
        IDataStore ds = null;
        // In star storage the parent's keys are read from its staging table; in snowflake storage
        // from its target table.
        if (storageType.equals(IDimension.ImplementationType.STAR)) {
            ds = parentLevel.getBoundStagingDataStore();
        } else {
            ds = parentLevel.getBoundDataStore();
        }
        // false keeps the inflow reference unchanged.
        MapConnectorPoint cp = getOrFindSourceDatastoreCp(parentLevel, ds, false, doValidate);
        MapConnectorPoint joinLookup = createCurrentParentLookup(upstreamComp, cp, parentLevel, doValidate);
         return joinLookup;
    }

    /**
     * This method creates a linkage between parent and current level when a surrogate key is needed.
     *
     * <p> An SCD2 versioned parent gets its own lookup, a relinked level gets a filtered join lookup.
     * @param upstreamComp - The component that is the driver for current level
     * @param parentLevel  - parent level for the current level
     * @param  doValidate - perform validation in the expression
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - The parent lookup component
     */

    private MapConnectorPoint createParentLookupWithSk(MapConnectorPoint upstreamComp, ILevel parentLevel, boolean doValidate) throws AdapterException, MappingException {
        // With surrogate keys, the parent lookup reads the parent's target table. The lookup type
        // depends on whether the parent is SCD2 versioned and whether this level is being
        // relinked.
        IDataStore ds = parentLevel.getBoundDataStore();
        MapConnectorPoint joinLookup = null;

        MapConnectorPoint cp = getOrFindSourceDatastoreCp(parentLevel, ds, false, doValidate);

        //Check if SCD2 is being used by the parent
        if (isLevelSCD2Versioning(parentLevel) && !relinkCurrentLevel) {
            // A versioned parent is matched on its business keys plus the SCD2 date window, so the
            // row links to the correct parent version.
            joinLookup = createParentLookupForSCD2ParentVersioned(upstreamComp, cp, parentLevel, doValidate);
        } else if (relinkCurrentLevel) {

            // A relink first filters the parent source to current versions, then compares stored
            // parent keys with current ones.
            cp = createFilterForRelink(parentLevel, cp, doValidate);
            joinLookup = createJoinLookupForRelink(upstreamComp, cp, parentLevel, doValidate);
        } else {
            joinLookup = createCurrentParentLookup(upstreamComp, cp, parentLevel, doValidate);
        }

        return joinLookup;
    }
    /**
     * This method loop through all the parents to the level and  creates a branch for each parent.
     *
     * <p>The branch will have a datastore and  join component getting created.
     * <p>This will also also populate the lookupdatastore map for future use
     * <ul>
     * <li> For non-SK simple equijoins created </li>
     * <li> For SK simple equijoin with an additional filter for SCD2 enabled level created </li>
     * </ul>
     * @param  upstreamComp - The component that is the driver for current level
     * @param  doValidate - perform validation in the expression
     * @throws  AdapterException
     * @throws MappingException
     * @return  MapConnectorPoint - The last parent lookup component
     */


    private MapConnectorPoint createParentLookupBranches(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        // Treats each parent ref as a branch: every lookup takes the previous lookup's output as
        // its driver, so the lookups are chained and the last one is returned. With no refs the
        // result is null, which callers avoid by checking parentList first.
        MapConnectorPoint joinLookup = null;

        List<IParentRef> refs = level.getParentRefs();

        for (IParentRef ref : refs) {
            //we need to treat each parent as a branch

                if  (!isSurrogateKeyIndicated) {
                        // Without surrogate keys the parent is joined only on business keys.
                        joinLookup = createParentLookupWithoutSk(upstreamComp, ref.getReferencedParentLevel(), doValidate);
                } else {
                    joinLookup = createParentLookupWithSk(upstreamComp, ref.getReferencedParentLevel(), doValidate);
                }
               // Chaining keeps all parents' lookups on one data flow.
               upstreamComp = joinLookup;
        }
        return joinLookup;
    }

    /**
     * Creates the UPDATE branch of the splitter, loading the parent target
     * datastore for an SCD2 target load, and returns the output point of the
     * other (HVorRelink) branch.
     */
    private MapConnectorPoint createParentUpdateSplitterOutputGroup(SplitterComponent splitterComponent, boolean doValidate) throws AdapterException, MappingException {
        
        // Used during relink with hierarchy versioning. Rows whose parent keys are unchanged go to
        // UPDATE and load a parent-update target without inserts; rows matching relinkSkNotEqual
        // leave through HVorRelink. relinkSkNotEqual must already hold the clauses added while the
        // parent lookups were created.
        DatastoreComponent targetDs = (DatastoreComponent) createBoundMapComponent("DATASTORE",
                getLevelName() + "_TGT_PARENT_UPDATE", getBoundDatastore());
        // Marked as a temporary target so the attribute mapping uses target column names.
        setPropertyValue(targetDs, "DIM_TEMP_TARGET_DATASTORE", "true");
        
        MapConnectorPoint currOutputPointForUpdate = null;
        MapConnectorPoint currOutputPointForHVorRelink= null;
        
        //Create two OG's with following names:
        //1. UPDATE
        //2. HVorRelink
        if (!splitterComponent.getOutputConnectorPoint(0).isConnected()) {
            // The splitter's first two outputs are renamed UPDATE and HVorRelink; a new splitter
            // has both free.
            currOutputPointForUpdate = splitterComponent.getOutputConnectorPoint(0);
            currOutputPointForUpdate.setName("UPDATE");
        }

        if (!splitterComponent.getOutputConnectorPoint(1).isConnected()) {
            currOutputPointForHVorRelink = splitterComponent.getOutputConnectorPoint(1);
            currOutputPointForHVorRelink.setName("HVorRelink");
        }

        //Connect datastore to the connectorpoint with name UPDATE
        currOutputPointForUpdate.connectTo(targetDs);
        
        //Rows matching the relink condition go to HVorRelink, all others to UPDATE
        splitterComponent.setSplitterCondition(currOutputPointForHVorRelink, relinkSkNotEqual, doValidate);
        // UPDATE gets the exact negation of the relink condition, so the two outputs do not
        // overlap.
        String UpdateSplitterConditon = "NOT(" + relinkSkNotEqual + ")";
        splitterComponent.setSplitterCondition(currOutputPointForUpdate, UpdateSplitterConditon, doValidate);
        
        //Set the attribute expressions of the target datastore
        setMapAttrExprFromAttrWrappers(targetDs, currentInflowRefComp, doValidate);
        //Set target datastore properties for an SCD2 update
        setDatasorePropertiesForSCD2(targetDs, SCD2TargetLoadType.UPD);

        // Every mapped column is excluded from insert, so this branch only updates existing rows.
        Map<ILevelAttribute, List<LevelAttributeWrapper>> deduplicateLevelAttrMap = getDedupLevelAttributeMap();
        for (ILevelAttribute levelAttr : deduplicateLevelAttrMap.keySet()) {
            List<LevelAttributeWrapper> wrappers = deduplicateLevelAttrMap.get(levelAttr);
            for (LevelAttributeWrapper levelAttrWrapper : wrappers) {
                String attrName = levelAttrWrapper.isReferenceToParentAttribute() ? levelAttrWrapper.getRefBoundColumnName() : levelAttrWrapper
                        .getBoundColumnName();
                //Unset insert indicator
                MapAttribute attr = targetDs.findOutputAttribute(attrName);
                if (attr != null) {
                    attr.setInsertIndicator(false);
                }
            }
        }
        return currOutputPointForHVorRelink;
    }

    /**
     * Returns the same datastore that getOrFindSourceDatastoreCp registered for the level, shared
     * or private. Both make the same sharing decision, so relinkCurrentLevel must be unchanged
     * between creating and reading the source.
     */
    private DatastoreComponent getLookupBranchDatastoreComp(ILevel lvl) {
        DatastoreComponent dsC = null;
        if (isSharedLookupSouceUsed(lvl)) {
            dsC = getOdiParentLevelLookupDatastoreMap().get(lvl);
        }else{
            dsC = parentLvlLookupDs.get(lvl);
        }
        return dsC;
    }

    /**
     * Default-parent sources are always kept in the shared default map.
     */
    private DatastoreComponent getDefaultLookupBranchDatastoreComp(ILevel lvl) {
        return getOdiDefaultParentLevelLookupDatastoreMap().get(lvl);
    }

    //This API helps in case the attribute has a single source, i.e. parent, lookup or current.
    private void setExprsFromOnlyOneSource(DatastoreComponent dsToLoad, LevelAttributeWrapper wrapper, IMapComponent refExprComp, boolean doValidate)
            throws AdapterException, MappingException {

        // Current-level attributes come from refExprComp. Lookup attributes come from the lookup
        // of their own level when that level is a direct parent or the current one, otherwise from
        // a direct parent on their lookup path. A later matching parent overwrites an earlier
        // assignment.
        if (wrapper.isCurrentLevelAttribute()) {
            setAttrExpressionForDatastore(dsToLoad, wrapper, getMapAttributeRefName(refExprComp, wrapper), doValidate);
        }
        else if (wrapper.isReferenceToLookupAttribute()) {
            // The list holds the direct parents plus the current level.
            for (ILevel lvl : getParentAndCurrentLevels()) {
                if (wrapper.getLevelAttribute().getLevel() == lvl) {
                    setAttrExpressionForDatastore(dsToLoad, wrapper, getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper),
                            doValidate);
                }
            }
            // An attribute of a higher ancestor is read through the direct parent whose lookup
            // path contains it, since that parent's datastore carries the ancestor's columns.
            if (!parentList.contains(wrapper.getLevelAttribute().getLevel())) {
                for (ILevel lvl : parentList) {
                    if (wrapper.getLookupPath().contains(lvl) && getLookupBranchDatastoreComp(lvl) != null) {
                        setAttrExpressionForDatastore(dsToLoad, wrapper, getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper),
                                doValidate);
                    }
                }
            }
        }
    }
    
    /**
     * Parents are listed in parent-ref order and the current level comes last.
     */
    private List<ILevel> getParentAndCurrentLevels() {
        List<ILevel> parentLevels = new ArrayList<ILevel>();
        List<IParentRef> parentRefs = level.getParentRefs();
        for (IParentRef ref : parentRefs) {
            parentLevels.add(ref.getReferencedParentLevel());
        }
        parentLevels.add(level);
        return parentLevels;
    }

    /**
     * Combines several sources of the same attribute into one FUNC_NVL, parent business key first,
     * then each lookup datastore once. Example: key P_K from the inflow and from parent P's lookup
     * gives FUNC_NVL(IN.P_K, P_SRC.P_K). The expression is set through the first lookup wrapper
     * found.
     */
    private void setExprsFromMultipleSources(DatastoreComponent dsToLoad, List<LevelAttributeWrapper> wrappers, IMapComponent refExprComp,
            boolean doValidate) throws AdapterException, MappingException {
        LevelAttributeWrapper lookupAttrWrapper = null;
        for (LevelAttributeWrapper wrapper : wrappers) {
            if (wrapper.isReferenceToLookupAttribute()) {
                lookupAttrWrapper = wrapper;
                break;
            }
        }

        // Lists the expressions in NVL order and the components already used, so one lookup
        // datastore is never added twice.
        List<String> expressions = new ArrayList<String>();
        List<IMapComponent> refLookupComps = new ArrayList<IMapComponent>();
        // Add parent business key attribute expression first for NVL
        for (LevelAttributeWrapper wrapper : wrappers) {
            // Parent business keys from the inflow come first, so an inflow value wins over a
            // looked-up one.
            if (wrapper.isReferenceToParentBusinessKey()) {
                expressions.add(getMapAttributeRefName(refExprComp, wrapper));
            }
            else if (wrapper.isReferenceToLookupAttribute()) {
                // Add each lookup component to the NVL expression only once
                for (ILevel lvl : parentList) {
                    // Only a direct lookup (path length 1) of a direct parent adds its own
                    // datastore in this loop.
                    if (wrapper.getLevelAttribute().getLevel() == lvl && (wrapper.getLookupPath().size() == 1)
                            && !refLookupComps.contains(getLookupBranchDatastoreComp(lvl))) {
                        refLookupComps.add(getLookupBranchDatastoreComp(lvl));
                        expressions.add(getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper));

                    }
                }
                // Add the lookup in between ref lookup component with lookup paths with size >=2
                if ((wrapper.getLookupPath().size() >= 2)) {
                    // For longer paths every direct parent on the path adds its datastore, since
                    // each may carry the ancestor column.
                    for (ILevel lvl : parentList) {
                        if (wrapper.getLookupPath().contains(lvl) && !refLookupComps.contains(getLookupBranchDatastoreComp(lvl))) {
                            refLookupComps.add(getLookupBranchDatastoreComp(lvl));
                            expressions.add(getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper));

                        }
                    }
                }

            }
        }
        // One expression gives the expression itself; none gives null.
        String exprText = createNvlExpression(expressions);
        setAttrExpressionForDatastore(dsToLoad, lookupAttrWrapper, exprText, doValidate);
    }

    //If the attributre bound to staging get staging column name otherwise get real column name
    private void setAttrExpressionForDatastore(DatastoreComponent ds, LevelAttributeWrapper attrWrapper, String exprText, boolean doValidate)
            throws MappingException {
        // Writes exprText into the column of attrWrapper, using the staging column name on
        // temporary staging datastores. Under orphan management outside relink, an attribute of
        // another level gets the orphan default expression instead when the target is a staging
        // datastore, or a bottom target without surrogate keys.
        String columnName = "";
        try {
            // A property failure leaves the name empty and falls back to the bound column.
            if ("true".equals(ds.getPropertyValue("DIM_TEMP_STAGING_DATASTORE"))) {
                columnName = attrWrapper.getBoundStagingColumnName();
            }
        } catch (PropertyException ex) {
        }

        if (columnName.isEmpty()) {
            columnName = attrWrapper.getBoundColumnName();
        }
        MapAttribute attr = ds.findOutputAttribute(columnName);
        if (attr != null) {
        	// Relinks keep plain lookup values because they only realign keys that already exist.
        	if(isOrphanManagementEnabled() && !relinkCurrentLevel){
        		if (level != attrWrapper.getLevelAttribute().getLevel()) {
        			// The orphan expression needs a non-empty lookup value and one of the
        			// datastore kinds where parent values are resolved for loading.
        			if((null !=exprText) && (!exprText.isEmpty())
            		        && (getDatastoreTempPropFromDimension(ds).equals("STAGING_DATASTORE")
            		          || ((!isSurrogateKeyIndicated) && isBottomLevel && getDatastoreTempPropFromDimension(ds).equals("TARGET_DATASTORE")))) {
                    attr.setExpressionText(createExpressionForOrphanWithDefaultValue(attrWrapper), doValidate);
        		}else{
        			attr.setExpressionText(exprText, doValidate);
        		}
        	 }else{
        		attr.setExpressionText(exprText, doValidate);
        	 }
        	}else{
        		attr.setExpressionText(exprText, doValidate);
        	}
        }
    }

    /**
     * Categorises a datastore from its temporary-role properties, checked in the order staging,
     * target, error. Property failures are ignored and an unmarked datastore gives null.
     */
    private String getDatastoreTempPropFromDimension(DatastoreComponent ds) {
        try {
            if ("true".equals(ds.getPropertyValue("DIM_TEMP_STAGING_DATASTORE"))) {
                return "STAGING_DATASTORE";
            }
        } catch (PropertyException ex) {
            // ignore
        }
        try {
            if ("true".equals(ds.getPropertyValue("DIM_TEMP_TARGET_DATASTORE"))) {
                return "TARGET_DATASTORE";
            }
        } catch (PropertyException ex) {
            // ignore
        }
        try {
            if ("true".equals(ds.getPropertyValue("DIM_TEMP_ERROR_DATASTORE"))) {
                return "ERROR_DATASTORE";
            }
        } catch (PropertyException ex) {
            // ignore
        }
        return null;
    }

    //Sets attrbute expressions for parent attributes
    private void setExprsForParentRefBinding(DatastoreComponent dsToLoad, List<LevelAttributeWrapper> wrappers, boolean doValidate)
            throws AdapterException, MappingException {
        // ParentRef Mapping
        for (LevelAttributeWrapper wrapper : wrappers) {
            // Fills the column holding each parent reference with the key from that parent's
            // lookup datastore. Under orphan management outside relink, and not on the error
            // table, the value comes from the orphan default expression instead.
            if (wrapper.isReferenceToParentAttribute()) {
                MapAttribute attr = null;
                try {
                    // Temporary staging datastores carry the reference under its staging column
                    // name.
                    if ("true".equals(dsToLoad.getPropertyValue("DIM_TEMP_STAGING_DATASTORE"))) {
                        attr = dsToLoad.findOutputAttribute(wrapper.getRefBoundStagingColumnName());
                    }
                } catch (PropertyException ex) {
                }

                // Falls back to the reference column of the target table.
                if (attr == null) {
                    attr = dsToLoad.findOutputAttribute(wrapper.getRefBoundColumnName());
                }
                if (attr != null) {
                    // Only references whose attribute belongs to a direct parent are written; the
                    // loop matches that parent.
                    for (ILevel lvl : parentList) {
                        if (wrapper.getLevelAttribute().getLevel() == lvl) {
                            if (isOrphanManagementEnabled() && !relinkCurrentLevel
                                    && !"ERROR_DATASTORE".equals(getDatastoreTempPropFromDimension(dsToLoad))) {
                                getMapAttributeRefName(getLookupBranchDatastoreComp(lvl),
                                        wrapper.getBoundColumnName());
                                attr.setExpressionText(createExpressionForOrphanWithDefaultValue(wrapper), doValidate);
                            }
                            else {
                                // The reference takes the parent column from the parent's lookup
                                // datastore.
                                attr.setExpressionText(
                                        getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper.getBoundColumnName()),
                                        doValidate);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups wrappers by level attribute. An attribute with a single source is mapped directly,
     * while attributes reached several ways get an NVL over all sources. Parent reference columns
     * are set in both cases.
     */
    private void setMapAttrExprFromAttrWrappers(DatastoreComponent dsToLoad, IMapComponent refExprComp, boolean doValidate) throws AdapterException,
            MappingException {
        Map<ILevelAttribute, List<LevelAttributeWrapper>> deduplicateLevelAttrMap = getDedupLevelAttributeMap();
        for (ILevelAttribute levelAttr : deduplicateLevelAttrMap.keySet()) {
            List<LevelAttributeWrapper> wrappers = deduplicateLevelAttrMap.get(levelAttr);
            if (wrappers.size() == 1) {
                // it is determinate from which store the attribute should be populated.
                LevelAttributeWrapper wrapper = wrappers.get(0);
                // populate with info from appropriate lookup.
                setExprsFromOnlyOneSource(dsToLoad, wrapper, refExprComp, doValidate);
                // parent ref binding.
                setExprsForParentRefBinding(dsToLoad, wrappers, doValidate);
            }
            else {
                // parent ref binding.
                setExprsForParentRefBinding(dsToLoad, wrappers, doValidate);
                // parent business key and lookup or multiple lookup
                setExprsFromMultipleSources(dsToLoad, wrappers, refExprComp, doValidate);

            }
        }
    }

    /**
     * Creates a nested NVL expression based on the input List of expressions.
     * Returns null for an empty list and the only expression for a list of one.
     */
    public String createNvlExpression(List<String> expressions) {
        // Nests FUNC_NVL from the left: [a, b, c] becomes FUNC_NVL(FUNC_NVL(a,b),c), so the first
        // non-null value wins in list order.
        if (expressions.isEmpty()) {
            return null;
        }
        else if (expressions.size() == 1) {
            return expressions.get(0);
        }
        String firstExpression = expressions.get(0);
        String secondExpression = expressions.get(1);
        String str = "FUNC_NVL" + "(" + firstExpression + "," + secondExpression + ")";
        for (int i = 2; i < expressions.size(); i++) {
            str = "FUNC_NVL" + "(" + str + "," + expressions.get(i) + ")";
        }
        return str;
    }

    /**
     * Returns the generic sysdate function text; a subclass can override it.
     */
    protected String getFunctionNameForSysdate() {
        return "FUNC_SYSDATE" + "()";
    }
    
	 private MapConnectorPoint createCurrentParentLookup(MapConnectorPoint upstreamComp, MapConnectorPoint parentSourceCp, ILevel parent,
	            boolean doValidate) throws AdapterException, MappingException {

	        // Creates LKP_PAR_FOR_<level> joining the inflow's parent business keys to the parent
	        // source. ALL_ROWS with default values for unmatched rows keeps every inflow row even
	        // when no parent is found.
	        LookupComponent lookup = (LookupComponent) createUnboundMapComponent("LOOKUP",
	                "LKP_PAR_FOR_" + getLevelName());
	        // setup the driver connector point
	        upstreamComp.connectTo(lookup.getDriverConnectorPoint());
	        // setup the lookup connector point to the parent source
	        parentSourceCp.connectTo(lookup.getLookupConnectorPoint());

	        // Set parent lookup join condition
	        String joinCond = "";
	        // One equality per parent business-key wrapper, AND-ed: (IN.PK1 = SRC.PK1) AND (IN.PK2
	        // = SRC.PK2).
	        for (LevelAttributeWrapper levelAttrWrapper : getParentBusinessKeyLevelAttributeWrapperList(parent)) {
	            if (!joinCond.isEmpty()) {
	                joinCond += " AND ";
	            }
	            joinCond += "(" + getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper) + " = "
	                    + getMapAttributeRefName(getLookupBranchDatastoreComp(parent), levelAttrWrapper) + ")";
	        }
	        lookup.setJoinConditionText(joinCond, doValidate);
	        // ALL_ROWS keeps every matching lookup row.
	        lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
	        // Unmatched driver rows get default values instead of being dropped, which the orphan
	        // logic depends on.
	        lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
	        return lookup.getOutputPoint();
	    }

	    /**
	     * Looks up existing rows of the level on its business keys for SCD3. The inflow is the
	     * driver and the level's target is the lookup side, so a missing match means a new member.
	     */
	    private JoinComponent createSCD3JoinLookup(MapConnectorPoint upstreamComp, MapConnectorPoint parentSourceCp,ILevel parent,
	            boolean doValidate) throws AdapterException, MappingException {
   
	        LookupComponent lookup = (LookupComponent) createUnboundMapComponent("LOOKUP",
	                "LKP_CUR_SCD3_" + getLevelName());
	       
	        // setup the driver connector point
	        upstreamComp.connectTo(lookup.getDriverConnectorPoint());
	        //Connect the parent source to the lookup connector point
	        parentSourceCp.connectTo(lookup.getLookupConnectorPoint());
	        
	        // Set join condition with lookup bkey attributes and business-key attributes
	        String joinCond = "";
	        // The lookup matches on the current level's business keys only.
	        for (LevelAttributeWrapper levelAttrWrapper : getCurrentBusinessKeyLevelAttributeWrapperList()) {
	            if (!joinCond.isEmpty()) {
	                joinCond += " AND ";
	            }
	            joinCond += "("+ getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper);
	            joinCond += " = "
	                    + getMapAttributeRefName(getLookupBranchDatastoreComp(parent), levelAttrWrapper.getBoundColumnName())+")";
	        }

	        lookup.setJoinConditionText(joinCond, doValidate);
	        // Without surrogate keys any one matching row is enough; with keys every matching row
	        // is kept.
	        if (!isSurrogateKeyIndicated) {
	            lookup.setLookupType(LookupComponent.LookupType.ANY_ROW);
	        }else{
	            lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
	        }
	        // Unmatched inflow rows survive with default values; SCD3 expressions detect them by a
	        // null key.
	        lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
	        return lookup;
	    }

	    /**
	     * For an SCD2 current level the reference date is its inflow start date; other levels
	     * compare against the current system date.
	     */
	    private String getScd2StartDateExpression() throws AdapterException, MappingException {

	        String flowStartDate = null;
	        if (isCurrentLevelSCD2Versioning()) {
	            for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
	                if (levelAttrWrapper.isStartDate()) {
	                    flowStartDate = getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper);
	                }
	            }
	        }
	        else {
	            flowStartDate = getFunctionNameForSysdate();
	        }
	        return flowStartDate;
	    }

	    /**
	     * Builds keys AND (history OR date window). Business keys come from the current level or
	     * the given parent. The history part is a null start date for the current level and null
	     * parent keys for a parent. The window, from generateSCD2DateCondition, selects the
	     * version valid at the inflow start date.
	     */
	    private String generateSCD2LookupCondition(DatastoreComponent dsForLookup, ILevel lookupLevel, boolean isLookupCurrentLevel) throws AdapterException, MappingException{
	        String lookupCondition ="";
	        String historyLookupCond = "";
	        List<LevelAttributeWrapper> lookupKeyAttrs = new ArrayList<LevelAttributeWrapper>();

	        //Get list of level attributes depending on whether current level or parent level
	        if(isLookupCurrentLevel){
	            lookupKeyAttrs = getBusinessKeyLevelAttributeWrapperList();
	        }
	        else{
	            lookupKeyAttrs = getParentBusinessKeyLevelAttributeWrapperList(lookupLevel);
	        }
	        //Prepare lookup condition matching business key attributes 
	        for (LevelAttributeWrapper levelAttrWrapper : lookupKeyAttrs) {
	            if(!lookupCondition.isEmpty()){
	                lookupCondition += " AND ";
	            }
	            lookupCondition += "(" + getMapAttributeRefName(currentInflowRefComp,levelAttrWrapper) + " = " +
	                    getMapAttributeRefName(dsForLookup,levelAttrWrapper) +")";
	        }
	        //Prepare lookup condition for historic data i.e. matching business key attributes with nulls 
	        if(isLookupCurrentLevel){
	            historyLookupCond = "(" + getMapAttributeRefName(dsForLookup, lookupLevel.getSCD2StartDateAttribute()
	                    .getBoundColumn().getName()) + " IS NULL )";
	        }
	        else{
	            // Null parent keys mark a lookup row as a history match for a parent.
	            for (LevelAttributeWrapper levelAttrWrapper : getParentBusinessKeyLevelAttributeWrapperList(lookupLevel)) {
	                if(!historyLookupCond.isEmpty()){
	                    historyLookupCond += " AND ";
	                }
	                historyLookupCond += "(" + getMapAttributeRefName(dsForLookup,levelAttrWrapper) + " IS NULL )";
	            }
	        }
	        historyLookupCond += "\n OR \n ";
	        historyLookupCond += generateSCD2DateCondition(dsForLookup, lookupLevel);
	        
	        // historyLookupCond always contains at least the window clause here, so it is always
	        // appended.
	        if (historyLookupCond != null)
	        {
	            lookupCondition += "\n AND \n (" + historyLookupCond + "\n )";
	        }
	        
	        return lookupCondition;
	    }
	    
	    /**
	     * Builds (END IS NULL AND D >= START) OR (END IS NOT NULL AND D BETWEEN START AND END),
	     * where D is the inflow start date or sysdate: a version matches when D falls in its
	     * validity range or it is still open and started on or before D.
	     */
	    private String generateSCD2DateCondition(IMapComponent odiMapComponent, ILevel dimLevel)
	            throws AdapterException, MappingException
	    {
	        String result = "";
	        String endDate = dimLevel.getSCD2EndDateAttribute().getBoundColumn().getName();
	        String startDate = dimLevel.getSCD2StartDateAttribute().getBoundColumn().getName();

	        String flowStartDate = getScd2StartDateExpression();

	        result += "(" + getMapAttributeRefName(odiMapComponent, endDate) + " IS NULL AND ";
	        result += flowStartDate + " >= " + getMapAttributeRefName(odiMapComponent, startDate) + ")";
	        result += "\n OR \n ";
	        result += "(" + getMapAttributeRefName(odiMapComponent, endDate) + " IS NOT NULL AND ";
	        result += flowStartDate + " BETWEEN " + getMapAttributeRefName(odiMapComponent, startDate) + " AND " + getMapAttributeRefName(odiMapComponent, endDate)
	                + ")";
	        return result;
	    }
	    
	    /**
	     * Creates LKP_SCD2_PAR_FOR_<level> for an SCD2 versioned parent, joining on the parent's
	     * business keys and its validity window so each inflow row picks the parent version valid
	     * at its start date.
	     */
	    private MapConnectorPoint createParentLookupForSCD2ParentVersioned(MapConnectorPoint upstreamComp, MapConnectorPoint parentSourceCp,
	            ILevel parentLevel, boolean doValidate) throws AdapterException, MappingException {

	        LookupComponent lookup = (LookupComponent) createUnboundMapComponent("LOOKUP",
	                "LKP_SCD2_PAR_FOR_" + getLevelName());
	       

	        // setup the driver connector point
	        upstreamComp.connectTo(lookup.getDriverConnectorPoint());
	        // setup the lookup connector point to the lookup
	        parentSourceCp.connectTo(lookup.getLookupConnectorPoint());

	        // Generate parent lookup join condition
	        String lookupCondition = getSCD2LookupConditionForParentLevel(getLookupBranchDatastoreComp(parentLevel), parentLevel);
	        // The condition refers to the parent's lookup datastore, which must be registered
	        // before this call.
	        lookup.setJoinConditionText(lookupCondition, doValidate);

	        lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
	        lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
	        return lookup.getOutputPoint();
	    }

    /**
     * Filters a lookup source to the rows of lookupLevel. Snowflake keeps rows whose surrogate key
     * is set; star keeps rows whose dimension key equals the level's surrogate key and is not
     * null. The filter is named EXTRACT_CURRENT_SET.
     */
    private FilterComponent createFilterLookup(DatastoreComponent parentLevelDatastore, ILevel lookupLevel, boolean doValidate) 
    throws AdapterException, MappingException
    {
    	// Create filter for lookup key from parent
    	FilterComponent filterLookup = (FilterComponent)createUnboundMapComponent("FILTER", "EXTRACT_CURRENT_SET");
    	parentLevelDatastore.connectTo(filterLookup);
    	// Check parent is NULL or not
    	String parentLevelSurrogateAttrName =  parentLevelDatastore.getName() + ".";
    	List<ILevelAttribute> levelAttrs = lookupLevel.getLevelAttributes();
    	// Takes the first surrogate-key attribute of the level and qualifies it with the datastore
    	// name.
    	for (ILevelAttribute levelAttr : levelAttrs)
    	{
    		if (levelAttr.isSurrogateKeyAttr())
    		{
    			parentLevelSurrogateAttrName = parentLevelSurrogateAttrName + levelAttr.getBoundColumn().getName();
    			break;
    		}
    	}
 
    	String filterCond = null;
    	if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE))
    	{
    		filterCond = parentLevelSurrogateAttrName + " IS NOT NULL"; 
    	}else
    	{
    		// In a star table each row carries one dimension key, and this equality keeps the rows
    		// whose key belongs to the level being looked up.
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
       	// Reads levelAttributeWrapperList, so initLevelAttributeWrapperList must have run;
       	// surrogate keys are skipped before any other check.
       	List<LevelAttributeWrapper> list = new ArrayList<LevelAttributeWrapper>(); 
       	for (LevelAttributeWrapper wrapper: levelAttributeWrapperList)
       	{
       		if (wrapper.isSurrogateKey()) continue;
       		if (wrapper.isCurrentLevelAttribute() || wrapper.isReferenceToParentBusinessKey())
       		{
       			if (!isSCD3PriorAttribite(wrapper.getLevelAttribute()) && !isSCD2EndDate(wrapper.getLevelAttribute()))
       				list.add(wrapper);
       		}
       	}
       	return list;
    }

    // A list of level attribute wrappers, fully represent attribute at current level, including surrogate key.
    private List<LevelAttributeWrapper> getCurrentLevelAttributeWrapperList()
    {
       	// Includes parent business-key references as well as current attributes, in wrapper-list
       	// order, and does not check whether they are populated.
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

    /**
     * Current-level attributes plus references to parent attributes, the columns a snowflake level
     * table holds.
     */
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
    
    /**
     * Only references to parent attributes; used to find the surrogate-key reference column in a
     * snowflake relink.
     */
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
     * Current attributes, parent references, and any other wrapper whose attribute belongs to a
     * direct parent.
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

    /**
     * Built once from the level's parent refs in ref order; a level with no or null refs gets an
     * empty list, so size checks on it are safe.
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

	/**
	 * Each option string is compared with both REJECT_ORPHAN and DEFAULT_PARENT; an option of NONE
	 * sets no flag.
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

    /**
     * Filled once; later calls reuse the first result.
     */
    private void initUpperLevelList()
    {
        if (upperLevelList == null)
        {
        	upperLevelList = getAllParentLevels(level);
        }
    }
    
    /**
     * Builds hierarchyParentMap once. For each hierarchy the loading order is reversed, the member
     * of the current level is found, and the member right after it is taken as the immediate
     * parent. Skip-level parents are then added in the order they appear further up. Example:
     * reversed order D, C, B, A with current D skipping to A gives [C, A].
     */
    private void initHierarchyMaps()
    {
        
    	if (hierarchyParentMap == null )
        {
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
                
                // A level that is last in the reversed order has no parent in this hierarchy and
                // gets no entry.
                if (memberForCurrentLevel != null && iterator.hasNext())
                {
                    ArrayList<ILevel> parentsInThisHier = new  ArrayList<ILevel>();
                    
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
                        
                        while (iterator.hasNext())
                        {
                        	IHierarchyMember member = iterator.next();
                        	ILevel upperLevel = member.getLevel();
                        	// remove succeeds once per skip parent, so each is added once, and the
                        	// scan stops once all have been found.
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

    /**
     * Builds instanceCheckLevelMap once from upperLevelList and parentList. Each direct parent
     * adds itself to its own entry and to the entries of the ancestors its table carries: all
     * ancestors in star storage, only its direct parents in snowflake storage. Example: C under B
     * under A gives A -> [B] and B -> [B].
     */
    private void initInstanceCheckLevelMap()
    {
        if (instanceCheckLevelMap == null)
        {
        	instanceCheckLevelMap = new LinkedHashMap<ILevel,ArrayList<ILevel>> ();
            
            for (ILevel upperLevel : upperLevelList)
            {
            	instanceCheckLevelMap.put(upperLevel, new ArrayList<ILevel>());
            }

            for (ILevel parent : parentList)
            {
            	// Every direct parent is also in upperLevelList, so its entry exists here.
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

    /**
     * Records per direct parent whether orphan usage must be checked; needs hierarchyParentMap to
     * be built first.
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
    
    
    
    /**
     * Default check: each key IS NULL, OR-ed within a datastore and AND-ed across datastores, so
     * the result is true only when no lookup found the parent.
     */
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
    	// For every level whose lookup carries parentToCheck's key, it applies the suffix to the
    	// key columns and joins them with opBetweenKeys, then joins the levels with
    	// opBetweenLevels. Example for parent B with key K checked in B and E: (B_SRC.K IS NULL)
    	// AND (E_SRC.K IS NULL).
    	ArrayList<String> exprForLevels = new ArrayList<String>();
    	ArrayList<ILevel> instanceCheckLevels = instanceCheckLevelMap.get(parentToCheck);
    	
        for (ILevel instanceCheckLevel : instanceCheckLevels )
        {
        	// ignoreCurrentLevel drops the parent's own datastore and checks only the datastores
        	// of lower levels.
        	if (ignoreCurrentLevel && parentToCheck.equals(instanceCheckLevel)) continue;
         // ignore the natural key check when surrogate key is indicated.    
       	    DatastoreComponent datastore = getLookupBranchDatastoreComp(instanceCheckLevel);
       	    ArrayList<String> keyMemberExprList = new ArrayList<String>();
       	    // Snowflake storage with surrogate keys checks the single surrogate-key reference;
       	    // otherwise every natural-key member is checked.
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
       	    String levelCheckExpr = concatExpressions(suffix, opBetweenKeys, true, keyMemberExprList);
                   
    	    exprForLevels.add(levelCheckExpr);                
        }
        return concatExpressions(null, opBetweenLevels, true, exprForLevels);
    }
    
    // A list of level attribute wrappers pointing to business keys.
    private List<LevelAttributeWrapper> getBusinessKeyLevelAttributeWrapperList()
    {
       	// Includes every wrapper flagged as a business key, of the current level or of a parent.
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

    /**
     * Parent business-key references of one given parent, compared by identity with the parent
     * level.
     */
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
    
    /**
     * Business keys belonging to the current level itself, compared by identity.
     */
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
       	// Excludes parent references and the current level's own surrogate key, and keeps only
       	// attributes populated in the dimension component.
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
    	// Snowflake stages only its own columns and parent references; star stages every populated
    	// wrapper except parent business-key references.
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
       	// Keeps current attributes and lookup references; relinking re-reads parent values from
       	// lookups, not from the inflow.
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
    	// Groups wrappers by the attribute they point to, in first-seen order. The list used
    	// depends on storage type and whether a relink is being built, so the same attribute can
    	// map through different sources in the two cases.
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

    /**
     * Level names are also used as prefixes of generated component names.
     */
    private String getLevelName()
    {
        return level.getName();
    }
    
    
    /**
     * Returns the first column of the primary key of the level's target datastore. If several keys
     * report isPK, the last one wins; with no primary key the result is null.
     */
    private String getDimensionKeyBoundColumnName()
    {
    	String dimensionKeyBoundColumnName = null;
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
        // Bottom-level keys use :<seq>_NEXTVAL and upper levels use -1 * :<seq>_NEXTVAL, so
        // upper-level keys are negative and never overlap bottom-level keys. Without a bound
        // sequence it returns null.
        ISequence sequence  = level.getDimension().getBoundSequence();
        if (sequence == null) return null;
        return isBottomLevel ? ":"+sequence.getQualifiedName() + "_NEXTVAL" : "-1 * :"+sequence.getQualifiedName() + "_NEXTVAL";   
    }
    /**
     * Same sign rule as NEXTVAL, so a dimension key set from CURRVAL matches the surrogate key
     * drawn in the same row.
     */
    public String getSequenceCurrentValue()
    {
        ISequence sequence  = level.getDimension().getBoundSequence();
        if (sequence == null) return null;
        return isBottomLevel ? ":"+sequence.getQualifiedName() + "_CURRVAL" : "-1 * :"+sequence.getQualifiedName() + "_CURRVAL";       
    }
    
    /* ---------Set methods ----------*/
    
    protected void setBottomLevel(boolean isBottom)
    {
    	// Must be set before building, since sequence expressions and several branch choices read
    	// it.
    	this.isBottomLevel = isBottom;
    }
    
    protected void setStorageType(Enum storageType)
    {
    	// The value is compared with equals against STAR and SNOWFLAKE on many paths, so it must
    	// be set before any flow method.
    	this.storageType = storageType;
    }
    
    protected boolean isSurrogateKeyIndicated()
    {
    	// Same value as the field; used by the extra-load check.
    	return isSurrogateKeyIndicated;
    }
    
    protected void setSurrogateKeyIndicated(boolean isSurrogateKeyIndicated)
    {
    	// Must be set before lookups are created, since source filtering depends on it.
    	this.isSurrogateKeyIndicated = isSurrogateKeyIndicated;
    }

    
    /*--------------SCD 2 related methods ---------- */
    /**
     * Return true if the current level has an SCD2 trigger, start date and end date.
     */
    private boolean isCurrentLevelSCD2Versioning()
    {
    	// Applies the SCD2 test to the level this pattern loads.
    	return isLevelSCD2Versioning(level);
    }

    /**
     * A level is SCD2 versioned when it has a start date, an end date and a trigger. The trigger
     * can be a level attribute or, when no attribute is one, a parent ref typed SCD2_TRIGGER.
     * Example: start and end dates with only a trigger parent ref still count as versioned.
     */
    private boolean isLevelSCD2Versioning(ILevel level)
    {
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
         // The parent-ref fallback is only consulted when both dates exist and no attribute
         // trigger was found.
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
    
    /**
     * A level uses SCD3 when any attribute has a prior-value attribute.
     */
    private boolean isLevelSCD3Versioning(ILevel level)
    {
        List<ILevelAttribute> levelAttrList =  level.getLevelAttributes();
        Boolean scd3TriggerFound =  false;
        for (ILevelAttribute levelAttr : levelAttrList)
        {
       	 if (levelAttr.getSCD3PriorValueAttr() != null)
       	 {
       		scd3TriggerFound = true;
       	 }
        }
        return scd3TriggerFound;
    }
    
    /**
     * True when any level in the list uses SCD3; an empty list gives false.
     */
    private boolean isSCD3EnabledOnLevels(List<ILevel> levels)
    {
        for (ILevel lvl : levels)
        {
       	 	if (isLevelSCD3Versioning(lvl)) return true;
        }
        return false;
    }
    
    /**
     * Prior-value attributes are only left out of the inflow when the current level uses SCD3.
     */
    private boolean isSCD3PriorAttribite(ILevelAttribute attr)
    {
    	if (isLevelSCD3Versioning(this.level))
    	{
    		return attr.getSCD3Type().equals(ILevelAttribute.SCD3LevelAttributeType.SCD3_PRIOR_VALUE);
    	}else
    	{
    		return false;
    	}
    }

    /**
     * An attribute is an SCD3 trigger when it has a prior-value attribute.
     */
    private boolean isAttribiteSCD3Trigger(ILevelAttribute attr)
    {
    	return this.getSCD3TriggerAttrs(this.level).contains(attr);
    }
    
    /**
     * Collects the attributes that have a prior-value attribute, in level order.
     */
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

	/**
	 * Collects the triggers sharing the given effective-date attribute; an effective date can
	 * serve several triggers.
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
	 * Returns the trigger whose prior-value attribute is the given one, compared by identity, or
	 * null if none.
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
	 * Relink lookup against the parent's current version by natural key. In snowflake storage the
	 * child stores only the parent's surrogate key, so an inner join with the parent table
	 * (<parent>SK_SRC) first fetches the natural keys. The surrogate-key comparison clause is
	 * added to relinkSkNotEqual at the end.
	 */
	private MapConnectorPoint createJoinLookupForRelink(MapConnectorPoint upstreamComp, MapConnectorPoint parentSourceCp, ILevel parentLevel, boolean doValidate)
			throws AdapterException, MappingException
	{
		
		IMapComponent refNkComp = currentInflowRefComp;
		String boundingRefExp = null;
		
		if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE))
		{
		    // A separate source of the parent's target table, used only to translate the stored
		    // surrogate key into natural keys.
		    DatastoreComponent srcSKComp = (DatastoreComponent) createBoundMapComponent("DATASTORE", parentLevel.getName() + "SK_SRC", getBoundDatastore(parentLevel));
		    
			JoinComponent lookupSK = (JoinComponent) createUnboundMapComponent("JOIN", "LKP_SK_" + level.getName());
			
			upstreamComp.connectTo(lookupSK);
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
						// Joins the stored parent surrogate-key reference to the parent table's
						// surrogate key.
						lookupSK.setJoinConditionText("(" + boundingRefExp + " = " + getMapAttributeRefName(srcSKComp, levelAttrWrapper.getBoundColumnName()) + " )", doValidate);
					}
				}
			}
			lookupSK.setGenerateANSISyntax(true);			
			// An inner join drops child rows whose stored parent key is not found in the parent
			// table.
			lookupSK.setJoinType(JoinTable.JoinType.INNER);
			
			// Natural-key references now come from the joined parent table instead of the inflow.
			refNkComp = srcSKComp;
		}
		
		LookupComponent lookup = (LookupComponent) createUnboundMapComponent("LOOKUP", "LOOKUP_RELINK_" + level.getName());
		
		upstreamComp.connectTo(lookup.getDriverConnectorPoint());
		parentSourceCp.connectTo(lookup.getLookupConnectorPoint());
		
		// Use a Natural Key relationship in the lookup, it is more robust than 
		// Using the inflow component as it may have hierarchy logic then.
		String lookupCondition = "";
		List<ILevelAttribute> levelAttrs = parentLevel.getLevelAttributes();

		for (ILevelAttribute levelAttr : levelAttrs)
		{
			// Only the parent's natural-key attributes take part in the relink match.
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
		// Every matching current parent row is kept, and unmatched children get default values.
		lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
		lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
		
		// The binding expression is only set in snowflake storage; the star branch reads the key
		// from the inflow itself.
		generateRelinkConditionForSurrogateKeyNotEqual( parentLevel,  boundingRefExp);

		return lookup.getOutputPoint(); // continue downstream the DRIVER CONN POINT
	}
	
	
	/**
	 * Adds ( stored SK <> current SK ) for a parent to relinkSkNotEqual, OR-ed with earlier
	 * parents, so a row qualifies when any parent key changed. A parent without hierarchy
	 * versioning is skipped when the level itself uses it.
	 */
	protected void generateRelinkConditionForSurrogateKeyNotEqual(ILevel parentLevel, String snowflakeBindingRefExp) throws AdapterException, MappingException
	{		
		// Only check if the parent has HV enabled or current does not have HV enabled
		if (isHierachyVersioningEnabled(parentLevel) || ! isHierachyVersioningEnabled())
		{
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
	 * True when the attribute is a natural-key member of its own level.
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
	
	/**
	 * Natural-key attributes of the current level in member order.
	 */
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
	 * Walks parent refs level by level; the LinkedHashSet keeps each ancestor once, nearest first.
	 * Example: C with parents B and D, both under A, gives [B, D, A].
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
	 * Filters the level's own rows to current versions: no end date, or system date between start
	 * and end. Used before relinking an SCD2 level.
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

	/**
	 * Relinks existing rows of this level to the current versions of their parents.
	 * relinkCurrentLevel is set first because sharing decisions, attribute lists and lookup types
	 * all depend on it. The level's own target is the source. Rows whose parent keys changed go
	 * either to a hierarchy-versioning flow or to an update-only target.
	 */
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
		
        if (isCurrentLevelSCD2Versioning()){
           // For an SCD2 level only current versions are relinked.
           upperStreamFilter = createSCD2FilterForRelink(cp, srcComp, doValidate);
        	}
        else{
		   upperStreamFilter = cp.getOwningComponent();
		}		
		// Creating the parent lookups also fills relinkSkNotEqual, which the splitter or filter
		// below reads.
		MapConnectorPoint workingConnectPoint = createParentLookupBranches(upperStreamFilter.getOutputPoint(), doValidate);

		// With hierarchy versioning, changed rows become new versions through the splitter;
		// otherwise changed rows are filtered and updated in place.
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
			// The filter keeps rows where at least one parent surrogate key differs.
			filterSK.setFilterCondition(relinkSkNotEqual, doValidate);
		}
		
		
		List<IParentRef> refs = level.getParentRefs();
		Boolean dsCreated = false;
		// A new version can only be created when the level itself is SCD2 versioned and has a
		// triggering parent ref.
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
		// Update-only relink target: matched on the level's own business and surrogate keys and
		// the dimension key, it rewrites the parent references and does not insert.
		DatastoreComponent tgtComp = (DatastoreComponent) createBoundMapComponent("DATASTORE", level.getName() + "_LNK_TGT", getBoundDatastore());
		setPropertyValue(tgtComp, "DIM_TEMP_TARGET_DATASTORE", "true");
		
		// Match the source to the target
		upperStreamFilterConnectPoint.connectTo(tgtComp);

		appendTargetLoadOrderText(tgtComp.getName());

		// Switch off insert operation. Only an update, matching on SK
		tgtComp.setIntegrationType("INCREMENTAL_UPDATE");
		tgtComp.setUpdateKey(null);
		
		// Parent references resolve against the lookup datastores; current attributes resolve
		// against the level's own source.
		setMapAttrExprFromAttrWrappers(tgtComp, srcComp, doValidate);
		for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList())
		{
			MapAttribute attr = tgtComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());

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
		    // The dimension key takes the row's own surrogate key so the update hits the same row.
		    dimensionKeyAttrInsert.setExpressionText(getMapAttributeRefName(srcComp, level.getSurrogateKeyAttribute().getBoundColumn().getName()), doValidate);
		    dimensionKeyAttrInsert.setKeyIndicator(true);
			dimensionKeyAttrInsert.setInsertIndicator(false);
		}
		// Disable inserts for all attributes
		for (MapAttribute attr : tgtComp.getAttributes())
		{
			// No attribute is inserted; the loop covers every attribute, including those flagged
			// earlier.
			attr.setInsertIndicator(false);
		}

		// Deactivate instructions for Relink
		unsetActiveOption(tgtComp);
		unsetUpdateOption(tgtComp);
	}

	/**
	 * Stages hierarchy-versioned rows in <level>_LV_STG. Start and end dates come from the
	 * effective dates of the triggering parents. With one parent its dates are copied. With two
	 * parents P1 and P2 the start is FUNC_NVL(P1.EFF,P2.EFF), and the end is the gap-based close
	 * of that same NVL.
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
		    // Only parents that are both registered for hierarchy versioning and SCD2 versioned
		    // contribute dates.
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
	 * Closes the current version and inserts a new one for each relinked row. A filter on a
	 * non-null surrogate key feeds both targets: _LV_TGT_CLS updates only the end date, and
	 * _LV_TGT_INS inserts with new keys. The close target is appended to the load order before the
	 * insert target.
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
		// The staging table is loaded first, since both targets read from it.
		stgComp.connectTo(filterDedupStage);

		appendTargetLoadOrderText(stgComp.getName());
		workMapComp = filterDedupStage;
        // If more than one surrogate-key wrapper exists, the last one sets the filter.
        for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList())
		{
			
			if (levelAttrWrapper.isSurrogateKey()){
				filterDedupStage.setFilterCondition(getMapAttributeRefName(stgComp, levelAttrWrapper) + " IS NOT NULL ", doValidate);
			}	
		}
        
		// The close target updates existing versions in place.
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
				// The end date is derived from the staged start date through
				// setExpressionTextForHVCloseData.
				if (levelAttrWrapper.isStartDate()){
					   setExpressionTextForHVCloseData(tgtCompCls, stgComp, levelAttrWrapper, doValidate);
				}
			}
		}
		
		// Only the end date is updated when closing
		for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList())
		{
			if (!levelAttrWrapper.isEndDate()) {
				MapAttribute attr = tgtCompCls.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
					if (attr != null){
				      attr.setUpdateIndicator(false);
					}
				}

			}


		// Do not insert the dimension key
		MapAttribute dimensionKeyAttr = tgtCompCls.findOutputAttribute(getDimensionKeyBoundColumnName());
		// The dimension key is neither inserted nor null-checked on the close branch.
		dimensionKeyAttr.setInsertIndicator(false);
		dimensionKeyAttr.setCheckNotNullIndicator(false);
		tgtCompCls.setUpdateKey(null);	
		// Set the proper attributes to be used as the update key in the target.		
			
		for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList())
		{
			if ((!levelAttrWrapper.isReferenceToParentAttribute()) && (levelAttrWrapper.isBusinessKey() || levelAttrWrapper.isSurrogateKey())){
				MapAttribute attr = tgtCompCls.findOutputAttribute(levelAttrWrapper.getBoundColumnName()); 
				if (attr != null) {
					attr.setKeyIndicator(true);
				}
			}
		}
		
		// Incremental update matches on the key flags set above.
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
		
		// Star storage uses CURRVAL for the dimension key, matching the NEXTVAL given to the
		// surrogate key below; snowflake takes NEXTVAL.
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
			
			// The level's own surrogate key gets a fresh NEXTVAL, so the new version gets a new
			// key.
			if (levelAttrWrapper.isSurrogateKey() && levelAttrWrapper.isReferenceToParentAttribute() == false && attrToset != null)
			{
				// Map new key and remember the attribute for the parents ...
				attrToset.setExpressionText(getSequenceNextValue(), doValidate);
				
				skAttr = levelAttrWrapper;
			} 
			else if (levelAttrWrapper.isReferenceToParentAttribute())
			{
				// Parent references take the staged reference values.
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

		appendTargetLoadOrderText(tgtCompIns.getName());
		// The insert target reads the same filtered staging rows as the close target.
		workMapComp.connectTo(tgtCompIns);
		tgtCompIns.setUpdateKey(null);

		// Deactivate instructions for Hierarchy Versioning
		unsetActiveOption(tgtCompIns);
	}

    /**
     * Sets the close target's end date from the staged start date minus the gap, and only when the
     * staging table has the start-date column.
     */
    private void setExpressionTextForHVCloseData(DatastoreComponent tgtCompCls, DatastoreComponent stgComp, LevelAttributeWrapper levelAttrWrapper, boolean doValidate) throws AdapterException, MappingException {

    	// Set the SCD2 end date expression when the staging column is present
		if(null != stgComp.findOutputAttribute(levelAttrWrapper.getBoundStagingColumnName())) {
			MapAttribute expDataattrToset = tgtCompCls.findOutputAttribute(level.getSCD2EndDateAttribute().getBoundColumn().getName());
			if(expDataattrToset != null) {
				expDataattrToset.setExpressionText(getCloseDateExprForSCD2Close(getMapAttributeRefName(stgComp, levelAttrWrapper)), doValidate);
			}
		}
	}

    /**
     * Checks whether the dimension component gives the attribute an input expression. An attribute
     * with no signature attribute counts as populated, so callers include it.
     */
    private boolean attrHasExprInDimensionComponent(ILevelAttribute attr) throws AdapterException, MappingException {
		DimensionComponent dc = (DimensionComponent) getContainer();
		ILevel ownLevel = attr.getLevel();
		InputSignature inSig= dc.findInputSignatureForBoundObject(ownLevel);
		MapAttribute mapAttr = inSig.findOutputAttribute(ownLevel.getName()+"_"+attr.getName());
		if(mapAttr != null) {
			return dc.inputSignatureAttributeHasExpression(mapAttr);
		} else {
			return true;
		}
	}

    /**
     * Returns null when the container is not an expandable delegate.
     */
    private DimensionComponent getDimensionComponent() {
    	if(getContainer() instanceof ExpandableComponentDelegate) {
    		return (DimensionComponent) getContainer();
        }
        return null;
    }

    /**
     * The map lives in the dimension component's pattern object hash map under a fixed key. It is
     * created on first use and shared by every level pattern of that component, which is how
     * lookup sources are reused across levels.
     */
    private Map<ILevel,MapConnectorPoint> getOdiParentLevelLookupConnectorPointMap() {
        final String key = "OdiParentLevelLookupConnectorPointMap";
        @SuppressWarnings("unchecked")
        Map<ILevel,MapConnectorPoint> map =  ((Map<ILevel,MapConnectorPoint>)getDimensionComponent().getPatternObjectHashMap().get(key));
        if(map == null){
            map = new LinkedHashMap<ILevel,MapConnectorPoint>();
            getDimensionComponent().getPatternObjectHashMap().put(key,map);
        }
        return map;
    }

    /**
     * Shared map of lookup datastores per level, filled together with the connector point map
     * above.
     */
    private Map<ILevel,DatastoreComponent> getOdiParentLevelLookupDatastoreMap() {
        final String key = "OdiParentLevelLookupDatastoreMap";
        @SuppressWarnings("unchecked")
        Map<ILevel,DatastoreComponent> map =  ((Map<ILevel,DatastoreComponent>)getDimensionComponent().getPatternObjectHashMap().get(key));
        if(map == null){
            map = new LinkedHashMap<ILevel,DatastoreComponent>();
            getDimensionComponent().getPatternObjectHashMap().put(key,map);
        }
        return map;
    }

    /**
     * Shared map of default-parent sources per level, overwritten by each getDefaultSourceCp call.
     */
    private Map<ILevel,DatastoreComponent> getOdiDefaultParentLevelLookupDatastoreMap() {
        final String key = "OdiDefaultParentLevelLookupDatastoreMap";
        @SuppressWarnings("unchecked")
        Map<ILevel,DatastoreComponent> map =  ((Map<ILevel,DatastoreComponent>)getDimensionComponent().getPatternObjectHashMap().get(key));
        if(map == null){
            map = new LinkedHashMap<ILevel,DatastoreComponent>();
            getDimensionComponent().getPatternObjectHashMap().put(key,map);
        }
        return map;
    }

    /**
     * Shared set of levels that must be relinked; ancestors add to it and each level checks for
     * itself, so ancestors must be built first.
     */
    protected Set<ILevel> getChildOdiLevelsRelinkSet() {
        final String key = "ChildOdiLevelsRelinkSet";
        @SuppressWarnings("unchecked")
        Set<ILevel> set = ((Set<ILevel>)getDimensionComponent().getPatternObjectHashMap().get(key));
        if (set == null){
            set = new LinkedHashSet<ILevel>();
            getDimensionComponent().getPatternObjectHashMap().put(key,set);
        }
        return set;
    }

	/**
	 * Creates a string property when the component lacks it, then sets the value; the DIM_TEMP_*
	 * markers rely on this.
	 */
	private void setPropertyValue(IMapComponent comp, String name, Object value) throws PropertyException, MappingException {
        if (!comp.isPropertyDefined(name)){
                    comp.getConcreteComponent().createProperty( PropertyDefinition.PropertyType.STRING, name);
                }
        comp.setPropertyValue(name, value);
      }

    /**
     * Reads the dimension's invalid-parent option as text for comparison with the OrphanRowOption
     * names.
     */
    private String getInvalidParentOptionString() throws MapComponentException, AdapterException {
        DimensionComponent dc = (DimensionComponent) getContainer();
        return ((IDimension) dc.getBoundObject()).getInvalidParentOption().toString();
    }

    /**
     * Reads the dimension's null-parent option as text.
     */
    private String getNullParentOptionString() throws MapComponentException, AdapterException {
        DimensionComponent dc = (DimensionComponent) getContainer();
        return ((IDimension) dc.getBoundObject()).getNullParentOption().toString();
    }

    /**
     * Chains one LKP_DEFAULT lookup per parent. Each reads the parent's default source, filtered
     * to the row whose natural keys equal the attributes' default values. For SCD2 parents the
     * join is the date window, otherwise 1=1, so every inflow row gets the default parent's
     * columns.
     */
    private MapConnectorPoint createDefaultParentLookupForOrphanManagement(MapConnectorPoint upstreamCompCp, boolean doValidate) throws AdapterException, MappingException {
        MapConnectorPoint joinLookup = null;        
        List<IParentRef> refs = level.getParentRefs();
        for(IParentRef ref: refs) {
            ILevel parentLevel = ref.getReferencedParentLevel();
            IDataStore ds = parentLevel.getBoundDataStore();
            MapConnectorPoint currRecCp = getDefaultSourceCp(parentLevel, ds, doValidate);

            // Create Filter on level key
            FilterComponent filterLookup = (FilterComponent)createUnboundMapComponent("FILTER", "EXTRACT_DEFAULT_SET");
            String equalDefaultCondition = "";
            List<ILevelAttribute> levelAttrs = parentLevel.getLevelAttributes();
            IMapComponent defaultParentDatastoreComp = getDefaultLookupBranchDatastoreComp(parentLevel);
            for(ILevelAttribute levelAttr: levelAttrs) {
                if(levelAttr.isNaturalKeyAttr()) {
                    if(!equalDefaultCondition.isEmpty()) {
                        equalDefaultCondition += " and ";
                    }
                    // The default value is inserted as expression text, so it must be a valid
                    // literal, such as a quoted string.
                    equalDefaultCondition += "(" + getMapAttributeRefName(defaultParentDatastoreComp, levelAttr.getBoundColumn().getName()) + " = " + levelAttr.getDefaultValue() + ")";
                }
            }
            currRecCp.connectTo(filterLookup);
            filterLookup.setFilterCondition(equalDefaultCondition, doValidate);

            // Create LKP_DEFAULT_<levelName> component
            LookupComponent lookup = (LookupComponent)createUnboundMapComponent("LOOKUP", "LKP_DEFAULT_" + getLevelName());
            String lookupCondition = "";
            // A versioned default parent is matched to the version valid at the inflow date.
            if(this.isLevelSCD2Versioning(parentLevel)) {
                lookupCondition = generateSCD2DateCondition(defaultParentDatastoreComp, parentLevel);
            } else {
                lookupCondition = "1=1";
            }
            lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
            lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
            joinLookup = lookup.getOutputPoint();
            upstreamCompCp.connectTo(lookup.getDriverConnectorPoint());
            // The next parent's lookup is driven by this lookup's output.
            upstreamCompCp = joinLookup;
            filterLookup.connectTo(lookup.getLookupConnectorPoint());
            lookup.setJoinConditionText(lookupCondition, doValidate);
        }
        return joinLookup;
    }

    /**
     * Finds the column in lowerLevel's table holding upperLevel's key. In snowflake storage, or
     * without surrogate keys, a lower level stores the key under its ref member's column, found
     * through the ref member pointing at the key; otherwise, or with no match, the key's own
     * column name is returned.
     */
    private String getBoundColumnOfUpperLevelKey(ILevel lowerLevel, ILevel upperLevel, ILevelAttribute key) {
		if(!lowerLevel.equals(upperLevel) && (storageType.equals(IDimension.ImplementationType.SNOWFLAKE) || !isSurrogateKeyIndicated)) {
			List<IParentRef> refList = lowerLevel.getParentRefs();
			for(IParentRef pRef : refList) {
				if(pRef.getReferencedParentLevel().equals(upperLevel)) {
					List<IRefMember> members = pRef.getRefMembers();
					for(IRefMember member : members) {
						if(member.getParentKeyAttribute().equals(key)) {
							return member.getBoundColumn().getName();
						}
					}
				}
			}
		}
		return key.getBoundColumn().getName();
	}

    /**
     * Varargs form with no suffix.
     */
    private String concatExpressions(String linker, boolean hasParent, String ...expressions) {
        return concatExpressions(null, linker, hasParent, Arrays.asList(expressions));
    }

    // Add some expressions with link-op and append a given extra string into these expressions
    private String concatExpressions(String extraStr, String linker, boolean hasParent, Collection<String> expressions) {
        // Joins the non-blank expressions with the trimmed linker and appends extraStr to each. It
        // wraps the result in parentheses only if hasParent is set and more than one part remains.
        // Example: ["A", "", "B"] with " IS NULL" and "OR" gives (A IS NULL OR B IS NULL). A null
        // or empty collection gives "".
        if(expressions != null && !expressions.isEmpty()) {
            if(linker == null) linker = "";
            StringBuilder finalExpr = new StringBuilder();
            int partCount = 0;
            for(String expr: expressions) {
                if(expr != null && !expr.trim().isEmpty()) {
                    partCount ++;
                    if(finalExpr.length() != 0) {
                        finalExpr.append(" " + linker.trim() + " ");
                    }
                    finalExpr.append(expr);
                    if(extraStr != null && !extraStr.isEmpty()) {
                        finalExpr.append(extraStr);
                    }
                }
            }
            // Add parentheses when more than one part was joined
            if(hasParent && partCount > 1) {
                finalExpr.insert(0, "(").append(")");
            }
            return finalExpr.toString();
        } else {
            return "";
        }
    }

    // Collect the distinct parent lists of the given hierarchies; each one is handled as one unit in the OM split expressions
    private ArrayList<ArrayList<ILevel>> deduplicateHierarchies(ArrayList<IHierarchyMember> hierList) {
        // Collects the distinct parent lists of the given hierarchy members, compared by element,
        // as copies, so callers may change them without touching hierarchyParentMap.
        ArrayList<ArrayList<ILevel>> deduplicatedHiers = new ArrayList<ArrayList<ILevel>>();
        for(IHierarchyMember member: hierList) {
            ArrayList<ILevel> parentList = hierarchyParentMap.get(member);
            if(!deduplicatedHiers.contains(parentList)) {
                deduplicatedHiers.add(new ArrayList<ILevel>(parentList));
            }
        }
        return deduplicatedHiers;
    }

    // Build the whole expressions of reference check by linking the reference check expression of each parent with the given logical connector.
    private String buildReferenceCheckExpr(List<ILevel> parents, char type, String linker) throws AdapterException, MappingException {
        // Only 'n' (all keys null, AND-ed) and 'o' (some key set, OR-ed) are supported; other
        // types return null.
        if(type != 'n' && type != 'o') {
            return null;
        }
        ArrayList<String> refParentExprList = new ArrayList<String>();
        for (ILevel parent : parents) {
            refParentExprList.add(buildReferenceCheckExpr(parent, type));
        }
        return concatExpressions(null, linker, true, refParentExprList);
    }

    /**
     * Build the reference expression for one parent. For type 'n' the referenced columns of all key members
     * are checked with IS NULL and connected with AND; for type 'o' they are checked with IS NOT NULL and
     * connected with OR.
     */
    private String buildReferenceCheckExpr(ILevel parent, char type) throws AdapterException, MappingException {
        // Reads each natural-key member of the parent from the inflow through a
        // parent-business-key wrapper. For keys K1, K2 and type 'n' it gives (K1 IS NULL AND K2 IS
        // NULL); for 'o' it gives (K1 IS NOT NULL OR K2 IS NOT NULL).
        if(type != 'n' && type != 'o') {
            return null;
        }
        String refCheckExpr = null;
        ArrayList<String> refKeyMemberExprList = new ArrayList<String>();
        List<INaturalKeyMember> keyMemebers = parent.getNaturalKeyMembers();
        for(INaturalKeyMember member: keyMemebers){
            refKeyMemberExprList.add(getMapAttributeRefName(currentInflowRefComp, LevelAttributeWrapper.newParentLevelBusinessKeyWrapper(member.getLevelAttribute())));
        }
        if(type == 'n') {
            refCheckExpr = concatExpressions(" IS NULL", "AND", true, refKeyMemberExprList);
        } else {
            refCheckExpr = concatExpressions(" IS NOT NULL", "OR", true, refKeyMemberExprList);
        }
        return refCheckExpr;
    }

    /**
     * Creates OM_SPLIT_<level>, whose output 0 goes to the error table and output 1 to the target,
     * with conditions built from the hierarchy maps. The OM maps must be initialised first.
     */
    private SplitterComponent createOmSplitComp(MapConnectorPoint actionExprOutCp, boolean doValidate) throws AdapterException, MappingException {
        // create split component
        SplitterComponent splitComp = (SplitterComponent)createUnboundMapComponent("SPLITTER", "OM_SPLIT_" + level.getName());
        actionExprOutCp.connectTo(splitComp);
        MapConnectorPoint cpToErrorDs = splitComp.getOutputConnectorPoint(0);
        cpToErrorDs.setName("ERROR_TABLE");
        splitComp.setSplitterCondition(cpToErrorDs, buildOmSplitConditionForError(), doValidate);
        MapConnectorPoint cpToTargetDs = splitComp.getOutputConnectorPoint(1);
        cpToTargetDs.setName("TARGET_TABLE");
        splitComp.setSplitterCondition(cpToTargetDs, buildOmSplitConditionForTarget(), doValidate);
        return splitComp;
    }

    // Get the condition of the OM split output that goes to the error table
    private String buildOmSplitConditionForError() throws AdapterException, MappingException {
        // Builds the error condition for each distinct hierarchy parent list and OR-s them, so an
        // orphan in any hierarchy sends the row to the error table.
        String omSplitConditionForError = null;

        ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(new ArrayList<IHierarchyMember>(this.hierarchyParentMap.keySet()));

        ArrayList<String> conditionList = new ArrayList<String>();
        for (ArrayList<ILevel> parentsInOneHier: deduplicatedHiers) {
            if(parentsInOneHier.size() == 1) {
                // A single parent needs no CASE expression
                conditionList.add(buildOrphanCondition(parentsInOneHier.get(0), 'u', 'a'));
            } else {
                String cond = null;
                if(!isInvalidParentOrphanMaintain()) {
                    // All parent keys must be NULL; the NULL orphan condition is checked against the first parent
                    cond = concatExpressions("AND", false, buildReferenceCheckExpr(parentsInOneHier, 'n', "AND"), buildOrphanCondition(parentsInOneHier.get(0), 'n', 'l'));
                } else if(!isNullParentOrphanMaintain()) {
                    // Check each referenced parent; a record that references no parent is not an orphan
                    cond = "(CASE ";
                    for(ILevel parent: parentsInOneHier) {
                        cond += "WHEN " + buildReferenceCheckExpr(parent, 'o') + "\n" +
                                "THEN (CASE WHEN " + buildOrphanCondition(parent, 'o', 'i') + " THEN 1 ELSE 0 END)\n";
                    }
                    cond += "ELSE 0 END) = 1";
                } else {
                    // Check each referenced parent; a record that references no parent falls back to the NULL orphan condition
                    cond = "(CASE ";
                    for(ILevel parent: parentsInOneHier) {
                        cond += "WHEN " + buildReferenceCheckExpr(parent, 'o') + "\n" + 
                                "THEN (CASE WHEN " + buildOrphanCondition(parent, 'o', 'i') + " THEN 1 ELSE 0 END)\n";
                    }
                    String allNullCondition = buildOrphanCondition(parentsInOneHier.get(0), 'n', 'l');
                    if(allNullCondition != null && !allNullCondition.isEmpty()) {
                        cond += "WHEN " + allNullCondition + "\n" +
                                "THEN 1\n" +
                                "ELSE 0 END)";
                    } else {
                        cond += "ELSE 1 END)";
                    }
                    cond += " = 1";
                }
                conditionList.add(cond);
            }
        }

        // link all hierarchies with OR - an orphan in one hierarchy sends the record to the error table
        omSplitConditionForError = concatExpressions(null, "OR", true, conditionList);

        return omSplitConditionForError;
    }

    // Get the condition of the OM split output that goes to the target.
    // Without reject-based orphan management, or for a non-bottom level when only leaf level records are rejected, every record is accepted.
    private String buildOmSplitConditionForTarget() throws AdapterException, MappingException {
        // Builds the accept condition for each distinct hierarchy and AND-s them. With reject off,
        // or on a non-bottom level while only leaf records are rejected, everything is accepted
        // with 1=1.
        String omSplitConditionForTarget = null;
        if(!isRejectUsedForOrphan() || (isOnlyRejectLeafLevelRecords() && !isBottomLevel)) {
            omSplitConditionForTarget = "1=1";
        } else {
            ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(new ArrayList<IHierarchyMember>(this.hierarchyParentMap.keySet()));

            ArrayList<String> conditionList = new ArrayList<String>();
            for (ArrayList<ILevel> parentsInOneHier: deduplicatedHiers) {
                // Single parent does not need case sentence
                if(parentsInOneHier.size() == 1) {
                    conditionList.add(buildAcceptCondition(parentsInOneHier.get(0), 'u'));
                } else {
                    String cond = null;
                    if(!rejectInvalid) {
                        // Only NULL parents are rejected: accept when the first parent passes the NULL check or any parent key is set
                        cond = concatExpressions("OR", false, buildAcceptCondition(parentsInOneHier.get(0), 'n'), buildReferenceCheckExpr(parentsInOneHier, 'o', "OR"));
                    } else if(!rejectNull) {
                        // Check each referenced parent; a record that references no parent is accepted
                        cond = "(CASE ";
                        for(ILevel parent: parentsInOneHier) {
                            cond += "WHEN " + buildReferenceCheckExpr(parent, 'o') + "\n" +
                                    "THEN (CASE WHEN " + buildAcceptCondition(parent, 'o') + " THEN 1 ELSE 0 END)\n";
                        }
                        cond += "ELSE 1 END) = 1";
                    } else {
                        // Check each referenced parent; a record that references no parent falls back to the NULL accept condition
                        cond = "(CASE ";
                        for(ILevel parent: parentsInOneHier) {
                            cond += "WHEN " + buildReferenceCheckExpr(parent, 'o') + "\n" +
                                    "THEN (CASE WHEN " + buildAcceptCondition(parent, 'o') + " THEN 1 ELSE 0 END)\n";
                        }
                        String allNullCondition = buildAcceptCondition(parentsInOneHier.get(0), 'n');
                        if(allNullCondition != null && !allNullCondition.isEmpty()) {
                            cond += "WHEN " + allNullCondition + "\n" +
                                    "THEN 1\n" +
                                    "ELSE 0 END)";
                        } else {
                            cond += "ELSE 0 END)";
                        }
                        cond += " = 1";
                    }
                    conditionList.add(cond);
                }
            }
            // The conditions of all hierarchies are linked with AND
            omSplitConditionForTarget = concatExpressions(null, "AND", true, conditionList);
        }
        return omSplitConditionForTarget;
    }


    /**
     * Build the orphan condition for an invalid or missing parent
     * 
     * @param refType Reference Type - 'u' indicates undetermined, 'n' indicates the parent key values are NULL 'o' indicates the parent key values are not NULL
     * @param orphanType Orphan Condition Type - 'a' indicates automatically check parent reference, 'i' and 'l' indicates the orphan threshold type
     */
    private String buildOrphanCondition(ILevel parent, char refType, char orphanType) throws AdapterException, MappingException {
        // Automatically determine the orphan type according to the indicated reference type.
        if(orphanType == 'a') {
            // With orphanType 'a' the kind is chosen first: 'l' when null parents are handled and
            // either invalid ones are not or the reference is null; otherwise 'i', unless both are
            // handled with an undetermined reference, which keeps 'a'. A kind that cannot apply to
            // the reference type gives 1=0. Otherwise the parent datastore check is built, plus
            // the matching reference test for 'u'.
            if(isNullParentOrphanMaintain() && refType != 'o') {
                if(!isInvalidParentOrphanMaintain() || refType == 'n') {
                    orphanType = 'l';
                }
            } else {
                orphanType = 'i';
            }
        }
        String orphanCond = null;
        // A condition that can never match an orphan of the chosen type
        switch (orphanType) {
        case 'i':
            if(refType == 'n' || !isInvalidParentOrphanMaintain()) {
                orphanCond = "1=0";
            }
            break;
        case 'l':
            if(refType == 'o' || !isNullParentOrphanMaintain()) {
                orphanCond = "1=0";
            }
            break;
        default:
            break;
        }
        if(orphanCond != null) {
            return orphanCond;
        }

        // For null references and null-orphan checks the parent's own datastore is left out, since
        // a null reference cannot match there.
        boolean ignoreParent = false;
        if(refType == 'n' || orphanType == 'l') {
            ignoreParent = true;
        } 
        orphanCond = buildParentDsCheckExpr(parent, ignoreParent);

        // Append the reference check when the reference type is undetermined
        if(refType == 'u') {
            if(orphanType == 'l') {
                orphanCond = concatExpressions("AND", false, orphanCond, buildReferenceCheckExpr(parent, 'n'));
            } else if(orphanType == 'i') {
                orphanCond = concatExpressions("AND", false, orphanCond, buildReferenceCheckExpr(parent, 'o'));
            }
        }
        return orphanCond;
    }

    /**
     * Build the accept condition for the reference of a single parent level
     * @param refValue 'o' the parent key is set; 'n' the parent key is NULL; 'u' undetermined
     */
    private String buildAcceptCondition(ILevel parent, char refValue) throws AdapterException, MappingException {
        // Builds the condition under which a row with this reference kind is accepted. Kinds not
        // rejected, or levels exempt from rejection, give 1=1. Otherwise the parent must be found:
        // any checked datastore has all keys not null. For 'u' the non-rejected reference kind is
        // OR-ed in.
        String acceptCond = null;
        if(!isRejectUsedForOrphan() || (isOnlyRejectLeafLevelRecords() && !isBottomLevel)) {
            acceptCond = "1=1";
        } else {
            if((!rejectInvalid && refValue == 'o') ||
                    (!rejectNull && refValue == 'n')) {
                // This kind of reference is not rejected, so it is always accepted
                acceptCond = "1=1";
            } else {
                boolean ignoreParent = false;
                if(refValue == 'n' ||
                        (refValue == 'u' && !rejectInvalid)) {
                    // Null references and undetermined ones without invalid rejection skip the
                    // parent's own datastore.
                    ignoreParent = true;
                }
                acceptCond = buildParentDsCheckExpr(parent, ignoreParent, " IS NOT NULL", "AND", "OR");

                // For an undetermined reference, also accept the kind of reference that is not rejected
                if(refValue == 'u') {
                    if(!rejectInvalid) {
                        acceptCond = concatExpressions("OR", true, acceptCond, buildReferenceCheckExpr(parent, 'o'));
                    } else if(!rejectNull) {
                        acceptCond = concatExpressions("OR", true, acceptCond, buildReferenceCheckExpr(parent, 'n'));
                    }
                }
            }
        }
        return acceptCond;
    }
  
  /**
   * Creates ERR_TABLE_<level> on the level's error datastore from the split's error output. Level
   * values come from the wrappers. ODI_ORIGIN gets the quoted owner and signature name,
   * ODI_SESS_NO a substitution call that yields the session GUID at run time, ODI_ERR_TYPE 'P',
   * and ODI_ERR_MESS the reason text.
   */
  private void createErrorDataStoreComp(MapConnectorPoint splitOutCp, boolean doValidate) throws AdapterException, MappingException {
    
    DatastoreComponent errorDsComp = (DatastoreComponent) createBoundMapComponent("DATASTORE", "ERR_TABLE_"+level.getName(), getBoundErrorTableDataStore());
    setPropertyValue(errorDsComp, "DIM_TEMP_ERROR_DATASTORE", "true");
    splitOutCp.connectTo(errorDsComp);
    appendTargetLoadOrderText(errorDsComp.getName());
    
    setMapAttrExprFromAttrWrappers(errorDsComp, currentInflowRefComp, doValidate);
    
    MapAttribute odiOriginAttr = errorDsComp.findOutputAttribute("ODI_ORIGIN");
    // findInputSignatureOutputCp only supplies the name here; it leaves currentInflowRefComp
    // unchanged because that is already set.
    odiOriginAttr.setExpressionText("'"+((DimensionComponent) getContainer()).getRootComponentOwner().getQualifiedName()+"."+findInputSignatureOutputCp().getQualifiedName()+"'", doValidate);
    
    MapAttribute odiSessionNumber = errorDsComp.findOutputAttribute("ODI_SESS_NO");
    odiSessionNumber.setExpressionText("'<%=odiRef.getSession(\"SESS_GUID\")%>'", doValidate);
    
    MapAttribute odiErrorType = errorDsComp.findOutputAttribute("ODI_ERR_TYPE");
    odiErrorType.setExpressionText("'P'", doValidate);
    
    //error message
    String errMessageExpr = buildOmErrorMessage();
    MapAttribute odiErrorMessage = errorDsComp.findOutputAttribute("ODI_ERR_MESS");
    odiErrorMessage.setExpressionText(errMessageExpr, doValidate);
    
    // Error columns without an expression are deactivated.
    unsetActiveOption(errorDsComp);
    
    
  }

  /**
   * Chooses the error reason. Without reject it is always the default-parent message, and without
   * default it is always the reject message. With both options a CASE picks the reject or default
   * message from the reference pattern, using hierarchy conditions when there are several
   * hierarchies.
   */
  private String buildOmErrorMessage() throws MapComponentException, AdapterException,
      MappingException {
    
    String errMessageExpr = null;
    if (!isRejectUsedForOrphan()) {
      errMessageExpr = "'"+getErrorTableDefaultParentMessage()+"'";
    } else if (!isDefaultParentUsedForOrphan()) {
      errMessageExpr = "'"+getErrorTableRejectMessage()+"'";
    } else {
      
      ArrayList<IHierarchyMember> hierList = new ArrayList<IHierarchyMember>(hierarchyParentMap.keySet());
      // isOnlyRejectLeafLevelRecords is always true, so a non-bottom level uses the default-parent
      // message as its main case.
      if (isOnlyRejectLeafLevelRecords() && !isBottomLevel) {
        String shouldUseDefaultExpr = null;
        if (hierList.size() == 1) {
          if (defaultNull) {
            shouldUseDefaultExpr = buildReferenceCheckExpr(hierarchyParentMap.get(hierList.get(0)), 'n', "AND");
          } else {
            shouldUseDefaultExpr = buildReferenceCheckExpr(hierarchyParentMap.get(hierList.get(0)), 'o', "OR");
          }
          
        } else {
          ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(new ArrayList<IHierarchyMember>(hierarchyParentMap.keySet()));
          
          ArrayList<String> conditionList = new ArrayList<String>();
          
          for (ArrayList<ILevel> parentsInOneHier : deduplicatedHiers) {
            
            if (parentsInOneHier.size() == 1) {
              // A single-parent hierarchy uses the orphan kind that maps to a default parent: null
              // when null parents default, invalid otherwise.
              conditionList.add(buildOrphanCondition(parentsInOneHier.get(0), 'u', (defaultNull) ? 'l':'i'));
            } else {
              String cond = null;
              if (defaultNull) {
                cond = "(CASE WHEN "+buildReferenceCheckExpr(parentsInOneHier, 'n', "AND")+" THEN "+buildOrphanCondition(parentsInOneHier.get(0), 'n', 'l')+" END)";
                
              } else {
                cond = "(CASE";
                for (ILevel parent : parentsInOneHier) {
                  cond += " WHEN "+buildReferenceCheckExpr(parent, 'o')+" THEN "+buildOrphanCondition(parent, 'o', 'i');
                }
                cond += " END)";
              }
              conditionList.add(cond);
            }
            
          }
          
          shouldUseDefaultExpr = concatExpressions(null, "OR", true, conditionList);
          
        }
        
        errMessageExpr = "(CASE WHEN "+shouldUseDefaultExpr+"\n"+
                         "    THEN '"+getErrorTableDefaultParentMessage()+"'\n"+
                         "  ELSE '"+getErrorTableRejectMessage()+"'\n"+
                         "  END)";
      } else {
        // On the bottom level the CASE tests whether the orphan kind is the rejected one.
        String shouldRejectExpr = null;
        
        if (hierList.size() == 1) { 
          if (rejectNull) {
            shouldRejectExpr = buildReferenceCheckExpr(hierarchyParentMap.get(hierList.get(0)), 'n', "AND");
          } else {
            shouldRejectExpr = buildReferenceCheckExpr(hierarchyParentMap.get(hierList.get(0)), 'o', "OR");
          }
        } else {
          ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(new ArrayList<IHierarchyMember>(hierarchyParentMap.keySet()));
          
          ArrayList<String> conditionList = new ArrayList<String>();
          
          for (ArrayList<ILevel> parentsInOneHier : deduplicatedHiers) {
            
            if (parentsInOneHier.size() == 1) {
              conditionList.add(buildOrphanCondition(parentsInOneHier.get(0), 'u', (rejectNull) ? 'l':'i'));
            } else {
              String cond = null;
              if (rejectNull) {
                cond = "(CASE WHEN "+buildReferenceCheckExpr(parentsInOneHier, 'n', "AND")+" THEN "+buildOrphanCondition(parentsInOneHier.get(0), 'n', 'l')+" END)";
                
              } else {
                cond = "(CASE";
                for (ILevel parent : parentsInOneHier) {
                  cond += " WHEN "+buildReferenceCheckExpr(parent, 'o')+" THEN "+buildOrphanCondition(parent, 'o', 'i');
                }
                cond += " END)";
              }
              conditionList.add(cond);
            }
          }
          
          shouldRejectExpr = concatExpressions(null, "OR", true, conditionList);
        }
        
        errMessageExpr = "(CASE WHEN "+ shouldRejectExpr+
                         "\nTHEN '"+getErrorTableRejectMessage()+"'\n"+
                         "ELSE '"+getErrorTableDefaultParentMessage()+"'\n"+
                         "END)";
      }
    }
    return errMessageExpr;
  }

  private MapConnectorPoint createOrphanManagementBranch(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
    
    // Initialisation order matters: instanceCheckLevelMap needs upperLevelList and parentList, and
    // needToCheckOmUsageMap needs hierarchyParentMap.
    initHierarchyMaps();
    initInstanceCheckLevelMap();
    initNeedToCheckOmUsageMap();
    
    SplitterComponent splitComp = createOmSplitComp(upstreamComp, doValidate);
    
    // The error branch is complete here; only the target branch continues the flow.
    createErrorDataStoreComp(splitComp.getOutputConnectorPoint("ERROR_TABLE"), doValidate);
    
    // Connector point leading to the target datastore; the default parent lookup is attached
    // here when default parents are used and surrogate keys are indicated.
    MapConnectorPoint cpToTargetDs = splitComp.getOutputConnectorPoint("TARGET_TABLE");
    
    // With default parents and surrogate keys, the target branch also looks up each parent's
    // default row so its key is available.
    if (isDefaultParentUsedForOrphan() && isSurrogateKeyIndicated) {
      cpToTargetDs = createDefaultParentLookupForOrphanManagement(cpToTargetDs, doValidate);
    }

    return cpToTargetDs;
    
  }

  /**
   * NVL over the ancestor's key column from each datastore carrying it: first the ancestor's own
   * lookup when it is a direct parent, then the lookups of lower instance-check levels. Example:
   * key K of A, read through B and E, gives FUNC_NVL(B_SRC.K,E_SRC.K).
   */
  private String buildParentLookupValueNvlExpr(LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    
    ILevelAttribute attr = attrWrap.getLevelAttribute();
    ILevel upperLevel = attr.getLevel();
    
    ArrayList<String> exprList = new ArrayList<String>();
    if (parentList.contains(upperLevel)) {
      DatastoreComponent parentDs = getLookupBranchDatastoreComp(upperLevel);
      String exprFromOwnDs = getMapAttributeRefName(parentDs, getBoundColumnOfUpperLevelKey(upperLevel,upperLevel,attr));
      exprList.add(exprFromOwnDs);
    }
    
    for (ILevel instanceCheckLevel : instanceCheckLevelMap.get(upperLevel)) {
      if(instanceCheckLevel.equals(upperLevel)) {
        continue;
      }
      DatastoreComponent parentDs = getLookupBranchDatastoreComp(instanceCheckLevel);
      String exprFromOtherDs = getMapAttributeRefName(parentDs, getBoundColumnOfUpperLevelKey(instanceCheckLevel,upperLevel,attr));
      exprList.add(exprFromOtherDs);
      
    }

    return createNvlExpression(exprList);
  }
  
  /**
   * Returns the hierarchy members whose parent list contains the given parent.
   */
  private ArrayList<IHierarchyMember> getRelatedHierarchies(ILevel parent) {
    ArrayList<IHierarchyMember> hiersRelatedToThisParent = new ArrayList<IHierarchyMember>();
    for (IHierarchyMember member : hierarchyParentMap.keySet()) {
      if (hierarchyParentMap.get(member).contains(parent)) {
        hiersRelatedToThisParent.add(member);
      }
    }
    return hiersRelatedToThisParent;
  }


  /**
   * For a direct parent, its attribute value comes from its lookups, the inflow or the default.
   * When usage must be checked, a CASE falls back to the values carried by lower levels. For a
   * higher ancestor only those lower-level values are used.
   */
  private String createExpressionForOrphanWithDefaultValue(LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    ILevelAttribute attr = attrWrap.getLevelAttribute();
    ILevel upperLevel = attr.getLevel();
    
    String attrValueExpr = null;
    if (parentList.contains(upperLevel)) {
      attrValueExpr = buildExprForParentLevelAttribute(attrWrap);
      if (needToCheckOmUsageMap.get(upperLevel)) {
        attrValueExpr = "(CASE WHEN \n"
                        + buildOmUseCheckingExpr(upperLevel)
                        + "\nTHEN \n"
                        + attrValueExpr
                        + "\nELSE \n"
                        + buildExprForNonParentUpperLevelAttribute(attrWrap)
                        + "\nEND)";
      }
    } else {
      //it must be the instanceCheckLevel
      attrValueExpr = buildExprForNonParentUpperLevelAttribute(attrWrap);
    }
     
    return attrValueExpr;
  }

  /**
   * Builds NVL(lookup value, inflow value). The inflow value is included only for natural-key
   * attributes in star storage or with surrogate keys. With default parents it is wrapped as CASE
   * WHEN <orphan of this parent> THEN <default> ELSE <NVL> END.
   */
  private String buildExprForParentLevelAttribute(LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    ILevelAttribute attr = attrWrap.getLevelAttribute();
    ILevel upperLevel = attr.getLevel();
    
    String valueFromParentLookupExpr = buildParentLookupValueNvlExpr(attrWrap);
    
    String valueFromSourceExpr = null;
    String attrValueExpr = null;
    
    if(attrWrap.getLevelAttribute().isNaturalKeyAttr() 
        && (!storageType.equals(IDimension.ImplementationType.SNOWFLAKE) || isSurrogateKeyIndicated)) {
      
      valueFromSourceExpr = getMapAttributeRefName(currentInflowRefComp, LevelAttributeWrapper.newParentLevelBusinessKeyWrapper(attr));
    }
    
    if (isDefaultParentUsedForOrphan()) {
      String shouldUseDefaultExpr = buildDefaultValueCheckingExpr(upperLevel);
      
      String defaultValue = getParentDefaultValueExpression(upperLevel, attrWrap);
  
      attrValueExpr = "(CASE WHEN "+ shouldUseDefaultExpr+"\n"
                      + "THEN "+defaultValue+"\n";
    }
    
    if (valueFromSourceExpr != null) {
      // The looked-up value wins; the inflow value only fills gaps.
      valueFromParentLookupExpr = createNvlExpression(Arrays.asList(valueFromParentLookupExpr,valueFromSourceExpr));
    }
    
    if (!isDefaultParentUsedForOrphan()) {
      attrValueExpr = valueFromParentLookupExpr;
    } else {
      attrValueExpr += "ELSE "+valueFromParentLookupExpr+"\n"
                       + "END)";
    }
    return attrValueExpr;
  }

  /**
   * For an ancestor reached through lower levels: without default parents, the NVL of looked-up
   * values. With defaults: CASE WHEN any checked lookup found it THEN the NVL value, then one WHEN
   * per lower level choosing that level's default when it is orphaned, and otherwise NULL.
   */
  private String buildExprForNonParentUpperLevelAttribute(LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    ILevelAttribute attr = attrWrap.getLevelAttribute();
    ILevel upperLevel = attr.getLevel();
    
    String valueFromParentLookupExpr = buildParentLookupValueNvlExpr(attrWrap);
    
    String attrValueExpr = null;
    
    // True when some checked datastore has all the ancestor's keys set.
    String canFindValidValue = buildParentDsCheckExpr(upperLevel, false," IS NOT NULL","AND","OR");
    
    if (!isDefaultParentUsedForOrphan()) {
      attrValueExpr = valueFromParentLookupExpr;
    } else {
      attrValueExpr = "(CASE WHEN "+ canFindValidValue+"\n"
                      + "THEN "+valueFromParentLookupExpr+"\n";
    }
    
    
    if (isDefaultParentUsedForOrphan()) { //if onOrphan=DEFAULT, attrValueExpr contains start of CASE expr.
      for (ILevel instanceCheckLevel : instanceCheckLevelMap.get(upperLevel)) {
        if (instanceCheckLevel.equals(upperLevel)) {
          continue; //current level is added as the first restriction
        }
        
        String thisLevelShouldUseDefault = null;
        // When the lower level's usage must be checked, its default applies only if the row uses
        // that level as well as being orphaned.
        if (needToCheckOmUsageMap.get(instanceCheckLevel)) {
          thisLevelShouldUseDefault = concatExpressions("AND", true, buildOmUseCheckingExpr(instanceCheckLevel), buildDefaultValueCheckingExpr(instanceCheckLevel));
        } else {
          thisLevelShouldUseDefault = buildDefaultValueCheckingExpr(instanceCheckLevel);
        }
        
        String valueFromDefaultExpr = getParentDefaultValueExpression(instanceCheckLevel, attrWrap);
        attrValueExpr += "WHEN "+thisLevelShouldUseDefault+"\n"+
                         "THEN "+valueFromDefaultExpr+"\n";
      }
      
      attrValueExpr += "END)";
    }
    return attrValueExpr;
  }
  
  /**
   * Returns false when the parent alone forms the parent list of any related hierarchy, since it
   * is then always used; otherwise true.
   */
  private boolean shouldCheckOmUse(ILevel parent) {
    boolean result = true;
    ArrayList<IHierarchyMember> hiers = getRelatedHierarchies(parent);
    ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(hiers);
    for (ArrayList<ILevel> parentListInTheHier : deduplicatedHiers) {
      if (parentListInTheHier.size() == 1) {
        result = false;
        break;
      }      
    }
    return result;
  }

  /**
   * Builds the expression that checks whether the current record uses the given parent
   * for orphan management, either as a normal parent or as an invalid parent.
   */
  private String buildOmUseCheckingExpr(ILevel parent) throws AdapterException, MappingException {
    // When the parent is first in some hierarchy: the row uses it if it references it or if the
    // remaining parents of that hierarchy are all null. Otherwise: it must reference it and the
    // parents before it in some hierarchy must be null.
    String expr = null;
    if (isUsedAsNormalParent(parent)) {
      String exprForNotNull = buildReferenceCheckExpr(parent, 'o');
      String exprForNull = buildUseNullParentExpr(parent);
      expr = concatExpressions("OR", true, exprForNotNull, exprForNull);
    } else {
      String exprForRefCheck = buildReferenceCheckExpr(parent, 'o');
      String exprToCheckOtherLevels = buildUseInvalidParentExpr(parent);
      expr = concatExpressions("AND", true, exprForRefCheck, exprToCheckOtherLevels);
    }
    
    return expr;
  }

  
  /**
   * Builds the orphan condition under which the default value of the given parent level is used.
   */
  private String buildDefaultValueCheckingExpr(ILevel parentLevel) throws AdapterException, MappingException {
    // Picks the orphan condition that triggers a default: automatic when both options default,
    // null-only or invalid-only when one does, and 1=0 when neither does.
    String orphanCheckExpr = null;
    if (defaultNull) {
      if (defaultInvalid) {
        orphanCheckExpr = buildOrphanCondition(parentLevel, 'u', 'a');
      } else {
        orphanCheckExpr = buildOrphanCondition(parentLevel, 'u', 'l');
      }
    } else {
      if (defaultInvalid) {
        orphanCheckExpr = buildOrphanCondition(parentLevel, 'u', 'i');
      } else {
        orphanCheckExpr = "1=0";
      }
    }
    return orphanCheckExpr;
  }
  
  /**
   * Returns "1=1" if the given parent is the first level of one of its hierarchies; otherwise
   * the OR of the checks that the levels below it are null in each hierarchy.
   */
  private String buildUseInvalidParentExpr(ILevel parent) throws AdapterException, MappingException {
    // When the parent is first in some related hierarchy the result is 1=1. Otherwise each
    // hierarchy contributes a test that all parents before it are null, and these are OR-ed.
    ArrayList<IHierarchyMember> hiers = getRelatedHierarchies(parent);
    ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(hiers);
    
    ArrayList<String> exprs = new ArrayList<String>();
    for (ArrayList<ILevel> hier : deduplicatedHiers) {
      if(!hier.get(0).equals(parent)) {
        exprs.add(buildReferenceCheckExpr(hier.subList(0, hier.indexOf(parent)), 'n', "AND"));
      } else {
        return "1=1";
      }
    }
    return concatExpressions(null, "OR", true, exprs);
  }
  
  /**
   * Assume that "parent" is used as a normal Parent, build the expression that refers to the scenario when "parent" is not there.
   */
  private String buildUseNullParentExpr(ILevel parent) throws AdapterException, MappingException {
    
    // For hierarchies that start with the parent, tests that all the other parents are null, OR-ed
    // across hierarchies. The removal works on copies from deduplicateHierarchies, so
    // hierarchyParentMap is not changed.
    ArrayList<IHierarchyMember> hiers = getRelatedHierarchies(parent);
    ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(hiers);
    ArrayList<String> exprs = new ArrayList<String>();
    for (ArrayList<ILevel> hier : deduplicatedHiers) {
      if(hier.get(0).equals(parent)) {
        hier.remove(0);
        exprs.add(buildReferenceCheckExpr(hier, 'n', "AND"));
      }
    }

    return concatExpressions(null, "OR", true, exprs);
  }
  
  
  
  /**
   * Only check if the parent is the first level of a hierarchy.
   * @param parentLevel
   * @return
   */
  private boolean isUsedAsNormalParent(ILevel parentLevel) {
    // True when the level is the first entry, the immediate parent, in any related hierarchy's
    // parent list.
    ArrayList<IHierarchyMember> hiers = getRelatedHierarchies(parentLevel);
    for (IHierarchyMember hier : hiers) {
      ArrayList<ILevel> parents = hierarchyParentMap.get(hier);
      if (parents.get(0).equals(parentLevel)){
        return true;
      }
    }
    return false;
  }
  
  /**
   * Without surrogate keys the default is the attribute's own default value text; with them it is
   * the column read from the parent's default lookup source.
   */
  private String getParentDefaultValueExpression(ILevel lvl, LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    String parentDefaultValueExpression = null;
    if (!isSurrogateKeyIndicated) {
      parentDefaultValueExpression = attrWrap.getLevelAttribute().getDefaultValue();
    } else {
      parentDefaultValueExpression = getMapAttributeRefName(getDefaultLookupBranchDatastoreComp(lvl), attrWrap.getBoundColumnName());
    }
    return parentDefaultValueExpression;
  }
  
  /**
   * True when either the null or the invalid option uses a default parent.
   */
  protected boolean isDefaultParentUsedForOrphan() throws MapComponentException, AdapterException {
    if (!defaultNull && !defaultInvalid)
      return false;
    return true;
  }

  /**
   * True when either option rejects orphans.
   */
  protected boolean isRejectUsedForOrphan() throws MapComponentException, AdapterException {
    if (!rejectNull && !rejectInvalid)
      return false;
    return true;
  }

  /**
   * True when invalid parents are either rejected or defaulted.
   */
  protected boolean isInvalidParentOrphanMaintain() throws MapComponentException, AdapterException {
    if (!rejectInvalid && !defaultInvalid)
      return false;
    return true;
  }

  /**
   * True when null parents are either rejected or defaulted.
   */
  protected boolean isNullParentOrphanMaintain() throws MapComponentException, AdapterException {
    if (!rejectNull && !defaultNull)
      return false;
    return true;
  }
  
  /**
   * Reason text for rejected rows, localised with the default locale when the mapping is built.
   */
  public String getErrorTableRejectMessage() {
    RootMessageHandle messageHandle = new RootMessageHandle("DimensionPattern.OrphanMgmtErrorReason1");
    return ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), messageHandle, messageHandle.getMessageArguments());
  }
  
  /**
   * Reason text for rows sent to a default parent, localised the same way.
   */
  public String getErrorTableDefaultParentMessage() {
    RootMessageHandle messageHandle = new RootMessageHandle("DimensionPattern.OrphanMgmtErrorReason2");
    return ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), messageHandle, messageHandle.getMessageArguments());
  }
  
  /**
   * Always true, so non-bottom levels never reject orphans and take the accept-all and
   * default-message paths.
   */
  public boolean isOnlyRejectLeafLevelRecords() {
    return true;
  }
  
  /**
   * Finds the null data value the dimension component sets for the signature attribute, named
   * <level>_<attr> for the current level and REF_<level>_<attr> otherwise. Any failure, or a
   * container that is not an expandable delegate, gives null.
   */
  public MapExpression getNullDataValue(ILevelAttribute attr) {
    String attrName = null;
    if (attr.getLevel().equals(level)) {
      attrName = attr.getLevel().getName()+"_"+attr.getName();
    } else {
      attrName = "REF_"+attr.getLevel().getName()+"_"+attr.getName();
    }
    if (getContainer() instanceof ExpandableComponentDelegate) {
      try { 
        DimensionComponent dc = (DimensionComponent) getContainer();
        MapAttribute mapAttr = null;
        InputSignature inSig = dc.findInputSignatureForBoundObject(level);
        mapAttr = inSig.findOutputAttribute(attrName);
        mapAttr = dc.findComponentAttributeForSignatureAttribute(mapAttr);
        return dc.getNullDataValue(mapAttr);
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }
}
