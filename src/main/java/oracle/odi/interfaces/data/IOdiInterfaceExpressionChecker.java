package oracle.odi.interfaces.data;

import oracle.odi.core.OdiInstance;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;

/**
 * A class implementing this interface will verify the validity of a IExecutableTextHolder
 * 
 */
public interface IOdiInterfaceExpressionChecker {

  /**
   * Check that an executable text has a correct SQL syntax. It will check only
   * the SQL correctness of the expression. It means it will not check whether data types are OK or not.
   * 
   * @param pOdiInstance
   *          the {@link OdiInstance}
   * @param pExecutableTextHolder
   *          the expression whose SQL should be verified validity
   * @param pJMSCallBack
   *          the parsing that the caller wants to be done with the #JMS syntax. May be null.
   * @return a {@link CheckResponse} object that explains whether something is wrong.
   */
  CheckResponse checkExpression(OdiInstance pOdiInstance, IExecutableTextHolder pExecutableTextHolder, IJMSCallBack pJMSCallBack);
}
