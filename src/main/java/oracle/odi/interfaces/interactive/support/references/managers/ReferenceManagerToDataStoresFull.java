package oracle.odi.interfaces.interactive.support.references.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.IReferenceManager;
import oracle.odi.interfaces.interactive.support.references.ReferenceToSourceDataStore;

/**
 * ReferenceManagerToDataStoresFull provides a full aggregate list of data store references,
 * combining the references found by the light and heavy data store reference managers.
 * 
 * @see oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerHeavyDataStores
 * @see oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerLightDataStores
 */
public class ReferenceManagerToDataStoresFull extends ReferenceManagerAbstract {

  /**
   * Order matters only for iteration. Both managers' results are merged into one alias set, so
   * duplicates between them collapse.
   */
  private IReferenceManager[] mReferenceManagers =
    new IReferenceManager[] { new ReferenceManagerLightDataStores(),
                              new ReferenceManagerHeavyDataStores() };

  /***
   * Overrides the ReferenceManagerAbstract method, and returns *All* data store references.
   * 
   * @param pExecutableTextHolder The executable text holder
   * @return The full list of data store references.
   */
  public IReference[] getReferencesFrom(IExecutableTextHolder pExecutableTextHolder) {

    Set<String> aliases = new HashSet<String>();
    // Parse through every known type of reference managers, gather all previously unseen
    // aliases, and record them.
    for (int i = 0; i < mReferenceManagers.length; i++) {
      // Each manager's getReferencesFrom is called directly, so nothing is cached per manager
      // here. Every referenced object is cast to SourceDataStore.
      for (IReference reference : mReferenceManagers[i].getReferencesFrom(pExecutableTextHolder)) {
        aliases.add(((SourceDataStore) reference.getReferencedObject()).getAlias().toUpperCase());
      }
    }

    // Just resolve alias names to data store object references, and construct a collection
    // of references.
    Collection<IReference> references = new ArrayList<IReference>();
    // Aliases are resolved back against the current data set, so each data store appears at most
    // once and in data set order.
    SourceDataStore[] allSourceDataStores = pExecutableTextHolder.getDataSet().getSourceDataStores().toArray(new SourceDataStore[0]);
    for (SourceDataStore sourceDataStore : allSourceDataStores) {
      if (aliases.contains(sourceDataStore.getAlias().toUpperCase())) {
        references.add(new ReferenceToSourceDataStore(sourceDataStore, pExecutableTextHolder));
      }
    }

    return references.toArray(new IReference[references.size()]);
  }
}
