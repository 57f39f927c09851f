/*
 * Wraps ODI topology objects (contexts, logical and physical schemas, data servers and their
 * connection settings) behind the adapter interfaces, and models a location as a logical schema, a
 * physical schema and a context held together. Each nested adapter keeps one native object and
 * forwards its getters to it. The outer OdiLocationAdapter keeps mutable state in four fields and
 * derives the physical schema from the logical schema and context through initPhysicalSchema,
 * which many of its accessors call first. A location built from only a logical schema name stays
 * unresolved until resolveLocation looks the schema up through an AdapterBase. Equality compares
 * logical schemas and contexts before falling back to physical schemas, while the hash prefers the
 * physical schema.
 */
package oracle.odi.adapter;

import java.util.Collection;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.topology.IConnectionInfo;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.adapter.topology.LocationAdapterBase;
import oracle.odi.domain.adapter.util.IObfuscatedString;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;

public class OdiLocationAdapter extends LocationAdapterBase{
  
  /**
   * Exposes an OdiContext as an IContext so that location code can receive it and later unwrap it
   * through getOdiContext.
   */
  public static class OdiContextAdapter extends OdiObjectAdapterBase implements IContext {
    OdiContext    mContext;

    /**
     * The wrapped context is stored as given, so every getter below throws NullPointerException if
     * it was null.
     */
    protected OdiContextAdapter(OdiContext context ) {
      super(CONTEXT_TYPE);
      this.mContext = context;
      
    }

    /**
     * The location constructor and setContext call this to get back the native context, which the
     * ODI schema lookups need.
     */
    protected OdiContext getOdiContext() {
      return this.mContext;
    }

    public String getName() {
      return this.mContext.getName();
    }

    public String getCode() {
      return this.mContext.getCode();
    }

    public String getDomainInterfaceType() {
      return CONTEXT_TYPE;
    }

    /**
     * A context has no parent scope in this adapter, so its qualified name is just its name.
     */
    public String getQualifiedName() {
      return getName();
    }

    public Object getNativeModelObject() {
      return this.mContext;
    }

    public String getGlobalId() {
      return this.mContext.getGlobalId();
    }

    @Deprecated
    public Integer getNumericId() {
      return this.mContext.getNumericId();
    }

    public AdapterBase getAdapter() {
      return null;
    }

    public Number getBigNumericId() {
      return this.mContext.getBigNumericId();
    }

  }
  /**
   * Wraps an OdiLogicalSchema; getPhysicalSchema turns a context into the physical schema that
   * this logical schema maps to in it.
   */
  public static class OdiLogicalSchemaAdapter extends OdiObjectAdapterBase implements ILogicalSchema {

    OdiLogicalSchema mLogicalSchema = null;
    
    
    protected OdiLogicalSchemaAdapter(OdiLogicalSchema logicalSchema) {
      super(LOGICALSCHEMA_TYPE);
      this.mLogicalSchema = logicalSchema;
    }

    public String getName() {
      return this.mLogicalSchema.getName();
    }

    /**
     * A raw OdiContext is wrapped in an adapter; any other context type leaves contextAdapter
     * null, so the next line throws NullPointerException.
     */
    public IPhysicalSchema getPhysicalSchema(IContext pContext) {
      // Get the matching ODI context 
      OdiContextAdapter contextAdapter =null;
      if  ( pContext instanceof OdiContextAdapter ) { 
         contextAdapter = (OdiContextAdapter) pContext;
      } else if ( pContext instanceof OdiContext ) {
         contextAdapter = new OdiContextAdapter((OdiContext) pContext);
      }
      
      // Return the corresponding physical schema adapter
      OdiPhysicalSchema physSchema = this.mLogicalSchema.getPhysicalSchema(contextAdapter.getOdiContext());
      if (physSchema == null ) return null;
      return new OdiPhysicalSchemaAdapter(physSchema);
    }

    /**
     * This is the only getter here that guards against a null wrapped schema.
     */
    public ITechnology getTechnology() {
      if (this.mLogicalSchema == null) return null;
      return this.mLogicalSchema.getTechnology();
    }

