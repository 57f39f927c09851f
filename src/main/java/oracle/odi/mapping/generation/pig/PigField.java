/*
 * Models one field of a Pig schema, whose kind (scalar, unknown, tuple, bag or map) decides how
 * its type string and its indented debug text are built. Names come from inherited state: setName
 * splits an incoming "prefix::name" into separate parts, and getName joins them back, putting the
 * parent field's name in front. For tuples, bags and maps with no explicit type, getType and
 * getDisplayableType recurse into the child fields. clone makes a field of the same schema and
 * kind, then copies the remaining state from this one.
 */
package oracle.odi.mapping.generation.pig;

import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.FieldKind;
import oracle.odi.mapping.generation.Schema;

/**
 * Pig-specific field implementation
 */
public class PigField extends Field
{
  /**
   * Kind of Pig field
   */
  public static enum PigFieldKind implements FieldKind {
    SCALAR("Scalar"),
    UNKNOWN("Unknown"),
    TUPLE("Tuple"),
    BAG("Bag"),
    MAP("Map")
    ;
    /**
     * A readable label returned by getValue; toString still yields the constant name, such as
     * "TUPLE".
     */
    private String typeValue;

    private PigFieldKind (String typeValue) {
      this.typeValue = typeValue;
    }

    public String getValue() {
      return typeValue;
    }

    public boolean isScalar() {
      return this == SCALAR;
    }

    public boolean isUnknown() {
      return this == UNKNOWN;
    }
  }

  public PigField(
    Schema schema, PigFieldKind fieldKind)
  {
    super(schema, fieldKind);
  }

  /**
   * Gets the name of the field, qualified by the parent field's name.
   * An unnamed field is named by its position ($index).
   *
   * @return name of the field
   */
  public String getName(boolean asSourceName)
  {
    String parentFieldPrefix = null;
    // Qualifying by the parent's name gives nested fields dotted paths, such as "t.x".
    if (parentField != null)
    {
      parentFieldPrefix = parentField.getName();
    }

    if (name == null)
    {
      // An unnamed field is named by position, so index 2 under parent "t" gives "t.$2"; a
      // negative index has no name and returns null.
      if (index >= 0)
      {
        return (parentFieldPrefix == null ? "" : parentFieldPrefix + ".")
          + "$" + index;
      }
      else return null;
    }
    else
    {
      // Prefix "a", name "x" and parent "t" give "t.a::x".
      String fieldName = (prefix == null ? "" : prefix + "::") + name;
      return (parentFieldPrefix == null ? "" : parentFieldPrefix + ".")
        + fieldName;
    }
  }

  public void setName(String name)
  {
    if (name == null)
    {
      this.name = null;
      this.prefix = null;
    }
    else
    {
      // Splits at the first "::", so "a::b::c" stores prefix "a" and name "b::c"; without "::" the
      // existing prefix is kept.
      int idx = name.indexOf("::");
      if (idx == -1)
      {
        this.name = name;
      }
      else
      {
        this.name = name.substring(idx+2);
        this.prefix = name.substring(0, idx);
      }
    }
  }

  public String getType()
  {
    PigFieldKind pigFieldKind = (PigFieldKind) fieldKind;

    // An explicit type always wins; for scalar or unknown kinds it is returned even when null.
    if (pigFieldKind == PigFieldKind.SCALAR ||
        pigFieldKind == PigFieldKind.UNKNOWN ||
        type != null)
    {
      return type;
    }
    else if (pigFieldKind == PigFieldKind.TUPLE ||
            pigFieldKind == PigFieldKind.BAG)
    {
      // A bag with children x:int and y:chararray renders as "{(x:int, y:chararray)}"; a tuple
      // omits the braces.
      StringBuilder typeDef = new StringBuilder();
      if (pigFieldKind == PigFieldKind.BAG) typeDef.append("{");
      typeDef.append("(");

      boolean isFirst = true;
      for (Field field : childFields)
      {
        if (isFirst) isFirst = false;
        else typeDef.append(", ");

        typeDef.append(field.getRawName());
        typeDef.append(":");
        typeDef.append(field.getType());
      }

      typeDef.append(")");
      if (pigFieldKind == PigFieldKind.BAG) typeDef.append("}");
      return typeDef.toString();
    }
    else if (pigFieldKind == PigFieldKind.MAP)
    {
      // A map needs at least two children: the key type comes from index 0 and the value type from
      // index 1, giving for example "[chararray:int]".
      return "[" + childFields.get(0).getType() + ":"
        + childFields.get(1).getType() + "]";
    }

    return null;
  }

  public Field clone()
  {
    PigField result = new PigField(schema, (PigFieldKind)fieldKind);
    result.copyFrom(this);
    return result;
  }

  public String getDisplayableType(String indent)
  {
    StringBuilder result = new StringBuilder();
    result.append(indent);
    result.append(getName());
    result.append(": ");

    String newIndent = indent + "  ";

    // Uses the same precedence as getType, so an explicitly typed tuple prints as a single line.
    if (fieldKind == PigFieldKind.SCALAR ||
        fieldKind == PigFieldKind.UNKNOWN ||
        type != null)
    {
      result.append(type);
      if (getSourceAttrSpec() != null)
      {
        result.append(" --> ");
        result.append(getSourceAttrSpec().toString());
      }
      result.append("\n");
    }
    else if (fieldKind == PigFieldKind.TUPLE ||
             fieldKind == PigFieldKind.BAG)
    {
      result.append(fieldKind.toString());
      if (getSourceAttrSpec() != null)
      {
        result.append(" --> ");
        result.append(getSourceAttrSpec().toString());
      }
      result.append(" {\n");
      for (Field childField : childFields)
      {
        result.append(childField.getDisplayableType(newIndent));
      }
      result.append(indent);
      result.append("}\n");
    }
    else if (fieldKind == PigFieldKind.MAP)
    {
      result.append(fieldKind.toString());
      if (getSourceAttrSpec() != null)
      {
        result.append(" --> ");
        result.append(getSourceAttrSpec().toString());
      }
      result.append(" [\n");
      result.append(childFields.get(0).getDisplayableType(newIndent));
      result.append(indent);
      // Map output puts a ":" line between the key entry and the value entry, one level deeper.
      result.append("  :\n");
      result.append(childFields.get(1).getDisplayableType(newIndent));
      result.append(indent);
      result.append("]\n");
    }
    else
    {
      result.append("UNKNOWN KIND");
    }
    return result.toString();
  }

  public boolean isTupleOrBag()
  {
    return getFieldKind() == PigField.PigFieldKind.TUPLE
      || getFieldKind() == PigField.PigFieldKind.BAG;
  }

  public String toString()
  {
    // Starts the recursive dump at zero indentation; each nested level adds two spaces.
    return getDisplayableType("");
  }
}
