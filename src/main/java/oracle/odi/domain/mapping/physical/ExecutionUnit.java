/*
 * Models one execution unit of a physical mapping design: a named group of physical nodes that
 * share one execution location, one logical schema reference and one assigned execution KM. Nodes
 * enter through the addPhysicalNode and addPhysicalNodes family, which detach them from their
 * previous unit through internalAddPhysicalNode; when a node crosses units, the owning
 * MapPhysicalDesign's configuration is captured first and its spec is recalculated afterwards. The
 * location is resolved lazily by initLocation, from a physical schema set directly, from a node
 * with a forced context, or from the logical schema in the execution context, and the unit's name
 * follows the location. The logical schema and KM are held as MapReference values, exposed by
 * field name through the reference-owner methods. Navigation helpers derive source, target, AP and
 * TAP nodes and upstream or downstream units from node connections.
 */
package oracle.odi.domain.mapping.physical;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectWithLocation;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedure;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.FlattenComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.util.OdiFeatureSelector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persisted execution unit whose owner value holder carries both its property owner and its
 * MapPhysicalDesign. A null owner marks the unit as removed from the design.
 */
@Entity
public class ExecutionUnit extends PropertyOwner implements IProcedureUser, IMapReferenceOwner {
  /**
   * Maximum name length, passed to checkName whenever setName runs, including the automatic
   * renames that follow a location change.
   */
  public static final int NAME_MAX_LENGTH = 128;

  /**
   * Holds the owning MapPhysicalDesign; getOwner and getPhysicalDesign both read it.
   * setPhysicalDesign(null) empties it, and initLocation and addPhysicalNode(MapPhysicalNode) then
   * treat the unit as removed.
   */
  private ValueHolderInterface mOwner = new ValueHolder();

  // physical nodes of the unit
  @SuppressWarnings("unused")
  private List<MapPhysicalNode> mPhysicalNodes = new ArrayList<MapPhysicalNode>();

  // knowledge modules
  @SuppressWarnings("unused")
  private ValueHolderInterface mExecutionUnitKM = new ValueHolder();

  // logical schema reference
  @SuppressWarnings("unused")
  @OneToOne
  private ValueHolderInterface mLogicalSchemaRef = new ValueHolder();
  /**
   * Raw logical schema value, read only when the reference is empty; getLogicalSchema then copies
   * it into mLogicalSchemaRef, and internalSetLogicalSchema(null) clears it.
   */
  @SuppressWarnings("unused")
  private ValueHolderInterface mLogicalSchema = new ValueHolder();
  /**
   * Cached execution location, not persisted. When it holds an IPhysicalSchema the location is
   * treated as fixed and initLocation keeps it; otherwise each getLocation call may recompute it.
   */
  @Transient
  private ILocation mLocationRef = null;

  // store generation options so the 
  //  generation engine can find them
  private String mOptimizerClassName = null;
  
  //associated execution unit group
  @SuppressWarnings("unused")
  private ValueHolderInterface mExecutionUnitGroup = new ValueHolder(); 

  /**
   * Manages the option values of the assigned KM. verifyProcedureUsageManager rebinds it whenever
   * the assigned KM differs from the procedure it currently holds.
   */
  @Transient
  ProcedureUsagePropertyManager mProcedureUsageManager = new ProcedureUsagePropertyManager(this);
  
  /**
   * Boolean property key read by isDefaultEKM; when the property is absent the KM counts as the
   * default one.
   */
  public static final String  PROPKEY_IS_DEFAULT_EKM = "IS_DEFAULT_EKM"; //$NON-NLS-1$  

  public static enum GenerationType {
    SQL, UTILITY_LOADER, AGENT_ROW_PROCESSING, NATIVE_TRANSPARENT_ACCESS
  }

  // persistence constructor
  @SuppressWarnings("unused")
  private ExecutionUnit() {

  }

  /**
   * The unique name has to be computed inside the super call, because Java requires that call to
   * come first. The unit is then registered with the owner before the owner is stored in mOwner. A
   * null pOwner fails with a NullPointerException during the name lookup.
   */
  public ExecutionUnit(MapPhysicalDesign pOwner, String pName) throws MappingException, AdapterException {
    super(pOwner, pOwner.generateUniqueExecutionUnitName(pName));
    pOwner.addExecutionUnit(this);
    mOwner.setValue(pOwner);
  }

  /**
   * Same as the protected overload with forceRestore false. The result is true unless the issues
   * list ends up holding an error or a fatal issue.
   */
  public boolean addPhysicalNode(MapPhysicalNode pNode, boolean pRecalculateSpec, List<RootIssue> issues) throws MappingException,
      AdapterException {
    return addPhysicalNode(pNode, pRecalculateSpec, issues, false);
  }

