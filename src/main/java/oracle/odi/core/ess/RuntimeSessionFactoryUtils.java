package oracle.odi.core.ess;

import oracle.as.scheduler.AlreadyExistsException;
import oracle.as.scheduler.ConcurrentUpdateException;
import oracle.as.scheduler.NotFoundException;
import oracle.as.scheduler.RuntimeServiceException;
import oracle.as.scheduler.SchedulerException;
import oracle.as.scheduler.ValidationException;
import oracle.odi.core.resources.Messages;

import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

/**
 * Helper class featuring methods for IRuntimeSession handling,
 * allowing for reuse of IRuntimeSession instances within Spring-managed transactions. 
 * 
 * @see oracle.as.scheduler.RuntimeSession
 * 
 */
public abstract class RuntimeSessionFactoryUtils
{
    /**
     * Get a IRuntimeSession for the given IRuntimeSessionFactory.  This method should be called by 
     * Spring based classes that need to get an IRuntimeSession.
     * 
     * @param pRuntimeSessionFactory
     * 
     * @return An IRuntimeSession that is transactional when using Spring managed transactions.
     */
    public static IRuntimeSession getRuntimeSession(IRuntimeSessionFactory pRuntimeSessionFactory)
        throws DataAccessException
    {
        // Making sure an ODI exception is thrown here so it can get bubbled up through the dao layer.
        try
        {
            // Any SchedulerException from lookup or creation becomes an EssSystemException, so
            // callers never have to catch the checked scheduler type.
            return doGetRuntimeSession(pRuntimeSessionFactory);
        }
        catch(SchedulerException se)
        {
            throw new EssSystemException(se, Messages.ERR_ESS_COULDNT_GET_SESSION, "RuntimeSession");
        }
    }

    
    /**
     * Get a transactional IRuntimeSession for the given IRuntimeSessionFactory. 
     * <p>
     * If an IRuntimeSession is already bound to the thread for this factory, it is returned.
     * Otherwise a new IRuntimeSession is created; if transaction synchronization is active,
     * it is wrapped in a RuntimeSessionHolder, registered with the transaction and bound to the thread.
     * @return the bound or newly created IRuntimeSession
     */
    public static IRuntimeSession doGetRuntimeSession(IRuntimeSessionFactory pRuntimeSessionFactory)
        throws SchedulerException
    {
        // The factory is the thread-resource key, so it must not be null.
        Assert.notNull(pRuntimeSessionFactory, "No RuntimeSessionFactory specified");
        
        // Check for Spring-managed RuntimeSession.
        RuntimeSessionHolder sessionHolder = (RuntimeSessionHolder)TransactionSynchronizationManager.getResource(pRuntimeSessionFactory);
        // A holder bound for this factory is reused, so one transaction keeps one runtime session.
        if (sessionHolder != null)
        {
            return sessionHolder.getSession();
        }

        // Without an existing binding a new session is created; outside a transaction the caller
        // must release it.
        IRuntimeSession session = pRuntimeSessionFactory.createRuntimeSession();
        
        // Register RuntimeSessionHolder if Spring-managed synchronization is active.
        if (TransactionSynchronizationManager.isSynchronizationActive())
        {
            // Use same RuntimeSession for further Spring transactional RuntimeSession lookups within the transaction.
            sessionHolder = new RuntimeSessionHolder(session);
            // The holder is marked as taking part in the transaction until afterCompletion clears
            // the flag.
            sessionHolder.setSynchronizedWithTransaction(true);
            // Registration comes before binding so that the synchronization can unbind the holder
            // at completion.
            TransactionSynchronizationManager.registerSynchronization(
                    new SpringManagedRuntimeSessionSynchronization(pRuntimeSessionFactory, sessionHolder));
            // Binding under the factory key makes later lookups on this thread return this
            // session.
            TransactionSynchronizationManager.bindResource(pRuntimeSessionFactory, sessionHolder);
        }
        
        // An unbound session is owned by the caller, and releaseRuntimeSession closes it.
        return session;
    }
    
    /**
     * Close the given IRuntimeSession if it isn't bound to the thread.
     * Doesn't close the IRuntimeSession if it is a Spring transactional IRuntimeSession.
     * 
     * @param session IRuntimeSession to close if not a Spring thread-bound transaction session.
     * @param pRuntimeSessionFactory IRuntimeSessionFactory that the IRuntimeSession was created with 
     *        (may be {@code null})
     */
    public static void releaseRuntimeSession(IRuntimeSession session, IRuntimeSessionFactory pRuntimeSessionFactory)
    {
        // A null session is ignored, so release can sit in a finally block.
        if (session == null)
        {
            return;
        }
        // A transaction-owned session is left for the synchronization to commit or release.
        if (!isRuntimeSessionTransactional(session, pRuntimeSessionFactory))
        {
            doRelease(session);
        }
    }
    
    /**
     * Convenience Method.
     * Calls IRuntimeSession.release(), unless a NULL argument is passed in.
     * Exceptions thrown by the release are ignored.
     * 
     * @param session IRuntimeSession to close.
     * 
     *  
     */
    private static void doRelease(IRuntimeSession session)
    {
        if (session != null)
        {
            try
            {
                // All failures, Throwable included, are swallowed silently with no logging.
                session.release();
            }
            catch (SchedulerException ex)
            {
                // ignore
            }
            catch (Throwable ex) {
                // ignore
            }
        }
    }

