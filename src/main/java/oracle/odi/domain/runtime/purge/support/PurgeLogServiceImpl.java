/*
 * Deletes load plan instances, their runs and standalone sessions from the runtime log, and
 * reports each deleted entity to a caller-supplied callback. Every public method wraps its work in
 * a TransactionTemplate built from the instance's transaction manager and calls purgeCompleted on
 * the callback once execute has returned. The criteria-based methods fetch matching entities in
 * batches of windowingSize, purge each one, ask the callback whether to cancel, flush, and query
 * again until nothing matches. Session purges recurse through child sessions through the private
 * purgeStandaloneSession, which reports completion only when asked to.
 */
package oracle.odi.domain.runtime.purge.support;

import java.util.Collection;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.finder.IOdiLoadPlanInstanceFinder;
import oracle.odi.domain.runtime.lpi.finder.IOdiLoadPlanInstanceRunFinder;
import oracle.odi.domain.runtime.lpi.finder.OdiLoadPlanInstanceRunCriteria;
import oracle.odi.domain.runtime.purge.IPurgeLogService;
import oracle.odi.domain.runtime.purge.IPurgeLogServiceReportCallback;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFinder;
import oracle.odi.domain.runtime.session.finder.OdiSessionCriteria;

import org.springframework.util.Assert;

public class PurgeLogServiceImpl implements IPurgeLogService {
    // Batch size used to limit the number of entities hydrated in memory in each iteration
    private int windowingSize = 10;

    /**
     * Page size passed to findByCriteria in both batch loops; the setter does no range check on
     * the new value.
     */
    public int getWindowingSize() {
        return windowingSize;
    }

    public void setWindowingSize(int pWindowingSize) {
        this.windowingSize = pWindowingSize;
    }

    public PurgeLogServiceImpl(OdiInstance pOdiInstance) {
        // Spring's Assert rejects a null instance with an IllegalArgumentException, so every later
        // call can use mOdiInstance without a null check.
        Assert.notNull(pOdiInstance, "pOdiInstance must not be null");
        mOdiInstance = pOdiInstance;
    }

    /**
     * Purge the OdiLoadPlanInstance
     * <br>
     * Purge it by calling the purgeLoadPlanInstanceRun over its Runs
     * 
     * @param pLoadPlanInstanceId
     * @param pRemoveSessions
     */
    @Override
    public void purgeLoadPlanInstance(final Number pLoadPlanInstanceId, final boolean pRemoveSessions, final IPurgeLogServiceReportCallback pPurgeLogServiceReportCallBack) {
        // The instance lookup, the purge of every run and the instance removal all run inside this
        // single transactional callback.
        TransactionTemplate txn = new TransactionTemplate(mOdiInstance.getTransactionManager());
        txn.execute(new ITransactionCallback() {
            @Override
            public Object doInTransaction(ITransactionStatus pStatus) {
                IOdiLoadPlanInstanceFinder loadPlanInstanceFinder = (IOdiLoadPlanInstanceFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiLoadPlanInstance.class);

                OdiLoadPlanInstance lpInstance = (OdiLoadPlanInstance) loadPlanInstanceFinder.findById(pLoadPlanInstanceId);

                // An unknown id is skipped silently, and purgeCompleted below is still called.
                if (lpInstance != null) {
                    // Each run goes through the private purge, which also removes the run's linked
                    // sessions when pRemoveSessions is true.
                    for (OdiLoadPlanInstanceRun lpiRun : lpInstance.getRuns()) {
                        purgeLoadPlanInstanceRun(lpiRun, pRemoveSessions, pPurgeLogServiceReportCallBack);
                    }

                    // The instance is reported after all its runs, so in the callback's record the
                    // runs come before their instance.
                    pPurgeLogServiceReportCallBack.itemPurged(lpInstance);

                    mOdiInstance.getTransactionalEntityManager().remove(lpInstance);
                }

                return null;
            }
        });
        // Reached only after execute has returned, so the callback sees completion even when
        // nothing was found.
        pPurgeLogServiceReportCallBack.purgeCompleted();
    }

    /**
     * Purge the OdiLoadPlanInstanceRun
     * 
     */
    @Override
    public void purgeLoadPlanInstanceRun(final OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId pLoadPlanInstanceRunId, final boolean pRemoveSessions, final IPurgeLogServiceReportCallback pPurgeLogServiceReportCallBack) {
        TransactionTemplate txn = new TransactionTemplate(mOdiInstance.getTransactionManager());
        txn.execute(new ITransactionCallback() {
            @Override
            public Object doInTransaction(ITransactionStatus pStatus) {
                // A missing run yields null here, and the private purge returns on null without
                // reporting anything.
                OdiLoadPlanInstanceRun pOdiLoadPlanInstanceRun = (OdiLoadPlanInstanceRun) mOdiInstance.getTransactionalEntityManager().findById(OdiLoadPlanInstanceRun.class,
                        pLoadPlanInstanceRunId);

                purgeLoadPlanInstanceRun(pOdiLoadPlanInstanceRun, pRemoveSessions, pPurgeLogServiceReportCallBack);
                return null;
            }
        });

        pPurgeLogServiceReportCallBack.purgeCompleted();

    }

