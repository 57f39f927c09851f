package oracle.odi.domain.mapping.physical;

import com.torrorix.tools.core.SnpsStringTools;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponentDelegate;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

/**
 * Entity for a mapping's physical design. It owns its physical nodes and execution units through
 * cascading one-to-many relations. The transient fields are caches that are not stored, and
 * removeExecutionUnit resets some of them.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign extends PropertyOwner implements IMapPhysicalDesign, IOdiScenarioSource, IMapReferenceOwner {
    @OneToMany(cascade = {CascadeType.ALL}, mappedBy = "mOwner")
    private List<MapPhysicalNode> mPhysicalNodes = new ArrayList<MapPhysicalNode>();

    @OneToMany(cascade = {CascadeType.ALL}, mappedBy = "mOwner")
    private List<ExecutionUnit> mExecutionUnits = new ArrayList<ExecutionUnit>();

    /**
     * Declared as a HashMap but built as a LinkedHashMap, so iteration follows insertion order.
     * Only the list fields are stored; this map is kept up to date by the add and remove helpers.
     */
    @Transient
    private HashMap<String, Set<ExecutionUnit>> mExecutionUnitMap = new LinkedHashMap<String, Set<ExecutionUnit>>();

    /**
     * Null means the graph must be built again; removeExecutionUnit sets it back to null.
     */
    @Transient
    private ExecutionUnitGraph mExecutionUnitGraph = null;

    /**
     * Null means the lookup must be rebuilt; it is cleared together with the graph.
     */
    @Transient
    private Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>> mExecutionUnitMapByLocationType = null;

    /**
     * Keep track of the names of execution units which were removed in this session.
     */
    @Transient
    private Set<String> mRemovedUnitNames = new LinkedHashSet<String>();

    @Transient
    private Date synchronizationDate = null;

    /**
     * Removes all execution units that have no physical nodes, except a single unit on the preset staging location.
     *
     * @throws MapComponentException
     * @throws MapPhysicalException
     * @throws PropertyException
     * @throws AdapterException
     */
    protected void removeEmptyExecutionUnits()
    throws MapComponentException, MapPhysicalException, PropertyException, AdapterException {
        // A copy, so removing units inside the loop does not change the list being iterated.
        List<ExecutionUnit> exUnits = getExecutionUnits();

        for (ExecutionUnit exUnit : exUnits) {
            if (exUnit.getPhysicalNodes().size() == 0) {
                ILocation stagingLoc = getPresetStagingLocation();
                if (stagingLoc != null) {
                    Set<ExecutionUnit> stagingUnits = getExecutionUnitsForLoc(stagingLoc);
                    // The staging set is fetched again for each empty unit rather than once before
                    // the loop. An empty unit survives only when it is the single unit on that
                    // location.
                    if (stagingUnits != null && stagingUnits.size() == 1 && stagingUnits.iterator().next().equals(exUnit)) {
                        // Keep the only unit on the preset staging location
                    } else {
                        removeExecutionUnit(exUnit);
                    }
                } else {
                    removeExecutionUnit(exUnit);
                }
            }
        }
    }

    /**
     * Resets all KM assignments for this mapping.
     *
     * @throws MappingException
     * @throws AdapterException
     */
    public void resetAllKMAssignments() throws MappingException, AdapterException {
        // A copy of the node list; the loop only changes node settings.
        List<MapPhysicalNode> nodes = getPhysicalNodes();

        for (MapPhysicalNode node : nodes) {
            if (node.isIKMNode() || node.isLKMNode()) {
                // Must run before the LKM branch, which copies this target component KM into the
                // XKM.
                node.setTargetComponentKM();
            }
            if (node.isLKMNode()) {
                node.setXKM(node.getTargetComponentKM());
            }
            if (node.isXKMNode()) {
                node.setXKM();
            }
            if (node.isTargetNode()) {
                node.setCheckKM();
            }
        }
    }

    /**
     * Removes all empty execution unit groups.
     *
     * @throws MapComponentException
     * @throws MapPhysicalException
     * @throws PropertyException
     * @throws AdapterException
     */
    protected void removeEmptyExecutionUnitGroups()
    throws MapComponentException, MapPhysicalException, PropertyException, AdapterException {
        List<ExecutionUnitGroup> exUnitGrps = getExecutionUnitGroups();

        for (ExecutionUnitGroup exUnitGrp : exUnitGrps) {
            if (exUnitGrp.getExecutionUnits().size() == 0) {
                removeExecutionUnitGroup(exUnitGrp);
            }
        }
    }

    /**
     * Verify all KM assignments are valid for this mapping.
     *
     * @param issues
     * @throws AdapterException
     * @throws MappingException
     */
    protected void verifyAllComponentKMs(List<RootIssue> issues) throws AdapterException, MappingException {
        List<MapPhysicalNode> nodes = getPhysicalNodes();
        for (MapPhysicalNode node : nodes) {
            // Same order as resetAllKMAssignments: the LKM's XKM is taken from the target
            // component KM verified just above it.
            if (node.isIKMNode() || node.isLKMNode()) {
                node.getVerifiedTargetComponentKM();
            }
            if (node.isLKMNode()) {
                node.setXKM(node.getTargetComponentKM());
            }
            if (node.isXKMNode()) {
                node.getVerifiedXKM();
            }

            if (node.isTargetNode()) {
                node.setCheckKM();
            }
        }

        // Set the EKM of every execution unit
        List<ExecutionUnit> execUnits = getExecutionUnits();
        for (ExecutionUnit eu : execUnits) {
            eu.setEKM();
        }

        // Show all issues after all unit verifications
        for (MapPhysicalNode node : nodes) {
            // IKM nodes in a TAP unit are not reported when their target KM is missing.
            if ((node.isIKMNode() && !node.getExecutionUnit().isTAPUnit()) || node.isLKMNode()) {
                if (node.getTargetComponentKM() == null) {// Missing KM
                    issues.add(new RootIssue(RootIssue.Level.ERROR, this, "MapPhysicalDesign.CannotFindTargetKM", node.getFullName()));
                }
            }
            if (node.isLKMNode() && node.getXKM() == null) {
                issues.add(new RootIssue(RootIssue.Level.ERROR, this, "MapPhysicalDesign.CannotFindLKMforAP", node.getFullName()));
            }
            // Reference nodes are never reported. Another node is reported only if the adapter's
            // global helper also finds no source component KM.
            if (node.isXKMNode() && !node.isReferenceNode() && node.getXKM() == null) {
                if (getAdapter().getGlobalObjectHelper().getSourceComponentKM(node) == null) {
                    issues.add(new RootIssue(RootIssue.Level.ERROR, this, "MapPhysicalDesign.CannotFindXKM", node.getFullName()));

                }
            }
        }
    }

    /**
     * Returns the top-level target nodes in this design, i.e. the nodes without a parent node.
     *
     * @return target nodes
     */
    public List<MapPhysicalNode> getTargetNodes() {
        // A new list on every call, built from the live nodes; callers may change it freely.
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

        for (MapPhysicalNode node : mPhysicalNodes) {
            if (node.getParentNode() == null) {
                result.add(node);
            }
        }

        return result;
    }

    /**
     * Returns, for each top-level target node, its tree navigation list.
     *
     * @return target nodes and children lists
     * @throws MapComponentException
     */
    public List<List<MapPhysicalNode>> getTreeNavigationLists() throws MapComponentException {
        List<MapPhysicalNode> targets = getTargetNodes();
        List<List<MapPhysicalNode>> result = new ArrayList<List<MapPhysicalNode>>();

        for (MapPhysicalNode targetNode : targets) {
            result.add(targetNode.getTreeNavigationList());
        }

        return result;
    }

    public void syncWithLogicalMapping(List<RootIssue> issues) throws MappingException, AdapterException {
        syncWithLogicalMapping(issues, false /* do validation */);
    }

    /**
     * Synchronize the Physical Design with the Logical Mapping.<br>
     * That means we will build the physical design (add/remove nodes if required) and apply
     * the technology rules.<br>
     * The method will also verifies all the KMs (both EKMs and component KMs) assignments to the
     * different physical nodes of the mapping.<br>
     *
     *
     * @param issues
     * @param skipValidation
     * @throws MappingException
     * @throws AdapterException
     */
    public void syncWithLogicalMapping(List<RootIssue> issues, boolean skipValidation) throws MappingException, AdapterException {
        // When already in sync, no nodes or units are rebuilt and synchronizationDate is left
        // alone. Technology rules and KM checks still run and may add issues.
        if (isInSyncWithLogical()) {
            // Don't recalculate the execution units here - just validate
            getMapping().validate();

            // This will run all technology rules and ensure that the physical design does not violate
            // any technology specific rules
            handleNodeTechnologyRules(issues);
            verifyAllComponentKMs(issues);
            return;
        }
        synchronizationDate = new Date();

        // The issues are accumulated in the cache and only added at the end of the method

        getCachedIssues().clear();

        // Stale nodes are collected first and removed in a second loop, so mPhysicalNodes is not
        // changed while it is iterated. The stale flag is cleared here, so the next sync does not
        // remove these nodes again.
        List<MapPhysicalNode> staleNodes = new ArrayList<MapPhysicalNode>();
        for (MapPhysicalNode pn : mPhysicalNodes) {
            IMapComponent mapComp = pn.getLogicalComponent();
            if (mapComp != null) {
                MapComponentDelegate delegate = mapComp.getDelegate();
                if (delegate != null && delegate.isPhysicalNodeStale()) {
                    staleNodes.add(pn);
                    delegate.setPhysicalNodeIsStale(false);
                }
            }
        }
        for (MapPhysicalNode pn : staleNodes) {
            removePhysicalNode(pn);
        }

        // Calculate the specification, create all the execution units and nodes according to
        // the logical components of the mapping.
        calculateSpec(issues, skipValidation, null);

        // This is the hook for components which perform additional processing after the main spec
        // calculation method.
        calculateSpecPostProcessing(issues);

        // Set all the warnings accumulated during the spec calculation to the messages list...
        if (issues != null) {
            // With a null list the cached issues are not passed on, but the cache still holds them
            // until the next sync clears it.
            issues.addAll(getCachedIssues());
        }
        getMapping().doExpandableComponentCallback(this);
    }

    /**
     * Returns the holder at index 0 of the stack, which for java.util.Stack is the first element
     * pushed. With no holders, the node's own logical component is returned.
     */
    private IMapComponent getTopLevelComponent(MapPhysicalNode node) throws MappingException, AdapterException {
        Stack<IMapSignatureOwnerHolder> rmcStack = node.getSignatureOwnerHolderComponents();
        if (rmcStack == null || rmcStack.size() == 0) {
            return node.getLogicalComponent();
        }
        IMapSignatureOwnerHolder topLevelRMC = rmcStack.get(0);
        return topLevelRMC;
    }

    /**
     * Synchronize the Physical Design with the Logical Mapping.<br>
     * That means we will build the physical design (add/remove nodes if required) and apply
     * the technology rules.<br>
     * The method will also verifies all the KMs (both EKMs and component KMs) assignments to the
     * different physical nodes of the mapping.<br>
     *
     * @throws AdapterException
     * @throws MappingException
     */
    public void syncWithLogicalMapping() throws MappingException, AdapterException {
        syncWithLogicalMapping(null);
    }

    /**
     * Returns a copy of the list of the physical nodes of this mapping.
     *
     * @return a copy of the list of the physical nodes of this mapping
     */
    public List<MapPhysicalNode> getPhysicalNodes() {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        result.addAll(mPhysicalNodes);
        return result;
    }

    /**
     * The live persisted list: changes made by callers go straight into the owned relation.
     */
    public List<MapPhysicalNode> internalGetPhysicalNodes() {
        return mPhysicalNodes;
    }

    /**
     * Ignores a unit already present. It does not touch the unit map or the graph caches.
     */
    public void addExecutionUnit(ExecutionUnit exUnit) throws AdapterException {
        if (!mExecutionUnits.contains(exUnit)) {
            mExecutionUnits.add(exUnit);
        }
    }

    /**
     * Order of steps: detach from the group, drop from the owned list, record the name, fire the
     * DELETE event, then drop from the map and clear back references. The unit's nodes are left
     * with a null execution unit.
     */
    public void removeExecutionUnit(ExecutionUnit exUnit) throws AdapterException {
        ExecutionUnitGroup group = exUnit.getExecutionUnitGroup();
        if (group != null) {
            group.removeExecutionUnit(exUnit);
        }

        mExecutionUnits.remove(exUnit);

        // If internal id not null record the execution unit name
        if (exUnit.getInternalId() != null) {
            mRemovedUnitNames.add(exUnit.getName());
        }
        getRootContainer().handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, exUnit));
        // The location may be null
        JAVA_LOGGER.warning("Removed execution unit, internal id=" + exUnit.getInternalId() + ", location=" + (exUnit.getLocation() == null ? "NULL" : exUnit.getLocation().getName()));
        removeExecutionUnitFromExUnitMap(exUnit);
        exUnit.setPhysicalDesign(null);

        List<MapPhysicalNode> nodes = exUnit.getPhysicalNodes();
        for(MapPhysicalNode node : nodes) {
            node.setExecutionUnit(null);
        }
        // Mark the execution unit graph invalid so it will be built again
        mExecutionUnitGraph = null;
        mExecutionUnitMapByLocationType = null;
    }

    public void removeAllExecutionUnits() throws AdapterException {
        // Iterates a copy, since each removal shrinks mExecutionUnits. The map is cleared
        // afterwards as well.
        for (ExecutionUnit exUnit : getExecutionUnits()) {
            removeExecutionUnit(exUnit);
        }

        mExecutionUnitMap.clear();
    }

    public void removeAllExecutionUnitGroups() {
        for (ExecutionUnitGroup group : getExecutionUnitGroups()) {
            removeExecutionUnitGroup(group);
        }
    }

    /**
     * Returns a copy of the list of the execution units of this physical design.
     *
     * @return execution units
     */
    public List<ExecutionUnit> getExecutionUnits() {
        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
        result.addAll(mExecutionUnits);
        return result;
    }

    /**
     * The live persisted list, the same list getSortedExecutionUnits reorders by name.
     */
    public List<ExecutionUnit> internalGetExecutionUnits() {
        return mExecutionUnits;
    }

    /**
     * Returns the execution units sorted by execution order.
     *
     * @return sorted execution units
     * @throws MappingException
     */
    public List<ExecutionUnit> getSortedExecutionUnits() throws MappingException {
        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();

        // Side effect: mExecutionUnits itself is sorted by name, because
        // internalSortExecutionUnits sorts its input in place.
        internalSortExecutionUnits(mExecutionUnits, result);

        return result;
    }

    /**
     * Sorts the list of execution units.
     *
     * @param toBeSorted
     *            unsorted execution units
     * @param result
     *            sorted execution units
     * @throws MappingException
     */
    protected void internalSortExecutionUnits(List<ExecutionUnit> toBeSorted, List<ExecutionUnit> result)
            throws MappingException {

        // Sort the execution units by name
        Collections.sort(toBeSorted, new Comparator<ExecutionUnit>() {

            @Override
            public int compare(ExecutionUnit unit1, ExecutionUnit unit2) {
                return unit1.getName().compareTo(unit2.getName());
            }
        });

        // Call the MappingUtils.getLoadOrderedExUnits method to get the execution units ordered
        List<ExecutionUnit> loadOrderedExUnits = new ArrayList<ExecutionUnit>();
        // On any failure here the method returns before filling result, so callers get an empty
        // list.
        try {
            loadOrderedExUnits = MappingUtils.getLoadOrderedExUnits(toBeSorted, getMapping());
        } catch (Exception e) {
            OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, e);
            return;
        }

        List<ExecutionUnit> tempResult = new ArrayList<ExecutionUnit>();

        // Repeated passes place a unit once all its source units are placed. Each pass adds at
        // least one unit or the loop stops.
        while (tempResult.size() < toBeSorted.size()) {
            boolean processedUnit = false;

            for (ExecutionUnit unit : toBeSorted) {
                if (tempResult.contains(unit)) {
                    continue;
                }

                List<ExecutionUnit> sourceExUnits = unit.getSourceExecutionUnits();

                boolean unitIsSource = true;

                for (ExecutionUnit sourceExUnit : sourceExUnits) {
                    if (!tempResult.contains(sourceExUnit)) {
                        unitIsSource = false;
                    }
                }

                // The unit is only a source if all upstream units are contained in the temporary result.
                // It is also checked against the load order of the units.
                boolean unitInOrder = true;
                if (unitIsSource) {
                    // Index 0 or -1 (not in the load order) skips the check. A unit is held back
                    // while any earlier unit in the load order is unplaced but ready. Example:
                    // load order [A, B], neither has sources, names sort B before A. In pass 1, B
                    // is held back and A is placed; pass 2 places B.
                    if (loadOrderedExUnits.indexOf(unit) > 0) {
                        List<ExecutionUnit> precedingUnits = loadOrderedExUnits.subList(0,
                                loadOrderedExUnits.indexOf(unit));

                        for (ExecutionUnit precedingUnit : precedingUnits) {
                            if (!tempResult.contains(precedingUnit)) {
                                if (isSourceUnitProcessed(precedingUnit, tempResult)) {
                                    unitInOrder = false;
                                }
                            }
                        }
                    }

                    if (unitInOrder) {
                        tempResult.add(unit);
                        processedUnit = true;
                    }
                }
            }

            // If no unit had all the sources resolved, this can only mean there is a cyclical dependency
            if (!processedUnit) {
                JAVA_LOGGER.severe("Infinite recursion when sorting execution units, there is a cyclical dependency in the physical graph.");
                // After a cycle only the units placed so far reach result; the rest are dropped
                // from the sorted list.
                break;
            }
        }

        // The dependency order is then adjusted so that group membership is taken into account.
        sortEUsByGroup(tempResult, result);
    }

    /**
     * Returns whether the unit has no source units or at least one of its source units is already processed.
     *
     * @param unit ex unit whose sources will be checked
     * @param processedUnits units processed until now
     * @return true if the unit has no sources or one of its sources is processed
     * @throws MappingException if a problem occurs while retrieving source/upstream units
     */
    private boolean isSourceUnitProcessed(ExecutionUnit unit, List<ExecutionUnit> processedUnits) throws MappingException {
        // True when the unit has no sources or at least one of them is placed. This is looser than
        // the full check in internalSortExecutionUnits, so a unit that is only partly ready still
        // holds later units back.
        boolean isProcessed = false;

        List<ExecutionUnit> sourceExUnits = unit.getSourceExecutionUnits();

        if (sourceExUnits.size() > 0) {
            for (ExecutionUnit sourceUnit : sourceExUnits) {
                if (processedUnits.contains(sourceUnit)) {
                    isProcessed = true;
                    break;
                }
            }
        } else {
            isProcessed = true;
        }

        return isProcessed;
    }

     /**
      * Sorts input list of execution units based on execution unit groups.
      *
      *
      * @param toBeSorted the input of unsorted execution units
      * @param result the sorted list of execution units
      * @throws MappingException in case of error
      */
    protected void sortEUsByGroup(List<ExecutionUnit> toBeSorted, List<ExecutionUnit> result)throws MappingException {
        for ( ExecutionUnit myEU : toBeSorted ) {
            // if empty add the unit otherwise loop through list of EUs processed
            if ( result.isEmpty() ) {
                result.add(myEU);
            } else {
                // insert before the first EU (or EU group) that myEU is upstream of, otherwise append
                int idx = -1;
                for ( int i=0; i < result.size(); i++ ) {
                    ExecutionUnit euInResult = result.get(i);
                    ExecutionUnitGroup euGroup = euInResult.getExecutionUnitGroup();
                    if ( euGroup != null ) {
                        // find a down-stream dependent EU in the EU group
                        boolean dependentEUFound = false;
                        for (ExecutionUnit euGroupEU : euGroup.getExecutionUnits()) {
                            if ( euGroupEU.isUpstream(myEU) ) {
                                dependentEUFound = true;
                                break;
                            }
                        }
                        if ( dependentEUFound) {
                            idx = i;
                        } else {
                            continue;
                        }
                    } else {
                        if ( euInResult.isUpstream(myEU) ) {
                            idx = i;
                        } else {
                            continue;
                        }
                    }
                    break;
                }
                if ( idx == -1 ){
                    result.add(myEU);
                } else {
                    result.add(idx, myEU);
                }
            }
        }
    }

    /**
     * Returns all the execution units that are at the root of the graph of dependencies bewteen execution units.
     *
     * @return a list of execution units
     * @throws MappingException
     */
    public List<ExecutionUnit> getSourceExecutionUnits() throws MappingException {
        // Units with no source execution unit; every unit qualifies when none has sources.
        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();

        for (ExecutionUnit unit : mExecutionUnits) {
            List<ExecutionUnit> upstreamUnits = unit.getSourceExecutionUnits();

            if (upstreamUnits.size() > 0) continue;

            result.add(unit);
        }

        return result;
    }

    /**
     * Returns all the execution units that are at the end of the graph of dependencies bewteen execution units.
     *
     * @return a list of execution units
     * @throws MappingException
     */
    public List<ExecutionUnit> getTargetExecutionUnits() throws MappingException {

        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();

        for (ExecutionUnit unit : mExecutionUnits) {
            List<ExecutionUnit> downstreamUnits = unit.getTargetExecutionUnits();

            if (downstreamUnits.size() > 0) continue;

            result.add(unit);
        }

        return result;
    }

    /**
     * Creates a new execution unit within this physical design. The execution unit will be located on the given location.
     *
     * @param location
     *            where the new execution unit will be located
     * @return the newly created execution unit
     * @throws MappingException
     * @throws AdapterException
     */
    public ExecutionUnit createExecutionUnit(ILocation location)
            throws MappingException, AdapterException{
        // Every unit starts from the same base name "EX_UNIT".
        ExecutionUnit result = new ExecutionUnit(this, "EX_UNIT");

        // UNKNOWN_LOCATION is treated like null: the unit is left without a location.
        if (location != null && UNKNOWN_LOCATION != location) {
            result.internalSetLocation(location);
        }

        addExecutionUnitToExUnitMap(result);

        JAVA_LOGGER.warning("Created execution unit, internal id=" + result.getInternalId() + ", location=" + (location == null ? "NULL" : location.getName()));

        return result;
    }

    /**
     * Assigns built-in default execution unit groups.
     *
     * @throws MappingException
     */
    protected void defaultAssignExecutionUnitGroups() throws MappingException {
        List<ExecutionUnit> sourceUnits = getSourceExecutionUnits();
        List<ExecutionUnit> targetUnits = getTargetExecutionUnits();

        ExecutionUnitGroup sourceGroup = null;
        ExecutionUnitGroup targetGroup = null;
        List<ExecutionUnit> otherUnits = new ArrayList<ExecutionUnit>();
        List<ExecutionUnitGroup> groups = getExecutionUnitGroups();


        // check if all existing execution unit groups are consistent...
        for (ExecutionUnitGroup group : groups) {
            List<ExecutionUnit> units = group.getExecutionUnits();
            otherUnits.clear();
            // Snapshot of the group taken before removals, so later units may still be compared
            // with units already removed.
            otherUnits.addAll(units);
            for (ExecutionUnit unit : units) {

                if (!group.containsExecutionUnit(unit)) {
                    // unit has been removed by earlier iteration
                    continue;
                }

                for (ExecutionUnit otherUnit : otherUnits) {
                    if (unit.equals(otherUnit))
                        continue;

                    if (unit.isDependentOn(otherUnit) || otherUnit.isDependentOn(unit)) {
                        if (group.getName().indexOf("SOURCE") >= 0) {
                            if (sourceUnits.contains(unit)) {
                                group.removeExecutionUnit(otherUnit);
                            } else {
                                group.removeExecutionUnit(unit);
                            }
                        } else {
                            group.removeExecutionUnit(unit);
                        }
                    }
                }
            }
        }
        // Assign execution unit groups for source units...
        for (ExecutionUnit sourceUnit : sourceUnits) {
            // Reuse the group of the first source unit that has one, and put all ungrouped source
            // units into it.
            sourceGroup = sourceUnit.getExecutionUnitGroup();
            if (sourceGroup != null)
                break;
        }

        if (sourceUnits.size() > 0) {
            if (sourceGroup == null) {
                String defaultName = MappingUtils.getTranslatedString("MapPhysicalDesign.DefaultSourceTargetExUnitGroupName");
                // With a single unit, that unit is both source and target, so the combined
                // source/target name is used. Example: 1 unit gives
                // DefaultSourceTargetExUnitGroupName, 3 units give DefaultSourceExUnitGroupName.
                if (getExecutionUnits().size() > 1) {
                   defaultName = MappingUtils.getTranslatedString("MapPhysicalDesign.DefaultSourceExUnitGroupName");
                }
                sourceGroup = createExecutionUnitGroup(defaultName);
            }

            for (ExecutionUnit sourceUnit : sourceUnits) {
                if (sourceUnit.getExecutionUnitGroup() == null) {
                    sourceGroup.addExecutionUnit(sourceUnit);
                }
            }
        }

        List<ExecutionUnitGroup> targetGroups = new ArrayList<ExecutionUnitGroup>();
        for (ExecutionUnit targetUnit : targetUnits) {
            targetGroup = targetUnit.getExecutionUnitGroup();
            if (targetGroup != null)
                targetGroups.add(targetGroup);
        }

        // An ungrouped target unit joins the first target group holding no unit dependent on it in
        // either direction. Otherwise it gets a new group that later target units may share.
        for (ExecutionUnit targetUnit : targetUnits) {
            if (targetUnit.getExecutionUnitGroup() == null) {
                for (ExecutionUnitGroup group : targetGroups) {
                    boolean dependentUnit = false;
                    List<ExecutionUnit> units = group.getExecutionUnits();

                    for (ExecutionUnit unit : units) {
                        if (unit.isDependentOn(targetUnit) || targetUnit.isDependentOn(unit)) {
                            dependentUnit = true;
                            break;
                        }
                    }

                    if (!dependentUnit) {
                        group.addExecutionUnit(targetUnit);
                        break;
                    }
                }
            }

            if (targetUnit.getExecutionUnitGroup() == null) {
                ExecutionUnitGroup unitGroup = createExecutionUnitGroup(MappingUtils
                        .getTranslatedString("MapPhysicalDesign.DefaultTargetExUnitGroupName"));
                unitGroup.addExecutionUnit(targetUnit);
                targetGroups.add(unitGroup);
            }
        }

        List<ExecutionUnit> allUnits = getExecutionUnits();

        // Units still without a group each get a group of their own under the target name.
        for (ExecutionUnit unit : allUnits) {
            if (unit.getExecutionUnitGroup() == null) {
                ExecutionUnitGroup unitGroup = createExecutionUnitGroup(MappingUtils
                        .getTranslatedString("MapPhysicalDesign.DefaultTargetExUnitGroupName"));
                unitGroup.addExecutionUnit(unit);
            }
        }
    }

    /**
     * Reassigns execution unit groups.
     *
     * @throws MappingException
     */
    protected void reassignExecutionUnitGroups() throws MappingException {
        List<ExecutionUnit> sourceUnits = getSourceExecutionUnits();
        ExecutionUnitGroup sourceGroup = null;


        List<ExecutionUnitGroup> groups = getExecutionUnitGroups();

        // Within each group, a unit that depends on another unit of the same group, or is depended
        // on by one, goes into a new group of its own. Units already moved are skipped in later
        // pairs.
        for (ExecutionUnitGroup group : groups) {
            List<ExecutionUnit> units = group.getExecutionUnits();

            List<ExecutionUnit> processedUnits = new ArrayList<ExecutionUnit>();

            for (ExecutionUnit unit : units) {
                for (ExecutionUnit otherUnit : units) {
                    if (unit.equals(otherUnit))
                        continue;

                    if (processedUnits.contains(unit) || processedUnits.contains(otherUnit))
                        continue;

                    if (unit.isDependentOn(otherUnit) || otherUnit.isDependentOn(unit)) {

                        String newGroupName = MappingUtils
                                .getTranslatedString("MapPhysicalDesign.DefaultTargetExUnitGroupName");
                        if (sourceUnits.contains(unit)) {
                            newGroupName = MappingUtils
                                    .getTranslatedString("MapPhysicalDesign.DefaultSourceExUnitGroupName");
                        }

                        ExecutionUnitGroup unitGroup = createExecutionUnitGroup(newGroupName);
                        unitGroup.addExecutionUnit(unit);
                        processedUnits.add(unit);
                    }
                }
            }
        }
    }

    @Override
    public void setName(String name) throws MappingException {
        // Names are limited to 128. Another physical design of the same mapping may not use the
        // name, but renaming a design to its current name is allowed.
        super.checkName(name, 128);

        MapPhysicalDesign spec = getMapping().findPhysicalDesign(name);
        if ((spec != null) && (!spec.equals(this))) {
            throw new MapComponentException("MappingObject.Duplicate_Err", name,
                    getMapping().getDisplayableTypeName(), getMapping().getName());
        }

        super.setName(name);
    }

    /**
     * Generates a unique name for a new ExecutionUnit within this Design.
     *
     * @param baseName
     * @return a unique execution unit name
     * @throws MapPhysicalException
     */
    protected String generateUniqueExecutionUnitName(String baseName) throws MapPhysicalException {
        boolean found = false;

        // The base is made valid and limited to 128 before any proposal is built.
        baseName = MappingUtils.generateValidName(baseName, false, true, 128);

        String proposedName = baseName;
        int uniqueId = 1;

        do {
            // The name must be neither in use nor already used by a removed unit
            if (!found && findExecutionUnit(proposedName) == null && !mRemovedUnitNames.contains(proposedName)) {
                found = true;
            } else {
                // If the standard naming would take the length beyond the allowed max, truncate BaseName.
                if (SnpsStringTools.getByteLength(baseName) > 128) {
                    baseName = SnpsStringTools.truncateWhenUTF8(baseName, 128);
                }
                proposedName = MappingUtils.computeProposedName(baseName, uniqueId++, true, 128);

                // The limit is checked after each new proposal is built, so suffixes 1 to 999 are
                // tried. The proposal built with 1000 is never tested before the exception.
                if (uniqueId > 1000) {
                    throw new MapPhysicalException("MapPhysicalDesign.UniqueNameNotFoundError", baseName);
                }
            }
        } while (!found);

        return proposedName;
    }
}
