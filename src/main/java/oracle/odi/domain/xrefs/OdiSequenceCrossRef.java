package oracle.odi.domain.xrefs;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * OdiSequenceCrossRef.java<BR>
 * Cross reference to OdiSequence.
 * 
 */

public final class OdiSequenceCrossRef extends CrossRef<OdiSequence>
{
    /**
     * The sequence is held in an EclipsePersistence value holder so that it can be loaded lazily;
     * reads go through ValueHolderHelper.
     */
    private ValueHolderInterface mSequence = new ValueHolder();

    /**
     * Creates a new instance of OdiSequenceCrossRef with the parameters provided.
     * 
     * @param pPosition
     *            position of the cross reference in the expression.
     * @param pExpressionElement
     *            representation of the referenced object in the expression.
     * @param pSequence
     *            referenced cross referenced object.
     * @param pGlobalId
     *            globalId of the referenced object (should really be pSequence.getInternalId().getGlobalId()).
     */
    public OdiSequenceCrossRef(int pPosition, String pExpressionElement, OdiSequence pSequence, String pGlobalId)
    {
        super(pPosition, pExpressionElement, pGlobalId);
        setSequence(pSequence);
    }

    /**
     * A version of the constructor for cases where the globalId is unavailable but available lazily on the pSequence
     * parameter.
     */
    public OdiSequenceCrossRef(int pPosition, String pExpressionElement, OdiSequence pSequence)
    {
        super(pPosition, pExpressionElement);
        setSequence(pSequence);
    }

    /**
     * Sets the referenced sequence for this cross reference instance.
     * 
     * @param pSequence
     *            referenced ODI sequence instance.
     * @throws NullPointerException
     *             if null is passed in as pSequence
     */
    protected void setSequence(OdiSequence pSequence)
    {
        // A null sequence is rejected before the holder is touched, so the holder never keeps a
        // null set through this setter.
        Assert.notNull(pSequence, "pSequence");
        this.mSequence.setValue(pSequence);
    }

    // CrossRef

    /**
     * Returns the global id given to the constructor, or else the one of the referenced sequence.
     */
    @Override
    public String getGlobalId()
    {
        return super.getGlobalId() != null ? super.getGlobalId() : getReferencedObject().getGlobalId();
    }

    @Override
    public OdiSequence getReferencedObject()
    {
        // Reading may trigger the lazy load of the sequence held by the value holder.
        return (OdiSequence) ValueHolderHelper.getValue(this.mSequence);
    }
}
