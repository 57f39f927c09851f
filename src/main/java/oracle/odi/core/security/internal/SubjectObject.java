package oracle.odi.core.security.internal;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 * A subject authenticated by a JAAS login, with the login context to log it out.
 */
public class SubjectObject
{
  public final Subject mSubject;
  /**
   * Kept with the subject so the context that logged it in can log it out.
   */
  public final LoginContext mContext;

  public SubjectObject(Subject pSubject, LoginContext pContext)
  {
    mSubject = pSubject;
    mContext = pContext;
  }
}
