/*
 * Carries the settings of one object storage operation from ObjectStorageService to
 * IOdiObjectStorageService: source and target logical schemas, file filter, overwrite flag, retry
 * count and retry interval. It is a plain mutable holder with no validation, and callers fill only
 * the fields an operation needs.
 */
package oracle.odi.core.service.objectstorage;

public class OdiObjectStorageProperties {
  private String srcLogicalSchema;
  private String trgLogicalSchema;
  private String fileFilter;
  private boolean overwrite;
  /**
   * Retry values start at 0 but are boxed, so a setter called with null clears them and readers
   * must handle null.
   */
  private Integer retryOnError = 0;
  private Integer retryIntervalSeconds = 0;

  public String getSrcLogicalSchema() {
    return srcLogicalSchema;
  }

  public void setSrcLogicalSchema(String srcLogicalSchema) {
    this.srcLogicalSchema = srcLogicalSchema;
  }

  public String getTrgLogicalSchema() {
    return trgLogicalSchema;
  }

  public void setTrgLogicalSchema(String trgLogicalSchema) {
    this.trgLogicalSchema = trgLogicalSchema;
  }

  public String getFileFilter() {
    return fileFilter;
  }

  public void setFileFilter(String fileFilter) {
    this.fileFilter = fileFilter;
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }

  public Integer getRetryOnError() {
    return retryOnError;
  }

  public void setRetryOnError(Integer retryOnError) {
    this.retryOnError = retryOnError;
  }

  public Integer getRetryIntervalSeconds() {
    return retryIntervalSeconds;
  }

  public void setRetryIntervalSeconds(Integer retryIntervalSeconds) {
    this.retryIntervalSeconds = retryIntervalSeconds;
  }

  @Override
  public String toString() {
    // Lists each field twice, once directly and once through its getter, then the class, the hash
    // code and the Object form of the instance.
    return "OdiObjectStorageProperties [srcLogicalSchema=" + srcLogicalSchema + ", trgLogicalSchema="
        + trgLogicalSchema + ", fileFilter=" + fileFilter + ", overwrite=" + overwrite + ", retryOnError="
        + retryOnError + ", retryIntervalSeconds=" + retryIntervalSeconds + ", getSrcLogicalSchema()="
        + getSrcLogicalSchema() + ", getTrgLogicalSchema()=" + getTrgLogicalSchema() + ", getFileFilter()="
        + getFileFilter() + ", isOverwrite()=" + isOverwrite() + ", getRetryOnError()=" + getRetryOnError()
        + ", getRetryIntervalSeconds()=" + getRetryIntervalSeconds() + ", getClass()=" + getClass()
        + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
  }  
}
