/*
 * Declares the ways to build a DwgConnectConnection from an SnpConnect definition, optionally with
 * extra connection properties, a connect id, or both. Each method fails with
 * ConnectionDefinitionException.
 */
package oracle.odi.runtime.agent.execution.connection;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;

import oracle.odi.core.datasource.dwgobject.ConnectionDefinitionException;

public interface IDataServerConnectionCreator
{
  public DwgConnectConnection createDwgConnectConnection(SnpConnect pSnpConnect) throws ConnectionDefinitionException;

  /**
   * The properties argument is a sorted vector of string pairs handed over with the definition.
   */
  public DwgConnectConnection createDwgConnectConnection(SnpConnect pSnpConnect, SnpsSortedVector<SnpsStringPair> pProperties)
    throws ConnectionDefinitionException;

  /**
   * The connect id variant lets the caller tag the created connection with an id.
   */
  public DwgConnectConnection createDwgConnectConnection(SnpConnect pSnpConnect, String pConnectId) throws ConnectionDefinitionException;

  public DwgConnectConnection createDwgConnectConnection(SnpConnect pSnpConnect, SnpsSortedVector<SnpsStringPair> pProperties, String pConnectId)
    throws ConnectionDefinitionException;
}
