/*
 * Builds the EclipseLink descriptor that maps OdiSessionCustomTask objects to rows of
 * SNP_SESS_TASK. createClassDescriptor sets the table, key and cache, adds the helper-provided
 * second-class mappings, and then adds one mapping per attribute. One of those mappings links each
 * task to its OdiSessionBlueprintTask through three columns. Several attributes are enums stored
 * as short codes, and each code table is given as pairs of constant and stored value. The
 * descriptor is built fresh on each call and shares no state with other factories.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import com.torrorix.dwg.dbobj.SnpLineTrt;

import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionCustomTask;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class OdiSessionCustomTaskDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor relationalDescriptor = new RelationalDescriptor();

        relationalDescriptor.setJavaClass(OdiSessionCustomTask.class);
        relationalDescriptor.addTableName("SNP_SESS_TASK");


        // A task row is identified by three columns together: the session number, NNO and
        // SCEN_TASK_NO. Two rows may share a session and NNO as long as their SCEN_TASK_NO
        // differs.
        relationalDescriptor.addPrimaryKeyFieldName("SNP_SESS_TASK.SESS_NO");
        relationalDescriptor.addPrimaryKeyFieldName("SNP_SESS_TASK.NNO");
        relationalDescriptor.addPrimaryKeyFieldName("SNP_SESS_TASK.SCEN_TASK_NO");

        // EclipseLink's soft-cache-weak identity map holds up to 100 recently used tasks strongly
        // enough to survive garbage collection. Older ones are held only weakly and can be
        // reclaimed, then re-read from the table.
        relationalDescriptor.useSoftCacheWeakIdentityMap();
        relationalDescriptor.setIdentityMapSize(100);
        relationalDescriptor.setAlias("OdiSessionCustomTask");

        // With this setting, EclipseLink's existence checks look only in the identity map and do
        // not query SNP_SESS_TASK. An object missing from the cache is therefore treated as new.
        relationalDescriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(relationalDescriptor);

        // The blueprint task is joined on SCEN_TASK_NO, NNO and SB_NO. SB_NO is not part of this
        // descriptor's key, so tasks from different sessions that share a blueprint and those two
        // numbers resolve to the same OdiSessionBlueprintTask.
        OneToOneMapping sessionBlueprintTaskOneToOneMapping = createOneToOneMapping(
            "sessionBlueprintTask",
            OdiSessionBlueprintTask.class,
            false,
            (String[][]) null,
            false,
            false,

            new String[][] {
                {"SNP_SB_TASK.SCEN_TASK_NO", "SNP_SESS_TASK.SCEN_TASK_NO"},
                {"SNP_SB_TASK.NNO", "SNP_SESS_TASK.NNO"},
                {"SNP_SB_TASK.SB_NO", "SNP_SESS_TASK.SB_NO"}
            },

            null);

        relationalDescriptor.addMapping(sessionBlueprintTaskOneToOneMapping);

        // These direct mappings write the same SESS_NO, SCEN_TASK_NO, NNO and SB_NO columns that
        // the key and the blueprint join use. The plain attributes and the blueprint reference
        // must therefore agree on these values.
        relationalDescriptor.addMapping(createDirectToFieldMapping("sessionId", "SNP_SESS_TASK.SESS_NO"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("order", "SNP_SESS_TASK.SCEN_TASK_NO"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("stepNumber", "SNP_SESS_TASK.NNO"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("sessionBlueprintId", "SNP_SESS_TASK.SB_NO"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("sourceCommand", "SNP_SESS_TASK.COL_TXT"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("targetCommand", "SNP_SESS_TASK.DEF_TXT"));

        relationalDescriptor.addMapping(createBooleanMapping("ignoreError", "SNP_SESS_TASK.IND_ERR"));

        relationalDescriptor.addMapping(createDirectToFieldMapping("taskName1", "SNP_SESS_TASK.TASK_NAME1"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("taskName2", "SNP_SESS_TASK.TASK_NAME2"));

        // Each pair links a TaskType constant to its one-letter code in TASK_TYPE; for example, a
        // stored "J" reads as INTEGRATION. No default is passed here, unlike the
        // transaction-channel and log-level mappings.
        relationalDescriptor.addMapping(
            createEnumMapping(
                "type",
                "SNP_SESS_TASK.TASK_TYPE",
                null,
                new Object[][] {
                    {TaskType.REVERSE, "R"},
                    {TaskType.INTEGRATION, "J"},
                    {TaskType.ON_DISCONNECT, "D"},
                    {TaskType.ON_CONNECT, "O"},
                    {TaskType.VARIABLE, "V"},
                    {TaskType.PROCEDURE, "S"},
                    {TaskType.LOADING, "C"},
                    { TaskType.PARALLEL_PARENT, "P" },
                    { TaskType.SERIAL_PARENT, "L" },
                    { TaskType.OWB_TASK, "W" }
                }
            )
        );

        // Channels 0–9 are stored as the digit characters "0"–"9". CHANNEL_AUTOCOMMIT is paired
        // with null and is also the value passed as the third argument, so a task on the
        // autocommit channel leaves DEF_CONNECT_ID empty.
        relationalDescriptor.addMapping(
            createEnumMapping(
                "targetTransactionChannel",
                "SNP_SESS_TASK.DEF_CONNECT_ID",
                TransactionChannel.CHANNEL_AUTOCOMMIT,
                new Object[][] {
                    {TransactionChannel.CHANNEL_0, "0"},
                    {TransactionChannel.CHANNEL_1, "1"},
                    {TransactionChannel.CHANNEL_2, "2"},
                    {TransactionChannel.CHANNEL_3, "3"},
                    {TransactionChannel.CHANNEL_4, "4"},
                    {TransactionChannel.CHANNEL_5, "5"},
                    {TransactionChannel.CHANNEL_6, "6"},
                    {TransactionChannel.CHANNEL_7, "7"},
                    {TransactionChannel.CHANNEL_8, "8"},
                    {TransactionChannel.CHANNEL_9, "9"},
                    {TransactionChannel.CHANNEL_AUTOCOMMIT, null}
                }
            )
        );

        // LOG_LEV_DET holds the level as a digit string, such as "3" for LEVEL_3. LEVEL_5 is the
        // value passed as the third argument.
        relationalDescriptor.addMapping(
            createEnumMapping(
                "logLevel",
                "SNP_SESS_TASK.LOG_LEV_DET",
                LogLevel.LEVEL_5,
                new Object[][] {
                    {LogLevel.LEVEL_2, "2"},
                    {LogLevel.LEVEL_1, "1"},
                    {LogLevel.LEVEL_0, "0"},
                    {LogLevel.LEVEL_5, "5"},
                    {LogLevel.LEVEL_4, "4"},
                    {LogLevel.LEVEL_3, "3"}
                }
            )
        );

        // The stored commit codes come from SnpLineTrt's constants, so this column uses the same
        // codes as those constants define. COMMIT_AFTER_1000_ROWS maps to COMMIT_TYPE_1000_ROWS.
        relationalDescriptor.addMapping(
            createEnumMapping(
                "targetCommitMode",
                "SNP_SESS_TASK.DEF_IND_COMMIT",
                null,
                new Object[][] {
                    {OdiSessionTaskLog.CommitMode.NO_COMMIT, SnpLineTrt.COMMIT_TYPE_NO_COMMIT},
                    {OdiSessionTaskLog.CommitMode.COMMIT, SnpLineTrt.COMMIT_TYPE_COMMIT},
                    {OdiSessionTaskLog.CommitMode.COMMIT_AFTER_1000_ROWS, SnpLineTrt.COMMIT_TYPE_1000_ROWS}
                }
            )
        );

        return relationalDescriptor;
    }
}
