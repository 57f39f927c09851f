package oracle.odi.domain.mapping.component;

import java.util.List;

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
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;

/**
 * Distinct component delegate.
 */
public class DistinctComponent extends DefaultDelegate {

    /**
     *  Distinct component type name
     */
    public static final String COMPONENT_TYPE_NAME = "DISTINCT";

    //=======================================================================
    // Constructors
    //=======================================================================

    /**
     * Constructs a new delegate, associated with given Distinct component.
     *
     * @see MapComponent#resolveDelegateInstance()
     *
     * @param component Map component
     *
     *
     * @throws MappingException
     *             If component type of given component is not supported by
     *             this delegate.
     */
    public DistinctComponent(final MapComponent component) throws MappingException {
        super(component);
    }

    /**
     * Constructs a new delegate, associated with given Distinct component type.
     *
     * @see MapComponent#resolveDelegateInstance()
     *
     * @param componentType A Map component type, whose COMPONENT_TYPE_NAME must match
     *
     *
     * @throws MapComponentException If this type does not match supported type.
     */
    public DistinctComponent(final MapComponentType componentType) throws MapComponentException {
        super(componentType);
    }

    /**
     * Creates a new distinct component inside the given component owner map.
     *
     * @param owner component owner in which the new component is to be created
     * @param name name to create
     *
     * @throws MappingException  if the component name is not unique
     * @throws AdapterException  in case of adapter problem
     */
    public DistinctComponent(final MapComponentOwner owner, final String name)
            throws MappingException, AdapterException {

        super(owner, COMPONENT_TYPE_NAME, name);
    }

    //=======================================================================
    //  Public methods
    //=======================================================================

    /**
     * Adds a new expression for computing the value of the specified column.
     * Creates a simple expression of form <code>Expression text</code>.
     * The dataType, size and scale parameters are set on the new attribute.
     *
     * @param name  Name of the column
     * @param pExpressionText Expression text
     * @param pDataType   dataType of the attribute, may be null
     * @param pSize  size of the attribute, may be null
     * @param pScale  scale of the attribute, may be null
     *
     * @return The new Attribute object.
     *
     * @throws MappingException  if the component name is not unique
     * @throws AdapterException  in case of adapter problem
     */
    public MapAttribute addAttribute(final String  name, final String pExpressionText,
                                     final IDataType pDataType, final Integer pSize,
                                     final Integer pScale) throws MappingException, AdapterException {

        MapAttribute newAttr;       // new MapAttribute
        MapExpression newExpr;      // the new MapExpression
        List<MapExpressionXRef> xrefs;  // The cross references

        // Create the new MapAttribute
        MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);
        // The attribute is always created on output connector point 0; any other output points of
        // the component get nothing from this method.
        newAttr = outPoint.createAttribute(name);

        // Create the new MapExpression
        newExpr = new MapExpression(newAttr, pExpressionText);
        // The expression is attached with a null scoping input point first; the scoping point is
        // only filled in below once cross references have been parsed from the text.
        newAttr.setExpression(null, newExpr);

        // Get the cross references of the new expression
        xrefs = newExpr.getCrossReferences();

        // Set the scoping input point of DISTINCT
        if (xrefs.size() > 0) {
            // Only the first cross reference decides the scoping input point, so an expression
            // mixing attributes from several inputs is scoped to whichever reference comes first.
            // With no references, such as a literal, no scoping point is set.
            MapConnectorPoint scopingInputPoint = xrefs.get(0).getScopingInputPoint();
            newExpr.setScopingInputPoint(scopingInputPoint);
        }

        // Set the dataType attributes values
        newAttr.setDataType(pDataType, pSize, pScale);

        return newAttr;
    }

    @Override
    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues)throws MappingException {
        // Rejected on file technologies and on any technology that does not report distinct
        // support, even when the inherited checks pass.
        return  super.isValidForTechnology(techno, issues) &&
                !techno.isFileTechnology() &&
                techno.isDistinctSupported();
    }

    @Override
    public boolean isRecommendedForTechnology(ITechnology techno, List<RootIssue> issues)throws MappingException {
        return true;
    }

    //========================================================================
    //   Protected methods
    //========================================================================
    @Override
    protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint,
                                           MapAttribute from,
                                           MapPathSpecifier pathSpec)
            throws MappingException, AdapterException {
        // Unlike addAttribute, this adds the incoming attribute to every output point that allows
        // new attributes. Points that refuse additions are skipped silently.
        for (MapConnectorPoint point : getComponent().getOutputConnectorPoints()) {
            if (point.isAddAttributeAllowed()) {
                /*
                 * Create the attribute.
                 */
                final MapAttribute newAttrib = point.createAttribute(from.getName());
                // The expression refers directly to the source attribute through the given path,
                // instead of parsing text the way addAttribute does.
                newAttrib.setExpression(scopingInputPoint, from, pathSpec);

                // By default, it will have the same type as incoming attribute.
                newAttrib.setDataType(from.getDataType(), from.getSize(), from.getScale());
            }
        } // loop on each output connector point

    }
}
