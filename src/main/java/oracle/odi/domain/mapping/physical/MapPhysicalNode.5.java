package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalNode")
@Entity
@AbstractSyntaxTree.SubstitutionVariable(name = "physicalNode", type = MapPhysicalNode.class)
public class MapPhysicalNode extends PropertyOwner implements IProcedureUser, IMapReferenceOwner
{
    private List<MapPhysicalNode> mChildNodes = new ArrayList<>();

    /**
     * Expressions are persisted and removed together with this node. The relation is owned by the
     * expression's mOwner field.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "mOwner")
    private List<MapPhysicalExpression> mPhysicalExpressions = new ArrayList<>();

    private PhysicalNodeType mNodeType;

    public static enum PhysicalNodeType {
        BASIC, AP, REFERENCE
    }

    /**
     * AP nodes take a target KM as well as target nodes.
     */
    public boolean isTargetKMNode() throws MappingException {
        return isTargetNode() || isAPNode();
    }

    public boolean isSourceNode() throws MappingException {
        return getParentNode() != null
            && isDataStorageNode();
    }

    /**
     * Any non-LKM node that has a parent.
     */
    public boolean isXKMNode() throws MappingException {
        return !isLKMNode() && getParentNode() != null;
    }

    /**
     * A node ends an execution unit when it has no parent or its parent is an AP node.
     */
    public boolean isExecutionUnitEndpointNode() {
        MapPhysicalNode parentNode = getParentNode();
        return parentNode == null
            || parentNode.isAPNode();
    }

    /**
     * A node starts an execution unit when it is an AP node or has no upstream connections.
     */
    public boolean isExecutionUnitStartpointNode() {
        if (isAPNode()) return true;
        List<MapPhysicalNode> sourceNodes = getUpstreamConnectedNodes();
        if (sourceNodes.size() == 0) return true;
        return false;
    }

    public boolean isBoundNode() throws MappingException, AdapterException {
        return (getLogicalComponent().getBoundObject() != null);
    }

    /**
     * False for AP nodes and for nodes without a logical component.
     */
    public boolean isDataStorageNode() throws MappingException {
        if (getLogicalComponent() == null) return false;
        return (!isAPNode() && this.getLogicalComponent().getComponentType().isDataStorageComponent());
    }

    public PhysicalNodeType getType() {
        return mNodeType;
    }

    public boolean isReferenceNode() {
        return (PhysicalNodeType.REFERENCE == mNodeType);
    }

    public boolean isAPReferenceNode() {
        // getReferencedNode is only reached for reference nodes, because of the short-circuit.
        return isReferenceNode() && getReferencedNode().isAPNode();
    }

    /**
     * An AdapterException while reading the KM is printed and treated as no KM, giving false. Only
     * LKMs qualify, and TRANSPARENT_BOTH satisfies both the source and the target test.
     */
    public boolean isTransparentSourceAPNode() {
        if (!isAPNode()) return false;

        IKnowledgeModule assignedKM = null;
        try {
            assignedKM = getTargetComponentKM();
        } catch (AdapterException ex) {
            ex.printStackTrace();
        }
        if (assignedKM == null) return false;

        if (assignedKM.getKMType() == IKnowledgeModule.KMType.LKM) {
            return assignedKM.getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_SOURCE
                || assignedKM.getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_BOTH;
        } else {
            return false;
        }
    }

    public boolean isTransparentTargetAPNode() {
        if (!isAPNode()) return false;

        IKnowledgeModule assignedKM = null;
        try {
            assignedKM = getTargetComponentKM();
        } catch (AdapterException ex) {
            ex.printStackTrace();
        }

        if (assignedKM == null) return false;

        if (assignedKM.getKMType() == IKnowledgeModule.KMType.LKM) {
            return assignedKM.getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_TARGET
                || assignedKM.getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_BOTH;
        } else {
            return false;
        }
    }

