package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionOnExecutableSetSql;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

/**
 * IInterfaceAction implementation which changes
 * the SQL expression of a generic clause 
 * 
 */
public class InterfaceActionOnGenericClauseSetSql
  extends InterfaceActionOnGenericClauseAbstract {
  /**
   * New SQL expression.
   */
   private String mSql;
  
  /**
   * Constructor.
   * If GenericClause is a Join and is Cross type, the action can't be
   * performed. 
   * All fields are set in the constructor such that they
   * can be used by the performAction() method.
   * 
   * @param pGenericClause Clause for which the
   *                       SQL expression should be changed.
   * @param pSql           New SQL expression.
   */
  public InterfaceActionOnGenericClauseSetSql(final GenericClause pGenericClause,
                                              final String pSql) {
    super(pGenericClause);
    
    // A cross join is rejected when the action is constructed, before performAction can run.
    if (pGenericClause instanceof Join) {
      Join join = (Join)pGenericClause;
      if (join.isCross()) {
        throw new InterfaceIllegalArgumentException(
            new InterfaceExceptionMsgHandle("SQL_TEXT_CROSSJOIN")
        );
      }
    }
    
    // Null or blank text is passed on as given; the text holder action decides how to store it.
    mSql = pSql;
  }
  
  /**
   * The SQL change is done by the shared text holder action, so events and undo are handled the
   * same way as for other executable texts.
   */
  @Override
  public void performAction(final IInterfaceActionListener pInterfaceActionListener,
                            final IInterfaceUndoListener pInterfaceUndoListener,
                            final IActionHelper pActionHelper) {
    // Reuse normal procedure for handling Sql expression changes:
    new InterfaceActionOnExecutableSetSql(
      ExecutableTextHolderFactory.getExecutableTextHolderFor(mGenericClause),
      mSql
    ).performAction(
      pInterfaceActionListener,
      pInterfaceUndoListener,
      pActionHelper
    );
  }
}
