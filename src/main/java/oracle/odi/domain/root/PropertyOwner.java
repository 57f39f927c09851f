package oracle.odi.domain.root;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObjectReference;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IPropertyDefinitionOwner;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapChangeEvent.EventTime;
import oracle.odi.domain.mapping.MapChangeEvent.EventType;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyDefinition.PropertyType;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;

public abstract class PropertyOwner extends NamedObject implements IPropertyOwner {

    public final static String PROPERTY_CHANGE_EVENT = "PROPERTY_CHANGE_EVENT";

    /**
     *  Map property change event.
     */
    public static class MapPropertyChangeEvent {
        String mEventType;
        boolean mIsStructureChange = false;

        public MapPropertyChangeEvent() {
            mEventType = "";
        }

        public MapPropertyChangeEvent(String eventType) {
            super();
            mEventType = eventType;
        }
    
        public MapPropertyChangeEvent(boolean isStructureChange) {
            super();
            mIsStructureChange = isStructureChange;
        }

        public boolean isStructureChange() {
            return mIsStructureChange;
        }
    }

    @Transient
    List<Property> mProperties = new ArrayList<Property>();

    @Transient
    Map<String, Property> mPropertyMap = new LinkedHashMap<String, Property>();

    @Transient
    List<IMapPropertyChangeListener> mPropertyChangeListeners = null;

    protected PropertyOwner() {
        super(false);
    }

    protected PropertyOwner(boolean sdkCreation) {
        super(sdkCreation);
    }

    public PropertyOwner(IMappingObject mappingObject, String name) throws MappingException {
        super(name);
        if (hasAdapter()) {
            initializeProperties(mappingObject);
        }
    }

    /**
     *  Any post-processing that needs to be done once the adapter is set.
     */
    @Override
    protected void afterSetAdapter() {
        // do nothing
    }

    @Override
    public abstract String getDisplayableTypeName();

    @Override
    public String getChildNamespaceId(String childClassName) {
        return getGUID();
    }

    /**
     *  Method invoked when deleting the entity (intended for hook purposes).
     */
    @Override
    public void delete() {
    }

    /**
     *  Get the list of all properties that can be viewed on the mapping page.
     */
    @Override
    public List<Property> getProperties() {
        return getProperties(false);
    }

    /**
     * Get the list of all properties that can be viewed on the mapping page.
     *
     * @param persistentOnly Set to true if only persistent properties are to be returned.
     * @return List of properties.
     */
    public List<Property> getProperties(boolean persistentOnly) {
        // Initialize the properties of the root container.
        initializeProperties();
        try {
            // Fully initialize the property definitions.
            initializeProperties(this, persistentOnly);
            initializePropertyMap();
        } catch (PropertyException ex) {
            ex.printStackTrace();
        }
        List<Property> result = new ArrayList<Property>();

        if (persistentOnly)
        	result.addAll(mProperties);
        else
        	result.addAll(mPropertyMap.values());

        // Sorted so display order follows definition order, not insertion order.
        Collections.sort(result, new PropertyComparator());
        return result;
    }

    /**
     * Returns a List of persistent properties
     *
     * @return persistent properties
     */
    protected List<Property> getPersistentProperties() {
        initializeProperties();
            
        List<Property> result = new ArrayList<Property>();
        result.addAll(mProperties);
        return result;
    }

    @Override
    public List<Property> getDisplayableProperties() {
        List<Property> props = getProperties();
        List<Property> result = new ArrayList<Property>();
        for (Property prop : props) {
            if (!prop.isHidden())
                result.add(prop);
        }
        return result;
    }

    /**
     * Get the list of all properties of an owner object.
     *
     * @return List of properties.
     */
    @Override
    public List<Property> getAllProperties() {
        return getAllProperties(false);
    }

    /**
     * Get the list of all properties of an owner object.
     *
     * @param persistentOnly Set to true if only persistent properties are to be returned.
     *
     * @return List of properties.
     */
    public List<Property> getAllProperties(boolean persistentOnly) {
        try {
            // Fully initialize the property definitions.
            initializeProperties(this, persistentOnly);
            initializePropertyMap();

        } catch (PropertyException ex) {
            ex.printStackTrace();
        }
        return internalGetAllProperties(persistentOnly);
    }

