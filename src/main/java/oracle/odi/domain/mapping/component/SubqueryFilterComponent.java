package oracle.odi.domain.mapping.component;

import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;

/**
 * Defines a Subquery filter component. Subquery filters, also called a subquery conditions or a subquery
 * predicates, generally take the following form, some may be absent: {Table, view or collection} {comparison function}
 * {quantifier} (subquery) Examples: WHERE student_id = (SELECT max(student_id) ...) WHERE student_id IS EXISTS (SELECT
 * student_id...) WHERE student_id < ALL (SELECT student_id ....)
 */
public class SubqueryFilterComponent extends DefaultDelegate {

    // StaticFields

    /**
     * Type of component defined for subquery filter. See {@link MapComponentType} for details on component types.
     */
    public static final String COMPONENT_TYPE_NAME = "SUBQUERYFILTER";


    /**
     * Reference to property defining the filter condition for subquery filter. The filter condition corresponds to the
     * expression linked to the filter connector point.
     */
    public static final String PROPKEY_SUBQUERY_FILTER_CONDITION = "SUBQUERY_FILTER_CONDITION";

    /**
     * Reference to property holding the input role when defining subquery filters. See the
     * SUBQUERY_FILTER_INPUT_ROLE_* constants for the list of values.
     */
    public static final String PROPKEY_SUBQUERY_FILTER_INPUT_ROLE = "SUBQUERY_FILTER_INPUT_ROLE";

    /**
     * Defines the role for the subquery filter input connector point, value is "EXISTS".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_EXISTS = "EXISTS";

    /**
     * Defines the role for the subquery filter input connector point, value is "NOT_EXISTS".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_NOT_EXISTS = "NOT_EXISTS";

    /**
     * Defines the role for the subquery filter input connector point, value is "EQUAL".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_EQUAL = "EQUAL";

    /**
     * Defines the role for the subquery filter input connector point, value is "UNEQUAL".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_UNEQUAL = "UNEQUAL";

    /**
     * Defines the role for the subquery filter input connector point, value is "XOR".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_XOR = "XOR";

    /**
     * Defines the role for the subquery filter input connector point, value is "IN".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_IN = "IN";

    /**
     * Defines the role for the subquery filter input connector point, value is "NOT_IN".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_NOT_IN = "NOT_IN";

    /**
     * Defines the role for the subquery filter input connector point, value is "XOR_BEFORE_EQUAL".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_XOR_BEFORE_EQUAL = "XOR_BEFORE_EQUAL";

    /**
     * Defines the role for the subquery filter input connector point, value is "LESS_OR_GREATER".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_LESS_OR_GREATER = "LESS_OR_GREATER";

    /**
     * Defines the role for the subquery filter input connector point, value is "GREATER".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_GREATER = "GREATER";

    /**
     * Defines the role for the subquery filter input connector point, value is "LESS".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_LESS = "LESS";

    /**
     * Defines the role for the subquery filter input connector point, value is "EQUAL_OR_GREATER".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_EQUAL_OR_GREATER = "EQUAL_OR_GREATER";

    /**
     * Defines the role for the subquery filter input connector point, value is "EQUAL_OR_LESS".
     */
    public static final String SUBQUERY_FILTER_INPUT_ROLE_EQUAL_OR_LESS = "EQUAL_OR_LESS";

    /**
     * Defines a group comparison condition "ALL" for the whole subquery filter component
     */
    public static final String GROUP_COMPARISON_CONDITION_ALL = "ALL";

    /**
     * Defines a group comparison condition "SOME" for the whole subquery filter component
     */
    public static final String GROUP_COMPARISON_CONDITION_SOME = "SOME";

    /**
     * Defines a group comparison condition "ANY" for the whole subquery filter component
     */
    public static final String GROUP_COMPARISON_CONDITION_ANY = "ANY";

    /**
     * This value is set to the Subquery filter component when there is no group comparison condition for this component
     */
    public static final String GROUP_COMPARISON_CONDITION_NO_CONDITION = "NO_CONDITION";

    /**
     * Role name of the input connector point whose attributes become output attributes.
     * afterAttributeConnectTo creates outputs only for connections made through this point.
     */
    public static final String DRIVER_INPUT = "DRIVER_INPUT";

