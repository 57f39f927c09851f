package oracle.odi.domain.runtime.loadplan;

/**
 * Exception raised when the datatype of a variable has changed.
 * 
 */
@SuppressWarnings("serial")
public class OdiVariableChangedDatatypeException extends RuntimeException {

}
