package oracle.odi.core.service.vcs.generic.config;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class holds the structure of the lock file. Used for extracting it
 * during unmarshalling and for adding it during marshalling the file
 * 
 */
@XmlRootElement(name = "odi-repository")
@XmlType(propOrder = { "guid", "branchName", "branchStatus" })
public class OdiVcsLockFileConfigInfo {

  // The propOrder fixes the element order in the file as guid, then branchName, then branchStatus.
  // Renaming a property means updating propOrder too.
  private String guid;
  
  private String branchName;
  
  private String branchStatus;

  /**
   * Returns the guid
   * 
   * @return Guid value
   */
  public String getGuid() {
    return guid;
  }


  /**
   * Returns branch name
   * 
   * @return branchName
   */
  public String getBranchName() {
    return branchName;
  }

  /**
   * Returns branch status
   * 
   * @return branchStatus
   */
  public String getBranchStatus() {
    return branchStatus;
  }

  /**
   * @param guid
   *          sets the guid in the lock File
   */
  @XmlElement
  public void setGuid(String guid) {
    this.guid = guid;
  }

  /**
   * @param branchName
   *          name of the branch to be added in lock file
   */
  @XmlElement
  public void setBranchName(String branchName) {
    this.branchName = branchName;
  }

  /**
   * @param branchStatus
   *          status of the branch to be added in lock file
   */
  @XmlElement
  public void setBranchStatus(String branchStatus) {
    this.branchStatus = branchStatus;
  }
}
