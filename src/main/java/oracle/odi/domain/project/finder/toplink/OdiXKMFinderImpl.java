package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.OdiXKM;
import oracle.odi.domain.project.finder.IOdiXKMFinder;

/**
 * 
 * This class is a TopLink implementation of the {@link IOdiXKMFinder} interface.
 * 
 * @see IOdiXKMFinder
 * */
public class OdiXKMFinderImpl extends AbstractOdiProcedureFinderImpl<OdiXKM> implements
		IOdiXKMFinder {

	/**
	 * Constructs an instance of <code>OdiXKMFinderImpl</code> and
	 * specifies its managed class to be <code>OdiXKM</code>.
	 * */
	public OdiXKMFinderImpl() {
		// Lookups are inherited from AbstractOdiProcedureFinderImpl. This only sets OdiXKM as the
		// managed class.
		super(OdiXKM.class);
	}

	
}
