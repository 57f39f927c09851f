package oracle.ogg.domain.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.ogg.domain.OggSolution;
import oracle.ogg.domain.finder.IOggSolutionFinder;

/**
 * OggSolution Entity Manager JPA/TopLink Finder, with no queries of its own; it relies on the base
 * finder bound to OggSolution.
 */
public class OggSolutionFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OggSolution>
                                  implements IOggSolutionFinder
{
	/**
	 * The only constructor; it ties the inherited queries to OggSolution.
	 */
	public OggSolutionFinderImpl()
	{
		// Every inherited query runs against this entity class.
		super(OggSolution.class);
	}

}
