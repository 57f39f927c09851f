package oracle.odi.domain.mapping.physical;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.persistence.Entity;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign  extends PropertyOwner implements IMapPhysicalDesign, IOdiScenarioSource, IMapReferenceOwner {

    /**
     * Bookkeeping for a physical node visited while building the graph. Equality and hash come
     * only from the wrapped node, so two infos for the same node collapse to one set entry
     * whatever their usedInCurrentTargetPath flag.
     */
    private static class MapPhysicalNodeInfo
    {
        public MapPhysicalNode node;
        public boolean usedInCurrentTargetPath = false;
        public MapPhysicalNodeInfo (MapPhysicalNode node)
        {
            this.node = node;
            // Every info built through this constructor starts with the flag true, overriding the
            // field's false initializer.
            this.usedInCurrentTargetPath = true;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null) return false;
            if (obj instanceof MapPhysicalNodeInfo)
            {
                MapPhysicalNodeInfo otherInfo = (MapPhysicalNodeInfo)obj;
                return node.equals(otherInfo.node);
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            // equals dereferences node without a null check, so an info is expected to hold a
            // non-null node.
            if (node == null) return 0;
            return node.hashCode();
        }
    }

    // executable location name to the execution units on that location
    @Transient
    private HashMap<String, Set<ExecutionUnit>> mExecutionUnitMap = new LinkedHashMap<String, Set<ExecutionUnit>>();


    public enum PushDirection
    {
        NO_PUSH, UPSTREAM, DOWNSTREAM
    };


    /**
     * Internal method that validates whether a reordering operation is allowed.
     * This method is mainly responsible for enforcing physical layer's restrictions on reordering,  
     * and delegates to the components' delegates to run their own reorder restriction checks.
     * <p>
     * A valid reordering operation moves a node either upstream or downstream while skipping over 
     * another one. Valid reordering is subject to the following restrictions:
     * <ul>
     * <li>Only selector components can be reordered</li>
     * <li>The component must have at least one input and output connector</li>
     * <li>A component can be pushed to a target only if it is reaching it through a single target path</li>
     * <li>The component should not be referenced from the component it is being reordered with</li>
     * <li>Both components' delegates must allow the reordering</li> 
     * </ul> 
     *  
     * @param comp component being moved
     * @param skippedOverComp component being skipped over by the reordering operation
     * @param direction reordering direction
     * @throws oracle.odi.domain.mapping.exception.MappingException if a reordering restriction was violated
     * @throws AdapterException if there is a problem accessing some property of a component
     */
    protected void validateReorderingAllowed(IMapComponent comp, IMapComponent skippedOverComp, PushDirection direction) 
            throws oracle.odi.domain.mapping.exception.MappingException, AdapterException {
        if (!comp.isSelector())
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpIsNotSelecetorError", comp.getFullName());
        if (skippedOverComp != null && !skippedOverComp.isSelector())
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpIsNotSelecetorError", skippedOverComp.getFullName());

        if (comp.getInputConnectorPointCount() < 1 || comp.getOutputConnectorPointCount() < 1)
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpLeastContrainError", comp.getFullName());

        // When moving upstream, comp itself must lead to at most one downstream leaf. Otherwise
        // the move would affect several target paths.
        if (direction == PushDirection.UPSTREAM && comp.getDownstreamConnectedLeafComponents().size() > 1)
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpMultiDownstreamTgtError", comp.getFullName());

        // When moving downstream, comp ends up behind skippedOverComp, so that component's leaf
        // count is the one checked.
        if (direction == PushDirection.DOWNSTREAM && skippedOverComp != null && skippedOverComp.getDownstreamConnectedLeafComponents().size() > 1)
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpMultiDownstreamTgtError", skippedOverComp.getFullName());

        // The same holder serves both delegate checks. The second check runs only if the first one
        // passed.
        MappingException.MessageHolder reason = new MappingException.MessageHolder();
        if (!comp.getDelegate().validateReorderComponent(skippedOverComp, reason)) {
            String reasonMsg = reason.getMessage();
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.NodeReorderingNotAllowed", new String[] { comp.getFullName(), reasonMsg });
        }
        if (skippedOverComp != null) {
            if (!skippedOverComp.getDelegate().validateReorderComponent(comp, reason)) {
                String reasonMsg = reason.getMessage();
                throw new oracle.odi.domain.mapping.exception.MapPhysicalException(
                        "MapPhysicalDesign.NodeReorderingNotAllowed2", new String[] { comp.getFullName(), skippedOverComp.getFullName(), reasonMsg });
            }
        }
        
        
        // The reference and path checks need a partner component. With a null skippedOverComp they
        // are skipped entirely.
        if(skippedOverComp != null) {
	        if (direction == PushDirection.DOWNSTREAM) {
	            // A downstream move may not carry comp past a component that references it. The
	            // upstream branch checks the reverse relation.
	            if (comp.getConcreteComponent().isReferencedBy(skippedOverComp)) {
	                throw new oracle.odi.domain.mapping.exception.MapPhysicalException(
	                        "MapPhysicalDesign.ReorderingDownstreamReferenceError", new String[] { comp.getFullName(), skippedOverComp.getFullName() });
	            }
	        } else {
	            if (skippedOverComp.getConcreteComponent().isReferencedBy(comp)) {
	                throw new oracle.odi.domain.mapping.exception.MapPhysicalException(
	                        "MapPhysicalDesign.ReorderingUpstreamReferenceError", new String[] { comp.getFullName(), skippedOverComp.getFullName() });
	            }
	        }
            
            if (direction == PushDirection.DOWNSTREAM) {
                // Counts comp's upstream leaves for which isReferencePath(skippedOverComp, leaf)
                // holds. More than one rejects the move.
                int upstreamPathCount = 0;
                for (IMapComponent upstreamComp : comp.getUpstreamConnectedLeafComponents()) {
                    if (MapComponentHelper.isReferencePath(skippedOverComp, upstreamComp)) {
                        upstreamPathCount++;
                    }
                }
                if (upstreamPathCount > 1) {
                    throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.NodePushUpstreamConflict", new String[] { comp.getFullName() });
                }
            }
            
        }
        
    }

    /**
     * Method that returns whether a reordering of a node is allowed.
     * The method is basically a wrapper around {@link #validateReorderingAllowed(IMapComponent, IMapComponent, PushDirection)}
     * 
     * @param comp component being moved
     * @param skippedOverComp component being skipped over by the reordering operation
     * @param direction reordering direction
     * @return boolean flag indicating whether reordering is allowed
     */
    protected boolean isReorderingAllowed(IMapComponent comp, IMapComponent skippedOverComp, PushDirection direction) {
        // Any exception, including runtime ones, becomes false, and the reason message is lost.
        try {
            validateReorderingAllowed(comp, skippedOverComp, direction);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    // --------------------- execution units management
    /**
     * Init the map of location to list of execution units.
     * 
     * @throws AdapterException if there is a problem accessing execution units and their locations
     */
    protected void initExecutionUnitMap() throws AdapterException {
        // Only units with a non-null location are added, so this pass never creates an
        // "UNASSIGNED" entry. Existing entries are not cleared first.
        List<ExecutionUnit> exUnits = getExecutionUnits();
        for (ExecutionUnit exUnit : exUnits) {
            ILocation loc = exUnit.getLocation();
            if (loc != null) {
                addExecutionUnitToExUnitMap(exUnit);
            }
        }
    }


    /**
     * Add an execution unit to the execution unit map. Units without a location are kept under "UNASSIGNED".
     * 
     * @param exUnit execution unit to add to the location
     * @throws AdapterException if there is a problem accessing execution units and their locations
     */
    protected void addExecutionUnitToExUnitMap(ExecutionUnit exUnit) throws AdapterException {
        ILocation loc = exUnit.getLocation();
        String locNameKey = null;
        if (loc != null)
            locNameKey = loc.getExecutableLocationName();
        else
            locNameKey = "UNASSIGNED";
        // A location whose executable name equals "UNASSIGNED" shares one set with the units that
        // have no location.
        Set<ExecutionUnit> exUnitList = mExecutionUnitMap.get(locNameKey);
        if (exUnitList == null) {
            exUnitList = new LinkedHashSet<ExecutionUnit>();
            mExecutionUnitMap.put(locNameKey, exUnitList);
        }
        if (!exUnitList.contains(exUnit)) {
            exUnitList.add(exUnit);
        }

    }

    /**
     * Remove an execution unit from every location of the execution unit map.
     * 
     * @param exUnit execution unit to remove from location
     */
    protected void removeExecutionUnitFromExUnitMap(ExecutionUnit exUnit) {
        // Removal does not depend on the unit's current location. Sets left empty stay in the map.
        for (Set<ExecutionUnit> exUnitSet : mExecutionUnitMap.values()) {
            exUnitSet.remove(exUnit);
        }
    }

    
    /**
     * Get the set of execution units for location.
     * 
     * @param loc location for which execution units should be returned
     * @return set of execution units for location
     */
    public Set<ExecutionUnit> getExecutionUnitsForLoc(ILocation loc) {
        // A null location yields a new empty set, but a location with no map entry yields null.
        // Callers must handle both.
        String locNameKey = null;
        if (loc != null) {
            locNameKey = loc.getExecutableLocationName();
            Set<ExecutionUnit> exUnitList = mExecutionUnitMap.get(locNameKey);
            return exUnitList;
        } else
            return new HashSet<ExecutionUnit>();

    }

    /**
     * Get the set of ExecutionUnit for location's name
     * 
     * @param locName location name for which Execution Units are to be retrieved
     * @return The set of ExecutionUnit for location's name
     */
    public Set<ExecutionUnit> getExecutionUnitsForLocName(String locName) throws AdapterException {
        // This scans getExecutionUnits() and matches getLocationName() directly, so it does not
        // depend on the execution unit map being initialized.
        Set<ExecutionUnit> result = new HashSet<ExecutionUnit>();
        if (locName == null)
            return result;

        List<ExecutionUnit> exUnits = getExecutionUnits();
        for (ExecutionUnit exUnit : exUnits) {
            if (locName.equals(exUnit.getLocationName())) {
                result.add(exUnit);
            }
        }

        return result;
    }


    /**
     * Returns the right execution unit for a location. It reuses the old execution unit of the node if it belongs to the location and is
     * compatible with the node. Otherwise it gets the first compatible execution unit for location.
     * 
     * @param loc location
     * @param physNode current node
     * @return execution unit compatible with the node for location, or null if there is none
     * @throws MapPhysicalException if checking an execution unit against the node fails
     */
    protected ExecutionUnit getExecutionUnitForLoc(ILocation loc, MapPhysicalNode physNode) throws MapPhysicalException {
        Set<ExecutionUnit> locExUnits = getExecutionUnitsForLoc(loc);
        if (locExUnits == null) {
            return null;
        }

        // try to reuse old unit
        if (physNode != null) {
            // Trying the node's current unit first keeps an existing assignment stable while that
            // unit is still on the location and valid.
            ExecutionUnit oldExUnit = physNode.getExecutionUnit();
            if (oldExUnit != null) {
                if (locExUnits.contains(oldExUnit) && isValidExUnitForNode(physNode, oldExUnit)) {
                    return oldExUnit;
                }
            }
        }

        // return first execution unit from location
        for (ExecutionUnit exUnit : locExUnits) {
            if (physNode == null) {
                return exUnit;
            } else {
                if (isValidExUnitForNode(physNode, exUnit)) {
                    return exUnit;
                }
            }
        }
        return null;

    }

    /**
     * Places the physical node for one component tree node under targetNode, reusing a node found
     * by findNonReferenceNode when there is one, then hands off to processNode.
     */
    protected MapPhysicalNode processComponentTree(ContextualComponentTreeNode componentNode, 
            ExecutionUnit currentExUnit, MapPhysicalNode targetNode, ILocation stagingLocation, MapPhysicalNodeInfoList usedNodes,
            ExecutionUnitInfoList usedExecutionUnits, List<RootIssue> issues)
            throws oracle.odi.domain.mapping.exception.MappingException, AdapterException {
        
        IMapComponent component = componentNode.getComponent();
        MapConnectorPoint connectorPoint = componentNode.getPoint();
        componentNode.getMapSignatureOwnerHolder();
        MapPhysicalNode physNode = null;

        physNode = findNonReferenceNode(component, connectorPoint, componentNode.getRMCStack());
        
        if (physNode == null) {
            ContextualComponent ctxComp = null;
            
            physNode = new MapPhysicalNode(this, componentNode, targetNode);
        } else {

            // physNode already exists
            physNode.setContextualComponentTreeNode(componentNode);

            ExecutionUnit nodeUnit = physNode.getExecutionUnit();
            // An existing node's unit is inherited only when the caller passed none.
            if (currentExUnit == null && nodeUnit != null) {
                currentExUnit = nodeUnit;
            }

            // usedNodes matches by wrapped node, so this asks whether the current pass has already
            // placed this node.
            boolean isExistingNodeProcessed = usedNodes.contains(physNode);
            
            if (isExistingNodeProcessed) 
            {
                MapPhysicalNode existingNodeTarget = physNode.getParentNode();
            
                // An AP node parent is stepped over so the comparison is made against the real
                // target.
                if (existingNodeTarget != null && existingNodeTarget.isAPNode()) {
                    existingNodeTarget = existingNodeTarget.getParentNode();
                }

                // If the node is already placed under a different target, it is not moved.
                // Instead, a reference node pointing to it goes under the new target, reusing the
                // reference node for this connector point and target when one exists.
                if (connectorPoint != null && existingNodeTarget != null && targetNode != null && !targetNode.equals(existingNodeTarget)) {
                    // add reference
                    MapPhysicalNode referencedNode = physNode;
                    MapPhysicalNode refNode = findExistingReferenceNode(connectorPoint, targetNode);
                    if (refNode == null) {
                        refNode = new MapPhysicalNode(this, componentNode, targetNode, referencedNode);
                    } else {
                        refNode.setContextualComponentTreeNode(componentNode);
                        refNode.setReferencedNode(referencedNode);
                    }

                    // add reference node to execution unit of master node
                    ExecutionUnit nodeExUnit = physNode.getExecutionUnit();
                    // The reference node joins the referenced node's unit.
                    if (nodeExUnit != null) {
                        nodeExUnit.addPhysicalNode(refNode);
                    }
                    // From here on, the reference node stands in for physNode, and that is what
                    // gets recorded and processed.
                    physNode = refNode;
                }
                
                // The same node reached again for the same target. With at most one connector to
                // the target, this is logged and the mapping is dumped. The node is then returned
                // without being recorded again or passed to processNode. With several connectors,
                // processing continues.
                if (connectorPoint != null && targetNode.equals(existingNodeTarget) && isExistingNodeProcessed)
                {
                    // the same node reached again for the same target through at most one connector

                    IMapComponent targetComp = targetNode.getLogicalComponent();
                    List<MapConnector> connectors = connectorPoint.getAllConnectorsTo(targetComp);
                    if (connectors.size() <= 1)
                    {
                        JAVA_LOGGER.severe("Physical Mapping Design default physical graph init is processing the same node multiple times for the same target.");
                        this.getMapping().dump();
                        return physNode; 
                    }
                }
            } 
            else 
            {

                // If the node is not yet used in this pass, it is detached from its old parent
                // (unless that parent is an AP node) and attached under the new target.
                MapPhysicalNode existingTargetNode = physNode.getParentNode();
                if (existingTargetNode != null && !existingTargetNode.isAPNode()) {
                    existingTargetNode.removeChildNode(physNode);
                }
                if (targetNode != null) {
                    
                    int childIndex = calcChildNodeListPosition(targetNode.getContextualComponentTreeNode(), componentNode);
                    // -1 means no computed position, so the node is appended at the end.
                    if (childIndex == -1) {
                        
                        targetNode.addChildNode(physNode);
                    } else {
                        
                        targetNode.addChildNode(physNode, childIndex);
                    }
                }
                
                
                // clear the previous children
                // take care to insert reference nodes as children of new parent

                for (MapPhysicalNode childNode : physNode.getChildNodes()) {
                    if (!childNode.isReferenceNode()) {
                        if (childNode.isAPNode()) {
                            List<MapPhysicalNode> apNodeChildNodes = childNode.getChildNodes();
                            for (MapPhysicalNode apNodeChildNode : apNodeChildNodes) {
                                if (apNodeChildNode.isReferenceNode()) {
                                    apNodeChildNode.setParentNode(physNode);
                                }
                            }

                        }
                        physNode.removeChildNode(childNode);
                    }
                }
                physNode.initNode(this, false);
            }

        }
        // record used node
        usedNodes.add(new MapPhysicalNodeInfo(physNode));

        return processNode(physNode, componentNode, currentExUnit, targetNode, stagingLocation, usedNodes, usedExecutionUnits, issues);
        
    }

}
