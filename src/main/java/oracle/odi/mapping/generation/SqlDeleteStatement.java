/*
 * Models a DELETE on a target table driven by a source query, reusing the insert statement's
 * target and query and adding three lists: target columns to match, source expressions to match
 * and extra delete conditions. Callers fill the lists through the add or set methods, and getText
 * passes them with the target and query to the SqlDeleteStatement template. Extension components
 * live in the inherited item map, and the log counter defaults to DELETE unless one is set.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

/**
 * An SqlDeleteStatement models an SQL delete statement on a target table
 * driven by a source query
 * 
 *
 * @see {@link AbstractSyntaxTree}
 * 
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariables( { @AbstractSyntaxTree.SubstitutionVariable(name = "DELETE", type = SqlDeleteStatement.class),
    @AbstractSyntaxTree.SubstitutionVariable(name = "QUERY", type = SqlQuery.class) })
@AbstractSyntaxTree.KMTemplate(name = "SqlDeleteStatement")
public class SqlDeleteStatement extends SqlInsertStatement {

  private List<Expression>      deleteMatchTargetColumnList;

  private List<ArrayExpression> deleteMatchSourceExpressionList;

  private List<ArrayExpression> deleteConditionList;

  /** when set, replaces the default DELETE log counter */
  private LogCounter            logCounter = null;

  public SqlDeleteStatement(Table table, SqlQuery query) {
    super(table, query);
    // Both constructors start with empty lists, so the add methods work without a prior set call.
    init();
  }

  public SqlDeleteStatement() {
    init();
  }

  // The parent copy constructor already cloned the query; the lists here are copied shallowly.
  public SqlDeleteStatement(SqlDeleteStatement otherStatement) {
    super(otherStatement);
    deleteConditionList = otherStatement.deleteConditionList == null ? null : new ArrayList<ArrayExpression>(otherStatement.deleteConditionList);
    deleteMatchTargetColumnList = otherStatement.deleteMatchTargetColumnList == null ? null : new ArrayList<Expression>(otherStatement.deleteMatchTargetColumnList);
    deleteMatchSourceExpressionList = otherStatement.deleteMatchSourceExpressionList == null ? null : new ArrayList<ArrayExpression>(otherStatement.deleteMatchSourceExpressionList);
    // The log counter object is shared with the source statement, not copied.
    logCounter = otherStatement.logCounter;
  }

  @Override
  public AbstractSyntaxTree cloneAST() {
    return new SqlDeleteStatement(this);
  }

  private void init() {
    deleteConditionList = new ArrayList<ArrayExpression>();
    deleteMatchTargetColumnList = new ArrayList<Expression>();
    deleteMatchSourceExpressionList = new ArrayList<ArrayExpression>();
  }

  public void setDeleteConditions(ArrayList<ArrayExpression> conditionList) {
    // Stores the caller's list itself, not a copy; passing null makes a later addDeleteCondition
    // throw a NullPointerException.
    deleteConditionList = conditionList;
  }

  public List<ArrayExpression> getDeleteConditions() {
    return deleteConditionList;
  }

  public void addDeleteCondition(ArrayExpression condition) {
    deleteConditionList.add(condition);
  }

  public void setDeleteMatchTargetColumns(ArrayList<Expression> columnList) {
    // Stores the caller's list itself, so later changes to it show up when the template is
    // rendered.
    deleteMatchTargetColumnList = columnList;
  }

  public List<Expression> getDeleteMatchTargetColumns() {
    return deleteMatchTargetColumnList;
  }

  public void addDeleteMatchTargetColumn(Expression column) {
    deleteMatchTargetColumnList.add(column);
  }

  public void setDeleteMatchSourceExpressions(ArrayList<ArrayExpression> expList) {
    deleteMatchSourceExpressionList = expList;
  }

  public List<ArrayExpression> getDeleteMatchSourceExpressions() {
    return deleteMatchSourceExpressionList;
  }

  public void addDeleteMatchSourceExpressionList(ArrayExpression exp) {
    deleteMatchSourceExpressionList.add(exp);
  }

  // Fills the template from the TARGET, QUERY, DELETEMATCHCOL, DELETEMATCHEXP, DELETECONDITION and
  // DELETE variables; a parse failure is thrown as a GenerationException.
  @Override
  public String getText(TemplateUtils templateUtils) throws GenerationException {
    String template = templateUtils.findTemplateText(this);
    // A LinkedHashMap keeps the variables in the order they are put.
    HashMap templateVar = new LinkedHashMap();
    templateVar.put("TARGET", targetTable);
    templateVar.put("QUERY", selectQuery);
    templateVar.put("DELETEMATCHCOL", deleteMatchTargetColumnList);
    templateVar.put("DELETEMATCHEXP", deleteMatchSourceExpressionList);
    templateVar.put("DELETECONDITION", deleteConditionList);
    templateVar.put("DELETE", this);

    try {
      return TemplateParser.mainCodeParser(templateUtils, templateVar, template);
    } catch (ParseException e) {
      // A GenerationException raised inside the parser is rethrown as is, so callers see the
      // original error instead of a wrapped parse failure.
      Throwable cause = e.getCause();
      if (cause instanceof GenerationException)
        throw (GenerationException)cause;
      throw new GenerationException("Template parser exception: " + e.getMessage(), e);
    }
  }
  
  public void setExtensionComponent(String compName, ArrayList component) {
	    // Stored under compName in the inherited item map, where getExtensionComponent looks it up
	    // and casts the value back to ArrayList.
	    itemMap.put(compName, component);
  }

  @Override
  public ArrayList getExtensionComponent(String compName) {
	return (ArrayList)itemMap.get(compName);
  }
	  
  @Override
  public LogCounter getLogCounter() {
    // A counter set through setLogCounter takes precedence; setting null restores the DELETE
    // default.
    if (null != logCounter) return logCounter;
    return LogCounter.DELETE;
  }

  @Override
  public void setLogCounter(LogCounter logCounter) {
    this.logCounter = logCounter;
  }
  

}
