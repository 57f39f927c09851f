/*
 * Renames the interface's target data store as an undoable step. When the requested name differs
 * from the current one, a reverse action of this same class carrying the old name is registered,
 * then the new name is set and the listener notified. If the names are equal, nothing is changed
 * or recorded.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

import org.springframework.util.Assert;

/**
 * Modify the name of the target data store.
 */
public class InterfaceActionOnTemporaryTargetDataStoreSetName implements IInterfaceAction {
   /*
    * the new name of the target data store
    */
   private String mName;

   /**
    * constructor
    * 
    * @param pName name to set
    */
   public InterfaceActionOnTemporaryTargetDataStoreSetName(String pName) {
      // Null is refused because performAction calls mName.equals(...) directly; this same check
      // applies to reverse actions built from the old name.
      Assert.notNull(pName, "Name should be not null");

      mName = pName;
   }

   /*
    * @see oracle.odi.interfaces.interactive.IInterfaceAction#performAction(oracle.odi.interfaces.interactive.IInterfaceActionListener,
    *      oracle.odi.interfaces.interactive.IInterfaceUndoListener,
    *      oracle.odi.interfaces.interactive.IActionHelper)
    */
   @Override
   public void performAction(IInterfaceActionListener pInterfaceActionListener,
      IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {

      OdiInterface.TargetDataStore targetDataStore = pActionHelper.getOdiInterface().getTargetDataStore();

      // The comparison is done on mName, so a null current name simply counts as different.
      if (!mName.equals(targetDataStore.getName())) {
         // A null current name is recorded as an empty string because the constructor refuses
         // null, so undoing sets an empty name rather than null.
         pInterfaceUndoListener
            .addReverseAction(new InterfaceActionOnTemporaryTargetDataStoreSetName(targetDataStore.getName() == null ? ""
               : targetDataStore.getName()));

         // The reverse action was built from the old name before this set, which keeps undo
         // pointing at the previous value.
         targetDataStore.setName(mName);
         pInterfaceActionListener.objectChanged(targetDataStore);
      }
   }
}
