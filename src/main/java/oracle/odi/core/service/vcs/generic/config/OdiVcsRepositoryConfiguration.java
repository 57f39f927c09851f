/*
 * Reads and writes the version-control settings kept in the master repository, and keeps the
 * control (lock) file and the VCS key file on disk in step with them. Getters read through the
 * MasterRepository taken once in the constructor, while writes go through
 * OdiVcsMasterRepositoryUpdateUtil, and failures are logged and rethrown as
 * OdiVcsRepositoryConfigurationException with the original as cause. Control-file methods load an
 * OdiVcsLockFileConfigInfo, then compare or set its GUID, branch name and branch status and write
 * it back. The VCS key is read with plain JDBC from SNP_LOC_REP, decoded and hashed so it can be
 * compared with the hash held in the key file.
 */
package oracle.odi.core.service.vcs.generic.config;

import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.service.merge.SmartMergeService;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.cipher.OdiVcsCipher;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsRepositoryConfigurationException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.internal.util.OdiLogger;

public class OdiVcsRepositoryConfiguration
{
  protected OdiInstance odiInstance;
  private OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
  /**
   * Taken once in the constructor and used by the instance getters, while the static isVcsEnabled
   * and several other methods call odiInstance.getMasterRepository() directly.
   */
  private MasterRepository masterRepo;

  public OdiVcsRepositoryInfo vcsRepoInfo;
  /**
   * Static, so one value is shared by every instance of this class;
   * getMasterGlobalIdFromCacheOrControlFile checks it against getRepositoryGUID before returning
   * it.
   */
  public static String masterRepoGlobalId = null;

  public OdiVcsRepositoryConfiguration(OdiInstance odiInstance)
  {
    this.odiInstance = odiInstance;
    this.masterRepo  = odiInstance.getMasterRepository();
  }

  public String getConfiguredBranchName()
  {
    return this.masterRepo.getVcsBranchName();
  }

  public String getConfiguredRootPath()
  {
    return this.masterRepo.getVcsRootPath();
  }

  public String getConfiguredRepositoryName()
  {
    return this.masterRepo.getVcsRepositoryName();
  }

  public String getConfiguredProjectName()
  {
    return this.masterRepo.getVcsProjectName();
  }

  public String getSelectedVcs()
  {
    return this.masterRepo.getVcsName();
  }

  public OdiVcsType getSelectedVcsType()
  {
    // Same stored name as getSelectedVcs, converted through OdiVcsType.getVcsType.
    return OdiVcsType.getVcsType(this.masterRepo.getVcsName());
  }

  public boolean isVcsEnabled()
  {
    return this.masterRepo.isVcsEnabled();
  }

  public static boolean isVcsEnabled(OdiInstance odiInstance)
  {
    // Static form for callers that have no configuration object; it reads the flag from the
    // instance on each call.
    return odiInstance.getMasterRepository().isVcsEnabled();
  }


  public boolean isAutoVersioningEnabled()
  {
    return this.masterRepo.isVcsAutoVersioningEnabled();
  }

  public boolean isVcsConfigured()
  {
    return this.masterRepo.isVcsConfigured();
  }

  public boolean isVcsSharedBranch()
  {
    return this.masterRepo.isVcsSharedBranch();
  }

  public void setAutoVersioning(boolean autoVersionFlag) throws OdiVcsRepositoryConfigurationException
  {
    try
    {
      // Any exception, checked or unchecked, is logged and rethrown as the configuration exception
      // with the original kept as cause.
      OdiVcsMasterRepositoryUpdateUtil.setAutoVersioning(odiInstance, autoVersionFlag);
    }
    catch (Exception e)
    {
      this.logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
      throw new OdiVcsRepositoryConfigurationException(e, Messages.ODI_VCS_CONFIGURATION_FAILED);
    }
  }

  public void saveSelectedVcs(String selectedVcsName) throws OdiVcsRepositoryConfigurationException
  {
    try
    {
      // Logged before the write, so the debug log records the attempt even when setVcsName fails.
      debugLog("Saving the selected VCS system [" + selectedVcsName + "] into ODI repository");
      OdiVcsMasterRepositoryUpdateUtil.setVcsName(odiInstance, selectedVcsName);
    }
    catch (Exception e)
    {
      this.logger.error(Messages.ODI_VCS_REPOSITORY_CONFIG_FAILED, selectedVcsName);
      throw new OdiVcsRepositoryConfigurationException(e,
                                                       Messages.ODI_VCS_REPOSITORY_CONFIG_FAILED,
                                                       selectedVcsName);
    }
  }

