/*
 * Common base type for signature components, forwarding three constructor forms to DefaultDelegate
 * and adding no behavior of its own. ReusableMappingComponent treats the input and output
 * signatures it finds in a reusable mapping as this type when matching them to its connector
 * points.
 */
package oracle.odi.domain.mapping.component;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;

public class SignatureComponentDelegate extends DefaultDelegate {

  protected SignatureComponentDelegate(MapComponent pComponent)
      throws MappingException {
    super(pComponent);
  }

  protected SignatureComponentDelegate(MapComponentType type)
      throws MapComponentException {
    super(type);
  }

  public SignatureComponentDelegate(MapComponentOwner pOwner,
      String componentTypeName, String pName) throws MappingException,
      AdapterException {
    super(pOwner, componentTypeName, pName);
  }
}
