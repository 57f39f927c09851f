/*
 * Reads the whole reader on the first ExpressionList call and cuts the text into tokens that link
 * to each other, carry begin and end lines and columns, and end with an EOF token. The grammar
 * then walks that list by index: items splits on commas, and freeForm gathers nodes until a comma,
 * an unmatched ')' or EOF. reference, escapedReference and parameters build column and function
 * nodes, recursing into items inside parentheses. Tokenizer state (mText, mIndex, mLine, mColumn)
 * and parser state (mTokens, mPos, mCurrent) persist between calls, and every ParseException
 * reports mCurrent.
 */
package oracle.odi.domain.mapping.expression.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNodeBase;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;

/**
 * Parses free-form expression text (SQL or any other language) into an expression tree. Every
 * character of the text is kept: column, object and escaped references and function calls become
 * their own nodes, and all other text (literals, operators, keywords, comments, whitespace)
 * becomes string nodes, so that the tree prints back as the text.
 *
 * <p>An expression list is a comma-separated list of free-form expressions. Parsing stops at the
 * end of the text or at a ")" that closes nothing; that token is then the last token of the list.
 * An unclosed "(" or "{" raises a ParseException whose current token is the last token read.</p>
 */
public class FreeFormExpressionParser implements FreeFormExpressionParserConstants {

    private Reader mReader;
    /**
     * Tab stop width for columns: a tab moves the column to the next multiple, so with the default
     * 8 a tab after column 3 is given column 8. Changing it after the first ExpressionList has no
     * effect, because columns are computed while tokenizing.
     */
    private int mTabSize = 8;
    private List<Token> mTokens;
    private int mPos = 0;
    /** The last token read, the current token of a ParseException. */
    private Token mCurrent = new Token();

    private String mText;
    /**
     * Index of the next character of mText to tokenize; add is the only method that moves it.
     */
    private int mIndex;
    private int mLine = 1;
    /**
     * Column of the last character counted, where the first character of a line is column 1; add
     * sets it to -1 after a line break, so the next character starts a new line.
     */
    private int mColumn = 0;

    public FreeFormExpressionParser(Reader reader) {
        mReader = reader;
    }

    public void setTabSize(int tabSize) {
        mTabSize = tabSize;
    }

    /**
     * Parses a comma-separated list of free-form expressions.
     * @param parentNode the parent of the list, may be null
     */
    public ExpressionListNode ExpressionList(ExpressionNode parentNode) throws ParseException, IOException {
        // Tokenizes only once: a second call parses on from where the first stopped, for example
        // after the ')' it took as the last token.
        if (mTokens == null) {
            tokenize();
        }
        ExpressionListNode result = new ExpressionListNode();
        result.setExpressions(items());
        result.setParentNode(parentNode);
        // items returns only at EOF or at a ')' that closes no '(' here, so that ')' is consumed
        // as the list's last token. For "a, b) c" the list holds two expressions, its last token
        // is ')', and " c" is left for a later call.
        if (peek().kind != EOF) {
            result.setLastToken(next());
        }
        return result;
    }

    // ---------------------------------------------------------------- grammar

    private List<ExpressionNode> items() throws ParseException {
        List<ExpressionNode> result = new ArrayList<ExpressionNode>();
        // There is always at least one expression: empty text gives one empty FreeFormExpression,
        // and "a," gives a second, empty one.
        result.add(freeForm());
        while (peek().kind == S_FUNCTION_PARAM_DELIM) {
            next();
            result.add(freeForm());
        }
        return result;
    }

