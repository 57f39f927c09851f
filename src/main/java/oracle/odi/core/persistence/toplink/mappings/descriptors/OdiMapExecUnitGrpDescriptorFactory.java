/*
 * Builds the EclipseLink descriptor that persists ExecutionUnitGroup objects in table
 * SNP_EXEC_UNIT_GRP, keyed by I_EXEC_UNIT_GRP. createClassDescriptor sets a bounded cache and
 * three listeners, then adds the base-class mappings. Next it links each group to its owning
 * physical design and to the execution units that point at it. Name, business name, description
 * and id are mapped as plain columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.ExecutionUnitGroup;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiMapExecUnitGrpDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(ExecutionUnitGroup.class);
    descriptor.addTableName("SNP_EXEC_UNIT_GRP");

    descriptor.addPrimaryKeyFieldName("SNP_EXEC_UNIT_GRP.I_EXEC_UNIT_GRP");

    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);

    descriptor.setAlias("OdiMapExecUnitGrp");
    descriptor.getQueryManager().checkCacheForDoesExist();

    descriptor.getDescriptorEventManager().addListener(
      new CompatibleMappingEditionHandler());
    descriptor.getDescriptorEventManager().addListener(
      new MissingRefDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(
      new ShortcutableDeletionHandler());

    addSecondClassMappings(descriptor);

    // The owner link is built with createOneToOneMapping directly, not with the
    // addOneToOneNonOwnedMapping helper used elsewhere. It reads I_OWNER_DS, the column the
    // design's mExecutionUnitGroups list joins on.
    descriptor.addMapping(createOneToOneMapping(
      "mOwner",
      MapPhysicalDesign.class,
      false,
      new String[][]{{"SNP_EXEC_UNIT_GRP.I_OWNER_DS", "SNP_DEPLOY_SPEC.I_DEPLOY_SPEC"}},
      true,
      false,
      (String[][]) null, null));

    // Units are selected by SNP_EXEC_UNIT.I_EXEC_UNIT_GRP. For example, group 4 loads every unit
    // row whose I_EXEC_UNIT_GRP is 4, into an OdiIndirectList.
    descriptor.addMapping(createOneToManyMapping(
      "mExecutionUnits",
      ExecutionUnit.class,
      false,
      true,
      OdiIndirectList.class,
      new String[][]{{"SNP_EXEC_UNIT.I_EXEC_UNIT_GRP", "SNP_EXEC_UNIT_GRP.I_EXEC_UNIT_GRP"}},
      null,
      false));

    descriptor.addMapping(createDirectToFieldMapping("mName",
      "SNP_EXEC_UNIT_GRP.NAME"));
    descriptor.addMapping(createDirectToFieldMapping
      ("mBusinessName", "SNP_EXEC_UNIT_GRP.BUSINESS_NAME"));
    descriptor.addMapping(createDirectToFieldMapping
      ("mDescription", "SNP_EXEC_UNIT_GRP.DESCRIPT"));

    // The key column is also mapped to mInternalId, so a group's id is the same value that its
    // units store in I_EXEC_UNIT_GRP.
    descriptor.addMapping(createDirectToFieldMapping("mInternalId",
      "SNP_EXEC_UNIT_GRP.I_EXEC_UNIT_GRP"));

    return descriptor;
  }
}
