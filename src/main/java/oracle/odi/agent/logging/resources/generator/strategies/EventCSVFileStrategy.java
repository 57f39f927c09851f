package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Write the event messages as a .csv file, one line per event: id, key, severity, type, text and description
 */

public class EventCSVFileStrategy
  implements FileStrategy
{
  private static final String CSV_SUFFIX = ".csv";
  private static final String CSV_HEADER = "ID,KEY,SEVERITY,TYPE,TEXT,DESCRIPTION";
  private static final String CSV_LINE = "%s,%s,%s,%s,%s,%s\n";

  public void write(ArrayList<AgentMessage> messages, String fileName, String clazz)
      throws FileNotFoundException
  {
    // The output file is fileName plus ".csv"; an existing file of that name is truncated.
    PrintStream out = new PrintStream(fileName + CSV_SUFFIX);
    out.println(CSV_HEADER);
    for (AgentMessage msg : messages)
    {
      // Only text and description pass through ErrorCSVFileStrategy.quote; id, key, severity and
      // type are written as they are.
      out.format(CSV_LINE, msg.id, msg.key, msg.severity, msg.type,
                 ErrorCSVFileStrategy.quote(msg.text), ErrorCSVFileStrategy.quote(msg.description));
    }
    out.close();
  }
}
