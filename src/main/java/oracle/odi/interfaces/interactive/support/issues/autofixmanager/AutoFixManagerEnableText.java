package oracle.odi.interfaces.interactive.support.issues.autofixmanager;

import oracle.odi.interfaces.interactive.InterfaceObjectModification;

/**
 * Auto-fix manager that fixes the issues of the objects whose text the action enabled.
 */
public class AutoFixManagerEnableText extends AutoFixManagerModifiedObjects
{
  public AutoFixManagerEnableText()
  {
    // Only modifications of kind TEXT_ENABLED are handled.
    super(InterfaceObjectModification.Modification.TEXT_ENABLED);
  }
}
