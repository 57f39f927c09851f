package oracle.odi.domain.mapping.component;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;

/**
 * Delegate for the AGGREGATE11G component type. The group-by and HAVING texts are built from its
 * attributes' expressions.
 */
public class Aggregate11gComponent extends DefaultDelegate{

    /**
     * Should be used when creating a MapComponentReference of type aggregate
     */
    public static final String COMPONENT_TYPE_NAME = "AGGREGATE11G";

    /**
     * These property keys contain spaces and must match the component type's property names
     * exactly.
     */
    public static final String PROPKEY_HAVING                 = "HAVING";
    public static final String PROPKEY_GROUPBY                = "GROUP BY";
    public static final String PROPKEY_AUTOCOMPUTE_GROUPBY    = "AUTOCOMPUTE GROUP BY";
    public static final String PROPKEY_MANUAL_GROUPBY_CLAUSE  = "MANUAL GROUP BY CLAUSE";


    /**
     * Group by setting of an attribute of the aggregator component.
     * This enum is used to set and get the group by information.
     * @see setIsGroupByColumn
     */
    public static enum IsGroupByColumn
    {
        /**
         * Stored on each attribute as the constant's name through its group function property.
         */
        AUTO,
        YES,
        NO
    }

    /**
     * Constructor
     *
     * @param component       Component of the component delegate to be created
     *
     * @exception MappingException
     */
    public Aggregate11gComponent(MapComponent component)
    throws MappingException {
        super(component);
    }

    /**
     * Constructor
     *
     * @param componentType   Type of the component delegate to be created
     *
     * @exception MapComponentException
     */
    public Aggregate11gComponent(MapComponentType componentType)
    throws MapComponentException {
        super(componentType);
    }

    /**
     * Create a new Aggregate11gComponent
     *
     * @param owner        The Mapping or Subcomponent that owns this component
     * @param name         The name of the new component
     *
     * @exception MappingException
     * @exception AdapterException
     */
    public Aggregate11gComponent(MapComponentOwner owner, String name)
    throws MappingException, AdapterException {
        super(owner, COMPONENT_TYPE_NAME, name);
    }

    /**
     * add attribute to the component. The attribute is mapped to the input
     * expression indicated by the expression parameter. The length is used as size
     * when positive, otherwise the precision.
     * 
     * @param name the attribute name to add
     * @param pExpressionText the expression of the attribute
     * @param pDataType the attribute datatype
     * @param pPrecision the precision 
     * @param pScale the scale
     * @param pLength the length
     * @return  MapAttribute - the attribute added
     * @throws MappingException
     * @throws AdapterException
     */
    public MapAttribute addAttribute(String name, String pExpressionText,
            IDataType pDataType, int pPrecision, int pScale, int pLength) throws MappingException, AdapterException  {

        // The length wins only when it is strictly positive. Length 20 with precision 10 gives
        // size 20. Length 0 or -1 with precision 10 gives size 10.
        Integer size = pLength > 0 ? pLength : pPrecision;
        return addAttribute(name, pExpressionText, pDataType, size, Integer.valueOf(pScale));
    }

    /**
     * add attribute to the aggregator component. The attribute is mapped to the input
     * expression indicated by the expression parameter.
     * @param   name  The name of the attribute
     * @param   pExpressionText The expression text of the attribute
     * @param   pDataType the data type of the attribute
     * @param   pSize the size of the attribute
     * @param   pScale the scale if the attribute is numeric
     *
     * @exception MappingException propagated if any
     * @exception AdapterException propagated if any
     *
     */
    public MapAttribute addAttribute(String name, String pExpressionText,
            IDataType pDataType, Integer pSize, Integer pScale
    ) throws MappingException, AdapterException {
        MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);
        MapAttribute newAttr = outPoint.createAttribute(name);

        Vector<MapConnectorPoint> scopingInputPoints = new Vector<MapConnectorPoint>();
        // The expression is attached before its cross-references are read, so they reflect the
        // text just given.
        MapExpression newExpr = new MapExpression(newAttr, pExpressionText);
        newAttr.setExpression(null, newExpr);

