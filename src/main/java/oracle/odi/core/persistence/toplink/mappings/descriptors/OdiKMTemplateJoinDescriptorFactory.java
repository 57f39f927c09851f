/*
 * Maps OdiKMTemplateJoin onto SNP_KM_TEMPLATE_JOIN, a link table that pairs a KM in SNP_TRT with a
 * template in SNP_KM_TEMPLATE. Its key is made of the two foreign-key columns, so each
 * KM-and-template pair appears at most once. The two one-to-one mappings read those same columns
 * to resolve the linked objects.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiKMTemplateJoin;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiKMTemplateJoinDescriptorFactory extends AbstractClassDescriptorFactory {

    public OdiKMTemplateJoinDescriptorFactory() {

    }

     public ClassDescriptor createClassDescriptor()
       throws Exception
     {
      RelationalDescriptor descriptor = new RelationalDescriptor();
      descriptor.setJavaClass(OdiKMTemplateJoin.class);
      descriptor.addTableName("SNP_KM_TEMPLATE_JOIN");
      descriptor.addPrimaryKeyFieldName("SNP_KM_TEMPLATE_JOIN.I_SNP_TRT");
      descriptor.addPrimaryKeyFieldName("SNP_KM_TEMPLATE_JOIN.I_SNP_KM_TEMPLATE");
      descriptor.useSoftCacheWeakIdentityMap();
      descriptor.setIdentityMapSize(100);
      descriptor.setAlias("OdiKMTemplateJoin");
      descriptor.getQueryManager().checkCacheForDoesExist();
      addSecondClassMappings(descriptor);
      addOneToOneNonOwnedMapping(descriptor, "km", OdiKM.class, new String[][] { { "SNP_KM_TEMPLATE_JOIN.I_SNP_TRT", "SNP_TRT.I_TRT" } });
      // This is the other end of the kmTemplateJoinList collection in
      // OdiKMTemplateDescriptorFactory, which joins on the same I_SNP_KM_TEMPLATE column.
      addOneToOneNonOwnedMapping(descriptor, 
        "kmTemplate", 
        OdiKMTemplate.class, 
        new String[][] { { "SNP_KM_TEMPLATE_JOIN.I_SNP_KM_TEMPLATE", 
          "SNP_KM_TEMPLATE.I_KM_TEMPLATE" } });
      return descriptor;
    }
}
