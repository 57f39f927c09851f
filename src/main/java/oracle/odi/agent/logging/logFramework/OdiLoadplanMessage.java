/*
 * Load plan message that records the work name, load plan name, load plan id and run count as
 * attributes after the base message is built.
 */
package oracle.odi.agent.logging.logFramework;

import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;

public class OdiLoadplanMessage extends OdiMessage

{
    public OdiLoadplanMessage(String pWorkName,
        String pLoadPlanName, String pLoadPlanId, String pRunCount,
        AbstractMessageKey key, String... params)
    {
        super(key, params);  
        setMessageAttributes(pWorkName, pLoadPlanName, pLoadPlanId, pRunCount);        
    }

    public OdiLoadplanMessage(String pWorkName, AbstractMessageKey key, String... params)
    {
        super(key, params);      
        // Without load plan details, name and id are empty and the run count is "0".
        setMessageAttributes(pWorkName,"", "", "0");       
    }
    
    public OdiLoadplanMessage(AbstractMessageKey key)
    {
        // Adds no load plan attributes.
        super(key);        
    }
    
    private void setMessageAttributes(String pWorkName, String pLoadPlanName, String pLoadPlanId, String pRunCount)
    {
        // A failure while adding is logged at FINE and swallowed, so construction still succeeds;
        // pairs after the failing one are not added.
        try
        {
            addNameValuePair(MessageAttributes.LOADPLAN_ID, pLoadPlanId);
            addNameValuePair(MessageAttributes.RUN_COUNT, pRunCount);
            addNameValuePair(MessageAttributes.LOADPLAN_NAME, pLoadPlanName);
            addNameValuePair(MessageAttributes.WORK_NAME, pWorkName);
        }
        catch (Exception e)
        {
            AgentLogger.log(Level.FINE, "Error occured while setting loadplan message attributes", e);
        }
    }

}
