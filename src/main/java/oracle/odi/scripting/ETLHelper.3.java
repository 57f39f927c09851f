package oracle.odi.scripting;
import java.util.Collection;
import java.util.List;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiMainPartition;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.OdiSubPartition;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiPigDataServer;
import oracle.odi.domain.topology.OdiSparkPythonDataServer;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.ObfuscatedString;

/**
 * Find-or-create helpers for repository objects. Lookups try the transaction cache first, then a
 * finder or the parent object's collection, and the create methods finally build, cache and
 * persist a new object. Caching only happens while getCurrentTxn returns non-null.
 */
public class ETLHelper
{

  /**
   * Retrieves a Logical Agent given its name. This method will first attempt to retrieve the agent from the transaction cache.
   * If no agent is found, it will attempt at retrieveing it from the database.
   *
   * @param name: The name of the agent.
   * @return The agent, or null if not found.
   */
  public OdiLogicalAgent findLogicalAgent (String name)
  {
    OdiLogicalAgent lAgent = null;
    lAgent = (OdiLogicalAgent) getFromTxnCache (OdiLogicalAgent.class.getName(), name,null);
    if (lAgent == null) {
      lAgent = getLogicalAgentFinder().findByName(name);
    }
     return lAgent;
  }

  /**
   * Creates a new physical agent, or retrieves it if it exists.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param name: The name of the physical agent.
   * @param appName: The application name of the agent.
   * @param hostName: The host name of the agent.
   * @param hostPort: The port of the agent.
   * @param protocol: Optional protocol of the agent.
   * @param maxConcurrentSessionCount: Optional maximum number of concurrent sessions.
   * @return The physical agent freshly created or found in the cache or in the database.
   */
  public OdiPhysicalAgent findOrCreatePhysicalAgent (String name, String appName, String hostName, int hostPort,
    String protocol, Integer maxConcurrentSessionCount)
  {
    OdiPhysicalAgent pAgent = (OdiPhysicalAgent) getFromTxnCache (OdiPhysicalAgent.class.getName(), name, null);
    if (pAgent == null) {
      pAgent = getPhysicalAgentFinder().findByName(name);
    }
    // An agent that is found is returned unchanged. The application name, host, port, protocol and
    // session count apply only to a newly created agent.
    if (pAgent == null) {
      pAgent = new OdiPhysicalAgent(name);
      pAgent.setApplicationName(appName);
      pAgent.setHostName(hostName);
      pAgent.setHostPort(hostPort);
      // A null protocol or session count leaves whatever the constructor set.
      if (protocol != null) {
        pAgent.setProtocol(protocol);
      }
      if (maxConcurrentSessionCount != null) {
        pAgent.setMaxConcurrentSessionCount(maxConcurrentSessionCount);
      }
      getAdapter().getEntityManager().persist(pAgent);
      // The agent is cached under its name so later calls in the same transaction return this
      // instance without a query.
      addToTxnCache (OdiPhysicalAgent.class.getName(), name, null, pAgent);
    }
    return pAgent;
  }

  /**
   * Locates a physical agent given the name and context code.
   * The physical agent is first looked up in the transaction cache. If not found, then based on the parameters
   * provided (agent name and context code), the agent will be searched in the database.
   * <p>Returns the agent's physical agent for this context if one has been defined,
   * else return physical agent by its name.</p>
   *
   * @param name: The name of the physical agent to find.
   * @param contextCode : The code of the context used to resolve the logical agent's physical agent.
   * @return  The physical agent, or null if not found.
   */
  public OdiPhysicalAgent findPhysicalAgent (String name, String contextCode)
  {
    // try to locate context by its code
    if (contextCode != null && !(contextCode.length() == 0)) {
      // The context code is upper-cased for this lookup. findOrCreateContext uses the code as
      // given.
      OdiContext context =  getContextFinder().findByCode(contextCode.toUpperCase());
      if (context != null) {
        // try to locate in cache
        OdiLogicalAgent lAgent = (OdiLogicalAgent)  getFromTxnCache (OdiLogicalAgent.class.getName(), name, null);
        if (lAgent == null) {
          // didn't find it in the cache, attempt to search DB
          lAgent = getLogicalAgentFinder().findByName(name);
        }
        if (lAgent != null ) {
          // success, attempt to return it
          OdiPhysicalAgent pAgent =  lAgent.getPhysicalAgent(context);
          // If the logical agent has no physical agent for this context, execution falls through
          // and the name is treated as a physical agent name.
          if (pAgent != null ) {
            return pAgent;
          }
        }
      }
    }

    // This lookup is also reached when contextCode is null or empty, when the context is not
    // found, or when no logical agent has that name.
    OdiPhysicalAgent pAgent = (OdiPhysicalAgent) getFromTxnCache (OdiPhysicalAgent.class.getName(), name, null);
    if (pAgent == null) {
      pAgent = getPhysicalAgentFinder().findByName(name);
    }
    return pAgent;
  }

