package oracle.odi.domain.mapping.generator;

/**
 * IGeneratorContext allows a groovy KM to place an object into the overall code generator context and get it back 
 * later. For example, it can be used to persist content of the first code generation phase to the second generation phase.
 * 
 */
public interface IGeneratorContext
{
  /**
   * Stores an object under id so a later generation phase can read it back.
   */
  public void putObject(String id, Object o);

  public Object getObject(String id);
}
