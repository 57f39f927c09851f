package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.OdiLanguageElement;
import oracle.odi.domain.topology.language.OdiSubLanguage;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class is used to describe the OdiSubLanguage class.
 * 
 */
public class OdiSubLanguageDescriptorFactory extends
    AbstractClassDescriptorFactory
{
  /**
   * (1)Set the java class. <BR>
   * (2)Set table name and primary key. <BR>
   * (3)Set identity map properties. <BR>
   * (4)Add mappings as per the super class. <BR>
   * (5)Add id, name, type and usage flag mappings. <BR>
   * (6)Add language one to one mapping. <BR>
   * (7)Add language elements one to many mapping. <BR>
   * 
   * @return ClassDescriptor the ClassDescriptor for the OdiSubLanguage.
   */
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    // (1)
    descriptor.setJavaClass(OdiSubLanguage.class);
    // (2)
    descriptor.addTableName("SNP_SUB_LANG");
    // I_SUB_LANG is both the key and the source of subLanguageId, so changing that field changes
    // the row's identity.
    descriptor.addPrimaryKeyFieldName("SNP_SUB_LANG.I_SUB_LANG");
    // (3)
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSubLanguage");
    // Existence is decided from the cache only; an uncached sub-language is treated as new.
    descriptor.getQueryManager().checkCacheForDoesExist();
    // (4)
    addSecondClassMappings(descriptor);
    // (5)
    descriptor.addMapping(createDirectToFieldMapping("subLanguageId",
        "SNP_SUB_LANG.I_SUB_LANG"));
    descriptor.addMapping(createDirectToFieldMapping("name",
        "SNP_SUB_LANG.SL_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("type",
        "SNP_SUB_LANG.SL_TYPE"));
    // Each US_ column holds one flag stating where the sub-language may be used.
    descriptor.addMapping(createBooleanMapping("canBeUsedInFilter",
        "SNP_SUB_LANG.US_FILTER"));
    descriptor.addMapping(createBooleanMapping("canBeUsedInFrom",
        "SNP_SUB_LANG.US_FROM"));
    descriptor.addMapping(createBooleanMapping("canBeUsedInTask",
        "SNP_SUB_LANG.US_TASK"));
    descriptor.addMapping(createBooleanMapping("canBeUsedInMapping",
        "SNP_SUB_LANG.US_MAPPING"));

    // (6)
    descriptor.addMapping(createOneToOneMapping("language",
        OdiLanguage.class, false, new String[][]
        { new String[]
        { "SNP_SUB_LANG.I_LANG", "SNP_LANG.I_LANG" } }, false, false,
        (String[][]) null, null));

    // (7)
    descriptor.addMapping(createOneToManyMapping("elements",
        OdiLanguageElement.class, true, true, OdiIndirectList.class,
        new String[][]
        { new String[]
        { "SNP_LANG_ELT.I_SUB_LANG", "SNP_SUB_LANG.I_SUB_LANG" } },
        new String[]
        { "name" }, false));

    // Elements join on SNP_LANG_ELT.I_SUB_LANG. In one-to-many pairs the element's column comes
    // first and the owner's key second, the reverse of the one-to-one pair for language.
    return descriptor;
  }
}
