package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import javax.persistence.Entity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapComponentDelegate;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.InputSignature;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey="MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign extends PropertyOwner implements IMapPhysicalDesign, IOdiScenarioSource, IMapReferenceOwner
{
  
  public static enum PushDirection
  {
    NO_PUSH,  UPSTREAM,  DOWNSTREAM;
  }
  
  /**
   * Builds the ordered tree by walking upstream from target and returns the node that target's
   * upstream branches attach to. It returns null when target is a composite component or the
   * output point of a signature owner holder. The processed point set, the skipped-or-pushed list
   * and both maps are shared by every recursive call of one walk, so they must not be replaced
   * partway through.
   */
  private ContextualComponentTreeNode internalGetOrderedComponents(IMapComponent target, MapConnectorPoint targetPoint, ExecutionUnit downstreamExUnit, Map<ExecutionUnit, List<MapPhysicalNode>> pushedNodeMap, Map<ExecutionUnit, List<ContextualComponent>> skippedComponentMap, Stack<IMapSignatureOwnerHolder> pReusableMappingComponents, List<ContextualComponent> skippedOrPushedList, ContextualComponentTreeNode parentNode, Set<MapConnectorPoint> processedPointSet)
    throws MappingException, AdapterException
  {
    // The root call may pass null for both collections. They are created here and then handed
    // down, so every nested call sees the same instances.
    if (processedPointSet == null) {
      processedPointSet = new HashSet();
    }
    if (skippedOrPushedList == null) {
      skippedOrPushedList = new ArrayList();
    }
    if (target.isCompositeComponent()) {
      return null;
    }
    ContextualComponentTreeNode oldParentNode = null;
    // Entering a reusable component from its output side adds no node for the holder itself. The
    // walk continues inside it, and its inner nodes attach to the current parentNode.
    if ((target.isSignatureOwnerHolder()) && (targetPoint.isOutputPoint())) {
      IMapSignatureOwnerHolder comp = (IMapSignatureOwnerHolder)target.getDelegate();
      expandReusableMappingComponent(comp, parentNode, downstreamExUnit, pushedNodeMap, skippedComponentMap, pReusableMappingComponents, skippedOrPushedList, processedPointSet, targetPoint);
      
      return null;
    }
    IMapSignatureOwnerHolder parentRMC = null;
    if ((pReusableMappingComponents != null) && (pReusableMappingComponents.size() > 0)) {
      parentRMC = pReusableMappingComponents.peek();
    }
    ContextualComponent ctxTarget = null;
    MapPhysicalNode targetNode = null;
    if (targetPoint != null)
    {
      ctxTarget = new ContextualComponent(targetPoint, pReusableMappingComponents);
      targetNode = findNonReferenceNode(targetPoint, pReusableMappingComponents);
    }
    else
    {
      ctxTarget = new ContextualComponent(target, pReusableMappingComponents);
      targetNode = findNonReferenceNode(target, pReusableMappingComponents);
    }
    ExecutionUnit targetExUnit = null;
    boolean skip = false;
    boolean changedExecutionUnit = false;
    String aliasSuffix = null;
    if (targetNode == null)
    {
      targetExUnit = downstreamExUnit;
    }
    else
    {
      targetExUnit = targetNode.getExecutionUnit();
      
      
      
      
      // A node pinned to a unit other than the downstream one is skipped only when all of its
      // inputs come from one source unit and at least one lookahead component sits in the
      // downstream unit. The node is then placed later, when the walk reaches its own unit.
      if (targetNode.isFixedExecutionUnit()) {
        if ((downstreamExUnit != null) && (targetExUnit != null) && (!targetExUnit.equals(downstreamExUnit)))
        {
          List<ContextualComponent> skippedComponentList = skippedComponentMap.get(targetExUnit);
          
          List<ContextualComponent> lookaheadComponents = getLookaheadComponents(ctxTarget, downstreamExUnit);
          if (nodeInputsHaveSameExUnitSource(targetNode)) {
            for (ContextualComponent lookaheadComp : lookaheadComponents)
            {
              MapPhysicalNode lookaheadNode = findNode(lookaheadComp.getComponent(), lookaheadComp.getSignatureOwnerHolderStack());
              if (lookaheadNode != null)
              {
                ExecutionUnit lookaheadExUnit = lookaheadNode.getExecutionUnit();
                if ((lookaheadExUnit != null) && (lookaheadExUnit.equals(downstreamExUnit))) {
                  skip = true;
                }
              }
            }
          }
        }
      }
      // A target already on the path from the root would form a cycle. It is skipped, and it is
      // taken off the skipped-or-pushed list rather than added to it.
      boolean targetNodeInTree = (parentNode != null) && (parentNode.rootPathContains(target, pReusableMappingComponents));
      if (targetNodeInTree) {
        skip = true;
      }
      if (skip) {
        if (!targetNodeInTree)
        {
          List<ContextualComponent> skippedComponents = skippedComponentMap.get(targetExUnit);
          if (skippedComponents == null)
          {
            skippedComponents = new ArrayList();
            skippedComponentMap.put(targetExUnit, skippedComponents);
          }
          skippedComponents.add(ctxTarget);
          skippedOrPushedList.add(targetNode.getContextualComponent());
        }
        else
        {
          skippedOrPushedList.remove(targetNode.getContextualComponent());
        }
        // A skipped node must not be inserted again as a pushed node of its unit.
        List<MapPhysicalNode> pushed = pushedNodeMap.get(targetExUnit);
        if (pushed != null) {
          pushed.remove(targetNode);
        }
      }
      if (!skip)
      {


        // Crossing into another unit starts a fresh skipped-or-pushed list. Earlier skips in the
        // target's unit that are reachable from target's first output are inserted here, and each
        // inserted node becomes the new parent, so they form a chain.
        if ((downstreamExUnit != null) && (!downstreamExUnit.equals(targetExUnit)))
        {
          changedExecutionUnit = true;
          
          skippedOrPushedList.clear();
          

          List<ContextualComponent> skippedComps = skippedComponentMap.get(targetExUnit);
          if (skippedComps != null)
          {
            // This iterates over a copy because skippedComps is shrunk inside the loop.
            List<ContextualComponent> skippedComps2 = new ArrayList();
            skippedComps2.addAll(skippedComps);
            for (ContextualComponent skippedCtxComp : skippedComps2)
            {
              if (target.getOutputConnectorPointCount() > 0)
              {
                IMapComponent skippedComp = skippedCtxComp.getComponent();
                List<MapPathSpecifier> paths = skippedComp.getAllPathsFrom(target.getOutputConnectorPoint(0), false);
                if (paths.size() > 0)
                {


                  ContextualComponentTreeNode skippedNode = new ContextualComponentTreeNode(new ContextualComponent(skippedComp.getOutputConnectorPoint(0), pReusableMappingComponents));
                  // A node that is not wired directly to its new parent counts as reordered. The
                  // validation below may throw if reordering is not allowed for it.
                  if ((skippedComp.getOutputConnectorPointCount() > 0) && (!skippedComp.getOutputConnectorPoint(0).isConnectedTo(parentNode.getComponent())))
                  {
                    skippedNode.setReordered(true);
                    validateReorderingAllowed(skippedNode.getComponent(), null, null);
                  }
                  if (!processedPointSet.contains(skippedNode.getPoint()))
                  {

                    // A single-input parent that already has a child keeps a linear chain, so the
                    // new node goes under the last node that still lacks a child.
                    if ((parentNode.getChildren().size() > 0) && (parentNode.getContextualComponent().getInputConnectionCount() == 1))
                    {
                      ContextualComponentTreeNode lastChildWithMissingChild = parentNode.getLastNodeWithMissingChild();
                      if (lastChildWithMissingChild != null) {
                        lastChildWithMissingChild.addChild(skippedNode);
                      }
                    }
                    else
                    {
                      parentNode.addChild(skippedNode);
                    }
                    parentNode = skippedNode;
                    
                    processedPointSet.add(skippedNode.getPoint());
                  }
                  // The entry is dropped even when its point was already processed, so it is never
                  // inserted twice.
                  skippedComps.remove(skippedCtxComp);
                }
              }
            }
          }
          // Nodes pushed into the downstream unit are inserted between the current parent and
          // target, but only if target is reachable from their first output.
          List<MapPhysicalNode> pushedNodes = pushedNodeMap.get(downstreamExUnit);
          if (pushedNodes != null)
          {
            // This iterates over a copy because pushedNodes is shrunk inside the loop.
            List<MapPhysicalNode> pushedNodes2 = new ArrayList();
            pushedNodes2.addAll(pushedNodes);
            for (MapPhysicalNode pushedNode : pushedNodes2)
            {
              IMapComponent pushedComponent = pushedNode.getLogicalComponent();
              if ((pushedComponent != null) && (pushedComponent.getOutputConnectorPointCount() > 0))
              {
                List<MapPathSpecifier> paths = target.getAllPathsFrom(pushedComponent.getOutputConnectorPoint(0), false);
                if (paths.size() > 0)
                {
                  ContextualComponentTreeNode newNode = new ContextualComponentTreeNode(new ContextualComponent(pushedComponent.getOutputConnectorPoint(0), pReusableMappingComponents));
                  if (!pushedComponent.getOutputConnectorPoint(0).isConnectedTo(parentNode.getComponent()))
                  {
                    newNode.setReordered(true);
                    validateReorderingAllowed(pushedComponent, null, null);
                  }
                  if (!processedPointSet.contains(newNode.getPoint()))
                  {
                    parentNode.addChild(newNode);
                    parentNode = newNode;
                    processedPointSet.add(newNode.getPoint());
                  }
                  pushedNodes.remove(pushedNode);
                  
                  skippedOrPushedList.add(newNode.getContextualComponent());
                }
              }
            }
          }
        }
      }
    }
    ContextualComponentTreeNode result = null;
    if (!skip)
    {
      if (targetPoint != null) {
        result = new ContextualComponentTreeNode(new ContextualComponent(targetPoint, pReusableMappingComponents));
      } else {
        result = new ContextualComponentTreeNode(new ContextualComponent(target, pReusableMappingComponents));
      }
      // Only the first moved component is checked, and only within the same reusable-component
      // context. If it and the result reference each other in either direction, the move is
      // validated as DOWNSTREAM when the unit changed, otherwise as UPSTREAM.
      if (skippedOrPushedList.size() > 0)
      {
        ContextualComponent movedCtxComp = skippedOrPushedList.get(0);
        boolean isRefPath = false;
        if (isRMCStackEquals(movedCtxComp.getSignatureOwnerHolderStack(), pReusableMappingComponents)) {
          try
          {
            isRefPath = (MapComponentHelper.isReferencePath(movedCtxComp.getComponent(), result.getComponent())) || (MapComponentHelper.isReferencePath(result.getComponent(), movedCtxComp.getComponent()));
          }
          catch (Exception ex)
          {
            throw new MapPhysicalException("MapPhysicalDesign.CannotFindRefPathError", ex, new Object[] { target });
          }
          if (isRefPath) {
            validateReorderingAllowed(movedCtxComp.getComponent(), result.getComponent(), changedExecutionUnit ? PushDirection.DOWNSTREAM : PushDirection.UPSTREAM);
          }
        }
      }
      if (parentNode != null)
      {

        boolean addToBranch = true;
        // Under a reordered branch, target may only hang below an ancestor whose expressions
        // reference it or which has no expression references at all. Reaching the root without
        // finding one raises PhysicalGraphReorderError.
        if (parentNode.isParentBranchReordered())
        {
          addToBranch = false;
          // Walk up the tree until a node is found that the target may be attached to
          for (;;)
          {
            IMapComponent parentComp = parentNode.getComponent();
            

            boolean isRefPath = false;
            boolean isNoRefTarget = false;
            if (isRMCStackEquals(parentNode.getRMCStack(), pReusableMappingComponents)) {
              try
              {
                List<MapExpressionXRef> targetXRefs = parentComp.getExpressionReferences();
                if (targetXRefs.size() == 0) {
                  isNoRefTarget = true;
                } else {
                  isRefPath = MapComponentHelper.isReferencePath(targetXRefs, target);
                }
              }
              catch (Exception ex)
              {
                throw new MapPhysicalException("MapPhysicalDesign.CannotFindRefPathError", ex, new Object[] { target });
              }
            } else if (parentComp.isOfType("INPUTSIGNATURE"))
            {
              InputSignature is = (InputSignature)parentNode.getComponent().getDelegate();
              MapConnectorPoint RMCInputCP = parentNode.getMapSignatureOwnerHolder().findRMCCPForSignature(is);
              try
              {
                List<MapExpressionXRef> targetXRefs = RMCInputCP.getOwningComponent().getExpressionReferences();
                if (targetXRefs.size() == 0) {
                  isNoRefTarget = true;
                } else {
                  isRefPath = MapComponentHelper.isReferencePath(targetXRefs, target);
                }
              }
              catch (Exception ex)
              {
                throw new MapPhysicalException("MapPhysicalDesign.CannotFindRefPathError", ex, new Object[] { target });
              }
            }
            else if ((target.getDelegate() instanceof OutputSignature))
            {
              isRefPath = true;
            }
            if ((isRefPath) || (isNoRefTarget))
            {
              addToBranch = true; break;
            }
            oldParentNode = parentNode;
            parentNode = parentNode.getParentNode();
            if (parentNode == null)
            {
              throw new MapPhysicalException("MapPhysicalDesign.PhysicalGraphReorderError", result.getComponent().getFullName());
            }
          }
        }
        if (addToBranch) {
          if ((parentNode.getChildren().size() > 0) && (parentNode.getContextualComponent().getInputConnectionCount() == 1)) {
            // Either the result is appended at the end of the chain, or it is spliced between
            // parentNode and its first child.
            if ((changedExecutionUnit) || (result.getContextualComponent().getInputConnectionCount() <= 0))
            {
              ContextualComponentTreeNode lastChildWithMissingChild = parentNode.getLastNodeWithMissingChild();
              if (lastChildWithMissingChild != null) {
                lastChildWithMissingChild.addChild(result);
              }
            }
            else
            {
              ContextualComponentTreeNode originalChild = (ContextualComponentTreeNode)parentNode.getChildren().get(0);
              parentNode.removeAllChildren();
              result.addChild(originalChild);
              parentNode.addChild(result);
            }
          }
          else {
            parentNode.addChild(result);
          }
          // Recording the point prevents a later branch from adding this connector point again.
          processedPointSet.add(result.getPoint());
          

          List<MapPhysicalNode> pushedNodes = pushedNodeMap.get(targetExUnit);
          if (pushedNodes != null) {
            pushedNodes.remove(targetNode);
          }
        }
      }
    }
    else
    {
      // A skipped target contributes no node. Its upstream branches attach to the same parent and
      // keep the downstream unit.
      result = parentNode;
      targetExUnit = downstreamExUnit;
    }
    // Reaching an input signature leaves the reusable component. The walk resumes from the
    // holder's outer input point with the top holder removed. This branch expects a non-empty
    // holder stack.
    if ((target.getDelegate() instanceof InputSignature))
    {
      InputSignature inSig = (InputSignature)target.getDelegate();
      IMapSignatureOwnerHolder rmc = pReusableMappingComponents.peek();
      MapConnectorPoint rmcInputPoint = rmc.findConnectorPointForSignature(inSig);
      Stack<IMapSignatureOwnerHolder> resultingReusableMappingComponents = pReusableMappingComponents;
      // Null marks the outermost mapping level.
      if (pReusableMappingComponents.size() == 1)
      {
        resultingReusableMappingComponents = null;
      }
      else
      {
        resultingReusableMappingComponents = new Stack();
        // This copies everything but the top entry. For example, [A, B, C] becomes [A, B], and the
        // caller's stack is left unchanged.
        for (int i = 0; i < pReusableMappingComponents.size() - 1; i++) {
          resultingReusableMappingComponents.push(pReusableMappingComponents.get(i));
        }
      }
      List<MapConnectorPoint> upstreamLeafPoints = rmcInputPoint.getUpstreamConnectedLeafPoints();
      for (MapConnectorPoint upstreamPoint : upstreamLeafPoints) {
        internalGetOrderedComponents(upstreamPoint.getOwningComponent(), upstreamPoint, targetExUnit, pushedNodeMap, skippedComponentMap, resultingReusableMappingComponents, skippedOrPushedList, result, processedPointSet);
      }
    }
    else
    {
      List<MapConnectorPoint> upstreamLeafPoints = target.getUpstreamConnectedLeafPoints();
      for (MapConnectorPoint upstreamPoint : upstreamLeafPoints) {
        internalGetOrderedComponents(upstreamPoint.getOwningComponent(), upstreamPoint, targetExUnit, pushedNodeMap, skippedComponentMap, pReusableMappingComponents, skippedOrPushedList, result, processedPointSet);
      }
    }
    return result;
  }
  
  /**
   * Returns the nearest upstream leaf components that are not pinned to a unit other than
   * currentUnit. Components pinned elsewhere are looked through recursively. Components with no
   * node in currentUnit's physical design are dropped. A null unit returns all leaves unfiltered.
   */
  private List<ContextualComponent> getLookaheadComponents(ContextualComponent ctxTarget, ExecutionUnit currentUnit)
    throws AdapterException, MappingException
  {
    List<ContextualComponent> lookaheadComponents = MappingUtils.getUpstreamConnectedLeafContextualComponents(ctxTarget);
    if (currentUnit == null) {
      return lookaheadComponents;
    }
    List<ContextualComponent> result = new ArrayList();
    for (ContextualComponent lookaheadComp : lookaheadComponents)
    {
      MapPhysicalNode lookaheadNode = currentUnit.getPhysicalDesign().findNode(lookaheadComp.getComponent(), lookaheadComp.getSignatureOwnerHolderStack());
      if (lookaheadNode != null)
      {
        ExecutionUnit lookaheadNodeForcedUnit = null;
        if (lookaheadNode.isFixedExecutionUnit()) {
          lookaheadNodeForcedUnit = lookaheadNode.getExecutionUnit();
        }
        if ((lookaheadNodeForcedUnit == null) || (lookaheadNodeForcedUnit.equals(currentUnit))) {
          result.add(lookaheadComp);
        } else {
          result.addAll(getLookaheadComponents(lookaheadComp, currentUnit));
        }
      }
    }
    return result;
  }
  
  /**
   * Returns true when there are zero or one upstream nodes, or when all of them share a source
   * unit. For example, inputs from units X and X give true, while X and Y give false. For AP nodes
   * the source unit is used rather than their own unit.
   */
  private boolean nodeInputsHaveSameExUnitSource(MapPhysicalNode node)
  {
    List<MapPhysicalNode> upstreamNodes = node.getUpstreamConnectedNodes();
    if (upstreamNodes.size() <= 1) {
      return true;
    }
    ExecutionUnit previousSourceExUnit = null;
    for (MapPhysicalNode upstreamNode : upstreamNodes)
    {
      ExecutionUnit sourceExUnit = upstreamNode.getExecutionUnit();
      if (upstreamNode.isAPNode()) {
        sourceExUnit = upstreamNode.getAPNodeSourceExUnit();
      }
      if ((previousSourceExUnit != null) && (!previousSourceExUnit.equals(sourceExUnit))) {
        return false;
      }
      previousSourceExUnit = sourceExUnit;
    }
    return true;
  }
  
  private void expandReusableMappingComponent(IMapSignatureOwnerHolder pComp, ContextualComponentTreeNode pParentNode, ExecutionUnit pCurrentExUnit, Map<ExecutionUnit, List<MapPhysicalNode>> pPushedNodeMap, Map<ExecutionUnit, List<ContextualComponent>> pSkippedComponentMap, Stack<IMapSignatureOwnerHolder> pReusableMappingComponents, List<ContextualComponent> skippedOrPushedList, Set<MapConnectorPoint> processedPointSet, MapConnectorPoint targetPoint)
    throws MappingException, AdapterException
  {
    // Only the output signature that matches targetPoint is followed, so each output of a holder
    // is expanded separately.
    for (IMapComponent innerComp : pComp.getSignatureOwner().getRealObject().getComponents())
    {
      MapComponentDelegate delegate = innerComp.getDelegate();
      if ((delegate instanceof OutputSignature)) {
        if (delegate == pComp.findSignatureComponent(targetPoint))
        {
          OutputSignature outputSignature = (OutputSignature)innerComp.getDelegate();
          Stack<IMapSignatureOwnerHolder> reusableMappingComponents;
          if (pReusableMappingComponents == null)
          {
            reusableMappingComponents = new Stack();
          }
          else
          {
            // A fresh stack is built so that pushing pComp does not alter the caller's stack.
            reusableMappingComponents = new Stack();
            reusableMappingComponents.addAll(pReusableMappingComponents);
          }
          reusableMappingComponents.add(pComp);
          internalGetOrderedComponents(innerComp, outputSignature.getInputPoint(), pCurrentExUnit, pPushedNodeMap, pSkippedComponentMap, reusableMappingComponents, skippedOrPushedList, pParentNode, processedPointSet);
        }
      }
    }
  }
  
  // Follows the first upstream point down to its innermost child connector point
  private MapConnectorPoint findNextUpstreamChildPoint(MapConnectorPoint pPoint)
  {
    // The point must have at least one upstream connection, otherwise next() throws
    // NoSuchElementException.
    MapConnectorPoint upstreamPoint = (MapConnectorPoint)pPoint.getUpstreamConnectedPoints().iterator().next();
    while (upstreamPoint.getChildConnectorPoint() != null) {
      upstreamPoint = upstreamPoint.getChildConnectorPoint();
    }
    return upstreamPoint;
  }
}
