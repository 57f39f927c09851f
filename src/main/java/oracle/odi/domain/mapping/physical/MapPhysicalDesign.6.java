package oracle.odi.domain.mapping.physical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import javax.persistence.Entity;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey="MappingASTClass.MapPhysicalDesign")

public class MapPhysicalDesign extends PropertyOwner implements IMapPhysicalDesign, IOdiScenarioSource, IMapReferenceOwner {
    @Transient
    private Set<String> mRemovedNodeNames = new LinkedHashSet<String>();

    @Transient
    private boolean mHasFileSourceAndTargetStagingLocation = false;

    /**
     * Places a physical node into an execution unit, inserting staging and access point nodes
     * where data must move between execution units, then processes the node's children.
     */
    private MapPhysicalNode processNode(MapPhysicalNode physNode, ContextualComponentTreeNode componentTree, ExecutionUnit currentExUnit, MapPhysicalNode targetNode, ILocation stagingLoc, MapPhysicalNodeInfoList usedNodes, ExecutionUnitInfoList usedExecutionUnits, List<RootIssue> issues) throws MappingException, AdapterException {
        MapConnectorPoint connectorPoint = physNode.getLogicalConnectorPoint();
        IMapComponent component = physNode.getLogicalComponent();

        // collect the upstream source locations; a single common one makes this a source node
        List<ILocation> allNodeSourceLocs = physNode.getUpstreamSourceLocations(true);

        ILocation upstreamLogicalLoc = null;
        // The first location is the reference. Any location that differs in the execution context
        // clears the result and stops the scan.
        for (ILocation loc : allNodeSourceLocs) {
            if (upstreamLogicalLoc == null) {
                upstreamLogicalLoc = loc;
            } else if (!upstreamLogicalLoc.executableLocationEquals(loc, getExecutionContext())) {
                // no single source location
                upstreamLogicalLoc = null;
                break;
            }
        }
        // This is only true when there is a target and every upstream location resolves to one
        // executable location. An empty location list leaves the upstream location null, so the
        // flag is false.
        boolean nodeLocIsSourceLoc = targetNode != null && upstreamLogicalLoc != null;

        // execution unit and location of the target node
        ExecutionUnit targetExUnit = targetNode == null ? null : targetNode.getExecutionUnit();
        ILocation targetLocation = targetExUnit == null ? null : targetExUnit.getExecutionLocation();

        // determine if source and target are both file technologies
        ITechnology upstreamTechno = upstreamLogicalLoc == null ? null : upstreamLogicalLoc.getTechnology();
        ITechnology targetTechno = targetLocation == null ? null : targetLocation.getTechnology();
        // both must be file technologies executed over JDBC and be at different locations
        boolean sourceAndTargetAreFileTechno =
                upstreamTechno != null && upstreamTechno.isFileTechnology() &&
                        upstreamTechno.getExecutionChannel() == ITechnology.ExecutionChannel.JDBC &&
                        targetTechno != null && targetTechno.isFileTechnology() &&
                        targetTechno.getExecutionChannel() == ITechnology.ExecutionChannel.JDBC &&
                        !upstreamLogicalLoc.executableLocationEquals(targetLocation, null);

        if (sourceAndTargetAreFileTechno) {
          Collection<? extends IKnowledgeModule> matchingKms = getAdapter().findKMByDefaultTechnologyPair(IKnowledgeModule.KMType.LKM,
              getMapping().getProject().getCode(), upstreamTechno.getInternalName(), targetTechno.getInternalName());
          // The flag is true when no default LKM exists for the two file technologies; a null or
          // empty result counts as none. It is only written when both ends are file technologies
          // over JDBC, so otherwise it keeps its earlier value.
          mHasFileSourceAndTargetStagingLocation = matchingKms == null || matchingKms.size() <= 0;
      }

        // ----------
        // First, check to see if we need to insert a staging AP node for this node.
        // -----------
        ILocation nodeLocation = physNode.getLogicalLocation();
        ExecutionUnit targetNodeExUnit = targetNode==null?null:targetNode.getExecutionUnit();
        // A null staging location from the caller falls back to the preset one.
        ILocation presetStagingLoc = getPresetStagingLocation();
        if (stagingLoc == null && presetStagingLoc != null) {
            stagingLoc = presetStagingLoc;
        }

        ExecutionUnit presetStagingExUnit = getPresetStagingExecutionUnit();
        ExecutionUnit stagingExUnit = presetStagingExUnit;

        MapPhysicalNode fixedStagingNode = findFixedStagingAPNode(physNode, targetNode);
        if (fixedStagingNode != null && fixedStagingNode.isFixedByHint()) {
            ExecutionUnit fixedStagingNodeExUnit = fixedStagingNode.getExecutionUnit();
            // A hint-fixed staging node is kept only when it lives in the preset staging unit. A
            // node without a unit is dropped too.
            if (fixedStagingNodeExUnit == null || !fixedStagingNodeExUnit.equals(presetStagingExUnit)) {
                fixedStagingNode = null;
            }
        }
        boolean createStagingAPNodeForFixedAPNode = false;
        ExecutionUnit fixedAPNodeUnit = null;
        if (fixedStagingNode == null) {
            // check to see if this node is sharing execution unit with a fixed AP node
            ExecutionUnit srcUnit = physNode.getExecutionUnit();
            ExecutionUnit tgtUnit = targetNode == null ? null : targetNode.getExecutionUnit();
            MapPhysicalNode fixedAPNode = getFixedAPNodeForEUPair(srcUnit, tgtUnit);

            // A fixed access point node that is not hint-fixed, and sits outside the preset
            // staging unit, becomes the staging target. Its unit replaces the staging unit and
            // location, and its LKM is cleared.
            if (fixedAPNode != null && !fixedAPNode.isFixedByHint()) {
                fixedAPNodeUnit = fixedAPNode.getExecutionUnit();
                if (!fixedAPNodeUnit.equals(presetStagingExUnit)) {
                    createStagingAPNodeForFixedAPNode = true;
                    stagingLoc = fixedAPNode.getExecutionUnit().getExecutionLocation();
                    fixedAPNode.setLKM(null);
                    stagingExUnit = fixedAPNodeUnit;
                }
            }
        }

        boolean nodeIsStagingAPNode = physNode != null && physNode.equals(fixedStagingNode);

        // the node is user fixed to its current unit, a fixed staging unit or the preset staging unit
        ExecutionUnit nodeExUnit = physNode.getExecutionUnit();
        // A fixed node is expected to have an execution unit here.
        boolean nodeInStagingCond4 = physNode.isFixedExecutionUnit() &&
                (nodeExUnit.equals(currentExUnit) || isFixedStagingExecutionUnit(nodeExUnit) ||
                 nodeExUnit.equals(presetStagingExUnit));
        // the target is in a fixed staging unit or in the preset staging unit
        boolean targetInFixedStagingUnit =
                targetExUnit != null &&
                (isFixedStagingExecutionUnit(targetExUnit)||targetExUnit.equals(presetStagingExUnit));


        boolean presetStagingLocEqualsTargetLoc = stagingLoc != null && stagingLoc.executableLocationEquals(targetLocation, getExecutionContext());

        boolean nodeHasFixedLogicalLoc = nodeLocation != null;
        boolean targetTechnoIsCompatible =
                targetTechno != null && physNode.isValidNodeTechno(targetTechno, new ArrayList<RootIssue>());
        boolean presetStagingTechnoIsCompatible =
                presetStagingLoc != null && physNode.isValidNodeTechno(presetStagingLoc.getTechnology(), new ArrayList<RootIssue>());

        boolean doNotPushToSourceUnit = doNotPushToSourceUnit(physNode, componentTree, targetLocation, stagingLoc, upstreamLogicalLoc);

        // A node whose sources do not share one location goes to the preset staging unit. That
        // unit must be absent or upstream of the current unit, and the node must not be hinted to
        // the target.
        boolean pushMultiSourceNodeToPresetStagingUnit =
                // multi-source sourcenode and staging computed at node level
                !nodeHasFixedLogicalLoc && allNodeSourceLocs.size() > 1 && upstreamLogicalLoc == null &&
                presetStagingLoc != null && (
                    // preset staging unit not created yet, or upstream of the current unit
                    (presetStagingExUnit == null || (presetStagingExUnit != null && currentExUnit.isUpstream(presetStagingExUnit))) &&
                    physNode.getExecuteOnHint() != MapExpression.ExecuteOnLocation.TARGET &&
                    physNode.isValidNodeTechno(presetStagingLoc.getTechnology(), new ArrayList<RootIssue>()));
        // This reads as either a fixed location equal to the preset staging location, or no fixed
        // location with a staging reason and a compatible staging technology.
        boolean pushSingleSourceNodeToPresetStagingUnit =
                (nodeHasFixedLogicalLoc &&
                        nodeLocation.equals(presetStagingLoc)) ||
                (!nodeHasFixedLogicalLoc && presetStagingLoc != null &&
                        (// node has explicit hint to send to staging
                            physNode.getExecuteOnHint() == MapExpression.ExecuteOnLocation.STAGING ||
                            // any upstream source has explicit hint to send to staging,
                            // this allows for logical plugins such as filter and aggregate to execute on staging
                            upstreamSourceHasStagingHint(physNode, componentTree) ||
                            // source execution unit can not execute, target can not execute, preset staging unit can execute.
                            // this would allow filters and other nodes to run on staging.
                            (doNotPushToSourceUnit && !targetTechnoIsCompatible &&
                                    presetStagingTechnoIsCompatible)) &&
                                    physNode.isValidNodeTechno(presetStagingLoc.getTechnology(), new ArrayList<RootIssue>()));

        boolean pushNodeToPresetStagingUnit =
                pushMultiSourceNodeToPresetStagingUnit ||
                pushSingleSourceNodeToPresetStagingUnit;

        // Because && binds tighter than ||, the last group reads as: the fixed-AP case, or a
        // single-source node with a different preset staging location whose unit is not yet in the
        // current path.
        boolean createStagingAPNode =
            // node is not the staging access point node
            !nodeIsStagingAPNode && !doNotPushToSourceUnit &&
            // node can not be pushed to preset staging unit
            !pushNodeToPresetStagingUnit &&
            // the fixed staging AP node is not already used in the current target path
            (fixedStagingNode == null || !usedNodes.containsInCurrentTargetPath(fixedStagingNode)) &&
            // target is not fixed in a staging unit
            !(targetInFixedStagingUnit && targetNode.isFixedExecutionUnit()) &&
            // node is not fixed in a target unit or in a staging unit
            !nodeInStagingCond4 &&
            // condition is met
            (createStagingAPNodeForFixedAPNode ||
                nodeLocIsSourceLoc && presetStagingLoc != null &&
              // presetstagingLoc and upstream source loc different
              !presetStagingLoc.executableLocationEquals(upstreamLogicalLoc, getExecutionContext()) &&
              // the preset staging unit is not already used in the current target path
              (presetStagingExUnit == null || !usedExecutionUnits.containsInCurrentTargetPath(presetStagingExUnit)));

        // create new execution unit and AP node for path
        MapPhysicalNode stagingAPNode = fixedStagingNode;
        boolean createdNewAPNode = false;

        if (createStagingAPNode) {
            // create access point node, set accesspoint properties
            if (nodeLocIsSourceLoc && presetStagingLoc != null) {
                // When the preset staging unit does not exist yet, it is created here and there is
                // no access point node to reuse. Otherwise an existing access point node in it is
                // looked up.
                if (presetStagingExUnit == null) {
                    presetStagingExUnit = createExecutionUnit(stagingLoc);
                    usedExecutionUnits.add(new ExecutionUnitInfo(presetStagingExUnit));
                } else {
                    stagingAPNode = findExistingAPNode(physNode, presetStagingExUnit);
                }
            } else {
                stagingAPNode = findExistingAPNode(physNode, stagingExUnit);
            }

            IMapSignatureOwnerHolder parentRMC = physNode.getSignatureOwnerHolder();
            MapConnectorPoint apReferenceConnectorPoint = getAPReferenceConnectorPoint(physNode, targetNode, parentRMC);
            // An existing node is reused only when it refers to the same connector point this node
            // would reference; otherwise a new one is made.
            if (stagingAPNode != null && (stagingAPNode.getLogicalConnectorPoint() == null ||
                    !stagingAPNode.getLogicalConnectorPoint().equals(apReferenceConnectorPoint))) {
                stagingAPNode = null;
            }
            Stack<IMapSignatureOwnerHolder> RMCStack = getSignatureOwnerHolderStack(componentTree.getRMCStack(), physNode.getSignatureOwnerHolder());
            ContextualComponent apCtxComp = new ContextualComponent(apReferenceConnectorPoint, RMCStack);
            ContextualComponentTreeNode apCtxCompTreeNode = new ContextualComponentTreeNode(apCtxComp);

            if (stagingAPNode == null) {
                stagingAPNode = new MapPhysicalNode(this, apCtxCompTreeNode, targetNode, MapPhysicalNode.PhysicalNodeType.AP);
                createdNewAPNode = true;
                String stagingLocName = null;
                if (stagingLoc != null) {
                    stagingLocName = stagingLoc.getName();
                }
                if (stagingLocName == null && presetStagingExUnit != null) {
                    stagingLocName = presetStagingExUnit.getName();
                }
                // This is the base name when no name is known or the location is UNKNOWN_LOCATION.
                // For example, "EX_UNIT" gives "EX_UNIT_STAGING_NODE", made unique.
                if (stagingLocName == null || stagingLoc == UNKNOWN_LOCATION) {
                    stagingLocName =  "EX_UNIT";
                }
                // create a base name to generate a unique node name from. ID may be null for now because the node is being
                // created.
                stagingAPNode.setName(generateUniqueNodeName(stagingLocName + "_STAGING_NODE", stagingAPNode.getBigNumericId()));
                // New staging nodes are pinned, so later passes do not move them out of their
                // unit.
                stagingAPNode.setIsFixedExecutionUnit(true);

                if (nodeLocIsSourceLoc && presetStagingLoc != null) {
                    presetStagingExUnit.internalAddPhysicalNode(stagingAPNode);
                    stagingAPNode.setIsFixedByHint(true);
                    usedExecutionUnits.add(new ExecutionUnitInfo(presetStagingExUnit));
                }
                else if (fixedAPNodeUnit != null) {
                    fixedAPNodeUnit.internalAddPhysicalNode(stagingAPNode);
                    usedExecutionUnits.add(new ExecutionUnitInfo(fixedAPNodeUnit));
                } else {
                    fixedAPNodeUnit = createExecutionUnit(null);
                    fixedAPNodeUnit.internalAddPhysicalNode(stagingAPNode);
                    usedExecutionUnits.add(new ExecutionUnitInfo(fixedAPNodeUnit));
                }
            } else {
                stagingAPNode.setContextualComponentTreeNode(apCtxCompTreeNode);
            }
        }

        ExecutionUnit stagingAPNodeExUnit = stagingAPNode==null?null:stagingAPNode.getExecutionUnit();
        boolean stagingAPNodeIsInStageOnlyExUnit =
                stagingAPNode != null && isStageOnlyExecutionUnit(stagingAPNodeExUnit);
        if (stagingAPNode != null &&
                (stagingAPNodeIsInStageOnlyExUnit || createdNewAPNode) &&
                !nodeIsStagingAPNode && !targetInFixedStagingUnit && !nodeInStagingCond4) {
            // re-process the staging node in the staging ex unit.
            // This is important for setting the upstream EU and creating the staging path nodes if necessary.
            ContextualComponentTreeNode dummyCompTreeNode = new ContextualComponentTreeNode(new ContextualComponent((IMapComponent)null, componentTree.getRMCStack()));
            // add component tree as child of this dummy node to make recursion work correctly.
            dummyCompTreeNode.addChild(componentTree);

            // The staging node takes this node's place in the used set, and this node is detached
            // from the target. The recursion then re-attaches the node under the staging node.
            usedNodes.add(new MapPhysicalNodeInfo(stagingAPNode));
            usedNodes.remove(physNode);
            targetNode.removeChildNode(physNode);
            processNode(stagingAPNode, dummyCompTreeNode, currentExUnit, targetNode, stagingLoc, usedNodes, usedExecutionUnits, issues);
            if (createdNewAPNode) {
                // The LKM is chosen between this node's unit and the staging unit after the
                // recursive call has placed the staging node.
                setNewAPNodeLKM(stagingAPNode, physNode.getExecutionUnit(), stagingExUnit);
            }
            // The staging node is returned instead of this node. This tells the caller that the
            // node now hangs below a staging access point.
            return stagingAPNode;
        }

    // -------
    // Assign source node to source location if it was present,
    // or figure out assign source node to a non-source execution unit
    // later based on the downstream target node.
    // -------
        if (upstreamLogicalLoc == null) {
            // If the sources disagree but the preset staging location is among them, staging is
            // treated as the upstream location. This runs after the source-node flag was computed,
            // so that flag is unchanged.
            List<ILocation> sourceLocs = physNode.getUpstreamSourceLocations(false);
            if (presetStagingLoc != null && sourceLocs.contains(presetStagingLoc)) {
                upstreamLogicalLoc = presetStagingLoc;
            }
        }


        if (currentExUnit == null) {
            currentExUnit = physNode.getExecutionUnit();
            if (currentExUnit == null && nodeLocation != null) {
                    // find existing
                    ExecutionUnit locExUnit = getExecutionUnitForLoc(nodeLocation, physNode);
                    currentExUnit = locExUnit;
            }
        }

        boolean exUnitAssigned = false;

        // A fixed unit overrides every later assignment branch below.
        if (physNode.isFixedExecutionUnit()) {
            currentExUnit = physNode.getExecutionUnit();
            exUnitAssigned = true;
        }

        // ------
        // check that current execution unit location is compatible
        // with this node's location
        // ------

        if (physNode.isFixedExecutionUnit() && nodeLocation != null) {
            // A unit without a location takes the node's location. A different location is
            // rejected with an exception, using strict equality rather than executable
            // equivalence.
            if (currentExUnit != null && currentExUnit.getLocation() == null) {
                currentExUnit.internalSetLocation(nodeLocation, false);
            } else if (currentExUnit != null && currentExUnit.getLocation() != null &&
                       !currentExUnit.getLocation().equals(nodeLocation)) {
                throw new MapPhysicalException("Node has been explicitly moved to an incompatible execution unit: " +
                    physNode.getFullName() + ".  A fix is to clear out the IS_FIXED (" +
                    MappingUtils.getTranslatedString("MapPhysicalNode.isFixedExecutionUnit")+ ") property of the node.");
            }
        }

        // special post stage condition
        if (!exUnitAssigned &&
            nodeLocIsSourceLoc && presetStagingLocEqualsTargetLoc &&
            stagingLoc.executableLocationEquals(upstreamLogicalLoc, getExecutionContext()) &&
            targetExUnit != null && targetExUnit.getTargetExecutionUnits().size() == 0) {
            if (physNode.getExecutionUnit() != null && !physNode.getExecutionUnit().equals(targetExUnit)) {
                currentExUnit = presetStagingExUnit;
            } else {
                currentExUnit = createExecutionUnit(upstreamLogicalLoc);
                presetStagingExUnit = currentExUnit;
            }
        }


        if (!exUnitAssigned && physNode.isReferenceNode()) {
            // reference node stays in its own unit, if it has one
            ExecutionUnit execUnit = null;
            execUnit = physNode.getExecutionUnit();
            if (execUnit != null) {
                currentExUnit = execUnit;
                exUnitAssigned = true;
            }
        }


        if (!exUnitAssigned) {
            if (nodeLocation != null) {
                ExecutionUnit execUnit = null;
                // The current unit is reused when it runs at the same executable location, which
                // avoids an extra unit per node.
                if (currentExUnit != null && nodeLocation.executableLocationEquals(currentExUnit.getLocation(), getExecutionContext())) {
                    execUnit = currentExUnit;
                } else {
                    execUnit = getExecutionUnitForLoc(nodeLocation, physNode);
                }
                if (execUnit != null) {
                    currentExUnit = execUnit;
                    currentExUnit.internalAddPhysicalNode(physNode);
                    exUnitAssigned = true;
                    ILocation newExUnitLoc = nodeLocation;
                    // When the node location is equivalent to staging, the unit records the
                    // staging location object instead.
                    if (nodeLocation != null && stagingLoc != null && nodeLocation.executableLocationEquals(stagingLoc, getExecutionContext())) {
                        newExUnitLoc = stagingLoc;
                        if (!newExUnitLoc.equals(nodeLocation)) {
                            currentExUnit.internalSetLocation(newExUnitLoc);
                        }
                    }
                }
            } else if (!exUnitAssigned && pushNodeToPresetStagingUnit) {
                if (presetStagingExUnit == null) {
                    presetStagingExUnit = createExecutionUnit(stagingLoc);
                    usedExecutionUnits.add(new ExecutionUnitInfo(presetStagingExUnit));
                }
                presetStagingExUnit.internalAddPhysicalNode(physNode);
                currentExUnit = presetStagingExUnit;
                exUnitAssigned = true;
            } else if (!exUnitAssigned && doNotPushToSourceUnit) {
                ExecutionUnit exUnit = null;

                // The staging unit is used when its location is unset or compatible with the node,
                // and the node is not hinted to the target. Otherwise the node stays in the
                // current unit.
                if (presetStagingExUnit != null && // node is valid on staging unit
                        (presetStagingExUnit.getLocation() == null ||
                         physNode.isValidNodeTechno(presetStagingExUnit.getLocation().getTechnology(), new ArrayList<RootIssue>())) &&
                         physNode.getExecuteOnHint() != MapExpression.ExecuteOnLocation.TARGET) {
                    exUnit = presetStagingExUnit;
                } else {
                    exUnit = currentExUnit;
                }
                currentExUnit = exUnit;
                currentExUnit.internalAddPhysicalNode(physNode);
                exUnitAssigned = true;
            } else if (!exUnitAssigned && upstreamLogicalLoc != null) {
                // use the source location
                nodeLocation = upstreamLogicalLoc;
                ExecutionUnit execUnit = null;

                if (currentExUnit != null &&
                        upstreamLogicalLoc.executableLocationEquals(currentExUnit.getLocation(), getExecutionContext())) {
                    // If an output point of the same component is already on the preset staging unit,
                    // this node goes to the staging unit as well, so that several targets fed
                    // by the same component are all loaded from staging.
                    boolean isMultiTargetSiblingOnStaging = false;
                    if (presetStagingExUnit != null && connectorPoint.isOutputPoint()) {
                        for (MapPhysicalNode node : presetStagingExUnit.getPhysicalNodes()) {
                            MapConnectorPoint cp = node.getLogicalConnectorPoint();
                            if (cp != null && cp.isOutputPoint() && cp.getOwner().equals(component)) {
                                isMultiTargetSiblingOnStaging = true;
                                break;
                            }
                        }
                    }
                    if (isMultiTargetSiblingOnStaging) {
                        execUnit = presetStagingExUnit;
                    } else {
                        execUnit = currentExUnit;
                    }
                } else {
                    execUnit = getExecutionUnitForLoc(nodeLocation, physNode);
                }
                if (execUnit != null) {
                    currentExUnit = execUnit;
                    currentExUnit.internalAddPhysicalNode(physNode);
                    exUnitAssigned = true;
                }
            } else if (currentExUnit != null) {
                currentExUnit.internalAddPhysicalNode(physNode);
                exUnitAssigned = true;
            }

            if (!exUnitAssigned) {
                ILocation newExUnitLoc = nodeLocation;
                if (nodeLocation != null && stagingLoc != null && nodeLocation.executableLocationEquals(stagingLoc, getExecutionContext())) {
                    newExUnitLoc = stagingLoc;
                }

          // an unconnected component joins the first used execution unit
          if (component != null
              && component.getDownstreamConnectedLeafComponents().size() == 0
              && component.getUpstreamConnectedLeafComponents().size() == 0 && usedExecutionUnits.size() > 0) {
            // An unconnected component joins the first used unit rather than getting a unit of its
            // own.
            currentExUnit = ((ExecutionUnitInfo) usedExecutionUnits.get(0)).unit;
            exUnitAssigned = true;
          }
          if (!exUnitAssigned) {
            currentExUnit = createExecutionUnit(newExUnitLoc);
          }

          // Units created here are registered before the node is added to them.
          addExecutionUnitToExUnitMap(currentExUnit);
          currentExUnit.internalAddPhysicalNode(physNode);
          exUnitAssigned = true;
        }
      }

      ExecutionUnit currentNodeExUnit = physNode.getExecutionUnit();
      // Every branch above assigns a unit, so a null here means a broken placement.
      if (currentNodeExUnit == null) {
        // shouldn't happen
        throw new MapPhysicalException("MapPhysicalDesign.NoExecutionUnitError", physNode.getName());
      }
      // This is checked before the add below, so it tells whether an earlier node already used
      // this unit.
      boolean isUsedExUnit = usedExecutionUnits.contains(currentNodeExUnit);
      usedExecutionUnits.add(new ExecutionUnitInfo(currentNodeExUnit));

      boolean isTargetStagingAPNode = targetNode != null && targetNode.isAPNode() && targetNode.isFixedExecutionUnit();

      // An access point is only needed when the node ends in a different unit than a non-AP target
      // and is not itself an AP reference.
      if (targetNode != null && !targetNode.isAPNode() && !isTargetStagingAPNode && !currentNodeExUnit.equals(targetNodeExUnit)
          && !physNode.isAPReferenceNode()) {
        // check if the execution unit for this node is compatible with this node
        if (isUsedExUnit && !isValidExUnitForNode(physNode, currentNodeExUnit)) {
          // if not, try to find a valid one for this node or create a new one
          ILocation currentExUnitLocation = currentNodeExUnit.getLocation();
          ExecutionUnit newNodeUnit = findValidExUnitForNode(physNode, currentExUnitLocation);
          if (newNodeUnit == null) {
            newNodeUnit = createExecutionUnit(currentExUnitLocation);
          }
          usedExecutionUnits.add(new ExecutionUnitInfo(newNodeUnit));
          addExecutionUnitToExUnitMap(newNodeUnit);
          newNodeUnit.internalAddPhysicalNode(physNode);
          currentExUnit = newNodeUnit;
        }
        // reuse an existing AP node between the two units, or create a new one
        MapPhysicalNode.PhysicalNodeType nodeType = MapPhysicalNode.PhysicalNodeType.AP;
        boolean isTAPNode = false;
        if (currentNodeExUnit.isTAPUnit() || targetNodeExUnit.isTAPUnit()) {
          isTAPNode = true;
        }

        MapPhysicalNode apNode;
        // The staging node serves as the access point only when it already sits in the target's
        // unit and this node is not an access point itself.
        if (physNode.isAPNode() || stagingAPNode == null || !stagingAPNode.getExecutionUnit().equals(targetNodeExUnit)) {
          apNode = findExistingAPNode(physNode, targetNodeExUnit);
        } else {
          // use the staging node instead
          apNode = stagingAPNode;
        }

        IMapSignatureOwnerHolder parentRMC = physNode.getSignatureOwnerHolder();
        Stack<IMapSignatureOwnerHolder> RMCStack =
            getSignatureOwnerHolderStack(componentTree.getRMCStack(), parentRMC);
        MapConnectorPoint apReferenceConnectorPoint =
            getAPReferenceConnectorPoint(physNode, targetNode, parentRMC);
        ContextualComponent apCtxComp = new ContextualComponent(apReferenceConnectorPoint, RMCStack);

        ContextualComponentTreeNode apCtxCompTreeNode = new ContextualComponentTreeNode(apCtxComp);
        createdNewAPNode = false;


        if (apNode != null) {
          apNode.setLogicalComponent(this, apCtxCompTreeNode);
          // This is a placeholder from the hash code, e.g. hash 0x1a2b gives "TMP_1A2B_AP". The
          // name is only replaced when the node has no id yet.
          String tempName = "TMP_" + Integer.toHexString(apNode.hashCode()).toUpperCase() + "_AP";

          String originalName = apNode.getName();

          if (apNode.getBigNumericId() == null)
            apNode.setName(tempName);
          apNode.setStageTableName(tempName);
          MapPhysicalNode node = apNode;
          apNode.setName(MapPhysicalNode.getNodeName(this, apNode.getBigNumericId(), apNode.getNodeType(), apCtxComp));
          // set again to serialize name changes
          apNode.setStageTableName(apNode.generateStageTableName());

          String newName = apNode.getName();
          // A persisted node whose new name no longer starts with the old one has its old name
          // recorded as removed.
          if (apNode.getBigNumericId() != null && !newName.startsWith(originalName)) {
            // a name change has been made
            mRemovedNodeNames.add(originalName);
          }
          // A reference node whose access point already feeds another parent is redirected to that
          // access point and re-attached under the target.
          if (physNode.isReferenceNode() && apNode.getParentNode() != null && !apNode.getParentNode().equals(targetNode)) {
            physNode.setReferencedNode(apNode);
            targetNode.addChildNode(physNode);
          }

          // An access point not yet used in this pass is cut from its old parent and children
          // before it is reused.
          if (!usedNodes.contains(apNode)) {
            MapPhysicalNode existingNodeParent = apNode.getParentNode();
            // for nodes not used yet, disconnect them from their parent and children
            if (existingNodeParent != null) {
              existingNodeParent.removeChildNode(apNode);
            }
            apNode.removeAllChildNodes();
          }

          apNode.setContextualComponentTreeNode(apCtxCompTreeNode);
        } else {
          boolean isFixedStagingExUnit = isFixedStagingExecutionUnit(targetNodeExUnit);

          apNode = new MapPhysicalNode(this, apCtxCompTreeNode, targetNode, nodeType);

          createdNewAPNode = true;
          targetNodeExUnit.internalAddPhysicalNode(apNode);

          // An access point created in the preset staging unit counts as placed by hint.
          if (targetNodeExUnit.equals(presetStagingExUnit)) {
            apNode.setIsFixedByHint(true);
          }

          // leave this as last
          if (isFixedStagingExUnit || targetNodeExUnit.equals(presetStagingExUnit)) {
            apNode.setIsFixedExecutionUnit(true);
          }
        }

        // put the AP node between the target and this node; if the AP node already feeds
        // another used target, a reference to it is used instead
        MapPhysicalNode existingAPNodeTarget = apNode.getParentNode();
        // This is skipped when this node is a reference already pointing at the access point,
        // since it was linked above.
        if ((!physNode.isReferenceNode() || !physNode.getReferencedNode().equals(apNode))) {
          // An access point that already feeds another used target is not moved. A reference node
          // to it, named with a "_REF" suffix, is inserted instead.
          if (!createdNewAPNode && existingAPNodeTarget != null && usedNodes.contains(existingAPNodeTarget) &&
                  !existingAPNodeTarget.equals(targetNode)) {
            String apRefNodeBaseName = apNode.getName() + "_REF";
            apNode = new MapPhysicalNode(this, apCtxCompTreeNode, targetNode, apNode);
            String apRefNodeName = generateUniqueNodeName(apRefNodeBaseName, apNode.getBigNumericId());
            apNode.setName(apRefNodeName);

            targetNode.removeChildNode(physNode);
            targetNode.addChildNode(apNode);
            apNode.addChildNode(physNode);
          } else {
            targetNode.removeChildNode(physNode);
            targetNode.addChildNode(apNode);
            apNode.addChildNode(physNode);
          }
        }

        // Only new access points get an LKM, chosen between this node's unit and the target's
        // unit. Reused ones keep theirs.
        if (createdNewAPNode)
          setNewAPNodeLKM(apNode, currentNodeExUnit, targetNodeExUnit);

        usedNodes.add(new MapPhysicalNodeInfo(apNode));
      }

      // children of reference nodes are not processed here
      if (physNode.getNodeType() != MapPhysicalNode.PhysicalNodeType.REFERENCE) {
        for (ContextualComponentTreeNode compTreeChild : componentTree.getChildren()) {
          // Children are placed with this node as their target and its unit as the current unit.
          processComponentTree(compTreeChild, currentExUnit, physNode, stagingLoc, usedNodes, usedExecutionUnits, issues);
        }
      }

      return physNode;
    }

