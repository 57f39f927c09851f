package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class encapsulates the storing of a Scenario Folder and a Load Plan Folder
 * information in the repository.
 */
public final class OdiScenarioFolder extends AbstractOdiEntity implements IExportable, IWorkRuntimeOdiEntity, ISmartExportable, IAuditableFirstClassObject {
    private Number scenarioFolderId;
    private String name;
    private ValueHolderInterface description = new ValueHolder();
    /**
     * Holds a folder tree: each child points back to its parent through parentScenFolder, and
     * addSubFolder keeps both sides in step.
     */
    private List<OdiScenarioFolder> subFolders = new ArrayList<OdiScenarioFolder>();
    private List<OdiScenario> scenarios = new ArrayList<OdiScenario>();
    private List<OdiLoadPlan> loadPlans = new ArrayList<OdiLoadPlan>();
    private ValueHolderInterface parentScenFolder = new ValueHolder();

    /**
     * Names longer than this many characters are rejected by setName.
     */
    public static final int NAME_MAX_LENGTH = 400;

    /**
     * Empty constructor.
     */
    private OdiScenarioFolder() {
    }

    /**
     * Creates a new OdiScenarioFolder with the given name.
     * 
     * @param pName The new Name.
     */
    public OdiScenarioFolder( String pName ) {
        setName(pName);
    }

    /**
     * Creates a new OdiScenarioFolder and adds it to the specified parent folder.
     *
     * @param pParentScenFolder The parent Folder
     * @param pName The new Name.
     */
    public OdiScenarioFolder( OdiScenarioFolder pParentScenFolder, String pName ) {
        // The name is checked before the folder is attached, so an invalid name never leaves a
        // half-linked child in the parent.
        setName(pName);
        Assert.notNull(pParentScenFolder, "pParentScenFolder");
        pParentScenFolder.addSubFolder(this);
    }

    /**
     * Returns the Internal Id of this folder, i.e. the Scenario Folder Id.
     * 
     * @return the Scenario Folder Id
     */
    public Serializable getInternalId() {
        return getScenarioFolderId();
    }

    /**
     * Returns the technical identifier of the Folder.
     *
     * @return The Folder identifier as a <code>Number</code>.
     */
    public Number getScenarioFolderId() {
        return scenarioFolderId;
    }

	public boolean isInstanceLevelSecurityNeeded() {
			return true;
		}

    /**
     * Returns the ODI Folder short name.
     * 
     * @return the name associated with the current ODI Folder.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the text describing the Folder.
     * 
     * @return The text describing the Folder.
     */
    public String getDescription() {
        return ExpText.getText(description);
    }

    /**
     * Retrieves the sub folders.
     *
     * @return the Collection of Scenario Folders
     */
    public Collection<OdiScenarioFolder> getSubFolders() {
        return Collections.unmodifiableCollection(this.subFolders);
    }

    /**
     * Retrieves the Scenarios.
     *
     * @return the Collection of Scenarios
     */
    public Collection<OdiScenario> getScenarios() {
        return Collections.unmodifiableCollection(this.scenarios);
    }

    /**
     * Retrieves the Load Plans
     *
     * @return the Collection of Load Plans
     */
    public Collection<OdiLoadPlan> getLoadPlans() {
        return Collections.unmodifiableCollection(this.loadPlans);
    }

    /**
     * Retrieves the parent folder.
     *
     * @return the Folder parent folder. If this folder is top level then parent
     *         remains empty.
     */
    public OdiScenarioFolder getParentScenFolder() {
        return (OdiScenarioFolder) this.parentScenFolder.getValue();
    }

    /**
     * Folders have no security container.
     */
    public IRepositoryEntity getSecurityContainer() {
        return null;
    }

