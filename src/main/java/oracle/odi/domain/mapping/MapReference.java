package oracle.odi.domain.mapping;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.AdapterManager;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectReference;
import oracle.odi.domain.adapter.IShortcutableModelObject;
import oracle.odi.domain.adapter.project.IMapping;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.placeholders.ModelObjectPlaceHolder;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.Root;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class is a persisted pointer from a mapping's root container to a model object. It keeps
 * the target's ids and qualified name, split into up to three 400-character parts, plus the same
 * data for the containing object (FCO). It also tracks which mapping objects use it and how many
 * times.
 */
@Entity
public class MapReference<T extends IModelObject> extends Root 
    implements IExpressionReferencedObject, IModelObjectReference<T> {

    /**
     * Name of the adapter corresponding to the object being referenced.
     */
    private String mAdapterName = null;
    
    /** This root container reference object */
    private ValueHolderInterface mOwner = new ValueHolder();

    /**
     * Type of the adapter corresponding to the object being referenced.
     * The type uses the short version of the type; the short version is
     * without the tool to tool extension information
     */
    private String mAdapterInterfaceType = null;
    
    /**
     * These are the persisted identity of the target. Three parts of up to 400 characters each
     * hold a qualified name of at most 1200 characters.
     */
    private Number mRefObjNumericId = null;
    private String mRefObjGuid = null;
    private String mRefObjQualifiedName1 = null;
    private String mRefObjQualifiedName2 = null;
    private String mRefObjQualifiedName3 = null;
    @Transient
    private String mRefObjFullQualifiedName = null;
    
    /**
     * These are set only for shortcut references and identify the shortcut rather than the real
     * object.
     */
    private Number mShortcutRefObjNumericId = null;
    private String mShortcutRefObjGuid = null;
    
    /**
     * This is used as the reference text for variables in 11g mappings.
     */
    private ObjectRefNode mObjRefNode = null;

    private void initReferencingRelationshipTable() {
        // Referencing relationships from MapPhysicalDesign
        registerReferencedByList(MapPhysicalDesign.class, "mContext", 0);
        
        // Referencing relationships from ExecutionUnit
        registerReferencedByList(ExecutionUnit.class, "mLogicalSchemaRef", 1);
        registerReferencedByList(ExecutionUnit.class, "mExecutionUnitKM", 2);

        // Referencing relationships from MapAttribute
        registerReferencedByList(MapAttribute.class, "mBoundObject", 3);
        registerReferencedByList(MapAttribute.class, "mExternalDatatype", 4);

        // Referencing relationships from MapExpression
        registerReferencedByList(MapExpression.class, "mExecuteOnLocation", 5);
        
        // Referencing relationships from MapExpressionXRef
        registerReferencedByList(MapExpressionXRef.class, "mRefObjectRef", 6);

        // Referencing relationships from MapPhysicalExpression
        registerReferencedByList(MapPhysicalExpression.class, "mRefRMLogicalExpression", 7);
        
        // Referencing relationships from MapPhysicalNode
        registerReferencedByList(MapPhysicalNode.class, "mExtractComponentKM", 8);
        registerReferencedByList(MapPhysicalNode.class, "mTargetComponentKM", 9);
        registerReferencedByList(MapPhysicalNode.class, "mCheckComponentKM", 10);
        registerReferencedByList(MapPhysicalNode.class, "mExternalComponentRef", 11);
        
        // Referencing relationships from Property
        registerReferencedByList(Property.class, "mReferenceValue", 12);
        
        // Referencing relationships from MapConnectorPoint
        registerReferencedByList(MapConnectorPoint.class, "mBoundObject", 13);
        
        // Referencing relationships from MapComponent
        registerReferencedByList(MapComponent.class, "mBoundObject", 14);
    }
    
    // Map containing the the referenced by list indexes
    private static Map<String, Integer> mReferencedByMap = new LinkedHashMap<>();
    
    // Array of indexed referenced by lists.  The array is initialized to the size of the mReferencedByMap in
    // order to optimize memory use.
    private List<IMapReferenceOwner>[] mReferencedByLists;
    
    private static void registerReferencedByList(Class<?> refByClass, String mappedByRefName, int index) {
        try {
            // Registration fails with a RuntimeException if the field is not declared directly on
            // the given class. Renaming or moving one of these fields therefore breaks the first
            // lookup of any reference.
            refByClass.getDeclaredField(mappedByRefName);
        } catch (NoSuchFieldException ex) {
            throw new RuntimeException(ex);
        }
        String hashKey = getReferencedByMapKey(refByClass, mappedByRefName);
        mReferencedByMap.put(hashKey, index);
    }

    private List<IMapReferenceOwner> internalGetReferencedByList(Class<?> refByClass, String mappedByRefName) {
        // The registration table is static and shared by all instances. It is filled lazily on the
        // first lookup from any instance, so every relationship must be registered in
        // initReferencingRelationshipTable before any reference list is requested.
        if (mReferencedByMap.size() == 0) {
            initReferencingRelationshipTable();
        }
        
        // Get the referenced list index.  Need to traverse up the class hierarcy to support derived class references.
        int refByListIndex = -1;
        // Keys use the simple class name, so a subclass of a registered owner class finds its
        // parent's entry by walking up the superclass chain. Two classes with the same simple name
        // in different packages would share one key.
        for (Class<?> currentRefByClass = refByClass; currentRefByClass != null; currentRefByClass = currentRefByClass.getSuperclass()) {        
            String key = getReferencedByMapKey(currentRefByClass, mappedByRefName);
            Integer index = mReferencedByMap.get(key);
            if (index != null) {
                refByListIndex = index;
                break;
            }
        }
        if (refByListIndex == -1) {
            throw new RuntimeException("Registered reference relationship not found: "+refByClass.getSimpleName()+"."+mappedByRefName);
        }
        
        // Get the list of reference by values.  If the value does not exist, then create it.
        List<IMapReferenceOwner> refList = null;
        if (mReferencedByLists == null) {
            // The array has one slot per registered relationship. This requires the registered
            // indexes to run densely from 0 to size minus 1; a gap or duplicate index would
            // overflow or share a slot. Slots are filled only when first requested.
            mReferencedByLists = new List[mReferencedByMap.size()];
        } else {
            refList = mReferencedByLists[refByListIndex];
        }
        if (refList == null) {
            refList = new ArrayList<>();
            mReferencedByLists[refByListIndex] = refList;
        }
        return refList;
    }
    
    private List<IMapReferenceOwner> getReferencedByList(Class<?> refByClass, String mappedByRefName) {
        List<IMapReferenceOwner> refList = internalGetReferencedByList(refByClass, mappedByRefName);
        // An empty list with a positive usage count means the owner lists have not been built yet.
        // The root container is then asked to rebuild all of them, and the list returned here is
        // the same instance that was looked up above.
        if (refList.isEmpty() && (mUsageCount != null) && (mUsageCount > 0)) {
            getRootContainer().populateAllReferencedByLists();
        }
        return refList;
    }

    private static String getReferencedByMapKey(Class<?> refByClass, String mappedByRefName) {
        String hashKey = refByClass.getSimpleName()+"_"+mappedByRefName;
        return hashKey;
    }

    /**
     * Indicates that this reference has been resolved.
     * When this flag is set to false, less memory is consumed.
     * Notes that this instance variable is correctly initialized to false.
     */
    @Transient
    private boolean mResolved = false;
    
    /**
     * The corresponding model object that this
     * reference refers to. Notes that it can be null when this
     * MapReference instance doesn't point to a model object.
     */
    @Transient
    private IModelObject mModelObject;
    
    @Transient
    private IModelObject mShortcutModelObject;
    
    /**
     * Non-persistent reference.
     */
    @Transient
    private boolean mIsTransientReference = false;
    
    /**
     * For compressed references, only the numeric id is meaningful, and slot 1 holds the FCO's
     * interface type.
     */
    private Number mFCONumericId = null;
    private String mFCOGuid = null;
    private String mFCOQualifiedName1 = null;
    private String mFCOQualifiedName2 = null;
    private String mFCOQualifiedName3 = null;
    @Transient
    private String mFCOFullQualifiedName = null;
    
    /**
     * Number of usages of this reference.
     */
    private Integer mUsageCount = 0;

    /**
     * Non-persistent transient FCO information,
     * used with non-persistent references.
     */
    private String mTransientFCOGuid = null;
    /**
     * These are filled by expandReferenceInfo from the FCO's own reference and are never
     * persisted.
     */
    private String mTransientFCOQualifiedName = null;
    @Transient
    private IModelObject mFCOObject = null;
    @Transient
    private boolean mFCOResolved = false;
    
    private final String ODI_ADAPTER = "ODI";
    
    /** 
     * Default constructor for persistence only.  This constructor is called by the JPA framework.
     *  mResolved must be set to false by default.
     */
    private MapReference() {
        super(false);
    }
    
    protected MapReference(MapComponentOwner owner, String adapterName, Object modelObject) throws AdapterException {
        super(true);
        
        mOwner.setValue(owner.getRootContainer());
        
        //1. validate adapter interface object
        AdapterBase adapter = owner.getAdapter();
        if (adapter == null) {
            throw new AdapterException("Adapter not found: " + adapterName);
        }      
        mModelObject = adapter.getModelObject(modelObject);
        // The flag is set before the null check. If the adapter yields no object, the constructor
        // throws, so no instance is left half-built.
        mResolved = true;
        
        if (mModelObject == null) {
            throw new AdapterException("Adapter " + adapterName + " could not create object adapter for object " + modelObject.toString());
        }
        mAdapterInterfaceType = MapRootContainer.getShortAdapterInterfaceType(mModelObject.getDomainInterfaceType());
        // Non-reusable mappings cannot be referenced. The same check is applied in every
        // constructor and in setAdapterInterfaceType.
        if (mAdapterInterfaceType.equals("IMapping")) {
            throw new AdapterException("Reference to non-reusable mapping is not allowed.");
        }
        // The adapter name is always this constant. The adapterName argument appears only in error
        // messages.
        mAdapterName = ODI_ADAPTER;

        setRefObjInfo(false);
    }
    
    protected MapReference(MapRootContainer owner, IModelObject modelObj, IModelObject fcoObj) {
        super(true); 
        
        mOwner.setValue(owner);
        mModelObject = modelObj;
        mResolved = true;
        mFCOObject = fcoObj;
        
        // A null model object leaves the adapter name and type unset, and only the FCO information
        // is recorded.
        if (modelObj != null) {
            mAdapterName = ODI_ADAPTER;
            mAdapterInterfaceType = MapRootContainer.getShortAdapterInterfaceType(modelObj.getDomainInterfaceType());
            if (mAdapterInterfaceType.equals("IMapping")) {
                throw new AdapterException("Reference to non-reusable mapping is not allowed.");
            }
            setRefObjInfo(fcoObj != null);
        }
        
        if (fcoObj != null) {
            setFCOObject(fcoObj);
        }
    }

    protected MapReference(MapRootContainer owner, String adapterName, String adapterInterfaceType) {
        super(true);
        
        mOwner.setValue(owner);
        mModelObject = null;
        mAdapterName = ODI_ADAPTER;
        mAdapterInterfaceType = MapRootContainer.getShortAdapterInterfaceType(adapterInterfaceType);
        if (mAdapterInterfaceType.equals("IMapping")) {
            throw new AdapterException("Reference to non-reusable mapping is not allowed.");
        }

        // set the reference with null model object
        mRefObjGuid = null;
        mRefObjNumericId = null;
        internalSetRefObjQualifiedName( null);
    }
    
    private void initRefObjFullQualifiedName() {
        // Compose the internal full qualified name
        mRefObjFullQualifiedName = 
            (mRefObjQualifiedName1 == null ? "" : mRefObjQualifiedName1) +
            (mRefObjQualifiedName2 == null ? "" : mRefObjQualifiedName2) +
            (mRefObjQualifiedName3 == null ? "" : mRefObjQualifiedName3);        
    }

    /**
     * This method builds the transient FQN and sets the 3 persisted fields based on a max length of 400 characters each.
     */
    private void internalSetRefObjQualifiedName(String name) {
        if (name == null) {
            mRefObjQualifiedName1 = null;
            mRefObjQualifiedName2 = null;
            mRefObjQualifiedName3 = null;
            mRefObjFullQualifiedName = null;
            return;
        }
        
        int nameLen = name.length();
        // Names longer than 1200 characters keep only their last 1200 characters. For example, a
        // 1500-character name keeps characters 300 to 1499. The three 400-character parts are then
        // cut from that tail.
        if (nameLen > 1200) {
            JAVA_LOGGER.warning("Setting ref object qualified name to a name with length > 1200.  The name will be truncated");
            name = name.substring(nameLen - 1200);
        }
        
        mRefObjQualifiedName1 = SnpsStringTools.truncate(name, 400);
        mRefObjQualifiedName2 = null;
        mRefObjQualifiedName3 = null;
        // nameLen still holds the original length, but after truncation the name is at most 1200
        // long, so these substrings stay in range. For example, a 900-character name gives parts
        // of 400, 400 and 100 characters.
        if (nameLen > 400) {
            mRefObjQualifiedName2 = name.substring(400);
            mRefObjQualifiedName2 = SnpsStringTools.truncate(mRefObjQualifiedName2, 400);
        }
        if (nameLen > 800) {
            mRefObjQualifiedName3 = name.substring(800);
            mRefObjQualifiedName3 = SnpsStringTools.truncate(mRefObjQualifiedName3, 400);
        }
        // Set the internal full qualified name
        mRefObjFullQualifiedName = name;
    }
    
    private void initFCOFullQualifiedName() {
        // Compose the internal full qualified name
        mFCOFullQualifiedName = 
            (mFCOQualifiedName1 == null ? "" : mFCOQualifiedName1) +
            (mFCOQualifiedName2 == null ? "" : mFCOQualifiedName2) +
            (mFCOQualifiedName3 == null ? "" : mFCOQualifiedName3);        
    }
    
    private void internalSetFCOQualifiedName(String name) {
        if (name == null) {
            mFCOQualifiedName1 = null;
            mFCOQualifiedName2 = null;
            mFCOQualifiedName3 = null;
            mFCOFullQualifiedName = null;
            return;
        }
        
        int nameLen = name.length();
        if (nameLen > 1200) {
            JAVA_LOGGER.warning("Setting ref object qualified name to a name with length > 1200.  The name will be truncated");
            name = name.substring(nameLen - 1200);
        }
        
        mFCOQualifiedName1 = SnpsStringTools.truncate(name, 400);
        mFCOQualifiedName2 = null;
        mFCOQualifiedName3 = null;
        if (nameLen > 400) {
            mFCOQualifiedName2 = name.substring(400);
            mFCOQualifiedName2 = SnpsStringTools.truncate(mFCOQualifiedName2, 400);
        }
        if (nameLen > 800) {
            mFCOQualifiedName3 = name.substring(800);
            mFCOQualifiedName3 = SnpsStringTools.truncate(mFCOQualifiedName3, 400);
        }
        // Set the internal full qualified name
        mFCOFullQualifiedName = name;
    }
    
    private void setRefObjInfo(boolean hasFCOObject) {
        if (mModelObject == null) {
            return;
        }
        boolean isShortcut = false;
        // The qualified name is recorded before a shortcut is unwrapped, so it is the shortcut's
        // name, not the real object's name.
        internalSetRefObjQualifiedName( mModelObject.getQualifiedName());
        if (mModelObject instanceof IShortcutableModelObject) {
            IShortcutableModelObject sc = (IShortcutableModelObject) mModelObject;
            isShortcut = sc.isShortcutModelObject();
            if (isShortcut) {
                mShortcutModelObject = mModelObject;
                // After unwrapping, mModelObject holds the real object and the shortcut is kept
                // separately. If the shortcut has no real object, the real ids keep their previous
                // values.
                mModelObject = sc.getRealModelObject();
                
                if (mModelObject != null) {
                    mRefObjGuid = mModelObject.getGlobalId();
                    mRefObjNumericId = mModelObject.getBigNumericId();
                }
                mShortcutRefObjNumericId = mShortcutModelObject.getBigNumericId();
                mShortcutRefObjGuid = mShortcutModelObject.getGlobalId();
            }
        }
        if (!isShortcut) {
            mShortcutModelObject = null;
            mRefObjGuid = mModelObject.getGlobalId();
            mRefObjNumericId = mModelObject.getBigNumericId();
        }

    }

    /**
     * Returns the model object that the current reference points to.
     *
     * This function can retrieve the model object from model or project
     * based on the adapter interface type that this reference is associated with.
     * @return: The model object pointed to by this reference. It can be null if
     * this reference is a non-valid reference or there is no reference point to a model
     * object. It can also return null immediately if the model object being resolved is 
     * a place holder.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getReferencedObject() throws AdapterException {
        // A placeholder is never resolved and always reads as null.
        if (mModelObject instanceof ModelObjectPlaceHolder) {
            return null;
        }
        
        // Check if the reference has not been yet resolved.
        if (!mResolved) {
            MapRootContainer owner = (MapRootContainer) getValueHolderValue(mOwner);
            // Without an owner the reference stays unresolved and null is returned, so a later
            // call with an owner can still resolve it.
            if (owner == null) {
                return null;
            }
            
            // Force the adapter instance to be instantiated.
            getAdapter();
        }
        
        try {
            // Check if the reference has not been yet resolved.
            if (!mResolved) {
                // For a shortcut reference, the shortcut is loaded first. The real object is then
                // looked up by global id instead of being resolved by name.
                if (mShortcutRefObjGuid != null) {
                    getReferencedShortcutObject();
                    // The flag is set before the adapter call. A failed resolution is therefore
                    // not retried on later calls until refresh, setIsResolved(false) or
                    // isReferenceValid clears it.
                    mResolved = true;
                    mModelObject = getOwner().getAdapter().getModelObjectUsingGlobalId(this);
                } else { 
                    mResolved = true;
                    mModelObject = getOwner().getAdapter().resolveReference(this);
                }
            }
        } catch (AdapterException ex) {
            // Resolution failures are only logged at fine level. The caller sees null, or whatever
            // object was cached before.
            JAVA_LOGGER.fine("Cannot resolve reference: " + this.getQualifiedName() + ": " + ex.getMessage());
        }
        return (T) mModelObject;    
    }

    /**
     * Tries to resolve the current reference and returns true
     * if it is resolved successfully.
     */
    public boolean isReferenceValid() {
        // Forces an API call on model or project to validate
        // if the referenced model object exists.
        try {
            // Clearing the flag forces a fresh lookup instead of reusing the cached result.
            mResolved = false;
            getReferencedObject();
        } catch (Exception e) {
            // The reference is invalid, so mModelObject is
            // set to null.
        }
            
        return (mModelObject != null);
    }

    public boolean isReferenceEquals(MapReference otherRef) {
        if (otherRef == null) {
            return false;
        }
        // An unresolved reference without a root container cannot be resolved, so it is never
        // considered equal to another reference.
        if ((mResolved == false && this.getRootContainer() == null) ||
            (otherRef.mResolved == false && otherRef.getRootContainer() == null)) {
            return false;
        }
        
        IModelObject refShortcutObj = this.getReferencedShortcutObject();
        IModelObject otherRefShortcutObj = otherRef.getReferencedShortcutObject();
        
        // When exactly one side is a shortcut reference, the references differ. When both are,
        // only the shortcut objects are compared. Two references that both resolve to null count
        // as equal.
        if ((refShortcutObj != null && otherRefShortcutObj == null) || 
            (refShortcutObj == null && otherRefShortcutObj != null)) {
            return false;
        }
        if (refShortcutObj != null) {
            return refShortcutObj.equals(otherRefShortcutObj);
        }    
            
        IModelObject refObj = this.getReferencedObject();
        IModelObject otherRefObj = otherRef.getReferencedObject();
        
        if (refObj != null) {
            return refObj.equals(otherRefObj);
        }
        return (otherRefObj == null);
    }

    /**
     * Returns the type of the adapter associated with the model object
     * pointed by this reference.
     */
    @Override
    public String getDomainInterfaceType() {
        return MapRootContainer.getShortAdapterInterfaceType(mAdapterInterfaceType);
                        
    }
    
    /**
     * Returns name of model object pointed by this reference.
     */
    @Override
    public String getQualifiedName() {
        // The full name is rebuilt from the persisted parts on every call, so the transient field
        // never has to be kept in step with the parts.
        initRefObjFullQualifiedName();
        return mRefObjFullQualifiedName; 
    }
    
    /**
     * Returns the full qualified name (FCO qualified name & the referenced obj qualified name) 
     */
    public String getFullQualifiedName() {
        String fcoQualName = getFCOQualifiedName();
        String qualName =  getQualifiedName();
        
        // For example, an FCO named "M" and a name "T" give "M.T". An empty or null FCO name gives
        // just "T".
        return ((fcoQualName == null || fcoQualName.length() == 0) ? "" : fcoQualName + '.') + qualName;
    }
    
    @Override
    public String getRefObjectGlobalId() {
        if (mRefObjGuid == null && mModelObject != null) {
            return mModelObject.getGlobalId();
        }
        return mRefObjGuid;
    }

    /**
     * Same as {@link #getFCOQualifiedName(boolean)} with the forceResolve parameter set to false
     */
    @Override
    public String getFCOQualifiedName() {
        return getFCOQualifiedName(false);
    }

    /**
     * Gets the fully qualified name of the model object containing this reference.
     * This means, if getQualifiedName() method returns qualified name of this 
     * reference's target object, this getFCOQualifiedName() returns qualified
     * name of the domain container that holds the reference's target object.
     */
    public String getFCOQualifiedName(boolean forceResolve) {
        initFCOFullQualifiedName();
        
        // Expand the FCO information from the compressed reference if needed
        expandReferenceInfo();
        if  (mTransientFCOQualifiedName != null) {
            return mTransientFCOQualifiedName;
        }
        // A numeric id without a global id marks a compressed FCO reference. Its persisted name
        // slot holds an interface type rather than a name, so a name is returned only from a
        // resolved FCO object or a transient name. Otherwise the result is null.
        if (mFCONumericId != null && mFCOGuid == null) {
            if (mFCOObject != null) {
                return mFCOObject.getQualifiedName();
            } 
            if (forceResolve) {
                getReferencedObject();
                if (mFCOObject != null) {
                    return mFCOObject.getQualifiedName();
                } 
            }
            return null;
        }
        return mFCOFullQualifiedName;
    }
    
    /**
     * Gets the domain object that contains this reference
     */
    @Override
    public IRoot getOwner() {
        return (IRoot) getValueHolderValue(mOwner);
    }
    
    /**
     * Gets the map root container that contains this ref.
     */
    public IMapRootContainer getRootContainerOwner() {
        return (IMapRootContainer) getValueHolderValue(mOwner);    
    }

    @Override
    public void setReferencedObject(IModelObject modelObj) {
        mModelObject = modelObj;
        // Only the persisted ids and name parts are cleared. The full name is rebuilt from the
        // parts whenever it is read.
        if (modelObj == null) {
            mRefObjGuid = null;
            mRefObjNumericId = null;
            mRefObjQualifiedName1 = null;
            mRefObjQualifiedName2 = null;
            mRefObjQualifiedName3 = null;
        }
        
        setRefObjInfo(mFCOObject != null);
        
        mResolved = true;
    }
    
    /**
     * Returns the short name of the object being referenced
     */
    @Override
    public String getName() {
        return AdapterManager.getNameFromQualifiedName(getQualifiedName());
    }
    
    /**
     * Returns the name of Adapter that is currently associated with 
     * this reference.
     */
    public String getAdapterName() {
        return mAdapterName;
    }
    
    /**
     * Returns the substitution string that represent a reference to 
     * an object pointed by the current reference.
     * @return substitution string refer to the pointed object
     */
    @Override
    public String getRefText() throws AdapterException {
        T refObj = getReferencedObject();
        if (refObj instanceof ISequence) {
            ISequence seq = (ISequence) refObj;
            // Sequences are substituted with the ":" prefix.
            return seq.getReferenceSubstitutionValue(":");
        } else if (refObj instanceof IVariable) {
            IVariable var = (IVariable) refObj;
            MapRootContainer mapRoot = getRootContainer();
            // Try to return the version 11 reference text.  If this fails, then
            // return the 10g version.
            if (mapRoot != null && mapRoot.is11gMapping() && (mObjRefNode != null)) {
                return mObjRefNode.toString();
            } else {
                return var.getReferenceSubstitutionValue();
            }
        } else {
            // Types other than sequences and variables have no substitution text.
            return null;
        }
    }
    
    @Override
    public String getMinimizedRefText() throws AdapterException {
        return getRefText();
    }
    
    /**
     * Sets the absolute contextual name of the referenced model object.
     */
    @Override
    public void setQualifiedName(String qualifiedName) {
        internalSetRefObjQualifiedName(qualifiedName);
    }

    /** 
     * Sets the unique global identifier of referenced model object
     * inside this reference.
     */
    @Override
    public void setRefObjectGlobalId(String globalId) {
        mRefObjGuid = globalId;
    }
    
    /**
     * Sets the internal id of the referenced model object.
     * The value of the numeric can be short id or a long id.
     */
    @Override
    public void setRefObjectNumericId(Integer id) {
        mRefObjNumericId = id;
    }

    /**
     * Sets the internal id of the referenced model object.
     * The value of the numeric can be short id or a long id.
     */
    @Override
    public void setRefObjectBigNumericId(Number id) {
        mRefObjNumericId = id;
    }

    /**
     * Return the internal id of the referenced model object.
     * The value of the numeric can be short id or a long id.
     */
    @Override
    public Integer getRefObjectNumericId() {
        // intValue narrows long ids, so ids outside the int range must be read through the Big
        // variant. The same applies to the other Integer getters.
        return getRefObjectBigNumericId() != null ? getRefObjectBigNumericId().intValue() : null;
    }

    /**
     * Returns the internal id of the referenced model object.
     * The value of the numeric can be short id or a long id.
     */
    @Override
    public Number getRefObjectBigNumericId() {
        return mRefObjNumericId;
    }

    /** 
     * Sets the containing domain object qualified name   
     */
    protected void setFCOQualifiedName(String qualifiedName) {
        // Persist FCO qualified name if flag is set to false.
        if (!MapRootContainer.mDebugDisableCompressReferences) {
            internalSetFCOQualifiedName(qualifiedName);
        } else if (qualifiedName == null) {
            internalSetFCOQualifiedName(null);
        }
    }
    
    /** 
     * Sets the containing domain object qualified name   
     */
    public void setTransientFCOQualifiedName(String qualifiedName) {
        mTransientFCOQualifiedName = qualifiedName;
    }

    /** 
     * Sets the containing domain object numeric id  
     */
    public void setFCONumericId(Number id) {
        mFCONumericId = id;
    }

    /**
     * Gets the containing domain object numeric id.  Note that this method returns
     * an internal identifier of type short.  If an internal identifier of type long is needed,
     * then use getFCOBigNumericId
     */
    @Override
    public Integer getFCONumericId() {
        return getFCOBigNumericId() != null ? getFCOBigNumericId().intValue() : null;
    }

    /**
     * Returns the long form of the containing domain object numeric id. 
     */
    @Override
    public Number getFCOBigNumericId() {
        return mFCONumericId;
    }
    
    @Override
    public void setFCOObject(IModelObject modelObj) {
        mFCOObject = modelObj;
        if (mFCOObject != null) {
            Number FCONumericId = mFCOObject.getBigNumericId();
            // Persist compressed FCO reference if flag is set to false.
            if ((FCONumericId != null) && (!MapRootContainer.mDebugDisableCompressReferences)) {
                // In compressed mode, the FCO's name slot stores the FCO's short adapter interface
                // type instead of its qualified name, and no FCO global id is kept. The FCO is
                // then found through the root container's own reference to it, which this call
                // obtains. getFCOAdapterInterfaceType relies on this convention.
                setFCOQualifiedName(MapRootContainer.getShortAdapterInterfaceType(mFCOObject.getDomainInterfaceType()));
                ((MapRootContainer)getOwnerMapping()).getReferenceToFCO(modelObj);
            } else {
                mFCOGuid = modelObj.getGlobalId();
                internalSetFCOQualifiedName(modelObj.getQualifiedName());
            }
            // The numeric id is recorded in both branches, and it may be null. mFCOResolved is set
            // even when the FCO object is null.
            mFCONumericId = FCONumericId;
        }
        mFCOResolved = true;
    }
    
    /**
     * If the referenced object has been resolved, returns the full qualified name ([fco].[object]
     * of the referenced object.  Otherwise, returns the full qualified name of the reference
     * followed by " [UNRESOLVED]".  Each name element is escaped.
     */
    public String getReferencedObjectName() {
        boolean resolved = true;
        String qualifiedName = getQualifiedName();
        String fcoQualifiedName = getFCOQualifiedName();
        try {
            // A null referenced object makes the next line throw, and that is caught and reported
            // as unresolved. The stored names are used in that case.
            IModelObject boundObject = getReferencedObject();
            qualifiedName = boundObject.getQualifiedName();
            IModelObject boundFCOObject = getFCOObject();
            if (boundFCOObject != null) {
                fcoQualifiedName = boundFCOObject.getQualifiedName();
            }
        } catch (Exception ex) {
            resolved = false;
        }
        StringBuilder result = new StringBuilder();
        // For example, an FCO "M" and an object "T" give "M.T", with each element escaped. A
        // failed resolution appends " [UNRESOLVED]".
        if (fcoQualifiedName != null) {
            boolean first = true;
            for (AdapterManager.QualifiedNameElement e: AdapterManager.parseQualifiedName(fcoQualifiedName)) {
                if (!first) {
                    result.append(".");
                }
                result.append(AdapterManager.getEscapedName(e.getElementName()));
                first = false;
            }
        }
        if (qualifiedName != null) {
            boolean first = (result.length() == 0);
            for (AdapterManager.QualifiedNameElement e: AdapterManager.parseQualifiedName(qualifiedName)) {
                if (!first) {
                    result.append(".");
                }
                result.append(AdapterManager.getEscapedName(e.getElementName()));
                first = false;
            }
        }
        if (!resolved) {
            result.append(" [UNRESOLVED]");
        }
        return result.toString();
    }
    
    /**
     * Sets the type of the adapter associated with the model object
     * pointed by this reference.
     * @param adapterInterfaceType the short version of adapter interface type. 
     * Short version of adapter interface type is without the tool to tool extension information
     */
    @Override
    public void setAdapterInterfaceType(String adapterInterfaceType) {
        mAdapterInterfaceType = MapRootContainer.getShortAdapterInterfaceType(adapterInterfaceType);
        if (mAdapterInterfaceType.equals("IMapping")) {
            throw new AdapterException("Reference to non-reusable mapping is not allowed.");
        }
    }
    
    /**
     * Tries to validate the reference with a new parent object.
     * 
     * @param parentObj new parent object that is used to look up the model/project 
     * object that type, name is same as this reference 
     */
    public void validateReference(Object parentObj) throws AdapterException, MappingException {
        AdapterBase adapter = getOwner().getAdapter();
        String objectName = AdapterManager.getNameFromQualifiedName(this.getQualifiedName());
        
        if (parentObj != null) {
            // The new parent is searched by the short name and type of this reference. On success,
            // only the persisted ids and qualified name are rewritten.
            IModelObject modelObj = adapter.findModelObjectWithParent(getDomainInterfaceType(), 
                parentObj, objectName);
            if (modelObj == null) {
                throw new MappingException("Cannot validate reference: " + getQualifiedName() +
                    " with new parent Object: " + parentObj.toString());
            }
            
            // Update the qualified name to match that of the new one
            internalSetRefObjQualifiedName( modelObj.getQualifiedName());
            mRefObjGuid = modelObj.getGlobalId();
            mRefObjNumericId = modelObj.getBigNumericId();
        } else {
            IModelObject modelObj = this.getReferencedObject();
            if (modelObj == null) {
                throw new MappingException("Cannot validate reference: " + this.getQualifiedName());
            }
            
            // Update the qualified name to match that of the new one
            internalSetRefObjQualifiedName( modelObj.getQualifiedName());
            mRefObjGuid = modelObj.getGlobalId();
            mRefObjNumericId = modelObj.getBigNumericId();
        }
    }
    
    /**
     * For shortcut reference, the globalId of the referenced shortcut object 
     * is kept in this field after this reference is first resolved.
     *  
     * @param pGuid globalId of the referenced shortcut object
     */
    public void setShortcutRefObjectGlobalId(String pGuid) {
        mShortcutRefObjGuid = pGuid;
    }
    
    /**
     * For shortcut reference, the globalId of the referenced shortcut object 
     * is kept in this field after this reference is first resolved.
     *  
     * @return globalId of the referenced shortcut object
     */
    @Override
    public String getShortcutRefObjectGlobalId() {
        return mShortcutRefObjGuid;
    }
    

    /**
     * Returns the numeric id of the referenced shortcut object.
     * The value of the numeric id can either be a short id or long one.
     */
    @Override
    public Integer getShortcutRefObjectNumericId() {
        return getShortcutRefObjectBigNumericId() != null ? getShortcutRefObjectBigNumericId().intValue() : null;
    }
    
    /**
     * Returns the numeric id of the referenced shortcut object.
     * The value of the numeric id can either be a short id or long one.
     */
    @Override
    public Number getShortcutRefObjectBigNumericId() {
        return mShortcutRefObjNumericId;
    }
    
    
    /**
     * Returns the shortcut model object that the current reference points to,
     * or null if the referenced shortcut object can not be found.
     * 
     * This function can retrieve the model object from adapter
     * based on the adapter interface type that this reference is associated with.
     * @return: The model object pointed to by this reference. It can be null if
     * this reference is a non-valid reference or there is no reference point to a model
     * object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getReferencedShortcutObject() throws AdapterException {
    	
        if (!mResolved) {
        	// Force the adapter instance to be instantiated.
            getAdapter(); 
        }
        
        if (mShortcutModelObject == null
            &&
            (
                mShortcutRefObjGuid != null
                ||
                mShortcutRefObjNumericId != null
            ) ) {
            
            IModelObject shortcutObj = null;
        	
        	try {
	        	// The lookup runs only when no shortcut object is cached but its ids are known. On
	        	// failure, both the real ids and the shortcut ids are cleared, so the lookup is
	        	// not repeated.
	        	shortcutObj = (T) getOwner().getAdapter().getShortcutModelObject(this);
        	}catch(AdapterException ex) {
        		shortcutObj = null;
        	}
        	if (shortcutObj == null) {
                mRefObjGuid = null;
                mRefObjNumericId = null;
        	}
            setShortcutReferencedObject(shortcutObj);
        }

        return (T) mShortcutModelObject;
    }
    
    /**
     * Indicates if this is a deleted shortcut reference
     * 
     * @return if the shortcut object has been deleted
     */
    public boolean isDeletedShortcutRef() {
        // This is true only while shortcut ids are stored but no shortcut object has been loaded.
        return ((mShortcutRefObjGuid != null || mShortcutRefObjNumericId != null) && (mShortcutModelObject == null));
    }
    
    /**
     * Sets the referenced shortcut object
     */
    @Override
    public void setShortcutReferencedObject(IModelObject modelObj) {
        mShortcutModelObject = modelObj;
        if (mShortcutModelObject != null) {
            mShortcutRefObjNumericId = mShortcutModelObject.getBigNumericId();
            mShortcutRefObjGuid = mShortcutModelObject.getGlobalId();     
        }
        else {
            mShortcutRefObjNumericId = null;
            mShortcutRefObjGuid = null;
        }
    }
    
    /** 
     * Sets the containing domain object (FCO) global ID   
     */
    protected void setFCOGlobalId(String FCOGuid) {
        // Persist FCO global ID if flag is set to false.
        if (!MapRootContainer.mDebugDisableCompressReferences) {
            mFCOGuid = FCOGuid;
        } else if (FCOGuid == null) {
            mFCOGuid = null;
        }
    }

    /** 
     * Sets the transient global ID of the containing domain object (FCO)  
     */
    public void setTransientFCOGlobalId(String FCOGuid) {
        mTransientFCOGuid = FCOGuid;
    }
    
    /**
     * Returns the transient FCO globalId if set; otherwise, if the FCO has been resolved,
     * returns the FCOObject's globalId, else returns the mFCOGuid
     */
    @Override
    public String getFCOGlobalId() {
        expandReferenceInfo();
        
        if (mTransientFCOGuid != null) {
            return mTransientFCOGuid;
        }
        if (mFCOGuid == null && mFCOObject != null) {
           return mFCOObject.getGlobalId();
        }   
        return mFCOGuid;
    }
    
    /**
     * Returns the globalId of the FCO that owns the current reference
     * without resoving the globalId from FCONumericId.
     */
    protected String internalGetFCOGlobalId() {
        return mFCOGuid;
    }
    
    /**
     * Sets the transient FCO global id and qualified name from the
     * compressed FCO reference held by the root container.
     */
    private void expandReferenceInfo() {
        MapRootContainer rootContainer = (MapRootContainer) getRootContainerOwner();
        
        if (rootContainer.isShortcut()) {
            // Do not resolve any reference for shortcut mapping.
            return;
        }
        
        // Expansion runs only for compressed references that have not been expanded yet. If the
        // FCO's reference is not found in the root container, nothing is set and the lookup is
        // attempted again on the next call.
        if (mFCONumericId != null && mFCOGuid == null && mTransientFCOGuid == null) {
            Number FCOId = getFCOBigNumericId();
            String FCOIntfcType = getFCOAdapterInterfaceType();
            
            if (FCOIntfcType == null) {
                return;
            }
            
            if (hasAdapter()) {
                rootContainer.initReferenceMap(FCOIntfcType);
                MapReference FCORef = rootContainer.mReferenceMap.get(
                    rootContainer.getReferenceKey(FCOIntfcType, FCOId));
                if (FCORef != null) {
                    // A shortcut FCO is identified by its shortcut global id rather than by the id
                    // of the object it points to.
                    if (FCORef.getShortcutRefObjectGlobalId() != null) {
                        this.setTransientFCOGlobalId(FCORef.getShortcutRefObjectGlobalId());
                    } else {
                        this.setTransientFCOGlobalId(FCORef.getRefObjectGlobalId());
                    }
                    this.setTransientFCOQualifiedName(FCORef.getQualifiedName());
                }
            }
        }
    }

    /**
     * Gets the domain object that contains this reference
     */
    @Override
    public IModelObject getFCOObject() throws AdapterException {
        return mFCOObject;
    }

    /**
     * Returns a string that represents the value of this reference instance.
     */
    @Override
    public String toString() {      
        return this.getClass().getSimpleName() + "=>" + 
               SnpsStringTools.getSimpleClassName(getDomainInterfaceType()) + " " +
               getQualifiedName() + 
               "[" + getInternalId() + "]" + 
               " owner=" +
               (getOwner() == null ? "null" : getOwner().toString());
    }

    /**
    * Refresh this object.
    * @param  entityManagerRefresh whether the referenced model object is refreshed through the adapter
    */
   public void refresh(boolean entityManagerRefresh) throws AdapterException {
        if (mModelObject != null) {
            // Stop here when this reference is newly created in the current session
            if (getAdapter().isNewObject(mModelObject) ||
                (mShortcutModelObject != null
                && getAdapter().isNewObject(mShortcutModelObject))) {
                return;
            }
            if (mIsTransientReference) {
                return;
            }
            
            if (entityManagerRefresh) {
                try {
                    getAdapter().refresh(mModelObject);
                } catch (Exception ex) {
                    // A stored object that no longer exists is detached. Any other refresh failure
                    // is ignored.
                    if (ex instanceof EntityNotFoundException
                        || (ex.getCause() != null && ex.getCause() instanceof EntityNotFoundException)) {
                        getAdapter().detach(mModelObject);
                    }
                }
            }
        }
        // The cached objects are dropped, so the next getReferencedObject resolves again from the
        // persisted ids and name.
        mModelObject = null;
        mShortcutModelObject = null;
        mResolved = false;
    }

    public void setIsResolved(boolean value) {
        // Setting true suppresses the lookup; setting false forces one on next access.
        mResolved = value;
    }

    @Override
    public String getDisplayableTypeName() {
        return MappingUtils.getTranslatedString("Mapping_Reference");
    }
    
    @Override
    public IMapping getOwnerMapping() throws AdapterException {
        return (IMapping) getValueHolderValue(mOwner);
    }
    
    void setOwner(MapRootContainer owner) {
        mOwner.setValue(owner);
    }
    
    @Override
    public String getFCOAdapterInterfaceType() {
        // The first name part holds an interface type only for compressed FCO references, which
        // are the ones without an FCO global id. Otherwise null is returned.
        if (mFCOGuid == null) {
            return mFCOQualifiedName1;
        } else {
            return null;
        }
    }
    
    public void incrementUsageCount() {
        if (mUsageCount == null) {
            mUsageCount = 0;
            // A null count means counts have not been computed for this reference. For a
            // persistent reference, all counts in the root container are recomputed, and this call
            // still adds one afterwards.
            if (getRootContainer().isPersistentReference(this)) {
                try {
                    getRootContainer().setAllRefUsageCounts();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        mUsageCount++;
    }
    
    public void unpersistReferenceOwner(IMapReferenceOwner refOwner, String refName) {
        List refByList = getReferencedByList(refOwner.getClass(), refName);
        unpersistReferenceOwner(refByList, refOwner);
    }
    
    private void unpersistReferenceOwner(List refByList, IMapReferenceOwner refOwner) {
        // Remove reference owner
        if (refOwner != null && refByList != null) {
            removeReferencedByValue(refByList, refOwner);
        }
        
        // Decrement usage count of the FCO
        IModelObject fcoObj = getFCOObject();
        if (fcoObj != null && getRootContainer() != null) {
            MapReference fcoRef = getRootContainer().getReference(fcoObj);
            if (fcoRef != null) {
                fcoRef.decrementUsageCount();
            }
        }
        decrementUsageCount();
    }
    
    public void decrementUsageCount() {
        // Usage counts are only maintained for persistent references of a root container
        if (getRootContainer() == null || !getRootContainer().isPersistentReference(this)) {
            return;
        } else {
            if (getRootContainer().isPersistentReference(this) && (mUsageCount == null)) {
                // Usage count has just become persistent.
                // Initialize and count all references in map
                try {
                    // Here the recount is taken as the current value, so this call does not
                    // decrement on top of it.
                    getRootContainer().setAllRefUsageCounts();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            mUsageCount--;
            // At zero or below, a reference with no remaining owners is removed from persistence.
            // If owners still exist, the count is reset to the number of owners instead, so a
            // drifted count corrects itself. Read-only mappings are never changed.
            if ((mUsageCount <= 0) && (!getRootContainer().isReadOnlyMapping())) {
                List<IMapReferenceOwner> refOwners = getAllReferenceOwners();
                if (refOwners.size() == 0) {
                    MappingUtils.JAVA_LOGGER.warning("The map reference usage count was decremented to zero, it will be removed from persistence: " +
                                                     toString());
                    getRootContainer().unpersistReference(this);
                } else {
                    MappingUtils.JAVA_LOGGER.warning("The map reference usage count was decremented to zero, but usages still exist for: " +
                                                     toString());
                    mUsageCount = refOwners.size();
                }
            }
        }
    }

    /** Resets the usage count to 0.  This is used when clearing the reference map and
      * instead of calling decrementUsageCount repeatedly for each reference.
      */
    protected void resetUsageCount() {
        // The owner lists are left untouched here.
        mUsageCount = 0;
    }
    
    public int getUsageCount() {
        return mUsageCount;    
    }
    
    /** Gets all of the reference owners */
    public List<IMapReferenceOwner> getAllReferenceOwners() {
        List<IMapReferenceOwner> result = new ArrayList<>();
        if (mReferencedByLists != null) {
            // An owner registered under more than one relationship appears once per relationship.
            for (List<IMapReferenceOwner> refByList: mReferencedByLists) {
                if (refByList != null) {
                    result.addAll(refByList);
                }
            }
        }
        return result;
    }
    
    /** Clears all of the reference owners */
    public void clearAllReferenceOwners() {
        if (mReferencedByLists != null) {
            for (List<IMapReferenceOwner> refByList: mReferencedByLists) {
                if (refByList != null) {
                    refByList.clear();
                }
            }
        }
    }
    
    /** Remove this reference's referencing object reference owned */
    public void removeReferencedByValue(IMapReferenceOwner refOwner, String refName) {
        if (refOwner == null) {
            return;
        }
        List refByList = getReferencedByList(refOwner.getClass(), refName);
        removeReferencedByValue(refByList, refOwner);
    }
    
    /** Remove this reference's referencing object reference owned */
    private void removeReferencedByValue(List refByList, IMapReferenceOwner refOwner) {
        if (refByList == null) {
            return;
        }
        if (refByList.contains(refOwner)) {
            refByList.remove(refOwner);
        }
    }
    
    protected void removeInvalidReferencedByValues(List<IMapReferenceOwner> allRefOwners) {
        if (mReferencedByLists != null) {
            for (List<IMapReferenceOwner> referencedByList: mReferencedByLists) {
                // Copy referenced by list into a temp list to avoid ConcurrentModificationException when 
                // removing the reference below
                List<IMapReferenceOwner> referencedByList2 = new ArrayList<>();
                if (referencedByList != null) {
                    referencedByList2.addAll(referencedByList);
                }
                for (IMapReferenceOwner refOwner: referencedByList2) {
                    if (!allRefOwners.contains(refOwner)) {
                        // Each stale owner found here is unpersisted separately, so the usage
                        // counts drop once per removed owner.
                        unpersistReferenceOwner(referencedByList, refOwner);
                    }
                }
            }
        }
    }
    
    boolean addReferencedByValue(IMapReferenceOwner refOwner, String refName) {
        if (refOwner == null) {
            return false;
        }
        List refByList = getReferencedByList(refOwner.getClass(), refName);
        // Duplicates are not added. The result is true only when the owner was newly added.
        if ((refByList != null) && !refByList.contains(refOwner)) {
            refByList.add(refOwner);
            return true;
        }
        return false;
    }
    
    void internalAddReferencedByValue(IMapReferenceOwner refOwner, String refName) {
        // This uses the internal lookup, so it neither triggers the root container's repopulation
        // nor checks for duplicates. It is the path to use while the lists are being rebuilt.
        List refByList = internalGetReferencedByList(refOwner.getClass(), refName);
        refByList.add(refOwner);
    }

    public ObjectRefNode getObjectRefNode() {
        return mObjRefNode;
    }
    
    public void setObjectRefNode(ObjectRefNode objRefNode) {
        mObjRefNode = objRefNode;
    }
}
