package oracle.odi.domain.adapter.project;

import java.util.List;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Interface for a line used in a procedure
 * 
 */
public interface IProcedureLine extends IModelObject
{

  /**
   * Returns the type of this procedure line.
   */
  public LineType getLineType();

  /**
   * Returns all the generation condition option values associated to this procedure line.
   * @return List of IProcedureOption objects associated to this procedure line as Generation Condition Option
   */
  public List<IProcedureOption> getGenerationConditionOptions();
  
  /**
   * Adds the generation condition option values associated to this procedure line.
   * 
   * @param procedureOption
   *          The option to be added as generation condition option.
   */
  public void addGenerationConditionOption(IProcedureOption procedureOption);
    
  /**
   * This enum represents the types of line that exists in an ODI KM.
   */
  public enum LineType
  {
    /**
     * Constants appear in the order they run, from mapping begin to cleanup, so ordinal() follows
     * that order; inserting or reordering constants changes any ordinal-based logic or stored
     * ordinals.
     */
    MAP_BEGIN, // Mapping Begin line
    EX_UNIT_BEGIN, // Execution Unit Begin Line
    EX_UNIT_MAIN, // Execution Line
    EX_UNIT_END, // Execution Unit End Line
    MAP_END, // Mapping End Line
    /**
     * Cleanup step after MAP_END; this constant is the last one, and the trailing comma is legal.
     */
    MAP_CLEANUP,
  }
    
}
