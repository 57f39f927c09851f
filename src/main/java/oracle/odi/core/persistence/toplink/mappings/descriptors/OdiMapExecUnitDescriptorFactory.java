/*
 * Builds the EclipseLink descriptor that persists ExecutionUnit objects in table SNP_EXEC_UNIT,
 * keyed by I_EXEC_UNIT. createClassDescriptor sets a bounded cache and three listeners. It then
 * links each unit to its owning physical design, its group, two MapReference entries and a logical
 * schema, and adds the list of physical nodes placed in the unit. Names, description, id and an
 * optimizer class name are stored as plain columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.ExecutionUnitGroup;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.topology.OdiLogicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiMapExecUnitDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(ExecutionUnit.class);
    descriptor.addTableName("SNP_EXEC_UNIT");

    descriptor.addPrimaryKeyFieldName("SNP_EXEC_UNIT.I_EXEC_UNIT");

    // Up to 100 recently used units are held through soft references; the rest are held weakly and
    // can be collected when unused.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);

    descriptor.setAlias("OdiMapExecUnit");
    descriptor.getQueryManager().checkCacheForDoesExist();

    descriptor.getDescriptorEventManager().addListener(
      new CompatibleMappingEditionHandler());
    descriptor.getDescriptorEventManager().addListener(
      new MissingRefDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(
      new ShortcutableDeletionHandler());

    addSecondClassMappings(descriptor);

    // mOwner reads SNP_EXEC_UNIT.I_OWNER_DS, the same column that the physical design's
    // mExecutionUnits list joins on.
    addOneToOneNonOwnedMapping(
      descriptor,
      "mOwner",
      MapPhysicalDesign.class,
      new String[][]{{"SNP_EXEC_UNIT.I_OWNER_DS", "SNP_DEPLOY_SPEC.I_DEPLOY_SPEC"}});

    // Physical nodes are selected by SNP_PHY_NODE.I_EXEC_UNIT, not by I_OWNER_DS as in the
    // design's node list. A node therefore shows up here only once it has been assigned to this
    // unit.
    descriptor.addMapping(createOneToManyMapping(
      "mPhysicalNodes",
      MapPhysicalNode.class,
      false,
      true,
      OdiIndirectList.class,
      new String[][]{{"SNP_PHY_NODE.I_EXEC_UNIT", "SNP_EXEC_UNIT.I_EXEC_UNIT"}},
      new String[]{"mInternalId"},
      false));

    // Two separate MapReference links read different columns: I_LSCHEMA_REF for the logical schema
    // reference and I_EU_KM_REF for mExecutionUnitKM.
    addOneToOneNonOwnedMapping(
      descriptor,
      "mLogicalSchemaRef",
      MapReference.class,
      new String[][]{{"SNP_EXEC_UNIT.I_LSCHEMA_REF", "SNP_MAP_REF.I_MAP_REF"}});

    addOneToOneNonOwnedMapping(
      descriptor,
      "mExecutionUnitKM",
      MapReference.class,
      new String[][]{{"SNP_EXEC_UNIT.I_EU_KM_REF", "SNP_MAP_REF.I_MAP_REF"}});

    // The logical schema is joined on the LSCHEMA_NAME column rather than an internal id, so the
    // link follows whatever name the unit row holds.
    addOneToOneNonOwnedMapping(
      descriptor,
      "mLogicalSchema",
      OdiLogicalSchema.class,
      new String[][]{{"SNP_EXEC_UNIT.LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME"}});

    // I_EXEC_UNIT_GRP is also the column the group descriptor's mExecutionUnits list joins on.
    addOneToOneNonOwnedMapping(
      descriptor,
      "mExecutionUnitGroup",
      ExecutionUnitGroup.class,
      new String[][]{{"SNP_EXEC_UNIT.I_EXEC_UNIT_GRP", "SNP_EXEC_UNIT_GRP.I_EXEC_UNIT_GRP"}});

    descriptor.addMapping(createDirectToFieldMapping("mName",
      "SNP_EXEC_UNIT.NAME"));
    descriptor.addMapping(createDirectToFieldMapping
      ("mBusinessName", "SNP_EXEC_UNIT.BUSINESS_NAME"));
    descriptor.addMapping(createDirectToFieldMapping
      ("mDescription", "SNP_EXEC_UNIT.DESCRIPT"));

    descriptor.addMapping(createDirectToFieldMapping("mInternalId",
      "SNP_EXEC_UNIT.I_EXEC_UNIT"));

    descriptor.addMapping(createDirectToFieldMapping
      ("mOptimizerClassName", "SNP_EXEC_UNIT.OPT_CLASS_NAME"));

    return descriptor;
  }
}
