/*
 * Maps work repository names to their running OdiAgentScheduler and holds a back reference to the
 * AgentScheduleManager, which sets itself here when it is constructed. The map is created on the
 * first add and returned to null by clear.
 */
package oracle.odi.runtime.agent.scheduler;

import java.util.Hashtable;
import java.util.Map;

public class AgentSchedulerHolder {
   
    /**
     * A Hashtable is synchronized and rejects null keys and values.
     */
    private Map<String, OdiAgentScheduler> mSchedulers = null;
    private AgentScheduleManager mScheduleManager = null; 
  
    public OdiAgentScheduler getAgentScheduler(String workRep) {
        if (mSchedulers != null && workRep != null ) {
            return mSchedulers.get(workRep);
        }
        else {
            return null;
        }
    }
    
    
    /**
     * Before any add, this returns a fresh empty table that is not stored, so changes to it are
     * lost; after that it returns the live map.
     */
    public Map<String, OdiAgentScheduler> getAllSchedulers() {
        if (mSchedulers == null) {
            return new Hashtable<String, OdiAgentScheduler>();
        }
        return mSchedulers;
    }
    
    
    public void addAgentScheduler(String workRep, OdiAgentScheduler pAgentScheduler) {
        if (mSchedulers == null) {
            mSchedulers = new Hashtable<String, OdiAgentScheduler>();
        }
        mSchedulers.put(workRep, pAgentScheduler);
    }
    
    
    public void removeAgentScheduler(String workRep) {
        if (mSchedulers != null) {
            mSchedulers.remove(workRep);
        }
    }
    
    public void clear() {
        if (mSchedulers != null) {
            mSchedulers.clear();
        }
        // Set to null so the next add builds a new table.
        mSchedulers = null;
    }
    
    public AgentScheduleManager getScheduleManager() {
        return mScheduleManager;
    }
    
    
    public void setScheduleManager(AgentScheduleManager pScheduleManager) {
        mScheduleManager = pScheduleManager;
    }

}
