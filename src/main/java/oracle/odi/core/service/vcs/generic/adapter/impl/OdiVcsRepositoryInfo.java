/*
 * Holds the settings for reaching a VCS repository: URL, user name and password, private key file
 * and passphrase, certificate path and passphrase, proxy details and an ODI connection name. JAXB
 * binds it by field access, so every non-static, non-transient field maps to XML. The certificate
 * path and proxy fields carry explicit element names. toString lists only the non-secret settings.
 */
package oracle.odi.core.service.vcs.generic.adapter.impl;

import java.io.File;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * This is info required for the VCS.
 * . User Credentials - Name and Password
 * . Private key file if required.
 * . Passphrase if required
 * . Repository URL.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
public class OdiVcsRepositoryInfo {
  
	// Credentials
  private String userName;
  
  /**
   * The getter returns this array itself and the setter stores the caller's array, so clearing the
   * array on either side clears it here too; the other char[] fields work the same way.
   */
  private char[] userPassword;
  
  private  String repositoryUrl;
  
  // This is PrivateKey file for accessing the repository
  private File privateKeyFile;
  
  // PassPhrase for the Private key
  private char[] passPhrase;
  
  // ODI connection name
  private String connectionName;
  
  @XmlElement(name = "CertificatePath")
  private String certificatePath;
    
  private char[] certPassPhrase;


  @XmlElement(name = "ProxyUserName")
  private String proxyUserName;

  
  /**
   * Marked transient, so JAXB field binding leaves it out of the XML, unlike the other passwords
   * and passphrases.
   */
  private transient char[] proxyUserPassword;
  
  @XmlElement(name = "ProxyUrl")
  private String proxyUrl;
  
  /**
   * A primitive int, so it reads 0 when it was never set or is absent from the XML.
   */
  @XmlElement(name = "ProxyPort")
  private int proxyPort;
  
  

  
	public char[] getCertPassPhrase() {
	  return certPassPhrase;
	}

	public void setCertPassPhrase(char[] certPassPhrase) {
	  this.certPassPhrase = certPassPhrase;
	}

	public String getCertificatePath() {
		return certificatePath;
	}

	public void setCertificatePath(String certificatePath) {
		this.certificatePath = certificatePath;
	}

	public String getRepositoryUrl() {
    return repositoryUrl;
  }
  
  public String getProxyUserName() {
    return proxyUserName;
  }

  public void setProxyUserName(String pProxyUserName) {
    this.proxyUserName = pProxyUserName;
  }

  public char[] getProxyUserPassword() {
    return proxyUserPassword;
  }

  public void setProxyUserPassword(char[] pProxyUserPassword) {
    this.proxyUserPassword = pProxyUserPassword;
  }

  public String getProxyUrl() {
    return proxyUrl;
  }

  public void setProxyUrl(String pProxyUrl) {
    this.proxyUrl = pProxyUrl;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public void setProxyPort(int pProxyPort) {
    this.proxyPort = pProxyPort;
  }


  public void setRepositoryUrl(String pUrl) {
    this.repositoryUrl = pUrl;
  }
  
  public String getUserName() {
    return userName;
  }
  
  public void setUserName(String pName) {
    this.userName = pName;
  }
  
  public char[] getUserPassword() {
    return userPassword;
  }
  
  public void setUserPassword(char[] pPwd) {
    this.userPassword = pPwd;
  }
  
  public File getPrivateKeyFile() {
    return privateKeyFile;
  }

  public void setPrivateKeyFile(File pPrivateKeyFilePath) {
    this.privateKeyFile = pPrivateKeyFilePath;
  }

  public char[] getPassPhrase() {
    return passPhrase;
  }

  public void setPassPhrase(char[] pPassPhrase) {
    this.passPhrase = pPassPhrase;
  }

  public String getConnectionName() {
    return connectionName;
  }

  public void setConnectionName(String pConnectionName) {
    this.connectionName = pConnectionName;
  }
  
  @Override
  public String toString() {
    // Leaves out all passwords and passphrases; unset values print as null and an unset port
    // prints as 0.
    StringBuffer sb = new StringBuffer();
    sb.append("Repository Url:, " + repositoryUrl);
    sb.append(", User Name:, " + userName);
    sb.append(",PrivateKey File:, " + privateKeyFile);
    sb.append(", Connection Name:, " + connectionName);
    sb.append(", Certificate Path:, " + certificatePath);
    sb.append(", Proxy User Name:, " + proxyUserName);
    sb.append(", Proxy Url:, " + proxyUrl);
    sb.append(", Proxy Port:, " + proxyPort);
    return sb.toString();
  }

}
