/*
 * Looks up technology records through EclipseLink queries. findByCode turns the EBR code into
 * ORACLE, then runs a named query on internalName. That query is built on first use, registered
 * with the finder and keeps a result cache. findUsedTechnologies selects technologies whose id
 * appears in a subquery over logical schemas or one over data servers. findByExecutionChannels
 * filters on executionChannel. Both list methods order by name and pass their results through
 * wrapListForPermissionChecking.
 */
package oracle.odi.domain.topology.finder.toplink;

import java.util.List;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.queries.ReadQuery;
import org.eclipse.persistence.queries.ReportQuery;

/**
 * TopLink version of the technology finder
 */
public class OdiTechnologyFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiTechnology> implements IOdiTechnologyFinder
{
	// Looking up the EBR code returns the ORACLE technology
	public static final String EBR = "EBR";
	public static final String ORACLE = "ORACLE";
	
	/**
	 * Key under which the findByCode query is registered with the finder, so it is built only once
	 * and then reused.
	 */
	public static final String FINDBYCODE = "findByCode";

    public OdiTechnologyFinderImpl()
	{
		super(OdiTechnology.class);
	}

	/**
	 * Find a technology by code
	 * 
	 * @param pCode
	 * @return the technology
	 */
	public OdiTechnology findByCode(String pCode)
	{
		// Calling equals on the constant keeps a null code from throwing here; null goes on to the
		// query unchanged.
		if (EBR.equals(pCode))
		{
			pCode = ORACLE;
		}

		// The code binds to the query's single internalName argument; as a ReadObjectQuery it
		// yields one matching technology, or null if none matches.
		return (OdiTechnology) executeQuery(findOrCreateFindByCodeQuery(), pCode);
	}
	
	// --------------
	// Named queries
	// --------------
	
	private DatabaseQuery findOrCreateFindByCodeQuery()
	{
		DatabaseQuery query = this.findQuery(FINDBYCODE);
		// Only the first call builds and registers the query; later calls get it back from
		// findQuery.
		if (query == null)
		{
		    query = createFindByCodeQuery();
		    ((ReadQuery)query).cacheQueryResults();						
		    this.addQuery(FINDBYCODE, query);			
		}		
		
		return query;		
	}
	
	private static DatabaseQuery createFindByCodeQuery()
	{
		DatabaseQuery query = new ReadObjectQuery(OdiTechnology.class);
		ExpressionBuilder builder = new ExpressionBuilder();
		// The parameter name must match the argument added below, which binds the value passed to
		// executeQuery.
		Expression expression = builder.get("internalName").equal(builder.getParameter("internalName"));

		query.setSelectionCriteria(expression);
		query.addArgument("internalName");
		
		return query;
	}
	
	// -------------------------------
	// Other finder implementations
	// -------------------------------
	
	public List<OdiTechnology> findUsedTechnologies()
	{
		ExpressionBuilder lsEB = new ExpressionBuilder();
		ReportQuery usedInLSQuery = new ReportQuery(OdiLogicalSchema.class, lsEB);
		usedInLSQuery.addAttribute("technologyId", lsEB.get("technology").get("technologyId"));
		getTopLinkOdiEntityManager().executeQuery(usedInLSQuery);
		
		ExpressionBuilder dsEB = new ExpressionBuilder();
		ReportQuery usedInDSQuery = new ReportQuery(OdiDataServer.class, dsEB);
		usedInDSQuery.addAttribute("technologyId", dsEB.get("technology").get("technologyId"));
		getTopLinkOdiEntityManager().executeQuery(usedInDSQuery);
		
		ExpressionBuilder technoEB = new ExpressionBuilder();
		// A technology used by both logical schemas and data servers still comes back once,
		// because the OR condition is tested on each technology row.
		Expression exp = technoEB.get("technologyId").in(usedInLSQuery).or(technoEB.get("technologyId").in(usedInDSQuery));
		ReadAllQuery query = new ReadAllQuery(OdiTechnology.class, exp);
		query.addAscendingOrdering("name");
		return wrapListForPermissionChecking((List) getTopLinkOdiEntityManager().executeQuery(query));		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.odi.domain.topology.finder.IOdiTechnologyFinder#findByExecutionChannels(oracle.odi.domain.topology.OdiTechnology.ExecutionChannel[])
	 */
	public List<OdiTechnology> findByExecutionChannels(OdiTechnology.ExecutionChannel... pExecutionChannels)
	{
		// Keeps technologies whose execution channel equals any of the given values.
		Expression exp = new ExpressionBuilder().get("executionChannel").in(pExecutionChannels);
		ReadAllQuery query = new ReadAllQuery(OdiTechnology.class, exp);
		query.addAscendingOrdering("name");
		return wrapListForPermissionChecking((List) getTopLinkOdiEntityManager().executeQuery(query));
	}

}
