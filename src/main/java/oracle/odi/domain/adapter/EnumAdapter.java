/*
 * Resolves an enum constant by the enum class's name through reflection, falling back to a given
 * value when lookup fails.
 */
package oracle.odi.domain.adapter;

public class EnumAdapter {
  /**
   * Sentinel returned by valueOf(String, String) when the constant cannot be found.
   */
  static enum DummyEnum {
    UNKNOWN_VALUE;
  }

  /**
   * Any failure, such as an unknown class, a class that is not an enum, or an unknown or null
   * name, yields DummyEnum.UNKNOWN_VALUE instead of an exception.
   */
  public static Enum valueOf(String clazz,
                             String name) {
    try {
      Class<? extends Enum> cls = (Class<? extends Enum>) Class.forName(clazz);
      return Enum.valueOf(cls,
                          name);
    } catch (Exception ex) {
      // fall back to the unknown value below
    }
    return DummyEnum.UNKNOWN_VALUE;
  }

  /**
   * Finds the same-named constant in the named enum class; on any failure the given enum itself is
   * returned, or null if it was null.
   */
  public static Enum valueOf(String clazz,
                             Enum internalEnum) {
    try {
      Class<? extends Enum> cls = (Class<? extends Enum>) Class.forName(clazz);
      return Enum.valueOf(cls,
                          internalEnum.name());
    } catch (Exception ex) {
      // fall back to the given enum below
    }
    return internalEnum;
  }
}
