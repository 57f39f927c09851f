/*
 * Models a persisted mapping that belongs to a folder, owns an ordered list of physical designs
 * and a list of scenarios, and can stand as a shortcut to another mapping. The public constructors
 * check the name against the folder and then register the mapping with that folder. Most readers
 * of physical designs go through initPhysicalDesigns, which creates a default design when the list
 * is empty. Depending on a sync mode, it also resyncs designs with the logical design, while the
 * internal getters read the list as it stands. Deployment-spec methods delegate to the matching
 * physical-design methods through DeploymentSpec. The shortcut methods keep the reference, base
 * and original pointers consistent and enforce folder and project rules before linking.
 */
package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectChange;
import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValue;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValueManager;
import oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IMapping;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.project.IScenario;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.DeploymentSpec;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.placeholders.ContextPlaceHolder;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.properties.TargetLoadOrderException;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.root.INamedObject;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.internal.util.OdiLogger;

/**
 * JPA entity, so persistence operations on a mapping reach the collections marked with cascade
 * below; the mapping is also a named, exportable, shortcut-capable, flex-field and scenario-source
 * object through the interfaces listed.
 */
@Entity
public class Mapping extends MapRootContainer implements INamedObject,
    IMapping, IOdiShortcutable<Mapping>, IExportable, ISmartExportable, IFlexFieldUser, IOdiScenarioSource,
    IAuditableFirstClassObject
{
    /**
     * Upper bound passed to the base-class name check on every constructor path and rename that
     * runs checkName.
     */
    public static final int NAME_MAX_LENGTH = 400;

    /**
     * Property key under which the target load order is stored as an expression property; read by
     * the getters and written by both setters below.
     */
    public static final String PROPKEY_TARGET_LOAD_ORDER            = "TARGET_LOAD_ORDER";

    /**
     * Property key for the default staging location name, stored as a plain string property.
     */
    public static final String PROPKEY_DEFAULT_STAGING_LOCATION_NAME = "DEFAULT_STAGING_LOCATION_NAME";
    
    
    /**
     * Not persisted; filled by the constructor, setDefaultContext, setDefaultContextByCode, or
     * lazily by getDefaultContext from the adapter.
     */
    @Transient
    IContext                   mDefaultContext                      = null;

    /**
     * Ordered list of physical designs; index-based getters rely on its order, and removal or
     * clearing must go through removePhysicalDesign so nodes and execution units are torn down
     * first.
     */
    @OneToMany(cascade =
    { CascadeType.ALL })
    List<MapPhysicalDesign>    mPhysicalDesigns                     = new ArrayList<MapPhysicalDesign>();

    /**
     * Handed to the adapter when the flex-field value manager is first built, so overrides live
     * here while the manager reads them.
     */
    private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();

    /**
     * Created lazily on first flex-field access; stays null if the adapter call fails.
     */
    private IFlexFieldValueManager flexFieldValueManager = null;

    /**
     * Scenarios whose sourceMappingId points back to this mapping; getScenarios returns this list
     * itself, not a copy.
     */
    @OneToMany(cascade =
    { CascadeType.ALL }, mappedBy = "sourceMappingId")
    private List<IScenario> mScenarios = new ArrayList<IScenario>();

    /**
     * No-argument constructor for persistence; it calls getGUID and discards the result, and it
     * does not check the name or register with a folder.
     */
    private Mapping()
    {
        super(false);
        getGUID();
    }

    /**
     * Delegates with a null shortcut reference, so the new mapping is not a shortcut.
     */
    public Mapping(final String pName, final IFolder pParentFolder, final IContext pDefaultContext)
        throws AdapterException, MappingException
    {
        this(pName, pParentFolder, null, pDefaultContext);
    }

    /**
     * The order matters: the name is checked against the folder's existing mappings before the
     * folder is set, the context and shortcut reference are recorded, and only then does
     * initMapping add this mapping to the folder, so a duplicate name throws before the folder is
     * touched. A null folder fails in checkName when its mappings are read.
     */
    public Mapping(final String pName, final IFolder pParentFolder, final Mapping pRefMap,
                   final IContext pDefaultContext)
        throws AdapterException, MappingException
    {
        super(pName);
        initContainerType(MapRootContainer.MapContainerType.MAPPING);
        checkName(pParentFolder, pName, true);
        setFolder(pParentFolder);
        mDefaultContext = pDefaultContext;
        setShortcutReferenceObject(pRefMap);
        initMapping();
    }

    /**
     * Runs the base length check, then, when asked, scans the folder for an exact, case-sensitive
     * name match; for example, with "LoadSales" in the folder, "LoadSales" throws MappingException
     * while "loadsales" passes.
     */
    private void checkName(IFolder pParentFolder, String pName, boolean pCheckDuplicates)
        throws MappingException
    {
        super.checkName(pName, NAME_MAX_LENGTH);
        if (pCheckDuplicates)
        {
            List<?extends IMapping> maps = pParentFolder.getMappings();
            for (IMapping map : maps)
            {
                if (map.getName().equals(pName))
                {
                    throw new MappingException("Mapping.Duplicate_Err", pName,
                                               pParentFolder.getName());
                }
            }
        }
    }
    
    /**
     * Only sets the name through the base class; no container type, folder, name check or folder
     * registration happens here.
     */
    protected Mapping(final String pName) throws AdapterException, MappingException
    {
        super(pName);
    }

    /**
     * Chains to the three-argument constructor with a null context, which in turn passes a null
     * shortcut reference.
     */
    public Mapping(final String pName, final IFolder pParentFolder) throws AdapterException,
        MappingException
    {
        this(pName, pParentFolder, null);
    }

    /**
     * The container must be an IFolder.
     */
    public Mapping(final String pName, final Object pExternalContainer) throws AdapterException,
        MappingException
    {
        // The container type is checked before anything else so a wrong object fails with
        // AdapterException; the folder is set before checkName because checkName reads it, and
        // duplicates are not checked on this path.
        super(pName);
        if (!(pExternalContainer instanceof IFolder))
        {
            throw new AdapterException("The specified container object for the mapping must be an instance of IFolder.");
        }

        setFolder((IFolder) pExternalContainer);
        checkName(getFolder(), pName, false);
        initMapping();
    }

    /**
     * Registers the mapping in its folder; a mapping without a folder is left unregistered.
     */
    protected void initMapping() throws AdapterException
    {
        if (this.getFolder() != null)
        {
            this.getFolder().addMapping(this);
        }
    }

    /**
     * Renaming to the current name returns before any check; a null or empty name throws; other
     * names get only the length check, not the duplicate scan.
     */
    @Override
    public void setName(final String pName) throws MappingException
    {
        if (this.getName().equals(pName)) return;
        if (pName == null || pName.equals(""))
        {
            throw new MappingException("Attempt to set mapping name to an empty string: "
                                       + toString());
        }
        checkName(getFolder(), pName, false);
        super.setName(pName);
    }

    /**
     * Returns the folder when it is also an IRoot, otherwise null.
     */
    @Override
    public IRoot getOwner()
    {
        if (getFolder() instanceof IRoot)
        {
            return (IRoot) getFolder();
        }
        return null;
    }

    /**
     * Same pattern as getOwner: the folder serves as the security container only when it is an
     * IRepositoryEntity.
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        if (getFolder() instanceof IRepositoryEntity)
        {
            return (IRepositoryEntity) getFolder();
        }
        return null;
    }

    /**
     * The namespace is the parent folder's name, so two mappings in same-named folders share a
     * namespace id.
     */
    @Override
    public String getNamespaceId()
    {
        return getParentFolder().getName();
    }

    /**
     * The project is reached through the folder, so a mapping without a folder cannot answer here.
     */
    @Override
    public IProject getProject()
    {
        return getFolder().getProject();
    }

    public IFolder getParentFolder()
    {
        return getFolder();
    }

    /**
     * Checks the shortcut state first, then, if no context is set, copies the adapter's default
     * into the field; later calls return that cached value even if the adapter default changes,
     * and null is returned only when the adapter has none either.
     */
    @Override
    public IContext getDefaultContext() throws AdapterException
    {
        checkShortcut();
        if (mDefaultContext == null)
        {
            // fall back to the adapter's default context
            IContext topoDefaultContext = getAdapter().getDefaultContext();
            if (topoDefaultContext != null)
            {
                mDefaultContext = topoDefaultContext;
            }
        }
        if ((mDefaultContext != null) && (mDefaultContext instanceof ContextPlaceHolder))
        {
            ContextPlaceHolder holder = (ContextPlaceHolder) mDefaultContext;
        }

        return mDefaultContext;
    }

    /**
     * Used when a design is created without an explicit context: the mapping's own or the
     * adapter's default comes first. Only when both are null are all repository contexts scanned;
     * for example, [DEV, GLOBAL, PROD] yields GLOBAL, [DEV, PROD] yields PROD, and an empty list
     * yields null.
     */
    private IContext getDefaultOptimizationContext()
    {

        IContext defaultContext = getDefaultContext();
        if (defaultContext == null)
        {
            // prefer the GLOBAL context, otherwise take the last context found
            List<? extends IModelObject> objs = getAdapter().findAllModelObjectsOfType(IContext.class.getSimpleName());
            for (Iterator<? extends IModelObject> iterator = objs.iterator(); iterator.hasNext();) 
            {
                IModelObject obj = iterator.next();
                IContext ctx = (IContext)obj;
                if(defaultContext == null)
                    defaultContext = ctx;
                
                defaultContext = ctx;
                if("GLOBAL".equals(ctx.getCode()))
                    return defaultContext;    
            }
            
        }
        return defaultContext;
    }

    /**
     * The first context whose code equals the argument exactly is taken; when none matches, a
     * ContextPlaceHolder carrying the code and adapter name is stored, so getDefaultContext then
     * returns the placeholder rather than falling back to the adapter.
     */
    public void setDefaultContextByCode(String pContextCode) throws AdapterException
    {
        IGlobalObjectHelper helper = this.getAdapter().getGlobalObjectHelper();
        List<?extends IContext> contexts = helper.getAllContexts();
        for (IContext ctx : contexts)
        {
            if (ctx.getCode().equals(pContextCode))
            {
                mDefaultContext = ctx;
                return;
            }
        }
        // context was not found, setting context to a placeholder
        mDefaultContext = new ContextPlaceHolder("", pContextCode, getAdapter().getName());
    }

    /**
     * Stores the context with no lookup; passing null makes the next getDefaultContext fall back
     * to the adapter default again.
     */
    public void setDefaultContext(IContext pContext)
    {
        mDefaultContext = pContext;
    }

    /**
     * Extends the base list with, for each existing design in order: the design, its property
     * owners, then each physical node with its property owners and physical expressions, then each
     * execution unit with its property owners. Existing designs are read without creating a
     * default one.
     */
    @Override
    public List<IMapReferenceOwner> getAllMapReferenceOwners(boolean pIncludeNonModelObjectInferredHolders)
        throws MappingException, AdapterException
    {
        List<IMapReferenceOwner> result = super.getAllMapReferenceOwners(pIncludeNonModelObjectInferredHolders);

        List<MapPhysicalDesign> physDesigns = internalGetPhysicalDesigns();
        for (MapPhysicalDesign spec : physDesigns)
        {
            result.add(spec);
            result.addAll(spec.getAllPropertyMapReferenceOwners());
            for (MapPhysicalNode node : spec.getPhysicalNodes())
            {
                result.add(node);
                result.addAll(node.getAllPropertyMapReferenceOwners());
                List<MapPhysicalExpression> physExprs = node.getAllPhysicalExpressions();
                result.addAll(physExprs);
            }
            for (ExecutionUnit unit : spec.getExecutionUnits())
            {
                result.add(unit);
                result.addAll(unit.getAllPropertyMapReferenceOwners());
            }
        }

        return result;
    }

    /**
     * Builds a physical design and wraps it as a DeploymentSpec; validation can be skipped by the
     * flag.
     */
    public DeploymentSpec createDeploymentSpec(final String pName, final IContext pContext,
                                               final boolean pSkipValidation)
        throws MappingException, AdapterException
    {
        return DeploymentSpec.getDeploymentSpec(createPhysicalDesign(pName, pContext,
                                                                     pSkipValidation));
    }

    /**
     * Collects issues into a throwaway list; errors are still cached and logged by the overload
     * below.
     */
    public MapPhysicalDesign createPhysicalDesign(final String pName, final IContext pContext,
                                                  final boolean pSkipValidation)
        throws MappingException, AdapterException
    {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        return createPhysicalDesign(pName, pContext, pSkipValidation, issues);
    }

    /**
     * Unlike the retrying overload, the design is appended even when error or fatal issues were
     * reported; those issues are cached on the mapping and logged at SEVERE first. A constructor
     * exception propagates and nothing is appended.
     */
    public MapPhysicalDesign createPhysicalDesign(final String pName, final IContext pContext,
                                                  final boolean pSkipValidation,
                                                  List<RootIssue> pIssues)
        throws MappingException, AdapterException
    {
        checkShortcut();
        MapPhysicalDesign result = new MapPhysicalDesign(this, pName, pContext, false,
                                                         pSkipValidation, pIssues);
        if (RootIssue.isErrorOrFatal(pIssues))
        {
            addCachedIssues(pIssues);
            JAVA_LOGGER.log(Level.SEVERE, RootIssue.displayIssues(pIssues, false));
        }
        mPhysicalDesigns.add(result);
        return result;
    }

    /**
     * Validation is not skipped on this path.
     */
    public DeploymentSpec createDeploymentSpec(final String pName, final IContext pContext)
        throws MappingException, AdapterException
    {
        return DeploymentSpec.getDeploymentSpec(createPhysicalDesign(pName, pContext));
    }

    /**
     * Same as the three-argument overload with validation enabled.
     */
    public MapPhysicalDesign createPhysicalDesign(final String pName, final IContext pContext)
        throws MappingException, AdapterException
    {
        return createPhysicalDesign(pName, pContext, false);
    }

    public DeploymentSpec createDeploymentSpec(final String pName) throws MappingException,
        AdapterException
    {
        // Uses the default optimization context chosen by getDefaultOptimizationContext.
        return DeploymentSpec.getDeploymentSpec(createPhysicalDesign(pName));
    }

    /**
     * Chooses the context through getDefaultOptimizationContext, which may scan all repository
     * contexts when no default is set.
     */
    public MapPhysicalDesign createPhysicalDesign(final String pName) throws MappingException,
        AdapterException
    {
        return createPhysicalDesign(pName, getDefaultOptimizationContext());
    }

    /**
     * Routes to the issue-collecting overload, which retries with expression parsing skipped on
     * failure.
     */
    public DeploymentSpec createDeploymentSpec(final String pName, final IContext pContext,
                                               List<RootIssue> pIssues) throws MappingException,
        AdapterException
    {
        return DeploymentSpec.getDeploymentSpec(createPhysicalDesign(pName, pContext, pIssues));
    }

    /**
     * With null issues, a failure in the first constructor propagates to the caller. With a list,
     * the failure is recorded as a RootIssue and the design is built again below with expression
     * parsing skipped. A design that was built is appended to the design list.
     */
    public MapPhysicalDesign createPhysicalDesign(final String pName, final IContext pContext,
                                                  List<RootIssue> pIssues)
        throws MappingException, AdapterException
    {
        checkShortcut();
        MapPhysicalDesign result = null;

        // Without an issue list there is no fallback: an exception from this constructor leaves
        // the method and nothing is appended.
        if (pIssues == null)
        {
            result = new MapPhysicalDesign(this, pName, pContext, null);
        }
        else
        {
            try
            {
                result = new MapPhysicalDesign(this, pName, pContext, pIssues);
            }
            catch (Exception ex)
            {
                OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
                if (pIssues != null)
                {
                    pIssues.add(new RootIssue(ex));
                }
                // Runs removeUnusedReferences(false) after the failed attempt and before the retry
                // below.
                removeUnusedReferences(false);
            }
        }

        // Reached with a null result only when the first attempt in the list branch threw; a
        // second failure is recorded in the list and the method returns null.
        if (result == null)
        {
            try
            {
                // Mapping may have unparseable expressions, so attempt the
                // physical design creation skipping that step
                result = new MapPhysicalDesign(this, pName, pContext, true, pIssues);
            }
            catch (Exception ex2)
            {
                OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex2);
                if (pIssues != null)
                {
                    pIssues.add(new RootIssue(ex2));
                }
            }
        }

        // Only a successfully built design is appended, so callers must handle a null return.
        if (result != null)
        {
            mPhysicalDesigns.add(result);
        }
        return result;
    }

    public DeploymentSpec createDeploymentSpec(final String pName, List<RootIssue> pIssues)
        throws MappingException, AdapterException
    {
        // Wraps the design created with the default optimization context and the caller's issue
        // list.
        return DeploymentSpec.getDeploymentSpec(createPhysicalDesign(pName, pIssues));
    }

    public MapPhysicalDesign createPhysicalDesign(final String pName, List<RootIssue> pIssues)
        throws MappingException, AdapterException
    {
        // Same as the three-argument issue overload, with the context chosen by
        // getDefaultOptimizationContext.
        return createPhysicalDesign(pName, getDefaultOptimizationContext(), pIssues);
    }

    public List<DeploymentSpec> getDeploymentSpecs()
    {
        // Goes through getPhysicalDesigns, so a default design may be created and out-of-sync
        // designs resynced before wrapping.
        return DeploymentSpec.getDeploymentSpecs(getPhysicalDesigns());
    }

    /**
     * Runs the CHECK_SYNC mode over every design; issues are only logged as a warning, not
     * returned. A failure inside initPhysicalDesigns yields null there, which becomes an empty
     * list here; otherwise the result is a copy of the design list.
     */
    public List<MapPhysicalDesign> getPhysicalDesigns()
    {
        checkShortcut();
        List<RootIssue> issues = new ArrayList<RootIssue>();
        List<MapPhysicalDesign> specs = initPhysicalDesigns(issues, null, SyncWithLogical.CHECK_SYNC);        
        List<MapPhysicalDesign> result = new ArrayList<MapPhysicalDesign>();
        if (specs != null)
        {
            result.addAll(specs);
        }
        if (RootIssue.isErrorOrFatal(issues))
        {
            JAVA_LOGGER.warning(RootIssue.displayIssues(issues, false));
        }
        return result;
    }

    public List<DeploymentSpec> getDeploymentSpecs(List<RootIssue> pIssues)
    {
        // Same as getPhysicalDesigns with issues, wrapped as deployment specs.
        return DeploymentSpec.getDeploymentSpecs(getPhysicalDesigns(pIssues));
    }

    /**
     * Like the no-argument form, but issues go into the caller's list instead of the log.
     */
    public List<MapPhysicalDesign> getPhysicalDesigns(List<RootIssue> pIssues)
    {
        checkShortcut();
        List<MapPhysicalDesign> specs = initPhysicalDesigns(pIssues, null, SyncWithLogical.CHECK_SYNC);
        List<MapPhysicalDesign> result = new ArrayList<MapPhysicalDesign>();
        if (specs != null)
        {
            result.addAll(specs);
        }
        return result;
    }

    public List<DeploymentSpec> getDeploymentSpecs(boolean pSyncWithLogical)
    {
        // Wraps getPhysicalDesigns(boolean); true forces a resync of every design.
        return DeploymentSpec.getDeploymentSpecs(getPhysicalDesigns(pSyncWithLogical));
    }

    /**
     * true resyncs every design unconditionally; false skips syncing entirely, so with designs
     * present nothing is touched and only an empty list triggers creation of a default design.
     */
    public List<MapPhysicalDesign> getPhysicalDesigns(boolean pSyncWithLogical)
    {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        List<MapPhysicalDesign> result = getPhysicalDesigns(issues, pSyncWithLogical);
        if (RootIssue.isErrorOrFatal(issues))
        {
            JAVA_LOGGER.warning(RootIssue.displayIssues(issues, false));
        }
        return result;
    }

    public List<DeploymentSpec> getDeploymentSpecs(List<RootIssue> pIssues,
                                                   boolean pSyncWithLogical)
    {
        // Wraps the issue-collecting boolean form of getPhysicalDesigns.
        return DeploymentSpec.getDeploymentSpecs(getPhysicalDesigns(pIssues, pSyncWithLogical));
    }

    /**
     * Maps the flag to TRUE or FALSE; CHECK_SYNC is never reached from here.
     */
    public List<MapPhysicalDesign> getPhysicalDesigns(List<RootIssue> pIssues, boolean pSyncWithLogical)
    {
        checkShortcut();
        SyncWithLogical syncWithLogicalEnum = pSyncWithLogical ? SyncWithLogical.TRUE : SyncWithLogical.FALSE;
        List<MapPhysicalDesign> specs = initPhysicalDesigns(pIssues, null, syncWithLogicalEnum);
        List<MapPhysicalDesign> result = new ArrayList<MapPhysicalDesign>();
        if (specs != null)
        {
            result.addAll(specs);
        }
        return result;
    }

    public DeploymentSpec getDeploymentSpec(int pIndex) throws MapPhysicalException
    {
        // Wraps the indexed getter below; it throws MapPhysicalException when no design exists or
        // the index is too large.
        return DeploymentSpec.getDeploymentSpec(getPhysicalDesign(pIndex));
    }

    /**
     * Uses CHECK_SYNC, so only the requested design is resynced, and only when it reports being
     * out of sync.
     */
    public MapPhysicalDesign getPhysicalDesign(int pIndex) throws MapPhysicalException
    {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        // The default behavior is to check if the physical design
        // is out of sync with the logical design
        return getPhysicalDesign(issues, pIndex, SyncWithLogical.CHECK_SYNC);
    }

    public DeploymentSpec findDeploymentSpec(final String pName)
    {
        // Wraps the result of findPhysicalDesign, which may be null when no design has that name.
        return DeploymentSpec.getDeploymentSpec(findPhysicalDesign(pName));
    }

    /**
     * Exact name match over the stored list, first match wins; no default design is created and
     * nothing is synced. A null name throws once there is a design to compare against.
     */
    public MapPhysicalDesign findPhysicalDesign(final String pName)
    {
        checkShortcut();
        List<MapPhysicalDesign> specs = mPhysicalDesigns;
        for (MapPhysicalDesign spec : specs)
        {
            if (pName.equals(spec.getName())) return spec;
        }
        return null;
    }

    public DeploymentSpec getDeploymentSpec(int pIndex, boolean pSyncWithLogical)
        throws MapPhysicalException
    {
        // Wraps the two-argument indexed getter with an explicit sync flag.
        return DeploymentSpec.getDeploymentSpec(getPhysicalDesign(pIndex, pSyncWithLogical));
    }

    /**
     * Collects issues into a throwaway list before delegating.
     */
    public MapPhysicalDesign getPhysicalDesign(int pIndex, boolean pSyncWithLogical)
        throws MapPhysicalException
    {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        return getPhysicalDesign(issues, pIndex, pSyncWithLogical);
    }

    public DeploymentSpec getDeploymentSpec(List<RootIssue> pIssues, int pIndex,
                                            boolean pSyncWithLogical) throws MapPhysicalException
    {
        // Wraps the issue-collecting indexed getter.
        return DeploymentSpec.getDeploymentSpec(getPhysicalDesign(pIssues, pIndex, pSyncWithLogical));
    }

    public MapPhysicalDesign getPhysicalDesign(List<RootIssue> pIssues, int pIndex,
                                               boolean pSyncWithLogical)
        throws MapPhysicalException
    {
        // Maps the flag to TRUE or FALSE before calling the private getter.
        return getPhysicalDesign(pIssues, pIndex, pSyncWithLogical ? SyncWithLogical.TRUE : SyncWithLogical.FALSE);        
    }
    
    /**
     * References are refreshed before init so syncing sees current components. If init leaves the
     * list empty, creation is tried once more with failures only logged, and an empty list then
     * throws. For example, with two designs, index 1 returns the second and index 2 throws
     * MapPhysicalException; a negative index fails in List.get.
     */
    private MapPhysicalDesign getPhysicalDesign(List<RootIssue> pIssues, int pIndex, SyncWithLogical pSyncWithLogical)
            throws MapPhysicalException
        {
            checkShortcut();
            // this should update all references
            internalGetAllReferences();
            initPhysicalDesigns(pIssues, pIndex, pSyncWithLogical);
            if (mPhysicalDesigns.size() == 0)
            {
                try
                {
                    createPhysicalDesign(getDefaultPhysicalPlanName(),
                                         getDefaultOptimizationContext(), pIssues);
                }
                catch (Exception ex)
                {
                    OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
                }
            }
            if (mPhysicalDesigns.size() == 0)
            {
                throw new MapPhysicalException("No physical designs were created.");
            }

            if (pIndex >= mPhysicalDesigns.size())
                throw new MapPhysicalException("Physical Mapping Design index out of range: "
                                               + pIndex);

            return mPhysicalDesigns.get(pIndex);
        }

    /**
     * TRUE always resyncs, FALSE never does, and CHECK_SYNC resyncs only designs whose
     * isInSyncWithLogical is false.
     */
    private enum SyncWithLogical {TRUE, FALSE, CHECK_SYNC}
    
    /**
     * There are three cases: an empty list gets a default design, with no sync of it; an index in
     * range syncs just that design, and an out-of-range index syncs nothing; otherwise, unless the
     * mode is FALSE, each design is checked in list order. It returns the live list, or null on
     * the first exception, leaving later designs unsynced.
     */
    private List<MapPhysicalDesign> initPhysicalDesigns(    List<RootIssue> pIssues, Integer physDesignIndex, SyncWithLogical pSyncWithTempLis)
    {
        if (mPhysicalDesigns.size() == 0)
        {
            try
            {
                createPhysicalDesign(getDefaultPhysicalPlanName(),
                                     getDefaultOptimizationContext(), pIssues);
            }
            catch (Exception ex)
            {
                OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
                return null;
            }
        }
        else if (physDesignIndex != null)
        {
            // If the physical design was out of sync there may be an exception
            // because of invalid expressions
            if (physDesignIndex >= 0 && physDesignIndex < mPhysicalDesigns.size())
            {                
                MapPhysicalDesign spec = mPhysicalDesigns.get(physDesignIndex);
                try
                {
                    if (pSyncWithTempLis == SyncWithLogical.TRUE || (pSyncWithTempLis == SyncWithLogical.CHECK_SYNC && !spec.isInSyncWithLogical()))
                    {
                        spec.syncWithLogicalMapping(pIssues);
                    }
                }
                catch (Exception ex)
                {
                    OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
                    return null;
                }
            }
        }
        else if (pSyncWithTempLis == SyncWithLogical.TRUE || pSyncWithTempLis == SyncWithLogical.CHECK_SYNC)
        {
            for (MapPhysicalDesign spec : mPhysicalDesigns)
            {
                try
                {
                    // If the physical design was out of sync there may be an exception
                    // because of invalid expressions
                    if (pSyncWithTempLis == SyncWithLogical.TRUE || (pSyncWithTempLis == SyncWithLogical.CHECK_SYNC && !spec.isInSyncWithLogical()))
                    {
                        spec.syncWithLogicalMapping(pIssues);
                    }
                }
                catch (Exception ex)
                {
                    OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
                    return null;
                }
            }
        }
        return mPhysicalDesigns;
    }

    /**
     * The default design name comes from a translated resource, so it varies with the locale.
     */
    private String getDefaultPhysicalPlanName()
    {
        return MappingUtils.getTranslatedString("PhysicalGraph.DefaultBaseName");
    }

    /**
     * Public alias of internalGetPhysicalDesigns: a copy of the stored list with no creation or
     * sync.
     */
    public List<MapPhysicalDesign> getExistingPhysicalDesigns()
    {
        return internalGetPhysicalDesigns();
    }

    /**
     * The copy lets callers such as clearPhysicalDesigns remove designs while iterating.
     */
    public List<MapPhysicalDesign> internalGetPhysicalDesigns()
    {
        checkShortcut();
        List<MapPhysicalDesign> result = new ArrayList<MapPhysicalDesign>();
        result.addAll(mPhysicalDesigns);
        return result;
    }

    /**
     * Returns null for an index at or past the end; a negative index fails in List.get.
     */
    public MapPhysicalDesign internalGetPhysicalDesign(int pIndex)
    {
        checkShortcut();
        if (mPhysicalDesigns.size() <= pIndex) return null;
        return mPhysicalDesigns.get(pIndex);
    }

    /**
     * Skips checkShortcut, unlike the other accessors, and returns null for a null or empty list.
     */
    public MapPhysicalDesign internalGetFirstPhysicalDesign()
    {
        if (mPhysicalDesigns==null || mPhysicalDesigns.size() == 0) {
            return null;
        }
        return mPhysicalDesigns.get(0);
    }

    public void clearDeploymentSpecs() throws MappingException, AdapterException
    {
        // Alias kept for the deployment-spec view.
        clearPhysicalDesigns();
    }

    /**
     * Iterates a copy because removePhysicalDesign shrinks mPhysicalDesigns.
     */
    public void clearPhysicalDesigns() throws MappingException, AdapterException
    {
        List<MapPhysicalDesign> specs = internalGetPhysicalDesigns();
        for (MapPhysicalDesign spec : specs)
        {
            removePhysicalDesign(spec);
        }
    }

    public void removeDeploymentSpec(final DeploymentSpec pSpec) throws MappingException,
        AdapterException
    {
        // Unwraps the spec and removes its underlying physical design.
        removePhysicalDesign(pSpec.getPhysicalDesign());
    }

    /**
     * Nodes, execution units and unit groups are torn down before the design leaves the list. The
     * DELETE event is then fired on the design's own root container, so listeners see the design
     * already detached.
     */
    public void removePhysicalDesign(final MapPhysicalDesign pSpec) throws MappingException,
        AdapterException
    {
        checkShortcut();

        pSpec.removeAllNodes();
        pSpec.removeAllExecutionUnits();
        pSpec.removeAllExecutionUnitGroups();

        mPhysicalDesigns.remove(pSpec);

        pSpec.getRootContainer().handleMapChangeEvent(new MapChangeEvent(
                                                                         MapChangeEvent.EventType.DELETE,
                                                                         pSpec));
    }

    /**
     * Forwards the deletion to every existing design without creating or syncing any.
     */
    @Override
    public void deleteReferencesTo(IMapComponent pComponent)
    {
        List<MapPhysicalDesign> specs = internalGetPhysicalDesigns();
        for (MapPhysicalDesign spec : specs)
        {
            spec.deleteReferencesTo(pComponent);
        }
    }

    /**
     * Same forwarding as above, for a connector point.
     */
    @Override
    public void deleteReferencesTo(MapConnectorPoint pCP)
    {
        List<MapPhysicalDesign> specs = internalGetPhysicalDesigns();
        for (MapPhysicalDesign spec : specs)
        {
            spec.deleteReferencesTo(pCP);
        }
    }

    /**
     * Same forwarding as above, for an expression.
     */
    @Override
    public void deleteReferencesTo(MapExpression pExpr)
    {
        List<MapPhysicalDesign> specs = internalGetPhysicalDesigns();
        for (MapPhysicalDesign spec : specs)
        {
            spec.deleteReferencesTo(pExpr);
        }
    }
    
    /**
     * Sequence and variable lookups are rebuilt first so later checks see current data. Load-order
     * problems are added to the result, as WARNING when overridable and FATAL otherwise, but they
     * do not change the returned flag, which reflects only the base and property validation. Other
     * exceptions from the load-order check are dropped.
     */
    @Override
    public boolean validate(List<RootIssue> pResult, boolean pDebug)
    {
        MapRootContainer rootContainer = getRootContainer();
        if (rootContainer != null)
        {
            rootContainer.clearSequenceVariableLookup();
            rootContainer.buildSequenceAndVariableLookups();
        }

        boolean foundError = false;
        if (pDebug)
        {
            RootIssue info = new RootIssue(RootIssue.Level.INFO, "Validating XInterface '"
                                                                 + getName() + "'");
            pResult.add(info);
        }
        foundError = super.validate(pResult, pDebug);
        
        RootIssue.incIndentLevel();
        foundError |= validateProperties(pResult, pDebug);
        RootIssue.decIndentLevel();
        
        try
        {
            MappingUtils.validateLoadOrder(this, getTargetLoadOrderText());
        }
        catch (TargetLoadOrderException p)
        {
            if (p.canOverride())
            {
                pResult.add(new RootIssue(RootIssue.Level.WARNING, p.getMessage()));
            }
            else
            {
                pResult.add(new RootIssue(RootIssue.Level.FATAL, p.getMessage()));
            }
        }
        catch (Exception e)
        {
            // suppress
        }

        return foundError;
    }

    @Override
        public String getDomainInterfaceType()
    {
        // Reports the mapping interface name as its domain type.
        return IMapping.class.getName();
    }

    /**
     * Joins the folder's qualified name and the mapping name with a dot; for example, folder "A.B"
     * and mapping "Load" give "A.B.Load".
     */
    @Override
        public String getQualifiedName()
    {
        return getParentFolder().getQualifiedName() + "." + getName();
    }

    @Override
    public String getDisplayableTypeName()
    {
       // Display name comes from a translated resource.
       return MappingUtils.getTranslatedString("Mapping_Mapping");
    }

    /**
     * Returns the stored expression property; no validation happens on read.
     */
    @Override
    public MapExpression getTargetLoadOrder() throws PropertyException
    {
        MapExpression targetLoadOrder = getExpressionPropertyValue(PROPKEY_TARGET_LOAD_ORDER);
        return targetLoadOrder;
    }

    /**
     * Returns the text of the same expression property that getTargetLoadOrder reads.
     */
    @Override
    public String getTargetLoadOrderText() throws PropertyException
    {
        MapExpression targetLoadOrder = getExpressionPropertyValue(PROPKEY_TARGET_LOAD_ORDER);
        return targetLoadOrder.getText();
    }

    /**
     * Overridable load-order problems are tolerated and non-overridable ones throw
     * PropertyException. The text is written only when the current or the new text is non-empty;
     * for example, current "" and new null leave the expression untouched.
     */
    public void setTargetLoadOrderText(String pText) throws MappingException, AdapterException
    {
        try
        {
            MappingUtils.validateLoadOrder(this, pText);
        }
        catch (TargetLoadOrderException p)
        {
            if (!p.canOverride())
            {
                throw new PropertyException(p);
            }
        }

        MapExpression targetLoadOrder = getExpressionPropertyValue(PROPKEY_TARGET_LOAD_ORDER);
        if ((targetLoadOrder.getText() != null && !targetLoadOrder.getText().equals(""))
            || (pText != null && !pText.equals("")))
        {
            targetLoadOrder.setText(pText);
            return;
        }
    }

    public void setTargetLoadOrder(MapExpression pTargetLoadOrder) throws PropertyException,
        AdapterException, MapComponentException, MappingException
    {
        // Validation runs without a catch, so any exception from it reaches the caller, including
        // overridable ones the text setter tolerates; the property is set only after validation
        // passes.
        MappingUtils.validateLoadOrder(this, pTargetLoadOrder.getText());
        setPropertyValue(PROPKEY_TARGET_LOAD_ORDER, pTargetLoadOrder);
    }

    /**
     * The base is first cut to the design name limit. If it is taken, numbered candidates are
     * built from the uncut base starting at 1. The counter is tested after each increment, so the
     * names tried are the base and numbers 1 to 999, and a clash on all of them throws
     * MappingException.
     */
    public static String generateUniquePhysicalDesignName(Mapping pMapping, String pBaseName) throws MappingException
    {
        boolean found = false;
        String proposedName = pBaseName;        
        int uniqueId = 1;
        
        if (proposedName.length() > MapPhysicalDesign.NAME_MAX_LENGTH) {
        	proposedName = proposedName.substring(0, MapPhysicalDesign.NAME_MAX_LENGTH);
        }
        
        while ( !found ) {
            // Try to find a name that is not in use
            if (pMapping.findPhysicalDesign(proposedName) == null)
            {
                found = true;
                break;
            }
            else {
                proposedName = MappingUtils.computeProposedName(pBaseName, uniqueId++, true, MapPhysicalDesign.NAME_MAX_LENGTH);
            }
            
            if (uniqueId > 1000) {
                throw new MappingException("Unique name could not be found for physical design.  base name = " + pBaseName);
            }
        }
        
        return proposedName;
        
    }
    
    /**
     * The manager is built on first use; if that fails, the trace is printed and an empty list
     * returned. Entries in the manager's collection that are not IFlexFieldValue are skipped.
     */
    @Override
    public Collection<IFlexFieldValue> getFlexFieldsValues()
    {
        ArrayList<IFlexFieldValue> list = new ArrayList<IFlexFieldValue>();

        if(flexFieldValueManager == null)
        {
            try
            {
                initFlexFieldValueManager();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return list;
            }
        }
        Collection c = flexFieldValueManager.getFlexFieldValues();
        for(Object obj : c)
        {
            if(obj instanceof IFlexFieldValue)
                list.add((IFlexFieldValue)obj);
        }

        return list;
    }

    /**
     * Lazily builds the manager; on failure the trace is printed and flex fields are left
     * uninitialised instead of throwing.
     */
    @Override
    public void initFlexFields(final IOdiFlexFieldFinder pOdiFlexFieldFinder)
    {
        if(flexFieldValueManager == null)
        {
            try
            {
                initFlexFieldValueManager();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if(flexFieldValueManager != null)
            flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
    }

    /**
     * The manager is obtained from the adapter with this mapping and its override collection,
     * which it works against.
     */
    private void initFlexFieldValueManager()
        throws AdapterException
    {
        AdapterBase adapter = getAdapter();
        flexFieldValueManager = adapter.getWorkFlexFieldValueManager(this, overridenFlexFieldValues);
    }

    public List<IScenario> getScenarios() throws AdapterException
    {
        // Returns the entity's own list, so changes by the caller affect the mapping's scenarios.
        return mScenarios;
    }
    
    public String getDefaultStagingLocationName() throws PropertyException
    {
        // Reads the staging location name stored under its property key.
        return getStringPropertyValue(PROPKEY_DEFAULT_STAGING_LOCATION_NAME);
    }

    public void setDefaultStagingLocationName(String pLocationName) throws PropertyException
    {
        // Stores the name as a plain string property; no check against the known location names is
        // made here.
        setPropertyValue(PROPKEY_DEFAULT_STAGING_LOCATION_NAME, pLocationName);
    }

    /**
     * Combines the base sync changes with each physical node's reference sync, over the existing
     * designs only, so no default design is created during a sync.
     */
    @Override
    public List<MappingChange> syncMapping(List<? extends IModelObjectChange> pChangedObjects, boolean pCheckForDeletedObjects) throws AdapterException, MappingException {
        
        List<MappingChange> result = new ArrayList<MappingChange>();
        result.addAll(super.syncMapping(pChangedObjects, pCheckForDeletedObjects));
        List<MapPhysicalDesign> specs = internalGetPhysicalDesigns();
        for ( MapPhysicalDesign spec : specs )
        {
            List<MapPhysicalNode> nodes = spec.getPhysicalNodes();
            for ( MapPhysicalNode node : nodes )
            {
                result.addAll(node.syncReferences());                
            }
        }        
        return result;
    }    
    
    public List<String> getAllLocationNames() throws AdapterException {
        // Location names come from the adapter, not from this mapping.
        return MappingUtils.getAllLocationNames(getAdapter());
    }

    /**
     * Acts only when the owning component's delegate is a Dataset; any exception from its callback
     * is rethrown as MapComponentException carrying only the message.
     */
    @Override
    protected void notifyAfterRemoveComponent(IMapComponent pOwningComponent, IMapComponent pComponent, boolean pRemoveReferencingExpressions) throws MapComponentException {
        if (pOwningComponent != null
                && pOwningComponent.getDelegate() instanceof Dataset)
        {
            try
            {
                ((Dataset)pOwningComponent.getDelegate()).afterRemoveComponent(pComponent, pRemoveReferencingExpressions);
            }
            catch (Exception e)
            {
                throw new MapComponentException(e.getMessage());
            }        
        }
    }
    
	@Override
	void internalSetAdapter(AdapterBase pAdapter)
	{		
		super.internalSetAdapter(pAdapter);
	}

	/**
	 * Goes through getPhysicalDesigns with sync off, so a default design may be created when none
	 * exists; ids are compared as long values, so an Integer 5 matches a stored Long 5. Issues are
	 * discarded.
	 */
	public MapPhysicalDesign findPhysicalDesignById(Number pId)
    {
	    List<RootIssue> issues = new ArrayList<RootIssue>();
        List<MapPhysicalDesign> specs = getPhysicalDesigns(issues, false);
        Long lid = pId.longValue();
        for (MapPhysicalDesign spec : specs)
        {
            Long specLid = spec.getInternalId().longValue();
            if (lid.equals(specLid))
            {
                return spec;
            }
        }
        
        return null;
    }

    /**
     * Same lookup path as findPhysicalDesignById, with an exact global-id match.
     */
    public MapPhysicalDesign findPhysicalDesignByGlobalId(String pGlobalId)
    {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        List<MapPhysicalDesign> specs = getPhysicalDesigns(issues, false);
        for (MapPhysicalDesign spec : specs)
        {
            if (spec.getGlobalId().equals(pGlobalId))
            {
                return spec;
            }
        }        
        return null;
    }    
    
    @Override
    public Mapping getShortcutBaseObject()
    {
        // Casts the inherited base mapping; null when this is not a shortcut.
        return (Mapping) getShortcutBaseMapping();
    }
    
    /**
     * Null clears both the reference and the base; an equal base returns false; otherwise only the
     * base is set, with no validity check and the reference unchanged.
     */
    @Override
    public boolean setShortcutBaseObject(final Mapping pBaseObject)
    {
        if (pBaseObject == null)
        {
            mShortcutReference.setValue(null);
            mShortcutBase.setValue(null);
            return true;
        }
        else if (pBaseObject.equals(getShortcutBaseObject()))
        {
            return false;
        }

        mShortcutBase.setValue(pBaseObject);
        return true;
    }

    @Override
    public Mapping getShortcutReferenceObject()
    {
        // Casts the inherited reference mapping; a non-null value is what makes isShortcut true.
        return (Mapping) getShortcutReferenceMapping();
    }

    /**
     * Null clears the reference and base but leaves the original pointer. Otherwise the reference
     * is validated, then stored; the base is taken from the reference's base when it is itself a
     * shortcut, and the original from the reference's original when set. For example, with B a
     * shortcut to A, pointing C at B gives reference B, base A and original A.
     */
    @Override
    public boolean setShortcutReferenceObject(final Mapping pReferenceObject)
    {
        if (pReferenceObject == null)
        {
            mShortcutReference.setValue(null);
            mShortcutBase.setValue(null);
            return true;
        }
        else if (pReferenceObject.equals(getShortcutReferenceObject()))
        {
            return false;
        }

        checkShortcutIsValid(pReferenceObject);
        mShortcutReference.setValue(pReferenceObject);
        setShortcutBaseObject(pReferenceObject.isShortcut() ? pReferenceObject
                .getShortcutBaseObject() : pReferenceObject);
        this.setShortcutOrigObject(pReferenceObject.getShortcutOrigObject() != null ? pReferenceObject
                .getShortcutOrigObject() : pReferenceObject);
        return true;
    }

    @Override
    public Mapping getShortcutOrigObject()
    {
        // Casts the inherited original mapping that the shortcut chain started from.
        return (Mapping) getShortcutOrigMapping();
    }

    /**
     * Keeps the original pointer and its tag in step; the tag is the reference's global id, or
     * null for no reference.
     */
    private void setShortcutOrigObject(final Mapping pReference)
    {
        mShortcutOrig.setValue(pReference);
        final String guid = (pReference != null ? pReference.getGlobalId()
                : null);
        setShortcutOrigTag(guid);
    }

    @Override
    public String getShortcutOrigTag()
    {
        // Returns the stored tag, the global id of the original when one was set.
        return mShortcutOrigTag;
    }

    private void setShortcutOrigTag(final String pShortcutOrigTag)
    {
        // Only setShortcutOrigObject writes the tag, so it stays matched to the original pointer.
        mShortcutOrigTag = pShortcutOrigTag;
    }
    
    @Override
    public boolean isShortcut()
    {
        // Shortcut status depends only on the reference being set, not on the base.
        return getShortcutReferenceObject() != null;
    }

    @Override
    public IReleaseTag getReleaseTag()
    {
        // The release tag comes from the folder.
        return getFolder().getReleaseTag();
    }

    @Override
    public Mapping getRealObject()
    {
        // A shortcut resolves to its base mapping; a plain mapping resolves to itself.
        return isShortcut() ? getShortcutBaseObject() : this;
    }

    @Override
    public void checkValidReference(final Mapping pReferenceObject)
    {
        // Runs the same folder, project and duplicate checks used when linking a shortcut.
        checkShortcutIsValid(pReferenceObject);
    }

    /**
     * Retargets only an existing shortcut, and only to a mapping that resolves to the same base.
     * It returns false for null, a non-shortcut, the same reference, a shortcut target without a
     * base, or a different base. The original pointer is left as it was.
     */
    @Override
    public boolean changeShortcutReferenceObject(final Mapping pReferenceObject)
    {
        if (pReferenceObject == null) return false;

        final Mapping referenceObject = getShortcutReferenceObject();
        final Mapping baseObject = getShortcutBaseObject();
        if (referenceObject == null || baseObject == null) return false;

        if (pReferenceObject.equals(referenceObject)) return false;

        Mapping refBaseObject = null;
        if (pReferenceObject.isShortcut())
        {
            refBaseObject = pReferenceObject.getShortcutBaseObject();
            if (refBaseObject == null) return false;
        }
        else
        {
            refBaseObject = pReferenceObject;
        }

        if (!refBaseObject.equals(baseObject)) return false;

        checkShortcutIsValid(pReferenceObject);
        mShortcutReference.setValue(pReferenceObject);
        setShortcutBaseObject(refBaseObject);
        return true;
    }

    /**
     * Skips all checks when either folder or either project is null. It throws RuntimeException
     * with a translated message when the reference is in the same folder, in a different project,
     * or already the reference of another shortcut in this folder, compared by global id.
     */
    private void checkShortcutIsValid(Mapping pReferenceObject)
    {
        IFolder folder = getFolder();
        if (folder == null) return ;
        String folderId = folder.getGlobalId();

        IFolder refFolder = pReferenceObject.getFolder();
        if (refFolder == null) return ;
        String refFolderId = refFolder.getGlobalId();

        IProject project = folder.getProject();
        if (project == null) return ;
        String projectId = project.getGlobalId();

        IProject refProject = refFolder.getProject();
        if (refProject == null) return ;
        String refProjectId = refProject.getGlobalId();

        if (pReferenceObject != null)
        {
            // same folder shortcuts aren't allowed
            if (folderId != null && refFolderId != null)
            {
                if (refFolderId.equals(folderId))
                {
                    throw new RuntimeException(
                            MappingUtils.getTranslatedErrorMessage("project.shortcutSameFolderAsBase"));
                }
            }

            // the shortcut must be in the same project as its reference
            if (projectId != null && refProjectId != null)
            {
                if (!refProjectId.equals(projectId))
                {
                    throw new RuntimeException(
                            MappingUtils.getTranslatedErrorMessage("project.shortcutNotSameProjectAsBase"));
                }
            }

            // only one shortcut to the same reference per folder
            final Collection<? extends IMapping> mappings = folder
                    .getMappings();
            for (IMapping map : mappings)
            {
                if (map instanceof IOdiShortcutable)
                {
                    Mapping sc = (Mapping) map;
                    if (sc.isShortcut())
                    {
                        final String refId = sc.getShortcutReferenceObject()
                                .getGlobalId();
                        final String rId = pReferenceObject.getGlobalId();
                        if (refId != null && rId != null)
                        {
                            if (refId.equals(rId))
                            {
                                throw new RuntimeException(
                                        MappingUtils.getTranslatedErrorMessage("project.shortcutWithSameReference"));
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Null is rejected, and "DATASETX" is accepted only when is11gMapping() is true; every other
     * type is accepted.
     */
    @Override
    public boolean supportComponentOfType(String pComponentType)
    {
        if (pComponentType == null) return false;
        if (pComponentType.equals("DATASETX") && !is11gMapping()) return false;
        return true;
    }
}
