/*
 * Holds the named, ordered list of fields that describes a relation produced in a generated
 * script. It keeps each field's back-reference to the schema, and its index, in step with the
 * field's position in the list, which setFields, addField and removeField maintain.
 * getAtomicFields and getFieldsWithXRef flatten nested fields, and getConnectorPoint reaches the
 * logical connector point through the owner script's physical node. Subclasses supply the textual
 * definition and cloning.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public abstract class Schema
{
  protected Script ownerScript;
  private String name;
  protected List<Field> fields = new ArrayList<>();

  public Schema(Script ownerScript)
  {
    this.ownerScript = ownerScript;
  }

  /**
   * A name such as "SRC.EMP" becomes "SRC_EMP" before the owner script turns it into a unique
   * relation alias, so the stored name can differ from the one passed in.
   */
  public Schema(Script ownerScript, String name)
    throws GenerationException
  {
    this.ownerScript = ownerScript;
    if (name != null)
    {
      this.name = name.replaceAll("\\.", "_");
      this.name = ownerScript.nextUniqueRelationAlias(this.name);
    }
    else
    {
      this.name = null;
    }
  }

  public Script getOwnerScript()
  {
    return this.ownerScript;
  }

  public String getName()
  {
    return this.name;
  }

  /**
   * Unlike the constructor, this only replaces dots with underscores and does not ask the owner
   * script for a unique alias.
   */
  public void setName(String name)
  {
    this.name = name;
    if (this.name != null) {
      this.name = this.name.replaceAll("\\.", "_");
    }
  }

  public List<Field> getFields()
  {
    return this.fields;
  }

  public List<Field> getAtomicFields()
  {
    List<Field> result = new ArrayList<>();
    if (getFields() != null) {
      for (Field field : getFields()) {
        result.addAll(field.getAtomicFields());
      }
    }
    return result;
  }

  /**
   * A field with a source attribute is taken whole and its children are not examined; only fields
   * without one have their children searched.
   */
  public List<Field> getFieldsWithXRef()
  {
    List<Field> result = new ArrayList<>();
    if (getFields() != null) {
      for (Field field : getFields())
      {
        SourceAttribute srcAttrSpec = field.getSourceAttrSpec();
        if ((srcAttrSpec != null) && (srcAttrSpec.getAttr() != null)) {
          result.add(field);
        }
        else if ((field.getChildFields() != null) && (!field.getChildFields().isEmpty())) {
          result.addAll(field.getChildFieldsWithXRef());
        }
      }
    }
    return result;
  }

  public void setFields(List<Field> fields)
  {
    this.fields = fields;
    if (fields != null)
    {
      int idx = 0;
      for (Field field : fields)
      {
        field.setSchema(this);
        field.setIndex(idx++);
      }
    }
  }

  public void addField(Field field)
  {
    // Duplicates are detected with contains, so a field already present is neither reindexed nor
    // added again. A new field gets the current size as its index, e.g. 2 when two fields exist.
    if (!this.fields.contains(field))
    {
      field.setSchema(this);
      field.setIndex(this.fields.size());
      this.fields.add(field);
    }
  }

  /**
   * An out-of-range index returns null instead of throwing. Fields after the removed one are
   * renumbered so each index matches its position.
   */
  public Field removeField(int index)
  {
    if ((index >= 0) && (index <= this.fields.size() - 1)) {
      Field removed = this.fields.remove(index);
      for (int i = index; i < this.fields.size(); i++) {
        this.fields.get(i).setIndex(i);
      }
      return removed;
    }
    return null;
  }

  public abstract String getSchemaDefinition(boolean includeParentheses);

  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder();
    result.append(getName());
    result.append(" (\n");
    Iterator<Field> iterator = getFields().iterator();
    while (iterator.hasNext())
    {
      Field field = iterator.next();
      result.append(field.getDisplayableType("  "));
    }
    result.append(")\n");
    return result.toString();
  }

  public void addPathPoint(MapConnectorPoint point)
  {
    for (Field field : this.fields) {
      field.addPathPoint(point);
    }
  }

  public void replaceFieldPrefix(String fromStr, String toStr)
  {
    for (Field field : getFields())
    {
      String prefix = field.getPrefix();
      // Two null prefixes count as a match, so passing null for fromStr sets a prefix on every
      // field that has none.
      if (((prefix == null) && (fromStr == null)) || ((prefix != null) && (fromStr != null) && (prefix.equals(fromStr)))) {
        field.setPrefix(toStr);
      }
    }
  }

  public MapConnectorPoint getConnectorPoint()
  {
    if (this.ownerScript == null) {
      return null;
    }
    MapPhysicalNode physicalNode = this.ownerScript.getPhysicalNode();
    if (physicalNode == null) {
      return null;
    }
    return physicalNode.getLogicalConnectorPoint();
  }

  public abstract Schema clone(Script ownerScript)
    throws GenerationException;
}
