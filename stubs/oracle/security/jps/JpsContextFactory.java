// Stand-in for the platform security API (JPS): gives the named security contexts (any name, or those of the loaded configuration).
package oracle.security.jps;

import java.util.HashMap;
import java.util.Map;

import oracle.security.jps.v11_1.config.jaxb.JpsConfig;
import oracle.security.jps.v11_1.config.jaxb.JpsContextType;

public final class JpsContextFactory {
  private static final JpsContextFactory INSTANCE = new JpsContextFactory();

  private final Map<String, JpsContext> mContexts = new HashMap<String, JpsContext>();
  private JpsConfig mConfig;

  private JpsContextFactory() {
  }

  public static JpsContextFactory getContextFactory() throws JpsException {
    return INSTANCE;
  }

  synchronized void setConfig(JpsConfig pConfig) {
    mConfig = pConfig;
  }

  public JpsContext getContext() throws JpsException {
    return getContext(mConfig != null ? mConfig.getJpsContexts().getDefault() : "default");
  }

  public synchronized JpsContext getContext(String pName) throws JpsException {
    if (mConfig != null && !"default".equals(pName)) {
      boolean found = false;
      for (JpsContextType ctx : mConfig.getJpsContexts().getJpsContext()) {
        found |= pName.equals(ctx.getName());
      }
      if (!found) {
        return null;
      }
    }
    JpsContext context = mContexts.get(pName);
    if (context == null) {
      context = new JpsContext(pName);
      mContexts.put(pName, context);
    }
    return context;
  }
}
