package oracle.odi.domain.model;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.relational.IPartition;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.Record;

/**
 * Abstract; each row is materialised as OdiMainPartition or OdiSubPartition, as chosen by
 * getClassFromRow.
 */
abstract public class OdiPartition extends AbstractOdiEntity implements
  IWorkDevelopmentOdiEntity, IPartition
{

  /** The maximum length of the partition name */
  public static final int NAME_MAX_LENGTH = 128;

  /** A unique identifier within this repository of the BO */
  private Number partitionId;

  /** The name of the partition */
  private String name;

  /** An arbitrary description for this partition */
  private String description;

  /** The dataStore for the Partition. */
  private ValueHolderInterface dataStore = new ValueHolder();

  /**
   * Hidden default constructor.
   */
  protected OdiPartition()
  {
  }

  /**
   * Creates a partition with the given name in the given datastore.
   * 
   * @param pDataStore
   *          the owning datastore
   * @param pName
   *          the partition name
   */
  protected OdiPartition(OdiDataStore pDataStore, String pName)
  {
    // Both a name and a datastore are required. The name is checked first, so an invalid name
    // fails before the datastore is set.
    setName(pName);
    setDataStore(pDataStore);
  }

  // ---------------------------------------------------------------------------
  // IOdiEntity implementation
  // ---------------------------------------------------------------------------

  @Override
  final public Serializable getInternalId()
  {
    return getPartitionId();
  }

  // ---------------------------------------------------------------------------
  // IWorkDevelopmentOdiEntity implementation
  // ---------------------------------------------------------------------------
  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String pDescription)
  {
    this.description = pDescription;
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  protected void setName(String pName)
  {
    // The name must contain text and be at most 128 characters.
    Assert.hasText(pName, "Name");
    Assert.isTrue(pName.length() <= OdiPartition.NAME_MAX_LENGTH,
      Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[]
      {"Name", OdiPartition.NAME_MAX_LENGTH});
    this.name = pName;
  }

  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    // Security for a partition comes from the datastore that owns it.
    return getDataStore();
  }

  // ---------------------------------------------------------------------------
  // Getters and setters
  // ---------------------------------------------------------------------------

  /**
   * @return the dataStore
   */
  public OdiDataStore getDataStore()
  {
    // The datastore is read through a value holder and may be loaded lazily.
    return (OdiDataStore) ValueHolderHelper.getValue(this.dataStore);
  }

  /**
   * @param pDataStore
   *          the dataStore to set
   */
  protected void setDataStore(OdiDataStore pDataStore)
  {
    Assert.notNull(pDataStore, "pDataStore");
    // Null is rejected, so a partition built with a datastore always has one to delegate location
    // and qualified name to.
    this.dataStore.setValue(pDataStore);
  }

  /**
   * @return the id
   */
  public Number getPartitionId()
  {
    return this.partitionId;
  }

  // --------------------------------------
  // Helpers
  // --------------------------------------

  /**
   * @param pRow
   *          read the row and returns the instance level class matching the row
   *          content.
   * @return the class to materialize
   */
  private static Class<? extends OdiPartition> getClassFromRow(Record pRow)
  {
    // A null I_PAR_PARTITION value maps the row to a main partition; any value maps it to a
    // sub-partition.
    if (pRow.get("I_PAR_PARTITION") == null)
    {
      return OdiMainPartition.class;
    }
    else
    {
      return OdiSubPartition.class;
    }
  }


  // ---------------------------------------------------------------------------
  // IPartition
  // ---------------------------------------------------------------------------

  @Override
  public ILocation getObjectLocation(IContext pContext)
  {
    return getDataStore().getObjectLocation(pContext);
  }

  @Override
  public String getDomainInterfaceType()
  {
    return IPartition.class.getName();
  }

  @Override
  public String getQualifiedName()
  {
    // The result joins the model code, datastore name and partition name with dots, e.g.
    // "SALES.ORDERS.P_EAST". It needs both the datastore and its model to be set.
    return getDataStore().getModel().getCode() + "."
      + getDataStore().getName() + "." + getName();
  }
}
