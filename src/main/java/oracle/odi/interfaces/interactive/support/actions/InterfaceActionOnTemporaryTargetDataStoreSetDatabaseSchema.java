/*
 * Changes the database schema of the interface's target data store as an undoable step, and only
 * when that store is temporary. performAction reads the target data store from the helper's
 * interface and rejects it if it is not temporary. When the requested schema differs from the
 * current one, with null compared safely, it registers a reverse action of this same class holding
 * the old schema. It then sets the new schema and notifies the listener. An equal schema changes
 * nothing and records nothing.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;

/**
 * Modify the database schema of a temporary target data store
 */
public class InterfaceActionOnTemporaryTargetDataStoreSetDatabaseSchema implements IInterfaceAction {
   /*
    * the database schema to set
    */
   private OdiInterface.DatabaseSchema mDatabaseSchema;

   /**
    * constructor
    * 
    * @param pDatabaseSchema database schema
    */
   public InterfaceActionOnTemporaryTargetDataStoreSetDatabaseSchema(OdiInterface.DatabaseSchema pDatabaseSchema) {
      // Not checked for null here; a null schema is handled by performAction's null-safe
      // equality test.
      mDatabaseSchema = pDatabaseSchema;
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

      if (!targetDataStore.isTemporaryDataStore()) {
         // Assert.state(false, ...) always throws IllegalStateException, so a non-temporary target
         // stops the action before anything is set, notified or recorded.
         Assert.state(false, "TargetDatastore is not temporary: the database schema cannot be changed");
      }

      if (!ObjectUtils.nullSafeEquals(mDatabaseSchema, targetDataStore.getDatabaseSchema())) {
         pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTemporaryTargetDataStoreSetDatabaseSchema(
            targetDataStore.getDatabaseSchema()));

         targetDataStore.setDatabaseSchema(mDatabaseSchema);
         // The listener is told only after the model has changed.
         pInterfaceActionListener.objectChanged(targetDataStore);
      }

   }
}
