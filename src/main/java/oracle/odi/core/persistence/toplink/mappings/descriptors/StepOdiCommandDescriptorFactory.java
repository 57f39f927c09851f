/*
 * Builds the EclipseLink descriptor that stores StepOdiCommand objects as rows of the SNP_STEP
 * table. The class is placed under Step in an inheritance hierarchy, and its command text is a
 * WorkText reached through a text-header key.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepOdiCommand;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class StepOdiCommandDescriptorFactory
    extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();

        desc.setJavaClass(StepOdiCommand.class);
        desc.addTableName("SNP_STEP");
        desc.addPrimaryKeyFieldName("SNP_STEP.I_STEP");
        desc.getInheritancePolicy().setParentClass(Step.class);
        // Queries on StepOdiCommand return only rows of this exact class and leave out its
        // subclasses.
        desc.getInheritancePolicy().dontReadSubclassesOnQueries();
        desc.setAlias("StepOdiCommand");
        desc.getQueryManager()
            .checkCacheForDoesExist();

        // The command text joins SNP_STEP.I_TXT_ACTION to SNP_TXT_HEADER.I_TXT. StepOsCommand maps
        // the same column in the same way.
        OneToOneMapping cmdTextMap =
            createOneToOneMapping("commandText", WorkText.class, true, new String[][] { {
                "SNP_STEP.I_TXT_ACTION", "SNP_TXT_HEADER.I_TXT"
            } }, false, false, (String[][]) null, null);
        desc.addMapping(cmdTextMap);

        return desc;
    }
}
