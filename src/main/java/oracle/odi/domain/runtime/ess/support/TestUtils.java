package oracle.odi.domain.runtime.ess.support;

import oracle.as.scheduler.JobDefinition;
import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.ParameterInfo;
import oracle.as.scheduler.RequestParameters;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.domain.runtime.startup.StartupParameters;
import oracle.odi.domain.runtime.startup.StartupParametersBuilder;

/**
 * Test utilities.
 *
 */
public abstract class TestUtils {
  /**
   * Create request parameters for a job definition.
   * 
   * @param pJobDefinition The job definition.
   * @return The request parameters.
   */
  public static RequestParameters createRequestParameters(JobDefinition pJobDefinition) {
    final RequestParameters params = new RequestParameters();

    // Copies each definition parameter with its value, giving request parameters that the wrapper
    // getters can read. The definition must carry a parameter list.
    for (ParameterInfo p : pJobDefinition.getParameters().getAll()) {
      params.add(p.getName(), p.getValue());
    }

    return params;
  }

  /**
   * Create data source definition.
   * 
   * @return data source definition.
   */
  public static DataSourceDefinition createDataSourceDefinition() {
    // Fixed literal values, so tests get a predictable data source definition.
    return DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition("url", "driver", "username", "password");
  }

  /**
   * Create execution variables with a name1=val1 and name2=val2 definition.
   *
   * @return execution variables.
   */
  public static StartupParameters createExecutionVariables() {
    final StartupParametersBuilder evb = new StartupParametersBuilder();
    evb.setString("name1", "val1");
    evb.setString("name2", "val2");
    return evb.toStartupParameters();
  }
  
  /**
   * Return a MetadataObjectId to use as the JobType for a JobDefinition for tests
   * @return a MetadataObjectId with empty namespace and name.
   */
  public static MetadataObjectId fackJobTypeId(){
    // JobDefinitionWrapper only asserts that the type id is non-null, so this id is enough to
    // build a wrapper in tests.
    return MetadataObjectId.createMetadataObjectId(MetadataObjectId.MetadataObjectType.JOB_TYPE,"","");
  }
}
