package com.torrorix.dwg;

/**
 * Settings of the upgrade of imported interfaces: whether they are upgraded to 11g compatible
 * mappings.
 */
public final class ImportListener4PopUpgrade {

  /**
   * This is one setting for the whole JVM, not per import. It is false until set.
   */
  private static boolean sIsInterfaceUpgradedTo11gCompatibleMapping;

  private ImportListener4PopUpgrade() {
  }

  public static void setIsInterfaceUpgradedTo11gCompatibleMapping(boolean pValue) {
    sIsInterfaceUpgradedTo11gCompatibleMapping = pValue;
  }

  public static boolean isInterfaceUpgradedTo11gCompatibleMapping() {
    return sIsInterfaceUpgradedTo11gCompatibleMapping;
  }
}