  public String getRepositoryGUID()
  {
    return this.masterRepo.getGlobalId();
  }

  private void debugLog(String s)
  {
    this.logger.debug(s);
  }


  /**
   * Reads the encoded VCS key stored in the master repository.
   *
   * @throws OdiVcsRepositoryConfigurationException
   */
  protected String getEncVcsKeyFromOdiRepo() throws OdiVcsRepositoryConfigurationException
  {
    DataSource masterDataSource = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    // The query has no WHERE clause and only the first row is read, so the key comes from
    // whichever row the database returns first; an empty table leaves the result null.
    String retrieveVcsKeySql = "SELECT ENC_VCS_KEY FROM SNP_LOC_REP";

    // Obtained outside the try, so only SQLExceptions from connecting and querying are wrapped
    // below.
    masterDataSource = this.odiInstance.getMasterRepository().getDataSource();

    String strVcsKey = null;

    try
    {
      conn = masterDataSource.getConnection();
      stmt = conn.createStatement();
      rs = stmt.executeQuery(retrieveVcsKeySql);
      if (rs.next())
      {
        strVcsKey = rs.getString("ENC_VCS_KEY");

      }
    }
    catch (SQLException sqle)
    {
      throw new OdiVcsRepositoryConfigurationException(sqle,
                                                       Messages.ODI_VCS_CONFIGURATION_FAILED);
    }
    finally
    {
      // Closed in reverse order of opening; a failure while closing is dropped, so it cannot
      // replace the exception already being thrown or the key being returned.
      try
      {
        if (null != rs)
          rs.close();
        if (null != stmt)
          stmt.close();
        if (null != conn)
          conn.close();
      }
      catch (SQLException sqlex)
      {

      }
    }


    return strVcsKey;
  }


  protected void updateOdiRepoWithVCSKey(String vcsKey) throws OdiVcsRepositoryConfigurationException
  {
    try
    {
      OdiVcsMasterRepositoryUpdateUtil.setVcsKey(odiInstance, vcsKey);
    }
    catch (Exception e)
    {
      this.logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
      throw new OdiVcsRepositoryConfigurationException(e, Messages.ODI_VCS_CONFIGURATION_FAILED);
    }
  }


  public char[] getVcsKeyFromOdiRepo() throws OdiVcsRepositoryConfigurationException
  {
    // A null column value skips decoding and returns null, which validateOdiRepoVcsKeyWithVcsHash
    // reads as no key being set.
    String enc_vcs_key = getEncVcsKeyFromOdiRepo();
    char[] vcs_key = null;
    if (null != enc_vcs_key)
    {
      vcs_key = SnpsStringTools.snpsDecode_backward_support(enc_vcs_key.toCharArray(), null);
    }
    return vcs_key;
  }


