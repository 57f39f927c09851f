/*
 * Wraps the Param list so that JAXB reads and writes each entry as a repeated Param element under
 * this map.
 */
package oracle.odi.core.service.vcs.generic.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The list of parameters of a version control configuration file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ParamMap
{
  /**
   * Starts as an empty list, so a map built by the no-argument constructor returns an empty list
   * from getParam rather than null.
   */
  @XmlElement(name = "Param")
  private List<Param> param = new ArrayList<Param>();

  public ParamMap()
  {
  }

  /**
   * Keeps the caller's list itself, without copying, so changes to that list show through
   * getParam.
   */
  public ParamMap(List<Param> pParams)
  {
    this.param = pParams;
  }

  public List<Param> getParam()
  {
    return param;
  }
}
