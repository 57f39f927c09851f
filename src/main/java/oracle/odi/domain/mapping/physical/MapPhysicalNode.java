package oracle.odi.domain.mapping.physical;

import com.torrorix.tools.core.SnpsStringTools;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedure;
import oracle.odi.domain.adapter.project.IProcedureOption;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.ContextualComponent.ContextualAttribute;
import oracle.odi.domain.mapping.ContextualComponent.ContextualAttributeReference;
import oracle.odi.domain.mapping.ContextualComponent.ContextualExpression;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.IPropertyDefinitionOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.IReusableMappingHolder;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootClassRegistry;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.MapAttributeWithPath;
import oracle.odi.mapping.generation.TemplateUtils;
import org.apache.commons.lang.Validate;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents a "physical" node in an ODI dataflow enabled mapping graph.
 * <p>
 * A "physical node" is a unit of code that can be generated and executed on a single execution unit.
 * </p><p>
 * Physical node names are used for the artifacts which are generated. Given this dependency, the names of
 * physical nodes must conform to certain additional restrictions.
 * </p>
 *
 * One node of the physical design tree. The parent lies downstream and the children are upstream
 * sources.
 *
 * Node in the physical graph. A node's child nodes are its upstream inputs. A REFERENCE node has
 * no inputs of its own and stands in for the node it references.
 *
 * A node in a physical design. It owns its physical expressions, with all operations cascaded. The
 * column maps, cross reference state, procedure usage managers and contextual component link are
 * transient and are rebuilt or set at run time.
 *
 * Physical counterpart of a logical mapping component. It holds the KM references, the physical
 * expressions and the attribute-to-column lookup for one node.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalNode")
@AbstractSyntaxTree.SubstitutionVariable(name = "physicalNode", type = MapPhysicalNode.class)
public class MapPhysicalNode extends PropertyOwner implements IProcedureUser, IMapReferenceOwner
{
    /**
     * Type indicating a KM of type "LKM".
     */
    public static final String INTG_TYPE_LKM = "LKM";

    /**
     * Type indicating option "SELECT".
     */
    public static final String EXTRACT_TYPE_SELECT = "SELECT";

    /**
     * Maximum possible name length.
     */
    public static final int NAME_MAX_LENGTH = 128;

    /**
     * Static and not final, so the value is shared by every node and any code can replace it.
     */
    public static MapComponentType APComponentType;

    /**
     * Static and not final, so the flag is shared by every node.
     *
     * Static, so one setting decides for every node whether the template text properties are shown.
     */
    public static boolean mShowTemplateProperties;

    // Owner of the physical node.
    /** Owner */
    private ValueHolderInterface mOwner = new ValueHolder();

    // Parent of the physical node.
    private ValueHolderInterface mParentNode = new ValueHolder();

    ////
    //// declarations
    ////
    /**
     * Nodes that named this node as their downstream node at construction are added here.
     *
     * Upstream inputs of this node. Every upstream walk in this class starts from this list.
     *
      * For an AP node, the first child is the loading stage node. getSourceNodesFromExecutionUnit
      * and getTargetLoadingTechnology both read index 0.
     *
     * Child nodes
     */
    private List<MapPhysicalNode> mChildNodes = new ArrayList<MapPhysicalNode>();

    // Holder of the referenced logical component (used by getLogicalComponent()).
    /** A pointer to the logical component which is being modelled. */
    /**
     * EclipseLink indirection holder for the referenced logical component.
     */
    private ValueHolderInterface mRefLogicalComponent = new ValueHolder();

    // Holder of the referenced logical component connector point.
    // pointer to the specific logical component connector point
    private ValueHolderInterface mRefConnectorPoint = new ValueHolder();

    // used for re-finding the reference CP on the signature owner holder
    // name of the logical component, used for components owned by an expandable component.
    private String mRefLogicalComponentName = null;

    // name of the logical connector point, used for components owned by an expandable component.
    private String mRefLogicalCPName = null;

    // downstream connector point, when it is not inside a reusable mapping.
    /**
     * When mExternalDownstreamCP is set, getDownstreamCP resolves that reference instead of
     * returning this field.
     */
    private MapConnectorPoint mDownstreamCP = null;

    // external reference to a specific connector point on a logical component.
    private MapReference<MapConnectorPoint> mExternalDownstreamCP = null;

    // Physical Node Execution unit assignment
    private ValueHolderInterface mExecutionUnit = new ValueHolder();

     // References
    /**
     * Physical expressions are persisted and removed together with this node through the cascade,
     * linked by their mOwner field.
     *
     * Expressions are persisted and removed together with this node. The relation is owned by the
     * expression's mOwner field.
     *
     * Physical expressions
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "mOwner")
    private List<MapPhysicalExpression> mPhysicalExpressions = new ArrayList<MapPhysicalExpression>();

    // the kind of this physical node
    private MapPhysicalNode.PhysicalNodeType mNodeType;

    /**
     * Enumeration of physical node types.
     */
    public static enum PhysicalNodeType
    {
        /** Basic node type. */
        BASIC,
        /** Active Staging Point node type. */
        AP,
        /** Reference node type (a reference to an Active Staging Point node). */
        REFERENCE
    }

    /**
     * For grouped active staging points this may end in ":" followed by uniqueness digits, as in
     * "STG:001".
     *
     * The stage table name
     */
    private String mStageTableName = null;

    // The following @Transient collections cache physical columns at runtime;
    // they are not persistent.
    // Each cache should be manually cleaned up when the list of physical
    // columns has been changed.
    // physical columns of this node.
    @Transient
    private List<MapPhysicalColumn> mPhysicalColumns =
        new ArrayList<MapPhysicalColumn>();

    // map of attribute to physical columns that point to it.
    /** Map used to resolve matching columns on this physical node */
    /**
     * Not persisted; it has to be refilled after load. Keys keep insertion order, so a lookup checks
     * columns in the order they were added.
     */
    @Transient
    private Map<MapAttribute, List<MapPhysicalColumn>> mColumnMap =
        new LinkedHashMap<MapAttribute, List<MapPhysicalColumn>>();

    // map of physical column name to physical column
    /** Map used to resolve matching columns on this physical node */
    @Transient
    private Map<String, MapPhysicalColumn> mColumnMapByName =
        new LinkedHashMap<String, MapPhysicalColumn>();

    // flag indicating whether mColumnMap and mColumnMapByName have been initialized.
    /**
     * Not persisted.
     *
     * Whether the cross reference map has already been initialized
     */
    @Transient
    private boolean mCrossRefMapInitDone = false;

    // Hinted execution units.
    @Transient
    protected List<ExecutionUnit> mSourceHintExUnits = null;
    @Transient
    protected List<ExecutionUnit> mStagingHintExUnits = null;
    @Transient
    protected List<ExecutionUnit> mTargetHintExUnits = null;

    // is this node fixed to a single exec unit?
    private boolean mIsFixedExecutionUnit = false;

    // is this node's EU fixed by a hint?
    private boolean mIsFixedByHint = false;

    // is this node's EU fixed (forced) by the technology?
    private boolean mIsFixedByTechnology = false;

    /**
     * Reference to the referenced physical node.
     */
    @OneToOne
    private ValueHolderInterface mReferenceNode = new ValueHolder();

    /**
     * Extract KM reference.
     */
    @OneToOne
    private ValueHolderInterface mExtractComponentKM = new ValueHolder();

    /**
     * Target KM reference.
     */
    @OneToOne
    private ValueHolderInterface mTargetComponentKM = new ValueHolder();

    /**
     * Check KM reference.
     */
    @OneToOne
    private ValueHolderInterface mCheckComponentKM = new ValueHolder();

    // Procedure usage managers for the extract and target KMs.
    /**
     * Source procedure usage of this node, used to determine options. This variable is not persistent.
     */
    @Transient
    private ProcedureUsagePropertyManager mSourceProcedureUsageManager =
        new ProcedureUsagePropertyManager(this);

    /**
     * Extract, target and check KMs each have their own manager, so each KM's procedure usages are
     * tracked separately.
     *
     * Target procedure usage of this node, used to determine options. This variable is not persistent.
     */
    @Transient
    private ProcedureUsagePropertyManager mTargetProcedureUsageManager =
        new ProcedureUsagePropertyManager(this);

    // Non-persistent contextual component tree, built lazily
    // Pointer to contextual component tree node
    /**
     * Contextual component info associated with this physical node. This structure is not persisted,
     * it represents the RMC component nesting over the logical node info.
     */
    @Transient
    private MapPhysicalDesign.ContextualComponentTreeNode mContextualComponentTreeNode = null;

    // name the node had before it was first renamed.
    @Transient
    private String mOriginalName = null;

    // reference to the external component that this physical node has been generated from,
    // used for components inside reusable mappings
    private ValueHolderInterface mExternalComponentRef = new ValueHolder();

    // Procedure usage manager for the check KM.
    /**
     * Not persisted; a new manager bound to this node is created with each instance.
     *
     * CKM procedure usage of this node, used to determine options. This variable is not persistent.
     */
    @Transient
    private ProcedureUsagePropertyManager mCKMProcedureUsageManager =
        new ProcedureUsagePropertyManager(this);

    // source unit for this node (if this node is an Active Point Node)
    @Transient
    private ExecutionUnit mFixedAPNodeSourceExUnit = null;

    // Target units for this node (if this node is an Active Point Node).
    private List<ExecutionUnit> mFixedAPNodeTargetExUnits = null;

    // Manager for all of the KM properties that hold logical references to temporary indexes
    /**
     * This is not persisted; a new manager is built for every instance.
     */
    @Transient
    private TemporaryIndexPropertyManager mTemporaryIndexManager =
        new TemporaryIndexPropertyManager(this);

    // The most recently handled hint value
    private MapExpression.ExecuteOnLocation mLastHandledHint =
        MapExpression.ExecuteOnLocation.NO_HINT;

    // set to true during the call to setMultiConnectionIKM
    @Transient
    private boolean mSetMultiConnectIKMInProgress = false;

    /**
     * Property indicating that a physical node uses the default target KM.
     */
    public static final String PROPKEY_IS_DEFAULT_TARGET_KM =
        "IS_DEFAULT_TARGET_KM";
    
    /**
     * Property indicating that a physical node uses the default X KM.
     */
    public static final String PROPKEY_IS_DEFAULT_XKM =
        "IS_DEFAULT_XKM";

    /**
     * Property indicating that a physical node uses the default C KM.
     */
    public static final String PROPKEY_IS_DEFAULT_CKM =
        "IS_DEFAULT_CKM";
    
    /**
     * Property indicating that a physical node EU is fixed.
     */
    public static final String PROPKEY_IS_FIXED_EXEC_UNIT = "IS_FIXED";
    
    /**
     * Constructor.
     */
    private MapPhysicalNode()
    {
    }

    /**
     * Creates a new MapPhysicalNode.
     *
     * @param owner The parent MapPhysicalDesign.
     * @param pCtxCompTreeNode the contextual component tree node
     * @param downstreamNode The downstream node.
     *
     * @throws MappingException If this exception occurs.
     * @throws AdapterException If this exception occurs.
     */
    protected MapPhysicalNode(
        MapPhysicalDesign owner,
        MapPhysicalDesign.
        ContextualComponentTreeNode pCtxCompTreeNode,
        MapPhysicalNode downstreamNode)
        throws MappingException, AdapterException
    {
        // The name comes from a static helper because it is needed as an argument to super(),
        // before any field of this node is set.
        super(
        owner,
        getNodeName(
          owner,
          null,
          PhysicalNodeType.BASIC,
          pCtxCompTreeNode.getContextualComponent()));

        if (downstreamNode != null)
            downstreamNode.addChildNode(this);
        mNodeType = PhysicalNodeType.BASIC;
        IMapComponent logicalComponent = pCtxCompTreeNode.getComponent();
        int outputPointCount = logicalComponent.getOutputConnectorPointCount();
        // A node without a point is allowed only when the component has at most one output; a
        // multi-output component needs one node per output point. This check runs after the node
        // was added to the downstream node but before it is registered with the design.
        if (pCtxCompTreeNode.getPoint() == null && outputPointCount > 1)
        {
            throw new MapPhysicalException(
                "If the logical component has multiple output connector points, each one " +
                "must be associated with a separate physical node.");
        }
        MapConnectorPoint refPoint = null;
        if (outputPointCount == 1)
            refPoint = logicalComponent.getOutputConnectorPoint(0);

        setLogicalComponent(owner, pCtxCompTreeNode);
        // Properties are initialized before initNode, so the delegate sees them during
        // initialization. The node is registered with the design only after both steps.
        RootClassRegistry rcr = new RootClassRegistry(getAdapter());
        rcr.initializePhysicalNodeProperties(this);

        initNode(owner, true);
        owner.addPhysicalNode(this);
    }

  /**
     * Returns the reusable mapping component on top of the given holder stack.
     * @param RMCHolderStack keeps track of containment inside reusable mappings
     * @return ReusableMappingComponent, or null if the top holder is not one
     */
    protected ReusableMappingComponent getParentRMC(Stack <IMapSignatureOwnerHolder> RMCHolderStack)
    {
        // Only the top of the stack is examined. A null stack, an empty stack, a null top, or a
        // top holder that is not a reusable mapping component all give null.
        if (RMCHolderStack == null)
            return null;
        if (RMCHolderStack.size() == 0)
            return null;
        IMapSignatureOwnerHolder RMCHolder = RMCHolderStack.peek();
        if (RMCHolder == null)
            return null;
        if (RMCHolder instanceof ReusableMappingComponent)
            return (ReusableMappingComponent)RMCHolder;
        return null;
    }
    
    /**
     * Sets the logical component.
     *
     * @param spec The parent physical design.
     * @param pCtxCompTreeNode the contextual component tree node.
     *
     * @throws AdapterException If this exception occurs.
     * @throws MappingException If this exception occurs.
     */
    protected void setLogicalComponent(
        MapPhysicalDesign spec,
        MapPhysicalDesign.
            ContextualComponentTreeNode pCtxCompTreeNode)
        throws AdapterException, MappingException
    {
        mContextualComponentTreeNode = pCtxCompTreeNode;
        IMapComponent component = pCtxCompTreeNode.getComponent();
        MapConnectorPoint point = pCtxCompTreeNode.getPoint();
        
        Stack<IMapSignatureOwnerHolder> RMCHolderStack = pCtxCompTreeNode.getRMCStack();
        // use the component owning the connector point, if there is one
        IMapComponent theComponent = component;
        if (point != null)
            theComponent = point.getOwningComponent();
        // A component owned by an expandable component is kept by name only, and the direct
        // connector point reference is cleared. With no point, only the component name is kept and
        // the point name is cleared.
        if (ExpandableComponentDelegate.ownerIsExpandableComponent(theComponent))
        {
            mRefConnectorPoint.setValue(null);
            if (point != null)
            {
                mRefLogicalCPName = point.getName();
                mRefLogicalComponentName = point.getOwningComponent().getName();
            }
            else
            {
                mRefLogicalCPName = null;
                mRefLogicalComponentName = component.getName();
            }
        }
        else if (ReusableMappingComponent.ownerIsReusableMapping(theComponent))
        {
            mRefConnectorPoint.setValue(null);
            IModelObject fcoObj = null;
            if (RMCHolderStack != null)
            {
                IMapSignatureOwnerHolder holder = RMCHolderStack.peek();
                if (holder != null)
                {   
                    ReusableMapping rm = (ReusableMapping)holder.getSignatureOwner();
                    if (rm != null)
                        fcoObj = rm;
                }
            }
            if (point != null)
            {
              spec.getRootContainer().setReferenceValue(
                  this,
                  "mExternalComponentRef",
                  spec.getMapping().getReference(
                      point,
                      fcoObj));
            }
            else
            {
              spec.getRootContainer().setReferenceValue(
                  this,
                  "mExternalComponentRef",
                  spec.getMapping().getReference(
                      component,
                      fcoObj));
            }
       }
        else
        {
            // For an ordinary component, any earlier external reference is cleared and the
            // persistent component and point are held directly.
            spec.getRootContainer().setReferenceValue(
                this,
                "mExternalComponentRef",
                null);
            mRefLogicalComponent.setValue(component.getPersistentComponent());
            mRefConnectorPoint.setValue(point);
        }
        mOwner.setValue(spec);
        internalPersistRMCStack(RMCHolderStack);
    }

    /**
     * Tests the external component reference of this node, if it has one.
     *
     * @return true if the reference is valid, false otherwise.
     */
    protected boolean hasInvalidReference()
    {
        MapReference extCompRef = getExternalComponentReference();
        if (extCompRef == null)
            return false;
        else
            return extCompRef.isReferenceValid();
    }

    private MapReference getExternalComponentReference()
    {
        return (MapReference)getValueHolderValue(mExternalComponentRef);
    }

    /**
     * Sets the downstream connector point (of the downstream component).
     *
     * @param downstreamCP The downstream connector point.
     *
     * @throws MappingException If this exception occurs.
     * @throws AdapterException If this exception occurs.
     */
    protected void setDownstreamCP(ContextualComponent downstreamCP) throws AdapterException, MappingException
    {
        // handle trivial input of null
        if (downstreamCP == null)
        {
            mDownstreamCP = null;
            mExternalDownstreamCP = null;
        }
        else
        {
        	IMapComponent component = downstreamCP.getComponent();
        	MapConnectorPoint point = downstreamCP.getConnectorPoint();
            // A downstream context without a connector point leaves both the direct and the
            // external downstream point as they were; only a null context clears them.
            if (point == null)
                return;

            Stack<IMapSignatureOwnerHolder> RMCHolderStack = downstreamCP.getSignatureOwnerHolderStack();
            // use the component owning the connector point, if there is one
            IMapComponent theComponent = component;
            if (point != null)
                theComponent = point.getOwningComponent();

            // Components inside of reusable mappings are stored as an external reference.
            if (ReusableMappingComponent.ownerIsReusableMapping(theComponent))
            {
                // Inside a reusable mapping the point is held only as an external reference,
                // resolved against the reusable mapping of the top holder. With no stack, or no
                // reusable mapping on that holder, the reference is built with a null owner
                // object.
                mDownstreamCP = null;
                IModelObject fcoObj = null;
                if (RMCHolderStack != null)
                {
                    IReusableMappingHolder holder = RMCHolderStack.peek();
                    if (holder != null)
                    {
                        ReusableMapping rm = holder.getReusableMapping();
                        if (rm != null)
                            fcoObj = rm;
                    }
                }
                getRootContainer().setReferenceValue(
                    this,
                    "mExternalDownstreamCP",
                    getPhysicalDesign().getMapping().getReference(
                        point,
                        fcoObj));
            }
            else
            {
                // Outside a reusable mapping the external reference is cleared, so at most one of
                // the two downstream fields is set.
                getRootContainer().setReferenceValue(
                    this,
                    "mExternalDownstreamCP",
                    null);
                mDownstreamCP = point;
            }
        }
    }

    /**
     * Sync the physical expressions of this physical node and, for non-AP nodes,
     * let the delegate of the logical component initialize the node.
     *
     * @param pPhysicalDesign the physical design.
     * @param initialCreation whether the node is being created.
     *
     * @throws MappingException If this exception occurs.
     * @throws AdapterException If this exception occurs.
     */
    public void initNode(MapPhysicalDesign pPhysicalDesign, boolean initialCreation) throws MappingException, AdapterException
    {
        if (isOutputSignatureNode())
        {
        	int i= 0;
        }
        // Expressions are synced before the delegate runs, so the delegate works on the current
        // expression list.
        syncPhysicalExpressions();

        // give the delegate of the logical component a chance to initialize this node.
        if (!isAPNode())
        {
            IMapComponent logicalComp = getLogicalComponent();
            if (logicalComp != null)
            {
                logicalComp.getDelegate().initPhysicalNode(this, initialCreation);
            }
        }
    }

    protected MapPhysicalNode(
        MapPhysicalDesign owner,
        MapPhysicalDesign.
        ContextualComponentTreeNode pCtxCompTreeNode,
        MapPhysicalNode downstreamNode,
        PhysicalNodeType nodeType,
        String stageTableName)
        throws MappingException, AdapterException
    {

        super(
        owner,
        getNodeName(
          owner,
          null,
          nodeType,
          pCtxCompTreeNode.getContextualComponent()));

        mOwner.setValue(owner);

        if (downstreamNode != null)
        {
            downstreamNode.addChildNode(this);
        }

        mNodeType = nodeType;

        setLogicalComponent(owner, pCtxCompTreeNode);

        owner.addPhysicalNode(this);

        // The stage table name is generated only after addPhysicalNode, because uniqueness is
        // checked by searching the design's nodes. This node's own stage table name is still null
        // then, so it never conflicts with itself.
        if ((nodeType == PhysicalNodeType.AP) &&
            (mStageTableName == null))
        {
            mStageTableName = generateStageTableName();
        }
    }

    protected MapPhysicalNode(
        MapPhysicalDesign owner,
        MapPhysicalDesign.
        ContextualComponentTreeNode pCtxCompTreeNode,
        MapPhysicalNode downstreamNode,
        PhysicalNodeType nodeType)
        throws MappingException, AdapterException
    {

        this(
          owner,
          pCtxCompTreeNode,
          downstreamNode,
          nodeType,
          null);
    }

    protected void setOwner(MapPhysicalDesign owner)
    {
        // The root container is fetched through the current owner before the owner is replaced,
        // because the references below are cleared after the owner may already be null.
        MapRootContainer rootContainer = getPhysicalDesign().getRootContainer();
       mOwner.setValue(owner);
        // force the fields out to null to be safe
        if (owner == null)
        {
            // Detaching from a design drops the name, the physical columns and every direct and
            // external reference, so the node keeps nothing from the design it left.
            super.internalSetNameAfterDelete();
            resetPhysicalColumns();
            mRefConnectorPoint.setValue(null);
            mRefLogicalComponent.setValue(null);
            mReferenceNode.setValue(null);

            rootContainer.setReferenceValue(
                this,
                "mExtractComponentKM",
                null);
            rootContainer.setReferenceValue(
                this,
                "mTargetComponentKM",
                null);
            rootContainer.setReferenceValue(
                this,
                "mCheckComponentKM",
                null);
            rootContainer.setReferenceValue(
                this,
                "mExternalComponentRef",
                null);

        }
    }

