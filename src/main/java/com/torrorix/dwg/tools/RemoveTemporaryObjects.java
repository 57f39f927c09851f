/*
 * Cleans up after sessions: for each session number in the list it loads that session from the
 * repository and runs its clean-up with the session's own information. Once every session has been
 * cleaned, the execution info is set with a message that counts them, and getExecInfo exposes it.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;
import com.torrorix.dwg.function.SnpsFunctionParam;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.runtime.agent.invocation.ExecutionInfo;

/**
 * Core tool OdiRemoveTemporaryObjects: removes the temporary objects that the sessions of
 * -SESSION_LIST (session numbers separated by commas) left, by running their clean-up tasks.
 */
public class RemoveTemporaryObjects
    extends SnpsFunctionBaseRepositoryConnected
{
    private static final String PARAM_SESSION_LIST = "-SESSION_LIST";   //$NON-NLS-1$

    private String        SessionList;
    private ExecutionInfo ExecInfo;

    @Override
    public boolean isWorkRepositoryNameMandatory()
    {
        return true;
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        // String.split drops trailing empty items, so "12,15," gives two numbers, while "12,,15"
        // yields an empty item that makes Long.parseLong throw.
        String[] sessions = SessionList.split( "," );
        for( int i = 0; i < sessions.length; i++ )
        {
            // Each item is trimmed first, so "12, 15" reads as sessions 12 and 15; each session is
            // loaded by its SESS_NO.
            SnpSession session = (SnpSession) SnpSession.getObjectByIdent(
                new SnpsParam[] { new SnpsParam( new DbInt( Long.parseLong( sessions[i].trim() ) ), Types.NUMERIC, "SESS_NO" ) },
                getRepositoryConnection(), getSecurityConnection(), getSecurityToken() );
            session.cleanUp( getSecurityToken().getOdiInstance(), session.getSessionInformation(), null );
        }
        // Set only after the loop: if one session fails, the exception leaves ExecInfo null
        // although the earlier sessions were already cleaned.
        ExecInfo = new ExecutionInfo( 0, 0, 0, 0, null, "D", getFunctionAPIName() + ": " + sessions.length + " session(s) cleaned", Integer.valueOf( 0 ) );
    }

    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        // Only -SESSION_LIST is known; any other name gives null.
        return ppropertyname.toUpperCase().trim().equals( PARAM_SESSION_LIST ) ? SessionList : null;
    }

    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        // Any name other than -SESSION_LIST, after upper-casing and trimming, is refused with
        // false.
        if( !paramname.toUpperCase().trim().equals( PARAM_SESSION_LIST ) )
            return false;
        SessionList = paramvalue;
        return true;
    }

    @Override
    public void actionGetResult()
        throws Exception
    {
        // the result is the execution info, see getExecInfo
    }

    @Override
    public List getFunctionParams()
    {
        List fctParamLst = new ArrayList();
        fctParamLst.add( new SnpsFunctionParam( PARAM_SESSION_LIST, PARAM_SESSION_LIST, "Numbers of the sessions, separated by commas", 5, true ) );
        return fctParamLst;
    }

    @Override
    public void verifyProperty()
        throws SnpsMissingParametersException
    {
        if( SnpsStringTools.replaceNVL( SessionList ).trim().equals( "" ) )
            throw new SnpsMissingParametersException( MSG_OBLIGATORY_PARAMETER + PARAM_SESSION_LIST );
    }

    /** @return the execution info of the clean-up (null before it ends). */
    public ExecutionInfo getExecInfo()
    {
        return ExecInfo;
    }
}
