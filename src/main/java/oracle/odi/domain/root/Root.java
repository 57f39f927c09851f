package oracle.odi.domain.root;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Transient;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IPropertyDefinitionOwner;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingRepositoryAdapter;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.internal.util.OdiLogger;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/******************************************************************************
 * FILE: Root.java
 *
 * This abstract class is the superclass of all root entities contained by a 
 * "container" root object. In general, a root object is one that can be 
 * persisted and reached directly from the repository.
 *
 *****************************************************************************/
public abstract class Root extends AbstractRepositoryEntity implements IRoot
{
    /**
     * Issue display goes to the shared mapping logger unless a caller passes its own logger or
     * stream.
     */
    protected static final Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;


    @SuppressWarnings("unused")
    private Number       mInternalId;

    // Hidden property for backwards compatibility between 11g and 12c releases
    @SuppressWarnings("unused")
    private String       hiddenPropertyFor11gBackwardCompatibility;

    private boolean wasNew=false;

    /**
     * The cached state starts as UNKNOWN and changes only through setCachedSyncState.
     */
    IMappingObject.SyncState mSyncState = IMappingObject.SyncState.UNKNOWN;

    /*
     * Standard protected no-argument constructor needed for JPA 
     */
    protected Root()
    {}

    /***************************************************************************
     * Constructor for use by subclasses if required.
     *       
     * @param sdkCreation true if called from SDK; otherwise called from JPA.
     **************************************************************************/
    public Root(boolean sdkCreation)
    {
        // isPersistent defaults to true.
        this(sdkCreation, true);
    }


    /* Constructor for use by subclasses if required.  Note that this
     * class does not actually use the isPersistent parameter.
     */
    public Root(boolean sdkCreation, boolean isPersistent)
    {
        // Neither argument changes any field of this class.
        if (!sdkCreation)
            return;
    }


    /***************************************************************************
     * Returns the strong type class name of the object
     **************************************************************************/
    public String getStrongTypeClassName()
    {
        return this.getClass().getName();
    }


    /**
     * In the case of a named root entity having component children, returns 
     * namespace identifier for child objects of the specified class name which 
     * are generally named uniquely within this namespace.  When a namespace is not 
     * appropriate, then the global id is still the best choice for an identifier.
     */
    public String getChildNamespaceId(String childClassName)
    {
        // By default the namespace is this object's own GUID, so every instance is its own
        // namespace.
        return getGUID();
    }

    /***************************************************************************
     * Delete method, default implementation does nothing.
     */
    public void delete()
    {
    }
    
    /**
     * Returns the object for which this object is a child; for example, this object's
     * parent.
     */
    public abstract IRoot getOwner();
 
    /**
     * Returns the GUID for this entity
     */
    public String getGUID()
    {
        return getGlobalId();
    }

    /**
     * Returns the internal id.  Some Root objects may be new and
     * not have an internalId.
     */
    public Number getInternalId()
    {
        return mInternalId;
    }

    /***************************************************************************
     * Validate the object.  The method will add all issues to the specified list.
     * Returns true if there are any ERROR issues found in this object.  In  this 
     * particular implementation, no issues are added, but this class is subclassed 
     * to implement specific validation logic for certain objects.
     **************************************************************************/
    public boolean validate(List<RootIssue> result, boolean debug)
    {
        // The base implementation never adds an error, so it always returns false.
        boolean hasErrors = false;
        if (debug)
        {
            RootIssue info = new RootIssue(RootIssue.Level.INFO,
                                         "Root object type =" + this.getStrongTypeClassName());
            result.add(info);
        }

        return hasErrors;
    }

    /***************************************************************************
     * Just like the validate above, expect it takes an additional argument
     * of the top level mapping object.
     **************************************************************************/
    public boolean validate(List<RootIssue> result, boolean debug, Mapping topLevelMapping)
    {
        boolean hasErrors = false;
        if (debug)
        {
            RootIssue info = new RootIssue(RootIssue.Level.INFO,
                                         "Root object type =" + this.getStrongTypeClassName());
            result.add(info);
        }

        return hasErrors;
    }


