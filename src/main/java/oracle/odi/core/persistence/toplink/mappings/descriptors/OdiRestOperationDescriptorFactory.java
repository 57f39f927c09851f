/*
 * Builds the EclipseLink descriptor that maps OdiRestOperation objects onto rows of
 * SNP_REST_OPERATION, keyed by I_REST_OPERATION. It sets the cache policy and copies five scalar
 * columns into attributes. It links each operation back to the physical schema whose I_PSCHEMA
 * equals its I_OWNER_PSCHEMA. It also exposes the parameter rows that point at it as a list
 * ordered by position. OdiRestPhysicalSchema and OdiRestParameter need their own descriptors in
 * the same session for these links to resolve.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiRestOperation;
import oracle.odi.domain.topology.OdiRestParameter;
import oracle.odi.domain.topology.OdiRestPhysicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiRestOperationDescriptorFactory
		extends AbstractClassDescriptorFactory {

	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiRestOperation.class);
		descriptor.addTableName("SNP_REST_OPERATION");
		descriptor.addPrimaryKeyFieldName("SNP_REST_OPERATION" + "."
				+ "I_REST_OPERATION");
		// Soft-cache weak identity map: about the 100 most recently used operations stay softly
		// held, and the rest are held only weakly, so unused ones can be garbage collected.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiRestOperation");
		// The existence check before a write looks only in the cache, so an operation that is not
		// cached is treated as new and inserted.
		descriptor.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(descriptor);

		descriptor.addMapping(createDirectToFieldMapping("restOperationId",
				"SNP_REST_OPERATION" + "." + "I_REST_OPERATION"));
		descriptor.addMapping(createDirectToFieldMapping("name",
				"SNP_REST_OPERATION" + "." + "NAME"));
		descriptor.addMapping(createDirectToFieldMapping("resourceUri",
				"SNP_REST_OPERATION" + "." + "RESOURCE_URI"));
		descriptor.addMapping(createDirectToFieldMapping("method",
				"SNP_REST_OPERATION" + "." + "METHOD"));
		descriptor.addMapping(createDirectToFieldMapping("position",
				"SNP_REST_OPERATION" + "." + "POSITION"));
		addOneToOneNonOwnedMapping(descriptor, "restPhysicalSchema",
				OdiRestPhysicalSchema.class, new String[][] { {
						"SNP_REST_OPERATION" + "." + "I_OWNER_PSCHEMA",
						"SNP_PSCHEMA" + "." + "I_PSCHEMA" } });
		// Each operation owns its parameters. The join pairs SNP_REST_PARAM.I_OWNER_REST_OPERATION
		// with this table's key, and the list is sorted on the parameters' position attribute.
		addOneToManyOwnedSortedMapping(descriptor, "restparameters",
				OdiRestParameter.class, new String[][] { {
						"SNP_REST_PARAM" + "." + "I_OWNER_REST_OPERATION",
						"SNP_REST_OPERATION" + "." + "I_REST_OPERATION" } },
						new String[] { "position" });

		return descriptor;
	}
}
