package oracle.odi.agent.logging;

import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Foundation test handler for JDK logger
 */
public class TestHandler extends Handler 
{

	private Vector log = new Vector();

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	public void publish(LogRecord record) 
	{	
		System.out.println(record);
		// Vector is synchronized, so records published from other threads can be added safely.
		log.add(record);
	}
	
	/* (non-Javadoc)
	 * @see java.util.logging.Handler#close()
	 */
	public void close() 
	{
		// ignore - must override
	}
	
	/* (non-Javadoc)
	 * @see java.util.logging.Handler#flush()
	 */
	public void flush() 
	{
		// ignore - must override
	}

	/**
	 * Get the log entry as a vector
	 * @return A vector of log entries processed
	 */
	Vector getLog() 
	{
		// Returns the live Vector, not a copy, so callers see later records too.
		return log;
	}

	/**
	 * Trivial test to confirm that something has been 
	 * added to the log
	 */
	public boolean hasLogMessage() 
	{
		if (log.size() > 0)
		{
			return true;
		}
		
		return false;
	}
}
