package com.torrorix.dwg.tools;

import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.function.FunctionNeedsSession;
import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;
import com.torrorix.dwg.reverse.Reverse;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.execution.SessionStep;
import oracle.odi.runtime.agent.execution.SessionTask;

/**
 * Core tool OdiReverseSetMetaData: the second phase of the customized reverse of the model of the
 * step running it (a step of the session of SnpGeneratorReverse.mainGenReverse). It moves what the
 * RKM's tasks wrote into SNP_REV_TABLE and SNP_REV_COL into the model's datastores and columns, as
 * the second phase of a standard reverse does. It has no parameter.
 */
public class ReverseSetMetaData
    extends SnpsFunctionBaseRepositoryConnected
    implements FunctionNeedsSession
{
    /**
     * Set by setSessionInfo; getStepModel looks up the model with this code.
     */
    private String ModCode;

    @Override
    public boolean isWorkRepositoryNameMandatory()
    {
        return true;
    }

    @Override
    public void setSessionInfo( SessionExecutor pSessionExecutor, SessionStep pSessionStep, SessionTask pSessionTask )
    {
        // Only the model code of the step is kept; the executor and the task are not used here.
        ModCode = pSessionStep.getModCode();
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        SnpModel model = getStepModel();
        // Shortcuts are always materialized before the metadata is written into the model.
        Reverse.reverseManageShortcut( model, Reverse.ShortcutConflictMode.ALWAYS_MATERIALIZE, false, getRepositoryConnection(),
            getSecurityConnection(), getSecurityToken(), null, null );
        // Runs after the shortcuts are handled, so it writes into the materialized datastores.
        Reverse.setMetaData( model, false, getRepositoryConnection(), getSecurityConnection(), getSecurityToken(), null, null, null );
    }

    /** The model of the step running the tool. */
    protected SnpModel getStepModel()
        throws Exception
    {
        // The model is looked up by its code; if several models match, only the first is used.
        Vector models = SnpModel.getObjectLst( new SnpsParam[] { new SnpsParam( ModCode, Types.VARCHAR, "COD_MOD" ) },
            getRepositoryConnection(), getSecurityConnection(), getSecurityToken(), "COD_MOD=:COD_MOD" );
        // A step with no model for its code is an error, and the message names the code.
        if( models.isEmpty() )
            throw new SnpsFunctionBaseException( getFunctionAPIName() + ": the step runs on no model (model code " + ModCode + ")" );
        return (SnpModel) models.get( 0 );
    }

    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        // The tool has no parameter, so every name gives null.
        return null;
    }

    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        // The tool has no parameter, so every name is refused.
        return false;
    }

    @Override
    public void actionGetResult()
        throws Exception
    {
        // nothing to return: the model holds the result
    }

    @Override
    public List getFunctionParams()
    {
        return new ArrayList();
    }

    @Override
    public void verifyProperty()
    {
    }
}
