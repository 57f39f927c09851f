/*
 * Defines the token kinds and lexer states of the free-form expression parser, plus the display
 * text for each token kind. Token kinds run from 0 to 48, and the lexer states from 0 to 2. The
 * two numberings are separate, so DEFAULT and EOF both being 0 does not mean the same thing. The
 * tokenImage array must stay in step with the kind constants, since each kind's value is its index
 * into that array.
 */
package oracle.odi.domain.mapping.expression.parser;

public interface FreeFormExpressionParserConstants {

  int EOF = 0;
  int S_DOUBLE = 1;
  int S_INTEGER = 2;
  /**
   * These four kinds are fixed keywords, so tokenImage shows their quoted text, for example
   * "NEXTVAL" at index 9, instead of a bracketed name.
   */
  int DIGIT = 3;
  int S_WHITESPACE = 4;
  int S_LINE_COMMENT = 5;
  int S_MULTI_LINE_COMMENT = 6;
  int S_OUTER_JOIN_MARKER = 7;
  int S_EMPTY_EXPRESSION = 8;
  int S_SEQUENCE_NEXTVAL_SPECIFIER = 9;
  int S_SEQUENCE_CURRVAL_SPECIFIER = 10;
  int S_ORDER_BY_DESC_SPECIFIER = 11;
  int S_ORDER_BY_ASC_SPECIFIER = 12;
  int S_IDENTIFIER = 13;
  int LETTER = 14;
  int S_CHAR_LITERAL = 15;
  int S_QUOTED_IDENTIFIER = 16;
  int S_ANGLE_BRACKETED_IDENTIFIER1 = 17;
  int S_ANGLE_BRACKETED_IDENTIFIER2 = 18;
  int S_ANGLE_BRACKETED_IDENTIFIER3 = 19;
  int S_ANGLE_BRACKETED_IDENTIFIER4 = 20;
  int S_FUNCTION_CALL_START_DELIM = 21;
  int S_FUNCTION_CALL_END_DELIM = 22;
  int S_SELECT_ALL_CHAR = 23;
  int S_FUNCTION_PARAM_DELIM = 24;
  int S_DOTTED_IDENTIFIER_DELIM = 25;
  /**
   * The text "@{" is shared by this kind and S_SPECIAL_DELIMITER_START (26), so only the kind
   * number tells them apart.
   */
  int S_SPECIAL_DELIMITER_START = 26;
  int S_PATH_SPECIFIER_DELIM = 27;
  int S_SPECIAL_DELIMITER_END = 28;
  int S_OBJECT_ESC_REF_DELIM = 29;
  int S_BINDING_SEQUENCE_ESC_REF_DELIM = 30;
  int START_NATIVE_EXPRESSION = 31;
  int START_NATIVE_IDENTIFIER = 32;
  int END_NATIVE_EXPRESSION = 33;
  int EXTRA_NATIVE_CHARS = 34;
  int NATIVE_AMPERSAND_CHARS = 35;
  int NATIVE_PERCENT_CHARS = 36;
  int S_IDENTIFIER2 = 37;
  int LETTER2 = 38;
  int SPECIAL_CHARS2 = 39;
  int DIGIT2 = 40;
  int S_CHAR_LITERAL2 = 41;
  int S_QUOTED_IDENTIFIER2 = 42;
  int S_DOTTED_IDENT_SEPARATOR = 43;
  int S_WHITESPACE2 = 44;
  int END_NATIVE_IDENTIFIER = 45;
  int S_EXTRA_CHAR = 46;
  int S_EQUALS = 47;
  int S_NOT_EQUAL = 48;

  /**
   * Lexer states, numbered apart from the token kinds above.
   */
  int DEFAULT = 0;
  int IN_NATIVE_EXPRESSION = 1;
  int IN_NATIVE_IDENTIFIER = 2;

  /**
   * The index is the token kind, so tokenImage[21] is "(" for S_FUNCTION_CALL_START_DELIM. Adding
   * or reordering a kind means changing this array at the same position.
   */
  String[] tokenImage = {
    "<EOF>",
    "<S_DOUBLE>",
    "<S_INTEGER>",
    "<DIGIT>",
    "<S_WHITESPACE>",
    "<S_LINE_COMMENT>",
    "<S_MULTI_LINE_COMMENT>",
    "<S_OUTER_JOIN_MARKER>",
    "<S_EMPTY_EXPRESSION>",
    "\"NEXTVAL\"",
    "\"CURRVAL\"",
    "\"DESC\"",
    "\"ASC\"",
    "<S_IDENTIFIER>",
    "<LETTER>",
    "<S_CHAR_LITERAL>",
    "<S_QUOTED_IDENTIFIER>",
    "<S_ANGLE_BRACKETED_IDENTIFIER1>",
    "<S_ANGLE_BRACKETED_IDENTIFIER2>",
    "<S_ANGLE_BRACKETED_IDENTIFIER3>",
    "<S_ANGLE_BRACKETED_IDENTIFIER4>",
    "\"(\"",
    "\")\"",
    "\"*\"",
    "\",\"",
    "\".\"",
    "\"@{\"",
    "\"@\"",
    "\"}\"",
    "\"#{\"",
    "\":{\"",
    "\"/%%\"",
    "\"@{\"",
    "\"%%/\"",
    "<EXTRA_NATIVE_CHARS>",
    "<NATIVE_AMPERSAND_CHARS>",
    "<NATIVE_PERCENT_CHARS>",
    "<S_IDENTIFIER2>",
    "<LETTER2>",
    "<SPECIAL_CHARS2>",
    "<DIGIT2>",
    "<S_CHAR_LITERAL2>",
    "<S_QUOTED_IDENTIFIER2>",
    "\".\"",
    "<S_WHITESPACE2>",
    "\"}\"",
    "<S_EXTRA_CHAR>",
    "<S_EQUALS>",
    "<S_NOT_EQUAL>",
  };

}
