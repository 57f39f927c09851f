/*
 * Looks up work repository information records by name, building an EclipseLink equality
 * expression and running it through the inherited doFindAll.
 */
package oracle.odi.domain.topology.finder.toplink;

import java.util.List;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;
import oracle.odi.domain.topology.finder.IOdiWorkRepositoryInfoFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * TopLink version of the work repositories finder
 */
public class OdiWorkRepositoryInfoFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiWorkRepositoryInfo> implements
		IOdiWorkRepositoryInfoFinder
{
	/**
	 * Create a new finder
	 */
	public OdiWorkRepositoryInfoFinderImpl()
	{
		super(OdiWorkRepositoryInfo.class);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.odi.domain.topology.finder.IOdiWorkRepositoryInfoFinder#findByName(java.lang.String)
	 */
	public OdiWorkRepositoryInfo findByName(String pWorkRepName)
	{
		// Compares the name exactly as given to the stored name.
		List<OdiWorkRepositoryInfo> workRepositoryInfos = doFindAll(new ExpressionBuilder().get("name").equal(pWorkRepName));
		// An empty result gives null; if several records share the name, the first one in the
		// returned list is used.
		return workRepositoryInfos.isEmpty() ? null : workRepositoryInfos.get(0);
	}
}
