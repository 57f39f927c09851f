package oracle.odi.runtime.jmx;

import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.naming.NamingException;

import oracle.odi.agent.logging.AgentLogger;

import org.springframework.jmx.support.MBeanServerFactoryBean;
import org.springframework.jndi.JndiObjectFactoryBean;

/**
 * Looks up an MBeanServer through JNDI using Spring's JndiObjectFactoryBean.
*/
public class JMXSpringUtil extends MBeanServerFactoryBean {
	
	/**
	 * Gets a reference to the MbeanServer using the provided context path
	 * @param pServerId
	 * @return the MBeanServer
	 */
	protected MBeanServer getMBeanServer(String pServerId) {
		// Stays null when the JNDI lookup fails, so callers must handle a null server.
		MBeanServer server = null;
		try{
			JndiObjectFactoryBean fact = new JndiObjectFactoryBean();
			fact.setJndiName(pServerId);
			// Performs the actual JNDI lookup; getObject alone would return nothing before this.
			fact.afterPropertiesSet();
			server = (MBeanServer)fact.getObject();
		}catch (NamingException e) {
			// Failure is logged, not thrown, so getMBeanServer returns null instead.
			AgentLogger.log(Level.WARNING, "Unable to find MBeanServer with name: "+pServerId, e);
		} 
	    return server;
	}
}