    public String getDomainInterfaceType() {
      return ObjectAdapterBase.LOGICALSCHEMA_TYPE;
    }

    /**
     * Prefixes the technology name, so technology "T1" and schema "LS" give "T1.LS".
     */
    public String getQualifiedName() {
      return this.mLogicalSchema.getTechnology().getName() +"." + getName();
    }

    public Object getNativeModelObject() {
      return this.mLogicalSchema;
    }

    public String getGlobalId() {
      return this.mLogicalSchema.getGlobalId();
    }

    @Deprecated
    public Integer getNumericId() {
      return this.mLogicalSchema.getNumericId();
    }

    public AdapterBase getAdapter() {
      return null;
    }

    public Number getBigNumericId() {
      return this.mLogicalSchema.getBigNumericId();
    }
  }

  /**
   * Serves both as an IPhysicalSchema and as a location fixed to one physical schema, so the
   * context and logical schema hooks are inert and the setters refuse changes.
   */
  public static class OdiPhysicalSchemaAdapter extends OdiObjectAdapterBase implements IPhysicalSchema {

    OdiPhysicalSchema mPhysicalSchema = null;

    public OdiPhysicalSchemaAdapter(OdiPhysicalSchema physicalSchema) {
      super(ObjectAdapterBase.PHYSICALSCHEMA_TYPE);
      this.mPhysicalSchema = physicalSchema;
    }

    public String getCatalogName() {
      return this.mPhysicalSchema.getCatalogName();
    }

    public String getErrorTablePrefix() {
      return this.mPhysicalSchema.getErrorTablePrefix();
    }

    public String getIntegrationTablePrefix() {
      return this.mPhysicalSchema.getIntegrationTablePrefix();
    }

    public String getJournalTablePrefix() {
      return this.mPhysicalSchema.getJournalTablePrefix();
    }

    public String getJournalTriggerPrefix() {
      return this.mPhysicalSchema.getJournalTriggerPrefix();
    }

    public String getJournalViewPrefix() {
      return this.mPhysicalSchema.getJournalViewPrefix();
    }

    public String getLoadingTablePrefix() {
      return this.mPhysicalSchema.getLoadingTablePrefix();
    }

    public String getLocalObjectMask() {
      return this.mPhysicalSchema.getLocalObjectMask();
    }

    public String getLocalSequenceMask() {
      return this.mPhysicalSchema.getLocalSequenceMask();
    }

    public String getName() {
      return this.mPhysicalSchema.getName();
    }

    public String getPartitionMask() {
      return this.mPhysicalSchema.getPartitionMask();
    }

    public String getRemoteObjectMask() {
      return this.mPhysicalSchema.getRemoteObjectMask();
    }

    public String getRemoteSequenceMask() {
      return this.mPhysicalSchema.getRemoteSequenceMask();
    }

    public String getSchemaName() {
      return this.mPhysicalSchema.getSchemaName();
    }

    public String getSubPartitionMask() {
      return this.mPhysicalSchema.getSubPartitionMask();
    }

    public String getTemporaryIndexPrefix() {
      return this.mPhysicalSchema.getTemporaryIndexPrefix();
    }

    public String getWorkCatalogName() {
      return this.mPhysicalSchema.getWorkCatalogName();
    }

    public String getWorkSchemaName() {
      return this.mPhysicalSchema.getWorkSchemaName();
    }

    public boolean isDefaultPhysicalSchema() {
      return this.mPhysicalSchema.isDefaultPhysicalSchema();
    }

    
    public boolean isNameComputed() {
      return this.mPhysicalSchema.isNameComputed();
    }


    public String getDomainInterfaceType() {
      return ObjectAdapterBase.PHYSICALSCHEMA_TYPE;
    }

    /**
     * Qualifies by data server, so data server "SRV1" and schema "SCH1" give "SRV1.SCH1".
     */
    public String getQualifiedName() {
      return this.mPhysicalSchema.getDataServer().getName() + "." + this.getName();
    }

    public Object getNativeModelObject() {
      return this.mPhysicalSchema;
    }

    public ILogicalSchema getLogicalSchema() throws AdapterException {
      return null; 
    }

    public IContext getContext() {
      return null;
    }