    private FreeFormExpression freeForm() throws ParseException {
        FreeFormExpression result = new FreeFormExpression();
        // Stops without consuming a comma, a ')' or EOF, leaving it for items or the caller.
        while (true) {
            Token t = peek();
            switch (t.kind) {
                case EOF:
                case S_FUNCTION_PARAM_DELIM:
                case S_FUNCTION_CALL_END_DELIM:
                    return result;
                case S_WHITESPACE:
                    result.addNode(whitespace(next()));
                    break;
                case S_FUNCTION_CALL_START_DELIM:
                    // This is a '(' not right after a name. It and its matching ')' are kept as
                    // string nodes around the group; a single inner expression is added directly,
                    // and several are wrapped in one list node. With no ')', expect throws.
                    next();
                    result.addNode(new StringNode("("));
                    List<ExpressionNode> inner = items();
                    expect(S_FUNCTION_CALL_END_DELIM);
                    result.addNode(inner.size() == 1 ? inner.get(0) : new ExpressionListNode(inner));
                    result.addNode(new StringNode(")"));
                    break;
                case S_SPECIAL_DELIMITER_START:
                case START_NATIVE_IDENTIFIER:
                case S_OBJECT_ESC_REF_DELIM:
                case S_BINDING_SEQUENCE_ESC_REF_DELIM:
                    result.addNode(escapedReference());
                    break;
                // Only these kinds start a reference. A leading NEXTVAL, CURRVAL, ASC or DESC has
                // its own kind and so falls to the default case as text, like the DESC in "ORDER
                // BY C DESC".
                case S_IDENTIFIER:
                case S_QUOTED_IDENTIFIER:
                case S_ANGLE_BRACKETED_IDENTIFIER1:
                    result.addNode(reference());
                    break;
                // Literals, operators, comments, numbers, native-expression delimiters and chunks,
                // a stray '}' and unclosed quotes are all kept as string nodes.
                default:
                    result.addNode(new StringNode(next().image));
            }
        }
    }

    /**
     * A reference such as "S.T.C", "T.C@path", "T.C(+)", "#VAR" or ":SEQ.NEXTVAL", or a function
     * call such as "F(a, b)" or "$(T.C)".
     */
    private ExpressionNode reference() throws ParseException {
        Vector<String> qualifiers = new Vector<String>();
        String name = next().image;
        // Each dot followed by an identifier-like token moves the name read so far into the
        // qualifiers, so "S.T.C" gives qualifiers S and T and name C. A dot followed by anything
        // else, as in "T.*", ends the reference and is left as text.
        while (peek().kind == S_DOTTED_IDENTIFIER_DELIM && isIdentifier(peek(1))) {
            next();
            qualifiers.add(name);
            name = next().image;
        }
        Vector<String> pathSpec = new Vector<String>();
        while (peek().kind == S_PATH_SPECIFIER_DELIM && isIdentifier(peek(1))) {
            next();
            pathSpec.add(next().image);
        }
        // The outer join marker counts only when it directly follows the name; in "T.C (+)"
        // whitespace comes first, so "(+)" stays text.
        if (peek().kind == S_OUTER_JOIN_MARKER) {
            return ColumnNode.createColumnNode(name, qualifiers, pathSpec, new StringNode(next().image));
        }
        // A single whitespace token, which holds the whole run of whitespace, may sit between a
        // name and '('. So "F (a)" is still a call, with the whitespace kept on the function node
        // apart from its parameters.
        int ws = peek().kind == S_WHITESPACE ? 1 : 0;
        if (peek(ws).kind != S_FUNCTION_CALL_START_DELIM) {
            return ColumnNode.createColumnNode(name, qualifiers, pathSpec, null);
        }
        FunctionNode function = new FunctionNode();
        function.setName(name);
        for (String qualifier : qualifiers) {
            function.addQualifier(qualifier);
        }
        if (ws == 1) {
            function.setWhitespaceAfterName(whitespace(next()));
        }
        parameters(function);
        return function;
    }

    private void parameters(FunctionNode function) throws ParseException {
        next();
        List<ExpressionNode> params = items();
        expect(S_FUNCTION_CALL_END_DELIM);
        // Empty parentheses give no parameters: "F()" yields one empty expression, which is
        // dropped, while "F( )" keeps one parameter holding the whitespace. The cast holds because
        // items builds every element with freeForm.
        if (params.size() == 1 && ((FreeFormExpression) params.get(0)).getNodes().isEmpty()) {
            params.clear();
        }
        function.setParameters(new ExpressionListNode(params));
    }

