/*
 * Binds one Name and Value element pair of a version control configuration file through JAXB field
 * access. Because of field access, the fields themselves, not the getters, map to the XML.
 */
package oracle.odi.core.service.vcs.generic.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A named value of a version control configuration file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Param
{
  @XmlElement(name = "Name")
  private String name;
  @XmlElement(name = "Value")
  private String value;

  /**
   * JAXB uses this no-argument constructor to create instances while reading XML.
   */
  public Param()
  {
  }

  /**
   * Sets only the value; name stays null.
   */
  public Param(String value)
  {
    this.value = value;
  }

  public Param(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
