package oracle.odi.runtime.agent;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.HashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.mbean.AgentStatus;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.mbeans.IAgentMetrics;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.impl.AliveRequestProcessor;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;
import oracle.odi.runtime.agent.support.AgentServlet;
import oracle.odi.runtime.agent.support.DefaultRuntimeAgent;
import oracle.odi.runtime.agent.utils.OdiInstanceCache;
import oracle.odi.runtime.jmx.JMXUtil;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.util.StringUtils;

/**
 * The standalone agent. <code>main</code> takes the agent name and port as -NAME= and -PORT= (and the
 * JMX port as -JMXPORT=, else the HTTP port plus 1000), and the
 * master repository connection, work repository and agent user from the ODI_* settings (system
 * property, else environment variable; the passwords encoded as AgentStarter writes them). The
 * agent serves the requests on <code>http://host:port/oraclediagent/invoke.do</code>, runs the
 * scheduler, and stops when an OdiKillAgent request calls {@link #stopAgent()}.
 */
public final class OdiAgent implements IAgentLifecycleManager {

    /** The Spring definition of the request processors and of what they use. */
    private static final String AGENT_CONTEXT = "classpath:oracle/odi/runtime/agent/agent.xml";

    /** The application name AgentStarter gives the physical agent in the topology. */
    private static final String APPLICATION_NAME = "oraclediagent";

    /** How long the server may take to answer the requests in progress once asked to stop (ms). */
    private static final long STOP_TIMEOUT = 30000L;

    private final MasterRepositoryDbInfo mMasterRepositoryDbInfo;
    private final String mWorkRepositoryName;
    private OdiInstanceCache mOdiInstanceCache;
    private GenericXmlApplicationContext mContext;
    private Server mServer;

    /**
     * @param pMasterRepositoryDbInfo the master repository connection
     * @param pWorkRepositoryName the work repository of the agent, or null for the master only
     */
    public OdiAgent(MasterRepositoryDbInfo pMasterRepositoryDbInfo, String pWorkRepositoryName) {
        mMasterRepositoryDbInfo = pMasterRepositoryDbInfo;
        mWorkRepositoryName = pWorkRepositoryName;
    }

    /**
     * Starts the agent and waits until it is stopped.
     * @param pArgs -NAME=agent name, -PORT=HTTP port and optionally -JMXPORT=JMX port
     */
    public static void main(String[] pArgs) throws Exception {
        // Each ODI_* setting is null when neither the system property nor the environment variable
        // is set. decode needs its setting, so a missing encoded password ends main here, before
        // the agent starts and outside the exit(1) handling below.
        MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(getSetting("ODI_MASTER_URL"),
            getSetting("ODI_MASTER_DRIVER"), getSetting("ODI_MASTER_USER"), decode(getSetting("ODI_MASTER_ENCODED_PASS")),
            new PoolingAttributes());
        // An unset or blank ODI_SECU_WORK_REP makes the agent work on the master repository only
        // (see the hasText check in startAgent).
        OdiAgent agent = new OdiAgent(masterInfo, getSetting("ODI_SECU_WORK_REP"));
        // Without -JMXPORT= the port is left to JMXUtil as PORT_UNKNOWN.
        String jmxPort = getArgument(pArgs, "-JMXPORT=");
        try {
            // A missing or non-numeric -PORT= throws NumberFormatException from parseInt. That is
            // a RuntimeException, so it is logged below and the JVM exits with 1. The last two
            // arguments are the connection retry count (0) and retry delay (100).
            agent.startAgent(true, Integer.parseInt(getArgument(pArgs, "-PORT=")), APPLICATION_NAME,
                             getArgument(pArgs, "-NAME="), getSetting("ODI_SUPERVISOR"),
                             String.valueOf(decode(getSetting("ODI_SUPERVISOR_ENCODED_PASS"))),
                             jmxPort == null ? JMXUtil.PORT_UNKNOWN : Integer.parseInt(jmxPort), 0, 100);
        } catch (RuntimeException e) {
            AgentLogger.severe(e, e.getMessage());
            // The JMX connector server keeps the JVM alive.
            System.exit(1);
        }
        // Blocks until stopAgent has stopped the server. The cache and context are released only
        // afterwards, so no request still uses them.
        agent.mServer.join();
        agent.mOdiInstanceCache.releaseAll();
        agent.mContext.close();
        // The JMX connector server keeps the JVM alive.
        System.exit(0);
    }

