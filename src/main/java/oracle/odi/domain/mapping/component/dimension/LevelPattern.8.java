package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.IHierarchyMember;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.dimensional.IRefMember;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.DimensionComponent;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.InputSignature;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.SplitterComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;

public class LevelPattern extends AbstractPattern {

	private ILevel level = null;

	private boolean isBottomLevel = false;

	private Enum storageType = null;

	private boolean isSurrogateKeyIndicated = false;

	private IMapComponent currentInflowRefComp = null;

    private ArrayList<ILevel> parentList = null;

    private boolean rejectNull = false;

    private boolean rejectInvalid = false;

    private LinkedHashMap<IHierarchyMember, ArrayList<ILevel>> hierarchyParentMap = null;

    /**
     * The end date expression is set only when the staging component exposes the bound staging
     * column and the target exposes the SCD2 end date column. Otherwise nothing changes.
     */
    private void setExpressinTextForHVCloseData(DatastoreComponent tgtCompCls, DatastoreComponent stgComp, LevelAttributeWrapper levelAttrWrapper, boolean doValidate) throws AdapterException, MappingException {

    	// Set the SCD2 end date expression when the staging column is present
		if(null != stgComp.findOutputAttribute(levelAttrWrapper.getBoundStagingColumnName())) {
			MapAttribute expDataattrToset = tgtCompCls.findOutputAttribute(level.getSCD2EndDateAttribute().getBoundColumn().getName());
			if(expDataattrToset != null) {
				expDataattrToset.setExpressionText(getCloseDateExprForSCD2Close(getMapAttributeRefName(stgComp, levelAttrWrapper)), doValidate);
			}
		}
	}

    /**
     * The input signature attribute is named level name, "_", attribute name. When no such
     * attribute exists, the attribute is treated as having an expression.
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
     * Returns null unless the container is an ExpandableComponentDelegate. The shared map getters
     * below dereference the result, so they need such a container.
     */
    private DimensionComponent getDimensionComponent() {
    	if(getContainer() instanceof ExpandableComponentDelegate) {
    		return (DimensionComponent) getContainer();
        }
        return null;
    }

    /**
     * The map is created on first use and stored in the dimension component's pattern object map
     * under a fixed key, so later calls with that key get the same instance. LinkedHashMap keeps
     * the insertion order of levels.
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
	 * Undefined properties are created as STRING before the value is set.
	 */
	private void setPropertyValue(IMapComponent comp, String name, Object value) throws PropertyException, MappingException {
        if (!comp.isPropertyDefined(name)){
                    comp.getConcreteComponent().createProperty( PropertyDefinition.PropertyType.STRING, name);
                }
        comp.setPropertyValue(name, value);
      }

    private String getInvalidParentOptionString() throws MapComponentException, AdapterException {
        DimensionComponent dc = (DimensionComponent) getContainer();
        return ((IDimension) dc.getBoundObject()).getInvalidParentOption().toString();
    }

    private String getNullParentOptionString() throws MapComponentException, AdapterException {
        DimensionComponent dc = (DimensionComponent) getContainer();
        return ((IDimension) dc.getBoundObject()).getNullParentOption().toString();
    }

