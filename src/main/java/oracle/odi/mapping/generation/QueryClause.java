/*
 * Base for the clauses of a generated SQL query, which are nodes of the abstract syntax tree.
 * Subclasses supply their expressions, and the shared getText helpers turn a list of items into
 * text joined by a separator.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapConnectorPoint;

@AbstractSyntaxTree.ASTClass
public abstract class QueryClause
  extends AbstractSyntaxTree
{
  public QueryClause()
  {
  }

  public QueryClause(QueryClause otherClause)
  {
    super(otherClause);
  }

  public String getText(TemplateUtils templateUtils, String templateName)
  {
    return templateUtils.getTemplateText(templateName);
  }

  @Override
  public abstract List<Expression> getExpressions();

  /**
   * Each item is rendered by its kind: a nested clause through its template-based getText, an
   * Expression or Column through its getText, and anything else through toString. For items A, B,
   * C and sep ", " the result is "A, B, C"; an empty list gives "".
   */
  protected String getText(TemplateUtils templateUtils, List list, String sep)
    throws GenerationException
  {
    if (list.size() == 0) {
      return "";
    }
    StringBuffer buffer = new StringBuffer();
    boolean start = true;
    for (int i = 0; i < list.size(); i++)
    {
      Object item = list.get(i);
      if (!start) {
        buffer.append(sep);
      }
      if ((item instanceof QueryClause)) {
        buffer.append(((QueryClause)item).getText(templateUtils));
      } else if ((item instanceof Expression)) {
        buffer.append(((Expression)item).getText());
      } else if ((item instanceof Column)) {
        buffer.append(((Column)item).getText());
      } else {
        buffer.append(item.toString());
      }
      start = false;
    }
    return buffer.toString();
  }

  protected String getText(TemplateUtils templateUtils, ArrayList list)
    throws GenerationException
  {
    return getText(templateUtils, list, ", ");
  }

  @Override
  public void addPathPoint(MapConnectorPoint point) {}

  public SqlQuery getParentQuery()
  {
    return (SqlQuery)getParentOfType(SqlQuery.class);
  }
}
