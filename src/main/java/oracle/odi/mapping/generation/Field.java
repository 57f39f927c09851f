package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapConnectorPoint;

public abstract class Field {
  protected Schema      schema;
  protected FieldKind   fieldKind;
  protected String      name;
  protected int         index       = -1;
  protected String      prefix      = null;
  protected String      type;
  protected SourceAttribute  sourceAttrSpec;
  protected List<Field> childFields = new ArrayList<Field>();
  protected Field       parentField;
  
  public Field(Schema schema, FieldKind fieldKind) {
    this.schema = schema;
    this.fieldKind = fieldKind;
  }

  /**
   * Get the schema this field belongs to.
   * @return schema
   */
  public Schema getSchema() {
    return schema;
  }

  /**
   * (Internal use only) Set the schema this field belongs to.
   * @param schema
   */
  public void setSchema(Schema schema) {
    this.schema= schema;
    // Make sure that the child fields are updated
    if (getChildFields() != null) {
      for (Field childField: getChildFields()) {
        childField.setSchema(schema);
      }
    }
  }
  
  /**
   * Get the field kind
   * @return field kind
   */
  public FieldKind getFieldKind() {
    return fieldKind;
  }
  
  /**
   * (Internal use only) Set the field kind
   * @param fieldKind field kind
   */
  public void setFieldKind(FieldKind fieldKind) {
    this.fieldKind = fieldKind;
  }
  
  /**
   * Get the field name, without checking keywords.
   * @return field name
   */
  public String getRawName() {
    return name;
  }
  
  /**
   * (Internal use only) Set the field name
   * @param name field name
   */
  public void setRawName(String name) {
    this.name= name;
  }
  
  /**
   * Get the field name, reserved keywords enclosed by quotes.
   * @return field name (safe keywords)
   */
  public String getName() {
    return getName(false);
  }
  
  /**
   * Get the field name, optionally forcing prefix
   * @param withPrefix if true, the prefix will be added
   * @return field name (with or without prefix, safe keywords)
   */
  public abstract String getName(boolean withPrefix);
  
  /**
   * (Internal use only) Set the field name
   * @param name field name
   */
  public abstract void setName(String name);
  
  /**
   * Get the field index
   * @return field index
   */
  public int getIndex() {
    return index;
  }
  
  /**
   * (Internal use only) Set the field index.
   * Caution: no checks are performed.
   * @param index field index
   */
  public void setIndex(int index) {
    this.index= index;
  }
  
  /**
   * Get the field prefix
   * @return prefix
   */
  public String getPrefix() {
    return prefix;
  }
  
  /**
   * (Internal use only) Set the field prefix.
   * @param prefix
   */
  public void setPrefix(String prefix) {
    this.prefix= prefix;
  }
  
  /**
   * Get the field type, without enclosing keywords by quotes.
   * @return field type
   */
  public String getRawType() {
    return type;
  }
  
  /**
   * (Internal use only) Set the field type
   * @param type field type
   */
  public void setRawType(String type) {
    this.type= type;
  }
  
  /**
   * Get the field type, enclosing keywords by quotes.
   * @return field type (safe keywords)
   */
  public abstract String getType();
  
  /**
   * Get the field source attribute specification
   * @return source attribute specification
   */
  public SourceAttribute getSourceAttrSpec() {
    return sourceAttrSpec;
  }
  
  /**
   * (Internal use only) Set the field source attribute specification
   * @param sourceAttrSpec
   */
  public void setSourceAttrSpec(SourceAttribute sourceAttrSpec) {
    this.sourceAttrSpec= sourceAttrSpec;
  }
  
  /**
   * Get the field child fields for complex fields, null if scalar
   * @return list of child fields or null if scalar
   */
  public List<Field> getChildFields() {
    return childFields;
  }
  
