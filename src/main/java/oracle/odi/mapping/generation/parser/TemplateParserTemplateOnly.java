/*
 * Splits a template into text and nested TEMPLATE nodes with one regular-expression scan, and
 * keeps everything else, comments included, as text. `current` is the node that receives text, and
 * it follows the nesting through each node's parent. Any unbalanced ENDTEMPLATE throws a
 * ParseException.
 */
package oracle.odi.mapping.generation.parser;

import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Template parser that reads only the {# TEMPLATE ... #} ... {# ENDTEMPLATE #} blocks (which may
 * nest); all other template text, comments included, is kept as text.
 */
public class TemplateParserTemplateOnly extends TemplateParserBase {
  /**
   * Comments are matched so that a TEMPLATE written inside one is not taken as a block. The
   * whitespace required after TEMPLATE keeps TEMPLATE_OPTIONS from matching.
   */
  private static final Pattern TOKEN = Pattern.compile(
      "##[^\n]*\n?|#\\*.*?\\*#|\\{#\\s*TEMPLATE\\s(.*?)#\\}|\\{#\\s*(ENDTEMPLATE)\\s*#\\}",
      Pattern.DOTALL);

  private String text;

  public TemplateParserTemplateOnly(Reader reader) {
    ReInit(reader);
  }

  public void ReInit(Reader reader) {
    text = TemplateParser.read(reader);
  }

  public OdiTemplateRootNode parse() throws ParseException {
    rootNode = new OdiTemplateRootNode();
    OdiTemplateNode current = rootNode;
    StringBuilder sb = new StringBuilder();
    Matcher m = TOKEN.matcher(text);
    int last = 0;
    while (m.find()) {
      sb.append(text, last, m.end());
      last = m.end();
      if (m.group(1) != null || m.group(2) != null) {
        // The directive's own text is removed from the buffer; for comments nothing is removed, so
        // they stay as text.
        sb.setLength(sb.length() - m.group().length());
        TemplateParser.addText(current, sb);
        if (m.group(1) != null) {
          OdiTemplateTemplateNode templateNode = TemplateParser.templateNode(m.group(1));
          current.addChild(templateNode);
          current = templateNode;
        } else if (current == rootNode) {
          throw new ParseException("{# ENDTEMPLATE #} without {# TEMPLATE #} in template: " + text);
        } else {
          // Moves back up to the enclosing node.
          current = current.parent;
        }
      }
    }
    // An unclosed TEMPLATE is an error.
    if (current != rootNode) {
      throw new ParseException("Expected {# ENDTEMPLATE #} in template: " + text);
    }
    sb.append(text, last, text.length());
    TemplateParser.addText(rootNode, sb);
    return rootNode;
  }
}