    /**
     * Shared by the id-based, instance-based and criteria-based purges, all of which call it
     * inside their own transaction.
     */
    private void purgeLoadPlanInstanceRun(OdiLoadPlanInstanceRun pOdiLoadPlanInstanceRun, boolean pRemoveSessions, IPurgeLogServiceReportCallback purgeLogServiceReport) {
        if (pOdiLoadPlanInstanceRun == null) {
            return;

        }

        // When this run is its instance's only run, the instance would be left with no runs, so
        // the instance is reported and removed here as well, ahead of the run itself.
        if (pOdiLoadPlanInstanceRun.getLoadPlanInstance().getRuns().size() == 1) {
            OdiLoadPlanInstance loadPlanInstanceToBeDeleted = pOdiLoadPlanInstanceRun.getLoadPlanInstance();

            purgeLogServiceReport.itemPurged(loadPlanInstanceToBeDeleted);

            this.mOdiInstance.getTransactionalEntityManager().remove(loadPlanInstanceToBeDeleted);
        }

        // The run is reported just before its removal is requested; the caller's transaction
        // decides when that removal reaches the database.
        purgeLogServiceReport.itemPurged(pOdiLoadPlanInstanceRun);

        mOdiInstance.getTransactionalEntityManager().remove(pOdiLoadPlanInstanceRun);

        // The run id is read after the run's removal. Each linked session is then purged with its
        // children, through purgeStandaloneSession and its own transaction template.
        if (pRemoveSessions) {
            purgeStandaloneSessionsFromLoadPlanRun((OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId) pOdiLoadPlanInstanceRun.getInternalId(), purgeLogServiceReport);
        }

    }

    /**
     * Purges the list of OdiLoadPlanInstanceRun given by OdiLoadPlanInstanceRunCriteria.
     * If the removeSessions flag is set to true, then the standalone sessions generated by this
     * Load Plan Instance Runs will also be deleted.
     * If the flag is set to false, then the corresponding sessions will not be deleted
     * 
     * 
     * @param pLoadPlanInstanceRunCriteria criteria to fetch the OdiLoadPlanInstanceRun to delete
     * @param pRemoveSessions indicate that the sessions created from this LoadPlanInstanceRun should be deleted
     */
    @Override
    public void purgeLoadPlanInstanceRuns(final OdiLoadPlanInstanceRunCriteria pLoadPlanInstanceRunCriteria, final boolean pRemoveSessions, final IPurgeLogServiceReportCallback pPurgeLogServiceReportCallBack) {

        TransactionTemplate txn = new TransactionTemplate(mOdiInstance.getTransactionManager());
        txn.execute(new ITransactionCallback() {
            @Override
            public Object doInTransaction(ITransactionStatus pStatus) {
                // The finder comes from the transactional entity manager so that its queries see
                // the removals made earlier in this same transaction.
                IOdiLoadPlanInstanceRunFinder instanceRunFinder = (IOdiLoadPlanInstanceRunFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiLoadPlanInstanceRun.class);

                Collection<OdiLoadPlanInstanceRun> loadPlanInstanceRunList;
                OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId anchorObjectId = null;

                // Only the first windowingSize matches are loaded at a time; for example, 25
                // matching runs with the default of 10 are handled as batches of 10, 10 and 5,
                // then a fourth query finds none and the loop ends.
                loadPlanInstanceRunList = instanceRunFinder.findByCriteria(pLoadPlanInstanceRunCriteria, windowingSize);

                // The loop has no paging offset and stops only when a query returns nothing, so it
                // relies on each purged run no longer matching the criteria.
                while (loadPlanInstanceRunList.size() > 0) {

                    for (OdiLoadPlanInstanceRun odiLoadPlanInstanceRun : loadPlanInstanceRunList) {

                        anchorObjectId = (OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId) odiLoadPlanInstanceRun.getInternalId();

                        purgeLoadPlanInstanceRun(odiLoadPlanInstanceRun, pRemoveSessions, pPurgeLogServiceReportCallBack);

                    }

                    // Cancellation is checked only between batches, so a batch that has started
                    // always finishes; on cancel, purgeCompleted is called here and then again
                    // after execute returns.
                    if (pPurgeLogServiceReportCallBack.isCancellationAsked()) {
                        pPurgeLogServiceReportCallBack.purgeCompleted();
                        return null;
                    }
                    // Flushes the buffers (internal Database manipulation flush)
                    mOdiInstance.getTransactionalEntityManager().flush();

                    // requery
                    loadPlanInstanceRunList = instanceRunFinder.findByCriteria(pLoadPlanInstanceRunCriteria, windowingSize);
                }

                return null;
            }
        });
        pPurgeLogServiceReportCallBack.purgeCompleted();

    }

