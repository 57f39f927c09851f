/*
 * Builds the EclipseLink root descriptor for Step and its subclasses, all stored in SNP_STEP and
 * keyed by I_STEP. The inheritance policy picks each row's concrete class by calling
 * getClassFromRow, and the subclass factories declare Step as parent and inherit the mappings
 * added here. The mappings cover the step's type and name, retry and exit settings, and its
 * package. They also cover the next steps taken on success or failure and the objects the step
 * runs, each either direct or through a shortcut. A pre-insert hook and a deletion listener are
 * attached to the event manager.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.Step;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Descriptor factory for Step.
 */
public class StepDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(Step.class);
        descriptor.addTableName("SNP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_STEP.I_STEP");
        // For each row read, EclipseLink calls the static method getClassFromRow on Step with the
        // database row. The class it returns decides which descriptor builds the object.
        descriptor.getInheritancePolicy().setClassExtractionMethodName("getClassFromRow");
        // Reading Step together with all its subclasses uses SNP_STEP itself as the view, so one
        // select returns rows for every subclass.
        descriptor.getInheritancePolicy().setReadAllSubclassesViewName("SNP_STEP");
        ExpressionBuilder builder = new ExpressionBuilder();
        // When only instances of Step itself are wanted, rows are filtered on STEP_TYPE equal to
        // the literal "NEVER_HAPPENS", so such a query returns only rows holding that value.
        descriptor.getInheritancePolicy().setOnlyInstancesExpression(builder.getField("STEP_TYPE").equal("NEVER_HAPPENS"));
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("Step");
        descriptor.getQueryManager().checkCacheForDoesExist();
        // EclipseLink invokes handlePreInsert on the Step object, passing the descriptor event,
        // just before its row is inserted.
        descriptor.getDescriptorEventManager().setPreInsertSelector("handlePreInsert");
        descriptor.getDescriptorEventManager().addListener(new oracle
                .odi.core.persistence.toplink.handlers.MissingRefDeletionHandler());
        // The subclass factories do not call this helper themselves.
        addSecondClassMappings(descriptor);

        // action is stored in STEP_TYPE, the same column that the only-instances filter tests.
        descriptor.addMapping(createDirectToFieldMapping("action", "SNP_STEP.STEP_TYPE"));
        // The two retry fields are the only direct mappings here with extra arguments, including
        // an Integer zero parsed from the string "0".
        descriptor.addMapping(createDirectToFieldMapping("failureRetryDelay", "SNP_STEP.KO_RETRY_INTERV", false, new Integer("0"), null));
        descriptor.addMapping(createDirectToFieldMapping("failureRetryNumber", "SNP_STEP.KO_RETRY", false, new Integer("0"), null));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_STEP.STEP_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("nno", "SNP_STEP.NNO"));
        descriptor.addMapping(createDirectToFieldMapping("okExitCode", "SNP_STEP.OK_EXIT_CODE"));
        // packageId and parentPackage both read SNP_STEP.I_PACKAGE. parentPackage is the only
        // reference here with true as its sixth argument, the same pattern SourceDataStore uses
        // where a key column is also mapped directly.
        descriptor.addMapping(createDirectToFieldMapping("packageId", "SNP_STEP.I_PACKAGE"));
        descriptor.addMapping(createDirectToFieldMapping("stepId", "SNP_STEP.I_STEP"));
        descriptor.addMapping(createOneToOneMapping("dataStoreShortcut", oracle.odi.domain.model.OdiDataStore.class, false,
                new String[][] { { "SNP_STEP.I_SC_TABLE", "SNP_TABLE.I_TABLE" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("interfaceShortcut", oracle.odi.domain.project.OdiInterface.class, false,
                new String[][] { { "SNP_STEP.I_SC_POP", "SNP_POP.I_POP" }, }, false, false, (String[][]) null, null));
        // Both successor links point back into SNP_STEP. For example, a step whose OK_NEXT_STEP
        // holds 12 and KO_NEXT_STEP holds 15 continues with step 12 on success and step 15 on
        // failure.
        descriptor.addMapping(createOneToOneMapping("nextStepAfterFailure", Step.class, false,
                new String[][] { { "SNP_STEP.KO_NEXT_STEP", "SNP_STEP.I_STEP" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("nextStepAfterSuccess", Step.class, false,
                new String[][] { { "SNP_STEP.OK_NEXT_STEP", "SNP_STEP.I_STEP" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("parentPackage", oracle.odi.domain.project.OdiPackage.class, false,
                new String[][] { { "SNP_STEP.I_PACKAGE", "SNP_PACKAGE.I_PACKAGE" }, }, false, true, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("procedureShortcut", oracle.odi.domain.project.OdiUserProcedure.class, false,
                new String[][] { { "SNP_STEP.I_SC_TRT", "SNP_TRT.I_TRT" }, }, false, false, (String[][]) null, null));
        // koExit and okExit pass true as a third argument, which the flag mappings without it do
        // not.
        descriptor.addMapping(createBooleanMapping("koExit", "KO_EXIT", true));
        descriptor.addMapping(createBooleanMapping("okExit", "OK_EXIT", true));
        // The log level is stored as one character: E for ERROR, Y for ALWAYS and N for NEVER. A
        // row with IND_LOG_METHOD "Y" therefore reads as Step.LogLevel.ALWAYS, and a value outside
        // these three has no entry in the table.
        descriptor.addMapping(createEnumMapping("loglevel", "IND_LOG_METHOD", null, new Object[][] { { Step.LogLevel.ERROR, "E" },
                { Step.LogLevel.ALWAYS, "Y" }, { Step.LogLevel.NEVER, "N" }, }));
        // Data store, interface, procedure and mapping each have a direct column and an I_SC_
        // shortcut column pointing at the same target key.
        descriptor.addMapping(createOneToOneMapping("dataStore", oracle.odi.domain.model.OdiDataStore.class, false,
                new String[][] { { "SNP_STEP.I_TABLE", "SNP_TABLE.I_TABLE" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("mInterface", oracle.odi.domain.project.OdiInterface.class, false,
                new String[][] { { "SNP_STEP.I_POP", "SNP_POP.I_POP" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("procedure", oracle.odi.domain.project.OdiUserProcedure.class, false,
                new String[][] { { "SNP_STEP.I_TRT", "SNP_TRT.I_TRT" }, }, false, false, (String[][]) null, null));
        // breakpoint is the only reference here with true as its third argument and a non-null
        // last argument, "step".
        descriptor.addMapping(createOneToOneMapping("breakpoint", oracle.odi.domain.project.OdiDesigntimeBreakpoint.class, true,
                new String[][] { { "SNP_STEP.BRP_ID", "SNP_DT_BRP.BRP_ID" }, }, false, false, (String[][]) null, "step"));
        descriptor.addMapping(createOneToOneMapping("mapping", oracle.odi.domain.mapping.Mapping.class, false,
                new String[][] { { "SNP_STEP.I_MAPPING", "SNP_MAPPING.I_MAPPING" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("mappingShortcut", oracle.odi.domain.mapping.Mapping.class, false,
                new String[][] { { "SNP_STEP.I_SC_MAPPING", "SNP_MAPPING.I_MAPPING" }, }, false, false, (String[][]) null, null));
        // deploymentSpec joins I_DEPLOY_SPEC to SNP_DEPLOY_SPEC and has no shortcut counterpart.
        descriptor.addMapping(createOneToOneMapping("deploymentSpec", oracle.odi.domain.mapping.physical.MapPhysicalDesign.class, false,
                new String[][] { { "SNP_STEP.I_DEPLOY_SPEC", "SNP_DEPLOY_SPEC.I_DEPLOY_SPEC" }, }, false, false, (String[][]) null, null));

        return descriptor;
    }

}