    public void setContext(IContext context) throws AdapterException {
      throw new AdapterException("Cannot set context for existing physical schema location.");
    }

    /**
     * As a location, this object is its own physical schema.
     */
    public IPhysicalSchema getPhysicalSchema() throws AdapterException {
      return this;
     }

    public IDataServer getDataServer() {
      return this.mPhysicalSchema.getDataServer();
    }

    public ITechnology getTechnology() throws AdapterException {
      return this.mPhysicalSchema.getTechnology();
    }

    public void setPhysicalSchema(IPhysicalSchema physSchema) throws AdapterException {
      throw new AdapterException("Cannot set physical schema for existing physical schema location.");
    }

    /**
     * Compares the wrapped native schema with whatever the other location reports as its physical
     * schema.
     */
    public boolean locationEquals(ILocation otherLocation) throws AdapterException {
      return this.mPhysicalSchema.equals(otherLocation.getPhysicalSchema());
    }

    /**
     * The executable location is named after the data server that hosts this schema.
     */
    public String getExecutableLocationName() {
      return this.mPhysicalSchema.getDataServer().getName();
    }

    /**
     * Asks both physical schemas for their data server in the given context and compares the
     * results.
     */
    public boolean executableLocationEquals(ILocation otherLocation, IContext context) throws AdapterException {
      return this.mPhysicalSchema.getDataServer(context).equals(otherLocation.getPhysicalSchema().getDataServer(context));
    }

    public void setLogicalSchema(ILogicalSchema logSchema) throws AdapterException {
      return;
    }

    public String getGlobalId() {
      return this.mPhysicalSchema.getGlobalId();
    }

    @Deprecated
    public Integer getNumericId() {
      return this.mPhysicalSchema.getNumericId();
    }

    /**
     * Returns the wrapped schema for every context, since this location is bound to one physical
     * schema.
     */
    public IPhysicalSchema getPhysicalSchema(IContext context) throws AdapterException {
      return this.mPhysicalSchema;
    }

    /**
     * The context is ignored; the data server comes straight from the wrapped schema.
     */
    public IDataServer getDataServer(IContext context) throws AdapterException {
      return this.mPhysicalSchema.getDataServer();
    }

    public boolean isUnresolvedLocation() {
      return false;
    }

    public void resolveLocation(AdapterBase adapter) {
      return; 
    }

    public AdapterBase getAdapter() {
      return null;
    }

    public Number getBigNumericId() {
      return this.mPhysicalSchema.getBigNumericId();
    }
  }

  /**
   * Wraps an OdiDataServer and forwards its topology and credential getters.
   */
  public static class OdiDataServerAdapter extends OdiObjectAdapterBase implements IDataServer {

    OdiDataServer mDataServer = null;

    public OdiDataServerAdapter(OdiDataServer dataServer) {
      super(ObjectAdapterBase.DATASERVER_TYPE);
      this.mDataServer = dataServer;
    }


    public int getBatchUpdateSize() {
      return this.mDataServer.getBatchUpdateSize();
    }

    /**
     * Builds a new OdiConnectionInfo on each call around the data server's current connection
     * settings.
     */
    public IConnectionInfo getConnectionInfo() {
      AbstractOdiDataServer.IConnectionSettings connectionSettings = 
        this.mDataServer.getConnectionSettings();
      return 
        new OdiConnectionInfo(connectionSettings);
    }

    public IPhysicalSchema getDefaultPhysicalSchema() {
      return this.mDataServer.getDefaultPhysicalSchema();
    }

    public int getFetchArraySize() {
      return this.mDataServer.getFetchArraySize();
    }

    public String getName() {
      return this.mDataServer.getName();
    }

    public Collection<? extends IPhysicalSchema> getPhysicalSchemas() {
      return 
          this.mDataServer.getPhysicalSchemas();
    }

    public String getServerInstanceName() {
      return 
          this.mDataServer.getServerInstanceName();
    }


    public ITechnology getTechnology() {
      return this.mDataServer.getTechnology();
    }


    public String getDomainInterfaceType() {
      return ObjectAdapterBase.DATASERVER_TYPE;
    }

