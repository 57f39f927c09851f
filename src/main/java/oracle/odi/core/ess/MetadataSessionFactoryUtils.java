package oracle.odi.core.ess;

import java.util.logging.Logger;

import oracle.as.scheduler.AlreadyExistsException;
import oracle.as.scheduler.ConcurrentUpdateException;
import oracle.as.scheduler.MetadataServiceException;
import oracle.as.scheduler.NotFoundException;
import oracle.as.scheduler.SchedulerException;
import oracle.as.scheduler.ValidationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.logging.OdiLevels;

import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

/**
 * Helper class featuring methods for IMetadataSession handling,
 * allowing for reuse of IMetadataSession instances within Spring-managed transactions. 
 * 
 * @see oracle.as.scheduler.MetadataSession
 * 
 */
public abstract class MetadataSessionFactoryUtils
{
    /**
     * One static logger for the class; session open, register and close steps are logged at finer
     * level.
     */
    private static Logger mLogger = Logger.getLogger(MetadataSessionFactoryUtils.class.getName());
    
    /**
     * Get a IMetadataSession for the given IMetadataSessionFactory.  This method should be called by 
     * Spring based classes that need to get an IMetadataSession.
     * 
     * @param pMetadataSessionFactory
     * 
     * @return An IMetadataSession that is transactional when using Spring managed transactions.
     */
    public static IMetadataSession getMetadataSession(IMetadataSessionFactory pMetadataSessionFactory)
    {
        // Making sure an ODI exception is thrown here so it can get bubbled up through the dao layer.
        try
        {
            // Any SchedulerException from lookup or creation becomes an EssSystemException, so
            // callers never have to catch the checked scheduler type.
            return doGetMetadataSession(pMetadataSessionFactory);
        }
        catch(SchedulerException se)
        {
            throw new EssSystemException(se, Messages.ERR_ESS_COULDNT_GET_SESSION, "MetadataSession");
        }
    }
    
    /**
     * Get a transactional IMetadataSession for the given IMetadataSessionFactory. 
     * <p>
     * If an IMetadataSession is already bound to the thread for this factory, it is returned.
     * Otherwise a new IMetadataSession is created; if transaction synchronization is active,
     * it is wrapped in a MetadataSessionHolder, registered with the transaction and bound to the thread.
     * @param pMetadataSessionFactory instance to create IMetadataSession instances from
     * 
     * @return the bound or newly created IMetadataSession
     */
    public static IMetadataSession doGetMetadataSession(IMetadataSessionFactory pMetadataSessionFactory)
        throws SchedulerException
    {
        // The factory is the key for the thread-bound resource, so a null factory could never be
        // looked up or bound.
        Assert.notNull(pMetadataSessionFactory, "No MetadataSessionFactory specified");
        
        // Check for Spring-managed IMetadataSession.
        MetadataSessionHolder pSessionHolder = (MetadataSessionHolder)TransactionSynchronizationManager.getResource(pMetadataSessionFactory);
        // A holder bound for this factory means a transaction already owns a session, so the same
        // instance is reused and no second one is created.
        if (pSessionHolder != null)
        {
            return pSessionHolder.getSession();
        }
        
        mLogger.finer("Opening new ESS MetadataSession from MetadataService");
        // A fresh session is created on every call that finds nothing bound; outside a transaction
        // the caller owns it and must release it.
        IMetadataSession session = pMetadataSessionFactory.createMetadataSession();
        
        // Register MetadataSessionHolder if Spring-managed synchronization is active.
        if (TransactionSynchronizationManager.isSynchronizationActive())
        {
            // Under active synchronization the new session is tied to the transaction, which then
            // commits or releases it instead of the caller.
            mLogger.finer("Registering transaction synchronization for new ESS MetadataSession");
            // Use same IMetadataSession for further Spring transactional IMetadataSession lookups within the transaction.
            MetadataSessionHolder sessionHolder = new MetadataSessionHolder(session);
            // The holder is marked as taking part in the transaction until afterCompletion clears
            // the flag.
            sessionHolder.setSynchronizedWithTransaction(true);
            // Registration comes before binding so that the synchronization is already in place to
            // unbind the holder when the transaction completes.
            TransactionSynchronizationManager.registerSynchronization(
                    new SpringManagedMetadataSessionSynchronization(pMetadataSessionFactory, sessionHolder));
            // Binding under the factory key makes later lookups in this transaction on this thread
            // return the same session.
            TransactionSynchronizationManager.bindResource(pMetadataSessionFactory, sessionHolder);
        }
        
        // Without synchronization the session is returned unbound, so
        // isMetadataSessionTransactional reports false and releaseMetadataSession closes it.
        return session;
    }
    