  /**
   * Searches for an object in the transaction cache. You can request one object at a time, by providing the class name, object name and
   * optionally a parent object name.
   *
   * @param className: The object's class.
   * @param nameOrCode: The object's name or code.
   * @param parentNameOrCode: Optional parent of the object to find, in the case where an object is nested inside another.
   * @return The object, or null if not found.
   */
  public Object getFromTxnCache (String className, String nameOrCode, String parentNameOrCode) 
  {
    Object result = null;
    MultiCallTransactionTemplate currentTxn = getCurrentTxn();
    // With no current transaction, nothing is looked up and null is returned, so every caller
    // falls back to its database or collection search.
    if (currentTxn != null) {
      // The key joins the non-null parts with "_" in the order class, name, parent, and a null
      // part is dropped along with its separator. For example, class "a.B", name "X" and parent
      // "M" give "a.B_X_M", and with a null parent they give "a.B_X". Because of this, name "X_M"
      // with no parent produces the same key as name "X" with parent "M".
      String key = "";
      if (className != null)
        key = key + className;
      if (nameOrCode != null)
        key = key + (key.length() > 0 ? "_": "") + nameOrCode;
      if (parentNameOrCode != null)
        key = key + (key.length() > 0 ? "_": "") + parentNameOrCode;
      result = currentTxn.getFromCache (key);
    }
    return result;
  }

  /**
   * Adds an object to the transaction's cache.
   *
   * @param className: The object's class.
   * @param nameOrCode: The object's name or code.
   * @param parentNameOrCode: Optional parent of the object to find, in the case where an object is nested inside another.
   * @param cacheObj: The object to add to the cache.
   */
  public void addToTxnCache (String className, String nameOrCode, String parentNameOrCode, Object cacheObj) 
  {
    MultiCallTransactionTemplate currentTxn = getCurrentTxn();
    // With no current transaction the object is not cached. A repeat call in the same run must
    // then find it through the finder or the parent's collection.
    if (currentTxn != null) {
      // This must build the key exactly as getFromTxnCache does, or cached objects are never found
      // again.
      String key = "";
      if (className != null)
        key = key + className;
      if (nameOrCode != null)
        key = key + (key.length() > 0 ? "_": "") + nameOrCode;
      if (parentNameOrCode != null)
        key = key + (key.length() > 0 ? "_": "") + parentNameOrCode;
      currentTxn.addToCache(key, cacheObj);
    }
  }
  // ///////////////////////////////////////////////////////////////
  // Creation and update methods
  // ///////////////////////////////////////////////////////////////

