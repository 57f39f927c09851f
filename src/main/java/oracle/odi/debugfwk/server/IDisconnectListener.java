/*
 * Callback pair for a connection being lost and for one being established.
 */
package oracle.odi.debugfwk.server;

public interface IDisconnectListener
{
  public void disconnected();
  public void connected();
}
