/*
 * Writes a .keys file of Java field declarations, one per message, each followed by a description
 * comment and an optional parameter list. The finally block closes the stream whether or not
 * writing fails.
 */
package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Write the error key definitions as java field declarations to a .keys file
 */

public class ErrorKeyFileStrategy
  implements FileStrategy
{
  private static final String KEY_SUFFIX = ".keys";
  private static final String KEY_LINE = "public static final %s %s = new %s(\"%s\", %s, %s);\n";
  private static final String KEY_LINE_NOTIFY = "public static final %s %s = new %s(\"%s\", %s, %s, %s);\n";
  private static final String KEY_DESC_PREFIX = "  // Description: (%s) (%s) %s\n";
  private static final String KEY_PARAM_PREFIX = "  // Parameters: ";

  public void write(ArrayList<AgentMessage> messages, String fileName, String clazz)
      throws FileNotFoundException
  {
    PrintStream out = new PrintStream(fileName + KEY_SUFFIX);
    try
    {
    // Without a class, the output path's base name is used as the type, so out/Foo gives Foo.
    if (clazz == null)
      clazz = new File(fileName).getName();

    for (AgentMessage msg : messages)
    {
      // For class C, key FOO, severity ERROR, id 1234 and trigger type T, this writes public
      // static final C FOO = new C("FOO", ERROR, 1234, Notify.T). Severity and id go in unquoted.
      if (msg.notifyType != null)
        out.format(KEY_LINE_NOTIFY, clazz, msg.key, clazz, msg.key, msg.severity, msg.id, "Notify."+msg.notifyType);
      else
        out.format(KEY_LINE, clazz, msg.key, clazz, msg.key, msg.severity, msg.id);
      
      String description = (msg.description != null) ? msg.description : msg.text;
      out.format(KEY_DESC_PREFIX, msg.severity, msg.getPrefix(), description);
      if (msg.hasParams())
      {
        out.print(KEY_PARAM_PREFIX);
        for (AgentMessageParameter p : msg.getParameters()) {
          out.print(" " + p.name);
        }
        out.println();
      }
      out.println();
    }
    // PrintStream does not throw on write failures, so checkError flushes and reports them here as
    // an exception.
    if (out.checkError())
      throw new IllegalStateException("Error writing " + fileName + KEY_SUFFIX);
    }
    finally
    {
      out.close();
    }
  }
}
