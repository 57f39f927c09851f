package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractOdiEntity;

/**
 * Domain class used to store universal information from master repository.
 */
public final class OdiMasterRepositoryInfo extends AbstractOdiEntity implements IMasterOdiEntity
{

  /** masterRepositoryId property. */
  private Number masterRepositoryId;

  /** name property. */
  private String name;

  /** version property. */
  private String version;

  /** creationTime property. */
  private Long creationTime;

  /** globalIdUpgradeKey property. */
  private String globalIdUpgradeKey;

  /** legacyIDCompatible property. */
  private boolean legacyIDCompatible;

  /** vcsName property. */
  private String vcsName;

  /** vcsEnableFlag property. */
  private boolean vcsEnableFlag;

  /** vcsBranchName property. */
  private String vcsBranchName;

  /** vcsRepositoryName property. */
  private String vcsRepositoryName;

  /**
   * These fields have getters only; nothing here sets them, so they hold what was loaded from the
   * repository.
   */
  private String vcsProjectName;
  private boolean syncStatus;
  private boolean vcsAutoVersioning;
  private boolean vcsConfigured;
  private String vcsRootPath;

  private boolean vcsSharedBranch;

  public String getVcsProjectName()
  {
    return vcsProjectName;
  }

  public String getVcsRootPath()
  {
    return vcsRootPath;
  }

  public boolean isSyncStatus()
  {
    return syncStatus;
  }

  public boolean isVcsEnabled()
  {
    return vcsEnableFlag;
  }

  public String getVcsBranchName()
  {
    return vcsBranchName;
  }

  public String getVcsRepositoryName()
  {
    return vcsRepositoryName;
  }

  public boolean isVcsAutoVersioningEnabled()
  {
    return vcsAutoVersioning;
  }

  public boolean isVcsConfigured()
  {
    return vcsConfigured;
  }

  public boolean isVcsSharedBranch()
  {
    return vcsSharedBranch;
  }

  /**
   * Instantiates a new odi master repository info.
   */
  private OdiMasterRepositoryInfo()
  {}

  /**
   * Gets the master repository id.
   * 
   * @return the master repository id
   */
  public Number getMasterRepositoryId()
  {
    return masterRepositoryId;
  }

  public Serializable getInternalId()
  {
    return this.getMasterRepositoryId();
  }

  /**
   * Gets the name.
   * 
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Gets the version.
   * 
   * @return the version
   */
  public String getVersion()
  {
    return version;
  }

  public IRepositoryEntity getSecurityContainer()
  {
    return null;
  }

  public Long getCreationTime()
  {
    return creationTime;
  }

  public String getGlobalIdUpgradeKey()
  {
    return globalIdUpgradeKey;
  }

  public void setGlobalIdUpgradeKey(String pGlobalIdUpgradeKey)
  {
    this.globalIdUpgradeKey = pGlobalIdUpgradeKey;
  }

  public boolean isLegacyIDCompatible()
  {
    return this.legacyIDCompatible;
  }

  /**
   * One-way switch: nothing here sets the flag back to true.
   */
  public void switchOffLegacyIDCompatibleMode()
  {
    this.legacyIDCompatible = false;
  }

  public String getVcsName()
  {
    return vcsName;
  }
}
