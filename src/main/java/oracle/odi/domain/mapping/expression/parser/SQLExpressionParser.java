/*
 * Splits a SQL condition into its top-level "and" parts. The condition is read whole from the
 * reader, cut into tokens by tokenize, and SQLExpression walks those tokens keeping a parenthesis
 * depth. It cuts at each "and" at depth zero and builds one leaf per part with leaf. A
 * ParseException names the token at which the parentheses stop balancing.
 */
package oracle.odi.domain.mapping.expression.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.parser.sql_tree.SQLExpressionNode;

/**
 * Parses a SQL condition, such as a join condition in parsed form ("@{R0} = @{R1} and ..."), into
 * its top-level parts joined by "and". Each part is a leaf holding its text, the keys of the
 * "@{KEY}" references in it and its relational operators, each with the whitespace around it. The
 * connectors keep their whitespace, so the tree prints back as the text. Parentheses must balance.
 */
public class SQLExpressionParser implements SQLExpressionParserConstants {

    private Reader mReader;

    public SQLExpressionParser(Reader reader) {
        mReader = reader;
    }

    /**
     * Trace of "@{R0} = @{R1} and @{R2}>0": part is [@{R0}, " = ", @{R1}, " "]. At "and" the
     * trailing " " moves into the connector, giving " and", and the whitespace after it makes "
     * and ". The second leaf is "@{R2}>0".
     */
    public SQLExpressionNode SQLExpression() throws ParseException, IOException {
        List<Token> tokens = tokenize();
        SQLExpressionNode result = new SQLExpressionNode(null);
        List<Token> part = new ArrayList<Token>();
        String connector = null;
        int depth = 0;
        Token last = new Token();
        for (Token t : tokens) {
            // Depth is decremented before the test, so a ")" with no open "(" throws at once. The
            // tokens are linked, so the message shows the ")" itself through last.next.
            if (t.kind == S_RIGHT_PARENTHESIS && --depth < 0) {
                throw new ParseException(last, null, tokenImage);
            }
            // A "(" raises the depth after the check, so an "and" inside parentheses stays in the
            // current part.
            depth += t.kind == S_LEFT_PARENTHESIS ? 1 : 0;
            if (t.kind == S_AND && depth == 0) {
                String before = "";
                while (!part.isEmpty() && part.get(part.size() - 1).kind == WHITESPACE) {
                    before = part.remove(part.size() - 1).image + before;
                }
                result.addChildNode(leaf(part), connector);
                connector = before + t.image;
                part.clear();
            } else if (t.kind == WHITESPACE && part.isEmpty() && connector != null) {
                connector += t.image;
            } else {
                part.add(t);
            }
            last = t;
        }
        // An unclosed "(" is reported only after all tokens are read, at the last token.
        if (depth > 0) {
            throw new ParseException(last, null, tokenImage);
        }
        // The last part is always added, even when it is empty, for example for empty input or
        // text ending in "and".
        result.addChildNode(leaf(part), connector);
        return result;
    }

    /**
     * Same as SQLExpression: the whole text is one condition.
     */
    public SQLExpressionNode SQLExpressionPlus() throws ParseException, IOException {
        return SQLExpression();
    }

    private static SQLExpressionNode leaf(List<Token> part) {
        StringBuilder text = new StringBuilder();
        List<String> keys = new ArrayList<String>();
        List<String> ops = new ArrayList<String>();
        for (Token t : part) {
            text.append(t.image);
            if (t.kind == S_XREF) {
                // Strips the leading "@{" and the closing "}", so "@{R0}" gives the key "R0".
                keys.add(t.image.substring(2, t.image.length() - 1));
            } else if (t.kind == S_RELATIONAL_OP) {
                ops.add(t.image);
            }
        }
        // Comments stay in the text, but whitespace at both ends is trimmed away.
        SQLExpressionNode result = new SQLExpressionNode(text.toString().trim());
        result.addAllXRefKeys(keys);
        result.setRelationalOps(ops);
        return result;
    }

    private List<Token> tokenize() throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = mReader.read(buf)) > 0; ) {
            sb.append(buf, 0, n);
        }
        String text = sb.toString();
        List<Token> result = new ArrayList<Token>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = i + 1;
            int kind = S_OTHER;
            // The relational-operator test runs first, after skipping whitespace. As a result an
            // operator token takes in the whitespace on both sides; " <> " is one token.
            int op = relationalOpEnd(text, wsEnd(text, i));
            if (op > 0) {
                end = wsEnd(text, op);
                kind = S_RELATIONAL_OP;
            } else if (Character.isWhitespace(c)) {
                end = wsEnd(text, i);
                kind = WHITESPACE;
            } else if (text.startsWith("--", i)) {
                end = text.indexOf('\n', i) < 0 ? text.length() : text.indexOf('\n', i);
                kind = S_LINE_COMMENT;
            } else if (text.startsWith("/*", i)) {
                end = text.indexOf("*/", i + 2) < 0 ? text.length() : text.indexOf("*/", i + 2) + 2;
                kind = S_MULTI_LINE_COMMENT;
            } else if (c == '\'') {
                // A doubled quote is skipped as part of the literal. In "'it''s'" the scan stops
                // at index 6, and end becomes 7. An unterminated literal runs to the end of the
                // text.
                while (end < text.length() && (text.charAt(end) != '\'' || text.startsWith("''", end))) {
                    end += text.startsWith("''", end) ? 2 : 1;
                }
                end = Math.min(end + 1, text.length());
                kind = S_STRING_LITERAL;
            } else if (text.startsWith("@{", i) && text.indexOf('}', i) > 0) {
                end = text.indexOf('}', i) + 1;
                kind = S_XREF;
            } else if (c == '(' || c == ')') {
                kind = c == '(' ? S_LEFT_PARENTHESIS : S_RIGHT_PARENTHESIS;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.') {
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || "_$#.".indexOf(text.charAt(end)) >= 0)) {
                    end++;
                }
                // Keywords match case-insensitively and only as whole words, so "AND" is a
                // connector but "android" is not. A word starting with a digit, such as "1.5", is
                // a NUMBER.
                String word = text.substring(i, end).toLowerCase();
                kind = "and".equals(word) ? S_AND : "or".equals(word) ? S_OR : "not".equals(word) ? S_NOT
                    : Character.isDigit(c) ? NUMBER : S_OTHER;
            }
            Token t = new Token(kind, text.substring(i, end));
            t.beginLine = t.endLine = 1;
            t.beginColumn = i + 1;
            t.endColumn = end;
            if (!result.isEmpty()) {
                result.get(result.size() - 1).next = t;
            }
            result.add(t);
            i = end;
        }
        return result;
    }

    private static int wsEnd(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The end of the relational operator at the index, or 0 if there is none. */
    private static int relationalOpEnd(String text, int i) {
        // Two-character operators are tried before one-character ones, so "<=" is never read as
        // "<" followed by "=".
        for (String op : new String[] { "==", "!=", "<>", "<=", ">=", "=", "<", ">" }) {
            if (text.startsWith(op, i)) {
                return i + op.length();
            }
        }
        return 0;
    }
}
