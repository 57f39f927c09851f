/*
 * Builds the EclipseLink relational descriptor that maps OdiScenario objects to rows of SNP_SCEN,
 * keyed by SCEN_NO. The single method configures caching, properties and persistence event
 * handlers on a new descriptor. It then adds mappings for plain columns, the name/version tag, the
 * description text, the owning folder, enum-coded columns and the child collections. Reports,
 * sequences, variables and steps link to the scenario through SCEN_NO, while schedules link
 * through the scenario's name and version columns. The factory keeps no state, so each call
 * returns an independent descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ScenarioDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ScenarioUpdateHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.runtime.common.CecBehavior;
import oracle.odi.domain.runtime.common.SessionRestartType;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.runtime.scenario.OdiScenarioReport;
import oracle.odi.domain.runtime.scenario.OdiScenarioSchedule;
import oracle.odi.domain.runtime.scenario.OdiScenarioSequence;
import oracle.odi.domain.runtime.scenario.OdiScenarioStep;
import oracle.odi.domain.runtime.scenario.OdiScenarioVariable;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.texts.ExpText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class is a descriptor factory for the OdiScenario domain class.
 */
public class OdiScenarioDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * Creates the {@link ClassDescriptor} for {@link OdiScenario} domain class.
     * @return {@link ClassDescriptor}.
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        // A fresh descriptor is built on every call, so callers never share or reconfigure one
        // instance through this factory.
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiScenario.class);

        descriptor.addTableName("SNP_SCEN");
        // SCEN_NO is the identity column: it is mapped again as scenarioId below, and it is the
        // target column of every child-collection join in this method except the schedules join.
        descriptor.addPrimaryKeyFieldName("SNP_SCEN.SCEN_NO");
        // With EclipseLink's soft-cache-weak identity map, cached scenarios are held weakly. The
        // size of 100 bounds how many recently used ones are also kept softly reachable, so they
        // survive until memory runs short.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("OdiScenario");
        // These two descriptor properties are stored for other code to read; the parentName value
        // must match the attribute name of the folder mapping added below ("scenarioFolder"), or
        // lookups by that name will not find it.
        descriptor.setProperty("hasIndChange",
                               Boolean.TRUE);
        descriptor.setProperty("parentName",
                               "scenarioFolder");

        // Existence checks consult only the identity cache, so a scenario that is not in the cache
        // is treated as new rather than queried for in the database.
        descriptor.getQueryManager().checkCacheForDoesExist();

        //Adding Event Listeners
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        // Besides the generic insert/update/delete handler that the folder descriptor also uses,
        // the scenario registers three more handlers on the same event manager, so each of its
        // persistence events reaches all four.
        descriptor.getDescriptorEventManager().addListener(new ScenarioDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new ScenarioUpdateHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        // The inherited first-class mappings are added before any scenario-specific mapping.
        addFirstClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("scenarioId", 
                                                         "SNP_SCEN.SCEN_NO"));

        descriptor.addMapping(createDirectToFieldMapping("snapshotNumber", 
                                                         "SNP_SCEN.SCEN_SNAPSHOT_NO"));

        descriptor.addMapping(createDirectToFieldMapping("sourcePackageId", 
                                                         "SNP_SCEN.I_PACKAGE"));

        descriptor.addMapping(createDirectToFieldMapping("sourcePopId", 
                                                         "SNP_SCEN.I_POP"));

        descriptor.addMapping(createDirectToFieldMapping("sourceTrtId", 
                                                         "SNP_SCEN.I_TRT"));

        descriptor.addMapping(createDirectToFieldMapping("sourceVarId", 
                                                         "SNP_SCEN.I_VAR"));

        descriptor.addMapping(createDirectToFieldMapping("sourceMappingId", 
                                                         "SNP_SCEN.I_MAPPING"));

        descriptor.addMapping(createDirectToFieldMapping("scenarioDeploySpecId", 
                                                         "SNP_SCEN.I_DEPLOY_SPEC"));

        descriptor.addMapping(createDirectToFieldMapping("extVersion", 
                                                         "SNP_SCEN.EXT_VERSION"));

        descriptor.addMapping(createDirectToFieldMapping("isMaterialized", 
                                                         "SNP_SCEN.IS_MATERIALIZED"));

        // Tag is an aggregate whose name and version attributes are stored directly in SCEN_NAME
        // and SCEN_VERSION of the scenario row. These same two columns are the join key for the
        // schedules mapping further down, so renaming either column affects both mappings.
        descriptor.addMapping(createAggregateObjectMapping("tag",
                                                           Tag.class,
                                                           true,
                                                           new String[][] {
                                                                   { "SNP_SCEN.SCEN_NAME",
                                                                     "name->DIRECT" },
                                                                   { "SNP_SCEN.SCEN_VERSION",
                                                                     "version->DIRECT" } }));

        // The description text is joined from I_TXT_SCEN to SNP_EXP_TXT_HEADER.I_TXT and flagged
        // private-owned, whereas the folder reference below is not, so the folder's lifetime stays
        // separate from the scenario's.
        descriptor.addMapping(createOneToOneMapping("description",
                                                    ExpText.class,
                                                    true, //isPrivateOwned
                                                    new String[][] {
                                                            {
                                                            "SNP_SCEN.I_TXT_SCEN",
                                                            "SNP_EXP_TXT_HEADER.I_TXT" } },
                                                    false, //isForeignKey
                                                    false, //isForeignKeyOwned     
                                                    (String[][]) null, null));

        descriptor.addMapping(createOneToOneMapping("scenarioFolder",
                                                    OdiScenarioFolder.class, 
                                                    false, //isPrivateOwned     
                                                    new String[][] {
                                                            { "SNP_SCEN.I_SCEN_FOLDER",
                                                              "SNP_SCEN_FOLDER.I_SCEN_FOLDER" } },
                                                    false, //isForeignKey
                                                    false, //isForeignKeyOwned  
                                                    (String[][]) null, null));

        // Reports, sequences, variables and steps all follow one pattern: private-owned, lazily
        // loaded through OdiIndirectList, and joined on the child table's SCEN_NO. For example, a
        // scenario with SCEN_NO 42 loads exactly the SNP_SCEN_REPORT rows whose SCEN_NO is 42.
        descriptor.addMapping(createOneToManyMapping("scenarioReports",
                                                     OdiScenarioReport.class,
                                                     true, //isPrivateOwned
                                                     true, //hasIndirectList
                                                     OdiIndirectList.class, 
                                                     new String[][] {
                                                             { "SNP_SCEN_REPORT.SCEN_NO",
                                                               "SNP_SCEN.SCEN_NO" } }, null,
                                                     false));

        descriptor.addMapping(createOneToManyMapping("scenarioSequences",
                                                     OdiScenarioSequence.class,
                                                     true, 
                                                     true, 
                                                     OdiIndirectList.class, 
                                                     new String[][] {
                                                             { "SNP_SEQ_SCEN.SCEN_NO",
                                                               "SNP_SCEN.SCEN_NO" } }, null,
                                                     false));

        descriptor.addMapping(createOneToManyMapping("scenarioVariables",
                                                     OdiScenarioVariable.class,
                                                     true, 
                                                     true, 
                                                     OdiIndirectList.class, 
                                                     new String[][] {
                                                             { "SNP_VAR_SCEN.SCEN_NO",
                                                               "SNP_SCEN.SCEN_NO" } }, null,
                                                     false));

        descriptor.addMapping(createOneToManyMapping("scenarioSteps",
                                                     OdiScenarioStep.class,
                                                     true, 
                                                     true, 
                                                     OdiIndirectList.class, 
                                                     new String[][] {
                                                             { "SNP_SCEN_STEP.SCEN_NO",
                                                               "SNP_SCEN.SCEN_NO" } }, null,
                                                     false));

        // IND_PROMPT_PARAM pairs "1" with USE_SELECTED, "0" with USE_NONE and a null column with
        // USE_ALL. USE_ALL is also the constant passed as the third argument, so a row holding
        // null reads back as USE_ALL.
        descriptor.addMapping(createEnumMapping("promptParamType",
                                                "SNP_SCEN.IND_PROMPT_PARAM",
                                                OdiScenario.PromptParamType.USE_ALL,
                                                new Object[][] {
                                                        {OdiScenario.PromptParamType.USE_SELECTED, "1"},
                                                        {OdiScenario.PromptParamType.USE_NONE, "0"},
                                                        {OdiScenario.PromptParamType.USE_ALL, null},
                                                }
                                                ));

        // Overridden flex-field values are attached through an inherited helper under the
        // attribute name "overridenFlexFieldValues".
        this.addWorkRuntimeOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");
        
        descriptor.addMapping(createDirectToFieldMapping("maxCecSess",
                                                         "SNP_SCEN.MAX_CEC_SESS"));

        // ERROR appears twice in the table, once paired with null and once with its own code. Both
        // a null CEC_SESS_BEHAVIOR column and ERROR's code therefore pair with ERROR, and WAIT
        // pairs only with its own code.
        CecBehavior errorValue = CecBehavior.ERROR;
        descriptor.addMapping(createEnumMapping("cecSessBehavior",
                                                "CEC_SESS_BEHAVIOR",
                                                CecBehavior.ERROR,
                                                new Object[][] {
                                                        {CecBehavior.ERROR, null},
                                                        {CecBehavior.ERROR, errorValue.toCode()},
                                                        {CecBehavior.WAIT, CecBehavior.WAIT.toCode()},
                                                }
                                                ));

        descriptor.addMapping(createDirectToFieldMapping("cecSessPollIntv",
                                                         "SNP_SCEN.CEC_SESS_POLL_INTV"));
        
        // Schedules are joined on SNP_PLAN_AGENT.SCEN_VERSION and SCEN_NAME rather than on
        // SCEN_NO. A scenario whose tag holds name "A" and version "001" therefore owns every
        // plan-agent row carrying that same name and version pair.
        this.addOneToManyOwnedMapping(descriptor,
                                      "scenarioSchedules",
                                      OdiScenarioSchedule.class,
                                      new String[][] {
                                              { "SNP_PLAN_AGENT.SCEN_VERSION",
                                                "SNP_SCEN.SCEN_VERSION" },
                                              { "SNP_PLAN_AGENT.SCEN_NAME",
                                                "SNP_SCEN.SCEN_NAME" } });
        
        // Restart types are stored as two-letter codes ("RN" new session, "RT" from task, "RS"
        // from step). Unlike the other enum mappings here, the table has no null entry and the
        // third argument is null.
        descriptor.addMapping(createEnumMapping("restartType",
                                                "RESTART_TYPE",
                                                null,
                                                new Object[][] {
                                                        {SessionRestartType.RUN_NEW_SESSION, "RN"},
                                                        {SessionRestartType.RUN_FROM_TASK, "RT"},
                                                        {SessionRestartType.RUN_FROM_STEP, "RS"},}
                                                ));

        return descriptor;
    }

}
