package oracle.odi.core.service.vcs.generic.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root element for the VCS configuration. Because of field access, the private field is bound
 * directly, with no setter needed.
 */
@XmlRootElement(name = "OdiVcsConfigInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class OdiVcsConfigInfo {
  /**
   * Written as the child element VcsConfigInfo. It is null until set or unmarshalled.
   */
  @XmlElement(name = "VcsConfigInfo")
  private VcsConfigInfo vcsConfigInfo;


  /**
   * sets the Vcs Configuration Info
   * @param vcsConfigInfo
   */
  public void setVcsConfigInfo(VcsConfigInfo vcsConfigInfo) {
    this.vcsConfigInfo = vcsConfigInfo;
  }


  /**
   * returns the Vcs Configuration Info
   * @return VcsConfigInfo VCS configuration information.
   */
  public VcsConfigInfo getVcsConfigInfo() {
    return vcsConfigInfo;
  }
}
