package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

import org.springframework.util.StringUtils;

/**
 * Container for the information about single work repository that is used in creating the OdiInstance.
 * 
 * @see OdiInstance
 */
public class WorkRepositoryDbInfo {

  private String mWorkName;
  private String mEdition;
  private String mJndiName;
  private PoolingAttributes mPoolingAttributes;
/**
 * Work Repository created via JNDI
 * @param pJndiName
 * @exception IllegalConfigurationArgumentException is thrown if it is not a proper value.
 */
  public WorkRepositoryDbInfo(String pJndiName) {
    // hasText rejects null, empty and whitespace-only names.
    if (!StringUtils.hasText(pJndiName)) {
      throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_NAME_MUST_BE_NON_NULL, "JNDI name");
    }

    // On the JNDI path the work name, edition and pooling attributes stay null.
    mJndiName = pJndiName;
  }

	/**
	 * Work Repository identified by name, without edition.
	 * @param pWorkName
	 * @param pPoolingAttributes
	 * @exception IllegalConfigurationArgumentException
	 *                is thrown if it is not a proper value.
	 */
  public WorkRepositoryDbInfo(String pWorkName, PoolingAttributes pPoolingAttributes) {
    this(pWorkName, null, pPoolingAttributes);
  }

	/**
	 * Work Repository identified by name and edition.
	 * @param pWorkName
	 * @param pEdition
	 * @param pPoolingAttributes
	 * @exception IllegalConfigurationArgumentException
	 *                is thrown if it is not a proper value.
	 */
  public WorkRepositoryDbInfo(String pWorkName, String pEdition, PoolingAttributes pPoolingAttributes) {
    if (!StringUtils.hasText(pWorkName)) {
      throw new IllegalConfigurationArgumentException(Messages.WORK_REPOSITORY_NAME_ERROR);
    }
    mWorkName = pWorkName;

    // Edition and pooling attributes are stored without checks and may be null.
    mEdition = pEdition;

    mPoolingAttributes = pPoolingAttributes;
  }

  /**
   * Determine whether the repository info holder is about JNDI-resolved repository.
   * @return true if a JNDI name is set
   */
  public boolean isJndiRepositoryInfo() {
    // Only the JNDI constructor sets mJndiName, so this tells the two construction paths apart.
    return mJndiName != null;
  }

  public String getWorkName() {
    return mWorkName;
  }

  public String getEdition() {
    return mEdition;
  }

  public String getJndiName() {
    return mJndiName;
  }

  public PoolingAttributes getPoolingAttributes() {
    return mPoolingAttributes;
  }
}
