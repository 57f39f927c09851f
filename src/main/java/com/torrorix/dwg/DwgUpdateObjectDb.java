package com.torrorix.dwg;

/**
 * A repository object that updates its row with updateAction().
 */
public interface DwgUpdateObjectDb {

  /**
   * Implementations write the object's current fields to its repository row.
   */
  void updateAction() throws Exception;
}
