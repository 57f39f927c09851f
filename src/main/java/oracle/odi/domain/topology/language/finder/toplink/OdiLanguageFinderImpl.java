/*
 * Looks up a single OdiLanguage by its name attribute through an EclipseLink read object query.
 * The query is built on the first findByName call, has result caching turned on, and is registered
 * under FINDBYNAME, so later calls fetch it from the finder instead of building it again.
 */
package oracle.odi.domain.topology.language.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.finder.IOdiLanguageFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.queries.ReadQuery;

public class OdiLanguageFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiLanguage> implements IOdiLanguageFinder {

    /**
     * Key under which the built query is registered and later looked up.
     */
    public static final String FINDBYNAME = "findByName";
    
    /**
     * Initializes the finder
     */
    public OdiLanguageFinderImpl() {
        super(OdiLanguage.class);
    }
    
    @Override
    public OdiLanguage findByName(String pName) {
        return (OdiLanguage)executeQuery(findOrCreateFindByNameQuery(), pName);
    }
    
    private DatabaseQuery findOrCreateFindByNameQuery() {
        DatabaseQuery query = findQuery(FINDBYNAME);
        // Null means no query is registered yet, so it is built, its results cached, and then
        // registered.
        if (query == null) {
            query = createFindByNameQuery();
            ((ReadQuery)query).cacheQueryResults();
            addQuery(FINDBYNAME, query);
        }

        return query;
    }   

    private static DatabaseQuery createFindByNameQuery() {
        DatabaseQuery query = new ReadObjectQuery(OdiLanguage.class);
        ExpressionBuilder builder = new ExpressionBuilder();
        // Compares the mapped name attribute with the query parameter called "name".
        Expression expression = builder.get("name").equal(builder.getParameter("name"));
        query.setSelectionCriteria(expression);
        // This single declared argument receives the one value that findByName passes to
        // executeQuery.
        query.addArgument("name");
        return query;
    }

}
