/*
 * Locks, unlocks and checks the update lock on an OdiInstance's master and work repositories.
 * lockRepository and unlockRepository each start a transaction through TransactionTemplate. Inside
 * it they run a DwgObjectTemplate callback that receives connections to both repositories, takes
 * the JDBC Connection from each, and calls the matching repository lock or unlock method on it.
 * The two check methods compare a caller-supplied GUID with the GUID read from the instance's
 * repository data source. They throw RepositoryLockedException only when the GUIDs match and that
 * repository reports itself locked. Every method returns without acting, or returns false, when
 * the instance is closed.
 */
package oracle.odi.core.persistence;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.sql.Connection;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.RepositoryLockedException;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.resources.Messages;

/**
 * This class manages repository locks.
 */
public class OdiRepositoryLockManager
{
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private OdiRepositoryLockManager()
    {

    }

    /**
     * Lock the master and work repositories within a new transaction.
     * Throws RepositoryLockedException if either lock fails.
     *
     * @see DwgObjectTemplate
     */
    public static void lockRepository(final OdiInstance inst)
    {
        // A closed instance is skipped silently; no lock is attempted and nothing is thrown.
        if (!inst.isClosed())
        {
            // Start the transaction
            TransactionTemplate txTemplate = new TransactionTemplate(inst.getTransactionManager(), new DefaultTransactionDefinition());
            txTemplate.execute(new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    new DwgObjectTemplate(inst).execute(new IWorkRepositoryDwgObjectCallback() {
                        @Override
                        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException
                        {

                            // The raw JDBC connections are taken from the callback's repository
                            // connections, so the lock statements run on the connections the
                            // template supplies within this transaction.
                            java.sql.Connection masterConn = pMasterRepository.getConnectConnection().getdBConnection();
                            java.sql.Connection workConn = pWorkRepository.getConnectConnection().getdBConnection();

                            // Both lock attempts run before either result is checked, so a failed
                            // master lock does not stop the work lock from being tried.
                            boolean masterLockSuccess = inst.getMasterRepository().lockRepository(masterConn);
                            boolean workLockSuccess = inst.getWorkRepository().lockRepository(workConn);
                            
                            // Only when both calls report success does the callback return
                            // normally. For example, master true and work false skips this branch
                            // and throws.
                            if (masterLockSuccess && workLockSuccess)
                            {
                                return null;
                            }
                            // The exception leaves the callback and both execute calls; nothing
                            // here releases a lock that did succeed.
                            throw new RepositoryLockedException (Messages.ERR_REPOSITORY_LOCKED);
                        }
                    });
    
                    // The transaction callback's result is not used by lockRepository.
                    return null;
                }
            });
        }
    }

    /**
     * Unlock the master and work repositories within a new transaction (see lockRepository)
     */
    public static void unlockRepository(final OdiInstance inst)
    {
        if (!inst.isClosed())
        {
            // Start the transaction
            TransactionTemplate txTemplate = new TransactionTemplate(inst.getTransactionManager(), new DefaultTransactionDefinition());
            txTemplate.execute(new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    new DwgObjectTemplate(inst).execute(new IWorkRepositoryDwgObjectCallback() {
                        @Override
                        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException
                        {

                            // Same connection retrieval as in lockRepository, so unlocking runs on
                            // the same kind of connections the locks were taken on.
                            java.sql.Connection masterConn = pMasterRepository.getConnectConnection().getdBConnection();
                            java.sql.Connection workConn = pWorkRepository.getConnectConnection().getdBConnection();

                            // Master is unlocked before work. The unlock results are not checked,
                            // so unlocking a repository that is not locked raises nothing at this
                            // level.
                            inst.getMasterRepository().unlockRepository(masterConn);
                            inst.getWorkRepository().unlockRepository(workConn);

                            return null;
                        }
                    });
    
                    return null;
                }
            });
        }
    }

    /**
     * Throws RepositoryLockedException if the given GUID is the instance's master repository and it is locked.
     */
    public static void checkMasterRepositoryLock(final OdiInstance inst, String masterRepGUID, Connection conn)
    {
        // The caller's connection, not one from the instance, is used for the lock query below.
        if (!inst.isClosed())
        {
            // The GUID is read from the instance's master data source on every call. masterRepGUID
            // must not be null here, unlike the work check, which tests for null first.
            if (masterRepGUID.equals(MasterRepository.getRepoGUID(inst.getMasterRepository().getDataSource())))
            {
                // Throws only for the instance's own master repository; a GUID of any other
                // repository passes without a lock query.
                if (inst.getMasterRepository().isRepositoryLocked(conn))
                {
                    throw new RepositoryLockedException(Messages.ERR_REPOSITORY_LOCKED);
                }
            }
        }
    }

    /**
     * Throws RepositoryLockedException if the given GUID is the instance's work repository and it is locked.
     */
    public static void checkWorkRepositoryLock(final OdiInstance inst, String workRepGUID, Connection conn)
    {
        // A null GUID or an instance without a work repository skips the check entirely.
        if (!inst.isClosed() && workRepGUID != null && inst.getWorkRepository() != null)
        {
            if (workRepGUID.equals(WorkRepository.getRepoGUID(inst.getWorkRepository().getDataSource())))
            {
                // The lock state is read through the caller's connection, after the GUID matched.
                if (inst.getWorkRepository().isRepositoryLocked(conn))
                {
                    throw new RepositoryLockedException(Messages.ERR_REPOSITORY_LOCKED);
                }
            }
        }
    }

    /**
     * Check if master/work are locked.
     */
    public static boolean isRepositoryLocked(final OdiInstance inst)
    {
        // Unlike the check methods, this reads lock status from the instance's data sources
        // instead of taking a connection.
        if (!inst.isClosed())
        {
            // check work repository lock if its not null
            if (inst.getWorkRepository() != null && WorkRepository.getNoUpdLockStatus(inst.getWorkRepository().getDataSource()))
            {
                // A locked work repository answers true without reading the master status. With no
                // work repository, the master status alone decides.
                return true;
            }
            // check master repository lock
            return MasterRepository.getNoUpdLockStatus(inst.getMasterRepository().getDataSource());
        }
        // A closed instance always reports unlocked.
        return false;
    }
}
