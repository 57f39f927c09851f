/*
 * Wraps a client-side EclipseLink SessionBroker in a ClientSession subclass, so code that expects
 * a ClientSession can drive the broker. Nearly every public session method forwards its arguments
 * unchanged to the wrapped broker and returns the broker's result, so descriptors, queries,
 * transactions, logging, profiling and identity maps all belong to the broker rather than to the
 * ClientSession base. The base is built against the server-side adapter and that adapter's default
 * connection policy, and getParent hands the adapter back. A few connection and low-level
 * transaction hooks have no broker counterpart and throw RuntimeException. The broker field is set
 * only after the base constructor returns, which is why four methods tolerate it being null.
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
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.util.Assert;

/**
 * Adapter that lets a client SessionBroker be used where a ClientSession is expected.
 * 
 */
public class SessionBroker2ClientSessionAdapter extends ClientSession {

	/**
	 * Target of almost every call. It is assigned once, in the constructor after super(...)
	 * returns, so it is null only while the ClientSession base constructor is still running.
	 */
	private SessionBroker mSessionBroker;
	/**
	 * Server-side adapter this client was created from. It is kept apart from the broker because
	 * getParent returns it directly instead of asking the broker for a parent.
	 */
	private SessionBroker2ServerSessionAdapter mParent;

	/**
	 * Builds the ClientSession base from pParent and the connection policy pParent reports as its
	 * default, then rejects server brokers. Null for pParent fails inside the super(...) argument,
	 * and null for the broker fails at the assertion, so neither can produce an adapter.
	 */
	public SessionBroker2ClientSessionAdapter(SessionBroker2ServerSessionAdapter pParent, SessionBroker pClientSessionBroker) {
		// Java requires super(...) first, so the base constructor runs while mSessionBroker and
		// mParent are still null; any overridden method it reaches during that time sees the unset
		// fields.
		super(pParent, pParent.getDefaultConnectionPolicy());
		// Spring's Assert.isTrue throws IllegalArgumentException with this message when the broker
		// answers true to isServerSessionBroker(), so only client brokers are ever wrapped.
		Assert.isTrue(!pClientSessionBroker.isServerSessionBroker(), "Should be a client SessionBroker");
		// The fields are assigned only after the check passes; if the assertion throws, the
		// constructor exits and no adapter is returned.
		mParent = pParent;
		mSessionBroker = pClientSessionBroker;
	}

	/**
	 * Asks the wrapped broker for another client broker instead of going through the server
	 * adapter; the result is a plain SessionBroker and is not wrapped in a new adapter.
	 */
	public SessionBroker acquireClientSessionBroker() {
		return mSessionBroker.acquireClientSessionBroker();
	}

	/**
	 * A ValidationException raised by the broker for the given clause passes straight through to
	 * the caller.
	 */
	public Session acquireHistoricalSession(AsOfClause clause) throws ValidationException {
		return mSessionBroker.acquireHistoricalSession(clause);
	}

	/**
	 * All four unit-of-work factories return whatever the broker builds, so the unit of work is
	 * tied to the broker's sessions and not to the ClientSession base of this object.
	 */
	public UnitOfWorkImpl acquireNonSynchronizedUnitOfWork() {
		return mSessionBroker.acquireNonSynchronizedUnitOfWork();
	}

	/**
	 * The ReferenceMode overloads hand the mode over untouched; what a null mode does is decided
	 * by the broker.
	 */
	public UnitOfWorkImpl acquireNonSynchronizedUnitOfWork(ReferenceMode referenceMode) {
		return mSessionBroker.acquireNonSynchronizedUnitOfWork(referenceMode);
	}

	public UnitOfWorkImpl acquireUnitOfWork() {
		return mSessionBroker.acquireUnitOfWork();
	}

	public UnitOfWorkImpl acquireUnitOfWork(ReferenceMode referenceMode) {
		return mSessionBroker.acquireUnitOfWork(referenceMode);
	}

	/**
	 * Descriptor and alias registration lands in the broker, so a later getDescriptor,
	 * getClassDescriptor or getDescriptorForAlias on this adapter finds it.
	 */
	public void addAlias(String alias, ClassDescriptor descriptor) {
		mSessionBroker.addAlias(alias, descriptor);
	}

	public void addDescriptor(ClassDescriptor descriptor) {
		mSessionBroker.addDescriptor(descriptor);
	}

	/**
	 * With a Vector argument Java picks the Vector overload below at compile time, because Vector
	 * is more specific than Collection; both forward to the matching broker overload.
	 */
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
	 * Queries added here are stored on the broker, so containsQuery, getQuery and executeQuery on
	 * this adapter see them afterwards.
	 */
	public void addJPAQuery(DatabaseQuery query) {
		mSessionBroker.addJPAQuery(query);
	}

	public void addQuery(String name, DatabaseQuery query) {
		mSessionBroker.addQuery(name, query);
	}

	/**
	 * External transaction begin and commit are reported by the broker; the boolean result is the
	 * broker's and is not combined with any state of the base class.
	 */
	public boolean beginExternalTransaction() {
		return mSessionBroker.beginExternalTransaction();
	}

