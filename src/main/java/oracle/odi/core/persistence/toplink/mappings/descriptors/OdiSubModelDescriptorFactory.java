/*
 * Maps OdiSubModel rows in SNP_SUB_MODEL, identified by I_MOD together with I_SMOD, as a subclass
 * of AbstractOdiSubModel. Sub-models nest through a self-referencing one-to-many on I_SMOD_PARENT,
 * and diagrams are joined on I_SMOD. Two deletion listeners are attached, and the distribution
 * rule is stored as a numeric code.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.SubModelDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.OdiSubModel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class is used to describe the OdiSubModel class.
 * 
 */
public class OdiSubModelDescriptorFactory extends
    AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiSubModel.class);
    descriptor.addTableName("SNP_SUB_MODEL");
    descriptor.addPrimaryKeyFieldName("SNP_SUB_MODEL.I_MOD");
    descriptor.addPrimaryKeyFieldName("SNP_SUB_MODEL.I_SMOD");

    // The parent class and parent attribute name are stored as named descriptor properties,
    // matching the inheritance parent that is set just below.
    descriptor.setProperty("parentClass", AbstractOdiSubModel.class);
    descriptor.setProperty("parentName", "parentSubModel");
    descriptor.getInheritancePolicy().setParentClass(
        AbstractOdiSubModel.class);
    descriptor.setAlias("OdiSubModel");
    descriptor.getQueryManager().checkCacheForDoesExist();
    // Both deletion listeners are registered on this descriptor's event manager, with
    // SubModelDeletionHandler added first.
    descriptor.getDescriptorEventManager().addListener(
        new SubModelDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(
        new MissingRefDeletionHandler());
    descriptor.addMapping(createDirectToFieldMapping("distributionMask",
        "SNP_SUB_MODEL.TABLE_NAME_PATTERN"));
    descriptor.addMapping(createDirectToFieldMapping("distributionOrder",
        "SNP_SUB_MODEL.REV_PATTERN_ORDER"));
    // Child sub-models are the rows of this same table whose I_SMOD_PARENT equals this row's
    // I_SMOD, so a whole tree of sub-models is reached through this one mapping.
    descriptor.addMapping(createOneToManyMapping("subModels",
        OdiSubModel.class, false, true, OdiIndirectList.class, new String[][]
        { new String[]
        { "SNP_SUB_MODEL.I_SMOD_PARENT", "SNP_SUB_MODEL.I_SMOD" } }, null,
        false));
    descriptor.addMapping(createOneToManyMapping("diagrams",
        OdiDiagramInfo.class, true, true, OdiIndirectList.class,
        new String[][]
        { new String[]
        { "SNP_DIAGRAM.I_SMOD", "SNP_SUB_MODEL.I_SMOD" } }, null, false));
    // REV_APPLY_PATTERN holds 0, 1 or 2; for example, a row with 2 reads as ALL_SUB_MODELS.
    // NO_DISTRIBUTION fills the argument that the step status mapping leaves null.
    descriptor.addMapping(createEnumMapping("distributionRule",
        "REV_APPLY_PATTERN", OdiSubModel.DistributionRule.NO_DISTRIBUTION,
        new Object[][]
        {
            new Object[]
            { OdiSubModel.DistributionRule.ALL_SUB_MODELS, "2" },
            new Object[]
            { OdiSubModel.DistributionRule.GLOBAL_SUB_MODEL, "1" },
            new Object[]
            { OdiSubModel.DistributionRule.NO_DISTRIBUTION, "0" } }));

    return descriptor;
  }
}
