package oracle.odi.domain.runtime.common;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;

/**
 * Class helping to dump the structure of an IExecutable
 */
public class ExecutableHelper
{
    /**
     * Performs a structural dump of the IExecutableScenario
     * 
     * @param executable the IExecutable to dump
     * @param out the OutputStream on which the dump is performed (any {@link OutputStream},
     *        e.g.: System.out)
     */
    public static void dumpStructure(IExecutable executable,
            OutputStream out)
    {
        // The PrintStream is not closed, so the caller's stream stays open; it is also not flushed
        // here.
        PrintStream pout = new PrintStream(out);
        String indentStr = "";

        pout.println("+ Runtime Executable: " + executable.getName() + " Structure dump");

        List<IExecutableStep> steps = executable.getSteps();

        indentStr += "\t";
        for (IExecutableStep step : steps)
        {
            pout.println(indentStr + "+ Step: " + step.getName());
            // One extra tab per nesting level; the trailing substring removes it again before the
            // next step.
            indentStr += "\t";
            List<IStepTask> tasks = getTopLevelTasks(step);
            for (IStepTask task : tasks)
            {
                dumpTaskStructure(pout, task, indentStr);
            }
            // Restores the step-level indent so every step starts at one tab.
            indentStr = indentStr.substring(0, indentStr.length() - 1);
        }
    }

    /**
     * Performs a full dump of the IExecutableScenario. The dump includes the generated code.
     * Warning: This will be a very large output file.
     * 
     * @param executable the IExecutable to dump
     * @param out the OutputStream on which the dump is performed (any {@link OutputStream},
     *        e.g.: System.out)
     */
    public static void dumpDeepStructure(IExecutable executable,
            OutputStream out)
    {
        PrintStream pout = new PrintStream(out);
        String indentStr = "";

        pout.println("+ Runtime Executable: " + executable.getName() + " Structure dump");

        List<IExecutableStep> steps = executable.getSteps();

        indentStr += "\t";
        for (IExecutableStep step : steps)
        {
            pout.println(indentStr + "+ Step: " + step.getName());
            indentStr += "\t";
            List<IStepTask> tasks = getTopLevelTasks(step);
            for (IStepTask task : tasks)
            {
                dumpTaskDeepStructure(pout, task, indentStr);
            }
            indentStr = indentStr.substring(0, indentStr.length() - 1);
        }
    }

    /**
     * Utility method for sub-class/sub-classes of {@link IStepTask}
     * 
     * @param pout {@link PrintStream} to manage PrintOut
     * @param task the {@link IStepTask} to dump
     * @param indentStr the indentation prefix used when printing the task
     */
    public static void dumpTaskStructure(PrintStream pout,
            IStepTask task,
            String indentStr)
    {
        // Only parent tasks recurse; all other types print as a single leaf line.
        if (task.getType() == TaskType.SERIAL_PARENT
                || task.getType() == TaskType.PARALLEL_PARENT)
        {
            pout.println(indentStr + "+ " + task.getType().toString() + ": " + task.getName());
            indentStr += "\t";
            List<IStepTask> childTasks = task.getChildStepTasks();
            for (IStepTask childTask : childTasks)
            {
                dumpTaskStructure(pout, childTask, indentStr);
            }
            indentStr = indentStr.substring(0, indentStr.length() - 1);
        }
        else
        {
            pout.println(indentStr + "+ TASK " + task.getName() + ", type=" + task.getType().toString());
        }
    }

    /**
     * Utility method for sub-class/sub-classes of {@link IStepTask}
     * 
     * @param pout {@link PrintStream} to manage PrintOut
     * @param task the {@link IStepTask} to dump
     * @param indentStr the indentation prefix used when printing the task
     */
    public static void dumpTaskDeepStructure(PrintStream pout,
            IStepTask task,
            String indentStr)
    {
        if (task.getType() == TaskType.SERIAL_PARENT
                || task.getType() == TaskType.PARALLEL_PARENT)
        {
            pout.println(indentStr + "+ " + task.getType().toString() + ": " + task.getName());
            indentStr += "\t";
            List<IStepTask> childTasks = task.getChildStepTasks();
            for (IStepTask childTask : childTasks)
            {
                dumpTaskDeepStructure(pout, childTask, indentStr);
            }
            indentStr = indentStr.substring(0, indentStr.length() - 1);
        }
        else
        {
            pout.println(indentStr + "+ TASK " + task.getName() + ", type=" + task.getType().toString());

            String srcCmd = task.getSourceCommand();
            // Null commands print as an empty block, not the word "null".
            if (srcCmd == null)
            {
                srcCmd = "";
            }
            srcCmd = srcCmd.trim();

            String tgtCmd = task.getTargetCommand();
            if (tgtCmd == null)
            {
                tgtCmd = "";
            }
            tgtCmd = tgtCmd.trim();

            pout.println(indentStr + "\t+ SOURCE COMMAND:");
            dumpTaskCommand(pout, indentStr + "\t", srcCmd);
            pout.println(indentStr + "\t+ TARGET COMMAND:");
            dumpTaskCommand(pout, indentStr + "\t", tgtCmd);
        }
    }

