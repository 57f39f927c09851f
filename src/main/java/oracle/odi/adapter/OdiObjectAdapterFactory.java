package oracle.odi.adapter;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.AdapterManager;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectReference;
import oracle.odi.domain.adapter.IObjectAdapterFactory;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IMapping;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiMeasure;
import oracle.odi.domain.dimension.finder.IOdiCubeFinder;
import oracle.odi.domain.dimension.finder.IOdiDimensionFinder;
import oracle.odi.domain.dimension.finder.IOdiDimensionalModelFinder;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.finder.IReusableMappingFinder;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiFilter;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.finder.IOdiColumnFinder;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.model.finder.IOdiKeyFinder;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.model.finder.IOdiPartitionFinder;
import oracle.odi.domain.model.finder.IOdiReferenceFinder;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiCKMFinder;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.domain.topology.finder.IOdiDataTypeFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiPhysicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;

/**
 * An object that lets you create object reference adapter implementations from 
 * a {@link IModelObjectReference}model object reference.
 *
 */
public class OdiObjectAdapterFactory implements IObjectAdapterFactory
{
    /** Log instance to use for this class. */
    public static Logger JAVA_LOGGER = Logger.getLogger(OdiObjectAdapterFactory.class.getName());

    /**
     * Leading qualifier marking sequences, variables, user functions and reusable mappings as
     * global rather than project-local.
     */
    private static String GLOBAL_QUALIFIER = "GLOBAL";
    
    private OdiAdapter mAdapter = null;   // the associated adapter class

    /**
     * Creates a factory for this adapter.
     * 
     * @param adapter
     *            The adapter that collaborates with this factory
     */
    public OdiObjectAdapterFactory(OdiAdapter adapter)
    {
        mAdapter = adapter;
    }

    /**
     * Creates and returns a new <code>IModelObject</code> implementation
     * for the specified reference object. This method may return
     * <code>null</code> if no suitable implementation can be found.
     * The {@link IModelObjectReference}supplied
     * <code>objReference</code> contains the qualified name and global ID
     * necessary to create one of the provided adapters.
     * 
     * @param objReference
     *            The <code>IModelObjectReference</code> specifying which
     *            object to adapt.
     * @return A <code>IModelObject</code> or <code>null</code> if
     *         none could be created.
     * @throws AdapterException
     *             Thrown if an error occurs creating the adapter.
     */
    @Override
    public IModelObject createObjectAdapter(IModelObjectReference objReference) throws AdapterException
    {
        // The reference's own interface type drives the lookup, and the reference is passed along
        // so that mapping-local objects can be resolved through its owner mapping.
        return createObjectAdapter(objReference.getDomainInterfaceType(),    // the domain interface type of the referenced object
                                   objReference,                             // reference passed in as potential impl of domain object
                                   objReference.getFCOObject(),              // the FCO's model object
                                   objReference.getFCOGlobalId(),            // fco's global id
                                   objReference.getFCOQualifiedName(),       // fco qualified name
                                   objReference.getFCOBigNumericId(),        // the FCO's numeric ID
                                   objReference.getRefObjectGlobalId(),      // the global id we store in the mapping reference object
                                   objReference.getQualifiedName(),          // the qualified name we store in the mapping reference object
                                   objReference.getRefObjectBigNumericId()); // the numeric ID we store in the mapping reference object
    }

