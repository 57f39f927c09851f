/*
 * Records up to 1 MiB of a Spark job's standard output as it streams and, when the stream ends,
 * derives an external application id and monitoring URL from it. processBuffer fills messageBuffer
 * before delegating each chunk to the parent. processFinished reads the web ports from environment
 * variables, lets getMaster pick the mode from the --master value, extracts id and host from known
 * log phrases with trimByToken, and falls back to a prefixed timestamp id. It then publishes id,
 * URL and the full text, and throws if a Python traceback appears; SparkTransFileErrProcessor
 * reuses the capture and the traceback check.
 */
package oracle.odi.spark;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.odi.runtime.execution.OdiCommandStreamProcessor;

/**
 * A processor for the standard task out stream.  Records the whole process stdout
 * for display upon task finalization.
 *
 */
public class SparkTransFileOutProcessor extends OdiCommandStreamProcessor
{
	/**
	 * Searched in the captured text at the end; the exception message is everything from this
	 * marker onward.
	 */
	protected static final String TRACEBACK_MOST_RECENT_CALL_LAST = "Traceback (most recent call last):";	
	private static final String  sparkAppIdToken = "Connected to Spark cluster with app ID ";	
	private static final String  yarnAppIdToken = "Submitted application ";
	private static final String  yarnServerToken = "Connecting to ResourceManager at";
	
	private static final String  stServerToken1_1 = "Connecting to master spark://";
	
	private static final String  stServerToken1_3 = "Connecting to master akka.tcp://sparkMaster@";
	
	private static final String  YARN_WEB_PORT = "yarn-web-port";
	private static final String  SPARK_WEB_PORT = "spark-web-port";	
	
	private static final String  MASTER_PARAM = "--master";
	
	private static final String  SPARK_URI_PREFIX = "spark://";
	private static final String  HTTP_URI_PREFIX = "http://";
	private static final String  YARN_CLIENT_PARAM = "yarn-client";
	private static final String  MASTER_PARAM_LOCAL = "local";
	private static final String  MASTER_STAND_ALONE_APP_PREFIX = "/app/?appId=";
	private static final String  YARN_CLUSTER_APP_PREFIX = "/cluster/app/";	
	
	
	private static final int MESSAGE_BUFFER_LIMIT = 1024 * 1024;
	
	/**
	 * Only bytes up to position are decoded at finish; the buffer is never cleared, so one
	 * instance captures one run.
	 */
	protected ByteBuffer messageBuffer = ByteBuffer.allocate(MESSAGE_BUFFER_LIMIT);
	
	protected static final int MASTER_UNKNOWN = 1;
	protected static final int MASTER_LOCAL = 2;
	protected static final int MASTER_STANDARD_ALONE_CLUSTER = 3;
	protected static final int MASTER_YARN_CLIENT = 4;

	/**
	 * Each prefix is followed by the yyyy-MM-dd HH:mm:ss time of processFinished when no id can be
	 * read from the output.
	 */
	protected static final String APPNAME_MASTER_LOCAL_PREFIX = "spark-local-";
	protected static final String APPNAME_MASTER_ALONE_CLUSTER_PREFIX = "spark-standard-alone-";
	protected static final String APPNAME_MASTER_YARN_CLIENT_PREFIX = "spark-yarn-client-";	
	
	protected static final String APPNAME_MASTER_UNKNOWN_PREFIX = "spark-unknown-";
	
	public SparkTransFileOutProcessor(OutputStream streamTo)
	{
		super(streamTo);
	}
	
	/**
	 * Copies min(len, remaining) bytes, so output past MESSAGE_BUFFER_LIMIT is still passed to the
	 * parent but no longer captured; returns the parent's result.
	 */
	public int processBuffer(byte[] b, int off, int len) throws IOException
	{
		if(messageBuffer.remaining() > 0){
			messageBuffer.put(b, off, len > messageBuffer.remaining() ? messageBuffer.remaining() : len); 
		}
		return super.processBuffer(b, off, len);
	}
	
	public int getMaster(){
		int master = MASTER_UNKNOWN;
		master = MASTER_UNKNOWN;
		
		int idx = this.getOsCommand().indexOf(MASTER_PARAM);
		if(idx > 0){
			// With "--master local[2] job.py" the tokens are "--master", "local[2]", "job.py", so
			// tokens[1] holds the mode value.
			String[] tokens = this.getOsCommand().substring(idx).trim().split("[ ]");
			if(tokens.length > 1){
				if(tokens[1].indexOf(SPARK_URI_PREFIX) >= 0){
					// standard alone cluster 
					master = MASTER_STANDARD_ALONE_CLUSTER;
				}
				else if(tokens[1].indexOf(YARN_CLIENT_PARAM) >= 0){
					// yarn mode
					master = MASTER_YARN_CLIENT;
				}
				else if(tokens[1].indexOf(MASTER_PARAM_LOCAL) >= 0){
					// local 
					master = MASTER_LOCAL;
				}
			}
		}
		return master;
	}

