/*
 * Holds one lazily created JAXB context for the response binding package, plus its ObjectFactory,
 * and builds, writes and reads agent response documents with it. Callers get the shared object
 * through getInstance. To send a response they take one of the create methods, fill the payload
 * and pass it to marshal. To read a response they pass a stream to unmarshal and get back a
 * JAXBElement. Marshallers and unmarshallers are created anew on each call, while the context and
 * factory are shared.
 */
package oracle.odi.runtime.agent.invocation.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import oracle.odi.runtime.agent.invocation.response.EmptyType;
import oracle.odi.runtime.agent.invocation.response.ObjectFactory;
import oracle.odi.runtime.agent.invocation.response.OdiAgentErrorAckType;
import oracle.odi.runtime.agent.invocation.response.OdiAliveAckType;
import oracle.odi.runtime.agent.invocation.response.OdiCleanStaleSessionsAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetJMXServiceInfoAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetLoadPlanStatusResponseType;
import oracle.odi.runtime.agent.invocation.response.OdiGetPlanningAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetSessionStatusAckType;
import oracle.odi.runtime.agent.invocation.response.OdiPreviewFileType;
import oracle.odi.runtime.agent.invocation.response.OdiRemoteObjectRequestAckType;
import oracle.odi.runtime.agent.invocation.response.OdiRestartLoadPlanInstanceType;
import oracle.odi.runtime.agent.invocation.response.OdiStartLoadPlanType;
import oracle.odi.runtime.agent.invocation.response.OdiStartType;
import oracle.odi.runtime.agent.invocation.response.OdiStopLoadPlanType;
import oracle.odi.runtime.agent.invocation.response.OdiTestDataServerType;
import oracle.odi.runtime.agent.invocation.response.OdiTestEnterpriseSchedulerType;
import oracle.odi.runtime.agent.invocation.response.ScenarioType;

/**
 * Helper class for the JAXB binding functionality.
 * 
 */
public class XmlBindHelper {
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static XmlBindHelper sInstance = null;
	private JAXBContext mContext;
	private ObjectFactory mFactory;

	private XmlBindHelper() throws JAXBException {
		// The context covers every bound class of the response package, resolved through the class
		// loader that loaded this class.
		mContext = JAXBContext.newInstance("oracle.odi.runtime.agent.invocation.response", getClass()
				.getClassLoader());
		mFactory = new ObjectFactory();
	}

	public static XmlBindHelper getInstance() {
		// Created on first use; a JAXBException becomes an unchecked RuntimeException and leaves
		// sInstance null, so the next call tries again.
		if (sInstance == null) {
			try {
				sInstance = new XmlBindHelper();
			} catch (JAXBException e) {
				throw new RuntimeException(e);
			}
		}

		return sInstance;
	}

	/**
	 * 
	 * @return ObjectFactory for bindings.
	 */
	public ObjectFactory getFactory() {
		// The same factory object is returned on every call.
		return mFactory;
	}

	/**
	 * Returns a bare ScenarioType, not wrapped in a JAXBElement.
	 */
	public ScenarioType createScenario() {
		return mFactory.createScenarioType();
	}

	public JAXBElement<OdiAgentErrorAckType> createOdiAgentErrorResponse() {

		return mFactory
				.createOdiAgentErrorResponse(mFactory.createOdiAgentErrorAckType());
	}

	/**
	 * The result is cast to JAXBElement, so a document whose root unmarshals to a plain object
	 * rather than an element wrapper fails with ClassCastException.
	 */
	public JAXBElement unmarshal(InputStream pResponseBodyAsStream)	throws Exception {
		// JAXB unmarshallers are not thread-safe, so one is created per call while the context is
		// shared.
		Unmarshaller u = mContext.createUnmarshaller();
		// Parse without resolving external entities or DTDs
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// JAXB matches elements by namespace, so the parser must report namespaces.
		spf.setNamespaceAware(true);
		// Turning off external general and parameter entities and external DTD loading stops the
		// parser from fetching resources the document refers to; if the parser does not recognise
		// a feature name, setFeature throws and the exception propagates to the caller.
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		// Passing the configured reader inside a SAXSource makes JAXB parse with it instead of
		// creating its own parser.
		JAXBElement element = (JAXBElement) u.unmarshal(new SAXSource(reader, new InputSource(pResponseBodyAsStream)));
		return element;
	}

	public void marshal(OutputStream pResponseBodyAsStream, Object pObject) throws Exception {
		Marshaller m = mContext.createMarshaller();	 
		// The writer uses the marshaller's jaxb.encoding property, so the bytes match the encoding
		// declared in the XML header.
		m.marshal(pObject, new OutputStreamWriter(pResponseBodyAsStream, m.getProperty("jaxb.encoding").toString()));		
	}

	/**
	 * Each create method like this wraps a new, unfilled payload in its named element; callers set
	 * fields through getValue before marshalling.
	 */
	public JAXBElement<OdiAliveAckType> createOdiAliveResponse() {
		return mFactory.createOdiAliveResponse(mFactory.createOdiAliveAckType());
	}

	public JAXBElement<OdiGetPlanningAckType> createOdiGetPlanningResponse() {
		return mFactory.createOdiGetPlanningResponse(mFactory.createOdiGetPlanningAckType());
	}

	public JAXBElement<OdiRemoteObjectRequestAckType> createOdiRemoteObjectResponse() {
		return mFactory.createOdiRemoteObjectResponse(mFactory.createOdiRemoteObjectRequestAckType());
	}