    /**
     * A staging node is never TAP, even when its LKM is transparent.
     */
    public boolean isTAPNode() {
        return !isStagingNode()
            && (isTransparentTargetAPNode() || isTransparentSourceAPNode());
    }

    /**
     * Any failure reading USE_STAGE_TABLE, a missing option, or a null value all count as not
     * staging. The Boolean cast is outside the try.
     */
    public boolean isStagingNode() {
        Object useStageTableOptionVal = null;
        try {
            IOptionValue useStageTableOpt = getLKMOptionValue("USE_STAGE_TABLE");
            if (useStageTableOpt != null) {
                useStageTableOptionVal = useStageTableOpt.getOptionValue();
            }
        } catch (Exception e) {
        }
        if (useStageTableOptionVal == null) return false;
        return (Boolean) useStageTableOptionVal;
    }

    /**
     * Does nothing when the USE_STAGE_TABLE option cannot be found or its lookup throws.
     */
    public void setIsStagingNode(boolean isStagingNode) {
        IOptionValue useStageTableOptionVal = null;
        try {
            useStageTableOptionVal = getLKMOptionValue("USE_STAGE_TABLE");

        } catch (Exception e) {
        }
        if (useStageTableOptionVal != null) useStageTableOptionVal.setValue(isStagingNode);
    }

    public boolean isProjectorNode() throws MapComponentException {
        if (isAPNode()) return false;

        IMapComponent comp = getLogicalComponent();
        if (comp == null) return false;

        return comp.isProjector();
    }

    public boolean isAPNode() {
        return (PhysicalNodeType.AP == mNodeType);
    }

    /**
     * A staging node counts as PAP whatever its type. Otherwise, only AP nodes that are not TAP
     * nodes count.
     */
    public boolean isPAPNode() {
        return (isAPNode() && !isTAPNode()) || isStagingNode();
    }

    /**
     * Upstream neighbours are checked before downstream ones. The first neighbour whose execution
     * unit is a TAP unit wins, and null is returned if none is.
     */
    public ExecutionUnit getTAPUnit() {
        if (!isTAPNode()) return null;
        List<MapPhysicalNode> upstreamNodes = getUpstreamConnectedNodes();
        if (upstreamNodes.size() > 0) {
            for (MapPhysicalNode node : upstreamNodes) {
                ExecutionUnit exUnit = node.getExecutionUnit();
                if (exUnit.isTAPUnit()) return exUnit;
            }
        }
        List<MapPhysicalNode> downstreamNodes = getDownstreamConnectedNodes();
        if (downstreamNodes.size() > 0) {
            for (MapPhysicalNode node : downstreamNodes) {
                ExecutionUnit exUnit = node.getExecutionUnit();
                if (exUnit.isTAPUnit()) return exUnit;
            }
        }
        return null;
    }

    // return the location of this node
    // - if the node has an execution unit, return the execution unit's location
    // - else, return the component logical location
    public ILocation getLocation() throws MappingException, AdapterException {

        ExecutionUnit exUnit = getExecutionUnit();

        if (exUnit != null) {
            return exUnit.getLocation();
        }

        return getLogicalLocation();
    }

    public ILocation getLogicalLocation() throws AdapterException, MappingException {
        return getLogicalLocation(false);
    }

    /**
     * The component is fetched before the AP check, so its exceptions still propagate for AP
     * nodes. AP nodes always get null.
     */
    public ILocation getLogicalLocation(boolean logicalOnly) throws AdapterException, MappingException {
        IMapComponent component = getLogicalComponent();
        if (isAPNode()) return null;

        if (component != null) {
            return component.getDelegate().getComponentCustomLocation(getContext(), this, logicalOnly);

        }

        return null;
    }