	/**
	 * Transactions are begun, committed and rolled back through the broker's public methods; the
	 * basic*Transaction hooks at the end of the class throw instead, so only these entry points
	 * work.
	 */
	public void beginTransaction() throws DatabaseException, ConcurrencyException {
		mSessionBroker.beginTransaction();
	}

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
	 * The result is the broker's clone rather than a copy of this adapter, so its runtime type is
	 * whatever the broker's clone produces.
	 */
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
	 * Object comparison uses the broker's descriptors, so both objects must be of classes the
	 * broker knows.
	 */
	public boolean compareObjects(Object firstObject, Object secondObject) {
		return mSessionBroker.compareObjects(firstObject, secondObject);
	}

	public boolean compareObjectsDontMatch(Object firstObject, Object secondObject) {
		return mSessionBroker.compareObjectsDontMatch(firstObject, secondObject);
	}

	public void config(String message, String category) {
		mSessionBroker.config(message, category);
	}

	/**
	 * Connecting and disconnecting act on the broker and its member sessions; the ClientSession
	 * base's own connection state is not consulted by this override.
	 */
	public void connect() throws DatabaseException {
		mSessionBroker.connect();
	}

	public boolean containsQuery(String queryName) {
		return mSessionBroker.containsQuery(queryName);
	}

	/**
	 * The flag is passed through as given; how same-named queries with different arguments are
	 * copied is the broker's rule.
	 */
	public void copyDescriptorNamedQueries(boolean allowSameQueryNameDiffArgsCopyToSession) {
		mSessionBroker.copyDescriptorNamedQueries(allowSameQueryNameDiffArgsCopyToSession);
	}

	/**
	 * Both copyObject overloads copy through the broker's descriptors; the one without a policy
	 * lets the broker pick its default.
	 */
	public Object copyObject(Object original, ObjectCopyingPolicy policy) {
		return mSessionBroker.copyObject(original, policy);
	}

	public Object copyObject(Object original) {
		return mSessionBroker.copyObject(original);
	}

	public Vector copyReadOnlyClasses() {
		return mSessionBroker.copyReadOnlyClasses();
	}

	/**
	 * A Vector argument binds to the Vector overload below at compile time; both forms end up in
	 * the broker's matching method with the same objects.
	 */
	public void deleteAllObjects(Collection domainObjects) throws DatabaseException, OptimisticLockException {
		mSessionBroker.deleteAllObjects(domainObjects);
	}

	public void deleteAllObjects(Vector domainObjects) throws DatabaseException, OptimisticLockException {
		mSessionBroker.deleteAllObjects(domainObjects);
	}

	/**
	 * Deletion goes to the broker, which routes the object to a member session; database and
	 * optimistic-lock failures propagate unchanged.
	 */
	public Object deleteObject(Object domainObject) throws DatabaseException, OptimisticLockException {
		return mSessionBroker.deleteObject(domainObject);
	}

	public void disconnect() throws DatabaseException {
		mSessionBroker.disconnect();
	}

	/**
	 * The existence check is answered by the broker, which may hit the database and so can throw
	 * DatabaseException.
	 */
	public boolean doesObjectExist(Object object) throws DatabaseException {
		return mSessionBroker.doesObjectExist(object);
	}

	public void dontLogMessages() {
		mSessionBroker.dontLogMessages();
	}

	/**
	 * Profiling start and end calls must pair up on the broker, since startOperationProfile below
	 * forwards there too.
	 */
	public void endOperationProfile(String operationName, DatabaseQuery query, int weight) {
		mSessionBroker.endOperationProfile(operationName, query, weight);
	}

	public void endOperationProfile(String operationName) {
		mSessionBroker.endOperationProfile(operationName);
	}

	/**
	 * Equality is whatever the broker's equals returns for the argument as given; the adapter's
	 * own fields play no part.
	 */
	public boolean equals(Object obj) {
		return mSessionBroker.equals(obj);
	}

	/**
	 * Low-level call execution with a translation row is forwarded as is; the broker decides which
	 * accessor runs it.
	 */
	public Object executeCall(Call call, AbstractRecord translationRow, DatabaseQuery query) throws DatabaseException {
		return mSessionBroker.executeCall(call, translationRow, query);
	}

	/**
	 * Returns the broker's count for the non-selecting call, for example rows affected by an
	 * update.
	 */
	public int executeNonSelectingCall(Call call) throws DatabaseException {
		return mSessionBroker.executeNonSelectingCall(call);
	}

	public void executeNonSelectingSQL(String sqlString) throws DatabaseException {
		mSessionBroker.executeNonSelectingSQL(sqlString);
	}

	/**
	 * Every executeQuery overload forwards identical arguments, so resolving a query name to a
	 * member session is done by the broker. The retryCount form passes the count through without
	 * checking its range.
	 */
	public Object executeQuery(DatabaseQuery query, AbstractRecord row, int retryCount) throws DatabaseException {
		return mSessionBroker.executeQuery(query, row, retryCount);
	}

	public Object executeQuery(DatabaseQuery query, AbstractRecord row) throws DatabaseException {
		return mSessionBroker.executeQuery(query, row);
	}

	/**
	 * Between the List and Vector overloads, a Vector argument binds to the Vector one at compile
	 * time and an ArrayList to the List one; both forward with the same values.
	 */
	public Object executeQuery(DatabaseQuery query, List argumentValues) throws DatabaseException {
		return mSessionBroker.executeQuery(query, argumentValues);
	}

	public Object executeQuery(DatabaseQuery query) throws DatabaseException {
		return mSessionBroker.executeQuery(query);
	}

