package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;

/**
 * Defines a table function operator component.
 *
 */
public class TableFunctionComponent extends DefaultDelegate {

    /**
     * Type of component defined for table function. See {@link MapComponentType} for details on component types.
     */
    public static final String COMPONENT_TYPE_NAME = "TABLEFUNCTION";

    /**
    * Property defining parameter type for the input connector point.
    */
    public static final String PARAMETER_TYPE = "PARAMETER_TYPE";
    /**
    * Constant defining parameter type for the input connector point.
    */
    public static final String REF_CURSOR_TYPE = "REF_CURSOR";
    /**
    * Constant defining parameter type for the input connector point.
    */
    public static final String SCALAR_TYPE = "SCALAR";

    /**
     * Reference to property defining Function name for the Table Function component
     */
    public static final String FUNCTION_NAME = "FUNCTION_NAME";

    /**
     * A public, mutable and non-final collection. Anything added to it becomes an accepted
     * parameter type in setParameterType.
     */
    public static Collection<String> ALL_PARAMETER_TYPES = new ArrayList<String>();

    static {
        // Both values are upper case, which setParameterType relies on when it upper-cases its
        // input before matching.
        ALL_PARAMETER_TYPES.add(REF_CURSOR_TYPE);
        ALL_PARAMETER_TYPES.add(SCALAR_TYPE);
    }

    /**
     * Constructs a new TableFunction component delegate for a given component
     *
     * @param component  Instance from which the delegate is created
     * @throws MappingException
     */

    public TableFunctionComponent(MapComponent component) throws MappingException {
        super(component);
    }

    public TableFunctionComponent(MapComponentType componentType) throws MapComponentException {
        super(componentType);
    }


    /**
     * Constructs a new TableFunction component delegate with the given owner and name
     *
     * @param owner  Owner of the delegate component
     * @param name  Name of the delegate component
     * @throws MappingException
     */
    public TableFunctionComponent(MapComponentOwner owner, String name)
            throws MappingException, AdapterException {
        super(owner, COMPONENT_TYPE_NAME, name);
    }

    /**
     * Creates a matching attribute on the scoping input point of a connected attribute,
     * if attributes may be added to that connector point.
     */
    @Override
    protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint, MapAttribute from,
                                           MapPathSpecifier pathSpec) throws MappingException,
                                                                             AdapterException {
        // A null scoping point or one that forbids new attributes is a no-op, so no attribute is
        // mirrored.
        if (scopingInputPoint != null && scopingInputPoint.isAddAttributeAllowed()) {
            MapAttribute newAttrib =
                            scopingInputPoint.createAttribute(from.getName());
            newAttrib.setExpression(scopingInputPoint, from, pathSpec);
            newAttrib.setDataType(from.getDataType(),
                                  from.getSize(),
                                  from.getScale());
        }
    }

    /*===============================================
     * Expose APIs for the parameter type
    ===============================================*/

    /**
     * Set the parameter type for this input connector point.
     * @param connectorPoint input connector point of this component
     * @param parameterTypeValue one of the known parameter types
     * @throws PropertyException
     */
    public void setParameterType(MapConnectorPoint connectorPoint,
                                 String parameterTypeValue) throws PropertyException {


        // Matching is case-insensitive, so "scalar" passes, and the value is stored
        // upper-cased. A null value raises a NullPointerException here.
        if (!ALL_PARAMETER_TYPES.contains(parameterTypeValue.toUpperCase())) {
            throw new PropertyException("TableFunctionComponent.NotKnownParameterType",
                                        getComponent().getName());
        }

        // Checked in order: type first, then direction, then ownership. The first failure decides
        // which error is reported.
        if (!connectorPoint.isInputPoint()) {
            throw new PropertyException("TableFunctionComponent.CannotSetParameterTypeForOutputCP",
                                        getComponent().getName());
        }

        if (!getInputConnectorPoints().contains(connectorPoint)) {
            throw new PropertyException("TableFunctionComponent.NotValidCP",
                                                  getComponent().getName());
        }

        connectorPoint.setPropertyValue(PARAMETER_TYPE,
                                          parameterTypeValue.toUpperCase());
    }


    /**
     * This is to get the parameter type.
     * @param connectorPoint input connector point of this component
     * @return the parameter type of the connector point
     * @throws PropertyException
     */
    public String getParameterType(MapConnectorPoint connectorPoint) throws PropertyException{
        // Raises the same error key as the setter for output points, even though this is a read.
        if (!connectorPoint.isInputPoint()) {
            throw new PropertyException("TableFunctionComponent.CannotSetParameterTypeForOutputCP",
                                        getComponent().getName());
        }

        if (!getInputConnectorPoints().contains(connectorPoint)) {
            throw new PropertyException("TableFunctionComponent.NotValidCP",
                                                  getComponent().getName());
        }

        // Returns null when no parameter type has been set on the point.
        return connectorPoint.getStringPropertyValue(PARAMETER_TYPE);
    }

    /*===============================================
    * Expose APIs for the function name
    ===============================================*/

   /**
    * This is to get the function name.
    * @return the function name
    * @throws PropertyException
    */
   public String getFunctionName() throws PropertyException{
        return getStringPropertyValue(FUNCTION_NAME);
   }

   /**
    * This is to set the function name.
    * @param value the function name
    * @throws PropertyException
    */
   public void setFunctionName(String value) throws PropertyException{
        setPropertyValue(FUNCTION_NAME, value);
   }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean customValidation(List<RootIssue> result, boolean debug) {
        boolean foundError = false;
        try {
            // A missing function name is only a warning, so it never sets foundError. Only a
            // property read failure counts as an error.
            if (getFunctionName() == null || getFunctionName().length() == 0) {
                result.add(
                    new RootIssue(RootIssue.Level.WARNING, this, "TableFunctionComponent.EmptyFunctionName"));
            }
        } catch(PropertyException e) {
            result.add(new RootIssue(e));
            foundError = true;
        }

        return foundError;
    }

    /**
     * Target loading is supported only for nodes without a parent node.
     */
     @Override
     public boolean isTargetLoadingSupported(MapPhysicalNode node) {
         // Only a physical node without a parent node supports target loading.
         return node.getParentNode() == null;
     }
    
    /**
    * Create an input connector point with the given connector point name.
    *
    * @param name name of the connector point; a default name is used when empty
    * @return the created input connector point
    */

    @Override
    public MapConnectorPoint createInputConnectorPoint(String name) throws MappingException {

        // An empty or null name gets a default based on the count. With 2 existing inputs the
        // default is "INPUT3". The default can collide with an existing name if points were
        // renamed or removed.
        if (name == null || name.length() == 0){
            List<MapConnectorPoint> inputPoints = getComponent().getInputConnectorPoints();
             // Default name is INPUT followed by the next index.
            name = "INPUT" + (inputPoints.size() + 1);
        }

        return getComponent().createInputConnectorPoint(name);
    }

    /* isValidForTechnology: Checks if the component can be present in the mapping for the given Technology.
     * File technologies are not allowed.
     */
    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException {
        return super.isValidForTechnology(techno, issues) && (!techno.isFileTechnology());
    }


}