    /**
     * The first argument with the prefix wins, and the match is case-sensitive. Gives null when
     * none matches, and "" for "-PORT=" alone.
     */
    private static String getArgument(String[] pArgs, String pPrefix) {
        for (String arg : pArgs) {
            if (arg.startsWith(pPrefix)) {
                return arg.substring(pPrefix.length());
            }
        }
        return null;
    }

    /**
     * The system property wins over the environment variable, as for the other ODI_* settings.
     */
    private static String getSetting(String pName) {
        return System.getProperty(pName, System.getenv(pName));
    }

    /**
     * Decodes a password encoded by ObfuscatedString.obfuscate, as AgentStarter writes them.
     */
    private static char[] decode(String pEncoded) {
        // pEncoded must not be null: toCharArray is called on it directly.
        return SnpsStringTools.snpsDecode_backward_support(pEncoded.toCharArray(), null);
    }

    @Override
    public void startAgent(boolean pScheduled, int pPort, String pPath, String pName, String pOdiUser,
                           String pOdiPassword, int pJMXPort, int pConnectionRetryCount,
                           int pConnectionRetryDelay) {
        // A null listen address leaves the Jetty connector listening on all interfaces; SSL is off
        // and no ciphers are excluded.
        startAgent(pScheduled, pPort, null, pPath, pName, pOdiUser, pOdiPassword, pJMXPort, pConnectionRetryCount,
                   pConnectionRetryDelay, false, null, "");
    }

