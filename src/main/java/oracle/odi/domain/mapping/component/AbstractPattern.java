package oracle.odi.domain.mapping.component;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;

/**
 * The abstract class for a pattern.
 * Patterns extend this class and override the hook methods they need.
 */
public abstract class AbstractPattern {

    /**
     * Creates a bound map component, adds it to the container's sub-components map and returns it.
     * If the created component did not get the requested name, it is renamed to a unique name
     * derived from it.
     * @param <T> the return type
     * @param mapComponentTypeName the type name of the item to create
     * @param name the requested name of the component
     * @param target the object the component is bound to
     * @return the item created, to be cast to the appropriate class
     * @throws AdapterException
     * @throws MappingException
     */
    @SuppressWarnings("unchecked")
	protected <T extends IMapComponent> T createBoundMapComponent(
                                String mapComponentTypeName,
                                String name,
                                IModelObject target)
    throws AdapterException, MappingException {
        // The type factory may not honour the requested name, so the result is checked and renamed
        // when it differs.
        IMapComponent mapComp = getContainer().createComponent(mapComponentTypeName, target);
        if (!mapComp.getName().equals(name))
            mapComp.setName(getUniqueName(name));
        ((ExpandableComponentDelegate) this.getContainer()).mSubComponentsMap.put(mapComp.getName(), mapComp);
        // Unchecked cast: if the caller assigns the result to a type the created component does
        // not have, ClassCastException is thrown at the caller's assignment.
        return (T) mapComp;
    }

    /**
     * Create an attribute in a component given an attribute name and a level attribute
     * @param mapComp the component
     * @param attributeName  name of the attribute to set
     * @param lAttr : the levelattribute
     * @throws AdapterException
     * @throws MapComponentException
     * @throws MappingException
     */
    protected MapAttribute createMapAttribute (IMapComponent mapComp, String attributeName, ILevelAttribute lAttr)
    throws AdapterException, MapComponentException, MappingException {
        // The attribute is created on the component's output point. Its type, size and scale are
        // copied from the level attribute.
        MapAttribute attr = mapComp.getOutputPoint().createAttribute(attributeName);
        attr.setDataType(lAttr.getDataType(), lAttr.getSize(), lAttr.getScale());
        return attr;
    }

    /**
     * Create a component and add it to the container's sub-components map
     * @param <T> the return type
     * @param mapComponentTypeName
     * @param name
     * @return the item created, to be cast to the appropriate class
     * @throws AdapterException
     * @throws MappingException
     */
    @SuppressWarnings("unchecked")
	protected <T extends IMapComponent> T createUnboundMapComponent(String mapComponentTypeName, String name)
    throws AdapterException, MappingException {
        // The unbound variant passes the name straight to the factory. It is registered under
        // whatever name the component ends up with.
        IMapComponent mapComp = getContainer().createComponent(mapComponentTypeName, name);
        ((ExpandableComponentDelegate) this.getContainer()).mSubComponentsMap.put(mapComp.getName(), mapComp);
        return (T) mapComp;
    }

    /**
     * Retrieves a unique MapComponent name for the container.
     *
     * @param name A non-unique name used to help generate a unique one.
     *
     * @return A String name that is unique.
     */
    protected String getUniqueName(String name) throws MapComponentException {
        // Uniqueness is only within this container.
        return getContainer().generateUniqueComponentName(name);
    }

    /**
     * Returns the container of the component
     * @return the container
     */
    protected IMapComponentOwner getContainer() {
        // Null until setContainer is called. Every helper in this class dereferences it.
        return container;
    }

    /**
     * Sets the container of the component
     * @param container
     */
    protected void setContainer(IMapComponentOwner container) {
        this.container = container;
    }

    /**
     * Appends to the TargetLoadOrderText property of the mapping/subcomponent
     * of a container, from a target
     * @param textToAppend - this is the text we want to add to the target load Order
     */
    protected void appendTargetLoadOrderText (String textToAppend) throws PropertyException {
        IMapComponentOwner mapContainer = this.getContainer();
        MapExpression targetLoadOrder = (MapExpression)mapContainer.getPropertyValue("TARGET_LOAD_ORDER");

        // Expandable containers are updated through their own setter. Other owners get the
        // TARGET_LOAD_ORDER property written directly. Both branches join texts the same way.
        if (mapContainer instanceof ExpandableComponentDelegate) {
            // If the property is unset or there is no text, nothing changes and nothing is thrown.
            if ( (targetLoadOrder != null) && (textToAppend != null)) {
                String newTargetLoadOrder;
                if ((targetLoadOrder.getText() != null) && (targetLoadOrder.getText().length() != 0)) {
                    // Entries are joined with a bare comma and no space, for example "T1" plus
                    // "T2" gives "T1,T2". Appending the same text twice repeats it.
                    newTargetLoadOrder = targetLoadOrder.getText().concat("," + textToAppend);
                    ((ExpandableComponentDelegate)mapContainer).setTargetLoadOrderText(newTargetLoadOrder);
                } else {
                    ((ExpandableComponentDelegate)mapContainer).setTargetLoadOrderText(textToAppend);
                }
            }
        } else {
            if ( (targetLoadOrder != null) && (textToAppend != null)) {
                String newTargetLoadOrder;
                if ((targetLoadOrder.getText() != null) && (targetLoadOrder.getText().length() != 0)) {
                    newTargetLoadOrder = targetLoadOrder.getText().concat("," + textToAppend);
                    mapContainer.setPropertyValue("TARGET_LOAD_ORDER", newTargetLoadOrder);
                } else {
                    mapContainer.setPropertyValue("TARGET_LOAD_ORDER", textToAppend);
                }
            }
        }
    }

    /**
     * This method is called for pattern construction on a mapping.
     * The default implementation does nothing.
     */
    public void constructMapping()throws MappingException {

    }

    /**
     * This method is called for pattern signature construction on a physical design.
     * If the action did occur, returns true. The default implementation does nothing and returns false.
     * @throws MappingException
     */
    public boolean constructSignature() throws MappingException  {
        // Returning false tells the caller that no signature was built.
        return false;
    }

    /**
     * This is called after the creation of the physical design object.
     * The default implementation does nothing.
     * @param physDesign : the physical design being loaded
     */
    public void afterCreatePhysicalDesign(MapPhysicalDesign physDesign) {

    }

    /**
     * This is the method called for model validation.
     * If the action generated validation issues, returns true. The default implementation returns false.
     */

    public boolean validate (List<RootIssue> result, boolean pDoDeepValidation, Mapping pMapping){
        // The default adds nothing to result and reports no issues.
        return false;
    }


    /**
     * Holds the corresponding IMapComponentOwner
     */
    private IMapComponentOwner container     = null;
}
