/*
 * Strategy for computing the candidates of a source SnpPop; DwgPopOutTemplate calls it once for
 * each pop.
 */
package com.torrorix.dwg.generator;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpPop;

import java.util.Collection;

public interface IDwgCandidateFinder {

    public Collection findCandidats(SnpPop pSrcPop)
	    throws SecurityAccessException;
}
