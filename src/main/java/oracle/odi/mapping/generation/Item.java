package oracle.odi.mapping.generation;

/**
 * Identifiable interface for instanced object manipulated in templates.
 *
 */
public interface Item {
  /**
   * Returns the name of the Object.
   * @return The name of the instance
   */
  public String getName();
}
