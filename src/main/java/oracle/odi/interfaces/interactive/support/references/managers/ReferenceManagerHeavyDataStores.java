package oracle.odi.interfaces.interactive.support.references.managers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.project.interfaces.ISourceColumn;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.references.ReferenceToSourceDataStore;

/**
 * ReferenceManagerHeavyDataStores provides DataStore references that are used as source for a flow. This class
 * processes the cross references of the executable text to find out the DataStores that determine the flow of data
 * for the particular IExecutableTextHolder object.
 */
public class ReferenceManagerHeavyDataStores extends ReferenceManagerAbstract {

  /**
   * Overrides the ReferenceManagerAbstract method, and returns the data store references found in the
   * cross references of the executable text.
   * 
   * @param pExecutableTextHolder The executable text holder
   * @return The data store references used in the expression.
   * @see oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerLightDataStores
   */
  public IReference[] getReferencesFrom(IExecutableTextHolder pExecutableTextHolder) {
    List<IReference> rez = new ArrayList<IReference>();
    // With no in-memory expression, or no cross references, the result is an empty array rather
    // than null.
    if(pExecutableTextHolder.getSqlExpressionInMemory() != null)
    {
      CrossRef<?>[] xrefs = pExecutableTextHolder.getSqlExpressionInMemory().getCrossRefs();
      if (xrefs != null) {
        // Temporary set used for collecting all data store aliases used in the expression text
        Set<String> dataStoreNames = new HashSet<String>();
        // Sweep through all XRefs of the expression and collect the data store alias appearances
        // within the AliasedColumnCrossRefs
        for (int i = 0; i < xrefs.length; i++) {
          if (xrefs[i] instanceof AliasedColumnCrossRef) {
            AliasedColumnCrossRef<?> xref = (AliasedColumnCrossRef<?>) xrefs[i];
            // A cross reference without an alias falls back to the alias of the column's own
            // table. This fallback assumes the referenced object is an ISourceColumn.
            if (xref.getAlias() == null) {
              dataStoreNames.add(((ISourceColumn) xref.getReferencedObject()).getTable().getAlias().toUpperCase());
            } else {
              // Aliases are compared case-insensitively by upper-casing both sides, so "src" and
              // "SRC" name the same data store.
              dataStoreNames.add(xref.getAlias().toUpperCase());
            }
          }
        }

        // Find out the proper data store object for each used alias name
        SourceDataStore[] allSourceDataStores =
          pExecutableTextHolder.getDataSet().getSourceDataStores().toArray(new SourceDataStore[0]);
        // Results follow the data set's data store order, not the order of the expression. Each
        // matching data store is added once, however often its alias appears.
        for (SourceDataStore sourceDataStore : allSourceDataStores) {
          if (dataStoreNames.contains(sourceDataStore.getAlias().toUpperCase())) {
            rez.add(new ReferenceToSourceDataStore(sourceDataStore, pExecutableTextHolder));
          }
        }
      }
    }
    return rez.toArray(new IReference[rez.size()]);
  }
}
