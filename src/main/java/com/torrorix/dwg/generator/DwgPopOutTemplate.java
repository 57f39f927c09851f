/*
 * Generates outbound pops from a fixed source table. lookupCandidatTables asks the injected
 * IDwgCandidateFinder for the candidates of every pop that targets this table. generatePopOut then
 * builds a PopGenerator with the source table's security token and connections and calls
 * generateOut from the source table to the chosen candidate.
 */
package com.torrorix.dwg.generator;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.framework.context.SnpsMessageSource;
import com.torrorix.framework.util.SnpsAssert;

import java.util.HashSet;
import java.util.Set;

public class DwgPopOutTemplate {

	private IDwgCandidateFinder mCandidateFinder;

	private SnpsMessageSource mMessageSource;

	private SnpTable mSourceTable;

	public DwgPopOutTemplate(SnpTable pSourceTable,
			IDwgCandidateFinder pCandidatFinder, SnpsMessageSource pMsgSrc) {
		SnpsAssert.notNull(pMsgSrc);
		SnpsAssert.notNull(pCandidatFinder);
		SnpsAssert.notNull(pSourceTable);
		mCandidateFinder = pCandidatFinder;
		mMessageSource = pMsgSrc;
		mSourceTable = pSourceTable;
	}

	public Set lookupCandidatTables() throws SecurityAccessException {
		// A HashSet merges the candidates found for several pops and removes the duplicates the
		// finders may return. A null from the pop lookup is passed on as null, which is distinct
		// from the empty set returned when no pop yields candidates.
		Set candidats = new HashSet();
		SnpPop[] pops = DwgPopUtils.lookupPopsForTarget(mSourceTable);
		if (pops == null)
			return null;
		for (int i = 0; i < pops.length; i++) {
			candidats.addAll(mCandidateFinder.findCandidats(pops[i]));
		}
		return candidats;
	}

	public SnpPop generatePopOut(SnpTable pCandidatTable, String pPopName,
			SnpContext pPopContext, SnpFolder pPopFolder)
			throws SecurityAccessException {
		PopGenerator generator = new PopGenerator(mMessageSource, pPopFolder,
				pPopName, pPopContext, mSourceTable.getSecurityToken(),
				mSourceTable.getRepositoryConnection(), mSourceTable
						.getSecurityConnection());
		return generator.generateOut(mSourceTable, pCandidatTable);
	}

	public SnpTable getPopOutSourceTable() {
		return mSourceTable;
	}

}
