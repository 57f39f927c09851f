package oracle.odi.core.persistence.transaction.support;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;

/**
 * <p>
 * The ODI transaction definition to support the propagation behavior declaration for a transaction
 * </p>
 */
public class DefaultTransactionDefinition
    implements ITransactionDefinition
{
  private String mName;

  /**
   * Defaults match the interface constants, so a definition built with no arguments joins a
   * current transaction or creates one, with no timeout of its own.
   */
  private int mPropagationBehavior = PROPAGATION_REQUIRED;

  private int mTimeout = TIMEOUT_DEFAULT;

  /**
   * Stays null unless set; a null value means getTransaction binds no extended persistence
   * context.
   */
  private IOdiEntityManager mExtendedEntityManager;

  /**
   * Create a new DefaultTransactionDefinition, with default settings. Can be modified through bean
   * property setters.
   * 
   * @see #setPropagationBehavior
   */
  public DefaultTransactionDefinition()
  {
  }

  /**
   * Create a new DefaultTransactionDefinition with the given propagation behavior.
   */
  public DefaultTransactionDefinition(int pPropagationBehavior)
  {
    // Goes through the setter so an unknown value is rejected here too.
    this.setPropagationBehavior(pPropagationBehavior);
  }

  /**
   * Copy constructor. Definition settings are copied from the given TransactionDefinition.
   */
  public DefaultTransactionDefinition(ITransactionDefinition pDefinition)
  {
    // Fields are assigned directly, so the source's values are not checked again by the setters;
    // the entity manager is shared by reference.
    this.mPropagationBehavior = pDefinition.getPropagationBehavior();
    this.mName = pDefinition.getName();
    this.mTimeout = pDefinition.getTimeout();
    this.mExtendedEntityManager = pDefinition.getExtendedPersistentContext();
  }

  /**
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#getName()
   */
  @Override
  public String getName()
  {
    return mName;
  }

  /**
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#getPropagationBehavior()
   */
  @Override
  public int getPropagationBehavior()
  {
    return this.mPropagationBehavior;
  }

  /**
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#getTimeout()
   */
  @Override
  public int getTimeout()
  {
    return this.mTimeout;
  }

  /**
   * @param pName the name of the transaction
   */
  public void setName(String pName)
  {
    this.mName = pName;
  }

  /**
   * This method Set the propagation behavior. The default is PROPAGATION_REQUIRED.
   * 
   * @param pPropagationBehavior One of the PROPAGATION_XXX constants defined in
   *          ITransactionDefinition
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#PROPAGATION_REQUIRED
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#PROPAGATION_MANDATORY
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#PROPAGATION_NEVER
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#PROPAGATION_NOT_SUPPORTED
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#PROPAGATION_REQUIRES_NEW
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#PROPAGATION_SUPPORTS
   */
  public void setPropagationBehavior(int pPropagationBehavior)
  {
    // Only the six constants 0 to 5 are accepted; any other value throws and leaves the current
    // behavior unchanged.
    if (pPropagationBehavior != ITransactionDefinition.PROPAGATION_MANDATORY
        && pPropagationBehavior != ITransactionDefinition.PROPAGATION_NEVER
        && pPropagationBehavior != ITransactionDefinition.PROPAGATION_NOT_SUPPORTED
        && pPropagationBehavior != ITransactionDefinition.PROPAGATION_REQUIRED
        && pPropagationBehavior != ITransactionDefinition.PROPAGATION_REQUIRES_NEW
        && pPropagationBehavior != ITransactionDefinition.PROPAGATION_SUPPORTS)
    {
      throw new IllegalArgumentException("Value for " + "pPropagationBehavior" + " is illegal.");
    }

    this.mPropagationBehavior = pPropagationBehavior;
  }

  /**
   * Set the transaction timeout to apply, as number of seconds. Default is TIMEOUT_DEFAULT.
   * <p>
   * Only makes sense in combination with PROPAGATION_REQUIRED or PROPAGATION_REQUIRES_NEW.
   * 
   * @param pTimeout the transaction timeout in seconds. Should be a positive integer, or
   *          TIMEOUT_DEFAULT to use the default timeout of the underlying transaction system.
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#TIMEOUT_DEFAULT
   */
  public void setTimeout(int pTimeout)
  {
    // Any value from -1 up is accepted, so 0 passes here as well; -2 or lower throws.
    if (pTimeout < TIMEOUT_DEFAULT)
    {
      throw new IllegalArgumentException("Value for " + "pTimeout" + " is illegal.");
    }

    this.mTimeout = pTimeout;
  }

  /**
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition#getExtendedPersistentContext()
   */
  @Override
  public IOdiEntityManager getExtendedPersistentContext()
  {
    return this.mExtendedEntityManager;
  }

  /**
   * The manager set here is handed out as the extended persistence context by
   * getExtendedPersistentContext.
   */
  public void setExtendedEntityManager(IOdiEntityManager pExtendedEntityManager)
  {
    this.mExtendedEntityManager = pExtendedEntityManager;
  }

}
