package oracle.odi.runtime.agent.execution;

/**
 * Command interface used to execute an Interface mapping
 */
public interface ICommand {

  void initialize(TaskContext pContext);

  ICommand processRecord(IRowRecord<?> pRecord);

  int end();

  void close();

}
