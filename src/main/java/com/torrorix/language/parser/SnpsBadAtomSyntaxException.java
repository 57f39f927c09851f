package com.torrorix.language.parser;

/**
 * Thrown when the text of an expression tag cannot be cut into atoms (an unclosed parameter).
 */
public class SnpsBadAtomSyntaxException extends Exception {

    public SnpsBadAtomSyntaxException(String pMessage) {
        // The message gives the position of the unclosed "$(" and the whole text.
        super(pMessage);
    }
}
