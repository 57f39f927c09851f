/*
 * Maps an expression's cross references to the dataset's source datastores they point at. Only
 * aliased column references count. A journalized source column maps to the interface's journalized
 * datastore for the dataset; any other column maps to the first datastore whose alias equals the
 * reference's alias. Matches are gathered in an OccurrencesSortedSet and returned from its sorted
 * list. A null expression, or one without cross references, returns the shared empty array.
 */
package oracle.odi.interfaces.interactive.support.xrefs;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.JournalizedSourceColumn;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.util.collections.OccurrencesSortedSet;

/**
 * Utility class with helper methods for cross references
 * 
 */
public class XRefUtils {

	/**
	 * Zero-length and shared, so returning it to every caller needs no new allocation.
	 */
	private static SourceDataStore[] sEmptySourceDataStoreArray = new SourceDataStore[0];

	/**
	 * Compute the sources referenced by an expression (this presumes the aliases
	 * in the aliased columns reference the correct datastore alias).
	 * @param pExpression
	 * @param pDataSet
	 * @return SourceDataStore[] 
	 */
	public static SourceDataStore[] getSourceDataStoresFromExpression(Expression pExpression, DataSet pDataSet) {

		if (pExpression == null) {
			return sEmptySourceDataStoreArray;
		}
		CrossRef[] crossRefs = pExpression.getCrossRefs();
		if (crossRefs == null || crossRefs.length == 0) {
			return sEmptySourceDataStoreArray;
		}

		OccurrencesSortedSet<SourceDataStore> set = new OccurrencesSortedSet<SourceDataStore>();
		for (int i = 0; i < crossRefs.length; i++) {
			CrossRef xref = crossRefs[i];
			if (xref instanceof AliasedColumnCrossRef) {
				AliasedColumnCrossRef columnXRef = (AliasedColumnCrossRef)xref;
				if (xref.getReferencedObject() instanceof JournalizedSourceColumn) {
					set.add(pDataSet.getInterface().getJournalizedDataStore(pDataSet));
				} else {
					for (SourceDataStore sourceDataStore : pDataSet.getSourceDataStores()) {
						// A reference with a null alias throws NullPointerException here; break
						// keeps only the first datastore with that alias.
						if (columnXRef.getAlias().equals(sourceDataStore.getAlias())) {
							set.add(sourceDataStore);
							break;
						}
					}
				}
			}
		}
		// The array is sized from the set, after repeated references to one datastore have been
		// gathered into it.
		return set.getSortedList().toArray(new SourceDataStore[set.size()]);

	}

}
