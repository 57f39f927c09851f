package oracle.odi.interfaces.interactive.support.references.managers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.references.ReferenceToSourceDataStore;

/**
 * ReferenceManagerLightDataStores provides DataStore references that are attached to a flow. They are
 * provided by the {@link IExecutableTextHolder#getAttachedSourceDataStores()} method.
 */
public class ReferenceManagerLightDataStores extends ReferenceManagerAbstract {

  /**
   * Overrides the ReferenceManagerAbstract method, and returns references to the attached data stores.
   * 
   * @param pExecutableTextHolder The executable text holder
   * @return The references to the non-null attached source data stores.
   * @see oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerHeavyDataStores
   */
  public IReference[] getReferencesFrom(IExecutableTextHolder pExecutableTextHolder) {
    List<IReference> rez = new ArrayList<IReference>();
    SourceDataStore[] attachedSourceDataStores =
      pExecutableTextHolder.getAttachedSourceDataStores();
    // Null slots in the attached array are skipped, so the result may be shorter than the array.
    for (int i = 0; i < attachedSourceDataStores.length; i++) {
      if (attachedSourceDataStores[i] != null) {
        rez.add(new ReferenceToSourceDataStore(attachedSourceDataStores[i], pExecutableTextHolder));
      }
    }
    return rez.toArray(new IReference[rez.size()]);
  }
}