    @Override
    public void purgeStandaloneSession(final Number pSessionId, final IPurgeLogServiceReportCallback pPurgeLogServiceReportCallBack) {
        // The public entry point is the only caller that passes true, so completion is signalled
        // once per external request.
        purgeStandaloneSession(pSessionId, pPurgeLogServiceReportCallBack, true);
    }

    private void purgeStandaloneSession(final Number pSessionId, final IPurgeLogServiceReportCallback pPurgeLogServiceReportCallBack, final boolean pSignalCompletion) {
        // A new template is built on every call, including the recursive calls made for child
        // sessions and from the batch loops.
        TransactionTemplate txn = new TransactionTemplate(mOdiInstance.getTransactionManager());
        txn.execute(new ITransactionCallback() {
            @Override
            public Object doInTransaction(ITransactionStatus pStatus) {
                IOdiSessionFinder sessionFinder = (IOdiSessionFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiSession.class);

                // A session id with no match is ignored, so purging an id that was already removed
                // does nothing.
                OdiSession session = sessionFinder.findBySessionId(pSessionId);

                if (session != null) {
                    // Children are purged depth first before their parent is removed, so in the
                    // report each descendant appears before the session it belongs to.
                    Collection<OdiSession> foundChildSessions = sessionFinder.findChildSessions(session);

                    for (OdiSession childSession : foundChildSessions) {
                        purgeStandaloneSession(childSession.getSessionId(), pPurgeLogServiceReportCallBack, false);
                    }

                    // Nested calls do not signal purgeCompleted; only the outermost public call
                    // does.
                    pPurgeLogServiceReportCallBack.itemPurged(session);

                    mOdiInstance.getTransactionalEntityManager().remove(session);

                }

                return null;
            }
        });
        if (pSignalCompletion) {
            pPurgeLogServiceReportCallBack.purgeCompleted();
        }
    }

    /**
     * No transaction template is opened here; it uses the entity manager of the transaction
     * already running in purgeLoadPlanInstanceRun.
     */
    private void purgeStandaloneSessionsFromLoadPlanRun(OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId pLoadPlanInstanceRunId, IPurgeLogServiceReportCallback purgeLogServiceReport) {

        IOdiSessionFinder sessionFinder = (IOdiSessionFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiSession.class);
        // Looks up every session linked to the given run id, and each one is purged together with
        // its children.
        Collection<OdiSession> foundSessions = sessionFinder.sessionsByLoadPlanInstanceRun(pLoadPlanInstanceRunId);

        for (OdiSession session : foundSessions) {
            // Passing false keeps a run purge from sending completion once per session; the outer
            // public method signals it once.
            purgeStandaloneSession(session.getSessionId(), purgeLogServiceReport, false);
        }

    }

    @Override
    public void purgeStandaloneSessions(final OdiSessionCriteria pSessionCriteria, final IPurgeLogServiceReportCallback pPurgeLogServiceReportCallBack) {
        // Follows the same batch, cancel, flush and requery cycle as purgeLoadPlanInstanceRuns,
        // applied to sessions.
        TransactionTemplate txn = new TransactionTemplate(mOdiInstance.getTransactionManager());
        txn.execute(new ITransactionCallback() {
            @Override
            public Object doInTransaction(ITransactionStatus pStatus) {
                IOdiSessionFinder sessionFinder = (IOdiSessionFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiSession.class);

                Collection<OdiSession> sessionList;
                Number anchorObjectId = null;

                // With the default size of 10, this loads up to ten matching sessions per query;
                // child sessions found during the recursion are not counted against that limit.
                sessionList = sessionFinder.findByCriteria(pSessionCriteria, windowingSize);

                while (sessionList.size() > 0) {
                    for (OdiSession odiSession : sessionList) {
                        // Every session in the batch is purged with its descendants; if a child
                        // also matches the criteria and is removed in this batch, the later lookup
                        // by its id finds nothing and skips it.
                        purgeStandaloneSession(odiSession.getSessionId(), pPurgeLogServiceReportCallBack, false);
                    }

                    // As with runs, cancelling is possible only after a whole batch and leads to a
                    // second purgeCompleted after execute returns.
                    if (pPurgeLogServiceReportCallBack.isCancellationAsked()) {
                        pPurgeLogServiceReportCallBack.purgeCompleted();
                        return null;
                    }

                    // Flushes the buffers (internal Database manipulation flush)
                    mOdiInstance.getTransactionalEntityManager().flush();

                    // requery
                    sessionList = sessionFinder.findByCriteria(pSessionCriteria, windowingSize);

                }

                return null;
            }
        });

        // Called once execute has returned on the normal path, which also covers a criteria that
        // matched no sessions at all.
        pPurgeLogServiceReportCallBack.purgeCompleted();

    }

    // region Attributes/Properties
    private OdiInstance mOdiInstance;

    // endregion
}
