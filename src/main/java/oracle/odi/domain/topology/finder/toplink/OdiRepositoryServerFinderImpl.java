/*
 * Declares the OdiRepositoryServer finder with no queries of its own. Every lookup comes from
 * AbstractTopLinkOdiEntityManagerFinder, which the constructor binds to OdiRepositoryServer.
 */
package oracle.odi.domain.topology.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiRepositoryServer;
import oracle.odi.domain.topology.finder.IOdiRepositoryServerFinder;

public class OdiRepositoryServerFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiRepositoryServer>
		implements IOdiRepositoryServerFinder {
	
	public OdiRepositoryServerFinderImpl() {
		super(OdiRepositoryServer.class);
	}

}
