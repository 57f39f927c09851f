/*
 * Refreshes one variable by running its refresh query and storing the first value returned.
 * Parameters arrive through actionSetProperty and are checked by verifyProperty. setSessionInfo
 * and setCurrentSessionContext supply the calling session, which decides whether the query is
 * interpreted, which context applies and whether session variables get updated. actionExecute does
 * the whole job: it finds the variable, opens a JDBC connection on the data server its logical
 * schema maps to in the context, reads one value and copies it into the matching session
 * variables.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.dwg.function.FunctionNeedsSession;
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
import java.util.List;

import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.runtime.agent.execution.AbstractSessionTask;
import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.execution.SessionStep;
import oracle.odi.runtime.agent.execution.SessionTask;

/**
 * Core tool OdiRefreshVar: refreshes the variable -VAR_NAME (qualified, PROJECT.VAR or
 * GLOBAL.VAR): runs its refresh query over JDBC on its logical schema, in -CONTEXT or the context
 * of the calling session, and gives the first column of the first row to the variable of the
 * session. In a session the query goes first through the code interpretation of the task.
 */
public class RefreshVar
    extends SnpsFunctionBaseRepositoryConnected
    implements FunctionNeedsSession
{
    /**
     * Incoming names are upper-cased and trimmed before comparison, so "-var_name " selects this
     * parameter.
     */
    private static final String PARAM_VAR_NAME = "-VAR_NAME";   //$NON-NLS-1$
    private static final String PARAM_CONTEXT  = "-CONTEXT";    //$NON-NLS-1$

    /**
     * Kept as given and trimmed only when used, so " GLOBAL.V " finds GLOBAL.V.
     */
    private String          VarName;
    private String          Context;
    /**
     * First column of the first row of the last refresh, as a string; null when that column is SQL
     * NULL.
     */
    private String          Value;
    private String          CurrentSessionContext;
    private String          CurrentSessionAgent;
    private String          CurrentSessionLogLevel;
    /**
     * Both stay null outside a session; actionExecute then skips code interpretation and the
     * session variable update.
     */
    private SessionExecutor SessionExecutor;
    private SessionTask     SessionTask;

    @Override
    public boolean isWorkRepositoryNameMandatory()
    {
        return true;
    }

    @Override
    public void setSessionInfo( SessionExecutor pSessionExecutor, SessionStep pSessionStep, SessionTask pSessionTask )
    {
        SessionExecutor = pSessionExecutor;
        SessionTask = pSessionTask;
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        String varName = VarName.trim();
        OdiVariable variable = ( (IOdiVariableFinder) getSecurityToken().getOdiInstance().getTransactionalEntityManager()
            .getFinder( OdiVariable.class ) ).findByQualifiedName( varName );
        // A variable without a refresh query or logical schema can't be refreshed, so it fails the
        // same way as an unknown name.
        if( variable == null || variable.getRefreshQuery() == null || variable.getLogicalSchema() == null )
            throw new SnpsFunctionBaseException( getFunctionAPIName() + ": no variable with a refresh query named " + varName );
        String query = variable.getRefreshQuery().getAsString();
        // Only inside a session is the query passed through the task's code interpretation for the
        // target before it goes to the database.
        if( SessionTask != null )
            query = SessionTask.codeInterpretation( query, AbstractSessionTask.CODE_TARGET );
        // An unset or empty -CONTEXT falls back to the calling session's context.
        String context = SnpsStringTools.replaceNVL( Context ).equals( "" ) ? CurrentSessionContext : Context;

        // Resolves the connection of the data server behind the variable's logical schema in that
        // context.
        SnpConnect connect = SnpConnect.getSnpConnect( variable.getLogicalSchema().getName(), context, getRepositoryConnection(),
            getSecurityConnection(), getSecurityToken() );
        // Loads the JDBC driver class so DriverManager can match it to the URL.
        Class.forName( connect.getJavaDriver() );
        // The stored password is decoded with the instance before connecting; a missing password
        // is passed as null.
        String password = connect.getPass() == null ? null : new String( DwgObject.snpsDecode( connect.getPass(), getSecurityToken().getOdiInstance() ) );
        Connection connection = DriverManager.getConnection( connect.getJavaUrl(), connect.getUserName(), password );
        try
        {
            Statement statement = connection.createStatement();
            ResultSet rs = statement.executeQuery( query );
            // Only the first row is read and further rows are ignored; an empty result fails the
            // tool rather than leaving the variable unchanged.
            if( !rs.next() )
                throw new SnpsFunctionBaseException( getFunctionAPIName() + ": the refresh query of " + varName + " returned no row" );
            Value = rs.getString( 1 );
            statement.close();
        }
        finally
        {
            // The connection is closed whether the query succeeds or throws.
            connection.close();
        }
        if( SessionExecutor != null )
        {
            // Each session variable whose name equals the trimmed qualified name gets the value;
            // the comparison is case-sensitive, so a name in another case is left untouched.
            for( SnpVarSess varSess : SessionExecutor.getVarLst() )
            {
                if( varName.equals( varSess.getVarName() ) )
                    varSess.setValue( Value );
            }
        }
    }

    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        String name = ppropertyname.toUpperCase().trim();
        if( name.equals( PARAM_VAR_NAME ) )
            return VarName;
        else if( name.equals( PARAM_CONTEXT ) )
            return Context;
        else
            return null;
    }

    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        String name = paramname.toUpperCase().trim();
        if( name.equals( PARAM_VAR_NAME ) )
            VarName = paramvalue;
        else if( name.equals( PARAM_CONTEXT ) )
            Context = paramvalue;
        else
            return false;
        return true;
    }

    @Override
    public void actionGetResult()
        throws Exception
    {
        // the value is given to the variable of the session by actionExecute
    }

    @Override
    public List getFunctionParams()
    {
        List fctParamLst = new ArrayList();
        fctParamLst.add( new SnpsFunctionParam( PARAM_VAR_NAME, PARAM_VAR_NAME, "Qualified name of the variable", 5, true ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_CONTEXT, PARAM_CONTEXT, "Context of the refresh (default: the context of the session)", 5, false ) );
        return fctParamLst;
    }

    @Override
    public void verifyProperty()
        throws SnpsMissingParametersException
    {
        // Only -VAR_NAME is required, and a value made only of blanks counts as missing.
        if( SnpsStringTools.replaceNVL( VarName ).trim().equals( "" ) )
            throw new SnpsMissingParametersException( MSG_OBLIGATORY_PARAMETER + PARAM_VAR_NAME );
    }

    public void setCurrentSessionContext( String pCurrentSessionContext )
    {
        CurrentSessionContext = pCurrentSessionContext;
    }

    public void setCurrentSessionAgent( String pCurrentSessionAgent )
    {
        CurrentSessionAgent = pCurrentSessionAgent;
    }

    public void setCurrentSessionLogLevel( String pCurrentSessionLogLevel )
    {
        CurrentSessionLogLevel = pCurrentSessionLogLevel;
    }
}
