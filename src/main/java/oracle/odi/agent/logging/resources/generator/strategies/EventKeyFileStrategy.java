/*
 * Writes a .keys file declaring one AgentEventKey field per message, with a description comment
 * and optional parameter names below each; the class argument is ignored.
 */
package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Write the event key definitions as AgentEventKey field declarations to a .keys file
 */

public class EventKeyFileStrategy
  implements FileStrategy
{
  private static final String KEY_SUFFIX = ".keys";
  private static final String KEY_LINE = "public static final AgentEventKey %s = new AgentEventKey(\"%s\", %s, %s, %s);\n";
  private static final String KEY_DESC_PREFIX = "  // Description: (%s) (%s) %s\n";
  private static final String KEY_PARAM_PREFIX = "  // Parameters: ";

  public void write(ArrayList<AgentMessage> messages, String fileName, String clazz)
      throws FileNotFoundException
  {
    PrintStream out = new PrintStream(fileName + KEY_SUFFIX);

    for (AgentMessage msg : messages)
    {
      // For key FOO, severity INFO, type T and id 1234, this writes public static final
      // AgentEventKey FOO = new AgentEventKey("FOO", INFO, T, 1234). The comment below puts the
      // type where the error writer puts the ODI prefix.
      out.format(KEY_LINE, msg.key, msg.key, msg.severity, msg.type, msg.id);
      String description = (msg.description != null) ? msg.description : msg.text;
      out.format(KEY_DESC_PREFIX, msg.severity, msg.type, description);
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
    out.close();
  }
}
