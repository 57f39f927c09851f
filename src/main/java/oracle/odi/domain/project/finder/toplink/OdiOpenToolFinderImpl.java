/*
 * Finder for OdiOpenTool entities with no queries of its own; every lookup comes from
 * AbstractTopLinkOdiEntityManagerFinder, bound to OdiOpenTool.
 */
package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiOpenTool;
import oracle.odi.domain.project.finder.IOdiOpenToolFinder;

public class OdiOpenToolFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiOpenTool>  implements IOdiOpenToolFinder  {

	public OdiOpenToolFinderImpl() {
		super(OdiOpenTool.class);
	}

}
