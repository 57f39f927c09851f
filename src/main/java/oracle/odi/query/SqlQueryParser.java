package oracle.odi.query;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * This class is used to parse SQL query, Parse what is between the beginning of
 * the line or after a space and what isting up until a space, and not enclosed
 * in quotes or a comment
 * 
 */
public class SqlQueryParser {

    /*
     * System property to use the JDK regexp implementation instead of the ODI implementation
     */
    private static final String USE_REGEXP_JDK_IMPLEMENTATION = "oracle.odi.sqlparser.regexp.jdk";


    /**
     * Specifies whether to use the JDK regular expression parser or not 
     */
    private static boolean sUseJdkRegExp = false;

    static {
        // Boolean.getBoolean reads a system property, so this default is fixed at class load;
        // setUseJdkRegExp can still change it later, for every parser in the JVM.
        sUseJdkRegExp = Boolean.getBoolean(USE_REGEXP_JDK_IMPLEMENTATION);
    }

    /**
     * This pattern will match a block code comment that does not start with
     * '+' or '!'
     */
    private static final String CODE_COMMENTS_PATTERN = "/\\*[^+!].*?\\*/";

    private static final String CODE_EMPTY_COMMENTS_STRING = "/**/";
    
    /**
     * This String will be replaced with each code comment.
     */
    private static final String CODE_COMMENTS_REPLACEMENT = "";

    /**
     * inital ODI SQL
     */
    private String mOrigOdiSql;

    /**
     * Result SQL for JDBC statement
     */
    private String mJdbcSql = "";

    /**
     * Bind variables identified in the ODI SQL
     */
    private BindVariablesMetadata mBindVariables = new BindVariablesMetadata();

    /**
     * Driver type for current connexion on which this SQL code has to be run.
     */
    private JDBCTemplate.JDBCDriverType mDriverType;

    /**
     * Regular separators between bind variables
     */
    protected static final Character[] SEPARATORS = {
            Character.valueOf(','), Character.valueOf(' '), Character.valueOf('\n'), Character.valueOf('\r'),
            Character.valueOf('('), Character.valueOf(')'), Character.valueOf('\t'), Character.valueOf('|'),
            Character.valueOf('='), Character.valueOf('+'), Character.valueOf('-'), Character.valueOf('*'),
            Character.valueOf('/'), Character.valueOf('>'), Character.valueOf('<'), Character.valueOf('!'),
            Character.valueOf(';') };

    /**
     * Set view of SEPARATORS; a bind variable name ends at the first character found here. ':' and
     * '.' are not in it, so ":A.B" is one name.
     */
    private static final HashSet<Character> mSeparators = new HashSet<Character>(Arrays.asList(SEPARATORS));

    /**
     * Creates a SQLParser instance
     * 
     * @param pOdiSql ORIGNINAL ODI SQL
     * @param pDriverType driver type
     */
    public SqlQueryParser(String pOdiSql, JDBCTemplate.JDBCDriverType pDriverType) {
        mOrigOdiSql = pOdiSql;
        mDriverType = pDriverType;
        parse();
    }

    /**
     * Creates a SQLParser instance
     * 
     * @param pOdiSql ORIGNINAL ODI SQL
     */
    public SqlQueryParser(String pOdiSql) {
        mOrigOdiSql = pOdiSql;
        mDriverType = JDBCTemplate.JDBCDriverType.OTHERS;
        parse();
    }

    /**
     * Returns the bind variables for this request
     * 
     * @return list of variables in the expected order. Never null
     */
    public BindVariablesMetadata getBindVariables() {
        return mBindVariables;
    }

    /**
     * Returns the SQL in accordance with rules of JDBC
     * 
     * @return modified SQL query
     */
    public String getJdbcSql() {
        return mJdbcSql;
    }

