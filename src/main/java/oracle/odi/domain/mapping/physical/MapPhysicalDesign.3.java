package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import oracle.di.util.DiLogger;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.IReusableMappingHolder;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign extends PropertyOwner implements IMapPhysicalDesign, IOdiScenarioSource,
        IMapReferenceOwner {

    /**************************************************************************
     * Tracks an execution unit during spec calculation, and whether it is used in the path of the target currently
     * being processed. Equality is based on the wrapped unit.
     *************************************************************************/
    private static class ExecutionUnitInfo {
        /**
         * Equality and hashing use only the wrapped unit, so a list lookup finds an entry by its
         * unit regardless of the flag.
         */
        public ExecutionUnit unit;
        public boolean usedInCurrentTargetPath = false;

        /**
         * A newly wrapped unit starts out as used in the current target path, overriding the
         * field's false default.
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
                ExecutionUnitInfo otherInfo = (ExecutionUnitInfo) obj;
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

    /**************************************************************************
     * Tracks a physical node during spec calculation, and whether it is used in the path of the target currently
     * being processed. Equality is based on the wrapped node.
     *************************************************************************/
    private static class MapPhysicalNodeInfo {
        public MapPhysicalNode node;
        public boolean usedInCurrentTargetPath = false;

        /**
         * A newly wrapped node starts out as used in the current target path, overriding the
         * field's false default.
         */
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
                MapPhysicalNodeInfo otherInfo = (MapPhysicalNodeInfo) obj;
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

    /**************************************************************************
     * The physical nodes associated with this physical design
     *************************************************************************/
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "mOwner")
    private List<MapPhysicalNode> mPhysicalNodes = new ArrayList<MapPhysicalNode>();

    /*
     * This variable is set when the component trees processing is done. This is set to true if any of the
     * component trees is reordered during component trees processing.
     */
    private boolean mIsReordered = false;

    /**
     * Flag property which value is set to true when this physical design is frozen.
     */
    private boolean mIsFrozen = false;

    @Transient
    private boolean mHasFileSourceAndTargetStagingLocation = false;

    @Transient
    private boolean mInitPhysicalNodeMapDone = false;

    /*
     * set to true when we are initializing/recalculating the spec
     */
    @Transient
    private boolean mInitSpecInProgress = false;

    /*
     * set to true while nodes are being moved; reset at the end of each spec calculation
     */
    @Transient
    private boolean mMoveInProgress = false;

    /**************************************************************************
     * (Re-)initializes the physical design's spec (execution units etc.), performing validation, and optionally returning issues.
     *
     * @param issues
     *            List to receive issues; if null, any error during spec calculation will throw an exception.
     * @param skipValidation
     *            If true, logical mapping validation is skipped
     * @param restoreConfig
     *            If set, and an error occurs, this config is restored and calculation is attempted again. If the retry
     *            fails, an issue is added (or a warning logged) instead of re-throwing.
     * @param forceRestore
     *            If true, the restore and retry is done even when no error occurred
     *************************************************************************/

    protected synchronized void calculateSpec(List<RootIssue> issues, boolean skipValidation,
            MapPhysicalDesignConfig restoreConfig, boolean forceRestore) throws MappingException, AdapterException {

        // This guard stops a nested call from restarting the calculation while one is running,
        // since synchronized alone allows re-entry from the same thread. Frozen designs are never
        // recalculated.
        if (mInitSpecInProgress || mIsFrozen) {
            return;
        }

        // This is set before the try so the finally block always clears it, including on the early
        // return and on exceptions.
        mInitSpecInProgress = true;

        Exception calculationException = null;

        try {

            mIsReordered = false;

            boolean foundError = false;
            if (!skipValidation) {
                if (issues != null) {
                    // With an issue list, validation errors are only collected and logged, and the
                    // calculation continues.
                    foundError = getMapping().validate(issues, false);
                    if (RootIssue.isErrorOrFatal(issues)) {
                        JAVA_LOGGER.warning("Logical mapping issues found when building physical design:\n"
                                + RootIssue.displayIssues(issues, RootIssue.Level.ERROR));
                    }
                } else {
                    // Without an issue list, a validation error aborts the calculation by
                    // throwing.
                    foundError = getMapping().validate();
                    if (foundError) {
                        String msg = getMapping().getCachedValidationErrorMessage();
                        throw new MapComponentException("MapPhysicalDesign.InterfaceValidationErrors", msg);
                    }
                }
            }

            // check that the mapping has a context
            if ((getOptimizationContext() == null) && (issues != null)) {
                // A missing optimization context is reported only when an issue list is given.
                // With a null list processing continues regardless.
                issues.add(new RootIssue(RootIssue.Level.FATAL, this, "MapPhysicalDesign.MissingOptimizationContext",
                        getName()));
                JAVA_LOGGER.warning("No optimization context is set for physical design: " + getName());

            }

            // warn about staging units that use a file technology

            List<ExecutionUnit> stagingUnits = getStagingExUnitList();
            for (ExecutionUnit stagingUnit : stagingUnits) {
                if (stagingUnit == null) {
                    continue;
                }

                // If looking up a unit's location or technology fails, that unit simply gets no
                // file-technology warning. The failure is ignored and the loop moves on.
                try {
                    if (stagingUnit.getLocation() != null) {
                        if ((stagingUnit.getLocation() != null)
                                && (stagingUnit.getLocation().getTechnology().isFileTechnology())) {
                            if (issues != null) {
                                issues.add(new RootIssue(RootIssue.Level.WARNING,
                                        "MapPhysicalDesign.FileTechnoUnitAsStaging"));
                            }
                        }
                    }
                } catch (AdapterException e) {
                }
            }

            // Returning here exits the method after the finally block has cleared the flags, so
            // the restore-and-retry step below never runs for fatal issues found at this stage.
            if ((issues != null) && RootIssue.isFatal(issues)) // stop here when fatal issues were found
            {
                return;

            }

            initExecutionUnitMap();

            // This is a snapshot taken before processing, so nodes created while trees are
            // processed are never candidates for removal in the loop below.
            List<MapPhysicalNode> existingNodes = getPhysicalNodes();
            MapPhysicalNodeInfoList usedNodes = new MapPhysicalNodeInfoList();
            ExecutionUnitInfoList usedExecutionUnits = new ExecutionUnitInfoList();

            ILocation stagingLocation = getPresetStagingLocation(); // is a staging location preset on this physical
                                                                    // mapping?
            mHasFileSourceAndTargetStagingLocation = false;

            populateLKMMaps();

            // collect all assignments to fixed EUs before beginning the actual
            // processing of each node and execution unit
            populateFixedAPNodeEUs();

            List<ContextualComponent> endpoints = MappingUtils.getLoadOrderedEndpoints(getMapping());
            List<MapPhysicalNode> endpointNodes = new ArrayList<MapPhysicalNode>();

            for (ContextualComponent endpoint : endpoints) {
                ContextualComponentTreeNode targetTree = getOrderedComponentTree(endpoint);

                if (targetTree == null) {
                    continue;
                }

                // Once any endpoint tree is reordered the flag stays true for the rest of the
                // calculation.
                mIsReordered = mIsReordered || targetTree.isTreeReordered();

                // reset the usedInCurrentTargetPath flags before processing this endpoint
                for (MapPhysicalNodeInfo nodeInfo : usedNodes) {
                    nodeInfo.usedInCurrentTargetPath = false;
                }
                for (ExecutionUnitInfo unitInfo : usedExecutionUnits) {
                    unitInfo.usedInCurrentTargetPath = false;
                }

                // process top-level tree from root
                MapPhysicalNode endpointNode = processComponentTree(targetTree, null, null, stagingLocation, usedNodes,
                        usedExecutionUnits, issues);
                endpointNodes.add(endpointNode);

            } // for each endpoint

            // remove pre-existing physical nodes that were not used
            for (MapPhysicalNode node : existingNodes) {
                if (!usedNodes.contains(node)) {
                    removePhysicalNode(node);
                }
            }

            // The list is re-read because removePhysicalNode has changed the design's nodes since
            // the snapshot.
            existingNodes = getPhysicalNodes(); // re-get because we iterate this in the next loop

            // also remove references to removed physical nodes
            for (MapPhysicalNode node : existingNodes) {
                List<MapPhysicalNode> childNodes = node.getChildNodes();
                for (MapPhysicalNode child : childNodes) {
                    if (!usedNodes.contains(child)) {
                        node.removeChildNode(child);
                    }
                }
            }

            // make sure execution units don't have nodes that are unused
            for (ExecutionUnit unit : getExecutionUnits()) {
                for (MapPhysicalNode node : unit.getPhysicalNodes()) {
                    if (!usedNodes.contains(node)) {
                        unit.removePhysicalNode(node);
                    }
                }
            }

            // Order matters here. Units are first stripped of unused nodes and only then removed
            // if empty. Groups are removed after that, because a group can become empty only once
            // its units are gone.
            removeEmptyExecutionUnits();
            removeEmptyExecutionUnitGroups();

            // assign execution units to groups that have none
            defaultAssignExecutionUnitGroups();

            // Groups are reassigned only as part of a node move. The flag is always cleared in the
            // finally block, so this runs once per move.
            if (mMoveInProgress) {
                reassignExecutionUnitGroups();
            }

            resetPhysicalColumns();

            // The flag is cleared after nodes were added and removed, so the node map is built
            // again on its next use rather than reused from before.
            mInitPhysicalNodeMapDone = false; // reset

            validateAPNodes(issues);

            // A node whose logical location has no physical schema in the current context is
            // reported as fatal, but only when an issue list is given.
            for (MapPhysicalNode node : mPhysicalNodes) {
                ILocation logicalLoc = node.getLogicalLocation();
                if ((logicalLoc != null) && (logicalLoc.getPhysicalSchema() == null) && (issues != null)) {
                    issues.add(new RootIssue(RootIssue.Level.FATAL, node, "MapPhysicalNode.NoPhysicalSchema",
                            node.getFullName(), node.getLogicalSchemaName(), node.getCurrentContextName()));
                }
            }

        } catch (Exception ex) {
            // The exception is held rather than thrown so that the restore and retry below can run
            // first. It is still rethrown or reported afterwards, even if the retry succeeds.
            calculationException = ex;
            DiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);

        } finally {
            // Both flags are cleared on every exit path. The move flag therefore affects only the
            // one calculation that follows a move.
            mInitSpecInProgress = false;
            mMoveInProgress = false;
        }

        // if there is a known error (or a restore is forced), restore the configuration and recalculate
        if ((calculationException != null) || (RootIssue.isErrorOrFatal(issues)) || forceRestore) {
            if (restoreConfig != null) {
                restoreConfig.restoreConfig(); // see if it goes better this time around
                try {
                    // The retry writes to the same issue list, so issues from the failed attempt
                    // stay in it alongside any the retry adds.
                    calculateSpec(issues, skipValidation, null);
                } catch (Exception retryEx) {
                    OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, retryEx);
                    // if there's no issues collection, then just log the message; else put FATAL and RootIssue into the
                    // issue list
                    if (issues != null) {
                        issues.add(new RootIssue(RootIssue.Level.FATAL, "MapPhysicalDesign.RetryCalculateFailed"));
                        issues.add(new RootIssue(retryEx));
                    } else {
                        JAVA_LOGGER.warning("Recalculation of physical design: " + getFullName()
                                + " following a configuration restore operation did not work.  The spec may be in an indeterminate state.");
                    }
                }
            }
            // The original exception is reported even when the retry succeeded, so callers still
            // learn that the first attempt failed.
            if (calculationException != null) { // there was a real exception
                if (issues == null) {
                    // no issue list to report to, so rethrow the exception
                    if (calculationException instanceof MappingException) {
                        // MappingException and AdapterException are rethrown unchanged to match
                        // the declared throws clause. Any other exception is wrapped in a
                        // MappingException.
                        throw (MappingException) calculationException;
                    } else if (calculationException instanceof AdapterException) {
                        throw (AdapterException) calculationException;
                    } else {
                        throw new MappingException(calculationException);
                    }
                } else {
                    issues.add(new RootIssue(calculationException));
                }

            }

        }

    }

    protected void calculateSpecPostProcessing(List<RootIssue> issues) throws MappingException, AdapterException { // first, figure out if hints need to be handled, or if we just create EU Graph

        // execution graph assembly and hint processing
        List<RootIssue> hintIssues = new ArrayList<RootIssue>();

        if (isHandleHintsNeeded(getTargetNodes())) {
            // Hint processing writes to its own list. Those issues are downgraded to warnings
            // before being merged, so hint problems never count as errors. When issues is null
            // they are discarded.
            handleHints(getTargetNodes(), hintIssues);

        } else {
            // assemble the execution unit graph - classic algorithm
            createExecutionUnitGraph(getTargetNodes(), issues);
        }

        handleNodeTechnologyRules(issues);

        if (issues != null) {
            for (RootIssue hintIssue : hintIssues) {
                hintIssue.setLevel(RootIssue.Level.WARNING);
            }
            issues.addAll(hintIssues);
        }

        // finally, make sure that all Components have been handled, and all
        // interfaces are valid
        try {
            // Failures here are handled like those in calculateSpec: they are rethrown when there
            // is no issue list and recorded as an issue otherwise.
            verifyAllComponentKMs(issues);
        } catch (Exception ex) {
            if (issues == null) {
                // no issue list to report to, so rethrow the exception
                if (ex instanceof MappingException) {
                    throw (MappingException) ex;
                } else if (ex instanceof AdapterException) {
                    throw (AdapterException) ex;
                } else {
                    throw new MappingException(ex);
                }
            } else {
                issues.add(new RootIssue(ex));
            }

        }

    }

    /**************************************************************************
     * Indicate whether there is a move in Progress.
     *
     * @param value
     *            true if there is a move in progress
     *************************************************************************/
    protected void setMoveInProgress(boolean value) {
        mMoveInProgress = value;
    }

    /**************************************************************************
     * Determine whether there is a move in Progress.
     *
     * @return true if there is a move in Progress
     *************************************************************************/
    protected boolean isMoveInProgress() {
        return mMoveInProgress;
    }

    /**************************************************
     * Removes, from the physical design, all physical nodes with an invalid reference.
     **************************************************/
    protected void removeNodesWithInvalidReferences() throws MappingException, AdapterException {

        List<MapPhysicalNode> nodes = getPhysicalNodes();
        for (MapPhysicalNode node : nodes) {
            if (node.hasInvalidReference()) {
                removePhysicalNode(node);
            }
        }
    }

    /**************************************************
     * Removes, from the physical design, all physical nodes with no execution unit.
     **************************************************/
    protected void removeNodesWithNoExUnit() throws MappingException, AdapterException {

        List<MapPhysicalNode> nodes = getPhysicalNodes();
        for (MapPhysicalNode node : nodes) {
            if (node.getExecutionUnit() == null) {
                removePhysicalNode(node);
            }
        }
    }

    /**************************************************************************
     * Finds a location object by its name, for the physical design's execution context.
     *
     * @param locationName
     *            the name
     * @return the location, or null if not found
     *************************************************************************/
    public ILocation findLocation(String locationName) throws AdapterException {
        // A null name yields null without any lookup. Otherwise the name is trimmed before the
        // logical schema is resolved, and the location is resolved for the execution context
        // rather than the optimization context.
        if (locationName == null) {
            return null;
        }
        IGlobalObjectHelper helper = getAdapter().getGlobalObjectHelper();

        ILogicalSchema lSchema = helper.getLogicalSchema(locationName.trim());
        if (lSchema != null) {
            return getAdapter().getLocationAdapter(lSchema, getExecutionContext());
        } else {
            return null;
        }

    }

    /**************************************************************************
     * Quick way to get a map of what physical nodes map to what execution units, for all physical nodes with a specified execution unit
     *
     * @return a Map with execution unit as key and a List of physical nodes (MapPhysicalNode) per execution unit (ExecutionUnit)
     *************************************************************************/
    private Map<ExecutionUnit, List<MapPhysicalNode>> getPushedNodeMap() {
        // A LinkedHashMap keeps units in the order their first fixed node appears. Only nodes with
        // a fixed execution unit are included. For fixed nodes A on EU1, B on EU2 and C on EU1,
        // the result is {EU1:[A,C], EU2:[B]}.
        Map<ExecutionUnit, List<MapPhysicalNode>> result = new LinkedHashMap<>();
        for (MapPhysicalNode node : mPhysicalNodes) {
            if (node.isFixedExecutionUnit()) {
                List<MapPhysicalNode> pushedNodes = result.get(node.getExecutionUnit());
                if (pushedNodes == null) {
                    pushedNodes = new ArrayList<>();
                    result.put(node.getExecutionUnit(), pushedNodes);
                }
                pushedNodes.add(node);
            }
        }
        return result;
    }

    /**************************************************************************
     * A node of the ordered component tree, wrapping a contextual component (component, connector point and RMC stack)
     *************************************************************************/
    public static class ContextualComponentTreeNode {
        private ContextualComponent mContextualComponent;
        private ContextualComponentTreeNode mParentNode = null;
        private boolean mIsReordered = false;

        public ContextualComponentTreeNode(ContextualComponent contexualComponent) {
            mContextualComponent = contexualComponent;
        }

        public IMapComponent getComponent() {
            return mContextualComponent.getComponent();
        }

        public ContextualComponent getContextualComponent() {
            return mContextualComponent;
        }

        public ContextualComponentTreeNode getParentNode() {
            return mParentNode;
        }

        public MapConnectorPoint getPoint() {
            return mContextualComponent.getConnectorPoint();
        }

        public Stack<IMapSignatureOwnerHolder> getRMCStack() {
            return mContextualComponent.getSignatureOwnerHolderStack();
        }

        // the innermost signature owner holder of this node, i.e. the top of the RMC stack
        public IReusableMappingHolder getReusableMappingHolder() {
            return getMapSignatureOwnerHolder();

        }

        public IMapSignatureOwnerHolder getMapSignatureOwnerHolder() {
            Stack<IMapSignatureOwnerHolder> rmcStack = getRMCStack();
            if ((rmcStack != null) && (rmcStack.size() > 0)) {
                return rmcStack.peek();
            } else {
                return null;
            }
        }

        public boolean isReordered() {
            return mIsReordered;
        }

        public void setReordered(boolean value) {
            mIsReordered = value;
        }

        /**
         * This walks up towards the root and returns true if this node or any ancestor is marked
         * as reordered.
         */
        public boolean isParentBranchReordered() {

            if (mIsReordered) {
                return true;
            }

            if (mParentNode != null) {
                return mParentNode.isParentBranchReordered();
            }

            return false;
        }

        public boolean isBranchReordered() {
            if (mIsReordered) {
                return true;
            }

            // only the first child is checked
            for (ContextualComponentTreeNode child : mChildren) {
                // Because only the first child is followed, isTreeReordered sees reordering only
                // along the root's first-child chain. A reordered later sibling branch is not
                // detected.
                return child.isBranchReordered();
            }

            return false;
        }

        public boolean isTreeReordered() {
            ContextualComponentTreeNode root = getRootNode();

            return root.isBranchReordered();
        }

        private List<ContextualComponentTreeNode> mChildren = new ArrayList<ContextualComponentTreeNode>();

        // children are maintained in insertion order - no sort order is imposed
        public List<ContextualComponentTreeNode> getChildren() {
            // A copy is returned, so callers may sort or reverse it without changing the tree.
            // getLastNodeWithMissingChild relies on this.
            List<ContextualComponentTreeNode> result = new ArrayList<ContextualComponentTreeNode>();
            result.addAll(mChildren);
            return result;
        }

        public void removeAllChildren() {
            mChildren.clear();

        }

        /**
         * A node is missing a child when its component has more input connections than the node
         * has children. For example, a join with two inputs and one child node returns itself. The
         * search is pre-order: this node is checked before its children.
         */
        public ContextualComponentTreeNode getFirstNodeWithMissingChild() {
            // If this node's component has more inputs than child, then return this
            if (this.getContextualComponent().getInputConnectionCount() > this.getChildren().size()) {
                return this;
            }

            if (this.getChildren().size() == 0) {
                // no children left to search
                return null;
            }

            for (ContextualComponentTreeNode childNode : this.getChildren()) {
                ContextualComponentTreeNode result = childNode.getFirstNodeWithMissingChild();
                if (result != null) {
                    return result;
                }
            }

            return null;

        }

        /**
         * This is the mirror of getFirstNodeWithMissingChild. Children are searched last-to-first
         * and before this node itself, so the deepest, last-added incomplete node is returned.
         */
        public ContextualComponentTreeNode getLastNodeWithMissingChild() {
            List<ContextualComponentTreeNode> reverseChildList = this.getChildren();
            Collections.reverse(reverseChildList); // children registered last are searched first

            for (ContextualComponentTreeNode childNode : reverseChildList) {
                ContextualComponentTreeNode result = childNode.getLastNodeWithMissingChild();
                if (result != null) {
                    return result;
                }
            }

            if (this.getContextualComponent().getInputConnectionCount() > this.getChildren().size()) {
                return this;
            }

            return null;

        }

        // Returns all descendant nodes, skipping projectors and everything below them.
        public List<ContextualComponentTreeNode> getAllSourceChildNodes() {
            List<ContextualComponentTreeNode> result = new ArrayList<ContextualComponentTreeNode>();
            this.internalGetAllSourceChildNodes(result);
            return result;
        }

        private void internalGetAllSourceChildNodes(List<ContextualComponentTreeNode> result) {
            for (ContextualComponentTreeNode child : mChildren) {
                // A projector child is skipped together with its entire subtree, not just the
                // child itself.
                if (child.getComponent().isProjector()) {
                    continue;
                }
                result.add(child);
                child.internalGetAllSourceChildNodes(result);
            }
        }

        // returns the child node
        // children are maintained in insertion order - no sort order is imposed
        public ContextualComponentTreeNode addChild(ContextualComponentTreeNode child) {
            mChildren.add(child);
            // The child's parent is overwritten without removing the child from any previous
            // parent's list.
            child.mParentNode = this;
            return child;
        }

        public ContextualComponentTreeNode getRootNode() {
            if (mParentNode == null) {
                return this;
            } else {
                return mParentNode.getRootNode();
            }
        }

        /**
         * A null component always yields false. A match needs both the same component and an equal
         * RMC stack, checked from this node up to the root.
         */
        public boolean rootPathContains(IMapComponent comp,
                Stack<IMapSignatureOwnerHolder> pReusableMappingComponents) {
            if (comp != null) {
                if (comp.equals(this.getComponent())
                        && MapPhysicalDesign.isRMCStackEquals(this.getRMCStack(), pReusableMappingComponents)) {
                    return true;
                } else {

                    if (this.getParentNode() != null) {
                        return this.getParentNode().rootPathContains(comp, pReusableMappingComponents);

                    }
                }
            }

            return false;
        }

        /**
         * Unlike rootPathContains, comp must not be null here. The whole subtree below this node
         * is searched.
         */
        public boolean contains(IMapComponent comp, Stack<IMapSignatureOwnerHolder> pReusableMappingComponents) {
            if (comp.equals(this.getComponent())
                    && MapPhysicalDesign.isRMCStackEquals(this.getRMCStack(), pReusableMappingComponents)) {
                return true;
            }
            for (ContextualComponentTreeNode child : mChildren) {
                if (child.contains(comp, pReusableMappingComponents)) {
                    return true;
                }
            }

            return false;
        }

        public List<ContextualComponentTreeNode> findNodesForComponent(IMapComponent comp,
                Stack<IMapSignatureOwnerHolder> pReusableMappingComponents) {
            List<ContextualComponentTreeNode> result = new ArrayList<ContextualComponentTreeNode>();
            this.internalFindNodesForComponent(comp, pReusableMappingComponents, result);
            return result;
        }

        public void internalFindNodesForComponent(IMapComponent comp,
                Stack<IMapSignatureOwnerHolder> pReusableMappingComponents,
                List<ContextualComponentTreeNode> result) {
            if (comp.equals(this.getComponent())
                    && MapPhysicalDesign.isRMCStackEquals(this.getRMCStack(), pReusableMappingComponents)) {
                result.add(this);
            }
            for (ContextualComponentTreeNode child : mChildren) {
                child.internalFindNodesForComponent(comp, pReusableMappingComponents, result);
            }
        }

        /**
         * The indent is static and shared by every tree. Each level appends one tab and removes it
         * on return, so a completed call leaves it unchanged.
         */
        public static String mIndent = "";

        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();

            this.getTextTree(buff);

            return buff.toString();
        }

        public void getTextTree(StringBuffer buff) {
            // A newline is written only between entries, so the text has no leading blank line.
            if (buff.length() > 0) {
                buff.append("\n");
            }
            IMapComponent comp = this.getComponent();
            String compFullName = (comp == null) ? "null" : comp.getFullName();
            String compTypeName = (comp == null) ? "" : comp.getTypeName();
            buff.append(mIndent + compFullName + "(" + compTypeName + ")");
            mIndent = mIndent + "\t";
            for (ContextualComponentTreeNode node : mChildren) {
                node.getTextTree(buff);
            }
            mIndent = mIndent.substring(0, mIndent.length() - 1);
        }
    }

    /**************************************************
     * Orders the components feeding the given endpoint, for the purpose of creating execution units
     *
     * @param target
     *            the endpoint component
     * @return the root node of the ordered component tree
     * @throws MappingException
     *             if some components could not be ordered
     *************************************************/
    protected ContextualComponentTreeNode getOrderedComponentTree(ContextualComponent target) throws MappingException,
            AdapterException {
        Map<ExecutionUnit, List<ContextualComponent>> skippedComponentMap = new LinkedHashMap<>();
        Map<ExecutionUnit, List<MapPhysicalNode>> pushedNodeMap = getPushedNodeMap();

        // first, copy the RMC stack attached to the endpoint
        Stack<IMapSignatureOwnerHolder> rmcs = null;
        // The copy keeps the endpoint's stack untouched. Stack iteration runs bottom to top, so
        // the order is preserved. An empty stack is passed on as null, not as an empty stack.
        if (!target.getSignatureOwnerHolderStack().isEmpty()) {
            rmcs = new Stack<IMapSignatureOwnerHolder>();
            for (IMapSignatureOwnerHolder reusableMappingComponent : target.getSignatureOwnerHolderStack()) {
                rmcs.add(reusableMappingComponent);
            }
        }
        ContextualComponentTreeNode result = internalGetOrderedComponents(target.getComponent(), null, null,
                pushedNodeMap, skippedComponentMap, rmcs, null, null, null);

        String resultList = "Component order for physical design processing for " + this.getName() + ":\n";

        resultList += result.toString();

        JAVA_LOGGER.finest(resultList);

        // If we still have some skipped components...
        // then there must be a processing loop in the mapping
        if (getSize(skippedComponentMap) > 0) {
            MapPhysicalException ex = new MapPhysicalException("MapPhysicalDesign.OrderingComponentsError",
                    this.getName());
            throw ex;
        }

        JAVA_LOGGER.finest(result.toString());

        return result;
    }

    /**
     * This sums the sizes of the lists held as map values. For example, {EU1:[a,b], EU2:[c]} gives
     * 3. Every value must be a non-null List.
     */
    protected int getSize(Map listMap) {
        int result = 0;
        for (Object key : listMap.keySet()) {
            List value = (List) listMap.get(key);
            result += value.size();
        }
        return result;
    }

}
