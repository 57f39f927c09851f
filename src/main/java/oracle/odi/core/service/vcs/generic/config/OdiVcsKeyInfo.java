package oracle.odi.core.service.vcs.generic.config;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class holds the structure of the VCS key file. Used for extracting it during
 * unmarshalling and for adding it during marshalling the file
 * 
 */
@XmlRootElement(name = "vcs")
@XmlType(propOrder = { "vcsKeyHash" })
public class OdiVcsKeyInfo {
  // Stored as the vcsKeyHash element under the root element vcs.
  private String vcsKeyHash;


  /**
   * Returns the VCS key hash string
   * 
   * @return vcsKeyHash(element in XML)
   */
  public String getVcsKeyHash() {
    return vcsKeyHash;
  }


  /**
   * Sets the vcsKeyHash element for the VCS key file
   * 
   * @param vcsKeyHash
   *          hash of the VCS key
   */
  @XmlElement
  public void setVcsKeyHash(String vcsKeyHash) {
    // The XmlElement annotation is on the setter, so JAXB binds the property through its getter
    // and setter pair.
    this.vcsKeyHash = vcsKeyHash;
  }
}
