/*
 * Answers the diagram queries by building EclipseLink expressions over each diagram's
 * relatedSubModel link and passing them to the inherited doFindAll. Both queries match the
 * sub-model's code and its owning model's code. The model query fixes the sub-model code to
 * DEFAULT.
 */
package oracle.odi.domain.diagram.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.diagram.finder.IOdiDiagramInfoFinder;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiDiagramInfoFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiDiagramInfo> implements
    IOdiDiagramInfoFinder
{
  public OdiDiagramInfoFinderImpl()
  {
    super(OdiDiagramInfo.class);
  }
   
  /**
   * {@inheritDoc}
   */
  public Collection<OdiDiagramInfo> findByModel(String pModelCode)
  {
      //Note: Top Level Model(diagram seen in Designer on model) is also linked to an OdiSubModel ( of type "DEFAULT")
      final ExpressionBuilder expb = new ExpressionBuilder();
      // Diagrams on the model's other sub-models are not returned here; findBySubModel finds
      // those.
      return this.doFindAll(expb.get("relatedSubModel").get("code").equal("DEFAULT")
                                .and( expb.get("relatedSubModel").get("model").get("code").equal(pModelCode)));      
  }

  /**
   * {@inheritDoc}
   */
  public Collection<OdiDiagramInfo> findBySubModel(String pModelCode, String pSubModelCode)
  {
      final ExpressionBuilder expb = new ExpressionBuilder();
      // Passing DEFAULT as pSubModelCode builds the same condition that findByModel builds for
      // that model code.
      return this.doFindAll( expb.get("relatedSubModel").get("code").equal(pSubModelCode)
                            .and( expb.get("relatedSubModel").get("model").get("code").equal(pModelCode)   
                                 ));
      
  }    
}
