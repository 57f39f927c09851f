package oracle.odi.domain.runtime.loadplan;

/**
 * Exception raised when the use of a Variable prevent the delete or edition of this variable.
 * 
 */
@SuppressWarnings("serial")
public class OdiLoadPlanVariableUsedException extends Exception {

}