  /**
   * Takes one of two paths. A node that already belongs to another unit is a move: the design
   * configuration is captured, the node is moved and pinned, and the spec is optionally
   * recalculated. A node with no unit, or one already in this unit, is simply attached. With a
   * non-null issues list, failures are recorded and the call goes on; with a null list, they are
   * thrown.
   */
  protected boolean addPhysicalNode(MapPhysicalNode pNode, boolean pRecalculateSpec, List<RootIssue> issues, boolean forceRestore)
      throws MappingException, AdapterException {

    // Must be read before any attach step, because internalAddPhysicalNode replaces the node's
    // unit.
    ExecutionUnit lPrevExUnit = pNode.getExecutionUnit();
    if ((lPrevExUnit != null) && !lPrevExUnit.equals(this)) {
      // make sure the fixed ap node target EUs have been set
      try {
        // Any exception here is swallowed so the move can still go ahead.
        getPhysicalDesign().populateFixedAPNodeEUs();
      } catch (Exception ex) {
        //ignore
      }

      List<MapPhysicalNode> lRestoreNodes = new ArrayList<MapPhysicalNode>();
      lRestoreNodes.add(pNode);
      // The configuration is captured for this node only, before it changes unit, so calculateSpec
      // receives the layout as it stood before the move.
      MapPhysicalDesign.MapPhysicalDesignConfig lRestoreConfig = getPhysicalDesign().getConfigForNodes(lRestoreNodes);
      // The move flag is set on the design here and is not cleared anywhere in this method.
      getPhysicalDesign().setMoveInProgress(true);

      // moving node from another execution unit, re-calculate execution unit containers for
      // all affected nodes.

      // Check for valid physical designs
      if (!pNode.getPhysicalDesign().equals(getPhysicalDesign())) {
        // With an issues list, the FATAL issue is recorded and false is returned at once, with
        // nothing moved. Without a list, the same key is thrown as a MappingException.
        if (issues != null) {
          issues.add(new RootIssue(RootIssue.Level.FATAL, this, "CannotMoveExistingPhysicalNodeToDifferentPhysicalDesign", pNode.getName()));
          return false;
        } else {
          throw new MappingException("CannotMoveExistingPhysicalNodeToDifferentPhysicalDesign", pNode.getName());
        }
      }

      //if node is an AP node, set the target EUs list to avoid EU changes
      if (pNode.isAPNode()) {
        List<ExecutionUnit> targetUnits = new ArrayList<ExecutionUnit>();
        // The node has not moved yet, so this stores its previous unit as the single fixed target
        // unit of the AP node.
        targetUnits.add(pNode.getExecutionUnit());
        pNode.setFixedAPNodeTargetExUnits(targetUnits);
      }

      try {
        // A failure here is recorded or rethrown. When it is only recorded, the node is still
        // marked as fixed below.
        internalAddPhysicalNode(pNode);
        pNode.internalResetPhysicalExpressions();
      } catch (Exception ex) {
        if (issues != null) {
          issues.add(new RootIssue(ex));
        } else {
          throwMappingException(ex);
        }
      }
      // The node is marked as having a fixed execution unit even if the attach above failed and
      // was only recorded as an issue.
      pNode.setIsFixedExecutionUnit(true);

      if (pRecalculateSpec) {
        try {
          // The captured configuration and forceRestore are passed along. A failure is printed and
          // then recorded, or rethrown through throwMappingException.
          getPhysicalDesign().calculateSpec(issues, true, lRestoreConfig, forceRestore);
        } catch (Exception ex) {
          ex.printStackTrace();

          if (issues != null) {
            issues.add(new RootIssue(ex));
          } else {
            throwMappingException(ex);
          }
        }
      }

    } else {
      // No move is involved, so no configuration is captured and no recalculation is done,
      // whatever pRecalculateSpec says.
      try {
        internalAddPhysicalNode(pNode);
      } catch (Exception ex) {
        // nothing to do, no spec to restore
        if (issues != null) {
          issues.add(new RootIssue(ex));
        } else {
          throwMappingException(ex);
        }
      }
    }

    // Any error or fatal issue in the list counts here, including issues that were already in it
    // before the call.
    if (RootIssue.isErrorOrFatal(issues)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * MappingException and AdapterException are rethrown unchanged; any other exception, including a
   * RuntimeException, is wrapped in a new MappingException.
   */
  private void throwMappingException(Exception ex) throws MappingException, AdapterException {
    if (ex instanceof MappingException) {
      throw (MappingException) ex;
    } else if (ex instanceof AdapterException) {
      throw (AdapterException) ex;
    } else {
      throw new MappingException(ex);
    }
  }

  /**
   * Batch form that never throws. An empty list returns false at once, and a null issues list is
   * replaced by a local one, so failures only show up in the return value. Only the first node's
   * previous unit and physical design choose the path; the remaining nodes follow it unchecked.
   */
  public boolean addPhysicalNodes(List<MapPhysicalNode> nodes, boolean pRecalculateSpec, List<RootIssue> issues) {

    if (nodes.size() == 0) {
      return false;
    }

    if (issues == null) {
      issues = new ArrayList<RootIssue>();
    }
    MapPhysicalNode firstNode = nodes.get(0);
    ExecutionUnit lPrevExUnit = firstNode.getExecutionUnit();
    if (lPrevExUnit != null && !lPrevExUnit.equals(this)) {
      // moving nodes from another execution unit, re-calculate execution unit containers for
      // all affected nodes.

      // Check for valid physical designs
      if (!firstNode.getPhysicalDesign().equals(getPhysicalDesign())) {
        if (issues != null) {
          issues.add(new RootIssue(RootIssue.Level.FATAL, this, "CannotMoveExistingPhysicalNodeToDifferentPhysicalDesign", firstNode
              .getName()));
        }
        // Returns before any configuration is captured or any move flag is set, so nothing has
        // changed.
        return false;
      }

      // A single configuration is captured for the whole list, before any node moves. Unlike the
      // single-node path, AP nodes are not pinned and expressions are not reset.
      MapPhysicalDesign.MapPhysicalDesignConfig lRestoreConfig = getPhysicalDesign().getConfigForNodes(nodes);
      getPhysicalDesign().setMoveInProgress(true);
      for (MapPhysicalNode node : nodes) {
        try {
          // Each node has its own try block, so a failure on one node is recorded and the
          // following nodes are still moved and marked as fixed.
          internalAddPhysicalNode(node);
        } catch (Exception ex) {
          issues.add(new RootIssue(ex));
        }
        node.setIsFixedExecutionUnit(true);
      }
      if (pRecalculateSpec) {
        try {
          // A null issues list is passed, so only an exception thrown by calculateSpec reaches the
          // issues; forceRestore is not given here.
          getPhysicalDesign().calculateSpec(null, true, lRestoreConfig);
        } catch (Exception ex) {
          issues.add(new RootIssue(ex));
        }
      }

    } else {
      // A single try block wraps the loop. With nodes [A, B, C], a failure on B records one issue,
      // and C is never attached.
      try {
        for (MapPhysicalNode node : nodes) {
          internalAddPhysicalNode(node);
        }
      } catch (Exception ex) {
        // nothing to do, no spec to restore
        issues.add(new RootIssue(ex));
      }

    }

    // The result also reflects issues that the caller had already placed in the list.
    if (RootIssue.isErrorOrFatal(issues)) {
      return false;
    } else {
      return true;
    }
  }

  @SuppressWarnings("unused")
  public MapPhysicalNode addComponent(IMapComponent pComponent) throws MappingException, AdapterException {
    // find corresponding physical node for the logical component (should already be there, 
    // based on the auto-generation of the physical design)
    MapPhysicalNode result = getPhysicalDesign().findNode(pComponent);
    if (result == null) {
      return null;
    } else {
      ExecutionUnit resExUnit = result.getExecutionUnit();
      // Only a node with no unit, or one already in this unit, is added. A node owned by another
      // unit is returned as it is.
      if ((resExUnit == null) || equals(resExUnit)) {
        addPhysicalNode(result);
      } else {
        // cannot move component from one execution unit to another
        // nothing to do
      }
    }
    return result;
  }
  
  /**
   * Despite its name, this method both checks and adds. The node's logical location must match
   * this unit's execution location in the optimization context; if it does, the node is actually
   * added with forceRestore and without spec recalculation. An exception during the check is
   * printed and yields false, with nothing added.
   */
  public boolean isAddPhysicalNodeAllowed(MapPhysicalNode pNode, List<RootIssue> issues){
    try {
    //check for validation error like location incompatibility
    ILocation nodeLoc = pNode.getLogicalLocation();
    // This may resolve the unit's location lazily. When either location is null the compatibility
    // check is skipped.
    ILocation exUnitLoc = getExecutionLocation();
    if(nodeLoc != null && exUnitLoc != null ){
      if(!nodeLoc.executableLocationEquals(exUnitLoc, getPhysicalDesign().getOptimizationContext())){
              issues.add(new RootIssue(RootIssue.Level.ERROR, "Cannot add node to this execution unit, its bound location is incompatible.  node=" + pNode.getFullName()));
        return false;
      }
    }
    }catch(Exception ex){
      ex.printStackTrace();
      return false;
    }
    
    //validation passed, trying adding the node.
    try {
      // Exceptions from the add are printed only. The result below comes solely from the issues
      // list, which also counts issues the caller added earlier.
      addPhysicalNode(pNode, false, issues, true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    return !RootIssue.isErrorOrFatal(issues);
  }

  /**
   * Collects issues locally and turns any error or fatal issue into a MapPhysicalException whose
   * message is the displayed issue text.
   */
  public void addPhysicalNode(MapPhysicalNode pNode, boolean pRecalculateSpec) throws MappingException, AdapterException {
    List<RootIssue> issues = new ArrayList<RootIssue>();
    addPhysicalNode(pNode, pRecalculateSpec, issues);

    if (RootIssue.isErrorOrFatal(issues)) {
      throw new MapPhysicalException(RootIssue.displayIssues(issues, false));
    }
  }

  /**
   * Attaches the node without any checks or recalculation. Removing it from the previous unit
   * clears the node's unit, so setExecutionUnit(this) must come last.
   */
  protected void internalAddPhysicalNode(MapPhysicalNode pNode) {
    ExecutionUnit lPrevExUnit = pNode.getExecutionUnit();
    if ((lPrevExUnit != null) && !lPrevExUnit.equals(this)) {
      // node is being moved from another execution unit, remove it
      // from the previous execution unit.
      lPrevExUnit.removePhysicalNode(pNode);
    }
    // The contains check keeps the list free of duplicates when a node is added again to its own
    // unit.
    if (!mPhysicalNodes.contains(pNode)) {
      mPhysicalNodes.add(pNode);
    }
    pNode.setExecutionUnit(this);
  }

  /**
   * Refuses to work on a unit whose design has been cleared. Otherwise it delegates with spec
   * recalculation turned on.
   */
  public void addPhysicalNode(MapPhysicalNode pNode) throws MappingException, AdapterException {
    if (getPhysicalDesign() == null) {
      throw new MapPhysicalException("Execution unit has been removed from the physical design: " + getName()
          + ", cannot add any nodes to it.");
    }
    addPhysicalNode(pNode, true);
  }

  /**
   * Returns a copy, so callers can keep iterating while nodes move in or out of this unit, and
   * edits to the copy do not touch the unit.
   */
  public List<MapPhysicalNode> getPhysicalNodes() {
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    result.addAll(mPhysicalNodes);
    return result;
  }

  public int getPhysicalNodeCount() {
    return mPhysicalNodes.size();
  }

  /**
   * Concatenates each node's pushable expressions in node order.
   */
  public List<MapPhysicalExpression> getAllPushablePhysicalExpressions() throws MappingException, AdapterException {
    List<MapPhysicalExpression> result = new ArrayList<MapPhysicalExpression>();
    for (MapPhysicalNode node : mPhysicalNodes) {
      result.addAll(node.getAllPushablePhysicalExpressions());
    }
    return result;
  }

  /**
   * Clears the node's unit even when the node was not in this unit's list.
   */
  protected void removePhysicalNode(MapPhysicalNode pNode) {
    mPhysicalNodes.remove(pNode);
    pNode.setExecutionUnit(null);
  }

  /**
   * Iterates over a copy because removePhysicalNode shrinks mPhysicalNodes; removing while
   * iterating the live list would throw ConcurrentModificationException.
   */
  public void removeAllPhysicalNodes() {
    List<MapPhysicalNode> nodes = new ArrayList<MapPhysicalNode>();
    nodes.addAll(mPhysicalNodes);
    for (MapPhysicalNode node : nodes) {
      removePhysicalNode(node);
    }
  }

  public void setLocation(ILocation pLocation) throws AdapterException, MappingException {
    // A location can only be set on a unit that has nodes. It is set first, which may rename the
    // unit, and then the spec is recalculated for this unit alone.
    if (getPhysicalNodes().size() == 0) {
      // can't assign the location until a node is added to the unit
      throw new MapPhysicalException(
          "Cannot set location of an execution unit with no nodes.  Add the nodes first and then set the location. Execution unit: "
              + getName());
    }

    internalSetLocation(pLocation);

    //recalculate the spec
    List<RootIssue> issues = new ArrayList<RootIssue>();
    // The configuration holds only this unit. Issues gathered by calculateSpec and its
    // post-processing are neither returned nor thrown.
    MapPhysicalDesign.MapPhysicalDesignConfig specConfig = new MapPhysicalDesign.MapPhysicalDesignConfig(getPhysicalDesign());
    MapPhysicalDesign.ExecutionUnitConfiguration unitConfig = new MapPhysicalDesign.ExecutionUnitConfiguration(this);
    specConfig.addUnitConfig(unitConfig);
    getPhysicalDesign().calculateSpec(issues, specConfig);
    getPhysicalDesign().calculateSpecPostProcessing(issues);

  }

  protected void internalSetLocation(ILocation pLocation) throws AdapterException, MappingException {
    internalSetLocation(pLocation, true);
  }

  /**
   * The old location is read first; that read itself may run initLocation. The logical schema
   * reference always follows pLocation's schema, or is cleared. A physical schema is cached as the
   * fixed location; any other location, including null, makes initLocation derive one from the
   * schema reference just written.
   */
  protected void internalSetLocation(ILocation pLocation, boolean pResetName) throws AdapterException, MappingException {
    ILocation lOldLoc = getLocation();

    if ((pLocation != null) && (pLocation.getLogicalSchema() != null)) {
      // keep the logical schema reference in sync with the location
      getRootContainer().setReferenceValue(this, "mLogicalSchemaRef",
          getPhysicalDesign().getMapping().getReference(pLocation.getLogicalSchema()));
    } else {
      // no logical schema, clear the reference
      getRootContainer().setReferenceValue(this, "mLogicalSchemaRef", null);

    }
    // set the physical schema location or re-initialize the location
    if (pLocation instanceof IPhysicalSchema) {
      // using a physical location for the execution unit
      mLocationRef = pLocation;
    } else {
      // using a non-physical location, re-initialize the location using the logical schema/context set above
      mLocationRef = null;
      initLocation();
    }

    // The rename compares against pLocation, not the location that was actually cached. If both
    // the old location and pLocation are null, the unit is still renamed.
    if (pResetName && ((lOldLoc == null) || !lOldLoc.equals(pLocation))) {
      afterChangeLocation();
    }
  }

  /**
   * Same pattern as setLocation, but without the non-empty check: the schema is set, then the spec
   * is recalculated for this unit only, and any issues are discarded.
   */
  public void setLogicalSchema(ILogicalSchema pLogSchema) throws AdapterException, MappingException {
    internalSetLogicalSchema(pLogSchema);
    MapPhysicalDesign.ExecutionUnitConfiguration unitConfig = new MapPhysicalDesign.ExecutionUnitConfiguration(this);
    MapPhysicalDesign.MapPhysicalDesignConfig dsConfig = new MapPhysicalDesign.MapPhysicalDesignConfig(getPhysicalDesign());
    dsConfig.addUnitConfig(unitConfig);

    List<RootIssue> issues = new ArrayList<RootIssue>();
    getPhysicalDesign().calculateSpec(issues, dsConfig);
    getPhysicalDesign().calculateSpecPostProcessing(issues);

  }

  protected void internalSetLogicalSchema(ILogicalSchema pLogSchema) throws AdapterException, MappingException {
    // A null schema clears both the reference and the raw value. A non-null schema sets only the
    // reference, which getLogicalSchema prefers over the raw value anyway.
    if (pLogSchema == null) {
      // clear the reference
      getRootContainer().setReferenceValue(this, "mLogicalSchemaRef", null);
      // clear the raw value
      mLogicalSchema.setValue(null);
    } else {
      getRootContainer().setReferenceValue(this, "mLogicalSchemaRef",
          getPhysicalDesign().getMapping().getReference(pLogSchema));
    }

    // The location is recomputed, and the unit is then renamed every time, even when the schema
    // did not change.
    initLocation();
    afterChangeLocation();
  }

  /**
   * Derives the name from the cached location. With a fixed physical schema whose data server is
   * named " DS1 ", the name becomes "DS1_UNIT"; a logical location named "SRC" gives "SRC_UNIT";
   * with no location the name is "EX_UNIT". The owning design then makes the name unique, and it
   * is used as both the name and the business name.
   */
  private void afterChangeLocation() throws MappingException, AdapterException {
    // keep the name in synch with the location name (if not fixed to a physical
    // schema via location).

    MapPhysicalDesign owningSpec = getPhysicalDesign();
    String proposedName = "EX_UNIT";
    if (mLocationRef != null) {
      if (isFixedPhysicalLocation() && mLocationRef.getDataServer() != null) {
        proposedName = mLocationRef.getDataServer().getName().trim() + "_UNIT"; //$NON-NLS-1$
      } else {
        proposedName = mLocationRef.getName().trim() + "_UNIT"; //$NON-NLS-1$
      }
    }
    if (owningSpec != null) {
      proposedName = owningSpec.generateUniqueExecutionUnitName(proposedName);
    }
    try {
      setName(proposedName);
      setBusinessName(proposedName);
    } catch (MappingException ex) {
      throw new MapPhysicalException("Error setting name of execution unit.", ex);
    }
  }

  /**
   * The length check runs first. After that the name must not belong to a different unit in the
   * same design; renaming a unit to its own name is allowed.
   */
  public void setName(String pName) throws MappingException {
    super.checkName(pName, NAME_MAX_LENGTH);
    ExecutionUnit unit = getPhysicalDesign().findExecutionUnit(pName);
    if (unit != null && !unit.equals(this)) {
      throw new MapComponentException("MappingObject.Duplicate_Err", pName, getPhysicalDesign().getDisplayableTypeName(),
          getPhysicalDesign().getName());
    }
    super.setName(pName);
  }

  public String getName() {
    return super.getName();
  }

  public ILogicalSchema getLogicalSchema() throws AdapterException {
    // A non-empty reference wins. Otherwise the raw value is returned, and if it is present this
    // getter also writes it into the reference.
    MapReference logSchemaRef = getLogicalSchemaReference();
    if (logSchemaRef == null) {
      ILogicalSchema logSchema = (ILogicalSchema) mLogicalSchema.getValue();
      if (logSchema == null) {
        return null;
      } else {
        // synch the reference with the private value
        getRootContainer().setReferenceValue(this, "mLogicalSchemaRef", // set the raw logical schema reference
            getPhysicalDesign().getMapping().getReference(logSchema));
        return logSchema;
      }
    }
    return (ILogicalSchema) logSchemaRef.getReferencedObject();
  }

  /**
   * Collects the distinct logical schemas of the bound objects' locations in the execution
   * context, in node order. Nodes that are unbound, have no component, or have no location are
   * skipped. Throws a MappingException when nothing is found.
   */
  public List<ILogicalSchema> getLogicalSchemaList() throws MappingException, AdapterException {
    List<ILogicalSchema> result = new ArrayList<ILogicalSchema>();
    for (MapPhysicalNode node : getPhysicalNodes()) {
      if (node.isBoundNode()) {
        IMapComponent comp = node.getLogicalComponent();
        if (comp != null) {
          IModelObject boundObj = comp.getBoundObject();
          if (boundObj instanceof IModelObjectWithLocation) {
            IModelObjectWithLocation boundObjWithLoc = (IModelObjectWithLocation) boundObj;
            ILocation loc = boundObjWithLoc.getObjectLocation(getPhysicalDesign().getExecutionContext());
            if (loc != null) {
              if ((loc.getLogicalSchema() != null) && !result.contains(loc.getLogicalSchema())) {
                result.add(loc.getLogicalSchema());
              }
            }
          }
        }
      }
    }

    if (result.size() == 0) {
      throw new MappingException("The execution unit: " + getName() + " has no bound components with an associated logical schema.");
    }

    return result;
  }

  private MapReference getLogicalSchemaReference() {
    // Goes through getValueHolderValue, unlike getEKMReference, which reads its value holder
    // directly.
    return (MapReference) getValueHolderValue(mLogicalSchemaRef);
  }

  public ILocation getLocation() throws AdapterException {
    // Every call runs initLocation, so the result can change as nodes and contexts change, unless
    // a physical schema has been fixed.
    initLocation();
    return mLocationRef;
  }

  @SuppressWarnings("unused")
  private ILocation getFixedPhysicalSchemaLocation() throws AdapterException {
    // an execution unit is considered to be fixed for a physical schema if one of the nodes has
    // a hard-coded context associated.
    List<MapPhysicalNode> nodes = getPhysicalNodes();

    for (MapPhysicalNode node : nodes) {
      IContext forcedContext = node.getLogicalContext();
      if (forcedContext != null) {
        try {
          ILocation fixedLoc = node.getLogicalLocation();
          if (fixedLoc != null) {
            // found the fixed location for a node that has a forced location
            return fixedLoc;
          }
        } catch (MappingException ex) {
          // couldn't find the location, just continue
        }
      }
    }

    // no node with a forced location
    return null;
  }

  // return the first node with a forced location
  public MapPhysicalNode getForcedContextNode() throws AdapterException {
    // Same scan as getFixedPhysicalSchemaLocation, but it returns the node instead of its
    // location.
    List<MapPhysicalNode> nodes = getPhysicalNodes();

    for (MapPhysicalNode node : nodes) {
      IContext forcedContext = node.getLogicalContext();
      if (forcedContext != null) {
        try {
          //getting resolve location to detect non-resolvable force context.
          ILocation fixedLoc = node.getLogicalLocation();
          if (fixedLoc != null) {
            // found the fixed location for a node that has a forced location
            return node;
          }
        } catch (MappingException ex) {
          // couldn't find the location, just continue
        }
      }
    }

    // no node with a forced location
    return null;
  }

  private void initLocation() throws AdapterException {
    // Returns without doing anything once the unit has no design.
    if (getPhysicalDesign() == null) {
      // removed from owner, nothing to do
      return;
    }

    // This is read after the owner check, because getLogicalSchema may also sync the reference through the owner.
    ILogicalSchema logSchema = getLogicalSchema();

    // A cached physical schema always wins and is left in place. Otherwise a forced-context node's
    // location comes next, and then the logical schema resolved in the execution context.
    if (isFixedPhysicalLocation()) {
      // we've already set a physical schema, nothing to do.
      return;
    } else {
      ILocation fixedPhysicalSchemaLocation = getFixedPhysicalSchemaLocation();
      if (fixedPhysicalSchemaLocation != null) {
        // found a fixed physical schema form a node in the unit that has a hard-coded context
        mLocationRef = fixedPhysicalSchemaLocation;
      } else if (logSchema != null) {
        // When neither a forced location nor a logical schema exists, mLocationRef keeps whatever
        // value it already had.
        mLocationRef = getAdapter().getLocationAdapter(logSchema, getPhysicalDesign().getExecutionContext());
      }
    }
  }

  // returns the technology of the execution location
  public ITechnology getExecutionTechnology() throws AdapterException, MappingException {
    // Resolves the technology through a fallback chain: the location's data server in the
    // optimization context, then the logical schema's technology, then the generic mapping
    // technology. If no location exists, a default one taken from the data-storage nodes is
    // assigned permanently through internalSetLocation, which may also rename the unit.
    ITechnology result = null;

    ILocation loc = getLocation();

    if (loc == null) {
      // force a default location based on the source components
      // in the unit
      ILocation defaultLoc = getDefaultLocation();
      if (defaultLoc != null) {
        this.internalSetLocation(defaultLoc);
        loc = defaultLoc;
      }
    }

    if (loc != null) {
      IDataServer server = loc.getDataServer(getPhysicalDesign().getOptimizationContext());
      if (server != null) {
        result = server.getTechnology();
      } else {
        // probably a logical schema which is not fully configured yet for the particular
        // execution context.
        JAVA_LOGGER.fine(("Cannot get technology for execution unit '" + getName()
                + "' because the location '" + loc.getName() + "' has no associated data server."));
      }
    }

    if (result == null) {
      ILogicalSchema lSchema = getLogicalSchema();
      if (lSchema != null) {
        result = lSchema.getTechnology();
        if (result != null) {
          return result;
        }
      }
    }

    if (result == null) {
      result = MappingGenericTechnology.getInstance(getAdapter()).getTechnology();
    }

    return result;
  }

  public ILocation getExecutionLocation() throws AdapterException {
    // initLocation runs here and again inside getLocation, so the result is the same as calling
    // getLocation.
    initLocation();
    return this.getLocation();
  }

  protected ILocation getDefaultLocation() throws MappingException, AdapterException {
    // Uses the first bound data-storage node whose bound object carries a location. Its location
    // in the execution context is returned even when it is null, and later nodes are not tried.
    IContext context = getPhysicalDesign().getExecutionContext();

    // find the first source/target node and use it to get the location.
    for (MapPhysicalNode node : mPhysicalNodes) {
      if (node.isBoundNode() && node.isDataStorageNode()) {
        IMapComponent component = node.getLogicalComponent();
        Object boundObj = component.getBoundObject();
        if (boundObj instanceof IModelObjectWithLocation) {
          IModelObjectWithLocation persistentObj = (IModelObjectWithLocation) boundObj;
          return persistentObj.getObjectLocation(context);
        }
      }
    }

    return null;
  }

  public boolean isMultiConnect() throws MappingException {
    // True when any target is an AP node. It is also true when this is a TAP unit that has at
    // least one target; a TAP unit with no target nodes returns false.
    List<MapPhysicalNode> targets = getTargetNodes();
    for (MapPhysicalNode target : targets) {
      if (target.isAPNode() || isTAPUnit()) {
        return true;
      }
    }
    return false;
  }

  // returns true if eu has any ap nodes as targets
  public boolean hasAPTarget() throws MappingException {
    // Scans the results of getTargetNodes, which include parent AP nodes of nodes in this unit.
    List<MapPhysicalNode> targets = getTargetNodes();
    for (MapPhysicalNode target : targets) {
      if (target.isAPNode()) {
        return true;
      }
    }
    return false;
  }

  public boolean isConnectedToDownstreamExecutionUnit() throws MappingException {
    return hasAPTarget();
  }

  public IContext getContext() throws AdapterException {
    // Returns the design's optimization context, not its execution context.
    return getPhysicalDesign().getOptimizationContext();
  }

  public String getLogicalSchemaName() throws AdapterException {
    // Returns the location's logical schema name, or an empty string when there is no location or
    // no schema.
    ILocation loc = getLocation();
    String result = ""; //$NON-NLS-1$
    if (loc != null) {
      ILogicalSchema logSchema = loc.getLogicalSchema();
      if (logSchema != null) {
        result = logSchema.getName();
      }
    }
    return result;
  }

  public String getLocationName() throws AdapterException {
    // For a physical schema location, returns its data server's name in brackets, such as "[DS1]",
    // or the schema's own name in brackets when it has no data server. Otherwise returns the
    // logical schema name, or an empty string.
    ILocation loc = getLocation();
    String result = ""; //$NON-NLS-1$
    if (loc != null) {
      if (loc instanceof IPhysicalSchema) {
        IPhysicalSchema physSchema = loc.getPhysicalSchema();
        if (physSchema != null) {
          return "[" + ((physSchema.getDataServer() == null) ? physSchema.getName() : physSchema.getDataServer().getName()) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
      }
      ILogicalSchema logSchema = loc.getLogicalSchema();
      if (logSchema != null) {
        result = logSchema.getName();
      }
    }
    return result;
  }

  public void setLocationByName(String pLocName) throws AdapterException, MappingException {
    // A name that does not resolve in the optimization context is ignored silently. A match goes
    // through setLocation, which throws when the unit has no nodes.
    ILocation loc = MappingUtils.findLocationByNameAndContext(getAdapter(), pLocName, getContext());
    if (loc != null) {
      setLocation(loc);
    }
  }

  public List<String> getAllLocationNames() throws AdapterException {
    // A fixed physical location is appended in its bracketed display form, so the current value
    // appears among the choices.
    List<String> result = MappingUtils.getAllLocationNames(getAdapter());
    if (isFixedPhysicalLocation()) {
      result.add(getLocationName());
    }
    return result;
  }

  private boolean isFixedPhysicalLocation() {
    return ((mLocationRef != null) && (mLocationRef instanceof IPhysicalSchema));
  }

  //KMs assigned to the Execution Unit
  public void setKM(IKnowledgeModule pExecutionUnitKM) throws AdapterException {
    // Check if KM is valid
    IKnowledgeModule result = verifyEKM(pExecutionUnitKM);

    // The KM is verified first and may be replaced by the default matching KM; the reference then
    // points at whatever verifyEKM returned.
    getRootContainer().setReferenceValue(this, "mExecutionUnitKM", getPhysicalDesign().getMapping().getReference(result));
  }

  public void setAssignedKM(IKnowledgeModule pExecutionUnitKM) throws AdapterException {
    setKM(pExecutionUnitKM);
  }

  public IKnowledgeModule getAssignedKM() throws AdapterException, MapPhysicalException, MapComponentException {
    // Verification may rewrite the stored KM reference and changes the default-EKM flag, so a read
    // here has side effects.
    MapReference ekmRef = this.getEKMReference();
    if (ekmRef == null) {
      return null;
    } else {
      verifyEKM((IKnowledgeModule) ekmRef.getReferencedObject());
      return (IKnowledgeModule) ekmRef.getReferencedObject();
    }
  }

  private MapReference getEKMReference() {
    // Reads the value holder directly and may return null when no KM is set.
    return (MapReference) mExecutionUnitKM.getValue();
  }

  public String getAssignedKMName() throws AdapterException {
    // Returns an empty string when no KM is set; otherwise the KM is verified, with the same side
    // effects as getAssignedKM.
    MapReference ekmRef = this.getEKMReference();
    if (ekmRef == null) {
      return ""; //$NON-NLS-1$
    } else {
      verifyEKM((IKnowledgeModule) ekmRef.getReferencedObject());
      return ekmRef.getReferencedObject().getName();
    }
  }

  public void setEKMByName(String ekmName) throws AdapterException {
    // A missing adapter, or a name that does not match a KM, leaves the assignment unchanged.
    AdapterBase odiAdapter = getAdapter();
    if (odiAdapter == null) {
      return;
    }
    IKnowledgeModule ekm = (IKnowledgeModule) odiAdapter.findModelObject(IKnowledgeModule.class.getName(), null, ekmName);
    if (ekm != null) {
      setAssignedKM(ekm);
    }
  }

  public List<String> getMatchingEKMNames() throws AdapterException {
    // The list always starts with an empty entry, presumably a "no KM" choice, followed by the
    // names of matching KMs; with no adapter, only the empty entry is returned.
    List<String> result = new ArrayList<String>();
    result.add(""); //$NON-NLS-1$

    AdapterBase odiAdapter = getAdapter();
    if (odiAdapter == null) {
      // no adapter
      return result;
    }

    IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();

    List<IKnowledgeModule> matchingKms = globalObjectHelper.findMatchingKMs(this, null);

    for (IKnowledgeModule km : matchingKms) {
      result.add(km.getName());
    }

    return result;
  }

  // get the bound target nodes of a TAP execution unit
  public List<MapPhysicalNode> getTAPTargetNodes() throws MappingException, AdapterException {
    // Returns an empty list for a unit that is not TAP. Every non-AP node must be a bound target
    // node, otherwise a MapPhysicalException is thrown.
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    if (!isTAPUnit()) {
      return result;
    }

    for (MapPhysicalNode node : mPhysicalNodes) {
      if (!node.isAPNode()) {
        if (node.isTargetNode() && node.isBoundNode()) {
          // should be a bound target node, e.g. datastore
          result.add(node);
        } else {
          throw new MapPhysicalException("TAP target node contains nodes that are not bound target nodes."
              + "  TAP unit as target only supports bound target nodes.");
        }
      }
    }
    return result;
  }

  // returns the connected target node to this ap node.  
  public MapPhysicalNode getConnectedTAPTargetNode(MapPhysicalNode apNode) throws MappingException {
    // Returns null unless this is a TAP unit and apNode is an AP node of this unit. With no
    // downstream connection the result is null; with exactly one, it must be a target node; any
    // other shape throws.
    if (!isTAPUnit() || !apNode.isAPNode() || (apNode.getExecutionUnit() != this)) {
      return null;
    }

    List<MapPhysicalNode> connectedDownstreamNodes = apNode.getDownstreamConnectedNodes();
    if (connectedDownstreamNodes.size() > 0) {
      if ((connectedDownstreamNodes.size() == 1) && (connectedDownstreamNodes.get(0).isTargetNode())) {
        return connectedDownstreamNodes.get(0);
      } else {
        throw new MapPhysicalException("TAP target node contains nodes that are not bound target nodes."
            + "  TAP unit as target only supports bound target nodes.");
      }
    }

    return null;
  }

  // returns true if the staging unit does not involve data move using
  // the staging area
  public boolean isTAPUnit() {
    // True when any AP node of this unit is a transparent target AP node, or when a parent AP node
    // of any node here is a transparent source AP node.
    List<MapPhysicalNode> sourceAPNodes = getAPNodes();
    for (MapPhysicalNode apNode : sourceAPNodes) {
      if (apNode.isTransparentTargetAPNode()) {
        return true;
      }
    }
    List<MapPhysicalNode> targetAPNodes = getTargetAPNodes();
    for (MapPhysicalNode node : targetAPNodes) {
      if (node.isTransparentSourceAPNode()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Applies only the first test of isTAPUnit, the transparent-target AP nodes inside this unit.
   */
  public boolean isTAPAsTargetUnit() {
    List<MapPhysicalNode> sourceAPNodes = getAPNodes();
    for (MapPhysicalNode apNode : sourceAPNodes) {
      if (apNode.isTransparentTargetAPNode()) {
        return true;
      }
    }
    return false;
  }

  public List<MapPhysicalNode> getAssociatedTargetTAPNodes() {
    // Returns null rather than an empty list when this is not a TAP unit; otherwise returns this
    // unit's AP nodes.
    if (!isTAPUnit()) {
      return null;
    }
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    List<MapPhysicalNode> tapNodes = getAPNodes();
    result.addAll(tapNodes);
    return result;
  }

  public List<MapPhysicalNode> getAssociatedSourceTAPNodes() throws MappingException {
    // Gathers AP nodes from the upstream source units whose TAP unit is this one; returns null
    // when this is not a TAP unit.
    if (!isTAPUnit()) {
      return null;
    }
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    List<ExecutionUnit> sourceUnits = getSourceExecutionUnits();
    for (ExecutionUnit sourceUnit : sourceUnits) {
      List<MapPhysicalNode> tapNodes = sourceUnit.getAPNodes();
      for (MapPhysicalNode node : tapNodes) {
        // only include the ap nodes whose target tap unit is us
        if (node.getTAPUnit().equals(this)) {
          result.add(node);
        }
      }
    }
    return result;

  }

  /**
   * Combines the non-AP target nodes with the parent AP nodes of nodes in this unit. Those parents
   * may live in another unit, and each one is added only once. For example, two nodes sharing
   * parent AP node P contribute P a single time.
   */
  public List<MapPhysicalNode> getTargetNodes() throws MappingException {
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    for (MapPhysicalNode node : mPhysicalNodes) {
      if (node.isTargetNode() && !node.isAPNode()) {
        result.add(node);
      }
      if ((node.getParentNode() != null) && node.getParentNode().isAPNode()) {
        MapPhysicalNode apNode = node.getParentNode();
        if (!result.contains(apNode)) {
          result.add(node.getParentNode());
        }
      }
    }
    return result;
  }

  public List<MapPhysicalNode> getSourceNodes() throws MappingException {
    // Includes every AP node together with the source nodes.
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    for (MapPhysicalNode node : mPhysicalNodes) {
      if (node.isSourceNode() || node.isAPNode()) {
        result.add(node);
      }
    }
    return result;
  }

  // get the target ap nodes that are connected down stream
  public List<MapPhysicalNode> getTargetAPNodes() {
    // Returns the distinct parent AP nodes of this unit's nodes, in first-seen order.
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    for (MapPhysicalNode node : mPhysicalNodes) {
      if ((node.getParentNode() != null) && node.getParentNode().isAPNode()) {
        MapPhysicalNode apNode = node.getParentNode();
        if (!result.contains(apNode)) {
          result.add(node.getParentNode());
        }
      }
    }
    return result;
  }

  public List<MapPhysicalNode> getEndpointNodes() {
    // Keeps the nodes that report themselves as endpoints of their execution unit.
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    for (MapPhysicalNode node : mPhysicalNodes) {
      if (node.isExecutionUnitEndpointNode()) {
        result.add(node);
      }
    }
    return result;
  }

  public List<MapPhysicalNode> getStartpointNodes() {
    // Keeps the nodes that report themselves as startpoints of their execution unit.
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    for (MapPhysicalNode node : mPhysicalNodes) {
      if (node.isExecutionUnitStartpointNode()) {
        result.add(node);
      }
    }
    return result;
  }

  public List<MapPhysicalNode> getAPNodes() {
    // Iterates over a copy, so the AP flag is read from a snapshot of the node list.
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    for (MapPhysicalNode node : getPhysicalNodes()) {
      if (node.isAPNode()) {
        result.add(node);
      }
    }
    return result;
  }

  public MapPhysicalNode getTargetNode() throws MappingException {
    // should only have one endpoint, which is the target node of the execution unit
    List<MapPhysicalNode> endPointNodes = getEndpointNodes();
    for (MapPhysicalNode endPointNode : endPointNodes) {
      if (endPointNode.getLogicalComponent().getComponentType().isDataStorageComponent() || (endPointNode.getParentNode() != null)) {
        return endPointNode;
      }
    }
    return null;
  }

  public boolean containsSource() throws MappingException {
    // True as soon as any node in the unit is a source node.
    List<MapPhysicalNode> nodes = getPhysicalNodes();
    for (MapPhysicalNode node : nodes){
      if(node.isSourceNode()){
        return true;
      }
    }
    return false;
  }
  
  public boolean containsTarget() throws MappingException {
    // True as soon as any node in the unit is a target node.
    List<MapPhysicalNode> nodes = getPhysicalNodes();
    for (MapPhysicalNode node : nodes){
      if(node.isTargetNode()){
        return true;
      }
    }
    return false;
  }
  
  public boolean containsSourceOrTarget() throws MappingException {
    List<MapPhysicalNode> nodes = getPhysicalNodes();
    for (MapPhysicalNode node : nodes){
      // Data-storage nodes count here even when they are neither a source nor a target.
      if(node.isTargetNode() || node.isSourceNode() || node.isDataStorageNode()){
        return true;
      }
    }
    return false;
  }
  
  public IDataStore getTargetDataStore() throws MappingException,  AdapterException {
    MapPhysicalNode targetNode = getTargetNode();
    if (targetNode == null){
      return null;
    }
    // Only a target whose component type name is "DATASTORE" and whose bound object is an
    // IDataStore yields a result; every other case returns null.
    if (targetNode.getLogicalComponent().getComponentType().getName().equals("DATASTORE")) {
      Object boundObj = targetNode.getLogicalComponent().getBoundObject();
      if (boundObj == null){
        return null;
      }
      if (boundObj instanceof IDataStore) {
        return (IDataStore) boundObj;
      }
    }
    return null;
  }
  
  //return list of upstream execution units for a staging execution unit
  List<ExecutionUnit> getSourceExecutionUnits() throws MappingException {
    // Walks every upstream node of each AP node, not only direct neighbours, and keeps the
    // distinct units other than this one, in first-seen order.
    List<MapPhysicalNode> apNodes = this.getAPNodes();
    List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
    for (MapPhysicalNode apNode : apNodes) {
      List<MapPhysicalNode> upstreamNodes = apNode.getAllUpstreamNodes();
      for (MapPhysicalNode upstreamNode : upstreamNodes) {
        ExecutionUnit exUnit = upstreamNode.getExecutionUnit();
        if ((exUnit != null) && !this.equals(exUnit) && !result.contains(exUnit)) {
          result.add(exUnit);
        }
      }
    }
    return result;
  }
  
  /**
   * @param sourceNode for which to calculate the upstream Execution Units 
   * @return list of upstream execution units for a Node which is executed in this Execution Unit
   * @throws MappingException
   */
  List<ExecutionUnit> getSourceExecutionUnits(MapPhysicalNode sourceNode) throws MappingException {

    // Same walk, started from one node; units are distinct, exclude this unit, and keep first-seen
    // order.
    List<MapPhysicalNode> upstreamNodes = sourceNode.getAllUpstreamNodes();
    List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();
    for (MapPhysicalNode upstreamNode : upstreamNodes) {
      ExecutionUnit exUnit = upstreamNode.getExecutionUnit();
      if ((exUnit != null) && !this.equals(exUnit) && !result.contains(exUnit)) {
        result.add(exUnit);
      }
    }
    return result;
  }
  
  /**
   * Follows only direct downstream connections from endpoint nodes and collects the distinct units
   * other than this one.
   */
  List<ExecutionUnit> getTargetExecutionUnits() {
    // should only have one endpoint, which is the target node of the execution unit
    List<MapPhysicalNode> endPointNodes = getEndpointNodes();
    List<ExecutionUnit> result = new ArrayList<ExecutionUnit>();

    for (MapPhysicalNode endPointNode : endPointNodes) {
      List<MapPhysicalNode> downstreamNodes = endPointNode.getDownstreamConnectedNodes();

      for (MapPhysicalNode dsNode : downstreamNodes) {
        ExecutionUnit exUnit = dsNode.getExecutionUnit();
        if ((exUnit != null) && !this.equals(exUnit) && !result.contains(exUnit)) {
          result.add(exUnit);
        }
      }

    }

    return result;
  }

  public boolean isDependentOn(ExecutionUnit exUnit) throws MappingException {
    // A unit counts as dependent on itself. Otherwise only units reached upstream through AP nodes
    // count.
    if (this.equals(exUnit)) {
      return true;
    }

    List<ExecutionUnit> upstreamExUnits = getSourceExecutionUnits();
    return upstreamExUnits.contains(exUnit);
  }

  public boolean isDependentOn(MapPhysicalNode node) throws MapPhysicalException {
    // True when this unit is one of the node's target execution units.
    List<ExecutionUnit> downstreamExUnits = node.getTargetExecutionUnits();
    return downstreamExUnits.contains(this);
  }

  public boolean isDependentNode(MapPhysicalNode node) throws MappingException {
    // Uses the source units of the node within its own unit; the node must belong to a unit.
    List<ExecutionUnit> upstreamExUnits = node.getExecutionUnit().getSourceExecutionUnits(node);
    return upstreamExUnits.contains(this);
  }

  public boolean hasDependencies(MapPhysicalNode node) throws MappingException {
    // True when the dependency runs in either direction between the node and this unit.
    return isDependentNode(node) || isDependentOn(node);
  }

  public IPropertyOwner getOwner() {
    // Reads the same value holder as getPhysicalDesign, cast to IPropertyOwner instead.
    return (IPropertyOwner) getValueHolderValue(mOwner);
  }

  public DeploymentSpec getDeploymentSpec() {
    return DeploymentSpec.getDeploymentSpec(getPhysicalDesign());
  }

  public MapPhysicalDesign getPhysicalDesign() {
    return (MapPhysicalDesign) getValueHolderValue(mOwner);
  }

  protected void setPhysicalDesign(MapPhysicalDesign pSpec) {
    // Setting null means the unit is being deleted: its name is reset and both references are
    // cleared through this object's own setReferenceValue.
    mOwner.setValue(pSpec);
    
    if (pSpec == null) {
      // reset the name after delete
      super.internalSetNameAfterDelete();
      // clear the location
      setReferenceValue("mLogicalSchemaRef", null); //$NON-NLS-1$
      // clear the KM reference
      setReferenceValue("mExecutionUnitKM", null); //$NON-NLS-1$
    }
  }

  /**
   * Get option values of the execution unit's KM.
   * 
   * <p>
   * Note that KM may not have any options at all, then an empty list is returned.
   * </p>
   * 
   * @return option values
   * @throws AdapterException
   * @throws MappingException
   * @throws GenerationException
   */
  public List<IOptionValue> getOptionValues() throws AdapterException, MappingException, GenerationException {
    // Verify if the manager needs renewal
    ProcedureUsagePropertyManager manager = this.getProcedureUsageManager();
    // The manager is fetched before verification, which rebinds that same manager object to the
    // current KM, so the local reference stays valid. Verification throws a GenerationException
    // when no KM is assigned.
    this.verifyProcedureUsageManager();

    // Get the options of the assigned KM
    IKnowledgeModule compKM = this.getAssignedKM();
    if (compKM == null) {
      return null;
    } else {
      return manager.getOptions(compKM);
    }
  }

  protected void verifyProcedureUsageManager() throws GenerationException, AdapterException, MappingException {
    // Check given knowledge module
    IKnowledgeModule KM = this.getAssignedKM();
    if (KM == null) {
      throw new GenerationException("Cannot access execution unit KM options for execution unit: " + getName()
          + " no execution unit KM set.");
    }

    // Compare given knowledge module with manager procedure
    ProcedureUsagePropertyManager manager = this.getProcedureUsageManager();
    IProcedure managerProc = manager.getProcedure();
    if (KM.equals(managerProc)) {
      return;
    }

    // Set renewed procedure to manager
    manager.setProcedure(KM);
  }

  protected ProcedureUsagePropertyManager getProcedureUsageManager() {
    return this.mProcedureUsageManager;
  }

  public IOptionValue getOptionValue(String optionName) throws GenerationException, AdapterException, MappingException {
    // Verify if the manager needs renewal
    this.verifyProcedureUsageManager();

    // Retrieve option
    ProcedureUsagePropertyManager manager = getProcedureUsageManager();
    return manager.getOptionValue(optionName);
  }

  public List<MapPhysicalNode> getSourceNodes(ExecutionUnit pUpstreamUnit) {
    // Collects the direct upstream neighbours of AP nodes that belong to pUpstreamUnit. No
    // duplicate check is made, so a node feeding two AP nodes appears twice.
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
    List<MapPhysicalNode> apNodes = this.getAPNodes();
    for (MapPhysicalNode apNode : apNodes) {
      List<MapPhysicalNode> upstreamNodes = apNode.getUpstreamConnectedNodes();
      for (MapPhysicalNode upstreamNode : upstreamNodes) {
        ExecutionUnit exUnit = upstreamNode.getExecutionUnit();
        if ((exUnit != null) && !this.equals(exUnit) && exUnit.equals(pUpstreamUnit)) {
          result.add(upstreamNode);
        }
      }
    }
    return result;
  }

  public List<MapPhysicalNode> getTargetAPNodes(ExecutionUnit pDownstreamUnit) {
    // Collects the direct downstream neighbours of endpoint nodes that belong to pDownstreamUnit.
    List<MapPhysicalNode> endPointNodes = getEndpointNodes();
    List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

    for (MapPhysicalNode endPointNode : endPointNodes) {
      List<MapPhysicalNode> downstreamNodes = endPointNode.getDownstreamConnectedNodes();

      for (MapPhysicalNode dsNode : downstreamNodes) {
        ExecutionUnit exUnit = dsNode.getExecutionUnit();
        if ((exUnit != null) && !this.equals(exUnit) && exUnit.equals(pDownstreamUnit)) {
          result.add(dsNode);
        }
      }

    }
    return result;
  }

  public IKnowledgeModule getLKM(ExecutionUnit targetExUnit) throws AdapterException {
    // Reads the TARGET KM of the first node linking to targetExUnit, or returns null when there is
    // none.
    List<MapPhysicalNode> apNodes = getTargetAPNodes(targetExUnit);
    if (apNodes == null || apNodes.size() == 0) {
      // no LKM defined yet
      return null;
    }
    return apNodes.get(0).getComponentKM(IKnowledgeModule.ProcessingType.TARGET);
  }

  public void setLKM(ExecutionUnit targetExUnit, IKnowledgeModule lkm) throws MappingException, AdapterException {
    // should be only one ap node for an upstream/downstream pair
    List<MapPhysicalNode> apNodes = getTargetAPNodes(targetExUnit);
    if (apNodes == null || apNodes.size() == 0) {
      // nothing to do, no nodes to configure
      return;
    }
    apNodes.get(0).setComponentKM(IKnowledgeModule.ProcessingType.TARGET, lkm);
  }

  public boolean validateTree(MapPhysicalNode rootNode, List<RootIssue> pResult, boolean pDebug) {
    // Depth-first validation that raises the issue indent around the children. A child in another
    // unit is skipped along with its whole subtree. The result is the OR of every visited node's
    // validate result.
    boolean foundError = false;
    // also update the downstream issues
    foundError = rootNode.validate(pResult, pDebug);

    RootIssue.incIndentLevel();
    List<MapPhysicalNode> childNodes = rootNode.getChildNodes();
    for (MapPhysicalNode childNode : childNodes) {
      if (!this.equals(childNode.getExecutionUnit())) {
        // don't validate nodes of different units
        continue;
      }
      foundError |= validateTree(childNode, pResult, pDebug);
    }
    RootIssue.decIndentLevel();
    return foundError;
  }

  public void setGenerationOptimizerClassName(String pClassName) {
    // Stored without any check, so the generation engine can read it back through the getter.
    mOptimizerClassName = pClassName;
  }

  public String getGenerationOptimizerClassName() {
    return mOptimizerClassName;
  }

  public boolean validate(List<RootIssue> pResult, boolean pDebug) {

    boolean foundError = false;

    if (pDebug) {
      String extra = "";

      if (isTAPUnit()) {
        extra = ", TAP Unit";
      }

      RootIssue info = new RootIssue(RootIssue.Level.INFO, "Execution Unit '" + getName() + "'" + extra + ", group: "
          + (getExecutionUnitGroup() == null ? "null" : getExecutionUnitGroup().getName()));
      pResult.add(info);
    }

    // validate the location
    try {
      // getLocation may resolve the location here. A null result is reported as an ERROR under the
      // key "ExecutionUnit.NoLocation".
      if (getLocation() == null) {
        RootIssue info = new RootIssue(RootIssue.Level.ERROR, this, "ExecutionUnit.NoLocation", getName());
        pResult.add(info);
      }
    } catch (Exception ex) {
      pResult.add(new RootIssue(ex));
    }

    RootIssue.incIndentLevel();
    // validate attached properties
    foundError |= validateProperties(pResult, pDebug);
    RootIssue.decIndentLevel();

    RootIssue.incIndentLevel();

    // validate all connected nodes
    List<MapPhysicalNode> endpointNodes = getEndpointNodes();
    for (MapPhysicalNode endpointNode : endpointNodes) {
      // The trees' error results are not folded into foundError; they reach the caller only
      // through pResult.
      validateTree(endpointNode, pResult, pDebug);
    }
    RootIssue.decIndentLevel();
    
    // on Hive, a join cannot be combined with a flatten of a collection in the same unit
    try{
      // Scans for a JOIN component and a Flatten component that is a collection, stopping once
      // both are found. Nodes [Flatten(collection), JOIN] add one ERROR; a Flatten that is not a
      // collection is ignored.
      if("Hive".equals(getExecutionTechnology().getName())){
        List<MapPhysicalNode> nodes = getPhysicalNodes();
         
        boolean foundFlatten = false;
        boolean foundJoin = false;
        
        for (MapPhysicalNode node : nodes){
          IMapComponent component = node.getLogicalComponent();
          String componentTypeName = component.getComponentTypeName();
          
          if (componentTypeName.equals("JOIN")) {
            foundJoin = true;
            if (foundFlatten){
              break;
            }
            continue;
          }
          
          if (componentTypeName.equals("Flatten")) {
            if (((FlattenComponent)component).isCollection()){
            foundFlatten = true;
            if (foundJoin){
              break;
            }
          }
          continue;
          }
        }
    
        if (foundFlatten && foundJoin){
          RootIssue info = new RootIssue(RootIssue.Level.ERROR, "JoinComponent.FlattenCollection");
          pResult.add(info);
          
        }
      }
    }catch(Exception e){
      pResult.add(new RootIssue(e));
    }
    
    
    return foundError;
  }
  
  protected void setExecutionUnitGroup(ExecutionUnitGroup pGroup) {
    // Stored directly in the value holder; getExecutionUnitGroup reads it back without reference
    // syncing.
    mExecutionUnitGroup.setValue(pGroup);
  }
  
  public ExecutionUnitGroup getExecutionUnitGroup() {
    return (ExecutionUnitGroup) mExecutionUnitGroup.getValue();
  }

  public String getDisplayableTypeName() {
    return MappingUtils.getTranslatedString("Mapping_Execution_Unit");
  }

  public Number getInstanceId() {
    // Exposes the internal id as this reference owner's instance id.
    return getInternalId();
  }

  public IKnowledgeModule verifyEKM(IKnowledgeModule km) throws AdapterException {
    // Null km, or no adapter, returns km unchanged. If a matching list exists and km is not in it,
    // the default KM replaces it, the reference is rewritten, the default flag is set, and options
    // move from km to the new KM. When no default is found, km is returned with the flag
    // untouched. A matching km sets the flag to false.
    IKnowledgeModule result = km;
    if (km == null) {
      return result;
    }
    
    AdapterBase odiAdapter = getAdapter();
    if (odiAdapter == null) {
      // no adapter
      return result;
    }

    IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();

    List<IKnowledgeModule> matchingKms = globalObjectHelper.findMatchingKMs(this, null);
    
    if  (matchingKms != null && !matchingKms.contains(km)) {
      IKnowledgeModule newKM = globalObjectHelper.findDefaultKM(this, null, null);
      if (newKM != null) {
        result = newKM;
         
        getRootContainer().setReferenceValue(this, "mExecutionUnitKM", getPhysicalDesign().getMapping().getReference(result)); //$NON-NLS-1$
        
        // Set default EKM flag
        setIsDefaultEKM(true);
        
        //Update EKM-dependent properties value with new ekm if already set
        try{
          // A MappingException here only means there are no properties to carry over, so it is
          // ignored.
          mProcedureUsageManager.setProcedure(km, newKM, true);
        } catch (MappingException e){
          // No properties
        }
      }
    }else{
      // Chosen EKM is not default
      setIsDefaultEKM(false);
    }
    
    return result;
  }
  
  
  /**
   * A KM flagged as default is ignored and picked again, so the default follows the unit's current
   * state. A KM chosen explicitly is only re-verified.
   */
  public void setEKM() throws MappingException, AdapterException{
    // Knowledge module for the execution unit
    IKnowledgeModule currentEKM = null;
    
    // if assign Default EKM, do not return EKM.
    if (!isDefaultEKM()){
      // Retrieve current EKM
      currentEKM = getAssignedKM();
    }
    
    if (currentEKM == null) { // If currentEKM is null --> Find compatible EKM
      currentEKM = setDefaultKM();
      
      
      if (currentEKM != null) {
        // Update procedure usage
        mProcedureUsageManager.setProcedure(currentEKM, currentEKM, true);
      }
      
    } else { // If currentEKM is not null --> Verify current EKM.
      this.verifyEKM(currentEKM);
      
    }

  }
  
  protected IKnowledgeModule setDefaultKM() throws AdapterException{
    // Returns null when there is no adapter. Otherwise it stores whatever findDefaultKM returns
    // and marks it as the default.
    IKnowledgeModule newKM = null;
    
    AdapterBase odiAdapter = getAdapter();
    if (odiAdapter == null) {
      // no adapter
      return null;
    }

    IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();

    newKM = globalObjectHelper.findDefaultKM(this, null, null);
    
    // Set new KM
    getRootContainer().setReferenceValue(this, "mExecutionUnitKM", getPhysicalDesign().getMapping().getReference(newKM)); //$NON-NLS-1$
    
    // Set default EKM flag
    setIsDefaultEKM(true);
    
    return newKM;
  }
  
  protected boolean isDefaultEKM(){
    // Both an absent property and an unreadable one count as default.
    if (!isPropertyDefined(PROPKEY_IS_DEFAULT_EKM)){
      // Default KM
      return true;
    }else{
      try{
        return getBooleanPropertyValue(PROPKEY_IS_DEFAULT_EKM);
      }catch (PropertyException ex) {
        return true;
      }
    }
  }
  
  protected void setIsDefaultEKM(boolean value){
    // A PropertyException is printed and not propagated, so the flag can stay unchanged without
    // the caller knowing.
    try {
      setBooleanPropertyValue(PROPKEY_IS_DEFAULT_EKM, value);
    } catch (PropertyException ex) {
      ex.printStackTrace();
    }
  }
  
  public void resetAllKMAssignments() throws MappingException, AdapterException {
    // Resets both the target KM and the XKM on every node of the unit.
    List<MapPhysicalNode> nodes = getPhysicalNodes();
    for (MapPhysicalNode node : nodes) {
      node.setTargetComponentKM();
      node.setXKM();
    }
  }
  
  public boolean isStagingOnlyUnit() {
    // True only when every node is an AP node, which also makes an empty unit count as
    // staging-only.
    for (MapPhysicalNode node : this.mPhysicalNodes) {
      if (!node.isAPNode()) {
        return false;
      }
    }
    return true;
  }
  
  public List<MapReference> getAllMapReferences() {
    // Returns at most two references, the logical schema first and then the KM, leaving out empty
    // ones.
    List<MapReference> result = new ArrayList<MapReference>();
    MapReference logSchemaRef = getLogicalSchemaReference();
    if (logSchemaRef != null) {
      result.add(logSchemaRef);
    }
    
    MapReference ekmRef =  getEKMReference();
    if (ekmRef != null) {
      result.add(ekmRef);
    }

    return result;

  }

  public List<String> getAllMapReferenceNames() {
    // These names are the keys accepted by getReferenceValue and setReferenceValue.
    List<String> result = new ArrayList<String>();
    result.add("mLogicalSchemaRef");
    result.add("mExecutionUnitKM");
    return result;
  }

  // return the child reference field matching the specified name
  public MapReference getReferenceValue(String pReferenceName) {
    // Any other name throws a RuntimeException naming the class and the requested key.
    if ("mLogicalSchemaRef".equals(pReferenceName)) {
      return getLogicalSchemaReference();
    } else if ("mExecutionUnitKM".equals(pReferenceName)) {
      return getEKMReference();
    } else {
      throw new RuntimeException("Reference name does not exist in class " + getClass().getName() + ":" + pReferenceName);
    }
  }

  // set the child reference field matching the specified name
  public void setReferenceValue(String pReferenceName, MapReference pReference) {
    // Writes the value holder directly, without going through the root container or updating the
    // raw schema value.
    if ("mLogicalSchemaRef".equals(pReferenceName)) {
      mLogicalSchemaRef.setValue(pReference);
    } else if ("mExecutionUnitKM".equals(pReferenceName)) {
      mExecutionUnitKM.setValue(pReference);
    } else {
      throw new RuntimeException("Reference name does not exist in class " + getClass().getName() + ":" + pReferenceName);
    }
  }

  public boolean isPersistentReferenceOwner() {
    // MapReference fields of the execution unit are persisted
    return true;
  }

  public String getQualifiedName() {
    // Joins the design's qualified name, ".ExecutionUnit:" and the unit name; this needs a
    // non-null design.
    return getPhysicalDesign().getQualifiedName() + ".ExecutionUnit:" + getName();
  }
  
  public boolean isUpstream(ExecutionUnit eu) throws MappingException {
    // Answers whether eu lies upstream of this unit. Null, or this unit itself, gives false. The
    // upstream nodes of every non-reference node here are collected, and the answer is true as
    // soon as one of eu's nodes is among them.
    if (eu == null || this.equals(eu)) {
      return false;
    }
    
    Set<MapPhysicalNode> myReachableNodes = new HashSet<MapPhysicalNode>();
    
    for (MapPhysicalNode myNode : getPhysicalNodes()) {
      if (myNode.isReferenceNode()){
        continue;
      }
      myReachableNodes.addAll(myNode.getAllUpstreamNodes());
    }
    
    for (MapPhysicalNode euNode : eu.getPhysicalNodes()) {
      if (myReachableNodes.contains(euNode)) {
        return true;
      }
    }
    
    return false;
  }
  
  @Override
  public Object notifyPropertyChange(MapChangeEvent.EventTime eventTime, String propertyKey, Property property, Object oldValue, Object newValue)
      throws MappingException, AdapterException {
    Object convertedValue =  super.notifyPropertyChange(eventTime, propertyKey, property, oldValue, newValue);
    // Only BEFORE events pass the converted value back; AFTER events always return null.
    if (eventTime == MapChangeEvent.EventTime.BEFORE){
      return convertedValue;
    }else{
      return null;
    }
  }
  
  public boolean isStreamingEU() {
    // False when there is no location; otherwise compares the location technology's internal name
    // with "SPARK_PYTHON".
    ILocation loc = getLocation();
    return loc != null ? "SPARK_PYTHON".equals(loc.getTechnology().getInternalName()) : false;
  }
  
  public boolean isEKMDisplayed(){
    // False only when both feature flags are off.
    if ((!OdiFeatureSelector.ENABLE_STREAM_FEATURE)
        && (!OdiFeatureSelector.ENABLE_COMPKM_INFRA_FEATURE))
      return false;
    else
      return true;
  }
  
}
