package oracle.odi.domain.project.interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfilingHelper
{

  /**
   * Holds a result entry 
   *
   */
  public static class ProfileResult
  {
    private String mName    = null; 
    private long   mValue   = 0;
    private long   mCurrentTimeMillis  = 0;

    public ProfileResult(String pName)
    {
      this.mName =  pName;
    }
    
    /**
     * Increments the value of this result
     * @param pIncrement value to add to the current profiling
     */  
    private void inc(long pIncrement)
    {
      this.mValue  += pIncrement;  
    }
  }
  
  /**
   * Shared static state with no synchronization, kept in insertion order. Results build up across
   * runs and are never reset.
   */
  private static Map<String, ProfileResult>  mLogs = new LinkedHashMap<String, ProfileResult>();
  
  /**
   * Launch the profiling to evaluate the time lapsed between 
   * the start and the end.
   * @param pProfName Name of the results (it will be used to identify the result in the map)
   */
  public static void startProfiling(String pProfName)
  {
    ProfileResult r = mLogs.get(pProfName);
    if(r==null)
    {
      // Calling start again on a name resets its start time without adding time, so nested or
      // overlapping runs of one name lose time.
      mLogs.put(pProfName, r = new ProfileResult(pProfName)); 
    }
    
    r.mCurrentTimeMillis = System.currentTimeMillis();
  }
 
  /**
   * Ends the profiling. The result for this execution is now recorded
   * and added to the global result available in the map
   * @param pProfName Name of the results (it will be used to identify the result in the map)
   */
  public static void endProfiling(String pProfName)
  {
    ProfileResult r = mLogs.get(pProfName);
    // Throws a NullPointerException if startProfiling was never called for this name.
    r.mValue += (System.currentTimeMillis() - r.mCurrentTimeMillis);
  }

  public static void printResults()
  {
    List<ProfileResult> res = new ArrayList<ProfileResult>(mLogs.values());
    Collections.sort(res, new Comparator<ProfileResult>()
            {
            public int compare(ProfileResult pO1, ProfileResult pO2)
            {
              // Prints in ascending total time, so the most costly entry comes last.
              return new Long(pO1.mValue).compareTo(new Long(pO2.mValue)); 
            }
          });
    
    
    for (Iterator<ProfileResult> iterator = res.iterator(); iterator.hasNext();)
    {
      ProfileResult profileResult = iterator.next();
      System.out.println(profileResult.mName + " : " + profileResult.mValue);
    }
  }
}
