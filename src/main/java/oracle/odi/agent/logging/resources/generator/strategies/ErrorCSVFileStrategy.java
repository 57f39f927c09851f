package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Write the error messages as a .csv file, one line per error: id, key, severity, text, cause and action
 */

public class ErrorCSVFileStrategy
  implements FileStrategy
{
  private static final String CSV_SUFFIX = ".csv";
  private static final String CSV_HEADER = "ID,KEY,SEVERITY,TEXT,CAUSE,ACTION";
  private static final String CSV_LINE = "%s,%s,%s,%s,%s,%s\n";

  public void write(ArrayList<AgentMessage> messages, String fileName, String clazz)
      throws FileNotFoundException
  {
    // ".csv" is added to the name, and an existing file is overwritten.
    PrintStream out = new PrintStream(fileName + CSV_SUFFIX);
    out.println(CSV_HEADER);
    for (AgentMessage msg : messages)
    {
      // Only text, cause and action are quoted. A comma in the prefix, key or severity would shift
      // the columns.
      out.format(CSV_LINE, msg.getPrefix(), msg.key, msg.severity, quote(msg.text), quote(msg.cause), quote(msg.action));
    }
    out.close();
  }

  /**
   * A CSV field in double quotes, with its own double quotes doubled; null gives an empty field.
   */
  static String quote(String value)
  {
    // For example, He said "hi" becomes "He said ""hi""".
    return (value == null) ? "" : "\"" + value.replace("\"", "\"\"") + "\"";
  }
}
