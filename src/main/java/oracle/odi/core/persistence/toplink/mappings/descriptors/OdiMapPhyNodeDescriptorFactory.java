/*
 * Builds the EclipseLink descriptor for MapPhysicalNode rows in SNP_PHY_NODE. Nodes form a tree
 * within the table: mParentNode and mChildNodes share the I_PAR_PHY_NODE column, and
 * mReferenceNode points to another row of the same table. Other one-to-one links reach the owning
 * physical design, a logical component, a connector point, an execution unit and four map
 * references. mPhysicalExpressions batch-loads the expressions whose owner column holds this
 * node's key. Direct, boolean and enum mappings fill in the names, description, stage table and
 * hint state.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiMapPhyNodeDescriptorFactory extends AbstractClassDescriptorFactory 
{
   public ClassDescriptor createClassDescriptor() throws Exception 
   {
      RelationalDescriptor descriptor = new RelationalDescriptor();

      descriptor.setJavaClass(MapPhysicalNode.class);
      descriptor.addTableName("SNP_PHY_NODE");
      descriptor.addPrimaryKeyFieldName("SNP_PHY_NODE.I_PHY_NODE");
      descriptor.useSoftCacheWeakIdentityMap();
      descriptor.setIdentityMapSize(100);
      descriptor.setAlias("OdiMapPhyNode");
      descriptor.getQueryManager().checkCacheForDoesExist();
      descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());
      descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
      descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
      addSecondClassMappings(descriptor);
      
      
      // The owning MapPhysicalDesign lives in SNP_DEPLOY_SPEC, and I_OWNER_DS holds that row's
      // I_DEPLOY_SPEC key.
      addOneToOneNonOwnedMapping(descriptor, "mOwner", MapPhysicalDesign.class,
            new String [][]{
              {"SNP_PHY_NODE.I_OWNER_DS"
                  ,"SNP_DEPLOY_SPEC.I_DEPLOY_SPEC"}});

      // The parent is another SNP_PHY_NODE row whose key is stored in this row's I_PAR_PHY_NODE.
      addOneToOneNonOwnedMapping(descriptor, "mParentNode", MapPhysicalNode.class,
            new String [][]{
              {"SNP_PHY_NODE.I_PAR_PHY_NODE"
                  ,"SNP_PHY_NODE.I_PHY_NODE"}});
      
      // The child list is the inverse of mParentNode. It holds the rows whose I_PAR_PHY_NODE
      // equals this node's key, collected in an OdiIndirectList. Its flag arguments are false and
      // true, the reverse of the expression list below, and it is not switched to IN batch
      // fetching.
      descriptor.addMapping(createOneToManyMapping(
            "mChildNodes",
            MapPhysicalNode.class,
            false,
            true,
            OdiIndirectList.class,
            new String [][]{
                   {"SNP_PHY_NODE.I_PAR_PHY_NODE",
                    "SNP_PHY_NODE.I_PHY_NODE"}},
            new String[]{
                    "mInternalId"},
            false));
      
      // mReferenceNode is a third link within the same table, through I_REF_PHY_NODE, and is
      // independent of the parent-child pair.
      addOneToOneNonOwnedMapping(descriptor, "mReferenceNode", MapPhysicalNode.class,
            new String [][]{
              {"SNP_PHY_NODE.I_REF_PHY_NODE"
                  ,"SNP_PHY_NODE.I_PHY_NODE"}});

      addOneToOneNonOwnedMapping(descriptor, "mRefLogicalComponent", MapComponent.class,
            new String [][]{
              {"SNP_PHY_NODE.I_MAP_COMP"
                  ,"SNP_MAP_COMP.I_MAP_COMP"}});

      addOneToOneNonOwnedMapping(descriptor, "mRefConnectorPoint", MapConnectorPoint.class,
            new String [][]{
              {"SNP_PHY_NODE.I_MAP_CP"
                  ,"SNP_MAP_CP.I_MAP_CP"}});

      addOneToOneNonOwnedMapping(descriptor, "mExecutionUnit", ExecutionUnit.class,
            new String [][]{
              {"SNP_PHY_NODE.I_EXEC_UNIT"
                  ,"SNP_EXEC_UNIT.I_EXEC_UNIT"}});

      // This link and the next three all target SNP_MAP_REF, each through its own column:
      // I_TGT_COMP_KM, I_SRC_COMP_KM, I_CHECK_KM and I_MAP_REF. Each field therefore holds a
      // separate MapReference.
      addOneToOneNonOwnedMapping(descriptor, "mTargetComponentKM", MapReference.class,
            new String [][]{
              {"SNP_PHY_NODE.I_TGT_COMP_KM"
                  ,"SNP_MAP_REF.I_MAP_REF"}});

      addOneToOneNonOwnedMapping(descriptor, "mExtractComponentKM", MapReference.class,
            new String [][]{
              {"SNP_PHY_NODE.I_SRC_COMP_KM"
                  ,"SNP_MAP_REF.I_MAP_REF"}});
      
      addOneToOneNonOwnedMapping(descriptor, "mCheckComponentKM", MapReference.class,
            new String [][]{
              {"SNP_PHY_NODE.I_CHECK_KM"
                  ,"SNP_MAP_REF.I_MAP_REF"}});
      
      addOneToOneNonOwnedMapping(descriptor, "mExternalComponentRef", MapReference.class,
            new String [][]{
              {"SNP_PHY_NODE.I_MAP_REF"
                  ,"SNP_MAP_REF.I_MAP_REF"}});

      // Expression rows point back through SNP_PHY_EXPR.I_OWNER_PHY_NODE, the column the physical
      // expression descriptor maps as mOwner.
      OneToManyMapping physicalExpressionsMap = createOneToManyMapping(
            "mPhysicalExpressions",
            MapPhysicalExpression.class,
            true,
            false,
            null,
            new String [][]{{"SNP_PHY_EXPR.I_OWNER_PHY_NODE","SNP_PHY_NODE.I_PHY_NODE"}},
            new String[]{"mInternalId"},
            true);
      
      // Loads the expressions of many nodes in one query that lists their keys in an IN clause,
      // instead of one query per node.
      physicalExpressionsMap.setBatchFetchType(BatchFetchType.IN);
      descriptor.addMapping(physicalExpressionsMap);

      descriptor.addMapping(createDirectToFieldMapping("mName", "SNP_PHY_NODE.NAME"));
      descriptor.addMapping(createDirectToFieldMapping("mBusinessName", "SNP_PHY_NODE.BUSINESS_NAME"));
      descriptor.addMapping(createDirectToFieldMapping("mDescription", "SNP_PHY_NODE.DESCRIPT"));
      // The key column is mapped to mInternalId as well as serving as the primary key, so each
      // node carries its own identifier.
      descriptor.addMapping(createDirectToFieldMapping("mInternalId", "SNP_PHY_NODE.I_PHY_NODE"));
      // Node type is stored as one letter. For example, REFERENCE is written as R, and an R read
      // back becomes REFERENCE.
      descriptor.addMapping(createEnumMapping("mNodeType", "SNP_PHY_NODE.NODE_TYPE",
            MapPhysicalNode.PhysicalNodeType.BASIC,
            new Object[][]
            {
                  {MapPhysicalNode.PhysicalNodeType.BASIC,      "B"},
                  {MapPhysicalNode.PhysicalNodeType.AP,         "A"},
                  {MapPhysicalNode.PhysicalNodeType.REFERENCE,  "R"}
            }
      ));          
      // The referenced component and connector point names are stored as plain text, next to the
      // mRefLogicalComponent and mRefConnectorPoint key links.
      descriptor.addMapping(createDirectToFieldMapping("mStageTableName", "SNP_PHY_NODE.STAGE_TABLE_NAME"));
      descriptor.addMapping(createDirectToFieldMapping("mRefLogicalComponentName", "SNP_PHY_NODE.REF_COMP_NAME"));
      descriptor.addMapping(createDirectToFieldMapping("mRefLogicalCPName", "SNP_PHY_NODE.REF_CP_NAME"));
      descriptor.addMapping(createBooleanMapping("mIsFixedByHint", "SNP_PHY_NODE.IND_FIXED_BY_HINT"));
      descriptor.addMapping(createBooleanMapping("mIsFixedExecutionUnit", "SNP_PHY_NODE.IS_FIXED_EU"));
      descriptor.addMapping(createBooleanMapping("mIsFixedByTechnology", "SNP_PHY_NODE.IND_FIXED_BY_TECHNO"));
      
      // The hint sync state reuses the expression hint enum, but here NO_HINT is paired with a
      // null column value instead of N. The other hints keep the same letters as the expression
      // table; for example, STAGING is still G.
      descriptor.addMapping(createEnumMapping("mLastHandledHint", "SNP_PHY_NODE.HINT_SYNC_STATE",
            MapExpression.ExecuteOnLocation.NO_HINT,
            new Object[][]
            {
                  {MapExpression.ExecuteOnLocation.NO_HINT,    null},
                  {MapExpression.ExecuteOnLocation.SOURCE,     "S"},
                  {MapExpression.ExecuteOnLocation.STAGING,    "G"},
                  {MapExpression.ExecuteOnLocation.TARGET,     "T"}
            }
      ));          
      
      return descriptor;
   }
}
