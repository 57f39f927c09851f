/*
 * Loads the master repository's location record, changes one or more version-control fields on it
 * in memory, and writes it back to the database. Every public setter takes the same path:
 * getMasterRepo fetches the record over a connection that it disconnects before returning, then
 * the setter changes fields, then persistMasterRepoVcsInfo saves the record inside a transaction
 * through a master-repository callback. Boolean flags are stored as the strings "1" and "0". Each
 * public method fetches the record afresh, so the only state that carries over between calls is
 * what is stored in the database.
 */
package oracle.odi.core.service.vcs.generic.config;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLocRep;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;

/**
 * Interns the update operations on the master repository's vcs parameters.
 */
public class OdiVcsMasterRepositoryUpdateUtil {

  /**
   * This function is used to decide whether auto versioning is ON or OFF
   * @param odiInstance 
   * @param autoVersionFlag
   */
  public static void setAutoVersioning(OdiInstance odiInstance, boolean autoVersionFlag)
      throws Exception {
    SnpLocRep masterRepo = getMasterRepo(odiInstance);
    // A true flag is stored as "1" and false as "0", the same encoding every flag in this class
    // uses.
    masterRepo.setVcsAutoVersioning(autoVersionFlag ? "1" : "0");
    persistMasterRepoVcsInfo(masterRepo, odiInstance);
  }

  public static void setVcsKey(OdiInstance odiInstance, String vcsKey) throws Exception {
    SnpLocRep masterRepo = getMasterRepo(odiInstance);
    masterRepo.setEncVcsKey(vcsKey);
    persistMasterRepoVcsInfo(masterRepo, odiInstance);
  }

  public static void setVcsName(OdiInstance odiInstance, String vcsName) throws Exception {
    SnpLocRep masterRepo = getMasterRepo(odiInstance);
    masterRepo.setVcsName(vcsName);
    persistMasterRepoVcsInfo(masterRepo, odiInstance);
  }

  public static void setVcsEnableFlag(OdiInstance odiInstance, boolean vcsEnableFlag)
      throws Exception {
    SnpLocRep masterRepo = getMasterRepo(odiInstance);
    masterRepo.setIndVcsEnable(vcsEnableFlag ? "1" : "0");
    persistMasterRepoVcsInfo(masterRepo, odiInstance);
  }

  /**
   * This overload leaves the VCS name and key untouched, so they keep the values loaded by
   * getMasterRepo and are written back unchanged.
   */
  public static void updateMasterRepo(
    OdiInstance odiInstance, 
    String vcsRepositoryName, 
    String intgProjectName, 
    String branchName, 
    boolean autoVersioning,
    boolean vcsEnableFlag,
    boolean vcsConfigured,
    boolean vcsSharedBranchFlag,
    String vcsRootPath)
    throws Exception {
    SnpLocRep masterRepo = getMasterRepo(odiInstance);
    masterRepo.setIndVcsEnable(vcsEnableFlag ? "1" : "0");
    masterRepo.setVcsRepName(vcsRepositoryName);
    masterRepo.setVcsProjectName(intgProjectName);
    masterRepo.setVcsBranchName(branchName);
    masterRepo.setVcsAutoVersioning(autoVersioning ? "1" : "0");
    masterRepo.setIndVcsConfigured(vcsConfigured ? "1" : "0");
    masterRepo.setIndVcsSharedBranch(vcsSharedBranchFlag ? "1" : "0");
    masterRepo.setVcsRootPath(vcsRootPath);
    
    persistMasterRepoVcsInfo(masterRepo, odiInstance);
  }

