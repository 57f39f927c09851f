/*
 * Leaf message part holding a name, a type and a string value, plus optional and array flags that
 * are set after construction. Every child lookup, both duplicate methods and remove throw
 * SnpsWSInvocationException with the same resource message, and hasChild returns false. Attributes
 * are not stored: the name list comes back empty, values come back null, and set or remove does
 * nothing. toString renders the part as a single XML-style element.
 */
package oracle.odi.wsinvocation.client.impl.jaxws;

import com.torrorix.res.SnpResWSInvocation;
import com.torrorix.wsinvocation.SnpsWSInvocationException;
import com.torrorix.wsinvocation.client.WebServiceMessagePart;

public class SimpleOdiJaxwsTypeMessagePart implements WebServiceMessagePart
{
    public boolean isArray() {
        return this.mArray;
    }

    /**
     * Only records the flag; apart from isArray, nothing in this class reads mArray.
     */
    public void setArray(boolean pArray) {
        this.mArray = pArray;
    }

    String mName;
    /**
     * Starts as an empty string, so getValue and toString show no null unless setValue is given
     * null.
     */
    String mValue = "";
    String mType;
    /**
     * Both flags default to false until setOptional or setArray is called.
     */
    boolean mOptional = false;
    boolean mArray = false;

    public SimpleOdiJaxwsTypeMessagePart(String pName, String pType) {
        this.mName = pName;
        this.mType = pType;
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getChildParts()
     */
    public WebServiceMessagePart[] getChildParts() throws SnpsWSInvocationException {
        // A leaf has no children, so every child lookup fails with the same localized message
        // instead of returning null or an empty array.
        throw new SnpsWSInvocationException(SnpResWSInvocation
                .getString("WebServiceMessagePart.0")); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getChildPart(java.lang.String)
     */
    public WebServiceMessagePart getChildPart(String pName) throws SnpsWSInvocationException {
        throw new SnpsWSInvocationException(SnpResWSInvocation
                .getString("WebServiceMessagePart.0")); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#isOptional()
     */
    public boolean isOptional() {
        return this.mOptional;
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getName()
     */
    public String getName() {
        return this.mName;
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getValue()
     */
    public String getValue() throws SnpsWSInvocationException {
        // Returns the stored string as is; no conversion by mType is applied.
        return mValue;
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#hasChild()
     */
    public boolean hasChild() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#setValue(java.lang.String)
     */
    public void setValue(String pValue) throws SnpsWSInvocationException {
        // Accepts any string, including null, with no check against mType.
        this.mValue = pValue;
    }

    public String toString() {
        // The value goes between the tags as is: for name "id" and value "42" this gives
        // "<id>42</id>", and for an unset value "<id></id>". Because each '<' char is concatenated
        // with a String, the result is a String and not a numeric char sum.
        return '<' + this.mName + '>' + this.mValue + '<' + '/' + this.mName + '>';
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getType()
     */
    public String getType() {
        return this.mType;
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getChildParts(java.lang.String)
     */
    public WebServiceMessagePart[] getChildParts(String pName)
            throws SnpsWSInvocationException {
        throw new SnpsWSInvocationException(SnpResWSInvocation
                .getString("WebServiceMessagePart.0")); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getMaxOccurs()
     */
    public int getMaxOccurs() {
        // Fixed at one even when mArray is true.
        return 1;
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#duplicate()
     */
    public WebServiceMessagePart duplicate() throws SnpsWSInvocationException {
        // Duplication fails the same way as the child lookups, and so does the boolean overload
        // below.
        throw new SnpsWSInvocationException(SnpResWSInvocation
                .getString("WebServiceMessagePart.0")); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#remove()
     */
    public void remove() throws SnpsWSInvocationException {
        // Removal is not supported here either and always throws.
        throw new SnpsWSInvocationException(SnpResWSInvocation
                .getString("WebServiceMessagePart.0")); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#normalize()
     */
    public void normalize() throws SnpsWSInvocationException {
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#duplicate(boolean)
     */
    public WebServiceMessagePart duplicate(boolean pCopyVal)
            throws SnpsWSInvocationException {
        throw new SnpsWSInvocationException(SnpResWSInvocation
                .getString("WebServiceMessagePart.0")); //$NON-NLS-1$
    }

    /**
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getAttributeNames()
     */
    public String[] getAttributeNames() {
        // A fresh empty array on each call, never null.
        return new String[0];
    }

    /**
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getAttributeValue(java.lang.String)
     */
    public String getAttributeValue(String pName) {
        // Null for every name, since no attributes are stored.
        return null;
    }

    /**
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#setAttributeValue(java.lang.String, java.lang.String)
     */
    public void setAttributeValue(String pName, String pValue) {
    }

    /**
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#removeAttribute(java.lang.String)
     */
    public void removeAttribute(String pName) {
    }

    /* (non-Javadoc)
     * @see com.torrorix.wsinvocation.client.WebServiceMessagePart#getAnnotation()
     */
    public String getAnnotation() {
        // No annotation is kept, so this is always null.
        return null;
    }

    public void setOptional(final boolean pOptional) {
        this.mOptional = pOptional;
    }
}
