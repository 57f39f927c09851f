/*
 * Serves as the common base for object adapters: each instance carries the interface type name it
 * was built with, while subclasses supply the native model object, the adapter and the ids and
 * names declared by IModelObject. Equality combines the global id with a type check done by
 * isTypeEquals, which accepts either a fully qualified interface name or its simple name, as
 * reduced by getShortAdapterInterfaceType. The paired constants give both spellings for each
 * domain interface, so callers can pass either one. convertList turns a list of native objects
 * into adapters through getAdapter, unless its first element already implements the wanted
 * interface.
 */
package oracle.odi.domain.adapter;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.dimensional.ICube;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.IMeasure;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IMapAttribute;
import oracle.odi.domain.adapter.project.IMapComponent;
import oracle.odi.domain.adapter.project.IMapConnectorPoint;
import oracle.odi.domain.adapter.project.IMapExpression;
import oracle.odi.domain.adapter.project.IMapping;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.project.IReusableMapping;
import oracle.odi.domain.adapter.project.IUserFunction;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IColumnRelationship;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IFilter;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.relational.IPartition;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;

/**
 * ObjectAdapterBase is the abstract base class for object adapters.
 */
public abstract class ObjectAdapterBase implements IModelObject
{

  /**
   * Each pair holds the simple and the fully qualified name of one domain interface, for example
   * FOLDER_TYPE is IFolder and FOLDER_TYPE_FULLNAME is oracle.odi.domain.adapter.project.IFolder;
   * isTypeEquals treats the two spellings as the same type.
   */
  public static final String CONTAINER_TYPE = IContainer.class.getSimpleName();
  public static final String CONTAINER_TYPE_FULLNAME = IContainer.class.getName();

  public static final String FOLDER_TYPE = IFolder.class.getSimpleName();
  public static final String FOLDER_TYPE_FULLNAME = IFolder.class.getName();

  public static final String PROJECT_TYPE = IProject.class.getSimpleName();
  public static final String PROJECT_TYPE_FULLNAME = IProject.class.getName();

  public static final String TECHNO_TYPE = ITechnology.class.getSimpleName();
  public static final String TECHNO_TYPE_FULLNAME = ITechnology.class.getName();

  public static final String COLUMN_TYPE = IColumn.class.getSimpleName();
  public static final String COLUMN_TYPE_FULLNAME = IColumn.class.getName();

  public static final String SEQUENCE_TYPE = ISequence.class.getSimpleName();
  public static final String SEQUENCE_TYPE_FULLNAME = ISequence.class.getName();

  public static final String VARIABLE_TYPE = IVariable.class.getSimpleName();
  public static final String VARIABLE_TYPE_FULLNAME = IVariable.class.getName();

  public static final String COLUMN_RELATIONSHIP_TYPE = IColumnRelationship.class.getSimpleName();
  public static final String COLUMN_RELATIONSHIP_TYPE_FULLNAME = IColumnRelationship.class.getName();

  public static final String DATASTORE_TYPE = IDataStore.class.getSimpleName();
  public static final String DATASTORE_TYPE_FULLNAME = IDataStore.class.getName();

  public static final String DATASTORE_RELATIONSHIP_TYPE = IDataStoreRelationship.class.getSimpleName();
  public static final String DATASTORE_RELATIONSHIP_TYPE_FULLNAME = IDataStoreRelationship.class.getName();

  public static final String FILTER_TYPE = IFilter.class.getSimpleName();
  public static final String FILTER_TYPE_FULLNAME = IFilter.class.getName();

  public static final String KEY_TYPE = IKey.class.getSimpleName();
  public static final String KEY_TYPE_FULLNAME = IKey.class.getName();

  public static final String CONTEXT_TYPE = IContext.class.getSimpleName();
  public static final String CONTEXT_TYPE_FULLNAME = IContext.class.getName();

  public static final String DATASERVER_TYPE = IDataServer.class.getSimpleName();
  public static final String DATASERVER_TYPE_FULLNAME = IDataServer.class.getName();

  public static final String DATATYPE_TYPE = IDataType.class.getSimpleName();
  public static final String DATATYPE_TYPE_FULLNAME = IDataType.class.getName();

  public static final String LOGICALSCHEMA_TYPE = ILogicalSchema.class.getSimpleName();
  public static final String LOGICALSCHEMA_TYPE_FULLNAME = ILogicalSchema.class.getName();

