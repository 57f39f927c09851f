package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IMapConnectorPoint;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapConnectionException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The MapConnectorPoint object represents end-points of MapConnector
 * instances.  A MapConnectorPoint instance is of a particular type, 
 * represented by an instance of MapConnectorPointRole.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapConnectorPoint")
public class MapConnectorPoint
   extends PropertyOwner
   implements IMapAttributeOwner, IMapConnectorPoint,
              IMapReferenceOwner
{
  public static final int NAME_MAX_LENGTH = 128;
  
  @OneToMany(cascade = CascadeType.ALL, mappedBy="mOwner")
  List<MapAttribute>               mAttributes          = 
    new ArrayList<MapAttribute>();
  MapConnectorPoint                mChildConnectorPoint = null;
  ValueHolderInterface             mParentConnectorPoint = 
    new ValueHolder();
  ValueHolderInterface             mRole                = new ValueHolder();

  @OneToOne(cascade = CascadeType.ALL)
  private ValueHolderInterface     mBoundObject         = new ValueHolder();
  private Number                   mCPOrder;

  @Transient
  List<MapAttribute>               mTransientAttributes = 
    new ArrayList<MapAttribute>();
  
  @OneToOne
  ValueHolderInterface             mOwner       = new ValueHolder();
  
  @Transient
  MapComponentDelegate.MapConnectorPointDelegate mDelegate   = null;
  
  //Direction and cardinality of this point 
  
  public enum Direction {INPUT, OUTPUT}
  
  Direction                       mDirection;
  
  public enum Cardinality {MULTI_ROW, SINGLE_ROW}
  
  Cardinality                     mCardinality;
  
  private List<MapConnector>      mFrom = new ArrayList<MapConnector>();
  private List<MapConnector>      mTo   = new ArrayList<MapConnector>();
  
  @Transient
  Map<String, MapAttribute>       mAttributeMap =
    new LinkedHashMap<String, MapAttribute>();

  Map<String, MapAttribute>       mAttributeXMap = null;
  
  @Transient
  private Map<MapConnectorPoint, List<MapPathSpecifier>> 
                                  mPathsFromSourceMap = 
    new LinkedHashMap<MapConnectorPoint, List<MapPathSpecifier>>();
  
  private Map<MapConnectorPoint, Boolean> 
                                  mPathsFromSourceIsCompleteMap = 
    new LinkedHashMap<MapConnectorPoint, Boolean>();
  
  @Transient
  private List<MapConnectorPoint> mInScopeLeafCPs = 
    new ArrayList<MapConnectorPoint>();
  
  private boolean                 mTemporary = false;
  
  protected MapConnectorPoint()
  {
  }
  
  /**
   * All arguments are required.
   *
   * @param componentOwner - The component that is the owner of this
   * connector point.
   * @param dir - The direction of the connector point.  A connector
   * point can either be INPUT or OUTPUT.
   * @param name - The business name of the connector point
   * @throws MappingException
   */
  protected MapConnectorPoint(MapComponent componentOwner, 
                              MapConnectorPointRole role,
                              String name, 
                              Direction dir) 
    throws MappingException
  {
    super(componentOwner, 
          componentOwner.generateUniqueConnectorPointName(name, role, dir));
    
    mOwner.setValue(componentOwner);
    mRole.setValue(role);    
    mDirection = dir;
    mCardinality = Cardinality.MULTI_ROW;

    initialize();
  }

  /**
   * Set the connnector point name.
   * @param name The new name.
   * @throws MappingException
   */
@Override
  public void setName(String name) throws MappingException
  {
    super.checkName(name, NAME_MAX_LENGTH);
    
    MapConnectorPoint cp = 
      getOwningComponent().findConnectorPoint(name, getDirection());
    
    // The name must be unique among points of the same direction on the owning component; renaming
    // to the current name is allowed.
    if (cp != null && !cp.equals(this))
    {
      throw new MapComponentException("MappingObject.Duplicate_Err", name, 
                                      getOwningComponent().getDisplayableTypeName(),
                                      getOwningComponent().getFullName());
    }
    
    super.setName(name);
  }
  
  private void initialize() throws MapComponentException, PropertyException
  {
    if (isInputPoint())
    {
      // Order numbers are per direction, one past the current maximum; e.g. inputs at 1 and 2 give
      // a new input 3.
      mCPOrder = new Integer(getOwningComponent().getMaxInputCPOrder() + 1);
    }
    else 
    {
      mCPOrder = new Integer(getOwningComponent().getMaxOutputCPOrder() + 1);
    }    
    
    initializeRoleProperties();
  }
  
  private boolean mIsPropertyInitializationDone = false;
  
  protected void initializeRoleProperties() throws PropertyException
  {
    // Role properties are initialized once; without a role, initialization is retried on the next
    // call.
    if (mIsPropertyInitializationDone == false && getRole() != null)
    {
      try
      {
        getRole().initializeProperties(this, false);
      }
      catch (MappingException ex)
      {
        throw new PropertyException(
           "Failure during property initialization for connector point: " + 
           toString(), ex);
      }
      
      mIsPropertyInitializationDone = true;
    }
  }
  
  /**
   * @return The owning component for this connector point.
   */
  public MapComponent getOwningComponent()
  {
    return (MapComponent)getValueHolderValue(mOwner);
  }

  void setOwner(MapComponent owner)
  {
    mOwner.setValue(owner);
    // A null owner marks the point as detached, so its name is reset through the delete path.
    if (owner == null)
    {
      super.internalSetNameAfterDelete();
    }
  }

  /**
   * @return The connector point role.
   */
  public MapConnectorPointRole getRole()
  {
    return (MapConnectorPointRole)getValueHolderValue(mRole);
  }
  
  /**
   * Get the namespace id for children of the specified class name.
   * 
   * @param childClassName - The classname of the child.
   * @return The namespace in which the guid for the child is generated, or null if none.
   */
  @Override
  public String getChildNamespaceId(String childClassName)
  {
    // Connectors get their GUIDs from the persistent component owner's namespace, so a connector
    // seen from both ends yields one id.
    if (MapConnector.class.getName().equals(childClassName))
    {
      // Because connectors exist on both source and target connector points,
      // the guid must be generated for them in a namespace above the connector
      // point so they don't end up as duplicates in both attributes. 
      return getOwningComponent().getPersistentComponentOwner().getGUID();
    }
    else
    {
      return super.getChildNamespaceId(childClassName);
    }
  }

  /**
   * generate a unique name for an attribute by incrementing a counter
   * until a name is found that does not conflict with names of other
   * attributes on this connector point
   * @param baseName The initial name to which the counter is appended
   * @return A guaranteed unique attribute name
   * @throws MappingException
   * @throws AdapterException
   */
  protected String generateUniqueAttributeName(String baseName)
              throws MappingException, AdapterException
  {
    boolean found = false;
    // Names are cut to 128 characters and suffixed 1, 2, ... until free; after 1000 attempts the
    // search fails.
    baseName = MappingUtils.generateValidName(baseName, false, false, MapAttribute.NAME_MAX_LENGTH);
    String proposedName = baseName;
    int uniqueId = 1;
    while (!found)
    {
      if (findAttribute(proposedName) != null)
      {
        proposedName = MappingUtils.computeProposedName(baseName, uniqueId++, true, MapAttribute.NAME_MAX_LENGTH);
        if (uniqueId > 1000)
        {
          throw new MapComponentException(
            "Unique name could not be found for attribute.  base name = " +
            baseName);
        }
      }
      else
      {
        found = true;
      }
    }
    
    return proposedName;
  }
  
  protected void setDelegate(MapComponentDelegate.MapConnectorPointDelegate delegate)
  {
    mDelegate = delegate;
  }
  
  /**
   * Get the delegat.
   * @return The delegate.
   * @throws MappingException
   */
  public MapComponentDelegate.MapConnectorPointDelegate getDelegate() 
    throws MappingException
  {
    if (mDelegate == null)
    {
      // The delegate is created lazily by the component type and then cached for later calls.
      mDelegate = getOwningComponent().getComponentType().createConnectorPointDelegate(this);
    }
    
    return mDelegate;
  }
  
  protected MapComponentDelegate.MapConnectorPointDelegate internalGetDelegate()
  {
    return mDelegate;
  }
  
  public IMapRootContainer getMapRootContainer()
    throws MapComponentException
  {
    return getOwningComponent().getMapRootContainer();
  }
    
  /**
   * Set the bound model object for this connector point.
   * @param boundObject The bound object.
   * @throws AdapterException
   */
  public void setBoundObject(IModelObject boundObject, IModelObject fcoObject) 
    throws AdapterException, MapComponentException
  {
    // Binding is refused only when a role exists and disallows it; a point without a role may be
    // bound.
    if (getRole() != null && 
        getRole().isConnectorPointBindingSupported() == false)
    {
      throw new MapComponentException("Connector point binding is not allowed for this point: " + getFullName());
    }
    else
    {
      getRootContainer().setReferenceValue(this, "mBoundObject", 
                         getRootContainer().getReference(boundObject, fcoObject));
    }
  }
  
  public void internalSetBoundObjectReference(MapReference boundObjectRef)
  {
    getRootContainer().setReferenceValue(this, "mBoundObject", boundObjectRef);
  }
  
  protected void setExternalBoundObject(String adapterName, IModelObject boundObject) 
    throws AdapterException, PropertyException, MapComponentException
  {
    getRootContainer().setReferenceValue(this, "mBoundObject", getMapRootContainer().getReference(boundObject));
  }
    
  /**
   * Get the bound model object.
   * @return The bound object.
   * @throws MapComponentException
   * @throws AdapterException
   */
  public IModelObject getBoundObject() 
    throws MapComponentException, AdapterException
  {   
    MapReference boundObjRef = getBoundObjectReference();
    
    if (boundObjRef == null)
    {
      return null;
    }
    
    IModelObject result = boundObjRef.getReferencedObject();
    
    // If the bound object does not exist, and no fco identifier is set
    // and an fco type is recorded, then check to see if the parent container
    // object is of the specified type.  If so, then construct a reference
    // to it from this point.
    if (result == null && 
        boundObjRef.getFCOBigNumericId() == null && 
        boundObjRef.getFCOAdapterInterfaceType() != null)
    {
      IModelObject parentBoundObject = null;
      
      try
      {
        parentBoundObject = getOwningComponent().getBoundObject();
      }
      catch (MappingException ex)
      {        
      }
      
      if (parentBoundObject != null &&
          MapRootContainer.getShortAdapterInterfaceType(parentBoundObject.getDomainInterfaceType()).equals(
            boundObjRef.getFCOAdapterInterfaceType()))
      {
        boundObjRef.setFCONumericId(parentBoundObject.getBigNumericId());
        boundObjRef.setIsResolved(false);
        result = boundObjRef.getReferencedObject();
      }
    }
    
    return result;
  }
  
  public boolean isBound()
  {
    return getBoundObjectReference() != null;
  }
  
  /**
   * If this is a bound object, return the bound object's full name
   * or an empty string, if not.
   * @return The bound object's full name or an empty string.
   * @throws MapComponentException
   * @throws AdapterException
   */
  public String getBoundObjectFullName() 
    throws MapComponentException, AdapterException
  {    
    MapReference boundObjRef = getBoundObjectReference();
    
    if (boundObjRef != null)
    {
      return boundObjRef.getReferencedObjectName();
    }
    
    return "";
  }
  
  /**
   * Get the list of MapConnector objects connected to this connector 
   * point. 
   * @return The list of connectors to the source point.
   */
  public List<MapConnector> getFromConnectors()
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();    
    ArrayList<MapConnector> result = new ArrayList<MapConnector>();
    result.addAll(mFrom);
    
    return result;
  }
  
  /**
   * @return The number of connectors connected to this connector point that
   * emanate from another connector point.
   */
  public int getFromConnectorCount()
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    return mFrom.size();
  }
  
  /**
   * @return The number of connectors from this connector point to other
   * connector points.
   */
  public int getToConnectorCount()
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    return mTo.size();
  }
  
  /**
   * Get the list of connectors from this connector point to other connector
   * points.
   * @return The list of connectors to other connector points.
   */
  public List<MapConnector> getToConnectors()
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    ArrayList<MapConnector> result = new ArrayList<MapConnector>();
    result.addAll(mTo);
    
    return result;
  }
  
  /**
   * Create a MapConnector to the specified target connector point.
   * @param to The target connector point.
   * @return The new MapConnector.
   * @throws MappingException If an error occurs during component
   * creation or connector creation.
   */
  public MapConnector connectTo(MapConnectorPoint to) 
    throws MappingException
  {
    return connectTo(to, "");
  }
  
  /**
   * Create a MapConnector to the specified target connector point
   * with a specified name.
   * @param to The target connector point.
   * @param connectionName The connection name.
   * @return The new MapConnector.
   * @throws MappingException If an error occurs during component
   * creation or connector creation.
   */
  public MapConnector connectTo(MapConnectorPoint to, String connectionName) 
    throws MappingException
  {
    MapComponentDelegate.MapConnectorPointDelegate delegate = getDelegate();
    MapConnector result = null;
    
    if (delegate != null)
    {
      result = delegate.connectTo(to, connectionName);
    }
    else
    {
      result = internalConnectTo(to, connectionName);
    }
    
    return result;
  }
  
  /**
   * Create a MapConnector to the specified target component, if possible.
   * If a MapConnector already exists from this connector point to the
   * target component, then do not create a new MapConnector and return
   * the first connector found that connects to a single connector point
   * on the target component.  If a new MapConnector has no name, the 
   * specified name parameter, if non-null, will be set as the name of
   * the connection.
   * @throws MappingException
   */
  public MapConnector connectTo(IMapComponent target, String name) 
    throws MappingException
  {

    MapConnector result = getConnectorToLeaf(target);

    
    if (result == null) 
    {
      MapConnectorPoint nextInput = null;
      // A passive source connects only to a target with exactly one input. Otherwise every input
      // is offered as a candidate path in the exception.
      if (getOwningComponent().isPassive())
      {
        int inputCount = target.getInputConnectorPointCount();
        
        if (inputCount != 1)
        {
          List<MapPathSpecifier> pathList = new ArrayList<MapPathSpecifier>();
          List<MapConnectorPoint> inputs = target.getInputConnectorPoints();
          
          for (MapConnectorPoint input : inputs)
          {
            MapPathSpecifier pathSpec = new MapPathSpecifier(this);
            pathSpec.addPoint(input);
            pathList.add(pathSpec);
          }
          
          throw new MapConnectionException("Ambiguous path.  Choose the desired input for the passive connection.", pathList);
        }
        else
        {
          nextInput = target.getInputConnectorPoint(0);
        }
      }
      else
      {
        nextInput = target.getNextAvailableInput(null);        
      }
      
      if (nextInput != null)
      {
        result = connectTo(nextInput);
        
        // The name is applied only when the new connector has none of its own.
        if (result != null && result.getName() == null && name != null)
        {
          result.setName(name);
        }
      }
    }
    
    return result;
  }
  
  /**
   * Create a MapConnector to the specified target component, if possible.
   * If a MapConnector already exists from this connector point to the
   * target component, then do not create a new MapConnector and return
   * the first connector found that connects to a single connector point
   * on the target component.
   * @throws MappingException
   */
  public MapConnector connectTo(IMapComponent target) 
    throws MappingException
  {
    return connectTo(target, null);
  }
  
  /**
   * Get the first connection to the specified target component, if one
   * exists.
   * @param target The target component.
   * @return The first connection to the target component.
   * @throws MapComponentException
   */
  public MapConnector getConnectorTo(IMapComponent target) 
    throws MapComponentException
  {
    MapConnector result = null;
    int jl = target.getInputConnectorPointCount();
    
    for (int j = 0; j < jl; j++)
    {
      MapConnectorPoint input = target.getInputConnectorPoint(j);
      result = getConnector(input);
      
      if (result != null)
      {
        return result;
      }
    }
    
    return result;    
  }
  
  /**
   * Get all connections to the specified target component, if any.
   * @param target The target component.
   * @return The list of connections to the target component.
   * @throws MapComponentException
   */
  public List<MapConnector> getAllConnectorsTo(IMapComponent target) 
    throws MapComponentException
  {
    List<MapConnector> result = new ArrayList<MapConnector>();

    if (target == null)
    {
      return result;
    }
    
    int jl = target.getInputConnectorPointCount();
    
    for (int j = 0; j < jl; j++)
    {
      MapConnectorPoint input = target.getInputConnectorPoint(j);
      MapConnector connector = getConnector(input);
      
      if (connector != null)
      {
        result.add(connector);
      }
    }
    
    return result;    
  }
  
  /**
   * Get the connector to a leaf of the specified target component, if one
   * exists.
   * @param target The target component.
   * @return The first connection to a leaf of the target component.
   * @throws MapComponentException
   */
  public MapConnector getConnectorToLeaf(IMapComponent target) 
    throws MapComponentException
  {
    MapConnector result = null;
    int jl = target.getInputConnectorPointCount();
    
    for (int j = 0; j < jl; j++)
    {
      MapConnectorPoint input = target.getInputConnectorPoint(j);
      result = getConnectorToLeafPoint(input);
      
      if (result != null)
      {
        return result;
      }
    }
    
    return result;    
  }
  
  /**
   * Used by the internals of the connectTo function when making a 
   * connection. Not intended for use by clients of this API as it 
   * is easy to create a bad map if connections are made without an 
   * understanding of the mapping's internals. Use
   *   connectTo(MapConnectorPoint to, String connectionName)
   */
  public MapConnector internalConnectTo(MapConnectorPoint to, 
                                        String connectionName) 
    throws MappingException
  {
    // A parent component's delegate may handle the connection itself; if it returns a connector,
    // the ordinary same-owner rules below are skipped.
    IMapComponent parentComponent = getOwningComponent().getOwningComponent();
    
    if (parentComponent != null)
    {
      MapConnector result = parentComponent.getDelegate().componentOwnerConnect(this, to);
      if (result != null)
        return result;
    }
    
    // Verify that the connection is be made within the same composite, or 
    // directly at the root
    
    if (to.getOwningComponent().getComponentOwner()
          .equals(getOwningComponent().getComponentOwner()) == false)
    {
      throw new MapComponentException("connectionValidation.mismatchedComponentOwners",
                                      getFullName(), to.getFullName());
    }
    
    // Reconnecting two points that are already connected returns the existing connector instead of
    // creating a duplicate.
    if ( isConnectedTo(to ) ) {
      // Avoid connecting the same two points by multiple connectors.
      return getConnector(to);
    }
    
    MapConnector conn = getConnector(to);
    
    // A connection between the two points must not already exist.
    if (conn != null)
    {
      throw new MapComponentException("Attempt to create multiple connections between the same two connector points: "
                                 + this.getFullName() + "->" + to.getFullName() + 
                                 ".  Already connected by: "  
                                 + conn.getStartPoint().getFullName() 
                                 + "->" 
                                 + conn.getEndPoint().getFullName());
    }
    
    // If the target is already connected from the same source as this
    // selector's single input, replace that connection with one from
    // this selector.
    
    if (getOwningComponent().isSelector() && 
        getOwningComponent().getInputConnectorPointCount() == 1 && 
        to.isConnected() &&
        getOwningComponent().getInputConnectorPoint(0).isConnected() &&
        to.isConnectedFrom(getOwningComponent().getInputConnectorPoint(0)
                                               .getFromConnectors().get(0)
                                               .getStartPoint()))
    {
      MapConnectorPoint upstreamSourcePoint = to.getUpstreamConnectedPoints().get(0);
      to.removeInputConnection(upstreamSourcePoint);
      return internalConnectTo(to, null);
    }
    
    // If this selector has a single unconnected input, insert the selector
    // between the target and the target's current source.
    
    if (getOwningComponent().isSelector() && 
        getOwningComponent().getInputConnectorPointCount() == 1 &&
        to.isConnected() &&
        !getOwningComponent().getInputConnectorPoint(0).isConnected())
    {
      MapConnectorPoint upstreamSourcePoint = to.getUpstreamConnectedPoints().get(0);
      to.removeInputConnection(upstreamSourcePoint);
      MapConnectorPoint selectorInputPoint = getOwningComponent().getInputConnectorPoint(0);
      upstreamSourcePoint.internalConnectTo(selectorInputPoint, null);
      
      return internalConnectTo(to, null);
    }
    
    
    // Verify that the connection being made is a valid connection.
    validateProposedConnection(to);
    
    // The connector lists must be initialized before the new connector is added to both ends;
    // otherwise a later lazy initialization could rebuild them without it.
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    conn = new MapConnector(getOwningComponent().getRootComponentOwner(), 
                            connectionName, this, to);
    
    // Both ends are updated together so that mTo on the source and mFrom on the target always hold
    // the same connector.
    mTo.add(conn);    
    to.mFrom.add(conn);
    
    // Only connectors between persistent components are registered with the target's root owner.
    if (getOwningComponent().isPersistentComponent())
    {
      to.getOwningComponent().getRootComponentOwner().addConnector(conn);
    }
    
    // The connector is added to the target's root component owner before
    // the delegate is notified.
    MapComponentDelegate.MapConnectorPointDelegate toDelegate = to.getDelegate();
    
    if (toDelegate != null)
    {
      toDelegate.afterConnectFrom(this, conn);
    }
    
    // A temporary target skips invalidation, so building temporary connections does not disturb
    // expressions.
    if (to.isTemporary() == false)
    {
      invalidateDownstreamExpressions(false);
    }    
    
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.CREATE, conn));
    notifyAfterConnect(to);
    
    return conn;
  }
  

  // Validates a proposed connection to a component; throws if it is not allowed.
  protected void validateProposedConnection(
                    IMapComponent to, 
                    boolean existingConnectionOK) 
                      throws MappingException
  {
    if (mDirection != Direction.OUTPUT)
    {
      throw new MapComponentException("The source connector point must be an output.");
    }
    
    List<MapConnectorPointRole> inputCPRoles = 
      to.getComponentType().getConnectorPointRoles(MapConnectorPoint.Direction.INPUT);

    if (inputCPRoles == null || inputCPRoles.size() == 0)
    {
      throw new MapConnectionException(
        "Cannot connect to the target component because no inputs are allowed.");
    }
    
    MapConnectorPointRole theRole = inputCPRoles.get(0);
    int inputCPCount = to.getInputConnectorPointCount();
    
    List<MapConnectorPoint> inputPoints = to.getInputConnectorPoints();
    boolean anyUnconnected = false;
    
    for (MapConnectorPoint inputPoint : inputPoints)
    {
      if (inputPoint.isConnected() == false)
      {
        anyUnconnected = true;
        break;
      }
    }
    
    // Inputs are considered exhausted only when every input is connected and the count has reached
    // the first input role's maximum; passive sources are exempt from this limit.
    if (!anyUnconnected && inputCPCount >= theRole.getMaxConnectorCount())
    {
      if (getOwningComponent().isPassive() == false)
      {
        throw new MapConnectionException("MapConnectorPoint.NoAvailableInputs", 
                                    getOwningComponent().getFullName());
      }
    }
    
    if (to.equals(getOwningComponent()))
    {
      throw new MapComponentException("MapConnectorPoint.CannotConnectComponentToItself", 
                                 getFullName(), to.getFullName());
    }
    
    if (to.getComponentOwner().equals(getOwningComponent().getComponentOwner()) == false)
    {
      IMapComponent parentComponent = getOwningComponent();
      if (parentComponent != null && parentComponent.isCompositeComponent())
      {
        if (parentComponent.getComponents().contains(to.getOwningComponent()))
        {
        throw new MapComponentException("Attempt to connect the output of a composite component to a component inside the same composite component: from= "
          + this.getFullName() + ", to= " + to.getFullName());
        }
      }
    }

    if (getOwningComponent().isPassive())
    {
      if (to.getInputConnectorPointCount() > 1)
      {
        throw new MapConnectionException("Cannot connect a passive component to a multi-input component.  Both combined inputs must be connected through a single-input selector, such as expression component.");
      }
    }

    // Every existing input of the target is checked for a cycle, because the new connection may
    // attach to any of them.
    for (MapConnectorPoint inputPoint : inputPoints) 
    	{
      if ( checkForCircularConnection( (InputConnectorPoint)inputPoint ) )
        {
          throw new MapConnectionException("MapConnectorPoint.CircularGraphCreated");
        }
      }
    }

    protected boolean checkForCircularConnection(InputConnectorPoint to)
      {
        // This assumes this point is an OutputConnectorPoint and the target an
        // InputConnectorPoint; any other subclass raises ClassCastException.
        return internalCheckForCircularConnection((OutputConnectorPoint)this, 
                                                   to );
    }
    protected boolean internalCheckForCircularConnection(
                                                          OutputConnectorPoint source, 
                                                          InputConnectorPoint to)
    {
        // A cycle exists when the source's own component is reachable downstream of the target.
        // The search follows every output and its downstream inputs depth-first, and an existing
        // cycle elsewhere in the graph would recurse without end.
        IMapComponent comp = to.getOwningComponent();
        List<MapConnectorPoint> outputPoints = comp.getOutputConnectorPoints();
        if ( outputPoints.contains(source) ) 
        {
          return true;
        }
        else 
        {
          for (MapConnectorPoint outputPoint : outputPoints)
          {
            List<MapConnectorPoint> dsInputPoints =
              outputPoint.getDownstreamConnectedPoints();

            for (MapConnectorPoint dsInputPoint : dsInputPoints)
            {
              if ( internalCheckForCircularConnection(
                                    source, (InputConnectorPoint)dsInputPoint) ) {
                return true;
              }
            }
          }
        }
      return false;
  }
  
  protected void validateProposedConnection(MapConnectorPoint to) 
    throws MappingException
  {
    if (mDirection != Direction.OUTPUT)
    {
      throw new MapComponentException("The source connector point must be an output.");
    }
    
    if (Direction.INPUT != to.getDirection())
    {
      throw new MapComponentException("The target connector point must be an input.");
    }
    
    if (to.getOwningComponent().equals(getOwningComponent()))
    {
      throw new MapComponentException("Attempt connect a component to itself.  from= "
        + this.getFullName() + ", to= " + to.getFullName());
    }   
    
    if (to.getOwningComponent().getComponentOwner().equals(getOwningComponent().getComponentOwner()) == false)
    {
      IMapComponent parentComponent = getOwningComponent();
      if (parentComponent != null && parentComponent.isCompositeComponent())
      {
        if (parentComponent.getComponents().contains(to.getOwningComponent()))
        {
          throw new MapComponentException("Attempt to connect the output of a composite component to a component inside the same composite component: from= "
          + this.getFullName() + ", to= " + to.getFullName());
        }
      }
    }
    
    IMapComponent cardinalitySource = to.getCardinalitySource();
    
    // Passive sources may join a target fed from another cardinality source; any other source must
    // share the target's existing cardinality source.
    if (cardinalitySource != null && getOwningComponent().isPassive() == false &&
        cardinalitySource.equals(this.getCardinalitySource()) == false)
    {
      throw new MapComponentException("Attempt to connect two sources with different row cardinality to the same target: from= "
        + this.getFullName() + ", to= " + to.getFullName() + ", already connected from= " + cardinalitySource.getFullName());
    }
    
    if (getOwningComponent().isPassive())
    {
      if (to.getOwningComponent().getInputConnectorPointCount() > 1)
      {
        throw new MapConnectionException("Cannot connect a passive component to a multi-input component.  Both combined inputs must be connected through a single-input selector, such as expression component.");
      }
    }
    
    if ( checkForCircularConnection((InputConnectorPoint)to) )
    {
      throw new MapConnectionException("The proposed connection would create a circular graph."); 
    }

  }
  
  public List<RootIssue> getProposedConnectionIssues(
                                          MapConnectorPoint to)
  {
    List<RootIssue> result = new ArrayList<RootIssue>();

    try
    {
      validateProposedConnection(to);
    }
    catch (MappingException ex)
    {
      JAVA_LOGGER.info("Proposed connection is not valid: " + ex.getMessage());
      
      result.add(new RootIssue(ex));
    }
    
    return result;
  }
  
  public List<RootIssue> getProposedConnectionIssues(
                                          IMapComponent to,
                                          boolean existingConnectionOK)
  {
    List<RootIssue> result = new ArrayList<RootIssue>();

    try
    {
      validateProposedConnection(to, existingConnectionOK);
    }
    catch (MappingException ex)
    {
      JAVA_LOGGER.info("Proposed connection is not valid: " + ex.getMessage());
      
      result.add(new RootIssue(ex));
    }
    
    return result;
  }
  
  /**
   * Used to determine if a connection is valid.  It just returns a
   * boolean unlike validate connection which throws.
   * @param to
   * @return
   */
  public boolean isProposedConnectionValid(MapConnectorPoint to)
  {
    if (to == null)
    {
      return false;    
    }

    List<RootIssue> issues = this.getProposedConnectionIssues(to);       
    
    if (issues.size() == 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * This is used to determine if a proposed connection is valid or not.
   * It just returns a boolean where as validateProposedConnection throws.
   * @param to
   * @param existingConnectionOK
   * @return
   */
  public boolean isProposedConnectionValid(
                                            IMapComponent to, 
                                            boolean existingConnectionOK )
  {
    if (to == null)
    {
      return false;
    }

    List<RootIssue> issues = 
      this.getProposedConnectionIssues(to, existingConnectionOK);        

    if (issues.size() == 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  protected void validateProposedScoping(IMapComponent target) 
    throws MappingException, AdapterException
  {
    if (mDirection != Direction.OUTPUT)
    {
      throw new MapComponentException("The source connector point must be an output.");
    }
    
    // An already in-scope source needs no new connection, so none of the capacity checks below
    // apply to it.
    if (isInScopeFor(target))
    {
      return;
    }
    
    List<MapConnectorPointRole> inputCPRoles = 
      target.getComponentType().getConnectorPointRoles(MapConnectorPoint.Direction.INPUT);

    if (inputCPRoles == null || inputCPRoles.size() == 0)
    {
      throw new MapConnectionException(
        "Cannot connect to the target component because no inputs are allowed.");
    }
    
    MapConnectorPointRole theRole = inputCPRoles.get(0);
    int inputCPCount = target.getInputConnectorPointCount();
    
    List<MapConnectorPoint> inputPoints = target.getInputConnectorPoints();
    boolean anyUnconnected = false;
    
    for (MapConnectorPoint inputPoint : inputPoints)
    {
      if (inputPoint.isConnected() == false)
      {
        anyUnconnected = true;
        break;
      }
    }
    
    if (!anyUnconnected && inputCPCount >= theRole.getMaxConnectorCount())
    {
      if (getOwningComponent().isPassive() == false)
      {
        throw new MapConnectionException("Cannot add scope to the component, no input connector points are available.");
      }
    }
    
    if (target.equals(getOwningComponent()))
    {
      throw new MapComponentException("Attempt scope a component to itself.  source= " 
        + this.getFullName() + ", target= " + target.getFullName());
    }
    
    if (target.getComponentOwner().equals(getOwningComponent().getComponentOwner()) == false)
    {
      IMapComponent parentComponent = getOwningComponent();
      if (parentComponent != null && parentComponent.isCompositeComponent())
      {
        if (parentComponent.getComponents().contains(target.getOwningComponent()))
        {
          throw new MapComponentException("Attempt to scope the output of a composite component to a component inside the same composite component: from= "
            + this.getFullName() + ", to= " + target.getFullName());
        }
      }
    }

    if (getOwningComponent().isPassive())
    {
      if (target.getInputConnectorPointCount() > 1)
      {
        throw new MapConnectionException("Cannot connect a passive component to a multi-input component.  Both combined inputs must be connected through a single-input selector, such as expression component.");
      }
    }
  }
  
  /**
   * Returns whether or not this point is in scope for the specified target component.
   * @param target The target component.
   * @return Whether or not this point is in scope for the specified target component.
   * @throws MappingException
   * @throws AdapterException
   */
  public boolean isInScopeFor(IMapComponent target) 
    throws MappingException, AdapterException
  {
    List<MapConnectorPoint> inScopePoints = target.getUpstreamInScopeLeafPoints();
    return inScopePoints.contains(this);
  }
  
  /**
   * Returns whether or not this point is in scope for the specified target point.
   * @param targetCP The target connector point.
   * @return Whether or not this point is in scope for the specified target point.
   * @throws MappingException
   * @throws AdapterException
   */
  public boolean isInScopeFor(MapConnectorPoint targetCP) 
    throws MappingException, AdapterException
  {
    return isInScopeFor(targetCP, false);
  }

  /**
   * Used to determine if this MapConnectorPoint is in scope for a 
   * target connector point. using the user selected value for including
   * the input points in, or not. 
   * @param targetCP
   * @param includeInputPoints
   * @return
   * @throws MappingException
   * @throws AdapterException
   */
  public boolean isInScopeFor(
                              MapConnectorPoint targetCP, 
                              boolean includeInputPoints) 
                                throws MappingException, AdapterException
  {
    List<MapConnectorPoint> inScopePoints = 
      targetCP.getUpstreamInScopeLeafPoints(includeInputPoints);
    return inScopePoints.contains(this);
  }
  
  /**
   * Returns all of the leaf connector points that are in scope for this point.
   * @return All of the leaf connector points that are in scope for this point.
   * @throws MappingException
   * @throws AdapterException
   */
  public List<MapConnectorPoint> getUpstreamInScopeLeafPoints() 
    throws MappingException, AdapterException
  {
    return getUpstreamInScopeLeafPoints(false);
  }
  
  /**
   * Returns all of the leaf connector points that are in scope for this point.
   * This returns input leaf points in addition to output leaf points if includeInputPoints
   * is set to true.
   * @return All of the leaf connector points that are in scope for this point.
   * @param includeInputPoints - Whether or not to include matching input connector points
   *                             for output connector points.
   * @throws MappingException
   * @throws AdapterException
   */
  public List<MapConnectorPoint> getUpstreamInScopeLeafPoints(boolean includeInputPoints) 
    throws MappingException, AdapterException
  {
    if (this.isOutputPoint())
    {
      return getOwningComponent().getUpstreamInScopeLeafPoints(includeInputPoints);
    }

    List<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
    getOwningComponent().getConcreteComponent().internalGetUpstreamLeafPoints(this, result, includeInputPoints);
    
    return result;
  }
  
  protected void notifyAfterConnect(MapConnectorPoint to) 
    throws MapComponentException
  {
    if (to == null)
    {
      return;
    }
    
    // Notify the component that an after connect has occurred
    // on an input connector point
    
    getOwningComponent().getPersistentComponentOwner().afterConnect(this, to);
  }
  
  /**
   * Whether or not this point is connected to a specified connector point.
   * @param point The connector point.
   * @return Whether or not this connector point is connected to the downstream connector point.
   * @throws MapComponentException
   */
  public boolean isConnectedTo(MapConnectorPoint point) 
    throws MapComponentException
  {
    List<MapConnectorPoint> downstreamPoints = getDownstreamConnectedPoints();
    
    for (MapConnectorPoint downstreamPoint : downstreamPoints)
    {
      if (downstreamPoint.equals(point))
      {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Whether or not this point is connected to a specified component.
   * @param component The component.
   * @return Whether or not this connector point is connected to the downstream component.
   */
  public boolean isConnectedTo(IMapComponent component)
  {
      List<MapConnectorPoint> downstreamPoints = getDownstreamConnectedPoints();

      for (MapConnectorPoint downstreamPoint : downstreamPoints)
      {
          if (downstreamPoint.getOwningComponent().equals(component))
          {
              return true;
          }
      }

      return false;
  }

  /**
   * Function to test if the connection point is connected
   * to a leaf of the component in question.
   * @param component - the component to test connection to.
   * @return - true if the connection point is connected to the leaf of the component.
   * @throws MapConnectionException
   */  
  public boolean isConnectedToLeaf(IMapComponent component)
      throws MapConnectionException
  {
    List<MapConnectorPoint> downstreamPoints = getDownstreamConnectedLeafPoints();

    for (MapConnectorPoint downstreamPoint : downstreamPoints)
    {
        if (downstreamPoint.getOwningComponent().equals(component))
        {
          return true;
        }
    }

    return false;
  }

  /**
   * Function to test if this point is directly connected from a point.
   * @param point - the point we want to ask about being connected from.
   * @return - true if this point is connected from the point in question.
   */  
  
  public boolean isConnectedFrom(MapConnectorPoint point)
  {
    List<MapConnectorPoint> upstreamPoints = getUpstreamConnectedPoints();
    
    for (MapConnectorPoint upstreamPoint : upstreamPoints)
    {
      if (upstreamPoint.equals(point))
      {
        return true;
      }
    }
    
    return false;
  }
      
  /**
   * @param point - The point to test against the upstream leaf.
   * @return - true if the point is connected from the point input.
   * @throws MapConnectionException
   */
  
  public boolean isConnectedFromLeaf(MapConnectorPoint point) 
    throws MapConnectionException
  {
    List<MapConnectorPoint> upstreamPoints = getUpstreamConnectedLeafPoints();
    
    for (MapConnectorPoint upstreamPoint : upstreamPoints)
    {
      // Compares against the lowest level upstream points, not the
      // top level ones.
      if (upstreamPoint.equals(point))
      {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Removes an input connection to another connector point.
   */
  public void removeInputConnection(MapConnectorPoint from) 
    throws MapComponentException
  {
    removeInputConnection(from, false);
  }

  /**
   * Removes an input connection to another connector point.
   */
  public void removeInputConnection(MapConnectorPoint from, 
                                    boolean removeReferencedExpressions) 
    throws MapComponentException
  {
    if (getDirection() != Direction.INPUT)
    {
        throw new MapComponentException("Method can only be called by an input connector point.");
    }
      // The list is copied before iteration because removing a connection changes mFrom.
      getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    
    List<MapConnector> fromList = new ArrayList<MapConnector>();
    fromList.addAll(mFrom);

    for (MapConnector connector : fromList)
    {
      if (connector.getStartPoint().equals(from))
      {
        removeInputConnection(connector, removeReferencedExpressions);
      }
    }
  }

  /**
   * Removes an output connection to another connector point.
   */
  public void removeOutputConnection(MapConnectorPoint to) 
    throws MapComponentException
  {
    removeOutputConnection(to, false);
  }
  
  /**
   * Removes an output connection to another connector point.
   */
  public void removeOutputConnection(MapConnectorPoint to, 
                                     boolean removeReferencedExpressions) 
    throws MapComponentException
  {
    if (getDirection() != Direction.OUTPUT)
    {
      throw new MapComponentException("Method can only be called by an output connector point.");
    }
    
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    
    List<MapConnector> toList = new ArrayList<MapConnector>();
    toList.addAll(mTo);

    for (MapConnector connector : toList)
    {
      if (connector.getEndPoint().equals(to))
      {
        removeOutputConnection(connector, removeReferencedExpressions);
      }
    }
  }
  
  /**
   * Remove an input MapConnector.
   * @param fromConnector The input connector.
   * @throws MapComponentException
   */
  public void removeInputConnection(MapConnector fromConnector) 
    throws MapComponentException
  {
    removeInputConnection(fromConnector, false);
  }
    
  /**
   * Remove an input MapConnector.
   * @param fromConnector The input connector.
   * @param removeReferencingExpressions Whether or not to remove expressions
   *        that reference the attributes being disconnected.
   * @throws MapComponentException
   */
  public void removeInputConnection(MapConnector fromConnector, 
                                    boolean removeReferencingExpressions) 
    throws MapComponentException
  {
    if (getDirection() != Direction.INPUT)
    {
      throw new MapComponentException("Method can only be called by an input connector point.");
    }
    
    internalRemoveInputConnection(fromConnector, removeReferencingExpressions);
    
    // Disconnecting a projector input, or any temporary point, does not invalidate the component's
    // downstream expressions.
    if (getOwningComponent().isProjector() == false && 
        isTemporary() == false)
    {
      getOwningComponent().invalidateDownstreamExpressions(false);
    }
  }
  
  /**
   * Remove an output MapConnector.
   * @param toConnector The output connector.
   * @throws MapComponentException
   */
  public void removeOutputConnection(MapConnector toConnector) 
    throws MapComponentException
  {
    removeOutputConnection(toConnector, false);
  }
  
  /**
   * Remove an output MapConnector.
   * @param toConnector The output connector.
   * @param removeReferencingExpressions Whether or not to remove expressions
   *        that reference the attributes being disconnected.
   * @throws MapComponentException
   */
  public void removeOutputConnection(MapConnector toConnector, 
                                     boolean removeReferencingExpressions) 
    throws MapComponentException
  {
    if (getDirection() != Direction.OUTPUT)
    {
      throw new MapComponentException("Method can only be called by an output connector point.");
    }

    // Expressions are invalidated before the connector is removed, while the connector still leads
    // downstream.
    if (isTemporary() == false)
    {
      toConnector.invalidateDownstreamExpressions(false);
    }
    
    internalRemoveOutputConnection(toConnector, removeReferencingExpressions);
  }
  
  protected void internalRemoveInputConnection(MapConnector fromConnector,                                               
                                               boolean removeReferencingExpressions)
  {
    // Listeners get a BEFORE event while the connector is still fully attached, and an AFTER event
    // once both ends no longer list it.
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, 
                                          MapChangeEvent.EventTime.BEFORE, 
                                          fromConnector));
    
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    
    mFrom.remove(fromConnector);
    
    
    getOwningComponent().getRootComponentOwner().removeConnector(fromConnector);
    
    MapConnectorPoint startPoint = fromConnector.getStartPoint();
    
    if (startPoint != null)
    {
      startPoint.mTo.remove(fromConnector);
    }

    String eventInfo = "";
    
    if (removeReferencingExpressions)
    {
      eventInfo = "REMOVE_REFERENCING_EXPRESSIONS";
    }
    
    invalidateDownstreamExpressions(false);
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, 
                                          MapChangeEvent.EventTime.AFTER, 
                                          fromConnector, eventInfo));
  }
  
  protected void internalRemoveOutputConnection(MapConnector toConnector,                                               
                                                boolean removeReferencingExpressions)
  { 
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, 
                                          MapChangeEvent.EventTime.BEFORE, 
                                          toConnector));
    
    mTo.remove(toConnector);
    
    MapConnectorPoint endPoint = toConnector.getEndPoint();
    
    if (endPoint != null)
    {
      endPoint.mFrom.remove(toConnector);
      endPoint.getOwningComponent().getRootComponentOwner().removeConnector(toConnector);
    }
    
    String eventInfo = "";
    
    if (removeReferencingExpressions)
    {
      eventInfo = "REMOVE_REFERENCING_EXPRESSIONS";
    }
    
    invalidateDownstreamExpressions(false);
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, 
                                          MapChangeEvent.EventTime.AFTER, 
                                          toConnector, eventInfo));

    // Clear the start and end points since the connector is no longer
    // part of the map.
    toConnector.setStartOf(null);
    toConnector.setEndOf(null);
  }
  
  /**
   * Add an outgoing connector to this connector point.
   * @param to
   */
  protected void addToConnector(MapConnector to)
  {
    mTo.add(to);
  }

  /**
   * Add an incoming connector to this connector point.
   * @param from
   */
  protected void addFromConnector(MapConnector from)
  {
    mFrom.add(from);
  }
  
  /**
   * Removes all of the connections from this connector point.
   * @throws MapComponentException
   */
  public void removeAllConnections() 
    throws MapComponentException
  {
    removeAllConnections(false);
  }
  
  /**
   * Removes all of the connections from this connector point.
   * @throws MapComponentException
   */
  public void removeAllConnections(boolean removeReferencingExpressions) 
    throws MapComponentException
  {
    List<MapConnector> inputConnectors = getFromConnectors();
    
    for (MapConnector connector : inputConnectors)
    {
      removeInputConnection(connector, removeReferencingExpressions);
    }
    
    List<MapConnector> outputConnectors = getToConnectors();
    
    for (MapConnector connector : outputConnectors)
    {
      removeOutputConnection(connector, removeReferencingExpressions);
    }
  }
  
  protected void internalRemoveAllConnections(boolean removeReferencingExpressions)
  {
    List<MapConnector> inputConnectors = getFromConnectors();
    
    for (MapConnector connector : inputConnectors)
    {
      internalRemoveInputConnection(connector, removeReferencingExpressions);
    }
    
    List<MapConnector> outputConnectors = getToConnectors();
    
    for (MapConnector connector : outputConnectors)
    {
      internalRemoveOutputConnection(connector, removeReferencingExpressions);
    }
  }
  
  /**
   * Get the list of the leaf connector points that are upstream from this
   * connector point.
   * @return The list of upstream leaf connector points.
   * @throws MapConnectionException
   */
  public List<MapConnectorPoint> getUpstreamConnectedLeafPoints() 
    throws MapConnectionException
  {
    ArrayList<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    MapConnectorPoint sourcePoint = this;
    
    // Each connector's start is reduced to its lowest-level child point. The parent's upstream
    // leaves are appended, so a decorated point also reports what feeds its parent.
    for (MapConnector connector : mFrom)
    {
      sourcePoint = connector.getStartPoint().getLowestLevelConnectorPoint();
      result.add(sourcePoint);
    }
    
    MapConnectorPoint parentPoint = getParentConnectorPoint();
    if (parentPoint != null)
    {
      result.addAll(parentPoint.getUpstreamConnectedLeafPoints());
    }

    return result;
  }
  
  /**
   * Get the list of leaf connector points that are downstream of the connector
   * point.
   * @return The list of downstream leaf connector points.
   * @throws MapConnectionException
   */
  public List<MapConnectorPoint> getDownstreamConnectedLeafPoints() 
    throws MapConnectionException
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    ArrayList<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
    
    for (MapConnector connector : mTo)
    {
      MapConnectorPoint endPoint = connector.getEndPoint();
      result.add(endPoint.getLowestLevelConnectorPoint());
    }
    
    MapConnectorPoint parentPoint = getParentConnectorPoint();
    if (parentPoint != null)
    {
      result.addAll(parentPoint.getDownstreamConnectedLeafPoints());
    }
    
    return result;
  }

  /**
   * Get the connector to the leaf connection point. 
   * @param to - the connection point to hunt down.
   * @return - connector leading to the leaf of the connection point.
   * @throws MapComponentException
   */
  public MapConnector getConnectorToLeafPoint(MapConnectorPoint to) 
    throws MapComponentException
  {
    // Points under different component owners are resolved only through the parent component's
    // delegate; without one, null is returned.
    if (to.getOwningComponent().getComponentOwner().equals(getOwningComponent().getComponentOwner()) == false)
    {
      IMapComponent parentComponent = getOwningComponent().getOwningComponent();
      if (parentComponent != null)
      {
        MapConnector result =
          parentComponent.getDelegate().getComponentOwnerConnector(this, to);
      
        if (result != null)
        {
          return result;
        }
      }
        
      return null;
    }
      
    return getConnector(to);
  }

  /**
   * Get the list of connector points that are connected to this connector
   * point.
   * @return The list of upstream connector points
   */
  public List<MapConnectorPoint> getUpstreamConnectedPoints()
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    ArrayList<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
    MapConnectorPoint sourcePoint = this;
    
    for (MapConnector connector : mFrom)
    {
      sourcePoint = connector.getStartPoint();
      result.add(sourcePoint);
    }
    
    return result;
  }
  
  /**
   * Get the list of connector points that are downstream of the connector
   * point.
   * @return The list of downstream connector points.
   */
  public List<MapConnectorPoint> getDownstreamConnectedPoints()
  {
     getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    ArrayList<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
    
    for (MapConnector connector : mTo)
    {
      MapConnectorPoint endPoint = connector.getEndPoint();
      result.add(endPoint);
    }
    
    return result;
  }
  
  /**
   * Get the list of components directly connected to this connector point
   * on the upstream side.
   * @return The list of upstream components.
   */
  public List<MapComponent> getUpstreamConnectedComponents()
  {
    ArrayList<MapComponent> result = new ArrayList<MapComponent>();
    List<MapConnectorPoint> upstreamPoints = getUpstreamConnectedPoints();
    
    for (MapConnectorPoint upstreamPoint : upstreamPoints)
    {
      MapComponent upstreamComponent = upstreamPoint.getOwningComponent();
      if (result.contains(upstreamComponent) == false)
      {
        result.add(upstreamComponent);
      }
    }
    
    return result;
  }
  
  /**
   * Get the list of components directly connected to this connector point
   * on the downstream side.
   * @return The list of downstream components.
   */
  public List<MapComponent> getDownstreamConnectedComponents()
  {
    ArrayList<MapComponent> result = new ArrayList<MapComponent>();
    List<MapConnectorPoint> downstreamPoints = getDownstreamConnectedPoints();
    
    for (MapConnectorPoint downstreamPoint : downstreamPoints)
    {
      MapComponent downstreamComponent = downstreamPoint.getOwningComponent();
      if (result.contains(downstreamComponent) == false)
      {
        result.add(downstreamComponent);
      }
    }
    
    return result;
  }
  
  /**
   * Get the list of leaf components upstream from this connector point
   * @return The list of leaf components
   * @throws MapConnectionException
   */
  public List<MapComponent> getUpstreamConnectedLeafComponents() 
    throws MapConnectionException
  {
    ArrayList<MapComponent> result = new ArrayList<MapComponent>();
    List<MapConnectorPoint> upstreamPoints = getUpstreamConnectedLeafPoints();
    
    for (MapConnectorPoint upstreamPoint : upstreamPoints)
    {
      MapComponent upstreamComponent = upstreamPoint.getOwningComponent();
      if (result.contains(upstreamComponent) == false)
      {
        result.add(upstreamComponent);
      }
    }
    
    return result;
  }
  
  /**
   * Get the list of leaf components downstream of the connector
   * point.
   * @return The list of downstream leaf components.
   * @throws MapConnectionException
   */
  public List<MapComponent> getDownstreamConnectedLeafComponents() 
    throws MapConnectionException
  {
    ArrayList<MapComponent> result = new ArrayList<MapComponent>();
    List<MapConnectorPoint> downstreamPoints = getDownstreamConnectedLeafPoints();
    
    for (MapConnectorPoint downstreamPoint : downstreamPoints)
    {
      MapComponent downstreamComponent = downstreamPoint.getOwningComponent();
      if (result.contains(downstreamComponent) == false)
      {
        result.add(downstreamComponent);
      }
    }
    
    return result;
  }
  
  /**
   * Follow the first incoming connection upstream until a projector or
   * a multi-input selector is found.
   *
   * @return The source component.
   * @throws MapComponentException
   */
  public IMapComponent getProjectorOrMultiInputSource() 
    throws MapComponentException
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();

    if (mFrom.size() == 0)
    {
      return null;
    }
    
    MapConnector connector = mFrom.get(0);
    
    if (connector == null)
    {
      return null;
    }
    
    MapConnectorPoint startPoint = connector.getStartPoint();
    MapComponent upstreamComponent = startPoint.getOwningComponent();
    
    if (upstreamComponent == null)
    {
      return null;
    }
    
    // For a composite, the start point's child point is followed into the composite; a composite
    // start point without a child causes a NullPointerException.
    if (upstreamComponent.isCompositeComponent())
    {
      upstreamComponent = startPoint.getChildConnectorPoint().getOwningComponent();
    }
    
    if (upstreamComponent == null)
    {
      return null;
    }
    
    if (upstreamComponent.isProjector() || 
        upstreamComponent.isMultiInputSelector())
    {
      return upstreamComponent;
    }
    
    // The search recurses through the component, following first connections upstream until a
    // projector or a multi-input selector is found.
    return upstreamComponent.getProjectorOrMultiInputSource();
  }
  
  /**
   * Get the single source for an input connector point.  If this is part
   * of a set of sources, but one of the sources is NOT passive, then that
   * is the source that determines the cardinality of this connector point.
   *
   * If there is more than one non-passive source, an exception will be thrown.
   *
   * @return The source component.
   * @throws MapComponentException
   */
  public IMapComponent getCardinalitySource() 
    throws MapComponentException
  { 
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    
    // For an output point, the cardinality comes from the owning component, or through it from its
    // single input when the component's delegate is not a cardinality source.
    if (getDirection() != Direction.INPUT)
    {
      IMapComponent owningComponent = getOwningComponent();
      
      if (owningComponent.getDelegate().isCardinalitySource() == false &&
          owningComponent.getInputConnectorPointCount() == 1)
      {
        return owningComponent.getInputConnectorPoint(0).getCardinalitySource();
      }
      else
      {
        return owningComponent;
      }
    }
    
    if (mFrom.size() == 0)
    {
      return null;
    }
    
    List<MapComponent> upstreamComps = getUpstreamConnectedLeafComponents();
    IMapComponent result = null;
    IMapComponent decoratorCardinalitySource = null;
    
    // Only non-passive leaf sources count toward cardinality. A decorator that is not itself a
    // cardinality source and has one input passes through to its own input's source.
    for (MapComponent upstreamComp : upstreamComps)
    {
      if (upstreamComp.isPassive() == false)
      {
        IMapComponent candidateSource = upstreamComp;
        if (upstreamComp.getDelegate().isCardinalitySource() == false && 
            upstreamComp.getInputConnectorPointCount() == 1)
        {
          decoratorCardinalitySource = 
             upstreamComp.getInputConnectorPoint(0).getCardinalitySource();

           if (decoratorCardinalitySource != null)
           {
             candidateSource = decoratorCardinalitySource;
           }
        }

        // An exception is raised when the running result differs from this source. Otherwise
        // this source becomes the result.
        if (result != null && result.equals(candidateSource) == false)
        {
          throw new MapComponentException("The input connector point has multiple non-passive sources connected: " + getFullName());
        }
            
        result = candidateSource;
      }
    }
    
    return result;
  }
  
  /**
   * Get the connector to/from a specified point. 
   * @param point The point to check.
   * @return The connection to/from the specified point.
   */
  public MapConnector getConnector(MapConnectorPoint point)
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    
    if (Direction.INPUT == getDirection())
    {
      for (MapConnector connector : mFrom)
      {
        if (connector.getStartPoint().equals(point))
        {
          return connector;
        }
      }
    }
    else
    {
      for (MapConnector connector : mTo)
      {
        if (connector.getEndPoint().equals(point))
        {
          return connector;
        }
      }
    }
    
    return null;
  }
  
  /**
   * @return Whether or not this point is connected to any other connector points.
   */
  public boolean isConnected()
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    return (mFrom.size() != 0 || mTo.size() != 0);
  }
  
  /**
   * Whether or not this connector point is directly or indirectly connected
   * to a non-passive connector point.  If A connects to Join (passive), and
   * Join connects to Expression (non-passive), then Expression is considered
   * to be connected to a non-passive point.
   * @return Whether or not this connector point is directly or indirectly connected
   *         to a non-passive connector point.
   */
  public boolean isConnectedToNonPassivePoint() 
    throws MapComponentException
  {
    List<MapConnectorPoint> connectedPoints = getUpstreamConnectedLeafPoints();
    
    for (MapConnectorPoint connectedPoint : connectedPoints)
    {
      if (connectedPoint.getOwningComponent().isPassive() == false)
      {
        return true;
      }
    }
    
    connectedPoints = getDownstreamConnectedLeafPoints();
    
    for (MapConnectorPoint connectedPoint : connectedPoints)
    {
      if (connectedPoint.getOwningComponent().isPassive() == false)
      {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Invalidate all expressions using any of the attributes on the downstream
   * branch
   * @param forceParse - whether or not to force parsing the expression
   */
  public void invalidateDownstreamExpressions(boolean forceParse)
  {
    // If the connector point is temporary, do nothing.
    if (isTemporary())
    {
      return;
    }
    
    invalidateDownstreamExpressions(this, forceParse);
  }
  
  protected void invalidateDownstreamExpressions(MapConnectorPoint startPoint, 
                                                 boolean forceParse)
  {
    if (isTemporary())
    {
      return;
    }
    
    // Starting from an output point, the owner of every downstream endpoint is invalidated and
    // propagation continues past non-projectors. Propagation stops at projectors, whose endpoint
    // path and scope caches are cleared instead.
    if (getDirection() == Direction.OUTPUT)
    {
      List<MapConnector> connectors = getToConnectors();
      
      for (MapConnector connector : connectors)
      {
        MapConnectorPoint endPoint = connector.getEndPoint();
        IMapComponent owner = endPoint.getOwningComponent();
              
        owner.invalidateExpressions(forceParse);

        if (IMapComponent.ComponentCategory.PROJECTOR != owner.getComponentCategory())
        {
          List<MapConnectorPoint> outputPoints = owner.getOutputConnectorPoints();
          
          for (MapConnectorPoint point : outputPoints)
          {
            // Reaching the starting point again means the graph is cyclic; the root container is
            // dumped before the RuntimeException is thrown.
            if (startPoint.equals(point))
            {
              getOwningComponent().getMapRootContainer().dump();
              throw new RuntimeException("Cyclical connection detected: " + getFullName());
            }
            else
            {
              point.invalidateDownstreamExpressions(startPoint, forceParse);
            }
          }   
        }
        else
        {
          owner.invalidateExpressions(forceParse);
          
          //clear the path and inscope cp maps for all the connectors
          //that are downstream from this projector
          endPoint.mPathsFromSourceIsCompleteMap.clear();
          endPoint.mPathsFromSourceMap.clear();
          endPoint.mInScopeLeafCPs.clear();
        }
      }
    }
    else
    {
      getOwningComponent().invalidateExpressions(forceParse);
      getOwningComponent().invalidateDownstreamExpressions(forceParse);
    }
    
    //clear the path map
    mPathsFromSourceIsCompleteMap.clear();
    mPathsFromSourceMap.clear();
    mInScopeLeafCPs.clear();
  }
  
  /**
   * Get all of the properties for this connector point and its attributes.
   */
@Override
  public List<Property> getAllProperties()
  {
    return getAllProperties(false);
  }
  
@Override
  public List<Property> getAllProperties(boolean persistentOnly)
  {
    List<Property> result = super.getAllProperties(persistentOnly);
    
    // Attribute lookup failures are printed, and only this point's own properties are returned.
    List<MapAttribute> attrs = null;
    try {
      if (persistentOnly) {
        attrs = internalGetAttributes(false);
      }
      else {
        attrs = getAttributes();
      }
    }
    catch (Exception ex){
      ex.printStackTrace();
    }
    
    if (attrs != null)
    {
      for (MapAttribute attr : attrs)
      {
        result.addAll(attr.getAllProperties(persistentOnly));
      }
    }
    
    return result;
  }
  
  /**
   * Set the cardinality of this connector point.
   * @param card The cardinality.
   */
  public void setCardinality(Cardinality card)
  {
    mCardinality = card;
  }
  
  public Direction getDirection()
  {
    return mDirection;
  }
  
  /**
   * @return Whether or not this is an input connector point.
   */
  public boolean isInputPoint()
  {
    return mDirection == Direction.INPUT;
  }
  
  /**
   * @return Whether or not this is an output connector point.
   */
  public boolean isOutputPoint()
  {
    return mDirection == Direction.OUTPUT;
  }

  /**
   * Whether or not attributes may be added to this connector point.
   *
   * @return true if the owning component is a projector or a composite, or
   *         the role allows unbound attributes, and the role's maximum
   *         attribute count has not been reached.
   */
  public boolean isAddAttributeAllowed() 
    throws MappingException, AdapterException
  {
    MapConnectorPointRole role = (MapConnectorPointRole) mRole.getValue();
        
    // Adding attributes requires a projector owner, a composite owner, or a role that allows
    // unbound attributes; the role maximum still applies to all three.
    boolean anyAddAllowed = 
                  getOwningComponent().isProjector() 
               || getOwningComponent().getComponentCategory() == IMapComponent.ComponentCategory.COMPOSITE
               || role.isCreateUnboundAttributeAllowed();
    
    if (!anyAddAllowed)
    {
      return false;
    }
    
    int maxAttributes = getRole().getMaxAttributeCount();
    
    // A maximum of -1 means unlimited attributes.
    if (maxAttributes == -1)
    {
      return true;
    }
    else
    {
      int currentAttrCount = getAttributeCount();
      return (currentAttrCount < maxAttributes) ? true : false;
    }   
  }  
  
  // todo future merge this with fully qualified name after resolving issues
  @Override
  public String getFullName()
  {
    if (getOwningComponent() != null)
    {
      return getOwningComponent().getFullName() + "." + getName();
    }
    else
    {
      return getName();
    }
  }

  /**
   * Attribute in MapConnectorPoint can either be transient or active
   * one has to make sure they are correctly associated within the class. 
   * @param attr
   * @param isPersistent
   * @throws MappingException
   * @throws AdapterException
   */
  protected void addAttribute(MapAttribute attr, boolean isPersistent) 
    throws MappingException, AdapterException
  {
    if (isAddAttributeAllowed() == false)
    {
      throw new MapComponentException("Not allowed to add attribute to group: " + 
                                 getFullName());
    }
    
    // The new position equals the total attribute count across both lists, so it is appended after
    // the last attribute; e.g. 3 persistent and 2 transient gives position 5.
    int newPosition = mAttributes.size() + mTransientAttributes.size();
    
    if (isPersistent)
    {
      mAttributes.add(attr);
    }
    else
    {
      mTransientAttributes.add(attr);
    }
    
    attr.setPosition(newPosition);
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.CREATE, attr));
    mAttributeMap.put(attr.getName(), attr);
    getOwningComponent().addAttributeXMapEntries(attr);
  }
  
  /**
   * Move an attribute to a new position, shifting the attributes in between.
   * If the current positions are missing, duplicated or not contiguous from 0,
   * they are renumbered first.
   */
@Override
  public void reorderAttribute(MapAttribute attr, Integer newPos)
  throws MappingException, AdapterException 
  {
    if (attr == null)
    {
      return;
    }
    
    // check if old position is singular for every attribute.
    List<MapAttribute> attributes = getAttributes();
    if (attributes.contains(attr) == false)
    {
      throw new MapComponentException(
        "Attribute is not contained by this connector point: " + attr.getFullName());
    }

    int attrCount = attributes.size();
    Integer minPos = null;
    Integer maxPos = null;
    
    for (MapAttribute a : attributes)
    {
      Integer aPos = a.getPosition();
      if (aPos == null)
      {
        minPos = maxPos = null;
        break;
      }
      // Integer positions are compared by reference here, so a duplicate is only caught for values
      // the Integer cache shares (-128..127) or for the very same object; larger duplicates fall
      // through to the range check below.
      if (aPos == minPos || aPos == maxPos)
      {
        minPos = maxPos = null;
        break;
      }
      if (minPos == null || aPos < minPos)
      {
        minPos = aPos;
      }
      if (maxPos == null || aPos > maxPos)
      {
        maxPos = aPos;
      }
    }
    // Positions are renumbered 0..n-1 in sorted order when any is null, a duplicate was seen, the
    // lowest is not 0, or the span does not match the count; e.g. positions {0,2,3} for 3
    // attributes give span 4, so they become {0,1,2}.
    if (minPos == null || minPos != 0 || maxPos - minPos + 1 != attrCount)
    {
      for (int i = 0; i < attrCount; i++)
      {
        MapAttribute a = attributes.get(i);
        a.setPosition(i);
      }
    }

    JAVA_LOGGER.fine("Re-ordering attribute: " + attr.toString());
    // The target position is clamped to [0, attrCount-1]; with 5 attributes a request for 9
    // becomes 4 and a request for -2 becomes 0.
    if (newPos == null || newPos < 0)
    {
      newPos = 0;
    }
    else if (newPos >= attrCount)
    {
      newPos = attrCount - 1;
    }

    Integer oldPos = attr.getPosition();
    
        // The moved attribute takes its new slot first; the loops below then shift the attributes
        // in between by one. The list index doubles as the position, which holds because
        // getAttributes returns the list sorted by position and positions are contiguous after the
        // renumbering above.
        attr.setPosition(newPos);
        // Moving down (e.g. 1 to 3) shifts the attributes at 2..3 up to 1..2; moving up (e.g. 3 to
        // 1) shifts those at 1..2 down to 2..3.
        if (oldPos < newPos)
        {
          for (int i = oldPos + 1; i <= newPos; i++)
          {
            MapAttribute a = attributes.get(i);
            a.setPosition(i - 1);
          }
        }
        else
        {
          for (int i = newPos; i < oldPos; i++)
          {
            MapAttribute a = attributes.get(i);
            a.setPosition(i + 1);
          }
        }
  }
  
  /**
   * Get the number of attributes.
   * @return The number of attributes.
   * @throws MappingException
   * @throws AdapterException
   */
  @Override
  public int getAttributeCount()
    throws MappingException, AdapterException
  {
    initConnectorPointAttributes();
    return mAttributes.size() + mTransientAttributes.size();
  }
  
  /**
   * Get the number of persistent attributes.
   * @return The number of persistent attributes.
   * @throws MappingException
   * @throws AdapterException
   */
  public int getPersistentAttributeCount() 
    throws MappingException, AdapterException
  {
    initConnectorPointAttributes();
    return mAttributes.size();
  }

  /**
   * Create an attribute.
   *
   * @param name The attribute name
   * @return MapAttribute The new attribute
   * @throws MappingException if an issue occurs persisting the attribute
   *                          such as the order information.
   * @throws AdapterException if an issue occurs adding back references to the
   *                          related mapping objects.
  */
@Override
  public MapAttribute createAttribute(String name, boolean isPersistent)
    throws MappingException, AdapterException
  {
    MapAttribute result = internalCreateAttribute(name, isPersistent);    
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.CREATE, result));
    return result;
  }
  
  
  /**
   * Create an attribute on this connector point without posting a change
   * event.
   * @param name The attribute name.
   * @param isPersistent Whether the attribute is persistent or transient.
   * @return The new attribute.
   */ 
  public MapAttribute internalCreateAttribute(String name, 
                                              boolean isPersistent) 
     throws MappingException, AdapterException
  {
    
    // This repeats the check before construction, so a refused add creates no attribute.
    if(!isAddAttributeAllowed())
    {
      isAddAttributeAllowed();
      throw new MapComponentException("Not allowed to add attribute to group: " + 
                                      getFullName());
    }
    
    MapAttribute newAttrib = new MapAttribute(this, name);
        
    newAttrib.setPosition(mAttributes.size() + mTransientAttributes.size());
    
    if (isPersistent)
    {
      mAttributes.add(newAttrib); 
    }
    else
    {
          mTransientAttributes.add(newAttrib);
    }
    
    mAttributeMap.put(newAttrib.getName(), newAttrib);
    getOwningComponent().addAttributeXMapEntries(newAttrib);
    return newAttrib;
  }
  
  /**
   * Create an attribute with the specified expression and data type.  The
   * attribute is created on the output of this point's expression component,
   * on a directly connected downstream expression component, or on a newly
   * created expression component.
   * @param name The name of the attribute.
   * @param expressionText The text of the expression.
   * @param dataType The data type of the expression.
   * @return The new expression attribute.
   * @throws MappingException
   * @throws AdapterException
   */
  public MapAttribute createExpressionAttribute(String name, 
                                                String expressionText,  
                                                IDataType dataType)
    throws MappingException, AdapterException
  {
    IMapComponent exprComp = null;
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();

        
    if (getOwningComponent().isOfType("EXPRESSION"))
    {
          exprComp = getOwningComponent();
    }
    else
    {
      List<MapComponent> downstreamComps = this.getDownstreamConnectedComponents();
      
      for (MapComponent comp : downstreamComps)
      {
        if (comp.isOfType("EXPRESSION"))
        {
          exprComp = comp;
          break;
        }
      }
        }
            
    if (exprComp == null)
          {
            getDownstreamConnectedComponents();  
            exprComp = 
              getOwningComponent().getComponentOwner().createComponent(                  
                  "EXPRESSION", "EXPR");
      
      // Connect to the new component and move each existing downstream connection to its output,
      // iterating over a copy since the connector list changes.
      List<MapConnector> oldConnectors = new ArrayList<MapConnector>(mTo);
      this.connectTo(exprComp);
      for (MapConnector connector : oldConnectors)
      {
        MapConnectorPoint oldEndPoint = connector.getEndPoint();
        oldEndPoint.removeInputConnection(connector);
              exprComp.getOutputConnectorPoint(0).connectTo(oldEndPoint);
      }
    }

    MapAttribute result = 
            exprComp.getOutputConnectorPoint(0).createAttribute(name);
          result.setDataType(dataType);
          
          if (expressionText != null)
          {
            result.setExpressionText(expressionText);
          }
    
    return result;
  }   

  /**
   * Create a persistent attribute on this connector point.
   *
   * @param name The attribute name
   * @return MapAttribute The new attribute
   * @throws MappingException if an issue occurs persisting the attribute
   *                          such as the order information.
   * @throws AdapterException if an issue occurs adding back references to the
   *                          related mapping objects.
   */
