/*
 * Lets a client create objects of classes that implement SnpsRemoteFunction inside the agent, then
 * call their public methods by name. A request without "ObjectId" loads "ClassName", checks its
 * type, instantiates it through the no-argument constructor and registers it under a new numeric
 * id. A request with an id reuses the registered object. The method named by "Method" is invoked
 * either with no arguments or with the single String "Parameter", and the result text and a status
 * code go into the response. The registry belongs to the processor instance, and this code never
 * removes entries.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.dwg.function.SnpsRemoteFunction;
import com.torrorix.res.SnpResObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.invocation.response.OdiRemoteObjectRequestAckType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

import org.springframework.util.StringUtils;

public class RemoteObjectRequestProcessor extends SimpleAgentRequestProcessor {
  private static final String PARAM_TYPE_STRING = "java.lang.String";
  /**
   * The message reported when the requested class is not a SnpsRemoteFunction, resolved once
   * through SnpResObject.
   */
  private static final String MSG_CLASS_MUST_SNPSFUNCTION = SnpResObject.getString("L'objet_distant_Torrorix_(");

  /**
   * Maps id strings to live objects. Each id is the map size plus one at insertion, giving "1",
   * "2" and so on in creation order.
   */
  private Map mObjectMap = new LinkedHashMap();

  public RemoteObjectRequestProcessor() {
    super("OdiRemoteObjectRequest", null);
  }



  @Override
  protected Object doProcessRequest(Map<String, String> pRequest, OdiInstance pOdiInstance) throws AgentRequestException {
    JAXBElement<OdiRemoteObjectRequestAckType> response = null;
    try {
      String className = pRequest.get("ClassName");
      String objectId = pRequest.get("ObjectId");
      String method = pRequest.get("Method");
      String parameter = pRequest.get("Parameter");
      AgentLogger.finer("OdiRemoteObjectRequest");
      Object remote;
      if (StringUtils.hasText(objectId)) {
        remote = mObjectMap.get(objectId);
        if (remote == null) {
          throw new ExecutionException("OdiRemoteObjectRequest",0, "No object with this id : " + objectId);
        }
      } else{
        //Check the class type before instantiating it
        Class remoteClass = Class.forName(className, false, RemoteObjectRequestProcessor.class.getClassLoader());
        // The class was loaded without initialization, so a class rejected here never has its
        // static initializers run.
        if (!SnpsRemoteFunction.class.isAssignableFrom(remoteClass))
          throw new ExecutionException("OdiRemoteObjectRequest",0, MSG_CLASS_MUST_SNPSFUNCTION);
        remote = remoteClass.newInstance();
        // For example, with two objects already registered, the new one gets "3" and that id is
        // echoed back to the client.
        objectId = Integer.toString(mObjectMap.size() + 1);
        mObjectMap.put(objectId, remote);
      }


      // Once the response exists, later failures are reported inside it instead of being thrown.
      response = XmlBindHelper.getInstance().createOdiRemoteObjectResponse();
      response.getValue().setObjectId(objectId);
      response.getValue().setMethod(method);

      Class[] prototype = null;
      Object[] parameters = null;

      // Without a Parameter, the lookup targets a no-argument method through a null prototype.
      // With one, it targets a method taking exactly one String.
      if (parameter != null) {
        prototype = new Class[] { Class.forName(PARAM_TYPE_STRING) };
        parameters = new Object[] { parameter };
      }
      //call the targeted method
      Object result = remote.getClass().getMethod(method,prototype).invoke(remote,parameters);
      if(result!= null){
        response.getValue().setResult(result.toString());
      }
      // Code 0 means success. A null result leaves the result field unset.
      response.getValue().setCode(0);
      return response;
    } catch (Exception e) {
      AgentLogger.log(OdiLevels.FINE, LoggerUtils
          .getNonNullExceptionMessage(e), e);
      // Failures before the response exists, such as an unknown id, an unloadable or wrong class,
      // or a failed instantiation, become ExecutionException. Failures during method lookup or
      // invocation instead return code 1 with the exception text.
      if(response==null)
        throw new ExecutionException("OdiRemoteObjectRequest",0, e);
      else{
        //In this case, just report the error back to the client
        response.getValue().setCode(1);
        response.getValue().setResult(e.toString());
        return response;
      }
    }
  }


}
