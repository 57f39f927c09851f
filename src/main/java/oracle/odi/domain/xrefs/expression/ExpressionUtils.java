/*
 * Reads and writes the Expression held by a WorkText that sits behind a lazy value holder,
 * creating the WorkText only when there is an expression to store.
 */
package oracle.odi.domain.xrefs.expression;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Utility class for interaction with Expressions
 */
public abstract class ExpressionUtils {
  
  /**
   * There are four cases. An existing WorkText is cleared through WorkText.setText when the
   * expression is null, and updated in place otherwise. With no WorkText, a new one of the
   * expected origin is created and stored in the holder, while a null expression leaves the holder
   * empty. The origin is therefore used only on creation.
   */
  public static void setExpression(ValueHolderInterface pWorkTextValueHolder, 
                                   WorkTextOrig pExpectedWorkTextOrig,
                                   Expression pExpression) throws IllegalArgumentException {
    // Check parameters
    Assert.notNull(pWorkTextValueHolder, "pWorkTextValueHolder");
    Assert.notNull(pExpectedWorkTextOrig, "pExpectedWorktextOrig");

    WorkText workText = (WorkText)ValueHolderHelper.getValue(pWorkTextValueHolder);

    if (workText != null) {
      if (pExpression == null) {
        WorkText.setText(pWorkTextValueHolder, null, null);
      } else {
        workText.setExpression(pExpression);
      }
    } else {
      if (pExpression != null) {
        workText = new WorkText(pExpectedWorkTextOrig);
        workText.setExpression(pExpression);

        pWorkTextValueHolder.setValue(workText);
      }
    }
  }

  public static Expression getExpression(ValueHolderInterface pWorkTextValueHolder) {
    if (pWorkTextValueHolder == null) {
      return null;
    }

    WorkText workText = (WorkText)ValueHolderHelper.getValue(pWorkTextValueHolder);

    if (workText != null) {
      return workText.getExpression();
    } else {
      return null;
    }
  }
}
