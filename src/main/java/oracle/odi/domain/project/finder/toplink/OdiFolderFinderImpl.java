/*
 * Looks up project folders by name, project code, release tag or parent folder using parameterized
 * EclipseLink ReadAllQuery objects. Each method first asks findQuery for a query under its own
 * name and, when none comes back, builds it, registers it with addQuery and then runs it through
 * executeQuery with the caller's values. Values bind in the order the arguments were added, so the
 * executeQuery argument order has to match each addArgument sequence.
 */
package oracle.odi.domain.project.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.finder.IOdiFolderFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

public class OdiFolderFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiFolder>
  implements IOdiFolderFinder
{
  private static final String FINDBYNAME = "findByName";
  private static final String FINDBYNAMEPROJCODE = "findByNameProjCode";
  private static final String FINDBYPROJECT = "findByProject";
  private static final String FINDBYRELEASETAGVALUE = "findByReleaseTagValue";
  private static final String FINDBYRELEASETAGVALUEPROJCODERELTAG = "findByReleaseTagValueProjCodeRelTag";
  private static final String FINDCHILDREN = "findChildren";

  public OdiFolderFinderImpl()
  {
    super(OdiFolder.class);
  }

  @Override
  public Collection<OdiFolder> findByName(String pName)
  {
    // Matches the name across every project, with no project condition.
    DatabaseQuery query = findQuery("findByName");
    if (query == null)
    {
      query = new ReadAllQuery(OdiFolder.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression expression = builder.get("name").equal(builder.getParameter("name"));
      query.setSelectionCriteria(expression);
      query.addArgument("name");
      addQuery("findByName", query);
    }
    return (Collection)executeQuery(query, pName);
  }

  @Override
  public Collection<OdiFolder> findByName(String pName, String pProjectCode)
  {
    DatabaseQuery query = findQuery("findByNameProjCode");
    if (query == null)
    {
      query = new ReadAllQuery(OdiFolder.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      // The criteria mention projCode first but the arguments are added as name then projCode,
      // which is the order of the values passed to executeQuery below.
      Expression expression = builder.get("project").get("code").equal(builder.getParameter("projCode")).and(builder.get("name").equal(builder.getParameter("name")));
      query.setSelectionCriteria(expression);
      query.addArgument("name");
      query.addArgument("projCode");
      addQuery("findByNameProjCode", query);
    }
    return (Collection)executeQuery(query, pName, pProjectCode);
  }

  @Override
  public Collection<OdiFolder> findByProject(String pProjectCode)
  {
    DatabaseQuery query = findQuery("findByProject");
    if (query == null)
    {
      query = new ReadAllQuery(OdiFolder.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression expression = builder.get("project").get("code").equal(builder.getParameter("projCode"));
      query.setSelectionCriteria(expression);
      query.addArgument("projCode");
      addQuery("findByProject", query);
    }
    return (Collection)executeQuery(query, pProjectCode);
  }

  @Override
  public Collection<OdiFolder> findByReleaseTagValue(String pReleaseTagValue, String pProjectCode)
  {
    // A null project code selects a separate registered query over all projects; otherwise the
    // project-scoped one is used, kept under its own name because its argument list differs.
    if (pProjectCode == null) {
      DatabaseQuery query = findQuery("findByReleaseTagValue");
      if (query == null)
      {
        query = new ReadAllQuery(OdiFolder.class);
        ExpressionBuilder builder = new ExpressionBuilder();
        // The release tag condition comes from the inherited addNullEqualsExpression on the
        // releaseTag attribute and the relTag parameter.
        Expression expression = addNullEqualsExpression(builder, "releaseTag", "relTag");

        query.setSelectionCriteria(expression);
        query.addArgument("relTag");
        addQuery("findByReleaseTagValue", query);
      }

      return (Collection)executeQuery(query, pReleaseTagValue);
    }

    DatabaseQuery query = findQuery("findByReleaseTagValueProjCodeRelTag");
    if (query == null)
    {
      query = new ReadAllQuery(OdiFolder.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression expression = builder.get("project").get("code").equal(builder.getParameter("projCode")).and(addNullEqualsExpression(builder, "releaseTag", "relTag"));
      query.setSelectionCriteria(expression);
      query.addArgument("projCode");
      query.addArgument("relTag");
      addQuery("findByReleaseTagValueProjCodeRelTag", query);
    }

    // Values follow addArgument order: project code first, then release tag.
    return (Collection)executeQuery(query, pProjectCode, pReleaseTagValue);
  }

  public Collection<OdiFolder> findChildren(Number pFolderId)
  {
    DatabaseQuery query = findQuery("findChildren");
    if (query == null)
    {
      query = new ReadAllQuery(OdiFolder.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      // Children are folders whose parentFolder has the given folderId, reached through the parent
      // relation, so folders with no parent are not matched.
      Expression expression = builder.get("parentFolder").get("folderId").equal(builder.getParameter("folderId"));
      query.setSelectionCriteria(expression);
      query.addArgument("folderId");
      addQuery("findChildren", query);
    }

    return (Collection)executeQuery(query, pFolderId);
  }
}
