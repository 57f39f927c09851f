package oracle.odi.domain.adapter;

/**
 * This class is a helper which provides simple tools for manipulating ODI Entities. This class will be used to compare java
 * object representations of ODI enumerations to odi-model enumerations withing the new Adapter Pattern.
 */
public class AdapterHelper {

  /**
   * returns a java.lang.Enum type from a runtime Object. This will be usually used to translate from an
   * oracle.odi.locale.textelements.ODIEnum* Enum
   * 
   * @param pEnumeration
   *          - the class whose public inner enum classes are searched.
   * @param pEnumClassName
   *          - the simple class name of the inner enum class (e.g. oracle.odi.domain.mapping.IMapComponent.Direction ->
   *          the last inner class is called Direction whichis the simple name)
   * @param pEnumValueName
   *          the value name of the odi-model object to return (e.g. oracle.odi.domain.mapping.IMapComponent.Direction ->
   *          CONSUME)
   * @return the cast type. Assuming its valid and the underlying objects are of these type, it will return the correct java Enum
   *         object or iteration, else will return <code>null</code>
   */
  public static Enum getEnumValue(Class<?> pEnumeration,
                                  String pEnumClassName,
                                  final String pEnumValueName) {
    // getClasses lists only public member classes, inherited ones included, so private or
    // package-level enums are never found.
    Class<?>[] innerClasses = pEnumeration.getClasses();
    for (Class clazz : innerClasses) {
      if (clazz.isEnum() && clazz.getSimpleName().equals(pEnumClassName)) {
        // Throws IllegalArgumentException when the enum exists but has no constant by that name;
        // null is returned only when no enum class matches.
        Enum e = Enum.valueOf(clazz, pEnumValueName);
        return e;
      }
    }
    return null;
  }

  /**
   * Get a class that represents a list of enum values. This is useful when you want to iterate over an enum.
   * 
   * @param pEnumeration
   *          - the class whose public inner enum classes are searched.
   * @param pEnumClassName
   *          - the simple class name of the inner enum class.
   * @return the matching inner enum class, or <code>null</code> if none is found.
   */
  public static Class<?> getEnumClass(Class<?> pEnumeration,
                                      String pEnumClassName) {
    Class<?>[] innerClasses = pEnumeration.getClasses();
    for (Class clazz : innerClasses) {
      if (clazz.isEnum() && clazz.getSimpleName().equals(pEnumClassName)) {
        return clazz;
      }
    }
    return null;
  }

  /**
   * An adapter class to help with abstraction between enumerations in java and enumerations in the domain.
   */
  public static class EnumHelper {

    /**
     * ctor
     */
    public EnumHelper() {
      // An empty name, so equals never throws for a helper made with the default constructor.
      mName = "";
    }

    protected EnumHelper(String name) {
      this.mName = name;
    }

    /**
     * ctor for specified enum.
     * 
     * @param e
     *          - the specified enum.
     */
    public EnumHelper(Enum e) {
      this.mName = e.name();
    }

    /**
     * Initialize the EnumHelper.
     * 
     * @param pEnum
     *          - the enum with which to initialize.
     */
    public void init(Enum pEnum) {
      this.mName = pEnum.name();
    }

    /**
     * creates an EnumHelper object from a specified enum object.
     * 
     * @param e
     *          - the enum from which to create the EnumHelper.
     * @return EnumHelperObject.
     */
    public static EnumHelper getEnumHelper(Enum e) {
      return new EnumHelper(e);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
      // Matches by constant name only, so constants with the same name in different enum types
      // count as equal.
      if (obj instanceof java.lang.Enum) {
        java.lang.Enum enumObj = (java.lang.Enum) obj;
        return mName.equals(enumObj.name());
      }
      if (obj instanceof EnumHelper) {
        EnumHelper otherEnumHelper = (EnumHelper) obj;
        // hashCode is not overridden, so equal helpers can still hash differently in sets and
        // maps.
        return getValueName().equals(otherEnumHelper.getValueName());
      }
      return false;
    }

    /**
     * returns the name of the actual Enumeration class.
     * 
     * @return name of class that represents the entire enum. etc. for iMapComponent.Direction.CONSUME.getClass() would return
     *         Direction
     */
    public String getEnumName() {
      // Gives this helper class's own simple name, or a subclass's, not the name of the wrapped
      // enum.
      return getClass().getSimpleName();
    }

    /**
     * return the granular Enum value. etc. iMapComponent.Direction.CONSUME.getEnumName() would return CONSUME
     * 
     * @return the value name of the enum this object represents.
     */
    public String getValueName() {
      return mName;
    }

    /**
     * Internal representation of enum.
     */
    private String mName = "";
  }
}