    /**
     * Prefixed with the technology name, for example "T1.SRV1".
     */
    public String getQualifiedName() {
      return this.mDataServer.getTechnology().getName() + "." +this.getName();
    }

    public Object getNativeModelObject() {
      return this.mDataServer;
    }


    public String getUsername() {
      return this.mDataServer.getUsername();
    }

    public IObfuscatedString getPassword() {
      return this.mDataServer.getPassword();
    }

    public String getGlobalId() {
      return this.mDataServer.getGlobalId();
    }

    @Deprecated
    public Integer getNumericId() {
      return this.mDataServer.getNumericId();
    }

    public AdapterBase getAdapter() {
      return null;
    }

    public Number getBigNumericId() {
      return this.mDataServer.getBigNumericId();
    }
  }

  /**
   * Classifies a settings object by its runtime type and exposes its fields; each getter returns
   * null when the settings are of another kind.
   */
  public static class OdiConnectionInfo implements IConnectionInfo {
    AbstractOdiDataServer.IConnectionSettings mConnectionSettings;

    public OdiConnectionInfo(AbstractOdiDataServer.IConnectionSettings connectionSettings) {
      this.mConnectionSettings = connectionSettings;
    }

    /**
     * The five is* tests check separate classes, and the getters below use them to choose which
     * cast is allowed.
     */
    public boolean isJdbcConnection() {
      return this.mConnectionSettings instanceof AbstractOdiDataServer.JdbcSettings;
    }

    public boolean isJndiConnection() {
      return this.mConnectionSettings instanceof AbstractOdiDataServer.JndiSettings;
    }

    public boolean isAxis2() {
      return this.mConnectionSettings instanceof AbstractOdiDataServer.Axis2DeploymentSettings;
    }

    public boolean isDirectory() {
      return this.mConnectionSettings instanceof AbstractOdiDataServer.DirectoryDeploymentSettings;
    }

    public boolean isFtp() {
      return this.mConnectionSettings instanceof AbstractOdiDataServer.FtpDeploymentSettings;
    }

    /**
     * For example, with JNDI settings this returns null while getProviderUrl returns the JNDI
     * value.
     */
    public Map<String, String> getConnectionProperties() {
      if (!this.isJdbcConnection()) {
        return null;
      }
      return
          ((AbstractOdiDataServer.JdbcSettings)this.mConnectionSettings).getConnectionProperties();
    }

    public String getDataSourceJndiName() {
      if (!this.isJndiConnection()) {
        return null;
      }
      return
          ((AbstractOdiDataServer.JndiSettings)this.mConnectionSettings).getDataSourceJndiName();
    }

    public String getDeploymentPath() {
      if (!this.isDirectory()) {
        return null;
      }
      return
          ((AbstractOdiDataServer.DirectoryDeploymentSettings)this.mConnectionSettings).getDeploymentPath();
    }

    public String getDeploymentUrl() {
      if (!this.isAxis2()) {
        return null;
      }
      return
          ((AbstractOdiDataServer.Axis2DeploymentSettings)this.mConnectionSettings).getDeploymentUrl();
    }

    public String getDriverName() {
      if (!this.isJdbcConnection()) {
        return null;
      }
      return ((AbstractOdiDataServer.JdbcSettings)this.mConnectionSettings).getDriverName();
    }

    public String getInitialContextFactory() {
      if (!this.isJndiConnection()) {
        return null;
      }
      return
          ((AbstractOdiDataServer.JndiSettings)this.mConnectionSettings).getInitialContextFactory();
    }

    public String getJdbcUrl() {
      if (!this.isJdbcConnection()) {
        return null;
      }
      return ((AbstractOdiDataServer.JdbcSettings)this.mConnectionSettings).getJdbcUrl();
    }

    public String getProviderUrl() {
      if (!this.isJndiConnection()) {
        return null;
      }
      return
          ((AbstractOdiDataServer.JndiSettings)this.mConnectionSettings).getProviderUrl();
    }

    public String getSecurityAuthentication() {
      if (!this.isJndiConnection()) {
        return null;
      }
      return
          ((AbstractOdiDataServer.JndiSettings)this.mConnectionSettings).getSecurityAuthentication();
    }