  public static final String PHYSICALSCHEMA_TYPE = IPhysicalSchema.class.getSimpleName();
  public static final String PHYSICALSCHEMA_TYPE_FULLNAME = IPhysicalSchema.class.getName();

  public static final String KM_TYPE = IKnowledgeModule.class.getSimpleName();
  public static final String KM_TYPE_FULLNAME = IKnowledgeModule.class.getName();

  public static final String LOCATION_TYPE = ILocation.class.getSimpleName();
  public static final String LOCATION_TYPE_FULLNAME = ILocation.class.getName();

  public static final String REUSABLE_MAPPING_TYPE = IReusableMapping.class.getSimpleName();
  public static final String REUSABLE_MAPPING_TYPE_FULLNAME = IReusableMapping.class.getName();

  public static final String MAPPING_TYPE = IMapping.class.getSimpleName();
  public static final String MAPPING_TYPE_FULLNAME = IMapping.class.getName();

  public static final String PARTITION_TYPE = IPartition.class.getSimpleName();
  public static final String PARTITION_TYPE_FULLNAME = IPartition.class.getName();

  public static final String MAP_ATTRIBUTE_TYPE = IMapAttribute.class.getSimpleName();
  public static final String MAP_ATTRIBUTE_TYPE_FULLNAME = IMapAttribute.class.getName();

  public static final String MAP_EXPRESSION_TYPE = IMapExpression.class.getSimpleName();
  public static final String MAP_EXPRESSION_TYPE_FULLNAME = IMapExpression.class.getName();

  public static final String MAP_COMPONENT_TYPE = IMapComponent.class.getSimpleName();
  public static final String MAP_COMPONENT_TYPE_FULLNAME = IMapComponent.class.getName();

  public static final String MAP_CONNECTOR_POINT_TYPE = IMapConnectorPoint.class.getSimpleName();
  public static final String MAP_CONNECTOR_POINT_TYPE_FULLNAME = IMapConnectorPoint.class.getName();

  public static final String USER_FUNCTION_TYPE = IUserFunction.class.getSimpleName();
  public static final String USER_FUNCTION_TYPE_FULLNAME = IUserFunction.class.getName();

  public static final String SCHEMA_MODEL_TYPE = IModel.class.getSimpleName();
  public static final String SCHEMA_MODEL_TYPE_FULLNAME = IModel.class.getName();

  public static final String DIMENSION_TYPE = IDimension.class.getSimpleName();
  public static final String DIMENSION_TYPE_FULLNAME = IDimension.class.getName();

  public static final String LEVEL_TYPE = ILevel.class.getSimpleName();
  public static final String LEVEL_TYPE_FULLNAME = ILevel.class.getName();

  public static final String LEVEL_ATTRIBUTE_TYPE = ILevelAttribute.class.getSimpleName();
  public static final String LEVEL_ATTRIBUTE_TYPE_FULLNAME = ILevelAttribute.class.getName();

  public static final String CUBE_TYPE = ICube.class.getSimpleName();
  public static final String CUBE_TYPE_FULLNAME = ICube.class.getName();

  public static final String MEASURE_TYPE = IMeasure.class.getSimpleName();
  public static final String MEASURE_TYPE_FULLNAME = IMeasure.class.getName();

  public static final String GLOBAL_PARENT_ID = "GLOBAL_PARENT_ID";

  // --------------------
  //
  // Member variables
  //
  // --------------------

  /**
   * The adapter interface type.
   */
  String mAdapterInterfaceType = null;

  // --------------------
  //
  // Constructor
  //
  // --------------------

  /**
   * Creates an instance of ObjectAdapterBase.
   * 
   * @param adapterInterfaceType the interface of associated model object.
   */
  public ObjectAdapterBase(String adapterInterfaceType)
  {
    // The name is kept exactly as given, simple or fully qualified, and is not checked; with a
    // null type, equals never returns true, since isTypeEquals rejects a null first name.
    mAdapterInterfaceType = adapterInterfaceType;
  }

  // ----------------------------------
  //
  // Public methods
  //
  // ----------------------------------

  /**
   * Returns the adapter interface type.
   * 
   * @return the adapter interface.
   */
  @Override
  public String getDomainInterfaceType()
  {
    // Returned as stored, without shortening; comparing it with String.equals can miss a match
    // that isTypeEquals finds between a simple and a full name.
    return mAdapterInterfaceType;
  }

