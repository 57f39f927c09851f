package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.project.IScenario;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign extends PropertyOwner implements IMapPhysicalDesign, IOdiScenarioSource,
        IMapReferenceOwner {
    public static final String PROPKEY_STAGING_LOCATION = "STAGING_LOCATION";
    public static final String PROPKEY_BEGIN_MAPPING_CMD = "BEGIN_MAPPING_CMD";
    public static final String PROPKEY_BEGIN_MAPPING_CMD_TECH = "BEGIN_MAPPING_CMD_TECH";
    public static final String PROPKEY_BEGIN_MAPPING_CMD_LOCATION = "BEGIN_MAPPING_CMD_LOCATION";
    public static final String PROPKEY_END_MAPPING_CMD = "END_MAPPING_CMD";
    public static final String PROPKEY_END_MAPPING_CMD_TECH = "END_MAPPING_CMD_TECH";
    public static final String PROPKEY_END_MAPPING_CMD_LOCATION = "END_MAPPING_CMD_LOCATION";
    public static final String PROPKEY_STREAMING = "streaming";
    public static final int NAME_MAX_LENGTH = 128;
    public static final String NULL_STAGING_LOC_NAME = MappingUtils.getTranslatedString("Mapping.DEFAULT_STAGING_LOCATION_NAME._NULL_");
    public static final boolean mUseServerForExUnitConfiguration = true;
    /**
     * Sentinel location for a staging location that cannot be named. It is equal only to itself by
     * identity, always reports itself as unresolved, and its setters and resolveLocation do
     * nothing.
     */
    protected static final ILocation UNKNOWN_LOCATION = new ILocation() {
        public String getName() {
            return "UNKNOWN_LOC";
        }

        public String getQualifiedName() {
            return "UNKNOWN_LOC";
        }

        public String getDomainInterfaceType() {
            return "ILocation";
        }

        public String getGlobalId() {
            return "9a77df98-4d3f-4c6d-a6aa-2fc95a248219";
        }

        @Deprecated
        public Integer getNumericId() {
            return null;
        }

        public Number getBigNumericId() {
            return null;
        }

        public ILogicalSchema getLogicalSchema() throws AdapterException {
            return null;
        }

        public IContext getContext() {
            return null;
        }

        public void setContext(IContext context) throws AdapterException {
        }

        public IPhysicalSchema getPhysicalSchema() throws AdapterException {
            return null;
        }

        public IDataServer getDataServer() throws AdapterException {
            return null;
        }

        public String getExecutableLocationName() {
            return "UNKNOWN_LOC";
        }

        public ITechnology getTechnology() throws AdapterException {
            return null;
        }

        public IPhysicalSchema getPhysicalSchema(IContext context) throws AdapterException {
            return null;
        }

        public IDataServer getDataServer(IContext context) throws AdapterException {
            return null;
        }

        public void setPhysicalSchema(IPhysicalSchema physSchema) throws AdapterException {
        }

        public void setLogicalSchema(ILogicalSchema logSchema) throws AdapterException {
        }

        public boolean locationEquals(ILocation otherLocation) throws AdapterException {
            return otherLocation == this;
        }

        public boolean executableLocationEquals(ILocation otherLocation, IContext context) throws AdapterException {
            return otherLocation == this;
        }

        public boolean isUnresolvedLocation() {
            return true;
        }

        public void resolveLocation(AdapterBase adapter) throws AdapterException {

        }
    };

    /**
     * Wraps a unit for the info lists. Equality and hash code come from the wrapped unit alone, so
     * the flag has no effect on lookups.
     */
    private static class ExecutionUnitInfo {
        public ExecutionUnit unit;
        // set when the unit is (re)added to an info list
        public boolean usedInCurrentTargetPath = false;

        /**
         * New wrappers start out flagged as used in the current target path.
         */
        public ExecutionUnitInfo(ExecutionUnit unit) {
            this.unit = unit;
            this.usedInCurrentTargetPath = true;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj instanceof ExecutionUnitInfo) {
                ExecutionUnitInfo otherInfo = (ExecutionUnitInfo)obj;
                return unit.equals(otherInfo.unit);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (unit == null)
                return 0;
            return unit.hashCode();
        }
    }

    /**
     * Wraps a node for the info lists. Equality and hash code come from the wrapped node alone.
     */
    private static class MapPhysicalNodeInfo {
        public MapPhysicalNode node;
        // set when the node is (re)added to an info list
        public boolean usedInCurrentTargetPath = false;

        public MapPhysicalNodeInfo(MapPhysicalNode node) {
            this.node = node;
            this.usedInCurrentTargetPath = true;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj instanceof MapPhysicalNodeInfo) {
                MapPhysicalNodeInfo otherInfo = (MapPhysicalNodeInfo)obj;
                return node.equals(otherInfo.node);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (node == null)
                return 0;
            return node.hashCode();
        }

    }

    /**
     * List of ExecutionUnitInfo; adding a unit that is already present marks it as used in the current target path.
     */
    private class ExecutionUnitInfoList extends ArrayList<ExecutionUnitInfo> {

        @Override
        public boolean add(ExecutionUnitInfo obj) {
            // A duplicate is never stored twice. The existing entry is flagged as used in the
            // current target path, and true is returned as if it had been added.
            int index = indexOf(obj);
            if (index >= 0) {
                ExecutionUnitInfo existing = get(index);
                existing.usedInCurrentTargetPath = true;
                return true;
            }
            return super.add(obj);
        }

        @Override
        public boolean remove(Object obj) {
            // A bare unit is wrapped so that matching goes by the wrapped unit's equals, the same
            // way indexOf finds entries.
            if (obj instanceof ExecutionUnit) {
                remove(new ExecutionUnitInfo((ExecutionUnit)obj));
            }
            return super.remove(obj);
        }

        @Override
        public boolean contains(Object obj) {
            // A bare unit is looked up through its wrapper, so contains works with either an
            // ExecutionUnit or an ExecutionUnitInfo.
            if (obj instanceof ExecutionUnit) {
                return contains(new ExecutionUnitInfo((ExecutionUnit)obj));
            }
            return super.contains(obj);
        }

        // test whether the ExecutionUnit in parent / target path
        public boolean containsInCurrentTargetPath(ExecutionUnit unit) {
            return containsInCurrentTargetPath(new ExecutionUnitInfo(unit));
        }

        // test whether the ExecutionUnitInfo in parent / target path
        public boolean containsInCurrentTargetPath(ExecutionUnitInfo unitInfo) {
            int index = indexOf(unitInfo);
            if (index < 0)
                return false;
            ExecutionUnitInfo unitInfoItem = get(index);
            return unitInfoItem.usedInCurrentTargetPath;
        }
    }

    /**
     * List of MapPhysicalNodeInfo; adding a node that is already present marks it as used in the current target path.
     */
    private class MapPhysicalNodeInfoList extends ArrayList<MapPhysicalNodeInfo> {

        @Override
        public boolean add(MapPhysicalNodeInfo obj) {
            int index = indexOf(obj);
            if (index >= 0) {
                MapPhysicalNodeInfo existing = get(index);
                existing.usedInCurrentTargetPath = true;
                return true;
            }
            return super.add(obj);
        }

        @Override
        public boolean remove(Object obj) {
            // A bare node is wrapped so that matching goes by the wrapped node's equals.
            if (obj instanceof MapPhysicalNode) {
                remove(new MapPhysicalNodeInfo((MapPhysicalNode)obj));
            }
            return super.remove(obj);
        }

        @Override
        public boolean contains(Object obj) {
            if (obj instanceof MapPhysicalNode) {
                return contains(new MapPhysicalNodeInfo((MapPhysicalNode)obj));
            }
            return super.contains(obj);
        }

        // test whether the MapPhysicalNode in parent / target path
        public boolean containsInCurrentTargetPath(MapPhysicalNode node) {
            return containsInCurrentTargetPath(new MapPhysicalNodeInfo(node));
        }

        // test whether the MapPhysicalNodeInfo in parent / target path
        public boolean containsInCurrentTargetPath(MapPhysicalNodeInfo nodeInfo) {
            int index = indexOf(nodeInfo);
            if (index < 0)
                return false;
            MapPhysicalNodeInfo nodeInfoItem = get(index);
            return nodeInfoItem.usedInCurrentTargetPath;
        }
    }

    private ValueHolderInterface mOwner = new ValueHolder();
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "mOwner")
    private List<MapPhysicalNode> mPhysicalNodes = new ArrayList<MapPhysicalNode>();
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "mOwner")
    private List<ExecutionUnit> mExecutionUnits = new ArrayList<ExecutionUnit>();
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "mOwner")
    private List<ExecutionUnitGroup> mExecutionUnitGroups = new ArrayList<ExecutionUnitGroup>();
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "scenarioDeploySpec")
    private List<IScenario> mScenarios = new ArrayList<IScenario>();

    private ValueHolderInterface mContext = new ValueHolder();
    @Transient
    private IContext mExecutionContext = null;
    private boolean mSyncRequired = false;
    private boolean mIsReordered = false;
    private boolean mIsFrozen = false;
    /**
     * Not persisted, so it starts empty for designs loaded through JPA. The linked map keeps
     * insertion order.
     */
    @Transient
    private Map<String, Set<MapPhysicalNode>> mPhysicalNodeMap = new LinkedHashMap<String, Set<MapPhysicalNode>>();
    @Transient
    private HashMap<String, Set<ExecutionUnit>> mExecutionUnitMap = new LinkedHashMap<String, Set<ExecutionUnit>>();
    private boolean mConcurrent;
    private boolean mCleanupOnError;

    @Transient
    private ExecutionUnitGraph mExecutionUnitGraph = null;
    @Transient
    private Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>> mExecutionUnitMapByLocationType = null;

    /**
     * Names of removed nodes, units and groups. They are not persisted, and insertion order is
     * kept.
     */
    @Transient
    private Set<String> mRemovedNodeNames = new LinkedHashSet<String>();
    @Transient
    private Set<String> mRemovedUnitNames = new LinkedHashSet<String>();
    @Transient
    private Set<String> mRemovedGroupNames = new LinkedHashSet<String>();

    @Transient
    private String mLogicalDefaultStagingLocationName = null;
    @Transient
    private boolean mHasFileSourceAndTargetStagingLocation = false;

    @Transient
    private Date synchronizationDate = null;

    public Date getSynchronizationDate() {
        return synchronizationDate;
    }

    public void setSynchronizationDate(Date synchronizationDate) {
        this.synchronizationDate = synchronizationDate;
    }

    // for JPA
    private MapPhysicalDesign() {
        super();
    }

    public MapPhysicalDesign(Mapping owner, String name, IContext context, List<RootIssue> issues)
            throws MappingException, AdapterException {
        this(owner, name, context, false, issues);
    }

    public MapPhysicalDesign(Mapping owner, String name, IContext context, boolean skipInitialization,
                             boolean skipValidation, List<RootIssue> issues) throws MappingException, AdapterException {
        // The name is made unique within the owner before the superclass stores it. The owner must
        // be set next, because every later step calls getMapping.
        super(owner, Mapping.generateUniquePhysicalDesignName(owner, name));
        mOwner.setValue(owner);
        // Set the default context
        if (context == null) {
            context = getMapping().getDefaultContext();
        }

        if (context != null) {
            getRootContainer().setReferenceValue(this, "mContext", getMapping().getReference(context));
        }
        mLogicalDefaultStagingLocationName = getMapping().getDefaultStagingLocationName();
        if (mLogicalDefaultStagingLocationName != null && mLogicalDefaultStagingLocationName.length() > 0) {
            // Unlike setStagingLocationName, this does not trigger syncWithLogicalMapping, which
            // would run before the spec has been calculated.
            internalSetStagingLocationName(mLogicalDefaultStagingLocationName);
        }

        if (!skipInitialization) {
            // Cleared first so that only issues from this calculation are copied into the caller's
            // list.
            getCachedIssues().clear();
            calculateSpec(issues, skipValidation, null);
            calculateSpecPostProcessing(issues);
            if (issues!= null) {
                issues.addAll(getCachedIssues());
            }
        }

        // Call this after modifying this physical design
        try {
            // Errors from the callback are collected as issues and not thrown. If issues is null,
            // they are dropped.
            getMapping().doExpandableComponentCallback(this);
        } catch (MapComponentException mcEx) {
            if (issues != null) {
                issues.add(new RootIssue(mcEx));
            }
        }
    }

    public MapPhysicalDesign(Mapping owner, String name, IContext context, boolean skipInitialization,
                             List<RootIssue> issues) throws MappingException, AdapterException {
        this(owner, name, context, skipInitialization, false, issues);
    }

    public void initForGeneration() throws MappingException, AdapterException {
        // Syncing comes first so the nodes initialized below are those of the updated design.
        // Issues raised by the sync are discarded.
        if (mSyncRequired) {
            syncWithLogicalMapping(new ArrayList<RootIssue>());
        }
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.initForGeneration();
        }
    }

    protected void resetPhysicalColumns() {
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.resetPhysicalColumns();
        }
    }

    public void setSyncRequired(boolean value) {
        mSyncRequired = value;
    }

    public boolean isSyncRequired() {
        return mSyncRequired;
    }

    /**
     * Flattens the list recursively. Expandable delegates and reusable mapping components are
     * replaced by their inner components and are not added themselves.
     */
    protected List<IMapComponent> getAllComponents(List<IMapComponent> comps) throws MappingException {
        List<IMapComponent> result = new ArrayList<IMapComponent>();
        for (IMapComponent comp : comps) {
            if (comp instanceof ExpandableComponentDelegate) {
                result.addAll(getAllComponents(comp.getComponents()));
            } else if (comp instanceof ReusableMappingComponent) {
                // if reusable mapping, add all of its comps too
                result.addAll(((ReusableMappingComponent)comp).getReusableMapping().getAllComponents());
            } else {
                result.add(comp);
            }
        }
        return result;
    }

    /**
     * Builds the chain of signature owner holders from the outermost owner at the bottom to comp
     * at the top. If A owns B and B owns C, and all three are holders, the stack is [A, B, C] with
     * C on top. Components that are not holders are left out, but their owners are still walked.
     */
    protected Stack<IMapSignatureOwnerHolder> getRMCStack(IMapComponent comp) throws MapComponentException {
        Stack<IMapSignatureOwnerHolder> rmStack = new Stack<IMapSignatureOwnerHolder>();
        if (comp.getOwningComponent() != null) {
            if (comp.isSignatureOwnerHolder()) {
                rmStack.push((IMapSignatureOwnerHolder)comp);
            }
            // Ancestors are inserted at index 0 so they sit beneath the entries already pushed.
            rmStack.addAll(0, getRMCStack(comp.getOwningComponent()));
            return rmStack;
        } else {
            if (comp.isSignatureOwnerHolder()) {
                rmStack.push((IMapSignatureOwnerHolder)comp);
            }
            return rmStack;
        }
    }

    /**
     * Determines whether this physical design is in sync with the logical mapping.
     * <p/>
     * It checks the following:
     * <ul>
     * <li>Every non access point node refers to a logical component that is not to be deleted, with matching hints</li>
     * <li>Every physical expression refers to a logical expression with the same handled hint</li>
     * <li>Every non composite logical component and its output connector points have a physical node with matching
     * physical expressions</li>
     * </ul>
     *
     * @return <code>true</code> if this physical design is in sync with the mapping, <code>false</code> otherwise.
     */
    public boolean isInSyncWithLogical() {
        // Any exception thrown during the check is treated as "not in sync".
        try {
            for (MapPhysicalNode node : mPhysicalNodes) {
                if (node.isAPNode()) {
                    continue;
                }
                IMapComponent refComp = node.getLogicalComponent();
                if (refComp == null || refComp.getPersistentComponent().isToBeDeleted()) {
                    return false;
                }
                MapConnectorPoint refCP = node.getLogicalConnectorPoint();
                if (refCP == null && node.shouldHaveRefConnectorPoint()) {
                    return false;
                }
                // The first pass needs an exact hint match on nodes and expressions. The second
                // pass ignores expressions whose hint is null or NO_HINT.
                if (refComp.getExecuteOnHint() != node.getHandledHint()) {
                    return false;
                }
                for (MapPhysicalExpression physExpr : node.getAllPhysicalExpressions()) {
                    MapExpression logExpr = physExpr.getRefLogicalExpression();
                    if (logExpr == null) {
                        return false;
                    }
                    if (physExpr.getHandledHint() != logExpr.getExecuteOnHint()) {
                        return false;
                    }
                }
            }

            //
            // Check that all the non composite logical components have a physical node
            //
            List<IMapComponent> comps = getAllComponents(getMapping().getAllComponents());
            for (IMapComponent comp : comps) {
                // Signature owner holders and composite components have no physical node of their
                // own, so they are skipped.
                if (comp.isSignatureOwnerHolder() || comp.isCompositeComponent()) {
                    continue;
                }
                MapPhysicalNode node;
                // Sub-components can occur more than once, so they are located through the chain
                // of owning reusable mappings.
                if (comp.isSubComponent()) {
                    node = findNode(comp, getRMCStack(comp));
                } else {
                    node = findNode(comp);
                }
                if (node == null) {
                    return false;
                }
                List<MapConnectorPoint> outputCPs = comp.getOutputConnectorPoints();
                for (MapConnectorPoint outputCP : outputCPs) {
                    if (comp.isSubComponent()) {
                        node = findNode(outputCP, getRMCStack(comp));
                    } else {
                        node = findNode(outputCP);
                    }
                    if (node == null) {
                        return false;
                    }
                    List<MapExpression> targetExprs = outputCP.getAttributeExpressions();
                    for (MapExpression expr : targetExprs) {
                        MapPhysicalExpression physExpr = node.findPhysicalExpression(expr);
                        if (physExpr == null) {
                            return false;
                        }
                        MapExpression.ExecuteOnLocation exprHint = expr.getExecuteOnHint();
                        if (exprHint != null && exprHint != MapExpression.ExecuteOnLocation.NO_HINT &&
                                physExpr.getHandledHint() != exprHint) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isReordered() {
        return mIsReordered;
    }

    /**
     * Returns the context referenced by this physical design for optimization.
     *
     * @return optimization context, or null if none is set
     */
    public IContext getOptimizationContext() throws AdapterException {
        MapReference ctxRef = getContextReference();
        if (ctxRef == null) {
            return null;
        }
        return (IContext)ctxRef.getReferencedObject();
    }

    private MapReference getContextReference() {
        return (MapReference)getValueHolderValue(mContext);
    }

    public String getOptimizationContextName() {
        try {
            // Returns an empty string both when no context is set and when resolving it fails.
            // Failures are logged as warnings.
            IContext ctx = getOptimizationContext();
            if (ctx == null) {
                return "";
            }
            return ctx.getName();
        } catch (Exception ex) {
            OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
            return "";
        }
    }

    public void setOptimizationContextByName(String name) throws AdapterException, MappingException {
        // The first context whose name matches exactly is applied. If none matches, or name is
        // null, the optimization context is left unchanged and nothing is reported.
        IGlobalObjectHelper helper = getAdapter().getGlobalObjectHelper();
        List<IContext> contexts = helper.getAllContexts();
        for (IContext ctx : contexts) {
            if (ctx.getName().equals(name)) {
                setOptimizationContext(ctx);
                break;
            }
        }
    }

    /**
     * Sets the context that is used for execution.
     *
     * @param context the execution context
     */
    public void setExecutionContext(IContext context) {
        mExecutionContext = context;
    }

    /**
     * Returns the execution context, or the optimization context if no execution context is set.
     */
    public IContext getExecutionContext() throws AdapterException {
        // An explicitly set execution context takes precedence. Setting it to null falls back to
        // the optimization context again.
        if (mExecutionContext == null) {
            return getOptimizationContext();
        } else {
            return mExecutionContext;
        }
    }

    /**
     * Sets the staging location of this physical design.
     *
     * @param locName the name of the location
     */
    public void setStagingLocationName(String locName) throws MappingException, AdapterException {
        String oldStagingLocation = getStringPropertyValue(PROPKEY_STAGING_LOCATION);
        // The translated display name for "no staging location" is stored as an empty string, not
        // as that label.
        if (NULL_STAGING_LOC_NAME.equals(locName)) {
            locName = "";
        }
        setPropertyValue(PROPKEY_STAGING_LOCATION, locName);
        // A sync runs only when the value changed. A stored null replaced by an empty string
        // counts as a change.
        if ((locName == null && oldStagingLocation != null) || (locName != null && !locName.equals(oldStagingLocation))) {
            syncWithLogicalMapping();
        }
    }

    protected void internalSetStagingLocationName(String locName) throws MappingException, AdapterException {
        internalSetPropertyValue(PROPKEY_STAGING_LOCATION, locName);
    }

    /**
     * Return the preset staging execution unit.
     * <p> The staging execution unit must:
     * <ul><li>have the preset staging location, or contain an access point node fixed by hint
     * <li>have no target
     * <li>if multiple, return the one with the least number of target units.
     * </ul>
     *
     * @return the staging execution unit, or null if no staging unit is available
     */
    public ExecutionUnit getPresetStagingExecutionUnit() throws AdapterException, MappingException {
        ILocation stagingLocation = getPresetStagingLocation();
        List<ExecutionUnit> stagingUnits = new ArrayList<ExecutionUnit>();
        for (ExecutionUnit unit : mExecutionUnits) {
            ILocation unitLocation = unit.getLocation();
            if (stagingLocation != null && unitLocation != null && unitLocation.executableLocationEquals(stagingLocation, getExecutionContext())) {
                stagingUnits.add(unit);
            } else if (stagingLocation == UNKNOWN_LOCATION && unitLocation == null) {
                stagingUnits.add(unit);
            } else {
                if (unit.getAPNodes().size() > 0) {
                    for (MapPhysicalNode apNode : unit.getAPNodes()) {
                        if (apNode.isFixedByHint()) {
                            stagingUnits.add(unit);
                        }
                    }
                }
            }
        }
        // With exactly one candidate, a unit that contains a target gives null rather than falling
        // back to another unit.
        if (stagingUnits.size() == 1) {
            ExecutionUnit stagingUnit = stagingUnits.get(0);
            return stagingUnit.containsTarget() ? null : stagingUnit;
        } else if (stagingUnits.size() > 1) {
            int minTargetCount = Integer.MAX_VALUE;
            ExecutionUnit result = null;
            for (ExecutionUnit stagingUnit : stagingUnits) {
                if (stagingUnit.containsTarget()) continue;
                int newMinTargetCount = stagingUnit.getTargetExecutionUnits().size();
                // The scan stops at the first unit it reaches after the minimum has fallen to 1 or
                // 0, so a later unit with fewer targets is not looked at. For target counts 3, 1,
                // 0 in list order, the unit with 1 is returned.
                if (minTargetCount <= 1) {
                    return result != null ? result : stagingUnit;
                }
                if (newMinTargetCount < minTargetCount) {
                    minTargetCount = newMinTargetCount;
                    result = stagingUnit;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Return the preset staging location if any.
     * <p> The staging location is taken from the staging location property of this physical design. If that
     * property is not set and the design has file source and target staging location, UNKNOWN_LOCATION is returned.
     *
     * @return the staging location, or null if no staging location is set
     */
    public ILocation getPresetStagingLocation() throws PropertyException, AdapterException {
        String stagingLocationName = getStringPropertyValue(PROPKEY_STAGING_LOCATION);
        // A missing or empty staging property gives UNKNOWN_LOCATION when the file-source flag is
        // set, and null otherwise. A non-empty name is resolved through findLocation.
        if ((stagingLocationName == null || stagingLocationName.length() == 0) && mHasFileSourceAndTargetStagingLocation) {
            return UNKNOWN_LOCATION;
        }
        ILocation stagingLocation = null;
        if (stagingLocationName != null && stagingLocationName.length() > 0) {
            stagingLocation = findLocation(stagingLocationName);
        }
        return stagingLocation;
    }

}
