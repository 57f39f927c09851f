package oracle.odi.domain.mapping.component;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;

/**
 * File component delegate.
 */
public class FileComponent extends DataStorageDelegate {
    public static final String COMPONENT_TYPE_NAME = "FILE";

    //=======================================================================
    // Constructors
    //=======================================================================

    /**
     * Creates a FileComponent delegate for the given component.
     * @param component A component
     * @throws MappingException if the component is not a File component
     */
    public FileComponent(MapComponent component) throws MappingException {
        super(component);
    }

    /**
     * Creates a FileComponent delegate for the given component type.
     * @param componentType A Map component type, whose COMPONENT_TYPE_NAME must match
     * @throws MapComponentException if this type does not match supported type.
     */
    public FileComponent(MapComponentType componentType) throws MapComponentException {
        super(componentType);
    }

    /**
     * Creates a new File component inside the given component owner map.
     *
     * @param owner component owner in which the new component is to be created
     * @param name name to create
     *
     * @throws MappingException  if the component name is not unique
     * @throws AdapterException  in case of adapter problem
     */

    public FileComponent(MapComponentOwner owner, String name) throws MappingException, AdapterException
    {
        super(owner, COMPONENT_TYPE_NAME, name);
    }

    /**
     *
     * Creates a new File component inside the given component owner map.
     *
     * @param owner component owner in which the new component is to be created
     * @param boundObject the datastore to bind to as an IModelObject
     * @param autoJoinEnabled if adapter finds joins between datasets should the join group contain these joins.
     *
     * @throws MappingException  if the component name is not unique or if failing to bindTo
     * @throws AdapterException  in case of adapter problem
     */
    public FileComponent(MapComponentOwner owner, IModelObject boundObject, boolean autoJoinEnabled)
             throws MappingException, AdapterException
    {
         // The component is named after the resolved model object before binding, so name
         // uniqueness is checked before bindTo runs.
         this(owner, internalGetBoundObjectName(owner.getAdapter().getModelObject(boundObject)));
         // Bind the newly created component
         getComponent().bindTo(boundObject, autoJoinEnabled);
    }

    /**
     * Creates a new File component inside the given component owner map.
     *
     * @param owner component owner in which the new component is to be created
     * @param boundObject the datasore to bind to as an IModelObject
     *
     * @throws MappingException  if the component name is not unique or if failing to bindTo
     * @throws AdapterException  in case of adapter problem
     */
    public FileComponent(MapComponentOwner owner, IModelObject boundObject)
             throws MappingException, AdapterException
    {
        this(owner, boundObject, false);
    }


    //=======================================================================
    //  Public methods
    //=======================================================================

    @Override
    public void bindTo(IModelObject boundObject, boolean enableAutoJoin)  throws MappingException, AdapterException
    {
        final IModelObject boundModelObj = getAdapter().getModelObject(boundObject);
        { /*
             * Check that bound object is a datastore
             */
            if( boundModelObj instanceof IDataStore ) {

                    // Check techno is FILE
                    ITechnology dsTechno = getDatastoreTechnology((IDataStore) boundModelObj);
                    // A datastore whose technology cannot be determined (null) is still accepted;
                    // only a known non-file technology is rejected.
                    if (dsTechno != null && !dsTechno.isFileTechnology()) {
                        // The cast, the name and the super call all use the adapter-resolved
                        // object.
                        throw new MapComponentException("FileComponent.CannotBindToNonFile",
                                new String[] {boundModelObj.getName()});
                    }

                    // Continue binding, do not check status
                    super.bindTo(boundModelObj, enableAutoJoin);

                    // Join detection runs only after the super bind has succeeded.
                    if (enableAutoJoin)
                    {
                        // Search for relationship(s) to create joins.
                        checkForJoinRelationships();
                    }
            } // end of if datastore
            else if (boundModelObj == null)
            {
                // Null bind to not accepted
                throw new MapComponentException(
                        "DatastoreComponent.BindToNullError",
                        getFullName());
            }
            else
            {
                // All others are (yet) invalid
                throw new MapComponentException(
                        "DatastoreComponent.NotSupportBindingError",
                        boundObject.getClass().getName() );
            }
        }
    }

    /**
     * Returns Metadata for SnpsJDBCDrivers as a String.
     * @return Metadata
     *
     * @throws MapComponentException if the metadata property is not available
     * @throws AdapterException  in case of a problem from adapter
     */
    public String getMetadataForSnpsJDBCDrivers() throws MapComponentException,
            AdapterException {

        /*
         * Retrieves the string containing the metadata hexadecimal stream.
         */
        final IDataStore ds = (IDataStore)getComponent().getBoundObject();
        final String metadata =
            (String)getAdapter().getModelPropertyValue(ds,
                    "MetadataForSnpsJDBCDrivers");

        // A missing property raises an exception instead of returning null.
        if (metadata == null) {

            throw new MapComponentException(
                            "FileComponent.PropertyNotAvailableError");
        }
        else {
            return metadata;
        }
    }

    /**
     * Returns the integration type of a file component.
     * @see MapComponent#getIntegrationType()
     * @return CONTROL_APPEND
     * @throws {@link PropertyException}
     */
    @Override
    public String getIntegrationType() throws PropertyException {

        String intType;

        // Always the same value for file components, regardless of any property.
        intType = "CONTROL_APPEND";

        return intType;
    }

    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException {
        // Besides file technologies, only the technology whose internal name is TORRORIX_ENGINE is
        // accepted.
        return super.isValidForTechnology(techno, issues) &&
        (techno.isFileTechnology() || techno.getInternalName().equals("TORRORIX_ENGINE"));

    }

}
