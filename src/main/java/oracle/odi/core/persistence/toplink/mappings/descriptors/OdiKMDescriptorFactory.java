/*
 * Supplies the descriptor for OdiKM, which is declared a subclass of OdiProcedure and stored in
 * the same SNP_TRT table. It adds only the KM-specific columns, plus custom descriptor properties
 * and an insert/update/delete listener; the shared columns come from the parent descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiProcedure;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiKMDescriptorFactory
        extends AbstractClassDescriptorFactory {

    public OdiKMDescriptorFactory() {
    }

    @Override
    public ClassDescriptor createClassDescriptor()
            throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiKM.class);
        descriptor.addTableName("SNP_TRT");
        descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
        // As a child of OdiProcedure, OdiKM takes over the parent's mappings.
        // setReadAllSubclassesViewName sends queries that read across all subclasses to SNP_TRT.
        descriptor.getInheritancePolicy().setParentClass(OdiProcedure.class);
        descriptor.getInheritancePolicy().setReadAllSubclassesViewName("SNP_TRT");
        descriptor.setAlias("OdiKM");
        // These three entries are plain descriptor properties, read back through getProperty by
        // other code; nothing in this method uses them.
        descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
        descriptor.setProperty("parentName", "project");
        descriptor.setProperty("parentClass", OdiProcedure.class);
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.addMapping(createDirectToFieldMapping("buildNumber",
                "SNP_TRT.KM_VERSION"));
        descriptor.addMapping(createDirectToFieldMapping("checksum",
                "SNP_TRT.L_CHECKSUM"));
        // Only this boolean mapping passes the extra true argument; defaultKm uses the shorter
        // form. Both boolean columns are written without the SNP_TRT prefix that the direct
        // mappings above carry.
        descriptor.addMapping(createBooleanMapping("setBasedOperatorSupported",
                "IND_SUPP_SET_BASED", true));
        descriptor.addMapping(createBooleanMapping("defaultKm",
                "KM_DEFAULT"));
        return descriptor;
    }
}
