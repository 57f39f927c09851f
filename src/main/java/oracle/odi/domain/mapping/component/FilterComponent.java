package oracle.odi.domain.mapping.component;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.ICondition;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IFilter;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;

/**
 * This is the ODI filter component delegate implementation.
 *
 */
public class FilterComponent extends DefaultDelegate {

    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    /**
     *  Filter component type name
     */
    public static final String COMPONENT_TYPE_NAME = "FILTER";

    /**
     * Filter condition property
     */
    public final static String PROPKEY_FILTER_CONDITION = "FILTER_CONDITION";

    /**
     * Active Indicator key
     */
    public final static String PROPKEY_ACTIVE_INDICATOR = "ACTIVE_INDICATOR";

    /**
     * Execute On Hint property key.
     */
    public final static String PROPKEY_EXECUTE_ON_HINT = "EXECUTE_ON_HINT";

    /**
     * Technical Description key
     */
    public final static String PROPKEY_TECHNICAL_DESCRIPTION = "TECHNICAL_DESCRIPTION";

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------
    /**
     * Creates a delegate for the given Filter component.
     *
     * @see MapComponent#resolveDelegateInstance()
     *
     * @param component a Filter component
     * @throws MappingException in case of mapping problem
     */
    public FilterComponent(final MapComponent component) throws MappingException {
        super(component);
    }

    /**
     * Creates a delegate for the given Filter component type
     * @param componentType A Map component type, whose COMPONENT_TYPE_NAME must match
     *
     * @throws MapComponentException if this type does not match supported type.
     */
    public FilterComponent(final MapComponentType componentType) throws MapComponentException {
        super(componentType);
    }

    /**
     * Creates a new filter component inside the given component owner map.
     *
     * @param owner component owner in which the new component is to be created
     * @param name name to create
     *
     * @throws MappingException  if the component name is not unique
     * @throws AdapterException  in case of adapter problem
     */
    public FilterComponent(final MapComponentOwner owner, final String name)
            throws MappingException, AdapterException {

        super(owner, COMPONENT_TYPE_NAME, name);
    }

    /**
     * Creates a new filter component bound to an existing datastore filter
     *
     * @param owner owning component owner
     * @param boundObject the model object to bind the datastore to (via the datastore in the IFilter)
     * @param name name
     * @throws MappingException  if the component name is not unique or if failing to bindTo
     * @throws AdapterException in case of adapter problem
     */
	public FilterComponent(IMapComponentOwner owner, IFilter boundObject, String name)
            throws MappingException, AdapterException {

		// Binding happens inside the inherited constructor, which leads to bindTo below, where the
		// filter condition is set from the bound filter.
		super(owner, COMPONENT_TYPE_NAME, name, boundObject);
	}

    /**
     * Creates a new filter component bound to an existing condition
     *
     * @param owner owning component owner
     * @param boundObject the model object to bind to (which specified a boundDataStore)
     * @param name name
     * @throws MappingException  if the component name is not unique or if failing to bindTo
     * @throws AdapterException in case of adapter problem
     */
	public FilterComponent(IMapComponentOwner owner, ICondition boundObject, String name)
            throws MappingException, AdapterException {

		super(owner, COMPONENT_TYPE_NAME, name, boundObject);
	}


    /**
     * Creates a new filter component inside the given component owner map, with
     * a filter condition.
     *
     * @param owner component owner in which the new component is to be created
     * @param name name to create
     * @param filterCondition filter condition
     *
     * @throws MappingException  if the component name is not unique
     * @throws AdapterException  in case of adapter problem
     */
    public FilterComponent(final MapComponentOwner owner, final String name, final String filterCondition)
            throws MappingException, AdapterException {

        // The condition is set only after the component exists, so setFilterCondition can read the
        // expression property. It validates by default.
        this(owner, name);
        setFilterCondition(filterCondition);
    }

    //=======================================================================
    //  Public methods
    //=======================================================================

    /**
     * Returns this filter's condition expression.
     *
     * @return Filter condition expression
     * @throws PropertyException
     *             in case of property value access problem
     */
    public MapExpression getFilterCondition() throws PropertyException {

        final MapExpression filterExpr = getComponent().getExpressionPropertyValue(
                PROPKEY_FILTER_CONDITION);

        return filterExpr;
    }


