/*
 * Builds the EclipseLink descriptor for OdiMainPartition, the OdiPartition subclass covering
 * top-level rows of SNP_PARTITION. Its sub-partitions live in the same table and point back
 * through I_PAR_PARTITION, which the one-to-many mapping follows.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.model.OdiMainPartition;
import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.model.OdiSubPartition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiMainPartitionDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * Adds only the subPartitions mapping, and other fields come from the parent OdiPartition
     * descriptor through the inheritance policy.
     */
    @SuppressWarnings("unchecked")
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiMainPartition.class);
        descriptor.addTableName("SNP_PARTITION");
        descriptor.addPrimaryKeyFieldName("SNP_PARTITION.I_PARTITION");
        descriptor.getInheritancePolicy().setParentClass(OdiPartition.class);
        // Queries on this class do not also read subclass descriptors, so only rows passing the
        // expression below are returned.
        descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
        // main partitions are the rows without a parent partition
        descriptor.getInheritancePolicy().setOnlyInstancesExpression(new ExpressionBuilder().getField("I_PAR_PARTITION").equal(null));
        descriptor.setAlias("OdiMainPartition");

        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        // For a main partition with I_PARTITION 5, every row whose I_PAR_PARTITION is 5 becomes
        // one of its OdiSubPartition entries, held in an OdiIndirectList.
        OneToManyMapping subPartitionsMapping = createOneToManyMapping("subPartitions", OdiSubPartition.class, true, true, OdiIndirectList.class,
            new String[][] {
                {"SNP_PARTITION.I_PAR_PARTITION", "SNP_PARTITION.I_PARTITION"},
        }, null, false );
        descriptor.addMapping(subPartitionsMapping);

        return descriptor;
    }

}
