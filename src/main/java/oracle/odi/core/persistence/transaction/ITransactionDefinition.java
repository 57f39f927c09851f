package oracle.odi.core.persistence.transaction;

import oracle.odi.core.persistence.IOdiEntityManager;

/**
 * <p>
 * This interface defines a Transaction in ODI. It is based on Spring transaction abstraction in
 * order to provide support for the capabilities provided by the Spring transaction
 * management abstraction such as TX timeout.
 * </p>
 */
public interface ITransactionDefinition
{

  /**
   * Support a current transaction; create a new one if none exists. Analogous to the EJB
   * transaction attribute of the same name.
   */
  public static final int PROPAGATION_REQUIRED = 0;

  /**
   * Support a current transaction; execute non-transactionally if none exists. Analogous to the EJB
   * transaction attribute of the same name.
   */
  public static final int PROPAGATION_SUPPORTS = 1;

  /**
   * Support a current transaction; throw an exception if no current transaction exists. Analogous
   * to the EJB transaction attribute of the same name.
   */
  public static final int PROPAGATION_MANDATORY = 2;

  /**
   * Create a new transaction, and suspend the current transaction if one exists. Analogous to the
   * EJB transaction attribute of the same name.
   */
  public static final int PROPAGATION_REQUIRES_NEW = 3;

  /**
   * Do not support a current transaction; always execute non-transactionally. Analogous to the
   * EJB transaction attribute of the same name.
   */
  public static final int PROPAGATION_NOT_SUPPORTED = 4;

  /**
   * Execute non-transactionally, and throw an exception if a transaction exists.
   */
  public static final int PROPAGATION_NEVER = 5;

  /**
   * Use the default timeout of the underlying transaction system, or none if timeouts are not
   * supported.
   */
  public static final int TIMEOUT_DEFAULT = -1;

  /**
   * Specify the name to identify the transaction
   */
  public String getName();

  /**
   * Return the propagation behavior. Must return one of the PROPAGATION constants defined on
   * ITransactionDefinition.
   */
  public int getPropagationBehavior();

  /**
   * Return the transaction timeout. Must return a number of seconds, or TIMEOUT_DEFAULT.
   */
  public int getTimeout();

  /**
   * Return the ODI extended persistent context to use for the specified transaction.
   */
  IOdiEntityManager getExtendedPersistentContext();

}
