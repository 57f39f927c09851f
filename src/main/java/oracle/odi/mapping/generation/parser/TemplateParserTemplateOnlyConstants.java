package oracle.odi.mapping.generation.parser;

/**
 * Token literal values and constants.
 */
public interface TemplateParserTemplateOnlyConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int OPENCOMMAND = 1;
  /** RegularExpression Id. */
  int TEMPLATE = 2;
  /** RegularExpression Id. */
  int ENDTEMPLATE = 3;
  /** RegularExpression Id. */
  int IS = 4;
  /** RegularExpression Id. */
  int CLOSECOMMAND = 5;
  /** RegularExpression Id. */
  int LEFT_PAREN = 6;
  /** RegularExpression Id. */
  int RIGHT_PAREN = 7;
  /** RegularExpression Id. */
  int LINE_COMMENT = 8;
  /** RegularExpression Id. */
  int MULTI_LINE_COMMENT = 9;
  /** RegularExpression Id. */
  int DOLLAR = 10;
  /** RegularExpression Id. */
  int BRACE = 11;
  /** RegularExpression Id. */
  int POUND = 12;
  /** RegularExpression Id. */
  int QUOTED_STRING = 13;
  /** RegularExpression Id. */
  int UNQUOTED_STRING = 14;
  /** RegularExpression Id. */
  int WHITESPACE = 15;
  /** RegularExpression Id. */
  int PLAIN_CHAR = 16;
  /** RegularExpression Id. */
  int REGULAR_CHARS = 17;
  /** RegularExpression Id. */
  int SPECIAL_CHARS = 18;
  /** RegularExpression Id. */
  int SPECIAL_DIGITS = 19;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\"{#\"",
    "\"TEMPLATE\"",
    "\"ENDTEMPLATE\"",
    "\"=\"",
    "\"#}\"",
    "\"(\"",
    "\")\"",
    "<LINE_COMMENT>",
    "<MULTI_LINE_COMMENT>",
    "\"$\"",
    "\"{\"",
    "\"#\"",
    "<QUOTED_STRING>",
    "<UNQUOTED_STRING>",
    "<WHITESPACE>",
    "<PLAIN_CHAR>",
    "<REGULAR_CHARS>",
    "<SPECIAL_CHARS>",
    "<SPECIAL_DIGITS>",
  };

}
