package oracle.odi.domain.adapter.project;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.property.IProperty;
import oracle.odi.domain.adapter.property.IPropertyDefinition;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;

/**
 * Helper interface to retrieve different commonly used kind of global objects.
 * 
 */
public interface IGlobalObjectHelper 
{

  /**
   * Retrieves the global KMs of type XKM.
   */
  public List<IKnowledgeModule> getGlobalComponentKMs() throws AdapterException;

  /**
   * Retrieves the global KMs of the specified type.
   */
  public List<IKnowledgeModule> getGlobalKMs(IKnowledgeModule.KMType kmType) throws AdapterException;

  /**
   * Finds the Global KMs matching the type and processing type of a given KM use (mapping, component or procedure).
   * 
   * <p>
   * If a valid processing type is provided, only the KMs that match the processing type are returned (where
   * NONE = NONE). If the KM usage passed is a mapping-related component (type = XKM), and the processing type is NONE
   * (or null), the processing type is ignored.
   * </p>
   * <p>
   * If a processing type BOTH is passed or if the KM usage passed is a mapping-related component (type = XKM), this
   * method returns all KMs regardless of their specific processing type.
   * </p>
   */
  public List<IKnowledgeModule> findMatchingKMs(IProcedureUser procedureUser, IKnowledgeModule.ProcessingType processingType)
      throws AdapterException;

  /**
   * Indicates if a given KM instance matches a given procedure user instance.
   * 
   * <p>
   * The following criterion must be fulfilled for a KM instance to match a given target object instance:
   * <ol>
   * <li>The object type the KM operates upon must either match the type of the procedure user target object passed as
   * argument or any its respective parent types in order of precedence.</li>
   * <li>The user of the target object instance must have access to that particular KM instance.</li>
   * <li>If the strict mode is false and if the target object instance type corresponds to a JKM, RKM or CKM target
   * object type, the KM target object type must also be JKM, RKM or CKM. The type of the KM target object corresponds
   * to the type of the KM itself.</li>
   * <li>If the strict mode is true and if the target object instance type corresponds to a JKM, RKM, CKM or XKM target
   * object type (XKM type is for mappings or mapping physical nodes target object type), the KM type must match the
   * type of the target object.</li>
   * <li>The target object instance must satisfy all the required options of the KM instance. These required options are
   * read-based options that are usually named options that can be either required to be defined or to have a specific
   * value.</li>
   * </ol>
   * </p>
   * <p>
   * If the processing type parameter passed is not null, the KM processing type must also match the processing type of
   * the procedure user instance passed as argument.
   * </p>
   * 
   * @param procedureUser
   *          The target object instance that is the use (or the user) of the KM.
   * @param km
   *          The KM instance that is potentially used by the procedure user target object.
   * @param processingType
   *          The processing type of the KM use (null if no processing type check is needed).
   * @param strict
   *          If true, the strict KM/target object type matching is required (-> exact match)
   * @return True if the KM matches this target object instance.
   */
  public boolean isMatchingKM(IProcedureUser procedureUser, IKnowledgeModule km, IKnowledgeModule.ProcessingType processingType, boolean strict)
      throws AdapterException;

  /**
   * Finds all global Check KMs matching the procedure user instance. The same selection criterion applies as what is
   * described in findMatchingKMs(procedureUser, processingType): type of target instance must match or be the ancestor of the type
   * of the KM target or type of the KM target must be a CKM and the KM option values specified must match the option
   * values of the target instance.
   * 
   * The resulting KMs are returned in the order from the matching object type under which they are registered to the
   * most generic common targeted object type. The KMs that target the same object type are returned in alphabetical
   * order, without any assumption as to their effective execution order within that object type.
   * 
   * For example if we have KMs of type CKM that can target
   * AbstractElement and ModelReverseEngineer types, a CheckElement refers to DATASTORE models and the modelRE instance is an instance of DATASTORES,
   * the resulting KM order is: {AbstractElement CKMs} then {ModelReverseEngineer CKMs}.
   */
  public List<IKnowledgeModule> findMatchingCheckKMs(IProcedureUser instance) throws AdapterException;

  /**
   * Retrieves a KM object by its type and name from the global finder.
   */
  public IKnowledgeModule findKM(IKnowledgeModule.KMType kmType, String kmName);

  /**
   * Find a component KM instance by its name that matches the target instance passed in argument for the processing type.
   * 
   * @param componentInstance The target instance for the matching KM to find.
   * @param instanceProcessingType The processing type of the target instance model object.
   * @param kmName The name of the KM matching the target instance model.
   * @return The found component KM, undefined if there is no matching component KM instance.
   */
  public IKnowledgeModule findComponentKM(IProcedureUser componentInstance, IKnowledgeModule.ProcessingType instanceProcessingType, String kmName)
      throws AdapterException;