    /**
     * Get a list of all map reference owners for all persistent properties of this object.
     *
     * @return List of map reference owners.
     */
    public List<IMapReferenceOwner> getAllPropertyMapReferenceOwners() throws MappingException, AdapterException {
        List<Property> persistentProps = getAllProperties(true);

        List<IMapReferenceOwner> result = new ArrayList<IMapReferenceOwner>();

        for (Property prop : persistentProps) {

            if (prop.getType() == PropertyType.XREF) {

                result.add(prop);

            } else if (prop.getType() == PropertyType.EXPRESSION) {

                MapExpression value = prop.getExpressionValue();

                if (value != null) {
                    List<MapExpressionXRef> xrefs = value.internalGetCrossReferences();
                    for (MapExpressionXRef xref : xrefs) {
                        result.add(xref);
                    }
                }
            }
        }
        return result;
    }

    /**
     *  Gets the set of all map properties for a Map component.
     *
     *  @param persistentOnly if true, only persistent properties.  Otherwise
     *  all properties that have been initialized are returned
     */
    public List<Property> internalGetAllProperties(boolean persistentOnly) {
        List<Property> result = new ArrayList<Property>();

        for (Property prop : getProperties(persistentOnly)) {
            result.add(prop);

            PropertyDefinition propDef = prop.getPropertyDefinition();
            // Only definitions with child definitions are descended into; childless ones are
            // leaves.
            if (propDef != null && propDef.getChildDefs().size() <= 0)
                continue;

            PropertyOwner subOwner = (PropertyOwner) prop;
            List<Property> subProps = subOwner.getAllProperties(persistentOnly);

            if (subProps != null)
                result.addAll(subProps);
        }
        return result;
    }

