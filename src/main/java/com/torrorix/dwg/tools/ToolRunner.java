package com.torrorix.dwg.tools;

import com.torrorix.core.SnpsObject;
import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.dwg.function.SnpsOpenToolFunction;

import java.util.Vector;

import junit.framework.TestCase;

import oracle.odi.runtime.agent.invocation.StopType;

/**
 * This class is use to run asyncronously a ODITools class.
 * It could be a SnpsToolsFunction execution (odiFtpGet ...),
 * or and a Wizard OpenTool execution.
 * We could kill this execution.
 */
class ToolRunner
{
  public static final int DEFAULT_POLLING_INTERVAL = 1000;
  public static final int DEFAULT_TIMEOUT = 60000;
  /**
   * Max time in ms to wait a ToolThread start the session.
   * We wait the internal ToolThread beore stop it again. *
   */
  private static final int MAX_TOOL_THREAD_START_WAIT_TIME = 1000;
  /**
   * The default ToolThread execution time.
   * Waiting that the thread really start.
   */
  private static final int DEFAULT_RUN_TIME_BEFORE_STOP = 1000;
  
  /**
   * Used by callers as runningTimeBeforeStop for tools that need longer before being stopped.
   */
  public static final int LONG_RUN_TIME_BEFORE_STOP = 19666;
  
  /**
   * Poling intervall to wait a ToolThread stop the session.
   * Used for the total poling time because we kill the session.*
   */
  private static final int STOP_WAIT_POLLING_INTERVAL = 1000;
  /**
   * max number of poling cycle to wait a ToolThread stop the session.
   * Used for the total poling time because we kill the session.*
   */
  private static final int MAX_TOOL_THREAD_STOP_WAIT_POLLING_CYCLES = 30;
  /**
   * The ODITool instance to test. 
   * Could be a SnpsToolsFunction execution (odiFtpGet ...),
   * or and a Wizard OpenTool execution.
   */
  private SnpsFunctionBase _fc;
  /**
   * The ToolThread cmdline for to execute by ToolRunner.
   */
  private String[] _args;
  /**
   * The Thread executing the ToolRunner.
   */
  private Thread _thread;
  
  /**
   * Written by the worker thread and read by the test thread after join, which orders the write
   * before the read.
   */
  private Exception exception=null;
  /**
   * 
   * @param fc    the ODITool instance to test. 
   * @param args  the ToolThread cmdline for to execute by ToolRunner.
   */
  public ToolRunner(SnpsFunctionBase fc, String[] args)
  {
    this(fc, args, null);
  }

  public ToolRunner(SnpsFunctionBase fc, String[] args, Runnable runnable)
  {
    _fc    = fc;
    _args  = args;
    if (runnable==null) {
	    runnable = new Runnable()
	    {
	      public void run()
	      {
	        try
	        {
	          _fc.actionExecute();
	        }
	        catch (Exception ex)
	        {
              ex.printStackTrace();
              // Only OpenTool functions record their failure; other tools' exceptions are just
              // printed.
              if (_fc instanceof SnpsOpenToolFunction)
            	  exception=ex;
	        }
	      }
	    };
    }
    _thread = new Thread(runnable);
  }
  
  /**
   * Test the ODITool instance collaboration with the ToolThread.
   * We start the Thread and kill it inside DEFAULT_RUN_TIME_BEFORE_STOP.
   */
  public void test() throws Exception{
	  test(DEFAULT_RUN_TIME_BEFORE_STOP);
  }

  /**
   * Test an ODITool instance collaboration with the ToolThread.
   * We start the Thread and kill it inside runningTimeBeforeStop.
   * 
   * @param runningTimeBeforeStop 
   *          The ToolThread execution time.
   */
  public void test(int runningTimeBeforeStop) throws Exception
  {
    // Each step asserts on thread liveness, so the order start, wait, stop, wait is required; a
    // tool that ends before stop fails the test.
    start();
    killImmediate(runningTimeBeforeStop);
    verifyKilled();
    // A stored OpenTool failure is rethrown only after the thread was confirmed dead.
    if (_fc instanceof SnpsOpenToolFunction && getException()!=null)
    	throw getException();
  }

  public void start() throws Exception
  {
	Vector<String[]> cmdline = SnpsObject.treatCommandLine(_args, '=');
    _fc.setParameters(cmdline);
    // Parameters are set and verified before the thread starts, so a missing parameter fails
    // without launching the tool.
    _fc.verifyProperty();

    _thread.start();

    // Let the thread for the set-up and be stopable
    _thread.join(DEFAULT_RUN_TIME_BEFORE_STOP);
    TestCase.assertTrue("The tool should be running: " + _fc.getClass().getName()
               ,_thread.isAlive()
               );  
    
  }
  public void killImmediate(int runningTimeBeforeStop) throws Exception
  {
    // Let the thread run for some time before stoping it
	if (runningTimeBeforeStop>0)
		_thread.join(runningTimeBeforeStop);
    TestCase.assertTrue(
        "The tool should be running: " + _fc.getClass().getName(),
        _thread.isAlive());

    // Stop the thread and let it a bit time to finish
    _fc.stop(StopType.IMMEDIATE, null);
  }
  
  public void verifyKilled() throws Exception{
    // Joins on a finished thread return at once, so this waits at most 30 × 1000 ms = 30 s, less
    // if the thread ends sooner.
    for (int n = 0; n < MAX_TOOL_THREAD_STOP_WAIT_POLLING_CYCLES; n++)
    {
      _thread.join(STOP_WAIT_POLLING_INTERVAL);
    }

    TestCase.assertTrue("The tool should have been killed: " + _fc.getClass().getName(),
               !_thread.isAlive());
    
  }

public Exception getException() {
	return exception;
}

}