  /**
   * Creates a new data server object, or updates the existing one, using the technology name name and data server name.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.
   *
   * @param technologyName: The technology name of the data server.
   * @param name: The name of the data server.
   * @return The data server object freshly created or found in the cache or in the database.
   * @see ETLHelper#findOrCreateDataServer(String, String, String, String, String, String)
   */
  public OdiDataServer findOrCreateDataServer (String technologyName, String name)
  {
    OdiDataServer dataServerSrc = null;

    // The technology and the name are joined into the name part of the key. For technology "T" and
    // name "D" that part is "T_D". The database fallback below matches on the data server name
    // only.
    dataServerSrc = (OdiDataServer) getFromTxnCache (OdiDataServer.class.getName(), technologyName + "_" + name, null);
    if (dataServerSrc == null) {
      dataServerSrc = getDataServerFinder().findByName (name);
    }
    if (dataServerSrc == null) {
      dataServerSrc = internalCreateDataServer(technologyName, name);
      addToTxnCache(OdiDataServer.class.getName(), technologyName + "_" + name, null, dataServerSrc);
    }
    // Persist is called on the data server whether it was found or created.
    getAdapter().getEntityManager().persist(dataServerSrc);
    

    return dataServerSrc;
  }
  /**
   * Finds a data server object.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * if not found, it will return null.
   *
   * @param technologyCode: The technology code or technology name of the data server.
   * @param name: The name of the data server to locate.
   * @return The data server object or null if not found.
   */
  public OdiDataServer findDataServer (String technologyCode, String name)
  {
    OdiDataServer dataServerSrc = null;
    dataServerSrc = (OdiDataServer) getFromTxnCache (OdiDataServer.class.getName(), technologyCode + "_" + name, null);
    if (dataServerSrc == null) {
      dataServerSrc = getDataServerFinder().findByName (name);
    }
    return dataServerSrc;
  }
  /**
   * Creates a new data server object.
   *
   * @param dataServerTechnoName: The technology name of the data server.
   * @param dataServerName: The name of the data server.
   * @param jdbcUrl: The JDBC URL string used for the connection.
   * @param jdbcDriverName: The name of the JDBC driver to use for the connection.
   * @param userName: The user name to be used for the connection.
   * @param pswd: The password to be used for the connection.
   * @see ETLHelper#findOrCreateDataServer(String, String)
   * @return The data server object created from the given parameters.
   */
  public OdiDataServer findOrCreateDataServer (String dataServerTechnoName,
    String dataServerName, String jdbcUrl, String jdbcDriverName,
    String userName, String pswd)
  {
    // The cache and database lookup happens first. The connection settings, user and password
    // below are then written onto the found server as well, so calling this for an existing server
    // replaces its credentials.
    OdiDataServer dataServerSrc = findOrCreateDataServer (dataServerTechnoName, dataServerName);    
    dataServerSrc.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(jdbcUrl, jdbcDriverName));
    dataServerSrc.setUsername(userName);
    dataServerSrc.setPassword(ObfuscatedString.obfuscate(pswd,
        getOdiInstance()));
    return dataServerSrc;
  }

  /**
   * Internal method used to create the data server. The data server won't be persisted back to the database.
   *
   * @param technologyName: The technology name of the new data server.
   * @param dataServerName: The name of the data server.
   * @return The newly created data server. Data server is not persisted to the database if this function is used directly by the caller.
   */
  private OdiDataServer internalCreateDataServer (String technologyName, String dataServerName)
  {
    OdiDataServer dataServerSrc;
    // The technology name is used as a technology code here. It must not be null, because equals
    // is called on it below.
    OdiTechnology techno = getTechnologyFinder().findByCode(technologyName);
    // Only these two exact, case-sensitive codes get a data server subclass. Every other code
    // produces a plain OdiDataServer.
    if (technologyName.equals("SPARK_PYTHON")) {
      dataServerSrc = new OdiSparkPythonDataServer(techno,
          dataServerName);
    } else if (technologyName.equals("PIG")) {
      dataServerSrc = new OdiPigDataServer(techno,
                                           dataServerName);
    } else {
      dataServerSrc = new OdiDataServer(techno, dataServerName);
    }
    return dataServerSrc;
  }
  /**
   * Creates a new Physical Schema object, or retrieves it if it exists. The method first look in the transaction cache,
   * the search in the database for an existing physical schema. If none is found, a new one is created.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param dataServerSrc: The data server to which belongs the physical schema.
   * @param physicalSchemaName: The name of the physical schema.
   * @param workSchemaName: the name of the work schema.
   * @return The existing or newly created physical schema.
   * @see ETLHelper#findPhysicalSchema(OdiDataServer, String)
   */
  public OdiPhysicalSchema findOrCreatePhysicalSchema(OdiDataServer dataServerSrc,
    String physicalSchemaName, String workSchemaName)
  {
    OdiPhysicalSchema physicalSchemaSrc = findPhysicalSchema (dataServerSrc, physicalSchemaName);
    if (physicalSchemaSrc == null) {
      physicalSchemaSrc = new OdiPhysicalSchema(dataServerSrc);
      // For technologies without schema support, the schema and work schema names stay unset. The
      // object is still cached under physicalSchemaName and the data server name, so a repeat call
      // with the same name hits the cache.
      if (physicalSchemaSrc.getTechnology().isSchemaSupported()) {
        physicalSchemaSrc.setSchemaName (physicalSchemaName);
        physicalSchemaSrc.setWorkSchemaName (workSchemaName);
      }
      addToTxnCache (OdiPhysicalSchema.class.getName(), physicalSchemaName, dataServerSrc.getName(), physicalSchemaSrc);
      getAdapter().getEntityManager().persist (physicalSchemaSrc);
 
    }

    return physicalSchemaSrc;
  }

  /**
   * Finds a physical schema in the database if it exists. The method first look in the transaction cache,
   * then search the database.
   * <p>Physical schemas with no schema, such as modeled physical schemas, are matched
   * by data server (any <code>schemaName</code> is OK for such physical schemas).</p>
   *
   * @param dataServer: The object of the data server to which belongs the physical schema to find.
   * @param schemaName : The name of the physical schema.
   * @return The physical schema, or null if not found.
   */

  public OdiPhysicalSchema findPhysicalSchema(OdiDataServer dataServer,
    String schemaName)
  {
    // try to find in cache
    OdiPhysicalSchema physicalSchemaSrc = (OdiPhysicalSchema) getFromTxnCache (OdiPhysicalSchema.class.getName(), schemaName, dataServer.getName());
    if (physicalSchemaSrc != null) {
      return physicalSchemaSrc;
    }  
    
    Collection<OdiPhysicalSchema> physSchemas =  dataServer.getPhysicalSchemas();

    // physical schemas with no schema name, such as modeled physical schemas,
    // are matched by data server only
      for (OdiPhysicalSchema schema: physSchemas)
      {
        if (schema.getDataServer().equals(dataServer)) {
          // Name matching is exact and case-sensitive, and it applies only to technologies that
          // support schemas.
          if (schema.getTechnology().isSchemaSupported())
          {
            String name = schema.getSchemaName();
            if (name.equals(schemaName)) {
              return schema;             
            }
          }
          else { // unsupported schema
            // For a technology without schema support, the first schema of this data server
            // matches whatever schemaName was passed.
            return schema;           
          }
        }
      }
    return null;
  }

  /**
   * Creates a new Context object, or retrieves it if it exists. The method first look in the transaction cache,
   * the search in the database for an existing context. If none is found, a new one is created.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param contextName : The context name.
   * @param contextCode: The context code.
   * @return The context object freshly created or found in the cache or in the database.
   */
  public OdiContext findOrCreateContext (String contextName, String contextCode)
  {
    // try to find in cache
    OdiContext context =  (OdiContext) getFromTxnCache (OdiContext.class.getName(), contextCode, null);
    if (context == null) {
      context =getContextFinder().findByCode(contextCode);
    }

    if (context == null) {
      context = new OdiContext(contextName, contextCode);
      addToTxnCache (OdiContext.class.getName(), contextCode, null, context);
      getAdapter().getEntityManager().persist(context);
    }
    return context;
  }

  /**
   * Retrieves an existing mapping object from the database or transaction cache. 
   * <p>The method will first look in the transaction cache, then in the database.</p>
   * 
   * @param context : Context under which the mapping must occur.
   * @param logicalSchema : the logical schema that will be mapped.
   * @param physicalSchema : the physical schema that will be mapped.
   * @return The mapping object freshly created or retrieved found in the cache or in the database.
   */

  public OdiContextualSchemaMapping findOrCreateLogicalToPhysicalContextMapping (OdiContext context,
    OdiLogicalSchema logicalSchema, OdiPhysicalSchema physicalSchema)
  {
    // The context is dereferenced below without a check, so it must be non-null too.
    if ((logicalSchema == null) || (physicalSchema == null)) {
      throw new OdiRuntimeException ("ETLHelper.findOrCreateLogicalToPhysicalContextMapping: logical or physical schema is null.");
    }
    // try to find in cache
    OdiContextualSchemaMapping  contextMapping = (OdiContextualSchemaMapping) getFromTxnCache (OdiContextualSchemaMapping.class.getName(), logicalSchema.getName() + "_" + physicalSchema.getName(), context.getCode());

    if (contextMapping == null) {
      contextMapping = getContextualSchemaMappingFinder().findByLogicalSchema(logicalSchema.getName(),context.getCode());

    }

    if (contextMapping == null) {
      contextMapping = new OdiContextualSchemaMapping(context,logicalSchema,physicalSchema);
      addToTxnCache (OdiContextualSchemaMapping.class.getName(), logicalSchema.getName() + "_" + physicalSchema.getName(), context.getCode(), contextMapping);
      getAdapter().getEntityManager().persist(contextMapping);
    }
    return contextMapping;
  }
  /**
   * Retrieves an existing mapping object from the database or transaction cache. 
   * <p>The method will first look in the transaction cache, then in the database.</p>
   * 
   * @param context : Context under which the mapping must occur.
   * @param logicalAgent : the logical Agent that will be mapped.
   * @param physicalAgent : the physical agent that will be mapped.
   * @return The existing mapping object freshly created or found in the cache or in the database.
   */
  public OdiContextualAgentMapping findOrCreateLogicalToPhysicalContextMapping (OdiContext context,
    OdiLogicalAgent logicalAgent, OdiPhysicalAgent physicalAgent)
  {
    // The context is dereferenced below without a check, so it must be non-null too.
    if ((logicalAgent == null) || (physicalAgent == null)) {
      throw new OdiRuntimeException ("ETLHelper.findOrCreateLogicalToPhysicalContextMapping: logical or physical agent is null.");
    }
    // try to find in cache
    OdiContextualAgentMapping  contextMapping = (OdiContextualAgentMapping) getFromTxnCache (OdiContextualAgentMapping.class.getName(), logicalAgent.getName() + "_" + physicalAgent.getName(), context.getCode());

    if (contextMapping == null) {
      contextMapping = getContextualAgentMappingFinder().findByLogicalAgent(logicalAgent.getName(),context.getCode());

    }

    if (contextMapping == null) {
      contextMapping = new OdiContextualAgentMapping(context,logicalAgent,physicalAgent);
      addToTxnCache (OdiContextualAgentMapping.class.getName(), logicalAgent.getName() + "_" + physicalAgent.getName(), context.getCode(), contextMapping);
      getAdapter().getEntityManager().persist(contextMapping);
    }
    return contextMapping;

  }

  /**
   * Creates a new model given its logical schema, name and code. The method will retrieve first an existing model from
   * the transaction cache or database, or create a new model if one is not found first.
   * <p>The model name is set to the model code.</p>
   *
   * @param logicalSchema: The logical schema which will hold the model.
   * @param modelCode : The code of the model.
   * @see ETLHelper#findOrCreateModel(OdiLogicalSchema, String, String)
   * @return The model freshly created or found in the cache or in the database.
   */
  public OdiModel findOrCreateModel (OdiLogicalSchema logicalSchema, String modelCode)
  {
    // The name is set to the code. Through findOrCreateModel, an existing model with another name
    // is renamed to its code.
    return findOrCreateModel(logicalSchema, modelCode, modelCode);
  }
  /**
   * This method helps in finding an existing model in the current transaction or in the database. If not found,
   * returns null. Only the model code is used as a search criteria. 
   * @param logicalSchema : Schema the model belongs to.
   * @param modelName : Name of the model.
   * @param modelCode : Code of the model.
   * @return The model if found, or null if not found.
   */
  public OdiModel findModel (OdiLogicalSchema logicalSchema, String modelName, String modelCode) {
    // try to find in cache
    OdiModel model =  (OdiModel) getFromTxnCache(OdiModel.class.getName(), modelCode, logicalSchema.getName());
    if (model == null) {
       model =getModelFinder().findByCode(modelCode );    
    }
    return model;
  }

  /**
   * Creates a new model given its logical schema, code and name. 
   * <p>The model is retrieved by finding a similar object in the current transaction or in the database. If
   * method findModel() fails to find an object, a new model is created, and the model is added to the
   * current transaction, and persisted to the database.</p>
   *
   * @param logicalSchema: The logical schema which will hold the model.
   * @param modelName : The name of the model.
   * @param modelCode : The code of the model.
   * @return The model freshly created or found in the cache or in the database.
   */

  public OdiModel findOrCreateModel (OdiLogicalSchema logicalSchema, String modelName, String modelCode)
  {

    OdiModel model = findModel(logicalSchema, modelName, modelCode);

    if (model == null) {
      model = new OdiModel(logicalSchema, modelName, modelCode);
      addToTxnCache(OdiModel.class.getName(),modelCode, logicalSchema.getName(), model);
      getAdapter().getEntityManager().persist(model);
    }
    else {
      // A found model takes the given name, so a repeat call with a different name renames it.
      model.setName(modelName);
    }

    return model;
  }
  /**
  * Creates a new model folder given its name. 
  * <p>The model folder is retrieved by finding a similar object in the current transaction or in the database. If
  * not found, a new model is created then returned.</p>
  *
  * @param modelFolderName: Name for the new folder.
  * @return The folder object.
  */
  public OdiModelFolder findOrCreateModelFolder (String modelFolderName)
  {
    // try to find in cache
    OdiModelFolder modelFolder =  (OdiModelFolder) getFromTxnCache(OdiModelFolder.class.getName(), modelFolderName,null);
    if (modelFolder == null) {
      // Folder names need not be unique. The first folder the finder returns is used.
      Collection<OdiModelFolder> modelFolders =getModelFolderFinder().findByName(modelFolderName);
      if (modelFolders != null && modelFolders.size()>0) {
        modelFolder = (OdiModelFolder) modelFolders.iterator().next();
        }
    }

    if (modelFolder == null) {
      modelFolder = new OdiModelFolder(modelFolderName);
      addToTxnCache (OdiModelFolder.class.getName(), modelFolderName, null, modelFolder);
      getAdapter().getEntityManager().persist(modelFolder);
    }

    return modelFolder;
  }
  /**
   *  Creates a new datastore object, or retrieves it if it exists in the database or current transaction. The method first look in the transaction cache,
   *  the search in the database for an existing datastore. If none is found, a new one is created.
   *  <p>The datastore's default alias is set by default to the datastore name provided as an input parameter.
   *  See <code>findOrCreateDataStore(OdiModel model, String dataStoreName, String defaultAlias)</code> to be able to specify a different
   *  datastore alias.</p>
   *
   * @param model: The model where the datastore is located, or will be located.
   * @param dataStoreName: The name of the datastore.
   * @see ETLHelper#findDataStore(String, String)
   * @return The datastore object freshly created or found in the database.
   */
  public OdiDataStore findOrCreateDataStore (OdiModel model, String dataStoreName)
  {
    return findOrCreateDataStore(model, dataStoreName, null);
  }

  /**
   *  Creates a new datastore object, or retrieves it if it exists in the database or current transaction. The method first look in the transaction cache,
   *  the search in the database for an existing datastore. If none is found, a new one is created.
   *  <p>The datastore's default alias is by set by default to the datastore name. It is possible to specify a different
   *  datastore alias to be set.</p>
   *
   * @param model: The model where the datastore is located, or will be located.
   * @param dataStoreName: The name of the datastore.
   * @param defaultAlias: The default alias of the datastore to set.
   * @return The datastore object freshly created or found in the database or current transaction.
   */
  public OdiDataStore findOrCreateDataStore (OdiModel model,
    String dataStoreName, String defaultAlias)
  {
    // try to find in cache
    OdiDataStore dataStore = (OdiDataStore) getFromTxnCache (OdiDataStore.class.getName(), dataStoreName, model.getCode());
    if (dataStore == null) {
      // Couldn't find in cache, search in database
      dataStore = getDataStoreFinder().findByName(dataStoreName, model.getCode());
    }

    // Data store wasn't found in cache or database, create a new one
    if (dataStore == null) {
      dataStore = new OdiDataStore(model, dataStoreName);
      // A null alias means the datastore name. The alias is only set on a newly created datastore,
      // and a found one keeps its own.
      dataStore.setDefaultAlias(defaultAlias == null ? dataStoreName : defaultAlias);
      addToTxnCache(OdiDataStore.class.getName(), dataStoreName, model.getCode(), dataStore);
      getAdapter().getEntityManager().persist(dataStore);
    }

    return dataStore;
  }

  /**
   * Finds a datastore with the given model code and datastore name. This method would retrieve the datastore only if the model has been created in the
   * current transaction or persisted to the database.
   * @param modelCode : The code of the model storing the datastore.
   * @param dataStoreName : The name of the datastore to look for.
   * @return The datastore object, or null if not found.
   */
  public OdiDataStore findDataStore(String modelCode, String dataStoreName) {
    // first lookup in txn cache
    OdiDataStore dataStore =  (OdiDataStore) getFromTxnCache(OdiDataStore.class.getName(), dataStoreName, modelCode);

    // if not found, search against DB
    if (dataStore == null) {
      OdiModel model =getModelFinder().findByCode(modelCode );
      if (model == null) {
        Collection allModels = getModelFinder().findAll();
        for (Object modObj: allModels) {
          OdiModel mod = (OdiModel) modObj;
          String curModCode = mod.getCode();
          int i=0;
        }
        // If no model has this code, null is returned without searching for the datastore.
        return null;
      }
      dataStore = getDataStoreFinder().findByName(dataStoreName,model.getCode());
    }
    return dataStore;
  }


  /**
   * Returns a column object in the given datastore from the database or transaction cache. If the column is not found, creates it.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param dataStore: The datastore where the column is located, or will be located.
   * @param columnName: The name of the column.
   * @see ETLHelper#findColumn(OdiDataStore, String)
   * @return The column object freshly created, found in the database or transaction cache.
   */
  public OdiColumn findOrCreateColumn (OdiDataStore dataStore, String columnName)
  {

    OdiColumn column = findColumn(dataStore, columnName);


    if (column == null) {
      column = new OdiColumn(dataStore, columnName);
      // cached under the column name, with the datastore name followed by its internal id as parent
      addToTxnCache(OdiColumn.class.getName(), columnName, dataStore.getName()+dataStore.getInternalId().toString(), column );
      getAdapter().getEntityManager().persist(column);
    }

    return column;
  }

  /**
   * Returns a column object in the given datastore from the database or transaction cache.
   *
   * @param dataStore: The datastore where the column is located.
   * @param columnName: The name of the column to find.
   * @return The column object or null if not found.
   */
  public OdiColumn findColumn(OdiDataStore dataStore,
    String columnName)
  {
    // The parent part is the datastore name with its internal id appended, as in
    // findOrCreateColumn. Both must build it the same way, or the cache lookup misses.
    OdiColumn column = (OdiColumn) getFromTxnCache (OdiColumn.class.getName(), columnName , dataStore.getName()+dataStore.getInternalId().toString());
    if (column != null)
      return column;

    // The fallback scans the datastore's own column list, comparing names exactly and
    // case-sensitively. The first match wins.
    List<OdiColumn> columns = dataStore.getColumns();
    for (OdiColumn column2 : columns) {
      if (column2.getName().equals(columnName))
        return column2;
    }
    return null;
  }

  /**
   * Creates a main partition given the name. 
   * <p>The main partition is retrieved by finding a similar object in the current transaction or in the database. If
   * not found, a new main partition is created then returned.</p>

   * @param dataStore : The datastore containing the partition.
   * @param partitionName : The name of the main partition.
   * @see ETLHelper#findMainPartition(OdiDataStore, String)
   * @return a main partition object
   */
  public OdiMainPartition findOrCreateMainPartition (OdiDataStore dataStore, String partitionName)
  {

    // The parent part of the key is the datastore name alone. It must stay the same as in
    // findMainPartition.
    OdiMainPartition partition = (OdiMainPartition) getFromTxnCache (OdiMainPartition.class.getName(), partitionName, dataStore.getName());
    if (partition == null)
      partition = findMainPartition(dataStore, partitionName);

    if (partition == null) {
      partition = new OdiMainPartition(dataStore, partitionName);
      addToTxnCache(OdiMainPartition.class.getName(),partitionName, dataStore.getName(), partition);
      getAdapter().getEntityManager().persist(partition);
    }

    return partition;
  }

  /**
   * Finds a main partition in the given datastore.
   *
   * @param dataStore: The datastore storing the partition.
   * @param partitionName: The name of the partition to find.
   * @return the main partition. null if none can be found.
   */
  public OdiMainPartition findMainPartition(OdiDataStore dataStore,
    String partitionName)
  {
    OdiMainPartition partition= (OdiMainPartition) getFromTxnCache (OdiMainPartition.class.getName(), partitionName, dataStore.getName());
    if (partition != null)
      return partition;

    // Any exception while reading or scanning the partitions is treated as not found, so
    // findOrCreateMainPartition then creates a new partition.
    try{
      Collection<OdiMainPartition> partitions =  dataStore.getMainPartitions();
      for (OdiMainPartition odiMainPartition : partitions) {
        if (odiMainPartition.getName().equals(partitionName)) {
          return odiMainPartition;
        }
      }
    }
    catch (Exception e) {}
    return null;
  }
  /**
   * Creates a sub partition in the main partition given the name.
   * <p>The sub partition is retrieved by finding a similar object in the current transaction or in the database. If
   * not found, a new sub partition is created then returned.</p>
   *
   * @param mainPartition : The main partition to use.
   * @param partitionName : The name of the sub partition.
   * @return a sub partition object
   */
  public OdiSubPartition findOrCreateSubPartition(OdiMainPartition mainPartition, String partitionName)
  {

    // Sub partitions are cached under the main partition's name alone. This must stay the same as
    // in findSubPartition.
    OdiSubPartition partition = (OdiSubPartition) getFromTxnCache (OdiSubPartition.class.getName(), partitionName, mainPartition.getName());
    if (partition == null)
      partition = findSubPartition(mainPartition, partitionName);

    if (partition == null) {
      partition = new OdiSubPartition(mainPartition,partitionName);
      addToTxnCache(OdiSubPartition.class.getName(),partitionName, mainPartition.getName(), partition);
      getAdapter().getEntityManager().persist(partition);
    }

    return partition;
  }

  /**
   * Finds a sub partition in the given main partition.
   *
   * @param mainPartition: The main partition.
   * @param partitionName: The name of the partition to find.
   * @return the sub partition object, or null if not found.
   */
  public OdiSubPartition findSubPartition(OdiMainPartition mainPartition,
    String partitionName)
  {
    OdiSubPartition partition = (OdiSubPartition) getFromTxnCache (OdiSubPartition.class.getName(), partitionName, mainPartition.getName());
    if (partition != null)
      return partition;

    // Any exception while reading or scanning the sub partitions is treated as not found, so the
    // caller then creates a new one.
    try{
      Collection<OdiSubPartition> partitions =  mainPartition.getSubPartitions();
      for (OdiSubPartition odiSubPartition : partitions) {
        if (odiSubPartition.getName().equals(partitionName)) {
          return odiSubPartition;
        }
      }
    }
    catch (Exception e) {}
    return null;
  }
  /**
   * Returns the given key in the provided datastore. If the key is not found in the transaction cache or database, creates it.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param dataStore: The datastore where the key is located, or will be located.
   * @param keyName: The name of the key to find.
   * @see ETLHelper#findKey(OdiDataStore, String)
   * @return The key object freshly created, or found in the cache or in the database.
   */
  public OdiKey findOrCreateKey (OdiDataStore dataStore, String keyName)
  {
    // The key is cached under its name with the datastore name as parent, the same pair that
    // findKey checks.
    OdiKey key = (OdiKey) getFromTxnCache (OdiKey.class.getName(), keyName, dataStore.getName());
    if (key == null)
      key = findKey(dataStore, keyName);

    if (key == null) {
      key = new OdiKey(dataStore, keyName);
      addToTxnCache(OdiKey.class.getName(), keyName, dataStore.getName(), key);
      getAdapter().getEntityManager().persist(key);
    }


    return key;
  }

  /**
   * Sets the type of a key. This will take effect only if the key type is
   * different than the one provided.
   *
   * @param key : The key object to update.
   * @param keyType: The type of the key (key is a primary key, or alternate key)
   */
  public void setKeyType(OdiKey key, OdiKey.KeyType keyType)
  {
    // The setter is skipped when the type already matches, so a key that is already correct is not
    // modified.
    if (key.getKeyType() == keyType)
      return;
    key.setKeyType(keyType);
  }

  /**
   * Adds the given column to the list of columns.
   * <p>The column will be added only if it is not
   * &quot;contained&quot; in the list of columns.</p>
   *
   * @param key : The key object to update.
   * @param col: The column to add to the key.
   */ 
  public void addKeyColumn(OdiKey key, OdiColumn col)
  {
    // Duplicates are avoided through the column list's contains, so adding the same column twice
    // leaves a single entry.
    if (key.getColumns().contains(col))
      return;
    key.addColumn(col);

  }
  /**
   * Finds a key in the given datastore.
   *
   * @param dataStore: The datastore storing the key.
   * @param keyName: The name of the key to find.
   * @return key object, or null if not found.
   */

  public OdiKey findKey(OdiDataStore dataStore, String keyName) {
    OdiKey key =  (OdiKey) getFromTxnCache(OdiKey.class.getName(), keyName, dataStore.getName());
    if (key != null)
      return key;
    // The fallback scans the datastore's keys by exact name. The first match wins.
    Collection<OdiKey> keys = dataStore.getKeys();
    for (OdiKey key2 : keys) {
      if (key2.getName().equals(keyName)) {
        return key2;
      }
    }
    return null;

  }
  /**
   * Returns the given reference in the provided datastore. If the reference is not found in the transaction cache or database,
   * creates it.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.
   * The reference is created from the foreign datastore to the primary datastore.</p>

   * @param dataStore: The parent datastore where the reference is located, or will be located.
   * @param foreignDataStore: The child datastore where the reference is located, or will be located.
   * @param refName: The name of the reference.
   * @see ETLHelper#findReference(OdiDataStore, OdiDataStore, String)
   * @return The reference object freshly created, or found in the cache or in the database.
   */
  public OdiReference findOrCreateReference (OdiDataStore dataStore, OdiDataStore foreignDataStore, String refName)
  {
    OdiReference ref = findReference(dataStore, foreignDataStore, refName);
    if (ref != null )
      return ref;

    // The constructor takes the foreign datastore first and the primary one second, the reverse of
    // this method's parameter order.
    ref = new OdiReference(foreignDataStore, dataStore, refName);
    // The reference is cached under its name with the primary datastore name as parent, the pair
    // that findReference checks first.
    addToTxnCache(OdiReference.class.getName(), refName, dataStore.getName(), ref);
    getAdapter().getEntityManager().persist(ref);
    return ref;
  }

  /**
   * Finds a reference in the given datastore.
   *
   * @param dataStore: The parent datastore containing the reference.
   * @param foreignDataStore: The child datastore containing the reference.
   * @param refName: The name of the reference to find.
   * @return Reference object, or null if not found.
   */
  public OdiReference findReference(OdiDataStore dataStore,
    OdiDataStore foreignDataStore, String refName)
  {
    OdiReference ref = (OdiReference) getFromTxnCache(OdiReference.class.getName(), refName, dataStore.getName());
    if (ref != null)
      return ref;
    // The database fallback lists references by primary datastore id and compares only the foreign
    // datastore. refName is not compared here, so the first reference between the two datastores
    // is returned.
    Collection<OdiReference> refs = getReferenceFinder().findByPrimaryDataStore(
      dataStore.getDataStoreId());
    for (OdiReference ref2 : refs) {
      if (ref2.getForeignDataStore().equals(foreignDataStore))
        return ref2;
    }
    return null;
  }

  /**
   * Creates a reference column that will be used to linked the foreign and
   * primary columns together when creating the foreign key.
   * <p>The reference column will be created only if it is not
   * found in the transaction cache or in the reference.</p>
   *
   * @param reference : The reference object.
   * @param column: The column to add to the reference.
   * @param foreignColumn: The column to add to the foreign reference.
   * @return The reference column freshly created or found.
   */
  public ReferenceColumn findOrCreateReferenceColumn (OdiReference reference, OdiColumn column, OdiColumn foreignColumn) {
    ReferenceColumn refCol = findReferenceColumn(reference, column, foreignColumn);
    if (refCol != null)
      return refCol;

    // The constructor takes foreignColumn before column, the reverse of this method's parameter
    // order.
    refCol = new ReferenceColumn(reference, foreignColumn, column);
    // The entry uses the OdiReference class name as prefix, with the two column names joined by
    // "_" as the name and the reference name as parent. For columns "A" and "B" the name part is
    // "A_B". Unlike the other create methods, no persist call is made here.
    addToTxnCache(OdiReference.class.getName(), column.getName() + "_" + foreignColumn.getName(), reference.getName(), refCol);
    return refCol;
  }

}
