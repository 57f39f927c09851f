package oracle.odi.domain.mapping.component;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.root.RootIssue;

/**
 * Helper class to manage an ISMapComponent of type Variable. Allows control
 * over Variable component. Also includes means to validate the component.
 * 
 * <h4>Notes</h4>
 * The delegate does NOT keep a local reference to the underlying component.
 * ISMapComponent instances are expected to change at any time, external to the
 * control of the delegate. Consequently, each method involving an underlying
 * component must get the current component off of the owning object.
 **/
@SuppressWarnings({"PointlessBooleanExpression", "SuppressionAnnotation"})
public class VariableComponent extends DefaultDelegate {

    /**
     * Well known name for Variable component type
     **/
    public static final String COMPONENT_TYPE_NAME = "VARIABLE";

    /**
     * key for the variable type property
     * */
    public static final String PROPKEY_SEQUENCE_TYPE = "VARIABLE_TYPE";
    
    /**
     * Creates a Variable delegate around an existing Variable component.
     *
     * @param component the component to wrap
     * @throws oracle.odi.domain.mapping.exception.MappingException if the component is not of type
     * VariableComponent.COMPONENT_TYPE_NAME
     */
    public VariableComponent(MapComponent component) throws MappingException {
        super(component);
    }

    /**
     * Creates an Variable delegate around an Variable component type {@link
     * #VariableComponent(oracle.odi.domain.mapping.MapComponent) }
     *
     * @param componentType the type of the wrapped component
     * @throws oracle.odi.domain.mapping.exception.MapComponentException if the component
     * type is not VariableComponent.COMPONENT_TYPE_NAME
     */
    public VariableComponent(MapComponentType componentType) throws MapComponentException {
        super(componentType);
    }

    /**
     * Creates a named Variable component and creates a delegate around it
     *
     * @param owner the model owning the newly created component.
     * @param name the (model-unique) name of the component.
     * @throws oracle.odi.domain.mapping.exception.MappingException in the event of a general exception
     * finding the component type or creating the component.
     * @throws oracle.odi.domain.adapter.AdapterException if the component type is not registered,
     * or if the component type does not support e-scripting.  All ODI
     * installation should have variable component types registered
     */
    public VariableComponent(MapComponentOwner owner, String name) throws MappingException, AdapterException {
        super(owner, COMPONENT_TYPE_NAME, name);
    }

    /**
     * creates a component named after an existing bound object.
     *
     * @param owner the model owning the newly created component.
     * @param boundObject the object whose model name is used as component name
     * @throws oracle.odi.domain.mapping.exception.MappingException in the event of a general exception
     * creating the component.
     */
    public VariableComponent(MapComponentOwner owner, Object boundObject) throws MappingException, AdapterException {
        // The component takes its name from the model object the adapter finds for the bound
        // object, so that name must be unique within the owner.
        this(owner, owner.getAdapter().getModelObject(boundObject).getName());
    }

    /**
     * Override of defaultdelegate initialize; only calls the inherited
     * initialization.
     *
     * @throws oracle.odi.domain.mapping.exception.MappingException if there are problems within the mapping element (Mapping, Component,..)
     * @throws oracle.odi.domain.adapter.AdapterException if there are problems with the interface attribute
     */
    @Override
    protected void initialize() throws MappingException, AdapterException {
        // This only delegates; any Variable-specific setup has to be added after this call.
        super.initialize();
    }

    /**
     * Does nothing for variable components.
     */
    @Override
    public void customInvalidateExpressions(boolean forceParse) {
    }
    
    /**
     * Should be overridden if customizing behavior that is technology dependent.
     * Called by <code>MapComponent.isValidForTechnology()</code> to determine
     * whether the component is compatible with the currently selected target
     * technology.
     * @param techno The technology to check against
     * @param issues Place to put the technology incompatibility issue description
     * @return true if the interface is valid for specified technology
     * @throws oracle.odi.domain.mapping.exception.MappingException if problems determining the java source
     */
    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException {
        // As with the base check, file technologies are refused even when everything else is
        // valid.
        return super.isValidForTechnology(techno, issues) && !techno.isFileTechnology();
    }

    /**
     * Helper class which wraps the Variable attribute element
     **/
    protected static class VariableAttributeDelegate extends DefaultAttributeDelegate {

        /**
         * Creates a delegate around a Variable attribute
         *
         * @param attr the attribute to wrap
         **/
        public VariableAttributeDelegate(MapAttribute attr) {
            super(attr);
        }
    }
}
