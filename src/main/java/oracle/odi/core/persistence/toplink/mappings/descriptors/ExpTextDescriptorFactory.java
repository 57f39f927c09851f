/*
 * Builds the descriptor that maps ExpText objects to table SNP_EXP_TXT_HEADER. The key I_TXT is
 * exposed as id and FULL_TXT as text, and objects are cached in a soft weak identity map of 100
 * entries.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.texts.ExpText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class ExpTextDescriptorFactory extends AbstractClassDescriptorFactory
{

  @SuppressWarnings("unchecked")
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(ExpText.class);
    descriptor.addTableName("SNP_EXP_TXT_HEADER");
    descriptor.addPrimaryKeyFieldName("SNP_EXP_TXT_HEADER.I_TXT");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("ExpText");

    // No event listeners are registered here, so deleting an ExpText runs none of the deletion
    // handlers that the other descriptors add.
    descriptor.getQueryManager().checkCacheForDoesExist();

    addSecondClassMappings(descriptor);

    descriptor.addMapping(createDirectToFieldMapping("id",
        "SNP_EXP_TXT_HEADER.I_TXT"));
    descriptor.addMapping(createDirectToFieldMapping("text",
        "SNP_EXP_TXT_HEADER.FULL_TXT"));

    return descriptor;

  }

}
