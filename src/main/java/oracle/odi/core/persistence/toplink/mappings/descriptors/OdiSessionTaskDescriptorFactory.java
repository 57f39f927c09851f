/*
 * Builds the EclipseLink relational descriptor that maps OdiSessionTask objects onto rows of
 * SNP_SESS_TASK. createClassDescriptor sets the table, the three-column key and the caching
 * policy. It then adds mappings in this order: the inherited second-class mappings, plain column
 * mappings, boolean flags, code-table enum mappings, and a one-to-one link to the owning session
 * step. It returns the finished descriptor. The mapping helpers come from
 * AbstractClassDescriptorFactory and are shared with the sibling factories. The factory keeps no
 * state, so each call builds a new descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.sql.Connection;

import com.torrorix.dwg.dbobj.SnpLineTrt;

import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionStep;
import oracle.odi.domain.runtime.session.OdiSessionTask;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSessionTaskDescriptorFactory extends AbstractClassDescriptorFactory {

    /**
     * Creates a new descriptor on each call, so changes made to one returned descriptor never
     * reach later ones.
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiSessionTask.class);
        descriptor.addTableName("SNP_SESS_TASK");
        // The key is composite: SESS_NO, NNO and SCEN_TASK_NO together identify one task. SESS_NO
        // and NNO are also the join columns of sessionStep at the end, so a change to either key
        // column also affects that link.
        descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK.SESS_NO");
        descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK.NNO");
        descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK.SCEN_TASK_NO");
        // With a soft-cache weak identity map, cached tasks are weakly referenced. The most
        // recently used ones, up to the size set next (100), are also held softly, so they survive
        // ordinary garbage collection.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        // The alias is the entity name that queries use to refer to this class.
        descriptor.setAlias("OdiSessionTask");
        // Existence checks look only in the identity map. A task missing from the cache is taken
        // as new when written, and an insert is issued rather than an update.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Second-class mappings go in before the task's own attributes.
        addSecondClassMappings(descriptor);
        // taskNumber is mapped onto SCEN_TASK_NO, which is also the third key field, so this
        // attribute is part of the task's identity.
        descriptor.addMapping(createDirectToFieldMapping("taskNumber", "SNP_SESS_TASK.SCEN_TASK_NO"));
        descriptor.addMapping(createDirectToFieldMapping("taskName1", "SNP_SESS_TASK.TASK_NAME1"));
        descriptor.addMapping(createDirectToFieldMapping("taskName2", "SNP_SESS_TASK.TASK_NAME2"));
        descriptor.addMapping(createDirectToFieldMapping("taskName3", "SNP_SESS_TASK.TASK_NAME3"));

        // Every target* attribute maps to a DEF_-prefixed column and every source* attribute to a
        // COL_-prefixed one. The same split holds below for technology codes, commands, encryption
        // keys, encrypted flags, commit modes and isolation levels.
        descriptor.addMapping(createDirectToFieldMapping("targetContextCode", "SNP_SESS_TASK.DEF_CONTEXT_CODE"));
        descriptor.addMapping(createDirectToFieldMapping("targetLogicalSchemaName", "SNP_SESS_TASK.DEF_LSCHEMA_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("targetDataServerName", "SNP_SESS_TASK.DEF_CON_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("targetTransactionId", "SNP_SESS_TASK.DEF_CONNECT_ID"));

        descriptor.addMapping(createDirectToFieldMapping("sourceContextCode", "SNP_SESS_TASK.COL_CONTEXT_CODE"));
        descriptor.addMapping(createDirectToFieldMapping("sourceLogicalSchemaName", "SNP_SESS_TASK.COL_LSCHEMA_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("sourceDataServerName", "SNP_SESS_TASK.COL_CON_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("sourceTransactionId", "SNP_SESS_TASK.COL_CONNECT_ID"));

        // origOrder is stored in ORD_TRT. No other mapping here touches that column.
        descriptor.addMapping(createDirectToFieldMapping("origOrder", "SNP_SESS_TASK.ORD_TRT"));
        descriptor.addMapping(createDirectToFieldMapping("targetTechnologyCode", "SNP_SESS_TASK.DEF_TECH_INT_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("sourceTechnologyCode", "SNP_SESS_TASK.COL_TECH_INT_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("sourceCommand", "SNP_SESS_TASK.COL_TXT"));
        descriptor.addMapping(createDirectToFieldMapping("targetCommand", "SNP_SESS_TASK.DEF_TXT"));
        // Each side keeps its own key column beside its command text: COL_ENC_KEY for the source
        // and DEF_ENC_KEY for the target.
        descriptor.addMapping(createDirectToFieldMapping("sourceCommandEncryptionKey", "SNP_SESS_TASK.COL_ENC_KEY"));
        descriptor.addMapping(createDirectToFieldMapping("targetCommandEncryptionKey", "SNP_SESS_TASK.DEF_ENC_KEY"));
        descriptor.addMapping(createDirectToFieldMapping("errorMessage", "SNP_SESS_TASK.ERROR_MESSAGE"));

        // The four flag columns become boolean attributes through the shared helper, which decides
        // how true and false are stored.
        descriptor.addMapping(createBooleanMapping("logFinalCommand", "SNP_SESS_TASK.IND_LOG_FINAL_CMD"));
        descriptor.addMapping(createBooleanMapping("ignoreError", "SNP_SESS_TASK.IND_ERR"));
        descriptor.addMapping(createBooleanMapping("sourceCommandEncrypted", "SNP_SESS_TASK.COL_IND_ENC"));
        descriptor.addMapping(createBooleanMapping("targetCommandEncrypted", "SNP_SESS_TASK.DEF_IND_ENC"));
        
        // Each array row pairs a TaskType constant with the one-letter code stored in TASK_TYPE.
        // The eight types have eight distinct letters, and a new TaskType constant has no code in
        // this column until a row is added. The third argument is null here.
        descriptor.addMapping(createEnumMapping(
                               "taskType", 
                               "SNP_SESS_TASK.TASK_TYPE", 
                               null,
                               new Object[][]{
                               {TaskType.REVERSE, "R"}, 
                               {TaskType.INTEGRATION, "J"},
                               {TaskType.ON_DISCONNECT, "D"},
                               {TaskType.ON_CONNECT, "O"},
                               {TaskType.VARIABLE, "V"},
                               {TaskType.PROCEDURE, "S"},
                               {TaskType.LOADING, "C"},
                               {TaskType.OWB_TASK, "W"}}));

        // Eleven channels map to eleven distinct letters, and JDBC is passed as the third
        // argument. Codes only need to be unique within one column: "J" means JDBC here but
        // INTEGRATION in TASK_TYPE, and "O" means OS here but ON_CONNECT there.
        descriptor.addMapping(createEnumMapping(
                    "executionChannel",
                    "SNP_SESS_TASK.EXE_CHANNEL",
                    OdiTechnology.ExecutionChannel.JDBC,
                    new Object[][]{
                    {OdiTechnology.ExecutionChannel.AXIS2, "A"},
                    {OdiTechnology.ExecutionChannel.JDBC, "J"},
                    {OdiTechnology.ExecutionChannel.XML_QUEUE, "R"},
                    {OdiTechnology.ExecutionChannel.BSF, "B"},
                    {OdiTechnology.ExecutionChannel.OS, "O"},
                    {OdiTechnology.ExecutionChannel.JMS_QUEUE, "Q"},
                    {OdiTechnology.ExecutionChannel.CONNECTOR, "C"},
                    {OdiTechnology.ExecutionChannel.XML_TOPIC, "U"},
                    {OdiTechnology.ExecutionChannel.JAXWS, "X"},
                    {OdiTechnology.ExecutionChannel.JMS_TOPIC, "T"},
                    {OdiTechnology.ExecutionChannel.ODI, "S"}}));

        // The commit-mode codes come from the SnpLineTrt constants rather than literals. Both
        // commit columns therefore draw on one shared set of values.
        descriptor.addMapping(createEnumMapping(
                               "sourceCommitMode",
                               "SNP_SESS_TASK.COL_IND_COMMIT",
                               null,
                               new Object[][]{
                               {OdiSessionTaskLog.CommitMode.NO_COMMIT, SnpLineTrt.COMMIT_TYPE_NO_COMMIT},
                               {OdiSessionTaskLog.CommitMode.COMMIT, SnpLineTrt.COMMIT_TYPE_COMMIT},
                               {OdiSessionTaskLog.CommitMode.COMMIT_AFTER_1000_ROWS, SnpLineTrt.COMMIT_TYPE_1000_ROWS}}));

        // This table is identical to the source commit table above. The two must be changed
        // together, or one side would read codes the other cannot write.
        descriptor.addMapping(createEnumMapping(
                               "targetCommitMode",
                               "SNP_SESS_TASK.DEF_IND_COMMIT",
                               null,
                               new Object[][]{
                               {OdiSessionTaskLog.CommitMode.NO_COMMIT, SnpLineTrt.COMMIT_TYPE_NO_COMMIT},
                               {OdiSessionTaskLog.CommitMode.COMMIT, SnpLineTrt.COMMIT_TYPE_COMMIT},
                               {OdiSessionTaskLog.CommitMode.COMMIT_AFTER_1000_ROWS, SnpLineTrt.COMMIT_TYPE_1000_ROWS}}));

        // Isolation levels are stored as the text of the java.sql.Connection constants:
        // READ_UNCOMMITTED becomes "1", READ_COMMITTED "2", REPEATABLE_READ "4" and SERIALIZABLE
        // "8". DEFAULT has no JDBC constant, so it is stored as "D", and it is also passed as the
        // third argument.
        descriptor.addMapping(createEnumMapping(
                               "sourceIsolationLevel",
                               "SNP_SESS_TASK.COL_ISOL_LEVEL",
                               OdiSessionTaskLog.IsolationLevel.DEFAULT,
                               new Object[][]{
                               {OdiSessionTaskLog.IsolationLevel.REPEATABLE_READ, String.valueOf(Connection.TRANSACTION_REPEATABLE_READ)},
                               {OdiSessionTaskLog.IsolationLevel.READ_UNCOMMITED, String.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED)},
                               {OdiSessionTaskLog.IsolationLevel.READ_COMMITED, String.valueOf(Connection.TRANSACTION_READ_COMMITTED)},
                               {OdiSessionTaskLog.IsolationLevel.DEFAULT, "D"},
                               {OdiSessionTaskLog.IsolationLevel.SERIALIZABLE, String.valueOf(Connection.TRANSACTION_SERIALIZABLE)}}));

        // Same table as the source isolation level, applied to DEF_ISOL_LEVEL. Keep the two
        // identical.
        descriptor.addMapping(createEnumMapping(
                               "targetIsolationLevel",
                               "SNP_SESS_TASK.DEF_ISOL_LEVEL",
                               OdiSessionTaskLog.IsolationLevel.DEFAULT,
                               new Object[][]{
                               {OdiSessionTaskLog.IsolationLevel.REPEATABLE_READ, String.valueOf(Connection.TRANSACTION_REPEATABLE_READ)},
                               {OdiSessionTaskLog.IsolationLevel.READ_UNCOMMITED, String.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED)},
                               {OdiSessionTaskLog.IsolationLevel.READ_COMMITED, String.valueOf(Connection.TRANSACTION_READ_COMMITTED)},
                               {OdiSessionTaskLog.IsolationLevel.DEFAULT, "D"},
                               {OdiSessionTaskLog.IsolationLevel.SERIALIZABLE, String.valueOf(Connection.TRANSACTION_SERIALIZABLE)}}));

        // Each log level is stored as the single digit of its name, for example LEVEL_3 becomes
        // "3". LEVEL_5 is passed as the third argument.
        descriptor.addMapping(createEnumMapping(
                               "logLevel",
                               "SNP_SESS_TASK.LOG_LEV_DET",
                               LogLevel.LEVEL_5,
                               new Object[][]{
                               {LogLevel.LEVEL_2, "2"},
                               {LogLevel.LEVEL_1, "1"},
                               {LogLevel.LEVEL_0, "0"},
                               {LogLevel.LEVEL_5, "5"},
                               {LogLevel.LEVEL_4, "4"},
                               {LogLevel.LEVEL_3, "3"}}));

        // Codes differ only in letter case between plain and local counters: "I" is INSERT and "i"
        // is INSERT_LOCAL, and likewise D/d and U/u. IND_LOG_NB must therefore keep case when
        // compared. NONE is paired with null instead of a letter.
        descriptor.addMapping(createEnumMapping(
                               "logCounter",
                               "SNP_SESS_TASK.IND_LOG_NB",
                               null,
                               new Object[][]{
                               {OdiSessionTaskLog.LogCounter.INSERT, "I"},
                               {OdiSessionTaskLog.LogCounter.INSERT_LOCAL, "i"},
                               {OdiSessionTaskLog.LogCounter.DELETE, "D"},
                               {OdiSessionTaskLog.LogCounter.DELETE_LOCAL, "d"},
                               {OdiSessionTaskLog.LogCounter.UPDATE, "U"},
                               {OdiSessionTaskLog.LogCounter.UPDATE_LOCAL, "u"},
                               {OdiSessionTaskLog.LogCounter.NONE, null},
                               {OdiSessionTaskLog.LogCounter.ERROR, "E"}}));
        
        // Joins SESS_NO and NNO to the same columns of SNP_SESS_STEP. A task thus belongs to the
        // step that shares the first two of its three key columns, and tasks differing only in
        // SCEN_TASK_NO all point to the same step.
        descriptor.addMapping(createOneToOneMapping(
                               "sessionStep",
                               OdiSessionStep.class,
                               false,
                               new String[][]{{"SNP_SESS_TASK.SESS_NO", "SNP_SESS_STEP.SESS_NO"},
                                     {"SNP_SESS_TASK.NNO", "SNP_SESS_STEP.NNO"}},
                               false,
                               false,
                               (String[][]) null,
                               null));
        
        return descriptor;
    }

}
