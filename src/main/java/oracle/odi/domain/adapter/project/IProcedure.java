package oracle.odi.domain.adapter.project;

import java.util.List;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Interface for an Integrator Procedure.
 * 
 */
public interface IProcedure extends IModelObject
{

  /**
   * Returns all option of this procedure.
   * 
   * @return All Options of this procedure.
   */
  public List<IProcedureOption> getProcedureOptions();

  /**
   * Adds a IPocedureOption to the procedure.
   * 
   * @param procedureOption
   *          The IProcedureOption to be added to the procedure.
   */
  public void addProcedureOption(IProcedureOption procedureOption);

  /**
   * Creates and returns a new procedure line.
   * 
   * @param lineText
   *          The text of the new line.
   * @return The newly created procedure line.
   */
  public IProcedureLine addProcedureLine(String lineText);

  /**
   * Creates and returns a new procedure line.
   * 
   * @param lineClass
   *          The class to be used to implement this line.
   * @param lineText
   *          The text of the new line.
   * @return The newly created procedure line.
   */
  public IProcedureLine addProcedureLine(Class lineClass, String lineText);

  /**
   * Deletes a procedure line.
   * 
   * @param line
   *          The procedure line to be deleted.
   */
  public void removeProcedureLine(IProcedureLine line);

  /**
   * Returns the option with the specified name.
   * 
   * @param procedureOptionName
   *          The name of the option to be retrieved.
   * @return The option with the specified name.
   */
  public IProcedureOption getProcedureOption(String procedureOptionName);

  /**
   * Get the option group-level work in this procedure by its name.
   * 
   * @param groupName
   *          The name of the group-level work to retrieve.
   * @return The group-level work corresponding to the name passed in the argument or 'undefined' if not found.
   */
  public IProcedureOptionGroup getOptionGroup(String groupName);

  /**
   * Create a group-level work in this procedure.
   * 
   * @param groupName
   *          The name of the group-level work to create.
   * @return The group-level work object created.
   */
  public IProcedureOptionGroup addOptionGroup(String groupName);
    
}
