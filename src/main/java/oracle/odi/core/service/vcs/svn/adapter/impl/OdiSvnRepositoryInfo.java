/*
 * Holds the connection settings for one SVN repository and maps them to XML through JAXB field
 * access. The nested SVN_AUTH_TYPE enum names each supported access scheme. The static authTypes
 * map turns a scheme's short name back into its constant. equals first checks connection name,
 * auth type and URL, then compares only the fields that the chosen auth type uses. The proxy URL
 * and the certificate pass phrase are kept in the superclass, so clone and the proxy comparison
 * reach them through inherited accessors.
 */
package oracle.odi.core.service.vcs.svn.adapter.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;

/**
 * With FIELD access JAXB binds the fields directly. It skips the transient ones, so passphrase,
 * certificateFile and proxyUserPassword are not written to or read from the XML.
 */
@XmlRootElement(name = "OdiSvnRepositoryInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class OdiSvnRepositoryInfo extends OdiVcsRepositoryInfo {

	@XmlElement(name = "UserName")
	private String userName;

	/**
	 * When this is null, getUserPassword returns the superclass password instead.
	 */
	@XmlElement(name = "UserPassword")
	private char[] userPassword;

	/**
	 * equals switches on this value, so it must be non-null before equals is called on this
	 * object.
	 */
	@XmlElement(name = "AuthenticationType")
	private SVN_AUTH_TYPE authenticationType;

	private transient String passphrase;

	@XmlElement(name = "PrivateKeyFile")
	private File privateKeyFile;

	/**
	 * Derived from certificatePath by setCertificatePath. Because it is transient, it is null
	 * after an XML load, and getCertificateFile rebuilds it from the path.
	 */
	private transient File certificateFile;

	@XmlElement(name = "CertificatePath")
	private String certificatePath;

	@XmlElement(name = "ProxyUserName")
	private String proxyUserName;

	private transient char[] proxyUserPassword;
	
	@XmlElement(name = "RepositoryURL")
	private String repositoryURL;
	
	@XmlElement(name = "ProxyPort")
	private int proxyPort;
	
	@XmlElement(name = "ConnectionName")
	private String connectionName;

	@XmlElement(name = "SshPort")
	private int sshPort;

	/**
	 * Each constant carries three values. The short name is the lookup key and what toString
	 * prints, the URL template is a format hint, and the display name is a label. UNKNOWN has no
	 * URL template and is never put in authTypes.
	 */
	public static enum SVN_AUTH_TYPE {
		HTTP_BASIC("basic", "http://<host>:<port>[/svn]/<svn-repo-name>",
				"Http Basic"), 
		HTTP_BASIC_PROXY("basicproxy", "http://<host>:<port>[/svn]/<svn-repo-name>",
		"Http Basic Proxy"), 
		HTTPS_SSL("ssl",
				"https://<host>[:<port>][/svn]/<svn-repo-name>",
				"SSL"), 
		SVN_BASIC("password", "svn://<host>/<svn-repo-name>",
				"Subversion Basic"), 
		SVN_SSH(
				"ssh",
				"svn+ssh://<host>/<disk-path-of-svn-repo>/<svn-repo-name>",
				"SSH"), 
		FILE("file", "file:///<disk-path-of-svn-repo>/<svn-repo-name>", "File based"), 
		UNKNOWN("unknown",null,"Unknown" );
		
		
		private String authTypeName;

		private String urlFormat;

		private String authTypeDisplayName;

		private SVN_AUTH_TYPE(String name, String urlFormat, String displayName) {
			this.authTypeName = name;
			this.urlFormat = urlFormat;
			this.authTypeDisplayName = displayName;
		}

		public String getName() {
			return this.authTypeName;
		}
		
		public String getUrlFormat(){
			return urlFormat;
		}
		
		public String getDisplayName(){
			return this.authTypeDisplayName;
		}

		@Override
		public String toString() {
			return getName();
		}
		
		/**
		 * Lookup is exact and case-sensitive, and the name is trimmed only for the blank check.
		 * "ssh" gives SVN_SSH, but "SSH" and " ssh" give UNKNOWN. Null, empty or blank names also
		 * give UNKNOWN, and the method never returns null.
		 */
		public static SVN_AUTH_TYPE getAuthType(String name){
			if(name == null || name.trim().isEmpty())
				return UNKNOWN;
			else if(authTypes.containsKey(name)){
				return authTypes.get(name);
			}else{
				return UNKNOWN;
			}
		}
	}
	
	/**
	 * This map belongs to the outer class, so the first call to getAuthType triggers the outer
	 * class's static initializer, which fills the map before the lookup runs.
	 */
	private static Map<String, SVN_AUTH_TYPE> authTypes = new HashMap<String, SVN_AUTH_TYPE>();
	
	static{
		authTypes.put(SVN_AUTH_TYPE.HTTP_BASIC.getName(), SVN_AUTH_TYPE.HTTP_BASIC);
		authTypes.put(SVN_AUTH_TYPE.HTTP_BASIC_PROXY.getName(), SVN_AUTH_TYPE.HTTP_BASIC_PROXY);
		authTypes.put(SVN_AUTH_TYPE.HTTPS_SSL.getName(), SVN_AUTH_TYPE.HTTPS_SSL);
		authTypes.put(SVN_AUTH_TYPE.SVN_BASIC.getName(), SVN_AUTH_TYPE.SVN_BASIC);
		authTypes.put(SVN_AUTH_TYPE.SVN_SSH.getName(), SVN_AUTH_TYPE.SVN_SSH);
		authTypes.put(SVN_AUTH_TYPE.FILE.getName(), SVN_AUTH_TYPE.FILE);
	};

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(userName+", AuthType:"+authenticationType);
		if(this.authenticationType == SVN_AUTH_TYPE.HTTP_BASIC_PROXY){
			sb.append(" ["+getProxyUrl()+":"+proxyPort+"]");
		}
		sb.append(", "+repositoryURL);
		return sb.toString();
	}
	
	@Override
	public OdiSvnRepositoryInfo clone(){
		OdiSvnRepositoryInfo copy = new OdiSvnRepositoryInfo();
		copy.authenticationType = this.authenticationType;
		copy.certificateFile = this.certificateFile;
		copy.certificatePath = this.certificatePath;
		copy.connectionName = this.connectionName;
		copy.passphrase = this.passphrase;
		copy.privateKeyFile = this.privateKeyFile;
		copy.proxyPort = this.proxyPort;
		copy.setProxyUrl(this.getProxyUrl());
		copy.proxyUserName = this.proxyUserName;
		copy.proxyUserPassword = this.proxyUserPassword;
		copy.repositoryURL = this.repositoryURL;
		copy.userName = this.userName;
		copy.userPassword = this.userPassword;
		copy.setCertPassPhrase(this.getCertPassPhrase());
		copy.sshPort = this.sshPort;
		return copy;
	}
	
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof OdiSvnRepositoryInfo))
			return false;
		OdiSvnRepositoryInfo other = (OdiSvnRepositoryInfo)obj;
		
		//check on connection name
		if(connectionName != null){
			if(!connectionName.equals(other.connectionName))
				return false;
		}
		
		if(this.authenticationType != other.authenticationType)
			return false;
		//check on repository URL
		if(!repositoryURL.equals(other.repositoryURL))
			return false;
		switch(authenticationType){
		case HTTP_BASIC:
			if(!userName.equals(other.userName))
				return false;
			break;
		case HTTP_BASIC_PROXY:
			if(!userName.equals(other.userName))
				return false;
			if(!equalsProxyDetails(other))
				return false;
			break;
		case SVN_BASIC:
			//only the repository URL is compared
			break;
		case SVN_SSH:
			// When this object has a private key, the key path, user name and SSH port must all
			// match. Otherwise only the user name is checked.
			if(privateKeyFile != null){
				if(other.privateKeyFile == null || !privateKeyFile.getPath().equals(other.privateKeyFile.getPath()))
					return false;
				if(!userName.equals(other.userName))
					return false;
				if(this.sshPort != other.sshPort)
					return false;
			}else{
				if(!userName.equals(other.userName))
					return false;
			}			
			break;
		case HTTPS_SSL:
			if(!userName.equals(other.userName))
				return false;
			// The certificate path is compared only when this object has one.
			if(certificatePath != null){
				if(!certificatePath.equals(other.certificatePath))
					return false;
			}
			if(!equalsProxyDetails(other))
				return false;
			break;
		default:
			break;//No match found
		}
		return true;
	}

	/**
	 * Two entries with no proxy URL count as equal. When this object has a proxy URL, the other's
	 * URL and port must match, and the proxy user names must match, where a null name matches only
	 * a null name. Proxy passwords are never compared.
	 */
	private boolean equalsProxyDetails(OdiSvnRepositoryInfo other) {
		if(this.getProxyUrl()!=null){
			if(!this.getProxyUrl().equals(other.getProxyUrl()))
				return false;
			if(this.proxyPort != other.proxyPort)
				return false;
			if(this.proxyUserName != null){
                if(!this.proxyUserName.equals(other.proxyUserName))
                    return false;
            }else if(other.proxyUserName != null){
                return false;
            }
		}else if(other.getProxyUrl() != null){
			return false;
		}
		return true;
	}

	@Override
	public String getUserName() {
		return this.userName;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public char[] getUserPassword() {
		if (this.userPassword == null) {
			return super.getUserPassword();
		}

		return this.userPassword;
	}

	@Override
	public void setUserPassword(char[] userPassword) {
		this.userPassword = userPassword;
	}

	@Override
	public String getConnectionName() {
		return this.connectionName;
	}

	@Override
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public SVN_AUTH_TYPE getAuthenticationType() {
		return this.authenticationType;
	}

	public void setAuthenticationType(SVN_AUTH_TYPE authenticationType) {
		this.authenticationType = authenticationType;
	}

	public String getPassphrase() {
		return this.passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	@Override
	public File getPrivateKeyFile() {
		return this.privateKeyFile;
	}

	@Override
	public void setPrivateKeyFile(File privateKeyFile) {
		this.privateKeyFile = privateKeyFile;
	}

	@Override
	public void setCertificatePath(String certificatePath) {
		this.certificatePath = certificatePath;
		// A null path leaves any earlier certificateFile in place.
		if (certificatePath != null) {
			this.certificateFile = new File(certificatePath);
		}
	}

	@Override
	public String getCertificatePath() {
		return this.certificatePath;
	}

	public File getCertificateFile() {
		// A File is built on each call here and never stored.
		if ((this.certificateFile == null) && (this.certificatePath != null)) {
			return new File(this.certificatePath);
		}

		return this.certificateFile;
	}

	public void setCertificateFile(File certificateFile) {
		this.certificateFile = certificateFile;
	}

	@Override
	public String getProxyUserName() {
		return this.proxyUserName;
	}

	@Override
	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	@Override
	public char[] getProxyUserPassword() {
		return this.proxyUserPassword;
	}

	@Override
	public void setProxyUserPassword(char[] proxyUserPassword) {
		this.proxyUserPassword = proxyUserPassword;
	}

	@Override
	public int getProxyPort() {
		return this.proxyPort;
	}

	@Override
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getRepositoryURL() {
		return this.repositoryURL;
	}

	public void setRepositoryURL(String repositoryURL) {
		this.repositoryURL = repositoryURL;
		// Also sets the superclass's URL, so both copies stay in step when the value is set
		// through this method.
		super.setRepositoryUrl(repositoryURL);		
	}

	public int getSshPort() {
		return this.sshPort;
	}

	public void setSshPort(int sshPort) {
		this.sshPort = sshPort;
	}
}
