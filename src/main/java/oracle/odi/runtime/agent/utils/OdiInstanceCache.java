package oracle.odi.runtime.agent.utils;

import com.torrorix.dwg.dbobj.SnpRemRep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

import org.springframework.util.Assert;

/**
 * Maintains a Map of OdiInstances associated with various Work Repositories.
 * These OdiInctances will be reused from the Cache so that they need not be recreated unneccessarily.
 */
public class OdiInstanceCache 
{
    //Map of WorkRepository Name, OdiInstance for the repository
    private Map<String, OdiInstance> mInstances;

    private OdiInstance mMasterOdiInstance;

    private String mDataSourceSelector;
    
    private MasterRepositoryDbInfo mMasterRepositoryDbInfo;

    private boolean mLimitedPersistance = true;

    private int mConnectionRetryCount = 0;

    private int mConnectionRetryDelay = 100;

    private int mConnectionTimeoutInSecond = 0;

    private String mOdiMasterRepositoryDatasourceName;

    private boolean jndiStandard = false;
    
    private Map<String,Authentication> mAuthMap = new ConcurrentHashMap<String,Authentication>();

    /**
     * Construct an OdiInstanceCache. 
     * @param pOdiMasterRepositoryDatasourceName JNDI data source for master repository
     *
     * @param pDatasourceSelector the data source selector
     */
    public OdiInstanceCache(String pOdiMasterRepositoryDatasourceName, String pDatasourceSelector) {
        Assert.notNull(pOdiMasterRepositoryDatasourceName, "The Master Repository datasource name must not be null.");
        mOdiMasterRepositoryDatasourceName = pOdiMasterRepositoryDatasourceName;
        mInstances = new LinkedHashMap<String, OdiInstance>();
        mDataSourceSelector = pDatasourceSelector;
    }

    /**
     * Construct an OdiInstanceCache from a MasterRepositoryDbInfo.
     *
     * @param pMasterRepositoryDbInfo A master repository info.
     * @param pDataSourceSelector the data source selector
     */
    public OdiInstanceCache(MasterRepositoryDbInfo pMasterRepositoryDbInfo, String pDataSourceSelector)
    {
        Assert.notNull(pMasterRepositoryDbInfo, "the MasterRepositoryInfo must not be null.");
        mMasterRepositoryDbInfo = pMasterRepositoryDbInfo;
        mDataSourceSelector = pDataSourceSelector;
        mInstances = new LinkedHashMap<String, OdiInstance>();
    }

    public void setConnectionRetryCount(int retryCount)
    {
      mConnectionRetryCount = retryCount;
    }

    public int getConnectionRetryCount()
    {
      return mConnectionRetryCount;
    }

    public void setConnectionRetryDelay(int retryDelay)
    {
      mConnectionRetryDelay = retryDelay;
    }

    public int getConnectionRetryDelay()
    {
      return mConnectionRetryDelay;
    }

    public int getConnectionTimeoutInSecond() {
        return mConnectionTimeoutInSecond;
    }

    public void setConnectionTimeoutInSecond(int pTimeout) {
        mConnectionTimeoutInSecond = pTimeout;
    }