    /**
     * In this, we extrat from init SQL bind varaible names and substitute them
     * with '?' chars in future JDBC expression which might be used in Statement
     * object.
     */
    private void parse() {
        boolean isString = false;
        char backSlash = '\\';
        String odiSql;

        // File and JMS XML commands keep their comments, so text that looks like a comment inside
        // them is not lost.
        if (JDBCTemplate.JDBCDriverType.ODI_FILE.equals(mDriverType)
                || isJMSXMLSpecific()) {
            odiSql = mOrigOdiSql;
        } else {
            odiSql = replaceAllComments(mOrigOdiSql);
        }
        // From here on each step advances i past what it consumed, and the later steps test the
        // character i has reached, so their order matters.
        int textLength = odiSql.length();
        StringWriter jdbcSqlStringWriter = new StringWriter();
        int positionInStatement = 1;
        for (int i = 0; i < textLength; i++) {
            isString = false;
            // A quote that is the last character is not treated as a string start; it is copied by
            // the final else branch.
            if (i + 1 < textLength && odiSql.charAt(i) == '\'') {
                // simple string expression
                isString = true;
                jdbcSqlStringWriter.append(odiSql.charAt(i));
                // Single-quoted text is copied as is, with no escape handling, so a ':' inside it
                // never becomes a bind variable.
                while (i + 1 < textLength && odiSql.charAt(i + 1) != '\'') {
                    i++;
                    jdbcSqlStringWriter.append(odiSql.charAt(i));
                    // regardless the content is, we copy it
                }
                // Copies the closing quote; with an unterminated string, i is already on the last
                // character and nothing more is appended.
                if (i < textLength - 1) {
                    i++;
                    jdbcSqlStringWriter.append(odiSql.charAt(i));
                }
            } // end of simple string expression
            // A double quote preceded by an odd number of backslashes is literal and does not open
            // a quoted section.
            if (i + 1 < textLength && odiSql.charAt(i) == '"'
                    && !isEscaped(odiSql, i, backSlash)) {
                // double quoted expression, maybe escaped double quote
                isString = true;
                jdbcSqlStringWriter.append(odiSql.charAt(i));
                while (i + 1 < textLength
                        && (odiSql.charAt(i + 1) != '"' || isEscaped(odiSql,
                                i + 1, backSlash))) {
                    i++;
                    jdbcSqlStringWriter.append(odiSql.charAt(i));
                    // regardless the content is, we copy it
                }
                if (i < textLength - 1) {
                    i++;
                    jdbcSqlStringWriter.append(odiSql.charAt(i));
                }
            } // end of double quoted expression

            if (odiSql.charAt(i) == '/' && i + 1 < textLength
                    && odiSql.charAt(i + 1) == '*') {
                // multiline comment block
                isString = true;
                jdbcSqlStringWriter.append("/*");
                i++;
                while (i + 1 < textLength
                        && (odiSql.charAt(i + 1) != '*' || i + 2 >= textLength
                                || odiSql.charAt(i + 2) != '/')) {
                    i++;
                    jdbcSqlStringWriter.append(odiSql.charAt(i));
                }
                if (i < textLength - 1) {
                    i++;
                    jdbcSqlStringWriter.append(odiSql.charAt(i));
                }
                if (i < textLength - 1) {
                    i++;
                    jdbcSqlStringWriter.append(odiSql.charAt(i));
                }
            } // end of multiline comment block

            // Line comments are dropped rather than copied; only the ending newline is kept. File
            // and JMS XML text keeps "--".
            if (!JDBCTemplate.JDBCDriverType.ODI_FILE.equals(mDriverType)
                    && !isJMSXMLSpecific() && i + 1 < textLength
                    && odiSql.charAt(i) == '-' && odiSql.charAt(i + 1) == '-') {
                // simpe line comment
                isString = true;
                i++;
                while (i + 1 < textLength && odiSql.charAt(i + 1) != '\n') {
                    i++;
                    // retrives all string till and of line. No need to
                    // add a char to jdbcsqlstatemenet here
                }
                if (i < textLength - 1) {
                    i++;
                    jdbcSqlStringWriter.append(odiSql.charAt(i));
                }
            } // end of single line comment block
            // end of string expression block, commments ane strings are
            // remeoved from jdbcSqlStatmenet, now let's add bind variables

            if (i + 1 < textLength && odiSql.charAt(i) == ':'
                    && odiSql.charAt(i + 1) != '='
                    && (i == 0 || odiSql.charAt(i - 1) != '\\')) {
                // found ':' char and followed char isn't '=' character,
                // if no backslash char before : sign,
                // so we can consider that a variable is starting

                String vname = "";
                int positionInText = i;
                i++;
                // After this loop i points at the separator that ended the name, and that
                // character is then copied by the code below.
                while (i < textLength && !mSeparators.contains(odiSql.charAt(i))) {
                    vname += odiSql.charAt(i);
                    i++;
                }
                if (vname.length() > 0) {
                    // positionInText is the index of ':' in the comment-stripped text, not in the
                    // original; positionInStatement counts '?' markers from 1.
                    mBindVariables.addVariable(vname, positionInText,
                            positionInStatement);
                    positionInStatement++;
                    jdbcSqlStringWriter.append('?');
                }
            }
            // A pair of backslashes becomes one; a single backslash is dropped, which is why "\:"
            // leaves a bare ':' in the result.
            if (i + 1 < textLength && odiSql.charAt(i) == '\\') {
                if (odiSql.charAt(i + 1) == '\\') {
                    jdbcSqlStringWriter.append(odiSql.charAt(i));
                    i++;
                }
                // no need to copy a single \ to the parsed statement
            } else if (!isString && i <= textLength - 1) {
                jdbcSqlStringWriter.append(odiSql.charAt(i));
            }
        }
        mJdbcSql = jdbcSqlStringWriter.toString();
    }

