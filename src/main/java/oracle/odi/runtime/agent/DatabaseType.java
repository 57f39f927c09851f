/*
 * Names the database kinds the agent distinguishes, with OTHERS covering the rest.
 */
package oracle.odi.runtime.agent;

public enum DatabaseType
{
  ORACLE,  SQLSERVER,  DB2UDB,  OTHERS;
  
  private DatabaseType() {}
}
