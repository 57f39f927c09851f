package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * <p>
 * This class implements {@link IInterfaceAction} that changes the name of a
 * Target column.
 * 
 * <p>
 * The properties modified by this action are:
 * <ul>
 * <li>{@link oracle.odi.domain.project.interfaces.TargetColumn#getName()}
 * </ul>
 * 
 * The actions changes the name of the column. If the column has no execution
 * location, the mappings in all data sets are renamed accordingly.
 * 
 */
public class InterfaceActionOnTargetColumnSetName extends InterfaceActionOnTargetColumn
{
  /**
   * New name.
   */
  private String mNewName;

  public InterfaceActionOnTargetColumnSetName(String pColumnName, String pNewName)
  {
    super(pColumnName);
    mNewName = pNewName;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    TargetColumn column = getTargetColumn(pActionHelper);
    String oldName = getColumnName();
    column.setName(mNewName);
    // Both the column and the data store's name index are renamed, so later lookups by the new
    // name resolve.
    pActionHelper.getOdiInterface().getTargetDataStore().renameColumn(oldName, mNewName);

    // rename associated mappings if the target column has no execution location
    if (column.getExecutionLocation() == null)
    {
      for (DataSet dataSet : pActionHelper.getOdiInterface().getDataSets())
      {
        dataSet.renameMapping(oldName, mNewName);
      }
    }

    // notify listeners of target column renamed
    pInterfaceActionListener.objectRenamed(column, oldName, mNewName);

    // add reverse action to the undo list
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetColumnSetName(mNewName,
        oldName));
  }

}