    /**
     * Looks an object up by internal id first, then by global id. Any exception from the finder is
     * printed and swallowed, so a failed lookup looks the same as a missing object and callers
     * fall through to name-based searches. A null finder gives null.
     */
    protected IRepositoryEntity findObjectById(IFinder finder, Number internalId, String globalId)
    {
        IRepositoryEntity result = null;
        if (finder == null) 
        {
            return result;
        }

        try
        {
            if (internalId != null)
            {
                result = finder.findById(internalId);
            }
            if (result == null && globalId != null) {
                result = finder.findByGlobalId(globalId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
    
    @Override
    public IModelObject createObjectAdapter(String adapterInterfaceType, IModelObject fcoModelObject, String fcoGlobalId, String fcoQualifiedName, Number fcoInternalId, String globalId, String qualifiedName, Number internalId)
        throws AdapterException
    {
        return createObjectAdapter(adapterInterfaceType, null, fcoModelObject, fcoGlobalId, fcoQualifiedName, fcoInternalId, globalId, qualifiedName, internalId);
    }
    /**
     * Resolves a reference to a live repository or mapping object in two phases. Phase one picks a
     * finder per adapter interface type and, for second-class objects (columns, filters, map
     * attributes, expressions, components, connector points, levels, level attributes, measures),
     * locates the owning first-class object. Phase two narrows down to the requested object by id,
     * global id or the parsed qualified name. Null means nothing matched; AdapterException means
     * the qualified name lacks required qualifiers or a required parent could not be found.
     */
    public IModelObject createObjectAdapter(String adapterInterfaceType, IModelObjectReference ref, IModelObject fcoModelObject, String fcoGlobalId, String fcoQualifiedName, Number fcoInternalId, String globalId, String qualifiedName, Number internalId)
        throws AdapterException
    {
        String interfaceClassName = MapRootContainer.getShortAdapterInterfaceType(adapterInterfaceType);
        IModelObject result = null;     // the object that will be adapted
        IModelObject fcoObject = null;  // the object that will be set as the FCO of the reference being adapted
        List<AdapterManager.QualifiedNameElement> qualifiedNameElements = null;  // the elements that the qualified name parsed to.
        int qualifiedNameElementCount = -1;    // also the number of elements in the qualified name
        String[] qualifiers = null;     // the qualified name parts exept for the object name part (and not counting the repository name)
        String objectName = null;       // the last part of the parsed qualified name - the object name
        List<AdapterManager.QualifiedNameElement> fcoQualifiedNameElements = null;  // the elements that the qualified name parsed to.
        if (qualifiedName != null)
        {
            qualifiedNameElements = AdapterManager.parseQualifiedName(qualifiedName); 
            qualifiedNameElementCount = qualifiedNameElements.size();
            objectName = AdapterManager.getObjectName(qualifiedNameElements);
            if (qualifiedNameElementCount > 1) 
            {
                qualifiers = new String[qualifiedNameElementCount - 1];
                for (int i = 0; i < (qualifiedNameElementCount - 1); i++)
                {
                    qualifiers[i] = qualifiedNameElements.get(i).getElementName();
                }
            }
        }

        int fcoQualifiedNameElementCount = -1;
        String fcoObjectName = null;    // the last part of the parsed qualified name - the object name
        String[] fcoQualifiers = null;     // the qualified name parts exept for the object name part (and not counting the repository name)

        String refFcoAdapterInterfaceType = ref == null ? null : ref.getFCOAdapterInterfaceType();
        if (fcoQualifiedName != null && fcoQualifiedName.length() > 0) {
            fcoQualifiedNameElements = AdapterManager.parseQualifiedName(fcoQualifiedName); 
            fcoQualifiedNameElementCount = fcoQualifiedNameElements.size();
            fcoObjectName = AdapterManager.getObjectName(fcoQualifiedNameElements);
            if (fcoQualifiedNameElementCount > 1) 
            {
                fcoQualifiers = new String[fcoQualifiedNameElementCount - 1];
                for (int i = 0; i < (fcoQualifiedNameElementCount - 1); i++)
                {
                    fcoQualifiers[i] = fcoQualifiedNameElements.get(i).getElementName();
                }
            }
        }
        
        String parentName = null;

        // the next to last element - we use this in some cases to help find the object
        if (qualifiedNameElementCount >= 2) {
            parentName = qualifiedNameElements.get(qualifiedNameElementCount-2).getElementName();
        }        
        IFinder finder = null;     // the main finder - to use to find the object
        IFinder finder2 = null;     // the alternate finder - none of the types below sets it
        String fcoType = null;     // if this is an FCO reference object, this is who's finder to use
        Class scoTypeToFind = null;
        if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASTORE_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiDataStoreFinder) getAdapter().getEntityManager().getFinder(OdiDataStore.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.COLUMN_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiDataStoreFinder) getAdapter().getEntityManager().getFinder(OdiDataStore.class);
            scoTypeToFind = OdiColumn.class;
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.FILTER_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiDataStoreFinder) getAdapter().getEntityManager().getFinder(OdiDataStore.class);
            fcoType = ObjectAdapterBase.DATASTORE_TYPE;
            scoTypeToFind = OdiFilter.class;
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.SEQUENCE_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiSequenceFinder) getAdapter().getEntityManager().getFinder(OdiSequence.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.VARIABLE_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiVariableFinder) getAdapter().getEntityManager().getFinder(OdiVariable.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.USER_FUNCTION_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiUserFunctionFinder) getAdapter().getEntityManager().getFinder(OdiUserFunction.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATATYPE_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiDataTypeFinder) getAdapter().getEntityManager().getFinder(OdiDataType.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASTORE_RELATIONSHIP_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiReferenceFinder) getAdapter().getEntityManager().getFinder(OdiReference.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.LOGICALSCHEMA_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiLogicalSchemaFinder) getAdapter().getEntityManager().getFinder(OdiLogicalSchema.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.PHYSICALSCHEMA_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiPhysicalSchemaFinder) getAdapter().getEntityManager().getFinder(OdiPhysicalSchema.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASERVER_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiDataServerFinder) getAdapter().getEntityManager().getFinder(OdiDataServer.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.CONTEXT_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiContextFinder) getAdapter().getEntityManager().getFinder(OdiContext.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.CONTAINER_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiFolderFinder) getAdapter().getEntityManager().getFinder(OdiFolder.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.FOLDER_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiFolderFinder) getAdapter().getEntityManager().getFinder(OdiFolder.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.PROJECT_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiProjectFinder) getAdapter().getEntityManager().getFinder(OdiProject.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.TECHNO_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiTechnologyFinder) getAdapter().getEntityManager().getFinder(OdiTechnology.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.KM_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiKMFinder) getAdapter().getEntityManager().getFinder(OdiKM.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.LOCATION_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiLogicalSchemaFinder) getAdapter().getEntityManager().getFinder(OdiLogicalSchema.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.REUSABLE_MAPPING_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IReusableMappingFinder) getAdapter().getEntityManager().getFinder(ReusableMapping.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.PARTITION_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiPartitionFinder) getAdapter().getEntityManager().getFinder(OdiPartition.class);
        } 
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MAP_ATTRIBUTE_TYPE_FULLNAME, interfaceClassName))
        {
            // If the FCO is the owner mapping of the reference, use it, otherwise find the 
            // reusable mapping with the finder
            IMapping ownerMapping = ref == null ? null : ref.getOwnerMapping();
            // The owner mapping is used only when its numeric id equals the FCO id. Otherwise the
            // FCO is treated as a reusable mapping to be found in the repository.
            if (ownerMapping != null && ownerMapping.getBigNumericId().equals(fcoInternalId))
            {  // FCO and SCO are the same...
                finder = null;  // mapping is the local object reference
                fcoType = ObjectAdapterBase.MAPPING_TYPE;
            }
            else
            {
                finder = (IReusableMappingFinder) getAdapter().getEntityManager().getFinder(ReusableMapping.class);
                fcoType = ObjectAdapterBase.REUSABLE_MAPPING_TYPE;
            }
            scoTypeToFind = MapAttribute.class;
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MAP_EXPRESSION_TYPE_FULLNAME, interfaceClassName))
        {
            // If the FCO is the owner mapping of the reference, use it, otherwise find the 
            // reusable mapping with the finder
            IMapping ownerMapping = ref == null ? null : ref.getOwnerMapping();
            if (ownerMapping != null && ownerMapping.getBigNumericId().equals(fcoInternalId))
            {  // FCO and SCO are the same...
                finder = null;  // mapping is the local object reference
                fcoType = ObjectAdapterBase.MAPPING_TYPE;
            }
            else
            {
                finder = (IReusableMappingFinder) getAdapter().getEntityManager().getFinder(ReusableMapping.class);
                fcoType = ObjectAdapterBase.REUSABLE_MAPPING_TYPE;
            }
            scoTypeToFind = MapExpression.class;
        }
        else if (interfaceClassName != null && (interfaceClassName.startsWith(ObjectAdapterBase.MAP_COMPONENT_TYPE) || ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MAP_COMPONENT_TYPE_FULLNAME, interfaceClassName)))
        {
            // If the FCO is the owner mapping of the reference, use it, otherwise find the 
            // reusable mapping with the finder
            IMapping ownerMapping = ref == null ? null : ref.getOwnerMapping();
            if (ownerMapping != null && ownerMapping.getBigNumericId().equals(fcoInternalId))
            {  // FCO and SCO are the same...
                finder = null;  // mapping is the local object reference
                fcoType = ObjectAdapterBase.MAPPING_TYPE;
            }
            else
            {
                finder = (IReusableMappingFinder) getAdapter().getEntityManager().getFinder(ReusableMapping.class);
                fcoType = ObjectAdapterBase.REUSABLE_MAPPING_TYPE;
            }
            scoTypeToFind = MapComponent.class;
        }
        else if (interfaceClassName != null && (interfaceClassName.startsWith(ObjectAdapterBase.MAP_CONNECTOR_POINT_TYPE) || ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MAP_CONNECTOR_POINT_TYPE_FULLNAME, interfaceClassName)))
        {
            // If the FCO is the owner mapping of the reference, use it, otherwise find the 
            // reusable mapping with the finder
            IMapping ownerMapping = ref == null ? null : ref.getOwnerMapping();
            if (ownerMapping != null && ownerMapping.getBigNumericId().equals(fcoInternalId))
            {  // FCO and SCO are the same...
                finder = null;  // mapping is the local object reference
                fcoType = ObjectAdapterBase.MAPPING_TYPE;
            }
            else
            {
                finder = (IReusableMappingFinder) getAdapter().getEntityManager().getFinder(ReusableMapping.class);
                fcoType = ObjectAdapterBase.REUSABLE_MAPPING_TYPE;
            }
            scoTypeToFind = MapConnectorPoint.class;
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.KEY_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiKeyFinder) getAdapter().getEntityManager().getFinder(OdiKey.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DIMENSION_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiDimensionFinder)getAdapter().getEntityManager().getFinder(OdiDimension.class);
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.LEVEL_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiDimensionFinder)getAdapter().getEntityManager().getFinder(OdiDimension.class);
            fcoType = ObjectAdapterBase.DIMENSION_TYPE;
            scoTypeToFind = OdiLevel.class;
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.LEVEL_ATTRIBUTE_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiDimensionFinder)getAdapter().getEntityManager().getFinder(OdiDimension.class);
            fcoType = ObjectAdapterBase.DIMENSION_TYPE;
            scoTypeToFind = OdiLevelAttribute.class;
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.CUBE_TYPE_FULLNAME, interfaceClassName))
        {
            finder = (IOdiCubeFinder)getAdapter().getEntityManager().getFinder(OdiCube.class);
        }      
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MEASURE_TYPE_FULLNAME, interfaceClassName))
            {
            finder = (IOdiCubeFinder)getAdapter().getEntityManager().getFinder(OdiCube.class);
            fcoType = ObjectAdapterBase.CUBE_TYPE;
            scoTypeToFind = OdiMeasure.class;
            }
        
        // A supplied FCO model object is taken as the starting point only when a second-class type
        // was requested. For first-class types the FCO object is ignored and the lookup below runs
        // against the object's own ids.
        if (scoTypeToFind != null && fcoModelObject != null)  // if there is a SCO type and FCO object, treat the FCO object as the result
        {
            result = fcoModelObject;
        }
        
        // A reference whose FCO type is the mapping can only be resolved through the owner mapping
        // branch, where fcoType is MAPPING_TYPE. Any other combination would search the repository
        // for an object that exists only inside the local mapping, so it fails early instead of
        // returning a wrong match.
        if (refFcoAdapterInterfaceType != null && refFcoAdapterInterfaceType.equals(ObjectAdapterBase.MAPPING_TYPE) && 
                (fcoType == null || !fcoType.equals(ObjectAdapterBase.MAPPING_TYPE)))
        {
            // Can't find objects that are mappings if the reference object is not the local FCO mapping.
            throw new AdapterException("The reference has a FCO adapter interface type of IMapping, but it is not a reference to a local mapping object.");
        }

        // ref is not null here, because fcoType becomes MAPPING_TYPE only in branches that have
        // already read ref.getOwnerMapping() as non-null.
        if (fcoType != null && fcoType.equals(ObjectAdapterBase.MAPPING_TYPE))
        {
            // The FCO is the owner mapping of the reference
            result = ref.getOwnerMapping();
        }

        // if there is a SCO type - and we haven't found it yet, and it's specified in the reference object as the FCO, it is
        // a transient mapping object (e.g. a mapping reference to a map attribute one one of the mapping's targets) - get it from the
        // MapRootContainer's list of referenceObjects
        if (scoTypeToFind != null && result == null && ref != null && fcoInternalId != null)
        {
            MapRootContainer rootMap = (MapRootContainer)ref.getOwnerMapping();
            if (rootMap != null)
            {
                MapReference fcoRef = rootMap.findReference(((MapReference)ref).getFCOAdapterInterfaceType(), fcoInternalId.intValue());
                if (fcoRef != null)
                {
                    result = fcoRef.getReferencedObject();
                }
            }
        }
        
        if (result == null && finder != null) 
        {
            // The searched object is not the FCO or we haven't already found it - either way, see if we can get it
            result = (IModelObject)findObjectById(finder, scoTypeToFind == null ? internalId : fcoInternalId, 
                                        scoTypeToFind == null ? globalId : fcoGlobalId);
        
            // if result is found and there is no SCO to look up, we're done
            if (result != null && scoTypeToFind == null) return result;
        }
        
        if (result == null && finder2 != null) 
        {
            result = (IModelObject)findObjectById(finder2, scoTypeToFind == null ? internalId : fcoInternalId, 
                                        scoTypeToFind == null ? globalId : fcoGlobalId);
        
            if (result != null && scoTypeToFind == null) return result; // result found - done, otherwise continue on
        }
        
        // This is a last resort for second-class types: the owner is resolved by its qualified
        // name alone through a recursive call, with fcoType as the interface type. The recursion
        // passes no reference and no ids, so it lands in a first-class branch and cannot recurse
        // again.
        if (result == null && scoTypeToFind != null && fcoType != null && fcoQualifiedName != null && fcoQualifiedName.length() > 0)
        {
            // we have not found the object, we have a sco type to find, with the FCO type
            // get the FCO by its qualified name with a recursive call
            result = createObjectAdapter(fcoType, null, null, null, null, null, null, fcoQualifiedName, null);
        }
        
        // fcoObject is captured here, before result is narrowed to the child object below, so it
        // can be stored back on the reference at the end.
        if (result != null && scoTypeToFind != null) fcoObject = result;  // the result so far is the FCO of the SCO to find

        if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASTORE_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiDataStoreFinder dsFinder = (IOdiDataStoreFinder)finder;
            // The datastore is looked up again with the object's own ids, even though phase one
            // may already have run the same finder. Looking up by name and parent is the last step
            // because the same name can exist in several models.
            OdiDataStore dataStore = (OdiDataStore) findObjectById(finder, internalId, globalId);
            if (dataStore == null && objectName != null)
            {
                // Looking by name might return more than one match - but this is done as a last resort
                dataStore = dsFinder.findByName(objectName, parentName);
            }
            
            if (dataStore != null) {
                result = (IModelObject)dataStore;
            } 
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.COLUMN_TYPE_FULLNAME, interfaceClassName))
        {
            // If the FCO is a datastore, get the columns from it, otherwise find the column by id,
            // or find the datastore by the FCO name and the column in it
            OdiDataStore ds = (OdiDataStore) result;
            if (ds != null) 
            {
                Collection<OdiColumn> cols =  ds.getColumns();
                
                for (OdiColumn col :  cols)
                {
                    if ((internalId != null && col.getInternalId().equals(internalId)) ||
                        (globalId != null && col.getGlobalId().equals(globalId)) ||
                        (objectName != null && col.getName().equals(objectName))  )
                    {
                        return col;
                    }
                    
                }
                
                // no column of the datastore matches
                return null;
            }
            else
            {
                result = null;
                IOdiColumnFinder colFinder = (IOdiColumnFinder) getAdapter().getEntityManager().getFinder(OdiColumn.class);
                OdiColumn column = (OdiColumn) findObjectById(colFinder, internalId, globalId);

                // if the column is found, that's the equivalent
                if (column != null) return column;

                // Finding the datastore by name needs exactly one FCO qualifier, the model code,
                // as in "MODEL.DATASTORE".
                if (fcoQualifiers == null || fcoQualifiers.length != 1) {
                    throw new AdapterException ("Need FCO model qualifier to find ODI column: " + fcoQualifiedName);
                }
                
                // find the datastore from the FCO
                if (ds == null) {
                    IOdiDataStoreFinder dsFinder = (IOdiDataStoreFinder) getAdapter().getEntityManager().getFinder(OdiDataStore.class);
                    // Find results in datastores matching the name - in different models possibly
                    ds = dsFinder.findByName(fcoObjectName, fcoQualifiers[0]);

                }
                
                if (ds == null) 
                {
                    throw new AdapterException ("Cannot find ODI datastore when attempting to find column: " + qualifiedName);
                }
                else 
                    if (ds.isShortcut())
                    {
                        ds = ds.getRealObject();
                    }
                
                if (ds == null) 
                {
                    throw new AdapterException ("Cannot find ODI datastore when attempting to find column: " + 
                                                (fcoQualifiedName == null ? "" : "(FCO: " + fcoQualifiedName + ")") + qualifiedName);
                }

                // browse columns and find again the column we are looking for
                column = colFinder.findByName(objectName, ds.getDataStoreId());
                if (column != null) result = column;
                
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.FILTER_TYPE_FULLNAME, interfaceClassName))
        {
            // If the FCO is a datastore, get the filters from it, otherwise find the datastore 
            // by the FCO name and get the filters from that
            OdiDataStore ds = (OdiDataStore) result;
            result = null;

            if (fcoQualifiers == null || fcoQualifiers.length != 1) {
                throw new AdapterException ("Need FCO model qualifier to find ODI filter: " + fcoQualifiedName);
            }
                
            // find the datastore from the FCO
            if (ds == null) {
                IOdiDataStoreFinder dsFinder = (IOdiDataStoreFinder) getAdapter().getEntityManager().getFinder(OdiDataStore.class);
                // Find results in datastores matching the name - in different models possibly
                ds = dsFinder.findByName(fcoObjectName, fcoQualifiers[0]);
            }

            if (ds == null) 
            {
                throw new AdapterException ("Cannot find ODI datastore when attempting to find filter: " + qualifiedName);
            }
            else 
                if (ds.isShortcut())
                {
                    ds = ds.getRealObject();
                }

            if (ds == null) 
            {
                throw new AdapterException ("Cannot find ODI datastore when attempting to find filter: " + 
                                            (fcoQualifiedName == null ? "" : "(FCO: " + fcoQualifiedName + ")") + qualifiedName);
            }

            // browse filters and find again the filter we are looking for
            Collection<OdiFilter> filters =  ds.getFilters();

            // The first filter that matches on global id, qualified name or internal id wins,
            // checked in that order for each filter. Each comparison is made on the filter's own
            // value, so a filter with a null id would throw.
            for (OdiFilter filter : filters)
            {
                if (filter.getGlobalId().equals(globalId)) {
                    result = filter;
                    break;
                }
                else if (filter.getQualifiedName().equals(qualifiedName)) {
                    result =  filter;
                    break;
                } 
                else if (filter.getInternalId().equals(internalId)) {
                    result =  filter;
                    break;
                }
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.SEQUENCE_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiSequenceFinder seqFinder = (IOdiSequenceFinder)finder;
            OdiSequence seq = null; // will have the found sequence
            
            // With no qualifiers, or a first qualifier of GLOBAL, only global sequences are
            // searched. Otherwise the first qualifier is taken as the project code.
            if (qualifiers == null || qualifiers.length == 0) {
                // either it's global, or the model info we have is NOT trusted
                seq = seqFinder.findGlobalByName(objectName);
            } else {
                if (qualifiers[0].equals(GLOBAL_QUALIFIER)) {
                    // local part with GLOBAL qualifier is global 
                    seq = seqFinder.findGlobalByName(objectName);
                } else {
                    // look for local sequences, first qualifier is project code
                    seq = seqFinder.findByName(objectName, qualifiers[0]);
                }
            }
            if (seq != null) 
            {
                result = (IModelObject)seq;
            } 
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.VARIABLE_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiVariableFinder varFinder = (IOdiVariableFinder)finder;
            OdiVariable var = null; // will have the found variable
            
            // This follows the same rules as sequences: GLOBAL or no qualifiers means a global
            // variable, otherwise the first qualifier is the project code.
            if (qualifiers == null || qualifiers.length == 0) {
                // either it's global, or the model info we have is NOT trusted
                var = varFinder.findGlobalByName(objectName);
            } else {
                if (qualifiers[0].equals(GLOBAL_QUALIFIER)) {
                    // local part with GLOBAL qualifier is global 
                    var = varFinder.findGlobalByName(objectName);
                } else {
                    // look for local variables, first qualifier is project code
                    var = varFinder.findByName(objectName, qualifiers[0]);
                }
            }
            
            if (var != null) 
            {
                result = (IModelObject)var;
            } 
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.USER_FUNCTION_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiUserFunctionFinder udfFinder = (IOdiUserFunctionFinder)finder;
            // The result of this first call is discarded; the global list is fetched again below.
            udfFinder.findAllGlobals();
            OdiUserFunction resultUdf = null; // will have the found udf
            
            // With no qualifiers, nothing is searched and result keeps whatever phase one set.
            if (qualifiers != null)
            {
                if (qualifiers[0].equals(GLOBAL_QUALIFIER)) {
                    // local part with GLOBAL qualifier is global 
                    // qualifier 0 is GLOBAL, qualifier 1(if it's there) is group
                    String groupName = null;
                    if (qualifiers.length  > 1) groupName = qualifiers[1];
                    
                    Collection<OdiUserFunction> globalUdfs2 = udfFinder.findAllGlobals();
                    for (OdiUserFunction udf : globalUdfs2)
                    {
                        // globals without a group name is a group name of null
                        if ((groupName != null || (udf.getGroupName() != null && udf.getGroupName().length() != 0)) && !Objects.equals(groupName, udf.getGroupName())) continue;

                        if (objectName.equals(udf.getName())) {
                            resultUdf = udf;
                            break;
                        }
                    }
                } else {
                    // look for local user functions, first qualifier is project code, second - group
                    String groupName = null;
                    String projName = "";
                    if (qualifiers.length >= 2) {
                        projName = qualifiers[0];
                        groupName = qualifiers[1];
                    }
                    
                    if (projName.length()  > 0) {
                        Collection<OdiUserFunction> globalUdfs3 = udfFinder.findByProject(projName);
                        for (OdiUserFunction udf : globalUdfs3)
                        {
                            // groupName is never null here because two qualifiers are guaranteed,
                            // so equals is applied directly.
                            if ((groupName != null || (udf.getGroupName() != null && udf.getGroupName().length() != 0)) && !groupName.equals(udf.getGroupName())) continue;
    
                            if (objectName.equals(udf.getName())) {
                                resultUdf = udf;
                                break;
                            }
                        }
                    }
                }
            }
            
            if (resultUdf != null) 
            {
                result = (IModelObject)resultUdf;
            } 
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATATYPE_TYPE_FULLNAME, interfaceClassName))
        {
            // A data type is named as "TECHNOLOGY.TYPE", and the single qualifier is the
            // technology code.
            if (qualifiers == null || qualifiers.length != 1) {
                throw new AdapterException ("Need technology qualifier to find ODI data typen: " + qualifiedName);
            }
            IOdiDataTypeFinder dtFinder = (IOdiDataTypeFinder)finder;
            
            OdiDataType dataType = dtFinder.findByTechnology(qualifiers[0], objectName);
            if (dataType != null) 
            {
                result = (IModelObject)dataType;
            } 
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASTORE_RELATIONSHIP_TYPE_FULLNAME, interfaceClassName))
        {
            // A reference is named as "MODEL.DATASTORE.REFNAME". The datastore is resolved by name
            // within the model before the reference is looked up by datastore id.
            if (qualifiers == null || qualifiers.length != 2) {
                throw new AdapterException ("Need model and datastore qualifier to find ODI reference: " + qualifiedName);
            }
            IOdiModelFinder modelFinder = (IOdiModelFinder) getAdapter().getEntityManager().getFinder(OdiModel.class);
            OdiModel model = modelFinder.findByCode(qualifiers[0]);
            if (model == null) 
            {
                throw new AdapterException ("Cannot find ODI model when attempting to find reference: " + qualifiedName);
            }
            IOdiDataStoreFinder dsFinder = (IOdiDataStoreFinder) getAdapter().getEntityManager().getFinder(OdiDataStore.class);
            OdiDataStore ds = dsFinder.findByName(qualifiers[1], model.getCode());
            
            if (ds == null) {
                throw new AdapterException ("ODI adapter cannot find datastore "+qualifiers[1]+" when attempting to find the ODI reference "+objectName);
            }
            IOdiReferenceFinder refFinder = (IOdiReferenceFinder)finder;
            
            // A missing datastore has already been reported as an AdapterException above.
            OdiReference odiRef = refFinder.findByName(objectName, ds.getDataStoreId());
            if (odiRef != null) 
            {
                // A relationship is returned wrapped in a datastore relationship adapter, not as
                // the raw OdiReference.
                result = new OdiDataStoreAdapter.OdiDataStoreRelationshipAdapter(odiRef);
            } 
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.LOGICALSCHEMA_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiLogicalSchemaFinder lsFinder =  (IOdiLogicalSchemaFinder) finder;
            OdiLogicalSchema odiLogSchema = lsFinder.findByName(objectName);
            if (odiLogSchema != null) 
            {
                result = (IModelObject)odiLogSchema;
            } 
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.PHYSICALSCHEMA_TYPE_FULLNAME, interfaceClassName))
        {
            if (qualifiers == null || qualifiers.length != 1) {
                throw new AdapterException ("Need data server qualifier to find ODI physical schema: " + qualifiedName);
            }
            IOdiDataServerFinder dsFinder = (IOdiDataServerFinder) getAdapter().getEntityManager().getFinder(OdiDataServer.class);
            OdiDataServer server = dsFinder.findByName(qualifiers[0]);
            if (server == null) 
            {
                throw new AdapterException ("Cannot find ODI data server when attempting to find physical schema: " + qualifiedName);
            }

            // server cannot be null here; a null server already threw above.
            if (server != null) {
                Collection<OdiPhysicalSchema> schemas = server.getPhysicalSchemas();
                for (OdiPhysicalSchema schema : schemas)
                {
                    if (schema.getName().equals(objectName)) 
                    {
                        // The first physical schema whose name matches is returned, wrapped in a
                        // physical schema adapter.
                        result = new OdiLocationAdapter.OdiPhysicalSchemaAdapter(schema);
                        break;
                    }
                }
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASERVER_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiDataServerFinder dsFinder = (IOdiDataServerFinder) finder;
            OdiDataServer server = dsFinder.findByName(objectName);
            if (server != null) 
            {
                result = (IModelObject)server;
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.CONTEXT_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiContextFinder ctxFinder = (IOdiContextFinder) finder;
            OdiContext odiContext = ctxFinder.findByCode(objectName);
            if (odiContext != null) 
            {
                // Contexts are looked up by code and returned wrapped in a context adapter.
                result = (IModelObject) new OdiLocationAdapter.OdiContextAdapter(odiContext);
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.CONTAINER_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiFolderFinder folFinder = (IOdiFolderFinder)finder;
            // For containers the object name holds a numeric folder id. Integer.decode also
            // accepts hex and octal forms, and non-numeric text throws NumberFormatException.
            OdiFolder odiFolder = (OdiFolder) folFinder.findById(Integer.decode(objectName));
            if (odiFolder != null) 
            {
                return (IModelObject) odiFolder;
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.FOLDER_TYPE_FULLNAME, interfaceClassName))
        {
            // A folder is named as "PROJECTCODE.FOLDER". A missing project returns null instead of
            // throwing.
            if (qualifiers == null || qualifiers.length != 1) {
                throw new AdapterException ("Need project qualifier to find ODI folder: " + qualifiedName);
            }
            IOdiProjectFinder projFinder = (IOdiProjectFinder) getAdapter().getEntityManager().getFinder(OdiProject.class);
            OdiProject proj = projFinder.findByCode(qualifiers[0]);
            if (proj == null) 
            {
                return null;
            }

            Collection<OdiFolder> odiFolders = proj.getFolders();
            for(OdiFolder folder : odiFolders)
            {
                if (objectName.equals(folder.getName())) {
                    return (IModelObject) folder;
                }
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.PROJECT_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiProjectFinder projFinder = (IOdiProjectFinder) finder;
            // project codes are looked up in upper case
            OdiProject odiProject = projFinder.findByCode(objectName.toUpperCase());
            if (odiProject != null) 
            {
                return (IModelObject) odiProject;
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.REUSABLE_MAPPING_TYPE_FULLNAME, interfaceClassName))
        {
            IReusableMappingFinder rmFinder = (IReusableMappingFinder)finder;
            
            // If we have a GLOBAL qualifier - then look for a global RMs
            if ((qualifiers == null || (qualifiers.length == 1 && qualifiers[0].equals(GLOBAL_QUALIFIER))) && objectName != null)
            {
                return (IModelObject)rmFinder.findGlobalByName(objectName);
            }
            // otherwise the first qualifier is a project code - get the local mapping
            else if ((qualifiers != null && qualifiers.length >= 1))
            {
                IOdiProjectFinder projFinder = (IOdiProjectFinder) getAdapter().getEntityManager().getFinder(OdiProject.class);
                OdiProject proj = projFinder.findByCode(qualifiers[0]);

                if (proj == null) 
                {
                    return null; // can't find the reusable mapping since can't find the parent project
                }
                
                // the second qualifier is a folder in the project - get the mapping from there
                if (qualifiers.length >= 2) 
                {
                    //  folder in project 
                    IOdiFolderFinder folderFinder = (IOdiFolderFinder)getAdapter().getEntityManager().getFinder(OdiFolder.class);
                    Collection <OdiFolder> folders = folderFinder.findByName(qualifiers[1], 
                            proj.getCode());
                    if (folders == null || folders.size() == 0) 
                    {
                        return null;
                    }
                    else 
                    {
                        OdiFolder folder = (folders.iterator().next());
                        if (folder == null) 
                        {
                            return null;
                        }
                            
                        return folder.findReusableMapping(objectName);
                    }
                }
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.TECHNO_TYPE_FULLNAME, interfaceClassName))
        {
            IOdiTechnologyFinder techFinder = (IOdiTechnologyFinder) finder;
            // Technology codes are looked up in upper case.
            OdiTechnology odiTechno = techFinder.findByCode(objectName.toUpperCase());
            if (odiTechno != null) 
            {
                return (IModelObject) odiTechno;
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.KM_TYPE_FULLNAME, interfaceClassName))
        {
            IKnowledgeModule kmResult = null;
            // Without a parent qualifier, only KMs reachable through the global object helper are
            // considered. With a parent, IKM, LKM and CKM finders are tried in that order, and the
            // first match of the first kind found wins.
            if (parentName == null) {
                // Try looking up an existing KM, but one that lives in GLOBAL or a system project
                kmResult = getAdapter().getGlobalObjectHelper().findKM(null, objectName);
            } else {
                // first look for an IKM with that name under the parent
                IOdiKMFinder ikmFinder = (IOdiKMFinder) getAdapter().getEntityManager().getFinder(OdiIKM.class);
                Collection ikms = ikmFinder.findByName(objectName, parentName);
                if (ikms.size() > 0) {
                    kmResult = (IKnowledgeModule)ikms.iterator().next();
                }
                
                // now the LKM
                if (kmResult == null) {
                    IOdiKMFinder lkmFinder = (IOdiKMFinder) getAdapter().getEntityManager().getFinder(OdiLKM.class);
                    Collection lkms = lkmFinder.findByName(objectName, parentName);
                    if (lkms.size() > 0) {
                        kmResult = (IKnowledgeModule)lkms.iterator().next();
                    }
                }

                // now the CKM
                if (kmResult == null) {
                    IOdiCKMFinder ckmFinder = (IOdiCKMFinder) getAdapter().getEntityManager().getFinder(OdiCKM.class);
                    Collection ckms = ckmFinder.findByName(objectName, parentName);
                    if (ckms.size() > 0) {
                        kmResult = (IKnowledgeModule)ckms.iterator().next();
                    }
                }
            }
            
            if (kmResult != null) 
            {
                return kmResult;
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.LOCATION_TYPE_FULLNAME, interfaceClassName))
        {
            // these will be stored as a location string - logical schema name and local context name
            String[] names = objectName.split(":");
            
            if (names != null  && names.length >= 2) {
                IOdiLogicalSchemaFinder lsFinder =  (IOdiLogicalSchemaFinder) getAdapter().getEntityManager().getFinder(OdiLogicalSchema.class);
                OdiLogicalSchema odiLogSchema = lsFinder.findByName(names[0]);
                if (odiLogSchema != null) 
                {
                    IOdiContextFinder contextFinder =  (IOdiContextFinder) getAdapter().getEntityManager().getFinder(OdiContext.class);
                    OdiContext odiContext = contextFinder.findByCode(names[1]);
                    if (odiContext != null) {
                        result = (IModelObject)new OdiLocationAdapter(odiLogSchema, odiContext);
                    }
                }
            } else {
                throw new AdapterException("ODI Object adapter: Incorrectly stored ILocation reference: "+objectName);
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.PARTITION_TYPE_FULLNAME, interfaceClassName))
        {
            // A partition is named as "MODEL.DATASTORE.PARTITION". As with references, a missing
            // datastore is reported as an AdapterException.
            if (qualifiers == null || qualifiers.length != 2) 
            {
                throw new AdapterException ("Need model and datastore qualifier to find ODI partition: " + qualifiedName);
            }
            IOdiModelFinder modelFinder = (IOdiModelFinder) getAdapter().getEntityManager().getFinder(OdiModel.class);
            OdiModel model = modelFinder.findByCode(qualifiers[0]);
            if (model == null) 
            {
                throw new AdapterException ("Cannot find ODI model when attempting to find partition: " + qualifiedName);
            }
            IOdiDataStoreFinder dsFinder = (IOdiDataStoreFinder) getAdapter().getEntityManager().getFinder(OdiDataStore.class);
            OdiDataStore ds = dsFinder.findByName(qualifiers[1], model.getCode());
            if (ds == null) {
                throw new AdapterException ("ODI adapter cannot find datastore "+qualifiers[1]+" when attempting to find the ODI partition "+objectName);
            }
            IOdiPartitionFinder parFinder = (IOdiPartitionFinder)finder;
            result = parFinder.findByName(objectName, ds.getDataStoreId());
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MAP_ATTRIBUTE_TYPE_FULLNAME, interfaceClassName))
        {
            // result is the owning mapping from phase one. It is unwrapped from a shortcut, then
            // searched by internal id, global id and finally by qualified name. If there is no
            // owner, result stays null.
            if (result != null)
            {
                MapRootContainer parentMapping = (MapRootContainer) result;
                // In case a reusable mapping is shortcutted
                parentMapping = parentMapping.getRealObject();
                result = null;
                try {
                    result = parentMapping.findAttributeByInternalId(internalId);
                    if (result == null) result = parentMapping.findAttributeByGlobalId(globalId);
                } catch (MappingException ex) {
                    throw new AdapterException("Cannot find map attribute with global id: " + globalId + ", parent mapping:" + parentMapping.toString());
                }
    
                if (result == null) 
                {
                   try 
                   {
                     result = parentMapping.findAttributeByName(qualifiedName);
                   } catch (MappingException ex) {
                       throw new AdapterException("Cannot find map attribute with qualified name: " + qualifiedName + ", parent mapping:" + parentMapping.toString());
                   }
                }
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MAP_EXPRESSION_TYPE_FULLNAME, interfaceClassName))
        {
            if (result != null)
            {
                MapRootContainer parentMapping = (MapRootContainer) result;
                // In case a reusable mapping is shortcutted
                parentMapping = parentMapping.getRealObject();
                result = null;
                try {
                    // Expressions have no internal-id lookup: only the global id is tried before
                    // the qualified name.
                    result = parentMapping.findExpressionByGlobalId(globalId);
                } catch (MappingException ex) {
                    throw new AdapterException("Cannot find map expression with global id: " + globalId + ", parent mapping:" + parentMapping.toString());
                }
    
                if (result == null) 
                {
                   try 
                   {
                     result = parentMapping.findExpressionByQualifiedName(qualifiedName);
                   } catch (MappingException ex) {
                       throw new AdapterException("Cannot find map expression with qualified name: " + qualifiedName + ", parent mapping:" + parentMapping.toString());
                   }
                }
            }
        }
        else if (interfaceClassName != null && (interfaceClassName.startsWith(ObjectAdapterBase.MAP_COMPONENT_TYPE) || ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MAP_COMPONENT_TYPE_FULLNAME, interfaceClassName)))
        {
            if (result != null)
            {
                MapRootContainer parentMapping = (MapRootContainer) result;
                // In case a reusable mapping is shortcutted
                parentMapping = parentMapping.getRealObject();
                result = null;
                try {
                    result = parentMapping.findComponentByInternalId(internalId);
                    if (result == null) result = parentMapping.findComponentByGlobalId(globalId);
                } catch (MappingException ex) {
                    throw new AdapterException("Cannot find component with global id: " + globalId + ", parent mapping:" + parentMapping.toString());
                }
    
                if (result == null) 
                {
                   try 
                   {
                     result = parentMapping.findComponentByName(qualifiedName);
                   } catch (MappingException ex) {
                       throw new AdapterException("Cannot find component with qualified name: " + qualifiedName + ", parent mapping:" + parentMapping.toString());
                   }
                }
            }
        }
        else if (interfaceClassName != null && (interfaceClassName.startsWith(ObjectAdapterBase.MAP_CONNECTOR_POINT_TYPE) || 
                                               ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MAP_CONNECTOR_POINT_TYPE_FULLNAME, interfaceClassName)))
        {
            if (result != null)
            {
                MapRootContainer parentMapping = (MapRootContainer) result;
                // In case a reusable mapping is shortcutted
                parentMapping = parentMapping.getRealObject();
                result = null;
                try {
                    result = parentMapping.findConnectorPointByInternalId(internalId);
                    if (result == null) result = parentMapping.findConnectorPointByGlobalId(globalId);
                    // A fallback for connector points named "Component:Attribute:<type>". The
                    // first element names the component, and the output connector point is
                    // searched under it. For a composite component, the search descends into the
                    // child whose name equals that first element, and the second element becomes
                    // the point's name when there are more than two elements.
                    if (result == null) {
                        
                        // If we can't find the CP, let's look under the connected component to see if the CP is a direct
                        // attribute to it.
                        // The qualified name would be ComponentName:AttributeName:<CP_type>
                        
                        if (qualifiedNameElements.size() >= 2)
                        {
                            String compName = qualifiedNameElements.get(0).getElementString();
                            IMapComponent comp = parentMapping.findComponentByName(compName);
                            if (comp != null)
                            {
                                String name = qualifiedNameElements.get(0).getElementString();
                                // if it's a composite component - it could have components under it so CP is for that component
                                // is: CompositeComponent:Component:Attribute
                                if (comp.isCompositeComponent())
                                {
                                    IMapComponent comp2 = comp.findComponent(name);
                                    if (comp2 != null) {
                                        comp = comp2;
                                        // if there's an additional element let's use it as 'name' now in the hopes of finding
                                        // an attribute with that name
                                        if (qualifiedNameElements.size() > 2) name = qualifiedNameElements.get(1).getElementString(); 
                                    }
                                }
                                MapConnectorPoint cp = comp.findConnectorPoint(name, MapConnectorPoint.Direction.OUTPUT); 
                                if (cp != null) result = cp;
                            }
                            
                        }
                    }
                } catch (MappingException ex) {
                    throw new AdapterException("Cannot find connector point with global id: " + globalId);
                }
    
                if (result == null) 
                {
                   try 
                   {
                     result = parentMapping.findConnectorPointByName(qualifiedName);
                   } catch (MappingException ex) {
                       throw new AdapterException("Cannot find connector point with qualified name: " + qualifiedName);
                   }
                }
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.KEY_TYPE_FULLNAME, interfaceClassName))
        {
            // A key is named as "MODEL.DATASTORE.KEY". As with references and partitions, a missing
            // datastore is reported as an AdapterException.
            if (qualifiers == null || qualifiers.length != 2) 
            {
                throw new AdapterException ("Need model and datastore qualifier to find ODI key: " + qualifiedName);
            }
            IOdiModelFinder modelFinder = (IOdiModelFinder) getAdapter().getEntityManager().getFinder(OdiModel.class);
            OdiModel model = modelFinder.findByCode(qualifiers[0]);
            if (model == null) 
            {
                throw new AdapterException ("Cannot find ODI model when attempting to find ODI key: " + qualifiedName);
            }
            IOdiDataStoreFinder dsFinder = (IOdiDataStoreFinder) getAdapter().getEntityManager().getFinder(OdiDataStore.class);
            OdiDataStore ds = dsFinder.findByName(qualifiers[1], model.getCode());
            if (ds == null) {
                throw new AdapterException ("ODI adapter cannot find datastore "+qualifiers[1]+" when attempting to find the ODI key "+objectName);
            }
            IOdiKeyFinder keyFinder = (IOdiKeyFinder)finder;
            result = keyFinder.findByName(objectName, ds.getDataStoreId());
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DIMENSION_TYPE_FULLNAME, interfaceClassName))
        {
            // A dimension is named as "DIMMODEL.DIMENSION". The dimensional model is looked up by
            // code and the dimension by name within it.
            if (qualifiers == null || qualifiers.length != 1) 
            {
                throw new AdapterException("Need dimensional model qualifier to find ODI dimension: " + qualifiedName);
            }
            IOdiDimensionalModelFinder dimModelFinder = (IOdiDimensionalModelFinder)getAdapter().getEntityManager().getFinder(OdiDimensionalModel.class);
            OdiDimensionalModel dimModel = dimModelFinder.findByCode(qualifiers[0]);
            if (dimModel == null) 
            {
                throw new AdapterException("Cannot find ODI dimensional model when attempting to find ODI dimension: " + qualifiedName);
            }
            IOdiDimensionFinder dimFinder = (IOdiDimensionFinder)getAdapter().getEntityManager().getFinder(OdiDimension.class);
            OdiDimension dim = dimFinder.findByName(objectName, dimModel.getModelCode());
            result = dim;
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.LEVEL_TYPE_FULLNAME, interfaceClassName))
        {
            if (result != null)
            {
                OdiDimension dim = (OdiDimension)result;
                result = null; 
                if (result == null) 
                {
                    try 
                    {
                        result = dim.findLevel(objectName);
                    } 
                    catch (Exception ex) 
                    {
                        throw new AdapterException("Cannot find level with qualified name: " + qualifiedName + ", dimension: " + dim.getName());
                    }
                }
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.LEVEL_ATTRIBUTE_TYPE_FULLNAME, interfaceClassName))
        {
            if (result != null)
            {
                OdiDimension dim = (OdiDimension)result;
                result = null; 
                if (result == null) 
                {
                    try 
                    {
                        // A level attribute is named with the level as its third qualifier, as in
                        // "A.B.LEVEL.ATTR", so at least three qualifiers are assumed. Fewer
                        // qualifiers throw inside the try, and the error is reported as a missing
                        // level.
                        OdiLevel level=dim.findLevel(qualifiers[2]);
                        if (level != null) result = level.findLevelAttribute(objectName);
                    } 
                    catch (Exception ex) 
                    {
                        throw new AdapterException("Cannot find level with qualified name: " + qualifiedName + ", dimension: " + dim.getName());
                    }
                }
            }
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.CUBE_TYPE_FULLNAME, interfaceClassName))
        {
            // qualifiers is read without a null check here, unlike the dimension branch.
            if (qualifiers.length != 1) 
            {
                throw new AdapterException("Need dimensional model qualifier to find ODI cube: " + qualifiedName);
            }
            IOdiDimensionalModelFinder dimModelFinder = (IOdiDimensionalModelFinder)getAdapter().getEntityManager().getFinder(OdiDimensionalModel.class);
            OdiDimensionalModel dimModel = dimModelFinder.findByCode(qualifiers[0]);
            if (dimModel == null) 
            {
                throw new AdapterException("Cannot find ODI dimensional model when attempting to find ODI cube: " + qualifiedName);
            }
            IOdiCubeFinder cubeFinder = (IOdiCubeFinder)getAdapter().getEntityManager().getFinder(OdiCube.class);
            result = cubeFinder.findByName(objectName, dimModel.getModelCode());
        }
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MEASURE_TYPE_FULLNAME, interfaceClassName))
            {
            if (result != null)
                {
                OdiCube cube = (OdiCube)result;
                result = null;  
                
                if (result == null) 
                    {
                    try 
                        {
                        result = cube.findMeasure(objectName);
                        } 
                    catch (Exception ex) 
                        {
                        throw new AdapterException("Cannot find measure with qualified name: " + qualifiedName + ", cube: " + cube.getName());
                        }
                    }
                }
            }
        
        // For any found object, the FCO resolved along the way is stored back on the reference. A
        // mapping object whose root container is not the reference's owner mapping is marked
        // transient, so that mapping is treated as borrowed rather than owned. Early returns above
        // skip this step.
        if (result != null) 
        {
           if (fcoObject != null && ref != null) 
           {
             ref.setFCOObject(fcoObject);
           }

           if (result instanceof IMappingObject) {
                // Set the mapping object's root container parent as a "transient" mapping if the mapping is not a root of the reference...
                IMappingObject mappingObj = (IMappingObject)result;
                MapRootContainer rootMapping = mappingObj.getRootContainer();
                if (rootMapping != null) {
                    IMapping ownerMapping = ref == null ? null : ref.getOwnerMapping();
                    if (ownerMapping == null || !rootMapping.equals(ownerMapping)) {
                        rootMapping.setIsTransientMapping(true);
                    }
                }
           }
        } 
        return result;

    }

    // Creates a collection of objects, if found in the repository. This is used for sequences, and variables
    @Override
    public Collection<? extends IModelObject> createObjectAdapters(String adapterInterfaceType, String projectCode, String[] names)
    {
        Collection<? extends IModelObject> result = null;
           
        if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.SEQUENCE_TYPE_FULLNAME, adapterInterfaceType))
        {
            IOdiSequenceFinder seqFinder = (IOdiSequenceFinder)getAdapter().getEntityManager().getFinder(OdiSequence.class);
            result =  seqFinder.findByNames(names, projectCode);
        } 
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.VARIABLE_TYPE_FULLNAME, adapterInterfaceType))
        {
            IOdiVariableFinder varFinder = (IOdiVariableFinder)getAdapter().getEntityManager().getFinder(OdiVariable.class);
            result =  varFinder.findByNames(names,projectCode);
        }         
    
        return result;
    }


    // Creates a collection of objects, if found in the repository. This is used for global sequences, and variables
    @Override
    public Collection<? extends IModelObject> createObjectAdapters(String adapterInterfaceType, String[] names)
    {
        Collection<? extends IModelObject> result = null;
           
        if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.SEQUENCE_TYPE_FULLNAME, adapterInterfaceType))
        {
            IOdiSequenceFinder seqFinder = (IOdiSequenceFinder)getAdapter().getEntityManager().getFinder(OdiSequence.class);
            result =  seqFinder.findByNames(names);
        } 
        else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.VARIABLE_TYPE_FULLNAME, adapterInterfaceType))
        {
            IOdiVariableFinder varFinder = (IOdiVariableFinder)getAdapter().getEntityManager().getFinder(OdiVariable.class);
            result =  varFinder.findByNames(names);
        }         
    
        return result;
    }

    /**
     * Returns the {@link OdiAdapter} object that 
     * manages this adapter factory object
     * @return the OdiAdapter managing this factory
     * @throws AdapterException Thrown if an error occurs obtaining the {@link OdiAdapter}.
     */
    protected OdiAdapter getAdapter() throws AdapterException
    {
        return mAdapter;
    }
}