  /**
   * (Internal use only) Set the child fields. If scalar field, the list is not kept,
   * but the given fields are still attached to this field.
   * @param childFields new list of child fields
   */
  public void setChildFields(List<Field> childFields) {
    // For a scalar kind the list is not stored, but each given child is still linked to this field
    // as parent and schema. A null list throws on the loop below.
    if (!fieldKind.isScalar()) {
      this.childFields= childFields;
    }
    for(Field childField: childFields) {
      childField.setParentField(this);
      childField.setSchema(this.schema);
    }
  }
  
  /**
   * (Internal use only) Add a child field. If scalar field, this has no effect.
   * @param childField new child field
   */
  public void addChildField(Field childField) {
    // Appended children are indexed by their position, so the first child gets 0, the next 1, and
    // so on.
    if (!fieldKind.isScalar()) {
      if (childFields == null) {
        childFields= new ArrayList<Field>();
      }
      childField.setIndex(childFields.size());
      childFields.add(childField);
      childField.setParentField(this);
      childField.setSchema(this.schema);
    }
  }

  /**
   * Get the parentField if this is a child field.
   * @return parent field
   */
  public Field getParentField() {
    return parentField;
  }
  
  /**
   * (Internal use only) Set the parent field.
   * @param parentField parent
   */
  public void setParentField(Field parentField) {
    this.parentField = parentField;
  }

  /**
   * Add a MapConnectorPoint to the path of the attached xref.
   * @param point Connector point
   */
   public void addPathPoint(MapConnectorPoint point)
   {
      if (sourceAttrSpec != null) {
        sourceAttrSpec.addPathPoint(point);
      }      
      
      // The point is added to every descendant's source attribute, not only to this field's.
      if (getChildFields() != null) {
        for (Field childField: getChildFields()) {
          childField.addPathPoint(point);
        }
      }
   }

  /**
   * Create a (deep) clone of the field.
   * @return a new copy
   */
  @Override
  public abstract Field clone();

  /**
   * (Internal use only) Copy the source field in the current field
   * @param fromField source field
   */
  protected void copyFrom(Field fromField) {
    this.name          = fromField.getRawName();
    this.index         = fromField.getIndex();
    this.prefix        = fromField.getPrefix();
    this.type          = fromField.getRawType();
    // The source attribute and child fields are cloned, and each cloned child is re-parented to
    // this field. The parent reference itself is shared with the source, and the schema and kind
    // are not copied.
    if (fromField.getSourceAttrSpec() != null) {
      this.sourceAttrSpec = fromField.getSourceAttrSpec().clone();
    }
    if (fromField.getChildFields() != null) {
      this.childFields = new ArrayList<Field>();
      for(Field childField: fromField.getChildFields()) {
        final Field clonedChildField= childField.clone();
        clonedChildField.setParentField(this);
        this.childFields.add(clonedChildField);
      }
    }
    this.parentField   = fromField.getParentField();
  }

  /**
   * (Internal use only) Retrieve a list of all atomic (scalar) fields
   * @return list of all atomic fields; may be empty
   */
  public List<Field> getAtomicFields() {
    final List<Field> result= new ArrayList<Field>();
    // A scalar field returns itself; complex fields are flattened depth-first in child order.
    if (getFieldKind().isScalar()) {
      result.add(this);
    } else {
      if (getChildFields() != null) {
        for (Field childField: getChildFields()) {
          result.addAll(childField.getAtomicFields());
        }
      }
    }
    return result;
  }

  /**
   * (Internal use only) Get the child fields with cross-reference
   *
   * @return
   */
  public List<Field> getChildFieldsWithXRef()
  {
    final List<Field> result= new ArrayList<Field>();
    if (childFields != null) {
      for (Field childField : childFields) {
        final SourceAttribute srcAttrSpec= childField.getSourceAttrSpec();
        // A child with a linked attribute is taken as it is, and its own children are not
        // searched; only children without one are descended into.
        if (srcAttrSpec != null && srcAttrSpec.getAttr() != null) {
          result.add(childField);
        } else if (childField.getChildFields() != null && !childField.getChildFields().isEmpty()) {
          result.addAll(childField.getChildFieldsWithXRef());
        }
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return getDisplayableType("");
  }

  public abstract String getDisplayableType(String prefix);
}