    /**
     * Builds the master instance lazily. The first constructor leaves mMasterRepositoryDbInfo
     * null, so it is built here from the data source name; this must run before any work instance
     * is created, since getWorkInstance reuses that info.
     */
    private void initMasterInstance()
    {
        //Initialize the master instance
        if (mMasterRepositoryDbInfo == null) {
            if (isJndiStandard()) {
                // Prefixes the name with "java:comp/env/" only once, so a name that already
                // carries it is left as given.
                mOdiMasterRepositoryDatasourceName = mOdiMasterRepositoryDatasourceName.startsWith("java:comp/env/") ? mOdiMasterRepositoryDatasourceName : ("java:comp/env/" + mOdiMasterRepositoryDatasourceName);
            }            
            mMasterRepositoryDbInfo = new MasterRepositoryDbInfo(mOdiMasterRepositoryDatasourceName, new PoolingAttributes());
            // Query validation on the pool makes pooled connections get checked before they are
            // handed out.
            mMasterRepositoryDbInfo.getPoolingAttributes().setUseQueryValidation(true);
        }

        OdiInstanceConfig odiInstanceConfig = null;
        // With a retry count of zero or below, the plain config is used; a positive count swaps in
        // AgentDataSourceCreatorConfig so the retry count and delay reach the data sources.
        if( getConnectionRetryCount() <= 0 ) {
          odiInstanceConfig = new OdiInstanceConfig(
              mMasterRepositoryDbInfo,
              null,
              ( getConnectionTimeoutInSecond() > 0 ) ? getConnectionTimeoutInSecond() :
                        TimeoutUtils.getTimeoutFromUserParams(),
              mDataSourceSelector,
              mLimitedPersistance);
        }
        else {
          AgentDataSourceCreatorConfig proxyConfig = new AgentDataSourceCreatorConfig(
              mMasterRepositoryDbInfo,
              null,
              ( getConnectionTimeoutInSecond() > 0 ) ? getConnectionTimeoutInSecond() :
                        TimeoutUtils.getTimeoutFromUserParams(),
              mDataSourceSelector,
              mLimitedPersistance);
          proxyConfig.setRetryCount(mConnectionRetryCount);
          proxyConfig.setRetryDelay(mConnectionRetryDelay);
          odiInstanceConfig = proxyConfig;
        }
        mMasterOdiInstance = AgentOdiInstance.createInstance(odiInstanceConfig);
    }

    /**
     * Returns the master instance
     *
     * @return The master instance
     */
    public synchronized OdiInstance getMasterInstance()
    {
        if (mMasterOdiInstance == null) {
            initMasterInstance();
        }
        return mMasterOdiInstance;
    }

    public void setLimitedPersistance(boolean pLimitedPersistance) {
      mLimitedPersistance  = pLimitedPersistance;
    }

    /**
     * Returns an Work OdiInstance for the specific WorkRepository.
     * The master OdiInstance is built first if it does not exist yet; it is not otherwise changed.
     *
     * @param pWorkRepositoryName the Name of the Work Repository for which the
     * instance is required.
     * @return The OdiInstance for the Work Repository.
     */
    public synchronized OdiInstance getWorkInstance(String pWorkRepositoryName)
    {
        // A cached instance is returned only while open; a closed or null entry is replaced by a
        // new one under the same name.
        if( mInstances.keySet().contains( pWorkRepositoryName ) ) {
            OdiInstance res = mInstances.get( pWorkRepositoryName );
            if( null != res && !res.isClosed() ) {
                return res;
            }
        }
        if (mMasterRepositoryDbInfo == null) {
            getMasterInstance();
        }
        WorkRepositoryDbInfo workDbInfo = new WorkRepositoryDbInfo(pWorkRepositoryName, new PoolingAttributes());
        workDbInfo.getPoolingAttributes().setUseQueryValidation(true);
        OdiInstanceConfig odiInstanceConfig = null;
        if( getConnectionRetryCount() <= 0 ) {
          // Work instances pass the master repository info along with the work info; it was built
          // above if the master instance had not been requested yet.
          odiInstanceConfig = new OdiInstanceConfig(
              mMasterRepositoryDbInfo,
              workDbInfo,
              ( mConnectionTimeoutInSecond > 0 ) ? mConnectionTimeoutInSecond :
                      TimeoutUtils.getTimeoutFromUserParams(),
              mDataSourceSelector,
              mLimitedPersistance);
        }
        else {
          AgentDataSourceCreatorConfig proxyConfig = new AgentDataSourceCreatorConfig(
              mMasterRepositoryDbInfo,
              workDbInfo,
              ( mConnectionTimeoutInSecond > 0 ) ? mConnectionTimeoutInSecond :
                      TimeoutUtils.getTimeoutFromUserParams(),
              mDataSourceSelector,
              mLimitedPersistance);
          proxyConfig.setRetryCount(mConnectionRetryCount);
          proxyConfig.setRetryDelay(mConnectionRetryDelay);
          odiInstanceConfig = proxyConfig;
        }
        OdiInstance res = AgentOdiInstance.createInstance(odiInstanceConfig);
        mInstances.put(pWorkRepositoryName, res);
        return res;
    }

