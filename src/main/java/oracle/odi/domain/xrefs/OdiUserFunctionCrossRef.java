package oracle.odi.domain.xrefs;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * OdiUserFunctionCrossRef.java<br>
 * 
 * Cross reference to OdiUserFunction.
 */
public final class OdiUserFunctionCrossRef extends CrossRef<OdiUserFunction>
{
    /**
     * Lazy value holder for the user function; the technology name is a plain field and is not
     * part of equals.
     */
    private ValueHolderInterface mUserFunction = new ValueHolder();
    private String mTechnologyName;

    /**
     * Creates a new instance of OdiUserFunctionCrossRef with the parameters provided.
     * 
     * @param pPosition
     *            position of the cross reference in the expression.
     * @param pExpressionElement
     *            representation of the referenced object in the expression.
     * @param pUserFunction
     *            referenced ODI user function instance.
     * @param pGlobalId
     *            globalId of the referenced object (should really be pUserFunction.getInternalId().getGlobalId()).
     * @throws java.lang.NullPointerException
     *             if null is passed in as pUserFunction.
     */
    public OdiUserFunctionCrossRef(int pPosition, String pExpressionElement, OdiUserFunction pUserFunction,
            String pTechnologyName, String pGlobalId)
    {
        super(pPosition, pExpressionElement, pGlobalId);
        setUserFunction(pUserFunction);
        // The technology name is stored as given and may be null.
        mTechnologyName = pTechnologyName;
    }

    /**
     * A version of the constructor for cases where the globalId is unavailable but available lazily on the
     * pUserFunction parameter.
     */
    public OdiUserFunctionCrossRef(int pPosition, String pExpressionElement, OdiUserFunction pUserFunction, String pTechnologyName)
    {
        super(pPosition, pExpressionElement);
        setUserFunction(pUserFunction);
        mTechnologyName = pTechnologyName;
    }

    /**
     * Returns the technology name.
     * 
     * @return technology name.
     */
    public String getTechnologyName()
    {
        return this.mTechnologyName;
    }

    /**
     * Sets the referenced user function for this cross reference instance.
     * 
     * @param pUserFunction
     *            referenced ODI user function instance.
     */
    protected void setUserFunction(OdiUserFunction pUserFunction)
    {
        // A null user function is rejected before the holder is changed.
        Assert.notNull(pUserFunction, "pUserFunction");
        this.mUserFunction.setValue(pUserFunction);
    }

    // CrossRef

    /**
     * Returns the global id given to the constructor, or else the one of the referenced user function.
     */
    @Override
    public String getGlobalId()
    {
        return super.getGlobalId() != null ? super.getGlobalId() : getReferencedObject().getGlobalId();
    }

    @Override
    public OdiUserFunction getReferencedObject()
    {
        // Reading may trigger the lazy load of the user function held by the value holder.
        return (OdiUserFunction) ValueHolderHelper.getValue(this.mUserFunction);
    }
}
