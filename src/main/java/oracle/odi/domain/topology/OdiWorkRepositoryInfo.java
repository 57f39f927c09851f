package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractOdiEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Class representing an ODI work repository.
 *
 *
 */
public final class OdiWorkRepositoryInfo extends AbstractOdiEntity implements
    IMasterOdiEntity {

  private Number workRepositoryId;

  private String name;

  /**
   * The work repository type (design-time or run-time).
   */
  public static enum WorkRepType {
    /** Design time **/
    DESIGN_TIME,
    /** Run time **/
    RUNTIME;
  }
  private WorkRepType type;

  private ValueHolderInterface dataServer;

  private OdiWorkRepositoryInfo() {
    this.dataServer = new ValueHolder();
  }

  /**
   * Gets ID.
   *
   * @return ID
   */
  public Number getWorkRepositoryId() {
    return this.workRepositoryId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Serializable getInternalId() {
    return this.getWorkRepositoryId();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return this.name;
  }

  /**
   * Gets the type of this 'work' repository ({@link WorkRepType#DESIGN_TIME} or
   * {@link WorkRepType#RUNTIME}).
   *
   * @return WorkRepType
   */
  public WorkRepType getType() {
    return this.type;
  }

  /**
   * Gets the owning ODI data server.
   *
   * @return OdiRepositoryServer if data server is present
   */
  public OdiRepositoryServer getDataServer() {
    // Returns null when the repository has no data server linked.
    return (OdiRepositoryServer)ValueHolderHelper.getValue(this.dataServer);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    // Has no security container, so no parent entity governs access to it.
    return null;
  }

}