    /**
     * Collects the distinct execution units of all downstream nodes, in first-seen order. This
     * node's own unit and null units are excluded.
     */
    List<ExecutionUnit> getTargetExecutionUnits() throws MapPhysicalException {
        List<MapPhysicalNode> downstreamNodes = getAllDownstreamNodes();
        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
        ExecutionUnit myExUnit = getExecutionUnit();
        for (MapPhysicalNode downstreamNode : downstreamNodes) {
            ExecutionUnit exUnit = downstreamNode.getExecutionUnit();
            if (exUnit != null && !exUnit.equals(myExUnit)
                && !result.contains(exUnit)) {
                result.add(exUnit);
            }
        }
        return result;
    }

    /**
     * A context forced on the logical component takes precedence over the physical design's
     * execution context.
     */
    public IContext getContext() throws MappingException, AdapterException {

        IContext context = getLogicalContext();

        return (context != null) ? context : getPhysicalDesign().getExecutionContext();
    }

    /**
     * AP nodes, a missing component, or a MappingException all yield null.
     */
    public IContext getLogicalContext() throws AdapterException {
        if (!isAPNode()) {
            try {
                IMapComponent comp = getLogicalComponent();
                if (comp == null) return null;
                IContext forcedContext = comp.getDelegate().getComponentContext();
                if (forcedContext == null) return null;
                return forcedContext;

            } catch (MappingException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Succeeds only when the nearest located node on every upstream branch is the same location.
     * For example, two join sources in one schema give one location; sources in two schemas give
     * null.
     */
    public ILocation getUpstreamSourceLogicalLocation() throws MappingException, AdapterException {
        MapPhysicalNode theNode = this;
        // An AP node has no logical location of its own, so its first child's tree is searched in
        // its place.
        if (isAPNode() && mChildNodes.size() > 0) {
            theNode = mChildNodes.get(0);
        }
        MapPhysicalDesign.ContextualComponentTreeNode ctxCompTreeNode =
            theNode.getContextualComponentTreeNode();

        List<ILocation> upstreamLocs = getUpstreamSourceLocations(ctxCompTreeNode, false);

        if (upstreamLocs.size() == 1) {
            return upstreamLocs.get(0);
        }

        // Return null unless there is exactly one upstream location
        return null;
    };

    public List<ILocation> getUpstreamSourceLocations(boolean getAllLocs) throws MappingException, AdapterException {
        MapPhysicalNode theNode = this;
        if (isAPNode() && mChildNodes.size() > 0) {
            theNode = mChildNodes.get(0);
        }
        MapPhysicalDesign.ContextualComponentTreeNode ctxCompTreeNode =
            theNode.getContextualComponentTreeNode();

        List<ILocation> upstreamLocs = getUpstreamSourceLocations(ctxCompTreeNode, getAllLocs);
        return upstreamLocs;

    }

    /**
     * Depth-first walk over the contextual component tree. A node's location is resolved in the
     * design's execution context against its non-reference node for the RMC stack. With getAllLocs
     * false, a branch stops at its first located node, so each branch yields only its nearest
     * location. Duplicates are dropped through contains, which uses ILocation equality.
     */
    protected List<ILocation> getUpstreamSourceLocations(MapPhysicalDesign.ContextualComponentTreeNode ctxCompTreeNode,
                                                         boolean getAllLocs) throws MapComponentException,
                                                                                    MapPhysicalException,
                                                                                    AdapterException {
        List<ILocation> result = new ArrayList<>();

        IMapComponent comp = ctxCompTreeNode.getComponent();
        ILocation theLoc = null;
        if (comp != null) {
            theLoc =
                    comp.getDelegate().getComponentCustomLocation(getPhysicalDesign().getExecutionContext(),
                                                                  getPhysicalDesign().findNonReferenceNode(comp,
                                                                                                           ctxCompTreeNode.getRMCStack()),
                                                                  false);
        }
        if (theLoc != null) {
            result.add(theLoc);
            if (!getAllLocs) return result;
        }

        List<MapPhysicalDesign.ContextualComponentTreeNode> children = ctxCompTreeNode.getChildren();
        ILocation loc = null;
        for (MapPhysicalDesign.ContextualComponentTreeNode childNode : children) {
            List<ILocation> childSourceLocs = getUpstreamSourceLocations(childNode, getAllLocs);
            for (ILocation childSourceLoc : childSourceLocs) {
                if (!result.contains(childSourceLoc)) {
                    result.add(childSourceLoc);
                }
            }
        }

        return result;
    }

    public ILogicalSchema getLogicalSchema() throws AdapterException, MappingException {
        ILocation loc = getLogicalLocation();
        if (loc != null)
            return loc.getLogicalSchema();
        return null;
    }

    public String getLogicalSchemaName() throws AdapterException, MappingException {
        ILogicalSchema logSchema = getLogicalSchema();
        if (logSchema != null)
            return logSchema.getName();
        return null;
    }

    /**
     * For a physical schema, the data server name is used, falling back to the schema name.
     * Otherwise the logical schema name is used. An empty string, not null, is returned when
     * neither exists.
     */
    public String getLocationName() throws AdapterException, MappingException {
        ILocation loc = getLogicalLocation();
        if (loc == null) return "";
        if (loc instanceof IPhysicalSchema) {
            IPhysicalSchema physSchema = (IPhysicalSchema) loc;
            IDataServer ds = physSchema.getDataServer();
            return ds == null ? physSchema.getName() : ds.getName();
        }

        ILogicalSchema logSchema = loc.getLogicalSchema();
        if (logSchema != null) {
            return logSchema.getName();
        }
        return "";
    }

    public String getCurrentContextName() throws MappingException, AdapterException {
        IContext context = getContext();
        if (context != null) {
            return context.getName();
        } else {
            return null;
        }
    }

    public String getCurrentContextCode() throws MappingException, AdapterException {
        IContext context = getContext();
        if (context != null) {
            return context.getCode();
        } else {
            return null;
        }
    }

    public String getParentNodeName() {
        MapPhysicalNode parent = getParentNode();
        if (parent != null)
            return parent.getName();
        return null;
    }

    /**
     * The upstream search runs first. Because a failed search leaves the path empty, the
     * downstream search starts clean. Unlike the one-way variants, this returns an empty list
     * rather than null when nothing is found.
     */
    protected List<MapPhysicalNode> findPathTo(MapPhysicalNode node) {
        List<MapPhysicalNode> path = new ArrayList<>();
        boolean found = false;
        found = internalFindUpstreamPathTo(node, path);
        if (found) {
            return path;
        } else {
            found = internalFindDownstreamPathTo(node, path);
            if (found) return path;
        }

        return path;
    }

    /**
     * Returns null, not an empty list, when the node is not upstream.
     */
    protected List<MapPhysicalNode> findUpstreamPathTo(MapPhysicalNode node) {
        List<MapPhysicalNode> path = new ArrayList<>();
        boolean found = false;
        found = internalFindUpstreamPathTo(node, path);
        if (found) {
            return path;
        } else {
            return null;
        }
    }

    /**
     * Returns null, not an empty list, when the node is not downstream.
     */
    public List<MapPhysicalNode> findDownstreamPathTo(MapPhysicalNode node) {
        List<MapPhysicalNode> path = new ArrayList<>();
        boolean found = false;
        found = internalFindDownstreamPathTo(node, path);
        if (found) {
            return path;
        } else {
            return null;
        }
    }

    /**
     * Backtracking depth-first search. Matched nodes stay on testPath, ending with the target and
     * excluding this node. Failed branches are removed again, so testPath is back to its entry
     * state on false. There is no visited set, so this terminates only on an acyclic graph.
     */
    protected boolean internalFindUpstreamPathTo(MapPhysicalNode node, List<MapPhysicalNode> testPath) {
        List<MapPhysicalNode> upstreamNodes = getUpstreamConnectedNodes();

        boolean found = false;
        for (MapPhysicalNode upstreamNode : upstreamNodes) {
            testPath.add(upstreamNode);
            if (upstreamNode.equals(node)) return true;
            found = upstreamNode.internalFindUpstreamPathTo(node, testPath);
            if (found) return true;
            testPath.remove(upstreamNode);
        }

        return false;
    }

    protected boolean internalFindDownstreamPathTo(MapPhysicalNode node, List<MapPhysicalNode> testPath) {
        List<MapPhysicalNode> downstreamNodes = getDownstreamConnectedNodes();

        boolean found = false;
        for (MapPhysicalNode downstreamNode : downstreamNodes) {
            testPath.add(downstreamNode);
            if (downstreamNode.equals(node)) return true;
            found = downstreamNode.internalFindDownstreamPathTo(node, testPath);
            if (found) return true;
            testPath.remove(downstreamNode);
        }
        return false;
    }

    /**
     * Returns the physical expressions of this node that are either not pushed or pushed to this node.
     * @return List of source MapPhysicalExpressions
     */
    public List<MapPhysicalExpression> getSourcePhysicalExpressions() throws MapComponentException,
                                                                             PropertyException, AdapterException {


        List<MapPhysicalExpression> result = new ArrayList<MapPhysicalExpression>();
        for (MapPhysicalExpression physExpr : mPhysicalExpressions) {
            // A pushed expression is assumed to have a non-null push target here.
            if (!physExpr.isPushed() || physExpr.getPushToNode().equals(this)) {
                result.add(physExpr);
            }
        }

        return result;
    }

    /**
     * Non-pushed expressions are sorted by their logical expression's position on the connector
     * point. Expressions pushed to this node are appended afterwards in stored order. Expressions
     * pushed away from this node are left out. With logical order [A, B, C] and natives referring
     * to C, X, A, the result is X (index -1), A (0), C (2), then the pushed-in ones.
     */
    public List<MapPhysicalExpression> getSortedSourcePhysicalExpressions() {
        List<MapPhysicalExpression> nativeExprs = new ArrayList<MapPhysicalExpression>();
        List<MapPhysicalExpression> foreignExprs = new ArrayList<MapPhysicalExpression>();
        for (MapPhysicalExpression physExpr : mPhysicalExpressions) {
            if (!physExpr.isPushed()) {
                nativeExprs.add(physExpr);
            } else if (physExpr.getPushToNode().equals(this)) {
                foreignExprs.add(physExpr);
            }
        }

        // sort the result by logical expression order
        List<MapExpression> logExprs = null;

        MapConnectorPoint cp = getLogicalConnectorPoint();
        if (cp != null) {
            try {
                logExprs = cp.getAttributeExpressions();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        final List<MapExpression> sortedLogicalExpressions = logExprs;

        // Collections.sort is stable, so when there is no connector point or its lookup failed,
        // the comparator returns 0 and storage order is kept. Any expression whose logical
        // reference is not listed gets index -1 and sorts first.
        Collections.sort(nativeExprs, new Comparator<MapPhysicalExpression>() {
            @Override
            public int compare(MapPhysicalExpression o1, MapPhysicalExpression o2) {
                if (sortedLogicalExpressions != null) {
                    try {
                        MapExpression logExpr1 = o1.getRefLogicalExpression();
                        MapExpression logExpr2 = o2.getRefLogicalExpression();
                        int index1 = sortedLogicalExpressions.indexOf(logExpr1);
                        int index2 = sortedLogicalExpressions.indexOf(logExpr2);
                        return Integer.valueOf(index1).compareTo(Integer.valueOf(index2));
                    } catch (Exception e) {
                        return 0;
                    }
                }

                return 0;
            }
        });

        nativeExprs.addAll(foreignExprs);
        return nativeExprs;
    }

    public List<MapPhysicalExpression> getAllPhysicalExpressions() {
        List<MapPhysicalExpression> result = new ArrayList<MapPhysicalExpression>();
        for (MapPhysicalExpression physExpr : mPhysicalExpressions) {
            result.add(physExpr);
        }
        return result;
    }

    public List<MapAttribute> getRefAttributes() throws MappingException, AdapterException {
        List<MapAttribute> result = new ArrayList<MapAttribute>();
        getLogicalComponent();
        // Connector point attributes take precedence over the component's attributes.
        if (getLogicalConnectorPoint() != null) {
            result.addAll(getLogicalConnectorPoint().getAttributes());
        } else if (getLogicalComponent() != null) {
            result.addAll(getLogicalComponent().getAttributes());
        }
        return result;
    }

    /**
     * Returns the physical expressions of this node except those pushed to this node.
     * @return List of target MapPhysicalExpressions
     */
    public List<MapPhysicalExpression> getTargetPhysicalExpressions() throws MapComponentException,
                                                                             PropertyException, AdapterException {
        List<MapPhysicalExpression> result = new ArrayList<MapPhysicalExpression>();
        for (MapPhysicalExpression physExpr : mPhysicalExpressions) {
            // Keeps everything except expressions pushed to this node, including those this node
            // pushed elsewhere.
            if (!physExpr.isPushed() || !this.equals(physExpr.getPushToNode())) {
                result.add(physExpr);

            }
        }
        return result;
    }

    public List<MapPhysicalExpression> getSortedTargetPhysicalExpressions() throws MapComponentException,
                                                                                   PropertyException,
                                                                                   AdapterException {
        List<MapPhysicalExpression> result = getTargetPhysicalExpressions();

        // sort the result by logical expression order
        List<MapExpression> logExprs = null;

        MapConnectorPoint cp = getLogicalConnectorPoint();
        if (cp != null) {
            try {
                logExprs = cp.getAttributeExpressions();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        final List<MapExpression> sortedLogicalExpressions = logExprs;

        Collections.sort(result, new Comparator<MapPhysicalExpression>() {
            @Override
            public int compare(MapPhysicalExpression o1, MapPhysicalExpression o2) {
                if (sortedLogicalExpressions != null) {
                    try {
                        MapExpression logExpr1 = o1.getRefLogicalExpression();
                        MapExpression logExpr2 = o2.getRefLogicalExpression();
                        int index1 = sortedLogicalExpressions.indexOf(logExpr1);
                        int index2 = sortedLogicalExpressions.indexOf(logExpr2);
                        return Integer.valueOf(index1).compareTo(Integer.valueOf(index2));
                    } catch (Exception e) {
                        return 0;
                    }
                }

                return 0;
            }
        });

        return result;
    }

    protected void addPhysicalExpression(MapPhysicalExpression physicalExpression) {
        mPhysicalExpressions.add(physicalExpression);
    }

    /**
     * Removes the physical expression from this node, restoring it first if it is pushed.
     * If this node owns the expression, it is detached and a DELETE change event is raised.
     */
    public void removePhysicalExpression(MapPhysicalExpression physExpr) {
        // The pushed expression is restored before it leaves this node's list and before its owner
        // is cleared.
        if (physExpr.isPushed()) {
            physExpr.restoreExpression();
        }
        mPhysicalExpressions.remove(physExpr);

        // When this node only holds the expression as a push target, it is dropped from the list
        // with no event. Only the owning node clears the logical reference and owner and raises
        // DELETE.
        if (this.equals(physExpr.getOwner())) {
            physExpr.setRefLogicalExpression(null);
            physExpr.setOwner(null);
            this.getRootContainer().handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE,
                                                                            physExpr));
        }

    }

    /**
     * Unlike removePhysicalExpression, this does not restore a pushed expression, keeps the
     * logical reference and raises no change event.
     */
    protected void internalRemovePhysicalExpression(MapPhysicalExpression physExpr) {
        mPhysicalExpressions.remove(physExpr);
        physExpr.setOwner(null);
    }

    public void removeAllPhysicalExpressions() {
        // Iterates over a copy because removePhysicalExpression removes from mPhysicalExpressions.
        // Looping over the live list would fail with ConcurrentModificationException.
        List<MapPhysicalExpression> physExprs = new ArrayList<>();
        physExprs.addAll(mPhysicalExpressions);
        for (MapPhysicalExpression physExpr : physExprs) {
            removePhysicalExpression(physExpr);
        }
    }

    protected MapPhysicalExpression createPhysicalExpression(MapExpression expr) throws PropertyException,
                                                                                        AdapterException {
        // The constructor binds the new expression to this node, and it is also registered in this
        // node's list here.
        MapPhysicalExpression result = new MapPhysicalExpression(this, expr);
        mPhysicalExpressions.add(result);
        return result;
    }

    protected void addPushedToExpression(MapPhysicalExpression physExpr) {
        MapPhysicalExpression newPushedExpr = new MapPhysicalExpression(this, physExpr);
        // Duplicates are detected through MapPhysicalExpression equality, so adding the same
        // pushed expression twice keeps one copy.
        if (!mPhysicalExpressions.contains(newPushedExpr)) {
            mPhysicalExpressions.add(newPushedExpr);
        }
    }

    public MapPhysicalExpression findPushedToExpression(MapExpression expr) {
        if (expr == null) return null;
        for (MapPhysicalExpression physExpr : mPhysicalExpressions) {
            if (this.equals(physExpr.getPushToNode()) && physExpr.getRefLogicalExpression().equals(expr))
                return physExpr;
        }
        return null;
    }

    public MapPhysicalExpression findPushedFromExpression(MapExpression expr) {
        if (expr == null) return null;
        for (MapPhysicalExpression physExpr : mPhysicalExpressions) {
            if (physExpr.isPushed() && this.equals(physExpr.getPushedFrom()) &&
                physExpr.getRefLogicalExpression().equals(expr)) return physExpr;
        }
        return null;
    }

    public MapPhysicalExpression findPhysicalExpression(MapExpression expr) {

        for (MapPhysicalExpression physExpr : mPhysicalExpressions) {
            MapExpression logExpr = physExpr.getRefLogicalExpression();
            // Expressions without a logical reference are skipped. A null argument therefore never
            // matches, and the first match is returned.
            if (logExpr == null || !logExpr.equals(expr))
                continue;

            return physExpr;
        }
        return null;
    }

    public List<MapPhysicalExpression> getPushedToExpressions() {

        List<MapPhysicalExpression> result = new ArrayList<>();
        for (MapPhysicalExpression physExpr : mPhysicalExpressions) {
            if (this.equals(physExpr.getPushToNode())) result.add(physExpr);
        }
        return result;
    }

    /**
     * AP nodes contribute only the expressions pushed to them. Other nodes list the pushable
     * expressions of their component's attributes, then those pushed to them. A node without a
     * component yields an empty list.
     */
    public List<MapPhysicalExpression> getAllPushablePhysicalExpressions() throws MappingException, AdapterException {
        List<MapPhysicalExpression> result = new ArrayList<MapPhysicalExpression>();
        if (isAPNode()) {
            result.addAll(getPushedToExpressions());
            return result;
        }
        if (getLogicalComponent() == null) return result;

        List<MapAttribute> attrs = getLogicalComponent().getAttributes();
        for (MapAttribute attr : attrs) {
            List<MapPhysicalExpression> physExprs = findPhysicalExpressions(attr, false);
            for (MapPhysicalExpression physExpr : physExprs) {
                // Null entries from findPhysicalExpressions are skipped.
                if ((physExpr != null) && physExpr.pushAllowed())
                    result.add(physExpr);
            }
        }
        result.addAll(getPushedToExpressions());
        return result;
    }

}