    /**
     * Returns this filter's condition text.
     *
     * @return Filter condition text
     * @throws PropertyException in case of property value access problem
     */
    public String getFilterConditionText() throws PropertyException {

        final MapExpression filterExpr = getComponent().getExpressionPropertyValue(
                PROPKEY_FILTER_CONDITION);
        // Assumes the expression property is never null; getTechnicalDescription guards against a
        // null expression, but this method does not.
        return filterExpr.getText();
    }

	/**
     * Sets the filter condition. The condition text is parsed, and
     * cross-references and macros are resolved.
     *
     * @param text filter condition
     * @throws MappingException in case of problem parsing the filter condition
     */
    public void setFilterCondition(String text) throws MappingException {
        setFilterCondition(text, true);
    }

    /**
     * Sets the filter condition. The condition text is parsed, and
     * cross-references and macros are resolved.
     *
     * @param text filter condition
     * @param doValidate whether the expression must be validated or not
     * @throws MappingException in case of problem parsing the filter condition
     */
	public void setFilterCondition(String text, boolean doValidate) throws MappingException {

        // Get the filter condition expression
        final MapExpression filterExpr = getComponent().getExpressionPropertyValue(
                PROPKEY_FILTER_CONDITION);

        // Mark the owning Dataset for conversion only if the text changed
        if ( (getOwningComponent() != null) &&
             (getOwningComponent().getDelegate() instanceof Dataset) ) {

            // The old text is read before setText below, so it can be compared with the new text.
            // Equal text leaves the conversion flag untouched.
            String oldFilterCond = getFilterConditionText();

            // A change from non-null to null also marks conversion; null to null does not.
            if  (((oldFilterCond == null) && (text != null)) ||
                 ((oldFilterCond != null) && !oldFilterCond.equals(text))) {

                ((Dataset) getOwningComponent().getDelegate()).setConversionNeeded(true);
            }
        }
        // Performing the operation
        filterExpr.setText(text, doValidate);
    }

	/**
	 * Returns the components referenced by this filter condition
	 * @return referenced components
	 * @throws MappingException in case of mapping problem
	 * @throws AdapterException in case of adapter problem
	 */
    public List<IMapComponent> getReferencedSources() throws MappingException, AdapterException {

        MapExpression joinCond = getFilterCondition();
	    ArrayList<IMapComponent> result = new ArrayList<IMapComponent>();
	    List<MapExpressionXRef> xrefs = joinCond.getCrossReferences();

        for (MapExpressionXRef xref : xrefs) {
        	// Only attribute references add sources; other cross reference kinds are ignored.
        	if (! xref.isAttributeReference())
        		continue;
        	MapAttribute refAttr = xref.getReferencedAttribute();
        	IMapComponent source = refAttr.getProjectorOrMultiInputSource();
         	// Each source is listed once, in the order its first reference appears.
         	if (! result.contains(source))
         		result.add(source);
        }
	    return result;

    }

    //=======================================================================
    // Protected methods
    //=======================================================================

