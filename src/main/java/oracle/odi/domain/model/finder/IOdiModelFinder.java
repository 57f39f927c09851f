/*
 * Looks up a model by code, or lists models by release tag value or by logical schema name.
 */
package oracle.odi.domain.model.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiModel;

public abstract interface IOdiModelFinder extends IFinder {

  public abstract OdiModel findByCode(String pCode);

  Collection<OdiModel> findByReleaseTagValue(String pReleaseTagValue);

  Collection<OdiModel> findByLogicalSchemaName(String pLschemaName);
}
