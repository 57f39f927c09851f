package oracle.odi.runtime.agent.utils;

import com.torrorix.dwg.snpreference.SnpReference;

import java.lang.ref.WeakReference;

public class ScriptEngineOdiRefThreadLocal
{
  // A ThreadLocal variable. Holds the ODIREF of the current session this thread is associated
  // with, or null if there is no session.
  private static final ThreadLocal<WeakReference<SnpReference>> SCRIPTING_ODIREF = new ThreadLocal<WeakReference<SnpReference>>() 
  {

        /**
       * Gets the initial value of threadlocal for the current thread
       *
       * @return initial value of threadlocal
       */
      @Override
		protected WeakReference<SnpReference> initialValue()
      {
          // A thread that never stored a reference sees null, not an empty WeakReference.
          return null;
      }
  }; 
  
  /**
   * Gets the snpref of the current session associated with this thread, if any
   * 
   * @return The SnpRef of the current session, null if there is no session
   *         running
   */
  public static WeakReference<SnpReference> getOdiRefForCurrentThread() 
  {
    return SCRIPTING_ODIREF.get();
  }

  /**
   * Stores the snpReference of the session running in the current thread.
   */
  public static void storeOdiRefForCurrentThread(SnpReference pSnpRef) 
  {
    //An existing Odiref is simply replaced below
    if(SCRIPTING_ODIREF.get() != null && SCRIPTING_ODIREF.get().get() != null) 
    {
    }

    // Passing null clears the value but keeps the thread local entry, unlike
    // removeOdiRefForCurrentThread.
    if (pSnpRef == null) {
        //Unset the session ref from this session
        SCRIPTING_ODIREF.set(null);
    }
    else {
        SCRIPTING_ODIREF.set(new WeakReference<>(pSnpRef));
    }
  }
  
  /**
   * Drops this thread's entry entirely, which matters for pooled threads reused by later sessions.
   */
  public static void removeOdiRefForCurrentThread(){
    SCRIPTING_ODIREF.remove();
  }
}
