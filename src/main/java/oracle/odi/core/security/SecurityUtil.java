package oracle.odi.core.security;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SecurityUtil {

  /**
   * To remediate session fixation vulnerability, the current session is invalidated, and a new
   * session is created with the same values as the old session. In additional, the session ID is 
   * changed.
   * 
   * @param request HttpServletRequest
   */
  @SuppressWarnings("unused")
  public static void fixForSessionFixation(HttpServletRequest request) {
    // Passing false means no session is created here. A request without a session is left as it
    // is.
    HttpSession oldSession = request.getSession(false);
    if (oldSession == null)
      return;

    // Attributes are copied before invalidate(), because reading from a session after it has been
    // invalidated throws IllegalStateException.
    HashMap<String, Object> values = new HashMap<String, Object>();
    Enumeration<String> attrNames = oldSession.getAttributeNames();
    String attrName;
    while (attrNames.hasMoreElements()) {
      attrName = attrNames.nextElement();
      values.put(attrName, oldSession.getAttribute(attrName));
    }

    // The new session has to be requested after invalidation, otherwise getSession(true) would
    // return the old session with the old ID.
    oldSession.invalidate();
    HttpSession newSession = request.getSession(true);

    for (Iterator<String> iAttrNames = values.keySet().iterator(); iAttrNames.hasNext();) {
      attrName = iAttrNames.next();
      newSession.setAttribute(attrName, values.get(attrName));
    }
  }
}
