package oracle.odi.domain.mapping.component;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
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
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;

/**
 * An AggregateComponent provides aggregator functionality for a MappingComponent
 */
public class AggregateComponent extends DefaultDelegate 
{

    /**
     * The component type name for this type of component.
     */
    public final static String COMPONENT_TYPE_NAME = "AGGREGATE";

    public static final String PROPKEY_HAVING       = "HAVING";
    public static final String PROPKEY_GROUPBY      = "GROUP BY";
    public static final String PROPKEY_AUTOCOMPUTE_GROUPBY   = "AUTOCOMPUTE GROUP BY";
    public static final String PROPKEY_MANUAL_GROUPBY_CLAUSE = "MANUAL GROUP BY CLAUSE";

    /**
     * Whether or not the attribute should be a group by column in the mapping execution code.
     */
    public enum IsGroupByColumn {
        /**
         * The attribute will be used as a group by column depending on the content
         * of its expression the mapping execution code. Only non aggregation functions
         * columns will be used.
         */
        AUTO, 

        /**
         * The attribute will be used as a group by column in the mapping execution code.
         */
        YES, 
        /**
         * The attribute will not be used as a group by column in the mapping execution code.
         */
        NO};

    /**
     * Constants used in isgroupbyColumn
     */

    private static String GROUP_BY_AUTO = "AUTO"; //NOI18N
    private static String GROUP_BY_YES = "YES"; //NOI18N
    private static String GROUP_BY_NO = "NO"; //NOI18N


    /**
     * Create this functionality delegate for the specified component.
     */
    public AggregateComponent(MapComponent component)
            throws MappingException
    {
        super(component);
    }

    /**
     * Create this functionality delegate associated with the specified
     * component type.
     */
    public AggregateComponent(MapComponentType componentType)
            throws MapComponentException
    {
        super(componentType);
    }

    /**
     * Create this functionality delegate associated with a new component
     * of type "AGGREGATE" with the specified owner and name.
     */
    public AggregateComponent(MapComponentOwner owner, String name)
            throws MappingException, AdapterException
    {
        super(owner, COMPONENT_TYPE_NAME, name);
    }

    /**
     * Add an aggregator component attribute, create a new attribute in the
     * aggregator component's output connector point, and set its expression
     * from the specified arguments.
     */
    public MapAttribute addAttribute(String name, String pExpressionText, IDataType pDataType, Integer pSize, Integer pScale)
        throws MappingException, AdapterException
    {
        MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);
        MapAttribute newAttr = outPoint.createAttribute(name);
        
        // Always empty when checked, so the duplicate-scoping-point test at line 123 can never
        // throw; each call handles a single attribute.
        Vector<MapConnectorPoint> scopingInputPoints = new Vector<MapConnectorPoint>();
        MapExpression newExpr = new MapExpression(newAttr, pExpressionText);
        
