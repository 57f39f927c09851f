package oracle.odi.interfaces.interactive;

import java.util.Collection;
import java.util.List;

import oracle.odi.interfaces.interactive.exceptions.NotReversibleException;

/**
 * <p>This interface represents the impacts of applying an
 * {@link IInterfaceAction}.</p>
 * 
 * <br><br>
 * 
 */
public interface IImpacts
{
  /**
   * <p>Obtains the modifications made to objects.</p>
   * 
   * @return the modifications indexed by objects.
   */
  public Collection<InterfaceObjectModification> getModifications( );

  /**
   * <p>Returns the actions that can reverse the changes made during the execution of the
   * corresponding action. The order of reverse actions is the reversed order of the
   * actions that can be applied sequentially.</p>
   * 
   * @return a list of reverse actions.
   * @exception NotReversibleException
   *            if the action applied is not reversible. Note that an action whose impacts
   *            are not reversible does not implies that the action itself is not
   *            reversible.
   */
  public List<IInterfaceAction> getReverseActions( ) throws NotReversibleException;
}
