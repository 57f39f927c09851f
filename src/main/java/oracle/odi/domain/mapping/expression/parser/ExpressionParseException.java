package oracle.odi.domain.mapping.expression.parser;

import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.root.RootIssue;

/**
 * An expression text could not be parsed, or a parsed expression tree could not be used or changed.
 */
public class ExpressionParseException extends MappingException {

    /**
     * Stays false unless the exception was built from a ParseException cause.
     */
    private boolean mSyntaxError = false;

    public ExpressionParseException(String messageKey) {
        super(messageKey);
    }

    public ExpressionParseException(String messageKey, Throwable cause, Object... args) {
        super(messageKey, cause, args);
    }

    /**
     * The text could not be read or parsed; a {@link ParseException} cause makes a syntax error.
     * @param cause the parser or reader failure
     * @param text the text being parsed
     */
    public ExpressionParseException(Throwable cause, String text) {
        // The cause's message becomes the message key, with the text as its one argument. A null
        // cause throws NullPointerException.
        super(cause.getMessage(), cause, text);
        // Only a ParseException counts as a syntax error. An IOException from reading does not.
        mSyntaxError = cause instanceof ParseException;
    }

    /**
     * Tells whether the text broke the expression grammar.
     */
    public boolean isSyntaxError() {
        return mSyntaxError;
    }

    /**
     * Gets the issue that reports this failure on the given expression.
     */
    public RootIssue getParseErrorIssue(Object errorObject) {
        // Always at ERROR level, with this exception as the issue's source.
        return new RootIssue(this, errorObject, RootIssue.Level.ERROR);
    }
}
