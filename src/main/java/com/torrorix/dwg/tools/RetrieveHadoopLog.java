package com.torrorix.dwg.tools;

import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;
import com.torrorix.dwg.function.SnpsFunctionParam;
import com.torrorix.sql.SnpsMissingParametersException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;

/**
 * Core tool OdiRetrieveHadoopLog: brings into the work repository the logs of the sessions run by
 * an Oozie engine (-OOZIE_ENGINE), for a list of sessions (-SESSION_LIST), a session blueprint
 * (-SB_NO) or all the work repositories (-ALL_WORK_REPOS). The logs are read on the Hadoop
 * cluster, whose client is not part of this build: running the tool fails with
 * {@link #MSG_NO_HADOOP_LOG_CLIENT}.
 */
public class RetrieveHadoopLog
    extends SnpsFunctionBaseRepositoryConnected
{
    /** Message of the failure of a retrieval. */
    public static final String MSG_NO_HADOOP_LOG_CLIENT = "The Hadoop log retrieval client is not available: the logs of Oozie sessions can't be retrieved.";

    /**
     * These are the only names the tool accepts. actionSetProperty and getFunctionParams both go
     * through this list, in this order.
     */
    private static final String[] PARAMETERS = { "-SESSION_LIST", "-TIMEOUT", "-POLLINT", "-WORK_REPOS", "-OOZIE_ENGINE",
        "-VERIFY_SESSION_JOBID", "-LOG_LEVEL", "-SCEN_NAME", "-SCEN_VERSION", "-CONTEXT", "-SB_NO", "-CLEANUP_SBS",
        "-ALL_WORK_REPOS", "-SCHEDULE_FREQUENCY", "-START_TIME", "-END_TIME" };   //$NON-NLS-1$

    /**
     * Kept in insertion order; the keys are the upper-cased, trimmed names.
     */
    private Map<String, String> Parameters = new LinkedHashMap<String, String>();
    private String              WorkRepositoryName;
    private String              AgentName;

    /**
     * Retrieves the logs of sessions.
     * @param pSessionIds the session numbers.
     * @throws SnpsFunctionBaseException always, see {@link #MSG_NO_HADOOP_LOG_CLIENT}.
     */
    public static void retrieveLogForSessions( OdiInstance pOdiInstance, List<String> pSessionIds )
        throws Exception
    {
        // This always fails; the session numbers are put into the message.
        throw new SnpsFunctionBaseException( MSG_NO_HADOOP_LOG_CLIENT + " (sessions " + pSessionIds + ")" );
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        // Every run fails, whatever the parameters.
        throw new SnpsFunctionBaseException( getFunctionAPIName() + ": " + MSG_NO_HADOOP_LOG_CLIENT );
    }

    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        // The name is normalised as in actionSetProperty, so lookups are case-insensitive; an
        // unset parameter gives null.
        return Parameters.get( ppropertyname.toUpperCase().trim() );
    }

    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        String name = paramname.toUpperCase().trim();
        for( int i = 0; i < PARAMETERS.length; i++ )
        {
            if( PARAMETERS[i].equals( name ) )
            {
                // A repeated parameter replaces the earlier value.
                Parameters.put( name, paramvalue );
                return true;
            }
        }
        return false;
    }

    @Override
    public void actionGetResult()
        throws Exception
    {
        // the logs go to the work repository
    }

    @Override
    public List getFunctionParams()
    {
        List fctParamLst = new ArrayList();
        for( int i = 0; i < PARAMETERS.length; i++ )
            fctParamLst.add( new SnpsFunctionParam( PARAMETERS[i], PARAMETERS[i], PARAMETERS[i].substring( 1 ), 5, false ) );
        return fctParamLst;
    }

    @Override
    public void verifyProperty()
        throws SnpsMissingParametersException
    {
        // -OOZIE_ENGINE is checked by key only, so it is accepted even with an empty value.
        if( !Parameters.containsKey( "-OOZIE_ENGINE" ) )
            throw new SnpsMissingParametersException( MSG_OBLIGATORY_PARAMETER + "-OOZIE_ENGINE" );
    }

    public void setWorkRepositoryName( String pWorkRepositoryName )
    {
        WorkRepositoryName = pWorkRepositoryName;
    }

    public void setAgentName( String pAgentName )
    {
        AgentName = pAgentName;
    }
}
