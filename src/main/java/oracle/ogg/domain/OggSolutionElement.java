package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An Entity bean that represents the repository data behind an Oracle GoldenGate Solution Element object.
 */
public class OggSolutionElement extends AbstractRepositoryEntity {

  /**
   * The label.
   */
  private String label;

  /**
   * The solution.
   */
  private ValueHolderInterface solution = new ValueHolder();

  /**
   * The DB key.
   */
  private Number solutionElementId;

  /**
   * The list of associated source replication paths objects.
   */
  private Collection<OggReplicationPath> sourceReplicationPaths = new ArrayList<OggReplicationPath>();

  /**
   * The list of associated target replication paths objects.
   */
  private Collection<OggReplicationPath> targetReplicationPaths = new ArrayList<OggReplicationPath>();

  /**
   * The maximum number of characters for the label.
   */
  public static final int LABEL_MAX_LENGTH = 400;

  /**
   * Private default constructor.
   */
  @SuppressWarnings("unused")
  private OggSolutionElement() {
    // default constructor
  }

  /**
   * Creates an new OggSolutionElement in a given OggSolution.
   * 
   * @param solution
   *          The associated solution, to which the solution element is added.
   * @param solutionElementLabel
   *          The label of the solution element.
   * 
   * @exception IllegalArgumentException When solution is null.
   */
  public OggSolutionElement(final OggSolution solution, final String solutionElementLabel) {
    // The solution is checked before the label, so a null solution fails even when the label is
    // valid.
    Assert.notNull(solution, "solution");
    setLabel(solutionElementLabel);

    // addSolutionElement sets the back-reference, so the constructor never writes the solution
    // field directly.
    solution.addSolutionElement(this);
  }

  /**
   * Returns the DB Id of this element.
   * 
   * @return The DB Id.
   */
  @Override
  public Serializable getInternalId() {
    // Stays null until the persistence layer assigns the key.
    return getSolutionElementId();
  }

  /**
   * Returns the DB key from this solution element.
   * 
   * @return The DB key.
   */
  public Number getSolutionElementId() {
    return solutionElementId;
  }

  /**
   * Gets the display name of the OggSolutionElement.
   * 
   * @return The label.
   */
  public String getLabel() {
    return label;
  }

  /**
   * Sets the label of this solution element.
   * 
   * @param label
   *          The label. Must not be greater than 400 chars.
   */
  public void setLabel(final String label) {
    // A null label is accepted, unlike a solution name; only its length is limited, to 400 chars
    // inclusive.
    Assert.isTrue((label == null) || (label.length() <= LABEL_MAX_LENGTH),
        Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "label", LABEL_MAX_LENGTH });
    this.label = label;
  }

  /**
   * Returns the solution which contains this OggSolutionElement.
   * 
   * @return The associated solution, to which the solution element is added.
   */
  public OggSolution getSolution() {
    return (OggSolution) solution.getValue();
  }

  /**
   * Sets the solution of this solution element.
   * 
   * @param solution
   *          The solution, to which this solution element is added.
   */
  @SuppressWarnings("unused")
  protected void setSolution(final OggSolution solution) {
    // Only the solution's add logic should call this, so the solution's list and this reference
    // stay consistent.
    this.solution.setValue(solution);
  }

  /**
   * Returns the source replication paths belonging to this solution element.
   * 
   * @return The collection of replication paths which belong to this solution element as the source.
   */
  public Collection<OggReplicationPath> getSourceReplicationPaths() {
    return Collections.unmodifiableCollection(sourceReplicationPaths);
  }

  /**
   * Adds a replication path element to this source of replication paths. Automatically removes the path element from the
   * OggSolutionElement which it's currently associated to.
   * 
   * @param replicationPath
   *          The replication path element to be added to the solution element.
   * 
   * @exception IllegalArgumentException when replicationPath is null.
   */
  public void addSourceReplicationPath(final OggReplicationPath replicationPath) {
    Assert.notNull(replicationPath, "replicationPath");

    // if this is an actual move and not only try to overwrite, proceed with the move
    if (replicationPath.getSourceSolutionElement() != null) {

      // remove from old OggSolutionElement
      replicationPath.getSourceSolutionElement().sourceReplicationPaths.remove(replicationPath);
    }

    // Neither the path's solution nor its target element is checked, so the path may link elements
    // in different solutions.
    replicationPath.setSourceSolutionElement(this);
    sourceReplicationPaths.add(replicationPath);
  }

  /**
   * Removes a replication path from this OggSolutionElement.
   * 
   * @param replicationPath
   *          The replication path element to be removed from the solution element.
   * 
   * @exception IllegalArgumentException when replicationPath is null.
   * @exception IllegalArgumentException When replicationPath is not related to this solution element as a source.
   */
  public void removeSourceReplicationPath(final OggReplicationPath replicationPath) {
    Assert.notNull(replicationPath, "replicationPath");
    Assert.isTrue((replicationPath.getSourceSolutionElement() != null)
        && replicationPath.getSourceSolutionElement().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] {
        replicationPath, "OggSolutionElement" });

    // remove the current solution element from the sources
    replicationPath.setSourceSolutionElement(null);
    // The path's source reference is cleared before it leaves the list, so the path never points
    // to an element that no longer lists it.
    sourceReplicationPaths.remove(replicationPath);
  }

  /**
   * Returns the target replication paths belonging to this solution element.
   * 
   * @return The collection of replication paths which belong to this solution element as the target.
   */
  public Collection<OggReplicationPath> getTargetReplicationPaths() {
    return Collections.unmodifiableCollection(targetReplicationPaths);
  }

  /**
   * Adds a replication path element to this target of replication paths. Automatically removes the path element from the
   * OggSolutionElement which it's currently associated to.
   * 
   * @param replicationPath
   *          The replication path element to be added to the solution element.
   * 
   * @exception IllegalArgumentException when replicationPath is null.
   */
  public void addTargetReplicationPath(final OggReplicationPath replicationPath) {
    Assert.notNull(replicationPath, "replicationPath");

    // if this is an actual move and not only try to overwrite, proceed with the move
    if (replicationPath.getTargetSolutionElement() != null) {

      // remove from old OggSolutionElement
      replicationPath.getTargetSolutionElement().targetReplicationPaths.remove(replicationPath);
    }

    // As with sources, there is no check on the path's solution or its source element.
    replicationPath.setTargetSolutionElement(this);
    targetReplicationPaths.add(replicationPath);
  }

  /**
   * Removes a replication path from this OggSolutionElement.
   * 
   * @param replicationPath
   *          The replication path element to be removed from the solution element.
   * 
   * @exception IllegalArgumentException when replicationPath is null.
   * @exception IllegalArgumentException When replicationPath is not related to this solution element as a target.
   */
  public void removeTargetReplicationPath(final OggReplicationPath replicationPath) {
    Assert.notNull(replicationPath, "replicationPath");
    Assert.isTrue((replicationPath.getTargetSolutionElement() != null)
        && replicationPath.getTargetSolutionElement().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] {
        replicationPath, "OggSolutionElement" });

    // remove the current solution element from the targets
    replicationPath.setTargetSolutionElement(null);
    // The path's target reference is cleared before it leaves the list, so the path never points
    // to an element that no longer lists it.
    targetReplicationPaths.remove(replicationPath);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    // Security comes from the owning solution, which in turn defers to its project.
    return getSolution();
  }

}
