/*
 * Finds one condition by name inside a model, reaching the model code through the condition's data
 * store and sub-model, with a parameterised read query built once and kept under a fixed name.
 */
package oracle.odi.domain.model.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.finder.IOdiConditionFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

public class OdiConditionFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiCondition> implements IOdiConditionFinder {

  public OdiConditionFinderImpl() {
    super(OdiCondition.class);
  }

  private static final String FINDBYNAME = "findByName";

  public OdiCondition findByName(String pName, String pModelCode) {

    // Only the first call builds and stores the query; later calls find it by name and skip the
    // setup.
    DatabaseQuery query = this.findQuery(FINDBYNAME);
    if (query == null) {
      query = new ReadObjectQuery(OdiCondition.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression expression = builder.get("dataStore").get("subModel").get("model").get("code").equal(builder.getParameter("pModelCode")).and(builder.get("name").equal(
          builder.getParameter("pName")));
      query.setSelectionCriteria(expression);
      // The model code is declared before the name, matching the order of values passed to
      // executeQuery below.
      query.addArgument("pModelCode");
      query.addArgument("pName");
      addQuery(FINDBYNAME, query);
    }
    return (OdiCondition) executeQuery(query, pModelCode, pName);
  }

}
