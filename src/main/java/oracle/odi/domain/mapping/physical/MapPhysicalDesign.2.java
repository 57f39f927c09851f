package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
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
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.placeholders.ContextPlaceHolder;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

/**
 * Holds the physical nodes and execution units of one physical design. It also keeps transient
 * lookup state that is rebuilt from them.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalDesign")
public class MapPhysicalDesign extends PropertyOwner implements
    IMapPhysicalDesign, IOdiScenarioSource, IMapReferenceOwner
{
  /**
   * Display name used for an unset (null) staging location.
   */
  static final public String NULL_STAGING_LOC_NAME =
    MappingUtils.getTranslatedString("Mapping.DEFAULT_STAGING_LOCATION_NAME._NULL_");

  /**
   * The physical nodes that make up this physical design.
   */
  @SuppressWarnings("unchecked")
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "mOwner")
  private List<MapPhysicalNode> mPhysicalNodes =
    new ArrayList<MapPhysicalNode>();

  /**
   * The execution units that make up this physical design.
   */
  @SuppressWarnings("unchecked")
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "mOwner")
  private List<ExecutionUnit> mExecutionUnits =
    new ArrayList<ExecutionUnit>();

  /*
   * Non-persistent node map, used to find node(s) associated with a logical
   * component or connector point.
   */
  @Transient
  private Map<String, Set<MapPhysicalNode>> mPhysicalNodeMap =
    new LinkedHashMap<String, Set<MapPhysicalNode>>();

  /*
   * Set of removed physical node names. Names associated with removed physical
   * nodes are temporarily kept here across calculateSpec calls.
   */
  @Transient
  private Set<String> mRemovedNodeNames =
    new LinkedHashSet<String>();

  /**
   * A set of removed execution unit names. Used to maintain the uniqueness of
   * added execution unit names across calculateSpec calls.
   */
  @Transient
  private Set<String> mRemovedUnitNames =
    new LinkedHashSet<String>();

  /**
   * A set of removed execution unit group names. Used to maintain the
   * uniqueness of added execution unit group names across calculateSpec calls.
   */
  @Transient
  private Set<String> mRemovedGroupNames =
    new LinkedHashSet<String>();


    /**
     * FOR INTERNAL USE ONLY!!!!!
     */
    @Transient
    private String mLogicalDefaultStagingLocationName = null;

  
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


  /**
   * A flag indicating that spec initialization is in progress.
   */
  @Transient
  private boolean mInitSpecInProgress = false;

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

}
