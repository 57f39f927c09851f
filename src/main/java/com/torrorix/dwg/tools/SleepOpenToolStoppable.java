/*
 * Adds stopping to the sleep tool: stop sets a volatile flag that execute checks before and after
 * its single sleep. Setting the flag does not wake a thread already sleeping, so a stop during the
 * sleep takes effect only once the delay ends, while an interrupt ends the sleep at once. Either
 * way execute ends with an OpenToolExecutionException, and it returns normally only when neither
 * happened.
 */
package com.torrorix.dwg.tools;

import com.torrorix.core.SnpsObject;
import com.torrorix.sql.SnpsMissingParametersException;

import java.util.Vector;

import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.sdk.opentools.IOpenToolStoppable;
import oracle.odi.sdk.opentools.OpenToolExecutionException;

/**
 * A stoppable variant of the sleep OpenTool.
 */
public class SleepOpenToolStoppable extends SleepOpenTool implements IOpenToolStoppable
{


  /*Internal variable to say if we stop the tool*/
  private volatile boolean mStop=false;

  //this method is called if the user stop the session.
  @Override
  public void stop(StopType pStopType, String pOdiUser)
    throws OpenToolExecutionException
  {
    // The flag is volatile, so this write from the stopping thread is seen by the thread running
    // execute.
    mStop=true;
  }

  /* Entry point to execute the business logic */
  @Override
  public void execute() throws OpenToolExecutionException
  {
      if (MDelay==null || "".equals(MDelay))
      	actionSetProperty(mParameters[0].getName(), (String)mParameters[0].getValue());

      long mDelay=Float.valueOf(MDelay).longValue();
      // A stop that arrives before execute skips the sleep entirely.
      if (!mStop)
      try {
          Thread.sleep(mDelay);
    } catch (InterruptedException ex) {
		// An interrupt is recorded as a stop before it is reported.
		mStop=true;
		throw new OpenToolExecutionException("Session_Killed by interrupt");
	}
      // A stop received during the sleep is only reported here, after the full delay has passed.
      if (mStop)
    	  throw new OpenToolExecutionException("Session_Killed");
      
  }
  
  public static void main(String args[])
  {
     int retCode=0;
     try
     {
	      SleepOpenToolStoppable sleep=new SleepOpenToolStoppable();
	      if (args.length<1)
	      {
	        args=new String[1];
	        args[0] = "-DELAY=5000";
	      }
	      Vector<String[]> cmdline = SnpsObject.treatCommandLine(args,'=');
	      sleep.actionSetProperty(cmdline.get(0)[0],cmdline.get(0)[1]);
	      // Stopping first means this run skips the sleep, throws Session_Killed and exits with
	      // code 1.
	      sleep.stop(StopType.IMMEDIATE,null);
	      sleep.execute();
     }
     catch(Exception e)
     {
       e.printStackTrace();
       retCode=1;
     }
     finally
     {
       System.exit(retCode);
     }


  }



  @Override
public void verifyProperty() throws SnpsMissingParametersException
  {
      // Same rule as the parent class: null, empty or whitespace-only delay text is reported as
      // missing.
      if (this.MDelay==null || this.MDelay.trim().length()==0)
          throw new SnpsMissingParametersException(PARAM_DELAY);
  }


}