	public Object executeQuery(String queryName, Class domainClass, List argumentValues) throws DatabaseException {
		return mSessionBroker.executeQuery(queryName, domainClass, argumentValues);
	}

	/**
	 * The one-, two- and three-argument named-query forms forward their arguments in the same
	 * order they were given.
	 */
	public Object executeQuery(String queryName, Class domainClass, Object arg1, Object arg2, Object arg3) throws DatabaseException {
		return mSessionBroker.executeQuery(queryName, domainClass, arg1, arg2, arg3);
	}

	public Object executeQuery(String queryName, Class domainClass, Object arg1, Object arg2) throws DatabaseException {
		return mSessionBroker.executeQuery(queryName, domainClass, arg1, arg2);
	}

	public Object executeQuery(String queryName, Class domainClass, Object arg1) throws DatabaseException {
		return mSessionBroker.executeQuery(queryName, domainClass, arg1);
	}

	public Object executeQuery(String queryName, Class domainClass, Vector argumentValues) throws DatabaseException {
		return mSessionBroker.executeQuery(queryName, domainClass, argumentValues);
	}

	/**
	 * With no argument values the named query runs as the broker has stored it for domainClass.
	 */
	public Object executeQuery(String queryName, Class domainClass) throws DatabaseException {
		return mSessionBroker.executeQuery(queryName, domainClass);
	}

	public Object executeQuery(String queryName, List argumentValues) throws DatabaseException {
		return mSessionBroker.executeQuery(queryName, argumentValues);
	}

