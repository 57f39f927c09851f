/*
 * Walks an expression tree through each node's accept method and appends every StringNode and
 * ColumnNode it reaches to two lists, in visit order. Free-form nodes, function parameters and
 * expression lists are descended into, while function nodes themselves and object references are
 * not recorded. The lists grow across visits on the same instance.
 */
package oracle.odi.domain.mapping.expression.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;

/**
 * Collects the string and column nodes of a tree.
 */
public class ExpressionStringVisitor implements ExpressionVisitor
{
    List<StringNode> stringNodes = new ArrayList<StringNode>(); 
    List<ColumnNode> columnNodes = new ArrayList<ColumnNode>();
    /**
     * Returns the collecting list itself, not a copy, so later visits and caller edits both show
     * through it.
     */
    public List<StringNode> getStringNodes()
    {
        return stringNodes;
    }

    public List<ColumnNode> getColumnNodes()
    {
        return columnNodes;
    }

    public void visit(ExpressionNode expression)
    {
        // A null node is skipped, so null entries in node lists do not fail the walk.
        if (expression != null)
        {
            expression.accept(this);
        }
    }

    @Override
    public void visit(FreeFormExpression ffe)
    {
        for (ExpressionNode node: ffe.getNodes())
        {
            visit(node);
        }
    }

    @Override
    public void visit(FunctionNode functionNode)
    {
        // A function with no parameter list adds nothing.
        if (functionNode.getParameters() != null)
        {
            for (ExpressionNode expr: functionNode.getParameters().getExpressions())
            {
                expr.accept(this);
            }
        }
    }

    @Override
    public void visit(ColumnNode columnNode)
    {
        columnNodes.add(columnNode);
    }

    @Override
    public void visit(StringNode stringNode)
    {
        stringNodes.add(stringNode);
    }

    @Override
    public void visit(ObjectRefNode objectRefNode)
    {
        /* Object reference nodes are not collected. */
    }
    
    @Override
    public void visit(ExpressionListNode expressionListNode)
    {
        for (ExpressionNode expr: expressionListNode.getExpressions())
        {
            expr.accept(this);
        }
    }
}
