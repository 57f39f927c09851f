package com.torrorix.dwg.tools;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Core tool OdiSftp: the transfer of {@link Ftp} over SSH (SFTP, port 22 by default), through
 * JSch, with the password of -PASSWORD. The host must be known (~/.ssh/known_hosts of the user
 * running the agent).
 */
public class Sftp
    extends Ftp
{
    @Override
    public void actionExecute()
        throws Exception
    {
        // An empty -PORT means the SFTP default of 22; a value that is not a number makes parseInt
        // throw.
        int port = getParameter( PARAM_PORT ).equals( "" ) ? 22 : Integer.parseInt( getParameter( PARAM_PORT ) );
        JSch jsch = new JSch();
        // Only hosts listed in the known_hosts file of the user running the agent are accepted.
        jsch.setKnownHosts( System.getProperty( "user.home" ) + "/.ssh/known_hosts" );
        Session session = jsch.getSession( getParameter( PARAM_USER ), getParameter( PARAM_HOST ), port );
        session.setPassword( getParameter( PARAM_PASSWORD ) );
        session.connect();
        try
        {
            ChannelSftp channel = (ChannelSftp) session.openChannel( "sftp" );
            channel.connect();
            try
            {
                if( isPut() )
                    copy( new FileInputStream( getLocalFile() ), channel.put( getRemotePath() ) );
                else
                    copy( channel.get( getRemotePath() ), new FileOutputStream( getLocalFile() ) );
            }
            finally
            {
                // The channel is closed before the session, on success or failure.
                channel.disconnect();
            }
        }
        finally
        {
            session.disconnect();
        }
        // Reached only when the transfer returned without error.
        setDone();
    }
}