    /**
     * Closes the master instance and creates a fresh one. If the instance is null or closing
     * throws, the reference is still cleared so that a new instance is always built.
     */
    public synchronized void reInitializeMasterInstance() {
        // Make a best effort to close the pool.
        try {
            mMasterOdiInstance.close();
            mMasterOdiInstance = null;
        } catch (Exception ex) {
            // Can't do anything if an exception is thrown while closing
             mMasterOdiInstance = null;
        }

        getMasterInstance();
    }

    /**
     * Close all the open the OdiInstances gracefully. These are all of the work instances that are stored
     * in the cache and also the master instance.
     */
    public synchronized void releaseAll()
    {
        // Backup authentications are closed before the instances they were created from.
        closeBackupWorkRepoAuthInstances();
        ArrayList allInstances = new ArrayList();
        allInstances.addAll( mInstances.values() );
        // The master may be null if it was never created; the loop skips null and already closed
        // entries.
        allInstances.add( mMasterOdiInstance );
          //Store the first run-time exception, and rethrow it after all
          //connections and datasources are closed.
          RuntimeException firstEx = null;
          // Every instance gets a close attempt; only the first runtime exception is rethrown,
          // after all of them, and later ones are dropped.
          for( Iterator i = allInstances.iterator(); i.hasNext(); )
          {
              OdiInstance inst = ( OdiInstance ) i.next();
              if( inst != null && !inst.isClosed() )
              {
                  try {
                      inst.close();
                  } catch( RuntimeException ex ) {
                      if( firstEx == null )
                          firstEx = ex;
                  }
              }
          }
          if( firstEx != null )
              throw firstEx;
    }

    public boolean isJndiStandard() {
        return jndiStandard;
    }

    public void setJndiStandard(boolean jndiStandard) {
        this.jndiStandard = jndiStandard;
    }

    public static OdiInstanceCache createOdiInstanceCache(String pOdiMasterRepositoryDatasourceName, String pDatasourceSelector) {
      return new OdiInstanceCache(pOdiMasterRepositoryDatasourceName, pDatasourceSelector);
    }
    
    /**
     * Authenticates the agent credential against every work repository listed in the master and
     * keeps one token per repository name. On any failure the loop stops, the error is logged with
     * the repository being processed, and tokens already stored stay in the map.
     */
    public void createBackupWorkRepoAuthInstances(IAgentCredential credential, String pAgentName) {
        String workRepositoryName = null;
        try {
            for (SnpRemRep workRep : InternalAgentUtils.getAllWorkRepos(getMasterInstance())) {
                workRepositoryName = workRep.getRepName();
                OdiInstance workOdiInstance = getWorkInstance(workRepositoryName);
                // Creating a work instance here also caches it, so releaseAll closes it later.
                Authentication authToken = workOdiInstance.getSecurityManager().createAuthentication(credential.getOdiUser(), credential.getOdiPassword());
                mAuthMap.put(workRepositoryName, authToken);
            }
        } catch(Exception e) {
            AgentLogger.log(new OdiAgentException(AgentExceptionKey.AGENT_WORK_JDBC_ERROR, e, pAgentName, workRepositoryName));
        }
    }
    
    public Authentication getBackupAuthentication(String workrepoName) {
        return mAuthMap.get(workrepoName);
    }
    
    /**
     * Tokens are closed but left in the map, so getBackupAuthentication can still return them
     * afterwards.
     */
    private void closeBackupWorkRepoAuthInstances() {
        for( Authentication auth : mAuthMap.values() ) {
            auth.close();
        }
    }
    
}
