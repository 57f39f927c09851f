package oracle.odi.domain.adapter.project;

/**
 * Interface for an Integrator option. This section describes the group of options managed by any model objects.
 * 
 */
public interface IProcedureOption
{

  /**
   * Returns the help message of this option.
   * 
   * @return The help message of this option.
   */
  public String getHelp();

  /**
   * Returns the default value of this option.
   * 
   * @return The default value of this option.
   */
  public Object getDefaultOptionValue();

  /**
   * Return the default value of he option.
   */
  public Object getDefaultValue();

  /**
   * Returns the name of this option.
   * 
   * @return The name of this option.
   */
  public String getName();

  /**
   * Returns the description of this option.
   * 
   * @return The description of this option.
   */
  public String getDescription();

  /**
   * Returns the type of this option.
   * 
   * @return The type of this option.
   */
  public String getProcedureOptionType();

  /**
   * Get the position of this option in a groupby work.
   * @return The position of this option in a groupby work.
   */
  public int getPosition();

  /**
   * Returns the ID of this procedure option.
   * @return Procedure option ID.
   */
  public Number getProcedureOptionId();

}
