package oracle.odi.core.service.vcs.generic.config;

import com.torrorix.graphical.userparam.SnpsUserParam;
import com.torrorix.graphical.userparam.SnpsUserParamList;

import java.io.File;

import oracle.odi.core.service.vcs.exceptions.OdiVcsConfigException;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;

/**
 * This class provides the helper methods to get and set the previously configured Odi Vcs configuration information
 * 
 *
 */
public class OdiVcsConfiguration {

  /**
   * Last configuration applied. It is null until updateConfigInfo, configure or getConfigInfo
   * fills it.
   */
  private OdiVcsConfigurationInfo odiVcsConfigInfo;
  private static OdiVcsConfiguration odiVcsConfigInstance;

  /**
   * Private so that getInstance is the only way to obtain an instance.
   */
  private OdiVcsConfiguration() {}
  
  /**
   * Initializes the OdiVcsConfigurationInfo instance with values configured in ODi User parameters.
   */
  public void updateConfigInfo(){
    // A missing user parameter, or one with a null value, gives an empty string here, never null.
    String workingFolderPath = getUserParamValue("VCS_WORK");
    String mergeFolderPath = getUserParamValue("VCS_WORK_MERGE");
    odiVcsConfigInfo = new OdiVcsConfigurationInfo(workingFolderPath,mergeFolderPath);
  }

  /**
   * validates and configures the given working and merge folder paths.
   *
   * @param workingFolderPath - working folder path
   * @param mergeFolderPath - merge working folder path
   *
   * @throws OdiVcsConfigException
   */
  public void validate(String workingFolderPath, String mergeFolderPath) throws OdiVcsConfigException {
    OdiVcsConfigurationInfo configInfo = new OdiVcsConfigurationInfo(workingFolderPath,mergeFolderPath);
    // This validates and also replaces the stored configuration when the folders pass the checks.
    configure(configInfo); 
  }

  /**
   * configures various paths required for the plugin.
   *
   * @param configInfo - configuration information holding the working and merge folder paths.
   * @throws OdiVcsConfigException
   */
  public void configure(OdiVcsConfigurationInfo configInfo) throws OdiVcsConfigException {
    /**
     * Validate the configured folders, error out if they are invalid
     */
    if (configInfo.getWorkingFolderPath() != null) {
      // A path that is not null must name an existing folder. Only the checkout and commit
      // subfolders are created here; the working folder itself is not.
      createWorkingFolderSubFolders(configInfo.getWorkingFolderPath());
    }

    if (configInfo.getMergeWorkingFolderPath() != null) {
      validateMergeWorkingFolder(configInfo.getMergeWorkingFolderPath());
    }
    // The configuration is stored only after both checks have passed, so a failed check keeps the
    // previous one.
    odiVcsConfigInfo = configInfo;
  }


  /**
   * returns the information about already configured ODI Vcs configurations. If the Vcs user parameters are not set,
   * default working and merge folders are created under the system temp directory.
   * 
   * @return OdiVcsConfigurationInfo copy of the vcs configuration information for current ODI sessions
   * @throws OdiVcsConfigException
   */
  public OdiVcsConfigurationInfo getConfigInfo() throws OdiVcsConfigException {
    String workingFolderPath = getUserParamValue("VCS_WORK");
    String mergeFolderPath = getUserParamValue("VCS_WORK_MERGE");
    // This counts as configured only when both user parameters are non-empty. If only one is set,
    // the temp-directory defaults are used for both.
    boolean workFolderConfigured =isVcsConfigInfoConfigured(workingFolderPath, mergeFolderPath);
    // Once the configuration is cached, the user parameters are read but never applied again. Call
    // updateConfigInfo to pick up changed parameters.
    if(odiVcsConfigInfo==null){
      if(workFolderConfigured==false){
      /*
       * User didn't created the user-param. so create it at temp location
       */
      odiVcsConfigInfo = new OdiVcsConfigurationInfo();
      String defaultMergeFolder = OdiVcsConstants.SYSTEM_TEMP_DIRECTORY + File.separatorChar + "mergeDir";
      String defaultWorkingFolder = OdiVcsConstants.SYSTEM_TEMP_DIRECTORY + File.separatorChar + "workingDir";
      // The default folders are created before configure runs, because configure fails on a
      // working or merge folder that does not exist.
      createIfNotExist(defaultMergeFolder);
      createIfNotExist(defaultWorkingFolder);
      odiVcsConfigInfo.setMergeWorkingFolerPath(defaultMergeFolder);
      odiVcsConfigInfo.setWorkingFolderPath(defaultWorkingFolder);
      configure(odiVcsConfigInfo);
    }
      else{
        /*
         * User created the user param so we are initializing it from userparameter
         */
        odiVcsConfigInfo = new OdiVcsConfigurationInfo(workingFolderPath,mergeFolderPath);
        // This branch creates the user-set folders but does not call configure, so the checkout
        // and commit subfolders are not made on this path.
        createWorkingMergeFolderIfNotExist(odiVcsConfigInfo);
    }
      
    }
    else{
      // Empty paths on the cached configuration are filled with the temp-directory defaults before
      // the folders are validated again.
      if (OdiVcsUtils.isNullOrEmpty(odiVcsConfigInfo.getWorkingFolderPath())) {
        String defaultWorkingFolder = OdiVcsConstants.SYSTEM_TEMP_DIRECTORY + File.separatorChar + "workingDir";
        createIfNotExist(defaultWorkingFolder);
        odiVcsConfigInfo.setWorkingFolderPath(defaultWorkingFolder);
      }
      if (OdiVcsUtils.isNullOrEmpty(odiVcsConfigInfo.getMergeWorkingFolderPath())) {
        String defaultMergeFolder = OdiVcsConstants.SYSTEM_TEMP_DIRECTORY + File.separatorChar + "mergeDir";
        createIfNotExist(defaultMergeFolder);
        odiVcsConfigInfo.setMergeWorkingFolerPath(defaultMergeFolder);
      }
      configure(odiVcsConfigInfo);
    }
    // A copy is returned, so changes made by the caller do not reach the cached configuration.
    return (OdiVcsConfigurationInfo)odiVcsConfigInfo.clone();
  }


