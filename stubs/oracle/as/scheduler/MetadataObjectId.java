// Stand-in for the enterprise scheduler client API: id of a job definition, job type or schedule (type, package, name).
package oracle.as.scheduler;

public final class MetadataObjectId implements java.io.Serializable {
  public enum MetadataObjectType { JOB_DEFINITION, JOB_TYPE, SCHEDULE }

  private final MetadataObjectType mType;
  private final String mPackagePart;
  private final String mNamePart;

  private MetadataObjectId(MetadataObjectType pType, String pPackagePart, String pNamePart) {
    mType = pType;
    mPackagePart = pPackagePart;
    mNamePart = pNamePart;
  }

  public static MetadataObjectId createMetadataObjectId(MetadataObjectType pType, String pPackagePart, String pNamePart) {
    return new MetadataObjectId(pType, pPackagePart, pNamePart);
  }

  public MetadataObjectType getType() { return mType; }
  public String getPackagePart() { return mPackagePart; }
  public String getNamePart() { return mNamePart; }

  @Override
  public String toString() { return mType + "://" + mPackagePart + "/" + mNamePart; }

  @Override
  public boolean equals(Object pOther) {
    return pOther instanceof MetadataObjectId && toString().equals(pOther.toString());
  }

  @Override
  public int hashCode() { return toString().hashCode(); }
}
