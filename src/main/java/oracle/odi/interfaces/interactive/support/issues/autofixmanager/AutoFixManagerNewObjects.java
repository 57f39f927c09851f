package oracle.odi.interfaces.interactive.support.issues.autofixmanager;

import oracle.odi.interfaces.interactive.InterfaceObjectModification;

/**
 * Auto-fix manager that fixes the issues of the objects added by the action.
 */
public class AutoFixManagerNewObjects extends AutoFixManagerModifiedObjects
{
  public AutoFixManagerNewObjects()
  {
    // Only modifications of kind OBJECT_ADDED are handled.
    super(InterfaceObjectModification.Modification.OBJECT_ADDED);
  }
}