    /**
     * An escaped reference "@{S.T.C}", "@{F(a)}", "#{VAR}" or ":{T.C}", up to its closing "}".
     */
    private ExpressionNode escapedReference() throws ParseException {
        // The first character of the opener ("@", "#" or ":") decides the node built below; a '@{'
        // inside a native expression counts as "@".
        String type = next().image.substring(0, 1);
        Vector<String> qualifiers = new Vector<String>();
        // An identifier must follow the opener directly, so "@{ T}" throws. Unlike in reference, a
        // dot here must be followed by an identifier, so "@{T.}" throws too.
        String name = expectIdentifier();
        while (peek().kind == S_DOTTED_IDENTIFIER_DELIM) {
            next();
            qualifiers.add(name);
            name = expectIdentifier();
        }
        ColumnNodeBase result;
        // Only "@" references may be calls, as in "@{F(a)}"; in "#{F(a)}" the '(' fails the
        // closing check below.
        if (peek().kind == S_FUNCTION_CALL_START_DELIM && "@".equals(type)) {
            FunctionNode function = new FunctionNode();
            function.setName(name);
            for (String qualifier : qualifiers) {
                function.addQualifier(qualifier);
            }
            parameters(function);
            result = function;
        } else if ("@".equals(type)) {
            result = new ColumnNode(name, qualifiers);
        } else if (qualifiers.isEmpty()) {
            result = ColumnNode.createColumnNode(type + name, qualifiers, null, null);
        } else {
            // With qualifiers, the type character joins the first one: ":{SEQ.NEXTVAL}" gives
            // qualifier ":SEQ" and name NEXTVAL, matching the unescaped ":SEQ.NEXTVAL".
            qualifiers.set(0, type + qualifiers.get(0));
            result = ColumnNode.createColumnNode(name, qualifiers, null, null);
        }
        // The closing '}' arrives as S_SPECIAL_DELIMITER_END in the default state, or as
        // END_NATIVE_IDENTIFIER inside a native identifier.
        if (peek().kind != S_SPECIAL_DELIMITER_END && peek().kind != END_NATIVE_IDENTIFIER) {
            throw new ParseException(mCurrent, null, tokenImage);
        }
        next();
        result.setIsEscaped(true);
        return result;
    }

    private static boolean isIdentifier(Token t) {
        // NEXTVAL, CURRVAL, ASC and DESC count as identifiers after a dot and inside escaped
        // references, though they cannot start a reference in freeForm.
        return t.kind == S_IDENTIFIER || t.kind == S_QUOTED_IDENTIFIER || t.kind == S_ANGLE_BRACKETED_IDENTIFIER1
            || t.kind == S_SEQUENCE_NEXTVAL_SPECIFIER || t.kind == S_SEQUENCE_CURRVAL_SPECIFIER
            || t.kind == S_ORDER_BY_DESC_SPECIFIER || t.kind == S_ORDER_BY_ASC_SPECIFIER;
    }

    private String expectIdentifier() throws ParseException {
        if (!isIdentifier(peek())) {
            throw new ParseException(mCurrent, null, tokenImage);
        }
        return next().image;
    }

    private void expect(int kind) throws ParseException {
        if (peek().kind != kind) {
            // The exception carries mCurrent, the last token consumed rather than the unexpected
            // one: for "F(a" it reports "a" when EOF is met instead of ')'.
            throw new ParseException(mCurrent, null, tokenImage);
        }
        next();
    }

    private static StringNode whitespace(Token t) {
        StringNode result = new StringNode(t.image);
        result.setIsPartOfWhitespace(true);
        return result;
    }

    private Token peek() {
        return peek(0);
    }

    private Token peek(int ahead) {
        // Any lookahead past the end returns the final EOF token, so the grammar can peek a token
        // ahead without bounds checks.
        return mTokens.get(Math.min(mPos + ahead, mTokens.size() - 1));
    }

    private Token next() {
        Token t = peek();
        // Never moves past EOF, so repeated reads at the end keep returning it, and mCurrent stays
        // on the last real token.
        if (t.kind != EOF) {
            mPos++;
            mCurrent = t;
        }
        return t;
    }

    // ---------------------------------------------------------------- tokens

