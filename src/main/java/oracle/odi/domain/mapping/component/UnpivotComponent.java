package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;

/**
 * Helper class to manage an ISMapComponent of type Unpivot.  Allows control
 * over the configuration of the Unpivot. Also includes means to validate
 * the component.
 *
 * <h4>Notes</h4>
 * The delegate does NOT keep a local reference to the underlying component.
 * ISMapComponent instances are expected to change at any time, external to the
 * control of the delegate.  Consequently, each method involving an underlying
 * component must get the current component off of the owning object.
 **/
@SuppressWarnings({"PointlessBooleanExpression", "StringEquality", "SuppressionAnnotation"})
public class UnpivotComponent extends DefaultDelegate {

    /** used in eventual keys for named parameters in mapping models */
    public static final String UNPIVOT_TRANSFORM_K_PROPKEY_PREFIX = "UNPIVOT_TRANSFORM_K_";

    /** used in eventual keys for named parameters in mapping models */
    public static final String UNPIVOT_TRANSFORM_V_PROPKEY_PREFIX = "UNPIVOT_TRANSFORM_V_";

    /**
     * representative name of property key for row Locator
     */
    public static final String UNPIVOT_ROW_LOCATOR_PROPKEY = "UNPIVOT_ROW_LOCATOR";

    /** used in eventual keys for named parameters in mapping models */
    private static final String PROPKEY_INCLUDE_NULLS  = "INCLUDE_NULLS";

    /**
     * Well known name for Unpivot component type
     **/
    public static final String COMPONENT_TYPE_NAME = "UNPIVOT";

    /**
     * Creates an Unpivot delegate around an existing unpivot component.
     *
     * @param component the component to wrap
     * @throws oracle.odi.domain.mapping.exception.MappingException if the component is not of type
     * UnpivotComponent.COMPONENT_TYPE_NAME
     */
    public UnpivotComponent(MapComponent component) throws MappingException {
        super(component);
    }

    /**
     * Creates an UnPivot delegate around an UnPivot component type.
     *
     * @param componentType the type of the wrapped component
     * @throws oracle.odi.domain.mapping.exception.MapComponentException
     * if the component type is not UnpivotComponent.COMPONENT_TYPE_NAME
     */
    public UnpivotComponent(MapComponentType componentType) throws MapComponentException {
        super(componentType);
    }

    /**
     * Creates a named UnPivot Component and creates a delegate around it
     *
     * @param owner the model owning the newly created component.
     * @param name the (model-unique) name of the component.
     *
     * @throws oracle.odi.domain.mapping.exception.MappingException in event of a general exception
     * finding the component type or creating the component.
     * @throws oracle.odi.domain.adapter.AdapterException if the component type is not registered, or if
     * the component type does not support e-scripting.  All ODI installation
     * should have Unpivot component types registered.
     */
    public UnpivotComponent(MapComponentOwner owner, String name) throws MappingException, AdapterException {
        super(owner, COMPONENT_TYPE_NAME, name);
    }
    
    /**
     * Adds an attribute to the unpivot component
     *
     * @param name the (component-unique) name of the attribute to add.
     * @param pExpressionText the expression text to set on the new attribute
     * @param pDataType data type to set on the new attribute
     * @param pSize data size to set on the new attribute
     * @param pScale data scale to set on the new attribute
     *
     * @return the newly created attribute
     *
     * @throws MappingException in the event of a general exception
     *     finding the component type or creating the component
     * @throws AdapterException in the event the component type is not
     *     registered, or if the component type does not support
     *     e-scripting.  All ODI installations should have Unpivot
     *     component types registered
     */
    public MapAttribute addAttribute(String name, String pExpressionText, IDataType pDataType, Integer pSize, Integer pScale) throws MappingException, AdapterException {
        // Only output connector point 0 receives the new attribute, unlike connected attributes,
        // which are copied onto every output point that allows additions.
        MapConnectorPoint outPoint = this.getComponent().getOutputConnectorPoint(0);
        MapAttribute newAttr = outPoint.createAttribute(name);
        MapExpression newExpr = new MapExpression(newAttr, pExpressionText);
        // The expression is attached before its cross references are read, so the scoping step
        // below sees the references parsed from the supplied text.
        newAttr.setExpression(null, newExpr);

        List<MapExpressionXRef> xrefs = newExpr.getCrossReferences();
        // With no references, for example a constant expression, the scoping input point is left
        // as it is.
        if (xrefs.size() > 0) {
            // scope the expression on the input point of the first reference
            MapConnectorPoint scopingInputPoint = xrefs.get(0).getScopingInputPoint();
            newExpr.setScopingInputPoint(scopingInputPoint);
        }

        // explicitly apply the requested data type to the new attribute
        newAttr.setDataType(pDataType, pSize, pScale);

        return newAttr;
    }

