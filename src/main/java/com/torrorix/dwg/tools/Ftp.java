/*
 * Copies one file over FTP. It builds an ftp URL from the host, port, user, password and remote
 * path parameters, opens it through URLConnection, and streams the file to or from a local file.
 * actionSetProperty collects the parameters, verifyProperty checks the two mandatory ones,
 * actionExecute does the transfer, and getExecInfo returns the execution info recorded once the
 * copy completes. Every parameter read goes through getParameter, so a missing parameter counts as
 * an empty string.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.function.SnpsFunctionParam;
import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.runtime.agent.invocation.ExecutionInfo;

/**
 * Core tool OdiFtp: copies a file, in binary mode, from an FTP server to a local folder
 * (-MODE=GET, the default) or from a local folder to an FTP server (-MODE=PUT), through the FTP
 * client of the JDK. The local file name defaults to the remote one and conversely.
 */
public class Ftp
    extends SnpsFunctionBase
{
    protected static final String PARAM_HOST        = "-HOST";         //$NON-NLS-1$
    protected static final String PARAM_PORT        = "-PORT";         //$NON-NLS-1$
    protected static final String PARAM_USER        = "-USER";         //$NON-NLS-1$
    protected static final String PARAM_PASSWORD    = "-PASSWORD";     //$NON-NLS-1$
    protected static final String PARAM_REMOTE_DIR  = "-REMOTE_DIR";   //$NON-NLS-1$
    protected static final String PARAM_REMOTE_FILE = "-REMOTE_FILE";  //$NON-NLS-1$
    protected static final String PARAM_LOCAL_DIR   = "-LOCAL_DIR";    //$NON-NLS-1$
    protected static final String PARAM_LOCAL_FILE  = "-LOCAL_FILE";   //$NON-NLS-1$
    protected static final String PARAM_MODE        = "-MODE";         //$NON-NLS-1$

    /**
     * Order matters: the first two entries, -HOST and -REMOTE_FILE, are the mandatory ones in both
     * getFunctionParams and verifyProperty, so reordering changes which parameters are required.
     */
    private static final String[] PARAMETERS = { PARAM_HOST, PARAM_REMOTE_FILE, PARAM_PORT, PARAM_USER, PARAM_PASSWORD,
        PARAM_REMOTE_DIR, PARAM_LOCAL_DIR, PARAM_LOCAL_FILE, PARAM_MODE };

    private Map<String, String> Parameters = new LinkedHashMap<String, String>();
    private ExecutionInfo       ExecInfo;

    protected String getParameter( String pName )
    {
        // Missing values become "" and every value is trimmed, so callers compare with "" rather
        // than null.
        return SnpsStringTools.replaceNVL( Parameters.get( pName ) ).trim();
    }

    /** @return true for a copy to the server. */
    protected boolean isPut()
    {
        // Any value other than PUT, in any case and including an empty one, means GET.
        return getParameter( PARAM_MODE ).equalsIgnoreCase( "PUT" );
    }

    /** @return the remote path of the file. */
    protected String getRemotePath()
    {
        String dir = getParameter( PARAM_REMOTE_DIR );
        String file = getParameter( PARAM_REMOTE_FILE );
        if( dir.equals( "" ) )
            return file;
        // Adds a slash only when the directory lacks one: "/in" and "/in/" with "a.csv" both give
        // "/in/a.csv".
        return dir.endsWith( "/" ) ? dir + file : dir + "/" + file;
    }

    /** @return the local file. */
    protected File getLocalFile()
    {
        // Falls back to the remote file name, not the remote path. For example, LOCAL_DIR "tmp"
        // with REMOTE_DIR "/in" and REMOTE_FILE "a.csv" gives tmp/a.csv.
        String file = getParameter( PARAM_LOCAL_FILE ).equals( "" ) ? getParameter( PARAM_REMOTE_FILE ) : getParameter( PARAM_LOCAL_FILE );
        return getParameter( PARAM_LOCAL_DIR ).equals( "" ) ? new File( file ) : new File( getParameter( PARAM_LOCAL_DIR ), file );
    }

    /** Records the successful end of the transfer. */
    protected void setDone()
    {
        // Only reached after copy returns, so ExecInfo stays null when the transfer throws.
        ExecInfo = new ExecutionInfo( 0, 0, 0, 0, null, "D", getFunctionAPIName() + ": " + ( isPut() ? "PUT " : "GET " ) + getRemotePath(), Integer.valueOf( 0 ) );
    }

    protected static void copy( InputStream pIn, OutputStream pOut )
        throws Exception
    {
        try
        {
            byte[] buffer = new byte[8192];
            for( int read = pIn.read( buffer ); read >= 0; read = pIn.read( buffer ) )
                pOut.write( buffer, 0, read );
        }
        finally
        {
            // Both streams are closed in the finally block even when a read or write fails, so
            // copy takes ownership of the streams it is given.
            pIn.close();
            pOut.close();
        }
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        // User and password are URL-encoded as form data, so characters such as @ or : cannot
        // break the URL. For example, user "a b" and password "p@ss" give "a+b:p%40ss@". A
        // password given without a user is dropped.
        String user = getParameter( PARAM_USER ).equals( "" ) ? "" : URLEncoder.encode( getParameter( PARAM_USER ), "UTF-8" )
            + ( getParameter( PARAM_PASSWORD ).equals( "" ) ? "" : ":" + URLEncoder.encode( getParameter( PARAM_PASSWORD ), "UTF-8" ) ) + "@";
        String port = getParameter( PARAM_PORT ).equals( "" ) ? "" : ":" + getParameter( PARAM_PORT );
        // An absolute path has its leading slash sent as %2F, so the FTP client starts from the
        // server root: "/in/a.csv" gives "/%2Fin/a.csv". A relative path such as "in/a.csv"
        // becomes "/in/a.csv", relative to the login directory.
        String path = getRemotePath().startsWith( "/" ) ? "/%2F" + getRemotePath().substring( 1 ) : "/" + getRemotePath();
        // The ;type=i suffix asks for a binary image transfer, as the FTP URL scheme defines.
        URLConnection connection = new URL( "ftp://" + user + getParameter( PARAM_HOST ) + port + path + ";type=i" ).openConnection();
        if( isPut() )
        {
            // URLConnection refuses getOutputStream unless output is enabled first.
            connection.setDoOutput( true );
            copy( new FileInputStream( getLocalFile() ), connection.getOutputStream() );
        }
        else
            copy( connection.getInputStream(), new FileOutputStream( getLocalFile() ) );
        setDone();
    }

    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        // Keys are stored upper-cased, so the lookup upper-cases too. It returns the raw,
        // untrimmed value, or null if none was set.
        return Parameters.get( ppropertyname.toUpperCase().trim() );
    }

    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        // Only the nine known names are kept. A repeated name overwrites the earlier value, and an
        // unknown name returns false.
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
        // the result is the execution info, see getExecInfo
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
        for( int i = 0; i < 2; i++ )
        {
            if( getParameter( PARAMETERS[i] ).equals( "" ) )
                throw new SnpsMissingParametersException( MSG_OBLIGATORY_PARAMETER + PARAMETERS[i] );
        }
    }

    /** @return the execution info of the transfer (null before it ends). */
    public ExecutionInfo getExecInfo()
    {
        return ExecInfo;
    }
}
