/*
 * Maps OdiStepReport to SNP_STEP_REPORT, identifying a row by four columns: NB_RUN, NNO, SCEN_NO
 * and SCEN_RUN_NO. Most attributes are plain column mappings. The step status is translated
 * between Status constants and one-letter codes, and the owning scenario is joined through
 * SCEN_NO.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiStepReport;
import oracle.odi.domain.runtime.session.Status;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class is used to describe the OdiStepReport class.
 * 
 */
public class OdiStepReportDescriptorFactory extends
    AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiStepReport.class);
    descriptor.addTableName("SNP_STEP_REPORT");
    // The composite key columns are also written through mapped attributes below: NB_RUN through
    // stepExecutionCount, NNO through stepNumber, SCEN_RUN_NO through scenarioRunNumber, and
    // SCEN_NO through the scenario reference. Changing any of those values changes the row's
    // identity.
    descriptor.addPrimaryKeyFieldName("SNP_STEP_REPORT.NB_RUN");
    descriptor.addPrimaryKeyFieldName("SNP_STEP_REPORT.NNO");
    descriptor.addPrimaryKeyFieldName("SNP_STEP_REPORT.SCEN_NO");
    descriptor.addPrimaryKeyFieldName("SNP_STEP_REPORT.SCEN_RUN_NO");
    // Objects are cached in a soft-cache weak identity map sized 100. The existence check below
    // answers from that cache instead of querying the table first.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiStepReport");
    descriptor.getQueryManager().checkCacheForDoesExist();
    addSecondClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("executionOrder",
        "SNP_STEP_REPORT.EXECUTION_ORDER"));
    descriptor.addMapping(createDirectToFieldMapping("scenarioRunNumber",
        "SNP_STEP_REPORT.SCEN_RUN_NO"));
    descriptor.addMapping(createDirectToFieldMapping("stepContextCode",
        "SNP_STEP_REPORT.CONTEXT_CODE"));
    descriptor.addMapping(createDirectToFieldMapping("stepDeleteCount",
        "SNP_STEP_REPORT.NB_DEL"));
    descriptor
        .addMapping(createDirectToFieldMapping("stepDuration",
            "SNP_STEP_REPORT.STEP_DUR"));
    descriptor
        .addMapping(createDirectToFieldMapping("stepEndTime",
            "SNP_STEP_REPORT.STEP_END"));
    descriptor.addMapping(createDirectToFieldMapping("stepErrorCount",
        "SNP_STEP_REPORT.NB_ERR"));
    descriptor.addMapping(createDirectToFieldMapping("stepErrorMessage",
        "SNP_STEP_REPORT.ERROR_MESSAGE"));
    descriptor.addMapping(createDirectToFieldMapping("stepExecutionCount",
        "SNP_STEP_REPORT.NB_RUN"));
    descriptor.addMapping(createDirectToFieldMapping("stepForcedContextCode",
        "SNP_STEP_REPORT.F_CONTEXT_CODE"));
    descriptor.addMapping(createDirectToFieldMapping("stepInsertCount",
        "SNP_STEP_REPORT.NB_INS"));
    descriptor.addMapping(createDirectToFieldMapping("stepLogicalSchemaName",
        "SNP_STEP_REPORT.LSCHEMA_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("stepModelCode",
        "SNP_STEP_REPORT.MOD_CODE"));
    // Only this column mapping passes the extra true, null, null arguments to the helper; the
    // other columns use the two-argument form.
    descriptor.addMapping(createDirectToFieldMapping("stepName",
        "SNP_STEP_REPORT.STEP_NAME", true, null, null));
    descriptor.addMapping(createDirectToFieldMapping("stepNumber",
        "SNP_STEP_REPORT.NNO"));
    descriptor.addMapping(createDirectToFieldMapping("stepResourceName",
        "SNP_STEP_REPORT.RES_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("stepReturnCode",
        "SNP_STEP_REPORT.STEP_RC"));
    descriptor.addMapping(createDirectToFieldMapping("stepRowCount",
        "SNP_STEP_REPORT.NB_ROW"));
    descriptor.addMapping(createDirectToFieldMapping("stepStartTime",
        "SNP_STEP_REPORT.STEP_BEG"));
    descriptor.addMapping(createDirectToFieldMapping("stepTableName",
        "SNP_STEP_REPORT.TABLE_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("stepUpdateCount",
        "SNP_STEP_REPORT.NB_UPD"));
    // Joins SCEN_NO to SNP_SCEN.SCEN_NO and passes true in the slot where the skip-level factory
    // passes its USE_INDIRECTION flag.
    descriptor.addMapping(createOneToOneMapping("scenario", OdiScenario.class,
        false, new String[][]
        { new String[]
        { "SNP_STEP_REPORT.SCEN_NO", "SNP_SCEN.SCEN_NO" } }, true, false,
        (String[][]) null, null));

    // Each status is stored as one letter. For example, Status.WARNING is written as M, and a
    // stored R reads back as Status.RUNNING. Null is passed where the sub-model factory passes a
    // constant.
    descriptor.addMapping(createEnumMapping("stepStatus", "STEP_STATUS",
        null, new Object[][]
        { new Object[]
        { Status.WAITING, "W" }, new Object[]
        { Status.ERROR, "E" }, new Object[]
        { Status.QUEUED, "Q" }, new Object[]
        { Status.DONE, "D" }, new Object[]
        { Status.WARNING, "M" }, new Object[]
        { Status.RUNNING, "R" } }));
    // This is a second mapping for the executionOrder attribute on EXECUTION_ORDER, made through
    // the default-null-value helper with -1.
    descriptor.addMapping(createDefaultNullValueMapping("executionOrder",
        "EXECUTION_ORDER", -1));
    return descriptor;
  }
}
