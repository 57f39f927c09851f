package oracle.odi.mapping.generation.parser;

/**
 * A template text does not follow the template grammar, or cannot be expanded.
 */
public class ParseException extends Exception {

    /**
     * Messages built by the template parsers end with the whole template text.
     */
    public ParseException(String message) {
        super(message);
    }
}
