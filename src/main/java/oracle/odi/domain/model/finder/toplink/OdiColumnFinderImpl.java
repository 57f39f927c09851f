/*
 * Finds one column by name inside a data store using a parameterised read query built once and
 * kept under a fixed name.
 */
package oracle.odi.domain.model.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.finder.IOdiColumnFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

public class OdiColumnFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiColumn> implements IOdiColumnFinder {

  public OdiColumnFinderImpl() {
    super(OdiColumn.class);
  }

  private static final String FINDBYNAME = "findByName";

  public OdiColumn findByName(String pName, Number pDataStoreId) {

    // The first call finds no stored query, builds one with pDataStoreId and pName as placeholders
    // and registers it; later calls reuse the stored query.
    DatabaseQuery query = this.findQuery(FINDBYNAME);
    if (query == null) {
      query = new ReadObjectQuery(OdiColumn.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression expression = builder.get("dataStore").get("dataStoreId").equal(builder.getParameter("pDataStoreId")).and(builder.get("name").equal(builder.getParameter("pName")));
      query.setSelectionCriteria(expression);
      // Arguments are declared in this order, so executeQuery below must pass the data store id
      // first and the name second.
      query.addArgument("pDataStoreId");
      query.addArgument("pName");
      addQuery(FINDBYNAME, query);
    }
    return (OdiColumn) this.executeQuery(query, pDataStoreId, pName);
  }

}
