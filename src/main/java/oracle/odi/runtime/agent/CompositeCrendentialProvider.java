/*
 * Picks one of two injected credential providers according to the application server, then
 * forwards getCredential to it. Call both setters, then init, then getCredential; calling
 * getCredential before init throws IllegalStateException.
 */
package oracle.odi.runtime.agent;

import oracle.odi.core.ApplicationServer;

/**
 * ODI composite crendetial store. It wraps CSF credential store on WebLogic and
 * WebSphere and the default credential provider elsewhere
 * 
 */
public final class CompositeCrendentialProvider
  implements IAgentCredentialProvider
{
  private IAgentCredentialProvider mCSFCredentialProvider;
  private IAgentCredentialProvider mDefaultCredentialProvider;
  private IAgentCredentialProvider mInitCredentialProvider;
  private boolean mInit = false;
  
  public void setCSFCredentialProvider(IAgentCredentialProvider pCSFCredentialProvider) {
    mCSFCredentialProvider = pCSFCredentialProvider;
  }
  
  public void setDefaultCredentialProvider(IAgentCredentialProvider pDefaultCredentialProvider) {
    mDefaultCredentialProvider = pDefaultCredentialProvider;
  }
  
  /**
   * The chosen provider reference is copied here, so a later setter call does not change the
   * delegate until init runs again. WEBLOGIC and WEBSPHERE use the CSF provider, and every other
   * server uses the default one.
   */
  public void init(ApplicationServer pServer) {
    switch (pServer) {
    case WEBLOGIC: 
      mInitCredentialProvider = mCSFCredentialProvider;
      break;
    case WEBSPHERE: 
      mInitCredentialProvider = mCSFCredentialProvider;
      break;
    default: 
      mInitCredentialProvider = mDefaultCredentialProvider;
    }
    
    mInit = true;
  }
  
  @Override
  public IAgentCredential getCredential() {
    if (!mInit) {
      throw new IllegalStateException("Composite crendential store is not initialised");
    }
    return mInitCredentialProvider.getCredential();
  }
}
