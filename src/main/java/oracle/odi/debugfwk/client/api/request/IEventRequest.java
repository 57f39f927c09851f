/*
 * Marker request type with no methods; JAXB binds it through AnyTypeAdapter.
 */
package oracle.odi.debugfwk.client.api.request;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import oracle.odi.debugfwk.core.AnyTypeAdapter;

@XmlJavaTypeAdapter(AnyTypeAdapter.class)
public interface IEventRequest extends IRequest {

}
