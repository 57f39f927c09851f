package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The Class OdiLoadBalancingAgent.
 */
public class OdiLoadBalancingAgent extends AbstractRepositoryEntity
{
  /** The master. */
  private ValueHolderInterface master = new ValueHolder();

  /** The slave. */
  private ValueHolderInterface slave = new ValueHolder();

  /**
   * Instantiates a new odi load balancing agent.
   */
  private OdiLoadBalancingAgent()
  {}

  /**
   * Instantiates a new odi load balancing agent.
   * 
   * @param pMaster
   *          the master
   * @param pSlave
   *          the slave
   */
  OdiLoadBalancingAgent(OdiPhysicalAgent pMaster, OdiPhysicalAgent pSlave)
  {
    // Both agents are required; the id and security container are read from them later.
    Assert.notNull(pMaster, "master");
    Assert.notNull(pSlave, "slave");
    setMaster(pMaster);
    setSlave(pSlave);
  }

  /**
   * Gets the master.
   * 
   * @return the master
   */
  OdiPhysicalAgent getMaster()
  {
    return (OdiPhysicalAgent) ValueHolderHelper.getValue(this.master);
  }

  /**
   * Sets the master.
   * 
   * @param pMaster
   *          the new master
   */
  void setMaster(OdiPhysicalAgent pMaster)
  {
    this.master.setValue(pMaster);
  }

  /**
   * Gets the slave.
   * 
   * @return the slave
   */
  OdiPhysicalAgent getSlave()
  {
    return (OdiPhysicalAgent) ValueHolderHelper.getValue(this.slave);
  }

  /**
   * Sets the slave.
   * 
   * @param pSlave
   *          the new slave
   */
  void setSlave(OdiPhysicalAgent pSlave)
  {
    this.slave.setValue(pSlave);
  }

  public Serializable getInternalId()
  {
    // The identity is a two-element array of master and slave agent ids; arrays compare by
    // reference, so two such ids are never equal by content.
    return new Serializable[] {this.getMaster().getPhysicalAgentId(), this.getSlave().getPhysicalAgentId() };
  }

  public IRepositoryEntity getSecurityContainer()
  {
    // Security follows the master agent; the slave plays no part in access checks.
    return this.getMaster().getSecurityContainer();
  }
}
