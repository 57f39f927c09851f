package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

/**
 * <p>
 * This class implements {@link IInterfaceAction} that modifies the Target column
 * enabled indicator.
 * 
 * <p>
 * The properties modified by this action are:
 * <ul>
 * <li>{@link oracle.odi.domain.project.interfaces.TargetColumn#getEnable()}
 * </ul>
 * 
 */
public class InterfaceActionOnTargetColumnSetEnabled extends InterfaceActionOnTargetColumn
{
  /**
   * New enabled value.
   */
  private boolean mEnabled;

  public InterfaceActionOnTargetColumnSetEnabled(String pColumnName, boolean pEnabled)
  {
    super(pColumnName);
    mEnabled = pEnabled;
  }

  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    TargetColumn targetColumn = getTargetColumn(pActionHelper);
    targetColumn.setEnable(mEnabled);

    // get Text holder should be not null
    if (mEnabled)
    {
      // notify listeners
      pInterfaceActionListener.textEnabled(ExecutableTextHolderFactory
          .getExecutableTextHolderFor(targetColumn));
    }
    else
    {
      pInterfaceActionListener.objectChanged(targetColumn);
    }

    // create reverted action
    pInterfaceUndoListener
        .addReverseAction(new InterfaceActionOnTargetColumnSetEnabled(getColumnName(), !mEnabled));
  }

}
