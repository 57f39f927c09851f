/*
 * Chooses candidate tables for a pop by trying strategies in a fixed order and stopping at the
 * first one that yields anything: the update-key columns, then the target primary key, then each
 * alternative key, then a join-weighting pass over every mapped source table. The key strategies
 * work per data set and look up the source tables that feed the key mappings. A single
 * non-aggregate source table wins directly, while several are passed to the weighting pass. The
 * weighting pass uses the inner PonderationMap to score source tables by how the data set's join
 * clauses hit PK or AK keys, and it returns the top-scored tables.
 */
package com.torrorix.dwg.generator;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpDataSet;
import com.torrorix.dwg.dbobj.SnpKey;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.dwg.dbobj.SnpPopCol;
import com.torrorix.dwg.dbobj.SnpPopMapping;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.dwg.dbobj.SnpTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DwgDefaultCandidateFinder
	implements IDwgCandidateFinder {

    /**
     * Results from each data set are concatenated into an ArrayList, so the same table can appear
     * more than once; DwgPopOutTemplate merges the results into a Set.
     */
    public Collection findCandidats(SnpPop pSrcPop)
	    throws SecurityAccessException {
	if (pSrcPop == null) {
	    throw new IllegalArgumentException("pSrcPop must be not null");
	}
	// Pops whose ITable reports isIsNull are rejected before any lookup; the error message calls
	// such a target a temporary table.
	if (pSrcPop.getITable().isIsNull()) {
	    throw new IllegalArgumentException(
		    "Unable to find candidats tables from a temporary table");
	}
	Collection candidats = new ArrayList();
	try {
	    // Each fallback runs only while candidats is still empty, so one hit from an earlier
	    // strategy hides all later ones. For example, an update key that resolves to one table
	    // never reaches the primary-key stage.
	    candidats.addAll(doGetCandidatesByUpdateKey(pSrcPop));
	    if (candidats.isEmpty()) {
		candidats.addAll(doGetCandidatesByPrimaryKey(pSrcPop));
		if (candidats.isEmpty()) {
		    candidats.addAll(doGetCandidatesByAlternativeKey(pSrcPop));
		    if (candidats.isEmpty()) {
			candidats.addAll(doGetCandidatesByPonderation(pSrcPop));
		    }
		}
	    }
	} catch (SecurityAccessException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage());
	}
	return candidats;
    }

    /**
     * Seeds a score of 0 for each analysed source table and Integer.MIN_VALUE for each other
     * source table of the data set. That sentinel turns increase and decrease into no-ops, and
     * removeMinValues drops it. Analysed tables that are not in the data set still get 0.
     */
    private PonderationMap createPonderationMap(SnpDataSet pDataSet,
	    Collection pToAnalyse) throws SecurityAccessException {
	try {
	    Map map = new HashMap();
	    // The data set's list is copied into a Vector, so the removals below change only the copy.
	    Collection srcTabs = new Vector(pDataSet
		    .getLinkDataSetSourceTab().getInstanceLst());
	    Iterator iter = pToAnalyse.iterator();
	    while (iter.hasNext()) {
		SnpSourceTab srcTab = (SnpSourceTab) iter.next();
		map.put(srcTab, new Integer(0));
		srcTabs.remove(srcTab);
	    }
	    // source tables outside the analysed set are marked as excluded
	    iter = srcTabs.iterator();
	    while (iter.hasNext()) {
		SnpSourceTab tab = (SnpSourceTab) iter.next();
		map.put(tab, new Integer(Integer.MIN_VALUE));
	    }
	    return new PonderationMap(map);
	} catch (SecurityAccessException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage());
	}
    }

    protected Collection doGetCandidatesByUpdateKey(SnpPop pPop)
	    throws SecurityAccessException {
	try {
	    SnpPopCol[] popCols = DwgPopUtils
		    .lookupUpdateKeyPopColumns(pPop);
	    // With no update-key columns this stage yields nothing, and findCandidats falls through to
	    // the primary key.
	    if (popCols.length == 0) {
		return Collections.EMPTY_LIST;
	    }
	    Collection candidats = new Vector();
	    Iterator iter = pPop.getLinkPopDataSet()
		    .getInstanceLst().iterator();
	    while (iter.hasNext()) {
		SnpDataSet ds = (SnpDataSet) iter.next();
		Collection keyMappings = new ArrayList();
		// Update-key columns that this data set does not map are skipped, so the key lookup sees
		// only the mapped subset.
		for (int i = 0; i < popCols.length; i++) {
		    SnpPopMapping pm = ds.getPopMappingForPopCol(popCols[i]);
		    if (pm != null) {
			keyMappings.add(pm);
                    }
                }
		// Results from every data set are appended, so duplicates across data sets are kept.
		candidats.addAll(doGetCandidatesByKey(ds,
				(SnpPopMapping[]) keyMappings
					.toArray(new SnpPopMapping[keyMappings
						.size()])));
            }
	    return candidats;
	} catch (SecurityAccessException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage());
	}

    }

    protected Collection doGetCandidatesByPrimaryKey(SnpPop pPop) {
	try {
	    SnpKey pk = DwgPopUtils.lookupPopTargetPk(pPop);
	    // A target without a primary key contributes nothing, which lets findCandidats try the
	    // alternative keys.
	    if (pk == null)
		return Collections.EMPTY_LIST;
	    Collection candidats = new Vector();
	    Iterator i = pPop.getLinkPopDataSet().getInstanceLst()
		    .iterator();
	    while (i.hasNext()) {
		SnpDataSet ds = (SnpDataSet) i.next();
		SnpPopMapping[] keyMappings = DwgPopUtils.lookupKeyMappings(ds,
			pk);
		candidats.addAll(doGetCandidatesByKey(ds, keyMappings));
	    }
	    return candidats;
	} catch (RuntimeException e) {
	    throw e;
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage());
	}
    }

    protected Collection doGetCandidatesByAlternativeKey(SnpPop pPop) {
	try {
	    SnpKey[] aks = DwgPopUtils.lookupPopTargetAks(pPop);
	    if (aks.length == 0)
		return Collections.EMPTY_LIST;
	    Vector candidats = new Vector();
	    // Every alternative key is tried against every data set and all results are pooled; no
	    // stop at the first non-empty result happens inside this stage.
	    for (int i = 0; i < aks.length; i++) {
		Iterator iter = pPop.getLinkPopDataSet()
			.getInstanceLst().iterator();
		while (iter.hasNext()) {
		    SnpDataSet ds = (SnpDataSet) iter.next();
		    candidats.addAll(doGetCandidatesByKey(ds, DwgPopUtils
			    .lookupKeyMappings(ds, aks[i])));
		}
	    }
	    return candidats;
	} catch (RuntimeException e) {
	    throw e;
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage());
	}
    }

    private Collection doGetCandidatesByKey(SnpDataSet pDataSet,
	    SnpPopMapping[] pKeyMappings) {
	try {
	    SnpSourceTab[] srcTabs = DwgPopUtils
		    .lookupMappingSourceTables(pKeyMappings);
	    // One source table is returned directly only when it is not aggregate-mapped and its
	    // ITable is not null. If a key is fed by tabs A and B, the weighting pass runs restricted
	    // to {A, B}. No source table, an aggregate one or a null ITable gives an empty list.
	    if (srcTabs.length == 1) {
		if (!DwgPopUtils.useAggregateMapping(srcTabs[0])) {
		    SnpSourceTab candidat = srcTabs[0];
		    if (!candidat.getITable().isIsNull()) {
			return new Vector(Arrays.asList(candidat
				.getLinkSrcTableTable().getInstance()));
                    }
                }
	    } else if (srcTabs.length > 1) {
		return doGetCandidatesByPonderation(pDataSet, new Vector(Arrays
			.asList(srcTabs)));
            }
	    return Collections.EMPTY_LIST;
	} catch (RuntimeException e) {
	    throw e;
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage());
	}
    }

    /**
     * Fallback stage: for each data set, every source table referenced by any of its mappings is
     * weighted, and the winners from each data set are concatenated.
     */
    protected Collection doGetCandidatesByPonderation(SnpPop pSrcPop)
	    throws Exception {
	Collection candidats = new ArrayList();
	Iterator i = pSrcPop.getLinkPopDataSet().getInstanceLst()
		.iterator();
	while (i.hasNext()) {
	    SnpDataSet ds = (SnpDataSet) i.next();
	    Collection mappings = ds.getLinkDataSetPopMapping()
		    .getInstanceLst();
	    SnpSourceTab[] toAnalyses = DwgPopUtils
		    .lookupMappingSourceTables((SnpPopMapping[]) mappings
			    .toArray(new SnpPopMapping[mappings.size()]));
	    candidats.addAll(doGetCandidatesByPonderation(ds, Arrays
		    .asList(toAnalyses)));
	}
	return candidats;
    }

    private Collection doGetCandidatesByPonderation(SnpDataSet pDataSet,
	    Collection pToAnalyseSourceTabs) throws SecurityAccessException {
	try {
	    PonderationMap ponderator = createPonderationMap(pDataSet,
		    pToAnalyseSourceTabs);
	    Collection joins = pDataSet.getLinkDataSetPopClause()
		    .getInstanceLst();
	    Iterator iterJoins = joins.iterator();
	    while (iterJoins.hasNext()) {
		SnpPopClause popClause = (SnpPopClause) iterJoins.next();
		// Only clauses that are enabled with type "1", or that have type "2" whatever their enable
		// flag, affect the scores.
		if (!("1".equals(popClause.getIndEnable()) && "1".equals(popClause.getClauseType()))
			&& !"2".equals(popClause.getClauseType()))
		    continue;
		SnpSourceTab[] srcTabs = DwgPopUtils
			.lookupPopClauseSourceTabs(popClause);
		if (srcTabs != null) {
		    for (int i = 0; i < srcTabs.length; i++) {
			// Only analysed source tables with a non-null ITable act as the key side of a join.
			if (pToAnalyseSourceTabs.contains(srcTabs[i])
				&& !srcTabs[i].getITable().isIsNull()) {
			    SnpTable t = (srcTabs[i]).getTable();
			    Collection keys = t.getLinkTableKey()
				    .getInstanceLst();
			    Iterator iterKeys = keys.iterator();
			    while (iterKeys.hasNext()) {
				// Only the first PK or AK key found on the table is examined, because both
				// branches end in break. If the clause matches that key, every other table in the
				// clause gains 1; otherwise each loses the number of data-set clauses. With 3
				// clauses and a clause A=B: if A's first key matches, B gets +1; if not, B gets
				// -3. Tables holding MIN_VALUE stay unchanged, and a clause table missing from the
				// map throws IllegalStateException.
				SnpKey key = (SnpKey) iterKeys.next();
				if (("AK".equals(key.getConsType()))
					|| ("PK".equals(key.getConsType()))) {
				    if (DwgPopUtils.matchKey(popClause,
					    key)) {
					Iterator iterSrcTabs = removeObjectFromCollection(
						srcTabs[i], srcTabs)
						.iterator();
					while (iterSrcTabs.hasNext()) {
					    SnpSourceTab srcTab = (SnpSourceTab) iterSrcTabs
						    .next();
					    ponderator.increase(srcTab, 1);
					}
					break;
                                    }
				    Iterator iterSrcTabs = removeObjectFromCollection(
					    srcTabs[i], srcTabs).iterator();
				    while (iterSrcTabs.hasNext()) {
					SnpSourceTab srcTab = (SnpSourceTab) iterSrcTabs
						.next();
					ponderator.decrease(srcTab, joins
						.size());
                                    }
				    break;
                                }
                            }
                        }
                    }
                }
            }
	    // Aggregate-mapped and excluded tables are dropped before the maximum is taken, so the
	    // sentinel cannot win. All tables tied at the top score are kept, even when that score is
	    // negative: scores A -3 and B 0 return only B. An empty map gives a maximum of MIN_VALUE
	    // and no entries, so the result is empty.
	    ponderator = ponderator.removeAggregates().removeMinValues();
	    Collection entries = ponderator.getEntries(ponderator
		    .getPonderationMaxValue());
	    Iterator iter = entries.iterator();
	    while (iter.hasNext()) {
		SnpSourceTab srcTab = (SnpSourceTab) iter.next();
		// A table with a null ITable can still hold the top score, so such tables are filtered out
		// of the result here.
		if (srcTab.getITable().isIsNull()) {
		    iter.remove();
                }
            }
	    Collection candidates = new Vector();
	    iter = entries.iterator();
	    while (iter.hasNext()) {
		SnpSourceTab srcTab = (SnpSourceTab) iter.next();
		candidates.add(srcTab.getTable());
            }
	    return candidates;
	} catch (SecurityAccessException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (Exception e) {
	    throw new RuntimeException(e.getMessage());
	}
    }

    /**
     * Copies the array and removes the first element equal to pObject, which leaves the other
     * tables of a join clause.
     */
    private static Collection removeObjectFromCollection(Object pObject,
	    Object[] pCollection) {
	Collection collec = new Vector(Arrays.asList(pCollection));
	collec.remove(pObject);
	return collec;
    }

    /**
     * Score table keyed by SnpSourceTab that uses Integer.MIN_VALUE as an exclusion marker. The
     * remove methods return new maps and leave this one unchanged.
     */
    private class PonderationMap {

	private Map mMap;

	private PonderationMap(Map pInitialPonderation) {
	    mMap = pInitialPonderation;
	}

	public void increase(SnpSourceTab pSrcTab, int pValue) {
	    // A table that createPonderationMap never seeded is treated as an error rather than as an
	    // implicit 0.
	    Integer p = (Integer) mMap.get(pSrcTab);
	    if (p == null)
		throw new IllegalStateException(
			"SnpSourceTab without ponderation value");
	    if (p.intValue() == Integer.MIN_VALUE)
		return;
	    mMap.put(pSrcTab, new Integer(p.intValue() + pValue));
	}

	public void decrease(SnpSourceTab pSrcTab, int pValue) {
	    Integer p = (Integer) mMap.get(pSrcTab);
	    if (p == null)
		throw new IllegalStateException(
			"SnpSourceTab without ponderation value");
	    if (p.intValue() == Integer.MIN_VALUE)
		return;
	    mMap.put(pSrcTab, new Integer(p.intValue() - pValue));
	}

	public Collection getEntries(int pPonderationValue) {
	    Collection tabs = new Vector();
	    Iterator iter = mMap.keySet().iterator();
	    while (iter.hasNext()) {
		SnpSourceTab tab = (SnpSourceTab) iter.next();
		Integer p = (Integer) mMap.get(tab);
		if (p == null)
		    throw new IllegalStateException(
			    "SnpSourceTab without ponderation value");
		if (p.intValue() == pPonderationValue) {
		    tabs.add(tab);
                }
            }
	    return tabs;
	}

	/**
	 * Returns Integer.MIN_VALUE when the map is empty.
	 */
	public int getPonderationMaxValue() {
	    int max = Integer.MIN_VALUE;
	    Iterator iter = mMap.values().iterator();
	    while (iter.hasNext()) {
		Integer i = (Integer) iter.next();
		if (i.intValue() > max) {
		    max = i.intValue();
                }
            }
	    return max;
	}

	public PonderationMap removeAggregates()
		throws SecurityAccessException {
	    // Iterates the original keys while removing from the copy, so the map being iterated is
	    // never modified.
	    Map map = new HashMap(mMap);
	    Iterator iter = mMap.keySet().iterator();
	    while (iter.hasNext()) {
		SnpSourceTab srcTab = (SnpSourceTab) iter.next();
		if (DwgPopUtils.useAggregateMapping(srcTab)) {
		    map.remove(srcTab);
                }
            }
	    return new PonderationMap(map);
	}

	public PonderationMap removeMinValues() {
	    Map map = new HashMap(mMap);
	    Iterator iter = mMap.keySet().iterator();
	    while (iter.hasNext()) {
		SnpSourceTab srcTab = (SnpSourceTab) iter.next();
		if (((Integer) mMap.get(srcTab)).intValue() == Integer.MIN_VALUE) {
		    map.remove(srcTab);
                }
            }
	    return new PonderationMap(map);
	}
    }
}
