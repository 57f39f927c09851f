/*
 * Picks candidate tables for a pop. Aggregate pops get none, and a source table that feeds the
 * update key or a PK/AK key wins alone. Otherwise each source table is scored by how many join
 * clauses match its PK or AK columns, and the top-scored tables are returned.
 */
package com.torrorix.dwg.generator;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpCol;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.dwg.dbobj.SnpTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DwgSimpleCandidateFinder
	implements IDwgCandidateFinder {

    public Collection findCandidats(SnpPop pSrcPop)
	    throws SecurityAccessException {
	try {
	    Collection candidats = new ArrayList();
	    if (DwgPopUtils.useAggregateMapping(pSrcPop))
		return candidats;
	    SnpTable[] srcTables = DwgPopUtils.getSourceTables(pSrcPop, true);
	    if ((srcTables == null) || (srcTables.length == 0))
		return candidats;
	    // Tables are checked in array order, and the first one that feeds a key is returned as the
	    // only candidate even if later ones would also qualify.
	    for (int i = 0; i < srcTables.length; i++) {
		if (DwgPopUtils.feedUpdateKey(pSrcPop, srcTables[i])
			|| DwgPopUtils.feedPkOrAkKey(pSrcPop, srcTables[i])) {
		    candidats.add(srcTables[i]);
		    return candidats;
		}
	    }
	    Collection popClauses = pSrcPop.getLinkPopPopClause()
		    .getInstanceLst();
	    PonderationMap ponderator = new PonderationMap(srcTables);
	    Iterator iter = popClauses.iterator();
	    while (iter.hasNext()) {
		SnpPopClause clause = (SnpPopClause) iter.next();
		// Clause types "1" and "2" both count here, with no check of an enable flag.
		if (!"1".equals(clause.getClauseType())
			&& !"2".equals(clause.getClauseType()))
		    continue;
		for (int i = 0; i < srcTables.length; i++) {
		    SnpCol[] cols = DwgPopUtils.lookupKeyCols(srcTables[i],
			    "PK");
		    // Each clause adds at most 1 per table, because AK columns are tried only when the PK
		    // columns do not match. Example: if clauses c1 and c2 both match T1's PK and only c2
		    // matches T2's AK, T1 scores 2 and T2 scores 1, so only T1 is returned.
		    if (DwgPopUtils.matchColumns(clause, cols)) {
			ponderator.increment(srcTables[i]);
		    } else {
			cols = DwgPopUtils.lookupKeyCols(srcTables[i], "AK");
			if (DwgPopUtils.matchColumns(clause, cols))
			    ponderator.increment(srcTables[i]);
                    }
                }
            }
	    // The running maximum starts at 0, so when no clause matched anything the result stays
	    // empty.
	    if (ponderator.getPonderationMaxValue() > 0) {
		candidats.addAll(ponderator.getMaxPonderatedTables());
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


    private class PonderationMap {

	private Map mMap = new HashMap();

	int mPonderationMax = 0;

	public PonderationMap(SnpTable[] pPonderatedTables) {
	    for (int i = 0; i < pPonderatedTables.length; i++) {
		mMap.put(pPonderatedTables[i], new Integer(0));
            }
        }

	public void increment(SnpTable pTable) {
	    Integer p = (Integer) mMap.get(pTable);
	    if (p == null)
		throw new IllegalArgumentException(
			"SnpTable not ponderated");
	    int newp = p.intValue() + 1;
	    if (newp > mPonderationMax)
		mPonderationMax = newp;
	    mMap.put(pTable, new Integer(newp));
        }

	public int getPonderationMaxValue() {
	    return mPonderationMax;
        }

	public Collection getMaxPonderatedTables() {
	    Collection tables = new ArrayList();
	    Iterator iter = mMap.keySet().iterator();
	    while (iter.hasNext()) {
		SnpTable t = (SnpTable) iter.next();
		Integer p = (Integer) mMap.get(t);
		if (p.intValue() == mPonderationMax)
		    tables.add(t);
            }
	    return tables;
        }
    }
}
