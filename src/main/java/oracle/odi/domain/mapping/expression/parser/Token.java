package oracle.odi.domain.mapping.expression.parser;

/**
 * A token read by the expression parsers: its kind, text and position in the parsed text.
 */
public class Token {

    /** The kind of the token, one of the constants of the parser's constants interface. */
    public int kind;

    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;

    /** The text of the token. */
    public String image;

    /** The next token, once it has been read. */
    public Token next;

    /** The special tokens (comments) read before this token. */
    public Token specialToken;

    /**
     * Leaves kind 0 and image null. The SQL parser uses it as the token before the first.
     */
    public Token() {
    }

    public Token(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    @Override
    public String toString() {
        return image;
    }
}
