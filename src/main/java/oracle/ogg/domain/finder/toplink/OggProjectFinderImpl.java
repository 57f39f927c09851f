/*
 * Finds a project by exact name with an EclipsePersistence ReadObjectQuery, which yields a single
 * object. The query is built once on first use, registered under findByName and reused afterwards,
 * with the name passed as its only argument.
 */
package oracle.ogg.domain.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.util.Assert;
import oracle.ogg.domain.OggProject;
import oracle.ogg.domain.finder.IOggProjectFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * OggProject Entity Manager JPA/TopLink Finder
 */
public class OggProjectFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OggProject>
                                  implements IOggProjectFinder
{
	public OggProjectFinderImpl()
	{
		super(OggProject.class);
	}

	@Override
	public OggProject findByName( String pName )
	{
		Assert.hasText(pName, "pName");
		DatabaseQuery query = findQuery(FINDBYNAME);
		if( query == null )
		{
			query = new ReadObjectQuery(OggProject.class);
			ExpressionBuilder builder = new ExpressionBuilder();
			// Unlike the global mapping lookup, no parent condition applies, so any project with
			// this name qualifies.
			Expression expression = builder.get("name")
					.equal(builder.getParameter("name"));
			query.setSelectionCriteria(expression);
			query.addArgument("name");
			addQuery(FINDBYNAME, query);
		}
		return (OggProject)executeQuery(query, pName);
	}

	private static final String FINDBYNAME = "findByName"; //$NON-NLS-1$


}
