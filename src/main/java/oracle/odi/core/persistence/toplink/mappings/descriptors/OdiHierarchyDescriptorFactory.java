/*
 * Builds the EclipseLink descriptor for OdiHierarchy rows in SNP_DIM_HIER, keyed by I_DIM_HIER. It
 * combines the inherited second-class mappings with name, description, position and a
 * default-hierarchy flag, a one-to-one link to the owning OdiDimension, and a list of
 * OdiHierarchyMember rows that point back at this hierarchy.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiHierarchy;
import oracle.odi.domain.dimension.OdiHierarchyMember;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiHierarchyDescriptorFactory extends AbstractClassDescriptorFactory
{
	/**
	 * Static and not final, so assigning either flag changes every descriptor built afterwards;
	 * both are passed by position to createOneToOneMapping.
	 */
	static boolean USE_INDIRECTION = false;
	static boolean NOT_PRIVATELY_OWNED = false;

	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiHierarchy.class);
		descriptor.addTableName("SNP_DIM_HIER");
		// Column names here are unqualified; EclipseLink resolves them against the descriptor's
		// single table SNP_DIM_HIER.
		descriptor.addPrimaryKeyFieldName("I_DIM_HIER");
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("Hierarchy");
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
		// Primary Key Attributes
		descriptor.addMapping(createDirectToFieldMapping("internalId", "I_DIM_HIER"));

		addSecondClassMappings(descriptor);

		// Elementary attributes
		descriptor.addMapping(createDirectToFieldMapping("name", "NAME"));
		descriptor.addMapping(createDirectToFieldMapping("description", "DESCRIPTION"));

		final String[][] DIMENSION_JOIN = { { "SNP_DIM_HIER.I_OWNER_DIM", "SNP_DIMENSION.I_DIM" }, };
		descriptor.addMapping(createOneToOneMapping("dimension", OdiDimension.class, NOT_PRIVATELY_OWNED, DIMENSION_JOIN, USE_INDIRECTION, false, null, null));

		final String[][] HIER_MEMBER_JOIN = { { "SNP_DIM_HIER_MEM.I_OWNER_DIM_HIER", "SNP_DIM_HIER.I_DIM_HIER" }, };
		// Reads the members whose I_OWNER_DIM_HIER equals this hierarchy's key; the member
		// descriptor uses the same column pair for its link back.
		descriptor.addMapping(createOneToManyMapping("hierMembers", OdiHierarchyMember.class, true, true, OdiIndirectList.class, HIER_MEMBER_JOIN, null, false));

		// Position
		descriptor.addMapping(createDirectToFieldMapping("position", "POS"));
		
		// Is Loading Hier
		descriptor.addMapping(createBooleanMapping("isDefaultHierarchy", "IS_LOADING_HIER"));
		return descriptor;
	}
}
