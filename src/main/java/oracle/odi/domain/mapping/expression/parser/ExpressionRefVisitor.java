package oracle.odi.domain.mapping.expression.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNodeBase;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;

/**
 * A utility class used for walking a tree and returning lists of column, object reference,
 * function, and string nodes.
 *
 */
public class ExpressionRefVisitor implements ExpressionVisitor
{
    /**
     * The lists are filled by visiting and are never cleared, so one instance visited twice keeps
     * the nodes from both runs.
     */
    ArrayList<ColumnNode> mColumnList = new ArrayList<ColumnNode>();
    ArrayList<ObjectRefNode> mObjectRefList = new ArrayList<ObjectRefNode>();
    ArrayList<FunctionNode> mFunctionList = new ArrayList<FunctionNode>();
    ArrayList<StringNode> mStringList = new ArrayList<StringNode>();

    /**
     * Returns a List of the ColumnNode and FunctionNode objects found in the tree,
     * both as ColumnNodeBase.
     *
     */
    public List<ColumnNodeBase> getColumnBaseList()
    {
        // A fresh list holds columns first, then functions, each in visiting order.
        List<ColumnNodeBase> result = new ArrayList<ColumnNodeBase>();
        result.addAll(mColumnList);
        result.addAll(mFunctionList);

        return result;
    }

    /**
     * Returns a copy of the List of ColumnNode objects found in the tree.
     *
     */
    public List<ColumnNode> getColumnList()
    {
        // A shallow copy: changing the returned list does not affect the visitor, but the nodes
        // are shared.
        return (List<ColumnNode>)mColumnList.clone();
    }

    /**
     * Returns a copy of the List of ObjectRefNode objects found in the tree.
     *
     */
    public List<ObjectRefNode> getObjectRefList()
    {
        return (List<ObjectRefNode>)mObjectRefList.clone();
    }

    /**
     * Returns a List of FunctionNode objects for the tree.
     *
     */
    public List<FunctionNode> getFunctionList()
    {
        return (List<FunctionNode>)mFunctionList.clone();
    }

    /**
     * Returns a List of StringNode objects for the tree.
     *
     */
    public List<StringNode> getStringList()
    {
        return (List<StringNode>)mStringList.clone();
    }

    /**
     * A null node is ignored, so free-form expressions may hold null entries.
     */
    public void visit(ExpressionNode expression)
    {
        if (expression != null)
        {
            expression.accept(this);
        }
        else
        {
            int i = 0;
        }
    }

    @Override
    public void visit(FreeFormExpression freeFormExpression)
    {
        List<ExpressionNode> nodeList = freeFormExpression.getNodes();
        for (ExpressionNode node : nodeList)
        {
            visit(node);
        }
    }

    @Override
    public void visit(FunctionNode function)
    {
        // The function is recorded before its parameters, so an outer call appears before the
        // calls nested in its arguments.
        mFunctionList.add(function);
        ExpressionListNode list = function.getParameters();
        // A function with no parameter list adds nothing beyond itself.
        if(list == null)
        {
            return;
        }
        List<ExpressionNode> exprList = list.getExpressions();
        for (ExpressionNode expr : exprList)
        {
            expr.accept(this);
        }
    }

    @Override
    public void visit(ColumnNode odiColumnNode)
    {
        mColumnList.add(odiColumnNode);
    }

    @Override
    public void visit(StringNode odiStringNode)
    {
        mStringList.add(odiStringNode);
    }

    @Override
    public void visit(ObjectRefNode objRef)
    {
        mObjectRefList.add(objRef);
    }
    
    @Override
    public void visit(ExpressionListNode list)
    {
        List<ExpressionNode> exprList = list.getExpressions();
        for (ExpressionNode expr : exprList)
        {
            expr.accept(this);
        }
    }

}