    public String getSecurityPrincipal() {
      if (!this.isJndiConnection()) {
        return null;
      }
      return
          ((AbstractOdiDataServer.JndiSettings)this.mConnectionSettings).getSecurityPrincipal();
    }

    /**
     * Tests the WsContainerSettings type directly, since none of the is* helpers covers it.
     */
    public String getWsBaseUrl() {
      if (!(this.mConnectionSettings instanceof AbstractOdiDataServer.WsContainerSettings)) {
        return null;
      }
      return
          ((AbstractOdiDataServer.WsContainerSettings)this.mConnectionSettings).getWsBaseUrl();
    }
  }
  

  /**
   * Logical schema, physical schema and context describe the location; the physical schema may be
   * filled in later from the other two.
   */
  OdiLogicalSchema  mLogicalSchema  = null;  
  OdiPhysicalSchema mPhysicalSchema = null;
  /**
   * Set only by the name-based constructor; with no logical schema it marks the location as
   * unresolved.
   */
  String            mLogicalSchemaName = null;
  /**
   * Stored as the native context; adapters passed in are unwrapped before being kept here.
   */
  OdiContext      mContext = null;

  /**
   * Context values other than OdiContext or OdiContextAdapter, including null, leave mContext null
   * rather than failing.
   */
  public OdiLocationAdapter(IModelObject entity, IContext context) throws MapComponentException, MapPhysicalException, AdapterException {

    // Init context info
    if ( context instanceof OdiContext ) { 
      mContext = (OdiContext) context;
    } 
    else if (context instanceof OdiContextAdapter) {
        OdiContextAdapter ctxAdapter = (OdiContextAdapter)context;
        mContext = ctxAdapter.getOdiContext();
    }

    // Init location
    if (entity instanceof OdiDataStoreAdapter) {
      OdiDataStoreAdapter dsAdapter = (OdiDataStoreAdapter) entity;
      OdiDataStore ds = dsAdapter.getOdiDataStore();
      OdiModel model = ds.getModel();
      OdiLogicalSchema odiLogSchema = model.getLogicalSchema();
      this.mLogicalSchema = odiLogSchema;
    } else if (entity instanceof OdiLogicalSchemaAdapter) {
        this.mLogicalSchema = ((OdiLogicalSchemaAdapter) entity).mLogicalSchema;
    } else if (entity instanceof OdiPhysicalSchemaAdapter) {
        this.mPhysicalSchema = ((OdiPhysicalSchemaAdapter) entity).mPhysicalSchema;
    } else if (entity instanceof OdiLogicalSchema) {
        this.mLogicalSchema = (OdiLogicalSchema) entity;
    } else if (entity instanceof OdiDataStore) {
        OdiDataStore ds = (OdiDataStore)entity;
          this.mLogicalSchema = ds.getModel().getLogicalSchema();
    }
     
    // A physical schema taken straight from an OdiPhysicalSchemaAdapter is kept; otherwise it is
    // derived when both a logical schema and a context are known.
    if (this.mLogicalSchema != null && this.mContext != null && this.mPhysicalSchema == null) {
      this.mPhysicalSchema = this.mLogicalSchema.getPhysicalSchema(this.mContext);
    }
  }

  /**
   * Resolves the physical schema at once, so a null logical schema throws NullPointerException
   * here.
   */
  public OdiLocationAdapter(OdiLogicalSchema logSchema, OdiContext context) {
    this.mLogicalSchema = logSchema;
    this.mContext = context;
    this.mPhysicalSchema = logSchema.getPhysicalSchema(context);
  }
  
  /**
   * Keeps only the name; resolveLocation must run before the location has a logical schema.
   */
  public OdiLocationAdapter(String logSchemaName, OdiContext context) {
    this.mLogicalSchemaName = logSchemaName;
    this.mContext =context;
  }

  /**
   * Hashes on the physical schema first, then the logical schema, since locationEquals may match
   * locations through their physical schemas alone.
   */
  public int hashCode() {
   // Filling the physical schema first makes two locations that differ only in whether it was
   // derived yet hash the same way.
   initPhysicalSchema();
   if (this.mPhysicalSchema != null) {
    return this.mPhysicalSchema.hashCode(); 
  } else if (this.mLogicalSchema != null) {
    return this.mLogicalSchema.hashCode();
  }
    return super.hashCode();
  }

