/*
 * Resolves a container-managed DataSource by JNDI name from the default InitialContext. It wraps
 * the result so that connections are opened with the configured username and password.
 */
package oracle.odi.core.datasource.provider;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.odi.core.datasource.DataSourceDefinition;

import org.springframework.jdbc.datasource.UserCredentialsDataSourceAdapter;

public class JndiDataSourceProvider extends AbstractDataSourceProvider
{
  private static final String JNDI_ENC_PREFIX = "java:comp/env/";

  @Override
  protected DataSource doCreateDataSource(DataSourceDefinition pDefinition)
    throws NamingException
  {
    String dsName= mUrl;
    // With mJndiEnc set, a name such as "jdbc/odi" becomes "java:comp/env/jdbc/odi", the component
    // environment namespace.
    if (mJndiEnc)
    {
      dsName= JNDI_ENC_PREFIX + mUrl;
    }
    InitialContext initialContext = new InitialContext();
    DataSource dataSource = (DataSource) initialContext.lookup(dsName);
    UserCredentialsDataSourceAdapter adapter = 
      new UserCredentialsDataSourceAdapter();
    adapter.setTargetDataSource(dataSource);
    adapter.setUsername(mUsername);
    adapter.setPassword(mPassword);
    return adapter;
  }
}
