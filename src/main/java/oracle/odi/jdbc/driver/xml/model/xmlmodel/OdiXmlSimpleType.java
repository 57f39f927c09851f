/*
 * Wraps a named simple type together with its schema node. Its list and union flags start false
 * and can only be set from package code, and getTypeNode returns the node given at construction.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.model.SnpsXmlSimpleType;

import javax.xml.namespace.QName;

import oracle.xml.parser.schema.XSDNode;

/**
 * This class is an extension of @see SnpsXmlSimpleType.
 * It implements the @see IOdiXmlType interface.
 */
public class OdiXmlSimpleType 
    extends     SnpsXmlSimpleType
    implements  IOdiXmlType
{    
    private XSDNode mSimpleType;
    private boolean mIsList;
    private boolean mIsUnion;
    
    public OdiXmlSimpleType(QName pName, XSDNode pTypeNode)
    {
        super (pName);
        mSimpleType = pTypeNode;
    }

    public boolean isList() {
        return mIsList;
    }

    public boolean isUnion() {
        return mIsUnion;
    }

    void setList(boolean val) {
        mIsList = val;
    }

    void setUnion(boolean val) {
        mIsUnion = val;
    }

    @Override
    public XSDNode getTypeNode() {
        return mSimpleType;
    }
}