  /**
   * Only other OdiLocationAdapter instances can be equal, even if another ILocation describes the
   * same schemas.
   */
  public boolean equals(Object obj) {
    // Superficial test for object equality. 
    if (!(obj instanceof OdiLocationAdapter ) ) return false;

    // Delegate equality test to lower level
    OdiLocationAdapter other = (OdiLocationAdapter)obj;
    // Any exception from the comparison, such as AdapterException, is treated as not equal.
    try {
      return this.locationEquals(other);
    }
    catch (Exception e ) {
      return false;
    }
  }


  /**
   * Becomes false once resolveLocation has set the logical schema, or whenever the location was
   * not built from a name.
   */
  public boolean isUnresolvedLocation() {
    return (mLogicalSchemaName != null) && (mLogicalSchema == null) ;
  }

  /**
   * The physical schema is not set here; later calls to initPhysicalSchema derive it if a context
   * is present.
   */
  public void resolveLocation(AdapterBase adapter) throws AdapterException {
     // Look up the logical schema by its name
     this.mLogicalSchema = (OdiLogicalSchema) adapter.findModelObject(ILogicalSchema.class.getName(), null, mLogicalSchemaName);
  }

  /**
   * Uses the caller's context when both it and a logical schema exist, so the result can differ
   * from the cached physical schema of mContext.
   */
  public IPhysicalSchema getPhysicalSchema(IContext context) throws AdapterException {
    if ((this.mLogicalSchema != null) && ( context != null)) {
      return this.mLogicalSchema.getPhysicalSchema(context);
    }
    
    // Without a usable context, falls back to the cached physical schema, deriving it from
    // mContext first if possible.
    initPhysicalSchema();
    return mPhysicalSchema;
  }

  public IContext getContext() {
    return this.mContext ;
  }

  /**
   * Null or foreign context types throw, unlike the constructor, which silently leaves the context
   * unset.
   */
  public void setContext(IContext context) throws AdapterException {
    if (context instanceof OdiContext) { 
      mContext = (OdiContext)context;
    } else if (context instanceof OdiContextAdapter) {
      OdiContextAdapter ctxAdapter = (OdiContextAdapter)context;
      mContext = ctxAdapter.getOdiContext();
    }
    else { 
      throw new AdapterException("ODI location adapter: ODI location must be created with ODI context object.");
    }

    // Recompute physical schema if possible. 
    if (this.mContext != null && this.mLogicalSchema != null){
      this.mPhysicalSchema = this.mLogicalSchema.getPhysicalSchema(this.mContext);
    }
  }

  public ILogicalSchema getLogicalSchema() throws AdapterException {
    return this.mLogicalSchema;
  }

  public String getDomainInterfaceType() {
    return ILocation.class.getName();
  }

  /**
   * Prefers the trimmed logical schema name, then the trimmed data server name of the physical
   * schema.
   */
  public String getName() {
    // May cache a derived physical schema as a side effect.
    this.initPhysicalSchema();
    
    if (mLogicalSchema != null) {
      return mLogicalSchema.getName().trim();
    } 
    
    if (mPhysicalSchema != null) {
      return mPhysicalSchema.getDataServer().getName().trim();
    }
    // A location with no schemas, such as one still unresolved by name, reports this fixed text.
    return "UNSPECIFIED_LOCATION";
  }

  /**
   * With a physical schema this gives "server.schema", for example "SRV1.SCH1"; otherwise it falls
   * back to getName.
   */
  public String getQualifiedName() {
    this.initPhysicalSchema();
    if (mPhysicalSchema != null) {
      return mPhysicalSchema.getDataServer().getName()  + "." + mPhysicalSchema.getName();
    }
    else { 
      return getName();
    } 
  }


