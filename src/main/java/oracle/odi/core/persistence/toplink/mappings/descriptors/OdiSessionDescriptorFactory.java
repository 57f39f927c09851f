/*
 * Builds the EclipseLink descriptor for OdiSession, the root row in SNP_SESSION that the other
 * session descriptors hang from. createClassDescriptor maps the session's scalar columns and its
 * enum codes. It then adds one-to-many collections that load step logs, steps, custom steps,
 * custom tasks, custom variables and parameters by matching their SESS_NO to this session's
 * SESS_NO. Two private helpers add read-only, lazily built attributes that query SNP_SESSION_DBG
 * per session. Deletion and insert/update/delete events are routed to two handler listeners
 * registered on the descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.math.BigDecimal;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.SessionDeletionHandler;
import oracle.odi.domain.runtime.common.SessionRestartType;
import oracle.odi.domain.runtime.session.ExecutionMode;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionCustomStep;
import oracle.odi.domain.runtime.session.OdiSessionCustomTask;
import oracle.odi.domain.runtime.session.OdiSessionCustomVariable;
import oracle.odi.domain.runtime.session.OdiSessionParameter;
import oracle.odi.domain.runtime.session.OdiSessionStep;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.SessionType;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.mappings.TransformationMapping;
import org.eclipse.persistence.mappings.transformers.AttributeTransformerAdapter;
import org.eclipse.persistence.queries.ValueReadQuery;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

public class OdiSessionDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor relationalDescriptor = new RelationalDescriptor();

        relationalDescriptor.setJavaClass(OdiSession.class);
        relationalDescriptor.addTableName("SNP_SESSION");
        // SESS_NO alone identifies a session, and every child collection below joins on it.
        relationalDescriptor.addPrimaryKeyFieldName("SNP_SESSION.SESS_NO");
        relationalDescriptor.useSoftCacheWeakIdentityMap();
        relationalDescriptor.setIdentityMapSize(100);
        relationalDescriptor.setAlias("OdiSession");

        // Existence checks consult only the identity map, so a session absent from the cache is
        // assumed not to exist in SNP_SESSION.
        relationalDescriptor.getQueryManager().checkCacheForDoesExist();

        // Both handlers receive this descriptor's events. SessionDeletionHandler is registered
        // before InsertUpdateDeleteHandler.
        relationalDescriptor.getDescriptorEventManager().addListener(new SessionDeletionHandler());
        relationalDescriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

        // First-class mappings come from the abstract factory. The session factories for tasks,
        // variables and parameters use addSecondClassMappings instead.
        addFirstClassMappings(relationalDescriptor);

        relationalDescriptor.addMapping(createDirectToFieldMapping("agentName", "SNP_SESSION.AGENT_NAME"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("contextCode", "SNP_SESSION.CONTEXT_CODE"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("deleteCount", "SNP_SESSION.NB_DEL"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("duration", "SNP_SESSION.SESS_DUR"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("endTime", "SNP_SESSION.SESS_END"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("errorCount", "SNP_SESSION.NB_ERR"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("errorMessage", "SNP_SESSION.ERROR_MESSAGE"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("insertCount", "SNP_SESSION.NB_INS"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("keywordsAsString", "SNP_SESSION.SESS_KEYWORDS"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("masterAgentName", "SNP_SESSION.MASTER_AGENT_NAME"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_SESSION.SESS_NAME"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("parentSessionId", "SNP_SESSION.PARENT_SESS_NO"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("recordCount", "SNP_SESSION.NB_ROW"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("returnCode", "SNP_SESSION.SESS_RC"));
        // The primary key column is also exposed as the sessionId attribute.
        relationalDescriptor.addMapping(createDirectToFieldMapping("sessionId", "SNP_SESSION.SESS_NO"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("startTime", "SNP_SESSION.SESS_BEG"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("submitterName", "SNP_SESSION.USER_NAME"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("updateCount", "SNP_SESSION.NB_UPD"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("agentThreadId", "SNP_SESSION.THREAD_ID"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("agentCreationTime", "SNP_SESSION.THREAD_CREATION"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("startupVariables", "SNP_SESSION.STARTUP_VARIABLES"));
        relationalDescriptor.addMapping(createBooleanMapping("sessionStartedSynchronously", "SNP_SESSION.SYNCHRO"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("numberOfRuns", "SNP_SESSION.NB_RUN"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("externalId", "SNP_SESSION.EXT_ID"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("externalName", "SNP_SESSION.EXT_NAME"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("externalUrl", "SNP_SESSION.EXT_URL"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("summaryMessage", "SNP_SESSION.EXECUTION_SUMMARY"));

        // Step logs are a lazily loaded IndirectList of SNP_STEP_LOG rows whose SESS_NO equals
        // this session's SESS_NO.
        OneToManyMapping sessionStepLogsOneToManyMapping = createOneToManyMapping(
            "sessionStepLogs",
            OdiSessionStepLog.class,
            true,
            true,
            IndirectList.class,
            new String[][] { {"SNP_STEP_LOG.SESS_NO", "SNP_SESSION.SESS_NO"} },
            null,
            false);
        relationalDescriptor.addMapping(sessionStepLogsOneToManyMapping);

        // Unlike the direct mappings above, this field name has no table prefix. It refers to a
        // column of SNP_SESSION, the only table this descriptor adds. A stored "M" reads as
        // WARNING.
        relationalDescriptor.addMapping(
            createEnumMapping(
                "status",
                "SESS_STATUS",
                null,
                new Object[][] {
                    {Status.WAITING, "W"},
                    {Status.ERROR, "E"},
                    {Status.QUEUED, "Q"},
                    {Status.DONE, "D"},
                    {Status.WARNING, "M"},
                    {Status.RUNNING, "R"}
                }
            )
        );

        // The three child-session counters go through a helper that takes 0 as its last argument,
        // which is the value the attribute gets when the column is null.
        relationalDescriptor.addMapping(
            createDefaultNullValueMapping("childSessionCount", "NB_CHILD_RUN", 0));

        relationalDescriptor.addMapping(
            createDefaultNullValueMapping("failedChildSessionCount", "NB_CHILD_KO", 0));

        relationalDescriptor.addMapping(
            createDefaultNullValueMapping("successfulChildSessionCount", "NB_CHILD_OK", 0));

        // LOG_LEVEL is numeric, so its codes are BigDecimal values rather than strings. For
        // example, 6 reads as TRACKING_MODE and 0 as STANDARD_MODE_0, and STANDARD_MODE_5 is the
        // value passed as the third argument.
        relationalDescriptor.addMapping(
            createEnumMapping(
                "executionMode",
                "LOG_LEVEL",
                ExecutionMode.STANDARD_MODE_5,
                new Object[][] {
                    {ExecutionMode.STANDARD_MODE_5, new BigDecimal(5)},
                    {ExecutionMode.STANDARD_MODE_0, new BigDecimal(0)},
                    {ExecutionMode.TRACKING_MODE, new BigDecimal(6)},
                    {ExecutionMode.STANDARD_MODE_4, new BigDecimal(4)},
                    {ExecutionMode.STANDARD_MODE_3, new BigDecimal(3)},
                    {ExecutionMode.STANDARD_MODE_2, new BigDecimal(2)},
                    {ExecutionMode.STANDARD_MODE_1, new BigDecimal(1)}
                }
            )
        );

        // steps and sessionCustomSteps below both read SNP_SESS_STEP rows with the same SESS_NO.
        // They map those rows to OdiSessionStep and OdiSessionCustomStep respectively.
        OneToManyMapping stepsOneToManyMapping = createOneToManyMapping(
            "steps",
            OdiSessionStep.class,
            true,
            true,
            IndirectList.class,
            new String[][] { {"SNP_SESS_STEP.SESS_NO", "SNP_SESSION.SESS_NO"} },
            null,
            false);
        relationalDescriptor.addMapping(stepsOneToManyMapping);

        // Native sessions leave SESS_TYPE null, and only OWB ("L") and Oozie ("Z") sessions store
        // a code. NATIVE_ODI_SESSION is also the value passed as the third argument.
        relationalDescriptor.addMapping(
            createEnumMapping(
                "type",
                "SESS_TYPE",
                SessionType.NATIVE_ODI_SESSION,
                new Object[][] {
                    {SessionType.NATIVE_ODI_SESSION, null},
                    {SessionType.OWB_ODI_SESSION, "L"},
                    {SessionType.OOZIE_ODI_SESSION, "Z"}
                }
            )
        );

        // Both debug attributes are computed from SNP_SESSION_DBG rather than read from
        // SNP_SESSION columns.
        relationalDescriptor.addMapping(createIsDebuggableMapping());
        relationalDescriptor.addMapping(createDebugClientIdMapping());

        // The blueprint is referenced through SNP_SESSION.SB_NO pointing at SNP_SB.SB_NO.
        // Cascade-persist makes persisting a new session also persist a new blueprint it
        // references.
        OneToOneMapping sessionBlueprintOneToOneMapping = createOneToOneMapping(
            "sessionBlueprint",
            OdiSessionBlueprint.class,
            false,
            new String[][] { {"SNP_SESSION.SB_NO", "SNP_SB.SB_NO"} },
            false,
            false,
            (String[][]) null,
            null);

        sessionBlueprintOneToOneMapping.setCascadePersist(true);

        relationalDescriptor.addMapping(sessionBlueprintOneToOneMapping);

        // Custom steps, tasks and variables each come from their own table, joined by SESS_NO.
        // Each is a lazily loaded IndirectList.
        OneToManyMapping sessionCustomStepsOneToManyMapping = createOneToManyMapping(
            "sessionCustomSteps",
            OdiSessionCustomStep.class,
            true,
            true,
            IndirectList.class,
            new String[][] { {"SNP_SESS_STEP.SESS_NO", "SNP_SESSION.SESS_NO"} },
            null,
            false);
        relationalDescriptor.addMapping(sessionCustomStepsOneToManyMapping);

        OneToManyMapping sessionCustomTasksOneToManyMapping = createOneToManyMapping(
            "sessionCustomTasks",
            OdiSessionCustomTask.class,
            true,
            true,
            IndirectList.class,
            new String[][] { {"SNP_SESS_TASK.SESS_NO", "SNP_SESSION.SESS_NO"} },
            null,
            false);
        relationalDescriptor.addMapping(sessionCustomTasksOneToManyMapping);

        OneToManyMapping sessionCustomVariablesOneToManyMapping = createOneToManyMapping(
            "sessionCustomVariables",
            OdiSessionCustomVariable.class,
            true,
            true,
            IndirectList.class,
            new String[][] { {"SNP_VAR_SESS.SESS_NO", "SNP_SESSION.SESS_NO"} },
            null,
            false);

        relationalDescriptor.addMapping(sessionCustomVariablesOneToManyMapping);

        // This collection uses the same join, SNP_PARAM_SESS.SESS_NO to SNP_SESSION.SESS_NO, that
        // OdiSessionParameter's session reference uses in the opposite direction.
        OneToManyMapping sessionParametersOneToManyMapping = createOneToManyMapping(
            "sessionParameters",
            OdiSessionParameter.class,
            true,
            true,
            IndirectList.class,
            new String[][] { {"SNP_PARAM_SESS.SESS_NO", "SNP_SESSION.SESS_NO"} },
            null,
            false);

        relationalDescriptor.addMapping(sessionParametersOneToManyMapping);

        // RESTART_TYPE stores two-letter codes, such as "RT" for RUN_FROM_TASK, and no default
        // value is passed.
        relationalDescriptor.addMapping(createEnumMapping("restartType",
        		"RESTART_TYPE",
        				null,
        				new Object[][] { 
        		{ SessionRestartType.RUN_NEW_SESSION, "RN" },
        		{ SessionRestartType.RUN_FROM_TASK, "RT" },
        		{ SessionRestartType.RUN_FROM_STEP, "RS" }
        		}));
        return relationalDescriptor;
    }

    //--------------------------------------------------------------------------------------------
    //  Private methods
    //--------------------------------------------------------------------------------------------

    private DatabaseMapping createIsDebuggableMapping()
    {
        // A transformation mapping builds its attribute from code, not from a single column. It is
        // optional, lazy and read-only, so EclipseLink computes debuggable only when first
        // accessed and never writes it back.
        TransformationMapping transformationMapping = new TransformationMapping();

        transformationMapping.setAttributeName("debuggable");
        transformationMapping.setIsOptional(true);
        transformationMapping.setIsLazy(true);
        transformationMapping.readOnly();

        transformationMapping.setAttributeTransformer(
            new AttributeTransformerAdapter()
            {
                public Object buildAttributeValue(Record record, Object object, Session session)
                {
                    // The query selects SESS_NO from SNP_SESSION_DBG for this row's SESS_NO. It
                    // runs on the session broker member named "work-session".
                    ValueReadQuery query = new ValueReadQuery(
                        "SELECT SESS_NO FROM SNP_SESSION_DBG WHERE SESS_NO = " + record.get("SESS_NO"));
                    query.setSessionName("work-session");
                    // A ValueReadQuery returns null when no row matches. A session with a debug
                    // row, say SESS_NO 42, therefore reads as true, and one without reads as
                    // false.
                    return session.executeQuery(query) != null;
                }
            }
        );

        return transformationMapping;
    }

    private DatabaseMapping createDebugClientIdMapping()
    {
        // This mapping is set up the same way as debuggable: optional, lazy and read-only. It
        // returns the debug row's client id instead of a flag.
        TransformationMapping transformationMapping = new TransformationMapping();

        transformationMapping.setAttributeName("debugClientId");
        transformationMapping.setIsOptional(true);
        transformationMapping.setIsLazy(true);
        transformationMapping.readOnly();

        transformationMapping.setAttributeTransformer(
            new AttributeTransformerAdapter()
            {
                public Object buildAttributeValue(Record record, Object object, Session session)
                {
                    ValueReadQuery query = new ValueReadQuery(
                        "SELECT DBG_CLIENT_ID FROM SNP_SESSION_DBG WHERE SESS_NO = " + record.get("SESS_NO"));
                    query.setSessionName("work-session");
                    // If the session has no SNP_SESSION_DBG row, the query result is null, so
                    // debugClientId is null.
                    return session.executeQuery(query);
                }
            }
        );

        return transformationMapping;
    }
}