    /**
     * The field is marked transient for JPA, so the cache is never persisted. It holds the last
     * validate() result plus any issues added since.
     */
    @Transient
    private List<RootIssue> mIssueCache = new ArrayList<RootIssue>();

    /***************************************************************************
     * Validate the object.  Any validation issues will be cached.
     * Returns true if there are any ERROR issues found in this object.
     *
     * @see #mIssueCache
     **************************************************************************/
    public boolean validate()
    {
        // Validation fills a fresh list before the cache is cleared, so if validation throws, the
        // previous cached issues stay. Debug is false, so no INFO entries reach the cache.
        List<RootIssue> issues = new ArrayList<RootIssue>();
        boolean result = validate(issues, false);
        clearIssueCache();
        mIssueCache.addAll(issues);
        return result;
    }

    /**
     * Clears the cached issues
     */
    public void clearIssueCache()
    {
        mIssueCache.clear();
    }

    /**
     * Returns a copy of the cached issues only.
     */
    public List<RootIssue> getCachedIssues()
    {
        // The caller gets a copy, so changing the returned list never changes the cache.
        List<RootIssue> result = new ArrayList<RootIssue>();
        result.addAll(mIssueCache);
        return result;
    }

    /**
     * Returns a copy of the cached errors only, an empty list if no errors.
     */
    public List<RootIssue> getCachedErrors()
    {
        List<RootIssue> result = new ArrayList<RootIssue>();
        if (mIssueCache == null) return result;
        for (RootIssue issue : mIssueCache)
        {
            if (issue.isError())
                result.add(issue);
        }
        return result;
    }

    /**
     * Adds the specified issues to the cache.  The client must still
     * re-check the cache to determine if there are errors.
     */
    public void addCachedIssues(List<RootIssue> issues)
    {
        // Issues are appended without clearing. The next validate() call discards them.
        mIssueCache.addAll(issues);
    }

    /**
     * Adds the issue to the cache.  The client must still
     * re-check the cache to determine if there are errors.
     */
    public void addCachedIssue(RootIssue issue)
    {
        mIssueCache.add(issue);
    }

    /**
     * Returns a brief message summary of the error issues in cache.
     */
    public String getCachedValidationErrorMessage()
    {
        // Error descriptions are joined by newlines with no trailing newline, so errors "A" and
        // "B" give "A\nB". With no cached errors the result is an empty string.
        String msg = "";
        List<RootIssue> errors = getCachedErrors();
        if (errors != null && errors.size() > 0)
        {
            for (RootIssue error : errors)
            {
                if (msg.length() > 0)
                   msg = msg + "\n";

                msg = msg + error.getDescription();
            }
        }
        return msg;
    }


    /**
     * Compares against another Root object based on globalId.
     */
    @Override
    public boolean equals(Object obj)
    {
       // Any IRoot can be equal to this object, not just a Root, and only global ids are compared.
       // A null global id on this object throws NullPointerException.
       if (!(obj instanceof IRoot))
            return false;

        IRoot otherRoot = (IRoot) obj;
        return this.getGlobalId().equals(otherRoot.getGlobalId());
    }

    /**
     * Return the hash code based on the globalId.
     */
    @Override
    public int hashCode()
    {
        // This must hash the same id that equals compares. getGUID returns getGlobalId, so equal
        // objects get equal hash codes.
        return this.getGUID().hashCode();
    }

    /**
     * Utility method to display a list of RootIssues to the default logger.
     */
    public static void displayIssues(List<RootIssue> issues, boolean includeInfo, Level level)
    {
        RootIssue.displayIssues(issues, JAVA_LOGGER, includeInfo, level);
    }
    
    /**
     * Utility method to display a list of RootIssues. 
     */
    public static void displayIssues(List<RootIssue> issues, Logger logger, boolean includeInfo, Level level)
    {
        RootIssue.displayIssues(issues, logger, includeInfo, level);
    }

