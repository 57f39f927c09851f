package oracle.odi.domain;

/**
 * This interface allows clients to get the version on any objects in ODI.</br>
 */
public interface IReleaseTag {

  /**
   * Set the version value. NOTE: clients should invoke the commit method on the related {@link ITransactionDefinition} for it
   * to take effect.
   * 
   * @param pValue
   *          the version to set.
   * 
   * @see ITransactionDefinition
   */
  void setValue(String pValue);

  /**
   * Get the version value.
   * 
   * @return the version.
   */
  String getValue();
}
