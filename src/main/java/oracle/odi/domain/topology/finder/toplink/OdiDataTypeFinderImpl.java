/*
 * Finds an OdiDataType by technology internal name and data type code through a parameterized
 * ReadObjectQuery. The query is built on the first call and registered under FINDBYTECHNOLOGY, and
 * later calls reuse it with new argument values.
 */
package oracle.odi.domain.topology.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.finder.IOdiDataTypeFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.queries.ReadQuery;

public class OdiDataTypeFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiDataType> implements IOdiDataTypeFinder
{
    /***
     * The name under which the find-by-technology read query is registered
     */ 
    private final String FINDBYTECHNOLOGY = "FINDBYTECHNOLOGY";//$NON-NLS-1$

    /**
     * Creates a finder for data types
     */
	public OdiDataTypeFinderImpl()
	{
		super(OdiDataType.class);
	}

    public OdiDataType findByTechnology(final String pTechnologyName, final String pDataTypeCode)
    {
        // A non-null result means an earlier call already built and registered the query, so the
        // building step is skipped.
        ReadQuery query = (ReadQuery) findQuery(FINDBYTECHNOLOGY);
        if(query == null)
        {
            final ExpressionBuilder builder = new ExpressionBuilder();
            // The criteria use named parameters instead of literal values, so one registered query
            // serves every pair of arguments.
            final Expression expression= builder.get("technology").get("internalName").equal(builder.getParameter("technologyName"))
            .and(builder.get("code").equal(builder.getParameter("dataTypeCode")));
            query = new ReadObjectQuery(OdiDataType.class);
            query.setSelectionCriteria(expression);
            // The arguments are declared in the order technologyName then dataTypeCode, and
            // executeQuery below must pass its values in that same order.
            query.addArgument("technologyName");
            query.addArgument("dataTypeCode");
            // Asks EclipseLink to keep this query's results cached between executions.
            query.cacheQueryResults();
            addQuery(FINDBYTECHNOLOGY,query);
        }
        return (OdiDataType) executeQuery(query, pTechnologyName,pDataTypeCode);
    }

}
