package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionOnExecutableSetSql;

import org.springframework.util.StringUtils;

/**
 * Base class for actions that set the sql text
 * of an {@link IExecutableTextHolder}.
 */
public abstract class InterfaceActionOnExecutableSetSqlAbstract implements IInterfaceAction {

  /**
   * Sets the sql text for a the given ExecutableTextHolder.
   * 
   * The text can be null or empty.
   * If so, the sqlText of the ExecutableTextHolder will become null.
   * @param pExecutableTextHolder text holder to store.
   * @param pNewSql  New sql text to be set.
   * @param pInterfaceActionListener the IInterfaceActionListener listening to all actions on all objects of Interfaces
   * @param pInterfaceUndoListener the IInterfaceUndoListener called if an undo operation has to be executed.
   * @param pActionHelper interface to a helper object, to get access to information which gets retrieved "normally" within
   *        the ui part of the interface.
   */
  protected void changeSqlText(IExecutableTextHolder pExecutableTextHolder,
                               String pNewSql,
                               IInterfaceActionListener pInterfaceActionListener,
                               IInterfaceUndoListener pInterfaceUndoListener,
                               IActionHelper pActionHelper) {
    //Get old SQL expression's text
    String oldSQL = pExecutableTextHolder.getSql();
    
    // Null, empty and whitespace-only text all count as no text, so the holder's expression is
    // cleared rather than set to a blank one.
    if (StringUtils.hasText(pNewSql)) {
      pExecutableTextHolder.setSqlExpression(
        new Expression(pNewSql, new CrossRef[]{}, Expression.SqlGroupType.CONSTANT)
      );
    } else {
      // A blank value leaves no expression at all; the listener still receives the raw pNewSql
      // value.
      pExecutableTextHolder.setSqlExpression(null);
    }

    // inform about the change of the text
    pInterfaceActionListener.textChanged(pExecutableTextHolder, oldSQL, pNewSql);
    
    // add undo action
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnExecutableSetSql(pExecutableTextHolder, oldSQL));
  }
}