	/**
	 * Same payload type as createOdiStartSessResponse; only the element name tells a scenario
	 * start from a session start.
	 */
	public JAXBElement<OdiStartType> createOdiStartScenResponse() {
		return mFactory.createOdiStartScenResponse(mFactory.createOdiStartType());
	}

	public JAXBElement<OdiStartLoadPlanType> createOdiStartLoadPlanResponse() {
		return mFactory.createOdiStartLoadPlanResponse(mFactory.createOdiStartLoadPlanType());
	}

	public JAXBElement<OdiStopLoadPlanType> createOdiStopLoadPlanResponse() {
		return mFactory.createOdiStopLoadPlanResponse(mFactory.createOdiStopLoadPlanType());
	}

	/**
	 * Builds the same element as createRestartLoadPlanInstanceResponse below.
	 */
	public JAXBElement<OdiRestartLoadPlanInstanceType> createOdiRestartLoadPlanResponse() {
		return mFactory.createOdiRestartLoadPlanInstanceResponse(mFactory.createOdiRestartLoadPlanInstanceType());
	}

	public JAXBElement<OdiStartType> createOdiStartSessResponse() {
		return mFactory.createOdiStartSessResponse(mFactory.createOdiStartType());
	}

	/**
	 * Unlike the empty builders, this one fills success, message and details before wrapping.
	 */
	public JAXBElement<OdiTestDataServerType> createOdiTestDataServerResponse(boolean success, String message, String details) {
		OdiTestDataServerType odiTestDataServer = mFactory.createOdiTestDataServerType();
        odiTestDataServer.setSuccess(success);
        odiTestDataServer.setMessage(message);
        odiTestDataServer.setDetails(details);
        return mFactory.createOdiTestDataServerResponse(odiTestDataServer);
	}

	public JAXBElement<OdiPreviewFileType> createOdiPreviewFileResponse(boolean success, String message, String details) {
		OdiPreviewFileType odiPreviewFile = mFactory.createOdiPreviewFileType();
        odiPreviewFile.setSuccess(success);
        odiPreviewFile.setMessage(message);
        odiPreviewFile.setDetails(details);
        return mFactory.createOdiPreviewFileResponse(odiPreviewFile);
	}

	public JAXBElement<OdiTestEnterpriseSchedulerType> createOdiTestEnterpriseSchedulerResponse(boolean success, String message, String details) {
		OdiTestEnterpriseSchedulerType odiTestEnterpriseScheduler = mFactory.createOdiTestEnterpriseSchedulerType();
        odiTestEnterpriseScheduler.setSuccess(success);
        odiTestEnterpriseScheduler.setMessage(message);
        odiTestEnterpriseScheduler.setDetails(details);
        return mFactory.createOdiTestEnterpriseSchedulerResponse(odiTestEnterpriseScheduler);
	}

	/**
	 * EmptyType has no fields, so the element name alone carries the response's meaning; the other
	 * EmptyType builders below work the same way.
	 */
	public JAXBElement<EmptyType> createOdiKillAgentResponse() {
		return mFactory.createOdiKillAgentResponse(mFactory.createEmptyType());
	}

	public JAXBElement<OdiRestartLoadPlanInstanceType> createRestartLoadPlanInstanceResponse() {
		return mFactory.createOdiRestartLoadPlanInstanceResponse(mFactory.createOdiRestartLoadPlanInstanceType());
	}

	public JAXBElement<EmptyType> createOdiRefreshAgentConfigResponse() {
		return mFactory.createOdiRefreshAgentConfigResponse(mFactory.createEmptyType());
	}

	public JAXBElement<EmptyType> createOdiComputePlanningResponse() {
		return mFactory.createOdiComputePlanningResponse(mFactory.createEmptyType());
	}

	public JAXBElement<EmptyType> createOdiKillSessionResponse() {
		return mFactory.createOdiKillSessionResponse(mFactory.createEmptyType());
	}

	public JAXBElement<EmptyType> createPing() {
		return mFactory.createPing(mFactory.createEmptyType());
	}

	public JAXBElement<OdiCleanStaleSessionsAckType> createOdiCleanStaleSessionsResponse() {
		return mFactory.createOdiCleanStaleSessionsResponse(mFactory.createOdiCleanStaleSessionsAckType());
	}

	/**
	 * Builds a nested WorkRepository entry with its constructor instead of the factory, and does
	 * not wrap it in an element.
	 */
	public OdiCleanStaleSessionsAckType.WorkRepository createWorkRepositoryType() {
		return new OdiCleanStaleSessionsAckType.WorkRepository();
	}

	public JAXBElement<OdiGetJMXServiceInfoAckType> createGetJMXServiceInfoResponse() {
		return mFactory.createOdiGetJMXServiceInfoResponse(mFactory.createOdiGetJMXServiceInfoAckType());
	}

	public JAXBElement<OdiGetSessionStatusAckType> createOdiGetSessionStatusResponse() {
		return mFactory.createOdiGetSessionStatusResponse(mFactory.createOdiGetSessionStatusAckType());
	}	

	public JAXBElement<OdiGetLoadPlanStatusResponseType> createOdiGetLoadPlanStatusResponse() {
		return mFactory.createOdiGetLoadPlanStatusResponse(mFactory.createOdiGetLoadPlanStatusResponseType());
	}
	
	public JAXBElement<EmptyType> createSupportsHeaderAuth() {
		return mFactory.createSupportsHeaderAuth(mFactory.createEmptyType());
	}
}
