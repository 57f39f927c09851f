/*
 * Builds the EclipseLink relational descriptor that maps OdiScenarioReport objects to
 * SNP_SCEN_REPORT rows, one row per scenario run. Rows are identified by the scenario number
 * together with the run number. Most mappings copy run statistics straight from columns. A
 * back-reference joins to the owning scenario, step reports are loaded through a two-column join,
 * and the session status is decoded from a one-letter code.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioReport;
import oracle.odi.domain.runtime.scenario.OdiStepReport;
import oracle.odi.domain.runtime.session.Status;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class is a descriptor factory for the OdiScenarioReport domain class.
 */
public class OdiScenarioReportDescriptorFactory extends
        AbstractClassDescriptorFactory
{
    /**
     * Creates the {@link ClassDescriptor} for {@link OdiScenarioReport} domain
     * class.
     * 
     * @return {@link ClassDescriptor}.
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiScenarioReport.class);

        descriptor
                .addTableName("SNP_SCEN_REPORT");
        // The key is composite: a row is identified by SCEN_NO together with SCEN_RUN_NO, so
        // scenario 42 can hold runs 1, 2 and 3 as distinct reports.
        descriptor.addPrimaryKeyFieldName("SNP_SCEN_REPORT.SCEN_NO");
        descriptor.addPrimaryKeyFieldName("SNP_SCEN_REPORT.SCEN_RUN_NO");

        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("OdiScenarioReport");
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        // Reports take the inherited second-class mappings rather than the first-class ones used
        // by scenarios and folders.
        this.addSecondClassMappings(descriptor);
        
        descriptor.addMapping(this.createDirectToFieldMapping("agentName",
                                                              "SNP_SCEN_REPORT.AGENT_NAME"));
        
        descriptor.addMapping(this.createDirectToFieldMapping("contextCode",
                                                              "SNP_SCEN_REPORT.CONTEXT_CODE"));

        // scenarioExecutionNumber is mapped to SCEN_RUN_NO, the second key column, so it is part
        // of the report's identity and not a free statistic.
        descriptor.addMapping(this.createDirectToFieldMapping("scenarioExecutionNumber",
                                                              "SNP_SCEN_REPORT.SCEN_RUN_NO"));

        // The counters and timings below are plain column copies; nothing in this descriptor
        // derives or checks them.
        descriptor.addMapping(this.createDirectToFieldMapping("sessionDeleteCount",
                                                              "SNP_SCEN_REPORT.NB_DEL")); //Number of deletes

        descriptor.addMapping(this.createDirectToFieldMapping("sessionDuration",
                                                              "SNP_SCEN_REPORT.SESS_DUR")); //Session Duration

        descriptor.addMapping(this.createDirectToFieldMapping("sessionEndTime",
                                                              "SNP_SCEN_REPORT.SESS_END")); //Session End Time

        descriptor.addMapping(createDirectToFieldMapping("sessionErrorCount", 
                                                         "SNP_SCEN_REPORT.NB_ERR") //Number of Errors
                                                         );
        
        descriptor.addMapping(this.createDirectToFieldMapping("sessionErrorMessage",
                                                              "SNP_SCEN_REPORT.ERROR_MESSAGE")); //String Error Message

        descriptor.addMapping(this.createDirectToFieldMapping("sessionInsertCount",
                                                              "SNP_SCEN_REPORT.NB_INS")); //Number of inserts
                                                              
        descriptor.addMapping(this.createDirectToFieldMapping("sessionReturnCode",
                                                              "SNP_SCEN_REPORT.SESS_RC")); //Return Code
        
        descriptor.addMapping(this.createDirectToFieldMapping("sessionRowCount",
                                                              "SNP_SCEN_REPORT.NB_ROW")); //Number of rows processed
        
        descriptor.addMapping(this.createDirectToFieldMapping("sessionStartTime",
                                                              "SNP_SCEN_REPORT.SESS_BEG")); //Session start Time
        
        descriptor.addMapping(this.createDirectToFieldMapping("sessionUpdateCount",
                                                              "SNP_SCEN_REPORT.NB_UPD")); //Number of Updates

        // The back-reference uses the same SCEN_NO pair as the scenario's scenarioReports list,
        // with the third flag set to true (labelled read-only inline), unlike the
        // scenario-to-folder reference.
        descriptor.addMapping(this.createOneToOneMapping("scenario",
                                                         OdiScenario.class, 
                                                         false, //isPrivateOwned 
                                                         new String[][] { 
                                                                 {
                                                                 "SNP_SCEN_REPORT.SCEN_NO",
                                                                 "SNP_SCEN.SCEN_NO" } }, 
                                                         true, //isReadonly
                                                         false, //isForeignKeyOwned
                                                         (String[][])null, 
                                                         null));

        // Step reports must match both key columns: the report for scenario 42, run 3 loads only
        // SNP_STEP_REPORT rows with SCEN_NO 42 and SCEN_RUN_NO 3. They are private-owned and
        // loaded lazily through OdiIndirectList.
        descriptor.addMapping(this.createOneToManyMapping("stepReports",
                                                          OdiStepReport.class, 
                                                          true, //isPrivateOwned
                                                          true, //hasIndirectList
                                                          OdiIndirectList.class, 
                                                          new String[][] { 
                                                                  {
                                                                  "SNP_STEP_REPORT.SCEN_NO",
                                                                  "SNP_SCEN_REPORT.SCEN_NO" }, 
                                                                  {
                                                                          "SNP_STEP_REPORT.SCEN_RUN_NO",
                                                                          "SNP_SCEN_REPORT.SCEN_RUN_NO"} }, 
                                                                          null,
                                                          false));
        // SESS_STATUS holds one letter per status; WARNING is stored as "M", not "W", which
        // belongs to WAITING. The table has no null entry, and null is passed as the third
        // argument.
        descriptor.addMapping(this.createEnumMapping("sessionStatus",
                                                     "SESS_STATUS",
                                                     null,
                                                     new Object[][] {
                                                             {Status.WAITING, "W"}, 
                                                             {Status.ERROR, "E"}, 
                                                             {Status.QUEUED, "Q"}, 
                                                             {Status.DONE, "D"}, 
                                                             {Status.WARNING, "M"}, 
                                                             {Status.RUNNING, "R"}, }
                                                             ));

        return descriptor;
    }
}
