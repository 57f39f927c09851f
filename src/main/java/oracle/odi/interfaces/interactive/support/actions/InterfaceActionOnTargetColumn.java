/*
 * Base for actions that change one target column, named at construction. Each action resolves that
 * name against the interface's target datastore when it runs, and the run is vetoed if no column
 * has that name.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

import org.springframework.util.Assert;

/**
 * <p>
 * This abstract class should be extended by any class that performs actions on
 * {@link TargetColumn} objects.
 * 
 */
public abstract class InterfaceActionOnTargetColumn implements IInterfaceAction
{
  /**
   * Target column name being modified
   */
  private String mColumnName;

  public InterfaceActionOnTargetColumn(String pColumnName)
  {
    // A null name is rejected here, so getColumnName never returns null.
    Assert.notNull(pColumnName, "Column name must be set");
    mColumnName = pColumnName;
  }

  public String getColumnName()
  {
    return mColumnName;
  }

  /**
   * Looks the column up anew on each call rather than caching it; a null lookup result becomes a
   * VetoActionException carrying the name.
   */
  protected TargetColumn getTargetColumn(IActionHelper pActionHelper)
  {
    TargetColumn column =
        pActionHelper.getOdiInterface().getTargetDataStore().getColumn(getColumnName());
    if (column == null)
    {
      throw new VetoActionException(new InterfaceExceptionMsgHandle("TGT_COL_NOTFOUND"),
          getColumnName());
    }
    return column;
  }

}
