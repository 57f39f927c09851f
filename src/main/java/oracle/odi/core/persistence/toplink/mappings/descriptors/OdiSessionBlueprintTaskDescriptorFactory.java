/*
 * Builds the EclipseLink relational descriptor that maps OdiSessionBlueprintTask objects onto
 * table SNP_SB_TASK. The single method creates a new descriptor and sets its three-column key and
 * caching. It then adds the inherited shared mappings and appends one mapping per attribute before
 * returning the result. Plain columns map directly, and enum attributes map through tables of
 * enum-to-code pairs. The task is linked to its blueprint step, its breakpoint, its parent task
 * and its child tasks, the last two in this same table.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.sql.Connection;

import com.torrorix.dwg.dbobj.SnpLineTrt;

import oracle.odi.domain.adapter.project.IProcedureLine.LineType;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintBreakpoint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;
import oracle.odi.domain.topology.OdiTechnology.ExecutionChannel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

// Task blueprint
public class OdiSessionBlueprintTaskDescriptorFactory extends AbstractClassDescriptorFactory {

  /**
   * Builds a new RelationalDescriptor on each call and returns it with every mapping attached;
   * exceptions from the inherited helpers propagate to the caller, as the throws clause allows.
   */
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {

    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiSessionBlueprintTask.class);
    descriptor.addTableName("SNP_SB_TASK");
    // The key has three columns, SB_NO, NNO and SCEN_TASK_NO; rows that share SB_NO and NNO are
    // told apart only by SCEN_TASK_NO.
    descriptor.addPrimaryKeyFieldName("SNP_SB_TASK.SB_NO");
    descriptor.addPrimaryKeyFieldName("SNP_SB_TASK.NNO");
    descriptor.addPrimaryKeyFieldName("SNP_SB_TASK.SCEN_TASK_NO");
    // EclipseLink's soft-cache weak identity map holds up to the size set next, here 100 recently
    // used tasks, by soft references and the rest only weakly, so unused tasks may be garbage
    // collected.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSessionBlueprintTask");
    // Existence checks consult the identity cache only, without a database query, so a task that
    // has dropped out of the cache is reported as not existing.
    descriptor.getQueryManager().checkCacheForDoesExist();

    addSecondClassMappings(descriptor);

    descriptor.addMapping(createDirectToFieldMapping("origOrder", "SNP_SB_TASK.ORD_TRT"));
    // order maps to SCEN_TASK_NO, which is also the third key column, so changing it changes the
    // task's identity; origOrder above uses the separate ORD_TRT column.
    descriptor.addMapping(createDirectToFieldMapping("order", "SNP_SB_TASK.SCEN_TASK_NO"));
    // Source-side settings use COL_ columns and target-side settings use DEF_ columns; each side
    // has its own command text, encryption key and vector, context, logical schema and technology
    // code.
    descriptor.addMapping(createDirectToFieldMapping("sourceCommand", "SNP_SB_TASK.COL_TXT"));
    descriptor.addMapping(createDirectToFieldMapping("sourceCommandEncryptionKey", "SNP_SB_TASK.COL_ENC_KEY"));
    descriptor.addMapping(createDirectToFieldMapping("sourceCommandEncryptionKeyVector",
        "SNP_SB_TASK.COL_ENC_KEY_VECT"));
    descriptor.addMapping(createDirectToFieldMapping("sourceContextCode", "SNP_SB_TASK.COL_CONTEXT_CODE"));
    descriptor.addMapping(createDirectToFieldMapping("sourceLogicalSchemaName", "SNP_SB_TASK.COL_LSCHEMA_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("sourceTechnoCode", "SNP_SB_TASK.COL_TECH_INT_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("targetCommand", "SNP_SB_TASK.DEF_TXT"));
    descriptor.addMapping(createDirectToFieldMapping("targetCommandEncryptionKey", "SNP_SB_TASK.DEF_ENC_KEY"));
    descriptor.addMapping(createDirectToFieldMapping("targetCommandEncryptionKeyVector",
        "SNP_SB_TASK.DEF_ENC_KEY_VECT"));
    descriptor.addMapping(createDirectToFieldMapping("targetContextCode", "SNP_SB_TASK.DEF_CONTEXT_CODE"));
    descriptor.addMapping(createDirectToFieldMapping("targetLogicalSchemaName", "SNP_SB_TASK.DEF_LSCHEMA_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("targetTechnoCode", "SNP_SB_TASK.DEF_TECH_INT_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("taskName1", "SNP_SB_TASK.TASK_NAME1"));
    descriptor.addMapping(createDirectToFieldMapping("taskName2", "SNP_SB_TASK.TASK_NAME2"));
    descriptor.addMapping(createDirectToFieldMapping("taskName3", "SNP_SB_TASK.TASK_NAME3"));

    // Links the task to its step by matching both SB_NO and NNO against SNP_SB_STEP; both columns
    // are also part of this table's key.
    descriptor.addMapping(createOneToOneMapping("sessionBlueprintStep", OdiSessionBlueprintStep.class, false,
        new String[][] {{"SNP_SB_TASK.SB_NO", "SNP_SB_STEP.SB_NO"}, {"SNP_SB_TASK.NNO", "SNP_SB_STEP.NNO"}}, false,
        false, (String[][])null, null));

    // Isolation levels are stored as the text of the JDBC Connection constants: READ_UNCOMMITED as
    // "1", READ_COMMITED as "2", REPEATABLE_READ as "4" and SERIALIZABLE as "8", while DEFAULT
    // uses "D".
    descriptor.addMapping(createEnumMapping(
        "sourceIsolationLevel",
        "SNP_SB_TASK.COL_ISOL_LEVEL",
        null,
        new Object[][] {{OdiSessionTaskLog.IsolationLevel.REPEATABLE_READ, String.valueOf(Connection.TRANSACTION_REPEATABLE_READ)},
            {OdiSessionTaskLog.IsolationLevel.READ_UNCOMMITED, String.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED)},
            {OdiSessionTaskLog.IsolationLevel.READ_COMMITED, String.valueOf(Connection.TRANSACTION_READ_COMMITTED)},
            {OdiSessionTaskLog.IsolationLevel.DEFAULT, "D"},
            {OdiSessionTaskLog.IsolationLevel.SERIALIZABLE, String.valueOf(Connection.TRANSACTION_SERIALIZABLE)},}));
    // Same code table as the source isolation level, applied to DEF_ISOL_LEVEL; keeping the two
    // lists identical lets both sides read the same stored values.
    descriptor.addMapping(createEnumMapping(
        "targetIsolationLevel",
        "SNP_SB_TASK.DEF_ISOL_LEVEL",
        null,
        new Object[][] {{OdiSessionTaskLog.IsolationLevel.REPEATABLE_READ, String.valueOf(Connection.TRANSACTION_REPEATABLE_READ)},
            {OdiSessionTaskLog.IsolationLevel.READ_UNCOMMITED, String.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED)},
            {OdiSessionTaskLog.IsolationLevel.READ_COMMITED, String.valueOf(Connection.TRANSACTION_READ_COMMITTED)},
            {OdiSessionTaskLog.IsolationLevel.DEFAULT, "D"},
            {OdiSessionTaskLog.IsolationLevel.SERIALIZABLE, String.valueOf(Connection.TRANSACTION_SERIALIZABLE)},}));
    // Commit modes store the codes held in SnpLineTrt constants; the target mapping below reuses
    // the same three pairs.
    descriptor.addMapping(createEnumMapping(
        "sourceCommitMode",
        "SNP_SB_TASK.COL_IND_COMMIT",
        null,
        new Object[][] {{OdiSessionTaskLog.CommitMode.NO_COMMIT, SnpLineTrt.COMMIT_TYPE_NO_COMMIT},
            {OdiSessionTaskLog.CommitMode.COMMIT, SnpLineTrt.COMMIT_TYPE_COMMIT},
            {OdiSessionTaskLog.CommitMode.COMMIT_AFTER_1000_ROWS, SnpLineTrt.COMMIT_TYPE_1000_ROWS}}));
    descriptor.addMapping(createEnumMapping(
        "targetCommitMode",
        "SNP_SB_TASK.DEF_IND_COMMIT",
        null,
        new Object[][] {{OdiSessionTaskLog.CommitMode.NO_COMMIT, SnpLineTrt.COMMIT_TYPE_NO_COMMIT},
            {OdiSessionTaskLog.CommitMode.COMMIT, SnpLineTrt.COMMIT_TYPE_COMMIT},
            {OdiSessionTaskLog.CommitMode.COMMIT_AFTER_1000_ROWS, SnpLineTrt.COMMIT_TYPE_1000_ROWS}}));
    // Each counter is paired with its own getPersistedValue(), so the stored code is whatever the
    // enum reports; changing that value in the enum changes what is written and what old rows read
    // back as.
    descriptor.addMapping(createEnumMapping(
        "logCounter",
        "SNP_SB_TASK.IND_LOG_NB",
        null,
        new Object[][] {{OdiSessionTaskLog.LogCounter.INSERT, OdiSessionTaskLog.LogCounter.INSERT.getPersistedValue()},
            {OdiSessionTaskLog.LogCounter.INSERT_LOCAL, OdiSessionTaskLog.LogCounter.INSERT_LOCAL.getPersistedValue()},
            {OdiSessionTaskLog.LogCounter.DELETE, OdiSessionTaskLog.LogCounter.DELETE.getPersistedValue()},
            {OdiSessionTaskLog.LogCounter.DELETE_LOCAL, OdiSessionTaskLog.LogCounter.DELETE_LOCAL.getPersistedValue()},
            {OdiSessionTaskLog.LogCounter.UPDATE, OdiSessionTaskLog.LogCounter.UPDATE.getPersistedValue()},
            {OdiSessionTaskLog.LogCounter.UPDATE_LOCAL, OdiSessionTaskLog.LogCounter.UPDATE_LOCAL.getPersistedValue()},
            {OdiSessionTaskLog.LogCounter.NONE, OdiSessionTaskLog.LogCounter.NONE.getPersistedValue()},
            {OdiSessionTaskLog.LogCounter.ERROR, OdiSessionTaskLog.LogCounter.ERROR.getPersistedValue()}}));
    // logLevel passes LEVEL_5 as the third argument, where the source and target enum mappings
    // above pass null; levels are stored as their digit, for example LEVEL_3 as "3".
    descriptor.addMapping(createEnumMapping("logLevel", "SNP_SB_TASK.LOG_LEV_DET", LogLevel.LEVEL_5,
        new Object[][] {{LogLevel.LEVEL_2, "2"}, {LogLevel.LEVEL_1, "1"}, {LogLevel.LEVEL_0, "0"},
            {LogLevel.LEVEL_5, "5"}, {LogLevel.LEVEL_4, "4"}, {LogLevel.LEVEL_3, "3"},}));

    descriptor.addMapping(createBooleanMapping("ignoreError", "SNP_SB_TASK.IND_ERR"));
    descriptor.addMapping(createBooleanMapping("logFinalCommand", "SNP_SB_TASK.IND_LOG_FINAL_CMD"));
    descriptor.addMapping(createBooleanMapping("sourceCommandEncrypted", "SNP_SB_TASK.COL_IND_ENC"));
    descriptor.addMapping(createBooleanMapping("targetCommandEncrypted", "SNP_SB_TASK.DEF_IND_ENC"));

    // Task type codes are single letters that do not always match the names, for example PROCEDURE
    // is "S", LOADING is "C" and SERIAL_PARENT is "L"; every letter in the list is distinct, so
    // each code reads back to one type.
    descriptor.addMapping(createEnumMapping(
        "type",
        "SNP_SB_TASK.TASK_TYPE",
        null,
        new Object[][] {{TaskType.REVERSE, "R"}, {TaskType.INTEGRATION, "J"}, {TaskType.ON_DISCONNECT, "D"},
            {TaskType.ON_CONNECT, "O"}, {TaskType.VARIABLE, "V"}, {TaskType.PROCEDURE, "S"},
            {TaskType.LOADING, "C"}, {TaskType.PARALLEL_PARENT, "P"}, {TaskType.SERIAL_PARENT, "L"},
            {TaskType.OWB_TASK, "W"},}));
    // Execution channel letters are each used once in this list, for example JDBC is "J" and ODI
    // is "S"; these codes live in EXE_CHANNEL and are independent of the task type letters.
    descriptor.addMapping(createEnumMapping(
        "executionChannel",
        "SNP_SB_TASK.EXE_CHANNEL",
        null,
        new Object[][] {{ExecutionChannel.AXIS2, "A"}, {ExecutionChannel.JDBC, "J"}, {ExecutionChannel.XML_QUEUE, "R"}, {ExecutionChannel.BSF, "B"}, {ExecutionChannel.OS, "O"}, {ExecutionChannel.JMS_QUEUE, "Q"}, {ExecutionChannel.CONNECTOR, "C"}, {ExecutionChannel.XML_TOPIC, "U"}, {ExecutionChannel.JAXWS, "X"}, {ExecutionChannel.JMS_TOPIC, "T"}, {ExecutionChannel.ODI, "S"},}));
    // Channels 0 to 9 are stored as their digit, and CHANNEL_AUTOCOMMIT pairs with null, so a NULL
    // DEF_CONNECT_ID corresponds to autocommit; the same constant is also passed as the third
    // argument.
    descriptor.addMapping(createEnumMapping("targetTransactionChannel", "SNP_SB_TASK.DEF_CONNECT_ID",
        TransactionChannel.CHANNEL_AUTOCOMMIT,
        new Object[][] {{TransactionChannel.CHANNEL_0, "0"}, {TransactionChannel.CHANNEL_1, "1"},
            {TransactionChannel.CHANNEL_2, "2"}, {TransactionChannel.CHANNEL_3, "3"},
            {TransactionChannel.CHANNEL_4, "4"}, {TransactionChannel.CHANNEL_5, "5"},
            {TransactionChannel.CHANNEL_6, "6"}, {TransactionChannel.CHANNEL_7, "7"},
            {TransactionChannel.CHANNEL_8, "8"}, {TransactionChannel.CHANNEL_9, "9"},
            {TransactionChannel.CHANNEL_AUTOCOMMIT, null}}));
    // Mirrors the target channel mapping for COL_CONNECT_ID, with the same pairs and the same
    // third argument.
    descriptor.addMapping(createEnumMapping("sourceTransactionChannel", "SNP_SB_TASK.COL_CONNECT_ID",
        TransactionChannel.CHANNEL_AUTOCOMMIT,
        new Object[][] {{TransactionChannel.CHANNEL_0, "0"}, {TransactionChannel.CHANNEL_1, "1"},
            {TransactionChannel.CHANNEL_2, "2"}, {TransactionChannel.CHANNEL_3, "3"},
            {TransactionChannel.CHANNEL_4, "4"}, {TransactionChannel.CHANNEL_5, "5"},
            {TransactionChannel.CHANNEL_6, "6"}, {TransactionChannel.CHANNEL_7, "7"},
            {TransactionChannel.CHANNEL_8, "8"}, {TransactionChannel.CHANNEL_9, "9"},
            {TransactionChannel.CHANNEL_AUTOCOMMIT, null}}));

    // The breakpoint is found by matching BRP_ID to SNP_RT_BRP.BRP_ID. This mapping passes true
    // where the step and parent mappings pass false, and it passes sessionBlueprintTask as its
    // last argument instead of null.
    descriptor.addMapping(createOneToOneMapping("breakpoint", OdiSessionBlueprintBreakpoint.class, true,
        new String[][] {{"SNP_SB_TASK.BRP_ID", "SNP_RT_BRP.BRP_ID"}}, false, false, (String[][])null,
        "sessionBlueprintTask"));
    // Self-reference: the parent is the row whose SCEN_TASK_NO equals this row's PAR_SCEN_TASK_NO,
    // and the second array pairs SB_NO and NNO with themselves, so the parent is looked up under
    // the same SB_NO and NNO.
    descriptor.addMapping(createOneToOneMapping("parentTask", OdiSessionBlueprintTask.class, false,
        new String[][] {{"SNP_SB_TASK.PAR_SCEN_TASK_NO", "SNP_SB_TASK.SCEN_TASK_NO"}}, false, false,
        new String[][] {{"SNP_SB_TASK.SB_NO", "SNP_SB_TASK.SB_NO"}, {"SNP_SB_TASK.NNO", "SNP_SB_TASK.NNO"}}, null));
    // Inverse of parentTask: the children are rows with the same SB_NO and NNO whose
    // PAR_SCEN_TASK_NO equals this task's SCEN_TASK_NO. They are held in an EclipseLink
    // IndirectList, which loads its contents when first accessed.
    descriptor.addMapping(createOneToManyMapping("childTasks", OdiSessionBlueprintTask.class, true, true,
        IndirectList.class,
        new String[][] {{"SNP_SB_TASK.SB_NO", "SNP_SB_TASK.SB_NO"}, {"SNP_SB_TASK.NNO", "SNP_SB_TASK.NNO"},
            {"SNP_SB_TASK.PAR_SCEN_TASK_NO", "SNP_SB_TASK.SCEN_TASK_NO"}}, null, false));
    // Task types use two-letter codes, for example EX_UNIT_MAIN is "EM" and MAP_CLEANUP is "MC";
    // EX_UNIT_MAIN is also passed as the third argument.
    descriptor.addMapping(createEnumMapping("taskType", "SNP_SB_TASK.MAP_TASK_TYPE", LineType.EX_UNIT_MAIN,
        new Object[][] {{LineType.MAP_BEGIN, "MB"}, {LineType.EX_UNIT_BEGIN, "EB"}, {LineType.EX_UNIT_MAIN, "EM"},
            {LineType.EX_UNIT_END, "EE"}, {LineType.MAP_CLEANUP, "MC"}, {LineType.MAP_END, "ME"},}));

    // The descriptor is returned only; this method does not register it anywhere.
    return descriptor;
  }
}
