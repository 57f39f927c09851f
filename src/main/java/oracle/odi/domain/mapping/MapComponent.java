/*
 * Defines a persisted node of a mapping graph: each component sits under an owner, which is either
 * the root container or an enclosing component, and holds ordered input and output connector
 * points that carry attributes and expressions. It may also hold a reference to a bound model
 * object, plus a delegate, created on demand from its component type, that supplies type-specific
 * behaviour. Connection and scoping methods check the proposed link, search for candidate paths
 * with MapPathSpecifier lists, and throw MapConnectionException listing the candidates when the
 * choice is ambiguous. Every change event is routed through handleMapChangeEvent, which informs
 * the delegate, the owner and the root container, then notifies the expressions the change can
 * affect. Construction must record the owner and resolve the type before initialize runs the
 * delegate setup, the base properties and the delegate properties, in that order.
 */
package oracle.odi.domain.mapping;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectChange;
import oracle.odi.domain.adapter.IModelObjectWithLocation;
import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValue;
import oracle.odi.domain.adapter.relational.ICondition;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapChangeEvent.EventTime;
import oracle.odi.domain.mapping.MapChangeEvent.EventType;
import oracle.odi.domain.mapping.MapConnectorPoint.Direction;
import oracle.odi.domain.mapping.component.MapSignatureOwnerComponentDelegate;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapConnectionException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IMappingObject.SyncState;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.root.RootMessageHandle;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

//*************************************
//     MapComponent Class Definition
//*************************************

@Entity
public class MapComponent extends MapComponentOwner implements IMapComponent, IExpressionReferencedObject, IMapReferenceOwner {
    /**
     * Upper bound passed to checkName when setName validates a new component name.
     */
    public static final int NAME_MAX_LENGTH = 128;
    
    /**
     * Optional display alias; null means getAlias falls back to the component name. Changing it
     * resets the attribute cross maps on every connector point.
     */
    private String mAlias;

    /**
     * Persisted type name; getComponentType uses it to look the type instance up again in the
     * registry whenever the value holder is empty, for example after the entity is loaded.
     */
    private String mComponentTypeName;

    /**
     * Type version captured when the component is built from a MapComponentType; validate compares
     * its integer part with the type's current version. The public name-based constructor leaves
     * it null, which makes validate skip that check.
     */
    private String mComponentTypeVersion;

    /**
     * Cached owner that is rebuilt from ownerComp or ownerMapping on each read by
     * populateFromConcreteOwner, so the value holders are the real source of truth.
     */
    private MapComponentOwner mComponentOwner;

    /**
     * EclipseLink value holder for the resolved MapComponentType; it stays empty until
     * setTypeInstance or getComponentType fills it.
     */
    private ValueHolderInterface mComponentType = new ValueHolder();

    /**
     * Input points in index order, which is the order getInputConnectorPoint(int) and the
     * connection logic rely on. The list is cascaded and mapped by the point's mOwner field.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy="mOwner")
	private List<InputConnectorPoint> mInputConnectorPoints = new ArrayList<>();

    /**
     * Output points in index order; the point at index zero is the one used by component-level
     * connect and validation calls.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy="mOwner")
	private List<OutputConnectorPoint> mOutputConnectorPoints = new ArrayList<>();

	/**
	 * Holds the MapReference to the bound model object. It is read and written by the reference
	 * name "mBoundObject" through setReferenceValue and getReferenceValue.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	private ValueHolderInterface mBoundObject = new ValueHolder();

    /**
     * Not persisted; getDelegate creates it from the component type on first use, and setTypeName
     * clears it so it is rebuilt for the new type.
     */
    @Transient
	private MapComponentDelegate mDelegate = null;

    private boolean mIsCardinalityPreserved;
	
	@OneToMany(cascade = CascadeType.ALL)
    private List<ReferenceLookupRule> symbolLookupRules = new ArrayList<>();

    /**
     * Cache of the in-scope attribute map filled by getInScopeAttributeXMap. An empty map counts
     * as not yet computed, so an empty result is recomputed on each call. invalidateExpressions
     * and invalidateDownstreamExpressions clear it.
     */
    @Transient
    private Map<String, MapAttribute> mUpstreamAttributeMap = new LinkedHashMap<>();
    
	/**
	 * Not persisted; addExtraCreatedObject appends to it and getExtraCreatedObjects returns the
	 * list itself rather than a copy.
	 */
	@Transient
    private List<IRoot> mExtraCreatedObjects = new ArrayList<>();
    
    private boolean mIsHidden;
    
    /**
     * Value holder for the enclosing MapComponent when this component is nested; it is empty for a
     * component placed directly in the root container.
     */
    private ValueHolderInterface ownerComp = new ValueHolder();
    /**
     * Value holder for the root container; it is set for nested components too, copied from the
     * enclosing component.
     */
    private ValueHolderInterface ownerMapping = new ValueHolder();
	
	/**
	 * When set, the minimum-count checks in the connector point removal methods are skipped, and
	 * handleMapChangeEvent skips expressions whose owning component carries this flag.
	 */
	@Transient
    private boolean mToBeDeleted = false;
    
    /**
     * True while the name is derived from the bound object; syncComponent renames the component
     * only in that state, and any explicit rename through setName clears it.
     */
    private boolean mIsDerivedName = false;
    
    /**
     * Flag kept only through isPhysicalNodeStale and setPhysicalNodeIsStale in this class.
     */
    private boolean physicalNodeIsStale = false;
    
    /**
     * Position within the owner; it stays null until getPosition asks the owner to initialise
     * positions.
     */
    private Integer mPosition = null;
    
    /**
     * Raised by setName only while an existing non-null name is being replaced, and cleared in its
     * finally block; isFixNameInProgress exposes it to code that runs during the rename, such as
     * event handlers.
     */
    private boolean mFixNameInProgress = false;
    
    /**
     * Per-component overrides of datastore constraints. Because orphanRemoval is set, entries that
     * getFlowConstraints drops from this list are deleted as well.
     */
    @OneToMany(cascade=CascadeType.ALL, orphanRemoval=true, mappedBy="mOwner")
    private List<DatastoreOverridenConstraint> mOverridenConstraints = new ArrayList<>();

    /**
     * No-argument constructor kept private for the persistence provider, which fills the fields
     * directly.
     */
    @SuppressWarnings("unused")
    private MapComponent() {
    	
    }
    
    /**
     * Resolves the type through the registry of the owner's adapter and asks the owner for a
     * unique name, so the stored name may differ from the one requested. The owner is recorded
     * before the type instance is set and before initialize runs. A type name the registry does
     * not know makes setTypeInstance throw MapComponentException.
     */
    public MapComponent(final MapComponentOwner owner, final String typeName, final String name)
            throws MappingException, AdapterException {
    	super(MapComponentRegistry.getInstance(owner.getAdapter()).findComponentType(typeName), owner.generateUniqueComponentName(name));
        internalSetComponentOwner(owner);
        mComponentTypeName = typeName;
        setTypeInstance(typeName);
        initialize();
    }

    // Delegate is passed into this method to allow a custom delegate to be created before standard 
    // component initializers (i.e. createOutputConnectorPoint) are executed.
    protected MapComponent(final MapComponentOwner owner, final MapComponentType type, final String name, MapComponentDelegate delegate)
        throws MappingException, AdapterException {
    	// The type is given directly here, so the registry lookup is skipped and the version is
    	// copied from the type.
    	super(type, owner.generateUniqueComponentName(name));
        internalSetComponentOwner(owner);
        mComponentTypeName = type.getName();
        mComponentTypeVersion = type.getComponentTypeVersion();
        mComponentType.setValue(type);
        mDelegate = delegate;
        // A null delegate is allowed; getDelegate then creates one from the type when initialize
        // first asks for it.
        if (mDelegate != null) {
        	mDelegate.setComponent(this);
        }
        initialize();
    }    
    
    /**
     * Both constructors call this after the owner and type are in place; the delegate must exist
     * first because the property steps ask it for definitions.
     */
    private void initialize() throws MappingException, AdapterException {
    	// the delegate initialization should take place before the properties are initialized.
    	// So that the delegate can define its own properties
    	getDelegate().initialize();
        // Base properties are set up between the delegate setup and the delegate's own properties,
        // so the delegate properties can see the base ones.
        super.initializeProperties(this);
        initializeDelegateProperties();
    }

    /**
     * Guard so delegate properties are set up only once per instance, even if
     * initializeDelegateProperties is called again.
     */
    private boolean mIsPropertyInitializationDone = false;
    protected void initializeDelegateProperties() throws PropertyException {
    	if (mIsPropertyInitializationDone) return;
        // Without a resolved type the method returns without setting the guard, so a later call
        // can still do the work.
        if (getValueHolderValue(this.mComponentType) == null)
        	return;
        try {
            getDelegate().initializeProperties(this);
        }
        catch(MappingException ex) {
            // A MappingException from the delegate is wrapped in a PropertyException that carries
            // the component's full name.
            throw new PropertyException("Failure during property initialization for component: " + getFullName(), ex);
        }
        
        mIsPropertyInitializationDone = true;
    }


        
    /**
     * Marks the component as being deleted, which relaxes the minimum connector point counts
     * during removal and mutes notification of its expressions.
     */
    protected void setToBeDeleted(boolean value) {
        mToBeDeleted = value;
    }
    
