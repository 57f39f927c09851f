/*
 * Builds and logs in an EclipseLink SessionBroker holding a master-repository server session, plus
 * a work-repository session when a work repository is set. Setters supply the repositories,
 * security manager, session log and customizers. afterPropertiesSet publishes the repositories and
 * security manager in thread-locals, builds the broker, attaches a DwgObjectTemplate property,
 * then clears the thread-locals. While they are set, code run during the build can read them
 * through the static getters. SimpleSessionFactory builds each member session from a descriptor
 * set, a platform looked up by technology name, and the repository data source; getObject returns
 * the broker and destroy logs it out.
 */
package oracle.odi.core.persistence.toplink;

import java.util.Collection;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.toplink.mappings.MasterDescriptors;
import oracle.odi.core.persistence.toplink.mappings.WorkDesignDescriptors;
import oracle.odi.core.persistence.toplink.mappings.WorkRuntimeDescriptors;
import oracle.odi.core.persistence.toplink.support.PartialCascadeLockingListener;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.logging.OdiLevels;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.exceptions.EclipseLinkException;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.platform.database.DatabasePlatform;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.JNDIConnector;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.broker.SessionBroker;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Creates an EclipseLink SessionBroker initialized with master repository and
 * work repository sessions.
 *
 */
public class ContextualRepositorySessionBrokerFactoryBean
{
    /**
     * Runs once when the class loads, so the property is in place before this class builds any
     * session.
     */
    static
    {
        // Forcing eclipselink to use JAXP parser
        System.setProperty("eclipselink.xml.platform", "org.eclipse.persistence.platform.xml.jaxp.JAXPPlatform");
    }

    /**
     * Resource bundle which contains the mappings from a technology name to a
     * TopLink database platform that supports that technology as repository.
     */
    private static ResourceBundle sPlatforms = ResourceBundle.getBundle("oracle.odi.core.persistence.toplink.platforms");

    /**
     * Holds the security manager to use by the TopLink session builder
     */
    private final static ThreadLocal<oracle.odi.core.security.SecurityManager>
        sConfigTimeSecurityManagerHolder = new ThreadLocal<oracle.odi.core.security.SecurityManager>();

    /**
     * Holds the master repository to use by the TopLink session builder
     */
    private final static ThreadLocal<MasterRepository>
        sConfigTimeMasterRepositoryHolder = new ThreadLocal<MasterRepository>();

    /**
     * Holds the work repository to use by the TopLink session builder
     */
    private final static ThreadLocal<WorkRepository>
        sConfigTimeWorkRepositoryHolder = new ThreadLocal<WorkRepository>();

    /**
     * Besides null, the only login connection string createSession accepts when a data source is
     * supplied.
     */
    private static final String DEFAULT_CONNECTION_STRING = "jdbc:odbc:";
    /**
     * SQL logger
     */
    public static Logger SQL_LOGGER = Logger.getLogger("org.eclipse");

    /**
     * Returns the security manager to use for the ongoing configuration.
     * @return the security manager
     */
    public static oracle.odi.core.security.SecurityManager getConfigTimeSecurityManager()
    {
        // Non-null only on the thread running afterPropertiesSet and only while it is building;
        // other threads, or the same thread afterwards, get null.
        return sConfigTimeSecurityManagerHolder.get();
    }

    /**
     * Returns the work repository to use for the ongoing configuration.
     * @return the work repository
     */
    public static WorkRepository getConfigTimeWorkRepository()
    {
        // Also null during a build that has no work repository configured.
        return sConfigTimeWorkRepositoryHolder.get();
    }

    /**
     * Returns the master repository to use for the ongoing configuration.
     * @return the master repository
     */
    public static MasterRepository getConfigTimeMasterRepository()
    {
        // Set for the duration of afterPropertiesSet's build on the calling thread, then reset to
        // null.
        return sConfigTimeMasterRepositoryHolder.get();
    }

    /**
     * The resources required to create our TopLink SessionBroker
     */
    private oracle.odi.core.security.SecurityManager mSecurityManager;
    /**
     * Optional; given to the broker only when non-null.
     */
    private SessionLog mSessionLog;
    /**
     * Handed to the master SimpleSessionFactory, which runs it last; null means no customization.
     */
    private SessionCustomizer mMasterSessionCustomizer;
    private SessionCustomizer mWorkSessionCustomizer;

    /**
     * Reference to the factory result
     */
    private SessionBroker mServerSessionBroker;

