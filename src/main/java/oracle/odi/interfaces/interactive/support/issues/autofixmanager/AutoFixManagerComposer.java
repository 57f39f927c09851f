/*
 * Forwards one auto-fix request to a fixed list of auto-fix managers, calling each in array order
 * with the same action, impacts, listeners and helper.
 */
package oracle.odi.interfaces.interactive.support.issues.autofixmanager;

import oracle.odi.interfaces.interactive.IAutoFixManager;
import oracle.odi.interfaces.interactive.IImpacts;
import oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Auto-fix manager that runs several auto-fix managers, in the order given.
 */
public class AutoFixManagerComposer implements IAutoFixManager
{
  private final IAutoFixManager[] mAutoFixManagers;

  public AutoFixManagerComposer(IAutoFixManager[] pAutoFixManagers)
  {
    mAutoFixManagers = pAutoFixManagers;
  }

  public void autoFix(IInterfaceAction pAction, IImpacts pImpacts, IInterfaceActionListener pListener,
      IInterfaceUndoListener pUndoListener, IInteractiveInterfaceHelper pHelper)
  {
    // An empty array makes autoFix do nothing, and a null array throws NullPointerException here.
    for (IAutoFixManager autoFixManager : mAutoFixManagers)
    {
      // Nothing catches exceptions here, so a manager that throws stops the managers after it.
      autoFixManager.autoFix(pAction, pImpacts, pListener, pUndoListener, pHelper);
    }
  }
}
