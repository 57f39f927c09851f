package oracle.odi.mapping.generation;

import java.util.List;

@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.ITableFunctionParameter")
public interface ITableFunctionParameter {
  /**
   * Returns true if this object is an array expression
   *
   * @return boolean
   */
  boolean isArrayExpression();

  /**
   * Cast method into ArrayExpression
   *
   * @return the ArrayExpression object referenced by this
   * <code>Expression</code>
   */
  ArrayExpression getArrayExpression();

  /**
   * True when this parameter is a subquery; getSqlQuery() is then meaningful.
   */
  boolean isSqlQuery();

  SqlQuery getSqlQuery();

     List<AbstractSyntaxTree> getChildren();

     AbstractSyntaxTree getParentAST();

     String getText() throws GenerationException;

     String getText(TemplateUtils templateUtils) throws GenerationException;
}