    /**
     * Master and work repository configuration
     */
    private MasterRepository mMasterRepository;
    /**
     * Optional; when null the broker registers only the master session and no work descriptors are
     * loaded.
     */
    private WorkRepository mWorkRepository;

    /**
     * Creates the database platform for a repository technology name
     * @param pRepositoryTechnologyName the technology name
     * @return the database platform
     */
    protected DatabasePlatform createDatabasePlatform(String pRepositoryTechnologyName)
    {
        // Rejects null, empty and whitespace-only names before the bundle lookup.
        Assert.hasText(pRepositoryTechnologyName, "Repository technology name cannot be empty");

        // ResourceBundle.getString throws MissingResourceException for an unknown technology name,
        // so the state check below only covers an entry that exists but is blank.
        String lPlatformClassName = sPlatforms.getString(pRepositoryTechnologyName);

        Assert.state(StringUtils.hasText(lPlatformClassName),
            "Technology '"+pRepositoryTechnologyName+"' is not supported as ODI repository");

        try
        {
            // The named class needs an accessible no-argument constructor; any failure, including
            // a class that is not a DatabasePlatform, is rethrown wrapped in a RuntimeException.
            return (DatabasePlatform) Class.forName(lPlatformClassName).newInstance();
        }
        catch (Exception ie)
        {
            throw new RuntimeException(ie);
        }
    }

    public Object getObject()
    {
        // Null until afterPropertiesSet has completed successfully.
        return mServerSessionBroker;
    }

    public Class<?> getObjectType()
    {
        return SessionBroker.class;
    }

    public boolean isSingleton()
    {
        // Every call to getObject returns the same broker instance.
        return true;
    }

    /**
     * Order matters: validate, publish the thread-locals, build the broker and template while they
     * are visible, and clear them in finally whatever the outcome. Both the session builders and
     * the template read through the static getters.
     */
    public void afterPropertiesSet()
    {
        // Validation runs before any thread-local is set, so a failed check leaves nothing behind
        // on the thread.
        Assert.notNull(mMasterRepository, "Master repository is required");
        Assert.notNull(mSecurityManager, "Security Manager cannot be null");

        // Make repositories and security manager available during EL session
        // build
        sConfigTimeMasterRepositoryHolder.set(mMasterRepository);

        // The work holder is touched only when a work repository is configured, so
        // getConfigTimeWorkRepository returns null otherwise.
        if (mWorkRepository != null)
        {
            sConfigTimeWorkRepositoryHolder.set(mWorkRepository);
        }

        sConfigTimeSecurityManagerHolder.set(mSecurityManager);

        try
        {
            // Build a EL SessionBroker and keep a reference to it
            mServerSessionBroker = createRepositoryServerSessionBroker();
            // The finally block has not run yet, so the getters still return the published values;
            // the work repository may be null here.
            mServerSessionBroker.setProperty("DwgObjectTemplate",
                new DwgObjectTemplate(getConfigTimeMasterRepository(),
                getConfigTimeWorkRepository(),
                getConfigTimeSecurityManager()));

        }
        finally
        {
            // Remove the configuration-time values from the thread
            sConfigTimeSecurityManagerHolder.set(null);
            // Clearing in finally releases the values even when the build throws, so a reused
            // thread cannot see stale repositories in a later build.
            sConfigTimeMasterRepositoryHolder.set(null);
            // Mirrors the conditional set above; the work holder is cleared only if it was set.
            if (mWorkRepository != null)
            {
                sConfigTimeWorkRepositoryHolder.set(null);
            }
        }
    }

    public void destroy()
        throws Exception
    {
        // Requires a prior successful afterPropertiesSet; logging out the broker ends its
        // registered sessions.
        mServerSessionBroker.logout();
    }

    public void setSessionLog(SessionLog pSessionLog)
    {
        this.mSessionLog = pSessionLog;
    }

    public void setMasterSessionCustomizer(SessionCustomizer pMasterSessionCustomizer)
    {
        this.mMasterSessionCustomizer = pMasterSessionCustomizer;
    }

    public void setWorkSessionCustomizer(SessionCustomizer pWorkSessionCustomizer)
    {
        this.mWorkSessionCustomizer = pWorkSessionCustomizer;
    }

    public void setSecurityManager(oracle.odi.core.security.SecurityManager pSecurityManager)
    {
        this.mSecurityManager = pSecurityManager;
    }

    public void setMasterRepository(MasterRepository pMasterRepository)
    {
        this.mMasterRepository = pMasterRepository;
    }

