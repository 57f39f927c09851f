/*
 * Binds one logical mapping expression to a physical node and manages pushing that expression to a
 * node in another execution unit, and undoing the push. The logical expression is stored in one of
 * three forms, all resolved by getRefLogicalExpression: a qualified name for expressions inside an
 * expandable component, a MapReference for reusable mappings, or a direct value holder. Push state
 * lives in the owner, pushed-from and pushed-to holders: the source-side expression has
 * pushed-from equal to its owner and pushed-to set to the target node, while a copy built by the
 * push constructor has pushed-to equal to its own owner. pushTo(ExecutionUnit) picks candidates
 * with getPushToNodes, checks each with isPushToAllowed(node) and commits the first accepted one
 * with pushTo(node); restoreExpression always clears the links from the source side.
 */
package oracle.odi.domain.mapping.physical;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IMapExpression;
import oracle.odi.domain.adapter.property.IProperty;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapExpressionOwner;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.Root;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persisted entity that is also a map reference owner: its one named reference,
 * "mRefRMLogicalExpression", is read and written through getReferenceValue and setReferenceValue
 * by that exact string.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalExpression")
public class MapPhysicalExpression extends Root implements IMapExpressionOwner, IMapReferenceOwner, IExpressionReferencedObject, IMappingObject, IMapExpression {

    /**
     * Physical node that owns this expression; read through internalGetOwner and required by most
     * methods, which call through it without a null check.
     */
    private ValueHolderInterface mOwner               = new ValueHolder();
    /**
     * Direct reference to the logical expression, used only when neither the qualified name nor
     * the reusable-mapping reference is set.
     */
    private ValueHolderInterface mRefLogicalExpression      = new ValueHolder();
    /**
     * Holds a MapReference to the logical expression when that expression belongs to a reusable
     * mapping; resolved via getReferencedObject.
     */
    private ValueHolderInterface mRefRMLogicalExpression    = new ValueHolder();
    /**
     * Non-null only for expressions inside an expandable component; when set it takes priority in
     * getRefLogicalExpression, getRefLogicalExpressionQualifiedName and hashCode.
     */
    private String               mRefLogicalExpressionQualifiedName  = null;
    /**
     * On the source side of a push this is the owner itself; on a pushed copy it is the node the
     * expression came from.
     */
    private ValueHolderInterface mPushedFrom          = new ValueHolder();
    /**
     * Non-null means pushed; on the source side it is the target node, on a pushed copy it is the
     * copy's own owner.
     */
    private ValueHolderInterface mPushedTo            = new ValueHolder();

    /**
     * Only read and written through isPushedDueToHint and setIsPushedDueToHint in this class.
     */
    private boolean              mIsPushedByHint      = false;


    /**
     * No-argument constructor that passes false to Root, whereas both protected constructors pass
     * true.
     */
    private MapPhysicalExpression() {
        super (false);                  
    }
    
    /**
     * Creates the physical counterpart of a logical expression on the given node.
     */
    protected MapPhysicalExpression(MapPhysicalNode owner, MapExpression refExpression) 
        throws PropertyException, AdapterException {
        super (true);
        try {
            IMapComponent refComp = refExpression.getOwningComponent();
            IMapRootContainer mapContainer = refComp.getMapRootContainer();
            }
        catch (Exception ex) {
        }
        
        // The owner must be set before setRefLogicalExpression runs, because its reusable-mapping
        // branch reads the owner's reusable mapping component.
        mOwner.setValue(owner);
        setRefLogicalExpression(refExpression);
    }

