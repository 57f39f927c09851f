package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.sequence.OdiStandardSequenceValue;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class is used to describe the OdiStandardSequenceValue class.
 * 
 */
public class OdiStandardSequenceValueDescriptorFactory extends
    AbstractClassDescriptorFactory
{
  /**
   * The constructor does nothing other than just calling its super class.
   */
  public OdiStandardSequenceValueDescriptorFactory()
  {
    super();
  }

  /**
   * (1)Set the java class. <BR>
   * (2)Set table name and primary keys. <BR>
   * (3)Set identity map properties. <BR>
   * (4)Add context code, name and value field mappings. <BR>
   * 
   * @return ClassDescriptor the RelationalDescriptor for the
   *         OdiStandardSequenceValue.
   */
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    // (1)
    descriptor.setJavaClass(OdiStandardSequenceValue.class);
    // (2)
    descriptor.addTableName("SNP_SEQ_DATA");
    // One row per context and sequence name; the two columns together form the key, so a name may
    // exist once in each context.
    descriptor.addPrimaryKeyFieldName("SNP_SEQ_DATA.CONTEXT_CODE");
    descriptor.addPrimaryKeyFieldName("SNP_SEQ_DATA.SEQ_NAME");
    // (3)
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiStandardSequenceValue");
    // Existence is judged from the cache alone, with no select, so a value that is not cached is
    // written as new.
    descriptor.getQueryManager().checkCacheForDoesExist();

    // (4)
    addFirstClassMappings(descriptor);
    // contextCode and name are read straight from the key columns, so changing either changes the
    // row's identity.
    descriptor.addMapping(createDirectToFieldMapping("contextCode",
        "SNP_SEQ_DATA.CONTEXT_CODE"));
    descriptor.addMapping(createDirectToFieldMapping("name",
        "SNP_SEQ_DATA.SEQ_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("value",
        "SNP_SEQ_DATA.STD_POS"));

    return descriptor;
  }
}