  /**
   * Returns the underlying model object. You may be forced to do an unsafe cast of the return value. If so, be aware of the consequences.
   * 
   * @return The adapted model object.
   */
  public abstract Object getNativeModelObject();

  /**
   * Supplies the adapter that convertList asks for a model object for each element that is not yet
   * adapted.
   */
  public abstract AdapterBase getAdapter();

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    // A null argument or any object that is not an IModelObject fails this test, so neither
    // reaches the id comparison.
    if (!(obj instanceof IModelObject))
    {
      return false;
    }
    IModelObject otherAdapter = (IModelObject) obj;

    // Only the global id and the interface type take part in equality; names and numeric ids are
    // not compared.
    String otherGlobalId = otherAdapter.getGlobalId();

    // Interface type is used to differentiate Shortcut Model Object Adapter from standard Model Object Adapter.

    String otherInterfaceType = otherAdapter.getDomainInterfaceType();
    // This object's global id must be non-null, since equals is called on it; the type test then
    // accepts IMapping against oracle.odi.domain.adapter.project.IMapping, so a simple and a full
    // type name with the same id compare equal.
    return (this.getGlobalId().equals(otherGlobalId) && isTypeEquals(getDomainInterfaceType(), otherInterfaceType));
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // The hash comes from the qualified name, so the qualified name must be non-null whenever the
    // object is hashed.
    return getQualifiedName().hashCode();
  }

  /**
   * The element and result types are unchecked: the caller picks M, and the returned list holds
   * whatever getAdapter produces, or is the input itself.
   */
  public <T, M extends IModelObjectBase> List<M> convertList(List<T> objList, Class<? extends IModelObjectBase> interfaceType, AdapterBase adapter)
  {
    // An empty input yields a new, empty, modifiable list rather than the input itself.
    if (objList.size() == 0)
    {
      return new ArrayList<M>();
    }
    // Only the first element is inspected, so the whole list is taken to be of one kind, either
    // all adapted or all native.
    T firstObj = objList.get(0);
    // already adapted: the list is returned as is
    if (interfaceType.isAssignableFrom(firstObj.getClass()))
    {
      // The same list instance comes back, so later changes through either reference are seen by
      // both.
      return (List<M>) objList;
    }

    // Each element is passed to the adapter's getModelObject in order, so the result has the same
    // size and order as the input.
    List<M> result = new ArrayList<M>();
    for (T obj : objList)
    {
      ((List) result).add(getAdapter().getModelObject(obj));
    }
    return result;
  }

  /**
   * Matches two interface type names that are equal as written or where one is the simple form of
   * the other. Example: for oracle.odi.domain.adapter.project.IMapping and IMapping the first test
   * fails, then the first name shortens to IMapping, which equals the second, so the result is
   * true.
   */
  public static boolean isTypeEquals(String interfaceTypeName1, String interfaceTypeName2)
  {
    // A null first name never matches anything, not even another null.
    if (interfaceTypeName1 == null)
    {
      return false;
    }

    // Shortening is tried in both directions, so argument order does not matter for a
    // simple-versus-full pair; two different full names with the same simple name do not match,
    // because each shortened name is compared with the other name unshortened.
    return interfaceTypeName1.equals(interfaceTypeName2)
        || getShortAdapterInterfaceType(interfaceTypeName1).equals(interfaceTypeName2)
        || getShortAdapterInterfaceType(interfaceTypeName2).equals(interfaceTypeName1);
  }

  /**
   * This method gets the short value of the adapterinterfaceType. This permits to have the same value whether the complete class name or the short one is used.
   */
  public static String getShortAdapterInterfaceType(String adapterInterfaceClassName)
  {
    // if there is a . in the Class Name we keep the last part of it
    String shortType = adapterInterfaceClassName;
    // A null name becomes the empty string, so callers can call equals on the result without a
    // null check.
    if (shortType == null)
    {
      shortType = "";
    }
    else
    {
      // Only the last period counts, so every package segment is dropped at once.
      int lastPeriodIndex = shortType.lastIndexOf(".");
      // A name with no period, such as IFolder, skips this branch and is returned unchanged.
      if (lastPeriodIndex >= 0 && lastPeriodIndex < shortType.length())
      {
        // Example: for oracle.odi.domain.adapter.project.IFolder the text after the last period is
        // IFolder, which is kept; a name ending in a period yields the empty string.
        shortType = shortType.substring(lastPeriodIndex + 1);
      }
    }
    return shortType;
  }
}
