package oracle.odi.domain.runtime.loadplan;

/**
 * Exception raised when a variable does not exist.
 * 
 */
@SuppressWarnings("serial")
public class OdiVariableNotExistException extends Exception {

}
