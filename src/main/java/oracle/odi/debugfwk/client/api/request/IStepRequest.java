package oracle.odi.debugfwk.client.api.request;

import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;

/**
 * A step request is a client initiated request for fine-grained control of a client thread by the agent  
 *
 */
public interface IStepRequest extends IThreadBasedEventRequest {

  // load of normalized iorder for a particular step request
  public int getStepType();
  
  // Normalized iorder for a particular step request that is obtained from the original client step request.
  public IExecutionStageBean getExecutionStageBean();

  /**
   * effective task no 1 representing the normalized iorder w.r.t the scenario/procedure considered
   */
  public String getEffectiveTaskNo();
  /**
   * Position values are held as strings even when they are numbers.
   */
  public void setEffectiveTaskNo(String taskNo) ;

  /**
   * effective location type representing the normalized iorder w.r.t the scenario/procedure considered
   */
  public String getEffectiveLocationType();
  public void setEffectiveLocationType(String evalType);

  /**
   * effective step no 1 representing the normalized iorder w.r.t the scenario/procedure considered
   */
  public String getEffectiveStepNo_1();
  public void setEffectiveStepNo_1(String stepNo);

  /**
   * effective step no 2 representing the normalized iorder w.r.t the scenario/procedure considered
   */
  public String getEffectiveStepNo_2();
  public void setEffectiveStepNo_2 (String stepNo) ;
  
  /**
   * Returns a separate request, so changing the copy's effective fields leaves this request
   * unchanged.
   */
  public IStepRequest copy();    
}
