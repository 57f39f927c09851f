/*
 * Builds the EclipseLink descriptor for OdiLoadPlanInstanceException as a subclass of the step
 * descriptor, sharing SNP_LPI_STEP and its two-column key. Its rows are the ones whose
 * LP_STEP_TYPE holds the EX indicator registered on the parent. On top of the inherited mappings
 * it maps two columns and two self-joins on SNP_LPI_STEP, both limited to the same instance. One
 * self-join gives the steps whose I_LP_STEP_EXCEPT names this exception, and the other gives the
 * child steps whose PAR_I_LP_STEP is this exception's step id.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceException;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStep;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepSerial;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiLoadPlanInstanceExceptionDescriptorFactory extends
        AbstractClassDescriptorFactory {

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {

        // Create the descriptor of the class.
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanInstanceException.class);

        descriptor.addTableName("SNP_LPI_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
        // These are the same table and key as the parent, repeated here for the subclass.
        descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");

        // Set the parent class
        descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanInstanceElement.class);
        
        
        // The cache settings are not repeated here because the identity map comes from the
        // inheritance root.
        descriptor.setAlias("OdiLoadPlanInstanceException");

        // Check the cache when checking whether an object exists.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Add the direct to field mappings.
        
        descriptor.addMapping(createDirectToFieldMapping("lp_except_dummy", "SNP_LPI_STEP.I_LP_STEP_EXCEPT"));
        // Exceptions keep their session keywords in the SESS_KEYWORDS column they share with the
        // other step rows.
        descriptor.addMapping(createDirectToFieldMapping("sessionKeywordsAsString", "SNP_LPI_STEP.SESS_KEYWORDS"));
        
        
        // Add the one-to-many mappings.

        descriptor
                .addMapping(createOneToManyMapping(
                        "referringSteps",
                        OdiLoadPlanInstanceStep.class,
                        false,
                        true,
                        IndirectList.class,
                        new String[][] {{ "SNP_LPI_STEP.I_LP_STEP_EXCEPT", "SNP_LPI_STEP.I_LP_STEP" },
                                        { "SNP_LPI_STEP.I_LP_INST",        "SNP_LPI_STEP.I_LP_INST" }},
                                        null, false));


        // Children are found where PAR_I_LP_STEP equals this exception's step id within the same
        // instance, and they are read as OdiLoadPlanInstanceStepSerial. For example, exception
        // step 7 of instance 3 picks up the rows with PAR_I_LP_STEP 7 and I_LP_INST 3.
        descriptor
                .addMapping(createOneToManyMapping(
                        "rootStep",
                        OdiLoadPlanInstanceStepSerial.class,
                        true,
                        false,
                        null,
                        new String[][] {{ "SNP_LPI_STEP.PAR_I_LP_STEP", "SNP_LPI_STEP.I_LP_STEP" },
                                        { "SNP_LPI_STEP.I_LP_INST",     "SNP_LPI_STEP.I_LP_INST" }},
                                        null, false));

        return descriptor;
    }
}
