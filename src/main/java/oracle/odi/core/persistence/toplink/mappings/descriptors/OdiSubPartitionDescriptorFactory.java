/*
 * Maps OdiSubPartition as the subset of OdiPartition rows in SNP_PARTITION that have a parent
 * partition, and links each one to its OdiMainPartition row in the same table.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.model.OdiMainPartition;
import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.model.OdiSubPartition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiSubPartitionDescriptorFactory extends
    AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiSubPartition.class);
    descriptor.addTableName("SNP_PARTITION");
    descriptor.addPrimaryKeyFieldName("SNP_PARTITION.I_PARTITION");
    descriptor.getInheritancePolicy().setParentClass(OdiPartition.class);
    // Queries on this class read only rows matching the expression below and do not pull in
    // further subclasses. A row whose I_PAR_PARTITION is null is therefore never returned as a
    // sub-partition.
    descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
    // only extract the partitions
    // that have I_PAR_PARTITION set to a non-null value
    descriptor.getInheritancePolicy().setOnlyInstancesExpression(
        (new ExpressionBuilder()).getField("I_PAR_PARTITION").notEqual(null));
    descriptor.setAlias("OdiSubPartition");
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.getDescriptorEventManager().addListener(
        new InsertUpdateDeleteHandler());
    descriptor.getDescriptorEventManager().addListener(
        new MissingRefDeletionHandler());
    // mainPartition is a self-join in which this row's I_PAR_PARTITION points to another row's
    // I_PARTITION, which is why the filter above requires that column to be non-null.
    descriptor.addMapping(createOneToOneMapping("mainPartition",
        OdiMainPartition.class, false, new String[][]
        { new String[]
        { "SNP_PARTITION.I_PAR_PARTITION", "SNP_PARTITION.I_PARTITION" } },
        false, false, (String[][]) null, null));
    return descriptor;
  }
}
