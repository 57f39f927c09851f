package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import javax.persistence.Entity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

/**
 * Contains mapping physical design metadata.
 *
 * This metadata is generally computed for a particular IMapDesign and physical config. It is mutable
 * and meant to be generated at some point in time from a transient object using the Physical Design
 * Generator.
 *
 * Generally a Map should have only one physical design per Physical config, but this object itself doesn't
 * enforce that.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign
extends PropertyOwner
implements IMapPhysicalDesign, IOdiScenarioSource, IMapReferenceOwner
{
    /**
     * NO_PUSH means the node stays where it is and no hint-driven move is attempted. UPSTREAM and
     * DOWNSTREAM pick which neighbours are collected to move along with the node.
     */
    public enum PushDirection {NO_PUSH, UPSTREAM, DOWNSTREAM};
    /**
     * NO_HINT matches every location type, including UNKNOWN. SOURCE_STAGING satisfies both a
     * SOURCE and a STAGING hint. TARGET_STAGING satisfies only a TARGET hint. Any other pairing is
     * false.
     */
    protected boolean isLocationTypeMatchesHint(ExecutionLocationType locType, MapExpression.ExecuteOnLocation hint) {
    	if (hint == MapExpression.ExecuteOnLocation.NO_HINT) return true;
    	if (hint == MapExpression.ExecuteOnLocation.SOURCE) {
    		return (locType == ExecutionLocationType.SOURCE || locType == ExecutionLocationType.SOURCE_STAGING);
    	}
    	if (hint == MapExpression.ExecuteOnLocation.STAGING) {
    		return (locType == ExecutionLocationType.STAGING || locType == ExecutionLocationType.SOURCE_STAGING);
    	}
    	if (hint == MapExpression.ExecuteOnLocation.TARGET) {
    		return (locType == ExecutionLocationType.TARGET || locType == ExecutionLocationType.TARGET_STAGING);
    	}
    	return false;
    }

    public enum ExecutionLocationType {UNKNOWN, SOURCE, STAGING, TARGET, SOURCE_STAGING, TARGET_STAGING};
	protected ExecutionLocationType getExecutionLocationType(MapPhysicalNode node, ExecutionUnitGraph exUnitGraph) throws AdapterException, MappingException {
		ExecutionUnit nodeUnit = node.getExecutionUnit();
		return getExecutionLocationType(nodeUnit, exUnitGraph);
	}
	/**
	 * A null unit, or a unit missing from the graph, gives UNKNOWN. Any unit that is neither a
	 * source nor a target falls back to STAGING.
	 */
	protected ExecutionLocationType getExecutionLocationType(ExecutionUnit nodeUnit, ExecutionUnitGraph exUnitGraph) throws AdapterException, MappingException {
    	if (nodeUnit == null) return ExecutionLocationType.UNKNOWN;
    	ExecutionUnitGraphNode currentEUGNode = (ExecutionUnitGraphNode)exUnitGraph.findNode(nodeUnit);
    	if (currentEUGNode == null) return ExecutionLocationType.UNKNOWN;

    	// Get information about this node
    	List<ExecutionUnitGraphNode> tgtEUGNodes = exUnitGraph.getTargets(currentEUGNode);
    	List<ExecutionUnitGraphNode> srcEUGNodes = exUnitGraph.getSources(currentEUGNode);
    	ExecutionUnitGraphNode presetStagingNode = exUnitGraph.getPresetStagingNode();
    	ExecutionLocationType nodeLoc = ExecutionLocationType.STAGING;
    	// The preset staging node is checked before the source and target lists, so it reports
    	// only STAGING or SOURCE_STAGING, never SOURCE or TARGET.
    	if (currentEUGNode.equals(presetStagingNode)) {
    		if (currentEUGNode.getExecutionUnit().containsSource()) nodeLoc = ExecutionLocationType.SOURCE_STAGING;
    		return nodeLoc;
    	}
		// The source test runs first, so a unit listed as both source and target reports SOURCE.
		if (srcEUGNodes.contains(currentEUGNode)) {
			nodeLoc = ExecutionLocationType.SOURCE;
		}
		else if (tgtEUGNodes.contains(currentEUGNode)) {
			nodeLoc = ExecutionLocationType.TARGET;
			// A target that still has parents in the graph also serves as staging for them.
			if (currentEUGNode.getParents().size() > 0) nodeLoc = ExecutionLocationType.TARGET_STAGING;
		}
		return nodeLoc;
	}

	/**
	 * Handles a single node's execute-on hints, if any, by moving them based on flowrouter graph information
	 */
	protected boolean handleNodeHints(MapPhysicalNode node, ExecutionUnitGraph exUnitGraph, ExecutionLocationType nodeLocType, MapExpression.ExecuteOnLocation hint, ExecutionUnitGraphNode currentEUGNode, Map<MapPhysicalNode, Boolean> nodeHintHandledMap, List<RootIssue> issues) throws MappingException, AdapterException {

		// The method returns true only when the node was actually moved. A hint that matches the
		// current location, or a combination not handled below, returns false.
		boolean result = false;
		boolean targetExists = false;

		// Mark this node as having it's hint handled by the flowrouter, so we don't
		// get second guessed by other methods
		node.setHandledHint(hint);

    	// Get information about this node
    	List<ExecutionUnitGraphNode> tgtEUGNodes = exUnitGraph.getTargets(currentEUGNode);
    	List<ExecutionUnitGraphNode> srcEUGNodes = exUnitGraph.getSources(currentEUGNode);

		// Get this node's location hint:
		MapExpression.ExecuteOnLocation nodeHint = node.getLogicalComponent().getExecuteOnHint();

		// Get direction we must "push-down" to find a valid downstream node
		PushDirection pushDir = getPushDirection(node, exUnitGraph);

		// If we're already fixed and we don't have a hint, then we don't make any decisions
		if (pushDir == PushDirection.NO_PUSH) {
			// With no push direction and no hint left, an earlier hint-driven pin is released so
			// later placement may move the node again. A pin not set by a hint is kept.
			if (nodeHint.equals(MapExpression.ExecuteOnLocation.NO_HINT) && node.isFixedExecutionUnit() && node.isFixedByHint()) {
				node.setIsFixedExecutionUnit(false);
			}
			return false;
		}

		// If we already have a hint and we're fixed without a hint, then never honor new hint requests
		if (!nodeHint.equals(MapExpression.ExecuteOnLocation.NO_HINT)) {
			// A node pinned for a reason other than a hint never gets moved by a hint.
			if (node.isFixedExecutionUnit() && (!node.isFixedByHint())) {
				return false;
			}

			// If we currently execute on the source, then move as close to our push direction as possible for a new hint
			if (nodeLocType.equals(ExecutionLocationType.SOURCE) || nodeLocType.equals(ExecutionLocationType.SOURCE_STAGING)) {
				// A SOURCE_STAGING node with a STAGING hint, or a SOURCE node with a SOURCE hint,
				// matches no branch and stays put.
				if (nodeHint.equals(MapExpression.ExecuteOnLocation.TARGET)) {
					// Go downstream of target
					List<ExecutionUnit> downstreamUnits = node.getExecutionUnit().getTargetExecutionUnits();
					for (ExecutionUnitGraphNode tgtEUGNode : tgtEUGNodes) {
						// Only graph targets that are direct downstream units of the node's own
						// unit are candidates.
						if (!downstreamUnits.contains(tgtEUGNode.getExecutionUnit())) continue;
						targetExists = true;
						// The first successful move wins and the remaining candidates are not
						// tried.
						boolean isMoved = handleNodeMoveForHint(node, nodeHint, tgtEUGNode.getExecutionUnit(), pushDir, nodeHintHandledMap, issues);
						if (isMoved) {
							node.setIsFixedByHint(true);
							result = true;
							JAVA_LOGGER.fine("Physical node moved according to TARGET hint: " + node.getName());
							break;
						}
					}
					// This is logged only when at least one candidate was tried. With no candidate
					// the hint is dropped silently.
					if (!result && targetExists) {
						JAVA_LOGGER.info("TARGET hint ignored due to errors when moving: " + node.getName() + " SOURCE->TARGET");
					}
					return result;
				}
				else if (nodeLocType.equals(ExecutionLocationType.SOURCE) && nodeHint.equals(MapExpression.ExecuteOnLocation.STAGING)) {
					// go downstream to a parent staging unit
					List<ExecutionUnit> downstreamUnits = node.getExecutionUnit().getTargetExecutionUnits();
					// The node's parents in the execution unit graph are the downstream staging
					// candidates.
					List<ExecutionUnitGraphNode> parentNodes = currentEUGNode.getParents();
					for (ExecutionUnitGraphNode parentEUGNode : parentNodes) {
						if (!downstreamUnits.contains(parentEUGNode.getExecutionUnit())) continue;
						targetExists = true;
						boolean isMoved = handleNodeMoveForHint(node, nodeHint, parentEUGNode.getExecutionUnit(), pushDir, nodeHintHandledMap, issues);
						if (isMoved) {
							node.setIsFixedByHint(true);
							result = true;
							JAVA_LOGGER.fine("Physical node moved according to STAGING hint: " + node.getName());
							break;
						}
					}
					if (!result && targetExists) {
						JAVA_LOGGER.info("STAGING hint ignored due to errors when moving: " + node.getName() + " SOURCE->STAGING");
					}
					return result;
				}
			}

			// If we currently execute on the staging, then move as close to push direction as possible
			else if (nodeLocType.equals(ExecutionLocationType.STAGING)) {
				// go downstream to target
				List<ExecutionUnit> downstreamUnits = node.getExecutionUnit().getTargetExecutionUnits();
				if (nodeHint.equals(MapExpression.ExecuteOnLocation.TARGET)) {
					for (ExecutionUnitGraphNode tgtEUGNode : tgtEUGNodes) {
						if (!downstreamUnits.contains(tgtEUGNode.getExecutionUnit())) continue;
						targetExists = true;
						boolean isMoved = handleNodeMoveForHint(node, nodeHint, tgtEUGNode.getExecutionUnit(), pushDir, nodeHintHandledMap, issues);
						if (isMoved) {
							node.setIsFixedByHint(true);
							result = true;
							JAVA_LOGGER.fine("Physical node moved according to TARGET hint: " + node.getFullName());
							break;
						}
					}
					if (!result && targetExists) {
						JAVA_LOGGER.info("TARGET hint ignored due to errors when moving: " + node.getFullName() + " STAGING->TARGET");
					}
					return result;
				}
				// go upstream to source
				if (nodeHint.equals(MapExpression.ExecuteOnLocation.SOURCE)) {
					// Candidates are limited to units that feed this particular node.
					List<ExecutionUnit> upstreamUnits = node.getExecutionUnit().getSourceExecutionUnits(node);
					for (ExecutionUnitGraphNode srcEUGNode : srcEUGNodes) {
						if (!upstreamUnits.contains(srcEUGNode.getExecutionUnit())) continue;
						targetExists = true;
						boolean isMoved = handleNodeMoveForHint(node, nodeHint, srcEUGNode.getExecutionUnit(), pushDir, nodeHintHandledMap, issues);
						if (isMoved) {
							node.setIsFixedByHint(true);
							result = true;
							JAVA_LOGGER.fine("Physical node moved according to SOURCE hint: " + node.getFullName());
							break;
						}
					}
					if (!result && targetExists) {
						JAVA_LOGGER.info("STAGING hint ignored due to errors when moving: " + node.getFullName() + " STAGING->SOURCE");
					}
					return result;
				}
			}

			// If we currently execute on the target, then move to staging as we've been told to
			else if (nodeLocType.equals(ExecutionLocationType.TARGET) || nodeLocType.equals(ExecutionLocationType.TARGET_STAGING)) {
				// Source is ok as last resort
				if (nodeHint.equals(MapExpression.ExecuteOnLocation.SOURCE)) {
					List<ExecutionUnit> upstreamUnits = node.getExecutionUnit().getSourceExecutionUnits(node);
					for (ExecutionUnitGraphNode srcEUGNode : srcEUGNodes) {
						if (!upstreamUnits.contains(srcEUGNode.getExecutionUnit())) continue;
						targetExists = true;
						boolean isMoved = handleNodeMoveForHint(node, nodeHint, srcEUGNode.getExecutionUnit(), pushDir, nodeHintHandledMap, issues);
						if (isMoved) {
							node.setIsFixedByHint(true);
							result = true;
							JAVA_LOGGER.fine("Physical node moved according to SOURCE hint: " + node.getFullName());
							break;
						}
					}
					if (!result && targetExists) {
						JAVA_LOGGER.info("SOURCE hint ignored due to errors when moving: " + node.getFullName() + " TARGET->SOURCE");
					}
					return result;
				}

				// For staging, attempt to move to nearest eligible staging upstream
				else if (nodeLocType.equals(ExecutionLocationType.TARGET) && nodeHint.equals(MapExpression.ExecuteOnLocation.STAGING)) {
					List<ExecutionUnit> upstreamUnits = node.getExecutionUnit().getSourceExecutionUnits(node);
					List<ExecutionUnitGraphNode> stagingNodes = currentEUGNode.getChildren();
					for (ExecutionUnitGraphNode stagingEUGNode : stagingNodes) {
						// Source startpoint children are skipped so a STAGING hint never lands the
						// node on a pure source.
						if ( (stagingEUGNode.isSourceStartpointNode()) || (!upstreamUnits.contains(stagingEUGNode.getExecutionUnit())) ) continue;
						targetExists = true;
						boolean isMoved = handleNodeMoveForHint(node, nodeHint, stagingEUGNode.getExecutionUnit(), pushDir, nodeHintHandledMap, issues);
						if (isMoved) {
							result = true;
							node.setIsFixedByHint(true);
							JAVA_LOGGER.fine("Physical node moved according to STAGING hint: " + node.getFullName());
							break;
						}
					}
					if (!result && targetExists) {
						JAVA_LOGGER.info("STAGING hint ignored due to errors when moving: " + node.getFullName() + " TARGET->STAGING");
					}
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Main use-case: return true if successfully moved node somewhere according to hint
	 * - make sure not to move nodes outside of current NMC scope
	 *   - check if reorder allowed between parents and rules
	 *   - Check for "loop-back" attribute, e.g. filter uses a measure that loops back up the chain to changedatafilter, etc.
	 *
	 * - use node's existing parent relation as a guide to do the node-move
	 */
	protected boolean handleNodeMoveForHint(MapPhysicalNode node, MapExpression.ExecuteOnLocation nodeHint, ExecutionUnit exUnit, PushDirection pushDir, Map<MapPhysicalNode, Boolean> nodeHintHandledMap, List<RootIssue> issues) throws MappingException, AdapterException {
		// Now honor the hint for the node based on available current selections
		// When we move this node, we must reorder in the same manner as a flowrouter move when possible
		List<MapPhysicalNode> toBeMovedNodes = new ArrayList<MapPhysicalNode>();
		// Downstream neighbours in the same unit go along with the node when it cannot be
		// reordered past them, or when they carry the same hint. This keeps their relative order
		// after the move. Pinned nodes, nodes with a logical location and nodes already handled
		// stay behind.
		if (pushDir == PushDirection.DOWNSTREAM) {
			List<MapPhysicalNode> downstreamNodes = getDownstreamNodesWithinExUnit(node);
			for (MapPhysicalNode dsNode : downstreamNodes) {
				boolean addNode = false;
				// We will assume the same reorder logic as the pushDir as the flowrouter
				// So get the reorder logic smarts to decide if we can push past this comp.
				if ( ((dsNode.getExecuteOnHint() == MapExpression.ExecuteOnLocation.NO_HINT) && (!isReorderingAllowed(node.getLogicalComponent(), dsNode.getLogicalComponent(), pushDir))) || (dsNode.getExecuteOnHint() == nodeHint) ) {
					if ( (!dsNode.isFixedExecutionUnit()) && (dsNode.getLogicalLocation() == null) ) {
						if (!isNodeHintHandled(nodeHintHandledMap, dsNode)) addNode = true;
					}
				}
				if (addNode) toBeMovedNodes.add(dsNode);
			}
		}
		else if (pushDir == PushDirection.UPSTREAM) {
			List<MapPhysicalNode> upstreamNodes = getUpstreamNodesWithinExUnit(node);

			// If any node's attributes are not available to us, don't move
			List<MapPhysicalNode> nodeDependencies = getNodeDependencies(node);
			for (MapPhysicalNode nodeDep : nodeDependencies) {
				// A dependency that is not visible from the destination unit aborts the move
				// before anything is changed.
				if (!isNodeInScopeFromExUnit(nodeDep, exUnit)) return false;
			}

			// Does this node use attributes/expressions of more than one source?
			// In which case, you don't want to push to source unless the node is contained there as well
			List<ILocation> upstreamLocs = getAdapter().getUniqueExecutableLocations(node.getUpstreamSourceLocations(true));
			// Two or more distinct executable locations upstream means the node combines data from
			// several sources.
			boolean hasMultipleUpstreamLocs = (upstreamLocs.size() > 1);

			// Stop collecting at a shared upstream node when there is more than one upstream location
			for (MapPhysicalNode usNode : upstreamNodes) {
				boolean addNode = false;
				// In that case collection stops at the first shared upstream node. Pulling a node
				// that feeds several branches toward one source would take it away from the
				// others.
				if (hasMultipleUpstreamLocs && (usNode.getChildNodeCount() > 1)) break;

				// AP nodes are skipped, but collection continues past them.
				if (usNode.isAPNode()) continue;
				// We will assume the same reorder logic as the pushDir as the flowrouter
				// So get the reorder logic smarts to decide if we can push past this comp.
				if ( ((usNode.getExecuteOnHint() == MapExpression.ExecuteOnLocation.NO_HINT) && (!isReorderingAllowed(node.getLogicalComponent(), usNode.getLogicalComponent(), pushDir))) || (usNode.getExecuteOnHint() == nodeHint) ) {
					if ( (!usNode.isFixedExecutionUnit()) && (usNode.getLogicalLocation() == null) ) {
						if (!isNodeHintHandled(nodeHintHandledMap, usNode)) addNode = true;
					}
				}
				if (addNode) toBeMovedNodes.add(usNode);
			}
		}

		// Now do the actual move if we found any nodes to move (only up or down, doesn't matter which)
		List<RootIssue> nodeMoveIssues = new ArrayList<RootIssue>();
		// With no companions only the node itself is moved, through its own move routine.
		if (toBeMovedNodes.size() == 0) {
			boolean result = node.moveNode(exUnit, nodeMoveIssues);
			if (result) {
				node.setIsFixedByHint(true);
				// Recording the node here makes later hint handling leave it out of other nodes'
				// companion lists.
				nodeHintHandledMap.put(node, Boolean.TRUE);
			}
			// Move issues are passed to the caller whether or not the move succeeded.
			issues.addAll(nodeMoveIssues);
			return result;

		}

		// The node is added after its companions, and all of them are moved in one call.
		toBeMovedNodes.add(node);
		boolean result = moveNodes(toBeMovedNodes, exUnit, nodeMoveIssues);

    	// Nodes are marked as fixed by the hint and handled only when the whole group moved
    	// without errors.
    	if (result) {
    		for (MapPhysicalNode node2 : toBeMovedNodes) {
    			node2.setIsFixedByHint(true);
    			nodeHintHandledMap.put(node2, Boolean.TRUE);
    		}
    	}
    	issues.addAll(nodeMoveIssues);
		return result;
	}

	/**
	 * Find upstream dependent nodes that need to have their attributes published to us
	 */
	private List<MapPhysicalNode> getNodeDependencies(MapPhysicalNode node) throws MappingException, AdapterException {
		ContextualComponent ctxComp = node.getContextualComponent();
		List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
		// A node without a contextual component reports no dependencies, so this check never
		// blocks its move.
		if (ctxComp == null) return result;
		Stack<IMapSignatureOwnerHolder> rmcStack = ctxComp.getSignatureOwnerHolderStack();

		IMapComponent comp = ctxComp.getComponent();
		List<MapExpressionXRef> xrefs = comp.getExpressionReferences();
		List<IMapComponent> refComps = new ArrayList<IMapComponent>();
		for (MapExpressionXRef xref : xrefs) {
			// Every referenced attribute is cast to MapAttribute. References with no resolved
			// attribute are skipped.
			MapAttribute refAttr = (MapAttribute)xref.getReferencedAttribute();
			if (refAttr == null) continue;
			IMapComponent refComp = refAttr.getOwningComponent();
			// Each owning component is kept once, in first-seen order.
			if (!refComps.contains(refComp)) refComps.add(refComp);
		}
		for (IMapComponent refComp : refComps) {
			// Components are resolved against the signature-owner stack. A component with no
			// physical node there is left out.
			MapPhysicalNode refNode = findNode(refComp, rmcStack);
			if (refNode != null) result.add(refNode);
		}
		return result;
	}

	/**
	 * A node counts as in scope if it sits directly in the unit, or upstream within the scope of
	 * one of the unit's AP nodes. A null unit is never in scope.
	 */
	private boolean isNodeInScopeFromExUnit(MapPhysicalNode node, ExecutionUnit exUnit) throws MappingException {
		if (exUnit == null) return false;
		if (exUnit.getPhysicalNodes().contains(node)) return true;
		List<MapPhysicalNode> apNodes = exUnit.getAPNodes();
		for (MapPhysicalNode apNode : apNodes) {
			List<MapPhysicalNode> upstreamNodes = apNode.getAllInScopeUpstreamNodes();
			if (upstreamNodes.contains(node)) return true;
		}
		return false;
	}

	/**
	 * Transitively return downstream node connections within the same execution unit "scope"
	 */
	protected List<MapPhysicalNode> getDownstreamNodesWithinExUnit(MapPhysicalNode node) {
		// Traversal stops at the first node in another unit or with no unit. There is no visited
		// set, so a node reachable along two paths is listed once per path.
		List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

		ExecutionUnit nodeExUnit = node.getExecutionUnit();
		if (nodeExUnit == null) return result;
		List<MapPhysicalNode> downstreamConnectedNodes = node.getDownstreamConnectedNodes();
		for (MapPhysicalNode dscNode : downstreamConnectedNodes) {
			ExecutionUnit dsUnit = dscNode.getExecutionUnit();
			if ( (dsUnit != null) && (dsUnit.equals(nodeExUnit)) ) {
				result.add(dscNode);
				result.addAll(getDownstreamNodesWithinExUnit(dscNode));
			}
		}
		return result;
	}
	protected List<MapPhysicalNode> getUpstreamNodesWithinExUnit(MapPhysicalNode node) {
		return getUpstreamNodesWithinExUnit(node, new ArrayList<MapPhysicalNode>());
	}
	/**
	 * processedNodes stops re-descending into a node, but a node that feeds several processed
	 * nodes is still added once for each.
	 */
	private List<MapPhysicalNode> getUpstreamNodesWithinExUnit(MapPhysicalNode node, List<MapPhysicalNode> processedNodes) {
		List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

		ExecutionUnit nodeExUnit = node.getExecutionUnit();
		// A node with no unit yields an empty list and is not recorded as processed.
		if (nodeExUnit == null) return result;

		processedNodes.add(node);

		List<MapPhysicalNode> upstreamConnectedNodes = node.getUpstreamConnectedNodes();
		for (MapPhysicalNode uscNode : upstreamConnectedNodes) {
			ExecutionUnit dsUnit = uscNode.getExecutionUnit();
			if ( (dsUnit != null) && (dsUnit.equals(nodeExUnit)) ) {
				result.add(uscNode);
				if (!processedNodes.contains(uscNode)) result.addAll(getUpstreamNodesWithinExUnit(uscNode, processedNodes));
			}
		}
		return result;
	}

	/**
	 * Success means no error or fatal issue was reported, so warnings do not fail the move. With a
	 * null issues list the result is always true.
	 */
	public boolean moveNodes(List<MapPhysicalNode> nodes, ExecutionUnit exUnit, List<RootIssue> issues) {
		exUnit.addPhysicalNodes(nodes, true, issues);
		if (issues != null) return !RootIssue.isErrorOrFatal(issues);
		return true;
	}

}