    /**
     * Utility method to display a list of RootIssues to an OutputStream
     */
    public static void displayIssues(List<RootIssue> issues, OutputStream ostream, boolean includeInfo)
    {
        RootIssue.displayIssues(issues, ostream, includeInfo);
    }

    /**
     * Dump contents of this object
     */
    public void dump(Level level)
    {
        // A debug validation serves as the dump. With debug true, the base validate adds one INFO
        // issue naming the class. INFO issues must be included or that line would be filtered out.
        List<RootIssue> issues = new ArrayList<RootIssue>();
        validate(issues, true);
        displayIssues(issues, true, level);
    }

    public void dump()
    {
        dump(Level.FINE);
    }
    
    public void dump(OutputStream ostream)
    {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        validate(issues, true);
        displayIssues(issues, ostream, true);        
    }

    /**
     * Dump contents of this object to a logger
     */
    public void dump(Logger logger, Level level)
    {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        validate(issues, true);
        displayIssues(issues, logger, true, level);
    }
    
    public String dumpToString()
    {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        validate(issues, true);
        return RootIssue.displayIssues(issues, true);
    }

    public IRepositoryEntity getSecurityContainer()
    {
        // Security is taken from the owner, which is null when there is none.
        return getOwner();
    }

    public String getName()
    {
        // Persisted objects are named by class and internal id, for example "pkg.Cls:42"; new
        // objects use the global id instead.
        Number internalId = getInternalId();
        if (internalId != null)
            return this.getClass().getName() + ":" + internalId.toString();
        else
            return this.getClass().getName() + ":" + this.globalId;
    }
        
    public void setCachedSyncState(IMappingObject.SyncState state)
    {
        mSyncState = state;
    }
    
    public IMappingObject.SyncState getCachedSyncState()
    {
        return mSyncState;
    }
    
    /** 
     * Returns the sync state to be saved.
     */
    public IMappingObject.SyncState getSyncState()
    {
        // This always reports IN_SYNC, whatever value mSyncState holds.
        return IMappingObject.SyncState.IN_SYNC;
    }
    
    public String getFullName()
    {
        return getName();
    }

    /**
     * Returns the name that can be used by clients to display the type name 
     * of the object to the user.
     */
    public abstract String getDisplayableTypeName();

    /**
     * Returns the name that can be used by clients to display the object
     * to the user; for example '<type name> name'.
     */
    public String getDisplayableObjectName()
    {
        // For example, type name "Mapping" and full name "M1" give "Mapping: M1".
        return getDisplayableTypeName() + ": " + getFullName();
    }

    /**
     * Dummy for now 
     * 
     * @param event
     * @throws MappingException
     * @throws AdapterException 
     */
    public void handleMapChangeEvent(MapChangeEvent event) throws MappingException, AdapterException
    {
    }

    /**
     * Returns the property definition owner, which should be the component type.
     */
    public IPropertyDefinitionOwner getPropertyDefinitionOwner() 
    {
        // By default, the mapping object finds the parent component and determines
        // the component type
        IMapComponent owningComponent = MapComponent.getOwningComponent(this);
        // Objects outside any component have no property definition owner. A failure in
        // getComponentType is logged at WARNING and null is returned instead of the exception.
        if (owningComponent == null)
            return null;
        IPropertyDefinitionOwner result = null;
        try
        {
            result = owningComponent.getComponentType();
        }
        catch (Exception ex)
        {
            OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
        }
        return result;
    }
  
    /**
     * Primarily here for debugging convenience
     */         
    public String toString()
    {
        String cname = getClass().getSimpleName(); 
        int idx = cname.lastIndexOf(cname);
        String sname = cname.substring(idx);
        return sname + " " + getName();
    }
    
    /**
     * When a toplevel map is expected, this method is used to return it.
     * It does not always return a reference to a Mapping instance; it
     * returns null when there is no owner chain leading to a root container.
     */
    public MapRootContainer getRootContainer()
    {
        // The walk up the owners stops at the first object that is itself a MapRootContainer, or
        // returns null at the top of the chain.
        if (this instanceof MapRootContainer)
            return (MapRootContainer) this;
        
        IRoot owner = getOwner();
        if (owner == null)
            return null;

        return owner.getRootContainer();
        
    }
    
