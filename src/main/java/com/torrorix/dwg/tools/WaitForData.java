/*
 * Polls a table through JDBC until a count query reaches a row threshold, failing if a timeout
 * runs out first. actionSetProperty fills the Parameters map, and verifyProperty checks that the
 * first two parameters are present. actionExecute then builds the SQL, opens its own connection
 * from the logical schema's connection details and loops: count, compare, check the timeout,
 * sleep. setCurrentSession must be called before actionExecute for the session's context to serve
 * as the fallback when -CONTEXT is empty. RowCount keeps the last count read.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpPschemaCont;
import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;
import com.torrorix.dwg.function.SnpsFunctionParam;
import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.runtime.agent.execution.SessionExecutor;

/**
 * Core tool OdiWaitForData: waits until the table -TABLE_NAME of the logical schema -LSCHEMA (in
 * -CONTEXT, or the context of the calling session) holds at least -GLOBAL_ROWCOUNT rows (1 by
 * default) matching -SQLFILTER, counting them over JDBC every -POLLINT milliseconds (1000 by
 * default). With -TIMEOUT (milliseconds, 0 for no limit) the tool fails once the time is out.
 */
public class WaitForData
    extends SnpsFunctionBaseRepositoryConnected
{
    private static final String PARAM_LSCHEMA         = "-LSCHEMA";          //$NON-NLS-1$
    private static final String PARAM_TABLE_NAME      = "-TABLE_NAME";       //$NON-NLS-1$
    private static final String PARAM_CONTEXT         = "-CONTEXT";          //$NON-NLS-1$
    private static final String PARAM_SQLFILTER       = "-SQLFILTER";        //$NON-NLS-1$
    private static final String PARAM_GLOBAL_ROWCOUNT = "-GLOBAL_ROWCOUNT";  //$NON-NLS-1$
    private static final String PARAM_POLLINT         = "-POLLINT";          //$NON-NLS-1$
    private static final String PARAM_TIMEOUT         = "-TIMEOUT";          //$NON-NLS-1$

    private static final String[] PARAMETERS = { PARAM_LSCHEMA, PARAM_TABLE_NAME, PARAM_CONTEXT, PARAM_SQLFILTER,
        PARAM_GLOBAL_ROWCOUNT, PARAM_POLLINT, PARAM_TIMEOUT };

    /**
     * Keys are the upper-cased, trimmed names from PARAMETERS; values are stored exactly as given
     * and trimmed only when read.
     */
    private Map<String, String> Parameters = new LinkedHashMap<String, String>();
    private boolean             CurrentlyExecuting;
    private SessionExecutor     CurrentSession;
    private String              ResumeKeyVariable;
    /**
     * Holds the count from the most recent poll, including the one that met the threshold or ran
     * out of time.
     */
    private long                RowCount;

    private String getParameter( String pName )
    {
        // Values are passed through replaceNVL and then trimmed, so the callers below treat an
        // empty string as an absent parameter.
        return SnpsStringTools.replaceNVL( Parameters.get( pName ) ).trim();
    }

    private long getLongParameter( String pName, long pDefault )
    {
        // An empty value gives the default, e.g. no -POLLINT gives 1000. Text that is not a number
        // throws NumberFormatException.
        return getParameter( pName ).equals( "" ) ? pDefault : Long.parseLong( getParameter( pName ) );
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        String context = getParameter( PARAM_CONTEXT );
        // If there is no -CONTEXT and no session, the context stays empty and is passed on as it
        // is.
        if( context.equals( "" ) && CurrentSession != null )
            context = CurrentSession.getContextCode();
        SnpConnect connect = SnpConnect.getSnpConnect( getParameter( PARAM_LSCHEMA ), context, getRepositoryConnection(), getSecurityConnection(), getSecurityToken() );
        // The physical schema is read only for its schema name, which qualifies the table in the
        // query.
        SnpPschema pschema = (SnpPschema) SnpPschemaCont.getSnpPSchemaCont( getParameter( PARAM_LSCHEMA ), context, getSecurityConnection(),
            getSecurityConnection(), getSecurityToken() ).getLinkPschemaContPschema().getInstance();
        String schema = SnpsStringTools.replaceNVL( pschema.getSchemaName() );
        // With schema SALES, table ORDERS and filter STATUS='OK', the query is "select count(*)
        // from SALES.ORDERS where STATUS='OK'". An empty schema name leaves the table unqualified.
        String sql = "select count(*) from " + ( schema.equals( "" ) ? "" : schema + "." ) + getParameter( PARAM_TABLE_NAME )
            + ( getParameter( PARAM_SQLFILTER ).equals( "" ) ? "" : " where " + getParameter( PARAM_SQLFILTER ) );

        long expected = getLongParameter( PARAM_GLOBAL_ROWCOUNT, 1 );
        long pollInterval = getLongParameter( PARAM_POLLINT, 1000 );
        long timeout = getLongParameter( PARAM_TIMEOUT, 0 );
        // The clock starts before the driver is loaded and the connection is opened, so connection
        // time counts against the timeout.
        long start = System.currentTimeMillis();
        Class.forName( connect.getJavaDriver() );
        // The stored password is decoded only when one exists; otherwise null is passed to
        // DriverManager.
        String password = connect.getPass() == null ? null : new String( DwgObject.snpsDecode( connect.getPass(), getSecurityToken().getOdiInstance() ) );
        Connection connection = DriverManager.getConnection( connect.getJavaUrl(), connect.getUserName(), password );
        // The finally block closes the connection on success, on timeout and on interruption
        // alike.
        try
        {
            Statement statement = connection.createStatement();
            while( true )
            {
                ResultSet rs = statement.executeQuery( sql );
                // A count query always returns one row, so the result of next() is not checked.
                rs.next();
                RowCount = rs.getLong( 1 );
                rs.close();
                // With -GLOBAL_ROWCOUNT set to 0, the first poll always ends the wait.
                if( RowCount >= expected )
                    break;
                // The timeout is checked only after a poll, so at least one query always runs, and
                // the wait can overrun by up to one interval plus query time. For example, with a
                // timeout of 5000 and an interval of 1000, a check at 4900 ms sleeps, polls again
                // at about 5900 and fails then.
                if( timeout > 0 && System.currentTimeMillis() - start >= timeout )
                    throw new SnpsFunctionBaseException( getFunctionAPIName() + ": " + RowCount + " row(s) of " + expected
                        + " in " + getParameter( PARAM_TABLE_NAME ) + " after " + timeout + " ms" );
                // An interruption during the sleep throws InterruptedException out of
                // actionExecute.
                Thread.sleep( pollInterval );
            }
            statement.close();
        }
        finally
        {
            connection.close();
        }
    }

    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        // The name is normalized the same way actionSetProperty stores it; an unknown name gives
        // null.
        return Parameters.get( ppropertyname.toUpperCase().trim() );
    }

    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        // Names are matched case-insensitively against PARAMETERS. Unknown names return false and
        // are not stored; setting a name again overwrites the earlier value.
        String name = paramname.toUpperCase().trim();
        for( int i = 0; i < PARAMETERS.length; i++ )
        {
            if( PARAMETERS[i].equals( name ) )
            {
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
        // nothing but the wait
    }

    @Override
    public List getFunctionParams()
    {
        List fctParamLst = new ArrayList();
        for( int i = 0; i < PARAMETERS.length; i++ )
            fctParamLst.add( new SnpsFunctionParam( PARAMETERS[i], PARAMETERS[i], PARAMETERS[i].substring( 1 ), 5, i < 2 ) );
        return fctParamLst;
    }

    @Override
    public void verifyProperty()
        throws SnpsMissingParametersException
    {
        // Only the first two entries, -LSCHEMA and -TABLE_NAME, are required; a blank value counts
        // as missing.
        for( int i = 0; i < 2; i++ )
        {
            if( getParameter( PARAMETERS[i] ).equals( "" ) )
                throw new SnpsMissingParametersException( MSG_OBLIGATORY_PARAMETER + PARAMETERS[i] );
        }
    }

    /** Tells whether the tool is running in a session step. */
    public void setCurrentlyExecuting( boolean pCurrentlyExecuting )
    {
        CurrentlyExecuting = pCurrentlyExecuting;
    }

    public void setCurrentSession( SessionExecutor pCurrentSession )
    {
        // When -CONTEXT is empty, actionExecute uses this session's context code as the fallback.
        CurrentSession = pCurrentSession;
    }

    /** Sets the variable (#NAME or :NAME) given by the calling step as -RESUME_KEY_VARIABLE. */
    public void setResumeKeyVariable( String pResumeKeyVariable )
    {
        ResumeKeyVariable = pResumeKeyVariable;
    }
}
