package oracle.odi.mapping.generation.parser;

/**
 * Token literal values and constants.
 */
public interface TemplateParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int TEMPLATE = 6;
  /** RegularExpression Id. */
  int TEMPLATE_OPTIONS = 7;
  /** RegularExpression Id. */
  int ENDTEMPLATE = 8;
  /** RegularExpression Id. */
  int IF = 9;
  /** RegularExpression Id. */
  int ELSIF = 10;
  /** RegularExpression Id. */
  int ELSE = 11;
  /** RegularExpression Id. */
  int ENDIF = 12;
  /** RegularExpression Id. */
  int LIST = 13;
  /** RegularExpression Id. */
  int ENDLIST = 14;
  /** RegularExpression Id. */
  int FOR = 15;
  /** RegularExpression Id. */
  int ENDFOR = 16;
  /** RegularExpression Id. */
  int INCLUDE = 17;
  /** RegularExpression Id. */
  int NL = 18;
  /** RegularExpression Id. */
  int INDENT = 19;
  /** RegularExpression Id. */
  int INC_INDENT = 20;
  /** RegularExpression Id. */
  int DEC_INDENT = 21;
  /** RegularExpression Id. */
  int EQUAL = 22;
  /** RegularExpression Id. */
  int NOT_EQUAL = 23;
  /** RegularExpression Id. */
  int GREATER_THAN = 24;
  /** RegularExpression Id. */
  int LESS_THAN = 25;
  /** RegularExpression Id. */
  int NOT = 26;
  /** RegularExpression Id. */
  int NULL = 27;
  /** RegularExpression Id. */
  int OR = 28;
  /** RegularExpression Id. */
  int AND = 29;
  /** RegularExpression Id. */
  int IS = 30;
  /** RegularExpression Id. */
  int SEP = 31;
  /** RegularExpression Id. */
  int IN = 32;
  /** RegularExpression Id. */
  int CLOSECOMMAND = 33;
  /** RegularExpression Id. */
  int OPEN_COMM_VAR = 34;
  /** RegularExpression Id. */
  int CLOSE_COMM_VAR = 35;
  /** RegularExpression Id. */
  int CLOSEVAR = 36;
  /** RegularExpression Id. */
  int VAR_QUOTED_STRING = 37;
  /** RegularExpression Id. */
  int LEFT_PAREN = 38;
  /** RegularExpression Id. */
  int RIGHT_PAREN = 39;
  /** RegularExpression Id. */
  int PERIOD = 40;
  /** RegularExpression Id. */
  int COMMA = 41;
  /** RegularExpression Id. */
  int UNQUOTED_STRING = 42;
  /** RegularExpression Id. */
  int DEF_SEP = 43;
  /** RegularExpression Id. */
  int DEF_SEP2 = 44;
  /** RegularExpression Id. */
  int LINE_COMMENT = 45;
  /** RegularExpression Id. */
  int MULTI_LINE_COMMENT = 46;
  /** RegularExpression Id. */
  int OPENCOMMAND = 47;
  /** RegularExpression Id. */
  int OPENVAR = 48;
  /** RegularExpression Id. */
  int DOLLAR = 49;
  /** RegularExpression Id. */
  int BRACE = 50;
  /** RegularExpression Id. */
  int NEWLINE = 51;
  /** RegularExpression Id. */
  int PLAIN_CHAR = 52;
  /** RegularExpression Id. */
  int REGULAR_CHARS = 53;
  /** RegularExpression Id. */
  int SPECIAL_CHARS = 54;
  /** RegularExpression Id. */
  int SPECIAL_DIGITS = 55;
  /** RegularExpression Id. */
  int QUOTED_STRING = 56;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int COMMAND = 1;
  /** Lexical state. */
  int COMM_VAR = 2;
  /** Lexical state. */
  int VARIABLE = 3;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\"?\"",
    "\" \"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\t\"",
    "\"TEMPLATE\"",
    "\"TEMPLATE_OPTIONS\"",
    "\"ENDTEMPLATE\"",
    "\"IF\"",
    "\"ELSIF\"",
    "\"ELSE\"",
    "\"ENDIF\"",
    "\"LIST\"",
    "\"ENDLIST\"",
    "\"FOR\"",
    "\"ENDFOR\"",
    "\"INCLUDE\"",
    "\"NL\"",
    "\"INDENT\"",
    "\"INC_INDENT\"",
    "\"DEC_INDENT\"",
    "\"==\"",
    "\"!=\"",
    "\">\"",
    "\"<\"",
    "\"!\"",
    "\"null\"",
    "\"OR\"",
    "\"AND\"",
    "\"=\"",
    "\"SEP\"",
    "\"IN\"",
    "\"#}\"",
    "\"$[\"",
    "\"]\"",
    "\"]\"",
    "<VAR_QUOTED_STRING>",
    "\"(\"",
    "\")\"",
    "\".\"",
    "\",\"",
    "<UNQUOTED_STRING>",
    "\"{#SEP#}\"",
    "\"{# SEP #}\"",
    "<LINE_COMMENT>",
    "<MULTI_LINE_COMMENT>",
    "\"{#\"",
    "\"$[\"",
    "\"$\"",
    "\"{\"",
    "\"\\n\"",
    "<PLAIN_CHAR>",
    "<REGULAR_CHARS>",
    "<SPECIAL_CHARS>",
    "<SPECIAL_DIGITS>",
    "<QUOTED_STRING>",
  };

}