  /**
   * De-configure ODI Repository with VCS.
   *
   * @throws OdiVcsRepositoryConfigurationException
   */
  public void deConfigureOdiRepositoryWithVcs() throws OdiVcsRepositoryConfigurationException
  {

    try
    {
      this.logger.debug(":deConfigureOdiRepositoryWithVcs(): invoked");
      // The three clearing steps below run inside one callback of this template.
      TransactionTemplate template =
        new TransactionTemplate(odiInstance.getTransactionManager());

      template.execute(new ITransactionCallback()
      {
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          try
          {
            // Clears every setting: enabled, auto-versioning, configured and shared-branch are all
            // false, while the names, key and root path are null. Then all version and merge
            // information is removed.
            updateVcsConfigDetailsInOdiRepo(false, null, null, null, null, false, null, false, false,
                                            null);
            OdiVcsUtils.removeAllVersionInformation(odiInstance);
            SmartMergeService.removeAllMergeInformation(odiInstance);
          }
          catch (Exception e)
          {
            // doInTransaction declares no checked exceptions, so failures are wrapped as
            // RuntimeException to leave the callback and are caught below.
            throw new RuntimeException(e);
          }
          return null;
        }
      });
    }
    catch (RuntimeException re)
    {
      this.logger.error(Messages.ODI_VCS_DECONFIGURATION_FAILED);
      throw new OdiVcsRepositoryConfigurationException(re,
                                                       Messages.ODI_VCS_DECONFIGURATION_FAILED);
    }

  }

  public void updateMasterRepositoryInfo(String repoName, String intProjName, String branchName,
                                         boolean autoVersioning, boolean vcsConfigured,
                                         boolean vcsSharedBranch, String vcsRootPath)
      throws OdiVcsRepositoryConfigurationException
  {
    try
    {
      // This overload takes no VCS name or key and always passes true as the enabled flag.
      OdiVcsMasterRepositoryUpdateUtil.updateMasterRepo(odiInstance, repoName, intProjName,
                                                        branchName, autoVersioning, true,
                                                        vcsConfigured, vcsSharedBranch, vcsRootPath);
    }
    catch (Exception e)
    {
      this.logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
      throw new OdiVcsRepositoryConfigurationException(e, Messages.ODI_VCS_CONFIGURATION_FAILED);
    }

  }


  public void updateControlFile(String newRepositoryGUID, String branchName,
                                String controlFilePath, boolean isSharedBranch,
                                boolean isLockBranch) throws OdiVcsException
  {
    try
    {
      // Starts from the file's existing content, so only the GUID, branch name and branch status
      // are changed before it is written back.
      OdiVcsLockFileConfigInfo lockFileConfigInfo =
        OdiVcsLockFileConfiguration.getConfigInfo(controlFilePath);

      if (isSharedBranch)
      {
        //A shared branch carries no repository GUID
        lockFileConfigInfo.setGuid(null);
      }
      else
      {
        lockFileConfigInfo.setGuid(newRepositoryGUID);
      }
      lockFileConfigInfo.setBranchName(branchName);

      if (isLockBranch)
      {
        // "LOCKED" is the only status isVcsRepositoryBranchLocked treats as locked; null clears
        // the status.
        lockFileConfigInfo.setBranchStatus("LOCKED");
      }
      else
      {
        lockFileConfigInfo.setBranchStatus(null);
      }

      OdiVcsLockFileConfiguration.configure(lockFileConfigInfo, controlFilePath);

      this.logger.debug("OdiVcsRepositoryConfiguration:updateLockFile(" + controlFilePath +
                        ") : completed successfully.");
    }
    catch (OdiVcsXMLConfigException e)
    {
      this.logger.error(Messages.ERR_UPDATING_LOCK_FILE);
      throw new OdiVcsRepositoryConfigurationException(e, Messages.ERR_UPDATING_LOCK_FILE);
    }

  }


  public void createControlFile(String newRepositoryGUID, String branchName,
                                String controlFilePath,
                                boolean isSharedBranch) throws OdiVcsException
  {
    try
    {
      // A new file starts empty; its GUID comes from the master repository's global id, not from
      // the argument, and is left unset for a shared branch. No branch status is set.
      OdiVcsLockFileConfigInfo lockFileConfigInfo = new OdiVcsLockFileConfigInfo();
      if (!isSharedBranch)
      {
        lockFileConfigInfo.setGuid(odiInstance.getMasterRepository().getGlobalId());
      }
      lockFileConfigInfo.setBranchName(branchName);
      OdiVcsLockFileConfiguration.configure(lockFileConfigInfo, controlFilePath);

      this.logger.debug("OdiVcsRepositoryConfiguration:createControlFile(" + controlFilePath +
                        ") : completed successfully.");
    }
    catch (OdiVcsXMLConfigException e)
    {
      this.logger.error(Messages.ERR_UPDATING_LOCK_FILE);
      throw new OdiVcsRepositoryConfigurationException(e, Messages.ERR_UPDATING_LOCK_FILE);
    }

  }

  /**
   * Check if the current branch name is same as what is stored at the control file at the location.
   * A control file without a branch name is treated as matching.
   *
   * @param controlFilePath
   * @throws OdiVcsRepositoryConfigurationException
   */
  public boolean isControlFileWithSameBranchName(String controlFilePath, String branchName)
      throws OdiVcsRepositoryConfigurationException
  {
    boolean isMatching = false;
    try
    {
      OdiVcsLockFileConfigInfo lockFileConfigInfo =
        OdiVcsLockFileConfiguration.getConfigInfo(controlFilePath);

      String lockFileBranchName = lockFileConfigInfo.getBranchName();

      // A file with no branch name matches any requested branch. Otherwise equals compares
      // case-sensitively, and a null branchName gives false.
      if (null == lockFileBranchName)
      {
        isMatching = true;
      }
      else if (lockFileBranchName.equals(branchName))
      {
        this.logger.debug("Lock File branch name and branch to configure are matching..");
        isMatching = true;
      }
      else
      {
        this.logger.debug("Lock File branch name and branch to configure are not matching.");
      }

    }
    catch (OdiVcsXMLConfigException e)
    {
      this.logger.error(Messages.ERR_VALIDATE_LOCK_DATA);
      throw new OdiVcsRepositoryConfigurationException(e,
                                                       Messages.ERR_VALIDATE_LOCK_DATA);
    }
    return isMatching;
  }

  /**
   * Checks that the control file has no GUID or the same GUID as the ODI repository.
   *
   * @throws OdiVcsRepositoryConfigurationException
   */
  public boolean validate(String controlFilePath) throws OdiVcsException
  {
    boolean isValidateScsuccess = false;

    try
    {
      OdiVcsLockFileConfigInfo lockFileConfigInfo =
        OdiVcsLockFileConfiguration.getConfigInfo(controlFilePath);

      String repoGuid = getRepositoryGUID();
      String lockFileGuid = lockFileConfigInfo.getGuid();

      // && binds tighter than ||, so this reads as lockFileGuid == null || (repoGuid != null &&
      // equal). For example, a file GUID of null passes, while file "A" with a null repository
      // GUID fails.
      if (lockFileGuid == null || repoGuid != null && repoGuid.equals(lockFileConfigInfo.getGuid()))
      {
        this.logger.debug("ODI Repository GUID & the GUID from Vcs branch are matching..");
        isValidateScsuccess = true;
      }
      else
      {
        this.logger.debug("ODI Repository GUID & the GUID from Vcs branch are *NOT* matching..");
      }

    }
    catch (OdiVcsXMLConfigException e)
    {
      this.logger.error(Messages.ERR_VALIDATE_LOCK_DATA);
      throw new OdiVcsRepositoryConfigurationException(e,
                                                       Messages.ERR_VALIDATE_LOCK_DATA);
    }
    return isValidateScsuccess;
  }


  /*
   * creates a vcskey.xml file with the hashvalue of ODI Repository VCS-Key.
   * @param vcsKeyFilePathLocation
   * @param vcsKeyhashValue
   */
  public void createVcsKeyFile(String vcsKeyFilePathLocation,
                               String vcsKeyhashValue) throws OdiVcsXMLConfigException
  {
    // The hash is stored exactly as given; nothing is computed here.
    OdiVcsKeyInfo vcsKeyInfo = new OdiVcsKeyInfo();

    vcsKeyInfo.setVcsKeyHash(vcsKeyhashValue);

    //accessing key info conf class to store vcs key hash info  into xml file
    OdiVcsKeyFileConfiguration.configure(vcsKeyInfo, vcsKeyFilePathLocation);
  }


  /*
   * method returns VCS Key hash value( already computed ) from the VCS key file
   * @return value of vcs key hash value
   */
  public String getVCSKeyHashValueFromControlFile(String vcsKeyFileDiskPath) throws OdiVcsException
  {
    String svnVcsKeyHashValue = null;


    try
    {
      //getting vcs key hash info from the controlFile
      OdiVcsKeyInfo vcsKeyFileInfo = OdiVcsKeyFileConfiguration.getVcsKeyInfo(vcsKeyFileDiskPath);
      // Any failure, including a runtime exception while reading the file, is rethrown as the
      // configuration exception.
      svnVcsKeyHashValue = vcsKeyFileInfo.getVcsKeyHash();
    }
    catch (Exception e)
    {
      this.logger.error(Messages.ERR_VALIDATE_VCS_KEY_FILE);
      throw new OdiVcsRepositoryConfigurationException(e,
                                                       Messages.ERR_VALIDATE_VCS_KEY_FILE);
    }

    return svnVcsKeyHashValue;
  }


  /*
   * method to compare local ODI's repository Key's hash value with the hash value
   * stored in the VCS key file. If they are not matching, the key has changed.
   * @return boolean value
   */
  public boolean validateOdiRepoVcsKeyWithVcsHash(String vcsKeyFilePath) throws OdiVcsException
  {
    char[] clearVcsKey = getVcsKeyFromOdiRepo();
    // Empty string stands for "no key set", so it can be compared with the stored hash. For
    // example, no key and a stored "" returns true, while no key and a stored "abc" returns false.
    String odiRepoVcsKeyHashValue = "";
    String strControlFileHashValue = null;


    // Calculate the hash value of ODI repo vcs key if key is set on the Odi Repository.
    if (clearVcsKey != null)
    {
      // The decoded characters are turned into a String and hashed with
      // OdiVcsCipher.computeChecksum.
      odiRepoVcsKeyHashValue = OdiVcsCipher.computeChecksum(String.valueOf(clearVcsKey));
    }

    //retrieve hash value of VCS Key from control file
    strControlFileHashValue = getVCSKeyHashValueFromControlFile(vcsKeyFilePath);

    //if both hash values are not matching, the vcs key has changed,
    //unless neither a key nor a stored hash is present
    if (!odiRepoVcsKeyHashValue.equals(strControlFileHashValue) &&
        ( !(clearVcsKey == null && strControlFileHashValue.equals("" ) )))
    {
      return false;
    }
    return true;
  }

  public String getGlobalIdFromControlFile() throws OdiVcsRepositoryConfigurationException
  {
    //No control file is read here, so there is no global id
    String globalId = null;

    // Always returns null.
    return globalId;
  }

  public String getMasterGlobalIdFromCacheOrControlFile() throws OdiVcsRepositoryConfigurationException
  {
    // Example: with the cache null, it stores and returns the result of getGlobalIdFromControlFile
    // (null). With cache "X" equal to the repository GUID, it returns "X". With "X" not equal, it
    // clears the cache and recurses once into the first branch.
    if (OdiVcsRepositoryConfiguration.masterRepoGlobalId == null)
    {
      OdiVcsRepositoryConfiguration.masterRepoGlobalId = getGlobalIdFromControlFile();
      return OdiVcsRepositoryConfiguration.masterRepoGlobalId;
    }
    else
    {
      // the cached master repo global id may not match the actual repository
      if (!this.getRepositoryGUID().equals(OdiVcsRepositoryConfiguration.masterRepoGlobalId))
      {
        OdiVcsRepositoryConfiguration.masterRepoGlobalId = null;
        return getMasterGlobalIdFromCacheOrControlFile();
      }
      else
      {
        return OdiVcsRepositoryConfiguration.masterRepoGlobalId;
      }
    }
  }

  public void updateVcsConfigDetailsInOdiRepo(boolean vcsEnable, String vcsName,
                                              String repoName, String branchName,
                                              String intProjName, boolean autoVersioning,
                                              char[] vcsKey, boolean isVcsConfigured,
                                              boolean isVcsSharedBranch,
                                              String vcsRootPath) throws Exception
  {
    // The argument order differs from this method's own parameters (repoName, intProjName,
    // branchName versus repoName, branchName, intProjName), so new callers must match this
    // signature, not updateMasterRepo's.
    OdiVcsMasterRepositoryUpdateUtil.updateMasterRepo(odiInstance, vcsName, repoName, intProjName,
                                                      branchName, autoVersioning, vcsEnable,
                                                      isVcsConfigured, vcsKey, isVcsSharedBranch,
                                                      vcsRootPath);


  }


  public void cleanUpConfigurationDetails() throws Exception
  {
    if (isVcsEnabled())
    {
      // Only acts when VCS is enabled. It keeps the VCS name and sets the configured flag to true,
      // while disabling VCS and clearing the other settings.
      updateVcsConfigDetailsInOdiRepo(false, getSelectedVcs(), null, null, null, false, null, true,
                                      false, null);
    }
  }


  /**
   * Check if the current branch is locked or not.
   * @param controlFilePath
   * @throws OdiVcsException
   */
  public boolean isVcsRepositoryBranchLocked(String controlFilePath) throws OdiVcsException
  {
    try
    {
      OdiVcsLockFileConfigInfo lockFileConfigInfo =
        OdiVcsLockFileConfiguration.getConfigInfo(controlFilePath);

      String isLocked = lockFileConfigInfo.getBranchStatus();

      // Only an exact, case-sensitive "LOCKED" counts; null or any other status returns false, so
      // the final return is reached only for a locked branch.
      if (isLocked == null || !isLocked.equals("LOCKED"))
      {
        return false;
      }
    }
    catch (OdiVcsXMLConfigException e)
    {
      this.logger.error(Messages.ERR_VALIDATE_LOCK_DATA);
      throw new OdiVcsException(e, Messages.ERR_VALIDATE_LOCK_DATA);
    }

    return true;
  }

  protected void updateVersionInfoForRootPathChange(String vcsRepositoryName, 
      String branchName,String vcsProjectName,String branchVcsRootPath,
      String newVcsRootPath,String masterCommitVersionId,
      String workCommitVersionId,Date masterCommitDate,Date workCommitDate) throws Exception
    {
    boolean isVcsConfigured = odiInstance.getMasterRepository().isVcsConfigured();                  
    if(isVcsConfigured)
    {                                                     
      String configuredBranch = odiInstance.getMasterRepository().getVcsBranchName();
      String configuredRepo =  odiInstance.getMasterRepository().getVcsRepositoryName();
      String configuredProject = odiInstance.getMasterRepository().getVcsProjectName();
      // Version records are rewritten only when the given branch and repository match the
      // configured ones; a null vcsProjectName skips the project check.
      if(branchName.equals(configuredBranch) && vcsRepositoryName.equals(configuredRepo) &&
          (vcsProjectName == null || vcsProjectName.equals(configuredProject)))
      {
        Collection<OdiVcsVersionInfo> allVerInfo = OdiVcsUtils.getVersionInformationForVersionControlledObjects(odiInstance);
        for(OdiVcsVersionInfo verInfo : allVerInfo)
        {
          // Example: with root "odi/", a path containing "odi/Work Repository" gets the work
          // commit id and date, and every other record gets the master commit values.
          if(verInfo.getObjCurrentPath().contains((branchVcsRootPath + "Work Repository")))
          {
            verInfo.setVersionIdentifier(workCommitVersionId);
            verInfo.setVersionDate(workCommitDate);
          }
          else
          {
            verInfo.setVersionIdentifier(masterCommitVersionId);
            verInfo.setVersionDate(masterCommitDate);
          }
          // An empty old root is prefixed to the paths, so new root "proj/" turns "a/x.xml" into
          // "proj/a/x.xml". Otherwise String.replace swaps every literal occurrence of the old
          // root for the new one.
          if("".equals(branchVcsRootPath))
          {
            verInfo.setObjCurrentPath(newVcsRootPath + verInfo.getObjCurrentPath());
            verInfo.setObjOriginalPath(newVcsRootPath + verInfo.getObjOriginalPath());
          }else
          {
            verInfo.setObjCurrentPath(verInfo.getObjCurrentPath().replace(branchVcsRootPath,newVcsRootPath));
            verInfo.setObjOriginalPath(verInfo.getObjOriginalPath().replace(branchVcsRootPath,newVcsRootPath));
          }
        }

        // Written back in one call, and only when there is at least one record.
        if(allVerInfo != null && !allVerInfo.isEmpty())
        {
          OdiVcsUtils.updateVersionInformation(allVerInfo, odiInstance);
        }
      }
    }
  }

  protected boolean isVcsRootPathChanged(String existingRootPath, String newRootPath)
  {
    // Null-safe comparison: both null gives false, old non-null with new null gives true, and old
    // null with new non-null gives true.
    if(existingRootPath != null && !(existingRootPath.equals(newRootPath)))
    {
      return true;
    }
    else if(existingRootPath == null && newRootPath != null)
    {
      return true;
    }
    return false;
  }
  
  
}
