/*
 * Captures up to 1 MiB of a Spark job's standard output as it streams through, and when the stream
 * finishes derives an external application id and monitoring URL from that text. processBuffer
 * copies each chunk into messageBuffer before passing the same arguments to the parent. At finish,
 * getMaster classifies the value after --master in the OS command, the matching switch branch
 * searches the captured text for known log phrases, and trimByToken cuts the id or host out of
 * them. The id, URL and whole captured text are handed to the parent, and a Python traceback in
 * the text then fails the task.
 */
package oracle.odi.spark;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import oracle.odi.runtime.execution.OdiCommandStreamProcessor;

/**
 * A processor for the standard task out stream.  Records the whole process stdout
 * for display upon task finalization.
 *
 */
public class SparkCommandOutProcessor extends OdiCommandStreamProcessor
{
	protected static final String TRACEBACK_MOST_RECENT_CALL_LAST = "Traceback (most recent call last)";	
	private static final String  sparkAppIdToken = "Connected to Spark cluster with app ID ";	
	private static final String  yarnAppIdToken = "Submitted application ";
	private static final String  yarnServerToken = "Connecting to ResourceManager at";
	
	private static final String  stServerToken1_1 = "Connecting to master spark://";
	
	private static final String  stServerToken1_3 = "Connecting to master akka.tcp://sparkMaster@";
	
	private static final String  YARN_WEB_PORT = "yarn-web-port";
	private static final String  SPARK_WEB_PORT = "spark-web-port";	
	
	private static final int MESSAGE_BUFFER_LIMIT = 1024 * 1024;
	
	protected ByteBuffer messageBuffer = ByteBuffer.allocate(MESSAGE_BUFFER_LIMIT);
	
	protected static final int MASTER_UNKNOWN = 1;
	protected static final int MASTER_LOCAL = 2;
	protected static final int MASTER_STANDARD_ALONE_CLUSTER = 3;
	protected static final int MASTER_YARN_CLIENT = 4;

	
	public SparkCommandOutProcessor(OutputStream streamTo)
	{
		super(streamTo);
	}
	
	/**
	 * Stores as much of each chunk as still fits in messageBuffer, then passes the whole chunk to
	 * the parent and returns its result; with 100 bytes of room left and len 300 only the first
	 * 100 are kept, and once full nothing more is captured.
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
		
		int idx = this.getOsCommand().indexOf("--master");
		if(idx > 0){
			// Splitting on single spaces makes tokens[1] the master value, e.g. "--master
			// yarn-client app.py" gives yarn-client; a double space leaves tokens[1] empty and the
			// mode UNKNOWN.
			String[] tokens = this.getOsCommand().substring(idx).trim().split("[ ]");
			if(tokens.length > 1){
				if(tokens[1].indexOf("spark://") >= 0){
					// standard alone cluster 
					master = MASTER_STANDARD_ALONE_CLUSTER;
				}
				else if(tokens[1].indexOf("yarn-client") >= 0){
					// yarn mode
					master = MASTER_YARN_CLIENT;
				}
				else if(tokens[1].indexOf("local") >= 0){
					// local 
					master = MASTER_LOCAL;
				}
			}
		}
		return master;
	}

	/**
	 * Returns the trimmed text after the first beginChar (if given) and before the next endChar
	 * (if given), or "" when a requested delimiter is absent; e.g. (null, ':') on " m1:7077 ..."
	 * gives "m1".
	 */
	private String trimByToken(String input, Character beginChar, Character endChar){
		int idx = 0;
		if(beginChar != null){
			idx = input.indexOf(beginChar);
			if(idx >= 0){
				input = input.substring(idx + 1);
			}
		}
		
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
		// Runs the inherited buf up to count through processBuffer so those bytes are captured
		// before the buffer is decoded.
		processBuffer(buf, 0, count);
		
		String messageBody = new String(messageBuffer.array(), 0, messageBuffer.position());
		
		int master = this.getMaster();

		int sparkWebPort = 18080;
		int yarnWebPort = 8088;
				
		Map<String, String> map = this.getSrcDataServerProps();
		
		// A non-numeric property value makes Integer.valueOf throw here, before any id or URL is
		// set.
		if(map.containsKey(SPARK_WEB_PORT)){
			sparkWebPort = Integer.valueOf(map.get(SPARK_WEB_PORT));
		}
		if(map.containsKey(YARN_WEB_PORT)){
			yarnWebPort = Integer.valueOf(map.get(YARN_WEB_PORT));
		}
		
		String applicationId = "";
		String externalUrl = "";

		switch (master) {
			case MASTER_LOCAL:
			   // identify local one  
			   applicationId = "spark-local-" + new java.util.Date();
			   break;
			case MASTER_STANDARD_ALONE_CLUSTER:
					 // fetch application id
				 int idx = messageBody.indexOf(sparkAppIdToken);
				 
				 if(idx >= 0){
					 // The id is the rest of the line after the phrase; if no newline follows,
					 // trimByToken returns "" and the fallback id below is used.
					 applicationId = messageBody.substring(idx +  sparkAppIdToken.length());
					 applicationId = trimByToken(applicationId, null, '\n');
					 if( !applicationId.isEmpty()){
						 String serverConnected = "";
						 idx = messageBody.indexOf(stServerToken1_1);
						 if(idx >= 0){
							 serverConnected = messageBody.substring(idx +  stServerToken1_1.length());
							 serverConnected = trimByToken(serverConnected, null, ':');
							 externalUrl = serverConnected.isEmpty()? "" : "http://" + serverConnected + ":" + sparkWebPort + "/app/?appId=" + applicationId; 
						 }
						 
						 idx = messageBody.indexOf(stServerToken1_3);
						 if( externalUrl.isEmpty() && idx >= 0){
							 serverConnected  = messageBody.substring(idx +  stServerToken1_3.length());
							 serverConnected  = trimByToken(serverConnected, null, ':');
							 externalUrl = serverConnected.isEmpty()? "" : "http://" + serverConnected + ":" + sparkWebPort + "/app/?appId=" + applicationId; 
						 }
					 }
				 }
				 if(applicationId.isEmpty()){
				   applicationId = "spark-standard-alone-" + new java.util.Date();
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
							 // Keeps the text between '/' and ':', so " rm/h1:8032" yields h1.
							 serverConnected = trimByToken(serverConnected, '/', ':');
							 externalUrl = serverConnected.isEmpty()? "" : "http://" + serverConnected + ":" + yarnWebPort + "/cluster/app/" + applicationId; 
						 }
					 }
				 }
				 if(applicationId.isEmpty()){
					 applicationId = "spark-yarn-client-" + new java.util.Date();
				 }
				 break;
			default:
				applicationId = "spark-unknown-" + new java.util.Date();
				 break;
		}
		
		// Id, URL and summary are set before the traceback check so they are recorded even when
		// the task then fails.
		this.setExternalId(applicationId);
		this.setExternalUrl(externalUrl);

		this.setSummaryMessage(messageBody);

		int idx = messageBody.indexOf(TRACEBACK_MOST_RECENT_CALL_LAST);
		if(idx >= 0){
			throw new Exception(messageBody.substring(idx));
		}
	}
}
