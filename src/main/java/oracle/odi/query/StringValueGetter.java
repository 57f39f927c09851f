/*
 * Turns any held object into substitution text. A null value gives an empty string, and other
 * values are converted by DataTransformerString2Object, falling back to toString when that
 * conversion throws. Values are accepted for substitution in both source and target text.
 */
package oracle.odi.query;

import com.torrorix.data.transform.exceptions.DataTransformationException;
import com.torrorix.data.transform.impl.DataTransformerString2Object;

import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;

/**
 * Strings, numbers
 */
public class StringValueGetter implements IValueGetter {

    private Object mObject = null;

    public StringValueGetter(Object pObject) {
        mObject = pObject;
    }

    @Override
    public String getStringValue() {
        if (mObject == null) {
            return "";
        }
        try {
            return DataTransformerString2Object.stringValue(mObject);
        } catch (DataTransformationException dte) {
            // The failure is logged only at FINE level, so callers still receive a usable string.
            AgentLogger.log(Level.FINE, "Error trying to transform "+mObject, dte);
            /*
             * Should never happen...Return the value as a string
             */
            return mObject.toString();
        }
    }

    @Override
    public boolean isValidForSubstitution(boolean pInSource) {
        return true;
    }
}
