package oracle.odi.domain.adapter.topology;

import java.util.Map;

/**
 * Represents known types of connection information whose data is provided by the adapter
 */
public interface IConnectionInfo 
{
    
    /**
     * Returns the Agent URL
     */
    String getWsBaseUrl();
    
    /**
     * Returns the Deployment Path in the Agent
     */
    String getDeploymentPath();
    
    /**
     * Returns the Deployment URL
     */
    String getDeploymentUrl();
    
    /**
     * Returns the Connection Properties set in the Data Source's connection information 
     * as a Map of Strings
     */
    Map<String,String>  getConnectionProperties();
    
    /**
     * Returns the JDBC Driver Name
     */
    String getDriverName();
    
    /**
     * Returns the JDBC URL
     */
    String getJdbcUrl();
    
    /**
     * Returns the JNDI Initial Context Factory
     */
    String getInitialContextFactory();
    
    /**
     * Returns the JNDI Security Authentication
     */
    String getSecurityAuthentication();
    
    /**
     * Returns the JNDI Provider URL
     */
    String getProviderUrl();
    
    /**
     * Returns the JNDI Data Source JNDI Name
     */
    String getDataSourceJndiName();
    
    /**
     * Returns the JNDI Security Principal
     */
    String getSecurityPrincipal();
    
    /**
     * Kind tests for the connection; the JDBC getters apply when isJdbcConnection holds and the
     * JNDI getters when isJndiConnection holds.
     */
    boolean isDirectory();
    boolean isAxis2(); 
    boolean isFtp();
    boolean isJdbcConnection();
    boolean isJndiConnection();
}
