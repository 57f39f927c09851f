package oracle.odi.core.service.vcs.generic.config;

/**
 * This is used to hold ODI VCS configuration information.
 * 
 *
 */
public class OdiVcsConfigurationInfo {
 
  /**
   * Working folder path used for ODI VCS Plugin.
   */
  private String workingFolderPath;
  
  /**
   * Merge working folder used for ODI VCS plugin
   */
  private String mergeWorkingFolderPath;

  /**
   * default constructor
   */
  public OdiVcsConfigurationInfo(){
    
  }
  
  /**
   * This constructor is used to set all values of configuration information
   */
  public OdiVcsConfigurationInfo(String workingFolderPath, String mergeWorkingFolderPath){
    // Either path can be null. The configuration code treats null and empty as not set.
    this.workingFolderPath=workingFolderPath;
    this.mergeWorkingFolderPath=mergeWorkingFolderPath;
  }
  
  public String getWorkingFolderPath() {
    return workingFolderPath;
  }

  public void setWorkingFolderPath(String workingFolderPath) {
    this.workingFolderPath = workingFolderPath;
  }

  public String getMergeWorkingFolderPath() {
    return mergeWorkingFolderPath;
  }

  /**
   * Setter for the merge working folder path.
   */
  public void setMergeWorkingFolerPath(String mergeWorkingFolderPath) {
    this.mergeWorkingFolderPath = mergeWorkingFolderPath;
  }
  
  @Override
  public Object clone(){
    // A shallow copy is enough, because both fields are immutable Strings.
    return new OdiVcsConfigurationInfo(this.workingFolderPath,this.mergeWorkingFolderPath);
  }

 
}
