/*
 * Builds the EclipseLink descriptor that maps each web service policy to one SNP_WS_POLICY row
 * keyed by I_WS_POLICY. A row holds a policy identifier, a configuration parameter with its value
 * and override, two flags, and a link to the physical schema it belongs to.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.AbstractOdiWsBasePhysicalSchema;
import oracle.odi.domain.topology.OdiWebServicePolicy;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the descriptor for OdiWebServicePolicy rows in SNP_WS_POLICY, each belonging to one web
 * service physical schema.
 */
public class OdiWebServicePolicyDescriptorFactory
		extends AbstractClassDescriptorFactory {

	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiWebServicePolicy.class);
		descriptor.addTableName("SNP_WS_POLICY");
		descriptor.addPrimaryKeyFieldName("SNP_WS_POLICY.I_WS_POLICY");
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiWebServicePolicy");
		descriptor.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(descriptor);

		descriptor.addMapping(createDirectToFieldMapping("wsPolicyId", "SNP_WS_POLICY.I_WS_POLICY"));
		descriptor.addMapping(createDirectToFieldMapping("wsPolicyIdentifier", "SNP_WS_POLICY.POLICY_IDENTIFIER"));
		descriptor.addMapping(createDirectToFieldMapping("wsConfigParamName", "SNP_WS_POLICY.CONFIG_PARAM_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("wsConfigParamValue", "SNP_WS_POLICY.CONFIG_PARAM_VALUE"));
		descriptor.addMapping(createDirectToFieldMapping("wsConfigParamOverrideValue",
				"SNP_WS_POLICY.CONFIG_PARAM_OVERRIDE"));
		// USE_DEFAULT and POLICY_ENABLED are converted to booleans by a shared helper rather than
		// mapped as raw column values.
		descriptor.addMapping(createBooleanMapping("wsUseDefault", "SNP_WS_POLICY.USE_DEFAULT"));
		descriptor.addMapping(createBooleanMapping("wsPolicyEnabled", "SNP_WS_POLICY.POLICY_ENABLED"));
		// The link targets the abstract web service physical schema base class, so a policy can
		// point to any of its subclasses, joined on I_PSCHEMA. The policy does not own the schema.
		addOneToOneNonOwnedMapping(descriptor, "physicalSchema", AbstractOdiWsBasePhysicalSchema.class,
				new String[][] { { "SNP_WS_POLICY.I_PSCHEMA", "SNP_PSCHEMA.I_PSCHEMA" } });

		return descriptor;
	}
}
