// Stand-in for the enterprise scheduler client API: definition of a job to run, of a given job type.
package oracle.as.scheduler;

public class JobDefinition implements java.io.Serializable {
  private final String mName;
  private final MetadataObjectId mJobType;
  private MetadataObjectId mMetadataObjectId;
  private ParameterList mParameters = new ParameterList();

  public JobDefinition(String pName, MetadataObjectId pJobType) {
    mName = pName;
    mJobType = pJobType;
  }

  public String getName() { return mName; }
  public MetadataObjectId getJobType() { return mJobType; }
  public MetadataObjectId getMetadataObjectId() { return mMetadataObjectId; }
  public void setMetadataObjectId(MetadataObjectId pId) { mMetadataObjectId = pId; }
  public ParameterList getParameters() { return mParameters; }
  public void setParameters(ParameterList pParameters) { mParameters = pParameters; }
}