  /**
   * Since this method persist the vcs key, using this api will cause the
   * encrypted vcs key of master repo to be reset. Caller of this api should be
   * aware of this.
   * @param vcsKey
   *          vcs key as char array, may be null.
   * @throws Exception
   */
  public static void updateMasterRepo(OdiInstance odiInstance,
                                      String vcsName,
                                      String svnRepositoryName, 
                                      String intgProjectName, 
                                      String branchName,
                                      boolean autoVersioning,
                                      boolean vcsEnableFlag,
                                      boolean vcsConfigured,
                                      char[]  vcsKey,
                                      boolean vcsSharedBranchFlag,
                                      String vcsRootPath)
          throws Exception {
    // Unlike the other overload, this one always writes the name and key fields. A null vcsKey
    // passes null to setEncVcsKey, replacing the loaded key instead of keeping it.
    SnpLocRep masterRepo = getMasterRepo(odiInstance);
    masterRepo.setIndVcsEnable(vcsEnableFlag ? "1" : "0");
    masterRepo.setVcsName(vcsName);
    masterRepo.setVcsRepName(svnRepositoryName);
    masterRepo.setVcsProjectName(intgProjectName);
    masterRepo.setVcsBranchName(branchName);
    masterRepo.setVcsAutoVersioning(autoVersioning ? "1" : "0");
    masterRepo.setIndVcsConfigured(vcsConfigured ? "1" : "0");
    // new String copies the characters; the caller's char array is neither kept nor cleared here.
    masterRepo.setEncVcsKey(vcsKey != null ? new String(vcsKey) : null);
    masterRepo.setIndVcsSharedBranch(vcsSharedBranchFlag ? "1" : "0");
    masterRepo.setVcsRootPath(vcsRootPath);
    
    persistMasterRepoVcsInfo(masterRepo, odiInstance);
  }

  /**
   * persist the master repository information to db.
   * 
   * @param masterRepo
   */
  private static void persistMasterRepoVcsInfo(final SnpLocRep masterRepo,
                                               OdiInstance odiInstance)
    throws Exception
  {
    // The template supplies the live master-repository connection and security token to the
    // callback below.
    final DwgObjectTemplate template = new DwgObjectTemplate(odiInstance);

    // The record update runs inside a transaction built from the instance's transaction manager
    // with the default definition.
    TransactionTemplate transactionMgr =
      new TransactionTemplate(odiInstance.getTransactionManager(),
                 new DefaultTransactionDefinition());

    transactionMgr.execute(new ITransactionCallback(){

      public Object doInTransaction(ITransactionStatus pStatus)
      {
        template.execute(new IMasterRepositoryDwgObjectCallback(){
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
          {
            // Saves the record's own connection and token so they can be put back after the
            // update. The record was loaded over a connection that getMasterRepo has already
            // disconnected.
            DwgConnectConnection saveReposConn = masterRepo.getRepositoryConnection();
            DwgConnectConnection saveSecConn   = masterRepo.getSecurityConnection();
            DwgSecurityManager   saveSecToken  = masterRepo.getSecurityToken();

            //need to update the context for the update operation
            masterRepo.setRepositoryConnection(pMasterRepository);
            // The master-repository connection serves as both the repository and the security
            // connection, matching how getMasterRepo loads the record.
            masterRepo.setSecurityConnection(pMasterRepository);
            masterRepo.setSecurityToken(pSecurityToken);
            try
            {
              masterRepo.update();
            }
            catch (Exception e)
            {
              // doAction declares no checked exceptions, so any failure from update is wrapped and
              // rethrown unchecked.
              throw new RuntimeException(e);
            }
            finally
            {
              // Runs in finally, so the record gets its previous connections and token back
              // whether or not the update succeeds.
              masterRepo.setRepositoryConnection(saveReposConn);
              masterRepo.setSecurityConnection(saveSecConn);
              masterRepo.setSecurityToken(saveSecToken);
            }
            return null;
          }
        });

        return null;
      }
    });
  }

/**
   * get the master repository
   */
  public static SnpLocRep getMasterRepo(OdiInstance odiInstance) throws Exception {

    DwgConnectConnection masterRepoConnection =
      OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
    // The cast assumes the current authentication is an InternalAuthentication; any other type
    // fails here with a ClassCastException before anything is loaded.
    DwgSecurityManager securityToken =
      ((InternalAuthentication)odiInstance.getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager();

    SnpLocRep masterRepo = null;
    
    try
    {  
      // The same connection is passed as both the repository and the security connection.
      masterRepo =
        SnpLocRep.getMasterLocRep(masterRepoConnection, masterRepoConnection,
                                securityToken);
    }
    finally
    {
      // The disconnect happens even when the load throws, in which case the exception propagates.
      // On success the returned record is no longer tied to an open connection, which is why
      // persistMasterRepoVcsInfo supplies a fresh one.
      masterRepoConnection.getConnectConnection().disconnect();
    }


    return masterRepo;
  }

}
