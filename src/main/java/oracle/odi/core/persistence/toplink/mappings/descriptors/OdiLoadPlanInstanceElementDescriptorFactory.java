/*
 * Builds the root EclipseLink descriptor for every load plan instance step type stored in
 * SNP_LPI_STEP, and uses LP_STEP_TYPE to choose the subclass built from each row. The key is the
 * pair I_LP_INST and I_LP_STEP, so a step id identifies a row only together with its instance. The
 * method registers the step deletion listener, adds the base factory's second-class mappings, and
 * then maps the step name, the step id and the owning instance. Subclass descriptors, such as the
 * exception factory's, name this class as their parent and add their own fields.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LoadPlanInstanceElementDeletionHandler;
import oracle.odi.domain.runtime.lpi.OdiCaseElseInstance;
import oracle.odi.domain.runtime.lpi.OdiCaseWhenInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceException;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepCase;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepParallel;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepRunScenario;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepSerial;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToOneMapping;

/**
 * Class descriptor factory for Load Plan Instance Step Elements.
 * <p>
 * To be persisted in the SNP_LPI_STEP table;
 * </p>
 * 
 */
public class OdiLoadPlanInstanceElementDescriptorFactory extends
        AbstractClassDescriptorFactory {

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        // Create the descriptor of the class.
        RelationalDescriptor descriptor = new RelationalDescriptor();
        // This is the root of the inheritance tree, so a query against OdiLoadPlanInstanceElement
        // can return any of the subclasses listed below.
        descriptor.setJavaClass(OdiLoadPlanInstanceElement.class);
        descriptor.addTableName("SNP_LPI_STEP");
        // Both key columns are needed to find a step, and the instance part is also the join
        // column of loadPlanInstance below.
        descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
        descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");

        // Add the class indicator and class indicator name.
        descriptor.getInheritancePolicy().setClassIndicatorFieldName(
                "SNP_LPI_STEP.LP_STEP_TYPE");
        // Each code is written to LP_STEP_TYPE on insert and read back to pick the class, so a row
        // holding RS is built as OdiLoadPlanInstanceStepRunScenario. Codes must stay unique, and
        // EX is also matched literally by the root step criteria of the instance descriptor.
        descriptor.getInheritancePolicy().addClassIndicator(
                OdiLoadPlanInstanceException.class, "EX");
        descriptor.getInheritancePolicy().addClassIndicator(
                OdiCaseElseInstance.class, "CE");
        descriptor.getInheritancePolicy().addClassIndicator(
                OdiLoadPlanInstanceStepSerial.class, "SE");
        descriptor.getInheritancePolicy().addClassIndicator(
                OdiLoadPlanInstanceStepParallel.class, "PA");
        descriptor.getInheritancePolicy().addClassIndicator(
                OdiLoadPlanInstanceStepCase.class, "CS");
        descriptor.getInheritancePolicy().addClassIndicator(
                OdiCaseWhenInstance.class, "CW");
        descriptor.getInheritancePolicy().addClassIndicator(
                OdiLoadPlanInstanceStepRunScenario.class, "RS");

        // EclipseLink keeps one identity map per inheritance root, so the cache type and size set
        // here apply to every step subclass.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLoadPlanInstanceElement");

        // Check the cache when checking whether an object exists.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // register the deletion event handler.
        descriptor
                .getDescriptorEventManager()
                .addListener(
                        new LoadPlanInstanceElementDeletionHandler());

        // Add the mappings or inherited mappings.
        addSecondClassMappings(descriptor);

        // Add the direct to field mappings.

        descriptor.addMapping(createDirectToFieldMapping("name",
                "SNP_LPI_STEP.LP_STEP_NAME"));
        // stepId fills the second key column, and the instance relation below covers the first.
        descriptor.addMapping(createDirectToFieldMapping("stepId",
                "SNP_LPI_STEP.I_LP_STEP"));

        // Load plan instance
        OneToOneMapping mappingToParentLPI = createOneToOneMapping(
                "loadPlanInstance",
                OdiLoadPlanInstance.class,
                false,
                new String[][] { { "SNP_LPI_STEP.I_LP_INST",
                        "SNP_LP_INST.I_LP_INST" } }, true, false, (String[][]) null, null);
        
        // This relation shares I_LP_INST with the key, so the instance a step points to and the
        // first key column must agree.
        descriptor.addMapping(mappingToParentLPI);

        return descriptor;
    }
}
