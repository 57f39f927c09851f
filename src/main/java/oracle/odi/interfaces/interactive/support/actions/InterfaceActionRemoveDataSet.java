/*
 * Removes a data set from the interface and records reverse actions so that the removal can be
 * undone. It refuses to remove the interface's only data set. When the first data set is removed,
 * the operator of the second is reset. It then detaches the set, cuts its target mappings from
 * their target columns, and strips its source data stores, joins and filters one by one. Each
 * stripped child is preceded by a reverse action that adds it back. All changes go through the
 * helper's interface, and the listener is notified of the operator change and of the removal.
 */
package oracle.odi.interfaces.interactive.support.actions;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionInternalAddDataSet;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionInternalAddGenericClause;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerFixed;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;

/**
 * Perform the action to remove a dataset.
 */
public class InterfaceActionRemoveDataSet implements IInterfaceAction {
   /**
    * Data set to remove; it is located in the interface's list with equals, so the test at index 0
    * depends on DataSet equality.
    */
   private DataSet mDataSet;

   /**
    * @param pDataSet data set to be removed
    */
   public InterfaceActionRemoveDataSet(DataSet pDataSet) {
      mDataSet = pDataSet;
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

      List<DataSet> dataSets = pActionHelper.getOdiInterface().getDataSets();

      // The only dataset of the interface cannot be removed.
      if (dataSets.size() == 1) {
         // The interface name is passed as the message argument for the veto; nothing has been
         // changed or recorded at this point.
         throw new VetoActionException(new InterfaceExceptionMsgHandle(
            "InterfaceActionRemoveDataSet.CannotRemoveLastDataSet"), pActionHelper.getOdiInterface().getName());
      }

      // Removing 1st dataset: the next dataset becomes the 1st one, so reset its operator
      if (dataSets.get(0).equals(mDataSet)) {
         // Matching element 0 means the list is not empty, and a size of one was vetoed, so index
         // 1 always exists here.
         DataSet dataSet1 = dataSets.get(1);
         // The operator is saved before the reset so that the reverse action can put it back on
         // undo.
         String operator = dataSet1.getOperator();
         dataSet1.resetOperator();

         pInterfaceActionListener.objectChanged(dataSet1);

         pInterfaceUndoListener.addReverseAction(new InterfaceActionOnDataSetSetOperator(dataSet1, operator));
      }

      pActionHelper.getOdiInterface().removeDataSet(mDataSet);
      pInterfaceActionListener.objectRemoved(mDataSet);

      // The reverse action re-adds the data set object itself, which still holds its children
      // until the loops below strip them.
      pInterfaceUndoListener.addReverseAction(new InterfaceActionInternalAddDataSet(mDataSet));

      // Remove all TargetMapping attached to us from their TargetColumn
      for (TargetMapping targetMapping : mDataSet.getMappings()) {
         targetMapping.getTargetColumn().removeTargetMapping(targetMapping);
      }

      Collection<SourceDataStore> sourceDataStores = mDataSet.getSourceDataStores();

      if (sourceDataStores.size() > 0) {
         // Copy in array, because removing them removes them from the list
         for (SourceDataStore sourceDataStore : sourceDataStores.toArray(new SourceDataStore[sourceDataStores.size()])) {
            // AliasComputerFixed freezes the current alias, so undo re-adds each source data store
            // under the same alias it has now, read before removal.
            pInterfaceUndoListener.addReverseAction(new InterfaceActionAddSourceDataStore(
               sourceDataStore,
               mDataSet,
               new AliasComputerFixed(sourceDataStore.getAlias()),
               new ClauseImporterLazy(),
               new AutoMappingComputerLazy()));
            mDataSet.removeSourceDataStore(sourceDataStore);
         }
      }

      Collection<Join> joins = mDataSet.getJoins();
      if (joins.size() > 0) {
         // Copy in array, because removing them removes them from the list
         for (Join join : joins.toArray(new Join[joins.size()])) {
            // Joins and filters are both re-added on undo through the generic clause action. Each
            // is recorded before it is removed from the data set.
            pInterfaceUndoListener.addReverseAction(new InterfaceActionInternalAddGenericClause(join));
            mDataSet.removeJoin(join);
         }
      }

      Collection<Filter> filters = mDataSet.getFilters();
      if (filters.size() > 0) {
         // Copy in array, because removing them removes them from the list
         for (Filter filter : filters.toArray(new Filter[filters.size()])) {
            // Each filter's reverse action is recorded before the filter leaves the data set, the
            // same order used for joins.
            pInterfaceUndoListener.addReverseAction(new InterfaceActionInternalAddGenericClause(filter));
            mDataSet.removeFilter(filter);
         }
      }

   }
}
