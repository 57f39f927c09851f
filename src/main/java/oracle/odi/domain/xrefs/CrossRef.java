package oracle.odi.domain.xrefs;

import oracle.odi.domain.support.BusinessObject;
import oracle.odi.domain.util.Assert;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * CrossRef.java<BR>
 * AbstractClass for the representation of a cross reference.
 * 
 */

public abstract class CrossRef<T> extends BusinessObject
{
    private int mPosition;
    private String mExpressionElement;
    private String mGlobalId;

    /**
     * Expression elements longer than this are cut to their first 1000 characters when stored.
     */
    private static final int MAX_STRING_ELEMENT_LENGTH = 1000;

    /**
     * Leaves every field unset and the expression element null.
     */
    protected CrossRef()
    {
    }

    /**
     * Leaves the global id null for subclasses that can only obtain it lazily from the referenced
     * object.
     */
    protected CrossRef(int pPosition, String pExpressionElement)
    {
        setPosition(pPosition);
        setExpressionElement(pExpressionElement);
    }

    /**
     * Creates a new instance of Crossref with the parameters provided.
     * 
     * @param pPosition
     *            position of the cross reference in the expression.
     * @param pExpressionElement
     *            representation of the referenced object in the expression.
     * @param pGlobalId
     *            GlobalId of the referenced object.
     */
    protected CrossRef(int pPosition, String pExpressionElement, String pGlobalId)
    {
        setPosition(pPosition);
        setExpressionElement(pExpressionElement);
        setGlobalId(pGlobalId);
    }

    /**
     * Copies position, expression element and global id; the element passes through truncation
     * again, which keeps an already short value unchanged.
     */
    protected CrossRef(CrossRef xref)
    {
        setPosition(xref.getPosition());
        setExpressionElement(xref.getExpressionElement());
        setGlobalId(xref.getGlobalId());
    }

    /**
     * Returns the representation of the referenced object within the text of the Expression.
     * 
     * @return the representation of the referenced object within the text of the Expression.
     */
    public String getExpressionElement()
    {
        return this.mExpressionElement;
    }

    /**
     * Returns the position of this cross reference in the expression text.
     * 
     * @return position of this cross reference in the expression text.
     */
    public int getPosition()
    {
        return this.mPosition;
    }

    /**
     * Sets the expression element for this cross reference. Should be called by a derived type only.
     * 
     * @param pExpressionElement
     *            expression element of this cross reference.
     * @throws java.lang.NullPointerException
     *             if null is passed in.
     */
    protected void setExpressionElement(String pExpressionElement)
    {
        Assert.notNull(pExpressionElement, "pExpressionnElement");
        this.mExpressionElement = truncateStringElement(pExpressionElement);
    }

    /**
     * Sets the position of this cross reference in the expression text. Should be called by a derived type only.
     * 
     * @param pPosition
     *            position of this cross reference in the expression string.
     */
    protected void setPosition(int pPosition)
    {
        this.mPosition = pPosition;
    }

    /**
     * GlobalId of the referenced object.
     * 
     * @return globalId of the referenced object.
     */
    public String getGlobalId()
    {
        return this.mGlobalId;
    }

    /**
     * Sets the globalId of the referenced object.
     * 
     * @param pGlobalId
     *            globalId of the referenced object.
     */
    protected void setGlobalId(String pGlobalId)
    {
        this.mGlobalId = pGlobalId;
    }

    /**
     * Returns the cross referenced object referenced by this cross reference instance.
     * 
     * @return cross referenced object referenced by this cross reference instance.
     */
    public abstract T getReferencedObject();

    /**
     * Requires the same concrete class, position and expression element; the global id and the
     * referenced object are not compared here, so subclasses add their own checks.
     */
    @Override
    public boolean equals(Object pObject)
    {
        if (this == pObject)
        {
            return true;
        }
        else if (pObject instanceof CrossRef)
        {
            CrossRef xref = (CrossRef) pObject;
            return new EqualsBuilder().append(this.getClass(), xref.getClass()).append(this.mPosition, xref.mPosition)
                    .append(this.mExpressionElement, xref.mExpressionElement).isEquals();
        }
        return false;
    }

    /**
     * Uses the same fields as equals apart from the class, so equal cross references always hash
     * alike.
     */
    public int hashCode()
    {
        return new HashCodeBuilder().append(this.mPosition).append(this.mExpressionElement).toHashCode();
    }

    /**
     * For example, a 1500-character element keeps characters 0 to 999; one of 1000 characters or
     * fewer is returned unchanged.
     */
    private static String truncateStringElement(String pStringElt)
    {
        if (pStringElt.length() > MAX_STRING_ELEMENT_LENGTH)
        {
            return pStringElt.substring(0, MAX_STRING_ELEMENT_LENGTH);
        }
        return pStringElt;
    }
}
