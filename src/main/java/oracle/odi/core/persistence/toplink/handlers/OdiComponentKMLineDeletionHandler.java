package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.res.SnpResObject;

import java.util.Vector;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiProcedureLine;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * This class handles the ComponentKMLine deletion.
 * Allow the delete only if the line is not included by another KM line of the same type.
 * If not allowed, then a RepositoryIntegrityViolationException is thrown
 * 
 */
public class OdiComponentKMLineDeletionHandler extends DescriptorEventAdapter
{
	public void preDelete(DescriptorEvent pEvent)
	{
		Object obj = pEvent.getObject();
		// The check is on ComponentKMLine, but the cast below is to OdiProcedureLine. A
		// ComponentKMLine that is not an OdiProcedureLine would fail that cast.
		if ( !(obj instanceof ComponentKMLine) )
		{
			return;
		}
		OdiProcedureLine pToDelete = (OdiProcedureLine)obj;
		
		// make sure the KM line is not referenced by another KM line
        Expression exp = new ExpressionBuilder();

        // Finds lines of the same runtime class whose included KM line has this line's id.
        Expression finalExp = exp.get("mIncludedKMLine").get("lineId").equal(pToDelete.getInternalId());
        
        ReadAllQuery query = new ReadAllQuery(obj.getClass(), finalExp);
        query.setSelectionCriteria(finalExp);
        
        Vector<ComponentKMLine> results = (Vector)pEvent.getSession().executeQuery(query);
        int count = results.size();

        // If the object is still in use
        if (count > 0)
        {        
        	// Every referencing line is listed in the message, for example "[A] [B] ".
        	String referenceKMLines = "";
        	
        	for (ComponentKMLine line : results)
        	{	// build message parameter value with reference KM lines listed as below: 
        		// [ref1] [ref2] ...
        		referenceKMLines += "[" + line.getQualifiedName()+ "] ";
        	}
        	
            throw new RepositoryIntegrityViolationException(
                Messages.ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED,
                SnpResObject.getString("displayablename.SnpKnowledgeModuleLine"),
                pToDelete.getQualifiedName(), referenceKMLines);
        }
	}
	
}
