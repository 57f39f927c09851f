/*
 * Looks up OdiDimension entities with EclipseLink expression queries: by model code plus exact
 * name, by a case-insensitive name pattern, or by model code alone. Each method first asks
 * findQuery for a query stored under its key. Only when none comes back does it build the query,
 * declare its named arguments and register it with addQuery. executeQuery then binds the call's
 * values to those arguments in the order they were declared.
 */
package oracle.odi.domain.dimension.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.finder.IOdiDimensionFinder;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

public class OdiDimensionFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiDimension>
  implements IOdiDimensionFinder
{
  /**
   * Keys for registered queries; findByModel uses the FINDBYNAMEMODELCODE key although its query
   * filters on model code only.
   */
  private static final String FINDBYNAME = "findByName";
  private static final String FINDBYNAMEMODELCODE = "findByNameModCode";
  private static final String FINDBYNAMELKIGNRCASE = "findByNameLikeIgnoreCase";
  private static final String FINDALL = "findAll";
  
  public OdiDimensionFinderImpl()
  {
        super(OdiDimension.class);
  }

  @Override
  public OdiDimension findByName(String pName, String pModelCode)
  {
    Assert.hasText(pName, "pName");
    DatabaseQuery query =  findQuery(FINDBYNAME);
    if (query == null)
    {
        // ReadObjectQuery yields a single entity, hence the OdiDimension cast; the filter follows
        // dimensionalModel to its modCode and also needs an exact name match.
        query = new ReadObjectQuery(OdiDimension.class);
        ExpressionBuilder builder = new ExpressionBuilder();
        Expression expression = builder.get("dimensionalModel").get("modCode").equal(builder.getParameter("pModelCode"))
        .and(builder.get("name").equal(builder.getParameter("pName")));
        query.setSelectionCriteria(expression);
        // Declared order is model code, then name, which matches the pModelCode, pName order
        // passed to executeQuery below.
        query.addArgument("pModelCode");
        query.addArgument("pName");
        addQuery(FINDBYNAME,query);
    }
    return (OdiDimension)executeQuery(query, pModelCode, pName);
  }
  
    @Override
    public Collection<OdiDimension> findByNameLikeIgnoreCase(String pName)
    {
        Assert.hasText(pName, "pName");
        DatabaseQuery query =  findQuery(FINDBYNAMELKIGNRCASE);
        if (query == null)
        {
            query = new ReadAllQuery(OdiDimension.class);
            ExpressionBuilder builder = new ExpressionBuilder();
            // Wildcards come from the caller's pattern: "time%" matches both "TIME_DIM" and
            // "Timeline".
            Expression expression = builder.get("name").likeIgnoreCase(builder.getParameter("pName"));
            query.setSelectionCriteria(expression);
            query.addArgument("pName");
            addQuery(FINDBYNAMELKIGNRCASE,query);
        }
        return (Collection<OdiDimension>)executeQuery(query,pName);
    }
    @Override
    public Collection<OdiDimension> findByModel(String pModelCode)
    {
        Assert.hasText(pModelCode, "pModelCode");
        DatabaseQuery query =  findQuery(FINDBYNAMEMODELCODE);
        if (query == null)
        {
            query = new ReadAllQuery(OdiDimension.class);
            ExpressionBuilder builder = new ExpressionBuilder();
            // Here the argument is named "modelCode"; the name given to getParameter and the one
            // passed to addArgument must be the same for the value to reach the filter.
            Expression expression = builder.get("dimensionalModel").get("modCode").equal(builder.getParameter("modelCode"));
            query.setSelectionCriteria(expression);
            query.addArgument("modelCode");
            addQuery(FINDBYNAMEMODELCODE,query);
        }
        return (Collection<OdiDimension>)executeQuery(query, pModelCode);
    }
}
