package oracle.odi.runtime.agent.invocation;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.interfaces.data.impl.BridgeHelper;
import oracle.odi.runtime.agent.apache.httpclient.HttpClientProvider;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.invocation.response.OdiAgentErrorAckType;
import oracle.odi.runtime.agent.invocation.response.OdiAliveAckType;
import oracle.odi.runtime.agent.invocation.response.OdiCleanStaleSessionsAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetJMXServiceInfoAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetLoadPlanStatusResponseType;
import oracle.odi.runtime.agent.invocation.response.OdiGetPlanningAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetSessionStatusAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetSessionStatusType;
import oracle.odi.runtime.agent.invocation.response.OdiLoadPlanInstanceRunInformation;
import oracle.odi.runtime.agent.invocation.response.OdiLoadPlanStatusType;
import oracle.odi.runtime.agent.invocation.response.OdiRemoteObjectRequestAckType;
import oracle.odi.runtime.agent.invocation.response.OdiRestartLoadPlanInstanceType;
import oracle.odi.runtime.agent.invocation.response.OdiStartLoadPlanType;
import oracle.odi.runtime.agent.invocation.response.OdiStartType;
import oracle.odi.runtime.agent.invocation.response.OdiStopLoadPlanType;
import oracle.odi.runtime.agent.invocation.response.ScenarioType;
import oracle.odi.runtime.agent.invocation.util.ArgumentFormatter;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.util.Assert;

public class RemoteRuntimeAgentInvoker implements IRuntimeEngineInvoker {

	private static final String AGENT_INVOCATION_URL_SELECTOR = "invoke.do";

	/**
	 * Sent with every request as the "Version" field.
	 */
	private static final String VERSION = "11";

	/**
	 * Read once at class load; Integer.MAX_VALUE when the property is unset.
	 */
	protected static final int MAX_RESPONSE_LENGTH = Integer.parseInt(
			System.getProperty(
					"oracle.odi.runtime.agent.invocation.max_response_length",
					String.valueOf(Integer.MAX_VALUE)));

	private static final int DEFAULT_CONNECTION_TIMEOUT_IN_SECS = 120;

	/**
	 * Seconds, read once at class load from a system property; 120 when the property is unset. A
	 * non-numeric value makes class initialisation fail.
	 */
	private static final int CONNECTION_TIMEOUT = Integer.parseInt(System.getProperty("oracle.odi.agent.startup.clustertimeoutseconds", String.valueOf(DEFAULT_CONNECTION_TIMEOUT_IN_SECS)));

	private String mAgentURL;

    private String mAgentName;
    private String mMasterRepositorySignature;

	private String mUser;
	private char[] mPassword;

	private static HttpRequestRetryHandler sRetryHandler;
	static {
	sRetryHandler = new DefaultHttpRequestRetryHandler();
	}

	private Boolean mSupportsHeaderAuth = null;
	
	// If the Agent/Engine in case of External Engines (for e.g. Oozie) is not
	// located in the same JVM as ODI core module, then a RuntimeEngineInvoker delegate
	// is used to execute all oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker
	// APIs
	protected IRuntimeEngineInvoker mExtRtEngineInvokerDelegate = null;

	/**
	 * Constructor.
	 *
	 * @param odiInst     ODI instance used to look up the engine
	 * @param pEngineUrl  engine url
	 * @param pUser       user name
	 * @param pPassword   password
	 * @param pEngineName the name of the Agent
	 * @param pMasterRepoSignature the Master Repository signature
	 */
	public RemoteRuntimeAgentInvoker(OdiInstance odiInst,
			final String pEngineUrl,
			final String pUser,
			final char[] pPassword,
			final String pEngineName,
			final String pMasterRepoSignature)
	{
		// URL and user are validated first, so an invalid URL or user fails before any repository
		// access.
		this(pEngineUrl, pUser, pPassword, pEngineName, pMasterRepoSignature);
		// In case the the target Agent is actually an External Engine (such as Oozie),
		// then get a reference to an external engine invoker delegate.
	    final DwgObjectTemplate template = new DwgObjectTemplate(odiInst);
	    // The agent lookup runs in auto-commit mode against the master repository.
	    template.setUseAutoCommit(true);
	    final SnpAgent snpExtRtEngine = (SnpAgent)template.execute(
	        new IMasterRepositoryDwgObjectCallback()
	        {
	            @Override
	            public SnpAgent doAction(final DwgSecurityManager pSecurityToken, final DwgConnectConnection pMasterRepository)
	                throws SQLMasterReposException
	            {
	                try
	                {
	                    return SnpAgent.getAgentByName(pEngineName, pMasterRepository, pMasterRepository,
	                        pSecurityToken);
	                }
	                catch (Exception e)
	                {
	                    // Non-SQL lookup errors are wrapped so the callback can throw only
	                    // SQLMasterReposException.
	                    final SQLException sqlEx = e instanceof SQLException ? (SQLException)e : new SQLException(e);
	                    throw new SQLMasterReposException(sqlEx);
	                }
	            }
	        }
	    );
	    // Only Oozie engines get a delegate. For any other agent, every call goes over HTTP to the
	    // agent URL.
	    if (snpExtRtEngine.isOozieEngine()) {	    	
	    	mExtRtEngineInvokerDelegate = null;  
	    	try {
	    		// The engine invoker is loaded by class name at runtime. A missing class or
	    		// constructor is logged and aborts construction with a RuntimeException.
	    		Class<?> clazz = Class.forName("oracle.odi.runtime.engine.invocation.RemoteRuntimeEngineInvoker");
	    		Constructor<?> ctor = clazz.getConstructor(new Class[] {OdiInstance.class, SnpAgent.class, String.class, char[].class});
	    		mExtRtEngineInvokerDelegate = (IRuntimeEngineInvoker)ctor.newInstance(odiInst, snpExtRtEngine, pUser, pPassword);
	    	}
	    	catch(Exception e) {
				AgentLogger.severe(e, "");	    	
				throw new RuntimeException(e);
	    	}
	    }		
	}
	
	/**
	 * Constructor.
	 *
	 * @param pAgentUrl   agent url
	 * @param pUser       user name
	 * @param pPassword   password
	 * @param pAgentName the name of the Agent
	 * @param pMasterRepositorySignature the Master Repository signature
	 */
	public RemoteRuntimeAgentInvoker(final String pAgentUrl,
	                                 final String pUser,
	                                 final char[] pPassword,
	                                 final String pAgentName,
	                                 final String pMasterRepositorySignature) {
		// The 5-argument constructors require a non-blank URL and user. The protected constructor
		// skips these checks and leaves the URL null.
		Assert.hasText(pAgentUrl, "Agent's URL cannot be null or empty");
		Assert.hasText(pUser, "User cannot be null or empty");

		mAgentURL = pAgentUrl;
		mUser = pUser;
		mPassword = pPassword;
		mAgentName = pAgentName;
		mMasterRepositorySignature = pMasterRepositorySignature;
	}

	/**
	 * Constructor.
	 *
	 * @param pAgentUrl   agent url
	 * @param pUser       user name
	 * @param pPassword   password
	 */
	public RemoteRuntimeAgentInvoker(final String pAgentUrl,
	                                 final String pUser,
	                                 final char[] pPassword) {
		this(pAgentUrl, pUser, pPassword, null, null);
	}

	/**
	 * Internal constructor.
	 * @param pUser       user name
	 * @param pPassword   password
	 */
	protected RemoteRuntimeAgentInvoker(final String pUser, final char[] pPassword) {
		mUser = pUser;
		mPassword = pPassword;
	}

	/**
	 * @return agent url
	 */
	public String getAgentURL() {
		return mAgentURL;
	}

	/**
	 * @return user name
	 */
	public String getUser() {
		return mUser;
	}
    
	/**
	 * @param pUser user name
	 */
	public void setUser(String pUser) {
		mUser = pUser;
	}

	/**
	 * @return password
	 */
	public char[] getCharArrayPassword() {
		return this.mPassword;
	}
    
	/**
	 * @param pPassword password
	 */
	public void setPassword(char[] pPassword) {
		this.mPassword = pPassword;		
	}

	/**
	 * @param pAgentUrl host url
	 * @return invocation url
	 */
	protected final static String createInvocationURL(final String pAgentUrl) {
		String result;

		if (pAgentUrl.endsWith("/")) {
			result = new String(pAgentUrl + AGENT_INVOCATION_URL_SELECTOR);
		} else {
			result = new String(new StringBuilder().append(pAgentUrl).append('/').append(AGENT_INVOCATION_URL_SELECTOR).toString());
		}

		return result;
	}

