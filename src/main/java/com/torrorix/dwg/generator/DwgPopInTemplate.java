/*
 * Holds a target table and a message source so that callers can create a pop loading into that
 * table. generatePopIn builds a PopGenerator from the table's security token and its repository
 * and security connections, then calls generateIn with that table.
 */
package com.torrorix.dwg.generator;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.framework.context.SnpsMessageSource;
import com.torrorix.framework.util.SnpsAssert;

public class DwgPopInTemplate {

    private SnpsMessageSource mMessageSource;

    private SnpTable mTargetTable;

    public DwgPopInTemplate(SnpTable pTargetTable, SnpsMessageSource pMsgSrc) {
	SnpsAssert.notNull(pMsgSrc);
	SnpsAssert.notNull(pTargetTable);
	mMessageSource = pMsgSrc;
	mTargetTable = pTargetTable;
    }

    public SnpPop generatePopIn(String pPopName, SnpContext pPopContext,
	    SnpFolder pPopFolder) throws SecurityAccessException {
	PopGenerator generator = new PopGenerator(mMessageSource,
		pPopFolder, pPopName, pPopContext, mTargetTable
			.getSecurityToken(), mTargetTable
			.getRepositoryConnection(), mTargetTable
			.getSecurityConnection());
	return generator.generateIn(mTargetTable);
    }
}
