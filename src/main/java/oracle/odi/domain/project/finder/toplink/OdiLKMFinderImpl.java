/*
 * Finder for OdiLKM entities; all its query logic comes from AbstractOdiProcedureFinderImpl, bound
 * to OdiLKM.
 */
package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.finder.IOdiLKMFinder;

public class OdiLKMFinderImpl extends AbstractOdiProcedureFinderImpl<OdiLKM>  implements IOdiLKMFinder  {

	public OdiLKMFinderImpl() {
		super(OdiLKM.class);
	}

}
