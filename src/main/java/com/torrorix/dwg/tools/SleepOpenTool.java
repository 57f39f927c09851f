/*
 * Pauses the calling thread for a number of milliseconds read from the -DELAY parameter. The delay
 * text reaches MDelay through actionSetProperty, either from main's command line or, inside
 * execute, from the single declared parameter when MDelay is still null or empty. verifyProperty
 * rejects missing text, and execute parses it as a float and truncates it before sleeping.
 */
package com.torrorix.dwg.tools;

import com.torrorix.core.SnpsObject;
import com.torrorix.sql.SnpsMissingParametersException;

import java.util.Vector;

import oracle.odi.sdk.opentools.IOpenToolParameter;
import oracle.odi.sdk.opentools.OpenToolAbstract;
import oracle.odi.sdk.opentools.OpenToolExecutionException;
import oracle.odi.sdk.opentools.OpenToolParameter;

/**
 * A very simple OpenTool that sleeps for the delay (in ms) given by the -DELAY parameter.
 */
public class SleepOpenTool extends OpenToolAbstract
{
    /**
     * Raw delay text, stored as given; it is parsed only in execute, so a non-numeric value fails
     * there and not when it is set.
     */
    protected String MDelay;
    protected static String PARAM_DELAY="-DELAY";
    
    @Override
    public String getVersion()
    {
        return "1"; //$NON-NLS-1$
    }

    @Override
    public String getProvider()
    {
        return "1"; //$NON-NLS-1$
    }

    @Override
    public String getSyntax()
    {
        return "1"; //$NON-NLS-1$
    }

    @Override
    public String getDescription()
    {
        return "1"; //$NON-NLS-1$
    }

    /**
     * This OpenTool has a single parameter
     */
    IOpenToolParameter[] mParameters =
        new IOpenToolParameter[] {new OpenToolParameter("-DELAY")};

    @Override
    public IOpenToolParameter[] getParameters()
    {
        return mParameters;
    }

    @Override
    public String getIcon(int pIconType)
    {
		return "1";  //$NON-NLS-1$
    }
    


    /* Entry point to execute the business logic */
    @Override
    public void execute() throws OpenToolExecutionException
    {
        // Falls back to the declared parameter only when no value was set directly, so a value set
        // through actionSetProperty wins.
        if (MDelay==null || "".equals(MDelay))
        	actionSetProperty(mParameters[0].getName(), (String)mParameters[0].getValue());

      // Parsing through Float accepts fractional text and truncates it: "1500.7" sleeps 1500 ms.
      long mDelay=Float.valueOf(MDelay).longValue();
      try {
			Thread.sleep(mDelay);
		} catch (InterruptedException ex) {
				throw new OpenToolExecutionException(ex);
		}
    }


    

	 protected boolean actionSetProperty(String paramname,String paramvalue)
	 {
	    boolean knowparam=false;
	    // Upper-casing the name lets "-delay" match too; any other name returns false and leaves
	    // MDelay unchanged.
	    if (paramname.toUpperCase().equals(PARAM_DELAY))
	    {
	      this.MDelay=paramvalue;
	      knowparam=true;
	    }
	    return knowparam;
	 }

	 public static void main(String args[])
	 {
	    int retCode=0;
	    try
	    {
		      SleepOpenTool sleep=new SleepOpenTool();
		      if (args.length<1)
		      {
		        args=new String[1];
		        // With no arguments the tool behaves as if given -DELAY=5000, a five-second sleep.
		        args[0] = "-DELAY=5000";
		      }
		      Vector<String[]> cmdline = SnpsObject.treatCommandLine(args,'=');
		      // Only the first parsed name/value pair is applied; further arguments are ignored.
		      sleep.actionSetProperty(cmdline.get(0)[0],cmdline.get(0)[1]);
		      sleep.execute();
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	      retCode=1;
	    }
	    finally
	    {
	      // The exit code is 0 after a full sleep and 1 after any exception.
	      System.exit(retCode);
	    }
	 }
	 public void verifyProperty() throws SnpsMissingParametersException
		{
			// Unlike execute's check, whitespace-only text also counts as missing here.
			if (this.MDelay==null || this.MDelay.trim().length()==0)
					throw new SnpsMissingParametersException(PARAM_DELAY);
		}


}
