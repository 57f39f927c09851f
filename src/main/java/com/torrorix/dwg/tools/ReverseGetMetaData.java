package com.torrorix.dwg.tools;

import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.reverse.Reverse;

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
    extends ReverseSetMetaData
{
    private OdiInstance Instance;

    @Override
    public void setSessionInfo( SessionExecutor pSessionExecutor, SessionStep pSessionStep, SessionTask pSessionTask )
    {
        // The super call keeps the model code of the step, which getStepModel needs.
        super.setSessionInfo( pSessionExecutor, pSessionStep, pSessionTask );
        // The instance comes from the executor, so this tool needs a non-null session executor.
        Instance = pSessionExecutor.getOdiInstance();
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        SnpModel model = getStepModel();
        // Runs on the model's existing datastores before the metadata is read.
        Reverse.populateRevForTable( model, model.getExistingTables() );
        // The metadata is filtered on the model's reverse mask and on a single object type, the
        // model's own.
        Reverse.getMetaData( model, model.getRevObjPatt(), new String[] { model.getRevObjType() }, getRepositoryConnection(),
            getSecurityConnection(), getSecurityToken(), null, new DwgConnectConnectionCreatorImpl( Instance ), null, null );
    }
}