    public void setWorkRepository(WorkRepository pWorkRepository)
    {
        this.mWorkRepository = pWorkRepository;
    }

    protected Session createWorkSession()
    {
        Collection<ClassDescriptor> lWorkDescriptors = null;
        try
        {
            // The type is read from the thread-local, so this method only works while
            // afterPropertiesSet is building. Design repositories get descriptors chosen by
            // technology code; every other type gets the runtime descriptor set.
            if (WorkRepository.WorkType.DESIGN == getConfigTimeWorkRepository().getType())
            {
                lWorkDescriptors = WorkDesignDescriptors.getDescriptors(mWorkRepository.getTechnologyCode());
            }
            else
            {
                lWorkDescriptors = WorkRuntimeDescriptors.getDescriptors();
            }

            SimpleSessionFactory lWorkSessionFactory =
                new SimpleSessionFactory(lWorkDescriptors, SessionNames.WORK_SESSION_NAME);
            // Platform class comes from the work repository's technology code, looked up through
            // the platforms bundle.
            lWorkSessionFactory.setDatabasePlatform(createDatabasePlatform(mWorkRepository
                .getTechnologyCode()));
            lWorkSessionFactory.setDataSource(mWorkRepository.getDataSource());
            lWorkSessionFactory.setSessionCustomizer(mWorkSessionCustomizer);
            return lWorkSessionFactory.createSession();
        }
        catch (Exception e)
        {
            // Any failure, checked or not, is wrapped and surfaces from afterPropertiesSet after
            // the thread-locals are cleared.
            throw new RuntimeException(e);
        }
    }

    protected Session createMasterSession()
    {
        Collection<ClassDescriptor> lMasterDescriptors = null;
        try
        {
            // The master descriptor set does not depend on technology; only the platform below
            // does.
            lMasterDescriptors = MasterDescriptors.getDescriptors();
            SimpleSessionFactory lMasterSessionFactory =
                new SimpleSessionFactory(lMasterDescriptors, SessionNames.MASTER_SESSION_NAME);
            lMasterSessionFactory.setDatabasePlatform(createDatabasePlatform(mMasterRepository
                .getTechnologyCode()));
            lMasterSessionFactory.setDataSource(mMasterRepository.getDataSource());
            lMasterSessionFactory.setSessionCustomizer(mMasterSessionCustomizer);
            return lMasterSessionFactory.createSession();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * The master session is registered first and the work session only if configured. The log,
     * listener and display-data flag are then applied, and login comes last so every member
     * session is registered and configured before any connection is made.
     */
    protected SessionBroker createRepositoryServerSessionBroker()
    {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "Initializing EclipseLink SessionBroker");

        SessionBroker lServerSessionBroker = new SessionBroker();
        lServerSessionBroker.registerSession(SessionNames.MASTER_SESSION_NAME, createMasterSession());
        if (mWorkRepository != null)
        {
            // The work repository is optional
            lServerSessionBroker.registerSession(SessionNames.WORK_SESSION_NAME, createWorkSession());
        }
        if (mSessionLog != null)
        {
            lServerSessionBroker.setSessionLog(mSessionLog);
        }

        // Registered on the broker's event manager, so it receives the broker's session events
        // rather than those of a single member session.
        lServerSessionBroker.getEventManager().addListener(new PartialCascadeLockingListener());
        // When the org.eclipse logger allows FINER, each member session's log also prints bound
        // parameter values with its SQL.
        if (SQL_LOGGER.isLoggable(OdiLevels.FINER))
        {
            for (Session lSession : lServerSessionBroker.getSessionsByName().values())
            {
               lSession.getSessionLog().setShouldDisplayData(true);
            }
        }
        // Logs in all registered member sessions; a connection or configuration failure is thrown
        // from here.
        lServerSessionBroker.login();

        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "EclipseLink SessionBroker initialized");
       return lServerSessionBroker;
    }

    /**
     * Builds a single EclipseLink server session from a set of descriptors,
     * an optional data source, platform and customizer.
     */
    private static class SimpleSessionFactory
    {
        /**
         * The collection of descriptors for a TopLink session
         */
        private Collection<ClassDescriptor> mDescriptors;

        /**
         * The TopLink session name
         */
        private String mSessionName;

        /**
         * The jdbc data source
         */
        private DataSource mDataSource;

        /**
         * The database platform
         */
        private DatabasePlatform mDatabasePlatform;

        /**
         * The customizer for session construction
         */
        private SessionCustomizer mSessionCustomizer;

