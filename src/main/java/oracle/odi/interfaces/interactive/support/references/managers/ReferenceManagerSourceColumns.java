package oracle.odi.interfaces.interactive.support.references.managers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.project.interfaces.ISourceColumn;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.references.ReferenceToSourceColumn;

/**
 * ReferenceManagerSourceColumns provides source-column references that are used by a mapping
 * expression. This class finds out the ISourceColumn which is being used in a Mapping Expression
 * identified by the IExecutableTextHolder object.
 */
public class ReferenceManagerSourceColumns extends ReferenceManagerAbstract {

  /**
   * Overrides the ReferenceManagerAbstract method, and returns mapping references.
   * 
   * @param pExecutableTextHolder The executable text holder
   * @return The mapping source column references.
   */
  public IReference[] getReferencesFrom(IExecutableTextHolder pExecutableTextHolder) {
    List<IReference> rez = new ArrayList<IReference>();

    // Start xref processing of the mapping expression
    Expression sqlExpressionInMemory = pExecutableTextHolder.getSqlExpressionInMemory();
    // A missing expression or missing cross references give an empty result.
    if (sqlExpressionInMemory != null) {
      CrossRef<?>[] xrefs = sqlExpressionInMemory.getCrossRefs();
      if (xrefs != null) {
        // Temporary map used for collecting all data source store aliases used in the expression
        // text, together with the column names referenced for each alias. The map keeps insertion order
        Map<String, Set<String>> dataStoreNames = new LinkedHashMap<String, Set<String>>();

        // Sweep through all XRefs of the expression and collect the data store alias appearances
        // within the AliasedColumnCrossRefs
        for (int i = 0; i < xrefs.length; i++) {
          if (xrefs[i] instanceof AliasedColumnCrossRef) {
            AliasedColumnCrossRef<?> xref = (AliasedColumnCrossRef<?>) xrefs[i];

            // A null alias is kept as a real map key. Columns written without an alias are
            // gathered under it and resolved later against journalized data stores.
            String alias = xref.getAlias();
            // uppercase non-null aliases
            if (alias != null)
              alias = alias.toUpperCase();

            Set<String> columns = dataStoreNames.get(alias);
            if (columns == null) {
              // The map keeps one column set per alias, so a column referenced twice under the
              // same alias yields a single reference. For example, A.X + A.X + A.Y gives
              // {A=[X,Y]}.
              dataStoreNames.put(alias, (columns = new HashSet<String>()));
            }
            // A cross reference with no referenced object still registers its alias, with no
            // column added.
            if (xref.getReferencedObject() != null) {
              columns.add(xref.getReferencedObject().getName());
            }
          }
        }

        // Find out the proper data store object for each used alias name
        SourceDataStore[] allSourceDataStores =
          pExecutableTextHolder.getDataSet().getSourceDataStores().toArray(new SourceDataStore[0]);
        for (SourceDataStore sourceDataStore : allSourceDataStores) {
          // Aliases are matched upper-cased, mirroring the way the keys were stored.
          if (dataStoreNames.containsKey(sourceDataStore.getAlias().toUpperCase())) {
            for (String colName : dataStoreNames.get(sourceDataStore.getAlias().toUpperCase())) {
              ISourceColumn sourceColumn = sourceDataStore.getColumn(colName);
              // A referenced column name that the matched data store lacks is treated as an
              // inconsistent state and aborts the whole lookup.
              if (sourceColumn == null) {
                throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle(
                    "COL_NOTFOUND_FOR_XREF"));
              }
              rez.add(new ReferenceToSourceColumn(sourceDataStore.getColumn(colName),
                  pExecutableTextHolder));
            }
          }

          // Columns referenced without alias are added for journalized data stores
          if (sourceDataStore.isJournalized() && dataStoreNames.containsKey(null)) {
            // Columns without an alias are resolved against every journalized data store, so one
            // such column can yield a reference for each journalized store.
            for (String colName : dataStoreNames.get(null)) {
              ISourceColumn sourceColumn = sourceDataStore.getColumn(colName);
              if (sourceColumn == null) {
                throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle(
                    "COL_NOTFOUND_FOR_XREF"));
              }
              rez.add(new ReferenceToSourceColumn(sourceDataStore.getColumn(colName),
                  pExecutableTextHolder));
            }
          }
        }
      }
    }
    return rez.toArray(new IReference[rez.size()]);
  }

}
