/*
 * Writes one properties-style .msg file from a message list. Warning banners frame the file, and
 * the resource-bundle line follows the first banner. Each message adds its key = text line, then
 * untranslated metadata lines wrapped in #@i18n begin and end markers. createMessageLine builds
 * each line by matching the format constant it is given, and maps severity through
 * FileStrategy.levelMapping.
 */
package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Create a single AgentError properties file
 * 
 * <PRE>
 *  1. Each Error has a properties definition i.e. <name> = <text>
 *  2. Each Error that has a description gets a description comment
 *  
 * </PRE>
 */

public class AgentMessageFileStrategy
  implements FileStrategy
{
  private final String MSG_SUFFIX = ".msg";

  public static final String OJDL_LINE = "oracle.core.ojdl.logging.MessageIdSuffixResourceBundle=\n";
  public static final String WARN_LINE = "#####################################################################################\n"
                                       + "# WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING\n"
                                       + "# Please do not modify this file directly. It is generated from an xml source\n"
                                       + "#\n"
                                       + "# These files are in oracle/odi/agent/logging/resources/metadata\n"
                                       + "# The files are AgentEvents.xml, PreSessionErrors.xml or SessionErrors.xml\n"
                                       + "# Then run oracle/odi/agent/logging/resources/generator/build_agent_resources.sh\n" + "#####################################################################################\n";
  public static final String MSG_PARAM_PREFIX = "# Parameters: ";
  public static final String MSG_DESCRIPTION_PREFIX = "# Description: ";
  
  public static final String MSG_LINE = "%s = %s\n";
  public static final String MSGLINE_ID = "%s.MSGID = %s\n";
  public static final String MSGLINE_TYPE = "%s.TYPE = %s\n";
  public static final String MSGLINE_LEVEL = "%s.LEVEL = %s\n";
  public static final String MSGLINE_CATEGORY = "%s.CATEGORY = %s\n";
  public static final String MSGLINE_CAUSE = "%s.CAUSE = %s\n";
  public static final String MSGLINE_ACTION = "%s.ACTION = %s\n";
  public static final String MSGLINE_DOCUMENTED = "%s.DOCUMENTED = %s\n";
  
  public static final String BEGIN_TRANS = "#@i18n:begin:trans(false)\n";
  public static final String END_TRANS = "#@i18n:end:trans\n";





  public void write(ArrayList<AgentMessage> messages, String fileName, String clazz)
      throws FileNotFoundException
  {
    // Creates or truncates fileName.msg. A path that cannot be opened throws FileNotFoundException
    // before anything is written.
    PrintStream out = new PrintStream(fileName + MSG_SUFFIX);
    
    out.println(WARN_LINE);
    out.println(OJDL_LINE);
    
    boolean first = true;
    
    for (AgentMessage msg : messages) {
      // The description comment is printed before the previous message's end marker, so for every
      // message after the first it falls inside the preceding begin/end block.
      if (msg.description != null) {
        out.println(MSG_DESCRIPTION_PREFIX + msg.description);
      }
      
      // first suppresses the end marker before the first message, since no block is open yet. Each
      // later message closes the block opened by the message before it.
      if (first)
      {
        first = false;
      }
      else
      {
        // end the previous message's untranslated block
        out.print(END_TRANS);
      }
      
      // output the translatable message text
      out.print(createMessageLine(msg, MSG_LINE));
      
      out.print(BEGIN_TRANS);

      
      // For key FOO, id 1234 and severity CONFIG, this gives FOO.MSGID = ODI-1234, FOO.TYPE =
      // NOTIFICATION and FOO.LEVEL = 16, then FOO.CATEGORY = Other. CAUSE and ACTION lines follow
      // only when present, and FOO.DOCUMENTED = Yes comes last.
      String msgIdMessage = createMessageLine(msg, MSGLINE_ID);
      if (msgIdMessage != null) {
        out.print(msgIdMessage);
      }
      
      String msgType = createMessageLine(msg, MSGLINE_TYPE);
      if (msgType != null) {
        out.print(msgType);
      }
      String msgLevel = createMessageLine(msg, MSGLINE_LEVEL);
      if (msgLevel != null) {
        out.print(msgLevel);
      }
      String msgCategory = createMessageLine(msg, MSGLINE_CATEGORY);
      if (msgCategory != null) {
        out.print(msgCategory);
      }
      String msgCause = createMessageLine(msg, MSGLINE_CAUSE);
      if (msgCause != null) {
        out.print(msgCause);
      }
      String msgAction = createMessageLine(msg, MSGLINE_ACTION);
      if (msgAction != null) {
        out.print(msgAction);
      }
      
      String msgIsDocumented = createMessageLine(msg, MSGLINE_DOCUMENTED);
      if (msgIsDocumented != null) {
        out.print(msgIsDocumented);
      }
      
      if (msg.hasParams())
      {
        // Names are listed in XML order, as in # Parameters: [a][b]; the ORDER value is not used.
        out.print(MSG_PARAM_PREFIX);
        for (AgentMessageParameter p : msg.getParameters()) {
          out.print("[" + p.name + "]");
        }
        out.println();
      }
    }
    // The last block is closed only if at least one message was written. An empty list yields only
    // the banners and the bundle line.
    if (!first)
      // cap off for the last one
      out.println(END_TRANS);

    out.println(WARN_LINE);
    out.close();
  }

  /**
   * Returns null only for CAUSE or ACTION when that field is absent, or for an unrecognized
   * format. MSG_LINE is tested first, and no other constant contains it as a substring, so each
   * constant reaches only its own branch.
   */
  String createMessageLine(AgentMessage msg, String msgFormat) {
    if (msgFormat.contains(MSG_LINE)) {
      return String.format(MSG_LINE, msg.key, msg.text);
    }
    else if (msgFormat.contains(MSGLINE_ID)) {
      return String.format(MSGLINE_ID, msg.key, msg.getPrefix());
    }
    else if (msgFormat.contains(MSGLINE_TYPE)) {
      // A null severity, or one that is not a levelMapping key, makes get return null. The field
      // access then throws a NullPointerException, which propagates out of write.
      return String.format(MSGLINE_TYPE, msg.key, ((TypeLevel) levelMapping.get(msg.severity)).odlType); 
    }
    else if (msgFormat.contains(MSGLINE_LEVEL)) {
      return String.format(MSGLINE_LEVEL, msg.key, ((TypeLevel) levelMapping.get(msg.severity)).odlInt);
    }
    else if (msgFormat.contains(MSGLINE_CATEGORY)) {
      return String.format(MSGLINE_CATEGORY, msg.key, "Other");
    }
    else if (msgFormat.contains(MSGLINE_CAUSE)) {
      return msg.cause == null ? null : String.format(MSGLINE_CAUSE, msg.key, msg.cause);
    }
    else if (msgFormat.contains(MSGLINE_ACTION)) {
      return msg.action == null ? null : String.format(MSGLINE_ACTION, msg.key, msg.action);
    }
    else if (msgFormat.contains(MSGLINE_DOCUMENTED)) {
      return String.format(MSGLINE_DOCUMENTED, msg.key, "Yes");
    }
    
    return null;
  }
}
