/*
 * Removes a join or a filter from its data set, notifies the listener and records a reverse action
 * that re-adds the clause. For a journalized filter, it also captures the data store the filter is
 * attached to before removal. It then clears that store's journalized flag and registers a second
 * reverse action that sets the flag back to true. Any other clause type throws before the model,
 * the listener or the undo list is touched.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionInternalAddGenericClause;

/**
 * This action removes a generic clause (join or filter) from the interface model.
 */
public class InterfaceActionRemoveGenericClause implements IInterfaceAction {
   /**
    * Clause to remove; only Join and Filter instances are accepted by performAction.
    */
   private GenericClause mGenericClause;

   /**
    * Constructor
    * 
    * @param pGenericClause the generic clause to remove
    */
   public InterfaceActionRemoveGenericClause(GenericClause pGenericClause) {
      // The journalizing flag is cleared in performAction, and this change is added to the undo list.
      mGenericClause = pGenericClause;
   }

   /*
    * (non-Javadoc)
    * @see oracle.odi.interfaces.interactive.IInterfaceAction#performAction(oracle.odi.interfaces.interactive.IInterfaceActionListener,
    *      oracle.odi.interfaces.interactive.IInterfaceUndoListener,
    *      oracle.odi.interfaces.interactive.IActionHelper)
    */
   @Override
   public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
      // This stays null for joins and for non-journalized filters, so it gates both the flag
      // clearing and the second reverse action.
      SourceDataStore journalizedDataStore = null;
      if (mGenericClause instanceof Join) {
         Join join = (Join) mGenericClause;
         join.getDataSet().removeJoin(join);
      }
      else if (mGenericClause instanceof Filter) {
         Filter filter = (Filter) mGenericClause;
         if (filter.getFilterType().equals(Filter.FilterType.JOURNALIZED_FILTER)) {
            // The attached store is captured before the filter is removed from its data set.
            journalizedDataStore = filter.getAttachedDataStore();
         }
         filter.getDataSet().removeFilter(filter);
         if (journalizedDataStore != null) {
            // Make sure we set the journalizing flag to false:
            journalizedDataStore.setJournalized(false);
         }
      }
      else {
         // A null clause also reaches this branch, because instanceof is false for null, and
         // getClass() then throws NullPointerException.
         throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("UNKNOWN_GENERIC_CLAUSE_TYPE"),
            mGenericClause.getClass().getName());
      }
      pInterfaceActionListener.objectRemoved(mGenericClause);
      // The clause is recorded for re-adding only after its removal has succeeded and the listener
      // has been told.
      pInterfaceUndoListener.addReverseAction(new InterfaceActionInternalAddGenericClause(mGenericClause));
      if (journalizedDataStore != null) {
         final SourceDataStore srcDataStore = journalizedDataStore;
         // This reverse action only sets the flag back to true. It ignores its arguments, notifies
         // no listener and records no reverse action of its own.
         pInterfaceUndoListener.addReverseAction(new IInterfaceAction() {
            @Override
            public void performAction(IInterfaceActionListener pListener, IInterfaceUndoListener pUndoListener,
               IActionHelper pHelper) {
               srcDataStore.setJournalized(true);
            }
         });
      }
   }
}
