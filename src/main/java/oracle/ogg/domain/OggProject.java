package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

/**
 * Root of OGG security region -- subject to OGG modeling.
 */
public class OggProject extends AbstractOdiEntity implements IWorkDevelopmentOdiEntity, IExportable, ISmartExportable, IAuditableFirstClassObject {

    /**
     * Solutions of the Oracle Golden Gate project.
     */
    private Collection<OggSolution> solutions = new ArrayList<OggSolution>();

    /**
     * The name of the project.
     */
    private String name;

    /**
     * The ID of the Oracle Golden Gate project.
     */
    private Number projectId;

    /**
     * Limit in characters, checked by setName.
     */
    public static final int NAME_MAX_LENGTH = 400;

    @SuppressWarnings("unused")
    private OggProject() {
    }

    /**
     * Creates a new instance of the OggProject.
     * @param projectName the project's name
     */
    public OggProject(String projectName) {
        // Setting the name validates it immediately.
        setName(projectName);
     }

    @Override
    public Serializable getInternalId() {
        return getProjectId();
    }

    /**
     * @return the projectId
     */
    public Number getProjectId() {
        return projectId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Sets the project's name.
     * @param name the project's name
     */
    public void setName(String name) {
        // The length check below relies on this line having rejected a null name.
        Assert.hasText(name, "name");
        Assert.isTrue(name.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
            new Object[] {"name", Integer.valueOf(NAME_MAX_LENGTH)});
        this.name = name;
    }

    /**
     * Returns an unmodifiable collection containing all solutions available in the OGG project.
     * @return a collection containing all solutions
     */
    public Collection<OggSolution> getSolutions() {
        return Collections.unmodifiableCollection(solutions);
    }

    /**
     * Adds a solution to the project.<br>
     * <br>
     * This method does nothing if the passed solution already belongs to this project. A solution
     * that belongs to another project can't be moved to this project.
     * @param solution a solution, may not be null
     */
    public void addSolution(OggSolution solution) {
        Assert.notNull(solution, "solution");
        // Adding a solution already in this project returns without creating a duplicate entry.
        if (solution.getProject() != null) {
            if (solution.getProject().equals(this)) {
                return;
            } else {
                // Reached only for a solution of another project, so the condition is false here
                // and the assertion always fails with the cannot-be-moved message.
                Assert.isTrue(solution.getProject().equals(this), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                    new Object[] {"solution", "OggProject"});
            }
        }
        // The back-reference is set before the solution joins the list.
        solution.setProject(this);
        solutions.add(solution);
    }

    /**
     * Removes a solution from this project.<br>
     * <br>
     * If the solution is not part of this project, then an IllegalArgumentException will be thrown.
     * @param solution a solution, may not be null
     */
    public void removeSolution(OggSolution solution) {
        Assert.notNull(solution, "solution");
        // A solution without a project or from another project fails with a message naming it.
        Assert.isTrue(solution.getProject() != null && solution.getProject().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] {solution, "OggProject"});
        // Afterwards the solution has no project, so it can be added to another project.
        solution.setProject(null);
        solutions.remove(solution);
    }

     /** {@inheritDoc} */
    @Override
    public boolean isInstanceLevelSecurityNeeded() {
        // All Oracle GoldenGate Projects are secured.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        // There is no parent security container for Oracle GoldenGate Projects.
        return null;
    }

}
