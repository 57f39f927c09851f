package oracle.odi.domain.mapping;

import oracle.odi.domain.mapping.exception.MappingException;

/**
 * Represents a MapConnectorPoint of "Input" type.
 */
public class InputConnectorPoint extends MapConnectorPoint
{

    /**
    * Constructor - not meant for end users.
    */
    private InputConnectorPoint()
    {
        // Used only for construction without an owner; such a point is registered with no
        // component.
        super();
    }

    /**
     * Construct a new connectorpoint with the supplied owner, role and name.
     * @param owner - the component that owns this connector point
     * @param role - role of the connector point
     * @param name - the name given to the new connector point.
     */
    protected InputConnectorPoint(MapComponent owner,MapConnectorPointRole role, String name)
            throws MappingException
    {
      // Direction is fixed to INPUT here, so this class always yields input points whatever role
      // is passed in.
      super(owner,role,name,Direction.INPUT);
      // A null owner is allowed; the point is then created detached and registered with no
      // component.
      if (owner != null)
      {
        // Registration happens after the super call, so the point is fully built with its name and
        // direction before its owner's input list can see it.
        owner.addInputConnectorPoint(this);
      }
    }
    
}
