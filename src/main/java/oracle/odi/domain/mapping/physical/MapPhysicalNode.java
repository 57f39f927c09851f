package oracle.odi.domain.mapping.physical;

import com.torrorix.tools.core.SnpsStringTools;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.component.IReusableMappingHolder;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootClassRegistry;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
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
     */
    public static boolean mShowTemplateProperties;

    // Owner of the physical node.
    private ValueHolderInterface mOwner = new ValueHolder();

    // Parent of the physical node.
    private ValueHolderInterface mParentNode = new ValueHolder();

    /**
     * Nodes that named this node as their downstream node at construction are added here.
     */
    private List<MapPhysicalNode> mChildNodes = new ArrayList<MapPhysicalNode>();

    /** A pointer to the logical component which is being modelled. */
    private ValueHolderInterface mRefLogicalComponent = new ValueHolder();

    // pointer to the specific logical component connector point
    private ValueHolderInterface mRefConnectorPoint = new ValueHolder();

    // name of the logical component, used for components owned by an expandable component.
    private String mRefLogicalComponentName = null;

    // name of the logical connector point, used for components owned by an expandable component.
    private String mRefLogicalCPName = null;

    // downstream connector point, when it is not inside a reusable mapping.
    private MapConnectorPoint mDownstreamCP = null;

    // external reference to a specific connector point on a logical component.
    private MapReference<MapConnectorPoint> mExternalDownstreamCP = null;

    private ValueHolderInterface mExecutionUnit = new ValueHolder();

    /**
     * Physical expressions are persisted and removed together with this node through the cascade,
     * linked by their mOwner field.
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
     */
    private String mStageTableName = null;

    // physical columns of this node.
    @Transient
    private List<MapPhysicalColumn> mPhysicalColumns =
        new ArrayList<MapPhysicalColumn>();

    // map of attribute to physical columns that point to it.
    @Transient
    private Map<MapAttribute, List<MapPhysicalColumn>> mColumnMap =
        new LinkedHashMap<MapAttribute, List<MapPhysicalColumn>>();

    // map of physical column name to physical column
    @Transient
    private Map<String, MapPhysicalColumn> mColumnMapByName =
        new LinkedHashMap<String, MapPhysicalColumn>();

    // flag indicating whether mColumnMap and mColumnMapByName have been initialized.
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
    @Transient
    private ProcedureUsagePropertyManager mSourceProcedureUsageManager =
        new ProcedureUsagePropertyManager(this);

    /**
     * Extract, target and check KMs each have their own manager, so each KM's procedure usages are
     * tracked separately.
     */
    @Transient
    private ProcedureUsagePropertyManager mTargetProcedureUsageManager =
        new ProcedureUsagePropertyManager(this);

    // Pointer to contextual component tree node
    @Transient
    private MapPhysicalDesign.ContextualComponentTreeNode mContextualComponentTreeNode = null;

    // name the node had before it was first renamed.
    @Transient
    private String mOriginalName = null;

    // reference to the external component that this physical node has been generated from,
    // used for components inside reusable mappings
    private ValueHolderInterface mExternalComponentRef = new ValueHolder();

    // Procedure usage manager for the check KM.
    @Transient
    private ProcedureUsagePropertyManager mCKMProcedureUsageManager =
        new ProcedureUsagePropertyManager(this);

    // source unit for this node (if this node is an Active Point Node)
    @Transient
    private ExecutionUnit mFixedAPNodeSourceExUnit = null;

    // Target units for this node (if this node is an Active Point Node).
    private List<ExecutionUnit> mFixedAPNodeTargetExUnits = null;

    // Manager for all of the KM properties that hold logical references to temporary indexes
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
          MapPhysicalNode tempNode = getPhysicalDesign().findNodeWithStageTableName(proposedName);
          if (tempNode == null)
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
}
