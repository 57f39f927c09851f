/*
 * Contract for output writers: write receives the parsed messages, a base output path and an
 * optional class name. As an interface field, levelMapping is implicitly public static final and
 * shared by every implementer. It is the severity table that AgentMessageFileStrategy uses for the
 * TYPE and LEVEL lines.
 */
package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generate an output file from a list of messages
 */

public interface FileStrategy
{

  // maps a message severity to its ODL type and level
  static Map levelMapping = new LinkedHashMap()
                          {
                            {
                              // Lookups are exact and case-sensitive. For example, INFO gives
                              // NOTIFICATION level 1 and FINER gives TRACE level 16.
                              put("FATAL", new TypeLevel("FATAL", 1) ); 
                              put("ERROR", new TypeLevel("ERROR", 1) ); 
                              put("WARNING", new TypeLevel("WARNING", 1) ); 
                              put("INFO", new TypeLevel("NOTIFICATION", 1) );
                              put("CONFIG", new TypeLevel("NOTIFICATION", 16) ); 
                              put("FINE", new TypeLevel("TRACE", 1) );
                              put("FINER", new TypeLevel("TRACE", 16) );
                              put("FINEST", new TypeLevel("TRACE", 32) );
                            }
                          };

  public void write(ArrayList<AgentMessage> messages, String fileName, String clazz)
      throws FileNotFoundException;

  class TypeLevel {
    String odlType = "";
    int odlInt = 0;
    
    public TypeLevel(String type, int level) {
      this.odlType = type;
      this.odlInt = level;
    }
  }
}
