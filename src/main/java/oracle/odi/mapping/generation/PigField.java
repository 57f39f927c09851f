/*
 * Models one field of a Pig schema as a tree. Scalar fields carry a type string, and tuple, bag
 * and map fields carry child fields. Each field has an owner, and walking getParent up the owner
 * chain reaches the schema. Each child also points to its enclosing parentField, and getName
 * builds dotted names from that chain. Names may carry a prefix split off at "::", or fall back to
 * a positional $index form. getType and getDisplayableType render the tree recursively, and clone
 * deep-copies children and the source attribute spec. Helpers collect scalar leaves, collect
 * children with a source attribute, and push connector points down to every source attribute spec.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapConnectorPoint;

/**
 * Represents a field in a pig schema.
 */
public class PigField implements PigFieldOwner {
  /**
   * Field kind of pig field
   */
  public enum PigFieldKind {
    /**
     * Each kind carries a display string readable through getValue. getDisplayableType prints the
     * enum constant name instead, for example TUPLE rather than Tuple.
     */
    SCALAR("Scalar"), 
    UNKNOWN("Unknown"), 
    TUPLE("Tuple"), 
    BAG("Bag"), 
    MAP("Map");
    private String typeValue;

    PigFieldKind(String typeValue) {
      this.typeValue = typeValue;
    }

    public String getValue() {
      return this.typeValue;
    }
  }

  /* parent owner of this pig field; relation or field */
  private PigFieldOwner owner;

  /* field name */
  private String name;
  
  /* index position in parent field list (0-based) */
  private int index = -1;

  /* name prefix preceding "::" */
  private String prefix = null;

  /* pig data type */
  private String type;

  /* field kind */
  private PigFieldKind fieldKind;

  /* optional source attr specification that maps this pig field */
  private PigSourceAttribute sourceAttrSpec;

  /* list of child fields if type is complex */
  private List<PigField> childFields = new ArrayList<PigField>();
  
  /* parent field structure, if this is not a top-level field */
  private PigField parentField;

  /**
   * Name, type and index start unset, with index -1, which means no positional name. childFields
   * starts as an empty list, even for scalar fields.
   */
  public PigField(PigFieldOwner owner, PigFieldKind fieldKind) {
    this.owner = owner;
    this.fieldKind = fieldKind;
  }

  public PigFieldOwner getOwner() {
    return owner;
  }
  
  /**
   * Pushes the new owner down to every descendant, so the whole subtree keeps the same owner.
   */
  public void setOwner(PigFieldOwner owner) {
    this.owner = owner;
    if (this.getChildFields() != null) {
      for (PigField childField : this.getChildFields()) {
        childField.setOwner(owner);
      }
    }
  }
  
  public PigFieldKind getFieldKind() {
    return fieldKind;
  }

  public void setFieldKind(PigFieldKind fieldKind) {
    this.fieldKind = fieldKind;
  }

  /**
   * Follows getParent, which is the owner, until it returns null. The top owner is cast to
   * PigSchema, so if it is anything else the cast throws ClassCastException.
   */
  public PigSchema getSchema() {
    PigFieldOwner result = this;
    while (result.getParent() != null) {
      result = result.getParent();
    }
    return (PigSchema)result;
  }
  
  public String getRawName() {
    return this.name;
  }
  
  public void setRawName(String name) {
    this.name = name;
  }
  
  /**
   * Field name accessor
   * 
   * Depending on whether a name is set, the result is either a regular
   * field name or a positional ($index) name. Note that field name may be null.
   */
  public String getName() {
    // The parent's full name is built first by recursion, so nested names chain with dots, for
    // example t.inner.$1.
    String parentFieldPrefix = null;
    PigField parentField = this.getParentField();
    if (parentField != null) {
      parentFieldPrefix = parentField.getName();
    }
    // Without a name, a field with index 2 is named "$2", or "t.$2" under a parent named t. With
    // index -1 the result is null, whether or not there is a parent.
    if (this.name == null) {
      if (this.index >= 0) {
        return (parentFieldPrefix == null? "" : parentFieldPrefix + ".")
          + "$" + this.index;
      }
      else {
        return null;
      }
    }
    else {
      // A field with prefix a and name b under a parent t gives "t.a::b". Without a prefix or
      // parent it gives just "b".
      String fieldName = (this.prefix == null? "" : this.prefix + "::") + this.name;
      return (parentFieldPrefix == null? "" : parentFieldPrefix + ".")
        + fieldName;
    }
  }

