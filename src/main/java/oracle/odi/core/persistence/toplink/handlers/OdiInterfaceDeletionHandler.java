package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.OdiInterface;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Before an interface row is deleted, removes its 'etl_flow' diagram rows and the long texts they
 * point to, so no orphan rows are left behind.
 */
public class OdiInterfaceDeletionHandler extends DescriptorEventAdapter
{   
    /**
     * Name of the runtime session.
     */
    protected static final String RUNTIME_SESSION_NAME = "work-session";
    
    @Override
    public void preDelete(DescriptorEvent pEvent)
    {
        OdiInterface pop = (OdiInterface) pEvent.getObject();
        deleteInterfaceChildren(pop, pEvent.getSession());
    }
    
    private void deleteInterfaceChildren(OdiInterface pPop, AbstractSession pSession)
    {
        Number popId = pPop.getInterfaceId();
        deleteDiagram(popId, pSession);
    }
    
    private void deleteDiagram(Number pId, AbstractSession pSession)
    {
        // Both text deletes must run before the diagram delete, because their subqueries find the
        // text ids through the SNP_DIAGRAM rows.
        deleteLongText(pId, pSession, "SELECT I_TXT_DIAG_DESC FROM SNP_DIAGRAM WHERE I_POP=#I_POP AND DIAG_EXT='etl_flow'");
        deleteLongText(pId, pSession, "SELECT I_TXT_XMI_DATA FROM SNP_DIAGRAM WHERE I_POP=#I_POP AND DIAG_EXT='etl_flow'");
        deleteByPopId(pId, pSession, "DELETE FROM SNP_DIAGRAM WHERE I_POP=#I_POP AND DIAG_EXT='etl_flow'");
    }
    
    /**
     * Delete long texts from <code>SNP_TXT_HEADER</code>. All text with an id corresponding to 
     * the result of the query passed as parameter will be deleted
     * 
     * @param pId ID of the pop object
     * @param pSession session to be used
     * @param inSelectStatement query that returns <code>I_TXT</code>s.
     */
    private void deleteLongText(Number pId, AbstractSession pSession, String inSelectStatement)
    {
        // Wraps the given select as an IN subquery, so every I_TXT it returns is deleted in a
        // single statement; an empty result deletes nothing.
        String deleteStatement = new StringBuffer("DELETE FROM SNP_TXT_HEADER WHERE I_TXT IN (")
                            .append(inSelectStatement)
                            .append(")").toString();
        
        deleteByPopId(pId, pSession, deleteStatement);
    }
    
    /**
     * 
     * Delete by ID with a SQL DataModify Query
     * @param pDataSetId
     * @param pSession
     * @param pDeleteStatement
     */
    private void deleteByPopId(Number pDataSetId, AbstractSession pSession, String pDeleteStatement)
    {
        DataModifyQuery query = new DataModifyQuery(pDeleteStatement);
        query.setSessionName(RUNTIME_SESSION_NAME);
        // The statement must use the #I_POP placeholder, which is bound to the single argument
        // added below.
        query.addArgument("I_POP");
         
        List<Number> args = new ArrayList<Number>();
        args.add(pDataSetId);
        
        pSession.executeQuery(query, args);
    }
    
}
