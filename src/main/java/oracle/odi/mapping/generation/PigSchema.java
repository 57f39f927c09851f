package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * A named relation schema inside a Pig script, holding the ordered top-level fields that the
 * script's fields belong to.
 */
public class PigSchema implements PigFieldOwner {

  // ------------------------
  // Fields
  // ------------------------

  /**
   * This is the script which owns this schema.
   */
  private PigScript ownerScript;

  /**
   * This is the name of the schema.
   */
  private String name;

  /**
   * These are the fields of the schema.
   */
  private List<PigField> fields = new ArrayList<PigField>();

  // ------------------------
  // Methods
  // ------------------------

  /**
   * Constructor.
   */
  private PigSchema(PigScript ownerScript) {
    this.ownerScript = ownerScript;
  }

  /**
   * Constructor.
   */
  public PigSchema(PigScript ownerScript, String name) throws MappingException {
    this.ownerScript = ownerScript;
    if (name != null) {
      // Dots are replaced by underscores before the script makes the alias unique, so "A.B" is
      // requested as "A_B".
      this.name = name.replaceAll("\\.", "_");
    }
    // This is called even when name is null; the script decides the alias in that case.
    this.name = ownerScript.nextUniqueRelationAlias(this.name);
  }

  /**
   * Get the owning script for the schema.
   */
  public PigScript getOwnerScript() {
    return ownerScript;
  }

  /**
   * Get name of the schema.
   */
  public String getName() {
    return name;
  }

  /**
   * Set name of the schema.
   */
  public void setName(String name) {
    this.name = name;
    if (this.name != null) {
      // Unlike the public constructor, setting the name only replaces dots and does not make it
      // unique in the script.
      this.name = this.name.replaceAll("\\.", "_");
    }
  }

  /**
   * Get the fields of the schema.
   */
  public List<PigField> getFields() {
    return fields;
  }

  /**
   * Get the list of all atomic fields in the schema.
   */
  public List<PigField> getAtomicFields() {
    List<PigField> result = new ArrayList<PigField>();
    if (getFields() != null) {
      for (PigField field : getFields()) {
        result.addAll(field.getAtomicFields());
      }
    }
    return result;
  }

  /**
   * Get the list of all fields in the schema with a source attribute spec and only fields with a source attribute spec.  If a field has no source attribute spec, its child fields with one are returned instead.
   */
  public List<PigField> getFieldsWithXRef() {
    List<PigField> result = new ArrayList<PigField>();
    if (getFields() != null) {
      for (PigField field : getFields()) {
        PigSourceAttribute srcAttrSpec = field.getSourceAttrSpec();
        if (srcAttrSpec == null || srcAttrSpec.getAttr() == null) {
          if (field.getChildFields() != null && !field.getChildFields().isEmpty()) {
            result.addAll(field.getChildFieldsWithXRef());
          }
        }
        else {
          result.add(field);
        }
      }
    }
    return result;
  }

  /**
   * Set the fields of the schema.
   */
  public void setFields(List<PigField> fields) {
    // Each field is given this schema as owner and its position as index, starting at 0.
    this.fields = fields;
    if (fields != null) {
      int idx = 0;
      for (PigField field : fields) {
        field.setOwner(this);
        field.setIndex(idx++);
      }
    }
  }

  /**
   * Add the field to the list of fields if it isn't a duplicate.
  */
  public void addField(PigField field) {
    // Duplicates are found with contains, so they are judged by the fields' equals method.
    if (!fields.contains(field)) {
      field.setOwner(this);
      field.setIndex(fields.size());
      fields.add(field);
    }
  }

  /**
   * Remove the field at the given index; returns null if the index is out of range.
  */
  public PigField removeField(int index) {
    if (index < 0 || index > fields.size()-1) {
      return null;
    }
    // The fields after the removed one are renumbered so each index matches its position.
    PigField removed = fields.remove(index);
    for (int i = index; i < fields.size(); i++) {
      fields.get(i).setIndex(i);
    }
    return removed;
  }

  /**
   * Get the schema definition: (name:type, name:type)
   */
  public String getSchemaDefinition(boolean includeParentheses) {
    StringBuilder schemaDef = new StringBuilder();
    if (includeParentheses) {
      schemaDef.append("(");
    }
    boolean isFirst = true;
    for (PigField field : fields) {
      if (isFirst) {
        isFirst = false;
      }
      else {
        schemaDef.append(", ");
      }
      schemaDef.append(field.getName());
      String type = field.getType();
      // A field without a type is written as just its name, as in "(a:int, b)".
      if (type != null) {
        schemaDef.append(":"+type);
      }
    }
    if (includeParentheses) {
      schemaDef.append(")");
    }
    return schemaDef.toString();
  }

  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append(getName());
    result.append(" (\n");
    for (PigField field : getFields()) {
      result.append(field.getDisplayableType("  "));
    }
    result.append(")\n");
    return result.toString();
  }

  @Override
  /**
   * Get the parent of this schema.
   */
  public PigFieldOwner getParent() {
    return null;
  }

  /**
   * Add the passed path point to all fields owned by this schema.
   */
  public void addPathPoint(MapConnectorPoint point) {
    for (PigField field : fields) {
      field.addPathPoint(point);
    }
  }

  public void replaceFieldPrefix(String fromStr, String toStr) {
    for (PigField field : getFields()) {
      String prefix = field.getPrefix();
      // Only fields whose prefix matches fromStr change; a null fromStr matches only fields with
      // no prefix.
      if ((prefix == null && fromStr == null) || ((prefix != null && fromStr != null && prefix.equals(fromStr)))) {
        field.setPrefix(toStr);
      }
    }
  }

  /**
   * Get the associated connector point.
   */
  public MapConnectorPoint getConnectorPoint() {
    if (ownerScript == null) {
      return null;
    }
    MapPhysicalNode physicalNode = ownerScript.getPhysicalNode();
    if (physicalNode == null) {
      return null;
    }
    return physicalNode.getLogicalConnectorPoint();
  }

  /**
   * Does the schema contain tuples and/or bags?
   */
  public boolean containsTupleOrBag() {
    boolean result = false;
    for (PigField field : getFields()) {
      // Only top-level fields are checked; tuples or bags nested deeper are not seen.
      if (field.getFieldKind() == PigField.PigFieldKind.TUPLE || field.getFieldKind() == PigField.PigFieldKind.BAG) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Clone the schema.
   */
  public PigSchema clone(PigScript ownerScript) {
    // The private constructor keeps the copied name instead of asking the new script for a fresh
    // unique alias.
    PigSchema result = new PigSchema(ownerScript);
    result.setName(getName());
    List<PigField> clonedFields = new ArrayList<PigField>();
    for (PigField field : getFields()) {
      PigField clonedField = field.clone();
      clonedField.setOwner(this);
      clonedFields.add(clonedField);
    }
    // Setting the fields makes the result the owner of every cloned field, replacing the owner set
    // just above.
    result.setFields(clonedFields);
    return result;
  }
}
