/*
 * Rejects inserting or updating an SKM whose name is already used by another SKM in the same
 * project. It counts matching rows through the event's session before the write.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.Vector;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.project.OdiSKM;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

public class OdiSKMInsertUpdateHandler extends DescriptorEventAdapter
{
    public void aboutToInsert(DescriptorEvent pEvent)
    {        
        checkForDuplicatedName(pEvent, false);
    }
    
    public void aboutToUpdate(DescriptorEvent pEvent)
    {
        checkForDuplicatedName(pEvent, true);
    }

    private void checkForDuplicatedName(DescriptorEvent pEvent, boolean onUpdate)
    {
        Object obj = pEvent.getObject();
        
        if(!(obj instanceof OdiSKM))
        {
            return ;
        }
        OdiSKM kmToPersist = (OdiSKM) obj;
        
        Expression exp = new ExpressionBuilder();
        Expression finalExp = exp.get("name").equal(kmToPersist.getName());
        
        finalExp = finalExp.and(
                exp.get("project").equal(kmToPersist.getProject()));
        
        // On update the SKM's own id is excluded, so saving it again with an unchanged name is not
        // a collision.
        if(onUpdate)
        {
            finalExp = finalExp.and(exp.get("skmId").notEqual(kmToPersist.getSKMId()));
        }
        
        ReportQuery query = new ReportQuery(OdiSKM.class, finalExp);

        query.addCount();

        // The count result is a one-element list whose COUNT entry is read as an int. If a project
        // already holds an SKM named X, saving another X gives 1, and the exception aborts the
        // write.
        int count = ((Number) ((ReportQueryResult) ((Vector)pEvent.getSession().executeQuery(query)).get(0)).get("COUNT")).intValue();
        
        if (count > 0)
        {
            throw new RepositoryIntegrityViolationException(Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION_KM_NAME);
        }
    }
}