@Override
  public MapAttribute createAttribute(String name) 
    throws MappingException, AdapterException
  {
    return createAttribute(name, true);
  }   
  
  /**
   * 
   * @see oracle.odi.domain.mapping.IMapAttributeOwner#createAttribute(
   *             oracle.odi.domain.mapping.MapAttribute)
   */
@Override
  public MapAttribute createAttribute(MapAttribute sourceAttr) 
    throws MappingException, AdapterException
  {
    MapAttribute result = this.createAttribute(sourceAttr.getName());
    IDataType datatype = sourceAttr.getDataType();
    result.setDataType(datatype, sourceAttr.getSize(), sourceAttr.getScale());
    
    return result;    
  }

  /**
   * Remove a MapAttribute.
   * @param attr The MapAttribute to remove.
   * @throws MappingException
   */
@Override
  public void removeAttribute(MapAttribute attr) 
    throws MappingException
  {
    removeAttribute(attr, false);
  }
  
  /**
   * Remove a MapAttribute
   * @param attr The MapAttribute to remove.
   * @throws MappingException
   */
@Override
  public void removeAttribute(MapAttribute attr, 
                              boolean removeReferencingExpressions) 
    throws MappingException
  {
    JAVA_LOGGER.fine("Deleting attribute: " + attr.toString());

    try {
      getOwningComponent().removeAttributeXMapEntries(attr);
    }
    catch (AdapterException e) {
      throw new MappingException(e);
    }

    // Removal order matters: cross-reference entries and expressions go first, then the BEFORE
    // event fires while the attribute is still listed, then the remaining attributes are
    // renumbered from 0 so positions stay contiguous.
    attr.removeExpressions();
    
    this.internalGetAttributes();
    getRootContainer().handleMapChangeEvent(
        new MapChangeEvent(MapChangeEvent.EventType.DELETE, 
            MapChangeEvent.EventTime.BEFORE, attr));
    
    mTransientAttributes.remove(attr);
    mAttributes.remove(attr);
    
    int index = 0;  
    List<MapAttribute> attrList = this.internalGetAttributes();
    for(MapAttribute a : attrList)
    {
      a.setPosition(index);  
      index++;
    }
    
    attr.deleteForwardReferences(removeReferencingExpressions);
        
    mAttributeMap.remove(attr.getName());
    attr.removeExpressionReferences();
    // The owner is cleared last, after the forward and expression references have been removed.
    attr.setOwner(null);
    
    postMapChangeEvent(new MapChangeEvent(
            MapChangeEvent.EventType.DELETE, attr));
  }

  // Moves a transient attribute to the persistent attributes of a
  // persistent component.
   public void persistAttribute(MapAttribute attr) throws MapComponentException
   {
      if (getOwningComponent() == null || getOwningComponent().isPersistentComponent() == false)
      {
        return;
      }
      
      // Persisting is a no-op for non-persistent owners and for attributes already persistent; an
      // attribute that is in neither list is rejected.
      if (mAttributes.contains(attr))
      {
        return;
      }
      
      if (mTransientAttributes.contains(attr) == false)
      {
        throw new MapComponentException("The attribute must be added before being persisted: " + attr.getName());
      }
      
      mAttributes.add(attr);
      mTransientAttributes.remove(attr);

      attr.afterPersistAttribute();
  }

  protected void unpersistAttribute(MapAttribute attr)
    throws MappingException
  {
    if (mAttributes.contains(attr))
    {
      mAttributes.remove(attr);

      // The attribute moves to the transient list without ever appearing in both lists.
      if (mTransientAttributes.contains(attr) == false)
      {
        mTransientAttributes.add(attr);
      }
      attr.afterUnpersistAttribute();
    }
  }
  
  /**
   * Remove a MapAttribute, specified by name.
   * @param name The name of the attribute to remove.
   * @throws MappingException
   */
