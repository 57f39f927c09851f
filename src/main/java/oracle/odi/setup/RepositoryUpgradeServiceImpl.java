/*
 * Upgrades a master repository and then every work repository registered in it, reporting each
 * phase and its outcome through an IRepositoryUpgradeCallback. The public upgradeRepositories
 * overloads all lead to the five-argument version. That version loads the master repository info
 * and, when the master is not at the current version, validates the master and the registered work
 * and execution repositories before running the master upgrade. It then either reimports topology
 * reference data or upgrades Snp_Conv_Dt global ids inside a transaction, and finally finds the
 * work repositories and hands each one to upgradeWork. The later phases each open their own
 * OdiInstance, bind an internal authentication to the current thread, and clear it before closing
 * the instance, while a static RepositoryManager current state and the master install status are
 * changed around that work.
 */
package oracle.odi.setup;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.repository.manager.RepositoryVersions;
import com.torrorix.repository.manager.upgrade.IUpgradeValidationObject;
import com.torrorix.repository.manager.upgrade.RepositoryUpgradeValidator;
import com.torrorix.res.SnpResObject;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.datasource.DataSourceUtils;
import oracle.odi.core.logging.RepositorySetupLogger;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.LegacyIdCompatibleModeSwitcher;
import oracle.odi.core.repository.RepositoryResourceFailureException;
import oracle.odi.core.repository.support.RepositoryUtils;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.TechnologyNameUtils;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Repository upgrade service.
 */
public class RepositoryUpgradeServiceImpl implements IRepositoryUpgradeService
{