    /**
     * Stores the logical expression in exactly one of the three forms, picked from where the
     * expression lives; a non-null argument writes only its chosen form and leaves the others as
     * they were.
     */
    void setRefLogicalExpression(MapExpression refExpression) {
        // A null argument clears all three forms; the reusable-mapping reference is cleared
        // through the root container only when one is attached.
        if (refExpression == null) {
            if (this.getRootContainer() != null) {
                this.getRootContainer().setReferenceValue(this, "mRefRMLogicalExpression", null);
            }
            mRefLogicalExpression.setValue(null);
            mRefLogicalExpressionQualifiedName = null;
            return;
        }
        
        MapComponentOwner compOwner = null;
        
        try {
            compOwner = refExpression.getComponentOwner();
        }
        catch (Exception ex) {
            // Checked exceptions from the lookup are rethrown unchecked, so this setter declares
            // none.
            throw new RuntimeException(ex);
        }
        
        // Expressions of expandable components are kept by qualified name and looked up again on
        // each read against the owning node's signature owner holder.
        if (compOwner != null && compOwner.isExpandableComponent()) {
            mRefLogicalExpressionQualifiedName = refExpression.getQualifiedName();
        }
        else if (refExpression.getRootContainer().isReusableMapping()) {
            try {
                // The reference is built relative to the bound object of the owning node's
                // reusable mapping component and handed to the root container under the same name
                // that setReferenceValue accepts.
                getRootContainer().setReferenceValue(this, "mRefRMLogicalExpression",
                    getRootContainer().getReference(refExpression, internalGetOwner().getReusableMappingComponent().getBoundObject()));
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        else {
            // Plain case: the expression object itself is held.
            mRefLogicalExpression.setValue(refExpression);
        }
        
    }
    
    /**
     * Builds the copy placed on a target node during a push: owner and pushed-to are both the
     * target node and pushed-from is the source expression's node, so isPushedFromOtherNode is
     * true on this copy.
     */
    protected MapPhysicalExpression(MapPhysicalNode owner, MapPhysicalExpression pushFromExpr) {
        super (true);

        mOwner.setValue(owner);
        this.setRefLogicalExpression(pushFromExpr.getRefLogicalExpression());
        mPushedFrom.setValue(pushFromExpr.getOwningNode());
        mPushedTo.setValue(owner);
    }
    
    public MapPhysicalNode getPushToNode() {
        return internalGetPushedTo();
    }

    /**
     * Returns the expression used for generation: while this is the source side of a push,
     * pushed-to differs from owner, so a substitute expression owned by this object is returned;
     * otherwise the referenced logical expression.
     */
    public MapExpression getGeneratedLogicalExpression() 
        throws MappingException, AdapterException {
        
        if (isPushed() && ! internalGetPushedTo().equals(internalGetOwner())) {
            if (mAlternateExpression == null) {
                // When pushed to another node, use an alternate expression named
                // after the ref name of the attribute owning the original expression.
                IMapExpressionOwner exprOwner = this.getRefLogicalExpression().getExpressionOwner();
                MapAttribute owningAttr = null;
                // Default name is the expression owner's name plus "_EXPR_REF", for example owner
                // "TOTAL" gives "TOTAL_EXPR_REF"; an attribute owner replaces it with the
                // attribute's ref name.
                String refName = this.getRefLogicalExpression().getExpressionOwner().getName() + "_EXPR_REF";
                if (exprOwner instanceof MapAttribute) {
                    owningAttr = (MapAttribute)exprOwner;
                    refName = owningAttr.getRefName();
                }
                // Created once and cached in a transient field, so it is not persisted; restoring
                // a push does not clear it, but it is only returned while pushed.
                mAlternateExpression = new MapExpression(this, refName);
            }
            return mAlternateExpression;
        }
        return getRefLogicalExpression();
    }
    
    /**
     * Returns the attribute owning the generated expression; may be null.
     */
    public MapAttribute getGeneratedLogicalAttribute() 
        throws MappingException, AdapterException {
        MapExpression expr = getGeneratedLogicalExpression();
        MapAttribute attr = expr.getOwningAttribute();
        if (attr == null) {
            // Only the source side of a push falls back to the counterpart on the pushed-to node,
            // found by logical expression, and uses that counterpart's owning attribute.
            if (isPushed() && ! internalGetPushedTo().equals(internalGetOwner())) {
                // Fall back to the attribute owning the expression on the pushed-to node.
                MapPhysicalExpression pushedPhyExpr = internalGetPushedTo().findPushedToExpression(getRefLogicalExpression());
                if (pushedPhyExpr != null)
                    attr = pushedPhyExpr.getRefLogicalExpression().getOwningAttribute();
            }
        }
        return attr;
    }
    
    public MapPhysicalNode getPushedFrom() {
        return internalGetPushedFrom();
    }
    
    /**
     * @return String the parsed text of the referenced logical expression
     */
    public String getGeneratedParsedText() 
        throws MappingException, AdapterException {
        // Uses the referenced logical expression, not the substitute that getGeneratedText uses
        // while pushed.
        return getRefLogicalExpression().getParsedText();
    }

    /**
     * @return String a text for the unresolved expression
     */
    public String getRefText() {
        return getRefLogicalExpression().getText();
    }
    
    /**
     * @return String the text of the generated logical expression
     */
    public String getGeneratedText() 
        throws MappingException, AdapterException {
        // While this is the source side of a push, this is the text of the substitute expression
        // from getGeneratedLogicalExpression.
        return getGeneratedLogicalExpression().getText();
    }
    
    /**
     * This method tests if it is possible to push the expression to the given node, and will 
     * return the reason why it is not possible. 
     * 
     * @param node
     *      Target node for the expression push
     *      
     * @return 
     *      Info RootIssue if yes
     *      RootIssue otherwise with the reason why
     *      
     * @throws oracle.odi.domain.mapping.exception.MappingException
     * @throws oracle.odi.domain.adapter.AdapterException
     */
    public RootIssue isPushToAllowed(MapPhysicalNode node)
        throws MappingException, AdapterException {
        
        // The general pushability test runs before any node-specific check, so a rejected
        // expression fails for every target.
        if (! pushAllowed()) {
            return new RootIssue(RootIssue.Level.ERROR, "Then expression is not pushable, it contains an aggregation function");
        }
        
        RootIssue result = null;
        
        // Pushing back to the node the expression was pushed from is allowed
        if (isPushed() && node.equals(getPushedFrom())) {
            // Returning here skips the scope and path checks below, so a pushed expression can
            // always go back to its source node.
            result = new RootIssue(RootIssue.Level.INFO, "Push is OK.");
            return result;
        }
        
        // Every attribute referenced by the expression must be in scope on the target node
        List<MapAttribute> inScopeAttrs = node.getUpstreamInScopeAttributes();
        // The in-scope set is the target's upstream in-scope attributes plus its own projection
        // attributes.
        inScopeAttrs.addAll(node.getNodeProjectionAttributes());
        List<MapExpressionXRef> xrefs = getRefLogicalExpression().getCrossReferences();
        for (MapExpressionXRef xref : xrefs) {
            MapAttribute referencedAttr = xref.getReferencedAttribute();
            // Cross references that do not point at an attribute, such as sequence references, do
            // not affect scope.
            if (referencedAttr == null) continue;
            // The first referenced attribute missing from the in-scope set ends the check with an
            // error naming the target node's execution unit.
            if (! inScopeAttrs.contains(referencedAttr)) {
                result = new RootIssue(
                    RootIssue.Level.ERROR,
                    this,
                    "MapPhysicalExpression.ExpressionRefsNotResolvable",
                    node.getExecutionUnit().getName());
                return result;
            }
        }
        
        boolean nodeIsUpstream = true;
        
        // The upstream search runs first; only a null or empty result triggers the downstream
        // search and marks the direction as downstream.
        List<MapPhysicalNode> pathToNode = getOwningNode().findUpstreamPathTo(node);
        
        //If the node is not upstream, look for a downstream path to it
        if (pathToNode == null || pathToNode.size() == 0) {
            pathToNode = getOwningNode().findDownstreamPathTo(node);
            nodeIsUpstream = false;
        }
        
        // No path in either direction means the node is unreachable and the push is refused.
        if (pathToNode == null || pathToNode.size() == 0) {
            result = new RootIssue(RootIssue.Level.ERROR, this, "NoPathExistsBetweenPhysicalNode", getOwningNode().getName(), node.getName());
            return result;
        }
        
        if (! nodeIsUpstream) { //push phy expression on downstream nodes
            // A downstream push is refused outright when the owning node is itself a projector.
            if (getOwningNode().isProjectorNode()) {
                result = new RootIssue(RootIssue.Level.ERROR, this, "ExpressionPushIsNotAllowed", getOwningNode().getName());
                return result;
            }
        }
        
        // Walks the path nodes that come before the target in the list; any node that is not an AP
        // node and whose logical component is a projector blocks the push.
        for (MapPhysicalNode pathNode : pathToNode) {
            if (pathNode.equals(node)) break;
            //The expression is not pushed through a projector.
            if (! pathNode.isAPNode() && pathNode.getLogicalComponent().isProjector()) {
                result = new RootIssue(RootIssue.Level.ERROR, this, "ExpressionPushIsNotAllowed", pathNode.getName());
                return result;
            }
        }
        
        result = new RootIssue(RootIssue.Level.INFO, "Push is OK.");
        return result;
    }

    /**
     * This method allows to push the expression to a target node.
     * If the target node is in the execution unit the expression was pushed from,
     * the expression is restored instead.
     * 
     * @param node
     *      Target physical node for the expression push.
     *
     * @throws oracle.odi.domain.mapping.exception.MappingException
     * @throws oracle.odi.domain.adapter.AdapterException
     */
    public void pushTo(MapPhysicalNode node) 
        throws MappingException, AdapterException {
        // The same validation as isPushToAllowed; an error becomes a MapPhysicalException carrying
        // the issue description.
        RootIssue issue = isPushToAllowed(node);
        if (issue.isError()) {
            throw new MapPhysicalException(issue.getDescription());
        }
        
        //if this expression is pushed to the same execution unit
        //restore the expression to the original node
        if (isPushed() && 
            getPushedFrom() != null &&
            node.getExecutionUnit().equals(getPushedFrom().getExecutionUnit())) {
            // An already pushed expression sent to a node in the unit it was pushed from is
            // restored instead of pushed again.
            restoreExpression();
            return;
        }
        
        // Records the push on this (source-side) expression: pushed-to is the target, pushed-from
        // is the owner.
        mPushedTo.setValue(node);
        mPushedFrom.setValue(internalGetOwner());
        
        // The target node is told about the push; restoreExpression later finds the target's
        // counterpart by logical expression through findPushedToExpression.
        node.addPushedToExpression(this);
    }
    
    protected boolean isPersistent() {
        // Persistence is decided by the owning node, not by this object.
        return getOwningNode().isPersistentPhysicalExpression(this);
    }
    
    /**
     * Remove the push link to the 'to' node.
     * it may be called from the node from which we are pushing, or the node that we're pushing to.
     */
    public void restoreExpression() {
        // Calling this on an expression that is not pushed does nothing.
        if (! isPushed()) return;
        
        //in the case we are being called on the node we pushed from.
        if (internalGetPushedFrom().equals(internalGetOwner())) {
            // The counterpart is removed from the target node before both links are cleared; if
            // none is found the links are still cleared.
            MapPhysicalExpression pushedExpr = internalGetPushedTo().findPushedToExpression(getRefLogicalExpression());
            if (pushedExpr != null) {
                internalGetPushedTo().internalRemovePhysicalExpression(pushedExpr);
            }
            mPushedFrom.setValue(null);
            mPushedTo.setValue(null);
        }
        else { //called on the PushedTo node
            //get the expression on the pushed-from node and restore it
            MapPhysicalExpression pushedExpr = internalGetPushedFrom().findPushedFromExpression(getRefLogicalExpression());
            if (pushedExpr != null)
                pushedExpr.restoreExpression();
        }
    }
    
    /**
     * This method tests if it possible to push the expression to the given execution unit
     * (ie: it tests if pushing the expression to at least one possible node of this execution unit is allowed)
     * 
     * @param exUnit
     *      Target execution unit for the expression push
     *      
     * @return 
     *      boolean indicating if the expression can be pushed to the given execution unit
     */
    public boolean isPushToAllowed(ExecutionUnit exUnit) {
        // True when at least one candidate node of the unit passes isPushToAllowed; every failing
        // node is logged as a warning and any exception yields false.
        boolean isPushToAllowed = false;
        // if pushed from this exec unit, we can push back to it
        if (this.isPushed() && this.getPushedFrom().getExecutionUnit().equals(exUnit)) {
            return true;
        }
        try {
            if (!pushAllowed()) {
                return false;
            }
            List<MapPhysicalNode> pushToNodes = getPushToNodes(exUnit);
            RootIssue issue;
            // The loop does not stop at the first success, so every failing candidate is logged.
            for (MapPhysicalNode pushToNode : pushToNodes) {
                if (pushToNode != null) {
                    issue = isPushToAllowed(pushToNode);
                    if (issue.isError()) {
                        JAVA_LOGGER.warning("Cannot push expression to node " + pushToNode.getFullName() + ": " + issue.getDescription());
                    }
                    else {
                        // as long as for one node push is OK, push expression
                        isPushToAllowed = true;
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return isPushToAllowed;
    }
    
    /**
     * An expression is pushable only when it has no aggregation function for the owning node's
     * execution technology and is not a simple expression.
     */
    protected boolean pushAllowed() throws MappingException, AdapterException {
        boolean result = true;
        //Any aggregation function (count, sum, max, etc.) 
        //must prevent the expression from being pushed on a different execution unit
        ITechnology exUnitTechno = getOwningNode().getExecutionTechnology();
        result = result && ! getRefLogicalExpression().containsAggregationFunction(exUnitTechno);
        // Returns early so isSimpleExpression is not evaluated once aggregation already ruled the
        // push out.
        if (! result) {
            return result;
        }
        //Only complex expressions are pushable
        result = result && ! getRefLogicalExpression().isSimpleExpression();
        return result;
    }
    
    /**
     * This method tries to push the expression to the given execution unit
     * (ie: it will try to push to every accepted node of this execution unit, and it will stop at the first one accepting push)
     * 
     * @param exUnit
     *      Target execution unit for the expression push
     */
    public void pushTo(ExecutionUnit exUnit) 
        throws MappingException, AdapterException {
        
        if (this.isPushed()) {
            // Already pushed to this unit: nothing to do.
            if (exUnit.equals(getPushToUnit())) {
                return;
            }
            MapPhysicalExpression sourcePhysExpr = null;
            // The source counterpart is looked up before restoring, since restoring clears the
            // push links that getSourceNode relies on.
            MapPhysicalNode sourceNode = this.getSourceNode();
            if (sourceNode != null) {
                sourcePhysExpr = sourceNode.findPhysicalExpression(this.getRefLogicalExpression());
            }
            this.restoreExpression();
            // When the owner is null after restoring, the request is passed to the source
            // counterpart found beforehand, if any, and this object does nothing more.
            if (this.getOwner() == null) {
                if (sourcePhysExpr != null) {
                    sourcePhysExpr.pushTo(exUnit);
                }
                return;
            }
            // Restoring already returned the expression to its own unit.
            if (exUnit.equals(getOwningExecutionUnit())) {
                // Physical columns of the owner's design are reset, as after a successful push at
                // the end of this method.
                this.internalGetOwner().getPhysicalDesign().resetPhysicalColumns();
                return;
            }
        }
        else {
            ExecutionUnit owningExUnit = getOwningExecutionUnit();
            // An unpushed expression asked to move into its own unit is left as it is.
            if (owningExUnit != null && owningExUnit.equals(exUnit)) {
                return;
            }
        }
        
        // Candidates are tried in list order and the first node that passes validation receives
        // the push.
        List<MapPhysicalNode> pushToNodes = getPushToNodes(exUnit);
        boolean pushSucceeded = false;
        RootIssue issue = null;
        
        for (MapPhysicalNode pushToNode : pushToNodes) {
            if (pushToNode == null) {
                continue;
            }
            issue = isPushToAllowed(pushToNode);
            // A null issue is treated as allowed.
            if (issue == null || ! issue.isError()) {
                pushTo(pushToNode);
                pushSucceeded = true;
                break;
            }
        }
        
        if (! pushSucceeded) {
            // Failure reports the message of the last issue checked, or an empty string when no
            // non-null candidate was checked.
            throw new MapPhysicalException("Cannot find physical node for expression push, expression will not be pushed: " + (issue == null ? "" : issue.getMessage()));
        }
        
        this.internalGetOwner().getPhysicalDesign().resetPhysicalColumns();
    }
    
    /**
     * @return ExecutionUnit the execution unit the expression currently runs in
     */
    public ExecutionUnit getCurrentExecutionUnit() {
        // For the source side of a push this is the target's unit; on a pushed copy pushed-to is
        // its own owner, so the owner's unit is returned either way.
        if (internalGetPushedTo() != null) {
            return internalGetPushedTo().getExecutionUnit();
        }
        else {
            return internalGetOwner().getExecutionUnit();
        }
    }

    /**
     * Same choice as getCurrentExecutionUnit, returning the node instead of its unit.
     */
    public MapPhysicalNode getCurrentExecutionNode() {
        if (internalGetPushedTo() != null) {
            return internalGetPushedTo();
        }
        else {
            return internalGetOwner();
        }
    }

    public ExecutionUnit getOwningExecutionUnit() {
        if (null == internalGetOwner()) {
            int i = 0;
        }
        // Requires an owner; a null owner makes this call fail.
        return internalGetOwner().getExecutionUnit();
    }
    
    /**
     * Lists every execution unit of the owning node's physical design, other than the owning unit,
     * that isPushToAllowed(ExecutionUnit) accepts; empty when there is no owning node.
     */
    public List<ExecutionUnit> getPushToUnitCandidates() {
        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
        if (getOwningNode() == null) return result;
        
        List<ExecutionUnit> units = getOwningNode().getPhysicalDesign().getExecutionUnits();
        for (ExecutionUnit unit : units) {
            if (! unit.equals(this.getOwningExecutionUnit()) && isPushToAllowed(unit)) {
                result.add(unit);
            }
        }
        return result;
    }
    
    public ExecutionUnit getPushToUnit() {
        // Null when the expression is not pushed.
        MapPhysicalNode pushToNode = this.getPushToNode();
        if (pushToNode == null)
            return null;
        return pushToNode.getExecutionUnit();
    }

    /**
     * Picks candidate target nodes in the given unit, never returning null.
     */
    protected List<MapPhysicalNode> getPushToNodes(ExecutionUnit exUnit) throws MappingException {
        MapPhysicalNode myNode = this.getOwningNode();
        ExecutionUnit myUnit = this.getOwningExecutionUnit();
        // If the owning unit depends on the target unit, the target is treated as upstream and the
        // source nodes of that unit are used.
        boolean pushToUnitIsUpstream = myUnit.isDependentOn(exUnit);
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        if (pushToUnitIsUpstream) {
            MapConnectorPoint scopingInputPoint = getRefLogicalExpression().getScopingInputPoint();
            // Upstream candidates are narrowed by the logical expression's scoping input point.
            List<MapPhysicalNode> upstreamNodes = myNode.getSourceNodesFromExecutionUnit(exUnit, scopingInputPoint);
            if (upstreamNodes == null || upstreamNodes.size() == 0) {
                return result;
            }
            return upstreamNodes;
        }
        else {
            // Downstream candidates are the owning unit's target AP nodes toward the given unit.
            List<MapPhysicalNode> downstreamNodes = myUnit.getTargetAPNodes(exUnit);
            if (downstreamNodes == null) {
                return result;
            }
            return downstreamNodes;
        }
    }
    
    /**
     * Only a pushed copy has a source counterpart; it is found on the pushed-from node by logical
     * expression.
     */
    public MapPhysicalExpression findSourcePhysicalExpression() {
        if (!isPushedFromOtherNode()) {
            return null;
        }
        MapPhysicalNode sourceNode = this.getPushedFrom();
        if (sourceNode == null) {
            return null;
        }
        return sourceNode.findPhysicalExpression(this.getRefLogicalExpression());
    }

    /**
     * For the source side this looks on the target node; on a pushed copy the pushed-to node is
     * the copy's own owner, so the lookup runs on that node.
     */
    public MapPhysicalExpression findTargetPhysicalExpression() {
        if (!isPushed()) {
            return null;
        }
        MapPhysicalNode targetNode = this.getPushToNode();
        if (targetNode == null) {
            return null;
        }
        return targetNode.findPhysicalExpression(this.getRefLogicalExpression());
    }

    /**
     * True on both the source side and the pushed copy, since both have pushed-to set.
     */
    public boolean isPushed() {
        return internalGetPushedTo() != null;
    }
    
    public boolean isPushedFromOtherNode() {
        // True only where pushed-to equals owner, which is the pushed copy built by the push
        // constructor.
        return internalGetPushedTo() != null && internalGetPushedTo().equals(internalGetOwner());
    }
    
    /**
     * Resolves the logical expression by precedence: qualified name, then reusable-mapping
     * reference, then direct holder; may return null.
     */
    public MapExpression getRefLogicalExpression() {
        if (mRefLogicalExpressionQualifiedName != null) {
            try {
                IMapSignatureOwnerHolder expandableComp = getOwningNode().getSignatureOwnerHolder();
                MapExpression result = null;
                if (expandableComp instanceof ExpandableComponentDelegate) {
                    // An expandable component delegate scopes the lookup to the owning node's
                    // logical component; any other holder searches its concrete component.
                    result = ((ExpandableComponentDelegate)expandableComp).findExpressionByQualifiedName(mRefLogicalExpressionQualifiedName, getOwningNode().getLogicalComponent());
                }
                else {
                    result = expandableComp.getConcreteComponent().findExpressionByQualifiedName(mRefLogicalExpressionQualifiedName);
                }
                return result;
            }
            catch (Exception e) {
                // The expression could not be found by its qualified name;
                // fall back to the direct reference below.
            }
        } else if (internalGetRefRMLogicalExpression() != null) {
            try {
                // A reference that fails to resolve yields null without falling back to the direct
                // holder.
                return (MapExpression) internalGetRefRMLogicalExpression().getReferencedObject();
            } catch (Exception ex) {
                return null;
            }
        }
        return internalGetRefLogicalExpression();
    }
    
    public String getRefLogicalExpressionQualifiedName() {
        // The stored name wins; otherwise the name is derived from the resolved expression.
        if (mRefLogicalExpressionQualifiedName != null) {
            return mRefLogicalExpressionQualifiedName;
        }
        
        MapExpression refLogExpr = getRefLogicalExpression();
        if (refLogExpr != null) {
            return refLogExpr.getQualifiedName();
        }
        return null; // No ref expression
    }
    
    /**
     * Sets the qualified name of the expression in an expandable component that this expression points to
     * @param refExprName  Qualified name of the expression that this physical expression points to
     */
    public void setRefLogicalExpressionQualifiedName(String refExprName) {
        // Once set, this name overrides the other two reference forms in getRefLogicalExpression
        // and hashCode.
        mRefLogicalExpressionQualifiedName = refExprName;
    }

    public boolean isPushedDueToHint() {
        return mIsPushedByHint;
    }
    
    public void setIsPushedDueToHint(boolean value) {
        mIsPushedByHint = value;
    }
    /**
     * On the source side of a push this is the owner itself; on a pushed copy it is the node the
     * expression came from.
     */
    public MapPhysicalNode getSourceNode() {
        if (internalGetPushedFrom() != null) {
            return internalGetPushedFrom();
        }
        else {
            return internalGetOwner();
        }
    }
    
    public MapPhysicalNode getOwningNode() {
        return internalGetOwner();
    }

    public IPropertyOwner getOwner() {
        return internalGetOwner();
    }
    
    /**
     * Changes the owner without touching the push links.
     */
    protected void setOwner(MapPhysicalNode ownerNode) {
        mOwner.setValue(ownerNode);
    }
    
    /**
     * Appends issues to the given list and returns true when any error was found, so the result
     * means failure, not success.
     */
    public boolean validate(List<RootIssue> result, boolean debug) {
        boolean foundError = false;
        RootIssue info = null;
        IExpressionReferencedObject refObject = null;
        
        MapExpression mapExpr = this.getRefLogicalExpression();
        List<MapExpressionXRef> xrefs = null;
    
        try {
            xrefs = mapExpr.getCrossReferences();
        }
        catch (MappingException me) {
            // A cross-reference failure is recorded and the sequence checks are skipped.
            result.add(new RootIssue(me, this));
            foundError = true;
        }
        
        if (xrefs != null) {
        for (MapExpressionXRef xref : xrefs) {
            refObject = xref.getReferencedObject();
            
            // Check that sequences are supported by the technological layers on which they are used
            if (refObject instanceof MapReference) {
                IModelObject modelObject = ((MapReference)refObject).getReferencedObject();
                
                // Sequences are checked against the technology of the unit the expression
                // currently runs in, which after a push is the target's unit.
                if (modelObject instanceof ISequence) {
                    ITechnology tech = null;
                    ExecutionUnit eu = getCurrentExecutionUnit();
                
                    try {
                        tech = eu.getExecutionTechnology();
                    }
                    catch (MappingException me) {
                        result.add(new RootIssue(me, this));
                        foundError = true;
                    }
                
                    if (tech != null && !tech.isNativeSequencesSupported()) {

                        ISequence seq = (ISequence)modelObject;
                        String seqType = seq.getSequenceType();
                        // Only sequences of type "NATIVE" fail when the technology lacks native
                        // sequence support.
                        if (seqType.equals("NATIVE")) {
                            // The owner name in the message is an attribute's full name, a
                            // property's qualified name, or else the plain name.
                            IRoot mapExprOwner = mapExpr.getOwner();
                            String exprOwnerFullName = null;
                            if (mapExprOwner instanceof MapAttribute) {
                                exprOwnerFullName = ((MapAttribute)mapExprOwner).getFullName();
                            }
                            else if (mapExprOwner instanceof IProperty) {
                                exprOwnerFullName = ((IProperty)mapExprOwner).getQualifiedName();
                            }
                            else {
                                exprOwnerFullName = mapExprOwner.getName();
                            } 
                            info = new RootIssue(RootIssue.Level.ERROR, this, "SequenceNotValidForTech", exprOwnerFullName, tech.getName());
                            result.add(info);
                            foundError = true;
                        }
                    }
                }
            }
        }
        }
        
        // Debug mode adds informational lines: the expression text, then indented push links, each
        // hidden when it is the owning node.
        if (debug) {
            try {
                MapExpression logicalExpr = this.getRefLogicalExpression();
                info = new RootIssue(RootIssue.Level.INFO, "Physical Expression: '" + (logicalExpr == null ? "null" : logicalExpr.getText()) + "'");
                result.add(info);
            } catch (Exception ex) {
                result.add(new RootIssue(ex));
            }
            
            RootIssue.incIndentLevel();
            //hide pushed to if matches owner
            if (internalGetPushedTo() != null && (! internalGetPushedTo().equals(this.getOwningNode()))) {
                result.add(new RootIssue(RootIssue.Level.INFO, "Pushed to: '" + internalGetPushedTo().getFullName() + "'"));
            }

            //hide pushed from if matches owner
            if (internalGetPushedFrom() != null && (! internalGetPushedFrom().equals(this.getOwningNode()))) {
                result.add(new RootIssue(RootIssue.Level.INFO, "Pushed from: '" + internalGetPushedFrom().getFullName() + "'"));
            }
            RootIssue.decIndentLevel();
        }
        
        return foundError;
    }

    public IMapRootContainer getMapRootContainer() 
       throws MapComponentException  {
        // Delegates to the owning node, which must be set.
        return this.getOwningNode().getMapRootContainer();
    }

    /**
     * Two physical expressions are equal when Root equality holds or when both resolve to equal
     * non-null logical expressions, so expressions on different nodes referring to the same
     * logical expression compare equal.
     */
    public boolean equals(Object obj) {
        if (! (obj instanceof MapPhysicalExpression))
            return false;
        
        MapPhysicalExpression otherExpr = (MapPhysicalExpression)obj;
        
        if(super.equals(obj))
            return true;
        
        try {
            MapExpression thisRefExpr = this.getRefLogicalExpression();
            MapExpression otherRefExpr = otherExpr.getRefLogicalExpression();         
            return thisRefExpr != null && thisRefExpr.equals(otherRefExpr);
        }
        catch (Exception ex) {
            return false;
        }
        
    }
    
    public int hashCode() {
        // Hashes by the same precedence as getRefLogicalExpression, falling back to Root's hash
        // when no reference is stored.
        if (mRefLogicalExpressionQualifiedName != null) {
            return mRefLogicalExpressionQualifiedName.hashCode();
        } else if (internalGetRefRMLogicalExpression() != null) {
            return internalGetRefRMLogicalExpression().hashCode();
        } else if (internalGetRefLogicalExpression() != null) {
            return internalGetRefLogicalExpression().hashCode();
        }
        return super.hashCode();
    }
    
    public String toString() {
        if (getOwningNode() != null) {
            String text = "";
            try {
                // Text failures are swallowed so toString still works, showing empty text.
                text = getGeneratedText();
            }
            catch (Exception e) {}
            return getClass().getSimpleName() + " Physical Node Owner: " + getOwningNode().getFullName() + " Expression Text: " + text;
        }
        return super.toString();
    }
    
    public String getDisplayableTypeName() {
        // Display name comes from the translated string key for physical expressions.
        return MappingUtils.getTranslatedString("Mapping_Physical_Expression");
    }
    
    /**
     * @return the owning attribute's name (quoted if it contains a space), or an alias based on the hashcode
     */
    public String getAlias() {
        String sAlias;
           
        // Needs a resolvable logical expression; a null reference makes this call fail.
        MapAttribute originalExprAttrOwner =  getRefLogicalExpression().getOwningAttribute();
        if(originalExprAttrOwner != null) {
            String attrName = originalExprAttrOwner.getName();
            String delim = "";
            // A name with a space is wrapped in double quotes, for example ORDER DATE becomes
            // "ORDER DATE" with the quotes included.
            if (attrName.contains(" ")) {
                delim = "\"";
            }
            sAlias = delim + attrName + delim;
        } else {
            // With no owning attribute, the alias is built from hashCode. A hash of 42 gives
            // "A_42", and a negative hash is read as an unsigned value.
            sAlias = "A_" + Long.toString(hashCode() & 0xffffffffL);
        }
    
        return sAlias;        
    }
    
    
    public IExpressionReferencedObject getRefObject() {
      IExpressionReferencedObject result;
      // Returns the owning attribute of the logical expression when there is one, otherwise this
      // expression.
      MapAttribute originalExprAttrOwner =  getRefLogicalExpression().getOwningAttribute();
      if(originalExprAttrOwner != null) {
        result =  originalExprAttrOwner;
      } else {
        result = this;
      }
      return result;
    }
    
    public String getQualifiedName() {
        // Joins the owning node's qualified name and this object's global id with a dot, for
        // example node MAP.NODE1 and id abc give MAP.NODE1.abc.
        return this.getOwningNode().getQualifiedName() + "." + this.getGlobalId();
    }
    
    /**
     * Determines whether the expression references a sequence.
     */
    public boolean hasSequence() throws MappingException, AdapterException {
        // Stops at the first cross reference whose MapReference points to a sequence; false when
        // there is no logical expression.
        boolean found = false;

        if(getRefLogicalExpression()!=null) {
            for(MapExpressionXRef xref : getRefLogicalExpression().getCrossReferences()) {
                if(xref.getReferencedObject()!=null && xref.getReferencedObject() instanceof MapReference) {
                    MapReference ref = (MapReference)xref.getReferencedObject();
                    if(ref.getReferencedObject() instanceof ISequence ) {
                        found = true;
                        break;
                    }
                }
            }
            
        }
        return found;
    }
    
    @Override
    public List<MapReference> getAllMapReferences() {
        // Always one entry, which is null when no reusable-mapping reference is set.
        List<MapReference> result = new ArrayList<MapReference>();
        result.add(internalGetRefRMLogicalExpression());
        return result;
    }

    @Override
    public List<String> getAllMapReferenceNames() {
        List<String> result = new ArrayList<String>();
        result.add("mRefRMLogicalExpression");
        return result;
    }

    @Override
    public void setReferenceValue(String refName, MapReference value) {
        // Only this one name is accepted; any other name throws.
        if ("mRefRMLogicalExpression".equals(refName)) {
            mRefRMLogicalExpression.setValue(value);
            return;
        }
        throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName() + ":" + refName);
    }

    @Override
    public MapReference getReferenceValue(String refName) {
        // Mirrors setReferenceValue: one accepted name, any other throws.
        if ("mRefRMLogicalExpression".equals(refName)) {
            return internalGetRefRMLogicalExpression();
        }
        throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName() + ":" + refName);
    }

    @Override
    public boolean isPersistentReferenceOwner() {
        // Always true.
        return true;
    }

    @Override
    public String getMinimizedRefText()
        throws AdapterException {
      // Same as getRefText.
      return getRefText();
    }

    @Override
    public String getDomainInterfaceType() { 
        // Reports the IMapExpression interface name as the domain type.
        return IMapExpression.class.getName(); 
    }
    
    //NB: used when generating the AST to know if the Root hints have been handled already
    @Transient
    MapExpression.ExecuteOnLocation mLastHandledHint = MapExpression.ExecuteOnLocation.NO_HINT;

    /**
     * Cache for the substitute expression built by getGeneratedLogicalExpression; transient, so it
     * starts empty after loading.
     */
    @Transient
    MapExpression mAlternateExpression = null;
    
    /**
     * Stores the last hint handled; not persisted, and it starts at NO_HINT.
     */
    protected void setHandledHint(MapExpression.ExecuteOnLocation hint) {
        mLastHandledHint = hint;
    }
    protected MapExpression.ExecuteOnLocation getHandledHint() {
        return mLastHandledHint;
    }    

    
    
    /**
     * All holder reads go through Root's getValueHolderValue and are cast to the expected type.
     */
    private MapPhysicalNode internalGetOwner() {
        return (MapPhysicalNode)getValueHolderValue(mOwner);
    }
    
    private MapExpression internalGetRefLogicalExpression() {
        return (MapExpression)getValueHolderValue(mRefLogicalExpression);
    }
    
    private MapReference internalGetRefRMLogicalExpression() {
        return (MapReference)getValueHolderValue(mRefRMLogicalExpression);
    }

    private MapPhysicalNode internalGetPushedFrom() {
        return (MapPhysicalNode)getValueHolderValue(mPushedFrom);
    }
    
    private MapPhysicalNode internalGetPushedTo() {
        return (MapPhysicalNode)getValueHolderValue(mPushedTo);
    }
}
