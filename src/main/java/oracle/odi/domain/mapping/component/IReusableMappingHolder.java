package oracle.odi.domain.mapping.component;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;

/**
 *  <p>
 *  This is a super interface for all components that hold a reusable mapping instance.  A reusable mapping instance contains the data used for the reusable mapping component.  
 *  </p>
 */
public interface IReusableMappingHolder extends IMapComponent {

    /** 
     * Gets the instance of the reusable mapping that this component represents
     * @return ReusableMapping or null if no reusable mapping is bound to this component yet.
     * @throws MapComponentException 
     */
    public ReusableMapping getReusableMapping() throws MapComponentException, AdapterException, PropertyException;
    
    /**
      * Get the OutputSignature for the passed in ConnectorPoint in the reusable mapping that this component represents
      * Returns null if this incoming connector does not map to an input signature of the reusable mapping
      * @param scopingPoint The connector point to find output signature for
      * @return OutputSignature connected to the passed in component or null 
      */
     public OutputSignature findOutputSignature (MapConnectorPoint scopingPoint);
     
     /**
      * Get the OutputSignature for the passed in ConnectorPoint in the reusable mapping that this component represents
      * Returns null if this incoming connector does not map to an input signature of the reusable mapping. 
      * Collects any error encountered.
      * 
      * @param errors the list of errors
      * @param scopingPoint The connector point to find output signature for
      * @return OutputSignature connected to the passed in component or null 
      */
     public OutputSignature findOutputSignature(List<RootIssue> errors,
                                                MapConnectorPoint scopingPoint);

    /**
	 * This method returns the RMC attribute that adapts the passed in signature attribute
	 * @param sigAttr An InputSignature attribute to find RMC attribute for
	 * @return Attribute of RMC that adapts the passed in InputSignature attribute
	 * @throws MappingException  
	 * @throws AdapterException 
	 */
    public MapAttribute findRMCAttributeForSignatureAttribute(MapAttribute sigAttr)
            throws AdapterException, MappingException;

    /**
     * This method returns an OutputSignature attribute that RMC attribute adapter connects to
     * @param rmcAttr An attribute of RMC to find the OutputSignature binding for
     * @return OutputSignatureComponent attribute from the RMC that is bound to the passed in attribute of the current component
     * @throws MappingException 
     * @throws AdapterException 
     */
    public MapAttribute findSignatureAttributeForRMCAttribute(MapAttribute rmcAttr)
            throws AdapterException, MappingException;
    /**
     * 
     * @param pSigComp The inputsignature/outputsignature to find the RMC CP for
     * @return connector point of the RMC that is bound to the passed in signature component
     * @throws AdapterException 
     * @throws MappingException 
     */
    public MapConnectorPoint findRMCCPForSignature(IMapComponent pSigComp)
            throws AdapterException, MappingException;
    /**
     * Returns the GUID of the reusable mapping that this component holds.
     * @return String representation of the GUID that identifies the reusable mapping that this model component is associated with. 
     */
    @Override
    public String getGUID ();  
}
