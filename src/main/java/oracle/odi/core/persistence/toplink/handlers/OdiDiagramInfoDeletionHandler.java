/*
 * Before a diagram info object is deleted, removes the rows that refer to it through I_DIAGRAM:
 * first its SnpDiagParam entries, then its SnpObjDiag entries. The constructor turns on the
 * adapter's pre-delete callback, which calls doPreDelete with the security token and the master
 * and work connections. Both helpers query by diagram id over these connections and delete each
 * result in turn.
 */
package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpDiagParam;
import com.torrorix.dwg.dbobj.SnpObjDiag;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.domain.diagram.OdiDiagramInfo;

import org.eclipse.persistence.descriptors.DescriptorEvent;

/**
 * Performs handling of OdiDiagramInfo deletion
 */
public class OdiDiagramInfoDeletionHandler extends DwgObjectAccessorTopLinkEventAdapter
{

    public OdiDiagramInfoDeletionHandler()
    {
        super();
        // Turns on the pre-delete callback so that doPreDelete is invoked for this handler.
        setEnablePreDelete(true);
    }

    @Override
    protected void doPreDelete(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn,
        DwgConnectConnection work) throws SecurityAccessException, SQLMasterReposException
    {
        OdiDiagramInfo diagram = (OdiDiagramInfo)(pE.getObject());
        Number diagramId = diagram.getDiagramId();
        deleteReferringSnpDiagParams(diagramId, pSecuToken, pMConn, work);
        deleteReferringSnpObjDiags(diagramId, pSecuToken, pMConn, work);
    }

    private void deleteReferringSnpDiagParams(Number diagramId,
        DwgSecurityManager pSecuToken, DwgConnectConnection pMConn,
        DwgConnectConnection work)
    {
        try
        {
            SnpsParam[] qryParams = new SnpsParam[1];
            // Creates one NUMERIC parameter named I_DIAGRAM, which fills the :I_DIAGRAM
            // placeholder in the where clause.
            qryParams[0] = new SnpsParam(diagramId, Types.NUMERIC,
                "I_DIAGRAM");
            Vector<SnpDiagParam> diagParams = SnpDiagParam.getObjectLst(qryParams,
                work, pMConn, pSecuToken,
                "I_DIAGRAM = :I_DIAGRAM");
            for (SnpDiagParam diagParam : diagParams)
            {
                diagParam.delete();
            }
        }
        catch (Exception e)
        {
            // Any failure in the lookup or the deletes is wrapped in an unchecked
            // OdiRuntimeException, which stops the diagram's deletion. Rows already deleted
            // earlier in the loop are not restored here.
            throw new OdiRuntimeException(e);
        }
    }

    private void deleteReferringSnpObjDiags(Number diagramId,
        DwgSecurityManager pSecuToken, DwgConnectConnection pMConn,
        DwgConnectConnection work)
    {
        try
        {
            SnpsParam[] qryParams = new SnpsParam[1];
            qryParams[0] = new SnpsParam(diagramId, Types.NUMERIC,
                "I_DIAGRAM");
            Vector<SnpObjDiag> objDiags = SnpObjDiag.getObjectLst(qryParams, work, pMConn,
                pSecuToken, "I_DIAGRAM = :I_DIAGRAM");
            for (SnpObjDiag objDiag : objDiags)
            {
                objDiag.delete();
            }
        }
        catch (Exception e)
        {
            throw new OdiRuntimeException(e);
        }
    }
}