@Override
  public void removeAttribute(String name) throws MappingException
  {
    removeAttribute(name, false);
  }

  /**
   * Remove a MapAttribute, specified by name.
   * @param name The name of the attribute to remove.
   * @throws MappingException
   */
@Override
  public void removeAttribute(String name, 
                              boolean removeReferencingExpressions) 
    throws MappingException
  {
    // The name is matched in both lists, and at most one attribute is removed from each.
    for (MapAttribute attr : mTransientAttributes)
    {
      if (name.equals(attr.getName()))
      {
        removeAttribute(attr, removeReferencingExpressions);
        break;
      }
    }
    
    for (MapAttribute attr : mAttributes)
    {
      if (name.equals(attr.getName()))
      {
        removeAttribute(attr, removeReferencingExpressions);
        break;
      }
    }
  }
  
  /**
   * Remove all attributes.
   *
   * @throws MapComponentException
   */
  public void removeAllAttributes() throws MapComponentException
  {
    removeAllAttributes(false);
  }
  
  /**
   * Remove all attributes.
   *
   * @param removeReferencingExpressions - whether or not to remove expressions
   *        that reference the attribute.
   * @throws MapComponentException
   */
  public void removeAllAttributes(boolean removeReferencingExpressions)  
    throws MapComponentException
  {
    // A copy is iterated because removeAttribute changes both lists; a failure on one attribute is
    // printed and the rest are still removed.
    List<MapAttribute> attrToRemove = new ArrayList<MapAttribute>(); 
    attrToRemove.addAll(mTransientAttributes);
    attrToRemove.addAll(mAttributes);
    
    for (MapAttribute attr : attrToRemove)
    {
      try {
        removeAttribute(attr, removeReferencingExpressions);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    mTransientAttributes.clear();
    mAttributes.clear();
  }

  /**
   * Get the list of MapAttributes for the connector point, sorted by position.
   * @return The list of MapAttributes.
   * @throws MappingException if the attributes could not be retrieved as the
   *         connector point could not be initialized.
   * @throws AdapterException 
   */
@Override
  public List<MapAttribute> getAttributes() throws MappingException, AdapterException  
  {
    initConnectorPointAttributes();      
    return internalGetAttributes();  
  }
  
  /**
   * Get the list of expressions for attributes of this connector point.
   * 
   * @return The list of expressions for this connector point.
   * @throws MappingException
   * @throws AdapterException
   */
  public List<MapExpression> getAttributeExpressions() 
    throws MappingException, AdapterException
  {
    List<MapAttribute> attrs = getAttributes();
    List<MapExpression> result = new ArrayList<MapExpression>();
    
    for (MapAttribute attr : attrs)
    {
      result.addAll(attr.getExpressions());
    }
    
    return result;
  }

  protected List<MapAttribute> internalGetAttributes(boolean sort) 
    throws MapComponentException
  {
    List<MapAttribute> result = new ArrayList<MapAttribute>();
    
    result.addAll(mAttributes);    
    result.addAll(mTransientAttributes);
    
    if (sort)
    {
      // The result is sorted by position; persistent attributes are listed before transient ones
      // before sorting.
      Collections.sort(result, new AttributeSortPositionComparator());
    }
    
    return result;
  }
  
  protected List<MapAttribute> internalGetPersistentAttributes() 
    throws MapComponentException
  {
    List<MapAttribute> result = new ArrayList<MapAttribute>();
    
    result.addAll(mAttributes);    
    return result;
  }

  public List<MapAttribute> internalGetAttributes()
    throws MapComponentException
  {
    return internalGetAttributes(true);
  }

  /**
   * Rebuild the name-to-attribute map from the persistent and transient
   * attributes.
   */  
  public void initAttributeMap()
  {
    // Transient attributes are put last, so on a duplicate name the transient attribute wins the
    // map entry.
    mAttributeMap.clear();
    
    for (MapAttribute attrib : mAttributes)
    {
    mAttributeMap.put(attrib.getName(), attrib);
  }

    for (MapAttribute attrib : mTransientAttributes)
    {
      mAttributeMap.put(attrib.getName(), attrib);
    }
  }
  
  /**
   * Find the MapAttribute with the specified name.
   * @param name The attribute name.
   * @return The MapAttribute with the specified name, or null.
   * @throws MappingException
   * @throws AdapterException
   */
  @Override
  public MapAttribute findAttribute(String name)
    throws MappingException, AdapterException
  {
    initConnectorPointAttributes();
    return mAttributeMap.get(name);    
  }
  
  /**
   * Find the attribute with the specified business name.  If multiple
   * attributes exist with the same name, the first will be returned.  If
   * no attribute is found, null is returned.
   * @param businessName The business name.
   * @return The attribute.
   * @throws AdapterException
   * @throws MappingException
   */
  public MapAttribute findAttributeByBusinessName(String businessName)
    throws AdapterException, MappingException
  {
    List<MapAttribute> attrs = getAttributes();
    
    for (MapAttribute attr : attrs)
    {
      if (businessName.equals(attr.getBusinessName()))
      {
        return attr;
      }
    }
    
    return null;
  }
  
  /**
   * Find the attribute with the specified global ID.  If multiple
   * attributes exist with the same GUID (should not happen), the first
   * will be returned. If no attribute is found, null is returned.
   * 
   * @param guid The global ID.
   * @return The attribute.
   * @throws AdapterException
   * @throws MappingException
   */
  public MapAttribute findAttributeByGlobalId(String guid)
    throws AdapterException, MappingException
  {
    List<MapAttribute> attrs = getAttributes();
    
    for (MapAttribute attr : attrs)
    {
      if (guid.equals(attr.getGlobalId()))
      {
        return attr;
      }
    }
    
    return null;
  }
  
  /**
   * Verify whether the attribute is referenced by other objects
   *
   * @param attr Attribute to check.
   * @return boolean True if the attribute is referenced by other objects. 
   *                 False if otherwise.
   */
   public boolean isReferencedAttribute(MapAttribute attr)
   {
       if (mAttributes.contains(attr) == false && 
           mTransientAttributes.contains(attr) == false)
       {
         return false;
       }
         
       // Check if the attribute is referenced in an expression
       List<MapExpressionXRef> refs = attr.getForwardReferences();
       boolean isReferenced =  ( refs != null && refs.size() > 0 ); 
       
       return isReferenced;   
   }
  
   
  /**
   * Get all the paths to this connector point from the specified source
   * connector point.  An empty list will be returned if no connections
   * or paths are found between the source and target points.
   * @param sourcePoint The source connector point.
   * @return The list of paths to this connector point from the specified
   * connector point.
   * @throws MappingException
   */
  public List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint sourcePoint) 
    throws MappingException
  {
    return getAllPathsFrom(sourcePoint, false);
  }
  
  /**
   * Get all the paths to this connector point from the specified source
   * connector point.  An empty list will be returned if no connections
   * or paths are found between the source and target points.
   * @param sourcePoint The source connector point.
   * @param terminatePathsHere Whether or not to terminate paths at this point.
   * @return The list of paths to this connector point from the specified
   * connector point.
   * @throws MappingException 
   */
  public List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint sourcePoint, 
                                                boolean terminatePathsHere) 
    throws MappingException
  {
    return getAllPathsFrom(sourcePoint, terminatePathsHere, false);
  }

  /**
   * Get all the paths to this connector point from the specified source
   * connector point.  An empty list will be returned if no connections
   * or paths are found between the source and target points.
   * @param sourcePoint The source connector point.
   * @param terminatePathsHere Whether or not to terminate paths at this point.
   * @return The list of paths to this connector point from the specified
   * connector point.
   * @throws MappingException 
   */
  public List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint sourcePoint, 
                                                boolean terminatePathsHere,
                                                boolean stopWhenMultiple) 
    throws MappingException
  {
    List<MapConnectorPoint> inputPoints = null;
    
    if (getDirection() == Direction.OUTPUT)
    {
      inputPoints = getOwningComponent().getInputConnectorPoints();
    }
    else
    {
      inputPoints = new ArrayList<MapConnectorPoint>();
      inputPoints.add(this);
    }
          
    //if all the paths not already calculated for the given sourcePoint
    List<MapPathSpecifier> allPathsFromSource = mPathsFromSourceMap.get(sourcePoint);
    // The cache keeps two maps per source point: the paths found, and whether that search ran to
    // the end or stopped early at the first ambiguity.
    Boolean allPathsFromSourceComplete = mPathsFromSourceIsCompleteMap.get(sourcePoint);

    //need to get the paths again if not found in the cache or only one path
    //is found in the cache so far but that cache entry was marked as incomplete result
    if ((allPathsFromSource == null) 
         || 
        ( !stopWhenMultiple && (allPathsFromSourceComplete != null && !allPathsFromSourceComplete)))
    {
      allPathsFromSource = MapComponentHelper.getAllPathsFrom(sourcePoint, 
                                                              this, stopWhenMultiple);
      mPathsFromSourceMap.put(sourcePoint, allPathsFromSource);
      //the result will be complete in case we went through the whole set of paths again
      mPathsFromSourceIsCompleteMap.put(sourcePoint, new Boolean(!stopWhenMultiple));
    }
    
    List<MapPathSpecifier> result = new ArrayList<MapPathSpecifier>();
    
    // Keep the paths that pass through one of the input points.  Paths
    // terminated at this point may coincide, so those are de-duplicated.
    
    for (MapPathSpecifier pathSpec : allPathsFromSource)
    {
      // A path is kept once, for the first input point of this point's component that lies on it;
      // the break prevents adding the same path once per matching input.
      for (MapConnectorPoint inputPoint : inputPoints)
      {
        if (pathSpec.isPointOnPath(inputPoint))
        {
          // Terminating copies paths at this point; two distinct paths can become equal once cut,
          // so only the cut copies are de-duplicated.
          if (terminatePathsHere && pathSpec.getLastPathPoint() != null &&
              pathSpec.getLastPathPoint().equals(this) == false)
          {
            MapPathSpecifier terminatedPath = new MapPathSpecifier(pathSpec);
            terminatedPath.terminatePathAt(this);
            terminatedPath.setFullPathList(terminatedPath.getPath());
            
            if (result.contains(terminatedPath) == false)
            {
              result.add(terminatedPath);
            }
          }
          else
          {
            result.add(pathSpec);
          }
          
          break;
        }
      }
    }
    
    return result;
  }
  
  /**
   * Get all the paths from the specified source component to
   * this connector point.  An empty list will be returned if no connections
   * or paths are found between the source and target points.
   * @param sourceComponent The source component.
   * @return The list of paths to this connector point from the specified component.
   * @throws MappingException 
   */
  public List<MapPathSpecifier> getAllPathsFrom(IMapComponent sourceComponent)
    throws MappingException
  {
    return getAllPathsFrom(sourceComponent, false);
  }
  
  /**
   * Get all the paths from the specified source component to
   * this connector point.  An empty list will be returned if no connections
   * or paths are found between the source and target points.
   * @param sourceComponent The source component.
   * @param terminatePathsHere Whether or not to terminate paths at this point.
   * @return The list of paths to this connector point from the specified component.
   * @throws MappingException 
   */
  public List<MapPathSpecifier> getAllPathsFrom(IMapComponent sourceComponent,
                                                boolean terminatePathsHere)
    throws MappingException
  {
    List<MapConnectorPoint> outputPoints = sourceComponent.getOutputConnectorPoints();
    List<MapPathSpecifier> result = new ArrayList<MapPathSpecifier>();
    
    for (MapConnectorPoint outputPoint : outputPoints)
    {
      result.addAll(getAllPathsFrom(outputPoint, terminatePathsHere));
    }
    
    return result;
  }
  
  /**
   * Get whether or not there is a split path from the specified attribute.
   * @param attr The source attribute.
   * @return Whether or not there is a split path from the specified attribute.
   * @throws MappingException
   */
  public boolean isSplitPathFrom(MapAttribute attr)
    throws MappingException
  {
    return isSplitPathFrom(attr.getOwningConnectorPoint());
  }
  
  /**
   * Get whether or not there is a split path from the specified connector point.
   * @param point The source connector point.
   * @return Whether or not there is a split path from the specified connector point.
   * @throws MappingException
   */
  public boolean isSplitPathFrom(MapConnectorPoint point)
    throws MappingException
  {
    List<MapPathSpecifier> paths = getAllPathsFrom(point, true);
    return (paths.size() > 1);
  }
  
  /**
   * Get whether or not there is a split path from the specified component.
   * @param component The source component.
   * @return Whether or not there is a split path from the specified component.
   * @throws MappingException
   */
  public boolean isSplitPathFrom(IMapComponent component)
    throws MappingException
  {
    List<MapPathSpecifier> paths = getAllPathsFrom(component, true);
    return (paths.size() > 1);
  }
  
  /**
   * Returns a map of attributes in scope for this point to paths they are on.
   * 
   * @return A map of attributes in scope for this point to paths they are on.
   * @throws MappingException
   * @throws AdapterException
   */
  public Map<MapAttribute, List<MapPathSpecifier>> getInScopeAttributePaths()
    throws MappingException, AdapterException
  {
    List<MapAttribute> inScopeAttrs = getUpstreamInScopeAttributes();    
    Map<MapAttribute, List<MapPathSpecifier>> result = new HashMap<MapAttribute, List<MapPathSpecifier>>();
    
    for (MapAttribute inScopeAttr : inScopeAttrs)
    {
      MapConnectorPoint sourcePoint = inScopeAttr.getOwningConnectorPoint();
      List<MapPathSpecifier> inScopePaths = getAllPathsFrom(sourcePoint, true);
      
      for (MapPathSpecifier inScopePath : inScopePaths)
      {
        inScopePath.setStartAttribute(inScopeAttr);
      }
      
      result.put(inScopeAttr, inScopePaths);
    }
    
    return result;
  }
  
  /**
   * Returns a map <name, MapAttribute> of all the attributes in scope for
   * this connector point, as provided by the owning component.
   * @return A map <name, MapAttribute> of all the attributes
   * in scope for this connector point.
   * @throws MappingException
   * @throws AdapterException
   */
  public Map<String, MapAttribute> getInScopeAttributeXMap()
    throws MappingException, AdapterException
  {
    return getOwningComponent().getInScopeAttributeXMap(this);
  }
  
  /**
   * Return the upstream leaf attributes for this point.
   * @return - List of upstream leaf attributes.
   */
  public List<MapAttribute> getUpstreamAttributes()
    throws MappingException, AdapterException
  {
    return getOwningComponent().getComponentOwner().getUpstreamLeafAttributes(this);
}
  
  private static int count = 0;
  private static long duration = 0;
  
  /**
   * Returns a LinkedHashMap containing a map <key, MapAttribute> of all the attributes
   * found on this connector point.
   * The map is built by calling getRefKeys for each attribute and 
   * adding all of the non-null keys it returns.
   * @return A LinkedHashMap containing a map <key, MapAttribute> of all the attributes
   * for this connector point.
   * @throws MappingException
   * @throws AdapterException
   */
  public Map<String, MapAttribute> getAttributeXMap() 
    throws MappingException, AdapterException 
  {
    count++;
    
    // The cross-reference map is built lazily from each attribute's non-null ref keys. A later key
    // collision overwrites an earlier one; add and remove keep the map in step only once it has
    // been built.
    if (mAttributeXMap == null)
    {
      long beginTime = System.currentTimeMillis();
      mAttributeXMap = new LinkedHashMap<String, MapAttribute>();
      initConnectorPointAttributes();
      List<MapAttribute> attributes = getAttributes();
      String[] keys = null;
      for (MapAttribute attribute : attributes)
      {
        keys = attribute.getRefKeys();
        
        for (String key : keys)
        {
          if (key != null)
          {
            mAttributeXMap.put(key, attribute);
          }
        }
      }
      long endTime = System.currentTimeMillis();
      duration += endTime - beginTime;
      JAVA_LOGGER.finest("getAttributeXMap duration: " + duration + " ms.");
    }
    
    return mAttributeXMap;
  }
  
  /**
   * Get all in scope components for this connector point.
   * @return An empty list.
   */
  public List<MapComponent> getInScopeComponents()
  {
    return new ArrayList<MapComponent>();
  }
  
  /**
   * Get the list of upstream in scope attributes.  Note that this will
   * NOT include the input attributes on this point.
   * @return The list of attributes.
   * @throws MappingException
   * @throws AdapterException
   */
  public List<MapAttribute> getUpstreamInScopeAttributes()
    throws MappingException, AdapterException
  {
    List<MapAttribute> upstreamAttrs = getUpstreamAttributes();
    List<MapAttribute> result = new ArrayList<MapAttribute>();
    
    result.addAll(upstreamAttrs);
    return result;
  }
  
  /**
   * Get the list of upstream leaf connector points.
   * @return The list of leaf connector points.
   * @throws MappingException
   * @throws AdapterException
   */
  public List<MapConnectorPoint> getUpstreamLeafConnectorPoints()
    throws MappingException, AdapterException
  {
    List<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
    result.addAll(getOwningComponent().getComponentOwner().
                  getUpstreamLeafConnectorPoints(this, false, false));
    
    return result;
  }
  
  /**
   * Get the list of upstream in scope leaf connector points.  The result
   * is cached until downstream expressions are invalidated.
   * @return The list of leaf connector points.
   * @throws MappingException
   * @throws AdapterException
   */
  public List<MapConnectorPoint> getUpstreamInScopeLeafConnectorPoints()
    throws MappingException, AdapterException
  {
    // The cached in-scope list is treated as missing when it is empty, so an empty result is
    // recomputed on every call; invalidateDownstreamExpressions clears the cache.
    List<MapConnectorPoint> result = mInScopeLeafCPs;
    
    if (result == null || result.size() == 0)
    {
      result = new ArrayList<MapConnectorPoint>();
      result.addAll(getOwningComponent().getComponentOwner().
                    getUpstreamLeafConnectorPoints(this, true, true));
      mInScopeLeafCPs = result;
    }
    
    return result;
  }
  
