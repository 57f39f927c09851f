package oracle.odi.domain.mapping;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.component.IReusableMappingHolder;
import oracle.odi.domain.mapping.component.SignatureComponentDelegate;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;

/**
 * Represents a component which holds a Signature Owner.
 */
public interface IMapSignatureOwnerHolder extends IReusableMappingHolder
{
	/**
	 * Get the IMapSignatureOwner held by this Component.
	 */
	IMapSignatureOwner getSignatureOwner() throws MapComponentException, AdapterException, PropertyException;

    /**
     * Find the SignatureComponentDelegate bound to the passed-in Connector point.
     * @param searchCP
     * @return the SignatureComponentDelegate that binds the MapConnectorPoint, or null if not found
     */
    SignatureComponentDelegate findSignatureComponent(MapConnectorPoint searchCP);
    
    /**
     * Find the SignatureComponentDelegate bound to the passed-in Connector point.
     * @param issues - list of issues to possibly add messages to
     * @param searchCP
     * @return the SignatureComponentDelegate that binds the MapConnectorPoint, or null if not found
     */
    SignatureComponentDelegate findSignatureComponent(List<RootIssue> issues, MapConnectorPoint searchCP);

    /**
     * Finds the component attribute associated with the signature attribute passed in.
     * @param sigAttr - Signature attribute to find the component attribute for.
     * @return MapAttribute matching the signature attribute.
     */
    MapAttribute findComponentAttributeForSignatureAttribute(MapAttribute sigAttr) throws AdapterException, MappingException;
    
    /**
     * Finds the signature attribute associated with the component attribute passed in.
     * @param compAttr - Component attribute to find the signature attribute for.
     * @return MapAttribute matching the component attribute.
     */
    MapAttribute findSignatureAttributeForComponentAttribute(MapAttribute compAttr) throws AdapterException, MappingException;
    
    /**
     * Find the connector point that maps to the mapping input signature.
     * @param inputSignatureComponent - the input signature bound to connectorpoint
     * @return the found connectorpoint.
     */
    MapConnectorPoint findConnectorPointForSignature(IMapComponent inputSignatureComponent) throws AdapterException, MappingException;

    /**
     * Gets the GUID of the signature, not of the holder.
     */    
    @Override
    String getGUID();
    
    
    /**
     * Returns true if the passed-in input signature attribute has an expression.
     * @param sigAttribute 
     */
    boolean inputSignatureAttributeHasExpression(MapAttribute sigAttribute) throws AdapterException, MappingException;
 
}
