package oracle.odi.domain.shortcuts;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;

/**
 * <p>
 * Methods for working with the consumer of a shortcut.
 */
public interface IOdiShortcutConsumer<T extends IOdiShortcutable>
{
   /**
    * Gets the shortcuted base object of the shortcut.
    * <p>
    * For example, getting the shortcuted base object of a shortcut diagram returns the shortcuted diagram.
    *
    * @return The shortcuted base object of the shortcut.
    */
   IOdiShortcutable getBaseObject();

   /**
    * Gets the shortcut of this shortcut consumer.
    *
    * @return The shortcut of this shortcut consumer.
    */
   IOdiShortcutable getShortcut();

   /**
    * Sets the shortcut of this shortcut consumer.
    *
    * @param pShortcut The shortcut to set for this shortcut consumer.
    * @return true if successful, false if failed.
    */
   boolean setShortcutable(IOdiShortcutable pShortcut);
   
   /**
    * Sets the shortcut of this shortcut consumer during a de-materialization.
    *
    * @param pShortcutable The shortcutable (shortcut, shortcutWrapper, ...) object to set for this shortcut consumer.
    * @return true if successful, false if failed.
    */
   boolean setShortcutableForDeMaterialize(IOdiShortcutable pShortcutable);


   /**
    * Gets the IOdiEntity concerned entity.
    *
    * @return the odi entity for this entity consumer.
    */
   IOdiEntity getConsumerEntity();

   /**
    * Gets the IRepositoryEntity concerned entity.
    *
    * @return the repository entity for this entity consumer.
    */
   IRepositoryEntity getConsumer();
}
