package oracle.odi.core.persistence.toplink.handlers;

import java.util.Vector;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.project.ProcedureOption;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

/**
 * Inserting or updating procedure options handler
 */
public class ProcedureOptionInsertUpdateHandler extends DescriptorEventAdapter
{
  /**
   * Checking whether a procedure option with the same name and procedure does not exists.
   * 
   * @param pEvent the event.
   */
  public void aboutToInsert(DescriptorEvent pEvent)
  {
    checkForDuplicatedName(pEvent, false);
  }
  
  /**
   * Checking whether a procedure option with the same name and procedure does not exists.
   * 
   * @param pEvent the event.
   */
  public void aboutToUpdate(DescriptorEvent pEvent)
  {
    checkForDuplicatedName(pEvent, true);
  }
  
  
  /**
   * Rejects a second option with the same name under the same procedure. On update the option's
   * own row is excluded, so saving it unchanged does not count as a duplicate.
   */
  private void checkForDuplicatedName(DescriptorEvent pEvent, boolean onUpdate)
  {
    Object obj = pEvent.getObject();
    if (!(obj instanceof ProcedureOption)) return;
    
    ProcedureOption poToPersist = (ProcedureOption) obj;
    
    Expression exp = new ExpressionBuilder();
    
    Expression finalExp = exp.get("name").equal(poToPersist.getName());
    finalExp = finalExp.and(exp.get("procedure").equal(poToPersist.getProcedure()));
    if(onUpdate)
    {
    	// Without this clause an update would always find at least the row being updated and fail.
    	finalExp = finalExp.and(exp.get("procedureOptionId").notEqual(poToPersist.getProcedureOptionId()));
    }
    ReportQuery query = new ReportQuery(ProcedureOption.class, finalExp);
    // Only the number of matches is fetched, not the objects.
    query.addCount();
    
    // A count query returns exactly one result row, so index 0 always exists; the count is read
    // from its "COUNT" entry.
    int count = ((Number)((ReportQueryResult)((Vector)pEvent.getSession().executeQuery(query)).get(0)).get("COUNT")).intValue();
    // Throwing here stops the insert or update before it reaches the database.
    if (count > 0) throw new RepositoryIntegrityViolationException(Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION_PROCEDURE_OPTION_NAME); 
  }
}
