/*
 * Base for sources that read a record set for a command, holding the task context they were given.
 */
package oracle.odi.runtime.agent.execution;

public abstract class DataProvider<T extends ICommand> implements ICommandFactory<String> {

    protected TaskContext mOdiTaskContext;

    public DataProvider(TaskContext pTaskContext) {
        mOdiTaskContext = pTaskContext;
    }

    public abstract IRecordSet readData(T pCommand);
}
