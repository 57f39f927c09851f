/*
 * Finds procedures and knowledge modules of one entity class, fixed by the constructor, through
 * EclipseLink expression queries. Searches by name, project or technology pair either build an ad
 * hoc Expression and pass it to doFindAll, or fetch a parameterized ReadAllQuery by name through
 * findOrCreateQuery, which builds it in createQuery on first use and registers it. An entity with
 * no project is treated as global, and a null source or target technology column matches any
 * requested technology. The static cacheNamedQueries and unCacheNamedQueries switch result caching
 * of the four named queries on or off for a given session and class, creating them if absent.
 */
package oracle.odi.domain.project.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadQuery;
import org.eclipse.persistence.sessions.Session;

public abstract class AbstractOdiProcedureFinderImpl<ProcType extends OdiProcedure>
  extends AbstractTopLinkOdiEntityManagerFinder<ProcType>
{
  private static final String I_PROJECT_FIELD_NAME = "I_PROJECT";
  private static final String FINDALLGLOBALS = "findAllGlobals";
  private static final String FINDGLOBALBYNAME = "findGlobalByName";
  private static final String FINDBYDEFAULTTECHNOLOGIESPAIR3 = "findByDefaultTechnologiesPair3";
  private static final String FINDBYDEFAULTTECHNOLOGIESPAIR4 = "findByDefaultTechnologiesPair4";

  /**
   * pSupportClass is the entity class the searches read; the named queries receive it again
   * through getSupportClass when createQuery builds them.
   */
  protected AbstractOdiProcedureFinderImpl(Class<ProcType> pSupportClass)
  {
    super(pSupportClass);
  }

  /**
   * Rejects a null or blank name through Assert.hasText, then matches the name alone, so entities
   * of any project and global ones are all returned.
   */
  public Collection<ProcType> findByName(String pName)
  {
    Assert.hasText(pName, "pName");
    Expression expression = new ExpressionBuilder().get("name").equal(pName);
    return doFindAll(expression);
  }

  public Collection<ProcType> findByName(String pName, String pProjectCode)
  {
    Assert.hasText(pProjectCode, "pProjectCode");
    Assert.hasText(pName, "pName");
    // Follows the project relation to its code, so an entity matches only when it belongs to the
    // project with that code and carries that name; global entities, having no project, are not
    // matched.
    Expression expression = new ExpressionBuilder().get("project").get("code").equal(pProjectCode).and(new ExpressionBuilder().get("name").equal(pName));

    return doFindAll(expression);
  }

  public Collection<ProcType> findGlobalByName(String pName)
  {
    Assert.hasText(pName, "pName");
    // Goes through a named query rather than an ad hoc expression, so cacheNamedQueries can turn
    // result caching on for it; pName binds to its single name argument.
    DatabaseQuery query = findOrCreateQuery("findGlobalByName");

    return (Collection)executeQuery(query, pName);
  }

  public Collection<ProcType> findAllGlobals() {
    // Returns every entity of the support class whose project relation is null.
    DatabaseQuery query = findOrCreateQuery("findAllGlobals");
    return (Collection)executeQuery(query);
  }

  public Collection<ProcType> findByProject(String pProjectCode) {
    Assert.hasText(pProjectCode, "pProjectCode");
    // Matches through the project's code, so global entities without a project are excluded.
    Expression expression = new ExpressionBuilder().get("project").get("code").equal(pProjectCode);
    return doFindAll(expression);
  }

  public Collection<ProcType> findByDefaultTechnologiesPair(String pProjectCode, String pSourceTechnologyCode, String pTargetTechnologyCode)
  {
    // Resolves the project from its code through the project finder obtained from the entity
    // manager and passes it on as the project parameter of the named query.
    OdiProject project = ((IOdiProjectFinder)getTopLinkOdiEntityManager().getFinder(OdiProject.class)).findByCode(pProjectCode);

    return findByDefaultTechnologiesPair(project, pSourceTechnologyCode, pTargetTechnologyCode);
  }

  public Collection<ProcType> findByDefaultTechnologiesPair(OdiProject pProject, String pSourceTechnologyCode, String pTargetTechnologyCode)
  {
    // The named query keeps entities of this project or global ones whose source and target
    // technology columns are each null or equal to the given code; values bind in the order
    // project, sourceTechnology, targetTechnology registered in createQuery.
    DatabaseQuery query = findOrCreateQuery("findByDefaultTechnologiesPair3");

    return (Collection)executeQuery(query, pProject, pSourceTechnologyCode, pTargetTechnologyCode);
  }

  public Collection<ProcType> findByDefaultTechnologiesPair(String pProjectCode, String pSourceTechnologyCode, String pTargetTechnologyCode, Boolean pMultiConnections)
  {
    // A null flag means no multi-connection filter, so the call falls back to the
    // three-technology-argument version.
    if (pMultiConnections == null) {
      return findByDefaultTechnologiesPair(pProjectCode, pSourceTechnologyCode, pTargetTechnologyCode);
    }

    OdiProject project = ((IOdiProjectFinder)getTopLinkOdiEntityManager().getFinder(OdiProject.class)).findByCode(pProjectCode);

    DatabaseQuery query = findOrCreateQuery("findByDefaultTechnologiesPair4");

    // pMultiConnections is non-null here because of the check above; it is unboxed and re-boxed as
    // the fourth bound argument.
    return (Collection)executeQuery(query, project, pSourceTechnologyCode, pTargetTechnologyCode, Boolean.valueOf(pMultiConnections.booleanValue()));
  }

  public Collection<ProcType> findByDefaultTechnologiesPair(String pProjectCode, String pSourceTechnologyCode, String pTargetTechnologyCode, Boolean pMultiConnections, String pIntegrationType)
  {
    // Unlike the project-only variants this entry point asserts the project code, then searches
    // that project together with globals (QueryType.ALL).
    Assert.hasText(pProjectCode, "pProjectCode");
    return buildExpressionForKMTechnologiesPair(pProjectCode, pSourceTechnologyCode, pTargetTechnologyCode, pMultiConnections, pIntegrationType, QueryType.ALL);
  }

  /**
   * Builds and runs an ad hoc expression: first a project filter chosen by pQueryType, then the
   * source and target technology filters, then the optional multi-connection and integration-type
   * filters, all joined with AND; a null pMultiConnections or pIntegrationType leaves that filter
   * out.
   */
  private Collection<ProcType> buildExpressionForKMTechnologiesPair(String pProjectCode, String pSourceTechnologyCode, String pTargetTechnologyCode, Boolean pMultiConnections, String pIntegrationType, QueryType pQueryType)
  {
    ExpressionBuilder exBuTemp = new ExpressionBuilder();
    Expression expression = null;

    OdiProject projectToSearchKmIn = null;
    // GLOBAL_ONLY skips the project lookup, which is why its caller can pass a null project code.
    if (!QueryType.GLOBAL_ONLY.equals(pQueryType)) {
      IOdiProjectFinder pFinder = (IOdiProjectFinder)getTopLinkOdiEntityManager().getFinder(OdiProject.class);
      projectToSearchKmIn = pFinder.findByCode(pProjectCode);
    }

    // Global entities are those whose raw I_PROJECT column is null.
    Expression forGlobal = exBuTemp.getField("I_PROJECT").isNull();
    // When no project was found by that code, the search narrows to globals, so PROJECT_ONLY with
    // an unknown code returns global entities rather than an empty result.
    if (projectToSearchKmIn != null) {
      if (!QueryType.GLOBAL_ONLY.equals(pQueryType)) {
        // Compares the raw I_PROJECT column with the project's internal id. With internal id 42,
        // ALL gives I_PROJECT = 42 OR I_PROJECT IS NULL, while PROJECT_ONLY gives I_PROJECT = 42
        // AND NOT (I_PROJECT IS NULL).
        Expression forProject = exBuTemp.getField("I_PROJECT").equal(projectToSearchKmIn.getInternalId());
        if (QueryType.ALL.equals(pQueryType))
          expression = forProject.or(forGlobal);
        else
          expression = forProject.and(forGlobal.not());
      }
      else {
        expression = forGlobal;
      }
    }
    else {
      expression = forGlobal;
    }

    // The source technology sits in KM_SRC_TECHNO and the target in KM_TECHNO; each adds a
    // column-is-null-or-equal condition.
    Expression sourceTechnologyExpression = getExpressionForTechno(pSourceTechnologyCode, "KM_SRC_TECHNO");
    expression = expression.and(sourceTechnologyExpression);
    Expression targetTechnologyExpression = getExpressionForTechno(pTargetTechnologyCode, "KM_TECHNO");
    expression = expression.and(targetTechnologyExpression);

    if (pMultiConnections != null) {
      // Filters on the mapped multiConnectionSupported attribute with the unboxed flag, not on a
      // raw column.
      expression = expression.and(new ExpressionBuilder().get("multiConnectionSupported").equal(pMultiConnections.booleanValue()));
    }

    if (pIntegrationType != null) {
      expression = expression.and(new ExpressionBuilder().get("mIntegrationType").equal(pIntegrationType));
    }

    return doFindAll(expression);
  }

  public Collection<ProcType> findByDefaultTechnologiesPairProjectOnly(String pProjectCode, String pSourceTechnologyCode, String pTargetTechnologyCode, Boolean pMultiConnections)
  {
    // Delegates with a null integration type, so no integration-type filter is applied.
    return findByDefaultTechnologiesPairProjectOnly(pProjectCode, pSourceTechnologyCode, pTargetTechnologyCode, pMultiConnections, null);
  }

  public Collection<ProcType> findByDefaultTechnologiesPairProjectOnly(String pProjectCode, String pSourceTechnologyCode, String pTargetTechnologyCode, Boolean pMultiConnections, String pIntegrationType)
  {
    // No assertion is made on the project code here; an unknown code makes the search fall back to
    // globals as shown in buildExpressionForKMTechnologiesPair.
    return buildExpressionForKMTechnologiesPair(pProjectCode, pSourceTechnologyCode, pTargetTechnologyCode, pMultiConnections, pIntegrationType, QueryType.PROJECT_ONLY);
  }

  public Collection<ProcType> findByDefaultTechnologiesPairGlobalOnly(String pSourceTechnologyCode, String pTargetTechnologyCode, Boolean pMultiConnections)
  {
    // Delegates with a null integration type, so only the technology and optional multi-connection
    // filters apply besides the global one.
    return findByDefaultTechnologiesPairGlobalOnly(pSourceTechnologyCode, pTargetTechnologyCode, pMultiConnections, null);
  }

  public Collection<ProcType> findByDefaultTechnologiesPairGlobalOnly(String pSourceTechnologyCode, String pTargetTechnologyCode, Boolean pMultiConnections, String pIntegrationType)
  {
    // The project code is null because GLOBAL_ONLY never looks a project up.
    return buildExpressionForKMTechnologiesPair(null, pSourceTechnologyCode, pTargetTechnologyCode, pMultiConnections, pIntegrationType, QueryType.GLOBAL_ONLY);
  }

  /**
   * Yields (column IS NULL OR column = code) on the raw column named by pTechnologyFieldName, so
   * an entity with no technology recorded matches every requested code; for code X, rows holding
   * null or X match and a row holding Y does not.
   */
  protected Expression getExpressionForTechno(String pTechnologyCode, String pTechnologyFieldName)
  {
    ExpressionBuilder builder = new ExpressionBuilder();

    Expression expression1 = builder.getField(pTechnologyFieldName).isNull();

    Expression expression2 = builder.getField(pTechnologyFieldName).equal(pTechnologyCode);

    Expression finalExpression = expression1.or(expression2);
    return finalExpression;
  }

  /**
   * Builds the query with createQuery and registers it through addQuery only when findQuery yields
   * null, so a later findQuery with that name can return the registered query instead of a new
   * one.
   */
  private DatabaseQuery findOrCreateQuery(String queryName) {
    DatabaseQuery query = findQuery(queryName);
    if (query == null)
    {
      query = createQuery(queryName, (Class)getSupportClass());
      addQuery(queryName, query);
    }
    return query;
  }

  /**
   * Session-scoped twin of the instance method, used by the static cache toggles that have no
   * finder instance; it looks up and registers the query against the given session and class.
   */
  private static DatabaseQuery findOrCreateQuery(String queryName, Session session, Class<? extends OdiKM> supportClass)
  {
    DatabaseQuery query = findQuery(queryName, session, supportClass);
    if (query == null)
    {
      query = createQuery(queryName, supportClass);
      addQuery(queryName, query, session, supportClass);
    }
    return query;
  }

  /**
   * Turns on result caching for the four named queries of supportClass in that session, creating
   * any not yet registered; the ad hoc expression searches are not among them.
   */
  public static void cacheNamedQueries(Session session, Class<? extends OdiKM> supportClass)
  {
    ((ReadQuery)findOrCreateQuery("findAllGlobals", session, supportClass)).cacheQueryResults();
    ((ReadQuery)findOrCreateQuery("findGlobalByName", session, supportClass)).cacheQueryResults();
    ((ReadQuery)findOrCreateQuery("findByDefaultTechnologiesPair3", session, supportClass)).cacheQueryResults();
    ((ReadQuery)findOrCreateQuery("findByDefaultTechnologiesPair4", session, supportClass)).cacheQueryResults();
  }

  /**
   * Reverses cacheNamedQueries by switching result caching off for the same four queries, creating
   * any that are missing.
   */
  public static void unCacheNamedQueries(Session session, Class<? extends OdiKM> supportClass)
  {
    ((ReadQuery)findOrCreateQuery("findAllGlobals", session, supportClass)).doNotCacheQueryResults();
    ((ReadQuery)findOrCreateQuery("findGlobalByName", session, supportClass)).doNotCacheQueryResults();
    ((ReadQuery)findOrCreateQuery("findByDefaultTechnologiesPair3", session, supportClass)).doNotCacheQueryResults();
    ((ReadQuery)findOrCreateQuery("findByDefaultTechnologiesPair4", session, supportClass)).doNotCacheQueryResults();
  }

  /**
   * Builds the ReadAllQuery for one of the four names; any other name yields null, though every
   * caller here passes one of the four. Arguments are registered with addArgument in the order the
   * callers later supply their values.
   */
  private static DatabaseQuery createQuery(String queryName, Class<? extends OdiKM> entityClass)
  {
    ReadAllQuery query = null;
    if (queryName.equals("findAllGlobals"))
    {
      query = new ReadAllQuery(entityClass);
      ExpressionBuilder builder = new ExpressionBuilder();
      // Global means the project relation is null.
      Expression expression = builder.get("project").isNull();

      query.setSelectionCriteria(expression);
    }
    else if (queryName.equals("findGlobalByName"))
    {
      query = new ReadAllQuery(entityClass);
      ExpressionBuilder builder = new ExpressionBuilder();
      // Name equality and the absence of a project are joined with AND, so project-owned entities
      // with the same name are left out.
      Expression expression = builder.get("name").equal(builder.getParameter("name")).and(builder.get("project").isNull());

      query.setSelectionCriteria(expression);
      query.addArgument("name");
    }
    else if (queryName.equals("findByDefaultTechnologiesPair3"))
    {
      query = new ReadAllQuery(entityClass);
      ExpressionBuilder builder = new ExpressionBuilder();

      // Precedence follows call nesting: (project = :project OR project IS NULL) AND (source
      // column null or = :sourceTechnology) AND (target column null or = :targetTechnology).
      Expression expression = builder.get("project").equal(builder.getParameter("project")).or(builder.get("project").isNull());
      expression = expression.and(builder.getField("KM_SRC_TECHNO").isNull().or(builder.getField("KM_SRC_TECHNO").equal(builder.getParameter("sourceTechnology"))));
      expression = expression.and(builder.getField("KM_TECHNO").isNull().or(builder.getField("KM_TECHNO").equal(builder.getParameter("targetTechnology"))));

      query.setSelectionCriteria(expression);
      query.addArgument("project");
      query.addArgument("sourceTechnology");
      query.addArgument("targetTechnology");
    }
    else if (queryName.equals("findByDefaultTechnologiesPair4"))
    {
      query = new ReadAllQuery(entityClass);
      ExpressionBuilder builder = new ExpressionBuilder();

      Expression expression = builder.get("project").equal(builder.getParameter("project")).or(builder.get("project").isNull());
      expression = expression.and(builder.getField("KM_SRC_TECHNO").isNull().or(builder.getField("KM_SRC_TECHNO").equal(builder.getParameter("sourceTechnology"))));
      expression = expression.and(builder.getField("KM_TECHNO").isNull().or(builder.getField("KM_TECHNO").equal(builder.getParameter("targetTechnology"))));
      // Same criteria as the three-argument query plus an exact multiConnectionSupported match,
      // bound as the fourth argument.
      expression = expression.and(builder.get("multiConnectionSupported").equal(builder.getParameter("multiConnectionSupported")));

      query.setSelectionCriteria(expression);
      query.addArgument("project");
      query.addArgument("sourceTechnology");
      query.addArgument("targetTechnology");
      query.addArgument("multiConnectionSupported");
    }
    return query;
  }

  /**
   * Selects the project filter in buildExpressionForKMTechnologiesPair: PROJECT_ONLY for the
   * project's own entities, GLOBAL_ONLY for entities without a project, ALL for both.
   */
  private static enum QueryType
  {
    PROJECT_ONLY, GLOBAL_ONLY, ALL;
  }
}
