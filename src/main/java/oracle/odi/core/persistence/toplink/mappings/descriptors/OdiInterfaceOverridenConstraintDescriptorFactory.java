/*
 * Builds the EclipseLink descriptor for the constraints an OdiInterface overrides, stored in
 * SNP_POP_CONSTRAINT. A row is identified by the combination of constraint name, constraint type
 * and owning interface, so one interface can hold several overrides that differ in name or type.
 * The odiInterface reference reuses I_POP, which is both part of the key and the join to SNP_POP
 * that OdiInterface's constraints collection also uses.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiInterfaceOverridenConstraintDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        // The nested class is loaded by its binary name; if it is missing, this surfaces as
        // ClassNotFoundException.
        descriptor.setJavaClass(Class.forName("oracle.odi.domain.project.OdiInterface$OverridenConstraint"));
        descriptor.addTableName("SNP_POP_CONSTRAINT");
        descriptor.addPrimaryKeyFieldName("SNP_POP_CONSTRAINT.CONST_NAME");
        descriptor.addPrimaryKeyFieldName("SNP_POP_CONSTRAINT.CONST_TYPE");
        descriptor.addPrimaryKeyFieldName("SNP_POP_CONSTRAINT.I_POP");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiInterface$OverridenConstraint");
        descriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("constName", "SNP_POP_CONSTRAINT.CONST_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("constType", "SNP_POP_CONSTRAINT.CONST_TYPE"));
        descriptor.addMapping(createOneToOneMapping("odiInterface", oracle.odi.domain.project.OdiInterface.class, false, new String[][] { { "SNP_POP_CONSTRAINT.I_POP", "SNP_POP.I_POP"} }, true, false, (String[][])null, null));
        descriptor.addMapping(createBooleanMapping("forcedValue", "FORCED_VALUE"));

        return descriptor;
    }
}
