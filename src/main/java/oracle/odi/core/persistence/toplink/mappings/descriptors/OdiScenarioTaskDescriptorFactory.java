package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.sql.Connection;

import com.torrorix.dwg.dbobj.SnpLineTrt;

import oracle.odi.domain.adapter.project.IProcedureLine.LineType;
import oracle.odi.domain.runtime.scenario.OdiScenarioStep;
import oracle.odi.domain.runtime.scenario.OdiScenarioTask;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog.CommitMode;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog.LogCounter;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.topology.OdiTechnology.ExecutionChannel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/**
 * EclipseLink mapping descriptor factory for <code>OdiScenarioTask</code>
 */
public class OdiScenarioTaskDescriptorFactory
    extends AbstractClassDescriptorFactory
{

    /**
     * Builds the mapping of one scenario task onto a row of SNP_SCEN_TASK. A task belongs to a
     * step, and through it to a scenario.
     */
    @Override
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // This is a plain single-table descriptor; each call builds a new one.
        RelationalDescriptor descriptor = new RelationalDescriptor();

        /* Descriptor creation */
        descriptor.setJavaClass(OdiScenarioTask.class);
        // Each join below is qualified with this table name. That includes the step link, the
        // parent link and the children link, the last two of which join the table to itself.
        descriptor.addTableName("SNP_SCEN_TASK");
        // The key has three parts: scenario, step and task number. Its first two parts match the
        // step key, which lets OdiScenarioStep.scenarioTasks find tasks by joining SCEN_NO and
        // NNO.
        descriptor.addPrimaryKeyFieldName("SNP_SCEN_TASK.SCEN_NO");
        // NNO ties the task to its step. Along with SCEN_NO, it is also the extra join condition
        // of parentTask and childTasks, so a parent or child is always looked up in the same step.
        descriptor.addPrimaryKeyFieldName("SNP_SCEN_TASK.NNO");
        // SCEN_TASK_NO is unique only within one step, and it is also written by the "order"
        // attribute. Changing a task's order therefore changes part of its identity.
        // PAR_SCEN_TASK_NO refers to this column for parent and child links.
        descriptor.addPrimaryKeyFieldName("SNP_SCEN_TASK.SCEN_TASK_NO");
        // Tasks are cached like steps: a bounded soft-referenced subset, with the rest weakly held
        // and reread on demand.
        descriptor.useSoftCacheWeakIdentityMap();
        // At most 100 tasks are held softly. A step with many tasks will have older ones
        // collected, then reloaded from SNP_SCEN_TASK when accessed again.
        descriptor.setIdentityMapSize(100);
        // Queries refer to this entity as "OdiScenarioTask", so this alias must stay unchanged.
        descriptor.setAlias("OdiScenarioTask");
        // Existence checks use the cache, not the database. A task row removed outside this
        // session may still appear to exist while it remains cached.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // This runs before the attribute mappings below are added.
        addSecondClassMappings(descriptor);



        // <<<<<<<<<< ATTRIBUTE
        // definition: origOrder
        // comment(s): Original order of this task line in its Step from which it is generated.
        descriptor.addMapping(createDirectToFieldMapping("origOrder", "SNP_SCEN_TASK.ORD_TRT"));
        // >>>>>>>>>> ATTRIBUTE: origOrder

        // <<<<<<<<<< ATTRIBUTE
        // definition: order
        // comment(s): Task's number within its step.
        descriptor.addMapping(createDirectToFieldMapping("order", "SNP_SCEN_TASK.SCEN_TASK_NO"));
        // >>>>>>>>>> ATTRIBUTE: order

        // <<<<<<<<<< ATTRIBUTE
        // definition: sourceCommand
        // comment(s): Command to execute on the source.
        descriptor.addMapping(createDirectToFieldMapping("sourceCommand", "SNP_SCEN_TASK.COL_TXT"));
        // >>>>>>>>>> ATTRIBUTE: sourceCommand

        // <<<<<<<<<< ATTRIBUTE
        // definition: sourceCommandEncryptionKey
        // comment(s): Encryption Key of the source command - internal
        descriptor.addMapping(createDirectToFieldMapping("sourceCommandEncryptionKey", "SNP_SCEN_TASK.COL_ENC_KEY"));
        // >>>>>>>>>> ATTRIBUTE: sourceCommandEncryptionKey

        // <<<<<<<<<< ATTRIBUTE
        // definition: sourceCommandEncryptionKeyVector
        // comment(s): Encryption Key Vector of the source command - internal
        descriptor.addMapping(createDirectToFieldMapping("sourceCommandEncryptionKeyVector", "SNP_SCEN_TASK.COL_ENC_KEY_VECT"));
        // >>>>>>>>>> ATTRIBUTE: sourceCommandEncryptionKeyVector

        // <<<<<<<<<< ATTRIBUTE
        // definition: sourceContextCode
        // comment(s): Code of the Context on the source side.
        descriptor.addMapping(createDirectToFieldMapping("sourceContextCode", "SNP_SCEN_TASK.COL_CONTEXT_CODE"));
        // >>>>>>>>>> ATTRIBUTE: sourceContextCode

        // <<<<<<<<<< ATTRIBUTE
        // definition: sourceLogicalSchemaName
        // comment(s): Name of the Source Logical Schema
        descriptor.addMapping(createDirectToFieldMapping("sourceLogicalSchemaName", "SNP_SCEN_TASK.COL_LSCHEMA_NAME"));
        // >>>>>>>>>> ATTRIBUTE: sourceLogicalSchemaName

        // <<<<<<<<<< ATTRIBUTE
        // definition: sourceTechnoCode
        // comment(s): Internal name of the Technology related to the Source Logical Schema.
        descriptor.addMapping(createDirectToFieldMapping("sourceTechnoCode", "SNP_SCEN_TASK.COL_TECH_INT_NAME"));
        // >>>>>>>>>> ATTRIBUTE: sourceTechnoCode

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetCommand
        // comment(s): Command to execute on the target.
        descriptor.addMapping(createDirectToFieldMapping("targetCommand", "SNP_SCEN_TASK.DEF_TXT"));
        // >>>>>>>>>> ATTRIBUTE: targetCommand

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetCommandEncryptionKey
        // comment(s): Encryption Key of the target command - internal
        descriptor.addMapping(createDirectToFieldMapping("targetCommandEncryptionKey", "SNP_SCEN_TASK.DEF_ENC_KEY"));
        // >>>>>>>>>> ATTRIBUTE: targetCommandEncryptionKey

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetCommandEncryptionKeyVector
        // comment(s): Encryption Key Vector of the target command - internal
        descriptor.addMapping(createDirectToFieldMapping("targetCommandEncryptionKeyVector", "SNP_SCEN_TASK.DEF_ENC_KEY_VECT"));
        // >>>>>>>>>> ATTRIBUTE: targetCommandEncryptionKeyVector

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetContextCode
        // comment(s): Code of the Context on the target side.
        descriptor.addMapping(createDirectToFieldMapping("targetContextCode", "SNP_SCEN_TASK.DEF_CONTEXT_CODE"));
        // >>>>>>>>>> ATTRIBUTE: targetContextCode


        // <<<<<<<<<< ATTRIBUTE
        // definition: targetLogicalSchemaName
        // comment(s): Name of the Target Logical Schema
        descriptor.addMapping(createDirectToFieldMapping("targetLogicalSchemaName", "SNP_SCEN_TASK.DEF_LSCHEMA_NAME"));
        // >>>>>>>>>> ATTRIBUTE: targetLogicalSchemaName

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetTechnoCode
        // comment(s): Internal name of the Technology related to the target Logical Schema.
        descriptor.addMapping(createDirectToFieldMapping("targetTechnoCode", "SNP_SCEN_TASK.DEF_TECH_INT_NAME"));
        // >>>>>>>>>> ATTRIBUTE: targetTechnoCode

        // <<<<<<<<<< ATTRIBUTE
        // definition: taskName1
        // comment(s): Task's name 1.
        descriptor.addMapping(createDirectToFieldMapping("taskName1", "SNP_SCEN_TASK.TASK_NAME1"));
        // >>>>>>>>>> ATTRIBUTE: taskName1

        // <<<<<<<<<< ATTRIBUTE
        // definition: taskName2
        // comment(s): Task's name 2.
        descriptor.addMapping(createDirectToFieldMapping("taskName2", "SNP_SCEN_TASK.TASK_NAME2"));
        // >>>>>>>>>> ATTRIBUTE: taskName2

        // <<<<<<<<<< ATTRIBUTE
        // definition: taskName3
        // comment(s): Task's name 3.
        descriptor.addMapping(createDirectToFieldMapping("taskName3", "SNP_SCEN_TASK.TASK_NAME3"));
        // >>>>>>>>>> ATTRIBUTE: taskName3

        // <<<<<<<<<< ATTRIBUTE
        // definition: scenarioStep
        // comment(s): The Step.
        descriptor.addMapping(
                createOneToOneMapping("scenarioStep", OdiScenarioStep.class, false
                                        , new String[][] {
                                             {"SNP_SCEN_TASK.SCEN_NO", "SNP_SCEN_STEP.SCEN_NO"}
                                            ,{"SNP_SCEN_TASK.NNO", "SNP_SCEN_STEP.NNO"}
                                        }
                                        , false, false, (String[][]) null, null));
        // >>>>>>>>>> ATTRIBUTE: scenarioStep

        // <<<<<<<<<< ATTRIBUTE
        // definition: sourceIsolationLevel
        // comment(s): Isolation Level on the source
        descriptor.addMapping(createEnumMapping("sourceIsolationLevel",
                    "SNP_SCEN_TASK.COL_ISOL_LEVEL", null, new Object[][]{
                          { OdiSessionTaskLog.IsolationLevel.REPEATABLE_READ,   String.valueOf(Connection.TRANSACTION_REPEATABLE_READ) }
                        , { OdiSessionTaskLog.IsolationLevel.READ_UNCOMMITED,   String.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED) }
                        , { OdiSessionTaskLog.IsolationLevel.READ_COMMITED,     String.valueOf(Connection.TRANSACTION_READ_COMMITTED) }
                        , { OdiSessionTaskLog.IsolationLevel.DEFAULT,           "D" }
                        , { OdiSessionTaskLog.IsolationLevel.SERIALIZABLE,      String.valueOf(Connection.TRANSACTION_SERIALIZABLE)}
                                                }));

        // >>>>>>>>>> ATTRIBUTE: sourceIsolationLevel

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetIsolationLevel
        // comment(s): Isolation Level on the target
        descriptor.addMapping(createEnumMapping("targetIsolationLevel",
                    "SNP_SCEN_TASK.DEF_ISOL_LEVEL", null
                    , new Object[][]{
                          { OdiSessionTaskLog.IsolationLevel.REPEATABLE_READ,   String.valueOf(Connection.TRANSACTION_REPEATABLE_READ) }
                        , { OdiSessionTaskLog.IsolationLevel.READ_UNCOMMITED,   String.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED) }
                        , { OdiSessionTaskLog.IsolationLevel.READ_COMMITED,     String.valueOf(Connection.TRANSACTION_READ_COMMITTED) }
                        , { OdiSessionTaskLog.IsolationLevel.DEFAULT,           "D" }
                        , { OdiSessionTaskLog.IsolationLevel.SERIALIZABLE,      String.valueOf(Connection.TRANSACTION_SERIALIZABLE)}
                    }));
        // >>>>>>>>>> ATTRIBUTE: targetIsolationLevel


        // <<<<<<<<<< COMMITMODE
        // definition: sourceCommitMode
        // comment(s): Source Commit Mode
        descriptor.addMapping(createEnumMapping("sourceCommitMode",
                    "SNP_SCEN_TASK.COL_IND_COMMIT", null
               , new Object[][]{

                          { CommitMode.NO_COMMIT ,                 SnpLineTrt.COMMIT_TYPE_NO_COMMIT }

                        , { CommitMode.COMMIT,                    SnpLineTrt.COMMIT_TYPE_COMMIT }
                        , { CommitMode.COMMIT_AFTER_1000_ROWS,    SnpLineTrt.COMMIT_TYPE_1000_ROWS }
                    }));
        // >>>>>>>>>> COMMITMODE: sourceCommitMode

        // <<<<<<<<<< COMMITMODE
        // definition: targetCommitMode
        // comment(s): Target Commit Mode for this task
        descriptor.addMapping(createEnumMapping("targetCommitMode",
                    "SNP_SCEN_TASK.DEF_IND_COMMIT", null
                , new Object[][]{
                          { CommitMode.NO_COMMIT ,                 SnpLineTrt.COMMIT_TYPE_NO_COMMIT }

                        , {  CommitMode.COMMIT,                    SnpLineTrt.COMMIT_TYPE_COMMIT }
                        , {  CommitMode.COMMIT_AFTER_1000_ROWS,    SnpLineTrt.COMMIT_TYPE_1000_ROWS }
                    }));

        // >>>>>>>>>> COMMITMODE: targetCommitMode

        // <<<<<<<<<< ATTRIBUTE
        // definition: logCounter
        // comment(s): Specifies which counter is incremented for the rows processed by the task.
        descriptor.addMapping(createEnumMapping("logCounter", "SNP_SCEN_TASK.IND_LOG_NB", null, new Object[][]{
                          {  LogCounter.INSERT,         LogCounter.INSERT.getPersistedValue() }
                        , {  LogCounter.INSERT_LOCAL,   LogCounter.INSERT_LOCAL.getPersistedValue() }
                        , {  LogCounter.DELETE,         LogCounter.DELETE.getPersistedValue() }
                        , {  LogCounter.DELETE_LOCAL,   LogCounter.DELETE_LOCAL.getPersistedValue() }
                        , {  LogCounter.UPDATE,         LogCounter.UPDATE.getPersistedValue() }
                        , {  LogCounter.UPDATE_LOCAL,   LogCounter.UPDATE_LOCAL.getPersistedValue() }
                        , {  LogCounter.NONE,           LogCounter.NONE.getPersistedValue() }
                        , {  LogCounter.ERROR,          LogCounter.ERROR.getPersistedValue() }
                    }));
        // >>>>>>>>>> ATTRIBUTE: logCounter

        // <<<<<<<<<< ATTRIBUTE
        // definition: logLevel
        // comment(s): Task's Log level
        descriptor.addMapping(createEnumMapping("logLevel", "SNP_SCEN_TASK.LOG_LEV_DET"
                                                    , LogLevel.LEVEL_5
                                                    , new Object[][]{
                                                          { LogLevel.LEVEL_2,   "2" }
                                                        , { LogLevel.LEVEL_1,   "1" }
                                                        , { LogLevel.LEVEL_0,   "0" }
                                                        , { LogLevel.LEVEL_5,   "5" }
                                                        , { LogLevel.LEVEL_4,   "4" }
                                                        , { LogLevel.LEVEL_3,   "3" }
                                                    }));
        // >>>>>>>>>> ATTRIBUTE: logLevel

        // <<<<<<<<<< ATTRIBUTE
        // definition: ignoreError
        // comment(s): Option: Ignore errors for this task.

        descriptor.addMapping(createBooleanMapping("ignoreError", "SNP_SCEN_TASK.IND_ERR"));
        // >>>>>>>>>> ATTRIBUTE: ignoreError

        // <<<<<<<<<< ATTRIBUTE
        // definition: logFinalCommand
        // comment(s): Add final command in the execution log.
        descriptor.addMapping(createBooleanMapping("logFinalCommand", "SNP_SCEN_TASK.IND_LOG_FINAL_CMD"));
        // >>>>>>>>>> ATTRIBUTE: logFinalCommand

        // <<<<<<<<<< ATTRIBUTE
        // definition: sourceCommandEncrypted
        // comment(s): is the source command encrypted
        descriptor.addMapping(createBooleanMapping("sourceCommandEncrypted", "SNP_SCEN_TASK.COL_IND_ENC"));
        // >>>>>>>>>> ATTRIBUTE: sourceCommandEncrypted

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetCommandEncrypted
        // comment(s): is the target command encrypted
        descriptor.addMapping(createBooleanMapping("targetCommandEncrypted", "SNP_SCEN_TASK.DEF_IND_ENC"));
        // >>>>>>>>>> ATTRIBUTE: targetCommandEncrypted

        // <<<<<<<<<< ATTRIBUTE
        // definition: type
        // comment(s): Type of the task.
        descriptor.addMapping(createEnumMapping("type", "SNP_SCEN_TASK.TASK_TYPE", null, new Object[][]{
                          {  TaskType.REVERSE,                   "R" }
                        , {  TaskType.INTEGRATION,              "J" }
                        , {  TaskType.ON_DISCONNECT,            "D" }
                        , {  TaskType.ON_CONNECT,               "O" }
                        , {  TaskType.VARIABLE,                 "V" }
                        , {  TaskType.PROCEDURE,                "S" }
                        , {  TaskType.LOADING,                  "C" }
                        , {  TaskType.PARALLEL_PARENT,          "P"}
                        , {  TaskType.SERIAL_PARENT,            "L" }
                        , {  TaskType.OWB_TASK,"W" }
                    }));
        // >>>>>>>>>> ATTRIBUTE: type

        // <<<<<<<<<< ATTRIBUTE
        // definition: executionChannel
        // comment(s): The channel of execution for this task.
        descriptor.addMapping(createEnumMapping("executionChannel", "SNP_SCEN_TASK.EXE_CHANNEL"
                , null, new Object[][]{
                          {  ExecutionChannel.AXIS2,                   "A" }
                        , {  ExecutionChannel.JDBC,              "J" }
                        , {  ExecutionChannel.XML_QUEUE,            "R" }
                        , {  ExecutionChannel.BSF,               "B" }
                        , {  ExecutionChannel.OS,                 "O" }
                        , {  ExecutionChannel.JMS_QUEUE,                 "Q" }
                        , {  ExecutionChannel.CONNECTOR,         "C" }
                        , {  ExecutionChannel.XML_TOPIC,          "U" }
                        , {  ExecutionChannel.JAXWS,             "X" }
                        , {  ExecutionChannel.JMS_TOPIC,               "T" }
                        , {  ExecutionChannel.ODI,               "S"}
                    }));
        // >>>>>>>>>> ATTRIBUTE: executionChannel

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetTransactionChannel
        // comment(s): The transaction channel on the target for this task.
        descriptor.addMapping(createEnumMapping("targetTransactionChannel", "SNP_SCEN_TASK.DEF_CONNECT_ID"
                , TransactionChannel.CHANNEL_AUTOCOMMIT
                , new Object[][]{
                      {TransactionChannel.CHANNEL_0,"0"}
                    , {TransactionChannel.CHANNEL_1,"1"}
                    , {TransactionChannel.CHANNEL_2,"2"}
                    , {TransactionChannel.CHANNEL_3,"3"}
                    , {TransactionChannel.CHANNEL_4,"4"}
                    , {TransactionChannel.CHANNEL_5,"5"}
                    , {TransactionChannel.CHANNEL_6,"6"}
                    , {TransactionChannel.CHANNEL_7,"7"}
                    , {TransactionChannel.CHANNEL_8,"8"}
                    , {TransactionChannel.CHANNEL_9,"9"}
                    ,  {TransactionChannel.CHANNEL_AUTOCOMMIT,null}
                    }));
        // >>>>>>>>>> ATTRIBUTE: targetTransactionChannel

        // <<<<<<<<<< ATTRIBUTE
        // definition: sourceTransactionChannel
        // comment(s): The transaction channel on the source for this task.
        descriptor.addMapping(createEnumMapping("sourceTransactionChannel", "SNP_SCEN_TASK.COL_CONNECT_ID"
                , TransactionChannel.CHANNEL_AUTOCOMMIT
                , new Object[][]{
                                 {TransactionChannel.CHANNEL_0,"0"}
                                , {TransactionChannel.CHANNEL_1,"1"}
                                , {TransactionChannel.CHANNEL_2,"2"}
                                , {TransactionChannel.CHANNEL_3,"3"}
                                , {TransactionChannel.CHANNEL_4,"4"}
                                , {TransactionChannel.CHANNEL_5,"5"}
                                , {TransactionChannel.CHANNEL_6,"6"}
                                , {TransactionChannel.CHANNEL_7,"7"}
                                , {TransactionChannel.CHANNEL_8,"8"}
                                , {TransactionChannel.CHANNEL_9,"9"}
                                , {TransactionChannel.CHANNEL_AUTOCOMMIT,null}
                    }));
        // >>>>>>>>>> ATTRIBUTE: sourceTransactionChannel

        // <<<<<<<<<< ATTRIBUTE
        // definition: parentTask
        // comment(s): used to identify parallel task parents.
        descriptor.addMapping(createOneToOneMapping("parentTask", OdiScenarioTask.class, false
                , new String[][]{
                                        {"SNP_SCEN_TASK.PAR_SCEN_TASK_NO", "SNP_SCEN_TASK.SCEN_TASK_NO"}
                                    }
                                    , false, false, new String[][] {
                                         {"SNP_SCEN_TASK.SCEN_NO", "SNP_SCEN_TASK.SCEN_NO"}
                                        ,{"SNP_SCEN_TASK.NNO", "SNP_SCEN_TASK.NNO"}
                                    } , null));


        // >>>>>>>>>> ATTRIBUTE: parentTask

        // Child tasks of this task, in the same scenario step
        descriptor.addMapping(createOneToManyMapping("childTasks", OdiScenarioTask.class, false
                ,true, IndirectList.class
                , new String[][]{
                                     {"SNP_SCEN_TASK.SCEN_NO", "SNP_SCEN_TASK.SCEN_NO"}
                                    ,{"SNP_SCEN_TASK.NNO", "SNP_SCEN_TASK.NNO"}
                                     ,{"SNP_SCEN_TASK.PAR_SCEN_TASK_NO", "SNP_SCEN_TASK.SCEN_TASK_NO"}
                                    }
                                    , null, false));

        // <<<<<<<<<< ATTRIBUTE
        // definition: taskType
        // comment(s): Type of the mapping task
        descriptor.addMapping(createEnumMapping("taskType", "SNP_SCEN_TASK.MAP_TASK_TYPE", LineType.EX_UNIT_MAIN, new Object[][]{
                          {  LineType.MAP_BEGIN,         "MB" }
                        , {  LineType.EX_UNIT_BEGIN,     "EB" }
                        , {  LineType.EX_UNIT_MAIN ,     "EM" }
                        , {  LineType.EX_UNIT_END,     "EE" }
                        , {  LineType.MAP_CLEANUP,     "MC" }
                        , {  LineType.MAP_END,     "ME" }
                    }));
        // >>>>>>>>>> ATTRIBUTE: taskType

        return descriptor;
    }
}
