/*
 * Carries the partition queries for any partition class: both walk from the partition to its data
 * store's id, one adding a name test for a single result and one returning every partition of the
 * data store. Subclasses pass their partition class through the protected constructor to fix what
 * is queried.
 */
package oracle.odi.domain.model.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiPartition;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class AbstractOdiPartitionFinderImpl<T extends OdiPartition> extends AbstractTopLinkOdiEntityManagerFinder<T> {

  protected AbstractOdiPartitionFinderImpl(Class<T> pSupportClass) {
    super(pSupportClass);
  }

  /**
   * Both conditions are joined with and, so a name matches only inside the given data store.
   */
  public T findByName(String pName, Number pDataStoreId) {

    ExpressionBuilder expr = new ExpressionBuilder();
    return this.doFind(expr.get("dataStore").get("dataStoreId").equal(pDataStoreId).and(expr.get("name").equal(pName)));
  }

  public Collection<T> findByDataStore(Number pDataStoreId) {
    ExpressionBuilder expr = new ExpressionBuilder();
    return this.doFindAll(expr.get("dataStore").get("dataStoreId").equal(pDataStoreId));
  }

}
