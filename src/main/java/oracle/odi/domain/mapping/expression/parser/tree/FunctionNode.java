/*
 * Represents a function call in a parsed expression: optional dotted qualifiers, a name, optional
 * whitespace before the parameter list, and either a parameter list or the (*) form. Parameters
 * are held in one ExpressionListNode whose expressions serve as this node's children, so replace
 * and insert calls are forwarded to it. getText rebuilds the call text from those parts, while
 * getOrderedNodeList flattens the call into leaf nodes for sequential processing. Indented dump
 * output relies on the indent string kept statically in FreeFormExpression.
 */
package oracle.odi.domain.mapping.expression.parser.tree;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;

public class FunctionNode extends ColumnNodeBase {
	
    private ExpressionNode mWhitespaceAfterName = null;
    private ExpressionListNode parameters;
    private boolean allColumns = false;

    public FunctionNode() {
        super();
    }

    /**
     * Copies qualifiers and name through the base class and deep-copies the parameter list, but
     * the whitespace node is shared with the source rather than cloned.
     */
    protected FunctionNode(FunctionNode node) {
        super(node);
        mWhitespaceAfterName = node.mWhitespaceAfterName;
        parameters = node.parameters == null ? null : (ExpressionListNode) node.parameters.cloneTree();
        allColumns = node.allColumns;
    }

    public ExpressionNode cloneTree() {
        return new FunctionNode(this);
    }

    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    /**
     * Each qualifier is followed by a dot before the name, so qualifiers PKG and SUB with name F
     * give PKG.SUB.F; a null or empty qualifier list yields just the name.
     */
    public String getFullFunctionName() {
        String functionFullName = "";
        if (getQualifiers() != null && getQualifiers().size() > 0) {
            for (String qual : getQualifiers()) {
                functionFullName += qual + ".";
            }
        }
        functionFullName += getName();
        return functionFullName;
    }

    public void setWhitespaceAfterName(ExpressionNode whitespaceNode) {
        mWhitespaceAfterName = whitespaceNode;
    }

    public ExpressionNode getWhitespaceAfterName() {
        return mWhitespaceAfterName;
    }

    public boolean isAllColumns() {
        return allColumns;
    }

    public void setAllColumns(boolean value) {
        allColumns = value;
    }

    public ExpressionListNode getParameters() {
        // With no parameters a fresh empty list is returned, so changes made to it are not kept by
        // this node.
        if ( parameters == null ) return new ExpressionListNode();

        return parameters;
    }

    public void setParameters(ExpressionListNode list) {
        // Clearing the parameters means getText prints no parentheses at all unless the (*) form
        // is set.
        if (list == null ) {
            parameters = null;
            return;
        }

        // Commas are dropped here; getText puts them back

        // Create a new list to store them so that we don't modify the passed-in list
        parameters = new ExpressionListNode();
        List<ExpressionNode> expressions = new ArrayList<ExpressionNode>();
        for (ExpressionNode exprNode : list.getExpressions()) {
            // Only nodes whose whole text is a single comma are skipped, so for a, ",", b the
            // stored parameters are a and b.
            if (!exprNode.getText().equals(",")) {
                expressions.add(exprNode);
            }
        }
        parameters.setExpressions(expressions);

        // We make this instance the parent of the parameters
        parameters.setParentNode(this);
    }

    public String getText() {
        String params = "";

        // The (*) form wins over any stored parameters; otherwise parameters are joined with
        // commas, so x and y print as (x,y) and an empty list as ().
        if (allColumns) {
            params = "(*)";
        } else if ( parameters != null ) {
            List<ExpressionNode> parameterNodes = parameters.getExpressions();
            params = "(";
            boolean first = true;

            for (ExpressionNode paramNode : parameterNodes) {
                if (first) first = false;
                else {
                    params += ",";
                }
                params += paramNode.getText();
            }

            params += ")";
        }

        String result = "";
        // Escaped calls are wrapped in @{ and }, so qualifier PKG, name F and parameters x and y
        // give @{PKG.F(x,y)}.
        if ( isEscaped() ) result += "@{";

        result += getFullFunctionName() +
                    (mWhitespaceAfterName == null ? "" : mWhitespaceAfterName.getText()) +
                    params + "";

        if ( isEscaped() ) {
            result += "}";
        }

        return result;
    }

    public void dump(StringBuffer resultBuffer) {
        resultBuffer.append(FreeFormExpression.getIndent()+"FunctionNode: " + getFullFunctionName() +
                            ", XRefKey=" + getXRefKey() + "\n");

        if ( parameters != null ) {
            List<ExpressionNode> expressions = parameters.getExpressions();
            int index = 0;
            // The shared indent is raised before the parameter dumps and lowered after, so nested
            // nodes print one tab deeper; parameters are labelled from 0.
            FreeFormExpression.incIndent();
            for (ExpressionNode expr : expressions) {
                resultBuffer.append(FreeFormExpression.getIndent()+"Parameter "+(index++)+":\n");
                expr.dump(resultBuffer);
            }
            FreeFormExpression.decIndent();
        }
    }

    @Override
    public String getNodeType() {
        return "FUNCTION";
    }

    @Override
    public List<ExpressionNode> getChildren() {
        // Returning null marks this node as a leaf for tree walks such as trimWhitespaceNodes,
        // which stop at a null child list.
        if ( parameters == null ) return null;
        return parameters.getExpressions();
    }

    @Override
    public void replaceChildNode(ExpressionNode oldNode, ExpressionNode newNode) throws ExpressionParseException {
        parameters.replaceChildNode(oldNode, newNode);
    }

    @Override
    public void insertChildNodeBefore(ExpressionNode existingChildNode, ExpressionNode newChildNode) throws ExpressionParseException {
        parameters.insertChildNodeBefore(existingChildNode, newChildNode);
    }

    @Override
    public void removeChildNode(ExpressionNode node) throws ExpressionParseException {
       parameters.getExpressions().remove(node);
    }

    @Override
    public String toString () {
        return getText();
    }

    @Override
    public List<ExpressionNode> getOrderedNodeList() {
        // Qualifiers and name become new StringNode objects outside the tree, followed by the
        // parameters' leaves; parentheses, commas and the whitespace after the name are not
        // included.
        List<ExpressionNode> result = new ArrayList<ExpressionNode>();

        for (String qual : getQualifiers()) {
            result.add(new StringNode(qual));
        }
        result.add(new StringNode(getName()));

        if ( parameters != null ) {
            result.addAll(parameters.getOrderedNodeList());
        }

        return result;
    }
}
