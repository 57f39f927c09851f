package oracle.odi.core.service.vcs.generic.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class holds VCS configuration information
 */
@XmlRootElement(name = "VcsConfigInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class VcsConfigInfo
{
  /**
   * Root element VcsConfigInfo with child elements VcsName and ParamMap; fields are bound
   * directly, so renaming these names changes the file format.
   */
  @XmlElement(name = "VcsName")
  private String vcsName;
  @XmlElement(name = "ParamMap")  
  private ParamMap paramMap;

  /**
   * JAXB needs this no-argument constructor to create the object while unmarshalling.
   */
  public VcsConfigInfo()
  {
  }

  public VcsConfigInfo(String vcsName, ParamMap paramMap)
  {
    this.vcsName = vcsName;
    this.paramMap = paramMap;
  }

  /**
   * Returns the odi vcs parameter object map
   */
  public ParamMap getParameters() 
  {
    return this.paramMap;
  }
  
  public void setParameters(ParamMap parameters) 
  {
    this.paramMap = parameters;
  }
  
  /**
   * Returns the VCS configured for the ODI Repository.
   */
  public String getVcsName()
  {
    return vcsName;
  }

  /**
   * Sets the VCS configured for the ODI Repository.
   * 
   * @param vcsName
   */
  public void setVcsName(String vcsName)
  {
    this.vcsName = vcsName;
  }



}