    // --------------------
    // end processNode
    // --------------------

    private static class ExecutionUnitInfo {
      /**
       * Equality and hashing use only the unit, so infos for the same unit count as duplicates
       * whatever their path flag.
       */
      public ExecutionUnit unit;
      public boolean usedInCurrentTargetPath = false;

      /**
       * New infos always start as used in the current target path.
       */
      public ExecutionUnitInfo(ExecutionUnit unit) {
        this.unit = unit;
        usedInCurrentTargetPath = true;
      }

      @Override
      public boolean equals(Object obj) {
        if (obj == null) {
          return false;
        }
        if (obj instanceof ExecutionUnitInfo) {
          ExecutionUnitInfo otherInfo = (ExecutionUnitInfo)obj;
          return unit.equals(otherInfo.unit);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (unit == null) {
          return 0;
        }
        return unit.hashCode();
      }
    }

    private static class MapPhysicalNodeInfo {
      /**
       * Equality and hashing use only the node, so the path flag plays no part in lookups.
       */
      public MapPhysicalNode node;
      public boolean usedInCurrentTargetPath = false;

      public MapPhysicalNodeInfo(MapPhysicalNode node) {
        this.node = node;
        usedInCurrentTargetPath = true;
      }

      @Override
      public boolean equals(Object obj) {
        if (obj == null) {
          return false;
        }
        if (obj instanceof MapPhysicalNodeInfo) {
          MapPhysicalNodeInfo otherInfo = (MapPhysicalNodeInfo)obj;
          return node.equals(otherInfo.node);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (node == null) {
          return 0;
        }
        return node.hashCode();
      }
    }

}
