package oracle.odi.domain;

import java.util.Date;

/**
 * This interface defines the base contract which all ODI entities should adhere to.
 */
public interface IOdiEntity extends IRepositoryEntity {

  /**
   * Returns the first user.
   * 
   * @return the first user.
   */
  String getFirstUser();

  /**
   * Indicates whether any instance level security needs to be applied or not.
   * 
   * @return <code>true</code> if Instance Level Security is implied, <code>false</code> otherwise.
   */
  boolean isInstanceLevelSecurityNeeded();

  /**
   * Returns the name of the entity.
   * 
   * @return the name of the entity.
   */
  String getName();

  /**
   * Returns the last user.
   * 
   * @return the last user.
   */
  String getLastUser();

  /**
   * Returns the first date.
   * 
   * @return the first date.
   */
  Date getFirstDate();

  /**
   * Returns the last date.
   * 
   * @return the last date.
   */
  Date getLastDate();

}
