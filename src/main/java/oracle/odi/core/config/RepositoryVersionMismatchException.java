/*
 * Abstract configuration exception for a repository version that differs from the required one,
 * formatting both versions into its message and keeping them for its getters.
 */
package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

public abstract class RepositoryVersionMismatchException extends OdiConfigurationException {

  protected RepositoryVersionMismatchException(String pRequiredVersion, String pCurrentVersion) {
    // Required version is the first message argument and current version the second.
    super(Messages.ERR_REPOSITORY_WRONG_VERSION, pRequiredVersion, pCurrentVersion);

    mCurrentVersion = pCurrentVersion;
    mRequiredVersion = pRequiredVersion;
  }

  public String getCurrentVersion() {
    return mCurrentVersion;
  }

  public String getRequiredVersion() {
    return mRequiredVersion;
  }

  private String mCurrentVersion;
  private String mRequiredVersion; 
}
