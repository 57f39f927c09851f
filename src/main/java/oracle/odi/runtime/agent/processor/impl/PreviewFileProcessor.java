/*
 * Serves a file preview request. It reads up to "PreviewAmount" characters from the location given
 * in "Url", decodes them with "Encoding" (ISO8859_1 by default), and returns them in a success
 * response. The location is opened as a URL first and, if that fails, as a local file. If the
 * local file cannot be found either, the original URL error is raised. An existing but zero-length
 * local file is rejected before any stream is opened. I/O and OdiRuntimeException failures are
 * logged and turned into ExecutionException, and an opened stream is closed on every exit.
 */
package oracle.odi.runtime.agent.processor.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

/**
 * processor implementation class to handle the OdiPreviewFile agent
 * request. This processor is responsible for retrieving the file's contents
 * and returning it to the client for previewing.
 *
 *
 */
public class PreviewFileProcessor extends SimpleAgentRequestProcessor {
  public PreviewFileProcessor() {
    super("OdiPreviewFile", null);
  }

  /**
   * Binds the processor to an in-process RuntimeAgent. Neither constructor supplies session
   * information.
   */
  public PreviewFileProcessor(RuntimeAgent pInternalAgent) {
    super("OdiPreviewFile", null, pInternalAgent);
  }

  @Override
  protected Object doProcessRequest(Map<String, String> pRequest,
                                    OdiInstance pOdiInstance) throws AgentRequestException {
    String urlPath = pRequest.get("Url");
    if (urlPath == null) {
      throw new ExecutionException("OdiPreviewFile", 0, "url is null");
    }
    String encoding = pRequest.get("Encoding")!=null?pRequest.get("Encoding"):"ISO8859_1";
    File file = new File(urlPath);
    // PreviewAmount sets the size of the character buffer and the upper limit on what is returned.
    int amount = Integer.valueOf(pRequest.get("PreviewAmount"));
    // Applies only when the path names an existing regular file. URLs and missing paths fall
    // through to the open attempts.
    if(file.isFile() && file.length() == 0){
      throw new OdiAgentException(
                                   AgentExceptionKey.ODI_AGENT_EMPTY_FILE_ERROR,
                                   getAgentName(),
                                   file.getName()
                                   );
    }
    else {
      InputStream inputStream = null;
      try {
            AgentTracker.notify(new OdiAgentMessage(
                                       AgentEventKey.AGENT_RECVD_DS_TEST,
                                       getAgentName(),
                                       urlPath));
          // try the path as a URL first, then as a local file
          try {
            URL url = new URL(urlPath);
            // A plain path such as "/data/a.csv" has no protocol, so new URL throws
            // MalformedURLException and control moves to the file fallback.
            inputStream = url.openStream();
          } catch (Exception e) {
            try {
              inputStream = new FileInputStream(new File(urlPath));
            } catch (FileNotFoundException e1) {
              // Rethrows the URL failure rather than the FileNotFoundException. The catches below
              // handle it only if it is an IOException or an OdiRuntimeException.
              throw e;
            }
          }
          Object details = convertStreamToString(inputStream,encoding,amount);
          return XmlBindHelper.getInstance().createOdiPreviewFileResponse(true, "success", details.toString());
      }
      catch (OdiRuntimeException e) {
      OdiAgentException ex = new OdiAgentException(
                                        AgentExceptionKey.ODI_AGENT_PREVIEW_FILE_ERROR,
                                        e, getAgentName());
      AgentLogger.log(ex);
        throw new ExecutionException("OdiPreviewFile"
                                         , 0
                                         , e);
      }catch (IOException e){
        OdiAgentException ex = new OdiAgentException(
          AgentExceptionKey.ODI_AGENT_PREVIEW_FILE_ERROR,
          e, getAgentName());
        AgentLogger.log(ex);
        throw new ExecutionException("OdiPreviewFile"
          , 0
          , e);

      }
      finally {
        if (inputStream != null) {
          try {
            // Close failures are ignored so that they cannot replace the response or the original
            // error.
            inputStream.close();
          } catch (IOException iox) {
            // It doesn't matter
          }
        }
      }
    }
  }

  /**
   * Makes a single read call, so it returns at most amount characters. For example, with amount
   * 100 on a 40-character file, the result is only those 40 characters.
   */
  static String convertStreamToString(InputStream is,String encoding, int amount)
      throws java.io.UnsupportedEncodingException, IOException{
    char[] b = new char[amount];
    BufferedReader reader = new BufferedReader(new InputStreamReader(is,encoding));
    int nchars = reader.read(b,0,amount);
    return new java.lang.String(b,0,nchars);
  }

}
