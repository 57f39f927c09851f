package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.interfaces.interactive.IInterfaceAction;

import org.springframework.util.Assert;

/**
 * Base class for generic clause actions.
 * Holds reference to the generic clause the action works on.
 * 
 *
 */
public abstract class InterfaceActionOnGenericClauseAbstract
    implements IInterfaceAction {
  /**
   * The GenericClause object on which the action will take an effect.
   */
  protected GenericClause mGenericClause;
  
  /**
   * Constructor.
   * 
   * @param pGenericClause GenericClause object on which 
   *                       the action will take on effect.
   */
  public InterfaceActionOnGenericClauseAbstract (final GenericClause pGenericClause) {
    // Subclasses rely on mGenericClause being non-null in performAction, so this is checked once
    // here.
    Assert.notNull(pGenericClause, "GenericClause must not be null");
    
    mGenericClause = pGenericClause;
  }
}