    /**
     * Connects to the repositories as pOdiUser, builds the request processors, serves them over
     * HTTP on pListenAddress:pPort/pPath and, if pScheduled, starts the scheduler. HTTPS is not
     * served.
     */
    @Override
    public void startAgent(boolean pScheduled, int pPort, String pListenAddress, String pPath, String pName,
                           String pOdiUser, String pOdiPassword, int pJMXPort, int pConnectionRetryCount,
                           int pConnectionRetryDelay, boolean pSSL, HashMap<String, String> sslConfig,
                           String pExcludedCiphers) {
        // Refused before AGENT_STARTING is notified and before anything is created, so there is
        // nothing to release.
        if (pSSL) {
            throw new UnsupportedOperationException("This agent serves HTTP only");
        }
        AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_STARTING, pName));
        try {
            mOdiInstanceCache = new OdiInstanceCache(mMasterRepositoryDbInfo, null);
            mOdiInstanceCache.setConnectionRetryCount(pConnectionRetryCount);
            mOdiInstanceCache.setConnectionRetryDelay(pConnectionRetryDelay);
            // A null, empty or blank work repository name falls back to the master instance.
            OdiInstance odiInstance = StringUtils.hasText(mWorkRepositoryName)
                ? mOdiInstanceCache.getWorkInstance(mWorkRepositoryName) : mOdiInstanceCache.getMasterInstance();
            // Logs in once, so that wrong agent credentials stop the start.
            odiInstance.getSecurityManager().createAuthentication(pOdiUser, pOdiPassword.toCharArray()).close();

            AgentCredential credential = new AgentCredential();
            credential.setOdiUser(pOdiUser);
            credential.setOdiDecodedPass(pOdiPassword.toCharArray());
            mContext = new GenericXmlApplicationContext();
            // These singletons are registered before load and refresh, so that the beans of
            // agent.xml can refer to them by these names.
            mContext.getBeanFactory().registerSingleton("agentName", pName);
            mContext.getBeanFactory().registerSingleton("agentCredential", credential);
            mContext.getBeanFactory().registerSingleton("odiInstanceCache", mOdiInstanceCache);
            mContext.getBeanFactory().registerSingleton("lifecycleManager", this);
            mContext.load(AGENT_CONTEXT);
            mContext.refresh();

            // Only available once refresh has run.
            SessionInformationBean sessionInformation = mContext.getBean(SessionInformationBean.class);
            sessionInformation.setMasterRepositoryId(odiInstance.getMasterRepository().getShortId());
            sessionInformation.setMasterRepositoryTimestamp(odiInstance.getMasterRepository().getRepositoryTimestamp());

            JMXUtil.setODIInstance(odiInstance);
            JMXUtil.initRemoteJMXAccess(pJMXPort, pPort, null);
            MBeanServer mbeanServer = JMXUtil.getMBeanServer();
            // Each register replaces an MBean of the same name left by an earlier start in this
            // JVM.
            registerMBean(mbeanServer, mContext.getBean(AgentStatus.class), "oracle.odi.agent:type=ODI Agent");
            // The StandardMBean wrapper exposes only the IAgentMetrics methods of the bean over
            // JMX.
            registerMBean(mbeanServer, new StandardMBean(sessionInformation, IAgentMetrics.class),
                          "oracle.odi.agent:name=sessionInformation,type=agent,application=" + pName);
            registerMBean(mbeanServer, mContext.getBean("debugService"),
                          "oracle.odi.agent:name=remoteAgentDebuggerService,type=agent,application=" + pName);

            mServer = new Server();
            ServerConnector connector = new ServerConnector(mServer);
            connector.setHost(pListenAddress);
            connector.setPort(pPort);
            mServer.addConnector(connector);
            ServletContextHandler context = new ServletContextHandler();
            // For example, pPath "oraclediagent" and the mapping below give
            // /oraclediagent/invoke.do.
            context.setContextPath("/" + pPath);
            context.addServlet(new ServletHolder(new AgentServlet(mContext.getBean(DefaultRuntimeAgent.class),
                                                                  mOdiInstanceCache, mWorkRepositoryName)), "/invoke.do");
            // Lets the server finish the requests in progress, such as the OdiKillAgent, when it stops.
            StatisticsHandler statistics = new StatisticsHandler();
            statistics.setHandler(context);
            mServer.setHandler(statistics);
            mServer.setStopTimeout(STOP_TIMEOUT);
            mServer.start();

            // The schedulers start only once the server is up. If they fail, the catch below still
            // stops the server.
            mContext.getBean(AliveRequestProcessor.class).setScheduled(pScheduled);
            if (pScheduled) {
                mContext.getBean(AgentScheduleManager.class).startSchedulers();
            }
        } catch (RuntimeException e) {
            // A RuntimeException is rethrown as it is, and checked ones are wrapped in
            // OdiRuntimeException. AGENT_READY is notified only when no exception was thrown.
            releaseAfterFailedStart();
            throw e;
        } catch (Exception e) {
            releaseAfterFailedStart();
            throw new OdiRuntimeException(e);
        }
        AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_READY, pName));
    }

    /**
     * Releases the server, repository connections and Spring context of a start that failed.
     */
    private void releaseAfterFailedStart() {
        // Any of the three may still be null, depending on where the start failed. A failing stop
        // is only logged, so the cache and context are still released.
        if (mServer != null) {
            try {
                mServer.stop();
            } catch (Exception e) {
                AgentLogger.severe(e, e.getMessage());
            }
        }
        if (mOdiInstanceCache != null) {
            mOdiInstanceCache.releaseAll();
        }
        if (mContext != null) {
            mContext.close();
        }
    }

    /**
     * Registers pMBean under pName in the agent's MBean server, in place of the MBean of an agent
     * started before in this JVM.
     */
    private static void registerMBean(MBeanServer pServer, Object pMBean, String pName) throws Exception {
        // The agent name is appended unquoted to the ObjectName. A name the ObjectName syntax
        // rejects (such as one with ',' or '=') makes the start fail here.
        ObjectName name = new ObjectName(pName);
        if (pServer.isRegistered(name)) {
            pServer.unregisterMBean(name);
        }
        pServer.registerMBean(pMBean, name);
    }

    /**
     * Closes the HTTP port; the requests in progress are still answered.
     */
    @Override
    public void stopRequestListening() {
        // The cast holds because startAgent adds only ServerConnector instances. Closing them
        // stops new connections while requests in progress go on.
        for (Connector connector : mServer.getConnectors()) {
            ((NetworkConnector) connector).close();
        }
    }

    /**
     * Stops the scheduler, then the server from another thread, since the request asking for the
     * stop waits for its answer; <code>main</code> then releases the repositories and exits.
     */
    @Override
    public void stopAgent() {
        mContext.getBean(AgentScheduleManager.class).stopSchedulers();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits up to STOP_TIMEOUT (30 s) for the requests in progress, including the
                    // one that called stopAgent. When it returns, join in main returns.
                    mServer.stop();
                } catch (Exception e) {
                    AgentLogger.severe(e, e.getMessage());
                }
            }
        }).start();
    }
}
