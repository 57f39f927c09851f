package oracle.odi.core.persistence;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.core.persistence.support.OdiEntityManagerHolder;
import oracle.odi.core.persistence.transaction.TransactionUsageException;
import oracle.odi.core.repository.RepositoryAccessException;
import oracle.odi.core.resources.Messages;
import oracle.odi.logging.OdiLevels;

import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

/**
 * Helper class featuring static methods for obtaining OdiEntityManagers from
 * factories.
 */
public abstract class OdiEntityManagerFactoryUtils
{
    /**
     * Close the given OdiEntityManager if it is not null.
     * The exceptions will be caught and logged. This is typically used in finally
     * blocks
     */
    public static void closeEntityManager(IOdiEntityManager pEm)
    {
        // A null manager is ignored, so this is safe to call from finally blocks before the
        // manager is made.
        if (pEm != null)
        {
            CorePersistenceLogger.LOGGER.finer("Closing OdiEntityManager");
            try
            {
                pEm.close();
            }
            catch (RepositoryAccessException ex)
            {
                // Close failures are only logged at FINER and never thrown, so they cannot hide an
                // earlier exception.
                CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "Could not close IOdiEntityManager", ex);
            }
            catch (Throwable ex)
            {
                // Catches Throwable, errors included, so a finally block never fails at this
                // point.
                CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "Unexpected exception on closing IOdiEntityManager", ex);
            }
        }
    }

    /**
     * Return the synchronized transactional OdiEntityManager.
     * <p>Extracts the OdiEntityManager bound to the factory
     * from the Spring {@link org.springframework.transaction.support.TransactionSynchronizationManager}
     *
     * @param pEmf OdiEntityManagerFactory the OdiEntityManager is bound to
     * @return the transactional OdiEntityManager, or <code>null</code> if none
     * @throws TransactionUsageException if the bound OdiEntityManager is not
     * synchronized with the transaction while synchronization is active
     */
    public static IOdiEntityManager getTransactionalEntityManager(IOdiEntityManagerFactory pEmf)
    {
        Assert.notNull(pEmf, "No IOdiEntityManagerFactory specified");

        // The holder is stored under the factory itself as its key.
        OdiEntityManagerHolder emHolder = (OdiEntityManagerHolder) TransactionSynchronizationManager
                .getResource(pEmf);

        if (emHolder != null)
        {
            // A holder that is not joined to the transaction while synchronization is active is an
            // illegal state and is reported as a misuse.
            if (!emHolder.isSynchronizedWithTransaction() && TransactionSynchronizationManager.isSynchronizationActive())
            {
                throw new TransactionUsageException(Messages.ERR_TRANSACTION_ILLEGAL_STATE);
            }
            return emHolder.getOdiEntityManager();
        }
        // Null means no manager is bound to this thread for the factory.
        return null;
    }

}
