/*
 * Records which repository tables a transaction changed, stamps their change dates in the
 * repository when that transaction commits, and runs a polling daemon thread that reads those
 * dates back and turns them into change events for registered listeners. On the write side,
 * objectInsertedUpdated adds table names to a per-transaction handle, and a doCommit (from
 * PreCommitListener or the connection proxy) notifies commit listeners, runs writeUpdates, may
 * invalidate the shared caches, then clears the handle. On the read side, each subscriber keeps
 * its own JDBC connection and last poll date. Every five seconds the monitor thread queries the
 * change-date tables, builds OdiDataChangeEvents and calls the listener. Subscriber maps and
 * monitorThread are guarded by the class lock; commitListeners are guarded by the
 * PreCommitListener.class lock.
 */
package oracle.odi.core.persistence;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.tools.core.SnpsTools;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CacheStoreMode;
import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.persistence.OdiDataChangeEvent.RepositoryType;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManagerFactory;
import oracle.odi.core.persistence.support.OdiEntityManagerHolder;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.DatabasePlatformHelper;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.Repository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.project.IReusableMapping;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.identitymaps.CacheId;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/** Internal. Tracks the tables changed by persisted entities and, on commit, writes their change dates to the
 *  SNP_LOC_REP / SNP_LOC_REPW and SNP_ENT_ID / SNP_ID tables. Also decides whether the shared cache of
 *  JpaTopLinkOdiEntityManagerFactory must be invalidated. <br>
 *  Classes that listen to changes add a listener via calling addMasterChangeListener or addDevelopmentChangeListener.
 *  A monitor thread polls these tables and notifies the listeners of the changes. <br>
 */
public class OdiChangeNotificationManager {

    /**
     * Global switch read by checkForUpdatesToCachedTables and the session-broker doCommit; when
     * true they leave the shared caches alone even if a cached table changed.
     * checkChangesForCacheInvalidation does not read it.
     */
    private static boolean skipCacheInvalidation = false;

    public static boolean isSkipCacheInvalidation() {
        return skipCacheInvalidation;
    }

    public static void setSkipCacheInvalidation(boolean skipCacheInvalidation) {
        OdiChangeNotificationManager.skipCacheInvalidation = skipCacheInvalidation;
    }

