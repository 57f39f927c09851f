package oracle.odi.runtime.agent.support;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpDatasource;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.dwgobject.support.DataSourceDefinitionBuilderSnpConnectImpl;
import oracle.odi.runtime.agent.IAgentNameAware;

import org.springframework.beans.factory.InitializingBean;

/**
 * <p>An extension to {@link DataSourceDefinitionBuilderSnpConnectImpl}
 * which will attempt to build the {@link DataSourceDefinition} from the
 * SnpDatasource defined for the connect and the agent name.
 * If no such SnpDatasource is found, the default implementation of
 * {@link DataSourceDefinitionBuilderSnpConnectImpl} is invoked.</p>
 * 
 */
public class DataSourceDefinitionBuilderSnpDatasourceImpl extends
		DataSourceDefinitionBuilderSnpConnectImpl implements IAgentNameAware, InitializingBean {

	/** The agent name, if defined. */
	private String mAgentName;

    /**
     * Creates a new DataSourceDefinitionBuilderSnpDatasourceImpl. Users must call
     * {@link #setAgentName(String)} to set the agent name and afterPropertiesSet() to initialise.
     */
    public DataSourceDefinitionBuilderSnpDatasourceImpl() {}

    /**
     * Creates and initialises a new DataSourceDefinitionBuilder to build data source
     * definitions using the given agent name.
     * 
     * @param pAgentName The name of the agent.
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public DataSourceDefinitionBuilderSnpDatasourceImpl(String pAgentName) {
        // Follows the same order a bean container would use: the name is set before
        // initialization.
        setAgentName(pAgentName);
        afterPropertiesSet();
    }

    /**
	 * Sets the agent name used to look up the SnpDatasource objects.
	 *
	 * @param pAgentName The name of the agent.
	 */
	public void setAgentName(String pAgentName) {
		mAgentName = pAgentName;
	}

	/**
	 * <p>If an SnpDatasource exists for this connect and the agent name, then a
	 * JNDI data source definition built from it is returned, otherwise the
	 * processing is delegated to the parent.</p>
	 * 
	 * @param pSnpConnect The SnpConnect to be built.
	 * @return The populated {@link DataSourceDefinition}
	 * @see oracle.odi.core.datasource.dwgobject.support.DataSourceDefinitionBuilderSnpConnectImpl#buildDataSourceDefinition(com.torrorix.dwg.dbobj.SnpConnect)
	 */
	public DataSourceDefinition buildDataSourceDefinition(SnpConnect pSnpConnect) {

		try {
			// The lookup uses the agent name; if setAgentName was never called, it runs with a
			// null name.
			SnpDatasource snpDatasource = SnpDatasource.getSnpDatasourceByIConnectAndAgentName(pSnpConnect.getIConnect(), mAgentName, 
                    pSnpConnect.getSecurityConnection(), 
                    pSnpConnect.getSecurityToken());
            // With no agent-specific data source, the connection settings from the parent are used
            // instead.
            if (null != snpDatasource) {
            	return DataSourceDefinitionUtils.createJndiDataSourceDefinition(snpDatasource);
			} 
            return super.buildDataSourceDefinition(pSnpConnect);
		} catch (RuntimeException e) {
			// Unchecked exceptions are rethrown as they are, so only checked ones get wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() {
		//No-op - just implementing for convenience.
	}
}
