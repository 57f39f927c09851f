package oracle.odi.interfaces.interactive;

import oracle.odi.domain.project.interfaces.SourceDataStore;

/**
 * <p>This interface defines a method for importing clauses from a source data store
 * attached to the source data set.</p>
 * 
 * <br><br>
 * 
 */
public interface IClauseImporter
{
  /**
   * <p>Imports one or more clauses from an attached source data store.</p>
   * 
   * @param pDataStore
   *        an attached source data store.
   * @param pListener
   *        the interface action listener in which actions may be added.
   * @param pUndoListener
   *        the undo listener, in which possible reverse actions may be added. Part of the
   *        contract of the method is that the reverse of some actions made to the
   *        interface can be passed to the this undo listener (although there is no
   *        strict guarantee if this is indeed part of this object's policy).
   * @param pHelper
   *        an action helper for perform actions in complex fashion (eg. the same helper
   *        to be worked during interface editing); it is specially useful to implement
   *        complex actions
   */
  public void importClauses( SourceDataStore pDataStore,
                             IInterfaceActionListener pListener,
                             IInterfaceUndoListener pUndoListener,
                             IActionHelper pHelper );
}