	/**
	 * Creates the POST HTTP method.
	 *
	 * @param pMethodParams   post parameters
	 * @return                POST method
	 */
	protected final HttpPost createPostMethod(final Map<String, String> pMethodParams) {
		// Add version info
		pMethodParams.put("Version",
		                  VERSION);
        // AgentName and the signature are sent only when non-blank. The shorter constructors leave
        // them null, so these keys are omitted.
        if (!SnpsStringTools.isEmptyOrBlank(mAgentName)) {
            pMethodParams.put("AgentName",
                              mAgentName);
        }		
        if (!SnpsStringTools.isEmptyOrBlank(mMasterRepositorySignature)) {
            pMethodParams.put("MasterRepositorySignature",
                              mMasterRepositorySignature);
        }
        
		final HttpPost method = new HttpPost(createInvocationURL(getAgentURL()));
		
		// One shared retry handler is used for all POSTs created by this class.
		method.getParams().setParameter("http.method.retry-handler", sRetryHandler);  
		
		method.addHeader("Content-type","application/x-www-form-urlencoded;charset=utf-8");      		
		// When the agent accepts header auth, credentials go in a Basic Authorization header.
		// Otherwise they travel as the OdiUser and OdiPass form fields.
		if (this.isSupportsHeaderAuth()) {			
			try {
				// Basic value is Base64 of "user:password" in the platform default charset. For
				// example, user "u" with password "p" gives "dTpw".
				String encoding = new String(Base64.encodeBase64((getUser() + ":" + new String(getCharArrayPassword())).getBytes()));								
			 	method.addHeader("Authorization", "Basic " + encoding);
			} catch (Exception e) {
				AgentLogger.severe(e, "Exception while trying to encode header : " + e.getMessage());
				
				// If building the header fails, the credentials are sent as form fields instead,
				// so the request still carries them.
				pMethodParams.put("OdiUser",
	                    getUser());
				pMethodParams.put("OdiPass",
	                    new String(getCharArrayPassword()));
			}
		} else {
			pMethodParams.put("OdiUser",
                    getUser());
			pMethodParams.put("OdiPass",
                    new String(getCharArrayPassword()));
		}

		//ECID Log
        final String wrappedEcStr = ExecutionContextManager.getWrappedChildContext();
        
        // Carries the execution context to the agent for correlated logging.
        method.addHeader("ECID-Context",wrappedEcStr);
        final List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        
        // Entries with a null value are skipped, in both the form body and the request params.
        // Callers can therefore put optional keys unconditionally, and a null simply leaves that
        // key out of the request.
        for (final String key : pMethodParams.keySet()) {
            final String value = pMethodParams.get(key);
            if(value != null){
              urlParameters.add(new BasicNameValuePair(key,value));
              // The values are also mirrored into the request params. invoke() and
              // reThrowAgentErrorAsInvocation read "Message" back from there for error text.
              method.getParams().setParameter(key, value);
            }
         }

        // If the form entity cannot be built, the error is only logged, and the method is returned
        // without a body.
        try {
            method.setEntity(new UrlEncodedFormEntity(urlParameters));
        } catch (UnsupportedEncodingException e) {
            AgentLogger.severe(e, "Url Parameters not set");
        }

		return method;
	}

	/**
	 * Invokes the specified agent method.
	 *
	 * @param pMethodParams   post parameters
	 * @return                invocation result
	 * @throws InvocationException thrown if the invocation has failed
	 */
	protected Object invoke(final Map<String, String> pMethodParams)
	  throws InvocationException {

		Object invokeResult = null;
		DefaultHttpClient httpClient = null;
		HttpPost postRequest = null;
		HttpResponse response = null;

		try {
			// The POST is built before anything else, because the catch blocks below read its
			// "Message" param for error reports.
			postRequest = createPostMethod(pMethodParams);

			URL targetURL = new URL(createInvocationURL(getAgentURL()));

			httpClient = HttpClientProvider.getHttpClientInstance(targetURL);

			httpClient.getParams().setParameter("http.protocol.content-charset",
			                                    "UTF-8");

			@SuppressWarnings("deprecation")
			RequestConfig reqConfig = postRequest.getConfig();
			
			// Any config already on the request is replaced. The timeouts are given in seconds and
			// converted to milliseconds; the default of 120 s becomes 120000 ms for both the
			// connect and socket timeouts.
			reqConfig = RequestConfig.custom()
                    .setSocketTimeout(CONNECTION_TIMEOUT*1000)
                    .setConnectTimeout(CONNECTION_TIMEOUT*1000)
                    .build();

			// The proxy is set to the target's own scheme, host and port. The port is -1 when the
			// agent URL has no explicit port.
			RequestConfig requestConfig = RequestConfig.copy(reqConfig)
                    .setProxy(new HttpHost(postRequest.getURI().getHost(), postRequest.getURI().getPort(), postRequest.getURI().getScheme()))
                    .build();

			postRequest.setConfig(requestConfig);
			// Asks the server to close the connection after this exchange. Together with the
			// idle-connection cleanup in finally, no keep-alive connection is reused between
			// invocations.
			postRequest.setHeader("Connection","close");

			response = httpClient.execute(postRequest);

			int statusCode = response.getStatusLine().getStatusCode();

			switch (statusCode) {
			case HttpStatus.SC_OK: {
				// The whole body is buffered so it can be unmarshalled and, if that fails, decoded
				// again as UTF-8 text for the error message.
				byte[] bytes = IOUtils.toByteArray(response.getEntity().getContent());
				InputStream is = null;
				JAXBElement<?> element = null;

				try {
					// This logs the stream object itself, not the response text.
					if (AgentLogger.isLoggable(Level.FINE))
						AgentLogger.fine("response: "
								+ response.getEntity().getContent());
					is = new ByteArrayInputStream(bytes);

					element = XmlBindHelper.getInstance().unmarshal(is);
				} catch (Exception e) {
					AgentLogger.severe(e, "" + e.getMessage());

					String respStr = null;
					// Any exception, let's read the response string
					try {
						is = new ByteArrayInputStream(bytes);
						StringBuffer resBuffer = new StringBuffer();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						String dataLine = null;
						while ((dataLine = reader.readLine()) != null) {
							resBuffer.append(dataLine);
						}
						respStr = resBuffer.toString();
						reader.close();
						AgentLogger.log(Level.INFO, respStr);
					} catch (IOException ioe) {
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						ioe.printStackTrace(pw);
						pw.close();
						respStr = sw.toString();
					}

					// Unparsable 200 responses become a RuntimeException, not an
					// InvocationException. The exception message includes the raw body, or the
					// stack trace of the failure to read it.
					throw new RuntimeException(e + " HttpPost.getResponseBodyAsString(): [\n"
							+ respStr + "\n]", e);
				}

				final Object result = element.getValue();

				// The agent reports application errors inside a 200 response. Such a payload is
				// turned into an InvocationException instead of being returned.
				if (result instanceof OdiAgentErrorAckType)
					throw new InvocationException((OdiAgentErrorAckType) result);
				invokeResult = result;
				break;
			}

			case HttpStatus.SC_NOT_FOUND:
				// reThrowAgentErrorAsInvocation always throws, so control never reaches the
				// default branch from here.
				reThrowAgentErrorAsInvocation(postRequest, statusCode,
						new OdiAgentException(
								AgentExceptionKey.AGENT_APPLICATION_NOT_REACHABLE,
								getAgentURL()));

			default:
				// Any status other than 200 or 404 fails with the agent URL, the "Message" value
				// and the HTTP status line.
				throw new InvocationException(getAgentURL() + ":"
						+ postRequest.getParams().getParameter("Message")
								.toString(), statusCode, response
						.getStatusLine().toString());
			}

			// catching checked exceptions
		} catch (InvocationException e) {

			// Rethrown as is, so the generic catch below does not wrap it a second time.
			throw e;

		} catch (ConnectException e) {

			// 66666 is the code used for both ConnectException and UnknownHostException. Both map
			// to AGENT_HOST_PORT_NOT_REACHABLE.
			reThrowAgentErrorAsInvocation(postRequest, 66666,
					new OdiAgentException(
							AgentExceptionKey.AGENT_HOST_PORT_NOT_REACHABLE, e,
							getAgentURL()));

		} catch (UnknownHostException e) {
			reThrowAgentErrorAsInvocation(postRequest, 66666,
					new OdiAgentException(
							AgentExceptionKey.AGENT_HOST_PORT_NOT_REACHABLE, e,
							getAgentURL()));
		} catch (Exception e) {

			// Every other exception is wrapped with code 0. Its text is the agent URL followed by
			// the original exception.
			throw new InvocationException(postRequest.getParams()
					.getParameter("Message").toString(), 0, getAgentURL()
					+ ":" + e.toString(), e);

		} finally {
			// Release runs even after a failure. A Throwable thrown from release is logged at INFO
			// level and does not hide the original exception.
			try {
				if(postRequest != null){
					postRequest.releaseConnection();
				}
			} catch (Throwable th) {

				AgentLogger.log(Level.INFO, "", th);

			}finally{
				if(httpClient != null){
					httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);  
				}
			}
		}

