package oracle.odi.interfaces.data.impl;

import oracle.odi.interfaces.data.IOdiInterfaceExpressionChecker;

/**
 * A Factory for {@link IOdiInterfaceExpressionChecker}
 */
public class OdiInterfaceExpressionCheckerFactory {

  /**
   * @return creates a new {@link IOdiInterfaceExpressionChecker}
   */
  public static IOdiInterfaceExpressionChecker getNewExpressionChecker() {
    // Each call returns a new checker; it has no state, so instances need not be shared.
    return new OdiInterfaceExpressionCheckerBasic();
  }

}
