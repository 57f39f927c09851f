/*
 * Reports that a child session has been started, naming the physical agent, its URL and the child
 * session id. It is not locatable and passes no request, so getCause returns null. The agent name
 * and URL are written as CDATA sections, while the session id is a plain element. equals compares
 * all three strings and treats nulls as values.
 */
package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.DebugLocation;

import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.oxm.annotations.XmlCDATA;

@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
@XmlSeeAlso(DebugLocation.class)
public class ChildSessionInitiatedEvent extends Event implements IJsonAble
{
    // CDATA lets characters such as ampersands or angle brackets appear in the value without
    // escaping.
    @XmlCDATA private String physicalAgentName;
    @XmlCDATA private String agentURL;
    @XmlElement private String childSessionId;

    public ChildSessionInitiatedEvent()
    {
        this(null, null,  null);
    }
    
    public ChildSessionInitiatedEvent(String pPhysicalAgentName, String pAgentURL, String pChildSessionId)
    {
        super(ProtocolIds.EVENT_CHILD_SESSION_INITIATED, null);
        physicalAgentName =  pPhysicalAgentName;
        agentURL = pAgentURL;
        childSessionId = pChildSessionId;
    }
    
    
    public String getPhysicalAgentName() {
        return physicalAgentName;
    }
    
    void setPhysicalAgentName(String pPhysicalAgentName) {
        physicalAgentName = pPhysicalAgentName;
    }
    
    public String getAgentURL()
    {
        return agentURL;
    }
    
    void setAgentURL(String pAgentURL)
    {
        agentURL = pAgentURL;
    }
    
    public String getChildSessionId() {
        return childSessionId;
    }
    
    void setChildSessionId(String pChildSessionId) {
        childSessionId = pChildSessionId;
    }
    
    public boolean equals(Object o)
    {
        if (o instanceof ChildSessionInitiatedEvent)
        {
            // StringUtils.equals treats two nulls as equal, so two instances made with the
            // no-argument constructor compare equal; event type and cause are not compared.
            return StringUtils.equals(childSessionId, ((ChildSessionInitiatedEvent)o).childSessionId) &&
                StringUtils.equals(physicalAgentName, ((ChildSessionInitiatedEvent)o).physicalAgentName) &&
                StringUtils.equals(agentURL, ((ChildSessionInitiatedEvent)o).agentURL);
        }
        else
        {
            // Null and objects of any other class yield false.
            return false;
        }
    }
    
    
}
