package oracle.odi.adapter;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.AdapterManager;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectReference;
import oracle.odi.domain.adapter.IObjectAdapterFactory;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValue;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValueManager;
import oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IMapping;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.domain.adapter.property.IPropertyDefinition;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILanguageImpl;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiMeasure;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentRegistry;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingDataType;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.MappingRepositoryAdapter;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.exception.UserCancelledException;
import oracle.odi.domain.mapping.finder.IMapComponentTypeFinder;
import oracle.odi.domain.mapping.finder.IMappingFinder;
import oracle.odi.domain.mapping.finder.IPropertyDefinitionFinder;
import oracle.odi.domain.mapping.finder.IReusableMappingFinder;
import oracle.odi.domain.mapping.generator.GenerationUtils;
import oracle.odi.domain.mapping.generator.KMTemplateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiDataStoreFormatType;
import oracle.odi.domain.model.OdiFilter;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.model.finder.IOdiDataStoreFormatTypeFinder;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.project.finder.IOdiKMTemplateFinder;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.RootClassRegistry;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.finder.IOdiLanguageFinder;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.scripting.ETLHelper;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * ODI implementation of the mapping adapter.
 *
 */
public class OdiAdapter extends AdapterBase
{
  static public Logger JAVA_LOGGER=Logger.getLogger("oracle.odi.mapping");

  private static long SEEDING_VERSION = 3770L;

  /**
   * Factory that creates ODI adapters from a repository connection object.
   */
  public static class OdiAdapterFactory extends AdapterManager.AdapterFactory
  {
    /**
     * Constructor.
     */
    public OdiAdapterFactory() {}

    /**
     * Get an adapter instance.
     */
    public AdapterBase getAdapter(Object repositoryConnectionObj) throws AdapterException
    {
      // Allow an OdiInstance to be passed in, in which case,
      // we pass in the entity manager from the OdiInstance.
      if (repositoryConnectionObj instanceof OdiInstance)
      {
        // An OdiInstance is reduced to its transactional entity manager, so the adapter returned
        // has no instance set and refreshRepositorySeededObjects(boolean) returns without work.
        repositoryConnectionObj = ((OdiInstance)repositoryConnectionObj).getTransactionalEntityManager();
      }

      if (!(repositoryConnectionObj instanceof IOdiEntityManager))
      {
        throw new AdapterException("Attempt to get ODI adapter, but repository connection object is not instance of IOdiEntityManager");
      }
      else
      {
        return OdiAdapter.getInstance((IOdiEntityManager)repositoryConnectionObj);
      }
    }
  }

  /**
   * True once the repository seeded objects have been refreshed.
   */
  private boolean mRefreshSeededObjectsDone = false;

  // Register the adapter factory when the ODI adapter class is loaded.
  static
  {
    // Registered at class load so AdapterManager can resolve the "ODI" adapter name once this
    // class is loaded.
    AdapterManager.registerAdapterFactory(OdiAdapter.ADAPTER_NAME, new OdiAdapterFactory());

    // listener to take appropriate actions after OdiInstance/ODI-session is opened
    OdiInstance.addOdiInstanceListener(new OdiAdapterInstanceListener());
  }

  static private boolean mInitializeMappingDone = false;

  public static void initializeMapping()
  {
    // Returns in both cases; the method has no other effect.
    if(mInitializeMappingDone)
    {
      return;
    }
  }

  /**
   * Get the seeding version of the ODI client, which is a hard coded value.
   */
  public static long getClientSeedingVersion()
  {
    return SEEDING_VERSION;
  }
  /**
   * Listener that refreshes the repository seeded objects when an OdiInstance is opened.
   */
  public static class OdiAdapterInstanceListener implements OdiInstance.IOdiInstanceListener
  {
    /**
     * Constructor.
     */
    public OdiAdapterInstanceListener() { }

    /**
     * After opening the instance, refresh the repository seeded objects.
     * This can take some time on the first time the repository is accessed
     * in order to create the repository seeded objects.
     */
    public void afterOpen(OdiInstance instance)
    {
      // With limited persistence support, neither the value holder helper nor the seeded objects
      // are set up.
      if (instance.getConfig().isLimitedPersistenceSupport())
      {
        return;
      }

      // Register the helper used by the mapping domain to read value holders.
      MappingRepositoryAdapter.IValueHolderHelper valueHeldHelper = new MappingRepositoryAdapter.IValueHolderHelper()
      {
        public Object getValue(ValueHolderInterface holder)
        {
          return ValueHolderHelper.getValue(holder);
        }
      };
      // Registered before seeding because the mapping domain reads lazy value holders through this
      // helper while seeding.
      MappingRepositoryAdapter.registerValueHolderHelper(valueHeldHelper);

      OdiAdapter adapter = OdiAdapter.getInstance(instance.getTransactionalEntityManager());
      try
      {
        // Not forced: a repository already at the client seeding version only gets the static
        // cache set up.
        adapter.refreshRepositorySeededObjects(instance, false);
      }
      catch(UserCancelledException ucex)
      {
        // A user cancellation from the seeding version prompt is passed on so the open is aborted;
        // all other failures are logged and the open continues.
        throw ucex;
      }
      catch(Exception ex)
      {
        JAVA_LOGGER.warning("Refresh seeded objects failed.");
        OdiLogger.logStackTrace(JAVA_LOGGER, Level.SEVERE, ex);
      }
    }

    /**
     * Nothing to do after closing the instance.
     */
    public void afterClose(OdiInstance instance)
    {
    }
  }

  public boolean equals(Object otherObj)
  {
    if (!(otherObj instanceof OdiAdapter))
    {
      return false;
    }
    else
    {
      OdiAdapter otherAdapter = (OdiAdapter)otherObj;
      // Two adapters are equal when they wrap the same entity manager; hashCode follows the same
      // rule.
      if (mEntityManager == null)
      {
        return (otherAdapter.mEntityManager == null ? true : false);
      }
      else
      {
        return (mEntityManager.equals(otherAdapter.mEntityManager));
      }
    }
  }

  public int hashCode()
  {
    if (mEntityManager != null)
    {
      return mEntityManager.hashCode();
    }
    else
    {
      // Without an entity manager only the same adapter object is equal, so identity hashing stays
      // consistent with equals.
      return super.hashCode();
    }
  }

  public boolean isOpen()
  {
    if (mEntityManager == null)
    {
      return false;
    }
    else
    {
      return mEntityManager.isOpen();
    }
  }

  OdiObjectAdapterFactory mObjectAdapterFactory = null;

  public OdiAdapter()
  {
    super(ADAPTER_NAME, "Odi", "oracle.odi.domain.adapter.odi");
    initAdapter();
  }

  protected void initAdapter()
  {

  }

  /**
   * Get a reference to the Oracle Data Integrator Metadata adapter.
   * @param em the entity manager to use while accessing the repository, if required.
   * @return reference to the Metadata adapter.
   */
  public static OdiAdapter getInstance(IOdiEntityManager em)
  {
    // Each call creates a new adapter, so per-adapter caches (factory, helper, technologies) are
    // not shared between calls.
    if (em == null)
    {
      return null;
    }
    else
    {
      OdiAdapter result = new OdiAdapter();
      result.mEntityManager = em;
      return result;
    }
  }

  /**
   * Get a reference to the adapter using an OdiInstance
   *
   * @param instance ODI instance
   * @return An instance of OdiAdapter or null if instance is null
   */
  public static OdiAdapter getInstance(OdiInstance instance)
  {
    if (instance == null)
    {
      return null;
    }
    else
    {
      OdiAdapter result = new OdiAdapter();
      result.mOdiInstance = instance;
      // Setting the instance lets refreshRepositorySeededObjects(boolean) use it; adapters created
      // from an entity manager alone have none.
      result.mEntityManager = instance.getTransactionalEntityManager();
      return result;
    }
  }

  /**
   * Get a location adapter for a given dtabase object with a "default" context.
   *
   * @param modelObj This is a native object (such as a database) which can be interpreted as a location.
   * @param defaultContext the "default" context.   If a native model object is able to return a list of contexts
   *        (such as using the getAllContexts() method on a database) and the adapter also supports
   *        the "default" context, the "default" context will be returned.
   * @return the adapter for the given native model object.
   */
  public ILocation getLocationAdapter(IModelObject modelObj, IContext defaultContext) throws AdapterException
  {
    ILocation result = null;

    try
    {
      // Get the schema adapter instance.
      result = new OdiLocationAdapter(modelObj, defaultContext);
    }
    catch (Exception ex)
    {
      throw new AdapterException("Cannot create location adapter", ex);
    }

    return result;
  }

