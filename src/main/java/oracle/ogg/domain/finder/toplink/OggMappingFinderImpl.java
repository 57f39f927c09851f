/*
 * Finds a mapping by name among those with neither a parent folder nor a parent solution, using an
 * EclipsePersistence ReadObjectQuery. The query is built on the first call and stored in the
 * finder's query registry under the key findGlobalByName. Later calls reuse it, binding the name
 * as its single argument.
 */
package oracle.ogg.domain.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.util.Assert;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.finder.IOggMappingFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * OggMapping Entity Manager JPA/TopLink Finder
 */
public class OggMappingFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OggMapping>
                                  implements IOggMappingFinder
{
	public OggMappingFinderImpl()
	{
		super(OggMapping.class);
	}

	@Override
	public OggMapping findGlobalByName( String pName )
	{
		Assert.hasText(pName, "pName");
		DatabaseQuery query = findQuery(FINDGLOBALBYNAME);
		if( query == null )
		{
			query = new ReadObjectQuery(OggMapping.class);
			ExpressionBuilder builder = new ExpressionBuilder();
			// Both parent checks limit the match to top-level mappings, so a same-named mapping
			// inside a folder or solution is not returned.
			Expression expression = builder.get("name")
					.equal(builder.getParameter("name"))
					.and(builder.get("parentFolder").isNull())
			        .and(builder.get("parentSolution").isNull());
			query.setSelectionCriteria(expression);
			query.addArgument("name");
			addQuery(FINDGLOBALBYNAME, query);
		}
		return (OggMapping)executeQuery(query, pName);
	}

	private static final String FINDGLOBALBYNAME = "findGlobalByName"; //$NON-NLS-1$


}
