/*
 * Fetches one Oozie job's details from the Oozie web service over HTTP and turns the JSON reply
 * into audit data on a caller-supplied AuditSession. The constructor only stores the connection
 * settings and the job id. perform builds the job URL from them, reads the whole reply with
 * readURL, logs it, and passes it to RetrieveWithJsonSimpleParser.parseUrl. Parse failures are
 * logged as warnings and rethrown.
 */
package oracle.odi.runtime.hadoop.audit.retrieve;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.runtime.hadoop.audit.model.AuditSession;

public class RetrieveAudit
{
	private String m_OozieHost;
	private int m_OoziePort;
	private String m_OozieWebContext;
	private String m_TimeZone;
	private String m_OozieJobId;
	
	private static Logger s_logger = Logger.getLogger(RetrieveAudit.class.getName());

	public RetrieveAudit(String pOozieHost, int pOoziePort,
			String pOozieWebContext, String pOozieJobId,
			String pTimeZone) 
	{
		this.m_OozieHost = pOozieHost;
		this.m_OoziePort = pOoziePort;
		this.m_TimeZone  = pTimeZone;
		this.m_OozieJobId = pOozieJobId;
		this.m_OozieWebContext = pOozieWebContext;
		
	}

	public AuditSession perform(AuditSession pSession) throws Exception
    {
		
		String urlStr = "http://" + m_OozieHost + ":" + m_OoziePort + "/" + m_OozieWebContext + "/v1/job/" + m_OozieJobId + "?show=info&timezone=" + this.m_TimeZone;
		String wsContent = readURL(urlStr);
		s_logger.info("WebService result is " + wsContent);

		AuditSession sess = null;
		
		try {
			// parseUrl fills in and returns the same pSession object. It returns null only when
			// wsContent is null.
			sess = RetrieveWithJsonSimpleParser.parseUrl(pSession, wsContent);
		} catch (Exception ex) {
			s_logger.log(Level.WARNING, "Raised in RetrieveAudit.perform()",ex);
			throw ex;
		}
		
		return sess;
		
	}

	public static String   readURL(String pUrl) throws IOException {
		URL url = new URL(pUrl);
		// Lines are joined with no separator, so line breaks in the reply are dropped. If the
		// stream is empty, the first readLine gives null and the method returns null.
		BufferedReader logReader = new BufferedReader(new InputStreamReader(url.openStream()));
		String line = logReader.readLine();
		String result = line;
		while (  (line = logReader.readLine()) != null  ) {
			result += line;
		}

		return result;
	}
}
