package oracle.odi.interfaces.interactive;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.interfaces.interactive.support.ISourceSetListener;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * <p>This interface is implemented by objects that can compute source sets on the fly.
 * Source sets are defined in interfaces but no support is implemented to
 * compute them. Implementors of this interface need to listen to changes in the interface
 * and update their source sets accordingly.</p>
 * 
 * <br><br>
 * 
 */
public interface ISourceSetComputer extends IInterfaceActionListener
{
  /**
   * <p>Computes (or recomputes) the source sets of the interface. The code of the source
   * dataset and source datastore positions are updated so that they are consistent with
   * the data flow; additions and modifications to the source sets are notified to the
   * listeners, while removals do not impact the state of the interface and are reported
   * by another mechanism.</p>
   * 
   * <p>
   * The changes done to source sets are notified to <code>pListener</code> and the
   * undo actions to <code>pUndoListener</code>. In other words, if the changes are
   * applied to an interface followed by all the actions of
   * <code>pUndoListener</code> in their current order, any changes to other parts of
   * the interface are undone.
   * </p>
   * 
   * @param pHelper
   *        an optional facility used for computing source sets. If this parameter is
   *        defined the method <b>must not</b> alter the state of the source sets on the
   *        interface before the actions are performed on the input action; this
   *        restriction is inherent to any state of the source sets that is not known by
   *        the interactive interface helper's API.
   */
  public void computeSourceSets( DataSet pTarget, 
                                 IInterfaceActionListener pListener,
                                 IInterfaceUndoListener pUndoListener, 
                                 IActionHelper pHelper
                               ) throws InexistentMappingException;

  /**
   * <p>Tells whether actions that can modify source sets were performed.</p>
   * <p>At first instantiation of this interface, this boolean is in undetermined state.</p>
   * 
   * @return <s>true</s> <p>if the source sets becomes dirty; the action to be
   *         executed can modify the source sets</p>
   *         <p>
   *         <s>false</s> if modification of source sets was not performed nor the clean
   *         state was never set
   *         </p>
   */
  public boolean areSourceSetsDirty( );

  /**
   * <p>Adds a source set listener.</p>
   * 
   * @param pSourceSetListener
   *        the source set listener.
   */
  public void addSourceSetListener( ISourceSetListener pSourceSetListener );

  /**
   * <p>Removes a source set listener.</p>
   * 
   * @param pSourceSetListener
   *        the source set listener to be removed.
   */
  public void removeSourceSetListener( ISourceSetListener pSourceSetListener );
}