/**
  * For an output point of a projector, returns its attributes; otherwise
  * returns the upstream in scope attributes.
  * @return The List<MapAttribute>
  * @throws MappingException
  * @throws AdapterException
  */
  public List<MapAttribute> getProjectedAttributes()
    throws MappingException, AdapterException
  {
    if ((getDirection() == Direction.OUTPUT) 
         &&
        getOwningComponent().isProjector())
    {
      return getAttributes();
}
    else
    {
      return getUpstreamInScopeAttributes();
    }
  }
  
  @Transient
  private boolean mSyncConnectorPointDone = false;  
  private boolean mSyncInProgress = false;
  /**
   * Synchronize the connector point once, if it has not been done yet.
   * 
   * @return none
   */
  protected void initConnectorPointAttributes() 
     throws MappingException, AdapterException
  {    
    if (mSyncConnectorPointDone)
    {
      return;
    }
    
    syncConnectorPoint(true, false);
  }
  
  /**
   * Bind this connector point to an FCO object via its instance object (e.g.
   * a table that is an instance of a datastore).
   * @param boundObject The bound instance object.
   * @throws MappingException
   */
  public void bindTo(IModelObject boundObject) 
    throws MappingException, AdapterException
  {
    bindTo(boundObject, getAdapter().getFCOObject(boundObject));
  }
  
  /**
   * Bind this connector point to an FCO object via its instance object (e.g.
   * a table that is an instance of a datastore).
   * @param boundObject The bound instance object.
   * @throws MappingException
   */
  public void bindTo(IModelObject boundObject, IModelObject fcoObject) 
    throws MappingException, AdapterException
  {
    IModelObject oldBoundObject = getBoundObject();
    // Rebinding to a different object, or binding an object marked deleted, marks the point
    // updated; the sync then runs without resetting that state.
    if (oldBoundObject != null &&
        oldBoundObject.equals(boundObject) == false)
    {
      this.setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_UPDATED);
    }
    
    if (getCachedSyncState().equals(IMappingObject.SyncState.MODEL_OBJECT_DELETED))
    {
      this.setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_UPDATED);
    }
    
    setBoundObject(boundObject, fcoObject);
    
    syncConnectorPoint(false, false);
  }
    
  /**
   * Synchronize the connector point through its delegate and rebuild the
   * attribute map.
   *
   * @return The list of changes reported by the delegate.
   * @throws MappingException if an issue occurs persisting the attribute
   *                          such as the order information.
   * @throws AdapterException if an issue occurs adding back references to the
   *                          related mapping objects.
   */
  public List<MapRootContainer.MappingChange> syncConnectorPoint(boolean resetCachedSyncState,
                                             boolean includeDeletions) 
     throws MappingException, AdapterException
  {
    getOwningComponent().getConcreteComponent().checkExpand(true);
    
    List<MapRootContainer.MappingChange> result = new ArrayList<MapRootContainer.MappingChange>();
    
    // This is a re-entrancy guard. A sync reached again through the delegate while one is running
    // returns no changes instead of recursing; the finally block always resets the flag, even on
    // failure.
    if (mSyncInProgress)
    {
      return result;
    }
    
    mSyncInProgress = true;
    
    if (resetCachedSyncState)
    {
      this.setCachedSyncState(IMappingObject.SyncState.IN_SYNC);
    }
    
    try 
    {
      MapComponentDelegate.MapConnectorPointDelegate delegate = getDelegate();
      if (delegate != null)
      {
        List<MapRootContainer.MappingChange> changes =
          delegate.customSyncConnectorPoint(resetCachedSyncState, includeDeletions);
        result.addAll(changes);
      }  
      initAttributeMap();
      
      // Reported changes mark the point as updated unless it is already marked deleted, so a
      // deletion state is never overwritten.
      if (result.size() > 0 &&
          this.getCachedSyncState() != IMappingObject.SyncState.MODEL_OBJECT_DELETED)
      {
        setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_UPDATED);
      }
      // The done flag is set only after a sync finishes without throwing, so
      // initConnectorPointAttributes retries after a failure.
      mSyncConnectorPointDone = true;
    }
    finally
    {
      mSyncInProgress = false;
    }
    return result;
  }

  public boolean isSyncConnectorPointDone()
  {
    return mSyncConnectorPointDone;
  }
  
  /**
   * Whether or not the connector point has any projector attributes.
   * @return Whether or not the connector point has any projector attributes.
   * @throws MappingException
   * @throws AdapterException
   */
  public boolean hasProjectorAttributes() 
    throws MappingException, AdapterException
  {
    List<MapAttribute> attribs = getAttributes();
    
    for (MapAttribute attrib : attribs)
    {
      if (attrib.isProjectorAttribute())
      {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Set the child connector point of this point.
   * @param childPoint The child connector point, or null.
   */
  public void setChildConnectorPoint(MapConnectorPoint childPoint)
  {
    setChildConnectorPoint(childPoint, false);
  }

  /**
   * Set the child connector point of this point and update the child's
   * parent.
   * @param childPoint The child connector point, or null.
   * @param force Whether to post a delete event instead of an update event.
   */
  public void setChildConnectorPoint(MapConnectorPoint childPoint, boolean force)
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    MapConnectorPoint childConnPoint = 
      (mChildConnectorPoint != null) ? mChildConnectorPoint : null;
      
    // The old child's back-reference is cleared before the new child is linked, so the old child
    // never keeps a parent that no longer points to it.
    if (childConnPoint != null )
    {
      childConnPoint.internalSetParentConnectorPoint(null);
    }

    MapConnectorPoint oldChildPoint = getChildConnectorPoint();

    internalSetChildConnectorPoint(childPoint);
    
    if (childPoint != null)
    {
      childPoint.internalSetParentConnectorPoint(this);
    }
    
    // Clearing the child, or force, posts a DELETE event; an actual change to a different child
    // posts UPDATE_CHILD_CP.
    if (force || childPoint == null)
    {
      postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, null));
    }
    else if (childPoint.equals(oldChildPoint) == false)
    {
      postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.UPDATE_CHILD_CP, 
                                            MapChangeEvent.EventTime.AFTER, this));
    }
  }
  
  /**
   * Get the child connector point, if one exists.
   * @return The child connector point, if one exists, otherwise null.
   */
  public MapConnectorPoint getChildConnectorPoint()
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    return (mChildConnectorPoint != null) ? mChildConnectorPoint : null;
  }
  
  
 /**
  * Detects a recursive chain of child connector points.
  */
  @Transient
  private boolean isInGetLowest = false;
  /**
   * For decorators, gets the child connector point.  This occurs recursively
   * until the child connector point does not have any children.
   * @return The lowest level child connector point.
   */
  public MapConnectorPoint getLowestLevelConnectorPoint() 
    throws MapConnectionException
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    // This flag detects a cycle in the child chain. Re-entry on the same point means the chain
    // loops back to it, and the finally block clears the flag so later calls start clean.
    if ( isInGetLowest )
    {
      throw new MapConnectionException(
          "The connector point's child connector causes infinite recursion: " + 
          this.getFullName() + ": child: " + 
              (getChildConnectorPoint() == null ? "" : getChildConnectorPoint().getFullName())
          );
    }
    isInGetLowest = true;
    try
    {
      MapConnectorPoint result = this;
      MapConnectorPoint childCP = mChildConnectorPoint;
      if (childCP != null)
      {
        // A point that is its own child is rejected directly, before recursing.
        if (childCP.equals(this) )
        {
          throw new MapConnectionException(
              "The connector point's child connector is set to itself: " + 
              this.getFullName());
        }
        result = childCP.getLowestLevelConnectorPoint();
      }
      return result;
    }
    finally
    {
      isInGetLowest = false;
    }
  } 
  
  /**
   * Set the parent connector point by making this point the parent's child.
   * @param parentPoint
   */
  public void setParentConnectorPoint(MapConnectorPoint parentPoint)
  {
    MapConnectorPoint parConnPoint = 
      (MapConnectorPoint) getValueHolderValue(mParentConnectorPoint);

    // Changing parents detaches this point from the old parent first; the new parent then sets
    // both links through setChildConnectorPoint.
    if (parConnPoint != null && 
        parConnPoint.equals(parentPoint) == false)
    {
      parConnPoint.setChildConnectorPoint(null);
    }

    if (parentPoint != null)
    {
      parentPoint.setChildConnectorPoint(this);
    }
  }

  private void internalSetParentConnectorPoint(MapConnectorPoint parentPoint)
  {
    mParentConnectorPoint.setValue(parentPoint);
  }

  private void internalSetChildConnectorPoint(MapConnectorPoint childPoint)
  {
    getOwningComponent().getRootComponentOwner().initializeConnectorPoints();
    mChildConnectorPoint = childPoint;
  }
  
  /**
   * Get the parent connector point for the connector point.
   * @return The parent connector point, if one exists.
   */
  public MapConnectorPoint getParentConnectorPoint()
  {
    return (MapConnectorPoint) getValueHolderValue(mParentConnectorPoint);
  }
  
  /**
   * Get the highest level connector point by following the parent
   * connector points.
   */
  public MapConnectorPoint getHighestLevelConnectorPoint()
  {
    MapConnectorPoint result = this;
    MapConnectorPoint parConnPoint = 
      (MapConnectorPoint) getValueHolderValue(mParentConnectorPoint);
    if (parConnPoint != null)
    {
      result = parConnPoint.getHighestLevelConnectorPoint();
    }
    
    return result;
  }  
  
  /**
   * Get the owner of this object.  In this case it will be the owning component.
   * @return The owner of this object.
   */
  @Override
  public IPropertyOwner getOwner()
  {
    return (IPropertyOwner) getValueHolderValue(mOwner);
  }

  protected MapConnectorPoint putSourceAttributeIntoScope(
                                                  MapAttribute sourceAttribute,
                                                  MapPathSpecifier path) 
    throws MappingException, AdapterException
  {
    List<MapAttribute> inScopeAttribs = getUpstreamInScopeAttributes();
    MapConnectorPoint targetPoint = this;
    int inputCount = 1;
    
    if (targetPoint.isOutputPoint())
    {
      inputCount = getOwningComponent().getInputConnectorPointCount();
      
      // An output point has to scope through its component's inputs. A single input is used
      // directly; with several inputs the component chooses.
      if (inputCount <= 0)
      {
        throw new MapConnectionException("Cannot put any attribute into scope for: " +
          getFullName());
      }
      
      if (inputCount == 1)
      {
        targetPoint = getOwningComponent().getInputConnectorPoint(0);
      }
      else if (inputCount > 1)
      {
        return getOwningComponent().putSourceAttributeIntoScope(sourceAttribute, path);
      }
    }
    
    MapPathSpecifier fullPath = path;
    MapConnectorPoint scopingInputPoint = null;
    
    // Is the source attribute in scope?
    if (inScopeAttribs.contains(sourceAttribute))
    {
      List<MapPathSpecifier> allPathsFromSource = 
        getAllPathsFrom(sourceAttribute.getOwningConnectorPoint(), true);
      
      // If this is ambiguous, then require a full path
      if (allPathsFromSource.size() > 1)
      {
        fullPath = path;
  
        if (path == null)
        {
          throw new MapConnectionException("Ambiguous connection path, please " +
                                           "specify a path from the source component to the target.", 
                                           allPathsFromSource);
        }
  
        fullPath = MapPathSpecifier.getMatchingPath(allPathsFromSource, path);
        
        if (fullPath == null)
        {
          throw new MapConnectionException("Incorrect or ambiguous connection " +
                                           "path, please specify a path from the " +
                                           "source component to the target.", 
                                           allPathsFromSource);
        }
      }
      else if (allPathsFromSource.size() == 1)
      {
        fullPath = allPathsFromSource.get(0);
      }
      else
      {
        throw new MapComponentException("Internal error.");
      }
      
      MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
      
      // The path may end on an input point, which then is the scoping point; otherwise the
      // connector from the last output into the target supplies it.
      if (lastPathPoint.isInputPoint())
      {
        scopingInputPoint = lastPathPoint;
      }
      else
      {
        MapConnector connector = lastPathPoint.getConnector(targetPoint);
        
        if (connector != null)
        {
          scopingInputPoint = connector.getEndPoint(); 
        }
      }
    }
    else
    {
      // Find the output topmost possible connector point that can be used
      // as a scoping point
      
      MapConnectorPoint sourceCP = sourceAttribute.getOwningConnectorPoint();
      IMapComponent compositeOwner = sourceCP.getOwningComponent().getOwningComponent();
      
      // Make sure that the composite component model is up-to-date
      
      if (compositeOwner != null)
      {
        compositeOwner.validate();
      }
      
      // An out-of-scope source is connected from the end of its longest selector path; several
      // such paths require a caller-supplied path to choose among them.
      List<MapPathSpecifier> longestSourceSelectorPaths =
        MapComponentHelper.getLongestSourceSelectorPaths(sourceCP);
      
      if (longestSourceSelectorPaths.size() == 0)
      {
        throw new MapConnectionException("Internal error when attempting to connect attributes.");
      }
      // If one path, then there is only one output, so connect to source
      else if (longestSourceSelectorPaths.size() == 1)
      {
        fullPath = longestSourceSelectorPaths.get(0);
        MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
        MapConnector newConnector = lastPathPoint.connectTo(targetPoint, null);
        
        if (newConnector == null)
        {
          throw new MapConnectionException("Connection cannot be made: " + 
                                           lastPathPoint.getFullName() + " -> " +
                                           targetPoint.getFullName());
        }
        
        scopingInputPoint = newConnector.getEndPoint();
      }
      // If multiple paths, then there is multiple output, so require a full path
      // to make sure there is a specific output to use for a connection
      else if (longestSourceSelectorPaths.size() > 1)
      {
        // If the path is not specified, then return a MapConnectionException
        if (path == null)
        {
          longestSourceSelectorPaths = 
            MapComponentHelper.getLongestSourceSelectorPaths(sourceCP);
  
          throw new MapConnectionException("Ambiguous connection path, please " +
                                           "specify a path from the source component to the target.",
                                           longestSourceSelectorPaths);
        }
  
        fullPath = MapPathSpecifier.getMatchingPath(longestSourceSelectorPaths, path);
  
        if (fullPath == null)
        {
          throw new MapConnectionException("Incorrect connection path specified, "+
                                           "please specify a valid path from the source " +
                                           "component to the target.", longestSourceSelectorPaths);
        }
  
        MapConnectorPoint lastPathPoint = fullPath.getLastPathOutputPoint();
  
        if (lastPathPoint == null)
        {
          throw new MapConnectionException("Cannot create connection.");
        }
  
        MapConnector newConnector = lastPathPoint.connectTo(targetPoint, null);
        scopingInputPoint = newConnector.getEndPoint();
      }
    }
    
    return scopingInputPoint;
  }
  
  
  /**
   * Put the specified source connector point into scope for the owning
   * component of this point, connecting it if needed.  If the path from
   * the source is ambiguous, the specified path is used to select it.
   * 
   * @param sourceCP
   * @param path
   * @throws MappingException
   * @throws AdapterException
   */
  protected void putSourceCPIntoScope(MapConnectorPoint sourceCP, 
                                      MapPathSpecifier path) 
    throws MappingException, AdapterException
  {
    List<MapConnectorPoint> inScopePoints = getUpstreamLeafConnectorPoints();
    IMapComponent target = getOwningComponent();
    MapPathSpecifier fullPath = path;
    MapConnectorPoint scopingInputPoint = null;
    
    // Is the source point in scope?
    if (inScopePoints.contains(sourceCP))
    {
      List<MapPathSpecifier> allPathsFromSource = 
        getAllPathsFrom(sourceCP, true);
      
      // If this is ambiguous, then require a full path
      if (allPathsFromSource.size() > 1)
      {
        fullPath = path;
  
        if (path == null)
        {
          throw new MapConnectionException("Ambiguous connection path, please " +
                                           "specify a path from the source component to the target.", 
                                           allPathsFromSource);
        }
  
        fullPath = MapPathSpecifier.getMatchingPath(allPathsFromSource, path);
        
        if (fullPath == null)
        {
          throw new MapConnectionException("Incorrect or ambiguous connection " +
                                           "path, please specify a path from the " +
                                           "source component to the target.", 
                                           allPathsFromSource);
        }
      }
      else if (allPathsFromSource.size() == 1)
      {
        fullPath = allPathsFromSource.get(0);
        MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
        
        if (lastPathPoint.isInputPoint())
        {
          scopingInputPoint = lastPathPoint;
        }
        else
        {
          MapConnector connector = lastPathPoint.getConnectorTo(target);
          
          if (connector != null)
          {
            scopingInputPoint = connector.getEndPoint(); 
          }
        }
      }
      else
      {
        throw new MapComponentException("Internal error.");
      }
    }
    else
    {
      // Find the output topmost possible connector point that can be used
      // as a scoping point
      
      IMapComponent compositeOwner = sourceCP.getOwningComponent().getOwningComponent();
      
      // Make sure that the composite component model is up-to-date
      
      if (compositeOwner != null)
      {
        compositeOwner.validate();
      }
      
      List<MapPathSpecifier> longestSourceSelectorPaths =
        MapComponentHelper.getLongestSourceSelectorPaths(sourceCP);
      
      if (longestSourceSelectorPaths.size() == 0)
      {
        throw new MapConnectionException("Internal error when attempting to connect attributes.");
      }
      // If one path, then there is only one output, so connect to source
      else if (longestSourceSelectorPaths.size() == 1)
      {
        fullPath = longestSourceSelectorPaths.get(0);
        MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
        MapConnector newConnector = lastPathPoint.connectTo(target, null);
        
        if (newConnector == null)
        {
          throw new MapConnectionException("Connection cannot be made: " + 
                                           lastPathPoint.getFullName() + " -> " +
                                           target.getFullName());
        }
        
        scopingInputPoint = newConnector.getEndPoint();
      }
      // If multiple paths, then there is multiple output, so require a full path
      // to make sure there is a specific output to use for a connection
      else if (longestSourceSelectorPaths.size() > 1)
      {
        // If the path is not specified, then return a MapConnectionException
        if (path == null)
        {
          longestSourceSelectorPaths = 
            MapComponentHelper.getLongestSourceSelectorPaths(sourceCP);
  
          throw new MapConnectionException("Ambiguous connection path, please " +
                                           "specify a path from the source component to the target.",
                                           longestSourceSelectorPaths);
        }
  
        fullPath = MapPathSpecifier.getMatchingPath(longestSourceSelectorPaths, path);
  
        if (fullPath == null)
        {
          throw new MapConnectionException("Incorrect connection path specified, "+
                                           "please specify a valid path from the source " +
                                           "component to the target.", longestSourceSelectorPaths);
        }
  
        MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
        MapConnector newConnector = lastPathPoint.connectTo(target, null);
        scopingInputPoint = newConnector.getEndPoint();
      }
    }
    
  }
  
  private void postMapChangeEvent(MapChangeEvent event)
  {
    // Connector events go to the target component of the connector; all other events go to this
    // point's owner.
    if ((event.getObject() != null) && 
        (event.getObject() instanceof MapConnector))
    {
      MapConnector connector = (MapConnector) event.getObject();
      connector.getEndPoint().getOwningComponent().handleMapChangeEvent(
          new MapChangeEvent(event.getType(), event.getTime(), 
                             (MapConnector) event.getObject(),
                             event.getInfo()));
    }
    else
    {
      getOwningComponent().handleMapChangeEvent(event);
    }
  }
 
