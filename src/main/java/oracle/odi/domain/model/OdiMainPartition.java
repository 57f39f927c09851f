/*
 * Represents a top-level partition of a data store that holds its own sub-partitions. The
 * constructor registers the new partition with its data store through addMainPartition.
 * addSubPartition links a sub-partition and sets its back-reference, removeSubPartition takes it
 * out of the collection, and getSubPartitions returns a read-only view.
 */
package oracle.odi.domain.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

public class OdiMainPartition extends OdiPartition {
    private static final String PARAMETER_SUB_PARTITION = "pSubPartition";

    private Collection<OdiSubPartition> subPartitions = new ArrayList<OdiSubPartition>();

    private OdiMainPartition() {
    }

    public OdiMainPartition(OdiDataStore pDataStore, String pName) {
        super(pDataStore, pName);

        pDataStore.addMainPartition(this);
    }

    protected void addSubPartition(OdiSubPartition pSubPartition) {
        Assert.notNull(pSubPartition, PARAMETER_SUB_PARTITION);
        // A sub-partition already attached to any main partition is refused, so it cannot be held
        // by two of them.
        Assert.isNull(pSubPartition.getMainPartition(), Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS, PARAMETER_SUB_PARTITION, "OdiMainPartition");

        subPartitions.add(pSubPartition);
        pSubPartition.setMainPartition(this);
    }

    public void removeSubPartition(OdiSubPartition pSubPartition) {
        Assert.notNull(pSubPartition, PARAMETER_SUB_PARTITION);
        // The null test comes first so that a detached sub-partition fails this assertion instead
        // of throwing on equals.
        Assert.isTrue(pSubPartition.getMainPartition() != null &&
                pSubPartition.getMainPartition().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, PARAMETER_SUB_PARTITION, "OdiMainPartition");

        subPartitions.remove(pSubPartition);
    }

    public Collection<OdiSubPartition> getSubPartitions() {
        return Collections.unmodifiableCollection(this.subPartitions);
    }

    @Override
    public String getType() {
        // Every main partition returns this same code, whatever its data store.
        return "P";
    }
}
