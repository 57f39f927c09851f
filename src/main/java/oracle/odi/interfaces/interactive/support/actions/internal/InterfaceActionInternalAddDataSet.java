/*
 * Applies a data set to the interface model as an undoable step: it adds the data set to the
 * interface obtained from the helper, reports it to the action listener as added, and registers a
 * data set removal as the reverse action with the undo listener. The mappings the data set already
 * holds are then linked back to their target columns.
 */
package oracle.odi.interfaces.interactive.support.actions.internal;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionRemoveDataSet;

/**
 * Internal Action used to add Dataset in internal Model.
 */
public class InterfaceActionInternalAddDataSet implements IInterfaceAction
{
  private DataSet mDataSet;

  public InterfaceActionInternalAddDataSet(DataSet pDataSet)
  {
    mDataSet = pDataSet;
  }

  public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    pActionHelper.getOdiInterface().addDataSet(mDataSet);
    pInterfaceActionListener.objectAdded(mDataSet);
    // The reverse action is built on the same data set instance that was just added, so undoing
    // removes exactly this object.
    pInterfaceUndoListener.addReverseAction(new InterfaceActionRemoveDataSet(mDataSet));

    for (TargetMapping targetMapping : mDataSet.getMappings())
    { // Re-add each target mapping to its target column.
      targetMapping.getTargetColumn().addTargetMapping(targetMapping);
    }
  }
}
