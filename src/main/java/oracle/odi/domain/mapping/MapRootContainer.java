package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.persistence.CascadeType;
import javax.persistence.LockModeType;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.IInitializationCriteria;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.OdiEntityChange;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.AdapterManager;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectChange;
import oracle.odi.domain.adapter.IShortcutableModelObject;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.project.IUserFunction;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.ExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.ExpressionRefVisitor;
import oracle.odi.domain.mapping.expression.parser.ParseException;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.mapping.generation.FunctionSyntaxWrapper;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.UserFunctionInfo;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Base class for root level mapping containers.  These root level mapping containers include:
 * 
 * Mapping
 * ReusableMapping
 */

public abstract class MapRootContainer extends FCOMapComponentOwner implements IMapRootContainer {
    @OneToOne
    protected ValueHolderInterface mParentFolder = new ValueHolder();

    @OneToMany(cascade = CascadeType.ALL)
    private List<MapReference> mReferences = new ArrayList<MapReference>();

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "mComponentOwner")
    List<MapComponent> mComponents = new ArrayList<MapComponent>();

    List<MapConnector> mConnectors = new ArrayList<MapConnector>();
    
    List<Property> mOwnedProperties = new ArrayList<Property>();

    @Transient
    protected Map<String, MapReference> mReferenceMap = new LinkedHashMap<String, MapReference>();

    private boolean IsRemoveUnusedFcoRef = false;

    @Transient
    private Set<String> mResolvedRefTypes = new LinkedHashSet<String>();

    @Transient
    private int mTransientReferenceCount = 0;

    /**
     * Map of project code to map of function call name to user functions.
     * Key: project code
     * Value: Map Key: Function call name
     *        Value: List of user functions
     */
    @Transient
    private Map<String, Map<String, List<UserFunctionInfo>>> mProjectUserFunctionMap = null;

    /**
     * Same as mProjectUserFunctionMap except that in its inner function call
     * name to function info map, the keys are in all caps.  These are for user functions where the 
     * technology involved is insensitive in object names case.
     */
    @Transient
    private Map<String, Map<String, List<UserFunctionInfo>>> mProjectUserFunctionMapKeyCaps = null;
    
    private Map<String, Map<String, List<UserFunctionInfo>>> mProjectUserFunctionSyntax = null;    

    /**
     * Map from Global ID of user function to its function call name.
     * Key: Global ID
     * Value: Function call name
     */
    private Map<String, String> mGUIDToFuncCallNameMap = new LinkedHashMap<String, String>();
    
    /**
     * Map to cache technology-specific language element (LE) function call
     * functionality.
     */
    private Map<String, Map<String, List<UserFunctionInfo>>> mTechnoLEMap = new LinkedHashMap<String, Map<String, List<UserFunctionInfo>>>();

    private boolean mIsReferenceMapInitialized = false;
    private boolean mAreConnectorPointsInitialized = false;
    private boolean mAreMapPropertiesInitialized = false;
    private boolean mInitAllReference =  false;
    private Map<PropertyOwner, List<Property>> mPropertiesMap;

    ValueHolderInterface mShortcutReference = new ValueHolder();
    ValueHolderInterface mShortcutBase = new ValueHolder();
    ValueHolderInterface mShortcutOrig = new ValueHolder();
    String mShortcutOrigTag = null;

    private MapContainerType mContainerType;

    private String metadataVersion = "12";
    // indicate if an 11g map is editable
    // this is a transient field, by default it is false
    @Transient
    private boolean mIsCompatibleMappingEditable = false;

    // indicate if a mapping is a transient mapping
    @Transient
    private boolean mIsTransientMapping = false;    

    @Transient
    private boolean mDisableCompressReferences = false;

    /**
     * Cache of sequences referenced by the mapping's expressions.
     * Key: project code
     * Value Map, Key: sequence name, Value: model object
     */
    @Transient
    private Map<String, Map<String, IModelObject>> sequenceLookup = null;

    /**
     * Cache of variables referenced by the mapping's expressions.
     * Key: project code
     * Value Map, Key: variable name, Value: model object
     */
    private Map<String, Map<String, IModelObject>> variableLookup = null;

    protected MapRootContainer() {
        super(false);
    }

    public MapRootContainer(boolean sdkCreation) {// create a MapRootContainer
        super(sdkCreation);
    }

    public MapRootContainer(String name) throws MappingException {// create a MapRootContainer
        super(null, name);
    }

    protected MapRootContainer getShortcutBaseMapping() {
        return (MapRootContainer) getValueHolderValue(mShortcutBase);
    }

    protected MapRootContainer getShortcutReferenceMapping() {
        return (MapRootContainer) getValueHolderValue(mShortcutReference);
    }

    protected MapRootContainer getShortcutOrigMapping() {
        return (MapRootContainer) getValueHolderValue(mShortcutOrig);
    }

    /**
     * Fills mReferenceMap from the persisted references of one interface type, or of every type
     * when the short type is null; each type is resolved once, as recorded in mResolvedRefTypes.
     */
    void initReferenceMap(String interfaceType) throws AdapterException {
        if (mIsReferenceMapInitialized) {
            return;
        }

        interfaceType = getShortAdapterInterfaceType(interfaceType);
        if (!mResolvedRefTypes.contains(interfaceType)) {

            for (MapReference ref : mReferences) {
                if (interfaceType == null || interfaceType.equals(ref.getDomainInterfaceType())) {
                    try {

                        // A reference pointing at a shortcut is keyed by the shortcut's id, so
                        // lookups by the shortcut object find the same entry.
                        Number refObjectNumericId = null;
                        IModelObject scObject = ref.getReferencedShortcutObject();
                        if (scObject != null) {
                            refObjectNumericId = scObject.getBigNumericId();
                        } else {
                            refObjectNumericId = ref.getRefObjectBigNumericId();
                        }
                        String refKey = getReferenceKey(ref.getDomainInterfaceType(), refObjectNumericId);
                        mReferenceMap.put(refKey, ref);
                        mResolvedRefTypes.add(interfaceType);
                    } catch (AdapterException ex) {
                        // means that the reference could not be found in the repository, that's OK, but set a warning in the log, and continue.
                        //
                        JAVA_LOGGER.warning("Reference not found: " + ref.getQualifiedName());
                    }
                }
            }
        }
        
        // The map holds both persistent references and transient ones counted by
        // mTransientReferenceCount, so initialization is complete only when the map minus the
        // transient entries matches the persisted list; a reference that failed to resolve keeps
        // the flag false and later calls retry.
        if (mReferenceMap.size() - mTransientReferenceCount == mReferences.size()) {
            mIsReferenceMapInitialized = true;
        }
    }

    @Override
    public void deleteReferencesTo(IMapComponent comp) {
    }

    @Override
    public void deleteReferencesTo(MapConnectorPoint point) {

    }

    public void deleteReferencesTo(MapExpression expr) {

    }

    @Override
    public void setFolder(IFolder folder) {
        mParentFolder.setValue(folder);
    }

    @Override
    public IFolder getFolder() {
        return (IFolder) getValueHolderValue(mParentFolder);
    }

    @Override
    public String getFullName() {
        String result = "";
        if (getFolder() != null) {
            result += getFolder().getProject().getName() + "." + getFolder().getName() + ".";
        }

        result += getName();

        return result;
    }

    /**
     * Creates a reference and always registers it in mReferenceMap; it is persisted only when
     * asked and the mapping is not a read-only 11 mapping, otherwise it is counted as transient so
     * initReferenceMap still sees a complete map.
     */
    protected MapReference<?> createReference(IModelObject modelObj, IModelObject fcoObj, boolean isPersistent) throws AdapterException {
        
        MapReference<?> result = new MapReference<IModelObject>(this, modelObj, fcoObj);
        if(isPersistent && (!"11".equals(this.getMetadataVersion()) || 
                MappingCompatibilityHelper.isCompatibleMappingEditable(this))) {
            mReferences.add(result);
        } else {
            mTransientReferenceCount++;
        }

        String refKey = getReferenceKey(ObjectAdapterBase.getShortAdapterInterfaceType(modelObj.getDomainInterfaceType()), modelObj.getBigNumericId());
        mReferenceMap.put(refKey, result);
        
        // Ensures the owning first class object also has a reference in this container;
        // getReferenceToFCO throws when that object is a different mapping.
        if (fcoObj != null) {
            getReferenceToFCO(fcoObj);
        }
        
        return result;
    }

    /**
     * Creates an empty MapReference element. This element does not represent an actual
     * Topology or Physical Object. To remove it, use
     * {@link #removeUnusedReferences(boolean)}.
     * 
     * @param interfaceAdapterType ODI interface adapter type.
     * @return A new {@link MapReference} instance.
     */
    @Override
    public MapReference<?> createEmptyReference(String interfaceAdapterType) throws AdapterException {
        checkShortcut();
        MapReference<?> result = new MapReference<IModelObject>(this, getAdapter().getName(), interfaceAdapterType);
        mReferences.add(result);
        return result;
    }

    public List<MapReference> getAllReferences() {
        checkShortcut();
        return internalGetAllReferences();
    }

    /**
     * Returns persisted references first, then map-only (transient) references that are not
     * already in the list; the list is a new copy, so callers may iterate while references are
     * unpersisted.
     */
    public List<MapReference> internalGetAllReferences() {
        List<MapReference> result = new ArrayList<MapReference>();
        result.addAll(mReferences);
        for (MapReference ref : mReferenceMap.values()) {
            if (!result.contains(ref)) {
                result.add(ref);
            }
        }

        return result;
    }

    protected boolean isPersistentReference(MapReference ref) {
        return mReferences.contains(ref);  
    }
    

    public String getReferenceKey(String adapterInterfaceType, String qualifiedName, String fcoQualifiedName) {
        String shortType = getShortAdapterInterfaceType(adapterInterfaceType);
        String result = shortType  + "_" + qualifiedName;
        if (fcoQualifiedName != null && fcoQualifiedName.length() > 0){
            result += "_" + fcoQualifiedName;
        }
        return result;
    }

    public String getReferenceKey(IModelObject modelObj, IModelObject fcoObj) {
        if (modelObj == null) {
            return "NULL";
        }

        // A missing type becomes the text NULL and a missing id becomes Integer.MIN_VALUE, so such
        // objects share one key per type, for example "NULL_-2147483648". The FCO object does not
        // take part in the key.
        String adapterInterfaceType = modelObj.getDomainInterfaceType() == null ? "NULL" : ObjectAdapterBase.getShortAdapterInterfaceType(modelObj
                .getDomainInterfaceType());
        Number numericId = Integer.MIN_VALUE;
        if (modelObj.getBigNumericId() != null) {
            numericId = modelObj.getBigNumericId();
        }
        return getReferenceKey(adapterInterfaceType, numericId);
    }

    public String getReferenceKey(MapReference ref) {
        return getReferenceKey(ref.getDomainInterfaceType(), ref.getRefObjectBigNumericId());
    }

    /**
     * Key format is short type, underscore, id; for example type ending in ISequence with id 42
     * gives "ISequence_42" when the short type is the simple name.
     */
    protected String getReferenceKey(String adapterInterfaceType, Number numericId) {
        String shortType = getShortAdapterInterfaceType(adapterInterfaceType);
        return shortType + "_" + numericId;
    }

    @Override
    public MapReference getReference(IModelObject modelObj, IModelObject fcoModelObj) throws AdapterException {
        return getReference(modelObj, fcoModelObj, true);
    }

    protected MapReference internalGetReference(IModelObject modelObj, IModelObject fcoModelObj) throws AdapterException {
        return  internalGetReference(modelObj, fcoModelObj, true);        
    }
    
    public MapReference getReference(IModelObject boundObject, boolean isPersistent) throws AdapterException {
        return getReference(boundObject, getAdapter().getFCOObject(boundObject), isPersistent);
    }

    public MapReference getReference(IModelObject modelObj, IModelObject fcoModelObj, boolean isPersistent) throws AdapterException {
        checkShortcut();
        if (modelObj == null) {
            return null;
        }

        MapReference result = internalGetReference(modelObj, fcoModelObj, isPersistent);
        if (result != null) {
            return result;
        }

        // While removeUnusedReferences runs with removeOnlyFCO, lookups must not create new
        // references, otherwise the scan could add entries it is about to judge as unused.
        if (IsRemoveUnusedFcoRef) {
            return null;
        }
        return createReference(modelObj, fcoModelObj, isPersistent);
    }

    public MapReference internalGetReference(IModelObject modelObj, IModelObject fcoModelObj, boolean isPersistent) throws AdapterException {
        checkShortcut();
        if (modelObj == null) {
            return null;
        }

        initReferenceMap(modelObj.getDomainInterfaceType());

        String refKey = getReferenceKey(modelObj, fcoModelObj);
        MapReference result = mReferenceMap.get(refKey);
        if (result != null) {
            // The cached reference may point at a shortcut or a stale instance; compare against
            // the real object and rebind to the caller's object when they differ.
            if (result.getReferencedObject() != getRealModelObject(modelObj)) {
                result.setReferencedObject(modelObj);
            }
            return result;
        }
        return null;
    }

    private IModelObject getRealModelObject(IModelObject modelObj) {
        if (modelObj instanceof IShortcutableModelObject) {
            IShortcutableModelObject shortcutable = (IShortcutableModelObject) modelObj;
            return shortcutable.getRealModelObject();
        } else {
            return modelObj;
        }
    }

    @Override
    public MapReference getReference(IModelObject boundObject) throws AdapterException {
        return getReference(boundObject, getAdapter().getFCOObject(boundObject));
    }

    protected MapReference internalGetReference(IModelObject boundObject) throws AdapterException {
        return internalGetReference(boundObject, getAdapter().getFCOObject(boundObject));
    }

    public MapReference findReference(String adapterInterfaceType, Number refObjId) {

        if (adapterInterfaceType == null || refObjId == null)
            return null;

        // If it is not already, make sure that the reference map is initialized for this type.
        initReferenceMap(adapterInterfaceType);

        String cacheKey = getReferenceKey(adapterInterfaceType, refObjId);

        return mReferenceMap.get(cacheKey);
    }

    public List<IMapReferenceOwner> getAllMapReferenceOwners() throws MappingException, AdapterException {
        return getAllMapReferenceOwners(false);
    }

    protected List<IMapReferenceOwner> getAllMapReferenceOwners(boolean persistentOnly) throws MappingException, AdapterException {
        checkShortcut();
        List<IMapReferenceOwner> result = new ArrayList<IMapReferenceOwner>();

        for (IMapComponent comp : getAllComponents()) {
            result.addAll(comp.getConcreteComponent().getAllMapReferenceOwners(persistentOnly));     
        }
        result.addAll(getAllPropertyMapReferenceOwners());
        return result;
    }

    /**
     * Returns a Set of all {@link MapReference} objects used by the persistent reference owners
     * of this container, including the references to their FCO objects.
     * 
     */
    
    public Set<MapReference> getAllUsedMapReferences() throws MappingException, AdapterException {
        List<IMapReferenceOwner> refOwners = getAllMapReferenceOwners(true);
        return getAllUsedMapReferences(refOwners);
    }

    /*
     * Collects the used references from an already computed list of reference owners.
     */
    private Set<MapReference> getAllUsedMapReferences(List<IMapReferenceOwner> refOwners) throws MappingException, AdapterException {
        HashSet<MapReference> usedRefs = new HashSet<MapReference>();
        for (IMapReferenceOwner refOwner : refOwners) {
            List<String> refNamesForOwner = refOwner.getAllMapReferenceNames();
            for (String usedRefName : refNamesForOwner) {
                MapReference usedRef = refOwner.getReferenceValue(usedRefName);
                if (usedRef != null) {
                    usedRefs.add(usedRef);
                    if (usedRef.getFCOBigNumericId() != null) {
                        IModelObject FCOObject = usedRef.getFCOObject();
                        String FCOType = usedRef.getFCOAdapterInterfaceType();
                        // Older references may lack the stored FCO type; it is then derived from
                        // the FCO object itself.
                        if (FCOType == null && FCOObject != null) {
                            FCOType = getShortAdapterInterfaceType(FCOObject.getDomainInterfaceType());
                        }
                        if (FCOType != null) {
                            Number FCOId = usedRef.getFCOBigNumericId();
                            String key = getReferenceKey(FCOType, FCOId);
                            initReferenceMap(FCOType);
                            MapReference FCORef = mReferenceMap.get(key);
                            if (FCORef != null)
                                usedRefs.add(FCORef);
                        }
                    }
                }
            }
        }

        return usedRefs;
    }

    /**
     * Scans the map component hierarchy and property usages to determine which MapReference
     * objects are no longer in use, and unpersists them.
     */
    public void removeUnusedReferences() throws MappingException, AdapterException {
        removeUnusedReferences(false);
    }

    public void removeUnusedReferences(boolean force) throws MappingException, AdapterException {
        removeUnusedReferences(force, true, false);
    }

    /**
     * Scans the map component hierarchy and property usages to determine which MapReference
     * objects are no longer in use, and unpersists them.
     * 
     * @param force whether to remove unused references even if the reference map is empty
     * @param onlyPersistentAttribute whether to consider only persistent reference owners; when false,
     * new references are skipped
     * @param removeOnlyFCO only remove references to first class objects
     */
    public void removeUnusedReferences(boolean force, boolean onlyPersistentAttribute, 
            boolean removeOnlyFCO) throws MappingException, AdapterException {
        // Don't delete references from shortcutted mappings.
        if (isShortcut())
            return;

        // Don't delete references if reference map is empty.
        if (mReferenceMap.isEmpty() && !force) {
            return;
        }
        
        if (isReadOnlyMapping()) {
            return;
        }
        
        // The flag is reset at the end, also when the scan throws, so later reference creation in
        // getReference is blocked only while the scan runs.
        if (removeOnlyFCO) {
            IsRemoveUnusedFcoRef = true;
        }
        
        try {
        List<IMapReferenceOwner> allRefOwners = getAllMapReferenceOwners(onlyPersistentAttribute);
        Set<MapReference> usedRefs = getAllUsedMapReferences(allRefOwners);

        for (MapReference ref : getAllReferences()) {
            IModelObject modelObj = ref.getReferencedObject();
            
            // When not limited to persistent owners, new references are kept because their owners
            // may not yet be registered; with removeOnlyFCO, only references to auditable first
            // class objects are candidates.
            if ((!onlyPersistentAttribute && ref.isNew()) || 
                (removeOnlyFCO && !(modelObj instanceof IAuditableFirstClassObject))) {
                continue;
            }

            // Stale referenced-by entries are pruned before deciding whether the reference is
            // still used.
            ref.removeInvalidReferencedByValues(allRefOwners);

            if (!usedRefs.contains(ref)) {
                JAVA_LOGGER.warning("Removing unused MapReference object: " + ref.toString());
                unpersistReference(ref);
            }
        }
        
        } finally {
            IsRemoveUnusedFcoRef = false;
        }
    }

    /**
     * Recomputes usage counts from scratch: all counts go to zero, then each persistent owner's
     * reference and the reference to its FCO are incremented once per use.
     */
    protected void setAllRefUsageCounts() throws MappingException, AdapterException {
        // Don't do this for shortcuts. 
        if (isShortcut()) {
            return;
        }
        
        if (isReadOnlyMapping()) {
            return;              
        }
        
        // Reset usage counts to zero for all referenced by objects first.
        List<MapReference> allRefs = getAllReferences();
        for (MapReference ref : allRefs) {
            ref.resetUsageCount();
        }
        // Go through all reference owners, and increment counts.
        List<IMapReferenceOwner> refOwners = getAllMapReferenceOwners();
        for (IMapReferenceOwner refOwner : refOwners) {
            if (refOwner.isPersistentReferenceOwner()) {
                List<String> refNames = refOwner.getAllMapReferenceNames();
                for (String refName : refNames) {
                    MapReference ref = refOwner.getReferenceValue(refName);
                    if (ref != null) {
                        ref.incrementUsageCount();
                        IModelObject fcoObj = ref.getFCOObject();
                        if (fcoObj != null && ref.getRootContainer() != null) {
                            MapReference fcoRef = ref.getRootContainer().getReferenceToFCO(fcoObj);
                            if (fcoRef != null) {
                                fcoRef.incrementUsageCount();
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Rewrites the stored target of each owned reference, preferring the shortcut object when one
     * resolves; a lookup failure is treated as no shortcut.
     */
    public void updateReferencesInfo() throws MappingException, AdapterException {
        // Don't do this for shortcuts. 
        if (isShortcut())
            return;

        for (MapReference ref : getAllReferences()) {
            if (ref.getRootContainer() != null) {

                // Point the reference at the shortcut object if there is one.
                IModelObject shortcutModelObject = null;
                try {
                    shortcutModelObject = ref.getReferencedShortcutObject();
                } catch (AdapterException e) {
                    shortcutModelObject = null;
                }
                if (shortcutModelObject != null) {
                    ref.setReferencedObject(shortcutModelObject);
                } else {
                    // Re-set the referenced object to refresh the stored reference information.
                    if (ref.getReferencedObject() != null) {
                        ref.setReferencedObject(ref.getReferencedObject());
                    }
                }

                compressReferenceInfo(ref);
            }
        }
    }

    // Debug switch disabling the compress references logic for all containers.
    protected static boolean mDebugDisableCompressReferences=false;

    /**
     * When the FCO already has its own reference in this container, the FCO global id on the child
     * is dropped and only the FCO type is stored in the qualified-name field, which shrinks the
     * saved reference. Disabled by the static debug switch or the per-instance flag.
     */
    protected void compressReferenceInfo(MapReference ref) throws MappingException, AdapterException {
        if (mDebugDisableCompressReferences || mDisableCompressReferences) {
            return;
        }
        if (ref.getFCOBigNumericId() != null) {
            IModelObject FCOObj = ref.getFCOObject();
            if (FCOObj != null) {
                String FCOIntfcType = getShortAdapterInterfaceType(FCOObj.getDomainInterfaceType());
                getReferenceKey(FCOIntfcType, FCOObj.getBigNumericId());
                MapReference FCORef = getReferenceToFCO(FCOObj);
                if (FCORef != null) {
                    if (ref.internalGetFCOGlobalId() != null) {
                        ref.setFCOGlobalId(null);
                        ref.setFCOQualifiedName(FCOIntfcType);
                    }
                }
            }

        }
    }

    /**
     * Moving a reference out of the persisted list raises the transient count so the completeness
     * check in initReferenceMap stays balanced.
     */
    public void unpersistReference(MapReference ref) {
        if (mReferences.contains(ref)) {
            mReferences.remove(ref);
            mTransientReferenceCount++;
            ref.setOwner(null);
        }
    }
  
    /**
     * 
     * @param refOwner the reference owner instance
     * @param refName reference owner's name
     * @param ref MapReference object
     */
    public void persistReferenceOwner(IMapReferenceOwner refOwner, String refName, MapReference ref) {

        if (!refOwner.isPersistentReferenceOwner())
            return;

        if (!mReferences.contains(ref)) {
            mReferences.add(ref);
            ref.setOwner(refOwner.getRootContainer());
            mTransientReferenceCount--;        
        }

        IModelObject fcoObj = ref.getFCOObject();
        
        if (fcoObj != null && ref.getRootContainer() != null) {
            MapReference fcoRef = ref.getRootContainer().getReferenceToFCO(fcoObj);
            if (fcoRef != null) {                
                fcoRef.incrementUsageCount();
            }
        }


        boolean addedToList = ref.addReferencedByValue(refOwner, refName);

        if (addedToList) {
            ref.incrementUsageCount(); 
        }
    }
    
    /**
     * 
     * @param fcoObj the FCO model object
     * @return the fco MapReference object, or null if the FCO object is this mapping
     * @throws AdapterException 
     */
    protected MapReference getReferenceToFCO(IModelObject fcoObj) {
        MapReference fcoRef = null;

        // A reference to an IMapping is only allowed if it is this mapping.
        if(ObjectAdapterBase.isTypeEquals(fcoObj.getDomainInterfaceType(), ObjectAdapterBase.MAPPING_TYPE)) {
            if(!fcoObj.equals(this)) {
                throw new AdapterException("Attempt to set map reference FCO object of type " +
                        "IMapping, but it is not the local mapping. " +
                        "  It is not allowed to create a map reference to point to an objects inside other non-reusable mappings."); 
            }           
        } else {
            fcoRef = getReference(fcoObj);
        }    
        
        return fcoRef;
    }
    
    /**
     * 
     * @param modelObj Model object
     * @return Short type for the input model object
     */
    public String getShortAdapterInterfaceType(IModelObject modelObj){
        return getShortAdapterInterfaceType(modelObj.getDomainInterfaceType());
    }

    /**
     * 
     * @param adapterInterfaceClassName Name of the adapter interface class
     * @return Short type for the input model object
     */
    public static String getShortAdapterInterfaceType(String adapterInterfaceClassName) {        
        return ObjectAdapterBase.getShortAdapterInterfaceType(adapterInterfaceClassName);
    }

    private static final String[] adapterPkgNames = { "oracle.odi.domain.adapter.relational", "oracle.odi.domain.adapter.project",
        "oracle.odi.domain.adapter.property",
        "oracle.odi.domain.adapter.topology",
        "oracle.odi.domain.adapter.dimensional",
        "oracle.odi.domain.adapter.topology.finder", };

    /**
     * A name without a period is tried against each adapter package in order and the first class
     * that loads wins; if none loads, the short name is returned unchanged. Null gives an empty
     * string.
     */
    public static String getLongAdapterInterfaceType(String adapterInterfaceClassName) {
        String longType = adapterInterfaceClassName;
        if (longType == null) {
            longType = "";
        } else {
            int lastPeriodIndex = longType.lastIndexOf(".");
            if (lastPeriodIndex < 0) { // short name
                // find one of the adapter packages where this class is declared
                String longClassName = "";
                for (String adapterPkgName : adapterPkgNames) {
                    longClassName = adapterPkgName + "." + adapterInterfaceClassName;
                    try {
                        Class.forName(longClassName);
                        longType = longClassName;
                        break;

                    } catch (Exception e) {
                        // OK continue
                    }
                }
            }
        }
        return longType;
    }

    @Transient
    private boolean mInitializeReferencesDone = false;

    @Transient
    private boolean mInitializeReferencesInProgress = false;

    /**
     * Guarded against re-entry because initializing expression references can reach back into this
     * container; any failure is printed and leaves the done flag false so a later call retries.
     */
    public void initializeExpressionReferences(boolean forceInit) {
        if (mInitializeReferencesDone && !forceInit)
            return;
        if (mInitializeReferencesInProgress)
            return;

        try {
            JAVA_LOGGER.fine("mReferences.size() == " + mReferences.size());

            mInitializeReferencesInProgress = true;
            // Sequence and variable lookups are built first so expression initialization can
            // resolve names against them.
            buildSequenceAndVariableLookups();

            List<IMapComponent> comps = getAllComponents();
            for (Object compObj : comps) {
                IMapComponent comp = (IMapComponent) compObj;
                JAVA_LOGGER.fine("        ... component=" + comp);
                List<MapExpression> exprs = comp.getAllExpressions();
                for (MapExpression expr : exprs) {
                    JAVA_LOGGER.fine("          ... expr=" + expr);
                    expr.initializeReferences();
                }
            }

            // expressions contained in the properties for Physical Design, ExecutionUnit and MapPhysicalNode.

            if (this instanceof Mapping) {
                List<Property> props = new ArrayList<Property>();
                Mapping mapping = (Mapping) this;
                for (MapPhysicalDesign phydesign : mapping.mPhysicalDesigns) {
                    props.addAll(phydesign.internalGetProperties());
                    for (ExecutionUnit eu : phydesign.internalGetExecutionUnits()) {
                        props.addAll(eu.internalGetProperties());
                    }
                    for (MapPhysicalNode node : phydesign.internalGetPhysicalNodes()) {
                        props.addAll(node.internalGetProperties());
                    }
                }

                // Nested properties are added before scanning so expression properties at any
                // depth are initialized.
                addPropertiesOfProperties(props);
                for (Property prop : props) {
                    if (prop.getType() == PropertyDefinition.PropertyType.EXPRESSION) {
                        MapExpression expr = prop.getExpressionValue();
                        JAVA_LOGGER.fine("          ... expr=" + expr);
                        expr.initializeReferences();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            mInitializeReferencesInProgress = false;
        }

        mInitializeReferencesDone = true;
    }

    /**
     * Retrieves the version information for this mapping
     */
    @Override
    public String getMetadataVersion() {
        return metadataVersion;
    }

    /**
     * Sets the version information for this mapping.
     */
    @Override
    public void setMetadataVersion(String metadataVersion) {
        this.metadataVersion = metadataVersion;
    }

    @Override
    public boolean is11gMapping() {
        if (getMetadataVersion().equals("11")) {
          return true;
        }
        return false;
    }

    /**
     * Tests if this {@link MapRootContainer} instance is a reusable mapping.
     * @return {@code true} is this is a reusable mapping, {@code false} otherwise.
     */
    public boolean isReusableMapping() {
        return (this instanceof ReusableMapping);

    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " " + this.getName() + "[" + getInternalId() + "] owning folder="
                + (this.getFolder() == null ? "null" : this.getFolder().getQualifiedName());
    }

    public enum MapContainerType {
        MAPPING, REUSABLE_MAPPING
    };

    protected void initContainerType(MapContainerType type) {
        this.mContainerType = type;
    }
 
    /**
     * Internal API for switching between Mapping and ReusableMapping.
     *  
     * @param type
     * @return switched map container, or this, if switching does not apply.
     */
    protected MapRootContainer switchContainerType(MapContainerType type) throws AdapterException, MapComponentException {
        checkShortcut();
        if (mContainerType == null || mContainerType == type) {
            return this;
        }

        mContainerType = type;

        AdapterBase adapter = getAdapter();
        // Pending changes are flushed before detaching so the reload reads the current state; the
        // folder's global id is read first so it is loaded while still attached.
        adapter.flush();
        IFolder folder = getFolder();
        folder.getGlobalId();

        adapter.detach(this);

        MapRootContainer newContainer;
         
        if (type == MapContainerType.MAPPING) {
            newContainer = (Mapping) adapter.findPersistentObjectByGlobalId(Mapping.class, getGlobalId());
        } else {
            newContainer = (ReusableMapping) adapter.findPersistentObjectByGlobalId(ReusableMapping.class, getGlobalId());
        }

        // Restore lost links between container and components.
        List<IMapComponent> comps = newContainer.getAllComponents();
        for (IMapComponent comp : comps) {
            comp.getConcreteComponent().setRootComponentOwner(newContainer);
        }

        // Restore links between new container and its connectors.
        for (MapConnector conn : newContainer.mConnectors) {
            conn.setOwnerMapping(newContainer);
        }

        // We already linked up connector and connector points.
        newContainer.mAreConnectorPointsInitialized = true;
        newContainer.mAreMapPropertiesInitialized = true;
        //mark new container as 11g compatible editable.
        MappingCompatibilityHelper.setCompatibleMappingEditable(newContainer, true);

        adapter.flush();
        adapter.refresh((IOdiEntity)folder);
        adapter.refresh(newContainer);

        return newContainer;
    }

    void setIsCompatibleMappingEditable(boolean value) {
        mIsCompatibleMappingEditable = value;
    }

    boolean isCompatibleMappingEditable() {
        return mIsCompatibleMappingEditable;
    }

    private Map<String, IModelObjectChange.ChangeType> mChangeCache = new LinkedHashMap<String, IModelObjectChange.ChangeType>();

    /**
     * Records entity changes as INSERT or UPDATE in the change cache, never DELETE; a changed user
     * function of this mapping's project clears the user function cache before the sync.
     */
    public List<MappingChange> syncOdiMapping(Object txnManagerObject, List<OdiEntityChange> changes, boolean includeDeletions) throws AdapterException, MappingException {

        checkShortcut();
        if (changes != null) {
            for (OdiEntityChange change : changes) {
                // converting these to old-style ChangeTypes.
                IOdiEntity changeObj = change.getEntity();
                if (changeObj != null) {
                    IModelObjectChange.ChangeType changeType = change.isInsert() ? IModelObjectChange.ChangeType.INSERT
                            : IModelObjectChange.ChangeType.UPDATE;
                    mChangeCache.put(changeObj.getGlobalId(), changeType);
                    // Clear cache of user functions when it changes
                    if (changeObj instanceof IUserFunction) {
                        IProject project = ((IUserFunction) changeObj).getProject();
                        if (project != null && project.getCode().equals(getProject().getCode())) {
                            resetUserFunctionMap();
                        }
                    }
                }
            }
        }

        return syncMapping(null, false, includeDeletions);
    }
    
    public List<MappingChange> syncMapping(List<? extends IModelObjectChange> changes, boolean includeDeletions) throws AdapterException, MappingException {
        return syncMapping(changes, true, includeDeletions);
    }
    
    /**
     * Synchronizes the mapping without refreshing bound objects in the entity manager.
     * 
     * @param changes
     * @param resetCachedSyncState true to reset the sync state to IN_SYNC prior to synchronizing
     * @return List of changes to this Map's components.
     * @throws AdapterException
     * @throws MappingException
     */
    public List<MappingChange> syncMapping(List<? extends IModelObjectChange> changes, boolean resetCachedSyncState, boolean includeDeletions) throws AdapterException, MappingException {
    	
        return syncMapping(changes, resetCachedSyncState, includeDeletions, false);
    }
    
    /**
     * Synchronizes a {@link Mapping} by synchronizing each of its components with their
     * respective bound model objects. All changes are compiled into a List of
     * MappingChange elements that contain a reference to the respective {@link IMappingObject}.
     * <p>
     * Notes: when includeDeletions is set, components reported as deleted are removed
     * from the Map.
     * 
     * @param changes
     *            list of model object changes to be recorded in the change cache, or null
     * @param resetCachedSyncState true to reset the sync state prior to synchronizing
     * @param includeDeletions true to automatically delete components from the Map
     *        when they are reported with change type
     *        {@link IModelObjectChange.ChangeType#DELETE}.
     * @param refreshBoundObjectsInEM true to refresh bound objects in the entity manager during sync
     * @return List of changes to this Map's components.
     * @throws AdapterException
     * @throws MappingException
     * @stereotype API
     */    
    public List<MappingChange> syncMapping(List<? extends IModelObjectChange> changes, boolean resetCachedSyncState,
        boolean includeDeletions, boolean refreshBoundObjectsInEM) throws AdapterException, MappingException {
        checkShortcut();
        if (changes != null) {
            for (IModelObjectChange change : changes) {
                IModelObject changeObj = change.getModelObject();
                if (changeObj != null) {
                    mChangeCache.put(changeObj.getGlobalId(), change.getChangeType());
                }
            }
        }

        if (resetCachedSyncState) {
            this.setCachedSyncState(IMappingObject.SyncState.IN_SYNC);
        }
        
        List<MappingChange> result = new ArrayList<MappingChange>();
        for (IMapComponent comp : getAllComponents()) {
            List<MappingChange> compChanges = comp.getConcreteComponent().syncComponent(resetCachedSyncState, includeDeletions, refreshBoundObjectsInEM);
            result.addAll(compChanges);
            
            // Components reported deleted by their own sync are removed right after that
            // component's sync, while the list of components being iterated is a copy.
            if (includeDeletions) {
                for (MappingChange change : compChanges) {
                    if (change.getChangeType() == IModelObjectChange.ChangeType.DELETE && change.getObject() instanceof IMapComponent) {
                        IMapComponent deletedComp = (IMapComponent) change.getObject();
                        // delete this component also
                        removeComponent(deletedComp);
                    }
                }
            }            
        }
        
        // Any change at all marks the mapping as having updated model objects, overriding the
        // IN_SYNC set at the start.
        if (result.size() > 0) {
            setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_UPDATED);
        }
        return result;
    }

    /**
     * Synchronizes a {@link Mapping} with the user-specified changes.
     * @param changes List of changes to use for synchronization.
     * @return List of {@link MappingChange} elements contain each individual
     * change applied to this map.
     * 
     * @throws AdapterException
     * @throws MappingException
     */
    public List<MappingChange> syncMapping(List<? extends IModelObjectChange> changes) throws AdapterException, MappingException {
        return syncMapping(changes, false);
    }

    /**
     * Synchronizes all components with their associated ODI objects, using an
     * empty list of changes.
     *
     * @param includeDeletions true to automatically delete components from the Map
     *        when they are reported with change type
     *        {@link IModelObjectChange.ChangeType#DELETE}.
     * @stereotype API
     */
    public List<MappingChange> syncMapping(boolean includeDeletions) throws AdapterException, MappingException {
        List<IModelObjectChange> changes = new ArrayList<IModelObjectChange>();
        return syncMapping(changes, includeDeletions);

    }      
    
    @Override
    public IMappingObject.SyncState getSyncState() {
        checkShortcut();
        IMappingObject.SyncState result = getCachedSyncState();
        if (result != IMappingObject.SyncState.UNKNOWN) {
            return result;
        }

        // Force a sync so that we have a sync state.
        try {
            syncMapping(null, true, false);
        } catch (Exception e) {
        }

        result = getCachedSyncState();
        // If still nothing set, report the mapping as in sync.
        if (result == IMappingObject.SyncState.UNKNOWN) {
            return IMappingObject.SyncState.IN_SYNC;
        }

        
        return result;
    }

    public IModelObjectChange.ChangeType getCachedChangeType(IModelObject modelObj) {
        return mChangeCache.get(modelObj.getGlobalId());
    }

    /**
     * Details of a created/updated/deleted object resulting from an
     * interactive or batch sync operation.
     */
    public static class MappingChange {

        IModelObjectChange.ChangeType mChangeType;
        IMappingObject mObject;

        public MappingChange(IMappingObject object, IModelObjectChange.ChangeType changeType) {
            mObject = object;
            mChangeType = changeType;
        }

        public IMappingObject getObject() {
            return mObject;
        }

        public IModelObjectChange.ChangeType getChangeType() {
            return mChangeType;
        }

    }
    
    public void setEntityManager(IOdiEntityManager em) {
        try {
            internalSetAdapter(AdapterManager.getAdapter(em));
        } catch (AdapterException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void setExtendedEntityManager(IOdiEntityManager em) {
        setEntityManager(em);
        extendedEntityManager = em != null;
    }

    private boolean extendedEntityManager = false;
    public boolean useExtendedEntityManager() {
        return extendedEntityManager;
    }
    
    public void setAdapter(AdapterBase adapter) {
        internalSetAdapter(adapter);
    }

    protected void setGuid(String guid) {
        globalId = guid;
    }

    abstract public boolean isShortcut();

    // Returns this mapping if it is a real one, or the real mapping behind a shortcut.
    abstract public MapRootContainer getRealObject();

    //
    // ---- shortcut methods
    //

    @Override
    void checkShortcut() {
        if (isShortcut()) {
            throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("shortcut.notLegal"));
        }
    }
    
    /**     
      * This API is to set the dirty bit to force the initialization
      * of the user function map when needed.
     */
    @Override
    public void resetUserFunctionMap(){
       mProjectUserFunctionMap = null;
       mGUIDToFuncCallNameMap.clear();
    }

    /**
     * Initializes the container's cache of the current project's and the global
     * user functions, keyed by function call name, by upper-cased function call
     * name and by syntax string.
     * 
     * @throws AdapterException 
     * @throws ExpressionParseException 
     */
    @Override
    public void initProjectUserFunctionMap() throws AdapterException, ExpressionParseException {
       if (mProjectUserFunctionMap != null) {
           return;        
       }
        
       mProjectUserFunctionMap = new LinkedHashMap<String, Map<String, List<UserFunctionInfo>>>();
       mProjectUserFunctionMapKeyCaps = new LinkedHashMap<String, Map<String, List<UserFunctionInfo>>>();
       mProjectUserFunctionSyntax = new LinkedHashMap<String, Map<String, List<UserFunctionInfo>>>();
       
       IProject currentProject = getProject();
       
       constructProjectFunctionInfoMap(currentProject);
       // finally construct the global user function map
       constructProjectFunctionInfoMap(null);       
    }
    
    private void constructProjectFunctionInfoMap(IProject project) throws AdapterException, ExpressionParseException{
      Map<String, List<UserFunctionInfo>> functionCallNameToUFMap = new LinkedHashMap<String, List<UserFunctionInfo>>(); 
      Map<String, List<UserFunctionInfo>> functionCallNameToUFMapKeyCaps = new LinkedHashMap<String, List<UserFunctionInfo>>();    
      Map<String, List<UserFunctionInfo>> functionCallNameToUFMapKeySyntax = new LinkedHashMap<String, List<UserFunctionInfo>>();
       
      mProjectUserFunctionMap.put(project == null ? "GLOBAL" : project.getCode(), functionCallNameToUFMap);
      mProjectUserFunctionMapKeyCaps.put(project == null ? "GLOBAL" : project.getCode(), functionCallNameToUFMapKeyCaps);
      mProjectUserFunctionSyntax.put(project == null ? "GLOBAL" : project.getCode(), functionCallNameToUFMapKeySyntax);
      List<IUserFunction> userFuncs = new ArrayList<IUserFunction>();
      // if project is null, then read the global user functions
      if(project != null) {
          userFuncs.addAll(project.getUserFunctions());       
      } else {
          userFuncs.addAll(getAdapter().getGlobalObjectHelper().getGlobalUserFunctions());
      }
      
      for (IUserFunction ufunc : userFuncs) {     
          UserFunctionInfo newUFInfo = MappingGenerationUtils.internalParseFunctionSyntax(
                  new FunctionSyntaxWrapper(ufunc, this));
         
          String functionCallName = newUFInfo.getFunctionCallName();
          List<UserFunctionInfo> ufInfoList = functionCallNameToUFMap.get(functionCallName);
          if (ufInfoList == null) {
              ufInfoList = new ArrayList<UserFunctionInfo>();
              functionCallNameToUFMap.put(functionCallName, ufInfoList);              
          }
          ufInfoList.add(newUFInfo);    
          
          // Cache user function in map with all caps keys
          String functionCallNameCaps = newUFInfo.getFunctionCallName().toUpperCase();
          List<UserFunctionInfo> ufInfoListAllCaps = functionCallNameToUFMapKeyCaps.get(functionCallNameCaps);
          if (ufInfoListAllCaps == null) {
              ufInfoListAllCaps = new ArrayList<UserFunctionInfo>();
              functionCallNameToUFMapKeyCaps.put(functionCallNameCaps, ufInfoListAllCaps);              
          }
          ufInfoListAllCaps.add(newUFInfo);          
          
          // Also cache it by its syntax string, so that an expression referring to the function
          // by its syntax matches
          String functionCallSyntax = newUFInfo.getFunction().getSyntaxString();
          List<UserFunctionInfo> ufInfoListAllSyntax = functionCallNameToUFMapKeySyntax.get(functionCallSyntax);
          if (ufInfoListAllSyntax == null) {
              ufInfoListAllSyntax = new ArrayList<UserFunctionInfo>();
              functionCallNameToUFMapKeySyntax.put(functionCallSyntax, ufInfoListAllSyntax);              
          }
          ufInfoListAllSyntax.add(newUFInfo); 
          mGUIDToFuncCallNameMap.put(ufunc.getGlobalId(), functionCallName);
      }   
    }

    /**
     * Returns the cached list of UserFunctionInfo elements for a given project
     * code, function call name and an optional number of parameters. The
     * qualifier is the project code to consider, or the string GLOBAL to
     * indicate that only global user functions should be considered. If the
     * qualifier is null or empty, the mapping's project user functions and the
     * global user functions are considered.
     * <P>
     * If techno is specified, then this method only returns the user functions
     * that have an implementation for that technology.
     * 
     * @param qualifier
     *            project code to be considered for project user functions, or
     *            GLOBAL, or null/empty.  
     * @param functionCallName
     *            the function call name to find.
     * @param paramCount
     *            the number of parameters (this can be null).
     * @param techno
     *            the techno in which this function must be valid in (can be null if caller does not
     *            want to consider techno-dependent user functions).
     * @return the UserFunctionInfo
     * @throws ExpressionParseException            
     * @throws AdapterException
     * @stereotype API
     */
    @Override
    public List<UserFunctionInfo> getUserFunctionInfos(String qualifier, String functionCallName, Integer paramCount, ITechnology techno) 
     throws ExpressionParseException, AdapterException {  
        initProjectUserFunctionMap();
        List<UserFunctionInfo> result = new ArrayList<UserFunctionInfo>();

        String projectCode = null;
        IProject project = getProject();
        String mappingProjectCode = project != null ? project.getCode() : null;

        // Null or empty qualifier searches the mapping's project then global functions; GLOBAL
        // searches only global; any other value is a project code searched alone.
        if(qualifier == null || qualifier.equals("")) {
            projectCode = mappingProjectCode;           
        } else if (!qualifier.equals("GLOBAL")) { // indicates it is a project code
            // Assume this is the user function's project code
            projectCode = qualifier;
        }       
        
        // Find in project user functions
        if(projectCode != null && mProjectUserFunctionMap.containsKey(projectCode)) {
            getUserFunctionInfos(result, projectCode, functionCallName, paramCount, techno);            
        }
                
        // Find in global user functions
        if(qualifier == null || qualifier.equals("") ||
           qualifier.equals("GLOBAL")) {
            getUserFunctionInfos(result, "GLOBAL", functionCallName, paramCount, techno);          
        }   
        return result;
    }
    
    // For a given project, get the matching user functions from the user function maps
    // The project qualifier is resolved before calling this method
    private void getUserFunctionInfos(List<UserFunctionInfo> result, String projectCode, String functionCallName, Integer paramCount, 
                                                                 ITechnology techno)
        throws ExpressionParseException, AdapterException {
        // Check first if the techno is case sensitive
        ILanguage language = techno != null ? techno.getDefaultLanguageImpl() : null;
        // Without a technology or language, names are matched case-insensitively through the
        // upper-cased keys.
        boolean objectCaseSensitive = language != null ? language.isObjectNamesCaseSensitive() : false;
        // Get the expression's function call name as key for function map
        String functionCallNameAsKey = objectCaseSensitive ? functionCallName : functionCallName.toUpperCase();       
        
        Map<String, List<UserFunctionInfo>> ufInfoMap = null;
        // Check if the function name is case sensitive  
        if (objectCaseSensitive) {
             // Search with the key as is since object name case is sensitive
             ufInfoMap = mProjectUserFunctionMap.get(projectCode);
        } else {        
            // Search with all caps since object name case is insensitive
            ufInfoMap = mProjectUserFunctionMapKeyCaps.get(projectCode);
        }
        // If not found by function call name, try to locate the user function by its syntax
        if (ufInfoMap != null && ufInfoMap.containsKey(functionCallNameAsKey)) {
 
        } else if (mProjectUserFunctionSyntax.get(projectCode).containsKey(functionCallNameAsKey)) {
            // Use the information generated from the syntax to get the information
            ufInfoMap = mProjectUserFunctionSyntax.get(projectCode);
        } else {
            return;
        }        

        for (UserFunctionInfo ufInfo : ufInfoMap.get(functionCallNameAsKey)) {          
            IUserFunction uf = ufInfo.getFunction().getModelObject();
            if ((paramCount == null) || (ufInfo.getParameterCount() == paramCount.intValue())) {
                
                // Skip user functions that have no implementation for the given technology.
                if(techno != null) {
                    // A user function is kept only if it has an implementation for exactly this
                    // technology.
                    List<ITechnology> allTechnos = new ArrayList<ITechnology>(1);
                    allTechnos.add(techno);
                    if(uf.getImpl(techno, allTechnos) == null) {
                        continue;
                    }
                }           
                
                result.add(ufInfo);
            }
        }        
    }  

    /**
     * Collects and caches, per technology, the list of UserFunctionInfo objects
     * parsed from the technology's language elements whose name matches the
     * input functionCallName parameter. If no language element matches, a null
     * list is cached for that function call name.
     * 
     * @param techno the technology for which this function applies.
     * @param functionCallName the name for the function to get information for.
     * @throws ExpressionParseException 
     * @throws AdapterException 
     */
    @Override
    public void initTechnoLEUserFunctionMap(ITechnology techno, String functionCallName) throws ExpressionParseException, AdapterException {
    	
        if (techno == null || functionCallName == null) {
            return;
        }
        
        String techCode = techno.getInternalName();
        
        // Check if the list of user functions for the techno has been constructed, if not, construct it
        Map<String, List<UserFunctionInfo>> functionCallNameToUFMap = mTechnoLEMap.get(techCode);
        if(functionCallNameToUFMap == null) {
            functionCallNameToUFMap = new LinkedHashMap<String, List<UserFunctionInfo>>();
            mTechnoLEMap.put(techCode, functionCallNameToUFMap);
        }
        // A call name already seen is not scanned again, including names cached as null because no
        // language element matched.
        if (functionCallNameToUFMap.containsKey(functionCallName)) {
            return;
        }
        
        List<UserFunctionInfo> ufList = null;
        for (ILanguageElement le : techno.getAllLanguageElements()) {
            if(le.getName().equals(functionCallName)) {
                if (ufList == null) {
                    ufList = new ArrayList<UserFunctionInfo>();
                }
                ufList.addAll(MappingGenerationUtils.parseLanguageElementSyntax(le, this));
            }
        }
        
        functionCallNameToUFMap.put(functionCallName, ufList);
    }

    /**
     * Returns the cached list of language element UserFunctionInfo elements for a given
     * technology, function call name and an optional number of parameters.
     * 
     * @param techno
     *            the technology. Returns null if null.
     * @param functionCallName
     *            the function call name to find. Returns null if null.
     * @param paramCount
     *            the number of parameters (this can be null).
     * @return the UserFunctionInfo. This can be null if nothing found.
     * @throws ExpressionParseException 
     * @throws AdapterException 
     * @stereotype API
     */
    @Override
    public List<UserFunctionInfo> getLEUserFunctionInfos(ITechnology techno, String functionCallName, Integer paramCount)         
            throws ExpressionParseException, AdapterException {
        if (techno == null || functionCallName == null) {
            return null;
        }

        initTechnoLEUserFunctionMap(techno, functionCallName);
        
        Map<String, List<UserFunctionInfo>> functionCallNameToUFMap = mTechnoLEMap.get(techno.getInternalName());
        if (functionCallNameToUFMap == null) {
            return null;
        }

        List<UserFunctionInfo> ufList = functionCallNameToUFMap.get(functionCallName);
        if (ufList == null || ufList.isEmpty()) {
            return null;
        }

        // Without a parameter count the cached list itself is returned, not a copy.
        if (paramCount == null) {
            return ufList;
        }
        
        // Filter user functions on params count.
        List<UserFunctionInfo> result = new ArrayList<UserFunctionInfo>();
        
        for (UserFunctionInfo ufInfo : ufList) {
            if (ufInfo.getParameterCount() == paramCount.intValue()) {
                result.add(ufInfo);
            }
        }
 
        return result;
    }

    /**
     * @stereotype API
     */
    public boolean isTransientMapping() {
        // Mappings with metadata version 11 are never reported as transient.
        return (!"11".equals(getMetadataVersion())) ? mIsTransientMapping : false;
    }

    /**
     * @return true if mapping is transient or is a 11g mapping that cannot be editable.
     * @stereotype API
     */
    public boolean isReadOnlyMapping() {
        boolean isTransient = isTransientMapping();
        boolean is11gReadOnlyMapping = ("11".equals(this.getMetadataVersion())) && !MappingCompatibilityHelper.isCompatibleMappingEditable(this); 
        return isTransient || is11gReadOnlyMapping;
    }    

    /**
     * @stereotype API
     */
    public void setIsTransientMapping(boolean value) {
        mIsTransientMapping = value;
    }

    /**
     * Indicates whether the mapping's model object lookups of sequences and variables
     * have been built via {@link #buildSequenceAndVariableLookups()}.
     * 
     * @return True if both lookups are available; false otherwise.
     */
    public boolean isModelObjectLookupAvailable() {
        return (sequenceLookup != null && variableLookup != null);
    }
    
    /**
     * Builds the lookups of sequences and variables, as {@link IModelObject} sub-types, that are 
     * referenced in the mapping's expressions. First, expressions are parsed and the external
     * references extracted and organized by project code. External reference names are then
     * looked up per project code and stored in the sequenceLookup and variableLookup maps, which
     * are keyed by project code and reference name. Unqualified references are looked up in the
     * mapping's project and in the global objects.
     */
    public void buildSequenceAndVariableLookups() {

        // Built once; clearSequenceVariableLookup resets it so a later call rebuilds it.
        if (isModelObjectLookupAvailable())
            return;

        long beginTime = System.currentTimeMillis();

        /*
         * Parse all expressions and build sequence and variable lookup caches
         */
        List<String> exprTexts = new ArrayList<String>();
        try {
            for (IMapComponent comp : getAllComponents()) {
                for (MapExpression expr : comp.getAllExpressions()) {
                    exprTexts.add(expr.getText());
                }
            }
        } catch (Exception e) {
            return;
        }

        Map<String, Set<String>> projToExtRefs = new HashMap<String, Set<String>>();
        for (String text : exprTexts) {
            if (text == null)
                continue;

            try {
                ExpressionNode exprNode = ExpressionParserManager.parse(text);
                ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
                refVisitor.visit(exprNode);

                List<ObjectRefNode> objRefNodes = new ArrayList<ObjectRefNode>();
                objRefNodes.addAll(refVisitor.getObjectRefList());

                for (ColumnNode column : refVisitor.getColumnList()) {
                    FreeFormExpression ffTree = new FreeFormExpression();
                    ffTree.addNode(column.cloneTree());
                    // Column and string nodes are reparsed as quoted identifiers, and when that
                    // changes the tree their object references are collected too.
                    boolean treeChanged = ExpressionParserManager.reparseDoubleQuotedIdentifiers(ffTree, true);
                    if (treeChanged) {
                        ExpressionRefVisitor refVisitor2 = new ExpressionRefVisitor();

                        refVisitor2.visit(ffTree);

                        objRefNodes.addAll(refVisitor2.getObjectRefList());
                    }
                }

                for (StringNode strNode : refVisitor.getStringList()) {
                    FreeFormExpression ffTree = new FreeFormExpression();
                    ffTree.addNode(strNode.cloneTree());
                    boolean treeChanged = ExpressionParserManager.reparseSingleQuotedIdentifiers(ffTree);
                    if (treeChanged) {
                        ExpressionRefVisitor refVisitor2 = new ExpressionRefVisitor();

                        refVisitor2.visit(ffTree);

                        objRefNodes.addAll(refVisitor2.getObjectRefList());
                    }
                }
                
                for (ObjectRefNode objRef : objRefNodes) {
                    String projectCode = null; 
                    // if the qualifier is not a table alias, then assume it's a project code
                    if (! objRef.isQualifierIsTableAlias()) {
                            projectCode = objRef.getQualifier();
                    }

                    // if no qualifier for ref node, use "*" for the mapping's project and global objects
                    if (projectCode == null || projectCode.trim().length() == 0) {
                        projectCode = "*";
                    }

                    Set<String> projExtRefs = projToExtRefs.get(projectCode);
                    if (projExtRefs == null) {
                        projExtRefs = new HashSet<String>();
                        projToExtRefs.put(projectCode, projExtRefs);
                    }

                    String extRefName = objRef.getReferenceName();
                    // Skip references with an empty or null reference name
                    if (extRefName == null || extRefName.trim().length() == 0) {
                        continue;
                    }
                    projExtRefs.add(extRefName);
                }
            } catch (Exception e) {
            }
        }
        
        long endParsingTime = System.currentTimeMillis();

        // Look up sequence and variable types by external reference names per project name.
        sequenceLookup = new HashMap<String, Map<String, IModelObject>>();
        variableLookup = new HashMap<String, Map<String, IModelObject>>();
        try {
            AdapterBase adapter = getAdapter();
            
            for (String projectCode : projToExtRefs.keySet()) {
                
                String[] extRefs = projToExtRefs.get(projectCode).toArray(new String[0]);

                if(extRefs.length == 0) 
                    continue;                   
                    
                if(! projectCode.equals("*"))  { // real project name                  
                    // Lookup sequence types
                     if (!sequenceLookup.containsKey(projectCode)) {                      
                        Collection<? extends IModelObject> seqs = adapter.findModelObjects(ObjectAdapterBase.SEQUENCE_TYPE, projectCode, extRefs);                         
                        // A project with no matching sequences gets no entry, while variables get
                        // an entry whenever the result is not null, even an empty one.
                        if (seqs != null && seqs.size() > 0) {
                            Map<String, IModelObject> projectNameToSeqs = new HashMap<String, IModelObject>();
                            sequenceLookup.put(projectCode, projectNameToSeqs);
                            for (IModelObject seq : seqs) {
                                projectNameToSeqs.put(seq.getName(), seq);
                            }                            
                        }
                    }
                    
                     // Lookup variable types
                    if (!variableLookup.containsKey(projectCode)) {
                        Collection<? extends IModelObject> vars = adapter.findModelObjects(ObjectAdapterBase.VARIABLE_TYPE, projectCode, extRefs);                        
                        if (vars != null) {
                            Map<String, IModelObject> projectNameToVars = new HashMap<String, IModelObject>();
                            variableLookup.put(projectCode, projectNameToVars);
                            for (IModelObject var : vars) {
                                projectNameToVars.put(var.getName(), var);
                            }                            
                        }
                    }                    
                }
            }
            
            // Unqualified entries are looked up in the current project and in the global objects,
            // and stored under the current project code or under GLOBAL
            
            if (projToExtRefs.containsKey("*")) {
                
                String[] extRefs = projToExtRefs.get("*").toArray(new String[0]);                 
                if(extRefs.length > 0) {
                    
                    // Unqualified names are looked up in the mapping's project and globally; hits
                    // with a project go under the current project code and hits without one under
                    // GLOBAL.
                    String currentProjectCode = getProject().getCode();
                    Map<String, IModelObject> projectNameToSeqs = sequenceLookup.get(currentProjectCode);
                    Map<String, IModelObject> globalNameToSeqs = sequenceLookup.get("GLOBAL");                    
                    Collection<? extends IModelObject> seqs = null;
                    
                    seqs = adapter.findModelObjectsIncludingGlobal(ObjectAdapterBase.SEQUENCE_TYPE, currentProjectCode, extRefs);                     
                    if (seqs != null) {
                        for(IModelObject seq : seqs) {
                            IProject seqProj = ((ISequence)seq).getProject();
                            if(seqProj != null) {
                                if(projectNameToSeqs == null) {
                                    projectNameToSeqs = new HashMap<String, IModelObject>();
                                    sequenceLookup.put(currentProjectCode, projectNameToSeqs);
                                }
                                // Set the sequence entry under this project map   
                                projectNameToSeqs.put(seq.getName(), seq);
                            } else {
                                if(globalNameToSeqs == null) {
                                    globalNameToSeqs = new HashMap<String, IModelObject>();
                                    sequenceLookup.put("GLOBAL", globalNameToSeqs);
                                }
                                // Set the sequence entry in the global map
                                globalNameToSeqs.put(seq.getName(), seq);
                            }
                        }                          
                    }
                    
                    Map<String, IModelObject> projectNameToVars = variableLookup.get(currentProjectCode);
                    Map<String, IModelObject> globalNameToVars = variableLookup.get("GLOBAL");  
                    Collection<? extends IModelObject> vars = null;                   
                    
                    vars = adapter.findModelObjectsIncludingGlobal(ObjectAdapterBase.VARIABLE_TYPE, currentProjectCode, extRefs);                    
                    if (vars != null) {
                        for(IModelObject var : vars) {
                            IProject varProj = ((IVariable)var).getProject();
                            if(varProj != null) {
                                if(projectNameToVars == null) {
                                    projectNameToVars = new HashMap<String, IModelObject>();
                                    variableLookup.put(currentProjectCode, projectNameToVars);
                                }
                                // Set the var entry under this project map                                
                                projectNameToVars.put(var.getName(), var);
                            } else {
                                if(globalNameToVars == null) {
                                    globalNameToVars = new HashMap<String, IModelObject>();
                                    variableLookup.put("GLOBAL", globalNameToVars);
                                }
                                // Set the variable entry in the global map
                                globalNameToVars.put(var.getName(), var);
                            }                            
                        } 
                    }
                }
            }
            
            // This repeats the unqualified lookup above with the same inputs, so the same entries
            // are put again.
            if (projToExtRefs.containsKey("*") && projToExtRefs.get("*").size() > 0) {
                String[] extRefs = projToExtRefs.get("*").toArray(new String[0]);                 
                
                String currentProjectCode = getProject().getCode();
                Map<String, IModelObject> projectNameToSeqs = sequenceLookup.get(currentProjectCode);
                Map<String, IModelObject> globalNameToSeqs = sequenceLookup.get("GLOBAL");                    
                Collection<? extends IModelObject> seqs = null;
                
                seqs = adapter.findModelObjectsIncludingGlobal(ObjectAdapterBase.SEQUENCE_TYPE, currentProjectCode, extRefs);                 
                if (seqs != null) {
                    for(IModelObject seq : seqs) {
                        IProject seqProj = ((ISequence)seq).getProject();
                        if(seqProj != null) {
                            if(projectNameToSeqs == null) {
                                projectNameToSeqs = new HashMap<String, IModelObject>();
                                sequenceLookup.put(currentProjectCode, projectNameToSeqs);
                            }
                            // Set the sequence entry under this project map   
                            projectNameToSeqs.put(seq.getName(), seq);
                        } else {
                            if(globalNameToSeqs == null) {
                                globalNameToSeqs = new HashMap<String, IModelObject>();
                                sequenceLookup.put("GLOBAL", globalNameToSeqs);
                            }
                            // Set the sequence entry in the global map
                            globalNameToSeqs.put(seq.getName(), seq);
                        }
                    }                          
                }
                
                Map<String, IModelObject> projectNameToVars = variableLookup.get(currentProjectCode);
                Map<String, IModelObject> globalNameToVars = variableLookup.get("GLOBAL");  
                Collection<? extends IModelObject> vars = null;                   
                
                vars = adapter.findModelObjectsIncludingGlobal(ObjectAdapterBase.VARIABLE_TYPE, currentProjectCode, extRefs);                    
                if (vars != null) {
                    for(IModelObject var : vars) {
                        IProject varProj = ((IVariable)var).getProject();
                        if(varProj != null) {
                            if(projectNameToVars == null) {
                                projectNameToVars = new HashMap<String, IModelObject>();
                                variableLookup.put(currentProjectCode, projectNameToVars);
                            }
                            // Set the var entry under this project map                                
                            projectNameToVars.put(var.getName(), var);
                        } else {
                            if(globalNameToVars == null) {
                                globalNameToVars = new HashMap<String, IModelObject>();
                                variableLookup.put("GLOBAL", globalNameToVars);
                            }
                            // Set the variable entry in the global map
                            globalNameToVars.put(var.getName(), var);
                        }                            
                    } 
                }
                
                
                
            }
        } 
        catch (Exception e) {
            clearSequenceVariableLookup();
        }
        long endTime = System.currentTimeMillis();
        JAVA_LOGGER.finest("Build SVLookup: Syntax parsing time: " + (endParsingTime - beginTime));
        JAVA_LOGGER.finest("Build SVLookup: SQL time: " + (endTime - endParsingTime));    
    }

    /**
     * Resets the sequence and variable lookup maps to null.
     */
    public void clearSequenceVariableLookup() {
        sequenceLookup = null;
        variableLookup = null;
    }
    
    /**
     * Looks up a sequence or variable name in this mapping for a given project
     * code. Sequences are searched first, then variables. When includeGlobal is
     * set and nothing is found for the project code, the global objects are
     * searched as well.
     * 
     * @param projectCode
     *            null or GLOBAL for the global qualifier, which in turns searches for a
     *            global object.
     * @param includeGlobal
     *            whether to fall back to global objects.
     * @param name
     *            the reference name.
     * @return the model object matching the input parameters, or null if the
     *         sequence or variable is not found.
     * @throws MapComponentException
     * @throws PropertyException
     * @throws ParseException 
     */
    public IModelObject lookUpSequenceOrVariable(String projectCode, boolean includeGlobal, String name) throws MapComponentException, PropertyException, ParseException {
        
        buildSequenceAndVariableLookups();
                        
        // Handle the special case where the project code is the 
        // fake code for global.
        if (projectCode != null && projectCode.equals("GLOBAL")) {
            projectCode = null;
        }

        // First try for a SEQUENCE type, if found, return it
        IModelObject result = lookUpModelObject(ObjectAdapterBase.SEQUENCE_TYPE, projectCode, name);
        
        // Order is project sequence, global sequence, project variable, global variable; the
        // global fallbacks apply only with a project code and includeGlobal.
        if(result == null && projectCode != null && includeGlobal) {
            // Followed by another lookup of sequence without project code before failing
            result = lookUpModelObject(ObjectAdapterBase.SEQUENCE_TYPE, null, name);
        }
        
        if (result == null) {
            result = lookUpModelObject(ObjectAdapterBase.VARIABLE_TYPE, projectCode, name);
            if (result == null && projectCode != null && includeGlobal) {                
                // Try once more with no project code to get to global names
                result = lookUpModelObject(ObjectAdapterBase.VARIABLE_TYPE, null, name);
            }
        }
        
        return result;
    }

    /*
     * Performs a lookup in the sequence and variables map caches for a given project code.
     * 
     * @param type
     *            Search for sequences or variables
     * @param projectCode
     *            the project code in which this object is defined, or null if
     *            it is considered as a global object.
     * @param name
     *            the object's name.
     * @return the model object
     * @throws MapComponentException 
     * @throws PropertyException 
     * @throws ParseException 
     */    
    private IModelObject lookUpModelObject(String type, String projectCode, String name) throws MapComponentException, PropertyException, ParseException {
        // If the lookups could not be built, nothing is found and null is returned.
        if(projectCode == null)
            projectCode = "GLOBAL";
        
        Map<String, IModelObject> nameToObjs = null;
        if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.SEQUENCE_TYPE_FULLNAME, type)) {
            nameToObjs = sequenceLookup != null ? sequenceLookup.get(projectCode) : null;
        } else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.VARIABLE_TYPE_FULLNAME, type)) {
            nameToObjs = variableLookup != null ? variableLookup.get(projectCode) : null;
        }

        if (nameToObjs != null) {
            return nameToObjs.get(name);            
        }
        return null;
    }
    
    /**
     * Adds an individual lookup entry for any given project code into the
     * sequence and variables map. If a suitable map for a possible new project
     * code does not yet exist in the map, then a new map is created, as
     * necessary.
     * 
     * @param projectCode the project which may define the given object.
     * @param obj the model object to be added to this lookup
     */
    public void addLookupEntry(String projectCode, IModelObject obj) {
        
        // Objects that are neither sequences nor variables are ignored; the lookups must already
        // exist.
        Map<String, IModelObject> nameToObjMap = null;
        if(obj instanceof ISequence) {
            nameToObjMap = sequenceLookup.get(projectCode);
            if(nameToObjMap == null) {
                nameToObjMap = new HashMap<String, IModelObject>();
                sequenceLookup.put(projectCode, nameToObjMap);
            }
        } else if(obj instanceof IVariable) {
            nameToObjMap = variableLookup.get(projectCode);
            if(nameToObjMap == null) {
                nameToObjMap = new HashMap<String, IModelObject>();
                variableLookup.put(projectCode, nameToObjMap);
            }               
        }
        if(nameToObjMap != null) {
            nameToObjMap.put(obj.getName(), obj);        
        }
    }       
    
    public void setDisableCompressReferences(boolean value) {
         mDisableCompressReferences = value;
    }

    private static Set<String> customizedMethodNames = new HashSet<String>();
    
    static {
        // Names of the persistence methods that are handled by this class instead.
        customizedMethodNames.add("merge");
        customizedMethodNames.add("persist");
        customizedMethodNames.add("refresh");
        customizedMethodNames.add("remove");
        customizedMethodNames.add("initialize");
        customizedMethodNames.add("detach");
        customizedMethodNames.add("lock");
    }
    
    /* Returns true if this object handles the given persistence method itself and no
     * customized persistence call is already in progress.
     */
    @Override
    public boolean hasCustomizedPersistenceMethodFor(String methodName) {
        // While a customized call runs, this returns false so the nested entity manager call takes
        // the default path instead of recursing.
        return !mCustomizedPersistenceInProgress && customizedMethodNames.contains(methodName);
    }

    private boolean mCustomizedPersistenceInProgress = false;
    
    @Override
    public <T> T invokeCustomizedPersistenceMethodFor(Object persistenceManager, String methodName, Object param) {

        if (!hasCustomizedPersistenceMethodFor(methodName))
            return null;

        IOdiEntityManager em = (IOdiEntityManager)persistenceManager;
        
        mCustomizedPersistenceInProgress = true;
        try {
            if ("persist".equals(methodName)) {
                customizedPersist(em);
                return null;
            }
    
            else if ("merge".equals(methodName)) {
                return (T) customizedMerge(em);
            }
            if ("refresh".equals(methodName)) {
                customizedRefresh(em);
                return null;
            }
            if ("remove".equals(methodName)) {
                customizedRemove(em);
                return null;
            }
            if ("initialize".equals(methodName)) {
                customizedInitialize(em, (IInitializationCriteria)param);
                return null;
            }
            if ("detach".equals(methodName)) {
                customizedDetach(em);
                return null;
            }
            if ("lock".equals(methodName)) {
                customizedLock(em, (LockModeType)param);
                return null;
            }
            return null;
        }
        finally {
            mCustomizedPersistenceInProgress = false;
        }
    }
    
    private void customizedLock(IOdiEntityManager em, LockModeType lockType) {
       em.lock(this, lockType);
    }

    private void customizedPersist(IOdiEntityManager em) {
        em.persist(this);
    }

    /**
     * Properties are gathered into the serialized list before merging; if the merge returns this
     * same instance, they are moved back onto their owners.
     */
    private IOdiEntity customizedMerge(IOdiEntityManager em) {
        rebuildPropertiesList();
        MapRootContainer mapping = (MapRootContainer) em.merge(this);
        if (mapping == this && mAreMapPropertiesInitialized) {
            mapping.clearProperties();
            mapping.initializeProperties();
        }
        return mapping;
    }

    private void customizedRefresh(IOdiEntityManager em) {
        em.refresh(this);
    }

    private void customizedRemove(IOdiEntityManager em) {
        em.remove(this);
    }

    private void customizedInitialize(IOdiEntityManager em, IInitializationCriteria pInitializationCriteria) {
        em.initialize(this, pInitializationCriteria);
    }

    private void customizedDetach(IOdiEntityManager em) {
        em.detach(this);
    }

    /**
     * Handles delete events: before an object is deleted, its map references and the
     * references of its properties are cleared; after an expression is deleted, its
     * cross references are handled as deleted too.
     */
    @Override
    public void handleMapChangeEvent(MapChangeEvent event) {

        if (event.getType().equals(MapChangeEvent.EventType.DELETE)) {
            Object obj = event.getObject();
            if (obj instanceof MapComponentDelegate) {
                MapComponentDelegate delegate = (MapComponentDelegate) obj;
                obj = delegate.getConcreteComponent();
            }
            
            // After an expression is deleted, each cross reference is handled as a deleted object,
            // which clears its map references.
            if (event.getTime().equals(MapChangeEvent.EventTime.AFTER) && obj instanceof MapExpression) {
                MapExpression expr = (MapExpression) obj;
                for (MapExpressionXRef xref : expr.internalGetCrossReferences()) {
                    handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, xref));
                }
            }

            if (event.getTime().equals(MapChangeEvent.EventTime.BEFORE)) {
                // clear all references of the reference owner being removed
                if (obj instanceof IMapReferenceOwner) {
                    IMapReferenceOwner mapRefOwner = (IMapReferenceOwner) obj;
                    for (String refName : mapRefOwner.getAllMapReferenceNames()) {
                        this.setReferenceValue(mapRefOwner, refName, null);
                    }
                }
     
                // handle the properties of the property owner being removed as deleted too
                if (obj instanceof PropertyOwner) {
                    PropertyOwner propOwner = (PropertyOwner) obj;
                    for (Property prop : propOwner.getAllProperties()) {
                        handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, MapChangeEvent.EventTime.BEFORE, prop));
                    }
                }
            }
        }
    }

    public void setReferenceValue(IMapReferenceOwner refOwner, String refName, MapReference value) {
        boolean isPersistentOwner = refOwner.isPersistentReferenceOwner();
        MapReference oldRef = refOwner.getReferenceValue(refName);
        MapReference newRef = value;

        // Remove old reference
        if (oldRef != null) {
            // Setting the same reference again is a no-op so usage counts do not drift.
            if (oldRef.isReferenceEquals(newRef)) {
                // same reference
                return;
            }
            refOwner.setReferenceValue(refName, null);

            // Counts are tracked only for persistent owners, mirroring the increments in
            // persistReferenceOwner and setReferenceValue.
            if (isPersistentOwner) {
                oldRef.removeReferencedByValue(refOwner, refName);
                oldRef.decrementUsageCount();
                // also decrement the usage count of the reference to the FCO object
                IModelObject fcoObj = oldRef.getFCOObject();
                if (fcoObj != null && oldRef.getRootContainer() != null) {
                    MapReference fcoRef = oldRef.getRootContainer().internalGetReference(fcoObj);
                    if (fcoRef != null) {
                        fcoRef.decrementUsageCount();
                    }
                }
            }
        }

        // Set up new reference
        refOwner.setReferenceValue(refName, newRef);

        if (newRef != null && isPersistentOwner) {
            
            // Don't persist references in non-editable 11g mappings
            if (!mReferences.contains(newRef) && (!"11".equals(this.getMetadataVersion()) || 
                     MappingCompatibilityHelper.isCompatibleMappingEditable(this))) {
                mReferences.add(newRef);
                newRef.setOwner(this);
                mTransientReferenceCount--;
            }
            
            newRef.addReferencedByValue(refOwner, refName);
            newRef.incrementUsageCount();

            // also increment the usage count of the reference to the FCO object
            IModelObject fcoObj = newRef.getFCOObject();
            if (fcoObj != null && newRef.getRootContainer() != null) {
                MapReference fcoRef = newRef.getRootContainer().getReferenceToFCO(fcoObj);
                if (fcoRef != null) {
                    fcoRef.incrementUsageCount();
                }
            }
        }
    }

    /**   
     * @param modelObject 
     * @return true if the object belongs to a component that is not persistent
     */
    
    private static boolean isTransientObject(Object modelObject) {
        if (modelObject instanceof IMapComponent) {
            IMapComponent comp = (IMapComponent) modelObject;
            return !comp.getConcreteComponent().isPersistentComponent();
        }
        if (modelObject instanceof MapConnectorPoint) {
            MapConnectorPoint cp = (MapConnectorPoint) modelObject;
            return !cp.getOwningComponent().getConcreteComponent().isPersistentComponent();
        }
        if (modelObject instanceof MapAttribute) {
            MapAttribute attr = (MapAttribute) modelObject;
            return !attr.getOwningComponent().getConcreteComponent().isPersistentComponent();
        }
        return false;
    }

    /**
     * @param modelObject
     * @return true if related to ExpandableComponent
     */
    protected static boolean isExpandableComponent(Object modelObject) {
        boolean result = false;
        try {
            result = ((modelObject instanceof IMapComponent) && (((IMapComponent) modelObject).getDelegate() instanceof ExpandableComponentDelegate));
        } catch (MappingException e) {
            result = false;
        }
        return result;
    }

    void populateAllReferencedByLists() {
        long t1 = System.currentTimeMillis();
        try {
            for (IMapReferenceOwner refOwner : getAllMapReferenceOwners(true)) {
                if (refOwner.isPersistentReferenceOwner()) {
                    for (String refName : refOwner.getAllMapReferenceNames()) {
                        MapReference ref = refOwner.getReferenceValue(refName);
                        if (ref != null) {
                            ref.internalAddReferencedByValue(refOwner, refName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        long t2 = System.currentTimeMillis();
        if (JAVA_LOGGER.isLoggable(Level.WARNING)) 
            JAVA_LOGGER.warning("Time required to populate referenced by lists of all map references = " + (t2 - t1) + " ms");
    }

    @Override
    public List<IMapComponent> getAllComponents() throws MapComponentException {
        checkShortcut();
        initAllReferences();   
        ArrayList<IMapComponent> resultList = new ArrayList<>();
        for (IMapComponent comp : mComponents) {
            resultList.add(comp.getDelegate());
        }

        return resultList;
    }

    @Override
    public List<IMapComponent> getComponents() throws MapComponentException {
      initAllReferences();   
      return super.getComponents();
    }

    @Override
    protected void initializeProperties(IMappingObject mappingObject, boolean persistentOnly) throws PropertyException {
        initAllReferences();           
        super.initializeProperties(null, persistentOnly);
    }

    @Override
    protected void internalAddComponent(IMapComponent comp, boolean isPersistent) throws MappingException, MapComponentException {
        super.internalAddComponent(comp, isPersistent);
        if (isPersistent) {
            mComponents.add(comp.getConcreteComponent());
        }
    }

    @Override
    protected void internalRemoveComponent(IMapComponent comp) {
        super.internalRemoveComponent(comp);
        mComponents.remove(comp.getConcreteComponent());
    }

    void addConnector(MapConnector conn) {
        mConnectors.add(conn);
        conn.setOwnerMapping(this);
    }

    void removeConnector(MapConnector conn) {
        mConnectors.remove(conn);
    }

    /**
     * Rebuilds in-memory links that are not stored: connector ends and parent-to-child connector
     * points. Runs once per container.
     */
    void initializeConnectorPoints() {
        if (mAreConnectorPointsInitialized) {
            return;
        }
        mAreConnectorPointsInitialized = true;

        for (MapConnector conn : mConnectors) {
            conn.getStartOf().addToConnector(conn);
            conn.getEndOf().addFromConnector(conn);
        }

        // go through all input, output connector points and set children
        List<MapConnectorPoint> cpList = new ArrayList<MapConnectorPoint>();
        for (MapComponent comp : mComponents) {
            for (MapConnectorPoint cp : comp.getConnectorPoints()) {
                cpList.add(cp);
            }
        }

        // link each parent connector point to its child
        for (MapConnectorPoint cp : cpList) {
            if(cp.getParentConnectorPoint() != null) {
                cp.getParentConnectorPoint().mChildConnectorPoint = cp;
            }
        }
    }

    static void dumpLogicalGraph(MapRootContainer owner) {
        System.out.println();
        System.out.println("Logical structure for " + owner.getName());
        try {
            for (IMapComponent component : owner.getAllComponents()) {
                System.out.println("Component " + component.getName());
                System.out.println("   InputConnectorPoints:");
                for (MapConnectorPoint cp : component.getInputConnectorPoints()) {
                    System.out.println("    " + cp.getName());
                    System.out.println("      To connectors:");
                    dumpCpConnectors(cp.getToConnectors());

                    System.out.println("      From connectors:");
                    dumpCpConnectors(cp.getFromConnectors());

                    dumpCpParentAndChild(cp);
                }

                System.out.println("   OutputConnectorPoints:");
                for (MapConnectorPoint cp : component.getOutputConnectorPoints()) {
                    System.out.println("    " + cp.getName());
                    System.out.println("      To connectors:");
                    dumpCpConnectors(cp.getToConnectors());

                    System.out.println("      From connectors:");
                    dumpCpConnectors(cp.getFromConnectors());

                    dumpCpParentAndChild(cp);
                }

                if (component.getComponentType().getName().equals("REUSABLEMAPPING")) {
                    dumpLogicalGraph((ReusableMapping) component.getBoundObject());
                }
            }
        } catch (MapComponentException e) {
            e.printStackTrace();
        } catch (AdapterException e) {
            e.printStackTrace();
        } catch (MappingException e) {
            e.printStackTrace();
        }
    }

    // relinks the serialized map properties to their owners
    public void initializeProperties() {

        if (mAreMapPropertiesInitialized) {
            return;
        }

        mAreMapPropertiesInitialized = true;

        //relink all the properties to parent components
        for(Property prop : mOwnedProperties) {
            PropertyOwner propOwner = prop.getPropertyOwner();
            List<Property> propList = propOwner.internalGetProperties();
            propList.add(prop);
        }
        //clear the map properties list for serialization
        mOwnedProperties.clear();      
    }

    // Build a properties list for all the connected map components so as to be serialized along with the map
    public void rebuildPropertiesList() {
        if (!mAreMapPropertiesInitialized) {
            return;
        }

        mOwnedProperties.clear();
        mOwnedProperties.addAll(internalGetProperties());

        for (MapComponent component : mComponents) {
            mOwnedProperties.addAll(component.internalGetProperties());
            
            for (MapConnectorPoint cp : component.getInputConnectorPoints()) {
                mOwnedProperties.addAll(cp.internalGetProperties());
                for(MapAttribute attribute : cp.mAttributes) {
                    mOwnedProperties.addAll(attribute.internalGetProperties());
                }
            }
            
            for (MapConnectorPoint cp : component.getOutputConnectorPoints()) {                
                mOwnedProperties.addAll(cp.internalGetProperties());
                for(MapAttribute attribute : cp.mAttributes) {
                    mOwnedProperties.addAll(attribute.internalGetProperties());
                }              
            }            
        }

        // properties of Physical Design, ExecutionUnit and MapPhysicalNode.
        if (this instanceof Mapping) {
            Mapping mapping = (Mapping) this;

            for (MapPhysicalDesign phydesign : mapping.mPhysicalDesigns) {
                mOwnedProperties.addAll(phydesign.internalGetProperties());

                for (ExecutionUnit eu : phydesign.internalGetExecutionUnits()) {
                    mOwnedProperties.addAll(eu.internalGetProperties());
                }
                for (MapPhysicalNode node : phydesign.internalGetPhysicalNodes()) {
                    mOwnedProperties.addAll(node.internalGetProperties());
                }
            }
        }

        // Add the nested properties of the collected properties
        addPropertiesOfProperties(mOwnedProperties);

        // link the properties to this map
        for(Property prop : mOwnedProperties) {
            prop.setOwnerMapping(this);
        }      
    }

    /**
     * Appends nested properties depth-first; children are added after their parents, and an empty
     * list ends the recursion.
     */
    private void addPropertiesOfProperties(List<Property> ownerProperties) {
        if(ownerProperties.size() == 0)
            return;

        List<Property> childProperties = new ArrayList<Property>();      
        for (Property owner : ownerProperties) {
            childProperties.addAll(owner.internalGetProperties());
        }
        addPropertiesOfProperties(childProperties);
        ownerProperties.addAll(childProperties);
    }

    /**
     * Empties every owner's property list and resets the initialized flag, so initializeProperties
     * can relink them from mOwnedProperties.
     */
    public void clearProperties() {      
        mAreMapPropertiesInitialized = false;
        internalGetProperties().clear();
        for (MapComponent component : mComponents) {
            component.internalGetProperties().clear();
            for (MapConnectorPoint cp : component.getInputConnectorPoints()) {
                cp.internalGetProperties().clear();
                for(MapAttribute attribute : cp.mAttributes) {
                    attribute.internalGetProperties().clear();
                }
            }
            for (MapConnectorPoint cp : component.getOutputConnectorPoints()) {                
                cp.internalGetProperties().clear();
                for(MapAttribute attribute : cp.mAttributes) {
                    attribute.internalGetProperties().clear();
                }              
            }  
        }
        // properties of Physical Design, ExecutionUnit and MapPhysicalNode.
        if (this instanceof Mapping) {
            Mapping mapping = (Mapping) this;

            for (MapPhysicalDesign phydesign : mapping.mPhysicalDesigns) {
                phydesign.internalGetProperties().clear();
                for (ExecutionUnit eu : phydesign.internalGetExecutionUnits()) {
                    eu.internalGetProperties().clear();
                }
                for (MapPhysicalNode node : phydesign.internalGetPhysicalNodes()) {
                    node.internalGetProperties().clear();
                }
            }
        }

        for(Property prop : mOwnedProperties) {
            prop.internalGetProperties().clear();
        }
    }

    private static void dumpCpConnectors(List<MapConnector> connectors) {
        for (MapConnector conn : connectors) {
            System.out.println("         " + conn.getFullName() + "   mStartOf = " + conn.getStartPoint().getFullName() + "   mEndOf = "
                    + conn.getEndPoint().getFullName());
        }
    }

    private static void dumpCpParentAndChild(MapConnectorPoint cp) {
        System.out.println("      Parent = " + cp.getParentConnectorPoint() + "  Child = " + cp.getChildConnectorPoint());
    }

    public void removeAllRefPathPoints() {
        List<MapExpressionXRef> xrefs = new ArrayList<MapExpressionXRef>();
        try {
            for (MapComponent comp : mComponents) {
                List<MapExpression> exprs = comp.getAllExpressions();
                for (MapExpression expr : exprs) {
                    for (MapExpressionXRef xref : expr.internalGetCrossReferences()) {
                        xref.removeAllReferencePathPoints();
                    }
                }
            }
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the once-only flag; the copied list is not used further.
     */
    private void initAllReferences() {
        if (mInitAllReference) {
            return;
        }
        List<MapReference> result = new ArrayList<MapReference>();
        result.addAll(mReferences);
        mInitAllReference = true;
    }
}
