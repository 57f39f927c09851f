/*
 * Finds one submodel by its own code together with the code of the model it belongs to. Both codes
 * go into a single EclipseLink expression that follows the model relation, and the inherited
 * doFind resolves it to an OdiSubModel.
 */
package oracle.odi.domain.model.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.model.finder.IOdiSubModelFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiSubModelFinderImpl extends
                                  AbstractTopLinkOdiEntityManagerFinder
                                    <OdiSubModel> implements IOdiSubModelFinder
{
    
    public OdiSubModelFinderImpl()
  {
    super(OdiSubModel.class);
  }

  @Override
  public OdiSubModel findByCode(String pSubModelCode,
                                String pParentModelCode)
  {
    ExpressionBuilder expB = new ExpressionBuilder();
    return doFind(expB.get("model").get("code").equal(pParentModelCode).and(expB.get("code").equal(pSubModelCode)));
  }

    
}
