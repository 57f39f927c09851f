package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.AbstractOdiWsBasePhysicalSchema;
import oracle.odi.domain.topology.OdiWsPhysicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Maps the SOAP web service flavour of a physical schema as a subclass of
 * AbstractOdiWsBasePhysicalSchema on the shared SNP_PSCHEMA table: the WSDL service, port and
 * binding it calls, and the user of the service.
 */
public class OdiWsPhysicalSchemaDescriptorFactory
		extends AbstractClassDescriptorFactory {

	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiWsPhysicalSchema.class);
		descriptor.addTableName("SNP_PSCHEMA");
		descriptor.addPrimaryKeyFieldName("SNP_PSCHEMA.I_PSCHEMA");
		// Rows share SNP_PSCHEMA and its key with the other physical schemas. The inherited
		// attributes come from the parent descriptor, so only the SOAP columns are added here.
		descriptor.getInheritancePolicy().setParentClass(
				AbstractOdiWsBasePhysicalSchema.class);
		descriptor.getQueryManager().checkCacheForDoesExist();

		descriptor.addMapping(createDirectToFieldMapping("wsdlService", "SNP_PSCHEMA.WSDL_SERVICE"));
		descriptor.addMapping(createDirectToFieldMapping("wsdlPortName", "SNP_PSCHEMA.WSDL_PORT_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("wsdlPortAddress", "SNP_PSCHEMA.WSDL_PORT_ADDRESS"));
		// The override is kept in its own column, so wsdlPortAddress keeps its value when an
		// override is set.
		descriptor.addMapping(createDirectToFieldMapping("wsOverridePortAddress",
				"SNP_PSCHEMA.WS_OVERRIDE_PORT_ADDRESS"));
		descriptor.addMapping(createDirectToFieldMapping("wsdlBinding", "SNP_PSCHEMA.WSDL_BINDING"));
		descriptor.addMapping(createDirectToFieldMapping("wsUser", "SNP_PSCHEMA.WS_USER"));
		descriptor.addMapping(createDirectToFieldMapping("wsPass", "SNP_PSCHEMA.WS_PASS"));

		return descriptor;
	}
}
