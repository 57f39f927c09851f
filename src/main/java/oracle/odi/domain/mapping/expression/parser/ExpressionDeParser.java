/*
 * Rebuilds expression text from a parsed tree by visiting each node and appending its text to a
 * shared buffer, which toString returns. Nodes drive the traversal by calling accept with this
 * visitor, so nested function parameters and lists are written depth-first in source order. The
 * composeRefKey flag, true by default, chooses between writing cross-reference keys as
 * placeholders and writing the resolved names. The buffer is never reset, so one instance collects
 * the text from every visit made on it.
 */
package oracle.odi.domain.mapping.expression.parser;

import java.util.List;

import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;

public class ExpressionDeParser implements ExpressionVisitor {

    StringBuffer mBuffer = new StringBuffer();
    private boolean composeRefKey = true;

    public ExpressionDeParser() {

    }

    public ExpressionDeParser(boolean composeRefKey) {
        this.composeRefKey = composeRefKey;
    }

    public ExpressionDeParser(ExpressionVisitor selectVisitor) {

    }

    /**
     * The deparser is basically a "traverse all of the nodes in the tree". See the node classes for more
     * details on the details of traversal
     */
    @Override
    public void visit(FreeFormExpression expression) {
        List<ExpressionNode> nodes = expression.getNodes();
        for (ExpressionNode node : nodes)
            node.accept(this);
    }

    @Override
    public void visit(FunctionNode function) {

        String xRefKey = function.getXRefKey();
        // A null or whitespace-only key always falls back to the qualified name, and so does any
        // key when composeRefKey is false. For key K1 and two parameters that write as a and b,
        // with composeRefKey true, the output is @{K1}(a,b).
        if (xRefKey == null || xRefKey.trim().length() <= 0) {
            mBuffer.append(function.getQualifiedName());
        } else {
            if(composeRefKey)
                mBuffer.append("@{" + xRefKey + "}");
            else
                mBuffer.append(function.getQualifiedName());
        }
        ExpressionNode whitespaceAfterName = function.getWhitespaceAfterName();
        // Keeps any whitespace the source had between the function name and the opening
        // parenthesis.
        if (whitespaceAfterName != null) {
            mBuffer.append(whitespaceAfterName.getText());
        }

        mBuffer.append("(");

        List<ExpressionNode> exprs = function.getParameters().getExpressions();
        boolean first = true;
        for (ExpressionNode expr : exprs) {
            if (!first)
                mBuffer.append(",");
            expr.accept(this);
            first = false;
        }

        mBuffer.append(")");

    }

    @Override
    public void visit(ColumnNode odiColumnNode) {

        // Only a non-empty key takes the reference path, where the outer-join marker text, if
        // present, follows the column; otherwise the node's own toString is used.
        if (odiColumnNode.getXRefKey().length() > 0) {
            if(this.composeRefKey && odiColumnNode.getXRefKey()!=null && odiColumnNode.getXRefKey().length() > 0 ){
                mBuffer.append("@{" + odiColumnNode.getXRefKey() + "}");
            } else {
                mBuffer.append(odiColumnNode.getFullColumnName());
            }

            if(odiColumnNode.getOuterJoinMarker()!=null)
                mBuffer.append(odiColumnNode.getOuterJoinMarker().getText());
        }
        else {
            mBuffer.append(odiColumnNode.toString());
        }
    }

    @Override
    public void visit(StringNode odiStringNode) {
        mBuffer.append(odiStringNode.toString());
    }

    @Override
    public String toString() {
        return mBuffer.toString();
    }

    @Override
    public void visit(ObjectRefNode objRef) {

        if (objRef.getXRefKey().length() > 0) {
            if(this.composeRefKey){
                // With qualifier T, reference type R and key K, an explicit table-alias qualifier
                // gives T.R{K}, and otherwise the output is R{K}; a column specifier C then adds
                // _C.
                if(objRef.isExplicitQualifier() && objRef.isQualifierIsTableAlias())
                    mBuffer.append(objRef.getQualifier()+"."+objRef.getReferenceType() + "{" + objRef.getXRefKey() + "}");
                else
                    mBuffer.append(objRef.getReferenceType() + "{" + objRef.getXRefKey() + "}");
            } else {
                mBuffer.append(objRef.getReferenceType() + objRef.getQualifiedName());
            }
            if (objRef.getColumnSpecifier() != null)
                mBuffer.append("_" + objRef.getColumnSpecifier());
        } else {
            if (this.composeRefKey) 
                mBuffer.append(objRef.toString());
            else
                mBuffer.append(objRef.getReferenceType()+objRef.getFullReferenceName());
        }
    }

    @Override
    public void visit(ExpressionListNode list) {
        List<ExpressionNode> exprs = list.getExpressions();
        boolean first = true;
        for (ExpressionNode expr : exprs) {
            // Separators go through visit(StringNode) as new StringNode objects, rather than being
            // appended directly as in the function-parameter loop.
            if (first)
                first = false;
            else
                new StringNode(",").accept(this);
            expr.accept(this);
        }
    }

}