  /**
   * Resolves through the given context first and falls back to the cached physical schema; a null
   * result means neither path found a schema.
   */
  public IDataServer getDataServer(IContext context) throws AdapterException {
    IDataServer result = null;   
    initPhysicalSchema();
       
    // If the logical schema has no mapping in the given context, control continues to the cached
    // physical schema instead of returning null.
    if ((mLogicalSchema != null) && ( context != null)) {
      IPhysicalSchema physSchema = this.mLogicalSchema.getPhysicalSchema(context);
      if (physSchema != null) {
        return physSchema.getDataServer();
      }
    }
    
    if(mPhysicalSchema == null) return null;
    
    // A failure while reading the data server is rethrown as AdapterException carrying the
    // original cause.
    try {
      result = mPhysicalSchema.getDataServer();
    }
    catch (Exception ex) {
      throw new AdapterException("cannot retrieve data server.", ex );
    }
    return result;
  }

  /**
   * Derives the physical schema from mContext only while none is cached, so a schema set earlier
   * is never overwritten here.
   */
  protected void initPhysicalSchema() {
    if ((this.mPhysicalSchema == null) && (this.mLogicalSchema != null) && (this.mContext != null)) { 
      this.mPhysicalSchema = this.mLogicalSchema.getPhysicalSchema(this.mContext);
    }
  }

  /**
   * Logical schemas decide first: different ones give false, and equal ones with both contexts
   * null or both set give an answer from the contexts.
   */
  public boolean locationEquals(ILocation otherLocation) throws AdapterException {
    initPhysicalSchema();
    
    ILogicalSchema logSchema = getLogicalSchema();  
    ILogicalSchema otherLogSchema = otherLocation.getLogicalSchema();
    
    // Test on logical schemas  
    if (logSchema != null && otherLogSchema != null) {
      // For example, equal logical schemas where only one side has a context fall through to the
      // physical schema test below.
      if ( !logSchema.equals(otherLogSchema) ) {
        return false;
      }
      // Inspect context if defined
      IContext context = getContext();
      IContext otherContext = otherLocation.getContext();
  
      if ((context == null) && (otherContext == null)) return true;
      if ((context != null) && (otherContext != null)) return context.equals(otherContext); 
    }
    
    // If previous test did not run, compare using physical schema only. 
    IPhysicalSchema physSchema = getPhysicalSchema();
    // The physical test also covers locations that were built from physical schemas alone.
    IPhysicalSchema otherPhysSchema = otherLocation.getPhysicalSchema();
    if (physSchema != null && otherPhysSchema != null) { 
      return physSchema.equals(otherPhysSchema);
    } 

    // Locations that cannot be compared by either route count as different.
    return false;
  }

