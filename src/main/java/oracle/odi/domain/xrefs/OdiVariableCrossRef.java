package oracle.odi.domain.xrefs;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.project.OdiVariable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * OdiVariableCrossRef.java<BR>
 * Cross reference to OdiVariable.
 * 
 */
public class OdiVariableCrossRef extends CrossRef<OdiVariable>
{
    /**
     * Lazy value holder for the variable. Unlike the sequence and user function references, no
     * null check is made on the value.
     */
    private ValueHolderInterface mVariable = new ValueHolder();

    /**
     * Creates a new instance of OdiVariableCrossRef with the parameters provided.
     * 
     * @param pPosition
     *            position of the cross reference in the expression.
     * @param pExpressionElement
     *            representation of the referenced object in the expression.
     * @param pVariable
     *            referenced cross referenced object.
     * @param pGlobalId
     *            globalId of the referenced object (should really be pVariable.getInternalId().getGlobalId()).
     */
    public OdiVariableCrossRef(int pPosition, String pExpressionElement, OdiVariable pVariable, String pGlobalId)
    {
        super(pPosition, pExpressionElement, pGlobalId);
        setVariable(pVariable);
    }

    /**
     * A version of the constructor for cases where the globalId is unavailable but available lazily on the pVariable
     * parameter.
     */
    public OdiVariableCrossRef(int pPosition, String pExpressionElement, OdiVariable pVariable)
    {
        super(pPosition, pExpressionElement);
        setVariable(pVariable);
    }

    /**
     * Sets the referenced variable for this cross reference instance.
     * 
     * @param pVariable
     *            referenced ODI variable instance.
     */
    protected void setVariable(OdiVariable pVariable)
    {
        // A null variable is stored as given and is not rejected.
        this.mVariable.setValue(pVariable);
    }

    // CrossRef

    /**
     * Returns the global id given to the constructor, or else the one of the referenced variable, if any.
     */
    @Override
    public String getGlobalId()
    {
        if (super.getGlobalId() == null && getReferencedObject() != null)
        {
            return getReferencedObject().getGlobalId();
        }
        return super.getGlobalId();
    }

    @Override
    public OdiVariable getReferencedObject()
    {
        // Reading may trigger the lazy load of the variable held by the value holder.
        return (OdiVariable) ValueHolderHelper.getValue(this.mVariable);
    }
}