    /**
     * Changes the name of the ODI Folder.
     *
     * @param pName The new Name.
     */
    public void setName(String pName) {
        // The name must contain text and be at most NAME_MAX_LENGTH characters; for example, a
        // 401-character name fails.
        Assert.hasText(pName, "pName");
        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "pName", Integer.valueOf(NAME_MAX_LENGTH) });
        this.name = pName;
    }

    /**
     * Sets the text describing the Scenario Folder.
     *
     * @param pDescription The text describing the Scenario Folder
     */
    public void setDescription(String pDescription) {
        ExpText.setText(description, pDescription);
    }

    /**
     * Adds Folder Sub Folder.
     * 
     * @param pSubScenFolder The new Sub Folder
     */
    public void addSubFolder(OdiScenarioFolder pSubScenFolder) {
        Assert.notNull(pSubScenFolder, "pSubScenFolder");

        // Walks from this folder up to the root; if the new child is this folder or one of its
        // ancestors, the add would create a cycle and is refused.
        OdiScenarioFolder recursive = this;

        while (recursive != null) {
            Assert.isTrue(!pSubScenFolder.equals(recursive), Messages.ERR_GENERAL_DEFINITION_IS_FORBIDDEN, new Object[] { "OdiScenarioFolder" });
            recursive = recursive.getParentScenFolder();
        }

        // Adding to the current parent does nothing, so duplicates are never stored; otherwise the
        // folder is first unlinked from its old parent, which makes this a move.
        if (pSubScenFolder.getParentScenFolder() != null) {
            if (pSubScenFolder.getParentScenFolder().equals(this)) return;
            else pSubScenFolder.getParentScenFolder().subFolders.remove(pSubScenFolder);
        }

        // The back-reference is set before the child is listed, so both sides agree once the
        // method returns.
        pSubScenFolder.setParentScenFolder(this);

        subFolders.add(pSubScenFolder);
    }

    /**
     * Removes Folder Sub Folder.
     * 
     * @param pSubScenFolder The removed Sub Folder
     */
    public void removeSubFolder(OdiScenarioFolder pSubScenFolder) {
        Assert.notNull(pSubScenFolder, "pSubScenFolder");
        // Only a direct child can be removed; a folder belonging to another parent is rejected.
        Assert.isTrue(this.equals(pSubScenFolder.getParentScenFolder()), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { "pSubScenFolder", "OdiScenarioFolder" });

        subFolders.remove(pSubScenFolder);
        pSubScenFolder.setParentScenFolder(null);
    }

    /**
     * Sets the parent folder.
     * <p>
     *
     * @param pParentScenFolder
     */
    void setParentScenFolder(OdiScenarioFolder pParentScenFolder) {
        this.parentScenFolder.setValue(pParentScenFolder);
    }

    /**
     * Adds Scenario to the Folder.
     * 
     * @param pScenario The new Scenario
     */
    public void addScenario(OdiScenario pScenario) {

        Assert.notNull(pScenario, "pScenario");

        // Re-adding to the same folder does nothing; a scenario in another folder is taken out of
        // that folder's list, so each scenario is in at most one folder.
        if (pScenario.getScenarioFolder() != null) {
            if (pScenario.getScenarioFolder().equals(this)) return;
            else pScenario.getScenarioFolder().scenarios.remove(pScenario);
        }

        pScenario.setScenarioFolder(this);

        scenarios.add(pScenario);
    }

    /**
     * Removes a Scenario from the Folder.
     * 
     * @param pScenario
     */
    public void removeScenario(OdiScenario pScenario) {
        Assert.notNull(pScenario, "pScenario");
        // The scenario must belong to this folder; afterwards it has no folder, so
        // getQualifiedName on it would fail.
        Assert.isTrue(this.equals(pScenario.getScenarioFolder()), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { "pScenario", "OdiFolder" });

        pScenario.setScenarioFolder(null);
        scenarios.remove(pScenario);
    }

    /**
     * Adds Load Plan to the Folder.
     * 
     * @param pLoadPlan The new Load Plan
     */
    public void addLoadPlan(OdiLoadPlan pLoadPlan) {

        Assert.notNull(pLoadPlan, "pLoadPlan");

        // Same move rule as for scenarios: a load plan lives in at most one folder and re-adding
        // is a no-op.
        if (pLoadPlan.getScenarioFolder() != null) {
            if (pLoadPlan.getScenarioFolder().equals(this)) return;
            else pLoadPlan.getScenarioFolder().loadPlans.remove(pLoadPlan);
        }

        pLoadPlan.setScenarioFolder(this);

        loadPlans.add(pLoadPlan);
    }

    /**
     * Removes a Load Plan from the Folder.
     * 
     * @param pLoadPlan
     */
    public void removeLoadPlan(OdiLoadPlan pLoadPlan) {
        Assert.notNull(pLoadPlan, "pLoadPlan");
        // The load plan must belong to this folder before it can be removed.
        Assert.isTrue(this.equals(pLoadPlan.getScenarioFolder()), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { "pLoadPlan", "OdiFolder" });

        pLoadPlan.setScenarioFolder(null);
        loadPlans.remove(pLoadPlan);
    }
}
