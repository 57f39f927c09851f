/*
 * Builds the EclipseLink descriptor for StepVariable, a Step subclass in SNP_STEP. It maps the
 * increment and operator columns, a value text in the text-header table, and the OdiVariable the
 * step works on.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepVariable;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class StepVariableDescriptorFactory
    extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();

        desc.setJavaClass(StepVariable.class);
        desc.addTableName("SNP_STEP");
        desc.addPrimaryKeyFieldName("SNP_STEP.I_STEP");
        desc.getInheritancePolicy().setParentClass(Step.class);
        desc.getInheritancePolicy().dontReadSubclassesOnQueries();
        desc.setAlias("StepVariable");
        desc.getQueryManager()
            .checkCacheForDoesExist();

        // VAR_INCR and VAR_OP are read and written as plain column values, with no converter.
        DirectToFieldMapping incrementValueMap =
            createDirectToFieldMapping("incrementValue", "SNP_STEP.VAR_INCR");

        desc.addMapping(incrementValueMap);

        DirectToFieldMapping operatorMap =
            createDirectToFieldMapping("operator", "SNP_STEP.VAR_OP");

        desc.addMapping(operatorMap);

        // The value is held as WorkText and joined through I_TXT_VAR_VALUE. This keeps it apart
        // from the I_TXT_ACTION column that the command steps use.
        OneToOneMapping mValueMap =
            createOneToOneMapping("value", WorkText.class, true, new String[][] { {
                "SNP_STEP.I_TXT_VAR_VALUE", "SNP_TXT_HEADER.I_TXT"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(mValueMap);

        // The variable is found by joining SNP_STEP.I_VAR to SNP_VAR.I_VAR.
        OneToOneMapping variableMap =
            createOneToOneMapping("variable", OdiVariable.class, false, new String[][] { {
                "SNP_STEP.I_VAR", "SNP_VAR.I_VAR"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(variableMap);

        return desc;
    }
}