  /**
   * Retrieves the default KM (if any) for a procedure user instance object and a processing type.
   * 
   * @param instance The instance that should match the target object type and option values of the KM.
   * @param kmType The type of KM searched for. This is used to find a matching KM by name if the define default
   *          flag is set in the default KM column of the KM Type Default table of the instance object technology.
   * @param processingType The processing type of the default KM desired. This processing type is used to find a
   *          matching KM by processing type if the define default flag is set in the default KM column of the KM Type
   *          Default table of the instance object technology. The processing type can be null and in that case, there
   *          will be no check on the processing type but only on the target object type and options of the instance
   *          object.
   * @return the default KM that matches the instance or null if not found.
   */
  public IKnowledgeModule findDefaultKM(IProcedureUser instance, IKnowledgeModule.KMType kmType, IKnowledgeModule.ProcessingType processingType)
      throws AdapterException;

  /**
   * Retrieves the source component KM of type XKM of a given procedure user instance if an LKM is either defined at the
   * source set level or at the great Deduce Using Target LKM option or if there is exactly one such LKM component KM in
   * the source set of the procedure user instance.
   * 
   * @param instance
   *          The procedure user instance whose source set component KM is retrieved.
   * @return the source set component KM. If there is no such KM, it returns null.
   */
  public IKnowledgeModule getSourceComponentKM(IProcedureUser instance) throws AdapterException;

  /**
   * Constructs at runtime the list of all Contexts available.
   * 
   * @return A list of contexts.
   */
  public List<IContext> getAllContexts() throws AdapterException;

  /**
   * Constructs at runtime the list of all ILogicalSchema available.
   * 
   * @return A list of locations.
   */
  public List<ILogicalSchema> getAllLocations() throws AdapterException;

  /**
   * Retrieves a global public logical schema by name. The case of the location name is ignored.
   * 
   * @param locationName Name of the location to find.
   * @return The logical schema object that is not private and matches the search name. If none is found,
   * 'undefined' object is returned.
   */
  public ILogicalSchema getLogicalSchema(String locationName) throws AdapterException;

  /**
   * Returns all global user functions.
   * 
   * @return All global user functions.
   */
  public List<IUserFunction> getGlobalUserFunctions() throws AdapterException;

  /**
   * Returns all global variables.
   * 
   * @return All global variables.
   */
  public List<IVariable> getGlobalVariables() throws AdapterException;

  /**
   * Returns all global sequences.
   * 
   * @return All global sequences.
   */
  public List<ISequence> GetGlobalSequences() throws AdapterException;

  /**
   * Retrieves a global property definition based on a property name and owner name.
   * 
   * @param owner The property definition owner.
   * @param name The property definition name.
   * 
   * @return A global property definition.
   * @throws AdapterException
   */
  public IPropertyDefinition findPropertyDefinition(String owner, String name)
    throws AdapterException;

  /**
   * Retrieves all global property definition based on a property name and owner name.
   * 
   * @param owner The property definition owner.
   * @param name The property definition name.
   * 
   * @return All matching global property definitions.
   * @throws AdapterException
   */
  public Collection<IPropertyDefinition> findAllPropertyDefinitions(String owner,
    String name)
    throws AdapterException;

  /**
   * Retrieves all global properties for a global object associated to a given global PropertyDefintion.
   * @param owner The global object owning the properties.
   * @param propertyDefinition The global property definition.
   * @return The matching global properties.
   * @throws AdapterException 
   */
  public List<? extends IProperty> findProperties(Object owner,
    IPropertyDefinition propertyDefinition)
    throws AdapterException;

  /**
   * Returns all globally stored persistent(s) of this objectType
   * Generic answer as objectType can be any of the following: <br>
   * project, knowledgeModules, variable, userFunction, status, packageUtilities,<br>
   * fileSets, typeDefs, loadPlan, hegDsmConfig, securityDefinition, version, tag, technology
   *
   * @param objectType the type of persistent(s) to retrieve
   * @param name the name of the persistent(s) to retrieve;null will retrieve all
   * objects of this type
   * @return list of persistents matching type & name parameters (globally)
   */
  public List<Object> findGlobalPersistentObjects(Class objectType, String name)
    throws AdapterException;


  /**
   * Returns all the mapping component types from the Map Component Type global object.
   *
   * @return a list of IMapComponent global object matching the blank object.
   */
  public List<IMapComponent> findMapComponentsByType(String objClassName)
    throws AdapterException;


  /**
   * Get all datatypes available for use in mapping expressions.
   * @return All datatypes available for use in mapping expressions.
   */
  public List<IDataType> getAllMappingDataTypes() throws AdapterException;


    /**
     * Get all Technology available for use by global object.
     * @return All technology available for use by global objects.
     */
  public List<ITechnology> getAllTechnologies();


}
