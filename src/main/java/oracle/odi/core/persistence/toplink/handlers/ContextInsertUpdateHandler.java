package oracle.odi.core.persistence.toplink.handlers;

import java.util.List;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.topology.OdiContext;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

/** This class insures that every insertion / update on the SNP_CONTEXT 
 * table fulfills the requirements of Uniqueness of Name and Uniqueness of Code. 
 * 
 */
public class ContextInsertUpdateHandler extends DescriptorEventAdapter {

  /**
   * {@inheritDoc}
   */
  @Override
  public void aboutToInsert(DescriptorEvent pEvent) {
    // On insert the object has no stored row yet, so any match on name or code is a conflict.
    checkForDuplicatedNameAndCode(pEvent, false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void aboutToUpdate(DescriptorEvent pEvent) {
    checkForDuplicatedNameAndCode(pEvent, true);
  }

  /**
   * @param pEvent event  
   * @param onUpdate true is this is an update and not an insert.
   */
  private void checkForDuplicatedNameAndCode(DescriptorEvent pEvent, boolean onUpdate) {
    Object obj = pEvent.getObject();
    if (!(obj instanceof OdiContext)) return;
    
    OdiContext contextToPersist = (OdiContext) obj;

    // Build an expression that allows to check in the same query if context name / context code / both are already set in another odicontext
    // except the objet in case of update operation
    ExpressionBuilder exp = new ExpressionBuilder();
    // Name or code in a single query: a row matching either one is returned, so both rules are
    // checked in one round trip.
    Expression finalExp = exp.get("name").equal(contextToPersist.getName());
    finalExp = finalExp.or(exp.get("code").equal(contextToPersist.getCode()));
    // On update the row being saved is excluded so it does not collide with itself.
    if (onUpdate) finalExp = finalExp.and(exp.get("contextId").notEqual(contextToPersist.getContextId()));

    // Execute a query that retrieves only the name and the code of the returned contexts
    ReportQuery query = new ReportQuery(OdiContext.class, finalExp);
    query.addAttribute("name");
    query.addAttribute("code");

    List<ReportQueryResult> results = (List<ReportQueryResult>) pEvent.getSession().executeQuery(query);
    // The name test comes first, so when another context matches on both, the name error is the
    // one reported.
    for (ReportQueryResult rs : results) {
      // Testing if the context name is already used
      if (rs.getByIndex(0).equals(contextToPersist.getName())) {
        // Index 0 is name and index 1 is code, following the order of the addAttribute calls.
        throw new RepositoryIntegrityViolationException(Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION_CONTEXT_NAME);
      }
      // Testing if the context code is already used
      if (rs.getByIndex(1).equals(contextToPersist.getCode())) {
        throw new RepositoryIntegrityViolationException(Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION_CONTEXT_CODE);
      }
    }
  }
}
