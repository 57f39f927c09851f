package oracle.odi.domain.mapping.physical;
import com.torrorix.tools.core.SnpsStringTools;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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
import oracle.di.util.DiLogger;
import oracle.odi.domain.IGenerationValidator;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IScenario;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.GenerationValidatorRegistry;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponentDelegate;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.component.IReusableMappingHolder;
import oracle.odi.domain.mapping.component.InputSignature;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.MapExpression.ExecuteOnLocation;
import oracle.odi.domain.mapping.placeholders.ContextPlaceHolder;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.util.OdiFeatureSelector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Holds the physical nodes and execution units of one physical design. It also keeps transient
 * lookup state that is rebuilt from them.
 *
 * Represents the design parameters of a mapping in the physical domain.
 *
 * Contains mapping physical design metadata.
 *
 * This metadata is generally computed for a particular IMapDesign and physical config. It is mutable
 * and meant to be generated at some point in time from a transient object using the Physical Design
 * Generator.
 *
 * Generally a Map should have only one physical design per Physical config, but this object itself doesn't
 * enforce that.
 *
 * Entity for a mapping's physical design. It owns its physical nodes and execution units through
 * cascading one-to-many relations. The transient fields are caches that are not stored, and
 * removeExecutionUnit resets some of them.
 *
 * This persistent physical design belongs to a Mapping. It cascades all operations to its nodes,
 * execution units, groups and scenarios.
 */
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

    /**
     * Display name used for an unset (null) staging location.
     */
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
     *
     * Tracks an execution unit during spec calculation, and whether it is used in the path of the target currently
     * being processed. Equality is based on the wrapped unit.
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
     *
     * Tracks a physical node during spec calculation, and whether it is used in the path of the target currently
     * being processed. Equality is based on the wrapped node.
     *
      * Bookkeeping for a physical node visited while building the graph. Equality and hash come
      * only from the wrapped node, so two infos for the same node collapse to one set entry
      * whatever their usedInCurrentTargetPath flag.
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

    /*-------------------------------------------------------------------------*\
     * Private Fields.
    \*-------------------------------------------------------------------------*/
    private ValueHolderInterface mOwner = new ValueHolder();

    /**
     * The physical nodes that make up this physical design.
     *
     * The physical nodes associated with this physical design
     *
      * With cascade ALL, persisting or removing the design carries through to its nodes. Because the
      * relation is mapped by mOwner, setOwner is what ties a node to this design.
     *
      * The node list is owned through the nodes' mOwner field, and every operation cascades to it.
     */
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "mOwner")
    private List<MapPhysicalNode> mPhysicalNodes = new ArrayList<MapPhysicalNode>();

    /**
     * The execution units that make up this physical design.
     *
     * The list of execution units in this physical design.
     *
      * Collection of execution units
     */
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "mOwner")
    private List<ExecutionUnit> mExecutionUnits = new ArrayList<ExecutionUnit>();
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "mOwner")
    private List<ExecutionUnitGroup> mExecutionUnitGroups = new ArrayList<ExecutionUnitGroup>();

    /**
     * Scenarios are linked back through scenarioDeploySpec rather than mOwner.
     */
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "scenarioDeploySpec")
    private List<IScenario> mScenarios = new ArrayList<IScenario>();

    /**
     * Holder of the context reference
     */
    private ValueHolderInterface mContext = new ValueHolder();
    @Transient
    private IContext mExecutionContext = null;
    private boolean mSyncRequired = false;

    /*
     * This variable is set when the component trees processing is done. This is set to true if any of the
     * component trees is reordered during component trees processing.
     */
    private boolean mIsReordered = false;

    /**
     * Flag property which value is set to true when this physical design is frozen.
     */
    private boolean mIsFrozen = false;
    /*
     * Non-persistent node map, used to find node(s) associated with a logical
     * component or connector point.
     */
    /**
     * Not persisted, so it starts empty for designs loaded through JPA. The linked map keeps
     * insertion order.
     *
     * This index is to store all physical nodes in the map. This will enable us to find any physical nodes with a specific
     * link
     *
      * Physical nodes grouped by the logical key of their component.
      * <p>
      * It is transient.
     */
    @Transient
    private Map<String, Set<MapPhysicalNode>> mPhysicalNodeMap = new LinkedHashMap<String, Set<MapPhysicalNode>>();

    // executable location name to the execution units on that location
    /**
     * Declared as a HashMap but built as a LinkedHashMap, so iteration follows insertion order.
     * Only the list fields are stored; this map is kept up to date by the add and remove helpers.
     *
     * The field is declared as a HashMap, but the LinkedHashMap instance keeps insertion order.
     */
    @Transient
    private HashMap<String, Set<ExecutionUnit>> mExecutionUnitMap = new LinkedHashMap<String, Set<ExecutionUnit>>();

    /** Whether the physical design is concurrent by default */
    private boolean mConcurrent;

    // Whether ExecutionUnits shall execute cleanup tasks in case of error.
    private boolean mCleanupOnError;

    /**
     * This is not persisted. It is built on demand by getExecutionUnitGraph or rebuilt by
     * handleHints.
     *
     * Null means the graph must be built again; removeExecutionUnit sets it back to null.
     *
     * Graph of all execution units, computed for the latest calculateSpec call.
     */
    @Transient
    private ExecutionUnitGraph mExecutionUnitGraph = null;

    /**
     * Execution units grouped by location type.
     *
     * Null means the lookup must be rebuilt; it is cleared together with the graph.
     *
     * Map of all execution units, filtered by location type (source/staging/target), computed for the latest calculateSpec call.
     */
    @Transient
    private Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>> mExecutionUnitMapByLocationType = null;

    /*
     * Set of removed physical node names. Names associated with removed physical
     * nodes are temporarily kept here across calculateSpec calls.
     */
    /**
     * Names of removed nodes, units and groups. They are not persisted, and insertion order is
     * kept.
     *
     * Names of the persisted nodes that have been removed from the design.
     *
      * These hold names of removed nodes that name generation must not reuse. The field is
      * transient, so the set lasts only for this instance and is not cleared by
      * internalRenewPhysicalDesign.
     */
    @Transient
    private Set<String> mRemovedNodeNames = new LinkedHashSet<String>();

    /**
     * A set of removed execution unit names. Used to maintain the uniqueness of
     * added execution unit names across calculateSpec calls.
     *
     * Keep track of the names of execution units which were removed in this session.
     */
    @Transient
    private Set<String> mRemovedUnitNames = new LinkedHashSet<String>();

    /**
     * A set of removed execution unit group names. Used to maintain the
     * uniqueness of added execution unit group names across calculateSpec calls.
     *
     * These hold names of removed groups, reserved the same way as removed node names.
     */
    @Transient
    private Set<String> mRemovedGroupNames = new LinkedHashSet<String>();

    /**
     * FOR INTERNAL USE ONLY!!!!!
     */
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

  
  /**
   * Sets optimization context
   */
  public void setOptimizationContextByCode(String contextCode)
    throws AdapterException, MappingException
  {
    IGlobalObjectHelper helper = getAdapter().getGlobalObjectHelper();
    // Map the optimization context code to an actual context.
    List<IContext> contexts = helper.getAllContexts();
    // Codes are compared exactly and case-sensitively. The first context with a matching code is
    // used.
    for (IContext ctx: contexts)
    {
      if (ctx.getCode().equals(contextCode))
      {
        setOptimizationContext(ctx);
        // Returning here keeps the placeholder path from also running.
        return; // Done
      }
    }
    // The context code was not found, use a placeholder
    ContextPlaceHolder tempContext = new ContextPlaceHolder("",
      contextCode, getAdapter().getName());
    // An unknown code is still kept, through a placeholder, and the spec is recalculated for it
    // just as for a real context.
    setOptimizationContext(tempContext);
  }

  /**
   * Returns the names of all contexts defined in the master repository
   * @throws AdapterException
   */
  public List<String> getAllContextNames() throws AdapterException
  {
    List<String> result = new ArrayList<String>();
    IGlobalObjectHelper helper = getAdapter().getGlobalObjectHelper();
    List<IContext> contexts = helper.getAllContexts();
    for (IContext ctx: contexts)
    {
      result.add(ctx.getName());
    }
    return result;
  }

  /**
   * Returns all location names
   * @return List of all location names including NULL_STAGING_LOC_NAME
   */
  public List<String> getAllLocationNames() throws AdapterException
  {
    List<String> result = MappingUtils.getAllLocationNames(getAdapter());
    // The null staging name is always the first entry. This needs the utility's list to be
    // mutable.
    result.add(0, NULL_STAGING_LOC_NAME);
    return result;
  }

  /**
   * Sets the optimization context used by this physical design.
   * <p>
   * ODI manages various types of objects and configurations for a deployment
   * platform, as well as rules for processing data between those platforms. The
   * optimization context associated with any physical design controls the use
   * of flow control, Knowledge Modules, physical connections, data type
   * conversions, as well as other aspects of the run-time configuration that
   * will determine how that objects of that physical design are processed on
   * one or more source and target platforms.
   * </p>
   *
   * @param context the optimization context to be used by this physical design.
   *
   * @throws AdapterException an exception occurred attempting to use this
   *      method.
   * @throws MappingException an exception occurred attempting to use this
   *      method.
   */
  public void setOptimizationContext(IContext context)
    throws MappingException, AdapterException
  {
    // Update the optimization context of this physical design.
    getRootContainer().setReferenceValue(this, "mContext",
        getMapping().getReference(context));

    // Recalculate the spec for the new optimization context.
    MapPhysicalDesignConfig config = new MapPhysicalDesignConfig(this, context);
    // Spec calculation runs before its post-processing step, each with the same issue list.
    List<RootIssue> issues = new ArrayList<RootIssue>();
    calculateSpec(issues, config);
    calculateSpecPostProcessing(issues);
  }

  /**
   * Returns a list of physical nodes for a particular logical component, or
   * <code>null</code> if the logical component was not found.
   *
   * @param logicalName The logical name of the component to search for.
   *
   * @return A list of physical nodes for the logical component. This method
   *      returns a non <code>null</code> list only if the logical component
   *      is found.
   *
   * @throws MapComponentException an exception occurred attempting to use this
   *      method.
   *
   * @see #findNodes(IMapComponent, Stack)
   */
  public Set<MapPhysicalNode> findNodes(String logicalName)
    throws MapComponentException
  {
    // Returns null only when the name is unknown. A known component with no nodes gives an empty
    // set.
    IMapComponent logicalComp = getMapping().findComponent(logicalName);
    if (logicalComp == null)
      return null;

    return findNodes(logicalComp, null);
  }


  /**
   * Returns a list of physical nodes for a particular logical component, or
   * <code>null</code> if the logical component was not found.
   *
   * @param logicalName The logical name of the component to search for.
   * @param rmcStack A stack of parent RMCs for the logical component.
   *
   * @return A list of physical nodes for the logical component. This method
   *      returns a non <code>null</code> list only if the logical component
   *      is found.
   *
   * @throws MapComponentException an exception occurred attempting to use this
   *      method.
   *
   * @see #findNodes(IMapComponent, Stack)
   */
  public Set<MapPhysicalNode> findNodes(String logicalName,
          Stack<IMapSignatureOwnerHolder> rmcStack)
            throws MapComponentException
  {
    IMapComponent logicalComp = null;

    // no rmcs, just look in the data model
    if((rmcStack==null) || (rmcStack.size()==0))
    {
      logicalComp = getMapping().findComponent(logicalName);
    }
    else // we have rmcs, look in the top one
    {
      IMapSignatureOwner RM = null;

      try
      {
        // Only the top of the stack is searched. If reading its signature owner fails, the failure
        // is logged and the method returns null.
        RM = rmcStack.peek().getSignatureOwner();
      }
      catch(Exception ex)
      {
        OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
      }

      //only look for components if the signature owner is valid
      if(RM != null)
        logicalComp = RM.findComponent(logicalName);
    }

    if (logicalComp == null)
      return null;

    // The whole stack, not only its top, is passed on for key building.
    return findNodes(logicalComp, rmcStack);
  }


  /**
   * Returns the physical nodes for a particular logical component.
   *
   * @param logicalComponent The logical component to search for.
   * @param rmcStack The stack of parent RMC's for the logical component.
   *
   * @return The physical nodes that correspond to this logical component.
   *
   * @see #getLogicalKey(IMapComponent, Stack)
   */
  public Set<MapPhysicalNode> findNodes(IMapComponent logicalComponent,
      Stack<IMapSignatureOwnerHolder> rmcStack)
  {
    // A fresh set is always returned, possibly empty, never null. Callers may modify it without
    // touching the map.
    Set<MapPhysicalNode> result = new LinkedHashSet<MapPhysicalNode>();
    // Must run before the lookup so the map reflects mPhysicalNodes.
    initPhysicalNodeMap();

    String logicalKey = getLogicalKey(logicalComponent, rmcStack);

    if (logicalKey != null)
    {
      Set<MapPhysicalNode> foundSet = mPhysicalNodeMap.get(logicalKey);
      if (foundSet != null)
        result.addAll(foundSet);
    }

    return result;
  }

  /**
   * Returns the physical nodes for a particular logical connector point.
   *
   * @param logicalCP The logical connector point to search for.
   *
   * @return The physical nodes that correspond to this logical connector point,
   *      or <code>null</code> if no key can be built for it.
   *
   * @see #getLogicalKey(MapConnectorPoint, Stack)
   */
  public Set<MapPhysicalNode> findNodes(MapConnectorPoint logicalCP, Stack<IMapSignatureOwnerHolder> rmcStack)
    throws AdapterException, MappingException
  {
    Set<MapPhysicalNode> result = new LinkedHashSet<MapPhysicalNode>();
    initPhysicalNodeMap();
    String logicalKey = getLogicalKey(logicalCP, rmcStack);
    if (logicalKey != null)
    {
      Set<MapPhysicalNode> foundSet = mPhysicalNodeMap.get(logicalKey);
      if (foundSet != null)
        result.addAll(foundSet);
      // A non-null key always yields a set, possibly empty. Null is returned only when no key
      // could be built.
      return result;
    }
    return null;
  }

  /**
   * Logically, there should only ever be one set of "child finder" keys.
   * They are:
   *    logical component GUID, for components which are persistent
   *    logical component name, for embedded components
   *
   * These keys are only used to find the "child" component in a parent Rule.
   * All keys for nodes which exist to support the child Rule mappings can
   * be searched for via one of these keys.
   *
   * It would be possible to merge the set of component keys and the set of
   * connector point keys into one set. But, there is a potential for collision
   * (but only for embedded components and connector points of embedded components).
   * Specifically, component:
   *   DM1.A
   * may collide with a collector point:
   *   DM1.A.b
   *
   * So the keys are split out.
   */
  protected static String getLogicalKey(IMapComponent comp,
      Stack<IMapSignatureOwnerHolder> rmcStack)
  {
    if(comp==null)
      return null;

    // no rmcs, the GUID is the key
    if((rmcStack==null) || (rmcStack.size()==0))
    {
      return comp.getGUID();
    }
    // we have rmcs, append each one to the key
    else
    {
      String result = null;

      if(comp.getConcreteComponent().isPersistentComponent())
      {
        result = comp.getGUID();
      }
      else
      {
        result = comp.getName();
      }

      // java.util.Stack iterates from the bottom, so suffixes are appended outermost first. With
      // stack [P (persistent, GUID G1), E (embedded, name E)] and embedded component X, the key is
      // "X_G1_E". Node keys must be built in the same order, or lookups miss.
      for(IMapSignatureOwnerHolder rmc : rmcStack)
      {
        if(rmc.getConcreteComponent().isPersistentComponent())
        {
          result += "_" + rmc.getGUID();
        }
        else
        {
          result += "_" + rmc.getName();
        }
      }

      return result;
    }
  }

  /**
   * This key finder is used for embedded components and to search for
   * connector points. Additionally, it is the correct key finder to use
   * when processing a connector point for copy-up/pushdown.
   *
   * Because the data model is a tree, and the scoping for things within
   * it is strictly hierarchical. This key finder is/should be, unique.
   * In other words, concrete keys should only ever be found in one set.
   * If that ever changes, these key finders need to be reviewed.
   */
  protected static String getLogicalKey(MapConnectorPoint cp,
      Stack<IMapSignatureOwnerHolder> rmcStack)
    throws AdapterException, MappingException
  {
    if(cp==null)
      return null;

    IMapComponent owningComp = cp.getOwningComponent();
    //need to handle logical connector points without any components
    if(owningComp == null)
      return null;

    // no rmcs, the connector point alone is the key
    if((rmcStack==null) || (rmcStack.size()==0) || (owningComp.isSignatureOwnerHolder()))
    {
      if(owningComp.getConcreteComponent().isPersistentComponent())
      {
        return cp.getGUID();
      }
      else
      {
        return cp.getFullName();
      }
    }
    // we have rmcs, append each one to the key
    else
    {
      String result;

      // Same choice as above: a persistent owner gives the connector point GUID, an embedded owner
      // gives its full name. The stack suffixes then follow in bottom-to-top order.
      if(owningComp.getConcreteComponent().isPersistentComponent())
      {
        result = cp.getGUID();
      }
      else
      {
        result = cp.getFullName();
      }

      for(IMapSignatureOwnerHolder rmc : rmcStack)
      {
        if(rmc.getConcreteComponent().isPersistentComponent())
        {
          result += "_" + rmc.getGUID();
        }
        else
        {
          result += "_" + rmc.getName();
        }
      }

      return result;
    }
  }

  /**
   * Performance improvement, avoid re-initing the node map on every find
   *
   */
  @Transient
  private boolean mInitPhysicalNodeMapDone = false;
  /**
   * Initialize the physical node map, if not already initialized.
   */
  protected void initPhysicalNodeMap()
  {
    if(mInitPhysicalNodeMapDone)
      return;

    for (MapPhysicalNode node: mPhysicalNodes)
    {
      addNodeToMap(node);
    }

    try
    {
      // The done flag is set only once mapping expansion is complete. Until then every lookup
      // walks mPhysicalNodes again. Re-adding the same node objects to the same LinkedHashSets
      // adds no duplicates, so the repeated walk is harmless.
      if (MappingUtils.isMappingExpansionComplete(getMapping()))
      {
        // Only treat the map as complete once mapping expansion is done;
        // until then the map is rebuilt on the next call.
        mInitPhysicalNodeMapDone = true;
      }
    }
    catch(MappingException ex)
    {
      // Wrapped as unchecked because this method declares no checked exceptions.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Adds a physical node to the physical node map, using the logical key as a
   * key, so multiple physical nodes can be found for a specific logical key.
   * This method is also called when a physical node is added during the
   * calculateSpec(), so there should be no need to access the
   * mInitPhysicalNodeMapDone field.
   *
   * @param node The physical node to add to the map.
   */
  protected void addNodeToMap(MapPhysicalNode node)
  {
    // A node can be filed under up to three keys: its connector point key, its component key and
    // its signature-owner-holder connector point key. Each key that is present gets its own entry.
    String nodeLogicalCPKey = null;
    String nodeLogicalComponentKey = null;
    String nodeLogicalRMCCPKey = null;
    // Any of these keys may be null; only non-null keys are mapped.

    try
    {
      // These getters run in order inside one try. If one throws, the keys after it stay null and
      // the node is filed only under the keys already read. If the first getter throws, the node
      // is filed under nothing.
      nodeLogicalCPKey = node.getLogicalCPKey();
      nodeLogicalComponentKey = node.getLogicalComponentKey();
      nodeLogicalRMCCPKey = node.getLogicalSignatureOwnerHolderCPKey();
    }
    catch(Exception ex)
    {
      OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
    }

    if (nodeLogicalCPKey != null)
    {

      Set<MapPhysicalNode> nodeList = mPhysicalNodeMap.get(nodeLogicalCPKey);
      if (nodeList==null)
      {
        nodeList = new LinkedHashSet<MapPhysicalNode>();
        mPhysicalNodeMap.put(nodeLogicalCPKey, nodeList);
      }
      nodeList.add(node);
    }
    if (nodeLogicalComponentKey != null)
    {

      Set<MapPhysicalNode> nodeList = mPhysicalNodeMap.get(nodeLogicalComponentKey);
      if (nodeList==null)
      {
        nodeList = new LinkedHashSet<MapPhysicalNode>();
        mPhysicalNodeMap.put(nodeLogicalComponentKey, nodeList);
      }
      nodeList.add(node);
    }
    if (nodeLogicalRMCCPKey != null)
    {

      Set<MapPhysicalNode> nodeList = mPhysicalNodeMap.get(nodeLogicalRMCCPKey);
      if (nodeList==null)
      {
        nodeList = new LinkedHashSet<MapPhysicalNode>();
        mPhysicalNodeMap.put(nodeLogicalRMCCPKey, nodeList);
      }
      nodeList.add(node);
    }
  }

  /**
   * Returns the first physical node for a particular logical component, or
   * <code>null</code> if the logical component was not found or a physical node
   * cannot be found for that logical component.
   *
   * @param logicalName A string that identifies the logical component.
   * @param targetNode A node from which to search for the result node, or
   *        recursive descendants of that node.
   *
   * @return A physical node for the logical component.
   *
   * @throws MapComponentException an exception occurred attempting to use this
   *      method.
   * @throws MapPhysicalException an exception occurred attempting to use this
   *      method.
   */
  public MapPhysicalNode findNode(String logicalName,
      MapPhysicalNode targetNode)
    throws MapComponentException, MapPhysicalException
  {
    IMapComponent logicalComp = getMapping().findComponent(logicalName);

    if (logicalComp==null)
      return null;  // No logical component

    return findNodeWithTarget(logicalComp, targetNode);
  }


  /**
   * Returns the first physical node for a particular logical component, or
   * <code>null</code> if the logical component was not found or a physical node
   * cannot be found for that logical component.
   *
   * @param targetNode A node from which to search for the result node, or
   *        recursive descendants of that node.
   *
   * @return A physical node for the logical component.
   *
   * @throws MapPhysicalException an exception occurred attempting to use this
   *      method.
   */
  public MapPhysicalNode findNodeWithTarget(
      IMapComponent logicalComponent,
      MapPhysicalNode targetNode)
    throws MapPhysicalException
  {
    Set<MapPhysicalNode> nodes = findNodes(logicalComponent, null);
    if (nodes == null)
      return null;
    // With no target node, the first node is returned even if it is an AP or reference node.
    if (targetNode == null)
    {
      // Find anywhere if there is no target node
      if (nodes.size()>0)
        return nodes.iterator().next();
      else
        return null;
    }
    for (MapPhysicalNode node: nodes)
    {
      // Below a target, AP nodes are skipped but reference nodes are not.
      if (node.isAPNode())
        continue;
      if (node.isChildOf(targetNode))
        return node;
    }
    return null;
  }

  /**
   * Returns the first physical node found for a logical component,
   * or <code>null</code> if no physical node maps to the logical
   * component.
   *
   * This finder works for components with <code>null</code> rmcStack.
   *
   * @param logicalComponent The logical component to look for.
   *
   * @return The physical node for this logical component.
   *
   * @throws MapPhysicalException An node could not be found for the logical
   *      component.
   *
   * @see #getLogicalKey(IMapComponent, Stack)
   */
  public MapPhysicalNode findNode(IMapComponent logicalComponent)
    throws MapPhysicalException
  {
    // The cast selects the Stack overload, so the key is the component GUID.
    return findNode(logicalComponent, (Stack<IMapSignatureOwnerHolder>)null);
  }


  /**
   * Returns the first physical node found for a logical component,
   * or <code>null</code> if no physical node maps to the logical
   * component.
   *
   * Pass in an rmc stack if the desired component is identified by
   * a name that varies with how much of the data model is viewed
   * (so an embedded component's name may change depending on how
   * many ancestors are visible).
   *
   * @param logicalComponent The logical component to look for.
   * @param rmcStack The stack of recursive parent components.
   *
   * @return The physical node for this logical component.
   *
   * @throws MapPhysicalException An node could not be found for the logical
   *      component.
   *
   * @see #getLogicalKey(IMapComponent, Stack)
   * @see #findNodes(IMapComponent, Stack)
   */
  public MapPhysicalNode findNode(IMapComponent logicalComponent,
      Stack<IMapSignatureOwnerHolder> rmcStack)
    throws MapPhysicalException
  {
    Set<MapPhysicalNode> nodes = findNodes(logicalComponent, rmcStack);
    if((nodes==null) || (nodes.isEmpty()))
      return null;

    //filter out any nodes which are reference or AP Nodes
    List<MapPhysicalNode> filteredNodes = new ArrayList<MapPhysicalNode>();
    // Removal happens on a copy while iterating the original set. This avoids a
    // ConcurrentModificationException.
    filteredNodes.addAll(nodes);
    for(MapPhysicalNode node : nodes)
    {
      if(node.isAPNode() || node.isReferenceNode())
        filteredNodes.remove(node);
    }

    // An empty set returns null, but a set holding only AP or reference nodes throws. Callers must
    // handle both outcomes.
    if(filteredNodes.size()==0)
    {
      JAVA_LOGGER.info("Cannot find any nodes for component: " +
        logicalComponent.getFullName() + ", Comp key =" +
        getLogicalKey(logicalComponent, rmcStack));
      dumpNodeMap();
      throw new MapPhysicalException(
          "Call to findNode for a component, but the component has " +
          "no physical nodes.");
    }
    else if(filteredNodes.size()!=1)
    {
      // More than one node remains; the first one is used.
    }

    // When several nodes remain, the first in map insertion order wins. That order follows
    // mPhysicalNodes and any nodes added later.
    return filteredNodes.get(0);
  }

  /**
   * Logs the contents of the physical node map.
   */
  protected void dumpNodeMap()
  {
    String msg = "Physical Mapping Design: " + getName() + " node map dump:\n";
    for (String key: mPhysicalNodeMap.keySet())
    {
      Set<MapPhysicalNode> nodeList = mPhysicalNodeMap.get(key);
      msg += "KEY = " + key + "\n";
      for (MapPhysicalNode node: nodeList)
      {
        msg += "    NODE " + node.toString() + "\n";
      }
    }
    JAVA_LOGGER.info(msg);
  }

  /**
   * Returns the first physical node found for a logical connector point,
   * or <code>null</code> if no physical node maps to the logical connector
   * point.
   *
   * This call does not pass a rmcStack, so it looks in the current model only.
   *
   * @param logicalCP The logical connector point to look for.
   *
   * @return The physical node for the logical connector point.
   *
   * @throws MapPhysicalException An node could not be found for the logical
   *      connector point.
   *
   * @see #getLogicalKey(MapConnectorPoint, Stack)
   */
  public MapPhysicalNode findNode(MapConnectorPoint logicalCP)
    throws AdapterException, MappingException
  {
    // Passing null for the stack means the stack-less key rules apply.
    return findNode(logicalCP, null);
  }


  /**
   * Returns the first physical node found for a logical connector point,
   * or <code>null</code> if no physical node maps to the logical connector
   * point.
   *
   * Pass in an rmc stack if the desired component is identified by
   * a name that varies with how much of the data model is viewed
   * (so an embedded component's name may change depending on how
   * many ancestors are visible).
   *
   * @param logicalCP The logical connector point to look for.
   *
   * @return The physical node for the logical connector point.
   *
   * @throws MapPhysicalException A node could not be found for the logical
   *      connector point.
   *
   * @see #getLogicalKey(MapConnectorPoint, Stack)
   * @see #findNodes(MapConnectorPoint, Stack)
   */
  public MapPhysicalNode findNode(MapConnectorPoint logicalCP,
        Stack<IMapSignatureOwnerHolder> rmcStack)
    throws AdapterException, MappingException
  {
    Set<MapPhysicalNode> nodes = findNodes(logicalCP, rmcStack);
    if (nodes == null)
       return null;

    //filter out any nodes which are reference or AP Nodes
    List<MapPhysicalNode> filteredNodes = new ArrayList<MapPhysicalNode>();
    filteredNodes.addAll(nodes);

    for(MapPhysicalNode node : nodes)
    {
      if(node.isAPNode() || node.isReferenceNode())
        filteredNodes.remove(node);
    }

    //no node for this input cp, so fall back to the node of the
    //owning component if it allows input attributes
    if((filteredNodes.size()==0) && logicalCP.isInputPoint() &&
       logicalCP.getOwningComponent().getDelegate().allowInputAttribute())
    {
      // This uses the component lookup with the same stack, so it can throw MapPhysicalException
      // itself.
      filteredNodes.add(findNode(logicalCP.getOwningComponent(), rmcStack));
    }

    if(filteredNodes.size()==0)
    {
      JAVA_LOGGER.info("Cannot find any nodes for connector point: " +
        logicalCP.getFullName() + ", CP key=" + getLogicalKey(logicalCP, rmcStack));
      dumpNodeMap();
      throw new MapPhysicalException(
          "Call to findNode for a connector point, but the connector point " +
          "has no physical nodes.");
    }
    else if(filteredNodes.size()!=1)
    {
      // More than one node remains; the first one is used.
    }

    return filteredNodes.get(0);
  }


  /**
   * Returns the AP node whose logical connector point belongs to the given
   * component.
   *
   * @param targetLogicalComponent The logical component to look for.
   * @return The matching AP node, or <code>null</code> if none is found.
   */
  public MapPhysicalNode findAPNode(IMapComponent targetLogicalComponent)
  {
    List<MapPhysicalNode> apNodes = getAllAPNodes();

    for (MapPhysicalNode apNode: apNodes)
    {
      MapConnectorPoint refCP = apNode.getLogicalConnectorPoint();

      // Returns the first AP node, in getAllAPNodes order, whose logical connector point belongs
      // to the given component.
      if( refCP != null && refCP.getOwningComponent().equals(targetLogicalComponent))
        return apNode;
    }

    return null;
  }


  /**
   * Returns the first physical node in the list of physical nodes that
   * correspond to a component, that is not itself a reference physical node or
   * AP node.
   *
   * @param logicalComponent The component to look for.
   *
   * @return A physical node in the list, which is not a reference physical node
   *      or AP node, else <code>null</code> is none are found.
   */
  protected MapPhysicalNode findNonReferenceNode(IMapComponent logicalComponent,
                                                 Stack<IMapSignatureOwnerHolder> rmcStack)
  {
    Set<MapPhysicalNode> nodes = findNodes(logicalComponent, rmcStack);
    // Skips reference and AP nodes. The first remaining node in map order wins.
    if ((nodes==null) || (nodes.size()==0))
      return null;  // No results

    for (MapPhysicalNode node: nodes)
    {
      if (!node.isReferenceNode() && !node.isAPNode())
        return node;
    }

    return null;
  }


  /**
   * Returns the first physical node of the connector point's owning component
   * that is not itself a reference or AP node and whose logical connector point
   * is the given connector point.
   *
   * @param connectorPoint The connector point to look for.
   *
   * @return A physical node in the list, which is not a reference or AP
   *      node, else <code>null</code> if none are found.
   */
  private MapPhysicalNode findNonReferenceNode(MapConnectorPoint connectorPoint,
                                               Stack<IMapSignatureOwnerHolder> rmcStack)
  {
    if (connectorPoint == null)
      return null;

    // The lookup goes through the owning component's nodes, then matches each node's logical
    // connector point by equals.
    Set<MapPhysicalNode> nodes = findNodes(connectorPoint.getOwningComponent(), rmcStack);
    if (nodes == null)
      return null;

    for (MapPhysicalNode node: nodes)
    {
      if (!node.isReferenceNode() && !node.isAPNode())
      {
        MapConnectorPoint nodeConnectorPoint = node.getLogicalConnectorPoint();
        if ((nodeConnectorPoint != null) && nodeConnectorPoint.equals(connectorPoint))
          return node;
      }
    }

    return null;
  }


  /**
   * Finds the first physical node in the list of physical nodes that correspond
   * to a component, that is not itself a reference or AP node, for an optional
   * given connector point.
   *
   * @param component
   *          The component to search physical nodes for.
   * @param connectorPoint
   *          Optional connector point to search with; <code>null</code> to
   *          skip.
   *
   * @return The physical node found, or null if it was unable to find the
   *         physical node.
   *
   * @see #findNonReferenceNode(IMapComponent, Stack)
   * @see #findNonReferenceNode(MapConnectorPoint, Stack)
   */
  protected MapPhysicalNode findNonReferenceNode(IMapComponent component,
      MapConnectorPoint connectorPoint, Stack<IMapSignatureOwnerHolder> rmcStack)
  {
    // A non-null connector point takes precedence, and the component argument is then ignored.
    if (connectorPoint != null)
      return findNonReferenceNode(connectorPoint, rmcStack);

    return findNonReferenceNode(component, rmcStack);
  }


  /**
   * Returns the physical node that has a name that matches the given
   * name. The first matching node found is returned.
   *
   * @param physNodeName Physical node name to test against.
   *
   * @return The physical node found, or null if not found.
   *
   * @see #findNodeByPartialName(String)
   */
  public MapPhysicalNode findNodeByName(String physNodeName)
  {
    // Match is exact and case-sensitive. The first node in list order wins.
    for (MapPhysicalNode node: mPhysicalNodes)
    {
      if (node.getName().equals(physNodeName))
        return node;
    }
    return null;
  }

  /**
   * Returns the first physical node that has a name that matches the given
   * partial name. A check is first made to see if any node's name matches the
   * partial name exactly. If not, then the set of nodes are iterated over, in
   * case there is a physical node that has the partial name plus a suffix
   * starting with an underscore, in which case that node is returned.
   * Otherwise, the method will return null.
   *
   * @param physNodeName Physical node name to test against.
   *
   * @return The physical node found, or null if not found.
   *
   * @see #findNodeByName(String)
   */
  public MapPhysicalNode findNodeByPartialName(String physNodeName)
  {
    for (MapPhysicalNode node: mPhysicalNodes)
    {
      if (node.getName().equals(physNodeName))
        return node;
    }

    // The exact-match pass runs first, so "JOIN" is preferred over "JOIN_1" wherever they sit in
    // the list. In this pass "JOIN" matches "JOIN_1" but not "JOINER", because the remainder must
    // start with an underscore.
    for (MapPhysicalNode node: mPhysicalNodes)
    {
      if (node.getName().startsWith(physNodeName))
      {
        String remainder = node.getName().substring(physNodeName.length());
        if (remainder.startsWith("_"))
          return node;
      }
    }

    return null;
  }

  /**
   * Returns the named execution unit.
   *
   * @param name name of the execution unit to return.
   *
   * @return the execution unit that corresponds to the given name,
   *   or <code>null</code> if no matching execution unit can be found.
   */
  public ExecutionUnit getExecutionUnit(String name)
  {
    // Exact, case-sensitive name match. The first unit in list order wins.
    for (ExecutionUnit exUnit: mExecutionUnits)
    {
      if (exUnit.getName().equals(name))
        return exUnit;
    }

    return null;
  }


  /*
   * set to true when we are initializing/recalculating the spec
   */
  /**
   * A flag indicating that spec initialization is in progress.
   */
  @Transient
  private boolean mInitSpecInProgress = false;

  /*
   * set to true while nodes are being moved; reset at the end of each spec calculation
   */
  /**
   * Flag to indicate whether we are in the middle of a move operation.
   */
  @Transient
  private boolean mMoveInProgress = false;


  /**
   * Reset the spec and recalculate it.
   *
   *  This removes all physical nodes, execution units and execution unit
   *  groups, and regenerates them.
   *
   * @param issues A list of problems found while CREATING the physical nodes.
   */
  public void resetSpec(List<RootIssue> issues)
    throws MappingException, AdapterException
  {
    // Cached issues from earlier calculations are cleared so only issues from this reset are
    // reported at the end.
    getCachedIssues().clear();

    // Remove all existing physical nodes.
    List<MapPhysicalNode> nodes = getPhysicalNodes();

    for (MapPhysicalNode node : nodes)
    {
      // Each node is unfixed from its execution unit before it is removed.
      node.setIsFixedExecutionUnit(false);
      removePhysicalNode(node);
    }

    // Reset the node map cache to empty
    mInitPhysicalNodeMapDone = false;
    // Clearing the map and the done flag makes the next lookup rebuild the map from the
    // regenerated nodes.
    mPhysicalNodeMap.clear();
    // The removed-name sets are cleared so names of discarded nodes, units and groups are no
    // longer reserved.
    mRemovedNodeNames.clear();
    mRemovedUnitNames.clear();
    mRemovedGroupNames.clear();

    // Remove all execution units.
    removeAllExecutionUnits();

    // Remove all execution unit groups.
    removeAllExecutionUnitGroups();

    // Reset the default staging location name from the mapping.
    mLogicalDefaultStagingLocationName = getMapping().getDefaultStagingLocationName();

    // An empty staging location name is treated the same as null.
    if (mLogicalDefaultStagingLocationName != null
        && mLogicalDefaultStagingLocationName.length() > 0)
    {
        internalSetStagingLocationName(mLogicalDefaultStagingLocationName);
    }
    else
    {
        internalSetStagingLocationName(null);
    }

    // Cleared before recalculation, with a null restore configuration, so the spec is built from
    // scratch.
    mInitSpecInProgress = false;
    calculateSpec(issues, null);
    calculateSpecPostProcessing(issues);

    //report the cached issues to the caller
    if(issues != null)
      issues.addAll(getCachedIssues());
  }

  /**
   * Resets the spec without collecting issues.
   */
  public void resetSpec()
    throws MappingException, AdapterException
  {
    // Same reset, but issues are not returned to the caller.
    resetSpec(null);
  }


  /**
   * Calculates the spec with validation, using the given restore
   * configuration.
   */
  protected synchronized void calculateSpec(List<RootIssue> issues,
                                            MapPhysicalDesignConfig restoreConfig)
        throws MappingException, AdapterException
  {
    // Validation is on here. Both overloads are synchronized on this design, and the nested call
    // re-enters the same lock.
    calculateSpec(issues, false, restoreConfig);
  }

  /**
   * Calculates the spec, optionally skipping validation.
   * @param issues
   * @param skipValidation
   * @param restoreConfig
   * @throws MappingException
   * @throws AdapterException
   */
  protected synchronized void calculateSpec(List<RootIssue> issues, boolean skipValidation,
                                            MapPhysicalDesignConfig restoreConfig)
        throws MappingException, AdapterException
  {
    // Delegates with an extra false argument.
    calculateSpec(issues, skipValidation, restoreConfig, false);
  }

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

  
  /**
   * DOWNSTREAM moves toward the target and UPSTREAM toward the source, following the table on
   * getPushDirection.
   *
   * NO_PUSH means the node stays where it is and no hint-driven move is attempted. UPSTREAM and
   * DOWNSTREAM pick which neighbours are collected to move along with the node.
   */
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
              ContextualComponentTreeNode originalChild = parentNode.getChildren().get(0);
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
    MapConnectorPoint upstreamPoint = pPoint.getUpstreamConnectedPoints().iterator().next();
    while (upstreamPoint.getChildConnectorPoint() != null) {
      upstreamPoint = upstreamPoint.getChildConnectorPoint();
    }
    return upstreamPoint;
  }


    /**
     * Internal method that validates whether a reordering operation is allowed.
     * This method is mainly responsible for enforcing physical layer's restrictions on reordering,  
     * and delegates to the components' delegates to run their own reorder restriction checks.
     * <p>
     * A valid reordering operation moves a node either upstream or downstream while skipping over 
     * another one. Valid reordering is subject to the following restrictions:
     * <ul>
     * <li>Only selector components can be reordered</li>
     * <li>The component must have at least one input and output connector</li>
     * <li>A component can be pushed to a target only if it is reaching it through a single target path</li>
     * <li>The component should not be referenced from the component it is being reordered with</li>
     * <li>Both components' delegates must allow the reordering</li> 
     * </ul> 
     *  
     * @param comp component being moved
     * @param skippedOverComp component being skipped over by the reordering operation
     * @param direction reordering direction
     * @throws oracle.odi.domain.mapping.exception.MappingException if a reordering restriction was violated
     * @throws AdapterException if there is a problem accessing some property of a component
     */
    protected void validateReorderingAllowed(IMapComponent comp, IMapComponent skippedOverComp, PushDirection direction) 
            throws oracle.odi.domain.mapping.exception.MappingException, AdapterException {
        if (!comp.isSelector())
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpIsNotSelecetorError", comp.getFullName());
        if (skippedOverComp != null && !skippedOverComp.isSelector())
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpIsNotSelecetorError", skippedOverComp.getFullName());

        if (comp.getInputConnectorPointCount() < 1 || comp.getOutputConnectorPointCount() < 1)
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpLeastContrainError", comp.getFullName());

        // When moving upstream, comp itself must lead to at most one downstream leaf. Otherwise
        // the move would affect several target paths.
        if (direction == PushDirection.UPSTREAM && comp.getDownstreamConnectedLeafComponents().size() > 1)
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpMultiDownstreamTgtError", comp.getFullName());

        // When moving downstream, comp ends up behind skippedOverComp, so that component's leaf
        // count is the one checked.
        if (direction == PushDirection.DOWNSTREAM && skippedOverComp != null && skippedOverComp.getDownstreamConnectedLeafComponents().size() > 1)
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.ReorderCpMultiDownstreamTgtError", skippedOverComp.getFullName());

        // The same holder serves both delegate checks. The second check runs only if the first one
        // passed.
        MappingException.MessageHolder reason = new MappingException.MessageHolder();
        if (!comp.getDelegate().validateReorderComponent(skippedOverComp, reason)) {
            String reasonMsg = reason.getMessage();
            throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.NodeReorderingNotAllowed", new String[] { comp.getFullName(), reasonMsg });
        }
        if (skippedOverComp != null) {
            if (!skippedOverComp.getDelegate().validateReorderComponent(comp, reason)) {
                String reasonMsg = reason.getMessage();
                throw new oracle.odi.domain.mapping.exception.MapPhysicalException(
                        "MapPhysicalDesign.NodeReorderingNotAllowed2", new String[] { comp.getFullName(), skippedOverComp.getFullName(), reasonMsg });
            }
        }
        
        
        // The reference and path checks need a partner component. With a null skippedOverComp they
        // are skipped entirely.
        if(skippedOverComp != null) {
	        if (direction == PushDirection.DOWNSTREAM) {
	            // A downstream move may not carry comp past a component that references it. The
	            // upstream branch checks the reverse relation.
	            if (comp.getConcreteComponent().isReferencedBy(skippedOverComp)) {
	                throw new oracle.odi.domain.mapping.exception.MapPhysicalException(
	                        "MapPhysicalDesign.ReorderingDownstreamReferenceError", new String[] { comp.getFullName(), skippedOverComp.getFullName() });
	            }
	        } else {
	            if (skippedOverComp.getConcreteComponent().isReferencedBy(comp)) {
	                throw new oracle.odi.domain.mapping.exception.MapPhysicalException(
	                        "MapPhysicalDesign.ReorderingUpstreamReferenceError", new String[] { comp.getFullName(), skippedOverComp.getFullName() });
	            }
	        }
            
            if (direction == PushDirection.DOWNSTREAM) {
                // Counts comp's upstream leaves for which isReferencePath(skippedOverComp, leaf)
                // holds. More than one rejects the move.
                int upstreamPathCount = 0;
                for (IMapComponent upstreamComp : comp.getUpstreamConnectedLeafComponents()) {
                    if (MapComponentHelper.isReferencePath(skippedOverComp, upstreamComp)) {
                        upstreamPathCount++;
                    }
                }
                if (upstreamPathCount > 1) {
                    throw new oracle.odi.domain.mapping.exception.MapPhysicalException("MapPhysicalDesign.NodePushUpstreamConflict", new String[] { comp.getFullName() });
                }
            }
            
        }
        
    }

    /**
     * Method that returns whether a reordering of a node is allowed.
     * The method is basically a wrapper around {@link #validateReorderingAllowed(IMapComponent, IMapComponent, PushDirection)}
     * 
     * @param comp component being moved
     * @param skippedOverComp component being skipped over by the reordering operation
     * @param direction reordering direction
     * @return boolean flag indicating whether reordering is allowed
     */
    protected boolean isReorderingAllowed(IMapComponent comp, IMapComponent skippedOverComp, PushDirection direction) {
        // Any exception, including runtime ones, becomes false, and the reason message is lost.
        try {
            validateReorderingAllowed(comp, skippedOverComp, direction);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    // --------------------- execution units management
    /**
     * Init the map of location to list of execution units.
     * 
     * @throws AdapterException if there is a problem accessing execution units and their locations
     */
    protected void initExecutionUnitMap() throws AdapterException {
        // Only units with a non-null location are added, so this pass never creates an
        // "UNASSIGNED" entry. Existing entries are not cleared first.
        List<ExecutionUnit> exUnits = getExecutionUnits();
        for (ExecutionUnit exUnit : exUnits) {
            ILocation loc = exUnit.getLocation();
            if (loc != null) {
                addExecutionUnitToExUnitMap(exUnit);
            }
        }
    }


    /**
     * Add an execution unit to the execution unit map. Units without a location are kept under "UNASSIGNED".
     * 
     * @param exUnit execution unit to add to the location
     * @throws AdapterException if there is a problem accessing execution units and their locations
     */
    protected void addExecutionUnitToExUnitMap(ExecutionUnit exUnit) throws AdapterException {
        ILocation loc = exUnit.getLocation();
        String locNameKey = null;
        if (loc != null)
            locNameKey = loc.getExecutableLocationName();
        else
            locNameKey = "UNASSIGNED";
        // A location whose executable name equals "UNASSIGNED" shares one set with the units that
        // have no location.
        Set<ExecutionUnit> exUnitList = mExecutionUnitMap.get(locNameKey);
        if (exUnitList == null) {
            exUnitList = new LinkedHashSet<ExecutionUnit>();
            mExecutionUnitMap.put(locNameKey, exUnitList);
        }
        if (!exUnitList.contains(exUnit)) {
            exUnitList.add(exUnit);
        }

    }

    /**
     * Remove an execution unit from every location of the execution unit map.
     * 
     * @param exUnit execution unit to remove from location
     */
    protected void removeExecutionUnitFromExUnitMap(ExecutionUnit exUnit) {
        // Removal does not depend on the unit's current location. Sets left empty stay in the map.
        for (Set<ExecutionUnit> exUnitSet : mExecutionUnitMap.values()) {
            exUnitSet.remove(exUnit);
        }
    }

    
    /**
     * Get the set of execution units for location.
     * 
     * @param loc location for which execution units should be returned
     * @return set of execution units for location
     */
    public Set<ExecutionUnit> getExecutionUnitsForLoc(ILocation loc) {
        // A null location yields a new empty set, but a location with no map entry yields null.
        // Callers must handle both.
        String locNameKey = null;
        if (loc != null) {
            locNameKey = loc.getExecutableLocationName();
            Set<ExecutionUnit> exUnitList = mExecutionUnitMap.get(locNameKey);
            return exUnitList;
        } else
            return new HashSet<ExecutionUnit>();

    }

    /**
     * Get the set of ExecutionUnit for location's name
     * 
     * @param locName location name for which Execution Units are to be retrieved
     * @return The set of ExecutionUnit for location's name
     */
    public Set<ExecutionUnit> getExecutionUnitsForLocName(String locName) throws AdapterException {
        // This scans getExecutionUnits() and matches getLocationName() directly, so it does not
        // depend on the execution unit map being initialized.
        Set<ExecutionUnit> result = new HashSet<ExecutionUnit>();
        if (locName == null)
            return result;

        List<ExecutionUnit> exUnits = getExecutionUnits();
        for (ExecutionUnit exUnit : exUnits) {
            if (locName.equals(exUnit.getLocationName())) {
                result.add(exUnit);
            }
        }

        return result;
    }


    /**
     * Returns the right execution unit for a location. It reuses the old execution unit of the node if it belongs to the location and is
     * compatible with the node. Otherwise it gets the first compatible execution unit for location.
     * 
     * @param loc location
     * @param physNode current node
     * @return execution unit compatible with the node for location, or null if there is none
     * @throws MapPhysicalException if checking an execution unit against the node fails
     */
    protected ExecutionUnit getExecutionUnitForLoc(ILocation loc, MapPhysicalNode physNode) throws MapPhysicalException {
        Set<ExecutionUnit> locExUnits = getExecutionUnitsForLoc(loc);
        if (locExUnits == null) {
            return null;
        }

        // try to reuse old unit
        if (physNode != null) {
            // Trying the node's current unit first keeps an existing assignment stable while that
            // unit is still on the location and valid.
            ExecutionUnit oldExUnit = physNode.getExecutionUnit();
            if (oldExUnit != null) {
                if (locExUnits.contains(oldExUnit) && isValidExUnitForNode(physNode, oldExUnit)) {
                    return oldExUnit;
                }
            }
        }

        // return first execution unit from location
        for (ExecutionUnit exUnit : locExUnits) {
            if (physNode == null) {
                return exUnit;
            } else {
                if (isValidExUnitForNode(physNode, exUnit)) {
                    return exUnit;
                }
            }
        }
        return null;

    }

    /**
     * Places the physical node for one component tree node under targetNode, reusing a node found
     * by findNonReferenceNode when there is one, then hands off to processNode.
     */
    protected MapPhysicalNode processComponentTree(ContextualComponentTreeNode componentNode, 
            ExecutionUnit currentExUnit, MapPhysicalNode targetNode, ILocation stagingLocation, MapPhysicalNodeInfoList usedNodes,
            ExecutionUnitInfoList usedExecutionUnits, List<RootIssue> issues)
            throws oracle.odi.domain.mapping.exception.MappingException, AdapterException {
        
        IMapComponent component = componentNode.getComponent();
        MapConnectorPoint connectorPoint = componentNode.getPoint();
        componentNode.getMapSignatureOwnerHolder();
        MapPhysicalNode physNode = null;

        physNode = findNonReferenceNode(component, connectorPoint, componentNode.getRMCStack());
        
        if (physNode == null) {
            ContextualComponent ctxComp = null;
            
            physNode = new MapPhysicalNode(this, componentNode, targetNode);
        } else {

            // physNode already exists
            physNode.setContextualComponentTreeNode(componentNode);

            ExecutionUnit nodeUnit = physNode.getExecutionUnit();
            // An existing node's unit is inherited only when the caller passed none.
            if (currentExUnit == null && nodeUnit != null) {
                currentExUnit = nodeUnit;
            }

            // usedNodes matches by wrapped node, so this asks whether the current pass has already
            // placed this node.
            boolean isExistingNodeProcessed = usedNodes.contains(physNode);
            
            if (isExistingNodeProcessed) 
            {
                MapPhysicalNode existingNodeTarget = physNode.getParentNode();
            
                // An AP node parent is stepped over so the comparison is made against the real
                // target.
                if (existingNodeTarget != null && existingNodeTarget.isAPNode()) {
                    existingNodeTarget = existingNodeTarget.getParentNode();
                }

                // If the node is already placed under a different target, it is not moved.
                // Instead, a reference node pointing to it goes under the new target, reusing the
                // reference node for this connector point and target when one exists.
                if (connectorPoint != null && existingNodeTarget != null && targetNode != null && !targetNode.equals(existingNodeTarget)) {
                    // add reference
                    MapPhysicalNode referencedNode = physNode;
                    MapPhysicalNode refNode = findExistingReferenceNode(connectorPoint, targetNode);
                    if (refNode == null) {
                        refNode = new MapPhysicalNode(this, componentNode, targetNode, referencedNode);
                    } else {
                        refNode.setContextualComponentTreeNode(componentNode);
                        refNode.setReferencedNode(referencedNode);
                    }

                    // add reference node to execution unit of master node
                    ExecutionUnit nodeExUnit = physNode.getExecutionUnit();
                    // The reference node joins the referenced node's unit.
                    if (nodeExUnit != null) {
                        nodeExUnit.addPhysicalNode(refNode);
                    }
                    // From here on, the reference node stands in for physNode, and that is what
                    // gets recorded and processed.
                    physNode = refNode;
                }
                
                // The same node reached again for the same target. With at most one connector to
                // the target, this is logged and the mapping is dumped. The node is then returned
                // without being recorded again or passed to processNode. With several connectors,
                // processing continues.
                if (connectorPoint != null && targetNode.equals(existingNodeTarget) && isExistingNodeProcessed)
                {
                    // the same node reached again for the same target through at most one connector

                    IMapComponent targetComp = targetNode.getLogicalComponent();
                    List<MapConnector> connectors = connectorPoint.getAllConnectorsTo(targetComp);
                    if (connectors.size() <= 1)
                    {
                        JAVA_LOGGER.severe("Physical Mapping Design default physical graph init is processing the same node multiple times for the same target.");
                        this.getMapping().dump();
                        return physNode; 
                    }
                }
            } 
            else 
            {

                // If the node is not yet used in this pass, it is detached from its old parent
                // (unless that parent is an AP node) and attached under the new target.
                MapPhysicalNode existingTargetNode = physNode.getParentNode();
                if (existingTargetNode != null && !existingTargetNode.isAPNode()) {
                    existingTargetNode.removeChildNode(physNode);
                }
                if (targetNode != null) {
                    
                    int childIndex = calcChildNodeListPosition(targetNode.getContextualComponentTreeNode(), componentNode);
                    // -1 means no computed position, so the node is appended at the end.
                    if (childIndex == -1) {
                        
                        targetNode.addChildNode(physNode);
                    } else {
                        
                        targetNode.addChildNode(physNode, childIndex);
                    }
                }
                
                
                // clear the previous children
                // take care to insert reference nodes as children of new parent

                for (MapPhysicalNode childNode : physNode.getChildNodes()) {
                    if (!childNode.isReferenceNode()) {
                        if (childNode.isAPNode()) {
                            List<MapPhysicalNode> apNodeChildNodes = childNode.getChildNodes();
                            for (MapPhysicalNode apNodeChildNode : apNodeChildNodes) {
                                if (apNodeChildNode.isReferenceNode()) {
                                    apNodeChildNode.setParentNode(physNode);
                                }
                            }

                        }
                        physNode.removeChildNode(childNode);
                    }
                }
                physNode.initNode(this, false);
            }

        }
        // record used node
        usedNodes.add(new MapPhysicalNodeInfo(physNode));

        return processNode(physNode, componentNode, currentExUnit, targetNode, stagingLocation, usedNodes, usedExecutionUnits, issues);
        
    }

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
            currentExUnit = usedExecutionUnits.get(0).unit;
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

    /**
     * Find the staging node that was created for the source node and target node
     * combination if one exists.
     * @param sourceNode source node whose fixed staging is being searched.
     * @param targetNode target node that has this node as one of it's upstream children
     * @return <code>MapPhysicalNode</code>
     * @throws MapComponentException
     */
    private MapPhysicalNode findFixedStagingAPNode(MapPhysicalNode sourceNode, MapPhysicalNode targetNode)
    throws MapComponentException
    {
        // With no target node, the search looks for a null entry in each AP node's target list.
        ExecutionUnit targetExUnit = targetNode == null ? null : targetNode.getExecutionUnit();
        List<MapPhysicalNode> apNodes = getAllAPNodes();
        for (MapPhysicalNode apNode : apNodes) {
            //Filter out only fixed type AP Nodes
            if (apNode.isFixedExecutionUnit()) {
                //Check if the AP node's target ExUnit is same as the target node's ExUnit
                List<ExecutionUnit> downstreamTargetUnits = apNode.getFixedAPNodeTargetExUnits();
                // An AP node matches when it is fixed, lists the target's unit among its targets,
                // and is either the source node itself or has exactly one child, which is the
                // source node. The first such node in getAllAPNodes order wins.
                if ( downstreamTargetUnits != null
                     && downstreamTargetUnits.contains(targetExUnit)
                     && ( apNode.equals(sourceNode)
                          || (apNode.getChildNodes() != null &&
                              apNode.getChildNodeCount() == 1 &&
                              apNode.getChildNodes().get(0).equals(sourceNode)) ) ) {
                    return apNode;
                }
            }
        }
        return null;
    }

    /**
     * Returns true if the execution unit has AP nodes and all of them are fixed.
     */
    private boolean isFixedStagingExecutionUnit(ExecutionUnit exUnit)
    {
        List<MapPhysicalNode> nodes = exUnit.getAPNodes();
        // An empty unit is not treated as fixed staging, even though no node in it is non-fixed.
        if(nodes.size() == 0) return false;

        for (MapPhysicalNode node : nodes) {
           if(!node.isFixedExecutionUnit()) return false;
        }
        return true;
    }

    /**
     * True only when the unit has nodes and every one of them is a fixed AP node. Any ordinary
     * node makes it false.
     */
    private boolean isStageOnlyExecutionUnit(ExecutionUnit exUnit)
    {
        List<MapPhysicalNode> nodes = exUnit.getPhysicalNodes();
        if(nodes.size() == 0) return false;

        for (MapPhysicalNode node : nodes) {
           if(!node.isAPNode() || !node.isFixedExecutionUnit()) return false;
        }
        return true;
    }
    
    /**
     * Gets the connector point for APReference node that needs to be created.
     * @param currentNode
     * @param targetNode
     * @param parentRMC
     * @throws AdapterException
     * @throws MappingException
     */
    private MapConnectorPoint getAPReferenceConnectorPoint(MapPhysicalNode currentNode,
                                                           MapPhysicalNode targetNode,
                                                           IMapSignatureOwnerHolder parentRMC)
    throws AdapterException, MappingException
    {
        MapConnectorPoint apReferenceConnectorPoint = null;
        MapConnectorPoint connectorPoint = currentNode.getLogicalConnectorPoint();
        if (connectorPoint == null) {
            return null;
        }
        MapConnector targetConnector = connectorPoint.getConnectorToLeaf(targetNode.getLogicalComponent());
        // For a node on an output signature inside a parent RMC, the path to the target is looked
        // up from the RMC's matching connector point. This replaces the connector found from the
        // node itself.
        if (connectorPoint.getOwningComponent().isOfType("OUTPUTSIGNATURE") && parentRMC != null) {
            MapConnectorPoint rmcOutputCP = parentRMC.findConnectorPointForSignature(connectorPoint.getOwningComponent());
            targetConnector = rmcOutputCP.getConnectorToLeaf(targetNode.getLogicalComponent());
        }
        // With no connector leading to the target, the node's own connector point is used as the
        // reference point.
        if (targetConnector == null) {
            apReferenceConnectorPoint = connectorPoint;
        }
        else {
            apReferenceConnectorPoint = targetConnector.getEndPoint();
        }
        return apReferenceConnectorPoint;
    }

    /**
     * Returns the given stack, or a new stack holding only the parent RMC when no stack is given.
     * @param RMCStack
     * @param parentRMC
     * @throws MapComponentException
     * @throws AdapterException
     */
    private Stack<IMapSignatureOwnerHolder> getSignatureOwnerHolderStack(Stack<IMapSignatureOwnerHolder> RMCStack,
                                                                         IMapSignatureOwnerHolder parentRMC)
    throws MapComponentException, AdapterException
    {
        // When both arguments are null the result is null. A stack passed in is returned as is,
        // without adding parentRMC.
        if (RMCStack == null && parentRMC != null) {
            RMCStack = new Stack<IMapSignatureOwnerHolder>();
            RMCStack.push(parentRMC);
        }
        return RMCStack;
    }

    /**
     * Two null stacks are equal; a null and a non-null stack are not. Non-null stacks compare
     * elementwise in push order.
     */
    private static boolean isRMCStackEquals(Stack<IMapSignatureOwnerHolder> stack1, Stack<IMapSignatureOwnerHolder> stack2) {
        if (stack1 == null && stack2 == null) return true;
        if (stack1 == null) return false;
        return stack1.equals(stack2);
    }

    /**
     * Tests if the given execution unit is a good candidate for a node. It is not good if it is
     * a target of any of the node's target execution units.
     * @param node
     * @param exUnit
     */
    protected boolean isValidExUnitForNode(MapPhysicalNode node, ExecutionUnit exUnit)
    throws MapPhysicalException
    {
       // Only two levels are checked: the node's target units and their direct targets. Placing
       // the node in a unit two steps downstream of itself would create a loop between units.
       List<ExecutionUnit> targetUnits = node.getTargetExecutionUnits();
        for (ExecutionUnit targetUnit : targetUnits) {
            List<ExecutionUnit> secondLevelTargetUnits = targetUnit.getTargetExecutionUnits();
            if(secondLevelTargetUnits.contains(exUnit)) return false;
        }
        return true;
    }

    protected ExecutionUnit findValidExUnitForNode(MapPhysicalNode node, ILocation nodeLoc)
    throws MapPhysicalException
    {
        // The first acceptable unit in the set's iteration order is returned. The result is null
        // when the location has no units or none are acceptable.
        Set<ExecutionUnit> unitList = getExecutionUnitsForLoc(nodeLoc);
        if(unitList != null) {
             for (ExecutionUnit unit : unitList ) {
                 if(isValidExUnitForNode(node, unit)) return unit;
             }
        }
        return null;
    }

    /**
     * Build an <code>ExecutionUnitGraph</code> from a target node
     * @param targetNode
     * @throws MappingException
     * @throws AdapterException
     */
    public static ExecutionUnitGraph getExecutionUnitGraph(MapPhysicalNode targetNode)
    throws MappingException, AdapterException
    {
        return new ExecutionUnitGraph(targetNode);
    }

    /**
     * Graph representation of execution units. The entire graph itself is stored within
     * ExecutionUnitGraphNodes.
     * 
     * @see ExecutionUnitGraphNode
     *
     **/
    public static class ExecutionUnitGraph
    {
        private List<ExecutionUnitGraphNode> mTargetNodes;

        public ExecutionUnitGraph()
        {
            mTargetNodes = new ArrayList<ExecutionUnitGraphNode>();
        }

        public ExecutionUnitGraph(MapPhysicalNode targetNode)
        throws MappingException, AdapterException
        {
            mTargetNodes = new ArrayList<ExecutionUnitGraphNode>();
            addTargetPhysNode(targetNode);
        }

        /**
         * Add a target physical node and the execution units upstream of it to this graph,
         * unless its execution unit is already in the graph.
         * @param tgtPhysNode
         * @throws MappingException
         * @throws AdapterException
         */
        public void addTargetPhysNode(MapPhysicalNode tgtPhysNode)
        throws MappingException, AdapterException {
            // The check covers the whole graph, not only the roots. A target whose unit was
            // already reached as a child of another target is not added again. findNode returns
            // null for a null unit, so such a target is always walked.
            ExecutionUnitGraphNode targetNode = findNode(tgtPhysNode.getExecutionUnit());
            if (targetNode != null) {
                return;
            }
            List<MapPhysicalNode> procesedNodes = new ArrayList<MapPhysicalNode>();
            targetNode = createExecutionUnitGraph(null, tgtPhysNode, 0, procesedNodes);
            if (targetNode != null && !mTargetNodes.contains(targetNode)) {
               mTargetNodes.add(targetNode);
            }
        }

        public void addTargetPhysNodes(List<MapPhysicalNode> tgtPhysNodes)
        throws MappingException, AdapterException
        {
            for (MapPhysicalNode tgtPhysNode : tgtPhysNodes) {
                addTargetPhysNode(tgtPhysNode);
            }
        }
        
        /**
         * Recursively walk the child physical nodes of the target and add their
         * execution units as children in the graph. The EUG is a simpler version of the
         * <code>MapPhysicalNode</code> graph.
         * @param parentNode
         * @param targetPhysNode
         * @param depth
         * @throws MappingException
         * @throws AdapterException 
         */
        protected ExecutionUnitGraphNode createExecutionUnitGraph(ExecutionUnitGraphNode parentNode, MapPhysicalNode targetPhysNode, int depth, List<MapPhysicalNode> procesedNodes)
        throws MappingException, AdapterException
        {
            List<MapPhysicalNode> childPhysNodes;
            ExecutionUnit tgtExUnit = targetPhysNode.getExecutionUnit();

            //Create a new child node and add it to the parent node if required
            ExecutionUnitGraphNode tgtNode;
            // One graph node per execution unit. When several physical nodes share a unit, they
            // are merged into the node found here.
            tgtNode = findNode(tgtExUnit);
            if (tgtNode != null && parentNode != null) {
                // Children in the same execution unit as their parent resolve to the parent
                // itself. This check stops a self edge, which addChild would not refuse.
                if (!(parentNode.equals(tgtNode))) {  // not same node
                    parentNode.addChild(tgtNode);
                }
            }
            if (tgtNode == null) {
                tgtNode = new ExecutionUnitGraphNode(tgtExUnit);
                if (parentNode != null) {
                    parentNode.addChild(tgtNode);
                } else {
                    // A root lands in mTargetNodes here. addTargetPhysNode checks contains again
                    // so the same node is not stored twice.
                    if (!mTargetNodes.contains(tgtNode)) {
                       mTargetNodes.add(tgtNode);
                    }
                }
            }
            // procesedNodes is shared by the whole walk from one target. Each physical node is
            // expanded at most once, which breaks loops that span several physical nodes.
            procesedNodes.add(targetPhysNode);

            //Recurse depth=level+1
            childPhysNodes = targetPhysNode.getChildNodes(true);
            //Get all parent nodes of the current target node.
            List<ExecutionUnit> parentNodeExUnits = tgtNode.getAllParentNodeExecutionUnits(); 
            for (MapPhysicalNode childPhysNode : childPhysNodes) {
                if ( (!childPhysNode.equals(targetPhysNode)) && //Avoid looping on self node
                        !procesedNodes.contains(childPhysNode) && //Avoid re-processing some nodes if the loop involves more than one node
                        ( (childPhysNode.getExecutionUnit() == null) || //Always process nodes that have no execution unit.
                         //Avoid processing any child nodes whose unit is an ancestor of the current target node.
                         (!parentNodeExUnits.contains(childPhysNode.getExecutionUnit())) ) ) {
                   createExecutionUnitGraph(tgtNode, childPhysNode, depth + 1, procesedNodes);
                }
            }
            return tgtNode;
        }

        /**
         * Finds the first ExecutionUnitGraphNode that contains the given execution unit.
         *
         * @param unit
         * @return ExecutionUnitGraphNode
         */
        public ExecutionUnitGraphNode findNode(ExecutionUnit unit)
        {
            // A null unit never matches, even though nodes with a null unit exist in the graph.
            // Roots are searched in order, each depth first.
            if(unit == null) return null;
            for (ExecutionUnitGraphNode node : mTargetNodes) {
                if (node.getExecutionUnit() != null &&
                    node.getExecutionUnit().equals(unit)) {
                    return node;
                }
                ExecutionUnitGraphNode result = node.findNode(unit, 0);
                if(result != null) {
                    return result;
                }
            }
            return null;
        }

        /**
         * Returns all nodes without children that are reached by walking down the
         * children of the given node.
         * @param currentNode
         * @return List<ExecutionUnitGraphNode>
         */
        public List<ExecutionUnitGraphNode> getSources(ExecutionUnitGraphNode currentNode)
        {
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            internalGetSources(currentNode, result);
            return result;
        }

        public void internalGetSources(ExecutionUnitGraphNode currentNode, List<ExecutionUnitGraphNode> sources)
        {
            ExecutionUnitGraphNode child;
            List<ExecutionUnitGraphNode> childNodes = currentNode.getChildren();
            // Leaves are collected. The contains check removes leaves reached through more than
            // one path, since child nodes can be shared.
            if (childNodes.size() == 0) {
                if (!sources.contains(currentNode)) {
                   sources.add(currentNode);
                }
                return;
            }
            for (ExecutionUnitGraphNode childNode : childNodes) {
                child = childNode;
                internalGetSources(child, sources);
            }
        }

        public List<ExecutionUnitGraphNode> getTargets(ExecutionUnitGraphNode currentNode)
        {
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            internalGetTargets(currentNode, result);
            return result;
        }

        public void internalGetTargets(ExecutionUnitGraphNode currentNode, List<ExecutionUnitGraphNode> targets)
        {
            ExecutionUnitGraphNode parent;
            List<ExecutionUnitGraphNode> parentNodes = currentNode.getParents();
            // Roots reached by following parents upward, deduplicated as with sources.
            if (parentNodes.size() == 0) {
                if (!targets.contains(currentNode)) {
                   targets.add(currentNode);
                }
                return;
            }
            for (ExecutionUnitGraphNode parentNode : parentNodes) {
                parent = parentNode;
                internalGetTargets(parent, targets);
            }
        }

        protected ExecutionUnitGraphNode getPresetStagingNode() throws AdapterException, MappingException
        {
            ExecutionUnitGraphNode result = null;
            ExecutionUnit presetStagingUnit = getPresetStagingUnit();
            if (presetStagingUnit != null) {
                result = findNode(presetStagingUnit);
            }
            return result;
        }

        public oracle.odi.domain.mapping.physical.ExecutionUnit getPresetStagingUnit() throws MappingException, AdapterException
        {
            // The preset staging unit is read from the physical design of the first target's unit.
            // An empty graph, or a first target with a null unit, gives null.
            if(mTargetNodes == null || mTargetNodes.size() == 0) return null; 
            if(mTargetNodes.get(0).getExecutionUnit() == null) return null;
            return mTargetNodes.get(0).getExecutionUnit().getPhysicalDesign().getPresetStagingExecutionUnit();
        }
        /**
         * Returns a map of ExecutionUnit's by location.
         * @return Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>>
         */
        public Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>> getExecutionUnitMapByLocationType()
        throws AdapterException, MappingException
        {
            // LinkedHashMap keeps the keys in SOURCE, STAGING, TARGET order for callers that
            // iterate the map.
            Map<MapExpression.ExecuteOnLocation, List<ExecutionUnit>> result = new LinkedHashMap<MapExpression.ExecuteOnLocation, List<ExecutionUnit>>();
            List<ExecutionUnit> sourceUnits = getAllSourceUnits();
            List<ExecutionUnit> targetUnits = getAllTargetUnits();
            List<ExecutionUnit> stagingUnits = new ArrayList<ExecutionUnit>();
            ExecutionUnit presetStagingUnit = getPresetStagingUnit();

            //Staging units are the preset unit and the units that are neither source nor target
            List<ExecutionUnitGraphNode> allNodes = getAllNodes();
            for (ExecutionUnitGraphNode node : allNodes) {
                ExecutionUnit unit = node.getExecutionUnit();
                // Staging units are the preset staging unit plus every unit that is neither a
                // source nor a target. A unit can therefore appear under more than one location;
                // for example, the preset unit may also be a source.
                if ( (unit == null) ||
                     !(unit.equals(presetStagingUnit) ||
                               !(sourceUnits.contains(unit) || targetUnits.contains(unit))) ) {
                    continue;
                }
                stagingUnits.add(unit);
            }
            // First fallback: a target unit that also has parents feeds another target, so it is
            // used as staging. Roots can gain parents when a later target's walk reaches them.
            if (stagingUnits.size() == 0) {
                for (ExecutionUnitGraphNode targetNode : mTargetNodes) {
                    if (targetNode.getAllParentNodes().size() > 0) {
                        stagingUnits.add(targetNode.getExecutionUnit());
                    }
                }
            }
            // Second fallback keeps STAGING from being empty. For a single-unit graph U, the
            // sources are [U] and the targets are [U]. U is skipped above, has no parents, and so
            // ends up as the only staging unit.
            if (stagingUnits.size() == 0) {
                stagingUnits.addAll(targetUnits);
            }
            result.put(MapExpression.ExecuteOnLocation.SOURCE, sourceUnits);
            result.put(MapExpression.ExecuteOnLocation.STAGING, stagingUnits);
            result.put(MapExpression.ExecuteOnLocation.TARGET, targetUnits);
            return result;
        }

        /**
         * Returns all execution units that are bounded by the source.
         */
        public List<ExecutionUnit> getAllSourceUnits()
        {
            ExecutionUnitGraphNode sourceNode;
            List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
            // A target with no children is its own source, so a one-unit graph lists that unit as
            // both source and target.
            for (ExecutionUnitGraphNode targetNode : mTargetNodes) {
                List<ExecutionUnitGraphNode> targetSourceNodes = getSources(targetNode);
                for (ExecutionUnitGraphNode node : targetSourceNodes) {
                    sourceNode = node;
                    ExecutionUnit unit = sourceNode.getExecutionUnit();
                    if (!result.contains(unit)) {
                        result.add(unit);
                    }
                }
            }
            return result;
        }

        /**
         * Returns all execution units that are bounded by the target.
         * @return ExecutionUnit list
         */
        public List<ExecutionUnit> getAllTargetUnits()
        {
            List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
            for (ExecutionUnitGraphNode targetNode : mTargetNodes) {
                ExecutionUnit unit = targetNode.getExecutionUnit();
                // A root with a null unit adds a null entry to this list.
                if (!result.contains(unit)) {
                    result.add(unit);
                }
            }
            return result;
        }

        /**
         * Return the number of nodes in this tree
         * @return integer - number of nodes in this ExecutionUnitGraph
         */
        public int getNodeCount()
        {
            List<ExecutionUnitGraphNode> allNodes = getAllNodes();
            return allNodes.size();
        }

        /**
         * Return the target node of an EUGNode by recursing up the parents
         * till we find the top parent
         * @param EUGNode
         * @return <code>ExecutionUnitGraphNode</code> the indicating the target of this node
         */
        public ExecutionUnitGraphNode getTargetNode(ExecutionUnitGraphNode EUGNode)
        {
            // Only the first parent is followed. When a node feeds several targets, the target
            // returned depends on parent order. addChild keeps the graph acyclic, so the walk
            // ends.
            List<ExecutionUnitGraphNode> parents = EUGNode.getParents();
            if (parents.size() == 0) {
                return EUGNode;
            }
            ExecutionUnitGraphNode firstParent = parents.get(0);
            return getTargetNode(firstParent);
        }

        /**
         * Return the maximum depth of children from a given node.
         * @param targetEUGNode
         */
        public int getSourceLevelCount(ExecutionUnitGraphNode targetEUGNode) {
            // Counts the nodes on the longest downward path, including this one. T→A→B gives 3, a
            // leaf gives 1, and null gives 0.
            if (targetEUGNode == null) return 0;

            List<ExecutionUnitGraphNode> children = targetEUGNode.getChildren();
            int maxChildLevelCount = 0;
            for (ExecutionUnitGraphNode child : children) {
                int childLevelCount = getSourceLevelCount(child);
                if (childLevelCount > maxChildLevelCount) maxChildLevelCount = childLevelCount;
            }
            return (maxChildLevelCount + 1);
        }

        /**
         * Tests if the given EUGNode represents a target node.
         * @param EUGNode
         * @return true if this node is contained within mTargetNodes.
         */
        public boolean isTargetNode(ExecutionUnitGraphNode EUGNode)
        {
            return mTargetNodes.contains(EUGNode);
        }

        /**
         * Return a List of all nodes in this tree
         */
        public List<ExecutionUnitGraphNode> getAllNodes()
        {
            // Roots come first, then their descendants. Descendants shared between targets are
            // listed once.
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            for (ExecutionUnitGraphNode node : mTargetNodes) {
                if (!result.contains(node)) {
                    result.add(node);
                }
                node.internalGetAllChildNodes(result);
            }
            return result;
        }
       
        /**
         * For testing and debugging purposes only
         * logs a tree of each target node and its descendants.
         */
        public void dump()
        {
            int index = 1;
            for (ExecutionUnitGraphNode node : mTargetNodes) {
                // Logged at FINE, so nothing appears unless that level is enabled.
                MapPhysicalDesign.JAVA_LOGGER.fine("ExecutionUnitGraph Target " + index++);
                node.dump();
                MapPhysicalDesign.JAVA_LOGGER.fine("\n");
            }
        }
    }

    /**
     * A node of the <code>ExecutionUnitGraph</code> holding one execution unit
     * together with its parent and child nodes.
     **/
    public static class ExecutionUnitGraphNode
    {
        private ExecutionUnit mUnit;
        private List<ExecutionUnitGraphNode> mParents;
        private List<ExecutionUnitGraphNode> mChildren;

        public ExecutionUnitGraphNode(ExecutionUnit unit)
        {
            mUnit = unit;
            mParents = new ArrayList<ExecutionUnitGraphNode>();
            mChildren = new ArrayList<ExecutionUnitGraphNode>();
        }

        public ExecutionUnit getExecutionUnit()
        {
            return mUnit;
        }

        /**
         * Keeps the graph acyclic and free of duplicate edges. A node that is already an ancestor
         * is never added as a child. Both directions of the link are kept in step. A self link is
         * not rejected here, so callers must check it, as createExecutionUnitGraph does.
         */
        public void addChild(ExecutionUnitGraphNode childNode)
        {
            if (mChildren.contains(childNode)) {
                return;
            }
            if (getAllParentNodes().contains(childNode))
                return;
            mChildren.add(childNode);
            childNode.mParents.add(this);
        }

        public List<ExecutionUnitGraphNode> getChildren()
        {
            return mChildren;
        }

        public List<ExecutionUnitGraphNode> getParents()
        {
            return mParents;
        }

        /**
         * Find the first node, recursively, that contains the specific execution unit.
         *
         * @param unit
         * @param depth level
         */
        public ExecutionUnitGraphNode findNode(ExecutionUnit unit, int depth)
        {
            if(getExecutionUnit() != null && getExecutionUnit().equals(unit)) {
                return this;
            }
            for (ExecutionUnitGraphNode childNode : getChildren()) {
                ExecutionUnitGraphNode result = childNode.findNode(unit, depth+1);
                if(result != null) {
                    return result;
                }
            }
            return null;
        }

        /**
         * Return a List of all nodes that are a child of this one
         * @return <code>List<ExecutionUnitGraphNode></code>
         */
        public List<ExecutionUnitGraphNode> getAllChildNodes()
        {
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            internalGetAllChildNodes(result);
            return result;
        }

        /**
         * Return all child nodes
         * @param result
         */
        protected void internalGetAllChildNodes(List<ExecutionUnitGraphNode> result)
        {
            // Only newly added children are expanded, so a shared subgraph is walked once.
            for (ExecutionUnitGraphNode child : mChildren) {
                if (!result.contains(child)) {
                    result.add(child);
                    child.internalGetAllChildNodes(result);
                }
            }
        }

        /**
         * This method recurse up the parents to get all the parent nodes of this
         * <code>ExecutionUnitGraphNode</code>
         */
        public List<ExecutionUnitGraphNode> getAllParentNodes()
        {
            List<ExecutionUnitGraphNode> result = new ArrayList<ExecutionUnitGraphNode>();
            internalGetAllParentNodes(result);
            return result;
        }

        protected void internalGetAllParentNodes(List<ExecutionUnitGraphNode> result)
        {
            for (ExecutionUnitGraphNode parent : mParents) {
                // Recursion stops at parents already collected, so shared ancestors are visited
                // once.
                if (!result.contains(parent)) {
                    result.add(parent);
                    parent.internalGetAllParentNodes(result);
                }
            }
        }

        public List<ExecutionUnit> getAllParentNodeExecutionUnits()
        {
            List<ExecutionUnitGraphNode> parentNodes = getAllParentNodes();
            List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
            // Holds one entry per distinct ancestor node. Null units are kept.
            for (ExecutionUnitGraphNode parentNode : parentNodes) {
                result.add(parentNode.getExecutionUnit());
            }
            return result;
        }

        /**
         * Tests whether this node has no parents but has children
         */
        public boolean isTargetEndpointNode()
        {
            // A node with neither parents nor children is neither a target endpoint nor a source
            // startpoint.
            return (mParents.size() == 0 && mChildren.size() != 0);
        }

        /**
         * Tests whether this node has parents but no children.
         */
        public boolean isSourceStartpointNode()
        {
            return (mParents.size() != 0 && mChildren.size() == 0);
        }

        /**
         * Used to format the visual indentation of mChildren in the <code>dump</code>
         * method
         */
        private static String mDumpIndent = "";

        /**
         * The indent is static and shared by all nodes. One tab is added before the children are
         * dumped and removed afterwards, so each subtree returns to its caller's level.
         */
        public void dump()
        {
            MapPhysicalDesign.JAVA_LOGGER.fine(mDumpIndent +"NODE: " + (this.getExecutionUnit() == null ? "<Null ex unit>" : this.getExecutionUnit().getName()));
            mDumpIndent = mDumpIndent + "\t";
            for (ExecutionUnitGraphNode node : mChildren) {
                node.dump();
            }
            mDumpIndent = mDumpIndent.substring(0, mDumpIndent.length()-1);                     //Remove one tab indent.
        }

        /**
         * Equality and hash depend only on the execution unit. Two graph nodes for the same unit
         * count as the same node in every contains check and dedup. Two nodes with a null unit are
         * equal to each other.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ExecutionUnitGraphNode)) {
                return false;
            }
            ExecutionUnitGraphNode other = (ExecutionUnitGraphNode)obj;
            if (mUnit == null) {
                return (other.mUnit == null);
            }
            return mUnit.equals(other.mUnit);
        }


        @Override
        public int hashCode()
        {
            return mUnit == null ? 0 : mUnit.hashCode();
        }
    }

    protected void handleNodeTechnologyRules(List<RootIssue> issues) throws MappingException, AdapterException
    {
        // The graph is built from every target before any node is checked, so moveNode sees all
        // units.
        ExecutionUnitGraph exUnitGraph = new ExecutionUnitGraph();
        exUnitGraph.addTargetPhysNodes( getTargetNodes() );
        List<MapPhysicalNode> allNodes = getPhysicalNodes();
        // Every physical node is visited. Those whose unit is null or not reached from a target
        // return early and are not renamed.
        for (MapPhysicalNode currentNode : allNodes) {
            internalHandleNodeTechnology(currentNode, exUnitGraph, issues);
        }
    }

    /**
     * @param currentNode
     * @param exUnitGraph
     * @param issues
     * @throws MappingException
     * @throws AdapterException
     */
    protected void internalHandleNodeTechnology(MapPhysicalNode currentNode, ExecutionUnitGraph exUnitGraph, List<RootIssue> issues) throws MappingException, AdapterException
    {
        ITechnology nodeTechno;
        ExecutionUnit nodeUnit = currentNode.getExecutionUnit();
        if (nodeUnit == null) return;
        ExecutionUnitGraphNode currentEUGNode = exUnitGraph.findNode(nodeUnit);
        if (currentEUGNode == null) return;
        //Check if the mapping is correct based on Node class
        nodeTechno = currentNode.getExecutionTechnology();
        // AP nodes skip the technology check. A node is reported only when its technology rejects
        // it and moveNode cannot move it.
        if(!currentNode.isAPNode() && !currentNode.isValidNodeTechno(nodeTechno, issues)) {
            if(!moveNode(currentNode, currentEUGNode, nodeTechno, exUnitGraph)) {
                if (currentNode.isTargetNode()) {
                    JAVA_LOGGER.severe("Physical node type not supported by technology.");
                }
                else {
                    JAVA_LOGGER.severe("Component type "+currentNode.getLogicalComponent().getComponentType()+" not supported by technology.");
                }
                // The severe log is always written. The issue is recorded only when a list is
                // supplied.
                if (issues != null) {
                    issues.add(new RootIssue(RootIssue.Level.ERROR, this, "ExecUnitTechnoCannotSupportPhysicalNode", currentNode.getName(),
                                             nodeTechno.getName(), nodeUnit.getName(),
                                             this.getMapping().getName()));
                }
            }
        }
        String nodeName;
        // 30 is kept when the node cannot report its own limit, because any exception is caught.
        int maxLength = 30;
        try {
            maxLength = currentNode.getMaxTableNameLength(); 
        }
        catch (Exception eee) {
            //Keep the default max length
        }
        nodeName = currentNode.getName();
        //Truncate mapping node name to max table name length
        if (SnpsStringTools.getByteLength(nodeName) > maxLength) {
            String truncatedName = generateUniqueNodeName(nodeName, currentNode.getBigNumericId(), maxLength);
            currentNode.setName(truncatedName);
        }
    }

    /**
     * The combined values have their own push rules in getPushDirection.
     *
     * Only SOURCE, STAGING and TARGET can match a hint directly. The *_STAGING values are treated
     * like their non-staging side when choosing a branch in handleExpressionHints.
     */
    public static enum ExecutionLocationType {
        UNKNOWN,
        SOURCE,
        STAGING,
        TARGET,
        SOURCE_STAGING,
        TARGET_STAGING
    };
    
    /**
     * Tries to move the node into a neighbouring execution unit whose technology supports it.
     * @param node
     * @param currentEUGNode (Current EUG Node of unit to which node is attached)
     * @param nodeTechno
     * @param exUnitGraph
     * @return whether move is successful
     */
    private boolean moveNode(
          MapPhysicalNode node, 
          ExecutionUnitGraphNode currentEUGNode,
          ITechnology nodeTechno,
          ExecutionUnitGraph exUnitGraph) throws MappingException, AdapterException {
        
        List<ExecutionUnitGraphNode> tgtEUGNodes = exUnitGraph.getTargets(currentEUGNode);
        List<ExecutionUnitGraphNode> srcEUGNodes = exUnitGraph.getSources(currentEUGNode);
        ExecuteOnLocation nodeLoc = ExecuteOnLocation.STAGING;
        // Classification order matters: a unit that is both a graph source and a graph target
        // counts as SOURCE. A unit that is neither counts as STAGING.
        if ( srcEUGNodes.contains(currentEUGNode) )  {
            nodeLoc = ExecuteOnLocation.SOURCE;
        } else if ( tgtEUGNodes.contains(currentEUGNode) ) {
            nodeLoc = ExecuteOnLocation.TARGET;
        }
        boolean result = false;
        // Issues found while checking technologies or moving stay local to this call. The caller
        // sees only the boolean.
        List<RootIssue> issues = new ArrayList<RootIssue>();

        if (nodeLoc.equals(ExecuteOnLocation.SOURCE)) {
            // A source-located node first tries parent units that are also downstream of its own
            // unit (logged as a move to staging). Only after that does it try the graph targets.
            List<ExecutionUnit> downstreamUnits = node.getExecutionUnit().getTargetExecutionUnits();
            List<ExecutionUnitGraphNode> parentNodes = currentEUGNode.getParents();
            for ( ExecutionUnitGraphNode parentEUGNode : parentNodes ) {
                if (downstreamUnits.contains(parentEUGNode.getExecutionUnit())) {
                    if (parentEUGNode.getExecutionUnit().getLocation() != null
                            && node.isValidNodeTechno(
                                    parentEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                        boolean nodeMoved = node.moveNode(parentEUGNode.getExecutionUnit(), issues);
                        // A failed move tries the next candidate instead of giving up. Only the
                        // first successful move counts, and it returns immediately.
                        if (!nodeMoved)
                            continue;
                        // The node is flagged as fixed in its new unit, by technology, before
                        // returning true.
                        node.setIsFixedExecutionUnit(true);
                        node.setIsFixedByTechnology(true);
                        result = true;
                        JAVA_LOGGER.info("Physical node "+node.getName()+" moved to staging unit due to technology.");
                        return result;
                    }
                }
            }
            if(result == false) {
                for ( ExecutionUnitGraphNode tgtEUGNode : tgtEUGNodes ) {
                    if (downstreamUnits.contains(tgtEUGNode.getExecutionUnit())) {
                        if (tgtEUGNode.getExecutionUnit().getLocation() != null
                                && node.isValidNodeTechno(
                                        tgtEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                            boolean nodeMoved = node.moveNode(tgtEUGNode.getExecutionUnit(), issues);
                            if (!nodeMoved)
                                continue;
                            node.setIsFixedExecutionUnit(true);
                            node.setIsFixedByTechnology(true);
                            result = true;
                            JAVA_LOGGER.info("Physical node "+node.getName()+" moved to target unit due to technology.");
                            return result;
                        }
                    }
                }
            }
        } else if (nodeLoc.equals(ExecuteOnLocation.STAGING)) {
            //First we try to move to target
            for ( ExecutionUnitGraphNode tgtEUGNode : tgtEUGNodes ) {
                List<ExecutionUnit> downstreamUnits=node.getExecutionUnit().getTargetExecutionUnits();
                if (downstreamUnits.contains(tgtEUGNode.getExecutionUnit())) {
                    if (tgtEUGNode.getExecutionUnit().getLocation() != null
                            && node.isValidNodeTechno(
                                    tgtEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                        boolean nodeMoved = node.moveNode(tgtEUGNode.getExecutionUnit(), issues);
                        if (!nodeMoved)
                            continue;
                        node.setIsFixedExecutionUnit(true);
                        node.setIsFixedByTechnology(true);
                        result = true;
                        JAVA_LOGGER.info("Physical node "+node.getName()+" moved to target unit due to technology.");
                        return result;
                    }
                }
            }
            if(result == false) {
                for ( ExecutionUnitGraphNode srcEUGNode : srcEUGNodes ) {
                    // Upstream units are computed for this node rather than for its whole unit.
                    List<ExecutionUnit> upstreamUnits = node.getExecutionUnit().getSourceExecutionUnits(node);
                    if (upstreamUnits.contains(srcEUGNode.getExecutionUnit())) {
                        if (srcEUGNode.getExecutionUnit().getLocation() != null
                                && node.isValidNodeTechno(
                                        srcEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                            boolean nodeMoved = node.moveNode(srcEUGNode.getExecutionUnit(), issues);
                            if (!nodeMoved)
                                continue;
                            node.setIsFixedExecutionUnit(true);
                            node.setIsFixedByTechnology(true);
                            result = true;
                            JAVA_LOGGER.info("Physical node "+node.getName()+" moved to source unit due to technology.");
                            return result;
                        }
                    }
                }
            }

        } else if (nodeLoc.equals(ExecuteOnLocation.TARGET)) {
            List<ExecutionUnit> upstreamUnits = node.getExecutionUnit().getSourceExecutionUnits(node);
            List<ExecutionUnitGraphNode> stagingNodes = currentEUGNode.getChildren();
            for ( ExecutionUnitGraphNode stagingEUGNode : stagingNodes ) {
                // Only non-startpoint children are tried in this first pass. Source units are
                // tried afterwards from the graph sources.
                if ( stagingEUGNode.isSourceStartpointNode()) {
                    // Skip source startpoint units
                    continue;
                }
                if (upstreamUnits.contains(stagingEUGNode.getExecutionUnit())) {
                    if (stagingEUGNode.getExecutionUnit().getLocation() != null
                            && node.isValidNodeTechno(
                                    stagingEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                        boolean nodeMoved = node.moveNode(stagingEUGNode.getExecutionUnit(), issues);
                        if (!nodeMoved)
                            continue;
                        result = true;
                        node.setIsFixedExecutionUnit(true);
                        node.setIsFixedByTechnology(true);
                        JAVA_LOGGER.info("Physical node "+node.getName()+" moved to staging unit due to technology.");
                        return result;
                    }
                }
            }
            if ( result == false ) {
                for ( ExecutionUnitGraphNode srcEUGNode : srcEUGNodes ) {
                    if (upstreamUnits.contains(srcEUGNode.getExecutionUnit())) {
                        if (srcEUGNode.getExecutionUnit().getLocation() != null
                                && node.isValidNodeTechno(
                                        srcEUGNode.getExecutionUnit().getLocation().getTechnology(), issues)) {
                            boolean nodeMoved = node.moveNode(srcEUGNode.getExecutionUnit(), issues);
                            if (!nodeMoved)
                                continue;
                            node.setIsFixedExecutionUnit(true);
                            node.setIsFixedByTechnology(true);
                            result = true;
                            JAVA_LOGGER.info("Physical node "+node.getName()+" moved to source unit due to technology.");
                            return result;
                        }
                    }
                }
            }
        }

        return result;
    }     
    
    /**
     * Handle the "execute on hint" 
     */
    protected void handleHints(List<MapPhysicalNode> targetNodes, List<RootIssue> issues) 
            throws MappingException, AdapterException {
        
        // The graph is rebuilt on every call so hints are applied against the current execution
        // units.
        createExecutionUnitGraph(targetNodes, issues);
        
        Map<MapPhysicalNode, Boolean> nodeHintHandledMap = new LinkedHashMap<MapPhysicalNode, Boolean>();
        // A single list is shared by all targets so that nodes common to several targets are
        // handled once.
        List<MapPhysicalNode> hintHandledList = new ArrayList<MapPhysicalNode>();
        
        for (MapPhysicalNode targetNode : targetNodes) {
            internalHandleHints(targetNode, nodeHintHandledMap, hintHandledList, issues, 0);
        }
    }    
    
    /**
     * Checks if handle hints is needed. It basically checks
     * if there is a hint somewhere in the component tree of mapping.
     * @param targetNodes
     * @return true if handle hints is needed, false otherwise
     */
    protected boolean isHandleHintsNeeded(List<MapPhysicalNode> targetNodes) throws MappingException {
        // Get all components anyway once to find out, if there is an expandable component
        // that is hinted with OnExecution (use isHintOnExecutionUsed flag)
        List<IMapComponent> comps = getMapping().getAllComponents();
        boolean isHintOnExecutionOnEc = false;
        boolean expandableFound = false;
        for (IMapComponent comp : comps) {
           if (comp instanceof ExpandableComponentDelegate) {
              expandableFound = true;
              if (((ExpandableComponentDelegate)comp).isHintOnExecutionUsed) {
                 isHintOnExecutionOnEc = true;
              }
           }
        }       
        // One expandable component flagged with an execution hint is enough to require hint
        // handling, whatever the node hints say.
        if (isHintOnExecutionOnEc && expandableFound) {
           return true;
        }
        for (MapPhysicalNode targetNode : targetNodes) {
            ExecuteOnLocation hint = targetNode.getExecuteOnHint();
            if ( hint != ExecuteOnLocation.NO_HINT ) {
                return true;
            }
            // Each recursive call also repeats the component scan above.
            if ( isHandleHintsNeeded(targetNode.getChildNodes()) ) {
                return true;
            }
            // Hints on pushable expressions count as well, not just node hints.
            List<MapPhysicalExpression> physExprs = targetNode.getAllPushablePhysicalExpressions();
            for ( MapPhysicalExpression physExpr : physExprs ) {
                hint = physExpr.getRefLogicalExpression().getExecuteOnHint();
                if ( hint != ExecuteOnLocation.NO_HINT ) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * Internal method to create the execution unit graph for implementing hints
     */
    protected void createExecutionUnitGraph() {
        // Any failure is printed and swallowed, so callers receive no exception. The graph field
        // may stay null or partly built.
        try {
            createExecutionUnitGraph(new ArrayList<RootIssue>());
        } catch (Exception ex) {
            ex.printStackTrace();
        } 
    }
    
    
    protected void createExecutionUnitGraph(List<RootIssue> issues) 
            throws AdapterException, MappingException {
        // If getTargetNodes throws, mExecutionUnitGraph stays unchanged. That may leave it null
        // for getExecutionUnitGraph.
        createExecutionUnitGraph(getTargetNodes(), issues);
    }
    
    
    protected void createExecutionUnitGraph(List<MapPhysicalNode> targetNodes, List<RootIssue> issues) 
            throws MappingException, AdapterException {
        // The field is replaced before it is filled. If addTargetPhysNodes throws, it holds a
        // partial graph and the location map keeps its previous value.
        mExecutionUnitGraph = new ExecutionUnitGraph();
        mExecutionUnitGraph.addTargetPhysNodes(targetNodes);
        mExecutionUnitGraph.dump();
        mExecutionUnitMapByLocationType = 
            mExecutionUnitGraph.getExecutionUnitMapByLocationType();
    }    
    
    /**
     * Internal method to get the execution unit graph. Create it only the first time
     * when it is needed
     */
     protected ExecutionUnitGraph getExecutionUnitGraph() {
        // The graph is built lazily on first use. If creation fails before assignment, this
        // returns null.
        if ( mExecutionUnitGraph == null ) {
            createExecutionUnitGraph();
        }
        return mExecutionUnitGraph;
    }     
     
     protected void internalHandleHints(MapPhysicalNode currentNode,
         Map<MapPhysicalNode, Boolean> nodeHintHandledMap,
         List<MapPhysicalNode> hintHandledList,
         List<RootIssue> issues, int depth) throws MappingException, AdapterException {
     
         // The visited list is shared across all target nodes and recursion levels. A node
         // reachable from several targets or parents is processed only once.
         if ( hintHandledList.contains(currentNode)) {
             // do nothing as it is already handled
             return;
         }
         // The node is marked visited before its children are processed, so a cycle back to it
         // returns at the check above instead of recursing forever.
         hintHandledList.add(currentNode);
         ExecuteOnLocation hint = currentNode.getExecuteOnHint();
         boolean nodePushed = false;
         
         // traverse all nodes depth first from the current node so we are starting with leaf nodes
         ExecutionUnitGraph exUnitGraph = getExecutionUnitGraph();
         ExecutionLocationType nodeLocType= getExecutionLocationType(currentNode, exUnitGraph);
         ExecutionUnit exUnit = currentNode.getExecutionUnit();
         ExecutionUnitGraphNode currentEUGNode = null;
         
         // A node without an execution unit is still marked visited. It gets no handled hint and
         // its children are never visited through it.
         if (exUnit == null)
            return;
         
         if ( exUnit != null ) {
             currentEUGNode = exUnitGraph.findNode(exUnit);
         }
         
         // Get the push direction for this node so that we have a good indicator if we have to push to 
         // parents or children wrt execution units in a consistent way. We compute push direction only
         // once as it might change when calling handleNodeHints.
         PushDirection pushDir = getPushDirection(currentNode, exUnitGraph);

         if ( !currentNode.isReferenceNode() ) {
             List<MapPhysicalNode> childNodes = currentNode.getChildNodes();
             boolean firstChildExUnit = true;
             
             for ( MapPhysicalNode childNode : childNodes ) {
                 PushDirection childPushDir = getPushDirection(childNode, exUnitGraph);
                 /**
                  * Push the node when both its own and the child's push direction are downstream.
                  */
                 if ( !isNodeHintHandled(nodeHintHandledMap, currentNode)) {
                     // The node is pushed before descending only when it and this child both push
                     // downstream. The handled map keeps that from happening more than once across
                     // the child loop.
                     if ( childPushDir == PushDirection.DOWNSTREAM && pushDir == PushDirection.DOWNSTREAM ) {
                         nodePushed = handleNodeHints(currentNode, exUnitGraph, nodeLocType, hint, currentEUGNode, 
                             nodeHintHandledMap, issues);
                         nodeHintHandledMap.put(currentNode,Boolean.TRUE);
                     }
                 }
                 internalHandleHints(childNode, nodeHintHandledMap, hintHandledList, issues, depth + 1);
             }
         } 
         // AP nodes still have their children processed above, but they get no node or expression
         // hint handling. setHandledHint is not called for them.
         if (currentNode.isAPNode()) {
            /**
             * AP nodes are not handled here
             */
             return;
         }
             
         // This covers any remaining push direction, including a downstream push for a node with
         // no downstream child. The result of handleNodeHints is used only to refresh the location
         // type.
         if ( !(pushDir == PushDirection.NO_PUSH) && !isNodeHintHandled(nodeHintHandledMap, currentNode) ) {
             nodePushed = handleNodeHints(currentNode, exUnitGraph, nodeLocType, hint, currentEUGNode, 
                                          nodeHintHandledMap, issues);
             // The location type is refreshed so expression hints are placed against the node's
             // new unit.
             if (nodePushed) {
                 // refresh the nodeLocType in case it changed
                 nodeLocType= getExecutionLocationType(currentNode, exUnitGraph);
             }
         } else if (pushDir == PushDirection.NO_PUSH && !isNodeHintHandled(nodeHintHandledMap, currentNode)
                   && hint != ExecuteOnLocation.NO_HINT) {
			currentNode.setIsFixedExecutionUnit(true);
			currentNode.setIsFixedByHint(true);
			nodeHintHandledMap.put(currentNode, Boolean.TRUE);
         }
         // The hint is recorded as handled even when no push happened or the push failed.
         currentNode.setHandledHint(hint);
         handleExpressionHints(currentNode, exUnitGraph, nodeLocType, currentEUGNode);
     }
     
     
     /**
      * Saved configuration of a physical design (nodes, execution units, context and
      * preset staging location) that can be restored later.
      */
     public static class MapPhysicalDesignConfig {
        MapPhysicalDesign mSpec;
        List<NodeConfiguration> mNodeConfigs= null;
        List<ExecutionUnitConfiguration> mUnitConfigs = null;
        IContext mRestoreContext = null;
        String mRestorePresetStagingLocation = null;

        public MapPhysicalDesignConfig(MapPhysicalDesign spec, List<NodeConfiguration> nodeConfigs) {
           mSpec = spec;
           mNodeConfigs = nodeConfigs;
        }
        
        public MapPhysicalDesignConfig(MapPhysicalDesign spec) {
           mSpec = spec;
        }        
        
        public MapPhysicalDesignConfig(MapPhysicalDesign spec, String presetStagingLocation) {
           mSpec = spec;
           mRestorePresetStagingLocation = presetStagingLocation;
        }

        public MapPhysicalDesignConfig(MapPhysicalDesign spec, IContext context) {
            mSpec = spec;
            mRestoreContext = context;
        }

        public void addUnitConfig(ExecutionUnitConfiguration unitConfig) {
           if ( mUnitConfigs == null ) {
              mUnitConfigs = new ArrayList<ExecutionUnitConfiguration>();
           }
           mUnitConfigs.add(unitConfig);
        }

        public void addNodeConfig(NodeConfiguration nodeConfig) {
           if ( mNodeConfigs == null ) {
              mNodeConfigs = new ArrayList<NodeConfiguration>();
           }
           mNodeConfigs.add(nodeConfig);
        }
        
        /**
         * The context and preset staging location are restored before the nodes, and the nodes
         * before the unit schemas. A failure is logged at WARNING and the remaining steps still
         * run.
         */
        public void restoreConfig() {
            // Restore the designated context if necessary
            if (mRestoreContext != null){
                try {
                    // The reference is set through its field name, so "mContext" must match the
                    // field on this design.
                    mSpec.getRootContainer().setReferenceValue(mSpec, "mContext", mSpec.getMapping().getReference(mRestoreContext));
                } catch (AdapterException ex) {
                    OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
                }
            }
            // Restore the preset staging location property
            if (mRestorePresetStagingLocation != null){
                try {
                    mSpec.internalSetPropertyValue("STAGING_LOCATION", mRestorePresetStagingLocation);
                } catch (PropertyException pEx) {
                    OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, pEx);
                }
            }
            if ( mNodeConfigs != null ) {
                for ( NodeConfiguration nodeConfig : mNodeConfigs ) {
                   nodeConfig.restoreConfig();
                }
            }
            if ( mUnitConfigs != null ) {
                for ( ExecutionUnitConfiguration unitConfig : mUnitConfigs ) {
                   unitConfig.restoreConfig();
                }
            }
        }
     }
     
     public static class NodeConfiguration {
        
        private MapPhysicalNode mNode;
        private boolean mIsFixed;
        private boolean mIsFixedByHint;
        private ExecutionUnit mUnit;
        
        /**
         * This is a snapshot taken at construction. Later changes to the node are not reflected.
         */
        public NodeConfiguration(MapPhysicalNode node) {
           mNode = node;   
           mIsFixed = node.isFixedExecutionUnit();   
           mIsFixedByHint = node.isFixedByHint();
           mUnit = mNode.getExecutionUnit();
        }
        
        public boolean isFixed() {
           return mIsFixed;
        }
        
        public boolean isFixedByHint() {
           return mIsFixedByHint;
        }        
        
        public void restoreConfig() {
            // mUnit must be non-null here, so the node needs an execution unit when this
            // configuration is built.
            mUnit.internalAddPhysicalNode(mNode);
            mNode.setIsFixedExecutionUnit(mIsFixed);
            mNode.setIsFixedByHint(mIsFixedByHint);
        }
    }    
    
    public static class ExecutionUnitConfiguration {
        private ExecutionUnit mUnit;
        private ILogicalSchema mUnitLoc;
        
        public ExecutionUnitConfiguration(ExecutionUnit unit) {
            mUnit = unit;
            // If the schema lookup fails, mUnitLoc stays null, and restoreConfig then sets a null
            // logical schema.
            try {
                mUnitLoc = unit.getLogicalSchema();
            } catch (AdapterException ex) {
                OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
            }
        }
        
        public void restoreConfig() {
            try {
                mUnit.internalSetLogicalSchema(mUnitLoc);
            } catch (Exception ex) {
                OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
            }
        }        
    }   
    
    /**
     * Captures the current configuration of the given nodes so that it can be
     * restored later.
     */
    MapPhysicalDesignConfig getConfigForNodes(List<MapPhysicalNode> nodes) {
        // Only node placements are captured. Unit schemas, the context and the staging location
        // are left unset, so restoring them is a no-op.
        MapPhysicalDesignConfig result = new MapPhysicalDesignConfig(this);
        for ( MapPhysicalNode node : nodes ) {
            NodeConfiguration config = new NodeConfiguration(node);
            result.addNodeConfig(config);
        }
        return result;
    }     
     
    private boolean isNodeHintHandled(Map<MapPhysicalNode, Boolean> nodeHintHandledMap,
            MapPhysicalNode node) {
        // A node missing from the map counts as not handled.
        Boolean result = nodeHintHandledMap.get(node);
        if (result == null) {
            return false;
        } else {
            return result.booleanValue();
        }
    }
    
    protected boolean isStagingDifferentFromTarget(MapPhysicalNode node,
                        ExecutionUnitGraph exUnitGraph) {
        ExecutionUnit     exUnit = node.getExecutionUnit();
        if (exUnit == null) {
            return false;
        }
        ExecutionUnitGraphNode EUGNode = exUnitGraph.findNode(exUnit);
        boolean isTarget = exUnitGraph.isTargetNode(EUGNode);
        // Worked numbers: a target unit with 2 source levels gives a total of 2, so the result is
        // false. A non-target unit with 2 source levels gives 2 + 1 = 3, so the result is true.
        int sourceLevelCount = exUnitGraph.getSourceLevelCount(EUGNode);
        int totalLevelCount = sourceLevelCount;
        // A non-target unit gets one extra level for the target that still follows it.
        if (isTarget == false) {
            totalLevelCount++;
        }
        return totalLevelCount > 2;
        
    }
    
    /**
     * Get the direction of push based on following truth table
     * 
     * Node Location  Hint Execute on    Push direction
     * ----------------------------------------------------- 
     * Source            Source           none
     * Source            Staging          downstream 
     * Source            Target           downstream
     * 
     * Staging           Source           upstream
     * Staging           Staging          none
     * Staging           Target           down if staging is different from target
     *                                    none otherwise
     *                                    
     * Target            Source           upstream
     * Target            Staging          up if staging is different from target 
     *                                    none otherwise
     * Target            Target           none
     */
    protected PushDirection getPushDirection(MapPhysicalNode node, ExecutionUnitGraph exUnitGraph) 
                        throws MappingException, AdapterException {
        ExecutionLocationType nodeLocType= getExecutionLocationType(node, exUnitGraph);
        ExecuteOnLocation hint = node.getExecuteOnHint();
        // An UNKNOWN location or a missing hint always yields NO_PUSH, before the unit or the
        // graph is consulted.
        if ( nodeLocType == ExecutionLocationType.UNKNOWN || 
             hint == ExecuteOnLocation.NO_HINT) {
            return PushDirection.NO_PUSH ;
        }
        ExecutionUnit exUnit = node.getExecutionUnit();
        if ( exUnit == null ) {
            return PushDirection.NO_PUSH;
        }
        // Pushing the node is unnecessary if its location already matches the hint
        if (isLocationTypeMatchesHint(nodeLocType, hint)) {
            return PushDirection.NO_PUSH;
        }
        
        exUnitGraph.findNode(exUnit);
        boolean stagingDifferentFromTarget = isStagingDifferentFromTarget(node, exUnitGraph);
        
        PushDirection result = PushDirection.NO_PUSH;
        
        if (nodeLocType == ExecutionLocationType.SOURCE) {
            if (hint == ExecuteOnLocation.SOURCE) {
                result = PushDirection.NO_PUSH;
            } else if (hint == ExecuteOnLocation.STAGING) {
                result = PushDirection.DOWNSTREAM;
            } else if (hint == ExecuteOnLocation.TARGET) {
                result = PushDirection.DOWNSTREAM;
            }
        } else if (nodeLocType == ExecutionLocationType.SOURCE_STAGING) {
            if (hint == ExecuteOnLocation.TARGET) {
                result = PushDirection.DOWNSTREAM;
            }
        } else if (nodeLocType == ExecutionLocationType.STAGING) {
            if (hint == ExecuteOnLocation.SOURCE) {
                result = PushDirection.UPSTREAM;
            } else if (hint == ExecuteOnLocation.STAGING) {
                result = PushDirection.NO_PUSH;
            } else if (hint == ExecuteOnLocation.TARGET) { 
                // A node on staging hinted to TARGET moves only when staging and target are
                // separate levels. Otherwise it is already on the target.
                if (stagingDifferentFromTarget)
                    result = PushDirection.DOWNSTREAM;
                else
                    result = PushDirection.NO_PUSH;
            }
        } else if (nodeLocType == ExecutionLocationType.TARGET) {
            if (hint == ExecuteOnLocation.SOURCE) {
                result = PushDirection.UPSTREAM;
            } else if (hint == ExecuteOnLocation.STAGING) {
                // A target node hinted to STAGING moves up only when staging is a separate level.
                if (stagingDifferentFromTarget)
                    result = PushDirection.UPSTREAM;
                else
                    result = PushDirection.NO_PUSH;
            } else if (hint == ExecuteOnLocation.TARGET) { 
                result = PushDirection.NO_PUSH;
            }
        } else if (nodeLocType == ExecutionLocationType.TARGET_STAGING) {
            if (hint == ExecuteOnLocation.SOURCE) {
                result = PushDirection.UPSTREAM;
            } 
        }
        return result;        
     }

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
    	ExecutionUnitGraphNode currentEUGNode = exUnitGraph.findNode(nodeUnit);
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
			MapAttribute refAttr = xref.getReferencedAttribute();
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
   * These maps are rebuilt from scratch by populateLKMMaps and keyed by source GUID, underscore,
   * target GUID.
   */
  private Map<String, IKnowledgeModule> mExUnitPairLKMMap =
      new LinkedHashMap<String, IKnowledgeModule>();

  private Map<String, List<IOptionValue>> mExUnitPairLKMOptionMap =
      new LinkedHashMap<String, List<IOptionValue>>();

    /**
     * Removes all execution units that have no physical nodes, except a single unit on the preset staging location.
     *
     * @throws MapComponentException
     * @throws MapPhysicalException
     * @throws PropertyException
     * @throws AdapterException
     */
    protected void removeEmptyExecutionUnits()
    throws MapComponentException, MapPhysicalException, PropertyException, AdapterException {
        // A copy, so removing units inside the loop does not change the list being iterated.
        List<ExecutionUnit> exUnits = getExecutionUnits();

        for (ExecutionUnit exUnit : exUnits) {
            if (exUnit.getPhysicalNodes().size() == 0) {
                ILocation stagingLoc = getPresetStagingLocation();
                if (stagingLoc != null) {
                    Set<ExecutionUnit> stagingUnits = getExecutionUnitsForLoc(stagingLoc);
                    // The staging set is fetched again for each empty unit rather than once before
                    // the loop. An empty unit survives only when it is the single unit on that
                    // location.
                    if (stagingUnits != null && stagingUnits.size() == 1 && stagingUnits.iterator().next().equals(exUnit)) {
                        // Keep the only unit on the preset staging location
                    } else {
                        removeExecutionUnit(exUnit);
                    }
                } else {
                    removeExecutionUnit(exUnit);
                }
            }
        }
    }

    /**
     * Resets all KM assignments for this mapping.
     *
     * @throws MappingException
     * @throws AdapterException
     */
    public void resetAllKMAssignments() throws MappingException, AdapterException {
        // A copy of the node list; the loop only changes node settings.
        List<MapPhysicalNode> nodes = getPhysicalNodes();

        for (MapPhysicalNode node : nodes) {
            if (node.isIKMNode() || node.isLKMNode()) {
                // Must run before the LKM branch, which copies this target component KM into the
                // XKM.
                node.setTargetComponentKM();
            }
            if (node.isLKMNode()) {
                node.setXKM(node.getTargetComponentKM());
            }
            if (node.isXKMNode()) {
                node.setXKM();
            }
            if (node.isTargetNode()) {
                node.setCheckKM();
            }
        }
    }

    /**
     * Removes all empty execution unit groups.
     *
     * @throws MapComponentException
     * @throws MapPhysicalException
     * @throws PropertyException
     * @throws AdapterException
     */
    protected void removeEmptyExecutionUnitGroups()
    throws MapComponentException, MapPhysicalException, PropertyException, AdapterException {
        List<ExecutionUnitGroup> exUnitGrps = getExecutionUnitGroups();

        for (ExecutionUnitGroup exUnitGrp : exUnitGrps) {
            if (exUnitGrp.getExecutionUnits().size() == 0) {
                removeExecutionUnitGroup(exUnitGrp);
            }
        }
    }

    /**
     * Verify all KM assignments are valid for this mapping.
     *
     * @param issues
     * @throws AdapterException
     * @throws MappingException
     */
    protected void verifyAllComponentKMs(List<RootIssue> issues) throws AdapterException, MappingException {
        List<MapPhysicalNode> nodes = getPhysicalNodes();
        for (MapPhysicalNode node : nodes) {
            // Same order as resetAllKMAssignments: the LKM's XKM is taken from the target
            // component KM verified just above it.
            if (node.isIKMNode() || node.isLKMNode()) {
                node.getVerifiedTargetComponentKM();
            }
            if (node.isLKMNode()) {
                node.setXKM(node.getTargetComponentKM());
            }
            if (node.isXKMNode()) {
                node.getVerifiedXKM();
            }

            if (node.isTargetNode()) {
                node.setCheckKM();
            }
        }

        // Set the EKM of every execution unit
        List<ExecutionUnit> execUnits = getExecutionUnits();
        for (ExecutionUnit eu : execUnits) {
            eu.setEKM();
        }

        // Show all issues after all unit verifications
        for (MapPhysicalNode node : nodes) {
            // IKM nodes in a TAP unit are not reported when their target KM is missing.
            if ((node.isIKMNode() && !node.getExecutionUnit().isTAPUnit()) || node.isLKMNode()) {
                if (node.getTargetComponentKM() == null) {// Missing KM
                    issues.add(new RootIssue(RootIssue.Level.ERROR, this, "MapPhysicalDesign.CannotFindTargetKM", node.getFullName()));
                }
            }
            if (node.isLKMNode() && node.getXKM() == null) {
                issues.add(new RootIssue(RootIssue.Level.ERROR, this, "MapPhysicalDesign.CannotFindLKMforAP", node.getFullName()));
            }
            // Reference nodes are never reported. Another node is reported only if the adapter's
            // global helper also finds no source component KM.
            if (node.isXKMNode() && !node.isReferenceNode() && node.getXKM() == null) {
                if (getAdapter().getGlobalObjectHelper().getSourceComponentKM(node) == null) {
                    issues.add(new RootIssue(RootIssue.Level.ERROR, this, "MapPhysicalDesign.CannotFindXKM", node.getFullName()));

                }
            }
        }
    }

    /**
     * Returns the top-level target nodes in this design, i.e. the nodes without a parent node.
     *
     * @return target nodes
     */
    public List<MapPhysicalNode> getTargetNodes() {
        // A new list on every call, built from the live nodes; callers may change it freely.
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

        for (MapPhysicalNode node : mPhysicalNodes) {
            if (node.getParentNode() == null) {
                result.add(node);
            }
        }

        return result;
    }

    /**
     * Returns, for each top-level target node, its tree navigation list.
     *
     * @return target nodes and children lists
     * @throws MapComponentException
     */
    public List<List<MapPhysicalNode>> getTreeNavigationLists() throws MapComponentException {
        List<MapPhysicalNode> targets = getTargetNodes();
        List<List<MapPhysicalNode>> result = new ArrayList<List<MapPhysicalNode>>();

        for (MapPhysicalNode targetNode : targets) {
            result.add(targetNode.getTreeNavigationList());
        }

        return result;
    }

    public void syncWithLogicalMapping(List<RootIssue> issues) throws MappingException, AdapterException {
        syncWithLogicalMapping(issues, false /* do validation */);
    }

    /**
     * Synchronize the Physical Design with the Logical Mapping.<br>
     * That means we will build the physical design (add/remove nodes if required) and apply
     * the technology rules.<br>
     * The method will also verifies all the KMs (both EKMs and component KMs) assignments to the
     * different physical nodes of the mapping.<br>
     *
     *
     * @param issues
     * @param skipValidation
     * @throws MappingException
     * @throws AdapterException
     */
    public void syncWithLogicalMapping(List<RootIssue> issues, boolean skipValidation) throws MappingException, AdapterException {
        // When already in sync, no nodes or units are rebuilt and synchronizationDate is left
        // alone. Technology rules and KM checks still run and may add issues.
        if (isInSyncWithLogical()) {
            // Don't recalculate the execution units here - just validate
            getMapping().validate();

            // This will run all technology rules and ensure that the physical design does not violate
            // any technology specific rules
            handleNodeTechnologyRules(issues);
            verifyAllComponentKMs(issues);
            return;
        }
        synchronizationDate = new Date();

        // The issues are accumulated in the cache and only added at the end of the method

        getCachedIssues().clear();

        // Stale nodes are collected first and removed in a second loop, so mPhysicalNodes is not
        // changed while it is iterated. The stale flag is cleared here, so the next sync does not
        // remove these nodes again.
        List<MapPhysicalNode> staleNodes = new ArrayList<MapPhysicalNode>();
        for (MapPhysicalNode pn : mPhysicalNodes) {
            IMapComponent mapComp = pn.getLogicalComponent();
            if (mapComp != null) {
                MapComponentDelegate delegate = mapComp.getDelegate();
                if (delegate != null && delegate.isPhysicalNodeStale()) {
                    staleNodes.add(pn);
                    delegate.setPhysicalNodeIsStale(false);
                }
            }
        }
        for (MapPhysicalNode pn : staleNodes) {
            removePhysicalNode(pn);
        }

        // Calculate the specification, create all the execution units and nodes according to
        // the logical components of the mapping.
        calculateSpec(issues, skipValidation, null);

        // This is the hook for components which perform additional processing after the main spec
        // calculation method.
        calculateSpecPostProcessing(issues);

        // Set all the warnings accumulated during the spec calculation to the messages list...
        if (issues != null) {
            // With a null list the cached issues are not passed on, but the cache still holds them
            // until the next sync clears it.
            issues.addAll(getCachedIssues());
        }
        getMapping().doExpandableComponentCallback(this);
    }

    /**
     * Returns the holder at index 0 of the stack, which for java.util.Stack is the first element
     * pushed. With no holders, the node's own logical component is returned.
     */
    private IMapComponent getTopLevelComponent(MapPhysicalNode node) throws MappingException, AdapterException {
        Stack<IMapSignatureOwnerHolder> rmcStack = node.getSignatureOwnerHolderComponents();
        if (rmcStack == null || rmcStack.size() == 0) {
            return node.getLogicalComponent();
        }
        IMapSignatureOwnerHolder topLevelRMC = rmcStack.get(0);
        return topLevelRMC;
    }

    /**
     * Synchronize the Physical Design with the Logical Mapping.<br>
     * That means we will build the physical design (add/remove nodes if required) and apply
     * the technology rules.<br>
     * The method will also verifies all the KMs (both EKMs and component KMs) assignments to the
     * different physical nodes of the mapping.<br>
     *
     * @throws AdapterException
     * @throws MappingException
     */
    public void syncWithLogicalMapping() throws MappingException, AdapterException {
        syncWithLogicalMapping(null);
    }

    /**
     * Returns a copy of the list of the physical nodes of this mapping.
     *
     * @return a copy of the list of the physical nodes of this mapping
     */
    public List<MapPhysicalNode> getPhysicalNodes() {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        result.addAll(mPhysicalNodes);
        return result;
    }

    /**
     * The live persisted list: changes made by callers go straight into the owned relation.
     */
    public List<MapPhysicalNode> internalGetPhysicalNodes() {
        return mPhysicalNodes;
    }

    /**
     * Ignores a unit already present. It does not touch the unit map or the graph caches.
     */
    public void addExecutionUnit(ExecutionUnit exUnit) throws AdapterException {
        if (!mExecutionUnits.contains(exUnit)) {
            mExecutionUnits.add(exUnit);
        }
    }

    /**
     * Order of steps: detach from the group, drop from the owned list, record the name, fire the
     * DELETE event, then drop from the map and clear back references. The unit's nodes are left
     * with a null execution unit.
     */
    public void removeExecutionUnit(ExecutionUnit exUnit) throws AdapterException {
        ExecutionUnitGroup group = exUnit.getExecutionUnitGroup();
        if (group != null) {
            group.removeExecutionUnit(exUnit);
        }

        mExecutionUnits.remove(exUnit);

        // If internal id not null record the execution unit name
        if (exUnit.getInternalId() != null) {
            mRemovedUnitNames.add(exUnit.getName());
        }
        getRootContainer().handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, exUnit));
        // The location may be null
        JAVA_LOGGER.warning("Removed execution unit, internal id=" + exUnit.getInternalId() + ", location=" + (exUnit.getLocation() == null ? "NULL" : exUnit.getLocation().getName()));
        removeExecutionUnitFromExUnitMap(exUnit);
        exUnit.setPhysicalDesign(null);

        List<MapPhysicalNode> nodes = exUnit.getPhysicalNodes();
        for(MapPhysicalNode node : nodes) {
            node.setExecutionUnit(null);
        }
        // Mark the execution unit graph invalid so it will be built again
        mExecutionUnitGraph = null;
        mExecutionUnitMapByLocationType = null;
    }

    public void removeAllExecutionUnits() throws AdapterException {
        // Iterates a copy, since each removal shrinks mExecutionUnits. The map is cleared
        // afterwards as well.
        for (ExecutionUnit exUnit : getExecutionUnits()) {
            removeExecutionUnit(exUnit);
        }

        mExecutionUnitMap.clear();
    }

    public void removeAllExecutionUnitGroups() {
        for (ExecutionUnitGroup group : getExecutionUnitGroups()) {
            removeExecutionUnitGroup(group);
        }
    }

    /**
     * Returns a copy of the list of the execution units of this physical design.
     *
     * @return execution units
     */
    public List<ExecutionUnit> getExecutionUnits() {
        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
        result.addAll(mExecutionUnits);
        return result;
    }

    /**
     * The live persisted list, the same list getSortedExecutionUnits reorders by name.
     */
    public List<ExecutionUnit> internalGetExecutionUnits() {
        return mExecutionUnits;
    }

    /**
     * Returns the execution units sorted by execution order.
     *
     * @return sorted execution units
     * @throws MappingException
     */
    public List<ExecutionUnit> getSortedExecutionUnits() throws MappingException {
        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();

        // Side effect: mExecutionUnits itself is sorted by name, because
        // internalSortExecutionUnits sorts its input in place.
        internalSortExecutionUnits(mExecutionUnits, result);

        return result;
    }

    /**
     * Sorts the list of execution units.
     *
     * @param toBeSorted
     *            unsorted execution units
     * @param result
     *            sorted execution units
     * @throws MappingException
     */
    protected void internalSortExecutionUnits(List<ExecutionUnit> toBeSorted, List<ExecutionUnit> result)
            throws MappingException {

        // Sort the execution units by name
        Collections.sort(toBeSorted, new Comparator<ExecutionUnit>() {

            @Override
            public int compare(ExecutionUnit unit1, ExecutionUnit unit2) {
                return unit1.getName().compareTo(unit2.getName());
            }
        });

        // Call the MappingUtils.getLoadOrderedExUnits method to get the execution units ordered
        List<ExecutionUnit> loadOrderedExUnits = new ArrayList<ExecutionUnit>();
        // A failure here is passed on to the caller before result is filled.
        try {
            loadOrderedExUnits = MappingUtils.getLoadOrderedExUnits(toBeSorted, getMapping());
        } catch (Exception e) {
            OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, e);
            throw e;
        }

        List<ExecutionUnit> tempResult = new ArrayList<ExecutionUnit>();

        // Repeated passes place a unit once all its source units are placed. Each pass adds at
        // least one unit or the loop stops.
        while (tempResult.size() < toBeSorted.size()) {
            boolean processedUnit = false;

            for (ExecutionUnit unit : toBeSorted) {
                if (tempResult.contains(unit)) {
                    continue;
                }

                List<ExecutionUnit> sourceExUnits = unit.getSourceExecutionUnits();

                boolean unitIsSource = true;

                for (ExecutionUnit sourceExUnit : sourceExUnits) {
                    if (!tempResult.contains(sourceExUnit)) {
                        unitIsSource = false;
                    }
                }

                // The unit is only a source if all upstream units are contained in the temporary result.
                // It is also checked against the load order of the units.
                boolean unitInOrder = true;
                if (unitIsSource) {
                    // Index 0 or -1 (not in the load order) skips the check. A unit is held back
                    // while any earlier unit in the load order is unplaced but ready. Example:
                    // load order [A, B], neither has sources, names sort B before A. In pass 1, B
                    // is held back and A is placed; pass 2 places B.
                    if (loadOrderedExUnits.indexOf(unit) > 0) {
                        List<ExecutionUnit> precedingUnits = loadOrderedExUnits.subList(0,
                                loadOrderedExUnits.indexOf(unit));

                        for (ExecutionUnit precedingUnit : precedingUnits) {
                            if (!tempResult.contains(precedingUnit)) {
                                if (isSourceUnitProcessed(precedingUnit, tempResult)) {
                                    unitInOrder = false;
                                }
                            }
                        }
                    }

                    if (unitInOrder) {
                        tempResult.add(unit);
                        processedUnit = true;
                    }
                }
            }

            // If no unit had all the sources resolved, this can only mean there is a cyclical dependency
            if (!processedUnit) {
                JAVA_LOGGER.severe("Infinite recursion when sorting execution units, there is a cyclical dependency in the physical graph.");
                // After a cycle only the units placed so far reach result; the rest are dropped
                // from the sorted list.
                break;
            }
        }

        // The dependency order is then adjusted so that group membership is taken into account.
        sortEUsByGroup(tempResult, result);
    }

    /**
     * Returns whether the unit has no source units or at least one of its source units is already processed.
     *
     * @param unit ex unit whose sources will be checked
     * @param processedUnits units processed until now
     * @return true if the unit has no sources or one of its sources is processed
     * @throws MappingException if a problem occurs while retrieving source/upstream units
     */
    private boolean isSourceUnitProcessed(ExecutionUnit unit, List<ExecutionUnit> processedUnits) throws MappingException {
        // True when the unit has no sources or at least one of them is placed. This is looser than
        // the full check in internalSortExecutionUnits, so a unit that is only partly ready still
        // holds later units back.
        boolean isProcessed = false;

        List<ExecutionUnit> sourceExUnits = unit.getSourceExecutionUnits();

        if (sourceExUnits.size() > 0) {
            for (ExecutionUnit sourceUnit : sourceExUnits) {
                if (processedUnits.contains(sourceUnit)) {
                    isProcessed = true;
                    break;
                }
            }
        } else {
            isProcessed = true;
        }

        return isProcessed;
    }

     /**
      * Sorts input list of execution units based on execution unit groups.
      *
      *
      * @param toBeSorted the input of unsorted execution units
      * @param result the sorted list of execution units
      * @throws MappingException in case of error
      */
    protected void sortEUsByGroup(List<ExecutionUnit> toBeSorted, List<ExecutionUnit> result)throws MappingException {
        for ( ExecutionUnit myEU : toBeSorted ) {
            // if empty add the unit otherwise loop through list of EUs processed
            if ( result.isEmpty() ) {
                result.add(myEU);
            } else {
                // insert before the first EU (or EU group) that myEU is upstream of, otherwise append
                int idx = -1;
                for ( int i=0; i < result.size(); i++ ) {
                    ExecutionUnit euInResult = result.get(i);
                    ExecutionUnitGroup euGroup = euInResult.getExecutionUnitGroup();
                    if ( euGroup != null ) {
                        // find a down-stream dependent EU in the EU group
                        boolean dependentEUFound = false;
                        for (ExecutionUnit euGroupEU : euGroup.getExecutionUnits()) {
                            if ( euGroupEU.isUpstream(myEU) ) {
                                dependentEUFound = true;
                                break;
                            }
                        }
                        if ( dependentEUFound) {
                            idx = i;
                        } else {
                            continue;
                        }
                    } else {
                        if ( euInResult.isUpstream(myEU) ) {
                            idx = i;
                        } else {
                            continue;
                        }
                    }
                    break;
                }
                if ( idx == -1 ){
                    result.add(myEU);
                } else {
                    result.add(idx, myEU);
                }
            }
        }
    }

    /**
     * Returns all the execution units that are at the root of the graph of dependencies bewteen execution units.
     *
     * @return a list of execution units
     * @throws MappingException
     */
    public List<ExecutionUnit> getSourceExecutionUnits() throws MappingException {
        // Units with no source execution unit; every unit qualifies when none has sources.
        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();

        for (ExecutionUnit unit : mExecutionUnits) {
            List<ExecutionUnit> upstreamUnits = unit.getSourceExecutionUnits();

            if (upstreamUnits.size() > 0) continue;

            result.add(unit);
        }

        return result;
    }

    /**
     * Returns all the execution units that are at the end of the graph of dependencies bewteen execution units.
     *
     * @return a list of execution units
     * @throws MappingException
     */
    public List<ExecutionUnit> getTargetExecutionUnits() throws MappingException {

        List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();

        for (ExecutionUnit unit : mExecutionUnits) {
            List<ExecutionUnit> downstreamUnits = unit.getTargetExecutionUnits();

            if (downstreamUnits.size() > 0) continue;

            result.add(unit);
        }

        return result;
    }

    /**
     * Creates a new execution unit within this physical design. The execution unit will be located on the given location.
     *
     * @param location
     *            where the new execution unit will be located
     * @return the newly created execution unit
     * @throws MappingException
     * @throws AdapterException
     */
    public ExecutionUnit createExecutionUnit(ILocation location)
            throws MappingException, AdapterException{
        // Every unit starts from the same base name "EX_UNIT".
        ExecutionUnit result = new ExecutionUnit(this, "EX_UNIT");

        // UNKNOWN_LOCATION is treated like null: the unit is left without a location.
        if (location != null && UNKNOWN_LOCATION != location) {
            result.internalSetLocation(location);
        }

        addExecutionUnitToExUnitMap(result);

        JAVA_LOGGER.warning("Created execution unit, internal id=" + result.getInternalId() + ", location=" + (location == null ? "NULL" : location.getName()));

        return result;
    }

    /**
     * Assigns built-in default execution unit groups.
     *
     * @throws MappingException
     */
    protected void defaultAssignExecutionUnitGroups() throws MappingException {
        List<ExecutionUnit> sourceUnits = getSourceExecutionUnits();
        List<ExecutionUnit> targetUnits = getTargetExecutionUnits();

        ExecutionUnitGroup sourceGroup = null;
        ExecutionUnitGroup targetGroup = null;
        List<ExecutionUnit> otherUnits = new ArrayList<ExecutionUnit>();
        List<ExecutionUnitGroup> groups = getExecutionUnitGroups();


        // check if all existing execution unit groups are consistent...
        for (ExecutionUnitGroup group : groups) {
            List<ExecutionUnit> units = group.getExecutionUnits();
            otherUnits.clear();
            // Snapshot of the group taken before removals, so later units may still be compared
            // with units already removed.
            otherUnits.addAll(units);
            for (ExecutionUnit unit : units) {

                if (!group.containsExecutionUnit(unit)) {
                    // unit has been removed by earlier iteration
                    continue;
                }

                for (ExecutionUnit otherUnit : otherUnits) {
                    if (unit.equals(otherUnit))
                        continue;

                    if (unit.isDependentOn(otherUnit) || otherUnit.isDependentOn(unit)) {
                        if (group.getName().indexOf("SOURCE") >= 0) {
                            if (sourceUnits.contains(unit)) {
                                group.removeExecutionUnit(otherUnit);
                            } else {
                                group.removeExecutionUnit(unit);
                            }
                        } else {
                            group.removeExecutionUnit(unit);
                        }
                    }
                }
            }
        }
        // Assign execution unit groups for source units...
        for (ExecutionUnit sourceUnit : sourceUnits) {
            // Reuse the group of the first source unit that has one, and put all ungrouped source
            // units into it.
            sourceGroup = sourceUnit.getExecutionUnitGroup();
            if (sourceGroup != null)
                break;
        }

        if (sourceUnits.size() > 0) {
            if (sourceGroup == null) {
                String defaultName = MappingUtils.getTranslatedString("MapPhysicalDesign.DefaultSourceTargetExUnitGroupName");
                // With a single unit, that unit is both source and target, so the combined
                // source/target name is used. Example: 1 unit gives
                // DefaultSourceTargetExUnitGroupName, 3 units give DefaultSourceExUnitGroupName.
                if (getExecutionUnits().size() > 1) {
                   defaultName = MappingUtils.getTranslatedString("MapPhysicalDesign.DefaultSourceExUnitGroupName");
                }
                sourceGroup = createExecutionUnitGroup(defaultName);
            }

            for (ExecutionUnit sourceUnit : sourceUnits) {
                if (sourceUnit.getExecutionUnitGroup() == null) {
                    sourceGroup.addExecutionUnit(sourceUnit);
                }
            }
        }

        List<ExecutionUnitGroup> targetGroups = new ArrayList<ExecutionUnitGroup>();
        for (ExecutionUnit targetUnit : targetUnits) {
            targetGroup = targetUnit.getExecutionUnitGroup();
            if (targetGroup != null)
                targetGroups.add(targetGroup);
        }

        // An ungrouped target unit joins the first target group holding no unit dependent on it in
        // either direction. Otherwise it gets a new group that later target units may share.
        for (ExecutionUnit targetUnit : targetUnits) {
            if (targetUnit.getExecutionUnitGroup() == null) {
                for (ExecutionUnitGroup group : targetGroups) {
                    boolean dependentUnit = false;
                    List<ExecutionUnit> units = group.getExecutionUnits();

                    for (ExecutionUnit unit : units) {
                        if (unit.isDependentOn(targetUnit) || targetUnit.isDependentOn(unit)) {
                            dependentUnit = true;
                            break;
                        }
                    }

                    if (!dependentUnit) {
                        group.addExecutionUnit(targetUnit);
                        break;
                    }
                }
            }

            if (targetUnit.getExecutionUnitGroup() == null) {
                ExecutionUnitGroup unitGroup = createExecutionUnitGroup(MappingUtils
                        .getTranslatedString("MapPhysicalDesign.DefaultTargetExUnitGroupName"));
                unitGroup.addExecutionUnit(targetUnit);
                targetGroups.add(unitGroup);
            }
        }

        List<ExecutionUnit> allUnits = getExecutionUnits();

        // Units still without a group each get a group of their own under the target name.
        for (ExecutionUnit unit : allUnits) {
            if (unit.getExecutionUnitGroup() == null) {
                ExecutionUnitGroup unitGroup = createExecutionUnitGroup(MappingUtils
                        .getTranslatedString("MapPhysicalDesign.DefaultTargetExUnitGroupName"));
                unitGroup.addExecutionUnit(unit);
            }
        }
    }

    /**
     * Reassigns execution unit groups.
     *
     * @throws MappingException
     */
    protected void reassignExecutionUnitGroups() throws MappingException {
        List<ExecutionUnit> sourceUnits = getSourceExecutionUnits();
        ExecutionUnitGroup sourceGroup = null;


        List<ExecutionUnitGroup> groups = getExecutionUnitGroups();

        // Within each group, a unit that depends on another unit of the same group, or is depended
        // on by one, goes into a new group of its own. Units already moved are skipped in later
        // pairs.
        for (ExecutionUnitGroup group : groups) {
            List<ExecutionUnit> units = group.getExecutionUnits();

            List<ExecutionUnit> processedUnits = new ArrayList<ExecutionUnit>();

            for (ExecutionUnit unit : units) {
                for (ExecutionUnit otherUnit : units) {
                    if (unit.equals(otherUnit))
                        continue;

                    if (processedUnits.contains(unit) || processedUnits.contains(otherUnit))
                        continue;

                    if (unit.isDependentOn(otherUnit) || otherUnit.isDependentOn(unit)) {

                        String newGroupName = MappingUtils
                                .getTranslatedString("MapPhysicalDesign.DefaultTargetExUnitGroupName");
                        if (sourceUnits.contains(unit)) {
                            newGroupName = MappingUtils
                                    .getTranslatedString("MapPhysicalDesign.DefaultSourceExUnitGroupName");
                        }

                        ExecutionUnitGroup unitGroup = createExecutionUnitGroup(newGroupName);
                        unitGroup.addExecutionUnit(unit);
                        processedUnits.add(unit);
                    }
                }
            }
        }
    }

    @Override
    public void setName(String name) throws MappingException {
        // Names are limited to 128. Another physical design of the same mapping may not use the
        // name, but renaming a design to its current name is allowed.
        super.checkName(name, NAME_MAX_LENGTH);

        MapPhysicalDesign spec = getMapping().findPhysicalDesign(name);
        if ((spec != null) && (!spec.equals(this))) {
            throw new MapComponentException("MappingObject.Duplicate_Err", name,
                    getMapping().getDisplayableTypeName(), getMapping().getName());
        }

        super.setName(name);
    }

    /**
     * Generates a unique name for a new ExecutionUnit within this Design.
     *
     * @param baseName
     * @return a unique execution unit name
     * @throws MapPhysicalException
     */
    protected String generateUniqueExecutionUnitName(String baseName) throws MapPhysicalException {
        boolean found = false;

        // The base is made valid and limited to 128 before any proposal is built.
        baseName = MappingUtils.generateValidName(baseName, false, true, ExecutionUnit.NAME_MAX_LENGTH);

        String proposedName = baseName;
        int uniqueId = 1;

        do {
            // The name must be neither in use nor already used by a removed unit
            if (!found && findExecutionUnit(proposedName) == null && !mRemovedUnitNames.contains(proposedName)) {
                found = true;
            } else {
                // If the standard naming would take the length beyond the allowed max, truncate BaseName.
                if (SnpsStringTools.getByteLength(baseName) > ExecutionUnit.NAME_MAX_LENGTH) {
                    baseName = SnpsStringTools.truncateWhenUTF8(baseName, ExecutionUnit.NAME_MAX_LENGTH);
                }
                proposedName = MappingUtils.computeProposedName(baseName, uniqueId++, true, ExecutionUnit.NAME_MAX_LENGTH);

                // The limit is checked after each new proposal is built, so suffixes 1 to 999 are
                // tried. The proposal built with 1000 is never tested before the exception.
                if (uniqueId > 1000) {
                    throw new MapPhysicalException("MapPhysicalDesign.UniqueNameNotFoundError", baseName);
                }
            }
        } while (!found);

        return proposedName;
    }
    
    /**
     * Generate a unique node name.
     * 
     * @param physicalName  proposed name.
     * @param nodeId        id of the related node.
     * @return generated unique name.
     * @throws MapComponentException
     */
    protected String generateUniqueNodeName(String physicalName, Number nodeId) throws MapComponentException {
        // Node names default to a limit of 128 bytes.
        return generateUniqueNodeName(physicalName, nodeId, MapPhysicalNode.NAME_MAX_LENGTH);
    }

    /**
     * Generate a unique node name.
     * 
     * @param physicalName  proposed name.
     * @param nodeId        id of the related node.
     * @param maxLen        max length to check.
     * @return generated unique name.
     * @throws MapComponentException 
     */
    protected String generateUniqueNodeName(String physicalName, Number nodeId, int maxLen) throws MapComponentException {
        boolean found = false;
        // The proposed name is uppercased and made valid before any uniqueness test, so the
        // returned name never keeps the caller's case.
        physicalName = MappingUtils.generateValidName(physicalName.toUpperCase(), true, true, maxLen);
        String proposedName = physicalName;
        int uniqueId = 1;

        while (found == false) {
            MapPhysicalNode originalMatchingNode = findNodeWithOriginalName(proposedName);
            Number originalMatchingNodeId = (originalMatchingNode == null) ? null : originalMatchingNode.getBigNumericId();
            // A candidate is accepted if the node that already has it as its original name is this
            // same node. Otherwise it must be unused as a current name, absent from the removed
            // names, and not any node's original name.
            if ((originalMatchingNodeId != null && originalMatchingNodeId.equals(nodeId)) ||
                (findNodeByName(proposedName) == null && mRemovedNodeNames.contains(proposedName) == false && originalMatchingNodeId == null)) {
                break;
            }
            // The base is cut to maxLen UTF-8 bytes before a numeric suffix is added. The check is
            // on byte length, not character count.
            if (SnpsStringTools.getByteLength(physicalName) > maxLen) {
                physicalName = SnpsStringTools.truncateWhenUTF8(physicalName, maxLen);
            }

            proposedName = MappingUtils.computeProposedName(physicalName, uniqueId++, true, maxLen);
            // The counter is checked after each suffix is built, so at most the bare name and
            // suffixes 1 through 999 are ever tested before the exception.
            if (uniqueId > 1000) {
                throw new MapComponentException("MapPhysicalDesign.UniqueNameNotFound", physicalName);
            }
        }
        return proposedName;
    }

    /**
     * Find node by original name.
     * 
     * @param originalName original name.
     * @return physical node found, null if not found.
     */
    protected MapPhysicalNode findNodeWithOriginalName(String originalName) {
        for (MapPhysicalNode node : getPhysicalNodes()) {
            if (node.getOriginalName().equals(originalName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Check whether the name is unique.
     * 
     * @param proposedName    proposed name.
     * @return true if the name is unique else false.
     * @throws MapComponentException
     */
    protected boolean isUniqueNodeName(String proposedName) throws MapComponentException {
        // A name held by a removed node still counts as taken.
        if (findNodeByName(proposedName) == null && mRemovedNodeNames.contains(proposedName) == false) {
            return true;
        }
        else {
            return false;
        }
    }

    public ExecutionUnit findExecutionUnit(String name) {
        for (ExecutionUnit exUnit : mExecutionUnits) {
            if (exUnit.getName().equals(name)) {
                return exUnit;
            }
        }
        return null;
    }
    
    /**
     * Finds an access point by its stage table name.
     * 
     * @param stageTableName the stage table name.
     * 
     * @return the access point node or null if not found.
     * @throws MapComponentException 
     * @throws MapPhysicalException 
     */
    public MapPhysicalNode findNodeWithStageTableName(String stageTableName) throws MapPhysicalException, MapComponentException {
        List<MapPhysicalNode> nodes = getAllAPNodes();
        for (MapPhysicalNode node : nodes) {
            // The node type is checked again, so only AP nodes with an equal stage table name
            // match. A null stageTableName throws NullPointerException.
            if (node.getNodeType() == MapPhysicalNode.PhysicalNodeType.AP && stageTableName.equals(node.getStageTableName())) {
                return node;
            }
        }
        return null;
    }   

    @Override
    public IPropertyOwner getOwner() {
        // The owner is read through the value holder rather than a direct reference.
        return (IPropertyOwner) getValueHolderValue(mOwner);
    }
    
    /**
     * Get the mapping.
     * 
     * @return the mapping.
     */
    public Mapping getMapping() {
        // This throws ClassCastException if the owner is not a Mapping.
        return (Mapping)getOwner();
    }

    /**
     * Perform validation on this physical design, recalculating it first and checking generation.
     * 
     * @param  result The list where the result of the validation will be added.
     * 
     * @param  debug  Whether informational issues are added as well.
     *  
     * @return The result of the property validation.
     * 
     */
    @Override
    public boolean validate(List<RootIssue> result, boolean debug) {
        // This public path always recalculates the design before validating it.
        boolean checkGeneration = true;
        boolean skipRecalc = false;
        return validate(result, skipRecalc, checkGeneration, debug);
    }

    /**
     * Perform validation on this physical design, recalculating it first.
     * 
     * @param  result The list where the result of the validation will be added.
     * 
     * @param checkGeneration flag to check for generation.
     * 
     * @param  debug  Whether informational issues are added as well.
     *  
     * @return The result of the property validation.
     * 
     */
    public boolean validate(List<RootIssue> result, boolean checkGeneration, boolean debug) {
        boolean skipRecalc = false;
        return validate(result, skipRecalc, checkGeneration, debug);
    }
    
    public void dump(OutputStream ostream, boolean skipRecalc) {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        boolean debug = true;
        // Generation is never checked when dumping. Recalculation is up to the caller.
        boolean generateCheck = false;
        validate(issues, skipRecalc, generateCheck, debug);
        displayIssues(issues, ostream, true);
    }
    
    @Override
    public void dump(Level level) {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        boolean debug = true;
        boolean generateCheck = false;
        // This dump never recalculates and never checks generation.
        boolean skipRecalc = true;
        validate(issues, skipRecalc, generateCheck, debug);
        displayIssues(issues, true, level);
    }    
    
    private boolean validate(List<RootIssue> result, boolean skipRecalc, boolean checkGeneration, boolean debug) {
        boolean foundError = false;
        
        try {
        // Recalculation failures become issues, and validation of properties and units still goes
        // on.
        if (!skipRecalc) {
            calculateSpec(result, null);
            calculateSpecPostProcessing(result);
        }
        } catch (Exception ex) {
            result.add(new RootIssue(ex));
        }
        
        if (debug) {
            RootIssue info = new RootIssue(RootIssue.Level.INFO, "Validating Physical Mapping Design '" + getName() + "'");
            result.add(info);
        }
        RootIssue.incIndentLevel();
        
        // Validate the properties
        foundError |= validateProperties(result, debug);
        RootIssue.decIndentLevel();

        RootIssue.incIndentLevel();
        List<ExecutionUnit> exUnits = new ArrayList<ExecutionUnit>();
        try {
            exUnits = getSortedExecutionUnits();
        } catch (Exception ex) {
            OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
            result.add(new RootIssue(ex));
        }
        // Units are validated in the reverse of the sorted order. If sorting failed, the list is
        // empty and no unit is validated.
        Collections.reverse(exUnits);
        for (ExecutionUnit exUnit : exUnits) {
            exUnit.validate(result, debug);
        }
        RootIssue.decIndentLevel();
        
        // validate preset staging zone to see if it does not match target location
        try {
            ILocation presetLoc = getPresetStagingLocation();
            if (presetLoc != null) {
                RootIssue.incIndentLevel();
                List<MapPhysicalNode> nodes = getTargetNodes();
                for (MapPhysicalNode node : nodes) {
                    ILocation tgtNodeLoc = node.getLocation();
                    // One warning is added for each target node whose location matches the preset
                    // staging location in the current execution context.
                    if (presetLoc.executableLocationEquals(tgtNodeLoc, getExecutionContext())) {
                        RootIssue info = new RootIssue(RootIssue.Level.WARNING, "PresetStagingLocEqualsTaget");
                        result.add(info);
                    }
                }
                RootIssue.decIndentLevel();
            }
        } catch (Exception ex) {
            result.add(new RootIssue(ex));
        }
        
        try {
            if (checkGeneration) {
                // The generation check runs only when the generator class can be loaded. A
                // ClassNotFoundException skips it, but other exceptions from the validator
                // propagate.
                Class.forName("oracle.odi.domain.mapping.generator.GenerationValidator");
                IGenerationValidator gv = GenerationValidatorRegistry.getGenerationValidator();
                if (gv != null) {
                    gv.validate(result, this);
                }
            }
        }
        catch (ClassNotFoundException e) {
            // class not loaded... nothing to do!
        }
        return foundError;
    }
    
    /**
     * Get the display type.
     * 
     * @return the name of the type.
     */
    @Override
    public String getDisplayableTypeName() {
        return MappingUtils.getTranslatedString("Mapping_Deployment_Spec");
    }

    /**
     * Create a new execution unit group.
     * 
     * @param name the name of the group to create.
     * 
     * @return the new execution unit group.
     * @throws MappingException 
     */
    public ExecutionUnitGroup createExecutionUnitGroup(String name) throws MappingException {
        ExecutionUnitGroup newGroup = new ExecutionUnitGroup(this, name);
        return newGroup;
    }

    /**
     * Add an execution unit group.
     * 
     * @param group the group to add.
     */
    protected void addExecutionUnitGroup(ExecutionUnitGroup group) {
        // Adding a group that is already present has no effect.
        if (! mExecutionUnitGroups.contains(group)) {
            mExecutionUnitGroups.add(group);
        }
    }

    /**
     * Remove an execution unit group.
     * 
     * @param group the execution unit group to remove.
     */
    protected void removeExecutionUnitGroup(ExecutionUnitGroup group) {
        mExecutionUnitGroups.remove(group);
        // Only groups with an internal id have their name reserved. A group that was never
        // persisted frees its name at once.
        if (group.getInternalId() != null) {
            mRemovedGroupNames.add(group.getName());
        }
        // The group is detached from this design after removal.
        group.setPhysicalDesign(null);
    }

    /**
     * Get the list of execution unit groups in this physical design.
     * This returns a shallow copy of the internal list, but keeps the order. 
     * 
     * @return list of execution unit groups.
     */
    public List<ExecutionUnitGroup> getExecutionUnitGroups() {
        List<ExecutionUnitGroup> result = new ArrayList<ExecutionUnitGroup>();
        result.addAll(mExecutionUnitGroups);
        return result;
    }

    /**
     * Find an execution unit group by name.
     * 
     * @param name name.
     * @return found unit group, otherwise null.
     */
    public ExecutionUnitGroup findExecutionUnitGroup(String name) {
        for (ExecutionUnitGroup group : mExecutionUnitGroups) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Generate a unique unit group name.
     * 
     * @param name given name. 
     * 
     * @return new name.
     * @throws MapPhysicalException
     */
    public String generateUniqueExecutionUnitGroupName(String name) throws MapPhysicalException {
        boolean found = false;
        // Unlike node names, group names are not uppercased. The limit is fixed at 128 bytes.
        name = MappingUtils.generateValidName(name, false, true, ExecutionUnitGroup.NAME_MAX_LENGTH);
        String proposedName = name;
        int uniqueId = 1;

        while (found == false) {
            if (findExecutionUnitGroup(proposedName) == null && !mRemovedGroupNames.contains(proposedName)) {
                break;
            }
            if (SnpsStringTools.getByteLength(name) > ExecutionUnitGroup.NAME_MAX_LENGTH) {
                name = SnpsStringTools.truncateWhenUTF8(name, ExecutionUnitGroup.NAME_MAX_LENGTH);
            }
            // The suffix scheme and the 1000 cap match generateUniqueNodeName.
            proposedName = MappingUtils.computeProposedName(name, uniqueId++, true, ExecutionUnitGroup.NAME_MAX_LENGTH);
            if (uniqueId > 1000) {
                throw new MapPhysicalException("MapPhysicalDesign.UniqueNameNotFoundUnitGroupError", name);
            }
        }
        return proposedName;
    }

    /**
     * Add the given scenario to this container.
     * 
     * @param scen the scenario to add.
     * @throws AdapterException 
     * @throws MapComponentException 
     */
    public void addScenario(IScenario scen) throws MapComponentException, AdapterException {
        mScenarios.add(scen);         
    }

    /**
     * Retrieves the scenarios contained in this scenario container.
     * 
     * @return the scenarios contained in this scenario container. <code>null</code> never
     *         returned.
     * @throws AdapterException 
     */
    public List<IScenario> getScenarios() throws AdapterException {
        // This returns the internal list itself, unlike getExecutionUnitGroups, so changes made by
        // callers alter the persisted collection.
        return mScenarios;
    }

    /**
     * Find a scenario by its qualified name.
     * 
     * @param qualifiedName the qualified name of the scenario to look for.
     * @return the found scenario, null otherwise.
     * @throws AdapterException 
     */
    public IScenario findScenario(String qualifiedName) throws AdapterException {
        for (IScenario scen :  getScenarios()) {
            if (scen.getQualifiedName().equals(qualifiedName)) {
                return scen;
            }
        }
        return null;
    }
    
    /**
     * Find a scenario by its name and version.
     * 
     * @param name the name of the scenario to look for.
     * @param version the version of the scenario to look for.
     * 
     * @return the found scenario, null otherwise.
     * @throws AdapterException 
     */
    public IScenario findScenario(String name, String version) throws AdapterException {
        // A null name or version returns null without searching.
        if (name == null || version == null) {
            return null;
        }
        for (IScenario scen :  getScenarios()) {
            if (scen.getName().equals(name) && scen.getVersion().equals(version)) {
                return scen;
            }
        }
        return null;
    }
    
    /**
     * Remove the given scenario.
     * 
     * @param scen the scenario to remove.
     */
    public void removeScenario(IScenario scen) {
        mScenarios.remove(scen);
    }

    @Override
    public String getDomainInterfaceType() {
        return IMapPhysicalDesign.class.getName();
    }

    @Override
    public String getQualifiedName() {
        // The result has the form class:mapping.design, for example
        // "MapPhysicalDesign:MAP1.Default".
        return getClass().getSimpleName() + ":" + getMapping().getName() + "." + getName();
    }

    @Override
    public String getFullName() {
        return getMapping().getName() + "." + getName();
    }

    @Override
    public IFolder getFolder() {
        return getMapping().getFolder();
    }

    /**
     * The folder always comes from the owning mapping, so it cannot be set here.
     */
    @Override
    public void setFolder(IFolder folder) {
        // cannot set a folder. Nothing to do.
    }

    /**
     * @return Returns the concurrent.
     */
    public boolean isConcurrent() {
        return mConcurrent;
    }

    /**
     * @return Returns the concurrent.
     */
    public String getConcurrentString() {
        if (mConcurrent) {
            return "true";
        }
        else {
            return "false";
        }
    }

    /**
     * @param pConcurrent The concurrent to set.
     */
    public void setConcurrent(boolean pConcurrent) {
        mConcurrent = pConcurrent;
    }

    /**
     * @param pConcurrent The concurrent to set as String.
     */
    public void setConcurrentString(String pConcurrent) {
        // Any value other than "TRUE", ignoring case, sets false. A null value throws
        // NullPointerException.
        if (pConcurrent.equalsIgnoreCase("TRUE")) {
            mConcurrent = true;
        }
        else {
            mConcurrent = false;
        }
    }

    /**
     * @return Returns the cleanupOnError.
     */
    public boolean isCleanupOnError() {
        return mCleanupOnError;
    }

    /**
     * @return Returns the cleanupOnError.
     */
    public String getCleanupOnErrorString() {
        if (mCleanupOnError) {
            return "true";
        }
        else {
            return "false";
        }
    }

    /**
     * @param pCleanupOnError The cleanupOnError to set.
     */
    public void setCleanupOnError(boolean pCleanupOnError) {
        mCleanupOnError = pCleanupOnError;
    }

    /**
     * @param pCleanupOnError The cleanupOnError to set as String.
     */
    public void setCleanupOnErrorString(String pCleanupOnError) {
        // Any value other than "TRUE", ignoring case, sets false. A null value throws
        // NullPointerException.
        if (pCleanupOnError.equalsIgnoreCase("TRUE")) {
            mCleanupOnError = true;
        }
        else {
            mCleanupOnError = false;
        }
    }

    public static char[] mBase36Digits = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * Computes the collection table uniqueness digits used in the collection table name.
     * 
     * @param node The node that corresponds to a collection table.
     * 
     * @return The collection table uniqueness digits: up to 3 base-36 digits, unique among the AP nodes.
     */
    public String getCollTableUniquenessDigits(MapPhysicalNode node) {
    	String result = node.internalGetCollTableUniquenessDigits();
    	
    	// When this node has no digits yet, every unassigned AP node is numbered in one pass, in
    	// getAllAPNodes order, each taking the lowest unused value. If "0" and "2" exist, the next
    	// two nodes get "1" and "3". A node outside the AP list stays unassigned, and null is
    	// returned for it.
    	if (result == null) {
    		List<String> existingValues = new ArrayList<String>();
    		
    		// Get the existing values
    		List<MapPhysicalNode> apNodes = getAllAPNodes();
    		List<MapPhysicalNode> unassignedAPNodes = new ArrayList<MapPhysicalNode>();
    		for (MapPhysicalNode apNode : apNodes) {
    			String digits = apNode.internalGetCollTableUniquenessDigits();
    			if (digits != null) {
    				existingValues.add(digits);
    			}
    			else {
    				unassignedAPNodes.add(apNode);
    			}
    		}
    		
        	for (MapPhysicalNode apNode : unassignedAPNodes) {
    			String digits = getUniquenessDigits(existingValues);
    			apNode.setCollTableUniquenessDigits(digits);
    		}
    	}
    	
    	result = node.internalGetCollTableUniquenessDigits();
    	return result;
    }
        
    private String getUniquenessDigits(List<String> existingValues) {
    	String result = null;
    	
    	// 46656 is 36 cubed, so candidates run from "0" to "ZZZ", at most three base-36 digits.
    	// Integer.toString gives lowercase letters, hence the uppercase call. For example, 35
    	// gives "Z", 36 gives "10" and 46655 gives "ZZZ". If every value is taken, the method
    	// returns null.
    	for (int i=0; i<46656; i++) {
    		String digits = Integer.toString(i, 36).toUpperCase();
    		if (!existingValues.contains(digits)) {
    			result = digits;
    			// The chosen value is added to the list so that the next unassigned node in the
    			// same pass gets a different one.
    			existingValues.add(digits);
    			break;
    		}
    	}
    	
    	return result;
    }
    
    private void validateAPNodes(List<RootIssue> issues) throws MappingException, AdapterException {
        List<MapPhysicalNode> apNodes = getAllAPNodes();
        for (MapPhysicalNode apNode : apNodes) {
            validateAPNode(apNode, issues);
        }       
    }

    // Add a warning if the node is an AP node and has no columns
    private void validateAPNode(MapPhysicalNode apNode, List<RootIssue> issues) throws MappingException, AdapterException {
        // For non AP, just return
        if (!apNode.isAPNode()) {
            // Only AP nodes are checked. Any other node is silently skipped.
            return;
        }
        
        List<MapPhysicalColumn> physicalColumns = apNode.getPhysicalColumns();
        
        if (physicalColumns.size() == 0) {
            RootIssue issue = new RootIssue(RootIssue.Level.WARNING, this, "APcreatedInPhysicalGraphNotHaveAnyColumn", apNode.getName()); 
            // When no issue list is given, the warning goes to the logger instead.
            if (issues != null) {
                issues.add(issue);
            }
            else {
                JAVA_LOGGER.warning(issue.getDescription());
            }
        }       
    }

    @Override
    public Object notifyPropertyChange(MapChangeEvent.EventTime when, String propertyName,
            Property property, Object oldValue, Object newValue) throws MappingException, AdapterException {
        Object convertedValue = super.notifyPropertyChange(when, propertyName, property, oldValue, newValue);
        // In the BEFORE phase the converted value from the superclass is returned. In the AFTER
        // phase this method always returns null.
        if (when == MapChangeEvent.EventTime.BEFORE) {
            return convertedValue;
        }
        boolean doRecalculate = false;
        // Only a STAGING_LOCATION change triggers recalculation. Other properties are handled by
        // the superclass alone.
        if ("STAGING_LOCATION".equals(propertyName)) {
            doRecalculate = true;
        }
        if (doRecalculate) {
            List<RootIssue> issues = new ArrayList<RootIssue>();
            try {
                // Remove fixed by hint state for staging nodes; AP nodes keep it unless the staging location was unset.
                for (ExecutionUnit stagingExUnit : getStagingExUnitList()) {
                    for (MapPhysicalNode node : stagingExUnit.getPhysicalNodes()) {
                        if (node.isFixedByHint()) {
                            // Hint-fixed nodes in staging units are released. AP nodes keep their
                            // hint unless the staging location was cleared, which means newValue
                            // is null.
                            if (!node.isAPNode() || newValue == null) {
                                node.setIsFixedExecutionUnit(false);
                                node.setIsFixedByHint(false);
                            }
                        }
                    }
                }

                // Remove fixed by technology state for all nodes
                for (MapPhysicalNode node : mPhysicalNodes) {
                    if (node.isFixedByTechnology()) {
                        node.setIsFixedExecutionUnit(false);
                        node.setIsFixedByTechnology(false);
                    }               
                }

                // Recalculate, restoring from the previous staging location
                calculateSpec(issues, new MapPhysicalDesignConfig(this, (String) oldValue));

                // post calculateSpec step
                calculateSpecPostProcessing(issues);
                
                // Sync with logical model if needed.
                syncWithLogicalMapping(issues, false);
            } catch (Exception ex) {
                OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
            }
            // Issues are logged only when at least one is an error or fatal.
            if (RootIssue.isErrorOrFatal(issues)) {
                String issueStr = RootIssue.displayIssues(issues, false);
                JAVA_LOGGER.warning(issueStr);
            }
            
            notifyPropertyChangeListeners(true);
            return null;
        }
        return null;
    }

    public void setFrozen(boolean isFrozen) {
        mIsFrozen = isFrozen;
    }
    
    public boolean isFrozen() {
        return mIsFrozen;
    }
    
    public void setFrozenString(String isFrozen) {
        // Any value other than "TRUE", ignoring case, clears the frozen flag. A null value throws
        // NullPointerException.
        if (isFrozen.equalsIgnoreCase("TRUE")) {
            mIsFrozen = true;
        }
        else {
            mIsFrozen = false;
        }
    }

    public String getFrozenString() {
        if (mIsFrozen) {
            return "true";
        }
        return "false";
    }

    /**
     * Clean up the physical design from references to a map component and its connector points.
     * 
     * @param comp the component to search for.
     */
    public void deleteReferencesTo(IMapComponent comp) {
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.deleteReferencesTo(comp);
        }
        // References to the component's connector points are cleared as well as references to the
        // component itself.
        List<MapConnectorPoint> inputPoints = comp.getInputConnectorPoints();
        for (MapConnectorPoint point : inputPoints) {
            deleteReferencesTo(point);
        }
        List<MapConnectorPoint> outputPoints = comp.getOutputConnectorPoints();
        for (MapConnectorPoint point : outputPoints) {
            deleteReferencesTo(point);
        }
    }
    
    public void deleteReferencesTo(MapConnectorPoint point) {
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.deleteReferencesTo(point);
        }
    }

    public void deleteReferencesTo(MapExpression expr) {
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.deleteReferencesTo(expr);
        }
    }

    /**
     * Reset the IKM choice on all nodes that are using IKM.
     */
    public void resetIKMs() throws MappingException, AdapterException {
        for (MapPhysicalNode node : mPhysicalNodes) {
            if (node.isIKMNode()) {
                node.setIKM();
            }
        }
    }  

    /**
     * Return the list of source execution units.
     *
     * @return the list of source execution units or empty list.
     */
    public List<ExecutionUnit> getSourceExUnitList() {
        // The graph is built lazily. If it still cannot be built, a fresh empty list is returned
        // instead of the cached one.
        if (mExecutionUnitMapByLocationType == null) {
            createExecutionUnitGraph();
        }
        if (mExecutionUnitMapByLocationType == null) {
            return new ArrayList<ExecutionUnit>();
        }
        return mExecutionUnitMapByLocationType.get(MapExpression.ExecuteOnLocation.SOURCE);
    }

    /**
     * Resets the physical design.
     * <p>
     * 
     * @throws MappingException
     * @throws AdapterException
     * 
     */
    public void internalRenewPhysicalDesign() throws MappingException, AdapterException {
        
        // Remove all the physical nodes.
        for (MapPhysicalNode node : mPhysicalNodes) {
            node.removeAllPhysicalExpressions();
            node.removeAllProperties();
            node.setOwner(null);
        }
        // Units and groups are iterated over copies, so the loops stay valid even if detaching
        // changes the owning lists.
        List<ExecutionUnit> exUnits = new ArrayList<ExecutionUnit>();
        exUnits.addAll(mExecutionUnits);
        for (ExecutionUnit unit : exUnits) {
            unit.removeAllPhysicalNodes();
            unit.setPhysicalDesign(null);
        }
        List<ExecutionUnitGroup> groups = new ArrayList<ExecutionUnitGroup>();
        groups.addAll(mExecutionUnitGroups);
        for (ExecutionUnitGroup group : groups) {
            group.internalRemoveAllExecutionUnits();
            group.setPhysicalDesign(null);
        }
        mPhysicalNodes.clear();
        mExecutionUnits.clear();
        mExecutionUnitGroups.clear();
        mExecutionUnitGraph = null;
        mExecutionUnitMapByLocationType = null;
        mIsFrozen = false;
        // Reinitialize the Properties with the default values.
        internalReinitializeProperties(getMapping());
        mLogicalDefaultStagingLocationName = getMapping().getDefaultStagingLocationName();
        // A staging location is set only when the mapping's default staging name is non-empty.
        if (mLogicalDefaultStagingLocationName != null && mLogicalDefaultStagingLocationName.length() > 0) {
            internalSetStagingLocationName(mLogicalDefaultStagingLocationName);
        }
        // The transient flags and lookup maps are reset, so everything derived from the old nodes
        // is rebuilt on next use.
        mInitPhysicalNodeMapDone = false;
        mInitSpecInProgress = false;
        mMoveInProgress = false;
        mExecutionContext = null;
        mPhysicalNodeMap.clear();
        mExecutionUnitMap.clear();
    }

    /**
     * Return the list of staging execution units.
     *
     * @return the list of staging execution units or empty list.
     */
    public List<ExecutionUnit> getStagingExUnitList() {
        // The graph is built lazily here as well, and a fresh empty list is returned if it cannot
        // be built.
        if (mExecutionUnitMapByLocationType == null) {
            createExecutionUnitGraph();
        }
        if (mExecutionUnitMapByLocationType == null) {
            return new ArrayList<ExecutionUnit>();
        }
        return mExecutionUnitMapByLocationType.get(MapExpression.ExecuteOnLocation.STAGING);
    }

    /**
     * Return the list of target execution units.
     * 
     * @return the list of target execution units or empty list.
     */
    public List<ExecutionUnit> getTargetExUnitList() {
        // This is built lazily in the same way as the source and staging lists.
        if (mExecutionUnitMapByLocationType == null) {
            createExecutionUnitGraph();
        }
        if (mExecutionUnitMapByLocationType == null) {
            return new ArrayList<ExecutionUnit>();
        }
        return mExecutionUnitMapByLocationType.get(MapExpression.ExecuteOnLocation.TARGET);
    }

    
    /**
     * Joins unit names with commas, for example units A and B give "A,B"; an empty list gives "".
     */
    public String getSourceExUnitListString() {
        List<ExecutionUnit> sExUnits = this.getSourceExUnitList();
        String strSets = "";
        for (ExecutionUnit sExUnit : sExUnits) {
            if (strSets.length() > 0){
                strSets += ",";
            }
            strSets += sExUnit.getName();
        }
        return strSets;
    }

    public String getStagingExUnitListString() {
        List<ExecutionUnit> sExUnits = this.getStagingExUnitList();
        String strSets = "";
        for (ExecutionUnit sExUnit : sExUnits) {
            if (strSets.length() > 0){
                strSets += ",";
            }
            strSets += sExUnit.getName();
        }
        return strSets;    }

    public String getTargetExUnitListString() {
        List<ExecutionUnit> sExUnits = this.getTargetExUnitList();
        String strSets = "";
        for (ExecutionUnit sExUnit : sExUnits) {
            // Null entries are skipped, so they add neither a name nor a comma.
            if (sExUnit == null) continue;
            if (strSets.length() > 0){
                strSets += ",";
            }
            strSets += sExUnit.getName();
        }
        return strSets;
    }    

    
    /***
     * References used
     */
    @Override
    public List<MapReference> getAllMapReferences() {
        // Only the context reference is reported, and the list is empty when no context is set.
        List<MapReference> list = new ArrayList<MapReference>();
        MapReference ref = this.getContextReference();
        if (ref != null) list.add(ref);
        return list;
    }
    

    @Override
    public List<String> getAllMapReferenceNames() {
        List<String> list = new ArrayList<String>();
        // Must stay in step with the names accepted by setReferenceValue and getReferenceValue.
        list.add("mContext");
        return list;
    }
    

    @Override
    public void setReferenceValue(String refName, MapReference value) {
        if ("mContext".equals(refName)) {
            mContext.setValue(value);
            return;
        }
        // Any name other than "mContext" is rejected, so a new reference needs a branch here and
        // in getReferenceValue.
        throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName()+":"+refName);           
    }
    
    @Override
    public MapReference getReferenceValue(String refName) { 
        if ("mContext".equals(refName)) {
            return this.getContextReference();
        }
        throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName()+":"+refName);   
    }
    
   @Override
    public boolean isPersistentReferenceOwner() {
        return true;
    }      
    
    
    /**
     * Looks through the target component's children for one that is equal (via equals) to the
     * component passed in, and returns its position, or -1 if none is found.
     */
    private int calcChildNodeListPosition(
        ContextualComponentTreeNode targetComp, 
        ContextualComponentTreeNode childComp
    ) throws MapComponentException {
        List <ContextualComponentTreeNode> targetUpstreamComps = targetComp.getChildren();
        for (int i=0; i < targetUpstreamComps.size(); i++){
            // Matches by equals, not identity, and returns the first match.
            if (targetUpstreamComps.get(i).equals(childComp)) return i;
        }
        

        return -1;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " " + getFullName ();
    }

    public MapExpression getBeginCmd() throws PropertyException {
        return getExpressionPropertyValue("BEGIN_MAPPING_CMD");
    }


    public void setBeginCmd(String beginCmd) throws PropertyException {
        setPropertyValue("BEGIN_MAPPING_CMD", beginCmd);
    }


    public ITechnology getBeginCmdTechnology() throws PropertyException {
        Object propValue = getPropertyValue("BEGIN_MAPPING_CMD_TECH");
        if (propValue instanceof ITechnology) {
            return (ITechnology) propValue;
        } else {
            return null;
        }
    }
    
    public void setBeginCmdTechnology(ITechnology techno) throws PropertyException {
        setPropertyValue("BEGIN_MAPPING_CMD_TECH", techno);
        // Called for its side effect: a logical schema of another technology is cleared.
        getBeginCmdLogicalSchemas();    // Will ensure the technology matches with the mapping logical schema
    }
    

    public ILogicalSchema getBeginCmdLogicalSchema() throws PropertyException {
        Object propValue = getPropertyValue("BEGIN_MAPPING_CMD_LOCATION");
        if (propValue instanceof ILogicalSchema) {
            return (ILogicalSchema) propValue;
        } else {
            return null;
        }
    }

    /**
     * A schema whose technology differs from the chosen begin technology is ignored without error.
     * Null is always stored, and so is any schema when no technology is chosen.
     */
    public void setBeginCmdLogicalSchema(ILogicalSchema lSchema) throws PropertyException {
        if (lSchema != null) {
            ITechnology techno = getBeginCmdTechnology();
            if (techno != null){
                if (!techno.getInternalName().equals(lSchema.getTechnology().getInternalName())) return;
            }
        }
        setPropertyValue("BEGIN_MAPPING_CMD_LOCATION", lSchema);
    }
    
    public MapExpression getEndCmd() throws PropertyException {
        return getExpressionPropertyValue("END_MAPPING_CMD");
    }


    public void setEndCmd(String endCmd) throws PropertyException {
        setPropertyValue("END_MAPPING_CMD", endCmd);
    }

    public ITechnology getEndCmdTechnology() throws PropertyException {
        Object propValue = getPropertyValue("END_MAPPING_CMD_TECH");
        if (propValue instanceof ITechnology) {
            return (ITechnology) propValue;
        } else {
            return null;
        }
    }
    
    public void setEndCmdTechnology(ITechnology techno) throws PropertyException {
        setPropertyValue("END_MAPPING_CMD_TECH", techno);
        // Called for its side effect: a logical schema of another technology is cleared.
        getEndCmdLogicalSchemas();    // Will ensure the technology matches with the mapping logical schema
    }
    
    public ILogicalSchema getEndCmdLogicalSchema() throws PropertyException {
        Object propValue = getPropertyValue("END_MAPPING_CMD_LOCATION");
        if (propValue instanceof ILogicalSchema) {
            return (ILogicalSchema) propValue;
        } else {
            return null;
        }
    }

    /**
     * A schema whose technology differs from the chosen end technology is ignored without error.
     * Null is always stored, and so is any schema when no technology is chosen.
     */
    public void setEndCmdLogicalSchema(ILogicalSchema lSchema) throws PropertyException {
        if (lSchema != null) {
            ITechnology techno = getEndCmdTechnology();
            if (techno != null){
                if (!techno.getInternalName().equals(lSchema.getTechnology().getInternalName())) return;
            }
        }
        setPropertyValue("END_MAPPING_CMD_LOCATION", lSchema);
    }   
    
    public List<ITechnology> getAllTechnologies(){
        List<ITechnology> result = new ArrayList<ITechnology> ();
        // Add an empty "<None>" technology for the end & begin commands
        result.add(null);
        
        List<ITechnology> allTechnos  = 
            getAdapter().getGlobalObjectHelper().getAllTechnologies();
        if (allTechnos != null) {
            result.addAll(allTechnos);
        }
        // The null "<None>" entry compares as "" and therefore sorts first.
        Collections.sort(result, new Comparator<ITechnology>() {
            public int compare(ITechnology o1, ITechnology o2) {
                String o1Name = o1 == null ? "" : o1.getName();
                String o2Name = o2 == null ? "" : o2.getName();
                return o1Name.compareTo(o2Name);
            }
         });
        return result;
    }
    
    /***
     * Filters the available logical schemas proposed according to the technology.
     * Make sure that the begin command logical schema matches the expected set of schemas, or 
     * set it to null otherwise.
     * @return
     * @throws PropertyException
     */
    public List<ILogicalSchema> getBeginCmdLogicalSchemas() throws PropertyException {
        List<ILogicalSchema> result = new ArrayList<ILogicalSchema> ();
        // Add an empty "<None>" logicalSchema for the end & begin commands
        result.add(null);
        
        Set<String> schemaIds = null;
        List<ILogicalSchema> allLogicalSchemas = MappingUtils.getAllLogicalSchemas(getAdapter());
        if (allLogicalSchemas != null){
            ITechnology beginCMDTechno = getBeginCmdTechnology();
            if (beginCMDTechno==null) {
                result.addAll(allLogicalSchemas);
            } else {
                schemaIds = new HashSet<String>();
                for (ILogicalSchema ls:allLogicalSchemas){
                    if (ls.getTechnology().getInternalName().equals(beginCMDTechno.getInternalName())){
                        result.add(ls);
                        schemaIds.add(ls.getGlobalId());
                    }
                }
            }
        }
        // Make sure the logical schema is part of the calculated list or nullify it
        ILogicalSchema assignedBeginCmdSchema = getBeginCmdLogicalSchema();        
        if (assignedBeginCmdSchema != null && schemaIds != null){
            if (!schemaIds.contains(assignedBeginCmdSchema.getGlobalId())) {
                setPropertyValue("BEGIN_MAPPING_CMD_LOCATION", null);
            }
        }

        // The null "<None>" entry sorts as "" and so comes first, tied only with blank names.
        // Names are trimmed so leading spaces do not affect the order.
        Collections.sort(result, new Comparator<ILogicalSchema> () {
            public int compare(ILogicalSchema o1, ILogicalSchema o2) {
                String o1Name = o1 == null ? "" : o1.getName().trim();
                String o2Name = o2 == null ? "" : o2.getName().trim();
                return o1Name.compareTo(o2Name);
            }
        });
        return result;
    }    
    
    /***
     * Filters the available logical schemas proposed according to the technology.
     * @return
     * @throws PropertyException
     */
    public List<ILogicalSchema> getEndCmdLogicalSchemas() throws PropertyException {
        List<ILogicalSchema> result = new ArrayList<ILogicalSchema> ();
        // Add an empty "<None>" logicalSchema for the end & begin commands
        result.add(null);
        
        Set<String> schemaIds = null;
        List<ILogicalSchema> allLogicalSchemas = MappingUtils.getAllLogicalSchemas(getAdapter());
        if (allLogicalSchemas != null){
            ITechnology endCMDTechno = getEndCmdTechnology();
            if (endCMDTechno==null) {
                result.addAll(allLogicalSchemas);
            } else {
                schemaIds = new HashSet<String>();
                for (ILogicalSchema ls:allLogicalSchemas){
                    if (ls.getTechnology().getInternalName().equals(endCMDTechno.getInternalName())) {
                        result.add(ls);
                        schemaIds.add(ls.getGlobalId());
                    }
                }
            }
        }
        // Make sure the logical schema is part of the calculated list or nullify it
        ILogicalSchema assignedEndCmdSchema = getEndCmdLogicalSchema();        
        if (assignedEndCmdSchema != null && schemaIds != null){
            if (!schemaIds.contains(assignedEndCmdSchema.getGlobalId())) {
                setPropertyValue("END_MAPPING_CMD_LOCATION", null);
            }
        }
        
        Collections.sort(result, new Comparator<ILogicalSchema> () {
            public int compare(ILogicalSchema o1, ILogicalSchema o2) {
                String o1Name = o1 == null ? "" : o1.getName().trim();
                String o2Name = o2 == null ? "" : o2.getName().trim();
                return o1Name.compareTo(o2Name);
            }
        });
        return result;
    }

    /**
     * Callback invoked when the component identity of a component is about to change.
     * <p>
     * @see #componentIdentityHasChanged(IMapComponent, MapPhysicalNode)
     * 
     * @param comp the logical component which identity is about to change
     */
    public void componentIdentityWillChange(IMapComponent comp) {
        // Make sure physical node with the current logical ID is not remembered as a target or source node for the component
        String logicalKey = getLogicalKey(comp, null);
        if (logicalKey != null) {
            // Drops every node remembered under the old key, not just one. This must run before
            // the identity changes, because afterwards the old key can no longer be computed from
            // the component.
            mPhysicalNodeMap.remove(logicalKey);
        }
    }
    
    /**
     * Callback invoked when the identity of the logical component of a physical node has changed.
     * <p>
     * @see #componentIdentityWillChange(IMapComponent comp)
     * 
     * @param comp the logical component which identity has changed
     * @param affectedNode the physical node for which the component has changed id
     * 
     * @throws AdapterException if an error occurs while fetching the component logical location
     * @throws MappingException if the new logical ID of the physical node is invalid
     */
    public void componentIdentityHasChanged(IMapComponent comp, MapPhysicalNode affectedNode) throws AdapterException, MappingException {
        // Make sure that the affected node fetches the new component state, without any rmcStack
        ContextualComponent cComp = new ContextualComponent(comp, null);
        ContextualComponentTreeNode cCompTreeNode = new ContextualComponentTreeNode(cComp);
        affectedNode.setLogicalComponent(this, cCompTreeNode);

        // link the physical node with the new expression logical ID
        String logicalKey = getLogicalKey(comp, null);
        // Nodes are registered under the key computed after the change. A LinkedHashSet keeps them
        // unique and in insertion order.
        if (logicalKey != null) {
            Set<MapPhysicalNode> nodes = mPhysicalNodeMap.get(logicalKey);
            if (nodes == null){
                nodes = new LinkedHashSet<MapPhysicalNode>();
                mPhysicalNodeMap.put(logicalKey, nodes);
            }
            nodes.add(affectedNode);
        } 
    }
    
    
    private boolean doNotPushToSourceUnit(
        MapPhysicalNode node, 
        ContextualComponentTreeNode componentTree, 
        ILocation targetLocation,
        ILocation stagingLoc,
        ILocation upstreamLogicalLoc) throws AdapterException, MappingException 
    {
        boolean doNotPushToSourceUnit = false;
        ILocation nodeLocation = node.getLogicalLocation();
        boolean nodeHasFixedLogicalLoc = nodeLocation != null;
        // A node with a fixed logical location is never held back here, so every later test only
        // runs for nodes without one.
        if (nodeHasFixedLogicalLoc) return false;
        
        ILocation presetStagingLoc = getPresetStagingLocation();
        ITechnology upstreamTechno = (upstreamLogicalLoc == null) ? null : upstreamLogicalLoc.getTechnology();
        ITechnology targetTechno = (targetLocation == null) ? null : targetLocation.getTechnology();

        // This is only judged when both the upstream and target technologies are known; with
        // either one null the node counts as compatible.
        boolean upstreamTechnoNotCompatible = 
            (upstreamTechno != null && targetTechno != null && !nodeHasFixedLogicalLoc &&
                    !node.isValidNodeTechno(upstreamTechno, new ArrayList<RootIssue>()));
        // "Not recommended" is weighed only for a node that is compatible, not fixed to an
        // execution unit, and has a logical component.
        boolean upstreamTechnoNotRecommended = 
            (!upstreamTechnoNotCompatible && !node.isFixedExecutionUnit() && 
                    upstreamTechno != null && node.getLogicalComponent() != null && 
                    !node.getLogicalComponent().isRecommendedForTechnology(upstreamTechno, new ArrayList<RootIssue>()));
        boolean targetTechnoIsCompatible = targetTechno != null && 
            node.isValidNodeTechno(targetTechno, new ArrayList<RootIssue>());
        boolean presetStagingTechnoIsCompatible = presetStagingLoc != null &&
            node.isValidNodeTechno(presetStagingLoc.getTechnology(), new ArrayList<RootIssue>());
        boolean stagingOrTargetHint = node.getExecuteOnHint() == MapExpression.ExecuteOnLocation.STAGING ||
                node.getExecuteOnHint() == MapExpression.ExecuteOnLocation.TARGET;
        boolean sourceHint = node.getExecuteOnHint() == MapExpression.ExecuteOnLocation.SOURCE;
        
        
        //Determine whether anywhere upstream the directly connected
        // node is some other node that is to be executed on the target.
        // If there is then don't pull the node into the source unit.
        boolean sourceHasStagingOrTargetHint = false;
        // The upstream scan can only change the result when the node's own hint is not STAGING or
        // TARGET, so it is skipped in that case.
        if (!stagingOrTargetHint) {
            sourceHasStagingOrTargetHint = upstreamSourceHasStagingOrTargetHint(componentTree);
        }
        
        // The node stays out of the source unit in three cases. The first is when the upstream
        // technology is unusable or not recommended for it, and the target or preset staging
        // technology can run it. The second is when its own hint is STAGING or TARGET. The third
        // is when an upstream component carries such a hint and the node itself is not hinted to
        // SOURCE.
        doNotPushToSourceUnit = (
            (
                    !nodeHasFixedLogicalLoc &&
                    (upstreamTechnoNotCompatible || upstreamTechnoNotRecommended) && 
                    (targetTechnoIsCompatible || presetStagingTechnoIsCompatible)
            ) ||
            stagingOrTargetHint ||
            (sourceHasStagingOrTargetHint && !sourceHint)
        );
        
        return doNotPushToSourceUnit;
    }
    
    /**
     * Check if upstream of the specified node is some component that
     * is to be executed on the target.
     * @param compTreeNode
     * @return true if the source has a Staging or Target push hint.
     * @throws MappingException 
     */
    private boolean upstreamSourceHasStagingOrTargetHint(ContextualComponentTreeNode compTreeNode) throws MappingException {
        //start with reordering allowed for this subtree
        return upstreamSourceHasStagingOrTargetHint(compTreeNode, true);
    }
    
    /**
     * Walks direct children depth first and stops at the first child whose hint places it on the
     * target. Data storage children are skipped together with their whole subtree.
     */
    private boolean upstreamSourceHasStagingOrTargetHint(ContextualComponentTreeNode compTreeNode, boolean reorderingAllowed) throws MappingException {
        boolean sourceHasStagingOrTargetHint = false;
        IMapComponent comp = compTreeNode.getComponent();
        //Get the direct children of the compTreeNode
        List <ContextualComponentTreeNode> compTreeChildren = compTreeNode.getChildren();
        for (ContextualComponentTreeNode compTreeChild: compTreeChildren) {
            //Data storage components are not considered as having a hint.
            if (compTreeChild.getComponent().getComponentType().isDataStorageComponent()) continue; 
            IMapComponent upstreamComp = compTreeChild.getComponent();
            //update whether reordering is allowed or not
            reorderingAllowed = reorderingAllowed && isReorderingAllowed(comp, upstreamComp, PushDirection.UPSTREAM);
        
            MapExpression.ExecuteOnLocation hint = compTreeChild.getComponent().getExecuteOnHint();
            // A TARGET hint always counts. A STAGING hint counts only where reordering to push
            // past it is not allowed.
            if ((!reorderingAllowed && hint == MapExpression.ExecuteOnLocation.STAGING)
                    || (hint == MapExpression.ExecuteOnLocation.TARGET)) {
                sourceHasStagingOrTargetHint = true;
                break;
            } else {
                sourceHasStagingOrTargetHint = upstreamSourceHasStagingOrTargetHint(compTreeChild, reorderingAllowed);
            }
        }
        return sourceHasStagingOrTargetHint;
    }  
    
    /**
     * Check if any source child of the specified tree node is some component that
     * is to be executed on the Staging server, based only on the Staging ExecuteOnHint.
     * @param node the current physical node
     * @param compTreeNode the subtree of the design from this node.
     * @return true if the source has a Staging push hint.
     * @throws MappingException 
     */
    private boolean upstreamSourceHasStagingHint(MapPhysicalNode node, ContextualComponentTreeNode compTreeNode) throws MappingException {
        boolean sourceHasStagingHint = false;

        //Get all the source child nodes of the compTreeNode
        List <ContextualComponentTreeNode> compTreeChildren = compTreeNode.getAllSourceChildNodes();
        for (ContextualComponentTreeNode compTreeChild: compTreeChildren) {
            //Data storage components are not considered as having a hint.
            if (compTreeChild.getComponent().getComponentType().isDataStorageComponent()) continue; 
        
            MapExpression.ExecuteOnLocation hint = compTreeChild.getComponent().getExecuteOnHint();
            if (hint == MapExpression.ExecuteOnLocation.STAGING) {
                sourceHasStagingHint = true;
                break;
            }
        }
        return sourceHasStagingHint;
    }  
    
    /**
     * Check all upstream components to find an execution unit.
     * Note that our algorithm will only find an upstream EU if it is the only one.
     * 
     * @param compTreeNode Component tree node to traverse upstream to find execution units.
     * @return Execution unit found. Will return null if no upstream unit or if there are >1 exunits in the chain.
     */
    private ExecutionUnit findUpstreamExecutionUnit(ContextualComponentTreeNode compTreeNode){
        ExecutionUnit upstreamUnit = null;
        ExecutionUnit otherUpstreamUnit = null;

        List <ContextualComponentTreeNode> sourceCompNodes= compTreeNode.getChildren();
        for (ContextualComponentTreeNode sourceCompNode : sourceCompNodes) {
            upstreamUnit = null;
            //First check connectors upon which this component depends (upstream connectors)
            MapConnectorPoint sourceCP = sourceCompNode.getPoint();
            if (sourceCP != null) {
                MapPhysicalNode sourceNode = null;
                // A lookup failure is treated like a missing node, so the search falls back to
                // that child's own subtree.
                try {
                    sourceNode = findNode(sourceCP, sourceCompNode.getRMCStack());
                }catch(Exception e){
                    // ignore the exception and just handle null sourceNodes
                }
                if (sourceNode != null) {
                    upstreamUnit = sourceNode.getExecutionUnit();
                    if (upstreamUnit == null) {
                        break;
                    }
                    if (otherUpstreamUnit!= null && !otherUpstreamUnit.equals(upstreamUnit)) {
                        upstreamUnit = null;
                        break;
                    }
                } else {
                    //Check the sub trees of this node
                    upstreamUnit = findUpstreamExecutionUnit(sourceCompNode);
                } 
            }
            // Kept so the next child's unit can be compared with this one.
            otherUpstreamUnit = upstreamUnit;
        }
        return upstreamUnit;
    }
    

    /**
     * If toUnit already holds the node as an endpoint or source node, only the node itself is
     * moved. Otherwise, non-AP upstream nodes that share the node's current unit move with it.
     * With no current unit, no upstream node moves.
     */
    public void moveNodeAndSources(MapPhysicalNode node, ExecutionUnit toUnit, List<RootIssue> issues) throws MappingException {
        ExecutionUnit fromUnit = node.getExecutionUnit();
        List<MapPhysicalNode> toBeMovedNodes = new ArrayList<MapPhysicalNode>();
        
        // If the target execution unit already owns the node (as an endpoint or as a source node), we don't even
        // attempt to move the sources
        List<MapPhysicalNode> unitEndpointNodes = toUnit.getEndpointNodes();
        List<MapPhysicalNode> unitSrcNodes = toUnit.getSourceNodes();
        if (!unitEndpointNodes.contains(node) && !unitSrcNodes.contains(node)) {
            // Get the upstream nodes
            List<MapPhysicalNode> allUpstreamNodes = node.getAllUpstreamNodes();
            for (MapPhysicalNode upstreamNode : allUpstreamNodes) {
                // Skip the upstream AP nodes
                if (upstreamNode.isAPNode()) continue;
                // Upstream nodes located in the originating exec unit are moved along with the node
                if (fromUnit != null && fromUnit.equals(upstreamNode.getExecutionUnit())) {
                    toBeMovedNodes.add(upstreamNode);
                }
            }
        }
        // The node is always added after its upstream nodes.
        toBeMovedNodes.add(node);

        // The move is delegated to the node's own physical design, not necessarily this one.
        node.getPhysicalDesign().moveNodes(toBeMovedNodes, toUnit, issues);
    }

    public void setStreaming(boolean isStreaming) throws PropertyException {
        // refuse to set the streaming flag to true
        // if the mapping does not support streaming
        if(isStreaming && !isStreamable()) throw new PropertyException("MapPhysicalDesign.CannotEnableStreaming");
        
        setBooleanPropertyValue("streaming", isStreaming);
    }/* end of setStreaming method */


    public boolean isStreaming() throws PropertyException {
        return getBooleanPropertyValue("streaming");
    }/* end of isStreaming method */

    /** 
     * A mapping is streamable if it contains one streaming EU.
     */
    public boolean isStreamable() {
        // True as soon as any one execution unit is a streaming unit; false for a design with no
        // units.
        for(ExecutionUnit eu : mExecutionUnits) {
            if(eu.isStreamingEU()) {
                return true;
            }
        }
        return false;
    }/* end of isStreamable method */


    /** 
     * Returns whether the streaming feature is enabled.
     */
    public boolean isStreamingFeatureEnabled(){
        return OdiFeatureSelector.ENABLE_STREAM_FEATURE;
    }

}