    /**
     * Removes all the code comments from the given text.
     * 
     * @return the text without comments
     * @param pInput text to clean
     */
    public static String replaceAllComments(String pInput) {
        if (sUseJdkRegExp) {
            return replaceAllCommentsUsingJdk(pInput);
        } else {
            return replaceAllCommentsUsingOdi(pInput);
        }
    }

    public static boolean isUseJdkRegExp() {
        return sUseJdkRegExp;
    }

    /**
     * Switch to the JDK regular expression parser or not 
     */
    public static void setUseJdkRegExp(boolean useJdkRegExp) {
        SqlQueryParser.sUseJdkRegExp = useJdkRegExp;
    }

    /**
     * Remove all the comments using the JDK regexp parser
     */
    private static String replaceAllCommentsUsingJdk(String pInput) {
        String input = pInput.replace(CODE_EMPTY_COMMENTS_STRING, ""); // remove empty comments
        Pattern pattern = Pattern.compile(CODE_COMMENTS_PATTERN, Pattern.DOTALL);
        return pattern.matcher(input).replaceAll(CODE_COMMENTS_REPLACEMENT);
    }

    /**
     * Remove all the comments using the ODI regexp parser
     */
    private static String replaceAllCommentsUsingOdi(String pInput) {
        return CommentTokenizer.replaceAllComments(pInput);
    }

    /**
     * Methode that tells weather it is JMSXML LOAD, SYNCHRONIZE, COMMIT or ROLLBACK command or not
     * @param pReq given request
     * @return 0 if is not , otherwise 1 for load, 2 for synchronize, 3 for commit, 4 for rollback
     */
    public static int parseRequest(String pReq) {
        // Any of these characters splits tokens, so "LOAD/JMS" is read as the same command as
        // "LOAD JMS".
        StringTokenizer st = new StringTokenizer(pReq, " +-/*=,[]'<>();\n\t\r");
        if (st.hasMoreTokens()) {
            String tok = st.nextToken().toUpperCase();
            if (tok.equals("LOAD")) {
                // LOAD and SYNCHRONIZE count only when the next token is JMS; COMMIT and ROLLBACK
                // need nothing after them.
                if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("JMS")) {
                    return 1;
                }
            } else if (tok.equals("SYNCHRONIZE")) {
                if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("JMS")) {
                    return 2;
                }
            } else if (tok.equals("COMMIT")) {
                return 3;
            } else if (tok.equals("ROLLBACK")) {
                return 4;
            }
        }
        return 0;
    }

    private boolean isJMSXMLSpecific() {
        if ((JDBCTemplate.JDBCDriverType.ODI_JMS_XML.equals(mDriverType))) {
            // Only the ODI_JMS_XML driver with a recognised command skips comment handling; other
            // text on that driver is parsed normally.
            return (parseRequest(mOrigOdiSql) != 0);
        } else {
            return false;
        }
    }

    /**
     * this methode retrurns weather the char at the given index is escaped or not
     * (by the escape char); it also take into account the escape chars that
     * could escape the escape char
     * 
     * @param pText given text
     * @param pStartIndex current char index
     * @param pEscapeChar escape char
     * @return whether is escaped or not
     */
    private boolean isEscaped(String pText, int pStartIndex, char pEscapeChar) {
        boolean isEscaped = false;
        int i = pStartIndex - 1;
        // Counts backslashes going back from pStartIndex; an odd count means escaped. Example: in
        // a\\" the quote has two before it, so it is not escaped.
        while (i >= 0 && pText.charAt(i--) == pEscapeChar) {
            isEscaped = !isEscaped;
        }
        return isEscaped;
    }
}
