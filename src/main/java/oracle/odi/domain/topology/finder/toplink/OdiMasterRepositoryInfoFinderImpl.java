/*
 * Returns the OdiMasterRepositoryInfo entity by reading all of them through the inherited finder
 * and taking the first.
 */
package oracle.odi.domain.topology.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiMasterRepositoryInfo;
import oracle.odi.domain.topology.finder.IOdiMasterRepositoryInfoFinder;

public class OdiMasterRepositoryInfoFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiMasterRepositoryInfo>
      implements  IOdiMasterRepositoryInfoFinder
{
	public OdiMasterRepositoryInfoFinderImpl()
	{
		super(OdiMasterRepositoryInfo.class);
	}

	public OdiMasterRepositoryInfo find() {
		// If findAll returns no rows, iterator().next() throws NoSuchElementException. If there
		// are several, the collection's iteration order decides which one comes back.
		return (OdiMasterRepositoryInfo) findAll().iterator().next();
	}
}
