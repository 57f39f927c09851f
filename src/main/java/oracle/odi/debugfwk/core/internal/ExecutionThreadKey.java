/*
 * Gives each execution thread a string id, either supplied or drawn from a process-wide counter.
 * Equality and hashing use only the id, so keys with the same id match in hash-based collections.
 */
package oracle.odi.debugfwk.core.internal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * ExecutionThreadKey provides a unique identifier for an ExecutionThread 
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ExecutionThreadKey implements IJsonAble {
  
  /**
   * Shared by every instance and starting at 1, so generated ids run "1", "2", "3" in creation
   * order.
   */
  private static int _UID=1;
  
  @XmlAttribute
  private String id;
  
  public ExecutionThreadKey() {
    id = uniqID() + "";
  }
  
  public ExecutionThreadKey(String pId) {
      // A null or blank id such as "  " is replaced by the next counter value; any other id is
      // kept as given, untrimmed.
      id = (pId == null || "".equals(pId.trim()))? uniqID() + "": pId;
  }
  
  public String getId() { return id; }
  void setId(String pId) { id = pId; }


  /**
   * Synchronized so that threads creating keys at the same time never receive the same number.
   */
  private static synchronized int uniqID() {
    return _UID++;
  }
  
  public int hashCode() { 
    return id.hashCode();
  }
  
  public boolean equals(Object obj) {
    if (this == obj) { 
      return true;
    }
    
    if (obj instanceof ExecutionThreadKey) {
      return id.equals(((ExecutionThreadKey)obj).id);
    }
    
    return false;
  }

    public String toString() {
        return "thread:" + id;
    }
}
