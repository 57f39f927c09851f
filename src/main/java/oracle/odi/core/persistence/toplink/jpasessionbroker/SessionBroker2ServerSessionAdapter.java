/*
 * Lets a server-side EclipseLink SessionBroker stand in wherever a ServerSession is required, by
 * subclassing ServerSession and routing calls to the broker held in the single field set by the
 * constructor. Almost every method passes its arguments to the broker unchanged and returns the
 * broker's result, so queries, units of work, transactions, descriptors, logging, profiling and
 * properties all act on the broker and its member sessions. The connection-pool and
 * client-connection methods at the end of the class throw a RuntimeException instead.
 * acquireClientSession wraps a client session broker in a SessionBroker2ClientSessionAdapter. The
 * other departures from plain forwarding are few: isServerSession is fixed, the no-argument login
 * does nothing, getEventManager also copies the broker's manager into the inherited field, and two
 * methods tolerate the field not yet being assigned.
 */
package oracle.odi.core.persistence.toplink.jpasessionbroker;

import java.io.Writer;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.config.ReferenceMode;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.exceptions.ConcurrencyException;
import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.ExceptionHandler;
import org.eclipse.persistence.exceptions.IntegrityChecker;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.exceptions.QueryException;
import org.eclipse.persistence.exceptions.ValidationException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.history.AsOfClause;
import org.eclipse.persistence.internal.databaseaccess.Accessor;
import org.eclipse.persistence.internal.databaseaccess.Platform;
import org.eclipse.persistence.internal.helper.ConcurrencyManager;
import org.eclipse.persistence.internal.helper.linkedlist.ExposedNodeLinkedList;
import org.eclipse.persistence.internal.sequencing.Sequencing;
import org.eclipse.persistence.internal.sequencing.SequencingServer;
import org.eclipse.persistence.internal.sessions.AbstractRecord;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.internal.sessions.CommitManager;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.logging.SessionLogEntry;
import org.eclipse.persistence.platform.database.DatabasePlatform;
import org.eclipse.persistence.platform.server.ServerPlatform;
import org.eclipse.persistence.queries.AttributeGroup;
import org.eclipse.persistence.queries.Call;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.sequencing.SequencingControl;
import org.eclipse.persistence.sessions.CopyGroup;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.ExternalTransactionController;
import org.eclipse.persistence.sessions.IdentityMapAccessor;
import org.eclipse.persistence.sessions.Login;
import org.eclipse.persistence.sessions.ObjectCopyingPolicy;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEventManager;
import org.eclipse.persistence.sessions.SessionProfiler;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.broker.SessionBroker;
import org.eclipse.persistence.sessions.coordination.CommandManager;
import org.eclipse.persistence.sessions.server.ClientSession;
import org.eclipse.persistence.sessions.server.ConnectionPolicy;
import org.eclipse.persistence.sessions.server.ConnectionPool;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.util.Assert;

/**
 * An adapter class that wrap a session broker into a server session class. The wrap is made on a
 * best effort base; methods that cannot be adapted throw an exception.
 */
public class SessionBroker2ServerSessionAdapter extends ServerSession {

    /**
     * The wrapped broker, assigned once in the constructor and read by nearly every method; it is
     * null only while the superclass constructor is still running, before the constructor body
     * executes.
     */
    private SessionBroker mSessionBroker;

    /**
     * Rejects brokers that are not server session brokers: Spring's Assert.isTrue throws
     * IllegalArgumentException with the message "Not a server session broker" when
     * isServerSessionBroker() returns false, for example for a client session broker. A null
     * argument fails earlier with a NullPointerException from that same call, so a constructed
     * adapter holds a non-null server broker for its whole life.
     */
    public SessionBroker2ServerSessionAdapter(final SessionBroker pSessionBroker) {
        Assert.isTrue(pSessionBroker.isServerSessionBroker(), "Not a server session broker");
        mSessionBroker = pSessionBroker;
    }

    /**
     * Returns the wrapped broker itself, unlike getBroker, which asks the broker for its own
     * broker.
     */
    public SessionBroker getSessionBroker() {
        return mSessionBroker;
    }

    /**
     * Ignores both the connection policy and the properties map. Each call asks the wrapped broker
     * for a client session broker and returns it wrapped, together with this adapter, in a
     * SessionBroker2ClientSessionAdapter, so the caller receives a ClientSession rather than a raw
     * broker.
     */
    public ClientSession acquireClientSession(ConnectionPolicy connectionPolicy, Map properties)
            throws DatabaseException, ValidationException {
        return new SessionBroker2ClientSessionAdapter(this, mSessionBroker
                .acquireClientSessionBroker());
    }

    /**
     * Hands out the raw client session broker, without the ClientSession wrapping that
     * acquireClientSession adds.
     */
    public SessionBroker acquireClientSessionBroker() {
        return mSessionBroker.acquireClientSessionBroker();
    }

    /**
     * The historical session for the given as-of clause comes from the broker and is returned as
     * is, not wrapped in an adapter.
     */
    public Session acquireHistoricalSession(AsOfClause asOfClause) throws ValidationException {
        return mSessionBroker.acquireHistoricalSession(asOfClause);
    }

    /**
     * Units of work come straight from the broker and are returned unwrapped; the reference-mode
     * overload below passes the mode through unchanged.
     */
    public UnitOfWorkImpl acquireNonSynchronizedUnitOfWork() {
        return mSessionBroker.acquireNonSynchronizedUnitOfWork();
    }

    public UnitOfWorkImpl acquireNonSynchronizedUnitOfWork(
            ReferenceMode referenceModeForUnitOfWork) {
        return mSessionBroker.acquireNonSynchronizedUnitOfWork(referenceModeForUnitOfWork);
    }

    /**
     * This override does not touch the adapter's inherited ServerSession pools; the broker alone
     * creates the unit of work.
     */
    @Override
    public UnitOfWorkImpl acquireUnitOfWork() {
        return mSessionBroker.acquireUnitOfWork();
    }

    @Override
    public UnitOfWorkImpl acquireUnitOfWork(ReferenceMode referenceModeForUnitOfWork) {
        return mSessionBroker.acquireUnitOfWork(referenceModeForUnitOfWork);
    }

    /**
     * Alias and descriptor registration lands on the broker, which is also where getDescriptor,
     * getClassDescriptorForAlias and hasDescriptor read from, so anything added here is visible
     * through those getters.
     */
    public void addAlias(String alias, ClassDescriptor descriptor) {
        mSessionBroker.addAlias(alias, descriptor);
    }

    public void addDescriptor(ClassDescriptor descriptor) {
        mSessionBroker.addDescriptor(descriptor);
    }