    private static void dumpTaskCommand(PrintStream pout, String indentStr, String taskCommand)
    {
        String str = "";

        // Reading a StringReader line by line; any exception is printed and the rest of the
        // command is skipped.
        try
        {
            BufferedReader reader = new BufferedReader(new StringReader(taskCommand));
            while ((str = reader.readLine()) != null)
            {
                pout.println(indentStr + str);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Gets all top-level tasks (tasks without parent).
     */
    public static List<IStepTask> getTopLevelTasks(IExecutableStep step)
    {
        List<IStepTask> result = new ArrayList<IStepTask>();
        List<IStepTask> tasks = step.getTasks();
        for (IStepTask task : tasks)
        {
            // Tasks with a parent are reached through recursion from their parent, so they are
            // excluded to avoid duplicate output.
            if (task.getParentTask() == null)
            {
                result.add(task);
            }
        }
        return result;
    }

    public static IStepTask findTaskByName(IExecutableStep step, String expr, int index)
    {
        List<IStepTask> tasks = step.getTasks();
        return findTaskByName(tasks, expr, index, 0);
    }

    public static IStepTask findTaskByName(IStepTask task, String expr)
    {
        List<IStepTask> childTasks = task.getChildStepTasks();
        return findTaskByName(childTasks, expr, 0, 0);
    }

    public static IStepTask findTaskByName(List<IStepTask> tasks, String expr, int index, int foundCount)
    {
        for (IStepTask task : tasks)
        {
            // check self
            String taskName = task.getName();
            // Case-insensitive substring match; a null task name throws here.
            if (taskName.toUpperCase().indexOf(expr.toUpperCase()) >= 0)
            {
                // The count is incremented before comparing, so index 0 and 1 both return the
                // first match and index 2 the second.
                if (++foundCount >= index)
                {
                    return task;
                }
            }

            // check children
            List<IStepTask> childTasks = task.getChildStepTasks();

            if (childTasks != null && childTasks.size() > 0)
            {
                // foundCount is passed by value, so matches inside a subtree are added back
                // explicitly before checking later siblings.
                IStepTask childTask = findTaskByName(childTasks, expr, index, foundCount);
                if (childTask != null)
                {
                    return childTask;
                }
                foundCount += countTaskMatches(childTasks, expr);
            }
        }
        return null;
    }

    private static int countTaskMatches(List<IStepTask> tasks, String expr)
    {
        int count = 0;
        for (IStepTask task : tasks)
        {
            if (task.getName().toUpperCase().indexOf(expr.toUpperCase()) >= 0)
            {
                count++;
            }
            List<IStepTask> childTasks = task.getChildStepTasks();
            if (childTasks != null && childTasks.size() > 0)
            {
                count += countTaskMatches(childTasks, expr);
            }
        }
        return count;
    }

    /**
     * Index 0 returns the first match in depth-first order.
     */
    public static IStepTask findTaskByName(IExecutableStep step, String expr)
    {
        return findTaskByName(step, expr, 0);
    }

    /**
     * For now will only find the top level tasks
     */
    public static OdiSessionTaskLog findTaskLogByName(OdiSession sess, String expr, int index)
    {
        // Searches only the first step log; an empty step log list throws.
        OdiSessionStepLog stepLog = sess.getSessionStepLogs().get(0);
        List<OdiSessionTaskLog> taskLogs = stepLog.getSessionTaskLogs();

        // Indexing is 1-based: index 1 or lower returns the first match, index 2 the second.
        int foundIndex = 1;

        // find name1 first
        for (OdiSessionTaskLog taskLog : taskLogs)
        {
            String taskName = taskLog.getSessionBlueprintTask().getTaskName1();
            if (taskName != null
                    && taskName.toUpperCase().indexOf(expr.toUpperCase()) >= 0)
            {
                if (foundIndex >= index)
                {
                    return taskLog;
                }
                foundIndex++;
            }
        }
        // find name3
        for (OdiSessionTaskLog taskLog : taskLogs)
        {
            String taskName = taskLog.getSessionBlueprintTask().getTaskName3();
            if (taskName != null
                    && taskName.toUpperCase().indexOf(expr.toUpperCase()) >= 0)
            {
                if (foundIndex >= index)
                {
                    return taskLog;
                }
                foundIndex++;
            }
        }
        return null;
    }

    public static List<OdiSessionTaskLog> findTaskLogsByName(OdiSession sess, String expr, int index)
    {
        OdiSessionStepLog stepLog = sess.getSessionStepLogs().get(0);
        List<OdiSessionTaskLog> taskLogs = stepLog.getSessionTaskLogs();
        List<OdiSessionTaskLog> returnTaskLogs = new ArrayList<OdiSessionTaskLog>();

        int foundIndex = 1;

        // find name1 first
        for (OdiSessionTaskLog taskLog : taskLogs)
        {
            String taskName = taskLog.getSessionBlueprintTask().getTaskName1();
            String taskName3 = taskLog.getSessionBlueprintTask().getTaskName3();
            // Only a name3 starting with "Load " is appended, letting such load tasks match on
            // their target too; a null name1 without such a name3 is skipped.
            if (taskName3 != null && taskName3.startsWith("Load "))
            {
                taskName += taskName3;
            }
            if (taskName != null
                    && taskName.toUpperCase().indexOf(expr.toUpperCase()) >= 0)
            {
                // Returns all matches from the index-th onward, not a single one.
                if (foundIndex >= index)
                {
                    returnTaskLogs.add(taskLog);
                }
                foundIndex++;
            }
        }
        return returnTaskLogs;
    }

    public static OdiSessionTaskLog findTaskLogByName(OdiSession sess, String expr)
    {
        // Index 1 returns the first match.
        return findTaskLogByName(sess, expr, 1);
    }
}
