/*
 * Defines a package step that runs an operating-system command held as an expression in a text
 * holder. Both constructors set the same action code. setCommandExpression stores any expression
 * without checking its content. The text overload parses with a basic default language built from
 * literal character sets, resolving names against the global context plus the context of the
 * project owning the parent package.
 */
package oracle.odi.domain.project;

import com.torrorix.language.factories.SnpsLanguageFactoryBasic;

import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionStringParser;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;
import oracle.odi.domain.xrefs.expression.contexts.CompoundExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.GlobalExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.IExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.OdiProjectExpressionContext;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents an OS command step
 */
public class StepOsCommand extends Step
{
  
  /**
   * The command text is stored here under STEP_COMMAND_TEXT and read back through ExpressionUtils.
   */
  private ValueHolderInterface  commandText      = new ValueHolder();

  /*************************************************************************/
  /** Ctors *****************************************************************/
  /*************************************************************************/

  /**
   * Hidden ctor
   */
  private StepOsCommand()
  {
    super();
    action = "OE";
  }

  /**
   * Creates an OS command step in the given package.
   */
  public StepOsCommand(OdiPackage pPackage, String pName)
  {
    super(pPackage, pName);
    action = "OE";
  }

  public void setCommandExpression(Expression pCommand)
  {
    // Unlike the ODI command step, no tool check runs, so any expression is stored as given.
    ExpressionUtils.setExpression(commandText, 
        WorkTextOrig.STEP_COMMAND_TEXT, 
       pCommand);
  }

  public void setCommandExpression( String               pCommand
                              , GlobalExpressionContext pGlobalContext )
  {
    // The parent package must already have a folder and project when this runs, because the
    // project context is built from them.
    setCommandExpression(
        new ExpressionStringParser(  
            SnpsLanguageFactoryBasic.getDefaultLanguage(",()+*-/$|<>;!=&{}`\\^%.#:\"\' \t\r\n","\"","")
          , new CompoundExpressionContext(
              new IExpressionContext[] {    
                  pGlobalContext
                , new OdiProjectExpressionContext(getParentPackage().getParentFolder().getProject())  })
            ).parse(pCommand));
  }


  public Expression getCommandExpression()
  {
    // The expression comes back from the same holder and text origin that the setter wrote.
    return ExpressionUtils.getExpression(commandText);
  }
}