    private MapConnectorPoint createDefaultParentLookupForOrphanManagement(MapConnectorPoint upstreamCompCp, boolean doValidate) throws AdapterException, MappingException {
        MapConnectorPoint joinLookup = null;        
        // One default-row filter and one lookup are created for each parent reference. The lookups
        // are chained, so each one's driver is the previous lookup's output. The method returns
        // the last lookup's output, or null when the level has no parent references.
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
                    // The filter keeps the parent row whose natural key columns equal their
                    // default values, joined with "and". Default values are placed into the text
                    // as they are.
                    if(!equalDefaultCondition.isEmpty()) {
                        equalDefaultCondition += " and ";
                    }
                    equalDefaultCondition += "(" + getMapAttributeRefName(defaultParentDatastoreComp, levelAttr.getBoundColumn().getName()) + " = " + levelAttr.getDefaultValue() + ")";
                }
            }
            currRecCp.connectTo(filterLookup);
            filterLookup.setFilterCondition(equalDefaultCondition, doValidate);

            // Create LKP_DEFAULT_<levelName> component
            LookupComponent lookup = (LookupComponent)createUnboundMapComponent("LOOKUP", "LKP_DEFAULT_" + getLevelName());
            String lookupCondition = "";
            // A versioned parent is matched on the SCD2 date window; any other parent matches with
            // "1=1". Since the lookup returns all rows and supplies default values when nothing
            // matches, every driver row is kept.
            if(this.isLevelSCD2Versioning(parentLevel)) {
                lookupCondition = generateSCD2DateCondition(defaultParentDatastoreComp, parentLevel);
            } else {
                lookupCondition = "1=1";
            }
            lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
            lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
            joinLookup = lookup.getOutputPoint();
            upstreamCompCp.connectTo(lookup.getDriverConnectorPoint());
            upstreamCompCp = joinLookup;
            filterLookup.connectTo(lookup.getLookupConnectorPoint());
            lookup.setJoinConditionText(lookupCondition, doValidate);
        }
        return joinLookup;
    }

    private String getBoundColumnOfUpperLevelKey(ILevel lowerLevel, ILevel upperLevel, ILevelAttribute key) {
		// The upper key's own column is used for the same level, or for a star with surrogate
		// keys. Otherwise the lower level's parent reference holds a copy of the key, and its
		// column is returned. If no reference member matches, this falls back to the key's own
		// column. storageType must be set before this is called.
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

    private String concatExpressions(String linker, boolean hasParent, String ...expressions) {
        // The varargs form appends no extra string to the parts.
        return concatExpressions(null, linker, hasParent, Arrays.asList(expressions));
    }

    // Add some expressions with link-op and append a given extra string into these expressions
    private String concatExpressions(String extraStr, String linker, boolean hasParent, Collection<String> expressions) {
        // Null or blank parts are skipped. extraStr is appended after every kept part, and
        // parentheses wrap the result only when more than one part was kept. Example: extraStr "
        // IS NULL", linker "AND", parts [A, B] gives "(A IS NULL AND B IS NULL)", while [A] alone
        // gives "A IS NULL". An empty or null collection gives "".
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
        ArrayList<ArrayList<ILevel>> deduplicatedHiers = new ArrayList<ArrayList<ILevel>>();
        for(IHierarchyMember member: hierList) {
            ArrayList<ILevel> parentList = hierarchyParentMap.get(member);
            // ArrayList.equals compares elements in order, so hierarchies with the same parents in
            // the same order collapse into one entry. Every member passed in must have a list in
            // hierarchyParentMap.
            if(!deduplicatedHiers.contains(parentList)) {
                deduplicatedHiers.add(new ArrayList<ILevel>(parentList));
            }
        }
        return deduplicatedHiers;
    }

    // Build the whole expressions of reference check by linking the reference check expression of each parent with the given logical connector.
    private String buildReferenceCheckExpr(List<ILevel> parents, char type, String linker) throws AdapterException, MappingException {
        // Only 'n' and 'o' are handled. Any other type returns null, which concatExpressions then
        // drops as an empty part.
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
        if(type != 'n' && type != 'o') {
            return null;
        }
        String refCheckExpr = null;
        ArrayList<String> refKeyMemberExprList = new ArrayList<String>();
        List<INaturalKeyMember> keyMemebers = parent.getNaturalKeyMembers();
        for(INaturalKeyMember member: keyMemebers){
            // Column references are resolved against currentInflowRefComp, so it must be set
            // before any reference or orphan condition is built.
            refKeyMemberExprList.add(getMapAttributeRefName(currentInflowRefComp, LevelAttributeWrapper.newParentLevelBusinessKeyWrapper(member.getLevelAttribute())));
        }
        if(type == 'n') {
            refCheckExpr = concatExpressions(" IS NULL", "AND", true, refKeyMemberExprList);
        } else {
            refCheckExpr = concatExpressions(" IS NOT NULL", "OR", true, refKeyMemberExprList);
        }
        return refCheckExpr;
    }

    private SplitterComponent createOmSplitComp(MapConnectorPoint actionExprOutCp, boolean doValidate) throws AdapterException, MappingException {
        // create split component
        SplitterComponent splitComp = (SplitterComponent)createUnboundMapComponent("SPLITTER", "OM_SPLIT_" + level.getName());
        actionExprOutCp.connectTo(splitComp);
        // Output 0 is named ERROR_TABLE and output 1 TARGET_TABLE. Each gets its own condition, so
        // a record can match both, one or neither.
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
        String omSplitConditionForError = null;

        ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(new ArrayList<IHierarchyMember>(this.hierarchyParentMap.keySet()));

        ArrayList<String> conditionList = new ArrayList<String>();
        for (ArrayList<ILevel> parentsInOneHier: deduplicatedHiers) {
            // With one parent, buildOrphanCondition picks the orphan type itself from 'u' and 'a'.
            if(parentsInOneHier.size() == 1) {
                // A single parent needs no CASE expression
                conditionList.add(buildOrphanCondition(parentsInOneHier.get(0), 'u', 'a'));
            } else {
                String cond = null;
                // Only NULL parents are maintained here. A record is an orphan when every parent
                // key is NULL and the first parent's NULL orphan check holds.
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
        String omSplitConditionForTarget = null;
        // Without reject-based orphan management, or for a non-bottom level when only leaf records
        // are rejected, the target branch takes every row.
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
                    // Invalid parents are not rejected here, so any set parent key is enough to
                    // accept the record.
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
            if(isNullParentOrphanMaintain() && refType != 'o') {
                if(!isInvalidParentOrphanMaintain() || refType == 'n') {
                    orphanType = 'l';
                }
            } else {
                // Without NULL-parent maintenance every reference falls to the invalid-parent
                // type, even an undetermined one.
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

        boolean ignoreParent = false;
        // A NULL reference or a NULL-orphan check cannot match a parent row, so the parent
        // datastore check skips the parent itself.
        if(refType == 'n' || orphanType == 'l') {
            ignoreParent = true;
        } 
        orphanCond = buildParentDsCheckExpr(parent, ignoreParent);

        // Append the reference check when the reference type is undetermined
        if(refType == 'u') {
            // An undetermined reference is narrowed here: 'l' requires all keys NULL, and 'i'
            // requires at least one key set.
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
        String acceptCond = null;
        if(!isRejectUsedForOrphan() || (isOnlyRejectLeafLevelRecords() && !isBottomLevel)) {
            acceptCond = "1=1";
        } else {
            // Accept cases: a set key when invalid parents are not rejected, or a NULL key when
            // NULL parents are not rejected.
            if((!rejectInvalid && refValue == 'o') ||
                    (!rejectNull && refValue == 'n')) {
                // This kind of reference is not rejected, so it is always accepted
                acceptCond = "1=1";
            } else {
                boolean ignoreParent = false;
                // For 'u' with invalid parents allowed, only the NULL side needs checking, so the
                // parent row is ignored the same way as for 'n'.
                if(refValue == 'n' ||
                        (refValue == 'u' && !rejectInvalid)) {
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

}
