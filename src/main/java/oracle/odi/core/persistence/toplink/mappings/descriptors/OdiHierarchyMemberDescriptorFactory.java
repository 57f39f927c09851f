/*
 * Builds the EclipseLink descriptor for OdiHierarchyMember rows in SNP_DIM_HIER_MEM, keyed by
 * I_DIM_HIER_MEM. Besides its key, its position and the inherited second-class mappings, a member
 * links one-to-one to its owning OdiHierarchy, its OdiLevel and its OdiParentRef. It also holds a
 * list of OdiSkipLevel rows that reference it through I_OWNER_HIER_MEM. The hierarchy link uses
 * exactly the column pair of the hierMembers list in the hierarchy descriptor, so the two ends
 * agree only while both arrays match.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.dimension.OdiHierarchy;
import oracle.odi.domain.dimension.OdiHierarchyMember;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiParentRef;
import oracle.odi.domain.dimension.OdiSkipLevel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiHierarchyMemberDescriptorFactory extends AbstractClassDescriptorFactory
{
	/**
	 * Static, non-final flags shared by the three one-to-one mappings below; reassigning one
	 * affects every descriptor built later.
	 */
	static boolean USE_INDIRECTION = false;
	static boolean NOT_PRIVATELY_OWNED = false;

	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiHierarchyMember.class);
		descriptor.addTableName("SNP_DIM_HIER_MEM");
		descriptor.addPrimaryKeyFieldName("I_DIM_HIER_MEM");

		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("HierarchyMember");

		descriptor.getQueryManager().checkCacheForDoesExist();
		descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

		// Primary Key Attributes
		descriptor.addMapping(createDirectToFieldMapping("internalId", "I_DIM_HIER_MEM"));

		// Position
		descriptor.addMapping(createDirectToFieldMapping("position", "POS"));

		addSecondClassMappings(descriptor);

		final String[][] HIERARCHY_JOIN = { { "SNP_DIM_HIER_MEM.I_OWNER_DIM_HIER", "SNP_DIM_HIER.I_DIM_HIER" }, };
		descriptor.addMapping(createOneToOneMapping("hierarchy", OdiHierarchy.class, NOT_PRIVATELY_OWNED, HIERARCHY_JOIN, USE_INDIRECTION, false, null, null));

		final String[][] LEVEL_JOIN = { { "SNP_DIM_HIER_MEM.I_DIM_LEVEL", "SNP_DIM_LEVEL.I_DIM_LEVEL" }, };
		descriptor.addMapping(createOneToOneMapping("level", OdiLevel.class, NOT_PRIVATELY_OWNED, LEVEL_JOIN, USE_INDIRECTION, false, null, null));

		final String[][] PARENT_REF_JOIN = { { "SNP_DIM_HIER_MEM.I_DIM_PAR_REF", "SNP_DIM_PAR_REF.I_DIM_PAR_REF" }, };
		descriptor.addMapping(createOneToOneMapping("parentRef", OdiParentRef.class, NOT_PRIVATELY_OWNED, PARENT_REF_JOIN, USE_INDIRECTION, false, null, null));

		final String[][] SKIP_LEVELS_JOIN = { { "SNP_DIM_SKIP_LEVEL.I_OWNER_HIER_MEM", "SNP_DIM_HIER_MEM.I_DIM_HIER_MEM" }, };
		// Skip levels are found through their own owner column, the reverse direction of the
		// one-to-one links above.
		descriptor.addMapping(createOneToManyMapping("skipLevels", OdiSkipLevel.class, true, true, OdiIndirectList.class, SKIP_LEVELS_JOIN, null, false));

		return descriptor;
	}
}