	public Object executeQuery(String queryName, Object arg1, Object arg2, Object arg3) throws DatabaseException {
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
	 * Raw selecting calls and SQL strings are run by the broker and return the broker's Vector of
	 * rows.
	 */
	public Vector executeSelectingCall(Call call) throws DatabaseException {
		return mSessionBroker.executeSelectingCall(call);
	}

	public Vector executeSQL(String sqlString) throws DatabaseException {
		return mSessionBroker.executeSQL(sqlString);
	}

	/**
	 * The per-level logging shortcuts go to the broker's log, so the broker's log level and
	 * category settings decide what is written.
	 */
	public void fine(String message, String category) {
		mSessionBroker.fine(message, category);
	}

	public void finer(String message, String category) {
		mSessionBroker.finer(message, category);
	}

	public void finest(String message, String category) {
		mSessionBroker.finest(message, category);
	}

	/**
	 * The accessor reported is the broker's, not one taken from the ClientSession base's
	 * connection policy.
	 */
	public Accessor getAccessor() {
		return mSessionBroker.getAccessor();
	}

	public ExposedNodeLinkedList getActiveCommandThreads() {
		return mSessionBroker.getActiveCommandThreads();
	}

	/**
	 * Active session and unit-of-work lookups report the broker's state, so a unit of work
	 * acquired here shows up through these getters.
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
	 * Reports the broker's own broker field, not the wrapped broker itself.
	 */
	public AbstractSession getBroker() {
		return mSessionBroker.getBroker();
	}

	/**
	 * The class-descriptor lookups by class, by instance and by alias all search the broker's
	 * descriptor set.
	 */
	public ClassDescriptor getClassDescriptor(Class theClass) {
		return mSessionBroker.getClassDescriptor(theClass);
	}

	public ClassDescriptor getClassDescriptor(Object domainObject) {
		return mSessionBroker.getClassDescriptor(domainObject);
	}

	public ClassDescriptor getClassDescriptorForAlias(String alias) {
		return mSessionBroker.getClassDescriptorForAlias(alias);
	}

	public CommandManager getCommandManager() {
		return mSessionBroker.getCommandManager();
	}

	/**
	 * Commit manager and commit order come from the broker, so multi-session commit sequencing
	 * follows the broker's rules.
	 */
	public CommitManager getCommitManager() {
		return mSessionBroker.getCommitManager();
	}

	public long getConnectedTime() {
		return mSessionBroker.getConnectedTime();
	}

	/**
	 * Login and platform getters read from the broker's settings rather than from the server
	 * adapter given to the base.
	 */
	public Login getDatasourceLogin() {
		return mSessionBroker.getDatasourceLogin();
	}

	public Platform getDatasourcePlatform() {
		return mSessionBroker.getDatasourcePlatform();
	}

	public Vector getDefaultReadOnlyClasses() {
		return mSessionBroker.getDefaultReadOnlyClasses();
	}

	public ReferenceMode getDefaultReferenceMode() {
		return mSessionBroker.getDefaultReferenceMode();
	}

	public ClassDescriptor getDescriptor(Class theClass) {
		return mSessionBroker.getDescriptor(theClass);
	}

	public ClassDescriptor getDescriptor(Object domainObject) {
		return mSessionBroker.getDescriptor(domainObject);
	}

	public ClassDescriptor getDescriptorForAlias(String alias) {
		return mSessionBroker.getDescriptorForAlias(alias);
	}

	public Map getDescriptors() {
		return mSessionBroker.getDescriptors();
	}

	/**
	 * Session events and exception handling are the broker's, so listeners and handlers attached
	 * through setEventManager or setExceptionHandler below are the ones consulted.
	 */
	public SessionEventManager getEventManager() {
		return mSessionBroker.getEventManager();
	}

	public ExceptionHandler getExceptionHandler() {
		return mSessionBroker.getExceptionHandler();
	}

	public String getExceptionHandlerClass() {
		return mSessionBroker.getExceptionHandlerClass();
	}

	/**
	 * Picking the session that runs a given query is left entirely to the broker.
	 */
	public AbstractSession getExecutionSession(DatabaseQuery query) {
		return mSessionBroker.getExecutionSession(query);
	}

	public ExternalTransactionController getExternalTransactionController() {
		return mSessionBroker.getExternalTransactionController();
	}

	public IdentityMapAccessor getIdentityMapAccessor() {
		return mSessionBroker.getIdentityMapAccessor();
	}

	/**
	 * The internal IdentityMapAccessor is written fully qualified because the public interface of
	 * the same simple name is imported above.
	 */
	public  org.eclipse.persistence.internal.sessions.IdentityMapAccessor getIdentityMapAccessorInstance() {
		return mSessionBroker.getIdentityMapAccessorInstance();
	}

	public IntegrityChecker getIntegrityChecker() {
		return mSessionBroker.getIntegrityChecker();
	}

	public List getJPAQueries() {
		return mSessionBroker.getJPAQueries();
	}

	public Writer getLog() {
		return mSessionBroker.getLog();
	}

	public DatabaseLogin getLogin() {
		return mSessionBroker.getLogin();
	}

	/**
	 * Both log-level getters report the broker's levels; the category form answers for the named
	 * category only.
	 */
	public int getLogLevel() {
		return mSessionBroker.getLogLevel();
	}

	public int getLogLevel(String category) {
		return mSessionBroker.getLogLevel(category);
	}

	public String getLogSessionString() {
		return mSessionBroker.getLogSessionString();
	}

	public String getName() {
		return mSessionBroker.getName();
	}

	/**
	 * Query ids and sequence numbers come from the broker, so values handed out here and by the
	 * broker directly share one sequence.
	 */
	public long getNextQueryId() {
		return mSessionBroker.getNextQueryId();
	}

	public Number getNextSequenceNumberValue(Class domainClass) {
		return mSessionBroker.getNextSequenceNumberValue(domainClass);
	}

	public int getNumberOfActiveUnitsOfWork() {
		return mSessionBroker.getNumberOfActiveUnitsOfWork();
	}

	/**
	 * Returns the server adapter kept in mParent, declared as ServerSession. Apart from the
	 * constructor and the methods that throw, this is the only method that does not consult the
	 * broker.
	 */
	public ServerSession getParent() {
		return mParent;
	}

	/**
	 * Identity-map parent lookups are resolved by the broker; the two flags are forwarded without
	 * interpretation.
	 */
	public AbstractSession getParentIdentityMapSession(DatabaseQuery query, boolean canReturnSelf, boolean terminalOnly) {
		return mSessionBroker.getParentIdentityMapSession(query, canReturnSelf, terminalOnly);
	}

	public AbstractSession getParentIdentityMapSession(DatabaseQuery query) {
		return mSessionBroker.getParentIdentityMapSession(query);
	}

	/**
	 * getPlatform with no argument returns the broker's DatabasePlatform; the Class form lets the
	 * broker pick the platform of the member session mapped to that class.
	 */
	public DatabasePlatform getPlatform() {
		return mSessionBroker.getPlatform();
	}

	public Platform getPlatform(Class domainClass) {
		return mSessionBroker.getPlatform(domainClass);
	}

	public SessionProfiler getProfiler() {
		return mSessionBroker.getProfiler();
	}

	/**
	 * Project, properties and named queries are those of the broker, so setProject and setProperty
	 * below change what these return.
	 */
	public Project getProject() {
		return mSessionBroker.getProject();
	}

	public Map getProperties() {
		return mSessionBroker.getProperties();
	}

	public Object getProperty(String name) {
		return mSessionBroker.getProperty(name);
	}

	public Map getQueries() {
		return mSessionBroker.getQueries();
	}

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
	 * The root session for a query is chosen by the broker, not derived from mParent.
	 */
	public AbstractSession getRootSession(DatabaseQuery query) {
		return mSessionBroker.getRootSession(query);
	}

	/**
	 * Sequencing and its control object are the broker's, matching getNextSequenceNumberValue
	 * above.
	 */
	public Sequencing getSequencing() {
		return mSessionBroker.getSequencing();
	}

	public SequencingControl getSequencingControl() {
		return mSessionBroker.getSequencingControl();
	}

	public ServerPlatform getServerPlatform() {
		return mSessionBroker.getServerPlatform();
	}

	/**
	 * Lookup of a member session by class or by name; a ValidationException raised by the broker
	 * for an unknown key propagates.
	 */
	public AbstractSession getSessionForClass(Class domainClass) throws ValidationException {
		return mSessionBroker.getSessionForClass(domainClass);
	}

	public AbstractSession getSessionForName(String name) throws ValidationException {
		return mSessionBroker.getSessionForName(name);
	}

	public SessionLog getSessionLog() {
		return mSessionBroker.getSessionLog();
	}

	/**
	 * Returns the broker's name-to-session map, the same one registerSession and setSessionsByName
	 * below act on.
	 */
	public Map getSessionsByName() {
		return mSessionBroker.getSessionsByName();
	}

	public String getSessionTypeString() {
		return mSessionBroker.getSessionTypeString();
	}

	public ConcurrencyManager getTransactionMutex() {
		return mSessionBroker.getTransactionMutex();
	}

	/**
	 * Exceptions are passed to the broker's handler; it either returns a value for the caller or
	 * rethrows.
	 */
	public Object handleException(RuntimeException exception) throws RuntimeException {
		return mSessionBroker.handleException(exception);
	}

	public Object handleSevere(RuntimeException exception) throws RuntimeException {
		return mSessionBroker.handleSevere(exception);
	}

	/**
	 * hasBroker and isBroker report on the wrapped broker, so they describe its position, not this
	 * ClientSession subclass.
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

	/**
	 * Hash code matches the broker's, in step with equals also deciding through the broker.
	 */
	public int hashCode() {
		return mSessionBroker.hashCode();
	}

	public boolean hasProperties() {
		return mSessionBroker.hasProperties();
	}

	/**
	 * The callback count is the broker's, consistent with isSequencingCallbackRequired below.
	 */
	public int howManySequencingCallbacks() {
		return mSessionBroker.howManySequencingCallbacks();
	}

	/**
	 * mSessionBroker is still null while the base constructor runs, because it is assigned only
	 * after super(...) returns; this check turns a call made in that window into a no-op instead
	 * of a NullPointerException.
	 */
	public void incrementProfile(String operationName) {
		if (mSessionBroker != null) {
			mSessionBroker.incrementProfile(operationName);
		}
	}

	public void info(String message, String category) {
		mSessionBroker.info(message, category);
	}

	public void initializeConnectedTime() {
		mSessionBroker.initializeConnectedTime();
	}

	/**
	 * Descriptor initialisation in all its forms runs on the broker, so descriptors registered
	 * through this adapter are set up there.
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
	 * Same guard as incrementProfile: during base construction the broker is not yet set, so the
	 * call is skipped; once it is set, identity-map setup is the broker's.
	 */
	public void initializeIdentityMapAccessor() {
		if (mSessionBroker != null) {
			mSessionBroker.initializeIdentityMapAccessor();
		}
	}

	/**
	 * Sequencing is initialised on the broker, which owns the sequencing objects returned above.
	 */
	public void initializeSequencing() {
		mSessionBroker.initializeSequencing();
	}

	/**
	 * Inserts, like deletes and updates, go to the broker, which writes through the member session
	 * for the object's class.
	 */
	public Object insertObject(Object domainObject) throws DatabaseException {
		return mSessionBroker.insertObject(domainObject);
	}

	/**
	 * The internal execution path is forwarded too, so a query reaching this adapter by either
	 * entry point ends in the broker.
	 */
	public Object internalExecuteQuery(DatabaseQuery query, AbstractRecord row) throws DatabaseException, QueryException {
		return mSessionBroker.internalExecuteQuery(query, row);
	}

	public boolean isBroker() {
		return mSessionBroker.isBroker();
	}

	public boolean isClassReadOnly(Class theClass, ClassDescriptor descriptor) {
		return mSessionBroker.isClassReadOnly(theClass, descriptor);
	}

	public boolean isClassReadOnly(Class theClass) {
		return mSessionBroker.isClassReadOnly(theClass);
	}

	/**
	 * Although this object is a ClientSession subclass, isClientSession and the other type
	 * predicates return the broker's answers, so callers branching on them see a broker.
	 */
	public boolean isClientSession() {
		return mSessionBroker.isClientSession();
	}

	public boolean isClientSessionBroker() {
		return mSessionBroker.isClientSessionBroker();
	}

	public boolean isConnected() {
		return mSessionBroker.isConnected();
	}

	public boolean isDatabaseSession() {
		return mSessionBroker.isDatabaseSession();
	}

	public boolean isDistributedSession() {
		return mSessionBroker.isDistributedSession();
	}

	/**
	 * Exclusive and isolated client-session flags are the broker's, not derived from the
	 * connection policy given to the base.
	 */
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

	/**
	 * Returns false while the broker is unset during base construction; afterwards it reports the
	 * broker's profiling flag.
	 */
	public boolean isInProfile() {
		if (mSessionBroker == null) {
			return false;
		} else {
			return mSessionBroker.isInProfile();
		}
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

	/**
	 * Sequencing callback need is reported by the broker, matching howManySequencingCallbacks
	 * above.
	 */
	public boolean isSequencingCallbackRequired() {
		return mSessionBroker.isSequencingCallbackRequired();
	}

	public boolean isServerSession() {
		return mSessionBroker.isServerSession();
	}

	public boolean isServerSessionBroker() {
		return mSessionBroker.isServerSessionBroker();
	}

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
	 * The primary key is built by the broker using the supplied descriptor; a ValidationException
	 * for a bad object propagates.
	 */
	public Object keyFromObject(Object domainObject, ClassDescriptor descriptor) throws ValidationException {
		return mSessionBroker.keyFromObject(domainObject, descriptor);
	}

	/**
	 * Every log overload forwards level, category, message and parameters unchanged, so filtering
	 * and translation follow the broker's session log.
	 */
	public void log(int level, String message, Object[] params, Accessor accessor, boolean shouldTranslate) {
		mSessionBroker.log(level, message, params, accessor, shouldTranslate);
	}

	public void log(int level, String message, Object[] params, Accessor accessor) {
		mSessionBroker.log(level, message, params, accessor);
	}

	public void log(int level, String category, String message, Object param1, Object param2, Object param3) {
		mSessionBroker.log(level, category, message, param1, param2, param3);
	}

	public void log(int level, String category, String message, Object param1, Object param2) {
		mSessionBroker.log(level, category, message, param1, param2);
	}

	public void log(int level, String category, String message, Object param) {
		mSessionBroker.log(level, category, message, param);
	}

	public void log(int level, String category, String message, Object[] params, Accessor accessor, boolean shouldTranslate) {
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

	public void log(SessionLogEntry entry) {
		mSessionBroker.log(entry);
	}

	/**
	 * All login forms log the broker into its member sessions; credentials given here go to the
	 * broker, not to the ClientSession base.
	 */
	public void login() throws DatabaseException {
		mSessionBroker.login();
	}

	public void login(Login login) throws DatabaseException {
		mSessionBroker.login(login);
	}

	public void login(String userName, String password) throws DatabaseException {
		mSessionBroker.login(userName, password);
	}

	public void loginAndDetectDatasource() throws DatabaseException {
		mSessionBroker.loginAndDetectDatasource();
	}

	public void logMessage(int logLevel, String message) {
		mSessionBroker.logMessage(logLevel, message);
	}

	public void logMessage(String message) {
		mSessionBroker.logMessage(message);
	}

	public void logout() throws DatabaseException {
		mSessionBroker.logout();
	}

	/**
	 * Throwables are logged through the broker at the given level and category.
	 */
	public void logThrowable(int level, String category, Throwable throwable) {
		mSessionBroker.logThrowable(level, category,  throwable);
	}

	/**
	 * Connection acquire and release hooks are forwarded so the broker sees each accessor handed
	 * out or returned.
	 */
	public void postAcquireConnection(Accessor accessor) {
		mSessionBroker.postAcquireConnection(accessor);
	}

	public void preReleaseConnection(Accessor accessor) {
		mSessionBroker.preReleaseConnection(accessor);
	}

	/**
	 * Query preparation is the broker's, so its rules for the query's session apply.
	 */
	public DatabaseQuery prepareDatabaseQuery(DatabaseQuery query) {
		return mSessionBroker.prepareDatabaseQuery(query);
	}

	/**
	 * Remote commands reach the broker's handling, paired with getCommandManager above.
	 */
	public void processCommand(Object command) {
		mSessionBroker.processCommand(command);
	}

	/**
	 * The readAllObjects forms differ only in how the selection is given (Call, Expression, SQL
	 * string or none); each returns the broker's Vector.
	 */
	public Vector readAllObjects(Class referenceClass, Call call) throws DatabaseException {
		return mSessionBroker.readAllObjects(referenceClass, call);
	}

	public Vector readAllObjects(Class domainClass, Expression expression) throws DatabaseException {
		return mSessionBroker.readAllObjects(domainClass, expression);
	}

	public Vector readAllObjects(Class domainClass, String sqlString) throws DatabaseException {
		return mSessionBroker.readAllObjects(domainClass, sqlString);
	}

	public Vector readAllObjects(Class domainClass) throws DatabaseException {
		return mSessionBroker.readAllObjects(domainClass);
	}

	/**
	 * The readObject forms mirror readAllObjects but return a single object, resolved by the
	 * broker.
	 */
	public Object readObject(Class domainClass, Call call) throws DatabaseException {
		return mSessionBroker.readObject(domainClass, call);
	}

	public Object readObject(Class domainClass, Expression expression) throws DatabaseException {
		return mSessionBroker.readObject(domainClass, expression);
	}

	public Object readObject(Class domainClass, String sqlString) throws DatabaseException {
		return mSessionBroker.readObject(domainClass, sqlString);
	}

	public Object readObject(Class domainClass) throws DatabaseException {
		return mSessionBroker.readObject(domainClass);
	}

	public Object readObject(Object object) throws DatabaseException {
		return mSessionBroker.readObject(object);
	}

	/**
	 * The short lockMode is passed to the broker without checking its value; the one-argument form
	 * leaves the lock choice to the broker.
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
	 * Finalizer registration and the finalizer flag below are both set on the broker.
	 */
	public void registerFinalizer() {
		mSessionBroker.registerFinalizer();
	}

	/**
	 * Between the two registerSession overloads, an argument typed AbstractSession binds to this
	 * one at compile time, being more specific than Session.
	 */
	public void registerSession(String name, AbstractSession session) {
		mSessionBroker.registerSession(name, session);
	}

	public void registerSession(String name, Session session) {
		mSessionBroker.registerSession(name, session);
	}

	/**
	 * Releases the broker; this override does not call the base release, so the ClientSession
	 * state built in the constructor is left as it was.
	 */
	public void release() {
		mSessionBroker.release();
	}

	public void releaseJTSConnection() {
		mSessionBroker.releaseJTSConnection();
	}

	/**
	 * Read connections and units of work are returned to the broker that lent them out.
	 */
	public void releaseReadConnection(Accessor connection) {
		mSessionBroker.releaseReadConnection(connection);
	}

	public void releaseUnitOfWork(UnitOfWorkImpl unitOfWork) {
		mSessionBroker.releaseUnitOfWork(unitOfWork);
	}

	public void removeProperty(String property) {
		mSessionBroker.removeProperty(property);
	}

	/**
	 * Removing with argument types drops only the query whose types match; the name-only form
	 * leaves selection to the broker.
	 */
	public void removeQuery(String queryName, Vector argumentTypes) {
		mSessionBroker.removeQuery(queryName, argumentTypes);
	}

	public void removeQuery(String queryName) {
		mSessionBroker.removeQuery(queryName);
	}

	/**
	 * Rollback goes to the broker, pairing with beginTransaction and commitTransaction above.
	 */
	public void rollbackTransaction() throws DatabaseException, ConcurrencyException {
		mSessionBroker.rollbackTransaction();
	}
	
	/**
	 * Every setter in this stretch changes the broker, so the matching getter above returns the
	 * new value; the ClientSession base keeps its own, unused copies.
	 */
	public void setAccessor(Accessor accessor) {
		mSessionBroker.setAccessor(accessor);
	}

	public void setBroker(AbstractSession broker) {
		mSessionBroker.setBroker(broker);
	}

	public void setCommandManager(CommandManager mgr) {
		mSessionBroker.setCommandManager(mgr);
	}

	public void setCommitManager(CommitManager commitManager) {
		mSessionBroker.setCommitManager(commitManager);
	}

	public void setDatasourceLogin(Login login) {
		mSessionBroker.setDatasourceLogin(login);
	}

	/**
	 * The default ReferenceMode set here is what the no-argument unit-of-work factories above
	 * receive from the broker.
	 */
	public void setDefaultReferenceMode(ReferenceMode defaultReferenceMode) {
		mSessionBroker.setDefaultReferenceMode(defaultReferenceMode);
	}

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

	public void setIsFinalizersEnabled(boolean isFinalizersEnabled) {
		mSessionBroker.setIsFinalizersEnabled(isFinalizersEnabled);
	}

	public void setIsInBroker(boolean isInBroker) {
		mSessionBroker.setIsInBroker(isInBroker);
	}

	/**
	 * Sets the broker's profiling flag, the same one isInProfile reads once the broker is set.
	 */
	public void setIsInProfile(boolean inProfile) {
		mSessionBroker.setIsInProfile(inProfile);
	}

	public void setLog(Writer log) {
		mSessionBroker.setLog(log);
	}

	public void setLogin(DatabaseLogin login) {
		mSessionBroker.setLogin(login);
	}

	public void setLogin(Login login) {
		mSessionBroker.setLogin(login);
	}

	/**
	 * Log level, log writer and session log all change the broker's logging, which every log
	 * overload above uses.
	 */
	public void setLogLevel(int level) {
		mSessionBroker.setLogLevel(level);
	}

	public void setName(String name) {
		mSessionBroker.setName(name);
	}

	public void setProfiler(SessionProfiler profiler) {
		mSessionBroker.setProfiler(profiler);
	}

	public void setProject(Project project) {
		mSessionBroker.setProject(project);
	}

	public void setProperties(Map propertiesMap) {
		mSessionBroker.setProperties(propertiesMap);
	}

	public void setProperty(String propertyName, Object propertyValue) {
		mSessionBroker.setProperty(propertyName, propertyValue);
	}

	/**
	 * Guarded like incrementProfile so a call during base construction, before the broker is
	 * assigned, is skipped instead of failing.
	 */
	public void setServerPlatform(ServerPlatform newServerPlatform) {
		if (mSessionBroker != null) {
			mSessionBroker.setServerPlatform(newServerPlatform);
		}
	}

	public void setSessionLog(SessionLog log) {
		mSessionBroker.setSessionLog(log);
	}

	/**
	 * Replaces the broker's name-to-session map that getSessionsByName and getSessionForName
	 * consult.
	 */
	public void setSessionsByName(Map sessionsByName) {
		mSessionBroker.setSessionsByName(sessionsByName);
	}

	public void setShouldPropagateChanges(boolean choice) {
		mSessionBroker.setShouldPropagateChanges(choice);
	}

	public void setSynchronized(boolean synched) {
		mSessionBroker.setSynchronized(synched);
	}

	public void setWasJTSTransactionInternallyStarted(boolean wasJTSTransactionInternallyStarted) {
		mSessionBroker.setWasJTSTransactionInternallyStarted(wasJTSTransactionInternallyStarted);
	}

	public void severe(String message, String category) {
		mSessionBroker.severe(message, category);
	}

	/**
	 * Whether a message is logged is decided by the broker's level for that category.
	 */
	public boolean shouldLog(int Level, String category) {
		return mSessionBroker.shouldLog(Level, category);
	}

	public boolean shouldLogMessages() {
		return mSessionBroker.shouldLogMessages();
	}

	public boolean shouldLogMessages(int logLevel) {
		return mSessionBroker.shouldLogMessages(logLevel);
	}

	public boolean shouldPropagateChanges() {
		return mSessionBroker.shouldPropagateChanges();
	}

	/**
	 * Starting a profile on the broker; the matching endOperationProfile forms above must be
	 * called to close it.
	 */
	public void startOperationProfile(String operationName, DatabaseQuery query, int weight) {
		mSessionBroker.startOperationProfile(operationName, query, weight);
	}

	public void startOperationProfile(String operationName) {
		mSessionBroker.startOperationProfile(operationName);
	}

	/**
	 * Prints as the broker does, so log lines and debuggers show the broker and not this adapter.
	 */
	public String toString() {
		return mSessionBroker.toString();
	}

	/**
	 * Proxy wrapping and unwrapping use the broker's descriptors for the object's class.
	 */
	public Object unwrapObject(Object proxy) {
		return mSessionBroker.unwrapObject(proxy);
	}

	/**
	 * Updates go through the broker; optimistic-lock conflicts surface as OptimisticLockException.
	 */
	public Object updateObject(Object domainObject) throws DatabaseException, OptimisticLockException {
		return mSessionBroker.updateObject(domainObject);
	}

	/**
	 * Profile values are recorded on the broker's profiler.
	 */
	public void updateProfile(String operationName, Object value) {
		mSessionBroker.updateProfile(operationName, value);
	}

	public void validateCache() {
		mSessionBroker.validateCache();
	}

	/**
	 * Query validation and cache validation run on the broker and its member sessions.
	 */
	public void validateQuery(DatabaseQuery query) {
		mSessionBroker.validateQuery(query);
	}

	public boolean verifyDelete(Object domainObject) {
		return mSessionBroker.verifyDelete(domainObject);
	}

	public void warning(String message, String category) {
		mSessionBroker.warning(message, category);
	}

	public boolean wasJTSTransactionInternallyStarted() {
		return mSessionBroker.wasJTSTransactionInternallyStarted();
	}

	public Object wrapObject(Object implementation) {
		return mSessionBroker.wrapObject(implementation);
	}

	/**
	 * As with deleteAllObjects, a Vector argument binds to the Vector overload at compile time;
	 * both write through the broker.
	 */
	public void writeAllObjects(Collection domainObjects) throws DatabaseException, OptimisticLockException {
		mSessionBroker.writeAllObjects(domainObjects);
	}

	public void writeAllObjects(Vector domainObjects) throws DatabaseException, OptimisticLockException {
		mSessionBroker.writeAllObjects(domainObjects);
	}

	public Object writeObject(Object domainObject) throws DatabaseException, OptimisticLockException {
		return mSessionBroker.writeObject(domainObject);
	}

	/**
	 * Signals the broker that a batch of writes is done.
	 */
	public void writesCompleted() {
		mSessionBroker.writesCompleted();
	}

	public boolean hasEventManager() {
		return mSessionBroker.hasEventManager();
	}

	/**
	 * Static metamodel class names are stored on and read from the broker, so
	 * getStaticMetamodelClass sees names added here.
	 */
	public void addStaticMetamodelClass(String modelClassName, String metamodelClassName) {
		mSessionBroker.addStaticMetamodelClass(modelClassName, metamodelClassName);
	}

	public void clearDescriptors() {
		mSessionBroker.clearDescriptors();
	}

	/**
	 * The copy forms use the broker's descriptors; the AttributeGroup or CopyGroup decides depth,
	 * and the plain form takes the broker's default.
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
	 * Identifier and key lookups are computed by the broker, failing with ValidationException for
	 * objects it cannot map.
	 */
	public Object getId(Object domainObject) throws ValidationException {
		return mSessionBroker.getId(domainObject);
	}

	public ClassLoader getLoader() {
		return mSessionBroker.getLoader();
	}

	/**
	 * Query and pessimistic-lock timeout defaults are read from and written to the broker, so the
	 * setters below change what these return.
	 */
	public Integer getPessimisticLockTimeoutDefault() {
		return mSessionBroker.getPessimisticLockTimeoutDefault();
	}

	public int getQueryTimeoutDefault() {
		return mSessionBroker.getQueryTimeoutDefault();
	}

	public String getStaticMetamodelClass(String modelClassName) {
		return mSessionBroker.getStaticMetamodelClass(modelClassName);
	}

	public boolean isLoggingOff() {
		return mSessionBroker.isLoggingOff();
	}

	public Vector keyFromObject(Object domainObject) throws ValidationException {
		return mSessionBroker.keyFromObject(domainObject);
	}

	/**
	 * Loading the given attribute group runs against the broker.
	 */
	public void load(Object objectOrCollection, AttributeGroup group) {
		mSessionBroker.load(objectOrCollection, group);
	}

	public void processJPAQueries() {
		mSessionBroker.processJPAQueries();
	}

	public void setPessimisticLockTimeoutDefault(Integer pessimisticLockTimeoutDefault) {
		mSessionBroker.setPessimisticLockTimeoutDefault(pessimisticLockTimeoutDefault);
	}

	public void setQueryTimeoutDefault(int queryTimeoutDefault) {
		mSessionBroker.setQueryTimeoutDefault(queryTimeoutDefault);
	}

	// Methods below cannot be adapted
	public ConnectionPolicy getConnectionPolicy() {
		// Connection policy lives only in the ClientSession base, set from the parent's default in
		// the constructor; calling this getter throws an unchecked RuntimeException instead of
		// returning it.
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}
	
	/**
	 * There is no single write connection to report for a broker spanning several sessions, so any
	 * call throws.
	 */
	public Accessor getWriteConnection() {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}
	
	/**
	 * Activity is not mapped to the broker, so this predicate throws rather than answering.
	 */
	public boolean isActive() {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	/**
	 * Setting a policy would touch base state the broker never reads, so the setter throws
	 * instead.
	 */
	public void setConnectionPolicy(ConnectionPolicy connectionPolicy) {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	/**
	 * Like getWriteConnection, any attempt to set the write connection throws.
	 */
	public void setWriteConnection(Accessor writeConnection) {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");
	}

	@Override
	public void basicBeginTransaction() {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");		
	}

	@Override
	public void basicCommitTransaction() {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");		
	}

	@Override
	public void basicRollbackTransaction() {
		throw new RuntimeException("Expected to be not called. Cannot adapt this method call.");	
	}
}