    /**
     * Role name of the input connector point carrying the subquery side. Its expressions are the
     * matching expressions checked in customValidation.
     */
    public static final String SUBQUERY_FILTER_INPUT = "SUBQUERY_FILTER_INPUT";

    /**
     * Property key for the group comparison condition. Its value must be one of the
     * GROUP_COMPARISON_CONDITION_* constants, as enforced by setGroupComparisonCondition.
     */
    public static final String PROPKEY_GROUP_COMPARISON_CONDITION = "GROUP_COMPARISON_CONDITION";

    public SubqueryFilterComponent(MapComponent component) throws MappingException {
        super(component);
    }

    public SubqueryFilterComponent(MapComponentType componentType) throws MapComponentException {
        super(componentType);
    }

    public SubqueryFilterComponent(MapComponentOwner owner, 
                                   String name) throws MappingException, AdapterException {
        super(owner, COMPONENT_TYPE_NAME, name);
    }

    // Expose APIs for specifying the Filter condition, group comparison condition and input role.

    // Getters and Setters for Group comparison condition, filter condition and input role
    public MapExpression getSubqueryFilterCondition() throws PropertyException {
        // The returned expression is dereferenced with no null check in
        // getSubqueryFilterConditionText, setSubqueryFilterCondition and customValidation, so
        // those paths assume the property always yields an expression.
        MapExpression subqueryFilterExpr = 
            getComponent().getExpressionPropertyValue(PROPKEY_SUBQUERY_FILTER_CONDITION);
        return subqueryFilterExpr;
    }

    public String getSubqueryFilterConditionText() throws PropertyException {
        MapExpression subqueryFilterExpr = 
            getComponent().getExpressionPropertyValue(PROPKEY_SUBQUERY_FILTER_CONDITION);
        return subqueryFilterExpr.getText();
    }

    /**
     * Validates the text by default. Use the two-argument form with false to store text that is
     * not yet resolvable.
     */
    public void setSubqueryFilterCondition(String text) throws MappingException {
        setSubqueryFilterCondition(text, true);
    }

    public void setSubqueryFilterCondition(String text, boolean doValidate)
        throws MappingException {
        MapExpression subqueryFilterExpr = 
            getComponent().getExpressionPropertyValue(PROPKEY_SUBQUERY_FILTER_CONDITION);
        subqueryFilterExpr.setText(text, doValidate);
    }

    /**
     * Sets the input role for this Sub-query Filter.
     * @param value one of the SUBQUERY_FILTER_INPUT_ROLE_* values
     * @throws PropertyException if the value is not a known input role
     */
    public void setSubqueryFilterInputRole(String value) throws PropertyException {

        // Value is whitelisted against the twelve SUBQUERY_FILTER_INPUT_ROLE_* constants. The
        // match is exact and case-sensitive, so "exists" is rejected. A null value fails every
        // equals call and is rejected too. XOR is not in this list, so it can never be stored
        // through this setter.
        if (!SUBQUERY_FILTER_INPUT_ROLE_EXISTS.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_NOT_EXISTS.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_IN.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_NOT_IN.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_EQUAL.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_UNEQUAL.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_XOR_BEFORE_EQUAL.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_LESS_OR_GREATER.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_LESS.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_GREATER.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_EQUAL_OR_GREATER.equals(value) && 
            !SUBQUERY_FILTER_INPUT_ROLE_EQUAL_OR_LESS.equals(value)) {
            throw new PropertyException("SubqueryFilterComponent.NotKnownInputRole", 
                                        getComponent().getName());
        }
        // Stored only after the check passes, so a rejected value leaves the previous role
        // unchanged.
        setPropertyValue(PROPKEY_SUBQUERY_FILTER_INPUT_ROLE, value);
    }

    /**
     * Gets the input role for this Sub-query Filter.
     * @return the input role value
     * @throws PropertyException
     */
    public String getSubqueryFilterInputRole() throws PropertyException {
        // Uses toString rather than a cast, so a null property value raises a NullPointerException
        // here. The callers in customValidation catch it as a generic Exception.
        return getPropertyValue(PROPKEY_SUBQUERY_FILTER_INPUT_ROLE).toString();
    }