		return invokeResult;
	}

	/**
	 * @param pStart  start date
	 * @param pEnd    finish date
	 * @return list of schedules
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public SchedulingInfo invokeGetSchedules(long pStart,
									   long pEnd)
	  throws InvocationException {
		return invokeGetSchedules(null, pStart, pEnd);
	}

	/**
	 * @param pWorkrep  workrep
	 * @param pStart  start date
	 * @param pEnd    finish date
	 * @return list of schedules
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public SchedulingInfo invokeGetSchedules(String pWorkrep,
									   long pStart,
									   long pEnd)
	  throws InvocationException {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiGetPlanning");
		params.put("Begin", new Long(pStart).toString());
		params.put("End", new Long(pEnd).toString());
		if (pWorkrep != null && !pWorkrep.trim().equals("")) {
			params.put("WorkRepository", pWorkrep);
		}

		final OdiGetPlanningAckType response = (OdiGetPlanningAckType) invoke(params);

		return createSchedulingInfo(response);
	}

	/**
	 * Compute agent planning
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public void invokeComputePlanning()
		throws InvocationException {
		invokeComputePlanning(null);
	}

	/**
	 * Compute agent planning
	 * @param pWorkrep  workrep
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public void invokeComputePlanning(String pWorkrep)
		throws InvocationException {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiComputePlanning");
		if (pWorkrep != null && !pWorkrep.trim().equals("")) {
			params.put("WorkRepository", pWorkrep);
		}

		invoke(params);

		return;
	}

	private SchedulingInfo createSchedulingInfo(final OdiGetPlanningAckType pGetPlanningResponse) {
		final List<ScenarioType> list = pGetPlanningResponse.getScenario();
		if (list.isEmpty()) {
			// Returns the shared empty instance when the agent lists no scenarios.
			return SchedulingInfo.EMPTY_SCHEDULING;
		}

		final SchedulingInfo.Schedule[] scheduling = new SchedulingInfo.Schedule[list.size()];
		for (int i = 0; i < list.size(); i++) {
			final ScenarioType st = list.get(i);
			final SchedulingInfo.Schedule schedule = new SchedulingInfo.Schedule();
			schedule.setBeginDate(st.getBeginDate());
			schedule.setContext(st.getContext());
			schedule.setEndAvgDate(st.getEndAvgDate());
			schedule.setEndMaxDate(st.getEndMaxDate());
			schedule.setEndMinDate(st.getEndMinDate());
			schedule.setLoopCount(st.getLoopCount());
			schedule.setLoopDelay(st.getLoopDelay());
			schedule.setMaxLoopDuration(st.getMaxLoopDuration());
			schedule.setName(st.getName());
			schedule.setUsername(st.getUser());
			schedule.setVersion(st.getVersion());
			schedule.setWorkRep(st.getWorkRepository());
			schedule.setJobType(st.getJobType());
			scheduling[i] = schedule;
		}

		return new SchedulingInfo(scheduling);
	}

	/**
	 * @return agent version
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	@Override
	public String invokeIsAlive()
	  throws InvocationException {
		return invokeIsAlive(null);
	}

	/**
	 * Check repository's signature
	 * @param pSignature signature
	 * @return agent version
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public String invokeIsAlive(String pSignature)
	  throws InvocationException {
		
		// If there is an external engine invoker delegator, then delegate this operation
		if(mExtRtEngineInvokerDelegate != null) {
			// The delegate's no-argument check is used, so pSignature is not passed on.
			return mExtRtEngineInvokerDelegate.invokeIsAlive();
		}
		
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiAlive");
		// The caller's signature is sent only when this invoker has none. Otherwise
		// createPostMethod adds the configured one under the same key and it takes precedence.
		if (!SnpsStringTools.isEmptyOrBlank(pSignature) && SnpsStringTools.isEmptyOrBlank(mMasterRepositorySignature)) {
		    params.put("MasterRepositorySignature",
		               pSignature);
		}
		
		final OdiAliveAckType response = (OdiAliveAckType)invoke(params);

		return response.getVersion();
	}

	/**
	 * @return agent version
	 * @throws InvocationException thrown if the invocation error has occurred
	 */
	public String invokeGetAgentVersion() throws InvocationException {
		return invokeIsAlive();
	}
	
	/**
	 * @param pObjectId      request identifer
	 * @param pClassName     class name (must not be null)
	 * @param pMethodName    method name (must not be null)
	 * @param pParameter     serialized parameter (may be null)
	 * @return               result (must not be null)
	 * @throws InvocationException invocation error
	 */
	public RemoteObjectResult invokeRemoteObject(final String pObjectId,
									   final String pClassName,
									   final String pMethodName,
									   final String pParameter)
	  throws InvocationException {
		Assert.hasText(pClassName, "ClassName must be not null");
		Assert.hasText(pMethodName, "MethodName must be not null");

		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiRemoteObjectRequest");
		params.put("ObjectId", pObjectId);
		params.put("ClassName", pClassName);
	    params.put("Method", pMethodName);
	    params.put("Parameter", pParameter);
	    final OdiRemoteObjectRequestAckType response = (OdiRemoteObjectRequestAckType)invoke(params);
		
		return new RemoteObjectResult(response.getCode(),
		                              response.getResult(),
		                              response.getObjectId());
	}

	@Override
	public ExecutionInfo invokeStartSession(long pSessionId,
										StartupParams pVariables,
										boolean pSynchronous,
										String pWorkRepName,
										Integer pLogLevel,
										Properties pInvocationProperties) throws InvocationException {
		// Always fails; session starts go through the scenario or restart methods.
		throw new UnsupportedOperationException("For internal use only.");
	}

	/**
	 *
	 * @see #invokeRestartSession(long, StartupParams, boolean, String, Integer)
	 * @param pWorkRepName work repository name
	 * @return to client session restart info
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public ExecutionInfo invokeRestartSession(long pSessionId,
										StartupParams pVariables,
										boolean pSynchronous,
										String pWorkRepName,
										boolean pKeepSessionParams) throws InvocationException {
		Assert.hasText(pWorkRepName, "WorkRepName must not be empty");

		final Map<String, String> params = createDefaultStartSessParamsMap(pSessionId,
				pVariables, null,
				pSynchronous,
				pWorkRepName,
				pKeepSessionParams, true);

		final OdiStartType resp = (OdiStartType) invoke(params);
		return buildExecutionInfo(resp);
	}

	/**
	 *
	 * @see #invokeRestartSession(long, StartupParams, boolean, String, Integer)
	 * @param pWorkRepName work repository name
	 * @return to client session restart info
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public ExecutionInfo invokeRestartSession(long pSessionId,
			StartupParams pVariables,
			boolean pSynchronous,
			String pWorkRepName)
	throws InvocationException {

		return invokeRestartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, true);
	}

	/**
	 *
	 * @see #invokeRestartSession(long, StartupParams, boolean, String)
	 * @param pLogLevel the execution log level
	 * @return to client session restart info
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public ExecutionInfo invokeRestartSession(long pSessionId,
			StartupParams pVariables,
			boolean pSynchronous,
			String pWorkRepName,
			Integer pLogLevel)
	throws InvocationException {

		return invokeRestartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, true, pLogLevel);
	}

	/**
	 * @see #invokeRestartSession(long, StartupParams, boolean, String)
	 * @param pLogLevel the execution log level
	 * @return to client session restart info
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public ExecutionInfo invokeRestartSession(
			long pSessionId,
			StartupParams pVariables,
			boolean pSynchronous,
			String pWorkRepName,
			boolean pKeepSessionParams,
			Integer pLogLevel) throws InvocationException {
			return invokeRestartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, pKeepSessionParams, pLogLevel, null);
	}

	/**
	 * @see #invokeRestartSession(long, StartupParams, boolean, String)
	 * @param pLogLevel the execution log level
	 * @return to client session restart info
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public ExecutionInfo invokeRestartSession(
			long pSessionId,
			StartupParams pVariables,
			boolean pSynchronous,
			String pWorkRepName,
			boolean pKeepSessionParams,
			Integer pLogLevel,
			DebugParams pDebugParams) throws InvocationException {
		return invokeRestartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, null,
				pKeepSessionParams, pLogLevel, pDebugParams);
	}

	/**
	 * @see IRuntimeEngineInvoker#invokeRestartSession(long, StartupParams, boolean, String, Properties, boolean, Integer)
	 * @param pInvocationProperties user defined properties passed to the agent during session execution (may be null)
	 * @param pLogLevel the execution log level
	 * @return to client session restart info
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	@Override
	public ExecutionInfo invokeRestartSession(final long pSessionId,
										final StartupParams pVariables,
										final boolean pSynchronous,
										final String pWorkRepName,
										final Properties pInvocationProperties,
										final boolean pKeepSessionParams,
										final Integer pLogLevel)
	  throws InvocationException {
		return invokeRestartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, pInvocationProperties,
				pKeepSessionParams, pLogLevel, null);
	}
	
	private ExecutionInfo invokeRestartSession(
			final long pSessionId,
			final StartupParams pVariables,
			final boolean pSynchronous,
			final String pWorkRepName,
			final Properties pInvocationProperties,
			final boolean pKeepSessionParams,
			final Integer pLogLevel,
			DebugParams pDebugParams) 
		throws InvocationException {
		Assert.hasText(pWorkRepName, "WorkRepName must not be empty");

		// If there is an external engine invoker delegator, then delegate this operation
		if(mExtRtEngineInvokerDelegate != null) {
			return mExtRtEngineInvokerDelegate.invokeRestartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, 
					pInvocationProperties, pKeepSessionParams, pLogLevel);
		}
		
		final Map<String, String> params = createDefaultStartSessParamsMap(pSessionId,
				pVariables, pInvocationProperties,
				pSynchronous,
				pWorkRepName,
				pKeepSessionParams, true , pLogLevel);

		if(pDebugParams != null) {
			populateDebugParams(params, pDebugParams);
		}
		
		final OdiStartType resp = (OdiStartType) invoke(params);
		return buildExecutionInfo(resp);
	}
	
	public ExecutionInfo invokeStartScenario(String pScenName,
										String pScenVersion,
										StartupParams pVariables,
										String pKeywords,
										String pContextCode,
										Integer pLogLevel,
										String pSessionName,
										boolean pSynchronous,
										String pWorkRepName)
	  throws InvocationException {
		return invokeStartScenario(pScenName, pScenVersion, pVariables, pKeywords,
								   pContextCode,
								   pLogLevel,
								   pSessionName,
								   pSynchronous,
								   pWorkRepName,
								   null);
	}

	/**
	 * @param pInvocationProperties user defined properties passed to the agent during session execution (may be null)
	 * @see #invokeStartScenario(String, String, StartupParams, String, String, Integer, String, boolean, String)
	 * @return to client session start
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public ExecutionInfo invokeStartScenario(final String pScenName,
											 final String pScenVersion,
											 final StartupParams pVariables,
											 final String pKeywords,
											 final String pContextCode,
											 final Integer pLogLevel,
											 final String pSessionName,
											 final boolean pSynchronous,
											 final String pWorkRepName,
											 final Properties pInvocationProperties)
		throws InvocationException {
		return invokeStartScenario(pScenName, pScenVersion, pVariables, pKeywords,
				pContextCode, pLogLevel, pSessionName, pSynchronous, pWorkRepName,
				pInvocationProperties, (DebugParams)null);
	}                     
	
	public ExecutionInfo invokeStartScenario(
	          final String pScenName,
	          final String pScenVersion,
	          final StartupParams pVariables,
	          final String pKeywords,
	          final String pContextCode,
	          final Integer pLogLevel,
	          final String pSessionName,
	          final boolean pSynchronous,
	          final String pWorkRepName,
	          final Properties pInvocationProperties,
	          final DebugParams pDebugParams) 
	  throws InvocationException
	{
	  // set 'null' for Session and Step Log Methods, Parent Session No and Master Runtime Engine Name
	    return invokeStartScenario(pScenName, pScenVersion, pVariables, pKeywords,
	            pContextCode, null, null, pLogLevel, pSessionName, pSynchronous, pWorkRepName,
	            pInvocationProperties, null, null, pDebugParams);

	}
	
	@Override
	public ExecutionInfo invokeStartScenario(final String pScenName,
			 final String pScenVersion,
			 final StartupParams pVariables,
			 final String pKeywords,
			 final String pContextCode,
			 final IndLogMethod pSessLogMethod,
			 final IndLogMethod pStepLogMethod,
			 final Integer pLogLevel,
			 final String pSessionName,
			 final boolean pSynchronous,
			 final String pWorkRepName,
			 final Properties pInvocationProperties,
			 final Long pParentSession,
			 final String pMasterAgentName)
		throws InvocationException {

        return invokeStartScenario(pScenName, pScenVersion, pVariables, pKeywords, pContextCode, pSessLogMethod, pStepLogMethod, pLogLevel, 
                pSessionName, pSynchronous, pWorkRepName, pInvocationProperties, pParentSession, pMasterAgentName, null);
	}

	private ExecutionInfo invokeStartScenario(
                        final String pScenName,
                        final String pScenVersion,
                        final StartupParams pVariables,
                        final String pKeywords,
                        final String pContextCode,
                        final IndLogMethod pSessLogMethod,
                        final IndLogMethod pStepLogMethod,
                        final Integer pLogLevel,
                        final String pSessionName,
                        final boolean pSynchronous,
                        final String pWorkRepName,
                        final Properties pInvocationProperties,
                        final Long pParentSession,
                        final String pMasterAgentName,
                        final DebugParams pDebugParams)
                                throws InvocationException {
        Assert.hasText(pScenName, "ScenName must not be empty");
        Assert.hasText(pWorkRepName, "WorkRepName must not be empty");

        // If there is an external engine invoker delegator, then delegate this operation
        if (mExtRtEngineInvokerDelegate != null) {
            // Delegation happens after the name checks. Debug parameters are not forwarded to the
            // delegate.
            return mExtRtEngineInvokerDelegate.invokeStartScenario(pScenName, pScenVersion, pVariables, pKeywords, pContextCode, pSessLogMethod,
                    pStepLogMethod, pLogLevel, pSessionName, pSynchronous, pWorkRepName,
                    pInvocationProperties,
                    pParentSession, pMasterAgentName);
        }
        
        // Defaults: log level 5 when null, and session name equal to the scenario name when the
        // given name is null or empty.
        final Integer logLevel = pLogLevel != null ? pLogLevel : new Integer(5);
        final String sessionName = SnpsStringTools.replaceNVL(pSessionName).equals("") ? pScenName : pSessionName;
        final Map<String, String> params = createDefaultStartScenParamsMap(pScenName, pScenVersion, pVariables,
                pInvocationProperties, pKeywords, pContextCode, logLevel, sessionName, pSynchronous,
                pWorkRepName);

        // These optional keys are added only when non-null, after the defaults, so they are never
        // overwritten by variables.
        if (pParentSession != null)
            params.put("ParentSession", pParentSession.toString());
        if (pMasterAgentName != null)
            params.put("MasterAgentName", pMasterAgentName);
        if (pSessLogMethod != null)
            params.put("SessLog", pSessLogMethod.toString());
        if (pStepLogMethod != null)
            params.put("StepLog", pStepLogMethod.toString());
        if (pDebugParams != null) {
            populateDebugParams(params, pDebugParams);
        }
        final OdiStartType response = (OdiStartType) invoke(params);

        return buildExecutionInfo(response);
    }
	
	@Override
	public void invokeDryrunDeployScenario(final String pScenName,
			final String pScenVersion,
			final StartupParams pVariables,
			final String pKeywords,
			final String pContextCode,
			final Integer pLogLevel,
			final String pSessionName,
			final String pWorkRepName,
			final Properties pInvocationProperties,
			final Long pParentSessNo,
			final String pMasterRuntimeEngineName)
	throws InvocationException {
		// If there is an external engine invoker delegator, then delegate this operation
		if(mExtRtEngineInvokerDelegate != null) {
			mExtRtEngineInvokerDelegate.invokeDryrunDeployScenario(pScenName, 
					pScenVersion, pVariables, pKeywords,
					pContextCode, pLogLevel,
					pSessionName, pWorkRepName, pInvocationProperties,
					pParentSessNo,pMasterRuntimeEngineName);

		} else {
			// Without a delegate this operation always fails. There is no agent-side dry run.
			throw new UnsupportedOperationException("Operation is supported for external engines (e.g. Oozie) only.");
		}
	}
	
	public List<SessionStatusInfo> invokeGetSessionStatus(
			List<Long> pSessionIds,
			String pWorkRepositoryName) throws InvocationException {
		Assert.hasText(pWorkRepositoryName, "WorkRepName must not be empty");
		Assert.isTrue(pSessionIds != null && pSessionIds.size() > 0, "You must pass at least one session identifier");
		
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(
				"Message",
				"OdiGetSessionStatus");
		params.put("WorkRepository", pWorkRepositoryName);
		
		// Reformat a list of session identifiers to coma separated values string and
		// fill the request parameter
		StringBuffer sessionCSVListBuff = new StringBuffer();
		// Example: ids [5, 7, 9] become "5,7,9". There is no separator after the last id.
		for(Iterator<Long> iterator = pSessionIds.iterator(); iterator.hasNext();) {
			Long sessionId = iterator.next();
			sessionCSVListBuff.append(sessionId);
			if(iterator.hasNext()) {
				sessionCSVListBuff.append(",");
			}
		}
		params.put("SessionIds", sessionCSVListBuff.toString());
		final OdiGetSessionStatusAckType response = (OdiGetSessionStatusAckType)invoke(params);	
		// The result keeps the agent's order and count, which may differ from the ids requested.
		List<OdiGetSessionStatusType> status = response.getSessionStatusInfos();
		List<SessionStatusInfo> res = new ArrayList<SessionStatusInfo>();
		for(Iterator<OdiGetSessionStatusType> iterator = status.iterator(); iterator.hasNext();) {
			OdiGetSessionStatusType sessionStatusInfo = iterator.next();
			res.add(new SessionStatusInfo(sessionStatusInfo.getSessionId(),
					sessionStatusInfo.getSessionStatus(), sessionStatusInfo.getSessionReturnCode(), 
					sessionStatusInfo.getSessionMessage()));
		}
		return res;
	}
	
	protected Map<String, String> createDefaultStartScenParamsMap(
			String pScenName,
			String pScenVersion,
			StartupParams pVariables,
			Properties pInvocationProperties,
			String pKeywords,
			String pContextCode,
			Integer pLogLevel,
			String pSessionName,
			boolean pSynchronous,
			String pWorkRepName) {

		// Duplicates the caller's default so this map builder also works when called directly with
		// a null level.
		final Integer logLevel = pLogLevel != null ? pLogLevel : new Integer(5);
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiStartScen");
		params.put("Synchronous", Boolean.valueOf(pSynchronous).toString());

        params.put("WorkRepository", pWorkRepName);
        params.put("ScenName", pScenName);
        params.put("LogLevel", Integer.valueOf(logLevel.intValue()).toString());
        params.put("ScenVersion", pScenVersion);
        params.put("SessionName", pSessionName);
        params.put("Keywords", pKeywords);
        params.put("Context", pContextCode);
        if (pVariables != null) {
		    final String[] vars = pVariables.getQNames();
			for (int i = 0; i < vars.length; i++) {
				String varName = vars[i];
				String value = pVariables.getQNameValue(varName);
				// Same rule as for session starts: a variable named like a fixed key, e.g.
				// "Context", replaces it.
				params.put(varName, value);
			}
		}

        if (pInvocationProperties != null) {
            for (final Object keyObj : pInvocationProperties.keySet()) {
                final String key = (String) keyObj;
                // A null property value throws here rather than being skipped.
                final String value = pInvocationProperties.get(key).toString();
                final String essParamName = ArgumentFormatter.formatInvocationProperties(key);
                params.put(essParamName, value);
            }
        }

		return params;
	}

	/**
	 * Recomputes the agent planning.
	 * @throws InvocationException thrown if the invocation error has occured
	 */
	public void invokeUpdateSchedules() throws InvocationException {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiComputePlanning");

		invoke(params);
	}
	/**
	 * @see #invokeTestDataServer(Number, StartupParams, String)
	 * @param pDataServerId the ID of the dataserver to test
	 * @return the invocation result
	 * @throws InvocationException thrown if the invocation error has occurred
	 */
	public Object invokeTestDataServer(Number pDataServerId) throws InvocationException {
		return invokeTestDataServer(pDataServerId, null, null);
	}

	/**
	 * @see #invokeTestDataServer(Number, StartupParams)
	 * @param pDataServerId the ID of the dataserver to test
	 * @param pTransactionId client generated ID that can be used for request tracing
	 * @return the invocation result
	 * @throws InvocationException thrown if the invocation error has occurred
	 */
	public Object invokeTestDataServer(Number pDataServerId, String pTransactionId) throws InvocationException {
		return invokeTestDataServer(pDataServerId, null, pTransactionId);
	}

	/**
	 * @see #invokeTestDataServer(Number, StartupParams, String)
	 * @param pDataServerId the ID of the dataserver to test
	 * @param pGlobalVariables the runtime context and definition of the dataserver to test
	 * @return the invocation result
	 * @throws InvocationException thrown if the invocation error has occurred
	 */
	public Object invokeTestDataServer(Number pDataServerId, StartupParams pGlobalVariables) throws InvocationException {
		return invokeTestDataServer(pDataServerId, pGlobalVariables, null);
	}

	/**
	 * Instructs the agent to test the connection to the specified DataServer
	 * @param pDataServerId the ID of the dataserver to test
	 * @param pGlobalVariables the runtime context and definition of the dataserver to test
	 * @param pTransactionId client generated ID that can be used for request tracing
	 * @return the invocation result
	 * @throws InvocationException thrown if the invocation error has occurred
	 */
	@Override
	public Object invokeTestDataServer(Number pDataServerId, StartupParams pGlobalVariables, String pTransactionId)
			throws InvocationException {
		// The id is checked before delegation, so the delegate never receives a null id.
		Assert.notNull(pDataServerId, "The dataserver ID cannot be null.");
		// If there is an external engine invoker delegator, then delegate this operation
		if(mExtRtEngineInvokerDelegate != null) {
			return mExtRtEngineInvokerDelegate.invokeTestDataServer(pDataServerId, pGlobalVariables, pTransactionId);
		}		
	    final Map<String, String> params = new LinkedHashMap<String, String>();
	    params.put("Message", "OdiTestDataServer");
	    params.put("DataServerId", pDataServerId.toString());
	    // A null transaction id is omitted from the request.
	    params.put("TransactionId", pTransactionId);
	    if (pGlobalVariables != null) {
		        for (String varName : pGlobalVariables.getQNames()) {
		            params.put(varName, pGlobalVariables.getQNameValue(varName));
		        }
		    }
		return invoke(params);
	}

	/**
	 * Instructs the agent to test the connection to the specified DataServer
	 * @param pUser the user name of the dataserver to test
	 * @param pEncPassword the password of the dataserver to test
	 * @param pDriver the name of the driver class to test
	 * @param pUrl the url of the dataserver to test
	 * @param pGlobalVariables the runtime context and definition of the dataserver to test
	 * @param pTransactionId client generated ID that can be used for request tracing
	 * @return the invocation result
	 * @throws InvocationException thrown if the invocation error has occurred
	 */
	@Override
	public Object invokeTestDataServer(String pUser, String pEncPassword, String pDriver, String pUrl,
						       String pTechno, StartupParams pGlobalVariables, String pTransactionId)
		throws InvocationException {
		Assert.notNull(pUser, "The dataserver user cannot be null.");
		Assert.notNull(pDriver, "The dataserver driver cannot be null.");
		Assert.notNull(pUrl, "The dataserver url cannot be null.");
		// If there is an external engine invoker delegator, then delegate this operation
		if(mExtRtEngineInvokerDelegate != null) {
			return mExtRtEngineInvokerDelegate.invokeTestDataServer(pUser, pEncPassword,
					pDriver, pUrl, pTechno, pGlobalVariables, pTransactionId);
		}	    
	    final Map<String, String> params = new LinkedHashMap<String, String>();
	    params.put("Message", "OdiTestDataServer");
	    params.put("DataServerUser", pUser);
	    params.put("DataServerPassword", pEncPassword);
	    params.put("DataServerDriver", pDriver);
	    params.put("DataServerUrl", pUrl);
	    params.put("DataServerTechno", pTechno);
	    params.put("TransactionId", pTransactionId);
	    if (pGlobalVariables != null) {		    
	    	for (String varName : pGlobalVariables.getQNames()) {
			     params.put(varName, pGlobalVariables.getQNameValue(varName));
		     }
		}

		return invoke(params);
	}

	/**
	 * Instructs the agent to test the connection to the specified DataServer
	 * @param pSnpConnect the SnpConnect to test
	 * @param pGlobalVariables the runtime context and definition of the dataserver to test
	 * @param pTransactionId client generated ID that can be used for request tracing
	 * @return the invocation result
	 * @throws InvocationException thrown if the invocation error has occurred
	 */
	@Override
	public Object invokeTestDataServer(SnpConnect pSnpConnect, StartupParams pGlobalVariables, String pTransactionId)
		throws InvocationException {
		Assert.notNull(pSnpConnect, "The SnpConnect object cannot be null.");
		// If there is an external engine invoker delegator, then delegate this operation
		if(mExtRtEngineInvokerDelegate != null) {
			return mExtRtEngineInvokerDelegate.invokeTestDataServer(pSnpConnect, pGlobalVariables, pTransactionId);
		}			    
	    final Map<String, String> params = new LinkedHashMap<String, String>();
	    params.put("Message", "OdiTestDataServer");
	    // The connection definition is sent as XML in a single field.
	    String snpConnectAsXml = BridgeHelper.getXmlFromSnpConnect(pSnpConnect);
	    params.put("SnpConnectAsString", snpConnectAsXml);
	    params.put("TransactionId", pTransactionId);
	    if (pGlobalVariables != null) {
		        for (String varName : pGlobalVariables.getQNames()) {
		            params.put(varName, pGlobalVariables.getQNameValue(varName));
		        }
		    }

		return invoke(params);
	}

	/**
	 * Instructs the agent to test the connection to the specified Enterprise Scheduler
	 * @param pEnterpriseSchedulerName the name of the enterprise scheduler to test
	 * @return the invocation result
	 * @throws InvocationException thrown if the invocation error has occurred
	 */
	public Object invokeTestEnterpriseScheduler(String pEnterpriseSchedulerName) throws InvocationException {

		Assert.notNull(pEnterpriseSchedulerName, "The EnterpriseSchedulerName cannot be null.");

		// A HashMap is used here, so form-field order is not fixed, unlike the other requests.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("Message", "OdiTestEnterpriseScheduler");
		params.put("EnterpriseSchedulerName", pEnterpriseSchedulerName.toString());

		return invoke(params);
	}

	@Override
	public void invokeStopSession(long pSessionId, StopType pStopType,
			String pWorkRepoName) throws InvocationException {
	    invokeStopSession(pSessionId, pStopType, pWorkRepoName, null);
	}
	
	public void invokeStopSession(long pSessionId, StopType pStopType,
			String pWorkRepoName, Properties pInvocationProperties) 
	throws InvocationException {
		// If there is an external engine invoker delegator, then delegate this operation
		if(mExtRtEngineInvokerDelegate != null) {
			// The delegate receives no invocation properties. Locally they are passed along but
			// not added to the request.
			mExtRtEngineInvokerDelegate.invokeStopSession(pSessionId, pStopType, pWorkRepoName);
			return;
		}
		
		final Map<String, String> params = createDefaultStopSessParamsMap(pSessionId,
                pStopType, pWorkRepoName, pInvocationProperties);
		invoke(params);
	}

	/**
	 * @param pSessionId  session identifier
	 * @param pVariables  startup parameters (may be null)
	 * @param pInvocationProperties user defined properties passed to the agent during session execution (may be null)
	 * @param pSynchronous synchronous execution flag
	 * @param pWorkRepName workrep name
	 * @param pKeepSessionParams true if session parameter values should be kept
	 * @param pRestart flag to indicate if this has been constructed for a restart
	 * @return default parameter map
	 */
	protected Map<String, String> createDefaultStartSessParamsMap(
			long pSessionId,
			StartupParams pVariables,
			Properties pInvocationProperties,
			boolean pSynchronous,
			String pWorkRepName,
			boolean pKeepSessionParams,
			boolean pRestart) {
		// The 7-argument form never adds LogLevel. It is what the restart overload with only the
		// keep flag uses.
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiStartSess");
		params.put("Synchronous", Boolean.valueOf(pSynchronous).toString());
		params.put("Session", Long.valueOf(pSessionId).toString());
		params.put("WorkRepository", pWorkRepName);
		params.put("Keep", Boolean.valueOf(pKeepSessionParams).toString());
        params.put("Restart", Boolean.toString(pRestart));

		if (pVariables != null) {
			// Variables and invocation properties are written into the same map after the fixed
			// keys. A variable whose qualified name equals a fixed key such as "Session" replaces
			// that value.
			for (String varName : pVariables.getQNames()) {
				params.put(varName, pVariables.getQNameValue(varName));
			}
		}

        if (pInvocationProperties != null) {
            // Keys must be Strings or the cast fails. Values are sent via toString(), so a null
            // value throws. Each key is renamed by ArgumentFormatter before it is sent.
            for (final Object keyObj : pInvocationProperties.keySet()) {
                final String key = (String) keyObj;
                final String value = pInvocationProperties.get(key).toString();
                final String essParamName = ArgumentFormatter.formatInvocationProperties(key);
                params.put(essParamName, value);
            }
        }

		return params;
	}

    /**
     * @param pSessionId  session identifier
     * @param pVariables  startup parameters (may be null)
     * @param pInvocationProperties user defined properties passed to the agent during session execution (may be null)
     * @param pSynchronous synchronous execution flag
     * @param pWorkRepName workrep name
     * @param pKeepSessionParams true if session parameter values should be kept
     * @param pRestart flag to indicate if this has been constructed for a restart
     * @param pLogLevel the Log Level
     * @return default parameter map
     */
	protected Map<String, String> createDefaultStartSessParamsMap(
	              long pSessionId,
	              StartupParams pVariables,
	              Properties pInvocationProperties,
	              boolean pSynchronous,
	              String pWorkRepName,
	              boolean pKeepSessionParams,
	              boolean pRestart,
	              Integer pLogLevel) {
	    final Map<String, String> params = new LinkedHashMap<String, String>();
	    params.put("Message", "OdiStartSess");
	    params.put("Synchronous", Boolean.valueOf(pSynchronous).toString());
	    params.put("Session", Long.valueOf(pSessionId).toString());
	    params.put("WorkRepository", pWorkRepName);
	    params.put("Keep", Boolean.valueOf(pKeepSessionParams).toString());
	    params.put("Restart", Boolean.toString(pRestart));

	    if (pVariables != null) {
	        for (String varName : pVariables.getQNames()) {
	            params.put(varName, pVariables.getQNameValue(varName));
	        }
	    }

	    if (pInvocationProperties != null) {
	        for (final Object keyObj : pInvocationProperties.keySet()) {
	            final String key = (String)keyObj;
	            final String value = pInvocationProperties.get(key).toString();
	            final String essParamName = ArgumentFormatter.formatInvocationProperties(key);
	            params.put(essParamName, value);
	        }
	    }
	    if (pRestart) {
	        // On restart, a null log level leaves LogLevel out of the request, since null values
	        // are dropped when the POST is built. A fresh start instead defaults the level to 5.
	        params.put("LogLevel", pLogLevel != null ? pLogLevel.toString() : null);
	    } else {
	        final Integer logLevel = pLogLevel != null ? pLogLevel : new Integer(5);
	        params.put("LogLevel", logLevel.toString());
	    }

	    return params;
	}

	/**
	 * @param pSessionId  session identifier
	 * @param pStopType   stop mode
	 * @param pWorkRepoName workRepository name
	 * @param pInvocationProperties invocation properties (not used)
	 * @return default parameter map
	 */
	protected Map<String, String> createDefaultStopSessParamsMap(
			long pSessionId,
			StopType pStopType,
			String pWorkRepoName,
			Properties pInvocationProperties 
			) {

		Assert.hasText(pWorkRepoName, "WorkRepName must not be empty");
		
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiKillSession");
		params.put("SessionId", Long.valueOf(pSessionId).toString());
		
		// pStopType must be non-null; toString() is called on it.
		params.put("StopType", pStopType.toString());
		params.put("WorkRepository", pWorkRepoName);

		return params;
	}

	/**
	 * Adds the debug parameters to the remote agent invocation parameter map.
	 * @param pParams a map of all parameters that are going to be passed to the
	 * agent.
	 * @param pDebugParams the map of debugging parameters
	 */
	protected void populateDebugParams(Map<String, String> pParams, DebugParams pDebugParams) {
		Assert.notNull(pDebugParams, "DebugParams cannot be null here");
		pParams.put("DebugSession", Boolean.toString(true));
		// Each debug flag is sent as the string "true" or "false", after DebugSession=true. A flag
		// with a null value throws.
		for(Map.Entry<String, Boolean> entry : pDebugParams.getDebugParams().entrySet()) {
			pParams.put(entry.getKey(), entry.getValue().toString());
		}
	}

	public void invokeKillAgent(boolean pImmediate, long pMaxWait)
			throws InvocationException {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiKillAgent");
		params.put("Immediate", Boolean.valueOf(pImmediate).toString());
		params.put("MaxWait", Long.valueOf(pMaxWait).toString());
		invoke(params);
	}

	public List<WorkRepositoryInfo> invokeCleanStaleSessionsForAllWorkRepositories() throws InvocationException {

		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiCleanStaleSessions");
		final OdiCleanStaleSessionsAckType resp = (OdiCleanStaleSessionsAckType) invoke(params);

		final List<OdiCleanStaleSessionsAckType.WorkRepository> jaxBWorkReps = resp.getWorkRepository();
		final List<WorkRepositoryInfo> res = new ArrayList<WorkRepositoryInfo>();

		for (final Iterator<OdiCleanStaleSessionsAckType.WorkRepository> iterator = jaxBWorkReps.iterator(); iterator.hasNext();) {
			final OdiCleanStaleSessionsAckType.WorkRepository jaxBWorkRep = iterator.next();
			final WorkRepositoryInfo workRepositoryInfo = getWorkRepositoryInfo(jaxBWorkRep);
			res.add(workRepositoryInfo);			
		}

		return res;
	}

	private WorkRepositoryInfo getWorkRepositoryInfo(OdiCleanStaleSessionsAckType.WorkRepository pWorkRepository) {
		final WorkRepositoryInfo workRepositoryInfo = new WorkRepositoryInfo(
				pWorkRepository.getName(), pWorkRepository.getSession(),
				pWorkRepository.getErrorCode(),
				pWorkRepository.getErrorMessage());
		return workRepositoryInfo;
	}

	public WorkRepositoryInfo invokeCleanStaleSessions(String pWorkRepositoryName) throws InvocationException {
		Assert.hasText(pWorkRepositoryName, "The work repository name parameter should not be null or empty");
		
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiCleanStaleSessions");
		params.put("WorkRepository", pWorkRepositoryName);
		final OdiCleanStaleSessionsAckType resp = (OdiCleanStaleSessionsAckType) invoke(params);
		final List<OdiCleanStaleSessionsAckType.WorkRepository> cleanedWorkRepoLst = resp.getWorkRepository();
		OdiCleanStaleSessionsAckType.WorkRepository cleanedWorkRepository = null;
		WorkRepositoryInfo workRepositoryInfo = null;
		// Only the first returned repository is used. The method returns null when the agent
		// returns none.
		if(cleanedWorkRepoLst != null && cleanedWorkRepoLst.size() > 0) {
			cleanedWorkRepository = cleanedWorkRepoLst.get(0);
			workRepositoryInfo = getWorkRepositoryInfo(cleanedWorkRepository);
		}
		return workRepositoryInfo;
	}
	
	public OdiGetJMXServiceInfoAckType invokeGetJMXServiceInfo() throws InvocationException {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiGetJMXServiceInfo");
		OdiGetJMXServiceInfoAckType response = (OdiGetJMXServiceInfoAckType)invoke(params);
		return response;
	}

	public LoadPlanExecutionInfo invokeStartLoadPlan(String pLoadPlanName, String pContextCode, LoadPlanStartupParams pStartupParams, String pKeywords, String pWorkRepositoryName) throws InvocationException {
		return invokeStartLoadPlan(pLoadPlanName, pContextCode, pStartupParams, pKeywords, pWorkRepositoryName, (Properties)null, null);
	}

    public LoadPlanExecutionInfo invokeStartLoadPlan(String pLoadPlanName, String pContextCode, LoadPlanStartupParams pStartupParams, String pKeywords,
                                                     String pWorkRepositoryName, Integer pLogLevel) throws InvocationException
    {
        return invokeStartLoadPlan(pLoadPlanName, pContextCode, pStartupParams, pKeywords, pWorkRepositoryName, null, pLogLevel);
    }

	public LoadPlanExecutionInfo invokeStartLoadPlan(String pLoadPlanName, String pContextCode, LoadPlanStartupParams pStartupParams, String pKeywords, String pWorkRepositoryName, Properties pInvocationProperties) throws InvocationException {
        return invokeStartLoadPlan(pLoadPlanName, pContextCode, pStartupParams, pKeywords, pWorkRepositoryName, pInvocationProperties, null);
	}

    public LoadPlanExecutionInfo invokeStartLoadPlan(String pLoadPlanName, String pContextCode, LoadPlanStartupParams pStartupParams, String pKeywords,
                                                     String pWorkRepositoryName, Properties pInvocationProperties, Integer pLogLevel) throws InvocationException
    {
        Assert.hasText(pLoadPlanName, "The name of the load plan to execute must not be null or empty.");
        Assert.hasText(pWorkRepositoryName, "The name of the work repository must not be null or empty.");
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Message", "OdiStartLoadPlanRequest");
        params.put("WorkRepository", pWorkRepositoryName);
        params.put("LoadPlanName", pLoadPlanName);
        params.put("Context", pContextCode);
        params.put("Keywords", pKeywords);

        if (pLogLevel != null) {
            params.put("LogLevel", pLogLevel.toString());
        }

        if (pStartupParams != null) {
            for (final String varName : pStartupParams.getQNames()) {
                params.put(varName, pStartupParams.getQNameValue(varName));
            }
        }

        if (pInvocationProperties != null) {
            for (final Object keyObj : pInvocationProperties.keySet()) {
                final String key = (String)keyObj;
                final String value = pInvocationProperties.get(key).toString();
                final String essParamName = ArgumentFormatter.formatInvocationProperties(key);
                params.put(essParamName, value);
            }
        }

        final OdiStartLoadPlanType resp = (OdiStartLoadPlanType)invoke(params);
        final OdiLoadPlanInstanceRunInformation runInfo = resp.getStartedRunInformation();
        final LoadPlanExecutionInfo execInfo =
            new LoadPlanExecutionInfo(runInfo.getOdiLoadPlanInstanceId(), runInfo.getRunCount(),
                                      runInfo.getMasterRepositoryId(), runInfo.getMasterRepositoryTimestamp());
        return execInfo;
    }

	public LoadPlanExecutionInfo invokeStopLoadPlan(Number pLoadPlanInstanceId, Number pLoadPlanInstanceRunCount, StopType pStopType, String pWorkRepositoryName) throws InvocationException {
		Assert.notNull(pLoadPlanInstanceId, "The identifier of the load plan instance to stop must not be null.");
        Assert.hasText(pWorkRepositoryName, "The name of the work repository must not be null or empty.");
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Message", "OdiStopLoadPlanRequest");
        params.put("WorkRepository", pWorkRepositoryName);
        params.put("LoadPlanInstanceId", pLoadPlanInstanceId.toString());
        // The run count must be non-null, although only the instance id is asserted.
        params.put("LoadPlanInstanceRunCount", pLoadPlanInstanceRunCount.toString());
        params.put("LoadPlanInstanceStopType", pStopType.name());
        final OdiStopLoadPlanType resp = (OdiStopLoadPlanType)invoke(params);
        final OdiLoadPlanInstanceRunInformation runInfo = resp.getStoppedRunInformation();
        final LoadPlanExecutionInfo execInfo =
            new LoadPlanExecutionInfo(runInfo.getOdiLoadPlanInstanceId(), runInfo.getRunCount(),
                                      runInfo.getMasterRepositoryId(), runInfo.getMasterRepositoryTimestamp());
        return execInfo;
	}

    public LoadPlanExecutionInfo invokeRestartLoadPlanInstance(Number pLoadPlanInstanceId, String pWorkRepositoryName)
      throws InvocationException
    {
        return invokeRestartLoadPlanInstance(pLoadPlanInstanceId, pWorkRepositoryName, null, null);
    }

    public LoadPlanExecutionInfo invokeRestartLoadPlanInstance(Number pLoadPlanInstanceId, String pWorkRepositoryName, Integer pLogLevel)
      throws InvocationException
    {
        return invokeRestartLoadPlanInstance(pLoadPlanInstanceId, pWorkRepositoryName, pLogLevel, null);
    }

    public LoadPlanExecutionInfo invokeRestartLoadPlanInstance(Number pLoadPlanInstanceId, String pWorkRepositoryName, Integer pLogLevel,
                                                               Properties pInvocationProperties)
      throws InvocationException
    {
        Assert.notNull(pLoadPlanInstanceId, "The identifier of the load plan instance to stop must not be null.");
        Assert.hasText(pWorkRepositoryName, "The name of the work repository must not be null or empty.");
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Message", "OdiRestartLoadPlanInstanceRequest");
        params.put("WorkRepository", pWorkRepositoryName);
        params.put("LoadPlanInstanceId", pLoadPlanInstanceId.toString());
        // A null log level omits the key, because null values are dropped when the POST is built.
        params.put("LogLevel", pLogLevel != null ? pLogLevel.toString() : null);

        if (pInvocationProperties != null) {
            for (final Object keyObj : pInvocationProperties.keySet()) {
                final String key = (String)keyObj;
                final String value = pInvocationProperties.get(key).toString();
                final String essParamName = ArgumentFormatter.formatInvocationProperties(key);
                params.put(essParamName, value);
            }
        }

        final OdiRestartLoadPlanInstanceType resp = (OdiRestartLoadPlanInstanceType)invoke(params);
        final OdiLoadPlanInstanceRunInformation runInfo = resp.getStartedRunInformation();
        final LoadPlanExecutionInfo execInfo =
            new LoadPlanExecutionInfo(runInfo.getOdiLoadPlanInstanceId(), runInfo.getRunCount(),
                                      runInfo.getMasterRepositoryId(), runInfo.getMasterRepositoryTimestamp());
        return execInfo;
    }
    
	public List<LoadPlanStatusInfo> invokeGetLoadPlanStatus(List<? extends Number> pLoadPlanInstanceIds, List<? extends Number> pLoadPlanRunNumbers, String pWorkRepositoryName) throws InvocationException {
        Assert.hasText(pWorkRepositoryName, "WorkRepName must not be empty");
        Assert.isTrue(pLoadPlanInstanceIds != null && pLoadPlanInstanceIds.size() > 0, "You must pass at least one load plan instance identifier");
        Assert.isTrue(pLoadPlanRunNumbers != null && pLoadPlanRunNumbers.size() > 0, "You must pass at least one load plan instance run number");
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Message", "OdiGetLoadPlanStatus");
        params.put("WorkRepository", pWorkRepositoryName);

        // Reformat a list of load plan identifiers and run numbers to a coma separated values string and
        // fill the request parameter
        final StringBuilder loadPlanIdsCSVList = new StringBuilder();
        // Builds id,run pairs in one flat list. For example, ids [10, 11] with runs [1, 2] give
        // "10,1,11,2". When the lists differ in length, extra elements of the longer one are
        // ignored.
        for (Iterator<? extends Number> iteratorLpIds=pLoadPlanInstanceIds.iterator(), iteratorRunNs=pLoadPlanRunNumbers.iterator();
             iteratorLpIds.hasNext() && iteratorRunNs.hasNext(); )
        {
            final Number lpId = iteratorLpIds.next();
            final Number runN = iteratorRunNs.next();
            loadPlanIdsCSVList.append(lpId.toString()).append(',').append(runN.toString());
            if (iteratorLpIds.hasNext() && iteratorRunNs.hasNext()) {
                loadPlanIdsCSVList.append(',');
            }
        }
        params.put("LoadPlanIds", loadPlanIdsCSVList.toString());
        final OdiGetLoadPlanStatusResponseType response = (OdiGetLoadPlanStatusResponseType)invoke(params);
        final List<OdiLoadPlanStatusType> status = response.getLoadPlanStatusResponse();
        final List<LoadPlanStatusInfo> res = new ArrayList<LoadPlanStatusInfo>();
        for(final Iterator<OdiLoadPlanStatusType> iterator = status.iterator(); iterator.hasNext();) {
            final OdiLoadPlanStatusType lpStatusInfo = iterator.next();
            res.add(new LoadPlanStatusInfo(lpStatusInfo.getLoadPlanInstanceId(), lpStatusInfo.getLoadPlanRunNumber(),
                                           lpStatusInfo.getLoadPlanStatus(), lpStatusInfo.getLoadPlanReturnCode(),
                                           lpStatusInfo.getLoadPlanMessage()));
        }
        return res;
	}

	public void invokeRefreshAgentConfig() throws InvocationException {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiRefreshAgentConfig");
		invoke(params);
	}
	
	
	@Override
	public void invokeRefreshAgentConfig( Set<EngineInitOption> pInitOptions,
	                                     Properties pInitProperties ) throws InvocationException
	{
	    // If there is an external engine invoker delegator, then delegate this operation
	    if( mExtRtEngineInvokerDelegate != null )
	    {
	        mExtRtEngineInvokerDelegate.invokeRefreshAgentConfig( pInitOptions, pInitProperties );
	        return;
	    }
	    // Without a delegate, the init options and properties are not sent; a plain refresh is
	    // requested.
	    invokeRefreshAgentConfig();
	}

	protected final void reThrowAgentErrorAsInvocation(HttpPost postRequest, int code,
			OdiAgentException e) throws InvocationException {

		// Always throws. The code is the given status, or 66666 for connection failures, and the
		// message comes from the agent exception.
		throw new InvocationException(postRequest.getParams().getParameter("Message").toString(), code,
				e.getMessage(), e);
	}


	protected ExecutionInfo buildExecutionInfo(final OdiStartType pResponse) {
		final ExecutionInfo execInfo = new ExecutionInfo(pResponse.getSession(),
				pResponse.getThreadId(),
				pResponse.getThreadCreateTime(),
				pResponse.getMasterRepositoryId(),
				pResponse.getMasterRepositoryTimestamp(),
				pResponse.getStatus(),
				pResponse.getStatusMessage(),
				pResponse.getReturnCode());
		return execInfo;
	}

	public void setSSLConfiguration(HashMap<String, String> lsSSLParameters)
			 {
	      try {
		       // Works on a copy, so the caller's map keeps its plaintext passwords. A null
		       // argument throws here and surfaces as a SecurityException.
		       HashMap<String, String> SSLParameters = new HashMap<String, String>(lsSSLParameters);

		       if (SSLParameters != null && SSLParameters.size() > 0) {
		        IOdiCipher transientCipher = CipherFactory.getOdiTransientCipher();
		       // Both store passwords must be present. A missing one fails in toCharArray(), and
		       // the failure is rethrown as a SecurityException.
		       String encodeTrustStorePwd = new String(
		         transientCipher.encryptPassword(SSLParameters.get("javax.net.ssl.trustStorePassword").toCharArray()));
		       SSLParameters.put("ODI_TRUSTSTORE_ENCODED_PASS", encodeTrustStorePwd);
		       String encodedKeyStorePwd = new String(transientCipher
		         .encryptPassword(SSLParameters.get("javax.net.ssl.keyStorePassword").toCharArray()));
		       SSLParameters.put("ODI_KEYSTORE_ENCODED_PASS", encodedKeyStorePwd);

		       // Plaintext password entries are removed, so only the encrypted values under the
		       // ODI_* keys reach HttpClientProvider.
		       Iterator<Map.Entry<String,String>> it = SSLParameters.entrySet().iterator();
		       while (it.hasNext()) {
		    	   
		    	   Map.Entry<String,String> entry = it.next();
		    	   
		        if (("javax.net.ssl.trustStorePassword".equals(entry.getKey()))
		          || ("javax.net.ssl.keyStorePassword".equals(entry.getKey()))) {
		          it.remove();
		        }
		       }
		       HttpClientProvider.setSSLConfiguration(SSLParameters);
		       }

		      } catch (Exception e) {
		       throw new SecurityException(e);
		      }

		     }
	
	/**
	 * Probes the agent once per invoker and caches the answer in mSupportsHeaderAuth. Later calls
	 * return the cached value without another request.
	 */
	private boolean isSupportsHeaderAuth() {
		HttpGet getMthd = null;
		DefaultHttpClient httpClient = null;
		try {
			if(this.mSupportsHeaderAuth != null) 
				return this.mSupportsHeaderAuth.booleanValue();
			
			// The flag is set to false before the probe. Any failure below (unreachable agent,
			// non-200 status, unparsable body) leaves it false, and because the value is cached,
			// the probe is not retried for this invoker.
			mSupportsHeaderAuth = new Boolean("false");
			
			String url = createInvocationURL(getAgentURL());
			getMthd = new HttpGet(url);
			getMthd.getParams().setParameter("CheckHeaderAuth", "CheckHeaderAuth");
		    // Zero retries, so a failed probe costs one attempt only.
		    getMthd.getParams().setParameter("http.method.retry-handler", new DefaultHttpRequestRetryHandler(0, false));  
		    
		    URL targetURL = new URL(url);
		    
		    httpClient = HttpClientProvider.getHttpClientInstance(targetURL);
			
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			
			getMthd.setHeader("Connection","close");
			
			
			HttpResponse response = httpClient.execute(getMthd);
			
			int httpStatus = response.getStatusLine().getStatusCode();
			
			
			
			
			switch(httpStatus) {
			    case HttpStatus.SC_OK:							
					try {
						InputStream is =  response.getEntity().getContent();
						
						JAXBElement<?> element = XmlBindHelper.getInstance().unmarshal(is);
						// Header authentication is enabled only when the 200 response parses to an
						// element named SupportsHeaderAuth (case-insensitive). Any other element
						// leaves it false.
						if(element.getName().toString().equalsIgnoreCase("SupportsHeaderAuth")) {
							mSupportsHeaderAuth = new Boolean("true");
						}
					} catch (Exception e) {
						// Parse errors are logged and swallowed, so callers fall back to sending
						// credentials as form fields.
						AgentLogger.info("Ignoring Http Response processing exception in method isSupportsHeaderAuth() : " + e.getMessage());
					}
					break;						
			}			
		} catch (Exception e) {  
			AgentLogger.info("Ignoring Exception in method isSupportsHeaderAuth() : " + e.getMessage());
			
		} finally {
			try {
				if(getMthd != null){
					getMthd.releaseConnection();
				}
			} catch (Throwable th) {

				AgentLogger.log(Level.INFO, "", th);

			}finally{
				if(httpClient != null){
					// Idle pooled connections are closed right away, as in invoke(), so no
					// connection outlives a single probe.
					httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);  
				}
			}
		}
		return mSupportsHeaderAuth.booleanValue();
	}
	
	/**
	 * Instructs the agent to preview the first X bytes to read from a url stream.
	 * 
	 * @param pUrl The url path to the file to be previewed
	 * @param pEncoding The encoding to use when opening the file to preview
	 * @param pAmount The amount of bytes to read from the file
	 * @return the first X bytes of the text file (concatenated as a String according to the content)
	 * @throws InvocationException thrown if the invocation error has occurred
	 */
	@Override
	public Object invokePreviewFile(String pUrl, String pEncoding, Number pAmount) throws InvocationException {
		
		Assert.notNull(pUrl, "The url cannot be null.");
		
		// The default preview is 8 * 1024 = 8192 bytes. It is applied before delegation, so
		// delegates also receive a non-null amount.
		if (pAmount ==  null) {
			pAmount = Integer.valueOf(8*1024);
		 }
		
		if (mExtRtEngineInvokerDelegate != null) {
			// Delegate the operation to external engine (maybe Oozie)
			return mExtRtEngineInvokerDelegate.invokePreviewFile(pUrl, pEncoding, pAmount);
		}

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Message", "OdiPreviewFile");
		params.put("Url", pUrl);
		params.put("Encoding", pEncoding);
		params.put("PreviewAmount", pAmount.toString());
		
		return invoke(params);
	}

}
