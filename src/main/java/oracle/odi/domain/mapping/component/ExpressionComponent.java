package oracle.odi.domain.mapping.component;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.root.RootIssue;

/**
 * This is the ODI expression component delegate implementation.
 *
 */
public class ExpressionComponent extends DefaultDelegate {

    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    /**
     *  Expression component type name
     */
    public static final String COMPONENT_TYPE_NAME = "EXPRESSION";

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------
    /**
     * Creates a delegate for the given Expression component.
     *
     * @param component an expression component
     * @throws MappingException in case of mapping problem
     */
    public ExpressionComponent(final MapComponent component) throws MappingException {
        super(component);
    }

    /**
     * Creates a delegate for the given Expression component type
     * @param componentType A Map component type, whose COMPONENT_TYPE_NAME must match
     *
     * @throws MapComponentException if this type does not match supported type.
     */
    public ExpressionComponent(final MapComponentType componentType) throws MapComponentException {
        super(componentType);
    }

    /**
     * Creates a new expression component inside the given component owner map.
     *
     * @param owner component owner in which the new component is to be created
     * @param name name to create
     *
     * @throws MappingException  if the component name is not unique
     * @throws AdapterException  in case of adapter problem
     */
    public ExpressionComponent(final MapComponentOwner owner, final String name)
            throws MappingException, AdapterException {

        super(owner, COMPONENT_TYPE_NAME, name);
    }


    //=======================================================================
    //  Public methods
    //=======================================================================

    /**
     * Adds a new expression for computing the value of the specified column.
     * Creates a simple expression of form <code>Expression text</code>.
     *
     * @param name  Name of the column
     * @param exprText Expression text
     * @param dataType   dataType of the attribute
     * @param size  size of the attribute
     * @param scale  scale of the attribute
     *
     * @return The new Attribute object.
     *
     * @throws MappingException  if the component name is not unique
     * @throws AdapterException  in case of adapter problem
     */
    public MapAttribute addExpression(final String  name, final String exprText,
                                      final IDataType dataType,  final Integer size,
                                      final Integer scale) throws MappingException, AdapterException {

        // Create the new Attribute.
        final MapAttribute attr = getComponent().getOutputConnectorPoint(
                0).createAttribute(name);

        attr.setExpressionText(exprText);
        attr.setDataType(dataType);
        attr.setSize(size);
        attr.setScale(scale);

        return attr;
    }

    //=======================================================================
    // Protected methods
    //=======================================================================
    @Override
    protected void afterAttributeConnectTo(final MapConnectorPoint scopingInputPoint,
                                           final MapAttribute from, final MapPathSpecifier pathSpec)
            throws MappingException, AdapterException {
        /*
         * We must create an attribute with the same name as the
         * incoming one.
         */
        final MapAttribute newAttr = getOutputConnectorPoint(0).createAttribute(from.getName());

        /**
         * Set data type parameters from source attribute
         */
	    newAttr.setDataType(from.getDataType(), from.getSize(), from.getScale());

     	/*
 	     * In split path we use refName to avoid ambiguity
 	     */
 	    MapPathSpecifier refNamePathSpec = null;
 	    // Decides whether the incoming attribute reaches this component through a split, which is
 	    // the case where a bare reference name would be ambiguous.
 	    if (getConcreteComponent().isSplitPathFrom(from)) {
 	       refNamePathSpec = pathSpec;
 	    }
 		// The path specifier is passed only when the source arrives through a split path.
 		// Otherwise null is passed, so the reference name carries no path qualifier.
 		newAttr.setExpressionText(from.getRefName(refNamePathSpec));

	}

	@Override
	protected void afterAttributeConnectTo(MapAttribute from,
            MapAttribute to,
            MapConnectorPoint scopingInputPoint,
            MapAttribute.ConnectionTypeSelector typeSelector)
                    throws MappingException, AdapterException {
      // A bound attribute keeps its own data type, size and scale; only the expression text is
      // replaced.
      if (!to.isBoundAttribute()) {
         to.setDataType(from.getDataType(), from.getSize(), from.getScale());
      }
      // The reference name is taken without a path specifier here, unlike the split-path handling
      // in the other overload.
      to.setExpressionText(scopingInputPoint, from.getRefName());
	}

    @Override
	protected boolean customValidation(final List<RootIssue> result, final boolean debug) {

    	boolean foundError = super.customValidation(result, debug);

    	try {
	    	/*
	    	 * Warning if no attribute is defined
	    	 */
    		List<MapAttribute> attrLst = getAttributes();
	    	// A missing attribute list and an empty one produce the same warning.
	    	if (attrLst == null || attrLst.size() == 0) {
	    		result.add(
	    				new RootIssue(
	    						RootIssue.Level.WARNING,
	    						this,
	    						"ExpressionCompNoAttrs",
	    						getName()));
	    	}

	        /**
	         * Non-Blank validations for expression text for Expression component
	         */
	        if (attrLst != null) {
		        for (MapAttribute attr : attrLst) {
		        	// Only a null expression or exactly empty text is reported; whitespace-only
		        	// text passes this check.
		        	if (attr.getExpression() == null ||
		        			(attr.getExpression() != null && "".equals(attr.getExpression().getText()))) {
		        		result.add(
		        				new RootIssue(
		        						RootIssue.Level.ERROR,
		        						this,
		        						"ExpressionValidateNonBlankError",
		        						attr.getName(), attr.getName(),
		        						getComponent().getName()));
		        	}
		        }
	        }
    	}
    	catch (final Exception ex) {
    		// Any failure during the checks becomes an issue instead of propagating, and
    		// foundError is not set for it, so the caller only sees the result of the inherited
    		// validation.
    		result.add(new RootIssue(ex));
    	}

 		// The no-attribute warning and the blank-expression errors are added to result but never
 		// change this flag.
 		return foundError;
	}

    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException {

        boolean isValid = true;

        if (techno.isFileTechnology()) {

            IMapComponent owner = getOwningComponent();
            // On file technologies an expression is valid only when it sits inside a DATASETX
            // owner; the inherited checks are not run in that case.
            boolean isDSXExpression =
                    (owner != null && owner.getComponentTypeName().equals("DATASETX"));

            if (!isDSXExpression) {
                isValid = false;
            }

        }
        else {

            isValid = super.isValidForTechnology(techno, issues);
        }

        return isValid;
    }


    /**
     *
     * @param   skippedComponent component that will be passed the over the Expression component
     * @param   reason holder for the reason message
     *
     * @return boolean whether the expression can be skipped <b>ONLY</b> if the map is not an 11g mapping.
     *
     */
    @Override
    public boolean validateReorderComponent(IMapComponent skippedComponent,
        MappingException.MessageHolder reason) {
        try {
            // Reordering past this component is allowed unless the map is an 11g mapping.
            return !getMapRootContainer().is11gMapping();
        } catch (Exception e) {
            // If the mapping type cannot be determined, the component is treated as skippable.
            return true;
        }
    }

    public void cloneAttributesFrom(MapConnectorPoint point)
        throws AdapterException, MappingException {
        // Copies attributes onto output point 0; the last argument is passed as true.
        MappingUtils.cloneAttributes(point, getOutputConnectorPoint(0), true);
    }

    @Override
    public boolean isCardinalitySource() {
        // Never propose to read a cardinality from this component
        return false;
    }
}
