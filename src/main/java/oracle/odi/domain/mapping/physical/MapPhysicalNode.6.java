package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.persistence.Entity;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.ContextualComponent.ContextualAttribute;
import oracle.odi.domain.mapping.ContextualComponent.ContextualAttributeReference;
import oracle.odi.domain.mapping.ContextualComponent.ContextualExpression;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalNode")
@AbstractSyntaxTree.SubstitutionVariable(name = "physicalNode", type = MapPhysicalNode.class)
public class MapPhysicalNode extends PropertyOwner implements IProcedureUser, IMapReferenceOwner {

    /**
     * For an AP node, the first child is the loading stage node. getSourceNodesFromExecutionUnit
     * and getTargetLoadingTechnology both read index 0.
     */
    private List<MapPhysicalNode> mChildNodes = new ArrayList<MapPhysicalNode>();

    // The following @Transient collections cache physical columns at runtime;
    // they are not persistent.
    // Each cache should be manually cleaned up when the list of physical
    // columns has been changed.
    @Transient
    private List<MapPhysicalColumn> mPhysicalColumns = new ArrayList<MapPhysicalColumn>();
    @Transient
    private Map<MapAttribute, List<MapPhysicalColumn>> mColumnMap = new LinkedHashMap<MapAttribute, List<MapPhysicalColumn>>();
    @Transient
    private Map<String, MapPhysicalColumn> mColumnMapByName = new LinkedHashMap<String, MapPhysicalColumn>();

    /**
     * This brings the target physical expressions into line with the logical expressions of the
     * chosen attributes. A missing physical expression is created for each logical one, and each
     * physical expression with no logical counterpart is removed.
     */
    public void syncPhysicalExpressions() throws MappingException, AdapterException {

        List<MapAttribute> attributes = null;

        // Use the component attributes when it allows input attributes,
        // otherwise the attributes of the logical connector point.
        IMapComponent comp = getLogicalComponent();
        if (null != comp && comp.isOfType("OUTPUTSIGNATURE")) {
            int i=0;
        }

        // An AP node never takes the component attributes. If there is neither a connector point
        // nor a component, the list is empty and every existing target physical expression is
        // removed.
        if (!isAPNode() && getLogicalComponent() != null
                && getLogicalComponent().getDelegate().allowInputAttribute())
            attributes = getLogicalComponent().getAttributes();
        else if (getLogicalConnectorPoint()!=null)
            attributes = getLogicalConnectorPoint().getAttributes();
        else if (getLogicalComponent() != null)
            attributes = getLogicalComponent().getAttributes();
        else
            attributes = new ArrayList<MapAttribute>();

        // Filter out inactive attributes for Dataset/Datastore
        filterOutInactiveAttributes(attributes, comp);

        // This starts as every target physical expression. Each one matched below is taken out, so
        // what is left at the end are the orphans.
        List<MapPhysicalExpression> existingUsages = new ArrayList<MapPhysicalExpression>();

        // Note that we only sync target physical expressions
        List<MapPhysicalExpression> targetPhysExprs = getTargetPhysicalExpressions();
        existingUsages.addAll(targetPhysExprs);

        // a map for quick lookup of physical exprs
        Map<MapExpression, MapPhysicalExpression> usageMap = new LinkedHashMap<MapExpression, MapPhysicalExpression>();
        // This is keyed by referenced logical expression. If two physical expressions share one,
        // only the later stays in the map, and the earlier is removed as an orphan.
        for (MapPhysicalExpression physExpr : existingUsages)
            usageMap.put(physExpr.getRefLogicalExpression(), physExpr);

        for (MapAttribute attr : attributes) {
            List<MapExpression> attrExprs = attr.getExpressions();
            if (attrExprs.size() == 0)
                continue;
            for (MapExpression attrExpr : attrExprs) {
                if (usageMap.containsKey(attrExpr)) {
                    MapPhysicalExpression physExpr = usageMap.get(attrExpr);

                    existingUsages.remove(physExpr);
                } else {
                    createPhysicalExpression(attrExpr);
                }
            }
        }

        // Now we've got the left-over physical expressions that do not
        // correspond to any
        // logical expression; so we might as well remove them
        for (MapPhysicalExpression physExpr : existingUsages) {
            removePhysicalExpression(physExpr);
        }
    }

