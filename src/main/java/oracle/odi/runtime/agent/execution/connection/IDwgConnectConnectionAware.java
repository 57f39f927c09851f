/*
 * Lets a component hold the DwgConnectConnection it works with.
 */
package oracle.odi.runtime.agent.execution.connection;

import com.torrorix.dwg.dbobj.DwgConnectConnection;

public interface IDwgConnectConnectionAware
{
  public void setDwgConnectConnection(DwgConnectConnection pDwgConnectConnection);

  public DwgConnectConnection getDwgConnectConnection();
}
