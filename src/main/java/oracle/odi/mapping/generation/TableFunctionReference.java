/*
 * Represents a table function call in a generated query, made of a function name, its parameter
 * objects and their type names. Its text comes from a template selected for this node, with the
 * variable "TF" bound to the node itself so the template can reach the name and parameters through
 * the getters. Parameters that are SqlQuery instances are searched for the tables they read. This
 * lets callers resolve source tables through a table function the same way as through a plain
 * subquery.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "TF", type = TableFunctionReference.class)
@AbstractSyntaxTree.KMTemplate(name = "TableFunctionReference")
public class TableFunctionReference extends QueryClause
{
  List<String> parameterTypes;

  public List<String> getParameterTypes()
  {
    return parameterTypes;
  }

  public void setParameterTypes(List<String> parameterTypes)
  {
    this.parameterTypes = parameterTypes;
  }

  List<ITableFunctionParameter> parameters;

  public List<ITableFunctionParameter> getParameters()
  {
    return parameters;
  }

  public void setParameters(List<ITableFunctionParameter> parameters)
  {
    this.parameters = parameters;
  }

  String functionName;

  public String getFunctionName()
  {
    return functionName;
  }

  public void setFunctionName(String functionName)
  {
    this.functionName = functionName;
  }

  public TableFunctionReference(String functionName, List parameters,
      List<String> parameterTypes, TemplateUtils templateUtils)
  {
    this.functionName = functionName;
    // The parameters list is stored as given, not copied, so the caller's list and this node see
    // each other's changes.
    this.parameters = parameters;
    this.parameterTypes = parameterTypes;
    setTemplateUtils(templateUtils);
  }

  public TableFunctionReference(TableFunctionReference otherRef)
  {
    super(otherRef);
    // Builds new lists holding the same parameter objects and type names, so a clone can add or
    // remove parameters without touching the original, but both still share each parameter object.
    this.parameterTypes = otherRef.parameterTypes == null ? null
        : new ArrayList<String>(otherRef.parameterTypes);
    this.parameters = otherRef.parameters == null ? null
        : new ArrayList<ITableFunctionParameter>(otherRef.parameters);
    this.functionName = otherRef.functionName;
  }

  /**
   * Return a clone of this AST and all its children.
   * Only the top level AST should have a cloned parent,
   * other levels children should have a link to their parent.
   * 
   * @return
   */
  @Override
  public AbstractSyntaxTree cloneAST()
  {
    return new TableFunctionReference(this);
  }

  @Override
  public Map<String, Object> getTemplateSubstitutionMap()
  {
    HashMap<String, Object> templateVar = new LinkedHashMap<String, Object>();
    templateVar.put("TF", this);
    return templateVar;
  }

  @Override
  public String getText() throws GenerationException
  {
    return this.getText(this.getTemplateUtils());
  }

  @Override
  public String getText(TemplateUtils templateUtils)
  {
    Map<String, Object> templateVar = getTemplateSubstitutionMap();
    String template = this.getSelectedTemplate(templateUtils, templateVar);
    try
    {
      return TemplateParser.mainCodeParser(this.getTemplateUtils(), templateVar,
          template);
    }
    catch (ParseException e)
    {
      // A parse error is reported as an unchecked exception, not as null text.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String getType()
  {
    return this.getClass().getName();
  }

  @Override
  public List<Expression> getExpressions()
  {
    // Returns null rather than an empty list, as getChildren and combineTree below also do, so any
    // caller walking these nodes must check for null.
    return null;
  }

  @Override
  public List<AbstractSyntaxTree> getChildren()
  {
    return null;
  }

  @Override
  public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException
  {
    return null;
  }

  public TableReference getSourceTable(String baseName)
  {
    TableReference result = null;
    // The loop reads parameters directly, so it must be non-null here; only SqlQuery parameters
    // are searched, in list order, and the first query returning a non-null table wins, with null
    // when none does.
    for (Object parameter : parameters)
    {
      if (parameter instanceof SqlQuery)
      {
        SqlQuery query = (SqlQuery)parameter;
        result = query.getSourceTable(baseName);
        if (result != null)
        {
          return result;
        }
      }
    }
    return null;
  }

  /**
   * Get the tables used as source by the query parameters of this table function
   * 
   * @return Collection of Table
   */
  public Collection<Table> getSourceTables()
  {
    // A LinkedHashSet drops repeats and keeps first-seen order, so the same Table object read by
    // two query parameters appears once.
    Collection<Table> resultSet = new LinkedHashSet<Table>();
    for (Object parameter : parameters)
    {
      if (parameter instanceof SqlQuery)
      {
        SqlQuery query = (SqlQuery)parameter;
        resultSet.addAll(query.getSourceTables());
      }
    }
    return resultSet;
  }

  protected List<Table> getTables()
  {
    // Unlike getSourceTables, this list keeps repeats, so the same Table object read by two query
    // parameters appears twice.
    List<Table> result = new ArrayList<Table>();
    for (Object parameter : parameters)
    {
      if (parameter instanceof SqlQuery)
      {
        SqlQuery query = (SqlQuery)parameter;
        result.addAll(query.getSourceTables());
      }
    }
    return result;
  }
}