    @Override
    protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint, MapAttribute from,
            MapPathSpecifier pathSpec) throws MappingException, AdapterException {
        //  Add this attribute to the filter expression by appending its
        // ref name to the filter condition text.

        final String oldFilterCondition = getFilterConditionText();


        // A null condition is treated as empty, so the first connected attribute becomes the whole
        // condition. For example, "A.X" followed by B.Y gives "A.X B.Y".
        String newFilterCondition = oldFilterCondition == null ? ""
                : oldFilterCondition;

        if (oldFilterCondition != null && oldFilterCondition.length() > 0) {
            /*
             * Add a space, in order to avoid that several ref names
             * are added together, for example if the expression is
             * matching the following pattern:
             *
             *   <REFNAME1><LITERAL>
             *
             * then ODI will try to detect first <REFNAME1><LITERAL>
             * as a cross reference, and then try to detect references
             * in the next expression text (which is empty)
             */
            newFilterCondition += " ";
        }
        /*
         * In split path we use refName to avoid ambiguity
         */
        MapPathSpecifier refNamePathSpec = null;
        // Same split-path rule as the expression component: the path specifier is used only when
        // the source comes through a split path.
        if (getConcreteComponent().isSplitPathFrom(from)) {
           refNamePathSpec = pathSpec;
        }
        newFilterCondition += from.getRefName(refNamePathSpec);
        // Goes through the validating setter, so the appended text is parsed and the owning
        // Dataset may be marked for conversion.
        setFilterCondition(newFilterCondition);
    }

    /**
     * When the FILTER_CONDITION property changes to a new non-null value,
     * revalidates the owning component, unless the mapping is an 11g mapping.
     *
     * @param prop
     * @param oldValue
     * @param newValue
     */
    @Override
    public void afterPropertyChange(Property prop, Object oldValue, Object newValue) {

        // Only react when the changed property is the filter condition
        if (PROPKEY_FILTER_CONDITION.equals(prop.getName())) {

            try {
                if (newValue != null)
                {
                    // Revalidation runs only when the value actually changed, which avoids
                    // repeated validation when the same condition is set again.
                    if (! newValue.equals(oldValue))
                    {
                        // determine the owning component setting the filter condition
                        IMapComponentOwner owner = getComponentOwner();
                        // If the owner is a component, validate it
                        if (owner.isComponent() &&
                           !owner.getRootContainer().is11gMapping())
                        {
                            ((IMapComponent)owner).validate();
                        }
                    }

                }
            } catch (Exception ex) {
                // Failures are logged and swallowed, so a property change never fails because of
                // validation.
                JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
            }

        }


    }

    @Override
    public MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException {
        // A null property value fails here with a NullPointerException, and a string that names no
        // enum constant fails in valueOf.
        return MapExpression.ExecuteOnLocation.valueOf(getPropertyValue(PROPKEY_EXECUTE_ON_HINT).toString());
    }

    @Override
    public void setExecuteOnHint(MapExpression.ExecuteOnLocation hint) throws PropertyException {
        setPropertyValue(PROPKEY_EXECUTE_ON_HINT, hint.toString());
    }


    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues)throws MappingException {
        // Filters need a technology that can express a SQL WHERE clause.
        return  super.isValidForTechnology(techno, issues) &&
                techno.isSqlWhereCapable();
    }

    @Override
    public boolean isRecommendedForTechnology(ITechnology techno, List<RootIssue> issues)throws MappingException {
        return true;
    }

    /**
     * Gets the value of the isActive property. The filter is not taken into
     * account if it is not active.
     *
     * @return {@code true} if this filter is active.
     * @throws PropertyException in case of property access problem
     * @see MapComponent#isActive()
     */
    public boolean isActive() throws PropertyException {
    	return getBooleanPropertyValue(PROPKEY_ACTIVE_INDICATOR);
    }

    /**
     * Sets the value of the isActive property.
     *
     * @param isActive {@code true} if this filter is active.
     * @throws PropertyException in case of property access problem
     * @see MapComponent#setActive(boolean)
     */
    public void setActive(boolean isActive) throws PropertyException {
    	setBooleanPropertyValue(PROPKEY_ACTIVE_INDICATOR, isActive);
    }

    /**
     * Get technical description
     * @return technical description
     * @throws PropertyException in case of property access problem
     */
    @Override
    public String getTechnicalDescription() throws PropertyException {
        if (getFilterCondition() != null)  {
            return getFilterCondition().getTechnicalDescription();
        }
        return "";
    }


    /**
     *
     * @param result validation errors
     * @param debug debug mode
     * @return true if any errors found
     */
    @Override
    protected boolean customValidation(final List<RootIssue> result,
        final boolean debug) {

        // Set to true when an error is found
        boolean errorFound = false;

        try {

            IMapComponent owner = getOwningComponent();

            /**
             * Required component validations done here to enforce check order.
             * Apply rules in the order of input, filter condition.
             */

            /**
             * Connection Validation For Input
             */
            MapConnectorPoint point = getInputPoint();
            // Checks run in a fixed order, input first, so issues are reported in a stable
            // sequence.
            if (! point.isConnected())
            {
                result.add(new RootIssue(RootIssue.Level.ERROR, this,
                       "UnconnectedInputPoint", getName(), point.getName()));
                errorFound = true;
            }

            /**
             * Connection Validation For Output.
             * No mandatory connection for Filter input to Dataset.
             */
            if (owner == null || (!(owner.getDelegate().isOfType("DATASET"))
                    && !(owner.getDelegate().isOfType("DATASETX"))))
            {
                // The output point is only required when the filter is not nested in a DATASET or
                // DATASETX owner, or has no owner at all.
                point = getOutputPoint();
                if (! point.isConnected())
                {
                    result.add(new RootIssue(RootIssue.Level.ERROR, this,
                           "UnconnectedOutputPoint", getName(), point.getName()));
                    errorFound = true;
                }
            }

            /**
             * Non-Blank validations for condition for Filter component
             */
            MapExpression filterExpr = getFilterCondition();
            String filterCondition = filterExpr.getText();
            // A blank condition is only a warning and does not set errorFound.
            if(SnpsStringTools.isEmpty(filterCondition)) {
                result.add(new RootIssue(RootIssue.Level.WARNING,
                        this, "ExpressionValidateNonBlankError",
                        getProperty(PROPKEY_FILTER_CONDITION).getDisplayName(),
                        PROPKEY_FILTER_CONDITION,
                        getFullName()));
            }

            // check for window function
            if (getFilterCondition().containsWindowFunction(null))
            {
                // This issue is added at ERROR level but errorFound is left false, so only
                // connection problems and exceptions make the method return true.
                result.add(new RootIssue(RootIssue.Level.ERROR, getComponent(),
                    "WinFncNotValidInFilterCond", getComponent().getName()));
            }

        } catch (final Exception ex) {
            // An exception here, for example from a null filter expression, is reported and counts
            // as an error.
            result.add(new RootIssue(ex));
            errorFound = true;

        }

        return errorFound;
    }

	/**
	 * Bind this component to a filtered / joined datastore.
	 * @param boundObject boundObject
	 * @param enableAutoJoin auto Join
	 * @throws MappingException
	 * @throws AdapterException
	 */
	@Override
	public void bindTo(IModelObject boundObject, boolean enableAutoJoin) throws MappingException, AdapterException
    {

        final IModelObject boundModelObj = getAdapter().getModelObject(boundObject);

        // Both branches bind to the condition together with its datastore and then overwrite the
        // filter condition with the model's where clause, which discards any earlier text.
        if (boundModelObj instanceof IFilter) {

            // Get the base datastore of the filter.
            final IDataStore fcoObject = ((IFilter) boundModelObj).getDataStore();

            // Bind to the filter, with its datastore
            super.bindTo(boundModelObj, fcoObject, enableAutoJoin);

            IFilter modelFilter = (IFilter) boundModelObj;

            // Set the filter condition from the bound filter.
            String filterCondition = modelFilter.getWhereClauseString();
            setFilterCondition(filterCondition);
        }
        else if (boundModelObj instanceof ICondition) {

            // Get the base datastore of the condition.
            final IDataStore fcoObject = ((ICondition) boundModelObj).getDataStore();

            // Bind to the condition, with its datastore
            super.bindTo(boundModelObj, fcoObject, enableAutoJoin);

            // Set the filter condition accordingly
            ICondition modelCond = (ICondition) boundModelObj;
            String filterCondition = modelCond.getWhereClauseString();
            setFilterCondition(filterCondition);
        }
        else {
            // The null check comes after the instanceof tests, which already fail for null; the
            // error message names the full component name.
            if( boundModelObj == null )
            {
                // Null bind to not accepted
                throw new MapComponentException(
                        "DatastoreComponent.BindToNullError",
                        getFullName());
            }
            else
            {
                // All others are (yet) invalid
                throw new MapComponentException(
                        "DatastoreComponent.NotSupportBindingError",
                        boundObject.getClass().getName() );
            }

        }


    }


}
