package oracle.odi.debugfwk.core.internal.json;

import java.io.StringReader;

import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.persistence.jaxb.UnmarshallerProperties;

/**
 * Builds a debugger message back from the JSON text written by {@link JSONSerializer}; the root
 * element tells which class to build.
 */
public class JSONDeserializer
{
    public Object deserialize(String pMessage) throws JAXBException
    {
        // A new unmarshaller per call: JAXB unmarshallers are not thread-safe, while the shared
        // context is.
        Unmarshaller unmarshaller = JSONSerializer.getContext().createUnmarshaller();
        unmarshaller.setProperty(UnmarshallerProperties.MEDIA_TYPE, JSONSerializer.MEDIA_TYPE);
        // getValue unwraps a JAXBElement to its value, so callers always get the message object
        // itself.
        return JAXBIntrospector.getValue(unmarshaller.unmarshal(new StreamSource(new StringReader(pMessage))));
    }
}
