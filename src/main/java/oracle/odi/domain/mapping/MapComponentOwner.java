/*
 * Manages the child components of a mapping container, which is either a top-level mapping or a
 * composite MapComponent, and answers queries over them. A lazily built cache of direct children
 * (stored as delegates where available) and a name-indexed connector map are both filled from the
 * root container's complete component list by rebuildComponentList. Component creation looks up
 * the type in MapComponentRegistry, builds a MapComponent, adds it through internalAddComponent
 * (which also forwards to the root container when this owner is a component), and then notifies
 * the owning component's delegate. Removal tears down connections, connector points and
 * references, renumbers sibling positions, drops the name from the target load order text, and
 * posts before and after DELETE events that reach global expressions. Upstream queries walk
 * connector points and use a stack to step into and back out of signature owner holders.
 */
package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.persistence.Entity;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;

/**
 * Base for Mapping, ReusableMapping and MapComponent. isComponent tells a MapComponent subclass
 * apart from a root container, and that choice changes how adding, removing, expanding and
 * notifying behave. Subclasses supply checkShortcut, which nearly every public operation calls
 * first.
 */
@Entity
public abstract class MapComponentOwner extends PropertyOwner
                                       implements IMapComponentOwner {
	private static final long serialVersionUID = 1L;
  /**
   * Direct children of this owner, not persisted. Null means the list has not been built yet, and
   * rebuildComponentList(false) then fills it on first use. Entries are delegates whenever the
   * component has one.
   */
  @Transient
  List<IMapComponent> mChildComponents = null;
  /**
   * Connectors keyed by name, filled during a rebuild from the input points of every component in
   * the root container, not only this owner's children. Insertion order is kept, and a later
   * connector with an existing name replaces the earlier one.
   */
  @Transient
  Map<String, MapConnector> mConnectorMap = new LinkedHashMap<String, MapConnector>();

  /**
   * Set and cleared by disableMapChangeEventHandling and enableMapChangeEventHandling;
   * isMapChangeEventHandlingEnabled reports its inverse.
   */
  @Transient
 private boolean mDisableMapChangeEventHandling = false;

  
  /**
   * Passes false for sdkCreation, the same as calling the one-argument constructor with false.
   */
  protected MapComponentOwner() 
  {
    super(false);
  }
  
  protected MapComponentOwner(boolean sdkCreation)
  {
    super(sdkCreation);
  }
    
  /**
   * Registers the owner and name through PropertyOwner. The child list stays null until first use.
   */
  protected MapComponentOwner(IMappingObject owner, 
                              String name)
    throws MappingException
  {
    super(owner, name);
  }

  
  /**
   * Creates an unbound component whose name is used exactly as given, and returns its delegate
   * instead of the concrete MapComponent.
   */
  @Override
  public IMapComponent createComponent(String type,
                                       String proposedName)
    throws MappingException, AdapterException
  {
    checkShortcut();    
    return internalCreateComponent(type, proposedName);
  }
  
  /**
   * The internal path binds only when the adapter resolves a model object for boundObject. If the
   * returned component is still unbound, it is bound here directly with the same autoJoin flag.
   */
  @Override
  public IMapComponent createComponent(String type,
                                       IModelObject boundObject, 
                                       boolean autoJoinEnabled)
    throws MappingException, AdapterException
  {
    checkShortcut();    
    IMapComponent result = internalCreateComponent(type, boundObject, autoJoinEnabled);
    if (result.getBoundObject() == null)
    {
      result.bindTo(boundObject, autoJoinEnabled);
    }
    return result;
  }
  
  protected IMapComponent internalCreateComponent(String type,
                                                  String name)
    throws MappingException, AdapterException
  {
    // A null delegate is handed on, so the result is whatever delegate the new MapComponent itself
    // exposes.
    MapComponent newComponent = internalCreatePersistentComponent(type, name, null);
    return newComponent.getDelegate();
  }
  
  /**
   * Steps run in a fixed order: resolve the type, check that this container accepts it, construct,
   * add to the child list, then notify. A failure at either check throws before any component
   * exists. The container-rejection message names the owning component's type, or "Mapping" for a
   * root container. In this base class supportComponentOfType always accepts.
   */
  protected MapComponent internalCreatePersistentComponent(String type, 
                                                           String name,
                                                           MapComponentDelegate delegate)
    throws MappingException, AdapterException
  {
    MapComponentType typeInstance = MapComponentRegistry.getInstance(getAdapter()).getTypeInstance(type);
    if (typeInstance == null)
    {
      typeInstance = MapComponentRegistry.getInstance(getAdapter()).getTypeInstance(type);
      throw new MapComponentException("No valid component type found with name: " + type);
    }
    if (!supportComponentOfType(type))
    {
      throw new MapComponentException("ComponentNotValidForContainer", type, isComponent() ? ((MapComponent)this).getComponentTypeName() : "Mapping");
    }
    MapComponent newComponent = new MapComponent(this, typeInstance, name, delegate);
    internalAddComponent(newComponent);
    notifyAfterAddComponent(newComponent);
    
    return newComponent;
  }
  
  protected IMapComponent internalCreateComponent(String type,
                                                  Object boundObject, 
                                                  boolean autoJoinEnabled)
    throws MappingException, AdapterException
  {
    MapComponent newComponent = internalCreateConcreteComponent(type, boundObject, null, autoJoinEnabled);
    return newComponent.getDelegate();
  }

  /**
   * Builds a component bound to a model object. Its name is the first non-null of: the delegate's
   * bound object name, the model object's name, or the type name. For example, a delegate that
   * returns null for a bound table whose model object is named EMP produces a component named EMP.
   * The name is marked as derived.
   */
  protected MapComponent internalCreateConcreteComponent(String type,
                                                         Object boundObject, 
                                                         MapComponentDelegate delegate, 
                                                         boolean autoJoinEnabled)
    throws MappingException, AdapterException
  {
    MapComponentType typeInstance = MapComponentRegistry.getInstance(getAdapter()).getTypeInstance(type);
    if (typeInstance == null)
    {
      typeInstance = MapComponentRegistry.getInstance(getAdapter()).getTypeInstance(type);
      throw new MapComponentException("No valid component type found with name: " + type);
    }
    // A null bound object is rejected before any lookup, so no component is built.
    if (boundObject == null)
    {
      throw new MapComponentException("Attempt to create bound component with null bound object.");
    }
    String boundObjectName = null;
    IModelObject boundModelObj = getAdapter().getModelObject(boundObject);
    // If the type cannot supply a delegate, the error is logged and ignored, and the component's
    // own delegate is used further down.
    if (delegate == null)
    {
      try
      {
        delegate = typeInstance.getDelegateInstance(typeInstance);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        JAVA_LOGGER.severe("Cannot find bound object name: " + ex.getMessage());
      }
    }
    if (boundObjectName == null && delegate != null)
    {
      boundObjectName = delegate.getBoundObjectName(boundObject);
    }
    if (boundObjectName == null && boundModelObj != null)
    {
      boundObjectName = boundModelObj.getName();
    } 
    if (boundObjectName == null)
    {
      boundObjectName = typeInstance.getName(); 
    }
    MapComponent newComponent = new MapComponent(this, typeInstance, boundObjectName, delegate);
    newComponent.setIsDerivedName(true);
    // A delegate from the type is linked in both directions so that the component and the delegate
    // refer to each other.
    if (delegate != null)
    {
      delegate.setComponent(newComponent);
      newComponent.setDelegate(delegate);
    }
    else
    {
      delegate = newComponent.getDelegate();
    }
    // The component is added before binding so that bindTo sees it inside its owner. Notification
    // waits until binding has succeeded.
    internalAddComponent(newComponent);
    if (boundModelObj != null)
    {
      try
      {
        delegate.bindTo(boundModelObj, autoJoinEnabled);
      }
      catch (MappingException ex)
      {
        internalRemoveComponent(newComponent);
        throw ex;
      }
    }
    notifyAfterAddComponent(newComponent);
    return newComponent;
  }
  
  /*
   * Default to component creation mode.  Can be overridden by subclasses
   * For example, the ExpandableComponentDelegate uses instance mode
   */
  @Override
  public boolean isCreatePersistentComponents()
    throws MapComponentException
  {
    // Walks up the owner chain. The first expandable delegate found gives false, and reaching a
    // root container gives true. For example, a component nested inside an expandable component
    // under a mapping answers false.
    if (isComponent())
    {
      IMapComponent theComp = (IMapComponent)this;
      if (theComp.getDelegate() instanceof ExpandableComponentDelegate)
      {
        return false;
      }
      return theComp.getComponentOwner().isCreatePersistentComponents();
    }
    return true;
  }
  
  /**
   * Only component owners notify. A root container has no delegate to tell, so nothing happens.
   */
  protected void notifyAfterAddComponent(IMapComponent component) throws MapComponentException
  {
    if (this instanceof MapComponent)
      ((MapComponent)this).getDelegate().afterAddComponent(component);
  }
  
  /**
   * Notifies the owning component passed in, not this owner. A null owning component means there
   * is no one to notify.
   */
  protected void notifyAfterRemoveComponent(IMapComponent owningComponent, IMapComponent component, boolean removeReferencingExpressions) throws MappingException, AdapterException
  {
    if (owningComponent != null)
    {
      owningComponent.getDelegate().afterRemoveComponent(component, removeReferencingExpressions);
    }
  }

  /**
   * Forwards connection events to this component's delegate. Root containers ignore them.
   */
  public void afterConnect(MapConnectorPoint from, MapConnectorPoint to)
    throws MapComponentException
  {
    if (this instanceof MapComponent)
      ((MapComponent)this).getDelegate().afterConnect(from, to);
  }
  
  /**
   * Shorthand that creates a bound component with auto-join turned off.
   */
  @Override
  public  IMapComponent 
  createComponent(String type, 
                  IModelObject boundObject)
    throws MappingException, AdapterException
  {
    checkShortcut();
    return createComponent(type, boundObject, false);
  }

  /**
   * Adds an existing component and then notifies the delegate of this owner.
   */
  @Override
  public void addComponent(IMapComponent comp)
    throws MappingException, MapComponentException
  {
    checkShortcut();
    internalAddComponent(comp);
    comp.getComponentOwner();
    notifyAfterAddComponent(comp);
  }
  
  /**
   * The persistence flag comes from isCreatePersistentComponents, which can be false anywhere
   * below an expandable component.
   */
  protected void internalAddComponent(IMapComponent comp) 
    throws MappingException, MapComponentException
  {
    internalAddComponent(comp, isCreatePersistentComponents());
  }

  protected void internalAddComponent(IMapComponent comp, 
                                      boolean isPersistent) 
    throws MappingException, MapComponentException
  { 
    // Makes sure the cached list exists before checking membership. Without this, mChildComponents
    // could still be null.
    rebuildComponentList(false);
    IMapComponentOwner owner = comp.getComponentOwner();
    // The current size is the index the new child will take. For example, with three children
    // already present it gets position 3.
    int newCompPosition = mChildComponents.size();
    // A component already in the list is neither added again nor renumbered, though it is still
    // forwarded to the root container below.
    if (!mChildComponents.contains(comp))
    {
      // The delegate is listed only when this owner is really the component's owner, and the
      // position is set only when this owner is its persistent owner.
      if (equals(owner))
      {
    	  mChildComponents.add(comp.getDelegate());
      }
      if (equals(comp.getConcreteComponent().getPersistentComponentOwner()))
      {
    	  comp.getConcreteComponent().setPosition(newCompPosition);
      }
    }
    // the rootContainer maintains a complete list of all contained components.
    if (this.isComponent())
    {
      // Forwarding happens at every nested level, so a deep add reaches the top-level list through
      // this call.
      MapRootContainer rootContainer = (MapRootContainer)((IMapComponent)this).getMapRootContainer();
      rootContainer.internalAddComponent(comp, isPersistent);
    }
  }
  
  /**
   * Works on the cached list as it stands and does not rebuild it first. The remaining children
   * are sorted by their old positions on a copy, so the cached list keeps its own order, and then
   * renumbered from 0. For example, positions 0, 1, 3 left after removing position 2 become 0, 1,
   * 2.
   */
  protected void internalRemoveComponent(IMapComponent comp) 
  {
	  mChildComponents.remove(comp.getConcreteComponent());
	  int index = 0;
	  List<IMapComponent> allComponents = new ArrayList<IMapComponent>();
	  allComponents.addAll(mChildComponents);
	  Collections.sort(allComponents, 
			  new Comparator<IMapComponent>()
	  {
		  @Override
		  public int compare(IMapComponent o1, IMapComponent o2)
		  {
			  return o1.getConcreteComponent().getPosition().compareTo(o2.getConcreteComponent().getPosition());
		  }
	  });
	    for (IMapComponent c : allComponents)
	    {
	    	c.getConcreteComponent().setPosition(index++);
	    }
  }
  
  /**
   * Read-only mappings keep their stored positions. Otherwise positions follow the order of the
   * cached list, which must already be built.
   */
  protected void initComponentPositions()
  {
	  if (getRootContainer().isReadOnlyMapping())
	  {
		  return;
	  }
	  int index = 0;
	  for (IMapComponent c : mChildComponents)
	  {
		  c.getPersistentComponent().setPosition(index++);
	  }
  }
  
  /**
   * Returns the direct children reported by getComponents, not a recursive walk. Children owned by
   * a different signature owner are left out, and each entry is normalized to its delegate.
   */
  @Override
  public List<IMapComponent> getAllComponents()
    throws MapComponentException
  {
    checkShortcut();
    checkExpand();
    ArrayList<IMapComponent> resultList = new ArrayList<IMapComponent>();
    for (IMapComponent comp : getComponents())
    {
      IMapComponentOwner compOwner = comp.getComponentOwner();
      if (compOwner.isSignatureOwner() && !compOwner.equals(this))
        continue;
      MapComponentDelegate delegateComp;
      if (comp instanceof MapComponent)
      {
        delegateComp = ((MapComponent)comp).getDelegate();
      }
      else
      {
        delegateComp = (MapComponentDelegate)comp;
      }
      resultList.add(delegateComp);
    }
    return resultList;
  }
  
  /**
   * rebuildComponentList's checked exception is wrapped in a RuntimeException because this method
   * cannot throw it. The count is the raw cached size, taken before getComponents filters out
   * children of other signature owners.
   */
  @Override
  public int getComponentCount() {
    checkShortcut();
    try
    {
      rebuildComponentList(false);
    }
    catch (MapComponentException e)
    {
      throw new RuntimeException(e);
    }
    return mChildComponents.size();
  }
  
  /**
   * Matches the exact, case-sensitive type name among direct children.
   */
  @Override
  public List<IMapComponent> getAllComponentsOfType(String typeName)
    throws MappingException
  {
    checkShortcut();
    ArrayList<IMapComponent> resultList = new ArrayList<IMapComponent>();
    internalGetAllComponentsOfType(typeName, resultList);
    return resultList;
  }


  /**
   * Keeps only the children whose delegate also implements IMapSignatureOwnerHolder.
   */
  @Override
  public List<IMapSignatureOwnerHolder>  getAllSignatureOwnerHolders() 
    throws MappingException
  {
    List<IMapSignatureOwnerHolder>  result = new ArrayList<IMapSignatureOwnerHolder> ();
    List<IMapComponent> allComps = getAllComponents();
    for (IMapComponent comp : allComps)
    {
      MapComponentDelegate delegate = comp.getDelegate();
      if (delegate instanceof IMapSignatureOwnerHolder)
      {
        result.add((IMapSignatureOwnerHolder)delegate);
      }
    }
    return result;
  }
  
  /**
   * Same filter as getAllSignatureOwnerHolders, applied to the list that getComponents returns.
   */
  @Override
  public List<IMapSignatureOwnerHolder> getTopLevelSignatureOwnerHolders()
    throws MappingException
  {
    List<IMapSignatureOwnerHolder> result = new ArrayList<IMapSignatureOwnerHolder>();
    List<IMapComponent> allComps = getComponents();
    for (IMapComponent comp : allComps)
    {
      MapComponentDelegate delegate = comp.getDelegate();
      if (delegate instanceof IMapSignatureOwnerHolder)
      {
        result.add((IMapSignatureOwnerHolder)delegate);
      }
    }
    return result;
  }
  
  /**
   * Returns a copy so that callers cannot change the cache. After every call it also asks the root
   * container to initialize expression references.
   */
  @Override
  public List<IMapComponent> getComponents() throws MapComponentException
  {
	  List<IMapComponent> result = new ArrayList<IMapComponent>();
	  result.addAll(internalGetComponents());
	  getRootContainer().initializeExpressionReferences(false);
	  return result;
  }
  
  /**
   * Ordered steps: expand this component if needed, build the cache if needed, then filter out and
   * convert to delegates. Running the expansion first lets the rebuild see the components it
   * creates.
   */
  List<IMapComponent> internalGetComponents() throws MapComponentException
  {
	    checkShortcut();
	    checkExpand();
	    rebuildComponentList(false);
	    List<IMapComponent> result = new ArrayList<IMapComponent>();
	    for (IMapComponent comp : mChildComponents)
	    {
	      IMapComponentOwner compOwner = comp.getComponentOwner();
	      if (compOwner.isSignatureOwner() && !compOwner.equals(this))
	        continue;
	      result.add(comp.getDelegate());
	    }
	    return result;
  }

  /**
   * A root container has nothing to expand. For a component, the delegate decides whether
   * expansion is needed.
   */
  protected void checkExpand() throws MapComponentException
  {
    if (isComponent())
    {
      ((IMapComponent)this).getDelegate().checkExpand();
    }
  }
  
  /**
   * Same as checkExpand, but passes signatureOnly to the delegate.
   */
  protected void checkExpand(boolean signatureOnly) throws MapComponentException
  {
    if (isComponent())
    {
      ((IMapComponent)this).getDelegate().checkExpand(signatureOnly);
    }
  }

  /**
   * Sorts a fresh copy by position in ascending order. Every child must have a non-null position,
   * because the comparison calls compareTo on the Integer.
   */
  public List<IMapComponent> getSortedComponents()
    throws MapComponentException
  {
    checkShortcut();
    List<IMapComponent> result = getComponents();
    Collections.sort(result, new Comparator<IMapComponent>() 
    {
      @Override
      public int compare(IMapComponent o1, IMapComponent o2)
      {
        return o1.getConcreteComponent().getPosition().compareTo(o2.getConcreteComponent().getPosition());
      }
    });
    return result;
  }
  
  /**
   * Moves comp to newPos and shifts the components in between by one. A null comp is ignored, and
   * a component that is not a child of this owner throws.
   */
  public void reorderComponent(MapComponent comp, Integer newPos)
    throws MappingException, AdapterException
  {
    if (comp == null)
      return;
    List<IMapComponent> components = getSortedComponents();
    if (!components.contains(comp))
      throw new MapComponentException("Component is not contained by this component owner: " + comp.getFullName());
    
    int compCount = components.size();
    // check for legitimate ordering.  If not use arbitrary ordering to fix
    Integer minPos = null;
    Integer maxPos = null;
    for (IMapComponent c : components)
    {
      Integer cPos = c.getConcreteComponent().getPosition();
      if (cPos == null)
      {
        minPos = null;
        maxPos = null;
        break;
      }
      // A position equal to the current minimum or maximum is treated as a duplicate, which forces
      // the full renumbering below.
      if (cPos == minPos || cPos == maxPos)
      {
        minPos = null;
        maxPos = null;
        break;
      }
      if (minPos == null || cPos < minPos)
        minPos = cPos;
      if (maxPos == null || cPos > maxPos)
        maxPos = cPos;
    }
    // Positions are taken as valid only when none is null and they form one contiguous run from 0
    // whose span equals the count. For example, with 4 components at positions 2..5 the span is 5-2+1=4
    // and they are renumbered because the run must also start at 0; positions 0,1,3 give a span of
    // 4 for 3 components, so every component is renumbered 0..n-1 in the current sorted order.
    if (minPos == null || minPos != 0 || maxPos - minPos + 1 != compCount)
    {
      for (int i=0; i<compCount; i++)
      {
        components.get(i).getConcreteComponent().setPosition(i);
      }
    }

    JAVA_LOGGER.fine("Re-ordering component: " + comp.toString());
    // Out-of-range targets are clamped. With 5 components, 9 becomes 4, and -2 or null becomes 0.
    if (newPos == null || newPos < 0)
    {
      newPos = 0;
    }
    else if (newPos >= compCount)
    {
      newPos = compCount-1;
    }
    Integer oldPos = comp.getPosition();
    comp.setPosition(newPos);
    
    // After the check above, list index i holds position i. Moving from 1 to 3 sets indices 2 and
    // 3 to positions 1 and 2. Moving from 3 to 1 sets indices 1 and 2 to positions 2 and 3. Equal
    // positions shift nothing.
    if (oldPos < newPos)
    {
      for (int i=oldPos+1; i<=newPos; i++)
      {
        components.get(i).getConcreteComponent().setPosition(i-1);
      }
    }
    else
    {
      for (int i=newPos; i< oldPos; i++)
      {
        components.get(i).getConcreteComponent().setPosition(i+1);
      }
    }
  }
  
  /**
   * Depth-first, in pre-order: each composite child is followed by its own descendant owners. For
   * example, composite A containing composite B gives [A, B].
   */
  @Override
  public List<IMapComponentOwner> getAllSubComponentOwners()
    throws MapComponentException
  {
    checkShortcut();
    List<IMapComponentOwner> result = new ArrayList<IMapComponentOwner>();
    for (IMapComponent comp : getAllComponents())
    {
      if (comp.isCompositeComponent())
      {
    	  IMapComponentOwner owner = comp;
        result.add(owner);
        List<IMapComponentOwner> subList = owner.getAllSubComponentOwners();
        result.addAll(subList);
      }
    }
    return result;
  }

  /**
   * Looks only at direct children. A child counts as leaf-level when it holds a signature owner or
   * has no children of its own.
   */
  @Override
  public List<IMapComponent> getLeafLevelComponents()
    throws MapComponentException
  {
    checkShortcut();
    List<IMapComponent> allComps = getAllComponents();
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : allComps)
    {
      if (comp.isSignatureOwnerHolder() || comp.getComponentCount() == 0)
      {
        result.add(comp);
      }
    }
    return result;
  }

  /**
   * Checks for a shortcut and expansion, then matches the exact type name against the list
   * getComponents returns.
   */
  @Override
  public List<IMapComponent> getTopLevelComponentsOfType(String typeName)
    throws MappingException
  {
    checkShortcut();
    checkExpand();
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : getComponents())
    {
      if (comp.getTypeName().equals(typeName))
      {
        result.add(comp);
      }
    }
    return result;
  }

  /**
   * Normalizes to the delegate. Anything that is not a MapComponent must already be a
   * MapComponentDelegate, or the cast throws.
   */
  protected IMapComponent getDelegate(IMapComponent comp) throws MapComponentException
  {
    checkShortcut();
    IMapComponent delegateComp;
    if (comp instanceof MapComponent)
    {
      delegateComp = ((MapComponent)comp).getDelegate();
    }
    else
    {
      delegateComp = (MapComponentDelegate)comp;
    }
    return delegateComp;
  }

  /**
   * Removes the component while rerouting its connections rather than deleting referencing
   * expressions.
   */
  @Override
  public void removeComponent(IMapComponent comp)
    throws MappingException, AdapterException
  {
    removeComponent(comp, false);
  }
  
  /**
   * The name and the bound-object reference are captured first, because teardown and
   * internalSetNameAfterDelete change them. The BEFORE event is posted before anything is changed.
   */
  @Override
  public void removeComponent(IMapComponent comp, boolean removeReferencingExpressions)
    throws MappingException, AdapterException
  {
    checkShortcut();
    JAVA_LOGGER.fine("Removing component: " + comp.toString());
    MapComponent mapComp = comp.getDelegate().getComponent();
    MapReference mapRef = mapComp.getBoundObjectReference();
    
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, MapChangeEvent.EventTime.BEFORE, comp));
    
    // The composite is marked for deletion before its children are removed. Each child goes
    // through this owner's one-argument removeComponent, so children never remove referencing
    // expressions.
    if (comp.isCompositeComponent())
    {
      comp.getConcreteComponent().setToBeDeleted(true);
      List<IMapComponent> subComps = comp.getComponents();
      for (IMapComponent subComp : subComps)
      {
        removeComponent(subComp);
      }
    }
    boolean removeFromTargetLoadOrder = false;
    String compName = comp.getName();
    if (comp.isEndpoint())
    	removeFromTargetLoadOrder = true;
    else if (comp.isSignatureOwnerHolder())
    {
    	removeFromTargetLoadOrder = true;
    }
    // The full teardown runs only when this owner is a root container. For a component owner it
    // happens through the root container's removeComponent at the end.
    if (!isComponent())
    {
      IMapComponent owningComponent = comp.getOwningComponent();
      comp.getConcreteComponent().setToBeDeleted(true);
      
      // Rerouting is used by default. When referencing expressions are to be removed, the
      // connections are deleted outright instead.
      if (!removeReferencingExpressions)
        comp.removeAllConnectionsAndReroute();
      else
        comp.removeAllConnections(removeReferencingExpressions);
      
      List<MapConnectorPoint> outputConnectorPoints = comp.getOutputConnectorPoints();
      for (MapConnectorPoint point : outputConnectorPoints)
      {
        comp.removeOutputConnectorPoint(point, removeReferencingExpressions);
      }
      List<MapConnectorPoint> inputConnectorPoints = comp.getInputConnectorPoints();
      for (MapConnectorPoint point : inputConnectorPoints)
      {
        comp.removeInputConnectorPoint(point, removeReferencingExpressions);
      }
      getMapRootContainer().deleteReferencesTo(comp);
      comp.getConcreteComponent().removeAllExpressionReferences();
      // detach the component from its owner
      comp.getConcreteComponent().internalSetComponentOwner(null);
      if (owningComponent != null)
      {
    	  owningComponent.getConcreteComponent().internalRemoveComponent(comp);
      }
      // The bound-object reference captured before teardown has its usage count reset and then
      // decremented once.
      if (mapRef != null)
      {
        mapRef.resetUsageCount();
        mapRef.decrementUsageCount();
      }
      
      notifyAfterRemoveComponent(owningComponent, comp, removeReferencingExpressions);
    }
    
    // Renumbers the remaining siblings of this owner and then changes the deleted component's
    // name. That is why compName was read beforehand.
    internalRemoveComponent(comp);
    comp.getConcreteComponent().internalSetNameAfterDelete();
    
    // Only endpoints and signature owner holders are removed from the load order. The text is
    // split on commas and trimmed, and every token equal to the old name is dropped. For example,
    // removing TGT2 from "TGT1, TGT2,TGT3" gives "TGT1,TGT3".
    if (removeFromTargetLoadOrder)
    {
      String loadOrder = "";
      if (this instanceof Mapping)
      {
       loadOrder = ((Mapping)this).getTargetLoadOrderText();
      }
      else if (this instanceof ReusableMapping)
      {
        loadOrder = ((ReusableMapping)this).getTargetLoadOrderText();
      }
      if (loadOrder != null && !loadOrder.equals(""))
      {
        String newLoadOrder = "";
        boolean addDelim = false;
        StringTokenizer tokenizer = new StringTokenizer(loadOrder, ",");
        while (tokenizer.hasMoreTokens())
        {
          String token = tokenizer.nextToken().trim();
          if (!compName.equals(token))
          {
            if (addDelim)
            {
              newLoadOrder += ",";
            }
            newLoadOrder += token;
            addDelim = true;
          }
        }
        // Non-empty load order text can only come from a Mapping or a ReusableMapping, so when
        // this is not a ReusableMapping it is a Mapping.
        if (this instanceof ReusableMapping)
        {
          ((ReusableMapping)this).setTargetLoadOrderText(newLoadOrder);
        }
        else
        {
          ((Mapping)this).setTargetLoadOrderText(newLoadOrder);
        }
      }
    }
     
    // Components already marked for deletion, such as children of a composite being deleted, are
    // not passed to the root container a second time.
    if (isComponent() && !comp.getConcreteComponent().isToBeDeleted())
    {
      MapRootContainer rootContainer = ((IMapComponent)this).getRootContainer();
      rootContainer.removeComponent(comp);
    }
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, MapChangeEvent.EventTime.AFTER, comp));
  }
  
  /**
   * Delivers the event synchronously to this owner's handler.
   */
  private void postMapChangeEvent(MapChangeEvent event) {
    handleMapChangeEvent(event);
  }
  
  /**
   * Only AFTER events for a deleted IMapComponent do any work. A copy of the global expressions is
   * iterated. Expressions whose owning component is itself being deleted are skipped. Exceptions
   * are printed and swallowed so that the removal which posted the event still finishes.
   */
  @Override
  public void handleMapChangeEvent(MapChangeEvent event) {
      try {
        if (event.getObject() == null)
          return;
        if (!(event.getObject() instanceof IMapComponent))
          return;
        boolean notifyGlobalExpressions = false;
        if (event.getType() == MapChangeEvent.EventType.DELETE)
        {
          if (event.getObject() instanceof IMapComponent &&
              event.getTime() == MapChangeEvent.EventTime.AFTER)
          {
            notifyGlobalExpressions = true;
          }
        }
        if (notifyGlobalExpressions)
        {
          List<MapExpression> expressionsToNotify = new ArrayList<MapExpression>();
          // notify each global expression of the deleted component
          expressionsToNotify.addAll(getAllGlobalExpressions());
          for (MapExpression dsExpr : expressionsToNotify) {
            if (dsExpr.getOwningComponent() != null && 
                dsExpr.getOwningComponent().getConcreteComponent().isToBeDeleted())
            {
              continue;
            }
            // With the REMOVE_REFERENCING_EXPRESSIONS info text, an expression attached to an
            // attribute is removed from that attribute instead of being told about the deletion.
            if (event.hasInfoText("REMOVE_REFERENCING_EXPRESSIONS") && dsExpr.getOwningAttribute() != null) {
              dsExpr.getOwningAttribute().removeExpression(dsExpr);
            } else {
              dsExpr.handleMapChangeEvent(event);
            }
          }
        }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Collects the expression value of every EXPRESSION-typed property from getAllProperties(true).
   * Other property types are ignored.
   */
  public List<MapExpression> getAllGlobalExpressions()
    throws PropertyException
  {
    checkShortcut();
    List<Property> props = getAllProperties(true);
    List<MapExpression> result = new ArrayList<MapExpression>();
    for (Property prop : props)
    {
      if (prop.getType() == PropertyDefinition.PropertyType.EXPRESSION)
      {
        result.add(prop.getExpressionValue());
      }
    }
    return result;
  }
  
  /**
   * Appends matches from the direct children to the caller's list, leaving earlier entries in
   * place.
   */
  protected void internalGetAllComponentsOfType(String typeName,
                                                ArrayList<IMapComponent> compArray)
  throws MappingException
  {
    List<IMapComponent> allComps = getAllComponents();
    for (IMapComponent comp : allComps)
    {
      if (comp.getTypeName().equals(typeName))
      {
        compArray.add(comp);
      }
    }
  }


  /**
   * At owner level the full name is just the name. Components are expected to give their own,
   * longer form.
   */
  @Override
  public String getFullName()
  {
    return getName();
  }
  
  @Override
  public String getQualifiedName()
  {
    return getFullName();
  }

  /**
   * Returns the first child, in list order, that matches the exact name or the full name ignoring
   * case. name must be non-null. Returns null when nothing matches.
   */
  @Override
  public IMapComponent findComponent(String name)
    throws MapComponentException
  {
    checkShortcut();
    checkExpand();
    rebuildComponentList(false);
    for (IMapComponent component : getComponents())
    {
      if (name.equals(component.getName()) ||
          name.equalsIgnoreCase(component.getFullName()))
      {
        return component;
      }
    }
    return null;
  }
  
  /**
   * Returns the first child whose bound object equals modelObj. Unbound children never match.
   */
  @Override
  public IMapComponent findComponentBoundTo(IModelObject modelObj)
    throws MapComponentException, AdapterException
  {
    checkShortcut();
    for (IMapComponent comp : getComponents())
    {
      if (comp.getBoundObject() != null && comp.getBoundObject().equals(modelObj))
      {
        return comp;
      }
    }
    return null;
  }

  /**
   * Like findComponentBoundTo, but collects every match in child order.
   */
  @Override
  public List<IMapComponent> findComponentsBoundTo(IModelObject modelObj)
          throws MapComponentException, AdapterException
  {
    checkShortcut();
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : getComponents())
    {
      if (comp.getBoundObject() != null && comp.getBoundObject().equals(modelObj))
      {
        result.add(comp);
      }
    }
    return result;
  }



  /**
   * A match with no children of its own yields null, so only components that really own children
   * are returned.
   */
  @Override
  public IMapComponentOwner findSubComponentOwner(String name)
    throws MapComponentException
  {
    checkShortcut();
    IMapComponent comp = findComponent(name);
    if (comp != null && comp.getComponentCount() > 0)
      return comp;
    return null;
  }

  
  /**
   * Combines this owner's direct match with the results of calling findAllComponents on every
   * owner that getAllSubComponentOwners returns.
   */
  @Override
  public List<IMapComponent> findAllComponents(String name)
    throws MapComponentException
  {
    checkShortcut();
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    IMapComponent comp = findComponent(name);
    if (comp!= null)
      result.add(comp);
    List<IMapComponentOwner> subOwners = getAllSubComponentOwners();
    for (IMapComponentOwner subOwner: subOwners)
    {
      List<IMapComponent> subComps = subOwner.findAllComponents(name);
      result.addAll(subComps);
    }
    return result;
  }

  /**
   * Unlike findComponent, this throws when nothing matches. The name comparison is exact.
   */
  @Override
  public IMapComponent findComponentOfType(String name,
                                           String type)
    throws MappingException
  {
    checkShortcut();
    List<IMapComponent> sourceComps = getAllComponentsOfType(type);
    for (IMapComponent comp : sourceComps)
    {
      if (name.equals(comp.getName()))
      {
        return comp;
      }
    }
    throw new MapComponentException("Component of type " + type + " not found: " + name + " in component owner "+ getFullName());
  }

  
  /**
   * Builds the cache on first use so that the connector map is filled before the lookup. Returns
   * null for an unknown name.
   */
  @Override
  public MapConnector findConnector(String name)
    throws MapComponentException
  {
    checkShortcut();
    rebuildComponentList(false);
    return mConnectorMap.get(name);
  }

  /**
   * Guards against reentry. Syncing an expandable component during a rebuild can call back into
   * rebuildComponentList, and that nested call returns at once, seeing the list only partly
   * filled.
   */
  private boolean mRebuildComponentListInProgress = false;
  /**
   * Forces a full rebuild even when the cache already exists.
   */
  public void rebuildComponentList() throws MapComponentException
  {
    rebuildComponentList(true);
  }  
  /**
   * The order of the early returns matters: reentrant calls, components not yet attached to an
   * owner, and an already built cache on a non-forced call all return before anything is cleared.
   */
  private void rebuildComponentList(boolean force) throws MapComponentException
  {
    if (mRebuildComponentListInProgress )
      return;
    
    if (isComponent() && getOwner() == null)
      return;
    
    if (mChildComponents != null && !force)
      return;
    
    try
    {
      mRebuildComponentListInProgress = true;
      if (mChildComponents == null)
       mChildComponents = new ArrayList<IMapComponent>();
      else
       mChildComponents.clear();
      mConnectorMap.clear();
      // Children are picked from the root container's complete list by owner equality, preferring
      // the delegate. Connectors, however, are indexed from every component in that list.
      for (IMapComponent component : getRootContainer().getAllComponents())
      {
        if (this.equals(component.getComponentOwner()))
        {
          IMapComponent delegate = component.getDelegate();
          if (delegate != null)
            mChildComponents.add(delegate);
          else
            mChildComponents.add(component);
          if (component.isExpandableComponent())
          {
            try
            {
              // An expandable child whose sync state is still UNKNOWN is synced once during the
              // rebuild. Any failure leaves it out of sync and does not stop the rebuild.
              if (component.getConcreteComponent().getCachedSyncState() == IMappingObject.SyncState.UNKNOWN)
              {
                component.syncComponent(true, false);
              }
            }
            catch (Exception e)
            {
              // do nothing.  
            }
          }
        }
        // index the named connectors feeding each input connector point
        List<MapConnectorPoint> points = component.getInputConnectorPoints();
        for (MapConnectorPoint point : points)
        {
          List<MapConnector> connectors = point.getFromConnectors();
          for (MapConnector connector : connectors)
          {
            if (connector.getName() != null)
            {
              mConnectorMap.put(connector.getName(), connector);
            }
          }
        }
      }
    }
    finally
    {
      // Cleared in finally so that a failed rebuild does not block every later one.
      mRebuildComponentListInProgress = false;
    }
  }
  
  /**
   * Uses the component's prefix as the base. No component is excluded, so even comp's current name
   * counts as taken.
   */
  @Override
  public String generateUniqueName(IMapComponent comp) throws MappingException
  {
    String prefix = comp.getPrefix();
    
    return generateUniqueComponentName(prefix);
  }
  
  @Override
  public String generateUniqueComponentName(String baseName)
    throws MapComponentException
  {
    return generateUniqueComponentName(null, baseName);
  }
  
  /**
   * The base is made valid and cut to NAME_MAX_LENGTH. Then the base is tried, followed by
   * computeProposedName with ids 1, 2, and so on. comp may keep a name it already holds. The
   * candidate computed with id 1000 is never checked: the counter passes 1000 and the method
   * throws.
   */
  @Override
  public String generateUniqueComponentName(IMapComponent comp, String baseName)
    throws MapComponentException
  {
    checkShortcut();
    boolean found = false;
    baseName = MappingUtils.generateValidName(baseName, false, true, MapComponent.NAME_MAX_LENGTH);
    String proposedName = baseName;
    int uniqueId = 1;
    while (!found)
    {
      if (isUniqueComponentName(comp, proposedName))
        break;
      proposedName = MappingUtils.computeProposedName(baseName, uniqueId++, false, MapComponent.NAME_MAX_LENGTH);
      if (uniqueId > 1000)
      {
        throw new MapComponentException("Unique name could not be found for component.  base name = " + baseName);
      }
    }
    return proposedName;
  }
  
  @Override
  public boolean isUniqueComponentName(String baseName)
    throws MapComponentException
  {
    checkShortcut();
    return isUniqueComponentName(null, baseName);
  }
  
  /**
   * A name is unique when findComponent finds nothing, or finds comp itself. Because findComponent
   * ignores case for full names, names that differ only in case can collide.
   */
  @Override
  public boolean isUniqueComponentName(IMapComponent comp, String baseName)
    throws MapComponentException
  {
    checkShortcut();
    if (findComponent(baseName) != null && !findComponent(baseName).equals(comp))
      return false;
    return true;
  }
    
  /**
   * The base is the source component's name followed by OUT. For example, FILTER1 gives
   * FILTER1OUT.
   */
  @Override
  public String generateUniqueName(MapConnector conn)
    throws MapComponentException
  {
    checkShortcut();
    IMapComponent sourceComp = conn.getStartPoint().getOwningComponent();
    String prefix = sourceComp.getName() + "OUT";
    return generateUniqueConnectorName(prefix);
  }
  
  /**
   * The first candidate is validated to at most 400 characters, and numbered candidates to at most
   * 128. The loop stops at the first name that findConnector does not know, with the same limit of
   * 1000 as component names.
   */
  @Override
  public String generateUniqueConnectorName(String baseName)
    throws MapComponentException
  {
    checkShortcut();
    boolean found = false;
    String proposedName = MappingUtils.generateValidName(baseName, false, true, 400);
    int uniqueId = 1;
    while (!found)
    {
      if (findConnector(proposedName) == null)
        break;
      proposedName = MappingUtils.computeProposedName(baseName, uniqueId++, false, 128);
      if (uniqueId > 1000)
      {
        throw new MapComponentException("Unique name could not be found for connector.  base name = " + baseName);
      }
    }
    return proposedName;
  }
  
  /**
   * Gathers every path from the upstream projector sources of one input. A source is kept only
   * when two or more distinct paths reach it, and the input's own component is skipped. For
   * example, a source feeding a join through two branches contributes both paths.
   */
  protected List<MapPathSpecifier> findSplitPaths(MapConnectorPoint input) throws MapComponentException
  {
    Map<IMapComponent, List<MapPathSpecifier>> pathMap = new LinkedHashMap<IMapComponent, List<MapPathSpecifier>>();
    internalFindAllPaths(input, null, pathMap);
    List<MapPathSpecifier> result = new ArrayList<MapPathSpecifier>();
    IMapComponent owningComp = input.getOwningComponent();
    for (IMapComponent comp : pathMap.keySet())
    {
      if (owningComp.equals(comp))
        continue;
      List<MapPathSpecifier> compPaths = pathMap.get(comp);
      if (compPaths.size() > 1)
      {
        result.addAll(compPaths);
      }
    }
    return result;
  }

  /**
   * Same as the input-point version, but merges the paths from all input points of the component
   * into one map before selecting sources reached more than once.
   */
  protected List<MapPathSpecifier> findSplitPaths(IMapComponent component) throws MapComponentException
  {
    Map<IMapComponent, List<MapPathSpecifier>> pathMap = new LinkedHashMap<IMapComponent, List<MapPathSpecifier>>();
    List<MapConnectorPoint> inputPointList = component.getInputConnectorPoints();
    for (MapConnectorPoint inputPoint : inputPointList)
    {
      internalFindAllPaths(inputPoint, null, pathMap);
    }
    List<MapPathSpecifier> result = new ArrayList<MapPathSpecifier>();
    for (IMapComponent comp : pathMap.keySet())
    {
      if (component.equals(comp))
        continue;
      List<MapPathSpecifier> compPaths = pathMap.get(comp);
      if (compPaths.size() > 1)
      {
        result.addAll(compPaths);
      }
    }
    return result;
  }
  
  /**
   * Null and passive components are skipped. A non-projector is passed through by recursing into
   * each of its inputs with a copy of the path that starts with that input. A projector ends the
   * path: its output point is prepended, and the path is recorded under it unless an equal path is
   * already there.
   */
  protected void internalFindAllPaths(MapConnectorPoint input,
                                      MapPathSpecifier  currentPath,
                                      Map<IMapComponent, List<MapPathSpecifier>> pathMap)
    throws MapComponentException
  {
    List<MapConnectorPoint> upstreamOutputPoints = input.getUpstreamConnectedLeafPoints();
    if (currentPath == null)
      currentPath = new MapPathSpecifier(input);
    for (MapConnectorPoint upstreamOutputPoint : upstreamOutputPoints)
    {
      IMapComponent comp = upstreamOutputPoint.getOwningComponent();
      if (comp == null || comp.isPassive())
        continue;
      if (!comp.isProjector())
      {
        List<MapConnectorPoint> upstreamInputPoints = comp.getInputConnectorPoints();
        // clone the currentPath in case there are more than one upstream CP that are fed to the target.
        for (MapConnectorPoint inputPoint : upstreamInputPoints)
        {
          MapPathSpecifier nextPath = new MapPathSpecifier(currentPath);
          nextPath.insertPointAtStart(inputPoint);
          internalFindAllPaths(inputPoint, nextPath, pathMap);
        }
      }
      else
      {
        currentPath.insertPointAtStart(upstreamOutputPoint);
        // a path may have already been created for a prior output of the source
        // as a split path.  However, components like filters and joins will 
        // have more than one path leading to its source.
        IMapComponent currentComp = upstreamOutputPoint.getOwningComponent();
        List<MapPathSpecifier> compPathList = pathMap.get(currentComp);
        if (compPathList == null)
        {
          compPathList = new ArrayList<MapPathSpecifier>();
          pathMap.put(currentComp, compPathList);
        }
        if (!compPathList.contains(currentPath))
        {
          compPathList.add(currentPath);
        }
      }
    }
  }
  
  /**
   * Merges the in-scope attributes of all input points, in order, into one name-keyed map.
   */
  @Override
  public Map<String, MapAttribute> getUpstreamAttributeXMap(IMapComponent component)
    throws MappingException, AdapterException
  {
    checkShortcut();
    Map<String, MapAttribute> attributes = new LinkedHashMap<String, MapAttribute>();
    List<MapConnectorPoint> inputPointList = component.getInputConnectorPoints();
    for (MapConnectorPoint inputPoint : inputPointList)
    {
      internalGetUpstreamAttributeXMap(inputPoint, attributes);
    }
    return attributes;    
  }

  @Override
  public List<MapAttribute> getUpstreamLeafAttributes(IMapComponent component)
    throws MappingException, AdapterException
  {
    checkShortcut();
    List<MapAttribute> attributes = new ArrayList<MapAttribute>();
    List<MapConnectorPoint> inputPointList = component.getInputConnectorPoints();
    for (MapConnectorPoint inputPoint : inputPointList)
    {
      internalGetUpstreamAttributes(inputPoint, attributes);
    }
    return attributes;    
  }

  /**
   * For an input point, only what flows into that point is in scope. For an output point, what
   * flows into every input of its component is in scope.
   */
  @Override
  public Map<String, MapAttribute> getInScopeAttributeXMap(MapConnectorPoint point) throws MappingException, AdapterException
  {
    checkShortcut();
    if (point.isInputPoint())
    {
      Map<String, MapAttribute> attributes = new LinkedHashMap<String, MapAttribute>();
      internalGetUpstreamAttributeXMap(point, attributes);
      return attributes;
    }
    else
    {
      return getUpstreamAttributeXMap(point.getOwningComponent());
    }
  }

  /**
   * An input point gives the attributes flowing into it. An output point gives those flowing into
   * all inputs of its component.
   */
  @Override
  public List<MapAttribute> getUpstreamLeafAttributes(MapConnectorPoint point)
          throws MappingException, AdapterException
  {
    checkShortcut();
    if (point.isInputPoint())
    {
      List<MapAttribute> attributes = new ArrayList<MapAttribute>();
      internalGetUpstreamAttributes(point, attributes);
      return attributes;
    }
    else
    {
      return getUpstreamLeafAttributes(point.getOwningComponent());
    }
  }


  /**
   * First collects the upstream points plus, for composite non-projectors, their lowest-level
   * connector point, without adding it twice. Then for each point it recurses into a
   * non-projector's inputs before merging that point's own map, so attributes from further
   * upstream are entered first.
   */
  protected void internalGetUpstreamAttributeXMap(MapConnectorPoint input,
                                                  Map<String, MapAttribute> attributeMap)
    throws MappingException, AdapterException
  {
    List<MapConnectorPoint> upstreamConnectedPoints = input.getUpstreamConnectedPoints();
    List<MapConnectorPoint> inscopePoints = new ArrayList<MapConnectorPoint>();   
    for (MapConnectorPoint connectedPoint : upstreamConnectedPoints)
    {
      inscopePoints.add(connectedPoint);
      IMapComponent comp = connectedPoint.getOwningComponent();
      if (comp.isCompositeComponent())
      {
        // check for pass through signature
        if (comp.getDelegate().isProjector())
        {
          continue;
        }
        MapConnectorPoint lowestLevelCP = connectedPoint.getLowestLevelConnectorPoint();
        if (!inscopePoints.contains(lowestLevelCP))
          inscopePoints.add(lowestLevelCP);
      }
    }
    for (MapConnectorPoint upstreamOutputPoint : inscopePoints)
    {
      IMapComponent comp = upstreamOutputPoint.getOwningComponent();
      if (comp == null)
        continue;
      if (!comp.getDelegate().isProjector())
      {
        List<MapConnectorPoint> upstreamInputPoints = comp.getInputConnectorPoints();
        for (MapConnectorPoint inputPoint : upstreamInputPoints)
        {
          internalGetUpstreamAttributeXMap(inputPoint, attributeMap);
        }
      }
      else if (comp.isCompositeComponent())
      {
        // A composite projector also contributes the attributes of its inner lowest-level point,
        // when that point differs from the outer one.
        MapConnectorPoint lowestLevelCP = upstreamOutputPoint.getLowestLevelConnectorPoint();
        // add in attributes from properly named pass through signature
        if (!lowestLevelCP.equals(upstreamOutputPoint))
        {
          mergeAttributeXMap(attributeMap, lowestLevelCP.getAttributeXMap());
        }
      }
      mergeAttributeXMap(attributeMap, upstreamOutputPoint.getAttributeXMap());
    }
  }
  
  /**
   * Earlier entries win. When the same key arrives from a component with a different global id,
   * the key is set to null and stays null for later merges. For example, ID from component A and
   * then ID from component B leaves ID mapped to null.
   */
  private void mergeAttributeXMap(Map<String, MapAttribute> baseMap,
                                  Map<String, MapAttribute> newMap)
  {
    for (String key : newMap.keySet())
    {
      if (!baseMap.containsKey(key))
      {
        baseMap.put(key, newMap.get(key));
      }
      else
      {
        // if a name collision occurs with attributes
        // from different components, mark as unavailable.
        // when looking up a scalar value with an attrRef, 
        // the correct physical CP would need to be found
        // in the caller.
        if (baseMap.get(key) == null)
          continue;
        IMapComponent comp1 = baseMap.get(key).getOwningComponent();
        IMapComponent comp2 = newMap.get(key).getOwningComponent();
        if (!comp1.getGlobalId().equals(comp2.getGlobalId()))
        {
          baseMap.put(key, null);
        }
      }
    }
  }
  
  /**
   * Unlike the map version, this keeps duplicates. Attributes from further upstream are appended
   * before those of the point that leads to them.
   */
  protected void internalGetUpstreamAttributes(MapConnectorPoint input,
                                                  List<MapAttribute> attributeList)
    throws MappingException, AdapterException
  {
    List<MapConnectorPoint> upstreamOutputPoints = input.getUpstreamConnectedLeafPoints();

    for (MapConnectorPoint upstreamOutputPoint : upstreamOutputPoints)
    {
      IMapComponent comp = upstreamOutputPoint.getOwningComponent();
      if (!comp.isProjector())
      {
        List<MapConnectorPoint> upstreamInputPoints = comp.getInputConnectorPoints();
        for (MapConnectorPoint inputPoint : upstreamInputPoints)
        {
          internalGetUpstreamAttributes(inputPoint, attributeList);
        }
      }
      List<MapAttribute> attributes = upstreamOutputPoint.getAttributes();
      for (MapAttribute attribute : attributes)
      {
        attributeList.add(attribute);
      }
    }
  }
  
   /**
    * Combines the split paths from every direct child target. The set removes equal paths that are
    * found through more than one target.
    */
   public Set<MapPathSpecifier> findAllSplitPaths()
     throws MappingException
   {
     checkShortcut();
     List<IMapComponent> targets = getTargets();
     HashSet<MapPathSpecifier> result = new HashSet<MapPathSpecifier>();
     for (IMapComponent comp : targets)
     {
       result.addAll(findSplitPaths(comp));
     }
     return result;
   }
  
  /**
   * Filters the direct children by isTarget.
   */
  @Override
  public List<IMapComponent> getTargets()
    throws MappingException
  {
    checkShortcut();
    List<IMapComponent> components = getAllComponents();
    ArrayList<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : components)
    {
      if (comp.isTarget())
      {
        result.add(comp);
      }
    }
    return result;
  }
  
  /**
   * The base owner has no load order expression, so getTargetLoadOrderText returns an empty string
   * unless a subclass provides one.
   */
  @Override
  public MapExpression getTargetLoadOrder() throws PropertyException
  {
    return null;
  }
  
  @Override
  public String getTargetLoadOrderText() throws PropertyException
  {
    checkShortcut();
    MapExpression targetLoadOrder = getTargetLoadOrder();
    if (targetLoadOrder == null)
    {
      return "";
    }
    return targetLoadOrder.getText();
  }

  @Override
  public List<IMapComponent> getLeafLevelEndpoints()
    throws MappingException
  {
    checkShortcut();
    List<IMapComponent> components = getLeafLevelComponents();
    ArrayList<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : components)
    {
      if (comp.isEndpoint() || comp.isSignatureOwnerHolder())
      {
        result.add(comp);
      }
    }
    return result;
  }
  
  /**
   * A signature owner holder that is a target counts only when its signature owner has leaf-level
   * targets, found recursively. Other targets count only when their type is a data storage
   * component. An AdapterException is wrapped as a MappingException.
   */
  @Override
  public List<IMapComponent> getLeafLevelTargets()
    throws MappingException
  {
    checkShortcut();
    List<IMapComponent> components = getLeafLevelComponents();
    ArrayList<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : components)
    {
      try
      {
        if (comp.isTarget())
        {
          if (comp.isSignatureOwnerHolder())
          {
            if (((IMapSignatureOwnerHolder)comp).getSignatureOwner().getLeafLevelTargets().size() > 0)
              result.add(comp);
          }
          else if (comp.getComponentType().isDataStorageComponent()) 
          {
            result.add(comp);
          }
        }
      }
      catch (AdapterException e)
      {
        throw new MappingException(e);
      }
    }
    return result;
  }

  @Override
  public List<IMapComponent> getTopLevelTargets()
    throws MappingException
  {
    checkShortcut();
    List<IMapComponent> components = getComponents();
    ArrayList<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : components)
    {
      if (comp.isTarget())
      {
        result.add(comp);
      }
    }
    return result;
  }
  
  /**
   * Filters the direct children by isSource.
   */
  @Override
  public List<IMapComponent> getSources()
    throws MapComponentException
  {
    checkShortcut();
    List<IMapComponent> components = getAllComponents();
    ArrayList<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : components)
    {
      if (comp.isSource())
      {
        result.add(comp);
      }
    }
    return result;   
  }
  
  /**
   * Starts with an empty signature-holder stack. Any failure is printed, and the sources gathered
   * so far are returned.
   */
  @Override
  public List<IMapComponent> getUpstreamLeafSources(IMapComponent comp)
  {
    checkShortcut();
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    try
    {
      Stack<IMapSignatureOwnerHolder> rmcStack = new Stack<IMapSignatureOwnerHolder>();
      internalGetUpstreamLeafSources(result, comp, rmcStack);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return result;
  }
  
  /**
   * Each upstream point gets its own copy of the stack, so entering or leaving a holder on one
   * branch does not affect sibling branches. Upstream components that are not sources are searched
   * recursively until a source is reached.
   */
  protected void internalGetUpstreamLeafSources(List<IMapComponent> resultList,
                                                IMapComponent comp,
                                                Stack<IMapSignatureOwnerHolder> rmcStack)
  
    throws AdapterException, MappingException
  {
    List<MapConnectorPoint> upstreamCPs = comp.getUpstreamConnectedLeafPoints();
    Stack<IMapSignatureOwnerHolder> rmcSubStack = new Stack<IMapSignatureOwnerHolder>();
    for (MapConnectorPoint upstreamCP : upstreamCPs)
    {
      rmcSubStack.clear();
      rmcSubStack.addAll(rmcStack);
      upstreamCP = navigateUpstreamThroughRMC(upstreamCP, rmcSubStack);
      IMapComponent upstreamComp = upstreamCP.getOwningComponent();
      if (upstreamComp.isSource())
      {
        resultList.add(upstreamComp);
      }
      else
      {
        internalGetUpstreamLeafSources(resultList, upstreamComp, rmcSubStack);
      }
    }
  }
  
  /**
   * Collects every upstream point, without stopping at projectors.
   */
  @Override
  public List<MapConnectorPoint> getUpstreamLeafConnectorPoints(MapConnectorPoint point)
  {
    return getUpstreamLeafConnectorPoints(point, false, false);
  }
  
  /**
   * A failure is printed and the points gathered so far are returned, as in
   * getUpstreamLeafSources.
   */
  @Override
  public List<MapConnectorPoint> getUpstreamLeafConnectorPoints(MapConnectorPoint point, 
		  														boolean stopAtProjector,
		  														boolean isStartPoint)
  {
    checkShortcut();
    List<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
    try
    {
      Stack<IMapSignatureOwnerHolder> rmcStack = new Stack<IMapSignatureOwnerHolder>();
      internalGetUpstreamConnectorPoints(result, point, rmcStack, stopAtProjector, isStartPoint);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return result;
  }
  
  protected void internalGetUpstreamConnectorPoints(List<MapConnectorPoint> resultList,
                                                    MapConnectorPoint point,
                                                    Stack<IMapSignatureOwnerHolder> rmcStack, 
                                                    boolean stopAtProjector,
                                                    boolean isStartPoint)
    throws AdapterException, MappingException
  {
	// Stops before expanding a projector when stopAtProjector is set. The starting point is
	// exempt, so a walk can still begin at a projector.
	if (!isStartPoint && point.getOwningComponent() != null && point.getOwningComponent().isProjector() && stopAtProjector)
	{
		return;
	}
    List<MapConnectorPoint> upstreamCPs = point.getUpstreamConnectedLeafPoints();
    // Cleared here so that only the outermost call is treated as the start.
    isStartPoint = false;
    Stack<IMapSignatureOwnerHolder> rmcSubStack = new Stack<IMapSignatureOwnerHolder>();
    for (MapConnectorPoint upstreamCP : upstreamCPs)
    {
      rmcSubStack.clear();
      rmcSubStack.addAll(rmcStack);
      upstreamCP = navigateUpstreamThroughRMC(upstreamCP, rmcSubStack);
      IMapComponent upstreamComp = upstreamCP.getOwningComponent();

      // Every reached point is recorded. The walk continues through all input points of components
      // that are not sources.
      resultList.add(upstreamCP);
      if (!upstreamComp.isSource())
      {
        List<MapConnectorPoint> upstreamInputCPs = upstreamCP.getOwningComponent().getInputConnectorPoints();
        for (MapConnectorPoint upstreamInputCP : upstreamInputCPs)
        {
          internalGetUpstreamConnectorPoints(resultList, upstreamInputCP, rmcSubStack, stopAtProjector, isStartPoint);
        }
      }
    }
  }
  
  /**
   * Steps across signature-owner-holder boundaries. Entering a holder moves to the first upstream
   * point of its matching inner signature and pushes the holder. Reaching an INPUTSIGNATURE with a
   * holder on the stack moves to the first upstream point of that holder's matching input and pops
   * it. Otherwise the point is returned unchanged. Only the first upstream point is followed.
   */
  public MapConnectorPoint
  navigateUpstreamThroughRMC(MapConnectorPoint outputPoint,
                             Stack<IMapSignatureOwnerHolder> rmcStack)
    throws AdapterException, MappingException
  {
    IMapComponent comp = outputPoint.getOwningComponent();
    if (comp.isSignatureOwnerHolder())
    {
      IMapSignatureOwnerHolder rmc = (IMapSignatureOwnerHolder)comp.getDelegate();
      comp = rmc.findSignatureComponent(outputPoint);
      List<MapConnectorPoint> upstreamPoints = comp.getUpstreamConnectedLeafPoints();
      if (upstreamPoints != null && upstreamPoints.size() > 0)
      {
        rmcStack.push(rmc);
        return upstreamPoints.get(0);
      }
    }
    else if (comp.isOfType("INPUTSIGNATURE") && rmcStack.size() > 0)
    {
      IMapSignatureOwnerHolder parentRMC = rmcStack.peek();
      if (parentRMC != null)
      {
        MapConnectorPoint rmcInputCP = parentRMC.findRMCCPForSignature(comp);
        List<MapConnectorPoint> upstreamPoints = rmcInputCP.getUpstreamConnectedLeafPoints();
        if (upstreamPoints != null && upstreamPoints.size() > 0)
        {
          rmcStack.pop();
          return upstreamPoints.get(0);
        }
      }
    }
    return outputPoint;
  }
  
  @Override
  public List<IMapComponent> getTopLevelSources()
    throws MapComponentException
  {
    checkShortcut();
    List<IMapComponent> components = getComponents();
    ArrayList<IMapComponent> result = new ArrayList<IMapComponent>();
    for (IMapComponent comp : components)
    {
      // skip passive components
      if (comp.isProjector() && !comp.isPassive())
      {
        List<IMapComponent> upstreamComps = comp.getUpstreamConnectedLeafComponents();
        List<IMapComponent> downstreamComps = comp.getDownstreamConnectedLeafComponents();

        // A top-level source here is an active projector with downstream consumers and nothing
        // upstream.
        if (upstreamComps.size() == 0 && downstreamComps.size() > 0)
        {
          result.add(comp);
        }
      }
    }
    return result;
  }

  
  /**
   * Keys are attribute reference names. A later child's attribute replaces an earlier one with the
   * same reference name.
   */
  @Override
  public Map<String, MapAttribute> getComponentAttributeMap()
    throws MappingException, AdapterException
  {
    checkShortcut();
    List<IMapComponent> components = getAllComponents();
    HashMap<String, MapAttribute> result = new LinkedHashMap<String, MapAttribute>();
    for (IMapComponent component : components)
    {
        List<MapAttribute> attributes = component.getAttributes();
        for (MapAttribute attribute : attributes)
        {
          result.put(attribute.getRefName(), attribute);
        }
    }
    return result;
  }

  /**
   * Tests membership among the direct children only.
   */
  @Override
  public boolean containsComponent(IMapComponent comp) 
    throws MapComponentException
  {
    checkShortcut();
   return getAllComponents().contains(comp);
  }
  
  @Override
  public boolean isComponent()
  {
    return this instanceof MapComponent;
  }

  public boolean isRootContainer()
  {
    return !isComponent();
  }

  /**
   * Mappings and reusable mappings are their own root. A component climbs through its persistent
   * owners and yields null once it is detached.
   */
  @Override
  public IMapRootContainer getMapRootContainer()
  {
    if (this instanceof Mapping)
      return (Mapping)this;
    
    if (this instanceof ReusableMapping)
    {
      ReusableMapping rm = (ReusableMapping)this;
      return rm;
    }
    
    if (this instanceof MapComponent)
    {
      MapComponent comp = (MapComponent)this;
      if (comp.getPersistentComponentOwner() != null)
        return comp.getPersistentComponentOwner().getMapRootContainer();
      else
        return null;
    }
    
    return null;
  }

  @Override
  public boolean validate(List<RootIssue> result, boolean debug)
  {
    Mapping topLevelMapping = null;
    if (this instanceof Mapping)
      topLevelMapping = (Mapping)this;
    return internalValidate(result, debug, topLevelMapping);
  }

  @Override
  public boolean validate(List<RootIssue> result, boolean debug, Mapping topLevelMapping)
  {
    return internalValidate(result, debug, topLevelMapping);
  }
  
  /**
   * In debug mode a header issue is written for a root container, or for a component that has
   * children. The shared indent level is raised for the duration and lowered again before
   * returning. Every component is validated, even after an error has been found.
   */
  private boolean internalValidate(List<RootIssue> result, boolean debug, Mapping topLevelMapping)
  {
    boolean foundError = false;
    if (debug && (getComponentCount() != 0 || !(this instanceof IMapComponent)))
    {
      RootIssue info = new RootIssue( RootIssue.Level.INFO, "Component owner name='"+getName()+"'");
      result.add(info);
    }
    RootIssue.incIndentLevel();
    List<IMapComponent> components = null;
    // A failure in sorting is recorded as an issue, and the component loop is then skipped.
    try
    {
      components = getSortedComponents();
    }
    catch (Exception ex)
    {
      // report the exception as an issue and continue validating
      result.add(new RootIssue(ex));
    }
    if  (components != null)
    {
      // In non-debug mode composites come first and leaf components after them, each group keeping
      // its position order.
      if (!debug) // in non-debug mode, sort components so that more useful messages rather than leaf-level messages
      {
        List<IMapComponent> unsorted = components;
        components = new ArrayList<IMapComponent>(unsorted.size());
        // pick up non-leaf-level first
        for (IMapComponent c : unsorted)
        {
          if (c.isCompositeComponent())
          {
            components.add(c);
          }
        }
        // now pick up leaf-level components
        for (IMapComponent c: unsorted)
        {
          if (!c.isCompositeComponent())
          {
            components.add(c);
          }
        }
      }
      for (IMapComponent comp : components)
      {
        boolean currentCompError = comp.validate(result, debug, topLevelMapping);
        if (currentCompError)
        {
          JAVA_LOGGER.warning("Validation error found for component: " + comp.getFullName());
        }
        foundError |= currentCompError;
      }
    }
    RootIssue.decIndentLevel();
    return foundError;
  }

  /**
   * Invalidates every expression of each direct child.
   */
  public void invalidateExpressions()
          throws AdapterException, MappingException
  {
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      List<MapExpression> exprs = comp.getAllExpressions();
      for (MapExpression expr : exprs)
      {
        expr.invalidateExpression();
      }
    }
  }

  /**
   * Climbs the owner chain. It stops at a component that is composite or a signature owner, at any
   * other MapComponentOwner, or at a connector point, where it returns the owner of that point's
   * component. Reaching a null owner returns null.
   */
  public static MapComponentOwner getComponentOwner(IRoot rootObj)
  {
    if (rootObj == null)
      return null;
    
    IRoot owner = rootObj.getOwner();
    if (owner instanceof MapComponent)
    {
      if (((MapComponent)owner).isCompositeComponent())
        return ((MapComponentOwner)owner);
      else if (((MapComponent)owner).isSignatureOwner())
      {
        return ((MapComponentOwner)owner);
      }
    }
    else if (owner instanceof MapComponentOwner)
    {
      return ((MapComponentOwner)owner);
    }
    else if (owner instanceof MapConnectorPoint)
    {
      return (MapComponentOwner)((MapConnectorPoint)owner).getOwningComponent().getOwner();
    }
    return getComponentOwner(owner);
  }

  @Override
  public boolean isComponentLevelConnectAllowed(String componentTypeName)
  {
    return true;
  }

  /**
   * This interface should be called when a mapping object that is
   * contained under owning component has had a change that may have rippled up
   * to it's owning component.
   *
   * @param event
   */
  public void handleChildMapChangeEvent(MapChangeEvent event) {
    
    try{
      if (event.getObject() != null){
        if (event.getObject() instanceof MapComponent )
        {
          rebuildComponentList(false);
        }
      }
     if (this instanceof MapComponent)
     {
       MapComponent owningComponent = (MapComponent)this;
    	 
       MapComponentDelegate owningComponentDelegate = owningComponent.getDelegate();
       if (owningComponentDelegate != null)
         owningComponentDelegate.handleChildMapChangeEvent(event);
        
       owningComponent.getPersistentComponentOwner().handleChildMapChangeEvent(event);
     }
    } catch (Exception ex){
      ex.printStackTrace();
    }
   }

  /**
   * Linear search over the attributes of direct children, returning the first attribute whose
   * global id is equal. A null id returns null.
   */
  public MapAttribute findAttributeByGlobalId(String attrGlobalId)
          throws MappingException, AdapterException
  {
    checkShortcut();
    if (attrGlobalId == null)
      return null;
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      List<MapAttribute> attrs = comp.getConcreteComponent().internalGetAttributes();
      for (MapAttribute attr : attrs)
      {
        if (attr.getGlobalId().equals(attrGlobalId))
        {
          return attr;
        }
      }
    }
    return null;
  }

  /**
   * Same search, but compares internal ids through MappingUtils.isInternalIdEquals.
   */
  public MapAttribute findAttributeByInternalId(Number id)
    throws MappingException, AdapterException
  {
    checkShortcut();
    if (id == null)
      return null;

    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      List<MapAttribute> attrs = comp.getConcreteComponent().internalGetAttributes();
      for (MapAttribute attr : attrs)
      {
        if (MappingUtils.isInternalIdEquals(attr, id))
        {
          return attr;
        }
      }
    }
    return null;
  }
  
  /**
   * Searches every expression of every attribute of the direct children and returns the first with
   * an equal global id.
   */
  public MapExpression findExpressionByGlobalId(String exprGlobalId)
          throws MappingException, AdapterException
  {
    checkShortcut();
    if (exprGlobalId == null)
      return null;
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      List<MapAttribute> attrs = comp.getConcreteComponent().internalGetAttributes();
      for (MapAttribute attr : attrs)
      {
        List<MapExpression> exprs = attr.getExpressions();
        for (MapExpression expr : exprs)
        {
          if (expr.getGlobalId().equals(exprGlobalId))
          {
            return expr;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the delegate of the first direct child whose global id is equal.
   */
  public IMapComponent findComponentByGlobalId(String compGlobalId)
          throws MappingException, AdapterException
  {
    checkShortcut();
    if (compGlobalId == null)
    {
      return null;
    }
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      if (comp.getGlobalId().equals(compGlobalId))
      {
        return comp.getDelegate();
      }
    }
    return null;
  }

  /**
   * Returns the delegate of the first direct child whose internal id matches.
   */
  public IMapComponent findComponentByInternalId(Number internalId)
    throws MappingException, AdapterException
  {
    checkShortcut();
    if (internalId == null)
    {
      return null;
    }
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      if (MappingUtils.isInternalIdEquals(comp, internalId))
      {
        return comp.getDelegate();
      }
    }
    return null;
  }

  /**
   * Searches the connector points of each direct child's concrete component by global id.
   */
  public MapConnectorPoint findConnectorPointByGlobalId(String globalId)
          throws MappingException, AdapterException
  {
    checkShortcut();
    if (globalId == null)
    {
      return null;
    }
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      List<MapConnectorPoint> cps = comp.getConcreteComponent().getConnectorPoints();
      for (MapConnectorPoint cp : cps)
      {
        if (cp.getGlobalId().equals(globalId))
        {
          return cp;
        }
      }
    }
    return null;
  }
 
  public MapConnectorPoint findConnectorPointByInternalId(Number id)
    throws MappingException, AdapterException
  {
    checkShortcut();
    if (id == null)
    {
      return null;
    }
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      List<MapConnectorPoint> cps = comp.getConcreteComponent().getConnectorPoints();
      for (MapConnectorPoint cp : cps)
      {
        if (MappingUtils.isInternalIdEquals(cp, id))
        {
          return cp;
        }
      }
    }
    return null;
  }

  /**
   * Exact match on the attribute's qualified name.
   */
  public MapAttribute findAttributeByName(String attrQualifiedName)
          throws MappingException, AdapterException
  {
    checkShortcut();
    if (attrQualifiedName == null)
      return null;
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      List<MapAttribute> attrs = comp.getConcreteComponent().internalGetAttributes();
      for (MapAttribute attr : attrs)
      {
        if (attr.getQualifiedName().equals(attrQualifiedName))
        {
          return attr;
        }
      }
    }
    return null;
  }
  
  /**
   * Alias for findExpressionByQualifiedName.
   */
  public MapExpression findExpressionByName(String exprQualifiedName)
          throws MappingException, AdapterException
  {
    return findExpressionByQualifiedName(exprQualifiedName);
  }

  public MapExpression findExpressionByQualifiedName(String exprQualifiedName)
          throws MappingException, AdapterException
  {
    checkShortcut();
    if (exprQualifiedName == null)
      return null;
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      List<MapAttribute> attrs = comp.getConcreteComponent().internalGetAttributes();
      for (MapAttribute attr : attrs)
      {
        List<MapExpression> exprs = attr.getExpressions();
        for (MapExpression expr : exprs)
        {
          if (expr.getQualifiedName().equals(exprQualifiedName))
            return expr;
        }
      }
    }
    return null;
  }
  
  public IMapComponent findComponentByName(String compQualifiedName)
          throws MappingException, AdapterException
  {
    checkShortcut();
    if (compQualifiedName == null)
      return null;
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      if (comp.getQualifiedName().equals(compQualifiedName))
        return comp.getDelegate();
    }
    return null;
  }
  
  /**
   * Components whose name does not appear as a substring of the qualified name are skipped before
   * their points are compared exactly.
   */
  public MapConnectorPoint findConnectorPointByName(String connectorPointQualifiedName)
          throws MappingException, AdapterException
  {
    checkShortcut();
    if (connectorPointQualifiedName == null)
      return null;
    List<IMapComponent> components = getAllComponents();
    for (IMapComponent comp : components)
    {
      if (connectorPointQualifiedName.indexOf(comp.getName()) < 0)
        continue;
      List<MapConnectorPoint> cps = comp.getConnectorPoints();
      for (MapConnectorPoint cp : cps)
      {
        if (cp.getQualifiedName().equals(connectorPointQualifiedName))
          return cp;
      }
    }
    return null;
  }

  /**
   * Accepts every type in this base class. internalCreatePersistentComponent consults it before
   * building a component.
   */
  public boolean supportComponentOfType(String type)
  {
    return true;
  }


  @Override
  public List<IMapComponent> getUpstreamInScopeLeafComponentsFor(IMapComponent comp)
          throws MappingException, AdapterException
  {
    checkShortcut();
    return comp.getConcreteComponent().getUpstreamInScopeLeafComponents();
  }

  /**
   * Package-private hook that almost every public operation calls first.
   */
  abstract void checkShortcut();

  @Override
  public void disableMapChangeEventHandling()
  {
    mDisableMapChangeEventHandling = true;
  }

  @Override
  public void enableMapChangeEventHandling()
  {
    mDisableMapChangeEventHandling = false;
  }

  @Override
  public boolean isMapChangeEventHandlingEnabled()
  {
    return !mDisableMapChangeEventHandling;
  }

  @Override
  public boolean is11gMapping()
  {
    return false;
  }
  
  /**
   * Persistent when the component is in the root container's stored list, or when its owner
   * creates persistent components. A failure while checking counts as not persistent.
   */
  protected boolean isPersistent(MapComponent comp)
  {
    try
    {
      return (getRootContainer().mComponents.contains(comp) ||
              comp.getComponentOwner().isCreatePersistentComponents());
    }
    catch (MapComponentException e)
    {
      return false;
    }
  }
  
  /**
   * For a component, the delegate decides. A root container is a signature owner only if it
   * implements IMapSignatureOwner itself. A failure while getting the delegate answers false.
   */
  @Override
  public boolean isSignatureOwner()
  {
    if (isComponent())
    {
      try
      {
        return ((IMapComponent)this).getDelegate() instanceof IMapSignatureOwner;
      }
      catch (MapComponentException ex)
      {
        return false;
      }
    }
    else
      return this instanceof IMapSignatureOwner; 
  }

  /**
   * Only a component whose delegate is an ExpandableComponentDelegate qualifies. Root containers
   * never do.
   */
  @Override
  public boolean isExpandableComponent()
  {
    if (isComponent())
    {
      try
      {
        return ((IMapComponent)this).getDelegate() instanceof ExpandableComponentDelegate;
      }
      catch (MapComponentException e)
      {
        return false;
      }
    }
    return false;
  }

  /**
   * Depth-first over the direct children. An expandable signature owner first lets its selected
   * pattern react to the new physical design, and then every child repeats the callback for its
   * own children.
   */
  public void doExpandableComponentCallback(MapPhysicalDesign physDesign)
    throws MappingException
  {
    List<IMapComponent> comps = getComponents();
    for (IMapComponent comp: comps)
    {
      if (comp.isSignatureOwner())
      {
        IMapComponent delegate = comp.getDelegate();
        if (delegate instanceof ExpandableComponentDelegate)
        {
          ExpandableComponentDelegate ec = (ExpandableComponentDelegate)delegate;
          AbstractPattern pattern = ec.getSelectedPatternInstance();
          pattern.afterCreatePhysicalDesign(physDesign);          
        }
      }
      comp.getConcreteComponent().doExpandableComponentCallback(physDesign);
    }
  }  

  @Override
  public MapComponentOwner getConcreteObject()
  {
    return this;
  }
}