    /**
     * This class implements a property comparator.
     */
    protected static class PropertyComparator implements Comparator<Property> {
        @Override
        public int compare(Property prop1, Property prop2) {
            PropertyDefinition propDef1 = prop1.getPropertyDefinition();
            PropertyDefinition propDef2 = prop2.getPropertyDefinition();
            if (propDef1 != null && propDef2 != null) {
                IRoot owner1 = propDef1.getOwner();
                IRoot owner2 = propDef2.getOwner();
                if (owner1 == null && owner2 != null)
                    return -1;

                if (owner1 != null && owner2 == null)
                    return 1;

                return compareTo(propDef1.getOrder(), propDef2.getOrder());
            } else if (propDef1 == null && propDef2 != null) {
                return -1;
            } else if (propDef1 != null && propDef2 == null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * A null order counts as equal to anything, which can make the sort order among such entries
     * depend on input order. Going through double lets mixed Number types compare, e.g. Integer 3
     * against Double 2.5 gives 1.
     */
    private static int compareTo(Number n1, Number n2) {
        if (n1 == null || n2 == null)
            return 0;

        BigDecimal b1 = new BigDecimal(n1.doubleValue());
        BigDecimal b2 = new BigDecimal(n2.doubleValue());
        return b1.compareTo(b2);
    }

    public Object getPropertyMetadataOwner() throws MapComponentException {
        return this;
    }

    @Override
    public Object getPropertyValue(String key) throws PropertyException {
        Property prop = getProperty(key);
        if (prop == null) {
            return null;
        }
        return prop.getValue();
    }

    @Override
    public void setPropertyValue(String key, Object value) throws PropertyException {
        Property prop = getProperty(key);
        if (prop == null) {
            throw new PropertyException("PropertyOwner.PropertyNotExistForKeyError", key);
        }
        prop.setValue(value);
    }

    public Object propertyValueGetterHook(String key, Property property, Object value) {
        return null;
    }

    /**
     * Keeps the persistent list in step with the property's current persistence flag. XREFs get
     * the after-persist hook only when newly added. The unpersist hook runs on removal, and also
     * for a property that was never listed unless it is transient.
     */
    public void adjustPropertyPersistency(Property prop) {
        initializeProperties();
        if (prop.isPersistentProperty()) {
            if (!mProperties.contains(prop)) {
                mProperties.add(prop);

                // If we need to initialize an xref, it is done at this point
                if (prop.getType() == PropertyType.XREF)
                    prop.afterPersistProperty();
            }
        } else if (mProperties.contains(prop)) {
            // Removed from the properties sent to the persistence layer
            mProperties.remove(prop);

            // If we need to unpersist an xref, it is done at this point
            prop.afterUnpersistProperty();
        } else if (!prop.isTransientProperty())
            prop.afterUnpersistProperty();
    }

    public void internalSetPropertyValue(String key, Object value) throws PropertyException {
        Property prop = getProperty(key);
        if (prop == null) {
            throw new PropertyException("PropertyOwner.PropertyNotExistForKeyError", key);
        }
        prop.internalSetValue(value);
    }

    /**
     * With an owning component, the delegate's before hook may return a converted value, which is
     * returned to the caller; the change event goes out both before and after. Without one, the
     * event goes to the owner root and null is returned, as it also is when there is no owner.
     */
    public Object notifyPropertyChange(EventTime time, String key, Property property, Object oldValue, Object newValue) 
        throws MappingException, AdapterException {
        IMapComponent owningComp = MapComponent.getOwningComponent(this);

        Object convertedValue = null;
        if (owningComp != null) {
            if (time == EventTime.BEFORE) {
                // Notify the map change delegate.
                convertedValue = owningComp.getDelegate().beforePropertyChange(property, oldValue, newValue);
            }
            // Notify the map change handler
            ((Root) owningComp).handleMapChangeEvent(new MapChangeEvent(EventType.UPDATE, time, property));

            if (time == EventTime.AFTER) {
                // Notify the map change delegate.
                owningComp.getDelegate().afterPropertyChange(property, oldValue, newValue);
            }
        } else {
            Root owningObject = (Root) getOwner();
            if (owningObject == null) {
            	return null;
            }
            // Notify the map change handler
            owningObject.handleMapChangeEvent(new MapChangeEvent(EventType.UPDATE, time, property));
        }
        return convertedValue;
    }

    /**
     * A fresh event is built for each listener, so one listener cannot change what the next one
     * sees.
     */
    public void notifyPropertyChangeListeners(boolean causesStructureChange) {
        if (mPropertyChangeListeners != null) {
            for (IMapPropertyChangeListener listener : mPropertyChangeListeners) {
                listener.propertyChanged(new MapPropertyChangeEvent(causesStructureChange));
            }
        }
    }

    public void addPropertyChangeListener(IMapPropertyChangeListener listener) {
        if (mPropertyChangeListeners == null)
            mPropertyChangeListeners = new ArrayList<IMapPropertyChangeListener>();
        mPropertyChangeListeners.add(listener);
    }

    /**
     * The list is dropped when empty, so notify can skip work with a null check.
     */
    public void removePropertyChangeListener(IMapPropertyChangeListener listener) {
        if (mPropertyChangeListeners == null) {
            return;
        }

        mPropertyChangeListeners.remove(listener);

        if (mPropertyChangeListeners.size() == 0)
            mPropertyChangeListeners = null;
    }

    @Override
    public boolean getBooleanPropertyValue(String key) throws PropertyException {
        // A null value reads as false. Any text other than "true", in any case,
        // reads as false.
        Object valueObj = getPropertyValue(key);
        if (valueObj == null)
            return false;
        String value = valueObj.toString();
        return value.equalsIgnoreCase("true");
    }

    @Override
    public Integer getIntPropertyValue(String key) throws PropertyException {
        Object value = getPropertyValue(key);
        // Throws NumberFormatException when the stored text is not a whole number.
        return (value == null) ? null : Integer.parseInt(value.toString());
    }

    @Override
    public String getStringPropertyValue(String key) throws PropertyException {
        Object valueObj = getPropertyValue(key);
        return (valueObj != null) ? valueObj.toString() : null;
    }

    @Override
    public void setIntPropertyValue(String key, int value) throws PropertyException {
        // Values are stored as strings, matching how the getters parse them.
        setPropertyValue(key, Integer.toString(value));
    }

    @Override
    public MapExpression getExpressionPropertyValue(String key) throws PropertyException {
        Property prop = getProperty(key);
        if (prop == null) {
            throw new PropertyException("PropertyOwner.PropertyNotExist", key);
        }
        if (prop.getType() != PropertyType.EXPRESSION) {
            throw new PropertyException("PropertyOwner.NotExpressionProperty", key);
        }
        return prop.getExpressionValue();
    }

    public IModelObjectReference getPropertyValueReference(String key) throws PropertyException {
        Property prop = getProperty(key);
        if (prop == null) {
            throw new PropertyException("PropertyOwner.PropertyNotExist", key);
        }
        if (prop.getType() != PropertyType.XREF) {
            throw new PropertyException("PropertyOwner.NotReferenceProperty", key);
        }
        return prop.getReferenceValue();

    }

    @Override
    public void setBooleanPropertyValue(String key, boolean value) throws PropertyException {
        setPropertyValue(key, (value) ? "true" : "false");
    }

    /**
     * A miss triggers one full initialization and map rebuild before failing. The method never
     * returns null; a missing key throws, so null checks in callers are never reached.
     */
    @Override
    public Property getProperty(String key) throws PropertyException {
        Property prop = mPropertyMap.get(key);
        if (prop == null) {
            /*
             *  this one call to initialize root properties is just in case the property map hasn't yet been initialized;
             *  otherwise, the property returned might be null.
             */
            initializeProperties(this);

            initializePropertyMap();
            prop = mPropertyMap.get(key);
        }

        if (prop == null)
            throw new PropertyException("PropertyOwner.PropertyNotExistForKeyError", key);
        return prop;
    }

    /**
     * Same lazy retry as getProperty, but initialization errors are printed and swallowed so the
     * answer is simply false.
     */
    @Override
    public boolean isPropertyDefined(String key) {
        Property prop = mPropertyMap.get(key);
        if (prop == null) {
            /*
             *  this one call to initialize root properties is just in case the property map hasn't yet been initialized;
             *  otherwise, the property returned might be null.
             */
            try {
                initializeProperties(this);
            } catch (PropertyException ex) {
                ex.printStackTrace();
            }

            initializePropertyMap();
            prop = mPropertyMap.get(key);
        }

        return (prop != null);
    }

    /**
     * Rebuilds only the map, without the owner-level property initialization, so it can be used
     * while that initialization is running.
     */
    public boolean internalIsPropertyDefined(String key) {
        Property prop = mPropertyMap.get(key);
        if (prop == null) {
            initializePropertyMap();
            prop = mPropertyMap.get(key);
        }

        return (prop != null);
    }

    @Override
    public void addProperty(Property newProp) throws PropertyException {
        initializeProperties();

        if (newProp.isPersistentProperty() && !mProperties.contains(newProp) && newProp.getType() != PropertyType.XREF)
            mProperties.add(newProp);

        mPropertyMap.put(newProp.getName(), newProp);
        // Also runs the persistence hooks, e.g. xref initialization for a persistent XREF.
        adjustPropertyPersistency(newProp);
    }

    @Override
    public void removeProperty(String name) throws PropertyException {
        // Both initializations run first so a property not yet created can still be found. A
        // missing name throws from getProperty rather than returning quietly.
        initializeProperties();
        initializeProperties(this);
        Property prop = getProperty(name);
        if (prop == null)
            return;

        removeProperty(prop);
    }

    public void removeProperty(Property prop) {
        initializeProperties();
        if (prop == null)
            return;

        // A DELETE event is sent to the root container. The owner link is cleared last so handlers
        // still see the owner, and getRootContainer() must not be null here.
        mProperties.remove(prop);
        mPropertyMap.remove(prop.getName());

        // Notify the map change handler
        getRootContainer().handleMapChangeEvent(new MapChangeEvent(EventType.DELETE, prop));

        prop.setPropertyOwner(null);
    }

    public void removeAllProperties() {
        // Iterates a copy, so removing from the internal collections while looping is allowed.
        List<Property> props = getProperties();
        for (Property prop : props) {
            removeProperty(prop);
        }
    }

    private boolean mPropertiesInitialized = false;
    private boolean mTransientPropertiesInitialized = false;
    private boolean mComponentTypePropertiesInitialized = false;
    private boolean mPropertyInitializationInProgress = false;

    protected void initializeProperties(IMappingObject mappingObject) throws PropertyException {
        initializeProperties(mappingObject, false);
    }

    /**
     * Initializes in two phases: type-registry properties, then component-type properties from the
     * mapping object's definition owner. A persistent-only pass never sets the done flags, so a
     * later full pass still adds the non-persistent ones. Re-entry during a run returns at once,
     * leaving the caller to see whatever is built so far.
     */
    protected void initializeProperties(IMappingObject mappingObject, boolean persistentOnly) throws PropertyException {
        if (mPropertyInitializationInProgress) {
            // Reentrant call while initialization is already running
            return;
        }
        // Reset in the finally block, so a thrown PropertyException never leaves the owner stuck
        // refusing all later initialization.
        mPropertyInitializationInProgress = true;
        try {
            // If we already initialized persistent properties, we don't initialize it again.
            if (!mPropertiesInitialized) {
                String classTypeName = getStrongTypeClassName();
                // Property and PropertyDefinition objects are themselves property owners but carry
                // no registry properties; marking them initialized here skips the adapter check
                // that would otherwise throw.
                if (PropertyDefinition.class.getName().equals(classTypeName) ||
                    Property.class.getName().equals(classTypeName)) {
                    mPropertiesInitialized = true;
                    return;
                } else if (!hasAdapter()) {
                    throw new PropertyException("Cannot initialize properties, the adapter has not been " +
                                                "initialized.  The entity manager must be set for the owning mapping " +
                                                "or reusable mapping by calling IOdiEntityManager.persist() or " + 
                                                "Mapping.setEntityManager(), before this operation can be done.  " +
                                                "Mapping object: " + toString());
                }

                try {
                    //  initialize properties for the specified type
                    RootClassRegistry.getInstance(getAdapter()).initializeProperties(this, persistentOnly);
                    // Dynamic properties are added after the registry pass so subclasses can build
                    // on the strongly typed ones.
                    initiateDynamicProperties();
                    if (!persistentOnly) {
                        mPropertiesInitialized = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new PropertyException("PropertyOwner.CannotInitializePropertiesError", ex, new Object[] { getName() });
                }
            }
            // Checked even when the first phase was already done; it depends only on its own flag.
            if (!mComponentTypePropertiesInitialized) {
                // After strongly typed properties have been initialized, we need to initialize properties 
                // based on the specific component type property definition.
                IPropertyDefinitionOwner propDefOwner = null;
                if (mappingObject != null) {
                    propDefOwner = mappingObject.getPropertyDefinitionOwner();
                }

                if (propDefOwner != null) {
                    try {
                        propDefOwner.initializeProperties(this, persistentOnly);
                        if (!persistentOnly) {
                            // only when non-persistent properties are added, do we indicate that the component-type properties 
                            // have been initialized
                            mComponentTypePropertiesInitialized = true;
                        }
                    } catch (MappingException ex) {
                        throw new PropertyException("Failure during property initialization for mapping object: " +
                                                    this.toString(), ex, new Object[0]);
                    }
                }
            }
        } finally {
            mPropertyInitializationInProgress = false;
        }
    }

    private boolean mPropertyMapInitialized = false;
    private boolean mPropertyMapInitializationInProgress = false;

    /**
     * Builds the name lookup from the persistent list once. Properties added straight to the map
     * by addProperty are kept, since puts only overwrite same-named entries. The container-wide
     * initialization runs before the flag check, so it happens on every call.
     */
    private void initializePropertyMap() {
        initializeProperties();

        if (mPropertyMapInitialized)
            return;

        if (mPropertyMapInitializationInProgress) {
            // Reentrant call while the map is already being built
            return;
        }
        mPropertyMapInitializationInProgress = true;
        try {
            // Called for its side effects only; the result is discarded.
            getPropertyDefinitionOwner();

            for (Property prop : mProperties) {
                mPropertyMap.put(prop.getName(), prop);
            }
            mPropertyMapInitialized = true;
        } finally {
            mPropertyMapInitializationInProgress = false;
        }
    }

    @Override
    public Property createProperty(PropertyDefinition propDef) throws MappingException {
        return propDef.createProperty(this);
    }

    public Property createProperty(PropertyType type, String name) throws MappingException {
        Property result = new Property(type, this, name, name);
        addProperty(result);
        return result;
    }

    public abstract String getQualifiedName();

    /**
     *  Invokes the named method reflectively on the PropertyOwner.  
     *
     *  @param methodName name of the method to be invoked
     *  @param args arguments to be passed to the method
     *  @return Object return value of the method
     */
    @Override
    public Object invokeMethod(String methodName, Object... args) throws PropertyException {
        return invokeMethod(methodName, false, args);
    }
    
    /**
     *  Invokes the named method reflectively on the PropertyOwner.  
     *
     *  @param methodName name of the method to be invoked
     *  @param allowMissingMethod if true, no log message is written when the invocation fails
     *  @param args arguments to be passed to the method
     *  @return Object return value of the method
     */
    protected Object invokeMethod(String methodName, boolean allowMissingMethod, Object... args) throws PropertyException {
        Object resultObj = null;
        try {
            Object corePropertyOwner = getPropertyMetadataOwner();
            Class[] paramTypes = null;
            if (args != null) {
                paramTypes = new Class[args.length];
                int i = 0;
                for (Object arg : args) {
                    //  wrapper class does not behave as if it were of primitive boolean type when
                    //  looking up a method, so convert it to that
                    if (arg.getClass().equals(Boolean.class))
                        paramTypes[i++] = boolean.class;
                    else
                        paramTypes[i++] = arg.getClass();
                }
            }
            Method fieldGetter;
            try {
                fieldGetter = corePropertyOwner.getClass().getMethod(methodName, paramTypes);
            } catch (NoSuchMethodException ex) {
                // The method might not be public...  try to get it again among the declared methods
                fieldGetter = corePropertyOwner.getClass().getDeclaredMethod(methodName, paramTypes);
            }
            fieldGetter.setAccessible(true);
            resultObj = fieldGetter.invoke(corePropertyOwner, args);
            return resultObj;
        } catch (Exception ex) {
            if (!allowMissingMethod)
                JAVA_LOGGER.finer("Cannot invoke method " + methodName + " on PropertyOwner object: " + getClass().getName());
            
            // Every failure is wrapped the same way whether or not a MappingException is in the
            // cause chain; the loop only stops early.
            Throwable cause = ex;
            while (cause != null) {
                if (cause instanceof MappingException)
                    throw new PropertyException(ex);
                cause = cause.getCause();
            }
            throw new PropertyException(ex);
        }
    }

    public void onSave() {
    }

    /**
     * Root container properties are set up before clearing, so rebuilding this owner does not
     * trigger the container to repopulate mid-reset. All three flags must be cleared together, or
     * the skipped phases would leave the lists empty.
     */
    protected void internalReinitializeProperties(IMappingObject mappingObject) throws PropertyException {
        initializeProperties();

        mProperties.clear();
        mPropertyMap.clear();
        mPropertiesInitialized = false;
        mPropertyMapInitialized = false;
        mComponentTypePropertiesInitialized = false;

        initializeProperties(mappingObject);
    }

    @Override
    public boolean validateProperties(List<RootIssue> result, boolean debug) {
        boolean foundError = false;
        List<Property> props = getProperties();
        for (Property prop : props) {
            try {
                // A failure in one property becomes an issue and does not stop checking the rest.
                // Only validate() results set the error flag.
                foundError |= prop.validate(result, debug);
            } catch (Exception ex) {
                result.add(new RootIssue(ex));
            }
        }
        return foundError;
    }

    /**
     * Validate the properties of this Property Owner.
     *
     * @param result List of issues found
     * @param debug If true, issue debug messages during validation. 
     */
    @Override
    public boolean validate(List<RootIssue> result, boolean debug) {
        if (debug) {
            RootIssue info = new RootIssue(RootIssue.Level.INFO, "PropertyOwner object type =" + getStrongTypeClassName());
            result.add(info);
        }

        // Indenting brackets the nested property issues under this owner's debug line. An
        // exception from validateProperties would skip the decrement.
        RootIssue.incIndentLevel();
        boolean foundError = validateProperties(result, debug);
        RootIssue.decIndentLevel();

        return foundError;
    }

    public void initiateDynamicProperties() throws PropertyException {
    }

    /**
     * Delegates to the root container; owners not yet attached to one skip this step.
     */
    private void initializeProperties() {
        MapRootContainer mapping = getRootContainer();
        if (mapping == null)
            return;
        mapping.initializeProperties();
    }

    /**
     * Returns the live internal list, so changes made by callers affect persistence directly.
     */
    public List<Property> internalGetProperties() {
        return mProperties;
    }

    /**
     * Interface for listeners of map property changes.
     */
    public static interface IMapPropertyChangeListener {
        void propertyChanged(MapPropertyChangeEvent evt);
    }
}
