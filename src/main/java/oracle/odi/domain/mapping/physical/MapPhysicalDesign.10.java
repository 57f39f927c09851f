package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression.ExecuteOnLocation;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign extends PropertyOwner
    implements IMapPhysicalDesign, IOdiScenarioSource, IMapReferenceOwner {
  /**
   * Only SOURCE, STAGING and TARGET can match a hint directly. The *_STAGING values are treated
   * like their non-staging side when choosing a branch in handleExpressionHints.
   */
  public enum ExecutionLocationType {
    UNKNOWN,
    SOURCE,
    STAGING,
    TARGET,
    SOURCE_STAGING,
    TARGET_STAGING
  }

  /**
   * For each pushable expression of the node, a fixed execute-on location is applied first; only
   * if that does not apply or finds no allowed unit is the SOURCE/STAGING/TARGET hint handled
   * relative to the node location. Each expression is pushed to at most one unit: the first
   * candidate that isPushToAllowed accepts wins, and if none accepts, the expression stays where
   * it is.
   */
  protected void handleExpressionHints(
      MapPhysicalNode node,
      ExecutionUnitGraph exUnitGraph,
      ExecutionLocationType nodeLocType,
      ExecutionUnitGraphNode currentEUGNode)
      throws MappingException, AdapterException {
    JAVA_LOGGER.fine("Handle expression hint for " + node.getFullName());

    // The fixed hints are not applicable when there is no EU
    if (currentEUGNode == null) {
      // Returning here leaves the handled hint of every expression unset.
      return;
    }

    List<ExecutionUnitGraphNode> tgtEUGNodes = exUnitGraph.getTargets(currentEUGNode);
    List<ExecutionUnitGraphNode> srcEUGNodes = exUnitGraph.getSources(currentEUGNode);

    /*
     * Now we need to take into account the execution location HINTS.
     * Possible combinations:
     * 
     * 1. Node location SOURCE hint TARGET Then can never execute on SOURCE.
     * It needs to be pushed to the TARGET hence move expression to downstream EU
     * 
     * 2. Node location SOURCE hint STAGING Then need to make sure that expression is
     * executed on upstream EU.
     * 
     * 3. Node location TARGET hint SOURCE Then can never execute on TARGET.
     * It needs to be pushed to the SOURCE hence move expression to upstream EU
     * 
     * 4. Node location TARGET hint STAGING Then need to make sure that expression is
     * executed on downstream EU only if STAGING EU is not already at TARGET EU.
     * 
     * 5. Node location STAGING hint TARGET Then can never execute on STAGING.
     * It needs to be pushed to the TARGET hence move node to downstream EU
     * 
     * 6. Node location STAGING hint SOURCE Then can never execute on STAGING.
     * It needs to be pushed to the SOURCE hence move node to upstream EU
     * 
     * Now that we have a matrix of possible bad combinations, we can address
     * each bad combination on a case by case basis. 
     */

    List<MapPhysicalExpression> physExprs = node.getAllPushablePhysicalExpressions();

    // Check for MapPhysicalExpression's that should be executed on a fixed location. 
    boolean pushAllowed = false;
    for (MapPhysicalExpression physExpr : physExprs) {
      // First check to see that the fixed expression is pushed to a fixed location
      // In the fixed hint it is possible to reference any table on that data server.
      // We only try to match up to the location. Later on the match to the EU is done.

      // Set the handled hint from the logical expression.
      ExecuteOnLocation hint = physExpr.getRefLogicalExpression().getExecuteOnHint();
      // The handled hint is recorded for every expression, including those skipped below.
      physExpr.setHandledHint(hint);

      // Expressions pushed by other rules are left alone. Only unpushed expressions and those
      // pushed by a hint are reconsidered, so hint pushes can be redone on each call.
      if (physExpr.isPushed() && !physExpr.isPushedDueToHint()) {
        // The expression is pushed but not because of the execute hint
        // Continue to the next expression in that case
        continue;
      }

      if (physExpr.isPushedFromOtherNode()) {
        // The expression is from another node so we need to continue it also
        continue;
      }

      // Get the location of the physical expression
      ExecutionLocationType exprLoc = getExecutionLocationType(physExpr.getCurrentExecutionUnit(), exUnitGraph);

      // exprLoc above is taken from the current execution unit before any restore below. The hint
      // match test therefore compares against where the expression is now, which may be a
      // hint-pushed location.
      ILogicalSchema fixedExprLogicalSchema = physExpr.getRefLogicalExpression().getExecuteOnLocation();
      ILocation fixedExprLoc = null;

      if (fixedExprLogicalSchema != null) {
        fixedExprLoc = getAdapter().getLocationAdapter(fixedExprLogicalSchema, getExecutionContext());
      }

      if (fixedExprLoc != null) {
        boolean fixedPushDone = false;

        ILocation currentExprLoc = physExpr.getCurrentExecutionUnit().getExecutionLocation();
        // When the expression already runs at the fixed location, it is left as is and no other
        // hint is considered for it.
        if (currentExprLoc.executableLocationEquals(fixedExprLoc, getExecutionContext())) {
          continue;
        }

        // The units are tried in the order this set returns them. If no unit allows the push,
        // fixedPushDone stays false and the ordinary hint handling below still runs for this
        // expression.
        Set<ExecutionUnit> pushToUnits = getExecutionUnitsForLoc(fixedExprLoc);
        for (ExecutionUnit pushToUnit : pushToUnits) {
          pushAllowed = physExpr.isPushToAllowed(pushToUnit);
          if (!pushAllowed) {
            continue;
          }

          JAVA_LOGGER.fine(
              "Pushing expression "
                  + physExpr.getRefText()
                  + " of "
                  + physExpr.getOwningNode().getName()
                  + " to "
                  + pushToUnit.getName());
          physExpr.pushTo(pushToUnit);
          physExpr.setIsPushedDueToHint(true);
          JAVA_LOGGER.fine(
              "Physical expression moved according to fixed location hint: "
                  + node.getName()
                  + ", expr="
                  + physExpr.getRefText());

          // Switch to the next expression because this one is fixed
          fixedPushDone = true;
          break;
        }

        // Do not handle other hints if we had a fixed push
        if (fixedPushDone) {
          continue;
        }
      }

      // Handle No Hint by restoring pushed expressions to original location.
      // Handle just in case any rules have updated the expressions already.
      if (hint.equals(ExecuteOnLocation.NO_HINT)) {
        // Restore the expression if it has been pushed already
        if (physExpr.isPushedDueToHint()) {
          // Only pushes made by a hint are undone; a push made by another rule is kept.
          physExpr.restoreExpression();
        }
        continue; // No need to do other hints
      }

      // Check if the expression actually matches the hint. If so then no need to
      // process;
      if (expressionHintMatchesLocation(hint, exprLoc)) {
        // Only the plain SOURCE, STAGING and TARGET locations can match. UNKNOWN and the compound
        // *_STAGING locations always go on to the handling below.
        continue;
      }

      // Before any hints are done the expression is restored to its derived
      // location.
      // This is done to prevent winding up with the expression in a location we
      // don't intend
      // Particularly because hints are based on where the SOURCE/STAGING/TARGET sets
      // are.
      if (physExpr.isPushed()) {
        // Every hint branch below starts from the derived location. If the node location is
        // UNKNOWN, or no branch fits the hint (for example a STAGING hint on a SOURCE_STAGING or
        // TARGET_STAGING node), the expression is left at this restored location.
        physExpr.restoreExpression();
      }

      /****************** NODE LOCATION SOURCE **********************************************/
      if (nodeLocType.equals(ExecutionLocationType.SOURCE)
          || nodeLocType.equals(ExecutionLocationType.SOURCE_STAGING)
      ) {

        if (hint.equals(ExecuteOnLocation.TARGET)) {
          for (ExecutionUnitGraphNode tgtEUGNode : tgtEUGNodes) {

            pushAllowed = physExpr.isPushToAllowed(tgtEUGNode.getExecutionUnit());
            if (!pushAllowed) {
              continue;
            }

            JAVA_LOGGER.fine(
                "Pushing expression "
                    + physExpr.getRefText()
                    + " of "
                    + physExpr.getOwningNode().getName()
                    + " to "
                    + tgtEUGNode.getExecutionUnit().getName());
            physExpr.pushTo(tgtEUGNode.getExecutionUnit());
            physExpr.setIsPushedDueToHint(true);
            JAVA_LOGGER.fine(
                "Physical expression moved according to TARGET hint: "
                    + node.getName()
                    + ", expr="
                    + physExpr.getRefText());

            // Break out of target EU loop if push was done
            break;
          }
        } else if (nodeLocType.equals(ExecutionLocationType.SOURCE)
            && hint.equals(ExecuteOnLocation.STAGING)) {
          // Push to a parent EU so that the expression is executed on STAGING as
          // requested by the hint
          List<ExecutionUnitGraphNode> parentNodes = currentEUGNode.getParents();
          // For a SOURCE node with a STAGING hint, candidates are the parents of the current graph
          // node, not the target list used for the TARGET hint.
          for (ExecutionUnitGraphNode parentEUGNode : parentNodes) {
            pushAllowed = physExpr.isPushToAllowed(parentEUGNode.getExecutionUnit());
            if (!pushAllowed) {
              continue;
            }

            JAVA_LOGGER.fine(
                "Pushing expression "
                    + physExpr.getRefText()
                    + " of "
                    + physExpr.getOwningNode().getName()
                    + " to "
                    + parentEUGNode.getExecutionUnit().getName());
            physExpr.pushTo(parentEUGNode.getExecutionUnit());
            physExpr.setIsPushedDueToHint(true);
            JAVA_LOGGER.fine(
                "Physical expression moved according to STAGING hint: "
                    + node.getName()
                    + ", expr="
                    + physExpr.getRefText());

            // Break out of parent EU loop if push was done
            break;
          }
        }
        // Otherwise the expression stays with the current node

        /****************** NODE LOCATION TARGET **********************************************/
      } else if (nodeLocType.equals(ExecutionLocationType.TARGET)
          || nodeLocType.equals(ExecutionLocationType.TARGET_STAGING)) {

        // TARGET and TARGET_STAGING nodes both move a SOURCE hint upstream, but only a plain
        // TARGET node acts on a STAGING hint.
        if (hint.equals(ExecuteOnLocation.SOURCE)) {
          for (ExecutionUnitGraphNode srcEUGNode : srcEUGNodes) {
            pushAllowed = physExpr.isPushToAllowed(srcEUGNode.getExecutionUnit());
            if (!pushAllowed) {
              continue;
            }

            JAVA_LOGGER.fine(
                "Pushing expression "
                    + physExpr.getRefText()
                    + " of "
                    + physExpr.getOwningNode().getName()
                    + " to "
                    + srcEUGNode.getExecutionUnit().getName());
            physExpr.pushTo(srcEUGNode.getExecutionUnit());
            physExpr.setIsPushedDueToHint(true);
            JAVA_LOGGER.fine(
                "Physical expression moved according to TARGET hint: "
                    + node.getName()
                    + ", expr="
                    + physExpr.getRefText());

            // Break out of source EU loop if push was done
            break;
          }
        } else if (nodeLocType.equals(ExecutionLocationType.TARGET)
            && hint.equals(ExecuteOnLocation.STAGING)) {
          // We only push to the downstream EU if the STAGING is not same as TARGET location
          if (!isStagingDifferentFromTarget(node, exUnitGraph)) {
            // When staging and target coincide, the expression stays at its restored location.
            JAVA_LOGGER.info(
                "STAGING is same as TARGET. Physical expression not moved according to STAGING hint: "
                    + node.getName()
                    + ", expr="
                    + physExpr.getRefText());

            // No need to push the expression since the hint is already merged with TARGET
          } else {
            // We need to get the children of the current node to make sure expression is
            // executed downstream
            List<ExecutionUnitGraphNode> childNodes = currentEUGNode.getChildren();
            for (ExecutionUnitGraphNode childEUGNode : childNodes) {
              pushAllowed = physExpr.isPushToAllowed(childEUGNode.getExecutionUnit());
              if (!pushAllowed) {
                continue;
              }

              JAVA_LOGGER.fine(
                  "Pushing expression "
                      + physExpr.getRefText()
                      + " of "
                      + physExpr.getOwningNode().getName()
                      + " to "
                      + childEUGNode.getExecutionUnit().getName());
              physExpr.pushTo(childEUGNode.getExecutionUnit());
              physExpr.setIsPushedDueToHint(true);
              JAVA_LOGGER.fine(
                  "Physical expression moved according to STAGING hint: "
                      + node.getName()
                      + ", expr="
                      + physExpr.getRefText());

              // Break out of child EU loop if push was done
              break;
            }
          }
        }
        // Otherwise the expression stays with the current node

        /****************** NODE LOCATION STAGING **********************************************/
      } else if (nodeLocType.equals(ExecutionLocationType.STAGING)) {

        // A STAGING node with a STAGING hint reaches this branch only when its current location
        // was not STAGING. No branch handles it, so it stays restored.
        if (hint.equals(ExecuteOnLocation.TARGET)) {
          for (ExecutionUnitGraphNode tgtEUGNode : tgtEUGNodes) {
            pushAllowed = physExpr.isPushToAllowed(tgtEUGNode.getExecutionUnit());
            if (!pushAllowed) {
              continue;
            }

            JAVA_LOGGER.fine(
                "Pushing expression "
                    + physExpr.getRefText()
                    + " of "
                    + physExpr.getOwningNode().getName()
                    + " to "
                    + tgtEUGNode.getExecutionUnit().getName());
            physExpr.pushTo(tgtEUGNode.getExecutionUnit());
            physExpr.setIsPushedDueToHint(true);
            JAVA_LOGGER.fine(
                "Physical expression moved according to TARGET hint: "
                    + node.getName()
                    + ", expr="
                    + physExpr.getRefText());

            // Break out of target EU loop if push was done
            break;
          }
        } else if (hint.equals(ExecuteOnLocation.SOURCE)) {
          for (ExecutionUnitGraphNode srcEUGNode : srcEUGNodes) {
            pushAllowed = physExpr.isPushToAllowed(srcEUGNode.getExecutionUnit());
            if (!pushAllowed) {
              continue;
            }

            JAVA_LOGGER.fine(
                "Pushing expression "
                    + physExpr.getRefText()
                    + " of "
                    + physExpr.getOwningNode().getName()
                    + " to "
                    + srcEUGNode.getExecutionUnit().getName());
            physExpr.pushTo(srcEUGNode.getExecutionUnit());
            physExpr.setIsPushedDueToHint(true);
            JAVA_LOGGER.fine(
                "Physical expression moved according to SOURCE hint: "
                    + node.getName()
                    + ", expr="
                    + physExpr.getRefText());

            // Break out of source EU loop if push was done
            break;
          }
        }
      }

    }
  }

  /**
   * Check to see if the hint matches the given location.
   * 
   * @return True if the hint matches the location. False otherwise.
   */
  private boolean expressionHintMatchesLocation(
      ExecuteOnLocation exprHint, ExecutionLocationType exprLocation) {
    // A null hint or null location never matches.
    if (exprHint == null) {
      return false;
    }

    if (exprLocation == null) {
      return false;
    }

    if ((exprHint.equals(ExecuteOnLocation.SOURCE)
        && exprLocation.equals(ExecutionLocationType.SOURCE))
        || (exprHint.equals(ExecuteOnLocation.STAGING)
            && exprLocation.equals(ExecutionLocationType.STAGING))
        || (exprHint.equals(ExecuteOnLocation.TARGET)
            && exprLocation.equals(ExecutionLocationType.TARGET))) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * This returns a new list in design order. Changing it does not change the design.
   */
  public List<MapPhysicalNode> getAllAPNodes() {
    List<MapPhysicalNode> nodes = getPhysicalNodes();
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

    for (MapPhysicalNode node : nodes) {
      if (node.isAPNode()) {
        result.add(node);
      }
    }

    return result;
  }

  /**
   * Return the AP Node if one exists already that meets the criteria for sources and / or targetExUnit
   *
   * @param upstreamSourceNode The source to match
   * @param targetExUnit The targetExUnit to match
   * @return the matching AP node, or null if there is none
   * @throws MappingException
   */
  protected MapPhysicalNode findExistingAPNode(
      MapPhysicalNode upstreamSourceNode, ExecutionUnit targetExUnit) throws MappingException {

    // The reference node need to have the AP node pushed to it
    if (upstreamSourceNode != null
        && upstreamSourceNode.isReferenceNode()
        && upstreamSourceNode.getReferencedNode().isAPNode()) {
      // This returns the reference node itself, not the AP node it points to, whenever it refers
      // to an AP node. The execution unit is not checked in this case.
      return upstreamSourceNode;
    }

    // We get the actual node because we need to compare the actual nodes
    MapPhysicalNode actualSourceNode = upstreamSourceNode;
    if (upstreamSourceNode != null && upstreamSourceNode.isReferenceNode()) {
      actualSourceNode = upstreamSourceNode.getReferencedNode();
    }

    List<MapPhysicalNode> apNodes = getAllAPNodes();
    // Two passes over the AP nodes. The first asks getInScopeNodes(true), which per the comment
    // below also counts sources outside the EU; the second asks with false. The first AP node that
    // matches in either pass is returned, so list order decides ties.
    for (int i = 0; i < 2; i++) {
      for (MapPhysicalNode apNode : apNodes) {
        // check target
        ExecutionUnit apNodeExUnit = apNode.getExecutionUnit();
        if (null != apNodeExUnit && apNodeExUnit.equals(targetExUnit)) {
          // first time, consider sources out of EU too
          List<MapPhysicalNode> sourceNodes = apNode.getInScopeNodes(i == 0);

          // check the source
          if (null != actualSourceNode) {
            if (actualSourceNode.isPassive()
                || sourceNodes.contains(actualSourceNode)
                || allNodesArePassive(sourceNodes)) {
              // There is special check here for reference node
              // actualSourceNode is the actual node which may or may not be a reference node
              // upstreamSourceNode is upstream node to the AP node which *could* be a reference
              // but there is nothing that guarantees the reference is directly to the AP node so it may be collapsed
              // Therefore we check that the upstream of the AP is acutal node is SAME as what was passed in
              if (!upstreamSourceNode.isReferenceNode()
                  || apNode.getUpstreamConnectedNodes().size() <= 0
                  || apNode
                      .getUpstreamConnectedNodes()
                      .get(0)
                      .equals(actualSourceNode)) {
                return apNode;
              }
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Populate the mapping table
   * 
   * @throws AdapterException
   * @throws MappingException
   */
  private void populateLKMMaps() throws AdapterException, MappingException {
    // Clear the map in case we add / remove objects in the design
    mExUnitPairLKMMap.clear();
    mExUnitPairLKMOptionMap.clear();

    List<MapPhysicalNode> apNodes = getAllAPNodes();
    for (MapPhysicalNode apNode : apNodes) {
      IKnowledgeModule lkm = apNode.getLKM();
      if (lkm != null) {
        ExecutionUnit srcUnit = apNode.getAPNodeSourceExUnit();
        ExecutionUnit tgtUnit = apNode.getAPNodeTargetExUnit();

        if ((srcUnit != null) && (tgtUnit != null)) {
          // The key joins both GUIDs with an underscore, e.g. GUIDs "A" and "B" give "A_B".
          // setNewAPNodeLKM builds the same key, so the two formats must stay identical. When two
          // AP nodes share a unit pair, the later one in design order overwrites the earlier.
          String LKMMapKey = srcUnit.getGUID() + "_" + tgtUnit.getGUID();
          mExUnitPairLKMMap.put(LKMMapKey, lkm);

          List<IOptionValue> options = apNode.getLKMOptionValues();
          if (options != null) {
            // Options are stored only when non-null, so a pair can have an LKM entry with no
            // option entry.
            mExUnitPairLKMOptionMap.put(LKMMapKey, options);
          }
        }
      }
    }
  }

  /**
   * Return an APNode with a matching fixed source and target ExUnit.
   */
  protected MapPhysicalNode getFixedAPNodeForEUPair(ExecutionUnit srcUnit, ExecutionUnit tgtUnit) {
    if ((srcUnit == null) || (tgtUnit == null)) {
      return null;
    }

    List<MapPhysicalNode> apNodes = getAllAPNodes();
    for (MapPhysicalNode apNode : apNodes) {

      if (apNode.isFixedExecutionUnit()) {
        ExecutionUnit apNodeSrcUnit = apNode.getFixedAPNodeSourceExUnit();
        List<ExecutionUnit> apNodeTgtUnits = apNode.getFixedAPNodeTargetExUnits();

        if (apNodeTgtUnits != null) {
          // A match needs the stored fixed source unit to equal srcUnit and the stored target list
          // to contain tgtUnit. AP nodes that are not fixed are ignored.
          if (srcUnit.equals(apNodeSrcUnit)) {
            if (apNodeTgtUnits.contains(tgtUnit)) {
              return apNode;
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Populate the node's fixed EU maps
   * 
   * @throws AdapterException
   * @throws MappingException
   */
  protected void populateFixedAPNodeEUs() throws AdapterException, MappingException {
    // We are in the middle of doing a move operation
    if (isMoveInProgress()) {
      return;
    }

    List<MapPhysicalNode> apNodes = getAllAPNodes();
    for (MapPhysicalNode apNode : apNodes) {
      // This records the current source unit and target units of each fixed AP node;
      // getFixedAPNodeForEUPair later compares against these stored values. While a move is in
      // progress, the stored values are left as they were.
      if (apNode.isFixedExecutionUnit()) {
        List<ExecutionUnit> apNodeEUTgts = apNode.getTargetExecutionUnits();
        apNode.setFixedAPNodeTargetExUnits(apNodeEUTgts);
        apNode.setFixedAPNodeSourceExUnit(apNode.getAPNodeSourceExUnit());
      }
    }
  }

  /**
   * Look up among all the currently populated maps with LKMs and LKM Options.
   * 
   * @param apNode
   * @param srcUnit
   * @param tgtUnit
   * @throws AdapterException
   * @throws MappingException
   */
  private void setNewAPNodeLKM(
      MapPhysicalNode apNode, ExecutionUnit srcUnit, ExecutionUnit tgtUnit)
      throws AdapterException, MappingException {

    if (apNode == null) {
      return;
    }

    if ((srcUnit != null) && (tgtUnit != null)) {
      // Pairs never recorded by populateLKMMaps leave the node's LKM untouched.
      String LKMMapKey = srcUnit.getGUID() + "_" + tgtUnit.getGUID();
      IKnowledgeModule lkm = mExUnitPairLKMMap.get(LKMMapKey);
      if (lkm != null) {
        apNode.setLKM(lkm);

        List<IOptionValue> optValues = mExUnitPairLKMOptionMap.get(LKMMapKey);
        if (optValues != null) {
          // Copy the non-default option values to the new LKM
          for (IOptionValue optValue : optValues) {
            // Only non-default values are carried over; options left at their default take the new
            // LKM's default.
            if (optValue.isDefaultValue()) {
              continue;
            }

            String name = optValue.getName();
            IOptionValue newKMOptValue = apNode.getLKMOptionValue(name);
            newKMOptValue.setValue(optValue.getOptionValue());
          }
        }
      }
    } else {
      int x = 0;
    }
  }

  private MapPhysicalNode findExistingAPNode(
      ExecutionUnit srcUnit, ExecutionUnit tgtUnit, MapPhysicalNode noMatchAPNode) {
    List<MapPhysicalNode> apNodes = getAllAPNodes();

    // Make sure the srcUnit and tgtUnit are not null to start with
    if (srcUnit == null) {
      return null;
    }

    if (tgtUnit == null) {
      return null;
    }

    for (MapPhysicalNode node : apNodes) {
      ExecutionUnit nodeSrcUnit = node.getAPNodeSourceExUnit();
      ExecutionUnit nodeTgtUnit = node.getAPNodeTargetExUnit();

      // AP nodes missing either unit are never returned.
      if (nodeSrcUnit != null && nodeTgtUnit != null) {
        // The excluded node is skipped so a caller can look for another AP node on the same unit
        // pair.
        if (node.equals(noMatchAPNode)) {
          continue;
        }

        // else match
        if (srcUnit.equals(nodeSrcUnit) && tgtUnit.equals(nodeTgtUnit)) {
          return node;
        }
      }
    }

    return null;
  }

  /**
   * Returns true if all the sourceNodes are passive and false otherwise
   * 
   * @param sourceNodes
   * @return passive
   * @throws MapComponentException
   */
  protected boolean allNodesArePassive(List<MapPhysicalNode> sourceNodes)
      throws MapComponentException {
    if (sourceNodes == null) {
      return (false);
    }

    // An empty list counts as not all passive, so findExistingAPNode never accepts an AP node with
    // no in-scope sources on this test alone.
    if (sourceNodes.size() == 0) {
      return (false);
    }

    for (MapPhysicalNode sourceNode : sourceNodes) {
      // return false if any node is not passive
      if (!sourceNode.isPassive()) {
        return (false);
      }
    }

    return (true);
  }

  /**
   * Return the reference node if one exists already for the given logical connector point and downstream target node.
   * 
   * @param refPoint
   * @param downstreamTargetNode
   * @return the matching reference node, or null if there is none
   */
  protected MapPhysicalNode findExistingReferenceNode(
      MapConnectorPoint refPoint, MapPhysicalNode downstreamTargetNode) {
    List<MapPhysicalNode> nodes = getPhysicalNodes();
    for (MapPhysicalNode node : nodes) {
      if (node.isReferenceNode()) {
        // First check that the logical connector point matches.
        if (refPoint.equals(node.getLogicalConnectorPoint())) {
          // Next we need to check the target node is also same

          MapPhysicalNode nodeTarget = node.getParentNode();
          // A reference node with no parent matches any downstream target.
          if (nodeTarget == null) {
            return node;
          }

          // When the reference feeds an AP node, the AP node's own parent is the downstream target
          // that gets compared.
          if (nodeTarget != null && nodeTarget.isAPNode()) {
            nodeTarget = nodeTarget.getParentNode();
          }

          if (nodeTarget.equals(downstreamTargetNode)) {
            return node;
          }
        }
      }
    }
    // no reference node match is not an error
    return null;
  }

  /**
   * Add a new properly constructed physical node to design.
   * 
   * @param node
   * @throws MapComponentException
   * @throws AdapterException
   */
  protected void addPhysicalNode(MapPhysicalNode node)
      throws MapComponentException, AdapterException {
    // The node enters the list and the key index before its owner is set. Both the list and the
    // index are what the lookups here and removePhysicalNode rely on.
    mPhysicalNodes.add(node);
    addNodeToMap(node);
    node.setOwner(this);
  }

  /**
   * Remove all physical nodes, and release physical expressions and properties from a physical design.
   * 
   * @throws MappingException
   * @throws AdapterException
   */
  public void removeAllNodes() throws MappingException, AdapterException {
    // Clean up design of properties and expressions
    for (MapPhysicalNode node : getPhysicalNodes()) {
      removePhysicalNode(node);
    }
  }

  /**
   * Remove a physical node from the design.
   * 
   * @param node the node to remove
   * @throws MappingException
   * @throws AdapterException
   */
  protected void removePhysicalNode(MapPhysicalNode node)
      throws MappingException, AdapterException {
    // First, remove it from the overall design and also from the Execution Unit
    // Map
    ExecutionUnit nodeExUnit = node.getExecutionUnit();
    // The name is read before the node is stripped below.
    String nodeName = node.getName();
    if (nodeExUnit != null) {
      nodeExUnit.removePhysicalNode(node);
    }

    // Clean up property and expressions
    node.removeAllPhysicalExpressions();

    mPhysicalNodes.remove(node);
    // Only nodes with an internal id, which are treated as persisted, are recorded as removed
    // names.
    if (node.getInternalId() != null) {
      mRemovedNodeNames.add(nodeName);
    }
    node.setParentNode(null);
    node.removeAllChildNodes();
    node.removeAllProperties();

    // release the nodes from the internal maps
    Set<MapPhysicalNode> nodes = null;
    String nodeLogicalCPKey = node.getLogicalCPKey();
    String nodeLogicalRMCCPKey = node.getLogicalSignatureOwnerHolderCPKey();
    String nodeLogicalComponentKey = node.getLogicalComponentKey();

    if (nodeLogicalCPKey != null) {
      nodes = mPhysicalNodeMap.get(nodeLogicalCPKey);
      if (nodes != null) {
        nodes.remove(node);
        // Emptied sets are dropped, so the index never keeps a key that maps to no nodes.
        if (nodes.size() == 0) mPhysicalNodeMap.remove(nodeLogicalCPKey);
      }
    }
    if (nodeLogicalComponentKey != null) {
      nodes = mPhysicalNodeMap.get(nodeLogicalComponentKey);
      if (nodes != null) {
        nodes.remove(node);
        if (nodes.size() == 0) mPhysicalNodeMap.remove(nodeLogicalComponentKey);
      }
      if (nodeLogicalRMCCPKey != null) {
        nodes = mPhysicalNodeMap.get(nodeLogicalRMCCPKey);
        if (nodes != null) {
          nodes.remove(node);
          if (nodes.size() == 0) mPhysicalNodeMap.remove(nodeLogicalRMCCPKey);
        }
      }
    }

    // Detach the node from its parent and child nodes

    MapPhysicalNode parentNode = node.getParentNode();
    if (parentNode != null) {
      parentNode.removeChildNode(node);
    }

    List<MapPhysicalNode> childNodes = node.getChildNodes();
    for (MapPhysicalNode childNode : childNodes) {
      node.removeChildNode(childNode);
    }

    node.setOwner(null);

    // Notify the root container that the node has been deleted
    getRootContainer().handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, node));
  }

  /**
   * Remove all Access point physical nodes, and release physical expressions and properties from a physical design.
   * 
   * @throws MappingException
   * @throws AdapterException
   * 
   */
  protected void removeAllAPNodes() throws MappingException, AdapterException {
    List<MapPhysicalNode> nodes = getPhysicalNodes();
    for (MapPhysicalNode node : nodes) {
      if (node.isAPNode()) {
        removePhysicalNode(node);
      }
    }
  }

  /**
   * With cascade ALL, persisting or removing the design carries through to its nodes. Because the
   * relation is mapped by mOwner, setOwner is what ties a node to this design.
   */
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "mOwner")
  private List<MapPhysicalNode> mPhysicalNodes = new ArrayList<MapPhysicalNode>();

  /**
   * This index is to store all physical nodes in the map. This will enable us to find any physical nodes with a specific
   * link
   */
  @Transient
  private Map<String, Set<MapPhysicalNode>> mPhysicalNodeMap =
      new LinkedHashMap<String, Set<MapPhysicalNode>>();

  /**
   * Names of the persisted nodes that have been removed from the design.
   */
  @Transient private Set<String> mRemovedNodeNames = new LinkedHashSet<String>();

  /**
   * These maps are rebuilt from scratch by populateLKMMaps and keyed by source GUID, underscore,
   * target GUID.
   */
  private Map<String, IKnowledgeModule> mExUnitPairLKMMap =
      new LinkedHashMap<String, IKnowledgeModule>();

  private Map<String, List<IOptionValue>> mExUnitPairLKMOptionMap =
      new LinkedHashMap<String, List<IOptionValue>>();
}
