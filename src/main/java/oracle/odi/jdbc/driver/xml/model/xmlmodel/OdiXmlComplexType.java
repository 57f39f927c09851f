/*
 * Extends the base complex type with its XSD schema node, a simple-content flag and the attribute
 * flagged as an any-attribute. Once setSimpleContent(true) is called, the type behaves as if it
 * had no child elements: adding or looking up a referenced element by name throws
 * UnsupportedOperationException, and the list and membership queries return empty arrays or false.
 * The flag is read at each call, so elements added before it was set are hidden afterwards.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.SnpsXmlUnsupportedException;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlComplexType;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelAttr;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelElt;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateAttrException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateReferenceException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;

import javax.xml.namespace.QName;

import oracle.xml.parser.schema.XSDNode;

public class OdiXmlComplexType extends
        SnpsXmlComplexType implements IOdiXmlType
{

    /**
     * Last added attribute whose isAnyAttribute is true; null when there is none, which is what
     * hasAnyAttribute tests.
     */
    private OdiXmlModelAttr mAnyAttribute;
    private XSDNode mXSDType;
    private boolean mIsSimpleContent;

    public OdiXmlComplexType( QName pTypeName , XSDNode pTypeNode) 
    {
        super( pTypeName );
        
        mXSDType = pTypeNode;
    }

    public OdiXmlComplexType ( String pUri, String pLocalName , XSDNode pTypeNode) 
    {
        super( pUri, pLocalName );
        
        mXSDType = pTypeNode;
    }
 
    public boolean isSimpleContent()
    {
        return mIsSimpleContent;
    }
    
    /**
     * The base class runs first, so an attribute it rejects with an exception is never recorded as
     * the any-attribute.
     */
    public @Override
    void addAttr( SnpsXmlModelAttr pModelAttr ) throws SnpsXmlUnsupportedException, SnpsXmlDuplicateAttrException {
        super.addAttr( pModelAttr );
        
        if(  pModelAttr instanceof OdiXmlModelAttr &&
               ( (OdiXmlModelAttr) pModelAttr ).isAnyAttribute() )
        {
            mAnyAttribute = (OdiXmlModelAttr ) pModelAttr;
        }
    }
    
    @Override
    public void addReferencedElement(SnpsXmlModelElt pElt)
            throws SnpsXmlDuplicateReferenceException,
            SnpsXmlUnsupportedException {
        
        // Throws rather than returning, unlike the query methods below, which give empty results
        // for simple content.
        if ( mIsSimpleContent )
        {
            throw new UnsupportedOperationException("Not allowed on complexType with simpleContent");
        }
        
        super.addReferencedElement( pElt );
    }

    @Override
    public SnpsXmlModelElt getReferencedElement(String pURI, String pEltName)
            throws SnpsXmlElementNotFoundException {
        
        if ( mIsSimpleContent )
        {
            throw new UnsupportedOperationException("Not allowed on complexType with simpleContent");
        }
        
        return super.getReferencedElement(pURI, pEltName);
    }
    
    @Override
    public SnpsXmlModelElt[] getReferencedElements() {
        
        if ( mIsSimpleContent ) 
        {
            return new SnpsXmlModelElt[0];
        }
        
        return super.getReferencedElements();
    }
    
    @Override
    public QName[] getReferencedQNames() {
        
        if ( mIsSimpleContent )
        {
            return new QName[0];
        }
        
        return super.getReferencedQNames();
    }
    
    @Override
    public boolean referencesElement(QName pQualifiedName) {
        
        if ( mIsSimpleContent )
        {
            return false;
        }
        
        return super.referencesElement(pQualifiedName);
    }
    
    
    /**
     * Setting it back to false restores delegation of every element method to the base class.
     */
    void setSimpleContent(final boolean simpleContent)
    {
        mIsSimpleContent = simpleContent;
    }
       
    boolean hasAnyAttribute()
    {
        return ( mAnyAttribute != null );
    }
    
    OdiXmlModelAttr getAnyAttribute()
    {
        return mAnyAttribute;
    }

    /**
     * Returns the XSD node passed to the constructor, unchanged.
     */
    public XSDNode getTypeNode() {
        return mXSDType;
    }
}