    /**
     * Returns the IFCORoot container if it is available.
     */
    public IFCORoot getFCOContainer()
    {
        if (this instanceof IFCORoot)
            return (IFCORoot) this;

        // The cast requires every owner in the chain to be a Root; an owner that is only an IRoot
        // raises ClassCastException. The recursion stops at the first IFCORoot or at a null owner.
        Root owner = (Root) getOwner();
        if (owner == null)
            return null;

        return owner.getFCOContainer();        
    }
    
    /**
     * Returns the repository adapter for this object, if available.
     */
    @Override
    public AdapterBase getAdapter() throws AdapterException
    {
        // Two failures are reported separately: no FCO container in the owner chain, or a
        // container whose adapter is still null.
        IFCORoot rootContainer = getFCOContainer();
        AdapterBase result = null;
        if (rootContainer == null)
        {
            throw new AdapterException("Cannot get repository adapter for this mapping object because it is not owned by a FCO mapping object.  Mapping object=" + this.toString());
        }
        result = rootContainer.getAdapter();
        if (result == null)
        {
            throw new AdapterException(new RootMessageHandle(this,
                                                           "EntityManagerNotSetForMapping",
                                                           this.toString()));
        }
        return result;
    }

    /**
     * Returns true if this object has a repository adapter.
     */
    public boolean hasAdapter()
    {
        // Unlike getAdapter, this never throws. A missing container, a null adapter or an
        // AdapterException all give false.
        IFCORoot rootContainer = getFCOContainer();
        AdapterBase result = null;
        if (rootContainer == null)
            return false;

        try
        {
            result = rootContainer.getAdapter();
        }
        catch (AdapterException ex)
        {
           return false;
        }

        if (result == null) return false;

        return true;
    }
    
    
   /**
    * Returns the value of a ValueHolder
    * 
    * @param valueHolder
    * @return Object - the value of the valueholder
    */
      @SuppressWarnings({"rawtypes", "unchecked"})
	public <T> T getValueHolderValue(ValueHolderInterface valueHolder)
      {
        if(valueHolder == null)
            return null;
        
        try
        {
            // Objects with an internal id read lazy values through
            // MappingRepositoryAdapter.securityCheck, while new objects read the holder directly.
            // Any exception is rethrown wrapped in an unchecked RuntimeException.
            if (this.getInternalId() != null)
            {
                return (T) MappingRepositoryAdapter.securityCheck(valueHolder);
            } else
            {
                if (valueHolder == null)
                    return null;
                return (T) valueHolder.getValue();
            }
        } catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    // ----------------------------------------------------------------------
    // INTERNAL VERSION PROPERTIES
    // ----------------------------------------------------------------------
    
    private static final int STARTING_INTERNAL_VERSION = 1;
    
    /**
     * Every instance starts at version 1.
     */
    private int internalVersion = STARTING_INTERNAL_VERSION;
    private String firstUser;
    private String lastUser;
    private Date firstDate; 
    private Date lastDate; 
    
    protected int internalGetVersion()
    {
        return internalVersion;
    }
    
    protected String internalGetFirstUser()
    {
        return firstUser;
    }
    
    protected String internalGetLastUser()
    {
        return lastUser;
    }
    
    protected Date internalGetFirstDate() 
    {
        return firstDate; 
    }
    
    protected Date internalGetLastDate() 
    {
        return lastDate; 
    }
    
    // ----------------------------------------------------------------------
    // AFTER SET ADAPTER
    // ----------------------------------------------------------------------
    
    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void afterSetAdapter()
    {
    }
    
    public boolean isNew()
    {
        // An object counts as new until it has an internal id. getValueHolderValue uses the same
        // test to choose its read path.
        return this.getInternalId() == null;
    }

}
