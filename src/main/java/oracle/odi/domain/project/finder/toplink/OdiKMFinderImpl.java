/*
 * Finder for OdiKM entities; all its query logic comes from AbstractOdiProcedureFinderImpl, bound
 * to OdiKM.
 */
package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.finder.IOdiKMFinder;

public class OdiKMFinderImpl extends AbstractOdiProcedureFinderImpl<OdiKM>  implements IOdiKMFinder  {

	public OdiKMFinderImpl() {
		super(OdiKM.class);
	}
}
