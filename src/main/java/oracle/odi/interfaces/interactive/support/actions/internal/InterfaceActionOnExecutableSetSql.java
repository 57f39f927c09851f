/*
 * Sets the SQL text of an executable text holder. It passes the holder and text captured at
 * construction, together with the listeners and helper received when the action runs, to the
 * parent class's shared changeSqlText routine.
 */
package oracle.odi.interfaces.interactive.support.actions.internal;

import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnExecutableSetSqlAbstract;

/**
 * Technical action used to set the sql text of an executable text holder.
 */
public class InterfaceActionOnExecutableSetSql extends InterfaceActionOnExecutableSetSqlAbstract
{

  private IExecutableTextHolder mExecutableTextHolder;
  private String mSql;
  
  public InterfaceActionOnExecutableSetSql(IExecutableTextHolder pExecutableTextHolder, String pSql)
  {
    super();
    this.mExecutableTextHolder = pExecutableTextHolder;
    this.mSql = pSql;
  }

  public void performAction(IInterfaceActionListener pInterfaceActionListener,
                            IInterfaceUndoListener pInterfaceUndoListener,
                            IActionHelper pActionHelper)
  {
    // Both values are fixed at construction, so running the same instance again applies the same
    // text to the same holder.
    changeSqlText(mExecutableTextHolder,mSql,pInterfaceActionListener,pInterfaceUndoListener,pActionHelper);
  }


}
