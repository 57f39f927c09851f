/*
 * Defines the 16 token kinds (0 to 15) of the SQL expression lexer, which has only the DEFAULT
 * state. tokenImage maps each kind's value to its display text.
 */
package oracle.odi.domain.mapping.expression.parser;

public interface SQLExpressionParserConstants {

  int EOF = 0;
  int S_STRING_LITERAL = 1;
  int LITERAL_SINGLE_QUOTE = 2;
  int S_AND = 3;
  int S_OR = 4;
  int S_NOT = 5;
  int S_LEFT_PARENTHESIS = 6;
  int S_RIGHT_PARENTHESIS = 7;
  int S_XREF = 8;
  int NUMBER = 9;
  int S_RELATIONAL_OP = 10;
  int WHITESPACE = 11;
  int RELATIONAL_OP = 12;
  int S_OTHER = 13;
  int S_LINE_COMMENT = 14;
  int S_MULTI_LINE_COMMENT = 15;

  int DEFAULT = 0;

  /**
   * The index is the token kind; for example, tokenImage[3] is "and" for S_AND and tokenImage[7]
   * is ")" for S_RIGHT_PARENTHESIS.
   */
  String[] tokenImage = {
    "<EOF>",
    "<S_STRING_LITERAL>",
    "\"\\'\\'\"",
    "\"and\"",
    "\"or\"",
    "\"not\"",
    "\"(\"",
    "\")\"",
    "<S_XREF>",
    "<NUMBER>",
    "<S_RELATIONAL_OP>",
    "<WHITESPACE>",
    "<RELATIONAL_OP>",
    "<S_OTHER>",
    "<S_LINE_COMMENT>",
    "<S_MULTI_LINE_COMMENT>",
  };

}
