/*
 * Specializes OdiToolException for rejected tool parameters; its only constructor requires both a
 * message and the causing exception.
 */
package oracle.odi.oditools;

public class OdiToolInvalidParameterException extends OdiToolException {
 
	private static final long serialVersionUID = 7810743630020042240L;

		public OdiToolInvalidParameterException(String pErrorMsg, Exception e) {
			 super(pErrorMsg, e); 
			    }
}