  private void createWorkingMergeFolderIfNotExist(OdiVcsConfigurationInfo odiVcsConfigInfo) {
    String defaultMergeFolder = odiVcsConfigInfo.getMergeWorkingFolderPath();
    String defaultWorkingFolder = odiVcsConfigInfo.getWorkingFolderPath();
    createIfNotExist(defaultMergeFolder);
    createIfNotExist(defaultWorkingFolder);
  }


  private void createIfNotExist(String fileName) {
    File configDir = new File(fileName);
    if (!configDir.exists()) {
      // The result of mkdirs is ignored. A folder that cannot be created is reported later, when
      // configure checks that it exists.
      configDir.mkdirs();
    }
  }


  /**
   * This method is used to create the checkout and commit sub-folders under the working directory.
   * 
   * @param workingFolderPath
   *          - Refers to the working dir used in Vcs configuration information
   * @throws OdiVcsConfigException
   */
  private void createWorkingFolderSubFolders(String workingFolderPath) throws OdiVcsConfigException{
    // Blank paths are treated the same as null and rejected.
    if (workingFolderPath != null && !workingFolderPath.trim().equals("")) {

      if (new File(workingFolderPath).exists()) {
        File dirCheckout = new File(workingFolderPath, "checkout");
        File dirCommit = new File(workingFolderPath, "commit");
        if (!dirCheckout.exists()) {
          // mkdir creates only the last level, which works because the working folder has just
          // been checked to exist.
          if (!dirCheckout.mkdir())
            throw new OdiVcsConfigException(Messages.FAILED_TO_CREATE_CHECKOUT_FOLDER);

        }
        if (!dirCommit.exists()) {
          if (!dirCommit.mkdir())
            throw new OdiVcsConfigException(Messages.FAILED_TO_CREATE_COMMIT_FOLDER);
        }
      } else
        throw new OdiVcsConfigException(Messages.WOKRING_FOLDER_DOES_NOT_EXIST);
    } else
      throw new OdiVcsConfigException(Messages.WORKING_FOLDER_EMPTY_OR_NULL,
          VcsRes.getString("workingFolder"));

  }


  /**
   * This method is used to validate the merge working directory used for ODI VCS plugin.
   * 
   * @param mergeWorkFolder
   *          - Refers to the merge working directory used in Vcs configuration information
   * @throws OdiVcsConfigException
   */
  private void validateMergeWorkingFolder(String mergeWorkFolder) throws OdiVcsConfigException{
    // The merge folder must already exist. Nothing is created here.
    if (mergeWorkFolder != null && !mergeWorkFolder.trim().equals("")) {
      if (!new File(mergeWorkFolder).exists()) {
        throw new OdiVcsConfigException(Messages.MERGE_WOKRING_FOLDER_DOES_NOT_EXIST);
      }
    } else
      throw new OdiVcsConfigException(Messages.WORKING_FOLDER_EMPTY_OR_NULL,
          VcsRes.getString("workingFolderMerge"));
  }
  
  
  /**
   * This method is used to validate whether the VCS Configuration information has been configured or not.
   * 
   * @param workingFolderPath -Refers to the working folder used for VCS Configuration information.
   * @param mergeFolderPath -Refers to the merge working folder used for VCS Configuration information.
   * @return -True or false based on whether configuration information is done or not.
   */
  public boolean isVcsConfigInfoConfigured(String workingFolderPath, String mergeFolderPath) {
    if (workingFolderPath != null && !workingFolderPath.isEmpty() && mergeFolderPath != null && !mergeFolderPath.isEmpty()) {
      return true;
    }
    return false;
  }
  
  /**
   * This method returns the instance of OdiVcsConfiguration class.
   * @return OdiVcsConfiguration - Instance of OdiVcsConfiguration class.
   */
  public static OdiVcsConfiguration getInstance(){
    // Double-checked locking. The field is not volatile, so another thread is not guaranteed to
    // see a fully built instance.
    if(odiVcsConfigInstance == null){
      synchronized (OdiVcsConfiguration.class) {
        if(odiVcsConfigInstance == null){
          odiVcsConfigInstance = new OdiVcsConfiguration();
        }
      }
    }
    return odiVcsConfigInstance;
  }
  
  /**
   * 
   * @param userParamName - Name of the user parameter
   *                        It can be either VCS_WORK or VCS_WORK_MERGE
   * @return String value for passed user parameter.
   */
  private static String getUserParamValue(String userParamName){
    String value = "";
    SnpsUserParam uParam = SnpsUserParamList.getInstance().getUserParam(userParamName);
    // Returns an empty string when the parameter is not defined or has no value, so callers never
    // receive null.
    if(uParam != null && uParam.getValue() != null){
      value = uParam.getValue();
    }
    return value;
  }
  
  /**
   * 
   * @param userParamName - Name of the user parameter
   *                        Name can be one of VCS_WORK or VCS_WORK_MERGE
   * @param value Value for the user parameter
   */
  public static void setUserParamValue(String userParamName, String value){
    SnpsUserParam uParam = SnpsUserParamList.getInstance().getUserParam(userParamName);
    // When the parameter is not defined, nothing is set, and no error is raised.
    if(uParam != null){
      uParam.setValue(value);
    }
  }
}
