package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiProjectFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * This class is a TopLink OdiEntityManager implementation of the
 * {@link IOdiProjectFinder} interface. This class contains all the
 * implementations of all the interface methods of IOdiProjectFinder
 * 
 * @see IOdiProjectFinder
 * */
public class OdiProjectFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiProject> implements
		IOdiProjectFinder {

	/**
	 * Used to hold the query key for {@link #findByCode(String)}
	 * */
	private static final String FINDBYCODE = "findByCode";

	/**
	 * Constructs a new OdiProjectFinderImpl and specify it's managed class
	 * OdiProject
	 * */
	public OdiProjectFinderImpl() {
		super(OdiProject.class);
	}

	/**
	 * <p>
	 * This implementation of {@link IOdiProjectFinder#findByCode(String)} uses
	 * the TopLink ORM framework
	 * </p>
	 * {@inheritDoc}
	 */
	@Override
	public OdiProject findByCode(String pCode) {
		// The query is built once and registered under FINDBYCODE. Later calls reuse the stored
		// query.
		DatabaseQuery query = findQuery(FINDBYCODE);
		if (query == null) {
			query = new ReadObjectQuery(OdiProject.class);
			ExpressionBuilder builder = new ExpressionBuilder();
			// The query takes the code as a parameter so the cached query serves any code. The
			// parameter name must match the addArgument call below.
			Expression criteria = builder.get("code").equal(builder.getParameter("code"));
			query.setSelectionCriteria(criteria);
			query.addArgument("code");

			addQuery(FINDBYCODE, query);
		}
		// pCode binds to the single "code" argument. A ReadObjectQuery yields one project or null.
		return (OdiProject) executeQuery(query, pCode);
	}
}
