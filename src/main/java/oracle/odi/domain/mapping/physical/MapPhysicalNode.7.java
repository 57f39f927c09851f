package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedure;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A node in a physical design. It owns its physical expressions, with all operations cascaded. The
 * column maps, cross reference state, procedure usage managers and contextual component link are
 * transient and are rebuilt or set at run time.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalNode")
@AbstractSyntaxTree.SubstitutionVariable(name = "physicalNode", type = MapPhysicalNode.class)
public class MapPhysicalNode extends PropertyOwner
            implements IProcedureUser, IMapReferenceOwner

{
    /** Owner */
    private ValueHolderInterface mOwner = new ValueHolder();

  /** Child nodes */
    private List<MapPhysicalNode> mChildNodes = new java.util.ArrayList<MapPhysicalNode>();

    /** Physical expressions */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "mOwner")
    private List<MapPhysicalExpression> mPhysicalExpressions = new java.util.ArrayList<MapPhysicalExpression>();

    /** The stage table name */
    private String mStageTableName = null;

    /** Map used to resolve matching columns on this physical node */
    @Transient
    private Map<MapAttribute, List<MapPhysicalColumn>> mColumnMap = new LinkedHashMap<MapAttribute, List<MapPhysicalColumn>>();

    /** Map used to resolve matching columns on this physical node */
    @Transient
    private Map<String, MapPhysicalColumn> mColumnMapByName = new LinkedHashMap<String, MapPhysicalColumn>();

    /** Whether the cross reference map has already been initialized */
    @Transient
    private boolean mCrossRefMapInitDone = false;

    private boolean mIsFixedExecutionUnit = false;

    private boolean mIsFixedByHint = false;

    private boolean mIsFixedByTechnology = false;

    /**
     * Source procedure usage of this node, used to determine options. This variable is not persistent.
     */
    @Transient
    private ProcedureUsagePropertyManager mSourceProcedureUsageManager = new ProcedureUsagePropertyManager(
                    this);

    /**
     * Target procedure usage of this node, used to determine options. This variable is not persistent.
     */
    @Transient
    private ProcedureUsagePropertyManager mTargetProcedureUsageManager = new ProcedureUsagePropertyManager(
                    this);

    /**
     * Contextual component info associated with this physical node. This structure is not persisted,
     * it represents the RMC component nesting over the logical node info.
     */
    @Transient
    private MapPhysicalDesign.ContextualComponentTreeNode mContextualComponentTreeNode = null;

    /**
     * CKM procedure usage of this node, used to determine options. This variable is not persistent.
     */
    @Transient
    private ProcedureUsagePropertyManager mCKMProcedureUsageManager = new ProcedureUsagePropertyManager(this);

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
        // Only the flag is cleared; mColumnMap keeps its entries, and the next build merges
        // upstream items into whatever is already there.
        mCrossRefMapInitDone = false;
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
        MapPhysicalColumn result = getMatchingPhysicalColumn(refAttr, refPath);
        return result;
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

}