    /**
     * The three addDescriptors overloads (Collection, Project, Vector) each pass their argument on
     * unchanged, and a ValidationException raised by the broker reaches the caller as thrown.
     */
    @Override
    public void addDescriptors(Collection descriptors) {
        mSessionBroker.addDescriptors(descriptors);
    }

    public void addDescriptors(Project project) throws ValidationException {
        mSessionBroker.addDescriptors(project);
    }

    public void addDescriptors(Vector descriptors) throws ValidationException {
        mSessionBroker.addDescriptors(descriptors);
    }

    /**
     * JPA queries queued here are held by the broker; getJPAQueries and processJPAQueries near the
     * end of the class forward to that same broker.
     */
    public void addJPAQuery(DatabaseQuery query) {
        mSessionBroker.addJPAQuery(query);
    }

    /**
     * Named queries added here can be found again by the name-based executeQuery overloads,
     * containsQuery, getQuery and removeQuery, because all of them forward to the same broker.
     */
    public void addQuery(String name, DatabaseQuery query) {
        mSessionBroker.addQuery(name, query);
    }

    /**
     * External and local transaction control both go to the broker. This class adds no transaction
     * state of its own, so begin, commit and rollback calls pair up on the broker exactly as they
     * would on the broker directly.
     */
    public boolean beginExternalTransaction() {
        return mSessionBroker.beginExternalTransaction();
    }

    public void beginTransaction() throws DatabaseException, ConcurrencyException {
        mSessionBroker.beginTransaction();
    }

    /**
     * The integrity checker, the last-accessed descriptor and the profile are cleared on the
     * broker; the inherited ServerSession equivalents on this object are not touched by these
     * methods.
     */
    public void clearIntegrityChecker() {
        mSessionBroker.clearIntegrityChecker();
    }

    public void clearLastDescriptorAccessed() {
        mSessionBroker.clearLastDescriptorAccessed();
    }

    public void clearProfile() {
        mSessionBroker.clearProfile();
    }

    /**
     * Returns the broker's clone rather than a new adapter, so the result has whatever type the
     * broker's clone method produces.
     */
    @Override
    public Object clone() {
        return mSessionBroker.clone();
    }

    public boolean commitExternalTransaction() {
        return mSessionBroker.commitExternalTransaction();
    }

    public void commitTransaction() throws DatabaseException, ConcurrencyException {
        mSessionBroker.commitTransaction();
    }

    /**
     * Both comparison methods forward to the broker and return its answer unchanged;
     * compareObjectsDontMatch is not computed here as the negation of compareObjects.
     */
    public boolean compareObjects(Object firstObject, Object secondObject) {
        return mSessionBroker.compareObjects(firstObject, secondObject);
    }

    public boolean compareObjectsDontMatch(Object firstObject, Object secondObject) {
        return mSessionBroker.compareObjectsDontMatch(firstObject, secondObject);
    }

    /**
     * The string-level logging shortcuts config, fine, finer, finest, info, warning and severe
     * each forward both arguments as given, so any filtering by level is up to the broker.
     */
    public void config(String loggedString, String logLevel) {
        mSessionBroker.config(loggedString, logLevel);
    }

    /**
     * Connecting and disconnecting act on the broker and, through it, on whatever member sessions
     * it manages.
     */
    public void connect() throws DatabaseException {
        mSessionBroker.connect();
    }

    public boolean containsQuery(String queryName) {
        return mSessionBroker.containsQuery(queryName);
    }

    public void copyDescriptorNamedQueries(boolean allowSameQueryNameDiffArgsCopyToSession) {
        mSessionBroker.copyDescriptorNamedQueries(allowSameQueryNameDiffArgsCopyToSession);
    }

    /**
     * Both copyObject overloads return the broker's copy; the policy, when given, is passed on
     * unchanged.
     */
    public Object copyObject(Object object, ObjectCopyingPolicy policy) {
        return mSessionBroker.copyObject(object, policy);
    }

    public Object copyObject(Object object) {
        return mSessionBroker.copyObject(object);
    }

    public Vector copyReadOnlyClasses() {
        return mSessionBroker.copyReadOnlyClasses();
    }

    /**
     * Neither deleteAllObjects overload catches anything, so a DatabaseException or
     * OptimisticLockException from the broker reaches the caller as thrown.
     */
    public void deleteAllObjects(Collection domainObjects) throws DatabaseException,
            OptimisticLockException {
        mSessionBroker.deleteAllObjects(domainObjects);
    }

    public void deleteAllObjects(Vector domainObjects) throws DatabaseException,
            OptimisticLockException {
        mSessionBroker.deleteAllObjects(domainObjects);
    }

    /**
     * Returns whatever object the broker returns for the deletion.
     */
    @Override
    public Object deleteObject(Object object) throws DatabaseException, OptimisticLockException {
        return mSessionBroker.deleteObject(object);
    }

    public void disconnect() throws DatabaseException {
        mSessionBroker.disconnect();
    }

    public boolean doesObjectExist(Object object) throws DatabaseException {
        return mSessionBroker.doesObjectExist(object);
    }

    public void dontLogMessages() {
        mSessionBroker.dontLogMessages();
    }

    /**
     * The profile-ending overloads mirror startOperationProfile further down; the profile name,
     * query and operation subtype are forwarded untouched.
     */
    public void endOperationProfile(String profileName, DatabaseQuery queryForProfileEntry,
            int newProfileEntryOperationSubtype) {
        mSessionBroker.endOperationProfile(profileName, queryForProfileEntry,
                newProfileEntryOperationSubtype);
    }

    public void endOperationProfile(String profileName) {
        mSessionBroker.endOperationProfile(profileName);
    }

    /**
     * Equality, hashCode and toString are taken from the broker: hashCode and toString are exactly
     * the broker's, and equals returns the broker's verdict on the argument, whatever that
     * argument is.
     */
    @Override
    public boolean equals(Object obj) {
        return mSessionBroker.equals(obj);
    }

    /**
     * Runs the call with the given translation row and query on the broker; no row or query
     * preparation happens in the adapter.
     */
    public Object executeCall(Call call, AbstractRecord translationRow, DatabaseQuery query)
            throws DatabaseException {
        return mSessionBroker.executeCall(call, translationRow, query);
    }

    /**
     * Returns the broker's integer result for the non-selecting call; executeNonSelectingSQL below
     * returns nothing.
     */
    public int executeNonSelectingCall(Call call) throws DatabaseException {
        return mSessionBroker.executeNonSelectingCall(call);
    }

    public void executeNonSelectingSQL(String sql) throws DatabaseException {
        mSessionBroker.executeNonSelectingSQL(sql);
    }

    /**
     * The retry count is passed through unchanged; this adapter adds no retry loop of its own, so
     * any retrying happens in the broker.
     */
    public Object executeQuery(DatabaseQuery query, AbstractRecord databaseRow, int retryCount)
            throws DatabaseException {
        return mSessionBroker.executeQuery(query, databaseRow, retryCount);
    }

