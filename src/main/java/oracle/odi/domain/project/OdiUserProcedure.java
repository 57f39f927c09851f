/*
 * Models a user procedure that sits in a folder and either holds its own options and lines or acts
 * as a shortcut to another user procedure. Shortcut state lives in lazily loaded holders for the
 * direct reference, the base at the end of the chain and the original, plus the original's global
 * id as a tag. Whether the object is a shortcut depends only on whether the reference holder is
 * filled, and every option, line, technology and multi-connection accessor checks that flag before
 * delegating to the superclass. Setting or changing a reference first runs folder and project
 * placement checks, then derives base and original from the new reference. Breakpoints are stored
 * on the line objects, and execution options are computed by a ProcedureUsageManager that reads
 * this object's overridden option list.
 */
package oracle.odi.domain.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.procusage.ProcedureUsageManager;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.internal.util.MessageHandle;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public final class OdiUserProcedure extends OdiProcedure<OdiUserProcedureLine> implements IOdiShortcutable<OdiUserProcedure>, IOdiScenarioSource,
        IExportable, IProcedureUser, ISmartExportable,
        IAuditableFirstClassObject
{
    // **************************
    // Properties
    // **************************

    private ValueHolderInterface   folder;

    // **************************
    // Constructors
    // **************************

    private OdiUserProcedure()
    {
        // Every holder is created empty here so getters and setters can call getValue and setValue
        // without null checks; both public constructors run this first, and a null shortcutOrigTag
        // means no original is recorded.
        folder = new ValueHolder();
        overridenOptionList = new ArrayList<OverridenOption>();
        shortcutReference = new ValueHolder();
        shortcutBase = new ValueHolder();
        shortcutOrig = new ValueHolder();
        shortcutOrigTag = null;

    }

    /**
     * The procedure is placed in its folder and named before it becomes a shortcut, because
     * checkShortcutIsValid reads getFolder and skips all checks while the folder is null.
     */
    public OdiUserProcedure( OdiFolder pFolder, String pName, OdiUserProcedure pReferenceUserProcedure )
    {
        this(pFolder, pName);
        setShortcutReferenceObject(pReferenceUserProcedure);
    }

    /**
     * A null folder fails the assertion before anything is registered; otherwise the object is
     * handed to pFolder.addUserProcedure and only then named.
     */
    public OdiUserProcedure( OdiFolder pFolder, String pName )
    {
        this();
        Assert.notNull(pFolder, "pFolder");
        pFolder.addUserProcedure(this);
        setName(pName);
    }

    /**
     * Instance-level security for this procedure is resolved through the folder that contains it.
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return getFolder();
    }
    
    public OdiFolder getFolder()
    {
        return (OdiFolder)ValueHolderHelper.getValue(folder);
    }
    
    @Override
    public boolean isInstanceLevelSecurityNeeded()
    {
        return true;
    }

    /**
     * The inherited project holder is kept in step with the folder's project; passing null clears
     * the folder but leaves the project holder as it was.
     */
    void setFolder( OdiFolder pFolder )
    {
        folder.setValue(pFolder);
        if (pFolder != null)
        {
            project.setValue(pFolder.getProject());
        }
    }

    // **************************
    // IProcedureUser
    // **************************

    /** Extracted functionality */   
    private List<OverridenOption>           overridenOptionList;
    /**
     * The manager reads the list through this override on each call rather than capturing it, so
     * it does not matter that this field initializer runs before the constructor body assigns
     * overridenOptionList.
     */
    private ProcedureUsageManager procedureUsageManager = new ProcedureUsageManager(this)
    {
        @Override
        protected List<OverridenOption> getOverridenOptionList()
        {
            return overridenOptionList;
        }
    };

    /**
     * A shortcut has no options of its own, so the call fails for one; otherwise the manager
     * builds the option values for this procedure.
     */
    public Collection<IOptionValue> getExecutionOptions()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        return procedureUsageManager.getOptions(this);
    }

    @Override
    public java.lang.Number getInstanceId()
    {
        return getProcedureId();
    }
    
 // *********************** 
    // Shortcut Support
    // ***********************

    private ValueHolderInterface shortcutReference;

    /**
     * Holds the non-shortcut procedure that a chain of shortcuts ends at; the direct target sits
     * in shortcutReference above, whose presence alone makes this object a shortcut.
     */
    private ValueHolderInterface shortcutBase;

    /**
     * Holds the original procedure, inherited from the reference when the reference already has
     * one, otherwise the reference itself.
     */
    private ValueHolderInterface shortcutOrig;

    /**
     * Copy of the original's global id, written only through setShortcutOrigObject so it stays in
     * step with shortcutOrig.
     */
    private String               shortcutOrigTag;

    /**
     * Shared failure message for every accessor that is forbidden on a shortcut.
     */
    static final MessageHandle   shortcutAccessMessage = Messages.ERR_SHORTCUT_NOT_LEGAL;
    
    
    /**
     * Factory the superclass uses so that lines added to this procedure are OdiUserProcedureLine
     * instances bound to it.
     */
    @Override
    protected OdiUserProcedureLine createLine(String pName)
    {
        return new OdiUserProcedureLine(this, pName);
    }
    
    @Override
    public OdiUserProcedure getShortcutBaseObject()
    {
        return (OdiUserProcedure)ValueHolderHelper.getValue(shortcutBase);
    }

    /**
     * Null clears both reference and base, so the object stops being a shortcut; an equal base
     * returns false with no change; any other base replaces only the base and leaves the reference
     * untouched.
     */
    @Override
    public boolean setShortcutBaseObject(OdiUserProcedure pBaseObject)
    {
        if (pBaseObject == null)
        {
            shortcutReference.setValue(null);
            shortcutBase.setValue(null);
            return true;
        }
        
        if (pBaseObject.equals(getShortcutBaseObject()))
        {
            return false;
        }
        
        shortcutBase.setValue(pBaseObject);
        return true;
    }

    @Override
    public OdiUserProcedure getShortcutReferenceObject()
    {
        return (OdiUserProcedure)ValueHolderHelper.getValue(shortcutReference);
    }

    /**
     * Returns without checking anything when this folder, the reference's folder, or either
     * folder's project is missing, so unplaced objects pass; otherwise three placement rules are
     * tested in order and the first that fails throws.
     */
    private void checkShortcutIsValid(OdiUserProcedure pReferenceObject)
    {
        OdiFolder folder = getFolder();
        if (folder == null)
        {
            return;
        }
        Number folderId = folder.getFolderId();
        OdiFolder refFolder = pReferenceObject.getFolder();
        if (refFolder == null)
        {
            return;
        }
        Number refFolderId = refFolder.getFolderId(); 
        OdiProject project = folder.getProject();
        if (project == null )
        {
            return;
        }
        Number projectId = project.getProjectId();
        OdiProject refProject = refFolder.getProject();
        if (refProject == null)
        {
            return;
        }
        Number refProjectId = refProject.getProjectId();
        
        if (pReferenceObject != null)
        {
            // A Shortcut cannot be in the same folder as its base.
            if ((folderId != null) && (refFolderId != null) && (refFolderId.longValue() == folderId.longValue()))
            {
                // Ids are compared through longValue, so an Integer 7 and a Long 7 count as the
                // same folder; a null id on either side skips this rule.
                throw new DomainRuntimeException(Messages.ERR_SHORTCUT_SAME_FOLER_AS_BASE,
                                                        getName(),
                                                        folder.getName());
            }
            else 
                // A Shortcut cannot be in another project than its base.
                if ((projectId != null) && (refProjectId != null) && (refProjectId.longValue() != projectId.longValue()))
                {
                    throw new DomainRuntimeException(Messages.ERR_SHORTCUT_NOT_SAME_PROJECT_AS_BASE,
                                                            getName(),
                                                            project.getName());
                }
                else // A Shortcut cannot be in the same folder as another one with the same reference.
                    {
                        // Every procedure in this folder is scanned; any shortcut among them whose
                        // reference has the same procedure id as the proposed reference makes the
                        // call throw, while a null id on either side never matches.
                        Collection<OdiUserProcedure> procedures = folder.getUserProcedures();
                        for (OdiUserProcedure proc : procedures)
                        {
                            if (proc.isShortcut())
                            {
                                Number refId = proc.getShortcutReferenceObject().getProcedureId();
                                Number rId = pReferenceObject.getProcedureId();
                                if ((refId != null) && (rId != null)
                                        && (refId.longValue() == rId.longValue()))
                                {
                                    throw new DomainRuntimeException(Messages.ERR_SHORTCUT_WITH_SAME_REFERENCE,
                                                                        getName());
                                }
                            }
                        }
                    }
        }
    }
    
    /**
     * Null clears reference and base but leaves the original and its tag as they were; a reference
     * equal to the current one returns false with no change.
     */
    @Override
    public boolean setShortcutReferenceObject(OdiUserProcedure pReferenceObject)
    {
        if (pReferenceObject == null)
        {
            shortcutReference.setValue(null);
            shortcutBase.setValue(null);
            return true;
        }
        
        if (pReferenceObject.equals(getShortcutReferenceObject()))
        {
            return false;
        }
        
        // Validation runs before any holder is written, so when it throws the shortcut keeps its
        // previous reference, base and original.
        checkShortcutIsValid(pReferenceObject);
        
        shortcutReference.setValue(pReferenceObject);

        // Base and original are flattened from the reference: with A a plain procedure and B a
        // shortcut of A (base A, original A), making C a shortcut of B gives C reference B, base A
        // and original A.
        setShortcutBaseObject(pReferenceObject.isShortcut()
                ? pReferenceObject.getShortcutBaseObject()
                : pReferenceObject);
        setShortcutOrigObject(pReferenceObject.getShortcutOrigObject() != null
                ? pReferenceObject.getShortcutOrigObject()
                : pReferenceObject);
        return true;
    }

    @Override
    public OdiUserProcedure getShortcutOrigObject()
    {
        return (OdiUserProcedure)ValueHolderHelper.getValue(shortcutOrig);
    }

    /**
     * The tag is rewritten together with the holder, becoming the reference's global id or null
     * when the reference is null.
     */
    private void setShortcutOrigObject(OdiUserProcedure pReference)
    {
        shortcutOrig.setValue(pReference);
        String guid = pReference != null
                ? pReference.getGlobalId()
                : null;
        setShortcutOrigTag(guid);
    }

    @Override
    public String getShortcutOrigTag()
    {
        return shortcutOrigTag;
    }

    private void setShortcutOrigTag( String pShortcutOrigTag )
    {
        shortcutOrigTag = pShortcutOrigTag;
    }
    
    /**
     * The release tag is taken from the containing folder, not stored on the procedure.
     */
    @Override
    public IReleaseTag getReleaseTag()
    {
        return getFolder().getReleaseTag();
    }

    @Override
    public boolean isShortcut()
    {
        return (getShortcutReferenceObject() != null);
    }

    /**
     * A shortcut answers with its base, so callers reach the procedure that actually owns the
     * options and lines; a non-shortcut answers with itself.
     */
    @Override
    public OdiUserProcedure getRealObject()
    {
        return isShortcut()
                ? getShortcutBaseObject()
                : this;
    }

    @Override
    public void checkValidReference(OdiUserProcedure pReferenceObject)
    {
        checkShortcutIsValid(pReferenceObject);
    }

    /**
     * Retargets an existing shortcut to another reference that resolves to the same base; it
     * returns false without change when the argument is null, this object lacks a reference or
     * base, the reference is unchanged, the new reference is a shortcut without a base, or the
     * bases differ.
     */
    @Override
    public boolean changeShortcutReferenceObject( OdiUserProcedure pReferenceObject )
    {
        if (pReferenceObject == null)
        {
            return false;
        }
        
        OdiUserProcedure referenceObject = getShortcutReferenceObject();
        OdiUserProcedure baseObject = getShortcutBaseObject();
        if ((referenceObject == null) || (baseObject == null))
        {
            return false;
        }

        if (pReferenceObject.equals(referenceObject))
        {
            return false;
        }
        OdiUserProcedure refBaseObject = null;
        if (pReferenceObject.isShortcut())
        {
            refBaseObject = pReferenceObject.getShortcutBaseObject();
            if (refBaseObject == null)
            {
                return false;
            }
        }
        else
        {
            // A plain procedure is its own base: with shortcut S on base A, passing A itself gives
            // refBaseObject A, which matches and is accepted.
            refBaseObject = pReferenceObject;
        }

        if (!refBaseObject.equals(baseObject))
        {
            return false;
        }
        
        // Controls that the new reference is valid
        checkShortcutIsValid(pReferenceObject);

        shortcutReference.setValue(pReferenceObject);

        // The base was already shown equal above, so this call returns false and leaves the base
        // as it is; the original and its tag are not touched by a retarget.
        setShortcutBaseObject(refBaseObject);
        return true;
    }
    
    // *********************** 
    // Shortcut Support
    // ***********************

    // Option and line access is forbidden for a shortcut.

    @Override
    public ProcedureOption getOption( String pName )
    {
        // Every override in this block asserts that the object is not a shortcut before
        // delegating, so reading or editing options, lines, default technologies or the
        // multi-connection flag on a shortcut fails with shortcutAccessMessage; the content is
        // reachable through getRealObject().
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        return super.getOption(pName);
    }
    
    @Override
    public Collection<String> getOptionNames()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        return super.getOptionNames();
    }
    
    @Override
    public List<ProcedureOption> getOptions()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        return super.getOptions();
    }

    @Override
    public ProcedureOption addOption( String pOptionName )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        return super.addOption(pOptionName);
    }

    @Override
    public ProcedureOption addOption( String pOptionName, ProcedureOption.OptionType pType, Object pDefaultValue )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        return super.addOption(pOptionName, pType, pDefaultValue);
    }

    @Override
    public void removeOption( ProcedureOption pOption )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        super.removeOption(pOption);
    }
    
    @Override
    public void setDefaultSourceTechnology( OdiTechnology pTechnology )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        super.setDefaultSourceTechnology(pTechnology);
    }

    @Override
    public void setDefaultTargetTechnology( OdiTechnology pTechnology )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        super.setDefaultTargetTechnology(pTechnology);
    }

    @Override
    public OdiUserProcedureLine addLine( String pName, OdiProcedureLineCmd pTargetCommand, OdiProcedureLineCmd pSourceCommand,
            Collection<ProcedureOption> pGenerationConditions )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        return super.addLine(pName, pTargetCommand, pSourceCommand, pGenerationConditions);
    }

    @Override
    public List<OdiUserProcedureLine> getLines()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        // Reading lines is also guarded, so code that walks a procedure's lines must check
        // isShortcut first or go through getRealObject().
        return super.getLines();
    }

    @Override
    public void moveLineAfter( OdiUserProcedureLine pSource, OdiUserProcedureLine pAfter )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        super.moveLineAfter(pSource, pAfter);
    }

    @Override
    public void moveLineBefore( OdiUserProcedureLine pSource, OdiUserProcedureLine pBefore )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        super.moveLineBefore(pSource, pBefore);
    }

    @Override
    public void removeLine( OdiUserProcedureLine pLine )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        super.removeLine(pLine);
    }

    @Override
    public void setMultiConnectionSupported( boolean pMultiConnectionSupported )
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        super.setMultiConnectionSupported(pMultiConnectionSupported);
    }

    @Override
    public boolean isMultiConnectionSupported()
    {
        Assert.isFalse(isShortcut(), shortcutAccessMessage);
        return super.isMultiConnectionSupported();
    }
    
 // **************************
    // PROCEDURE BREAKPOINT
    // **************************

    public OdiDesigntimeBreakpoint setBreakpointOn( OdiUserProcedureLine pUserProcedureLine )
    {
        // Any breakpoint already on the line is cleared first, so the line's holder never still
        // points at the old breakpoint; the new one is built from the line and returned.
        Assert.notNull(pUserProcedureLine, "pUserProcedureLine");
        if (getBreakpointOn(pUserProcedureLine) != null)
        {
            removeBreakpointOn(pUserProcedureLine);
        }
        OdiDesigntimeBreakpoint toReturn = new OdiDesigntimeBreakpoint(pUserProcedureLine);
        return toReturn;
    }

    public OdiDesigntimeBreakpoint getBreakpointOn( OdiUserProcedureLine pUserProcedureLine )
    {
        Assert.notNull(pUserProcedureLine, "pUserProcedureLine");
        // The breakpoint is read straight from the line's holder, so null means the line has none.
        return pUserProcedureLine.getBreakpoint();
    }

    public void removeBreakpointOn( OdiUserProcedureLine pUserProcedureLine )
    {
        Assert.notNull(pUserProcedureLine, "pUserProcedureLine");
        // Clearing sets the line's holder to null; nothing on the procedure itself records
        // breakpoints.
        pUserProcedureLine.setBreakpoint(null);
    }
    
// *************************
    // specific getters/setters
    // *************************
    
    private boolean concurrent;
    
    /**
     * Plain flag with no shortcut guard, false until set.
     */
    public boolean isConcurrent()
    {
        return concurrent;
    }

    public void setConcurrent( boolean pConcurrent )
    {
        this.concurrent = pConcurrent;
    }
    
    private boolean cleanupOnError;

    /**
     * Plain flag with no shortcut guard, false until set.
     */
    public boolean isCleanupOnError()
    {
        return cleanupOnError;
    }

    public void setCleanupOnError( boolean pCleanupOnError )
    {
        this.cleanupOnError = pCleanupOnError;
    }
    
    /**
     * Gives the runtime class matching the line type parameter passed to OdiProcedure.
     */
    @Override
    public Class<OdiUserProcedureLine> getLineType()
    {
        return OdiUserProcedureLine.class;
    }
}
