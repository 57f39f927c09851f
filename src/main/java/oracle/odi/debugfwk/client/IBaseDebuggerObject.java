/*
 * Contract for objects owned by a DebuggerInterface, checkable against another object's owner.
 */
package oracle.odi.debugfwk.client;

import oracle.odi.debugfwk.client.impl.DebuggerInterface;

public interface IBaseDebuggerObject {

  public DebuggerInterface debugger();

  public void validate(IBaseDebuggerObject object);
}
