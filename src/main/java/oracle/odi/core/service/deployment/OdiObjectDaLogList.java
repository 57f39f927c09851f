/*
 * JAXB root ObjectsList wrapping a list of OdiObjectDaLog entries, each written as an Object
 * element. The list starts empty, but the constructor and setter store the caller's list by
 * reference, and the getter returns that live list.
 */
package oracle.odi.core.service.deployment;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ObjectsList")
@XmlAccessorType(XmlAccessType.FIELD)
public class OdiObjectDaLogList
{
  @XmlElement(name = "Object")
  private List<OdiObjectDaLog>  mObjectList = new ArrayList<OdiObjectDaLog>();

  public OdiObjectDaLogList()
  {
    super();
  }

  public OdiObjectDaLogList(List<OdiObjectDaLog> pObjectList)
  {
    mObjectList = pObjectList;
  }

  public List<OdiObjectDaLog> getObjectList()
  {
    return mObjectList;
  }

  public void setObjectList(List<OdiObjectDaLog> mObjectList)
  {
    this.mObjectList = mObjectList;
  }
}