    /**
     * Sets group comparison condition for this Subquery filter
     * @param value one of the GROUP_COMPARISON_CONDITION_* values
     */
    public void setGroupComparisonCondition(String value) throws PropertyException {
        // Only ALL, SOME, ANY or NO_CONDITION are accepted. The match is exact and case-sensitive,
        // and null is rejected. "No condition" must be set explicitly as NO_CONDITION, because
        // customValidation compares against that constant.
        if (!GROUP_COMPARISON_CONDITION_ALL.equals(value) && 
            !GROUP_COMPARISON_CONDITION_SOME.equals(value) && 
            !GROUP_COMPARISON_CONDITION_ANY.equals(value) && 
            !GROUP_COMPARISON_CONDITION_NO_CONDITION.equals(value)) {
            throw new PropertyException("SubqueryFilterComponent.NotKnownGroupComparisonCondition", 
                                        getComponent().getName());
        }
        setPropertyValue(PROPKEY_GROUP_COMPARISON_CONDITION, value);

    }

    /**
     * Gets the group comparison condition for this Subquery filter
     */
    public String getGroupComparisonCondition() throws PropertyException {
        // Returns null if the property was never set. customValidation then treats null as
        // different from NO_CONDITION.
        return (String)getPropertyValue(PROPKEY_GROUP_COMPARISON_CONDITION);
    }

    public MapConnectorPoint getSubqueryFilterConnectorPoint() {
        return getInputConnectorPointByRole(SUBQUERY_FILTER_INPUT);
    }

    public MapConnectorPoint getDriverConnectorPoint() {
        return getInputConnectorPointByRole(DRIVER_INPUT);
    }

    /**
     * Returns the first connector point found for the role, or null when the role has no points.
     * The public getters pass that null on, so callers that dereference them assume the component
     * type defines both roles.
     */
    private MapConnectorPoint getInputConnectorPointByRole(String roleValue) {
        MapConnectorPoint result = null;
        MapConnectorPointRole role = 
            getComponentType().getConnectorPointRole(MapConnectorPoint.Direction.INPUT, roleValue);
        List<MapConnectorPoint> points = getConnectorPoints(role);
        // A role can hold several points, but only the first is used here.
        if (points != null && points.size() > 0)
            result = points.get(0);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint, MapAttribute from,
                                           MapPathSpecifier pathSpec) throws AdapterException,
                                                                             MappingException {
        /* Only attributes connected through the driver input create output attributes */
        if (getDriverConnectorPoint().equals(scopingInputPoint)) {
            // Output attribute takes the same name as the driver attribute. Its expression refers
            // to the source by its reference name, scoped to the driver input.
            MapAttribute newAttrib =
                getOutputPoint().createAttribute(from.getName());
            newAttrib.setExpressionText(scopingInputPoint, from.getRefName());
            // Copies type, size and scale so the output keeps the driver attribute's shape.
            newAttrib.setDataType(from.getDataType(), 
                                  from.getSize(), 
                                  from.getScale());
        }
    }

    /**
     * Connecting a component to the driver input of a subquery filter with no output attributes
     * yet gives it one output attribute per attribute projected by that component.
     */
    @Override
    public void handleMapChangeEvent(MapChangeEvent event) throws MappingException, AdapterException {
        if (event.getTime() == MapChangeEvent.EventTime.BEFORE || event.getType() != MapChangeEvent.EventType.CREATE ||
            !(event.getObject() instanceof MapConnector)) {
            return;
        }
        MapConnector connector = (MapConnector) event.getObject();
        if (connector.getEndPoint().equals(getDriverConnectorPoint()) && getOutputAttributes().isEmpty()) {
            for (MapAttribute from : connector.getStartPoint().getProjectedAttributes()) {
                afterAttributeConnectTo(connector.getEndPoint(), from, null);
            }
        }
    }
    