  /**
   * "a::b" sets prefix a and name b, splitting at the first "::" only. A name without "::" keeps
   * any prefix set earlier. A null name clears both name and prefix.
   */
  public void setName(String name) {
    if (name == null) {
      this.name = null;
      this.prefix = null;
    }
    else {
      int idx = name.indexOf("::");
      if (idx == -1) {
        this.name = name;
      }
      else {
        this.name = name.substring(idx+2);
        this.prefix = name.substring(0, idx);
      }
    }
  }

  public int getIndex() {
    return index;
  }

  public String getPrefix() {
    return prefix;
  }
  
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }
  
  public void setIndex(int index) {
    this.index = index;
  }

  public String getRawType() {
    return this.type;
  }
  
  /**
   * An explicit type string, or a scalar or unknown kind, returns the stored type, which may be
   * null. Otherwise the type is derived from the children.
   */
  public String getType() {
    if (this.fieldKind == PigFieldKind.SCALAR
          || this.fieldKind == PigFieldKind.UNKNOWN || this.type != null) {
      return this.type;
    }
    else if (this.fieldKind != PigFieldKind.TUPLE 
          && this.fieldKind != PigFieldKind.BAG) {
      // A map field is rendered as "[k:v]" from the types of its first two children, which are
      // expected to be the key and the value.
      if (this.fieldKind == PigFieldKind.MAP) {
        return "[" + this.childFields.get(0).getType() 
          + ":" + this.childFields.get(1).getType() + "]";
      }
      else {
        return null;
      }
    }
    else {
      // Tuple children are rendered as "(a:int, b:chararray)", and a bag wraps the same text in
      // braces: "{(a:int, b:chararray)}". The child's raw name is used, so a child without a name
      // prints "null".
      StringBuilder typeDef = new StringBuilder();
      if (this.fieldKind == PigFieldKind.BAG) {
        typeDef.append("{");
      }
      typeDef.append("(");
      boolean isFirst = true;
      for (PigField field : this.childFields) {
        if (isFirst) {
          isFirst = false;
        }
        else {
          typeDef.append(", ");
        }
        typeDef.append(field.getRawName());
        typeDef.append(":");
        typeDef.append(field.getType());
      }
      typeDef.append(")");
      if (this.fieldKind == PigFieldKind.BAG) {
        typeDef.append("}");
      }
      return typeDef.toString();
    }
  }

  public void setType(String type) {
    this.type = type;
  }

  public PigSourceAttribute getSourceAttrSpec() {
    return sourceAttrSpec;
  }

  public void setSourceAttrSpec(PigSourceAttribute sourceAttrSpec) {
    this.sourceAttrSpec = sourceAttrSpec;
  }
  
  public List<PigField> getChildFields() {
    return childFields;
  }
  
  /**
   * Only a non-scalar field keeps the new list. The child indices are not changed here, unlike in
   * addChildField. The list must not be null, since it is iterated.
   */
  public void setChildFields(List<PigField> childFields) {
    if (this.fieldKind != PigFieldKind.SCALAR) {
      this.childFields = childFields;
    }
    for (PigField childField : childFields) {
      childField.setParentField(this);
    }
  }
  
  /**
   * Has no effect on a scalar field.
   */
  public void addChildField(PigField childField) {
    if (this.fieldKind != PigFieldKind.SCALAR) {
      if (this.childFields == null) {
        this.childFields = new ArrayList<PigField>();        
      }
      // The index is set to the child's position in the list, so positional names follow the order
      // in which children are added: the first child becomes $0.
      childField.setIndex(this.childFields.size());
      this.childFields.add(childField);
      childField.setParentField(this);
    }
  }

  public PigField getParentField() {
    return parentField;
  }

  public void setParentField(PigField parentField) {
    this.parentField = parentField;
  }
  
  /**
   * Returns the owner, not parentField. getSchema depends on this to walk up to the schema.
   */
  public PigFieldOwner getParent() {
    return owner;
  }

  /**
   * Adds the point to this field's source attribute spec and to the spec of every descendant that
   * has one. Fields without a spec are skipped but their children are still visited.
   */
  public void addPathPoint(MapConnectorPoint point) {
    if (this.sourceAttrSpec != null) {
      this.sourceAttrSpec.addPathPoint(point);
    }
    if (this.getChildFields() != null) {
      for (PigField childField : this.getChildFields()) {
        childField.addPathPoint(point);
      }
    }
  }
  
  /**
   * The clone keeps the same owner and kind. Children and the source attribute spec are cloned,
   * but parentField still points to the original's parent.
   */
  public PigField clone() {
    PigField result = new PigField(this.getOwner(), this.getFieldKind());
    result.copyFrom(this);
    return result;
  }
  
  /**
   * Each cloned child has its parentField set to the new copy, so the copied subtree points to its
   * own copied nodes.
   */
  private void copyFrom(PigField fromField) {
    this.name = fromField.getRawName();
    this.prefix = fromField.getPrefix();
    this.index = fromField.getIndex();
    this.type = fromField.getRawType();
    if (fromField.getSourceAttrSpec() != null) {  
      this.sourceAttrSpec = fromField.getSourceAttrSpec().clone();
    }
    if (fromField.getChildFields() != null) {
      this.childFields = new ArrayList<PigField>();
      for (PigField childField : fromField.getChildFields()) {
        PigField clonedChildField = childField.clone();
        clonedChildField.setParentField(this);
        this.childFields.add(clonedChildField);
      }
    }
    // Only the top node's parentField is copied by reference. Nested children were linked to their
    // new parent above.
    this.parentField = fromField.getParentField();
  }
  
  /**
   * Each nesting level adds two spaces of indent. A scalar prints as "name: type", followed by "
   * --> spec" when a source attribute spec is set.
   */
  public String getDisplayableType(String indent) {
    StringBuilder result = new StringBuilder();
    result.append(indent);
    result.append(this.getName());
    result.append(": ");
    String newIndent = indent + "  ";
    // An explicit type is printed on one line even for tuple, bag or map fields, so their children
    // are not listed.
    if (this.fieldKind == PigFieldKind.SCALAR
          || this.fieldKind == PigFieldKind.UNKNOWN || this.type != null) {
      result.append(this.type);
      if (this.getSourceAttrSpec() != null) {
        result.append(" --> ");
        result.append(this.getSourceAttrSpec().toString());
      }
      result.append("\n");
    }
    else if (this.fieldKind == PigFieldKind.TUPLE 
             || this.fieldKind == PigFieldKind.BAG) {
      // A tuple or bag prints its kind name and then each child on its own line, indented, closed
      // by "}" at the parent's indent.
      result.append(this.fieldKind.toString());
      if (this.getSourceAttrSpec() != null) {
        result.append(" --> ");
        result.append(this.getSourceAttrSpec().toString());
      }    
      result.append(" {\n");
      for (PigField childField : this.childFields) {
        result.append(childField.getDisplayableType(newIndent));
      }
      result.append(indent);
      result.append("}\n");
    }
    else if (this.fieldKind == PigFieldKind.MAP) {
      result.append(this.fieldKind.toString());
      if (this.getSourceAttrSpec() != null) {
        result.append(" --> ");
        result.append(this.getSourceAttrSpec().toString());
      }    
      // A map prints its key child, a ":" line, then its value child, between square brackets.
      result.append(" [\n");
      result.append(this.childFields.get(0).getDisplayableType(newIndent));
      result.append(indent);
      result.append("  :\n");
      result.append(this.childFields.get(1).getDisplayableType(newIndent));
      result.append(indent);
      result.append("]\n");
    }
    else {
      result.append("UNKNOWN KIND");
    }
    return result.toString();
  }

  /**
   * Returns true iff this field is a tuple or bag. 
   */
  public boolean isTupleOrBag() {
    return this.getFieldKind() == PigFieldKind.TUPLE
      || this.getFieldKind() == PigFieldKind.BAG;    
  }

  /**
   * Returns list of atomic pig fields for this field structure.
   * 
   * @return list of atomic pig fields
   */
  public List<PigField> getAtomicFields() {
    // A scalar field returns only itself. Other fields return the scalar leaves of their children
    // in depth-first order. A tuple with no children returns an empty list.
    List<PigField> result = new ArrayList<PigField>();
    if (this.getFieldKind() == PigFieldKind.SCALAR) {
      result.add(this);
    }
    else if (this.getChildFields() != null) {
      for (PigField childField : this.getChildFields()) {
        result.addAll(childField.getAtomicFields());
      }
    }
    return result;
  }
  
  /**
   * Returns list of child pig fields with cross reference specification.
   * 
   * Child fields without a cross reference are searched recursively.
   * 
   * @return list of child pig fields with cross reference specification
   */
  public List<PigField> getChildFieldsWithXRef() {
    // A child whose spec has a non-null attribute is added, and its own children are not searched.
    // Other children that have children are searched recursively, and childless ones without such
    // a spec are left out.
    List<PigField> result = new ArrayList<PigField>();
    if (this.childFields != null) {
      for (PigField childField : this.childFields) {
        PigSourceAttribute srcAttrSpec = childField.getSourceAttrSpec();
        if (srcAttrSpec != null && srcAttrSpec.getAttr() != null) {
          result.add(childField);
        }
        else if (childField.getChildFields() != null
                 && !childField.getChildFields().isEmpty()) {
          result.addAll(childField.getChildFieldsWithXRef());
        }
      }
    }
    return result;
  }
  
  public String toString() {
    return this.getDisplayableType("");
  }
}
