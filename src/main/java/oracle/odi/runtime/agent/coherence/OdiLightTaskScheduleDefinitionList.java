package oracle.odi.runtime.agent.coherence;

import com.torrorix.timer.filterbased.IBaseScheduleDefinition;
import com.torrorix.timer.filterbased.SingleDateSchedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *
 * This class maintains the mapping between the workrep and the schedule 
 * definition objects.
 * 
 */
public class OdiLightTaskScheduleDefinitionList implements Serializable{
  
  public static final String       KEY              = "ODI_TASK_SCHEDULE_DEF_LIST";
  
  private transient OdiAgentCoherenceCache cache;
  
  /**
   * Inner class holding the data structure definition for this class.
   */
  // NOTE: Note: Do not change the data structure here (add fields is fine). Different instances of the agent will share the
  // object. If one agent startes up with a different data structure layout and if an older agent reads it from the
  // coherence instance of the data then one of the agent might fail to get up or may fail to process properly.
  private class LightTaskScheduleDefinitionListData implements Serializable{
    /**
     * A LinkedHashMap keeps the Work repositories in insertion order, while the declared HashMap
     * type still allows it.
     */
    public HashMap<String,List<OdiLightTaskSchedule>> workrep2LightScheduleDefMap = new LinkedHashMap<String,List<OdiLightTaskSchedule>>();
  }

  public OdiLightTaskScheduleDefinitionList(OdiAgentCoherenceCache coherenceCache)
  {
    cache = coherenceCache;
    cache.lock(getKey());
    try
    {
      if (!cache.containsKey(getKey()))
      {
        cache.put(getKey(), new LightTaskScheduleDefinitionListData());
      }
    } finally
    {
      cache.unlock(getKey());
    }
  }
  protected String getKey()
  {
    return KEY;
  }
  
  public List<OdiLightTaskSchedule> getLightScheduleDefList(String workRep){
    List<OdiLightTaskSchedule> taskSchList = ((LightTaskScheduleDefinitionListData) cache.get(getKey())).workrep2LightScheduleDefMap.get(workRep);
    // A missing Work repository yields a fresh empty list that is not stored, so adding to it
    // changes nothing in the cache.
    return taskSchList != null ? taskSchList : new ArrayList();
  }
  
  public HashMap<String,List<OdiLightTaskSchedule>> getTaskScheduleDefMap()
  {
    return ((LightTaskScheduleDefinitionListData) cache.get(getKey())).workrep2LightScheduleDefMap;
  }
  
  /**
   * Adds the task schedule definition to the existing list.
   * @param workRep work repository for which the schedule definition is to be added.
   * @param schDef the schedule definition to add.
   */
  public void addTaskScheudleDefinition(String workRep, OdiLightTaskSchedule schDef){
    cache.lock(getKey());
    try{
      LightTaskScheduleDefinitionListData listData = (LightTaskScheduleDefinitionListData) cache.get(getKey());
      if(!listData.workrep2LightScheduleDefMap.containsKey(workRep)){
        listData.workrep2LightScheduleDefMap.put(workRep, new ArrayList<OdiLightTaskSchedule>());
      }
      List<OdiLightTaskSchedule> list = listData.workrep2LightScheduleDefMap.get(workRep);
      // Expired one-time schedules are dropped only when a new schedule is added to the same Work
      // repository.
      cleanupExpiredSchedules(list);
      list.add(schDef);
      cache.put(getKey(), listData);
    } finally{
      cache.unlock(getKey());
    }
  }
  
  // remove old SingleDateSchedules that have already been triggered or missed
  private void cleanupExpiredSchedules(List<OdiLightTaskSchedule> list)
  {
    Iterator<OdiLightTaskSchedule> iterator = list.iterator();
    
    while (iterator.hasNext())
    {
      OdiLightTaskSchedule odiLightTaskSchedule = iterator.next();
      if (odiLightTaskSchedule.getScheduleDefinition() instanceof SingleDateSchedule)
      {
        if (odiLightTaskSchedule.getScheduleDefinition().getNextExecution(Calendar.getInstance()) == null)
        {
          iterator.remove();
        }
      }
    }
  }
  
  /**
   * Removes the task schedule definition from the list.
   * @param workRep work repository for which the schedule definition is to be removed.
   * @param schDef the schedule definition to remove.
   */
  public void removeTaskScheudleDefinition(String workRep, IBaseScheduleDefinition schDef){
    cache.lock(getKey());
    try{
      LightTaskScheduleDefinitionListData listData = (LightTaskScheduleDefinitionListData) cache.get(getKey());
      if(listData.workrep2LightScheduleDefMap.containsKey(workRep)){
        // Removal matches the stored OdiLightTaskSchedule whose schedule definition equals the given
        // schedule definition; an empty list is left in the map.
        Iterator<OdiLightTaskSchedule> iterator = listData.workrep2LightScheduleDefMap.get(workRep).iterator();
        while (iterator.hasNext())
        {
          if (iterator.next().getScheduleDefinition().equals(schDef))
          {
            iterator.remove();
            break;
          }
        }
        cache.put(getKey(),listData);
      }
    } finally{
      cache.unlock(getKey());
    }  
  }
     
}