    public Object executeQuery(DatabaseQuery query, AbstractRecord row) throws DatabaseException {
        return mSessionBroker.executeQuery(query, row);
    }

    /**
     * Query objects go to the broker unchanged, together with the argument list or row where an
     * overload takes one.
     */
    @Override
    public Object executeQuery(DatabaseQuery query, List argumentValues) throws DatabaseException {
        return mSessionBroker.executeQuery(query, argumentValues);
    }

    @Override
    public Object executeQuery(DatabaseQuery query) throws DatabaseException {
        return mSessionBroker.executeQuery(query);
    }

    /**
     * Named-query overloads with a domain class pass the class along with the name. The one-, two-
     * and three-argument forms forward the loose arguments as separate parameters instead of
     * building a list here.
     */
    public Object executeQuery(String queryName, Class domainClass, List argumentValues)
            throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, domainClass, argumentValues);
    }

    public Object executeQuery(String queryName, Class domainClass, Object arg1, Object arg2,
            Object arg3) throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, domainClass, arg1, arg2, arg3);
    }

    public Object executeQuery(String queryName, Class domainClass, Object arg1, Object arg2)
            throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, domainClass, arg1, arg2);
    }

    public Object executeQuery(String queryName, Class domainClass, Object arg1)
            throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, domainClass, arg1);
    }

    public Object executeQuery(String queryName, Class domainClass, Vector argumentValues)
            throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, domainClass, argumentValues);
    }

    public Object executeQuery(String queryName, Class domainClass) throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, domainClass);
    }

    /**
     * Overloads without a domain class forward only the name and arguments, so resolving the name
     * to a query is left entirely to the broker.
     */
    public Object executeQuery(String queryName, List argumentValues) throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, argumentValues);
    }

    public Object executeQuery(String queryName, Object arg1, Object arg2, Object arg3)
            throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, arg1, arg2, arg3);
    }

    public Object executeQuery(String queryName, Object arg1, Object arg2) throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, arg1, arg2);
    }

    public Object executeQuery(String queryName, Object arg1) throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, arg1);
    }

    public Object executeQuery(String queryName, Vector argumentValues) throws DatabaseException {
        return mSessionBroker.executeQuery(queryName, argumentValues);
    }

    public Object executeQuery(String queryName) throws DatabaseException {
        return mSessionBroker.executeQuery(queryName);
    }

    /**
     * Both selecting methods return the broker's Vector of results as is.
     */
    public Vector executeSelectingCall(Call call) throws DatabaseException {
        return mSessionBroker.executeSelectingCall(call);
    }

    public Vector executeSQL(String sql) throws DatabaseException {
        return mSessionBroker.executeSQL(sql);
    }

    public void fine(String loggedString, String logLevel) {
        mSessionBroker.fine(loggedString, logLevel);
    }

    public void finer(String loggedString, String logLevel) {
        mSessionBroker.finer(loggedString, logLevel);
    }

    public void finest(String loggedString, String logLevel) {
        mSessionBroker.finest(loggedString, logLevel);
    }

    /**
     * The accessor comes from the broker rather than from this adapter's inherited connection
     * pools, which this class never sets up.
     */
    @Override
    public Accessor getAccessor() {
        return mSessionBroker.getAccessor();
    }

    public ExposedNodeLinkedList getActiveCommandThreads() {
        return mSessionBroker.getActiveCommandThreads();
    }

    /**
     * The active session and the active unit of work are the broker's, not objects tied to this
     * adapter.
     */
    public Session getActiveSession() {
        return mSessionBroker.getActiveSession();
    }

    public UnitOfWork getActiveUnitOfWork() {
        return mSessionBroker.getActiveUnitOfWork();
    }

    public Map getAliasDescriptors() {
        return mSessionBroker.getAliasDescriptors();
    }

    public List<DatabaseQuery> getAllQueries() {
        return mSessionBroker.getAllQueries();
    }

    public AsOfClause getAsOfClause() {
        return mSessionBroker.getAsOfClause();
    }

    /**
     * Asks the wrapped broker for its own broker, which is a different question from
     * getSessionBroker above.
     */
    @Override
    public AbstractSession getBroker() {
        return mSessionBroker.getBroker();
    }

    /**
     * Descriptor lookups by class, by instance and by alias all read the broker's descriptor
     * registry.
     */
    @Override
    public ClassDescriptor getClassDescriptor(Class theClass) {
        return mSessionBroker.getClassDescriptor(theClass);
    }

    public ClassDescriptor getClassDescriptor(Object object) {
        return mSessionBroker.getClassDescriptor(object);
    }

    public ClassDescriptor getClassDescriptorForAlias(String alias) {
        return mSessionBroker.getClassDescriptorForAlias(alias);
    }

    /**
     * The command manager and commit manager are the broker's; the matching setters further down
     * write to the same broker.
     */
    public CommandManager getCommandManager() {
        return mSessionBroker.getCommandManager();
    }

    public CommitManager getCommitManager() {
        return mSessionBroker.getCommitManager();
    }

    public long getConnectedTime() {
        return mSessionBroker.getConnectedTime();
    }

    /**
     * The datasource login and platform are the broker's, so they reflect the broker's
     * configuration rather than any inherited ServerSession login.
     */
    @Override
    public Login getDatasourceLogin() {
        return mSessionBroker.getDatasourceLogin();
    }

    @Override
    public Platform getDatasourcePlatform() {
        return mSessionBroker.getDatasourcePlatform();
    }

    public Vector getDefaultReadOnlyClasses() {
        return mSessionBroker.getDefaultReadOnlyClasses();
    }

    public ReferenceMode getDefaultReferenceMode() {
        return mSessionBroker.getDefaultReferenceMode();
    }

    /**
     * These getDescriptor overrides keep the superclass's descriptor lookups pointed at the
     * broker, just like getClassDescriptor.
     */
    @Override
    public ClassDescriptor getDescriptor(Class theClass) {
        return mSessionBroker.getDescriptor(theClass);
    }

    @Override
    public ClassDescriptor getDescriptor(Object object) {
        return mSessionBroker.getDescriptor(object);
    }

    public ClassDescriptor getDescriptorForAlias(String alias) {
        return mSessionBroker.getDescriptorForAlias(alias);
    }

    @Override
    public Map getDescriptors() {
        return mSessionBroker.getDescriptors();
    }

    /**
     * Besides returning the broker's event manager, stores it in the inherited eventManager field.
     * Superclass code that reads that field directly then sees the same manager once this method
     * has run at least once; before the first call the field keeps whatever value the superclass
     * gave it.
     */
    @Override
    public SessionEventManager getEventManager() {
        this.eventManager = mSessionBroker.getEventManager();
        return this.eventManager;
    }

    /**
     * The exception handler and its class name are read from the broker; setExceptionHandler
     * further down writes to the same place.
     */
    public ExceptionHandler getExceptionHandler() {
        return mSessionBroker.getExceptionHandler();
    }

    public String getExceptionHandlerClass() {
        return mSessionBroker.getExceptionHandlerClass();
    }

    /**
     * The broker decides which session would execute the given query; the adapter adds no logic to
     * that choice.
     */
    public AbstractSession getExecutionSession(DatabaseQuery query) {
        return mSessionBroker.getExecutionSession(query);
    }

    public ExternalTransactionController getExternalTransactionController() {
        return mSessionBroker.getExternalTransactionController();
    }

    /**
     * Both identity map accessors, the public one and the internal one, come from the broker, so
     * cache access through the adapter goes through the broker's accessors.
     */
    @Override
    public IdentityMapAccessor getIdentityMapAccessor() {
        return mSessionBroker.getIdentityMapAccessor();
    }

    public org.eclipse.persistence.internal.sessions.IdentityMapAccessor getIdentityMapAccessorInstance() {
        return mSessionBroker.getIdentityMapAccessorInstance();
    }

    public IntegrityChecker getIntegrityChecker() {
        return mSessionBroker.getIntegrityChecker();
    }

    public List getJPAQueries() {
        return mSessionBroker.getJPAQueries();
    }

    /**
     * The log writer, log level and session string are read from the broker, matching setLog and
     * setLogLevel further down.
     */
    public Writer getLog() {
        return mSessionBroker.getLog();
    }

    @Override
    public DatabaseLogin getLogin() {
        return mSessionBroker.getLogin();
    }

    public int getLogLevel() {
        return mSessionBroker.getLogLevel();
    }

    public int getLogLevel(String category) {
        return mSessionBroker.getLogLevel(category);
    }

    public String getLogSessionString() {
        return mSessionBroker.getLogSessionString();
    }

    /**
     * The name is the broker's; setName further down writes to the broker, so a name set through
     * the adapter reads back unchanged.
     */
    @Override
    public String getName() {
        return mSessionBroker.getName();
    }

    public long getNextQueryId() {
        return mSessionBroker.getNextQueryId();
    }

    /**
     * Sequence values for a domain class are drawn from the broker's sequencing, the same one
     * getSequencing returns.
     */
    public Number getNextSequenceNumberValue(Class domainClass) {
        return mSessionBroker.getNextSequenceNumberValue(domainClass);
    }

    public int getNumberOfActiveUnitsOfWork() {
        return mSessionBroker.getNumberOfActiveUnitsOfWork();
    }

    /**
     * Covariant override that returns the broker's parent typed as a SessionBroker.
     */
    @Override
    public SessionBroker getParent() {
        return mSessionBroker.getParent();
    }

    /**
     * Both flags are forwarded unchanged; the single-argument overload below leaves their defaults
     * to the broker.
     */
    public AbstractSession getParentIdentityMapSession(DatabaseQuery query,
            boolean canReturnSelf, boolean terminalOnly) {
        return mSessionBroker
                .getParentIdentityMapSession(query, canReturnSelf, terminalOnly);
    }

    public AbstractSession getParentIdentityMapSession(DatabaseQuery query) {
        return mSessionBroker.getParentIdentityMapSession(query);
    }

    /**
     * The no-argument form returns the broker's DatabasePlatform, while getPlatform(Class) lets
     * the broker choose the platform for a given domain class.
     */
    @Override
    public DatabasePlatform getPlatform() {
        return mSessionBroker.getPlatform();
    }

    @Override
    public Platform getPlatform(Class domainClass) {
        return mSessionBroker.getPlatform(domainClass);
    }

    public SessionProfiler getProfiler() {
        return mSessionBroker.getProfiler();
    }

    @Override
    public Project getProject() {
        return mSessionBroker.getProject();
    }

    /**
     * Properties are read from the broker; setProperty, setProperties and removeProperty further
     * down change the same broker-side map.
     */
    @Override
    public Map getProperties() {
        return mSessionBroker.getProperties();
    }

    @Override
    public Object getProperty(String name) {
        return mSessionBroker.getProperty(name);
    }

    public Map getQueries() {
        return mSessionBroker.getQueries();
    }

    /**
     * The List and Vector overloads of getQuery each forward their arguments unchanged, as does
     * the name-only overload.
     */
    public DatabaseQuery getQuery(String name, List arguments) {
        return mSessionBroker.getQuery(name, arguments);
    }

    public DatabaseQuery getQuery(String name, Vector arguments) {
        return mSessionBroker.getQuery(name, arguments);
    }

    public DatabaseQuery getQuery(String name) {
        return mSessionBroker.getQuery(name);
    }

    /**
     * Root-session resolution for a query is done by the broker.
     */
    public AbstractSession getRootSession(DatabaseQuery query) {
        return mSessionBroker.getRootSession(query);
    }

    public Sequencing getSequencing() {
        return mSessionBroker.getSequencing();
    }

    @Override
    public SequencingControl getSequencingControl() {
        return mSessionBroker.getSequencingControl();
    }

    /**
     * The server platform is read from the broker; setServerPlatform further down writes to it
     * once the field is assigned.
     */
    public ServerPlatform getServerPlatform() {
        return mSessionBroker.getServerPlatform();
    }

    /**
     * Session lookup by class or by name happens inside the broker, and a ValidationException from
     * the broker reaches the caller unchanged.
     */
    public AbstractSession getSessionForClass(Class theClass) throws ValidationException {
        return mSessionBroker.getSessionForClass(theClass);
    }

    @Override
    public AbstractSession getSessionForName(String name) throws ValidationException {
        return mSessionBroker.getSessionForName(name);
    }

    /**
     * The session log is the broker's, shared with every logging method of this class.
     */
    @Override
    public SessionLog getSessionLog() {
        return mSessionBroker.getSessionLog();
    }

    /**
     * The broker's name-to-session map, which registerSession and setSessionsByName further down
     * also change.
     */
    public Map getSessionsByName() {
        return mSessionBroker.getSessionsByName();
    }

    public String getSessionTypeString() {
        return mSessionBroker.getSessionTypeString();
    }

    /**
     * The transaction mutex is the broker's, so locking through it coordinates with the broker's
     * own transactions.
     */
    public ConcurrencyManager getTransactionMutex() {
        return mSessionBroker.getTransactionMutex();
    }

    /**
     * Exceptions go to the broker's handling; whether these methods return a value or rethrow
     * depends on the broker, since the adapter adds no handling of its own.
     */
    public Object handleException(RuntimeException exception) throws RuntimeException {
        return mSessionBroker.handleException(exception);
    }

    public Object handleSevere(RuntimeException exception) throws RuntimeException {
        return mSessionBroker.handleSevere(exception);
    }

    /**
     * hasBroker and the other has-checks below answer for the broker, not for the adapter's
     * inherited fields.
     */
    public boolean hasBroker() {
        return mSessionBroker.hasBroker();
    }

    public boolean hasCommitManager() {
        return mSessionBroker.hasCommitManager();
    }

    public boolean hasDescriptor(Class theClass) {
        return mSessionBroker.hasDescriptor(theClass);
    }

    public boolean hasExceptionHandler() {
        return mSessionBroker.hasExceptionHandler();
    }

    public boolean hasExternalTransactionController() {
        return mSessionBroker.hasExternalTransactionController();
    }

    @Override
    public int hashCode() {
        return mSessionBroker.hashCode();
    }

    public boolean hasProperties() {
        return mSessionBroker.hasProperties();
    }

    /**
     * The count of sequencing callbacks is the broker's, as is isSequencingCallbackRequired
     * further down.
     */
    public int howManySequencingCallbacks() {
        return mSessionBroker.howManySequencingCallbacks();
    }

    public void incrementProfile(String profileKey) {
        mSessionBroker.incrementProfile(profileKey);
    }

    public void info(String loggedString, String logLevel) {
        mSessionBroker.info(loggedString, logLevel);
    }

    /**
     * The connected time is set on the broker, so getConnectedTime reads back the value set here.
     */
    public void initializeConnectedTime() {
        mSessionBroker.initializeConnectedTime();
    }

    /**
     * Descriptor initialization, in all of its overloads, runs on the broker's descriptors.
     */
    public void initializeDescriptorIfSessionAlive(ClassDescriptor descriptor) {
        mSessionBroker.initializeDescriptorIfSessionAlive(descriptor);
    }

    public void initializeDescriptors() {
        mSessionBroker.initializeDescriptors();
    }

    public void initializeDescriptors(Collection descriptors) {
        mSessionBroker.initializeDescriptors(descriptors);
    }

    public void initializeDescriptors(Map descriptors) {
        mSessionBroker.initializeDescriptors(descriptors);
    }

    /**
     * The null check covers calls that arrive before the constructor body assigns the field, such
     * as any made from the superclass constructor, which Java runs first. Such a call does
     * nothing; later calls forward as usual.
     */
    public void initializeIdentityMapAccessor() {
        if (mSessionBroker != null)
            mSessionBroker.initializeIdentityMapAccessor();
    }

    /**
     * Sequencing is initialized on the broker; the adapter holds no sequencing of its own.
     */
    public void initializeSequencing() {
        mSessionBroker.initializeSequencing();
    }

    public Object insertObject(Object domainObject) throws DatabaseException {
        return mSessionBroker.insertObject(domainObject);
    }

    /**
     * Skips the adapter's inherited internal query path entirely: the broker executes the query
     * with the given row, and a QueryException or DatabaseException passes through unchanged.
     */
    public Object internalExecuteQuery(DatabaseQuery query, AbstractRecord databaseRow)
            throws DatabaseException, QueryException {
        return mSessionBroker.internalExecuteQuery(query, databaseRow);
    }

    /**
     * Type checks such as isBroker, isClientSession and isSessionBroker report the broker's
     * answers, so callers see the broker's kind even though this object is a ServerSession
     * subclass.
     */
    public boolean isBroker() {
        return mSessionBroker.isBroker();
    }

    /**
     * Read-only checks use the broker's read-only classes, the same ones returned by
     * copyReadOnlyClasses and getDefaultReadOnlyClasses.
     */
    public boolean isClassReadOnly(Class theClass, ClassDescriptor descriptor) {
        return mSessionBroker.isClassReadOnly(theClass, descriptor);
    }

    public boolean isClassReadOnly(Class theClass) {
        return mSessionBroker.isClassReadOnly(theClass);
    }

    public boolean isClientSession() {
        return mSessionBroker.isClientSession();
    }

    public boolean isClientSessionBroker() {
        return mSessionBroker.isClientSessionBroker();
    }

    /**
     * Connection and transaction state are the broker's, so these answers change with the broker's
     * login, logout and transactions.
     */
    public boolean isConnected() {
        return mSessionBroker.isConnected();
    }

    public boolean isDatabaseSession() {
        return mSessionBroker.isDatabaseSession();
    }

    public boolean isDistributedSession() {
        return mSessionBroker.isDistributedSession();
    }

    public boolean isExclusiveConnectionRequired() {
        return mSessionBroker.isExclusiveConnectionRequired();
    }

    public boolean isExclusiveIsolatedClientSession() {
        return mSessionBroker.isExclusiveIsolatedClientSession();
    }

    public boolean isFinalizersEnabled() {
        return mSessionBroker.isFinalizersEnabled();
    }

    public boolean isHistoricalSession() {
        return mSessionBroker.isHistoricalSession();
    }

    public boolean isInBroker() {
        return mSessionBroker.isInBroker();
    }

    public boolean isInProfile() {
        return mSessionBroker.isInProfile();
    }

    public boolean isInTransaction() {
        return mSessionBroker.isInTransaction();
    }

    public boolean isIsolatedClientSession() {
        return mSessionBroker.isIsolatedClientSession();
    }

    public boolean isRemoteSession() {
        return mSessionBroker.isRemoteSession();
    }

    public boolean isRemoteUnitOfWork() {
        return mSessionBroker.isRemoteUnitOfWork();
    }

    public boolean isSequencingCallbackRequired() {
        return mSessionBroker.isSequencingCallbackRequired();
    }

    public boolean isServerSession() {
        // Always reported as a server session, since the wrapped broker is a server session broker.
        return true;
    }

    /**
     * The constructor asserted this answer was true when the adapter was built; the method still
     * asks the broker each time rather than returning a stored value.
     */
    public boolean isServerSessionBroker() {
        return mSessionBroker.isServerSessionBroker();
    }

    @Override
    public boolean isSessionBroker() {
        return mSessionBroker.isSessionBroker();
    }

    public boolean isSynchronized() {
        return mSessionBroker.isSynchronized();
    }

    public boolean isUnitOfWork() {
        return mSessionBroker.isUnitOfWork();
    }

    /**
     * Both overloads derive the key through the broker's descriptors, and a ValidationException
     * reaches the caller unchanged.
     */
    public Object keyFromObject(Object domainObject, ClassDescriptor descriptor)
            throws ValidationException {
        return mSessionBroker.keyFromObject(domainObject, descriptor);
    }

    public Vector keyFromObject(Object domainObject) throws ValidationException {
        return mSessionBroker.keyFromObject(domainObject);
    }

    /**
     * Each log overload forwards every argument, including the accessor and the translate flag
     * where present, to the matching broker overload; nothing is formatted or filtered here.
     */
    public void log(int level, String sessionString, Object[] params, Accessor accessor,
            boolean shouldTranslate) {
        mSessionBroker.log(level, sessionString, params, accessor, shouldTranslate);
    }

    public void log(int level, String sessionString, Object[] params, Accessor accessor) {
        mSessionBroker.log(level, sessionString, params, accessor);
    }

    public void log(int level, String category, String message, Object param1, Object param2,
            Object param3) {
        mSessionBroker.log(level, category, message, param1, param2, param3);
    }

    public void log(int level, String category, String message, Object param1, Object param2) {
        mSessionBroker.log(level, category, message, param1, param2);
    }

    public void log(int level, String category, String message, Object param) {
        mSessionBroker.log(level, category, message, param);
    }

    public void log(int level, String category, String message, Object[] params, Accessor accessor,
            boolean shouldTranslate) {
        mSessionBroker.log(level, category, message, params, accessor, shouldTranslate);
    }

    public void log(int level, String category, String message, Object[] params, Accessor accessor) {
        mSessionBroker.log(level, category, message, params, accessor);
    }

    public void log(int level, String category, String message, Object[] params) {
        mSessionBroker.log(level, category, message, params);
    }

    public void log(int level, String category, String message) {
        mSessionBroker.log(level, category, message);
    }

    /**
     * A prepared log entry is handed to the broker as is.
     */
    public void log(SessionLogEntry entry) {
        mSessionBroker.log(entry);
    }

    /**
     * The no-argument login leaves the broker untouched, whereas the overloads taking a Login or a
     * user name and password do forward to the broker.
     */
    public void login() throws DatabaseException {
        // NOP
    }

    public void login(Login loginDetails) throws DatabaseException {
        mSessionBroker.login(loginDetails);
    }

    public void login(String username, String password) throws DatabaseException {
        mSessionBroker.login(username, password);
    }

    /**
     * Unlike the no-argument login above, this variant does forward, so it logs the broker in and
     * detects its datasource.
     */
    public void loginAndDetectDatasource() throws DatabaseException {
        mSessionBroker.loginAndDetectDatasource();
    }

    public void logMessage(int currentLevel, String message) {
        mSessionBroker.logMessage(currentLevel, message);
    }

    public void logMessage(String message) {
        mSessionBroker.logMessage(message);
    }

    /**
     * Logout forwards to the broker.
     */
    @Override
    public void logout() throws DatabaseException {
        mSessionBroker.logout();
    }

    public void logThrowable(int level, String sessionString, Throwable exception) {
        mSessionBroker.logThrowable(level, sessionString, exception);
    }

    /**
     * The connection hooks forward to the broker for the given accessor; the adapter does not
     * track connections itself.
     */
    public void postAcquireConnection(Accessor connection) {
        mSessionBroker.postAcquireConnection(connection);
    }

    public void preReleaseConnection(Accessor connection) {
        mSessionBroker.preReleaseConnection(connection);
    }

    /**
     * Query preparation is done by the broker, which returns the prepared query.
     */
    public DatabaseQuery prepareDatabaseQuery(DatabaseQuery query) {
        return mSessionBroker.prepareDatabaseQuery(query);
    }

    /**
     * Commands are processed by the broker, the same one that holds the command manager.
     */
    public void processCommand(Object command) {
        mSessionBroker.processCommand(command);
    }

    /**
     * The readAllObjects overloads differ only in how the selection is given (a Call, an
     * Expression, an SQL string or nothing); each returns the broker's Vector.
     */
    public Vector readAllObjects(Class referenceClass, Call call) throws DatabaseException {
        return mSessionBroker.readAllObjects(referenceClass, call);
    }

    public Vector readAllObjects(Class domainClass, Expression whereClause) throws DatabaseException {
        return mSessionBroker.readAllObjects(domainClass, whereClause);
    }

    public Vector readAllObjects(Class domainClass, String sqlString) throws DatabaseException {
        return mSessionBroker.readAllObjects(domainClass, sqlString);
    }

    public Vector readAllObjects(Class domainClass) throws DatabaseException {
        return mSessionBroker.readAllObjects(domainClass);
    }

    /**
     * The readObject overloads mirror readAllObjects; readObject(Object) forwards an existing
     * instance instead of a class.
     */
    public Object readObject(Class domainClass, Call call) throws DatabaseException {
        return mSessionBroker.readObject(domainClass, call);
    }

    @Override
    public Object readObject(Class domainClass, Expression objectQueryWhereClause)
            throws DatabaseException {
        return mSessionBroker.readObject(domainClass, objectQueryWhereClause);
    }

    public Object readObject(Class domainClass, String sqlString) throws DatabaseException {
        return mSessionBroker.readObject(domainClass, sqlString);
    }

    public Object readObject(Class domainClass) throws DatabaseException {
        return mSessionBroker.readObject(domainClass);
    }

    public Object readObject(Object domainObject) throws DatabaseException {
        return mSessionBroker.readObject(domainObject);
    }

    /**
     * The lock mode is a short passed unchanged; the single-argument overload leaves the mode
     * choice to the broker.
     */
    public Object refreshAndLockObject(Object object, short lockMode) throws DatabaseException {
        return mSessionBroker.refreshAndLockObject(object, lockMode);
    }

    public Object refreshAndLockObject(Object object) throws DatabaseException {
        return mSessionBroker.refreshAndLockObject(object);
    }

    public Object refreshObject(Object object) throws DatabaseException {
        return mSessionBroker.refreshObject(object);
    }

    /**
     * Finalizer registration acts on the broker, matching setIsFinalizersEnabled further down.
     */
    public void registerFinalizer() {
        mSessionBroker.registerFinalizer();
    }

    /**
     * Member sessions are registered on the broker under the given name, so getSessionForName and
     * getSessionsByName see them.
     */
    public void registerSession(String name, AbstractSession session) {
        mSessionBroker.registerSession(name, session);
    }

    public void registerSession(String name, Session session) {
        mSessionBroker.registerSession(name, session);
    }

    /**
     * release and the connection-release methods below forward to the broker, whereas
     * releaseClientSession near the end of the class throws.
     */
    public void release() {
        mSessionBroker.release();
    }

    public void releaseJTSConnection() {
        mSessionBroker.releaseJTSConnection();
    }

    public void releaseReadConnection(Accessor connection) {
        mSessionBroker.releaseReadConnection(connection);
    }

    /**
     * The unit of work is released through the broker that acquireUnitOfWork used.
     */
    public void releaseUnitOfWork(UnitOfWorkImpl unitOfWork) {
        mSessionBroker.releaseUnitOfWork(unitOfWork);
    }

    public void removeProperty(String name) {
        mSessionBroker.removeProperty(name);
    }

    /**
     * Queries are removed from the broker's registry, by name alone or by name and arguments.
     */
    public void removeQuery(String name, Vector arguments) {
        mSessionBroker.removeQuery(name, arguments);
    }

    public void removeQuery(String queryName) {
        mSessionBroker.removeQuery(queryName);
    }

    /**
     * Rollback completes the broker transaction opened by beginTransaction.
     */
    public void rollbackTransaction() throws DatabaseException, ConcurrencyException {
        mSessionBroker.rollbackTransaction();
    }

    /**
     * The forwarding setters from here on write to the broker, and the matching getters above read
     * from it, so a value set through the adapter reads back through the adapter; these setters
     * leave the adapter's inherited fields unchanged.
     */
    public void setAccessor(Accessor accessor) {
        mSessionBroker.setAccessor(accessor);
    }

    /**
     * Sets the broker of the wrapped broker, the value getBroker reads back, not the field
     * returned by getSessionBroker.
     */
    public void setBroker(AbstractSession session) {
        mSessionBroker.setBroker(session);
    }

    public void setCommandManager(CommandManager mgr) {
        mSessionBroker.setCommandManager(mgr);
    }

    public void setCommitManager(CommitManager commitManager) {
        mSessionBroker.setCommitManager(commitManager);
    }

    public void setDatasourceLogin(Login datasourceLogin) {
        mSessionBroker.setDatasourceLogin(datasourceLogin);
    }

    public void setDefaultReferenceMode(ReferenceMode referenceMode) {
        mSessionBroker.setDefaultReferenceMode(referenceMode);
    }

    /**
     * The inherited eventManager field is not updated here; it is refreshed on the next
     * getEventManager call.
     */
    public void setEventManager(SessionEventManager eventManager) {
        mSessionBroker.setEventManager(eventManager);
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        mSessionBroker.setExceptionHandler(exceptionHandler);
    }

    public void setExternalTransactionController(ExternalTransactionController externalTransactionController) {
        mSessionBroker.setExternalTransactionController(externalTransactionController);
    }

    public void setIntegrityChecker(IntegrityChecker integrityChecker) {
        mSessionBroker.setIntegrityChecker(integrityChecker);
    }

    /**
     * The three setIs... flags are forwarded to the broker, where the matching is... getters read
     * them back.
     */
    public void setIsFinalizersEnabled(boolean isFinalizersEnabled) {
        mSessionBroker.setIsFinalizersEnabled(isFinalizersEnabled);
    }

    public void setIsInBroker(boolean isInBroker) {
        mSessionBroker.setIsInBroker(isInBroker);
    }

    public void setIsInProfile(boolean isInProfile) {
        mSessionBroker.setIsInProfile(isInProfile);
    }

    /**
     * The log writer and log level are set on the broker, so every logging method of this class
     * uses them.
     */
    public void setLog(Writer writer) {
        mSessionBroker.setLog(writer);
    }

    /**
     * Both setLogin overloads set the login on the broker; the DatabaseLogin form is the one
     * getLogin returns typed.
     */
    public void setLogin(DatabaseLogin login) {
        mSessionBroker.setLogin(login);
    }

    public void setLogin(Login login) {
        mSessionBroker.setLogin(login);
    }

    public void setLogLevel(int level) {
        mSessionBroker.setLogLevel(level);
    }

    @Override
    public void setName(String name) {
        mSessionBroker.setName(name);
    }

    public void setProfiler(SessionProfiler profiler) {
        mSessionBroker.setProfiler(profiler);
    }

    /**
     * The project is set on the broker, the one getProject reads back.
     */
    public void setProject(Project project) {
        mSessionBroker.setProject(project);
    }

    public void setProperties(Map propertiesMap) {
        mSessionBroker.setProperties(propertiesMap);
    }

    @Override
    public void setProperty(String name, Object value) {
        mSessionBroker.setProperty(name, value);
    }

    /**
     * Like initializeIdentityMapAccessor, this does nothing while the field is still unassigned
     * during superclass construction, and forwards afterwards.
     */
    public void setServerPlatform(ServerPlatform newServerPlatform) {
        if (mSessionBroker != null)
            mSessionBroker.setServerPlatform(newServerPlatform);
    }

    public void setSessionLog(SessionLog log) {
        mSessionBroker.setSessionLog(log);
    }

    /**
     * Replaces the broker's name-to-session map, which getSessionForName consults.
     */
    public void setSessionsByName(Map sessionsByName) {
        mSessionBroker.setSessionsByName(sessionsByName);
    }

    /**
     * The propagate-changes flag is stored on the broker and read back by shouldPropagateChanges.
     */
    public void setShouldPropagateChanges(boolean shouldPropagateChanges) {
        mSessionBroker.setShouldPropagateChanges(shouldPropagateChanges);
    }

    public void setSynchronized(boolean isSynchronized) {
        mSessionBroker.setSynchronized(isSynchronized);
    }

    /**
     * The JTS-start flag is stored on the broker and read back by
     * wasJTSTransactionInternallyStarted.
     */
    public void setWasJTSTransactionInternallyStarted(boolean wasJTSTransactionInternallyStarted) {
        mSessionBroker.setWasJTSTransactionInternallyStarted(wasJTSTransactionInternallyStarted);
    }

    public void severe(String loggedString, String logLevel) {
        mSessionBroker.severe(loggedString, logLevel);
    }

    /**
     * Log-level checks answer for the broker's log, so they agree with what the log methods above
     * actually record.
     */
    public boolean shouldLog(int Level, String category) {
        return mSessionBroker.shouldLog(Level, category);
    }

    public boolean shouldLogMessages() {
        return mSessionBroker.shouldLogMessages();
    }

    public boolean shouldLogMessages(int level) {
        return mSessionBroker.shouldLogMessages(level);
    }

    public boolean shouldPropagateChanges() {
        return mSessionBroker.shouldPropagateChanges();
    }

    /**
     * The profile key, query and subtype are forwarded as given, matching the endOperationProfile
     * overloads.
     */
    public void startOperationProfile(String profileKey, DatabaseQuery queryForProfileEntry,
            int newProfileEntryOperationSubtype) {
        mSessionBroker.startOperationProfile(profileKey, queryForProfileEntry,
                newProfileEntryOperationSubtype);
    }

    public void startOperationProfile(String profileKey) {
        mSessionBroker.startOperationProfile(profileKey);
    }

    @Override
    public String toString() {
        return mSessionBroker.toString();
    }

    /**
     * Proxy unwrapping and object wrapping are done by the broker.
     */
    public Object unwrapObject(Object proxy) {
        return mSessionBroker.unwrapObject(proxy);
    }

    public Object updateObject(Object domainObject) throws DatabaseException,
            OptimisticLockException {
        return mSessionBroker.updateObject(domainObject);
    }

    public void updateProfile(String id, Object value) {
        mSessionBroker.updateProfile(id, value);
    }

    /**
     * Cache validation and query validation run against the broker's caches and descriptors.
     */
    public void validateCache() {
        mSessionBroker.validateCache();
    }

    public void validateQuery(DatabaseQuery query) {
        mSessionBroker.validateQuery(query);
    }

    /**
     * The delete check is answered by the broker for the given object.
     */
    public boolean verifyDelete(Object object) {
        return mSessionBroker.verifyDelete(object);
    }

    public void warning(String loggedString, String logLevel) {
        mSessionBroker.warning(loggedString, logLevel);
    }

    public boolean wasJTSTransactionInternallyStarted() {
        return mSessionBroker.wasJTSTransactionInternallyStarted();
    }

    public Object wrapObject(Object wrappedObject) {
        return mSessionBroker.wrapObject(wrappedObject);
    }

    /**
     * Both writeAllObjects overloads forward unchanged, and an OptimisticLockException from the
     * broker reaches the caller as thrown.
     */
    public void writeAllObjects(Collection domainObjects) throws DatabaseException,
            OptimisticLockException {
        mSessionBroker.writeAllObjects(domainObjects);
    }

    public void writeAllObjects(Vector domainObjects) throws DatabaseException,
            OptimisticLockException {
        mSessionBroker.writeAllObjects(domainObjects);
    }

    /**
     * Returns whatever the broker returns for the written object.
     */
    public Object writeObject(Object domainObject) throws DatabaseException,
            OptimisticLockException {
        return mSessionBroker.writeObject(domainObject);
    }

    public void writesCompleted() {
        mSessionBroker.writesCompleted();
    }

    /**
     * Asks the broker whether it has an event manager, not whether the inherited field has been
     * set.
     */
    public boolean hasEventManager() {
        return mSessionBroker.hasEventManager();
    }

    /**
     * Reports the broker's login state, which the no-argument login on this adapter does not
     * change.
     */
    public boolean isLoggedIn() {
        return mSessionBroker.isLoggedIn();
    }

    /**
     * Static metamodel mappings are stored on and read from the broker.
     */
    public void addStaticMetamodelClass(String modelClassName, String metamodelClassName) {
        mSessionBroker.addStaticMetamodelClass(modelClassName, metamodelClassName);
    }

    /**
     * Clears the broker's descriptors, so lookups through the adapter see the cleared state.
     */
    public void clearDescriptors() {
        mSessionBroker.clearDescriptors();
    }

    /**
     * Copying with or without an attribute group, and copyInternal with a copy group, all forward
     * to the broker.
     */
    public Object copy(Object originalObjectOrObjects, AttributeGroup group) {
        return mSessionBroker.copy(originalObjectOrObjects, group);
    }

    public Object copy(Object originalObjectOrObjects) {
        return mSessionBroker.copy(originalObjectOrObjects);
    }

    public Object copyInternal(Object originalObject, CopyGroup copyGroup) {
        return mSessionBroker.copyInternal(originalObject, copyGroup);
    }

    /**
     * The id is computed by the broker, and a ValidationException reaches the caller unchanged.
     */
    public Object getId(Object object) throws ValidationException {
        return mSessionBroker.getId(object);
    }

    public ClassLoader getLoader() {
        return mSessionBroker.getLoader();
    }

    public String getStaticMetamodelClass(String modelClassName) {
        return mSessionBroker.getStaticMetamodelClass(modelClassName);
    }

    public boolean isLoggingOff() {
        return mSessionBroker.isLoggingOff();
    }

    /**
     * Loading of the given attribute group runs on the broker.
     */
    public void load(Object objectOrCollection, AttributeGroup group) {
        mSessionBroker.load(objectOrCollection, group);
    }

    public void processJPAQueries() {
        mSessionBroker.processJPAQueries();
    }

    /**
     * From here to the end every method throws a plain RuntimeException. Client connections,
     * connection pools, non-pooled connection limits, read pools and the sequencing server are
     * ServerSession features this adapter does not map onto the broker, so calls fail instead of
     * using inherited pool state that this class never sets up.
     */
    public void acquireClientConnection(ClientSession clientSession) throws DatabaseException,
            ConcurrencyException {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * Adding a pool throws, so no pool ever reaches the adapter's inherited pool map.
     */
    public void addConnectionPool(ConnectionPool pool) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public void addConnectionPool(String poolName, Login login, int minNumberOfConnections,
            int maxNumberOfConnections) throws ValidationException {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * Throws before anything is allocated, so the call leaves no connection to release.
     */
    public Accessor allocateReadConnection() {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public ConnectionPool getConnectionPool(String poolName) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * Even read-only pool queries throw, so code that only inspects pools has to expect a
     * RuntimeException from the adapter.
     */
    public Map getConnectionPools() {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public ConnectionPool getDefaultConnectionPool() {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * The non-pooled connection getters and setters throw as well, so no limit can be read or set
     * through the adapter.
     */
    public int getMaxNumberOfNonPooledConnections() {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public int getNumberOfNonPooledConnectionsUsed() {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public ConnectionPool getReadConnectionPool() {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * The sequencing server cannot be reached through the adapter, although getSequencing and
     * getSequencingControl above do forward.
     */
    public SequencingServer getSequencingServer() {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * Throws, so client sessions obtained from acquireClientSession cannot be released through
     * this adapter.
     */
    public void releaseClientSession(ClientSession clientSession) throws DatabaseException {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public void setConnectionPools(Map connectionPools) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * Throws, so the adapter has no default connection pool set through this method.
     */
    public void setDefaultConnectionPool() {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public void setMaxNumberOfNonPooledConnections(int maxNumberOfNonPooledConnections) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public void setNumberOfNonPooledConnectionsUsed(int numberOfNonPooledConnectionsUsed) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * Both setReadConnectionPool overloads throw, whether given a pool or a login.
     */
    public void setReadConnectionPool(ConnectionPool readConnectionPool) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public void setReadConnectionPool(Login readLogin) throws ValidationException {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * The pool-sizing arguments, for example an initial size of 1, a minimum of 2 and a maximum of
     * 10, are never read because the method throws first.
     */
    public void useExclusiveReadConnectionPool(int initialNumberOfConnections,
            int minNumerOfConnections, int maxNumerOfConnections) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public void useExclusiveReadConnectionPool(int minNumerOfConnections, int maxNumerOfConnections) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * External read pools are refused just like internal ones.
     */
    public void useExternalReadConnectionPool() {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    /**
     * Both useReadConnectionPool overloads throw before using their sizes, as with the exclusive
     * variants above.
     */
    public void useReadConnectionPool(int initialNumerOfConnections, int minNumerOfConnections,
            int maxNumerOfConnections) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }

    public void useReadConnectionPool(int minNumerOfConnections, int maxNumerOfConnections) {
        throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
    }
}
