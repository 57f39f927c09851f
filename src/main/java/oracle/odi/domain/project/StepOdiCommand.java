/*
 * Defines a package step that runs an ODI tool command held as an expression in a text holder.
 * Both constructors set the same action code. setCommandExpression accepts either a parsed
 * expression or raw text. Raw text is parsed with the SnpsAPIs language against the global context
 * plus the context of the project owning the parent package. Either way, the expression is checked
 * as an ODI tool command before it is stored.
 */
package oracle.odi.domain.project;

import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.dwg.tools.language.SnpsLanguageFactoryFromSnpsAPIs;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.resources.Messages;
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
 * This class represents an ODI command step
 */
public class StepOdiCommand extends Step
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
  private StepOdiCommand()
  {
    super();
    action = "SE";
  }

  /**
   * Creates an ODI command step in the given package.
   */
  public StepOdiCommand(OdiPackage pPackage, String pName)
  {
    super(pPackage, pName);
    action = "SE";
  }

  public void setCommandExpression(Expression pCommand)
  {
    // A null command skips the tool check. A non-null one that is not an ODI tool throws before
    // anything is stored, so the previous command stays.
    if( pCommand != null )
    {
      String commandString = pCommand.getAsString();
      if( !SnpsFunctionBase.isAnOdiTool(commandString) )
      {
        throw new DomainRuntimeException(
            Messages.ERR_PROJECT_INVALID_COMMAND);
      }
    }
    ExpressionUtils.setExpression(commandText, 
        WorkTextOrig.STEP_COMMAND_TEXT, 
       pCommand);
  }

  public void setCommandExpression( String               pCommand
                            , GlobalExpressionContext pGlobalContext )
  {
    // The step must already belong to a package whose folder has a project, because the project
    // context is built from it. The parsed result then goes through the tool check.
    setCommandExpression(
        new ExpressionStringParser(  
            SnpsLanguageFactoryFromSnpsAPIs.getSnpsAPIsLanguage()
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
