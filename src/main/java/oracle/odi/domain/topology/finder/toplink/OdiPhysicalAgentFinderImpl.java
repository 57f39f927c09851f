package oracle.odi.domain.topology.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

public class OdiPhysicalAgentFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiPhysicalAgent>
		implements IOdiPhysicalAgentFinder {
	
	/**
	 * Value compared with the ENGINE_TYPE column when findAll(true) excludes subclass rows.
	 */
	private static final String NATIVE_ODI_ENGINE_TYPE = "ODI.OA";

	public OdiPhysicalAgentFinderImpl() {
		super(OdiPhysicalAgent.class);
	}

	public OdiPhysicalAgent findByName( final String agentName) {
		return doFind(new ExpressionBuilder().get("name").equal(agentName));
	}

    public <T extends OdiPhysicalAgent> Collection<T> findBySubClassName(final Class<T> klass)
    {
        // Reading with the subclass as the query class returns only that subclass's rows; the cast
        // to Collection<T> is unchecked.
        final ReadAllQuery theQuery = new ReadAllQuery(klass);
        return (Collection<T>) doFindAll(theQuery);
    }

    @SuppressWarnings("unchecked")
    public Collection<OdiPhysicalAgent> findAll(final boolean excludeSubClassData)
    {
            // True filters to ENGINE_TYPE equal to NATIVE_ODI_ENGINE_TYPE; false returns the
            // inherited findAll with no filter.
            if (excludeSubClassData)
            return findByEngineTypeCode(NATIVE_ODI_ENGINE_TYPE);
        else return findAll();
    }

    private Collection<OdiPhysicalAgent> findByEngineTypeCode(final String engineTypeCode)
    {
        // getField compares the ENGINE_TYPE database column directly rather than a mapped
        // attribute.
        final ReadAllQuery theQuery = new ReadAllQuery(OdiPhysicalAgent.class,
            new ExpressionBuilder().getField("ENGINE_TYPE").equal(engineTypeCode));
        return (Collection<OdiPhysicalAgent>) doFindAll(theQuery);
    }
}
