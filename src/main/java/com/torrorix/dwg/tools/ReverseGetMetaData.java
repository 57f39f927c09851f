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

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.execution.SessionStep;
import oracle.odi.runtime.agent.execution.SessionTask;

/**
 * Core tool OdiReverseGetMetaData: the first phase of the standard reverse of the model of the step
 * running it (a reverse step of a package whose model is not set to customized reverse), as
 * ReverseService.doStandardReverse does for all datastores: the model's datastores and those of its
 * data server matching its reverse mask and object type are read in its reverse context, for
 * OdiReverseSetMetaData to write into the model. It has no parameter.
 */
public class ReverseGetMetaData
    extends SnpsFunctionBaseRepositoryConnected
    implements FunctionNeedsSession
{
    private String ModCode;
    private OdiInstance Instance;

    @Override
    public boolean isWorkRepositoryNameMandatory()
    {
        return true;
    }

    @Override
    public void setSessionInfo( SessionExecutor pSessionExecutor, SessionStep pSessionStep, SessionTask pSessionTask )
    {
        ModCode = pSessionStep.getModCode();
        Instance = pSessionExecutor.getOdiInstance();
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        Vector models = SnpModel.getObjectLst( new SnpsParam[] { new SnpsParam( ModCode, Types.VARCHAR, "COD_MOD" ) },
            getRepositoryConnection(), getSecurityConnection(), getSecurityToken(), "COD_MOD=:COD_MOD" );
        if( models.isEmpty() )
            throw new SnpsFunctionBaseException( getFunctionAPIName() + ": the step runs on no model (model code " + ModCode + ")" );
        SnpModel model = (SnpModel) models.get( 0 );
        Reverse.populateRevForTable( model, model.getExistingTables() );
        Reverse.getMetaData( model, model.getRevObjPatt(), new String[] { model.getRevObjType() }, getRepositoryConnection(),
            getSecurityConnection(), getSecurityToken(), null, new DwgConnectConnectionCreatorImpl( Instance ), null, null );
    }

    @Override
    public Object actionGetProperty( String ppropertyname )
        throws Exception
    {
        return null;
    }

    @Override
    public boolean actionSetProperty( String paramname,
                                      String paramvalue )
        throws SnpsFunctionBaseException
    {
        return false;
    }

    @Override
    public void actionGetResult()
        throws Exception
    {
        // nothing to return: OdiReverseSetMetaData writes what was read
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
