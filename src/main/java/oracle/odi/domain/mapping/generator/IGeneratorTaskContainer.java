package oracle.odi.domain.mapping.generator;

import java.util.List;

import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;

/**
 * IGeneratorTaskContainer holds a list of tasks (created from ASTs).
 * Tasks are kept in the order in which they are added.
 *
 */
public interface IGeneratorTaskContainer
{
  /***
   * Adds a task to the end of the list
   * @param task
   */
  public void addTask(IGeneratorTask task);

  /***
   * Add a task to a given index
   * @param task
   * @param index
   */
  public void addTask(IGeneratorTask task, int index);

  /***
   * 
   * @return the tasks in this container
   */
  public List<IGeneratorTask> getTasks();

  /***
   * Converts an AST into a task that can be added to the list.
   * Implementation may vary.
   * 
   * @param ast
   * @param stepName
   * @param fromUIMethodName
   * @param executionUnit
   * @return
   * @throws GenerationException
   */
  public IGeneratorTask convertASTToTask(AbstractSyntaxTree ast, String stepName, String fromUIMethodName, ExecutionUnit executionUnit)
    throws GenerationException;

}
