/*
 * Builds the EclipseLink relational descriptor that stores OdiLoadPlanInstance objects in
 * SNP_LP_INST, keyed by I_LP_INST. The single method creates the descriptor, sets its cache and
 * deletion listener, and adds the base factory's first-class mappings before this class's own
 * column, relation and enum mappings. The child relations (exceptions, root step, runs, variables)
 * all join back on the instance key I_LP_INST. The root step relation narrows its generated join
 * with extra criteria on SNP_LPI_STEP. The finished descriptor is returned to the caller, and
 * nothing here registers it anywhere.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LoadPlanInstanceDeletionHandler;
import oracle.odi.domain.runtime.common.CecBehavior;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceException;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStep;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceVariable;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * Class descriptor factory for Load Plan Instances.
 * <p>
 * To be persisted in the SNP_LP_INST table;
 * </p>
 * 
 */
public class OdiLoadPlanInstanceDescriptorFactory extends
        AbstractClassDescriptorFactory {

    /**
     * Each call builds a fresh descriptor with its own listener and mappings, and the factory
     * keeps no state, so two calls give two independent descriptors.
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        // Create the descriptor of the class.
        RelationalDescriptor descriptor = new RelationalDescriptor();
        // The mappings below name attributes of this class, and EclipseLink resolves those names
        // against it when a session initializes the descriptor, so renaming a field means renaming
        // it here too.
        descriptor.setJavaClass(OdiLoadPlanInstance.class);
        descriptor.addTableName("SNP_LP_INST");
        // A single-column key: each child table mapped below finds its rows by this I_LP_INST
        // value.
        descriptor.addPrimaryKeyFieldName("SNP_LP_INST.I_LP_INST");
        // With a soft cache weak identity map, a fixed number of recently used instances are held
        // by soft references and the rest only by weak ones, so instances no longer in use can be
        // garbage collected.
        descriptor.useSoftCacheWeakIdentityMap();
        // 100 is the size of that soft sub-cache, not a limit on the total number of cached
        // instances.
        descriptor.setIdentityMapSize(100);
        // The alias lets query strings refer to this class by the name OdiLoadPlanInstance.
        descriptor.setAlias("OdiLoadPlanInstance");

        // Check the cache when checking whether an object exists.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Add the Load Plan instance deletion handler.
        descriptor
                .getDescriptorEventManager()
                .addListener(
                        new LoadPlanInstanceDeletionHandler());

        // Add the mappings or inherited mappings.
        addFirstClassMappings(descriptor);

        // Add the direct to field mappings.

        descriptor.addMapping(createDirectToFieldMapping(
                "loadPlanInstanceId", "SNP_LP_INST.I_LP_INST"));
        descriptor.addMapping(createDirectToFieldMapping(
                "logHistoryRetainedNbDays", "SNP_LP_INST.KEEP_LOG_HDAYS"));
        descriptor.addMapping(createDirectToFieldMapping("name",
                "SNP_LP_INST.LOAD_PLAN_NAME"));
        descriptor.addMapping(createDirectToFieldMapping(
                "sessionKeywordsAsString", "SNP_LP_INST.SESS_KEYWORDS"));
        descriptor.addMapping(createDirectToFieldMapping("taskLogLevel",
                "SNP_LP_INST.TASK_LOG_LEVEL"));
        // I_LOAD_PLAN is mapped twice, directly to loadPlanId here and through the loadplan
        // relation below, so a change to this column must be made in both mappings.
        descriptor.addMapping(createDirectToFieldMapping(
                "loadPlanId", "SNP_LP_INST.I_LOAD_PLAN", true, null, null));

        // Add the one-to-one mappings.
        descriptor
                .addMapping(createOneToOneMapping(
                        "context",
                        OdiContext.class,
                        false,
                        new String[][] { { "SNP_LP_INST.CONTEXT_CODE",
                                "SNP_CONTEXT.CONTEXT_CODE" } }, false, false,
                        (String[][]) null, null));
        // The instance stores only the text header key I_TXT_DESC, and the text itself is read
        // from SNP_EXP_TXT_HEADER; a null key gives a null description.
        descriptor
                .addMapping(createOneToOneMapping(
                        "description",
                        ExpText.class,
                        false,
                        new String[][] { { "SNP_LP_INST.I_TXT_DESC",
                                "SNP_EXP_TXT_HEADER.I_TXT" } }, false, false,
                        (String[][]) null, null));
        // This uses the same I_LOAD_PLAN column as loadPlanId, so the related OdiLoadPlan is the
        // one whose key equals that id.
        descriptor
                .addMapping(createOneToOneMapping(
                        "loadplan",
                        OdiLoadPlan.class,
                        false,
                        new String[][] { { "SNP_LP_INST.I_LOAD_PLAN",
                                "SNP_LOAD_PLAN.I_LOAD_PLAN" } }, false, false,
                        (String[][]) null, null));
        // The agent, like the context above, is joined by its name or code value rather than a
        // numeric id, so a row only links up while those values match.
        descriptor
                .addMapping(createOneToOneMapping(
                        "logicalAgent",
                        OdiLogicalAgent.class,
                        false,
                        new String[][] { { "SNP_LP_INST.LAGENT_NAME",
                                "SNP_LAGENT.LAGENT_NAME" } }, false, false,
                        (String[][]) null, null));

        // Add the one-to-many mappings.

        descriptor
                .addMapping(createOneToManyMapping(
                        "exceptions",
                        OdiLoadPlanInstanceException.class,
                        true,
                        true,
                        IndirectList.class,
                        new String[][] { { "SNP_LPI_STEP.I_LP_INST",
                                "SNP_LP_INST.I_LP_INST" } }, null, false));

        // The root step is the step with no parent that is not an exception.
        OneToManyMapping rootStepMapping = createOneToManyMapping(
                "rootStep", OdiLoadPlanInstanceStep.class, true, false, null,
                new String[][] { { "SNP_LPI_STEP.I_LP_INST",
                        "SNP_LP_INST.I_LP_INST" } }, null, false);

        // buildSelectionCriteria gives the join built from the key pair above,
        // SNP_LPI_STEP.I_LP_INST = SNP_LP_INST.I_LP_INST; on its own it would match every step of
        // the instance, so it is narrowed below.
        Expression defaultCriteria = rootStepMapping.buildSelectionCriteria();
        // Reusing this builder keeps the extra fields on the same SNP_LPI_STEP reference as the
        // join; a new ExpressionBuilder would stand for a separate table reference.
        ExpressionBuilder builder = defaultCriteria.getBuilder();
        // Casting null to Object picks the equal(Object) overload, which EclipseLink renders as IS
        // NULL, so only steps without a parent step id match.
        Expression noParentCriteria = builder.getField(
                "SNP_LPI_STEP.PAR_I_LP_STEP").equal((Object) null);
        // EX is the class indicator of OdiLoadPlanInstanceException in the step descriptor;
        // exceptions have no parent either, so without this filter they would also match as the
        // root step.
        Expression notExceptionCriteria = builder.getField(
                "SNP_LPI_STEP.LP_STEP_TYPE").notEqual("EX");
        Expression rootExpression = noParentCriteria.and(notExceptionCriteria);
        // The final filter is the instance join AND PAR_I_LP_STEP IS NULL AND LP_STEP_TYPE <>
        // 'EX'. A step whose parent is 12 fails it, and so does any EX row, while a parentless SE
        // row of this instance passes.
        rootStepMapping.setSelectionCriteria(defaultCriteria.and(rootExpression));

        // The mapping is added only after its criteria are replaced, so the descriptor holds the
        // narrowed version.
        descriptor.addMapping(rootStepMapping);

        // Runs are read from SNP_LPI_RUN by instance key into an IndirectList, which loads them
        // only when the list is first accessed; runCount is passed as the only extra attribute
        // name.
        descriptor.addMapping(createOneToManyMapping("runs",
                OdiLoadPlanInstanceRun.class, true, true, IndirectList.class,
                new String[][] { { "SNP_LPI_RUN.I_LP_INST",
                        "SNP_LP_INST.I_LP_INST"} }, new String[]{"runCount" }, false));
        // Variables follow the same pattern as runs and are joined from SNP_LPI_VAR on the
        // instance key.
        descriptor.addMapping(createOneToManyMapping("variables",
                OdiLoadPlanInstanceVariable.class, true, true,
                IndirectList.class, new String[][] { { "SNP_LPI_VAR.I_LP_INST",
                        "SNP_LP_INST.I_LP_INST" } }, null, false));

        // Enum Mapping. Maps the OdiLoadPlan.SessionLogsBehavior to/from the
        // IND_SESS_LOG field.
        descriptor
                .addMapping(createEnumMapping(
                        "sessionLogsDefaultBehaviorForScenarios",
                        "IND_SESS_LOG",
                        OdiLoadPlan.SessionLogsBehavior.ALWAYS,
                        new Object[][] {
                                {
                                        OdiLoadPlan.SessionLogsBehavior.ALWAYS,
                                        "AK" },
                                { OdiLoadPlan.SessionLogsBehavior.ERROR, "RS" },
                                {
                                        OdiLoadPlan.SessionLogsBehavior.NEVER,
                                        "AR" } }));

        // Enum Mapping. Maps the OdiLoadPlan.SessionStepLogsBehavior to/from
        // the IND_STEP_LOG field.
        descriptor
                .addMapping(createEnumMapping(
                        "sessionLogsDefaultBehaviorForScenarioSteps",
                        "IND_STEP_LOG",
                        OdiLoadPlan.SessionStepLogsBehavior.BY_SCENARIO_SETTINGS,
                        new Object[][] {
                                {
                                        OdiLoadPlan.SessionStepLogsBehavior.BY_SCENARIO_SETTINGS,
                                        "AK" },
                                {
                                        OdiLoadPlan.SessionStepLogsBehavior.ERROR,
                                        "RS" },
                                {
                                        OdiLoadPlan.SessionStepLogsBehavior.NEVER,
                                        "AR" } }));

        // Maps the Max CEC LPR count to/from the MAX_CEC_LPR field.
        descriptor.addMapping(createDirectToFieldMapping("maxCecLpr",
                "SNP_LP_INST.MAX_CEC_LPR"));

        // Enum Mapping. Maps the CecBehavior to/from
        // the CEC_LPR_BEHAVIOR field.
        descriptor
                .addMapping(createEnumMapping(
                        "cecLprBehavior", 
                        "CEC_LPR_BEHAVIOR", 
                        CecBehavior.ERROR, 
                        new Object[][] {
                            {CecBehavior.ERROR, null},
                            {CecBehavior.ERROR,  CecBehavior.ERROR.toCode()},
                            {CecBehavior.WAIT, CecBehavior.WAIT.toCode() } 
                            }));
        // Maps the CEC LPR Poll interval to/from the CEC_LPR_POLL_INTV
        // field.
        descriptor.addMapping(createDirectToFieldMapping("cecLprPollIntv",
                "SNP_LP_INST.CEC_LPR_POLL_INTV"));

        // For cecLprBehavior above, the code table lists ERROR against both null and its own code,
        // and ERROR is also the default. The descriptor is returned uninitialized, so attribute
        // names and join fields are only checked when a session initializes it, and a typo shows
        // up then rather than here.
        return descriptor;
    }
}