    private void tokenize() throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = mReader.read(buf)) > 0; ) {
            sb.append(buf, 0, n);
        }
        mText = sb.toString();
        mTokens = new ArrayList<Token>();
        // In DEFAULT state, text is tokenized normally. IN_NATIVE_EXPRESSION covers text between
        // "/%%" and "%%/", taken in chunks. IN_NATIVE_IDENTIFIER covers an "@{" inside such an
        // expression, read as default text up to '}'. For "/%% x @{T.C} y %%/" the tokens are the
        // opener, " x ", "@{", T, ".", C, "}", " y " and "%%/".
        int state = DEFAULT;
        while (mIndex < mText.length()) {
            if (state == IN_NATIVE_EXPRESSION) {
                if (mText.startsWith("%%/", mIndex)) {
                    add(END_NATIVE_EXPRESSION, 3);
                    state = DEFAULT;
                } else if (mText.startsWith("@{", mIndex)) {
                    add(START_NATIVE_IDENTIFIER, 2);
                    state = IN_NATIVE_IDENTIFIER;
                } else {
                    // Never empty, since a marker at mIndex is caught by the branches above. An
                    // unclosed native expression ends as one chunk running to the end of the text.
                    int end = until(mIndex, "%%/", "@{");
                    add(EXTRA_NATIVE_CHARS, end - mIndex);
                }
            } else if (state == IN_NATIVE_IDENTIFIER && mText.charAt(mIndex) == '}') {
                add(END_NATIVE_IDENTIFIER, 1);
                state = IN_NATIVE_EXPRESSION;
            } else if (mText.startsWith("/%%", mIndex) && state == DEFAULT) {
                add(START_NATIVE_EXPRESSION, 3);
                state = IN_NATIVE_EXPRESSION;
            } else {
                defaultToken();
            }
        }
        Token eof = new Token(EOF, "");
        eof.beginLine = eof.endLine = mLine;
        eof.beginColumn = eof.endColumn = mColumn;
        link(eof);
        // mCurrent is still the blank placeholder here; linking it to the first token gives it a
        // successor like every real token, for errors raised before anything is consumed.
        mCurrent.next = mTokens.get(0);
    }

    private void defaultToken() {
        String text = mText;
        int i = mIndex;
        char c = text.charAt(i);
        // Zero at the end of the text, so no two-character rule matches there.
        char c1 = i + 1 < text.length() ? text.charAt(i + 1) : 0;
        int end;
        if (Character.isWhitespace(c)) {
            for (end = i; end < text.length() && Character.isWhitespace(text.charAt(end)); end++) ;
            add(S_WHITESPACE, end - i);
        } else if (c == '-' && c1 == '-') {
            // A line comment runs up to the line break, which is left for the whitespace token, or
            // to the end of the text.
            add(S_LINE_COMMENT, until(i, "\n", "\r") - i);
        } else if (c == '/' && c1 == '*') {
            end = text.indexOf("*/", i + 2);
            // An unclosed block comment takes the rest of the text.
            add(S_MULTI_LINE_COMMENT, (end < 0 ? text.length() : end + 2) - i);
        } else if (text.startsWith("(+)", i)) {
            add(S_OUTER_JOIN_MARKER, 3);
        } else if (c == '@' && c1 == '{') {
            add(S_SPECIAL_DELIMITER_START, 2);
        } else if (c == '#' && c1 == '{') {
            add(S_OBJECT_ESC_REF_DELIM, 2);
        } else if (c == ':' && c1 == '{') {
            add(S_BINDING_SEQUENCE_ESC_REF_DELIM, 2);
        } else if (c == '\'') {
            // A doubled quote stays inside the literal, so "'it''s'" is one 7-character token; an
            // unclosed literal takes the rest of the text.
            for (end = i + 1; end < text.length(); end++) {
                if (text.charAt(end) == '\'') {
                    if (end + 1 < text.length() && text.charAt(end + 1) == '\'') {
                        end++;
                    } else {
                        break;
                    }
                }
            }
            add(S_CHAR_LITERAL, Math.min(end + 1, text.length()) - i);
        } else if (c == '"' || c == '`') {
            // Double-quoted and backquoted identifiers run to the next identical character with no
            // escaping; without one, the quote alone becomes an S_EXTRA_CHAR.
            end = text.indexOf(c, i + 1);
            add(end < 0 ? S_EXTRA_CHAR : S_QUOTED_IDENTIFIER, end < 0 ? 1 : end + 1 - i);
        } else if (c == '<' && (c1 == '%' || c1 == '$' || c1 == '?' || c1 == '@')
                   && text.indexOf(c1 + ">", i + 2) >= 0) {
            add(S_ANGLE_BRACKETED_IDENTIFIER1, text.indexOf(c1 + ">", i + 2) + 2 - i);
        } else if ((c == '<' && c1 == '>') || (c == '!' && c1 == '=')) {
            add(S_NOT_EQUAL, 2);
        } else if (c == '=') {
            add(S_EQUALS, 1);
        } else if (Character.isDigit(c)) {
            // A '.' followed by a digit makes a double, so "1.5" is one token. "1." gives the
            // integer 1 and a dot, and "12abc" gives 12 and an identifier.
            for (end = i; end < text.length() && Character.isDigit(text.charAt(end)); end++) ;
            if (end + 1 < text.length() && text.charAt(end) == '.' && Character.isDigit(text.charAt(end + 1))) {
                for (end++; end < text.length() && Character.isDigit(text.charAt(end)); end++) ;
                add(S_DOUBLE, end - i);
            } else {
                add(S_INTEGER, end - i);
            }
        } else if (Character.isLetter(c) || c == '_' || c == '$'
                   || ((c == '#' || c == ':') && (Character.isLetterOrDigit(c1) || c1 == '_' || c1 == '"'))) {
            // When the second character is a double quote with another one later, as in #"a b",
            // the token runs through that closing quote and then on over identifier characters.
            end = i + 1;
            if (c1 == '"' && text.indexOf('"', i + 2) > 0) {
                end = text.indexOf('"', i + 2) + 1;
            }
            while (end < text.length() && isIdentifierChar(text.charAt(end))) {
                end++;
            }
            String word = text.substring(i, end).toUpperCase();
            // Compared in upper case, so "nextval" or "Desc" also get their own kinds.
            add("NEXTVAL".equals(word) ? S_SEQUENCE_NEXTVAL_SPECIFIER : "CURRVAL".equals(word) ? S_SEQUENCE_CURRVAL_SPECIFIER
                : "DESC".equals(word) ? S_ORDER_BY_DESC_SPECIFIER : "ASC".equals(word) ? S_ORDER_BY_ASC_SPECIFIER
                : S_IDENTIFIER, end - i);
        } else {
            int kind = c == '(' ? S_FUNCTION_CALL_START_DELIM : c == ')' ? S_FUNCTION_CALL_END_DELIM
                : c == '*' ? S_SELECT_ALL_CHAR : c == ',' ? S_FUNCTION_PARAM_DELIM : c == '.' ? S_DOTTED_IDENTIFIER_DELIM
                : c == '@' ? S_PATH_SPECIFIER_DELIM : c == '}' ? S_SPECIAL_DELIMITER_END : S_EXTRA_CHAR;
            // A lone '@' is a path delimiter and a lone '}' a closing delimiter; every other
            // character becomes a one-character token.
            add(kind, 1);
        }
    }

    private static boolean isIdentifierChar(char c) {
        // '#' may continue an identifier, so "A#B" is one token, while a '.' splits one.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    /** The index of the first of the markers found from the index on, or the end of the text. */
    private int until(int from, String... markers) {
        int result = mText.length();
        for (String marker : markers) {
            int index = mText.indexOf(marker, from);
            if (index >= 0 && index < result) {
                result = index;
            }
        }
        return result;
    }

    /** Adds the token of the next length characters, counting lines and columns as it goes. */
    private void add(int kind, int length) {
        Token t = new Token(kind, mText.substring(mIndex, mIndex + length));
        // Advances mIndex by length. A '\n' right after '\r' is skipped entirely, so "\r\n" counts
        // as one line break.
        for (int end = mIndex + length; mIndex < end; mIndex++) {
            char c = mText.charAt(mIndex);
            if (c == '\n' && mIndex > 0 && mText.charAt(mIndex - 1) == '\r') {
                continue;
            }
            if (mColumn == -1) {
                mLine++;
                mColumn = 0;
            }
            mColumn = c == '\t' ? mColumn + mTabSize - (mColumn % mTabSize) : mColumn + 1;
            // A beginLine of 0 marks a begin not yet set, since lines start at 1.
            if (t.beginLine == 0) {
                t.beginLine = mLine;
                t.beginColumn = mColumn;
            }
            t.endLine = mLine;
            t.endColumn = mColumn;
            if (c == '\n' || c == '\r') {
                mColumn = -1;
            }
        }
        link(t);
    }

    private void link(Token t) {
        if (!mTokens.isEmpty()) {
            mTokens.get(mTokens.size() - 1).next = t;
        }
        mTokens.add(t);
    }
}