    // filter the inactive or dying attributes of dataset and datastore
    // "dying" means that all its forward referencing attributes are inactive.
    private void filterOutInactiveContextualAttributeRefs(
            List<ContextualAttributeReference> attributeRefs,
            IMapComponent comp){
        //Only Dataset and dataStore needs inactive check
        if(null!= comp && (comp.isOfType("DATASETX")||comp.isOfType("DATASTORE"))){
            // This iterates over a copy because removing from the list inside its own for-each
            // would throw ConcurrentModificationException.
            List<ContextualAttributeReference> copyOfAttrRefs
                = new ArrayList<ContextualAttributeReference>();
            copyOfAttrRefs.addAll(attributeRefs);
            for (ContextualAttributeReference attrRef : copyOfAttrRefs) {
                try {
                    MapAttribute attr
                        = attrRef.getReferencedContextualAttribute().getAttribute();
                    // The reference is dropped if its attribute is inactive, or if it has forward
                    // references that all end on inactive attributes.
                    if(!attr.isActive()||isAllForwardAttrsInactive(attr)){
                        attributeRefs.remove(attrRef);
                    }
                } catch (Exception e) {
                    // a failure to read the active property is only logged
                    JAVA_LOGGER
                            .warning("Attribute does not have active property:"
                                    + attrRef
                                            .getReferencedContextualAttribute()
                                            .getAttribute().getName());
                }
            }
        }
        return;
    }

    /** Removes the attributes owned by a signature owner holder or by an
     *  input or output signature.
     */
    private void filterOutRMCContextualAttributes(
            List<ContextualAttribute> attributes){
        // This iterates over a copy so the original list can be edited in the loop. Any exception,
        // including a null owning component, leaves the attribute in the list.
        List<ContextualAttribute> copyOfAttrs
                = new ArrayList<ContextualAttribute>();
        copyOfAttrs.addAll(attributes);
        for (ContextualAttribute attr : copyOfAttrs) {
            try {
                IMapComponent owningComp = attr.getAttribute().getOwningComponent();
                if(owningComp.isSignatureOwnerHolder()
                   ||owningComp.isOfType("INPUTSIGNATURE")
                           || owningComp.isOfType("OUTPUTSIGNATURE")){
                    attributes.remove(attr);
                }
            } catch (Exception e) {
                // failures are only logged
                JAVA_LOGGER
                        .warning("Attribute does not have active property:"
                                + attr.getAttribute().getName());
            }
        }
    }


    // filter the inactive attributes of dataset and datastore
    private void filterOutInactiveAttributes(List<MapAttribute> attributes, IMapComponent comp) throws MappingException{
        //Only Dataset and dataStore needs inactive check
        if(null!= comp && (comp.isOfType("DATASETX")||comp.getComponentType().isDataStorageComponent())){
            // Unlike the contextual-reference variant, any data storage component type qualifies
            // here, not only DATASTORE. The copy allows removal while iterating.
            List<MapAttribute> copyOfAttrs
                = new ArrayList<MapAttribute>();
            copyOfAttrs.addAll(attributes);
            for (MapAttribute attr : copyOfAttrs) {
                try {
                    if(!attr.isActive()||isAllForwardAttrsInactive(attr)){
                        attributes.remove(attr);
                    }
                } catch (Exception e) {
                    // a failure to read the active property is only logged
                    JAVA_LOGGER
                            .warning("Attribute does not have active property:"
                                    + attr.getName());
                }
            }
        }
        return;
    }

