package oracle.odi.runtime.agent.execution;

/**
 * 
 * CommandFactory used to create a command based on a code.
 */
public interface ICommandFactory<T> {

  ICommand makeCommand(T pCode);
  
}