  /**
   * Get a model object adapter for the given native model object.
   *
   * @param nativeModelObject The native technology-specific model object such as a database table
   *        that will eventually be converted into an adapter that will provide information such as
   *        the object file format, mapping between Java data types and database types, etc.
   * @return the model object adapter for the given native model object.
   */
  public IModelObject getModelObject(Object nativeModelObject) throws AdapterException
  {
    // Already-adapted objects are returned as is; an unrecognised type returns null.
    if (nativeModelObject instanceof IModelObject)
    {
      return (IModelObject)nativeModelObject;
    }

    IModelObject result = null;

    if (nativeModelObject instanceof OdiDataStore)
    {
      OdiDataStore dataStore = (OdiDataStore)nativeModelObject;
      result = new OdiDataStoreAdapter(dataStore);
    }
    else if (nativeModelObject instanceof OdiColumn)
    {
      OdiColumn column = (OdiColumn)nativeModelObject;
      result = new OdiDataStoreAdapter.OdiColumnAdapter(column);
    }
    else if (nativeModelObject instanceof OdiDataType)
    {
      OdiDataType dataType = (OdiDataType)nativeModelObject;
      result = new OdiDataStoreAdapter.OdiDataTypeAdapter(dataType);
    }
    else if (nativeModelObject instanceof OdiReference)
    {
      OdiReference ref = (OdiReference)nativeModelObject;
      result = new OdiDataStoreAdapter.OdiDataStoreRelationshipAdapter(ref);
    }
    else if (nativeModelObject instanceof OdiFilter)
    {
      OdiFilter fil = (OdiFilter)nativeModelObject;
      result = new OdiDataStoreAdapter.OdiDataStoreFilterAdapter(fil);
    }
    else if (nativeModelObject instanceof OdiCondition)
    {
      OdiCondition con = (OdiCondition)nativeModelObject;
      result = new OdiDataStoreAdapter.OdiDataStoreConditionAdapter(con);
    }
    else if (nativeModelObject instanceof ReferenceColumn)
    {
      ReferenceColumn refCol = (ReferenceColumn)nativeModelObject;
      result = new OdiDataStoreAdapter.OdiColumnRelationshipAdapter(refCol);
    }
    else if (nativeModelObject instanceof OdiModel)
    {
      OdiModel model = (OdiModel) nativeModelObject;
      result = new OdiDataStoreAdapter.OdiModelAdapter(model, this);
    }
    else if (nativeModelObject instanceof OdiLogicalSchema)
    {
      OdiLogicalSchema logSchema = (OdiLogicalSchema)nativeModelObject;
      result = new OdiLocationAdapter.OdiLogicalSchemaAdapter(logSchema);
    }
    else if (nativeModelObject instanceof OdiPhysicalSchema)
    {
      OdiPhysicalSchema physSchema = (OdiPhysicalSchema)nativeModelObject;
      result = new OdiLocationAdapter.OdiPhysicalSchemaAdapter(physSchema);
    }
    else if (nativeModelObject instanceof OdiDataServer)
    {
      OdiDataServer server = (OdiDataServer)nativeModelObject;
      result = new OdiLocationAdapter.OdiDataServerAdapter(server);
    }
    else if (nativeModelObject instanceof OdiContext)
    {
      OdiContext context = (OdiContext)nativeModelObject;
      result = new OdiLocationAdapter.OdiContextAdapter(context);
    }
    else if (nativeModelObject instanceof OdiFolder)
    {
      OdiFolder folder = (OdiFolder)nativeModelObject;
      result = new OdiDataStoreAdapter.OdiFolderAdapter(folder);
    }
    else if (nativeModelObject instanceof OdiDimension)
    {
      OdiDimension dim = (OdiDimension)nativeModelObject;
      result = OdiDimensionAdapter.findOrCreateDimensionAdapter(dim, this);
    }
    else if (nativeModelObject instanceof OdiLevel)
    {
      OdiLevel lev = (OdiLevel)nativeModelObject;
      // Levels are wrapped by an inner adapter of their dimension's adapter, so the dimension
      // adapter is found or created first.
      result = OdiDimensionAdapter.findOrCreateDimensionAdapter(lev.getDimension(), this).new OdiLevelAdapter(lev);
    }

    if (result != null)
    {
      return result;
    }
    else
    {
      return null;
    }
  }

  /**
   * Get a factory that can create model object adapters.
   * In some cases, it is important to cache the use of model object adapters so that the performance
   * of validation is more acceptable.   Object adapters maintain a factory pattern that can be used
   * to create the model object adapters.   For some projects, it is important to make use of the factory,
   * rather than using direct factory methods such as refreshModelObject(..)
   *
   * @return the object adapter factory to be used from.
   */
  public IObjectAdapterFactory getObjectAdapterFactory() throws AdapterException
  {
    // Created lazily and kept for the life of this adapter so created object adapters can be
    // reused.
    if (mObjectAdapterFactory == null)
    {
      mObjectAdapterFactory = new OdiObjectAdapterFactory(this);
    }

    return mObjectAdapterFactory;
  }

  /**
   * Refresh all of the technologies, languages, language technology implementation,
   * and language scripts if needed.
   * @param instance the odi instance that is part of the current session.
   */
  public void refreshRepositorySeededObjects(OdiInstance instance) throws AdapterException
  {
    refreshRepositorySeededObjects(instance, true);
  }

  private boolean mSeedingInProgress = false;
  private OdiInstance mOdiInstance = null;
    /**
     *
     * @param forceRefresh true to refresh the seeded objects even if the seeding is up to date.
     * @throws AdapterException
     */
  public void refreshRepositorySeededObjects(boolean forceRefresh) throws AdapterException
  {
    refreshRepositorySeededObjects(mOdiInstance, forceRefresh);
  }

  /**
   * Refresh the seeded objects, or only the static component type cache when the seeding is up to date
   * and no refresh is forced.
   * @param instance
   * @throws AdapterException
   */
  public void refreshRepositorySeededObjects(OdiInstance instance, boolean forceRefresh) throws AdapterException
  {
    if (instance == null)
    {
      return;
    }

    if (instance.getWorkRepository() == null)
    {
      // No work repository, so no need to load.
      return;
    }

    WorkRepository workRepository = instance.getWorkRepository();
    if(workRepository.getType() == WorkRepository.WorkType.RUNTIME){
      // We are in the runtime repository, exiting.
      return;
    }

    try{
      mOdiInstance = instance;
      mSeedingInProgress = true;
      // Check the mapping seeding version, and if not up to date, refresh the seeded objects.
      long repositorySeedingVersion = getRepositorySeedingVersion(instance, false);

      boolean doRefreshSeeding = false;
      boolean clientSeedingIsOutOfDate = false;
      // A repository version below the client version triggers a full reseed; a higher version
      // only sets a flag that leads to a user confirmation prompt, and the repository is never
      // downgraded. A version of -1 (unreadable) counts as lower, so a full reseed follows.
      if(repositorySeedingVersion < SEEDING_VERSION)
      {
        doRefreshSeeding = true;
      }
      else if(repositorySeedingVersion > SEEDING_VERSION)
      {
        JAVA_LOGGER.warning("The repository seeding version is greater than the client version.   Repository seeding version=" + repositorySeedingVersion + ", client seeding version=" + SEEDING_VERSION + ".  It is recommended to upgrade the client.");
        clientSeedingIsOutOfDate = true;
      }
      boolean staticCacheInitializeOnly = false;
      // Without a forced refresh and with up-to-date seeding, the work reduces to initializing the
      // static component type cache, and nothing at all is done once that cache is ready.
      if(forceRefresh == false)
      {
        // No need to refresh the seeded objects if already done once.
        if (!doRefreshSeeding)
        {
          // If static cache init is done too, no need to continnue.
          if (MapComponentRegistry.isStaticCacheInitializeDone())
          {
            return;
          }
          // Otherwise, only init static cache and continue.
          staticCacheInitializeOnly = true;
        }
      }

      if(staticCacheInitializeOnly)
      {
        JAVA_LOGGER.warning("Refreshing static component type cache.");
      }
      else
      {
        JAVA_LOGGER.warning("Refreshing/creating repository seeded objects.");
      }
      // Seeding writes to the repository, so a thread with no authentication is given an internal
      // one for the duration; it is cleared in the inner finally block only when this method set
      // it.
      boolean hasThreadAuth = instance.getSecurityManager().hasCurrentThreadAuthentication();
      // Without a current thread authentication, temporarily authenticate as the internal install user.
      if(!hasThreadAuth){
        SnpUser searchUser = null;
        DwgConnectConnection masterConnect = null;
        try{
          InternalAuthentication byPassAuthent = new InternalAuthentication(new InternalSecurityManager("TORRORIX_INSTALL"),
                                                                            instance.getSecurityManager(), instance);
          instance.getSecurityManager().setCurrentThreadAuthentication(byPassAuthent);
        }catch (Exception sqlEx) {
          sqlEx.printStackTrace();
          // When the internal authentication cannot be set up, seeding is abandoned silently; the
          // outer finally still closes the connections.
          return;
        }
        finally{
          if(masterConnect!=null)masterConnect.getConnectConnection().disconnect();
        }
      }

      if(clientSeedingIsOutOfDate)
      {
        // A UserCancelledException from these verify calls is not caught here and propagates to
        // the caller; afterOpen rethrows it.
        verifyConnection(repositorySeedingVersion);
      }
      else if(!staticCacheInitializeOnly)
      {
        // The prompt only appears for a previously seeded repository (version above 1); a new or
        // unreadable repository is seeded without asking.
        verifyRefreshRepositorySeeding(repositorySeedingVersion);
        JAVA_LOGGER.warning("The repository seeding version is less than the client version.   Repository seeding version=" + repositorySeedingVersion + ", client seeding version=" + SEEDING_VERSION + ".  The repository seeding will be refreshed.");
      }


      try{
        // The component registry is initialized first, before the property definitions, templates
        // and KMs that follow.
        MapComponentRegistry.getInstance(this).initialize(instance, forceRefresh, staticCacheInitializeOnly);
        if (!staticCacheInitializeOnly)
        {
          try
          {
            RootClassRegistry.getInstance(this).initializeDefinitions(instance, forceRefresh);
          }
          catch(Exception ex)
          {
            JAVA_LOGGER.warning("Error while initializing the global mapping property definitions. ");
            ex.printStackTrace();
          }
        }

        ETLHelper helper = ETLHelper.getInstance(instance, getEntityManager());
        if (!staticCacheInitializeOnly)
        {
          try{
            KMTemplateRegistry.getInstance(getEntityManager()).loadKMTemplates(helper);
          }catch(Exception ex)
          {
            JAVA_LOGGER.warning("Error while seeding KM templates. ");
            ex.printStackTrace();
          }
          ((GlobalObjectHelper)getGlobalObjectHelper()).loadAllKMs(helper, forceRefresh);
          ((GlobalObjectHelper)getGlobalObjectHelper()).loadSeededUserDefinedFunctions(helper);
          ((GlobalObjectHelper)getGlobalObjectHelper()).loadSeededStorageFormatTypes(helper);

          refreshStorageTechnologyXmls(this.mOdiInstance);
          // The version is written only after every seeding step succeeded, so a failure part way
          // leaves the old version and the next open retries the reseed.
          if(!clientSeedingIsOutOfDate)
          {
            updateSeedingVersion(instance, false, SEEDING_VERSION);
            // verify the seeding version is good.
            long newCurrentSeedingVersion = getRepositorySeedingVersion(instance, false);
            if(newCurrentSeedingVersion != SEEDING_VERSION)
            {
              JAVA_LOGGER.warning("Internal Error: Seeding version was not updated correctly.");
            }
          }
          mRefreshSeededObjectsDone = true;
        }
        // Always load the custom KMs
        ((GlobalObjectHelper)getGlobalObjectHelper()).loadAllCustomKMs(helper);
      }catch(Exception ex){
        // Any failure in the seeding steps is wrapped; the finally block still clears a temporary
        // thread authentication.
        throw new AdapterException("Mapping repository seeding failed", ex);
      }finally{
        if(!hasThreadAuth){
          instance.getSecurityManager().clearCurrentThreadAuthentication();
        }
      }
    }
    finally{
      if(mWorkConnection != null)
        if (mWorkConnection.getConnectConnection() != null)
          if (mWorkConnection.getConnectConnection().getdBConnection() != null)
            mWorkConnection.getConnectConnection().disconnect();
      if(mMasterConnection != null)
        if (mMasterConnection.getConnectConnection() != null)
          if (mMasterConnection.getConnectConnection().getdBConnection() != null)
            mMasterConnection.getConnectConnection().disconnect();
      // Cleared in the finally block so that isRefreshSeededObjectsInProgress never stays true
      // after an exception or early return.
      mSeedingInProgress = false;
    }
    // Only reached when the try block completes; an early return (up-to-date seeding with the
    // static cache already initialized, or failed authentication) or an exception skips the shared
    // cache invalidation.
    instance.invalidateAllSharedCaches();
  }

