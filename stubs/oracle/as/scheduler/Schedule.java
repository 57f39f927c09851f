// Stand-in for the enterprise scheduler client API: named schedule built on a recurrence.
package oracle.as.scheduler;

public class Schedule implements java.io.Serializable {
  private final String mName;
  private final String mDescription;
  private final Recurrence mRecurrence;
  private MetadataObjectId mMetadataObjectId;

  public Schedule(String pName, String pDescription, Recurrence pRecurrence) {
    mName = pName;
    mDescription = pDescription;
    mRecurrence = pRecurrence;
  }

  public String getName() { return mName; }
  public String getDescription() { return mDescription; }
  public Recurrence getRecurrence() { return mRecurrence; }
  public MetadataObjectId getMetadataObjectId() { return mMetadataObjectId; }
  public void setMetadataObjectId(MetadataObjectId pId) { mMetadataObjectId = pId; }
}