    /**
      * Creates a new MapPhysicalNode as a reference to another node.
      *
      * @param owner The parent MapPhysicalDesign.
      * @param pCtxCompTreeNode the contextual component tree node
      * @param downstreamNode The downstream node.
      * @param refNode The referenced physical node.
      *
      * @throws MappingException If this exception occurs.
     * @throws AdapterException
     * @throws PropertyException
      */
     protected MapPhysicalNode(
          MapPhysicalDesign owner,
          MapPhysicalDesign.
          ContextualComponentTreeNode pCtxCompTreeNode,
          MapPhysicalNode downstreamNode,
          MapPhysicalNode refNode)
          throws PropertyException, MappingException, AdapterException
     {
        super(
        owner,
        getNodeName(
          owner,
          null,
          PhysicalNodeType.REFERENCE,
          pCtxCompTreeNode.getContextualComponent()));

        // A reference node is registered without initializing properties or calling initNode,
        // unlike the basic constructor.
        mNodeType = PhysicalNodeType.REFERENCE;
        mReferenceNode.setValue(refNode);

        setLogicalComponent(owner, pCtxCompTreeNode);
        owner.addPhysicalNode(this);
        if (downstreamNode != null)
          downstreamNode.addChildNode(this);
    }

     /**
       * Creates a new MapPhysicalNode as a reference to another node.
       *
       * @param owner The parent MapPhysicalDesign.
       * @param pCtxCompTreeNode the contextual component tree node
       * @param downstreamNode The downstream node.
       * @param refNode The referenced physical node.
       * @param pReusableMappingHolders
      *
       * @throws MappingException If this exception occurs.
      * @throws AdapterException
      * @throws PropertyException
       */
      protected MapPhysicalNode(
           MapPhysicalDesign owner,
           MapPhysicalDesign.
           ContextualComponentTreeNode pCtxCompTreeNode,
           MapPhysicalNode downstreamNode,
           MapPhysicalNode refNode,
           Stack <IMapSignatureOwnerHolder> pReusableMappingHolders)
           throws PropertyException, MappingException, AdapterException
      {
         super(
         owner,
         getNodeName(
           owner,
           null,
           PhysicalNodeType.REFERENCE,
           pCtxCompTreeNode.getContextualComponent()));

         mNodeType = PhysicalNodeType.REFERENCE;
         mReferenceNode.setValue(refNode);

         setLogicalComponent(owner, pCtxCompTreeNode);
         owner.addPhysicalNode(this);
         // Here the node is added to the downstream node after it is registered with the design,
         // the reverse of the order in the basic constructor.
         if (downstreamNode != null)
           downstreamNode.addChildNode(this);
     }

    /**
     * Sets the name of the physical node.
     *
     * @param name The new name.
     *
     * @throws MappingException If this exception occurs.
     */
    @Override
    public void setName(
        String name)
        throws MappingException
    {
        // fast path out
        if (name.equals(getName()))
            return;

        // Checks run in order: length against NAME_MAX_LENGTH, naming rules, then duplicates. The
        // name must be non-null, since equals is called on it first.
        super.checkName(name, NAME_MAX_LENGTH);
        // A failure here is reported under the uppercase-name message key.
        if (!MappingUtils.isNameValid(name, true, true))
        {

            throw new MapComponentException(
                "MappingObject.InvalidNameUppercase", name);
        }

        MapPhysicalNode node =
            getPhysicalDesign().findNodeByName(name);

        // A name held by another node of the same design is rejected; a match on this node itself
        // is allowed.
        if ((node != null) && (!node.equals(this)))
        {
            throw new MapComponentException(
                "MappingObject.Duplicate_Err",
                new Object[]
                {name, getPhysicalDesign().getDisplayableTypeName(), getPhysicalDesign().getName()});
        }

        // the rename logic only needs to know the original name - the first name if this
        // node has a name change more than once following being originally set.
        if (!isNew() && mOriginalName == null)
        {
            // Only the first rename of a node that is already persisted records the old name;
            // later renames keep it. New nodes never record one, so getOriginalName falls back to
            // the current name.
            mOriginalName = getName();
        }

        super.setName(name);
    }


    @Override
	public String getName()
    {
        return super.getName();
    }


    /**
     * Returns the original name under which this node was created and persisted in the repository.
     * If it has not been changed after construction, calling getOriginalName() will return the same result as
     * getName().
     * If it has been renamed, then this function will return the name that the node had before the first setName()
     * call.
     *
     * @return the original name.
     */
    protected String getOriginalName()
    {
        // If a persisted node named A is renamed to B and then to C, this returns A.
        if (mOriginalName != null)
            return mOriginalName;
        else
            return getName();
    }



    // implementation of getNodeName() that obtains its parameter
    // from an existing ContextualComponent
    protected static String getNodeName(
        MapPhysicalDesign spec,
        Number nodeId,
        PhysicalNodeType nodeType,
        ContextualComponent ctxComponent)
        throws MapComponentException
    {
        String result = "***UNKNOWN***";
        IMapComponent refLogicalComponent = ctxComponent.getComponent();
        MapConnectorPoint refConnectorPoint = ctxComponent.getConnectorPoint();
        Stack <IMapSignatureOwnerHolder> rmcStack = ctxComponent.getSignatureOwnerHolderStack();

        int outputConnectorPointCount = refLogicalComponent.getOutputConnectorPointCount();
        if ((refConnectorPoint != null) &&
            refConnectorPoint.isOutputPoint() &&
            (outputConnectorPointCount > 1))
        {
        	// A component with several output points gets one node per point, so the point name
        	// keeps those nodes apart. For example, component JOIN1 with point OUTPUT2 gives
        	// "JOIN1_OUTPUT2".
        	result = refConnectorPoint.getOwningComponent().getName() + "_" + refConnectorPoint.getName();
        }
        else if (   (refConnectorPoint != null) &&
          	         refConnectorPoint.isInputPoint() &&
                     refConnectorPoint.getFromConnectorCount() == 1 &&
                     (MapPhysicalNode.PhysicalNodeType.AP == nodeType))
        {
      	   	// An AP node on an input point fed by exactly one connector is named after the
      	   	// upstream output point instead. The recursive call already appends "_AP" and the
      	   	// holder names and applies the uniqueness step, so its result is returned as is and
      	   	// nothing is applied twice.
      	   	MapConnectorPoint sourceOutput = refConnectorPoint.getFromConnectors().get(0).getStartPoint();
      	 	ContextualComponent sourceCtxComp = new ContextualComponent(sourceOutput, rmcStack);
      	 	return getNodeName(spec, nodeId, nodeType, sourceCtxComp);
		   
        }
        else if (refLogicalComponent != null)
        {
            result = refLogicalComponent.getName();
        }
        if (MapPhysicalNode.PhysicalNodeType.AP == nodeType)
        {
        	result += "_AP";
        }
        
		if (rmcStack != null)
        {
            // Stack iteration runs in push order, bottom of the stack first. For example,
            // "FILTER1" as an AP node under holders RM_A then RM_B becomes "FILTER1_AP_RM_A_RM_B"
            // before uniqueness is applied.
            for (IMapSignatureOwnerHolder reusableMappingComponent: rmcStack)
            {
                result += "_" + reusableMappingComponent.getName();
            }
        }
        
        // The design may still alter the candidate to keep node names unique, so the returned name
        // can differ from the one built above.
        result = spec.generateUniqueNodeName(result, nodeId);
        return result;
    }


    /**
     * Generates a unique stage table name for this node from the name of the logical component
     * associated with this node.
     *
     * @return the generated stage table name, which is also assigned to this node.
     *
     * @throws MapPhysicalException If this exception occurs.
     * @throws MappingException If this exception occurs.
     */
    protected String generateStageTableName()
        throws MapPhysicalException, MappingException
    {
        // The node must have a logical connector point here. An input point with exactly one
        // incoming connector takes its name from the upstream component instead.
        MapConnectorPoint refInputPoint = this.getLogicalConnectorPoint();
        IMapComponent refLogicalComponent = this.getLogicalComponent();
        // For an input point with a single incoming connector, use the source component name.
        if (refInputPoint.isInputPoint() &&
            refInputPoint.getFromConnectorCount() == 1)
        {
            MapConnectorPoint sourceOutputPoint =
                refInputPoint.getFromConnectors().get(0).getStartPoint();
            refLogicalComponent = sourceOutputPoint.getOwningComponent();
        }

        // Base length restriction on the execution technology if an execution unit is available,
        // leaving room for the loading table prefix.
        int baseNameLen = 26;

        if (this.getExecutionUnit() != null)
        {
            String prefix = getExecutionTechnology().getLoadingTablePrefix();
            int maxLen = getExecutionTechnology().getMaxTableNameLength();
            // One character more than the loading table prefix is held back from the technology's
            // maximum. For a 30 character maximum and a 3 character prefix, the base may use 30 -
            // 3 - 1 = 26, the same as the default used when there is no execution unit.
            baseNameLen = maxLen - ((prefix == null)
                                    ? 0
                                    : prefix.length()) -
                          1;
        }

        boolean found = false;
        String baseName = MappingUtils.generateValidName(
            refLogicalComponent.getName(),
            true,
            true,
            baseNameLen);

        try {
       	// For a composite component in an 11g mapping, the first target's bound object name is put
       	// in front of the component name when there is any target. Any failure in this lookup is
       	// rethrown as a MappingException.
       	if ( refLogicalComponent.getMapRootContainer().is11gMapping() && refLogicalComponent.isCompositeComponent())
     	  {
       		List <IMapComponent> targetComponents = refLogicalComponent.getMapRootContainer().getTargets();
       		if (targetComponents.size() > 0)
       			 baseName = MappingUtils.generateValidName(
       					 targetComponents.get(0).getBoundObjectName() + "_" +  refLogicalComponent.getName(),
       					 true,
       					 true,
       					 baseNameLen);
     	  }
        } catch (Exception e) { throw new MappingException(e);}
        // The uniqueness digits are found after the last ":" in the stage table name, so a colon
        // left in the base would be read back as that separator.
        baseName = baseName.replaceAll(":", "A");
        String proposedName = baseName.toUpperCase();
        int uniqueId = 1;

        // search for a node using this stage table name.  If one is found, generate a name with a suffix
        // so that it does not conflict.
        while (! found)
        {
          MapPhysicalNode existingNode = getPhysicalDesign().findNodeWithStageTableName(proposedName);
          if (existingNode == null)
            break;
          else
          {
            String suffix = "_" + Integer.toString(uniqueId++);
            int suffixLen = SnpsStringTools.getByteLength(suffix);
            // The suffix is measured in bytes, and the base is cut from the untouched baseName on
            // every pass, so base plus suffix stays within baseNameLen. With baseNameLen 26 and
            // suffix "_12" (3 bytes), the base is cut to 23.
            proposedName = MappingUtils.generateValidName(baseName, true, true, baseNameLen - suffixLen) + suffix;
          }

          // just a safety check
          if (uniqueId > 1000)
            throw new MapComponentException("Unique stage table name could not be found for node.  base name = " + baseName);
        }

        // The chosen name is stored on this node as well as returned.
        mStageTableName = proposedName;
        return proposedName;
    }



    /**
     * Internal method for getting the string of digits that
     * gets injected into the stage table name of temporary tables
     * to guarantuee uniqueness across EU's.
     * When present, The stage table name will have a format such as "STG_AB_CDE:001" where "STG_AB_CDE" is some generated string and 
     * "001" is this digit sequence.
     * 
     * @return the string of digits that uniquely identifies this node
     *         within a group of connected active staging points.
     *         null if the node is not in such a group.
     */
    protected String internalGetCollTableUniquenessDigits()
    {
        // the string of digits is assumed to be present at the end
        // the stage table name after a ":"
        if (mStageTableName == null)
            return null;
        int colonIndex = mStageTableName.lastIndexOf(":");
        // Returns null when there is no colon or the colon is the last character. "STG:001" gives
        // "001", and "STG:" gives null.
        if ((colonIndex < 0) || (colonIndex >= (mStageTableName.length() - 1)))
            return null;
        String digit = mStageTableName.substring(colonIndex + 1);
        return digit;
    }

    /**
     * Returns the string of digits that
     * gets injected into the stage table name of temporary tables
     * to guarantuee uniqueness across EU's.
     * When present, The stage table name will have a format such as "STG_AB_CDE:001" where "STG_AB_CDE" is some generated string and 
     * "001" is this digit sequence.
     * 
     * @return the string of digits that uniquely identifies this node
     *         within a group of connected active staging points.
     */
    public String getCollTableUniquenessDigits()
    {
        String result = internalGetCollTableUniquenessDigits();
        // if we have none, then ask for one
        if (result == null)
        {
            // A node without digits of its own asks the design for them.
            result = getPhysicalDesign().getCollTableUniquenessDigits(this);
        }
        return result;
    }

    /**
     * Sets the string of digits that
     * gets injected into the stage table name of temporary tables
     * to guarantuee uniqueness across EU's.
     * When present, The stage table name will have a format such as "STG_AB_CDE:001" where "STG_AB_CDE" is some generated string and 
     * "001" is this digit sequence.
     * 
     * @param digits - the string of digits to apply to this node.
     */
    protected void setCollTableUniquenessDigits(String digits)
    {
        // the string of digits is assumed to be present at the end
        // the stage table name after a ":"
        if (mStageTableName == null)
            mStageTableName = "";

        // see if there's a colon already
        int colonIndex = mStageTableName.lastIndexOf(":");
        // if there's no colon already, add one.
        if ((colonIndex < 0) || (colonIndex >= mStageTableName.length()))
        {
            // With no colon yet, "STG" becomes "STG:" and then "STG:002". A null stage table name
            // becomes ":002".
            mStageTableName += ":";
            colonIndex = mStageTableName.length()-1;
        }
            
        // get the prefix with the colon, then append the digits.
        mStageTableName = mStageTableName.substring(0, colonIndex+1);
        mStageTableName+=digits;
    }
    
    /**
     * Returns stage table alias.
     * @return The stage table alias.
     * @throws MappingException if this exception occurs.
     */
    public String getStageTableAlias() throws MappingException
    {
        // For example, stage table name "STG" gives alias "STG_A".
        return getStageTableName() + "_A";
    }