    /**
     * Return whether the given RuntimeSession is transactional, that is, bound to the current thread
     * by Spring's transaction facilities.
     * 
     * @param pSession IRuntimeSession to check
     * @param pRuntimeSessionFactory IRuntimeSessionFactory that the IRuntimeSession was created with 
     *        (may be {@code null})
     * 
     * @return whether the given IRuntimeSession is transactional
     */
    public static boolean isRuntimeSessionTransactional(IRuntimeSession pSession, IRuntimeSessionFactory pRuntimeSessionFactory)
    {
        // With no factory there is no key, so the session is treated as not transactional.
        if (pRuntimeSessionFactory == null)
        {
            return false;
        }
        
        RuntimeSessionHolder sessionHolder = (RuntimeSessionHolder)TransactionSynchronizationManager.getResource(pRuntimeSessionFactory);
        // Identity comparison: only the exact bound instance counts as transactional.
        return (sessionHolder != null && sessionHolder.getSession() == pSession);
    }

    /**
     * Convert the given RuntimeService exception to an appropriate exception from the
     * {@code org.springframework.dao} hierarchy. Return null if no conversion is possible.
     * 
     * @param pException  raw RuntimeService exception that occurred.
     * 
     * @return the corresponding DataAccessException instance, or null if the exception could not be translated
     */
    public static DataAccessException convertRuntimeServiceExceptionIfPossible(SchedulerException pException)
    {
        // The first matching type wins; AlreadyExistsException and ValidationException both map to
        // integrity violations.
        if (pException instanceof RuntimeServiceException)
        {
            return new DataAccessResourceFailureException(pException.getMessage(), pException);
        }
        if (pException instanceof AlreadyExistsException)
        {
            return new DataIntegrityViolationException(pException.getMessage(), pException);
        }
        if (pException instanceof NotFoundException)
        {
            return new DataRetrievalFailureException(pException.getMessage(), pException);
        }
        if (pException instanceof ValidationException)
        {
            return new DataIntegrityViolationException(pException.getMessage(), pException);
        }
        if (pException instanceof ConcurrentUpdateException)
        {
            return new ConcurrencyFailureException(pException.getMessage(), pException);
        }

        // Null means no mapping exists, and the caller decides how to wrap the exception.
        return null;
    }

    /**
     * Transaction synchronization taking care of commit and release calls
     * on the IRuntimeSession bound to a Spring-managed transaction.
     * <p>
     * Commits the session after the transaction commits, releases it when the
     * transaction does not complete with a commit, and handles binding and
     * unbinding of the RuntimeSessionHolder on suspend, resume and completion.
     * 
     */
    private static class SpringManagedRuntimeSessionSynchronization extends TransactionSynchronizationAdapter
    {
        private RuntimeSessionHolder mRuntimeSessionHolder;

        private IRuntimeSessionFactory mRuntimeSessionFactory;

        /**
         * Becomes false after beforeCompletion so that suspend and resume stop touching the
         * binding.
         */
        private boolean mHolderActive = true;

        public SpringManagedRuntimeSessionSynchronization(IRuntimeSessionFactory pRuntimeSessionFactory,
                RuntimeSessionHolder pRuntimeSessionHolder)
        {
            Assert.notNull(pRuntimeSessionFactory, "RuntimeSessionFactory must not be null");
            Assert.notNull(pRuntimeSessionHolder, "RuntimeSessionHolder must not be null");
            mRuntimeSessionFactory = pRuntimeSessionFactory;
            mRuntimeSessionHolder = pRuntimeSessionHolder;
        }

        private RuntimeException convertCompletionException(SchedulerException ex)
        {
            DataAccessException dae = convertRuntimeServiceExceptionIfPossible(ex);
            // Unmapped exceptions are wrapped unchecked because the callbacks cannot declare
            // SchedulerException.
            return (dae != null ? dae : new RuntimeException(ex));
        }

        @Override
        public void afterCommit()
        {
            try
            {
                // The session commits only after the Spring transaction has committed.
                mRuntimeSessionHolder.getSession().commit();
            }
            catch (SchedulerException ex)
            {
                throw convertCompletionException(ex);
            }
        }

        @Override
        public void afterCompletion(int pStatus)
        {
            mRuntimeSessionHolder.setSynchronizedWithTransaction(false);
            // A session is released only on a non-committed outcome; a committed session is not
            // released here.
            if (pStatus != STATUS_COMMITTED)
            {
                try
                {
                    mRuntimeSessionHolder.getSession().release();
                }
                catch (SchedulerException ex)
                {
                    throw convertCompletionException(ex);
                }
            }
        }

        @Override
        public void beforeCompletion()
        {
            // The holder is unbound before completion so that later lookups on this thread get a
            // new session.
            TransactionSynchronizationManager.unbindResource(mRuntimeSessionFactory);
            mHolderActive = false;
        }

        @Override
        public void resume()
        {
            if (mHolderActive)
            {
                // The holder is bound again only if completion has not yet unbound it.
                TransactionSynchronizationManager.bindResource(mRuntimeSessionFactory, mRuntimeSessionHolder);
            }
        }

        @Override
        public void suspend()
        {
            if (mHolderActive)
            {
                // On suspend the holder is unbound so that an inner transaction does not reuse
                // this session.
                TransactionSynchronizationManager.unbindResource(mRuntimeSessionFactory);
            }
        }
    }
}