        /**
         * The session name must have text; the descriptor collection is stored as given without
         * checks.
         */
        public SimpleSessionFactory(Collection<ClassDescriptor> pDescriptors, String pSessionName)
        {
            Assert.hasText(pSessionName, "Session name is required to create an EclipseLink session");
            mSessionName = pSessionName;
            mDescriptors = pDescriptors;
        }

        public void setDataSource(DataSource pDataSource)
        {
            mDataSource = pDataSource;
        }

        public void setDatabasePlatform(DatabasePlatform pDatabasePlatform)
        {
            mDatabasePlatform = pDatabasePlatform;
        }

        /**
         * Creates a ServerSession with the descriptors, then wires the main and sequencing logins,
         * applies the platform and finally runs the customizer. Each call yields a new session
         * that has not been logged in.
         */
        public Session createSession()
            throws EclipseLinkException
        {
            if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINEST))
                CorePersistenceLogger.LOGGER.log(OdiLevels.FINEST, "Initializing EclipseLink SessionFactory");

            ClassLoader lClassLoader = ClassUtils.getDefaultClassLoader();

            DatabaseSession lEclipseLinkSession = loadDatabaseSession(mDescriptors,
                                                                      mSessionName,
                                                                      lClassLoader);

            if (lEclipseLinkSession == null)
            {
                throw new IllegalStateException("A session named '" + mSessionName +
                    "' could not be loaded using ClassLoader [" + lClassLoader + "]. " +
                    "This is most likely a deployment issue: Can the class loader access the resource?");
            }

            // This is the login of the freshly created ServerSession, which starts out as an empty
            // DatabaseLogin.
            DatabaseLogin lEclipseLinkLogin = lEclipseLinkSession.getLogin();
            // A separate login for sequencing receives the same connector and platform as the main
            // login, so sequence values come through their own connection.
            DatabaseLogin lSequenceLogin = new DatabaseLogin();

            // With a data source, both logins get a JNDIConnector over it and external pooling, so
            // connections come from the data source's pool rather than an EclipseLink-managed
            // pool.
            if (mDataSource != null)
            {
                // Need to use external connection pooling when using a data source;
                // the session login must be left empty
                Assert.state(lEclipseLinkLogin.getConnectionString() == null ||
                    lEclipseLinkLogin.getConnectionString().equals(DEFAULT_CONNECTION_STRING),
                    "Invalid TopLink login configuration. Check TopLink session's login is left empty");

                lEclipseLinkLogin.setConnector(new JNDIConnector(mDataSource));
                lEclipseLinkLogin.setUsesExternalConnectionPooling(true);

                lSequenceLogin.setConnector(new JNDIConnector(mDataSource));
                lSequenceLogin.setUsesExternalConnectionPooling(true);
            }
            else
            {
                // Without a data source, sequencing reuses whatever connector the main login
                // already has.
                lSequenceLogin.setConnector(lEclipseLinkLogin.getConnector());
            }

            // When no platform is set, both logins keep DatabaseLogin's default platform.
            if (mDatabasePlatform != null)
            {
                lEclipseLinkLogin.usePlatform(mDatabasePlatform);
                lSequenceLogin.usePlatform(mDatabasePlatform);
            }

            // Sequence allocation then runs on a connection of its own instead of the connection
            // used by the writing transaction.
            lEclipseLinkSession.getSequencingControl()
                                           .setShouldUseSeparateConnection(true);

            // Sequencing uses its own login
            lEclipseLinkSession.getSequencingControl()
                                           .setLogin(lSequenceLogin);

            // The customizer runs last, so it sees the finished logins and can override any
            // setting above; its exceptions are wrapped in IllegalStateException.
            if (mSessionCustomizer != null)
            {
                try
                {
                    mSessionCustomizer.customize(lEclipseLinkSession);
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            }

            return lEclipseLinkSession;
        }

        private DatabaseSession loadDatabaseSession(Collection<ClassDescriptor> pDescriptors,
                                                    String pSessionName,
                                                    ClassLoader pSessionClassLoader)
            throws EclipseLinkException
        {

            // Each call builds a new named ServerSession over an empty DatabaseLogin and adds
            // every descriptor in the collection.
            DatabaseSession lSession = new ServerSession(new DatabaseLogin());
            lSession.setName(pSessionName);
            lSession.addDescriptors(pDescriptors);
            return lSession;
        }

        public void setSessionCustomizer(SessionCustomizer pSessionCustomizer)
        {
            this.mSessionCustomizer = pSessionCustomizer;
        }

    }

}
