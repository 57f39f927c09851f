/*
 * A complex message part that adds only constructors and a factory to its parent. createPart
 * returns a new instance of this same class, passing the name, type and child vector through
 * unchanged. The two-argument constructor leaves the inherited child list as the parent sets it.
 */
package oracle.odi.wsinvocation.client.impl.jaxws;

import com.torrorix.wsinvocation.client.impl.AbstractComplexMessagePart;

import java.util.Vector;

public class OdiJaxwsMessagePart extends AbstractComplexMessagePart
{
    public OdiJaxwsMessagePart(String pName, String pType, Vector pVector) {
        super(pName, pType);

        this.mTabParts = pVector;
    }

    public OdiJaxwsMessagePart(String pName, String pType) {
        super(pName, pType);
    }

    /* (non-Javadoc)
	 * @see com.torrorix.wsinvocation.client.impl.AbstractComplexMessagePart#createPart(java.lang.String, java.lang.String, java.util.Vector)
	 */
    public AbstractComplexMessagePart createPart(String pName, String pType, Vector pVector) 
    {
        return new OdiJaxwsMessagePart(pName, pType, pVector);
    }
}
