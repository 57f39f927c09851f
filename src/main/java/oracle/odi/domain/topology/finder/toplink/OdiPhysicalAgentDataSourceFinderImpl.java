/*
 * Finds OdiPhysicalAgentDataSource entries by data server name, by physical agent id or by
 * physical agent name. The two-name lookup reuses the agent-name query and picks the entry for the
 * data server in memory.
 */
package oracle.odi.domain.topology.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiPhysicalAgentDataSource;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentDataSourceFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiPhysicalAgentDataSourceFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiPhysicalAgentDataSource>
      implements  IOdiPhysicalAgentDataSourceFinder {
	public OdiPhysicalAgentDataSourceFinderImpl() {
		super(OdiPhysicalAgentDataSource.class);
	}

	public Collection<OdiPhysicalAgentDataSource> findByDataServer(final String pDataServerName) {
		// Joins to the related data server and compares its name.
		return doFindAll(new ExpressionBuilder().get("dataServer").get("name").equal(pDataServerName));
	}

	public Collection<OdiPhysicalAgentDataSource> findByPhysicalAgent(final Number pAgentId) {
		// Matches the agent by numeric physicalAgentId, while the overload below matches by agent
		// name.
		return doFindAll(new ExpressionBuilder().get("physicalAgent").get("physicalAgentId").equal(pAgentId));
	}

	public Collection<OdiPhysicalAgentDataSource> findByPhysicalAgent(final String pAgentName) {
		return doFindAll(new ExpressionBuilder().get("physicalAgent").get("name").equal(pAgentName));
	}

	/**
	 * Loads every data source of the agent, then returns the first whose data server name equals
	 * pDataServerName. The result is null when the name is null or nothing matches.
	 */
	public OdiPhysicalAgentDataSource findByPhysicalAgent(final String pAgentName, final String pDataServerName) {
		final Collection<OdiPhysicalAgentDataSource> dataSources = findByPhysicalAgent(pAgentName);
		if (pDataServerName != null) {
			for (final OdiPhysicalAgentDataSource dataSource : dataSources) {
				if (pDataServerName.equals(dataSource.getDataServer().getName()))
					return dataSource;
			}
		}
		return null;
	}
}