  /**
   * Names the data server that runs this location, falling back to getName when none can be found.
   */
  public String getExecutableLocationName() {
    initPhysicalSchema();

    IDataServer server = null;
    // A failure while looking up the data server is printed and then treated like a missing
    // server.
    try { 
     server = getDataServer();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    
    if (server != null) {
      return server.getName();
    }

    return getName();
    }

  /**
   * Same tests as locationEquals, with one more step in front: data servers resolved in the given
   * context decide whenever both exist.
   */
  public boolean executableLocationEquals(ILocation otherLocation, IContext context) throws AdapterException  {
    if (otherLocation == null) return false;

    initPhysicalSchema();

    // Simplest test: Test on data servers execution
    IDataServer otherDataServer = otherLocation.getDataServer(context);
    // Both sides resolve in the caller's context, so locations on different logical schemas that
    // map to one server count as equal.
    IDataServer myDataServer = this.getDataServer(context);
    if (otherDataServer != null && myDataServer != null) {
      return (otherDataServer.equals(myDataServer));
    }
    
    ILogicalSchema logSchema = getLogicalSchema();  
    ILogicalSchema otherLogSchema = otherLocation.getLogicalSchema();
    
    // Test on logical schemas  
    if (logSchema != null && otherLogSchema != null) {
      // Unlike locationEquals, matching logical schemas with both contexts null do not return true
      // here; they go on to the physical test.
      if ( !logSchema.equals(otherLogSchema) ) {
        return false;
      }
      // Inspect context if defined
      IContext myContext = this.getContext();
      IContext otherContext = otherLocation.getContext();
      
      if ((myContext != null) && (otherContext != null)) {
        return (myContext.equals(otherContext)); 
        }
        
    }
    // If previous test did not run, compare using physical schema only. 
    IPhysicalSchema physSchema = this.getPhysicalSchema();
    IPhysicalSchema otherPhysSchema = otherLocation.getPhysicalSchema();
    // This final test uses the cached or mContext-derived physical schemas, not the context passed
    // in.
    if (physSchema != null && otherPhysSchema != null) { 
      return physSchema.equals(otherPhysSchema);
    } 

    return false;
  }

  /**
   * Reads the cached physical schema without calling initPhysicalSchema, so before it is derived
   * the logical schema's technology is used.
   */
  public ITechnology getTechnology() throws AdapterException, AdapterException {
    if (mPhysicalSchema != null && mPhysicalSchema.getDataServer() != null) {
      return mPhysicalSchema.getDataServer().getTechnology();
    }
    else if (mLogicalSchema != null) { 
      return mLogicalSchema.getTechnology();
    }
    else  {
      return null;
      }
    }

  /**
   * Only native ODI physical schemas are accepted; adapters, including OdiPhysicalSchemaAdapter,
   * are rejected.
   */
  public void setPhysicalSchema(IPhysicalSchema physSchema) throws AdapterException {
    if (!(physSchema instanceof OdiPhysicalSchema)) {
      throw new AdapterException("ODI object adapter: The physical schema for the ODI location must be an instance of OdiPhysicalSchema.");
    }
    
    // The context and logical schema are passed to the mapping constructor as they stand, even if
    // either is null.
    this.mPhysicalSchema = (OdiPhysicalSchema) physSchema; 
      
    // Map the logical schema to the physical schema in the current context
    new OdiContextualSchemaMapping(this.mContext, this.mLogicalSchema, this.mPhysicalSchema);
  }

  /**
   * Returns the logical schema, which is null for a location built only from a physical schema.
   */
  public Object getNativeModelObject() {
    return mLogicalSchema;
  }

  /**
   * The cast throws ClassCastException for non-ODI logical schemas; with a context set, the
   * physical schema is recomputed from the new logical schema.
   */
  public void setLogicalSchema(ILogicalSchema logSchema) throws AdapterException {
    this.mLogicalSchema = (OdiLogicalSchema) logSchema;
    // Recompute physical schema if possible.
    if (this.mContext != null && this.mLogicalSchema != null){
      this.mPhysicalSchema = this.mLogicalSchema.getPhysicalSchema(this.mContext);
    }
  }

  /**
   * Ids use the logical schema first, then the physical schema, else null.
   */
  public String getGlobalId() {
    if ( this.mLogicalSchema != null ) {
      return this.mLogicalSchema.getGlobalId(); 
    }
    else if (this.mPhysicalSchema != null) {
      return this.mPhysicalSchema.getGlobalId();
    }
    else return null;
  }

  @Deprecated
  public Integer getNumericId() {
    // Follows the same logical-then-physical order as getGlobalId.
    if (this.mLogicalSchema != null){
      return this.mLogicalSchema.getNumericId(); 
    } else if (this.mPhysicalSchema != null) {
      return this.mPhysicalSchema.getNumericId();
    }
    else return null;
  }

  /**
   * Passing null makes getPhysicalSchema skip the context path and use the cached or
   * mContext-derived schema.
   */
  public IPhysicalSchema getPhysicalSchema() throws AdapterException {
    return this.getPhysicalSchema(null);
  }

  /**
   * Passing null skips the context lookup, so the result comes from the cached or mContext-derived
   * physical schema.
   */
  public IDataServer getDataServer() throws AdapterException {
    return this.getDataServer(null);
  }
  /**
   * Uses the same naming order as getName, including its fallback text.
   */
  public String toString() {
    return this.getName();
  }

  public AdapterBase getAdapter() {
    return null;
  }

  /**
   * Same order as getGlobalId, so a location with both schemas reports the logical schema's id.
   */
  public Number getBigNumericId() {
    if(this.mLogicalSchema != null) {
      return this.mLogicalSchema.getBigNumericId();
    }
    else if ( this.mPhysicalSchema != null ) {
      return this.mPhysicalSchema.getBigNumericId();
    }
    else {
    return null;
    }
  }
}
