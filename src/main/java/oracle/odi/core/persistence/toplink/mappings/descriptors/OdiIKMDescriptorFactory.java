/*
 * Builds the EclipseLink descriptor for OdiIKM, a subclass of AbstractComponentKM stored in
 * SNP_TRT, whose one addition is a list of OdiIKMLine rows joined on I_TRT.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiIKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiIKMDescriptorFactory extends AbstractClassDescriptorFactory
{
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiIKM.class);
		descriptor.addTableName("SNP_TRT");
		descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
		descriptor.getInheritancePolicy().setParentClass(AbstractComponentKM.class);
		// Queries on OdiIKM return only OdiIKM instances; subclasses are not read.
		descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
		descriptor.setAlias("OdiIKM");
        descriptor.setProperty("hasIndChange", Boolean.TRUE);
		
		descriptor.getQueryManager().checkCacheForDoesExist();

		// 1:N relationships
		final String[][] LINE_JOIN = { { "SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT" }, };
		// Uses the library's IndirectList rather than the OdiIndirectList container passed by the
		// other factories here.
		descriptor.addMapping(createOneToManyMapping("lines", OdiIKMLine.class, true, true, IndirectList.class, LINE_JOIN, null, false));

		return descriptor;
	}
}
