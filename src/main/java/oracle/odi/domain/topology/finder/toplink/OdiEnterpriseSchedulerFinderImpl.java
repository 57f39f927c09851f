/*
 * Finds an OdiEnterpriseScheduler by its name attribute through the inherited TopLink finder,
 * which the constructor binds to that class.
 */
package oracle.odi.domain.topology.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.finder.IOdiEnterpriseSchedulerFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiEnterpriseSchedulerFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiEnterpriseScheduler>
      implements  IOdiEnterpriseSchedulerFinder
{
   public OdiEnterpriseSchedulerFinderImpl ()
   {
      super(OdiEnterpriseScheduler.class);
   }

	public OdiEnterpriseScheduler findByName( final String pSchedulerName) {
		final ExpressionBuilder expr = new ExpressionBuilder();
		// doFind returns a single scheduler for the name equality expression.
		return doFind(expr.get("name").equal(pSchedulerName));
	}

}
