/*
 * Starts a scenario session from a tool step: remotely through an agent URL, on the agent running
 * the calling session, or on an agent created in this process. Parameters are collected through
 * actionSetProperty, with dotted names kept as variable values. The setters and setSessionInfo
 * provide the calling session's context, agent name, parent, work repository and executor before
 * actionExecute runs. actionExecute resolves context, log level, debug mode, agent and
 * credentials, then stores the returned execution info for getExecInfo; isAsyncExecution reports
 * whether a local start was left running.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.function.FunctionNeedsSession;
import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;
import com.torrorix.dwg.function.SnpsFunctionParam;
import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.InternalRuntimeAgent;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.execution.SessionStep;
import oracle.odi.runtime.agent.execution.SessionTask;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;

/**
 * Core tool OdiStartScen: starts a scenario, synchronously (-SYNC_MODE=1, the default: the tool
 * waits for the end of the session) or asynchronously (-SYNC_MODE=2). The scenario runs on the
 * agent given by -AGENT_CODE (a logical agent, resolved in the context) or -AGENT_URL; with
 * neither, on the agent running the calling session, or in this process when there is none.
 * Parameters whose name holds a dot (-PROJECT.VAR=value, -GLOBAL.VAR=value) are the values of the
 * scenario variables.
 */
public class StartScen extends SnpsFunctionBaseRepositoryConnected
    implements FunctionNeedsSession, ISupportsAsyncExecution
{
    /**
     * Incoming names are upper-cased and trimmed before comparison, which is why these constants
     * are upper case.
     */
    private static String PARAM_SCEN_NAME    = "-SCEN_NAME";     //$NON-NLS-1$
    private static String PARAM_SCEN_VERSION = "-SCEN_VERSION";  //$NON-NLS-1$
    private static String PARAM_CONTEXT      = "-CONTEXT";       //$NON-NLS-1$
    private static String PARAM_SYNC_MODE    = "-SYNC_MODE";     //$NON-NLS-1$
    private static String PARAM_SESSION_NAME = "-SESSION_NAME";  //$NON-NLS-1$
    private static String PARAM_KEYWORDS     = "-KEYWORDS";      //$NON-NLS-1$
    private static String PARAM_LOG_LEVEL    = "-LOG_LEVEL";     //$NON-NLS-1$
    private static String PARAM_AGENT_CODE   = "-AGENT_CODE";    //$NON-NLS-1$
    private static String PARAM_AGENT_URL    = "-AGENT_URL";     //$NON-NLS-1$
    private static String PARAM_DEBUGGABLE   = "-DEBUGGABLE";    //$NON-NLS-1$

    /**
     * Only this exact value makes the start asynchronous; an unset -SYNC_MODE, "1" or any other
     * value waits for the session.
     */
    private static final String SYNC_MODE_ASYNCHRONOUS = "2";

    private String ScenName;
    private String ScenVersion;
    private String Context;
    private String SyncMode;
    private String SessionName;
    private String Keywords;
    private String LogLevel;
    private String AgentCode;
    private String AgentURL;
    private String Debuggable;
    /**
     * Scenario variable values, keyed by the parameter name without its leading dash, e.g.
     * "PROJ.VAR" for -PROJ.VAR; insertion order is kept.
     */
    private Map<String, String> Variables = new LinkedHashMap<String, String>();

    /**
     * The next five fields come from the calling session through the setters and setSessionInfo,
     * not from tool parameters; actionExecute allows each of them to be null.
     */
    private String mCurrentSessionContext;
    private String mAgentName;
    private SnpSession mParentSession;
    private String mWorkRepositoryName;
    private SessionExecutor mSessionExecutor;
    private ExecutionInfo mExecInfo;
    /**
     * True only when the last start ran in this process without waiting; remote starts and starts
     * on the session's agent leave it false.
     */
    private boolean mAsyncExecution;

    @Override
    public boolean isWorkRepositoryNameMandatory()
    {
        return true;
    }

    @Override
    public void setSessionInfo( SessionExecutor pSessionExecutor, SessionStep pSessionStep, SessionTask pSessionTask )
    {
        mSessionExecutor = pSessionExecutor;
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        OdiInstance odiInstance = getSecurityToken().getOdiInstance();
        // getSyncMode returns -SYNC_MODE untrimmed, so only exactly "2" is asynchronous.
        boolean synchronous = !SYNC_MODE_ASYNCHRONOUS.equals( getSyncMode() );
        String context = SnpsStringTools.replaceNVL( Context ).equals( "" ) ? mCurrentSessionContext : Context;
        // Unset or empty passes null; otherwise the trimmed value must parse as an integer, so " 5
        // " gives 5 and "high" throws NumberFormatException.
        Integer logLevel = SnpsStringTools.replaceNVL( LogLevel ).equals( "" ) ? null : Integer.valueOf( LogLevel.trim() );
        StartupParams variables = new StartupParams( Variables );
        // An explicit work repository name wins; otherwise the instance's current work repository
        // is used.
        String workRepositoryName = mWorkRepositoryName != null ? mWorkRepositoryName : odiInstance.getWorkRepository().getName();
        // The calling session's number becomes the parent of the new session; without a parent
        // session, null is passed.
        Long parentSession = mParentSession == null ? null : Long.valueOf( mParentSession.getSessNo().getLongValue() );
        // An unset -DEBUGGABLE inherits debug mode only when the calling session is both
        // debuggable and set to debug its descendants; outside a session it is false.
        boolean debuggable = SnpsStringTools.replaceNVL( Debuggable ).equals( "" )
            ? mSessionExecutor != null && mSessionExecutor.isDebuggable() && mSessionExecutor.isDebugDescendants()
            : booleanValueOf( Debuggable );

        // -AGENT_URL takes precedence: the logical agent of -AGENT_CODE is still resolved in the
        // context, but its URL is used only when no URL was given.
        String agentUrl = AgentURL;
        if( !SnpsStringTools.replaceNVL( AgentCode ).equals( "" ) )
        {
            SnpAgent agent = SnpAgent.getAgent( AgentCode, context, getRepositoryConnection(), getSecurityConnection(), getSecurityToken() );
            if( SnpsStringTools.replaceNVL( agentUrl ).equals( "" ) )
                agentUrl = agent.getAgentUrl();
        }
        RuntimeAgent runtimeAgent = mSessionExecutor == null ? null : mSessionExecutor.getRuntimeAgent();
        // The calling agent's URL is looked up by name only when no URL was found and the session
        // executor brought no runtime agent.
        if( SnpsStringTools.replaceNVL( agentUrl ).equals( "" ) && runtimeAgent == null && mAgentName != null )
        {
            // the agent running the calling session
            agentUrl = SnpAgent.getAgentByName( mAgentName, getSecurityConnection(), getSecurityConnection(), getSecurityToken() ).getAgentUrl();
        }

        // Credentials start from the security token; a credential provider on the session executor
        // replaces both the user and the password.
        String user = getSecurityToken().getUserName();
        String userPassword = getSecurityToken().getUserPassword();
        char[] password = userPassword == null ? null : userPassword.toCharArray();
        if( mSessionExecutor != null && mSessionExecutor.getCredentialProvider() != null )
        {
            IAgentCredential credential = mSessionExecutor.getCredentialProvider().getCredential();
            user = credential.getOdiUser();
            password = credential.getOdiPassword();
        }

        mAsyncExecution = false;
        // Any URL wins and starts the scenario through the remote invoker, which receives both the
        // token's user name and the chosen credentials.
        if( !SnpsStringTools.replaceNVL( agentUrl ).equals( "" ) )
        {
            InternalRemoteRuntimeAgentInvoker invoker = new InternalRemoteRuntimeAgentInvoker( agentUrl, getSecurityToken().getUserName(), user, password );
            mExecInfo = invoker.invokeStartScenario( ScenName, ScenVersion, variables, Keywords, context, null, null, logLevel, SessionName,
                                                     synchronous, workRepositoryName, null, parentSession, mAgentName, debuggable, false, false, false );
        }
        else if( runtimeAgent != null )
        {
            // Without a URL, the runtime agent of the calling session starts the scenario
            // directly.
            mExecInfo = InternalRuntimeAgent.startScenario( runtimeAgent, ScenName, ScenVersion, variables, Keywords, context, logLevel, SessionName,
                                                            synchronous, null, parentSession, mAgentName, debuggable, false, false, false );
        }
        else
        {
            // no agent: the scenario runs in this process, through an agent of the instance
            RuntimeAgent localAgent = new RuntimeAgent( odiInstance, user, password );
            // Last resort: a new agent on this instance, built with the chosen credentials, runs
            // the scenario in this process.
            mExecInfo = InternalRuntimeAgent.startScenario( localAgent, ScenName, ScenVersion, variables, Keywords, context, logLevel, SessionName,
                                                            synchronous, debuggable, false, false, false );
            // Only this path records an asynchronous start for isAsyncExecution.
            mAsyncExecution = !synchronous;
        }
    }

    @Override
    public boolean isAsyncExecution()
    {
        return mAsyncExecution;
    }

    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        String name = ppropertyname.toUpperCase().trim();
        // Unknown names fall through to the variable map and are looked up in their original case
        // without the leading dash.
        if( name.equals( PARAM_SCEN_NAME ) )
            return ScenName;
        else if( name.equals( PARAM_SCEN_VERSION ) )
            return ScenVersion;
        else if( name.equals( PARAM_CONTEXT ) )
            return Context;
        else if( name.equals( PARAM_SYNC_MODE ) )
            return SyncMode;
        else if( name.equals( PARAM_SESSION_NAME ) )
            return SessionName;
        else if( name.equals( PARAM_KEYWORDS ) )
            return Keywords;
        else if( name.equals( PARAM_LOG_LEVEL ) )
            return LogLevel;
        else if( name.equals( PARAM_AGENT_CODE ) )
            return AgentCode;
        else if( name.equals( PARAM_AGENT_URL ) )
            return AgentURL;
        else if( name.equals( PARAM_DEBUGGABLE ) )
            return Debuggable;
        else
            return Variables.get( ppropertyname.trim().substring( 1 ) );
    }

    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        // The name is upper-cased only for comparison. A name outside the fixed parameters is a
        // variable when it starts with a dash and has a dot after at least one character:
        // -PROJ.VAR is stored as PROJ.VAR in its given case, while -.VAR or PROJ.VAR return false.
        String name = paramname.toUpperCase().trim();
        if( name.equals( PARAM_SCEN_NAME ) )
            ScenName = paramvalue;
        else if( name.equals( PARAM_SCEN_VERSION ) )
            ScenVersion = paramvalue;
        else if( name.equals( PARAM_CONTEXT ) )
            Context = paramvalue;
        else if( name.equals( PARAM_SYNC_MODE ) )
            SyncMode = paramvalue;
        else if( name.equals( PARAM_SESSION_NAME ) )
            SessionName = paramvalue;
        else if( name.equals( PARAM_KEYWORDS ) )
            Keywords = paramvalue;
        else if( name.equals( PARAM_LOG_LEVEL ) )
            LogLevel = paramvalue;
        else if( name.equals( PARAM_AGENT_CODE ) )
            AgentCode = paramvalue;
        else if( name.equals( PARAM_AGENT_URL ) )
            AgentURL = paramvalue;
        else if( name.equals( PARAM_DEBUGGABLE ) )
            Debuggable = paramvalue;
        else if( name.startsWith( "-" ) && name.indexOf( '.' ) > 1 )
            Variables.put( paramname.trim().substring( 1 ), paramvalue );
        else
            return false;
        return true;
    }

    @Override
    public void actionGetResult()
        throws Exception
    {
        // the result is the execution info of the started session, see getExecInfo
    }

    @Override
    public List getFunctionParams()
    {
        List fctParamLst = new ArrayList();
        fctParamLst.add( new SnpsFunctionParam( PARAM_SCEN_NAME, PARAM_SCEN_NAME, "Name of the scenario", 5, true ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_SCEN_VERSION, PARAM_SCEN_VERSION, "Version of the scenario (-1 for the latest)", 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_CONTEXT, PARAM_CONTEXT, "Execution context (default: the context of the calling session)", 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_SYNC_MODE, PARAM_SYNC_MODE, "1 to wait for the end of the session, 2 to start it and go on", 3, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_SESSION_NAME, PARAM_SESSION_NAME, "Name of the session", 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_KEYWORDS, PARAM_KEYWORDS, "Keywords of the session", 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_LOG_LEVEL, PARAM_LOG_LEVEL, "Log level of the session", 3, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_AGENT_CODE, PARAM_AGENT_CODE, "Logical agent running the session", 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_AGENT_URL, PARAM_AGENT_URL, "URL of the agent running the session", 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_DEBUGGABLE, PARAM_DEBUGGABLE, "Yes to start the session in debug mode", 3, false ) );
        return fctParamLst;
    }

    @Override
    public void verifyProperty()
        throws SnpsMissingParametersException
    {
        // Only -SCEN_NAME is checked; the other parameters are passed to the start as given, even
        // when empty.
        if( SnpsStringTools.replaceNVL( ScenName ).equals( "" ) )
            throw new SnpsMissingParametersException( MSG_OBLIGATORY_PARAMETER + PARAM_SCEN_NAME );
    }

    /** @return the execution info of the started session (null before the run). */
    public ExecutionInfo getExecInfo()
    {
        return mExecInfo;
    }

    /**
     * Raw -SYNC_MODE value, possibly null or untrimmed.
     */
    public String getSyncMode()
    {
        return SyncMode;
    }

    public String getDebuggable()
    {
        return Debuggable;
    }

    public String getAgentCode()
    {
        return AgentCode;
    }

    public String getAgentURL()
    {
        return AgentURL;
    }

    public String getContext()
    {
        return Context;
    }

    public String getCurrentSessionContext()
    {
        return mCurrentSessionContext;
    }

    public void setCurrentSessionContext( String pCurrentSessionContext )
    {
        mCurrentSessionContext = pCurrentSessionContext;
    }

    /** @return the agent running the calling session (null for none or the internal agent). */
    public String getAgentName()
    {
        return mAgentName;
    }

    public void setAgentName( String pAgentName )
    {
        mAgentName = pAgentName;
    }

    public void setParentSession( SnpSession pParentSession )
    {
        mParentSession = pParentSession;
    }

    public void setWorkRepositoryName( String pWorkRepositoryName )
    {
        mWorkRepositoryName = pWorkRepositoryName;
    }
}