  /**
   * For a PAP node with a stage table name, the name is used with any "C$_" prefix dropped, e.g.
   * "C$_ORDERS" becomes "ORDERS". Otherwise the bound object name is used.
   */
  public String getSQLAccessName() throws MapComponentException, AdapterException {
    String result = null;
    if (this.isPAPNode() && (getStageTableName()!=null)){
      result = getStageTableName();
      if (result!=null && result.startsWith("C$_")){
        result = result.substring(3);
      }
    }
    else{
      // A bound datastore returns "schema.datastore" at once and never gets the execution unit
      // qualification below. With no physical schema the result starts with a bare dot, e.g.
      // ".ORDERS".
      Object obj = getLogicalComponent().getBoundObject();
      if (obj instanceof IDataStore) {
        IDataStore datastore = (IDataStore)obj;
        ILocation datastoreLocation =
          datastore.getObjectLocation(getExecutionUnit().getPhysicalDesign().getExecutionContext());
        String psName = "";
        if (datastoreLocation.getPhysicalSchema() != null)
          psName = datastoreLocation.getPhysicalSchema().getSchemaName();
        String dsName = datastore.getName();
        return psName + "." + dsName;
      }
      result = this.getLogicalComponent().getBoundObjectName();
    }
    ExecutionUnit exUnit = this.getExecutionUnit();
    if (exUnit == null)
      return result;

    ILocation exUnitLoc = exUnit.getLocation();
    if (exUnitLoc == null)
      return result;

    IPhysicalSchema physSchema = exUnitLoc.getPhysicalSchema();
    if (physSchema == null)
      return result;

    // Qualifies the name with the execution unit's physical schema. File technologies join with
    // the platform file separator, adding it only when the schema name lacks one, so "/data/" and
    // "/data" both give "/data/ORDERS" on Unix. Schema technologies join with a dot. Any exception
    // leaves the name unqualified.
    try {
      if (physSchema.getTechnology().isFileTechnology()) {
        String fileSep = System.getProperty("file.separator");
        if (physSchema.getSchemaName().endsWith(fileSep))
          result = physSchema.getSchemaName() + result;
        else
          result = physSchema.getSchemaName() + fileSep + result;
      } else if (physSchema.getTechnology().isSchemaSupported())
        result = physSchema.getSchemaName() + "." + result;
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Resets the cross-reference map.
   */
  public void initForGeneration() throws MapComponentException,
                                         PropertyException,
                                         AdapterException {
    resetCrossReferenceMap();
  }

  /**
   * Null until a type has been assigned.
   */
  public PhysicalNodeType getNodeType() {
    return mNodeType;
  }

  /**
   * A null type gives an empty string.
   */
  public static String getNodeTypeString(PhysicalNodeType nodeType) {
    String result = "";
    if (nodeType == PhysicalNodeType.BASIC)
      result = "BASIC";
    else if (nodeType == PhysicalNodeType.AP)
      result = "AP";
    else if (nodeType == PhysicalNodeType.REFERENCE)
      result = "REFERENCE";
    return result;
  }

  /**
   * Unlike the static overload, this can also return "MULTI-CONNECT_TARGET" (a BASIC node whose
   * target KM is a multi-connection IKM) and "TAP". Failure to read the KM falls back to "BASIC".
   */
  public String getNodeTypeString() {
    String result = "";
    PhysicalNodeType nodeType = this.getNodeType();
    if (nodeType == PhysicalNodeType.BASIC) {
      try {
        IKnowledgeModule targetKM = this.getTargetComponentKM();
        if (targetKM != null &&
            targetKM.getKMType() == IKnowledgeModule.KMType.IKM &&
            targetKM.isMultiConnectionSupported())
          return "MULTI-CONNECT_TARGET";
      } catch (Exception e) {
      }
      result = "BASIC";
    } else if (nodeType == PhysicalNodeType.AP) {
      if (this.isTAPNode())
        result = "TAP";
      else
        result = "AP";
    } else if (nodeType == PhysicalNodeType.REFERENCE)
      result = "REFERENCE";
    return result;
  }

  /**
   * "MULTI-CONNECT_TARGET" and "TAP" match none of the branches and are returned as they are.
   */
  public String getComponentTypeString() throws MappingException {
    String result = this.getNodeTypeString();
    if ("BASIC".equals(result)) {
      IMapComponent comp = this.getLogicalComponent();
      if (comp != null) {
        result = comp.getComponentType().getName();
      }
    } else if ("AP".equals(result)) {
      result = MappingUtils.getTranslatedString("MapPhysicalNode.apNode");
    } else if ("REFERENCE".equals(result)) {
      result =
          MappingUtils.getTranslatedString("MapPhysicalNode.reference");
      result = result + " -> " + this.getReferencedNode().getFullName();
    }
    return result;
  }

  // Whether the logical component of this node is passive
  public boolean isPassive() throws MapComponentException {
    if (this.getLogicalComponent() == null)
      return false;
    return this.getLogicalComponent().isPassive();
  }

  /**
   * Drops everything from the last colon on, e.g. "C$_T:2" becomes "C$_T". A colon only at
   * position 0 leaves the name unchanged.
   */
  public String getStageTableName() {
    String result = mStageTableName;
    if(mStageTableName!=null){
      int colonIndex = mStageTableName.lastIndexOf(":");
      if(colonIndex > 0 && colonIndex <= mStageTableName.length()){
        result=mStageTableName.substring(0,colonIndex);
      }
    }
    return result;
  }

  public void setStageTableName(String name) {
    mStageTableName = name;
  }
  
  /**
   * Any other string, including null, "TAP" and "MULTI-CONNECT_TARGET", maps to BASIC, so the
   * instance getNodeTypeString() output does not always round-trip.
   */
  public static PhysicalNodeType getNodeType(String nodeTypeString) {
    PhysicalNodeType result = PhysicalNodeType.BASIC;
    if ("AP".equals(nodeTypeString)) {
      result = PhysicalNodeType.AP;
    } else if ("REFERENCE".equals(nodeTypeString)) {
      result = PhysicalNodeType.REFERENCE;
    }
    return result;
  }

  /**
   * Sources are tried in a fixed order: stored component name, then external reference, then the
   * value holders. When a name is stored but cannot be resolved, null is returned and the other
   * sources are never consulted.
   */
  public IMapComponent getLogicalComponent() throws MapComponentException {
    MapReference extCompRef = getExternalComponentReference();
    if (mRefLogicalComponentName != null) {
      IMapSignatureOwnerHolder ec = null;
      try {
        ec = this.getSignatureOwnerHolder();
      } catch (MappingException e) {
      }
      if (ec != null) {
        IMapComponent result = ec.findComponent(mRefLogicalComponentName);
        if (result != null)
          return result;
      }
    } else if (extCompRef != null) {
      IModelObject refObj = null;
      try {
        refObj = extCompRef.getReferencedObject();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (refObj != null) {
        if (refObj instanceof IMapComponent)
          return ((IMapComponent)refObj).getDelegate();
        else if (refObj instanceof MapConnectorPoint) {
          MapConnectorPoint refCP = (MapConnectorPoint)refObj;
          if (refCP.getOwningComponent() != null)
            return refCP.getOwningComponent().getDelegate();
        }
      }
    } else {
      // A referenced connector point takes precedence over a directly referenced component. Either
      // way the delegate is returned.
      MapConnectorPoint refCP = (MapConnectorPoint)mRefConnectorPoint.getValue();
      IMapComponent refComp = (IMapComponent)mRefLogicalComponent.getValue();
      if (refCP != null)
        return refCP.getOwningComponent().getDelegate();
      else if (refComp != null)
        return refComp.getDelegate();
    }
    return null;
  }

  private MapConnectorPoint internalGetRefCP() {
    return getValueHolderValue(mRefConnectorPoint);
  }

  private MapComponent internalGetRefLogicalComponent() {
    return getValueHolderValue(mRefLogicalComponent);
  }

  public String getLogicalComponentName() throws MapComponentException {
    if (mRefLogicalComponentName != null)
      return mRefLogicalComponentName;
    IMapComponent comp = this.getLogicalComponent();
    if (comp == null)
      return "";
    return comp.getFullName();
  }

  public void setLogicalComponentName(String logCompName) {
    mRefLogicalComponentName = logCompName;
  }

  public String getLogicalConnectorPointName() throws MapComponentException {
    if (mRefLogicalCPName != null)
      return mRefLogicalCPName;
    MapConnectorPoint cp = getLogicalConnectorPoint();
    if (cp == null)
      return "";
    return cp.getFullName();
  }

  public void setRefLogicalCPName(String refCPName) {
    mRefLogicalCPName = refCPName;
  }

  public MapPhysicalDesign.ContextualComponentTreeNode getContextualComponentTreeNode() throws MappingException,
                                                                                AdapterException {
    this.getContextualComponent();
    return mContextualComponentTreeNode;
  }

  /**
   * Built once and cached, together with the subtree for every child node, which is built
   * recursively. initForGeneration does not clear this cache. A node without a connector point or
   * component still gets a tree node, holding a null contextual component.
   */
  public ContextualComponent getContextualComponent() throws MappingException,
                                                            AdapterException {
    if (mContextualComponentTreeNode == null) {
      Stack<IMapSignatureOwnerHolder> rmcStack = internalReloadRMCStack();
      MapConnectorPoint cp = this.getLogicalConnectorPoint();
      ContextualComponent ctxComp = null;
      if (cp != null)
        ctxComp = new ContextualComponent(cp, rmcStack);
      else {
        IMapComponent comp = this.getLogicalComponent();
        if (comp != null)
          ctxComp = new ContextualComponent(comp, rmcStack);
      }
      mContextualComponentTreeNode =
          new MapPhysicalDesign.ContextualComponentTreeNode(ctxComp);
      List<MapPhysicalNode> childNodes = this.getChildNodes();
      for (MapPhysicalNode childNode : childNodes) {
        MapPhysicalDesign.ContextualComponentTreeNode childCtxNode =
          childNode.getContextualComponentTreeNode();
        if (childCtxNode != null)
          mContextualComponentTreeNode.addChild(childCtxNode);
      }
    }
    return mContextualComponentTreeNode.getContextualComponent();
  }

  /**
   * Holder names are joined with ":" in stack iteration order, bottom first, e.g. "OUTER:INNER". A
   * null or empty stack gives "".
   */
  public String getReusableMappingComponentName() throws MappingException, AdapterException {
    Stack<IMapSignatureOwnerHolder> rmcStack = this.getSignatureOwnerHolderComponents();
    if (rmcStack == null)
      return "";
    String result = "";
    for (IMapSignatureOwnerHolder rmc : rmcStack){
      if(result.length() > 0){
        result = result + ":";
      }
      result = result + rmc.getFullName();
    }
    return result;
  }

  protected String getLogicalCPKey() throws MappingException,
                                            AdapterException {
    MapConnectorPoint refCP = this.getLogicalConnectorPoint();
    if (refCP != null)
      return MapPhysicalDesign.getLogicalKey(refCP,
                                             this.getSignatureOwnerHolderComponents());
    else
      return null;
  }

  /**
   * Only signature components (input or output) produce a key. That key belongs to the matching
   * connector point on the owning holder, computed without a holder stack. Errors are printed and
   * give null.
   */
  protected String getLogicalSignatureOwnerHolderCPKey() {
    String result = null;
    MapConnectorPoint nodeCP = this.getLogicalConnectorPoint();
    if (nodeCP != null) {
      IMapComponent component = nodeCP.getOwningComponent();
      if (component != null &&
          (component.isOfType("OUTPUTSIGNATURE") ||
           component.isOfType("INPUTSIGNATURE"))) {
        try {
          IMapSignatureOwnerHolder RMC =
            this.getSignatureOwnerHolder();
          if (RMC != null) {
            MapConnectorPoint RMCCP =
              RMC.findConnectorPointForSignature(component);
            result = MapPhysicalDesign.getLogicalKey(RMCCP, null);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Falls back to the fixed key "DEFAULT_KEY" when there is no logical component, whereas
   * getLogicalCPKey returns null.
   */
  protected String getLogicalComponentKey() throws AdapterException,
                                                   MappingException {
    IMapComponent refComp = this.getLogicalComponent();
    if (refComp != null)
      return MapPhysicalDesign.getLogicalKey(refComp,
                                             this.getSignatureOwnerHolderComponents());
    else
      return "DEFAULT_KEY";
  }

  public String getBoundObjectName() throws MapComponentException,
                                            AdapterException {
    IMapComponent comp = this.getLogicalComponent();
    if (comp == null)
      return "";
    return comp.getBoundObjectName();
  }

  /**
   * All AP nodes share the single static APComponentType.
   */
  public MapComponentType getComponentType() throws MappingException {
    if (isAPNode())
      return APComponentType;
    else
      return this.getLogicalComponent().getComponentType();
  }

  /**
   * Prefixed with the execution unit name when one is assigned, e.g. "EU1.NODE".
   */
  @Override
  public String getFullName() {
    String result = "";

    ExecutionUnit unit = internalGetEU();
    if (unit != null)
      result += unit.getName() + ".";
    result += this.getName();
    return result;
  }

  private ExecutionUnit internalGetEU() {
    return getValueHolderValue(mExecutionUnit);
  }
  @Override
  public String getQualifiedName() {
    return this.getPhysicalDesign().getName() + "." + this.getName();
  }

  /**
   * Only the first downstream node is examined.
   */
  public boolean isConnectedToTAPUnit() {
    List<MapPhysicalNode> downstreamNodes =
      this.getDownstreamConnectedNodes();
    if (downstreamNodes.size() > 0) {
      MapPhysicalNode downstreamNode = downstreamNodes.get(0);
      ExecutionUnit downstreamExUnit = downstreamNode.getExecutionUnit();
      return downstreamExUnit.isTAPUnit();
    } else
      return false;
  }

  // Sets the XKM component KM for the input node after verifying the KM.
  public void setXKM(IKnowledgeModule compKM) throws AdapterException {
    // Verification may substitute a different KM for the one passed in. The result is stored and
    // the XKM is marked as user-assigned.
    compKM =
        verifyComponentKM(compKM, IKnowledgeModule.ProcessingType.SOURCE);
    internalSetXKM(compKM);
    this.setIsDefaultXKM(false);
  }
  
  protected void internalSetXKM(IKnowledgeModule compKM) throws AdapterException {
    this.getRootContainer().setReferenceValue(this, "mExtractComponentKM", this.getPhysicalDesign().getMapping().getReference(compKM));
  }

  // Set the XKM on this Map Node using the default assignment algorithm
  public void setXKM() throws AdapterException {
    // The current XKM is kept as a candidate only if it was user-assigned. For a default XKM, null
    // goes to verification. The default flag itself is not changed.
    IKnowledgeModule currentKM = null;
    if (!this.isDefaultXKM())
      currentKM = this.getXKM();
    IKnowledgeModule compKM = verifyComponentKM(currentKM, IKnowledgeModule.ProcessingType.SOURCE);
    this.getRootContainer().setReferenceValue(this, "mExtractComponentKM", this.getPhysicalDesign().getMapping().getReference(compKM));
  }


  // Gets the extract KM component KM for the input node, without verifying it.
  public IKnowledgeModule getXKM() throws AdapterException {
    MapReference<IKnowledgeModule> extractCompKMRef =
      this.getExtractCompKMReference();
    if (extractCompKMRef == null)
      return null;
    IKnowledgeModule compKM = extractCompKMRef.getReferencedObject();
    return compKM;
  }


  // Gets the extract KM component KM for the input node after verifying it,
  // storing the verified KM if it differs from the current one.
  public IKnowledgeModule getVerifiedXKM() throws AdapterException {
    MapReference<IKnowledgeModule> extractCompKMRef =
      this.getExtractCompKMReference();
    IKnowledgeModule oldXKM = extractCompKMRef == null ? null : extractCompKMRef.getReferencedObject();
    IKnowledgeModule xkm = verifyComponentKM(oldXKM, IKnowledgeModule.ProcessingType.SOURCE);
    // Stored only when verification returns a non-null KM that differs from the current one. A
    // null result leaves the stored reference in place.
    if (xkm != null && !xkm.equals(oldXKM))
      this.getRootContainer().setReferenceValue(this, "mExtractComponentKM", this.getPhysicalDesign().getMapping().getReference(xkm));
    return xkm;
  }

  // Gets the target component KM for the input node. 
  public IKnowledgeModule getTargetComponentKM() throws AdapterException {
    MapReference<IKnowledgeModule> tgtCompKMRef =
      this.getTargetCompKMReference();
    if (tgtCompKMRef == null)
      return null;
    IKnowledgeModule compKM = tgtCompKMRef.getReferencedObject();
    return compKM;
  }

  private MapReference<IKnowledgeModule> getTargetCompKMReference() {
    return getValueHolderValue(mTargetComponentKM);
  }

  private MapReference<IKnowledgeModule> getExtractCompKMReference() {
    return getValueHolderValue(mExtractComponentKM);
  }

@SuppressWarnings("unused")
  private MapReference<IKnowledgeModule> getCheckCompKMReference() {
    return getValueHolderValue(mCheckComponentKM);
  }

  // Check whether the target component KM is assigned automatically.
  // Defaults to true when the property is not defined or cannot be read.
  public boolean isDefaultTargetComponentKM(){
    // The default flag counts as true when unset or unreadable.
    if (!this.isPropertyDefined("IS_DEFAULT_TARGET_KM")) return true;
    try{
      return this.getBooleanPropertyValue("IS_DEFAULT_TARGET_KM");
    }
    catch (PropertyException ex){
      return true;
    }
  }

  // Set whether the target component KM is assigned automatically.
  protected void setIsDefaultTargetComponentKM(boolean value) {
    // Write failures are printed and otherwise ignored.
    try {
      this.setBooleanPropertyValue("IS_DEFAULT_TARGET_KM", value);
    }
    catch (PropertyException ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * The default flag counts as true when unset or unreadable.
   */
  public boolean isDefaultXKM(){
    if (!this.isPropertyDefined("IS_DEFAULT_XKM")) return true;
    try{
      return this.getBooleanPropertyValue("IS_DEFAULT_XKM");
    }
    catch (PropertyException ex){
      return true;
    }
  }

  protected void setIsDefaultXKM(boolean value) {
    try {
      this.setBooleanPropertyValue("IS_DEFAULT_XKM", value);
    }
    catch (PropertyException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The default flag counts as true when unset or unreadable.
   */
  public boolean isDefaultCKM(){
    if (!this.isPropertyDefined("IS_DEFAULT_CKM")) return true;
    try{
      return this.getBooleanPropertyValue("IS_DEFAULT_CKM");
    }
    catch (PropertyException ex){
      return true;
    }
  }

  protected void setIsDefaultCKM(boolean value) {
    try {
      this.setBooleanPropertyValue("IS_DEFAULT_CKM", value);
    }
    catch (PropertyException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Unlike getVerifiedXKM, the verified KM is returned but never stored.
   */
  public IKnowledgeModule getVerifiedTargetComponentKM() throws AdapterException,
                                                                    MappingException {
    MapReference<IKnowledgeModule> tgtCompKMRef =
      this.getTargetCompKMReference();
    IKnowledgeModule oldKM = tgtCompKMRef == null ? null : tgtCompKMRef.getReferencedObject();
    IKnowledgeModule verifiedKM = verifyComponentKM(oldKM,
                                                    IKnowledgeModule.ProcessingType.TARGET);
    return verifiedKM;
  }

  protected void verifyAllComponentKMs() {
  }

  /**
   * Every direction other than SOURCE reads the target KM.
   */
  public IKnowledgeModule getComponentKM(IKnowledgeModule.ProcessingType direction) throws AdapterException {
    if (direction == IKnowledgeModule.ProcessingType.SOURCE)
      return getXKM();
    return getTargetComponentKM();
  }

  public void setComponentKM(IKnowledgeModule.ProcessingType direction,
                             IKnowledgeModule km) throws MappingException, AdapterException {
    // SOURCE goes through setXKM and its verification. Every other direction sets the target KM
    // after checking the KM type against the node role.
    if (direction == IKnowledgeModule.ProcessingType.SOURCE)
      this.setXKM(km);
    else {
      if (this.isIKMNode() &&
          km.getKMType() != IKnowledgeModule.KMType.IKM)
        throw new MapPhysicalException("KM assigned to a target data storage node must be an IKM.");
      if (this.isLKMNode() &&
          km.getKMType() != IKnowledgeModule.KMType.LKM)
        throw new MapPhysicalException("KM assigned to an access point (AP) node must be an LKM.");
      this.setTargetComponentKM(km);
    }
  }

  //Get KM role
  public IKnowledgeModule.KMType getSupportedKMType() throws MappingException {
    // The AP check comes first, so an AP node reports LKM even if it is also a data storage node.
    if (this.isAPNode())
      return IKnowledgeModule.KMType.LKM;
    else if (this.isDataStorageNode())
      return IKnowledgeModule.KMType.IKM;
    else
      return IKnowledgeModule.KMType.COMPONENT_KM;
  }

  //Compute the Integration Type for the operation
  public String getIntegrationType() throws MappingException, AdapterException {
    if (isAPNode())
      return "LKM";
    else
      return getLogicalComponent().getIntegrationType();
  }

  //Compute the Extract Type for the operation
  public String getExtractType() throws MappingException {
    // Always "SELECT", whatever the node.
    return "SELECT";
  }

  public String getXKMName() throws AdapterException {
    MapReference<IKnowledgeModule> extractCompKMRef =
      this.getExtractCompKMReference();
    if (extractCompKMRef == null)
      return "";

    return extractCompKMRef.getName();
  }

  /**
   * Does nothing without an adapter.
   */
  public void setXKMByName(String name) throws AdapterException, MappingException {
    AdapterBase odiAdapter = this.getAdapter();
    if (odiAdapter == null)
      return;
    setKMByName(name, IKnowledgeModule.KMType.COMPONENT_KM,
                IKnowledgeModule.ProcessingType.SOURCE);
  }

  public String getTargetComponentKMName() throws AdapterException {
    MapReference<IKnowledgeModule> tgtCompKMRef =
      this.getTargetCompKMReference();
    if (tgtCompKMRef == null)
      return "";
    // The verification result is discarded, and the stored reference name is returned.
    verifyComponentKM(tgtCompKMRef.getReferencedObject(),
                      IKnowledgeModule.ProcessingType.TARGET);
    return tgtCompKMRef.getName();
  }

  public void setTargetComponentKMByName(String name) throws MappingException,
                                                 AdapterException {
    AdapterBase odiAdapter = this.getAdapter();
    if (odiAdapter == null)
      return;
    IKnowledgeModule cmpkm =
      (IKnowledgeModule)odiAdapter.findModelObject(IKnowledgeModule.class.getName(),
                                                   null, name);
    // An unknown name leaves the current target KM unchanged.
    if (cmpkm != null)
      setTargetComponentKM(cmpkm);
  }

  /**
   * Retrieves the names of the matching KMs by direction instead of by type,
   * preceded by an empty entry.
   */
  public List<String> getMatchingComponentKMNames(IKnowledgeModule.ProcessingType direction) throws AdapterException {
    // The empty first entry is always present. Without an adapter the list is just that entry.
    List<String> result = new ArrayList<>();
    result.add("");
    AdapterBase odiAdapter = this.getAdapter();
    if (odiAdapter == null)
      return result;
    IGlobalObjectHelper globalObjectHelper =
      odiAdapter.getGlobalObjectHelper();
    List<? extends IKnowledgeModule> matchingKms =
      globalObjectHelper.findMatchingKMs(this, direction);
    for (IKnowledgeModule km : matchingKms) {
      result.add(km.getName());
    }
    return result;
  }

  public List<String> getMatchingXKMNames() throws AdapterException {
    return this.getMatchingComponentKMNames(IKnowledgeModule.ProcessingType.SOURCE);
  }


    ////
    //// public methods
    ////

    /**
     * Gets the names of the KMs that match processing this Component.
     *
     * @return a list that will contain the TargetComponentKM names
     *         when this method has been completed successfully.
     *
     * @exception AdapterException
     *             if any adapter error occurred
     */
    public List<String> getMatchingTargetComponentKMNames()
        throws AdapterException
    {
        return getMatchingComponentKMNames(IKnowledgeModule.ProcessingType.TARGET);
    }

    /**
     * Gets the KMs that match this node for the given processing direction.
     *
     * @return list of matching component kms, or null if there is no adapter
     */
    public List<IKnowledgeModule> getMatchingComponentKMs(IKnowledgeModule.ProcessingType direction) throws AdapterException
    {
        // With no adapter this returns null, not an empty list, so callers must check for it.
        AdapterBase odiAdapter = getAdapter();
        if (odiAdapter == null)
            return null;

        IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
        return globalObjectHelper.findMatchingKMs(this, direction);
    }

    /**
     *
     * Finds the matching extract KMs
     *
     * @return List of matching extract KMs
     * @throws AdapterException 
     */
    public List<? extends IKnowledgeModule> getMatchingExtractKMs() throws AdapterException
    {
        return getMatchingComponentKMs(IKnowledgeModule.ProcessingType.SOURCE);
    }

    /**
     *
     * Finds the matching target component KMs
     *
     * @return List of matching target KMs
     * 
     */
    public List<IKnowledgeModule> getMatchingTargetKMs() throws AdapterException
    {
        return getMatchingComponentKMs(IKnowledgeModule.ProcessingType.TARGET);
    }

    /**
     * Sets the Target Component KM to be used.
     *
     * @exception AdapterException
     *             if any adapter error occurred
     */
    public void setTargetComponentKM() throws AdapterException
    {
        // For a default node the current KM is ignored, so verifyComponentKM gets null and picks
        // one itself. The stored KM stays marked as default.
        IKnowledgeModule currentKM = null;
        if (!isDefaultTargetComponentKM())
        {
            currentKM = getTargetComponentKM();
        }
        IKnowledgeModule result = verifyComponentKM(currentKM, IKnowledgeModule.ProcessingType.TARGET);
        // intentionally avoid setIsDefaultTargetComponentKM()
        getRootContainer().setReferenceValue(this, "mTargetComponentKM",
                getPhysicalDesign().getMapping().getReference(result));
    }

    /**
     * Sets the Target Component KM to be used.
     *
     * @exception MappingException
     *             if any mapping error occurred
     */
    public void setTargetComponentKM(
            IKnowledgeModule compKM)
                throws MappingException, AdapterException
    {
        // A null KM only clears the reference. The default flag and the upstream LKMs are left
        // untouched.
        if (compKM == null)
        {
            // intentionally avoid setIsDefaultTargetComponentKM()
            getRootContainer().setReferenceValue(this, "mTargetComponentKM", null);
            return;
        }
        IKnowledgeModule previousKM = getTargetComponentKM();

        //swap the lkm if this KM is MultiConnectionEnabled
        if (!isAPNode() && compKM != null && compKM.isMultiConnectionSupported())
        {
            IGlobalObjectHelper globalObjectHelper = getAdapter().getGlobalObjectHelper();
            IKnowledgeModule multiConnectLKM = globalObjectHelper.findKM(IKnowledgeModule.KMType.LKM, "LKM SQL Multi-Connect");

            // In 11g mappings the target reference is cleared and every upstream AP node gets
            // whatever findKM returned, even null. Other mappings swap the LKM only when the
            // multi-connect KM was found.
            if (getPhysicalDesign().getMapping().is11gMapping()) {
                    // clear the current reference for 11g mappings
                    getRootContainer().setReferenceValue(this, "mTargetComponentKM", null);
                    // if a new KM supports multiconnection, then set the
                    // upstream apnodes with the multi-connect lkm

                    List<MapPhysicalNode> upstreamAPNodes = getUpstreamAPNodes();

                    for( MapPhysicalNode apNode : upstreamAPNodes)
                    {
                        mSetMultiConnectIKMInProgress = true;
                        apNode.setLKM(multiConnectLKM);
                    }
            } else if ( multiConnectLKM != null) {
                
                List<MapPhysicalNode> upstreamAPNodes = getUpstreamAPNodes();
    
                for (MapPhysicalNode apNode : upstreamAPNodes)
                {
                    apNode.setLKM(multiConnectLKM);
                }
            }
        }
        IKnowledgeModule result = verifyComponentKM(
            compKM, IKnowledgeModule.ProcessingType.TARGET);
        // verifyComponentKM may hand back a different KM. Rather than store a substitute, this
        // throws. It runs after the upstream LKM swap above, so those LKM changes stay in place
        // when it throws.
        if (result != null && !result.equals(compKM))
        {
            throw new MapPhysicalException("MapPhysicalDesign.InvalidCompKM",
                compKM.getName(), getName(), result.getName());
        }
        getRootContainer().setReferenceValue(this, "mTargetComponentKM",
            getPhysicalDesign().getMapping().getReference(result));

        // If a user selected a IKM on a logical component that has connection points
        // correct the outgoing XKM type.
        if (isAPNode() && compKM != null)
        {
            // A KM whose processing type is BOTH, NONE or unset is also set as this AP node's XKM.
            // SOURCE or TARGET KMs are not.
            if (compKM.getProcessingType() == IKnowledgeModule.ProcessingType.BOTH
                ||
                compKM.getProcessingType() == IKnowledgeModule.ProcessingType.NONE
                ||
                compKM.getProcessingType() == null)
            {
                setXKM(compKM);
            }

            // When an AP node leaves the multi-connect LKM, downstream targets in the same
            // execution unit whose IKM needs multi-connection are re-verified through the
            // no-argument setter.
            if (previousKM != null && previousKM.getName().equals("LKM SQL Multi-Connect")
                && compKM != null && !compKM.getName().equals("LKM SQL Multi-Connect"))
            {
                 List<MapPhysicalNode> dsTargetNodes = getDownstreamTargetNodes();
                 for (MapPhysicalNode dsNode : dsTargetNodes)
                {
                    IKnowledgeModule dsNodeKM = dsNode.getTargetComponentKM();
                    // only check the km to see if it supports MC
                    if (dsNodeKM != null && dsNodeKM.isMultiConnectionSupported())
                        dsNode.setTargetComponentKM();
                }
            }
        }
        // After the check above, result is either null or equal to compKM. The default flag is
        // therefore cleared only when a KM was actually stored.
        if (compKM != null && compKM.equals(result))
            setIsDefaultTargetComponentKM(false);
    }

    /**
     * sets a missing reference on a physical node.
     *
     * @param missingRef the reference to set
     * @param kmType CKM sets the check KM reference; any other type sets
     *               the target component KM reference
     */
    public void setKMToMissingReference(MapReference missingRef, IKnowledgeModule.KMType kmType)
    {
        // Only null is rejected; Validate.notNull throws IllegalArgumentException.
        Validate.notNull(missingRef, "Knowledge Module name cannot be empty.");
        Validate.notNull(kmType, "Knowledge Module type cannot be null");

        // CKM sets the check reference. Every other type, LKM included, sets the target component
        // reference.
        if (IKnowledgeModule.KMType.CKM.equals(kmType))
        {
            getRootContainer().setReferenceValue(this, "mCheckComponentKM",
                missingRef);
        }
        else
        {
            getRootContainer().setReferenceValue(this, "mTargetComponentKM",
                missingRef);
        }

    }

    /**
     * Stores the KM without verifying it and without the multi-connect LKM handling. On an AP node
     * compKM must not be null, because its processing type is read.
     */
    protected void internalSetTargetComponentKM(
            IKnowledgeModule compKM)
                throws MappingException, AdapterException
    {
        getRootContainer().setReferenceValue(this, "mTargetComponentKM",
            getPhysicalDesign().getMapping().getReference(compKM));
        if (isAPNode() &&
        (
            compKM.getProcessingType() == IKnowledgeModule.ProcessingType.BOTH
            ||
            compKM.getProcessingType() == IKnowledgeModule.ProcessingType.NONE
            ||
            compKM.getProcessingType() == null)
        )
        {
            setXKM(compKM);
        }
    }

    /**
     * AP nodes skip this check. On other nodes lkm must not be null. A transparent-target LKM
     * needs exactly one node in the whole downstream set, referencing paths included, not just one
     * target.
     */
    protected void doLKMValidation(
        IKnowledgeModule lkm)
            throws MappingException
    {
        if (isAPNode())
            return;
        if (lkm.getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_TARGET)
        {
            List<MapPhysicalNode> dsNodes = getAllDownstreamNodes();
            if (dsNodes.size() != 1)
            {
                throw new MapPhysicalException(
                        "TransparentLKMPickedWithMultipleTargets",
                        getFullName());
            }
        }
    }

    /**
     * Gets the extract component KMs that match processing this Component.
     *
     * @return null for this class
     */
    public List<IKnowledgeModule> getMatchingExtractComponentKMs()
    {
       //override in inheriting for behaviors
        return null;
    }


    /**
     * Gets the actual check KM used
     *
     * @return the selected Check KM
     *
     * @exception AdapterException
     *             if any adapter error occurred
     *
     * @see #getMatchingCheckKMNames
     * @see #setCheckKM
     */
    public IKnowledgeModule getCheckKM()
            throws AdapterException
    {
        MapReference<IKnowledgeModule> checkCompKMRef = getCheckCompKMReference();
        if (checkCompKMRef == null)
            return null;
        // The return value of verifyCheckKM is not used. The stored KM is returned as is, after
        // verification has had its chance to throw.
        verifyCheckKM(checkCompKMRef.getReferencedObject());
        return checkCompKMRef.getReferencedObject();
    }

    /**
     * Gets the name of the actual check KM used.
     *
     * @return the selected check KM name, or an empty string if none
     *
     * @exception AdapterException
     *             if any adapter error occurred
     *
     * @see #getMatchingCheckKMNames
     * @see #setCheckKMByName
     */
    public String getCheckKMName()
            throws AdapterException
    {
        MapReference<IKnowledgeModule> checkCompKMRef = getCheckCompKMReference();
        if (checkCompKMRef == null)
            return "";
        verifyCheckKM(checkCompKMRef.getReferencedObject());
        // The name comes from the reference itself. An empty string therefore only means no
        // reference is stored.
        return checkCompKMRef.getName();
    }

    /**
     * Sets the check KM to use by name
     *
     * @throws AdapterException 
     * @throws MappingException 
     * @see #getMatchingCheckKMNames
     */
    public void setCheckKMByName(String name) throws AdapterException, MappingException
    {
        AdapterBase odiAdapter = getAdapter();
        if(odiAdapter == null)
            return;

        IKnowledgeModule km = null;
        // first look in the same project
        IProject project = getPhysicalDesign().getMapping().getParentFolder().getProject();
        km = (IKnowledgeModule) odiAdapter.findModelObjectWithParent(IKnowledgeModule.class.getName(), project, name);
        if(km == null)
        {
            // look in global scope
            km = (IKnowledgeModule) odiAdapter.findModelObjectWithParent(IKnowledgeModule.class.getName(), null, name);
        }

        if(km != null)
            setCheckKM(km);
    }

    /**
     * Sets the Check KM to be used, picking the default CKM when none is set.
     *
     * @throws MappingException
     *             if any error occurred while trying to set the Knowledge
     *             Module. Unable to find a Knowledge Module will not result
     *             in an exception.
     */
    public void setCheckKM() throws MappingException, AdapterException
    {

        IKnowledgeModule currentCKM = null;
        // A non-default check KM is kept and only re-verified. A default or missing one is
        // replaced by the adapter's default CKM. If none is found, nothing changes.
        if (!isDefaultCKM())
        {
            currentCKM = getCheckKM();
        }
        if (currentCKM == null)
        {
            AdapterBase odiAdapter = getAdapter();

            IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
            currentCKM = globalObjectHelper.findDefaultKM(
                this, IKnowledgeModule.KMType.CKM, null);
            if (currentCKM != null)
            {
                getRootContainer().setReferenceValue(this, "mCheckComponentKM",
                    getPhysicalDesign().getMapping().getReference(currentCKM));
                // Keeps the CKM option values in step with the new default.
                // setCheckKM(IKnowledgeModule) does not make this call.
                mCKMProcedureUsageManager.setProcedure(currentCKM, currentCKM, true);
            }
        }
        else
        {
            verifyCheckKM(currentCKM);
        }
    }

    /**
     * Sets the check KM to use. The method setCheckKMByName will do a
     * lookup of Check KM by name and if found, call setCheckKM.
     *
     * @param checkKM Check Knowledge Module
     *
     * @throws MappingException
     *             if any error occurred while trying to set the Knowledge
     *             Module.
     * @throws AdapterException 
     *
     * @see #setCheckKMByName
     */
    public void setCheckKM(IKnowledgeModule checkKM) throws MappingException, AdapterException
    {
        IKnowledgeModule result = verifyCheckKM(checkKM);
        // intentionally avoid setIsDefaultCKM()
        getRootContainer().setReferenceValue(this, "mCheckComponentKM",
            getPhysicalDesign().getMapping().getReference(result));
        // The default flag is cleared only when verification kept the requested KM. Passing null
        // leaves the flag as it was.
        if (checkKM != null && checkKM.equals(result))
            setIsDefaultCKM(false);
    }


    /**
     * Gets the names of the check KMs that can be used for this node.
     * The first entry is always an empty string.
     *
     * @return list of check km names
     *
     * @throws AdapterException 
     *
     * @see #setCheckKM
     */
    public List<String> getMatchingCheckKMNames()
            throws AdapterException
    {
        List<String> result = new ArrayList<String>();
        // The leading empty entry matches what getCheckKMName returns when no check KM is set.
        // With no adapter the list is just [""].
        result.add("");
        AdapterBase odiAdapter = getAdapter();
        if (odiAdapter == null)
            return result;

        IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
        List<IKnowledgeModule> matchingKms = globalObjectHelper.findMatchingCheckKMs(this);

        for (IKnowledgeModule km : matchingKms)
            result.add(km.getName());
        return result;
    }

    /**
     * Gets a list of check KMs that can be used for this node.
     *
     * @return list of check kms, or null if there is no adapter
     *
     * @throws AdapterException
     *
     * @see #setCheckKM
     */
    public List<IKnowledgeModule> getMatchingCheckKMs()
            throws AdapterException
    {
        AdapterBase odiAdapter = getAdapter();
        if (odiAdapter == null)
            return null;

        IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
        return globalObjectHelper.findMatchingCheckKMs(this);
    }

    ////
    //// public methods: option values
    ////
    /**
     * Get an option value for the Check Knowledge Module assigned to this node
     *
     * @param optionName the name of the option
     *
     * @return the IOptionValue found
     */
    public IOptionValue getCheckKMOptionValue(String optionName)
        throws GenerationException, AdapterException, MappingException
    {
        verifyCKMProcedureUsageManager();
        return mCKMProcedureUsageManager.getOptionValue(optionName);
    }

    /**
     * Get all option values for the Check Knowledge Module assigned to this node
     *
     * @return the List of option values, or null if no check KM is set
     */
    public List<IOptionValue> getCheckKMOptionValues()
        throws AdapterException, MappingException, GenerationException
    {
        verifyCKMProcedureUsageManager();
        IKnowledgeModule compKM = getCheckKM();
        if (compKM == null)
            return null;
        return mCKMProcedureUsageManager.getOptions(compKM);
    }

    /**
     * Get an option value for the current IKnowledgeModule assigned to this node
     *
     * @param optionName the name of the option
     *
     * @return the IOptionValue found
     */
    public IOptionValue getIKMOptionValue(
        String optionName)
            throws GenerationException, AdapterException, MappingException
    {
        if(!isIKMNode())
            return null;

        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptionValue(optionName);
    }

    /**
     * Get the value for an option of the KM assigned to this node as a boolean
     *
     * @param optionName the name of the option
     *
     * @return true if the option value is "true", ignoring case
     */
    public boolean getKMOptionValueBoolean(
        String optionName)
            throws GenerationException, AdapterException, MappingException
    {
        String strValue = getKMOptionValueString(optionName);
        // The literal comes first, so a null or missing value gives false. Example: "TRUE" gives
        // true, "yes" gives false.
        if ("true".equalsIgnoreCase(strValue))
            return true;
        return false;
    }

    /**
     * Get the value for an option of the KM assigned to this node: the source
     * KM for XKM nodes, the target component KM otherwise
     *
     * @param optionName the name of the option
     *
     * @return the value of the option, or an empty string if not found
     */
    public String getKMOptionValueString(String optionName)
        throws GenerationException, AdapterException, MappingException
    {
        String result = "";
        IOptionValue optValue = null;
        // XKM nodes read from the SOURCE usage manager and all others from TARGET. A missing
        // option gives "", never null.
        if (isXKMNode())
        {
            verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.SOURCE);
            optValue = getProcedureUsageManager(IKnowledgeModule.ProcessingType.SOURCE).getOptionValue(optionName);
        }
        else
        {
            verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
            optValue = getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptionValue(optionName);
        }
        if (optValue != null)
            result = optValue.getOptionValueString();
        return result;
    }

    /**
     * Get all option values for the IKnowledgeModule assigned to this node
     *
     * @return the option values; empty if this is not an IKM node, null if no KM is set
     */
    public List<IOptionValue> getIKMOptionValues()
        throws AdapterException, MappingException, GenerationException
    {
        // Callers must handle two results: an empty list for a node of the wrong kind, and null
        // for a node of the right kind with no KM set.
        if(!isIKMNode())
            return new ArrayList<IOptionValue>();
        
        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
        IKnowledgeModule compKM = getTargetComponentKM();
        if(compKM == null)
            return null;
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptions(compKM);
    }

    /**
     * Get an option value for the LKM Knowledge Module assigned to this node
     *
     * @param optionName the name of the option
     *
     * @return the IOptionValue found
     */
    public IOptionValue getLKMOptionValue(String optionName)
            throws AdapterException, MappingException
    {
        if(!isLKMNode())
            return null;

        // LKM options are read from the TARGET usage manager, the same one the IKM uses.
        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptionValue(optionName);
    }

    /**
     * Get all option values for the LKM Knowledge Module assigned to this node
     *
     * @return the option values; empty if this is not an LKM node, null if no KM is set
     */
    public List<IOptionValue> getLKMOptionValues()
            throws AdapterException, MappingException
    {
        if(!isLKMNode())
            return new ArrayList<IOptionValue>();
        
        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
        IKnowledgeModule compKM = getTargetComponentKM();
        if(compKM == null)
            return null;
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptions(compKM);
    }


    /**
     * A mapping CP that this node represents.  Not to be confused with the
     * referenced CP.
     *
     * If a logical CP name is stored, the CP is looked up on the named component
     * of the signature owner holder. Otherwise the external component reference
     * is resolved, or the reference CP is returned when there is none.
     * @return the connector point, or null if none is found
     */
    public MapConnectorPoint getLogicalConnectorPoint()
    {
        MapReference extCompRef = getExternalComponentReference();
        // With a stored CP name, only the named component is searched. If it is not found, this
        // returns null without falling back to the external reference.
        if (mRefLogicalCPName != null)
        {
            IMapSignatureOwnerHolder ec = null;
            IMapComponent comp = null;
            try
            {
                ec = getSignatureOwnerHolder();
                if (ec != null)
                    comp = ec.findComponent(mRefLogicalComponentName);

            }
            catch (MappingException e)
            {
                // OK
            }
            if (comp != null)
            {
                // OUTPUT is tried before INPUT, so if both directions share a name the output CP
                // is returned.
                MapConnectorPoint result =
                    comp.findConnectorPoint(mRefLogicalCPName, MapConnectorPoint.Direction.OUTPUT);
                if (result != null)
                    return result;
                result =
                    comp.findConnectorPoint(mRefLogicalCPName, MapConnectorPoint.Direction.INPUT);
                if (result != null)
                    return result;
            }
        }
        else
        {
            if (extCompRef == null)
                return internalGetRefCP();
            else
            {
                IModelObject refObj = null;
                try {
                    // Any failure while resolving is printed and treated as unresolved, which ends
                    // in null.
                    refObj = extCompRef.getReferencedObject();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (refObj != null)
                {
                    if (refObj instanceof MapConnectorPoint)
                    {
                        MapConnectorPoint refCP =(MapConnectorPoint)refObj;
                        return refCP;
                    }
                    else
                    {
                        // no semantic CP to return in the case of an ExternalComp w/o a CP
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public boolean shouldHaveRefConnectorPoint()
    {
        MapReference extCompRef = getExternalComponentReference();
        MapConnectorPoint refCP = internalGetRefCP();
        // The reference's interface type is compared as a plain string.
        return (refCP != null || (extCompRef != null && extCompRef.getDomainInterfaceType().equals("IMapConnectorPoint")));
    }

    public MapConnectorPoint getDownstreamCP() {
        // A non-null mExternalDownstreamCP selects this branch. The object returned comes
        // from mExternalDownstreamCP, and mDownstreamCP is not used here.
        if (mExternalDownstreamCP != null) {
            IModelObject refObj = null;
            try {
                MapReference extCompRef = mExternalDownstreamCP;
                if (extCompRef != null)
                    refObj = extCompRef.getReferencedObject();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (refObj != null)
            {
                if (refObj instanceof MapConnectorPoint)
                {
                    MapConnectorPoint refCP =(MapConnectorPoint)refObj;
                    return refCP;
                }
                else
                {
                    // no semantic CP to return in the case of an ExternalComp w/o a CP
                    return null;
                }
            }
            else
                return null;
        }
        return mDownstreamCP;
    }


    ////
    //// node tree
    ////
    protected void addChildNode(MapPhysicalNode childNode)
    {
        // Duplicates are skipped, but the parent is always reassigned, so adding an existing child
        // again only re-points its parent.
        if(!mChildNodes.contains(childNode))
        {
            mChildNodes.add(childNode);
        }
        childNode.setParentNode(this);
    }
    //This is arguably an anti-pattern.  The caller really should be calling setParentNode
    protected void addChildNode(MapPhysicalNode childNode, int index)
    {
        if(!mChildNodes.contains(childNode))
        {
            // An index past the end appends instead of failing. A negative index still makes
            // ArrayList throw.
            if (index > mChildNodes.size())
                mChildNodes.add(childNode);
            else
                mChildNodes.add(index, childNode);
        }
        childNode.setParentNode(this);
    }

    protected void addChildNodes(Collection<MapPhysicalNode> childNodes)
    {
        for (MapPhysicalNode node : childNodes)
        {
            addChildNode(node);
        }
    }

    public List<MapPhysicalNode> getChildNodes()
    {
        return getChildNodes(false);
    }
    /**
     * For a reference node with the flag set, the referenced node's children are returned,
     * following references further. If the referenced node is null, its own children are used.
     */
    public List<MapPhysicalNode> getChildNodes(boolean includeRefChildren)
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        //If flag set and I am a reference node, defer request to referenced node.
        if (includeRefChildren && isReferenceNode())
        {
            MapPhysicalNode refNode = getReferencedNode();
            if (refNode != null)
                return refNode.getChildNodes(includeRefChildren);
        }
        // Returns a copy, so changing the list does not change the tree.
        result.addAll(mChildNodes);
        return result;
    }

    /**
     * Counts only this node's own children, never referenced ones.
     */
    public int getChildNodeCount()
    {
        return mChildNodes.size();
    }

    public List<MapPhysicalNode> getAPSourceNodes()
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        for (MapPhysicalNode child : mChildNodes)
        {
            if (child.isAPNode())
            {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Remove childNode from list of child nodes. This will also setParentNode null
     * @param childNode
     */
    public void removeChildNode(MapPhysicalNode childNode)
    {
        mChildNodes.remove(childNode);
        MapPhysicalNode parentNode = childNode.getParentNode();
        // The parent is cleared only if it still points here, so a child already moved under
        // another node keeps its new parent.
        if (equals(parentNode))
        {
            childNode.setParentNode(null);
        }
    }

    public void removeAllChildNodes()
    {
        // Iterates over a copy, so removing children during the loop cannot raise a
        // ConcurrentModificationException.
        List<MapPhysicalNode> childNodes = getChildNodes();
        for (MapPhysicalNode childNode : childNodes)
        {
            removeChildNode(childNode);
        }
    }

    /**
     * Determine whether this node is a "child" of the input.
     *
     * Checks whether the input is among the downstream nodes of this node.
     * This includes traversing the parent nodes, and
     * any nodes that reference them.
     *
     * @param downstreamNode
     * @return true if the input is downstream of this node
     */
    public boolean isChildOf(MapPhysicalNode downstreamNode) throws MapPhysicalException
    {
        List<MapPhysicalNode> downstreamNodes = getAllDownstreamNodes();
        return downstreamNodes.contains(downstreamNode);
    }


    /**
     * Returns a list of the parent node of this node and the
     * parent nodes of the nodes that reference this node.
     *
     * @return a List of downstream connected nodes, which is never null.
     */
    public List<MapPhysicalNode> getDownstreamConnectedNodes()
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        // Results are not deduplicated. Two referencing nodes with the same parent add that parent
        // twice.
        if (getParentNode() != null)
            result.add(getParentNode());

        List<MapPhysicalNode> referencingNodes = getReferencingNodes();
        for (MapPhysicalNode referencingNode : referencingNodes)
        {
            if (referencingNode.getParentNode() != null)
                result.add(referencingNode.getParentNode());
        }

        return result;
    }

    public MapPhysicalNode getTargetProjectorNode()
       throws MapComponentException
    {
        // Walks up the parents to the first projector that is not an input or output signature
        // node. If none qualifies, the top of the chain is returned, so the result is never null.
        if (getParentNode() == null)
        {
            // no target, make no assumption about returning a page
            return this;
        }
        else if(getParentNode().isProjectorNode() && !getParentNode().isInputSignatureNode() && !getParentNode().isOutputSignatureNode())
        {
            return getParentNode();
        }
        else
        {
            return getParentNode().getTargetProjectorNode();
        }
    }

    /**
     * Returns the list of all downstream nodes, this includes
     * nodes that reference this node for their value and nodes to which
     * this nodes's target belongs.
     *
     * @return A List of MapPhysicalNode's, which is never null.
     */
    public List<MapPhysicalNode> getAllDownstreamNodes() throws MapPhysicalException
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

        internalGetAllDownstreamNodes(this, result);

        return result;
    }

    public List<MapPhysicalNode> getDownstreamTargetNodes() throws MappingException
    {
        List<MapPhysicalNode> allDSNodes = getAllDownstreamNodes();
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        for(MapPhysicalNode dsNode: allDSNodes)
        {
            // Keeps only targets in this node's execution unit, which must not be null.
            if((getExecutionUnit().equals(dsNode.getExecutionUnit())) && (dsNode.isTargetNode()))
                result.add(dsNode);
        }
        return result;
    }

    public List<MapPhysicalNode> getDownstreamAPNodes() throws MappingException
    {
        List<MapPhysicalNode> allDSNodes = getAllDownstreamNodes();
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        for(MapPhysicalNode dsNode: allDSNodes)
        {
            if(dsNode.isAPNode())
                result.add(dsNode);
        }
        return result;
    }

    protected void internalGetAllDownstreamNodes(
        MapPhysicalNode node,
        List<MapPhysicalNode> result)
        throws MapPhysicalException
    {
        MapPhysicalNode parentNode = node.getParentNode();

        // end of graph reached for parent chain
        if (parentNode == null)
        {
            return;
        }

        // Every node reached so far is already in result, so finding the parent there means the
        // parent chain loops. It warns and stops this branch rather than recursing without end.
        if (result.contains(parentNode))
        {
            // The tree is malformed and we need to break out.
            // Issue a warning instead of an exception, and continue without attempting
            // to process the parent.
            addCachedIssue(new RootIssue (
                new MapPhysicalException("Circular dependency detected in physical graph."),
                    null, RootIssue.Level.WARNING));
            JAVA_LOGGER.warning("Circular dependency detected in physical graph.  May be a transient condition that will be corrected when the graph calculation is complete.");
            return;
        }

        // The parent is added before recursing, and result doubles as the visited set. Example:
        // A's parent is B and B's parent is C, so the chain gives [B, C]. If D references A and
        // D's parent is E, the referencing path is [A, E], and the merge below gives [B, C, A, E].
        result.add(parentNode);
        internalGetAllDownstreamNodes(parentNode, result);

        // collect the downstream paths of the nodes that reference this node
        List<List<MapPhysicalNode>> refNodePathResults = new ArrayList<List<MapPhysicalNode>>();
        List<MapPhysicalNode> referencingParents = node.getReferencingNodes();
        for (MapPhysicalNode refParent : referencingParents)
        {
            // Each referencing path starts with this node and uses its own list. The loop check
            // above therefore only sees nodes on that one path, and the node itself shows up in
            // the merged result only when something references it.
            List<MapPhysicalNode> refParentResult = new ArrayList<MapPhysicalNode>();
            refParentResult.add(node);

            internalGetAllDownstreamNodes(refParent, refParentResult);

            refNodePathResults.add(refParentResult);
        }

        // The merge keeps first-seen order and skips nodes already collected, so a node shared by
        // several paths is listed once.
        for (List<MapPhysicalNode> singleRefNodePathResult : refNodePathResults)
            for (MapPhysicalNode refPathNode : singleRefNodePathResult)
                if (!result.contains(refPathNode))
                    result.add(refPathNode);
    }

    /**
     * Internal use for phys node equivalent of Data Reference calculation.
     *
     * Returns all nodes that reference this node as their value.
     *
     * @return the referencing nodes, which is never null
     */
    public List<MapPhysicalNode> getReferencingNodes()
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

        // The physical design is reached through the owner, so a node without one fails fast.
        if(getOwner() == null)
        {
            throw new NullPointerException("Node owner is null.");

        }

        // Scans every node in the design. This runs for each referencing step of the downstream
        // walk.
        List<MapPhysicalNode> nodes = getPhysicalDesign().getPhysicalNodes();
        for(MapPhysicalNode node : nodes)
        {
            if(this.equals(node.getReferencedNode()))
            {
                result.add(node);
            }
        }

        return result;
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
      // A node seen before is skipped, so a cycle cannot loop forever.
      if (processedNodes.contains(node)) {
        continue;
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
          nodeComp = node.getSignatureOwnerHolderComponents().peek();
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
              upstreamComp = upstreamNode.getChildNodes().get(0).getLogicalComponent();
            }
            if (sourceGroup.contains(upstreamComp))
            {
              currentGroup.add(upstreamNode);
              processedNodeList.add(upstreamNode);
            }
            else if ((upstreamNode.isAPNode()) && (
              (inputPoint.equals(upstreamRefPoint)) || ((getChildNodes().get(0).isAPReferenceNode()) && (getChildNodes().get(0).getReferencedNode().equals(upstreamNode)))))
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
            MapPhysicalNode targetNode = getDownstreamTargetNodes().get(0);   // TAP Node is always connected to 1 writable datastore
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

    /**
     * Retrieves a map of source MapAttribute and list of tables/columns in this node which provides a feed to the
     * specified source attribute.<br>
     * In case of an AP node we return the content of its internal column map.<br>
     * In case of other nodes, we run through all upstream APs and for each AP, build a cross reference map<br>
     * a) we get the "real" map from the AP node internal map b) add in the attribute cross reference map the item i.e.
     * input signature attr; list of "real" AP mapping for that signature
     *
     * @return the map
     *
     * @throws MappingException     When there is a problem retrieving the map.
     * @throws AdapterException     When there is a problem retrieving the map.
     */
    public Map<MapAttribute, List<MapPhysicalColumn>> getCrossReferenceMap() throws MappingException,
                    AdapterException
    {
        // AP and TAP nodes answer from their own column map and never touch the upstream walk or
        // mCrossRefMapInitDone. The getPhysicalColumns() result is discarded; the call is made
        // only for its effect on this node before mColumnMap is returned.
        if (isAPNode())
        {

            getPhysicalColumns();
            return mColumnMap; // Return only internal column map for AP or TAP node
        }
        // For non-AP nodes the merged map is built once and then cached until
        // resetCrossReferenceMap() is called.
        if (mCrossRefMapInitDone)
        {
            return mColumnMap;
        }
        List<MapPhysicalNode> upstreamAPNodes = getUpstreamAPNodes();
        for (MapPhysicalNode apNode : upstreamAPNodes)
        {
            // Each upstream node here is an AP node, so this recursive call takes the AP branch
            // and hands back that node's internal column map. The cross reference map is therefore
            // the merge of the internal maps of all upstream AP nodes.
            putAllColumnMapItems(apNode.getCrossReferenceMap());
        }
        // The flag is set only after every upstream AP map has been merged. If one of them throws,
        // the flag stays false and the next call walks the upstream nodes again.
        mCrossRefMapInitDone = true;
        return mColumnMap;
    }

    /**
     * Resets the cross ref map, it will be rebuilt on next access.
     */
    public void resetCrossReferenceMap()
    {
        // The flag and the cached columns and maps are cleared, so the next build starts from
        // empty maps.
        mCrossRefMapInitDone = false;
        resetPhysicalColumns();
    }

    /**
     * Finds a physical column on this node by name.
     *
     * @return The column part.
     */
    public MapPhysicalColumn findPhysicalColumn(String physColumnName)
    {
            // This is a plain lookup in mColumnMapByName and returns null when there is no entry.
            // It does not build the cross reference map or the physical columns first, so it sees
            // only what has already been put into that map.
            return mColumnMapByName.get(physColumnName);
    }

    /**
     * Finds the physical column corresponding to this reference attribute/path specifier
     *
     * @return The column part.
     */
    public MapPhysicalColumn findPhysicalColumn(MapAttribute refAttr, MapPathSpecifier refPath)
                    throws MappingException
    {
        return getMatchingPhysicalColumn(refAttr, refPath);
    }

    /**
     * Retrieves the first physical expression matching the given owning attribute. <b>Important !</b> we check only the logical expression owning attribute.
     *
     * @param owningAttribute
     *                The logical attribute that the expression should match on
     * @return A MapPhysicalExpression.
     */
    public MapPhysicalExpression findPhysicalExpression(MapAttribute owningAttribute)
                throws MappingException, AdapterException
    {
        // Physical expressions are synchronized before the search.
        return findPhysicalExpression(owningAttribute, true);
    }
        
    /**
     * Retrieves the first physical expression matching the given owning attribute, optionally synchronizing
     * the physical expressions first.
     *
     * @param owningAttribute
     *                The logical attribute that the expression should match on
     * @param isSyncExpression
     *                Whether to call syncPhysicalExpressions before searching
     *
     * @return A MapPhysicalExpression.
     */
    public MapPhysicalExpression findPhysicalExpression(MapAttribute owningAttribute, boolean isSyncExpression)
                throws MappingException, AdapterException
    {
        // The search runs in list order and returns the first expression whose logical owning
        // attribute equals the argument, or null when none match.
        if (isSyncExpression)
        {
            syncPhysicalExpressions();
        }
        for (MapPhysicalExpression physExpr : mPhysicalExpressions)
        {
            MapAttribute physExprAttrOwner = physExpr.getRefLogicalExpression().getOwningAttribute();
            if (physExprAttrOwner != null && physExprAttrOwner.equals(owningAttribute))
                return physExpr;
        }
        return null;
    }

    /**
     * Retrieves the physical expressions matching the given owning attribute. <b>Important !</b> we check only the logical expression owning attribute.
     * However, there can be more than one physical expression matching the owning attribute (UPDATE stmt, INSERT stmt...)
     *
     * @param owningAttribute
     *                The logical attribute that the expression should match on
     * @return The list of matching MapPhysicalExpressions.
     */
    public List<MapPhysicalExpression> findPhysicalExpressions(MapAttribute owningAttribute)
                    throws MappingException, AdapterException
    {
        // Physical expressions are synchronized before the search.
        return findPhysicalExpressions(owningAttribute, true);
    }

    /**
     * Retrieves the physical expressions matching the given owning attribute, optionally synchronizing
     * the physical expressions first.
     *
     * @param owningAttribute
     *                The logical attribute that the expression should match on
     * @param isSyncExpression
     *                Whether to call syncPhysicalExpressions before searching
     * @return The list of matching MapPhysicalExpressions.
     */
    public List<MapPhysicalExpression> findPhysicalExpressions(MapAttribute owningAttribute, boolean isSyncExpression)
                    throws MappingException, AdapterException
    {
        List<MapPhysicalExpression> result = new ArrayList<MapPhysicalExpression>();
        if (isSyncExpression)
        {
            syncPhysicalExpressions();
        }

        for (MapPhysicalExpression physExpr : mPhysicalExpressions)
        {
            MapExpression logExpr = physExpr.getRefLogicalExpression();
            // Expressions with no logical expression are skipped. Several expressions can share
            // one owning attribute, so all matches are collected in list order.
            if(logExpr ==null)
                continue;
            MapAttribute physExprAttrOwner = logExpr.getOwningAttribute();
            if (physExprAttrOwner != null && physExprAttrOwner.equals(owningAttribute))
                result.add(physExpr);
        }
        return result;
    }

    /**
     * Returns an iterator on the current node and all recursive children
     *
     * @return The iterator
     */
    public Iterator<MapPhysicalNode> getTreeIterator()
    {
        List<MapPhysicalNode> resultList = getTreeNavigationList();
        return resultList.iterator();
    }

    /**
     * Returns the full list containing current node and all recursive children nodes (used for tree navigation etc)
     *
     * @return The list
     */
    public List<MapPhysicalNode> getTreeNavigationList()
    {
        List<MapPhysicalNode> resultList = new ArrayList<MapPhysicalNode>();
        buildTreeNavigationList(resultList);
        return resultList;
    }

    /**
     * This node is added first, then its direct children, then each child's own list in turn.
     */
    protected void buildTreeNavigationList(List<MapPhysicalNode> resultList)
    {
        resultList.add(this);
        resultList.addAll(mChildNodes);
        for (MapPhysicalNode childNode : mChildNodes)
        {
            childNode.buildTreeNavigationList(resultList);
        }
    }

    /**
     * Utility for accessing the deployment spec of the physical node.
     *
     * @return the deployment spec
     */
    public DeploymentSpec getDeploymentSpec()
    {
        return DeploymentSpec.getDeploymentSpec(getPhysicalDesign());
    }

    /**
     * Utility for accessing the physical design owning this node.
     *
     * @return the design
     */
    public MapPhysicalDesign getPhysicalDesign()
    {
        // The owner held in mOwner is the physical design; getOwner() reads the same holder.
        return (MapPhysicalDesign)this.getValueHolderValue(this.mOwner);
    }

    /**
     * Gets the value of this node's "executes on" hint from its associated logical component. If not relevant or null,
     * MapExpression.ExecuteOnLocation.NO_HINT is returned
     *
     * @return The execute on hint value
     */
    public MapExpression.ExecuteOnLocation getExecuteOnHint()
                    throws MappingException
    {
        // A node with no logical component reports NO_HINT.
        IMapComponent logicalComponent = getLogicalComponent();
        if (logicalComponent == null)
        {
            return MapExpression.ExecuteOnLocation.NO_HINT;
        }
        return logicalComponent.getExecuteOnHint();
    }

    /**
     * Moves this physical node to the specified execution unit.<br>
     *
     * @param exUnit
     *                THe Execution Unit to move the node to
     */
    public void moveNode(ExecutionUnit exUnit) throws MappingException, AdapterException
    {
        // The null issue list makes a technology mismatch throw a MappingException instead of
        // being collected.
        moveNode(exUnit, null);
    }
    
    /**
     * Moves this physical node to the specified execution unit.<br>
     *
     * @param exUnit
     *                the Execution Unit to move the node to
     * @param issues the list of issues to be updated with validation messages
     */
    public boolean moveNode(ExecutionUnit exUnit, List<RootIssue> issues) 
        throws MappingException, AdapterException
    {
        // The technology check runs before any move. With a null issue list a failure throws;
        // otherwise an ERROR issue is recorded and false is returned, and the node stays where it
        // is.
        if (!isValidNodeTechno(exUnit.getExecutionTechnology(), null))
        {
            String msgKey = "ExecUnitTechnoCannotSupportPhysicalNode";
            if (issues == null) 
            {
                throw new MappingException(msgKey, 
                    getName(), exUnit.getExecutionTechnology().getName(), exUnit.getName(), 
                    getPhysicalDesign().getMapping().getName());
            } else
            {
                RootIssue issue = new RootIssue(RootIssue.Level.ERROR, exUnit, msgKey,
                        getName(), exUnit.getExecutionTechnology().getName(),
                         exUnit.getName(), getPhysicalDesign().getMapping().getName());
                issues.add(issue);
                return false;
            }
        }
        // The result is whatever the execution unit reports for the add, so a false here also
        // means the node was not moved.
        return exUnit.addPhysicalNode(this, true, issues);
    }

    /**
     * Resets all physical expressions of this node (if they were substituted).
     *
     */
    public void resetPhysicalExpressions()
    {
        List<MapPhysicalExpression> physExprs = getAllPhysicalExpressions();
        for (MapPhysicalExpression physExpr : physExprs)
        {
            physExpr.restoreExpression();
        }
    }

    /**
     * Resets all physical expressions of this node which were pushed to target from another node of the
     * same EU
     */
    protected void internalResetPhysicalExpressions()
    {
        List<MapPhysicalExpression> physExprs = getAllPhysicalExpressions();
        for (MapPhysicalExpression physExpr : physExprs)
        {
            // Only expressions pushed between two nodes of the same execution unit are restored.
            // Pushes across units, or where the source node has no unit, are left substituted.
            if (physExpr.isPushed()
                            && physExpr.getPushedFrom() != null && physExpr.getPushToNode() != null)
            {
                ExecutionUnit fromUnit = physExpr.getPushedFrom().getExecutionUnit();
                ExecutionUnit toUnit = physExpr.getPushToNode().getExecutionUnit();
                if (fromUnit != null && fromUnit.equals(toUnit))
                {
                    physExpr.restoreExpression();
                }
            }
        }
    }

    /**
     * Unlike moveNode, this asks only the execution unit and does not run the node technology
     * check.
     */
    public boolean isMoveAllowed(ExecutionUnit exUnit, List<RootIssue> issues)
    {
        return exUnit.isAddPhysicalNodeAllowed(this, issues);
    }

    public boolean isFixedExecutionUnit()
    {
        return this.mIsFixedExecutionUnit;
    }

    public void setIsFixedExecutionUnit(boolean value)
    {
        this.mIsFixedExecutionUnit = value;
    }

    @Override
    public Object notifyPropertyChange(MapChangeEvent.EventTime time, String key, Property property, Object oldValue,
                    Object newValue) throws MappingException, AdapterException
    {
        // BEFORE events are ignored and null is returned for every event. Only an IS_FIXED change
        // triggers work, and it resyncs the whole physical design with the logical mapping before
        // listeners are notified.
        if (time == MapChangeEvent.EventTime.BEFORE)
        { 
            return null;
        }
        if (property.getName().equals("IS_FIXED"))
        {
            this.getPhysicalDesign().syncWithLogicalMapping();
            this.getPhysicalDesign().notifyPropertyChangeListeners(true);
        }
        return null;
    }

    public boolean isFixedByHint()
    {
        return this.mIsFixedByHint;
    }

    public void setIsFixedByHint(boolean value)
    {
        this.mIsFixedByHint = value;
    }

    public boolean isFixedByTechnology()
    {
        return this.mIsFixedByTechnology;
    }

    public void setIsFixedByTechnology(boolean value)
    {
        this.mIsFixedByTechnology = value;
    }

    @Override
    public IPropertyOwner getOwner()
    {
        return (IPropertyOwner)this.getValueHolderValue(this.mOwner);
    }

    public java.util.List<IOptionValue> getOptionValues(IKnowledgeModule.ProcessingType direction)
                    throws AdapterException
    {
        // If verification fails for any reason, including a missing component KM, the failure is
        // logged and an empty list is returned instead of throwing.
        ProcedureUsagePropertyManager manager = getProcedureUsageManager(direction);
        try
        {
            verifyProcedureUsageManager(direction);
        }
        catch (Exception ex)
        {
            JAVA_LOGGER.warning("Cannot retrieve options for node: " + ex.getMessage());
            return new ArrayList<IOptionValue>();
        }
        IKnowledgeModule compKM = getComponentKM(direction);
        if (compKM == null) return new ArrayList<IOptionValue>();
        return manager.getOptions(compKM);
    }
    
    public java.util.List<IOptionValue> getOptionValues(String direction)
                throws AdapterException, MappingException, GenerationException 
    {
        // Enum.valueOf needs the exact constant name (case-sensitive). An unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        return getOptionValues(IKnowledgeModule.ProcessingType.valueOf(direction));
    }

    /**
     * Makes sure that we are ready to access the node's procedure  and options. It
     * does so by looking at the procedure usage associated with the physical node for the given direction.
     * If it is not up-to-date with the assigned component KM, we update it.
     *
     * @param direction The processing direction (source or target) of the component KM
     * @throws MappingException
     * @throws AdapterException
     */
    protected void verifyProcedureUsageManager(IKnowledgeModule.ProcessingType direction) throws AdapterException,
                    MappingException
    {
        IKnowledgeModule compKM = getComponentKM(direction);
        // With no component KM for the direction, this throws rather than leaving the manager
        // unchanged.
        if (compKM == null)
            throw new MappingException("Cannot access component KM options for node: " + getName()
                            + ", no " + direction.toString() + " component KM set.");
        ProcedureUsagePropertyManager manager = getProcedureUsageManager(direction);
        IProcedure managerProc = manager.getProcedure();
        // The procedure is replaced only when the assigned KM differs from the manager's current
        // one, including when the manager has none yet. An unchanged KM keeps the existing usage
        // state.
        if (compKM.equals(managerProc))
        {
            return; // KM procedure matches, we have nothing to do !
        }
        manager.setProcedure(compKM);
    }

    /**
     * Makes sure that we are ready to access the node's procedure options. It does so by verifying the
     * procedure usage manager associated with the physical node. If it's not defined, we define it, if it exists but
     * is not up-to-date with the assigned CKM procedure, we also update it.
     *
     * @throws GenerationException
     * @throws AdapterException
     * @throws MappingException
     */
    protected void verifyCKMProcedureUsageManager() throws GenerationException, AdapterException,
                    MappingException
    {
        IKnowledgeModule compKM = getCheckKM();
        if (compKM == null)
            throw new GenerationException("Cannot access component KM options for node: "
                            + getName() + ", no component KM set.");
        IProcedure managerProc = mCKMProcedureUsageManager.getProcedure();
        // The procedure is reset only when the check KM differs from the one already held by the
        // CKM manager.
        if (compKM.equals(managerProc))
        {
            return; // KM procedure matches, we have nothing to do !
        }
        mCKMProcedureUsageManager.setProcedure(compKM);
    }
    
    protected ProcedureUsagePropertyManager getProcedureUsageManager(IKnowledgeModule.ProcessingType direction)
    {
        // Any direction other than SOURCE, null included, maps to the target manager. The CKM has
        // its own manager that this method never returns.
        if ( direction == IKnowledgeModule.ProcessingType.SOURCE )
        {
            return mSourceProcedureUsageManager;
        } else
        {
            return mTargetProcedureUsageManager;
        }
    }

    public IOptionValue getOptionValue(IKnowledgeModule.ProcessingType direction, String optionName)
            throws GenerationException, AdapterException, MappingException 
    {
        verifyProcedureUsageManager(direction);
        ProcedureUsagePropertyManager manager = getProcedureUsageManager(direction);
        return manager.getOptionValue(optionName);
    }

    public java.util.List<IOptionValue> getXKMOptionValues() throws AdapterException, MappingException, GenerationException 
    {
        if (!isXKMNode()) return new ArrayList<IOptionValue>();
        // XKM options go through the SOURCE procedure usage manager, which is synced to the SOURCE
        // component KM. Options are then read for the XKM itself. A non-XKM node gets an empty
        // list, while a missing XKM gets null.
        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.SOURCE);
        IKnowledgeModule compKM = getXKM();
        if (compKM == null) return null;
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.SOURCE).getOptions(compKM);
    }

    public IOptionValue getXKMOptionValue(String optionName) throws AdapterException, MappingException 
    {
        // Non-XKM nodes return null; option lookup uses the SOURCE manager.
        if (!isXKMNode()) return null;
        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.SOURCE);
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.SOURCE).getOptionValue(optionName);
    }
    /**
     * Gets the parent RMC, normally the parent RMC of the logical component
     * associated with this physical node.
     *
     * @return the parent RMC
     * @throws MapComponentException
     */
    public IMapRootContainer getMapRootContainer() throws MapComponentException
    {
        // Assumes the logical component is set; a null one throws here.
        return this.getLogicalComponent().getMapRootContainer();
    }

    /**
     * This method performs recursive tree validation, starting at the current node, then descending into children
     * recursively.
     *
     * @param result
     * @param debug
     * @return the validation result
     */
    public boolean validateTree(List<RootIssue> result, boolean debug)
    {

        boolean foundError = false;

        foundError = validate(result, debug);

        // The indent level is shared state for RootIssue, so every increment here must be matched
        // by the decrement below.
        RootIssue.incIndentLevel();

        // The recursion follows upstream connected nodes, not mChildNodes. Each level's issues are
        // indented one step deeper, and the error flags of all nodes are ORed together.
        List<MapPhysicalNode> childNodes = this.getUpstreamConnectedNodes();
        for (MapPhysicalNode childNode : childNodes)
        {
            foundError |= childNode.validateTree(result, debug);
        }

        RootIssue.decIndentLevel();
        return foundError;
    }

    @Override
    public boolean validate(List<RootIssue> result, boolean debug)
    {
        boolean foundError = false;

        // Debug mode only adds INFO entries describing the node and never changes foundError.
        if (debug)
        {
            // Trace node and optional linked logical component and adapter location (name, type, DSS, default context name)
            String assignedKMStr = "";
            // An XKM of type LKM is not listed as XKM here.
            IKnowledgeModule xkm = this.getXKM();
            if (xkm != null && xkm.getKMType() != IKnowledgeModule.KMType.LKM)
            {
                assignedKMStr += "XKM: " + xkm.getName();
            }
            IKnowledgeModule targetKM = this.getTargetComponentKM();
            if (targetKM != null)
            {
                if (targetKM.getKMType() == IKnowledgeModule.KMType.IKM)
                {
                    assignedKMStr += "IKM: ";
                }
                else
                {
                    assignedKMStr += "LKM: ";
                }
                assignedKMStr += targetKM.getName();
            }

            RootIssue info = new RootIssue(RootIssue.Level.INFO, "Physical Node '" + this.getName() + "', "
                            + "TYPE: " + this.getNodeTypeString() + ", "
                            + "Execution Unit: '"
                            + (this.internalGetEU() == null ? "null" : this.internalGetEU().getName())
                            + "', " + "parent node: '" + this.getParentNodeName() + "'");
            result.add(info);

            RootIssue.incIndentLevel();
            String refCPStr = "";
            // Any failure while describing the referenced connector point or component leaves
            // refCPStr empty, but the INFO line below is still added.
            try
            {
                MapConnectorPoint refCP = this.getLogicalConnectorPoint();
                if (refCP != null)
                {
                    refCPStr = "Referenced connector point: "
                                    + this.getLogicalConnectorPointName()
                                    + " ("
                                    + refCP.getOwningComponent().getComponentTypeName()
                                    + ")";
                }
                else
                {
                    IMapComponent refComp = this.getLogicalComponent();
                    String compTypeStr = "";
                    if (refComp != null)
                    {
                        compTypeStr = " (" + refComp.getComponentTypeName() + ")";
                    }
                    refCPStr = "Referenced component: "
                                    + this.getLogicalComponentName()
                                    + compTypeStr;
                }
            }
            catch (Exception e)
            {
                // do nothing
            }

            info = new RootIssue(RootIssue.Level.INFO, refCPStr);
            result.add(info);

            if (assignedKMStr.length() > 0)
            {
                info = new RootIssue(RootIssue.Level.INFO, assignedKMStr);
                result.add(info);
            }
            RootIssue.decIndentLevel();

            ILocation logicalLoc = null;
            String logicalLocName = null;
            try
            {
                logicalLoc = this.getLogicalLocation();
                logicalLocName = this.getLocationName();
            }
            catch (Exception ex)
            {
                result.add(new RootIssue(ex));
            }
            if (logicalLoc != null)
            {
                RootIssue.incIndentLevel();
                String logSchemaName = "";
                String contextName = "";
                try
                {
                    logSchemaName = logicalLocName;
                    contextName = this.getCurrentContextName();
                }
                catch (Exception ex)
                {
                    result.add(new RootIssue(ex));
                }
                info = new RootIssue(RootIssue.Level.INFO,
                                "Location Adapter: logical schema='" + logSchemaName
                                                + "', " + "default context='"
                                                + contextName + "'");
                result.add(info);
                RootIssue.decIndentLevel();

            }
            if (this.getReferencedNode() != null)
            {
                RootIssue.incIndentLevel();
                info = new RootIssue(RootIssue.Level.INFO, "References Physical Node: '"
                                + this.getReferencedNode().getName() + "'");
                result.add(info);
                RootIssue.decIndentLevel();
            }
            // The stage table line is skipped for TAP nodes and shows the name with a C$_ prefix.
            if (this.mStageTableName != null && ! this.isTAPNode())
            {
                RootIssue.incIndentLevel();
                info = new RootIssue(RootIssue.Level.INFO, "Stage Table Name: " + "'C$_" + this.getStageTableName()
                                + "'");
                result.add(info);
                RootIssue.decIndentLevel();
            }

        }

        // foundError is set only by validateProperties and the technology check. Expression
        // validation only appends issues, and exceptions from it become issues without marking an
        // error.
        RootIssue.incIndentLevel();
        foundError |= this.validateProperties(result, debug);
        RootIssue.decIndentLevel();

        List<MapPhysicalExpression> exprs = null;
        RootIssue.incIndentLevel();
        try
        {
            exprs = getTargetPhysicalExpressions();
            for (MapPhysicalExpression expr : exprs)
            {
                // Validate
                expr.validate(result, debug);
            }
        }
        catch (Exception ex)
        {
            result.add(new RootIssue(ex));
        }
        RootIssue.decIndentLevel();

        RootIssue.incIndentLevel();
        try
        {
            exprs = getPushedToExpressions();
            if (exprs.size() > 0)
            {
                for (MapPhysicalExpression expr : exprs)
                {
                    expr.validate(result, debug);
                }
            }
        }
        catch (Exception ex)
        {
            result.add(new RootIssue(ex));
        }
        RootIssue.decIndentLevel();

        try
        {

            // AP nodes skip the technology check. A failure marks foundError even though the issue
            // itself is logged at INFO level.
            if ( ! this.isAPNode() && ! this.isValidNodeTechno( this.getExecutionTechnology(), result ) )
            {
                foundError = true;
                result.add( new RootIssue(RootIssue.Level.INFO, this, "ExecUnitTechnoCannotSupportPhysicalNode",
                                   getName(), getExecutionTechnology().getName(),
                                                 getExecutionUnit().getName(),
                                                 getPhysicalDesign().getMapping().getName()) );
            }
        }
        catch (Exception ex)
        {
            result.add(new RootIssue(ex));
        }


        RootIssue.incIndentLevel();

        RootIssue.decIndentLevel();

        return foundError;
    }

    /**
     * Gets the UI display name for this component.
     *
     * @return The UI display name.
     */
    @Override
    public String getDisplayableTypeName()
    {
        return MappingUtils.getTranslatedString("Mapping_Physical_Node");
    }

    /**
     * This method is required by the IPropertyOwner interface.
     *
     * @return the internal id
     */
    @Override
    public Number getInstanceId()
    {
        // The internal id serves as the instance id.
        return this.getInternalId();
    }

    /**
     * Gets the stack of  Reusable Mapping Components (RMCs) (actually ISignatureOwnerHolder components) at the basis of this physical tree.<br>
     * Same as getSignatureOwnerHolderComponents.
     *
     * @return Root RMC Stack.
     * @throws AdapterException
     * @throws MappingException
     */
    public Stack getReusableMappingComponents() throws MappingException,
                    AdapterException
    {
        return getSignatureOwnerHolderComponents();
    }

    /**
     * Gets the stack of  Reusable Mapping Components (RMCs) (actually ISignatureOwnerHolder components) at the basis of this physical tree.
     * The stack comes from the contextual component tree node if one is set, otherwise it is reloaded.
     *
     * @return Root RMC Stack.
     * @throws AdapterException
     * @throws MappingException
     */
    public Stack<IMapSignatureOwnerHolder> getSignatureOwnerHolderComponents() throws MappingException, AdapterException
    {
        // The stack from the contextual component tree node is used only when that node and its
        // contextual component are both set; otherwise the stack is reloaded.
        if (this.mContextualComponentTreeNode != null
            && this.mContextualComponentTreeNode.getContextualComponent() != null)
        {
            return this.mContextualComponentTreeNode.getRMCStack();
        }
        return this.internalReloadRMCStack();
    }

    /**
     * Changes the contextual component links associated with this physical node.<br>
     *
     * @param ctxCompTreeNode: The new contextual component tree node linking to the new (or updated) contextual component tree info
     *
     */
    protected void setContextualComponentTreeNode(MapPhysicalDesign.ContextualComponentTreeNode ctxCompTreeNode)
        throws MappingException, AdapterException
    {
        mContextualComponentTreeNode = ctxCompTreeNode;
        // ctxCompTreeNode must not be null. Setting it also persists its RMC stack on this node.
        this.internalPersistRMCStack(ctxCompTreeNode.getRMCStack());
    }

    /**
     * Gets a string listing the stack of  Reusable Mapping Components (RMC) (actually ISignatureOwnerHolder components) at the basis of this physical tree.<br>
     * The string is taken from the contextual component associated with the physical node.
     *
     * @return String representation of Root RMC Stack, or an empty string if there is no contextual component.
     * @throws MappingException
     * @throws AdapterException
     */
    public String getSignatureOwnerHolderStackString() throws MappingException, AdapterException
    {
        ContextualComponent ctxComp = getContextualComponent();
        if (ctxComp == null)
            return "";
        return ctxComp.getRMCStackString();
    }

    /**
     * Gets the stack of  Reusable Mapping Components (RMCs) (actually ISignatureOwnerHolder components) at the basis of this physical tree.<br>
     * The stack is taken from the contextual component
     *
     * @return The RMC stack
     * @throws MappingException
     * @throws AdapterException
     */
    public Stack<IMapSignatureOwnerHolder> getSignatureOwnerHolderStack() throws MappingException, AdapterException
    {
        ContextualComponent ctxComp = getContextualComponent();
        if (ctxComp == null) return null;
        return ctxComp.getSignatureOwnerHolderStack();
    }

    /**
     * Same as getSignatureOwnerHolderStack.
     *
     * @return the Stack
     *
     * @throws MappingException
     * @throws AdapterException
     */
    public Stack getRMCStack() throws MappingException, AdapterException
    {
        return getSignatureOwnerHolderStack();
    }

    /**
     * Gets the top "active" Signature Owner Holder on the Root RMC Stack
     *
     * @return The ISignatureOwnerHolder that is at the top of the ROOT RMC stack.
     * @throws AdapterException
     * @throws MappingException
     */
    public IMapSignatureOwnerHolder getSignatureOwnerHolder() throws AdapterException, MappingException
    {
        // A null or empty stack yields null. Each of the three calls goes through
        // getSignatureOwnerHolderComponents again, which may reload the stack when no contextual
        // component is set.
        if (this.getSignatureOwnerHolderComponents() == null
            || this.getSignatureOwnerHolderComponents().size() == 0)
        {
            return null;
        }
        return this.getSignatureOwnerHolderComponents().peek();
    }

    /**
     * Gets the top "active" RMC on the Root RMC Stack (if it happens to be an RMC). If it's not an RMC, returns null.
     *
     * @return The ReusableMappingComponent that is at the top of the ROOT RMC stack.
     * @throws AdapterException
     * @throws MappingException
     */
    public ReusableMappingComponent getReusableMappingComponent() throws AdapterException, MappingException
    {
        IMapSignatureOwnerHolder soh = this.getSignatureOwnerHolder();
        // A null holder fails the instanceof test, so null is returned.
        if (soh instanceof ReusableMappingComponent)
            return (ReusableMappingComponent)soh;
        else
            return null;
    }
    
    /**
     * Retrieves the connector point holding this node's output signature within this node's active RMC
     *
     * @return The connector point, or null if not found
     * @throws AdapterException
     * @throws MappingException
     */
    public MapConnectorPoint getSignatureOwnerHolderConnectorPoint() throws AdapterException, MappingException
    {
        // The logical component must not be null. The cast below relies on this OUTPUTSIGNATURE
        // type check, and every other component type yields null.
        if ((getLogicalComponent().isOfType("OUTPUTSIGNATURE")))
        {
            OutputSignature osComp = (OutputSignature)getLogicalComponent();
            IMapSignatureOwnerHolder rmc = getSignatureOwnerHolder();
            if (rmc != null)
            {
                return rmc.findConnectorPointForSignature(osComp);
            }
        }
        return null;
    }

    /**
     * Get the connector point on this node's RMC that holds this signature. The method assumes that this node's logical component is a signature.
     * Otherwise, returns null.
     *
     * @return The connector point owning this signature, or null if not found
     *
     * @throws AdapterException
     * @throws MappingException
     */
    public MapConnectorPoint getRMCConnectorPoint() throws AdapterException, MappingException
    {
        return getSignatureOwnerHolderConnectorPoint();
    }

    /**
     * Retrieves the live attribute corresponding to this signature in this node's  RMC
     *
     * @param signatureAttr The signature attribute to resolve
     * @return The attribute
     *
     * @throws AdapterException
     * @throws MappingException
     */
    public MapAttribute getSignatureOwnerHolderAttribute(MapAttribute signatureAttr) throws AdapterException, MappingException
    {
        // Only OUTPUTSIGNATURE components are resolved; any other type, or a missing holder,
        // returns null.
        if ((getLogicalComponent().isOfType("OUTPUTSIGNATURE")))
        {
            OutputSignature osComp = (OutputSignature)this.getLogicalComponent();
            IMapSignatureOwnerHolder rmc = this.getSignatureOwnerHolder();
            if (rmc != null)
            {
                return  rmc.findComponentAttributeForSignatureAttribute(signatureAttr);
            }
        }
        return null;
    }

    /**
     * Retrieves whether this node is an IKM node, the concept we use is : <br>
     * - target node => IKM node<br>
     * - data storage node that is neither a SOURCE node nor an AP node => IKM node<br>
     * - any other node is not an IKM node
     *
     * @return whether this node is an IKM node
     *
     * @throws AdapterException
     * @throws MappingException
     */
    public boolean isIKMNode() throws MappingException, AdapterException
    {
        // A target node is always an IKM node. A data storage node is one only when it is neither
        // a source nor an AP node.
        if (this.isTargetNode() ||
                        (this.isDataStorageNode() && (!this.isSourceNode() && !this.isAPNode())))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    static 
    {
      try
      {
        // If this component type cannot be created, the JVM exits while the class is loading.
        APComponentType = new MapComponentType(false, "AP", "APComponentType", "AP", null, IMapComponent.ComponentCategory.PROJECTOR);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        System.exit(1);
      }
      // Template properties are shown only when enabled through the environment
      String showTemplatePropStr = System.getenv("ODI_SHOW_TEMPLATE_PROPERTIES");
      // Only the value "true", in any case, enables template properties. Any other value, or no
      // variable at all, leaves them hidden.
      if (showTemplatePropStr != null)
      {
        mShowTemplateProperties = "true".equalsIgnoreCase(showTemplatePropStr);
      }
    }

    /**
     * Indicates if this physical node is a LKM node or not. Returns true if
     * this node is an AP node, otherwise returns false.
     * 
     * @return true if the node is a LKM node.
     * 
     * @throws MappingException
     */
    public boolean isLKMNode() throws MappingException
    {
      // LKM nodes are exactly AP nodes.
      if (isAPNode())
      {
        return true;
      }
      return false;
    }

    /**
     * Returns the name of the IKM currently used by this node.
     * 
     * @return The name of the IKM used by this node
     * @throws AdapterException 
     */
    public String getIKMName() throws AdapterException
    {
      // Both IKM and LKM accessors read the target component KM. Each returns null when that KM is
      // of the other type.
      IKnowledgeModule km = getTargetComponentKM();
      if (km != null)
      {
        if (km.getKMType() == IKnowledgeModule.KMType.IKM)
        {
          return km.getName();
        }
      }
      return null;
    }

    /**
     * Returns the IKM currently used by this node.
     * 
     * @return The IKM used by this node
     * @throws AdapterException 
     */
    public IKnowledgeModule getIKM() throws AdapterException
    {
      IKnowledgeModule km = getTargetComponentKM();
      if (km != null)
      {
        if (km.getKMType() == IKnowledgeModule.KMType.IKM)
        {
          return km;
        }
      }
      return null;
    }

    /**
     * Returns the name of the LKM currently used by this node.
     * 
     * @return The name of the LKM used by this node
     * @throws AdapterException 
     */
    public String getLKMName() throws AdapterException
    {
      IKnowledgeModule km = getTargetComponentKM();
      if (km != null)
      {
        if (km.getKMType() == IKnowledgeModule.KMType.LKM)
        {
          return km.getName();
        }
      }
      return null;
    }

    /**
     * Returns the LKM currently used by this node.
     * 
     * @return The LKM used by this node
     * @throws AdapterException 
     */
    public IKnowledgeModule getLKM() throws AdapterException
    {
      IKnowledgeModule km = getTargetComponentKM();
      if (km != null)
      {
        if (km.getKMType() == IKnowledgeModule.KMType.LKM)
        {
          return km;
        }
      }
      return null;
    }

    /**
     * Set an IKM physical property for this node given the IKM name
     * 
     * @param name
     *          Name of the IKM
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setIKMByName(String name) throws MappingException, AdapterException
    {
      // This returns silently for non-IKM nodes, whereas setIKM throws. Output signature nodes are
      // accepted by setIKM but not here.
      if (!isIKMNode())
      {
        return;
      }

      setKMByName(name, IKnowledgeModule.KMType.IKM, IKnowledgeModule.ProcessingType.TARGET);
    }

    /**
     * Set an LKM physical property for this node given the LKM name. If the LKM
     * is not found nothing is set.
     * 
     * @param name
     *          Name of the LKM
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setLKMByName(String name) throws MappingException, AdapterException
    {
      if (!isLKMNode())
      {
        return;
      }
      setKMByName(name, IKnowledgeModule.KMType.LKM, IKnowledgeModule.ProcessingType.TARGET);
    }

    public boolean isOutputSignatureNode() throws MapComponentException
    {
      IMapComponent logComp = getLogicalComponent();
      if (logComp != null)
      {
        if (logComp.isOfType("OUTPUTSIGNATURE"))
        {
          return true;
        }
      }
      return false;
    }

    public boolean isInputSignatureNode() throws MapComponentException
    {
      IMapComponent logComp = getLogicalComponent();
      if (logComp != null)
      {
        if (logComp.isOfType("INPUTSIGNATURE"))
        {
          return true;
        }
      }
      return false;
    }

    public boolean isDerivedSubSelectNode() throws MappingException, AdapterException
    {
      if (!this.isOutputSignatureNode())
      {
        return false;
      }
      OutputSignature os = (OutputSignature) getLogicalComponent().getDelegate(); //NOPMD
      IMapSignatureOwnerHolder rmc = getSignatureOwnerHolder();
      if (rmc instanceof ReusableMappingComponent)
      {
        return ((ReusableMappingComponent)rmc).isSubSelect();
      }
      return false;
    }

    /**
     * Set's on this node physical settings an IKM. Cannot be invoked if the
     * node's logical component is not compatible with an IKM
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setIKM() throws MappingException, AdapterException
    {
      // Output signature nodes accept an IKM even when they are not IKM nodes.
      if (!isIKMNode() && !isOutputSignatureNode())
        throw new MapPhysicalException("Cannot set IKM for node: " + this.getName());
      setTargetComponentKM();
    }

    /**
     * Set's on this node physical settings an IKM. Cannot be invoked if the
     * node's logical component is not compatible with an IKM
     * 
     * @param ikm
     *          IKM to be set
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setIKM(IKnowledgeModule ikm) throws MappingException, AdapterException
    {
      if (!isIKMNode() && !isOutputSignatureNode())
        throw new MapPhysicalException("Cannot set IKM for node: " + this.getName());
      setTargetComponentKM(ikm);
    }

    /**
     * Set's on this node physical settings an LKM. Cannot be invoked if the
     * node's logical component is not compatible with an LKM
     * 
     * @param lkm
     *          LKM to be set
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setLKM(IKnowledgeModule lkm) throws MappingException, AdapterException
    {
      // Only AP nodes can take an LKM.
      if (!isLKMNode())
      {
        throw new MapPhysicalException("Cannot set LKM for node: " + this.getName());
      }
      setTargetComponentKM(lkm);
    }

    public void setKMByName(String name, IKnowledgeModule.KMType kmType, IKnowledgeModule.ProcessingType direction) throws MappingException, AdapterException
    {
      // The project KM is looked up by its qualified name: project code P1 and name X give P1."X".
      // Only when that fails is a global KM of kmType searched by name.
      IKnowledgeModule km = (IKnowledgeModule) getAdapter().findModelObject(IKnowledgeModule.class.getName(), null,
        getMapRootContainer().getProject().getCode() + ".\"" + name + "\"");
      if (km == null)
      {
        // Lookup any global KM
        IGlobalObjectHelper globalObjHelper = getAdapter().getGlobalObjectHelper();
        km = globalObjHelper.findKM(kmType, name);
      }
      if (km != null)
      {
        // Any direction other than TARGET, including null, sets the SOURCE KM.
        if (direction == IKnowledgeModule.ProcessingType.TARGET)
        {
          setComponentKM(IKnowledgeModule.ProcessingType.TARGET, km);
        }
        else
        {
          setComponentKM(IKnowledgeModule.ProcessingType.SOURCE, km);
        }
      }
    }

    private void checkAPNode() throws MappingException, MapComponentException
    {
      // This throws unless the node is an AP node.
      if (!isAPNode())
      {
        throw new MappingException("This component is not a datastore component");
      }
    }

    /**
     * Invokes a method through its name. Uses Java reflection.
     * 
     * @param methodName 
     *        The name of the method to call.
     * @param args
     *        The methods parameters.
     * 
     * @return The result of the method invocation (null for a void method)
     * 
     * @throws PropertyException - If the invocation fails because of a MappingException
     */
    @Override
    public Object invokeMethod(String methodName, Object... args) throws PropertyException
    {
      Object resultObj = null;
      boolean isMethodInvoked = false;
      try
      {
        resultObj = super.invokeMethod(methodName, true, args);
        isMethodInvoked = true;
      }
      catch (PropertyException ex)
      {
        // Ok, we'll look into the logical component, but only for non-MappingExceptions
        Throwable cause = ex.getCause();
        // Only a MappingException anywhere in the cause chain stops the fallback. Any other
        // failure of the node's own method lets the call be retried on the logical component's
        // property owner.
        while (cause != null)
        {
          if (cause instanceof MappingException)
          {
            throw ex;
          }
          cause = cause.getCause();
        }
      }

      // AP nodes are not looked up in the logical component
      try
      {
        // A successful call on the node, or any call on an AP node, returns here. AP nodes are
        // never looked up in the logical component, so a failed call on them returns null.
        if (isMethodInvoked || isAPNode())
        {
          return resultObj;
        }
        // Invoke on the physical node, then check if exists as a Property Owner
        // method in the logical component
        IMapComponent icomponent = getLogicalComponent();

        MapComponent component = icomponent == null ? null : icomponent.getConcreteComponent();  
  
        if (component == null)
        {
          return resultObj;
        }
        try
        {
          // Get access to the core propety owner object
          Object corePropertyOwner = component.getPropertyMetadataOwner();
          Class[] paramTypes = null;
          Class[] paramTypesWithNode = new Class[]
          { MapPhysicalNode.class };
          Object[] argsWithNode = new Object[]
          { this };
          Object[] actualArgs = new Class[]
          {};
          paramTypesWithNode[0] = MapPhysicalNode.class;
          if (args != null)
          {
            paramTypes = new Class[args.length];
            paramTypesWithNode = new Class[args.length + 1];
            paramTypesWithNode[0] = MapPhysicalNode.class;
            argsWithNode = new Object[args.length + 1];
            argsWithNode[0] = this;
            int i = 0;
            for (Object arg : args)
            {
              // A null element in args makes getClass throw. That lands in the warning catch
              // below, and the method returns null.
              paramTypes[i] = arg.getClass();
              paramTypesWithNode[i + 1] = arg.getClass();
              argsWithNode[i + 1] = arg;
              i++;
            }
          }
          // determine the getter/setter

          Method fieldGetter;
          try
          {
            // Lookup order: first a method that takes this node as an extra leading argument, then
            // one without it. getMethod finds public methods including inherited ones, while
            // getDeclaredMethod finds any method declared on that class only. Parameter types are
            // the exact runtime classes of the arguments, so a method declared with a supertype or
            // primitive parameter is not matched.
            fieldGetter = corePropertyOwner.getClass().getMethod(methodName, paramTypesWithNode);
            actualArgs = argsWithNode;
          }
          catch (NoSuchMethodException ex)
          {
            try
            {
              fieldGetter = corePropertyOwner.getClass().getDeclaredMethod(methodName, paramTypesWithNode);
              actualArgs = argsWithNode;
            }
            catch (NoSuchMethodException ex2)
            {
              try
              {
                fieldGetter = corePropertyOwner.getClass().getMethod(methodName, paramTypes);
              }
              catch (NoSuchMethodException ex3)
              {
                fieldGetter = corePropertyOwner.getClass().getDeclaredMethod(methodName, paramTypes);
              }
              actualArgs = args;
            }
          }
          // This is needed so that non-public methods found through getDeclaredMethod can be
          // invoked.
          fieldGetter.setAccessible(true);
          resultObj = fieldGetter.invoke(corePropertyOwner, actualArgs);
        }
        catch (Exception ex)
        {
          // When the fallback fails, resultObj is still null because the first invocation also
          // failed. The caller gets null instead of an exception.
          JAVA_LOGGER.warning("Cannot invoke method " + methodName + " on PropertyOwner object: " + getClass().getName());
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

      return resultObj;
    }

    public String getTemporaryIndexPropetyValue(String name) throws MappingException, AdapterException
    {
      return mTemporaryIndexManager.getTemporaryIndexPropetyValue(name);
    }


    public void setTemporaryIndexPropertyValue(String name, String indexTypeCode) throws MappingException, AdapterException
    {
      mTemporaryIndexManager.setTemporaryIndexPropertyValue(name, indexTypeCode);
    }


    public List<Property> internalGetTemporaryIndexProperties() throws PropertyException
    {
      return mTemporaryIndexManager.internalGetTemporaryIndexProperties();
    }


    public List<MapPhysicalNode> getInScopeUpstreamPAPAndDatastoreNodes() throws MappingException
    {
      List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
      List<MapPhysicalNode> upstreamNodes = getInScopeNodes();
      

      // Only PAP and data storage nodes are kept, and only when they are in the same execution
      // unit instance as this node.
      for (MapPhysicalNode node : upstreamNodes)
      {
        if (!node.isPAPNode() && !node.isDataStorageNode())
        {
          continue;
        }
        if (this.getExecutionUnit() != node.getExecutionUnit())
        {
          continue;
        }
        result.add(node);
      }
      return result;
    }

    /* Only join and lookup nodes collect upstream nodes; those not used by the join condition are dropped */
    public List<MapPhysicalNode>getUpstreamPAPAndDatastoreNodesForJoinTempIndex() throws MappingException,  AdapterException
    {
      List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
      IMapComponent refComponent = this.getLogicalComponent();
      
      // Only join and lookup nodes collect upstream nodes; for any other component the result
      // stays empty.
      if(refComponent.isOfType("JOIN")||refComponent.isOfType("LOOKUP"))
        this.internalGetUpstreamPAPAndDatastoreNodesForJoinTempIndex(result);
      
      // The loop below removes from result, so it iterates over this copy to avoid a
      // ConcurrentModificationException on the list being changed.
      List<MapPhysicalNode> tempNodes = new ArrayList<MapPhysicalNode>();   
      tempNodes.addAll(result);
      IMapComponent owner = this.getLogicalComponent().getDelegate();
      // Filtering by the join condition applies only when the delegate is a JoinComponent. For a
      // LOOKUP, every collected node is kept.
      if (owner instanceof JoinComponent)  
      {
        JoinComponent ownerJoin = (JoinComponent)this.getLogicalComponent().getDelegate();
        List<MapExpressionXRef> crossRefList = ownerJoin.getJoinCondition().getCrossReferences();
        for(MapPhysicalNode node:tempNodes)
        {
          boolean found = false;
          // An AP node is kept when the owning component of any of its physical columns'
          // referenced attributes is the owner of an attribute used in the join condition.
          if(node.isAPNode())
          {
            for (MapPhysicalColumn physicalCol : node.getPhysicalColumns())
            {
              IMapComponent logicalComp = physicalCol.getReferencedAttribute().getOwningComponent();
              for (MapExpressionXRef crossRef : crossRefList)
              {
                
                if (crossRef.getReferencedAttribute() != null && logicalComp.getDelegate().equals(crossRef.getReferencedAttribute().getOwningComponent()))
                {
                  found = true;
                  break;
                }
              }
              if(found)
                break;
            }
          }
          else
          {
            for (MapExpressionXRef crossRef : crossRefList)
            {
              if (crossRef.getReferencedAttribute() != null)
              {
                // Other nodes are matched against the referenced attribute itself and every
                // attribute it resolves to through the current signature owner holder stack.
                List<MapAttribute> refAttrs = crossRef.getReferencedAttribute().getReferences(this.getSignatureOwnerHolderStack(), false);
                refAttrs.add(crossRef.getReferencedAttribute());
                for (MapAttribute refAttr : refAttrs)
                {
                  if (node.getLogicalComponent().getConcreteComponent().equals(refAttr.getOwningComponent()))
                  {
                    found = true;
                    break;
                  }
                }
              }
            }
          }
          if(!found)
              result.remove(node);            
        }
      }
      return result;
    }    

    void internalGetUpstreamPAPAndDatastoreNodesForJoinTempIndex(List<MapPhysicalNode> result) throws MappingException
    {
      IMapComponent refComponent = this.getLogicalComponent();
      // Recursion stops at AP nodes, at nodes without a logical component, and at projector nodes.
      // Input and output signature projectors are still traversed.
      if (!isAPNode() && refComponent != null && !(isProjectorNode() && !refComponent.isOfType("INPUTSIGNATURE") && !refComponent.isOfType("OUTPUTSIGNATURE")))
      {
        List<MapPhysicalNode> upstreamNodes = this.getUpstreamConnectedNodes();

        for (MapPhysicalNode node : upstreamNodes)
        {
          if ((node.isPAPNode() || node.isDataStorageNode()) && this.getExecutionUnit() == node.getExecutionUnit())
          {
            result.add(node);
          }
          // The walk continues through every upstream node, whether or not it was added. A node
          // reachable on two paths is added twice.
          node.internalGetUpstreamPAPAndDatastoreNodesForJoinTempIndex(result);
        }
      }
    }

    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException, AdapterException
    {
      boolean result = true;
      // The &= keeps evaluating every check, so the logical component always adds its issues even
      // when a later check fails.
      result &= getLogicalComponent().isValidForTechnology(techno, issues);
      ILocation loc = this.getLogicalLocation();

      // A null or generic technology skips the location check. A node without a logical location
      // also passes it.
      if (techno != null && !techno.isGeneric())
      {
        if (loc != null)
        {
          result &= loc.getTechnology().equals(techno);
        }
      }

      return result;
    }

    /**
     * Verifies that the currently assgined KM is correct for this node.
     * If not selects the default KM
     * 
     * @param km
     *        The KM currently assigned
     * @throws AdapterException 
     */
    public IKnowledgeModule verifyComponentKM(IKnowledgeModule km, IKnowledgeModule.ProcessingType direction) throws AdapterException
    {
      IKnowledgeModule result = km;
      AdapterBase odiAdapter = this.getAdapter();
      if (odiAdapter == null)
      {
        return result;
      }
      IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
      boolean isMatchingKM = globalObjectHelper.isMatchingKM(this, km, direction, true);
      // A null KM, or one that does not match this node and direction, is replaced by the default
      // KM. If no default exists, the original KM, which may be null, is returned unchanged.
      if (km == null || !isMatchingKM)
      {
        IKnowledgeModule newKM = globalObjectHelper.findDefaultKM(this, null, direction);
        if (newKM != null)
        {
          result = newKM;
          ProcedureUsagePropertyManager manager = getProcedureUsageManager(direction);
          // SOURCE writes the extract KM reference and marks it as the default XKM. Any other
          // direction writes the target KM reference.
          if (direction == IKnowledgeModule.ProcessingType.SOURCE)
          {
            this.getRootContainer().setReferenceValue(this, "mExtractComponentKM", getPhysicalDesign().getMapping().getReference(newKM));
            this.setIsDefaultXKM(true);
            if (km != null)
            {
              JAVA_LOGGER.warning("Attempt to set extract KM for " + this.getFullName() + "to " + km.getName() + " failed, will set default KM instead: " + newKM.getName());
            }
          }
          else
          {
            this.getRootContainer().setReferenceValue(this, "mTargetComponentKM", getPhysicalDesign().getMapping().getReference(newKM));
            this.setIsDefaultTargetComponentKM(true);
            if (km != null)
            {
              JAVA_LOGGER.warning("Attempt to set target KM for " + this.getFullName() + "to " + km.getName() + " failed, will set default KM instead: " + newKM.getName());
            }
            else
            {
              JAVA_LOGGER.warning("Target KM for " + this.getFullName() + " has been set to " + newKM.getName());
            }
          }
          // Option values are carried from the old KM to the new one only when there was an old
          // KM. A MappingException there is printed, and the new KM stays set.
          if (km != null)
          {
            try
            {
              manager.setProcedure(km, newKM, true);
            }
            catch (MappingException ex)
            {
              ex.printStackTrace();
            }
          }
        }
      }
      return result;
    }

    public IKnowledgeModule verifyCheckKM(IKnowledgeModule km) throws AdapterException
    {
      IKnowledgeModule result = km;
      // Unlike verifyComponentKM, a null check KM is returned as is and no default is chosen.
      if (km == null)
      {
        return result;
      }
      AdapterBase odiAdapter = this.getAdapter();
      if (odiAdapter == null)
      {
        return result;
      }
      IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
      List<IKnowledgeModule> matchingKms = globalObjectHelper.findMatchingCheckKMs(this);
      // A null list of matching check KMs means no verification is done.
      if (matchingKms != null)
      {
        if (!matchingKms.contains(km))
        {
          // If no default CKM exists, this returns null and leaves the stored check KM reference
          // unchanged.
          result = globalObjectHelper.findDefaultKM(this, IKnowledgeModule.KMType.CKM, null);
          if (result != null)
          {
            this.getRootContainer().setReferenceValue(this, "mCheckComponentKM", getPhysicalDesign().getMapping().getReference(result));
            try
            {
              // Failures while carrying over option values are ignored; the new CKM reference is
              // already stored.
              mCKMProcedureUsageManager.setProcedure(km, result, true);
            }
            catch (MappingException ex)
            {
            }
          }
        }
      }
      return result;
    }

    protected void deleteReferencesTo(IMapComponent comp)
    {
      MapComponent refLogComp = internalGetRefLogicalComponent();
      if (refLogComp != null)
      {
        // A reference to the deleted component is cleared in three places: the logical component
        // holder, the signature owner holder names, and the external component reference.
        if (refLogComp.equals(comp))
        {
          mRefLogicalComponent.setValue(null);
        }
      }

      // Check if we reference the component as the signature owner holder

      try
      {
        IMapSignatureOwnerHolder ec = getSignatureOwnerHolder();
        if (ec != null)
        {
          // Clearing both names drops the link to the deleted signature owner holder. Lookup
          // failures are ignored so the remaining references are still cleared.
          if (ec.equals(comp))
          {
            mRefLogicalComponentName = null;
            mRefLogicalCPName = null;
          }
        }
      }
      catch (AdapterException e)
      {// NOPMD
      }
      catch (MappingException e)
      {// NOPMD
      }
      // Check if is external component ref
      MapReference extCompRef = getExternalComponentReference();
      if (extCompRef != null)
      {
        try
        {
          IModelObject refObj = extCompRef.getReferencedObject();
          if (refObj != null && refObj instanceof MapComponent)
          {
            if (comp.equals(refObj))
            {
              getRootContainer().setReferenceValue(this, "mExternalComponentRef", null);
            }
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }

    protected void deleteReferencesTo(MapConnectorPoint point)
    {
      MapConnectorPoint refCP = internalGetRefCP();
      if (refCP != null)
      {
        // Clears the connector point holder and any external reference pointing to the deleted
        // point.
        if (refCP.equals(point))
        {
          mRefConnectorPoint.setValue(null);
        }
      }
      // Check if is external component ref
      MapReference extCompRef = getExternalComponentReference();
      if (extCompRef != null)
      {
        try
        {
          IModelObject refObj = extCompRef.getReferencedObject();
          if (refObj != null && refObj instanceof MapConnectorPoint)
          {
            if (point.equals(refObj))
            {
              getRootContainer().setReferenceValue(this, "mExternalComponentRef", null);
            }
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }

    protected void deleteReferencesTo(MapExpression expr)
    {
      // Removes the physical expression that corresponds to the deleted logical expression, if
      // there is one.
      MapPhysicalExpression physExpr = this.findPhysicalExpression(expr);
      if (physExpr != null)
      {
        this.removePhysicalExpression(physExpr);
      }
    }

    public List<MapRootContainer.MappingChange> syncReferences()
    {
      // Always returns a new, empty list of changes.
      return new ArrayList<MapRootContainer.MappingChange>();
    }

    @Override
    public IPropertyDefinitionOwner getPropertyDefinitionOwner()
    {
      // AP nodes and nodes without a logical component have no property definition owner. Lookup
      // errors are logged and also give null.
      if (this.isAPNode())
      {
        return null;
      }
      try
      {
        IMapComponent owningComponent = this.getLogicalComponent();
        if (owningComponent == null)
        {
          return null;
        }
        return owningComponent.getComponentType();
      }
      catch (Exception ex)
      {
        OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
      }
      return null;
    }

    @Override
    public String toString()
    {
      String result = this.getClass().getSimpleName() + " " + this.getName() + "[" + this.getInternalId() + "]";
      if (this.isAPNode())
      {
        result += "(AP)";
      }
      MapConnectorPoint cp = this.getLogicalConnectorPoint();
      if (cp != null)
      {
        result += " CP:" + cp.toString();
      }
      // Failures while describing the component are swallowed, so toString never throws from this
      // part.
      try
      {
        IMapComponent comp = getLogicalComponent();
        if (comp != null)
        {
          result += " Component:" + comp.toString();
        }
        if (mContextualComponentTreeNode != null)
          result += "rmcStack:" + mContextualComponentTreeNode.getContextualComponent().getRMCStackString();
      }
      catch (Exception ex)
      {
      }
      return result;
    }

    /* Utility methods for persisting/reloading the RMCStack at which that node is 
     * located in the context of the mapping being generated.
     */

    public RMCStackPropertyManager rmcStackPropMgr = null;

    protected void initRMCStackPropertyManager() throws MappingException
    {
      // The manager is created on first use and reused afterwards.
      if (rmcStackPropMgr == null)
      {
        rmcStackPropMgr = new RMCStackPropertyManager(this);
      }
    }

    protected void internalPersistRMCStack(Stack<IMapSignatureOwnerHolder> rmcStack) throws MappingException
    {
      // A null stack is ignored, and any stack already stored is kept.
      if (rmcStack == null)
        return;
      initRMCStackPropertyManager();
      rmcStackPropMgr.setRMCStack(rmcStack);
    }

    protected Stack<IMapSignatureOwnerHolder> internalReloadRMCStack() throws MappingException
    {
      initRMCStackPropertyManager();
      return rmcStackPropMgr.getRMCStack();
    }

  /**
   * Keeps a node's RMC stack in its hidden RMC_STACK property. The first element is stored in
   * mRefLogicalComponent, and each later one in a child property RMC_STACK_n.
   */
  public static class RMCStackPropertyManager {

    MapPhysicalNode mNode;

    Property mRMCStackProperty = null;

    Stack<IMapSignatureOwnerHolder> mCachedRMCStack = null;

    RMCStackPropertyManager(MapPhysicalNode node) throws MappingException {
      this.mNode = node;
    }

    /**
     * Reuses an existing RMC_STACK property before creating one, so a node never ends up with two.
     */
    public void initRMCStackProperty() throws MappingException {
      if (this.mRMCStackProperty == null) {
        if (this.mNode.isPropertyDefined("RMC_STACK")) {
          this.mRMCStackProperty = this.mNode.getProperty("RMC_STACK");
        }
        if (this.mRMCStackProperty == null) {
          this.mRMCStackProperty =
              this.mNode.createProperty(PropertyDefinition.PropertyType.STRING, "RMC_STACK");
        }
      }
      // Runs even when the property was already found, so a reused property is hidden too.
      this.mRMCStackProperty.setIsHidden(true);
    }

    public void setRMCStack(Stack<IMapSignatureOwnerHolder> rmcStack)
        throws MappingException {
      // Don't persist an empty stack
      if (rmcStack == null || rmcStack.size() == 0) {
        this.mRMCStackProperty = null;
        return;
      }
      // Make sure that persistent property has been initialized first
      initRMCStackProperty();
      // Skips rewriting the child properties when the stack equals the cached or persisted one.
      Stack<IMapSignatureOwnerHolder> oldStack = getRMCStack();
      if (oldStack != null && oldStack.equals(rmcStack)) {
        return; // Nothing to do
      }
      // copy the original stack, so we can work with the copy and leave
      // original one intact
      Stack<IMapSignatureOwnerHolder> remainingRMCStack =
        new Stack<IMapSignatureOwnerHolder>();
      // Elements are removed from this copy only; the caller's stack keeps its first element.
      remainingRMCStack.addAll(rmcStack);

      IMapSignatureOwnerHolder firstRMCStackElement = null;
      // The first element is stored as the reference logical component only when it belongs to
      // this node's root container. Otherwise it stays in the list and is written as RMC_STACK_1.
      if (rmcStack.size() >= 1) {
        firstRMCStackElement = remainingRMCStack.firstElement();
        if (firstRMCStackElement.getRootComponentOwner()
            .equals(this.mNode.getRootContainer())) {
          IMapComponent refLogComp =
            rmcStack.get(0).getConcreteComponent();
          this.mNode.mRefLogicalComponent.setValue(refLogComp);
          firstRMCStackElement =
              (IMapSignatureOwnerHolder)refLogComp.getDelegate();
          // Drops the element that is now held by mRefLogicalComponent.
          remainingRMCStack.remove(0);
        } else {
          firstRMCStackElement = null;
        }
      }

      // Caches the caller's own stack object, not the copy, so later changes to that object show
      // up in getRMCStack.
      this.mCachedRMCStack = rmcStack;
      // Clears the old entries first, so a shorter stack leaves no stale RMC_STACK_n entries
      // behind.
      this.mRMCStackProperty.removeAllProperties();
      int index = 1;
      // We start index at 1 when persisting the stack, because the reference
      // logical component will be persisted
      // when setting the mRefLogicalComponent property above.
      for (IMapSignatureOwnerHolder rmc : remainingRMCStack) {
        if (rmc.equals(firstRMCStackElement)) {
          continue;
        }
        // Example: stack [A in this root, B persistent, C not persistent] stores A in
        // mRefLogicalComponent, RMC_STACK_1 as an XREF to B, and RMC_STACK_2 as the string name of
        // C.
        if (rmc.getConcreteComponent().isPersistentComponent()) {
          Property rmcProp =
            this.mRMCStackProperty.createProperty(PropertyDefinition.PropertyType.XREF,
                                                  "RMC_STACK_" + index++);
          rmcProp.setValue(rmc);
        } else {
          Property rmcProp =
            this.mRMCStackProperty.createProperty(PropertyDefinition.PropertyType.STRING,
                                                  "RMC_STACK_" + index++);
          rmcProp.setValue(rmc.getName());
        }
      }
    }

    /**
     * Rebuilds the stack from persisted data when nothing is cached, and returns null when the
     * node has no RMC_STACK property.
     */
    public Stack<IMapSignatureOwnerHolder> getRMCStack()
        throws MappingException {
      if (this.mCachedRMCStack != null) {
        return this.mCachedRMCStack;
      }
      if (this.mRMCStackProperty == null &&
          this.mNode.isPropertyDefined("RMC_STACK")) {
        this.mRMCStackProperty = this.mNode.getProperty("RMC_STACK");
      }
      if (this.mRMCStackProperty == null) {
        return null;
      }
      Stack<IMapSignatureOwnerHolder> result =
        new Stack<IMapSignatureOwnerHolder>();
      IMapSignatureOwnerHolder firstRMCStackElement = null;
      IMapComponent refLogComp =
        (IMapComponent)this.mNode.mRefLogicalComponent.getValue();
      // Without a signature-owner reference component, the rebuilt stack starts with the first
      // child property.
      if (refLogComp != null && refLogComp.isSignatureOwnerHolder()) {
        firstRMCStackElement =
            (IMapSignatureOwnerHolder)refLogComp.getDelegate();
      }
      if (firstRMCStackElement != null) {
        result.add(firstRMCStackElement);
      }

      IMapComponent rmcComp = null;

      List<Property> rmcProps = this.mRMCStackProperty.getProperties();
      // Each name-only entry is looked up inside the component found just before it. The first one
      // falls back to the root container.
      rmcComp = firstRMCStackElement;
      for (Property rmcProp : rmcProps) {
        if (rmcProp.getType() == PropertyDefinition.PropertyType.XREF) {
          rmcComp = (IMapComponent)rmcProp.getValue();
        } else {
          String rmcCompName = rmcProp.getStringValue();
          rmcComp =
              rmcComp != null ? rmcComp.findComponent(rmcCompName) :
              this.mNode.getRootContainer().findComponent(rmcCompName);
        }
        // One unresolvable entry fails the whole rebuild, so the stack is never returned with a
        // gap.
        if (rmcComp == null) {
          throw new MappingException("Cannot find previously persisted Reusable Mapping Component when initializing node RMC stack.");
        }
        IMapSignatureOwnerHolder rmc =
          (IMapSignatureOwnerHolder)rmcComp.getDelegate();
        result.add(rmc);
      }
      // Cached so later calls skip the lookups.
      this.mCachedRMCStack = result;
      return result;
    }
  }

  public TemplateUtils getTemplateUtils() throws AdapterException,
                                                MappingException {
    return getTemplateUtils(false);
  }

  /**
   * The KM is the XKM for an XKM node, else the target component KM. With isGeneric the utilities
   * get no execution technology.
   */
  public TemplateUtils getTemplateUtils(boolean isGeneric) throws
                                                           AdapterException,
                                                           MappingException {
    ILanguage baseLanguage = null;
    IKnowledgeModule km = null;
    if (isXKMNode()) {
      km = getXKM();
    } else {
      km = getTargetComponentKM();
    }
    if (km != null) {
      baseLanguage = km.getTargetLanguage();
    }
    if (isGeneric) {
      return new TemplateUtils(getAdapter(), baseLanguage, null);
    }
    return new TemplateUtils(getAdapter(), baseLanguage,
                             getExecutionTechnology());
  }

  /**
   * Returns null when there is no target KM, when the KM has no AST class, or when the class name
   * has no package part.
   */
  public String getTargetTemplateText() throws GenerationException,
                                               AdapterException,
                                               MappingException {
    IKnowledgeModule km = getTargetComponentKM();
    if (km == null) {
      return null; // no km assigned
    }
    // First check for a custom template option in the KM, if it exists.
    IProcedureOption opt = km.getProcedureOption("CUSTOM_TEMPLATE");
    // A non-blank CUSTOM_TEMPLATE value takes priority over the AST class template. A failed
    // option lookup is ignored and falls through to the AST template.
    if (opt != null) {
      IOptionValue optValue = null;
      try {
        optValue =
            getOptionValue(IKnowledgeModule.ProcessingType.TARGET, "CUSTOM_TEMPLATE");
      } catch (Exception ex) {
      }
      if (optValue != null) {
        Object valueObj = optValue.getOptionValue();
        if (valueObj != null) {
          String value = valueObj.toString();
          if (value != null && SnpsStringTools.hasText(value)) {
            return value;
          }
        }
      }
    }
    String astClassName = km.getProducedASTClassName();
    if (astClassName == null) {
      return null;
    }
    // For "com.x.FooAST" the period is at index 5, giving the simple name "FooAST". A name with no
    // period returns null.
    int lastPeriodIndex = astClassName.lastIndexOf(".");
    if (lastPeriodIndex < 0) {
      return null;
    }
    String simpleASTClassName = astClassName.substring(lastPeriodIndex + 1);
    TemplateUtils templateUtils =
      new TemplateUtils(getAdapter(), km.getTargetLanguage(),
                        getExecutionTechnology());
    String result = null;
    // The class must be loadable here, because its simple name selects the template. A load or
    // expansion failure is printed and yields null.
    try{
        @SuppressWarnings("unchecked")
        Class astClass = Class.forName(astClassName);
        
        result =
            templateUtils.getExpandedTemplateText(astClass.getSimpleName(), true);
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
    }
    return result;

  }

  /**
   * Writes only when the KM defines CUSTOM_TEMPLATE and an option value is found; otherwise
   * nothing happens. A non-null value is needed once an option value exists.
   */
  protected void setTargetTemplateText(MapExpression value) throws AdapterException {
    IKnowledgeModule km = getTargetComponentKM();
    if (km == null) {
      return; // no km assigned
    }
    IProcedureOption opt = km.getProcedureOption("CUSTOM_TEMPLATE");
    if (opt != null) {
      IOptionValue optValue = null;
      try {
        optValue =
            getOptionValue(IKnowledgeModule.ProcessingType.TARGET, "CUSTOM_TEMPLATE");
      } catch (Exception ex) {
      }
      if (optValue != null) {
        optValue.setValue(value.getText());
      }
    }
  }

  /**
   * Hidden unless the static flag is on and the target KM produces an AST class.
   */
  protected boolean isTargetTemplateTextHidden() throws AdapterException {
    if (!mShowTemplateProperties) {
      return true;
    }
    IKnowledgeModule km = getTargetComponentKM();
    if (km == null) {
      return true;
    }
    String astClassName = km.getProducedASTClassName();
    if (astClassName == null) {
      return true;
    }
    return false;
  }

  /**
   * Same lookup as the target version but uses the XKM, its source language and the SOURCE option.
   * The simple name is taken from the string without loading the class.
   */
  public String getSourceTemplateText() throws GenerationException,
                                               AdapterException,
                                               MappingException {
    IKnowledgeModule km = getXKM();
    if (km == null) {
      return null; // no km assigned
    }
    // First check for a custom template option in the KM, if it exists.
    IProcedureOption opt = km.getProcedureOption("CUSTOM_TEMPLATE");
    if (opt != null) {
      IOptionValue optValue = null;
      try {
        optValue =
            getOptionValue(IKnowledgeModule.ProcessingType.SOURCE, "CUSTOM_TEMPLATE");
      } catch (Exception ex) {
      }
      if (optValue != null) {
        Object valueObj = optValue.getOptionValue();
        if (valueObj != null) {
          String value = valueObj.toString();
          if (value != null && SnpsStringTools.hasText(value)) {
            return value;
          }
        }
      }
    }
    String astClassName = km.getProducedASTClassName();
    if (astClassName == null) {
      return null;
    }
    int lastPeriodIndex = astClassName.lastIndexOf(".");
    if (lastPeriodIndex < 0) {
      return null;
    }
    String simpleASTClassName = astClassName.substring(lastPeriodIndex + 1);
    TemplateUtils templateUtils =
      new TemplateUtils(getAdapter(), km.getSourceLanguage(),
                        getExecutionTechnology());
    String result = null;
    try {
      result =
          templateUtils.getExpandedTemplateText(simpleASTClassName, true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;

  }

  /**
   * Same rules as setTargetTemplateText, using the XKM and the SOURCE option.
   */
  protected void setSourceTemplateText(MapExpression value) throws AdapterException {
    IKnowledgeModule km = getXKM();
    if (km == null) {
      return; // no km assigned
    }
    IProcedureOption opt = km.getProcedureOption("CUSTOM_TEMPLATE");
    if (opt != null) {
      IOptionValue optValue = null;
      try {
        optValue =
            getOptionValue(IKnowledgeModule.ProcessingType.SOURCE, "CUSTOM_TEMPLATE");
      } catch (Exception ex) {
      }
      if (optValue != null) {
        optValue.setValue(value.getText());
      }
    }
  }

  /**
   * A null technology is always valid. Issues are only collected when the list is not null, and
   * all checks run even after one fails.
   */
  public boolean isValidNodeTechno(ITechnology nodeTechno,
                                   List<RootIssue> issues) throws MappingException,
                                                                  AdapterException {
    if (nodeTechno == null) {
      return true;
    }
    boolean isValid = true;

    boolean winFncFound = false;
    MapAttribute mapAttr = null;
    Property property = null;
    List<MapPhysicalExpression> exprs = getSourcePhysicalExpressions();
    // Stops at the first window function, so at most one such issue is reported per node.
    for (MapPhysicalExpression expr : exprs) {
      MapExpression mapExpr = expr.getRefLogicalExpression();
      if (mapExpr == null) {
        continue;
      }
      if (mapExpr.containsWindowFunction(nodeTechno)) {
        mapAttr = mapExpr.getOwningAttribute();
        if (mapAttr == null) {
          property = mapExpr.getOwningProperty();
        }
        winFncFound = true;
        break;
      }
    }
    if (winFncFound && !nodeTechno.isWindowFunctionSupported()) {
      if (issues != null) {
        // Uses the attribute message when the expression belongs to an attribute, else the one
        // naming the owning property.
        if (mapAttr != null) {
          issues.add(new RootIssue(RootIssue.Level.ERROR, this,
                                   "WinFncNotValidForTech", getName(),
                                   mapAttr, nodeTechno.getName()));
        } else {
          issues.add(new RootIssue(RootIssue.Level.ERROR, this,
                                   "WinFncNotValidForTech2", getName(),
                                   property, nodeTechno.getName()));
        }
      }
      isValid = false;
    }

    // For other node types. the node technology is determined by the logical
    // component.
    if (isTargetNode()) {
      // The target node is checked itself; other nodes defer to their logical component, and nodes
      // without one skip this check.
      isValid &= isValidForTechnology(nodeTechno, issues);
    } else if (getLogicalComponent() != null) {
      isValid &= getLogicalComponent().isValidForTechnology(nodeTechno, issues);
    }

    return isValid;
  }

  protected boolean isSourceTemplateTextHidden() throws AdapterException {
    if (!mShowTemplateProperties) {
      return true;
    }
    IKnowledgeModule km = getXKM();
    if (km == null) {
      return true;
    }
    String astClassName = km.getProducedASTClassName();
    if (astClassName == null) {
      return true;
    }
    return false;
  }

  protected void setFixedAPNodeTargetExUnits(List<ExecutionUnit> apNodeExUnits) {
    this.mFixedAPNodeTargetExUnits = apNodeExUnits;
  }

  protected List<ExecutionUnit> getFixedAPNodeTargetExUnits() {
    return this.mFixedAPNodeTargetExUnits;
  }

  protected void setFixedAPNodeSourceExUnit(ExecutionUnit apNodeExUnit) {
    this.mFixedAPNodeSourceExUnit = apNodeExUnit;
  }

  protected ExecutionUnit getFixedAPNodeSourceExUnit() {
    return this.mFixedAPNodeSourceExUnit;
  }

  @Override
  public List<MapReference> getAllMapReferences() {
    // Order is extract, target, check, then external. The external reference is added without a
    // null check.
    List<MapReference> result = new ArrayList<MapReference>();
    MapReference<IKnowledgeModule> tgtCompKMRef = getTargetCompKMReference();
    MapReference<IKnowledgeModule> extractCompKMRef =
      getExtractCompKMReference();
    MapReference<IKnowledgeModule> checkCompKMRef =
      getCheckCompKMReference();
    if (extractCompKMRef != null) {
      result.add(extractCompKMRef);
    }
    if (tgtCompKMRef != null) {
      result.add(tgtCompKMRef);
    }
    if (checkCompKMRef != null) {
      result.add(checkCompKMRef);
    }
    result.add(getExternalComponentReference());
    return result;
  }

  @Override
  public List<String> getAllMapReferenceNames() {
    // These names must match the strings in setReferenceValue and getReferenceValue; an unlisted
    // name throws there.
    List<String> result = new ArrayList<String>();
    // Add all references that could potentially be used, regardless of 
    // whether or not they're initialized
    result.add("mExtractComponentKM");
    result.add("mTargetComponentKM");
    result.add("mCheckComponentKM");
    result.add("mExternalComponentRef");
    return result;
  }

  @Override
  public void setReferenceValue(String refName, MapReference value) {
    if ("mExtractComponentKM".equals(refName)) {
      mExtractComponentKM.setValue(value);
    } else if ("mTargetComponentKM".equals(refName)) {
      mTargetComponentKM.setValue(value);
    } else if ("mCheckComponentKM".equals(refName)) {
      mCheckComponentKM.setValue(value);
    } else if ("mExternalComponentRef".equals(refName)) {
      mExternalComponentRef.setValue(value);
    } else {
      throw new RuntimeException("Reference name does not exist in class " +
                                 this.getClass().getSimpleName() + ":" +
                                 refName);
    }
  }

  @Override
  public MapReference getReferenceValue(String refName) {
    if ("mExtractComponentKM".equals(refName)) {
      return getExtractCompKMReference();
    }
    if ("mTargetComponentKM".equals(refName)) {
      return getTargetCompKMReference();
    }
    if ("mCheckComponentKM".equals(refName)) {
      return getCheckCompKMReference();
    }
    if ("mExternalComponentRef".equals(refName)) {
      return getExternalComponentReference();
    }
    throw new RuntimeException("Reference name does not exist in class " +
                               this.getClass().getSimpleName() + ":" +
                               refName);
  }

  @Override
  public boolean isPersistentReferenceOwner() {
    return true;
  }

  /**
   * Indicates whether this node represents a target loading node.
   * 
   * @return flag
   */
  public boolean isTargetLoadingNode() throws MappingException {
    // Access point nodes are never target loading nodes.
    return (!isAPNode() &&
            getLogicalComponent() != null &&
            getLogicalComponent().getDelegate().isTargetLoadingSupported(this));
  }

  /**
   * Duplicates are not filtered; adding the same column twice stores it twice.
   */
  public void putColumnMapItem(MapAttribute key, MapPhysicalColumn column) {
    List<MapPhysicalColumn> columnList = this.mColumnMap.get(key);
    if (columnList == null) {
      columnList = new ArrayList<MapPhysicalColumn>();
      this.mColumnMap.put(key, columnList);
    }
    columnList.add(column);
  }

  /**
   * Removes one occurrence. An emptied list stays in the map.
   */
  public void removeColumnMapItem(MapAttribute key, MapPhysicalColumn column) {
    List<MapPhysicalColumn> columnList = this.mColumnMap.get(key);
    if (columnList == null) {
      return; // nothing to do
    }
    columnList.remove(column);
  }

  public void putAllColumnMapItems(Map<MapAttribute, List<MapPhysicalColumn>> sourceMap) {
    for (MapAttribute key : sourceMap.keySet()) {
      List<MapPhysicalColumn> colList = sourceMap.get(key);
      if (colList != null) {
        for (MapPhysicalColumn col : colList) {
          putColumnMapItem(key, col);
        }
      }
    }
  }

  /**
   * Path portions are compared relative to this node's logical connector point, and only when both
   * paths are non-empty. Otherwise the first column on the same attribute wins. Returns null when
   * nothing matches.
   */
  public MapPhysicalColumn getMatchingPhysicalColumn(MapAttribute refAttr,
                                                     MapPathSpecifier refPath) 
    throws MappingException
  {
      List<MapPhysicalColumn> colList = this.mColumnMap.get(refAttr);
      if (colList == null) {
          return null;
      }
      for (MapPhysicalColumn col : colList) {
          ContextualComponent.ContextualAttributeReference colCtxAttrRef =
              col.getContextualAttributeReference();
          ContextualComponent.ContextualAttribute colCtxAttr =
              colCtxAttrRef.getReferencedContextualAttribute();
          if (colCtxAttr.getAttribute().equals(refAttr)) {
              // An exact match isn't required here. the physical path should be
              // ignored as long as it's compatible with the logical one.
              if (refPath != null && !refPath.isEmptyPath() &&
                  colCtxAttrRef.getRefPath() != null &&
                  !colCtxAttrRef.getRefPath().isEmptyPath()) {
                  if(colCtxAttrRef.getRefPath() != null &&
                     refPath != null &&
                     colCtxAttrRef.getRefPath().getPathPortion(this.getLogicalConnectorPoint(), false)
                                  .isMatchingPath(refPath.getPathPortion(this.getLogicalConnectorPoint(), false))
                                            ) {
                      return col;
                  }
              } else {
                  return col;
              }
          }
      }
      return null;
  }
  
  /**
   * The connector point's bound name is used when it is non-empty, then the component's. An empty
   * string means there is no logical component.
   */
  public String getBoundObjectFullName() 
    throws MappingException, AdapterException 
  {
    MapConnectorPoint refLogCP = getLogicalConnectorPoint();
    String result = null;
    if (refLogCP != null) {
        result = refLogCP.getBoundObjectFullName();
        if (result != null && result.length() > 0) {
            return result;
        }
    }
    IMapComponent refLogComp = getLogicalComponent();
    if (refLogComp != null) {
        return refLogComp.getConcreteComponent().getBoundObjectFullName();
    }
    return "";
  }

  /**
   * Returns an empty string for nodes that are not JOIN or LOOKUP.
   */
  protected String getNodeJoinConditionText() 
    throws MappingException, AdapterException {
    IMapComponent refLogComp = getLogicalComponent();
    if (refLogComp != null) {
      if (refLogComp.isOfType("JOIN") || refLogComp.isOfType("LOOKUP")) {
        JoinComponent joinComp =
          (JoinComponent)refLogComp.getDelegate();
        return joinComp.getJoinConditionText();
      }
    }
    return "";
  }

  /**
   * Returns an empty string for nodes that are not FILTER.
   */
  protected String getNodeFilterConditionText() 
    throws MappingException, AdapterException {
    IMapComponent refLogComp = getLogicalComponent();
    if (refLogComp != null) {
      if (refLogComp.isOfType("FILTER")) {
        FilterComponent filterComp =
          (FilterComponent)refLogComp.getDelegate();
        return filterComp.getFilterConditionText();
      }
    }
    return "";
  }

  public boolean hasUpstreamSplitPath() 
    throws MappingException {
    return internalHasUpstreamSplitPath(new ArrayList<MapPhysicalNode>());
  }
  
  /**
   * pathNodes is shared across the whole recursion. Meeting an already visited node means two
   * paths join, so it returns true. The same check also stops the walk from revisiting a node.
   */
  private boolean internalHasUpstreamSplitPath(List<MapPhysicalNode> pathNodes) 
    throws MappingException 
  {
    List<MapPhysicalNode> upstreamNodes = getUpstreamConnectedNodes();
    for (MapPhysicalNode upstreamNode : upstreamNodes) {            
        for (MapPhysicalNode pathNode : pathNodes) {
            if (pathNode.equals(upstreamNode)) {
                // a node in the same execution unit has an input connected, with a 
                // different source (thus different path).
                return true;
            }
        }    
        if (pathNodes.contains(upstreamNode)) {
            // a node in the same execution unit has an input connected, with a 
            // different source (thus different path).
            return true;
        }    
        // Example: a set component with two connectors from one upstream output counts as a split
        // even though that node was seen once.
        IMapComponent logicalComp = this.getLogicalComponent();
        if (logicalComp != null && logicalComp.getInputConnectorPointCount() > 1 && 
            upstreamNode.getLogicalConnectorPoint() != null &&
            upstreamNode.getLogicalConnectorPoint().getAllConnectorsTo(logicalComp).size() > 1) 
        {
          return true; // two connectors from the same input (e.g. set components)
        }
        pathNodes.add(upstreamNode);
    }
    for (MapPhysicalNode upstreamNode : upstreamNodes) {
        // The walk stops at projector nodes and does not search past them.
        if (upstreamNode.isProjectorNode()) {
            continue;
        }
        if (upstreamNode.internalHasUpstreamSplitPath(pathNodes))
        {
            return true;
        }
    }
    return false;
  }

  protected void setHandledHint(MapExpression.ExecuteOnLocation hint) {
    mLastHandledHint = hint;
  }

  protected MapExpression.ExecuteOnLocation getHandledHint() {
    return mLastHandledHint;
  }

  public boolean isSetMultiConnectIKMInProgress() {
    return this.mSetMultiConnectIKMInProgress;
  }

  // Protected:

  /**
   * Returns whether the specified expression is a persistent (not derived  
   * from a reference) child of the current node.
   */
  protected boolean isPersistentPhysicalExpression(MapPhysicalExpression expr) {
      // Only expressions in the cascaded list count as persistent; expressions built from
      // references are not in it.
      return mPhysicalExpressions.contains(expr);
  }
}
