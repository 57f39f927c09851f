package oracle.odi.domain.mapping.physical;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import javax.persistence.Entity;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression.ExecuteOnLocation;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey="MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign 
    extends PropertyOwner
    implements IMapPhysicalDesign, IOdiScenarioSource, IMapReferenceOwner {
    
    /**
     * This is not persisted. It is built on demand by getExecutionUnitGraph or rebuilt by
     * handleHints.
     */
    @Transient
    private ExecutionUnitGraph mExecutionUnitGraph = null;
    
    /**
     * Execution units grouped by location type.
     */
    @Transient
    private Map<ExecuteOnLocation,List<ExecutionUnit>> mExecutionUnitMapByLocationType = null;

    /**
     * The combined values have their own push rules in getPushDirection.
     */
    public static enum ExecutionLocationType {
        UNKNOWN,
        SOURCE,
        STAGING,
        TARGET,
        SOURCE_STAGING,
        TARGET_STAGING
    };
    
    /**
     * Tries to move the node into a neighbouring execution unit whose technology supports it.
     * @param node
     * @param currentEUGNode (Current EUG Node of unit to which node is attached)
     * @param nodeTechno
     * @param exUnitGraph
     * @return whether move is successful
     */
    private boolean moveNode(
          MapPhysicalNode node, 
          ExecutionUnitGraphNode currentEUGNode,
          ITechnology nodeTechno,
          ExecutionUnitGraph exUnitGraph) throws MappingException, AdapterException {
        
        List<ExecutionUnitGraphNode> tgtEUGNodes = exUnitGraph.getTargets(currentEUGNode);
        List<ExecutionUnitGraphNode> srcEUGNodes = exUnitGraph.getSources(currentEUGNode);
        ExecuteOnLocation nodeLoc = ExecuteOnLocation.STAGING;
        // Classification order matters: a unit that is both a graph source and a graph target
        // counts as SOURCE. A unit that is neither counts as STAGING.
        if ( srcEUGNodes.contains(currentEUGNode) )  {
            nodeLoc = ExecuteOnLocation.SOURCE;
        } else if ( tgtEUGNodes.contains(currentEUGNode) ) {
            nodeLoc = ExecuteOnLocation.TARGET;
        }
        boolean result = false;
        // Issues found while checking technologies or moving stay local to this call. The caller
        // sees only the boolean.
        List<RootIssue> issues = new ArrayList<RootIssue>();

        if (nodeLoc.equals(ExecuteOnLocation.SOURCE)) {
            // A source-located node first tries parent units that are also downstream of its own
            // unit (logged as a move to staging). Only after that does it try the graph targets.
            List<ExecutionUnit> downstreamUnits = node.getExecutionUnit().getTargetExecutionUnits();
            List<ExecutionUnitGraphNode> parentNodes = currentEUGNode.getParents();
            for ( ExecutionUnitGraphNode parentEUGNode : parentNodes ) {
                if (downstreamUnits.contains(parentEUGNode.getExecutionUnit())) {
                    if (parentEUGNode.getExecutionUnit().getLocation() != null
                            && node.isValidNodeTechno(
                                    parentEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                        boolean nodeMoved = node.moveNode(parentEUGNode.getExecutionUnit(), issues);
                        // A failed move tries the next candidate instead of giving up. Only the
                        // first successful move counts, and it returns immediately.
                        if (!nodeMoved)
                            continue;
                        // The node is flagged as fixed in its new unit, by technology, before
                        // returning true.
                        node.setIsFixedExecutionUnit(true);
                        node.setIsFixedByTechnology(true);
                        result = true;
                        JAVA_LOGGER.info("Physical node "+node.getName()+" moved to staging unit due to technology.");
                        return result;
                    }
                }
            }
            if(result == false) {
                for ( ExecutionUnitGraphNode tgtEUGNode : tgtEUGNodes ) {
                    if (downstreamUnits.contains(tgtEUGNode.getExecutionUnit())) {
                        if (tgtEUGNode.getExecutionUnit().getLocation() != null
                                && node.isValidNodeTechno(
                                        tgtEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                            boolean nodeMoved = node.moveNode(tgtEUGNode.getExecutionUnit(), issues);
                            if (!nodeMoved)
                                continue;
                            node.setIsFixedExecutionUnit(true);
                            node.setIsFixedByTechnology(true);
                            result = true;
                            JAVA_LOGGER.info("Physical node "+node.getName()+" moved to target unit due to technology.");
                            return result;
                        }
                    }
                }
            }
        } else if (nodeLoc.equals(ExecuteOnLocation.STAGING)) {
            //First we try to move to target
            for ( ExecutionUnitGraphNode tgtEUGNode : tgtEUGNodes ) {
                List<ExecutionUnit> downstreamUnits=node.getExecutionUnit().getTargetExecutionUnits();
                if (downstreamUnits.contains(tgtEUGNode.getExecutionUnit())) {
                    if (tgtEUGNode.getExecutionUnit().getLocation() != null
                            && node.isValidNodeTechno(
                                    tgtEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                        boolean nodeMoved = node.moveNode(tgtEUGNode.getExecutionUnit(), issues);
                        if (!nodeMoved)
                            continue;
                        node.setIsFixedExecutionUnit(true);
                        node.setIsFixedByTechnology(true);
                        result = true;
                        JAVA_LOGGER.info("Physical node "+node.getName()+" moved to target unit due to technology.");
                        return result;
                    }
                }
            }
            if(result == false) {
                for ( ExecutionUnitGraphNode srcEUGNode : srcEUGNodes ) {
                    // Upstream units are computed for this node rather than for its whole unit.
                    List<ExecutionUnit> upstreamUnits = node.getExecutionUnit().getSourceExecutionUnits(node);
                    if (upstreamUnits.contains(srcEUGNode.getExecutionUnit())) {
                        if (srcEUGNode.getExecutionUnit().getLocation() != null
                                && node.isValidNodeTechno(
                                        srcEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                            boolean nodeMoved = node.moveNode(srcEUGNode.getExecutionUnit(), issues);
                            if (!nodeMoved)
                                continue;
                            node.setIsFixedExecutionUnit(true);
                            node.setIsFixedByTechnology(true);
                            result = true;
                            JAVA_LOGGER.info("Physical node "+node.getName()+" moved to source unit due to technology.");
                            return result;
                        }
                    }
                }
            }

        } else if (nodeLoc.equals(ExecuteOnLocation.TARGET)) {
            List<ExecutionUnit> upstreamUnits = node.getExecutionUnit().getSourceExecutionUnits(node);
            List<ExecutionUnitGraphNode> stagingNodes = currentEUGNode.getChildren();
            for ( ExecutionUnitGraphNode stagingEUGNode : stagingNodes ) {
                // Only non-startpoint children are tried in this first pass. Source units are
                // tried afterwards from the graph sources.
                if ( stagingEUGNode.isSourceStartpointNode()) {
                    // Skip source startpoint units
                    continue;
                }
                if (upstreamUnits.contains(stagingEUGNode.getExecutionUnit())) {
                    if (stagingEUGNode.getExecutionUnit().getLocation() != null
                            && node.isValidNodeTechno(
                                    stagingEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                        boolean nodeMoved = node.moveNode(stagingEUGNode.getExecutionUnit(), issues);
                        if (!nodeMoved)
                            continue;
                        result = true;
                        node.setIsFixedExecutionUnit(true);
                        node.setIsFixedByTechnology(true);
                        JAVA_LOGGER.info("Physical node "+node.getName()+" moved to staging unit due to technology.");
                        return result;
                    }
                }
            }
            if ( result == false ) {
                for ( ExecutionUnitGraphNode srcEUGNode : srcEUGNodes ) {
                    if (upstreamUnits.contains(srcEUGNode.getExecutionUnit())) {
                        if (srcEUGNode.getExecutionUnit().getLocation() != null
                                && node.isValidNodeTechno(
                                        srcEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                            boolean nodeMoved = node.moveNode(srcEUGNode.getExecutionUnit(), issues);
                            if (!nodeMoved)
                                continue;
                            node.setIsFixedExecutionUnit(true);
                            node.setIsFixedByTechnology(true);
                            result = true;
                            JAVA_LOGGER.info("Physical node "+node.getName()+" moved to source unit due to technology.");
                            return result;
                        }
                    }
                }
            }
        }

        return result;
    }     
    
    /**
     * Handle the "execute on hint" 
     */
    protected void handleHints(List<MapPhysicalNode> targetNodes, List<RootIssue> issues) 
            throws MappingException, AdapterException {
        
        // The graph is rebuilt on every call so hints are applied against the current execution
        // units.
        createExecutionUnitGraph(targetNodes, issues);
        
        Map<MapPhysicalNode, Boolean> nodeHintHandledMap = new LinkedHashMap<MapPhysicalNode, Boolean>();
        // A single list is shared by all targets so that nodes common to several targets are
        // handled once.
        List<MapPhysicalNode> hintHandledList = new ArrayList<MapPhysicalNode>();
        
        for (MapPhysicalNode targetNode : targetNodes) {
            internalHandleHints(targetNode, nodeHintHandledMap, hintHandledList, issues, 0);
        }
    }    
    
    /**
     * Checks if handle hints is needed. It basically checks
     * if there is a hint somewhere in the component tree of mapping.
     * @param targetNodes
     * @return true if handle hints is needed, false otherwise
     */
    protected boolean isHandleHintsNeeded(List<MapPhysicalNode> targetNodes) throws MappingException {
        // Get all components anyway once to find out, if there is an expandable component
        // that is hinted with OnExecution (use isHintOnExecutionUsed flag)
        List<IMapComponent> comps = getMapping().getAllComponents();
        boolean isHintOnExcutionOnEc = false;
        boolean expandableFound = false;
        for (IMapComponent comp : comps) {
           if (comp instanceof ExpandableComponentDelegate) {
              expandableFound = true;
              if (((ExpandableComponentDelegate)comp).isHintOnExecutionUsed) {
                 isHintOnExcutionOnEc = true;
              }
           }
        }       
        // One expandable component flagged with an execution hint is enough to require hint
        // handling, whatever the node hints say.
        if (isHintOnExcutionOnEc && expandableFound) {
           return true;
        }
        for (MapPhysicalNode targetNode : targetNodes) {
            ExecuteOnLocation hint = targetNode.getExecuteOnHint();
            if ( hint != ExecuteOnLocation.NO_HINT ) {
                return true;
            }
            // Each recursive call also repeats the component scan above.
            if ( isHandleHintsNeeded(targetNode.getChildNodes()) ) {
                return true;
            }
            // Hints on pushable expressions count as well, not just node hints.
            List<MapPhysicalExpression> physExprs = targetNode.getAllPushablePhysicalExpressions();
            for ( MapPhysicalExpression physExpr : physExprs ) {
                hint = physExpr.getRefLogicalExpression().getExecuteOnHint();
                if ( hint != ExecuteOnLocation.NO_HINT ) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * Internal method to create the execution unit graph for implementing hints
     */
    protected void createExecutionUnitGraph() {
        // Any failure is printed and swallowed, so callers receive no exception. The graph field
        // may stay null or partly built.
        try {
            createExecutionUnitGraph(new ArrayList<RootIssue>());
        } catch (Exception ex) {
            ex.printStackTrace();
        } 
    }
    
    
    protected void createExecutionUnitGraph(List<RootIssue> issues) 
            throws AdapterException, MappingException {
        // If getTargetNodes throws, mExecutionUnitGraph stays unchanged. That may leave it null
        // for getExecutionUnitGraph.
        createExecutionUnitGraph(getTargetNodes(), issues);
    }
    
    
    protected void createExecutionUnitGraph(List<MapPhysicalNode> targetNodes, List<RootIssue> issues) 
            throws MappingException, AdapterException {
        // The field is replaced before it is filled. If addTargetPhysNodes throws, it holds a
        // partial graph and the location map keeps its previous value.
        mExecutionUnitGraph = new ExecutionUnitGraph();
        mExecutionUnitGraph.addTargetPhysNodes(targetNodes);
        mExecutionUnitGraph.dump();
        mExecutionUnitMapByLocationType = 
            mExecutionUnitGraph.getExecutionUnitMapByLocationType();
    }    
    
    /**
     * Internal method to get the execution unit graph. Create it only the first time
     * when it is needed
     */
     protected ExecutionUnitGraph getExecutionUnitGraph() {
        // The graph is built lazily on first use. If creation fails before assignment, this
        // returns null.
        if ( mExecutionUnitGraph == null ) {
            createExecutionUnitGraph();
        }
        return mExecutionUnitGraph;
    }     
     
     protected void internalHandleHints(MapPhysicalNode currentNode,
         Map<MapPhysicalNode, Boolean> nodeHintHandledMap,
         List<MapPhysicalNode> hintHandledList,
         List<RootIssue> issues, int depth) throws MappingException, AdapterException {
     
         // The visited list is shared across all target nodes and recursion levels. A node
         // reachable from several targets or parents is processed only once.
         if ( hintHandledList.contains(currentNode)) {
             // do nothing as it is already handled
             return;
         }
         // The node is marked visited before its children are processed, so a cycle back to it
         // returns at the check above instead of recursing forever.
         hintHandledList.add(currentNode);
         ExecuteOnLocation hint = currentNode.getExecuteOnHint();
         boolean nodePushed = false;
         
         // traverse all nodes depth first from the current node so we are starting with leaf nodes
         ExecutionUnitGraph exUnitGraph = getExecutionUnitGraph();
         ExecutionLocationType nodeLocType= getExecutionLocationType(currentNode, exUnitGraph);
         ExecutionUnit exUnit = currentNode.getExecutionUnit();
         ExecutionUnitGraphNode currentEUGNode = null;
         
         // A node without an execution unit is still marked visited. It gets no handled hint and
         // its children are never visited through it.
         if (exUnit == null)
            return;
         
         if ( exUnit != null ) {
             currentEUGNode = exUnitGraph.findNode(exUnit);
         }
         
         // Get the push direction for this node so that we have a good indicator if we have to push to 
         // parents or children wrt execution units in a consistent way. We compute push direction only
         // once as it might change when calling handleNodeHints.
         PushDirection pushDir = getPushDirection(currentNode, exUnitGraph);

         if ( !currentNode.isReferenceNode() ) {
             List<MapPhysicalNode> childNodes = currentNode.getChildNodes();
             boolean firstChildExUnit = true;
             
             for ( MapPhysicalNode childNode : childNodes ) {
                 PushDirection childPushDir = getPushDirection(childNode, exUnitGraph);
                 /**
                  * Push the node when both its own and the child's push direction are downstream.
                  */
                 if ( !isNodeHintHandled(nodeHintHandledMap, currentNode)) {
                     // The node is pushed before descending only when it and this child both push
                     // downstream. The handled map keeps that from happening more than once across
                     // the child loop.
                     if ( childPushDir == PushDirection.DOWNSTREAM && pushDir == PushDirection.DOWNSTREAM ) {
                         nodePushed = handleNodeHints(currentNode, exUnitGraph, nodeLocType, hint, currentEUGNode, 
                             nodeHintHandledMap, issues);
                         nodeHintHandledMap.put(currentNode,Boolean.TRUE);
                     }
                 }
                 internalHandleHints(childNode, nodeHintHandledMap, hintHandledList, issues, depth + 1);
             }
         } 
         // AP nodes still have their children processed above, but they get no node or expression
         // hint handling. setHandledHint is not called for them.
         if (currentNode.isAPNode()) {
            /**
             * AP nodes are not handled here
             */
             return;
         }
             
         // This covers any remaining push direction, including a downstream push for a node with
         // no downstream child. The result of handleNodeHints is used only to refresh the location
         // type.
         if ( !(pushDir == PushDirection.NO_PUSH) && !isNodeHintHandled(nodeHintHandledMap, currentNode) ) {
             nodePushed = handleNodeHints(currentNode, exUnitGraph, nodeLocType, hint, currentEUGNode, 
                                          nodeHintHandledMap, issues);
             // The location type is refreshed so expression hints are placed against the node's
             // new unit.
             if (nodePushed) {
                 // refresh the nodeLocType in case it changed
                 nodeLocType= getExecutionLocationType(currentNode, exUnitGraph);
             }
         } else if (pushDir == PushDirection.NO_PUSH && !isNodeHintHandled(nodeHintHandledMap, currentNode)
                   && hint != ExecuteOnLocation.NO_HINT) {
			currentNode.setIsFixedExecutionUnit(true);
			currentNode.setIsFixedByHint(true);
			nodeHintHandledMap.put(currentNode, Boolean.TRUE);
         }
         // The hint is recorded as handled even when no push happened or the push failed.
         currentNode.setHandledHint(hint);
         handleExpressionHints(currentNode, exUnitGraph, nodeLocType, currentEUGNode);
     }
     
     
     /**
      * Saved configuration of a physical design (nodes, execution units, context and
      * preset staging location) that can be restored later.
      */
     public static class MapPhysicalDesignConfig {
        MapPhysicalDesign mSpec;
        List<NodeConfiguration> mNodeConfigs= null;
        List<ExecutionUnitConfiguration> mUnitConfigs = null;
        IContext mRestoreContext = null;
        String mRestorePresetStagingLocation = null;

        public MapPhysicalDesignConfig(MapPhysicalDesign spec, List<NodeConfiguration> nodeConfigs) {
           mSpec = spec;
           mNodeConfigs = nodeConfigs;
        }
        
        public MapPhysicalDesignConfig(MapPhysicalDesign spec) {
           mSpec = spec;
        }        
        
        public MapPhysicalDesignConfig(MapPhysicalDesign spec, String presetStagingLocation) {
           mSpec = spec;
           mRestorePresetStagingLocation = presetStagingLocation;
        }

        public MapPhysicalDesignConfig(MapPhysicalDesign spec, IContext context) {
            mSpec = spec;
            mRestoreContext = context;
        }

        public void addUnitConfig(ExecutionUnitConfiguration unitConfig) {
           if ( mUnitConfigs == null ) {
              mUnitConfigs = new ArrayList<ExecutionUnitConfiguration>();
           }
           mUnitConfigs.add(unitConfig);
        }

        public void addNodeConfig(NodeConfiguration nodeConfig) {
           if ( mNodeConfigs == null ) {
              mNodeConfigs = new ArrayList<NodeConfiguration>();
           }
           mNodeConfigs.add(nodeConfig);
        }
        
        /**
         * The context and preset staging location are restored before the nodes, and the nodes
         * before the unit schemas. A failure is logged at WARNING and the remaining steps still
         * run.
         */
        public void restoreConfig() {
            // Restore the designated context if necessary
            if (mRestoreContext != null){
                try {
                    // The reference is set through its field name, so "mContext" must match the
                    // field on this design.
                    mSpec.getRootContainer().setReferenceValue(mSpec, "mContext", mSpec.getMapping().getReference(mRestoreContext));
                } catch (AdapterException ex) {
                    OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
                }
            }
            // Restore the preset staging location property
            if (mRestorePresetStagingLocation != null){
                try {
                    mSpec.internalSetPropertyValue("STAGING_LOCATION", mRestorePresetStagingLocation);
                } catch (PropertyException pEx) {
                    OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, pEx);
                }
            }
            if ( mNodeConfigs != null ) {
                for ( NodeConfiguration nodeConfig : mNodeConfigs ) {
                   nodeConfig.restoreConfig();
                }
            }
            if ( mUnitConfigs != null ) {
                for ( ExecutionUnitConfiguration unitConfig : mUnitConfigs ) {
                   unitConfig.restoreConfig();
                }
            }
        }
     }
     
     public static class NodeConfiguration {
        
        private MapPhysicalNode mNode;
        private boolean mIsFixed;
        private boolean mIsFixedByHint;
        private ExecutionUnit mUnit;
        
        /**
         * This is a snapshot taken at construction. Later changes to the node are not reflected.
         */
        public NodeConfiguration(MapPhysicalNode node) {
           mNode = node;   
           mIsFixed = node.isFixedExecutionUnit();   
           mIsFixedByHint = node.isFixedByHint();
           mUnit = mNode.getExecutionUnit();
        }
        
        public boolean isFixed() {
           return mIsFixed;
        }
        
        public boolean isFixedByHint() {
           return mIsFixedByHint;
        }        
        
        public void restoreConfig() {
            // mUnit must be non-null here, so the node needs an execution unit when this
            // configuration is built.
            mUnit.internalAddPhysicalNode(mNode);
            mNode.setIsFixedExecutionUnit(mIsFixed);
            mNode.setIsFixedByHint(mIsFixedByHint);
        }
    }    
    
    public static class ExecutionUnitConfiguration {
        private ExecutionUnit mUnit;
        private ILogicalSchema mUnitLoc;
        
        public ExecutionUnitConfiguration(ExecutionUnit unit) {
            mUnit = unit;
            // If the schema lookup fails, mUnitLoc stays null, and restoreConfig then sets a null
            // logical schema.
            try {
                mUnitLoc = unit.getLogicalSchema();
            } catch (AdapterException ex) {
                OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
            }
        }
        
        public void restoreConfig() {
            try {
                mUnit.internalSetLogicalSchema(mUnitLoc);
            } catch (Exception ex) {
                OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
            }
        }        
    }   
    
    /**
     * Captures the current configuration of the given nodes so that it can be
     * restored later.
     */
    MapPhysicalDesignConfig getConfigForNodes(List<MapPhysicalNode> nodes) {
        // Only node placements are captured. Unit schemas, the context and the staging location
        // are left unset, so restoring them is a no-op.
        MapPhysicalDesignConfig result = new MapPhysicalDesignConfig(this);
        for ( MapPhysicalNode node : nodes ) {
            NodeConfiguration config = new NodeConfiguration(node);
            result.addNodeConfig(config);
        }
        return result;
    }     
     
    private boolean isNodeHintHandled(Map<MapPhysicalNode, Boolean> nodeHintHandledMap,
            MapPhysicalNode node) {
        // A node missing from the map counts as not handled.
        Boolean result = nodeHintHandledMap.get(node);
        if (result == null) {
            return false;
        } else {
            return result.booleanValue();
        }
    }
    
    /**
     * DOWNSTREAM moves toward the target and UPSTREAM toward the source, following the table on
     * getPushDirection.
     */
    public static enum PushDirection {
        NO_PUSH, UPSTREAM, DOWNSTREAM
    } 
    
    protected boolean isStagingDifferentFromTarget(MapPhysicalNode node,
                        ExecutionUnitGraph exUnitGraph) {
        ExecutionUnit     exUnit = node.getExecutionUnit();
        if (exUnit == null) {
            return false;
        }
        ExecutionUnitGraphNode EUGNode = exUnitGraph.findNode(exUnit);
        boolean isTarget = exUnitGraph.isTargetNode(EUGNode);
        // Worked numbers: a target unit with 2 source levels gives a total of 2, so the result is
        // false. A non-target unit with 2 source levels gives 2 + 1 = 3, so the result is true.
        int sourceLevelCount = exUnitGraph.getSourceLevelCount(EUGNode);
        int totalLevelCount = sourceLevelCount;
        // A non-target unit gets one extra level for the target that still follows it.
        if (isTarget == false) {
            totalLevelCount++;
        }
        return totalLevelCount > 2;
        
    }
    
    /**
     * Get the direction of push based on following truth table
     * 
     * Node Location  Hint Execute on    Push direction
     * ----------------------------------------------------- 
     * Source            Source           none
     * Source            Staging          downstream 
     * Source            Target           downstream
     * 
     * Staging           Source           upstream
     * Staging           Staging          none
     * Staging           Target           down if staging is different from target
     *                                    none otherwise
     *                                    
     * Target            Source           upstream
     * Target            Staging          up if staging is different from target 
     *                                    none otherwise
     * Target            Target           none
     */
    protected PushDirection getPushDirection(MapPhysicalNode node, ExecutionUnitGraph exUnitGraph) 
                        throws MappingException, AdapterException {
        ExecutionLocationType nodeLocType= getExecutionLocationType(node, exUnitGraph);
        ExecuteOnLocation hint = node.getExecuteOnHint();
        // An UNKNOWN location or a missing hint always yields NO_PUSH, before the unit or the
        // graph is consulted.
        if ( nodeLocType == ExecutionLocationType.UNKNOWN || 
             hint == ExecuteOnLocation.NO_HINT) {
            return PushDirection.NO_PUSH ;
        }
        ExecutionUnit exUnit = node.getExecutionUnit();
        if ( exUnit == null ) {
            return PushDirection.NO_PUSH;
        }
        // Pushing the node is unnecessary if its location already matches the hint
        if (isLocationTypeMatchesHint(nodeLocType, hint)) {
            return PushDirection.NO_PUSH;
        }
        
        exUnitGraph.findNode(exUnit);
        boolean stagingDifferentFromTarget = isStagingDifferentFromTarget(node, exUnitGraph);
        
        PushDirection result = PushDirection.NO_PUSH;
        
        if (nodeLocType == ExecutionLocationType.SOURCE) {
            if (hint == ExecuteOnLocation.SOURCE) {
                result = PushDirection.NO_PUSH;
            } else if (hint == ExecuteOnLocation.STAGING) {
                result = PushDirection.DOWNSTREAM;
            } else if (hint == ExecuteOnLocation.TARGET) {
                result = PushDirection.DOWNSTREAM;
            }
        } else if (nodeLocType == ExecutionLocationType.SOURCE_STAGING) {
            if (hint == ExecuteOnLocation.TARGET) {
                result = PushDirection.DOWNSTREAM;
            }
        } else if (nodeLocType == ExecutionLocationType.STAGING) {
            if (hint == ExecuteOnLocation.SOURCE) {
                result = PushDirection.UPSTREAM;
            } else if (hint == ExecuteOnLocation.STAGING) {
                result = PushDirection.NO_PUSH;
            } else if (hint == ExecuteOnLocation.TARGET) { 
                // A node on staging hinted to TARGET moves only when staging and target are
                // separate levels. Otherwise it is already on the target.
                if (stagingDifferentFromTarget)
                    result = PushDirection.DOWNSTREAM;
                else
                    result = PushDirection.NO_PUSH;
            }
        } else if (nodeLocType == ExecutionLocationType.TARGET) {
            if (hint == ExecuteOnLocation.SOURCE) {
                result = PushDirection.UPSTREAM;
            } else if (hint == ExecuteOnLocation.STAGING) {
                // A target node hinted to STAGING moves up only when staging is a separate level.
                if (stagingDifferentFromTarget)
                    result = PushDirection.UPSTREAM;
                else
                    result = PushDirection.NO_PUSH;
            } else if (hint == ExecuteOnLocation.TARGET) { 
                result = PushDirection.NO_PUSH;
            }
        } else if (nodeLocType == ExecutionLocationType.TARGET_STAGING) {
            if (hint == ExecuteOnLocation.SOURCE) {
                result = PushDirection.UPSTREAM;
            } 
        }
        return result;        
     }
}
