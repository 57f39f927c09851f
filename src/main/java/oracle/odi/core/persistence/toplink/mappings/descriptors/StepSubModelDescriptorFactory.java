/*
 * Builds the EclipseLink descriptor for StepSubModel, a Step subclass stored in SNP_STEP. It maps
 * the model and sub-model codes, a link to OdiSubModel through a two-column key, and two boolean
 * flags.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepSubModel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class StepSubModelDescriptorFactory
    extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();

        desc.setJavaClass(StepSubModel.class);
        desc.addTableName("SNP_STEP");
        desc.addPrimaryKeyFieldName("SNP_STEP.I_STEP");
        // Unlike the other step descriptors here, this one does not call
        // dontReadSubclassesOnQueries. The inheritance policy therefore keeps its default for
        // reading subclasses.
        desc.getInheritancePolicy().setParentClass(Step.class);
        desc.setAlias("StepSubModel");
        desc.getQueryManager()
            .checkCacheForDoesExist();

        // The codes are plain columns held beside the I_MOD and I_SMOD keys that the subModel link
        // below uses.
        DirectToFieldMapping modelCodeMap =
            this.createDirectToFieldMapping("modelCode", "SNP_STEP.MOD_COD");

        desc.addMapping(modelCodeMap);

        DirectToFieldMapping subModelCodeMap =
            this.createDirectToFieldMapping("subModelCode", "SNP_STEP.SMOD_COD");

        desc.addMapping(subModelCodeMap);

        // OdiSubModel is identified by two columns together: I_MOD to SNP_SUB_MODEL.I_MOD and
        // I_SMOD to SNP_SUB_MODEL.I_SMOD. Both must match for the join.
        OneToOneMapping subModelMap =
            this.createOneToOneMapping("subModel", OdiSubModel.class, false, new String[][] { {
                "SNP_STEP.I_MOD", "SNP_SUB_MODEL.I_MOD"
            }, {
                "SNP_STEP.I_SMOD", "SNP_SUB_MODEL.I_SMOD"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(subModelMap);

        DirectToFieldMapping controlDeleteErrorsMapping =
            this.createBooleanMapping("controlDeleteErrors", "DELETE_ERRORS");

        desc.addMapping(controlDeleteErrorsMapping);

        DirectToFieldMapping recurseSubModelsMapping =
            this.createBooleanMapping("recurseSubModels", "RECURSE_SUBMOD");

        desc.addMapping(recurseSubModelsMapping);
        return desc;
    }
}
