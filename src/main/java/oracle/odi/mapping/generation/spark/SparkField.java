/*
 * Models one field of a Spark schema as a tree node. Scalar fields carry a type string, while
 * tuple, bag and map fields hold child fields and can build a type text from them. Each field
 * points up to its owner, and getSchema follows owners until one reports no parent. The enclosing
 * field is recorded separately in parentField. Owner changes, path points and clones are pushed
 * down the child list, so a subtree stays consistent when moved or copied. getAtomicFields and
 * getDisplayableType walk the same tree to list leaf fields or render an indented text view.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapConnectorPoint;

public class SparkField implements SparkFieldOwner {
     /**
     * Supported field kinds.
     */
    public enum FieldKind {
      /**
       * getValue returns these labels, but getDisplayableType prints the enum's toString, which is
       * the constant name such as TUPLE.
       */
      SCALAR("Scalar"), UNKNOWN("Unknown"), TUPLE("Tuple"), BAG("Bag"), MAP("Map");
      private String typeValue;
      private FieldKind(String typeValue) {
        this.typeValue = typeValue;
      }

      public String getValue() {
        return typeValue;
      }
    }

    protected String name;
    /**
     * Stays -1 until setIndex is called; copyFrom carries it over.
     */
    protected int index = -1;
    /**
     * Null means the name is unqualified; setName fills it from the text before the first dot.
     */
    protected String prefix = null;
    private String type;
    private FieldKind fieldKind;
    private SparkSourceAttribute sourceAttrSpec;
    private List<SparkField> childFields;
    private SparkFieldOwner owner;
    /**
     * Enclosing tuple, bag or map field, set by setChildFields, addChildField and copyFrom;
     * getParent ignores it and returns owner instead.
     */
    private SparkField parentField;
    
    public SparkField(SparkFieldOwner owner, FieldKind fieldKind) {
        this.owner = owner;
        this.fieldKind = fieldKind;
    }
    
    public SparkFieldOwner getOwner() {
        return owner;
    }
    
    /**
     * Recurses through the whole subtree, so every descendant ends up with the same owner as this
     * field.
     */
    public void setOwner(SparkFieldOwner owner) {
        this.owner = owner;
        if (getChildFields() != null) {
            for (SparkField childField : getChildFields()) {
                childField.setOwner(owner);
            }
        }
    }
    
    public FieldKind getFieldKind() {
        return fieldKind;
    }
    
    public void setFieldKind(FieldKind fieldKind) {
        this.fieldKind = fieldKind;
    }

    /**
     * Walks getParent, which returns owner, until a node reports no parent; that root must be a
     * SparkSchema or the cast throws ClassCastException.
     */
    public SparkSchema getSchema() {
        
        SparkFieldOwner result = this;
        while(result.getParent() != null) {
            result = result.getParent();
        }
        return (SparkSchema) result;
    }
    
    public String getRawName() {
        return name;
    }
    
    public void setRawName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return getName(false);
    }
    
    /**
     * A prefix, when present, is joined with a dot, e.g. prefix "src" and name "id" give "src.id".
     */
    public String getName(boolean asSourceName) {
        if(prefix == null) {
            return name;
        } else {
            return prefix + "." + name;
        }
    }
    
    /**
     * Splits on literal dots and keeps at most two parts: "s.f" gives prefix "s" and name "f",
     * "s.f.x" also gives "s" and "f", and "f" sets only the name and leaves any earlier prefix in
     * place. Null clears both name and prefix.
     */
    public void setName(String name) {
        String[] path = (name == null)?null:name.split("\\.");
        if(path == null) {
            this.name = null;
            this.prefix = null;
        } else if(path.length >= 2) {
            this.prefix = path[0];
            this.name = path[1];
        } else {
            this.name = path[0];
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
        return type;
    }

    /**
     * An explicit type always wins; otherwise tuples and bags are derived from the children, e.g.
     * children a:int and b:chararray give "(a:int, b:chararray)" for a tuple and "{(a:int,
     * b:chararray)}" for a bag. Child types are computed recursively, so nested complex fields
     * expand fully.
     */
    public String getType() {
    
        if ((fieldKind == FieldKind.SCALAR) || (fieldKind == FieldKind.UNKNOWN) || (type != null)) {
            return type;
        }
        
        if ((fieldKind == FieldKind.TUPLE) || (fieldKind == FieldKind.BAG)) {
        
            StringBuilder typeDef = new StringBuilder();
            if (fieldKind == FieldKind.BAG) {
                typeDef.append("{");
            }
            typeDef.append("(");
            boolean isFirst = true;
            // Requires childFields to be set for a tuple or bag without an explicit type, since
            // the list is iterated directly.
            for (SparkField field : childFields) {
            
                if (isFirst) {
                    isFirst = false;
                } else {
                    typeDef.append(", ");
                }
            
                typeDef.append(field.getRawName());
                typeDef.append(":");
                typeDef.append(field.getType());
            }
            
            typeDef.append(")");
            if (fieldKind == FieldKind.BAG) {
                typeDef.append("}");
            }
            
            return typeDef.toString();
            
        } else if (fieldKind == FieldKind.MAP) {
        
            // Uses the first child as key and the second as value, e.g. "[chararray:int]"; a map
            // field therefore needs at least two children.
            return "[" + childFields.get(0).getType() + ":" + childFields.get(1).getType() + "]";
        
        } else {
        
            return null;
        }
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public SparkSourceAttribute getSourceAttrSpec() {
        return sourceAttrSpec;
    }
    
    public void setSourceAttrSpec(SparkSourceAttribute sourceAttrSpec) {
        this.sourceAttrSpec = sourceAttrSpec;
    }
    
    public List<SparkField> getChildFields() {
        return childFields;
    }
    
    /**
     * A scalar field keeps no child list, yet each given child still gets this field as parent;
     * the list must not be null because it is iterated.
     */
    public void setChildFields(List<SparkField> childFields) {
         
        if (fieldKind != FieldKind.SCALAR) {
            this.childFields = childFields;
        }
        for(SparkField childField : childFields) {
            childField.setParentField(this);
        }
    }
    
    /**
     * Calls on a scalar field are ignored silently, and the child keeps its old parentField.
     */
    public void addChildField(SparkField childField) {
        
        if (fieldKind != FieldKind.SCALAR) {
            if(childFields == null) {
                childFields = new ArrayList();
            }
            childFields.add(childField);
            childField.setParentField(this);
        }
    }
    
    public SparkField getParentField() {
        return parentField;
    }
    
    public void setParentField(SparkField parentField) {
        this.parentField = parentField;
    }
    
    public SparkFieldOwner getParent() {
        
        return owner;
    }

    /**
     * Forwards the point to this field's source attribute and to every descendant, so all leaf
     * attributes under a complex field record the same path.
     */
    public void addPathPoint(MapConnectorPoint point) {
        if (sourceAttrSpec != null) {
            sourceAttrSpec.addPathPoint(point);
        }
        if (getChildFields() != null) {
            for (SparkField childField : getChildFields()) {
                childField.addPathPoint(point);
            }
        }
    }

    /**
     * Owner and kind come from the constructor and everything else from copyFrom, which
     * deep-copies children and the source attribute spec.
     */
    public SparkField clone() {
        
        SparkField result =  new SparkField(getOwner(), getFieldKind());
        result.copyFrom(this);
        return result;
    }
    
    /**
     * Does not copy fieldKind or owner; clone passes them through the constructor.
     */
    protected void copyFrom(SparkField fromField) {
        name = fromField.getRawName();
        prefix = fromField.getPrefix();
        index = fromField.getIndex();
        type = fromField.getRawType();

        if (fromField.getSourceAttrSpec() != null) {
            sourceAttrSpec = fromField.getSourceAttrSpec().clone();
        }

        if (fromField.getChildFields() != null) {
            childFields = new ArrayList();
            for (SparkField childField : fromField.getChildFields()) {
                SparkField clonedChildField = childField.clone();
                // The cloned child points at the new copy, not at the source field.
                clonedChildField.setParentField(this);
                childFields.add(clonedChildField);
            }
        }
        // Unlike children, the parent field is shared: the copy points at the same enclosing field
        // as the source.
        parentField = fromField.getParentField();
    }
    
    /**
     * Renders one line per scalar, e.g. "id: int --> spec", and wraps children of a tuple or bag
     * as "TUPLE {" ... "}" with two more spaces of indent per level.
     */
    public String getDisplayableType(String indent) {
        
        StringBuilder result = new StringBuilder();
        result.append(indent);
        result.append(getName());
        result.append(": ");
        String newIndent = indent + "  ";
        // Mirrors getType: an explicit type is printed as is, even for complex kinds.
        if ((fieldKind == FieldKind.SCALAR) || (fieldKind == FieldKind.UNKNOWN) || (type != null)) {
            result.append(type);
            if (getSourceAttrSpec() != null) {
                result.append(" --> ");
                result.append(getSourceAttrSpec().toString());
            }
            result.append("\n");
        } else if ((fieldKind == FieldKind.TUPLE) || (fieldKind == FieldKind.BAG)) {
            result.append(fieldKind.toString());
            result.append(" {\n");
            for (SparkField childField : childFields) {
                result.append(childField.getDisplayableType(newIndent));
            }
            result.append(indent);
            result.append("}\n");
        } else if (fieldKind == FieldKind.MAP) { 
            result.append(fieldKind.toString());
            result.append(" [\n");
            result.append(childFields.get(0).getDisplayableType(newIndent));
            result.append(indent);
            result.append("  :\n");
            result.append(childFields.get(1).getDisplayableType(newIndent));
            result.append(indent);
            result.append("]\n");
        } else {
            result.append("UNKNOWN KIND");
        }
        return result.toString();
        
    }

    public boolean isTupleOrBag() {
        
        return (getFieldKind() == FieldKind.TUPLE) || (getFieldKind() == FieldKind.BAG);
    }

    /**
     * Collects only SCALAR leaves, depth first in child order; UNKNOWN fields and complex fields
     * without children add nothing.
     */
    public List<SparkField> getAtomicFields() {

        List<SparkField> result = new ArrayList();
        if (getFieldKind() == FieldKind.SCALAR) {
            result.add(this);
        } else {
            if (getChildFields() != null) {
                for (SparkField childField : getChildFields()) {
                    result.addAll(childField.getAtomicFields());
                }
            }
        }
        return result;
    }
    
    public String toString() {
        return getDisplayableType("");
    }
}
