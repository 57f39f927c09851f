/*
 * Builds the EclipseLink descriptor for AbstractOdiWsBasePhysicalSchema as a child of
 * OdiPhysicalSchema on SNP_PSCHEMA, adding only a mapping for its web-service policies.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.topology.AbstractOdiWsBasePhysicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiWebServicePolicy;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class AbstractOdiWsBasePhysicalSchemaDescriptorFactory extends
		AbstractClassDescriptorFactory {

	
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor lDescriptor = new RelationalDescriptor();
		lDescriptor.setJavaClass(AbstractOdiWsBasePhysicalSchema.class);
		lDescriptor.addTableName("SNP_PSCHEMA");
		lDescriptor.addPrimaryKeyFieldName("SNP_PSCHEMA.I_PSCHEMA");
		lDescriptor.getInheritancePolicy().setParentClass(OdiPhysicalSchema.class);
		// Does-exist checks during writes consult the cache instead of the database.
		lDescriptor.getQueryManager().checkCacheForDoesExist();
		
		// Policies are the SNP_WS_POLICY rows whose I_PSCHEMA equals this schema's key, gathered
		// into an OdiIndirectList container.
		lDescriptor.addMapping(createOneToManyMapping("wsPolicies", OdiWebServicePolicy.class, 
				true, // private owned 
				true,
				OdiIndirectList.class, 
				new String[][]{{"SNP_WS_POLICY.I_PSCHEMA", "SNP_PSCHEMA.I_PSCHEMA"}}, 
				new String[]{"wsPolicyIdentifier"}, 
				false
		));
		return lDescriptor;
	}
}
