package oracle.odi.interfaces.data.impl;

import oracle.odi.interfaces.data.IJMSCallBack;

import org.springframework.util.Assert;

/**
 * Fixed Implementation of the {@link IJMSCallBack} interface
 */
public class JMSCallBackFixed implements IJMSCallBack {

  private CallBackResult mCallBackResult;

  /**
   * Constructor
   * @param pCallBackResult The callBackResult to return
   */
  public JMSCallBackFixed(CallBackResult pCallBackResult) {
    super();
    // This rejects a null result when the object is built, so processRequest never returns null.
    Assert.notNull(pCallBackResult);
    mCallBackResult = pCallBackResult;
  }

  /**
   * @see oracle.odi.interfaces.data.IJMSCallBack#processRequest(java.lang.String)
   */
  @Override
  public CallBackResult processRequest(String pRequest) {
    // The request is ignored and the same shared instance is returned on every call.
    return mCallBackResult;
  }

}
