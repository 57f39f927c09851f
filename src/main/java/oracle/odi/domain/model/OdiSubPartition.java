package oracle.odi.domain.model;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiSubPartition extends OdiPartition {
    /**
     * associated main partition
     */
    private ValueHolderInterface mainPartition = new ValueHolder();

    @SuppressWarnings("unused")
    private OdiSubPartition() {
        // only used by persistence engine
    }

    /**
     * Creates a sub-partition of the given main partition
     * @param pMainPartition as parent object
     * @param pName name to set
     */
    public OdiSubPartition(OdiMainPartition pMainPartition, String pName) {
        // The sub-partition belongs to the same datastore as its main partition.
        super(pMainPartition.getDataStore(), pName);

        // Register with the main partition
        pMainPartition.addSubPartition(this);
    }

    /**
     * Gets the ODIMainpartition linked to this ODISubPartition
     *
     * @return Main Partition
     */
    public OdiMainPartition getMainPartition() {
        return (OdiMainPartition) ValueHolderHelper.getValue(this.mainPartition);
    }

    /**
     * Only non-null main partitions are accepted, so the link can be set but not cleared here.
     */
    protected void setMainPartition(OdiMainPartition pMainPartition) {
        Assert.notNull(pMainPartition, "pMainPartition");

        this.mainPartition.setValue(pMainPartition);
    }

    @Override
    public String getType() {
        // Fixed type code that distinguishes a sub-partition from a main partition.
        return "S";
    }



}
