package oracle.odi.scripting;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.InvalidAuthenticationAPIUsageException;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ETLHelper {
    public static Logger JAVA_LOGGER = Logger.getLogger(ETLHelper.class.getName());

    /**
     * Internal class to encapsulate JDBC connection information
     */
    public static class ConnectionInfo {
        public String mJdbcDriver = null;
        public String mUrl = null;
        public String mUser = null;
        public String mPassword = null;

        public ConnectionInfo() {
        }

        public ConnectionInfo(String jdbcdriver, String url, String user, String password) {
            mJdbcDriver = jdbcdriver;
            mUrl = url;
            mUser = user;
            mPassword = password;
        }

        /**
         * All four fields must be non-null and non-empty. An empty password counts as incomplete.
         */
        public boolean isComplete() {
            return mJdbcDriver != null && mJdbcDriver.length() > 0 &&
                    mUrl != null && mUrl.length() > 0 &&
                    mUser != null && mUser.length() > 0 &&
                    mPassword != null && mPassword.length() > 0;
        }

        public String toString() {
            return mUser + "/******@" + mUrl;
        }
    }

    /**
     * Internal class to encapsulate ODI user information
     */
    public static class OdiUserInfo {
        public String mOdiUser = null;
        public String mOdiPassword = null;

        public OdiUserInfo() {
        }

        public OdiUserInfo(String name, String password) {
            mOdiUser = name;
            mOdiPassword = password;
        }

        public String toString() {
            // The password is never included, so the object can be logged.
            return mOdiUser + "/*****";
        }
    }

    /*
     * internal implementation class to handle per script REPO user versus agent
     */
    public static class AgentInfo {
        public String m_name;
        public String m_url;
        /**
         * Left at 0 by the constructors that take no port.
         */
        public int m_port;
        // ODI repo user name of the script.
        public String m_odiUser;
        // ODI password of the script user.
        public String m_odiPassword;
        /**
         * Null unless set through setPath.
         */
        public String m_path = null;
        public String m_masterRepoSignature = null;

        public AgentInfo(String name) {
            m_name = name;
        }

        public AgentInfo(String name, String odiUser, String odiPassword) {
            m_name = name;
            m_odiUser = odiUser;
            m_odiPassword = odiPassword;
        }

        public AgentInfo(String name, String url, int port, String odiUser, String odiPassword) {
            m_name = name;
            m_url = url;
            m_port = port;
            m_odiUser = odiUser;
            m_odiPassword = odiPassword;
        }

        public void setPath(String path) {
            m_path = path;
        }

        public void setMasterRepoSignature(String masterRepoSignature) {
            m_masterRepoSignature = masterRepoSignature;
        }
    }

    /**
     * Utility method to convert ResourceBundle to Map.
     */
    public static Map<String, String> convertResourceBundleToMap(ResourceBundle resource) {
        // A LinkedHashMap keeps the order in which getKeys returns the keys. Keys inherited from
        // parent bundles are included too.
        Map<String, String> map = new LinkedHashMap();

        Enumeration<String> keys = resource.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            // getString throws ClassCastException if a bundle value is not a String.
            map.put(key, resource.getString(key));
        }
        return map;
    }

    /**
     * Utility method to return an inputStream as a String buffer. The lines are joined without
     * line separators.
     */
    public static String inputStreamAsString(InputStream is) throws IOException {
        // Always decoded as UTF-8 whatever the source encoding. Line terminators are dropped, so
        // "a\nb" becomes "ab".
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        // Closing the reader also closes the caller's stream, but only when reading succeeds.
        br.close();
        return sb.toString();
    }

    /**
     * Keyed by session id code. This holds the repository session number for each remote execution
     * started with a non-empty code.
     */
    private Map<String, Number> m_sessionIdMap = new LinkedHashMap<String, Number>();
    /**
     * Same keys as m_sessionIdMap, with the string "true" or "false". A key with "true" is skipped
     * by waitForAllExecutingSessionsForAgent.
     */
    private Map<String, String> m_sessionDoneMap = new LinkedHashMap<String, String>();

    /**
     * Passed to remote agent invocations as the work repository name.
     */
    protected String workRepositoryName = null;

    /**
     * Wait for execution of the session with the specified id code, for the specified time length (in
     * milliseconds), and whether to continue or not, if error occurred.
     *
     * @param pSessionIdCode id code of the execution.
     * @param pTimeout time length to check for waiting
     * @param continueOnError continue to next operation if error occurred at this session execution
     * @throws Exception
     */
    public void waitForExecution(final String pSessionIdCode, final int pTimeout,
            final boolean continueOnError) throws Exception {

        TransactionTemplate txnTemplate =
            new TransactionTemplate(getOdiInstance().getTransactionManager());
        ITransactionCallback callback = new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {
                    internalWaitForExecution(pSessionIdCode, pTimeout, continueOnError);
                } catch (Exception ex) {
                    // Every failure, including the OdiRuntimeException for a timeout or an errored
                    // session, reaches the caller wrapped in a plain RuntimeException.
                    throw new RuntimeException(ex);
                }
                return null;
            }
        };
        txnTemplate.execute(callback);

    }

    /**
     * Wait for execution of the session with the specified id code, for the specified time length (in
     * milliseconds), and whether to continue or not, if error occurred. The session is marked as done
     * afterwards.
     *
     * @param pSessionIdCode id code of the execution.
     * @param pTimeout time length to check for waiting
     * @param continueOnError continue to next operation if error occurred at this session execution
     * @throws Exception
     */
    public void internalWaitForExecution(final String pSessionIdCode, final int pTimeout,
            final boolean continueOnError) throws Exception {

        // Only remote executions with a non-empty id code are registered, so a "local" run or an
        // unknown code fails here before the repository is touched.
        final Number sessId = m_sessionIdMap.get(pSessionIdCode);
        if (sessId == null) {
            throw new OdiRuntimeException("No session with id '" + pSessionIdCode + "' exists!");
        }

        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
        TransactionalDwgObjectTemplate template =
            new TransactionalDwgObjectTemplate(getOdiInstance(), defaultTransactionDefinition);

        try {
            template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {

                    String sessStatus = null;
                    try {
                        JAVA_LOGGER.log(Level.INFO,
                            "Waiting for execution of session with id: " + pSessionIdCode);

                        // The registered Number is read as a long, so an Integer or Long id maps
                        // to the same session number.
                        DbInt sessNo = new DbInt(sessId.longValue());
                        int totalSleepTime = 0;
                        while (true) {
                            sessStatus =
                                    InternalAgentUtils.getCurrentSessionStatus(pWorkRepository,
                                        sessNo);

                            // "D" means done, "E" means ended with errors
                            if ("D".equals(sessStatus)) {
                                JAVA_LOGGER.log(Level.INFO,
                                    "Session execution with id ''{0}'' is done!",
                                    new Object[] { pSessionIdCode });
                                break;
                            } else if ("E".equals(sessStatus)) {
                                JAVA_LOGGER.log(Level.SEVERE,
                                    "Session execution with id {0} completed with errors.",
                                    new Object[] { pSessionIdCode });
                                if (!continueOnError) {
                                    throw new OdiRuntimeException("Session execution with id " +
                                                                  sessId.intValue() +
                                                                  " terminated with errors.");
                                }
                                break;
                            }

                            try {
                                JAVA_LOGGER.log(Level.FINE,
                                    "Waiting for executing Session with id ''{0}'', status = {1}, session id = {2}",
                                    new Object[] { pSessionIdCode, sessStatus.toString(), sessId });
                                Thread.sleep(10000L);
                                totalSleepTime += 10000;
                                // The timeout is only checked after each 10 second sleep, so the
                                // wait overshoots by up to 10 seconds. With pTimeout 25000 it
                                // throws after the third sleep (30000 > 25000). With pTimeout 0 or
                                // less it still sleeps once before throwing.
                                if (totalSleepTime > pTimeout) {
                                    throw new OdiRuntimeException("Timeout (" + pTimeout +
                                                                  ") occurred while waiting for completion of execution with id '" +
                                                                  pSessionIdCode + "'");
                                }
                            } catch (InterruptedException ex) {
                                JAVA_LOGGER.log(Level.WARNING,
                                    "Interrupt detected while waiting for session execution with id ''{0}''.  Script will be continued without waiting.",
                                    new Object[] { pSessionIdCode });
                                // An interrupt ends the wait without an exception. The method then
                                // returns normally, and the session is still marked done in the
                                // finally block.
                                break;
                            }
                        }
                        JAVA_LOGGER.log(Level.FINE,
                            "Done waiting for executing Session with id ''{0}'', status = {1}, session id = {2}",
                            new Object[] { pSessionIdCode, sessStatus.toString(), sessId });

                        return null;
                    } catch (SecurityAccessException sae) {
                        throw new OdiRuntimeException(sae);
                    } catch (SQLException sqle) {
                        throw new OdiRuntimeException(sqle);
                    } catch (RuntimeException ex) {
                        // Rethrown unchanged so the timeout and error OdiRuntimeExceptions thrown
                        // above are not wrapped a second time.
                        throw ex;
                    } catch (Exception e) {
                        throw new OdiRuntimeException(e);
                    }
                }
            });
        } catch (OdiRuntimeException e) {
            throw e;
        } finally {
            // Runs even after a timeout, an error or an interrupt, so a session is never waited on
            // twice through waitForAllExecutingSessionsForAgent. A code that was never registered
            // also gets a "true" entry here.
            m_sessionDoneMap.put(pSessionIdCode, "true");
        }

    }

    /**
     * Wait until the specified agent has no running or queued sessions, for the specified time length
     * (in milliseconds), then check the registered sessions that are not yet done for errors.
     *
     * @param pAgentName name of the agent.
     * @param pTimeout time length to check for waiting
     * @param continueOnError continue to next operation if error occurred at a session execution
     * @throws Exception
     */
    public void waitForAllExecutingSessionsForAgent(final String pAgentName, final int pTimeout,
            final boolean continueOnError) throws Exception {

        TransactionTemplate txnTemplate =
            new TransactionTemplate(getOdiInstance().getTransactionManager());
        ITransactionCallback callback = new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {
                    internalWaitForAllExecutingSessionsForAgent(pAgentName, pTimeout,
                        continueOnError);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
                return null;
            }
        };
        txnTemplate.execute(callback);

    }

    /**
     * Wait until the specified agent has no running or queued sessions, for the specified time length
     * (in milliseconds), then check the registered sessions that are not yet done for errors. All
     * registered sessions are marked as done afterwards.
     *
     * @param pAgentName name of the agent.
     * @param pTimeout time length to check for waiting
     * @param continueOnError continue to next operation if error occurred at a session execution
     * @throws Exception
     */
    public void internalWaitForAllExecutingSessionsForAgent(final String pAgentName, final int pTimeout,
            final boolean continueOnError) throws Exception {

        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
        TransactionalDwgObjectTemplate template =
            new TransactionalDwgObjectTemplate(getOdiInstance(), defaultTransactionDefinition);

        try {
            template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {

                    try {
                        // The agent is matched by name in the work repository, whether or not this
                        // helper started its sessions.
                        JAVA_LOGGER.log(Level.INFO, "Waiting for all executing sessions to finish for agent: " + pAgentName);

                        int totalSleepTime = 0;
                        boolean isAnyRunningOrQueuedSessions = true;
                        while (true) {
                           isAnyRunningOrQueuedSessions = InternalAgentUtils.isAnyRunningOrQueuedSessionForAgent(pWorkRepository, pAgentName);
                            if (!isAnyRunningOrQueuedSessions) {
                                break;
                            } else
                                try {
                                    JAVA_LOGGER.log(Level.FINE, "Waiting for executing or queued sessions for agent ''{0}''", new Object[] {pAgentName});
                                    Thread.sleep(10000L);
                                    // Same 10 second polling and overshoot as
                                    // internalWaitForExecution: the timeout is tested only after a
                                    // full sleep.
                                    totalSleepTime += 10000;
                                    if (totalSleepTime > pTimeout) {
                                        throw new OdiRuntimeException("Timeout (" + pTimeout + ") occurred while waiting for completion of all sessions for agent '" + pAgentName + "'");
                                    }
                                } catch (InterruptedException ex) {
                                    JAVA_LOGGER.log(Level.WARNING, "Interrupt detected while waiting for all sessions for agent ''{0}''.  Script will be continued without waiting.", new Object[] {pAgentName});
                                    break;
                                }
                        }
                        JAVA_LOGGER.log(Level.FINE, "Done waiting for executing or queued sessions for agent ''{0}''", new Object[] {pAgentName});

                        // Only sessions not yet marked done are checked, and only status "E"
                        // counts. A session still running, for example after an interrupt ended
                        // the wait, passes without error.
                        Iterator<String> iter1 = m_sessionIdMap.keySet().iterator();
                        while (iter1.hasNext()) {
                            String key = iter1.next();
                            String doneStr = m_sessionDoneMap.get(key);
                            if ("true".equalsIgnoreCase(doneStr)) {
                                continue;
                            }
                            Number sessId = m_sessionIdMap.get(key);
                            DbInt sessNo = new DbInt(sessId.longValue());
                            String sessStatus =
                                    InternalAgentUtils.getCurrentSessionStatus(pWorkRepository,
                                        sessNo);
                            if ("E".equals(sessStatus)) {
                                JAVA_LOGGER.log(Level.SEVERE,
                                    "Session execution with id {0} completed with errors.",
                                    new Object[] { key });
                                if (!continueOnError) {
                                    throw new OdiRuntimeException("Session execution " + key +
                                                                  "(session id " +
                                                                  sessId.intValue() +
                                                                  ") terminated with errors.");
                                }
                            }
                        }

                        return null;
                    } catch (SecurityAccessException sae) {
                        throw new OdiRuntimeException(sae);
                    } catch (SQLException sqle) {
                        throw new OdiRuntimeException(sqle);
                    } catch (RuntimeException ex) {
                        throw ex;
                    } catch (Exception e) {
                        throw new OdiRuntimeException(e);
                    }
                }
            });
        } catch (OdiRuntimeException e) {
            throw e;
        } finally {
            // Marks every registered session done whatever the outcome, so a later call checks
            // none of them again.
            Iterator<String> iter1 = m_sessionIdMap.keySet().iterator();
            while (iter1.hasNext()) {
                String key = iter1.next();
                m_sessionDoneMap.put(key, "true");
            }
        }

    }

    // Check that the current user has the GENERATE permission upon 'entity'.
    void checkPermission(IRepositoryEntity entity) throws PermissionDeniedException, InvalidAuthenticationAPIUsageException {
        // A null entity is not checked at all and passes silently.
        if (entity == null) return;
        oracle.odi.core.security.SecurityManager sm = getOdiInstance().getSecurityManager();
        sm.checkPermission(entity, PermissionType.GENERATE);
    }

    /**
     * Execute the named scenario version, using the agent of the specified name ("local" runs it
     * in process).
     *
     * @param scenName The name of the scenario to execute
     * @param scenVersion The version of the scenario to execute
     * @param executionParams Execution parameters; "contextcode" is required, "synchronous" is optional.
     * @param agentInfo The agent to run the scenario with
     * @param sessionIdCode The id code under which a remote execution is registered; generated if null.
     * @param continueOnError continue if a synchronous execution terminated with errors
     */
    public void executeScenario(final String scenName, final String scenVersion,final HashMap<String, String> executionParams,
                                final AgentInfo agentInfo, String sessionIdCode,
                                final boolean continueOnError) throws Exception {
        String contextcode = (String)executionParams.get("contextcode");
        if (contextcode == null) {
            throw new OdiRuntimeException("No 'contextcode' key found in execution parameters.");
        }
        // Upper-cased before use, so "global" and "GLOBAL" select the same context.
        contextcode = contextcode.toUpperCase();
        String synchronousStr = (String)executionParams.get("synchronous");
        // Only the exact lowercase string "true" makes the run synchronous. "TRUE" or "yes" run
        // asynchronously.
        final boolean synchronous = synchronousStr != null && synchronousStr.equals("true");
        String lWorkReposName = workRepositoryName;

        if (sessionIdCode == null) {
            // For example, scenName "LOAD" and scenVersion "001" give "LOAD_001_" followed by the
            // current time in milliseconds. Two calls in the same millisecond get the same code,
            // and the later one replaces the earlier entry in both maps.
            sessionIdCode = scenName + "_" + scenVersion + "_" + System.currentTimeMillis();
        }
        if (sessionIdCode != null) {
            JAVA_LOGGER.log(Level.INFO,
                "Starting execution of scenario with id: " + sessionIdCode);
        }

        // The name must be exactly "local" (case-sensitive) to run in process. Any other name is
        // looked up as a remote agent.
        if (!"local".equals(agentInfo.m_name)) {
            // The return value is unused. The call fills agentInfo.m_url from the master
            // repository when it is empty, before the invoker is built from agentInfo.
            getAgentUrl(agentInfo);
            RemoteRuntimeAgentInvoker invoker = getAgentInvoker(agentInfo);

            ExecutionInfo exInfo =
                invoker.invokeStartScenario(scenName, scenVersion, null, null, contextcode, 5, null,
                    synchronous, lWorkReposName);
            // An explicitly passed empty code leaves the session unregistered, so it can't be
            // waited on by code.
            if (sessionIdCode != null && sessionIdCode.length() > 0) {
                Long sessId = new Long(exInfo.getSessionId());
                m_sessionIdMap.put(sessionIdCode, sessId);
                m_sessionDoneMap.put(sessionIdCode, "false");
            }
            // A remote synchronous run re-reads the final status in its own transaction and
            // applies continueOnError here. Local runs get no such check.
            if (synchronous) {
                final String sessionIdCode2 = sessionIdCode;
                final boolean continueOnError2 = continueOnError;
                final String scenName2 = scenName;
                TransactionTemplate txnTemplate =
                    new TransactionTemplate(getOdiInstance().getTransactionManager());
                ITransactionCallback callback = new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        // Marked done before the status is read, so a later
                        // waitForAllExecutingSessionsForAgent skips this session even if the check
                        // below throws.
                        m_sessionDoneMap.put(sessionIdCode2, "true");
                        long sessId = exInfo.getSessionId();
                        DbInt sessNo = new DbInt(sessId);
                        String sessStatus =
                            InternalAgentUtils.getCurrentSessionStatus(getOdiInstance(), sessNo);
                        if ("E".equals(sessStatus)) {
                            JAVA_LOGGER.log(Level.SEVERE,
                                "Scenario execution of {0} (session id {1}) completed with errors.",
                                new Object[] { scenName2, sessNo });
                            if (!continueOnError2) {
                                throw new OdiRuntimeException("Scenario execution of " + scenName2 +
                                                              " (session id " + sessNo +
                                                              ") terminated with errors.");
                            }
                        }
                        return null;
                    }
                };
                txnTemplate.execute(callback);
            }
        } else {
            // Runs in this process under the script user, so m_odiPassword must be non-null here
            // or toCharArray throws.
            RuntimeAgent agt =
                new RuntimeAgent(getOdiInstance(), agentInfo.m_odiUser,
                    agentInfo.m_odiPassword.toCharArray());
            agt.startScenario(scenName, scenVersion, null, null, contextcode, 5, null, synchronous);
        }
    }

    /**
     * Transforms the XML stream with the XSL stream and returns the output without an XML
     * declaration. Any parse or transform failure is only logged at FINE, and the text written so
     * far is returned, which may be an empty string.
     */
    public static String doXMLTransform(InputStream pXmlStream, InputStream pXslStream)
    {
        StringWriter strWriter = new StringWriter();
        TransformerFactory tf = TransformerFactory.newInstance();
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Both documents, the stylesheet included, go through this builder. Entity references
            // stay unexpanded and secure-processing limits apply to both.
            dbf.setExpandEntityReferences(false);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDocument = db.parse(pXmlStream);
            DOMSource xmlSource = new DOMSource(xmlDocument);
            Document xslDocument = db.parse(pXslStream);
            DOMSource xslSource = new DOMSource(xslDocument);
            // Secure processing on the transformer factory must be set before newTransformer for
            // the compiled stylesheet to be bound by it.
            tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = tf.newTransformer(xslSource);
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(xmlSource, new StreamResult(strWriter));
        } catch(ParserConfigurationException e) {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }
        catch(IOException e)
        {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }
        catch(SAXException e)
        {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }
        catch(TransformerConfigurationException e)
        {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }
        catch(TransformerException e)
        {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }

        return strWriter.toString();
    }

    public void startAgent(AgentInfo agentInfo, ConnectionInfo connectionInfo,
                           OdiUserInfo odiUserInfo, String runAsUser, int connectionRetryCount,
                           int connectionRetryDelay) {
        // This class always fails here. Starting an agent needs a different ETLHelper
        // implementation.
        throw new OdiRuntimeException("ETLHelper: Cannot start agent from the core version of ETLHelper.  Try running the test from odi.standalone.agent project.");
    }

    public void killAgent(AgentInfo agentInfo, ConnectionInfo connectionInfo,
                          OdiUserInfo odiUserInfo, boolean immediate) {
        // This class always fails here. Killing an agent needs a different ETLHelper
        // implementation.
        throw new OdiRuntimeException("ETLHelper: Cannot kill agent from the core version of ETLHelper.  Try running the test from odi.standalone.agent project.");
    }

    public String getAgentUrl(AgentInfo pAgentInfo) {
        if (pAgentInfo == null) {
            return null;
        }
        // A preset URL wins, and the repository is not queried.
        if (pAgentInfo.m_url != null && pAgentInfo.m_url.length() > 0) {
            return pAgentInfo.m_url;
        }
        final String remoteAgentName = pAgentInfo.m_name;
        String agentUrl = null;
        if (remoteAgentName != null) {
            DwgObjectTemplate template = new DwgObjectTemplate(getOdiInstance());
            agentUrl = (String)template.execute(new IMasterRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository) {
                    try {
                        // A name with no matching agent, or any lookup failure, surfaces as an
                        // OdiRuntimeException.
                        return SnpAgent.getAgentByName(remoteAgentName, pMasterRepository,
                            pMasterRepository, pSecurityToken).getAgentUrl();
                    } catch (Exception e) {
                        throw new OdiRuntimeException(e);
                    }
                }
            });
        }
        // The looked-up URL is stored back on the AgentInfo, so later calls return it without a
        // repository lookup. A null name stores null.
        pAgentInfo.m_url = agentUrl;
        return agentUrl;
    }

    public void executeSession(String sessionId, HashMap<String, String> executionParams,
                               AgentInfo agentInfo, String sessionIdCode,
                               boolean continueOnError) throws Exception {
        // The id is parsed as a decimal integer. A null id, or one that is not a number, throws
        // before any execution starts.
        executeSession(new BigInteger(sessionId), executionParams, agentInfo, sessionIdCode,
            continueOnError);
    }

}
