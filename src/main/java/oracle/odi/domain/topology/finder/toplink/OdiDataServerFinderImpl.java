/*
 * Finds OdiDataServer entities by name or by subclass, and lists them with or without subclass
 * rows. It also resolves the data server a session's steps point at. That lookup goes through the
 * OdiContextualSchemaMapping finder held by the same entity manager, then follows the found
 * mapping to its physical schema and data server.
 */
package oracle.odi.domain.topology.finder.toplink;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

public class OdiDataServerFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiDataServer>
      implements   IOdiDataServerFinder
{
    /**
     * Value compared with the raw CONNECT_TYPE column when findAll(true) filters out subclass
     * data.
     */
    private static final String NATIVE_ODI_CONNECT_TYPE = "D";

	public OdiDataServerFinderImpl()
	{
		super(OdiDataServer.class);
	}

	public OdiDataServer findByName(final String dataServerName) {
		return doFind(new ExpressionBuilder().get("name").equal(dataServerName));
	}

    /**
     * A ReadAllQuery on the given class returns rows of that subclass; the cast to Collection<T>
     * is unchecked.
     */
    public <T extends OdiDataServer> Collection<T> findBySubClassName(final Class<T> klass)
    {
        final ReadAllQuery theQuery = new ReadAllQuery(klass);
        return (Collection<T>) doFindAll(theQuery);
    }

    @SuppressWarnings("unchecked")
    public Collection<OdiDataServer> findAll(final boolean excludeSubClassData)
    {
            // True keeps only rows whose CONNECT_TYPE equals NATIVE_ODI_CONNECT_TYPE; false falls
            // back to the inherited findAll with no filter.
            if (excludeSubClassData)
            return findByConnectTypeCode(NATIVE_ODI_CONNECT_TYPE);
        else return findAll();
    }

    private Collection<OdiDataServer> findByConnectTypeCode(final String pConnectTypeCode)
    {
        // getField compares the database column CONNECT_TYPE directly rather than a mapped
        // attribute.
        final ReadAllQuery theQuery = new ReadAllQuery(OdiDataServer.class,
            new ExpressionBuilder().getField("CONNECT_TYPE").equal(pConnectTypeCode));
        return (Collection<OdiDataServer>) doFindAll(theQuery);
    }
    
    /**
     * Walks the blueprint steps in order and returns the data server of the first step whose
     * jagent logical schema has a mapping in the session's context. For steps A (no schema), B
     * (schema with no mapping) and C (mapped schema), it returns C's data server. It returns null
     * when there are no steps or no step resolves.
     */
    public OdiDataServer getJAgentDataServerForSession(final OdiSession session) 
    {
        Assert.notNull(session);
        final List<IExecutableStep> steps = session.getSessionBlueprint().getSteps();

        if((steps == null) || (steps.isEmpty()))
            return null;
        else
        {
            // The mapping finder is fetched from the same entity manager and cast to its interface
            // so findByLogicalSchema with a context code is available.
            final IOdiContextualSchemaMappingFinder finder = (IOdiContextualSchemaMappingFinder) getTopLinkOdiEntityManager().getFinder(OdiContextualSchemaMapping.class);
            OdiContextualSchemaMapping csm = null;
            for(final IExecutableStep step : steps)
            {
                final String jAgentlogicalSchemaName = step.getJagentLogicalSchemaName();
                if(jAgentlogicalSchemaName != null)
                {
                    // Uses the session's context code, so the same logical schema can resolve to
                    // different data servers in different contexts.
                    csm = finder.findByLogicalSchema(jAgentlogicalSchemaName, session.getContextCode());
                    if(csm != null)
                        return csm.getPhysicalSchema().getDataServer();
                }
            }//end-for
            //did not find csm for jagent logical schema
            return null;
        }//end-if-else
    }

}
