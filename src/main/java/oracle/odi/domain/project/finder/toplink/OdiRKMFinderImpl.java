package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.finder.IOdiRKMFinder;

/**
 * 
 * This class is a TopLink implementation of the {@link IOdiRKMFinder}
 * interface.
 * 
 * @see IOdiRKMFinder
 * */
public class OdiRKMFinderImpl extends AbstractOdiProcedureFinderImpl<OdiRKM> implements IOdiRKMFinder {
	
	/**
	 * Constructs an instance of <code>OdiRKMFinderImpl</code> and specifies
	 * its managed class to be <code>OdiRKM</code>.
	 * */
	public OdiRKMFinderImpl() {
		// All lookups are inherited from AbstractOdiProcedureFinderImpl. Only the managed class is
		// chosen here.
		super(OdiRKM.class);
	}

}
