/*
 * Marks a source datastore as changed by reporting it to the action listener. It does not modify
 * the datastore, the interface or the undo history, so any changes to be shown must already be
 * made on the datastore before the action runs.
 */
package oracle.odi.interfaces.interactive.support.actions.internal;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Internal Action to materialize changes in SourceDataStore.
 */
public class InterfaceActionInternalMaterializeSourceDataStore implements IInterfaceAction
{
  private SourceDataStore mSourceDataStore;

  public InterfaceActionInternalMaterializeSourceDataStore(SourceDataStore pSourceDataStore)
  {
    super();
    mSourceDataStore = pSourceDataStore;
  }

  public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    // Materialize the SourceDataStore change
    pInterfaceActionListener.objectChanged(mSourceDataStore);
  }
}
