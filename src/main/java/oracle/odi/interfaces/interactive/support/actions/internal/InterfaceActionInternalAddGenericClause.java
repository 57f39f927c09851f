/*
 * Attaches a generic clause to the data set it refers to, choosing the path by runtime type: a
 * join goes into the data set's joins, a filter into its filters. Only after the clause is
 * attached is the listener told it was added and a clause removal registered as the undo step.
 */
package oracle.odi.interfaces.interactive.support.actions.internal;

import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionRemoveGenericClause;

/**
 * Internal Action used to add Generic clause in the Interface.
 */
public class InterfaceActionInternalAddGenericClause implements IInterfaceAction
{
  private GenericClause mGenericClause;

  public InterfaceActionInternalAddGenericClause(GenericClause pGenericClause)
  {
    mGenericClause = pGenericClause;
  }

  public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
  {
    // Add the generic clause at its Dataset
    if (mGenericClause instanceof Join)
    {
      // Join is tested first, so an object that is both a Join and a Filter would be added as a
      // join only.
      Join join = (Join) mGenericClause;
      join.getDataSet().addJoin(join);
    }
    else
    {
      if (mGenericClause instanceof Filter)
      {
        Filter filter = (Filter) mGenericClause;
        filter.getDataSet().addFilter(filter);
      }
      else
      {
        // Any other subtype is rejected before a listener is notified or an undo step is recorded,
        // so neither the model nor the undo history changes; the message carries the offending
        // class name.
        throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("UNKNOWN_GENERIC_CLAUSE_TYPE"), mGenericClause.getClass().getName());
      }
    }
    pInterfaceActionListener.objectAdded(mGenericClause);
    pInterfaceUndoListener.addReverseAction(new InterfaceActionRemoveGenericClause(mGenericClause));
  }
}
