/*
 * Builds the EclipseLink descriptor for OdiJKM, a subclass in the OdiKM inheritance tree that
 * shares the SNP_TRT table and the I_TRT key. It adds only the JKM-specific mappings: its lines in
 * SNP_LINE_TRT, a journalizing flag and the OGG_JKM column.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiJKMDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(oracle.odi.domain.project.OdiJKM.class);
        descriptor.addTableName("SNP_TRT");
        descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
        descriptor.getInheritancePolicy().setParentClass(oracle.odi.domain.project.OdiKM.class);
        // Queries for OdiJKM return only OdiJKM instances and do not also read subclasses.
        descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
        descriptor.setAlias("OdiJKM");
        descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.addMapping(createOneToManyMapping("lines", oracle.odi.domain.project.OdiJKMLine.class, true, true, IndirectList.class, new String[][] { { "SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT"} }, null, false));

        // true is stored as C and false as S in IND_JRN_METHOD, with false passed as the default
        // argument.
        Object[][] conv1 = new Object[2][];
        conv1[0] = new Object[] {Boolean.valueOf(true), "C"};
        conv1[1] = new Object[] {Boolean.valueOf(false), "S"};
        descriptor.addMapping(createEnumMapping("consistentJournalize", "IND_JRN_METHOD", false, conv1));

        descriptor.addMapping(createDirectToFieldMapping("oggJKM", "SNP_TRT.OGG_JKM"));

        return descriptor;
    }
}
