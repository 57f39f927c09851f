package oracle.odi.runtime.agent.coherence;

import java.io.Serializable;

/**
 * A class to encapsulate information of a single agent instance
 */
public class OdiAgentInstance implements Serializable {
	/**
	 * Stored in the shared cache and sent between cluster nodes, so field changes must keep
	 * serialization compatible.
	 */
	private static final long serialVersionUID = 6313692675757136764L;

	/**
	 * The web context/url path
	 */
	private String urlPath;

	/**
	 * The agent type
	 */
	private String agentType;

	/**
	 * Complete http url
	 */
	private String httpURL;

	/**
	 * Complete jmx url
	 */
	private String jmxURL;

	/**
	 * weblogic domain where this server is running
	 */
	private String wlsDomain;

	/**
	 * Protocol to be used to contact agent
	 */
	private String protocol;

	/**
	 * Host name of the server this agent is running on
	 */
	private String hostName;

	/**
	 * Server port
	 */
	private String serverPort;

	/**
	 * All values are plain strings; the port is text, not a number.
	 */
	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public String getHttpURL() {
		return httpURL;
	}

	public void setHttpURL(String httpURL) {
		this.httpURL = httpURL;
	}

	public String getJmxURL() {
		return jmxURL;
	}

	public void setJmxURL(String jmxURL) {
		this.jmxURL = jmxURL;
	}

	public String getWlsDomain() {
		return wlsDomain;
	}

	public void setWlsDomain(String domainName) {
		this.wlsDomain = domainName;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String host) {
		this.hostName = host;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String port) {
		this.serverPort = port;
	}

}
