/*
 * Finder for OdiJKM entities; all its query logic comes from AbstractOdiProcedureFinderImpl, bound
 * to OdiJKM.
 */
package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.finder.IOdiJKMFinder;

public class OdiJKMFinderImpl extends AbstractOdiProcedureFinderImpl<OdiJKM>  implements IOdiJKMFinder  {

	public OdiJKMFinderImpl() {
		super(OdiJKM.class);
	}
}