  public boolean isRefreshSeededObjectsInProgress()
  {
    return mSeedingInProgress;
  }

  /**
   * Close the adapter. Nothing to do for the ODI adapter.
   */
  public void closeAdapter() {}

  /**
   * Returns true if refreshing the repository seeded objects is done.
   */
  public boolean isRefreshSeededObjectsDone()
  {
    return mRefreshSeededObjectsDone;
  }

  /**
   * Initialize the Generic Technology.
   * @param instance
   */
  public void initMappingTechnology(OdiInstance instance) throws AdapterException
  {
    WorkRepository workRepos = instance.getWorkRepository();
    if (workRepos == null) // no work repository
    {
      return;
    }

    IOdiTechnologyFinder finder = (IOdiTechnologyFinder)getEntityManager().getFinder(OdiTechnology.class);
    OdiTechnology genericTechno = finder.findByCode("GENERIC_SQL");
    if(genericTechno != null)
    {
      Collection<? extends ILanguageImpl> langs = genericTechno.getImplementedLanguages();
      for(ILanguageImpl lang : langs)
      {
        MappingGenericTechnology.getInstance(this).addLanguage(lang);
      }
    }
  }

  /**
   * Set the EntityManager that this adapter is set with.
   * @param entityManager
   */
  public void setEntityManager(IOdiEntityManager entityManager)
  {
    mEntityManager = entityManager;
  }

  /**
   * Get the EntityManager that this adapter is set with.
   * @return the entity manager
   */
  public IOdiEntityManager getEntityManager()
  {
    return mEntityManager;
  }

  /**
   * Retrieve a context with the given name.
   * @param name
   * @return
   */
  public IContext getContext(String name) throws AdapterException
  {
    IOdiContextFinder contextFinder = (IOdiContextFinder)getEntityManager().getFinder(OdiContext.class);
    if (contextFinder == null)
    {
      return null;
    }

    OdiContext context = contextFinder.findByCode(name);
    IContext result = null;

    if (context != null)
    {
      result = (IContext)getModelObject(context);
    }

    return result;
  }

  /**
   * Retrieve the global context for designer view.
   * @return
   * @throws AdapterException
   */
  public IContext getDefaultContext() throws AdapterException
  {
    IOdiContextFinder contextFinder = (IOdiContextFinder)getEntityManager().getFinder(OdiContext.class);
    if (contextFinder == null)
    {
      return null;
    }

    OdiContext globalContext = contextFinder.findDefaultContext();
    return globalContext;
  }

  /**
   * Determine if we are referring to a local repository, such as a handy repository, in the meta data.
   * ODI repository adapter is never a local repository.
   * @return false.
   */
  public boolean isLocalRepositoryAdapter() throws AdapterException
  {
    return false;
  }

  /**
   * Get the default generic technology for the adapter.
   * @return A generic data type and conversion registry where standard gettable, setable, and conversion rules
   *         can be registered.
   */
  public ITechnology getGenericTechnology() throws AdapterException
  {
    // Look up the "GENERIC_SQL" technology.
      IOdiTechnologyFinder technoFinder = (IOdiTechnologyFinder)getEntityManager().getFinder(OdiTechnology.class);
      if (technoFinder == null)
      {
        return null;
      }

      OdiTechnology odiResult = technoFinder.findByCode("GENERIC_SQL");

      ITechnology result = odiResult;

      return result;
  }

  /**
   * Find a technology in the adapter with the given name.
   * @param techCode the technology code to lookup.
   * @return
   */
  public ITechnology getTechnology(String techCode) throws AdapterException
  {
    IOdiTechnologyFinder technoFinder = (IOdiTechnologyFinder)getEntityManager().getFinder(OdiTechnology.class);
    if(technoFinder == null)
    {
      return null;
    }

    OdiTechnology odiResult = technoFinder.findByCode(techCode);
    if(odiResult == null)
    {
      // Falls back to the upper-case code, so "oracle" finds a technology coded "ORACLE" when no
      // exact match exists.
      odiResult = technoFinder.findByCode(techCode.toUpperCase());
    }

    ITechnology result = odiResult;

    return result;
  }

  /**
   * Retrieve a language by name.
   * @param langName See name.
   * @return See description.
   * @throws AdapterException Thrown when an internal error occurs retrieving the language.
   */
  public ILanguage getLanguage(String langName) throws AdapterException
  {
    IOdiLanguageFinder langFinder = (IOdiLanguageFinder)getEntityManager().getFinder(OdiLanguage.class);
    if(langFinder == null)
    {
      return null;
    }

      return langFinder.findByName(langName);
  }

  /**
   * Lookup a model object that matches the description.
   * @param adapterInterfaceType The adapter interface type as defined in AdapterBase.
   * @param globalId The global id of the object to retrieve.
   * @return the object based on the adapter interface type and global id (such as an IDataStore).
   * @throws AdapterException Thrown when an internal error occurs in searching for the object adapter.
   */
  public IModelObject findModelObject(String adapterInterfaceType, String globalId, String qualifiedName)
    throws AdapterException
  {
    return findModelObject(adapterInterfaceType, null, null, globalId, qualifiedName);
  }

  public IModelObject findModelObject(String adapterInterfaceType, String fcoGlobalId, String fcoQualifiedName, String globalId, String qualifiedName)
    throws AdapterException
  {
    try
    {
      // Lookup failures are logged and turn into null; callers cannot tell an error from a missing
      // object.
      return getObjectAdapterFactory().createObjectAdapter(adapterInterfaceType, null, fcoGlobalId, fcoQualifiedName, null, globalId, qualifiedName, null);
    }
    catch (AdapterException ex)
    {
      JAVA_LOGGER.warning(ex.getMessage());
    }
    catch (Exception ex)
    {
      JAVA_LOGGER.throwing(getClass().getName(), "findModelObject", ex);
    }

    return null;
  }

