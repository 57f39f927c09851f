/*
 * Maps OdiRestParameter onto SNP_REST_PARAM with the same cache settings as the operation
 * descriptor. It maps four scalar columns, an enum stored as a one-letter code, and a back
 * reference to the owning operation. The back reference uses the same column pair that the
 * operation's owned list joins on, so both sides of the relationship read one foreign key.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiRestOperation;
import oracle.odi.domain.topology.OdiRestParameter;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiRestParameterDescriptorFactory
		extends AbstractClassDescriptorFactory {

	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiRestParameter.class);
		descriptor.addTableName("SNP_REST_PARAM");
		descriptor.addPrimaryKeyFieldName("SNP_REST_PARAM" + "."
				+ "I_REST_PARAM");
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiRestParameter");
		// The existence check consults only the cache, so an uncached parameter is written as an
		// insert.
		descriptor.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(descriptor);

		descriptor.addMapping(createDirectToFieldMapping("restParamId",
				"SNP_REST_PARAM" + "." + "I_REST_PARAM"));
		descriptor.addMapping(createDirectToFieldMapping("name", "SNP_REST_PARAM"
				+ "." + "NAME"));
		descriptor.addMapping(createDirectToFieldMapping("value", "SNP_REST_PARAM"
				+ "." + "VALUE"));
		descriptor.addMapping(createDirectToFieldMapping("position",
				"SNP_REST_PARAM" + "." + "POSITION"));
		// TYPE holds one letter per parameter kind. For example, a HEADER parameter is written as
		// H, and a row holding H is read back as HEADER.
		descriptor.addMapping(createEnumMapping("type", "TYPE",
				OdiRestParameter.RestParameterType.QUERY, new Object[][] {
						{ OdiRestParameter.RestParameterType.QUERY, "Q" },
						{ OdiRestParameter.RestParameterType.HEADER, "H" },
						{ OdiRestParameter.RestParameterType.TEMPLATE, "T" } }));
		// The parent is found by matching I_OWNER_REST_OPERATION to the operation's key, the
		// reverse of the pair used by the operation's restparameters list.
		addOneToOneNonOwnedMapping(descriptor, "parentRestOperation",
				OdiRestOperation.class, new String[][] { {
						"SNP_REST_PARAM" + "." + "I_OWNER_REST_OPERATION",
						"SNP_REST_OPERATION" + "." + "I_REST_OPERATION" } });

		return descriptor;
	}
}
