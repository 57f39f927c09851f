/*
 * Finds one key by name inside a data store, with both conditions joined by and.
 */
package oracle.odi.domain.model.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.finder.IOdiKeyFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiKeyFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiKey> implements IOdiKeyFinder
{
  public OdiKeyFinderImpl()
  {
    super(OdiKey.class);
  }
  public OdiKey findByName(String pName, Number pDataStoreId)
  {
    // A fresh expression is built on each call, unlike the stored named query of the column
    // finder.
    ExpressionBuilder expB = new ExpressionBuilder();
    return doFind(expB.get("dataStore").get("dataStoreId").equal(pDataStoreId).and(expB.get("name").equal(pName)));
  }
}