    /**
     * used to control auto-creation of attributes connected-to the map
     * component from tool or API.
     */
    @Override
    protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint,
                                           MapAttribute from,
                                           MapPathSpecifier pathSpec) throws MappingException, AdapterException {

        // all newly connected attributes are automatically copied on all
        // output connector points.
        for (MapConnectorPoint point : this.getComponent().getOutputConnectorPoints()) {
            // Output points that refuse new attributes are skipped silently, so a connect never
            // fails because of one read-only output.
            if (point.isAddAttributeAllowed()) {
                MapAttribute newAttrib = point.createAttribute(from.getName());
                // The expression is the source attribute's reference name, scoped on the input
                // point the connection came through.
                newAttrib.setExpressionText(scopingInputPoint, from.getRefName());
                newAttrib.setDataType(from.getDataType(), from.getSize(), from.getScale());
            }
        }
    }

    /**
     * Note: For this method, NO HINT means that no composite hint is available
     * but not that the user selected "NO_HINT".  The return will be a capitalized
     * representation of one of the possible <code>MapExpression.ExecuteOnLocation</code>
     * values if there is a composite hint for the selected transforms.
     * @return NO_HINT if multiple transforms with different values exist, otherwise
     * the single encountered hint value string
      */
    protected String getCompositeExecuteOnHintString() throws PropertyException, MappingException {
        MapExpression.ExecuteOnLocation result = this.getCompositeExecuteOnHint();
        if (result == null) {
            return MapExpression.ExecuteOnLocation.NO_HINT.name();
        } else {
            return result.toString();
        }
     }

    /**
     * Get the execute-on hint assigned to the unpivot component
     * @return  NULL if multiple transforms with different values exist
     *             or the hint value assigned to all of the transforms
     */
    public MapExpression.ExecuteOnLocation getCompositeExecuteOnHint() throws PropertyException, MappingException {
        List<MapAttribute> attrs = null;
        try {
            attrs = this.getAttributes();
        } catch (Exception ex) {
            // Any failure listing the attributes is rethrown as a PropertyException naming this
            // component, so callers see one exception type.
            throw new PropertyException("UnpivotComponent.GetComposteExecuteHintError", ex, this.getFullName());
        }
        // This initial value is overwritten on the first pass and never returned; with no
        // attributes the loop does not run and null comes back.
        MapExpression.ExecuteOnLocation attrHint = MapExpression.ExecuteOnLocation.NO_HINT;
        MapExpression.ExecuteOnLocation result = null;
        for (MapAttribute attr : attrs) {
            attrHint = attr.getExecuteOnHint();
            // The first attribute's hint becomes the candidate; one that differs ends the scan
            // with null, so two attributes holding HINT_A and HINT_B yield null, while all holding
            // HINT_A yield HINT_A.
            if (result == null) {
                result = attrHint;
            } else {
                if (result != attrHint) {
                    result = null;
                    break;
                }
            }
        }
        return result;
    }
    
    
    /**
     * Set ExecuteOnHint property for each transform in the Unpivot component
     */
    protected void setCompositeExecuteOnHintByString(String hint) throws PropertyException, MappingException
    {
       // valueOf expects the exact constant name and throws IllegalArgumentException for any other
       // string, including the lower-case form.
       setCompositeExecuteOnHint(MapExpression.ExecuteOnLocation.valueOf(hint));
    }
        
    /**
     * Set ExecuteOnHint property for each transform in the Unpivot component
     */
    public void setCompositeExecuteOnHint(MapExpression.ExecuteOnLocation hint) throws PropertyException, MappingException
    {
        List<MapAttribute> attrs = null;
        try {
            attrs = this.getAttributes();
        } catch (Exception ex) {
            throw new PropertyException("UnpivotComponent.GetComposteExecuteHintError", ex, this.getFullName());
        }
        for (MapAttribute attr : attrs) {
            // The same hint goes to every attribute, so a later composite read returns this hint
            // whenever at least one attribute exists.
            attr.setExecuteOnHint(hint);
        }
    }

    /**
     * returns possible attributes which can act as a record indicator in an 
     * unpivot transform
     *
     * A null value is always added first to the list.
     */
    public List<MapAttribute> getRowLocatorCandidates() throws MappingException, AdapterException {
        List<MapAttribute> rowLocators = new ArrayList<MapAttribute>();

        // add a null value, representing NO ROW LOCATOR is available
        rowLocators.add(null);

        for (MapAttribute attr : this.getAttributes()) {
            // attributes which HAVE an expression are not candidates
            if (attr.getExpression() == null || attr.getExpression().getText() == null
                || attr.getExpression().getText().isEmpty()) {
                rowLocators.add(attr);
            }
        }

        return rowLocators;
    }

    /**
     * retrieves the attribute which is used to drive the iterations of the
     * transform.
     *
     * @return null if not set, else the attribute which is assigned to hold
     * the row marker
     */
    public MapAttribute getRowLocator() throws MappingException, AdapterException {
        Object value = this.getComponent().getPropertyValue(UNPIVOT_ROW_LOCATOR_PROPKEY);

        // A stored attribute that no longer belongs to the component is reported as null, so a
        // removed attribute never stays active as the row locator.
        if (value instanceof MapAttribute
            && this.getComponent().getAttributes().contains((MapAttribute)value)) {

            return (MapAttribute)value;
        } else {
            return null;
        }
    }

    /**
     * sets the attribute used in the Unpivot component as
     * the row marker
     *
     * @param rowLocator either null, to clear the selection,
     * or one of the valid attributes selectable
     *
     * @see #getRowLocatorCandidates()
     */
    public void setRowLocator(MapAttribute rowLocator) throws MappingException, AdapterException {
        Property p = this.getComponent().getProperty(UNPIVOT_ROW_LOCATOR_PROPKEY);
        // Null is stored as is and clears the selection; the value is not checked against the
        // candidate list.
        p.setValue(rowLocator);
    }
    
    /**
     * Returns true if include nulls property is set
     */
    public boolean isIncludeNulls() throws PropertyException
    {
        return getBooleanPropertyValue(PROPKEY_INCLUDE_NULLS);
    }
    
    /**
     * Sets the include nulls property of the Unpivot component
     */
    public void setIncludeNulls(boolean includeNulls)  throws PropertyException
    {
        setBooleanPropertyValue(PROPKEY_INCLUDE_NULLS, includeNulls);    
    }
    
    /**
     * returns collection of possible attributes which can act as value 
     * attributes in an unpivot transform.
     *
     * Following attributes are not allowed:
     * 1. key attribute
     * 2. attribute with generated value 
     */
    public List<MapAttribute> getValueLocators() throws MappingException, AdapterException {
        // collect value locator candidates out of the attribute list
        MapAttribute rowLocator = this.getRowLocator();
        List<MapAttribute> vLocators = new ArrayList<MapAttribute>();
        for (MapAttribute attr : this.getAttributes()) {
            // The row locator is excluded; equals on a null row locator is false, so every
            // expression-less attribute qualifies then.
            if (attr.equals(rowLocator)) {
                continue;
            }

            if (attr.getExpression() == null || attr.getExpression().getText() == null
                || attr.getExpression().getText().isEmpty()) {
                vLocators.add(attr);
            }
        }

        return vLocators;
    }


    /** Returns the single attribute which can act as ValueLocator.
     *
     *  It throws an exception in case it can't select exactly one value locator attribute.
     */
    public MapAttribute getValueLocator() throws MappingException, AdapterException {
        List<MapAttribute> vLocators = this.getValueLocators();

        // Zero candidates and several candidates both fail here, so single-value transforms need
        // exactly one expression-less attribute besides the row locator.
        if(vLocators.size()!=1){
            throw new PropertyException("UnpivotComponent.CanNotDecideWhichAttributeCanActAsValueLocatorForTransform", this.getName());
        }

        return vLocators.get(0);
    }

    /**
     * This method is invoked whenever the validation of the object is triggered.
     * The method should be quick and extremely robust.
     * The indicated issue should be sufficiently described to allow the
     * end user to act on it.
     * <p/>
     * The debug flag indicates if the reporting of RootIssue objects
     * should be supplemented with useful debugging information.  This
     * debugging information may be technical in nature, and thus not
     * be useful to a typical end user.
     *
     * @param result a list to which RootIssue objects are added
     * @param debug true if completed/detailed validation requested
     *
     * @return true if warnings or errors were added
     */
    @Override
    protected boolean customValidation(List<RootIssue> result, boolean debug) {
        boolean foundError = false;

        try {
            MapAttribute rowLocator = this.getRowLocator();
            List<MapAttribute> valueLocators = this.getValueLocators();
            // The checks form a chain: without a row locator, value locators are not checked;
            // without value locators, the transforms are not checked.
            if (rowLocator == null) {
                foundError = true;
                result.add(new RootIssue(RootIssue.Level.ERROR,
                                         this,
                                         "UnpivotComponent.UnpivotComponentRowLocatorNotExistErr",
                                         this.getName()));
            } else if (valueLocators.isEmpty()) {
                foundError = true;
                result.add(new RootIssue(RootIssue.Level.ERROR,
                                         this,
                                         "UnpivotComponent.NoAttributeCanActAsValueLocatorInTransform",
                                         this.getName()));
            } else {
                Collection<Property> transKeyList = this.getTransformKeys();
                Set<String> keysExisted = new HashSet<String>();
                for (Property transKey : transKeyList) {
                    // priority 1: key expression cannot be empty
                    if (transKey.getStringValue() == null || transKey.getStringValue().isEmpty()) {
                        foundError = true;
                        result.add(new RootIssue(RootIssue.Level.ERROR,
                                                 this,
                                                 "UnpivotComponent.UnpivotComponentTransformKeyExpressionIsEmpty",
                                                 this.getName(),
                                                 rowLocator.getName()));
                    }

                    // priority 2: key expression cannot be duplicated
                    if (keysExisted.contains(transKey.getStringValue())) {
                        foundError = true;
                        result.add(new RootIssue(RootIssue.Level.ERROR,
                                                 this,
                                                 "UnpivotComponent.UnpivotComponentTransformKeyExpressionDuplicated",
                                                 this.getName(),
                                                 rowLocator.getName(), transKey.getStringValue()));
                    }

                    keysExisted.add(transKey.getStringValue());

                    // priority 3: value locator expression could be empty, report an error in this case.
                    Map<MapAttribute, MapExpression> vLocatorExprs = this.getTransformExpressions(transKey);
                    for (Map.Entry<MapAttribute, MapExpression> pair : vLocatorExprs.entrySet()) {
                        MapExpression me = pair.getValue();
                        MapAttribute vLocator = pair.getKey();
                        if (me == null || me.getText() == null || me.getText().isEmpty()) {
                            foundError = true;
                            result.add(new RootIssue(RootIssue.Level.ERROR,
                                                     this,
                                                     "UnpivotComponent.UnpivotComponentTransformValueLocatorExpressionIsEmpty",
                                                     this.getName(), vLocator.getName()));
                        }
                    }
                }
            }
        } catch (Exception e) {

            foundError = true;
            result.add(new RootIssue(RootIssue.Level.ERROR, this, e.getMessage()));
        }

        return foundError;
    }


    /**
     * retrieves the key values of the transform
     *
     * @return list of properties whose name is prefixed with UNPIVOT_TRANSFORM_K_
     * and whose attribute context is the selected row locator.
     */
    public Collection<Property> getTransformKeys() throws MappingException, AdapterException {
        List<Property> transformProperties = new ArrayList<Property>();
        MapAttribute rowLocator = this.getRowLocator();
        if (rowLocator != null) {
            for (Property property : rowLocator.getAllProperties()) {
                // The name must start with the prefix; a match anywhere else in the name does not
                // count.
                if (property.getName().indexOf(UNPIVOT_TRANSFORM_K_PROPKEY_PREFIX) == 0) {
                    transformProperties.add(property);
                }
            }
        }

        return transformProperties;
    }

    /**
     * Adds a new key property with the supplied expression and creates
     * the associated value property on any attribute context which can be 
     * used as the value locator based on the supplied expression
     *
     * @param keyExpr the new key expression to be added.
     * @param valExpr the valExpr to be assigned to the value holder value.
     * @throws oracle.odi.domain.mapping.exception.MappingException in event of general mapping exception.
     * @throws oracle.odi.domain.adapter.AdapterException in event of exception through adapter.
     */
    public void addTransform(String keyExpr,
                             String valExpr) throws MappingException,
                                                    AdapterException {
        Map<MapAttribute, String> locatorExprs = new HashMap<MapAttribute, String>();
        // getValueLocator throws unless exactly one value locator exists, so this overload works
        // only in that case.
        locatorExprs.put(this.getValueLocator(), valExpr);
        this.addTransforms(keyExpr, locatorExprs);
    }
    
    /**
     * Adds a new transform with the supplied map of value values to locators.
     *
     * This allows control over provisioning values on a set af attributes associated
     * to the ODI attribute selected to be the row locator as well.
     *
     * @param keyExpr the new key expression to be added.
     * @param locatorExprs expressions to be assigned to each value locator
     *
     * @throws MappingException in event of general mapping exception.
     * @throws AdapterException in event of exception through adapter.
     *
     */
    public void addTransforms(String keyExpr,
                              Map<MapAttribute, String> locatorExprs) throws MappingException,
                                                                             AdapterException {

        // The key is created first because its name supplies the suffix that the value property
        // names are built from.
        Property propKey = addTransformKey(keyExpr);
        setTransformExpressions(propKey,locatorExprs);

        return;
    }
    
    /**
     * Adds a new key property with the supplied expression on the row locator.
     * 
     * If the key expression is null or empty, a quoted default made of the
     * row locator name and the key suffix is used.
     *
     * @return a reference to the newly added key property.
     *
     * @throws MappingException in event of general mapping exception.
     * @throws AdapterException in event of exception through adapter.
     */
    public Property addTransformKey(String keyExpr) throws MappingException, AdapterException {

        List<String> existingNames = new ArrayList<String>();
        for (Property prop : this.getTransformKeys()) {
            existingNames.add(prop.getName());
        }

        // find a unique keyname
        int suffix = 0;
        String propKey = UNPIVOT_TRANSFORM_K_PROPKEY_PREFIX + suffix;
        while (existingNames.contains(propKey)) {
            suffix++;
            propKey = UNPIVOT_TRANSFORM_K_PROPKEY_PREFIX + suffix;
        }

        Property prop = null;
        MapAttribute keyLocator = this.getRowLocator();
        if (keyLocator != null) {
            prop = keyLocator.createProperty(PropertyDefinition.PropertyType.STRING, propKey);
            prop.setIsHidden(true);
            if( keyExpr == null || keyExpr.isEmpty()){
                // The default key is a quoted literal of the row locator name plus the suffix; for
                // a locator named ROWID with suffix 3 it is 'ROWID3'.
                keyExpr = "'"+keyLocator.getName() + suffix + "'";
            }
            prop.setValue(keyExpr);
        } else {
            // Without a row locator no key can be stored, so this always fails before anything is
            // created.
            throw new PropertyException("UnpivotComponent.UnpivotComponentKeyNotExistErr",
                                        this.getName());
        }

        return prop;
    }
    
    /**
     * chekcs and/or creates properties of type Expression with name of the form
     * UNPIVOT_TRANSFORM_V_ for every value locator attribute and returns
     *
     * @return a map which contains the value locator attribute and it's expression
     *
     */
    public Map<MapAttribute, MapExpression> getTransformExpressions(Property keyProp) throws MappingException, AdapterException {
        // value property name is constructed by calling substring method of
        // key property name and remove the prefix.
        String valKey = UNPIVOT_TRANSFORM_V_PROPKEY_PREFIX +
                        keyProp.getName().substring(UNPIVOT_TRANSFORM_K_PROPKEY_PREFIX.length());
        List<MapAttribute> vLocators = this.getValueLocators();

        Map<MapAttribute, MapExpression> vLocatorExprs = new HashMap<MapAttribute, MapExpression>();
        for (MapAttribute vLocator : vLocators) {

            Property prop = null;
            if (!vLocator.isPropertyDefined(valKey)) {
                // A missing value property is created hidden with empty text, which validation
                // later reports as an empty value expression.
                prop = vLocator.createProperty(PropertyDefinition.PropertyType.EXPRESSION, valKey);
                prop.setIsHidden(true);
                prop.setValue("");
            } else {
                prop = vLocator.getProperty(valKey);
            }

            vLocatorExprs.put(vLocator, prop.getExpressionValue());
        }

        return vLocatorExprs;
    }
    
    /**
     * Assigns values to an unpivot value expression
     *
     */
    public void setTransformExpressions(Property keyProp, Map<MapAttribute, String> vLocatorExprs)  throws MappingException, AdapterException {
        Map<MapAttribute, MapExpression> locatorExprs = this.getTransformExpressions(keyProp);
        
        for (Map.Entry<MapAttribute,MapExpression> pair : locatorExprs.entrySet()) {
            // Locators missing from the supplied map, or mapped to null, keep their current
            // expression text.
            String expr = vLocatorExprs.get(pair.getKey());
            if (expr != null) {
                pair.getValue().setText(expr);

                // A forward reference is registered only when the new text refers to exactly one
                // source; the reference key is R followed by the transform suffix, for example R2.
                if (pair.getValue().getReferenceCount() == 1) {
                    MapAttribute srcAttr = pair.getValue().getCrossReferences().get(0).getReferencedAttribute();
                    if (srcAttr != null) {
                        String refKey = "R"+keyProp.getName().substring(UNPIVOT_TRANSFORM_K_PROPKEY_PREFIX.length());
                        srcAttr.addForwardReference(
                                    new MapExpressionXRef(
                                        pair.getValue(), (IExpressionReferencedObject)srcAttr, expr,
                                        refKey));
                    }
                }
            }
        }
    
        return;
    }

    /**
     * removes an existing transform from the component
     *
     * @param transformKey the transform to remove
     *
     * @throws MappingException in event of general mapping exception.
     * @throws AdapterException in event of exception through adapter.
     *
     */
    public void removeTransform(Property transformKey) throws MappingException, AdapterException {
        // remove key property, which should always exist
        MapAttribute rowLocator = this.getRowLocator();
        // The key is removed only from the current row locator; with no row locator the key
        // property is left in place.
        if (rowLocator != null && rowLocator.isPropertyDefined(transformKey.getName())) {
            rowLocator.removeProperty(transformKey.getName());
        }

        // remove value property, which might not exist
        String valKey = UNPIVOT_TRANSFORM_V_PROPKEY_PREFIX + 
                        transformKey.getName().substring(UNPIVOT_TRANSFORM_K_PROPKEY_PREFIX.length());
        // Value properties are removed only from the current value locators, so an attribute that
        // has since acquired an expression keeps its value property.
        List<MapAttribute> valueLocators = this.getValueLocators();
        for (MapAttribute valueLocator : valueLocators ) {
            if (valueLocator.isPropertyDefined(valKey)) {
                valueLocator.removeProperty(valKey);
            }
        }
        
    }
    
    /**
     * reorder the Transform records; currently does nothing
     */
    public void reorderTransform(Property transformKey, int i) {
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
        // File technologies are always rejected, even when the inherited check passes.
        return super.isValidForTechnology(techno, issues) && !techno.isFileTechnology();
    }
    
}
