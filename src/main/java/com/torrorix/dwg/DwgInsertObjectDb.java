package com.torrorix.dwg;

/**
 * A repository object that inserts its row with insertAction().
 */
public interface DwgInsertObjectDb {

  /**
   * Any exception may come out, checked ones included.
   */
  void insertAction() throws Exception;
}