        // The expression is attached before its cross references are read, so the references can
        // be resolved against this attribute's owner.
        newAttr.setExpression(null, newExpr);
        List<MapExpressionXRef> xrefs = newExpr.getCrossReferences();
        // Only the first cross reference sets the scoping input point; later references in the
        // same expression leave it unchanged, and an expression with no references keeps no
        // explicit scoping point.
        if ( xrefs.size()>0 )
        {
            MapExpressionXRef xref = xrefs.get(0);
            MapConnectorPoint scopingInputPoint = xref.getScopingInputPoint();
            if ( scopingInputPoints.contains(scopingInputPoint) )
            {
                throw new MapComponentException("Each aggregator component input expression "
                +"must reference through a different connector point.  Attribute: "+name);
            }
            newExpr.setScopingInputPoint(scopingInputPoint);
        }
        // Data type, size and scale are applied after the expression, so a later change to the
        // expression does not reset these values.
        newAttr.setDataType(pDataType, pSize, pScale);
        return newAttr;
    }
   
    /**
     * After attribute connection, intercept and add the new attribute to
     * all output connector points that allow attributes to be added.
     */
    @Override
    protected void afterAttributeConnectTo(
                        MapConnectorPoint scopingInputPoint,
                        MapAttribute      from,
                        MapPathSpecifier  pathSpec)
        throws MappingException, AdapterException{
        // Every output point that accepts new attributes gets its own copy of the connected
        // attribute, with the same name, source expression and data type; output points that
        // refuse additions are skipped.
        for (MapConnectorPoint point : getComponent().getOutputConnectorPoints())
        {
            if ( point.isAddAttributeAllowed() )
            {
                MapAttribute newAttrib = point.createAttribute(from.getName());
                newAttrib.setExpression(scopingInputPoint, from, pathSpec);
                newAttrib.setDataType(from.getDataType(), from.getSize(), from.getScale());
            }
        }
    }
    
    /**
     * Set the having clause of this aggregator component.
     */
    public void setHavingText(String pHaving)
        throws MappingException, AdapterException {
        getHaving().setText(pHaving);
    }
    
    /**
     * return the list of the attributes referenced by an expression
     */
    private List<MapAttribute> getListOfReferencedAttributes(
                        MapExpression pExpression)
        throws MappingException, AdapterException
    {
        List<MapAttribute> res       = new ArrayList<MapAttribute>();
        // The expression is parsed before its cross references are read, so references from
        // recently changed text are included.
        pExpression.parseExpression();
        List<MapExpressionXRef> xRefs          = pExpression.getCrossReferences();
        for (MapExpressionXRef xref : xRefs )
        {
            MapAttribute refAttribute = xref.getReferencedAttribute();
            // References that resolve to no attribute are dropped, so the result holds only
            // attributes that can be found.
            if ( refAttribute!=null )  res.add(refAttribute);
        }
        return res;
    }
    
    /**
     * return the list of the attributes referenced by the expressions of this component's attributes
     */
    private List<MapAttribute> getComponentListOfReferencedAttributes()
        throws MappingException, AdapterException
    {
        List<MapAttribute> res             = new ArrayList<MapAttribute>();
        List<MapAttribute> componentAttributes   = getAttributes();
        for (MapAttribute currentAttribute  : componentAttributes )
            {
                // Duplicates are kept; the result is only used for membership tests, so their
                // count does not matter.
                res.addAll(getListOfReferencedAttributes(currentAttribute.getExpression()));
            }
        return res;
    }

    
    /**
     * Check if all the attribute referenced by the expression to resolve
     * are in the list of the attribute of the component
     * if the attribute is missing is added in auto mode.
     * Auto add attribute feature implementation 
     * in the aggregator component the having attributes, the manual group by attributes,
     * and the output attribute expression attributes, have to be in the list of the 
     * component attribute.
     */
    private void autoAddAttributes(MapExpression pExpression)
        throws MappingException, AdapterException
    {
        // cross ref section
        List<MapAttribute>  newReferencedAttributes        = getListOfReferencedAttributes(pExpression);
        // Compared against what the existing attribute expressions reference, not against the
        // attributes themselves, so an attribute is added only when no current expression already
        // points at it.
        List<MapAttribute> currentReferencedAttribute = getComponentListOfReferencedAttributes();
        
        for (MapAttribute testAttribute : newReferencedAttributes )
        {
            // Each added attribute gets the source attribute's expression text, or
            // "Component.Attribute" when it has none; for example an unexpressed attribute QTY on
            // component SRC becomes SRC.QTY.
            if (!currentReferencedAttribute.contains(testAttribute))
            {
                // add the missing attribute
                // add attribute name  EXPRESSION TEXT
                // DATA TYPE           DATA SIZE
                // DATA SCALE
                   addAttribute(testAttribute.getName(),
                                testAttribute.getExpression()==null
                                ?(testAttribute.getOwningComponent().getName()+"."+testAttribute.getName())
                                :testAttribute.getExpression().getText(),
                                testAttribute.getDataType(),
                                testAttribute.getSize(),
                                testAttribute.getScale()
                );
            }
        }
    }
    
    /**
     * Get the having expression defined in this aggregator component.
     */
    public MapExpression getHaving()
        throws PropertyException {
        // Can be null if the HAVING property is unset, and both setHavingText and getHavingText
        // would then fail.
        return (MapExpression) getComponent().getPropertyValue(PROPKEY_HAVING);
    }

    /**
     * Get the having expression's text defined in this aggregator component.
     */
    public String getHavingText()
        throws PropertyException {
        return getHaving().getText();
    }
    
    /**
     * Return the GroupBy clause computed from the non aggregate attribute expressions.
     */
    public String getGroupByAuto(ITechnology pTechnology)
        throws MappingException, AdapterException
    {
        // Each entry is the text of a non-aggregate expression, not an attribute name; for example
        // expressions SRC.A, SUM(SRC.B) and SRC.C give "SRC.A,SRC.C".
        StringBuilder res = new StringBuilder();

        List<MapAttribute> compAttributes = getAttributes();
        MapExpression      attributeExpression;
        boolean         isAggregate;
        for (MapAttribute attribute : compAttributes)    // for each attribute
        {
            attributeExpression = attribute.getExpression();
            // Check if the expression contains an aggregation function
                isAggregate = attributeExpression.containsAggregationFunction(pTechnology);
                if (!isAggregate)
                {   // Found a non aggregate function add it to group by list
                    if(res.length() > 0){
                        res.append(',');
                    }
                    res.append(attributeExpression);
                }
        }
        // Returns null rather than an empty string when every expression aggregates or there are
        // no attributes.
        if(res.length() > 0){
            return res.toString();
        }
        else{
            return null;
        }
    }


    /**
     * Set the Autocompute group by for this component
     * @param pAutoComputeGroupBy 
     */
    public void setAutoComputeGroupBy(Boolean pAutoComputeGroupBy)
        throws PropertyException {
        getComponent().setPropertyValue(PROPKEY_AUTOCOMPUTE_GROUPBY,  pAutoComputeGroupBy);
    }

    
    /**
     * Get the manually defined Group by for this component
     * @return MapExpression manual Group By
     */
    public MapExpression getManualGroupBy()
        throws PropertyException {
        return (MapExpression) getComponent().getPropertyValue(PROPKEY_MANUAL_GROUPBY_CLAUSE);
    }

    /**
     * Set and store manually defined Group by for this component
     * @param text 
     */
    public void setManualGroupBy(String text) 
    throws MappingException, AdapterException
    {
        // The text is set first so that autoAddAttributes reads and parses the new clause.
        getManualGroupBy().setText(text);
        // Attributes referenced only by the manual group by clause are added to this component so
        // the clause can resolve them.
        autoAddAttributes(getManualGroupBy());
    }
    
    public String getGroupBy(ITechnology pTechnology, MapPhysicalNode node) throws MappingException, AdapterException
    {
        // Look into the component for GroupBy information
        String thisComponentName = getName();
        StringBuilder res = new StringBuilder();

        List<MapAttribute> attributes = getAttributes();

        boolean isGroupFunction = false;

        for(MapAttribute attribute : attributes){
            isGroupFunction = false;
            
            // The stored flag is compared without regard to case; a null flag throws
            // NullPointerException here.
            String groupByOption = attribute.isGroupFunction().toUpperCase();

            // In AUTO mode an attribute is grouped only when its expression has no aggregation
            // function for the given technology; NO and any unknown value leave it ungrouped.
            if(groupByOption.equals(GROUP_BY_AUTO)){
                isGroupFunction = !attribute.getExpression().containsAggregationFunction(pTechnology);
            }
            else if(groupByOption.equals(GROUP_BY_YES)){
                isGroupFunction = true;
            }
            
            if(isGroupFunction){
                if(res.length() > 0){
                    res.append(",");
                }

                // Entries are "ComponentName.AttributeName", unlike getGroupByAuto, which uses
                // expression text; with no grouped attributes the result is an empty string, not
                // null.
                res.append(thisComponentName+"."+attribute.getName());
            }

        }
        
        return res.toString();
    }

    @Override
    public MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException {
        
        // Stored as the enum constant's name; valueOf throws if the stored text matches no
        // constant, and a null value throws NullPointerException.
        return MapExpression.ExecuteOnLocation.valueOf(getPropertyValue("EXECUTE_ON_HINT").toString());
    }

    @Override
    public void setExecuteOnHint(MapExpression.ExecuteOnLocation hint) throws PropertyException {
        setPropertyValue("EXECUTE_ON_HINT", hint.toString());    
    }

    /**
     * Overrides {@link DefaultDelegate#setPropertyValue(String, Object)} to add attributes
     * in case of change of the MANUAL GROUP BY property.
     * 
     * @param key the property key
     * @param value the property new value
     * @throws PropertyException
     */
    @Override
    public void setPropertyValue(String key, Object value) throws PropertyException {
        // The value is stored before the attributes are added, so autoAddAttributes reads the new
        // clause.
        super.setPropertyValue(key, value);
        
        // Add the attributes referenced by the manual group by clause
        if(key.equals(PROPKEY_MANUAL_GROUPBY_CLAUSE))
        {
            // Any failure while adding attributes is ignored, so the new property value stays set
            // even when its references cannot be resolved.
            try {
                autoAddAttributes(getManualGroupBy());
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Sets whether an aggregate attribute will be used as Group By Column or not in the mapping execution code.
     * @param mapAttribute the aggregate attribute whose use as group by column should be defined.
     * @param isGroupByColumn whether or not the attribute should be a group by column in the generated mapping code.
     * @throws PropertyException an error occured while setting the value.
     * @see IsGroupByColumn
     * @see #getIsGroupByColumn(MapAttribute)
     */
    public void setIsGroupByColumn(MapAttribute mapAttribute, IsGroupByColumn isGroupByColumn) throws PropertyException {
        
        if( isGroupByColumn == null ){
            throw new IllegalArgumentException("isGroupByColumn cannot be null");
        }
        if( mapAttribute == null ){
            throw new IllegalArgumentException("mapAttribute cannot be null");
        }
        
        if( mapAttribute.getOwningComponent() == null ){
            throw new PropertyException("Cannot set this attribute as a group by column because it doesn't have any "
                    +"component owner.");
        }
        
        // Relies on the owning component's equals to accept this delegate; otherwise the flag
        // cannot be set through this component.
        if( !mapAttribute.getOwningComponent().equals(this) ){
            throw new PropertyException("Cannot set this attribute as a group by column because it is not " +
                    "owned by this component.");    
        }

        // The enum constant's name, such as "AUTO", is stored as the attribute's group function
        // text.
        String res = isGroupByColumn.toString();

        mapAttribute.setGroupFunction(res);

      }

    /**
     * Get whether an the attribute could be used as a group by columnor not in the mapping execution code.
     * @param mapAttribute the attribute to be checked/
     * @return Whether or not the attribute is a group by column in the mapping execution code. Possible values:<ul>
     * <li><code>{@link IsGroupByColumn#AUTO}</code> the attribute could be used as a 'group by' column depending on the 
     * way it is used in the mapping, its expression and no module codition to use it as a group by column has been 
     * applied by hand</li>
     * <li><code>{@link IsGroupByColumn#YES}</code>  the attribute will be used as a 'group by' column because the 
     * module condition has been specifically defined i.e. it has not been left to <code>
     * {@link IsGroupByColumn#AUTO}</code></li>
     * <li><code>{@link IsGroupByColumn#NO}</code> the attribute will not be used as a 'group by' column because the 
     * module has been specifically set.</li>
     * <li><code>null</code> if the attribute has no group by value.</li> 
     * </ul>
     * @throws PropertyException
     * @see #setIsGroupByColumn(MapAttribute, IsGroupByColumn)
     * @see IsGroupByColumn
     */
    public IsGroupByColumn getIsGroupByColumn(MapAttribute mapAttribute) throws PropertyException {

        if( mapAttribute == null ){
            throw new IllegalArgumentException("mapAttribute cannot be null");
        }
        
        if( mapAttribute.getOwningComponent() == null ){
            throw new PropertyException("Cannot process this attribute because it doesn't have any "
                    +"component owner.");
        }
        
        if( !mapAttribute.getOwningComponent().equals(this) ){
            throw new PropertyException("Cannot process this attribute as a group by column because it is not " +
                    "owned by this component.");    
        }

        IsGroupByColumn result;
        // This is the only null result; any non-null text other than exactly "AUTO" or "NO",
        // including a lowercase value, maps to YES, while getGroupBy compares without regard to
        // case.
        if( mapAttribute.isGroupFunction()==null ){
            // this situation should never occur
            result = null;    
        } else if( mapAttribute.isGroupFunction().equals(IsGroupByColumn.AUTO.toString()) ){
            result = IsGroupByColumn.AUTO;    
        } else if( mapAttribute.isGroupFunction().equals(IsGroupByColumn.NO.toString()) ){
            result = IsGroupByColumn.NO;    
        } else {
            result = IsGroupByColumn.YES;    
        }
        
        return result;
        
      }

      @Override
    protected boolean customValidation(List<RootIssue> result, boolean debug) {

        boolean foundError = super.customValidation(result, debug);
        
        // aggregator list
        ArrayList<MapAttribute> aggregateAttributes = new ArrayList<MapAttribute>();
        // Attributes without aggregator expressions
        ArrayList<MapAttribute> nonAggregateAttributes = new ArrayList<MapAttribute>();

        // the aggregator attribute that are in the group by clause
        HashSet<MapAttribute> manualGroupByAttributes = new LinkedHashSet<MapAttribute>();
        
        try{

            // Only output point 0 is validated, matching the point that addAttribute uses.
            MapConnectorPoint  outputPoint = getComponent().getOutputConnectorPoint(0);
         
            List<MapAttribute> outputAttrs = outputPoint.getAttributes();
            MapExpression expr;
            
            MapExpression manualGroupByExpr = getManualGroupBy();
            
            // adding an error when the output attribute expression is not set
            for (MapAttribute outputAttr : outputAttrs)
            {
                expr = outputAttr.getExpression();
                
                if(   expr == null
                    || !SnpsStringTools.hasText(expr.getText()))
                {
                    result.add(new RootIssue(RootIssue.Level.ERROR,getComponent(),
                                "MissingExpressionForAggregatorAttribute",
                                this.getFullName(),outputAttr.getName()));
                    foundError = true;
                    // Attributes with no expression are skipped, so the later checks never see a
                    // null expression.
                    continue;
                }
                // Warning when the attribute expression contains a windowing function
                if(expr.containsWindowFunction(null)){
                    result.add(new RootIssue(RootIssue.Level.WARNING,
                            this.getComponent(),
                            "WinFncNotValidInAgg",
                            this.getComponent().getName(),
                            outputAttr.getName()));                
                }
                
                // warning if the attribute contains an aggregator function and should not be
                // in the group by clause
                boolean isAggregate = expr.containsAggregationFunction(null);
                IsGroupByColumn isGrpBy = getIsGroupByColumn(outputAttr);
                
                // WARNING if the attribute has no aggregator function and is not in the group clause
                if (isGrpBy==IsGroupByColumn.NO && !isAggregate)
                {
                    result.add(new RootIssue(RootIssue.Level.WARNING,this.getComponent(),
                            "NonAggregateAttrGrpByNo",
                            outputAttr.getName()));
                    }
                // WARNING if the component has an aggregator function and should not be in the group clause
                else if (isGrpBy==IsGroupByColumn.YES && isAggregate )
                {
                    result.add(new RootIssue(RootIssue.Level.WARNING,getComponent(),
                                "AggregateAttrGrpByYes",
                                outputAttr.getName()));
                    }
 
                // filling aggregatorList and NonAggregatorList only if a group by clause exists
                if ( manualGroupByExpr!=null )    // a group by clause exists
                    {
                    // Loop it the attribut reference to fill aggregated and Non aggregated lists
                    // according to the type of expression
                    List<MapExpressionXRef> xrefs = expr.getCrossReferences();
                    for ( MapExpressionXRef xref : xrefs)
                    {
                        MapAttribute refAttr = xref.getReferencedAttribute();
                        if ( refAttr!=null)
                        {
                            // Every reference of an aggregate expression counts as aggregated,
                            // even one outside the aggregation function, for example B in
                            // SUM(A)+B.
                            if (isAggregate)   aggregateAttributes.add(refAttr);
                            else                                   nonAggregateAttributes.add(refAttr);
                        }
                    }
                }
            }
            
            // Group by non-aggregated attributes
                if ( manualGroupByExpr!=null && manualGroupByExpr.getText()!=null && manualGroupByExpr.getText().length()>0 ){

                List<MapExpressionXRef> manualGroupByXrefList = manualGroupByExpr.getCrossReferences();
                for (MapExpressionXRef xref : manualGroupByXrefList)
                {
                    if (xref.getReferencedAttribute()!=null)
                    manualGroupByAttributes.add(xref.getReferencedAttribute());

                }


                for( MapAttribute nonAggAttr : nonAggregateAttributes)
                {
                    // A warning is added for each occurrence, so an attribute referenced by
                    // several non-aggregate expressions is reported more than once.
                    if( !manualGroupByAttributes.contains(nonAggAttr))
                    {
                        result.add(new RootIssue(RootIssue.Level.WARNING,this.getComponent(),
                                    "MissingAttributeAggregateManualGrpBy",
                                    nonAggAttr.getName()));
                    }
                }
            }
        
        // HAVING Clause
            MapExpression havingClause = getHaving();
            // The HAVING checks run only for non-empty text.
            if ( havingClause!=null && havingClause.getText()!=null && havingClause.getText().length()>0 ){
                if( !havingClause.containsAggregationFunction(null)){
                    // there is a having clause without an aggregator function
                    // To make comparison, create a set-map
                    HashSet<MapAttribute> havingAttributes = new LinkedHashSet<MapAttribute>();
                    List<MapExpressionXRef> havingXrefList = havingClause.getCrossReferences();
                    for (MapExpressionXRef xref : havingXrefList) {
                        if(xref.getReferencedAttribute() != null){
                            havingAttributes.add(xref.getReferencedAttribute());
                        }
                    }
                    
                    // now loop the aggregate list
                    for (MapAttribute attr : aggregateAttributes) {
                        // Applies only when the having clause has no aggregation function; an
                        // attribute used inside an aggregate output expression is then compared as
                        // if it were ungrouped.
                        if (havingAttributes.contains(attr)) {
                            // not valid warning
                            result.add(new RootIssue(RootIssue.Level.WARNING,getComponent(),
                                    "AggregateHavingNoAgg",
                                    attr.getName()));
                        }
                    }
                }
                // loop other expression for unparse having
                List<String> unparsedHavingClauseIdentifiers = havingClause.getUnparsedIdentifiers();
                for (String unparsedHavingClauseIdentifier : unparsedHavingClauseIdentifiers)
                {
                    boolean unparsedIdentifierCrossChecked  = false;
                    List<MapExpression> outputExprs = this.getAttributeExpressions();
                    for (MapExpression outputExpr : outputExprs)
                    {
                        
                        // Plain substring match, so an identifier found inside a longer name in an
                        // output expression counts as matched; an expression with null text throws
                        // here, and the catch below turns that into an error.
                        if(outputExpr.getText().indexOf(unparsedHavingClauseIdentifier) != -1)
                        {
                            // When matched, flag unparsedIdentifierCrossChecked to true
                            unparsedIdentifierCrossChecked = true;
                        }
                    }  
                    if(!unparsedIdentifierCrossChecked)
                    {
                        // if not matched, then issue warning
                        result.add(new RootIssue(RootIssue.Level.WARNING,getComponent(), 
                                "UnparsedHavingClauseIdentifier",
                                unparsedHavingClauseIdentifier));
                    }
                    
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception in the checks above becomes a single error issue, and the checks not
            // yet reached are skipped.
            result.add(new RootIssue(ex));
            foundError = true;
        }
        return foundError;
    }

    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) 
    throws oracle.odi.domain.mapping.exception.MappingException
    {
        // File technologies are rejected, but the parent check still runs so its issues are
        // collected; the non-short-circuit & also evaluates it when result is already false.
        boolean result = !techno.isFileTechnology();
        result = result & super.isValidForTechnology(techno, issues);

        // check for complex attribute
        // --> set a warning, only a warning is needed
        for (MapAttribute attr : getAttributes())
        {
            // Complex data types only add a warning and do not change the returned result.
            if("COMPLEX".equals(attr.getDataType().getName()))
            {
                issues.add(new RootIssue(RootIssue.Level.WARNING
                        , getComponent()
                        , "AggregationComponent.ComplexAttribute"
                        , getName()
                        , attr.getName()));
            }
        }
        
        return result;
    }

}
