package oracle.odi.scripting;

/**
 * A Groovy script could not be read, compiled, instantiated or run.
 */
public class GroovyScriptingException extends Exception {

    public GroovyScriptingException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying read, compile or run failure stays in the stack trace.
     */
    public GroovyScriptingException(String message, Throwable cause) {
        super(message, cause);
    }
}
