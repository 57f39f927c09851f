package oracle.odi.spark;

import java.io.OutputStream;

/**
 * A processor for the task error stream.  Fails the task when the recorded
 * output contains a Python traceback.
 *
 */
public class SparkTransFileErrProcessor extends SparkTransFileOutProcessor
{

	/**
	 * The shared capture and parsing come from the parent; only the failure check is changed here.
	 */
	public SparkTransFileErrProcessor(OutputStream streamTo)
	{
		super(streamTo);
	}
	
	@Override
	protected void processFinished() throws Exception
	{
		// Reads the captured stderr and sets no id, URL or summary; the only effect is an
		// exception when a traceback header is present.
		processBuffer(buf, 0, count);
		String messageBody = new String(messageBuffer.array(), 0, messageBuffer.position());
		int idx = messageBody.indexOf(TRACEBACK_MOST_RECENT_CALL_LAST);
		if(idx >= 0){
			throw new Exception(messageBody.substring(idx));
		}
	}

	
}
