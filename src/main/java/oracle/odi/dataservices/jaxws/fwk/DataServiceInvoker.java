/*
 * Turns an XML request into a call on a data service and turns the result back into XML. invoke
 * copies the source into a DOM, takes the first child of the result as the method element, maps
 * its qualified name to a method name through the QName table built in the constructor, and finds
 * the Java method by reflection. The first element inside the method element is deserialized into
 * that method's parameter type. The method is invoked, and its return value is serialized under
 * the response element for that method. Failures surface as WebServiceException.
 */
package oracle.odi.dataservices.jaxws.fwk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.WebServiceException;

import oracle.odi.dataservices.fwk.DataServicesParameters;
import oracle.odi.dataservices.fwk.IDataService;
import oracle.odi.dataservices.fwk.InvalidInputMessageException;
import oracle.odi.dataservices.fwk.internal.DataServicesQNames;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Invokes the backing data service method named by the request element and returns its response
 */
public class DataServiceInvoker
{
	private IDataService  mDataService;
	private DataServicesQNames mDataServiceQNames;
	
	public DataServiceInvoker(IDataService pDataService)
	{
		super();
		mDataService = pDataService;
		// The QName table is built once from the service metadata and shared by every invoke call.
		mDataServiceQNames = new DataServicesQNames(getDataService().getMetaData());
	}

	public Source invoke (Source pSource) 
	{
		try{
			DOMResult dom = new DOMResult();
			Transformer trans = TransformerFactory.newInstance ().newTransformer ();
			trans.transform(pSource,dom);
			Node node = dom.getNode();
			// A DOMResult created without a node yields a Document, so its first child is the
			// request root, which is treated as the method element.
			Node methodNode = node.getFirstChild(); 
			QName methodNodeQName = new QName (methodNode.getNamespaceURI (),methodNode.getLocalName());
			String methodName = getDataServiceQNames().getMethodName(methodNodeQName);
			Method method = getDataServiceMethod(methodName);
			DOMDeserializer deserializer = new DOMDeserializer(getDataService().getMetaData(),getDataServiceQNames());
			// Text and whitespace children are skipped, so indentation before the payload does not
			// matter.
			Element firstChildElement = getFirstElement(methodNode.getChildNodes ());
			if (firstChildElement == null)
				throw new InvalidInputMessageException ("Invalid request: no element in method node");
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance ().newDocumentBuilder();
			Document doc = docBuilder.newDocument ();
			// Only the first parameter type is used, so a matched method is expected to take
			// exactly one argument.
			Class inputClass = method.getParameterTypes ()[0];  // only 1 input param
			Object inputObject = deserializer.deserializeElement (inputClass,firstChildElement);
			Object outputObject = method.invoke(getDataService(),inputObject);
			DOMSerializer serializer = new DOMSerializer(doc,getDataService().getMetaData(),getDataServiceQNames());
			QName responseQName = getDataServiceQNames().getResponseElementName(methodName);
			Element responseElement = doc.createElementNS (responseQName.getNamespaceURI (),responseQName.getLocalPart());
			Class outputClass = method.getReturnType (); 
			Element outputElement = serializer.serializeToElement (outputClass,outputObject); 
			responseElement.appendChild (outputElement);
			return new DOMSource (responseElement);
        }catch (InvocationTargetException e){
            // InvocationTargetException wraps whatever the service method threw; unwrapping keeps
            // that exception's message as the fault message.
            if (e.getCause () != null) {
                throw new WebServiceException (e.getCause ().getMessage (),e.getCause ());
			}else{
				throw new WebServiceException (e.getMessage (),e);
			}
		}
		catch (Exception e){
			// Parse, lookup, deserialization and serialization failures are all wrapped with the
			// original as cause.
			throw new WebServiceException (e.getMessage (),e);
		}
	}

	/**
	 * Returns the first element child in document order, or null when there is none.
	 */
	private Element getFirstElement (NodeList pNodes) {
		for (int i=0; i < pNodes.getLength(); i++) {
			Node node = pNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return (Element)node;
		    }
	    }
		return null;

	}

	private IDataService getDataService() {
		return mDataService;
	}

	private DataServicesQNames getDataServiceQNames() {
		return mDataServiceQNames;
	}

	/**
	 * Scans public methods, inherited ones included, and returns the first whose name matches and
	 * which passes isDataServicesValidMethod; getMethods has no fixed order, so two valid
	 * same-named methods would be picked unpredictably.
	 */
	protected Method getDataServiceMethod(String pMethodName) {
		Method[] methods = getDataService().getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method currentMethod = methods[i];
			if (currentMethod.getName().equals(pMethodName)  &&
					DataServicesParameters.isDataServicesValidMethod(currentMethod)) {
				return currentMethod;
			}		
		}

		throw new RuntimeException("Invalid method : " + pMethodName);
	}
}
