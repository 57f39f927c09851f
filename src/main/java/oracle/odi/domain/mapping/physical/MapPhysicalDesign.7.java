package oracle.odi.domain.mapping.physical;

import com.torrorix.tools.core.SnpsStringTools;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import javax.persistence.Entity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

/**
 * Represents the design parameters of a mapping in the physical domain.
 **/

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey="MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign extends PropertyOwner
    implements  IMapPhysicalDesign,
                IOdiScenarioSource,
                IMapReferenceOwner
{
    /**
     * Find the staging node that was created for the source node and target node
     * combination if one exists.
     * @param sourceNode source node whose fixed staging is being searched.
     * @param targetNode target node that has this node as one of it's upstream children
     * @return <code>MapPhysicalNode</code>
     * @throws MapComponentException
     */
    private MapPhysicalNode findFixedStagingAPNode(MapPhysicalNode sourceNode, MapPhysicalNode targetNode)
    throws MapComponentException
    {
        // With no target node, the search looks for a null entry in each AP node's target list.
        ExecutionUnit targetExUnit = targetNode == null ? null : targetNode.getExecutionUnit();
        List<MapPhysicalNode> apNodes = getAllAPNodes();
        for (MapPhysicalNode apNode : apNodes) {
            //Filter out only fixed type AP Nodes
            if (apNode.isFixedExecutionUnit()) {
                //Check if the AP node's target ExUnit is same as the target node's ExUnit
                List<ExecutionUnit> downstreamTargetUnits = apNode.getFixedAPNodeTargetExUnits();
                // An AP node matches when it is fixed, lists the target's unit among its targets,
                // and is either the source node itself or has exactly one child, which is the
                // source node. The first such node in getAllAPNodes order wins.
                if ( downstreamTargetUnits != null
                     && downstreamTargetUnits.contains(targetExUnit)
                     && ( apNode.equals(sourceNode)
                          || (apNode.getChildNodes() != null &&
                              apNode.getChildNodeCount() == 1 &&
                              apNode.getChildNodes().get(0).equals(sourceNode)) ) ) {
                    return apNode;
                }
            }
        }
        return null;
    }

    /**
     * Returns true if the execution unit has AP nodes and all of them are fixed.
     */
    private boolean isFixedStagingExecutionUnit(ExecutionUnit exUnit)
    {
        List<MapPhysicalNode> nodes = exUnit.getAPNodes();
        // An empty unit is not treated as fixed staging, even though no node in it is non-fixed.
        if(nodes.size() == 0) return false;

        for (MapPhysicalNode node : nodes) {
           if(!node.isFixedExecutionUnit()) return false;
        }
        return true;
    }

    /**
     * True only when the unit has nodes and every one of them is a fixed AP node. Any ordinary
     * node makes it false.
     */
    private boolean isStageOnlyExecutionUnit(ExecutionUnit exUnit)
    {
        List<MapPhysicalNode> nodes = exUnit.getPhysicalNodes();
        if(nodes.size() == 0) return false;

        for (MapPhysicalNode node : nodes) {
           if(!node.isAPNode() || !node.isFixedExecutionUnit()) return false;
        }
        return true;
    }
    
    /**
     * Gets the connector point for APReference node that needs to be created.
     * @param currentNode
     * @param targetNode
     * @param parentRMC
     * @throws AdapterException
     * @throws MappingException
     */
    private MapConnectorPoint getAPReferenceConnectorPoint(MapPhysicalNode currentNode,
                                                           MapPhysicalNode targetNode,
                                                           IMapSignatureOwnerHolder parentRMC)
    throws AdapterException, MappingException
    {
        MapConnectorPoint apReferenceConnectorPoint = null;
        MapConnectorPoint connectorPoint = currentNode.getLogicalConnectorPoint();
        if (connectorPoint == null) {
            return null;
        }
        MapConnector targetConnector = connectorPoint.getConnectorToLeaf(targetNode.getLogicalComponent());
        // For a node on an output signature inside a parent RMC, the path to the target is looked
        // up from the RMC's matching connector point. This replaces the connector found from the
        // node itself.
        if (connectorPoint.getOwningComponent().isOfType("OUTPUTSIGNATURE") && parentRMC != null) {
            MapConnectorPoint rmcOutputCP = parentRMC.findConnectorPointForSignature(connectorPoint.getOwningComponent());
            targetConnector = rmcOutputCP.getConnectorToLeaf(targetNode.getLogicalComponent());
        }
        // With no connector leading to the target, the node's own connector point is used as the
        // reference point.
        if (targetConnector == null) {
            apReferenceConnectorPoint = connectorPoint;
        }
        else {
            apReferenceConnectorPoint = targetConnector.getEndPoint();
        }
        return apReferenceConnectorPoint;
    }

    /**
     * Returns the given stack, or a new stack holding only the parent RMC when no stack is given.
     * @param RMCStack
     * @param parentRMC
     * @throws MapComponentException
     * @throws AdapterException
     */
    private Stack<IMapSignatureOwnerHolder> getSignatureOwnerHolderStack(Stack<IMapSignatureOwnerHolder> RMCStack,
                                                                         IMapSignatureOwnerHolder parentRMC)
    throws MapComponentException, AdapterException
    {
        // When both arguments are null the result is null. A stack passed in is returned as is,
        // without adding parentRMC.
        if (RMCStack == null && parentRMC != null) {
            RMCStack = new Stack<IMapSignatureOwnerHolder>();
            RMCStack.push(parentRMC);
        }
        return RMCStack;
    }

    /**
     * Two null stacks are equal; a null and a non-null stack are not. Non-null stacks compare
     * elementwise in push order.
     */
    private static boolean isRMCStackEquals(Stack<IMapSignatureOwnerHolder> stack1, Stack<IMapSignatureOwnerHolder> stack2) {
        if (stack1 == null && stack2 == null) return true;
        if (stack1 == null) return false;
        return stack1.equals(stack2);
    }

    /**
     * Tests if the given execution unit is a good candidate for a node. It is not good if it is
     * a target of any of the node's target execution units.
     * @param node
     * @param exUnit
     */
    protected boolean isValidExUnitForNode(MapPhysicalNode node, ExecutionUnit exUnit)
    throws MapPhysicalException
    {
       // Only two levels are checked: the node's target units and their direct targets. Placing
       // the node in a unit two steps downstream of itself would create a loop between units.
       List<ExecutionUnit> targetUnits = node.getTargetExecutionUnits();
        for (ExecutionUnit targetUnit : targetUnits) {
            List<ExecutionUnit> secondLevelTargetUnits = targetUnit.getTargetExecutionUnits();
            if(secondLevelTargetUnits.contains(exUnit)) return false;
        }
        return true;
    }

    protected ExecutionUnit findValidExUnitForNode(MapPhysicalNode node, ILocation nodeLoc)
    throws MapPhysicalException
    {
        // The first acceptable unit in the set's iteration order is returned. The result is null
        // when the location has no units or none are acceptable.
        Set<ExecutionUnit> unitList = getExecutionUnitsForLoc(nodeLoc);
        if(unitList != null) {
             for (ExecutionUnit unit : unitList ) {
                 if(isValidExUnitForNode(node, unit)) return unit;
             }
        }
        return null;
    }

    /**
     * Build an <code>ExecutionUnitGraph</code> from a target node
     * @param targetNode
     * @throws MappingException
     * @throws AdapterException
     */
    public static ExecutionUnitGraph getExecutionUnitGraph(MapPhysicalNode targetNode)
    throws MappingException, AdapterException
    {
        return new ExecutionUnitGraph(targetNode);
    }

    /**
     * Graph representation of execution units. The entire graph itself is stored within
     * ExecutionUnitGraphNodes.
     * 
     * @see ExecutionUnitGraphNode
     *
     **/
    public static class ExecutionUnitGraph
    {
        private List<ExecutionUnitGraphNode> mTargetNodes;

        public ExecutionUnitGraph()
        {
            mTargetNodes = new ArrayList<ExecutionUnitGraphNode>();
        }

        public ExecutionUnitGraph(MapPhysicalNode targetNode)
        throws MappingException, AdapterException
        {
            mTargetNodes = new ArrayList<ExecutionUnitGraphNode>();
            addTargetPhysNode(targetNode);
        }

        /**
         * Add a target physical node and the execution units upstream of it to this graph,
         * unless its execution unit is already in the graph.
         * @param tgtPhysNode
         * @throws MappingException
         * @throws AdapterException
         */
        public void addTargetPhysNode(MapPhysicalNode tgtPhysNode)
        throws MappingException, AdapterException {
            // The check covers the whole graph, not only the roots. A target whose unit was
            // already reached as a child of another target is not added again. findNode returns
            // null for a null unit, so such a target is always walked.
            ExecutionUnitGraphNode targetNode = findNode(tgtPhysNode.getExecutionUnit());
            if (targetNode != null) {
                return;
            }
            List<MapPhysicalNode> procesedNodes = new ArrayList<MapPhysicalNode>();
            targetNode = createExecutionUnitGraph(null, tgtPhysNode, 0, procesedNodes);
            if (targetNode != null && !mTargetNodes.contains(targetNode)) {
               mTargetNodes.add(targetNode);
            }
        }

        public void addTargetPhysNodes(List<MapPhysicalNode> tgtPhysNodes)
        throws MappingException, AdapterException
        {
            for (MapPhysicalNode tgtPhysNode : tgtPhysNodes) {
                addTargetPhysNode(tgtPhysNode);
            }
        }
        
        /**
         * Recursively walk the child physical nodes of the target and add their
         * execution units as children in the graph. The EUG is a simpler version of the
         * <code>MapPhysicalNode</code> graph.
         * @param parentNode
         * @param targetPhysNode
         * @param depth
         * @throws MappingException
         * @throws AdapterException 
         */
        protected ExecutionUnitGraphNode createExecutionUnitGraph(ExecutionUnitGraphNode parentNode, MapPhysicalNode targetPhysNode, int depth, List<MapPhysicalNode> procesedNodes)
        throws MappingException, AdapterException
        {
            List<MapPhysicalNode> childPhysNodes;
            ExecutionUnit tgtExUnit = targetPhysNode.getExecutionUnit();

            //Create a new child node and add it to the parent node if required
            ExecutionUnitGraphNode tgtNode;
            // One graph node per execution unit. When several physical nodes share a unit, they
            // are merged into the node found here.
            tgtNode = findNode(tgtExUnit);
            if (tgtNode != null && parentNode != null) {
                // Children in the same execution unit as their parent resolve to the parent
                // itself. This check stops a self edge, which addChild would not refuse.
                if (!(parentNode.equals(tgtNode))) {  // not same node
                    parentNode.addChild(tgtNode);
                }
            }
            if (tgtNode == null) {
                tgtNode = new ExecutionUnitGraphNode(tgtExUnit);
                if (parentNode != null) {
                    parentNode.addChild(tgtNode);
                } else {
                    // A root lands in mTargetNodes here. addTargetPhysNode checks contains again
                    // so the same node is not stored twice.
                    if (!mTargetNodes.contains(tgtNode)) {
                       mTargetNodes.add(tgtNode);
                    }
                }
            }
            // procesedNodes is shared by the whole walk from one target. Each physical node is
            // expanded at most once, which breaks loops that span several physical nodes.
            procesedNodes.add(targetPhysNode);

            //Recurse depth=level+1
            childPhysNodes = targetPhysNode.getChildNodes(true);
            //Get all parent nodes of the current target node.
            List<ExecutionUnit> parentNodeExUnits = tgtNode.getAllParentNodeExecutionUnits(); 
            for (MapPhysicalNode childPhysNode : childPhysNodes) {
                if ( (!childPhysNode.equals(targetPhysNode)) && //Avoid looping on self node
                        !procesedNodes.contains(childPhysNode) && //Avoid re-processing some nodes if the loop involves more than one node
                        ( (childPhysNode.getExecutionUnit() == null) || //Always process nodes that have no execution unit.
                         //Avoid processing any child nodes whose unit is an ancestor of the current target node.
                         (!parentNodeExUnits.contains(childPhysNode.getExecutionUnit())) ) ) {
                   createExecutionUnitGraph(tgtNode, childPhysNode, depth + 1, procesedNodes);
                }
            }
            return tgtNode;
        }

        /**
         * Finds the first ExecutionUnitGraphNode that contains the given execution unit.
         *
         * @param unit
         * @return ExecutionUnitGraphNode
         */
        public ExecutionUnitGraphNode findNode(ExecutionUnit unit)
        {
            // A null unit never matches, even though nodes with a null unit exist in the graph.
            // Roots are searched in order, each depth first.
            if(unit == null) return null;
            for (ExecutionUnitGraphNode node : mTargetNodes) {
                if (node.getExecutionUnit() != null &&
                    node.getExecutionUnit().equals(unit)) {
                    return node;
                }
                ExecutionUnitGraphNode result = node.findNode(unit, 0);
                if(result != null) {
                    return result;
                }
            }
            return null;
        }

        /**
         * Returns all nodes without children that are reached by walking down the
         * children of the given node.
         * @param currentNode
         * @return List<ExecutionUnitGraphNode>
         */
        public List<ExecutionUnitGraphNode> getSources(ExecutionUnitGraphNode currentNode)
        {
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            internalGetSources(currentNode, result);
            return result;
        }

        public void internalGetSources(ExecutionUnitGraphNode currentNode, List<ExecutionUnitGraphNode> sources)
        {
            ExecutionUnitGraphNode child;
            List<ExecutionUnitGraphNode> childNodes = currentNode.getChildren();
            // Leaves are collected. The contains check removes leaves reached through more than
            // one path, since child nodes can be shared.
            if (childNodes.size() == 0) {
                if (!sources.contains(currentNode)) {
                   sources.add(currentNode);
                }
                return;
            }
            for (ExecutionUnitGraphNode childNode : childNodes) {
                child = childNode;
                internalGetSources(child, sources);
            }
        }

        public List<ExecutionUnitGraphNode> getTargets(ExecutionUnitGraphNode currentNode)
        {
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            internalGetTargets(currentNode, result);
            return result;
        }

        public void internalGetTargets(ExecutionUnitGraphNode currentNode, List<ExecutionUnitGraphNode> targets)
        {
            ExecutionUnitGraphNode parent;
            List<ExecutionUnitGraphNode> parentNodes = currentNode.getParents();
            // Roots reached by following parents upward, deduplicated as with sources.
            if (parentNodes.size() == 0) {
                if (!targets.contains(currentNode)) {
                   targets.add(currentNode);
                }
                return;
            }
            for (ExecutionUnitGraphNode parentNode : parentNodes) {
                parent = parentNode;
                internalGetTargets(parent, targets);
            }
        }

        protected ExecutionUnitGraphNode getPresetStagingNode() throws AdapterException, MappingException
        {
            ExecutionUnitGraphNode result = null;
            ExecutionUnit presetStagingUnit = getPresetStagingUnit();
            if (presetStagingUnit != null) {
                result = findNode(presetStagingUnit);
            }
            return result;
        }

        public oracle.odi.domain.mapping.physical.ExecutionUnit getPresetStagingUnit() throws MappingException, AdapterException
        {
            // The preset staging unit is read from the physical design of the first target's unit.
            // An empty graph, or a first target with a null unit, gives null.
            if(mTargetNodes == null || mTargetNodes.size() == 0) return null; 
            if(mTargetNodes.get(0).getExecutionUnit() == null) return null;
            return mTargetNodes.get(0).getExecutionUnit().getPhysicalDesign().getPresetStagingExecutionUnit();
        }
        /**
         * Returns a map of ExecutionUnit's by location.
         * @return Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>>
         */
        public Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>> getExecutionUnitMapByLocationType()
        throws AdapterException, MappingException
        {
            // LinkedHashMap keeps the keys in SOURCE, STAGING, TARGET order for callers that
            // iterate the map.
            Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>> result = new LinkedHashMap<MapExpression.ExecuteOnLocation, List<ExecutionUnit>>();
            List<ExecutionUnit> sourceUnits = getAllSourceUnits();
            List<ExecutionUnit> targetUnits = getAllTargetUnits();
            List<ExecutionUnit> stagingUnits = new ArrayList<ExecutionUnit>();
            ExecutionUnit presetStagingUnit = getPresetStagingUnit();

            //Staging units are the preset unit and the units that are neither source nor target
            List<ExecutionUnitGraphNode> allNodes = getAllNodes();
            for (ExecutionUnitGraphNode node : allNodes) {
                ExecutionUnit unit = node.getExecutionUnit();
                // Staging units are the preset staging unit plus every unit that is neither a
                // source nor a target. A unit can therefore appear under more than one location;
                // for example, the preset unit may also be a source.
                if ( (unit == null) ||
                     !(unit.equals(presetStagingUnit) ||
                               !(sourceUnits.contains(unit) || targetUnits.contains(unit))) ) {
                    continue;
                }
                stagingUnits.add(unit);
            }
            // First fallback: a target unit that also has parents feeds another target, so it is
            // used as staging. Roots can gain parents when a later target's walk reaches them.
            if (stagingUnits.size() == 0) {
                for (ExecutionUnitGraphNode targetNode : mTargetNodes) {
                    if (targetNode.getAllParentNodes().size() > 0) {
                        stagingUnits.add(targetNode.getExecutionUnit());
                    }
                }
            }
            // Second fallback keeps STAGING from being empty. For a single-unit graph U, the
            // sources are [U] and the targets are [U]. U is skipped above, has no parents, and so
            // ends up as the only staging unit.
            if (stagingUnits.size() == 0) {
                stagingUnits.addAll(targetUnits);
            }
            result.put(MapExpression.ExecuteOnLocation.SOURCE, sourceUnits);
            result.put(MapExpression.ExecuteOnLocation.STAGING, stagingUnits);
            result.put(MapExpression.ExecuteOnLocation.TARGET, targetUnits);
            return result;
        }

        /**
         * Returns all execution units that are bounded by the source.
         */
        public List<ExecutionUnit> getAllSourceUnits()
        {
            ExecutionUnitGraphNode sourceNode;
            List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
            // A target with no children is its own source, so a one-unit graph lists that unit as
            // both source and target.
            for (ExecutionUnitGraphNode targetNode : mTargetNodes) {
                List<ExecutionUnitGraphNode> targetSourceNodes = getSources(targetNode);
                for (ExecutionUnitGraphNode node : targetSourceNodes) {
                    sourceNode = node;
                    ExecutionUnit unit = sourceNode.getExecutionUnit();
                    if (!result.contains(unit)) {
                        result.add(unit);
                    }
                }
            }
            return result;
        }

        /**
         * Returns all execution units that are bounded by the target.
         * @return ExecutionUnit list
         */
        public List<ExecutionUnit> getAllTargetUnits()
        {
            List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
            for (ExecutionUnitGraphNode targetNode : mTargetNodes) {
                ExecutionUnit unit = targetNode.getExecutionUnit();
                // A root with a null unit adds a null entry to this list.
                if (!result.contains(unit)) {
                    result.add(unit);
                }
            }
            return result;
        }

        /**
         * Return the number of nodes in this tree
         * @return integer - number of nodes in this ExecutionUnitGraph
         */
        public int getNodeCount()
        {
            List<ExecutionUnitGraphNode> allNodes = getAllNodes();
            return allNodes.size();
        }

        /**
         * Return the target node of an EUGNode by recursing up the parents
         * till we find the top parent
         * @param EUGNode
         * @return <code>ExecutionUnitGraphNode</code> the indicating the target of this node
         */
        public ExecutionUnitGraphNode getTargetNode(ExecutionUnitGraphNode EUGNode)
        {
            // Only the first parent is followed. When a node feeds several targets, the target
            // returned depends on parent order. addChild keeps the graph acyclic, so the walk
            // ends.
            List<ExecutionUnitGraphNode> parents = EUGNode.getParents();
            if (parents.size() == 0) {
                return EUGNode;
            }
            ExecutionUnitGraphNode firstParent = parents.get(0);
            return getTargetNode(firstParent);
        }

        /**
         * Return the maximum depth of children from a given node.
         * @param targetEUGNode
         */
        public int getSourceLevelCount(ExecutionUnitGraphNode targetEUGNode) {
            // Counts the nodes on the longest downward path, including this one. T→A→B gives 3, a
            // leaf gives 1, and null gives 0.
            if (targetEUGNode == null) return 0;

            List<ExecutionUnitGraphNode> children = targetEUGNode.getChildren();
            int maxChildLevelCount = 0;
            for (ExecutionUnitGraphNode child : children) {
                int childLevelCount = getSourceLevelCount(child);
                if (childLevelCount > maxChildLevelCount) maxChildLevelCount = childLevelCount;
            }
            return (maxChildLevelCount + 1);
        }

        /**
         * Tests if the given EUGNode represents a target node.
         * @param EUGNode
         * @return true if this node is contained within mTargetNodes.
         */
        public boolean isTargetNode(ExecutionUnitGraphNode EUGNode)
        {
            return mTargetNodes.contains(EUGNode);
        }

        /**
         * Return a List of all nodes in this tree
         */
        public List<ExecutionUnitGraphNode> getAllNodes()
        {
            // Roots come first, then their descendants. Descendants shared between targets are
            // listed once.
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            for (ExecutionUnitGraphNode node : mTargetNodes) {
                if (!result.contains(node)) {
                    result.add(node);
                }
                node.internalGetAllChildNodes(result);
            }
            return result;
        }
       
        /**
         * For testing and debugging purposes only
         * logs a tree of each target node and its descendants.
         */
        public void dump()
        {
            int index = 1;
            for (ExecutionUnitGraphNode node : mTargetNodes) {
                // Logged at FINE, so nothing appears unless that level is enabled.
                MapPhysicalDesign.JAVA_LOGGER.fine("ExecutionUnitGraph Target " + index++);
                node.dump();
                MapPhysicalDesign.JAVA_LOGGER.fine("\n");
            }
        }
    }

    /**
     * A node of the <code>ExecutionUnitGraph</code> holding one execution unit
     * together with its parent and child nodes.
     **/
    public static class ExecutionUnitGraphNode
    {
        private ExecutionUnit mUnit;
        private List<ExecutionUnitGraphNode> mParents;
        private List<ExecutionUnitGraphNode> mChildren;

        public ExecutionUnitGraphNode(ExecutionUnit unit)
        {
            mUnit = unit;
            mParents = new ArrayList<ExecutionUnitGraphNode>();
            mChildren = new ArrayList<ExecutionUnitGraphNode>();
        }

        public ExecutionUnit getExecutionUnit()
        {
            return mUnit;
        }

        /**
         * Keeps the graph acyclic and free of duplicate edges. A node that is already an ancestor
         * is never added as a child. Both directions of the link are kept in step. A self link is
         * not rejected here, so callers must check it, as createExecutionUnitGraph does.
         */
        public void addChild(ExecutionUnitGraphNode childNode)
        {
            if (mChildren.contains(childNode)) {
                return;
            }
            if (getAllParentNodes().contains(childNode))
                return;
            mChildren.add(childNode);
            childNode.mParents.add(this);
        }

        public List<ExecutionUnitGraphNode> getChildren()
        {
            return mChildren;
        }

        public List<ExecutionUnitGraphNode> getParents()
        {
            return mParents;
        }

        /**
         * Find the first node, recursively, that contains the specific execution unit.
         *
         * @param unit
         * @param depth level
         */
        public ExecutionUnitGraphNode findNode(ExecutionUnit unit, int depth)
        {
            if(getExecutionUnit() != null && getExecutionUnit().equals(unit)) {
                return this;
            }
            for (ExecutionUnitGraphNode childNode : getChildren()) {
                ExecutionUnitGraphNode result = childNode.findNode(unit, depth+1);
                if(result != null) {
                    return result;
                }
            }
            return null;
        }

        /**
         * Return a List of all nodes that are a child of this one
         * @return <code>List<ExecutionUnitGraphNode></code>
         */
        public List<ExecutionUnitGraphNode> getAllChildNodes()
        {
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            internalGetAllChildNodes(result);
            return result;
        }

        /**
         * Return all child nodes
         * @param result
         */
        protected void internalGetAllChildNodes(List<ExecutionUnitGraphNode> result)
        {
            // Only newly added children are expanded, so a shared subgraph is walked once.
            for (ExecutionUnitGraphNode child : mChildren) {
                if (!result.contains(child)) {
                    result.add(child);
                    child.internalGetAllChildNodes(result);
                }
            }
        }

        /**
         * This method recurse up the parents to get all the parent nodes of this
         * <code>ExecutionUnitGraphNode</code>
         */
        public List<ExecutionUnitGraphNode> getAllParentNodes()
        {
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            internalGetAllParentNodes(result);
            return result;
        }

        protected void internalGetAllParentNodes(List<ExecutionUnitGraphNode> result)
        {
            for (ExecutionUnitGraphNode parent : mParents) {
                // Recursion stops at parents already collected, so shared ancestors are visited
                // once.
                if (!result.contains(parent)) {
                    result.add(parent);
                    parent.internalGetAllParentNodes(result);
                }
            }
        }

        public List<ExecutionUnit> getAllParentNodeExecutionUnits()
        {
            List<ExecutionUnitGraphNode> parentNodes = getAllParentNodes();
            List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
            // Holds one entry per distinct ancestor node. Null units are kept.
            for (ExecutionUnitGraphNode parentNode : parentNodes) {
                result.add(parentNode.getExecutionUnit());
            }
            return result;
        }

        /**
         * Tests whether this node has no parents but has children
         */
        public boolean isTargetEndpointNode()
        {
            // A node with neither parents nor children is neither a target endpoint nor a source
            // startpoint.
            return (mParents.size() == 0 && mChildren.size() != 0);
        }

        /**
         * Tests whether this node has parents but no children.
         */
        public boolean isSourceStartpointNode()
        {
            return (mParents.size() != 0 && mChildren.size() == 0);
        }

        /**
         * Used to format the visual indentation of mChildren in the <code>dump</code>
         * method
         */
        private static String mDumpIndent = "";

        /**
         * The indent is static and shared by all nodes. One tab is added before the children are
         * dumped and removed afterwards, so each subtree returns to its caller's level.
         */
        public void dump()
        {
            MapPhysicalDesign.JAVA_LOGGER.fine(mDumpIndent +"NODE: " + (this.getExecutionUnit() == null ? "<Null ex unit>" : this.getExecutionUnit().getName()));
            mDumpIndent = mDumpIndent + "\t";
            for (ExecutionUnitGraphNode node : mChildren) {
                node.dump();
            }
            mDumpIndent = mDumpIndent.substring(0, mDumpIndent.length()-1);                     //Remove one tab indent.
        }

        /**
         * Equality and hash depend only on the execution unit. Two graph nodes for the same unit
         * count as the same node in every contains check and dedup. Two nodes with a null unit are
         * equal to each other.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ExecutionUnitGraphNode)) {
                return false;
            }
            ExecutionUnitGraphNode other = (ExecutionUnitGraphNode)obj;
            if (mUnit == null) {
                return (other.mUnit == null);
            }
            return mUnit.equals(other.mUnit);
        }


        @Override
        public int hashCode()
        {
            return mUnit == null ? 0 : mUnit.hashCode();
        }
    }

    protected void handleNodeTechnologyRules(List<RootIssue> issues) throws MappingException, AdapterException
    {
        // The graph is built from every target before any node is checked, so moveNode sees all
        // units.
        ExecutionUnitGraph exUnitGraph = new ExecutionUnitGraph();
        exUnitGraph.addTargetPhysNodes( getTargetNodes() );
        List<MapPhysicalNode> allNodes = getPhysicalNodes();
        // Every physical node is visited. Those whose unit is null or not reached from a target
        // return early and are not renamed.
        for (MapPhysicalNode currentNode : allNodes) {
            internalHandleNodeTechnology(currentNode, exUnitGraph, issues);
        }
    }

    /**
     * @param currentNode
     * @param exUnitGraph
     * @param issues
     * @throws MappingException
     * @throws AdapterException
     */
    protected void internalHandleNodeTechnology(MapPhysicalNode currentNode, ExecutionUnitGraph exUnitGraph, List<RootIssue> issues) throws MappingException, AdapterException
    {
        ITechnology nodeTechno;
        ExecutionUnit nodeUnit = currentNode.getExecutionUnit();
        if (nodeUnit == null) return;
        ExecutionUnitGraphNode currentEUGNode = exUnitGraph.findNode(nodeUnit);
        if (currentEUGNode == null) return;
        //Check if the mapping is correct based on Node class
        nodeTechno = currentNode.getExecutionTechnology();
        // AP nodes skip the technology check. A node is reported only when its technology rejects
        // it and moveNode cannot move it.
        if(!currentNode.isAPNode() && !currentNode.isValidNodeTechno(nodeTechno, issues)) {
            if(!moveNode(currentNode, currentEUGNode, nodeTechno, exUnitGraph)) {
                if (currentNode.isTargetNode()) {
                    JAVA_LOGGER.severe("Physical node type not supported by technology.");
                }
                else {
                    JAVA_LOGGER.severe("Component type "+currentNode.getLogicalComponent().getComponentType()+" not supported by technology.");
                }
                // The severe log is always written. The issue is recorded only when a list is
                // supplied.
                if (issues != null) {
                    issues.add(new RootIssue(RootIssue.Level.ERROR, this, "ExecUnitTechnoCannotSupportPhysicalNode", currentNode.getName(),
                                             nodeTechno.getName(), nodeUnit.getName(),
                                             this.getMapping().getName()));
                }
            }
        }
        String nodeName;
        // 30 is kept when the node cannot report its own limit, because any exception is caught.
        int maxLength = 30;
        try {
            maxLength = currentNode.getMaxTableNameLength(); 
        }
        catch (Exception eee) {
            //Keep the default max length
        }
        nodeName = currentNode.getName();
        //Truncate mapping node name to max table name length
        if (SnpsStringTools.getByteLength(nodeName) > maxLength) {
            String truncatedName = generateUniqueNodeName(nodeName, currentNode.getBigNumericId(), maxLength);
            currentNode.setName(truncatedName);
        }
    }
}
