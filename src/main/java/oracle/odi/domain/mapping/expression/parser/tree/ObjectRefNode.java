/*
 * Represents a reference to a model object inside expression text, made of a reference-type
 * prefix, an optional qualifier, a reference name and an optional sequence-style column specifier.
 * The name and qualifier are stored through the ColumnNode base, with at most one qualifier kept,
 * and the resolved IModelObject can be attached afterwards. toString and getText rebuild the
 * written form from these parts; the node is a leaf, so its child-editing calls throw
 * ExpressionParseException.
 */
package oracle.odi.domain.mapping.expression.parser.tree;

import java.util.List;

import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;

public class ObjectRefNode extends ColumnNode {

    private String mReferenceType;
    private String mColumnSpecifier;
    private IModelObject mReferencedObject;

    /**
     * True if there was a qualifier found in the string. This allows a distinction between
     * $(col) and $(table.col).
     */
    private boolean mExplicitQualifier = true;


    public ObjectRefNode() {
        super();
    }

    public ObjectRefNode(String qualifier, String refType, String referenceName) {
        super();
        setReferenceName(referenceName);
        mReferenceType = refType;
        setQualifier(qualifier);
    }

    /**
     * Copies every field; the referenced model object is shared with the source node, not cloned.
     */
    public ObjectRefNode(ObjectRefNode node) {
        super(node);
        mReferenceType = node.mReferenceType;
        mColumnSpecifier = node.mColumnSpecifier;
        mExplicitQualifier = node.mExplicitQualifier;
        mReferencedObject = node.mReferencedObject;
    }

    public ExpressionNode cloneTree() {
        return new ObjectRefNode(this);
    }

    /*
     * TRICKY: name could be of type "FOO.MY_SEQ_CURRVAL" or "FOO.SEQ1_NEXTVAL".  In this instance MY_SEQ_CURRVAL
     * must be split out into a column name "MY_SEQ" followed by a column specifier of "CURRVAL"
     */
    public void setReferenceName(String name) {
        // Both suffixes are eight characters long, so SEQ1_NEXTVAL (12 characters) keeps its first
        // 4, SEQ1, and sets the specifier NEXTVAL; a name with neither suffix leaves the current
        // specifier as it is.
        if (name.endsWith("_NEXTVAL")) {
            int nameLen = name.length();
            name = name.substring(0,nameLen-8);
            mColumnSpecifier = "NEXTVAL";
        } else if (name.endsWith("_CURRVAL")) {
             int nameLen = name.length();
             name = name.substring(0,nameLen-8);
             mColumnSpecifier = "CURRVAL";
        }

        setColumnName(name);
    }

    public void setReferenceType(String type) {
        mReferenceType = type;
    }

    public void setQualifier(String qualifier) {
        // Clearing first means at most one qualifier is held; a null qualifier leaves the
        // reference unqualified.
        clearQualifiers();

        if ( qualifier == null ) {
            return;
        }

        addQualifier(qualifier);
    }

    public String getReferenceName() {
        return getColumnName();
    }

    public String getReferenceType() {
        return mReferenceType;
    }


    public String getQualifier() {
        // Returns the first and only qualifier, or null when none is set.
        if ( getQualifierCount() > 0 ) {
            return getQualifier(0);
        }
        else {
            return null;
        }
    }

    public void setColumnSpecifier(String colSpec) {
        mColumnSpecifier = colSpec;
    }

    public String getColumnSpecifier() {
        return mColumnSpecifier;
    }

    public boolean isSubstitutionRef() {
        // The reference type must have been set before this is called, since the no-argument
        // constructor leaves it null; the same holds for isBindingRef.
        return mReferenceType.equals("#");
    }

    public boolean isBindingRef() {
        return mReferenceType.equals(":");
    }

    public String getFullReferenceName() {
        String referenceFullName = "";
        // The qualifier is printed only when it was written explicitly, and the specifier follows
        // the name: FOO, SEQ1 and NEXTVAL give FOO.SEQ1.NEXTVAL, or SEQ1.NEXTVAL for an implicit
        // qualifier.
        if (getQualifier() != null && mExplicitQualifier) {
            referenceFullName += getQualifier() + ".";
        }
        referenceFullName += getReferenceName();

        if (mColumnSpecifier != null) {
            referenceFullName += "." + mColumnSpecifier;
        }

        return referenceFullName;
    }

    /**
     * Unlike getFullReferenceName, this always includes a stored qualifier and never the
     * specifier, giving FOO.SEQ1 for the same example.
     */
    public String getQualifiedName() {
        String qualifiedName = "";
        if (getQualifier() != null) {
            qualifiedName += getQualifier() + ".";
        }
        qualifiedName += getReferenceName();
        return qualifiedName;
    }

    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public void accept(ColumnReferenceVisitor columnReferenceVisitor) {
        columnReferenceVisitor.visit(this);
    }

    @Override
    public String toString() {
    	// this method is used to get the actual text representation
    	
        String result = mReferenceType;
        // The type prefix comes before the braces, so an escaped # reference to FOO.COL prints as
        // #{FOO.COL}.
        if ( isEscaped() ) result = result + "{";
        result += getFullReferenceName();
        if ( isEscaped() ) result = result + "}";

        return result;
    }

    public void dump(StringBuffer resultBuffer) {
        resultBuffer.append(FreeFormExpression.getIndent()+"ObjectRefNode: " + getFullReferenceName() +
                                                        (getQualifier() == null ? "" : ", qualifier: "+getQualifier()) +
                                                        (mColumnSpecifier == null ? "" : ", columnSpecifier: "+getColumnSpecifier()) +
                                                        ", type: "+getReferenceType() +
                                                        ", isEscaped: "+(isEscaped()? "true" : "false")+
                                                        ", XRefKey=" + getXRefKey() +
                                                        "\n");
    }

    public String getNodeType() {
        return "OBJECT_REF";
    }

    public List<ExpressionNode> getChildren() {
        // No children: tree walks treat this node as a leaf.
        return null;
    }

    public void replaceChildNode(ExpressionNode oldNode, ExpressionNode newNode) throws ExpressionParseException {
        throw new ExpressionParseException("Attempt to replace child node of ObjectRefNode instance: "+ oldNode.getNodeType()+ ", "+ newNode.getNodeType());
    }

    public void removeChildNode(ExpressionNode node) throws ExpressionParseException {
        throw new ExpressionParseException("Attempt to remove child node from ObjectRefNode, which has no child nodes.  Column= "+ getQualifiedName() +", to be removed="+node.toString());

    }

    public boolean isExplicitQualifier() {
        return mExplicitQualifier;
    }

    public void setIsExplicitQualifier(boolean explicitQualifier) {
        mExplicitQualifier = explicitQualifier;
    }

    @Override
    public String getText(){
        return toString();
    }

    public void setReferencedObject(IModelObject obj) {
        mReferencedObject = obj;
    }

    public IModelObject getReferencedObject() {
        return mReferencedObject;
    }
}
