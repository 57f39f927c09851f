package oracle.odi.debugfwk.core.internal.json;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.eclipse.persistence.jaxb.MarshallerProperties;

import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * Turns a debugger message (request, response or event) into its JSON text, through the JAXB
 * bindings of the classes listed in {@link IJsonAble#JSONABLE_CLASSES}. The root element names
 * the type, so that {@link JSONDeserializer} can build the object back.
 */
public class JSONSerializer
{
    static final String MEDIA_TYPE = "application/json";

    /**
     * Built lazily under the class lock. Read it only through getContext.
     */
    private static JAXBContext context;

    /**
     * The binding context over the JSON-able classes, built once.
     */
    static synchronized JAXBContext getContext() throws JAXBException
    {
        // Checked inside the synchronized method, so concurrent first calls still build only one
        // context.
        if (context == null)
        {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put(MarshallerProperties.MEDIA_TYPE, MEDIA_TYPE);
            // Only the classes in JSONABLE_CLASSES are bound. A message class must be listed there
            // to be written or read.
            context = JAXBContextFactory.createContext(IJsonAble.JSONABLE_CLASSES, properties);
        }
        return context;
    }

    public String serialize(Object pObject) throws JAXBException
    {
        // A marshaller per call, because marshallers are not thread-safe. The media type is set on
        // each one.
        Marshaller marshaller = getContext().createMarshaller();
        marshaller.setProperty(MarshallerProperties.MEDIA_TYPE, MEDIA_TYPE);
        StringWriter writer = new StringWriter();
        marshaller.marshal(pObject, writer);
        return writer.toString();
    }
}