	/**
	 * E.g. ('/', ':') on " rm/h1:8032 x" drops up to '/' then cuts at ':' giving "h1"; if either
	 * requested delimiter is missing the result is "".
	 */
	private String trimByToken(String input, Character beginChar, Character endChar){
		int idx = 0;
		if(beginChar != null){
			idx = input.indexOf(beginChar);
			if(idx >= 0){
				input = input.substring(idx + 1);
			}
		}
		
		// Skipped when beginChar was requested but absent, leaving idx at -1 so "" is returned.
		if(idx >= 0 && endChar != null){
			idx = input.indexOf(endChar);
			if(idx >= 0){
				input = input.substring(0, idx);
			}
		}

		return idx >= 0? input.trim() : "";

	}
	
	@Override
	protected void processFinished() throws Exception
	{
		// Feeds the inherited buf up to count through processBuffer so those bytes are captured
		// before decoding.
		processBuffer(buf, 0, count);
		
		String messageBody = new String(messageBuffer.array(), 0, messageBuffer.position());
		
		// a fixed pattern, since the default format is locale sensitive
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = df.format(new Date());
		
		int master = this.getMaster();

		int sparkWebPort = 18080;
		int yarnWebPort = 8088;
				
		// get environment variables
		String envSparkWebPort = System.getenv(SPARK_WEB_PORT); 
		String envYarnWebPort = System.getenv(YARN_WEB_PORT);
        // Environment variables spark-web-port and yarn-web-port override the defaults 18080 and
        // 8088; a non-numeric value makes parseInt throw before any id is set.
        sparkWebPort = null != envSparkWebPort? Integer.parseInt(envSparkWebPort) : sparkWebPort;
        yarnWebPort = null != envYarnWebPort? Integer.parseInt(envYarnWebPort) : yarnWebPort;

		String applicationId = "";
		String externalUrl = "";

		switch (master) {
			case MASTER_LOCAL:
			   // identify local one  
			   applicationId = APPNAME_MASTER_LOCAL_PREFIX + dateTime;
			   break;
			case MASTER_STANDARD_ALONE_CLUSTER:
					 // fetch application id
				 int idx = messageBody.indexOf(sparkAppIdToken);
				 
				 if(idx >= 0){
					 applicationId = messageBody.substring(idx +  sparkAppIdToken.length());
					 // The id is the remainder of that line; without a following newline it
					 // becomes "" and the timestamp fallback applies.
					 applicationId = trimByToken(applicationId, null, '\n');
					 if( !applicationId.isEmpty()){
						 String serverConnected = "";
						 idx = messageBody.indexOf(stServerToken1_1);
						 if(idx >= 0){
							 serverConnected = messageBody.substring(idx +  stServerToken1_1.length());
							 serverConnected = trimByToken(serverConnected, null, ':');
							 externalUrl = serverConnected.isEmpty()? "" : HTTP_URI_PREFIX + serverConnected + ":" + sparkWebPort + MASTER_STAND_ALONE_APP_PREFIX + applicationId; 
						 }
						 
						 idx = messageBody.indexOf(stServerToken1_3);
						 if( externalUrl.isEmpty() && idx >= 0){
							 serverConnected  = messageBody.substring(idx +  stServerToken1_3.length());
							 serverConnected  = trimByToken(serverConnected, null, ':');
							 externalUrl = serverConnected.isEmpty()? "" : HTTP_URI_PREFIX + serverConnected + ":" + sparkWebPort + MASTER_STAND_ALONE_APP_PREFIX + applicationId;
						 }
					 }
				 }
				 // Also reached when the phrase is absent, so this branch always leaves a
				 // non-empty id.
				 if(applicationId.isEmpty()){
				   applicationId = APPNAME_MASTER_ALONE_CLUSTER_PREFIX + dateTime;
				 }  
				 break;
			case MASTER_YARN_CLIENT:
				 idx = messageBody.indexOf(yarnAppIdToken);
				 if(idx >= 0){
				 applicationId = messageBody.substring(idx +  yarnAppIdToken.length());
					 applicationId = trimByToken(applicationId, null, '\n');
					 if( !applicationId.isEmpty()){
						 idx = messageBody.indexOf(yarnServerToken);
						 if(idx >= 0){
							 String serverConnected = messageBody.substring(idx +  yarnServerToken.length());
							 serverConnected = trimByToken(serverConnected, '/', ':');
							 externalUrl = serverConnected.isEmpty()? "" : HTTP_URI_PREFIX + serverConnected + ":" + yarnWebPort + YARN_CLUSTER_APP_PREFIX + applicationId; 
						 }
					 }
				 }
				 if(applicationId.isEmpty()){
					 applicationId = APPNAME_MASTER_YARN_CLIENT_PREFIX + dateTime;
				 }
				 break;
			default:
				applicationId = APPNAME_MASTER_UNKNOWN_PREFIX + dateTime;
				 break;
		}
		
		// Set before the traceback check so id, URL and summary survive even when the task is then
		// failed.
		this.setExternalId(applicationId);
		this.setExternalUrl(externalUrl);

		this.setSummaryMessage(messageBody);

		int idx = messageBody.indexOf(TRACEBACK_MOST_RECENT_CALL_LAST);
		if(idx >= 0){
			throw new Exception(messageBody.substring(idx));
		}
	}
}