  /**
   * Lookup a model object that matches the description.
   * @param adapterInterfaceType The adapter interface type as defined in AdapterBase.
   * @param qualifiedNames The qualified names of the object to retrieve.
   * @return the objects based on the adapter interface type and qualified names (such as an IDataStore).
   */
  public Collection<? extends IModelObject> findModelObjects(
    String adapterInterfaceType,
    String projectCode,
    String[] qualifiedNames)
  {
    return getObjectAdapterFactory().createObjectAdapters(adapterInterfaceType, projectCode, qualifiedNames);
  }

  /**
   * Lookup global model object that matches the given adapter interface type.
   * @param adapterInterfaceType The adapter interface type as defined in AdapterBase.
   * @param qualifiedNames The qualified names of the object to retrieve.
   * @return the objects based on the adapter interface type and qualified names (such as an IDataStore).
   */
  public Collection<? extends IModelObject> findModelObjects(
    String adapterInterfaceType,
    String[] qualifiedNames)
  {
    return getObjectAdapterFactory().createObjectAdapters(adapterInterfaceType, qualifiedNames);
  }


  public Collection<? extends IModelObject> findModelObjectsIncludingGlobal(
    String adapterInterfaceType,
    String projectCode,
    String[] qualifiedNames)
  {
    List<IModelObject> result = new ArrayList<IModelObject>();
    // First gather all objects.
    Collection<? extends IModelObject> objs = findModelObjects(adapterInterfaceType, qualifiedNames);
    // Sequences and variables are the only types kept; objects of any other type are dropped
    // because their project code stays null.
    if (objs == null)
    {
      return null;
    }

    // Next, add those that are global (no project) and those that belong to the given projectCode.
    for (IModelObject obj : objs)
    {
      String objProjectCode = null;
      if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.SEQUENCE_TYPE_FULLNAME, adapterInterfaceType))
      {
        IProject proj = ((ISequence)obj).getProject();
        if (proj == null)
        {
          // "GLOBAL" marks objects with no project, which are kept for every projectCode,
          // including null.
          objProjectCode = "GLOBAL";
        }
        else
        {
          objProjectCode = proj.getCode();
        }
      }
      else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.VARIABLE_TYPE_FULLNAME, adapterInterfaceType))
      {
        IProject proj = ((IVariable)obj).getProject();
        if (proj == null)
        {
          objProjectCode = "GLOBAL";
        }
        else
        {
          objProjectCode = proj.getCode();
        }
      }

      if (objProjectCode != null)
      {
        if (objProjectCode.equals("GLOBAL") || (projectCode != null && objProjectCode.equals(projectCode)))
        {
          result.add(obj);
        }
      }
    }

    return result;
  }


  /**
   * Lookup an object based on the adapter interface type and a reference, usually a global id.
   */
  public <T extends IModelObject> T resolveReference(IModelObjectReference<T> reference) throws AdapterException
  {
    return (T)getObjectAdapterFactory().createObjectAdapter(reference);
  }

  public IModelObject findModelObjectWithParent(String adapterInterfaceType, Object parentObj, String name)
    throws AdapterException
  {
    try
    {
      if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.MAP_ATTRIBUTE_TYPE_FULLNAME, adapterInterfaceType))
      {
        MapConnectorPoint cp = (MapConnectorPoint)parentObj;
        return cp.findAttribute(name);
      }
      else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.COLUMN_TYPE_FULLNAME, adapterInterfaceType))
      {
        OdiDataStore ds = (OdiDataStore)parentObj;
        return ds.getColumn(name);
      }
      else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.KM_TYPE_FULLNAME, adapterInterfaceType))
      {
        OdiProject proj = (OdiProject)parentObj;
        if (proj != null)
        {
          List<? extends IKnowledgeModule> kms = proj.getAllKMs();
          for (IKnowledgeModule km : kms)
          {
            if (km.getName().equals(name))
            {
              return km;
            }
          }
        }
        else
        {
          // A null project searches the global KMs; with a project, no match falls through to the
          // null return.
          return getGlobalObjectHelper().findKM(null, name);
        }
      }
    }
    catch (Exception ex)
    {
      JAVA_LOGGER.warning(ex.getMessage());
    }

    return null;
  }

  /**
   * Find all model objects of the given adapter interface type (such as all datastores).
   * @param adapterInterfaceType Adapter interface type as defined in AdapterBase.
   */
  public List<IModelObject> findAllModelObjectsOfType(String adapterInterfaceType) throws AdapterException
  {
    // Shortened first so both the full and the short interface type names compare equal below.
    adapterInterfaceType = MapRootContainer.getShortAdapterInterfaceType(adapterInterfaceType);
    List<IModelObject> result = new ArrayList<IModelObject>();
    try
    {
      if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASTORE_TYPE_FULLNAME, adapterInterfaceType))
      {
        Collection<OdiDataStore> datastores = (Collection<OdiDataStore>)getEntityManager().findAll(OdiDataStore.class);
        for (OdiDataStore ds : datastores)
        {
          result.add(ds);
        }
      }
      else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.TECHNO_TYPE_FULLNAME, adapterInterfaceType))
      {
        Collection<OdiTechnology> technos = (Collection<OdiTechnology>)getEntityManager().findAll(OdiTechnology.class);
        for (OdiTechnology techno : technos)
        {
          result.add(techno);
        }
      }
      else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.CONTEXT_TYPE_FULLNAME, adapterInterfaceType))
      {
        Collection<OdiContext> contexts = (Collection<OdiContext>)getEntityManager().findAll(OdiContext.class);
        for (OdiContext context : contexts)
        {
          result.add(context);
        }
      }
      else if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.SCHEMA_MODEL_TYPE, adapterInterfaceType))
      {
        Collection<OdiModel> models = (Collection<OdiModel>)getEntityManager().findAll(OdiModel.class);
        for (OdiModel model : models)
        {
          result.add(model);
        }
      }
    }
    catch (Exception ex)
    {
      JAVA_LOGGER.warning(ex.getMessage());
    }

    return result;
  }

  /**
   * Find an object based on the given global id and class type.
   *
   * @param type The type of the entity to find
   * @param globalId the global id of the entity to find.
   * @return the found entity or null if no entity is found with the given parameters.
   */
  public Object findPersistentObjectByGlobalId(Class type, String globalId) throws AdapterException
  {
    Object result = null;

    if (Mapping.class.equals(type))
    {
      IMappingFinder finder = (IMappingFinder)getEntityManager().getFinder(Mapping.class);
      result = finder.findByGlobalId(globalId);
    }
    else if (MappingDataType.class.equals(type))
    {
      MappingGenericTechnology genericTechno = MappingGenericTechnology.getInstance(this);
      result = genericTechno.findDataTypeByGlobalId(globalId);
    }
    else if (ReusableMapping.class.equals(type))
    {
      IReusableMappingFinder finder = (IReusableMappingFinder)getEntityManager().getFinder(ReusableMapping.class);
      result = finder.findByGlobalId(globalId);
    }
    else if (MapComponentType.class.equals(type))
    {
      IMapComponentTypeFinder finder = (IMapComponentTypeFinder)getEntityManager().getFinder(MapComponentType.class);
      result = finder.findByGlobalId(globalId);
    }
    else if (PropertyDefinition.class.equals(type))
    {
      IPropertyDefinitionFinder finder = (IPropertyDefinitionFinder)getEntityManager().getFinder(PropertyDefinition.class);
      result = finder.findByGlobalId(globalId);
    }

    return result;
  }

  /**
   *
   * Find an object based on the given name and class type.
   *
   * @param type The class type of the entity to find.
   * @param name the name of the entity to find.
   * @return the found entity or null if no entity is found with the given parameters.
   */
  public Object findPersistentObject(Class type, Object parent, String name) throws AdapterException
  {
    Object result = null;

    if (Mapping.class.equals(type))
    {
      IFolder parentFolder = (IFolder)parent;
      IMappingFinder finder = (IMappingFinder)getEntityManager().getFinder(Mapping.class);
      result = finder.findByName(parentFolder, name);
    }
    else if (MappingDataType.class.equals(type))
    {
      result = MappingGenericTechnology.getInstance(this).getMappingDataType(name);
    }
    else if (ReusableMapping.class.equals(type))
    {
      IReusableMappingFinder finder = (IReusableMappingFinder)getEntityManager().getFinder(ReusableMapping.class);
      if (parent == null)
      {
        result = finder.findGlobalByName(name);
      }
      else if (parent instanceof IFolder)
      {
        IFolder parentFolder = (IFolder)parent;
        result = finder.findByName(parentFolder, name);
      }
      else if (parent instanceof IProject)
      {
        IProject parentProject = (IProject)parent;
        OdiProject nativeProject;
        if (parentProject instanceof ObjectAdapterBase)
        {
          nativeProject = (OdiProject)((ObjectAdapterBase)parentProject).getNativeModelObject();
        }
        else
        {
          nativeProject = (OdiProject)parentProject;
        }
        result = finder.findByName(nativeProject, name);
      }
    }
    else if (MapPhysicalDesign.class.equals(type))
    {
      IMapping parentMapping = (IMapping)parent;
      result = ((Mapping)parentMapping).findPhysicalDesign(name);
    }
    else if (MapComponentType.class.equals(type))
    {
      IMapComponentTypeFinder finder = (IMapComponentTypeFinder)getEntityManager().getFinder(MapComponentType.class);
      result = finder.findByName(name);
    }
    else if (PropertyDefinition.class.equals(type))
    {
      // A property definition matches when its owner equals the parent (no owner for a null parent).
      IPropertyDefinitionFinder finder = (IPropertyDefinitionFinder)getEntityManager().getFinder(PropertyDefinition.class);
      Collection resultColl = finder.findByName(name);
      for (Object resultObj : resultColl)
      {
        PropertyDefinition resultPropDef = (PropertyDefinition)resultObj;
        // A null parent matches only a definition with no owner; the first match wins when several
        // have the same name.
        if (parent == null && resultPropDef.getOwner() == null)
        {
          result = resultPropDef;
          break;
        }
        else if (parent != null)
        {
          if (parent.equals(resultPropDef.getOwner()))
          {
            result = resultPropDef;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Retrieve a list of persistent entity objects for the given class type.
   * @param type the class type of the object to retrieve.
   * @return the list of objects for the class type.
   */
  public List<Object> findPersistentObjects(Class type, Object parent) throws AdapterException
  {
    List<Object> result = new ArrayList<Object>();

    if (Mapping.class.equals(type))
    {
      IFolder parentFolder = (IFolder)parent;
      IMappingFinder finder = (IMappingFinder)getEntityManager().getFinder(Mapping.class);
      // All mappings are returned; the parent folder is cast but not used as a filter. Likewise
      // for reusable mappings and the parent project below.
      Collection resultColl = finder.findAll();
      result.addAll(resultColl);
    }
    else if (ReusableMapping.class.equals(type))
    {
      IProject parentProject = (IProject)parent;
      IReusableMappingFinder finder = (IReusableMappingFinder)getEntityManager().getFinder(ReusableMapping.class);
      Collection resultColl = finder.findAll();
      result.addAll(resultColl);
    }
    else if (MapComponent.class.equals(type))
    {
      MapRootContainer parentContainer = (MapRootContainer)parent;
      try
      {
        for (IMapComponent comp : parentContainer.getComponents())
        {
          result.add(comp);
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    else if (MapComponentType.class.equals(type))
    {
      IMapComponentTypeFinder finder = (IMapComponentTypeFinder)getEntityManager().getFinder(MapComponentType.class);
      Collection types = finder.findAll();
      result.addAll(types);
    }
    return result;
  }

  /**
   * Retrieve a list of persistent entity objects for the given class type.
   * @param type the class type of the object to retrieve.
   * @return the list of objects for the class type.
   */
  public List<Object> findObjectsOfType(Class type) throws AdapterException
  {
    List<Object> result = new ArrayList<Object>();

    Collection resultColl = getEntityManager().findAll(type);
    result.addAll(resultColl);

    return result;
  }


  /**
   * Retrieve a list of objects that reference the given object.
   * @param referencedObject
   * @param type
   * @return
   */
  public List<Object> findReferencingObjects(Class type, IModelObject referencedObject) throws AdapterException
  {
    List<Object> result = new ArrayList<Object>();

    if (Mapping.class.equals(type))
    {
      IMappingFinder finder = (IMappingFinder)getEntityManager().getFinder(Mapping.class);
      Collection<Mapping> resultColl = finder.findByMapRefRefIdAndType(referencedObject.getBigNumericId(), referencedObject.getDomainInterfaceType());
      Collection<MapRootContainer> mappings = new ArrayList<MapRootContainer>();
      mappings.addAll(resultColl);
      result.addAll(resultColl);
    }
    else if (ReusableMapping.class.equals(type))
    {
      IReusableMappingFinder finder = (IReusableMappingFinder)getEntityManager().getFinder(ReusableMapping.class);
      Collection<ReusableMapping> resultColl = finder.findByMapRefRefGuid(referencedObject.getGlobalId());
      Collection<MapRootContainer> mappings = new ArrayList<MapRootContainer>();
      mappings.addAll(resultColl);
      result.addAll(resultColl);
    }

    return result;
  }

  private GlobalObjectHelper mGlobalObjectHelper = null;

  /**
   * Get the helper for global objects such as KMs.
   * @return the global object helper.
   */
  public IGlobalObjectHelper getGlobalObjectHelper()
  {
    if (mGlobalObjectHelper == null)
    {
      mGlobalObjectHelper = new GlobalObjectHelper(this);
    }

    return mGlobalObjectHelper;
  }

  /**
   * Persist in the repository a persistent object that was retrieved using findByName.........
   * @param persistableObject the persistable object to persist.
   * @return true if persisted successfuly.
   */
  public boolean persist(Object persistableObject)
  {
    if (!(persistableObject instanceof IOdiEntity))
    {
      throw new RuntimeException("Attempt to persist an object that is not an instance of IOdiEntity.   Only root owner class instances can be passed to the persist call.");
    }
    getEntityManager().persist((IOdiEntity)persistableObject);
    return true;
  }

  /**
   * Refresh an entity (that has been persisted) with data from the repo.
   */
  public boolean refresh(Object persistableObject)
  {
    getEntityManager().refresh((IOdiEntity)persistableObject);
    return true;
  }

  /**
   * Remove in the repository a persistent object that was retrieved using findByName.
   * @param persistableObject the persistable object to remove.
   * @return true if removed successfuly.
   */
  public boolean remove(Object persistableObject)
  {
    if (persistableObject == null)
    {
      // A null object counts as removed; any other non-entity fails on the cast.
      return true;
    }
    getEntityManager().remove((IOdiEntity)persistableObject);
    return true;
  }

  /**
   * Detach an object so that it is no long being considered managed by the repository.
   */
  public boolean detach(Object persistableObject)
  {
    getEntityManager().detach((IOdiEntity)persistableObject);
    return true;
  }

  /**
   * Merge (insert if new one, update if already exists) an object to repository.
   */
  public Object merge(Object persistableObject)
  {
    return getEntityManager().merge((IOdiEntity)persistableObject);
  }

  /**
   * Flush pending changes.
   */
  public void flush()
  {
    getEntityManager().flush();
  }

  public static final String ADAPTER_NAME = "ODI";

  private IOdiEntityManager mEntityManager = null;
  private DwgConnectConnection mMasterConnection = null;
  private DwgConnectConnection mWorkConnection = null;

  public static final String METADATA_FOR_SNPS_JDBC_DRIVERS = "MetadataForSnpsJDBCDrivers";
  public static final String RESOURCE_NAME = "ResourceName";

  /**
   * Retrieve the seeding version stored in the repository sequence table
   * of the master or work repository.
   * @param instance
   * @param isMaster true when using master, false when uing work.
   * @return the seeding version, or -1 if it cannot be read.
   */
  private long getRepositorySeedingVersion(OdiInstance instance, boolean isMaster) throws AdapterException
  {
    if(instance == null)
    {
      return -1L;
    }
    if(instance.isClosed())
    {
      return -1L;
    }
    String tableName = "SEEDING_VERSION";
    String seqTableName = isMaster?"SNP_ENT_ID":"SNP_ID";
    // Both connections are obtained even when only one is read, because the work connection is
    // opened through the master connection. They stay in fields and are closed by
    // refreshRepositorySeededObjects.
    mMasterConnection = getMasterDwgConnectConnection(instance);
    mWorkConnection = getWorkDwgConnectConnection(instance, mMasterConnection);
    long result = -1;
    try
    {
      DwgConnectConnection connection;
      if(isMaster)
      {
        connection = mMasterConnection;
      }
      else
      {
        connection = mWorkConnection;
      }
      // The seeding version is kept as the current value of the "SEEDING_VERSION" entry in the
      // sequence table (SNP_ID for work, SNP_ENT_ID for master). Errors are printed and -1 is
      // returned, which callers treat as out of date.
      long id = RepositorySequenceUtils.getCurrentId(seqTableName, "SEEDING_VERSION", connection);
      result = id;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

    return result;
  }

  /**
   * Set the seeding version.
   * @param instance
   * @param isMaster true when using the master/work repo.
   * @param value the value to set to.
   * @return the current value.
   */
  private long updateSeedingVersion(OdiInstance instance, boolean isMaster, long value) throws AdapterException
  {
    if(instance == null)
    {
      return -1L;
    }
    if(instance.isClosed())
    {
      return -1L;
    }
    String tableName = "SEEDING_VERSION";
    String seqTableName = isMaster?"SNP_ENT_ID":"SNP_ID";
    mMasterConnection = getMasterDwgConnectConnection(instance);
    mWorkConnection = getWorkDwgConnectConnection(instance, mMasterConnection);
    long result = -1;
    try
    {
      DwgConnectConnection connection;
      if(isMaster)
      {
        connection = mMasterConnection;
      }
      else
      {
        connection = mWorkConnection;
      }
      // The stored value is always the client SEEDING_VERSION; the value parameter is not used.
      long id = RepositorySequenceUtils.setIdValue(seqTableName, "SEEDING_VERSION", connection, SEEDING_VERSION);
      result = id;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

    return result;
  }

  private static MappingUtils.ConfirmationCallback mConfirmationCallback = null;

  /**
   * When a connection is established, privide the user an indication that
   * the client version is older than the repository seeding version, so they can make teh right decision
   * about whether to use an older client with newer repository.
   * @param repositorySeedingVersion
   */
  private void verifyConnection(long repositorySeedingVersion) throws AdapterException
  {
    if(mConfirmationCallback == null)
    {
      return;
    }

    long clientSeedingVersion = getClientSeedingVersion();

    boolean isOGG = OdiInstance.useOGGView();
    // Declining the prompt throws UserCancelledException, which stops the connection because
    // afterOpen rethrows it. With no callback registered, no prompt is shown and the caller
    // proceeds.
    if(repositorySeedingVersion > clientSeedingVersion && isOGG == false)
    {
      // Show a prompt to allow the user to continue or not.
      String seedingMismatchMsg = MappingUtils.getTranslatedString("Connect.RepositorySeedingVersionMismatchMessage");
      boolean continueOK = mConfirmationCallback.confirm(seedingMismatchMsg);
      if(continueOK == false)
      {
        String msg = MappingUtils.getTranslatedString("Connect.RepositorySeedingVersionMismatchMessage.UserDidNotConfirm");
        throw new UserCancelledException(msg);
      }
    }
  }

  private void verifyRefreshRepositorySeeding(long repositorySeedingVersion) throws AdapterException
  {
    if(mConfirmationCallback == null)
    {
      return;
    }

    long clientSeedingVersion = getClientSeedingVersion();

    boolean isOGG = OdiInstance.useOGGView();
    // Versions 0 and 1 are treated as a repository that was never seeded, so no confirmation is
    // asked before seeding it.
    if(repositorySeedingVersion > 1L && repositorySeedingVersion < clientSeedingVersion && isOGG == false)
    {
      // Show a prompt - auto update will occur.
      String seedingToBeUpdatedMsg = MappingUtils.getTranslatedString("Connect.RepositorySeedingVersionWillBeUpdatedMessage");
      boolean continueOK = mConfirmationCallback.confirm(seedingToBeUpdatedMsg);
      if(continueOK == false)
      {
        String msg = MappingUtils.getTranslatedString("Connect.RepositorySeedingVersionMismatchMessage.UserDidNotConfirm");
        throw new UserCancelledException(msg);
      }
    }
  }

  /**
   * Set the confirmation call back used to confirm repository seeding version issues.
   * @param confirmCallback
   */
  public static void setConfirmationCallback(MappingUtils.ConfirmationCallback confirmCallback)
  {
    mConfirmationCallback = confirmCallback;
  }

  /**
   * Get the master repository connection, reconnecting when it is missing or closed.
   * @param instance
   * @throws oracle.odi.domain.adapter.AdapterException
   */

  protected DwgConnectConnection getMasterDwgConnectConnection(OdiInstance instance) throws AdapterException
  {
    try
    {
      // The cached connection is reused only while its JDBC connection exists and is open;
      // otherwise a new one is opened.
      if(mMasterConnection == null
        || mMasterConnection.getConnectConnection().getdBConnection() == null
        || mMasterConnection.getConnectConnection().getdBConnection().isClosed())
      {
        mMasterConnection = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(instance.getMasterRepository(), true);
      }
    }
    catch (java.sql.SQLException ex)
    {
      ex.printStackTrace();
      throw new AdapterException("Cannot connect to master repository.", ex);
    }
    return mMasterConnection;
  }

  protected DwgConnectConnection getWorkDwgConnectConnection(OdiInstance instance, DwgConnectConnection pMasterConnection) throws AdapterException
  {
    try
    {
      if(mWorkConnection == null
        || mWorkConnection.getConnectConnection().getdBConnection() == null
        || mWorkConnection.getConnectConnection().getdBConnection().isClosed())
      {
        mWorkConnection = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(pMasterConnection, instance.getWorkRepository(), true);
      }
    }
    catch (java.sql.SQLException ex)
    {
      ex.printStackTrace();
      throw new AdapterException("Cannot connect to work repository.", ex);
    }
    return mWorkConnection;
  }

  public void doInTransaction(Object repositoryInstanceObject, Runnable r, boolean forceCommit) throws AdapterException
  {
    if (!(repositoryInstanceObject instanceof OdiInstance))
    {
      throw new AdapterException(
        "The repositoryInstanceObject parameter when calling OdiAdapter.doInTransaction must be an instance of OdiInstance.");
    }

    OdiInstance odiInstance = (OdiInstance)repositoryInstanceObject;
    // Joins a current transaction when one exists; only a new transaction, or forceCommit, is
    // committed here.
    ITransactionStatus transaction = odiInstance.getTransactionManager().getTransaction(new DefaultTransactionDefinition());
    boolean newTrans = transaction.isNewTransaction();
    try
    {
      r.run();
    }
    catch (RuntimeException e)
    {
      // Only runtime exceptions are caught, so an Error thrown by the runnable leaves the
      // transaction without a rollback here.
      odiInstance.getTransactionManager().rollback(transaction);
      throw e;
    }

    // commit if requested
    if (forceCommit || newTrans)
    {
      try
      {
        odiInstance.getTransactionManager().commit(transaction);
      }
      catch (Exception ex)
      {
        // A commit failure is rethrown unchecked, not as AdapterException.
        throw new RuntimeException(ex);
      }
    }
  }

  /**
   * Get a flex field value manager to only use in-memory values given a list of flex field values.
   * This is useful when the calling UI already has flex field definitions and is wanting to show
   * flex field updates dynamically without being tied to a transaction boundary, but rather working
   * with transient objects.
   * @param user the flex field aware object to get the property values from.
   * @return the flex field value manager.
   */
  public IFlexFieldValueManager getWorkFlexFieldValueManager(final IFlexFieldUser user, final Collection<IOverridenFlexFieldValue> flexFieldValues)
  {
    IFlexFieldValueManager manager = new WorkFlexFieldValueManager(user)
    {
      protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues()
      {
        return flexFieldValues;
      }
    };

    return manager;
  }

  /**
   * Get a list of flex field values for a datastore.
   * @param datastore the datastore to retrieve the flex values from.
   * @return the list of flex field values for the datastore.
   */
  public List<IFlexFieldValue> getDataStoreFlexFieldValues(IDataStore datastore)
  {
    List<IFlexFieldValue> result = new ArrayList<IFlexFieldValue>();

    OdiDataStore table = (OdiDataStore)datastore;
    IOdiFlexFieldFinder finder = (IOdiFlexFieldFinder)getEntityManager().getFinder(OdiFlexField.class);
    table.initFlexFields(finder);

    Collection<oracle.odi.domain.flexfields.IFlexFieldValue> values = table.getFlexFieldsValues();
    for (oracle.odi.domain.flexfields.IFlexFieldValue value : values)
    {
      result.add((IFlexFieldValue)value);
    }

    return result;
  }

  /**
   * Get a list of flex field values for a column.
   * @param column the column to retrieve the flex values from.
   * @return the list of flex field values for the column.
   */
  public List<IFlexFieldValue> getColumnFlexFieldValues(IColumn column)
  {
    List<IFlexFieldValue> result = new ArrayList<IFlexFieldValue>();

    OdiColumn odiCol = (OdiColumn)column;
    IOdiFlexFieldFinder finder = (IOdiFlexFieldFinder)getEntityManager().getFinder(OdiFlexField.class);
    odiCol.initFlexFields(finder);

    Collection<oracle.odi.domain.flexfields.IFlexFieldValue> values = odiCol.getFlexFieldsValues();
    for (oracle.odi.domain.flexfields.IFlexFieldValue value : values)
    {
      result.add((IFlexFieldValue)value);
    }

    return result;
  }

  public IOdiKMFinder getKMFinder()
  {
    return (IOdiKMFinder)getEntityManager().getFinder(OdiKM.class);
  }

  public IOdiKMTemplateFinder getKMTemplateFinder()
  {
    return (IOdiKMTemplateFinder)getEntityManager().getFinder(OdiKMTemplate.class);
  }

  public IOdiUserFunctionFinder getUserFunctionFinder()
  {
    return (IOdiUserFunctionFinder)getEntityManager().getFinder(OdiUserFunction.class);
  }

  public IOdiDataStoreFormatTypeFinder getDataStoreFormatTypeFinder()
  {
    return (IOdiDataStoreFormatTypeFinder)getEntityManager().getFinder(OdiDataStoreFormatType.class);
  }

  public static MapPhysicalDesign findPhysicalDesignById(IOdiEntityManager em, Number mappingId, Number deploymentSpecId)
  {
    Mapping map = (Mapping)em.findById(Mapping.class, mappingId);
    if(map != null)
    {
      return map.getRealObject().findPhysicalDesignById(deploymentSpecId);
    }
    return null;
  }

  public static MapPhysicalDesign findPhysicalDesignByGlobalId(IOdiEntityManager em, String mappingGlobalId, String deploymentSpecGlobalId)
  {
    Mapping map = (Mapping)em.findByGlobalId(Mapping.class, mappingGlobalId);
    if(map != null)
    {
      return map.findPhysicalDesignByGlobalId(deploymentSpecGlobalId);
    }
    return null;
  }

  /**
   * Retrieve all properties for a given property definition.
   * @param def
   * @return
   */
  public List<Property> findAllPropertiesForDefinition(PropertyDefinition def)
  {
    Collection allProps = getEntityManager().findAll(Property.class);
    List<Property> result = new ArrayList<Property>();
    for (Object propObj : allProps)
    {
      Property prop = (Property)propObj;
      if (def.equals(prop.getPropertyDefinition()))
      {
        result.add(prop);
      }
    }
    return result;
  }

  /**
   * Retrieve all components for a given component type.
   * @param type the component type.
   * @return all components for the given type.
   */
  public List<MapComponent> findAllComponentsForType(MapComponentType type) throws MappingException
  {
    Collection allComps = getEntityManager().findAll(MapComponent.class);
    List<MapComponent> result = new ArrayList<MapComponent>();
    for (Object compObj : allComps)
    {
      MapComponent comp = (MapComponent)compObj;
      if (type.equals(comp.getComponentType()))
      {
        result.add(comp);
      }
    }
    return result;
  }

  public IModelObject getFCOObject(IModelObject modelObj)
  {
    if (modelObj instanceof IMappingObject)
    {
      IMappingObject mappingObj = (IMappingObject)modelObj;
      MapRootContainer rootContainer = mappingObj.getRootContainer();
      // The root container is the first-class object for its parts; for the root itself null is
      // returned.
      if (rootContainer != null && !rootContainer.equals((Object)modelObj))
      {
        return rootContainer;
      }

    }
    else if (modelObj instanceof OdiColumn)
    {
      OdiColumn col = (OdiColumn)modelObj;
      return col.getDataStore();
    }
    else if(modelObj instanceof OdiLevel)
    {
      return ((OdiLevel)modelObj).getDimension();
    }
    else if(modelObj instanceof OdiLevelAttribute)
    {
      return ((OdiLevelAttribute)modelObj).getLevel().getDimension();
    }
    else if(modelObj instanceof OdiMeasure)
    {
      return ((OdiMeasure)modelObj).getCube();
    }

    return null;
  }

    @Override
    public Object getModelPropertyValue(IModelObject object, String name)
    {

      // Only datastores have model property values; any other object or an unknown name gives
      // null.
      if (!(object instanceof OdiDataStore))
          return null;

      OdiDataStore ds = (OdiDataStore) object;

      if(name.equals(METADATA_FOR_SNPS_JDBC_DRIVERS))
      {
        try
        {
          return GenerationUtils.getMetadataForSnpsJDBCDrivers(ds);
        }
        catch(Exception ex)
        {
          throw new RuntimeException("Cannot retrieve OdiDataStore property value METADATA_FOR_SNPS_JDBC_DRIVERS", ex);
        }
      }
      else if(name.equals(RESOURCE_NAME))
      {
        try
        {
          return ds.getRealObject().getResourceName();
        }
        catch(Exception ex)
        {
          throw new RuntimeException("Cannot retrieve OdiDataStore property value " + RESOURCE_NAME, ex);
        }
      }

      return null;
    }

  public static List<Property> getAllPropertiesForPropDef(OdiInstance instance, IPropertyDefinition propDef)
  {
    JpaOdiEntityManager odiEM = (JpaOdiEntityManager)instance.createEntityManager();
    EntityManager em = odiEM.getJpaEntityManager();
    TypedQuery<Property> q = null;
    q = em.createQuery("Select p from oracle.odi.domain.mapping.properties.Property p where p.mPropertyDefinition = :pd", Property.class);
    q.setParameter("pd", (PropertyDefinition)propDef);
    List<Property> result = q.getResultList();
    // The result list is read fully before the entity manager is closed, so callers get loaded
    // objects.
    em.close();
    return result;
  }

  public static List<String> getReferencingMapNames(OdiInstance odiInstance, String modelObjectGuid)
  {
    List<String> strings = new ArrayList<String>();
    List<MapRootContainer> mappings = getReferencingMappings(odiInstance, modelObjectGuid, false);
    for(MapRootContainer m : mappings)
    {
      strings.add(m.getQualifiedName());
    }
    return strings;
  }

  public static List<String> getReferencingMapNames(OdiInstance odiInstance, IModelObject object)
  {
    List<String> strings = new ArrayList<String>();
    List<MapRootContainer> mappings = getReferencingMappings(odiInstance, object, false);
    for(MapRootContainer m : mappings)
    {
      strings.add(m.getQualifiedName());
    }
    return strings;
  }

  protected static List<MapRootContainer> getReferencingMappings(OdiInstance instance, IModelObject modelObject, boolean withSecurity)
  {
    return getReferencingMappings(instance, modelObject.getGlobalId(), withSecurity);
  }

  protected static List<MapRootContainer> getReferencingMappings(OdiInstance instance, String modelObjGuid, boolean withSecurity)
  {
    JpaOdiEntityManager odiEM = (JpaOdiEntityManager)instance.createEntityManager();
    EntityManager em = odiEM.getJpaEntityManager();
    TypedQuery<MapRootContainer> q = null;
    q = em.createQuery("Select m from oracle.odi.domain.mapping.MapRootContainer m Join m.mReferences r where r.mRefObjGuid = :id", MapRootContainer.class);
    q.setParameter("id", modelObjGuid);

    // Use the "find" functionality which executes the query with security.
    AbstractTopLinkOdiEntityManagerFinder<MapRootContainer> mapFinder = new AbstractTopLinkOdiEntityManagerFinder<MapRootContainer>(MapRootContainer.class){};
    List<MapRootContainer> resultList = mapFinder.executeQuery(instance, q, withSecurity);
    odiEM.close();
    return resultList;
  }

  public static List<String> getDataStoreNamesForSubModel(IOdiEntityManager em, AbstractOdiSubModel submodel)
  {
    List<String> strings = new ArrayList<String>();
    List<OdiDataStore> datastores = getDataStoresForSubModel(em, submodel, false);
    for(OdiDataStore ds : datastores)
    {
      strings.add(ds.getName());
    }
    return strings;

  }

  protected static List<OdiDataStore> getDataStoresForSubModel(IOdiEntityManager em, AbstractOdiSubModel submodel, boolean withSecurity)
  {
    try
    {
    // Without a JPA entity manager the datastores are read from the submodel itself; any failure
    // yields an empty list.
    if (!(em instanceof JpaOdiEntityManager))
    {
      // Just use the odi entity manager as is.
      Collection<OdiDataStore> datastores = submodel.getDataStores();
      List<OdiDataStore> result = new ArrayList<OdiDataStore>();
      result.addAll(datastores);

      return result;
    }
    else
    {
      // Use a query, since JPA entity mangager is available.
      JpaOdiEntityManager odiEM = (JpaOdiEntityManager)em;
      EntityManager jpaEM = odiEM.getJpaEntityManager();
      TypedQuery<OdiDataStore> q = null;
      q = jpaEM.createQuery("Select d from oracle.odi.domain.model.OdiDataStore d where d.subModel = :id", OdiDataStore.class);
      q.setParameter("id", submodel);

      List<OdiDataStore> resultList = q.getResultList();

      return resultList;
    }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return new ArrayList<OdiDataStore>();
    }
  }

  @Override
  public List<String> getDataStoreNamesForModel(IModel model)
  {
    List<String> result = new ArrayList<String>();
    if(model instanceof OdiModel)
    {
      OdiModel theModel = (OdiModel)model;
      // A model's datastores are those of its global submodel.
      model = theModel.getGlobalSubModel();
    }
    return getDataStoreNamesForSubModel(getEntityManager(), (AbstractOdiSubModel)model);
  }

  @Override
  public Collection<ITemplate> getAllTemplates() throws AdapterException
  {
    return KMTemplateRegistry.getInstance(getEntityManager()).getAllTemplates();
  }

  private KMTemplateRegistry kmTemplateRegistryInstance = null;
  @Override
  public ITemplate getTemplate(String baseLanguageName, String technoName, String templateName, boolean getGenericTemplate)
  {
    if (kmTemplateRegistryInstance == null)
    {
      kmTemplateRegistryInstance = KMTemplateRegistry.getInstance(getEntityManager());
    }
    return kmTemplateRegistryInstance.getTemplate(baseLanguageName, technoName, templateName, getGenericTemplate);
  }

  public ITemplate getTemplateBySimpleName(String templateName)
  {
    if (kmTemplateRegistryInstance == null)
    {
      kmTemplateRegistryInstance = KMTemplateRegistry.getInstance(getEntityManager());
    }
    return kmTemplateRegistryInstance.getTemplateBySimpleName(templateName);
  }

  /**
   * Keep one location per data server; locations without a data server are all kept.
   * @param locs See description.
   * @return See description.
   */
  public List<ILocation> getUniqueExecutableLocations(List<ILocation> locs) throws AdapterException
  {
    List<ILocation> result = new ArrayList<ILocation>();
    Map<IDataServer, ILocation> locationMap = new LinkedHashMap<IDataServer, ILocation>();
    for(ILocation loc : locs){
      IDataServer server = loc.getDataServer();
      if (server == null)
      {
        // If no data server is available, just add the location.
        result.add(loc);
      }
      else
      {
        // The first location seen for a server is kept, and LinkedHashMap keeps server order; e.g.
        // A(s1), B(none), C(s1), D(s2) gives [B, A, D], with server-less locations first.
        if(locationMap.containsKey(server) == false)
          locationMap.put(server, loc);
      }
    }

    result.addAll(locationMap.values());
    return result;
  }

  private Collection<? extends ITechnology> mAllUsedTechnologies = null;

  public Collection<? extends ITechnology> getAllUsedTechnologies()
  {
    // Computed once per adapter; technologies added later are not seen by this adapter.
    if (mAllUsedTechnologies == null)
    {
      IOdiTechnologyFinder finder = (IOdiTechnologyFinder)getEntityManager().getFinder(OdiTechnology.class);
      mAllUsedTechnologies = finder.findUsedTechnologies();
    }
    return mAllUsedTechnologies;
  }

  private Map<ITechnology, List<ILanguage>> mAllUsedTechnologyLanguages = null;

  public Map<ITechnology, List<ILanguage>> getAllUsedTechnologyLanguages()
  {
    if (mAllUsedTechnologyLanguages == null)
    {
      mAllUsedTechnologyLanguages = new LinkedHashMap<ITechnology, List<ILanguage>>();
      Collection<? extends ITechnology> usedTechnos = getAllUsedTechnologies();
      for (ITechnology techno : usedTechnos)
      {
        Collection<? extends ILanguage> technoLangs = techno.getImplementedLanguages();
        List<ILanguage> technoLangList = new ArrayList<ILanguage>();
        technoLangList.addAll(technoLangs);
        mAllUsedTechnologyLanguages.put(techno, technoLangList);
      }
    }
    return mAllUsedTechnologyLanguages;
  }

  public boolean isNewObject(IModelObject obj)
  {
    // An object that has no numeric id yet has not been persisted.
    return obj.getBigNumericId() == null;
  }

  @Override
  public boolean isGlobalObject(IModelObject modelObj)
  {
    boolean result = false;

    if (modelObj != null)
    {
      if (modelObj instanceof ISequence)
      {
        result = (((ISequence)modelObj).getProject() == null);
      }
      else if (modelObj instanceof IVariable)
      {
        result = (((IVariable)modelObj).getProject() == null);
      }
    }

    return result;
  }

  protected static int executeRepositoryDDL(DwgConnectConnection specificConnection, String statement) throws SQLException, SnpsQueryException
  {
    int nResult = 0;
    SnpsQuery nidex = new SnpsQuery();
    try
    {
      nidex.setDbConnection(specificConnection.getConnectConnection());
      nidex.setSqlTxt(statement);
      nResult = nidex.executeUpdate();
    }
    finally
    {
      nidex.close();
    }
    return nResult;
  }

    /**
     * Returns the associated adapter interface type for given DwgObject, or null if no association is found
     * @param obj DwgObject from master
     * @return The associated adapter interface type, or null if no interface type can be found given the DwgObject.
     */

  public String getAdapterInterfaceTypeForDwgObject(DwgObject obj){
      return null;
  }

  /**
   * Checks if a mapping contains a diagram position or not
   * @param odiInstance
   * @param internalId
   * @return
   */
  public static boolean urlExistsForMappingDiagram(OdiInstance odiInstance, Number internalId){
    boolean exists = false;
    StringBuilder selectString = new StringBuilder();
    selectString.append("select 1 from SNP_MAPPING m ");
    selectString.append("join SNP_MAP_PROP p ON (m.I_MAPPING = p.I_MAPPING) ");
    // Returns true when the mapping has an "XMLDiagramSettings" property with either a value or an
    // expression row.
    selectString.append("where m.i_mapping = ? and p.NAME = 'XMLDiagramSettings' ");
    selectString.append("and ((p.prop_value is not null) or (exists (select * from SNP_MAP_EXPR e where e.I_OWNER_MAP_PROP = p.I_MAP_PROP)))");

    JpaOdiEntityManager em = (JpaOdiEntityManager)odiInstance.createEntityManager();
    try
    {
      Query query = em.createNativeQuery(selectString.toString());
      query.setParameter(1, internalId);
      ServiceUtils.setJDBCFetchSize(query);
      ServiceUtils.setWorkSession(query);
      exists = query.getResultList().size() > 0;
    }
    finally
    {
      em.close();
    }
    return exists;
  }

  /**
   *
   * Gets the public API description for a key, based from the PublicApi resource bundle messages.
   *
   * @param key api key
   * @return the key description for the default locale, or an empty string if it is missing.
   */

  public String getPublicAPIDescription(String key) {
    ResourceBundle publicAPIBundle = null;
    try {
        publicAPIBundle = ResourceBundle.getBundle("oracle.odi.core.resources.publicAPIMessages", Locale.getDefault());
        return publicAPIBundle.getString(key);
    }
    catch(MissingResourceException e) {
        // A missing key returns an empty string instead of throwing.
        return "";
    }
  }

  public Collection<? extends IKnowledgeModule> findKMByDefaultTechnologyPair(IKnowledgeModule.KMType pKmType, String pProjectCode, String pSourceTechnologyCode, String pTargetTechnologyCode)
  {
    Class<? extends IKnowledgeModule> kmClass = null;
    switch(pKmType){
      case CKM:
        kmClass = OdiCKM.class;
        break;
      case IKM:
        kmClass = OdiIKM.class;
        break;
      case JKM:
        kmClass = OdiJKM.class;
        break;
      case LKM:
        kmClass = OdiLKM.class;
        break;
      case RKM:
        kmClass = OdiRKM.class;
        break;
    }
    if (kmClass != null)
    {
      IOdiKMFinder<?> kmFinder = (IOdiKMFinder)getEntityManager().getFinder(kmClass);
      Collection<? extends IKnowledgeModule> kms = (Collection<? extends IKnowledgeModule>)kmFinder.findByDefaultTechnologiesPair(pProjectCode, pSourceTechnologyCode, pTargetTechnologyCode);
      if(kms != null && kms.size() > 0){
        ArrayList<ComponentKM<OdiIKMLine>> toBeRemoved = new ArrayList<ComponentKM<OdiIKMLine>>();
        for(IKnowledgeModule km : kms){
          if(km instanceof ComponentKM){
            ComponentKM<OdiIKMLine> compKm = (ComponentKM<OdiIKMLine>)km;
            ITechnology kmSourceTechno =  compKm.getSourceTechnology();
            ITechnology kmTargetTechno = compKm.getTargetTechnology();
            // A component KM lacking a source or target technology is dropped when the caller
            // asked for one; removal works only when the finder's collection is modifiable.
            if((kmSourceTechno == null && pSourceTechnologyCode != null) || (kmTargetTechno == null && pTargetTechnologyCode != null)){
              toBeRemoved.add(compKm);
            }
          }
        }
        kms.removeAll(toBeRemoved);
      }
      return kms;
    }
    // Null is returned for a KM type with no mapped class.
    return null;
  }

    private void refreshStorageTechnologyXmls(OdiInstance instance) throws Exception {
        // Uses the connections opened during the version read and write, so it must run before
        // they are closed in the finally block.
        RepositoryManager repManager = new RepositoryManager(mWorkConnection, mMasterConnection, instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager());
        repManager.refreshStorageTechnologiesSeedData(instance);
        // Update the format type in SNP_TABLE
        updateObjectStorageStorageFormats(mWorkConnection);
        // Update the Storage Cloud Service data types
        updateStorageCSDataType(mMasterConnection);
    }

    private void updateObjectStorageStorageFormats(DwgConnectConnection connection) throws Exception {
        final String sql1 = "update snp_table set i_table_format_type = 2 where i_table in (select i_table from snp_table, snp_model where snp_table.i_mod = snp_model.i_mod and snp_model.tech_int_name = 'ORACLE_OBJECT_STORAGE' and snp_table.file_format = 'D')";
        final String sql2 = "update snp_table set i_table_format_type = 10 where i_table in (select i_table from snp_table, snp_model where snp_table.i_mod = snp_model.i_mod and snp_model.tech_int_name = 'ORACLE_OBJECT_STORAGE' and snp_table.file_format = 'F')";
        executeRepositoryDDL(connection, sql1);
        executeRepositoryDDL(connection, sql2);
    }

    private void updateStorageCSDataType(DwgConnectConnection connection) throws Exception {
        final String sql1 = "update snp_dt set dt_name = 'timestamp' where i_dt = (select i_dt from snp_dt, snp_techno where snp_dt.i_techno = snp_techno.i_techno and snp_techno.techno_name = 'Oracle Storage Cloud Service' and snp_dt.dt_driver = 'TIMESTAMP')";
        executeRepositoryDDL(connection, sql1);
    }
}