  /**
   * The BEGIN/END helpers below write fixed marker lines to the setup logger's Java logger so that
   * each phase is bracketed in the log. The return paths of upgradeWork and of the master phase
   * call the matching END helper so that the pairs stay balanced.
   */
  private void logBeginUpgradeMasterRepository()
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: BEGIN - Upgrade Master Repository");
  }

  private void logEndUpgradeMasterRepository()
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: END - Upgrade Master Repository");
  }

  private void logBeginUpgradeTopology()
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: BEGIN - Upgrade Topology and Security Metadata");
  }

  private void logEndUpgradeTopology()
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: END - Upgrade Topology and Security Metadata");
  }

  private void logBeginUpgradeConvDtGlobalIds()
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: BEGIN - Upgrade Snp_Conv_Dt Global Ids");
  }

  private void logEndUpgradeConvDtGlobalIds()
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: END - Upgrade Snp_Conv_Dt Global Ids");
  }

  private void logBeginFindWorkRepositories()
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: BEGIN - Find Work Repositories");
  }

  private void logEndFindWorkRepositories()
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: END - Find Work Repositories");
  }

  /**
   * The name is concatenated as given, so a null name is logged as the text "null".
   */
  private void logBeginUpgradeWorkRepository(String name)
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: BEGIN - Upgrade Work Repository (" + name + ")");
  }

  private void logEndUpgradeWorkRepository(String name)
  {
    RepositorySetupLogger.LOGGER.getJavaLogger().info("==== ODI Upgrade: END - Upgrade Work Repository (" + name + ")");
  }

  /**
   * Upgrade work repository.
   * 
   * @param pOdiInstance
   *          used to decrypt the work repository data server password
   * @return true if the work repository is up to date after the call
   */
  private boolean upgradeWork(WorkRepositorySetupImpl pWorkSetup, String pEdition, String pUpgradeKey,
      OdiWorkRepositoryInfo pOdiWorkRepositoryInfo, IRepositoryUpgradeCallback pUpgradeCallback, boolean pIs11gCompatible,
      OdiInstance pOdiInstance, PercentageAllocation percentageAllocation)
  {
    String rname = pOdiWorkRepositoryInfo.getName();
    logBeginUpgradeWorkRepository(rname);
    pUpgradeCallback.workRepositoryUpgradeStarted(rname);

    pUpgradeCallback.setMessage(SnpResObject.getString("repositoryUpgrade.upgrardingWorkRepository", new Object[]{pOdiWorkRepositoryInfo.getName()}));
    RepositorySetupLogger.LOGGER.info(Messages.UPGRADING_WORK_REPO, rname);

    // This cast happens outside the try below. A data server whose settings are not JdbcSettings
    // therefore throws here and propagates to the caller instead of being reported as
    // CANNOT_CONNECT.
    AbstractOdiDataServer.JdbcSettings jdbcSettings = (AbstractOdiDataServer.JdbcSettings) pOdiWorkRepositoryInfo.getDataServer()
        .getConnectionSettings();
    final RepositoryUtils.RepositoryInfo repoInfo;
    try
    {
      // A plain, unpooled data source is built only to read the repository info. The stored
      // password is decrypted with the given instance, so a failure while decrypting, wrapping for
      // an edition or loading the info is reported as CANNOT_CONNECT and yields false.
      DataSource workDs = new DriverManagerDataSource(jdbcSettings.getDriverName(), jdbcSettings.getJdbcUrl(), pOdiWorkRepositoryInfo
          .getDataServer().getUsername(), DwgObject.snpsDecypher(pOdiWorkRepositoryInfo.getDataServer().getPassword().toString(),
          pOdiInstance));
      // A null edition leaves the data source unwrapped.
      if (pEdition != null)
      {
        workDs = DataSourceUtils.getEditioningDataSource(workDs, pEdition);
      }
      repoInfo = RepositoryUtils.loadWorkRepositoryInfo(workDs);
    }
    catch (Throwable e)
    {
      pUpgradeCallback.workRepositoryUpgradeFinished(pOdiWorkRepositoryInfo.getName(), IRepositoryUpgradeCallback.UpgradeStatus.CANNOT_CONNECT, e);
      RepositorySetupLogger.LOGGER.error(Messages.CANNOT_CONNECT_TO_WORK_REPO, pOdiWorkRepositoryInfo.getName());
      logEndUpgradeWorkRepository(rname);
      return false;
    }

    // The state check comes before the version check, so a repository in an invalid state is never
    // compared with the current version and is reported as INVALID_STATE.
    if (repoInfo.isStatusOK() == false)
    {
      pUpgradeCallback.workRepositoryUpgradeFinished(pOdiWorkRepositoryInfo.getName(), IRepositoryUpgradeCallback.UpgradeStatus.INVALID_STATE, null);
      RepositorySetupLogger.LOGGER.info(Messages.INVALID_STATE_OF_WORK_REPO, pOdiWorkRepositoryInfo.getName());
      logEndUpgradeWorkRepository(rname);
      return false;
    }
    // A repository already at the current version counts as success, so it does not clear the
    // caller's allPass flag.
    if (repoInfo.getRepositoryVersion().equals(RepositoryVersions.CURRENT) == true)
    {
      pUpgradeCallback.workRepositoryUpgradeFinished(pOdiWorkRepositoryInfo.getName(), IRepositoryUpgradeCallback.UpgradeStatus.ALREADY_UPTODATE, null);
      RepositorySetupLogger.LOGGER.info(Messages.ALREADY_UPTODATE_WORK_REPO, pOdiWorkRepositoryInfo.getName());
      logEndUpgradeWorkRepository(rname);
      return true;
    }

    try
    {
      // The actual upgrade is delegated by repository name. The callback also serves as the
      // progress reporter, and percentageAllocation may be null when the callback supplied none.
      pWorkSetup.upgradeWorkRepository(pOdiWorkRepositoryInfo.getName(), pEdition, pUpgradeKey, pIs11gCompatible, pUpgradeCallback, percentageAllocation);
      pUpgradeCallback.workRepositoryUpgradeFinished(pOdiWorkRepositoryInfo.getName(), IRepositoryUpgradeCallback.UpgradeStatus.UPGRADED_SUCCESFULLY, null);
      logEndUpgradeWorkRepository(rname);
      return true;
    }
    catch (Throwable e)
    {
      // Any Throwable, Errors included, is reported as UPGRADE_ERROR with the cause attached, and
      // false is returned so that the caller keeps processing the remaining repositories.
      pUpgradeCallback.workRepositoryUpgradeFinished(pOdiWorkRepositoryInfo.getName(), IRepositoryUpgradeCallback.UpgradeStatus.UPGRADE_ERROR, e);
      logEndUpgradeWorkRepository(rname);
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void upgradeRepositories( JdbcProperties pMasterDBSchemaJdbcProperties,
      IRepositoryUpgradeCallback pUpgradeCallback)   {

    // Uses the defaults of no 11g compatibility and no technology import, then continues through
    // the four-argument overload.
    upgradeRepositories(pMasterDBSchemaJdbcProperties, pUpgradeCallback, false, false);
  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public void upgradeRepositories( JdbcProperties pMasterDBSchemaJdbcProperties,
      IRepositoryUpgradeCallback pUpgradeCallback, boolean pIs11gCompatible, boolean pImportTech)   {

    // Fixes the password algorithm at AES128.
    upgradeRepositories(pMasterDBSchemaJdbcProperties, pUpgradeCallback, pIs11gCompatible, pImportTech, CryptoAlgo.AES128);
  }

  
  /**
   * Reads the technology internal name of the SNP_CONNECT row whose I_CONNECT is 0 and maps it
   * with TechnologyNameUtils. Spring's queryForObject throws when the query returns no row or more
   * than one.
   */
  private TechnologyName getMasterTechnologyName(DataSource pDs) {
    JdbcTemplate template = new JdbcTemplate(pDs);
    String techIntName = template.queryForObject("SELECT TECH_INT_NAME FROM SNP_TECHNO, SNP_CONNECT WHERE I_CONNECT=? AND SNP_CONNECT.I_TECHNO= SNP_TECHNO.I_TECHNO", new Object[]{0l}, String.class);
    return TechnologyNameUtils.getTechnologyName(techIntName);
  }
  
  private List<IUpgradeValidationObject> validateRepositories(JdbcProperties pMasterDBSchemaJdbcProperties, IRepositoryUpgradeCallback pUpgradeCallback) throws Exception {
    String masterDriver = pMasterDBSchemaJdbcProperties.getDriver();
    String masterUrl = pMasterDBSchemaJdbcProperties.getUrl();
    String edition = pMasterDBSchemaJdbcProperties.getEditionName();
    String masterUsername = pMasterDBSchemaJdbcProperties.getUsername();
    String masterPassword = pMasterDBSchemaJdbcProperties.getPassword();

    // The pooled data source uses the same driver, URL, edition and credentials that the
    // RepositoryManager below receives.
    DataSource ds = RepositoryUtils.getPooledDataSource(masterDriver, masterUrl,edition, masterUsername, masterPassword);
    // Runs the technology query before the RepositoryManager is created, so a missing or ambiguous
    // row aborts validation with an exception. The caller catches that exception as UPGRADE_ERROR,
    // not VALIDATE_ERROR.
    getMasterTechnologyName(ds);
    {
      // The manager opens its own connection, and the finally block disconnects it even when
      // validation throws.
      RepositoryManager repositoryManager = new RepositoryManager(masterDriver, masterUrl,edition, masterUsername, masterPassword);

      List<IUpgradeValidationObject> dlist = new ArrayList<IUpgradeValidationObject>();
      try
      {
        // The master is validated first, then the work repositories. Null results are skipped, so
        // an empty list means nothing was reported, and the caller treats that as a pass.
        List<IUpgradeValidationObject> list = repositoryManager.masterRepositoryValidate();
        if (list != null) {
          dlist.addAll(list);
        }
        list = validateWorkRepositories(repositoryManager, edition, pUpgradeCallback);
        if (list != null) {  
          dlist.addAll(list);
        }
      }
      finally
      {
        repositoryManager.disconnectCreatedConnection();
      }
      return dlist;
    }

  }
  
  
  /**
   * Walks every repository registered in the master through the manager's connection and opens a
   * separate connection to each one to run the validators that fit its type. The findings are
   * gathered into one list.
   */
  private static List<IUpgradeValidationObject> validateWorkRepositories(RepositoryManager repositoryManager, String edition, IRepositoryUpgradeCallback pUpgradeCallback) throws Exception {
    List<IUpgradeValidationObject> dlist = new ArrayList<IUpgradeValidationObject>();
    DwgConnectConnection pRepositoryConnection = repositoryManager.getRepositoryConnection();
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // Inner joins mean that a connection lacking a remote-repository row, a URL text row or a
    // technology row is not returned and is not validated.
    qry_work
        .setSqlTxt("SELECT CON_NAME, R.REP_TYPE, USER_NAME, PASS, T.FULL_TXT, JAVA_DRIVER, C.I_CONNECT, TECH.TECH_INT_NAME FROM SNP_CONNECT C, SNP_REM_REP R, SNP_MTXT T, SNP_TECHNO TECH WHERE C.I_CONNECT=R.I_CONNECT AND T.I_TXT=C.I_TXT_JAVA_URL AND C.I_TECHNO=TECH.I_TECHNO");
    try
    {
      ResultSet rs = qry_work.executeQuery();
      while (rs.next())
      {
        // Not checking other types of connections.
        String conname = rs.getString(1);
        String contype = rs.getString(2);
        String username = rs.getString(3);
        String pass = rs.getString(4);
        String jdbc = rs.getString(5);
        String javaDriver = rs.getString(6);
        new DbInt(rs.getLong(7));
        String techIntName = rs.getString(8);
        
        char[] dpass = null;
        try {
          // The stored password is first decrypted with a cipher built from the master database
          // connection. Any exception falls back to the backward-support decoding of the same
          // characters.
          dpass = CipherFactory.getOdiCipherWithoutOdiInstance(pRepositoryConnection.getConnectConnection().getdBConnection(), true).decryptPassword(pass.toCharArray());
        } catch (Exception e) {
          dpass = SnpsStringTools.snpsDecode_backward_support(pass.toCharArray(), null);
        }
        
        String property = "allowPortWithNamedInstance";
        if (techIntName.equals("MICROSOFT_SQL_SERVER") && !jdbc.toLowerCase().contains(property.toLowerCase())) {
          jdbc=jdbc+ ";" + property + "=true";
        }

        // The pooled data source gets the decrypted password, while the SnpConnect below carries
        // the still-encrypted value along with the driver, URL, user and type.
        DataSource ds =  RepositoryUtils.getPooledDataSource(javaDriver, jdbc,edition, username, dpass);
        SnpConnect tempSnpConnect = new SnpConnect();
        tempSnpConnect.setJavaDriver(javaDriver);
        tempSnpConnect.setJavaUrl(jdbc);
        tempSnpConnect.setUserName(username);
        tempSnpConnect.setConnectType(contype);
        tempSnpConnect.setPass(pass);
       

        DwgConnectConnection workConnection = new DwgConnectConnection(ds, tempSnpConnect, false);
        
        try
        {
          // The connection is opened explicitly before any validator uses it.
          workConnection.getConnectConnection().connect();
          
          // Type "W" gets both work and runtime validation, and type "E" gets only runtime
          // validation. Any other type is connected and committed without running a validator.
          if ("W".equals(contype)) {
            List<IUpgradeValidationObject> list = repositoryManager.workRepositoryValidate(workConnection, conname);
            if (list != null) {
              dlist.addAll(list);
            }
            list = repositoryManager.runtimeRepositoryValidate(workConnection, conname);
            if (list != null) {
              dlist.addAll(list);
            }
          } else if ("E".equals(contype)) {
            List<IUpgradeValidationObject> list = repositoryManager.runtimeRepositoryValidate(workConnection, conname);
            if (list != null) {
              dlist.addAll(list);
            }
          } 
          // The commit closes the validation work on this connection. A SQLException is rolled
          // back and wrapped as a WORK resource failure, which ends the loop for all remaining
          // rows.
          workConnection.getConnectConnection().getdBConnection().commit();
        }
        catch (SQLException e)
        {
          workConnection.getConnectConnection().getdBConnection().rollback();
          throw new RepositoryResourceFailureException(e, RepositoryResourceFailureException.RepositoryType.WORK);
        }
        finally
        {
          // Each repository's connection is closed in finally, so a failed row does not leave it
          // open.
          workConnection.getConnectConnection().disconnect();
        }
      }
    }
    finally
    {
      // Closing the query in finally covers both a normal end of the loop and an exception thrown
      // mid-loop.
      qry_work.close();
    }
    
    return dlist;
  }
  
  
  
  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public void upgradeRepositories( JdbcProperties pMasterDBSchemaJdbcProperties,
      IRepositoryUpgradeCallback pUpgradeCallback, boolean pIs11gCompatible, boolean pImportTech, CryptoAlgo pAlgo)   {

    // The callback may return null here, in which case masterPercentage stays 0 and the progress
    // updates below add nothing.
    PercentageAllocation percentageAllocation = pUpgradeCallback.calculatePercentageBreakDown(pMasterDBSchemaJdbcProperties);
    int masterPercentage = 0;
    if (percentageAllocation != null) {
      masterPercentage = percentageAllocation.getMasterPercentage();
    }
    // Baseline for the absolute progress value that is set after the master and topology phases.
    int percentageCompletedTillNow = pUpgradeCallback.getPercentage();
    
    // Integer halving: a master share of 31 gives 15.
    int halfMasterPercentage = masterPercentage / 2;
    logBeginUpgradeMasterRepository();
    pUpgradeCallback.masterRepositoryUpgradeStarted();
    RepositoryUtils.RepositoryInfo masterInfo = null;
    String edition = pMasterDBSchemaJdbcProperties.getEditionName();
    pUpgradeCallback.setMessage(SnpResObject.getString("repositoryUpgrade.loadingDataSource"));
    try
    {
      
      // As in upgradeWork, a plain data source is used only to load the master repository info.
      // Any failure up to that point is reported as CANNOT_CONNECT and ends the whole upgrade
      // without an exception.
      DataSource ds = new DriverManagerDataSource(pMasterDBSchemaJdbcProperties.getDriver(), pMasterDBSchemaJdbcProperties.getUrl(),
          pMasterDBSchemaJdbcProperties.getUsername(), pMasterDBSchemaJdbcProperties.getPassword());
      if(edition != null){
        ds =  DataSourceUtils.getEditioningDataSource(ds, edition);
      }
      pUpgradeCallback.setMessage(SnpResObject.getString("repositoryUpgrade.loadingMasterRepositoryInfo"));
      RepositorySetupLogger.LOGGER.info(Messages.LOADING_MASTER_REPO_INFO);
      masterInfo = RepositoryUtils.loadMasterRepositoryInfo(ds);
    }
    catch (Throwable e)
    {
      pUpgradeCallback.masterRepositoryUpgradeFinished(IRepositoryUpgradeCallback.UpgradeStatus.CANNOT_CONNECT, e);
      RepositorySetupLogger.LOGGER.error(Messages.CANNOT_CONNECT_TO_MASTER_REPO);
      logEndUpgradeMasterRepository();
      return;
    }

    if (masterInfo.isStatusOK() == false)
    {
      pUpgradeCallback.masterRepositoryUpgradeFinished(IRepositoryUpgradeCallback.UpgradeStatus.INVALID_STATE, null);
      RepositorySetupLogger.LOGGER.error(Messages.INVALID_STATE_OF_MASTER_REPO);
      logEndUpgradeMasterRepository();
      return;
    }
    RepositoryUpgradeReport report = null;
    // Validation and the master upgrade run only when the version differs. The topology or global
    // id phase and the work repository phase run in both cases.
    if (masterInfo.getRepositoryVersion().equals(RepositoryVersions.CURRENT) == false)
    {
      try
      {
        try {
          // A non-empty validation list is dumped, turned into one message and thrown as
          // RepositorySetupException, which the catch reports as VALIDATE_ERROR. Other exceptions
          // from validation reach the outer catch as UPGRADE_ERROR.
          List<IUpgradeValidationObject> dlist = validateRepositories(pMasterDBSchemaJdbcProperties, pUpgradeCallback);
          if (dlist != null && dlist.size() > 0) {
            RepositoryUpgradeValidator.dumpUpgradeValidationObject(dlist);
            String msg = RepositoryUpgradeValidator.getErrorMessage(dlist);
            throw new RepositorySetupException(msg);
          }
        } catch (RepositorySetupException e) {
          pUpgradeCallback.masterRepositoryUpgradeFinished(IRepositoryUpgradeCallback.UpgradeStatus.VALIDATE_ERROR, e);
          RepositorySetupLogger.LOGGER.error(Messages.MASTER_REPO_UPGRADE_ERROR, e.getLocalizedMessage());
          logEndUpgradeMasterRepository();
          return;
        }
        
        // The callback is also the setup's progress monitor, so it may advance the percentage
        // during the upgrade itself.
        IMasterRepositorySetup masterSetup = new MasterRepositorySetupImpl(true);
        masterSetup.set11gcompatibleMode(pIs11gCompatible);
        masterSetup.setProgressMonitor(pUpgradeCallback);
        pUpgradeCallback.setMessage(SnpResObject.getString("repositoryUpgrade.StartingMasterRepositoryUpgrade"));
        masterSetup.upgradeMasterRepository(pMasterDBSchemaJdbcProperties, pAlgo);
        // Adds half the master share to the current value. For example, a reading of 10 with a
        // master share of 30 becomes 25 if the setup has not moved it.
        pUpgradeCallback.setPercentage(pUpgradeCallback.getPercentage() + halfMasterPercentage);
        pUpgradeCallback.masterRepositoryUpgradeFinished(IRepositoryUpgradeCallback.UpgradeStatus.UPGRADED_SUCCESFULLY, null);
        pUpgradeCallback.setMessage(SnpResObject.getString("repositoryUpgrade.masterRepositoryUpgradeComplete"));
        logEndUpgradeMasterRepository();
      }
      catch (Throwable e)
      {
        // A master upgrade failure is reported and the method returns quietly, so the topology and
        // work phases are skipped.
        pUpgradeCallback.masterRepositoryUpgradeFinished(IRepositoryUpgradeCallback.UpgradeStatus.UPGRADE_ERROR, e);
        RepositorySetupLogger.LOGGER.error(Messages.MASTER_REPO_UPGRADE_ERROR, e.getLocalizedMessage());
        logEndUpgradeMasterRepository();
        return;
      }
    }
    else
    {
      pUpgradeCallback.masterRepositoryUpgradeFinished(IRepositoryUpgradeCallback.UpgradeStatus.ALREADY_UPTODATE, null);
      RepositorySetupLogger.LOGGER.info(Messages.ALREADY_UPTODATE_MASTER_REPO);
      logEndUpgradeMasterRepository();
    }
    
    // This message is shown before the branch, so it also appears when pImportTech is false.
    pUpgradeCallback.setMessage(SnpResObject.getString("repositoryUpgrade.importingTechnologySeedData"));
    if(pImportTech)
    {
    // The static state is saved, set to UPGRADING, and restored in finally, so it returns to its
    // previous value even when the import fails.
    String cstate = RepositoryManager.getCurrentState();

    logBeginUpgradeTopology();
    pUpgradeCallback.topologyUpgradeStarted();
    RepositorySetupLogger.LOGGER.info(Messages.IMPORTING_TECHNOLOGY_SEED_DATA);
    RepositoryManager.setCurrentState("UPGRADING");
    // A dedicated instance is built from the master properties with the char-array password and
    // default pooling, and it is closed in finally.
    OdiInstanceConfig instanceConfig = new OdiInstanceConfig(new MasterRepositoryDbInfo(pMasterDBSchemaJdbcProperties.getUrl(),
        pMasterDBSchemaJdbcProperties.getDriver(), edition, pMasterDBSchemaJdbcProperties.getUsername(),
        pMasterDBSchemaJdbcProperties.getCharArrayPassword(), new PoolingAttributes()), null);
    OdiInstance instance = OdiInstance.createInstance(instanceConfig);
    InternalAuthentication byPassAuthent = null;
    try
    {
      // setting status initially so that partial upgrades are identified.
      setMasterInstallStatus(pMasterDBSchemaJdbcProperties, "U");

      // The internal authentication is bound to the current thread so that the import runs under
      // it. It must be cleared before the instance is closed.
      byPassAuthent = new InternalAuthentication(new InternalSecurityManager(instance), instance.getSecurityManager(), instance);
      instance.getSecurityManager().setCurrentThreadAuthentication(byPassAuthent);
      TransactionTemplate template = new TransactionTemplate(instance.getTransactionManager());

      // Any exception inside the callback is logged and rethrown as RuntimeException so that it
      // leaves template.execute and reaches the catch below.
      template.execute(new ITransactionCallback()
      {

        @Override
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          try
          {
            IImportService importService = new ImportServiceImpl(instance);
            pUpgradeCallback.setMessage(SnpResObject.getString("repositoryUpgrade.importingTopologyReferenceData"));
            importService.reimportTopologyReferenceData();
          }
          catch (Exception e)
          {
            RepositorySetupLogger.LOGGER.error(Messages.ERROR_IMPORTING_TECHNOLOGY_SEED_DATA, e.getLocalizedMessage());
            throw new RuntimeException(e);
          }
          return null;
        }
      });
      // Success is reported and the status is set to "1" only after the transaction returns.
      pUpgradeCallback.topologyUpgradeFinished(IRepositoryUpgradeCallback.UpgradeStatus.UPGRADED_SUCCESFULLY, null);
      setMasterInstallStatus(pMasterDBSchemaJdbcProperties, "1");
    }
    catch (Exception e1)
    {
      // The failure is reported, the status is set to "0", and the exception is rethrown. Unlike a
      // master failure, this makes upgradeRepositories throw, so the work repositories are not
      // processed.
      pUpgradeCallback.topologyUpgradeFinished(IRepositoryUpgradeCallback.UpgradeStatus.UPGRADE_ERROR, e1);
      RepositorySetupLogger.LOGGER.error(Messages.ERROR_IMPORTING_TECHNOLOGY_SEED_DATA, e1.getLocalizedMessage());
      setMasterInstallStatus(pMasterDBSchemaJdbcProperties, "0");
      throw new RuntimeException(e1);
    }
    finally
    {
      // Cleanup runs in a fixed order: restore the state, clear the thread authentication, close
      // the instance, then close the authentication. Failures while clearing and closing the
      // instance are ignored, and a failure while closing the authentication is only printed.
      RepositoryManager.setCurrentState(cstate);
      try
      {
        if (instance != null)
        {
          instance.getSecurityManager().clearCurrentThreadAuthentication();
          instance.close();
        }
      }
      catch (Exception e1)
      {
      }
      try
      {
        if (byPassAuthent != null)
        {
          byPassAuthent.close();
        }
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
      }
      logEndUpgradeTopology();
    }
    } else {
      // This branch mirrors the import branch but runs the Snp_Conv_Dt global id upgrade. It
      // reports no topology start or success, yet still reports topology UPGRADE_ERROR on failure.
      String cstate = RepositoryManager.getCurrentState();
      logBeginUpgradeConvDtGlobalIds();
      RepositorySetupLogger.LOGGER.info(Messages.UPGRADING_CONV_DT_GLOBAL_IDS);
      RepositoryManager.setCurrentState("UPGRADING");
      OdiInstanceConfig instanceConfig = new OdiInstanceConfig(new MasterRepositoryDbInfo(pMasterDBSchemaJdbcProperties.getUrl(),
          pMasterDBSchemaJdbcProperties.getDriver(), edition, pMasterDBSchemaJdbcProperties.getUsername(),
          pMasterDBSchemaJdbcProperties.getCharArrayPassword(), new PoolingAttributes()), null);
      OdiInstance instance = OdiInstance.createInstance(instanceConfig);
      InternalAuthentication byPassAuthent = null;
      try {
        // setting status initially so that partial upgrades are identified.
        setMasterInstallStatus(pMasterDBSchemaJdbcProperties, "U");

        byPassAuthent = new InternalAuthentication(new InternalSecurityManager(instance), instance.getSecurityManager(), instance);
        instance.getSecurityManager().setCurrentThreadAuthentication(byPassAuthent);
        TransactionTemplate template = new TransactionTemplate(instance.getTransactionManager());

        template.execute(new ITransactionCallback()
        {
          @Override
          public Object doInTransaction(ITransactionStatus pStatus)  {
            try {
              IImportService importService = new ImportServiceImpl(instance);
              importService.upgradeSnpConvDtGlobalIds();
            } catch (Exception e) {
              RepositorySetupLogger.LOGGER.error(Messages.ERROR_UPGRADING_CONV_DT_GLOBAL_IDS, e.getLocalizedMessage());
              throw new RuntimeException(e);
            }
            return null;
          }
        });
        setMasterInstallStatus(pMasterDBSchemaJdbcProperties, "1");
      } catch (Exception e1) {
        pUpgradeCallback.topologyUpgradeFinished(IRepositoryUpgradeCallback.UpgradeStatus.UPGRADE_ERROR, e1);
        RepositorySetupLogger.LOGGER.error(Messages.ERROR_UPGRADING_CONV_DT_GLOBAL_IDS, e1.getLocalizedMessage());
        setMasterInstallStatus(pMasterDBSchemaJdbcProperties, "0");
        throw new RuntimeException(e1);
      }
      finally
      {
        RepositoryManager.setCurrentState(cstate);
        try {
          if (instance != null) {
            instance.getSecurityManager().clearCurrentThreadAuthentication();
            instance.close();
          }
        } catch (Exception e1) {}
        try {
          if (byPassAuthent != null) {
            byPassAuthent.close();
          }
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        logEndUpgradeConvDtGlobalIds();
      }  
    }
    
    
    // Sets an absolute value that replaces any intermediate progress. With a baseline of 10 and a
    // master share of 30, the result is 40.
    pUpgradeCallback.setPercentage(percentageCompletedTillNow + masterPercentage);

    
    // get all the work repositories
    logBeginFindWorkRepositories();
    pUpgradeCallback.setMessage(SnpResObject.getString("repositoryUpgrade.gettingWorkRepositories"));
    RepositorySetupLogger.LOGGER.info(Messages.GETTING_WORK_REPO);
    // A third instance is used both to find the work repositories and, during upgradeWork, to
    // decrypt each data server password and back WorkRepositorySetupImpl.
    OdiInstanceConfig instanceConfig = new OdiInstanceConfig(new MasterRepositoryDbInfo(pMasterDBSchemaJdbcProperties.getUrl(),
        pMasterDBSchemaJdbcProperties.getDriver(), edition, pMasterDBSchemaJdbcProperties.getUsername(),
        pMasterDBSchemaJdbcProperties.getCharArrayPassword(), new PoolingAttributes()), null);
    OdiInstance instance = OdiInstance.createInstance(instanceConfig);
    
    // The same global id upgrade key is passed to every work repository upgrade.
    String upk = pMasterDBSchemaJdbcProperties.getGlobalIdUpgradeKey();
    try
    {
      InternalAuthentication byPassAuthent = new InternalAuthentication(new InternalSecurityManager(instance), instance.getSecurityManager(), instance);
      
      
      // The authentication is bound before findAll so that the lookup and all the work upgrades
      // run under it.
      instance.getSecurityManager().setCurrentThreadAuthentication(byPassAuthent);
      WorkRepositorySetupImpl workSetup = new WorkRepositorySetupImpl(instance);
      boolean allPass = true;
      try
      {
        // All names are collected first so that the callback receives the full list before any
        // work repository upgrade starts.
        Collection<OdiWorkRepositoryInfo> workRepos = instance.getTransactionalEntityManager().findAll(OdiWorkRepositoryInfo.class);
        ArrayList<String> workNames = new ArrayList<String>();
        for (OdiWorkRepositoryInfo odiWorkRepositoryInfo : workRepos)
        {
          workNames.add(odiWorkRepositoryInfo.getName());
        }
        pUpgradeCallback.setMessage(SnpResObject.getString("repositoryUpgrade.foundWorkRepositoresToUpgrade", new Object[]{Integer.valueOf(workNames.size())}));
        RepositorySetupLogger.LOGGER.info(Messages.FOUND_WORK_REPO_TO_UPGRADE, Integer.valueOf(workNames.size()));
        pUpgradeCallback.foundWorkrepositoryToProcess(workNames);
        logEndFindWorkRepositories();
        // The loop goes on after a failed repository. Each result is folded into allPass, and a
        // repository that is already up to date counts as passed.
        for (OdiWorkRepositoryInfo odiWorkRepositoryInfo : workRepos)
        {

          boolean upgradeWork = upgradeWork(workSetup, edition, upk, odiWorkRepositoryInfo, pUpgradeCallback, pIs11gCompatible, instance, percentageAllocation);
          if (!upgradeWork)
          {
            allPass = false;
          }
        }
      }
      finally
      {
        // If any repository returned false, the master status is set to "0". An exception escaping
        // the loop leaves allPass unchanged.
        if (!allPass) {
          setMasterInstallStatus(pMasterDBSchemaJdbcProperties, "0");
        }
        instance.getSecurityManager().clearCurrentThreadAuthentication();
      }
    }

    finally
    {
      // The instance is closed after the thread authentication has been cleared in the inner
      // finally.
      instance.close();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void switchOffLegacyIdCompatibleMode( JdbcProperties pMasterDBSchemaJdbcProperties)  
  {
    // Builds an instance from the master properties, binds an internal authentication to the
    // current thread, and delegates the switch to LegacyIdCompatibleModeSwitcher. The instance is
    // closed even when the switch fails.
    OdiInstanceConfig instanceConfig = new OdiInstanceConfig(new MasterRepositoryDbInfo(pMasterDBSchemaJdbcProperties.getUrl(),
        pMasterDBSchemaJdbcProperties.getDriver(), pMasterDBSchemaJdbcProperties.getEditionName(), pMasterDBSchemaJdbcProperties.getUsername(),
        pMasterDBSchemaJdbcProperties.getCharArrayPassword(), new PoolingAttributes()), null);
    OdiInstance instance = OdiInstance.createInstance(instanceConfig);
    try
    {
      InternalAuthentication byPassAuthent = new InternalAuthentication(new InternalSecurityManager(), instance.getSecurityManager(),
          instance);
      instance.getSecurityManager().setCurrentThreadAuthentication(byPassAuthent);
      LegacyIdCompatibleModeSwitcher.switchOffLegacyIdCompatibleMode(instance);
    }
    finally
    {
      instance.close();
    }
  }
  
  /**
   * Writes the given status through a new MasterRepositorySetupImpl that uses the string password.
   * A RepositorySetupException is logged and swallowed, so callers continue even when the status
   * could not be written.
   */
  public static void setMasterInstallStatus(  JdbcProperties pMasterDBSchemaJdbcProperties, String pStatus) {
    try {
      MasterRepositorySetupImpl masterSetup = new MasterRepositorySetupImpl();
      masterSetup.setMasterInstallStatus(pMasterDBSchemaJdbcProperties.getDriver(),
          pMasterDBSchemaJdbcProperties.getUrl(),pMasterDBSchemaJdbcProperties.getEditionName(),
          pMasterDBSchemaJdbcProperties.getUsername(), pMasterDBSchemaJdbcProperties.getPassword(),
          pStatus);
    } catch (RepositorySetupException e) {
      RepositorySetupLogger.LOGGER.error(Messages.ERROR_UPDATING_REPOSITORY_STATUS, e.getLocalizedMessage());
    }
  }

}
