/*
 * Turns a template's text into a node tree under a fresh root by recursive descent over one string
 * held in `text`, with `pos` as the shared cursor that every helper reads and advances.
 * `parseBlock` collects literal text and variables until it meets a command keyword it does not
 * handle itself, and returns that keyword. This is how the block parsers (`parseIf`, LIST,
 * `parseFor`, TEMPLATE) find their ELSIF/ELSE/SEP and END keywords. Conditions are parsed by
 * `parseOr` over `parseAnd` over `parseUnary`, so AND binds tighter than OR. Each parse error
 * reports the offset reached.
 */
package oracle.odi.mapping.generation.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The full mapping template parser: reads text, $[variable] references, comments and the {# ... #}
 * commands (IF/ELSIF/ELSE, LIST/SEP, FOR, INCLUDE, TEMPLATE, TEMPLATE_OPTIONS, NL and the indent
 * directives) into the node tree that TemplateParserBase generates the code from.
 */
public class TemplateParser extends TemplateParserBase {
  /**
   * Matches name='value' pairs only; the value cannot contain an apostrophe, and text that is not
   * in this form is skipped.
   */
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*'([^']*)'");

  /**
   * A comparison operator is stored as its index here plus one, so 0 means no operator was found.
   */
  private static final String[] OPERATORS = { "==", "!=", ">", "<" };

  private String text;

  /**
   * The cursor into `text`; it only moves forward, except where `acceptWord` restores it after a
   * mismatch.
   */
  private int pos;

  public TemplateParser(Reader reader) {
    ReInit(reader);
  }

  public void ReInit(Reader reader) {
    text = read(reader);
    pos = 0;
  }

  public OdiTemplateRootNode parse() throws ParseException {
    rootNode = new OdiTemplateRootNode();
    // A non-null result means a closing keyword such as ENDIF appeared with no open block to take
    // it.
    String end = parseBlock(rootNode);
    if (end != null) {
      throw error("Unexpected {# " + end + " #}");
    }
    return rootNode;
  }

  // Parses nodes into parent up to the end of the text or up to a command that closes a block,
  // whose keyword is returned (the rest of that command is left to the caller).
  private String parseBlock(OdiTemplateNode parent) throws ParseException {
    StringBuilder sb = new StringBuilder();
    while (pos < text.length()) {
      // A "##" comment runs to the end of its line and takes the newline with it, so it leaves no
      // blank line in the output.
      if (text.startsWith("##", pos)) {
        int end = text.indexOf('\n', pos);
        pos = (end < 0) ? text.length() : end + 1;
      } else if (text.startsWith("#*", pos)) {
        int end = text.indexOf("*#", pos + 2);
        if (end < 0) {
          throw error("Unterminated comment");
        }
        pos = end + 2;
      } else if (text.startsWith("$[", pos)) {
        pos += 2;
        // Pending text is flushed before each variable node, so text and variables keep their
        // order among the parent's children.
        addText(parent, sb);
        OdiTemplateVarNode varNode = createVarNode();
        varNode.addVar(parseVariable());
        parent.addChild(varNode);
      } else if (text.startsWith("{#", pos)) {
        pos += 2;
        String keyword = word();
        // NL and INDENT append to the pending buffer without flushing it, so their output merges
        // with the text around them into one text node.
        if ("NL".equals(keyword)) {
          closeCommand();
          sb.append('\n');
        } else if ("INDENT".equals(keyword)) {
          closeCommand();
          sb.append(getFullIndentString());
        } else if ("INC_INDENT".equals(keyword)) {
          closeCommand();
          incIndentLevel();
        } else if ("DEC_INDENT".equals(keyword)) {
          closeCommand();
          decIndentLevel();
        } else if ("TEMPLATE_OPTIONS".equals(keyword)) {
          // The whole rest of the command up to "#}" is scanned for name='value' pairs, and each
          // pair is passed on as an option.
          for (Map.Entry<String, String> option : attributes(restOfCommand()).entrySet()) {
            setTemplateParserOption(option.getKey(), option.getValue());
          }
        } else {
          addText(parent, sb);
          if ("IF".equals(keyword)) {
            parseIf(parent);
          } else if ("LIST".equals(keyword)) {
            OdiTemplateListNode listNode = new OdiTemplateListNode();
            parent.addChild(listNode);
            closeCommand();
            String end = parseBlock(listNode);
            if ("SEP".equals(end)) {
              closeCommand();
              // What parseBlock adds after this call is marked as the separator; the SEP part is
              // parsed into the same list node.
              listNode.setNextChildAsSeparator();
              end = parseBlock(listNode);
            }
            checkEnd(end, "ENDLIST");
          } else if ("FOR".equals(keyword)) {
            parseFor(parent);
          } else if ("INCLUDE".equals(keyword)) {
            OdiTemplateIncludeNode includeNode = createIncludeNode();
            accept("=");
            includeNode.setSubtemplateName(dropQuotes(quoted()));
            closeCommand();
            parent.addChild(includeNode);
          } else if ("TEMPLATE".equals(keyword)) {
            OdiTemplateTemplateNode templateNode = templateNode(restOfCommand());
            parent.addChild(templateNode);
            checkEnd(parseBlock(templateNode), "ENDTEMPLATE");
          } else {
            // Any other keyword, including the empty word when "{#" is followed by a
            // non-identifier, ends this block. The rest of the command is still unread, and the
            // caller decides whether the keyword is acceptable.
            return keyword;
          }
        }
      } else if (text.charAt(pos) == '\n') {
        pos++;
        // A newline in the source reaches the output only when `isReplicateNewline()` is true;
        // otherwise only {# NL #} produces one.
        if (isReplicateNewline()) {
          sb.append('\n');
        }
      } else {
        sb.append(text.charAt(pos++));
      }
    }
    addText(parent, sb);
    return null;
  }

  private void parseIf(OdiTemplateNode parent) throws ParseException {
    OdiTemplateIfNode ifNode = createIfNode();
    parent.addChild(ifNode);
    ifNode.setCondition(parseOr());
    closeCommand();
    String end = parseBlock(ifNode);
    // ELSIF and ELSE nodes are added as children of the IF node, after the nodes of the IF branch,
    // not as siblings of it.
    while ("ELSIF".equals(end)) {
      OdiTemplateElsifNode elsifNode = createElsifNode();
      ifNode.addChild(elsifNode);
      elsifNode.setCondition(parseOr());
      closeCommand();
      end = parseBlock(elsifNode);
    }
    if ("ELSE".equals(end)) {
      closeCommand();
      OdiTemplateElseNode elseNode = createElseNode();
      ifNode.addChild(elseNode);
      end = parseBlock(elseNode);
    }
    checkEnd(end, "ENDIF");
  }

  // {# FOR ($[list][, $[list] ...]) IN ($[alias][, $[alias] ...]) [SEP = 'chars'] #}
  private void parseFor(OdiTemplateNode parent) throws ParseException {
    OdiTemplateForNode forNode = createForNode();
    parent.addChild(forNode);
    List<OdiTemplateVariable> vars = variableList();
    if (!acceptWord("IN")) {
      throw error("Expected IN");
    }
    List<OdiTemplateVariable> aliases = variableList();
    for (int i = 0; i < vars.size(); i++) {
      // Each list variable takes the original name of the alias in the same position as its loop
      // name. For example, FOR ($[a], $[b]) IN ($[x]) names a as x and gives b a null name,
      // because there is no second alias.
      vars.get(i).setVarName(i < aliases.size() ? aliases.get(i).getOrigVarName() : null);
      forNode.addVar(vars.get(i));
    }
    if (acceptWord("SEP")) {
      accept("=");
      forNode.setSeparator(dropQuotes(quoted()));
    }
    closeCommand();
    checkEnd(parseBlock(forNode), "ENDFOR");
  }

  private List<OdiTemplateVariable> variableList() throws ParseException {
    List<OdiTemplateVariable> result = new ArrayList<OdiTemplateVariable>();
    expect("(");
    do {
      expect("$[");
      result.add(parseVariable());
    } while (accept(","));
    expect(")");
    return result;
  }

  // condition: andCondition [OR andCondition ...]
  private OdiTemplateConditionNode parseOr() throws ParseException {
    OdiTemplateConditionNode first = parseAnd();
    // With no OR, the single operand is returned as it is, without a wrapping OR node; parseAnd
    // does the same for AND.
    if (!acceptWord("OR")) {
      return first;
    }
    OdiTemplateConditionNode node = createConditionNode();
    node.setOp("OR");
    node.addChild(first);
    do {
      node.addChild(parseAnd());
    } while (acceptWord("OR"));
    return node;
  }

  // andCondition: unaryCondition [AND unaryCondition ...]
  private OdiTemplateConditionNode parseAnd() throws ParseException {
    OdiTemplateConditionNode first = parseUnary();
    if (!acceptWord("AND")) {
      return first;
    }
    OdiTemplateConditionNode node = createConditionNode();
    node.setOp("AND");
    node.addChild(first);
    do {
      node.addChild(parseUnary());
    } while (acceptWord("AND"));
    return node;
  }

  // unaryCondition: [!] ( condition ) | [!] $[var] | operand op operand
  private OdiTemplateConditionNode parseUnary() throws ParseException {
    boolean not = acceptNot();
    if (accept("(")) {
      OdiTemplateConditionNode node = parseOr();
      expect(")");
      // The negations combine as an exclusive or. For example, in !(!$[a]) the inner node is
      // already negated and the outer "!" is true, so the result is not negated.
      node.setIsNot(node.isNot() != not);
      return node;
    }
    OdiTemplateConditionNode node = createConditionNode();
    OdiTemplateVariable leftVar = accept("$[") ? parseVariable() : null;
    String leftLiteral = (leftVar == null) ? literal() : null;
    int op = 0;
    // The loop stops at the first operator that matches; "!=" cannot be taken for a negation
    // because `acceptNot` refuses it.
    for (int i = 0; op == 0 && i < OPERATORS.length; i++) {
      op = accept(OPERATORS[i]) ? i + 1 : 0;
    }
    // With no operator, a lone variable becomes a truth test of that variable, while a lone
    // literal is an error.
    if (op == 0) {
      if (leftVar == null) {
        throw error("Expected a comparison operator");
      }
      OdiTemplateVarNode varNode = createVarNode();
      varNode.addVar(leftVar);
      node.addChild(varNode);
      node.setIsSimpleVarCondition(true);
      node.setIsNot(not);
      return node;
    }
    OdiTemplateComparisonNode comparison = createComparisonNode();
    comparison.setLeftVar(leftVar);
    comparison.setLeftLiteral(leftLiteral);
    comparison.setLeftIsNot(not);
    comparison.setOp(op);
    comparison.setRightIsNot(acceptNot());
    if (accept("$[")) {
      comparison.setRightVar(parseVariable());
    } else {
      comparison.setRightLiteral(literal());
    }
    node.addChild(comparison);
    return node;
  }

  // $[[?]name[.method([arg[, arg ...]]) ...][.property]], read after the opening "$["
  private OdiTemplateVariable parseVariable() throws ParseException {
    OdiTemplateVariable var = new OdiTemplateVariable();
    // A leading "?" marks the variable as optional.
    var.setIsOptional(accept("?"));
    String name = word();
    var.setVarName(name);
    var.setOrigVarName(name);
    while (accept(".")) {
      String member = word();
      // A member followed by "(" is recorded as a method call with its arguments; any other member
      // is recorded as the property.
      if (accept("(")) {
        var.addMethod(member);
        var.addArgList(arguments());
      } else {
        var.setPropName(member);
      }
    }
    expect("]");
    return var;
  }

  // The arguments up to the closing parenthesis, as written (nested calls and quotes are kept).
  private String[] arguments() throws ParseException {
    List<String> args = new ArrayList<String>();
    int start = pos;
    int depth = 0;
    boolean quoted = false;
    for (; pos < text.length(); pos++) {
      char c = text.charAt(pos);
      // Inside quotes, commas and parentheses are ignored; there is no escape, so each apostrophe
      // toggles the quoted state.
      if (c == '\'') {
        quoted = !quoted;
      } else if (quoted) {
        continue;
      } else if (c == '(') {
        depth++;
      } else if (c == ')' && depth-- == 0) {
        break;
      } else if (c == ',' && depth == 0) {
        args.add(text.substring(start, pos).trim());
        start = pos + 1;
      }
    }
    if (pos >= text.length()) {
      throw error("Expected )");
    }
    String last = text.substring(start, pos++).trim();
    // An empty argument text gives no arguments, so "f()" yields an empty array; "f(a,)" still
    // yields "a" and an empty string.
    if (last.length() > 0 || !args.isEmpty()) {
      args.add(last);
    }
    return args.toArray(new String[args.size()]);
  }

  private String literal() throws ParseException {
    skipBlanks();
    if (text.startsWith("'", pos)) {
      return quoted();
    }
    int start = pos;
    // An unquoted literal stops at whitespace or at any character that can begin a following
    // token, such as an operator, ")" or "#}".
    while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
        && "#()=!<>]".indexOf(text.charAt(pos)) < 0) {
      pos++;
    }
    if (start == pos) {
      throw error("Expected a value");
    }
    return text.substring(start, pos);
  }

  private String quoted() throws ParseException {
    skipBlanks();
    // The returned string keeps both apostrophes; callers that need the bare value pass it to
    // `dropQuotes`.
    int end = text.startsWith("'", pos) ? text.indexOf('\'', pos + 1) : -1;
    if (end < 0) {
      throw error("Expected a quoted string");
    }
    String result = text.substring(pos, end + 1);
    pos = end + 1;
    return result;
  }

  private String word() {
    skipBlanks();
    int start = pos;
    // The result may be empty when the next character is not an identifier character; pos then
    // stays after the skipped blanks.
    while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) {
      pos++;
    }
    return text.substring(start, pos);
  }

  private boolean acceptWord(String keyword) {
    int start = pos;
    // Since `word` reads the whole identifier, "IN" does not match the start of "INX"; on a
    // mismatch pos goes back to before the skipped blanks.
    if (keyword.equals(word())) {
      return true;
    }
    pos = start;
    return false;
  }

  private boolean acceptNot() {
    return !text.startsWith("!=", skipBlanks()) && accept("!");
  }

  private boolean accept(String token) {
    // Blanks are skipped even when the token does not match, so pos can move on a failed accept.
    if (text.startsWith(token, skipBlanks())) {
      pos += token.length();
      return true;
    }
    return false;
  }

  private void expect(String token) throws ParseException {
    if (!accept(token)) {
      throw error("Expected " + token);
    }
  }

  private void closeCommand() throws ParseException {
    expect("#}");
  }

  private void checkEnd(String end, String expected) throws ParseException {
    if (!expected.equals(end)) {
      throw error("Expected {# " + expected + " #}");
    }
    closeCommand();
  }

  private String restOfCommand() throws ParseException {
    // The first "#}" ends the command, so attribute values cannot contain "#}".
    int end = text.indexOf("#}", pos);
    if (end < 0) {
      throw error("Expected #}");
    }
    String result = text.substring(pos, end);
    pos = end + 2;
    return result;
  }

  private int skipBlanks() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
    return pos;
  }

  private ParseException error(String message) {
    // The message includes the whole template text, not only the part near the offset.
    return new ParseException(message + " at offset " + pos + " of template: " + text);
  }

  static String read(Reader reader) {
    StringBuilder sb = new StringBuilder();
    char[] buffer = new char[4096];
    try {
      // Reads until `read` reports no more characters (-1 at end of stream); an IOException is
      // rethrown unchecked.
      for (int n = reader.read(buffer); n > 0; n = reader.read(buffer)) {
        sb.append(buffer, 0, n);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return sb.toString();
  }

  // Adds the pending text to parent, with a trailing run of newlines as a node of its own, and
  // empties the buffer.
  static void addText(OdiTemplateNode parent, StringBuilder sb) {
    int end = sb.length();
    // For example, "a\n\n" gives a text node "a" and a separate node "\n\n"; an empty buffer adds
    // nothing.
    while (end > 0 && sb.charAt(end - 1) == '\n') {
      end--;
    }
    for (String part : new String[] { sb.substring(0, end), sb.substring(end) }) {
      if (part.length() > 0) {
        OdiTemplateTextNode textNode = new OdiTemplateTextNode();
        textNode.setText(part);
        parent.addChild(textNode);
      }
    }
    sb.setLength(0);
  }

  static Map<String, String> attributes(String text) {
    Map<String, String> result = new LinkedHashMap<String, String>();
    for (Matcher m = ATTRIBUTE.matcher(text); m.find();) {
      // A name given twice keeps the later value, at the position where the name first appeared.
      result.put(m.group(1), m.group(2));
    }
    return result;
  }

  // The node of a {# TEMPLATE name='..' [baseLanguage='..'] technology='..' [isLocalOverride='true'] #}
  static OdiTemplateTemplateNode templateNode(String attributeText) {
    Map<String, String> attributes = attributes(attributeText);
    OdiTemplateTemplateNode node = new OdiTemplateTemplateNode(attributes.get("name"),
        attributes.get("baseLanguage"), attributes.get("technology"));
    // Only the value "true", in any letter case, sets the flag; a missing attribute leaves it
    // false, and the other missing attributes are passed on as null.
    node.setIsLocalOverride("true".equalsIgnoreCase(attributes.get("isLocalOverride")));
    return node;
  }
}