        List<MapExpressionXRef> xrefs = newExpr.getCrossReferences();
        // Only the first cross-reference sets the scoping input point. An expression with no
        // references keeps none.
        if (xrefs.size() > 0) {
            MapExpressionXRef xref = xrefs.get(0);
            // Get the scoping input point
            MapConnectorPoint scopingInputPoint = xref.getScopingInputPoint();

            if (scopingInputPoints.contains(scopingInputPoint)) {
                throw new MapComponentException(
                        "Each aggregator component input expression must reference through a different connector point.  Attribute: " + name);
            }

            // Set the scoping input point on the expression object
            newExpr.setScopingInputPoint(scopingInputPoint);
        }

        // The data type is set last, after the expression is in place.
        newAttr.setDataType(pDataType, pSize, pScale);
        return newAttr;
    }

    /**
     * This method is invoked after a MapAttribute has been connected to this Map Component.
     * For every output connector point that allows adding attributes, a new attribute with
     * the name, expression and data type of the connected attribute is created.
     *
     * @param scopingInputPoint
     *            If the new attribute expression contains cross-references,
     *            this parameter indicates the scoping input point of those
     *            cross-references.
     * @param from
     *            The attribute object being connected
     * @param pathSpec
     *            The parse path specifier from which the cross-references
     *            were gathered.
     *
     * @exception MappingException
     *                Propagated if any
     * @exception AdapterException
     *                Propagated if any
     */
    @Override
    protected void afterAttributeConnectTo(
            MapConnectorPoint scopingInputPoint, MapAttribute from,
            MapPathSpecifier pathSpec) throws MappingException,
            AdapterException {
        Iterator<MapConnectorPoint> iter = getComponent().getOutputConnectorPoints().iterator();
        MapAttribute newAttrib = null;
        while (iter.hasNext()) {
            MapConnectorPoint point = iter.next();
            if ( point.isAddAttributeAllowed()) {
                // Each output point that accepts new attributes gets its own copy with the
                // connected attribute's name, so one connection can add several attributes.
                newAttrib = point.createAttribute( from.getName());
                // The expression refers back to the connected attribute through the given scoping
                // point. It is not a plain text copy.
                newAttrib.setExpression( scopingInputPoint, from, pathSpec);
                newAttrib.setDataType(from.getDataType(), from.getSize(), from.getScale());
            }
        }
    }
    /**
     * Set the value of the Having clause. It actually updates the corresponding property. 
     * @param pHaving Having clause to set.
     * @throws MappingException
     * @throws AdapterException
     */
    public void setHavingText (String pHaving) throws MappingException, AdapterException{
        getHaving().setText(pHaving);
        // Attributes referenced only by the HAVING text are added to the component, so the clause
        // can resolve them.
        autoAddAttributes(getHaving());
    }
    

    /**
     * Return the list of attributes referenced in a given expression
     * @param pExpression The expression to parse.
     * @return The list of referenced attributes.
     * @throws MappingException
     * @throws AdapterException
     */
    
    private List<MapAttribute> getListOfReferencedAttributes(MapExpression pExpression) throws MappingException, AdapterException{
        
        List<MapAttribute> res = new ArrayList<MapAttribute>();
        
        // Parse the expression       
        pExpression.parseExpression();
        List<MapExpressionXRef> xRefs = pExpression.getCrossReferences();
        
        for ( MapExpressionXRef xref : xRefs){
            MapAttribute refAttribute = xref.getReferencedAttribute();
            res.add (refAttribute);            
        }
        return res;
    }
    
    
    /**
     * Return the list of attributes referenced by the attributes of the component
     * @return The list of referenced attributes.
     * @throws MappingException
     * @throws AdapterException
     */
    
    private List<MapAttribute> getComponentListOfReferencedAttributes() throws MappingException, AdapterException{
        
        List<MapAttribute> res = new ArrayList<MapAttribute>();
        
        List<MapAttribute> componentAttributes = getAttributes();
        for (MapAttribute currentAttribute : componentAttributes){
            // Each attribute's expression is parsed again here. The result is the union of all
            // references, with duplicates kept.
            res.addAll (getListOfReferencedAttributes (currentAttribute.getExpression()));
        }
        return res;
    }
    
    
    
    /**
     * Verify  that all relevant attributes are added.
     * Every attribute referenced by pExpression that is not yet referenced by an attribute
     * of the component is added to the component.
     */
    private void autoAddAttributes (MapExpression pExpression) throws MappingException, AdapterException{
        List<MapAttribute> newReferencedAttributes = getListOfReferencedAttributes(pExpression);
        List<MapAttribute> currentReferencedAttribute = getComponentListOfReferencedAttributes();
        
        //verify if any new referenced attribute is still not referenced, add it
      
        for (MapAttribute testAttribute : newReferencedAttributes){
            // Matching uses the attribute objects themselves, not names. A same-named attribute
            // from another component still counts as new.
            if (!(currentReferencedAttribute.contains (testAttribute))){
                addAttribute( testAttribute.getName(),
                        (testAttribute.getExpression() == null ? testAttribute.getOwningComponent().getName() + "." + testAttribute.getName()
                                : testAttribute.getExpression().getText()),
                                testAttribute.getDataType(),
                                testAttribute.getSize(),
                                testAttribute.getScale());
            }
        }
    }
    
    /**
     * Gets the having property of the component
     * 
     * @return The Having clause
     * @throws PropertyException
     */
    public MapExpression getHaving() throws PropertyException{
        return (MapExpression)getComponent().getPropertyValue(PROPKEY_HAVING);
    }
    
    /**
     * Gets the text of the having property of the component
     * 
     * @return The text of the Having clause
     * @throws PropertyException
     */
    public String getHavingText() throws PropertyException{
        return getHaving().getText();
    }
    
    /**
     * GetGroupByAuto is used to get the list of attribute expressions that contain no aggregation function.
     * The result is returned as a comma separated string.
     *  
     * 
     * @return The list of attributes in the group by clause( comma separated), or null if there is none
     * @throws MappingException
     * @throws AdapterException
     */
    public String getGroupByAuto(ITechnology pTechnology) throws MappingException, AdapterException{
        StringBuilder res = new StringBuilder();
        List<MapAttribute> compAttributes = getAttributes();
        for (MapAttribute attribute : compAttributes){
            // Only expressions without an aggregation function for the given technology become
            // group-by items. Per-attribute YES/NO settings are ignored here.
            boolean isAggregate = attribute.getExpression().containsAggregationFunction(pTechnology);
            if (!isAggregate){
                if (res.length() > 0){
                    res.append (',');
                }
                res.append( attribute.getExpression().getText());
            }
        }
        if (res.length()>0){
            return res.toString();
        }
        // Returns null rather than an empty string when every attribute aggregates, unlike
        // getGroupBy.
        return null;
    }

    /**
     * setAutoComputeGroupBy is used to set the AutoCompute Group By property
     * @param pAutoComputeGroupBy
     * @throws PropertyException
     */
    public void setAutoComputeGroupBy(Boolean pAutoComputeGroupBy) throws PropertyException{
        getComponent().setPropertyValue(PROPKEY_AUTOCOMPUTE_GROUPBY, pAutoComputeGroupBy);
    }
    
    /**
     * GetManualGroupBy is used to get the manual group by expression. Aggregation functions should not be
     * used in this expression; this is not verified here.
     * 
     * @see setManualGroupBy
     * 
     * @return The manual group by expression
     * @throws PropertyException
     */
    public MapExpression getManualGroupBy() throws PropertyException{
        return (MapExpression)getComponent().getPropertyValue(PROPKEY_MANUAL_GROUPBY_CLAUSE);
    }
    
    /**
     * setManualGroupBy is used to set the text of the manual group by expression.<br>
     * After setting the text, the referenced attributes are added to the component if needed.
     * 
     * 
     * @see getManualGroupBy
     * @param text
     * @throws MappingException
     * @throws AdapterException
     */
    public void setManualGroupBy(String text) throws MappingException, AdapterException{
        getManualGroupBy().setText(text);
        autoAddAttributes(getManualGroupBy());
    }

    /**
     * This method is used to get the group by expression, as the comma separated texts of the attribute expressions.<br>
     * If the group by option of an attribute is AUTO, the attribute is left out when its expression contains
     * an aggregation function at any level.<br>
     * If the group by option of an attribute is YES, the attribute is left out.<br>
     * Otherwise the text of the attribute expression is used.<br>
     * 
     *
     * @return The group by expression
     * @throws MappingException
     * @throws AdapterException
     */
    public String getGroupBy(ITechnology pTechnology) throws MappingException, AdapterException{

        List<MapAttribute> attributes = getAttributes();
        StringBuilder res = new StringBuilder();
        for (MapAttribute attribute: attributes){
            MapExpression expr = attribute.getExpression();
            if (expr==null) {
                // Every attribute must have an expression, since its text may become part of the
                // clause.
                throw new MapComponentException("Aggregate component expression is missing expression: " + attribute.getFullName());
            }
            boolean isGroupFunction = false;

            // Compared case-insensitively. YES always excludes the attribute. NO or any other
            // value always includes it.
            if ("AUTO".equalsIgnoreCase(attribute.isGroupFunction()) ) {
                isGroupFunction = attribute.getExpression().containsAggregationFunction(pTechnology);        
            }
            else if ("YES".equalsIgnoreCase(attribute.isGroupFunction()) ) {
                isGroupFunction = true;  
            }

          // With a as NO ("T.A"), s as YES ("SUM(T.B)") and c as AUTO ("T.C"), the result is
          // "T.A,T.C".
          if (!isGroupFunction) {
              if (res.length() > 0)  res.append(",");
              res.append(attribute.getExpression().getText());
          }
        }
        // An empty string, not null, when no attribute is grouped.
        return res.toString();
    }
    
    /**
     * Get the ExecuteOnHint, i.e. the hint for whether the aggregation must be done on SOURCE/TARGET/STAGING
     * 
     * @return The execute on hint
     * @throws PropertyException
     */
    @Override
    public MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException
    {
        // The stored text must be exactly the name of an ExecuteOnLocation constant, or valueOf
        // throws IllegalArgumentException.
        return MapExpression.ExecuteOnLocation.valueOf(getPropertyValue("EXECUTE_ON_HINT").toString());
    }
    /**
     * Set the ExecuteOnHint, i.e. the hint for whether the aggregation must be done on SOURCE/TARGET/STAGING
     * @param hint
     * @throws PropertyException
     */
    @Override
    public void setExecuteOnHint(MapExpression.ExecuteOnLocation hint) throws PropertyException
    {
        // Stored as the constant's name, which is what getExecuteOnHint parses back.
        setPropertyValue("EXECUTE_ON_HINT", hint.toString());
    }
    
    
    
    @Override
    public void setPropertyValue(String key, Object value)
            throws PropertyException {
        // The value is stored before attributes are added. Any exception while adding is not
        // propagated, so the new value stays.
        super.setPropertyValue(key, value);
        if (key.equals(PROPKEY_HAVING)){
            try {
                autoAddAttributes(getHaving());
            } catch (Exception e){
                
            } 
        }else if (key.equals(PROPKEY_MANUAL_GROUPBY_CLAUSE)){
            try {
                autoAddAttributes(getManualGroupBy());
            } catch (Exception e){
                
            } 
        }

    }

    /**
     * Sets the group by option of an attribute.
     * 
     * @param mapAttribute the attribute in question.  This must be a (direct) member of this Aggregate11GComponent
     * @param isGroupByColumn if AUTO is used, the attribute is left out of the group by clause when its expression
     *                        contains an aggregation function. For example, in the expression SQUARE(sum(a)), sum(a) is
     *                        recognized as the aggregation function; therefore SQUARE(sum(a)) does not appear in the group by clause.<br>
     *                        If YES is used, the attribute is treated as an aggregation and does not appear in the group by clause.<br>
     *                        If NO is used, the attribute appears in the group by clause.
     * @throws PropertyException 
     */
    public void setIsGroupByColumn (MapAttribute mapAttribute, IsGroupByColumn isGroupByColumn) throws PropertyException
    {
        // Arguments are checked before ownership, so a null argument gives
        // IllegalArgumentException and not PropertyException.
        if (isGroupByColumn == null) throw new IllegalArgumentException("isGroupByColumn cannot be null");
        if (mapAttribute == null) throw new IllegalArgumentException ("mapAttribute cannot be null");
        if (mapAttribute.getOwningComponent() == null) throw new PropertyException("Cannot set this attribute as a group by column because it doesn't have any component owner.");
        if (!mapAttribute.getOwningComponent().equals(getComponent())) throw new PropertyException("Cannot set this attribute as a group by column because it is not owned by this component.");
        
        String res = null;
        // The enum name is what the attribute keeps. getGroupBy and getIsGroupByColumn read that
        // text back.
        if (isGroupByColumn == IsGroupByColumn.AUTO)
            res = IsGroupByColumn.AUTO.toString();
        else if (isGroupByColumn == IsGroupByColumn.YES)
            res = IsGroupByColumn.YES.toString();
        else 
            res = IsGroupByColumn.NO.toString();
        
        //Transmit to the attribute using its group function property
        mapAttribute.setGroupFunction(res);
    }
    
    
    /**
     * Returns the group by option of an attribute.
     * 
     * @param mapAttribute the attribute in question.  This must be a (direct) member of this Aggregate11GComponent
     * @return AUTO, YES or NO.  The return value could be null.
     * @throws PropertyException
     */
    public IsGroupByColumn getIsGroupByColumn (MapAttribute mapAttribute) throws PropertyException
    {
        if (mapAttribute == null) throw new IllegalArgumentException("mapAttribute cannot be null");
        if (mapAttribute.getOwningComponent() == null) throw new PropertyException("Cannot process this attribute because it doesn't have any component owner.");
        if (!mapAttribute.getOwningComponent().equals(getComponent())) throw new PropertyException("Cannot process this attribute as a group by column because it is not owned by this component.");
        
       // An attribute whose group function was never set reads back as null, not AUTO.
       if (mapAttribute.isGroupFunction() == null) return null;
        
        // The match is case-sensitive. Any stored text other than exactly AUTO or YES reads back
        // as NO.
        if (mapAttribute.isGroupFunction().equals(IsGroupByColumn.AUTO.toString()))
            return IsGroupByColumn.AUTO;
        else if (mapAttribute.isGroupFunction().equals(IsGroupByColumn.YES.toString()))
            return IsGroupByColumn.YES;
        else 
            return IsGroupByColumn.NO;
    }
    
    /**
     * Validation of the aggregator:
     * all aggregator output attributes must have an expression
     */
    @Override
    protected boolean customValidation(List<RootIssue> result, boolean pDoDeepValidation) {
        
        // Issues from the parent's validation are kept, and its error flag is combined with this
        // one.
        boolean foundError = super.customValidation(result, pDoDeepValidation);
        
        try{
            
            // Only the first output point is checked for missing expressions.
            MapConnectorPoint outputPoint = getComponent().getOutputConnectorPoint(0);
            
            List<MapAttribute> outputAttrs = outputPoint.getAttributes();
            for (MapAttribute outputAttr:outputAttrs){
                // Verify that the aggregator expression is not empty
                if (outputAttr.getExpression() == null ||
                        !SnpsStringTools.hasText(outputAttr.getExpression().getText())) {
                    result.add(new RootIssue(RootIssue.Level.ERROR, getComponent(), "MissingExpressionForAggregatorAttribute", getFullName()));
                    foundError = true;
                }
            }
        } catch (Exception ex){
            // A failure while inspecting attributes becomes an issue and counts as an error. This
            // method does not throw.
            result.add(new RootIssue(ex));
            foundError = true;
        }
        return foundError;
    }
    
    /**
     * Returns whether this map component can be deployed given the specified technology.
     * Does not allow this if the technology is file-oriented.
     */
    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException {
        // The parent check runs first. The technology is asked about files only when the parent
        // accepts it.
        return super.isValidForTechnology(techno, issues) && (!techno.isFileTechnology());
    }
}
