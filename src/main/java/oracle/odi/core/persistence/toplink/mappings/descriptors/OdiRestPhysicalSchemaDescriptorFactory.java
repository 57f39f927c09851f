/*
 * Describes OdiRestPhysicalSchema as a child of AbstractOdiWsBasePhysicalSchema in EclipseLink's
 * inheritance policy, stored in SNP_PSCHEMA with key I_PSCHEMA. No cache or scalar mappings are
 * declared here, so those come through the parent's descriptor. A listener receives insert and
 * update events. The owned operation list closes the loop with the operation descriptor's back
 * reference.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.OdiRestPhysicalSchemaInsertUpdateHandler;
import oracle.odi.domain.topology.AbstractOdiWsBasePhysicalSchema;
import oracle.odi.domain.topology.OdiRestOperation;
import oracle.odi.domain.topology.OdiRestPhysicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiRestPhysicalSchemaDescriptorFactory
		extends AbstractClassDescriptorFactory {

	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiRestPhysicalSchema.class);
		descriptor.addTableName("SNP_PSCHEMA");
		descriptor.addPrimaryKeyFieldName("SNP_PSCHEMA" + "." + "I_PSCHEMA");
		descriptor.getInheritancePolicy().setParentClass(
				AbstractOdiWsBasePhysicalSchema.class);
		descriptor.getQueryManager().checkCacheForDoesExist();
		descriptor.getDescriptorEventManager().addListener(
				new OdiRestPhysicalSchemaInsertUpdateHandler());

		// Operations are sorted by restOperationId rather than by their position attribute, so
		// list order follows id values.
		addOneToManyOwnedSortedMapping(descriptor, "restOperations",
				OdiRestOperation.class, new String[][] { {
						"SNP_REST_OPERATION" + "." + "I_OWNER_PSCHEMA",
						"SNP_PSCHEMA" + "." + "I_PSCHEMA" } },
						new String[] { "restOperationId" });

		return descriptor;
	}
}
