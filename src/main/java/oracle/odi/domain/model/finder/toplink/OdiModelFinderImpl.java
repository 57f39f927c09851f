/*
 * Finds models by code, by release tag and by logical schema name through EclipseLink expressions,
 * with doFind for a single model and doFindAll for lists.
 */
package oracle.odi.domain.model.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiModelFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiModelFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiModel> implements IOdiModelFinder {

  public OdiModelFinderImpl() {
    super(OdiModel.class);
  }

  public OdiModel findByCode(String pCode) {
    return doFind(new ExpressionBuilder().get("code").equal(pCode));
  }

  public Collection<OdiModel> findByReleaseTagValue(String pReleaseTagValue) {
    // A null tag value selects models with no release tag through an is-null test instead of an
    // equality test.
    if (pReleaseTagValue == null) {
      return this.doFindAll(new ExpressionBuilder().get("releaseTag").isNull());
    }
    return this.doFindAll(new ExpressionBuilder().get("releaseTag").equal(pReleaseTagValue));
  }

  public Collection<OdiModel> findByLogicalSchemaName(String pLschemaName) {
    // Follows the model's logical schema to its name, so every model on that logical schema is
    // returned.
    return this.doFindAll(new ExpressionBuilder().get("logicalSchema").get("name").equal(pLschemaName));
  }
}
