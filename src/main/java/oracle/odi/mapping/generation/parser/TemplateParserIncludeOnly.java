package oracle.odi.mapping.generation.parser;

import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Template parser that reads only the {# INCLUDE = 'name' #} directives; all other template text,
 * comments included, is kept as text, so that includes can be expanded in the template text itself.
 */
public class TemplateParserIncludeOnly extends TemplateParserBase {
  /**
   * Comments are matched too, so an INCLUDE inside a comment stays text. The = is optional here.
   */
  private static final Pattern TOKEN = Pattern.compile(
      "##[^\n]*\n?|#\\*.*?\\*#|\\{#\\s*INCLUDE\\s*=?\\s*'([^']*)'\\s*#\\}", Pattern.DOTALL);

  private String text;

  public TemplateParserIncludeOnly(Reader reader) {
    ReInit(reader);
  }

  public void ReInit(Reader reader) {
    text = TemplateParser.read(reader);
  }

  public OdiTemplateRootNode parse() {
    rootNode = new OdiTemplateRootNode();
    StringBuilder sb = new StringBuilder();
    Matcher m = TOKEN.matcher(text);
    int last = 0;
    while (m.find()) {
      // The whole match is appended and then cut off again for an INCLUDE, so comments stay in the
      // text.
      sb.append(text, last, m.end());
      last = m.end();
      // Group 1 is set only for an INCLUDE, and holds the name without its quotes.
      if (m.group(1) != null) {
        sb.setLength(sb.length() - m.group().length());
        TemplateParser.addText(rootNode, sb);
        OdiTemplateIncludeNode includeNode = createIncludeNode();
        includeNode.setSubtemplateName(m.group(1));
        rootNode.addChild(includeNode);
      }
    }
    sb.append(text, last, text.length());
    TemplateParser.addText(rootNode, sb);
    return rootNode;
  }
}
