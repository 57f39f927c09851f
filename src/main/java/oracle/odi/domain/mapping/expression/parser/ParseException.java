package oracle.odi.domain.mapping.expression.parser;

/**
 * The text does not follow the grammar of an expression parser.
 */
public class ParseException extends Exception {

    /** The last token read before the one that does not fit; its next token is the bad one. */
    public Token currentToken;

    /** The token kinds that would have been accepted. */
    public int[][] expectedTokenSequences;

    /** The token images of the parser, for the message. */
    public String[] tokenImage;

    public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
        // The message is built from currentToken before the fields are set, so currentToken must
        // not be null here.
        super(message(currentToken));
        this.currentToken = currentToken;
        this.expectedTokenSequences = expectedTokenSequences;
        this.tokenImage = tokenImage;
    }

    public ParseException(String message) {
        super(message);
    }

    private static String message(Token currentToken) {
        // Falls back to currentToken itself when no token follows it, as at the end of the text.
        Token bad = currentToken.next != null ? currentToken.next : currentToken;
        return "Encountered \"" + bad.image + "\" at line " + bad.beginLine + ", column " + bad.beginColumn + ".";
    }
}
