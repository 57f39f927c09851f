/*
 * Answers the OdiGetJMXServiceInfo request with one entry per agent instance that the session
 * information bean reports. Each entry copies the instance's host, port, protocol, URL path, WLS
 * domain, agent type and JMX service URL into a response element that XmlBindHelper creates empty.
 * The request map and the ODI instance are not read.
 */
package oracle.odi.runtime.agent.processor.impl;

import java.util.Collection;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.coherence.OdiAgentInstance;
import oracle.odi.runtime.agent.invocation.response.OdiAgentInstanceInfo;
import oracle.odi.runtime.agent.invocation.response.OdiGetJMXServiceInfoAckType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

/**
 * Processor service for <code>OdiGetJMXServiceInfo</code> agent request.
 */
public class GetJMXServiceInfoRequestProcessor extends SimpleAgentRequestProcessor
{

    /**
     * The bean passed here is what getSessionInformation() returns inside doProcessRequest, so it
     * decides which agent instances are reported.
     */
    public GetJMXServiceInfoRequestProcessor( SessionInformationBean pSessInfo )
    {
        super( "OdiGetJMXServiceInfo", pSessInfo );
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor#doProcessRequest(java.util.Map,
     * oracle.odi.core.OdiInstance )
     * 
     */
    @Override
	protected Object doProcessRequest( Map<String,String> pRequest, final OdiInstance pOdiInstance )
            throws AgentRequestException
    {
        // Create an empty response
        JAXBElement< OdiGetJMXServiceInfoAckType> response = XmlBindHelper.getInstance()
                .createGetJMXServiceInfoResponse();

        // Get the session information : returns the list of local agent instances
        Collection< OdiAgentInstance> agents = getSessionInformation().getAgentInstances();

        // Populate the collection of XmlBeans
        for ( OdiAgentInstance agentInst : agents )
        {
            // A new info object is built for each instance, so no two entries share state.
            OdiAgentInstanceInfo agent = new OdiAgentInstanceInfo();
            agent.setPort( agentInst.getServerPort() );
            agent.setHost( agentInst.getHostName() );
            agent.setProtocol( agentInst.getProtocol() );
            agent.setUrlPath( agentInst.getUrlPath() );
            agent.setWLSDomain( agentInst.getWlsDomain() );
            agent.setAgentType( agentInst.getAgentType() );
            agent.setServiceUrl( agentInst.getJmxURL() );

            // Entries are appended in the collection's iteration order; with no agent instances,
            // the empty response is returned as is.
            response.getValue().getAgents().add( agent );
        }

        // Send the 'ack' to the client
        return response;
    }

}
