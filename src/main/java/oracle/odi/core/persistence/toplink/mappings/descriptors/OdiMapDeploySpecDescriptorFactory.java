/*
 * Builds the EclipseLink descriptor that persists MapPhysicalDesign objects in table
 * SNP_DEPLOY_SPEC, keyed by I_DEPLOY_SPEC. createClassDescriptor sets a bounded cache and three
 * listeners, then links the design to its owning Mapping and to a MapReference context. It loads
 * its execution unit groups, execution units and physical nodes as weighted, batch-fetched child
 * lists, and loads its scenarios as a separate list. Name, description, id and four flags are
 * mapped as plain columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.ExecutionUnitGroup;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.runtime.scenario.OdiScenario;

import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiMapDeploySpecDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    // The persisted class is MapPhysicalDesign, while the table and alias use the deploy-spec
    // name.
    descriptor.setJavaClass(MapPhysicalDesign.class);
    descriptor.addTableName("SNP_DEPLOY_SPEC");

    descriptor.addPrimaryKeyFieldName("SNP_DEPLOY_SPEC.I_DEPLOY_SPEC");

    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);

    descriptor.setAlias("OdiMapDeploySpec");
    descriptor.getQueryManager().checkCacheForDoesExist();

    // CompatibleMappingEditionHandler is registered ahead of the two deletion handlers, the same
    // order the execution unit and group descriptors use.
    descriptor.getDescriptorEventManager().addListener(
      new CompatibleMappingEditionHandler());
    descriptor.getDescriptorEventManager().addListener(
      new MissingRefDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(
      new ShortcutableDeletionHandler());

    addSecondClassMappings(descriptor);

    addOneToOneNonOwnedMapping(
      descriptor,
      "mOwner",
      Mapping.class,
      new String[][]{{"SNP_DEPLOY_SPEC.I_OWNER_MAPPING", "SNP_MAPPING.I_MAPPING"}});

    addOneToOneNonOwnedMapping(
      descriptor,
      "mContext",
      MapReference.class,
      new String[][]{{"SNP_DEPLOY_SPEC.I_MAP_REF", "SNP_MAP_REF.I_MAP_REF"}});

    // Groups, units and nodes each join their I_OWNER_DS column to this design's key. The
    // ExecutionUnit and ExecutionUnitGroup descriptors use those same columns for their mOwner
    // links, so both directions read one foreign key.
    OneToManyMapping executionUnitGroups = createOneToManyMapping(
      "mExecutionUnitGroups",
      ExecutionUnitGroup.class,
      true,
      false,
      null,
      new String[][]{{"SNP_EXEC_UNIT_GRP.I_OWNER_DS", "SNP_DEPLOY_SPEC.I_DEPLOY_SPEC"}},
      new String[]{"mInternalId"},
      true);
    // With IN batch fetching, the groups of many designs are read in one query that lists the
    // owner keys in an IN clause, instead of one query per design.
    executionUnitGroups.setBatchFetchType(BatchFetchType.IN);
    // EclipseLink sorts a descriptor's mappings by ascending weight. Groups (10) are therefore
    // processed before units (20), and units before physical nodes (30).
    executionUnitGroups.setWeight(10);
    descriptor.addMapping(
      executionUnitGroups);

    OneToManyMapping executionUnits = createOneToManyMapping(
      "mExecutionUnits",
      ExecutionUnit.class,
      true,
      false,
      null,
      new String[][]{{"SNP_EXEC_UNIT.I_OWNER_DS", "SNP_DEPLOY_SPEC.I_DEPLOY_SPEC"}},
      new String[]{"mInternalId"},
      true);
    executionUnits.setBatchFetchType(BatchFetchType.IN);
    executionUnits.setWeight(20);
    descriptor.addMapping(executionUnits);

    // Unlike the group and unit lists, this one passes null instead of the mInternalId array.
    OneToManyMapping physicalNodesMap = createOneToManyMapping(
      "mPhysicalNodes",
      MapPhysicalNode.class,
      true,
      false,
      null,
      new String[][]{{"SNP_PHY_NODE.I_OWNER_DS", "SNP_DEPLOY_SPEC.I_DEPLOY_SPEC"}},
      null,
      true);
    physicalNodesMap.setBatchFetchType(BatchFetchType.IN);
    physicalNodesMap.setWeight(30);
    descriptor.addMapping(physicalNodesMap);

    // Scenarios are set up differently from the three physical lists. They use an OdiIndirectList
    // holder, the trailing flag is false, and no batch type or weight is set; they join on
    // SNP_SCEN.I_DEPLOY_SPEC.
    descriptor.addMapping(createOneToManyMapping(
      "mScenarios",
      OdiScenario.class,
      true,
      true,
      OdiIndirectList.class,
      new String[][]{{"SNP_SCEN.I_DEPLOY_SPEC", "SNP_DEPLOY_SPEC.I_DEPLOY_SPEC"}},
      null,
      false));

    descriptor.addMapping(createDirectToFieldMapping("mName",
      "SNP_DEPLOY_SPEC.NAME"));
    descriptor.addMapping(createDirectToFieldMapping
      ("mBusinessName", "SNP_DEPLOY_SPEC.BUSINESS_NAME"));
    descriptor.addMapping(createDirectToFieldMapping
      ("mDescription", "SNP_DEPLOY_SPEC.DESCRIPT"));

    descriptor.addMapping(createDirectToFieldMapping("mInternalId",
      "SNP_DEPLOY_SPEC.I_DEPLOY_SPEC"));

    // These four flags map to boolean fields through the base-class converter rather than as raw
    // column values.
    descriptor.addMapping(createBooleanMapping("mSyncRequired",
      "SNP_DEPLOY_SPEC.SYNC_REQD"));

    descriptor.addMapping(createBooleanMapping("mConcurrent",
      "SNP_DEPLOY_SPEC.IS_CONCURRENT"));

    descriptor.addMapping(createBooleanMapping("mCleanupOnError",
      "SNP_DEPLOY_SPEC.CLEANUP_ON_ERROR"));

    descriptor.addMapping(createBooleanMapping
      ("mIsFrozen", "SNP_DEPLOY_SPEC.IS_FROZEN"));

    return descriptor;
  }
}
