/*
 * Runs one command line through the system shell, with its input closed and its output and error
 * sent to given files or to this process's own streams. actionSetProperty fills the four
 * parameters, verifyProperty requires only the command, and actionExecute starts the process and,
 * unless -SYNCHRONOUS says otherwise, waits for it and fails on a non-zero exit code. main runs
 * the tool on its own from command-line arguments.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.function.SnpsFunctionParam;
import com.torrorix.res.SnpResObject;
import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Core tool that runs an operating system command through the shell of the system (sh -c, or
 * cmd /c on Windows), writing its output and error streams to files when asked, and waiting for
 * it unless told to run it asynchronously. A synchronous command that returns a code other than 0
 * makes the tool fail.
 */
public class OSCommand
    extends SnpsFunctionBase
{
    /**
     * Parameter values as set by actionSetProperty; ReturnCode changes only after a synchronous
     * run.
     */
    private String          Command;
    private String          OutFile;
    private String          ErrFile;
    private String          Synchronous;
    private int             ReturnCode;

    /**
     * Upper case, since names are upper-cased before they are compared with these.
     */
    private static String   PARAM_COMMAND         = "-COMMAND";                                                                             //$NON-NLS-1$
    private static String   PARAM_OUT_FILE        = "-OUT_FILE";                                                                            //$NON-NLS-1$
    private static String   PARAM_ERR_FILE        = "-ERR_FILE";                                                                            //$NON-NLS-1$
    private static String   PARAM_SYNCHRONOUS     = "-SYNCHRONOUS";                                                                         //$NON-NLS-1$

    @Override
    public void actionExecute()
        throws Exception
    {
        List<String> cmd = new ArrayList<String>();
        // A backslash separator is taken to mean Windows.
        if( File.separatorChar == '\\' )
        {
            cmd.add( "cmd" );
            cmd.add( "/c" );
        }
        else
        {
            cmd.add( "sh" );
            cmd.add( "-c" );
        }
        // The whole command is a single argument, so the shell itself parses quoting, pipes and
        // redirections.
        cmd.add( this.Command );
        ProcessBuilder builder = new ProcessBuilder( cmd );
        // Without a file the output goes to this process's own stream; a given file is created or
        // truncated.
        builder.redirectOutput( SnpsStringTools.replaceNVL( this.OutFile ).equals( "" )
            ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.to( new File( this.OutFile ) ) );
        builder.redirectError( SnpsStringTools.replaceNVL( this.ErrFile ).equals( "" )
            ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.to( new File( this.ErrFile ) ) );
        Process process = builder.start();
        // Closing the input lets a command that reads input see its end instead of waiting.
        process.getOutputStream().close();
        // "2", "0" or "no" start the command and go on
        if( !isSynchronous() )
        {
            // The process is left running and ReturnCode is not updated.
            return;
        }
        try
        {
            this.ReturnCode = process.waitFor();
        }
        catch( InterruptedException e )
        {
            // An interrupted wait kills the child before the interruption is passed on.
            process.destroy();
            throw e;
        }
        if( this.ReturnCode != 0 )
        {
            throw new SnpsFunctionBaseException( buildErrorMessage( "OSCommand.ReturnCodeExceptionMsg", this.Command, String.valueOf( this.ReturnCode ) ) );
        }
    }

    private boolean isSynchronous()
    {
        String sync = SnpsStringTools.replaceNVL( this.Synchronous ).trim();
        // Empty means wait; 2, 0, no, n and false, letters in any case, mean do not wait; anything
        // else, such as 1 or yes, means wait.
        return sync.equals( "" ) || !( sync.equals( "2" ) || sync.equals( "0" ) || sync.equalsIgnoreCase( "no" )
            || sync.equalsIgnoreCase( "n" ) || sync.equalsIgnoreCase( "false" ) );
    }

    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        // Matched case-insensitively but without trimming; an unknown name gives null.
        if( ppropertyname.toUpperCase().equals( PARAM_COMMAND ) )
            return this.Command;
        else if( ppropertyname.toUpperCase().equals( PARAM_OUT_FILE ) )
            return this.OutFile;
        else if( ppropertyname.toUpperCase().equals( PARAM_ERR_FILE ) )
            return this.ErrFile;
        else if( ppropertyname.toUpperCase().equals( PARAM_SYNCHRONOUS ) )
            return this.Synchronous;
        else
            return null;
    }

    @Override
    public void actionGetResult()
        throws Exception
    {
        // no result but the return code, checked by actionExecute
    }

    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        // Trimmed and upper-cased, so -command matches; false hands an unknown name back to the
        // caller.
        String name = paramname.toUpperCase().trim();
        if( name.equals( PARAM_COMMAND ) )
            Command = paramvalue;
        else if( name.equals( PARAM_OUT_FILE ) )
            OutFile = paramvalue;
        else if( name.equals( PARAM_ERR_FILE ) )
            ErrFile = paramvalue;
        else if( name.equals( PARAM_SYNCHRONOUS ) )
            Synchronous = paramvalue;
        else
            return false;
        return true;
    }

    @Override
    public List getFunctionParams()
    {
        List fctParamLst = new ArrayList();
        // Descriptions come from the resource bundle; only -COMMAND has true as its last argument.
        fctParamLst.add( new SnpsFunctionParam( PARAM_COMMAND, PARAM_COMMAND, SnpResObject.getString( "OSCommand.CommandParamDesc" ), 5, true ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_OUT_FILE, PARAM_OUT_FILE, SnpResObject.getString( "OracleDataQualityRun.OutFileParamDesc" ), 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_ERR_FILE, PARAM_ERR_FILE, SnpResObject.getString( "OracleDataQualityRun.ErrFileParamDesc" ), 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_SYNCHRONOUS, PARAM_SYNCHRONOUS, SnpResObject.getString( "OSCommand.SyncParamDesc" ), 3, false ) );
        return fctParamLst;
    }

    @Override
    public void verifyProperty()
        throws SnpsMissingParametersException
    {
        // A null or empty command is refused; the other parameters may stay unset.
        if( SnpsStringTools.replaceNVL( Command ).equals( "" ) )
        {
            throw new SnpsMissingParametersException( buildErrorMessage( "OSCommand.YouMustSpecifyCommandParameterValueExceptionMsg" ) );
        }
    }

    /** Methode de lancement */
    public static void main( String[] args )
    {
        // Exit code 1 after any exception, 0 otherwise; System.exit in finally ends the JVM in
        // both cases.
        int coderet = 0;
        try
        {
            OSCommand osCommand = new OSCommand();
            // Parses the arguments with '=' as separator before passing them on as parameters.
            Vector cmdline = treatCommandLine( args, '=' );
            osCommand.setParameters( cmdline );
            osCommand.execute();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            coderet = 1;
        }
        finally
        {
            System.exit( coderet );
        }
    }
}
