/*
 * Binds one class with JAXB so that configuration objects can be written to and read from XML
 * streams. The context is built once in the constructor, and a new marshaller or unmarshaller is
 * created on each call and kept in a field. Every JAXB or StAX failure is rethrown as
 * OdiVcsXMLConfigException. The streams are neither opened nor closed here; the caller owns them.
 */
package oracle.odi.core.service.vcs.generic.config;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.resources.Messages;

public class OdiVcsXMLConfigReaderImpl implements IOdiVcsXMLConfigReader
{
  private JAXBContext jaxbContext;

  private Unmarshaller unmarshaller;

  private Marshaller marshaller;

  public OdiVcsXMLConfigReaderImpl(Class className) throws OdiVcsXMLConfigException
  {
    try
    {
      // Fails at construction if the class cannot be bound, so later calls can assume the context
      // exists.
      this.jaxbContext = JAXBContext.newInstance(className);
    }
    catch (JAXBException e)
    {
      throw new OdiVcsXMLConfigException(e, Messages.ODI_VCS_CONFIGURATION_FAILED);
    }
  }

  /**
   * Writes the given object as formatted XML to the output stream.
   *
   */
  public void marshal(Object object, OutputStream output) throws OdiVcsXMLConfigException
  {
    try
    {
      this.marshaller = this.jaxbContext.createMarshaller();
      // Output is indented for readability; the XML content is unchanged.
      this.marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
          Boolean.TRUE);   
      this.marshaller.marshal(object, output);

    }
    catch (JAXBException e)
    {
      throw new OdiVcsXMLConfigException(e, Messages.ODI_VCS_CONFIGURATION_FAILED);
    }

  }

  public Object unmarshal(InputStream input) throws OdiVcsXMLConfigException
  {
    try
    {
      this.unmarshaller = this.jaxbContext.createUnmarshaller();
    }
    catch (JAXBException e)
    {
      throw new OdiVcsXMLConfigException(e, Messages.ODI_VCS_CONFIGURATION_FAILED);
    }
    
    Object result = null;
    try 
    {
      // DTDs and external entities are not resolved
      XMLInputFactory inputFactory = XMLInputFactory.newInstance();
      inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      XMLStreamReader reader = inputFactory.createXMLStreamReader(input);
      result = this.unmarshaller.unmarshal(reader);
    } 
    catch (JAXBException e)
    {
      throw new OdiVcsXMLConfigException(e,Messages.ODI_VCS_CONFIGURATION_FAILED);
    }
    catch (XMLStreamException e)
    {
      throw new OdiVcsXMLConfigException(e,Messages.ODI_VCS_CONFIGURATION_FAILED);
    }
    return result ;

  }


  
}
