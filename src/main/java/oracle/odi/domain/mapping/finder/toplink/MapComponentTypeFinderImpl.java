/*
 * Loads MapComponentType entities through EclipseLink queries that are built lazily and kept by
 * name in the inherited finder. Each method first asks findQuery for its named query. It builds
 * and registers one with addQuery only when none is found, then executes it, so later calls reuse
 * the same query object.
 */
package oracle.odi.domain.mapping.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.finder.IMapComponentTypeFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * <p>
 * Implementation of IMapComponentTypeFinder using the TopLink API.
 * </p>
 */
public class MapComponentTypeFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<MapComponentType>
    implements IMapComponentTypeFinder
{
    private static final String FINDALL = "findAll";

    private static final String FINDBYNAME = "findByName";

    /**
     * <p>
     * Constructor with the MapComponentType class type argument.
     * </p>
     */
    public MapComponentTypeFinderImpl()
    {
        super(MapComponentType.class);
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<MapComponentType> findAll()
    {
        DatabaseQuery query = findQuery(FINDALL);

        if (query == null)
        {
            // Reads every MapComponentType, fetching rows in batches of 500, and caches the query
            // results so repeated findAll calls can be answered from the cache.
            query = new ReadAllQuery(MapComponentType.class);
            ((ReadAllQuery) query).setFetchSize(500);
            ((ReadAllQuery) query).cacheQueryResults();
            addQuery(FINDALL, query);
        }

        return (Collection<MapComponentType>) executeQuery(query);
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public MapComponentType findByName(String pName)
    {
        DatabaseQuery query = findQuery(FINDBYNAME);

        if (query == null)
        {
            query = new ReadObjectQuery(MapComponentType.class);
            ExpressionBuilder builder = new ExpressionBuilder();
            // The attribute is compared with a named parameter rather than a literal, so one
            // stored query serves every name; pName is bound to it when the query is executed.
            Expression expression = builder.get("mName").equal(builder.getParameter("mName")); //$NON-NLS-1$//$NON-NLS-2$
            query.setSelectionCriteria(expression);

            query.addArgument("mName"); //$NON-NLS-1$
            addQuery(FINDBYNAME, query);
        }

        return (MapComponentType) executeQuery(query, pName);
    }

}
