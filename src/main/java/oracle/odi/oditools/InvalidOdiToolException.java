/*
 * Signals that a command names no recognized ODI tool. Its message is built by inserting the tool
 * name into the detection-error pattern from SnpsFunctionBase through MessageFormat.
 */
package oracle.odi.oditools;

import com.torrorix.dwg.function.SnpsFunctionBase;

import java.text.MessageFormat;

@SuppressWarnings("serial")
public class InvalidOdiToolException extends OdiToolException {
    public InvalidOdiToolException(String toolname) {
        super(MessageFormat.format(SnpsFunctionBase.MSG_ERR_IFCT_DETECT, toolname));
    }

    public InvalidOdiToolException(String toolname, Throwable pCause) {
        super(MessageFormat.format(SnpsFunctionBase.MSG_ERR_IFCT_DETECT, toolname), pCause);
    }
}
