/*
 * Maps OdiRefMember to SNP_DIM_REF_MEM rows keyed by I_DIM_REF_MEMBER. Each member links to a
 * parent reference, a natural-key member and three columns. Every one-to-one mapping here takes
 * its ownership and indirection arguments from the two static fields, and a
 * MissingRefDeletionHandler receives the descriptor's events.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.dimension.OdiNaturalKeyMember;
import oracle.odi.domain.dimension.OdiParentRef;
import oracle.odi.domain.dimension.OdiRefMember;
import oracle.odi.domain.model.OdiColumn;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiRefMemberDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  /**
   * Both flags are mutable statics read each time createClassDescriptor runs. Changing either one
   * alters all five one-to-one mappings in every descriptor built afterwards.
   */
  static boolean USE_INDIRECTION = false;
  static boolean NOT_PRIVATELY_OWNED = false;
  
  public OdiRefMemberDescriptorFactory() {}
  
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    

    descriptor.setJavaClass(OdiRefMember.class);
    

    descriptor.addTableName("SNP_DIM_REF_MEM");
    

    descriptor.addPrimaryKeyFieldName("I_DIM_REF_MEMBER");
    

    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    

    // Queries must use the alias ParentReferenceMember, which differs from the class name.
    descriptor.setAlias("ParentReferenceMember");
    

    descriptor.getQueryManager().checkCacheForDoesExist();
    

    descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
    

    // internalId reads the same column as the primary key.
    descriptor.addMapping(createDirectToFieldMapping("internalId", "I_DIM_REF_MEMBER"));
    

    addSecondClassMappings(descriptor);
    

    // parentRef follows I_OWNER_DIM_PAR_REF to SNP_DIM_PAR_REF.I_DIM_PAR_REF.
    descriptor.addMapping(createOneToOneMapping("parentRef", OdiParentRef.class, NOT_PRIVATELY_OWNED, new String[][] { { "SNP_DIM_REF_MEM.I_OWNER_DIM_PAR_REF", "SNP_DIM_PAR_REF.I_DIM_PAR_REF" } }, USE_INDIRECTION, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("naturalKeyMember", OdiNaturalKeyMember.class, NOT_PRIVATELY_OWNED, new String[][] { { "SNP_DIM_REF_MEM.I_DIM_NATKEY_MEM", "SNP_DIM_NATKEY_MEM.I_DIM_NATKEY_MEMBER" } }, USE_INDIRECTION, false, (String[][]) null, null));
    

    // boundColumn, boundErrorColumn and boundStagingColumn all target SNP_COL.I_COL, each through
    // its own column, so a single OdiColumn can be referenced by several of them.
    descriptor.addMapping(createOneToOneMapping("boundColumn", OdiColumn.class, NOT_PRIVATELY_OWNED, new String[][] { { "SNP_DIM_REF_MEM.I_COL", "SNP_COL.I_COL" } }, USE_INDIRECTION, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("boundErrorColumn", OdiColumn.class, NOT_PRIVATELY_OWNED, new String[][] { { "SNP_DIM_REF_MEM.I_ERR_COL", "SNP_COL.I_COL" } }, USE_INDIRECTION, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("boundStagingColumn", OdiColumn.class, NOT_PRIVATELY_OWNED, new String[][] { { "SNP_DIM_REF_MEM.I_STG_COL", "SNP_COL.I_COL" } }, USE_INDIRECTION, false, (String[][]) null, null));
    
    return descriptor;
  }
}
