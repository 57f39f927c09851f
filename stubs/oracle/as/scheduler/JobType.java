// Stand-in for the enterprise scheduler client API: type of job (how it executes) with its default parameters.
package oracle.as.scheduler;

public class JobType implements java.io.Serializable {
  public enum ExecutionType { JAVA_TYPE, SQL_TYPE, PROCESS_TYPE }

  private final String mName;
  private final ExecutionType mExecutionType;
  private String mDescription;
  private ParameterList mParameters = new ParameterList();

  public JobType(String pName, ExecutionType pExecutionType) {
    mName = pName;
    mExecutionType = pExecutionType;
  }

  public String getName() { return mName; }
  public ExecutionType getExecutionType() { return mExecutionType; }
  public String getDescription() { return mDescription; }
  public void setDescription(String pDescription) { mDescription = pDescription; }
  public ParameterList getParameters() { return mParameters; }
  public void setParameters(ParameterList pParameters) { mParameters = pParameters; }
}