    /**
     * Close the given IMetadataSession if it isn't bound to the thread.
     * Doesn't close the IMetadataSession if it is a Spring transactional IMetadataSession.
     * 
     * @param session IMetadataSession to close if not a Spring thread-bound transaction session.
     * @param pMetadataSessionFactory IMetadataSessionFactory that the IMetadataSession was created with 
     *        (may be {@code null})
     */
    public static void releaseMetadataSession(
            IMetadataSession session, IMetadataSessionFactory pMetadataSessionFactory)
    {
        // A null session is ignored, so callers can release in a finally block even if acquisition
        // failed.
        if (session == null)
        {
            return;
        }
        // A session owned by the transaction is left open here; the synchronization commits or
        // releases it when the transaction completes.
        if (!isMetadataSessionTransactional(session, pMetadataSessionFactory))
        {
            doRelease(session);
        }
    }
    
    /**
     * Convert the given MetadataService exception to an appropriate exception from the
     * {@code org.springframework.dao} hierarchy. Return null if no conversion is possible.
     * 
     * @param pException  raw MetadataService exception that occurred
     * 
     * @return the corresponding DataAccessException instance, or null if the exception could not be translated
     * 
     */
    public static DataAccessException convertMetadataServiceExceptionIfPossible(SchedulerException pException)
    {
        // The order of the checks decides the mapping when an exception matches more than one
        // type, since the first match wins.
        if (pException instanceof MetadataServiceException)
        {
            return new DataAccessResourceFailureException(pException.getMessage(), pException);
        }
        if (pException instanceof AlreadyExistsException)
        {
            // Both AlreadyExistsException and ValidationException map to
            // DataIntegrityViolationException.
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
        // Null means no mapping exists; the synchronization then wraps the exception in a plain
        // RuntimeException.
        return null;
    }

    /**
     * Return whether the given MetadataService IMetadataSession is transactional, that is,
     * bound to the current thread by Spring's transaction facilities.
     * 
     * @param pSession IMetadataSession to check
     * @param pMetadataSessionFactory IMetadataSessionFactory that the IMetadataSession was created with 
     *        (may be {@code null})
     * 
     * @return whether the given IMetadataSession is transactional
     */
    public static boolean isMetadataSessionTransactional(IMetadataSession pSession, IMetadataSessionFactory pMetadataSessionFactory)
    {
        // With no factory there is no key to look up a binding, so the session is treated as not
        // transactional.
        if (pMetadataSessionFactory == null)
        {
            return false;
        }
        
        MetadataSessionHolder sessionHolder = (MetadataSessionHolder)TransactionSynchronizationManager.getResource(pMetadataSessionFactory);
        
        // Identity comparison: only the exact session instance held for this factory counts, not
        // another session from the same factory.
        return (sessionHolder != null && sessionHolder.getSession() == pSession);
    }
    
    /**
     * Transaction synchronization taking care of commit and release calls
     * on the IMetadataSession bound to a Spring-managed transaction.
     * <p>
     * Commits the session after the transaction commits, releases it when the
     * transaction does not complete with a commit, and handles binding and
     * unbinding of the MetadataSessionHolder on suspend, resume and completion.
     * 
     */
    private static class SpringManagedMetadataSessionSynchronization extends TransactionSynchronizationAdapter
    {
        private MetadataSessionHolder mMetadataSessionHolder;

        private IMetadataSessionFactory mMetadataSessionFactory;

        /**
         * Becomes false once beforeCompletion has unbound the holder, so suspend and resume do not
         * unbind or rebind it after that.
         */
        private boolean mHolderActive = true;

        public SpringManagedMetadataSessionSynchronization(IMetadataSessionFactory pMetadataSessionFactory,
                MetadataSessionHolder pMetadataSessionHolder)
        {
            Assert.notNull(pMetadataSessionFactory, "MetadataSessionFactory must not be null");
            Assert.notNull(pMetadataSessionHolder, "MetadataSessionHolder must not be null");
            mMetadataSessionFactory = pMetadataSessionFactory;
            mMetadataSessionHolder = pMetadataSessionHolder;
        }

        private RuntimeException convertCompletionException(SchedulerException ex)
        {
            DataAccessException dae = convertMetadataServiceExceptionIfPossible(ex);
            // Completion callbacks cannot throw checked exceptions, so an exception with no DAO
            // mapping is wrapped in an unchecked RuntimeException.
            return (dae != null ? dae : new RuntimeException(ex));
        }

        @Override
        public void afterCommit()
        {
            try
            {
                // The session is committed only after the Spring transaction commits; a failure
                // surfaces as a runtime exception after the outer commit has already happened.
                mMetadataSessionHolder.getSession().commit();
            }
            catch (SchedulerException ex)
            {
                throw convertCompletionException(ex);
            }
        }

        @Override
        public void afterCompletion(int pStatus)
        {
            // The holder stops taking part in the transaction whatever the outcome.
            mMetadataSessionHolder.setSynchronizedWithTransaction(false);
            // A session is released only when the status is not committed; after a commit it is
            // committed but not released here.
            if (pStatus != STATUS_COMMITTED)
            {
                try
                {
                    mMetadataSessionHolder.getSession().release();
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
            // The holder is unbound before completion so that code running in completion callbacks
            // no longer finds this session.
            TransactionSynchronizationManager.unbindResource(mMetadataSessionFactory);
            mHolderActive = false;
        }

        @Override
        public void resume()
        {
            if (mHolderActive)
            {
                // On resume the holder is bound again only while the transaction is still active.
                TransactionSynchronizationManager.bindResource(mMetadataSessionFactory, mMetadataSessionHolder);
            }
        }

        @Override
        public void suspend()
        {
            if (mHolderActive)
            {
                // On suspend the holder is unbound so that an inner transaction gets its own
                // session instead of this one.
                TransactionSynchronizationManager.unbindResource(mMetadataSessionFactory);
            }
        }
    }

    /**
     * Convenience Method. Calls IMetadataSession.release() unless a null argument is passed.
     * Exceptions thrown by the release are logged and not propagated.
     * 
     * @param pSession IMetadataSession to release if not null.
     *  
     */
    private static void doRelease(IMetadataSession pSession)
    {
        // A null session is skipped without logging.
        if (pSession != null)
        {
            mLogger.finer("Closing ESS MetadataSession");
            try
            {
                
                // Release failures are logged and dropped so that cleanup never fails the caller.
                pSession.release();
            } catch (SchedulerException ex) {

	            // The expected failure type is logged at FINE level with its cause attached.
	            mLogger.log(OdiLevels.FINE, "Could not close ESS MetadataSession", ex);
            }
            catch (Throwable ex) {
	            // Any other Throwable, Errors included, is logged and dropped as well.
	            mLogger.log(OdiLevels.FINE, "Unexpected exception on closing ESS MetadataSession", ex);
            }
        }
    }
}