    /**
     * Adds a listener for changes in the master repository
     * 
     * @param odiInstance the ODI instance
     * @param extendedEntityManager must be passed to get information specific to
     *            each technology
     * @param receiver the listener which receives the events
     * @param object the subscribe indicator. Typically the subscription
     *            instance
     */
    public static synchronized void addMasterChangeListener(OdiInstance odiInstance, IOdiEntityManager extendedEntityManager, IOdiDataChangeEventListener receiver, Object object) {

        Connection c;
        Timestamp lastPollingDate = null;
        String dateSQL;
        String technoCode;
        // Only the JPA TopLink manager can run the TopLink ReadObjectQuery that getDateSQL needs;
        // any other manager is rejected before a connection is opened.
        if (extendedEntityManager instanceof JpaTopLinkOdiEntityManager) {
            technoCode = odiInstance.getMasterRepository().getTechnologyCode();
            // Looks up the master repository's technology by internal name and takes its
            // current-date SQL, which every later poll of this subscriber reuses.
            dateSQL = getDateSQL(technoCode, (JpaTopLinkOdiEntityManager) extendedEntityManager);
        } else
            throw new IllegalArgumentException("Entity manager argument must be an extended entity manager.");
        try {
            // This connection is owned by the subscriber entry: the monitor thread runs all of its
            // queries on it, and only removeMasterChangeListener closes it.
            c = odiInstance.getMasterRepository().getDataSource().getConnection();
            // The starting poll date comes from the database clock, not the JVM clock, so later
            // comparisons against LAST_DATE columns use a single clock.
            lastPollingDate = getDatabaseTime(c, dateSQL);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // Entries are keyed by the receiver. The table pair SNP_LOC_REP / SNP_ENT_ID selects the
        // master change-date tables that processSubscriber will query.
        masterSubscribers.put(receiver, new SubscriberInfo(c, object, lastPollingDate, dateSQL, "SNP_LOC_REP", "SNP_ENT_ID"));
        // The monitor thread is started lazily by the first subscriber of either kind. Because
        // this method holds the class lock, which runMonitorLoop also takes, registration waits
        // for any poll in progress.
        if (monitorThread == null) {
            monitorThread = new Thread(new MonitorClass());
            monitorThread.setName("OdiCNMMonitorThread");
            monitorThread.setDaemon(true);
            monitorThread.start();
        }
    }

    /**
     * Adds a listener for changes in the development repository
     * 
     * @param odiInstance the ODI instance
     * @param extendedEntityManager must be passed to get information specific to
     *            each technology
     * @param receiver the listener which receives the events
     * @param object the subscribe indicator. Typically the subscription
     *            instance
     */
    public static synchronized void addDevelopmentChangeListener(OdiInstance odiInstance, IOdiEntityManager extendedEntityManager, IOdiDataChangeEventListener receiver, Object object) {

        Connection c;
        Timestamp lastPollingDate = null;
        String dateSQL;
        String technoCode;
        if (extendedEntityManager instanceof JpaTopLinkOdiEntityManager) {
            // Same flow as addMasterChangeListener, but the technology, date SQL and connection
            // all come from the work repository.
            technoCode = odiInstance.getWorkRepository().getTechnologyCode();
            dateSQL = getDateSQL(technoCode, (JpaTopLinkOdiEntityManager) extendedEntityManager);
        } else
            throw new IllegalArgumentException("Entity manager argument must be an extended entity manager.");
        try {
            c = odiInstance.getWorkRepository().getDataSource().getConnection();
            lastPollingDate = getDatabaseTime(c, dateSQL);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // SNP_LOC_REPW / SNP_ID are the development-side counterparts of the master table pair.
        workSubscribers.put(receiver, new SubscriberInfo(c, object, lastPollingDate, dateSQL, "SNP_LOC_REPW", "SNP_ID"));
        if (monitorThread == null) {
            monitorThread = new Thread(new MonitorClass());
            monitorThread.setName("OdiCNMMonitorThread");
            monitorThread.setDaemon(true);
            monitorThread.start();
        }
    }

    private static String getDateSQL(String technoCode, ITopLinkOdiEntityManager em) {
        // Builds a parameterized query on OdiTechnology.internalName. The single element of
        // listArguments, the technology code, is bound to the "internalName" argument declared
        // below.
        DatabaseQuery query = new ReadObjectQuery(OdiTechnology.class);
        ExpressionBuilder builder = new ExpressionBuilder();
        Expression expression = builder.get("internalName").equal(builder.getParameter("internalName"));
        query.setSelectionCriteria(expression);
        query.addArgument("internalName");
        List<Object> listArguments = Arrays.asList(new Object[] { technoCode });
        return ((OdiTechnology) em.executeQuery(query, listArguments)).getCurrentDateSQL();
    }

    /**
     * Remove a listener for changes in the master Repository
     */
    public static synchronized void removeMasterChangeListener(IOdiDataChangeEventListener receiver) {
        // Precondition: the receiver must be registered; otherwise the lookup returns null and the
        // close call fails.
        SubscriberInfo subscriberInfo = masterSubscribers.get(receiver);
        try {
            // The connection is closed before the entry is removed, so if close throws, the entry
            // stays in the map.
            subscriberInfo.repositoryConnection.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        masterSubscribers.remove(receiver);
        // The thread stops only when both maps are empty. Interrupting it breaks its sleep, and
        // nulling the field also fails the identity check in MonitorClass.run.
        if (masterSubscribers.size() == 0 && workSubscribers.size() == 0) {
            monitorThread.interrupt();
            monitorThread = null;
        }
    }

    /**
     * Remove a listener for changes in the development Repository
     */
    public static synchronized void removeDevelopmentChangeListener(IOdiDataChangeEventListener receiver) {
        SubscriberInfo subscriberInfo = workSubscribers.get(receiver);
        try {
            subscriberInfo.repositoryConnection.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        workSubscribers.remove(receiver);
        if (masterSubscribers.size() == 0 && workSubscribers.size() == 0) {
            monitorThread.interrupt();
            monitorThread = null;
        }
    }

    /**
     * Refreshes the cached entities of the development repository changed by the specified change events
     * in the specified entity manager.
     * 
     * @param entityManager
     *                the entity manager affected
     * @param changes
     *                the list of data change events
     * @return the refreshed entities
     */
    public static List<OdiEntityChange> refreshEntityManager(IOdiEntityManager entityManager, List<OdiDataChangeEvent> changes) {

        // Calls from the monitor thread, which is the thread that runs the listener callbacks,
        // throw IllegalStateException, so listeners must refresh from another thread.
        if (Thread.currentThread().equals(monitorThread))
            throw new IllegalStateException();

        Map<String, Object> properties = new HashMap<String, Object>();
        // REFRESH store mode makes the refreshed read overwrite the shared cache with the database
        // values.
        properties.put("javax.persistence.cache.storeMode", CacheStoreMode.REFRESH);

        // construct properties for refresh to correctly handle reusable mappings
        Map<String, Object> propertiesForRM = new HashMap<String, Object>();
        propertiesForRM.put("javax.persistence.cache.storeMode", CacheStoreMode.REFRESH);
        // For reusable mappings, the refresh is forced and cascades to all parts, so the objects
        // the mapping contains are reloaded along with it.
        propertiesForRM.put("eclipselink.refresh", "True");
        propertiesForRM.put("eclipselink.refresh.cascade", "CascadeAllParts");

        List<OdiEntityChange> refreshedEntities = new ArrayList<OdiEntityChange>();
        // Managers that are not JPA-based get an empty result and no refresh is attempted.
        if (!(entityManager instanceof JpaOdiEntityManager)) {
            return new ArrayList<OdiEntityChange>();
        }

        EntityManager em = ((JpaOdiEntityManager) entityManager).getJpaEntityManager();
        JpaEntityManager jem = (JpaEntityManager) em.getDelegate();

        for (OdiDataChangeEvent change : changes) {
            // Master and runtime events are skipped; only development entities are refreshed here.
            if (change.repositoryType != RepositoryType.DEVELOPMENT) {
                continue;
            }

            // Reads only the unit of work's identity map, keyed by the event's primary key (a
            // BigDecimal or a CacheId). Entities this manager never loaded are skipped rather than
            // fetched.
            Object changedEntity = jem.getUnitOfWork().getIdentityMapAccessor().getFromIdentityMap(change.primaryKey, change.entityClass);
            if (changedEntity == null || !(changedEntity instanceof IOdiEntity)) {
                // not a cached object
                continue;
            }

            if (!(changedEntity instanceof IReusableMapping)) {
                em.refresh(changedEntity, LockModeType.NONE, properties);
            } else {
                em.refresh(changedEntity, LockModeType.NONE, propertiesForRM);
            }
            // The insert flag from the event is passed through, so callers can tell new rows from
            // updated ones.
            refreshedEntities.add(new OdiEntityChange(change.isInsert, (IOdiEntity) changedEntity));
        }
        return refreshedEntities;
    }

    public static Object getHandleForTransaction() {
        // Each call returns a new handle with empty sets. The caller stores it in an
        // OdiEntityManagerHolder or a proxy handler, where objectInsertedUpdated and doCommit
        // later find it.
        return new OdiChangeNotificationManagerHandle();
    }

    /**
     * Per-transaction record of changed table names, split by repository. HashSet removes
     * duplicates, so a table touched many times is written once at commit.
     */
    static class OdiChangeNotificationManagerHandle {
        Set<String> masterTables;
        Set<String> workDevelopmentTables;

        OdiChangeNotificationManagerHandle() {
            masterTables = new HashSet<String>();
            workDevelopmentTables = new HashSet<String>();
        }
    }

    /**
     * Per-listener polling state. The monitor thread advances lastPollingDate under the class lock
     * after each successful poll.
     */
    private static class SubscriberInfo {
        Connection repositoryConnection;
        public Object object;

        SubscriberInfo(Connection repositoryConnection, Object object, Timestamp lastPollingDate, String dateSQL, String locRepTable, String idsTable) {
            this.repositoryConnection = repositoryConnection;
            this.lastPollingDate = lastPollingDate;
            this.object = object;
            this.dateSQL = dateSQL;
            this.locRepTable = locRepTable;
            this.idsTable = idsTable;
        }

        Timestamp lastPollingDate = null;
        String dateSQL;
        String locRepTable;
        String idsTable;
    }

    /**
     * Both maps are only touched inside the class lock, through the synchronized static methods
     * and runMonitorLoop.
     */
    private static Map<IOdiDataChangeEventListener, SubscriberInfo> masterSubscribers = new HashMap<IOdiDataChangeEventListener, SubscriberInfo>();
    private static Map<IOdiDataChangeEventListener, SubscriberInfo> workSubscribers = new HashMap<IOdiDataChangeEventListener, SubscriberInfo>();

    /**
     * Guarded by the PreCommitListener.class lock in commitInitiated, addCommitListener and
     * removeCommitListener.
     */
    private static List<IOdiCommitEventListener> commitListeners = new ArrayList<IOdiCommitEventListener>();
    /**
     * Null while there are no subscribers. A running MonitorClass keeps looping only while this
     * field still refers to its own thread.
     */
    private static Thread monitorThread = null;
    /* Time in milliseconds between checks to repositories for changes. */
    private static final long POLLING_INTERVAL = 5000;

    /** Notifies the commit listeners that a commit is initiated on a repository. */
    private static void commitInitiated(boolean isMaster, String repoGUID, Connection conn) {
        // Listeners receive the connection taking part in the commit, and they are called before
        // the LAST_DATE updates are written on it. Holding the lock stops add or remove from
        // changing the list during iteration.
        synchronized (PreCommitListener.class) {
            if (commitListeners.size() > 0) {
                for (IOdiCommitEventListener lsnr : commitListeners) {
                    lsnr.commitEvent(isMaster, repoGUID, conn);
                }
            }
        }
    }

    public static void addCommitListener(IOdiCommitEventListener lsnr) {
        synchronized (PreCommitListener.class) {
            commitListeners.add(lsnr);
        }
    }

    public static void removeCommitListener(IOdiCommitEventListener lsnr) {
        synchronized (PreCommitListener.class) {
            commitListeners.remove(lsnr);
        }
    }

    /* private methods for writing and reading + processing using data in the SNP_LOC_REP* and SNP* tables */
    private static RepositoryType getRepositoryType(Class<? extends IRepositoryEntity> entityClass) {
        // Development is tested first, so a class implementing both marker interfaces counts as
        // DEVELOPMENT.
        if (IWorkDevelopmentOdiEntity.class.isAssignableFrom(entityClass)) {
            return RepositoryType.DEVELOPMENT;
        } else if (IMasterOdiEntity.class.isAssignableFrom(entityClass)) {
            return RepositoryType.MASTER;
        } else {
            // the object class is RepositoryType.RUNTIME
            return RepositoryType.RUNTIME;
        }
    }

    private static void addTable(OdiChangeNotificationManagerHandle handle, RepositoryType repositoryType, String tableName) {
        switch (repositoryType) {
        case MASTER:
            handle.masterTables.add(tableName);
            break;
        case DEVELOPMENT:
            handle.workDevelopmentTables.add(tableName);
            break;
        // RUNTIME is never recorded; callers filter it out before reaching this method.
        default:
            throw new IllegalStateException();
        }
    }

    /**
     * Records the table of an inserted or updated DwgObject in the change handle of the current transaction
     * or of the proxy connection.*/
    public static void objectInsertedUpdated(DwgObject object) {
        // Determine the repository type and check if we should track this type
        Class<? extends IRepositoryEntity> entityClass = null;
        try {
            // Classes without an entity mapping throw DomainRuntimeException and are simply not
            // tracked.
            entityClass = OdiEntityClassToIObjects.getEntityClassFromSnpClass(object.getClass());

        } catch (DomainRuntimeException e) {
            // Class does not support such conversion -> do not manage this entity.
            return;
        }
        RepositoryType repositoryType = getRepositoryType(entityClass);
        if (repositoryType == RepositoryType.RUNTIME) {
            return;
        }

        // Get the handle object.
        OdiChangeNotificationManagerHandle handle = null;
        OdiEntityManagerHolder emHolder = null;

        OdiInstance odiInstance = object.getSecurityToken().getOdiInstance();
        if (odiInstance != null) {
            // Under limited persistence support, nothing is recorded, so no LAST_DATE is written
            // for these objects.
            if (odiInstance.getConfig().isLimitedPersistenceSupport()) {
                // changes are not tracked with limited persistence support
                return;
            }
            // A holder is bound under the entity manager factory key while a Spring-managed
            // transaction is active; its handle takes priority over the connection proxy.
            emHolder = (OdiEntityManagerHolder) TransactionSynchronizationManager.getResource(odiInstance.getOdiEntityManagerFactory());
        }
        if (emHolder != null) {
            handle = (OdiChangeNotificationManagerHandle) emHolder.getChangeNotificationManagerHandle();
        } else {
            // Without a transaction holder, the handle lives on the connection proxy, which later
            // passes it to doCommit(DwgConnectConnection, Connection, Object).
            SnpsConnection.ConnectionProxyInvocationHandler proxyHandler = object.getRepositoryConnection().getConnectConnection().getConnectionProxyInvocationHandler();
            if (proxyHandler == null) {
                throw new IllegalStateException("No proxy connection handler");
            }
            handle = (OdiChangeNotificationManagerHandle) proxyHandler.getChangeNotificationManagerHandle();
        }
        // The table name is read through reflection from the class's static getStaticTableName.
        addTable(handle, repositoryType, getTableNameFromDwgClass(object.getClass()));

    }

    /** Records the table of an inserted or updated JPA entity in the change handle of the current transaction. */
    public static void objectInsertedUpdated(IOdiEntity pOdiEntity, org.eclipse.persistence.sessions.Session pSession) {
        // Determine the repository type and check if we should track this type
        RepositoryType repositoryType = getRepositoryType(pOdiEntity.getClass());
        if (repositoryType == RepositoryType.RUNTIME) {
            return;
        }

        // Get the Table name from the class descriptor
        String tableName = pSession.getDescriptor(pOdiEntity.getClass()).getTableName();

        // Retrieve the handle.
        OdiEntityManagerHolder emHolder = (OdiEntityManagerHolder) TransactionSynchronizationManager.getResource(pSession);
        OdiChangeNotificationManagerHandle handle = (OdiChangeNotificationManagerHandle) emHolder.getChangeNotificationManagerHandle();
        addTable(handle, repositoryType, tableName);
    }

    private static boolean containsUpdatedTable(Set<String> cachedTables, Set<String> updatedTables) {
        // Returns true on the first shared name. For example, cached {A, B} and updated {C, B}
        // gives true once B is reached.
        for (String table : updatedTables) {
            if (cachedTables.contains(table)) {
                return true;
            }
        }
        return false;
    }

    public static void checkChangesForCacheInvalidation(IOdiEntityManagerFactory emf, Set<String> updatedTables) {
        // The cast assumes the TopLink factory. On a match, all shared caches are invalidated and
        // the cached classes' identity maps are rebuilt.
        Set<String> cachedTables = ((JpaTopLinkOdiEntityManagerFactory) emf).getCachedTables();
        if (containsUpdatedTable(cachedTables, updatedTables)) {
            ((JpaTopLinkOdiEntityManagerFactory) emf).invalidateAllSharedCaches();
            // ensure caches for these classes are always initialized
            ((JpaTopLinkOdiEntityManagerFactory) emf).initializeIdentityMapsForCachedClasses();
        }
    }

    public static void checkForUpdatesToCachedTables(JpaTopLinkOdiEntityManagerFactory emf) {

        // No bound holder means no transaction to inspect, so nothing happens.
        OdiEntityManagerHolder emHolder = (OdiEntityManagerHolder) TransactionSynchronizationManager.getResource(emf);
        if (emHolder == null)
            return;
        // Same decision as the session-broker doCommit, but nothing is written, the handle is not
        // cleared, and the identity maps are not reinitialized.
        OdiChangeNotificationManagerHandle handle = (OdiChangeNotificationManagerHandle) emHolder.getChangeNotificationManagerHandle();

        if (handle.masterTables.size() == 0 && handle.workDevelopmentTables.size() == 0)
            return;

        Set<String> cachedTables = emf.getCachedTables();

        boolean invalidateCache = false;
        if (handle.masterTables.size() > 0)
            invalidateCache = containsUpdatedTable(cachedTables, handle.masterTables);

        // The work-side check runs only when the master tables did not already decide on
        // invalidation.
        if (handle.workDevelopmentTables.size() > 0 && !invalidateCache)
            invalidateCache = containsUpdatedTable(cachedTables, handle.workDevelopmentTables);

        if (invalidateCache && !skipCacheInvalidation)
            emf.invalidateAllSharedCaches();
    }

    /** Called before the commit of the session broker transaction.
     * Notifies the commit listeners and updates LAST_DATE in the SNP_LOC_REP* and id tables for the changed tables.
     * The shared caches are invalidated if a cached table changed, unless skipCacheInvalidation is set.
     */
    private static void doCommit(org.eclipse.persistence.sessions.Session session, JpaTopLinkOdiEntityManagerFactory emf, OdiEntityManagerHolder emHolder) {

        OdiChangeNotificationManagerHandle handle = (OdiChangeNotificationManagerHandle) emHolder.getChangeNotificationManagerHandle();

        // With nothing recorded, no commit listeners are notified and no UPDATE is issued.
        if (handle.masterTables.size() == 0 && handle.workDevelopmentTables.size() == 0) {
            return;
        }

        Set<String> cachedTables = emf.getCachedTables();

        boolean invalidateCache = false;
        if (handle.masterTables.size() > 0) {
            // Uses the JDBC connection Spring bound to the master data source for this
            // transaction. Because this runs in preCommitTransaction, the LAST_DATE updates are
            // committed together with the entity changes.
            Connection masterConnection = ((ConnectionHolder) TransactionSynchronizationManager.getResource(emf.getMasterRepositoryDataSource())).getConnection();
            commitInitiated(true, MasterRepository.getRepoGUID(emf.getMasterRepositoryDataSource()), masterConnection);
            // The timestamp SQL function comes from the session's database platform, so LAST_DATE
            // uses the master database's own clock.
            String dateFunction = DatabasePlatformHelper.getCurrentTimeStampOperatorForMasterRepository((org.eclipse.persistence.internal.sessions.AbstractSession) session);
            writeUpdates(dateFunction, masterConnection, RepositoryType.MASTER, handle.masterTables);
            invalidateCache = containsUpdatedTable(cachedTables, handle.masterTables);
        }

        if (handle.workDevelopmentTables.size() > 0) {
            // Same steps as the master branch, on the connection bound to the work repository's
            // data source.
            Connection workConnection = ((ConnectionHolder) TransactionSynchronizationManager.getResource(emf.getWorkRepositoryDataSource())).getConnection();
            commitInitiated(false, WorkRepository.getRepoGUID(emf.getWorkRepositoryDataSource()), workConnection);
            String dateFunction = DatabasePlatformHelper.getCurrentTimeStampOperatorForWorkRepository((org.eclipse.persistence.internal.sessions.AbstractSession) session);
            writeUpdates(dateFunction, workConnection, RepositoryType.DEVELOPMENT, handle.workDevelopmentTables);
            if (!invalidateCache) {
                // No need to check if the cache was already invalidated.
                invalidateCache = containsUpdatedTable(cachedTables, handle.workDevelopmentTables);
            }
        }

        // After invalidating, the identity maps for cached classes are rebuilt so those classes
        // start with initialized maps.
        if (invalidateCache && !skipCacheInvalidation) {
            emf.invalidateAllSharedCaches();
            // ensure caches for these classes are always initialized
            emf.initializeIdentityMapsForCachedClasses();
        }
        // Emptying the handle stops a reused holder from writing these tables again at its next
        // commit. If writeUpdates throws, this line is not reached and the tables stay recorded.
        clear(handle);
    }

    /** Callback for the connection proxy mechanism: notifies the commit listeners and updates LAST_DATE
     * for the changed tables of the repository of the connection.
     */
    public static void doCommit(DwgConnectConnection dwgConnectConnection, Connection connection, Object objHandle) throws Exception {

        OdiChangeNotificationManagerHandle handle = (OdiChangeNotificationManagerHandle) objHandle;
        // A connection is either master or work, so only the matching set is written. clear below
        // then empties both sets, which drops the other set's entries.
        if (dwgConnectConnection.getConnectConnection().isMasterConnection() && handle.masterTables.size() > 0) {
            commitInitiated(true, MasterRepository.getRepoGUID(dwgConnectConnection.getDataSource()), connection);
            // The date function is the connection technology's no-security date function,
            // upper-cased, and it is inlined into the UPDATE text.
            String dateFunction = dwgConnectConnection.getConnectionTechno().getNoSecurityDateFct().toUpperCase();
            writeUpdates(dateFunction, connection, RepositoryType.MASTER, handle.masterTables);
        } else if (dwgConnectConnection.getConnectConnection().isWorkConnection() && handle.workDevelopmentTables.size() > 0) {
            commitInitiated(false, WorkRepository.getRepoGUID(dwgConnectConnection.getDataSource()), connection);
            String dateFunction = dwgConnectConnection.getConnectionTechno().getNoSecurityDateFct().toUpperCase();
            writeUpdates(dateFunction, connection, RepositoryType.DEVELOPMENT, handle.workDevelopmentTables);
        }
        clear(handle);
    }

    private static void writeUpdates(String dateFunction, Connection connection, RepositoryType repositoryType, Set<String> tables) throws RuntimeException {

        // Example: master with tables {T1, T2} and date function F gives UPDATE SNP_ENT_ID SET
        // LAST_DATE = F WHERE ID_TBL IN ('T1', 'T2'). The order follows HashSet iteration.
        StringBuffer idTableUpdateSql = new StringBuffer("UPDATE ");
        if (repositoryType == RepositoryType.MASTER) {
            idTableUpdateSql.append("SNP_ENT_ID");
        } else {
            idTableUpdateSql.append("SNP_ID");
        }
        idTableUpdateSql.append(" SET LAST_DATE = " + dateFunction + " WHERE ID_TBL IN (");
        boolean firstTable = true;
        for (String tableName : tables) {
            // Separators go before every name except the first, so the list never has a leading or
            // trailing comma.
            if (!firstTable) {
                idTableUpdateSql.append(", ");
            }
            firstTable = false;
            idTableUpdateSql.append("'" + tableName + "'");
        }
        idTableUpdateSql.append(")");

        PreparedStatement locRepStatement = null;
        PreparedStatement idTableStatement = null;
        try {
            // This UPDATE has no WHERE clause, so every row of SNP_LOC_REP(W) gets the new date.
            // The monitor's first query reads this table to see whether anything changed at all.
            StringBuffer locRepUpdateSql = new StringBuffer("UPDATE ");
            if (repositoryType == RepositoryType.MASTER) {
                locRepUpdateSql.append("SNP_LOC_REP");
            } else {
                locRepUpdateSql.append("SNP_LOC_REPW");
            }
            locRepUpdateSql.append(" SET LAST_DATE = ");
            locRepUpdateSql.append(dateFunction);
            CoreLogger.LOGGER.fine("OdiChangeNotificationManager.writeUpdates to " + tables);

            // The repository-wide row is updated first, then the per-table rows. Both statements
            // run on the caller's connection, and committing is left to the caller's transaction.
            locRepStatement = connection.prepareStatement(locRepUpdateSql.toString());
            locRepStatement.execute();

            idTableStatement = connection.prepareStatement(idTableUpdateSql.toString());
            idTableStatement.execute();

        } catch (Exception e) {
            // Failures are rethrown unchecked, so they propagate into the commit path that called
            // this method.
            throw new RuntimeException(e);
        } finally {
            try {
                if (locRepStatement != null) {
                    locRepStatement.close();
                }
                if (idTableStatement != null) {
                    idTableStatement.close();
                }
            } catch (SQLException e) {
                // Close failures are only printed and do not hide a successful write.
                e.printStackTrace();
            }
        }

    }

    public static void clear(Object objHandle) {
        // The sets are emptied in place, so the same handle object stays usable for the next
        // transaction.
        OdiChangeNotificationManagerHandle handle = (OdiChangeNotificationManagerHandle) objHandle;
        handle.masterTables.clear();
        handle.workDevelopmentTables.clear();
    }

    /** The thread monitors the tables on a Repository and notifies the registered listeners. */
    private static class MonitorClass implements Runnable {
        public void run() {
            try {
                // Identity check against the static field: once removal nulls it, or a new thread
                // replaces it, this thread exits after its current sleep or poll.
                while (monitorThread == Thread.currentThread()) {
                    // Sleeping comes first, so the first poll runs one POLLING_INTERVAL after the
                    // thread starts.
                    Thread.sleep(POLLING_INTERVAL);
                    try {
                        // A failing poll is printed and the loop continues. Interruption during
                        // the sleep ends the thread through the outer catch.
                        runMonitorLoop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
                // time to die gracefully
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void runMonitorLoop() throws Exception {
            /* only one thread to marshal this mechanism */
            synchronized (OdiChangeNotificationManager.class) {
                for (Map.Entry<IOdiDataChangeEventListener, SubscriberInfo> keyValue : masterSubscribers.entrySet()) {
                    // The interrupt flag is only tested here and stays set, so if the loop
                    // continues, the next sleep throws InterruptedException at once.
                    if (Thread.currentThread().isInterrupted()) {
                        // graceful death
                        return;
                    }
                    processSubscriber(keyValue);
                }
                for (Map.Entry<IOdiDataChangeEventListener, SubscriberInfo> keyValue : workSubscribers.entrySet()) {
                    if (Thread.currentThread().isInterrupted()) {
                        // graceful death
                        return;
                    }
                    processSubscriber(keyValue);
                }
            }
        }

        private void processSubscriber(Map.Entry<IOdiDataChangeEventListener, SubscriberInfo> keyValue) throws Exception {
            List<OdiDataChangeEvent> changes = new ArrayList<OdiDataChangeEvent>();

            SubscriberInfo subscriberInfo = keyValue.getValue();

            Connection repositoryConnection = subscriberInfo.repositoryConnection;

            // This database time becomes the new lastPollingDate once the poll succeeds.
            Timestamp currentDate = getDatabaseTime(repositoryConnection, subscriberInfo.dateSQL);

            PreparedStatement statement1 = null;
            ResultSet resultSet1 = null;
            Timestamp currentRepositoryDate = null;
            try {
                StringBuffer sb1 = new StringBuffer("SELECT LAST_DATE FROM ");
                sb1.append(subscriberInfo.locRepTable);
                // Half-open window [lastPollingDate, currentDate) on the repository-wide row. Any
                // row means some commit stamped a date since the last poll.
                sb1.append(" WHERE LAST_DATE >= ? AND LAST_DATE < ?");

                statement1 = repositoryConnection.prepareStatement(sb1.toString());
                statement1.setTimestamp(1, subscriberInfo.lastPollingDate);
                statement1.setTimestamp(2, currentDate);
                resultSet1 = statement1.executeQuery();
                if (!resultSet1.next()) {
                    // nothing to report, just set lastPollingDate
                    subscriberInfo.lastPollingDate = currentDate;
                    return;
                }
                // The stamp found becomes the upper bound for the per-table query below.
                currentRepositoryDate = resultSet1.getTimestamp(1);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (resultSet1 != null)
                    resultSet1.close();
                if (statement1 != null)
                    statement1.close();
            }
            CoreLogger.LOGGER.fine("OdiChangeNotificationManager.processSubscriber() changes to " + subscriberInfo.locRepTable);

            Set<String> tablesUpdated = new HashSet<String>();
            Set<String> entitiesChanged = new HashSet<String>();
            PreparedStatement statement2 = null;
            ResultSet resultSet2 = null;
            try {
                StringBuffer sb2 = new StringBuffer("SELECT ID_TBL, LAST_DATE FROM "); // snp_id or
                // snp_ent_id
                sb2.append(subscriberInfo.idsTable);
                // Closed window on the per-table rows of SNP_ID or SNP_ENT_ID, ending at the
                // repository stamp.
                sb2.append(" WHERE LAST_DATE >= ? AND LAST_DATE <= ?");
                statement2 = repositoryConnection.prepareStatement(sb2.toString());
                // The window starts one interval earlier. For example, lastPollingDate
                // 12:00:10.000 gives startDate 12:00:05.000, so rows stamped in the previous five
                // seconds are read again and may be reported twice.
                Timestamp startDate = new Timestamp(subscriberInfo.lastPollingDate.getTime() - POLLING_INTERVAL);
                statement2.setTimestamp(1, startDate);
                statement2.setTimestamp(2, currentRepositoryDate);

                resultSet2 = statement2.executeQuery();

                while (resultSet2.next()) {
                    String tableName = resultSet2.getString(1);
                    tablesUpdated.add(tableName);

                    Timestamp lastDate = resultSet2.getTimestamp(2);
                    // Maps the table name back to its DwgObject class, then reflectively reads
                    // that class's identifier column list.
                    Class<? extends DwgObject> dwgClass = OdiEntityClassToIObjects.getSnpClassFromTableName(tableName);
                    String identifiers = getIdentifiersFromDwgClass(dwgClass);
                    int numberOfIdentifiers = 1;
                    // The column list is comma separated. For example, "A,B" gives 2 key columns,
                    // so FIRST_DATE is read from column 3.
                    if (identifiers.contains(",")) {
                        numberOfIdentifiers = identifiers.split(",").length;
                    }
                    // Changed rows are selected by their own LAST_DATE, from startDate up to the
                    // stamp on this table's ID_TBL row.
                    String sqlText = "SELECT " + identifiers + ", FIRST_DATE FROM " + tableName + " WHERE LAST_DATE >= ? AND LAST_DATE <= ?";

                    PreparedStatement statement3 = null;
                    ResultSet resultSet3 = null;
                    try {
                        statement3 = repositoryConnection.prepareStatement(sqlText);
                        statement3.setTimestamp(1, startDate);
                        statement3.setTimestamp(2, lastDate);
                        resultSet3 = statement3.executeQuery();

                        // The entity class stored in each event is derived from the DwgObject
                        // class of the table.
                        Class<? extends IOdiEntity> entityClass = (Class<? extends IOdiEntity>) OdiEntityClassToIObjects.getEntityClassFromSnpClass(dwgClass);

                        while (resultSet3.next()) {
                            Timestamp firstDate = resultSet3.getTimestamp(numberOfIdentifiers + 1);
                            // A row counts as an insert when FIRST_DATE is not before
                            // lastPollingDate. For example, a FIRST_DATE exactly equal to
                            // lastPollingDate is an insert; an earlier one is an update.
                            boolean isInsert = !firstDate.before(subscriberInfo.lastPollingDate);
                            // Only collects table names for the log line further down.
                            entitiesChanged.add(tableName);
                            if (numberOfIdentifiers == 1) {
                                // A single key is passed as a BigDecimal; composite keys are
                                // wrapped in a CacheId, the form refreshEntityManager uses for
                                // identity-map lookups. Every event built here is typed
                                // DEVELOPMENT.
                                changes.add(new OdiDataChangeEvent(RepositoryType.DEVELOPMENT, isInsert, entityClass, resultSet3.getBigDecimal(1)));
                            } else {
                                Object[] id = new Object[numberOfIdentifiers];
                                for (int i = 1; i <= numberOfIdentifiers; i++) {
                                    id[i - 1] = resultSet3.getBigDecimal(i);
                                }
                                changes.add(new OdiDataChangeEvent(RepositoryType.DEVELOPMENT, isInsert, entityClass, new CacheId(id)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    } finally {
                        if (resultSet3 != null)
                            resultSet3.close();
                        if (statement3 != null)
                            statement3.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (resultSet2 != null)
                    resultSet2.close();
                if (statement2 != null)
                    statement2.close();
            }

            // The poll date advances only after every query has succeeded; if one throws, the
            // exception ends this poll and the date stays where it was.
            subscriberInfo.lastPollingDate = currentDate;
            CoreLogger.LOGGER.fine("OdiChangeNotificationManager.processSubscriber() rows in  " + subscriberInfo.idsTable + " updated: " + tablesUpdated);
            // tablesChanged is called on every poll that found a repository stamp, even when the
            // table set is empty. dataChanged is called only when at least one row event was
            // built.
            keyValue.getKey().tablesChanged(tablesUpdated, subscriberInfo.object);
            if (changes.size() == 0)
                return;
            CoreLogger.LOGGER.fine("OdiChangeNotificationManager.processSubscriber() entities changed:  " + entitiesChanged);
            keyValue.getKey().dataChanged(changes, subscriberInfo.object);
        }

    }

    /* Reflection based methods to convert between dwgClass and tableName and dwgClass and list of columns */

    private static String getTableNameFromDwgClass(Class<? extends DwgObject> dwgClass) {
        String tableName = null;
        try {
            // getStaticTableName is looked up through the class hierarchy and invoked statically
            // with a null receiver. Any reflection failure becomes a RuntimeException.
            Method getStaticTableName = SnpsTools.getMethodFromHierarchy(dwgClass, "getStaticTableName", new Class[0]);
            tableName = (String) getStaticTableName.invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return tableName;
    }

    private static String getIdentifiersFromDwgClass(Class<? extends DwgObject> dwgClass) {
        String identifiers = null;
        try {
            // Same reflective lookup, for getIdentifierColumns, which returns the comma-separated
            // key column list used by processSubscriber.
            Method getIdentifierColumns = SnpsTools.getMethodFromHierarchy(dwgClass, "getIdentifierColumns", new Class[0]);
            identifiers = (String) getIdentifierColumns.invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return identifiers;
    }

    /* Util methods for database time. */

    /**
     * Gets the database time.
     * 
     * @param odiInstance the ODI instance
     * @param useMasterRepository If <code>true</code>, gets the database time
     *            of the master repository. If <code>false</code>, gets the
     *            database time of the work repository.
     * @return The database time.
     */
    static Timestamp getDatabaseTime(OdiInstance odiInstance, boolean useMasterRepository) throws Exception {
        Timestamp lastPollingDate = null;

        // Get the current date from database
        Repository repository = (useMasterRepository ? odiInstance.getMasterRepository() : odiInstance.getWorkRepository());
        String technoCode = repository.getTechnologyCode();
        DwgConnectConnection masterRepositoryConnection = null;
        Connection connection = null;

        try {
            // A master repository connection is needed to load the technology by internal name,
            // under the current user's security token.
            masterRepositoryConnection = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(odiInstance.getMasterRepository(), false);
            DwgSecurityManager securityToken = ((InternalAuthentication) odiInstance.getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager();

            SnpTechno techno = SnpTechno.getSnpTechnoByTechIntName(technoCode, masterRepositoryConnection, masterRepositoryConnection, securityToken);

            // This variant takes the date SQL from the technology's get-date request rather than
            // from the current-date SQL used by the listener methods.
            String dateSQL = techno.getGetDateRequest();

            // A short-lived connection from the chosen repository. Both it and the master
            // connection are released in the finally block whatever the outcome.
            connection = repository.getDataSource().getConnection();
            lastPollingDate = getDatabaseTime(connection, dateSQL);
        } finally {
            if (masterRepositoryConnection != null) {
                masterRepositoryConnection.getConnectConnection().disconnect();
            }
            if (connection != null) {
                connection.close();
            }
        }

        return lastPollingDate;
    }

    /**
     * Gets the database time using the JDBC connection.
     * 
     * @param connection the JDBC connection to the repository
     * @param dateSQL SQL query to retrieve the date
     * @return The database time.
     */
    static Timestamp getDatabaseTime(Connection connection, String dateSQL) throws Exception {

        Statement statement = null;
        ResultSet resultSet = null;
        try {
            // dateSQL must return a timestamp in the first column of its first row. Only the
            // statement and result set are closed here; the connection stays open for the caller.
            statement = connection.createStatement();
            resultSet = statement.executeQuery(dateSQL);
            resultSet.next();
            return resultSet.getTimestamp(1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (resultSet != null)
                resultSet.close();
            if (statement != null)
                statement.close();
        }
    }

    /** Session listener that writes the change notifications before the commit of the ODI session broker transaction.
     */
    public static class PreCommitListener extends SessionEventAdapter {
        /**
         * The factory whose transaction-bound holder supplies the change handle at commit.
         */
        JpaTopLinkOdiEntityManagerFactory mOdiEntityManagerFactory;

        public PreCommitListener(JpaTopLinkOdiEntityManagerFactory odiemf) {
            mOdiEntityManagerFactory = odiemf;
        }

        /**
         * Runs before the commit, so the LAST_DATE writes done in doCommit are committed in the
         * same transaction as the entity changes.
         */
        public void preCommitTransaction(SessionEvent event) {
            Session session = event.getSession();

            // Ignores every session that is not the session broker, so the tables are written only
            // once per transaction.
            if (!session.isSessionBroker()) {
                // Only apply to the odi session broker
                return;
            }

            // No holder is bound when the commit runs outside a Spring-managed ODI transaction,
            // and in that case nothing is recorded.
            OdiEntityManagerHolder emHolder = (OdiEntityManagerHolder) TransactionSynchronizationManager.getResource(mOdiEntityManagerFactory);
            
            if (emHolder == null) {
                // Commit does not have associated callback handle.
                return;
            }
            doCommit(session, mOdiEntityManagerFactory, emHolder);
        }

    }

}
