/*
 * Looks up references with EclipseLink expressions that go from a reference to its primary
 * datastore or to its primary datastore shortcut and compare that object's dataStoreId. doFind
 * returns a single match, and doFindAll returns a collection.
 */
package oracle.odi.domain.model.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.finder.IOdiReferenceFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiReferenceFinderImpl extends
                                   AbstractTopLinkOdiEntityManagerFinder
                                    <OdiReference> implements IOdiReferenceFinder
{
    
    public OdiReferenceFinderImpl()
  {
    super(OdiReference.class);
  }

  @Override
  public OdiReference findByName(String pName,
                                 Number pDataStoreId)
  {
    ExpressionBuilder expB = new ExpressionBuilder();
    // A reference is chosen by the pair of its name and the id of its primary datastore, not by
    // its name alone.
    return doFind(expB.get("primaryDataStore").get("dataStoreId").equal(pDataStoreId).and(expB.get("name").equal(pName)));
  }

  @Override
  public Collection<OdiReference> findByPrimaryDataStore(Number pDataStoreId)
  {
    return doFindAll(new ExpressionBuilder().get("primaryDataStore").get("dataStoreId").equal(pDataStoreId));
  }

  @Override
  public Collection<OdiReference> findByPrimaryDataStoreShortcut(Number pDataStoreShortcutId)
  {
    // The shortcut is matched on its dataStoreId attribute, the same attribute that is used for
    // the primary datastore.
    return doFindAll(new ExpressionBuilder().get("primaryDataStoreShortcut").get("dataStoreId").equal(pDataStoreShortcutId));

  }

    
}