@Override
  public void handleMapChangeEvent(MapChangeEvent event) 
    throws MappingException, AdapterException
  { 
    // BEFORE events are ignored; an attribute UPDATE rebuilds the name map so a renamed attribute
    // is found by its new name.
    if (event.getTime() == MapChangeEvent.EventTime.BEFORE)
    {
      return;
    }

    if (event.getType() == MapChangeEvent.EventType.UPDATE &&
        (event.getObject() instanceof MapAttribute))
    {
      // This will update the map attribute that has a changed name
      initAttributeMap();
    }
  }  
  
  protected boolean canPutSourceAttributeIntoScope(MapAttribute sourceAttribute) 
    throws MappingException, AdapterException
  {
    List<RootIssue> scopeIssues = 
      getIssuesForPutSourceAttributeIntoScope(sourceAttribute);
    
    if (scopeIssues.size() == 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Get a list of errors/warnings preventing the specified source attribute
   * from being put into scope for this connector point.
   * @param sourceAttribute The source attribute.
   * @return The list of errors/warnings for putting the source attribute into scope
   * for this connector point.
   */
  public List<RootIssue> getIssuesForPutSourceAttributeIntoScope(
                                   MapAttribute sourceAttribute) 
  {
    List<RootIssue> result = new ArrayList<RootIssue>();

    try
    {
      List<MapAttribute> inScopeAttribs = getUpstreamInScopeAttributes();
      IMapComponent target = getOwningComponent();
      MapConnectorPoint scopingInputPoint = null;
      
      // Is the source attribute in scope?
      if (inScopeAttribs.contains(sourceAttribute))
      {
        return result;
      }
      else
      {
        // Find the output topmost possible connector point that can be used
        // as a scoping point
        
        MapConnectorPoint sourceCP = sourceAttribute.getOwningConnectorPoint();
        IMapComponent compositeOwner = sourceCP.getOwningComponent().getOwningComponent();
        
        // Make sure that the composite component model is up-to-date
        
        if (compositeOwner != null)
        {
          compositeOwner.validate();
        }
        
        List<MapPathSpecifier> longestSourceSelectorPaths =
          MapComponentHelper.getLongestSourceSelectorPaths(sourceCP);
        
        if (longestSourceSelectorPaths.size() == 0)
        {
          result.add(new RootIssue(RootIssue.Level.ERROR, 
                                   "No path can be found from the source to the target."));
          return result;
        }
        // If one path, then there is only one output, so connect to source
        else if (longestSourceSelectorPaths.size() == 1)
        {
          MapPathSpecifier fullPath = longestSourceSelectorPaths.get(0);
          MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
          result.addAll(lastPathPoint.getProposedConnectionIssues(target, true));
          return result;
        }
        else if (longestSourceSelectorPaths.size() > 1)
        {
          List<RootIssue> allPathIssues = new ArrayList<RootIssue>();
           
          // Check each of the possible paths - if any are valid, then return no issues
          for (MapPathSpecifier path : longestSourceSelectorPaths)
          {
            MapConnectorPoint lastPathPoint = path.getLastPathPoint();
            List<RootIssue> pathIssues = 
              lastPathPoint.getProposedConnectionIssues(target, true);
            
            if (pathIssues.size() == 0)
            {
              // If there is a valid path, then return no issues
              return result;
            }
            allPathIssues.addAll(pathIssues);
          }
          
          result.addAll(allPathIssues);
        }
      }
    }
    catch (Exception ex)
    {
      result.add(new RootIssue(ex));
    }
    
    return result;
  }
  
   
  @Override
  public boolean validateProperties(List<RootIssue> result, boolean debug) {
    boolean foundError = false;
        
    foundError |= super.validateProperties(result, debug);
    
    return foundError;
  }
  
  /**
   * Validate the connector point and all of its attributes.
   */
@Override
  public boolean validate(List<RootIssue> result, boolean debug)
  {
    boolean foundError = false;
    
    if (debug)
    {
      RootIssue info = new RootIssue(RootIssue.Level.INFO, 
                                     "Connector point name='" + getName() + "'");
      result.add(info);
    }
    
    RootIssue.incIndentLevel();

    try
    {
      List<MapAttribute> attributes = getAttributes();   
      
      for (MapAttribute attrib : attributes)
      {
        foundError |= attrib.validate(result, debug);
      }
    }
    catch (Exception ex)
    {
      result.add(new RootIssue(ex));
      foundError = true;
    }
    
    if (debug && getChildConnectorPoint() != null)
    {           
      result.add(new RootIssue(RootIssue.Level.INFO, 
                               "CHILD CONNECTOR POINT:" + getChildConnectorPoint().getFullName()));
    }

    if (getDirection() == Direction.INPUT)
    {
      try
      {
        getCardinalitySource();
      }
      catch (Exception ex)
      {
        result.add(new RootIssue(ex));
      }
    }
    
    foundError |= validateProperties(result, debug);
    
    RootIssue.decIndentLevel();
        
    if (debug)
    {      
      RootIssue.incIndentLevel();
      
      List<MapConnectorPoint> upstreamPoints = null;
            
      try
      {
      upstreamPoints = getUpstreamConnectedLeafPoints();
      }
      catch (Exception ex) {
          result.add(new RootIssue(ex));
      }

      // Sorting by full name makes debug output deterministic; a failure above leaves the list
      // null and the sort throws.
      Collections.sort(upstreamPoints, new Comparator<MapConnectorPoint>()
      {
          public int compare(MapConnectorPoint cp1, MapConnectorPoint cp2)
          {
              return cp1.getFullName().compareTo(cp2.getFullName());
          }
      });
      for (MapConnectorPoint point : upstreamPoints)
      { 
        
        if (this.equals(point))
        {
          for (MapConnector conn : getToConnectors())
          {
            conn.getName();
          }
          for (MapConnector conn : point.getFromConnectors())
          {
            conn.getName();
          }
          int i=0;
        }
        result.add(new RootIssue(RootIssue.Level.INFO, 
                                 "CONNECTION:" + point.getFullName() + "->" + getFullName()));
      }
      
      List<MapConnectorPoint> downstreamPoints = null;
      
      try
      {
      downstreamPoints = getDownstreamConnectedLeafPoints();
      }
      catch (Exception ex) {
          result.add(new RootIssue(ex));
      }
      Collections.sort(downstreamPoints, new Comparator<MapConnectorPoint>()
              {
                  public int compare(MapConnectorPoint cp1, MapConnectorPoint cp2)
                  {
                      return cp1.getFullName().compareTo(cp2.getFullName());
                  }
              });
      for (MapConnectorPoint point : downstreamPoints)
      {
        result.add(new RootIssue(RootIssue.Level.INFO, 
                                 "CONNECTION:" + getFullName() + "->" + point.getFullName()));
      }
    
      RootIssue.decIndentLevel();
    }
    
    return foundError;
  }
  
@Override
  public String getDisplayableTypeName()
  {
    return MappingUtils.getTranslatedString("Mapping_Map_Connector_Point");
  }

@Override
  public String getDomainInterfaceType()
  {
    return IMapConnectorPoint.class.getName();
  }
    
  @Override
  public String getQualifiedName()
  {
    if (getOwningComponent() != null)
    {
      return this.getOwningComponent().getQualifiedName() + "." + getName();
    }
    
    return getName();
  }

@Override
  public String toString()
  {
    return getClass().getSimpleName() + " " + getFullName() + "[" + getInternalId() + "]";
  }
 
  protected boolean isPersistentAttribute(MapAttribute attr)
  {
    if (getOwningComponent() != null && getOwningComponent().isPersistentComponent())
    {
      return mAttributes.contains(attr);
    }
    
    return false;
  }

  public static MapConnectorPoint getOwningConnectorPoint(IRoot rootObj)
  {
    if (rootObj == null)
    {
      return null;
    }
    
    if (rootObj instanceof MapConnectorPoint)
    {
      return (MapConnectorPoint) rootObj;
    }
    
    // Owners are walked upward until a connector point is found; null when none exists.
    return getOwningConnectorPoint(rootObj.getOwner());
  }

  /**
   * Whether or not this connector point is temporary.  Temporary connector
   * points do not invalidate downstream expressions when connections are
   * created or removed.
   * @return Whether or not these connector is temporary.  
   */
  public boolean isTemporary()
  {
    return mTemporary;
  }
  
  /**
   * Set whether or not this connector point is temporary.  Temporary connector
   * points do not invalidate downstream expressions when connections are
   * created or removed.
   * @param temporary Whether or not this connector point is temporary.  
   */
  public void setTemporary(boolean temporary)
  {
    mTemporary = temporary;
  }
  
  /** 
   * Get the state of synchrnonization for this object.  Most mapping objects
   * are out-of-sync when their sync state is unknown.  For connector points,
   * they will force a sync when getSyncState is called so they will be
   * minimally in-sync.
   * 
   * @return The sync state.
   */
  @Override
  public IMappingObject.SyncState getSyncState()
  {
    IMappingObject.SyncState result = getCachedSyncState();
    
    if (result != IMappingObject.SyncState.UNKNOWN)
    {
      return result;
    }
    
    try
    {
      // Failures during the sync are ignored here.
      syncConnectorPoint(true, false);
    }
    catch (Exception e)
    {
    }
    
    result = getCachedSyncState();
    
    // An unknown state that survives a sync attempt is reported as IN_SYNC; sync failures are
    // swallowed here.
    if (result == IMappingObject.SyncState.UNKNOWN)
    {
      return IMappingObject.SyncState.IN_SYNC;
    }
    else
    {
      return result;
    }
  }
  
@Override
  public void initiateDynamicProperties() throws PropertyException
  {
    initializeRoleProperties();
  }
  
  public int getCPOrder()
  {
    // An unset order reads as 0.
    if (mCPOrder == null)
    {
      return 0;
    }
    else
    {
    return mCPOrder.intValue();   
  }
  }
  
  public int getCPIndex()
  {
    IMapComponent owner = getOwningComponent();
    
    if (this.isInputPoint())
    {
      return owner.getInputConnectorPoints().indexOf(this);
    }
    else
    {
      return owner.getOutputConnectorPoints().indexOf(this);
    }
  }
  
  /**
   * Get all of the references associated with this object.
   * 
   * @return The list of all associated references.
   */
@Override
  public List<MapReference> getAllMapReferences()
  {
    List<MapReference> result = new ArrayList<MapReference>();
   
    MapReference boundObjRef = getBoundObjectReference();
    
    if (boundObjRef != null)
    {
      result.add(boundObjRef);
    }
    
    return result;
  }
 
  /**
   * Get all of the names of referenced properties.
   * 
   * @return The list of all referenced property names.
   */
@Override
  public List<String> getAllMapReferenceNames()
  {
    List<String> result = new ArrayList<String>();
    
    result.add("mBoundObject");
    
    return result;
  }
  
  /**
   * Set the value of a reference.
   * 
   * @param refName - The name of the reference.
   * @param value - The reference value.
   */
@Override
  public void setReferenceValue(String refName, MapReference value)
  {
    if ("mBoundObject".equals(refName))
    {
      mBoundObject.setValue(value);
    }
    else
    {
      throw new RuntimeException("Reference name does not exist in class " + getClass().getName() + ":" + refName);
    }
  }
  
  /**
   * Get the value of a reference.
   * 
   * @param refName - The name of the reference.
   * @return The MapReference value corresponding to the specified reference name.
   */
@Override
  public MapReference getReferenceValue(String refName)
  {
    if ("mBoundObject".equals(refName))
    {
      return getBoundObjectReference();
    }
    else
    {
      throw new RuntimeException("Reference name does not exist in class " + getClass().getName() + ":" + refName);
    }
  }
  
  private MapReference getBoundObjectReference()
  {
    return (MapReference) getValueHolderValue(mBoundObject);
  }
  
  /**
   * Whether or not this object is a persistent reference owner; delegated
   * to the owning component, false if there is none.
   */
@Override
  public boolean isPersistentReferenceOwner()
  {
    if (getOwningComponent() == null)
    {
      return false;
    }
    else
    {
      return getOwningComponent().isPersistentReferenceOwner();
    }
  }  
  
  public void removeAttributeXMapEntries(MapAttribute attr) 
    throws MappingException, AdapterException {
    // An unbuilt map is left unbuilt; it is built complete on first use.
    if (mAttributeXMap == null)
    {
      return;
    }
    getAttributeXMap();
    String[] keys = attr.getRefKeys();
    
    for (String key : keys)
    {
      if (key != null)
      {
        mAttributeXMap.remove(key);
      }
    }
  }
  
  public void addAttributeXMapEntries(MapAttribute attr) throws MappingException, AdapterException {
    if (mAttributeXMap == null)
    {
      return;
    }
    String[] keys = attr.getRefKeys();
    
    for (String key : keys)
    {
      if (key != null)
      {
        mAttributeXMap.put(key, attr);
      }
    }
  }
  
  public void resetAttributeXMap()
  {
    mAttributeXMap = null;
  }
}
