/*
 * Finds an OdiDimensionalModel whose modCode equals a given code.
 */
package oracle.odi.domain.dimension.finder.toplink;

import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.dimension.finder.IOdiDimensionalModelFinder;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiDimensionalModelFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiDimensionalModel>
  implements IOdiDimensionalModelFinder
{
  public OdiDimensionalModelFinderImpl()
  {
    super(OdiDimensionalModel.class);
  }

  @Override
  public OdiDimensionalModel findByCode(String pCode)
  {
    ExpressionBuilder builder = new ExpressionBuilder();
    // The expression embeds pCode directly and is rebuilt on each call, with no named query
    // stored; doFind is given this expression to run.
    return doFind(builder.get("modCode").equal(pCode));
  }
}
