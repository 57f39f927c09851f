package oracle.odi.mapping.generation;

import java.util.List;

/**
 * Interface representing a join or filter condition
 */
@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.IConditionItem")
public interface IConditionItem {
  /**
   * Returns true if this object is a filter subquery
   *
   * @return boolean
   */
  boolean isFilterSubquery();

  /**
   * Cast method into FilterSubQuery
   * @return the FilterSubQuery object referenced by this <code>ConditionItem</code>
   */
  FilterSubQuery getFilterSubquery();

  /**
   * Returns true if this object is an array expression
   *
   * @return boolean
   */
  boolean isArrayExpression();

  /**
   * Cast method into ArrayExpression
   *
   * @return the ArrayExpression object referenced by this <code>Expression</code>
   */
  ArrayExpression getArrayExpression();

  /**
   * Child AST nodes of this condition.
   */
  List<AbstractSyntaxTree> getChildren();

  AbstractSyntaxTree getParentAST();

  /**
   * The no-argument form generates text without a TemplateUtils context.
   */
  String getText() throws GenerationException;

  String getText(TemplateUtils templateUtils) throws GenerationException;
}
