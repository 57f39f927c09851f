package oracle.odi.runtime.agent.utils;

import com.torrorix.graphical.userparam.SnpsUserParam;
import com.torrorix.graphical.userparam.SnpsUserParamList;

/**
 * A simple utility class to retrieve the connection timeout from the user parameters.
 *
 */
public class TimeoutUtils 
{
    public static int getTimeoutFromUserParams()
    {
        // The fallback of 30 covers a missing, empty or non-integer parameter alike.
        int timeout = 30;
        SnpsUserParam strTimeout = SnpsUserParamList.getInstance().getUserParam("DEFAULT_REPOSITORY_CONNECTION_TIMEOUT");
        if(strTimeout == null || strTimeout.getValue() == null || strTimeout.getValue().equals("") ) 
        {//The value has not been set. Use the default value of 30
            timeout = 30; 	
        }
        else 
        {
            try {
                // The value is parsed as given: " 45" or "4.5" fall back to 30, while "0" or "-5"
                // are returned unchanged.
                timeout = (Integer.valueOf(strTimeout.getValue()));
            } catch(NumberFormatException nEx) {
                //Dont throw the error for a non-integer value
                timeout = 30;
            }
        }
        return timeout;
    }
}
