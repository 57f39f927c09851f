package oracle.odi.mapping.generation;

/**
 * This supplies the kind of a Field; scalar kinds never keep child fields.
 */
public interface FieldKind {
  /**
   * Returns the kind value.
   */
    public String getValue();

    /**
     * Returns true if the field is scalar.
     */
    public boolean isScalar();

    /**
     * Returns true if the field kind is unknown.
     */
    public boolean isUnknown();
}
