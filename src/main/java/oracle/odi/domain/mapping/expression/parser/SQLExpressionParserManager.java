/*
 * Parses SQL expression text into an SQLExpressionNode tree by running SQLExpressionParser over a
 * StringReader. The two entry points differ only in the start rule they call. Either one wraps
 * IOException or ParseException in an ExpressionParseException that carries the input text.
 */
package oracle.odi.domain.mapping.expression.parser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.expression.parser.sql_tree.SQLExpressionNode;

public class SQLExpressionParserManager {

  public static SQLExpressionNode parse(String sqlExpression) throws ExpressionParseException {
    // A null argument makes the StringReader constructor throw NullPointerException before the try
    // block, so it is not wrapped.
    Reader reader = new StringReader(sqlExpression);
    SQLExpressionParser parser = new SQLExpressionParser(reader);

    try {
      // With no mark set, StringReader.reset rewinds to the first character, so parsing starts at
      // the beginning of the text.
      reader.reset();
      SQLExpressionNode sqlExprNode = parser.SQLExpression();
      return sqlExprNode;

    } catch (IOException ioEx) {
      throw new ExpressionParseException(ioEx, sqlExpression);
    } catch (ParseException parseEx) {
      // Only parse errors are logged, and at info level, before they are rethrown; IO errors are
      // not logged.
      MappingUtils.JAVA_LOGGER.info("SQL expr parsing failed for:\n" + sqlExpression + "\n");
      throw new ExpressionParseException(parseEx, sqlExpression);
    }
  }

  /**
   * Works like parse but starts at the SQLExpressionPlus rule.
   */
  public static SQLExpressionNode parsePlus(String fixupCriteria) throws ExpressionParseException {
      Reader reader = new StringReader(fixupCriteria);
      SQLExpressionParser parser = new SQLExpressionParser(reader);

      try {
        reader.reset();
        SQLExpressionNode sqlExprNode = parser.SQLExpressionPlus();
        return sqlExprNode;

      } catch (IOException ioEx) {
        throw new ExpressionParseException(ioEx, fixupCriteria);
      } catch (ParseException parseEx) {
        MappingUtils.JAVA_LOGGER.info("SQL expr parsing failed for:\n" + fixupCriteria + "\n");
        throw new ExpressionParseException(parseEx, fixupCriteria);
      }
    }
}
