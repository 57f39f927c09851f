package com.torrorix.core;

/**
 * Raised when a schema named by an operation does not exist; keeps the name of that schema.
 */
public class SnpsInexistantSchemaException extends SnpsInexistantObjectException {

  private String mSchemaName;

  /**
   * The schema name is also used as the message.
   */
  public SnpsInexistantSchemaException(String pSchemaName) {
    super(pSchemaName);
    mSchemaName = pSchemaName;
  }

  /**
   * The message and the schema name are kept apart, so getSchemaName() still returns the name
   * alone.
   */
  public SnpsInexistantSchemaException(String pMessage, String pSchemaName) {
    super(pMessage);
    mSchemaName = pSchemaName;
  }

  public String getSchemaName() {
    return mSchemaName;
  }
}
