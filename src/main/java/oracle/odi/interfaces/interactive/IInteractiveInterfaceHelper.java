package oracle.odi.interfaces.interactive;

import java.util.Collection;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.exceptions.OdiInterfaceNotReadyForPersistException;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * <p>This interface is a facility for creating and updating objects in a freezed
 * interface designer. </p>
 * 
 */
public interface IInteractiveInterfaceHelper extends IActionHelper
{

  /**
   * Obtain the <code>OdiInterface</code> that's being edited
   * @return the OdiInterface
   */
  @Override
  public OdiInterface getOdiInterface(  );

  /**
   * <p>Tells whether actions that can modify source sets were performed.</p>
   * 
   * <p>At first instantiation of this interface, this boolean is in undetermined state.</p>
   * 
   * @return <s>true</s> <p>if the source sets becomes dirty; the action to be executed
   *         can modify the source sets</p> <p><s>false</s> if modification of source sets
   *         was not performed nor the clean state was never set</p>
   */
  public boolean areSourceSetsDirty(  );

  /**
   * <p>Computes the source sets of the interface.</p>
   * 
   * @return the source sets impacts if the source sets return to clean state.
   * @throws InexistentMappingException
   *         if a required mapping is not available for this interface
   */
  public IImpacts computeSourceSets( ) throws InexistentMappingException;

  /**
   * <p>Returns the current issues, if any.</p>
   * 
   * @return the current issues, or <s>null</s> <p>if there are no pending issues</p>
   */
  public Collection<IInterfaceIssue> getCurrentIssues( IInterfaceSubComponent pComponent );
  
  /**
   * @return the collection of all the current issues, or <code>NULL</code> when no element has issues   
   */
  public Collection<IInterfaceIssue> getAllCurrentIssues( );

  /**
   * <p>Prepares the interface to persist by asserting that, if it contained issues when
   * last checked, none is of fatal nature, and the interface is considered ready to be
   * attached a context.</p>
   * 
   * @throws OdiInterfaceNotReadyForPersistException
   *         if an interface contained a fatal action
   */
  public void preparePersist(  ) throws OdiInterfaceNotReadyForPersistException;
}
