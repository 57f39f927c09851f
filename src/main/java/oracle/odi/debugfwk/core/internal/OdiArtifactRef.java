/*
 * Names an artifact by a type and a name, both bound as XML attributes. Equality, hashing and
 * toString all use both fields together.
 */
package oracle.odi.debugfwk.core.internal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * OdiArtifactRef object defines an ODI object type and name combination. 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class OdiArtifactRef implements IJsonAble {
  @XmlAttribute
  private String artifactType;
  @XmlAttribute
  private String artifactName;
  
  public OdiArtifactRef(){}
  public OdiArtifactRef(String pType, String pName) {
    // These checks run only when the JVM enables assertions; otherwise nulls pass through.
    assert(pType != null);
    assert(pName != null);
    artifactType = pType;
    artifactName = pName;
  }
  
  public String getArtifactType() { return artifactType; }
  void setArtifactType(String pType) { artifactType = pType; }
  
  public String getArtifactName() { return artifactName; }
  void setArtifactName(String pName) { artifactName = pName; }
  
  @Override
  public int hashCode() {
      // Combines both hashes with XOR, so equal refs always get equal hashes; a ref with type and
      // name swapped gets the same hash but is still not equal.
      return getArtifactType().hashCode() ^ getArtifactName().hashCode();
  }
   
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    
    if (obj instanceof OdiArtifactRef) {
      OdiArtifactRef ref = (OdiArtifactRef)obj;
      // Both type and name must be equal as strings, compared case-sensitively.
      return (getArtifactType().equals(ref.getArtifactType()) &&
              getArtifactName().equals(ref.getArtifactName()));
    }
    
    return false;
  }
  
  public String toString() {
      // Gives "type:name", for example "Mapping:LOAD_SALES".
      return getArtifactType()+":"+getArtifactName();
  }
  
}
