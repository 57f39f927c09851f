package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Flatten is a component that can be used to flatten a nested data structure (if exist) based on (possibly nested) attributes specified in<br>
 * {@link FlattenComponent#setComplexTypeAttributeExpr(String)}<br>
 * <br>
 * Flatten component can be used for the technologies that have the capability to manage such nested data structures.
 *
 */
public class FlattenComponent extends DefaultDelegate  {
    public static final String COMPONENT_TYPE_NAME = "Flatten";
    public static final String PROPKEY_COMPLEX_TYPE_ATTRIBUTE = "Complex Type Attribute";
    public static final String PROPKEY_NAME = "NAME";
    public static final String PROPKEY_INCLUDE_NULLS = "Include Nulls";
    public static final String PROPKEY_COLLECTION = "Collection";
    public static final String PROPKEY_STRUCTURE = "Structure";
    public static final String EXECUTE_ON_HINT = "Execute on Hint";    
    public static final String PROPKEY_ATTR_TAG = "Tag";
    public static final String PROPKEY_DATA_FORMAT = "DATA_FORMAT";    
    /**
     * Set while a data format is parsed and compared against the Collection and Structure
     * properties afterwards; parseDataFormat resets both before each parse.
     */
    private boolean dataFormatCollectionFound;
    private boolean dataFormatStructureFound;
    
    /**
     * One field of a parsed record or object schema. Scalar fields carry an HDFS technology data
     * type; nested fields carry their own schema text as the data format.
     */
    private class ComplexTypeAttribute {
    	private String attributeName;
    	private String schemaType;
        private IDataType dataType;
        private String dataFormat;
        
    	ComplexTypeAttribute(String name, String pDataType, String pDataFormat) throws MappingException {
    		attributeName = name;
    		schemaType = pDataType;
    		dataFormat = pDataFormat;

    		// Map Avro data type to ODI HDFS-style data type
    		String odiDataTypeStr = null;
    		// A null schema type (a field whose "type" is missing or not text) fails here with a
    		// NullPointerException before any mapping is tried.
    		if (schemaType.equalsIgnoreCase("INTEGER") || schemaType.equalsIgnoreCase("INT")) {
    			odiDataTypeStr = "INT";
    		} else if (schemaType.equalsIgnoreCase("LONG")) {
    			odiDataTypeStr = "LONG";
    		} else if (schemaType.equalsIgnoreCase("NUMBER")) {
    			odiDataTypeStr = "NUMBER";
    		} else if (schemaType.equalsIgnoreCase("BOOLEAN")) {
    			odiDataTypeStr = "BOOLEAN";
    		} else if (schemaType.equalsIgnoreCase("BYTES")) {
    			odiDataTypeStr = "BYTES";			
    		} else if (schemaType.equalsIgnoreCase("DOUBLE")) {
    			odiDataTypeStr = "DOUBLE";      		  
    		} else if (schemaType.equalsIgnoreCase("FLOAT")) {
    			odiDataTypeStr = "FLOAT";      
    		} else if (schemaType.equalsIgnoreCase("FIXED")) {
    			odiDataTypeStr = "BLOB";
    		} else if (schemaType.equalsIgnoreCase("STRING")) {
    			odiDataTypeStr = "STRING";      
    		} else if (schemaType.equalsIgnoreCase("ARRAY")) {
    			odiDataTypeStr = "ARRAY";
    		} else if (schemaType.equalsIgnoreCase("ENUM")) {
    			odiDataTypeStr = "ENUM";
    		} else if (schemaType.equalsIgnoreCase("MAP")) {
    			odiDataTypeStr = "MAP";
    		} else if (schemaType.equalsIgnoreCase("OBJECT") || schemaType.equalsIgnoreCase("RECORD")) {
    			odiDataTypeStr = "OBJECT";
    		} else if (schemaType.equalsIgnoreCase("UNION")) {
    			odiDataTypeStr = "UNION";
    		} else {
    			throw new MappingException("FlattenComponent.UnsupportedDataType", schemaType, name);
    		}
    		
    		AdapterBase adapter = getAdapter();
    		ITechnology hdfsTech = adapter.getTechnology("HDFS");
    	    IDataType hdfsType = hdfsTech.getTechnologyDataType(odiDataTypeStr);
    	    // If the HDFS technology has no data type of this name, dataType stays null and
    	    // toString prints "null" for it.
    	    if (hdfsType != null) { 
    	    	dataType = hdfsType;
    	    }
    	}
    	
    	public String getName() {
    		return attributeName;
    	}
    	
    	public IDataType getDataType() {
    		return dataType;
    	}

    	public String getDataFormat() {
    		return dataFormat;
    	}

    	public void setDataFormat(String format) {
    		dataFormat = format;
    	}

    	@Override
    	public String toString() {
    		return getName() + ": " + (dataType != null ? dataType.getName() : "null");
    	}
    }
    
	/**
	 * These constructors only delegate to the superclass; this class has no per-instance setup of
	 * its own.
	 */
	public FlattenComponent(MapComponent component) throws MappingException {
		super(component);
	}
	public FlattenComponent(MapComponentType componentType)
			throws MapComponentException {
		super(componentType);
	}
	
    public FlattenComponent(MapComponentOwner owner, String name) throws MappingException, AdapterException {
        super(owner, COMPONENT_TYPE_NAME, name);
    }

    /**
     * Returns the complex type attribute expresson
     * @return MapExpression object for the complex type attribute expression
     * @throws PropertyException if getting the property fails
     */
    public MapExpression getComplexTypeAttributeExpr() throws PropertyException {
        return getComponent().getExpressionPropertyValue(PROPKEY_COMPLEX_TYPE_ATTRIBUTE);    	
    }

    /**
     * Sets the complex type attribute expresson.
     * @param p_complexTypeAttribute text of the complex type attribute expression
     * @throws MappingException if setting the expression fails
     */
    public void setComplexTypeAttributeExpr(String p_complexTypeAttribute) throws MappingException {
        MapExpression complexTypeAttribute = getComponent().getExpressionPropertyValue(PROPKEY_COMPLEX_TYPE_ATTRIBUTE);
        complexTypeAttribute.setText(p_complexTypeAttribute);
    }

    /**
     * Returns the Include Nulls property 
     * @return boolean value of the Include Nulls property
     * @throws PropertyException if getting the property fails
     */
    public boolean isIncludeNulls() throws PropertyException {
        boolean includeNulls = getComponent().getBooleanPropertyValue(PROPKEY_INCLUDE_NULLS);
        return includeNulls;
    }

    /**
     * sets the Include Nulls property 
     * @param p_includeNulls boolean value for Include Nulls property
     * @throws MappingException if setting the property fails 
     */
    public void setIncludeNulls(boolean p_includeNulls) throws MappingException {
        getComponent().setBooleanPropertyValue(PROPKEY_INCLUDE_NULLS,p_includeNulls);
    }

    /**
     * Returns the Collection property 
     * @return boolean value of the Collection property
     * @throws PropertyException if getting the property fails
     */
    public boolean isCollection() throws PropertyException {
        boolean collection = getComponent().getBooleanPropertyValue(PROPKEY_COLLECTION);
        return collection;
    }

    /**
     * Sets the Collection property 
     * @param p_collection boolean value of the Collection property
     * @throws MappingException if setting the property fails 
     */
    public void setCollection(boolean p_collection) throws MappingException {
        getComponent().setBooleanPropertyValue(PROPKEY_COLLECTION,p_collection);
    }

    /**
     * Returns the Structure property 
     * @return boolean value of the Structure property
     * @throws PropertyException if getting the property fails
     */
    public boolean isStructure() throws PropertyException {
        boolean structure = getComponent().getBooleanPropertyValue(PROPKEY_STRUCTURE);
        return structure;
    }
    
    /**
     * Sets the Structure property 
     * @param p_structure boolean value of the Structure property
     * @throws MappingException if setting the property fails 
     */
    public void setStructure(boolean p_structure) throws MappingException {
        getComponent().setBooleanPropertyValue(PROPKEY_STRUCTURE,p_structure);
    }

    /**
     * Returns the tag property of the specified attribute.
     * @param p_attribute Specified map attribute
     * @return Tag property of specified attribute
     * @throws PropertyException if attribute does not belong to the Flatten component
     * @throws MappingException 
     */
    public String getTag(MapAttribute p_attribute) throws PropertyException, MappingException {
        // Only attributes that belong to this component are accepted, so a tag can never be read
        // from another component's attribute.
        if (!this.getAttributes().contains(p_attribute)) {
            throw new PropertyException("FlattenComponent.NotValidAttribute",
                                        this.getComponent().getName());
        }
        return p_attribute.getStringPropertyValue(PROPKEY_ATTR_TAG);        
    }

    /**
     * Sets the tag property of the specified attribute.
     * @param p_attribute Specified map attribute
     * @param p_tag Tag property of specified attribute
     * @throws PropertyException if attribute does not belong to the Flatten component
     * @throws MappingException 
     */
    public void setTag(MapAttribute p_attribute, String p_tag) throws PropertyException, MappingException {
        // The same ownership check as getTag, so tags are only ever written on this component's
        // own attributes.
        if (!this.getAttributes().contains(p_attribute)) {
            throw new PropertyException("FlattenComponent.NotValidAttribute",
                                        this.getComponent().getName());
        }
        p_attribute.setPropertyValue(PROPKEY_ATTR_TAG, p_tag);
    }

    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException {
        // Flatten is rejected on file technologies even when the superclass would accept them.
        return super.isValidForTechnology(techno, issues) && !techno.isFileTechnology(); 
    }
    
    /**
     * This method flattens the attributes of a given complex attribute based on the complex type attribute's data format. 
     * It creates one attribute per field of the data format, named after the field;<br>
     * if the created attribute gets a different name, the field name is kept in its <b>Tag</b> property.<br>
     * If such a data format doesn't exist for the complex attribute, no attributes will be created.
     */
    @Override
    public void afterPropertyChange(Property prop, Object oldValue, Object newValue) {
        String key = prop.getName();
        // if "Complex Attribute" property changes, then flatten the complex attribute
        if (key.equals(PROPKEY_COMPLEX_TYPE_ATTRIBUTE)) {
            // Flattening runs only when the expression actually changes. A first assignment (null
            // old value) always triggers it.
            if (oldValue == null || !oldValue.equals(newValue)) {
                try {
                    String newValueString = newValue instanceof MapExpression ? ((MapExpression) newValue).toString() : (String) newValue;
                    
                    // The format is resolved through the expression's first cross reference, not
                    // from newValueString. That string is only used in error messages.
                    String complexTypeDataFormat = getDataFormat();
                    
                    // If complex type attribute's data format was found, parse it and flatten it into corresponding individual attributes
                    if (complexTypeDataFormat != null  && complexTypeDataFormat.length() > 0) {
                        List<ComplexTypeAttribute> flattenAttributes = parseDataFormat(newValueString, complexTypeDataFormat); 
                        
                        // For each flattened attribute extracted from data format, check if it already exists. If not, create it. 
                        for (ComplexTypeAttribute flattenAttribute : flattenAttributes) {
                            // The attribute list is fetched again for each field, so an attribute
                            // created for an earlier field is seen by later checks and is not
                            // duplicated.
                            List<MapAttribute> existingAttrs = getAttributes();
                            boolean flattenAttrExists = false;
                            // check the "Tag" property for equality first. If "Tag" property is not set, check the name 
                            for (MapAttribute existingAttr : existingAttrs) {
                                String existingAttrTag = existingAttr.getStringPropertyValue(PROPKEY_ATTR_TAG);
                                if (existingAttrTag != null) {
                                    if (existingAttrTag.equals(flattenAttribute.getName())) {
                                        flattenAttrExists = true;
                                        break;
                                    }
                                } else if (existingAttr.getName().equals(flattenAttribute.getName())) {
                                    MapExpression expr = existingAttr.getExpression();
                                    
                                    // only name match; make sure the attribute is originally created by the flatten component
                                    if (expr == null) {
                                        flattenAttrExists = true;
                                        break;
                                    } 
                                }
                            }
                            if (flattenAttrExists) {
                                // if the flattened attribute already exists, we don't need to create it again. 
                                continue;
                            } else {
                                String proposedName = flattenAttribute.getName();
                                // The created name can differ from the proposed one, for example
                                // when the name is already taken. The original field name is then
                                // kept in the Tag so later re-flattening still recognises the
                                // attribute.
                                MapAttribute newAttribute = getOutputConnectorPoint(0).createAttribute(proposedName);
                                // A nested field keeps its sub-schema as DATA_FORMAT instead of a
                                // data type, so that a later Flatten can expand it again.
                                if (flattenAttribute.getDataFormat() != null) {
                                	newAttribute.setPropertyValue(PROPKEY_DATA_FORMAT, flattenAttribute.getDataFormat());
                                } else {
	                                newAttribute.setDataType(flattenAttribute.getDataType());
                                }
                                if (!proposedName.equals(newAttribute.getName())) {
                                    newAttribute.setPropertyValue(PROPKEY_ATTR_TAG, proposedName);
                                }
                            }
                        }                    
                    }
                } catch (Exception e) {
                   // Any failure, including a schema parse error, is logged and rethrown
                   // unchecked. The property change listener itself cannot throw checked
                   // exceptions.
                   JAVA_LOGGER.warning(e.getMessage());
                   throw new RuntimeException(e);
                }
            }
        } else 
        if(key.equals(PROPKEY_NAME) && prop.getOwner() instanceof MapAttribute) {
            // If the user changes the name of the attribute that come from flatten operation 
            // and if flattened name remains valid, then overwrite the tag, else keep the new name
            MapAttribute attr = (MapAttribute) prop.getOwner();
            // Only attributes without an expression are considered
            if (attr.getExpression() == null) {
                try {
                    String tag = (String) attr.getPropertyValue(PROPKEY_ATTR_TAG); 
                    // If a tag is already set, do not change its tag property
                    if (tag == null || tag.length() == 0) {
                        String complexTypeDataFormat = getDataFormat();
                        if (complexTypeDataFormat != null  && complexTypeDataFormat.length() > 0) {
                                                
                            boolean oldNameMatch = false;
                            boolean newNameMatch = false;
                            List<ComplexTypeAttribute> flattenAttributes = 
                                    parseDataFormat(this.getComplexTypeAttributeExpr().getText(), complexTypeDataFormat); 
                            for (ComplexTypeAttribute flattenAttribute : flattenAttributes) {
                                if (flattenAttribute.attributeName.equals((String)oldValue)) {
                                    oldNameMatch = true;
                                }
                                if (flattenAttribute.attributeName.equals((String)newValue)) {
                                    newNameMatch = true;
                                }
                            }
                            // The old name is kept as the tag only when the rename moves away from
                            // a field name. For example, renaming "city" to "town" where only
                            // "city" is a field sets Tag = "city". Renaming to another valid field
                            // name leaves the tag unset.
                            if (!newNameMatch && oldNameMatch) {
                                attr.setPropertyValue(PROPKEY_ATTR_TAG, oldValue);
                            }
                        }
                    }
                } catch (Exception e) {
                    JAVA_LOGGER.warning(e.getMessage());
                    throw new RuntimeException(e);
                }
            }
        }
    }
    
    // Retrieve the complex type attribute's data format
    private String getDataFormat() throws MappingException {
       String dataFormat = null;

       MapAttribute ctma = getComplexTypeMapAttribute();
       if (ctma != null) {
           dataFormat = getDataFormat(ctma);
       }
        
       return dataFormat;
    }
    
    /**
     * The lookup order is the attribute's own DATA_FORMAT property, then the bound column for a
     * source component, then, recursively, the first attribute referenced by its expression. The
     * result can be null.
     */
    private String getDataFormat(MapAttribute attr) throws AdapterException, MappingException {
        String dataFormat = null;

        // First see if the attribute has a data format property
        dataFormat = attr.getStringPropertyValue("DATA_FORMAT");
        if (dataFormat == null || dataFormat.length() == 0) {
            // Check if attribute belongs to a source component
            if (attr.getOwningComponent().isSource()) {
                IColumn boundColumn = attr.getBoundColumn();
                if (boundColumn != null) {
                    dataFormat = boundColumn.getDataFormat();
                }
            } else {  // it is in an expression
                // This assumes a non-source attribute has an expression. Only the first cross
                // reference is followed.
                MapExpression expr = attr.getExpression();
                List<MapExpressionXRef> xrefs = expr.getCrossReferences();
                if (xrefs != null && xrefs.size() > 0) {
                    MapAttribute upstreamAttr = xrefs.get(0).getReferencedAttribute();
                    dataFormat =  getDataFormat(upstreamAttr);
                }
            }
        }
        
        return dataFormat;
    }
    
    private MapAttribute getComplexTypeMapAttribute() throws AdapterException, MappingException {
        MapAttribute complexTypeReferencedAttribute = null;
        
        MapExpression complexTypeAttribute = getComponent().getExpressionPropertyValue(PROPKEY_COMPLEX_TYPE_ATTRIBUTE);
        List<MapExpressionXRef> xRefs = complexTypeAttribute.getCrossReferences();
        // Only the first attribute referenced by the expression is used. Null means the expression
        // references no attribute, which customValidation reports as an error.
        if (xRefs.size() > 0) {
            MapExpressionXRef complexTypeAttrExprXRef = xRefs.get(0);
            complexTypeReferencedAttribute = complexTypeAttrExprXRef.getReferencedAttribute();
        }
        
        return complexTypeReferencedAttribute;
    }

    private List<ComplexTypeAttribute> parseDataFormat(String complexTypeAttributeName, String complexTypeDataFormat) throws MappingException {
        // Check if complex type attribute data format JSON document includes any nested elements
        // if so, extract it and add it to flattened attributes list
        List<ComplexTypeAttribute> attrList = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(complexTypeDataFormat);
            
            // Reset flags
            dataFormatCollectionFound = false;
            dataFormatStructureFound = false;
            
            // The flags must be reset before processSchema, because it only ever sets them to
            // true.
            attrList = processSchema(rootNode);
            
            // Update Collection and Structure settings based on the the parsing of the data format 
            if (isCollection() != dataFormatCollectionFound) {
                setCollection(dataFormatCollectionFound);
            }
            if (isStructure() != dataFormatStructureFound) {
                setStructure(dataFormatStructureFound);
            } 
        } catch (MappingException me) {
            // MappingException is rethrown as is, so unsupported-type messages are not wrapped in
            // the generic parse error.
            throw me;
        } catch (Exception e) {
            throw new MappingException("FlattenComponent.DataFormatParseError", complexTypeAttributeName, e.getMessage());
        }
        
        return attrList;
    }

    private List<ComplexTypeAttribute> processSchema(JsonNode node) throws MappingException {
        List<ComplexTypeAttribute> attrList = new ArrayList<>();
        // path returns a missing node rather than null. A non-text type, other than a container,
        // makes getTextValue return null and fails with a NullPointerException that surfaces as a
        // parse error.
        JsonNode typeNode = node.path("type");
        // A nested type object, for example {"type":{"type":"array",...}}, is unwrapped by
        // recursion. A union given as a JSON array takes this branch too, and so yields no fields.
        if(typeNode.isContainerNode()) {
            attrList = processSchema(typeNode);
        }
        else {
            if(typeNode.getTextValue().equalsIgnoreCase("array")) {
                JsonNode itemNode = node.path("items");        	
                // For an array, only the item schema is flattened. Any level of array marks the
                // result as a collection.
                attrList = processSchema(itemNode);
                dataFormatCollectionFound = true;
            }
            else {
                if(typeNode.getTextValue().equalsIgnoreCase("record") || typeNode.getTextValue().equalsIgnoreCase("object")) {
                    dataFormatStructureFound = true;
                    JsonNode fieldsNode = node.path("fields");
                    // Any other scalar root type yields an empty list and sets neither flag.
                    Iterator<JsonNode> fields = fieldsNode.getElements();
                    while(fields.hasNext()) {                    	
                        JsonNode fieldNode = fields.next();
                        String fieldName = fieldNode.path("name").getTextValue();
                        JsonNode fieldTypeNode = fieldNode.path("type");
                        boolean isContainerNode = fieldTypeNode.isContainerNode();
                        String dataFormat = null;
                        String type = null;
                        // A structured field type keeps its full JSON as the data format and is
                        // typed as OBJECT, for example "type":{"type":"record",...}.
                        if(isContainerNode) {
                        	dataFormat = fieldTypeNode.toString();
                        	type = "object";
                        }
                        else {
                        	type = fieldTypeNode.getTextValue();
                        }
                        ComplexTypeAttribute cta = new ComplexTypeAttribute(fieldName, type, dataFormat);
                        attrList.add(cta);       		
                    }       	
                }
            }
        }

        return attrList;        
    }
        
    /**
     * Adds a warning if the data format of the complex type attribute can't be found, or an error if
     * the complex type attribute itself can't be found.
     * @param result the array of issues
     * @param debug if true then include debug information
     * @return true if validation found an error
     */
	@Override
	protected boolean customValidation(List<RootIssue> result, boolean debug) {
		// Errors from the superclass are kept. An exception while resolving the format is turned
		// into an issue and also counts as an error.
		boolean foundError = super.customValidation(result, debug);
		try {
			// Check if the data format is empty
			MapAttribute ctma = getComplexTypeMapAttribute();
			if (ctma != null) {
				String complexTypeDataFormat = getDataFormat(ctma);
				// A missing data format is only a warning, because flattening then simply creates
				// no attributes.
				if (complexTypeDataFormat == null  || complexTypeDataFormat.length() == 0) {
					String complexTypeAttributeExprTxt = this.getComplexTypeAttributeExpr().getText();
					result.add(new RootIssue(RootIssue.Level.WARNING, getComponent(), "FlattenComponent.CTADataFormatNotFound", complexTypeAttributeExprTxt, getComponent().getName()));
				}
			} else {
				String complexTypeAttributeExprTxt = this.getComplexTypeAttributeExpr().getText();
				result.add(new RootIssue(RootIssue.Level.ERROR, getComponent(), "FlattenComponent.CTANotFound", complexTypeAttributeExprTxt, getComponent().getName()));
				foundError = true;
			}
		} catch(Exception e) {
			result.add(new RootIssue(e));
			foundError = true;
		}
		return foundError;
	}
	
}
