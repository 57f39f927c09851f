package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IShortcutableModelObject;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.project.IReusableMapping;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.impexp.smartie.ISmartExportable;

/**
 * The default in-memory representation of an Oracle Data
 * Integrator Reusable Mapping object.
 */
public class ReusableMapping extends MapRootContainer
			implements IReusableMapping, 
			IMapSignatureOwner, IOdiShortcutable<ReusableMapping>, IExportable, ISmartExportable,
			IShortcutableModelObject, IAuditableFirstClassObject
{
    /**
     * Property key for the target load order.
     */
    public static final String PROPKEY_TARGET_LOAD_ORDER = "TARGET_LOAD_ORDER";

    /**
     * The maximum allowed length for name of this model object.
     * This is used for validation purposes.
     */
    public static final int NAME_MAX_LENGTH = 400;

    /* Hidden no-arg constructor. */
    private ReusableMapping() { }
    
    /**
     * Constructor for creating new ReusableMapping.
     *
     * @param pName the name the mapping
     *
     * @exception MappingException if invalid name or duplicate name passed in
     */
    public ReusableMapping(String pName) throws MappingException
    {
        this(pName, (IFolder) null);
    }

    /**
     * Constructor for creating new ReusableMapping.
     * 
     * @param pName
     *        the name of the reusable mapping
     * @param pFolder
     *        the folder owning this reusable mapping
     * 
     * @exception MappingException
     *            if invalid name or duplicate name passed in
     */
    public ReusableMapping(String pName, IFolder pFolder) throws MappingException
    {
        this(pName, pFolder, null);
    }

    /**
     * Constructor for constructing a shortcut reusable mapping.
     * 
     * @param pName
     * @param pFolder
     * @param referenceReusableMapping
     * @throws MappingException
     */
    public ReusableMapping(String pName, IFolder pFolder, ReusableMapping referenceReusableMapping) throws MappingException
    {
        super(pName);
        initContainerType(MapContainerType.REUSABLE_MAPPING);
        setFolder(pFolder);
        // This must run after setFolder, because a non-null reference is validated against this
        // mapping's folder and fails when there is none. A null reference just clears reference
        // and base.
        setShortcutReferenceObject(referenceReusableMapping);
        // With unique set to false, only the name format and the 400-character limit are checked,
        // and no duplicate lookup is done.
        checkName(getFolder(), pName, false);
    }

    // IRepositoryEntity
    @Override
    public String getFullName() {
        return getQualifiedName();
    }

    // IModelObject
    @Override
    public void setName(String name) throws MappingException
    {
        // An unchanged name skips validation, so renaming to the current name never fails on its
        // own name.
        if (getName().equals(name))
        {
            /* Name unchanged; nothing to check */                                  
            return;
        }

        checkName(getFolder(), name, false);
        
        super.setName(name);
    }

    @Override
    public IRoot getOwner()
    {
        return null;
    }

    @Override
    public String getDisplayableTypeName() {
        return MappingUtils.getTranslatedString("Mapping_Reusable_Mapping");
    }

    @Override
    public IContext getDefaultContext() throws AdapterException {
        // Reusable mapping has no default context
        return null;
    }
    
    // IReusableMapping

    @Override
    public IProject getProject() {
        // Project has a folder, and the folder has project.
        // A reuseable mapping may not have a folder, in which case, it is a global
        // reusable mapping, and does not own by the project
        IFolder f = getFolder();
        // A mapping without a folder is global and belongs to no project.
        return f != null ? f.getProject() : null;
    }

    @Override
    public String getDomainInterfaceType()
    {
        return IReusableMapping.class.getName();
    }

    @Override
    public String getQualifiedName()
    {
        IFolder f = getFolder();
        // For a folder qualified as "P.F" and name "RM1" this gives "P.F.RM1". A global mapping
        // with no folder gives "GLOBAL.RM1".
        return f != null ? f.getQualifiedName() + "." + getName() : "GLOBAL." +  getName();
    }

    /**
     * Check whether the ReusableMapping has a valid name.
     * 
     * @param name
     *        name to check
     * 
     * @exception MappingException
     *            if invalid name is passed in
     */
    private void checkName(IFolder parentFolder, String name, boolean unique) throws MappingException
    {
        super.checkName(name, NAME_MAX_LENGTH);

        if (unique)
        {
            if (parentFolder != null)
            {
                IReusableMapping reusableMap = parentFolder.findReusableMapping(name);
                // The object may find itself under its own name, so a match equal to this object
                // is not a duplicate.
                if (reusableMap != null && !(reusableMap.equals(this)))
                {
                    throw new MappingException("ReusableMapping.Duplicate_Err", name, parentFolder.getName());
                }
            }
            else
            {
                IModelObject reusableMap = null;
                // if we can get adapter, go there to find
                AdapterBase adapter = null;
                // A failure to obtain the adapter is swallowed. With no adapter, the global
                // duplicate lookup is skipped and the name is accepted.
                try
                {
                    adapter = getAdapter();
                }
                catch (AdapterException e)
                {
                }
                try
                {
                    if (adapter != null)
                    {
                        reusableMap = adapter.findModelObject(IReusableMapping.class.getName(), null, null, null,
                                name);
                    }
                }
                catch (AdapterException e)
                {
                    throw new MappingException(e);
                }
                // Any global match raises the error; the found object is not compared against this
                // one, unlike the folder branch.
                if (reusableMap != null)
                {
                    throw new MappingException("GlobalProjectReusableMapping.Duplicate_Err", name);
                }
            }
        }

    }

    /**
     * Return the target load order.
     *
     * @return the target load order (may be null)
     *
     * @exception PropertyException if exception occurred
     */
    @Override
    public MapExpression getTargetLoadOrder() throws PropertyException
    {
        checkShortcut();
        MapExpression targetLoadOrder = getExpressionPropertyValue(PROPKEY_TARGET_LOAD_ORDER);
        return targetLoadOrder;
    }

    /**
     * Return the target load order text.
     *
     * @return the target load order text (may be null)
     *
     * @exception PropertyException if exception occurred
     */
    @Override
    public String getTargetLoadOrderText() throws PropertyException
    {
        checkShortcut();
        MapExpression targetLoadOrder = getExpressionPropertyValue(PROPKEY_TARGET_LOAD_ORDER);
        return targetLoadOrder.getText();
    }

    /**
     * Set the target load order.
     *
     * @param text the target load order
     *
     * @exception MappingException if exception occurred
     * @exception AdapterException if exception occurred
     */
    @Override
    public void setTargetLoadOrderText(String text)
	    throws MappingException, AdapterException
    {
        checkShortcut();
        // Validation happens before the expression is touched, so rejected text leaves the stored
        // load order unchanged.
        MappingUtils.validateLoadOrder(this, text);
        MapExpression targetLoadOrder = getExpressionPropertyValue(PROPKEY_TARGET_LOAD_ORDER);
        targetLoadOrder.setText(text);
    }

    /**
     * Set the target load order.
     *
     * @param tloExpr the target load order expression
     *
     * @exception PropertyException if exception occurred
     * @exception AdapterException if exception occurred
     * @exception MapComponentException if exception occurred
     * @exception MappingException if exception occurred
     */
    public void setTargetLoadOrder(MapExpression tloExpr)
	    throws PropertyException, AdapterException,
		MapComponentException, MappingException
    {
        checkShortcut();
        // The text is validated before the property is replaced, so an invalid expression is never
        // stored.
        MappingUtils.validateLoadOrder(this, tloExpr.getText());
        setPropertyValue(PROPKEY_TARGET_LOAD_ORDER, tloExpr);
    }

    @Override
    public ReusableMapping getShortcutBaseObject()
    {
        return (ReusableMapping) getShortcutBaseMapping();
    }

    @Override
    public boolean setShortcutBaseObject(ReusableMapping pBaseObject)
    {
        // Null clears both the reference and the base, which makes this object stop being a
        // shortcut. Passing the current base returns false to signal that nothing changed.
        if (pBaseObject == null)
        {
            mShortcutReference.setValue(null);
            mShortcutBase.setValue(null);
            return true;
        }

        if (pBaseObject.equals(getShortcutBaseObject()))
        {
            return false;
        }

        // Only the base changes here; the reference and origin are left as they are.
        mShortcutBase.setValue(pBaseObject);
        return true;
    }

	@Override
    public ReusableMapping getShortcutReferenceObject()
    {
        return (ReusableMapping) getShortcutReferenceMapping();
    }

    @Override
    public boolean setShortcutReferenceObject(ReusableMapping pReferenceObject)
    {
        if (pReferenceObject == null)
        {
            mShortcutReference.setValue(null);
            mShortcutBase.setValue(null);
            return true;
        }

        // Re-setting the current reference returns false before validation. Otherwise this object
        // would be reported as its own duplicate in the folder.
        if (pReferenceObject.equals(getShortcutReferenceObject()))
        {
            return false;
        }

        checkShortcutIsValid(pReferenceObject);

        mShortcutReference.setValue(pReferenceObject);
        
        // If the reference is itself a shortcut, its base is taken, so chains collapse. For
        // example, if B is a shortcut to C and this object references B, then the reference is B
        // and the base is C.
        setShortcutBaseObject(pReferenceObject.isShortcut() ? pReferenceObject.getShortcutBaseObject() : pReferenceObject);
        // The origin is inherited from the reference when it has one, otherwise the reference
        // itself becomes the origin. Clearing the reference with null leaves the origin and its
        // tag as they were.
        setShortcutOrigObject(pReferenceObject.getShortcutOrigObject() != null ? pReferenceObject.getShortcutOrigObject() : pReferenceObject);
        return true;
    }

    @Override
    public ReusableMapping getShortcutOrigObject()
    {
        return (ReusableMapping) getShortcutOrigMapping();
    }


    private void setShortcutOrigObject(ReusableMapping pReference)
    {
        mShortcutOrig.setValue(pReference);
        
        // The tag stores the origin's global id, and it becomes null when the origin is cleared.
        String guid = pReference != null ? pReference.getGlobalId() : null;
        setShortcutOrigTag(guid);
    }

    @Override
    public String getShortcutOrigTag()
    {
        return mShortcutOrigTag;
    }

    private void setShortcutOrigTag(String pShortcutOrigTag)
    {
        mShortcutOrigTag = pShortcutOrigTag;
    }

    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        // Only a folder that is also a repository entity serves as the security container;
        // otherwise there is none.
        if (getFolder() instanceof IRepositoryEntity)
        {
            return (IRepositoryEntity) getFolder();
        }
        return null;
    }

    @Override
    public boolean isShortcut()
    {
        // Being a shortcut is defined solely by having a reference, not by the base.
        return getShortcutReferenceObject() != null;
    }
    
    @Override
    public IReleaseTag getReleaseTag() {
        IFolder folder = getFolder();
        // A global reusable mapping has no folder and therefore no release tag.
        if (folder != null) {
            return folder.getReleaseTag();
        }
        return null;
    }
    
    @Override
    public ReusableMapping getRealObject() {
        // A shortcut resolves to its base, which is the end of any chain of shortcuts, and not to
        // its direct reference.
        return (isShortcut()) ? getShortcutBaseObject() : this;
    }
    
    @Override
    public void checkValidReference (ReusableMapping pReferenceObject) {
    	checkShortcutIsValid(pReferenceObject);
    }

    @Override
    public boolean changeShortcutReferenceObject (ReusableMapping pReferenceObject) {
        if (pReferenceObject == null)
        {
            return false;
        }

        ReusableMapping referenceObject = getShortcutReferenceObject();
        ReusableMapping baseObject = getShortcutBaseObject();

        if (referenceObject == null || baseObject == null)
        {
            return false;
        }

        // Switching to a different reference is allowed only for an existing shortcut, and only
        // when the new reference resolves to the same base. Rejected cases return false, while
        // rule violations in checkShortcutIsValid throw. The origin is left unchanged.
        if (pReferenceObject.equals(referenceObject))
        {
            return false;
        }

        ReusableMapping refBaseObject = null;
        if (pReferenceObject.isShortcut())
        {
            // must ensure that belongs to the same base
            refBaseObject = pReferenceObject.getShortcutBaseObject();
            if (refBaseObject == null)
            {
                return false;
            }
        }
        else
        {
            refBaseObject = pReferenceObject;
        }

        if (!refBaseObject.equals(baseObject))
        {
            return false;
        }

        checkShortcutIsValid(pReferenceObject);

        mShortcutReference.setValue(pReferenceObject);
        
        setShortcutBaseObject(refBaseObject);
        return true;
    }
    
    /**
     * Rules enforced here: the reference must not be null, and this mapping must sit in a folder.
     * No other shortcut in that folder may hold the same reference global id. The reference must
     * not live in this folder. When both project ids are known, the reference must belong to the
     * same project.
     */
    private void checkShortcutIsValid(ReusableMapping pReferenceObject) {
        /*
         * Check allowed rule. Ensure valid based on project
         */
        if (pReferenceObject == null)
        {
            throw new RuntimeException("ReusableMapping shortcut reference cannot be null.");
        }

        IFolder folder = getFolder();
        if (folder == null) { // Global reusable mapping cannot be shortcut; Shortcut reusable mapping must in a folder in a project.
            throw new RuntimeException("ReusableMapping shortcut must be in the folder.");
        }
        IFolder refFolder = pReferenceObject.getFolder();
        IProject refProject = null;
        if (refFolder != null)
        {
            refProject = refFolder.getProject();
        }
        else
        {
            refProject = pReferenceObject.getProject();
        }
        
        Collection<? extends IReusableMapping> reusableMappings = folder.getReusableMappings();
        for (IReusableMapping reusableMap : reusableMappings)
        {
            if (reusableMap instanceof IOdiShortcutable)
            {
                // Any IOdiShortcutable entry in the folder is assumed to be a ReusableMapping;
                // this cast fails for any other type.
                ReusableMapping sc1 = (ReusableMapping) reusableMap;

                if (sc1.isShortcut()) 
                {
                    String refId = sc1.getShortcutReferenceObject().getGlobalId();
                    String rId = pReferenceObject.getGlobalId();
    
                    // Shortcuts whose reference has no global id, or when the candidate has none,
                    // are never treated as duplicates.
                    if (refId == null || rId == null || !refId.equals(rId))
                    {
                        continue;
                    }
                    // same reference
                    throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("project.shortcutWithSameReference"));
                }

            }
        }
        String folderId = folder.getGlobalId();
        String refFolderId = null;
        if (refFolder != null)
        {
            refFolderId = refFolder.getGlobalId();
        }
        
        // A folder without a project skips the folder and project checks, so only the null, folder
        // and duplicate rules apply.
        IProject project = folder.getProject();
        if (project == null)
        {
            return;
        }
        String projectId = project.getGlobalId();
        String refProjectId = refProject != null ? refProject.getGlobalId() : null;

        // A missing folder id on either side counts as "different folder", which falls through to
        // the project comparison.
        if (folderId == null || refFolderId == null || !refFolderId.equals(folderId))
        {
            // An unknown project id on either side is accepted rather than rejected.
            if (projectId == null || refProjectId == null || refProjectId.equals(projectId))
            {
                return;
            }
            // different projects
            throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("project.shortcutNotSameProjectAsBase"));
        }
        // same folder
        throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("project.shortcutSameFolderAsBase"));
   
    }
 
    /**
     * @see oracle.odi.domain.adapter.IShortcutableModelObject#getRealModelObject()
     */
    @Override
    public IModelObject getRealModelObject() {
        return getRealObject();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getShortcutGlobalId() {
        // The shortcut id accessors expose this object's own ids only while it is a shortcut;
        // otherwise they return null.
        return isShortcut() ? globalId : null;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @SuppressWarnings("deprecation")
    @Deprecated
    public Integer getShortcutNumericId() {
        return isShortcut() ? super.getNumericId() : null;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public Number getShortcutBigNumericId() {
        return isShortcut() ? super.getBigNumericId() : null;
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean isShortcutModelObject() {
        return isShortcut();
    }

    // IMapContainer

    /**
     * Delete all references to a map component from this container.
     * Sub-containers should override this method to perform additional
     * tasks to free references they have to the component.
     *
     * @param comp  the component to delete
     */
    @Override
    public void deleteReferencesTo(IMapComponent comp)
    {
        /* Nothing to delete at this level */
    }

    /**
     * Delete all references to a connector point from this container.
     * Sub-containers should override this method to perform additional
     * tasks to free references they have to the connector point.
     *
     * @param point  the connector point to delete
     */
    @Override
    public void deleteReferencesTo(MapConnectorPoint point)
    {
        /* Nothing to delete at this level */
    }

    /**
     * Delete all references to an expression from this container.
     * Sub-containers should override this method to perform additional
     * tasks to free references they have to the expression.
     *
     * @param expr  the expression to delete
     */
    @Override
    public void deleteReferencesTo(MapExpression expr)
    {
        /* Nothing to delete at this level */
    }
    
    public List<Mapping> findReferencingMappings(AdapterBase adapter) throws AdapterException
    {
        List<Mapping> result = new ArrayList<Mapping>();
        internalFindReferencingMappings(result, adapter);
        return result;
        
    }
    
    /**
     * rm can be referenced by
     *    1. mapping directly
     *    2. another rm
     * @param result
     * @param adapter
     * @throws AdapterException
     */
    protected void internalFindReferencingMappings(List<Mapping> result, AdapterBase adapter) throws AdapterException
    {
        
        List<Object> mappingUsages = adapter.findReferencingObjects(Mapping.class, this);
        for (Object mappingObj : mappingUsages)
        {   
            // Entries returned for Mapping.class are cast without a type check.
            Mapping m = (Mapping)mappingObj;
            result.add(m);
        }
        
        // Reusable mappings that embed this one are followed recursively, so mappings using it
        // indirectly are collected too. A mapping reached through several paths is added once per
        // path.
        List<Object> rmUsages = adapter.findReferencingObjects(ReusableMapping.class, this);
        for (Object rmObj : rmUsages)
        {
            ReusableMapping rm = (ReusableMapping)rmObj;
            rm.internalFindReferencingMappings(result, adapter);
        }
    }

    @Override
	void internalSetAdapter(AdapterBase adapter) {
		super.internalSetAdapter(adapter);
	}

    // The DATASETX component is only supported in 11g mappings
    @Override
    public boolean supportComponentOfType (String type)
    {
    	// Null types are unsupported. DATASETX needs an 11g mapping, and every other type is
    	// accepted.
    	if (type == null) return false;
    	
    	if (type.equals("DATASETX") && !is11gMapping())
    		return false;

        return true;
    }
}
