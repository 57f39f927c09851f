package oracle.odi.interfaces.data.impl;

import oracle.odi.interfaces.data.IJMSCallBack;

/**
 * A CallBack implementation for no JMS interface
 */
public class JMSCallBackNoJMS implements IJMSCallBack {

  /**
   * Just returns an empty CallBackResult
   * @see oracle.odi.interfaces.data.IJMSCallBack#processRequest(java.lang.String)
   */
  @Override
  public CallBackResult processRequest(String pRequest) {
    // The request is ignored; a new empty result with isFillJMS false is returned on each call.
    return new CallBackResult();
  }

}
