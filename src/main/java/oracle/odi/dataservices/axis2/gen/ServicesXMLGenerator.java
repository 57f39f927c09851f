/*
 * Builds an Axis2 services.xml in memory and serializes it to a stream. Services are collected as
 * ServiceConfig entries through addService, in call order. generate then builds one serviceGroup
 * root holding one service element per entry and writes it with a default Transformer. The DOM
 * document is created lazily and kept in mDoc, so generate is meant to run once per instance,
 * since a DOM document takes a single root element.
 */
package oracle.odi.dataservices.axis2.gen;

import com.torrorix.tools.core.exception.SnpsRuntimeException;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates an Axis 2 deployment descriptor for an aar file.
 * The resulting generated XML looks like this :
 * <serviceGroup name="webapp">
       <service name="D_TARGET">
          <messageReceivers>
             <messageReceiver mep="http://www.w3.org/2004/08/wsdl/in-out" class="oracle.odi.dataservices.axis2.fwk.DataServicesMessageReceiver"/>
          </messageReceivers>
          <parameter name="ServiceClass" locked="false">oracle.dwg.odi.ws.webapp.TargetdataService</parameter>
       </service>
   </serviceGroup>
   
 */
public class ServicesXMLGenerator
{
    private String mServiceGroup;
    /**
     * Entries keep insertion order and are not deduplicated, so the XML lists services exactly as
     * they were added.
     */
    private List mServiceList = new ArrayList();
    private Document mDoc;
    public static final String DEFAULT_RECEIVER = "org.apache.axis2.receivers.RawXMLINOutMessageReceiver"; 
    
    /**
     * Describes a service that can be added to a services.xml file.
     *
     */
    protected class ServiceConfig
    {
        private String mServiceClassName;
        private String mServiceName;
        private String mMessageReceiverName;

        /**
         * Gets the message receiver's name
         * @return
         */
        protected String getMessageReceiverName()
        {
            return mMessageReceiverName;
        }

        /**
         * Gets the name of the service's implementation class to use
         * @return
         */
        protected String getServiceClassName()
        {
            return mServiceClassName;
        }
        
        /**
         * Gets this service's name
         * @return
         */
        protected String getServiceName()
        {
            return mServiceName;
        }
        
        public ServiceConfig(String pServiceName, String pServiceClassName, String pMessageReceiverName)
        {
            mServiceClassName = pServiceClassName;
            mServiceName = pServiceName;
            mMessageReceiverName = pMessageReceiverName;
        }
    }

    public ServicesXMLGenerator(String pServiceGroup)
    {
        mServiceGroup = pServiceGroup;
    }
    
    /**
     * Constructor for generating a services.xml with one service.
     */
    public ServicesXMLGenerator(String pServiceName, String pServiceClassName, String pMessageReceiverName)
    {
        // The service name doubles as the group name, so a service D_TARGET yields a group
        // D_TARGET containing only that service.
        this(pServiceName);
        addService(pServiceName, pServiceClassName, pMessageReceiverName);
    }
    
    
    /**
     * Gets the list of declared services
     * @return
     */
    private List getServiceList()
    {
        return mServiceList;
    }
    
    public void addService(String pServiceName, String pServiceClassName, String pMessageReceiverName)
    {
        // A repeated service name is not rejected; two calls with the same name produce two
        // service elements.
        getServiceList().add(new ServiceConfig(pServiceName, pServiceClassName, pMessageReceiverName));
    }
        
    /**
     * Generates the services.xml file to the specified output stream.
     * @param pOutputStream
     */
    public void generate(OutputStream pOutputStream)
    {
        try
        {
            Document document = getDoc();
            
            // a serviceGroup element
            Element groupElement = getDoc().createElement("serviceGroup");
            
            // serviceGroup/@name
            groupElement.setAttribute("name", getServiceGroup());
            
            // serviceGroup contains as many services elements we have
            Iterator iter = getServiceList().iterator();
            while (iter.hasNext())
            {
                ServiceConfig serviceConfig = (ServiceConfig) iter.next();
    
                Element serviceElement = createServiceElement(serviceConfig);
                groupElement.appendChild(serviceElement);
            }
    
            // The root is attached only after all service children are built, making it the
            // document element.
            getDoc().appendChild(groupElement);
    
            // Use a Transformer for output
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.transform(new DOMSource(document), new StreamResult(pOutputStream));
        }
        catch (FactoryConfigurationError e)
        {
            throw new SnpsRuntimeException(e);
        }
        catch (TransformerConfigurationException e)
        {
            throw new SnpsRuntimeException(e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            throw new SnpsRuntimeException(e);
        }
        catch (TransformerException e)
        {
            throw new SnpsRuntimeException(e);
        }
    }
    
    
    
    private Document getDoc()
    {
        if (mDoc == null)
        {
            try
            {
                // The document starts empty, with no root, and every element below is created from
                // it, because DOM nodes can only be appended within their owner document.
                mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            }
            catch (ParserConfigurationException e)
            {
                throw new SnpsRuntimeException(e);
            }
        }
        
        return mDoc;
    }
    
    /**
     * Creates a service element from a ServiceConfig
     * @param pServiceConfig
     * @return
     */
    private Element createServiceElement(ServiceConfig pServiceConfig)
    {
        Element service = getDoc().createElement("service");
        // service/@name
        service.setAttribute("name", pServiceConfig.getServiceName());

            Element messageReceivers = getDoc().createElement("messageReceivers");
            service.appendChild(messageReceivers);

                Element messageReceiver = getDoc().createElement("messageReceiver");
                // Every service gets the same in-out message exchange pattern; only the receiver
                // class varies per service.
                messageReceiver.setAttribute("mep", "http://www.w3.org/2004/08/wsdl/in-out");
                messageReceiver.setAttribute("class", pServiceConfig.getMessageReceiverName());
                messageReceivers.appendChild(messageReceiver);

            Element parameterServiceClass = getDoc().createElement("parameter");
            parameterServiceClass.setAttribute("name", "ServiceClass");
            parameterServiceClass.setAttribute("locked", "false");
            // The implementation class name is the parameter's text content, not an attribute.
            parameterServiceClass.appendChild(getDoc().createTextNode(pServiceConfig.getServiceClassName()));
            service.appendChild(parameterServiceClass);
            
        return service;
    }


    /**
     * Gets the serviceGroup's name
     * @return
     */
    protected String getServiceGroup()
    {
        return mServiceGroup;
    }


    protected void setServiceGroup(String pServiceGroup)
    {
        mServiceGroup = pServiceGroup;
    }

}
