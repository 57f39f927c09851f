// Stand-in for the JDK's internal keytool entry point: runs the JDK's keytool program with the same arguments.
package sun.security.tools.keytool;

import java.io.File;

public class Main {
  public static void main(String[] pArgs) throws Exception {
    String[] command = new String[pArgs.length + 1];
    command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    System.arraycopy(pArgs, 0, command, 1, pArgs.length);
    // Runs keytool as a child process; the JDK class runs in-process.
    int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
    if (exit != 0) {
      throw new Exception("keytool failed with exit code " + exit);
    }
  }
}
