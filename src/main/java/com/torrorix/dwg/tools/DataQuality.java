/*
 * Runs a batch file as an operating-system command by handing its settings to an OSCommand and
 * executing it. Values arrive as named properties through actionSetProperty, or from the command
 * line in main, which parses "name=value" arguments and passes them to setParameters before
 * execute. verifyProperty requires the batch file. The output file, error file and synchronous
 * flag are optional and are forwarded only when present. No result is produced, so actionGetResult
 * does nothing.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;
import com.torrorix.dwg.function.SnpsFunctionParam;
import com.torrorix.res.SnpResObject;
import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Cette classe propose une fonction permettant d'appeler une commande operating
 * system
 */
public class DataQuality
    extends SnpsFunctionBaseRepositoryConnected
{
    /**
     * Batch file to run. It is the only value verifyProperty demands, and it becomes the
     * OSCommand's -COMMAND value.
     */
    private String          BatchFile;
    private String          OutFile;
    private String          ErrFile;
    /**
     * Optional values kept as raw strings and passed unchanged to OSCommand when not blank.
     */
    private String          Synchronous;

    /**
     * Names are compared with the upper-cased caller name, so these constants must stay in upper
     * case.
     */
    private static String   PARAM_BATCH_FILE      = "-BATCH_FILE";                                                                          //$NON-NLS-1$
    private static String   PARAM_OUT_FILE        = "-OUT_FILE";                                                                            //$NON-NLS-1$
    private static String   PARAM_ERR_FILE        = "-ERR_FILE";                                                                            //$NON-NLS-1$
    private static String   PARAM_SYNCHRONOUS     = "-SYNCHRONOUS";                                                                         //$NON-NLS-1$

    /**
     * Display labels and help texts for the parameter list, read once from the resource bundle
     * when the class loads.
     */
    private static String   PARAM_BATCH_FILE_LABEL    = SnpResObject.getString( "OracleDataQualityRun.BatchFileParamName" );                                                                  //$NON-NLS-1$
    private static String   PARAM_OUT_FILE_LABEL      = SnpResObject.getString( "OracleDataQualityRun.OutFileParamName" );                                                                    //$NON-NLS-1$
    private static String   PARAM_ERR_FILE_LABEL      = SnpResObject.getString( "OracleDataQualityRun.ErrFileParamName" );                                                                    //$NON-NLS-1$
    private static String   PARAM_SYNCHRONOUS_LABEL   = SnpResObject.getString( "OracleDataQualityRun.SyncParamName" );                                                                    //$NON-NLS-1$
    private static String   PARAM_BATCH_FILE_HELP     = SnpResObject.getString( "OracleDataQualityRun.BatchFileParamDesc" );                                                 //$NON-NLS-1$
    private static String   PARAM_OUT_FILE_HELP       = SnpResObject.getString( "OracleDataQualityRun.OutFileParamDesc" );                                                        //$NON-NLS-1$
    private static String   PARAM_ERR_FILE_HELP       = SnpResObject.getString( "OracleDataQualityRun.ErrFileParamDesc" );                                                         //$NON-NLS-1$
    private static String   PARAM_SYNCHRONOUS_HELP    = SnpResObject.getString( "OracleDataQualityRun.SyncParamDesc" );                                                                //$NON-NLS-1$


    @Override
    public void actionExecute()
        throws Exception
    {
        // A fresh OSCommand is built for each run, so no settings carry over between executions.
        OSCommand osCommand = new OSCommand();
        osCommand.actionSetProperty( "-COMMAND", this.BatchFile );
        // Each optional value is forwarded under this class's own parameter name, and only when
        // replaceNVL turns it into a non-empty string.
        if( !SnpsStringTools.replaceNVL( this.OutFile ).equals( "" ) )
        {
            osCommand.actionSetProperty( PARAM_OUT_FILE, this.OutFile );
        }
        if( !SnpsStringTools.replaceNVL( this.ErrFile ).equals( "" ) )
        {
            osCommand.actionSetProperty( PARAM_ERR_FILE, this.ErrFile );
        }
        if( !SnpsStringTools.replaceNVL( this.Synchronous ).equals( "" ) )
        {
            osCommand.actionSetProperty( PARAM_SYNCHRONOUS, this.Synchronous );
        }
        // Exceptions from the command propagate to the caller; in main they become exit code 1.
        osCommand.actionExecute();
    }


    /**
     * Permet d'obtenir une proprieté de l'outil.
     * 
     * @param ppropertyname
     *            Nom de la propriété.
     * 
     * @return Objet de la proprieté ou NULL si la proprieté n'existe pas.
     * 
     */
    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        // The name is upper-cased but not trimmed, so "-out_file" finds OutFile while " -OUT_FILE"
        // returns null.
        if( ppropertyname.toUpperCase().equals( PARAM_BATCH_FILE ) )
            return this.BatchFile;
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
        // On ne retourne pas de résultat
    }


    /**
     * Permet de définir une proprieté de l'outil.
     * 
     * @param paramname
     *            Nom de la proprieté
     * @param paramvalue
     *            Valeur de la proprieté
     * 
     * @return true si la proprieté existe dans l'objet et est affectable, false
     *         sinon.
     * @throws SnpsFunctionBaseException
     */
    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        // Stays false for an unknown name, so the caller can detect names this tool does not
        // accept.
        boolean knowparam = false;
        // The name is trimmed and upper-cased before comparison, so " -batch_file " sets
        // BatchFile. The value is stored as given.
        if( paramname.toUpperCase().trim().equals( PARAM_BATCH_FILE ) )
        {
            BatchFile = paramvalue;
            knowparam = true;
        }
        else if( paramname.toUpperCase().trim().equals( PARAM_ERR_FILE ) )
        {
            ErrFile = paramvalue;
            knowparam = true;
        }
        else if( paramname.toUpperCase().trim().equals( PARAM_OUT_FILE ) )
        {
            OutFile = paramvalue;
            knowparam = true;
        }
        else if( paramname.toUpperCase().trim().equals( PARAM_SYNCHRONOUS ) )
        {
            Synchronous = paramvalue;
            knowparam = true;
        }

        return knowparam;
    }


    @Override
    public List getFunctionParams()
    {
        List fctParamLst = new ArrayList();
        // Only the batch file is flagged true in the last argument, matching the single check in
        // verifyProperty.
        fctParamLst.add( new SnpsFunctionParam( PARAM_BATCH_FILE, PARAM_BATCH_FILE_LABEL, PARAM_BATCH_FILE_HELP, 5, true ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_OUT_FILE, PARAM_OUT_FILE_LABEL, PARAM_OUT_FILE_HELP, 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_ERR_FILE, PARAM_ERR_FILE_LABEL, PARAM_ERR_FILE_HELP, 5, false ) );
        fctParamLst.add( new SnpsFunctionParam( PARAM_SYNCHRONOUS, PARAM_SYNCHRONOUS_LABEL, PARAM_SYNCHRONOUS_HELP, 3, false ) );
        return fctParamLst;
    }


    /** Methode de lancement */
    public static void main( String[] args )
    {
        // Exit status is 0 when setParameters and execute both succeed, and 1 after any exception.
        int coderet = 0;
        try
        {
            DataQuality dataQuality = new DataQuality();
            // Splits arguments on '=', so "-BATCH_FILE=run.bat" supplies both the name and the
            // value for setParameters.
            Vector cmdline = treatCommandLine( args, '=' );

            dataQuality.setParameters( cmdline );
            dataQuality.execute();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            coderet = 1;
        }
        finally
        {
            // Placed in finally, so the JVM exits with the status whether or not an exception was
            // caught.
            System.exit( coderet );
        }
    }


    /**
     * Rejects a blank batch file, such as an unset value or "", with a localized missing-parameter
     * message. The other three values may be absent.
     */
    @Override
    public void verifyProperty()
        throws SnpsMissingParametersException
    {
        // SI le parametre n'est pas renseigne
        if( SnpsStringTools.replaceNVL( BatchFile ).equals( "" ) )
        {
            throw new SnpsMissingParametersException( buildErrorMessage( "DataQuality.YouMustSpecifyBatchFileParameterValueExceptionMsg" ) );
        }
    }

}
