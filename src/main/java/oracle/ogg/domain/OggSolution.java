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

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An Entity bean that represents the repository data behind an Oracle GoldenGate Solution object.
 */
public final class OggSolution extends AbstractOdiEntity implements IWorkDevelopmentOdiEntity, IExportable, ISmartExportable,
    IAuditableFirstClassObject {

  private String name;

  private String description;

  private String diagramConfiguration;

  /**
   * The DB key.
   */
  private Number solutionId;

  /**
   * The associated project.
   */
  private ValueHolderInterface project = new ValueHolder();

  /**
   * The list of associated solution element objects.
   */
  private Collection<OggSolutionElement> solutionElements = new ArrayList<OggSolutionElement>();

  /**
   * The list of associated replication paths objects.
   */
  private Collection<OggReplicationPath> replicationPaths = new ArrayList<OggReplicationPath>();

  /**
   * The list of associated deployment profile objects.
   */
  private Collection<OggDeploymentProfile> deploymentProfiles = new ArrayList<OggDeploymentProfile>();

  /**
   * The list of associated mapping objects.
   */
  Collection<OggMapping> mappings = new ArrayList<OggMapping>();

  /**
   * The list of associated folder objects.
   */
  Collection<OggFolder> folders = new ArrayList<OggFolder>();

  /**
   * The maximum number of characters for the name.
   */
  public static final int NAME_MAX_LENGTH = 400;

  /**
   * Private default constructor.
   */
  @SuppressWarnings("unused")
  private OggSolution() {
    // default constructor
  }

  /**
   * Creates a new OggSolution in a given OggProject.
   * 
   * @param project
   *          The associated project, to which this solution is added.
   * @param solutionName
   *          The name of the OggSolution.
   * 
   * @exception IllegalArgumentException When project is null.
   */
  public OggSolution(final OggProject project, final String solutionName) {
    // The name is validated before the project check, so a blank or over-long name fails first
    // even when project is null; no part of the project is touched in either case.
    setName(solutionName);
    Assert.notNull(project, "project");
    // The project is expected to link itself back through setProject, so the constructor never
    // sets the project field directly.
    project.addSolution(this);
  }

  /**
   * Gets the Id of this solution.
   * 
   * @return The DB Id.
   */
  @Override
  public Serializable getInternalId() {
    // Stays null until the persistence layer assigns the key, so an unsaved solution has no
    // internal id.
    return getSolutionId();
  }

  /**
   * Gets the DB key from this solution.
   * 
   * @return The DB key.
   */
  public Number getSolutionId() {
    return solutionId;
  }

  /**
   * Gets the description for this solution.
   * 
   * @return The (optional) description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the description for this solution.
   * 
   * @param description
   *          The (optional) description.
   */
  public void setDescription(final String description) {
    this.description = description;
  }

  /**
   * Gets the diagram configuration.
   * 
   * @return The diagram configuration.
   */
  public String getDiagramConfiguration() {
    return diagramConfiguration;
  }

  /**
   * Sets the diagram configuration.
   * 
   * @param diagramConfiguration
   *          The diagram configuration.
   */
  public void setDiagramConfiguration(final String diagramConfiguration) {
    this.diagramConfiguration = diagramConfiguration;
  }

  /**
   * Gets the name for this solution.
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Sets the name for this solution.
   * 
   * @param name
   *          The name (mandatory). Must not be greater than 400 chars.
   */
  public void setName(final String name) {
    Assert.hasText(name, "name");
    // The limit counts Java chars, so a name of 400 chars passes and one of 401 fails, whatever
    // its byte size in the repository.
    Assert.isTrue(name.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] {
        "name", NAME_MAX_LENGTH });
    this.name = name;
  }

  /**
   * Returns the project which contains this OggSolution.
   * 
   * @return The associated OggProject, to which this solution is added.
   */
  public OggProject getProject() {
    // Reading through the value holder lets the persistence layer load the project lazily on first
    // access.
    return (OggProject) project.getValue();
  }

  /**
   * Sets the project which contains this OggSolution.
   * 
   * @param project
   *          The associated OggProject, to which this solution is added.
   */
  @SuppressWarnings("unused")
  protected void setProject(final OggProject project) {
    // Only the project's own add and remove logic should call this, so the solution and the
    // project's collection stay in step.
    this.project.setValue(project);
  }

  /**
   * Returns the folders belonging to the solution.
   * 
   * @return The collection of folders which belongs to this solution.
   */
  public Collection<OggFolder> getFolders() {
    // Callers get a read-only view; adding or removing folders must go through addFolder and
    // removeFolder so both sides of the link are updated.
    return Collections.unmodifiableCollection(folders);
  }

  /**
   * Adds a folder to this solution. Automatically removes the folder from the solution which it's currently associated to. The
   * new solution is also set on the folder's children.
   * 
   * @param folder
   *          The folder to be added.
   * 
   * @exception IllegalArgumentException When folder is null.
   * @exception IllegalArgumentException When the folder to be added is associated with another project.
   */
  public void addFolder(final OggFolder folder) {
    Assert.notNull(folder, "folder");

    // if this is an actual move and not only try to overwrite, proceed with the move
    if (folder.getSolution() != null) {

      // if we try to move to the already created solution there's nothing to do
      if (folder.getSolution().equals(this) && folder.getParentFolder() == null) {
        // A folder counts as already here only when it is a top-level folder of this solution; a
        // subfolder of this solution is still moved up to the top level.
        return;
      }

      // if we try to move across different projects ...
      Assert.isTrue(folder.getSolution().getProject().equals(getProject()), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
          new Object[] { "folder", "OggProject" });

      // remove from the old parent folder
      if (folder.getParentFolder() != null) {
        // A subfolder is listed only in its parent's subFolders, never in the solution's folders
        // collection, so it is detached from the parent instead.
        folder.getParentFolder().subFolders.remove(folder);
      }
      // remove from the old solution
      else {
        folder.getSolution().folders.remove(folder);
      }
    }

    // set the new solution to the actual folder and its children
    OggFolder.setChildFolderSolution(folder, this);

    // reset parent folder (could be that it was previously a subfolder)
    folder.setParentFolder(null);

    // The folders list holds only top-level folders; the parent was cleared just before so this
    // invariant holds after a move from a subfolder.
    folders.add(folder);
  }

  /**
   * Removes a folder from this solution. Doesn't consider the children of this folder.
   * 
   * @param folder
   *          The folder to be removed.
   * 
   * @exception IllegalArgumentException When folder is null.
   * @exception IllegalArgumentException When folder is not related to this solution.
   */
  public void removeFolder(final OggFolder folder) {
    Assert.notNull(folder, "folder");
    // Only top-level folders of this solution can be removed here; a subfolder of this solution
    // fails this check and must be removed from its parent folder.
    Assert.isTrue((folder.getSolution() != null) && folder.getSolution().equals(this) && (folder.getParentFolder() == null),
        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { folder, "OggSolution" });

    // reset the solution
    folder.setSolution(null);

    // Only the folder's own solution link is cleared; its subfolders keep their solution
    // reference.
    folders.remove(folder);
  }

  /**
   * Returns the solutionElements belonging to this OggSolution.
   * 
   * @return The collection of solution elements which belongs to this solution.
   */
  public Collection<OggSolutionElement> getSolutionElements() {
    // Read-only view; changes must go through addSolutionElement and removeSolutionElement.
    return Collections.unmodifiableCollection(solutionElements);
  }

  /**
   * Adds a solutionElement to this OggSolution. Automatically removes the solutionElement from the solution which it's
   * currently associated to.
   * 
   * @param element
   *          The solution solutionElement to be added to the solution.
   * 
   * @exception IllegalArgumentException when element is null.
   * @exception IllegalArgumentException When the solutionElement to be added is associated to a different project.
   */
  public void addSolutionElement(final OggSolutionElement element) {
    Assert.notNull(element, "element");

    // if this is an actual move and not only try to overwrite, proceed with the move
    if (element.getSolution() != null) {

      // if we try to move to the already created solution there's nothing to do
      if (element.getSolution().equals(this)) {
        // Adding an element that is already in this solution is a no-op, which avoids a duplicate
        // entry in the list.
        return;
      }

      // if we try to move across different projects...
      Assert.isTrue(element.getSolution().getProject().equals(getProject()), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
          new Object[] { "element", "OggProject" });

      // remove from old solution
      element.getSolution().solutionElements.remove(element);
    }

    // The back-reference is set before the element is listed, and the old solution's list was
    // cleaned first, so an element appears in at most one solution.
    element.setSolution(this);
    solutionElements.add(element);
  }

  /**
   * Removes a solution solutionElement from this solution.
   * 
   * @param element
   *          The solution solutionElement to be removed from the solution.
   * 
   * @exception IllegalArgumentException when element is null.
   * @exception IllegalArgumentException When element is not related to this solution.
   */
  public void removeSolutionElement(final OggSolutionElement element) {
    Assert.notNull(element, "element");
    Assert.isTrue((element.getSolution() != null) && element.getSolution().equals(this),
        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { element, "OggSolution" });

    // before removing the element, disassociate replication paths which this element is associated to
    Collection<OggReplicationPath> srcRepPaths = element.getSourceReplicationPaths();
    // Paths are only unlinked here, not removed from this solution; they remain as paths with no
    // source element.
    for (OggReplicationPath srcRepPath : srcRepPaths) {
      srcRepPath.setSourceSolutionElement(null);
    }

    Collection<OggReplicationPath> tgtRepPaths = element.getTargetReplicationPaths();
    for (OggReplicationPath tgtRepPath : tgtRepPaths) {
      // The element's own path collections are left as they are; only the paths' back-references
      // to the element are cleared.
      tgtRepPath.setTargetSolutionElement(null);
    }

    // reset the solution
    element.setSolution(null);

    solutionElements.remove(element);
  }

  /**
   * Returns the replication paths belonging to this solution.
   * 
   * @return The collection of replication paths which belongs to this solution.
   */
  public Collection<OggReplicationPath> getReplicationPaths() {
    return Collections.unmodifiableCollection(replicationPaths);
  }

  /**
   * Adds a replication path element to this OggSolution. Automatically removes the path element from the solution which it's
   * currently associated to.
   * 
   * @param replicationPath
   *          The replication path element to be added to the solution.
   * 
   * @exception IllegalArgumentException when replicationPath is null.
   * @exception IllegalArgumentException When the replication path to be added is associated to a different project.
   */
  public void addReplicationPath(final OggReplicationPath replicationPath) {
    Assert.notNull(replicationPath, "replicationPath");

    // if this is an actual move and not only try to overwrite, proceed with the move
    if (replicationPath.getSolution() != null) {

      // if we try to move to the already created solution there's nothing to do
      if (replicationPath.getSolution().equals(this)) {
        // Adding a path already in this solution does nothing, which avoids a duplicate entry.
        return;
      }

      // if we try to move across different projects...
      Assert.isTrue(replicationPath.getSolution().getProject().equals(getProject()),
          Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] { "replicationPath", "OggProject" });

      // remove from old solution
      replicationPath.getSolution().replicationPaths.remove(replicationPath);
    }

    replicationPath.setSolution(this);
    replicationPaths.add(replicationPath);
  }

  /**
   * Removes a replication path from this solution.
   * 
   * @param replicationPath
   *          The replication path element to be removed from the solution.
   * 
   * @exception IllegalArgumentException when replicationPath is null.
   * @exception IllegalArgumentException When replicationPath is not related to this solution.
   */
  public void removeReplicationPath(final OggReplicationPath replicationPath) {
    Assert.notNull(replicationPath, "replicationPath");
    Assert.isTrue((replicationPath.getSolution() != null) && replicationPath.getSolution().equals(this),
        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { replicationPath, "OggSolution" });

    // before removing the replication path, disassociate it from the solution elements to which it is associated to
    if (replicationPath.getSourceSolutionElement() != null) {
      // The element's own remove clears both its list and the path's source reference, keeping
      // both sides in step.
      replicationPath.getSourceSolutionElement().removeSourceReplicationPath(replicationPath);
    }

    if (replicationPath.getTargetSolutionElement() != null) {
      replicationPath.getTargetSolutionElement().removeTargetReplicationPath(replicationPath);
    }

    // reset the solution
    replicationPath.setSolution(null);

    replicationPaths.remove(replicationPath);
  }

  /**
   * Returns the mappings belonging to this solution.
   * 
   * @return The collection of mappings which belongs to this solution.
   */
  public Collection<OggMapping> getMappings() {
    return Collections.unmodifiableCollection(mappings);
  }

  /**
   * Adds a mapping element to this OggSolution. Automatically removes the mapping from the solution or folder which it's
   * currently associated to.
   * 
   * @param mapping
   *          The mapping element to be added to the solution.
   * 
   * @exception IllegalArgumentException when mapping is null.
   * @exception IllegalArgumentException When the mapping to be added is associated to a different project.
   */
  public void addMapping(final OggMapping mapping) {
    Assert.notNull(mapping, "mapping");

    // if this is an actual move and not only try to overwrite, proceed with the move
    if (mapping.getSolution() != null) {

      // if we try to move to the already created solution there's nothing to do
      if (mapping.getSolution().equals(this)) {
        // A mapping already in this solution is left as is, including any folder link it has.
        return;
      }

      // if we try to move across different projects...
      Assert.isTrue(mapping.getSolution().getProject().equals(getProject()), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
          new Object[] { "element", "OggProject" });

      // remove from old solution
      mapping.getSolution().mappings.remove(mapping);
    }
    // Checking if the mapping to be added is associated to a folder
    else if (mapping.getFolder() != null) {

      // if we try to move across different projects...
      Assert.isTrue(getProject().equals(mapping.getFolder().getProject()), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
          new Object[] { "element", "OggProject" });

      // remove from old folder
      mapping.getFolder().mappings.remove(mapping);
    }

    // reset both parents of the added mapping
    mapping.setSolution(this);
    // A mapping has at most one parent, either a solution or a folder, so the folder link is
    // always cleared when it joins a solution.
    mapping.setFolder(null);

    // The old solution's or folder's list was cleaned above, so the mapping appears in only this
    // list.
    mappings.add(mapping);
  }

  /**
   * Removes a mapping element from this OggSolution.
   * 
   * @param mapping
   *          The mapping element to be removed from the solution.
   * 
   * @exception IllegalArgumentException when mapping is null.
   * @exception IllegalArgumentException When mapping is not related to this solution.
   */
  public void removeMapping(final OggMapping mapping) {
    Assert.notNull(mapping, "mapping");
    Assert.isTrue((mapping.getSolution() != null) && mapping.getSolution().equals(this),
        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { mapping, "OggSolution" });

    // reset the solution
    mapping.setSolution(null);

    // The folder link is not restored, so a removed mapping has neither a solution nor a folder.
    mappings.remove(mapping);
  }

  /**
   * Returns the deployment profiles belonging to the solution.
   * 
   * @return The collection of deployment profiles which belong to this solution.
   */
  public Collection<OggDeploymentProfile> getDeploymentProfiles() {
    return Collections.unmodifiableCollection(deploymentProfiles);
  }

  /**
   * Adds a deployment profile to this OggSolution. Automatically removes the deployment profile from the solution which it's
   * currently associated to.
   * 
   * @param deploymentProfile
   *          The deployment profile to be added to the solution.
   * 
   * @exception IllegalArgumentException when deploymentProfile is null.
   * @exception IllegalArgumentException When the deploymentProfile to be added is associated to a different project.
   */
  public void addDeploymentProfile(final OggDeploymentProfile deploymentProfile) {
    Assert.notNull(deploymentProfile, "deploymentProfile");

    // if this is an actual move and not only try to overwrite, proceed with the move
    if (deploymentProfile.getSolution() != null) {

      // if we try to move to the already created solution there's nothing to do
      if (deploymentProfile.getSolution().equals(this)) {
        // Adding a profile already in this solution does nothing, which avoids a duplicate entry.
        return;
      }

      // if we try to move across different projects...
      Assert.isTrue(deploymentProfile.getSolution().getProject().equals(getProject()),
          Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] { "deploymentProfile", "OggProject" });

      // remove from old solution
      deploymentProfile.getSolution().deploymentProfiles.remove(deploymentProfile);
    }

    // The back-reference is set first, then the profile is listed here, after being taken off the
    // old solution's list.
    deploymentProfile.setSolution(this);
    deploymentProfiles.add(deploymentProfile);
  }

  /**
   * Removes a deployment profile from this OggSolution.
   * 
   * @param deploymentProfile
   *          The deployment profile to be removed from the solution.
   * 
   * @exception IllegalArgumentException when deploymentProfile is null.
   * @exception IllegalArgumentException When deploymentProfile is not related to this solution.
   */
  public void removeDeploymentProfile(final OggDeploymentProfile deploymentProfile) {
    Assert.notNull(deploymentProfile, "deploymentProfile");
    Assert.isTrue((deploymentProfile.getSolution() != null) && deploymentProfile.getSolution().equals(this),
        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { deploymentProfile, "OggDeploymentProfile" });

    // reset the solution
    deploymentProfile.setSolution(null);

    deploymentProfiles.remove(deploymentProfile);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isInstanceLevelSecurityNeeded() {
    // Access to each solution is checked per instance, using the project as its security
    // container.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    // Security is inherited from the owning project; with no project this returns null.
    return getProject();
  }

}
