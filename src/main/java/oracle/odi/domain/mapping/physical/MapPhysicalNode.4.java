package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.MapAttributeWithPath;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Node in the physical graph. A node's child nodes are its upstream inputs. A REFERENCE node has
 * no inputs of its own and stands in for the node it references.
 */
@Entity
@AbstractSyntaxTree.SubstitutionVariable(name="physicalNode", type=MapPhysicalNode.class)
@AbstractSyntaxTree.MappingASTClass(descriptionKey="MappingASTClass.MapPhysicalNode")
public class MapPhysicalNode
  extends PropertyOwner
  implements IProcedureUser, IMapReferenceOwner
{
  /**
   * Upstream inputs of this node. Every upstream walk in this class starts from this list.
   */
  private List<MapPhysicalNode> mChildNodes = new ArrayList();
  
  public enum PhysicalNodeType
  {
    BASIC,  AP,  REFERENCE;
  }
  
  /**
   * Reference children are replaced by the node they reference, and each referenced node is added
   * at most once. Other children are added as they are. A REFERENCE node returns the result of its
   * referenced node.
   */
  public List<MapPhysicalNode> getUpstreamConnectedNodes()
  {
    if (getNodeType() == PhysicalNodeType.REFERENCE) {
      return getReferencedNode().getUpstreamConnectedNodes();
    }
    List<MapPhysicalNode> result = new ArrayList();
    for (MapPhysicalNode childNode : this.mChildNodes) {
      if (childNode.isReferenceNode()) {
        if (!result.contains(childNode.getReferencedNode())) {
          result.add(childNode.getReferencedNode());
        }
      } else {
        result.add(childNode);
      }
    }
    return result;
  }
  
  public ExecutionUnit getNodeSourceExUnit()
  {
    List<MapPhysicalNode> upstreamNodes = getUpstreamConnectedNodes();
    // Returns null when there is no upstream node. With several upstream nodes, only the first
    // one's execution unit is used.
    if (upstreamNodes.size() < 1) {
      return null;
    }
    return upstreamNodes.get(0).getExecutionUnit();
  }
  
  /**
   * Walks breadth-first from this AP node toward the sources. Returns the first execution unit
   * that differs from this node's own. Returns null if the node is not AP or every reachable node
   * shares this unit.
   */
  public ExecutionUnit getAPNodeSourceExUnit()
  {
    if (!isAPNode()) {
      return null;
    }
    List<MapPhysicalNode> upstreamNodes = getUpstreamConnectedNodes();
    List<MapPhysicalNode> processedNodes = new ArrayList();
    while (upstreamNodes.size() > 0)
    {
      MapPhysicalNode node = upstreamNodes.remove(0);
      // A node seen before ends the whole search, so a cycle cannot loop forever.
      if (processedNodes.contains(node)) {
        break;
      }
      processedNodes.add(node);
      
      ExecutionUnit sourceUnit = node.getExecutionUnit();
      if (!sourceUnit.equals(getExecutionUnit())) {
        return sourceUnit;
      }
      upstreamNodes.addAll(node.getUpstreamConnectedNodes());
    }
    return null;
  }
  
  public ExecutionUnit getAPNodeTargetExUnit()
  {
    // An AP node's target unit is the one it is placed in.
    if (!isAPNode()) {
      return null;
    }
    return getExecutionUnit();
  }
  
  public List<MapPhysicalNode> getAllUpstreamNodes()
    throws MappingException
  {
    return getAllUpstreamNodes(false);
  }
  
  public List<MapPhysicalNode> getAllUpstreamNodes(boolean skipReferenceNodes)
    throws MappingException
  {
    List<MapPhysicalNode> result = new ArrayList();
    internalGetAllUpstreamNodes(result, false, skipReferenceNodes);
    return result;
  }
  
  public List<MapPhysicalNode> getAllInScopeUpstreamNodes()
    throws MappingException
  {
    List<MapPhysicalNode> result = new ArrayList();
    internalGetAllUpstreamNodes(result, true, false);
    return result;
  }
  
  /**
   * Depth-first collection into result. Children are added before their own upstream nodes. The
   * result list doubles as the visited set, so a node already in it is never walked again.
   */
  protected void internalGetAllUpstreamNodes(List<MapPhysicalNode> result, boolean inScopeOnly, boolean skipReferenceNode)
    throws MapPhysicalException, MapComponentException
  {
    if (getNodeType() == PhysicalNodeType.REFERENCE)
    {
      // With skipReferenceNode set, a reference node adds nothing and its referenced node is not
      // walked.
      if (!skipReferenceNode) {
        MapPhysicalNode referencedNode = getReferencedNode();
        // If the referenced node held this node as a child, the walk would come straight back
        // here.
        if (referencedNode.getChildNodes().contains(this)) {
          throw new MapPhysicalException("A reference node cannot be a child of the node it references, this will cause infinite recursion.  Node: " + getName());
        }
        if (result.contains(referencedNode)) {
          return;
        }
        if (result.contains(this)) {
          return;
        }
        // The referenced subtree is collected into a separate list seeded with this node. Because
        // this node is already present, a path back to it ends instead of recursing.
        List<MapPhysicalNode> refNodes = new ArrayList();
        refNodes.add(this);
        referencedNode.internalGetAllUpstreamNodes(refNodes, inScopeOnly, skipReferenceNode);
        
        refNodes.add(referencedNode);
        // Merge in order: this node, the referenced node's upstream nodes, then the referenced
        // node itself. Entries already in result are skipped.
        for (MapPhysicalNode refNode : refNodes) {
          if (!result.contains(refNode))
          {
            if (result.contains(refNode))
            {
              JAVA_LOGGER.warning("A circular dependency has been detected in the physical graph.  Nodes: " + getName() + ", " + refNode.getName() + " May be a transient condition that will be corrected when the graph calculation is complete.");
              addCachedIssue(new RootIssue(new MapPhysicalException("A circular dependency has been detected in the physical graph.  Nodes: " + getName() + ", " + refNode.getName() + " May be a transient condition that will be corrected when the graph calculation is complete."), null, RootIssue.Level.WARNING));
            }
            else
            {
              result.add(refNode);
            }
          }
        }
      }
    }
    else
    {
      List<MapPhysicalNode> childNodes = getChildNodes();
      for (MapPhysicalNode childNode : childNodes) {
        // A child reached a second time is reported as a warning issue and not walked again. This
        // is what stops recursion on a cycle.
        if (result.contains(childNode))
        {
          JAVA_LOGGER.warning("A circular dependency has been detected in the physical graph.  Nodes: " + getName() + ", " + childNode.getName() + " May be a transient condition that will be corrected when the graph calculation is complete.");
          addCachedIssue(new RootIssue(new MapPhysicalException("A circular dependency has been detected in the physical graph.  Nodes: " + getName() + ", " + childNode.getName() + " May be a transient condition that will be corrected when the graph calculation is complete."), null, RootIssue.Level.WARNING));
        }
        else
        {
          // The child is added before descending, so a cycle back to it is caught by the check
          // above.
          result.add(childNode);
          if (inScopeOnly)
          {
            // A projector closes the scope: do not descend past it.
            IMapComponent comp = childNode.getLogicalComponent();
            if ((comp != null) && (comp.isProjector())) {
              continue;
            }
          }
          childNode.internalGetAllUpstreamNodes(result, inScopeOnly, skipReferenceNode);
        }
      }
    }
  }
  
  /**
   * Collects the projection attributes of every in-scope node, in in-scope node order. Nodes
   * without a logical component contribute nothing.
   */
  protected List<MapAttribute> getInScopeAttributes()
    throws MappingException, AdapterException
  {
    List<MapPhysicalNode> inScopeNodes = getInScopeNodes();
    
    List<MapAttribute> result = new ArrayList();
    for (MapPhysicalNode node : inScopeNodes)
    {
      IMapComponent nodeComp = node.getLogicalComponent();
      if (nodeComp != null)
      {
        Stack<IMapSignatureOwnerHolder> rmcs = node.getSignatureOwnerHolderComponents();
        
        new ContextualComponent(nodeComp, rmcs);
        
        List<MapAttribute> projectionAttrs = node.getNodeProjectionAttributes();
        
        result.addAll(projectionAttrs);
      }
    }
    return result;
  }
  
  protected List<ContextualComponent.ContextualAttribute> getInScopeContextualAttributes()
    throws MappingException, AdapterException
  {
    List<MapPhysicalNode> inScopeNodes = getInScopeNodes();
    
    List<ContextualComponent.ContextualAttribute> result = new ArrayList();
    
    getLogicalConnectorPoint();
    for (MapPhysicalNode node : inScopeNodes)
    {
      IMapComponent nodeComp = node.getLogicalComponent();
      if (nodeComp != null)
      {
        node.getLogicalConnectorPoint();
        
        Stack<IMapSignatureOwnerHolder> rmcs = node.getSignatureOwnerHolderComponents();
        
        List<MapAttribute> projectionAttrs = node.getNodeProjectionAttributes();
        ContextualComponent contextComp;
        if (node.isOutputSignatureNode())
        {
          // An output signature is seen in the context of its owning holder, one level up.
          nodeComp = (IMapSignatureOwnerHolder)node.getSignatureOwnerHolderComponents().peek();
          // Copied so that popping does not change the stack the node returned.
          Stack<IMapSignatureOwnerHolder> newRMCStack = new Stack();
          newRMCStack.addAll(rmcs);
          // Drops the holder just used as the component, so the context is the level above it.
          newRMCStack.pop();
          contextComp = new ContextualComponent(nodeComp, newRMCStack);
        }
        else
          contextComp = new ContextualComponent(nodeComp, rmcs);
        for (MapAttribute projectionAttr : projectionAttrs)
        {
          ContextualComponent.ContextualAttribute contextAttr = new ContextualComponent.ContextualAttribute(projectionAttr, contextComp);
          
          result.add(contextAttr);
        }
      }
    }
    return result;
  }
  
  public List<MapAttribute> getUpstreamInScopeAttributes()
    throws MappingException, AdapterException
  {
    List<MapPhysicalNode> inScopeNodes = getUpstreamInScopeNodes();
    
    List<MapAttribute> result = new ArrayList();
    for (MapPhysicalNode node : inScopeNodes) {
      result.addAll(node.getNodeProjectionAttributes());
    }
    return result;
  }
  
  /**
   * Prefers the logical connector point's attributes, then the logical component's. Returns a new
   * empty list when the node has neither.
   */
  public List<MapAttribute> getNodeAttributes()
    throws MappingException, AdapterException
  {
    MapConnectorPoint point = getLogicalConnectorPoint();
    if (point != null)
    {
      List<MapAttribute> pointAttrs = point.getAttributes();
      return pointAttrs;
    }
    IMapComponent comp = getLogicalComponent();
    if (comp != null) {
      return comp.getAttributes();
    }
    return new ArrayList();
  }
  
  public List<MapAttribute> getNodeProjectionAttributes()
    throws MappingException, AdapterException
  {
    IMapSignatureOwnerHolder parentRMC = getSignatureOwnerHolder();
    MapConnectorPoint point = getLogicalConnectorPoint();
    if (point != null)
    {
      // For an output signature inside a holder, the attributes come from the holder's matching
      // connector point, not from the signature.
      if ((point.getOwningComponent().isOfType("OUTPUTSIGNATURE")) && (parentRMC != null)) {
        point = parentRMC.findConnectorPointForSignature(point.getOwningComponent());
      }
      List<MapAttribute> pointAttrs = point.getAttributes();
      return pointAttrs;
    }
    IMapComponent comp = getLogicalComponent();
    if (comp != null)
    {
      if ((comp.isOfType("OUTPUTSIGNATURE")) && (parentRMC != null))
      {
        // If the holder has no matching point, this falls through to the signature component's own
        // attributes.
        point = parentRMC.findRMCCPForSignature(comp);
        if (point != null)
        {
          List<MapAttribute> pointAttrs = point.getAttributes();
          return pointAttrs;
        }
      }
      return comp.getAttributes();
    }
    return new ArrayList();
  }
  
  public List<MapAttribute> getInScopeReferencedAttributes()
    throws MappingException, AdapterException
  {
    List<MapAttribute> inScopeAttrs = getInScopeAttributes();
    List<MapAttribute> result = new ArrayList();
    for (MapAttribute attr : inScopeAttrs) {
      if (attr.isReferenced()) {
        result.add(attr);
      }
    }
    return result;
  }
  
  /**
   * Yields one reference per forward reference of each in-scope contextual attribute. Attributes
   * without forward references add nothing.
   */
  public List<ContextualComponent.ContextualAttributeReference> getInScopeContextualAttributeRefs()
    throws MappingException, AdapterException
  {
    List<ContextualComponent.ContextualAttribute> inScopeAttrs = getInScopeContextualAttributes();
    List<ContextualComponent.ContextualAttributeReference> result = new ArrayList();
    for (ContextualComponent.ContextualAttribute attr : inScopeAttrs)
    {
      List<MapExpressionXRef> forwardRefs = attr.getAttribute().getForwardReferences(attr.getSignatureOwnerHolderStack());
      for (MapExpressionXRef forwardRef : forwardRefs)
      {
        MapAttribute forwardRefAttr = forwardRef.getReferencedAttribute();
        MapPathSpecifier forwardRefPath = forwardRef.getPathSpecifier();
        MapExpression referencingExpr = forwardRef.getExpression();
        
        MapConnectorPoint referencingCP = getLogicalConnectorPoint();
        // When the cross-reference carries no path, it is derived from the referenced attribute's
        // connector point to this node's connector point.
        if (forwardRefPath == null)
        {
          MapConnectorPoint forwardRefCP = forwardRefAttr.getOwningConnectorPoint();
          
          forwardRefPath = MapComponentHelper.getPathBetween(forwardRefCP, referencingCP);
        }
        MapPathSpecifier forwardRefAttrPath = new MapPathSpecifier(forwardRefAttr);
        // A null path leaves the attribute path without a path list.
        if (forwardRefPath != null) {
          forwardRefAttrPath.setPathList(forwardRefPath.getPath());
        }
        ContextualComponent.ContextualAttribute ctxAttr = new ContextualComponent.ContextualAttribute(attr.getAttribute(), attr.getSignatureOwnerHolderStack());
        ContextualComponent.ContextualExpression ctxExpr = new ContextualComponent.ContextualExpression(referencingExpr, attr.getSignatureOwnerHolderStack());
        
        ContextualComponent.ContextualAttributeReference ctxAttrRef = new ContextualComponent.ContextualAttributeReference(ctxAttr, ctxExpr, forwardRefPath);
        
        result.add(ctxAttrRef);
      }
    }
    return result;
  }
  
  /**
   * One reference per concrete input attribute. The path is always null. An attribute with no
   * expression gets a null contextual expression.
   */
  private List<ContextualComponent.ContextualAttributeReference> getContextualInputAttributeRefs(IMapComponent component, Stack<IMapSignatureOwnerHolder> rmcStack)
    throws AdapterException, MappingException
  {
    List<MapAttribute> inputAttributes = component.getConcreteComponent().getInputAttributes();
    List<ContextualComponent.ContextualAttributeReference> result = new ArrayList();
    MapPathSpecifier pathSpec = null;
    for (MapAttribute inputAttr : inputAttributes)
    {
      ContextualComponent.ContextualAttribute ctxAttr = new ContextualComponent.ContextualAttribute(inputAttr, rmcStack);
      MapExpression expr = inputAttr.getExpression();
      ContextualComponent.ContextualExpression ctxExpr = expr == null ? null : new ContextualComponent.ContextualExpression(expr, rmcStack);
      
      ContextualComponent.ContextualAttributeReference ctxAttrRef = new ContextualComponent.ContextualAttributeReference(ctxAttr, ctxExpr, null);
      result.add(ctxAttrRef);
    }
    return result;
  }
  
  /**
   * Order follows the sorted target expressions, then each expression's cross-references.
   * Duplicates are kept. A null expression list yields an empty result.
   */
  public List<MapAttribute> getSortedReferencedAttributes()
    throws AdapterException, MappingException
  {
    List<MapAttribute> result = new ArrayList();
    
    List<MapPhysicalExpression> exprs = getSortedTargetPhysicalExpressions();
    if (exprs != null) {
      for (MapPhysicalExpression expr : exprs) {
        for (MapExpressionXRef xref : expr.getGeneratedLogicalExpression().getCrossReferences()) {
          if (xref.isAttributeReference()) {
            result.add(xref.getReferencedAttribute());
          }
        }
      }
    }
    return result;
  }
  
  public List<MapAttributeWithPath> getSortedReferencedAttributesWithPath()
    throws AdapterException, MappingException
  {
    List<MapAttributeWithPath> result = new ArrayList();
    
    List<MapPhysicalExpression> exprs = getSortedTargetPhysicalExpressions();
    if (exprs != null) {
      for (MapPhysicalExpression expr : exprs) {
        for (MapExpressionXRef xref : expr.getGeneratedLogicalExpression().getCrossReferences()) {
          if (xref.isAttributeReference()) {
            result.add(new MapAttributeWithPath(xref.getReferencedAttribute(), xref.getPathSpecifier()));
          }
        }
      }
    }
    return result;
  }
  
  public List<MapAttribute> getUpstreamInScopeReferencedAttributes()
    throws MappingException, AdapterException
  {
    List<MapAttribute> inScopeAttrs = getUpstreamInScopeAttributes();
    List<MapAttribute> result = new ArrayList();
    for (MapAttribute attr : inScopeAttrs) {
      if (attr.isReferenced()) {
        result.add(attr);
      }
    }
    return result;
  }
  
  public List<MapPhysicalExpression> getInScopePushedPhysicalExpressions()
    throws MapComponentException
  {
    List<MapPhysicalExpression> result = new ArrayList();
    List<MapPhysicalNode> upstreamNodes = getInScopeNodes();
    for (MapPhysicalNode node : upstreamNodes) {
      result.addAll(node.getPushedToExpressions());
    }
    return result;
  }
  
  /**
   * Each upstream node is followed by its own in-scope nodes. Nodes reachable from two upstream
   * nodes appear more than once.
   */
  public List<MapPhysicalNode> getUpstreamInScopeNodes()
    throws MapComponentException
  {
    List<MapPhysicalNode> result = new ArrayList();
    List<MapPhysicalNode> upstreamNodes = getUpstreamConnectedNodes();
    for (MapPhysicalNode node : upstreamNodes)
    {
      result.add(node);
      result.addAll(node.getInScopeNodes());
    }
    return result;
  }
  
  protected List<MapPhysicalNode> getInScopeNodes()
    throws MapComponentException
  {
    return getInScopeNodes(false);
  }
  
  protected List<MapPhysicalNode> getInScopeNodes(boolean skipReferenceNode)
    throws MapComponentException
  {
    List<MapPhysicalNode> result = new ArrayList();
    internalGetInScopeNodes(result, skipReferenceNode);
    return result;
  }
  
  /**
   * A non-AP node whose logical component is a projector closes the scope. It adds nothing, so a
   * projector starting the walk yields an empty list. An AP node is passed through even when its
   * component is a projector.
   */
  protected void internalGetInScopeNodes(List<MapPhysicalNode> result, boolean skipReferenceNode)
    throws MapComponentException
  {
    IMapComponent refComponent = getLogicalComponent();
    if ((!isAPNode()) && (refComponent != null) && (refComponent.isProjector())) {
      return;
    }
    // skipReferenceNode walks raw children, reference nodes included, instead of resolving them to
    // their referenced nodes.
    List<MapPhysicalNode> upstreamNodes = skipReferenceNode ? getChildNodes() : getUpstreamConnectedNodes();
    for (MapPhysicalNode node : upstreamNodes) {
      // The result list is the visited set. A repeat is only logged and is not walked again.
      if (!result.contains(node))
      {
        result.add(node);
        node.internalGetInScopeNodes(result, skipReferenceNode);
      }
      else
      {
        JAVA_LOGGER.warning("Duplicated node is found in in-scope nodes: " + node);
      }
    }
  }
  
  public List<List<MapPhysicalNode>> getUpstreamNodeGroups()
    throws MappingException
  {
    List<List<MapPhysicalNode>> result = new ArrayList();
    List<MapPhysicalNode> upstreamNodes = getUpstreamConnectedNodes();
    boolean inReusableMapping = true;
    if (inReusableMapping)
    {
      // Two non-passive nodes in a row start a new group; passive nodes join the current one.
      List<MapPhysicalNode> group = null;
      boolean previousNodeIsPassive = true;
      boolean currentNodeIsPassive = false;
      for (MapPhysicalNode upstreamNode : upstreamNodes)
      {
        currentNodeIsPassive = upstreamNode.isPassive();
        // For example, upstream nodes A(passive), B, C, D(passive) give [[A, B], [C, D]]. A opens
        // the first group; B follows a passive node and joins; C follows the non-passive B and
        // opens a group; D joins it.
        if (((!previousNodeIsPassive) && (!currentNodeIsPassive)) || (group == null))
        {
          group = new ArrayList();
          result.add(group);
        }
        group.add(upstreamNode);
        previousNodeIsPassive = upstreamNode.isPassive();
      }
    }
    else if (isAPNode())
    {
      List<MapPhysicalNode> currentGroup = new ArrayList();
      currentGroup.addAll(upstreamNodes);
      result.add(currentGroup);
    }
    else
    {
      List<MapConnectorPoint> inputPoints = getLogicalComponent().getInputConnectorPoints();
      List<MapPhysicalNode> processedNodeList = new ArrayList();
      for (MapConnectorPoint inputPoint : inputPoints)
      {
        List<IMapComponent> sourceGroup = new ArrayList();
        IMapComponent nonPassiveSource = null;
        List<MapComponent> upstreamComps = inputPoint.getUpstreamConnectedLeafComponents();
        for (MapComponent sourceComp : upstreamComps) {
          if (!sourceComp.isPassive()) {
            nonPassiveSource = sourceComp;
          }
          sourceGroup.add(sourceComp);
        }
        List<MapPhysicalNode> currentGroup = new ArrayList();
        for (MapPhysicalNode upstreamNode : upstreamNodes) {
          if (!processedNodeList.contains(upstreamNode))
          {
            MapConnectorPoint upstreamRefPoint = upstreamNode.getLogicalConnectorPoint();
            IMapComponent upstreamComp = upstreamNode.getLogicalComponent();
            if (upstreamNode.isAPNode()) {
              upstreamComp = ((MapPhysicalNode)upstreamNode.getChildNodes().get(0)).getLogicalComponent();
            }
            if (sourceGroup.contains(upstreamComp))
            {
              currentGroup.add(upstreamNode);
              processedNodeList.add(upstreamNode);
            }
            else if ((upstreamNode.isAPNode()) && (
              (inputPoint.equals(upstreamRefPoint)) || ((((MapPhysicalNode)getChildNodes().get(0)).isAPReferenceNode()) && (((MapPhysicalNode)getChildNodes().get(0)).getReferencedNode().equals(upstreamNode)))))
            {
              currentGroup.add(upstreamNode);
              processedNodeList.add(upstreamNode);
            }
            else if (getPhysicalDesign().isReordered())
            {
              List<MapPathSpecifier> paths = inputPoint.getAllPathsFrom(upstreamRefPoint, false);
              if (paths.size() > 0)
              {
                currentGroup.add(upstreamNode);
                processedNodeList.add(upstreamNode);
              }
              else
              {
                boolean isReferencePath = false;
                try
                {
                  isReferencePath = MapComponentHelper.isReferencePath(upstreamComp, nonPassiveSource);
                }
                catch (Exception ex)
                {
                  ex.printStackTrace();
                }
                if (isReferencePath)
                {
                  currentGroup.add(upstreamNode);
                  processedNodeList.add(upstreamNode);
                }
              }
            }
          }
        }
        result.add(currentGroup);
      }
    }
    return result;
  }
  
  @OneToOne
  private ValueHolderInterface mReferenceNode = new ValueHolder();
  
  /**
   * Resolved through the lazily loaded value holder. It is meaningful only for reference nodes.
   */
  public MapPhysicalNode getReferencedNode()
  {
    return (MapPhysicalNode)getValueHolderValue(this.mReferenceNode);
  }
  
  public void setReferencedNode(MapPhysicalNode referencedNode)
  {
    this.mReferenceNode.setValue(referencedNode);
  }
  
  private ValueHolderInterface mExecutionUnit = new ValueHolder();
  private boolean mIsFixedExecutionUnit = false;
  
  /**
   * Clearing the unit also clears the fixed, fixed-by-hint and fixed-by-technology flags. Setting
   * a non-null unit leaves those flags as they are.
   */
  protected void setExecutionUnit(ExecutionUnit exUnit)
  {
    this.mExecutionUnit.setValue(exUnit);
    if (exUnit == null)
    {
      this.mIsFixedExecutionUnit = false;
      this.mIsFixedByHint = false;
      this.mIsFixedByTechnology = false;
    }
  }
  
  public ExecutionUnit getExecutionUnit()
  {
    // A reference node always reports its referenced node's unit, never its own stored one.
    if (isReferenceNode()) {
      return getReferencedNode().getExecutionUnit();
    }
    return internalGetEU();
  }
  
  private ValueHolderInterface mParentNode = new ValueHolder();
  
  protected void setParentNode(MapPhysicalNode parentNode)
  {
    this.mParentNode.setValue(parentNode);
  }
  
  public MapPhysicalNode getParentNode()
  {
    return (MapPhysicalNode)getValueHolderValue(this.mParentNode);
  }
  
  /**
   * Climbs past AP parents to the first non-AP ancestor. Returns null if the chain ends before one
   * is found.
   */
  public MapPhysicalNode getNonAPTargetNode()
  {
    MapPhysicalNode parent = getParentNode();
    if (parent == null) {
      return null;
    }
    if (!parent.isAPNode()) {
      return parent;
    }
    return parent.getNonAPTargetNode();
  }
  
  public boolean isTargetNode()
    throws MappingException
  {
    // A node without children is never a target. The short-circuit skips isTargetLoadingNode for
    // such nodes.
    return (this.mChildNodes.size() > 0) && (isTargetLoadingNode());
  }
  
  private boolean mIsFixedByHint = false;
  private boolean mIsFixedByTechnology = false;
}
