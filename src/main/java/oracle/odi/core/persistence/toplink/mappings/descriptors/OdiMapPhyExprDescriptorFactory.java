/*
 * Builds the EclipseLink descriptor for MapPhysicalExpression rows in SNP_PHY_EXPR. After the same
 * cache and listener setup as the other expression descriptors, it maps the key, the qualified
 * name of the referenced logical expression and a pushed-by-hint flag. It then adds five
 * one-to-one links: three to physical nodes, one to a logical expression and one to a map
 * reference.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiMapPhyExprDescriptorFactory extends AbstractClassDescriptorFactory 
{
   public ClassDescriptor createClassDescriptor() throws Exception 
   {
      RelationalDescriptor descriptor = new RelationalDescriptor();

      descriptor.setJavaClass(MapPhysicalExpression.class);
      descriptor.addTableName("SNP_PHY_EXPR");
      descriptor.addPrimaryKeyFieldName("SNP_PHY_EXPR.I_PHY_EXPR");
      descriptor.useSoftCacheWeakIdentityMap();
      descriptor.setIdentityMapSize(100);
      descriptor.setAlias("OdiMapPhyExpr");
      descriptor.getQueryManager().checkCacheForDoesExist();
      descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());
      descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
      descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
      addSecondClassMappings(descriptor);
      descriptor.addMapping(createDirectToFieldMapping("mInternalId", "SNP_PHY_EXPR.I_PHY_EXPR"));
      // The referenced logical expression's qualified name is kept as text in its own column,
      // separate from the mRefLogicalExpression key link below.
      descriptor.addMapping(createDirectToFieldMapping("mRefLogicalExpressionQualifiedName", "SNP_PHY_EXPR.REF_EXPR_QUAL_NAME"));
      
      descriptor.addMapping(createBooleanMapping("mIsPushedByHint", "SNP_PHY_EXPR.PUSHED_BY_HINT"));
      
      // mOwner joins on I_OWNER_PHY_NODE. The physical node descriptor uses that same column for
      // its mPhysicalExpressions list, so these are two sides of one relation.
      addOneToOneNonOwnedMapping(
            descriptor,      
            "mOwner",
            MapPhysicalNode.class,
            new String [][]{{"SNP_PHY_EXPR.I_OWNER_PHY_NODE"
                  ,"SNP_PHY_NODE.I_PHY_NODE"}});

      // mPushedFrom and mPushedTo target the same SNP_PHY_NODE table as mOwner but through
      // separate columns, so each of the three links is stored independently.
      addOneToOneNonOwnedMapping(
            descriptor,      
            "mPushedFrom",
            MapPhysicalNode.class,
            new String [][]{{"SNP_PHY_EXPR.I_FROM_PHY_NODE"
                  ,"SNP_PHY_NODE.I_PHY_NODE"}});

      addOneToOneNonOwnedMapping(
            descriptor,      
            "mPushedTo",
            MapPhysicalNode.class,
            new String [][]{{"SNP_PHY_EXPR.I_TO_PHY_NODE"
                  ,"SNP_PHY_NODE.I_PHY_NODE"}});
      
      addOneToOneNonOwnedMapping(
            descriptor,      
            "mRefLogicalExpression",
            MapExpression.class,
            new String [][]{{"SNP_PHY_EXPR.I_MAP_EXPR"
                  ,"SNP_MAP_EXPR.I_MAP_EXPR"}});
      
      // Unlike mRefLogicalExpression above, this link targets a MapReference row in SNP_MAP_REF
      // through I_RM_EXPR_REF.
      addOneToOneNonOwnedMapping(
            descriptor,      
            "mRefRMLogicalExpression",
            MapReference.class,
            new String [][]{{"SNP_PHY_EXPR.I_RM_EXPR_REF"
                  ,"SNP_MAP_REF.I_MAP_REF"}});
      
      return descriptor;
   }
}
