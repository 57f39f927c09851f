/*
 * Agent variant of OdiInstance that changes how repository data sources are built before the
 * repositories are created. Each data source is first wrapped by the configuration's proxy, when
 * the configuration is an OdiInstanceProxyConfig. It is then wrapped by the just-in-time adapter
 * when that is enabled, and only then passed to the base class. The agent login application name
 * is set at creation.
 */
package oracle.odi.runtime.agent.utils;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpRemRep;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.IllegalConfigurationArgumentException;
import oracle.odi.core.config.OdiConfigurationException;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.resources.Messages;

public class AgentOdiInstance extends OdiInstance {

    private static final String ODI_INSTANCE_CONFIG = "OdiInstance config";

    AgentOdiInstance(OdiInstanceConfig pConfig) {
        super(pConfig);
    }

    /**
     * Factory for callers outside the package, since the constructor is package-private; it sets
     * the agent login application name before returning.
     */
    public static OdiInstance createInstance(OdiInstanceConfig pConfig) throws OdiConfigurationException {
        AgentOdiInstance result = new AgentOdiInstance(pConfig);
        result.setLoginApplicationName("ODI Agent");
        return result;
    }

    /** This method customizes the way MasterRepository instance is seeded.
     */
    @Override 
    protected MasterRepository createMasterRepository(DataSource pMasterDs) {

        OdiInstanceConfig config = getConfig();
        // A null configuration stops repository creation with a configuration error.
        if (config == null) {
            throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_NAME_MUST_BE_NON_NULL,
                                                            ODI_INSTANCE_CONFIG);
        }

        DataSource masterDs = pMasterDs;

        // The configuration proxy is applied first, so it ends up inside the adapter added next.
        if (config instanceof OdiInstanceProxyConfig) {

            OdiInstanceProxyConfig pProxyConfig = (OdiInstanceProxyConfig) config;
            masterDs = pProxyConfig.newMasterDataSourceProxy(masterDs);
        }    
        if (AgentJITRepositoryDataSourceAdapter.isJitRepConnectionEnabled()) {
            // Always keep agent specific JIT connection establishment logic as outermost proxy
            // to run against the connection proxy established by framework.
            masterDs = new AgentJITRepositoryDataSourceAdapter(masterDs);
        }

        MasterRepository mrepo = super.createMasterRepository(masterDs);

        return mrepo;

    }

    /** This method customizes the way WorkRepository instance is seeded.
     */
    @Override 
    protected WorkRepository createWorkRepository(MasterRepository pMRepo,
                                                  DataSource pWorkDs,
                                                  SnpConnect pWorkSnpConnect,
                                                  SnpRemRep pWorkRemRep) {
        OdiInstanceConfig config = getConfig();
        if (config == null) {
            throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_NAME_MUST_BE_NON_NULL,
                                                            ODI_INSTANCE_CONFIG);
        }

        DataSource workDs = pWorkDs;

        // The work proxy is built from both the master repository's data source and the work data
        // source.
        if (config instanceof OdiInstanceProxyConfig) {

            OdiInstanceProxyConfig pProxyConfig = (OdiInstanceProxyConfig) config;
            workDs = pProxyConfig.newWorkDataSourceProxy(pMRepo.getDataSource(), workDs);
        }

        if (AgentJITRepositoryDataSourceAdapter.isJitRepConnectionEnabled()) {
            // Always keep agent specific JIT connection establishment logic as outermost proxy
            // to run against the connection proxy established by framework.
            workDs = new AgentJITRepositoryDataSourceAdapter(workDs);
        }


        WorkRepository wrepo = super.createWorkRepository(pMRepo, workDs, pWorkSnpConnect, pWorkRemRep);

        return wrepo;

    }

}