    /** 
    *  Add a new output attribute to the subquery filter with the expression set on the driver input and,
    *  if given, the matching expression set on the subquery filter input.
    *  Return the newly created attribute. When checking for the matching expression,
    *   it will not be added if there is only whitespace text in matchingExpressionText value.
    */
    public MapAttribute addAttribute(String name, String expressionText, String matchingExpressionText, 
                                      IDataType dataType, Integer size, Integer scale) 
                              throws MappingException, AdapterException {
        // Always uses output point 0, the single output of this component.
        MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);
        MapAttribute newAttr = outPoint.createAttribute(name);
        // setExpression rejects newAttr if it is not among the output attributes, and rejects text
        // that references attributes scoped by another input point. The attribute is already
        // created when this throws.
        setExpression(getDriverConnectorPoint(), newAttr, expressionText);
        // Blank matching text such as "  " is skipped, so no subquery-side expression is created
        // for it.
        if (matchingExpressionText != null && matchingExpressionText.trim().length() > 0) {
            setExpression(getSubqueryFilterConnectorPoint(), newAttr, matchingExpressionText);
        }
        // Data type is set last, after the expressions are validated. A rejected expression
        // therefore leaves an attribute without its type set.
        newAttr.setDataType(dataType, size, scale);
        return newAttr;
    }

    /*
     * Check whether the passed attribute is one of the valid output attributes of this component.
     */
    private void isValidOutputAttribute(MapAttribute outputAttr) 
            throws  MappingException, AdapterException {
        // A null attribute is not contained in the list, so it is reported here with an empty name
        // rather than raising a NullPointerException.
        if (!getOutputAttributes().contains(outputAttr)) {
            throw new PropertyException("SubqueryFilterComponent.InvalidOutputAttribute", 
                                        getComponent().getName(), outputAttr == null ? "" : outputAttr.getName());
        }
    }

    protected boolean validateAttribute(MapAttribute attribute, List<RootIssue> result, 
                        Map<MapConnectorPoint, MapExpression> exprMap)
            throws MappingException, AdapterException {
        
        // Returns true if any ERROR was added. WARNING issues do not count as errors.
        boolean foundError = false;
        
        MapExpression driverExpression = null;
        // The driver expression is read from the attribute itself, not from exprMap. A null
        // exprMap only skips the lookup, which then reports the driver expression as missing.
        if (exprMap != null) {
            driverExpression = attribute.getExpressionMap().get(getDriverConnectorPoint());
        }
                    
        // expression on driver connector point cannot be empty.
        if (driverExpression == null || driverExpression.getText() == null || driverExpression.getText().isEmpty()) {
            result.add(new RootIssue(RootIssue.Level.ERROR, this,
                                   "SubqueryFilterComponent.ExpressionOnDriverConnectorPointNotSet",
                                   attribute.getFullName(), getDriverConnectorPoint().getName()));
            foundError = true;
        }
        
        // Validate the expressions on the attribute's mapping.
        List<MapExpression> inputExpressions = attribute.getExpressions();
        // Each input expression must have a scoping input. Expressions without one are reported,
        // and their cross-references are not checked.
        for(MapExpression inputExpr:inputExpressions) {
            
            MapConnectorPoint scopingInputPoint = inputExpr.getScopingInputPoint();
            
            if (scopingInputPoint == null){
                result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                         "SubqueryFilterComponent.NotHaveScopingInputConnectorPointSpecified",
                                         attribute.getFullName()));
                foundError = true;
                continue;
            }

            // Cannot have references to multiple scoping inputs in these input expressions
            List<MapExpressionXRef> xrefs = inputExpr.getCrossReferences();
            for (MapExpressionXRef xref : xrefs) {
                MapConnectorPoint point = xref.getScopingInputPoint();
                // Compared by identity: every reference in one expression must resolve to the same
                // connector point as the expression's scope. References without a scope are
                // ignored.
                if (point != null && point != scopingInputPoint) { 
                    result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                             "SubqueryFilterComponent.ReferenceUpstreamAttributesOnlyOneInputCP",
                                             attribute.getFullName()));
                    foundError = true;
                }
            }
        }
     
        // exprMap is dereferenced here unguarded, so a null exprMap that got past the earlier
        // check fails at this point.
        MapExpression filterExpr = exprMap.get(getSubqueryFilterConnectorPoint());
        // A window function in the driver expression alongside a subquery-side expression is only
        // a warning, and foundError is unchanged.
        if (filterExpr != null && driverExpression != null
                && driverExpression.containsWindowFunction(getBoundTechnology())) {
            result.add(new RootIssue(RootIssue.Level.WARNING, this, 
                                     "WinFncNotValidSubQueryFilter", 
                                    attribute.getFullName(), getDriverConnectorPoint().getName()));
        }
        return foundError;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean customValidation(List<RootIssue> issues, boolean debug) {
        // Collects every problem rather than stopping at the first, so one run reports all issues.
        boolean foundError = false;

        // Both connector points should be connected
        if (!getDriverConnectorPoint().isConnected()) {
            issues.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                  "SubqueryFilterComponent.CPNotConnected", 
                                  getDriverConnectorPoint().getFullName()));

            foundError = true;
        }

        if (!getSubqueryFilterConnectorPoint().isConnected()) {
            issues.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                  "SubqueryFilterComponent.CPNotConnected", 
                                  getSubqueryFilterConnectorPoint().getFullName()));

            foundError = true;
        }
        
        // Any exception in the checks below, including a PropertyException from a missing
        // property, becomes one issue and an error. Checks after the throwing one are skipped.
        try {
            // An output attribute is required
           if (getOutputAttributes().size() == 0) {
                issues.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                          "SubqueryFilterComponent.NoOutputAttributes", 
                                          this.getName()));

                foundError = true;
            }
           
            // Some filter condition should present if EXISTS or NOT EXISTS is selected
            if ((SUBQUERY_FILTER_INPUT_ROLE_EXISTS.equals(getSubqueryFilterInputRole()) ||
                SUBQUERY_FILTER_INPUT_ROLE_NOT_EXISTS.equals(getSubqueryFilterInputRole())) &&
                (getSubqueryFilterCondition() == null || 
                getSubqueryFilterConditionText() == null ||
                getSubqueryFilterConditionText().length() == 0)) {
                    issues.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                           "SubqueryFilterComponent.FilterConditionNotSet", 
                                           this.getName()));

                    foundError = true;
            }
           
           // There must be at least one filter expression set with a non-empty text
           // for all input roles except exists and not exists
           boolean foundExprForFilter = false;
           // validateAttribute is called before the || so it runs for every attribute even after
           // an error is found, and each attribute adds its own issues.
           for (MapAttribute outputAttr : getOutputAttributes()) {
               
               Map<MapConnectorPoint, MapExpression> exprMap = outputAttr.getExpressionMap();
               
               // check for errors in attribute
               foundError = validateAttribute(outputAttr, issues, exprMap) || foundError;
               
               MapExpression filterExpression = null;
               if (exprMap != null) {
                   filterExpression = outputAttr.getExpressionMap().get(getSubqueryFilterConnectorPoint());
               }
               if (filterExpression != null && filterExpression.getText() != null && !filterExpression.getText().isEmpty()) {
                   foundExprForFilter =  true;
               }
               
           }

           // Roles other than EXISTS and NOT_EXISTS compare values, so at least one output
           // attribute needs non-empty subquery-side text. For example, role IN with only driver
           // expressions fails here.
           if (!(SUBQUERY_FILTER_INPUT_ROLE_EXISTS.equals(getSubqueryFilterInputRole())
                 || SUBQUERY_FILTER_INPUT_ROLE_NOT_EXISTS.equals(getSubqueryFilterInputRole())) && !foundExprForFilter) {
               issues.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                     "SubqueryFilterComponent.InMatchingExpressionNotSet", 
                                     this.getName()));

               foundError = true; 
           }
            
           //Group comparison Condition should be set only for comparison operations.
            if (!GROUP_COMPARISON_CONDITION_NO_CONDITION.equals(getGroupComparisonCondition()) && 
                !isComparisonOperation()) {
                    issues.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                           "SubqueryFilterComponent.CannotSetGroupComparisonCondition", 
                                           getProperty(PROPKEY_SUBQUERY_FILTER_INPUT_ROLE)
                                                       .getTranslatedDomainValue(getSubqueryFilterInputRole())));
                    foundError = true;
            }
            
            // Passing null as the technology checks the condition without binding to a technology.
            // This adds an issue but leaves foundError unchanged.
            if (getSubqueryFilterCondition().containsWindowFunction(null)) {
                issues.add(new RootIssue(RootIssue.Level.ERROR, getComponent(), 
                                                                    "WinFncNotValidInSubqFilterCond", getComponent().getName()));
            }
        } catch (Exception e) {
            issues.add(new RootIssue(e));
            foundError = true;
        }

        return foundError;
    }
    
    /**
     * Checks if the given input role is a comparison operation.
     * Comparison operation is defined as comparison between 
     * Subquery filter input and driver input.
     * 
     * @return true if the input role is a comparison operation
     */
    public boolean isComparisonOperation() throws PropertyException {
        String value = getSubqueryFilterInputRole();
        // Every role except EXISTS, NOT_EXISTS, IN and NOT_IN counts as a comparison. Only
        // comparisons may carry ALL, SOME or ANY.
        if (SUBQUERY_FILTER_INPUT_ROLE_EQUAL.equals(value) ||
            SUBQUERY_FILTER_INPUT_ROLE_UNEQUAL.equals(value) ||
            SUBQUERY_FILTER_INPUT_ROLE_XOR_BEFORE_EQUAL.equals(value) ||
            SUBQUERY_FILTER_INPUT_ROLE_LESS_OR_GREATER.equals(value) ||
            SUBQUERY_FILTER_INPUT_ROLE_LESS.equals(value) ||
            SUBQUERY_FILTER_INPUT_ROLE_GREATER.equals(value) ||
            SUBQUERY_FILTER_INPUT_ROLE_EQUAL_OR_GREATER.equals(value) ||
            SUBQUERY_FILTER_INPUT_ROLE_EQUAL_OR_LESS.equals(value)) {
                return true;
        }
        return false;
    }

    /**
     * Checks if the passed attribute is a valid output attribute of this component. It then sets the input expression
     * on the input Connector Point for this attribute.
     * 
     * @param connectorPoint Connector Point on which the input expression is to be set
     * @param attribute attribute to set the expression
     * @param exprValue Expression Text to be linked to the attribute
     * 
     * @throws MappingException
     * @throws AdapterException
     */
    public void setExpression(MapConnectorPoint connectorPoint, MapAttribute attribute, 
            String exprValue) 
                throws MappingException, AdapterException {
        // Checked before parsing, so an unknown attribute fails with the invalid-attribute error
        // before any reference error.
        isValidOutputAttribute(attribute);
        // Attributes referenced in the expression value must be scoped by the
        // connector point on which the expression is set.
            
        MapExpression newExpr = new MapExpression(attribute, exprValue);
        List<MapExpressionXRef> xrefs = newExpr.getCrossReferences();
        if (xrefs.size() > 0) {
            for (MapExpressionXRef xref : xrefs) {
                MapConnectorPoint cp = xref.getScopingInputPoint();
                // Identity comparison: a reference scoped to a different point aborts the whole
                // call, and no expression text is stored.
                if (cp != null && connectorPoint != cp) {
                    throw new MapComponentException("SubqueryFilterComponent.ReferenceConnectPointError", 
                            exprValue, cp.getFullName());
                }
            }
        }
        attribute.setExpressionText(connectorPoint, exprValue);
    }

    /**
     * Return true for all the attributes of this component type.
     */
    @Override
    public boolean isExpressionHidden(MapAttribute attribute) {
        // Expressions are always hidden because they are edited through this delegate's own roles
        // rather than per attribute.
        return true;
    }

    /**
     * Return true for all the attributes of this component type.
     */
    @Override
    public boolean isAttributeExecuteOnLocationHidden(MapAttribute attribute) {
        return true;
    }

    /**
     * isValidForTechnology: Checks if the component can be present in the mapping for the given Technology. File
     * technologies are not allowed.
     */
    @Override
    public boolean isValidForTechnology(ITechnology techno, 
                                        List<RootIssue> issues) throws MappingException {
        // File technologies are excluded whatever the base check allows.
        return (super.isValidForTechnology(techno, issues) && 
                (!techno.isFileTechnology()));
    }
}
