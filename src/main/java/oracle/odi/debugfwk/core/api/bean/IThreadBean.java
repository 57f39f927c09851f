/*
 * Describes a debugged execution thread through its key, break-point and pause flags, ODI
 * identifier, type code and parent thread.
 */
package oracle.odi.debugfwk.core.api.bean;

import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;

public interface IThreadBean
{    
    /**
     * These are the codes returned by getThreadType.
     */
    public interface Type
    {
        //The root thread.
        public static final int SESSION      = 0;
        
        //Child thread for Step 
        public static final int FORKED_STEP  = 1;
        
        //Child thread for Task
        public static final int FORKED_TASK  = 2;
    }
   
    public ExecutionThreadKey getThreadKey();
    
    public boolean getAtBreakPoint();
    
    public boolean getPaused();
    
    public String getODIIdentifierForThread();
    
    public int getThreadType();
    
    public IThreadBean getParentThread();
    
}
