package oracle.odi.testframework;

import java.util.Collection;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.ConcurrencyFailureException;
import oracle.odi.core.security.Authentication;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.support.AbstractOdiEntity;

import org.springframework.dao.OptimisticLockingFailureException;

/**
 * This class provides method to verify whether optimistic locking behavior is actually taking place. 
 */
public final class OptimisticLockingSupport
{
    //
    // Private Constructors
    //
    private OptimisticLockingSupport()
    {
        // Ignored
    }


    /**
     * This method creates:
     * <ul>
     * <li>A first thread responsible for:
     * <ul>
     *  <li>Retrieving the entity (using a first session);</li>
     *  <li>Apply modifications for the entity (using method modifyEntity(pEntity));</li>
     * </ul>
     * </li>
     * <li>A second thread responsible for:
     * <ul>
     *  <li>Retrieving the entity (using a second session);</li>
     *  <li>Apply modifications for the entity (using method modifyEntity(pEntity));</li>
     * </ul> 
     * </li>
     * </ul>  
     * ThreadOne ends with a commit.
     * ThreadTwo tries to commit and throw an OptimisticLockingFailureException.     
     * 
     * @param pOdiInstance The factory for managers
     * @param pObjectModifierForLocking Class that create the entity to test, and implements the modification to apply. Note that the entity by the method modifyEntity shall be the same as those returned by findEntity method.      
     */
    public static void assertOptimisticLock(OdiInstance pOdiInstance, ObjectModifierForLocking pObjectModifierForLocking)
    {
        doTestOptimisticLocking(pOdiInstance, pObjectModifierForLocking, true);
    }

    /**
     * This method executes the following process, for all three runs the object used are the same, only the result of the method modifyEntity is modified.
     * 
     * <ul>
     * <li>Creates and persists a new Entity;</li>
     * <li>Apply modifications for the entity (using method modifyEntity(pEntity));</li>
     * <li>Persist the entity;</li>
     * <li>Again apply modifications for the entity (using method modifyEntity(pEntity));</li>
     * <li>Persist the entity;</li>
     * <li>And again apply modifications for the entity (using method modifyEntity(pEntity));</li>
     * <li>Try to modify the entity. A OptimisticLockingFailure is expected here</li>
     * </ul>  
     * 
     * @param pOdiInstance The factory for managers
     * @param pObjectModifierForLocking Class that create the entity to test, and implements the modification to apply. Note that the entity by the method modifyEntity shall be the same as those returned by findEntity method.      
     */
    public static void assertOptimisticLockUsingMerge(OdiInstance pOdiInstance, ObjectModifierForLocking pObjectModifierForLocking)
    {
        doTestOptimisticLockingUsingMerge(pOdiInstance, pObjectModifierForLocking);
    }


    /**
     * This method creates:
     * <ul>
     * <li>A first thread responsible for:
     * <ul>
     *  <li>Retrieving the entity (using a first session);</li>
     *  <li>Apply modifications for the entity (using method modifyEntity(pEntity));</li>
     * </ul>
     * </li>
     * <li>A second thread responsible for:
     * <ul>
     *  <li>Retrieving the entity (using a second session);</li>
     *  <li>Apply modifications for the entity (using method modifyEntity(pEntity));</li>
     * </ul> 
     * </li>
     * </ul>  
     * ThreadOne ends with a commit.
     * ThreadTwo tries to commit and doesn't throw any exception.     
     * 
     * @param pOdiInstance The factory for managers
     * @param pObjectModifierForLocking Class that create the entity to test, and implements the modification to apply. Note that the entity by the method modifyEntity shall be the same as those returned by findEntity method.      
     */
    public static void assertNotOptimisticLock(OdiInstance pOdiInstance, ObjectModifierForLocking pObjectModifierForLocking)
    {
        doTestOptimisticLocking(pOdiInstance, pObjectModifierForLocking, false);
    }

