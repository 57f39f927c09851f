/*
 * Holds one relation of a SparkScript: a name, an RDD shape string and an ordered list of
 * SparkField. The naming constructor asks the owner script for a unique alias, while setName and
 * clone store a name as given. setFields makes this schema the owner of every field and renumbers
 * them from 0. getFields returns the live list, so edits made through it skip that renumbering.
 * Also renders schema definition and display text, looks up the connector point of the owning
 * script's physical node, and clones itself into another script.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * SparkSchema holds the schema information (name, RDD shape and fields)
 * of a relation within a SparkScript.
 */
public class SparkSchema implements SparkFieldOwner {
    private SparkScript ownerScript;
    private String name;
    private String rddShape;
    private List<SparkField> fields = new ArrayList<SparkField>();

    public SparkSchema(SparkScript ownerScript) {
        this.ownerScript = ownerScript;
    }

    public SparkSchema(SparkScript ownerScript, String name) {
        this.ownerScript = ownerScript;
        // The stored name is the owner script's unique alias for the requested name, so it may
        // differ from the argument.
        this.name = ownerScript.nextUniqueRelationAlias(name);
    }

    public SparkScript getOwnerScript() {
        return ownerScript;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the fields
     */
    public List<SparkField> getFields() {
        return fields;
    }

    /**
     * Determines all the atomic fields of all the fields and their sub-fields
     */
    public List<SparkField> getAtomicFields() {
        // Flattens in field order, each field contributing its own atomic fields.
        List<SparkField> result = new ArrayList<SparkField>();

        if (getFields() != null) {
            for (SparkField field : getFields()) {
                result.addAll(field.getAtomicFields());
            }
        }

        return result;
    }

    public void setFields(List<SparkField> fields) {
        this.fields = fields;

        // A null list is stored as is, and no renumbering happens.
        if (fields != null) {
            int idx = 0;
            for (SparkField field : fields) {
                field.setOwner(this);
                field.setIndex(idx++);
            }
        }
    }

    public String getSchemaDefinition(boolean includeParentheses) {
        // Builds one entry per top-level field, separated by ", ": the quoted raw name, then
        // ":type(data[i])" when a type exists, else ":data[i]". E.g. a with type int and b with no
        // type give "a":int(data[0]), "b":data[1].
        StringBuilder schemaDef = new StringBuilder();
            int idx = 0;
            for (SparkField field : getFields()) {
                if (idx != 0) {
                    schemaDef.append(", ");
                }
                schemaDef.append("\"" + field.getRawName() + "\"");
                String type = field.getType();
                if (type != null) {
                    schemaDef.append(":" + type + "(data[" + idx + "])");
                } else { 
            	    schemaDef.append(":data[" + idx + "]");
                }
                idx++;
            }
        return schemaDef.toString();
    }

    @Override
    public String toString() {
    	StringBuilder result = new StringBuilder();
    	// Shows the name and RDD shape, then each field's displayable type indented by two spaces.
    	result.append(getName()+"{RDD Shape:"+getRddShape()+"}\n");
        
            for (SparkField field : getFields()) {
                result.append(field.getDisplayableType("  "));
            }
        result.append(")\n");
        return result.toString();
    }

    @Override
    public SparkFieldOwner getParent() {
    	// A schema is a top-level field owner, so it has no parent.
    	return null;
    }

    public void addPathPoint(MapConnectorPoint point) {
        // Forwards the point to each top-level field only.
        for (SparkField field : fields) {
            field.addPathPoint(point);
        }
    }

	public void replaceFieldPrefix(String fromStr, String toStr) {
		
	}

    public MapConnectorPoint getConnectorPoint() {
    	// Returns null when there is no owner script or the script has no physical node. For an
    	// OutputSignature component, the point is found through the node's signature owner holder;
    	// otherwise the node's logical connector point is used. Adapter and mapping errors are
    	// rethrown unchecked.
    	if (ownerScript == null)
    	{
    		// No owner script yet
    		return null;
    	}
    	
    	MapPhysicalNode physicalNode = ownerScript.getPhysicalNode();
    	if (physicalNode == null) {
    		return null;
    	}
    	try {
    		if (physicalNode.getLogicalComponent() instanceof OutputSignature) {
				return physicalNode.getSignatureOwnerHolder()
                                   .findConnectorPointForSignature((OutputSignature)physicalNode.getLogicalComponent());
			} else
			{
				return physicalNode.getLogicalConnectorPoint();
			}
		} catch (AdapterException | MappingException e) {
			throw new RuntimeException("Fatal error in SparkSchema.getConnectorPoint()", e);
		}   	
    }
	
    public boolean containsTupleOrBag() {
    	// Checks top-level fields only, and stops at the first tuple or bag.
    	boolean result = false;
    	for (SparkField field : getFields()) {
            if (field.getFieldKind() == SparkField.FieldKind.TUPLE || field.getFieldKind() == SparkField.FieldKind.BAG) 
            {
            	result = true;
            	break;
            }
        }
    	return result;
    }
    
    /* Clone method is used when creating copies of input schema in new scripts
     * All input schema fields must belong to one owner script
     * For that reason we are changing owner script reference to the new generated one
     */
    public SparkSchema clone(SparkScript ownerScript)
    {
    	// Uses the constructor without a name, so the copied name is set directly and is not made
    	// unique within the new script.
    	SparkSchema result = new SparkSchema(ownerScript);
    	// Set the schema name.
    	result.setName(getName());
    	List<SparkField> clonedFields = new ArrayList<SparkField>();
    	for (SparkField field : getFields())
    	{
    		SparkField clonedField = field.clone();
    		// Don't forget that schema has an owner. Don't leave it null.
    		clonedField.setOwner(this);
    		clonedFields.add(clonedField);
    	}
    	// Set the cloned fields as schema fields of the new cloned schema 
    	result.setFields(clonedFields);
    	result.setRddShape(getRddShape());
    	return result;
    }

	public String getRddShape() {
		return rddShape;
	}

	public void setRddShape(String rddShape) {
		this.rddShape = rddShape;
	}
    
}
