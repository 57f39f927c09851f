/*
 * Represents a flatten step in generated Spark code. It expands one complex attribute, treated as
 * a collection or a structure, into named output attributes, and passes a list of simple
 * attributes through. Callers configure it with setSimpleAttributes, setComplexAttribute,
 * includeNulls and the two flags. getPlaceholderMap then renders everything into template
 * placeholders in expression form and DataFrame form, where simple attribute names get the output
 * schema name as prefix. copyFrom carries the configuration to copies made through
 * createNewCommand.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass(descriptionKey="ASTClass.SparkFlattenCmd")
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkFlattenCmd.class)
public class SparkFlattenCmd extends SparkCommand {

    /**
     * Pairs an output attribute name with the member of the complex attribute it reads; both
     * strings are spliced verbatim into the COMPLEX_ATTRS_REF entries.
     */
    public static class ComplexAttributeMember {
        private String attrName;
        private String realMemberName;

        public ComplexAttributeMember(String pAttrName, String pRealMemberName) {
            this.attrName = pAttrName;
            this.realMemberName = pRealMemberName;
        }

        public String getAttrName() {
            return attrName;
        }

        public String getRealMemberName() {
            return realMemberName;
        }
    }

    private List<String> simpleAttributes;
    private List<MapExpression> simpleAttributeExprs;
    private MapExpression complexAttribute;
    private String complexAttrDefaultValue;
    private List<ComplexAttributeMember> complexFieldAttrs;
    private boolean includeNulls;
    /**
     * Boxed but read through isCollection(), which unboxes it, so it must not be set to null; the
     * same holds for isStructure.
     */
    private Boolean isCollection = false;
    private Boolean isStructure = false;

    public SparkFlattenCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    
    /**
     * Both lists are stored as given, so later changes made by the caller through the same list
     * objects are visible here.
     */
    public void setSimpleAttributes(List<String> simpleAttributes, List<MapExpression> expressions) {
        this.simpleAttributes = simpleAttributes;
        this.simpleAttributeExprs = expressions;
    }

    /**
     * The default only reaches the templates when it has non-blank text; see getPlaceholderMap.
     */
    public void setComplexAttribute(MapExpression complexAttribute, List<ComplexAttributeMember> childAttributes, String defaultValue) {
        this.complexAttribute = complexAttribute;
        this.complexAttrDefaultValue = defaultValue;
        this.complexFieldAttrs = childAttributes;
    }

    public void includeNulls(boolean includeNulls) {
        this.includeNulls = includeNulls;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkFlattenCmd.isCollection")
    public boolean isCollection(){
      return isCollection;
    }
    public void setCollection(Boolean pIsCollection) {
      this.isCollection = pIsCollection;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkFlattenCmd.isStructure")
    public boolean isStructure(){
      return isStructure;
    }
    public void setStructure(Boolean pIsStructure) {
      this.isStructure = pIsStructure;
    }
    

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkFlattenCmd.getTypeEnum")
    public SparkCommandType getTypeEnum() {
        return SparkCommandType.FLATTEN;
    }

    @Override
    protected SparkCommand createNewCommand() {
        return new SparkFlattenCmd(getTemplateUtils(), getPhysicalNode());
    }

    @Override
    protected boolean isSelector() {
        return false;
    }

    @Override
    protected boolean isDecorator() {
        return false;
    }

    @Override
    protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException {
        if (fromCmd instanceof SparkFlattenCmd) {
            super.copyFrom(fromCmd, deep);
            SparkFlattenCmd flattenCmd = (SparkFlattenCmd)fromCmd;
            complexAttribute = (flattenCmd).complexAttribute;
            complexAttrDefaultValue = (flattenCmd).complexAttrDefaultValue;
            includeNulls = (flattenCmd).includeNulls;
            isCollection = (flattenCmd).isCollection;
            isStructure = (flattenCmd).isStructure;

            if (deep == true) {
                if (flattenCmd.complexFieldAttrs != null) {
                    List<ComplexAttributeMember> clonedAttrs = new ArrayList<ComplexAttributeMember>();
                    clonedAttrs.addAll(flattenCmd.complexFieldAttrs);
                    this.complexFieldAttrs = clonedAttrs;
                }
                if (flattenCmd.simpleAttributes != null) {
                    List<String> clonedAttrs = new ArrayList<String>();
                    clonedAttrs.addAll(flattenCmd.simpleAttributes);
                    this.simpleAttributes = clonedAttrs;
                }
                if (flattenCmd.simpleAttributeExprs != null) {
                    List<MapExpression> clonedExprs = new ArrayList<MapExpression>();
                    clonedExprs.addAll(flattenCmd.simpleAttributeExprs);
                    this.simpleAttributeExprs = clonedExprs;
                }
            } else {
                this.complexFieldAttrs = flattenCmd.complexFieldAttrs;
                this.simpleAttributes = flattenCmd.simpleAttributes;
                this.simpleAttributeExprs = flattenCmd.simpleAttributeExprs;
            }
        }
    }

    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();

        // Qualification for the simple expressions follows useSQLExpressions(): unqualified when
        // it is true, qualified otherwise.
        boolean qualified = true;
        if(useSQLExpressions()) {
            qualified = false;
        }
        
        placeholderMap.put("SIMPLE_ATTRS", simpleAttributes);
        List<String> simpleAttrExprTexts = null;
        List<String> simpleAttrExprTextsDF = null;
        // Each expression yields two texts in the same order; both lists stay null when no
        // expressions were set.
        if (simpleAttributeExprs != null) {
            simpleAttrExprTexts = new ArrayList<String>(simpleAttributeExprs.size());
            simpleAttrExprTextsDF = new ArrayList<String>(simpleAttributeExprs.size());
            for (MapExpression attrExpr : simpleAttributeExprs) {
                simpleAttrExprTexts.add(getExprText(null, attrExpr));
                simpleAttrExprTextsDF.add(getExprTextDF(null, attrExpr, false, qualified));
             }
        }
        List<String> targetAttrs = null;
        List<String> complexFieldAttrNames = null;
        String complexField = getExprText(null, complexAttribute);
        // The complex attribute is always rendered qualified in DataFrame form, unlike the simple
        // expressions.
        String complexFieldDF = getExprTextDF(null, complexAttribute, false, true);
        // Any failure while building the member references is rethrown unchecked as a
        // RuntimeException wrapping the cause.
        if (complexFieldAttrs != null) try {
            targetAttrs = new ArrayList<String>(complexFieldAttrs.size());
            complexFieldAttrNames = new ArrayList<String>(complexFieldAttrs.size());
            for (ComplexAttributeMember complexFieldAttr : complexFieldAttrs) {
              // For a collection the member is read from CLX_TPE, e.g. attribute "city" with
              // member "c" gives "\"city\":CLX_TPE.c". Otherwise it is read from the complex
              // field's text, e.g. "\"city\":addr.c" when that text is "addr".
              if (isCollection()) {
                  targetAttrs.add("\"" + complexFieldAttr.getAttrName() + "\":CLX_TPE." + complexFieldAttr.getRealMemberName());
              } else {
                  targetAttrs.add("\"" + complexFieldAttr.getAttrName() + "\":" + complexField + "." + complexFieldAttr.getRealMemberName());
              }
              complexFieldAttrNames.add(complexFieldAttr.getRealMemberName());
            }
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        placeholderMap.put("SIMPLE_ATTR_EXPRS", simpleAttrExprTexts);
        placeholderMap.put("COMPLEX_ATTRS", complexFieldAttrNames);
        placeholderMap.put("COMPLEX_ATTRS_REF", targetAttrs);
        placeholderMap.put("COMPLEX_FIELD", complexField);
        // A null or blank default is published as null here; the DataFrame variant below falls
        // back to "lit(None)" instead.
        if (complexAttrDefaultValue != null && complexAttrDefaultValue.trim().length() > 0) {
        	placeholderMap.put("COMPLEX_FIELD_DEFAULT", complexAttrDefaultValue);
        } else {
        	placeholderMap.put("COMPLEX_FIELD_DEFAULT", null);
        }
        placeholderMap.put("INCLUDE_NULLS", includeNulls);
        placeholderMap.put("IS_COLLECTION", isCollection);
        placeholderMap.put("IS_STRUCTURE", isStructure);
        
        //Add DF
        placeholderMap.put("SIMPLE_ATTRS_DF", getPrefixedAttrNamesDF(simpleAttributes));
        placeholderMap.put("SIMPLE_ATTR_EXPRS_DF", simpleAttrExprTextsDF);
        placeholderMap.put("COMPLEX_FIELD_DF", complexFieldDF);
        if (complexAttrDefaultValue != null && complexAttrDefaultValue.trim().length() > 0) {
        	placeholderMap.put("COMPLEX_FIELD_DEFAULT_DF", complexAttrDefaultValue);
        } else {
        	placeholderMap.put("COMPLEX_FIELD_DEFAULT_DF", "lit(None)");
        }
        
        return placeholderMap;
    }

    /**
     * Joins the parent script's output schema name and each attribute with an underscore, e.g.
     * schema FLAT1 and attribute id give FLAT1_id. Any exception inside, including one from a null
     * list or a missing parent script or schema, is rethrown as a GenerationException keyed
     * SparkFlattenCmd.InvalidOutputSchema.
     */
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkFlattenCmd.getPrefixedAttrNamesDF")
    public List<String> getPrefixedAttrNamesDF(List<String> attributes) throws GenerationException {

        List<String> prefixedAttrNames = new ArrayList<String>();

        try {
            for (String attrName : attributes) {
                String prefixedName = getParentScript().getOutputSchema().getName() + "_" + attrName;
                prefixedAttrNames.add(prefixedName); 
            }
            return prefixedAttrNames;
        } catch (Exception e) {
            throw new GenerationException("SparkFlattenCmd.InvalidOutputSchema", e, new Object[]{});
        }
    }

}
