/*
 * Maps OdiKMTemplateTemplateJoin onto SNP_TEMPLATE_JOIN, where each row links one KM template to
 * another. Both key columns are foreign keys into SNP_KM_TEMPLATE, so the ordered pair identifies
 * the row and is stored only once.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiKMTemplateTemplateJoin;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiKMTemplateTemplateJoinDescriptorFactory
       extends AbstractClassDescriptorFactory {

  public OdiKMTemplateTemplateJoinDescriptorFactory() {

  }

   public ClassDescriptor createClassDescriptor()
     throws Exception
   {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiKMTemplateTemplateJoin.class);
    descriptor.addTableName("SNP_TEMPLATE_JOIN");
    descriptor.addPrimaryKeyFieldName("SNP_TEMPLATE_JOIN.I_KM_TEMPLATE");
    descriptor.addPrimaryKeyFieldName("SNP_TEMPLATE_JOIN.I_KM_TEMPLATE_REF");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiKMTemplateTemplateJoin");
    descriptor.getQueryManager().checkCacheForDoesExist();
    addSecondClassMappings(descriptor);
    // kmTemplate matches the owned odiKMTemplateTemplateJoinList in
    // OdiKMTemplateDescriptorFactory. kmTemplateRef below matches the non-owned
    // odiKMTemplateTemplateJoinRefList, and both join to the same SNP_KM_TEMPLATE.I_KM_TEMPLATE
    // column.
    addOneToOneNonOwnedMapping(descriptor, 
      "kmTemplate", 
      OdiKMTemplate.class, 
      new String[][] { { "SNP_TEMPLATE_JOIN.I_KM_TEMPLATE", 
        "SNP_KM_TEMPLATE.I_KM_TEMPLATE" } });
    addOneToOneNonOwnedMapping(descriptor, 
      "kmTemplateRef", 
      OdiKMTemplate.class, 
      new String[][] { { "SNP_TEMPLATE_JOIN.I_KM_TEMPLATE_REF", 
        "SNP_KM_TEMPLATE.I_KM_TEMPLATE" } });
    return descriptor;
  }
}