    private static void doTestOptimisticLocking(final OdiInstance pOdiInstance, final ObjectModifierForLocking pObjectModifierForLocking, boolean pOptimisticLockShouldBeRaised)
    {
        // The authentication is captured here because the second thread may have none of its own
        // and must act as the same user.
        final TransactionTemplate template = new TransactionTemplate(pOdiInstance.getTransactionManager());
        final Authentication authentication = pOdiInstance.getSecurityManager().getCurrentAuthentication();

        // Cleanup previous objects
        template.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus pStatus)
            {
                Collection<IOdiEntity> entities = pObjectModifierForLocking.computeOdiEntitiesToDelete(pOdiInstance.getTransactionalEntityManager());
                for (IOdiEntity iOdiEntity : entities)
                {
                    if (iOdiEntity!=null)
                        pOdiInstance.getTransactionalEntityManager().remove(iOdiEntity);
                }
                return null;
            }});

        template.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus pStatus)
            {
                final AbstractOdiEntity obj = pObjectModifierForLocking.createObject(pOdiInstance, pOdiInstance.getTransactionalEntityManager());
                // A newly created entity must start at internal version 1. The later checks count
                // bumps from that value.
                Assert.assertEquals(1, obj.getInternalVersion());
                pOdiInstance.getTransactionalEntityManager().persist(obj);
                return null;
            }});


        // waitForRead lets the second thread modify only after this thread has read the entity.
        // waitForCommit tells this thread that the other one has committed, so this thread always
        // commits second with a stale version.
        final Semaphore waitForRead = new Semaphore(0);
        final Semaphore waitForCommit = new Semaphore(0);

        final ModifyObjectRunnable modifyObject = new ModifyObjectRunnable(pOdiInstance,authentication,pObjectModifierForLocking,waitForRead,waitForCommit);

        Thread t = new Thread(modifyObject, "TestOptimisticLockingSupport");
        t.start();

        try
        {
            template.execute(new ITransactionCallback(){
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    try
                    {
                        final AbstractOdiEntity obj = pObjectModifierForLocking.findEntity(pOdiInstance.getTransactionalEntityManager());
                        Assert.assertEquals(1, obj.getInternalVersion());

                        pObjectModifierForLocking.modifyEntity(pOdiInstance, pOdiInstance.getTransactionalEntityManager(), obj);
                        Assert.assertEquals(1, obj.getInternalVersion());

                        waitForRead.release();
                        boolean otherThreadFinished = false;
                        // The loop polls once per second so that a failure in the second thread,
                        // which never releases waitForCommit, ends the wait instead of blocking
                        // forever.
                        while (!otherThreadFinished && modifyObject.getThrowable() == null)
                        {
                            otherThreadFinished = waitForCommit.tryAcquire(1, TimeUnit.SECONDS);
                        }
                        if (!otherThreadFinished)
                            throw new RuntimeException("Exception from second thread", modifyObject.getThrowable());
                        // The commit happens when this callback returns. That is where the locking
                        // exception is expected, after the other thread has already committed.
                        return obj;
                    }
                    catch (InterruptedException e)
                    {
                        throw new RuntimeException(e);
                    }
                }});

            if (pOptimisticLockShouldBeRaised)
            {
                Assert.fail("Should have failed with OptimisticLockingFailure");
            }
        }
        catch(Exception e)
        {
            // The lock conflict may arrive as either exception type. Any other exception is
            // wrapped and rethrown, and so is the AssertionFailedError from fail() above when it
            // comes from this thread's template.
            if (e instanceof OptimisticLockingFailureException || e instanceof ConcurrencyFailureException)
            {
                if (!pOptimisticLockShouldBeRaised)
                {
                    Assert.fail("Should not have raised an OptimisticLockingFailure" + e);
                }
            }
            else
                throw new RuntimeException(e);
        }
    }

    private static void doTestOptimisticLockingUsingMerge(final OdiInstance pOdiInstance, final ObjectModifierForLocking pObjectModifierForLocking)
    {
        final TransactionTemplate template = new TransactionTemplate(pOdiInstance.getTransactionManager());

        // Cleanup previous objects
        template.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus pStatus)
            {
                Collection<IOdiEntity> entities = pObjectModifierForLocking.computeOdiEntitiesToDelete(pOdiInstance.getTransactionalEntityManager());
                for (IOdiEntity iOdiEntity : entities)
                {
                    if (iOdiEntity!=null)
                        pOdiInstance.getTransactionalEntityManager().remove(iOdiEntity);
                }
                return null;
            }});

        final AbstractOdiEntity obj = (AbstractOdiEntity) template.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus pStatus)
            {
                final AbstractOdiEntity obj = pObjectModifierForLocking.createObject(pOdiInstance, pOdiInstance.getTransactionalEntityManager());
                Assert.assertEquals(1, obj.getInternalVersion());
                pOdiInstance.getTransactionalEntityManager().persist(obj);
                return obj;
            }});

        // The entity is modified while detached. Each merge commits one change, and its returned
        // copy carries the new version.
        pObjectModifierForLocking.modifyEntity(pOdiInstance, pOdiInstance.getTransactionalEntityManager(), obj);

        final AbstractOdiEntity obj2 = (AbstractOdiEntity) template.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus pStatus)
            {
                return (AbstractOdiEntity) pOdiInstance.getTransactionalEntityManager().merge(obj);
            }});
        pObjectModifierForLocking.modifyEntity(pOdiInstance, pOdiInstance.getTransactionalEntityManager(), obj2);

        final AbstractOdiEntity obj3 = (AbstractOdiEntity) template.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus pStatus)
            {
                return (AbstractOdiEntity) pOdiInstance.getTransactionalEntityManager().merge(obj2);
            }});
        // obj2 still holds the version from before the previous merge, so merging it again must
        // fail with a ConcurrencyFailureException. An OptimisticLockingFailureException is not
        // caught here.
        pObjectModifierForLocking.modifyEntity(pOdiInstance, pOdiInstance.getTransactionalEntityManager(), obj2);

        try
        {
            final AbstractOdiEntity obj4 = (AbstractOdiEntity) template.execute(new ITransactionCallback(){
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    return (AbstractOdiEntity) pOdiInstance.getTransactionalEntityManager().merge(obj2);
                }});
            Assert.fail("Should have failed with OptimisticLockingFailure");
        }
        catch(ConcurrencyFailureException e)
        {
            // ignored
        }
    }


    /**
     * Checks that the version stays at 1 inside the transaction and is 2 only after the commit,
     * both on the returned object and on a fresh read.
     */
    public static void doTestVersionFieldupdate(final OdiInstance pOdiInstance, final ObjectModifierForLocking pObjectModifierForLocking)
    {
        final TransactionTemplate txTemplate = new TransactionTemplate(pOdiInstance.getTransactionManager());

        // Cleanup previous objects
        txTemplate.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus pStatus)
            {
                Collection<IOdiEntity> entities = pObjectModifierForLocking.computeOdiEntitiesToDelete(pOdiInstance.getTransactionalEntityManager());
                for (IOdiEntity iOdiEntity : entities)
                {
                    if (iOdiEntity!=null)
                        pOdiInstance.getTransactionalEntityManager().remove(iOdiEntity);
                }
                return null;
            }});

        txTemplate.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus txStatus)
            {
                AbstractOdiEntity obj = pObjectModifierForLocking.createObject(pOdiInstance, pOdiInstance.getTransactionalEntityManager());
                Assert.assertEquals(1, obj.getInternalVersion());
                pOdiInstance.getTransactionalEntityManager().persist(obj);
                return null;
            }});

        final AbstractOdiEntity entity = (AbstractOdiEntity) txTemplate.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus txStatus)
            {
                AbstractOdiEntity obj = pObjectModifierForLocking.findEntity(pOdiInstance.getTransactionalEntityManager());
                Assert.assertEquals(1, obj.getInternalVersion());

                // modify entity
                pObjectModifierForLocking.modifyEntity(pOdiInstance, pOdiInstance.getTransactionalEntityManager(), obj);
                Assert.assertEquals(1, obj.getInternalVersion());

                return obj;
            }});

        Assert.assertEquals(2, entity.getInternalVersion());

        txTemplate.execute(new ITransactionCallback(){
            public Object doInTransaction(ITransactionStatus txStatus)
            {
                AbstractOdiEntity obj = pObjectModifierForLocking.findEntity(pOdiInstance.getTransactionalEntityManager());
                Assert.assertEquals(2, obj.getInternalVersion());
                return null;
            }});
    }

    public static class ModifyObjectRunnable implements Runnable
    {
        OdiInstance mOdiInstance;
        private Authentication mAuthentication;
        ObjectModifierForLocking mObjectModifierForLocking;
        private Semaphore mWaitForCommit;
        Semaphore mWaitForRead;

        private Throwable mThrowable;
        public ModifyObjectRunnable(OdiInstance pOdiInstance, Authentication pAuthentication, ObjectModifierForLocking pObjectModifierForLocking, Semaphore pWaitForRead, Semaphore pWaitForCommit)
        {
            mOdiInstance = pOdiInstance;
            mAuthentication = pAuthentication;
            mObjectModifierForLocking = pObjectModifierForLocking;
            mWaitForCommit = pWaitForCommit;
            mWaitForRead = pWaitForRead;
        }

        public void run()
        {
            final TransactionTemplate template = new TransactionTemplate(mOdiInstance.getTransactionManager());

            Authentication currentAuthentication = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            // A thread inherits no authentication, so the captured one is set only when none is
            // present. It is cleared in finally only in that same case.
            if (currentAuthentication == null)
                mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(mAuthentication);
            try
            {
                template.execute(new ITransactionCallback(){
                    public Object doInTransaction(ITransactionStatus pStatus)
                    {
                        try
                        {
                            final AbstractOdiEntity obj = mObjectModifierForLocking.findEntity(mOdiInstance.getTransactionalEntityManager());
                            Assert.assertEquals(1, obj.getInternalVersion());

                            // Wait before changing anything and saving the change
                            mWaitForRead.acquire();

                            mObjectModifierForLocking.modifyEntity(mOdiInstance, mOdiInstance.getTransactionalEntityManager(), obj);
                            Assert.assertEquals(1, obj.getInternalVersion());

                            return obj;
                        }
                        catch (InterruptedException e)
                        {
                            throw new RuntimeException(e);
                        }
                    }});
                // Released only after a successful commit. On failure mThrowable is set instead,
                // which ends the main thread's polling loop.
                mWaitForCommit.release();
            }
            catch (Throwable e)
            {
                mThrowable = e;
            }
            finally
            {
                if (currentAuthentication == null)
                    mOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
            }
        }

        /**
         * mThrowable is not volatile and is read by the polling thread. Visibility relies on the
         * one-second polling loop seeing the value eventually.
         */
        protected Throwable getThrowable()
        {
            return mThrowable;
        }
    }

}