    /**
     * This returns true only when the attribute has at least one forward reference and every one
     * leads to an attribute that is inactive. A null attribute or no forward references gives
     * false. For example, two references to inactive attributes give true, while one active target
     * or one non-attribute owner gives false.
     */
    private boolean isAllForwardAttrsInactive(MapAttribute attr)
            throws PropertyException {
        if(null == attr){
            return false;
        }
        List<MapExpressionXRef> forwardAttrRefs = attr.getForwardReferences();
        //No forwardAttrRefs means attribute is at end of connection, so it is active.
        if(forwardAttrRefs==null||forwardAttrRefs.size()==0){
            return false;
        }
        for(MapExpressionXRef forwardAttrRef:forwardAttrRefs){
            //an expression owner that is not an attribute counts as active
            if(forwardAttrRef.getExpression().getExpressionOwner() instanceof MapAttribute){
                MapAttribute forwardAttr=(MapAttribute)forwardAttrRef.getExpression().getExpressionOwner();
                if(forwardAttr!=null&&forwardAttr.isActive()){
                    return false;
                }
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * The default of 30 applies only when the execution unit exists but reports no technology. A
     * missing execution unit throws from getExecutionTechnology.
     */
    public int getMaxColumnNameLength() throws AdapterException, MappingException {
        ITechnology techno = getExecutionTechnology();
        if(techno != null)
        {
            return techno.getMaxColumnNameLength();
        }
        else
        {
            return 30;
        }
    }

    /**
     * The default of 30 applies only when the execution unit exists but reports no technology. A
     * missing execution unit throws from getExecutionTechnology.
     */
    public int getMaxTableNameLength() throws AdapterException, MappingException  {
        ITechnology techno = getExecutionTechnology();
        if(techno != null)
        {
            return techno.getMaxTableNameLength();
        }
        else
        {
            return 30;
        }
    }

    /**
     * The cached columns are built lazily on first call. An empty list counts as not yet built, so
     * a node that yields no columns recomputes on every call. After any change to the columns,
     * callers must call resetPhysicalColumns or the stale cache is returned.
     */
    public List<MapPhysicalColumn> getPhysicalColumns()
            throws MappingException, AdapterException  {
        if (mPhysicalColumns.size() == 0) {
            // This clears the attribute and name maps as well, so they are rebuilt together with
            // the list.
            resetPhysicalColumns();
            List<MapPhysicalNode> downstreamNodes = getAllDownstreamNodes();
            List<ContextualComponent> downstreamComps = new ArrayList<ContextualComponent>();

            //Get outputConnectorPoints for all the nodes which have current logical component as one of its integration component
            List<MapPhysicalNode> referencingNodes = getReferencingNodes();
            //Maintain a list of logical connector points starting with output logical connector point of current component
            List<MapConnectorPoint> currentLogicalPoints = new ArrayList<MapConnectorPoint>();
            currentLogicalPoints.add(getLogicalConnectorPoint());
            for(MapPhysicalNode referencingNode: referencingNodes){
                MapConnectorPoint logicalCP = referencingNode.getLogicalConnectorPoint();
                if(logicalCP != null){
                    currentLogicalPoints.add(logicalCP);
                }
            }

            for (MapPhysicalNode dsNode : downstreamNodes) {
                if (dsNode.getContextualComponent() != null) {
                    downstreamComps.add(dsNode.getContextualComponent());
                }
            }
            List<ContextualAttributeReference> inScopeAttrRefs = getInScopeContextualAttributeRefs();

            // get attributes referenced by pushed expressions of downstream nodes
            inScopeAttrRefs.addAll(getInScopePushedExpressionAttributeRefs(downstreamNodes));

            // Filter out inactive attributes if the referenced attribute is from a Dataset/Datastore component
            filterOutInactiveContextualAttributeRefs(inScopeAttrRefs,
                    getLogicalComponent());

            // dsCtxAttrRefs collects the references that produce columns for the current in-scope
            // reference. Both it and dsRefFound are reset for each reference.
            boolean dsRefFound = false;
            List<ContextualAttributeReference> dsCtxAttrRefs = new ArrayList<ContextualAttributeReference>();
            for (ContextualAttributeReference ctxAttrRef : inScopeAttrRefs) {
                dsRefFound = false;
                dsCtxAttrRefs.clear();

                // for expressions which are pushed, use the refLogExpr to get the referenced attributes
                ContextualAttribute ctxAttr = ctxAttrRef.getReferencedContextualAttribute();
                MapAttribute attr = ctxAttr.getAttribute();
                // The leaf attribute is what node lookup and the physical expression search use.
                attr = attr.getLeafAttribute();

                MapPhysicalNode attrNode = getPhysicalDesign().findNode(
                        attr.getOwningConnectorPoint(), ctxAttr.getSignatureOwnerHolderStack());
                if (attrNode != null) {
                    // Note we set allowForward=false
                    List<MapPhysicalExpression> physExprs = attrNode.findPhysicalExpressions(attr, false);
                    // Process all exprs; we'll need to check for matching ref
                    // logical pushed expr on the target node
                    for (MapPhysicalExpression expr : physExprs) {
                        if (expr.isPushed()) {
                            MapPhysicalNode pushToNode = expr.getPushToNode();
                            // The expression is pushed to this node. Every attribute it references
                            // becomes a column with a null ref path.
                            if (equals(pushToNode)) {
                                MapPhysicalExpression physExpr = expr;
                                dsRefFound = true;

                                // do it the other way around; we will reference
                                // all attributes used by this pushed expression,
                                // with a null ref path
                                for (MapExpressionXRef xref : physExpr
                                        .getRefLogicalExpression()
                                        .getCrossReferences()) {
                                    MapAttribute refAttr = xref.getReferencedAttribute();
                                    xref.getPathSpecifier();
                                    if (refAttr != null) {
                                        ContextualAttribute refCtxAttr = new ContextualAttribute(
                                                refAttr, ctxAttr.getSignatureOwnerHolderStack());

                                        ContextualExpression referencingCtxExpr = new ContextualExpression(xref.getExpression(), ctxAttr.getSignatureOwnerHolderStack());

                                        dsCtxAttrRefs.add(new ContextualAttributeReference(refCtxAttr, referencingCtxExpr, null));
                                    }
                                }
                            } else if (isUpstreamFrom(pushToNode)) {
                                // here we do not need to reference all
                                // attributes because the node has been surely
                                // processed
                                MapPhysicalExpression physExpr = expr;
                                dsRefFound = true;
                                dsCtxAttrRefs.add(ctxAttrRef);
                            }
                        }
                    }
                }
                if (!dsRefFound) {
                    // the attribute could be pushed or not; here we need to
                    // match by the component instead
                    ContextualExpression ctxExpr = ctxAttrRef
                            .getReferencingContextualExpression();
                    if (ctxExpr != null) {
                        ContextualComponent attrRefComp = ctxExpr
                                .getLeafContextualComponent();
                        // start from connector point first
                        MapConnectorPoint attrRefCP = null;
                        MapAttribute refAttr = ctxExpr.getAttribute();
                        if (attrRefComp != null) {
                            if (refAttr != null) {
                                attrRefCP = refAttr.getOwningConnectorPoint();
                            }

                            // This skips the reference without adding a column. Nothing is lost,
                            // because dsCtxAttrRefs is still empty whenever dsRefFound is false.
                            if (attrRefComp.getComponent().isCompositeComponent()) {
                                continue;
                            }

                            // If findNode throws, attrNode keeps the value found above for the
                            // referenced attribute, and matching continues with it.
                            try{
                                if (attrRefCP != null) {
                                    if (attrRefCP.getOwningComponent().isCompositeComponent()) {
                                        continue;
                                    }
                                    attrNode = getPhysicalDesign().findNode(attrRefCP, ctxExpr.getSignatureOwnerHolderStack());
                                } else {
                                    attrNode = getPhysicalDesign().findNode(attrRefComp.getComponent(), ctxExpr.getSignatureOwnerHolderStack());
                                }
                            }
                            catch(MappingException ex){
                                JAVA_LOGGER.warning("Cannot find node for: " + ctxExpr.toString() + ": "+ ex.getMessage());
                            }

                            if (attrNode != null) {
                                // if the component is not the leaf,
                                // try to find it using the physical expression
                                attrRefComp = attrNode
                                        .getContextualComponent();
                                MapPhysicalExpression physExpr = attrNode
                                        .findPhysicalExpression(ctxExpr
                                                .getExpression());
                                if (physExpr == null) {
                                    int i = 0;
                                }
                                // For a pushed expression, the component checked against
                                // downstreamComps is the one of the node where the expression
                                // currently executes, not its logical owner.
                                if (physExpr != null && physExpr.isPushed()) {
                                    attrNode = physExpr.getCurrentExecutionNode();
                                    attrRefComp = attrNode.getContextualComponent();
                                 }
                            }
                            if (attrRefComp != null) {
                                // the referenced component must be downstream of this node
                                if (downstreamComps.contains(attrRefComp)) {
                                    // here we need to further filter out
                                    // attributes which are referenced from an
                                    // attribute of another node; to do so, we
                                    // rely on the refPath information: we will
                                    // keep the attribute only if at least one
                                    // of the current logical points is on the
                                    // ref path.
                                    boolean isAddCtxAttrRef = false;

                                    MapPathSpecifier refPath = ctxAttrRef.getRefPath();

                                    // This applies only when the ref path is non-empty and the
                                    // node has a logical point. For example, with ref path A→B and
                                    // node point C, the reference is kept only if A, B or C is one
                                    // of currentLogicalPoints. A null or empty path, or no node or
                                    // point, keeps the reference unconditionally.
                                    if (refPath != null && !refPath.isEmptyPath() && attrNode != null
                                            && attrNode.getLogicalConnectorPoint() != null)
                                    {
                                        // Append the connector point of the referenced node to refPath
                                        // and check if any current logical point is on the new path
                                        MapPathSpecifier newRefPath = new MapPathSpecifier(refPath);
                                        newRefPath.addPoint(attrNode.getLogicalConnectorPoint());

                                        for(MapConnectorPoint logicalCP: currentLogicalPoints){
                                            if(newRefPath.isPointOnPath(logicalCP)){
                                                isAddCtxAttrRef = true;
                                                break;
                                            }
                                        }

                                    } else
                                    {
                                        isAddCtxAttrRef = true;
                                    }

                                    if(isAddCtxAttrRef){
                                        // ctxAttrRef can be added now
                                        dsRefFound = true;
                                        dsCtxAttrRefs.add(ctxAttrRef);
                                    }
                                }
                            }
                        }
                    }
                }
                // At most one column is kept per attribute and ref path. A reference with a
                // non-empty ref path replaces an existing column whose path is null or empty; in
                // every other case the existing column wins. For example, a column added earlier
                // with a null path from a pushed expression is replaced by a later reference to
                // the same attribute with path A→B.
                for (ContextualAttributeReference dsCtxAttrRef : dsCtxAttrRefs) {
                    MapPhysicalColumn matchingCol = getMatchingPhysicalColumn(
                            dsCtxAttrRef
                                    .getReferencedContextualAttribute()
                                    .getAttribute(), dsCtxAttrRef
                                    .getRefPath());
                    // By default consider addColumn to be true
                    boolean addColumn = true;
                    if (matchingCol != null) {
                        // if the existing one has empty ref path, while the new
                        // one has non-empty,
                        // remove the existing column
                        // otherwise do not update the column map
                        if (dsCtxAttrRef.getRefPath() != null
                                && !dsCtxAttrRef.getRefPath().isEmptyPath()
                                && (matchingCol.getPathSpecifier() == null || matchingCol
                                        .getPathSpecifier().isEmptyPath())) {
                            // The column is removed from all three caches so that the list, the
                            // attribute map and the name map stay in step.
                            mPhysicalColumns.remove(matchingCol);
                            // remove column from the mColumnMapByName list
                            mColumnMapByName.remove(matchingCol.getName());
                            removeColumnMapItem(dsCtxAttrRef
                                    .getReferencedContextualAttribute()
                                    .getAttribute(), matchingCol);
                            addColumn = true;
                        } else {
                            addColumn = false;
                        }
                    }

                    if (addColumn) {
                        MapPhysicalColumn physCol = new MapPhysicalColumn(this,
                                dsCtxAttrRef);
                        // The same column goes into the list, the attribute map and the name map,
                        // so all three caches stay consistent.
                        mPhysicalColumns.add(physCol);
                        putColumnMapItem(dsCtxAttrRef
                                .getReferencedContextualAttribute()
                                .getAttribute(), physCol);
                        // put column in the mColumnMapByName list
                        mColumnMapByName.put(physCol.getName(), physCol);
                    }
                }
            }

        }

        return mPhysicalColumns;
    }

    /**
     * This method creates references for the attributes that own a pushed expression
     * by looking up the reference on the logical level instead. This way we will be able to regenerate
     * the pushed expression even if the original reference does not exist anymore.
     * Only pushed expressions coming from the given downstream nodes are considered.
     */
    protected List<ContextualAttributeReference> getInScopePushedExpressionAttributeRefs(List<MapPhysicalNode> downstreamNodes) throws MappingException, AdapterException {
        List<ContextualAttributeReference> result = new ArrayList<ContextualAttributeReference>();
        List<MapPhysicalExpression> pushedExprs = getInScopePushedPhysicalExpressions();
        for (MapPhysicalExpression expr :  pushedExprs) {
            MapPhysicalNode pushedFromNode = expr.getPushedFrom();
            // Only expressions pushed from one of the given downstream nodes are considered.
            if (downstreamNodes.contains(pushedFromNode)) {
                // first get the owning attribute
                MapAttribute pushedExprAttrOwner = expr.getRefLogicalExpression().getOwningAttribute();
                // skip expressions that have no owning attribute
                if(pushedExprAttrOwner == null) {
                    continue;
                }
                // second create an attribute reference
                ContextualComponent cmp = pushedFromNode.getContextualComponent();
                ContextualAttribute ctxAttr = new ContextualAttribute(pushedExprAttrOwner, cmp);
                ContextualExpression ctxExpr = new ContextualExpression(expr.getRefLogicalExpression(), cmp.getSignatureOwnerHolderStack());
                // get the path between the logical connector point of this node and the one of its source

                MapPathSpecifier pathSpec = MapComponentHelper.getPathBetween(getLogicalConnectorPoint(), pushedExprAttrOwner.getOwningConnectorPoint());
                // build the attribute ref
                ContextualAttributeReference ctxAttrRef = new ContextualAttributeReference(ctxAttr, ctxExpr, pathSpec);
                result.add(ctxAttrRef);
            }
        }
        return result;
    }

    /**
     * Get the list of loading stage nodes coming from the specified upstream execution unit
     */
    protected List<MapPhysicalNode> getSourceNodesFromExecutionUnit(ExecutionUnit upstreamUnit, MapConnectorPoint targetInputPoint) throws MappingException {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

        List<MapPhysicalNode> upstreamAPNodes = null;

        // With an input point, only upstream nodes at or connected to that point are searched.
        // Non-AP nodes contribute their own upstream AP nodes.
        if (targetInputPoint != null) {
            upstreamAPNodes = new ArrayList<MapPhysicalNode>();

            List<MapPhysicalNode> upstreamConnectedNodes = getUpstreamConnectedNodes();
            for(MapPhysicalNode upstreamConnectedNode : upstreamConnectedNodes) {
                MapConnectorPoint upstreamNodeCP = upstreamConnectedNode.getLogicalConnectorPoint();
                if ((upstreamNodeCP.equals(targetInputPoint)) || (upstreamNodeCP.isConnectedTo(targetInputPoint))) {
                    if (upstreamConnectedNode.isAPNode()) {
                        upstreamAPNodes.add(upstreamConnectedNode);
                    } else {
                        upstreamAPNodes.addAll(upstreamConnectedNode.getUpstreamAPNodes());
                    }
                }
            }
        } else {
            upstreamAPNodes = getUpstreamAPNodes();
        }

        // An AP node is also a candidate for itself.
        if (isAPNode()) {
            upstreamAPNodes.add(this);
        }

        // look for AP nodes whose source execution unit is the upstream unit
        for (MapPhysicalNode upstreamAPNode : upstreamAPNodes) {
            ExecutionUnit srcExUnit = upstreamAPNode.getAPNodeSourceExUnit();
            if (srcExUnit != null && srcExUnit.equals(upstreamUnit) && upstreamAPNode.getChildNodeCount() > 0) {
                // the child of the Ap Node is the loading stage node
                result.add(upstreamAPNode.getChildNodes().get(0));
            }
        }

        // if cannot find, search in all in-scope upstream nodes
        if (result.size() == 0) {
            for (MapPhysicalNode upstreamAPNode : upstreamAPNodes) {
                List<MapPhysicalNode> upstreamNodes = upstreamAPNode.getAllInScopeUpstreamNodes();
                for (MapPhysicalNode upstreamNode : upstreamNodes) {
                    if (upstreamNode.isAPNode()) {
                        MapPhysicalNode upstreamAPNode2 = upstreamNode;
                        ExecutionUnit srcExUnit = upstreamAPNode2.getAPNodeSourceExUnit();
                        if (srcExUnit != null && srcExUnit.equals(upstreamUnit) && upstreamAPNode2.getChildNodeCount() > 0) {
                            // the child of the Ap Node is the loading stage node
                            result.add(upstreamAPNode2.getChildNodes().get(0));
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * This returns an empty list for anything but a TAP node. Columns are rebuilt on every call.
     */
    public List<MapPhysicalColumn> getTAPTargetPhysicalColumns() throws MappingException, AdapterException {
        List<MapPhysicalColumn> result = new ArrayList<MapPhysicalColumn>();
        if (isTAPNode()){
            MapPhysicalNode targetNode = (MapPhysicalNode) getDownstreamTargetNodes().get(0);   // TAP Node is always connected to 1 writable datastore
            for(MapPhysicalExpression tgtPhyExpr : targetNode.getSortedTargetPhysicalExpressions()){
                MapExpression tgtLogExpr = tgtPhyExpr.getGeneratedLogicalExpression();
                MapAttribute tgtAttr = tgtLogExpr.getOwningAttribute();
                if (tgtAttr != null) {
                    ContextualComponent ctxComp = targetNode.getContextualComponent();
                    ContextualAttribute ctxTgtAttr = new ContextualAttribute(tgtAttr, ctxComp);
                    ContextualExpression ctxRefExpr = new ContextualExpression(tgtLogExpr, ctxComp.getSignatureOwnerHolderStack());
                    ContextualAttributeReference ctxTgtAttrRef =
                        new ContextualAttributeReference( ctxTgtAttr, ctxRefExpr, null );
                    // The columns belong to the target node, have a null ref path and are not
                    // added to this node's caches.
                    result.add(new MapPhysicalColumn(targetNode, ctxTgtAttrRef));
                }
            }
        }
        return result;
    }

    /**
     * This returns the live cache map, which getPhysicalColumns fills and resetPhysicalColumns
     * clears.
     */
    public Map<MapAttribute, List<MapPhysicalColumn>> getColumnMap() {
        return mColumnMap;
    }

    public void resetPhysicalColumns() {
        mPhysicalColumns.clear();
        mColumnMap.clear();
        // remove all items from the mColumnMapByName list
        mColumnMapByName.clear();
    }

    /**
     * The full upstream list is recomputed on every call.
     */
    public boolean isUpstreamFrom(MapPhysicalNode node) throws MappingException {
        return getAllUpstreamNodes().contains(node);
    }

    /**
     * Return the upstream AP Nodes that are in the same execution unit as this
     * node.
     */
    public List<MapPhysicalNode> getUpstreamAPNodes() throws MapComponentException {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        getUpstreamAPNodes(result, getExecutionUnit());
        return result;
    }

    /**
     * Recursion stops at AP nodes, at nodes of another execution unit and at projectors. The
     * result is not de-duplicated, so an AP node reached along two paths appears twice.
     */
    protected void getUpstreamAPNodes(List<MapPhysicalNode> result, ExecutionUnit exUnit) throws MapComponentException {
        List<MapPhysicalNode> upstreamNodes = getUpstreamConnectedNodes();
        for (MapPhysicalNode upstreamNode : upstreamNodes) {
            if (exUnit.equals(upstreamNode.getExecutionUnit())) {
                if (upstreamNode.isAPNode()) {
                    result.add(upstreamNode);
                } else {
                    if (upstreamNode.getLogicalComponent().isProjector()) {
                        // do not search upstream past a projector
                        continue;
                    }

                    upstreamNode.getUpstreamAPNodes(result, exUnit);
                }
            }
        }
    }

    /**
     * Returns the Technology of the execution unit of this node.
     * Throws a MappingException when the node has no execution unit.
     */
    public ITechnology getExecutionTechnology() throws AdapterException, MappingException {
        ITechnology tech = null;
        ExecutionUnit eu = getExecutionUnit();
        if(eu != null) {
            tech = eu.getExecutionTechnology();
        } else
            throw new MappingException("EU is null, can't get technology for node: " + getName());
        return tech;
    }

    /**
     * An AP node with no children falls back to its own execution technology.
     */
    public ITechnology getTargetLoadingTechnology() throws MappingException, AdapterException {
        // for an AP node, use the technology of the loading node
        if(isAPNode() && this.mChildNodes.size() > 0) {
            MapPhysicalNode childNode = this.mChildNodes.get(0);
            return childNode.getExecutionTechnology();
        }
        return this.getExecutionTechnology();
    }
}
