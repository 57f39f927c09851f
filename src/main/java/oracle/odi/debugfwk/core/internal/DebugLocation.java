package oracle.odi.debugfwk.core.internal;

import java.util.Collections;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * DebugLocation  represents a breakpoint/Location specification of an ODI Artifact
 * along with other attribute information. It is Json encodable.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DebugLocation implements ILocation, IJsonAble {

  /**
   * Identifies the artifact; the attributes carry step, task and execution-location metadata.
   */
  @XmlElement
  OdiArtifactRef ref;
  @XmlElement
  Map<String,String> attributes;
  
 
  /**
   * Default Constructor For JAXB
   */
  public DebugLocation(){}
  /**
   * Constructs a DebugLocation for the specified odi artifact type and name
   * @param type 
   * @param name
   */
  DebugLocation(String type, String name) {
    // The empty map is immutable, so setAttributes must be used before any attribute can be added.
    this(type,name, Collections.<String,String>emptyMap());
  }
  
  /**
   * Constructs a DebugLocation for the specified odi artifact type and name
   * along with the other meta-data specified in attributes
   * @param type 
   * @param name
   * @param pAttributes
   */
  public DebugLocation(String type, String name, Map<String,String> pAttributes) {
      ref = new OdiArtifactRef(type, name);
      attributes = pAttributes;
  }
  
  /**
   * Gets the OdiArtifactReference for this DebugLocation
   * @return an OdiArtifactRef object
   */
  public OdiArtifactRef getRef() { return ref; }
  void setRef(OdiArtifactRef pRef) { ref=pRef; }

  /**
   * Gets the  other attributes of this location
   * @return map of attributes
   */
  public Map<String, String> getAttributes() { return attributes; }
  void setAttributes(Map<String, String> attrs) { attributes=attrs; }
  
  /**
   * Throws NullPointerException when built by the JAXB constructor and ref or attributes was never
   * set.
   */
  public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("type :"+ref.getArtifactType() +" name : "+ref.getArtifactName());
      for(String key : attributes.keySet()) {
          builder.append("\t"+key+":"+attributes.get(key)+"\n ");
      }
      return builder.toString();
  }
  
  /**
   * Example: StepNo 3, TaskNo 5 with After-Execution gives "(After Step Id = 3,Task Id = 5)". Any
   * other or missing location type gives "Before".
   */
  public String toStringFormat() {
      StringBuilder builder = new StringBuilder();
      String sStep = getAttributes().get("ODI-StepNo") ;
      String sTask = getAttributes().get("ODI-TaskNo") ;
      String sLocationType = getAttributes().get("Current-Execution-Location") ;
      builder.append("(");
      // A missing step still emits the comma, as in "(Before ,Task Id = 5)".
      if(sLocationType != null && sLocationType.equals("After-Execution")) {
          builder.append("After ");
      } else {
          builder.append("Before ");
      }
      if(sStep != null) {
          builder.append("Step Id = "+sStep);
      }
      if(sTask != null) {
          builder.append(",Task Id = "+sTask);
      }
      builder.append(")");
      return builder.toString();
  }
  
  /**
   * Accepts any ILocation, so equality against another implementation depends on its getRef and
   * getAttributes.
   */
  public boolean equals(Object obj) {
      if(this == obj) {
          return true;
      }
    
      if( obj instanceof ILocation ) {
          ILocation loc = (ILocation)obj;
          if (getRef().equals(loc.getRef())) {
              return getAttributes().equals(loc.getAttributes());
          }
      }
      
      return false;
  }

  public int hashCode() {
      int result = (getRef() == null) ? 0 : getRef().hashCode();
      return 31 * result + ((getAttributes() == null) ? 0 : getAttributes().hashCode());
  }
}
