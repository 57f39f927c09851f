package oracle.odi.domain.runtime.loadplan;

/**
 * Exception to be raised when the original object does not exist.
 * 
 */
@SuppressWarnings("serial")
public class OdiOriginalObjectNotExistException extends Exception {
}
