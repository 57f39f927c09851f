/*
 * Builds the EclipseLink descriptor that maps OdiSkipLevel objects to rows of SNP_DIM_SKIP_LEVEL,
 * keyed by I_DIM_SKIP_LEVEL, with foreign-key references to one hierarchy member and one parent
 * reference. Both static flags go into both reference mappings, so a change to either flag affects
 * the two mappings alike.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.dimension.OdiHierarchyMember;
import oracle.odi.domain.dimension.OdiParentRef;
import oracle.odi.domain.dimension.OdiSkipLevel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class is used to describe the OdiSkipLevel class
 */
public class OdiSkipLevelDescriptorFactory extends AbstractClassDescriptorFactory
{
  /**
   * No indirection.
   */
  static boolean USE_INDIRECTION = false;

  /**
   * Object is not privately owned.
   */
  static boolean NOT_PRIVATELY_OWNED = false;

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiSkipLevel.class);
    descriptor.addTableName("SNP_DIM_SKIP_LEVEL");
    // The key column is given unqualified, and the same column is mapped to internalId below, so
    // that attribute carries the row identity.
    descriptor.addPrimaryKeyFieldName("I_DIM_SKIP_LEVEL");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("SkipLevel");
    descriptor.getQueryManager().checkCacheForDoesExist();
    // MissingRefDeletionHandler is registered as a descriptor event listener, so its callbacks run
    // on this class's persistence events.
    descriptor.getDescriptorEventManager().addListener(
        new MissingRefDeletionHandler());
    descriptor.addMapping(createDirectToFieldMapping("internalId",
        "I_DIM_SKIP_LEVEL"));
    addSecondClassMappings(descriptor);
    // I_OWNER_HIER_MEM joins to the hierarchy member key; the two flags are static and not final,
    // so changing them inside the package alters descriptors built afterwards.
    descriptor.addMapping(createOneToOneMapping("hierarchyMember",
        OdiHierarchyMember.class, NOT_PRIVATELY_OWNED, new String[][]
        { new String[]
        { "SNP_DIM_SKIP_LEVEL.I_OWNER_HIER_MEM",
            "SNP_DIM_HIER_MEM.I_DIM_HIER_MEM" } }, USE_INDIRECTION, false,
        (String[][]) null, null));
    descriptor.addMapping(createOneToOneMapping("parentRef",
        OdiParentRef.class, NOT_PRIVATELY_OWNED, new String[][]
        { new String[]
        { "SNP_DIM_SKIP_LEVEL.I_DIM_PAR_REF", "SNP_DIM_PAR_REF.I_DIM_PAR_REF" } },
        USE_INDIRECTION, false, (String[][]) null, null));
    return descriptor;
  }
}
