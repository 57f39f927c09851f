/*
 * Abstract configuration exception reporting that a repository JDBC URL was not accepted for a
 * driver class; it formats driver class, URL and one more class name into a single message and
 * keeps the first two for its getters.
 */
package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

public abstract class RepositoryUrlNotValidForDriverException extends OdiConfigurationException {

  // --------- PROTECTED --------- 

  /**
   * Instantiates a new RepositoryUrlNotValidForDriverException.
   */
  protected RepositoryUrlNotValidForDriverException(String pJdbcDriverClassName, String pJdbcUrl, String clazz) {
    // Arguments reach the message in this order; the third name is used only in the message and is
    // not stored.
    super(Messages.ERR_REPOSITORY_URL_WAS_NOT_ACCEPTED, pJdbcDriverClassName, pJdbcUrl, clazz);

    mJdbcDriverClassName = pJdbcDriverClassName;
    mJdbcUrl = pJdbcUrl;
  }

  /**
   * Instantiates a new RepositoryUrlNotValidForDriverException.
   * 
   * @param pCause   the cause
   */
  protected RepositoryUrlNotValidForDriverException(Throwable pCause, String pJdbcDriverClassName, String pJdbcUrl, String className) {
    // Same as the other constructor, but also records pCause as the underlying cause.
    super(pCause, Messages.ERR_REPOSITORY_URL_WAS_NOT_ACCEPTED, pJdbcDriverClassName, pJdbcUrl, className);

    mJdbcDriverClassName = pJdbcDriverClassName;
    mJdbcUrl = pJdbcUrl;
  }

  // --------- PUBLIC --------- 

  public String getJdbcDriverClassName() {
    return mJdbcDriverClassName;
  }

  public String getJdbcUrl() {
    return mJdbcUrl;
  }

  // --------- PRIVATE --------- 

  private String mJdbcDriverClassName;

  /**
   * Both fields hold whatever the constructor received, including null.
   */
  private String mJdbcUrl; 
}
