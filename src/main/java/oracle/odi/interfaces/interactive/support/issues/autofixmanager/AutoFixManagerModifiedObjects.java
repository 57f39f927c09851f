/*
 * Reacts to a single kind of modification. For each modification of that kind among the action's
 * impacts, it fetches the current issues of the modified object from the helper. It then runs
 * every action of each issue's first fix through the same action and undo listeners, so the fixes
 * are recorded with the action. Subclasses only choose the modification kind.
 */
package oracle.odi.interfaces.interactive.support.issues.autofixmanager;

import oracle.odi.interfaces.interactive.IAutoFixManager;
import oracle.odi.interfaces.interactive.IImpacts;
import oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.IIssueFix;
import oracle.odi.interfaces.interactive.InterfaceObjectModification;

/**
 * Auto-fix manager that applies the first available fix of each current issue of the objects that
 * the action modified in a given way.
 */
public abstract class AutoFixManagerModifiedObjects implements IAutoFixManager
{
  /**
   * This is the only modification kind the manager handles; each subclass passes its kind to the
   * constructor.
   */
  private final InterfaceObjectModification.Modification mModification;

  protected AutoFixManagerModifiedObjects(InterfaceObjectModification.Modification pModification)
  {
    mModification = pModification;
  }

  public void autoFix(IInterfaceAction pAction, IImpacts pImpacts, IInterfaceActionListener pListener,
      IInterfaceUndoListener pUndoListener, IInteractiveInterfaceHelper pHelper)
  {
    for (InterfaceObjectModification modification : pImpacts.getModifications())
    {
      // The enum values are compared by identity, and every other modification kind is ignored.
      if (modification.getModification() != mModification)
      {
        continue;
      }
      // Issues are looked up once per matching modification, so an object listed in two matching
      // entries is processed twice.
      for (IInterfaceIssue issue : pHelper.getCurrentIssues(modification.getModifiedObject()))
      {
        IIssueFix[] fixes = issue.getAvailableFixes();
        // Issues with a null or empty fix array are skipped. Otherwise only fixes[0] is applied,
        // and its actions run in array order.
        if (fixes != null && fixes.length > 0)
        {
          for (IInterfaceAction fixAction : fixes[0].getActions())
          {
            fixAction.performAction(pListener, pUndoListener, pHelper);
          }
        }
      }
    }
  }
}
