package oracle.odi.domain.project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.internal.util.MessageHandle;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.internal.sessions.DirectToFieldChangeRecord;
import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;

/**
 * Package domain object.
 * 
 */
public class OdiPackage extends AbstractOdiEntity implements
        IOdiShortcutable<OdiPackage>, IOdiScenarioSource,
        IWorkDevelopmentOdiEntity, IExportable, IFlexFieldUser,
        ISmartExportable, IAuditableFirstClassObject {

    private static final String PARAMETER_STEP = "pStep";

    /**
     * Maximum length of a package name.
     */
    public static final int NAME_MAX_LENGTH = 400;

    private Number packageId;

    /** 
     * Class used to compute the NNOs of the steps, following the success and
     * failure chains from the first step.
     * */
    private static class StepNNOComputer {
        private Collection<Step> mSteps;
        private int mNNo;
        private Step mFirstStep;

        public StepNNOComputer(final Collection<Step> pSteps, Step pFirstStep) {
            mSteps = pSteps;
            // A first step is required only when there is at least one step; an empty package
            // needs none.
            if (!mSteps.isEmpty()) {
                Assert.notNull(pFirstStep, "FirstStep");
                mFirstStep = pFirstStep;
            }
        }

        public void computeNNOs() {
            if (mSteps.isEmpty())
                return;

            mNNo = 0;
            // init NNO to -1
            for (Step step : mSteps) {
                // -1 marks a step as not yet visited, so the recursion and the final pass can tell
                // numbered steps apart.
                step.setNNo(-1);
            }

            // parse all steps nexts
            recursiveComputeNNo(mFirstStep);

            // finish to parse steps which have not been accessed
            for (Step step : mSteps) {
                // Unreachable steps are numbered in collection order after all reachable ones; for
                // example with reachable A to B and an orphan C, the result is A=0, B=1, C=2.
                if (step.getNNo() == -1) {
                    step.setNNo(mNNo);
                    mNNo++;
                }
            }

        }

        private void recursiveComputeNNo(final Step pStep) {
            pStep.setNNo(mNNo);
            mNNo++;

            final Step stepOk  = pStep.getNextStepAfterSuccess();
            final Step stepKo  = pStep.getNextStepAfterFailure();
            
            // The -1 check keeps loops between steps from recursing forever, since a step already
            // numbered is skipped.
            if( ( stepOk != null ) && ( stepOk.getNNo() == -1 ) )
            {
                recursiveComputeNNo(stepOk);
            }
            // The failure branch is visited only after the whole success branch, so its steps get
            // higher numbers.
            if( ( stepKo != null ) && ( stepKo.getNNo() == -1 ) )
            {
                recursiveComputeNNo(stepKo);
            }
       }
    }

    /**
     * Package folder
     */
    private ValueHolderInterface parentFolder = new ValueHolder();

    /**
     * Package name
     */
    private String name;

    /**
     * Package description
     */
    private ValueHolderInterface description = new ValueHolder();

    /**
     * Package steps
     */
    private Collection<Step> steps = new ArrayList<Step>();

    /**
     * Override Flex Field Value References
     */
    private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
    /**
     * The manager reads overrides through this callback, so it always sees the current collection
     * of this package.
     */
    private FlexFieldValueManager flexFieldValueManager = new WorkFlexFieldValueManager(
            this) {
        @Override
        protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
            return overridenFlexFieldValues;
        }
    };

    /**
     * Shortcut definitions : BASE, REFERENCE, ORIGINAL
     */
    private ValueHolderInterface shortcutReference = new ValueHolder();
    private ValueHolderInterface shortcutBase = new ValueHolder();
    private ValueHolderInterface shortcutOrig = new ValueHolder();

    private String shortcutOrigTag;

    static final MessageHandle shortcutAccessMessage = Messages.ERR_SHORTCUT_NOT_LEGAL;

    /**
     * Persistence support: indicates that NNOS recomputation is needed (for
     * example when a new step is added).
     */
    private boolean mIsNNOsComputationRequired = false;

    public enum TestPackEnum {
        NEWPACK,
        EXISTINGPACK,
    }

    private OdiPackage() {
    }

    /**
     * Convenience constructor to create a new OdiPackage and automatically add
     * it to pFolder.
     * As a shortcut of pReferencePackage.
     * 
     * @param pFolder
     *            Destination Folder
     * @param pName
     *            Package name
     * @param pReferencePackage
     *            Reference package
     */
    public OdiPackage(final OdiFolder pFolder, final String pName,
            final OdiPackage pReferencePackage) {
        // The folder and name are set before the reference, because the shortcut checks read the
        // parent folder.
        this(pFolder, pName);
        setShortcutReferenceObject(pReferencePackage);
    }

    /**
     * Creates a new OdiPackage, and automatically adds it to the specified
     * pFolder.
     * 
     * @param pFolder
     *            Destination Folder
     * @param pName
     *            Package name
     */
    public OdiPackage(final OdiFolder pFolder, final String pName) {
        // The name is validated before the folder is touched, so an invalid name leaves the folder
        // unchanged.
        setName(pName);

        Assert.notNull(pFolder, "Folder");
        // The package adds itself to the folder, so callers must not add it again.
        pFolder.addPackage(this);
    }

    public OdiPackage(String name) {
    }

    /**
     * Returns the internal unique internal id.
     * 
     * @return Serializable the internal unique ID
     */
    @Override
    public Serializable getInternalId() {
        return getPackageId();
    }

    @Override
    public boolean isInstanceLevelSecurityNeeded() {
        return true;
    }

    /**
     * Adds a new step to the package.
     * 
     * @param pStep
     *            Step to be added.
     */
    protected void addStep(final Step pStep) {
        Assert.isFalse(this.isShortcut(), shortcutAccessMessage);
        Assert.notNull(pStep, "pStepl");
        // A step already attached to a package cannot be moved here; it must be new.
        Assert.isTrue(pStep.getParentPackage() == null,
                Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, "Step", "package");

        pStep.setParentPackage(this);
        steps.add(pStep);

        // declare first step
        if (steps.size() == 1) {
            // The first step added becomes the first step; later additions never change it.
            pStep.setFirstStep(true);
        }
        // recompute NNOS for package
        mIsNNOsComputationRequired = true;
    }

    /**
     * Sets the package first step.
     * 
     * @param pFirstStep
     *            First step
     */
    public void setFirstStep(final Step pFirstStep) {
        Assert.isFalse(this.isShortcut(), shortcutAccessMessage);
        Assert.notNull(pFirstStep, "pFirstStep");

        // The step must already belong to this package, so steps must be added before one can be
        // made first.
        if (pFirstStep.getParentPackage() == null
                || !pFirstStep.getParentPackage().equals(this)) {
            throw new DomainRuntimeException(Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                    "pFirstStep", "OdiPackage");
        }

        Step previousFirst = getFirstStep();
        // If step has changed.
        if (previousFirst != null) {
            // Only one step may be flagged first, so the old flag is cleared before the new one is
            // set.
            previousFirst.setFirstStep(false);
        }
        pFirstStep.setFirstStep(true);
        // recompute NNOS for package
        mIsNNOsComputationRequired = true;

    }

    /**
     * Returns the first step of the package.
     * 
     * @return the first step
     */
    public Step getFirstStep() {
        Assert.isFalse(this.isShortcut(), shortcutAccessMessage);
        Iterator<Step> iter = steps.iterator();
        while (iter.hasNext()) {
            Step step = iter.next();
            // Returns the first flagged step found; null when there are no steps.
            if (step.isFirstStep()) {
                return step;
            }
        }
        return null;
    }

    /**
     * Removes a step from the package. When removing the first step, another
     * step becomes first.
     * 
     * @param pStep
     *            Step to be removed.
     */
    public void removeStep(final Step pStep) {
        Assert.isFalse(this.isShortcut(), shortcutAccessMessage);
        Assert.notNull(pStep, PARAMETER_STEP);
        Assert
                .isTrue(
                        pStep.getParentPackage() != null
                                && pStep.getParentPackage().equals(this),
                        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, PARAMETER_STEP, "OdiPackage");

        // The step keeps its parent package reference after removal.
        steps.remove(pStep);

        // If first step is deleted, declare another step as first.
        if (pStep.isFirstStep()) {
            pStep.setFirstStep(false);
            Iterator<Step> iter = steps.iterator();
            // The new first step is simply the next one in collection order, not one following any
            // success or failure chain.
            if (iter.hasNext()) {
                Step newFirstStep = iter.next();
                newFirstStep.setFirstStep(true);
            }
        }

        // nullify pstep as a reference for all steps
        for (Step step : steps) {
            if (pStep.equals(step.getNextStepAfterSuccess())) {
                step.setNextStepAfterSuccess(null);
            }
            if (pStep.equals(step.getNextStepAfterFailure())) {
                step.setNextStepAfterFailure(null);
            }
        }
        // recompute NNOS for package
        mIsNNOsComputationRequired = true;
    }

    /**
     * Returns the package description.
     * 
     * @return Package description
     */
    public String getDescription() {
        return WorkText.getText(description);
    }

    /**
     * Sets the package description.
     * 
     * @param pDescription
     *            Package description
     */
    public void setDescription(final String pDescription) {
        WorkText.setText(description, WorkTextOrig.PACKAGE_LONG_DESCRIPTION,
                pDescription);
    }

    /**
     * Returns the package name.
     * 
     * @return Package name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Sets the package name.
     * 
     * @param pName
     *            Package name
     */
    public void setName(final String pName) {
        // package name must not be null or empty
        Assert.hasText(pName, "Name");

        // package name length must be controlled for the system to run properly
        Assert
                .isTrue(
                        pName.length() <= NAME_MAX_LENGTH,
                        Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                        "Name", NAME_MAX_LENGTH);

        name = pName;
    }

    /**
     * Returns the package steps. Steps are not sorted by their NNO.
     * 
     * @return Package step list
     */
    public Collection<Step> getSteps() {
        Assert.isFalse(this.isShortcut(), shortcutAccessMessage);
        // The view is read-only; steps are changed only through addStep and removeStep so the
        // first-step flag and NNO flag stay consistent.
        return Collections.unmodifiableCollection(steps);
    }

    /**
     * Returns the package id.
     * 
     * @return Package id
     */
    public Number getPackageId() {
        return packageId;
    }

    /**
     * Returns this object's security container: the assigned folder
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        return getParentFolder();
    }

    /**
     * Returns the folder where this package belongs.
     * 
     * @return package folder
     */
    public OdiFolder getParentFolder() {
        return (OdiFolder) ValueHolderHelper.getValue(parentFolder);
    }

    /**
     * Set parent folder
     * 
     * @param pParentFolder
     *            folder to set
     */
    protected void setParentFolder(final OdiFolder pParentFolder) {
        parentFolder.setValue(pParentFolder);
    }

    void handlePreInsertUpdate(final DescriptorEvent event) {
        // Shortcuts carry no steps of their own, so their numbers are never computed.
        if (this.isShortcut())
            return;
        // If the step list is still lazy and unloaded, it was not changed, so it is not loaded
        // just to renumber it.
        if (!(steps instanceof IndirectList)
                || ((IndirectList<?>) steps).isInstantiated()) {

            if (mIsNNOsComputationRequired) {
                // Numbers are recomputed only when a change set the flag, not on every save.
                computeNNOs();

                UnitOfWorkImpl uow = (UnitOfWorkImpl) event.getSession();
                // register the recomputed nno of each step (faked changeSet)
                UnitOfWorkChangeSet uowChangeSet = (UnitOfWorkChangeSet) uow
                        .getUnitOfWorkChangeSet();
                for (Step step : steps) {
                    ClassDescriptor descriptor = event.getSession()
                            .getClassDescriptor(step.getClass());
                    ObjectChangeSet eventChangeSet = descriptor
                            .getObjectBuilder().createObjectChangeSet(step,
                                    uowChangeSet, uow.isObjectNew(step), uow);
                    DirectToFieldChangeRecord changeRecord = new DirectToFieldChangeRecord(
                            eventChangeSet);
                    changeRecord.setAttribute("nno");
                    changeRecord.setNewValue(new Integer(step.getNNo()));
                    changeRecord.setMapping(descriptor
                            .getMappingForAttributeName("nno"));

                    // Any earlier "nno" change is dropped first so only the recomputed value is
                    // written.
                    eventChangeSet.removeChange("nno");
                    eventChangeSet
                            .addChange(changeRecord);
                    uowChangeSet.addObjectChangeSet(eventChangeSet,
                            event.getSession(), true);
                }

                // The flag is cleared only after every step's change is registered.
                mIsNNOsComputationRequired = false;
            }
        }
    }

    /**
     * Computes the NNOs of the steps to have relative positions inside a
     * package.
     */
    void computeNNOs() {
        // Throws when steps exist but none is flagged first.
        new StepNNOComputer(steps, getFirstStep()).computeNNOs();
    }

    /**
     * Returns computed and inherited values of all flex fields sorted by code.
     * 
     * @return Collection flex field values
     */
    @Override
    public Collection<IFlexFieldValue> getFlexFieldsValues() {
        return flexFieldValueManager.getFlexFieldValues();
    }

    /**
     * Initializes the Flex Fields for this object all at once. Defines values
     * in cascade, creating them if needed. For internal use and not available
     * through public API.
     * 
     * @param pOdiFlexFieldFinder
     *            IOdiFlexFieldFinder
     */
    @Override
    public void initFlexFields(final IOdiFlexFieldFinder pOdiFlexFieldFinder) {
        flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
    }

    /**
     * Sets a breakpoint on a step and returns the created breakpoint. Ensures
     * that there is only one breakpoint per Step.
     * 
     * @param pStep
     *            step to set a breakpoint on
     * @return created breakpoint
     */
    public OdiDesigntimeBreakpoint setBreakpointOn(final Step pStep) {
        // Eliminates possible duplicate breakpoint
        Assert.notNull(pStep, PARAMETER_STEP);
        // Any existing breakpoint is cleared first so a step never holds more than one.
        if ((getBreakpointOn(pStep)) != null) {
            removeBreakpointOn(pStep);
        }
        return (new OdiDesigntimeBreakpoint(pStep));
    }

    /**
     * Returns a breakpoint on a step.
     * 
     * @param pStep
     *            step to retrieve the breakpoint
     * @return breakpoint on the step
     */
    public OdiDesigntimeBreakpoint getBreakpointOn(final Step pStep) {
        Assert.notNull(pStep, PARAMETER_STEP);
        return pStep.getBreakpoint();
    }

    /**
     * Removes a Breakpoint on a step if one exists.
     * 
     * @param pStep
     *            Step to remove breakpoint
     */
    public void removeBreakpointOn(final Step pStep) {
        Assert.notNull(pStep, PARAMETER_STEP);
        // This clears the step's breakpoint whether or not one exists.
        pStep.setBreakpoint(null);
    }

    /**
     * Returns the base object in shortcut terms, null if this object is not a
     * shortcut.
     * 
     * @return OdiPackage base object for a shortcut, null otherwise.
     */
    @Override
    public OdiPackage getShortcutBaseObject() {
        return (OdiPackage) ValueHolderHelper.getValue(shortcutBase);
    }

    /**
     * Sets the base object of this shortcut. A null base object breaks the
     * shortcut.
     * 
     * @param pBaseObject
     *            OdiPackage base object
     * @return boolean true when base was modified
     */
    @Override
    public boolean setShortcutBaseObject(final OdiPackage pBaseObject) {
        // A null base also clears the reference, so the package stops being a shortcut; the
        // original object and tag are kept.
        if (pBaseObject == null) {
            shortcutReference.setValue(null);
            shortcutBase.setValue(null);
            return true;
        }

        // Returns false when the base is unchanged, so callers can tell whether anything was
        // modified.
        if (pBaseObject.equals(getShortcutBaseObject())) {
            return false;
        }
        shortcutBase.setValue(pBaseObject);
        return true;
    }

    /**
     * Returns the reference object if this object is a shortcut, null otherwise.
     * 
     * @return OdiPackage reference object for a shortcut.
     */
    @Override
    public OdiPackage getShortcutReferenceObject() {
        return (OdiPackage) ValueHolderHelper.getValue(shortcutReference);
    }

    /**
     * Each missing folder or project makes the check pass, so validity is enforced only once both
     * packages are fully placed.
     */
    private void checkShortcutIsValid(final OdiPackage pReferenceObject) {
        OdiFolder folder = getParentFolder();

        // if folder is not set, keep the shortcut
        if (folder == null)
            return;

        Number folderId = folder.getFolderId();

        // The reference is dereferenced here, so a null reference throws before the later null
        // test is reached.
        OdiFolder refFolder = pReferenceObject.getParentFolder();

        // if reference folder is not set, keep the shortcut
        if (refFolder == null)
            return;

        Number refFolderId = refFolder.getFolderId();

        OdiProject project = folder.getProject();

        // if project is not set, keep the shortcut
        if (project == null)
            return;

        Number projectId = project.getProjectId();

        OdiProject refProject = refFolder.getProject();

        // if reference project is not set, keep the shortcut
        if (refProject == null)
            return;

        Number refProjectId = refProject.getProjectId();

        if (pReferenceObject != null) {
            // Check that shortcut is in another folder than its base.
            if (folderId != null && refFolderId != null
                    && refFolderId.longValue() == folderId.longValue()) {
                throw new DomainRuntimeException(Messages.ERR_SHORTCUT_SAME_FOLER_AS_BASE,
                        getName(), folder.getName());

            }

            // Check that shortcut is in the same project as its reference
            if (projectId != null && refProjectId != null
                    && refProjectId.longValue() != projectId.longValue()) {
                throw new DomainRuntimeException(Messages.ERR_SHORTCUT_NOT_SAME_PROJECT_AS_BASE,
                        getName(), project.getName());

            }

            // Check that we don't have the same reference package elsewhere in
            // the folder
            Collection<OdiPackage> packages = folder
                    .getPackages();
            // At most one shortcut per folder may point to a given reference package; ids are
            // compared numerically so unsaved packages with null ids pass.
            for (Iterator<OdiPackage> i = packages.iterator(); i.hasNext();) {
                OdiPackage pack = i.next();
                if (pack.isShortcut()) {
                    Number refId = pack.getShortcutReferenceObject()
                            .getPackageId();
                    Number rId = pReferenceObject.getPackageId();
                    if ((refId != null) && (rId != null)
                            && (refId.longValue() == rId.longValue())) {
                        throw new DomainRuntimeException(Messages.ERR_SHORTCUT_WITH_SAME_REFERENCE,
                                getName());
                    }
                }
            }
        }

    }

    /**
     * Sets the shortcut reference of this shortcut. The base object is also
     * changed. Also sets the original object.
     * 
     * @param pReferenceObject
     *            OdiPackage reference object
     * @return boolean true when reference was modified
     */
    @Override
    public boolean setShortcutReferenceObject(final OdiPackage pReferenceObject) {
        // A null reference removes the shortcut entirely: reference, base and original are all
        // cleared.
        if (pReferenceObject == null) {
            shortcutReference.setValue(null);
            shortcutBase.setValue(null);
            shortcutOrig.setValue(null);
            return true;
        }

        // Setting the same reference again is a no-op and skips validation.
        if (pReferenceObject.equals(getShortcutReferenceObject())) {
            return false;
        }

        // Validation runs before any field changes, so a failed check leaves the shortcut
        // unchanged.
        checkShortcutIsValid(pReferenceObject);

        shortcutReference.setValue(pReferenceObject);
        // The base always resolves to a package that is not a shortcut: a shortcut to a shortcut
        // takes that shortcut's base.
        setShortcutBaseObject(pReferenceObject.isShortcut() ? pReferenceObject
                .getShortcutBaseObject() : pReferenceObject);
        // The original is kept from the reference chain when present, so it stays the first
        // package shortcuts were made from.
        setShortcutOrigObject(pReferenceObject.getShortcutOrigObject() != null ? pReferenceObject
                .getShortcutOrigObject() : pReferenceObject);
        return true;
    }

    /**
     * Returns the original object. This field should not be changed except on
     * creation of shortcut or change by edition of the XML file. Should not be
     * call by external users.
     * 
     * @return OdiPackage original object.
     */
    @Override
    public OdiPackage getShortcutOrigObject() {
        return (OdiPackage) ValueHolderHelper.getValue(shortcutOrig);
    }

    /**
     * Can only be set by the domain
     */
    private void setShortcutOrigObject(final OdiPackage pReference) {
        shortcutOrig.setValue(pReference);
        // Sets also the shortcut original tag
        String guid = pReference != null ? pReference.getGlobalId() : null;
        setShortcutOrigTag(guid);
    }

    /**
     * Returns the shortcut original tag. This field should not be changed
     * except automatically by the domain.
     * 
     * @return String shortcut orignal tag.
     */
    @Override
    public String getShortcutOrigTag() {
        return shortcutOrigTag;
    }

    /**
     * Can only be set by the domain
     */
    private void setShortcutOrigTag(final String pShortcutOrigTag) {
        shortcutOrigTag = pShortcutOrigTag;
    }

    /**
     * Accessor for shortcut indicator.
     * 
     * @return boolean true if this shortcut flag is set
     */
    @Override
    public boolean isShortcut() {
        // Being a shortcut depends only on having a reference; the base and original are not
        // consulted.
        return (getShortcutReferenceObject() != null);
    }

    /**
     * Returns the release tag of the parent folder.
     */
    @Override
    public IReleaseTag getReleaseTag() {
        // Throws when the package has no parent folder.
        return getParentFolder().getReleaseTag();
    }

    /**
     * Returns the base object in shortcut terms. This object is the shortcut
     * base object if this object is a shortcut, this object otherwise. Useful
     * to discard shortcuts as one object.
     * 
     * @return OdiPackage base object for a shortcut, this object otherwise.
     */
    @Override
    public OdiPackage getRealObject() {
        // For a shortcut this returns the base, which may be null if the base was broken.
        return isShortcut() ? getShortcutBaseObject() : this;
    }

    @Override
    public void checkValidReference(final OdiPackage pReferenceObject) {
        checkShortcutIsValid(pReferenceObject);
    }

    @Override
    public boolean changeShortcutReferenceObject(
            final OdiPackage pReferenceObject) {
        // Only an existing shortcut can be changed; null arguments and non-shortcuts return false
        // without changes.
        if (pReferenceObject == null) {
            return false;
        }

        OdiPackage referenceObject = getShortcutReferenceObject();
        OdiPackage baseObject = getShortcutBaseObject();
        if ((referenceObject == null) || (baseObject == null)) {
            return false;
        }

        if (pReferenceObject.equals(referenceObject)) {
            return false;
        }

        OdiPackage refBaseObject = null;
        if (pReferenceObject.isShortcut()) {
            // check that we have a common base object
            refBaseObject = pReferenceObject.getShortcutBaseObject();
            if (refBaseObject == null) {
                return false;
            }
        } else {
            refBaseObject = pReferenceObject;
        }
        // The new reference must resolve to the same base, so changing the reference never changes
        // what the shortcut stands for.
        if (!refBaseObject.equals(baseObject)) {
            return false;
        }

        // Check that we remain in a valid condition
        checkShortcutIsValid(pReferenceObject);

        // Unlike setShortcutReferenceObject, the original object and tag stay as they were.
        shortcutReference.setValue(pReferenceObject);
        setShortcutBaseObject(refBaseObject);
        return true;
    }

    public class TestInner {

        public String packName;

        /**
         * Return the name of the package
         */
        public String getPackName() {
            return packName;
        }

        /**
         * Set the name of the package
         */
        public void setPackName(final String packName) {
            this.packName = packName;
        }

    }

    /**
     * Lets same-package code force or cancel a renumbering at the next insert or update.
     */
    void setIsNNOsComputationRequired(
            final boolean pIsNNOsComputationRequired) {
        mIsNNOsComputationRequired = pIsNNOsComputationRequired;
    }

}
