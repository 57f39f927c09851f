package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface generated in the oracle.odi.runtime.agent.invocation.response package. 
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _OdiAliveResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiAliveResponse");
    private final static QName _OdiTestDataServerResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiTestDataServerResponse");
    private final static QName _OdiPreviewFileResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiPreviewFileResponse");
    private final static QName _OdiGetLoadPlanStatusResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiGetLoadPlanStatusResponse");
    private final static QName _OdiRemoteObjectResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiRemoteObjectResponse");
    /**
     * Ping, like several other elements here, carries EmptyType, so only the element name tells
     * these messages apart on the wire.
     */
    private final static QName _Ping_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "Ping");
    private final static QName _OdiRefreshAgentConfigResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiRefreshAgentConfigResponse");
    private final static QName _OdiGetSessionStatusResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiGetSessionStatusResponse");
    private final static QName _OdiRestartLoadPlanInstanceResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiRestartLoadPlanInstanceResponse");
    private final static QName _OdiGetPlanningResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiGetPlanningResponse");
    private final static QName _OdiCleanStaleSessionsResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiCleanStaleSessionsResponse");
    private final static QName _OdiStopLoadPlanResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiStopLoadPlanResponse");
    private final static QName _OdiKillSessionResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiKillSessionResponse");
    private final static QName _OdiAgentErrorResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiAgentErrorResponse");
    private final static QName _OdiKillAgentResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiKillAgentResponse");
    private final static QName _OdiStartSessResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiStartSessResponse");
    private final static QName _OdiGetJMXServiceInfoResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiGetJMXServiceInfoResponse");
    /**
     * SupportsHeaderAuth is declared as an element with EmptyType content, so only its presence or
     * absence carries meaning.
     */
    private final static QName _SupportsHeaderAuth_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "SupportsHeaderAuth");
    private final static QName _OdiStartLoadPlanResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiStartLoadPlanResponse");
    private final static QName _OdiComputePlanningResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiComputePlanningResponse");
    private final static QName _OdiStartScenResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiStartScenResponse");
    private final static QName _OdiTestEnterpriseSchedulerResponse_QNAME = new QName("xmlns.oracle.com/odi/OdiAgentMessages/V11", "OdiTestEnterpriseSchedulerResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.odi.runtime.agent.invocation.response
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link OdiLoadPlanInstanceRunInformation }
     * 
     */
    public OdiLoadPlanInstanceRunInformation createOdiLoadPlanInstanceRunInformation() {
        // Plain constructor; the returned object has every field at its Java default until set.
        return new OdiLoadPlanInstanceRunInformation();
    }

    /**
     * Create an instance of {@link OdiAgentInstanceInfo }
     * 
     */
    public OdiAgentInstanceInfo createOdiAgentInstanceInfo() {
        return new OdiAgentInstanceInfo();
    }

    /**
     * Create an instance of {@link OdiAliveAckType }
     * 
     */
    public OdiAliveAckType createOdiAliveAckType() {
        return new OdiAliveAckType();
    }

    /**
     * Create an instance of {@link ScenarioType }
     * 
     */
    public ScenarioType createScenarioType() {
        return new ScenarioType();
    }

    /**
     * Create an instance of {@link OdiRemoteObjectRequestAckType }
     * 
     */
    public OdiRemoteObjectRequestAckType createOdiRemoteObjectRequestAckType() {
        return new OdiRemoteObjectRequestAckType();
    }

    /**
     * Create an instance of {@link OdiTestDataServerType }
     * 
     */
    public OdiTestDataServerType createOdiTestDataServerType() {
        return new OdiTestDataServerType();
    }

    /**
     * Create an instance of {@link OdiStartLoadPlanType }
     * 
     */
    public OdiStartLoadPlanType createOdiStartLoadPlanType() {
        return new OdiStartLoadPlanType();
    }

    /**
     * Create an instance of {@link EmptyType }
     * 
     */
    public EmptyType createEmptyType() {
        return new EmptyType();
    }

    /**
     * Create an instance of {@link OdiGetPlanningAckType }
     * 
     */
    public OdiGetPlanningAckType createOdiGetPlanningAckType() {
        return new OdiGetPlanningAckType();
    }

    /**
     * Create an instance of {@link OdiStopLoadPlanType }
     * 
     */
    public OdiStopLoadPlanType createOdiStopLoadPlanType() {
        return new OdiStopLoadPlanType();
    }

    /**
     * Create an instance of {@link OdiStartType }
     * 
     */
    public OdiStartType createOdiStartType() {
        return new OdiStartType();
    }

    /**
     * Create an instance of {@link OdiRestartLoadPlanInstanceType }
     * 
     */
    public OdiRestartLoadPlanInstanceType createOdiRestartLoadPlanInstanceType() {
        return new OdiRestartLoadPlanInstanceType();
    }

    /**
     * Create an instance of {@link OdiGetLoadPlanStatusResponseType }
     * 
     */
    public OdiGetLoadPlanStatusResponseType createOdiGetLoadPlanStatusResponseType() {
        return new OdiGetLoadPlanStatusResponseType();
    }

    /**
     * Create an instance of {@link OdiCleanStaleSessionsAckType }
     * 
     */
    public OdiCleanStaleSessionsAckType createOdiCleanStaleSessionsAckType() {
        return new OdiCleanStaleSessionsAckType();
    }

    /**
     * Create an instance of {@link OdiGetJMXServiceInfoAckType }
     * 
     */
    public OdiGetJMXServiceInfoAckType createOdiGetJMXServiceInfoAckType() {
        return new OdiGetJMXServiceInfoAckType();
    }

    /**
     * Create an instance of {@link OdiLoadPlanStatusType }
     * 
     */
    public OdiLoadPlanStatusType createOdiLoadPlanStatusType() {
        return new OdiLoadPlanStatusType();
    }

    /**
     * Create an instance of {@link OdiAgentErrorAckType }
     * 
     */
    public OdiAgentErrorAckType createOdiAgentErrorAckType() {
        return new OdiAgentErrorAckType();
    }

    /**
     * Create an instance of {@link OdiCleanStaleSessionsAckType.WorkRepository }
     * 
     */
    public OdiCleanStaleSessionsAckType.WorkRepository createOdiCleanStaleSessionsAckTypeWorkRepository() {
        // WorkRepository is a static nested class, so it can be created without an enclosing
        // OdiCleanStaleSessionsAckType instance.
        return new OdiCleanStaleSessionsAckType.WorkRepository();
    }

    /**
     * Create an instance of {@link OdiGetSessionStatusType }
     * 
     */
    public OdiGetSessionStatusType createOdiGetSessionStatusType() {
        return new OdiGetSessionStatusType();
    }

    /**
     * Create an instance of {@link OdiGetSessionStatusAckType }
     * 
     */
    public OdiGetSessionStatusAckType createOdiGetSessionStatusAckType() {
        return new OdiGetSessionStatusAckType();
    }

    /**
     * Create an instance of {@link OdiTestEnterpriseSchedulerType }
     * 
     */
    public OdiTestEnterpriseSchedulerType createOdiTestEnterpriseSchedulerType() {
        return new OdiTestEnterpriseSchedulerType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiAliveAckType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiAliveResponse")
    public JAXBElement<OdiAliveAckType> createOdiAliveResponse(OdiAliveAckType value) {
        // The scope argument is null, so each element is registered as global rather than local to
        // an enclosing type.
        return new JAXBElement<OdiAliveAckType>(_OdiAliveResponse_QNAME, OdiAliveAckType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiTestDataServerType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiTestDataServerResponse")
    public JAXBElement<OdiTestDataServerType> createOdiTestDataServerResponse(OdiTestDataServerType value) {
        return new JAXBElement<OdiTestDataServerType>(_OdiTestDataServerResponse_QNAME, OdiTestDataServerType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiGetLoadPlanStatusResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiGetLoadPlanStatusResponse")
    public JAXBElement<OdiGetLoadPlanStatusResponseType> createOdiGetLoadPlanStatusResponse(OdiGetLoadPlanStatusResponseType value) {
        return new JAXBElement<OdiGetLoadPlanStatusResponseType>(_OdiGetLoadPlanStatusResponse_QNAME, OdiGetLoadPlanStatusResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiRemoteObjectRequestAckType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiRemoteObjectResponse")
    public JAXBElement<OdiRemoteObjectRequestAckType> createOdiRemoteObjectResponse(OdiRemoteObjectRequestAckType value) {
        return new JAXBElement<OdiRemoteObjectRequestAckType>(_OdiRemoteObjectResponse_QNAME, OdiRemoteObjectRequestAckType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EmptyType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "Ping")
    public JAXBElement<EmptyType> createPing(EmptyType value) {
        // Ping, OdiRefreshAgentConfigResponse, OdiKillSessionResponse, OdiKillAgentResponse,
        // SupportsHeaderAuth and OdiComputePlanningResponse all wrap EmptyType; the QName alone
        // distinguishes them.
        return new JAXBElement<EmptyType>(_Ping_QNAME, EmptyType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EmptyType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiRefreshAgentConfigResponse")
    public JAXBElement<EmptyType> createOdiRefreshAgentConfigResponse(EmptyType value) {
        return new JAXBElement<EmptyType>(_OdiRefreshAgentConfigResponse_QNAME, EmptyType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiGetSessionStatusAckType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiGetSessionStatusResponse")
    public JAXBElement<OdiGetSessionStatusAckType> createOdiGetSessionStatusResponse(OdiGetSessionStatusAckType value) {
        return new JAXBElement<OdiGetSessionStatusAckType>(_OdiGetSessionStatusResponse_QNAME, OdiGetSessionStatusAckType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiRestartLoadPlanInstanceType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiRestartLoadPlanInstanceResponse")
    public JAXBElement<OdiRestartLoadPlanInstanceType> createOdiRestartLoadPlanInstanceResponse(OdiRestartLoadPlanInstanceType value) {
        // The restart response reuses OdiRestartLoadPlanInstanceType as its payload rather than a
        // separate ack type.
        return new JAXBElement<OdiRestartLoadPlanInstanceType>(_OdiRestartLoadPlanInstanceResponse_QNAME, OdiRestartLoadPlanInstanceType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiGetPlanningAckType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiGetPlanningResponse")
    public JAXBElement<OdiGetPlanningAckType> createOdiGetPlanningResponse(OdiGetPlanningAckType value) {
        return new JAXBElement<OdiGetPlanningAckType>(_OdiGetPlanningResponse_QNAME, OdiGetPlanningAckType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiCleanStaleSessionsAckType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiCleanStaleSessionsResponse")
    public JAXBElement<OdiCleanStaleSessionsAckType> createOdiCleanStaleSessionsResponse(OdiCleanStaleSessionsAckType value) {
        return new JAXBElement<OdiCleanStaleSessionsAckType>(_OdiCleanStaleSessionsResponse_QNAME, OdiCleanStaleSessionsAckType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiStopLoadPlanType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiStopLoadPlanResponse")
    public JAXBElement<OdiStopLoadPlanType> createOdiStopLoadPlanResponse(OdiStopLoadPlanType value) {
        // The stop response reuses OdiStopLoadPlanType as its payload rather than a separate ack
        // type.
        return new JAXBElement<OdiStopLoadPlanType>(_OdiStopLoadPlanResponse_QNAME, OdiStopLoadPlanType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EmptyType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiKillSessionResponse")
    public JAXBElement<EmptyType> createOdiKillSessionResponse(EmptyType value) {
        return new JAXBElement<EmptyType>(_OdiKillSessionResponse_QNAME, EmptyType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiAgentErrorAckType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiAgentErrorResponse")
    public JAXBElement<OdiAgentErrorAckType> createOdiAgentErrorResponse(OdiAgentErrorAckType value) {
        return new JAXBElement<OdiAgentErrorAckType>(_OdiAgentErrorResponse_QNAME, OdiAgentErrorAckType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EmptyType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiKillAgentResponse")
    public JAXBElement<EmptyType> createOdiKillAgentResponse(EmptyType value) {
        return new JAXBElement<EmptyType>(_OdiKillAgentResponse_QNAME, EmptyType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiStartType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiStartSessResponse")
    public JAXBElement<OdiStartType> createOdiStartSessResponse(OdiStartType value) {
        // OdiStartSessResponse and OdiStartScenResponse share OdiStartType and differ only in
        // element name, so callers must pick the factory method that matches the message being
        // answered.
        return new JAXBElement<OdiStartType>(_OdiStartSessResponse_QNAME, OdiStartType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiGetJMXServiceInfoAckType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiGetJMXServiceInfoResponse")
    public JAXBElement<OdiGetJMXServiceInfoAckType> createOdiGetJMXServiceInfoResponse(OdiGetJMXServiceInfoAckType value) {
        return new JAXBElement<OdiGetJMXServiceInfoAckType>(_OdiGetJMXServiceInfoResponse_QNAME, OdiGetJMXServiceInfoAckType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EmptyType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "SupportsHeaderAuth")
    public JAXBElement<EmptyType> createSupportsHeaderAuth(EmptyType value) {
        return new JAXBElement<EmptyType>(_SupportsHeaderAuth_QNAME, EmptyType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiStartLoadPlanType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiStartLoadPlanResponse")
    public JAXBElement<OdiStartLoadPlanType> createOdiStartLoadPlanResponse(OdiStartLoadPlanType value) {
        // The start load plan response reuses OdiStartLoadPlanType as its payload.
        return new JAXBElement<OdiStartLoadPlanType>(_OdiStartLoadPlanResponse_QNAME, OdiStartLoadPlanType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EmptyType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiComputePlanningResponse")
    public JAXBElement<EmptyType> createOdiComputePlanningResponse(EmptyType value) {
        return new JAXBElement<EmptyType>(_OdiComputePlanningResponse_QNAME, EmptyType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiStartType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiStartScenResponse")
    public JAXBElement<OdiStartType> createOdiStartScenResponse(OdiStartType value) {
        // Same payload type as OdiStartSessResponse; only the QName differs.
        return new JAXBElement<OdiStartType>(_OdiStartScenResponse_QNAME, OdiStartType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiPreviewFileType }{@code >}}
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiPreviewFileResponse")
    public JAXBElement<OdiPreviewFileType> createOdiPreviewFileResponse(OdiPreviewFileType odiPreviewFile) {
        // Unlike the other wrappers the parameter is named odiPreviewFile, but it is passed
        // through unchanged as the element value.
        return new JAXBElement<OdiPreviewFileType>(_OdiPreviewFileResponse_QNAME, OdiPreviewFileType.class, null, odiPreviewFile);
    }

    /**
     * Create an instance of {@link OdiPreviewFileType }
     */
    public OdiPreviewFileType createOdiPreviewFileType() {
        return new OdiPreviewFileType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OdiTestEnterpriseSchedulerType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "xmlns.oracle.com/odi/OdiAgentMessages/V11", name = "OdiTestEnterpriseSchedulerResponse")
    public JAXBElement<OdiTestEnterpriseSchedulerType> createOdiTestEnterpriseSchedulerResponse(OdiTestEnterpriseSchedulerType value) {
        // The value is wrapped as given; a null value yields an element with no content.
        return new JAXBElement<OdiTestEnterpriseSchedulerType>(_OdiTestEnterpriseSchedulerResponse_QNAME, OdiTestEnterpriseSchedulerType.class, null, value);
    }

}
