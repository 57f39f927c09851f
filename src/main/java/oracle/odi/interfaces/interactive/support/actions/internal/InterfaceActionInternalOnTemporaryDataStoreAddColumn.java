/*
 * Adds a column to the interface's target datastore, which must be temporary. It then records a
 * removal by column name as the undo step and reports the column as added. The position flag and
 * default position go unchanged to the datastore's addColumn. If a column with the same name
 * already exists in the target, the action is vetoed before anything changes.
 */
package oracle.odi.interfaces.interactive.support.actions.internal;

import java.util.ResourceBundle;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTemporaryTargetDataStoreRemoveColumn;

import org.springframework.util.Assert;

/**
 * Internal Action to update ODI Model TargetDataStore with new Column.
 */
public class InterfaceActionInternalOnTemporaryDataStoreAddColumn implements IInterfaceAction
{
  private TargetColumn mColumn;
  private boolean mSetPosition;
  private Number mDefaultPosition;
  /**
   * Loaded once when the class is initialized; here only the message for the temporary-datastore
   * assertion is read from it.
   */
  private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface"); // I18n

  public InterfaceActionInternalOnTemporaryDataStoreAddColumn(TargetColumn pColumn, boolean pSetPosition, Number pDefaultPosition)
  {
    super();
    // Rejects a null column at construction time, so performAction can use the column's name
    // without checking it.
    Assert.notNull(pColumn, "Column must not be null");
    this.mColumn = pColumn;
    this.mSetPosition = pSetPosition;
    this.mDefaultPosition = pDefaultPosition;
  }

  public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    OdiInterface.TargetDataStore mTargetDataStore = pActionHelper.getOdiInterface().getTargetDataStore();
    // Spring's Assert throws IllegalArgumentException when the target is not temporary, before the
    // duplicate check or any change.
    Assert.isTrue(mTargetDataStore.isTemporaryDataStore(), resodi_interface.getString("InterfaceActionInternalOnTemporaryDataStoreAddColumn.assertTemporary"));

    // The lookup is by name only, so a different column object with the same name also triggers
    // the veto.
    if (mTargetDataStore.getColumn(mColumn.getName()) != null)
    {
      throw new VetoActionException(new InterfaceExceptionMsgHandle("TARGET_COL_ALREADY_EXISTS"), mColumn.getName());
    }

    mTargetDataStore.addColumn(mColumn, mSetPosition, mDefaultPosition);
    // Undo removes by name rather than by object; the duplicate check above ensures that the name
    // points to the column just added.
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTemporaryTargetDataStoreRemoveColumn(mColumn.getName()));
    pInterfaceActionListener.objectAdded(mColumn);
  }
}