    public boolean isToBeDeleted() {
        return mToBeDeleted;
    }    
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#setName
     */
    public void setName(final String name) throws MappingException {
        // Length and basic checks come from the base class with NAME_MAX_LENGTH as the limit.
        super.checkName(name, NAME_MAX_LENGTH);
        // Setting the current name again is a no-op: the derived flag, the attribute maps and the
        // event are all left untouched.
        if ((name != null) && name.equals(getName()))
            return;

        // Any real rename counts as user-chosen, so syncComponent stops renaming the component
        // after its bound object.
        setIsDerivedName(false);
        if (! MappingUtils.isNameValid(name, false, true)) {
            throw new MapComponentException("MappingObject.InvalidName", name);
        }

        // The name must be unique within the owner; finding this same component under that name is
        // allowed.
        IMapComponent comp = getComponentOwner().findComponent(name);
        if ((comp != null) && (! comp.equals(this))) {
            throw new MapComponentException("MappingObject.Duplicate_Err",
                    name, getComponentOwner().getDisplayableTypeName(),
                    getComponentOwner().getName());
        }

        try {
	        // The in-progress flag is raised only when an existing non-null name changes, for
	        // example "EMP" to "EMP_SRC", not when the first name is set.
	        if (super.getName() != null && !super.getName().equals(name))
	        	mFixNameInProgress = true;
	        super.setName(name);
	        // Attribute cross maps on every point are reset so they are rebuilt after the rename.
	        for ( MapConnectorPoint cp: getConnectorPoints())
	        	cp.resetAttributeXMap();
	        // An UPDATE event is posted only for a non-null name; the composite branch of
	        // handleMapChangeEvent passes it to child components.
	        if (name != null)
	        	postMapChangeEvent(new MapChangeEvent(EventType.UPDATE, this));
        }
        finally{
        	// The finally block clears the flag even if the base setter or an event handler
        	// throws.
        	if (mFixNameInProgress)
        		mFixNameInProgress = false;
        }
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#setComponentOwner
     */
    public void setComponentOwner(IMapComponentOwner newOwner) throws MappingException {
    	// Valid targets are every component owner under the same root container, plus the root
    	// container itself.
    	MapRootContainer rootContainer = getRootContainer();
        List<IMapComponentOwner> owners = rootContainer.getAllSubComponentOwners();
        owners.add(rootContainer);
        if (! owners.contains(newOwner)) {
        	throw new MappingException("A component owner can only be reset to a component owner inside the same root container.");
        }
        
        // The component is first detached from its current owner: the enclosing component if
        // ownerComp is set, otherwise the root container.
        MapComponent oldComponentOwner = (MapComponent)this.getValueHolderValue(ownerComp);
        if (oldComponentOwner != null) {
			oldComponentOwner.internalRemoveComponent(this);
        }
        else {
        	rootContainer.internalRemoveComponent(this);
        }
        // A component owner gets both value holders set through internalSetComponentOwner. Any
        // other allowed owner must be the root container, so only ownerComp is cleared, and
        // populateFromConcreteOwner then falls back to ownerMapping, which already points at that
        // same root.
        if (newOwner instanceof MapComponent) {
            internalSetComponentOwner((MapComponentOwner)newOwner);
			((MapComponent)newOwner).internalAddComponent(this);
        }
        else {
        	this.ownerComp.setValue(null);
        	((MapRootContainer)newOwner).mChildComponents.add(this.getDelegate());
        }
    }
    
    /**
     * Sets only the root container holder and leaves ownerComp as it is.
     */
    protected void setRootComponentOwner(MapRootContainer rootContainer) {
    	ownerMapping.setValue(rootContainer);
    }

    public MapRootContainer getRootComponentOwner() {
    	return (MapRootContainer)this.getValueHolderValue(ownerMapping);
    }
    
    /**
     * Returns owners from the nearest outward; for C nested in B under root R the result is [B's
     * delegate, R].
     */
    public List<IMapComponentOwner> getAllComponentOwners()
    	throws MapComponentException {
        List<IMapComponentOwner> result = new ArrayList<>();
        internalGetAllComponentOwners(result);
        return result;
    }
    
    /**
     * Recursion moves up through component owners and stops after adding the first owner that is
     * not a component, which is normally the root container.
     */
    protected void internalGetAllComponentOwners(List<IMapComponentOwner> result)
        throws MapComponentException {
        IMapComponentOwner compOwner = getComponentOwner();
        result.add(compOwner);        
        if (compOwner.isComponent())
            ((IMapComponent)compOwner).getConcreteComponent().internalGetAllComponentOwners(result);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getName
     */
    public String getName() {
        return super.getName();
    }
    
    /**
     * Asks listeners to shorten reference text; the event follows the normal chain of delegate,
     * owner, root container and expressions.
     */
    public void minimizeRefText() throws MappingException {
		postMapChangeEvent(
				new MapChangeEvent(EventType.MINIMIZE_REF_TEXT, this)); 
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getComponentOwner
     */
    public IMapComponentOwner getComponentOwner() throws MapComponentException {
    	// An enclosing component is returned as its delegate so callers get type-specific
    	// behaviour; a root container is returned as is.
    	populateFromConcreteOwner();
        if (mComponentOwner instanceof MapComponent) {
            MapComponent owningComponent = (MapComponent)(mComponentOwner);
            return owningComponent.getDelegate();
        }
        return mComponentOwner;
    }
    
    /**
     * Returns the persisted owner object itself without wrapping it in a delegate, for code that
     * needs the concrete class.
     */
    protected MapComponentOwner getPersistentComponentOwner() {
    	populateFromConcreteOwner();
    	return mComponentOwner;
    }

    /**
     * ownerComp takes precedence over ownerMapping; if both holders are empty, the previous
     * mComponentOwner value is kept.
     */
    private void populateFromConcreteOwner() {
		MapComponentOwner concreteOwner = (MapComponentOwner)this.getValueHolderValue(ownerComp);
    	if (concreteOwner != null)
    		this.mComponentOwner = concreteOwner;
    	else if (this.getValueHolderValue(ownerMapping) != null)
    		this.mComponentOwner = (MapComponentOwner)this.getValueHolderValue(ownerMapping);
	}
    
    /**
     * Null clears all three owner fields. A root container sets only ownerMapping and leaves
     * ownerComp untouched. An enclosing component sets both holders. Any other owner type changes
     * nothing.
     */
    void internalSetComponentOwner(MapComponentOwner owner) {
        if (owner == null) {
        	ownerMapping.setValue(null);
        	ownerComp.setValue(null);
        	mComponentOwner = null;
        }
        else if (owner instanceof MapRootContainer) {        
        	ownerMapping.setValue((MapRootContainer)owner);
        }
        else if (owner instanceof MapComponent) {
        	ownerComp.setValue((MapComponent)owner);
        	// Nested components share the enclosing component's root container.
        	ownerMapping.setValue((MapRootContainer)((MapComponent)owner).getMapRootContainer());
        }        
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getAlias
     */
    public String getAlias() {
    	// If the alias is null, or reading it fails, the component name is returned; the failure
    	// is logged as a warning.
    	try {
     		if (mAlias == null)
     			return getName();
     		else
     			return mAlias; 
     	}
    	catch (Exception e) {
    		JAVA_LOGGER.warning("Cannot get Alias for component: " + this.getFullName());
    		return getName();
    	}
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#setAlias
     */
    public void setAlias(String alias) throws MapComponentException {
    	// Nothing happens when both values are null or equal; every real change, including to or
    	// from null, resets the attribute cross maps before the alias is stored.
    	if (alias == null && mAlias == null)
    		return;
    	if (alias != null && mAlias != null) {
    		if (alias.equals(mAlias))
    			return;
    		for ( MapConnectorPoint cp: getConnectorPoints())
        		cp.resetAttributeXMap();
    	}
    	else {
    		for ( MapConnectorPoint cp: getConnectorPoints())
        		cp.resetAttributeXMap();
    	}
    	mAlias = alias;
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getInputConnectorPoints
     */
    public List<MapConnectorPoint> getInputConnectorPoints() {
        // Returns a new list, so callers cannot change the persisted list; points are added and
        // removed through the add and remove methods.
        List<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
        result.addAll(mInputConnectorPoints);
        return result;
    }

    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getOutputConnectorPoints
     */
    public List<MapConnectorPoint> getOutputConnectorPoints() {
        // Returns a copy, as getInputConnectorPoints does.
        List<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
        result.addAll(mOutputConnectorPoints);
        return result;
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#syncComponent
     */
    public List<MapRootContainer.MappingChange> syncComponent(boolean resetCachedSyncState, boolean includeDeletions)
    	throws AdapterException, MappingException {
    	// Same as the three-argument form with the bound object refresh flag set to false.
    	return syncComponent(resetCachedSyncState, includeDeletions, false);
    }
	
	/**
	 * Compares the component with its bound model object and returns the changes found, then the
	 * changes reported by each connector point. It updates the cached sync state along the way.
	 */
	public List<MapRootContainer.MappingChange> syncComponent(boolean resetCachedSyncState, boolean includeDeletions, boolean refreshBoundObjectInEM) 
			throws AdapterException, MappingException {
		List<MapRootContainer.MappingChange> result = new ArrayList<>();

        // A reset starts from IN_SYNC, so the later steps can move the state to
        // MODEL_OBJECT_DELETED or MODEL_OBJECT_UPDATED.
        if (resetCachedSyncState) {
        	this.setCachedSyncState(SyncState.IN_SYNC);
        }

        // An unbound component has nothing to compare and returns an empty list; connector points
        // are not synced in that case.
        if (! this.isBound()) return result;

        // The reference is refreshed with the caller's flag before the bound object is read.
        this.getBoundObjectReference().refresh(refreshBoundObjectInEM);
        IModelObject boundObject = this.getBoundObject();
        // A missing or deleted bound object produces a single DELETE change. If the state is
        // already MODEL_OBJECT_DELETED, an empty list is returned, so repeated syncs report the
        // deletion only once. Connector points are skipped in this case.
        if ((boundObject == null) || getDelegate().isBoundObjectDeleted()) {        
        	SyncState prevState = this.getCachedSyncState();
        	if (prevState != SyncState.MODEL_OBJECT_DELETED) {
        		this.setCachedSyncState(SyncState.MODEL_OBJECT_DELETED);
        		result.add(new MapRootContainer.MappingChange(this,
        				IModelObjectChange.ChangeType.DELETE));
        	}
        	return result;
        }
		
		// The delegate gets the first chance to report type-specific changes; a null result is
		// replaced by an empty list.
		MapComponentDelegate delegate = getDelegate();
		if (delegate != null) {
			result = delegate.customSyncComponent(resetCachedSyncState, includeDeletions);
		}
		
		if (result == null)
			result = new ArrayList<>();
		
		String oldName = getName();
		// The derived name comes from the delegate, but a datastore's non-empty default alias
		// takes precedence over it.
		String newName = delegate.getBoundObjectName(boundObject);
		Object boundObj = this.getBoundObject();
		if (boundObj instanceof IDataStore) {
			IDataStore  boundDS = (IDataStore)boundObj;
			boundDS = boundDS.getRealObject();
			if ((boundDS.getDefaultAlias() != null) && (!boundDS.getDefaultAlias().equals(""))) {
				newName = boundDS.getDefaultAlias();
			}
		}
		// The component is renamed only when its name is derived and no longer matches the new
		// base name. For example, a derived "EMP" bound to DEPT becomes the owner's unique name
		// for "DEPT". setName clears the derived flag, so it is set back afterwards, and an UPDATE
		// change is recorded.
		if ((isDerivedName()) && (! MappingUtils.isMatchingBaseName(this, oldName, newName)) ) {
			this.setName(getComponentOwner().generateUniqueComponentName(this, newName));
			
			this.setIsDerivedName(true);
			result.add(new MapRootContainer.MappingChange(this,
					IModelObjectChange.ChangeType.UPDATE));
        }
		
        // Only delegate changes and the rename count toward MODEL_OBJECT_UPDATED; changes from
        // connector points appended below do not alter the component state.
        if (result.size() > 0) {
        	this.setCachedSyncState(SyncState.MODEL_OBJECT_UPDATED);
        }

		// Input points are synced before output points, and their changes are appended in that
		// order.
		for (MapConnectorPoint point : this.getInputConnectorPoints()) {
	    	List<MapRootContainer.MappingChange> inputChanges =
	    		point.syncConnectorPoint(resetCachedSyncState, includeDeletions);
	    	result.addAll(inputChanges);	
		}
		
		for (MapConnectorPoint point : this.getOutputConnectorPoints()) {
	    	List<MapRootContainer.MappingChange> outputChanges =
	    		point.syncConnectorPoint(resetCachedSyncState, includeDeletions);
	    	result.addAll(outputChanges);			
		}
		
		return result;
	}

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getInputConnectorPointCount
     */
    public int getInputConnectorPointCount() {
        return mInputConnectorPoints.size();
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getOutputConnectorPointCount
     */
    public int getOutputConnectorPointCount() {
        return mOutputConnectorPoints.size();
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getConnectorPointCount
     */
    public int getConnectorPointCount() {
        return mInputConnectorPoints.size() + mOutputConnectorPoints.size();
    }

    /**
     * Counts only the points whose role equals the given one.
     */
    public int getConnectorPointCount(final MapConnectorPointRole role) {
        List<MapConnectorPoint> points = getConnectorPoints(role);
        return points.size();
    }

	/**
	 * The role's direction picks the input or output list, and the result keeps only the points
	 * whose role matches.
	 */
	public List<MapConnectorPoint> getConnectorPoints(
			final MapConnectorPointRole role) {
		List<MapConnectorPoint> points = null;
		if (role.getDirection() == Direction.INPUT)
		    points = getInputConnectorPoints();
		else
		    points = getOutputConnectorPoints();

		List<MapConnectorPoint> result = new ArrayList<>();
		for (MapConnectorPoint point : points) {
		    if (point.getRole().equals(role))
		        result.add(point);
	        }
		return result;
	}

	/**
	 * Input points come first, then output points; callers that walk all points see them in this
	 * order.
	 */
	public List<MapConnectorPoint> getConnectorPoints() {
		List<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
		result.addAll(mInputConnectorPoints);
		result.addAll(mOutputConnectorPoints);
		
		return result;
	}

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#connectTo
     */
	public MapConnector connectTo(IMapComponent target, String name) throws MappingException {
		// An existing connector is reused only when the target has a single input whose role
		// allows one connector. Otherwise a further connection may be created.
		MapConnector result = getConnectorTo(target);
		if (result != null
		    && (target.getInputConnectorPointCount() == 1)
				&& (target.getInputConnectorPoint(0).getRole().getMaxConnectorCount() == 1))
		    return result;
		
		// Validate up front to avoid attempting to solve an ambiguous connection problem if it's a generally invalid
		// connection anyway. 
		this.validateProposedConnection(target, false);
		
		// Only the first output role is examined. When it allows more points than exist and every
		// current output is already connected, a path specifier for a new output point is
		// prepared.
		int outputCount = this.getOutputConnectorPointCount();

		MapConnectorPointRole outputRole = this.getComponentType().
			getConnectorPointRoles(Direction.OUTPUT).get(0);
	    MapPathSpecifier createNewCPPath = null;
		if (outputRole.getMaxConnectorCount() > outputCount) {
		    boolean allOutputsConnected = true;
		    List<MapConnectorPoint> outputs = this.getOutputConnectorPoints();
			for (MapConnectorPoint output : outputs) {
			    if (!output.isConnected()) {
			        allOutputsConnected = false;
			        break;
			    }
			}
			if (allOutputsConnected) {
			    createNewCPPath = new MapPathSpecifier(this);
			    createNewCPPath.createNewPoint();
			}
		}
		
		List<MapPathSpecifier> pathSpecList = null;		
		// The simple case is at most one output and no new point: output zero is used. Its absence
		// would already have failed in validateProposedConnection.
		if ((outputCount <= 1) && (createNewCPPath == null)) {
		    result = getOutputConnectorPoint(0).getConnectorToLeaf(target);
	    	if (result == null) {
			    // A passive source cannot choose between several target inputs, so it throws with
			    // one path specifier per target input. With a single target input it connects to
			    // that input.
			    if (this.isPassive()) {
			    	if (target.getInputConnectorPointCount() > 1) {
	    				List<MapConnectorPoint> inputs = target.getInputConnectorPoints();
	    				MapPathSpecifier pathSpec = null;
	    				pathSpecList = new ArrayList<>();
	    				for (MapConnectorPoint input: inputs){
					    	pathSpec = new MapPathSpecifier(input);
					    	pathSpecList.add(pathSpec);
					    }
	    				throw new MapConnectionException("Ambiguous connection from passive component to multi-input component.", pathSpecList);
	    			}
	    			else
	    			    result = this.connectTo(target.getInputConnectorPoint(0), name);
			    }
			    else{	
				    // A non-passive source lets the target's delegate pick the next available
				    // input; if none is offered, null is returned.
				    MapConnectorPoint nextInput = target.getNextAvailableInput(null);
				    if (nextInput != null)
				    	result =  this.connectTo(nextInput, name);    
			    }
			}
			return result;
		}

		// Reached with several outputs, or when a new output point was prepared. One specifier is
		// built per existing output point.
		pathSpecList = new ArrayList<>();
		List<MapConnectorPoint> outputPoints = getOutputConnectorPoints();
		MapPathSpecifier pathSpec = null;
		for (MapConnectorPoint outputPoint : outputPoints) {
			pathSpec = new MapPathSpecifier(outputPoint);
			pathSpecList.add(pathSpec);
		}
		
		// multi input components make each ambiguous path specifier a list of two points ... for each output
		List<MapConnectorPoint> tgtInputPoints = target.getInputConnectorPoints();
		// For a multi-input target, each output is paired with each unconnected target input. For
		// example, 2 outputs and 3 inputs with 1 already connected give 4 candidates.
		if (tgtInputPoints.size() > 1) {
		    List<MapPathSpecifier> newPathSpecList = new ArrayList<>();
		    MapPathSpecifier newPath = null;
		    for ( MapPathSpecifier pSpec : pathSpecList) {
		        for ( MapConnectorPoint tgtInputPoint : tgtInputPoints) {
		            if (tgtInputPoint.isConnected())  continue;
		        	newPath = new MapPathSpecifier(pSpec);
		            newPath.addPoint(tgtInputPoint);
		            newPathSpecList.add(newPath);
		        }
		    }
		    pathSpecList = newPathSpecList;
		}
		
		// This branch always throws; the caller is expected to pick one of the candidates and call
		// the path-based connectTo.
		throw new MapConnectionException("Ambiguous connection from multi-output component to target component.", pathSpecList);
	}

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#connectTo
     */
    public MapConnector connectTo(final IMapComponent comp, final MapPathSpecifier path, String name)
            throws MappingException {
    	// The connection is validated first; a null path falls back to the name-based overload,
    	// which validates again.
    	this.validateProposedConnection(comp, false);
    	if (path == null) {
    	    return connectTo(comp, name);
    	}
    	
        MapConnectorPoint startPoint = null;

        path.getStartComponent().getConcreteComponent();
        // A new-point specifier yields a freshly created start point; otherwise the first point on
        // the path is the start.
        if (path.isNewConnectorPointSpecifier()) {
            startPoint = path.createNewPoint();
        }
        else {
            startPoint = path.getFirstPathPoint();
        }
        
        if (startPoint == null)
            throw new MapConnectionException("Cannot find start point for connection.");
        
        // An existing connection from the start point to the target leaf is returned unchanged.
        MapConnector result = startPoint.getConnectorToLeaf(comp);
        if (result != null)
            return result;
        
        // The end point comes from the target's getNextAvailableInput rather than from the path.
        MapConnectorPoint endPoint = comp.getNextAvailableInput(null);        
        return startPoint.connectTo(endPoint);
    } 
    
	/**
	 * Three checks, stopping at the first failure: the target must have an input point, the
	 * target's owning composite delegate may reject the link, and output zero of this component
	 * must accept it. existingConnectionOK is passed through to that last check.
	 */
	protected void validateProposedConnection(IMapComponent to,	boolean existingConnectionOK)
			throws MappingException {

		if (to.getInputConnectorPointCount() == 0) {
			throw new MapConnectionException("Attempt to connect to component with no input connector points! " + getFullName() + "->" + to.getFullName());			
		}
		
		if (to.getOwningComponent() != null) 
			to.getOwningComponent().getDelegate().customValidateProposedChildConnection(this, to);
			
	    MapConnectorPoint fromPoint = getOutputConnectorPoint(0);		
	    fromPoint.validateProposedConnection(to, existingConnectionOK);
	}

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#isProposedConnectionValid
     */
	public boolean isProposedConnectionValid(final IMapComponent to, boolean existingConnectionOK) {
        // A null target is invalid; otherwise the connection is valid when no issues are
        // collected.
        if (to == null)
            return false;
        List<RootIssue> issues = getProposedConnectionIssues(to, existingConnectionOK);
        if (issues.size() == 0)
        	return true;
        else
        	return false;
	}

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getProposedConnectionIssues
     */
	public List<RootIssue> getProposedConnectionIssues(IMapComponent to, boolean existingConnectionOK) {
		// The first validation failure becomes the only issue and is logged at info level; the
		// exception is not rethrown.
		List<RootIssue> result = new ArrayList<>();
        try {
        	validateProposedConnection(to, existingConnectionOK);
        }
        catch (MappingException ex) {
     		JAVA_LOGGER.info("Proposed connection is not valid: " + ex.getMessage());
     		result.add(new RootIssue(ex));
        }

        return result;
	}

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#isProposedScopingValid
     */
	public boolean isProposedScopingValid(final IMapComponent target) {
        // A null target is invalid; otherwise scoping is valid when no issues are reported.
        if (target == null)
            return false;

        List<RootIssue> issues = getProposedScopingIssues(target);
        if (issues.size() == 0)
        	return true;
        else
        	return false;
	}

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getProposedScopingIssues
     */
    public List<RootIssue> getProposedScopingIssues(IMapComponent target) {
        // Unlike the connection check, this collects issues from every step instead of stopping at
        // the first failure.
        List<RootIssue> result = new ArrayList<>();
        
        try {
            // When the target is nested, the owning composite's delegate may handle the check on
            // its own; a true result returns its issues and skips the default checks.
            if (target.getOwningComponent() != null) {
                boolean isHandled = getOwningComponent().getDelegate().
                    customValidateProposedChildScoping(this, target, result);
                if (isHandled)
                    return result;
            }
        }
        catch (MappingException ex) {
            result.add(new RootIssue(ex));
        }

        if (target.getInputConnectorPointCount() == 0) {
            result.add(new RootIssue(RootIssue.Level.ERROR,
            		"Attempt to connect to component with no input connector points! " + getFullName() + "->" + target.getFullName()));         
        }
        
        // Any exception from output zero, including a missing output point, is turned into an
        // issue.
        try {
            getOutputConnectorPoint(0).validateProposedScoping(target);
        }
        catch (Exception ex) {
            result.add(new RootIssue(ex));
        }
        return result;
    }    

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#connectTo
     */
    public MapConnector connectTo(final IMapComponent comp)
            throws MappingException {
        // Uses the name-based overload with a null connection name.
        return connectTo(comp, null);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getNextAvailableInput
     */
    public MapConnectorPoint getNextAvailableInput(String name) throws MappingException {
        // The choice, or creation, of an input point is left to the delegate; name is passed
        // through unchanged.
        return getDelegate().getNextAvailableInput(name);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getNextAvailableOutput
     */
    public MapConnectorPoint getNextAvailableOutput(String name) throws MappingException {
        return getDelegate().getNextAvailableOutput(name);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getConnectorTo
     */
	public MapConnector getConnectorTo(final IMapComponent comp) throws MapComponentException {

        // For each output connected to the target, the target's inputs are scanned for the actual
        // connector. The first one found is returned, or null if none exists.
        for (int i = 0, outputCount = getOutputConnectorPointCount(); i < outputCount; i++) {
            MapConnectorPoint output = getOutputConnectorPoint(i);
            if (output.isConnectedTo(comp)) {
            	// we know that output is connected to comp, so we simply
            	// have to identify which input to call .getConnector on to
            	// identify which input is connected to the current output.
            	for(int j = 0, inputCount = comp.getInputConnectorPointCount();j < inputCount; j ++){
            		MapConnectorPoint input = comp.getInputConnectorPoint(j);
            		MapConnector result = output.getConnector(input);
            		if(result != null){
                        return  result;
            		}
            	}
            }
        }
        return null;
    }

	/**
	 * Returns the input point of this component through which the source attribute is in scope,
	 * connecting along a source selector path when the attribute is not yet in scope.
	 */
	protected MapConnectorPoint putSourceAttributeIntoScope(MapAttribute sourceAttribute, 
	        MapPathSpecifier path)	throws MappingException, AdapterException {
	    List<MapAttribute> inScopeAttribs = getInScopeAttributes();
		IMapComponent target = this;
		int inputCount = this.getInputConnectorPointCount();
		// With a single input the work is handed to that connector point.
		if (inputCount == 1) {
		    MapConnectorPoint targetPoint = this.getInputConnectorPoint(0);
			return targetPoint.putSourceAttributeIntoScope(sourceAttribute, path);
		}

		MapPathSpecifier fullPath = path;
		MapConnectorPoint scopingInputPoint = null;		
		// When the attribute is already in scope, the existing paths from its point to this
		// component are examined. More than one path needs a caller path that matches one of them.
		if (inScopeAttribs.contains(sourceAttribute)) {
		    List<MapPathSpecifier> allPathsFromSource = this.getAllPathsFrom(sourceAttribute.getOwningConnectorPoint(), true);
		    if (allPathsFromSource.size() > 1) {
		        fullPath = path;
		        if (path == null) 
		            throw new MapConnectionException("Ambiguous connection path, please specify a path from the source component to the target.",
		                allPathsFromSource);
		        fullPath = MapPathSpecifier.getMatchingPath(allPathsFromSource, path);
		        if (fullPath == null) 
		            throw new MapConnectionException("Incorrect or ambiguous connection path, please specify a path from the source component to the target.",
		                allPathsFromSource);
		    }
		    else if (allPathsFromSource.size() == 1) {
		        fullPath = allPathsFromSource.get(0);
		    }
		    else{
		        // An in-scope attribute with no path to this component is reported as an internal
		        // error.
		        throw new MapComponentException("Internal error.");
		    }
		    
			if (scopingInputPoint == null && fullPath != null) {  //already in scope
			    MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
		        // If the path already ends at one of this component's inputs, that input is the
		        // scoping point; otherwise the connector from the last path point to this
		        // component supplies it.
		        if (lastPathPoint.isInputPoint() && lastPathPoint.getOwningComponent().equals(this))
		            scopingInputPoint = lastPathPoint;
		        else {
		            MapConnector connector = lastPathPoint.getConnectorTo(target);
			        if (connector != null)
			            scopingInputPoint = connector.getEndPoint();
			    }
		    }
            return scopingInputPoint;
		}

		// The attribute is not in scope, so a new connection is needed. The composite owning the
		// source attribute's component is validated first.
		MapConnectorPoint sourceCP = sourceAttribute.getOwningConnectorPoint(); 
		IMapComponent compositeOwner = sourceAttribute.getOwningComponent().getOwningComponent();
		if (compositeOwner != null)
		    compositeOwner.validate();
		List<MapPathSpecifier> longestSourceSelectorPaths = MapComponentHelper.getLongestSourceSelectorPaths(sourceCP);

		/* For a multi-input projector, each longest source selector path is extended
		 * with every input point of this component that is not yet connected to a
		 * non-passive point, so that the connection reaches one of its inputs.
		 */
		if (inputCount > 1 && this.isProjector()) {
			List<MapPathSpecifier> newSourcePathList = new ArrayList<>();
			List<MapConnectorPoint> inputPoints = this.getInputConnectorPoints();
			for (MapConnectorPoint inputPoint : inputPoints) {				
				for (MapPathSpecifier sourcePath : longestSourceSelectorPaths) {
					MapPathSpecifier newPathSpec = new MapPathSpecifier(sourcePath);
					// only input points not yet connected to a non-passive point can end the path
					if (!inputPoint.isConnectedToNonPassivePoint()) {
						newPathSpec.addPoint(inputPoint);
						newSourcePathList.add(newPathSpec);
					}
				}
			}

			// if newSourcePathList is empty, all input points are already connected,
			// so a new input point has to be requested.
			if (newSourcePathList.size() == 0) {
				// When every input is taken, the delegate is asked for another input if the type
				// allows adding one. The original selector paths remain in use for the connection
				// below.
				if (!isAddInputConnectorPointAllowed())
				    throw new MapConnectionException("Cannot put source attribute in scope, the target contains no available unconnected input connector points, and a new one cannot be created.");
				this.getNextAvailableInput(null);
			}
			else if (newSourcePathList.size() > 1) {
				// Several open inputs make the connection ambiguous unless the caller gave a path;
				// with one open input the selector paths are left as they were.
				if (path == null)
					throw new MapConnectionException("Ambiguous connection path, please specify a path from the source component to the target.",
							newSourcePathList);
				path.getLastPathPoint();
				longestSourceSelectorPaths = newSourcePathList;
			}
		}

		
		// No selector path at all is reported as an internal error.
		if (longestSourceSelectorPaths.size() == 0) {
			throw new MapConnectionException("Internal error when attempting to connect attributes.");
		} 
		else if (longestSourceSelectorPaths.size() == 1) {	
		    // With exactly one path, its last output point is connected to this component, and the
		    // end of the new connector is the scoping input.
		    fullPath = longestSourceSelectorPaths.get(0);
		    MapConnectorPoint lastPathPoint = fullPath.getLastPathOutputPoint();
            MapConnector newConnector = lastPathPoint.connectTo(target, null);
			scopingInputPoint = newConnector.getEndPoint();
		}		
		else if ( longestSourceSelectorPaths.size() > 1) {
		    // Without a caller path, each selector path is paired with every input of this
		    // component, connected or not, and thrown as the candidate list.
		    if (path == null) {
		        List<MapPathSpecifier> possiblePaths = new ArrayList<>();
		        List<MapConnectorPoint> inputCPs = this.getInputConnectorPoints();
		        for (MapConnectorPoint inputCP : inputCPs) {
		            for (MapPathSpecifier selectorPath : longestSourceSelectorPaths) {
			            MapPathSpecifier possiblePath = new MapPathSpecifier(selectorPath);
			            possiblePath.addPoint(inputCP);
			            possiblePaths.add(possiblePath);
		            }
		        }
	            throw new MapConnectionException("Ambiguous connection path, please specify a path from the source component to the target.",
	                    possiblePaths);
		    }
		    // The caller's path is matched against the existing paths from the source; if none
		    // matches, the caller path is used as given. Its final input point, or input zero if
		    // it has none, is the endpoint of the new connection.
		    List<MapPathSpecifier> allPathsFromSource = this.getAllPathsFrom(sourceAttribute.getOwningConnectorPoint(), true);
	        fullPath = MapPathSpecifier.getMatchingPath(allPathsFromSource, path);
	        if (fullPath == null) fullPath = path;
	        if (fullPath == null) return null;
			MapConnectorPoint lastPathPoint = fullPath.getLastPathOutputPoint();
			MapConnectorPoint pathFinalInputPoint = fullPath.getFinalInputPoint();
			if (pathFinalInputPoint == null)
				pathFinalInputPoint = this.getInputConnectorPoint(0);
            MapConnector newConnector = lastPathPoint.connectTo(pathFinalInputPoint, null);
			scopingInputPoint = newConnector.getEndPoint();
		}
		return scopingInputPoint;
	}

	/**
	 * Same procedure as putSourceAttributeIntoScope but for a whole source component; scope is
	 * decided by the owner's list of upstream leaf sources.
	 */
	protected MapConnectorPoint putSourceComponentIntoScope(IMapComponent sourceComponent, 
	        MapPathSpecifier path)	throws MappingException, AdapterException {
	    List<IMapComponent> inScopeComponents = this.getComponentOwner().getUpstreamLeafSources(this);
		IMapComponent target = this;
		MapPathSpecifier fullPath = path;
		MapConnectorPoint scopingInputPoint = null;		
		if (inScopeComponents.contains(sourceComponent)) {
		    List<MapPathSpecifier> allPathsFromSource = this.getAllPathsFrom(sourceComponent, true);
		    if (allPathsFromSource.size() > 1) {
		        fullPath = path;
		        if (path == null) 
		            throw new MapConnectionException("Ambiguous connection path, please specify a path from the source component to the target.",
		                allPathsFromSource);
		        fullPath = MapPathSpecifier.getMatchingPath(allPathsFromSource, path);
		        if (fullPath == null) 
		            throw new MapConnectionException("Incorrect or ambiguous connection path, please specify a path from the source component to the target.",
		                allPathsFromSource);
		    }
		    else if (allPathsFromSource.size() == 1) {
		        // With a single existing path, the connector from its last point to this component
		        // gives the scoping input.
		        fullPath = allPathsFromSource.get(0);
			    MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
		        MapConnector connector = lastPathPoint.getConnectorTo(target);
		        if (connector != null)
		            scopingInputPoint = connector.getEndPoint();
			}
		    else {
		        throw new MapComponentException("Internal error.");
		    }
            return scopingInputPoint;
		}

		// Here the composite that owns this component, rather than the source, is validated before
		// connecting.
		IMapComponent compositeOwner = this.getOwningComponent();
		if (compositeOwner != null)
		    compositeOwner.validate();

		// Selector paths start from the source component itself instead of an attribute's
		// connector point.
		List<MapPathSpecifier> longestSourceSelectorPaths = MapComponentHelper.getLongestSourceSelectorPaths(sourceComponent);

		if (longestSourceSelectorPaths.size() == 0) {
			throw new MapConnectionException("Internal error when attempting to connect attributes.");
		} 
		else if (longestSourceSelectorPaths.size() == 1) {	
		    fullPath = longestSourceSelectorPaths.get(0);
		    MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
		    MapConnector newConnector = lastPathPoint.connectTo(target, null);
			scopingInputPoint = newConnector.getEndPoint();
		}
		else if ( longestSourceSelectorPaths.size() > 1) {
		    // Without a caller path, the ambiguity is reported with the bare selector paths, not
		    // paired with inputs.
		    if (path == null) {
	            throw new MapConnectionException("Ambiguous connection path, please specify a path from the source component to the target.",
	                    longestSourceSelectorPaths);
		    }
		    List<MapPathSpecifier> allPathsFromSource = this.getAllPathsFrom(sourceComponent, true);
	        fullPath = MapPathSpecifier.getMatchingPath(allPathsFromSource, path);
	        // A caller path that matches no existing path is used as given.
	        if (fullPath == null) fullPath = path;
		    MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
            MapConnector newConnector = lastPathPoint.connectTo(target, null);
			scopingInputPoint = newConnector.getEndPoint();
		}
		return scopingInputPoint;
	}
	
	public List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint sourcePoint) 
		throws MappingException {
	    return getAllPathsFrom(sourcePoint, false);
	}
	
	public List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint sourcePoint, boolean terminatePathsHere) 
		throws MappingException {
	    return getAllPathsFrom(sourcePoint, terminatePathsHere, false);
	}
	
	/**
	 * Collects paths from the source point ending at each of this component's inputs and
	 * concatenates them; the two flags are passed to each input point unchanged, and duplicates
	 * are not removed.
	 */
	public List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint sourcePoint, boolean terminatePathsHere,
	        boolean stopWhenMultiple) 
		throws MappingException {
	    List<MapPathSpecifier> result = new ArrayList<>();
	    for (MapConnectorPoint inputPoint : getInputConnectorPoints()) {
	        result.addAll(inputPoint.getAllPathsFrom(sourcePoint, terminatePathsHere, stopWhenMultiple));
	    }
	    return result;
	}
	
	public boolean isSplitPathFrom(MapAttribute attr) 
		throws MappingException {
		return isSplitPathFrom(attr.getOwningConnectorPoint());
	}
	
	public boolean isSplitPathFrom(MapConnectorPoint point) 
		throws MappingException {
		List<MapPathSpecifier> pathsFrom = getAllPathsFrom(point, true, true); //with stopWhenMultiple set to true, we know that we face a split path if more than 1 path is returned. 
		
		// Two or more paths mean the source reaches this component along separate routes.
		return pathsFrom.size() > 1;
	}

	public List<MapPathSpecifier> getAllPathsFrom(IMapComponent sourceComponent) 
		throws MappingException {
	    return getAllPathsFrom(sourceComponent, false);
	}
	
	/**
	 * Every output point of the source is combined with every input here; stopWhenMultiple is not
	 * used in this variant.
	 */
	public List<MapPathSpecifier> getAllPathsFrom(IMapComponent sourceComponent, boolean terminatePathsHere) 
		throws MappingException {
	    List<MapPathSpecifier> result = new ArrayList<>();
	    for (MapConnectorPoint inputPoint : getInputConnectorPoints()) {
	        List<MapConnectorPoint> sourceCPs = sourceComponent.getOutputConnectorPoints();
	        for (MapConnectorPoint sourcePoint : sourceCPs) {
		        result.addAll(inputPoint.getAllPathsFrom(sourcePoint, terminatePathsHere));
	        }
	    }
	    return result;
	}
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getInputAttribute
     */
    public MapAttribute findInputAttribute(String name) throws MappingException, AdapterException {
        // Requires exactly one input; zero or several inputs throw MapComponentException.
        if (this.getInputConnectorPointCount() != 1)
        	throw new MapComponentException(
        			"Component level getInputAttribute method can only be used "
        					+ "if the component only contains one input connector point.");

        MapConnectorPoint input = this.getInputConnectorPoint(0);
		return input.findAttribute(name);
    }

    public MapAttribute findOutputAttribute(String name) throws MappingException, AdapterException {
        // Several outputs throw, but no outputs returns null, which lets
        // setAttributeExpressionText fall back to input attributes.
        if (this.getOutputConnectorPointCount() > 1)
        	throw new MapComponentException(
        			"Component level getInputAttribute method can only be used "
        					+ "if the component only contains one output connector point.");
        if (this.getOutputConnectorPointCount() == 0)
        	return null;

        MapConnectorPoint output = this.getOutputConnectorPoint(0);
		return output.findAttribute(name);
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#setAttributeExpressionText
     */
    public MapExpression setAttributeExpressionText(final String name, final String exprText) throws MappingException, AdapterException {
        
    	// Output attributes are searched first, then input attributes; the input search throws
    	// unless there is exactly one input.
    	MapAttribute attr = this.findOutputAttribute(name);
        if (attr == null)
        	attr = this.findInputAttribute(name);
        // The error lists every attribute name separated by newlines, for example "ID\nNAME" for
        // attributes ID and NAME.
        if (attr == null) {
        	List<MapAttribute> availableAttributes = getAttributes();
        	String attrList = "";
        	for (MapAttribute availableAttr : availableAttributes) {
                if (attrList.length() > 0)
                	attrList += "\n";
                attrList += availableAttr.getName();
            }
            throw new MapComponentException("SetExprMapAttrNotFound", name, attrList);
        }
        attr.setExpressionText(exprText);
        return attr.getExpression();
    }
    
    /**
     * Only output attributes are searched, and the expression is tied to the given scoping input
     * point.
     */
    public void setAttributeExpressionText(final String name, final String exprText, final MapConnectorPoint scopingInputPoint) throws MappingException, AdapterException {
        
    	MapAttribute attr = this.findOutputAttribute(name);
        if (attr == null) {
        	List<MapAttribute> availableAttributes = getAttributes();
        	String attrList = "";
        	for (MapAttribute availableAttr : availableAttributes) {
                if (attrList.length() > 0)
                	attrList += "\n";
                attrList += availableAttr.getName();
            }
            throw new MapComponentException("SetExprMapAttrNotFound", name, attrList);
        }
        attr.setExpressionText(scopingInputPoint,exprText);
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#connectTo
     */
    public MapConnector connectTo(final MapConnectorPoint point) throws PropertyException, MappingException {
        // Uses an empty connection name.
        return this.connectTo(point, "");
    }

    // Component-level connectTo
    public MapConnector connectTo(MapConnectorPoint point, String connectionName)
        throws MappingException, PropertyException {
    	// Component-level connection always starts from output zero, after checking that it is the
    	// only output.
    	validateProposedConnection(point);
        return this.getOutputConnectorPoint(0).connectTo(point, connectionName);
    }
    
    public void validateProposedConnection(final MapConnectorPoint point)
    	throws MappingException {
        // Exactly one output point is required, unlike the component-target validation, which only
        // needs output zero to exist.
        if (mOutputConnectorPoints.size() != 1)
        	throw new MapComponentException(
        			"Component level connectTo method can only be used "
        					+ "if the from component only contains one output connector point.");

        getOutputConnectorPoint(0).validateProposedConnection(point);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#isProposedConnectionValid
     */
    public boolean isProposedConnectionValid(final MapConnectorPoint to) {
        // A null point is invalid; otherwise the connection is valid when validation reports no
        // issue.
        if (to == null)
            return false;
        List<RootIssue> issues = getProposedConnectionIssues(to);
        if (issues.size() == 0)
        	return true;
        else
        	return false;
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getProposedConnectionIssues
     */
    public List<RootIssue> getProposedConnectionIssues(final MapConnectorPoint to) {
    	// The validation failure becomes a single issue and is logged at info level instead of
    	// being thrown.
    	List<RootIssue> result  = new ArrayList<>();
        try {
        	validateProposedConnection(to);
        }
        catch (MappingException ex) {
     		JAVA_LOGGER.info("Proposed connection is not valid: " + ex.getMessage());
     		result.add(new RootIssue(ex));
        }

        return result;
    }

	/* (non-Javadoc)
	 * @see oracle.odi.domain.mapping.IMapComponent#getUpstreamConnectedLeafComponents
	 */
	public List<IMapComponent> getUpstreamConnectedLeafComponents()
			throws MapConnectionException {	
		// Results from each input are concatenated without removing duplicates, so a component
		// reached through two inputs appears twice.
		ArrayList<IMapComponent> result = new ArrayList<>();
        for (MapConnectorPoint point: mInputConnectorPoints)
            result.addAll(point.getUpstreamConnectedLeafComponents());
        return result;
	}

	/* (non-Javadoc)
	 * @see oracle.odi.domain.mapping.IMapComponent#getUpstreamConnectedLeafPoints
	 */
	public List<MapConnectorPoint> getUpstreamConnectedLeafPoints()
			throws MapConnectionException {	
		// Concatenates the upstream leaf points of each input in input order.
		ArrayList<MapConnectorPoint> result = new ArrayList<>();
        for (MapConnectorPoint point: mInputConnectorPoints)
            result.addAll(point.getUpstreamConnectedLeafPoints());
        return result;
	}

	/* (non-Javadoc)
	 * @see oracle.odi.domain.mapping.IMapComponent#getUpstreamConnectedPoints
	 */
	public List<MapConnectorPoint> getUpstreamConnectedPoints()
			throws MapConnectionException {	
		ArrayList<MapConnectorPoint> result = new ArrayList<>();
        for (MapConnectorPoint point: mInputConnectorPoints)
            result.addAll(point.getUpstreamConnectedLeafPoints());
        return result;
	}

	/* (non-Javadoc)
	 * @see oracle.odi.domain.mapping.IMapComponent#getDownstreamConnectedPoints
	 */
	public List<MapConnectorPoint> getDownstreamConnectedPoints()
			throws MapConnectionException {	
		// Concatenates the downstream leaf points of each output in output order.
		ArrayList<MapConnectorPoint> result = new ArrayList<>();
        for (MapConnectorPoint point: mOutputConnectorPoints)
            result.addAll(point.getDownstreamConnectedLeafPoints());
        return result;
	}	

	/* (non-Javadoc)
	 * @see oracle.odi.domain.mapping.IMapComponent#getDownstreamConnectedLeafComponents
	 */
	public List<IMapComponent> getDownstreamConnectedLeafComponents()
			throws MapConnectionException {	
		// Concatenates per output; duplicates are kept.
		ArrayList<IMapComponent> result = new ArrayList<>();
        for (MapConnectorPoint point: mOutputConnectorPoints)
            result.addAll(point.getDownstreamConnectedLeafComponents());
        return result;
	}	

	/**
	 * Scope flows downstream through non-projectors and ends at each projector. For this → filter
	 * → target, where target is a projector, the result is [filter, target].
	 */
	public List<IMapComponent> getDownstreamInScopeLeafComponents()
			throws MapConnectionException {	
		ArrayList<IMapComponent> result = new ArrayList<>();
		internalGetDownstreamInScopeLeafComponents(result);
        return result;
	}	
	
	private void internalGetDownstreamInScopeLeafComponents(List<IMapComponent> result) 
	        throws MapConnectionException {
		List<IMapComponent> dsComps = getDownstreamConnectedLeafComponents();

		for (IMapComponent dsComp : dsComps) {
            // The result list removes duplicates, but a component reached more than once is still
            // walked again from each occurrence.
            if (! result.contains(dsComp))
                result.add(dsComp);
            if (! dsComp.isProjector())
			    ((MapComponent)dsComp).internalGetDownstreamInScopeLeafComponents(result);
		}
	}

	/**
	 * Gathers all expressions from every downstream component in scope; these are the expressions
	 * a change here may affect.
	 */
	public List<MapExpression> getDownstreamInScopeExpressions() 
	        throws MappingException, AdapterException {
		List<IMapComponent> downstreamComps = getDownstreamInScopeLeafComponents();
		List<MapExpression> result = new ArrayList<>();
		for (IMapComponent dsComp : downstreamComps) {
			result.addAll(((MapComponent)dsComp).getAllExpressions());
		}
		return result;
	}
	
	/**
	 * Events are handled synchronously on the calling thread.
	 */
	private void postMapChangeEvent(MapChangeEvent event) {
		handleMapChangeEvent(event);		
	}

	/**
	 * Expressions collected for notification. It is an instance field so that a connector DELETE
	 * can collect the list at the BEFORE event and notify it at the AFTER event, once the
	 * connector is gone.
	 */
	private List<MapExpression> mExpressionsToNotify = null;

	/**
	 * Handling order: the enabled check, the delegate, the owner (unless it is the event object
	 * itself), the root container, and finally the affected expressions. Failures are printed and
	 * swallowed, so a caller never sees them.
	 */
	public void handleMapChangeEvent(MapChangeEvent event) {
		if (!isMapChangeEventHandlingEnabled())
			return;
		
		try {
			MapComponentDelegate delegate = getDelegate();
			if (delegate != null) {
				delegate.handleMapChangeEvent(event);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();		
		}

		try {
			IMapComponentOwner owner = this.getPersistentComponentOwner();
			// The owner is skipped when it is the object of the event, so the event does not
			// bounce back to its source.
			if (! owner.equals(event.getObject()))
				((MapComponentOwner)owner).handleChildMapChangeEvent(event);
		}
		catch(Exception e) {
			//do nothing
		}
		
		MapRootContainer rootContainer = getRootContainer();
		if (rootContainer != null) {
			rootContainer.handleMapChangeEvent(event);
		}

		try {
			// attributes/properties send their own event to the component
			// so there is no need to notify expressions as well.  This instance
			// of handleMapChangeEvent is handling the broadcast.
			if ( (event.getObject() != null && 
					event.getObject() instanceof MapExpression) ||
					event.getObject() instanceof Property)
				return;
			// Attribute events other than CREATE stop here.
			if (event.getObject() != null &&
				event.getObject() instanceof MapAttribute &&
				!(event.getType() == EventType.CREATE)){
				return;
			}
			
			// For a connector deletion, expressions are collected before the
			// deletion and notified after it.
			boolean collectDownstreamExpressions = true;
			boolean notifyDownstreamExpressions = true;
			// A connector DELETE is split in two: BEFORE only collects, AFTER only notifies the
			// list kept from BEFORE. All other events do both in one call.
			if (event.getType() == EventType.DELETE && event.getObject() instanceof MapConnector){
				if (event.getTime() == EventTime.BEFORE)
					notifyDownstreamExpressions = false;
				else if (event.getTime() == EventTime.AFTER)
					collectDownstreamExpressions = false;
			}
			
			boolean addComponentExpressions = false;
			boolean addDownstreamExpressions = true;
			// Connector events also include this component's own expressions, limited to the input
			// point the connector ends on.
			if (event.getObject() instanceof MapConnector) {
				addComponentExpressions = true;
				// The scoping input point should not notify downstream, so that
				// expressions are not parsed twice.
				MapConnector connector = (MapConnector)event.getObject();
				MapConnectorPoint cp = connector.getEndPoint();
				if (this.equals(cp.getOwningComponent()) && 
						cp.isInputPoint() && 
						cp.getOwningComponent().isProjector()) {
						addDownstreamExpressions = false;
				}
			}
			
			if (collectDownstreamExpressions) {
			
			// The previous list is discarded before a new collection starts.
			mExpressionsToNotify = null;
			
			MapConnectorPoint scopingInputPoint = null;
			// The scoping input is known only when the connector ends at this component, or when
			// the event object is one of its input points. Otherwise it stays null, and
			// getAllExpressions includes every expression.
			if (event.getObject() instanceof MapConnector) {
				MapConnector connector = (MapConnector)event.getObject();
				MapConnectorPoint endPoint = connector.getEndPoint();
				if (endPoint.getOwningComponent().equals(this))
					scopingInputPoint = endPoint;
			}
			else if (event.getObject() instanceof MapConnectorPoint) {
				MapConnectorPoint point = (MapConnectorPoint) event.getObject();
				if (point.isInputPoint() && point.getOwningComponent().equals(this))
					scopingInputPoint = point;				
			}
			
			// An UPDATE to a composite itself is passed to each child. The composite's own
			// expressions are then notified directly, and the method returns without the
			// downstream collection or the notify loop below.
			if (this.isCompositeComponent() && 
					event.getType() == EventType.UPDATE &&
					event.getObject().equals(this)) {
				List<IMapComponent> comps = getComponents();
				for (IMapComponent comp: comps) {
					comp.getPersistentComponent().handleMapChangeEvent(event);
				}
	        	mExpressionsToNotify = new ArrayList<>();
	                for (MapExpression compExpr : getAllExpressions()) {
	                	if (! mExpressionsToNotify.contains(compExpr))
	                		mExpressionsToNotify.add(compExpr);
	                }
	                for (MapExpression compExpr : mExpressionsToNotify)
	                	compExpr.handleMapChangeEvent(event);
				return;
			}
			
            // A projector receiving the connection on its own input skips downstream expressions
            // and starts from an empty list.
            if (addDownstreamExpressions) {
				mExpressionsToNotify = this.getDownstreamInScopeExpressions();
            }
            else
            	mExpressionsToNotify = new ArrayList<>();
            if (addComponentExpressions) {
            	mExpressionsToNotify.addAll(getAllExpressions(scopingInputPoint));
            }
            // Global expressions of the root container are always added when it exists.
            if (getRootComponentOwner() != null) {
            	mExpressionsToNotify.addAll(getRootComponentOwner().getAllGlobalExpressions());
            }
            // add the expressions of each enclosing component, stopping at the
            // owner that is the object of the event.
            MapComponent comp = this;
			// The walk climbs through enclosing components and stops at the root container, at a
			// null owner, or at the owner that is the event object, adding each component's
			// expressions once.
			while (true) {
				MapComponentOwner owner = comp.getPersistentComponentOwner();
				if (owner == null || !owner.isComponent() || owner.equals(event.getObject()))
					break;
				comp = ((IMapComponent)owner).getPersistentComponent();
                for (MapExpression compExpr : comp.getAllExpressions()) {
                	if (! mExpressionsToNotify.contains(compExpr))
                		mExpressionsToNotify.add(compExpr);
                }
			}
			}

            // Expressions owned by components marked for deletion are skipped. With the
            // REMOVE_REFERENCING_EXPRESSIONS info text, expressions that have an owning attribute
            // are removed from it instead of being notified.
            if (notifyDownstreamExpressions) {
                for (MapExpression dsExpr : mExpressionsToNotify) {
                	if ((dsExpr.getOwningComponent() != null) &&
                			dsExpr.getOwningComponent().getPersistentComponent().isToBeDeleted())
                		continue;
                	// referencing expressions are removed instead of notified when requested by the event
        			if (event.hasInfoText("REMOVE_REFERENCING_EXPRESSIONS") && dsExpr.getOwningAttribute() != null) {
        				dsExpr.getOwningAttribute().removeExpression(dsExpr);
        				continue;
        			}
        			dsExpr.handleMapChangeEvent(event);
                }
            }
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the first upstream leaf component with the given name that has child components, or
	 * null if none matches.
	 */
	public IMapComponent getUpstreamComponentOwner(String componentName) 
			throws MapConnectionException {
		List<IMapComponent> upstreamComps = getUpstreamConnectedLeafComponents();
		for (IMapComponent comp : upstreamComps) {
			if (componentName.equals(comp.getName())
					&& comp.getComponentCount() > 0)
				return comp;
		}
		
		return null;
	}

	/**
	 * Returns the first input whose upstream leaf components include the source, so input order
	 * decides when several qualify.
	 */
	public MapConnectorPoint getScopingInputPointForSource(IMapComponent source) 
		    throws MapConnectionException {
	    for (MapConnectorPoint point : mInputConnectorPoints) {
	        List<MapComponent> upstreamComps = point.getUpstreamConnectedLeafComponents();
	        if (upstreamComps.contains(source)) {
	            return point;
	        }
	    }
	    return null;
	}
	
    /**
     * Returns the first output connected to the given leaf component, or null.
     */
    public MapConnectorPoint getConnectorPointToLeaf(IMapComponent toComponent) throws MapConnectionException {
        List<MapConnectorPoint> outputPoints = getOutputConnectorPoints();
        for (MapConnectorPoint point : outputPoints) {
            if (point.isConnectedToLeaf(toComponent))
                return point;
        }
        return null;
    }

	// returns a projecting component found by traversing the graph to the source of the upstream
	// input chain.  The only exception is a multi-input selector component, at which point the
	// traversal stops and this component is returned.
	public IMapComponent getProjectorOrMultiInputSource() throws MapComponentException {
		// The component returns itself as its delegate when it is a projector or a multi-input
		// selector; otherwise only input zero is followed, and with no inputs the result is null.
		if (this.isProjector() || this.isMultiInputSelector()) {
			return this.getDelegate();
		}
		if (mInputConnectorPoints.size() == 0) return null;
		MapConnectorPoint point = mInputConnectorPoints.get(0);
		if (point == null) return null;
		return point.getProjectorOrMultiInputSource();
	}
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#isHidden
     */
    public boolean isHidden() {
        return mIsHidden;
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#setIsHidden
     */
    public void setIsHidden(boolean value) {
        mIsHidden = value;
    }
    
	/**
	 * The reference is built by the map root container from the model object and its first-class
	 * object, then stored through the root container under the name "mBoundObject".
	 */
	public void setBoundObject(final IModelObject boundObject, IModelObject fcoObject) throws AdapterException, MapComponentException {
		this.getRootContainer().setReferenceValue(this, "mBoundObject", this.getMapRootContainer().getReference(boundObject, fcoObject));
    }

	/**
	 * Stores a prebuilt reference through the root container under the same name as
	 * setBoundObject.
	 */
	public void internalSetBoundObjectReference(MapReference boundObjectRef) {
		this.getRootContainer().setReferenceValue(this, "mBoundObject", boundObjectRef);
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getBoundObject
     */
    public IModelObject getBoundObject()
    		throws MapComponentException, AdapterException {
    	// A referenced shortcut takes precedence over the object behind it; an unbound component
    	// gives null.
    	MapReference boundObjRef = this.getBoundObjectReference();
    	if (boundObjRef != null) {
    		if (boundObjRef.getReferencedShortcutObject() != null)
	        	return boundObjRef.getReferencedShortcutObject();
    		return boundObjRef.getReferencedObject();
    	}
        return null;
    }
    
    protected MapReference getBoundObjectReference() {
    	return (MapReference)this.getValueHolderValue(mBoundObject);
    }
    
    /**
     * Walks from the bound object to its location, logical schema and technology through the
     * adapter; a null at any step gives null.
     */
    public ITechnology getBoundTechnology() throws MapComponentException, AdapterException {
        IModelObject boundObj = getBoundObject();
        AdapterBase adapter = this.getAdapter();
        if (adapter != null) {
            ILocation loc = adapter.getLocationAdapter(boundObj, null);
            if (loc != null) {
                ILogicalSchema logSchema = loc.getLogicalSchema();
                if (logSchema != null)
                    return logSchema.getTechnology();
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#isBound
     */
    public boolean isBound() {
        // Bound means a reference is present, even if that reference no longer resolves;
        // syncComponent treats that case as a deleted object.
        return getBoundObjectReference() != null;
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getBoundObjectName
     */
    public String getBoundObjectName()
    		throws MapComponentException, AdapterException {
        return getDelegate().getBoundObjectName();
    }

    /**
     * Returns the name held by the reference, or an empty string when unbound.
     */
    public String getBoundObjectFullName()
			throws MapComponentException, AdapterException {
		if (this.getBoundObjectReference() != null)
			return this.getBoundObjectReference().getReferencedObjectName();
		return "";
	}
    
    /**
     * Returns an empty string unless the reference points at a shortcut.
     */
    public String getBoundShortcutFullName()
			throws MapComponentException, AdapterException {
    	MapReference boundObjRef = this.getBoundObjectReference(); 
		if (boundObjRef != null && boundObjRef.getReferencedShortcutObject() != null) 
			return boundObjRef.getReferencedShortcutObject().getQualifiedName();
		return "";
	}
    
    public IModelObject getBoundShortcut() throws AdapterException {
    	MapReference boundObjRef = this.getBoundObjectReference();
    	if (boundObjRef != null)
    		return boundObjRef.getReferencedShortcutObject();
    	return null;
    }

    public void bindTo(IModelObject boundObject) throws MappingException, AdapterException {
    	bindTo(boundObject, false);
    }
    
    /**
     * The first-class object is looked up through the adapter before binding.
     */
    public void bindTo(IModelObject boundObject, boolean enableAutoJoin) throws MappingException, AdapterException {
    	bindTo(boundObject, getAdapter().getFCOObject(boundObject), enableAutoJoin);
    }

    /**
     * Rebinding to a different object, or rebinding after the old object was deleted, marks the
     * component MODEL_OBJECT_UPDATED. The reference is then stored, and a sync without reset lets
     * a derived name follow the new object.
     */
    public void bindTo(IModelObject boundObject, IModelObject fcoObject, boolean enableAutoJoin)
            throws MappingException, AdapterException  {
		IModelObject oldBoundObject = getBoundObject();
		if (oldBoundObject  != null && ! oldBoundObject.equals(boundObject))
			this.setCachedSyncState(SyncState.MODEL_OBJECT_UPDATED);
		if (this.getCachedSyncState().equals(SyncState.MODEL_OBJECT_DELETED))
			this.setCachedSyncState(SyncState.MODEL_OBJECT_UPDATED);
        setBoundObject(boundObject, fcoObject);
        syncComponent(false, false);
    }
    
	protected void setDelegate(MapComponentDelegate delegate) {
		mDelegate = delegate;
	}
	
    /**
     * Creates the delegate on first use from the component type and caches it. A
     * MapComponentException from the type lookup is rethrown as is; any other MappingException is
     * wrapped.
     */
    public MapComponentDelegate getDelegate() throws MapComponentException {
    	if (mDelegate == null) {
    		MapComponentType compType = null;
    		try {
    			compType = getComponentType();
    		}
    		catch(MapComponentException ex) {
    			throw ex;
    		}
    		catch(MappingException ex) {
    			throw new MapComponentException("Cannot get component type", ex);
    		}
    		mDelegate = compType.createDelegate(this);
    	}
    	return mDelegate;
    }

    /**
     * Returns the field without creating a delegate, so the result may be null.
     */
    protected MapComponentDelegate internalGetDelegate() {
    	return mDelegate;
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getTypeName
     */
    public String getTypeName()  {
        return mComponentTypeName;
    }

    /**
     * Looks up the type with the registry of this component's adapter; an unknown name throws
     * instead of leaving the holder empty.
     */
    protected void setTypeInstance(final String typeName)
            throws MappingException, AdapterException {
        MapComponentType typeInstance = MapComponentRegistry.getInstance(getAdapter()).getTypeInstance(typeName);
        if (typeInstance == null) {
            throw new MapComponentException("Interface type component registry: no type found with name: " + typeName);
        }
        mComponentType.setValue(typeInstance);
    }
    
    /**
     * After loading, the holder can be empty, so the type is resolved again from the stored name;
     * an AdapterException from the lookup is wrapped in a MappingException.
     */
    public MapComponentType getComponentType() throws MappingException {
    	MapComponentType mapCompType = (MapComponentType) this.getValueHolderValue(mComponentType);
    	if (mapCompType != null)
    		return mapCompType;
    	try {
			setTypeInstance(getTypeName());
		} catch (AdapterException ex) {
			throw new MappingException("Cannot set type instance for component.", ex);
		}
    	return (MapComponentType) this.getValueHolderValue(mComponentType);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getComponentTypeName
     */
    public String getComponentTypeName()  {
    	// Returns an empty string and logs a warning when the type cannot be resolved.
    	try {
    		MapComponentType type = getComponentType();
    		if (type == null)
    			return "";
    		return type.getName();
    	}
    	catch(Exception ex) {
     		JAVA_LOGGER.warning("Cannot get component type for component: " + this.getFullName());   		
     		return "";
     	}
    }

	/**
	 * Reports false if the delegate cannot be obtained or throws.
	 */
	public boolean isAddOutputConnectorPointAllowed() {
		try {
		    return getDelegate().isAddOutputConnectorPointAllowed();		    
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
    /**
     * Reports false if the delegate cannot be obtained or throws.
     */
    public boolean isAddInputConnectorPointAllowed() {
		try {
		    return getDelegate().isAddInputConnectorPointAllowed();		    
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

   /**
    * Checks that the role is an input role and that the delegate allows another point with it,
    * then hands the new point to the delegate for type-specific setup.
    */
   public MapConnectorPoint createInputConnectorPoint(MapConnectorPointRole role, String name) throws MappingException {
	   if(role.getDirection() != Direction.INPUT) throw new MapComponentException("Attempt to create input connector point with a non-input role.");
	   if(! getDelegate().isAddConnectorPointAllowed(role)) throw new MapComponentException("The component type does not allow any more input connector points with role: " + role.getName());

	   MapConnectorPoint result = null;
		result = (MapConnectorPoint)new InputConnectorPoint(this, role, name);
		getDelegate().initializeConnectorPoint(result);
		return result;
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#createInputConnectorPoint
     */
    public MapConnectorPoint createInputConnectorPoint(String name) throws MappingException {
        // Uses the type's default input role.
        return createInputConnectorPoint(getComponentType().getDefaultConnectorPointRole(Direction.INPUT), name);
    }
    
    /**
     * Adding a point that is already present is ignored.
     */
    protected void addInputConnectorPoint(InputConnectorPoint point) {
    	if (mInputConnectorPoints.contains(point))
    		return;
    		
    	mInputConnectorPoints.add(point);
    }

	/* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#createOutputConnectorPoint
     */
    public MapConnectorPoint createOutputConnectorPoint() throws MappingException {
        // The default output point takes the component's name.
        return createOutputConnectorPoint(getName());
    }

    /**
     * Same checks as the input variant, but the role must be an output role.
     */
    public MapConnectorPoint createOutputConnectorPoint(MapConnectorPointRole role, String name) throws MappingException {
	    if(role.getDirection() != Direction.OUTPUT) 
	    	throw new MapComponentException("Attempt to create output connector point with a non-output role.");
	    if(! getDelegate().isAddConnectorPointAllowed(role)) 
	    	throw new MapComponentException("The component type does not allow any more output connector points with role: " + role.getName());

	    MapConnectorPoint result = null;
		result = new OutputConnectorPoint(this, role, name);
		getDelegate().initializeConnectorPoint(result);
		return result;
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#createOutputConnectorPoint
     */
    public MapConnectorPoint createOutputConnectorPoint(String name) throws MappingException {
        return createOutputConnectorPoint(getComponentType().getDefaultConnectorPointRole(Direction.OUTPUT), name);
    }
    
    /**
     * When the output count reaches exactly two, the attribute cross maps on every point are
     * reset; removeOutputConnectorPoint does the same when the count drops back to one.
     */
    protected void addOutputConnectorPoint(OutputConnectorPoint point) {
    	if (mOutputConnectorPoints.contains(point))
    		return;
    		
    	mOutputConnectorPoints.add(point);
		if(getOutputConnectorPointCount() == 2)
			for ( MapConnectorPoint cp: getConnectorPoints())
				cp.resetAttributeXMap();
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#createExpressionAttribute
     */
    public MapAttribute createExpressionAttribute(final String name, final String expressionText, final IDataType dataType) throws MappingException, AdapterException {
		// Requires exactly one output, which receives the new attribute.
		if (this.getOutputConnectorPointCount() != 1)
			throw new MapComponentException(
					"Attempt to add an expression attribute to a component with " + 
						"greater than one output connector point, or no output connector point:" + this.getFullName());
		
        MapConnectorPoint cp = this.getOutputConnectorPoint(0);
        return cp.createExpressionAttribute(name, expressionText, dataType);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#createExpressionAttribute
     */
    public MapAttribute createExpressionAttribute(final String name, final IDataType dataType) throws MappingException, AdapterException {
        // Creates the attribute with null expression text.
        return createExpressionAttribute(name, null, dataType);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#isOfType
     */
    public boolean isOfType(final String typeName)  {
        // Compares the stored type name exactly, including case.
        return getTypeName().equals(typeName);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#removeInputConnectorPoint
     */
    public void removeInputConnectorPoint(MapConnectorPoint point) throws MapComponentException {
    	removeInputConnectorPoint(point, false);
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#removeInputConnectorPoint
     */
    public void removeInputConnectorPoint(MapConnectorPoint point, boolean removeReferencingExpressions) throws MapComponentException {
        try {
			// Unless the component is being deleted, removal may not leave fewer inputs than the
			// type's default count. With a default of 1 and one input, 0 < 1 throws
			// MinConnectorPointError. Lookup failures keep only their message.
			if (!isToBeDeleted() && (this.getInputConnectorPoints().size() -1 < this.getComponentType().getDefaultConnectorPointCount(Direction.INPUT)))
				throw new MapComponentException("MapComponent.MinConnectorPointError", "input", this.getName());
		}catch(MappingException e) {
			throw new MapComponentException(e.getMessage());
		}
        JAVA_LOGGER.fine("Deleting input CP: " + point.toString());
        ((MapRootContainer)getMapRootContainer()).initializeExpressionReferences(false);
        point.removeAllConnections();
        point.removeAllAttributes();

        mInputConnectorPoints.remove(point);
        this.getMapRootContainer().deleteReferencesTo(point);
		postMapChangeEvent(new MapChangeEvent(EventType.DELETE, point));
		// The owner is cleared only after the event, so handlers can still see the point as
		// belonging to this component.
		point.setOwner(null);
    }

    public void removeOutputConnectorPoint(MapConnectorPoint point) throws MapComponentException {
    	removeOutputConnectorPoint(point, false);
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#removeOutputConnectorPoint
     */
    public void removeOutputConnectorPoint(MapConnectorPoint point, boolean removeReferencingExpressions) throws MapComponentException {
    	try {
			// Same minimum-count rule as for inputs, applied to output points.
			if (!isToBeDeleted() && (this.getOutputConnectorPoints().size() -1 < this.getComponentType().getDefaultConnectorPointCount(Direction.OUTPUT)))
				throw new MapComponentException("MapComponent.MinConnectorPointError", "output", this.getName());
		}catch(MappingException e) {
			throw new MapComponentException(e.getMessage());
		}
        JAVA_LOGGER.fine("Deleting output CP: " + point.toString());
        ((MapRootContainer)getMapRootContainer()).initializeExpressionReferences(false);
        // The output variant passes the referencing-expression flag on to connection and attribute
        // removal.
        point.removeAllConnections(removeReferencingExpressions);
        point.removeAllAttributes(removeReferencingExpressions);
        mOutputConnectorPoints.remove(point);
        this.getMapRootContainer().deleteReferencesTo(point);
		postMapChangeEvent(new MapChangeEvent(EventType.DELETE, point));
		point.setOwner(null);
		// Dropping back to a single output resets the attribute cross maps, mirroring
		// addOutputConnectorPoint.
		if(getOutputConnectorPointCount() == 1)
			for ( MapConnectorPoint cp: getConnectorPoints())
				cp.resetAttributeXMap();
    }

    public void removeAllConnectionsAndReroute() throws MappingException {
    	removeAllConnectionsAndReroute(false);
    }
    
    public void removeAllConnectionsAndReroute(boolean removeReferencingExpressions) throws MappingException {
        // If rerouting is impossible, the public removal runs; after a successful reroute, the
        // internal removal clears this component's own points.
        boolean isRerouted = this.rerouteConnections();
        if (! isRerouted) {
            this.removeAllConnections(removeReferencingExpressions);
            return;
        }
         
        List<MapConnectorPoint> inputConnectorPoints = this.getInputConnectorPoints();
        for (MapConnectorPoint point : inputConnectorPoints) {
            point.internalRemoveAllConnections(removeReferencingExpressions);
        }
        List<MapConnectorPoint> outputConnectorPoints = this.getOutputConnectorPoints();
        for (MapConnectorPoint point : outputConnectorPoints) {
            point.internalRemoveAllConnections(removeReferencingExpressions);
        }
    }

	/* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#reorderInputConnectorPoint
     */
	public void reorderInputConnectorPoint(MapConnectorPoint point, int newIndex) throws MapComponentException {
	  	// A null point is ignored; a point not owned here, or an index at or above the input
	  	// count, raises MapComponentException.
	  	if(point == null)
	  	    return;

        if (! mInputConnectorPoints.contains(point))
            throw new MapComponentException("Connector point is not contained by this component: " + point.getFullName());
            
        int pointCount = mInputConnectorPoints.size();
        if (newIndex >= pointCount)
            throw new MapComponentException("Connector point index: " + newIndex + " out of range.  Must be in range 0 - " + (pointCount - 1) + ".");
	}
    
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#reorderOutputConnectorPoint
     */
	public void reorderOutputConnectorPoint(MapConnectorPoint point, int newIndex) throws MapComponentException {
	  	// Same checks as for inputs, applied to the output list.
	  	if(point == null)
	  	    return;
        if (! mOutputConnectorPoints.contains(point))
            throw new MapComponentException("Connector point is not contained by this component: " + point.getFullName());
            
        int pointCount = mOutputConnectorPoints.size();
        if (newIndex >= pointCount)
            throw new MapComponentException("Connector point index: " + newIndex + " out of range.  Must be in range 0 - " + (pointCount - 1) + ".");
	}	

	public void removeAllConnections()  throws MapComponentException {
	    removeAllConnections(false);
	}
	
    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#removeAllConnections
     */
	public void removeAllConnections(boolean removeReferencingExpressions)
			throws MapComponentException {
		// Inputs are cleared before outputs; the flag decides whether referencing expressions are
		// removed too.
		List<MapConnectorPoint> inputConnectorPoints = this.getInputConnectorPoints();
		for (MapConnectorPoint point : inputConnectorPoints) {
		    point.removeAllConnections(removeReferencingExpressions);
		}
		List<MapConnectorPoint> outputConnectorPoints = this
				.getOutputConnectorPoints();
		for (MapConnectorPoint point : outputConnectorPoints) {
		    point.removeAllConnections(removeReferencingExpressions);
		}
	}

	/* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#removeAllInputConnections
     */
	public void removeAllInputConnections()
			throws MapComponentException {
		// Clears only input connections, using the point's default removal.
		List<MapConnectorPoint> inputConnectorPoints = this.getInputConnectorPoints();
		for (MapConnectorPoint point : inputConnectorPoints) {
		    point.removeAllConnections();
		}
	}

	/**
	 * Internal counterpart of removeAllConnections, calling internalRemoveAllConnections on each
	 * point.
	 */
	protected void internalRemoveAllConnections(boolean removeReferencingExpressions)
			throws MapComponentException {
		List<MapConnectorPoint> inputConnectorPoints = this.getInputConnectorPoints();
		for (MapConnectorPoint point : inputConnectorPoints) {
		    point.internalRemoveAllConnections(removeReferencingExpressions);
		}
		List<MapConnectorPoint> outputConnectorPoints = this
				.getOutputConnectorPoints();
		for (MapConnectorPoint point : outputConnectorPoints) {
		    point.internalRemoveAllConnections(removeReferencingExpressions);
		}
	}
	
	protected void internalRemoveAllInputConnections(boolean removeReferencingExpressions)
			throws MapComponentException {
		List<MapConnectorPoint> inputConnectorPoints = this.getInputConnectorPoints();
		for (MapConnectorPoint point : inputConnectorPoints) {
		    point.internalRemoveAllConnections(removeReferencingExpressions);
		}
	}

	protected void internalRemoveAllOutputConnections(boolean removeReferencingExpressions)
			throws MapComponentException {
		List<MapConnectorPoint> outputConnectorPoints = this
				.getOutputConnectorPoints();
		for (MapConnectorPoint point : outputConnectorPoints) {
		    point.internalRemoveAllConnections(removeReferencingExpressions);
		}
	}	

	/**
	 * Re-establishes connectivity excluding this component by connecting every
	 * upstream point to every downstream point.  Returns false if this component
	 * cannot be rerouted or a proposed connection is not valid.
	 * @return true if the connections were rerouted
	 * @throws MappingException 
	 */
	public boolean rerouteConnections() throws MappingException {
		// projectors are never rerouted
		if (this.isProjector()) return false;
		
		// only a component with exactly one input and one output point can be rerouted
		if (getInputConnectorPointCount() != 1 || getOutputConnectorPointCount() != 1) return false;

		// Works with the upstream points feeding the single input and the downstream points fed by
		// the single output.
		List<MapConnectorPoint> upstreamConnectedPoints = this.getInputConnectorPoint(0).getUpstreamConnectedPoints();
		List<MapConnectorPoint> downstreamConnectedPoints = this.getOutputConnectorPoint(0).getDownstreamConnectedPoints();
		
		// Every downstream input is paired with every upstream output. The first invalid pairing
		// returns false, leaving any reconnections already made in place.
		for (MapConnectorPoint inputPoint : downstreamConnectedPoints) {
			for (MapConnectorPoint outputPoint: upstreamConnectedPoints) {
		    	inputPoint.removeAllConnections();
	            if (! outputPoint.isProposedConnectionValid(inputPoint))
	                return false;
	            outputPoint.connectTo(inputPoint);
			}
		}
		return true;
	}

	/* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getInputConnectorPoint
     */
    public MapConnectorPoint getInputConnectorPoint(int index) throws MapComponentException {
        // An index outside 0 to count-1 throws MapComponentException rather than an index
        // exception.
        int inputCount = mInputConnectorPoints.size();
        if ((index >= 0) && (index < inputCount)) {
            return mInputConnectorPoints.get(index);
        }
        throw new MapComponentException("Connector point index out of range: " + index);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getOutputConnectorPoint
     */
    public MapConnectorPoint getOutputConnectorPoint(int index) throws MapComponentException {
        // Same bounds check as for inputs, applied to the output list.
        int inputCount = mOutputConnectorPoints.size();
        if ((index >= 0) && (index < inputCount)) {
            return mOutputConnectorPoints.get(index);
        }
        throw new MapComponentException("Connector point index out of range: " + index);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getOutputConnectorPoint
     */
    public MapConnectorPoint getOutputConnectorPoint(String name) throws MapComponentException {

    	// A null or empty name is rejected; a name with no matching output returns null.
    	if (SnpsStringTools.isEmpty(name))
    		throw new MapComponentException("Connector point name is null or empty.");
        
        for (MapConnectorPoint connectorPoint : mOutputConnectorPoints) 
        	if (connectorPoint.getName().equals(name))
                return connectorPoint;
        
        return null;
    }

    /**
     * Requires exactly one input point.
     */
    public MapConnectorPoint getInputPoint() throws MapComponentException {
        if (getInputConnectorPointCount() != 1)
            throw new MapComponentException("Method getInputPoint can only be used if only one input connector point exists.  " +
            		"Component: " + this.getFullName());
        return getInputConnectorPoint(0);
    }

	/**
	 * Collects the attributes of every input, in input order.
	 */
	public List<MapAttribute> getInputAttributes()
			throws AdapterException, MappingException {
		List<MapConnectorPoint> inputPoints = this.getInputConnectorPoints();
		List<MapAttribute> result = new ArrayList<>();
		for (MapConnectorPoint inputPoint : inputPoints) {
		    result.addAll(inputPoint.getAttributes());
		}
		return result;
	}	
    
    /**
     * Requires exactly one output point.
     */
    public MapConnectorPoint getOutputPoint() throws MapComponentException {
        if (getOutputConnectorPointCount() != 1)
            throw new MapComponentException("Method getOutputPoint can only be used if only one output connector point exists.  " +
            		"Component: " + this.getFullName());
        return getOutputConnectorPoint(0);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#getComponentCategory
     */
	public ComponentCategory getComponentCategory() {
		// Returns null if the type cannot be resolved, which makes isProjector, isSelector and
		// isDecorator report false.
		try {
			return getComponentType().getComponentCategory();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#invalidateExpressions(boolean)
     */
	public void invalidateExpressions(boolean forceParse) {
        // The in-scope cache is cleared first. The delegate hook runs next, then each expression
        // is invalidated and optionally reparsed, and errors are printed rather than thrown.
        mUpstreamAttributeMap.clear();
		try {
			if (getDelegate() != null)
				getDelegate().customInvalidateExpressions(forceParse);
			List<MapExpression> allExprs = getAllExpressions();
			for (MapExpression expr : allExprs) {
				expr.invalidateExpression();
				if (forceParse)
					expr.parseExpression();

			}
		}
		catch(Exception ex) {
			ex.printStackTrace();			
		}
		return;
	}

	public List<MapExpression> getAllExpressions() throws MappingException, AdapterException {
		return getAllExpressions(null);
	}
	
	/**
	 * With a scoping input, attributes on other input points are skipped, as are expressions tied
	 * to a different scoping point; expressions with no scoping point are kept. Persistent
	 * expression-type properties of the component and its points are then added.
	 */
	public List<MapExpression> getAllExpressions(MapConnectorPoint scopingInputPoint) throws MappingException, AdapterException {
		List<MapExpression> result = new ArrayList<>();
		List<MapAttribute> attrs = internalGetAttributes();
		for (MapAttribute attr : attrs) {
			if (scopingInputPoint != null && attr.getOwningConnectorPoint().isInputPoint() &&
					!scopingInputPoint.equals(attr.getOwningConnectorPoint()))
				continue;
			List<MapExpression> attrExprs = attr.getExpressions();
			for (MapExpression attrExpr : attrExprs) {
				if (scopingInputPoint != null && 
						attrExpr.getScopingInputPoint() != null && 
						!scopingInputPoint.equals(attrExpr.getScopingInputPoint()))
					continue;
				result.add(attrExpr);
			}
		}
		List<Property> props = this.getAllProperties(true);
		for (Property prop : props) {
			if (prop.getType() == PropertyDefinition.PropertyType.EXPRESSION &&
					!prop.isTransientProperty()) {
				result.add(prop.getExpressionValue());
			}
		}
		return result;
	}
	
	/**
	 * Each expression is followed by its own cross-references.
	 */
	protected List<IMapReferenceOwner> getAllExpressionMapReferenceOwners() throws MappingException, AdapterException {
		List<MapExpression> exprs = getAllNonPropertyExpressions();
		List<IMapReferenceOwner> result = new ArrayList<>();
		for (MapExpression expr : exprs) {
			result.add(expr);
			List<? extends IMapReferenceOwner> symbolXRefs = expr.internalGetCrossReferences();
			result.addAll(symbolXRefs);
		}
		return result;
	}

	/**
	 * Attribute expressions only, without property expressions.
	 */
	protected List<MapExpression> getAllNonPropertyExpressions() throws MappingException, AdapterException {
		List<MapExpression> result = new ArrayList<>();
		List<MapAttribute> attrs = internalGetAttributes();
		for (MapAttribute attr : attrs) {
			result.addAll(attr.getExpressions());
		}
		return result;
	}

	/**
	 * Collects the component, its points, its attributes (persistent or all), the property
	 * reference owners and the expression reference owners.
	 */
	protected List<IMapReferenceOwner> getAllMapReferenceOwners(boolean persistentOnly) throws MappingException, AdapterException {
		List<IMapReferenceOwner> result = new ArrayList<>();
		result.add(this);
		result.addAll(this.getConnectorPoints());
		if (persistentOnly)
			result.addAll(this.internalGetPersistentAttributes());
		else
			result.addAll(this.internalGetAttributes());
		result.addAll(getAllPropertyMapReferenceOwners());
		result.addAll(getAllExpressionMapReferenceOwners());
		return result;
	}
	
	/**
	 * Concatenates the cross-references of every expression, property expressions included.
	 */
	public List<MapExpressionXRef> getExpressionReferences() 
			throws MappingException, AdapterException, ExpressionParseException {
		List<MapExpressionXRef> result = new ArrayList<>();
		List<MapExpression> exprs = getAllExpressions();
		
		for (MapExpression expr : exprs) {
			result.addAll(expr.getCrossReferences());
		}
		
		return result;
	}			
	
	/**
	 * Removes cross-references from every expression, property expressions included.
	 */
	protected void removeAllExpressionReferences() throws MappingException, AdapterException {
		List<MapExpression> exprs = getAllExpressions();
		
		for (MapExpression expr : exprs) {
			expr.removeCrossReferences();
		}
	}

	/**
	 * True as soon as one cross-reference points at the given object.
	 */
	public boolean referencesObject(IExpressionReferencedObject object) 
			throws MappingException, AdapterException {
		List<MapExpressionXRef> xrefs = getExpressionReferences();
		for (MapExpressionXRef xref : xrefs) {
			if (object.equals(xref.getReferencedObject()))
				return true;
		}
		return false;
	}
	
    public List<Property> getAllProperties() {
        return getAllProperties(false);
    }

    /**
     * Component properties come first, then those of each input, then each output.
     */
    public List<Property> getAllProperties(boolean persistentOnly) {
        List<Property> result = super.getAllProperties(persistentOnly);
        List<MapConnectorPoint> points = getInputConnectorPoints();
        for (MapConnectorPoint point : points)
            result.addAll(point.getAllProperties(persistentOnly));
        points = getOutputConnectorPoints();
        for (MapConnectorPoint point : points)
            result.addAll(point.getAllProperties(persistentOnly));
        return result;
    }

	public String getComponentTypeVersion() {
		return mComponentTypeVersion;
	}

	public void setComponentTypeVersion(String value) {
		mComponentTypeVersion = value;
	}

	/**
	 * Invalidation spreads downstream through each output; the cache is cleared afterwards because
	 * invalidation may change it.
	 */
	public void invalidateDownstreamExpressions(boolean forceParse) {
		List<MapConnectorPoint> outputPoints = getOutputConnectorPoints();
		for (MapConnectorPoint point : outputPoints) {
			point.invalidateDownstreamExpressions(forceParse);
		}
	        //Clear the upstream map here.  The contents may have changed as a result of the invalidation.
	        mUpstreamAttributeMap.clear();
	}

	/**
	 * Prefix comes from the component type.
	 */
	public String getPrefix() throws MappingException {
		return getComponentType().getPrefix();
	}

	public boolean isProjector() {
		return ComponentCategory.PROJECTOR == this.getComponentCategory();
	}

	/**
	 * Decorators also count as selectors.
	 */
	public boolean isSelector() {
		return ComponentCategory.SELECTOR == this.getComponentCategory()
				|| ComponentCategory.DECORATOR == this.getComponentCategory();
	}

	public boolean isDecorator() {
		return ComponentCategory.DECORATOR == this.getComponentCategory();
	}
	
	/**
	 * A selector with more than one input point.
	 */
	public boolean isMultiInputSelector() {
		return isSelector() && getInputConnectorPointCount() > 1;
	}

   public boolean isCompositeComponent() {
       // A delegate marked as a composite type makes this true. A signature-owner delegate makes
       // it false. Otherwise any child component makes it composite.
       MapComponentDelegate delegate = null;
       try {
           delegate = getDelegate();
       } catch(Exception ex) {
           ex.printStackTrace();
       }
       if (delegate != null)
           if (delegate.isCompositeComponentType())
               return true;
       if (isSignatureOwnerHolder()) return false;
        return getComponentCount() > 0;
   }
	
    /**
     * Builds the dotted chain of enclosing component names. For C in B in A, with A at top level,
     * the result is "A.B.".
     */
    public String getCompositeQualifier() {
        String result = "";
        if (this.getPersistentComponentOwner().isComponent())
            result = ((MapComponent)this.getPersistentComponentOwner()).getCompositeQualifier() + mComponentOwner.getName() + ".";
        return result;
    }
	
	/**
	 * Sources come from the persistent owner's upstream leaf search.
	 */
	public List<IMapComponent> getUpstreamSources() throws MapComponentException {
	    return getPersistentComponentOwner().getUpstreamLeafSources(this);
	}

	public List<MapPathSpecifier> getUpstreamSplitPaths() throws MapComponentException {
	    // With no persistent owner, an empty list is returned.
	    if (getPersistentComponentOwner() == null) return new ArrayList<>();
	    return getPersistentComponentOwner().findSplitPaths(this);
	}
	
        /**
         * Returns the cached map when it has entries; otherwise asks the owner and keeps its map,
         * which may not preserve insertion order.
         */
        public Map<String, MapAttribute> getInScopeAttributeXMap() throws MappingException, AdapterException {
	    if (mUpstreamAttributeMap.size() > 0)
	        return mUpstreamAttributeMap;
	    
	    mUpstreamAttributeMap =  this.getComponentOwner().getUpstreamAttributeXMap(this);
	    return mUpstreamAttributeMap;
	}
    
    public Map<String, MapAttribute> getInScopeAttributeXMap(MapConnectorPoint inputPoint) 
            throws MappingException, AdapterException {
        //The delegate may provide its own map for the input point
        Map<String, MapAttribute> result = this.getDelegate().getInScopeAttributeXMap(inputPoint);
        //Otherwise use default implementation
        if(result == null)
          result =  this.internalGetInScopeAttributeMap(inputPoint);
        return result;
    }
    
    /**
     * Default lookup used when the delegate gives no map for the input point.
     */
    public Map<String, MapAttribute> internalGetInScopeAttributeMap(MapConnectorPoint inputPoint) 
           throws MapComponentException, MappingException, AdapterException {
        return  this.getComponentOwner().getInScopeAttributeXMap(inputPoint);
    }

    /**
     * Delegates to the persistent owner's upstream leaf attribute search for this component.
     */
    public List<MapAttribute> getUpstreamInScopeLeafAttributes() 
            throws MappingException, AdapterException {
        return this.getPersistentComponentOwner().getUpstreamLeafAttributes(this);
    }
    
    public List<MapConnectorPoint> getUpstreamInScopeLeafPoints()
	throws MappingException, AdapterException  {
    	return getUpstreamInScopeLeafPoints(false);
    }
    
    /**
     * Gathers upstream points across all inputs into one list.
     */
    public List<MapConnectorPoint> getUpstreamInScopeLeafPoints(boolean includeInputPoints) 
    		throws MappingException, AdapterException {
		List<MapConnectorPoint> result = new ArrayList<>();
		List<MapConnectorPoint> inputPointList = this.getInputConnectorPoints();
		for (MapConnectorPoint inputPoint : inputPointList) {
	    	internalGetUpstreamLeafPoints(inputPoint, result, includeInputPoints);
		}
		return result;
	}

	/**
	 * Depth-first walk: through a non-projector, its inputs are explored before its output point
	 * is added. For source S (a projector) feeding filter F, the result is [S.out, F.out]. Output
	 * points are not deduplicated; input points are added only when requested, and once.
	 */
	protected void internalGetUpstreamLeafPoints(MapConnectorPoint input,
			List<MapConnectorPoint> points, boolean includeInputPoints) 
		throws MappingException, AdapterException {
		List<MapConnectorPoint> upstreamOutputPoints = input.getUpstreamConnectedLeafPoints();
		for (MapConnectorPoint upstreamOutputPoint : upstreamOutputPoints) {
			
			IMapComponent comp = upstreamOutputPoint.getOwningComponent();
			if (! comp.isProjector()) {
				List<MapConnectorPoint> upstreamInputPoints = comp.getInputConnectorPoints();
				for (MapConnectorPoint inputPoint : upstreamInputPoints) {
					if (includeInputPoints && ! points.contains(inputPoint)) 
						points.add(inputPoint);
					internalGetUpstreamLeafPoints(inputPoint, points, includeInputPoints);
				}
			} 
			points.add(upstreamOutputPoint);
		}
	}
	
    /**
     * Maps each upstream point to its owning component's delegate and keeps each component once.
     */
    public List<IMapComponent> getUpstreamInScopeLeafComponents() 
            throws MappingException, AdapterException {
        List<MapConnectorPoint> upstreamPoints = getUpstreamInScopeLeafPoints();
        List<IMapComponent> result = new ArrayList<>();
        for (MapConnectorPoint point : upstreamPoints) {
            IMapComponent comp = point.getOwningComponent().getDelegate();
            if (! result.contains(comp))
                result.add(comp);
        }
        return result;
    }
		
	/**
	 * Input attributes first, then output attributes.
	 */
	public List<MapAttribute> getAttributes() throws MappingException, AdapterException {
		ArrayList<MapAttribute> result = new ArrayList<>();
		List<MapConnectorPoint> points = getInputConnectorPoints();
		for (MapConnectorPoint point : points) {
			result.addAll(point.getAttributes());
		}
		points = getOutputConnectorPoints();
		for (MapConnectorPoint point : points) {
			result.addAll(point.getAttributes());
		}
		return result;
	}

	/**
	 * Keeps the attributes that report being referenced.
	 */
	public List<MapAttribute> getConnectedAttributes() 
	        throws MappingException, AdapterException {
		ArrayList<MapAttribute> result = new ArrayList<>();
		List<MapAttribute> attrs = getAttributes();
		for (MapAttribute attr : attrs) {
		    if (attr.isReferenced())
		        result.add(attr);
		}
		return result;
	}
	
	/**
	 * Internal counterpart of getAttributes, built from each point's internal attribute list.
	 */
	protected List<MapAttribute> internalGetAttributes() throws MappingException, AdapterException {
		ArrayList<MapAttribute> result = new ArrayList<>();
		List<MapConnectorPoint> points = getInputConnectorPoints();
		for (MapConnectorPoint point : points) {
			result.addAll(point.internalGetAttributes(false));
		}
		points = getOutputConnectorPoints();
		for (MapConnectorPoint point : points) {
			result.addAll(point.internalGetAttributes(false));
		}
		return result;
	}
	
	/**
	 * Only persistent attributes, from inputs then outputs.
	 */
	protected List<MapAttribute> internalGetPersistentAttributes() throws MappingException, AdapterException {
		ArrayList<MapAttribute> result = new ArrayList<>();
		List<MapConnectorPoint> points = getInputConnectorPoints();
		for (MapConnectorPoint point : points) {
			result.addAll(point.internalGetPersistentAttributes());
		}
		points = getOutputConnectorPoints();
		for (MapConnectorPoint point : points) {
			result.addAll(point.internalGetPersistentAttributes());
		}
		return result;
	}

	public List<MapAttribute> getOutputAttributes() 
	        throws MappingException, AdapterException {
		ArrayList<MapAttribute> result = new ArrayList<>();
		List<MapConnectorPoint> points = getOutputConnectorPoints();
		for (MapConnectorPoint point : points) {
			result.addAll(point.getAttributes());
		}
		return result;
	}
	
	public List<MapAttribute> getProjectedAttributes() 
	        throws MappingException, AdapterException {
	    // A projector exposes only its own outputs; other components also pass on the in-scope
	    // upstream attributes, listed before their own outputs.
	    if (this.isProjector()) {
		    return getOutputAttributes();
	    }
	    else {
            List<MapAttribute> upstreamAttrs = getUpstreamInScopeLeafAttributes();
            upstreamAttrs.addAll(getOutputAttributes());
            return upstreamAttrs;
	    }
	}

	public List<MapAttribute> getInScopeAttributes() 
	        throws MappingException, AdapterException {
        List<MapAttribute> upstreamAttrs = getUpstreamInScopeLeafAttributes();
        return upstreamAttrs;
	}
	
    /**
     * Maps each in-scope attribute to its paths ending here, each path marked with that attribute
     * as its start.
     */
    public Map<MapAttribute, List<MapPathSpecifier>> getInScopeAttributePaths() 
	        throws MappingException, AdapterException {
        List<MapAttribute> inScopeAttrs = getInScopeAttributes();
        Map<MapAttribute, List<MapPathSpecifier>> result = new HashMap<>();
        
        for (MapAttribute inScopeAttr : inScopeAttrs) {
            MapConnectorPoint sourcePoint = inScopeAttr.getOwningConnectorPoint();
            List<MapPathSpecifier> inScopePaths = getAllPathsFrom(sourcePoint, true);
            for (MapPathSpecifier inScopePath : inScopePaths) {
                inScopePath.setStartAttribute(inScopeAttr);
            }
            result.put(inScopeAttr, inScopePaths);
        }
        
        return result;
    }
	
	/**
	 * Maps are merged input points first, so on a key collision an output point's entry wins.
	 */
	public Map<String, MapAttribute> getAttributeXMap() 
            throws MappingException, AdapterException {
		Map<String, MapAttribute> result = new LinkedHashMap<>();
		List<MapConnectorPoint> points = getConnectorPoints();
		for (MapConnectorPoint point : points) {
			result.putAll(point.getAttributeXMap());
		}
		return result;
	}
	
	/**
	 * Expressions of all attributes, inputs first.
	 */
	public List<MapExpression> getAttributeExpressions()
	        throws MappingException, AdapterException {
		List<MapExpression> result = new ArrayList<>();
		List<MapAttribute> attributes = getAttributes();
		for (MapAttribute attr : attributes)
		    result.addAll(attr.getExpressions());
		return result;
	}

	/**
	 * Expressions of output attributes only.
	 */
	public List<MapExpression> getOutputAttributeExpressions()
	        throws MappingException, AdapterException {
		List<MapExpression> result = new ArrayList<>();
		List<MapAttribute> attributes = getOutputAttributes();
		for (MapAttribute attr : attributes)
		    result.addAll(attr.getExpressions());
		return result;
	}

	/**
	 * Joins enclosing component names with dots, for example "A.B.C" for C in B in A.
	 */
	public String getFullName() {
		MapComponentOwner owner = getPersistentComponentOwner();
		if (owner instanceof MapComponent) {
			IMapComponent owningComponent = (IMapComponent)owner;
			return owningComponent.getFullName() + "." + getName();
		}
		return getName();
	}
	
	/**
	 * Qualifies the name only when the owner is a component that is neither the context's owner
	 * nor the context itself. A sibling context sees "C"; an outside context sees "A.B.C".
	 */
	public String getContextualName(IMapComponent contextComp) {
		MapComponentOwner owner = getPersistentComponentOwner();
		IMapComponentOwner contextOwner = null;
		try {
			contextOwner = contextComp.getComponentOwner();
		}
		catch (Exception e) {
			;
		}
		if (owner instanceof MapComponent && !owner.equals(contextOwner) && !owner.equals(contextComp)) {
			IMapComponent owningComponent = (IMapComponent)owner;
			return owningComponent.getFullName() + "." + getName();
		}
		return getName();
	}
	
	/**
	 * Recurses through component owners and returns the outermost one.
	 */
	public IMapComponent getTopmostComponent() {
		MapComponentOwner owner = getPersistentComponentOwner();
		if (owner instanceof IMapComponent) {
			return ((IMapComponent)owner).getTopmostComponent();
		}
		return this;
	}

	/**
	 * An enclosing MapComponent is returned as its delegate; a top-level component gives null.
	 */
	public IMapComponent getOwningComponent() throws MapComponentException {
		if (getPersistentComponentOwner() instanceof IMapComponent) {
		    IMapComponent compositeComponent = (IMapComponent)getPersistentComponentOwner();
		    if (compositeComponent instanceof MapComponent)
		        return ((MapComponent)compositeComponent).getDelegate();
			return compositeComponent;
		}
		return null;
	}

	public MapComponent getConcreteComponent() {
		return this;
	}
	
	public MapComponent getPersistentComponent() {
		return this;
	}

	/* (non-Javadoc)
	 * @see oracle.odi.domain.mapping.IMapComponent#getComponentLocation
	 */
    public ILocation getComponentLocation(IContext contextAdapter) 
    		throws AdapterException, MapComponentException, MapPhysicalException {
    	// Uses the logical-plus-physical form, with logicalOnly set to false.
    	return getComponentLocation(contextAdapter, false);
    }

    /* (non-Javadoc)
	 * @see oracle.odi.domain.mapping.IMapComponent#getComponentLocation
	 */
    public ILocation getComponentLocation(IContext contextAdapter, boolean logicalOnly) 
    		throws AdapterException, MapComponentException, MapPhysicalException {
		// Unbound components and missing bound objects give null.
		if (!isBound())
			return null;
        IModelObject boundObjectAdapter = getBoundObject();
        if (boundObjectAdapter == null)
            return null;
        
        // A context supplied by the delegate overrides the caller's context and, unless
        // logicalOnly is set, makes the result the physical schema.
        boolean isFixedLocation = false;
        try {
        	IContext compContext = getDelegate().getComponentContext();
        	if (compContext != null) {
                contextAdapter = compContext;
                isFixedLocation = ! logicalOnly;
        	}
        }
        catch(Exception e) {
            throw new MapComponentException("Cannot find component context of " + this.getFullName(), e);
        }
        
        // With no context from the caller or the delegate, the root container's default context is
        // used.
        if (contextAdapter == null) {
        	contextAdapter = this.getMapRootContainer().getDefaultContext();
        }
        
        // Only bound objects that carry a location can yield one; any other object gives null.
        if (boundObjectAdapter instanceof IModelObjectWithLocation) {
        	IModelObjectWithLocation modelObjWithLoc = (IModelObjectWithLocation)boundObjectAdapter;
        	ILocation loc = modelObjWithLoc.getObjectLocation(contextAdapter);
        	if (isFixedLocation)
        		return loc.getPhysicalSchema();
        	return loc;
        }
        
        return null;
    }

    public boolean isEndpoint() throws MapConnectionException {
        // True for a non-composite component with no downstream leaf components.
        return (! isCompositeComponent())
            && (getUpstreamConnectedLeafComponents().size() >= 0)
            && (this.getDownstreamConnectedLeafComponents().size() == 0);
    }
    
    public boolean isTarget() throws MappingException {
        // Needs an upstream connection; then either no downstream components or a data-storage
        // type; and the component must not be passive.
        return (getUpstreamConnectedLeafComponents().size() > 0) &&
        (((getDownstreamConnectedLeafComponents().size() == 0)) || getComponentType().isDataStorageComponent()) &&
        (!isPassive());
    }
    
    public boolean isSource() throws MapComponentException {
        // Only a non-passive projector with downstream but no upstream components is a source.
        if (isProjector() && !isPassive()) {
            List<IMapComponent> upstreamComps = getUpstreamConnectedLeafComponents();
            List<IMapComponent> downstreamComps = getDownstreamConnectedLeafComponents();
            if ((upstreamComps.size() == 0) && (downstreamComps.size() > 0))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * True when an enclosing component exists.
     */
    public boolean isSubComponent() throws MapComponentException {
        return getOwningComponent() != null;
    }

    public boolean isInScope(MapAttribute sourceAttribute) {
        try {
            // Errors during the scope check are treated as out of scope.
            return sourceAttribute.getOwningConnectorPoint().isInScopeFor(this);
        } catch(Exception e) {
            return false;
        }
    }
    
    public boolean isInScope(IMapComponent sourceComponent) {
        // In scope if any output point of the source is in scope here; errors on a point are
        // ignored and the search continues.
        List<MapConnectorPoint> outputPoints = sourceComponent.getOutputConnectorPoints();
        for (MapConnectorPoint outputPoint : outputPoints) {
            try {
                if (outputPoint.isInScopeFor(this))
                    return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    public List<Property> getProperties() {
        return super.getProperties();
    }
    
    public Property getProperty(String key)
            throws PropertyException {
		return super.getProperty(key);        
    }

    
    /**
     * Property metadata is defined by the delegate.
     */
    public Object getPropertyMetadataOwner() throws MapComponentException {
        return this.getDelegate();
    }

    // MapComponent is overriding this method in order to retrieve properties of connectorPoints
    // added by delegates properties, etc.
    public boolean validateProperties(List<RootIssue> result, boolean debug) {
        // Results are OR-ed together, so every point is validated even after an error is found.
        boolean foundError = false;
        
        foundError |= super.validateProperties(result, debug);
        
        List<MapConnectorPoint> inputPoints = getInputConnectorPoints();
        for( MapConnectorPoint point : inputPoints ) {
            foundError |= point.validateProperties(result, debug);         
        }
        
        List<MapConnectorPoint> outputPoints = getOutputConnectorPoints();
        for( MapConnectorPoint point : outputPoints ) {
            foundError |= point.validateProperties(result, debug);         
        }
        
        return foundError;
    }
    
    public List<IRoot> getExtraCreatedObjects() {
    	return mExtraCreatedObjects;
    }
    
    public void addExtraCreatedObject(IRoot obj) {
    	mExtraCreatedObjects.add(obj);
    }

    /**
     * The delegate reacts before the UPDATE event is broadcast.
     */
    public void afterExpressionChanged(MapExpression expr) throws MapComponentException {
    	this.getDelegate().afterExpressionChanged(expr);
		postMapChangeEvent(new MapChangeEvent(EventType.UPDATE, expr)); 
    }

    public boolean validate(List<RootIssue> result, boolean debug) {
        return validate(result, debug, null);
    }

    /**
     * Adds issues to the list and returns true if any error was found. Steps: optional debug info,
     * a version check, an unconnected warning, the delegate's validation, base validation, point
     * validation and property validation.
     */
    public boolean validate(List<RootIssue> result, boolean debug, Mapping topLevelMapping) {
        boolean foundError = false;

        if (debug) {
            RootIssue info = new RootIssue(RootIssue.Level.INFO, "Component name='" +
                                           getFullName() + "', type="+
                                           this.getComponentTypeName());
            result.add(info);
        }

        MapComponentType mapCompType = (MapComponentType) this.getValueHolderValue(mComponentType);
        if (mapCompType != null) {
            String compVersion = mapCompType.getComponentTypeVersion();
            if (mComponentTypeVersion != null && compVersion != null) {
                // Versions are compared by integer part: usage "1.5" against definition "2.0"
                // gives 1 < 2 and an info issue, while "1.2" against "1.9" gives none.
                Float refV =  new Float(mComponentTypeVersion);
                Float defV = new Float(compVersion);
                if (refV.intValue() < defV.intValue()) {
                        RootIssue info = new RootIssue(RootIssue.Level.INFO,
                                "Component definition version (" + compVersion +
                                ") is newer than the usage (" + mComponentTypeVersion + ")");
                    result.add(info);
                }
            }
        }
        
        boolean connectionFound = false;
        try {
            IMapComponent owner = this.getOwningComponent();
            // The unconnected warning is skipped for children of DATASET or DATASETX components.
            if (owner == null || (!owner.getDelegate().isOfType("DATASET") && !owner.getDelegate().isOfType("DATASETX"))) {
                for ( MapConnectorPoint cp: this.getInputConnectorPoints())
                    if (cp.isConnected()) connectionFound = true;
                for ( MapConnectorPoint cp: this.getOutputConnectorPoints())
                     if (cp.isConnected()) connectionFound = true;
                if (! connectionFound)
                    result.add(new RootIssue(RootIssue.Level.WARNING, this, "UnconnectedComponent", this.getName() ));
            }
                
            // Indentation is raised for the delegate's issues and lowered after the try block, so
            // the exception path restores it too.
            RootIssue.incIndentLevel();
            MapComponentDelegate delegate = getDelegate();
            foundError |= delegate.customValidation(result, debug, topLevelMapping);
        }
        catch(Exception ex){
            result.add(new RootIssue(ex));
        }
        RootIssue.decIndentLevel();

        foundError |= super.validate(result, debug);
        
        RootIssue.incIndentLevel();
        for(MapConnectorPoint point: mInputConnectorPoints) {
            foundError |= point.validate(result, debug);
        }
        for(MapConnectorPoint point: mOutputConnectorPoints) {
            foundError |= point.validate(result,debug);
        }
        
        foundError |= validateProperties(result, debug);

        // Resets the cached state to UNKNOWN so the next getSyncState runs a fresh sync.
        this.setCachedSyncState(SyncState.UNKNOWN);  // we need to check LATER ...
        RootIssue.decIndentLevel();
 
        return foundError;
    }

    public IRoot getOwner() {
        return this.getPersistentComponentOwner();
    }
    
    /**
     * Walks up the owner chain to the nearest component; a null owner gives null.
     */
    public static IMapComponent getOwningComponent(IRoot rootObj) {
    	if (rootObj == null)
    		return null;
    	if (rootObj instanceof IMapComponent)
    		return (IMapComponent)rootObj;
    	return getOwningComponent(rootObj.getOwner());
    }

    /**
     * Non-root objects, including null, give null.
     */
    public static IMapComponent getOwningComponent(Object obj) {
    	if (!(obj instanceof IRoot))
    		return null;
    	return getOwningComponent((IRoot)obj);
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#isPassive
     */
    public boolean isPassive() throws MapComponentException {
	    return getDelegate().isPassive();
	}

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.IMapComponent#removeInputConnectorPoint
     */
    public void removeInputConnectorPoint(String pName) throws MapComponentException {
    	// A blank name is ignored. The loop runs over a copy, so removing matching inputs does not
    	// disturb the iteration.
    	if (SnpsStringTools.hasText(pName)) {
    		List<MapConnectorPoint> inputConnectorPoints = this.getInputConnectorPoints();
    		for (MapConnectorPoint inputConnectorPoint : inputConnectorPoints) {
    			if (inputConnectorPoint.getName().equals(pName))
    				removeInputConnectorPoint(inputConnectorPoint);
    		}
	    }
	}
    
    /**
     * Any direction other than INPUT searches outputs; points with null names are skipped.
     */
    public MapConnectorPoint findConnectorPoint(final String name, MapConnectorPoint.Direction direction)
    {
    	List<MapConnectorPoint> points;
    	if (direction == MapConnectorPoint.Direction.INPUT)
    		points = getInputConnectorPoints();
    	else
    		points = getOutputConnectorPoints();
    	for (MapConnectorPoint point : points) {
    		if ((point.getName() != null) && point.getName().equals(name))
    			return point;
    	}
    	return null;
    }

    /**
     * A given base name is tried as is before numbered variants. Without one, the role name, or
     * INPUT or OUTPUT, is used, and the first candidate is already numbered with 1. The search
     * gives up with an exception once the counter passes 1000.
     */
    public String generateUniqueConnectorPointName(String baseName, MapConnectorPointRole role, MapConnectorPoint.Direction direction) 
      throws MapComponentException {
    	boolean found = false;
    	String proposedName = null;
    	int uniqueId = 1;
    	
    	if ((baseName != null) && (!baseName.isEmpty())){
    		baseName = MappingUtils.generateValidName(baseName, false, true, MapConnectorPoint.NAME_MAX_LENGTH);
    		proposedName = baseName;
    	}
    	else{
    		String roleName = role.getName();
    		if ((roleName != null) && (!roleName.isEmpty()))
    			baseName = roleName;
    		else
    			baseName = (MapConnectorPoint.Direction.INPUT == direction) ? "INPUT" : "OUTPUT";
    		baseName = MappingUtils.generateValidName(baseName, false, true, MapConnectorPoint.NAME_MAX_LENGTH);
    		proposedName = MappingUtils.computeProposedName(baseName, uniqueId++, false, MapConnectorPoint.NAME_MAX_LENGTH);
    	}
    	
    	while ( !found && (this.findConnectorPoint(proposedName, direction) != null)) {
    		proposedName = MappingUtils.computeProposedName(baseName, uniqueId++, false, MapConnectorPoint.NAME_MAX_LENGTH);
    		if (uniqueId > 1000)
    			throw new MapComponentException("Unique name could not be found for connector point.  base name = " + baseName);
    	}

    	return proposedName;
    }

	/**
	 * Same search with a fixed 128-character limit, always trying the plain base name first.
	 */
	public String generateUniqueConnectorPointName(String baseName, MapConnectorPoint.Direction direction) 
      throws MapComponentException {
    	boolean found = false;
    	baseName = MappingUtils.generateValidName(baseName, false, true, 128);
    	String proposedName = baseName;
    	
    	int uniqueId = 1;
    	
    	while ( !found && (this.findConnectorPoint(proposedName, direction) != null)) {
    		proposedName = MappingUtils.computeProposedName(baseName, uniqueId++, false, 128);
    		if (uniqueId > 1000)
    			throw new MapComponentException("Unique name could not be found for connector point.  base name = " + baseName);
    	}

    	return proposedName;
    }
    
    public String getDisplayableTypeName() {
    	String displayName = this.getTypeName();
        MapComponentType mapCompType = (MapComponentType) this.getValueHolderValue(mComponentType);
        if (mapCompType != null) { // the component type can be null, in which case the type name is used
            String key = mapCompType.getDisplayNameKey();
            if (key != null) {
                RootMessageHandle messageHandle = new RootMessageHandle(key);
                displayName = messageHandle.getMessage();
                // The message lookup returns the key itself when no text exists, so the raw type
                // name is used instead.
                if (displayName.equals(key))
                	displayName = this.getTypeName();
            }
        }

        return displayName;
    }

    /**
     * Prefixes the enclosing component's qualified name; errors are printed and the bare name is
     * returned.
     */
    public String getQualifiedName() {
        String componentOwnerQualifier = "";
        try {
            MapComponentOwner owner = getPersistentComponentOwner();
            if ( (owner != null) && (owner.isComponent()) )
                    componentOwnerQualifier = owner.getQualifiedName() + ".";
        }
        catch(Exception ex ) {
            ex.printStackTrace(); 
        }
        return componentOwnerQualifier + getName();
    }
    
    /**
     * A delegate failure is wrapped in a PropertyException.
     */
    public MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException {
        try {
            return getDelegate().getExecuteOnHint();
        }
        catch(MapComponentException ex) {
            throw new PropertyException("Cannot retrieve execute-on hint", ex);
        }
    }
    
    /**
     * A delegate failure is wrapped in a PropertyException.
     */
    public void setExecuteOnHint(MapExpression.ExecuteOnLocation loc) throws PropertyException {
        try {
            getDelegate().setExecuteOnHint(loc);
        }
        catch(MapComponentException ex) {
            throw new PropertyException("Cannot set execute-on hint", ex);
        }
    }

	public String getIntegrationType() throws MappingException {
		return getDelegate().getIntegrationType();
	}

	public String getRefText() throws AdapterException {   // used for model cross-reference.
		return getFullName();
	}

	public String getMinimizedRefText() throws AdapterException {   // used for minimized in-scope cross-reference text
		return getName();
	}

	/**
	 * Returns the persisted list itself, so changes made by callers are persisted.
	 */
	public List<DatastoreOverridenConstraint> getOverridenConstraints() {
		return mOverridenConstraints;
	}

	/**
	 * The new override is appended to the persisted list.
	 */
	public DatastoreOverridenConstraint createOverridenConstraint(String name,
			String typeFlag, boolean active) {
		DatastoreOverridenConstraint cons = new DatastoreOverridenConstraint(this, name, typeFlag, active);
		mOverridenConstraints.add(cons);
		return cons;
	}

	public void removeOverridenConstraint(DatastoreOverridenConstraint cons) {
		mOverridenConstraints.remove(cons);
	}
	
	/**
	 * Builds constraints from the bound datastore's keys (PK, AK), conditions (C) and outbound
	 * relationships (R), attaching a matching override by type and name. Overrides left unmatched
	 * are removed from the persisted list. Non-datastore bindings return null.
	 */
	@SuppressWarnings("unchecked")
	public DatastoreConstraint[] getFlowConstraints() {
    	try {
			List<DatastoreOverridenConstraint> constraints = getOverridenConstraints();
			if (!(this.getBoundObject() instanceof IDataStore))
				return null;
			IDataStore dataStore = (IDataStore) this.getBoundObject();
			// Works on the real object behind the bound datastore.
			if (dataStore != null)
				dataStore = dataStore.getRealObject();
	    	Collection<DatastoreConstraint> rez = new ArrayList<>();
			Map<String, Map<String, DatastoreOverridenConstraint>> existingConstraints = new HashMap<>();
			if (dataStore !=null) {
				// Overrides are indexed by type and then by name for lookup.
				for (DatastoreOverridenConstraint overridenConstraint : constraints) {
	                Map<String, DatastoreOverridenConstraint> typeMap = existingConstraints.get(overridenConstraint.getConstType());
	                if (typeMap == null) {
	                    existingConstraints.put(overridenConstraint.getConstType(), typeMap = new HashMap<>());
	                }
	                typeMap.put(overridenConstraint.getConstName(), overridenConstraint);
				}
				Collection<? extends IKey> keys = dataStore.getKeys();
		    	for (IKey key : keys) { 
		    		if (key.isPK()) {
						rez.add(createConstraint(existingConstraints, key, "PK", key.getName(), this));
		    		}
					else if (key.isAK()) {
						rez.add(createConstraint(existingConstraints, key, "AK", key.getName(), this));
		    		}
				}
			    
			    Collection<? extends ICondition> conditions = dataStore.getConditions();
			    for (ICondition condition : conditions) { 
					rez.add(createConstraint(existingConstraints, condition, "C", condition.getName(), this));
			    }
			    Collection<? extends IDataStoreRelationship> outbound = dataStore.getOutboundRelationships();
			    for (IDataStoreRelationship reference : outbound) {
			        rez.add(createConstraint(existingConstraints, reference, "R", reference.getName(), this));
			    }
			}
	        // Whatever remains in the index matched no datastore constraint. For example, an "R"
	        // override named FK_X on a datastore without FK_X is dropped here.
	        for (String type : existingConstraints.keySet()) {
	            for (DatastoreOverridenConstraint overridenConstraint : existingConstraints.get(type).values()) {
	                constraints.remove(overridenConstraint);
	            }
	        }
	        return rez.toArray(new DatastoreConstraint[rez.size()]);
    	} catch(Exception ex) 
    	{
    		// Any failure is rethrown unchecked.
    		throw new RuntimeException(ex);
    	}
	}

	/**
	 * The matching override is removed from the index so it is used once and is not pruned
	 * afterwards.
	 */
	private DatastoreConstraint createConstraint(
			Map<String, Map<String, DatastoreOverridenConstraint>> pExistingConstraints, Object pUnderlyingConstraint,
			String pConstType, String pName, MapComponent com) {
		Map<String, DatastoreOverridenConstraint> type = pExistingConstraints.get(pConstType);
		if (type != null) {
		    DatastoreOverridenConstraint overriden = type.remove(pName);
		    if (overriden != null)
		        return new DatastoreConstraint(pName, pConstType, pUnderlyingConstraint, overriden, com);
		}
		return new DatastoreConstraint(pName, pConstType, pUnderlyingConstraint, com);
	}

	public String getDomainInterfaceType() {
		return oracle.odi.domain.adapter.project.IMapComponent.class.getName();
	}

	/**
	 * Returns the first input with the given name, or null.
	 */
	public MapConnectorPoint getInputConnectorPoint(String name)
			throws MapComponentException {
        for (MapConnectorPoint connectorPoint : mInputConnectorPoints) 
        	if (connectorPoint.getName().equals(name))
                return connectorPoint;
        
        return null;
	}
	
	public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) 
			throws MappingException { 
		return true;
	}
	
	/**
	 * Defers to the delegate when one exists.
	 */
	public boolean isRecommendedForTechnology(ITechnology techno, List<RootIssue> issues) 
			throws MappingException { 
		if (this.getDelegate() != null)
			return getDelegate().isRecommendedForTechnology(techno, issues);
		else
			return true;
		}

	/**
	 * Allows the connection if the delegate cannot be reached.
	 */
	public boolean isComponentLevelConnectAllowed(String componentTypeName) {
		try {
			return getDelegate().isComponentLevelConnectAllowed(componentTypeName);
		}
		catch(Exception e) {			
			return true;
		}
	}
	
	/**
	 * Clearing the delegate makes getDelegate build a new one for the new type.
	 */
	public void setTypeName(String typeName) throws MappingException  {
		mDelegate = null;
		mComponentTypeName = typeName;
		try {
			setTypeInstance(typeName);
		} catch (AdapterException ex) {
			throw new MappingException("Cannot set type instance for component.", ex);
		}
	}

	/**
	 * Combines class name, type name, full name and internal id.
	 */
	public String toString() {
		return this.getClass().getSimpleName() + " (" + getComponentTypeName() + ") " + getFullName() + "[" + getInternalId() + "]";
	}

	/**
	 * True only when the reference resolves to an object.
	 */
	public boolean isBindingReferenceValid() throws AdapterException, MapComponentException {
		IModelObject obj = this.getBoundObject();
		if (obj == null)
			return false;
		return true;
	}

    /**
     * Allows any type when there is no delegate or it cannot be obtained.
     */
    public boolean supportComponentOfType(String type) {
        try {
            if(getDelegate() == null)
                return true;
            else 
                return getDelegate().supportComponentOfType(type);
        } catch(MapComponentException mce){
            return true;   
        }
    }

	public String getPersistentClassName() {
		return this.getClass().getName();
	}

    /**
     * Returns the cached state unless it is UNKNOWN; in that case syncComponent(true, false) runs
     * to refresh the cache, failures are ignored, and IN_SYNC is returned for this call.
     */
    public SyncState getSyncState() {
        IMappingObject.SyncState result = this.getCachedSyncState();
        if (result != IMappingObject.SyncState.UNKNOWN)
        	return result;
        try {
        	syncComponent(true, false);
        }
        catch(Exception e) {
        	
        }
        
        if (result == IMappingObject.SyncState.UNKNOWN)
        	result = IMappingObject.SyncState.IN_SYNC; // components are always synced
        
        return result;
    }

	public String getTechnicalDescription() throws MapComponentException, PropertyException {
		return getDelegate().getTechnicalDescription();
	}
	
	private boolean isDerivedName() {
		return mIsDerivedName;
	}
	
	/**
	 * Package-private so that only same-package code can mark the name as derived.
	 */
	void setIsDerivedName(boolean value) {
		mIsDerivedName = value;
	}
	
	/**
	 * Highest order value among the inputs, or 0 when there are none.
	 */
	public int getMaxInputCPOrder() {
		int result = 0;
		for ( MapConnectorPoint cp: getInputConnectorPoints())
			if(cp.getCPOrder() > result)
				result = cp.getCPOrder();
			return result;
	}
	
	/**
	 * Highest order value among the outputs, or 0 when there are none.
	 */
	public int getMaxOutputCPOrder() {
		int result = 0;
		for ( MapConnectorPoint cp: getOutputConnectorPoints())
			if(cp.getCPOrder() > result)
				result = cp.getCPOrder();
			return result;
	}

	/**
	 * Holds at most one entry, the bound object reference.
	 */
	public List<MapReference> getAllMapReferences() {
		List<MapReference> result = new ArrayList<>();
		
		MapReference boundObjRef = this.getBoundObjectReference();
		if (boundObjRef != null)
			result.add(boundObjRef);
		
		return result;
	}

	/**
	 * Lists "mBoundObject", the only reference name accepted by setReferenceValue and
	 * getReferenceValue.
	 */
	public List<String> getAllMapReferenceNames() {
		List<String> result = new ArrayList<>();
		result.add("mBoundObject");
		return result;
	}

	public void setReferenceValue(String refName, MapReference value) {
        // Writes the holder directly; any other name throws a RuntimeException.
        if ("mBoundObject".equals(refName)) {
            mBoundObject.setValue(value);
            return;
        }
        throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName() + ":" + refName);
	}

	public MapReference getReferenceValue(String refName) {
        // Any other name throws a RuntimeException.
        if ("mBoundObject".equals(refName))
            return (MapReference)this.getValueHolderValue(mBoundObject);
        throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName() + ":" + refName);
	}
	
	/**
	 * A reference owner is persistent exactly when the component is persistent.
	 */
	public boolean isPersistentReferenceOwner() {
		return this.isPersistentComponent();
	}
	
	/**
	 * True if any expression of the given component references this component.
	 */
	public boolean isReferencedBy(IMapComponent comp)
		throws MappingException, AdapterException {
		List<MapExpression> exprs = comp.getAllExpressions();
		for (MapExpression expr : exprs) {
			if (expr.hasReferenceTo(this))
				return true;
		}
		return false;
	}
	
	void checkShortcut() {
		
	}

	public void removeAttributeXMapEntries(MapAttribute attr)
			throws MappingException, AdapterException {
		// Only the point owning the attribute updates its map.
		for ( MapConnectorPoint cp: getConnectorPoints())
			if(cp.equals(attr.getOwningConnectorPoint()))
				cp.removeAttributeXMapEntries(attr);
	}
	
	public void addAttributeXMapEntries(MapAttribute attr)
			throws MappingException, AdapterException {
		// Only the point owning the attribute updates its map.
		for ( MapConnectorPoint cp: getConnectorPoints())
			if(cp.equals(attr.getOwningConnectorPoint()))
				cp.addAttributeXMapEntries(attr);
	}

	public boolean isPhysicalNodeStale() {
		return physicalNodeIsStale;
	}

	public void setPhysicalNodeIsStale(boolean physicalNodeIsStale) {
		this.physicalNodeIsStale = physicalNodeIsStale;
	}
	
	public boolean allowInputAttribute() throws MappingException {
		// An input role with a maximum of -1 or any positive count allows attributes.
		List<MapConnectorPointRole> roleList = this.getComponentType().getConnectorPointRoles(Direction.INPUT);
		for (MapConnectorPointRole role : roleList) {
			int maxAttributes = role.getMaxAttributeCount();
			if (maxAttributes == -1 || maxAttributes > 0)
				return true;
		}
		return false;
	}

	/**
	 * Resets every cross map, then posts an UPDATE so dependent expressions are notified.
	 */
	public void resetAttributeXRefs() {
		for ( MapConnectorPoint cp: getConnectorPoints())
			cp.resetAttributeXMap();
		postMapChangeEvent(new MapChangeEvent(EventType.UPDATE, this));
	}
	
	/**
	 * Requires both this component's own flag and the owner's flag; failing to read the owner's
	 * flag counts as enabled.
	 */
	public boolean isMapChangeEventHandlingEnabled() {
		if (!super.isMapChangeEventHandlingEnabled())
			return false;
		try {
			return getComponentOwner().isMapChangeEventHandlingEnabled();
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * False if the delegate cannot be obtained.
	 */
	public boolean isSignatureOwnerHolder() {
		try {
			return getDelegate() instanceof MapSignatureOwnerComponentDelegate;
		} catch (MappingException ex) {
			return false;
		}
	}

	/**
	 * Persistence is decided by the owner; no owner means not persistent.
	 */
	public boolean isPersistentComponent() {
    	MapComponentOwner compOwner = getPersistentComponentOwner();
    	if (compOwner != null && compOwner.isPersistent(this))
    		return true;
    	return false;
	}

	public void setPosition(int n) {
		mPosition = n;
	}
	
	/**
	 * A null position asks the owner to initialise all positions, unless the mapping is read-only;
	 * the result may still be null.
	 */
	public Integer getPosition() {
		if (mPosition == null) {
			if (this.getPersistentComponentOwner() != null && !this.getRootContainer().isReadOnlyMapping()) {
				this.getPersistentComponentOwner().initComponentPositions();
			}
		}
		return mPosition;
	}

	public boolean isFixNameInProgress() {
		return mFixNameInProgress;
	}
	
	/**
	 * Returns the first attribute bound to the given object, or null.
	 */
	public  MapAttribute findAttributeBoundTo(IModelObject boundObj)
			throws AdapterException, MappingException { 
		List<MapAttribute> attrs = getAttributes();
		for (MapAttribute attr : attrs) {
			IModelObject attrBoundObj = attr.getBoundObject();
			if (attrBoundObj != null && attrBoundObj.equals(boundObj))
				return attr;
		}
		return null;
	}
	
	/**
	 * Returns the value matching the code, an empty string when the code is absent, and null when
	 * the bound object has no flex fields or no adapter exists.
	 */
	public String getFlexFieldValue(String flexFieldCode) 
			throws MappingException, AdapterException {
		IModelObject boundObj = this.getBoundObject();

		if (boundObj != null && boundObj instanceof IFlexFieldUser) {
			AdapterBase adapter = this.getMapRootContainer().getAdapter();
			if (adapter == null)
				return null;
			List<IFlexFieldValue> values = adapter.getDataStoreFlexFieldValues((IDataStore)boundObj);
			
			for (IFlexFieldValue value : values) {
				if (flexFieldCode.equals(value.getCode()))
					return value.getValue().toString();
			}
			return "";
		}
		
		return null;
	}
}
//*************************************
//     MapComponent Class Definition
//*************************************
